/*
 * Configures and runs an XPDM export through the TSI3DXBatch base task and collects its outputs in
 * the XCI workdir. The export options sit in final fields. They are filled either from constructor
 * arguments or from the "xpdmExport" object of a JSON book, and toJSON writes them back under the
 * same keys so the task can be rebuilt. buildTSI3DXBatchSpecificCommandArgs turns the options into
 * flags appended to the base arguments. run prepares the workdir and an optional PDM config
 * environment, calls the base run, then keeps a ".ds.xml" copy of metadata.xml.
 * copyBatchResultsToWorkdir parses the batch result XML, fails on reported errors and moves the
 * exported files into the workdir.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XCI ConverterTask for XPDM Export via TSI3DXBatch
 *
 */
public class TSI3DXBatchXPDMExportTask extends TSI3DXBatchInputFileConverterTask {

	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchXPDMExportTask.class);

	/**
	 * Also names the input file written by TSI3DXBatchXPDMExportTaskInput, giving
	 * "expx_input.xml".
	 */
	static final String EXPORT_JOB_NAME = "expx";
	/**
	 * Directory below the workdir that TSI3DXBatch creates for export files.
	 */
	private static final String EXPORT_WORKDIR_NAME = "expx_w";

	/**
	 * Optional: when null or empty, run writes no config file and sets no XPG_CLIENTCONFIG_DIR.
	 */
	private final String pdmCustConfigString;
	private final String siteId;
	/**
	 * Stored and serialized under the JSON key "geometryFormat3D", not "geometryType3D"; both
	 * directions use that key, so a round trip keeps the value.
	 */
	private final String geometryType3D;
	private final String fileFormat3D;
	private final String fileFormat2D;
	/**
	 * A value of -1 or below leaves out the -CompletionType flag, while 0 and above are passed as
	 * "Expand=<level>".
	 */
	private final int expandLevel;
	private final String withFiles;
	private final String withDocuments;
	private final String withPLMParams;
	private final String effectivityExport;

	/**
	 * Create new TSI3DXBatchXPDMExport-Task with given parameters
	 *
	 * @param inputDir
	 * @param outputDir
	 * @param geometryType3D
	 * @param fileFormat3D
	 * @param fileFormat2D
	 * @param expandLevel
	 * @param withFiles
	 * @param withDocuments
	 * @param withPLMParams
	 * @param effectivityExport
	 * @param pdmCustConfigString
	 * @param userName
	 * @param password
	 * @param siteId
	 * @param timeoutMillis
	 * @param keepWorkdir
	 * @param ownerName
	 */
	public TSI3DXBatchXPDMExportTask(String inputDir, String outputDir, String geometryType3D, String fileFormat3D,
			String fileFormat2D, int expandLevel, String withFiles, String withDocuments, String withPLMParams, String effectivityExport,
			String pdmCustConfigString, String userName, String password, String siteId, long timeoutMillis,
			boolean keepWorkdir, String ownerName) {

		// The same EXPORT_WORKDIR_NAME constant is used again in copyBatchResultsToWorkdir to
		// locate the batch result file.
		super(ConverterServerTaskType.TSI3DXBATCH_V6_XPDM_EXPORT, EXPORT_JOB_NAME, EXPORT_WORKDIR_NAME,
				inputDir, outputDir, userName, password, timeoutMillis, keepWorkdir, ownerName);
		this.pdmCustConfigString = pdmCustConfigString;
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
	 * Reconstruct TSI3DXBatchXPDMExportTask from JSON
	 * @param book
	 */
	public TSI3DXBatchXPDMExportTask(JSONObject book) {
		super(book);

		// getJSONObject, getString and getInt throw a JSONException when the key is missing, so
		// siteId, expandLevel and the four with/effectivity flags are required. The optString
		// calls with a null default make the other four options optional and null when absent.
		JSONObject params = book.getJSONObject("xpdmExport");
		this.pdmCustConfigString = params.optString("pdmCustConfigString", null);
		this.siteId = params.getString("siteId");
		this.geometryType3D = params.optString("geometryFormat3D", null);
		this.fileFormat3D = params.optString("fileFormat3D", null);
		this.fileFormat2D = params.optString("fileFormat2D", null);
		this.expandLevel = params.getInt("expandLevel");
		this.withFiles = params.getString("withFiles");
		this.withDocuments = params.getString("withDocuments");
		this.withPLMParams = params.getString("withPLMParams");
		this.effectivityExport = params.getString("effectivityExport");
	}

	/**
	 * Get this task as JSON
	 *
	 * @return this task as JSON
	 */
	@Override
	public JSONObject toJSON() {

		// org.json drops a key that is put with a null value, so unset optional options are left
		// out and read back as null by the JSON constructor.
		JSONObject p = new JSONObject();
		p.put("pdmCustConfigString", this.pdmCustConfigString);
		p.put("siteId", this.siteId);
		p.put("geometryFormat3D", this.geometryType3D);
		p.put("fileFormat3D", this.fileFormat3D);
		p.put("fileFormat2D", this.fileFormat2D);
		p.put("expandLevel", this.expandLevel);
		p.put("withFiles", this.withFiles);
		p.put("withDocuments", this.withDocuments);
		p.put("withPLMParams", this.withPLMParams);
		p.put("effectivityExport", this.effectivityExport);

		// The export options are nested under "xpdmExport", matching what the JSON constructor
		// reads.
		JSONObject book = super.toJSON();
		book.put("xpdmExport", p);

		return book;
	}

	/**
	 * Build the XPDM-Export specific parts of the command arguments for TSI3DXBatch
	 *
	 * @return the command arguments
	 */
	@Override
	protected String buildTSI3DXBatchSpecificCommandArgs() {

		// Each value is wrapped in backslash-escaped quotes; for siteId "S1" the Java literal
		// yields the text -SiteId \"S1\" in the argument string.
		final StringBuilder s = new StringBuilder();
		s.append(super.buildTSI3DXBatchSpecificCommandArgs());
		s.append(" -SiteId \\\"").append(this.siteId).append("\\\"");

		if (!StringUtil.isNullOrEmpty(this.fileFormat3D)) {
			s.append(" -FileFormat3D \\\"").append(this.fileFormat3D).append("\\\"");
		}

		if (!StringUtil.isNullOrEmpty(this.geometryType3D)) {
			s.append(" -GeometryType3D \\\"").append(this.geometryType3D).append("\\\"");
		}

		if (!StringUtil.isNullOrEmpty(this.fileFormat2D)) {
			s.append(" -FileFormat2D \\\"").append(this.fileFormat2D).append("\\\"");
		}

		// For expandLevel 2 this appends -CompletionType \"Expand=2\", and with -1 the flag is
		// omitted.
		if (this.expandLevel > -1) {
			s.append(" -CompletionType \\\"Expand=").append(this.expandLevel).append("\\\"");
		}
		// Always sent as FALSE, whatever the task options are.
		s.append(" -EventBusConnectivity \\\"FALSE\\\"");

		// These four flags are appended unconditionally, so a null value would appear as the text
		// null.
		s.append(" -WithFiles \\\"").append(this.withFiles).append("\\\"");
		s.append(" -WithDocuments \\\"").append(this.withDocuments).append("\\\"");
		s.append(" -WithPLMParams \\\"").append(this.withPLMParams).append("\\\"");

		s.append(" -EffectivityExport \\\"").append(this.effectivityExport).append("\\\"");

		return s.toString();
	}

	/**
	 * Runs the XPDM export and copies the exported metadata.xml to a .ds.xml file
	 * in the workdir for archival.
	 *
	 * @param mdXmlDirs list of full paths of directories from previous conversions (mdXmls)
	 * @return true if successful
	 * @throws XciException
	 */
	@Override
	public boolean run(List<String> mdXmlDirs) throws XciException {

		// The finally block pairs startFunction with endFunction even when the base run throws.
		final String mn = "TSI3DXBatchXPDMExportTask.exportXPDM";
		Tasklogger.startFunction(mn);

		try {
			// Create XCI workdir for storing results
			createBatchWorkdir();

			// Write the PDM customization config to a file and point XPG_CLIENTCONFIG_DIR at its directory
			final Map<String, String> additionalEnvironmentVariables = new HashMap<>();
			// Without a config string no file is written and the base run gets an empty extra
			// environment map.
			if (!StringUtil.isNullOrEmpty(this.pdmCustConfigString)) {
				File pdmConfigFile = this.writePdmCustConfigFile(this.pdmCustConfigString);
				// The variable points to the directory holding the written file, not to the file
				// itself; the file is also recorded as a result file.
				additionalEnvironmentVariables.put("XPG_CLIENTCONFIG_DIR", pdmConfigFile.getParentFile().getAbsolutePath());
				this.resultFiles.add(pdmConfigFile.toPath());
			}

			// The base result is returned unchanged, and the archival copy below runs after the
			// base run returns, whether it returned true or false.
			final boolean ret = super.run(mdXmlDirs, additionalEnvironmentVariables);

			File metadataFile = new File(this.workDirectory, "metadata.xml");
			// "metadata.xml" has its last dot at index 8, so the substring is "metadata" and the
			// target name becomes "metadata.ds.xml".
			File datasetFile = new File(this.workDirectory, "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".ds.xml");
			try {
				// A failed copy, such as one caused by a missing metadata.xml, is only logged and
				// does not change the return value.
				Files.copy(metadataFile.toPath(), datasetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				this.resultFiles.add(datasetFile.toPath());
			} catch (IOException e) {
				LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after XPDM export from [{}] to [{}]: {}",
						metadataFile.getAbsolutePath(), datasetFile.getAbsolutePath(), e.getMessage());
			}

			return ret;
		} finally {
			Tasklogger.endFunction(mn);
		}
	}

	/**
	 * Reads the TSI3DXBatch result file, fails on reported errors, renames the
	 * exported metadata file to metadata.xml and copies the export directory to
	 * the XCI workdir. The result file itself is moved to the workdir as well.
	 *
	 * @throws XciException
	 */
	@Override
	protected void copyBatchResultsToWorkdir() throws XciException {

		final String mn = "TSI3DXBatchXPDMExportTask.copyBatchResultsToWorkdir";
		Tasklogger.startFunction(mn);
		try {
			// If jobName is "expx", this resolves to <workdir>/expx_w/expx/expx_result.xml.
			final File resultFile = Paths.get(this.workDirectory, EXPORT_WORKDIR_NAME, this.jobName, this.jobName + "_result.xml").toFile();
			Document doc;
			try {
				doc = XmlUtil.readXmlDocument(resultFile);
			} catch (Exception e) {
				// Any read or parse failure is rethrown as XciException naming the file, so a
				// missing result file aborts the whole copy.
				throw new XciException("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
			}

			// Selects every Error element anywhere below an xpdm element and joins all their texts
			// with single spaces into one exception. When any error is reported, nothing is moved
			// or copied.
			NodeList nodes = XmlUtil.getNodeList(doc, "/TSI3DX//xpdm//*[self::Error]", null);
			if (nodes != null && nodes.getLength() > 0) {
				final List<String> errorMessages = new ArrayList<>();
				for (int i = 0; i < nodes.getLength(); i++) {
					errorMessages.add(nodes.item(i).getTextContent());
				}
				throw new XciException(String.join(" ", errorMessages));
			}


			File exportDir = null;
			// Only the first MetadataFile element is used, and only if it has a name attribute
			// holding the exported file's path.
			nodes = XmlUtil.getNodeList(doc, "/TSI3DX//MetadataFile", null);
			if (nodes != null && nodes.getLength() > 0) {
				Node n = nodes.item(0);
				if ((n.getAttributes() != null) && (n.getAttributes().getNamedItem("name") != null)) {
					String metadataFilePath = n.getAttributes().getNamedItem("name").getNodeValue();
					File exportedMetadataFile = new File(metadataFilePath);
					// The exported file's parent directory is taken as the whole export directory.
					exportDir = exportedMetadataFile.getParentFile();

					File targetMetadataFile = new File(exportDir, "metadata.xml");
					LOG.debug("got xpdm export directory [{}] and metadata file [{}]", exportDir, exportedMetadataFile);
					
					try {
						// Renames the file inside the same directory to the fixed name
						// metadata.xml, replacing an existing file; a failed rename aborts with
						// XciException.
						Files.move(exportedMetadataFile.toPath(), targetMetadataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						LOG.debug("renamed exported metadata file from [{}] to [{}]", exportedMetadataFile, targetMetadataFile);
					} catch (IOException e) {
						throw new XciException("Failed to copy exported XPDMXML file: " + e.getMessage(), e);
					}
				}
			}

			// A missing MetadataFile entry or a directory that no longer exists is only logged,
			// not thrown, so the result file is still moved below.
			if ((exportDir != null) && exportDir.exists()) {
				this.copyBatchResultsToWorkdir(exportDir);
			} else {
				LOG.error("no metadata file exported in result file for xpdm export");
			}

			try {
				// The result file is moved into the workdir root under its own name and registered
				// as a result file; a failed move is only logged.
				final Path p = Paths.get(this.workDirectory, resultFile.getName());
				Files.move(resultFile.toPath(), p, StandardCopyOption.REPLACE_EXISTING);
				this.resultFiles.add(p);
			} catch (IOException e) {
				LOG.atError().withThrowable(e).log("failed to move TSI3DXBatch result file to workdir after XPDM export: {}", e.getMessage());
			}
		} finally {
			Tasklogger.endFunction(mn);
		}
	}

	/**
	 * Builds a semicolon-separated key=value list of the export options followed by the base
	 * task's parameters, e.g. "expandLevel=2; fileFormat3D=null; ..." when fileFormat3D is unset.
	 */
	@Override
	protected String getTaskParametersAsString() {
		return "expandLevel=" + this.expandLevel + "; fileFormat3D=" + this.fileFormat3D + "; fileFormat2D=" + this.fileFormat2D + "; geometryType3D="
				+ this.geometryType3D + "; withFiles=" + this.withFiles + "; withDocuments=" + this.withDocuments + "; withPLMParams=" + this.withPLMParams
				+ "; effectivityExport=" + this.effectivityExport + "; siteId=" + this.siteId + "; " + super.getTaskParametersAsString();
	}

	@Override
	public String toString() {
		// The wrapped parameter string includes the base task's parameters as well.
		return "TSI3DXBatchXPDMExportTask(" + this.getTaskParametersAsString() + ")";
	}
}
