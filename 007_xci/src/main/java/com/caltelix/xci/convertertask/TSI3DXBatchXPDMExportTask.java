/*
 * Describes one export job for a PLM object chosen by type, name, revision and site, and runs it
 * through the TSI3DXBatch process inherited from TSI3DXBatchConverterTask. A task comes either
 * from explicit arguments or from a JSON object whose "xpdmExport" member holds the export
 * settings, and toJSON writes the same keys back so the two forms round-trip. At run time the
 * settings become quoted command-line options, and an optional client configuration is exposed
 * through an environment variable. After the process ends, its metadata output is renamed to
 * metadata.xml and copied to metadata.ds.xml, with each produced file recorded in resultFiles,
 * while no input files are required.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * task to export a product from PLM as XPDMXML.
 */
public class TSI3DXBatchXPDMExportTask extends TSI3DXBatchConverterTask {

    private static final Logger LOG = LogManager.getLogger(TSI3DXBatchXPDMExportTask.class);

    private final String type;
    /**
     * name is sent to the batch process as -Id and revision as -Version, while siteId goes out as
     * -SiteId.
     */
    private final String name;
    private final String revision;
    /**
     * When null or empty, no client configuration file is written and no XPG_CLIENTCONFIG_DIR
     * variable is set.
     */
    private final String pdmCustConfigString;
    private final String siteId;
    private final String geometryType3D;
    private final String fileFormat3D;
    private final String fileFormat2D;
    /**
     * Any value of -1 or lower leaves out the -CompletionType option entirely; 0 and above are
     * sent.
     */
    private final int expandLevel;
    /**
     * This and the next three flags are passed through to the command line as strings, without any
     * check or conversion.
     */
    private final String withFiles;
    private final String withDocuments;
    private final String withPLMParams;
    private final String effectivityExport;

