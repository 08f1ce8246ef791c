/*
 * Renders the 3DEXPERIENCE query page. doGet checks the logon session and the feature switches,
 * chooses the active query tab, writes the page shell and one search form per enabled query kind,
 * and calls writeQueryResult inside the active tab. writeQueryResult gets a connector from the
 * service session manager for one query, runs the query chosen by queryType, and loads each
 * returned object to fill a result table. When a query fails, parseEnoviaQueryExceptionMessage
 * turns the error into an inline alert by searching the cause chain, so the rest of the page is
 * still written. Ajax calls take a separate branch that answers with a status code only.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.exceptions.EnoviaQueryException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * servlet for 3DEXPERIENCE object queries
 * outputs an html page with a tab for each enabled query type and the result of the chosen query.
 * 
 */
public class EnoviaServlet extends XCIServlet {

	private static final long serialVersionUID = -3868191249877284824L;

	private static final Logger LOG = LogManager.getLogger(EnoviaServlet.class);

	/**
	 * Default constructor.
	 */
	public EnoviaServlet() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET, so form parameters sent by either method reach the
		// same rendering.
		doGet(request, response);
	}

	/**
	 * ajax requests (header X-Requested-With) are answered by the parameter action;
	 * no action is handled, so they get status 400.
	 * 
	 * otherwise the query page is displayed with a tab for physical products, bookmarks / engineering folders
	 * and configuration models, as far as they are enabled, and the result of the query given by the parameters.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String functionName = "EnoviaServlet.doGet";
		// Paired with endFunction in the finally block, so the task log closes this function on
		// every exit, including the early returns and rethrown errors.
		Tasklogger.startFunction(functionName);
		LOG.debug("running EnoviaServlet");

		try {
			// Read once before the branch. The ajax path answers an empty user with status 500,
			// while the page path redirects to the login.
			String sessionUser = getSessionUser(request);

			if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) {
				String action = getParameter(request, "action");
				LOG.debug("action [" + action + "]");

				if (StringUtil.isNullOrEmpty(sessionUser)) {
					// no logon user session
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}

				// The query is forbidden only when all three kinds are off. Physical product and
				// bookmark count as off only if their feature entry exists and is disabled.
				// Configuration counts as off when its entry is missing or disabled. So with
				// getFeatures() null, the first clause is false and access is allowed. Example:
				// physical product disabled, bookmark entry missing and configuration missing
				// gives false, and the request goes on.
				if (
						(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQuery3DXPhysicalProduct() != null && !Settings.general().getFeatures().getQuery3DXPhysicalProduct().isEnabled()) &&
						(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQuery3DXBookmark() != null && !Settings.general().getFeatures().getQuery3DXBookmark().isEnabled()) &&
						(Settings.general().getFeatures() == null || Settings.general().getFeatures().getQuery3DXConfiguration() == null || !Settings.general().getFeatures().getQuery3DXConfiguration().isEnabled())
					) {
					LOG.error("Attempted to call disabled 3DEXPERIENCE query servlet.");
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				}

				// The encoding must be set before getWriter; once the writer exists,
				// setCharacterEncoding no longer changes the charset it uses.
				response.setCharacterEncoding("UTF-8");
				PrintWriter writer = response.getWriter();

				// A null action is mapped to an empty string because switching on a null String
				// throws NullPointerException. Every value, the empty one included, falls into
				// default and gets 400.
				switch (action != null ? action : "") {
					// unhandled actions
					default:
						LOG.warn("unhandled action [" + action + "]");
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						writer.flush();
						writer.close();
						return;
				}
			}

			// Headers are set before the login check, so they also apply to the redirect response.
			setResponseHeader(response);

			if (StringUtil.isNullOrEmpty(sessionUser)) {
				redirectToLogin(request, response);
				return;
			}
			
			// The same forbidden check as in the ajax branch, which has already returned by now.
			// It runs after the login redirect, so a logged-out user is sent to the login page
			// even when every query kind is off.
			if (
					(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQuery3DXPhysicalProduct() != null && !Settings.general().getFeatures().getQuery3DXPhysicalProduct().isEnabled()) &&
					(Settings.general().getFeatures() != null && Settings.general().getFeatures().getQuery3DXBookmark() != null && !Settings.general().getFeatures().getQuery3DXBookmark().isEnabled()) &&
					(Settings.general().getFeatures() == null || Settings.general().getFeatures().getQuery3DXConfiguration() == null || !Settings.general().getFeatures().getQuery3DXConfiguration().isEnabled())
				) {
				LOG.error("Attempted to call disabled 3DEXPERIENCE query servlet.");
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			response.setCharacterEncoding("UTF-8");
			PrintWriter writer = response.getWriter();

			String enoTitle = getParameter(request, "title");
			String enoName = getParameter(request, "name");
			String enoRev = getParameter(request, "rev");
			String enoType = getParameter(request, "type");
			String enoOwner = getParameter(request, "owner");
			String queryType = getParameter(request, "queryType");
			LOG.debug("enoTitle [" + enoTitle + "]");
			LOG.debug("enoName [" + enoName + "]");
			LOG.debug("enoRev [" + enoRev + "]");
			LOG.debug("enoType [" + enoType + "]");
			LOG.debug("enoOwner [" + enoOwner + "]");
			LOG.debug("queryType [" + queryType + "]");

			String sessionId = request.getSession().getId();

			// Physical products and bookmarks are on by default, meaning the features object or
			// their entry is missing. Configurations are on only when their entry exists and is
			// enabled.
			boolean enablePhysicalProducts = (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQuery3DXPhysicalProduct() == null || Settings.general().getFeatures().getQuery3DXPhysicalProduct().isEnabled());
			boolean enableBookmarks = (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQuery3DXBookmark() == null || Settings.general().getFeatures().getQuery3DXBookmark().isEnabled());
			boolean enableConfigurations = (Settings.general().getFeatures() != null && Settings.general().getFeatures().getQuery3DXConfiguration() != null && Settings.general().getFeatures().getQuery3DXConfiguration().isEnabled());

			boolean showPhysicalProduct = false;
			boolean showBookmarks = false;
			boolean showConfigurations = false;

			// A queryType sent by one of the forms selects its tab. Otherwise the first enabled
			// kind, in the order physical product, bookmark, configuration, becomes active.
			// Example: physical products disabled and no queryType makes the bookmark tab active.
			// An unknown value such as "X" also takes the fallback path.
			if (queryType != null && queryType.equals("VPMReference")) {
				showPhysicalProduct = true;
			} else if (queryType != null && queryType.equals("RootFolder")) {
				showBookmarks = true;
			} else if (queryType != null && queryType.equals("Configuration")) {
				showConfigurations = true;
			} else {
				if (enablePhysicalProducts) {
					showPhysicalProduct = true;
				} else if (enableBookmarks) {
					showBookmarks = true;
				} else if (enableConfigurations) {
					showConfigurations = true;
				}
			}
			
			// One search field replaces the separate name, title, revision, type and owner inputs
			// in the physical product and bookmark forms; its text is sent in the name parameter.
			boolean useOneSearchField = Settings.admin().getEnovia().isRestApiUseOneSearchField();

			writeHtmlStart(writer);
			String[] jsHeaderTags = new String[]{
					"<script src='./js/XCICommons.js'></script>",
					"<script src='./js/SystemQuery.js'></script>",
					null
				};
			writeHtmlHead(writer, response.getCharacterEncoding(), "3DEXPERIENCE", jsHeaderTags);

			writeBodyStart(writer);
			writeNavBar(writer, "3DEXPERIENCE", sessionUser);

			writeContentStart(writer);
			writeXciHeader(writer, "3DEXPERIENCE Query");

			// start tabs
			writer.println("<div>");
			// Each href must match the id of a tab pane written below, so a header and its pane
			// must be renamed together.
			writer.println("    <ul class='nav nav-tabs' id='type-tabs'>");
			if (enablePhysicalProducts) {
				writer.println("\t\t<li class='" + (showPhysicalProduct ? "active" : "") + "'>");
				writer.println("            <a href='#physical-product-tab' data-toggle='tab'>Physical Product</a>");
				writer.println("\t\t</li>");
			}
			// For the CIMDB system type, the bookmark and configuration headers are left out and
			// only the physical product header can appear.
			if (systemType != ISystemImplementation.SystemType.CIMDB) {
				if (enableBookmarks) {
					writer.println("\t\t<li class='" + (showBookmarks ? "active" : "") + "'>");
					// The same root-folder tab is labelled Bookmark or Engineering Folder by this
					// admin setting; writeQueryResult reads the same setting to choose its query.
					if (Settings.admin().getEnovia().isUseBookmark()) {
						writer.println("\t\t\t<a href='#root-folder-tab' data-toggle='tab'>Bookmark</a>");
					} else {
						writer.println("\t\t\t<a href='#root-folder-tab' data-toggle='tab'>Engineering Folder</a>");
					}
					writer.println("\t\t</li>");
				}
				if (enableConfigurations) {
					writer.println("\t\t<li class='" + (showConfigurations ? "active" : "") + "'>");
					writer.println("\t\t\t<a href='#configuration-tab' data-toggle='tab'>Configuration Model</a>");
					writer.println("\t\t</li>");
				}
			}
			writer.println("    </ul>");

			// start tab page
			writer.println("    <div class='tab-content' id='typeTabContent'>");

			if (enablePhysicalProducts) {
				writer.println("        <div class='tab-pane fade " + (showPhysicalProduct ? "active" : "") + " in' id='physical-product-tab'>");
				writer.println("          <div class ='well'>");
				writer.println("            <form class='form-horizontal' action='./3DX' target='_self'>");

				if (useOneSearchField) {
					writeFormRow(writer, "name", enoName, "Search");
				} else {
					writeFormRow(writer, "name", enoName, "Name");
					writeFormRow(writer, "title", enoTitle, "Title");
					writeFormRow(writer, "rev", enoRev, "Revision");
					writeFormRow(writer, "type", enoType, "Type");
				}

				// The hidden queryType is what doGet reads on the next request to make this tab
				// active, and what writeQueryResult reads to run the physical product query.
				writer.println("                <input type='hidden' name='queryType' value='VPMReference' />");
				writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitPhysicalProduct' data-loading-text='searching...' onclick='$(\"#btnSubmitPhysicalProduct\").button(\"loading\")'>find</button>");
				writer.println("            </form>");
				writer.println("          </div>");
				writer.println("          <hr>");

				// query
				if (showPhysicalProduct) {
					// The show flags exclude each other, so one request runs at most one query.
					// When the page is opened without queryType, the active pane stays empty
					// because writeQueryResult matches no query type.
					writeQueryResult(writer, queryType, sessionId, enoTitle, enoName, enoRev, enoType, enoOwner, useOneSearchField);
				}

				writer.println("        </div>");
			}

			if (enableBookmarks) {
				writer.println("        <div class='tab-pane fade " + (showBookmarks ? "active in" : "") + "' id='root-folder-tab'>");
				writer.println("          <div class ='well'>");
				writer.println("            <form class='form-horizontal' action='./3DX' target='_self'>");

				if (useOneSearchField) {
					writeFormRow(writer, "name", enoName, "Search");
				} else {
					writeFormRow(writer, "name", enoName, "Name");
					// With separate fields, the bookmark form sends the Responsible input as the
					// owner parameter.
					writeFormRow(writer, "owner", enoOwner, "Responsible");
				}

				writer.println("                <input type='hidden' name='queryType' value='RootFolder' />");
				writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitBookmark'data-loading-text='searching...' onclick='$(\"#btnSubmitBookmark\").button(\"loading\")'>find</button>");
				writer.println("            </form>");
				writer.println("          </div>");
				writer.println("          <hr>");

				// query
				if (showBookmarks) {
					writeQueryResult(writer, queryType, sessionId, enoTitle, enoName, enoRev, enoType, enoOwner, useOneSearchField);
				}

				writer.println("        </div>");
			}

			if (enableConfigurations) {
				writer.println("        <div class='tab-pane fade " + (showConfigurations ? "active in" : "") + "' id='configuration-tab'>");
				writer.println("          <div class ='well'>");
				writer.println("            <form class='form-horizontal' action='./3DX' target='_self'>");

				// The configuration form has only the single name field, whatever
				// useOneSearchField says.
				writeFormRow(writer, "name", enoName, "Search");

				writer.println("                <input type='hidden' name='queryType' value='Configuration' />");
				writer.println("                <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitModel'data-loading-text='searching...' onclick='$(\"#btnSubmitModel\").button(\"loading\")'>find</button>");
				writer.println("            </form>");
				writer.println("          </div>");
				writer.println("          <hr>");

				// query
				if (showConfigurations) {
					writeQueryResult(writer, queryType, sessionId, enoTitle, enoName, enoRev, enoType, enoOwner, useOneSearchField);
				}

				writer.println("        </div>");
			}

			// end tab page
			writer.println("      </div>");

			// end tabs
			writer.println("</div>");

			writeContentEnd(writer);

			writeFooter(writer);
			writeBodyEnd(writer);
			writeHtmlEnd(writer);

			writer.flush();
			writer.close();

			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Throwable e) {
			LOG.error("EnoviaServlet " +  e.getMessage(), e);
			// rethrow to let the container answer with status 500
			throw e;
		} finally {
			LOG.debug("EnoviaServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * writes the result table of the query
	 * 
	 * @param writer - the output writer
	 * @param queryType - the type of the querry
	 * @param sessionId - the current http session id
	 * @param title - the title of the object
	 * @param name - the name of the object
	 * @param revision - the revision of the object
	 * @param type - the type of the object
	 * @param owner - the owner of the object
	 * @param useOneSearchField - whether to use one search field
	 */
	private void writeQueryResult(PrintWriter writer, String queryType, String sessionId, String title, String name, String revision, String type, String owner, boolean useOneSearchField) {

		// Each branch opens its own connector in try-with-resources, so the connector is closed
		// after the table is written or after a failure. A queryType that matches none of the
		// three names writes nothing.
		if (queryType != null && queryType.equals("VPMReference")) {
			try(I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
				// The limit is cast to short for the connector calls, so values above 32767 wrap;
				// for example, 40000 becomes -25536.
				int maxQueryNumber = Settings.admin().getXciWeb().getMaxQueryReturnNumber();
				String[] oidList;
				if (useOneSearchField) {
					// In one-field mode only name is passed, as the search text; title, revision
					// and type are not used.
					oidList = serviceConnector.vpmReferenceCloudQuery(name, (short) maxQueryNumber);
				} else {
					// The argument order here is type, name, revision, title, which differs from
					// the order of this method's parameters.
					oidList = serviceConnector.vpmReferenceQuery(type, name, revision, title, (short) maxQueryNumber);
				}
				// A null result would raise NullPointerException here, and the catch below would
				// show it as an error alert.
				if (oidList.length == 0) {
					writer.println("<div class='alert alert-info' role='alert'>No Physical Product found for search criteria!</div>");
				} else {
					writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
					writer.println("<thead><tr>");
					writer.println("<th class='col-xs-4'>" + "Display" + "</th>");
					writer.println("<th class='col-xs-2'>" + "Name" + "</th>");
					writer.println("<th class='col-xs-3'>" + "Title" + "</th>");
					writer.println("<th class='col-xs-1'>" + "Revision" + "</th>");
					writer.println("<th class='col-xs-2'>" + "Type" + "</th>");
					writer.println("</tr></thead>");
					writer.println("<tbody>");
					for (String oid : oidList) {
						// Empty ids are skipped. Every other id costs one getBusinessObject call,
						// so a full result of maxQueryNumber ids means that many extra connector
						// calls.
						if (!StringUtil.isNullOrEmpty(oid)) {
							TokenReplacer tokenReplacer = new TokenReplacer();
							String displayPattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
							IEnoviaObject enoObject = serviceConnector.getBusinessObject(oid);
							// The pattern's tokens are replaced with the object's attribute values
							// to form the link text; the link opens ./3DXInfo with the object id.
							String objectDisplay = tokenReplacer.replaceTokens(displayPattern, enoObject.getAttributes());
							writer.println("<tr class='query-result-row'>");
							writer.println("<td><a href='./3DXInfo?id=" + oid + "'>" + objectDisplay + "</a></td>");
							writer.println("<td>" + enoObject.getName() + "</td>");
							writer.println("<td>" + enoObject.getTitle() + "</td>");
							writer.println("<td>" + enoObject.getRevision() + "</td>");
							writer.println("<td>" + enoObject.getType() + "</td>");
							writer.println("</tr>");
						}
					}
					writer.println("</tbody></table>");
				}
			} catch (Throwable e) {
				// Rows already written stay in the output, and the alert follows them.
				String message = parseEnoviaQueryExceptionMessage(e);
				writer.println("<div class='alert alert-danger'' role='alert'><strong>Error:</strong> " + message + "</div>");
				LOG.atError().withThrowable(e).log("VPMReference query failed: {}", message);
			}
		} else if (queryType != null && queryType.equals("RootFolder")) {
			try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
				int maxQueryNumber = Settings.admin().getXciWeb().getMaxQueryReturnNumber();
				String[] oidList;
				// The bookmark setting chooses between the bookmark queries and the folder query.
				// The folder query has no one-field variant. The forms have no type input, so type
				// is set only when the request carries it directly.
				boolean useBookmark = Settings.admin().getEnovia().isUseBookmark();
				if (useBookmark) {
					if (useOneSearchField) {
						oidList = serviceConnector.rootBookmarkCloudQuery(name, (short) maxQueryNumber);
					} else {
						oidList = serviceConnector.rootBookmarkQuery(name, type, owner, (short) maxQueryNumber);
					}
				} else {
					oidList = serviceConnector.rootFolderQuery(name, type, owner, (short) maxQueryNumber);
				}
				if (oidList.length == 0) {
					// The empty-result text uses the same bookmark setting as the tab label.
					writer.println("<div class='alert alert-info' role='alert'>No " + (useBookmark ? "Bookmarks" : "Engineering Folder") + " found for search criteria!</div>");
				} else {
					writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
					writer.println("<thead><tr>");
					writer.println("<th class='col-xs-4'>" + "Display" + "</th>");
					writer.println("<th class='col-xs-4'>" + "Name" + "</th>");
					writer.println("<th class='col-xs-4'>" + "Responsible" + "</th>");
					writer.println("</tr></thead>");
					writer.println("<tbody>");
					for (String oid : oidList) {
						if (!StringUtil.isNullOrEmpty(oid)) {
							TokenReplacer tokenReplacer = new TokenReplacer();
							String displayPattern;
							// The display pattern follows the same bookmark switch as the query,
							// so each result is rendered with the pattern of its own kind.
							if (useBookmark) {
								displayPattern = Settings.admin().getEnovia().getRootBookmarkDisplayPattern();
							} else {
								displayPattern = Settings.admin().getEnovia().getRootFolderDisplayPattern();
							}
							IEnoviaObject enoObject = serviceConnector.getBusinessObject(oid);
							String objectDisplay = tokenReplacer.replaceTokens(displayPattern, enoObject.getAttributes());
							writer.println("<tr class='query-result-row'>");
							writer.println("<td><a href='./3DXInfo?id=" + oid + "'>" + objectDisplay + "</a></td>");
							writer.println("<td>" + enoObject.getName() + "</td>");
							writer.println("<td>" + enoObject.getOwner() + "</td>");
							writer.println("</tr>");
						}
					}
					writer.println("</tbody></table>");
				}
			}  catch (Throwable e) {
				String message = parseEnoviaQueryExceptionMessage(e);
				writer.println("<div class='alert alert-danger'' role='alert'><strong>Error:</strong> " + message + "</div>");
				LOG.atError().withThrowable(e).log("Bookmark / Folder query failed: {}", message);
			}
		} else if (queryType != null && queryType.equals("Configuration")) {
			try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
				int maxQueryNumber = Settings.admin().getXciWeb().getMaxQueryReturnNumber();
				// Configuration models are loaded with the default model attribute names from
				// Connector.getDefaults(), so getBusinessObject is asked for exactly those
				// attributes for the display pattern and the marketing name.
				IEnoviaDefaults defaults = Connector.getDefaults();
				// Only the name text is passed, so useOneSearchField has no effect on this query.
				String[] oidList = serviceConnector.configurationModelQuery(name, (short) maxQueryNumber);
				if (oidList.length == 0) {
					writer.println("<div class='alert alert-info' role='alert'>No configuration model found for search criteria!</div>");
				} else {
					writer.println("<table class='table table-hover table-bordered table-condensed table-striped'>");
					writer.println("<thead><tr>");
					writer.println("<th class='col-xs-4'>" + "Display" + "</th>");
					writer.println("<th class='col-xs-4'>" + "Name" + "</th>");
					writer.println("<th class='col-xs-4'>" + "Marketing Name" + "</th>");
					writer.println("</tr></thead>");
					writer.println("<tbody>");
					for (String oid : oidList) {
						if (!StringUtil.isNullOrEmpty(oid)) {
							TokenReplacer tokenReplacer = new TokenReplacer();
							String displayPattern = Settings.admin().getEnovia().getConfigurationModelDisplayPattern();
							IEnoviaObject enoObject = serviceConnector.getBusinessObject(oid, defaults.getDefaultModelAttributeNames());
							String objectDisplay = tokenReplacer.replaceTokens(displayPattern, enoObject.getAttributes());
							writer.println("<tr class='query-result-row'>");
							writer.println("<td><a href='./3DXInfo?id=" + oid + "'>" + objectDisplay + "</a></td>");
							writer.println("<td>" + enoObject.getName() + "</td>");
							writer.println("<td>" + enoObject.getMarketingName() + "</td>");
							writer.println("</tr>");
						}
					}
					writer.println("</tbody></table>");
				}
			}  catch (Throwable e) {
				String message = parseEnoviaQueryExceptionMessage(e);
				writer.println("<div class='alert alert-danger'' role='alert'><strong>Error:</strong> " + message + "</div>");
				LOG.atError().withThrowable(e).log("Model query failed: {}", message);
			}
		}
	}

	/**
	 * searches a throwable for an EnoviaQueryException and returns the parsed message
	 * 
	 * @param e - throwable
	 * @return parsed error message
	 */
	private String parseEnoviaQueryExceptionMessage( Throwable e ) {
		// A top-level EnoviaQueryException returns its own message. Otherwise the cause chain is
		// walked to the first EnoviaQueryException. Example: a RuntimeException wrapping an
		// IOException wrapping an EnoviaQueryException yields the innermost message. With none in
		// the chain, the top-level message is kept; it may be null, which the alert prints as
		// "null".
		if (e instanceof EnoviaQueryException) {
			// parsed message of the own exception
			return e.getMessage();
		}
		String errorMessage = e.getMessage();
		Throwable tCause = e.getCause();
		while (tCause != null) {
			if (tCause instanceof EnoviaQueryException) {
				// parsed message from the cause
				errorMessage = tCause.getMessage();
				break;
			}
			tCause = tCause.getCause();
		}
		return errorMessage;
	}

}
