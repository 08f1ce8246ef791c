/*
 * Serves a 3DEXPERIENCE browsing page and the JSON calls behind it, and queues transfer or compare
 * jobs for the objects shown. doGet handles both verbs. A request whose X-Requested-With header is
 * XMLHttpRequest is treated as a script call and dispatched on the "action" parameter, either to
 * tree and attribute JSON (get, expand, attributes) or to JobUtil job submission; any other
 * request gets the HTML shell that embeds a settings object and the tree scripts. Each helper
 * opens its own service connector in try-with-resources, reads objects by id and picks icon, tree
 * type and display pattern by subtype checks in a fixed order. Every path needs a session user: a
 * script call without one gets 500, a page request is redirected to login.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xmlservlet.handler.GetItemRevisionProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on XCIServlet for the session user, parameter reading, the HTML writing helpers,
 * getJsonResult and the systemType field used to label the target system.
 */
public class EnoviaInfoServlet extends XCIServlet {

	private static final long serialVersionUID = 3993968129309252778L;
	private static final Logger LOG = LogManager.getLogger(EnoviaInfoServlet.class);
	/**
	 * POST and GET requests run through the same dispatch, so every action works with either verb.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The same name goes to Tasklogger at the start and, in the finally block, at the end, so
		// every exit closes the entry: early returns, the redirect and rethrown errors.
		final String methodName = "EnoviaInfoServlet.doGet";
		Tasklogger.startFunction(methodName);
		LOG.debug("running " + "EnoviaInfoServlet");
		try {
			String userName = getSessionUser(request);
			// Only the exact header value "XMLHttpRequest" selects the JSON branch; a missing or
			// different value renders the HTML page.
			String xReqWith = request.getHeader("X-Requested-With");
			boolean isAjaxCall = false;
			if ("XMLHttpRequest".equals(xReqWith))
				isAjaxCall = true;

			// Both values may be null; uid is passed on unchecked, and each helper catches the
			// failure a bad id causes.
			String uid = getParameter(request, "id");
			String action = getParameter(request, "action");
			LOG.debug("id [" + uid + "]");
			if (isAjaxCall) {
				// A script call without a session user gets a bare 500 with no body; no redirect
				// is tried on this branch.
				if (StringUtil.isNullOrEmpty(userName)) {
					response.setStatus(500);
					return;
				}
				// The charset must be set before getWriter is called, otherwise the writer keeps
				// the container's default encoding.
				response.setCharacterEncoding("UTF-8");

				PrintWriter out = response.getWriter();
				String sessionId = request.getSession().getId();

				response.setContentType("application/json");
				// A switch on a null String throws NullPointerException, so a missing action
				// becomes "", which falls to the default case and yields 400.
				if (action == null) {
					action = "";
				}
				switch (action) {
				case "get":
					// retrieves the single element for given id
					out.write(getJsonObjectForId(uid, sessionId));
					response.setStatus(200);
					break;
				case "expand":
					// retrieves all children for given id
					out.write(getJsonChildObjectForId(uid, sessionId));
					response.setStatus(200);
					break;
				case "attributes":
					// retrieves attributes for with id
					out.write(getJsonAttributesForId(uid, sessionId));
					response.setStatus(200);
					break;
				// Builds the job flags from request parameters, checks the object, renders its
				// display text and stores either a parallel or a normal design transfer job, then
				// reports the outcome as a JSON text/status pair.
				case "sendToPDM":
					try {
						String type = "unknown";
						String name = "unknown";
						LOG.debug("sendToPDM " + uid + " | " + sessionId);

						Map<String, String> flags = new HashMap<>();
						
						String explosion = getParameter(request, "expand_depth");
						LOG.debug("expand_depth [" + explosion + "]");
						// The level is -1 unless told otherwise: expand_depth=none gives 0,
						// select_depth with sel_expand_depth=3 gives 3, and select_depth with an
						// empty depth stays -1. A non-numeric depth makes parseInt throw outside
						// the inner try, so it reaches the outer handler, which logs and rethrows
						// it.
						int nExpandLevel = -1;
						String selectDepth = getParameter(request, "sel_expand_depth");
						LOG.debug("sel_expand_depth [" + selectDepth + "]");
						if (explosion != null && explosion.equalsIgnoreCase("none")) {
							nExpandLevel = 0;
						} else if (explosion != null && explosion.equalsIgnoreCase("select_depth")) {
							if (!StringUtil.isNullOrEmpty(selectDepth)) {
								nExpandLevel = Integer.parseInt(selectDepth);
							}
						}
						flags.put("EXPAND_LEVEL", Integer.toString(nExpandLevel));	
						String substructuresParallelTransfer = getParameter(request, "transfer_substructures");
						// Boolean.parseBoolean is true only for "true" in any letter case; null or
						// any other text gives false.
						boolean parallelTransferSubstructures = Boolean.parseBoolean(substructuresParallelTransfer);
						flags.put("TRANSFER_SUBSTRUCTURES_PARALLEL", String.valueOf(parallelTransferSubstructures));	
						String forceest = getParameter(request, "force");
						LOG.debug("force [" + forceest + "]");
						// These flags are stored exactly as sent and may be null, which HashMap
						// accepts as a value.
						flags.put("FORCE", forceest);
						String remove = getParameter(request, "remove_existing_not_provided");
						LOG.debug("remove_existing_not_provided [" + remove + "]");
						flags.put("REMOVE_EXISTING_NOT_PROVIDED", remove);
						String send = getParameter(request, "send_configuration");
						LOG.debug("send_configuration [" + send + "]");
						flags.put("SEND_CONFIGURATION", send);
						LOG.debug("UID [" + uid + "]");
						flags.put("UID", uid);
						String displayText = "unknown";
						String text;
						String status;
						// The connector is closed when this block ends, on success or on any
						// exception. displayText stays "unknown" in the error message if the
						// failure happens before the pattern is rendered.
						try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance()
								.getServiceConnector()) {
							String pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
							TokenReplacer replacer = new TokenReplacer();

							IEnoviaObject obj = connector.getBusinessObject(uid);
							type = obj.getType();
							name = obj.getName();
							String rev = obj.getMajorRevision();
							// Type, name and major revision are all required here; a missing one
							// throws XciException, which the catch below turns into a 400 with its
							// message.
							if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name)
									|| StringUtil.isNullOrEmpty(rev))
								throw new XciException("Bad parameter: [" + type + "][" + name + "][" + rev + "]");

							// The rendered pattern is passed to the job twice, in both text
							// parameters.
							displayText = replacer.replaceTokens(pattern, obj.getAttributes());
							List<String> reasons = new ArrayList<>();
							String jobId;
							// The parallel job needs both the flag and a positive level. For
							// example, transfer_substructures=true with expand_depth=none (level
							// 0) or with no depth (-1) still stores the normal job.
							if(parallelTransferSubstructures && nExpandLevel > 0) {
								jobId = JobUtil.storeJobParallelTransfer3DXToPDM(type, name, rev, displayText, displayText, userName, reasons,flags);
							}else {
								jobId = JobUtil.storeJob3DXToPDM(type, name, rev, displayText, displayText, userName, reasons,flags);
							}
							// A null or empty job id means the job was not stored; the strings
							// left in the reasons list passed to JobUtil are appended to the
							// message, each after a space.
							if (!StringUtil.isNullOrEmpty(jobId)) {
								text = "Started Transfer Design from 3DExp to Pdm for [" + displayText + "]";
								status = "OK";
								response.setStatus(200);
							} else {
								text = "Failed to start Transfer Design from 3DExp to Pdm for [" + displayText + "]:";
								for (String r : reasons) {
									text += " " + r;
								}
								status = "Error";
								response.setStatus(400);

							}
						} catch (Exception e) {
							text = "Failed to start Transfer Design from 3DExp to Pdm for [" + displayText + "]: "
									+ e.getMessage();
							status = "Error";
							response.setStatus(400);
						}

						response.setContentType("application/json");
						out.write(getJsonResult(text, status));
					} finally {
						LOG.debug("sendToPDM " + uid + " | " + sessionId + " finished");
					}
					break;
				// Folder transfer: it has no expansion flags and adds FOLDER_ONLY. Only type and
				// name are checked, so an empty revision is passed on to the job store together
				// with the uid.
				case "sendFolderToPDM":
					try {
						String type = "unknown";
						String name = "unknown";
						LOG.debug("sendFolderToPDM " + uid + " | " + sessionId);
						Map<String, String> flags = new HashMap<>();
						String forceest = getParameter(request, "force");
						LOG.debug("force [" + forceest + "]");
						flags.put("FORCE", forceest);
						String remove = getParameter(request, "remove_existing_not_provided");
						LOG.debug("remove_existing_not_provided [" + remove + "]");
						flags.put("REMOVE_EXISTING_NOT_PROVIDED", remove);
						String send = getParameter(request, "send_configuration");
						LOG.debug("send_configuration [" + send + "]");
						flags.put("SEND_CONFIGURATION", send);
						String foldOnly = getParameter(request, "folder_only");
						LOG.debug("folder_only [" + foldOnly + "]");
						flags.put("FOLDER_ONLY", foldOnly);
						String displayText = "unknown";
						String text;
						String status;
						try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance()
								.getServiceConnector()) {
							String pattern;
                            // The bookmark setting picks which root pattern renders the display
                            // text for the job.
                            if (Settings.admin().getEnovia().isUseBookmark()){
                                pattern = Settings.admin().getEnovia().getRootBookmarkDisplayPattern();
                            } else {
                                pattern = Settings.admin().getEnovia().getRootFolderDisplayPattern();
                            }
							TokenReplacer replacer = new TokenReplacer();

							IEnoviaObject obj = connector.getBusinessObject(uid);
							type = obj.getType();
							name = obj.getName();
							String rev = obj.getMajorRevision();
							if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name))
								throw new XciException("Bad parameter: [" + type + "][" + name + "]");

							displayText = replacer.replaceTokens(pattern, obj.getAttributes());
							List<String> reasons = new ArrayList<>();
							String jobId = JobUtil.storeJobFolder3DXToPDM(uid, type, name, rev, displayText, displayText, userName, reasons,flags);

							// Failures here answer 202 rather than 400, so the caller has to read
							// the status field in the JSON body to tell success from failure.
							if (!StringUtil.isNullOrEmpty(jobId)) {
								text = "Started Transfer Folder from 3DExp to Pdm for [" + displayText + "]";
								status = "OK";
								response.setStatus(HttpServletResponse.SC_OK);
							} else {
								text = "Failed to start Transfer Folder from 3DExp to Pdm for [" + displayText + "]:";
								for (String r : reasons) {
									text += " " + r;
								}
								status = "Error";
								response.setStatus(HttpServletResponse.SC_ACCEPTED);
							}
						} catch (Exception e) {
							text = "Failed to start Transfer Folder from 3DExp to Pdm for [" + displayText + "]: "
									+ e.getMessage();
							status = "Error";
							response.setStatus(HttpServletResponse.SC_ACCEPTED);
						}
						response.setContentType("application/json");
						out.write(getJsonResult(text, status));
					} finally {
						LOG.debug("sendFolderToPDM " + uid + " | " + sessionId + " finished");
					}
					break;
				// Configuration model transfer carries only the FORCE flag and sends the object's
				// marketing name where the other jobs send a revision.
				case "sendConfigurationModelToPDM":
					try {
						String type = "unknown";
						String name = "unknown";
						LOG.debug("sendConfigurationModelToPDM " + uid + " | " + sessionId);
						Map<String, String> flags = new HashMap<>();
						String forceest = getParameter(request, "force");
						LOG.debug("force [" + forceest + "]");
						flags.put("FORCE", forceest);
						String displayText = "unknown";
						String text;
						String status;
						try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance()
								.getServiceConnector()) {
							String pattern = Settings.admin().getEnovia().getConfigurationModelDisplayPattern();
							TokenReplacer replacer = new TokenReplacer();

							// The object is read with the default model attribute names, so
							// getMarketingName has a value to return; only type and name are
							// checked.
							IEnoviaObject obj = connector.getBusinessObject(uid,
									Connector.getDefaults().getDefaultModelAttributeNames());
							type = obj.getType();
							name = obj.getName();
							String domain = obj.getMarketingName();
							if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name))
								throw new XciException("Bad parameter: [" + type + "][" + name + "]");

							displayText = replacer.replaceTokens(pattern, obj.getAttributes());
							List<String> reasons = new ArrayList<>();
							String jobId = JobUtil.storeJobConfigurationModel3DXToPDM(uid, type, name, domain,
									displayText, displayText, userName, reasons,flags);

							if (!StringUtil.isNullOrEmpty(jobId)) {
								text = "Started Transfer Configuration Model from 3DExp to Pdm for [" + displayText
										+ "]";
								status = "OK";
								response.setStatus(HttpServletResponse.SC_OK);
							} else {
								text = "Failed to start Transfer Configuration Model from 3DExp to Pdm for ["
										+ displayText + "]:";
								for (String r : reasons) {
									text += " " + r;
								}
								status = "Error";
								response.setStatus(HttpServletResponse.SC_ACCEPTED);
							}
						} catch (Exception e) {
							text = "Failed to start Transfer Configuration Model from 3DExp to Pdm for [" + displayText
									+ "]: " + e.getMessage();
							status = "Error";
							response.setStatus(HttpServletResponse.SC_ACCEPTED);
						}
						response.setContentType("application/json");
						out.write(getJsonResult(text, status));
					} finally {
						LOG.debug("sendConfigurationModelToPDM " + uid + " | " + sessionId + " finished");
					}
					break;
					
				// Queues a structure compare job with the same object checks and display pattern
				// as sendToPDM; it is the only action that also logs its exception at error level.
				case "structureCompare":
					try {
						String type = "unknown";
						String name = "unknown";
						LOG.debug("structureCompare " + uid + " | " + sessionId);
						Map<String, String> flags = new HashMap<>();
						String displayText = "unknown";
						String text;
						String status;
						try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance()
								.getServiceConnector()) {
							String pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
							TokenReplacer replacer = new TokenReplacer();

							IEnoviaObject obj = connector.getBusinessObject(uid);
							type = obj.getType();
							name = obj.getName();
							String rev = obj.getMajorRevision();
							if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name)
									|| StringUtil.isNullOrEmpty(rev))
								throw new XciException("Bad parameter: [" + type + "][" + name + "][" + rev + "]");

							displayText = replacer.replaceTokens(pattern, obj.getAttributes());
							// Boolean.valueOf turns a missing or unrecognised parameter into
							// "false", so both flags are always "true" or "false". They are read
							// only after the object has passed its checks.
							flags.put("CHECK_PDM_DATA", Boolean.valueOf(getParameter(request, "check_pdm_data")).toString());
							flags.put("CHECK_DOCUMENTS", Boolean.valueOf(getParameter(request, "check_documents")).toString());
							List<String> reasons = new ArrayList<>();
							String jobId = JobUtil.storeJobStructureCompare3DX(uid, type, name, rev, displayText, displayText, userName, reasons,flags);

							if (!StringUtil.isNullOrEmpty(jobId)) {
								text = "Started Transfer Design from 3DExp to Pdm for [" + displayText + "]";
								status = "OK";
								response.setStatus(200);
							} else {
								text = "Failed to start Transfer Design from 3DExp to Pdm for [" + displayText + "]:";
								for (String r : reasons) {
									text += " " + r;
								}
								status = "Error";
								response.setStatus(400);

							}
						} catch (Exception e) {
							LOG.error("structureCompare failed! " + e.getMessage(), e);
							text = "structureCompare failed for " + uid + ": " + e.getMessage();
							status = "Error";
							response.setStatus(400);
						}

						response.setContentType("application/json");
						out.write(getJsonResult(text, status));
					} finally {
						LOG.debug("structureCompare " + uid + " | " + sessionId + " finished");
					}
					break;

				// An unknown action answers 400 with an empty body, even though a writer and JSON
				// content type were already set.
				default:
					LOG.warn("unhandled action [" + action + "]");
					response.setStatus(400);
					return;
				}
				// Returning here keeps every script call from falling through into the HTML
				// rendering below.
				return;
			}
			// From here on the request renders the page; it needs the session user, otherwise it
			// goes to login.
			setResponseHeader(response);

			if (!StringUtil.isNullOrEmpty(userName)) {
				response.setCharacterEncoding("UTF-8");

				PrintWriter out = response.getWriter();

				writeHtmlStart(out);

				// Object transfer, folder transfer and structure compare default to enabled when
				// the features section or their entry is missing. Configuration export is the
				// reverse: it must be present and enabled.
				boolean isObjectTransferEnabled = Settings.general().getFeatures() == null 
						|| Settings.general().getFeatures().getSendToPDM() == null
						|| Settings.general().getFeatures().getSendToPDM().isEnabled();
				boolean isFolderTransferEnabled = Settings.general().getFeatures() == null 
						|| Settings.general().getFeatures().getBookmarkSendToPDM() == null
						|| Settings.general().getFeatures().getBookmarkSendToPDM().isEnabled();
				boolean isConfigurationExportEnabled = Settings.general().getFeatures() != null 
						&& Settings.general().getFeatures().getConfigurationExportFrom3DX() != null
						&& Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled();
				boolean isStructureCompareEnabled = Settings.general().getFeatures() == null 
						|| Settings.general().getFeatures().getStructureCompare() == null
						|| Settings.general().getFeatures().getStructureCompare().isEnabled();
				
				// Teamcenter, Aras and CIMDB get their own label; every other system type is shown
				// as "PDM".
				String targetSystem = "PDM";
				if(systemType == ISystemImplementation.SystemType.TEAMCENTER) 
					targetSystem = "Teamcenter";
				else if(systemType == ISystemImplementation.SystemType.ARAS) 
					targetSystem = "Aras";
				else if(systemType == ISystemImplementation.SystemType.CIMDB) 
					targetSystem = "CIMDB";
					
				// the id is written as an escaped JS string literal
				String[] headers = new String[] {
						"<script>const ENOVIA_INFO_SETTINGS = {rootObject: " + JSONObject.quote(String.valueOf(uid)) + ","
								+ "isObjectTransferEnabled: " + isObjectTransferEnabled + ","
								+ "isFolderTransferEnabled: " + isFolderTransferEnabled + ","
								+ "isConfigurationExportEnabled: " + isConfigurationExportEnabled + ","
								+ "isStructureCompareEnabled: " + isStructureCompareEnabled + ","
								+ "targetSystem: \"" + targetSystem + "\"};</script>",
						"<script src='./js/XCICommons.js'></script>", 
						"<script src='./js/ProcessModal.js'></script>",
						"<script src='./js/TreeView.js'></script>",
						"<script src='./js/EnoviaInfoServlet.js'></script>"
					};
				
				// The settings script is first in the head, ahead of the four script files.
				// String.valueOf turns a null id into the text "null", so rootObject is then the
				// string "null" and not a JS null.
				writeHtmlHead(out, response.getCharacterEncoding(), "3DEXPERIENCE Info", headers);
				writeBodyStart(out);

				writeNavBar(out, "3DEXPERIENCE Info", userName);
				writeContentStart(out);

				writeXciHeader(out, "3DEXPERIENCE Information");
				// Three empty columns with ids tree-id, props-id and btns-id, widths 5, 5 and 2,
				// filling a 12-column row.
				out.println("<div class='row'>");
				out.println("<div class='col-sm-5' id='tree-id'></div>");
				out.println("<div class='col-sm-5' id='props-id'></div>");
				out.println("<div class='col-sm-2' id='btns-id'></div>");
				out.println("</div>");

				// A modal is emitted only for an enabled feature, using the same flags written
				// into the settings script.
				if(isObjectTransferEnabled)
					out.println(ModalBuilder.buildObjectToPdm());
				if(isFolderTransferEnabled)
					out.print(ModalBuilder.buildFolderToPdm());
				if(isConfigurationExportEnabled)
					out.print(ModalBuilder.buildConfigurationModel());
				if(isStructureCompareEnabled)
					out.print(ModalBuilder.buildStructureCompareFrom3dx());
				writeContentEnd(out);
				writeFooter(out);

				writeBodyEnd(out);

				writeHtmlEnd(out);

				// Flushing commits the response, so it goes out with the status already in effect,
				// which is 200 unless something set another.
				out.flush();
				out.close();

				response.setStatus(200);

			} else {
				// A page request without a session user is sent to the login page instead of
				// getting an error status.
				redirectToLogin(request, response);
			}

		} catch (Throwable e) {
			LOG.error("EnoviaInfoServlet " + e.getMessage(), e);
			throw e;
		} finally {
			LOG.debug("EnoviaInfoServlet finished");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Builds the property list as a JSON array of name/value objects. The first row is always the
	 * object's id attribute with the given uid. Further rows come either from the attributes
	 * configured for the object's exact type or from the connector defaults for its subtype. Names
	 * with a configured label are shown under that label. On any exception it returns a one-row
	 * array with just the id.
	 */
	private String getJsonAttributesForId(String uid, String sessionId) {
		try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			List<String> attrName = new ArrayList<>();
			List<String> attrValue = new ArrayList<>();

			// Stays null unless a configured product object matches the type; that null is what
			// selects the defaults branch below.
			String[] attrs = null;
			IEnoviaObject obj = connector.getBusinessObject(uid);
			attrName.add(obj.getIdAttributeName());
			attrValue.add(uid);
			String type = obj.getType();
			Map<String, String> displayValueMap = new HashMap<>();
			
			// The default labels are used when there are no metadata settings or no configured
			// display values; otherwise only the configured ones are used. Labels set per
			// attribute further down override either.
			Enovia.GetMetadataSettings getMetadataSettings = Settings.general().getEnovia() != null ? Settings.general().getEnovia().getGetMetadataSettings() : null;
			if(getMetadataSettings == null || getMetadataSettings.getDisplayValue().isEmpty()) { 
				GetItemRevisionProperties.addDefaultDisplayProperties(displayValueMap);
			}
			if(getMetadataSettings != null) {
				if(!getMetadataSettings.getDisplayValue().isEmpty()) {
					for(Enovia.GetMetadataSettings.DisplayValue displayValue: getMetadataSettings.getDisplayValue()) {
						displayValueMap.put(displayValue.getAttributeName(), displayValue.getContent());
					}
				}
				List<Enovia.GetMetadataSettings.ProductObject> productObjects = getMetadataSettings.getProductObject();
				// Matching is exact string equality on the type, not a subtype check, and the loop
				// stops at the first match. A match with no attribute names gives an empty array,
				// so only the id row is returned and no defaults are added.
				for(Enovia.GetMetadataSettings.ProductObject productObject: productObjects) {
					if(productObject.getEnoviaType() != null && type != null && type.equals(productObject.getEnoviaType())){
						List<Enovia.GetMetadataSettings.ProductObject.AttributeName> attributeNameList = productObject.getAttributeName();
						List<String> tmpAttrNameList = new ArrayList<>();
						if(attributeNameList != null) {
							for(Enovia.GetMetadataSettings.ProductObject.AttributeName attrName0 : attributeNameList) {
								tmpAttrNameList.add(attrName0.getContent());
								String displayValue = attrName0.getDisplay();
								if(!StringUtil.isNullOrEmpty(displayValue)) {
									displayValueMap.put(attrName0.getContent(), displayValue);
								}														
							}
						}
						if(tmpAttrNameList != null) {
							attrs = tmpAttrNameList.toArray(new String[tmpAttrNameList.size()]);
							break;
						}
					}
				}
			}
			
			// configured attributes for the type, otherwise the type's default attributes
			if (attrs != null) {
				// One fetch with the configured names; values are added in the same order as their
				// names, keeping the two lists aligned.
				IEnoviaObject objAttr = connector.getBusinessObject(uid, attrs);
				for (String attr : attrs) {
					attrName.add(attr);
					attrValue.add(objAttr.getValue(attr));
				}
			} else {
				// The first matching subtype in this order picks the defaults: design, root or
				// plain folder, root or plain bookmark, folder connection, document. Any other
				// type, such as a configuration model, gets only the id row.
				IEnoviaDefaults defaults = Connector.getDefaults();
				String[] params = null;

				if (connector.isSubType(type, defaults.getDesignObjectType())) {
					params = defaults.getDesignDefaultObjectAttributes();
				} else if (connector.isSubType(type, defaults.getRootFolderObjectType())
						|| connector.isSubType(type, defaults.getFolderObjectType())) {
					params = defaults.getFolderDefaultObjectAttributes();
				} else if (connector.isSubType(type, defaults.getRootBookmarkObjectType())
						|| connector.isSubType(type, defaults.getBookmarkObjectType())) {
					params = defaults.getBookmarkDefaultObjectAttributes();
				} else if (connector.isSubType(type, defaults.getFolderConnectionObjectType())) {
					params = defaults.getFolderConnectionDefaultObjectAttributes();
				} else if (connector.isSubType(type, defaults.getDocumentObjectType())) {
					params = defaults.getDocumentDefaultObjectAttributes();
				}

				if (params != null) {
					IEnoviaObject objFirst = connector.getBusinessObject(uid, params);
					for (String attr : params) {
						// A default name already in the list, for example the id attribute, is
						// skipped, so no row is duplicated.
						if (!attrName.contains(attr)) {
							attrName.add(attr);
							attrValue.add(objFirst.getValue(attr));
						}
					}
				}
			}

			JSONArray jsonArray = new JSONArray();
            // attrName and attrValue grow in step, so index i pairs a name with its value; the
            // loop stops at the shorter list.
            for (int i = 0; i < attrName.size() && i < attrValue.size(); ++i) {
				String attr = attrName.get(i);
				// A name with a configured label is listed under that label. For example, an
				// attribute mapped to "Title" appears as "Title" with its own value.
				String displayValue = displayValueMap.get(attr);
				if(!StringUtil.isNullOrEmpty(displayValue)) {
					attr = displayValue;
				}

				JSONObject attribute = new JSONObject();
				jsonArray.put(attribute);

				attribute.put("name", attr);
				attribute.put("value", attrValue.get(i));
			}
			String json = jsonArray.toString();
			if(json == null) {
				LOG.error("Failed to create JSON for object with uid [" + uid + "]");
			    json = "[{ \"name\": \"id\", \"value\": \"" + uid + "\"}]";
			}
			return json;
		} catch (Exception e) {
			LOG.error("getJsonObjectForUid failed! " + e.getMessage(), e);
			// The fallback is built by string concatenation, with the uid inserted without JSON
			// escaping.
			return "[{ \"name\": \"id\", \"value\": \"" + uid + "\"}]";
		}
	}

	/**
	 * Returns the tree children of one object as a JSON array of lazily loaded nodes. Child ids
	 * are collected by an expansion chosen from the parent's type; each child is then fetched for
	 * its type and display text. Types not handled below give "[]", and so does any exception.
	 */
	private String getJsonChildObjectForId(String uid, String sessionId) {
		try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			IEnoviaObject object = connector.getBusinessObject(uid);
			String type = object.getType();

			String[] childIds = new String[0];
			IEnoviaDefaults defaults = Connector.getDefaults();
			// Root folder and root bookmark are checked before plain folder and bookmark, so a
			// type matching both is expanded as a root, without its connections.
			if (connector.isSubType(type, defaults.getDesignObjectType())) {
				ExpandResult expand = connector.expandDesign(uid);
				childIds = expand.businessObjectIds;
			} else if (connector.isSubType(type, defaults.getRootFolderObjectType())) {
				ExpandResult expand = connector.expandFolder(uid);
				childIds = expand.businessObjectIds;
			} else if (connector.isSubType(type, defaults.getRootBookmarkObjectType())) {
				ExpandResult expand = connector.expandBookmark(uid);
				childIds = expand.businessObjectIds;
			} else if (connector.isSubType(type, defaults.getFolderObjectType())) {
				ExpandResult expand = connector.expandFolder(uid);
				ExpandResult expandConnection = connector.expandFolderConnection(uid);
				int idx = 0;
				childIds = new String[expand.businessObjectIds.length + expandConnection.businessObjectIds.length];
				for (String bo : expand.businessObjectIds) {
					childIds[idx++] = bo;
				}
				for (String bo : expandConnection.businessObjectIds) {
					childIds[idx++] = bo;
				}
			} else if (connector.isSubType(type, defaults.getBookmarkObjectType())) {
				ExpandResult expand = connector.expandBookmark(uid);
				ExpandResult expandConnection = connector.expandBookmarkConnection(uid);
				int idx = 0;
				childIds = new String[expand.businessObjectIds.length + expandConnection.businessObjectIds.length];
				for (String bo : expand.businessObjectIds) {
					childIds[idx++] = bo;
				}
				for (String bo : expandConnection.businessObjectIds) {
					childIds[idx++] = bo;
				}
			} else if (connector.isSubType(type, defaults.getModelObjectType())) {
				// A model lists all its versions when getAllModelVersions returns a result; only
				// on null does it fall back to the main product expansion.
				ExpandResult expandAllModels = connector.getAllModelVersions(uid);
				if(expandAllModels != null) {
					int idx = 0;
					childIds = new String[expandAllModels.businessObjectIds.length];
					for (String bo : expandAllModels.businessObjectIds) {
						childIds[idx++] = bo;
					}
				}else {
					ExpandResult expand = connector.expandMainProduct(uid);
					int idx = 0;
					childIds = new String[expand.businessObjectIds.length];
					for (String bo : expand.businessObjectIds) {
						childIds[idx++] = bo;
					}
				}			
			} else if (connector.isSubType(type, defaults.getModelVersionObjectType())) {
				// A model version lists the main derived objects first, then the other derived
				// ones.
				ExpandResult expandMainProduct = connector.expandMainDerived(uid);
				ExpandResult expandDerived = connector.expandDerived(uid);
				int idx = 0;
				childIds = new String[expandMainProduct.businessObjectIds.length + expandDerived.businessObjectIds.length];
				for (String bo : expandMainProduct.businessObjectIds) {
					childIds[idx++] = bo;
				}
				for (String bo : expandDerived.businessObjectIds) {
					childIds[idx++] = bo;
				}
			}

			JSONArray jsonArray = new JSONArray();
			// Each child costs several connector reads: one for its type, one for the pattern
			// tokens and, for a folder connection, one more for its name.
			if (childIds != null && childIds.length > 0) {
				for (int i = 0; i < childIds.length; ++i) {
					String childType = connector.getBusinessObject(childIds[i]).getType();
					String iconName = "unknown";
					String jsType = "unknown";
					// Children use the default pattern, the "unknown" icon and the "unknown" tree
					// type when no subtype below matches. The root types are not checked here,
					// unlike in getJsonObjectForId.
					String pattern = defaults.getDefaultDisplayPattern();
					if (connector.isSubType(childType, defaults.getDesignObjectType())) {
						iconName = "./images/physical_product_32.png";
						jsType = "RevisionType";
						pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
					} else if (connector.isSubType(childType, defaults.getFolderObjectType())) {
						iconName = "./images/eno_folder_32.png";
						jsType = "SubFolderType";
						pattern = Settings.admin().getEnovia().getFolderDisplayPattern();
					} else if (connector.isSubType(childType, defaults.getBookmarkObjectType())) {
						iconName = "./images/eno_folder_32.png";
						jsType = "SubFolderType";
						pattern = Settings.admin().getEnovia().getBookmarkDisplayPattern();
					} else if (connector.isSubType(childType, defaults.getFolderConnectionObjectType())) {
						iconName = "./images/folder_connection_32.png";
						jsType = "FolderConnectionType";
						pattern = Settings.admin().getEnovia().getFolderConnectionDisplayPattern();
					} else if (connector.isSubType(childType, defaults.getDocumentObjectType())) {
						// Documents reuse the folder connection icon and tree type and differ only
						// in their display pattern.
						iconName = "./images/folder_connection_32.png";
						jsType = "FolderConnectionType";
						pattern = Settings.admin().getEnovia().getDocumentDisplayPattern();
					} else if (connector.isSubType(childType, defaults.getModelObjectType())) {
						iconName = "./images/configuration_model_32.png";
						jsType = "ConfigurationModelType";
						pattern = Settings.admin().getEnovia().getConfigurationModelDisplayPattern();
					} else if (connector.isSubType(childType, defaults.getModelVersionObjectType())) {
						iconName = "./images/configuration_model_version_32.png";
						jsType = "ConfigurationModelVersionType";
						pattern = Settings.admin().getEnovia().getConfigurationModelVersionDisplayPattern();
					}

					TokenReplacer replacer = new TokenReplacer();
					String compiledText;
					// Only the attributes named by the pattern's tokens are fetched, then
					// substituted into the pattern to give the node label.
					IEnoviaObject objFirst = connector.getBusinessObject(childIds[i], replacer.getTokens(pattern));
					compiledText = replacer.replaceTokens(pattern, objFirst.getAttributes());

					JSONObject obj = new JSONObject();
					jsonArray.put(obj);

					// A folder connection is labelled by its plain name, which replaces the
					// rendered pattern text.
					if (connector.isSubType(childType, defaults.getFolderConnectionObjectType())) {
						compiledText = connector.getBusinessObject(childIds[i]).getName();
					}

					obj.put("text", compiledText);
					obj.put("id", childIds[i]);
					obj.put("type", jsType);
					// Every child node is marked lazyLoad, whatever its type.
					obj.put("lazyLoad", true);
					obj.put("image", iconName);
				}
			}
			String json = jsonArray.toString();
			if(json == null) {
				LOG.error("Failed to create JSON for children of object [" + uid + "]");
			}
			return json;
		} catch (Exception e) {
			LOG.error("getJsonObjectForUid failed! " + e.getMessage(), e);
			return "[]";
		}
	}

	/**
	 * Returns the root tree node for one object: a one-element JSON array whose node has the
	 * rendered label, the id, tree type, icon, lazyLoad and a selected state. Root folder and root
	 * bookmark are checked before plain folder and bookmark and get their own icon and pattern.
	 */
	private String getJsonObjectForId(String uid, String sessionId) {
		try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			IEnoviaObject object = connector.getBusinessObject(uid);
			IEnoviaDefaults defaults = Connector.getDefaults();
			String name = object.getName() + " " + object.getMajorRevision();
			String type = object.getType();
			String jsType = "unknown";
			String iconName = "unknown";
			// The default pattern, the "unknown" icon and the "unknown" tree type remain when no
			// subtype check matches.
			String pattern = defaults.getDefaultDisplayPattern();
			if (connector.isSubType(type, defaults.getDesignObjectType())) {
				iconName = "./images/physical_product_32.png";
				jsType = "RevisionType";
				pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
			} else if (connector.isSubType(type, defaults.getRootFolderObjectType())) {
				iconName = "./images/root_folder_32.png";
				jsType = "FolderType";
				pattern = Settings.admin().getEnovia().getRootFolderDisplayPattern();
			} else if (connector.isSubType(type, defaults.getRootBookmarkObjectType())) {
				iconName = "./images/root_folder_32.png";
				jsType = "FolderType";
				pattern = Settings.admin().getEnovia().getRootBookmarkDisplayPattern();
			} else if (connector.isSubType(type, defaults.getFolderObjectType())) {
				iconName = "./images/eno_folder_32.png";
				jsType = "SubFolderType";
				pattern = Settings.admin().getEnovia().getFolderDisplayPattern();
			} else if (connector.isSubType(type, defaults.getBookmarkObjectType())) {
				iconName = "./images/eno_folder_32.png";
				jsType = "SubFolderType";
				pattern = Settings.admin().getEnovia().getBookmarkDisplayPattern();
			} else if (connector.isSubType(type, defaults.getFolderConnectionObjectType())) {
				iconName = "./images/folder_connection_32.png";
				jsType = "FolderConnectionType";
				pattern = Settings.admin().getEnovia().getFolderConnectionDisplayPattern();
			} else if (connector.isSubType(type, defaults.getDocumentObjectType())) {
				iconName = "./images/folder_connection_32.png";
				jsType = "FolderConnectionType";
				pattern = Settings.admin().getEnovia().getDocumentDisplayPattern();
			} else if (connector.isSubType(type, defaults.getModelObjectType())) {
				iconName = "./images/configuration_model_32.png";
				jsType = "ConfigurationModelType";
				pattern = Settings.admin().getEnovia().getConfigurationModelDisplayPattern();
			} else if (connector.isSubType(type, defaults.getModelVersionObjectType())) {
				iconName = "./images/configuration_model_version_32.png";
				jsType = "ConfigurationModelVersionType";
				pattern = Settings.admin().getEnovia().getConfigurationModelVersionDisplayPattern();
			}

			TokenReplacer replacer = new TokenReplacer();
			String compiledText;
			// As for children, only the pattern's token attributes are fetched before the label is
			// rendered.
			IEnoviaObject objFirst = connector.getBusinessObject(uid, replacer.getTokens(pattern));
			compiledText = replacer.replaceTokens(pattern, objFirst.getAttributes());

			JSONArray jsonArray = new JSONArray();
			JSONObject obj = new JSONObject();
			jsonArray.put(obj);
			obj.put("text", compiledText);
			obj.put("id", uid);
			obj.put("type", jsType);
			obj.put("lazyLoad", true);
			obj.put("image", iconName);
			// Only this root node carries state.selected; the nodes built in
			// getJsonChildObjectForId do not.
			JSONObject stateObj = new JSONObject();
			stateObj.put("selected", true);
			obj.put("state", stateObj);
            String json = jsonArray.toString();
			if(json == null) {
				LOG.error("Failed to create JSON for object [" + uid + "]");
				json = "[{ \"text\": \"" + compiledText + "\", \"id\":\"" + uid + "\", \"type\":\"" + jsType
						+ "\", \"lazyLoad\":true ,\"image\":\"" + iconName + "\"}]";
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("getJsonObjectForUid failed! " + e.getMessage(), e);
			return "[{ \"text\": \"" + uid + "\"}]";
		}
	}

}
