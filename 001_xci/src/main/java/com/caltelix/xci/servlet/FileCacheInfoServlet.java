/*
 * Serves a page for searching and removing entries in a remote file cache, behind a feature switch
 * and a logged-in session. POST is routed to GET, where the admin settings decide whether the
 * cache counts as on and which URL both branches use. Requests with the XMLHttpRequest header are
 * AJAX calls: the JSON array in the body is parsed into five-field entries, each entry is removed
 * through FileCacheUtil, and a JSON status is written back. Other requests get an HTML search form
 * and, after a submitted search, a table of matches with a removal button.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.FileCacheUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.Features;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileCacheInfoServlet extends XCIServlet {

    private static final Logger LOG = LogManager.getLogger(FileCacheInfoServlet.class);

    /**
     * Form submissions (method='POST') and AJAX posts with a body reach the same handler as plain
     * GETs.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        doGet(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        final String functionName = "FileCacheInfoServlet.doGet";
        Tasklogger.startFunction(functionName);
        LOG.debug("running FileCacheInfoServlet");
        try {
            // fileCacheState becomes 1 only when the cache section exists, is enabled and has a
            // non-empty URL; otherwise it stays 0. For example, an enabled cache with an empty URL
            // leaves it at 0, and the page says the cache is off.
            int fileCacheState = 0;
            String xciFcUrl = null;

            XCIAdminSettings xciAdminSettings = Settings.admin();
            if ((xciAdminSettings.getEnovia().getFileCache() != null) && (xciAdminSettings.getEnovia().getFileCache().isEnabled())) {
                xciFcUrl = xciAdminSettings.getEnovia().getFileCache().getXciFcUrl();
                if (!StringUtil.isNullOrEmpty(xciFcUrl)) {
                    fileCacheState = 1;
                }
            }

            // Headers are set before the feature check, so the 403 reply below carries them too.
            setResponseHeader(response);

            // A missing features section, a missing servlet entry or a disabled switch all give
            // 403 with no body. This runs before the session check, so a caller without a session
            // gets 403 here rather than the login redirect.
            if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getFileCacheInfoServlet() == null
                    || !Settings.general().getFeatures().getFileCacheInfoServlet().isEnabled()) {
                LOG.error("Attempted to call disabled file cache servlet.");
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            String sessionUser = getSessionUser(request);

            // In the AJAX branch, a missing session user gets 500 and is never redirected to
            // login.
            if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) {
                String action = getParameter(request, "action");
                LOG.debug("action [" + action + "]");
                if (StringUtil.isNullOrEmpty(sessionUser)) {
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }

                // The session id is used only in the debug line after the removal.
                String sessionId = request.getSession().getId();

                response.setCharacterEncoding("UTF-8");
                PrintWriter writer = response.getWriter();
                String jsonStatus = "unknown";
                String jsonText = "unknown";

                // A null action is mapped to "" so the switch cannot throw and falls to the 400
                // default. The default writes no body, but the writer is still flushed and closed
                // below.
                switch (action != null ? action : "") {
                    case "removeEntries":
                        try {
                            int deletedLines = 0;

                            // The whole body is parsed before any removal, so a bad entry anywhere
                            // aborts the batch with nothing removed. This path uses xciFcUrl as
                            // read above and does not consult fileCacheState.
                            List<String[]> fcEntries = getEntryListFromInput(request.getInputStream(), request.getCharacterEncoding());

                            if (!fcEntries.isEmpty()) {
                                for (String[] fcEntry : fcEntries) {
                                    // Fields are passed in the order type, id, version, modified,
                                    // file type. Only calls that return true are counted; for
                                    // example, three entries with two successes give "Removed 2
                                    // Entries.".
                                    if (FileCacheUtil.removeEntryInXCI_FC(xciFcUrl, fcEntry[0], fcEntry[1], fcEntry[2], fcEntry[3], fcEntry[4])) {
                                        deletedLines++;
                                    }
                                }
                            }
                            jsonText = "Removed " + deletedLines + " Entries.";
                            jsonStatus = "OK";
                            response.setStatus(HttpServletResponse.SC_OK);
                        } catch (Exception e) {
                            response.setContentType("application/json");
                            jsonText = e.getMessage();
                            jsonStatus = "Error";
                            response.setStatus(HttpServletResponse.SC_ACCEPTED);
                        }
                        LOG.debug("retryLines " + sessionId + " finished");
                        response.setContentType("application/json");
                        // The JSON result is written on both the success and the error path.
                        writer.write(getJsonResult(jsonText, jsonStatus));

                        break;
                    default:
                        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                }

                writer.flush();
                writer.close();
                return;
            }

            if (!StringUtil.isNullOrEmpty(sessionUser)) {
                String objectTypeSearch = getParameter(request, "objecttypesearch");
                String objectIdSearch = getParameter(request, "objectidsearch");
                String objectVersionSearch = getParameter(request, "objectversionsearch");
                String modifiedSearch = getParameter(request, "modifiedsearch");
                String fileTypeSearch = getParameter(request, "filetypesearch");

                boolean firstRun = false;
                if (!StringUtil.isNullOrEmpty(objectTypeSearch) || !StringUtil.isNullOrEmpty(objectIdSearch) || !StringUtil.isNullOrEmpty(objectVersionSearch) || !StringUtil.isNullOrEmpty(modifiedSearch)
                        || !StringUtil.isNullOrEmpty(fileTypeSearch)) {
                    firstRun = false;
                }

                // Only the hidden buttonpressed field decides whether a search runs. Filled search
                // fields alone do not: a GET with objectidsearch=42 but no buttonpressed=true
                // shows the form prefilled and runs no query.
                String buttonPressed = getParameter(request, "buttonpressed");
                if (buttonPressed == null || !buttonPressed.equals("true")) {
                    firstRun = true;
                }

                Settings.admin().getXciWeb();

                response.setCharacterEncoding("UTF-8");
                PrintWriter writer = response.getWriter();
                writeHtmlStart(writer);
                writeHtmlHead(writer,
                        response.getCharacterEncoding(),
                        "FileCacheInfo",
                        "<script src='./js/FileCacheInfoServlet.js'></script>");
                writeBodyStart(writer);
                writeNavBar(writer, "FileCacheInfo", sessionUser);
                writeContentStart(writer);
                writeXciHeader(writer, "File Cache Info");

                writer.println("<form class='form-horizontal well' method='POST' action='./FileCacheInfo' target='_self'>");

                writeSearchField(writer,"objecttypesearch", objectTypeSearch,"Object Type");
                writeSearchField(writer,"objectidsearch" , objectIdSearch,"Object Id");
                writeSearchField(writer,"objectversionsearch" , objectVersionSearch ,"Object Version");
                writeSearchField(writer,"modifiedsearch" , modifiedSearch ,"Modified");
                // The placeholder tells users to type two double quotes; the search call below
                // turns that into an empty file type.
                writeSearchField(writer,"filetypesearch" , fileTypeSearch , "File Type ","use \"\" for empty type");

                // Each submission of this form carries buttonpressed=true, so the next request
                // runs the search.
                writer.println("<input type='hidden' name='buttonpressed' value='true' />");
                writer.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='find-button-id'data-loading-text='searching...' onclick='$(\"#find-button-id\").button(\"loading\")'>find</button>");
                writer.println("</form>");
                writer.println("<hr>");

                // firstRun is local to this request, so concurrent requests do not affect it.
                if (!firstRun) {

                    if (fileCacheState == 0) {
                        writer.println("<p>File Cache is off</p>");
                    } else {
                        try {
                            // The default applies unless the feature settings give a maximum
                            // number of results.
                            int maxReturn = Features.FileCacheInfoServlet.DEFAULT_MAXRETURN;
                            if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getFileCacheInfoServlet() != null && Settings.general().getFeatures().getFileCacheInfoServlet().isEnabled()) {
                                maxReturn = Settings.general().getFeatures().getFileCacheInfoServlet().getMaxReturn();
                            }


                            // Empty fields become the "*" wildcard, and a file type of "" (two
                            // quote characters) becomes the empty string. For example, only Object
                            // Type "Part" gives ("Part", "*", "*", "*", "*", maxReturn).
                            List<Map<String,String>> lineList = FileCacheUtil.searchFileInXCI_FC(xciFcUrl, StringUtil.isNullOrEmpty(objectTypeSearch) ? "*" : objectTypeSearch, StringUtil.isNullOrEmpty(objectIdSearch) ? "*" : objectIdSearch, StringUtil.isNullOrEmpty
                                    (objectVersionSearch) ? "*" : objectVersionSearch, StringUtil.isNullOrEmpty(modifiedSearch) ? "*" : modifiedSearch, StringUtil.isNullOrEmpty(fileTypeSearch) ? "*" : "\"\"".equals(fileTypeSearch) ? "" : fileTypeSearch, maxReturn);
                            writeSearchResult(writer,lineList);
                            // The removal button is written only after a successful search. It has
                            // no form or handler here, only its id.
                            writer.println("<button class='btn btn-lg btn-danger' id='remove-lines-id' data-toggle='tooltip' title='Removes the selected Entries in the File Cache'>Remove File Cache Entries</button>");
                        } catch(Exception e){
                            // String.valueOf turns a null message into "null", because escapeHtml
                            // needs a non-null value. The error text goes into the page and the
                            // log, and the page still closes normally.
                            writer.println("Failed to get Results from FC: " + escapeHtml(String.valueOf(e.getMessage())));
                            LOG.error("FileCacheInfoServlet " + e.getMessage(), e);
                        }
                    }
                }
                writeContentEnd(writer);
                writeFooter(writer);
                writeBodyEnd(writer);
                writeHtmlEnd(writer);
                writer.flush();
                writer.close();
                response.setStatus(HttpServletResponse.SC_OK);
            }

            else
                redirectToLogin(request, response);
        } catch (Throwable e) {
            // Every Throwable is logged and rethrown unchanged. The finally block still runs.
            LOG.error("FileCacheInfoServlet " + e.getMessage(), e);
            throw e;
        } finally {
            // The finally block also runs on the early returns (403, 500 and the AJAX path), so
            // each startFunction gets its matching endFunction.
            LOG.debug("FileCacheInfoServlet finished");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Writes filecache search result
     *
     * @param writer      The text output target
     * @param lineList    The found file cache entries
     */
    private void writeSearchResult(PrintWriter writer,List<Map<String,String>> lineList) {
        // start table
        writer.println("<table class='table table-striped table-bordered table-condensed'>");
        writer.println("<tbody>");
        writer.println("<tr>");
        writer.println("<th class='bg-primary col-xs-1 fci-select-all-checkbox'>" +
                "<input type='checkbox' class='fci-select-all-checkbox-input checkbox' id='fci-select-all-checkbox-input-id' /></th>");
        writer.println("<th class='bg-primary col-xs-3'>Object Type</th>");
        writer.println("<th class='bg-primary col-xs-4'>Object Id</th>");
        writer.println("<th class='bg-primary col-xs-1'>Object Version</th>");
        writer.println("<th class='bg-primary col-xs-2'>Modified</th>");
        writer.println("<th class='bg-primary col-xs-1'>File Type</th>");
        writer.println("</tr>");
        // Each row reads the keys objectType, objectId, objectVersion, modified and fileType. A
        // missing key prints as "null" through String.valueOf, and every value is escaped.
        for (int i=0;i<lineList.size();i++){
            writer.println("<tr class='fci-line'>");
            writer.println("<td class='fci-line-checkbox'><input class='fci-line-checkbox-input checkbox' type='checkbox'></td>");
            writer.println("<td class='fci-line-ot'>");
            writer.println(escapeHtml(String.valueOf(lineList.get(i).get("objectType"))));
            writer.println("</td>");
            writer.println("<td class='fci-line-oi'>");
            writer.println(escapeHtml(String.valueOf(lineList.get(i).get("objectId"))));
            writer.println("</td>");
            writer.println("<td class='fci-line-ov'>");
            writer.println(escapeHtml(String.valueOf(lineList.get(i).get("objectVersion"))));
            writer.println("</td>");
            writer.println("<td class='fci-line-mo'>");
            writer.println(escapeHtml(String.valueOf(lineList.get(i).get("modified"))));
            writer.println("</td>");
            writer.println("<td class='fci-line-ft'>");
            writer.println(escapeHtml(String.valueOf(lineList.get(i).get("fileType"))));
            writer.println("</td>");
            writer.println("</tr>");
        }
        writer.println("</tbody>");
        writer.println("</table>");
    }

    /**
     * Same field with no placeholder attribute.
     */
    private void writeSearchField(PrintWriter writer, String idName, String idValue , String readableName){
        writeSearchField(writer,idName, idValue,readableName,null);
    }

    /**
     * The input tag is spread over several println calls and closed by the lone ">". The value
     * attribute is written only for a non-empty value, so an empty field shows its placeholder;
     * the value is escaped, while the label and placeholder text are written as given.
     */
    private void writeSearchField(PrintWriter writer, String idName, String idValue , String readableName, String placeHolderValue){
        writer.println("<div class='form-group row'>");
        writer.println("<label class='col-xs-4 col-form-label' for='" + idName + "'>" + readableName + "</label>");
        writer.println("<div class='col-xs-8'>");
        String placeHolderText = "";
        if (!StringUtil.isNullOrEmpty(placeHolderValue)){
            placeHolderText = "placeholder='" + placeHolderValue + "' ";
        }
        writer.println("<input name='" + idName + "' id='" + idName + "' class='form-control' type='text' " + placeHolderText);
        if (!StringUtil.isNullOrEmpty(idValue)) {
            writer.println("value='" + escapeHtml(idValue) + "' ");
        }
        writer.println(">");
        writer.println("</div>");
        writer.println("</div>");

    }

    // Escapes text before it is written into HTML content or an HTML attribute
    private static String escapeHtml(String value) {
        // "&" is replaced first, so the ampersands added by the later replacements are not escaped
        // again. For example, <a&b> becomes &lt;a&amp;b&gt;. The value must not be null.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private List<String[]> getEntryListFromInput(ServletInputStream inputStream, String encoding) throws JSONException, IOException {
        List<String[]> entryList = new ArrayList<>();

        String jsonString;

        // The request's declared charset is used when present. Otherwise
        // IOUtils.toString(InputStream) falls back to the platform default charset.
        if (encoding != null)
            jsonString = IOUtils.toString(inputStream, encoding);
        else
            jsonString = IOUtils.toString(inputStream);

        // The body must be a JSON array of objects; an empty array gives an empty list and
        // "Removed 0 Entries.".
        JSONArray statArray = new JSONArray(jsonString);

        for (int i = 0; i < statArray.length(); i++) {
            String[] fcEntry = new String[5];
            JSONObject jsonObj = statArray.getJSONObject(i);

            // Each object needs all five keys with string values. A missing key throws
            // JSONException and a non-string value throws ClassCastException, so the whole request
            // fails. Values are trimmed of leading and trailing whitespace.
            fcEntry[0] = ((String) jsonObj.get("fci_ot")).trim();
            LOG.debug("from JSON ot [" + fcEntry[0] + "]");
            fcEntry[1] = ((String) jsonObj.get("fci_oi")).trim();
            LOG.debug("from JSON oi [" + fcEntry[1] + "]");
            fcEntry[2] = ((String) jsonObj.get("fci_ov")).trim();
            LOG.debug("from JSON ov [" + fcEntry[2] + "]");
            fcEntry[3] = ((String) jsonObj.get("fci_mo")).trim();
            LOG.debug("from JSON mo [" + fcEntry[3] + "]");
            fcEntry[4] = ((String) jsonObj.get("fci_ft")).trim();
            LOG.debug("from JSON ft [" + fcEntry[4] + "]");


            entryList.add(fcEntry);
        }

        return entryList;
    }
}
