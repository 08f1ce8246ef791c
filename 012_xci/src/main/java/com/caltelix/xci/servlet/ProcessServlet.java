/*
 * Serves the process monitoring page. A logged-in user gets a search form for recorded processes,
 * and after submitting it, a table of matching processes read from the service database, with
 * per-row links and hidden data cells. The same endpoint answers AJAX calls to cancel a job or
 * fetch job information, and streams a process report or a compare-result CSV when the request
 * names that action. doGet routes by the X-Requested-With header and the action parameter; the
 * search path queries process ids and hands them to writeProcessTable, whose helpers build forms
 * that post back here or to other servlets. Every database use takes the service transaction
 * context from DBServiceConnection and releases it in a finally block.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.HTMLUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xtgw.Report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet for the process list, its downloads and its job control calls; the page helpers it calls
 * (writeHtmlStart, writeNavBar, getSessionUser and so on) are inherited from XCIServlet.
 */
public class ProcessServlet extends XCIServlet {
    /**
     * Static, so one value is shared by every request and every user of this servlet; doGet reads
     * it to decide whether the result table is rendered and resets it to false at the end of each
     * page request.
     */
    static boolean bFirstRun = true;
    private static final long serialVersionUID = -3798542576153440548L;
    private static final Logger LOG = LogManager.getLogger(ProcessServlet.class);

    /*
    * (non-Javadoc)
    *
    * @see
    * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
    * javax.servlet.http.HttpServletResponse)
    */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException {

        // POST is handled exactly like GET, which matters because the search form and every
        // download or filter form built below submit with method POST.
        doGet(request, response);
    }

