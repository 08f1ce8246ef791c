package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * COMRecon for NX data preprocessing converter server task
 */
public class COMReconNXPreprocessingTask extends COMReconConverterTask {

    /**
     * Only the file name without directory parts. run() resolves it against the work directory.
     */
    public final String nxPreprocessInputFilename;

    /**
     * create a new COMRecon NX preprocessing converter server task
     *
     * @param nxPreprocessInputFilename path to the NX file to be preprocessed, only its file name is kept
     * @param synchronous true if the task is synchronous, false for asynchronous
     * @param timeoutMs max running time in milliseconds
     * @param workDirectory content is handled as server internal path when task is run from server, or
     *        will be handled as key at the registered downloader
     */
    public COMReconNXPreprocessingTask(
            final String name,
            final Path nxPreprocessInputFilename,
            final long timeoutMs,
            final boolean synchronous,
            final String workDirectory
    ) {
        super(
                ConverterServerTaskType.COMRECON_NX_PREPROCESSING,
                name,
                timeoutMs,
                synchronous,
                workDirectory
        );

        // Directory parts are dropped, e.g. a path /data/in/a.prt is kept as a.prt.
        this.nxPreprocessInputFilename = nxPreprocessInputFilename.getFileName().toString();
    }

    /**
     * Reads the "preprocessing" section that toJSON writes next to the base and comrecon fields.
     */
    public COMReconNXPreprocessingTask(final JSONObject json) {
        super(json);
        final JSONObject preprocess = json.getJSONObject("preprocessing");
        this.nxPreprocessInputFilename = preprocess.getString("inputFilename");
    }

    @Override
    public JSONObject toJSON() {
        final JSONObject preprocess = new JSONObject();
        preprocess.put("inputFilename", this.nxPreprocessInputFilename);

        final JSONObject json = super.toJSON();
        json.put("preprocessing", preprocess);
        return json;
    }

    @Override
    public boolean run(final List<String> errorList) throws XciException {
        final String METHOD_NAME = "COMReconNXPreprocessingTask.run";
        Tasklogger.startFunction(METHOD_NAME);
        try {
            if (StringUtil.isNullOrEmpty(this.workDirectory)) {
                throw new XciException("work directory is null for NX preprocessing converter task");
            }

            // the work directory where the input file is stored
            final File workDirectoryFile = new File(this.workDirectory);
            final String workDirectoryPath = workDirectoryFile.getAbsolutePath();

            // input filename with absolute path for this task
            final String nxPreprocessInputFilenamePath = FileUtil.makePath(
                    workDirectoryPath,
                    this.nxPreprocessInputFilename
            );

            // COMRecon takes its input and log locations from these variables. The log is the
            // input path plus ".log", e.g. /w/a.prt becomes /w/a.prt.log.
            final Map<String, String> env = new HashMap<>();
            env.put("XCI_INFILE", nxPreprocessInputFilenamePath);
            env.put("XCI_LOGFILE", nxPreprocessInputFilenamePath + ".log");

            // register output files created by COMRecon
            this.resultFiles.add(Paths.get(nxPreprocessInputFilenamePath + ".log"));

            // The log path is registered before the run, so it stays among the result files
            // whatever COMRecon returns.
            return runComRecon(env, errorList);
        } catch (Exception e) {
            // Every failure, including the XciException thrown above, is wrapped in a new
            // XciException.
            throw new XciException(e);
        } finally {
            Tasklogger.endFunction(METHOD_NAME);
        }
    }

    /**
     * Needs the input file by name plus files selected by the extension "prt", given without a
     * dot.
     */
    @Override
    public TaskRequiredFiles getRequiredFiles() {
        return new TaskRequiredFiles(
                Set.of(this.nxPreprocessInputFilename),
                Set.of("prt")
        );
    }

    @Override
    public Set<Path> getResultFiles() throws XciException {

        // add the regular files ending in "prt" from the work directory to the files registered in run()
        try (Stream<Path> files = Files.list(Paths.get(this.workDirectory))) {
            // Files.list is not recursive, so subdirectories are not searched. Matching uses
            // endsWith("prt") on the whole name, so e.g. "xprt" also counts. The internal set
            // itself is returned, and repeated calls add to it.
            this.resultFiles.addAll(files.filter(
                    p -> Files.isRegularFile(p)
                            && (p.getFileName().toString().endsWith("prt"))
            ).collect(Collectors.toSet()));
        } catch (IOException e) {
            throw new XciException("Failed to list result files for NX Preprocessing: " + e.getMessage(), e);
        }

        return this.resultFiles;
    }

    @Override
    public String toString() {
        return "COMReconNXPreprocessingTask(" + getTaskParametersAsString() + ")";
    }
}
