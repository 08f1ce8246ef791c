/*
 * Renders a PDM search page for a logged-in user, with one tab per enabled query kind (part
 * revision, part, folder, configuration). Each tab holds a search form that submits to ./Pdm, and
 * the tab chosen by the queryType parameter also runs its search. doGet checks the login and
 * feature flags, works out which tabs are enabled and which one is active, and writes the page
 * through the inherited write helpers. Inside the active tab it calls writeQueryResult, which
 * borrows a service session from PdmServiceSessionManager, queries PdmSystem, writes a result
 * table with values passed through escapeHtml, and releases the session in finally. Requests
 * flagged as AJAX by the X-Requested-With header take a separate path that answers with a status
 * code only.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation for handling PDM specific requests.
 */
public class PdmServlet extends XCIServlet {
	private static final long serialVersionUID = 3008390775195170898L;
	private static final Logger LOG = LogManager.getLogger(PdmServlet.class);

	/**
	 * Form posts and plain links take the same path, so the parameters are read and the page is
	 * rendered the same way for both.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The same name goes to both startFunction and endFunction, so the finally block closes
		// the entry opened here.
		String functionName = "PdmServlet.doGet";
		Tasklogger.startFunction(functionName);
		LOG.debug("running PdmServlet");
	
		try {
			String userId = getSessionUser(request);
			// The header value is compared constant-first, so a missing header gives false instead
			// of a NullPointerException.
			boolean isAjax = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
			if (isAjax) {
				String action = getParameter(request, "action");
				LOG.debug("action [" + action + "]");
				// A script caller without a session user gets a bare 500 with no body, while page
				// requests are redirected to the login page instead.
				if (StringUtil.isNullOrEmpty(userId)) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				} else if ((Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMPartRevision() != null && !Settings.general().getFeatures().getQueryPDMPartRevision().isEnabled()) &&
					(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMPart() != null && !Settings.general().getFeatures().getQueryPDMPart().isEnabled()) &&
					(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMFolder() != null && !Settings.general().getFeatures().getQueryPDMFolder().isEnabled()) &&
					(Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMConfiguration() == null || !Settings.general().getFeatures().getQueryPDMConfiguration().isEnabled())) {
					// This branch is reached only when the part revision, part and folder flags
					// each exist and are disabled, and the configuration flag is missing or
					// disabled. A null features object never blocks, because the first three
					// clauses need non-null features. The same condition guards the page branch.
					LOG.error("Attempted to call disabled PDM query servlet.");
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				}

				// The session id is only logged on this path.
				String sessionId = request.getSession().getId();
				LOG.trace("sessionId [" + sessionId + "]");

				// The encoding must be set before getWriter, because the servlet API ignores
				// setCharacterEncoding once the writer exists.
				response.setCharacterEncoding("UTF-8");
				PrintWriter writer = response.getWriter();
				// A null action is mapped to "" because switching on a null String throws. The
				// switch has only a default branch, so every action, including none, ends with 400
				// and an empty body.
				switch (action != null ? action : "") {
				default:
					LOG.warn("unhandled action [" + action + "]");
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					writer.flush();
					writer.close();
					return;
				}
			} else {
				setResponseHeader(response);
				if (StringUtil.isNullOrEmpty(userId)) {
					// user is not logged in
					redirectToLogin(request, response);
				} else if ((Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMPartRevision() != null && !Settings.general().getFeatures().getQueryPDMPartRevision().isEnabled()) &&
						(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMPart() != null && !Settings.general().getFeatures().getQueryPDMPart().isEnabled()) &&
						(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMFolder() != null && !Settings.general().getFeatures().getQueryPDMFolder().isEnabled()) &&
						(Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMConfiguration() == null || !Settings.general().getFeatures().getQueryPDMConfiguration().isEnabled())) {
					LOG.error("Attempted to call disabled PDM query servlet.");
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				} else {
					// Each parameter may be null. The values are echoed back into the forms as the
					// previous input and passed on to the search.
					String pdmName = getParameter(request, "name");
					String pdmId = getParameter(request, "id");
					String pdmRev = getParameter(request, "rev");
					String pdmType = getParameter(request, "type");
					String pdmOwner = getParameter(request, "owner");
					String queryType = getParameter(request, "queryType");

					LOG.debug("pdmName [" + pdmName + "]");
					LOG.debug("pdmId [" + pdmId + "]");
					LOG.debug("pdmRev [" + pdmRev + "]");
					LOG.debug("pdmType [" + pdmType + "]");
					LOG.debug("pdmOwner [" + pdmOwner + "]");
					LOG.debug("queryType [" + queryType + "]");
	
					// These type names serve as tab labels, as the hidden queryType values of the
					// forms, and as the strings that the queryType parameter is matched against
					// below.
					String revisionItemTypeName = PdmSystem.getInstance().getRevisionType();
					String partObjectTypeName = PdmSystem.getInstance().getPartType();
					String folderObjectTypeName = PdmSystem.getInstance().getFolderType();
					String configObjectTypeName = PdmSystem.getInstance().getConfigurationType();
	
					String sessionId = request.getSession().getId();

					// Revision, part and folder default to enabled when the features object or the
					// flag is missing, but configuration defaults to disabled. This mirrors the
					// forbidden check above, so at least one of these flags is true whenever this
					// code runs.
					boolean enableRevision = (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMPartRevision() == null || Settings.general().getFeatures().getQueryPDMPartRevision().isEnabled());
					boolean enablePart = (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMPart() == null || Settings.general().getFeatures().getQueryPDMPart().isEnabled());
					boolean enableFolder = (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMFolder() == null || Settings.general().getFeatures().getQueryPDMFolder().isEnabled());
					boolean enableConfiguration = (Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMConfiguration() != null && Settings.general().getFeatures().getQueryPDMConfiguration().isEnabled());

					boolean isRevision = false;
					boolean isPart = false;
					boolean isFolder = false;
					boolean isConfiguration = false;

					// An explicit queryType is matched in the order part, revision, folder,
					// configuration, so if two type names are equal the part kind wins. Without a
					// match (for example on a first visit, where queryType is null) the first
					// enabled kind becomes the active tab. queryType stays null in that case, so
					// writeQueryResult writes nothing and only the empty form shows.
					if ((queryType != null) && queryType.equals(partObjectTypeName)) {
						isPart = true;
					} else if ((queryType != null) && queryType.equals(revisionItemTypeName)) {
						isRevision = true;
					} else if ((queryType != null) && queryType.equals(folderObjectTypeName)) {
						isFolder = true;
					} else if ((queryType != null) && queryType.equals(configObjectTypeName)) {
						isConfiguration = true;
					} else if ((enableRevision == true)) {
						isRevision = true;
					} else if ((enablePart == true)) {
						isPart = true;
					} else if ((enableFolder == true)) {
						isFolder = true;
					} else if ((enableConfiguration == true)) {
						isConfiguration = true;
					}
	
					// As above, the encoding has to be set before the writer is obtained.
					response.setCharacterEncoding("UTF-8");
					PrintWriter writer = response.getWriter();
					
					// The display name comes from the inherited systemType and is used for the
					// title, the navigation bar and the header. Types not listed here keep "PDM".
					String systemName = "PDM";
					if (systemType == SystemType.TEAMCENTER) {
						systemName = "Teamcenter";
					} else if (systemType == SystemType.ARAS) {
						systemName = "Aras";
					} else if (systemType == SystemType.CIMDB) {
						systemName = "CIMDB";
					}
					
					writeHtmlStart(writer);
					writeHtmlHead(writer, response.getCharacterEncoding(), systemName, new String[] {
							"<script src='./js/XCICommons.js'></script>",
							"<script src='./js/SystemQuery.js'></script>",
							null
							});
					writeBodyStart(writer);
					writeNavBar(writer, systemName, userId);
					writeContentStart(writer);
					writeXciHeader(writer, systemName+" Query");
					writer.println("<div>");
					// The revision tab header depends only on its flag. The part, folder and
					// configuration headers also need a non-empty type name from PdmSystem, while
					// the panes below are written on the flag alone.
					writer.println("	<ul class='nav nav-tabs' id='type-tabs'>");
					if (enableRevision == true) {
						// The "active" class on the header pairs with "active in" on the matching
						// pane, so the tab the browser shows is the same one that holds the
						// result.
						writer.println("		<li class='"+(isRevision ? "active" : "")+"'>");
						writer.println("			<a href='#item-revision-tab' data-toggle='tab'>" + revisionItemTypeName + "</a>");
						writer.println("		</li>");
					}
					if (!StringUtil.isNullOrEmpty(partObjectTypeName) && (enablePart == true)) {
						writer.println("		<li class='"+(isPart ? "active" : "")+"'>");
						writer.println("			<a href='#item-tab' data-toggle='tab'>" + partObjectTypeName + "</a>");
						writer.println("		</li>");
					}
					if (!StringUtil.isNullOrEmpty(folderObjectTypeName) && (enableFolder == true)) {
						writer.println("		<li class='"+(isFolder ? "active" : "")+"'>");
						writer.println("			<a href='#folder-tab' data-toggle='tab'>Folder</a>");
						writer.println("		</li>");
					}
					if (!StringUtil.isNullOrEmpty(configObjectTypeName) && (enableConfiguration == true)) {
						writer.println("		<li class='"+(isConfiguration ? "active" : "")+"'>");
						writer.println("			<a href='#configuration-tab' data-toggle='tab'>" + configObjectTypeName + "</a>");
						writer.println("		</li>");
					}
					writer.println("	</ul>");
					writer.println("    <div class='tab-content' id='typeTabContent'>");
	
					// The revision form labels follow the system type. CIMDB has no Type row, and
					// its query ignores the type anyway.
					if (enableRevision == true) {
						writer.println("        <div class='tab-pane fade " + (isRevision ? "active in" : "") + "' id='item-revision-tab'>");
						writer.println("          <div class ='well'>");
						writer.println("            <form class='form-horizontal' action='./Pdm' target='_self'>");
						if (systemType == SystemType.TEAMCENTER) {
							writeFormRow(writer, "id", pdmId, "Item ID");
							writeFormRow(writer, "name", pdmName, "Name");
							writeFormRow(writer, "rev", pdmRev, "Revision");
							writeFormRow(writer, "type", pdmType, "Type");
						} else if (systemType == SystemType.ARAS) {
							writeFormRow(writer, "id", pdmId, "Part Number");
							writeFormRow(writer, "name", pdmName, "Name");
							writeFormRow(writer, "rev", pdmRev, "Revision");
							writeFormRow(writer, "type", pdmType, "Type");
						} else if (systemType == SystemType.CIMDB) {
							writeFormRow(writer, "id", pdmId, "Part No.");
							writeFormRow(writer, "name", pdmName, "Additional Name");
							writeFormRow(writer, "rev", pdmRev, "Index");
						} else {
							writeFormRow(writer, "id", pdmId, "ID");
							writeFormRow(writer, "name", pdmName, "Name");
							writeFormRow(writer, "rev", pdmRev, "Revision");
							writeFormRow(writer, "type", pdmType, "Type");
						}
						// This hidden value equals revisionItemTypeName, so a submission from this
						// form matches the revision branch of the selection chain above.
						writer.println("                <input type='hidden' name='queryType' value='" + revisionItemTypeName + "' />");
						writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitPartRevision'data-loading-text='searching...' onclick='$(\"#btnSubmitPartRevision\").button(\"loading\")'>find</button>");
						writer.println("            </form>");
						writer.println("          </div>");
						writer.println("          <hr>");

						// Each kind writes its result only inside its own pane, and only when it
						// is the active kind, so at most one search runs per request.
						if (isRevision == true) {
							writeQueryResult(writer, queryType, isRevision, isPart, isFolder, isConfiguration, sessionId, pdmId, pdmName, pdmType, pdmRev, null);
						}
						writer.println("        </div>");
					}
					if (enablePart == true) {
						writer.println("        <div class='tab-pane fade " + (isPart ? "active in" : "") + "' id='item-tab'>");
						writer.println("          <div class ='well'>");
						writer.println("            <form class='form-horizontal' action='./Pdm' target='_self'>");
						writeFormRow(writer, "name", pdmName, "Name");
						writeFormRow(writer, "id", pdmId, "ID");
						writeFormRow(writer, "type", pdmType, "Type");
						writer.println("		    	<input type='hidden' name='queryType' value='" + partObjectTypeName + "' />");
						writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitPart'data-loading-text='searching...' onclick='$(\"#btnSubmitPart\").button(\"loading\")'>find</button>");
						writer.println("		    </form>");
						writer.println("          </div>");
						writer.println("          <hr>");

						if (isPart == true) {
							writeQueryResult(writer, queryType, isRevision, isPart, isFolder, isConfiguration, sessionId, pdmId, pdmName, pdmType, pdmRev, null);
						}
						writer.println("	    </div>");
					}
					if (enableFolder == true) {
						writer.println("        <div class='tab-pane fade " + (isFolder ? "active in" : "") + "' id='folder-tab'>");
						writer.println("          <div class ='well'>");
						writer.println("            <form class='form-horizontal' action='./Pdm' target='_self'>");
						writeFormRow(writer, "name", pdmName, "Name");
						writeFormRow(writer, "type", pdmType, "Type");
						writeFormRow(writer, "owner", pdmOwner, "Owner", "User ID");
						writer.println("		    	<input type='hidden' name='queryType' value='Folder' />");
						writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitFolder'data-loading-text='searching...' onclick='$(\"#btnSubmitFolder\").button(\"loading\")'>find</button>");
						writer.println("		    </form>");
						writer.println("          </div>");
						writer.println("          <hr>");

						if (isFolder == true) {
							// The folder search passes owner and leaves id and revision null,
							// because its form has no such fields.
							writeQueryResult(writer, queryType, isRevision, isPart, isFolder, isConfiguration, sessionId, null, pdmName, pdmType, null, pdmOwner);
						}
						writer.println("	    </div>");
					}
					if (enableConfiguration == true) {
						writer.println("        <div class='tab-pane fade " + (isConfiguration ? "active in" : "") + "' id='configuration-tab'>");
						writer.println("          <div class ='well'>");
						writer.println("            <form class='form-horizontal' action='./Pdm' target='_self'>");
						writeFormRow(writer, "name", pdmName, "Name");
						writer.println("		    	<input type='hidden' name='queryType' value='" + configObjectTypeName + "' />");
						writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitConfig'data-loading-text='searching...' onclick='$(\"#btnSubmitConfig\").button(\"loading\")'>find</button>");
						writer.println("		    </form>");
						writer.println("          </div>");
						writer.println("          <hr>");

						if (isConfiguration == true) {
							// The configuration search passes only the name, which is the only
							// field its form offers.
							writeQueryResult(writer, queryType, isRevision, isPart, isFolder, isConfiguration, sessionId, null, pdmName, null, null, null);
						}
						writer.println("	    </div>");
					}

					writer.println("    </div>");
					writer.println("</div>");
					writeContentEnd(writer);
					writeFooter(writer);
					writeBodyEnd(writer);
					writeHtmlEnd(writer);
					writer.flush();
					writer.close();
					response.setStatus(HttpServletResponse.SC_OK);
				}
			}
		} catch (Throwable t) {
			// Rethrowing a Throwable compiles through Java's precise rethrow: t is effectively
			// final, and the try block can only throw ServletException, IOException or unchecked
			// types.
			LOG.error("PdmServlet " + t.getMessage(), t);
			throw t;
		} finally {
			// The finally block runs on every path, including the early returns, so the Tasklogger
			// entry is always closed.
			LOG.debug("PdmServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}
	
	/**
	 * Does nothing when queryType is null. The service session is held for the whole rendering,
	 * because every per-row getter below also takes it.
	 */
	private void writeQueryResult(PrintWriter writer, String queryType, boolean isRevision, boolean isPart, boolean isFolder, boolean isConfiguration, String sessionId, String pdmId, String pdmName, String pdmType, String pdmRev, String pdmOwner) {
		if (queryType != null) {
			IPdmSession session = null;
			try {
				session = PdmServiceSessionManager.getInstance().getServiceSession();
				// maxReturn caps the number of results from the attribute finders. infoCols is
				// passed empty.
				int maxReturn = Settings.admin().getXciWeb().getMaxQueryReturnNumber();
				ArrayList infoCols = new ArrayList<>();
				// This is the trimmed type filter, with "" standing in for null. Aras sets it to
				// null and moves the type into a classification key instead; CIMDB sets it to null
				// and ignores the type.
				String selectedType = (pdmType == null ? "" : pdmType.trim());
				// keys and vals are parallel lists: keys at index i names the attribute, and vals
				// at index i holds its value. Missing inputs are added as "" rather than skipped.
				// Example: a Teamcenter revision search with id " A1 ", a null name and rev "B"
				// gives keys [Item ID, Name, Revision] and vals ["A1", "", "B"].
				List<String> keys = new ArrayList<String>();
				List<String> vals = new ArrayList<String>();
				if (systemType == SystemType.TEAMCENTER) {
					keys.add("Item ID");
					vals.add(pdmId == null ? "" : pdmId.trim());
					keys.add("Name");
					vals.add(pdmName == null ? "" : pdmName.trim());
					if (isRevision == true) {
						keys.add("Revision");
						vals.add(pdmRev == null ? "" : pdmRev.trim());
					}
				} else if (systemType == SystemType.ARAS) {
					keys.add("item_number");
					vals.add(pdmId == null ? "" : pdmId.trim());
					keys.add("name");
					vals.add(pdmName == null ? "" : pdmName.trim());
					selectedType = null;
					if ((pdmType != null) && (pdmType.trim().length() > 0)) {
						keys.add("classification");
						vals.add(pdmType.trim());
					}
					if (isRevision) {
						keys.add("major_rev");
						vals.add(pdmRev == null ? "" : pdmRev.trim());
					}
				} else if (systemType == SystemType.CIMDB) {
					keys.add("teilenummer");
					vals.add(pdmId == null ? "" : pdmId.trim());
					keys.add("benennung2");
					vals.add(pdmName == null ? "" : pdmName.trim());
					selectedType = null;
					if (isRevision) {
						keys.add("t_index");
						vals.add(pdmRev == null ? "" : pdmRev.trim());
					}
				} else {
					keys.add("Item ID");
					vals.add(pdmId == null ? "" : pdmId.trim());
					keys.add("Name");
					vals.add(pdmName == null ? "" : pdmName.trim());
					if (isRevision) {
						keys.add("Revision");
						vals.add(pdmRev == null ? "" : pdmRev.trim());
					}				
				}
				// Only one of the flags is true per call, so exactly one of these branches runs.
				// The folder and configuration branches do not use keys and vals.
				if (isRevision == true) {
					IPdmModelObject[] revisions = PdmSystem.getInstance().findPartRevisionByAttributes(session, selectedType, keys, vals, infoCols, maxReturn);
					// A null or empty array is reported as an informational alert instead of an
					// empty table.
					if (revisions == null || revisions.length == 0) {
						writer.println("<div class='alert alert-info' role='alert'>No " + (systemType == SystemType.TEAMCENTER ? "ItemRevision" : "Part") + " found for search criteria!</div>");
					} else {
						writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
						writer.println("<thead><tr>");
						writer.println("<th class='col-xs-4'>Display</th>");
						// The header columns must match the cells written per row. CIMDB has four
						// columns (Display, Part No., Additional Name, Index), and its row branch
						// adds no fifth cell; the other types write five.
						if (systemType == SystemType.TEAMCENTER) {
							writer.println("<th class='col-xs-2'>Item Id</th>");
							writer.println("<th class='col-xs-3'>Name</th>");
							writer.println("<th class='col-xs-1'>Revision</th>");
							writer.println("<th class='col-xs-2'>Type</th>");
						} else if (systemType == SystemType.ARAS) {
							writer.println("<th class='col-xs-2'>Part Number</th>");
							writer.println("<th class='col-xs-3'>Name</th>");
							writer.println("<th class='col-xs-1'>Revision</th>");
							writer.println("<th class='col-xs-2'>Classification</th>");
						} else if (systemType == SystemType.CIMDB) {
							writer.println("<th class='col-xs-2'>Part No.</th>");
							writer.println("<th class='col-xs-5'>Additional Name</th>");
							writer.println("<th class='col-xs-1'>Index</th>");
						} else {
							writer.println("<th class='col-xs-2'>ID</th>");
							writer.println("<th class='col-xs-3'>Name</th>");
							writer.println("<th class='col-xs-1'>Revision</th>");
							writer.println("<th class='col-xs-2'>Type</th>");
						}
						writer.println("</tr></thead>");
						writer.println("<tbody>");
						for (IPdmModelObject revision : revisions) {
							// Null entries in the result array are skipped, so the table may hold
							// fewer rows than the array has elements.
							if (revision != null) {
								writer.println("<tr class='query-result-row'>");
								String revStrValue = PdmSystem.getInstance().getObjectStringValue(session, revision);
								// The uid is escaped because it sits inside the single-quoted
								// href; escapeHtml turns ' into &#39;, so a quote cannot end the
								// attribute early.
								writer.println("<td><a href='./PdmInfo?id=" + escapeHtml(revision.getUid()) + "'>" + escapeHtml(revStrValue) + "</a></td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getPartIdValue(session, revision)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectNameValue(session, revision)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getRevisionIdValue(session, revision)) + "</td>");
								if (systemType == SystemType.TEAMCENTER) {
									writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectTypeValue(session, revision)) + "</td>");
								} else if (systemType == SystemType.ARAS) {
									writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getPropertyDisplayableValue(session, revision, "classification")) + "</td>");
								} else if (systemType == SystemType.CIMDB) {
									// no additional values
								} else {
									writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectTypeValue(session, revision)) + "</td>");
								}
								writer.println("</tr>");
							}
						}
					}
					writer.println("</tbody></table>");
				} else if (isPart == true) {
					IPdmModelObject[] objects = PdmSystem.getInstance().findPartByAttributes(session, selectedType, keys, vals, infoCols, maxReturn);
					if (objects == null || objects.length == 0) {
						writer.println("<div class='alert alert-info' role='alert'>No Item found for search criteria!</div>");
					} else {
						writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
						writer.println("<thead><tr>");
						writer.println("<th class='col-xs-3'>Display</th>");
						writer.println("<th class='col-xs-3'>Type</th>");
						writer.println("<th class='col-xs-3'>Id</th>");
						writer.println("<th class='col-xs-3'>Name</th>");
						writer.println("</tr></thead>");
						writer.println("<tbody>");
						for (IPdmModelObject object : objects) {
							if (object != null) {
								writer.println("<tr class='query-result-row'>");
								String objStrValue = PdmSystem.getInstance().getObjectStringValue(session, object);
								writer.println("<td><a href='./PdmInfo?id=" + escapeHtml(object.getUid()) + "'>" + escapeHtml(objStrValue) + "</a></td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectTypeValue(session, object)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getPartIdValue(session, object)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectNameValue(session, object)) + "</td>");
								writer.println("</tr>");
							}
						}
					}
					writer.println("</tbody></table>");
				} else if (isFolder == true) {
					// The folder search receives the raw, untrimmed name, type and owner.
					IPdmModelObject[] folders = PdmSystem.getInstance().findFolder(session, pdmName, pdmType, pdmOwner);
					if (folders == null || folders.length == 0) {
						writer.println("<div class='alert alert-info' role='alert'>No Folder found for search criteria!</div>");
					} else {
						writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
						writer.println("<thead><tr>");
						writer.println("<th class='col-xs-3'>Display</th>");
						writer.println("<th class='col-xs-3'>Type</th>");
						writer.println("<th class='col-xs-3'>Name</th>");
						writer.println("<th class='col-xs-3'>Description</th>");
						writer.println("</tr></thead>");
						writer.println("<tbody>");
						for (IPdmModelObject folder : folders) {
							if (folder != null) {
								writer.println("<tr class='query-result-row'>");
								String folderStrValue = PdmSystem.getInstance().getObjectStringValue(session, folder);
								writer.println("<td><a href='./PdmInfo?id=" + escapeHtml(folder.getUid()) + "'>" + escapeHtml(folderStrValue) + "</a></td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectTypeValue(session, folder)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectNameValue(session, folder)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectDescValue(session, folder)) + "</td>");
								writer.println("</tr>");
							}
						}
					}
					writer.println("</tbody></table>");
				} else if (isConfiguration == true) {
					// Configurations are searched by name only, and the no-result message calls
					// them VariantRule.
					IPdmModelObject[] VRs = PdmSystem.getInstance().findConfiguration(session, pdmName);
					if (VRs == null || VRs.length == 0) {
						writer.println("<div class='alert alert-info' role='alert'>No VariantRule found for search criteria!</div>");
					} else {
						writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
						writer.println("<thead><tr>");
						writer.println("<th class='col-xs-3'>Display</th>");
						writer.println("<th class='col-xs-3'>Type</th>");
						writer.println("<th class='col-xs-3'>Name</th>");
						writer.println("<th class='col-xs-3'>Description</th>");
						writer.println("</tr></thead>");
						writer.println("<tbody>");
						for (IPdmModelObject VR : VRs) {
							if (VR != null) {
								writer.println("<tr class='query-result-row'>");
								String vrStrValue = PdmSystem.getInstance().getObjectStringValue(session, VR);
								writer.println("<td><a href='./PdmInfo?id=" + escapeHtml(VR.getUid()) + "'>" + escapeHtml(vrStrValue) + "</a></td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectTypeValue(session, VR)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectNameValue(session, VR)) + "</td>");
								writer.println("<td>" + escapeHtml(PdmSystem.getInstance().getObjectDescValue(session, VR)) + "</td>");
								writer.println("</tr>");
							}
						}
					}
					writer.println("</tbody></table>");
				}
			} catch (Throwable t) {
				// Any failure, including a failure to get the session, is shown as an error alert
				// inside the pane, and the rest of the page still renders. A null message is
				// escaped to the text "null".
				writer.println("<div class='alert alert-danger' role='alert'><strong>Error:</strong> " + escapeHtml(t.getMessage()) + "</div>");
				LOG.atError().withThrowable(t).log("PDM query failed {} ", t.getMessage());
			} finally {
				// The session is released only when getServiceSession returned one. A failure to
				// release is logged rather than thrown, so it cannot interrupt the page being
				// written.
				if (session != null) {
					try {
						PdmServiceSessionManager.getInstance().releaseServiceSession();
					} catch (Exception e) {
						LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Escapes the five characters that are significant in HTML text and in quoted attributes, so
	 * the result fits both between tags and inside the single-quoted attributes used in this page.
	 * Example: a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into the text "null", so a null getter result shows up as the
		// word null rather than throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		// Only the five listed characters are replaced; every other character, non-ASCII included,
		// is copied unchanged and reaches the client as UTF-8.
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