    /*
    * (non-Javadoc)
    *
    * @see
    * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
    * javax.servlet.http.HttpServletResponse)
    */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
                    throws ServletException, IOException {

        final String METHOD_NAME = "ProcessServlet.doGet";
        Tasklogger.startFunction(METHOD_NAME);

        LOG.debug("running ProcessServlet");

        try {
            // Headers are set before anything else so that every branch, including the early
            // returns for AJAX and downloads, carries them.
            setResponseHeader(response);

            String sessionUser = getSessionUser(request);
            // Without a session user nothing else runs: the request is redirected to login and the
            // method returns before any parameter is read.
            if (StringUtil.isNullOrEmpty(sessionUser)) {
                redirectToLogin(request, response);
                return;
            }
            
            // AJAX calls are told apart only by the X-Requested-With header value that browser
            // scripts usually send; a plain request with the same action values falls into the
            // download or page branch instead.
            boolean isAjax = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
            String processId = getParameter(request, "processId");
            String action = getParameter(request, "action");

            if(isAjax) {
                // reject the request if the session has no user
                if(StringUtil.isNullOrEmpty(sessionUser)) {
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
                
                // set content type and other response header fields first
                response.setCharacterEncoding("UTF-8");

                // then write the data
                java.io.PrintWriter out = response.getWriter();

                // Only two AJAX actions produce a body; any other or missing action still flushes
                // and closes an empty writer and returns status 200 by default.
                if(!StringUtil.isNullOrEmpty(action) && action.equals("cancelJob")) {
                    String jobId = getParameter(request, "jobId");
                    response.setContentType("application/json");
                    try {
                        // The reply is always a JSON array holding one object; on success its
                        // status is OK, when cancelJob returns false both fields are empty
                        // strings, and when it throws the status is KO with a 500 response code.
                        if(JobReceiver.get().cancelJob(jobId)) {
                            LOG.info("canceling Job " + jobId + " with process id " + processId);
                            out.write("[{\"message\":\"Job " + jobId + " canceled.\",\"status\":\"OK\"}]");
                        } else {
                            // could not cancel the job
                            out.write("[{\"message\":\"\",\"status\":\"\"}]");
                        }
                        response.setStatus(HttpServletResponse.SC_OK);
                    } catch (Exception e) {
                        out.write("[{\"message\":\"Failed to cancel Job " + jobId + ".\",\"status\":\"KO\"}]");
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                } else if(!StringUtil.isNullOrEmpty(action) && action.equals("getJobInfo")) {
                    // The job information object from JobReceiver is written as its own string
                    // form; any exception while fetching or writing it turns into the KO JSON
                    // object and status 500.
                    String jobId = getParameter(request, "jobId");
                    response.setContentType("application/json");
                    try {
                        out.write(JobReceiver.get().getJobInfo(jobId).toString());
                        response.setStatus(HttpServletResponse.SC_OK);
                    } catch (Exception e) {
                        out.write("[{\"message\":\"Failed to cancel Job " + jobId + ".\",\"status\":\"KO\"}]");
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                }
                // Closing the writer here ends the response; the return below keeps the HTML page
                // code from running for AJAX requests.
                out.flush();
                out.close();
                return;
            } else {
                // Report download, requested by the forms from getDownloadReportTag; it streams
                // the file and returns without writing the HTML page.
                if(!StringUtil.isNullOrEmpty(action) && action.equals("openreport")) {
                    // A missing or non-numeric processId makes Long.parseLong throw
                    // NumberFormatException, which is not caught here and reaches the outer catch
                    // that logs and rethrows it.
                    File theFile = Report.jobReportFile(Long.parseLong(processId));
                    if(null != theFile && theFile.exists()) {
                        try {
                            String mimeType = request.getServletContext().getMimeType(theFile.getName());
                            // The servlet container maps the file name to a MIME type; names it
                            // does not know are sent as text/plain.
                            if (mimeType == null) mimeType = "text/plain";
                            response.setContentType(mimeType);
                            response.addHeader("Content-Disposition",
                                    "attachment; filename=\"" + theFile.getName() + "\"");
                            // Both streams are closed by try-with-resources; a copy failure is
                            // only logged, so the client may receive a partial file.
                            try (ServletOutputStream out = response.getOutputStream();
                                    FileInputStream fis = new FileInputStream(theFile)) {
                                IOUtils.copy(fis, out);
                            }
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                        }
                    } else {
                        LOG.error("No file found for " + processId + ": " + (theFile == null ? "null" : theFile.getAbsolutePath()));
                    }
                    return;
                }
                // Compare-result download, requested by the forms from
                // getDownloadCompareResultTag; the file location is derived from the process's job
                // id rather than taken from the request.
                if(!StringUtil.isNullOrEmpty(action) && action.equals("opencompareresult")) {
                    ProcessInfo.ProcessData processData = null;
                    try {
                        // Only the first element of the lookup result is used, since exactly one
                        // id is passed in; if no context is available processData stays null and
                        // the branch logs and returns.
                        TransactionContext transactionContextService =
                                       DBServiceConnection.getInstance().getServiceTransactionContext();
                        if(transactionContextService != null) {
                            processData = transactionContextService.getAdapter().getProcessInfo().get(new Long[] {Long.parseLong(processId)})[0];
                        }
                    } finally {
                        // Released in finally so the context is given back even when the lookup
                        // throws or no context was obtained.
                        DBServiceConnection.getInstance().releaseServiceTransactionContext();
                    }
                    if(null == processData) {
                        LOG.error("No process info found for " + processId);
                        return;
                    }
                    // The compare result lives in the job's persistent directory; when the name is
                    // empty or the directory does not exist, nothing is sent.
                    String persistentJobDirName = JobInfoUtil.getPersistentDir(processData.jobId);
                    if(!(!StringUtil.isNullOrEmpty(persistentJobDirName) &&  new File(persistentJobDirName).exists())) {
                        LOG.error("No working directory found for " + processId);
                        return;
                    }
                    // The file name is fixed to compare-result.csv, the same name
                    // writeProcessTable checks before it offers this download link.
                    File theFile = new File(persistentJobDirName, "compare-result.csv");
                    if(null != theFile && theFile.exists()) {
                        try {
                            String mimeType = request.getServletContext().getMimeType(theFile.getName());
                            if (mimeType == null) mimeType = "text/csv";
                            response.setContentType(mimeType);
                            response.addHeader("Content-Disposition", "attachment; filename=\"" + theFile.getName() + "\"");
                            try (ServletOutputStream out = response.getOutputStream();
                                    FileInputStream fis = new FileInputStream(theFile);) {
                                IOUtils.copy(fis, out);
                            }
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                        }
                    } else {
                        LOG.error("No file found for " + processId + ": " + (theFile == null ? "null" : theFile.getAbsolutePath()));
                    }
                    return;
                }
            }

            String usersearch;
            String descsearch;
            String parentpid;
            // checkDateInput returns either null or the date reformatted to yyyy-MM-dd HH:mm:ss,
            // so an unparseable date is dropped from the search and the date field is shown empty
            // again.
            String startFrom1 = checkDateInput(getParameter(request, "startFrom"));
            String startTo1 = checkDateInput(getParameter(request, "startTo"));
            usersearch = getParameter(request, "usersearch");
            descsearch = getParameter(request, "descsearch");
            parentpid = getParameter(request, "parentpid");

            String complexonly = getParameter(request, "complexonly");
            // Checkbox fields are sent as "on" only when ticked; the filter forms from
            // getActivityString send "false", which leaves both filters off.
            boolean bComplexOnly = "on".equals(complexonly) ;
            String runningonly = getParameter(request, "runningonly");
            boolean bRunningOnly = "on".equals(runningonly);
            String sMaxDbResults = getParameter(request, "maxdbresults");
            // The admin setting is the default row limit; a numeric maxdbresults parameter
            // replaces it, and a non-numeric one is logged and ignored.
            int iMaxDbResults = Settings.admin().getXciWeb().getMaxDBReturnNumber();
            if(!StringUtil.isNullOrEmpty(sMaxDbResults)) {
                try {
                    iMaxDbResults = Integer.parseInt(sMaxDbResults);
                } catch(NumberFormatException nfe) {
                    LOG.error("Failed to get iMaxDbResults: {}", nfe.getMessage());
                }
            }
            // Filtering by parent process raises the limit so that all related processes fit on
            // the page, for example a limit of 50 with 120 related processes becomes 120.
            boolean isFilterPid = "true".equalsIgnoreCase(getParameter(request, "filterpid"));
            if(isFilterPid && !StringUtil.isNullOrEmpty(parentpid)) {
                // The size known to JobReceiver for this parent id is used first; only when it
                // returns null is the database asked.
                Integer jobListSize = JobReceiver.get().getJobListSize(parentpid);
                if(null != jobListSize) {
                    try {
                        if(iMaxDbResults < jobListSize) {
                            iMaxDbResults = jobListSize;
                        }
                    } catch(Exception e) {
                        LOG.error("Failed to correct the max result value: " + e.getMessage());
                    }
                } else {
                    try {
                        TransactionContext transactionContextService =
                                       DBServiceConnection.getInstance().getServiceTransactionContext();
                        if(transactionContextService != null) {
                            // The id query passes only parentpid and 0 as the limit argument; just
                            // the number of returned ids is used, to raise iMaxDbResults.
                            Long[] ids = transactionContextService.getAdapter().getProcessInfo().getIds(null, null, null, null, null, null, parentpid, 0);
                            if(null != ids) {
                                // correct max results once more...
                                if(iMaxDbResults < ids.length) {
                                    iMaxDbResults = ids.length;
                                }
                            }
                        }
                    } finally {
                        DBServiceConnection.getInstance().releaseServiceTransactionContext();
                    }
                }
            }
            
            // determine if this is the first run after a date change or 
            // there have been update search values
            if (!StringUtil.isNullOrEmpty(startFrom1) || 
                            !StringUtil.isNullOrEmpty(startTo1) ||
                            !StringUtil.isNullOrEmpty(usersearch) || 
                            !StringUtil.isNullOrEmpty(descsearch) ||
                            !StringUtil.isNullOrEmpty(complexonly) || 
                            !StringUtil.isNullOrEmpty(runningonly) ||
                            !StringUtil.isNullOrEmpty(parentpid)) {
                // Any non-empty search field, including the "false" values sent by the filter
                // forms, counts as a real search.
                bFirstRun = false;
            }

            // check related parameter
            String sButtonPressed = getParameter(request, "buttonpressed");
            if (sButtonPressed == null || !sButtonPressed.equals("true")) bFirstRun = true;

            // write web site
            PrintWriter out = response.getWriter();
            // The page is written in order: HTML start, head with the page script, body,
            // navigation bar, header, search form, optional result table, footer.
            writeHtmlStart(out);

            response.setCharacterEncoding("UTF-8");
            
            // write process servlet specific js resource
            String processServletJS = "<script src='./js/ProcessServlet.js'></script>";
            // ProcessServlet.js is added to the head; the onclick handlers written by this class
            // call functions such as cancelProcess, openProcessInfo, clearInputFields and
            // updateActualMaxValue.
            writeHtmlHead(out, response.getCharacterEncoding(), "Process", new String[] { processServletJS });
            
            writeBodyStart(out);
            writeNavBar(out, "Process", sessionUser);
            writeContentStart(out);
            writeXciHeader(out, "Process");
            // write form content
            out.println("<form class='form-horizontal well' method='POST' action='./Process' target='_self'>");
            // Start From
            out.println("<div class='form-group row'>");
            // Each search value the user entered is written back into its field, so the form keeps
            // the last search; text values are HTML-escaped first.
            out.println("<label class='col-xs-2 col-form-label' for='startFrom'>Started after</label>");
            writeDatePicker(out, "startFrom", "start-from-id", startFrom1, "col-xs-4");
            // Start To
            out.println("<label class='col-xs-2 col-form-label' for='startFrom'>Started before</label>");
            writeDatePicker(out, "startTo", "start-to-id", startTo1, "col-xs-4");
            out.println("</div>");

            out.println("<div class='form-group row'>");
            // user search
            out.println("<label class='col-xs-2 col-form-label' for='usersearch'>User search</label>");
            out.println("<div class='col-xs-4'>");
            out.println("<input name='usersearch' id='usersearch-id' class='form-control' type='text' placeholder='use % as wildcard' ");
            if(!StringUtil.isNullOrEmpty(usersearch)) {
                out.println("value='" + HTMLUtil.escape(usersearch) + "' ");
            }
            out.println(">");
            out.println("</div>");
            // description search
            out.println("<label class='col-xs-2 col-form-label' for='descsearch'>Description search</label>");
            out.println("<div class='col-xs-4'>");
            out.println("<input name='descsearch' id='descsearch-id' class='form-control' type='text' placeholder='use % as wildcard' ");
            if(!StringUtil.isNullOrEmpty(descsearch)) {
                out.println("value='" + HTMLUtil.escape(descsearch) + "' ");
            }
            out.println(">");
            out.println("</div>");
            out.println("</div>");

            out.println("<div class='form-group row'>");
            // search button
            out.println("<div class='col-xs-2' >");
            // This hidden field makes every submit of the search form a real search, see the
            // buttonpressed check above.
            out.println("  <input type='hidden' name='buttonpressed' value='true' />");
            out.println("  <button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitProcess'"
                            + "data-loading-text='searching...' onclick='$(\"#btnSubmitProcess\").button(\"loading\")'>" +
                            "find</button>");
            out.println("</div>");

            // complex only
            out.println("<div class='col-xs-2' >");
            out.println("<label class='checkbox-inline'>");
            // The checkbox state is taken from the parsed flags, so a "false" value from a filter
            // form shows as unchecked.
            out.println("<input type='checkbox' name='complexonly' id='complexonly-id' " + (bComplexOnly ? "checked='checked'" : "") +  ">");
            out.println("complex processes</label>");
            out.println("</div>");

            // running only
            out.println("<div class='col-xs-2' >");
            out.println("<label class='checkbox-inline'>");
            out.println("<input type='checkbox' name='runningonly' id='runningonly-id' " + (bRunningOnly ? "checked='checked'" : "") +  ">");
            out.println("running processes</label>");
            out.println("</div>");

            // process id search
            out.println("<div class='col-xs-2' style='display: table;'>");
            out.println("<span class='input-group-addon'>PID</span>");
            out.println("<input name='parentpid' id='parentpid-id' class='form-control' type='text' placeholder='process id' ");
            if(!StringUtil.isNullOrEmpty(parentpid)) {
                out.println("value='" + HTMLUtil.escape(parentpid) + "' ");
            }
            out.println(">");
            out.println("</div>");

            // max results
            out.println("<div class='col-xs-2' style='display: table;'>");
            out.println("<span class='input-group-addon'>max results</span>");
            // The field shows the limit in effect, which may be the raised value from the
            // parent-process filter rather than what was typed.
            out.println("<input name='maxdbresults' id='maxdbresults' class='form-control' type='number' min='1' value='" + iMaxDbResults + "' onchange='updateActualMaxValue()' >");
            out.println("</div>");
            out.println("</div>");

            // clear input fields
            out.println("<a data-toggle='tooltip' title='clear form' href='#' onclick='clearInputFields(" + Settings.admin().getXciWeb().getMaxDBReturnNumber() + ");'><img src='images/clear_input_process.png' style='border-width:0px;'/></a>");
            // The clear link above passes the admin default limit to clearInputFields, not the
            // current value.
            out.println("</form>");
            out.println("<hr>");

            // ---------------------------------------------------
            // in case of first run do not display the result table:
            // 1) do not query the database
            // 2) do not write the result table
            if(!bFirstRun) {
                // write table content
                Timestamp dateFrom = null;
                // Dates reach this point already normalized by checkDateInput, so the first
                // pattern in parseDateToSQLTimestamp normally matches.
                if (!StringUtil.isNullOrEmpty(startFrom1)) {
                    dateFrom = parseDateToSQLTimestamp(startFrom1);
                }
                Timestamp dateTo = null;
                if (!StringUtil.isNullOrEmpty(startTo1)) {
                    dateTo = parseDateToSQLTimestamp(startTo1);
                }

                // Stays null when no context is obtained; in that case only an error is logged and
                // the page ends without a table or alert.
                Long[] submissionIds = null;
                try {
                    TransactionContext transactionContextService =
                                    DBServiceConnection.getInstance().getServiceTransactionContext();
                    if (transactionContextService != null) {

                        // With complex-only set, the search is given these six job type codes;
                        // when unchecked, null is passed instead of a list.
                        List<Integer> types = null;
                        if (bComplexOnly) {
                            types = new ArrayList<>();
                            types.add(Type.PARALLEL_OBJECT_PDM.getValue());
                            types.add(Type.PARALLEL_OBJECT_3DX.getValue());
                            types.add(Type.FOLDER_PDM.getValue());
                            types.add(Type.FOLDER_3DX.getValue());
                            types.add(Type.LIST_PDM.getValue());
                            types.add(Type.LIST_3DX.getValue());
                        }
                        List<Integer> activities = null;
                        // Running-only passes the single RUNNING activity code; otherwise null is
                        // passed.
                        if (bRunningOnly) {
                            activities = new ArrayList<>();
                            activities.add(Activity.RUNNING.getValue());
                        }


                        // All filters and the row limit are handed to the database adapter; empty
                        // text fields are passed as they are.
                        submissionIds = transactionContextService.getAdapter().getProcessInfo()
                                        .getIds(dateFrom, dateTo, usersearch, descsearch, types, activities, parentpid, iMaxDbResults);
                        // The limit is passed on as a string so the filter-related forms in each
                        // row can carry it forward as a hidden field.
                        if(null != submissionIds && submissionIds.length > 0) {
                            writeProcessTable(transactionContextService, out, submissionIds, Integer.valueOf(iMaxDbResults).toString());
                        } else {
                            out.println("<div class='alert alert-info' role='alert'>No process found for search criteria!</div>");
                        }
                    } else {
                        LOG.error("Failed to retrieve service database connection");
                    }
                } catch (Throwable e) {
                    // Any failure, including errors from writeProcessTable, ends up as a red alert
                    // with the message in the page, and the rest of the page is still written.
                    out.println("<div class='alert alert-danger'' role='alert'>" +
                                    "<strong>Error:</strong> process query failed with message: "
                                    + e.getMessage() + "</div>");
                    LOG.atError().withThrowable(e).log("process query failed: {}", e.getMessage());
                } finally {
                    // The context is released whether the query succeeded, failed or no context
                    // was available.
                    DBServiceConnection.getInstance().releaseServiceTransactionContext();
                }
            }
            // Cleared after every page request, which is what lets the next request with
            // buttonpressed=true and no filters show results.
            bFirstRun = false;

            writeContentEnd(out);
            writeFooter(out);
            writeBodyEnd(out);
            writeHtmlEnd(out);

            out.flush();
            out.close();

            response.setStatus(HttpServletResponse.SC_OK);

        } catch (Throwable e) {
            // Everything caught here is logged and rethrown, so the container sees the failure;
            // the finally block still ends the task log entry.
            LOG.error("ProcessServlet " + e.getMessage(), e);
            throw e;
        } finally {
            LOG.debug("ProcessServlet finished");
            Tasklogger.endFunction(METHOD_NAME);
        }
    }

    /**
     * Writes three empty modal dialogs followed by the result table, one row per non-null id, each
     * row with eight visible cells and several hidden data cells. It reads the process and job
     * records through the given transaction context, which the caller owns and releases, and
     * checks files in the job's persistent directory to decide which links to offer.
     */
    private void writeProcessTable(TransactionContext transactionContextService,
                    PrintWriter out, Long[] submissionIds, String iMaxResults){
        // Uses the default locale and format of the JVM for the start and end columns.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        // The titles and bodies of these dialogs are empty here; their ids are the only hooks for
        // filling them on the client.
        out.println("<div id='process-info-id' class='modal' role='dialog'>");
        out.println("    <div class='modal-dialog modal-lg'>");
        out.println("        <!-- Modal content-->");
        out.println("        <div class='modal-content'>");
        out.println("            <div class='modal-header'>");
        out.println("                <button type='button' class='close' data-dismiss='modal'>&times;</button>");
        out.println("                <h4 class='modal-title' id='process-info-title-id'></h4>");
        out.println("            </div>");
        out.println("            <div class='modal-body' id='process-info-body-id' style='word-wrap: break-word;'>");
        out.println("            </div>");
        out.println("            <div class='modal-footer'>");
        out.println("                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>");
        out.println("            </div>");
        out.println("        </div>");
        out.println("    </div>");
        out.println("</div>");

        out.println("<div id='log-info-id' class='modal' role='dialog'>");
        out.println("    <div class='modal-dialog modal-lg' >");
        out.println("        <!-- Modal content-->");
        out.println("        <div class='modal-content'>");
        out.println("            <div class='modal-header'>");
        out.println("                <button type='button' class='close' data-dismiss='modal'>&times;</button>");
        out.println("                <h4 class='modal-title' id='log-info-title-id'></h4>");
        out.println("            </div>");
        out.println("            <div class='modal-body' id='log-info-body-id' style='word-wrap: break-word;'>");
        out.println("            </div>");
        out.println("            <div class='modal-footer'>");
        out.println("                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>");
        out.println("            </div>");
        out.println("        </div>");
        out.println("    </div>");
        out.println("</div>");

        out.println("<div id='show-job-info-id' class='modal' role='dialog'>");
        out.println("    <div class='modal-dialog modal-lg'>");
        out.println("        <!-- Modal content-->");
        out.println("        <div class='modal-content'>");
        out.println("            <div class='modal-header'>");
        out.println("                <button type='button' class='close' data-dismiss='modal'>&times;</button>");
        out.println("                <h4 class='modal-title' id='show-job-info-title-id'></h4>");
        out.println("            </div>");
        out.println("            <div class='modal-body' id='show-job-info-body-id' style='word-wrap: break-word;height:80vh;overflow-y:auto;'>");
        out.println("            </div>");
        out.println("            <div class='modal-footer'>");
        out.println("                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>");
        out.println("            </div>");
        out.println("        </div>");
        out.println("    </div>");
        out.println("</div>");

        // Eight header columns; the hidden cells written per row come after them and have no
        // header.
        out.println("<table class='table table-striped table-bordered table-hover table-condensed'>");
        out.println("<thead><tr>");
        out.println("<th class='col-xs-1'>Activity</th>");
        out.println("<th class='col-xs-1'>Status</th>");
        out.println("<th class='col-xs-3'>Description</th>");
        out.println("<th class='col-xs-1'>Start</th>");
        out.println("<th class='col-xs-1'>End</th>");
        out.println("<th class='col-xs-1'>User</th>");
        out.println("<th class='col-xs-2'>Info</th>");
        out.println("<th class='col-xs-2'>Downloads</th>");
        out.println("</tr></thead>");
        out.println("<tbody>");

        for (Long id : submissionIds) {
            // Null ids are skipped without output.
            if (id == null) {
            } else {
                // One database lookup for the process and one for its job per row, so a page of n
                // ids costs 2n lookups.
                ProcessInfo.ProcessData processData =
                                transactionContextService.getAdapter().getProcessInfo().get(new Long[] { id })[0];
                String persistentJobDirName = JobInfoUtil.getPersistentDir(processData.jobId);
                Job.JobData jobData = transactionContextService.getAdapter().getJob().get(new String[] { processData.jobId })[0];
                // A directory name that is empty or points to a missing directory disables the log
                // info link and all compare-result checks below.
                boolean bHasPersistentJobDirectory =
                                !(StringUtil.isNullOrEmpty(persistentJobDirName)) && new File(persistentJobDirName).exists();
                // does report exists
                boolean bReportExists = Report.jobReportExists(id);
                // does compare-result exists?
                boolean bCompareResultCsvExists = false;
                // The JSON file enables the Compare Info form; the CSV file separately enables the
                // Compare Result download.
                boolean bCompareResultJsonExists = false;
                File compareResultJsonFile = null;
                if(bHasPersistentJobDirectory) {
                    bCompareResultCsvExists = new File(persistentJobDirName, "compare-result.csv").exists();
                    compareResultJsonFile = new File(persistentJobDirName, "compare-result.json");
                    bCompareResultJsonExists = compareResultJsonFile.exists();
                }
                // The status code is turned into its enum name; the following branches may wrap it
                // in a link to the process info dialog.
                String status = Status.valueOf(processData.status).toString();
                // The message is escaped twice because the tooltip renders its title as HTML: the
                // attribute parser undoes one escape and the tooltip shows the text literally,
                // while the inserted br tags become real line breaks.
                if(null != processData.errorMsg) {
                    status = "<a href='' onclick=\"openProcessInfo('" + processData.id + "');return false;\" " +
                                    "data-toggle='tooltip' " +
                                    "data-html='true' " +
                                    "title='" + HTMLUtil.escape(HTMLUtil.escape(processData.errorMsg))
                                         .replaceAll("\n", "<br>") + "'>" + status + "</a>";
                } else if(null != processData.errorStackTrace) {
                    // A stack trace without a message still gets a link to the info dialog, but no
                    // tooltip.
                    status = "<a href='' onclick=\"openProcessInfo('" + processData.id + "');return false;\" " +
                                    ">" + status + "</a>";
                }

                // warningList holds all warning lines for the hidden cell; warningText holds the
                // shortened tooltip text.
                String warningList = null;
                String warningText = null;
                StringBuffer warning = new StringBuffer();
                StringBuffer warnings = new StringBuffer();
                // With a null directory name this resolves to warning.txt relative to the working
                // directory; the exists and canRead check decides whether it is used.
                File warningFile = new File(persistentJobDirName, "warning.txt");
                if(warningFile.exists() && warningFile.canRead()) {
                    try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(warningFile), "UTF-8"))) {
                        String line = null;
                        int i = 0;
                        while ((line = reader.readLine()) != null) {
                            // The tooltip keeps at most three lines of 60 characters each. For a
                            // five-line file whose first line is 80 characters long, warning holds
                            // the first 60 characters plus "...", lines two and three, then a
                            // single "..." line, while warnings holds all five full lines.
                            if(i < 3) {
                                if(line.length() > 60) {
                                    warning.append(line.substring(0, 60) + "...\n");
                                } else {
                                    warning.append(line + "\n");
                                }
                            } else if (null != line && i == 3) {
                                // add "..." after the three last visible lines in case the warning text is longer than three lines.
                                warning.append("...");
                            }
                            ++i;
                            // Every line, including those past the third, goes into the full list.
                            warnings.append(line + "\n");
                        }
                        reader.close();
                    } catch (IOException e) {
                        ExceptionFormater.logException(LOG, "failed to read warning file", e);
                    }
                    // A read failure is logged and the lines read so far are still used.
                    warningText = HTMLUtil.escape(warning.toString());
                    if(!StringUtil.isNullOrEmpty(warningText)) {
                        // Only the last newline is removed; with more than three lines the text
                        // ends in "..." and nothing is removed.
                        if(warningText.endsWith("\n")) {
                            warningText = warningText.substring(0, warningText.length() - "\n".length());
                        }
                        // The warning tooltip wraps whatever status markup exists at this point,
                        // using the same double escaping as the error message.
                        status = "<a href='' onclick=\"openProcessInfo('" + processData.id + "');return false;\" " +
                                        "data-toggle='tooltip' " +
                                        "data-html='true' " +
                                        "title='" + HTMLUtil.escape(HTMLUtil.escape(warningText))
                                        .replaceAll("\n", "<br>") + "'>" + status + "</a>";
                    }
                    // The full warning list is filled only when the shortened text is non-empty,
                    // so an empty warning file leaves the hidden cell empty.
                    if(!StringUtil.isNullOrEmpty(warningText)) {
                        warningList = HTMLUtil.escape(warnings.toString()).replaceAll("\n", "<br>");
                    }
                }

                
                // The row id is the process id plus "-row", so rows can be found by process on the
                // client.
                out.println("<tr id='" + processData.id + "-row' >");
                // activity
                out.println("<td>" + getActivityString(processData.activity, processData.id, processData.jobId, iMaxResults) + "</td>");
                // status
                out.println("<td>" + status + "</td>");
                // description
                out.println("<td>" + (processData.description == null ? "" : HTMLUtil.escape(processData.description)) + "</td>");
                // start
                if (processData.startDate == null) {
                    out.println("<td></td>");
                } else {
                    out.println("<td>" + dateFormat.format(processData.startDate) + "</td>");
                }
                // end
                if (processData.endDate == null) {
                    out.println("<td></td>");
                } else {
                    out.println("<td>" + dateFormat.format(processData.endDate) + "</td>");
                }
                // user
                out.println("<td>" + (processData.username == null ? "" : HTMLUtil.escape(processData.username)) + "</td>");
                // info
                out.println("<td>" + (bHasPersistentJobDirectory ? "<a href='' onclick=\"openLogInfo('" + processData.id + "','" + processData.jobId + "');return false;\" " +
                                " data-toggle='tooltip' " +
                                "data-html='true' " +
                                "title='Open Log Info for Job " + processData.jobId + "'>Log Info</a>" : "") +
                                (bCompareResultJsonExists ? getCompareInfoTag("Open Compare Info for Job " + processData.jobId, id, compareResultJsonFile, jobData.description) : "")
                                + "</td>");
                // downloads
                out.println(
                                "<td>"
                                + (bReportExists ? getDownloadReportTag("Open Report for Process " + id, id) : "")
                                + (bCompareResultCsvExists ? getDownloadCompareResultTag("Open Compare Result for Process " + id, id) : "")
                                + "</td>");

                
                // is the error in the error column? 
                String error4Display = processData.errorMsg;
                // Error message and stack trace are escaped once and newlines become br tags,
                // since these go into cell content, not a tooltip.
                String errorMsgHtml = error4Display != null ? HTMLUtil.escape(error4Display).replaceAll("\n", "<br>") : "";
                error4Display = processData.errorStackTrace;
                String errorStackTraceHtml =  error4Display != null ? HTMLUtil.escape(error4Display).replaceAll("\n", "<br>") : "";
                // is there an error file written by ComRecon?
                String comReconErrorHtml = "";
                // The CatUpdateError.txt file is read only for FAILED processes; if it is missing
                // or unreadable, the cell stays empty and any read error is only logged.
                if(processData.status == Status.FAILED.getValue() && !StringUtil.isNullOrEmpty(persistentJobDirName)) {
                    Path p = Paths.get(persistentJobDirName, "CatUpdateError.txt");
                    if(Files.exists(p)) {
                        try {
                            comReconErrorHtml = HTMLUtil.escape(String.join("\n", Files.readAllLines(p))).replaceAll("\n", "<br>");
                        }
                        catch (Throwable e) {
                            LOG.atError().withThrowable(e).log("failed to read COMRecon error file for display in process servlet: {}", e.getMessage());
                        }
                    }
                }
                // The hidden cells are marked by class rather than position, because the
                // validation and parent-id cells are written only when they apply, so the cell
                // count varies between rows.
                out.println("<td class='process-error-msg hidden'>" + errorMsgHtml + "</td>");
                out.println("<td class='process-error-st hidden'>" + errorStackTraceHtml + "</td>");
                out.println("<td class='process-error-comrecon hidden'>" + comReconErrorHtml + "</td>");
                out.println("<td class='warning-list hidden'>" + (warningList == null ? "" : warningList) + "</td>");
                out.println("<td class='job-logs hidden'>" + buildList(processData.id, processData.jobId) + "</td>");
                // The validation download is offered only when the file named by
                // PdmExportValidationObject for this job exists in the persistent directory.
                if(bHasPersistentJobDirectory && new File(persistentJobDirName, PdmExportValidationObject.getValidationFileName(processData.jobId)).exists()) {
                    out.println("<td class='job-logs-download-validation hidden'>" + getDownloadValidationResultTag("Download validation result", processData.jobId) + "</td>");
                }
                out.println("<td class='job-logs-download-all hidden'>" + getDownloadAllTag("Download all files as ZIP", processData.jobId) + "</td>");
                out.println("<td class='job-logs-dir hidden'>" + persistentJobDirName + "</td>");
                // The parent process id cell is written only for processes that have a parent.
                if(null != processData.parentProcessId) {
                    out.println("<td class='parent-process-id hidden'>" + processData.parentProcessId + "</td>");
                }
                out.println("</tr>");
            }
        }
        out.println("</tbody></table>");
    }

