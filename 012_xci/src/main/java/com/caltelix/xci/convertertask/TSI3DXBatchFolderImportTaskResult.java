/*
 * Reads fimp_result.xml after a folder import and reports each Information, Warning and Error
 * element found at any depth under TSI3DX. Each message is labelled with its parent element's id
 * and version. Information and Error texts go to infoMessages and the log; Warning texts are only
 * logged.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TSI3DXBatchFolderImportTaskResult {
	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchFolderImportTaskResult.class);

	/**
	 * Private so the class is used only through its static method.
	 */
	@SuppressWarnings("unused")	private TSI3DXBatchFolderImportTaskResult() {};

	public static void processBatchResultFile(File batchWorkdir, List<String> infoMessages) throws XciException {
		final String fn = "TSI3DXBatchFolderImportTaskResult.finishImportFolder";
		Tasklogger.startFunction(fn);
		try {
			File resultFile = new File(batchWorkdir, "fimp_result.xml");
			Document doc = null;
			try {
				doc = XmlUtil.readXmlDocument(resultFile);
			} catch (Exception ex) {
				throw new XciException("Error reading/parsing " + resultFile.getName() + " " + ex.getMessage(), ex);
			}
			// The XPath matches elements only, which makes the Element cast below hold.
			NodeList nodes = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
			if (nodes != null) {
				LOG.info("Found {} info entries.", nodes.getLength());
				for (int idx = 0; idx < nodes.getLength(); idx++) {
					Element elem = (Element)nodes.item(idx);
					String nodeName = elem.getTagName();
					Node parent = elem.getParentNode();
					String name = XmlUtil.getAttributeFromNode(parent, "id");
					String version = XmlUtil.getAttributeFromNode(parent, "version");
					if ("Information".equals(nodeName)) {
						// Example: a design element with id="P1" and version="A" holding
						// Information text "done" yields "P1 A: done"; a null version leaves just
						// "P1: done".
						String info = name + (version == null ? "" : " " + version) + ": " + elem.getTextContent();
						infoMessages.add(info);
						LOG.info(info);
					} else if ("Warning".equals(nodeName)) {
						String warning = name + " " + (version == null ? "" : " " + version) + ": Warning: " + elem.getTextContent();
						LOG.warn(warning);
					} else if ("Error".equals(nodeName)) {
						String err = name + " " + (version == null ? "" : " " + version) + ": Error: " + elem.getTextContent();
						infoMessages.add(err);
						LOG.error(err);
					}
				}
			}
		} finally {
			Tasklogger.endFunction(fn);
		}
	}
}
