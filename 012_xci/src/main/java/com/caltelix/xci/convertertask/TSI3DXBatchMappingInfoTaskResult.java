/*
 * Reads the minfo_result.xml written into the output directory, checks that each mappinginfo entry
 * names an exported file, and records in the caller's map which file belongs to each ident. A
 * first pass over the mappinginfo entries fills the map and collects failure messages. If any
 * entry has no File child, the method throws with all the collected messages. Only when that pass
 * succeeds does a second pass log every Information, Warning and Error element found anywhere
 * under the root, tagged with its parent's id and version.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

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

public class TSI3DXBatchMappingInfoTaskResult {
	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchMappingInfoTaskResult.class);

	private TSI3DXBatchMappingInfoTaskResult(){

	}

	/**
	 * Fills files as it goes, so when it throws, the map may already hold the entries processed
	 * before the failure. The finally block keeps the Tasklogger start and end paired even then.
	 */
	public static void processBatchResultFile(String outputDirectory, Map<String, String> files) throws XciException {
		String functionName = "TSI3DXBatchMappingInfoTaskResult.processBatchResultFile";
		Tasklogger.startFunction(functionName);
		try {
			boolean success = true;
			File info_file = new File(outputDirectory, "minfo_result.xml");
			Document doc;
			try {
				doc = XmlUtil.readXmlDocument(info_file);
			} catch (Exception e) {
				String errormsg = "Error reading/parsing " + info_file.getName() + " " + e.getMessage();
				throw new XciException(errormsg, e);
			}
			List<String> missingFiles = new ArrayList<>();
			
			NodeList nli = XmlUtil.getNodeList(doc, "/TSI3DX/*[self::mappinginfo]", null);
			if (nli != null) {
				LOG.info("Found {} exported file entries.", nli.getLength());
				for (int i = 0; i < nli.getLength(); i++) {
					Element el = (Element) nli.item(i);
					String ident = el.getAttribute("ident");
					String id = el.getAttribute("id");
					String version = el.getAttribute("version");
					String type = el.getAttribute("type");
					if ("mappinginfo".equals(el.getTagName())) {
						NodeList nl1 = el.getElementsByTagName("File");
						if (nl1.getLength() == 0) {
							LOG.error("Failed to export id: [{}] version [{}] type [{}]", id, version, type);
							missingFiles.add("Failed to export id: [" + id + "] version [" + version + "] type [" + type + "]");
							success = false;
							continue;
						}
						String filename = ((Element)nl1.item(0)).getAttribute("name");
						// Only the base name is kept, so a path such as dir/sub/part.ext is looked
						// up as part.ext directly inside outputDirectory.
						String exportedFileName = new File(filename).getName();
						LOG.debug("exportedFileName: [{}] id: [{}] version [{}] type [{}]", exportedFileName, id, version, type);
						File exportedFile = new File(outputDirectory, exportedFileName);
						// An absent file is logged and recorded but does not clear success, so on
						// its own it causes no exception. Its message only reaches the exception
						// text when another entry lacks a File child.
						if ((!exportedFile.exists()) || (!exportedFile.isFile())) {
							LOG.warn("Cannot read/find [{}] for id: [{}] version [{}] type [{}]", exportedFile.getAbsolutePath(), id, version, type);					
							missingFiles.add("Cannot read/find [" + exportedFile.getAbsolutePath() + "] for id: [" + id + "] version [" + version + "] type [" + type + "]");
						}
						else {
							// Keyed by ident; a repeated ident replaces the earlier file name.
							files.put(ident, exportedFile.getName());
						}
					}
				}
			}
			if (!success) {
				StringBuilder sb = new StringBuilder("Failed to export all requested files");
				for (String msg : missingFiles) {
					sb.append("\n").append(msg);
				}
				String msg = sb.toString();
				throw new XciException(msg);
			}
			
			// information from Worker
			nli = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
			if (nli != null) {
				LOG.info("Found {} info entries.", nli.getLength());
				for (int i = 0; i < nli.getLength(); i++) {
					Element el = (Element) nli.item(i);
					String elem_name = el.getTagName();
					Node parent_node = el.getParentNode();
					String parent_id = XmlUtil.getAttributeFromNode(parent_node, "id");
					String parent_version = XmlUtil.getAttributeFromNode(parent_node, "version");
					if ("Information".equals(elem_name)) {
						String msg = parent_id + ((parent_version == null) ? "" : " " + parent_version) + ": " + el.getTextContent();
						LOG.info(msg);
					}
					else if ("Warning".equals(elem_name)) {
						// With id A1 and version 2 this gives "A1  2: Warning: text" with two
						// spaces, while the Information branch gives "A1 2: text". With a null
						// version, only the version part is dropped.
						String msg = parent_id + " " + ((parent_version == null) ? "" : " " + parent_version) + ": " + "Warning: " + el.getTextContent();
						LOG.warn(msg );
					}
					else if ("Error".equals(elem_name)) {
						String msg = parent_id + " " + ((parent_version == null) ? "" : " " + parent_version) + ": " + "Error: " + el.getTextContent();
						LOG.error(msg );
					}
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

}
