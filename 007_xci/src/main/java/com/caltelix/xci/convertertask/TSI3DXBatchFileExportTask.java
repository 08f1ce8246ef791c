/*
 * Configures and runs one TSI3DXBatch file export on an input file, then collects a DWC global
 * report that the batch names in its result XML. Most export settings live in the immutable
 * EnoviaFileExportOptions record; two extras, jtV5 and printTemplate, sit in mutable fields that
 * only the setters or the JSON constructor fill. The settings round-trip through toJSON and the
 * JSON constructor under the "fileExport" key. buildTSI3DXBatchSpecificCommandArgs turns them into
 * command-line flags after the inherited -InputFile argument. run lets the parent execute the
 * batch, then copies the report into the work directory and registers it as a result file.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs TSI3DXBatch to export files from an input file.
 * After the run, a DWC global report named in the batch result is copied into the work directory.
 */
public class TSI3DXBatchFileExportTask extends TSI3DXBatchInputFileConverterTask {

    /**
     * Used only by the report copy step, for its warning and error messages.
     */
    private static final Logger LOG = LogManager.getLogger(TSI3DXBatchFileExportTask.class);

    /**
     * @param batchInactivityTimeout inactivity timeout of the batch
     * @param dwcFileFormat 3D output format for the Design Within Context exports (-FileFormat3D)
     * @param dwcGeometryType3D 3D geometry type for the Design Within Context exports (-GeometryType3D)
     * @param dwcTemplateCATPart template CATPart to use (-TemplateCATPart)
     * @param dwcMappingContextName the DWC mapping context (-DwcMapping)
     * @param dwcRetryGeometryExport enables a retry in case geometry export fails (-RetryGeometryExport)
     * @param dwcJtContinueOnError continues on error when exporting JT (-JT_ContinueOnError)
     * @param dwcJtCreateClasses classes to create JT for (-CreateJtForClass)
     * @param dwcJtCatFileFormat format of the intermediate CATFile for JT (-CATFileFormatForJt)
     * @param xcadMaxCadBatchObjects maximum number of XCAD batch objects, only passed if positive (-MaxXCadBatchObjects)
     * @param xcadInvalidChars invalid characters for XCAD (-XCadInvalidCharacters)
     * @param tdxmlRepresentationExport Export3DXML representations of type REP3DShapeObject
     * @param tdxmlMode Export3DXML export mode
     * @param tdxmlFormat Export3DXML format
     * @param tdxmlPropagateDepth Export3DXML propagation depth
     * @param tdxmlWithoutWireFrame Export3DXML without wireframe
     * @param tdxmlSendConfiguration Export3DXML send configuration
     * @param tdxmlLibraryContent Export3DXML library content
     * @param tdxmlExportSplit Export3DXML split of representations
     * @param tdxmlCompatibilityMode Export3DXML compatibility mode
     * @param tdxmlCompatibilityLevel Export3DXML compatibility level
     */
    public record EnoviaFileExportOptions(
            int batchInactivityTimeout,
            String dwcFileFormat,
            String dwcGeometryType3D,
            String dwcTemplateCATPart,
            String dwcMappingContextName,
            boolean dwcRetryGeometryExport,
            boolean dwcJtContinueOnError,
            String dwcJtCreateClasses,
            String dwcJtCatFileFormat,
            int xcadMaxCadBatchObjects,
            String xcadInvalidChars,
            String tdxmlRepresentationExport,
            String tdxmlMode,
            String tdxmlFormat,
            String tdxmlPropagateDepth,
            String tdxmlWithoutWireFrame,
            String tdxmlSendConfiguration,
            String tdxmlLibraryContent,
            String tdxmlExportSplit,
            String tdxmlCompatibilityMode,
            String tdxmlCompatibilityLevel
    ) {
    }


    public static final String FILE_EXPORT_JOB_NAME = "expf";
    public static final String INFOS_JOB_NAME = "infos";
    public static final String EXP_DOC_JOB_NAME = "expdoc";
    public static final String DWC_STRUCTURE_EXPORT_JOB_NAME = "expsf";