    /**
     * Builds the activity cell: the activity name, a cancel link while running, and for complex
     * jobs a job info link (running only) plus a form that lists related processes.
     */
    private String getActivityString(Integer iActivity, Long processId, String jobId, String iMaxResults) {
        String activity = Activity.valueOf(iActivity).toString();
        // The cancel link calls the page script with both process id and job id.
        if(Activity.RUNNING.getValue() == iActivity) {
            activity += "&nbsp;<a href='' oncontextmenu=\"return false;\" onclick=\"cancelProcess('"
                            + processId
                            + "','"
                            + jobId
                            + "'); return false;\" data-toggle='tooltip' data-html='true' title='cancel Process'><img src='images/cancel_process.png' style='border-width:0px;'/></a>";
        }
        
        // The filter form posts back to this servlet with this process as parentpid,
        // filterpid=true and buttonpressed=true; doGet then raises the row limit to the number of
        // related processes and, since parentpid is non-empty, always shows the table.
        if (JobInfoUtil.isComplexJob(jobId)) {
            // show job info
            if(Activity.RUNNING.getValue() == iActivity) {
                activity += "&nbsp;<a data-toggle='tooltip' title='show job info' href='#' onclick='showJobInfo(\"" + jobId + "\");'>" +
                "<img src='images/show_job_info.png' style='border-width:0px;'/></a>";
            }
            // filter related processes
            activity += "&nbsp;<form id='filter-related-button-form-" + processId +"' target='_self' action='./Process' method='POST'>"
                            + "<input type='hidden' name='startFrom' value='' />"
                            + "<input type='hidden' name='startTo' value='' />"
                            + "<input type='hidden' name='usersearch' value='' />"
                            + "<input type='hidden' name='descsearch' value='' />"
                            + "<input type='hidden' name='parentpid' value='" + processId + "' />"
                            + "<input type='hidden' name='complexonly' value='false' />"
                            + "<input type='hidden' name='runningonly' value='false' />"
                            + "<input type='hidden' name='buttonpressed' value='true' />"
                            + "<input type='hidden' name='maxdbresults' class='act-max-db-results' value='" + iMaxResults + "'/>"
                            + "<input type='hidden' name='filterpid' value='true'/>"
                            + "<a href='./Process' oncontextmenu=\"return false;\" onclick=\"document.getElementById('filter-related-button-form-"
                            + processId
                            + "').submit(); return false;\" data-toggle='tooltip' data-html='true' title='filter related Process IDs'>"
                            + "<img src='images/filter_related_process.png' style='border-width:0px;'/></a>"
                            + "</form>";
        }
        // Returns the markup; the caller places it in the first table cell without further
        // escaping.
        return activity;
    }
    
