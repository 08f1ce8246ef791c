/*
 * Describes one XPDM export job for the TSI3DX batch converter and carries it between processes as
 * JSON. The JSON constructor and toJSON mirror each other under an "xpdmExport" sub-object placed
 * next to the base task's fields, so a task written by one can be rebuilt by the other. When run,
 * the task prepares the batch work directory and may hand a client configuration to the child
 * process through its environment. It then launches the converter, supplying its export-specific
 * options through buildTSI3DXBatchSpecificCommandArgs, copies results back, and renames the
 * produced metadata XML to metadata.xml while keeping a metadata.ds.xml copy.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class TSI3DXBatchXPDMExportTask extends TSI3DXBatchConverterTask  {

    private static final Logger LOG = LogManager.getLogger(TSI3DXBatchXPDMExportTask.class);

    /**
     * Passed to the base constructor as the job and work-directory names of every export task.
     */
    private static final String EXPORT_JOB_NAME = "expx";
    private static final String EXPORT_WORKDIR_NAME = "expx_w";

    private final String type;
    private final String name;
    private final String revision;
    private final String pdmCustConfigString;
    private final String siteId;
    private final String geometryType3D;
    private final String fileFormat3D;
    private final String fileFormat2D;
    /**
     * A value below zero leaves -CompletionType out of the command, while zero or more is sent as
     * Expand=<level>.
     */
    private final int expandLevel;
    private final String withFiles;
    private final String withDocuments;
    private final String withPLMParams;
    private final String effectivityExport;
    
    /**
     * The values are stored exactly as given, and the string flags such as withFiles later go into
     * the command line verbatim, so their spelling must be what the converter accepts.
     */
    public TSI3DXBatchXPDMExportTask(final String taskid, final String type,
                                    final String name, final String revision, 
                                    final String geometryType3D, String fileFormat3D,
                                    final String fileFormat2D,
                                    final int expandLevel,
                                    final String withFiles, final String withDocuments,
                                    final String withPLMParams, final String effectivityExport,
                                    final String pdmCustConfigString,
                                    String inputPath, String outputPath, 
                                    final String siteId,final long timeoutMillis, final boolean cleanupWorkdir, String logfilePath) {
        super(ConverterServerTaskType.TSI3DXBATCH_V6_XPDM_EXPORT, EXPORT_JOB_NAME, EXPORT_WORKDIR_NAME, taskid, inputPath, outputPath, timeoutMillis, cleanupWorkdir, logfilePath);
        this.pdmCustConfigString = pdmCustConfigString;
        this.type = type;
        this.name = name;
        this.revision = revision;
        this.siteId = siteId;
        this.geometryType3D = geometryType3D;
        this.fileFormat3D = fileFormat3D;
        this.fileFormat2D = fileFormat2D;
        this.expandLevel = expandLevel;
        this.withFiles = withFiles;
        this.withDocuments = withDocuments;
        this.withPLMParams = withPLMParams;
        this.effectivityExport = effectivityExport;
    }

    /**
     * Rebuilds a task from the form toJSON writes. type, name, revision, siteId, expandLevel and
     * the four with/effectivity flags are required, and getString/getInt throw a JSONException
     * when they are absent. The config string and the three format fields fall back to null. The
     * key for geometryType3D is "geometryFormat3D", matching toJSON.
     */
    public TSI3DXBatchXPDMExportTask(JSONObject tasksJSON) {
        super(tasksJSON);
        JSONObject xpdmExportJSON = tasksJSON.getJSONObject("xpdmExport");
        this.type = xpdmExportJSON.getString("type");
        this.name = xpdmExportJSON.getString("name");
        this.revision = xpdmExportJSON.getString("revision");
        this.pdmCustConfigString = xpdmExportJSON.optString("pdmCustConfigString", null);
        this.siteId = xpdmExportJSON.getString("siteId");
        this.geometryType3D = xpdmExportJSON.optString("geometryFormat3D", null);
        this.fileFormat3D = xpdmExportJSON.optString("fileFormat3D", null);
        this.fileFormat2D = xpdmExportJSON.optString("fileFormat2D", null);
        this.expandLevel = xpdmExportJSON.getInt("expandLevel");
        this.withFiles = xpdmExportJSON.getString("withFiles");
        this.withDocuments = xpdmExportJSON.getString("withDocuments");
        this.withPLMParams = xpdmExportJSON.getString("withPLMParams");
        this.effectivityExport = xpdmExportJSON.getString("effectivityExport");
    }

    /**
     * Builds the sub-object before asking the base class for its JSON and nests it under
     * "xpdmExport". With org.json, putting a null value removes the key, so unset optional fields
     * are left out and the JSON constructor reads them back as null.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject xpdmExportJSON = new JSONObject();
        xpdmExportJSON.put("type", this.type);
        xpdmExportJSON.put("name", this.name);
        xpdmExportJSON.put("revision", this.revision);
        xpdmExportJSON.put("pdmCustConfigString", this.pdmCustConfigString);
        xpdmExportJSON.put("siteId", this.siteId);
        xpdmExportJSON.put("geometryFormat3D", this.geometryType3D);
        xpdmExportJSON.put("fileFormat3D", this.fileFormat3D);
        xpdmExportJSON.put("fileFormat2D", this.fileFormat2D);
        xpdmExportJSON.put("expandLevel", this.expandLevel);
        xpdmExportJSON.put("withFiles", this.withFiles);
        xpdmExportJSON.put("withDocuments", this.withDocuments);
        xpdmExportJSON.put("withPLMParams", this.withPLMParams);
        xpdmExportJSON.put("effectivityExport", this.effectivityExport);
        JSONObject result = super.toJSON();
        result.put("xpdmExport", xpdmExportJSON);
        return result;
    }

    /**
     * Each value is wrapped in backslash-escaped quotes, so type Part becomes -Type \"Part\" in
     * the resulting string. The three format options are emitted only when they are neither null
     * nor empty.
     */
    @Override
    protected String buildTSI3DXBatchSpecificCommandArgs() {
        StringBuilder additionalCommandArgsBuilder = new StringBuilder();
        additionalCommandArgsBuilder.append(" -Type \\\"").append(this.type).append("\\\"");
        additionalCommandArgsBuilder.append(" -Id \\\"").append(this.name).append("\\\"");
        additionalCommandArgsBuilder.append(" -Version \\\"").append(this.revision).append("\\\"");
        additionalCommandArgsBuilder.append(" -SiteId \\\"").append(this.siteId).append("\\\"");
        if (!StringUtil.isNullOrEmpty(this.fileFormat3D)) {
            additionalCommandArgsBuilder.append(" -FileFormat3D \\\"").append(this.fileFormat3D).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(this.geometryType3D)) {
            additionalCommandArgsBuilder.append(" -GeometryType3D \\\"").append(this.geometryType3D).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(this.fileFormat2D)) {
            additionalCommandArgsBuilder.append(" -FileFormat2D \\\"").append(this.fileFormat2D).append("\\\"");
        }
        // Example: expandLevel 2 yields -CompletionType \"Expand=2\", and -1 emits nothing.
        if (expandLevel > -1) {
            additionalCommandArgsBuilder.append(" -CompletionType \\\"Expand=").append(this.expandLevel).append("\\\"");
        }
        // Sent with FALSE whatever the task parameters are.
        additionalCommandArgsBuilder.append(" -EventBusConnectivity \\\"FALSE\\\"");
        additionalCommandArgsBuilder.append(" -WithFiles \\\"").append(this.withFiles).append("\\\"");
        additionalCommandArgsBuilder.append(" -WithDocuments \\\"").append(this.withDocuments).append("\\\"");
        additionalCommandArgsBuilder.append(" -WithPLMParams \\\"").append(this.withPLMParams).append("\\\"");
        additionalCommandArgsBuilder.append(" -EffectivityExport \\\"").append(this.effectivityExport).append("\\\"");
        return additionalCommandArgsBuilder.toString();
    }

    /**
     * Success is decided only by the converter's exit code. The steps after the process still run
     * for a non-zero code, and if the expected XML cannot be moved, an XciException is thrown
     * instead of false being returned.
     */
    @Override
    public boolean run(List<String> currentWorkDirectoryContent) throws XciException {
        String operationName = "TSI3DXBatchXPDMExportTask.exportXPDM";
        Tasklogger.startFunction(operationName);
        try {
            createBatchWorkdir();
            Map<String, String> processEnvironment = new HashMap<>();
            // The configuration file is written only for a non-empty string. XPG_CLIENTCONFIG_DIR
            // names the file's parent directory, not the file itself.
            if (!StringUtil.isNullOrEmpty(this.pdmCustConfigString)) {
                File configFile = writePdmCustConfigFile(this.pdmCustConfigString);
                processEnvironment.put("XPG_CLIENTCONFIG_DIR", configFile.getParentFile().getAbsolutePath());
            }
            int exportResult = runProcess(buildTSI3DXBatchCommandArgs(), processEnvironment);
            boolean successfullyCreatedOutput = (exportResult == 0);
            // Must come before the rename so that the converter's output is in the work directory
            // where the XML is looked up.
            copyBatchResultsToWorkdir();
            // The expected output name is the job name plus _MetaData.xml inside the work
            // directory.
            File exportedXPDMXMLFile = new File(this.workDirectory, this.jobName + "_MetaData.xml");
            // rename the exported XPDM XML to metadata.xml and keep a .ds.xml copy for archival
            File newXPDMXMLFile = new File(this.workDirectory, "metadata.xml");
            // REPLACE_EXISTING overwrites a metadata.xml that is already present, and any failure
            // here aborts the task with an XciException.
            try {
                Files.move(exportedXPDMXMLFile.toPath(), newXPDMXMLFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
            } catch(IOException e) {
                throw new XciException("Failed to copy exported XPDMXML file: " + e.getMessage(), e);
            }
            // Cuts metadata.xml at its last dot and adds .ds.xml, which yields metadata.ds.xml.
            File archiveFile = new File(this.workDirectory, "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".ds.xml");
            // Unlike the move, a failed archival copy is only logged and does not change the
            // returned result.
            try {
                Files.copy(newXPDMXMLFile.toPath(), archiveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch(IOException e) {
                LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after XPDM export from [{}] to [{}]: {}", newXPDMXMLFile.getAbsolutePath(), archiveFile.getAbsolutePath(), e.getMessage());
            }
            return successfullyCreatedOutput;
        } finally {
            Tasklogger.endFunction(operationName);
        }
    }

    /**
     * Puts the export parameters in front of the base class's string. pdmCustConfigString is not
     * included.
     */
    @Override
    protected String getTaskParametersAsString() {
        return "type=" + type +
                "; name=" + name +
                "; revision=" + revision +
                "; expandLevel=" + expandLevel +
                "; fileFormat3D=" + fileFormat3D +
                "; fileFormat2D=" + fileFormat2D +
                "; geometryType3D=" + geometryType3D +
                "; withFiles=" + withFiles +
                "; withDocuments=" + withDocuments +
                "; withPLMParams=" + withPLMParams +
                "; effectivityExport=" + effectivityExport +
                "; siteId=" + siteId +
                "; " + super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        return "TSI3DXBatchXPDMExportTask(" + getTaskParametersAsString() + ")";
    }

}