    /**
     * Fixed at construction; every export flag added here except -JTV5 and -PrintTemplate is read
     * from it.
     */
    private final EnoviaFileExportOptions fileExportOptions;

    /**
     * Kept outside the record so they can change after construction through the setters. A value
     * reaches the command or the JSON only if it is set before buildTSI3DXBatchSpecificCommandArgs
     * or toJSON runs, and null or empty leaves the flag out.
     */
    private String jtV5 = null;
    private String printTemplate = null;

    /**
     * @param jobName the job name; the work directory is derived from it
     * @param sourceDirectory  the source directory
     * @param inputFileName the input file, relative to the work directory
     * @param fileExportOptions the export options
     * @param inputDirectory   the input directory
     * @param outputDirectory  the output directory
     * @param timeout          the timeout
     * @param deleteWorkdir    whether the work directory should be deleted
     * @param resultFileName   the result file name
     */
    public TSI3DXBatchFileExportTask(
            final String jobName,
            final String sourceDirectory,
            final String inputFileName,
            final EnoviaFileExportOptions fileExportOptions,
            final String inputDirectory,
            final String outputDirectory,
            final long timeout,
            final boolean deleteWorkdir,
            final String resultFileName
    ) {
        // The work directory is always the job name plus "_w", so a job named job1 works in
        // job1_w. copyDwcReportToWorkdir resolves its result and report file names inside that
        // directory.
        super(
                ConverterServerTaskType.TSI3DXBATCH_V6_FILE_EXPORT,
                jobName,
                jobName + "_w",
                sourceDirectory,
                inputFileName,
                inputDirectory,
                outputDirectory,
                timeout,
                deleteWorkdir,
                resultFileName
        );
        this.fileExportOptions = fileExportOptions;
    }

    /**
     * Deserializes the task from JSON.
     *
     * @param json the serialized task
     */
    public TSI3DXBatchFileExportTask(JSONObject json) {
        // The parent reads the shared task fields and the input file name first; only the nested
        // "fileExport" object is read here.
        super(json);
        var fileExport = json.getJSONObject("fileExport");
        // getInt and getBoolean throw a JSONException when their key is absent, so
        // batchInactivityTimeout, dwcRetryGeometryExport and dwcJtContinueOnError are required.
        // Every other key is optional and defaults to null, or to -1 for the batch object limit.
        var batchInactivityTimeout = fileExport.getInt("batchInactivityTimeout");
        //ENOVIA DWC
        var dwcFileFormat = fileExport.optString("dwcFileFormat", null);
        var dwcGeometryType3D = fileExport.optString("dwcGeometryType3D", null);
        // The key is spelled CatPart while the record component is spelled CATPart; toJSON writes
        // this same key, so the round trip still matches.
        var dwcTemplateCatPart = fileExport.optString("dwcTemplateCatPart", null);
        var dwcMappingContextName = fileExport.optString("dwcMappingContextName", null);
        var dwcRetryGeometryExport = fileExport.getBoolean("dwcRetryGeometryExport");
        // Stored in a field rather than the record, even though it sits among the DWC settings in
        // the JSON.
        jtV5 = fileExport.optString("dwcExportJTV5", null);
        var dwcJtContinueOnError = fileExport.getBoolean("dwcJtContinueOnError");
        var dwcJtCreateClasses = fileExport.optString("dwcJtCreateClasses", null);
        var dwcJtCatFileFormat = fileExport.optString("dwcJtCatFileFormat", null);
        // A missing value becomes -1, which the command builder treats like any non-positive
        // number and leaves -MaxXCadBatchObjects out.
        var xcadMaxBatchObjects = fileExport.optInt("xcadMaxBatchObjects", -1);
        var xcadInvalidChars = fileExport.optString("xcadInvalidChars", null);
        printTemplate = fileExport.optString("printTemplate", null);
        var tdxmlRepresentationExport = fileExport.optString("tdxmlRepresentationExport", null);
        var tdxmlMode = fileExport.optString("tdxmlMode", null);
        var tdxmlFormat = fileExport.optString("tdxmlFormat", null);
        var tdxmlPropagateDepth = fileExport.optString("tdxmlPropagateDepth", null);
        var tdxmlWithoutWireFrame = fileExport.optString("tdxmlWithoutWireFrame", null);
        var tdxmlSendConfiguration = fileExport.optString("tdxmlSendConfiguration", null);
        var tdxmlLibraryContent = fileExport.optString("tdxmlLibraryContent", null);
        var tdxmlExportSplit = fileExport.optString("tdxmlExportSplit", null);
        var tdxmlCompatibilityMode = fileExport.optString("tdxmlCompatibilityMode", null);
        var tdxmlCompatibilityLevel = fileExport.optString("tdxmlCompatibilityLevel", null);
        // Arguments must follow the record's component order; most are Strings, so swapping two
        // neighbours would still compile but would send values to the wrong flags.
        fileExportOptions = new EnoviaFileExportOptions(
                batchInactivityTimeout,
                dwcFileFormat,
                dwcGeometryType3D,
                dwcTemplateCatPart,
                dwcMappingContextName,
                dwcRetryGeometryExport,
                dwcJtContinueOnError,
                dwcJtCreateClasses,
                dwcJtCatFileFormat,
                xcadMaxBatchObjects,
                xcadInvalidChars,
                tdxmlRepresentationExport,
                tdxmlMode,
                tdxmlFormat,
                tdxmlPropagateDepth,
                tdxmlWithoutWireFrame,
                tdxmlSendConfiguration,
                tdxmlLibraryContent,
                tdxmlExportSplit,
                tdxmlCompatibilityMode,
                tdxmlCompatibilityLevel
        );
    }

