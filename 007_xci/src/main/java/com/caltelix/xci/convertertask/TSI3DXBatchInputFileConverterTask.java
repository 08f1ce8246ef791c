package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Base class for TSI3DXBatch tasks that run on a single input file located in the work directory.
 */
public abstract class TSI3DXBatchInputFileConverterTask extends TSI3DXBatchConverterTask {

    private final String inputFileName;

    /**
     * @param taskType         the task type
     * @param jobName          the job name
     * @param workDirectory    the work directory
     * @param sourceDirectory  the source directory
     * @param inputFileName    the input file, relative to the work directory
     * @param inputDirectory   the input directory
     * @param outputDirectory  the output directory
     * @param timeout          the timeout
     * @param deleteWorkdir    whether the work directory should be deleted
     * @param resultFileName   the result file name
     */
    protected TSI3DXBatchInputFileConverterTask(
            final ConverterServerTaskType taskType,
            final String jobName,
            final String workDirectory,
            final String sourceDirectory,
            final String inputFileName,
            final String inputDirectory,
            final String outputDirectory,
            final long timeout,
            final boolean deleteWorkdir,
            final String resultFileName
    ) {
        super(
                taskType,
                jobName,
                workDirectory,
                sourceDirectory,
                inputDirectory,
                outputDirectory,
                timeout,
                deleteWorkdir,
                resultFileName
        );
        this.inputFileName = inputFileName;
    }

    protected TSI3DXBatchInputFileConverterTask(JSONObject json) {
        super(json);
        var inputFileInfo = json.getJSONObject("tsi3dxBatchInputFileInfo");
        // The key "input.xml" holds the input file name, not a path, and it must match the key
        // written by toJSON.
        this.inputFileName = inputFileInfo.getString("input.xml");
    }

    @Override
    public JSONObject toJSON() {
        var inputFileInfo = new JSONObject();
        inputFileInfo.put("input.xml", inputFileName);
        var result = super.toJSON();
        result.put("tsi3dxBatchInputFileInfo", inputFileInfo);
        return result;
    }

    @Override
    protected String buildTSI3DXBatchSpecificCommandArgs() {
        // The input path is the work directory joined with the input file name. A relative work
        // directory resolves against the process's current directory, so expf_w and in.xml give
        // <current dir>/expf_w/in.xml.
        final var filePath = Paths.get(this.workDirectory, this.inputFileName);
        return " -InputFile \\\"" + filePath.toAbsolutePath() + "\\\"";
    }

    /**
     * Runs the TSI3DXBatch job.
     *
     * @return true if the process exited with code 0.
     */
    @Override
    public boolean run(List<String> scriptPaths) throws XciException {
        // An empty map adds no environment variables.
        return run(scriptPaths, Collections.emptyMap());
    }

    /**
     * Runs the TSI3DXBatch job with additional environment variables.
     *
     * @return true if the process exited with code 0.
     */
    protected boolean run(List<String> scriptPaths, Map<String, String> environment) throws XciException {
        final var method = "TSI3DXBatchInputFileConverterTask.run";
        Tasklogger.startFunction(method);
        try {
            // The batch work directory is created before the command runs. Results are copied even
            // when the exit code is non-zero. If runProcess throws, the copy is skipped, while
            // endFunction always runs.
            this.createBatchWorkdir();

            // run tsi3dxbatch
            final var cmd = buildTSI3DXBatchCommandArgs();
            final var result = this.runProcess(cmd, environment) == 0;

            this.copyBatchResultsToWorkdir();
            return result;
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public ConverterServerTask.TaskRequiredFiles getRequiredFiles() {
        // Only the input file is required, named relative to the work directory. The second set is
        // always empty.
        return new ConverterServerTask.TaskRequiredFiles(
                Set.of(this.inputFileName),
                Collections.emptySet()
        );
    }

    @Override
    protected String getTaskParametersAsString() {
        return "inputFileName=" + inputFileName + "; " + super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        return "TSI3DXBatchInputFileConverterTask(" + getTaskParametersAsString() + ")";
    }
}