    /**
     * Lists the job's file names from JobInfoUtil as a ul whose id is the process id plus "-list";
     * an empty list gives an empty ul.
     */
    private String buildList(Long processId, String jobId) {
        List<String> fileList = JobInfoUtil.getFileList(jobId);
        String result = "<ul id='" + processId.toString() + "-list'>";
        for(String fileName : fileList) {
            result += "<li>" + fileName + "</li>";
        }
        return result + "</ul>";
    }
    
    /**
     * Builds a form that opens the CompareResult servlet in a new tab, passing the process id, the
     * escaped job description and the absolute path of compare-result.json; the link text submits
     * the form by its id.
     */
    private String getCompareInfoTag(String title, Long processId, File compareInfoFile, String description) {
        String ret = "<form id='compare-result-" + processId +"' "
                        + "action='./CompareResult' method='POST' target='_blank'>"
                        + "<input type='hidden' name='pid' value='" + processId + "' />"
                        + "<input type='hidden' name='desc' value='" + HTMLUtil.escape(description) + "' />"
                        + "<input type='hidden' name='infofile' value='" + compareInfoFile.getAbsolutePath() + "' />"
                        + "<a href='./CompareResult' oncontextmenu=\"return false;\" onclick=\"document.getElementById('compare-result-" + processId + "').submit(); return false;\" data-toggle='tooltip' data-html='true'  title='"
                        + title + "'>Compare Info</a>"
                        + "</form>";
        return ret;
    }