    @Override
    public JSONObject toJSON() {
        // org.json removes a key when put is given a null value, so unset string options are
        // absent from the output and the JSON constructor reads them back as null.
        var fileExport = new JSONObject();
        fileExport.put("batchInactivityTimeout", fileExportOptions.batchInactivityTimeout());
        fileExport.put("dwcFileFormat", fileExportOptions.dwcFileFormat());
        fileExport.put("dwcGeometryType3D", fileExportOptions.dwcGeometryType3D());
        fileExport.put("dwcTemplateCatPart", fileExportOptions.dwcTemplateCATPart());
        fileExport.put("dwcMappingContextName", fileExportOptions.dwcMappingContextName());
        fileExport.put("dwcRetryGeometryExport", fileExportOptions.dwcRetryGeometryExport());
        fileExport.put("dwcExportJTV5", jtV5);
        fileExport.put("dwcJtContinueOnError", fileExportOptions.dwcJtContinueOnError());
        fileExport.put("dwcJtCreateClasses", fileExportOptions.dwcJtCreateClasses());
        fileExport.put("dwcJtCatFileFormat", fileExportOptions.dwcJtCatFileFormat());
        fileExport.put("xcadMaxBatchObjects", fileExportOptions.xcadMaxCadBatchObjects);
        fileExport.put("xcadInvalidChars", fileExportOptions.xcadInvalidChars);
        fileExport.put("printTemplate", printTemplate);
        fileExport.put("tdxmlRepresentationExport", fileExportOptions.tdxmlRepresentationExport());
        fileExport.put("tdxmlMode", fileExportOptions.tdxmlMode());
        fileExport.put("tdxmlFormat", fileExportOptions.tdxmlFormat());
        fileExport.put("tdxmlPropagateDepth", fileExportOptions.tdxmlPropagateDepth());
        fileExport.put("tdxmlWithoutWireFrame", fileExportOptions.tdxmlWithoutWireFrame());
        fileExport.put("tdxmlSendConfiguration", fileExportOptions.tdxmlSendConfiguration());
        fileExport.put("tdxmlLibraryContent", fileExportOptions.tdxmlLibraryContent());
        fileExport.put("tdxmlExportSplit", fileExportOptions.tdxmlExportSplit());
        fileExport.put("tdxmlCompatibilityMode", fileExportOptions.tdxmlCompatibilityMode());
        fileExport.put("tdxmlCompatibilityLevel", fileExportOptions.tdxmlCompatibilityLevel());

        // The parent's object is built first and the nested "fileExport" object is added to it,
        // which is where the JSON constructor looks for it.
        var result = super.toJSON();
        result.put("fileExport", fileExport);
        return result;
    }

