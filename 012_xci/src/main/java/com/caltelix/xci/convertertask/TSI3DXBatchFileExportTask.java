/*
 * A converter task for a batch file export that reuses the inherited batch command building and
 * run logic, adding export-specific switches built from an options record and two separately
 * settable fields, jtV5 and printTemplate. It can be built from explicit arguments or from a JSON
 * object whose "fileExport" section holds the options, and toJSON writes the same keys back, so a
 * task survives a JSON round trip. The explicit-argument constructor leaves jtV5 and printTemplate
 * null; the setters fill them in. After the inherited run finishes, the task reads the job's
 * result XML in the work directory and, if that names a DWC global report, copies the report into
 * the work directory.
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

public class TSI3DXBatchFileExportTask extends TSI3DXBatchInputFileConverterTask {

	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchFileExportTask.class);

	/**
	 * Job name in the batch - File export
	 */
	public static final String FILE_EXPORT_JOB_NAME = "expf";

	/**
	 * Job name in the batch - Infos
	 */
	public static final String INFOS_JOB_NAME = "infos";

	/**
	 * Job name in the batch - Document export
	 */
	public static final String EXP_DOC_JOB_NAME = "expdoc";

	/**
	 * Job name in the batch - DWC structure export
	 */
	public static final String DWC_STRUCTURE_EXPORT_JOB_NAME = "expsf";

	/**
	 * Kept outside the record so the setters can change them after construction; null or empty
	 * means the matching switch is left off the command line.
	 */
	private String jtV5 = null;
	private String printTemplate = null;

	/**
	 * Container for file export specific options
	 */
	public record EnoviaFileExportOptions(
			int batchInactivityTimeout,
			String dwcFileFormat, String dwcGeometryType3D, String dwcTemplateCATPart, String dwcMappingContextName, boolean dwcRetryGeometryExport,
			boolean dwcJtContinueOnError, String dwcJtCreateClasses, String dwcJtCatFileFormat,
			int xcadMaxCadBatchObjects, String xcadInvalidChars,
			String tdxmlRepresentationExport, String tdxmlMode, String tdxmlFormat, String tdxmlPropagateDepth, String tdxmlWithoutWireFrame,
			String tdxmlSendConfiguration, String tdxmlLibraryContent, String tdxmlExportSplit, String tdxmlCompatibilityMode, String tdxmlCompatibilityLevel) {}

	/**
	 * Immutable after construction; every DWC, XCAD and TDXML switch in
	 * buildTSI3DXBatchSpecificCommandArgs is read from here.
	 */
	private final EnoviaFileExportOptions fileExportOptions;

	public TSI3DXBatchFileExportTask(String jobName, String translatorId, String typeFilter, EnoviaFileExportOptions fileExportOptions,
			String taskName, String description, long startImmediately, boolean ignoreErrors,
			String impersonateCtx) {
		// The second name passed up is derived from the job name, e.g. "expf" becomes "expf_w".
		super(ConverterServerTaskType.TSI3DXBATCH_V6_FILE_EXPORT, jobName, jobName + "_w",
				translatorId, typeFilter,
				taskName, description, startImmediately, ignoreErrors, impersonateCtx);
		this.fileExportOptions = fileExportOptions;
	}

	/*
	 * JSON CONSTRUCTOR
	 */

	public TSI3DXBatchFileExportTask(JSONObject taskO) {
		super(taskO);

		// getJSONObject throws a JSONException if the "fileExport" section is missing, so a JSON
		// task without it cannot be built.
		JSONObject options = taskO.getJSONObject("fileExport");

		// getInt and getBoolean keys are required and throw if absent, while each optString(key,
		// null) yields null for an absent key.
		int batchInactivityTimeout = options.getInt("batchInactivityTimeout");

		// DWC
		String dwcFileFormat = options.optString("dwcFileFormat", null);
		String dwcGeometryType3D = options.optString("dwcGeometryType3D", null);
		String dwcTemplateCatPart = options.optString("dwcTemplateCatPart", null);
		String dwcMappingContextName = options.optString("dwcMappingContextName", null);
		boolean dwcRetryGeometryExport = options.getBoolean("dwcRetryGeometryExport");
		jtV5 = options.optString("dwcExportJTV5", null);
		boolean dwcJtContinueOnError = options.getBoolean("dwcJtContinueOnError");
		String dwcJtCreateClasses = options.optString("dwcJtCreateClasses", null);
		String dwcJtCatFileFormat = options.optString("dwcJtCatFileFormat", null);

		// XCAD
		int xcadMaxBatchObjects = options.optInt("xcadMaxBatchObjects", -1);
		String xcadInvalidChars = options.optString("xcadInvalidChars", null);

		// Publish
		printTemplate = options.optString("printTemplate", null);

		// TDXML
		String tdxmlRepresentationExport = options.optString("tdxmlRepresentationExport", null);
		String tdxmlMode = options.optString("tdxmlMode", null);
		String tdxmlFormat = options.optString("tdxmlFormat", null);
		String tdxmlPropagateDepth = options.optString("tdxmlPropagateDepth", null);
		String tdxmlWithoutWireFrame = options.optString("tdxmlWithoutWireFrame", null);
		String tdxmlSendConfiguration = options.optString("tdxmlSendConfiguration", null);
		String tdxmlLibraryContent = options.optString("tdxmlLibraryContent", null);
		String tdxmlExportSplit = options.optString("tdxmlExportSplit", null);
		String tdxmlCompatibilityMode = options.optString("tdxmlCompatibilityMode", null);
		String tdxmlCompatibilityLevel = options.optString("tdxmlCompatibilityLevel", null);

		fileExportOptions = new EnoviaFileExportOptions(batchInactivityTimeout,
				dwcFileFormat, dwcGeometryType3D, dwcTemplateCatPart, dwcMappingContextName, dwcRetryGeometryExport,
				dwcJtContinueOnError, dwcJtCreateClasses, dwcJtCatFileFormat,
				xcadMaxBatchObjects, xcadInvalidChars,
				tdxmlRepresentationExport, tdxmlMode, tdxmlFormat, tdxmlPropagateDepth, tdxmlWithoutWireFrame,
				tdxmlSendConfiguration, tdxmlLibraryContent, tdxmlExportSplit, tdxmlCompatibilityMode, tdxmlCompatibilityLevel);
	}

	@Override
	public JSONObject toJSON() {
		JSONObject options = new JSONObject();
		// In org.json, put with a null value removes the key, so null options are simply absent
		// and read back as null by the JSON constructor.
		options.put("batchInactivityTimeout", fileExportOptions.batchInactivityTimeout());
		// DWC
		options.put("dwcFileFormat", fileExportOptions.dwcFileFormat());
		options.put("dwcGeometryType3D", fileExportOptions.dwcGeometryType3D());
		options.put("dwcTemplateCatPart", fileExportOptions.dwcTemplateCATPart());
		options.put("dwcMappingContextName", fileExportOptions.dwcMappingContextName());
		options.put("dwcRetryGeometryExport", fileExportOptions.dwcRetryGeometryExport());
		options.put("dwcExportJTV5", jtV5);
		options.put("dwcJtContinueOnError", fileExportOptions.dwcJtContinueOnError());
		options.put("dwcJtCreateClasses", fileExportOptions.dwcJtCreateClasses());
		options.put("dwcJtCatFileFormat", fileExportOptions.dwcJtCatFileFormat());

		// XCAD
		options.put("xcadMaxBatchObjects", fileExportOptions.xcadMaxCadBatchObjects);
		options.put("xcadInvalidChars", fileExportOptions.xcadInvalidChars);

		// Publish
		options.put("printTemplate", printTemplate);

		// TDXML
		options.put("tdxmlRepresentationExport", fileExportOptions.tdxmlRepresentationExport());
		options.put("tdxmlMode", fileExportOptions.tdxmlMode());
		options.put("tdxmlFormat", fileExportOptions.tdxmlFormat());
		options.put("tdxmlPropagateDepth", fileExportOptions.tdxmlPropagateDepth());
		options.put("tdxmlWithoutWireFrame", fileExportOptions.tdxmlWithoutWireFrame());
		options.put("tdxmlSendConfiguration", fileExportOptions.tdxmlSendConfiguration());
		options.put("tdxmlLibraryContent", fileExportOptions.tdxmlLibraryContent());
		options.put("tdxmlExportSplit", fileExportOptions.tdxmlExportSplit());
		options.put("tdxmlCompatibilityMode", fileExportOptions.tdxmlCompatibilityMode());
		options.put("tdxmlCompatibilityLevel", fileExportOptions.tdxmlCompatibilityLevel());

		// The base task JSON is built first and the options are nested under "fileExport", the key
		// the JSON constructor reads.
		JSONObject task = super.toJSON();
		task.put("fileExport", options);

		return task;
	}

	@Override
	protected String buildTSI3DXBatchSpecificCommandArgs() {
		final StringBuilder params = new StringBuilder();

		// Base-class arguments come first, and each export switch is appended after them with a
		// leading space.
		params.append(super.buildTSI3DXBatchSpecificCommandArgs());

		// prepare file export options

		// DWC
		if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcFileFormat())) {
			params.append(" -FileFormat3D \\\"").append(fileExportOptions.dwcFileFormat()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcGeometryType3D())) {
			params.append(" -GeometryType3D \\\"").append(fileExportOptions.dwcGeometryType3D()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcTemplateCATPart())) {
			params.append(" -TemplateCATPart \\\"").append(fileExportOptions.dwcTemplateCATPart()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcMappingContextName())) {
			params.append(" -DwcMapping \\\"").append(fileExportOptions.dwcMappingContextName()).append("\\\"");
		}
		// Boolean options become bare flags, added only when true.
		if (fileExportOptions.dwcRetryGeometryExport()) {
			params.append(" -RetryGeometryExport");
		}
		if (!StringUtil.isNullOrEmpty(jtV5)) {
			params.append(" -JTV5 \\\"").append(jtV5).append("\\\"");
		}
		if (fileExportOptions.dwcJtContinueOnError()) {
			params.append(" -JT_ContinueOnError");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcJtCreateClasses())) {
			params.append(" -CreateJtForClass \\\"").append(fileExportOptions.dwcJtCreateClasses()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.dwcJtCatFileFormat())) {
			params.append(" -CATFileFormatForJt \\\"").append(fileExportOptions.dwcJtCatFileFormat()).append("\\\"");
		}

		// XCAD
		if (fileExportOptions.xcadMaxCadBatchObjects() > 0) {
			params.append(" -MaxXCadBatchObjects ").append(fileExportOptions.xcadMaxCadBatchObjects());
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.xcadInvalidChars())) {
			params.append(" -XCadInvalidCharacters \\\"").append(fileExportOptions.xcadInvalidChars()).append("\\\"");
		}

		// Publish
		if (!StringUtil.isNullOrEmpty(printTemplate)) {
			params.append(" -PrintTemplate \\\"").append(printTemplate).append("\\\"");
		}

		// TDXML
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlRepresentationExport())) {
			params.append(" -Export3DXML_REP3DShapeObject \\\"").append(fileExportOptions.tdxmlRepresentationExport()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlMode())) {
			params.append(" -Export3DXML_Mode \\\"").append(fileExportOptions.tdxmlMode()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlFormat())) {
			params.append(" -Export3DXML_Format \\\"").append(fileExportOptions.tdxmlFormat()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlPropagateDepth())) {
			params.append(" -Export3DXML_PropagateDepth \\\"").append(fileExportOptions.tdxmlPropagateDepth()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlWithoutWireFrame())) {
			params.append(" -Export3DXML_WithoutWireFrame \\\"").append(fileExportOptions.tdxmlWithoutWireFrame()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlSendConfiguration())) {
			params.append(" -Export3DXML_SendConfiguration \\\"").append(fileExportOptions.tdxmlSendConfiguration()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlLibraryContent())) {
			params.append(" -Export3DXML_LibraryContent \\\"").append(fileExportOptions.tdxmlLibraryContent()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlExportSplit())) {
			params.append(" -Export3DXML_EXPORT_SPLIT \\\"").append(fileExportOptions.tdxmlExportSplit()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlCompatibilityMode())) {
			params.append(" -Export3DXML_COMPATIBILITY_MODE \\\"").append(fileExportOptions.tdxmlCompatibilityMode()).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(fileExportOptions.tdxmlCompatibilityLevel())) {
			params.append(" -Export3DXML_COMPATIBILITY_LEVEL \\\"").append(fileExportOptions.tdxmlCompatibilityLevel()).append("\\\"");
		}
		return params.toString();
	}

	@Override
	public boolean run(List<String> preProcessLogs) throws XciException {

		// The inherited run's status is returned unchanged; the report copy runs whatever that
		// status is, and its failures are only logged.
		boolean status = super.run(preProcessLogs);

		copyDwcReportToWorkdir();
		return status;
	}

	/**
	 * When DWC is used we can get a global report, copy it to the task workdir.
	 */
	private void copyDwcReportToWorkdir() {
		// The result file is looked up by job name in the work directory, e.g. "expf_result.xml".
		File resultFile = Paths.get(workDirectory, jobName + "_result.xml").toFile();
		if (resultFile.exists() && resultFile.isFile()) {
			try {
				Document doc = XmlUtil.readXmlDocument(resultFile);
				// Only the first DwcReportName element directly under the root is used; its name
				// attribute, plus ".xml", gives the report path.
				NodeList reportNameNameList = XmlUtil.getNodeList(doc, "/TSI3DX/*[self::DwcReportName]", null);
				if (reportNameNameList != null && reportNameNameList.getLength() > 0) {
					Element dwcReportNameElem = (Element) reportNameNameList.item(0);
					String globalReportName = dwcReportNameElem.getAttribute("name");
					if (!StringUtil.isNullOrEmpty(globalReportName)) {
						// A relative report name resolves against the process's current directory,
						// not the work directory.
						File globalReport = new File(globalReportName + ".xml");
						if (globalReport.exists()) {
							File globalReportCopy = new File(workDirectory, jobName + "_global-report.xml");
							// make sure copy of previous run gets deleted
							if (globalReportCopy.exists() && globalReportCopy.isFile()) {
								try {
									FileUtil.remove(globalReportCopy);
								} catch (IOException e) {
									String msg = "Failed to delete: " + globalReportCopy.getAbsolutePath() + " : " + e.getMessage();
									throw new XciException(msg, e);
								}
							}
							// The result of copyTo is checked by existence, and only a warning is
							// logged if the copy is missing.
							File copy = FileUtil.copyTo(globalReport, globalReportCopy.getParentFile(), globalReportCopy.getName());
							if (!copy.exists()) {
								LOG.warn("Failed to copy: {} to {}", globalReport.getAbsolutePath(), globalReportCopy.getAbsolutePath());
							}
						}
					}
				}
			} catch (Exception e) {
				// Catches every exception from reading, deleting or copying, so no report problem
				// stops run from returning its status.
				LOG.error("Error reading GlobalReport from DWC {} {}", resultFile.getName(), e.getMessage(), e);
			}
		}
	}

	public void setJtV5(String jtV5) {
		this.jtV5 = jtV5;
	}

	public void setPrintTemplate(String printTemplate) {
		this.printTemplate = printTemplate;
	}

	@Override
	protected String getTaskParametersAsString() {
		// The record's generated toString lists every option component; jtV5 and printTemplate are
		// not included.
		return this.fileExportOptions + "; " + super.getTaskParametersAsString();
	}

	@Override
	public String toString() {
		return "TSI3DXBatchFileExportTask(" + getTaskParametersAsString() + ")";
	}

}
