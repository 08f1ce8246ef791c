/*
 * Renders an About page with build, settings-path, adapter and back-end version details for a
 * logged-in user, and answers AJAX calls with a status code only. The version details come from
 * one static, synchronized initializer that fills class-wide fields shared by every servlet
 * instance. That initializer runs from the static block when the class loads and again at the
 * start of each request, and it returns at once after the first full success. doGet writes the
 * page through the XCIServlet write helpers in a fixed open/close order, and buildTable turns the
 * extra key/value version details into hidden HTML tables that a pop-up displays.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.enovia.EnoviaAdapterVersionBridge;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfoServlet extends XCIServlet {
	private static final Logger LOG = LogManager.getLogger(InfoServlet.class);
	private static final long serialVersionUID = 3008390775195170898L;

    // these information are only fetched once, until initialization succeeded
    protected static String pdmAdapterVersion = "---";
    protected static String enoviaAdapterVersion = "---";
    protected static String pdmVersion = "---";
    // hashmap containing version info elements
    protected static Map<String, String> pdmInfo = new LinkedHashMap<>();
    protected static String enoviaVersion = "---";
    protected static Map<String, String> enoviaInfo = new LinkedHashMap<>();
    /**
     * Set true only after both the PDM and the 3DEXPERIENCE lookups finish without throwing; while
     * it is false, each call repeats every lookup, including those that already succeeded.
     */
    protected static boolean bInitialized = false;
    static {
        // fill all static variables on first create
        initStaticVersionInfos();
    }

    /**
     * gets all static version information at once - does nothing once initialized
     */
    public synchronized static void initStaticVersionInfos() {
        // The method is static and synchronized, so concurrent requests wait here while one of
        // them queries the back ends, and the shared fields are never written by two threads at
        // once. Any Throwable is logged as a warning and swallowed. A back end that is down
        // therefore never breaks class loading or the page, and the next call simply tries again.
        LOG.debug("Initialization Version info starting...");
        try {

            // The early return still passes through the finally block, so the "finished" debug
            // line is logged on every call.
            if (bInitialized) {
                return;
            }

            // Adapter versions are read before any session is opened. If a later step throws,
            // these two values keep their new content even though bInitialized stays false.
            pdmAdapterVersion = PdmSystem.getInstance().getAdapterVersion();
            enoviaAdapterVersion = EnoviaAdapterVersionBridge.get();

            IPdmSession pdmSession = null;
            try {
                // If obtaining the session throws, pdmSession stays null, so the finally skips the
                // release. The exception then goes to the outer catch, and the 3DEXPERIENCE block
                // is skipped.
                pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
                pdmVersion = PdmSystem.getInstance().getVersion(pdmSession);
                // call PDM system-specific version info - if available
                pdmInfo = PdmSystem.getInstance().getVersionInfo(pdmSession);
            }
            finally {
                // Only a session that was actually handed out is released. A failed release is
                // logged and not rethrown, so after a successful lookup the 3DEXPERIENCE block
                // still runs.
                if (pdmSession != null) {
                    try {
                        PdmServiceSessionManager.getInstance().releaseServiceSession();
                    }
                    catch (Exception ex) {
                        LOG.error("Failed to releaseServiceSession: " + ex.getMessage(), ex);
                    }
                }
            }
            // try-with-resources closes the connector after both reads, even when one of them
            // throws.
            try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
                enoviaVersion = serviceConnector.getEnoviaVersion();
                // call 3dx server-specific version info
                enoviaInfo = serviceConnector.getEnoviaInfo();
            }
            bInitialized = true;
        }
        catch (Throwable e) {
            LOG.atWarn().withThrowable(e).log("Could not get Version Info [{}]", e.getMessage());
        }
        finally {
            LOG.debug("Initialization Version info finished");
        }
    }


    /**
     * POST is served exactly like GET.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Every call first retries the version lookup and then branches. AJAX requests get only a
     * status code: 500 without a session user, and 400 for any action, since no action is handled.
     * Other requests get the full page, or a redirect to login when there is no session user.
     * Tasklogger.startFunction is paired with endFunction in the finally, so each request is
     * closed out even on error.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String functionName = "InfoServlet.doGet";
        Tasklogger.startFunction(functionName);
        LOG.debug("running InfoServlet");
    	try {
            initStaticVersionInfos();

            // Get the current user form the session 
    		final String sessionUser = getSessionUser(request);
			/*********************************
			 * if called by AJAX
			 *********************************/
			if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) {
				if (StringUtil.isNullOrEmpty(sessionUser)) {
					response.setStatus(500);
					return;
				}
				// AJAX servlet (e.g. load data to table)
				response.setCharacterEncoding("UTF-8");
				response.setContentType("application/json");

				final String action = getParameter(request, "action");

				// A null action becomes an empty string so the switch does not throw a
				// NullPointerException; every value, including the empty one, falls to default.
				switch (action != null ? action : "") {
				default:
					LOG.warn("unhandled action [" + action + "]");
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					break;
				}
				return;
			}
			/*********************************
			 * not called by AJAX
			 *********************************/
			setResponseHeader(response);

			if (!StringUtil.isNullOrEmpty(sessionUser)) {
				response.setCharacterEncoding("UTF-8");

				PrintWriter writer = response.getWriter();
                writeHtmlStart(writer);
                writeHtmlHead(writer, response.getCharacterEncoding(), "Info", //$NON-NLS-1$
                        "<script src='./js/InfoServlet.js'></script>"); //$NON-NLS-1$
				writeBodyStart(writer);
				writeNavBar(writer, "About", sessionUser); //$NON-NLS-1$	

                writeContentStart(writer);
                // name labels the adapter and version rows. The three known system types replace
                // the generic "PDM"; any other type keeps it and gets the generic PDM header.
                String name = "PDM";
                if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
                    writeXciHeader(writer, "3DEXPERIENCE Teamcenter Integration");
                    name = "Teamcenter";
                } else if (systemType == ISystemImplementation.SystemType.ARAS) {
                    writeXciHeader(writer, "3DEXPERIENCE Aras Integration");
                    name = "Aras";
                } else if (systemType == ISystemImplementation.SystemType.CIMDB) {
                    writeXciHeader(writer, "3DEXPERIENCE CIM Database Integration");
                    name = "CIMDB";
                } else {
                    writeXciHeader(writer, "3DEXPERIENCE PDM Integration");
                }
                writer.println("<table class='table well table-break-words'><tr><td style='text-align: center; vertical-align: middle;'>" +
                        "<img class='img-thumbnail' style='border:solid;border-color:rgb(227, 227, 227)' alt='XCI' src='./images/xci_logo200x200.png'>" +
                        "</td><td>");

                writer.println("<table class='table table-hover table-bordered' style='margin-bottom:0px'>");
                // Failures while writing the rows are logged and swallowed, so the closing tags,
                // footer and body end below are still written and the page stays complete.
                try {
                    // Get the program version
                    ProgramVersion version = new ProgramVersion();
                    
                    // modal pop-up
                    writer.println("<div id='version-info-id' class='modal' role='dialog'>");
                    writer.println("    <div class='modal-dialog'>");
                    writer.println("        <!-- Modal content-->");
                    writer.println("        <div class='modal-content'>");
                    writer.println("            <div class='modal-header'>");
                    writer.println("                <button type='button' class='close' data-dismiss='modal'>&times;</button>");
                    writer.println("                <h4 class='modal-title' id='version-info-title-id'></h4>");
                    writer.println("            </div>");
                    writer.println("            <div class='modal-body' id='version-info-body-id'>");
                    writer.println("            </div>");
                    writer.println("            <div class='modal-footer'>");
                    writer.println("                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>");
                    writer.println("            </div>");
                    writer.println("        </div>");    
                    writer.println("    </div>");
                    writer.println("</div>");
                    
                    writer.print( "<tr><td>Build version</td><td>" + version.getVersion() + "</td></tr>" ); //$NON-NLS-1$
                    writer.print( "<tr><td>Build date</td><td>" + version.getBuildDateString() + "</td></tr>" ); //$NON-NLS-1$
                    writer.print( "<tr><td>XCI_HOME</td><td>" + Settings.getHomeDirectory() + "</td></tr>" ); //$NON-NLS-1$
                    writer.print( "<tr><td>General settings path</td><td>" + Settings.getGeneralConfigurationPath() + "</td></tr>" ); //$NON-NLS-1$
                    writer.print( "<tr><td>Administration settings path</td><td>" + Settings.getAdminConfigurationPath() + "</td></tr>" ); //$NON-NLS-1$

                    // The version link on the next line passes three values to openSystemInfo from
                    // the InfoServlet.js script included in the head: the id of the hidden details
                    // cell, the id of the label cell and the adapter version. Its "return false"
                    // keeps the empty href from navigating.
                    writer.print( "<tr><td>" + name + " adapter version</td><td>" + pdmAdapterVersion + "</td></tr>" ); //$NON-NLS-1$

                    // make version string a link opening the pop-up
                    writer.print("<tr><td id='PDM-VERSION' >" + name + " version</td><td><a href='' onclick=\"openSystemInfo('PDM-INFO','PDM-VERSION','" + pdmAdapterVersion + "');return false;\">"+ pdmVersion + "</a></td></tr>");
                    
                    writer.print( "<tr><td>3DEXPERIENCE adapter version</td><td>" + enoviaAdapterVersion + "</td></tr>" );
                    // make version string a link opening the pop-up
                    writer.print("<tr><td id='ENO-VERSION' >3DEXPERIENCE version</td><td><a href='' onclick=\"openSystemInfo('ENO-INFO','ENO-VERSION','" + enoviaAdapterVersion + "');return false;\">"+ enoviaVersion + "</a></td></tr>");
                    
                    // details for the pop-up - kept in hidden cells
                    writer.println("<td id='PDM-INFO' class='hidden'>" + (pdmInfo == null ? "" : buildTable(pdmInfo)) + "</td>");
                    // Both hidden cells hold the tables built by buildTable. A null details map
                    // yields an empty cell instead of a table.
                    writer.println("<td id='ENO-INFO' class='hidden'>" + (enoviaInfo == null ? "" : buildTable(enoviaInfo)) + "</td>");

                    // The warning row is added only when the license monitor reports an upcoming
                    // expiry, and it links to the License page.
                    if ( LicenseMonitor.get().isLicensesExpireSoon() ) {
                        writer.println( "<tr class='warning'><td>XCI license status</td><td>Licenses expire soon: <a href='./License'>License info</a></td></tr>" );
                    }

                } catch (Exception e) {
                    LOG.warn(e.getMessage(), e);
                }
            
                writer.println("</table>");
                writer.println("</td></tr></table>");
                writeContentEnd(writer);
                writeFooter(writer);

                writeBodyEnd(writer);
                writeHtmlEnd(writer);
				writer.flush();
				writer.close();
				response.setStatus(HttpServletResponse.SC_OK);
            } else {
                redirectToLogin(request, response);
            }
		} catch (Throwable e) {
			// Any Throwable from the request is logged and rethrown wrapped in a ServletException
			// that carries its message.
			LOG.error("InfoServlet "+ e.getMessage(), e);
			throw new ServletException("InfoServlet "+ e.getMessage(), e);
		} finally {
			LOG.debug("InfoServlet finished");
			Tasklogger.endFunction(functionName);
		}
    }

    /**
     * build HTML table from hashmap - to be used for additional version info data
     * @param map HashMap with key->values pairs
     * @return HTML table
     */
    private String buildTable(Map<String, String> map) {
        // Builds one row per map entry, in the map's own iteration order, with the key in bold.
        // Values shorter than 128 characters are kept whole. Values of 128 characters or more
        // become their first 128 characters plus "...", so a 200-character value is shown as 131
        // characters.
        String html = "<table class='table table-striped table-bordered'>";
        for (String key : map.keySet() ) {
            String value = map.get(key);
            html += "<tr><td><strong>" + key + "</strong></td><td>" + (value.length()<128 ? value : value.substring(0, 128) + "...") + "</td></tr>";
        }
        html += "</table>";
        return html;
    }
}