    @Override
    protected String buildTSI3DXBatchSpecificCommandArgs() {
        var result = new StringBuilder();
        // Starts with the parent's -InputFile argument, so every flag below follows it.
        result.append(super.buildTSI3DXBatchSpecificCommandArgs());
        // Each string option is appended only when non-null and non-empty, wrapped in
        // backslash-escaped quotes. For example, a dwcFileFormat of CGR adds -FileFormat3D
        // followed by \"CGR\", with the backslashes included in the produced text.
        if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcFileFormat())) {
            result.append(" -FileFormat3D \\\"").append(fileExportOptions.dwcFileFormat()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcGeometryType3D())) {
            result.append(" -GeometryType3D \\\"").append(fileExportOptions.dwcGeometryType3D()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcTemplateCATPart())) {
            result.append(" -TemplateCATPart \\\"").append(fileExportOptions.dwcTemplateCATPart()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcMappingContextName())) {
            result.append(" -DwcMapping \\\"").append(fileExportOptions.dwcMappingContextName()).append("\\\"");
        }
        // Boolean options become bare switches with no value and are left out entirely when false.
        if (fileExportOptions.dwcRetryGeometryExport()) {
            result.append(" -RetryGeometryExport");
        }
        if (!StringUtil.isNullOrEmpty(jtV5)) {
            result.append(" -JTV5 \\\"").append(jtV5).append("\\\"");
        }
        if (fileExportOptions.dwcJtContinueOnError()) {
            result.append(" -JT_ContinueOnError");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcJtCreateClasses())) {
            result.append(" -CreateJtForClass \\\"").append(fileExportOptions.dwcJtCreateClasses()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcJtCatFileFormat())) {
            result.append(" -CATFileFormatForJt \\\"").append(fileExportOptions.dwcJtCatFileFormat()).append("\\\"");
        }
        // Unlike the string options, this number is written without quotes and only when it is
        // above zero. A value of 50 gives -MaxXCadBatchObjects 50, while 0 or the -1 JSON default
        // adds nothing.
        if (fileExportOptions.xcadMaxCadBatchObjects() > 0) {
            result.append(" -MaxXCadBatchObjects ").append(fileExportOptions.xcadMaxCadBatchObjects());
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.xcadInvalidChars())) {
            result.append(" -XCadInvalidCharacters \\\"").append(fileExportOptions.xcadInvalidChars()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(printTemplate)) {
            result.append(" -PrintTemplate \\\"").append(printTemplate).append("\\\"");
        }
        //Representation parameters for Export3DXML
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlRepresentationExport())) {
            result.append(" -Export3DXML_REP3DShapeObject \\\"").append(fileExportOptions.tdxmlRepresentationExport()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlMode())) {
            result.append(" -Export3DXML_Mode \\\"").append(fileExportOptions.tdxmlMode()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlFormat())) {
            result.append(" -Export3DXML_Format \\\"").append(fileExportOptions.tdxmlFormat()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlPropagateDepth())) {
            result.append(" -Export3DXML_PropagateDepth \\\"").append(fileExportOptions.tdxmlPropagateDepth()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlWithoutWireFrame())) {
            result.append(" -Export3DXML_WithoutWireFrame \\\"").append(fileExportOptions.tdxmlWithoutWireFrame()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlSendConfiguration())) {
            result.append(" -Export3DXML_SendConfiguration \\\"").append(fileExportOptions.tdxmlSendConfiguration()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlLibraryContent())) {
            result.append(" -Export3DXML_LibraryContent \\\"").append(fileExportOptions.tdxmlLibraryContent()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlExportSplit())) {
            result.append(" -Export3DXML_EXPORT_SPLIT \\\"").append(fileExportOptions.tdxmlExportSplit()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlCompatibilityMode())) {
            result.append(" -Export3DXML_COMPATIBILITY_MODE \\\"").append(fileExportOptions.tdxmlCompatibilityMode()).append("\\\"");
        }
        if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlCompatibilityLevel())) {
            result.append(" -Export3DXML_COMPATIBILITY_LEVEL \\\"").append(fileExportOptions.tdxmlCompatibilityLevel()).append("\\\"");
        }

        // Flags always appear in the fixed order of the checks above, whichever of them are set.
        return result.toString();
    }

    @Override
    public boolean run(List<String> path) throws XciException {
        // The parent creates the batch work directory, runs the process and copies the batch
        // results back. If it throws, the report copy below is skipped and the exception
        // propagates.
        var result = super.run(path);
        // Runs whether or not the process exited with 0, so a report is still collected from a
        // failed batch. It never changes the returned value.
        this.copyDwcReportToWorkdir();
        return result;
    }

    private void copyDwcReportToWorkdir() {

        // The batch result XML is expected at workDirectory/jobName_result.xml. If no regular file
        // is there, there is nothing to copy and the method returns quietly.
        final File result = Paths.get(this.workDirectory, this.jobName + "_result.xml").toFile();
        if (!result.exists() || !result.isFile()) {
            return;
        }
        try {
            final Document document = XmlUtil.readXmlDocument(result);
            // Selects DwcReportName elements that are direct children of the TSI3DX root element;
            // only the first match is used.
            final NodeList dwcReport = XmlUtil.getNodeList(document, "/TSI3DX/*[self::DwcReportName]", null);
            if (dwcReport == null || dwcReport.getLength() <= 0) {
                return;
            }
            // getAttribute returns an empty string when the attribute is missing, and the next
            // check treats that the same as null.
            final String dwcReportName = ((Element) dwcReport.item(0)).getAttribute("name");
            if (StringUtil.isNullOrEmpty(dwcReportName)) {
                return;
            }
            // The name is used as given, with .xml appended. A relative name is resolved against
            // the process's current directory, not the work directory, so a name of reports/dwc1
            // refers to reports/dwc1.xml there.
            final File dwcReportFile = new File(dwcReportName + ".xml");
            if (!dwcReportFile.exists()) {
                return;
            }
            // For job1, the copy is named job1_global-report.xml inside the work directory.
            final File globalReportDestFile = new File(this.workDirectory, this.jobName + "_global-report.xml");
            // Any existing regular file at the destination is removed first, so the copy does not
            // collide with it.
            if (globalReportDestFile.exists() && globalReportDestFile.isFile()) {
                try {
                    FileUtil.remove(globalReportDestFile);
                } catch (IOException e) {
                    // The outer catch below catches this exception, so a failed delete is only
                    // logged and the task result is unaffected.
                    throw new XciException("Failed to delete: " + globalReportDestFile.getAbsolutePath() + " : " + e.getMessage(), e);
                }
            }
            final File globalReport = FileUtil.copyTo(dwcReportFile, globalReportDestFile.getParentFile(), globalReportDestFile.getName());
            // A missing copy only produces a warning; the next line still adds its path to
            // resultFiles.
            if (!globalReport.exists()) {
                TSI3DXBatchFileExportTask.LOG.warn("Failed to copy: {} to {}", dwcReportFile.getAbsolutePath(), globalReportDestFile.getAbsolutePath());
            }
            // Registers the copied report alongside the batch outputs in the inherited resultFiles
            // collection.
            this.resultFiles.add(globalReport.toPath());
        } catch (Exception e) {
            TSI3DXBatchFileExportTask.LOG.error("Error reading GlobalReport from DWC {} {}", result.getName(), e.getMessage(), e);
        }
    }

    /**
     * Must be called before run or toJSON for the value to appear in the command or in the
     * serialized task; null or empty leaves -JTV5 out.
     */
    public void setJtV5(final String jtV5) {
        this.jtV5 = jtV5;
    }

    /**
     * Follows the same timing rule as setJtV5; null or empty leaves -PrintTemplate out.
     */
    public void setPrintTemplate(final String printTemplate) {
        this.printTemplate = printTemplate;
    }

    @Override
    protected String getTaskParametersAsString() {
        // Uses the record's generated toString, which lists every option value, followed by the
        // parent's parameters. jtV5 and printTemplate are not part of this text.
        return fileExportOptions + "; " + super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        // Wraps the combined parameters, including the inherited inputFileName, under this class's
        // name.
        return "TSI3DXBatchFileExportTask(" + getTaskParametersAsString() + ")";
    }
}