    /**
     * Builds a form that posts the job id to the JobInfo servlet in a new tab; the form id
     * includes the job id so each row's link submits its own form.
     */
    private String getDownloadAllTag(String title, String jobId) {
        String ret = "<form class='download-all' id='download-all-" + jobId +"' "
                        + "target='_blank' action='./JobInfo' method='POST'>"
                        + "<input type='hidden' name='jobId' value='" + jobId + "' />"
                        + "<a href='./JobInfo' oncontextmenu=\"return false;\" onclick=\"document.getElementById('download-all-" + jobId + "').submit(); return false;\"><strong>"
                        + title + "</strong></a>"
                        + "</form>";
        return ret;
    }
    
    /**
     * Builds a form that posts back to this servlet with action opencompareresult, handled in the
     * non-AJAX branch of doGet.
     */
    private String getDownloadCompareResultTag(String title, Long processId) {
        String ret = "<form class='download-compare-result' id='download-compare-result-" + processId +"' "
                     + "target='_blank' action='./Process' method='POST'>"
                     + "<input type='hidden' name='processId' value='" + processId + "' />"
                     + "<input type='hidden' name='action' value='opencompareresult' />"
                     + "<a href='./Process' oncontextmenu=\"return false;\" onclick=\"document.getElementById('download-compare-result-" + processId + "').submit(); return false;\" data-toggle='tooltip' data-html='true' title='"
                     + title + "'>Compare Result</a>"
                     + "</form>";
        return ret;
   }
    
