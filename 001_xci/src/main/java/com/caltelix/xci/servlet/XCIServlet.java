/*
 * Provides a base servlet whose helpers write the parts of an HTML page, track logged-in sessions
 * and send users to a login page and back. Subclasses build a page by calling the writers in
 * nesting order: writeHtmlStart, writeHtmlHead, writeBodyStart, writeNavBar, writeContentStart,
 * writeXciHeader, their own content, writeContentEnd, writeFooter, writeBodyEnd and writeHtmlEnd.
 * Each writer prints only its own tags, so a skipped or reordered call leaves unbalanced markup.
 * Branding follows the system type, and menu entries follow feature flags in the general settings.
 * A static map shared by all instances links session ids to user names.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class XCIServlet extends HttpServlet {

    /**
     * The system type is read from the PdmSystem singleton when each servlet instance is
     * constructed and then drives every branded branch below; any value other than TEAMCENTER,
     * ARAS or CIMDB falls through to the XCI branding.
     */
    protected final ISystemImplementation.SystemType systemType = PdmSystem.getInstance().getType();
    private static final long serialVersionUID = -4915415572937302330L;
    private static final Logger LOG = LogManager.getLogger(XCIServlet.class);
    protected static final String DEFAULT_CHARACTER_ENCODING = "UTF-8";

    // session id -> authenticated user
    private static final Map<String, String> authenticatedSessions = new HashMap<String, String>();

    /**
     * All four session helpers lock the same static map because the container calls one servlet
     * instance from many request threads and a HashMap is not thread-safe; holding the lock also
     * keeps the containsKey and get pair in getSessionUser consistent.
     */
    protected boolean isSessionIdValid(final String sessionId) {
        synchronized (XCIServlet.authenticatedSessions) {
            return XCIServlet.authenticatedSessions.containsKey(sessionId);
        }
    }

    /**
     * Registers the user for a session id; a second call with the same id overwrites the earlier
     * user.
     */
    protected void addSessionId(final String sessionId, final String user) {
        synchronized (XCIServlet.authenticatedSessions) {
            XCIServlet.authenticatedSessions.put(sessionId, user);
        }
    }

    /**
     * Removing an id that was never added leaves the map unchanged.
     */
    protected void removeSessionId(final String sessionId) {
        synchronized (XCIServlet.authenticatedSessions) {
            XCIServlet.authenticatedSessions.remove(sessionId);
        }
    }

    /**
     * Returns the empty string, not null, when the id is unknown, so callers can test the result
     * with isEmpty; a null user stored through addSessionId would come back as null.
     */
    protected String getSessionUser(final String sessionId) {
        String user = "";
        synchronized (XCIServlet.authenticatedSessions) {
            if (XCIServlet.authenticatedSessions.containsKey(sessionId)) {
                user = XCIServlet.authenticatedSessions.get(sessionId);
            }
        }
        return user;
    }

    protected String getSessionUser(final HttpServletRequest request) {
        // getSession() without an argument creates a session when none exists, so a first-time
        // visitor gets a fresh id that is absent from the map and therefore maps to the empty
        // user.
        final HttpSession session = request.getSession();
        String sessionId = "";
        if (session != null) {
            sessionId = session.getId();
        }
        LOG.trace("Session ID: " + sessionId);
        return getSessionUser(sessionId);
    }
    
    /**
     * no-store tells browsers and proxies not to keep a copy of the page; writeHtmlHead repeats
     * the same directive as a meta tag.
     */
    protected void setResponseHeader(final HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-store");
    }

    protected void writeHtmlStart(final PrintWriter out) {
        // The HTML5 doctype puts browsers in standards mode, which the bootstrap layout loaded in
        // the head relies on.
        out.println("<!DOCTYPE html>");
        out.println("<html>");
    }
    
    protected void writeHtmlHead(
            final PrintWriter out,
            final String charset,
            final String title,
            final String... extraInclude) {
        out.println("<head>");
        // The title prefix follows the system type; for example, an ARAS system with title Monitor
        // produces "ACI - Monitor".
        if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
            out.println("<title>TCI - " + title + "</title>");
        } else if (systemType == ISystemImplementation.SystemType.ARAS) {
            out.println("<title>ACI - " + title + "</title>");
        } else if (systemType == ISystemImplementation.SystemType.CIMDB) {
            out.println("<title>CCI - " + title + "</title>");
        } else {
            out.println("<title>XCI - " + title + "</title>");
        }
        // A null or empty charset falls back to UTF-8, so writeHtmlHead(out, null, "Info")
        // declares charset UTF-8.
        out.println("<meta charset='" + ((charset == null || charset.length() == 0) ? DEFAULT_CHARACTER_ENCODING : charset) + "'>");
        out.println("<meta http-equiv='X-UA-Compatible' content='IE=Edge,chrome=1' />");
        out.println("<meta name='viewport' content='width=device-width, initial-scale=1'>");
        out.println("<meta http-equiv='Cache-Control' content='no-store'>");
        out.println("<meta name='author' content='Example Software Ltd'>");
        if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
            out.println("<meta name='description' content='TCI - 3DEXPERIENCE Teamcenter Integration'>");
            out.println("<link rel='icon' href='./images/xci_tci.png' type='image/png'>");
        } else if (systemType == ISystemImplementation.SystemType.ARAS) {
            out.println("<meta name='description' content='ACI - 3DEXPERIENCE Aras Integration'>");
            out.println("<link rel='icon' href='./images/xci_aci.png' type='image/png'>");
        } else if (systemType == ISystemImplementation.SystemType.CIMDB) {
            out.println("<meta name='description' content='CCI - 3DEXPERIENCE CIMDatabase Integration'>");
            out.println("<link rel='icon' href='./images/xci_cci.png' type='image/png'>");
        } else {
            out.println("<meta name='description' content='XCI - 3DEXPERIENCE PDM Integration'>");
            out.println("<link rel='icon' href='./images/xci.png' type='image/png'>");
        }
        // Paths are relative to the servlet's URL. jQuery is loaded before bootstrap and the
        // plugins because they depend on it.
        out.println("<link href='./css/bootstrap.min.css' rel='stylesheet' type='text/css'>");
        out.println("<link href='./css/bootstrap-datetimepicker.min.css' rel='stylesheet' type='text/css'>");
        out.println("<link href='./css/bootstrap-treeview.min.css' rel='stylesheet' type='text/css'>");
        out.println("<link href='./css/jstree.min.css' rel='stylesheet' type='text/css'>");
        out.println("<link href='./css/bootstrap-icons.min.css' rel='stylesheet' type='text/css'>");
        out.println("<link href='./XCI.css' rel='stylesheet' type='text/css'>");
        out.println("<script src='./js/jquery.min.js'></script>");
        out.println("<script src='./js/bootstrap.min.js'></script>");
        out.println("<script src='./js/moment-with-locales.min.js'></script>");
        out.println("<script src='./js/bootstrap-treeview.min.js'></script>");
        out.println("<script src='./js/bootstrap-datetimepicker.min.js'></script>");
        out.println("<script src='./js/jstree.min.js'></script>");
        // Extra include lines are printed verbatim after the standard scripts, so page-specific
        // scripts can use jQuery and the plugins. A null array and an empty array both add
        // nothing.
        if (extraInclude != null) {
            for (final String line : extraInclude) {
                out.println(line);
            }
        }
        out.println("</head>");
    }

    protected void writeFooter(final PrintWriter out) {
        out.println("<hr>");
        out.println("<div class='" + getContainerClass() + "'>");
        out.println("<footer>");
        out.println("<p>&copy; " + new ProgramVersion().getBuildDateString().substring(0, 4) + " Example Software Ltd</p>");
        out.println("</footer>");
        out.println("</div>");
    }

    /**
     * Reads the fluid-layout flag from the admin settings on every call, so the navigation bar,
     * content block and footer switch between container-fluid and container together.
     */
    private String getContainerClass() {
        if (Settings.admin().getXciWeb().isUseFluid()) {
            return "container-fluid";
        }
        return "container";
    }

    protected void writeBodyStart(final PrintWriter out) {
        out.println("<body>");
    }

    /**
     * onLoad is inserted verbatim inside the body tag, so callers pass a whole attribute such as
     * onload='init()'.
     */
    protected void writeBodyStart(final PrintWriter out, final String onLoad) {
        out.println("<body " + onLoad + " >");
    }
    
    protected void writeNavBar(final PrintWriter out, final String activeTab, final String userName) {
        // Each of these four flags is true only when the features object, the servlet entry and
        // its enabled flag are all present and set, so a missing entry hides that tool page.
        final boolean isDetailsEnabled =
                Settings.general().getFeatures() != null &&
                Settings.general().getFeatures().getDetailsServlet() != null &&
                Settings.general().getFeatures().getDetailsServlet().isEnabled();
        final boolean isTableInfoEnabled =
                Settings.general().getFeatures() != null &&
                Settings.general().getFeatures().getTableInfoServlet() != null &&
                Settings.general().getFeatures().getTableInfoServlet().isEnabled();
        final boolean isFileCacheInfoEnabled =
                Settings.general().getFeatures() != null &&
                Settings.general().getFeatures().getFileCacheInfoServlet() != null &&
                Settings.general().getFeatures().getFileCacheInfoServlet().isEnabled();
        final boolean isJobEnabled =
                Settings.general().getFeatures() != null &&
                Settings.general().getFeatures().getJobServlet() != null &&
                Settings.general().getFeatures().getJobServlet().isEnabled();
        out.println("<nav class='navbar  navbar-default navbar-fixed-top'>");
        out.println("  <div class='" + getContainerClass() + "'>");
        out.println("    <div class='navbar-header'>");
        out.println("      <button type='button' class='navbar-toggle collapsed' data-toggle='collapse' data-target='#navbar'>");
        out.println("        <span class='sr-only'>---</span>");
        out.println("        <span class='icon-bar'></span>");
        out.println("        <span class='icon-bar'></span>");
        out.println("        <span class='icon-bar'></span>");
        out.println("      </button>");
        out.println("      <a class='navbar-brand' href='./'>");
        if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
            out.println("        <img alt='XCI' src='./images/xci_tci_brand.png'>");
        } else if (systemType == ISystemImplementation.SystemType.ARAS) {
            out.println("        <img alt='XCI' src='./images/xci_aci_brand.png'>");
        } else if (systemType == ISystemImplementation.SystemType.CIMDB) {
            out.println("        <img alt='XCI' src='./images/xci_cci_brand.png'>");
        } else {
            out.println("        <img alt='XCI' src='./images/xci_brand.png'>");
        }
        out.println("      </a>");
        out.println("    </div>");
        out.println("    <div id='navbar' class='navbar-collapse collapse'>");
        out.println("      <ul class='nav navbar-nav'>");
        // activeTab is compared with fixed labels such as "About" or "Process"; a value that
        // matches no label highlights nothing.
        out.println("        <li " + ("About".equals(activeTab) ? "class='active'" : "") + "><a href='./Info'>About</a></li>");
        // Three of the PDM features use the opposite default: a missing features object or a
        // missing part revision, part or folder entry counts as enabled, while the configuration
        // query counts only when present and enabled. For example, with no features object at all,
        // the first clause is true and the tab appears.
        if ((Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMPartRevision() == null ||
                  Settings.general().getFeatures().getQueryPDMPartRevision().isEnabled()) ||
            (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMPart() == null ||
                  Settings.general().getFeatures().getQueryPDMPart().isEnabled()) ||
            (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQueryPDMFolder() == null ||
                  Settings.general().getFeatures().getQueryPDMFolder().isEnabled()) ||
            (Settings.general().getFeatures() != null && Settings.general().getFeatures().getQueryPDMConfiguration() != null &&
                  Settings.general().getFeatures().getQueryPDMConfiguration().isEnabled())
                ) {
            // A CIMDB system gets no PDM tab even when the feature test passes; the other types
            // get a tab to ./Pdm whose label must equal activeTab to be highlighted.
            if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
                out.println("        <li " + ("Teamcenter".equals(activeTab) ? "class='active'" : "") + "><a href='./Pdm'>Teamcenter</a></li>");
            } else if (systemType == ISystemImplementation.SystemType.ARAS) {
                out.println("        <li " + ("Aras".equals(activeTab) ? "class='active'" : "") + "><a href='./Pdm'>Aras</a></li>");
            } else if (systemType != ISystemImplementation.SystemType.CIMDB) {
                out.println("        <li " + ("PDM".equals(activeTab) ? "class='active'" : "") + "><a href='./Pdm'>PDM</a></li>");
            }
        }
        // Same defaulting as the PDM tab: a missing physical product or bookmark entry shows the
        // tab, while the configuration entry counts only when present and enabled.
        if ((Settings.general().getFeatures() == null || Settings.general().getFeatures().getQuery3DXPhysicalProduct() == null ||
                  Settings.general().getFeatures().getQuery3DXPhysicalProduct().isEnabled()) ||
            (Settings.general().getFeatures() == null || Settings.general().getFeatures().getQuery3DXBookmark() == null ||
                  Settings.general().getFeatures().getQuery3DXBookmark().isEnabled()) ||
            (Settings.general().getFeatures() != null && Settings.general().getFeatures().getQuery3DXConfiguration() != null &&
                  Settings.general().getFeatures().getQuery3DXConfiguration().isEnabled())
            ) {
            out.println("        <li " + ("3DEXPERIENCE".equals(activeTab) ? "class='active'" : "") + "><a href='./3DX'>3DEXPERIENCE</a></li>");
        }
        // The List tab is hidden only when both list directions are configured and disabled.
        if ((Settings.general().getFeatures() == null || Settings.general().getFeatures().getListTo3DX() == null ||
                  Settings.general().getFeatures().getListTo3DX().isEnabled()) ||
            (Settings.general().getFeatures() == null || Settings.general().getFeatures().getListToPDM() == null ||
                  Settings.general().getFeatures().getListToPDM().isEnabled())
            ) {
            out.println("        <li " + ("List".equals(activeTab) ? "class='active'" : "") + "><a href='./ListProcessing'>List</a></li>");
        }
        out.println("        <li " + ("Process".equals(activeTab) ? "class='active'" : "") + "><a href='./Process'>Process</a></li>");
        out.println("        <li " + ("Monitor".equals(activeTab) ? "class='active'" : "") + "><a href='./Monitor'>Monitor</a></li>");
        // Collects the activeTab values that belong under the Tools dropdown, so any of them
        // highlights the dropdown itself; disabled pages are left out, so their names do not mark
        // it active.
        final List<String> toolPages = new ArrayList<String>();
        toolPages.add("Operations");
        toolPages.add("Persistent");
        toolPages.add("Configuration");
        if (isDetailsEnabled) {
            toolPages.add("Details");
        }
        if (isTableInfoEnabled) {
            toolPages.add("TableInfo");
        }
        if (isFileCacheInfoEnabled) {
            toolPages.add("FileCacheInfo");
        }
        if (isJobEnabled) {
            toolPages.add("Job");
        }
        out.println("        <li " + (toolPages.contains(activeTab) ? "class='active'" : "") + " class='dropdown'>");
        out.println("          <a href='#' class='dropdown-toggle' data-toggle='dropdown' role='button'>Tools<span class='caret'></span></a>");
        out.println("          <ul class='dropdown-menu'>");
        out.println("            <li><a href='./DB'>Operations</a></li>");
        out.println("            <li><a href='./Persistent'>Persistent</a></li>");
        out.println("            <li role='separator' class='divider'></li>");
        out.println("            <li><a href='./Config'>Configuration</a></li>");
        // A divider comes before the optional info pages only when at least one of them is shown,
        // so no empty section appears; the Job entry writes its own divider.
        if (isDetailsEnabled || isTableInfoEnabled || isFileCacheInfoEnabled) {
            out.println("            <li role='separator' class='divider'></li>");
        }
        if (isDetailsEnabled) {
            out.println("            <li><a href='./Details'>Details</a></li>");
        }
        if (isTableInfoEnabled) {
            out.println("            <li><a href='./TableInfo'>Table Info</a></li>");
        }
        if (isFileCacheInfoEnabled) {
            out.println("            <li><a href='./FileCacheInfo'>File Cache</a></li>");
        }
        if (isJobEnabled) {
            out.println("            <li role='separator' class='divider'></li>");
            out.println("            <li><a href='./Job'>Job</a></li>");
        }
        out.println("            <li role='separator' class='divider'></li>");
        out.println("            <li><a href='./License'>License</a></li>");
        out.println("          </ul>");
        out.println("        </li>");
        out.println("      </ul>");
        out.println("      <ul class='nav navbar-nav navbar-right'>");
        out.println("        <li><a href='./Logout'>Logout</a></li>");
        out.println("      </ul>");
        out.println("    </div>");
        out.println("  </div>");
        out.println("</nav>");
    }

    protected void writeBodyEnd(final PrintWriter out) {
        out.println("</body>");
    }

    protected void writeHtmlEnd(final PrintWriter out) {
        out.println("</html>");
    }

    /**
     * writeContentStart opens a container div that writeContentEnd closes; writeFooter opens and
     * closes its own container separately.
     */
    protected void writeContentStart(final PrintWriter out) {
        out.println("<hr>");
        out.println("<div class='" + getContainerClass() + "'>");
    }
    
    /**
     * Prints the page heading with the system prefix followed by a rule; for example, type Monitor
     * on a CIMDB system gives CCI · Monitor.
     */
    protected void writeXciHeader(final PrintWriter out, final String type) {
        if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
            out.println("<h1><strong>TCI</strong> &middot; " + type + "</h1>");
        } else if (systemType == ISystemImplementation.SystemType.ARAS) {
            out.println("<h1><strong>ACI</strong> &middot; " + type + "</h1>");
        } else if (systemType == ISystemImplementation.SystemType.CIMDB) {
            out.println("<h1><strong>CCI</strong> &middot; " + type + "</h1>");
        } else {
            out.println("<h1><strong>XCI</strong> &middot; " + type + "</h1>");
        }
        out.println("<hr>");
    }

    protected void writeContentEnd(final PrintWriter out) {
        out.println("</div>");
    }
    
    /**
     * The script binds the picker to the div whose id is datetimepicker followed by type, so type
     * must be unique on the page. The input's name is type and its id is inputName, so the
     * submitted parameter is named by type.
     */
    protected void writeDatePicker(
            final PrintWriter out,
            final String type,
            final String inputName,
            final String initialValue,
            final String colClass
            ) {
        out.println("<script type='text/javascript'>");
        out.println("$(function () {" +
                "$('#datetimepicker" + type + "').datetimepicker({" +
                "format: 'YYYY-MM-DD HH:mm:ss'" +
                "});" +
                "});");
        out.println("</script>");
        out.println("<div class='" + colClass + "'>");
        out.println("  <div class='input-group date' id='datetimepicker" + type + "'>");
        out.print("    <input type='text' class='form-control' name='" + type + "' id='" + inputName + "' ");
        // Only a non-empty initial value is written, and it is escaped so quotes or angle brackets
        // in it cannot end the single-quoted attribute.
        if (!StringUtil.isNullOrEmpty(initialValue)) {
            out.print("value='" + escapeHtmlAttribute(initialValue) + "' ");
        }
        out.println("/>");
        out.println("    <span class='input-group-addon'>");
        out.println("      <span class='glyphicon glyphicon-calendar'></span>");
        out.println("    </span>");
        out.println("  </div>");
        out.println("</div>");
    }

    protected String getParameter(final HttpServletRequest request, final String name) {
        if (request != null) {
            // UTF-8 is set only when the client sent no encoding. The servlet API applies it only
            // before the first parameter is read, so the first read on a request decides how every
            // parameter is decoded.
            if (request.getCharacterEncoding() == null) {
                try {
                    request.setCharacterEncoding(DEFAULT_CHARACTER_ENCODING);
                } catch (final UnsupportedEncodingException ignore) {
                }
            }
        }
        String parameter = request.getParameter(name);
        // Trimming turns "  abc " into "abc" and a blank value into the empty string; a missing
        // parameter stays null.
        if (parameter != null) {
            parameter = parameter.trim();
        }
        return parameter;
    }
    
    protected void writeFormRow(
            final PrintWriter out,
            final String name,
            final String initialValue,
            final String description) {
        // Delegates with a null placeholder, which the longer overload skips.
        writeFormRow(out, name, initialValue, description, null);
    }

    /**
     * Writes a labelled text input in a bootstrap row, with the label using 4 of 12 columns and
     * the input 8. name serves as both the input's name and its id, which the label's for
     * attribute points to. The initial value and the placeholder are escaped and written only when
     * non-empty.
     */
    protected void writeFormRow(
            final PrintWriter out,
            final String name,
            final String initialValue,
            final String description,
            final String placeholder) {
        out.println("<div class='form-group row'>");
        out.println("<label class='col-xs-4 col-form-label' for='" + name + "'>" + description + "</label>");
        out.println("<div class='col-xs-8'>");
        out.println("<input name='" + name + "' id='" + name + "' class='form-control' type='text' ");
        if (!StringUtil.isNullOrEmpty(initialValue)) {
            out.println("value='" + escapeHtmlAttribute(initialValue) + "' ");
        }
        if (!StringUtil.isNullOrEmpty(placeholder)) {
            out.println("placeholder='" + escapeHtmlAttribute(placeholder) + "' ");
        }
        out.println(">");
        out.println("</div>");
        out.println("</div>");
    }
    
    /**
     * Escapes the five characters that could end a single- or double-quoted attribute or start
     * markup. For example, a'b<c becomes a&#39;b&lt;c. The value must not be null.
     */
    private static String escapeHtmlAttribute(final String value) {
        // The builder starts at the input length, the exact size when nothing needs escaping, and
        // grows for each replacement.
        final StringBuilder sb = new StringBuilder(value.length());
        for (final char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps one message and status pair in a one-element JSON array, such as
     * [{"message":"Saved","status":"ok"}]. org.json escapes quotes inside the values, and the two
     * keys may appear in either order.
     */
    protected String getJsonResult(final String message, final String status) {
        final JSONArray jsonResult = new JSONArray();
        final JSONObject jsonObj = new JSONObject();
        jsonResult.put(jsonObj);
        jsonObj.put("message", message);
        jsonObj.put("status", status);
        String result = jsonResult.toString();
        if (result == null) {
            result = "[{\"message\":\"" + message + "\",\"status\":\"" + status + "\"}]";
        }
        return result;
    }
    
    /**
     * Stores the requested URI and a rebuilt query string in the session, then sends the browser
     * to ./Auth; after login, redirectToNextPage reads these two attributes to return the user to
     * that request.
     */
    protected void redirectToLogin(
            final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        final HttpSession session = request.getSession();
        session.setAttribute("XCI_COMMAND", request.getRequestURI());
        final Map<String, String[]> map = request.getParameterMap();
        if (!map.isEmpty()) {
            // Only the first value of each parameter is kept, with keys in the map's iteration
            // order, so a=1&a=2&b= becomes ?a=1&b=, and a parameter with no values gets an empty
            // value.
            String parameters = "?";
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String[] values = map.get(key);
                parameters += key + "=" + (values != null && values.length > 0 ? values[0] : "");
                if (iterator.hasNext()) {
                    parameters += "&";
                }
            }
            // XCI_PARAMETER is written only when the request has at least one parameter.
            session.setAttribute("XCI_PARAMETER", parameters);
        }
        response.sendRedirect("./Auth");
    }
    
    protected void redirectToNextPage(
            final HttpSession session,
            final HttpServletResponse response) throws IOException {
        // Both attributes are cleared before the redirect, so a later login in the same session
        // does not reuse the old target; with no stored command, the user lands on ./Info.
        final Object commandObj = session.getAttribute("XCI_COMMAND");
        final Object parameterObj = session.getAttribute("XCI_PARAMETER");
        if (commandObj instanceof String) {
            session.setAttribute("XCI_COMMAND", null);
            session.setAttribute("XCI_PARAMETER", null);
            String url = (String) commandObj;
            if (parameterObj instanceof String) {
                // The stored query string already starts with ?, so plain concatenation gives a
                // URL such as /app/Monitor?id=7.
                url += (String) parameterObj;
            }
            response.sendRedirect(url);
        } else {
            response.sendRedirect("./Info");
        }
    }
    
}
