/*
 * Parses revise_result.xml from the output directory and decides whether every requested revise
 * succeeded. Each revise entry under the TCIV6 root that carries a newobject element is logged as
 * old-to-new and counted as done; every other entry is turned into an error line. After all
 * entries are checked, any error lines are joined into one exception, so the caller sees every
 * failed object at once. A file that cannot be read or parsed also raises.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TSI3DXBatchReviseTaskResult {
	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchReviseTaskResult.class);
	
	private TSI3DXBatchReviseTaskResult() {
		
	}
	public static void processBatchResultFile(File outputDirectory) throws XciException {
		String functionName = "TSI3DXBatchReviseTaskResult.processBatchResultFile";
		Tasklogger.startFunction(functionName);
		try {
			boolean success = true;
			File revise_file = new File(outputDirectory, TSI3DXBatchReviseTask.REVISE_JOB_NAME + "_result.xml");
			Document doc;
			try {
				doc = XmlUtil.readXmlDocument(revise_file);
			} catch (Exception e) {
				String errormsg = "Error reading/parsing " + revise_file.getName() + " " + e.getMessage();
				throw new XciException(errormsg, e);
			}
			List<String> errorEntries = new ArrayList<>();
			
			NodeList nli = XmlUtil.getNodeList(doc, "/TCIV6/revise", null);
			if (nli != null) {
				LOG.info("Found {} revised entries.", nli.getLength());
				for (int i = 0; i < nli.getLength(); i++) {
					Element el = (Element) nli.item(i);
					String id = el.getAttribute("id");
					String version = el.getAttribute("version");
					String minor = el.getAttribute("minorrevision");
					String type = el.getAttribute("type");
					NodeList nl1 = el.getElementsByTagName("newobject");
					// getElementsByTagName searches all descendants, and an entry with a newobject
					// skips the Error check, so it counts as revised even if it also holds Error
					// elements.
					if (nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Element el1 = (Element) nl1.item(j);
							LOG.info("Revised [{}][{}][{}.{}] to [{}][{}][{}.{}]", type, id, version, minor, el1.getAttribute("type"), el1.getAttribute("id"), el1.getAttribute("version"), el1.getAttribute("minorrevision"));						
						}
						continue;
					}
					NodeList nl2 = el.getElementsByTagName("Error");
					// An entry with neither newobject nor Error children fails as well.
					if (nl2.getLength() == 0) {
						success = false;
						errorEntries.add("Revise Error for object [" + type + "][" + id + "][" + version + "." + minor + "]: no new object returned");
					} else {
						success = false;
						// Error texts are trimmed and joined with spaces, for example "Revise
						// Error for object [T][X][1.2]: first second".
						StringBuilder errorEntry = new StringBuilder("Revise Error for object [" + type + "][" + id + "][" + version + "." + minor + "]:");
						for (int j = 0; j < nl2.getLength(); j++) {
							String errorMessage = nl2.item(j).getTextContent();
							errorEntry.append(" ").append(errorMessage.trim());
						}
						errorEntries.add(errorEntry.toString());
					}
				}
			}
			// Errors are only raised after the loop, so one failed entry does not hide later ones.
			if (!success) {
				StringBuilder sb = new StringBuilder("Failed to revise all requested objects.");
				for (String errorEntry :errorEntries) {
					sb.append("\n").append(errorEntry);
				}
				String msg = sb.toString();
				throw new XciException(msg);
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}
}
