/*
 * Converts one file inside the work directory by running a configured command. The input and
 * output paths reach the command as the XCI_CONVERTINPUTFILE and XCI_CONVERTOUTPUTFILE environment
 * variables. The exit code decides success, and the two file names travel in a nested
 * fileConverter JSON object.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileConverterTask extends ConverterServerTask {
    private final String inputFileName;
    private final String outputFileName;
    /**
     * Not part of the JSON form, so it must be set through setConversionCommand before run,
     * including on a task rebuilt from JSON.
     */
    private String conversionCommand;

    public FileConverterTask(String workDirectory, String inputFileName, String outputFileName, long timeout,
            boolean isTaskkillEnabled, String taskkillCommand) {
        super(ConverterServerTaskType.FILE_CONVERSION, workDirectory, timeout, isTaskkillEnabled, taskkillCommand);
        this.inputFileName = inputFileName;
        this.outputFileName = outputFileName;
    }

    public FileConverterTask(JSONObject src) {
        super(src);
        JSONObject fileConverterObject = src.getJSONObject("fileConverter");
        this.inputFileName = fileConverterObject.getString("inputFilename");
        this.outputFileName = fileConverterObject.getString("outputFilename");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject objectType = new JSONObject();
        objectType.put("inputFilename", inputFileName);
        objectType.put("outputFilename", outputFileName);
        JSONObject root = super.toJSON();
        root.put("fileConverter", objectType);
        return root;
    }

    @Override
    public boolean run(List<String> messages) throws XciException {
        final String functionName = "FileConverterTask.run";
        Tasklogger.startFunction(functionName);

        try {
            Path inputFile = Paths.get(workDirectory, inputFileName);
            // Only the input file is checked for existence; the output path is passed on without
            // any check.
            if (!Files.exists(inputFile)) {
                throw new XciException("Input file for file conversion not found: " + inputFile.toAbsolutePath());
            }

            Map<String, String> additionalEnv = new HashMap<>();
            additionalEnv.put("XCI_CONVERTINPUTFILE", inputFile.toAbsolutePath().toString());
            additionalEnv.put("XCI_CONVERTOUTPUTFILE", Paths.get(workDirectory, outputFileName).toAbsolutePath().toString());

            List<String> runCommand = new ArrayList<>();
            // The command is the only element, so it starts with no arguments and learns its files
            // only from the environment.
            runCommand.add(conversionCommand);

            int rc = runProcess(runCommand, additionalEnv);
            // Any nonzero code, including -1 from a timeout, returns false with one message naming
            // the command, both files and the code.
            if (rc == 0) {
                return true;
            } else {
                messages.add("command [" + conversionCommand + "] from [" + inputFileName + "] to [" + outputFileName +
                        "] ended with errors: " + rc);
            }
            return false;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    public void setConversionCommand(String conversionCommand) {
        this.conversionCommand = conversionCommand;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