    /**
     * Builds a form that posts back to this servlet with action openreport, handled in the
     * non-AJAX branch of doGet.
     */
    private String getDownloadReportTag(String title, Long processId) {
        String ret = "<form class='download-report' id='download-report-" + processId +"' "
                     + "target='_blank' action='./Process' method='POST'>"
                     + "<input type='hidden' name='processId' value='" + processId + "' />"
                     + "<input type='hidden' name='action' value='openreport' />"
                     + "<a href='./Process' oncontextmenu=\"return false;\" onclick=\"document.getElementById('download-report-" + processId + "').submit(); return false;\" data-toggle='tooltip' data-html='true' title='"
                     + title + "'>Report</a>"
                     + "</form>";
        return ret;
    }

    /**
     * Posts to the same JobInfo servlet as the download-all form, adding
     * validationResultOnly=true; it reuses the download-all class but has its own form id prefix.
     */
    private String getDownloadValidationResultTag(String title, String jobId) {
        String ret =    "<form class='download-all' id='dl_" + jobId +"' "
                        + "target='_blank' action='./JobInfo' method='POST'>"
                        + "<input type='hidden' name='jobId' value='" + jobId + "' />"
                        + "<input type='hidden' name='validationResultOnly' value='true' />"
                        + "<a href='./JobInfo' oncontextmenu=\"return false;\" onclick=\"document.getElementById('dl_" + jobId + "').submit(); return false;\"><strong>"
                        + title + "</strong></a>"
                        + "</form>";
        return ret;
    }