    public TSI3DXBatchXPDMExportTask(String id,
                                     String type, String name, String revision, String geometryType3D,
                                     String fileFormat3D,
                                     String fileFormat2D,
                                     int expandLevel, String withFiles,
                                     String withDocuments,
                                     String withPLMParams, String effectivityExport,
                                     String pdmCustConfigString,
                                     String sessionEvent, String sessionToken,
                                     String siteId,
                                     long estimatedCPUTime, boolean isWithOutputFiles,
                                     String requestorName
    ) {
        // Passes the fixed job name expx and work directory name expx_w; these static constants
        // can be used here although declared further down because they belong to the class, not
        // the instance.
        super(ConverterServerTaskType.TSI3DXBATCH_V6_XPDM_EXPORT, EXPORT_JOB_NAME, EXPORT_WORKDIR_NAME, id,
                sessionEvent, sessionToken, estimatedCPUTime, isWithOutputFiles, requestorName);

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

    public TSI3DXBatchXPDMExportTask(JSONObject json) {
        super(json);
        // getJSONObject, getString and getInt throw a JSONException when their key is missing, so
        // only pdmCustConfigString and the three format fields may be absent, and absent ones
        // become null through optString.
        JSONObject exportObject = json.getJSONObject("xpdmExport");
        this.type = exportObject.getString("type");
        this.name = exportObject.getString("name");
        this.revision = exportObject.getString("revision");
        this.pdmCustConfigString = exportObject.optString("pdmCustConfigString", null);
        this.siteId = exportObject.getString("siteId");

        // Reads the key geometryFormat3D into geometryType3D; toJSON writes it back under the same
        // key, so the differing names do not break the round trip.
        this.geometryType3D = exportObject.optString("geometryFormat3D", null);
        this.fileFormat3D = exportObject.optString("fileFormat3D", null);
        this.fileFormat2D = exportObject.optString("fileFormat2D", null);
        this.expandLevel = exportObject.getInt("expandLevel");
        this.withFiles = exportObject.getString("withFiles");
        this.withDocuments = exportObject.getString("withDocuments");
        this.withPLMParams = exportObject.getString("withPLMParams");
        this.effectivityExport = exportObject.getString("effectivityExport");

    }

    @Override
    public JSONObject toJSON() {
        // org.json drops a key when put is given a null value, so null optional fields are omitted
        // here and read back as null by the JSON constructor.
        JSONObject exportObject = new JSONObject();
        exportObject.put("type", type);
        exportObject.put("name", name);
        exportObject.put("revision", revision);
        exportObject.put("pdmCustConfigString", pdmCustConfigString);
        exportObject.put("siteId", siteId);
        exportObject.put("geometryFormat3D", geometryType3D);
        exportObject.put("fileFormat3D", fileFormat3D);
        exportObject.put("fileFormat2D", fileFormat2D);
        exportObject.put("expandLevel", expandLevel);
        exportObject.put("withFiles", withFiles);
        exportObject.put("withDocuments", withDocuments);
        exportObject.put("withPLMParams", withPLMParams);
        exportObject.put("effectivityExport", effectivityExport);
        // The export settings are nested under xpdmExport inside the superclass's JSON, which is
        // where the JSON constructor looks for them.
        JSONObject exportJSONObject = super.toJSON();
        exportJSONObject.put("xpdmExport", exportObject);
        return exportJSONObject;
    }

    private static final String EXPORT_JOB_NAME = "expx";
    private static final String EXPORT_WORKDIR_NAME = EXPORT_JOB_NAME + "_w";

    @Override
    protected String buildTSI3DXBatchSpecificCommandArgs() {
        StringBuilder specificArgs = new StringBuilder();
        // Each value is wrapped in backslash-escaped quotes; for a type of Part this appends -Type
        // \"Part\".
        specificArgs.append(" -Type \\\"").append(this.type).append("\\\"");
        specificArgs.append(" -Id \\\"").append(this.name).append("\\\"");
        specificArgs.append(" -Version \\\"").append(this.revision).append("\\\"");
        specificArgs.append(" -SiteId \\\"").append(this.siteId).append("\\\"");


        // Optional format options are emitted only when non-null and non-empty, so an empty string
        // behaves like an unset value.
        if (!StringUtil.isNullOrEmpty(this.fileFormat3D)) {
            specificArgs.append(" -FileFormat3D \\\"").append(this.fileFormat3D).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(this.geometryType3D)) {
            specificArgs.append(" -GeometryType3D \\\"").append(this.geometryType3D).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(this.fileFormat2D)) {
            specificArgs.append(" -FileFormat2D \\\"").append(this.fileFormat2D).append("\\\"");
        }
        // With expandLevel 2 this appends -CompletionType \"Expand=2\"; with -1 nothing is added.
        if (this.expandLevel > -1) {
            specificArgs.append(" -CompletionType \\\"Expand=").append(this.expandLevel).append("\\\"");
        }
        // Event bus connectivity is switched off on every export command.
        specificArgs.append(" -EventBusConnectivity \\\"FALSE\\\"");
        specificArgs.append(" -WithFiles \\\"").append(this.withFiles).append("\\\"");
        specificArgs.append(" -WithDocuments \\\"").append(this.withDocuments).append("\\\"");
        specificArgs.append(" -WithPLMParams \\\"").append(this.withPLMParams).append("\\\"");
        specificArgs.append(" -EffectivityExport \\\"").append(this.effectivityExport).append("\\\"");

        return specificArgs.toString();
    }

    @Override
    public boolean run(List<String> filesToImport) throws XciException {
        final String funcName = "TSI3DXBatchXPDMExportTask.exportXPDM";
        boolean isOK;
        Tasklogger.startFunction(funcName);

        try {
            this.createBatchWorkdir();

            Map<String, String> envVars = new HashMap<>();
            if (!StringUtil.isNullOrEmpty(this.pdmCustConfigString)) {
                File clientConfigFile = this.writePdmCustConfigFile(this.pdmCustConfigString);
                // The variable points at the directory holding the written configuration file, not
                // at the file itself, and the file is also listed among the results.
                envVars.put("XPG_CLIENTCONFIG_DIR", clientConfigFile.getParentFile().getAbsolutePath());
                this.resultFiles.add(clientConfigFile.toPath());
            }

            // Success means exit code 0, but the metadata steps below run whatever the exit code,
            // so if no metadata file was produced the move fails with an XciException instead of
            // run returning false.
            isOK = this.runProcess(buildTSI3DXBatchCommandArgs(), envVars) == 0;
            this.copyBatchResultsToWorkdir();

            // rename the TSI3DXBatch standard output into the default metadata file name

            File outputMetadataFile = new File(this.workDirectory, this.jobName + "_MetaData.xml");
            final String metadataFilename = "metadata.xml";
            File xciMetadataFile = new File(this.workDirectory, metadataFilename);
            try {
                // REPLACE_EXISTING lets an existing metadata.xml in the work directory be
                // overwritten; a failed move is fatal to the task.
                Files.move(outputMetadataFile.toPath(), xciMetadataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                this.resultFiles.add(xciMetadataFile.toPath());
            } catch (IOException e) {
                throw new XciException("Failed to copy exported XPDMXML file: " + e.getMessage(), e);
            }
            // Strips the extension from metadata.xml and appends .ds.xml, giving metadata.ds.xml
            // in the same directory.
            File dataSetMetadataFile = new File(this.workDirectory, metadataFilename.substring(0,
                    metadataFilename.lastIndexOf(".")) + ".ds.xml");
            try {
                Files.copy(xciMetadataFile.toPath(), dataSetMetadataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                this.resultFiles.add(dataSetMetadataFile.toPath());
            } catch (IOException e) {
                // A failed copy is only logged: the export still returns the process result, and
                // metadata.ds.xml is then missing from resultFiles.
                LOG.atError().withThrowable(e).log(
                        "failed to copy {} for archival after XPDM export from [{}] to [{}]: {}",
                        metadataFilename, xciMetadataFile.getAbsolutePath(),
                        dataSetMetadataFile.getAbsolutePath(), e.getMessage());
            }
        } finally {
            // Runs on both normal return and exception, so every startFunction call here is paired
            // with an endFunction.
            Tasklogger.endFunction(funcName);
        }
        return isOK;
    }

    @Override
    public TaskRequiredFiles getRequiredFiles() {
        // An export takes no files from the caller, so both required-file sets are empty.
        return new TaskRequiredFiles(Collections.emptySet(), Collections.emptySet());
    }

    /**
     * The task parameters of this Export XPDM task, followed by the common ones.
     *
     * @return a string with all the parameters as key-value pairs
     */
    @Override
    protected String getTaskParametersAsString() {
        StringBuilder sb = new StringBuilder(50);
        // Null optional fields appear as the text null, and pdmCustConfigString is left out of
        // this string.
        sb.append("type=").append(this.type)
                .append("; name=").append(this.name)
                .append("; revision=").append((this.revision))
                .append("; expandLevel=").append(this.expandLevel)
                .append("; fileFormat3D=").append(this.fileFormat3D)
                .append("; fileFormat2D=").append(this.fileFormat2D)
                .append("; geometryType3D=").append(this.geometryType3D)
                .append("; withFiles=").append(this.withFiles)
                .append("; withDocuments=").append(this.withDocuments)
                .append("; withPLMParams=").append(this.withPLMParams)
                .append("; effectivityExport=").append(this.effectivityExport)
                .append("; siteId=").append((this.siteId))
                .append("; ").append(super.getTaskParametersAsString());
        return sb.toString();
    }

    @Override
    public String toString() {
        // Wraps the parameter string in the class name, giving TSI3DXBatchXPDMExportTask(type=...;
        // name=...; ...).
        StringBuilder sb = new StringBuilder(80).append(
                        "TSI3DXBatchXPDMExportTask")
                .append("(").append(this.getTaskParametersAsString()).append(")");
        return sb.toString();
    }
}
