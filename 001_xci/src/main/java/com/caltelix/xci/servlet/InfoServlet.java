/*
 * Renders the About page for a logged-in user: build version and date, the home and settings
 * paths, the PDM and 3DEXPERIENCE adapter versions, and a license warning when licenses expire
 * soon. POST is routed to GET. Each adapter version is fetched once and kept in a static field
 * shared by all requests, guarded by its own lock. The two modal dialogs and the two
 * product-version cells are written empty, with only their ids given.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.enovia.EnoviaAdapterVersionBridge;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfoServlet extends XCIServlet {
    private static final Logger LOG = LogManager.getLogger(InfoServlet.class);

    private static final long serialVersionUID = 3008390775195170898L;

    /**
     * An empty string means "not fetched yet", so a lookup that yields empty leaves the cache
     * empty, and the next request tries again.
     */
    private static String cachedPdmAdapterVersion = "";
    /**
     * Separate locks let the PDM and 3DEXPERIENCE lookups run at the same time without waiting on
     * each other.
     */
    private static final Object cachePdmLock = new Object();

    private static String cachedEnoviaAdapterVersion = "";
    private static final Object cacheEnoviaLock = new Object();

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        final String functionName = "InfoServlet.doGet";
        Tasklogger.startFunction(functionName);
        LOG.debug("running InfoServlet");
        try {
            String sessionUser = getSessionUser(request);
            setResponseHeader(response);
            // Without a session user, the request is redirected before any page output.
            if (StringUtil.isNullOrEmpty(sessionUser)) {
                redirectToLogin(request, response);
                return;
            }
            response.setCharacterEncoding("UTF-8");
            PrintWriter writer = response.getWriter();
            writeHtmlStart(writer);
            writeHtmlHead(writer,
                    response.getCharacterEncoding(),
                    "Info",
                    "<script src='./js/XCICommons.js'></script>",
                    "<script src='./js/InfoServlet.js'></script>");
            writeBodyStart(writer);
            writeNavBar(writer, "About", sessionUser);
            writeContentStart(writer);

            String systemName = "PDM";
            // systemType, which is not declared in this class, chooses both the header and the
            // label used in the version rows; for example, ARAS gives "Aras adapter version". Any
            // other value keeps "PDM".
            if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
                writeXciHeader(writer, "3DEXPERIENCE Teamcenter Integration");
                systemName = "Teamcenter";
            } else if (systemType == ISystemImplementation.SystemType.ARAS) {
                writeXciHeader(writer, "3DEXPERIENCE Aras Integration");
                systemName = "Aras";
            } else if (systemType == ISystemImplementation.SystemType.CIMDB) {
                writeXciHeader(writer, "3DEXPERIENCE CIM Database Integration");
                systemName = "CIMDB";
            } else {
                writeXciHeader(writer, "3DEXPERIENCE PDM Integration");
            }

            // These dialogs are written with an empty title and body; only their ids are given
            // here.
            writer.println("<div id='pdm-version-info-id' class='modal' role='dialog'>\n" +
                    "    <div class='modal-dialog'>\n" +
                    "        <!-- Modal content-->\n" +
                    "        <div class='modal-content'>\n" +
                    "            <div class='modal-header'>\n" +
                    "                <button type='button' class='close' data-dismiss='modal'>&times;</button>\n" +
                    "                <h4 class='modal-title' id='pdm-version-info-title-id'></h4>\n" +
                    "            </div>\n" +
                    "            <div class='modal-body' id='pdm-version-info-body-id'>\n" +
                    "            </div>\n" +
                    "            <div class='modal-footer'>\n" +
                    "                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>\n" +
                    "            </div>\n" +
                    "        </div>\n" +
                    "    </div>\n" +
                    "</div>");
            //Now the same for 3DX
            writer.println("<div id='eno-version-info-id' class='modal' role='dialog'>\n" +
                    "    <div class='modal-dialog'>\n" +
                    "        <!-- Modal content-->\n" +
                    "        <div class='modal-content'>\n" +
                    "            <div class='modal-header'>\n" +
                    "                <button type='button' class='close' data-dismiss='modal'>&times;</button>\n" +
                    "                <h4 class='modal-title' id='eno-version-info-title-id'></h4>\n" +
                    "            </div>\n" +
                    "            <div class='modal-body' id='eno-version-info-body-id'>\n" +
                    "            </div>\n" +
                    "            <div class='modal-footer'>\n" +
                    "                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>\n" +
                    "            </div>\n" +
                    "        </div>\n" +
                    "    </div>\n" +
                    "</div>");

            writer.println("<div class='row well' style='display: flex;flex-wrap: wrap;align-items: center;justify-content: center;'>\n"
                    + "    <div class='col-md-3'>\n"
                    + "        <img class='img-thumbnail' style='border:solid;border-color:rgb(227, 227, 227)' alt=\"XCI\" src='./images/xci_logo200x200.png'>\n"
                    + "    </div>\n"
                    + "    <div class='col-md-9'>\n"
                    + "        <table class='table table-hover table-bordered info-table'>\n"
                    + "            <tbody>");

            // An exception in any row is logged as a warning, and the rows written up to that
            // point stay in the page. The table and page are closed below in every case.
            try {
                ProgramVersion programVersion = new ProgramVersion();
                writer.print("<tr><td>Build version</td><td>" + programVersion.getVersion() + "</td></tr>");
                writer.print("<tr><td>Build date</td><td>" + programVersion.getBuildDateString() + "</td></tr>");
                writer.print("<tr><td>XCI_HOME</td><td>" + Settings.getHomeDirectory() + "</td></tr>");
                writer.print("<tr><td>General settings path</td><td>" + Settings.getGeneralConfigurationPath() + "</td></tr>");
                writer.print("<tr><td>Administration settings path</td><td>" + Settings.getAdminConfigurationPath() + "</td></tr>");

                // The first request after startup pays for the adapter lookup; later requests read
                // the cached string.
                writer.print("<tr><td>" + systemName + " adapter version</td><td id='PDM-ADAPTER-VERSION'>" + getPdmAdapterVersion() + "</td></tr>");
                writer.print("<tr><td>" + systemName + " version</td><td id='PDM-VERSION'></td></tr>");

                writer.print("<tr><td>3DEXPERIENCE adapter version</td><td id='ENO-ADAPTER-VERSION'>" + get3dxAdapterVersion() + "</td></tr>");
                writer.print("<tr><td>3DEXPERIENCE version</td><td id='ENO-VERSION'></td></tr>");

                // The warning row appears only when LicenseMonitor reports licenses expiring soon.
                if(LicenseMonitor.get().isLicensesExpireSoon()) {
                    writer.println("<tr class='warning'><td>XCI license status</td><td>Licenses expire soon: <a href='./License'>License info</a></td></tr>");
                }
            } catch (Exception e) {
                LOG.warn(e.getMessage(), e);
            }

            writer.println("            </tbody>\n"
                    + "        </table>\n"
                    + "    </div>\n"
                    + "</div>");

            writeContentEnd(writer);
            writeFooter(writer);
            writeBodyEnd(writer);
            writeHtmlEnd(writer);
            writer.flush();
            writer.close();
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Throwable e) {
            LOG.error("InfoServlet " + e.getMessage(), e);
            // Every Throwable is logged and wrapped in a ServletException, even after part of the
            // page was written.
            throw new ServletException("InfoServlet " + e.getMessage(), e);
        } finally {
            LOG.debug("InfoServlet finished");
            Tasklogger.endFunction(functionName);
        }
    }

    private String get3dxAdapterVersion() {
        // The empty check and the assignment share the lock, so concurrent first requests wait for
        // one another, and each later caller sees the stored value. The field is read for the
        // return after the block is left.
        synchronized(cacheEnoviaLock) {
            if(StringUtil.isNullOrEmpty(cachedEnoviaAdapterVersion)) {
                cachedEnoviaAdapterVersion = EnoviaAdapterVersionBridge.get();
            }
        }
        return cachedEnoviaAdapterVersion;
    }

    private String getPdmAdapterVersion() {
        synchronized(cachePdmLock) {
            if (StringUtil.isNullOrEmpty(cachedPdmAdapterVersion)) {
                try {
                    // A PdmException is logged and leaves the cache empty, so the row shows an
                    // empty string and the next request retries. Other runtime exceptions pass up
                    // to the warning handler in doGet.
                    cachedPdmAdapterVersion = PdmSystem.getInstance().getAdapterVersion();
                } catch (PdmException e) {
                    LOG.atError().withThrowable(e).log("failed to read PDM adapter version: {}", e.getMessage());
                }
            }
        }
        return cachedPdmAdapterVersion;
    }
}