    /**
     * Normalizes a date field: tries yyyy-MM-dd HH:mm:ss first, then yyyy-MM-dd, and formats any
     * match back in the full pattern with a US locale. Null or empty input is returned unchanged,
     * and input matching neither pattern becomes null.
     */
    private String checkDateInput(String dateTimeString) {
        if (!StringUtil.isNullOrEmpty(dateTimeString)) {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            String pattern2 = "yyyy-MM-dd";
            DateFormat df = new SimpleDateFormat(pattern,Locale.US);
            DateUtil dateUtil = new DateUtil();
            Date dat = null;

            // A date-only input fails the first pattern and is parsed by the second; both
            // successful paths return the same full format, which parseDateToSQLTimestamp then
            // reads with its first pattern.
            try {
                dat = dateUtil.parseDate(pattern, dateTimeString);
                dateTimeString = df.format(dat);
            } catch (ParseException e) {
                LOG.debug("parseDate " + pattern + " failed: " + e.getMessage());
                try {
                    dat = dateUtil.parseDate(pattern2, dateTimeString);
                    dateTimeString = df.format(dat);
                } catch (ParseException e2) {
                    LOG.debug("parseDate " + pattern2 + " failed: " + e.getMessage());
                    dateTimeString = null;
                }
            }
        }

        return dateTimeString;
    }
    
