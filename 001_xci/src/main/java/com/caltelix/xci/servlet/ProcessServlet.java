package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.HTMLUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xtgw.Report;

import java.io.IOException;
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
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * ProcessServlet
 * 
 * A servlet to present process information in a web gui.
 *
 */
public class ProcessServlet extends XCIServlet {

  private static final long serialVersionUID = -3798542576153440548L;
  private static final Logger LOG = LogManager.getLogger(ProcessServlet.class);


  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String functionName = "ProcessServlet.doGet";
    Tasklogger.startFunction(functionName);

    LOG.debug("running ProcessServlet");
    try {
      setResponseHeader(response);

      String sessionUser = getSessionUser(request);
      if (StringUtil.isNullOrEmpty(sessionUser)) {
        redirectToLogin(request, response);
        return;
      }

      TransactionContext current = DBServiceConnection.getInstance().getServiceTransactionContext();
      try {
        // read query parameters
        ProcessQueryParameter queryParameter = readProcessQueryParameters(request);

        // execute query
        ProcessQueryResult queryResult = runProcessQuery(current, queryParameter);

        response.setCharacterEncoding("UTF-8");
        PrintWriter writer = response.getWriter();
        writeHtmlStart(writer);
        writeHtmlHead(writer, response.getCharacterEncoding(), "Process",
            new String[] { "<script src='./js/XCICommons.js'></script>",
                "<script src='./js/ProcessModal.js'></script>", "<script src='./js/ProcessServlet.js'></script>" });
        writeBodyStart(writer);
        writeNavBar(writer, "Process", sessionUser);
        writeContentStart(writer);
        writeXciHeader(writer, "Process");
        writeProcessQueryForm(writer, queryParameter, queryResult);
        writer.println("<hr>");
        // The form is always rendered; results, an error or the empty notice only follow when at
        // least one filter parameter was given, so the first visit shows just the search form.
        if (queryParameter.shouldRunQuery()) {
          if (queryResult.results() != null && !queryResult.results().isEmpty()) {
            writeProcessTable(writer, queryResult.results());
          } else if (!StringUtil.isNullOrEmpty(queryResult.queryErrorMsg())) {
            writer.println(
                "<div class='alert alert-danger' role='alert'><strong>Error:</strong> process query failed with message: "
                    + HTMLUtil.escape(queryResult.queryErrorMsg()) + "</div>");
          } else {
            writer.println(
                "<div class='alert alert-info' role='alert'>No process found for search criteria!</div>");
          }
        }
        if (queryResult.results() != null) {
          // Only the modals needed to rerun the listed job types are written, one per distinct
          // type, because the results are collected into a set.
          Set<Type> requiredModals = queryResult.results().stream()
              .map(r -> Type.valueOf(r.job.type.intValue()))
              .collect(Collectors.toSet());
          // Object and parallel object jobs share the same modal builder, so dropping the parallel
          // type keeps that modal from being written twice when both types occur.
          if (requiredModals.contains(Type.OBJECT_3DX)) {
            // Slim list of modals, don't include Parallel modal if Object modal was used
            requiredModals.remove(Type.PARALLEL_OBJECT_3DX);
          }
          if (requiredModals.contains(Type.OBJECT_PDM)) {
            // Slim list of modals, don't include Parallel modal if Object modal was used
            requiredModals.remove(Type.PARALLEL_OBJECT_PDM);
          }
          for (Type modalType : requiredModals) {
            switch (modalType) {
              case OBJECT_3DX:
              case PARALLEL_OBJECT_3DX:
                writer.println(ModalBuilder.buildObjectToPdm());
                break;
              case OBJECT_PDM:
              case PARALLEL_OBJECT_PDM:
                writer.println(ModalBuilder.buildObjectTo3dx());
                break;
              case FOLDER_PDM:
                writer.println(ModalBuilder.buildFolderTo3dx());
                break;
              case FOLDER_3DX:
                writer.println(ModalBuilder.buildFolderToPdm());
                break;
              case CONFIGURATION_3DX:
                writer.println(ModalBuilder.buildConfigurationModel());
                break;
              case STRUCTURE_COMPARE_3DX:
                writer.println(ModalBuilder.buildStructureCompareFrom3dx());
                break;
              case STRUCTURE_COMPARE_PDM:
                writer.println(ModalBuilder.buildStructureCompareFromPdm());
                break;
              case LIST_PDM:
                writer.println(ModalBuilder.buildListTo3dx());
                break;
              case LIST_3DX:
                writer.println(ModalBuilder.buildListToPdm());
                break;
              case SEND_ATTACHED_CONFIGURATION_TO_3DX:
                writer.println(ModalBuilder.buildAttachedConfiguration());
                break;
              case SEND_CONFIGURATION_TO_3DX:
                writer.println(ModalBuilder.buildConfigurationData());
                break;
              case SEND_SINGLE_CONFIGURATION_TO_3DX:
                writer.println(ModalBuilder.buildSingleConfiguration());
                break;
              case UPDATE_IN_3DX:
                writer.println(ModalBuilder.buildAttributeUpdateIn3dx());
                break;
              case REVISE_IN_3DX:
                writer.println(ModalBuilder.buildReviseIn3dx());
                break;
              default:
                break;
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
      } finally {
        if (current != null) {
          DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
      }
    } catch (Throwable t) {
      LOG.atError().withThrowable(t).log("ProcessServlet {}", t.getMessage());
      throw t;
    } finally {
      LOG.debug("ProcessServlet finished");
      Tasklogger.endFunction(functionName);
    }
  }


  /***
   * A record containing all provided parameters to be used for the process query execution.
   * 
   * @param startFrom          The start timestamp, if after this time a process was started it should be included in the results.
   * @param startTo            The end timestamp, if before this time a process was started it should be included in the results.
   * @param user               A user name. Only processes started by this user should be returned. SQL wildcard '%' can be used here.
   * @param description        A job description. Only processes whose job description matches this description should be returned. SQL
   *                           wildcard '%' can be used here.
   * @param pid                A process id. This is used with filterParentPid to only return processes related to this id.
   * @param isComplexOnly      A flag. If true only complex job types should be returned.
   * @param isRunningOnly      A flag. If true only processes that are not finished should be returned.
   * @param isFilterParentPid  A flag. If true only return processes related to the selected pid. Those are process started by the selected
   *                           processes job, they have the selected processes id as parent pid.
   * @param maxResults         The limit on how many results the query should have.
   * @param shouldRunQuery     A flag. If false no query should be performed, usually because no parameter at all was given.
   */
  private record ProcessQueryParameter(
      String startFrom,
      String startTo,
      String user,
      String description,
      String pid,
      boolean isComplexOnly,
      boolean isRunningOnly,
      boolean isFilterParentPid,
      int maxResults,
      boolean shouldRunQuery) {
  }


  /***
   * Read all query parameters from the request.
   * 
   * @param request  The http servlet request.
   * @return A record containing all query parameters from the http servlet request.
   */
  private ProcessQueryParameter readProcessQueryParameters(HttpServletRequest request) {
    // Dates are normalized to the seconds format here, so the form is prefilled with the
    // normalized value and an unparsable date becomes null and no longer counts toward
    // shouldRunQuery.
    String startFrom = checkDateInput(getParameter(request, "startFrom"));
    String startTo = checkDateInput(getParameter(request, "startTo"));
    String user = getParameter(request, "user");
    String desc = getParameter(request, "desc");
    String pid = getParameter(request, "pid");
    // filterpid is only compared against "true", while the checkboxes send "on" when ticked; an
    // unticked checkbox sends no parameter at all.
    boolean isFilterParentPid = "true".equalsIgnoreCase(getParameter(request, "filterpid"));
    String complexParam = getParameter(request, "complexonly");
    boolean isComplexOnly = "on".equals(complexParam);
    String runningOnlyParam = getParameter(request, "runningonly");
    boolean isRunningOnly = "on".equals(runningOnlyParam);
    String maxResultsParam = getParameter(request, "maxresults");
    // The admin setting is the fallback limit; a value below 1 or a non-number leaves it
    // unchanged, so for example "0" or "abc" both give the configured maximum.
    int maxResults = Settings.admin().getXciWeb().getMaxDBReturnNumber();
    if (!StringUtil.isNullOrEmpty(maxResultsParam)) {
      try {
        final var unsafeValue = Integer.parseInt(maxResultsParam);
        if (unsafeValue < 1) {
          LOG.warn("invalid process query result limit {}, defaulting to {}", unsafeValue, maxResults);
        } else {
          maxResults = unsafeValue;
        }
      } catch (NumberFormatException e) {
        LOG.error("Failed to get iMaxDbResults: {}", e.getMessage());
      }
    }

    // filterpid alone does not trigger the query; it only has an effect together with pid, which
    // itself is enough to run it.
    boolean shouldRunQuery = !StringUtil.isNullOrEmpty(startFrom) || !StringUtil.isNullOrEmpty(startTo)
        || !StringUtil.isNullOrEmpty(user) || !StringUtil.isNullOrEmpty(desc)
        || !StringUtil.isNullOrEmpty(complexParam) || !StringUtil.isNullOrEmpty(runningOnlyParam) || !StringUtil.isNullOrEmpty(pid)
        || !StringUtil.isNullOrEmpty(maxResultsParam);

    return new ProcessQueryParameter(startFrom, startTo, user, desc, pid, isComplexOnly, isRunningOnly, isFilterParentPid, maxResults,
        shouldRunQuery);
  }


  /***
   * An entry of the process query result.
   * 
   * @param process  The {@link ProcessInfo.ProcessData} record of the process query result.
   * @param job      The {@link Job.JobData} record associated with the given process.
   * @param workDir  The path to job working directory of the given process and job.
   */
  private record ProcessQueryResultEntry(
      ProcessInfo.ProcessData process,
      Job.JobData job,
      String workDir) {
  }


  /***
   * Result object for the process query, containing the query result as well as a query error message if the query failed.
   * 
   * @param results       The actual results list.
   * @param queryErrorMsg The query error message if any error occurred.
   */
  private record ProcessQueryResult(
      List<ProcessQueryResultEntry> results,
      String queryErrorMsg) {
  }


  /***
   * Run the process query.
   * 
   * @param current           The current transaction context.
   * @param queryParameter    The process query parameters.
   * @return A {@link ProcessQueryResult} object containing the query result and an error message if the execution failed.
   */
  private ProcessQueryResult runProcessQuery(TransactionContext current, ProcessQueryParameter queryParameter) {
    List<ProcessQueryResultEntry> results = new ArrayList<>();
    String queryErrorMsg = null;
    if (queryParameter.shouldRunQuery()) {
      try {
        ProcessInfo.ProcessData[] p = null;
        // Parent pid filtering ignores every other filter and passes a limit of 0, so all related
        // processes are listed regardless of maxResults.
        if (queryParameter.isFilterParentPid()) {
          p = current.getAdapter().getProcessInfo().query(null, null, null, null, null, null, queryParameter.pid(),
              0);
        } else {
          Timestamp startFrom = null;
          if (!StringUtil.isNullOrEmpty(queryParameter.startFrom())) {
            startFrom = parseDateToSQLTimestamp(queryParameter.startFrom());
          }
          Timestamp startTo = null;
          if (!StringUtil.isNullOrEmpty(queryParameter.startTo())) {
            startTo = parseDateToSQLTimestamp(queryParameter.startTo());
          }
          List<Integer> types = null;
          if (queryParameter.isComplexOnly()) {
            types = JobReceiver.COMPLEX_JOB_TYPES.stream().toList();
          }
          List<Integer> status = null;
          if (queryParameter.isRunningOnly()) {
            status = List.of(Activity.RUNNING.getValue());
          }
          p = current.getAdapter().getProcessInfo().query(startFrom, startTo, queryParameter.user(), queryParameter.description(),
              types, status, queryParameter.pid(),
              queryParameter.maxResults());
        }
        // Each process causes a separate job lookup; the first element of the returned array is
        // taken as the job for that process id.
        if (p != null) {
          for (ProcessInfo.ProcessData process : p) {
            String workDir = JobInfoUtil.getPersistentDir(process.jobId);
            Job.JobData job = current.getAdapter().getJob().get(new String[] { process.jobId })[0];
            results.add(new ProcessQueryResultEntry(process, job, workDir));
          }
        }
      } catch (Throwable t) {
        queryErrorMsg = t.getMessage();
        LOG.atError().withThrowable(t).log("process query failed: {}", t.getMessage());
      }
    }
    return new ProcessQueryResult(results, queryErrorMsg);
  }


  /***
   * Escape a value for use inside a single quoted HTML attribute.
   * 
   * @param value  The raw value.
   * @return The escaped value.
   */
  private String escapeAttribute(String value) {
    // Single quotes are escaped in addition, since the form puts values inside single quoted
    // attributes.
    return HTMLUtil.escape(value).replace("'", "&#39;");
  }


  /***
   * Write the process query form to the HTML page.
   * 
   * @param writer            The HTML page.
   * @param queryParameter    The process query parameters that were used or will be prefill in the form.
   * @param queryResult       The process query result.
   */
  private void writeProcessQueryForm(PrintWriter writer, ProcessQueryParameter queryParameter, ProcessQueryResult queryResult) {
    writer.println("<form class='form-horizontal well' method='GET' action='./Process' target='_self'>");
    writer.println("<div class='form-group row'>");
    writer.println(
        "<label class='col-xs-2 control-label process-form-label' for='start-from-id'>Started after</label>");
    writeDatePicker(writer, "startFrom", "start-from-id", queryParameter.startFrom(), "col-xs-4");
    writer.println(
        "<label class='col-xs-2 control-label process-form-label' for='start-to-id'>Started before</label>");
    writeDatePicker(writer, "startTo", "start-to-id", queryParameter.startTo(), "col-xs-4");
    writer.println("</div>");

    writer.println("<div class='form-group row'>");
    writer.println("<label class='col-xs-2 control-label process-form-label' for='user-id'>User search</label>");
    writer.println("<div class='col-xs-4'>");
    writer.println(
        "<input name='user' id='user-id' class='form-control' type='text' placeholder='use % as wildcard' ");
    if (!StringUtil.isNullOrEmpty(queryParameter.user())) {
      writer.println("value='" + escapeAttribute(queryParameter.user()) + "' ");
    }
    writer.println(">");
    writer.println("</div>");
    writer.println(
        "<label class='col-xs-2 control-label process-form-label' for='desc-id'>Description search</label>");
    writer.println("<div class='col-xs-4'>");
    writer.println(
        "<input name='desc' id='desc-id' class='form-control' type='text' placeholder='use % as wildcard' ");
    if (!StringUtil.isNullOrEmpty(queryParameter.description())) {
      writer.println("value='" + escapeAttribute(queryParameter.description()) + "' ");
    }
    writer.println(">");
    writer.println("</div>");
    writer.println("</div>");

    writer.println("<div class='form-group row'>");

    writer.println("<div class='col-xs-2' >");
    writer.println(
        "  <button class='btn btn-default btn-primary' type='submit' id='btnSubmitProcess'"
            + "data-loading-text='searching...' onclick='$(\"#btnSubmitProcess\").button(\"loading\")'>find</button>");
    // The clear button receives the configured default limit so the max results field is reset to
    // it rather than emptied.
    writer.println(
        "  <button class='btn btn-default' type='button' onclick='clearInputFields("
            + Settings.admin().getXciWeb().getMaxDBReturnNumber()
            + ")' data-toggle='tooltip' data-placement='bottom' title='Clear input fields.'><i class='bi bi-eraser-fill'></i></button>");
    writer.println("</div>");
    writer.println("<div class='col-xs-2' >");
    writer.println("<label class='checkbox-inline'>");
    writer.println("<input type='checkbox' name='complexonly' id='complexonly-id' "
        + (queryParameter.isComplexOnly() ? "checked='checked'" : "") + ">");
    writer.println("complex processes</label>");
    writer.println("</div>");
    writer.println("<div class='col-xs-2' >");
    writer.println("<label class='checkbox-inline'>");
    writer.println("<input type='checkbox' name='runningonly' id='runningonly-id' "
        + (queryParameter.isRunningOnly() ? "checked='checked'" : "") + ">");
    writer.println("running processes</label>");
    writer.println("</div>");

    writer.println("<div class='col-xs-2' style='display: table;'>");
    writer.println("<span class='input-group-addon'>PID</span>");
    writer.println(
        "<input name='pid' id='pid-id' class='form-control' type='text' placeholder='process id' ");
    if (!StringUtil.isNullOrEmpty(queryParameter.pid())) {
      writer.println("value='" + escapeAttribute(queryParameter.pid()) + "' ");
    }
    writer.println(">");
    writer.println("</div>");

    writer.println("<div class='col-xs-2' style='display: table;'>");
    writer.println("<span class='input-group-addon'>max results</span>");
    // After a parent pid query the limit field shows the number of related processes found,
    // because that query ran without a limit.
    var defaultMaxResult = queryParameter.maxResults();
    if (queryParameter.isFilterParentPid() && queryResult != null 
        && queryResult.results() != null && !queryResult.results().isEmpty()) {
      defaultMaxResult = queryResult.results().size();
    }
    writer.println(
        "<input name='maxresults' id='maxresults' class='form-control' type='number' min='1' value='" + defaultMaxResult + "' onchange='updateActualMaxValue()' >");
    writer.println("</div>");

    writer.println("</div>");

    writer.println("</form>");
  }


  /***
   * Write the process table to the HTML page.
   * 
   * @param writer    The HTML page.
   * @param results   The process query results.
   */
  private void writeProcessTable(PrintWriter writer, List<ProcessQueryResultEntry> results) {
    writer.println(
        "<table class='table table-bordered table-condensed process-table'>\n<thead><tr>\n<th class='col-xs-1'>Status</th>\n<th class='col-xs-6'>Description</th>\n"
            + "<th class='col-xs-1'>Start</th>\n<th class='col-xs-1'>End</th>\n<th class='col-xs-1'>User</th>\n<th class='col-xs-2'>Action</th>\n</tr></thead>\n<tbody>");
    for (int rowIndex = 0; rowIndex < results.size(); rowIndex++) {
      ProcessInfo.ProcessData process = results.get(rowIndex).process();
      // Entries without process data are skipped, but rowIndex still advances, so the stripe
      // pattern can repeat a colour after a skipped row.
      if (process == null) {
        continue;
      }
      Job.JobData job = results.get(rowIndex).job();
      String workDir = results.get(rowIndex).workDir();
      writeProcessRow(writer, process, job, workDir, rowIndex);
      writeProcessDetailsRow(writer, process, job, workDir);
    }
    writer.println("</tbody></table>");
  }


  /***
   * Write the clickable process row summary.
   * 
   * @param writer    The HTML page.
   * @param process   A {@link ProcessInfo.ProcessData} object of the process in the row, used for all data displayed in the summary row.
   * @param job       A {@link Job.JobData} object of the job in the row, used for the cancel, rerun and related processes buttons.
   * @param workDir   The job work directory path, used to find the compare result file.
   * @param rowIndex  The index of this row to choose the row stripe color.
   */
  private void writeProcessRow(PrintWriter writer, ProcessInfo.ProcessData process, Job.JobData job, String workDir, int rowIndex) {
    // The default date time format follows the JVM locale, unlike the fixed US format used for the
    // query form.
    DateFormat format = DateFormat.getDateTimeInstance();
    writer.println("<tr id='process-" + process.id
        + "-row' class='"
        + (rowIndex % 2 == 0 ? "process-table-striped-dark" : "process-table-striped-bright")
        + " process-table-row-hover' data-toggle='collapse' href='#process-" + process.id
        + "-details' onclick='processRowClickHandler(event, \"" + process.id + "\")'>");
    // status
    writer.println("<td>");
    if (process.status.intValue() == Status.RUNNING.getValue()) {
      writer.println(
          "<span class='label label-primary process-status-label'>" + Status.RUNNING.name() + "</span>");
    } else if (process.status.intValue() == Status.SUCCESS.getValue()) {
      writer.println(
          "<span class='label label-success process-status-label'>" + Status.SUCCESS.name() + "</span>");
    } else if (process.status.intValue() == Status.WARNING.getValue()) {
      writer.println(
          "<span class='label label-warning process-status-label' data-toggle='tooltip' data-placement='bottom' title='"
              + buildWarningsHTML(process, workDir) + "'>" + Status.WARNING.name() + "</span>");
    } else if (process.status.intValue() == Status.FAILED.getValue()) {
      writer.println(
          "<span class='label label-danger process-status-label' data-toggle='tooltip' data-placement='bottom' title='"
              + buildErrorMessageHTML(process) + "'>"
              + ((Activity.INTERRUPTED.getValue() == process.activity.intValue()) ? Activity.INTERRUPTED.name()
                  : Status.FAILED.name())
              + "</span>");
    } else {
      writer.println("<span class='label label-default process-status-label'>"
          + Status.valueOf(process.status.intValue()).name() + "</span>");
    }
    writer.println("</td>");
    // description
    writer.println(
        "<td>" + ((process.description == null) ? "" : HTMLUtil.escape(process.description)) + "</td>");
    // start time
    writer.println("<td>"
        + ((process.startDate == null) ? "" : format.format(process.startDate))
        + "</td>");
    // end time
    writer.println(
        "<td>" + ((process.endDate == null) ? "" : format.format(process.endDate)) + "</td>");
    // user
    writer.println("<td>" + ((process.username == null) ? "" : HTMLUtil.escape(process.username)) + "</td>");
    writer.println("<td style='text-align: right'>");
    // cancel button
    if (process.status.intValue() == Status.RUNNING.getValue()) {
      writer.println("<button type='button' class='btn btn-default btn-danger' onclick=\"cancelProcess('"
          + process.id
          + "', '" + job.id + "');event.stopPropagation();\""
          + " data-toggle='tooltip' data-placement='bottom' title='Cancel execution of this process.'><i class='bi bi-x-lg'></i></a></button>");
    }
    // rerun button
    if (process.status.intValue() == Status.SUCCESS.getValue()
        || process.status.intValue() == Status.FAILED.getValue()
        || process.status.intValue() == Status.WARNING.getValue()) {
      // List jobs can only be rerun while their list info file still exists, so the rerun button
      // is left out otherwise.
      if (Type.valueOf(job.type.intValue()) == Type.LIST_3DX || Type.valueOf(job.type.intValue()) == Type.LIST_PDM) {
        if (JobUtil.doesListInfoFileExist(job.parameter.get("LIST_INFO_ID"))) {
          writer.println("<button type='button' class='btn btn-default' onclick=\"showModalFromProcessView(event, '"
              + Type.valueOf(job.type.intValue()).name()
              + "', '" + process.id + "')\""
              + " data-toggle='tooltip' data-placement='bottom' title='Rerun this process.'><i class='bi bi-repeat'></i></a></button>");
        } else {
          LOG.debug("no rerun button for list process {} because list info file does not exist anymore", process.id);
        }
      } else {
        writer.println("<button type='button' class='btn btn-default' onclick=\"showModalFromProcessView(event, '"
            + Type.valueOf(job.type.intValue()).name() + "', '" + process.id
            + "')\""
            + " data-toggle='tooltip' data-placement='bottom' title='Rerun this process.'><i class='bi bi-repeat'></i></a></button>");
      }
    }
    // compare view button
    if (Files.exists(Paths.get(workDir, "compare-result.json"))) {
      writer.println("<a role='button' class='btn btn-default' href='./CompareResult?pid=" + process.id
          + "' target='_blank'"
          + " data-toggle='tooltip' data-placement='bottom' title='Open result in Compare view.' onclick='event.stopPropagation();'><i class='bi bi-arrow-left-right'></i></a></a>");
    }
    // open subprocesses button
    if (JobReceiver.COMPLEX_JOB_TYPES.contains(job.type)) {
      writer.println("<a role='button' class='btn btn-default' href='./Process?filterpid=true&pid=" + process.id
          + "'"
          + " data-toggle='tooltip' data-placement='bottom' title='Query for related processes.' onclick='event.stopPropagation();'><i class='bi bi-funnel'></i></a></button>");
    }
    // expand toggle button
    writer.println("<button type='button' class='btn btn-primary' data-toggle='collapse' href='#process-"
        + process.id + "-details' onclick='toggleRowExpandIcon(\"" + process.id + "\");'><i id='process-" + process.id
        + "-toggle-icon' class='bi bi-chevron-down'></i></button>");
    writer.println("</td>");
    writer.println("</tr>");
  }


  /***
   * Writes the expandable details part of a process row, the parameters table and log files.
   * 
   * @param writer    The HTML page.
   * @param process   A {@link ProcessInfo.ProcessData} object of the process in the row, used for all data displayed in the details.
   * @param job       A {@link Job.JobData} object of the job in the row, used to write all job parameters and log files.
   * @param workDir   The job work directory path, used to find the validation file and compare result file.
   */
  private void writeProcessDetailsRow(PrintWriter writer, ProcessInfo.ProcessData process, Job.JobData job, String workDir) {
    // Only SUCCESS, FAILED and WARNING count as finished; any other status shows the parameters
    // tab alone as active.
    boolean isFinishedJob = (process.status.intValue() == Status.SUCCESS.getValue()
        || process.status.intValue() == Status.FAILED.getValue()
        || process.status.intValue() == Status.WARNING.getValue());
    boolean hasErrorOrWarning = process.status.intValue() == Status.FAILED.getValue()
        || process.status.intValue() == Status.WARNING.getValue();
    boolean hasWorkingDir = !StringUtil.isNullOrEmpty(workDir);
    boolean reportExists = Report.jobReportExists(process.id);
    boolean hasValidationFile = hasWorkingDir
        && Files.exists(Paths.get(workDir, PdmExportValidationObject.getValidationFileName(job.id)));
    boolean hasCompareResultFile = hasWorkingDir && Files.exists(Paths.get(workDir, "compare-result.csv"));
    boolean hasListFile = (Type.valueOf(job.type.intValue()) == Type.LIST_PDM
        || Type.valueOf(job.type.intValue()) == Type.LIST_3DX)
            && JobUtil.doesListInfoFileExist(job.parameter.get("LIST_INFO_ID"));
    writer.println("<tr id='process-" + process.id
        + "-details' class='collapse' onmouseenter='forceHoverOutline(" + process.id + ")' onmouseleave='removeForcedHoverOutline("
        + process.id + ")'>");
    writer.println("<td colspan=\"6\">\n  <div class=\"row\">\n    <div class=\"col-sm-12\">\n      <div class=\"row\" style=\"display: flex;\">\n        <div class=\"col-sm-2\" style=\"display: flex;flex-direction:column;justify-content:space-between;\">\n          <div class=\"panel-body\">\n            <ul class=\"nav nav-pills nav-stacked\">");
    if (isFinishedJob && hasErrorOrWarning) {
      writer.println(
          "<li class='active'><a href='#process-" + process.id + "-errors' data-toggle='tab'>Errors</a></li>");
    }
    if (isFinishedJob && hasWorkingDir) {
      writer.println(
          "<li" + (hasErrorOrWarning ? "" : " class='active'") + "><a href='#process-" + process.id
              + "-log' data-toggle='tab'>Log Info</a></li>");
    }
    // Exactly one tab is marked active: Errors when the job finished with errors or warnings, else
    // Log Info when a work directory exists, else Parameters; the panes below use the same
    // conditions.
    writer.println("<li" + ((!isFinishedJob || !(hasErrorOrWarning || hasWorkingDir)) ? " class='active'" : "")
        + "><a href='#process-" + process.id + "-parameters' data-toggle='tab'>Parameters</a></li>");
    if (hasListFile) {
      writer.println(
          "<li><a href='#process-" + process.id + "-list-objects' data-toggle='tab'>List Objects</a></li>");
    }
    if (isFinishedJob && reportExists) {
      writer.println("<li onclick='displayReport(\"" + process.id + "\")'>"
          + "<a href='#process-" + process.id + "-report' data-toggle='tab'>Report</a>"
          + "</li>");
    }
    writer.println("</ul>\n</div>");
    writer.println(
        "<div style=\"flex-grow: 1; display: flex; flex-direction: column; justify-content: flex-end;\">\n<div class=\"panel-body\" style=\"position: sticky; bottom: 0;\">");
    writer.println("<button type='button' class='btn btn-default' style='width: 100%;' data-toggle='collapse' href='#process-"
        + process.id
        + "-details' onclick='toggleRowExpandIcon(\"" + process.id + "\")'>");
    writer.println("<i class='bi bi-chevron-up'></i>\n</button>\n</div>\n</div>");
    writer.println("</div>");
    writer.println("<div class='col-sm-10'>\n  <div class='tab-content'>");
    if (isFinishedJob && hasErrorOrWarning) {
      writer.println(
          "<div id='process-" + process.id + "-errors' class='tab-pane fade panel-body active in'>");
      String errorMessage = buildErrorMessageHTML(process);
      if (!StringUtil.isNullOrEmpty(errorMessage)) {
        writer.println(
            "<strong>Error message:</strong><p>" + errorMessage + "</p>");
      }
      String compareError = buildCOMReconErrorMessageHTML(process, workDir);
      if (!StringUtil.isNullOrEmpty(compareError)) {
        writer.println(
            "<strong>COMRecon error message:</strong><p>" + compareError
                + "</p>");
      }
      String warnings = buildWarningsHTML(process, workDir);
      if (!StringUtil.isNullOrEmpty(warnings)) {
        writer.println("<strong>Warnings:</strong><p>" + warnings + "</p>");
      }
      String errorStackTrace = buildErrorStackTraceHTML(process);
      if (!StringUtil.isNullOrEmpty(errorStackTrace)) {
        writer.println(
            "<strong>Error stacktrace:</strong><p>" + errorStackTrace + "</p>");
      }
      writer.println("</div>");
    }
    if (isFinishedJob && hasWorkingDir) {
      writer.println("<div id='process-" + process.id + "-log' class='tab-pane fade panel-body"
          + ((hasErrorOrWarning) ? "" : " active in") + "'>");
      writer.println("<strong>Job ID: </strong>" + job.id + "<br>"
          + "<strong>Work Directory: </strong>" + workDir + "<br>"
          + "<strong> Process ID: </strong>" + process.id + "<p/>");
      writer.println("<p>");
      writer.println("<button class='btn btn-primary' onclick=\"downloadJobInfo('" + job.id + "')\">"
          + "Download</button>");
      if (hasValidationFile) {
        writer.println(
            "<button class='btn btn-default' onclick=\"downloadValidationResult('" + job.id + "')\">"
                + "Download validation result</button>");
      }
      if (hasCompareResultFile) {
        writer.println(
            "<button class='btn btn-default' onclick=\"downloadCompareResult('" + job.id + "')\">"
                + "Download compare result</button>");
      }
      writer.println("</p>");
      writer.println(buildLogInfoFileListHTML(process, job));
      writer.println("</div>");
    }
    writer.println("<div id='process-" + process.id + "-parameters' class='tab-pane fade panel-body"
        + ((isFinishedJob && (hasErrorOrWarning || hasWorkingDir)) ? "'" : " active in'") + ">");
    writer.println("<table class='table table-striped table-bordered table-hover'>\n"
        + "<thead>\n<tr>\n<th>Parameter</th>\n<th>Value</th>\n</tr>\n</thead>\n<tbody>\n");
    // Parameters are sorted by key so the table order is stable between requests.
    writer.println(job.parameter.entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .map(e -> "<tr><td>" + HTMLUtil.escape(String.valueOf(e.getKey())) + "</td><td>"
            + HTMLUtil.escape(String.valueOf(e.getValue())) + "</td></tr>")
        .collect(Collectors.joining()));
    writer.println("</tbody>\n</table>\n</div>");
    // The List Objects tab link is written whenever the list file exists, but its pane only when
    // the list loads and is not empty.
    if (hasListFile) {
      JSONArray listInfo = null;
      try {
        listInfo = JobUtil.getJsonListInfo(job.parameter.get("LIST_INFO_ID"));
      } catch (XciException e) {
        LOG.atError().withThrowable(e).log("failed to load list data for process {}: {}", process.id, e.getMessage());
      }
      if (listInfo != null && !listInfo.isEmpty()) {
        writer.println(
            "<div id='process-" + process.id + "-list-objects' class='tab-pane fade panel-body'>");
        writer.println(
            "<table class='table table-striped table-bordered table-hover'>\n"
                + "<thead>\n<tr>\n<th>Type</th>\n<th>Name</th>\n<th>Revision</th>\n</tr>\n</thead>\n<tbody>\n");
        for (int i = 0; i < listInfo.length(); i++) {
          JSONObject listObject = listInfo.getJSONObject(i);
          writer.println("<tr><td>" + HTMLUtil.escape(listObject.getString("type")) + "</td><td>"
              + HTMLUtil.escape(listObject.getString("name")) + "</td><td>"
              + HTMLUtil.escape(listObject.getString("revision")) + "</td><td class='hidden'>"
              + HTMLUtil.escape(listObject.getString("uid"))
              + "</td></tr>");
        }
        writer.println("</tbody>\n</table>\n</div>");
      }
    }
    if (isFinishedJob && reportExists) {
      writer.println("<div id='process-" + process.id + "-report' class='tab-pane fade panel-body'>");
      writer.println("<div class='row' style='display: flex;align-items: center;'>");
      writer.println("<div class='col-sm-10'>report_" + process.id + ".log</div>");
      writer.println("<div class='col-sm-2' style='text-align:right'>"
          + "<button class='btn btn-primary' onclick=\"downloadReport('" + process.id + "')\">Download</button>"
          + "</div>");
      writer.println("</div>");
      writer.println(
          "<div class='row' id='process-" + process.id + "-report-display'>" + "<div class='col-sm-12'>" + "<p>"
              + "<pre class='hidden' style='white-space:pre-wrap'>" + "</pre>" + "</p>" + "</div>" + "</div>");
      writer.println("</div>");
    }
    writer.println("</div>\n</div>\n</div>\n</div>\n</div>\n</td>\n</tr>");
  }

  /***
   * Format error message into html string. \n is replaced with <br>.
   * 
   * @param process      The process containing the error message.
   * @return The formatted html containing the error message.
   */
  private String buildErrorMessageHTML(ProcessInfo.ProcessData process) {
    String errorMessage = process.errorMsg;
    String html = "";
    if (errorMessage != null) {
      // The message is escaped before newlines become line breaks, so the inserted br tags are the
      // only markup kept.
      html = HTMLUtil.escape(errorMessage).replaceAll("\n", "<br>");
    }
    return html;
  }

  /***
   * Format error stack trace into html string. \n is replaced with <br>.
   * 
   * @param process      The process containing the error stack trace.
   * @return The formatted html containing the error stack trace.
   */
  private String buildErrorStackTraceHTML(ProcessInfo.ProcessData process) {
    String errorStackTrace = process.errorStackTrace;
    String html = "";
    if (errorStackTrace != null) {
      html = HTMLUtil.escape(errorStackTrace).replaceAll("\n", "<br>");
    }
    return html;
  }

  /***
   * Load, format and return the COMRecon error if the process failed with a COMRecon error.
   * 
   * @param process      The process to load the COMRecon error message for.
   * @param workDir      The work directory of the process containing the COMRecon error file if the process failed with one.
   * @return The formatted html string containing the COMRecon error or an empty string in all other cases.
   */
  private String buildCOMReconErrorMessageHTML(ProcessInfo.ProcessData process, String workDir) {
    String html = "";
    if (process.status.intValue() == Status.FAILED.getValue()) {
      if (!StringUtil.isNullOrEmpty(workDir)) {
        Path errorFile = Paths.get(workDir, "CatUpdateError.txt");
        if (Files.exists(errorFile)) {
          try {
            // Each line is escaped separately and joined with br tags, so an empty file gives an
            // empty string and no section is shown.
            html = Files.readAllLines(errorFile).stream()
                .map(line -> HTMLUtil.escape(line))
                .collect(Collectors.joining("<br>"));
          } catch (Throwable t) {
            LOG.atError().withThrowable(t).log("failed to read COMRecon error file for display in process servlet: {}",
                t.getMessage());
            html = "Failed to read COMRecon error file: " + t.getMessage() + "!";
          }
        }
      }
    }
    return html;
  }

  /***
   * Load and format the warnings html if the process finished with a warnings.
   * 
   * @param process      The process to load the warnings file for.
   * @param workDir      The work directory of the process containing the warnings file if the process finished with warnings.
   * @return The formatted html string containing the warnings file content or an empty string in all other cases.
   */
  private String buildWarningsHTML(ProcessInfo.ProcessData process, String workDir) {
    String html = "";
    if (process.status.intValue() == Status.WARNING.getValue()) {
      if (!StringUtil.isNullOrEmpty(workDir)) {
        Path warningsFile = Paths.get(workDir, "warning.txt");
        if (Files.exists(warningsFile)) {
          try {
            html = Files.readAllLines(warningsFile).stream()
                .map(line -> HTMLUtil.escape(line))
                .collect(Collectors.joining("<br>"));
          } catch (Throwable t) {
            LOG.atError().withThrowable(t).log("failed to read warnings file for display in process servlet: {}",
                t.getMessage());
            html = "Failed to read warnings file: " + t.getMessage() + "!";
          }
        }
      }
    }
    return html;
  }

  /***
   * Load and format a log file file list html for a specific job.
   * 
   * @param process The process to load the log files for.
   * @param job     The job to load the log files for.
   * @return The formatted html containing the log file file names as list.
   */
  private String buildLogInfoFileListHTML(ProcessInfo.ProcessData process, Job.JobData job) {
    List<String> fileList = JobInfoUtil.getFileList(job.id);
    String html = "<ul id='process-" + process.id + "-filelist'>";
    for (String file : fileList) {
      html += "<li>" + HTMLUtil.escape(file) + "</li>";
    }
    html += "</ul>";
    return html;
  }


  /***
   * Format the datetime string according to XCIs standard format.
   * 
   * @param input The unformatted datetime string.
   * @return The formatted datetime string, the input itself if it was null or empty, or null if it could not be parsed.
   */
  private String checkDateInput(String input) {
    if (!StringUtil.isNullOrEmpty(input)) {
      String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
      String DATE_FORMAT = "yyyy-MM-dd";
      // Both accepted input forms are rewritten to the seconds format, e.g. "2020-01-31" becomes
      // "2020-01-31 00:00:00".
      DateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.US);
      DateUtil d = new DateUtil();
      Date date = null;
      try {
        date = d.parseDate(TIME_FORMAT, input);
        input = sdf.format(date);
      } catch (ParseException ex) {
        LOG.debug("parseDate " + TIME_FORMAT + " failed: " + ex.getMessage());
        try {
          date = d.parseDate(DATE_FORMAT, input);
          input = sdf.format(date);
        } catch (ParseException e) {
          LOG.debug("parseDate " + DATE_FORMAT + " failed: " + ex.getMessage());
          input = null;
        }
      }
    }
    return input;
  }


  /***
   * Read the provided value of a specific query parameter.
   * 
   * @param request        The http request containing all parameters.
   * @param parameterName  The parameter name.
   * 
   * @return the trimmed parameter or null if it wasn't provided.
   */
  @Override
  protected String getParameter(HttpServletRequest request, String parameterName) {
    String parameter = request.getParameter(parameterName);
    // Values are trimmed, so a parameter of only spaces ends up empty and counts as not given.
    if (parameter != null) {
      parameter = parameter.trim();
    }
    return parameter;
  }


  /***
   * Parses a datetime string and formats it into a Timestamp object.
   * 
   * @param DateString A datetime string in the format yyyy-MM-dd HH:mm:ss or yyyy-MM-dd
   * @return A Timestamp object or null if the string is null or has an other format.
   */
  private Timestamp parseDateToSQLTimestamp(String DateString) {
    Timestamp formattedDate = null;
    if (!StringUtil.isNullOrEmpty(DateString)) {
      String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
      String DATE_FORMAT = "yyyy-MM-dd";
      DateUtil d = new DateUtil();
      Date date = null;
      try {
        date = d.parseDate(TIME_FORMAT, DateString);
        formattedDate = new Timestamp(date.getTime());
      } catch (ParseException e) {
        LOG.debug("parseDate " + TIME_FORMAT + " failed: " + e.getMessage());
        try {
          date = d.parseDate(DATE_FORMAT, DateString);
          formattedDate = new Timestamp(date.getTime());
        } catch (ParseException ex) {
          LOG.debug("parseDate " + DATE_FORMAT + " failed: " + e.getMessage());
          formattedDate = null;
        }
      }
    }
    return formattedDate;
  }
}
