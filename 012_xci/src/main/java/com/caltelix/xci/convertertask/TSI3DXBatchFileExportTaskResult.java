package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the result file &lt;jobName&gt;_result.xml of a TSI3DXBatch file export (expf, expdoc, expsf, infos) from the
 * XCI work directory the result files were uploaded to.
 */
public class TSI3DXBatchFileExportTaskResult {
	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchFileExportTaskResult.class);

	/**
	 * Suffix of the keys of the second and further files of one exported viewable, xcad, print or 3dxml entry.
	 */
	public static final String ADDITIONAL_FILE_EXT = "AFE";

	private TSI3DXBatchFileExportTaskResult() {
	}

	/**
	 * One exported document: type, name, revision, attributes and the exported files.
	 */
	public static class EnoviaFileExportDocumentResult extends com.caltelix.xci.processing.EnoviaFileExportDocumentResult {
	}

	/**
	 * Fills the maps from the result file; every exported file must already lie in the work directory.
	 * <ul>
	 * <li>fileNameMap: ident of an object entry to the file name of its exported file</li>
	 * <li>documentResultMap: ident of a document or documentparent entry to its exported documents</li>
	 * <li>secFileNameMap: ident + "." + format (viewable), exporter (xcad), "PRINT", "3DXML" or "JT" to the file
	 * name; further files of one entry get the key suffix "." + n + "." + ADDITIONAL_FILE_EXT</li>
	 * </ul>
	 * Information, warning and error entries of the result file are added to messages. The maps are typed loosely
	 * as the callers pass differently typed maps; only String values (fileNameMap, secFileNameMap) and
	 * EnoviaFileExportDocumentResult[] values (documentResultMap) are put.
	 *
	 * @throws XciException if the result file cannot be read or a requested file (without ignoreError) was not exported
	 */
	public static void processBatchResultFile(String jobName, File workDir, Map<String, ?> fileNameMap,
			Map<String, ?> documentResultMap, Map<String, ?> secFileNameMap, List<String> messages) throws XciException {
		final String fn = "TSI3DXBatchFileExportTaskResult.processBatchResultFile";
		Tasklogger.startFunction(fn);
		try {
			Document doc = readResultFile(jobName, workDir);
			// This flag only turns false for an entry without File elements and without
			// ignoreError. The throw is kept until the end so that every failure is listed
			// together.
			boolean allFilesFound = true;
			List<String> errorMessages = new ArrayList<>();
			// Only direct children of TSI3DX are selected. A cat3dxml entry falls under the
			// default "3DXML" key below.
			NodeList objectNodes = XmlUtil.getNodeList(doc, "/TSI3DX/*[self::object or self::viewable or self::xcad or self::print or self::cat3dxml or self::documentparent or self::document]", null);
			if (objectNodes != null) {
				LOG.info("Found {} exported file entries.", objectNodes.getLength());
				for (int i = 0; i < objectNodes.getLength(); i++) {
					Element objectEl = (Element) objectNodes.item(i);
					// DOM returns "" for a missing attribute, so an entry without ident is keyed
					// "".
					String ident = objectEl.getAttribute("ident");
					// Only "true" (in any case) counts; a missing attribute means false.
					boolean ignoreError = Boolean.parseBoolean(objectEl.getAttribute("ignoreError"));
					String tagName = objectEl.getTagName();
					String objectText = "id: [" + objectEl.getAttribute("id") + "] version [" + objectEl.getAttribute("version") + "] type [" + objectEl.getAttribute("type") + "]";

					if ("documentparent".equals(tagName) || "document".equals(tagName)) {
						List<EnoviaFileExportDocumentResult> documentResults = new ArrayList<>();
						// getElementsByTagName returns descendant document elements at any depth,
						// never objectEl itself.
						NodeList documentNodes = objectEl.getElementsByTagName("document");
						for (int j = 0; j < documentNodes.getLength(); j++) {
							Element documentNode = (Element) documentNodes.item(j);
							EnoviaFileExportDocumentResult result = new EnoviaFileExportDocumentResult();
							result.type = documentNode.getAttribute("type");
							result.name = documentNode.getAttribute("name");
							result.revision = documentNode.getAttribute("revision");
							String documentText = "document: [" + result.name + "] version [" + result.revision + "] type [" + result.type + "]";
							NodeList fileNodes = documentNode.getElementsByTagName("File");
							// A document without File elements is logged and left out of the
							// results. It fails the run unless ignoreError is set.
							if (fileNodes.getLength() == 0) {
								String message = "Failed to export " + documentText + (ignoreError ? " ... ignoring this error." : "");
								LOG.error(message);
								errorMessages.add(message);
								// Once false, the flag stays false for the rest of the run.
								allFilesFound &= ignoreError;
								continue;
							}
							NodeList attributeNodes = documentNode.getElementsByTagName("Attribute");
							for (int k = 0; k < attributeNodes.getLength(); k++) {
								Element attributeNode = (Element) attributeNodes.item(k);
								if (!StringUtil.isNullOrEmpty(attributeNode.getAttribute("name")) && !StringUtil.isNullOrEmpty(attributeNode.getAttribute("value"))) {
									result.attributes.put(attributeNode.getAttribute("name"), attributeNode.getAttribute("value"));
								}
							}
							// The document is added before its files are checked. A file missing
							// from workDir only adds an error message; it neither drops the
							// document nor fails the run.
							documentResults.add(result);
							for (int k = 0; k < fileNodes.getLength(); k++) {
								Element fileNode = (Element) fileNodes.item(k);
								// Only the last part of location is used, because the files lie
								// directly in workDir; "out/a.CATPart" gives "a.CATPart".
								String fileName = new File(fileNode.getAttribute("location")).getName();
								if (isExportedFile(workDir, fileName, documentText, errorMessages)) {
									result.fileNameList.add(fileNode.getAttribute("name"));
									result.originalFileNameList.add(fileName);
								}
							}
						}
						// This is put even when empty, so the ident is always present in
						// documentResultMap.
						put(documentResultMap, ident, documentResults.toArray(new EnoviaFileExportDocumentResult[0]));
						continue;
					}

					NodeList fileNodes = objectEl.getElementsByTagName("File");
					if (fileNodes.getLength() == 0) {
						String message = "Failed to export " + objectText + (ignoreError ? " ... ignoring this error." : "");
						allFilesFound &= ignoreError;
						LOG.error(message);
						errorMessages.add(message);
						continue;
					}
					// an object entry (part or representation) has its file first, other entries may have several files
					for (int j = 0; j < ("object".equals(tagName) ? 1 : fileNodes.getLength()); j++) {
						// Object and other entries take the file name from the name attribute,
						// while document files use location.
						String fileName = new File(((Element) fileNodes.item(j)).getAttribute("name")).getName();
						if (!isExportedFile(workDir, fileName, objectText, errorMessages)) {
							continue;
						}
						if ("object".equals(tagName)) {
							put(fileNameMap, ident, fileName);
							continue;
						}
						// Keys look like this: ident "P1" and viewable format "cgr" give "P1.cgr".
						String key = ident + "." + switch (tagName) {
							case "viewable" -> objectEl.getAttribute("format");
							case "xcad" -> objectEl.getAttribute("exporter");
							case "print" -> "PRINT";
							default -> "3DXML";
						};
						// Further files get the suffix, so j = 2 gives "P1.cgr.2.AFE". A skipped
						// missing file keeps its index, so suffix numbers can have gaps.
						put(secFileNameMap, j == 0 ? key : key + "." + j + "." + ADDITIONAL_FILE_EXT, fileName);
					}
					// a JT exported along with a part
					NodeList jtNodes = objectEl.getElementsByTagName("JT");
					// Only the first JT element of an object entry is read; JT elements under
					// other entries are ignored.
					if ("object".equals(tagName) && jtNodes.getLength() > 0) {
						String jtFileName = new File(((Element) jtNodes.item(0)).getAttribute("name")).getName();
						if (isExportedFile(workDir, jtFileName, objectText, errorMessages)) {
							put(secFileNameMap, ident + ".JT", jtFileName);
						}
					}
				}
			}
			// The throw comes before addMessages, so messages stays unfilled when the export
			// failed.
			if (!allFilesFound) {
				throw new XciException("Failed to export all requested files\n" + String.join("\n", errorMessages));
			}
			addMessages(doc, messages);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	/**
	 * Writes the instance matrices the batch returned for expandObject requests into the product instances of
	 * xpdmXml and clears their XCI_MatrixIncomplete flag. An expandObject entry (ident = internal id of the owning
	 * product) holds instance entries with the instance id and a matrix of 16 values separated by '|' (4x4, row by
	 * row, translation in the last row).
	 *
	 * @throws XciException if the result file cannot be read
	 */
	public static void processBatchResultFileForMatrices(String jobName, File workDir, XpdmXml xpdmXml) throws XciException {
		final String fn = "TSI3DXBatchFileExportTaskResult.processBatchResultFileForMatrices";
		Tasklogger.startFunction(fn);
		try {
			Document doc = readResultFile(jobName, workDir);
			NodeList instanceNodes = XmlUtil.getNodeList(doc, "/TSI3DX/expandObject/instance", null);
			for (int i = 0; instanceNodes != null && i < instanceNodes.getLength(); i++) {
				Element instanceEl = (Element) instanceNodes.item(i);
				// The parent is the expandObject element, whose ident names the owning product.
				String owner = ((Element) instanceEl.getParentNode()).getAttribute("ident");
				String instanceId = instanceEl.getAttribute("id");
				// split drops trailing empty fields, so "a|b||" gives 2 values.
				String[] m = instanceEl.getAttribute("matrix").split("\\|");
				// At least 15 values are needed because m[14] is read; m[3], m[7], m[11] and m[15]
				// are never used. "1|0|0|0|0|1|0|0|0|0|1|0|10|20|30|1" gives rotation "1 0 0 0 1 0
				// 0 0 1" and translation "10 20 30".
				if (m.length < 15) {
					LOG.warn("invalid matrix [{}] for instance [{}] of [{}]", instanceEl.getAttribute("matrix"), instanceId, owner);
					continue;
				}
				// All instances are scanned for each matrix entry, and every match is updated, not
				// only the first.
				for (ProductInst instance : xpdmXml.getAll(ProductInst.class)) {
					PdmNameValueSet attrs = instance.getCustomAttrs();
					if (owner.equals(instance.getOwned()) && attrs != null
							&& (instanceId.equals(instance.getId()) || instanceId.equals(attrs.getValue("TdxWsId")))) {
						instance.setRotation3D(String.join(" ", m[0], m[1], m[2], m[4], m[5], m[6], m[8], m[9], m[10]));
						instance.setTranslation3D(String.join(" ", m[12], m[13], m[14]));
						// Only matched instances are cleared; unmatched ones keep their flag as it
						// was.
						attrs.set(XpdmXml.PROPERTY_XCI_MATRIX_INCOMPLETE, "false", "string");
						LOG.debug("set matrix for instance [{}] of [{}]", instanceId, owner);
					}
				}
			}
		} finally {
			Tasklogger.endFunction(fn);
		}
	}

	private static Document readResultFile(String jobName, File workDir) throws XciException {
		File resultFile = new File(workDir, jobName + "_result.xml");
		try {
			return XmlUtil.readXmlDocument(resultFile);
		} catch (Exception e) {
			LOG.error("Error reading/parsing {} {}", resultFile.getName(), e.getMessage(), e);
			throw new XciException("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
		}
	}

	private static boolean isExportedFile(File workDir, String fileName, String objectText, List<String> errorMessages) {
		File file = new File(workDir, fileName);
		// isFile() is false both for a missing file and for a directory of that name.
		if (file.isFile()) {
			LOG.debug("exportedFileName: [{}] {}", fileName, objectText);
			return true;
		}
		String message = "Cannot read/find [" + file.getAbsolutePath() + "] for " + objectText;
		LOG.warn(message);
		errorMessages.add(message);
		return false;
	}

	/**
	 * Adds the Information, Warning and Error entries of the result file to messages.
	 */
	private static void addMessages(Document doc, List<String> messages) {
		// The // step finds these entries at any depth; the parent element supplies the id and
		// version for the prefix.
		NodeList infoNodes = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
		for (int i = 0; infoNodes != null && i < infoNodes.getLength(); i++) {
			Element infoNode = (Element) infoNodes.item(i);
			Node parentNode = infoNode.getParentNode();
			String version = XmlUtil.getAttributeFromNode(parentNode, "version");
			// When version is null it is left out; id "P1" with version "A" gives "P1 A: ".
			String prefix = XmlUtil.getAttributeFromNode(parentNode, "id") + (version == null ? "" : " " + version) + ": ";
			switch (infoNode.getTagName()) {
				case "Warning" -> {
					messages.add(prefix + "Warning: " + infoNode.getTextContent());
					LOG.warn(messages.get(messages.size() - 1));
				}
				case "Error" -> {
					messages.add(prefix + "Error: " + infoNode.getTextContent());
					LOG.error(messages.get(messages.size() - 1));
				}
				// Information entries get no label.
				default -> {
					messages.add(prefix + infoNode.getTextContent());
					LOG.info(messages.get(messages.size() - 1));
				}
			}
		}
	}

	/**
	 * A map with a wildcard value type cannot take put, so it is cast. A wrongly typed map fails
	 * only later, with ClassCastException when a value is read.
	 */
	@SuppressWarnings("unchecked")
	private static void put(Map<String, ?> map, String key, Object value) {
		((Map<String, Object>) map).put(key, value);
	}
}