    /**
     * Trims every parameter this class reads, so a value of only spaces becomes empty and counts
     * as not given wherever isNullOrEmpty is used; a missing parameter stays null.
     */
    @Override
    protected String getParameter(HttpServletRequest request, String value) {
        String ret = request.getParameter(value);
        if(null != ret) ret = ret.trim();
        return ret;
    }
    
    /**
     * Turns a date string into a SQL Timestamp with the same two patterns, tried in the same order
     * as checkDateInput; empty input or a string matching neither gives null, which leaves that
     * date bound open in the search.
     */
    private Timestamp parseDateToSQLTimestamp(String dateTimeString) {
        Timestamp ts = null;
        if (!StringUtil.isNullOrEmpty(dateTimeString)) {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            String pattern2 = "yyyy-MM-dd";
            DateUtil dateUtil = new DateUtil();
            Date dat = null;
            try {
                dat = dateUtil.parseDate(pattern, dateTimeString);
                ts = new Timestamp(dat.getTime());
            } catch (ParseException e) {
                LOG.debug("parseDate " + pattern + " failed: " + e.getMessage());
                try {
                    dat = dateUtil.parseDate(pattern2, dateTimeString);
                    ts = new Timestamp(dat.getTime());
                } catch (ParseException e2) {
                    LOG.debug("parseDate " + pattern2 + " failed: " + e.getMessage());
                    ts = null;
                }
            }
        }
        return ts;
    }
    
}
