package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This implementation of converter server tasks is a task to convert files on the converter server to download directly.
 */
public class FileConverterTask extends ConverterServerTask {
    private static final Logger LOG = LogManager.getLogger(FileConverterTask.class);

    /**
     * This is a helper class for a pair of String, which represent the input filename of the source file and
     * the filename of the converted result.
     *
     * @param inputFileName name of the source file
     * @param outputFileName name of the result file
     */
    public static record FileConverterTaskInOutPair(String inputFileName, String outputFileName) {}

    /**
     * List of all inputfiles and their expected names of the result to convert.
     */
    private final List<FileConverterTaskInOutPair> inOutFilenames = new ArrayList<>();

    /**
     * The command to convert the list inOutFilenames
     */
    private String conversionCommand;

    /**
     * Standard constructor which supports a file conversion of multiple files.
     *
     * @param workDirectory     the directory on convert server, where all files for task are stored and where all
     *                          executions take place
     * @param inOutFilenames    list of all inputfiles and their expected names of the result to convert.
     * @param timeout           timeout for commands of this task
     * @param isTaskkillEnabled true, if taskkill should be used if a timeout occurs
     * @param taskkillCommand   - the command, if taskkill should be used
     */
    public FileConverterTask(String workDirectory, List<FileConverterTaskInOutPair> inOutFilenames, long timeout,
                             boolean isTaskkillEnabled, String taskkillCommand) {
        super(ConverterServerTaskType.FILE_CONVERSION, workDirectory, timeout, isTaskkillEnabled, taskkillCommand);
        // The pairs are copied into the task's own list, so later changes to the caller's list are
        // not seen here.
        this.inOutFilenames.addAll(inOutFilenames);
    }

    /**
     * Constructor, which supports a single file to convert.
     *
     * @param workDirectory    the directory on convert server, where all files for task are stored and where all
     *                         executions take place
     * @param inOutFilename    pair of source filename and expected filename of result
     * @param timeout          timeout for commands of this task
     * @param isTaskkillEnabled true, if taskkill should be used if a timeout occurs
     * @param taskkillCommand  - the command, if taskkill should be used
     */
    public FileConverterTask(String workDirectory, FileConverterTaskInOutPair inOutFilename, long timeout,
                             boolean isTaskkillEnabled, String taskkillCommand) {
        super(ConverterServerTaskType.FILE_CONVERSION, workDirectory, timeout, isTaskkillEnabled, taskkillCommand);
        this.inOutFilenames.add(inOutFilename);
    }

    /**
     * Constructor to create instance from JSON representation of this task.
     *
     * @param object JSONObject with all necessary information to create all needed identifications.
     */
    public FileConverterTask(JSONObject object) {
        // Besides the base keys, this needs a "fileConverter" object holding "command" and a
        // "filesToConvert" array. Each array element needs "inputFilename" and "outputFilename".
        super(object);
        JSONObject fileConverterObject = object.getJSONObject("fileConverter");
        this.conversionCommand = fileConverterObject.getString("command");
        JSONArray fileConverterFilesArray = fileConverterObject.getJSONArray("filesToConvert");
        for (int i = 0; i < fileConverterFilesArray.length(); i++) {
            this.inOutFilenames.add(new FileConverterTaskInOutPair(
                    fileConverterFilesArray.getJSONObject(i).getString("inputFilename"),
                    fileConverterFilesArray.getJSONObject(i).getString("outputFilename")));
        }
    }


    /**
     * {@code toJSON} creates a JSONObject, which contains everything needed to create an identical ContainerTask
     * using the other constructor.
     *
     * @return a JSONObject which contains everything necessary to recreate an instance of this task
     */
    @Override
    public JSONObject toJSON() {
        JSONObject fileConverterObject = new JSONObject();
        fileConverterObject.put("command", this.conversionCommand);
        JSONArray fileConverterArray = new JSONArray();
        fileConverterObject.put("filesToConvert", fileConverterArray);
        for (FileConverterTaskInOutPair pair : inOutFilenames) {
            JSONObject fileObject = new JSONObject();
            fileObject.put("inputFilename", pair.inputFileName);
            fileObject.put("outputFilename", pair.outputFileName);
            fileConverterArray.put(fileObject);
        }

        // The base object is built first and the converter part is added under its own key, so no
        // base key is overwritten.
        JSONObject returnValue = super.toJSON();

        returnValue.put("fileConverter", fileConverterObject);
        return returnValue;
    }

