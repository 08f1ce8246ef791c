/*
 * Serves a details page where a logged-in user enters an object ID and sees that object's
 * attributes as a name/value HTML table. doGet checks the session user and the feature switch,
 * writes the page frame and a search form that posts back to itself, and runs a lookup only when
 * that form was submitted with an ID. The lookup tries the PDM system first and falls back to
 * 3DEXPERIENCE only when the PDM step returns false. The service transaction context is taken
 * before the lookup and released in a finally block.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xmlservlet.handler.GetItemRevisionProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DetailsServlet extends XCIServlet {

	/**
	 * Read once per servlet instance from the PdmSystem singleton; it only picks the "Found object
	 * in ..." heading in writeDetailsFromPdm.
	 */
	protected final ISystemImplementation.SystemType systemType = PdmSystem.getInstance().getType();

	private static final Logger LOG = LogManager.getLogger(DetailsServlet.class);

	/**
	 * The search form submits with method POST, so POST requests go through the same rendering
	 * path as GET.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final String functionName = "DetailsServlet.doGet";
		Tasklogger.startFunction(functionName);
		LOG.info("running DetailsServlet");

		try {
			setResponseHeader(response);

			String sUser = this.getSessionUser(request);
			// A missing or empty session user stops the request here, before any page output is
			// written.
			if (StringUtil.isNullOrEmpty(sUser)) {
				this.redirectToLogin(request, response);
				return;
			}

			//check if enabled
			if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getDetailsServlet() == null || !Settings.general().getFeatures().getDetailsServlet().isEnabled()) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			// The lookup runs only when idsearch is non-empty and buttonpressed is exactly "true".
			// For example, idsearch=ABC with no buttonpressed leaves bFirstRun true, so the form
			// is shown prefilled but no table is written.
			boolean bFirstRun = true;
			String sSearch = this.getParameter(request, "idsearch");
			if (!StringUtil.isNullOrEmpty(sSearch)) {
				bFirstRun = false;
			}

			String sButton = this.getParameter(request, "buttonpressed");
			if (sButton == null || !"true".equals(sButton)) {
				bFirstRun = true;
			}

			// The encoding is set before getWriter is called, because the writer's charset is
			// fixed when it is obtained; the same value is then passed into the page head.
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();

			// html starting, document head and body
			this.writeHtmlStart(out);
			this.writeHtmlHead(out, response.getCharacterEncoding(), "Details", null);
			this.writeBodyStart(out);

			// nav bar
			this.writeNavBar(out, "Details", sUser);

			// first-level container
			this.writeContentStart(out);

			// XCI header
			this.writeXciHeader(out, "Details");

			// html for search form
			out.println("<form class='form-horizontal well' method='POST' action='./Details' target='_self'>");
			out.println("<div class='form-group row'>");
            	out.println("<label class='col-xs-4 col-form-label' for='idsearch'>ID search</label>");
            	out.println("<div class='col-xs-8'>");
            	out.println("<input name='idsearch' id='idsearch' class='form-control' type='text' ");
            	if (!StringUtil.isNullOrEmpty(sSearch)) {
            		// The earlier search text is echoed back escaped, because it is placed inside
            		// a single-quoted attribute value.
            		out.println("value='" + escapeHtml(sSearch) + "' ");
            	}
            	out.println(">");
            	out.println("</div>");
          	out.println("</div>");
			// The hidden field lets a later request tell a form submission apart from a direct
			// link that only carries idsearch.
			out.println("<input type='hidden' name='buttonpressed' value='true' />");
			out.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitDetails'" + "data-loading-text='searching...' onclick='$(\"#btnSubmitDetails\").button(\"loading\")'" + ">find</button>");
			out.println("</form>");

			// table display
			if (!bFirstRun) {
				// Errors from either lookup are written into the page body and logged, so the rest
				// of the page still renders.
				try {
					TransactionContext oTransactionContext = DBServiceConnection.getInstance().getServiceTransactionContext();
					if (oTransactionContext != null) {
						boolean isFound = false;
						if (!StringUtil.isNullOrEmpty(sSearch)) {
							if (!isFound) {
								// The 3DEXPERIENCE lookup is reached only when the PDM lookup
								// returns false, either because no object was found or because it
								// threw and swallowed an exception.
								isFound = this.writeDetailsFromPdm(oTransactionContext, out, sSearch);
							}
							if (!isFound) {
								isFound = this.writeDetailsFrom3DX(oTransactionContext, out, sSearch);
							}
							if (!isFound) {
								out.println("<p>No data found for " + "[" + escapeHtml(sSearch) + "]");
							}
						}
					} else {
						LOG.error("Failed to retrieve service database connection");
					}
				} catch (Exception e) {
					out.println("Error while processing persistent directory: " + escapeHtml(e.getMessage()));
					LOG.error(e.getMessage(), e);
				} finally {
					// Runs even when the context came back null or a lookup threw, so the release
					// always pairs with the getServiceTransactionContext call above.
					DBServiceConnection.getInstance().releaseServiceTransactionContext();
				}
			}

			// end main content block
			this.writeContentEnd(out);

			this.writeFooter(out);

			this.writeBodyEnd(out);
			this.writeHtmlEnd(out);

			out.flush();
			out.close();

			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Throwable errorInfo) {
			LOG.error("DetailsServlet " + errorInfo.getMessage(), errorInfo);
			throw errorInfo;
		} finally {
			LOG.info("DetailsServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}

	// escapes text before it is written into the html page
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added by later replacements are not escaped again.
		// For example, "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Writes a heading and a name/value table for the object with this ID and returns true, or
	 * returns false when the proxy is null or any step throws. The first three rows are always
	 * Display, Uid and Type; the rows after them come from the settings for the object's PDM type
	 * or, if none match, from the system defaults for its kind.
	 */
	private boolean writeDetailsFromPdm(TransactionContext oTransactionContext, PrintWriter out, String sSearchId) {
		boolean retValue = false;
		IPdmSession oSession = null;
		try {
			// oSession stays null if this call throws, and the finally block then skips the
			// release.
			oSession = PdmServiceSessionManager.getInstance().getServiceSession();

			IPdmModelObject oPdmObject = oSession.getModelObjectProxy(sSearchId);
			if (oPdmObject == null) {
				return false;
			}

			if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
				out.println("<p><b>" + "Found object in Teamcenter" + "</b></p>");
			} else if (systemType == ISystemImplementation.SystemType.ARAS) {
				out.println("<p><b>" + "Found object in Aras" + "</b></p>");
			} else if (systemType == ISystemImplementation.SystemType.CIMDB) {
				out.println("<p><b>" + "Found object in CIMDB" + "</b></p>");
			} else {
				out.println("<p><b>" + "Found object in PDM" + "</b></p>");
			}

			String sDisplay = PdmSystem.getInstance().getObjectStringValue(oSession, oPdmObject);

			List<String> attributeList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();

			attributeList.add("Display");
			valueList.add(sDisplay);

			attributeList.add("Uid");
			valueList.add(oPdmObject.getUid());

			attributeList.add("Type");
			valueList.add(oPdmObject.getType());

			String attributeNames[] = null;

			Pdm.GetMetadataSettings oGetMetadataSettings = null;
			if (Settings.general().getPdm() != null) {
				oGetMetadataSettings = Settings.general().getPdm().getGetMetadataSettings();
			}
			if (oGetMetadataSettings != null) {
				String pdmType = oPdmObject.getType();
				// The first entry whose PDM type equals the object's type and has a non-null name
				// list wins; later matches are ignored.
				for (Pdm.GetMetadataSettings.ResultAttributeNames resultAttributeNames : oGetMetadataSettings.getResultAttributeNames()) {
					String t = resultAttributeNames.getPdmType();
					if (t != null && pdmType != null && pdmType.equals(t)) {
						List<String> oOptionValues = resultAttributeNames.getResultAttributeName();
						if (oOptionValues != null) {
							// The array is sized to the list, so toArray fills it in place and
							// returns the same array.
							attributeNames = new String[oOptionValues.size()];
							attributeNames = oOptionValues.toArray(attributeNames);
							break;
						}
					}
				}
			}

			if (attributeNames != null) {
				for (String attributeName : attributeNames) {
					attributeList.add(PdmSystem.getInstance().getPropertyDisplayableName(oSession, oPdmObject, attributeName));

					List<String> values = PdmSystem.getInstance().getPropertyDisplayableValues(oSession, oPdmObject, attributeName);
					// Multi-valued properties are joined with commas, and the trailing comma is
					// then cut off. For example, values [A, B] build "A,B," and then become "A,B".
					// A null or empty list gives an empty cell, so both lists stay the same
					// length.
					if (values != null && values.size() != 0) {
						String sValueList = "";
						Iterator<String> oIter = values.iterator();
						while (oIter.hasNext()) {
							String value = oIter.next();
							sValueList += value + ",";
						}
						sValueList = sValueList.substring(0, sValueList.length() - 1);
						valueList.add(sValueList);
					} else {
						valueList.add("");
					}
				}
			} else {
				String values[] = null;
				// The checks run in order revision, part, folder; an object matching none of them
				// gets only the Display, Uid and Type rows.
				if (PdmSystem.getInstance().isRevisionType(oSession, oPdmObject)) {
					values = PdmSystem.getInstance().getDefaultRevisionDisplayProperties();
				} else if (PdmSystem.getInstance().isPartType(oSession, oPdmObject)) {
					values = PdmSystem.getInstance().getDefaultPartDisplayProperties();
				} else if (PdmSystem.getInstance().isFolderType(oSession, oPdmObject)) {
					values = PdmSystem.getInstance().getDefaultFolderDisplayProperties();
				}
				if (values != null) {
					for (String value : values) {
						attributeList.add(PdmSystem.getInstance().getPropertyDisplayableName(oSession, oPdmObject, value));
						valueList.add(PdmSystem.getInstance().getPropertyDisplayableValue(oSession, oPdmObject, value));
					}
				}
			}

			// write table
			out.println("<table class='table table-striped table-bordered table-condensed'>");
			out.println("<tbody id='" + escapeHtml(sSearchId) + "'>");
			out.println("<tr>");
			out.println("<th class='bg-primary col-xs-4'>Name</th>");
			out.println("<th class='bg-primary col-xs-4'>Value</th>");
			out.println("</tr>");
			// Rows are written up to the length of the shorter list, so names and values stay
			// paired by index.
			for (int i = 0; i < attributeList.size() && i < valueList.size(); i++) {
				out.println("<tr>");
				out.println("<td>");
				out.println(escapeHtml(attributeList.get(i)));
				out.println("</td>");
				out.println("<td>");
				out.println(escapeHtml(valueList.get(i)));
				out.println("</td>");
				out.println("</tr>");
			}
			out.println("</tbody>");
			out.println("</table>");
			
			retValue = true;

		} catch (Exception ex) {
			// The error is logged at debug level only and false is returned, so the caller goes on
			// to try 3DEXPERIENCE.
			LOG.debug("get details from pdm failed! " + ex.getMessage() + " --- ignoring error." );
		} finally {
			if (oSession != null) {
				try {
					PdmServiceSessionManager.getInstance().releaseServiceSession();
				} catch (Exception e) {
					LOG.error("Error while releasing service session: " + e.getMessage());
				}
			}
		}

		return retValue;
	}

	/**
	 * Writes a heading and a name/value table for a 3DEXPERIENCE business object and returns true;
	 * returns false when the object has no type or any step throws. The first row is always the
	 * object's ID attribute paired with the search text itself.
	 */
	private boolean writeDetailsFrom3DX(TransactionContext oTransactionContext, PrintWriter out, String sSearchId) {

		// try-with-resources closes the connector on every exit, including the early false return
		// and the exception path.
		try (I3DXConnector oDXConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			IEnoviaDefaults oDefaults = Connector.getDefaults();

			List<String> attributeList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();
			String[] attributeNames = null;

			// get revision with all possible attributes
			IEnoviaObject bo = oDXConnector.getBusinessObjectThrow(sSearchId);
			
			// result object
			String sIdAttInternalName = bo.getIdAttributeName();
			attributeList.add(sIdAttInternalName);
			valueList.add(sSearchId);
			String sType = bo.getType();
			// exit if no type
			if (StringUtil.isNullOrEmpty(sType)) {
				// Returns before any HTML is written, so an untyped object leaves no partial
				// output on the page.
				return false;
			}

			out.println("<p><b>" + "Found object in 3DEXPERIENCE" + "</b></p>");

			// collect display attributes
			Map<String, String> oDisplayAttributeMap = new HashMap<String, String>();
			
			Enovia.GetMetadataSettings oGetMetadataSettings = null;
			if (Settings.general().getEnovia() != null) {
				oGetMetadataSettings = Settings.general().getEnovia().getGetMetadataSettings();
			}
			
			// Built-in display names are used only when the settings supply no display values;
			// otherwise only the configured names fill the map.
			if (oGetMetadataSettings == null || oGetMetadataSettings.getDisplayValue().isEmpty()){
				// add default Object properties
				GetItemRevisionProperties.addDefaultDisplayProperties(oDisplayAttributeMap);
			}
			
			// add display attributes from the settings
			if (oGetMetadataSettings != null && !oGetMetadataSettings.getDisplayValue().isEmpty()) {
				for (Enovia.GetMetadataSettings.DisplayValue oTempvalue : oGetMetadataSettings.getDisplayValue()) {
					// A later entry with the same attribute name replaces an earlier one in the
					// map.
					oDisplayAttributeMap.put(oTempvalue.getAttributeName(), oTempvalue.getContent());
				}
			}
			
			// get attributes list for Object type
			if (oGetMetadataSettings != null) {
				for (Enovia.GetMetadataSettings.ProductObject oProductObject : oGetMetadataSettings.getProductObject()) {
					String sObject = oProductObject.getEnoviaType();
					// Only the first product entry whose type equals the object's type is used;
					// the loop breaks there even when that entry lists no attributes, which leaves
					// an empty array and no extra rows.
					if (sObject != null && sType != null && sType.equals(sObject)) {
						List<Enovia.GetMetadataSettings.ProductObject.AttributeName> oAtributesList = oProductObject.getAttributeName();
						List<String> oNamesList = new ArrayList<String>();
						if (oAtributesList != null) {
							// get list of attributes
							for (Enovia.GetMetadataSettings.ProductObject.AttributeName oTempAttribute : oAtributesList) {
								oNamesList.add(oTempAttribute.getContent());
								String s = oTempAttribute.getDisplay();
								if (!StringUtil.isNullOrEmpty(s)) {
									// A per-attribute display name overrides any display name
									// already in the map for that attribute.
									oDisplayAttributeMap.put(oTempAttribute.getContent(), s);
								}
							}
						}
						if (oNamesList != null) {
							attributeNames = new String[oNamesList.size()];
							attributeNames = oNamesList.toArray(attributeNames);
							break;
						}
					}
				}
			}

			// get additional attributes values
			if (attributeNames != null) {
				// object by name and attributes
				bo = oDXConnector.getBusinessObject(sSearchId, attributeNames);

				for (String attribute : attributeNames) {
					attributeList.add(attribute);
					valueList.add(bo.getValue(attribute));
				}

			} else {
				// default attributes
				String[] oDefaultAttributes = null;
				// Default attribute sets are picked by the first subtype test that matches, in the
				// order design, folder, bookmark, folder connection; a type matching none of them
				// adds no further rows.
				if (oDXConnector.isSubType(sType, oDefaults.getDesignObjectType())) {
					oDefaultAttributes = oDefaults.getDesignDefaultObjectAttributes();
				} else if (oDXConnector.isSubType(sType, oDefaults.getRootFolderObjectType()) || oDXConnector.isSubType(sType, oDefaults.getFolderObjectType())) {
					oDefaultAttributes = oDefaults.getFolderDefaultObjectAttributes();
				} else if (oDXConnector.isSubType(sType, oDefaults.getRootBookmarkObjectType()) || oDXConnector.isSubType(sType, oDefaults.getBookmarkObjectType())) {
					oDefaultAttributes = oDefaults.getBookmarkDefaultObjectAttributes();
				} else if (oDXConnector.isSubType(sType, oDefaults.getFolderConnectionObjectType())) {
					oDefaultAttributes = oDefaults.getFolderConnectionDefaultObjectAttributes();
				}
				if (oDefaultAttributes != null) {
					bo = oDXConnector.getBusinessObject(sSearchId, oDefaultAttributes);
					for (String attribute : oDefaultAttributes) {
						// Skips any attribute already listed, such as the ID attribute added
						// above, so that row is not written twice.
						if (!attributeList.contains(attribute)) {
							attributeList.add(attribute);
							valueList.add(bo.getValue(attribute));
						}
					}
				}
			}

			out.println("<table class='table table-striped table-bordered table-condensed'>");
			out.println("<tbody id='" + escapeHtml(sSearchId) + "'>");
			out.println("<tr>");
			out.println("<th class='bg-primary col-xs-4'>Name</th>");
			out.println("<th class='bg-primary col-xs-4'>Value</th>");
			out.println("</tr>");
			for (int i = 0; i < attributeList.size() && i < valueList.size(); i++) {
				String sAttributeName = attributeList.get(i);
				//get Display name
				String sDisplayName = oDisplayAttributeMap.get(sAttributeName);
				if (!StringUtil.isNullOrEmpty(sDisplayName)) {
					sAttributeName = sDisplayName;
				}
				out.println("<tr>");
				out.println("<td>");
				out.println(escapeHtml(sAttributeName));
				out.println("</td>");
				out.println("<td>");
				out.println(escapeHtml(valueList.get(i)));
				out.println("</td>");
				out.println("</tr>");
			}
			out.println("</tbody>");
			out.println("</table>");			
			
			return true;
			
		} catch (Exception e) {
			// The error is logged and the method returns false, so the caller prints its "No data
			// found" message.
			LOG.error("writeDetailsFrom3DX failed! " + e.getMessage(), e);
		}
		return false;
	}
}
