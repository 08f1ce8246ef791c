/*
 * Reads setf_result.xml from the output directory and relays the worker's messages to the log. A
 * file that cannot be read or parsed raises an XciException. Otherwise the content is only logged,
 * and no Error entry makes the method fail.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TSI3DXBatchSetFilterTaskResult {
	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchSetFilterTaskResult.class);

	private TSI3DXBatchSetFilterTaskResult(){

	}

	public static void processBatchResultFile(File outputDirectory) throws XciException {
		String functionName = "TSI3DXBatchSetFilterTaskResult.processBatchResultFile";
		Tasklogger.startFunction(functionName);
		try {
			File setfilterFile = new File(outputDirectory, TSI3DXBatchSetFilterTask.SET_FILTER_JOB_NAME + "_result.xml");
			Document doc;
			try {
				doc = XmlUtil.readXmlDocument(setfilterFile);
			} catch (Exception e) {
				String errormsg = "Error reading/parsing " + setfilterFile.getName() + " " + e.getMessage();
				throw new XciException(errormsg, e);
			}
			
			// The whole scan is skipped when info logging is off, which also silences the Error
			// entries even if error logging is on.
			if (LOG.isInfoEnabled()) {
				NodeList nli;
				// Warning elements are not selected here, so this method never logs them.
				nli = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Error]", null);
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
						else if ("Error".equals(elem_name)) {
							// Same layout as the mapping-info result: A1 with version 2 gives "A1
							// 2: Error: text", with two spaces.
							String msg = parent_id + " " + ((parent_version == null) ? "" : " " + parent_version) + ": " + "Error: " + el.getTextContent();
							LOG.error(msg );
						}
					}
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

}