    /**
     * Starts the task on the container. This method will return true, when the execution was successful and all files
     * are present. If one of the steps could not be executed or the exitcode of one
     * command is not 0, this method will return false.
     * When an error occurs, the argument messages will filled with error messages for each occurred error.
     *
     * @param messages a List of Strings, which will be filled with (error) messages, if an occurred
     * @return true if the execution has no errors to false else
     * @throws XciException if the run on the container has already failed.
     */
    @Override
    public boolean run(List<String> messages) throws XciException {
        String logPrefix = "FileConverterTask.run";
        Tasklogger.startFunction(logPrefix);
        try {
            // All input files are checked before anything is written. A missing input therefore
            // leaves no control file in the work directory.
            for (FileConverterTaskInOutPair pair : inOutFilenames) {
                if (!Files.exists(Paths.get(this.workDirectory, pair.inputFileName))) {
                    throw new XciException("Input file " + pair.inputFileName + " for file conversion does not exist");
                }
            }
            // The control file name is fixed, so only one conversion can run per work directory.
            Path convertControlFilePath = Paths.get(this.workDirectory, "convertInfo.csv");
            try {
                // CREATE_NEW makes a second run in the same directory fail while convertInfo.csv
                // still exists. Each line is "input;output;", for example "a.stp;a.jt;".
                // Collecting into a set writes duplicate pairs once and leaves the line order
                // unspecified.
                Files.write(convertControlFilePath,
                        inOutFilenames.stream()
                                .map(inOutPair -> inOutPair.inputFileName() + ";" + inOutPair.outputFileName() + ";")
                                .collect(Collectors.toSet()), StandardOpenOption.CREATE_NEW);
            } catch (IOException exception) {
                LOG.atError().withThrowable(exception).log("failed to write file conversion control file [{}]: {}",
                        convertControlFilePath, exception.getMessage());
                throw new XciException("Failed to write file conversion control file [" + convertControlFilePath
                        + "]: " + exception.getMessage(), exception);
            }

            Map<String, String> envMap = new HashMap<>();
            // The converter finds the control file through XCI_CONVERT_INFO. The path is made
            // absolute so it does not depend on the converter's current directory.
            envMap.put("XCI_CONVERT_INFO", convertControlFilePath.toAbsolutePath().toString());
            List<String> command = new ArrayList<>();
            // The command is passed as a single element without arguments, so it must name the
            // program alone, not a command line. It must be set before run, because the non-JSON
            // constructors leave it unset.
            command.add(this.conversionCommand);
            int exitCode = this.runProcess(command, envMap);
            boolean returnValue = true;
            // Any nonzero code, including -1 from a timeout, makes the task fail and adds one
            // message. The result files are not checked here.
            if (exitCode != 0) {
                returnValue = false;
                messages.add("command [" + this.conversionCommand + "] with control file [" + convertControlFilePath +
                        "] ended with errors: " + exitCode);
            }
            return returnValue;
        }finally {
            // endFunction is paired with startFunction on every path, including exceptions.
            Tasklogger.endFunction(logPrefix);
        }
    }

    /**
     * Getter method for the filenames and extensions this task needs
     *
     * @return all filenames, this task needs
     */
    @Override
    public ConverterServerTask.TaskRequiredFiles getRequiredFiles() {
        // Only the input file names are required. No extensions are required, so the extension set
        // is empty.
        return new ConverterServerTask.TaskRequiredFiles(this.inOutFilenames.stream().map(fileConverterTaskInOutPair ->
                fileConverterTaskInOutPair.inputFileName()).collect(Collectors.toSet()), Collections.emptySet());
    }

    @Override
    public Set<Path> getResultFiles() {
        // Result paths lie in the work directory and are built from the expected output names
        // only, without checking that the files exist.
        return this.inOutFilenames.stream().map(fileConverterTaskInOutPair ->
                fileConverterTaskInOutPair.outputFileName).map(outputFileFilename ->
                        Paths.get(this.workDirectory, outputFileFilename)).collect(Collectors.toSet());
    }

    public void setConversionCommand(String conversionCommand) {
        this.conversionCommand = conversionCommand;
    }


}
