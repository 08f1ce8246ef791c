/*
 * Reads effe_exp_result.xml from an effectivity export result directory and sorts each instance's
 * CURRENT_EFFECTIVITY value into one of two caller-supplied maps, chosen by the property's domain
 * attribute. A second pass over the same parsed document logs every Information, Warning and Error
 * element found anywhere under the root, at the matching log level and prefixed with the parent
 * element's id and version. All work happens in one static method that is wrapped in Tasklogger
 * start and end calls.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class processes the result dir of an effectivity export, collects the exported
 * effectivities and logs the information, warning and error entries of the result file.
 *
 */
public class TSI3DXBatchEffectivityExportTaskResult {

	private static final Logger LOG = LogManager.getLogger(TSI3DXBatchEffectivityExportTaskResult.class);

	/**
	 * Private so the class is used only through its static method.
	 */
	private TSI3DXBatchEffectivityExportTaskResult() {
		// nothing to do
	}

	/**
	 * Reads the result file in the given folder and collects the exported effectivities. 
	 * 
	 * @param resultdir Result directory where to search for the result file.
	 * @param cfgevols put the evolution effectivities to the map
	 * @param cfgvars put the variant effectivities to the map
	 */
	public static void processBatchResultFile(File resultdir, Map<String, String> cfgevols, Map<String, String> cfgvars) throws XciException {
		final String functionName = TSI3DXBatchEffectivityExportTaskResult.class.getSimpleName()
									+ ".processBatchResultFile";
		// Paired with endFunction in the finally block, so the pairing holds even when parsing
		// throws.
		Tasklogger.startFunction(functionName);
		try {
			File resultFile = new File(resultdir, "effe_exp_result.xml");
			// A missing result file is only logged: the maps are left untouched and no exception
			// reaches the caller.
			if (resultFile.exists()) {
				Document doc = null;
				try {
					doc = XmlUtil.readXmlDocument(resultFile);
				} catch (Exception e) {
					// The original exception is kept as the cause; the finally block still closes
					// the Tasklogger function.
					throw new XciException("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
				}

				// find all information about set effectivities in response
				NodeList instanceList = XmlUtil.getNodeList(doc, "/TSI3DX/*[self::Instance]", null);
				if (instanceList != null) {
					LOG.info("Found {} exported effectivities entries.", instanceList.getLength());
					for (int i = 0; i < instanceList.getLength(); i++) {
						Element instanceElem = (Element) instanceList.item(i);
						if ("Instance".equals(instanceElem.getTagName())) {
							String instanceKey = instanceElem.getAttribute("key");
							// getElementsByTagName searches all descendants, not just direct
							// children, so Property elements nested deeper inside an Instance are
							// read too.
							NodeList propertyList = instanceElem.getElementsByTagName("Property");
							if (propertyList.getLength() == 0) {
								LOG.debug("no effectivities for {}", instanceKey);
							} else {
								for (int j = 0; j < propertyList.getLength(); j++) {
									Element prop = (Element) propertyList.item(j);
									String propName = prop.getAttribute("name");
									String propDomain = prop.getAttribute("domain");
									// Only CURRENT_EFFECTIVITY properties are stored; every other
									// property name is logged at debug level and skipped.
									if("CURRENT_EFFECTIVITY".equals(propName)) {
										NodeList valueList = prop.getElementsByTagName("Value");
										if (valueList.getLength() == 0) {
											LOG.debug("no value for {}", instanceKey);
										} else {
											// Only the first Value element is used, and
											// getTextContent joins all text beneath it.
											String effecValue = ((Element) valueList.item(0)).getTextContent();
											LOG.debug("Value for {} domain [{}]: {}", instanceKey, propDomain, effecValue);
											if("ConfigChange_Evolution".equals(propDomain)) {
												// Map.put overwrites, so if the same instance key
												// occurs twice in a domain, the later value wins.
												cfgevols.put(instanceKey, effecValue);
											} else if("ConfigChange_Variant".equals(propDomain)) {
												cfgvars.put(instanceKey, effecValue);
											} else {
												LOG.debug("unhandled domain [{}]", propDomain);
											}
										}
									} else {
										LOG.debug("skipping {}", propName);
									}
								}
							}
						}
					}
				}

				// find all Info, Warning, Error entries
				NodeList messageList = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
				if (messageList != null) {
					LOG.info("Found {} info entries.",  messageList.getLength());
					for (int i = 0; i < messageList.getLength(); i++) {
						Element messageElem = (Element) messageList.item(i);
						String msgType = messageElem.getTagName();
						// The prefix comes from the message's parent element, whatever its tag;
						// for a message directly under the root, that parent is the TSI3DX
						// element.
						Node instance = messageElem.getParentNode();
						String instanceId = XmlUtil.getAttributeFromNode(instance, "id");
						String instanceVersion = XmlUtil.getAttributeFromNode(instance, "version");
						if("Information".equals(msgType)) {
							// Example: id "A1", version "2" and text "done" give the line "A1 2:
							// done"; with a null version, the line becomes "A1: done".
							String msg = instanceId + (instanceVersion == null ? "" : " " + instanceVersion) + ": " + messageElem.getTextContent();
							LOG.info(msg);
						} else if("Warning".equals(msgType)) {
							String msg = instanceId + " " + (instanceVersion == null ? "" : " " + instanceVersion) + ": Warning: " + messageElem.getTextContent();
							LOG.warn(msg);
						} else if("Error".equals(msgType)) {
							String msg = instanceId + " " + (instanceVersion == null ? "" : " " + instanceVersion) + ": Error: " + messageElem.getTextContent();
							LOG.error(msg);
						}
					}
				}
			} else {
				LOG.error("resultfile {} not found!", resultFile.getAbsolutePath());
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}


}
