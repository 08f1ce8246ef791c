/*
 * Describes an import of an XPDM metadata file, plus the files it names, through the TSI3DXBatch
 * process inherited from TSI3DXBatchConverterTask. A task comes from explicit arguments or from a
 * JSON object whose "xpdmImport" member holds the settings, and toJSON writes the same keys back.
 * getRequiredFiles reports the metadata file and the listed files as inputs, and the command line
 * points the process at the metadata file inside the work directory. run prepares the work
 * directory, optionally writes a client configuration file exposed via XPG_CLIENTCONFIG_DIR, runs
 * the process and copies its results back, succeeding only on exit code 0.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * task to import an XPDM metadata file together with its files.
 */
public class TSI3DXBatchXPDMImportTask extends TSI3DXBatchConverterTask {

    private final String metadataFileName;

    /**
     * When true, the command gets -AuthoringCAD \"NativeCAD\"; when false the option is left out.
     */
    private final boolean isPowerByMode;

    /**
     * Sent to the batch process as -ForceUpdateMode with the value Yes or No.
     */
    private final boolean isForceUpdateMode;

    private final String pdmCustConfigString;

    /**
     * File names the caller must supply besides the metadata file; the explicit constructor keeps
     * the given set itself rather than a copy.
     */
    private final Set<String> filesForImport;

    private final String siteId;

    public TSI3DXBatchXPDMImportTask(String id, String metadataFileName, boolean isPowerByMode, boolean isForceUpdateMode,
                                     String pdmCustConfigString,
                                     Set<String> filesForImport,
                                     String sessionEvent, String sessionToken, String siteId,
                                     long estimatedCPUTime, boolean isWithOutputFiles,
                                     String requestorName
    ) {
        super(ConverterServerTaskType.TSI3DXBATCH_V6_XPDM_IMPORT, IMPORT_JOB_NAME, IMPORT_WORKDIR_NAME, id,
                sessionEvent, sessionToken, estimatedCPUTime, isWithOutputFiles, requestorName);
        this.metadataFileName = metadataFileName;
        this.isPowerByMode = isPowerByMode;
        this.isForceUpdateMode = isForceUpdateMode;
        this.pdmCustConfigString = pdmCustConfigString;
        this.filesForImport = filesForImport;
        this.siteId = siteId;
    }

    public TSI3DXBatchXPDMImportTask(JSONObject json) {
        super(json);
        JSONObject importObject = json.getJSONObject("xpdmImport");
        // The JSON key is metadataFilename, differing in case from the field, and toJSON writes
        // under the same key.
        this.metadataFileName = importObject.getString("metadataFilename");
        this.isPowerByMode = importObject.getBoolean("isPowerByMode");
        this.isForceUpdateMode = importObject.getBoolean("isForceUpdateMode");
        this.pdmCustConfigString = importObject.optString("pdmCustConfigString", null);
        this.siteId = importObject.getString("siteId");

        this.filesForImport = new HashSet<>();
        // An absent "files" array gives an empty set, and duplicate names in the array collapse
        // into one entry.
        if (importObject.has("files")) {
            JSONArray files = importObject.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                this.filesForImport.add(files.getString(i));
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject importObject = new JSONObject();
        importObject.put("metadataFilename", this.metadataFileName);
        importObject.put("isPowerByMode", this.isPowerByMode);
        importObject.put("isForceUpdateMode", this.isForceUpdateMode);
        importObject.put("pdmCustConfigString", this.pdmCustConfigString);
        importObject.put("siteId", this.siteId);
        // The files array is always written, empty when there are none, in whatever order the
        // set's iterator yields.
        JSONArray filesForImportArray = new JSONArray();
        Iterator<String> it = this.filesForImport.iterator();
        while(it.hasNext()) {
            String file = it.next();
            filesForImportArray.put(file);
        }
        importObject.put("files", filesForImportArray);
        JSONObject importJSONObject = super.toJSON();
        importJSONObject.put("xpdmImport", importObject);
        return importJSONObject;
    }

    private static final String IMPORT_JOB_NAME = "imp";
    private static final String IMPORT_WORKDIR_NAME = IMPORT_JOB_NAME + "_w";

    @Override
    protected String buildTSI3DXBatchSpecificCommandArgs() {
        StringBuilder specificArgs = new StringBuilder();
        specificArgs.append(" -ImportXpdm");

        // The metadata file is resolved inside the work directory, so a work directory /w and name
        // a.xml give -MetaDataFile \"/w/a.xml\".
        specificArgs.append(" -MetaDataFile \\\"").append(Paths.get(this.workDirectory, this.metadataFileName).toAbsolutePath()).append("\\\"");
        specificArgs.append(" -ForceUpdateMode \\\"").append(this.isForceUpdateMode ? "Yes" : "No").append("\\\"");
        specificArgs.append(" -SiteId \\\"").append(this.siteId).append("\\\"");

        // importXPDM options
        if (this.isPowerByMode) {
            specificArgs.append(" -AuthoringCAD \\\"").append("NativeCAD").append("\\\"");
        }

        // Event bus connectivity is switched off on every import command, as for exports.
        specificArgs.append(" -EventBusConnectivity \\\"FALSE\\\"");
        return specificArgs.toString();
    }

    @Override
    public boolean run(List<String> filesToImport) throws XciException {
        final String funcName = "TSI3DXBatchXPDMImportTask.run";
        boolean isOK;

        Tasklogger.startFunction(funcName);
        try {
            this.createBatchWorkdir();

            Map<String, String> envVars = new HashMap<>();
            if (!StringUtil.isNullOrEmpty(this.pdmCustConfigString)) {
                File clientConfigFile = this.writePdmCustConfigFile(this.pdmCustConfigString);
                // The variable names the directory holding the configuration file, and the file
                // itself is recorded as a result.
                envVars.put("XPG_CLIENTCONFIG_DIR", clientConfigFile.getParentFile().getAbsolutePath());
                this.resultFiles.add(clientConfigFile.toPath());
            }

            isOK = this.runProcess(buildTSI3DXBatchCommandArgs(), envVars) == 0;
            // Results are copied back even when the process failed; only the exit code decides the
            // returned value.
            this.copyBatchResultsToWorkdir();
        } finally {
            // Runs on both normal return and exception, keeping startFunction and endFunction
            // paired.
            Tasklogger.endFunction(funcName);
        }
        return isOK;
    }

    @Override
    public TaskRequiredFiles getRequiredFiles() {
        // Copies filesForImport so adding the metadata name leaves the field untouched; if the
        // metadata file is also listed, the set keeps one entry.
        Set<String> importRequiredFiles = new HashSet<>(this.filesForImport);
        importRequiredFiles.add(this.metadataFileName);
        return new TaskRequiredFiles(importRequiredFiles, Collections.emptySet());
    }

    /**
     * The task parameters of this Import XPDM task, followed by the common ones.
     *
     * @return a string with all the parameters as key-value pairs
     */
    @Override
    protected String getTaskParametersAsString() {
        StringBuilder sb = new StringBuilder(50);
        // The files for import and pdmCustConfigString are not part of this string.
        sb.append("metadataFileName=").append(this.metadataFileName)
                .append("; isForceUpdateMode=").append(this.isForceUpdateMode)
                .append("; isPowerByMode=").append((this.isPowerByMode))
                .append("; siteId=").append((this.siteId))
                .append("; ").append(super.getTaskParametersAsString());
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(80).append(
                        "TSI3DXBatchXPDMImportTask")
                .append("(").append(this.getTaskParametersAsString()).append(")");
        return sb.toString();
    }
}
