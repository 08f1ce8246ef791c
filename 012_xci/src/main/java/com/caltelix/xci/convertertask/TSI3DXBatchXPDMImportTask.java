/*
 * Describes one XPDM import job for the TSI3DX batch converter, serialised under an "xpdmImport"
 * sub-object next to the base task's JSON. Running it prepares the batch work directory, may pass
 * a client configuration directory through the child process's environment, launches the converter
 * with the import options from the overridden hook, and copies the batch results back. The
 * metadata file named by the task must sit in the task work directory, because the argument
 * builder resolves it there.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TSI3DXBatchXPDMImportTask extends TSI3DXBatchConverterTask {

    private static final String IMPORT_JOB_NAME = "imp";
    private static final String IMPORT_WORKDIR_NAME = "imp_w";

    /**
     * Holds a file name only, which is resolved against workDirectory when the command is built.
     */
    private final String metadataFileName;
    /**
     * When true, the command gains -AuthoringCAD \"NativeCAD\".
     */
    private final boolean isPowerByMode;
    /**
     * Sent as Yes when true and No when false.
     */
    private final boolean isForceUpdateMode;
    private final String pdmCustConfigString;
    private final String siteId;


    public TSI3DXBatchXPDMImportTask(final String taskid, final String metadataFileName, final boolean isPowerByMode, final boolean isForceUpdateMode, final String pdmCustConfigString,
                                    String inputPath, String outputPath, final String siteId,final long timeoutMillis, final boolean cleanupWorkdir, String logfilePath) {
        super(ConverterServerTaskType.TSI3DXBATCH_V6_XPDM_IMPORT, IMPORT_JOB_NAME, IMPORT_WORKDIR_NAME, taskid, inputPath, outputPath, timeoutMillis, cleanupWorkdir, logfilePath);     
        this.metadataFileName = metadataFileName;
        this.isPowerByMode = isPowerByMode;
        this.isForceUpdateMode = isForceUpdateMode;
        this.pdmCustConfigString = pdmCustConfigString;
        this.siteId = siteId;
    }

    /**
     * metadataFilename, isPowerByMode, isForceUpdateMode and siteId are required, and
     * getString/getBoolean throw a JSONException if any is missing. The key is spelled
     * metadataFilename, unlike the field. Only pdmCustConfigString may be absent, which gives
     * null.
     */
    public TSI3DXBatchXPDMImportTask(JSONObject tasksJSON) {
        super(tasksJSON);
        JSONObject xpdmImportJSON = tasksJSON.getJSONObject("xpdmImport");
        this.metadataFileName = xpdmImportJSON.getString("metadataFilename");
        this.isPowerByMode = xpdmImportJSON.getBoolean("isPowerByMode");
        this.isForceUpdateMode = xpdmImportJSON.getBoolean("isForceUpdateMode");
        this.pdmCustConfigString = xpdmImportJSON.optString("pdmCustConfigString", null);
        this.siteId = xpdmImportJSON.getString("siteId");
    }

    /**
     * A null pdmCustConfigString drops its key under org.json, and the JSON constructor reads the
     * missing key back as null.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject xpdmImportJSON = new JSONObject();
        xpdmImportJSON.put("metadataFilename", this.metadataFileName);
        xpdmImportJSON.put("isPowerByMode", this.isPowerByMode);
        xpdmImportJSON.put("isForceUpdateMode", this.isForceUpdateMode);
        xpdmImportJSON.put("pdmCustConfigString", this.pdmCustConfigString);
        xpdmImportJSON.put("siteId", this.siteId);
        JSONObject result = super.toJSON();
        result.put("xpdmImport", xpdmImportJSON);
        return result;
    }

    @Override
    protected String buildTSI3DXBatchSpecificCommandArgs() {
        StringBuilder additionalCommandArgsBuilder = new StringBuilder();
        additionalCommandArgsBuilder.append(" -ImportXpdm");
        // Paths.get joins workDirectory and the file name and then makes the result absolute. For
        // example, file meta.xml gives an absolute path inside the work directory that ends in
        // meta.xml.
        additionalCommandArgsBuilder.append(" -MetaDataFile \\\"")
                .append(Paths.get(this.workDirectory, this.metadataFileName).toAbsolutePath())
                .append("\\\"");
        additionalCommandArgsBuilder.append(" -ForceUpdateMode \\\"")
                .append(this.isForceUpdateMode ? "Yes" : "No")
                .append("\\\"");
        additionalCommandArgsBuilder.append(" -SiteId \\\"").append(this.siteId).append("\\\"");
        // The option is added only in PowerBy mode and is left out entirely otherwise.
        if (this.isPowerByMode) {
            additionalCommandArgsBuilder.append(" -AuthoringCAD \\\"NativeCAD\\\"");
        }
        additionalCommandArgsBuilder.append(" -EventBusConnectivity \\\"FALSE\\\"");
        return additionalCommandArgsBuilder.toString();
    }

    /**
     * Success means exit code 0. Results are copied back whatever the code, and unlike the export
     * task no output file is checked or renamed.
     */
    @Override
    public boolean run(List<String> currentWorkDirectoryContent) throws XciException {
        String operationName = "TSI3DXBatchXPDMImportTask.run";
        Tasklogger.startFunction(operationName);
        try {
            createBatchWorkdir();
            Map<String, String> processEnvironment = new HashMap<>();
            // The configuration file is written only for a non-empty string, and the environment
            // variable names its parent directory.
            if (!StringUtil.isNullOrEmpty(this.pdmCustConfigString)) {
                File configFile = writePdmCustConfigFile(this.pdmCustConfigString);
                processEnvironment.put("XPG_CLIENTCONFIG_DIR", configFile.getParentFile().getAbsolutePath());
            }
            int importResult = runProcess(buildTSI3DXBatchCommandArgs(), processEnvironment);
            boolean successfullyImported = (importResult == 0);
            copyBatchResultsToWorkdir();
            return successfullyImported;
        } finally {
            Tasklogger.endFunction(operationName);
        }
    }
    
    /**
     * pdmCustConfigString is left out of the parameter string.
     */
    @Override
    protected String getTaskParametersAsString() {
        return "metadataFileName=" + metadataFileName +
                "; isForceUpdateMode=" + isForceUpdateMode +
                "; isPowerByMode=" + isPowerByMode +
                "; siteId=" + siteId +
                "; " + super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        return "TSI3DXBatchXPDMImportTask(" + getTaskParametersAsString() + ")";
    }

}
