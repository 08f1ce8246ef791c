/*
 * Serves the job page in two modes, and doPost hands every request to doGet. A feature flag in the
 * settings gates both modes. An AJAX request sends a JSON list of job ids, and the "removeLines"
 * action passes them to JobManager.removeJobs and answers with a JSON result. A normal request
 * renders a filter form of type and status checkboxes. After a submit, it asks a service
 * transaction context for matching job ids, loads each job and writes it as a table row, then
 * releases the context. Tasklogger start and end calls wrap every request, including early returns
 * and thrown errors.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.jobs.JobManager;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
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

/**
 * Page framing, session lookup, login redirect and JSON result text come from helpers inherited
 * from XCIServlet; of those helpers, only getParameter is overridden here.
 */
public class JobServlet extends XCIServlet {
	private static final long serialVersionUID = 7610241430456566831L;

	private static final Logger LOG = LogManager.getLogger(JobServlet.class);

	public JobServlet() {
	}

	/**
	 * POST is handled exactly like GET: the filter form posts to ./Job, and the removeLines body
	 * is read by doGet.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// The same METHOD string is passed to Tasklogger.startFunction here and to endFunction in
		// the outer finally, so every start is paired with an end.
		final String METHOD = "JobServlet.doGet";
		Tasklogger.startFunction(METHOD);
		LOG.debug("running ProcessServlet");

		try {
			// A missing features block, a missing job servlet entry or a disabled flag all give
			// 403 before the session is looked at, for both AJAX and page requests.
			if (Settings.general().getFeatures() == null
					|| Settings.general().getFeatures().getJobServlet() == null
					|| !Settings.general().getFeatures().getJobServlet().isEnabled()) {
				LOG.error("Attempted to call disabled job servlet.");
				res.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}

			// are we currently logged in
			String sUser = getSessionUser(req);

			// determine if this is an AJAX-request
			if ("XMLHttpRequest".equals(req.getHeader("X-Requested-With"))) {
				// The action comes through the trimmed getParameter below, so " removeLines "
				// still matches the case label.
				String action = getParameter(req, "action");
				LOG.debug("action [" + action + "]");
				// An AJAX call without a session user gets a bare 500 with no body and no redirect
				// to the login page.
				if (StringUtil.isNullOrEmpty(sUser)) {
					res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				// The session id is used only in the debug log line after removal.
				String sessionID = req.getSession().getId() ;
				res.setCharacterEncoding("UTF-8");
				PrintWriter pw = res.getWriter();
				// Switching on a null String throws NullPointerException, so a missing action is
				// mapped to "" and falls to the 400 default, which writes no body.
				switch(action == null ? "" : action) {
					case "removeLines":
						String msg = "";
						String status = "";
						try {
							int cnt = 0;
							// The body must be a JSON array of objects, e.g.
							// [{"job_id":"a"},{"job_id":"b"}] gives ["a","b"]; an empty array []
							// skips removeJobs and reports "Removed 0 Jobs.".
							List<String> idlist = getIdListFromInput(req.getInputStream(), req.getCharacterEncoding());
							if (!idlist.isEmpty()) {
								cnt = JobManager.get().removeJobs(idlist.toArray(new String[idlist.size()]));
							}
							msg = "Removed " + cnt + " Jobs.";
							status = "OK";
							res.setStatus(HttpServletResponse.SC_OK);
						}
						catch (Exception e) {
							res.setContentType("application/json");
							msg = e.getMessage();
							status = "Error";
							res.setStatus(HttpServletResponse.SC_ACCEPTED);
						}
						LOG.debug("removeLines " + sessionID + " finished");
						res.setContentType("application/json");
						pw.write(getJsonResult(msg, status));
						break;
					default:
						res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						break;
				}
				// The writer is flushed and closed for both switch branches, ending the response
				// before the page-rendering code below is reached.
				pw.flush();
				pw.close();
				return;
			}

			setResponseHeader(res);

			// we are not logged in, redirect to login
			if (StringUtil.isNullOrEmpty(sUser)) {
				redirectToLogin(req, res);
				return;
			}
			// Decides two things for this render: whether the type and QUEUED/RUNNING/WAITING/
			// WAITING_ERROR boxes are drawn checked regardless of the parameters, and whether the
			// job query runs at all.
			boolean bFirstRun = false;
			String sDescSearch = getParameter(req, "descsearch");
			if (!StringUtil.isNullOrEmpty(sDescSearch)) {
				bFirstRun = false;
			}

			// Only the exact trimmed value "true" marks a submit. A plain visit to /Job without
			// parameters is a first run: the type boxes and the four active status boxes are drawn
			// checked and no query runs. The hidden field written further down makes every later
			// form submit a non-first run.
			String buttonPressed = getParameter(req, "buttonpressed");
			if(buttonPressed == null || !buttonPressed.equals("true"))
				bFirstRun = true;

			// set output format
			res.setCharacterEncoding("UTF-8");
			PrintWriter out = res.getWriter();

			// create HTML
			writeHtmlStart(out);
			String[] scripts = new String[1];
			scripts[0] = "<script src='./js/JobServlet.js'></script>";
			writeHtmlHead(out, res.getCharacterEncoding(), "Job", scripts);
			writeBodyStart(out);
			writeNavBar(out, "Job", sUser);
			writeContentStart(out);
			// create Page Header
			writeXciHeader(out, "Job");

			// @formatter:off
			out.println("<form class='form-horizontal well' method='POST' action='./Job' target='_self'>");
			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label' for='descsearch'>Description search</label>");
			out.println("<div class='col-xs-10'>");
			// The search text is escaped because it is echoed into a single-quoted value
			// attribute.
			out.println("<input name='descsearch' id='descsearch' class='form-control' type='text' placeholder='use % as wildcard' ");
			if(!StringUtil.isNullOrEmpty(sDescSearch))
				out.println("value='" + escapeHtml(sDescSearch) + "' ");
			out.println(">");
			out.println("</div>");
			out.println("</div>");

			// A checked HTML checkbox without a value attribute is submitted as "on", and an
			// unchecked one is not sent at all. A missing box therefore reads as null, and so as
			// false.
			boolean bType_OBJECT_PDM = "on".equalsIgnoreCase(getParameter(req, Type.OBJECT_PDM.name()));
			boolean bType_OBJECT_3DX = "on".equalsIgnoreCase(getParameter(req, Type.OBJECT_3DX.name()));
			boolean bType_FOLDER_PDM = "on".equalsIgnoreCase(getParameter(req, Type.FOLDER_PDM.name()));
			boolean bType_FOLDER_3DX = "on".equalsIgnoreCase(getParameter(req, Type.FOLDER_3DX.name()));
			boolean bType_LIST_PDM = "on".equalsIgnoreCase(getParameter(req, Type.LIST_PDM.name()));
			boolean bType_LIST_3DX = "on".equalsIgnoreCase(getParameter(req, Type.LIST_3DX.name()));
			boolean bType_UPDATE_IN_3DX = "on".equalsIgnoreCase(getParameter(req, Type.UPDATE_IN_3DX.name()));
			boolean bType_REVISE_IN_3DX = "on".equalsIgnoreCase(getParameter(req, Type.REVISE_IN_3DX.name()));
			boolean bType_CONFIGURATION_3DX = "on".equalsIgnoreCase(getParameter(req, Type.CONFIGURATION_3DX.name()));
			boolean bType_SEND_ATTACHED_CONFIGURATION_TO_3DX = "on".equalsIgnoreCase(getParameter(req, Type.SEND_ATTACHED_CONFIGURATION_TO_3DX.name()));
			boolean bType_SEND_CONFIGURATION_TO_3DX = "on".equalsIgnoreCase(getParameter(req, Type.SEND_CONFIGURATION_TO_3DX.name()));
			boolean bType_SEND_SINGLE_CONFIGURATION_TO_3DX = "on".equalsIgnoreCase(getParameter(req, Type.SEND_SINGLE_CONFIGURATION_TO_3DX.name()));
			boolean bType_PARALLEL_OBJECT_PDM = "on".equalsIgnoreCase(getParameter(req, Type.PARALLEL_OBJECT_PDM.name()));
			boolean bType_PARALLEL_OBJECT_3DX = "on".equalsIgnoreCase(getParameter(req, Type.PARALLEL_OBJECT_3DX.name()));
			boolean bType_STRUCTURE_COMPARE_PDM = "on".equalsIgnoreCase(getParameter(req, Type.STRUCTURE_COMPARE_PDM.name()));
			boolean bType_STRUCTURE_COMPARE_3DX = "on".equalsIgnoreCase(getParameter(req, Type.STRUCTURE_COMPARE_3DX.name()));

			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label'>Type filter</label>");
			// A box is drawn checked on a first run, or when its parameter was "on". For example,
			// a submit with only OBJECT_PDM checked redraws only that type box as checked.
			out.println("<label class='checkbox-inline'><input type='checkbox' name='OBJECT_PDM' id='OBJECT_PDM-id'" +
					((!bFirstRun && !bType_OBJECT_PDM) ? "" : " checked='checked'") + ">" + Type.OBJECT_PDM.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='OBJECT_3DX' id='OBJECT_3DX-id'" +
					((!bFirstRun && !bType_OBJECT_3DX) ? "" : " checked='checked'") + ">" + Type.OBJECT_3DX.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='FOLDER_PDM' id='FOLDER_PDM-id'" +
					((!bFirstRun && !bType_FOLDER_PDM) ? "" : " checked='checked'") + ">" + Type.FOLDER_PDM.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='FOLDER_3DX' id='FOLDER_3DX-id'" +
					((!bFirstRun && !bType_FOLDER_3DX) ? "" : " checked='checked'") + ">" + Type.FOLDER_3DX.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='LIST_PDM' id='LIST_PDM-id'" +
					((!bFirstRun && !bType_LIST_PDM) ? "" : " checked='checked'") + ">" + Type.LIST_PDM.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='LIST_3DX' id='LIST_3DX-id'" +
					((!bFirstRun && !bType_LIST_3DX) ? "" : " checked='checked'") + ">" + Type.LIST_3DX.name() + "</label>");
			out.println("</div>");

			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label'></label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='UPDATE_IN_3DX' id='UPDATE_IN_3DX-id'" +
					((!bFirstRun && !bType_UPDATE_IN_3DX) ? "" : " checked='checked'") + ">" + Type.UPDATE_IN_3DX.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='REVISE_IN_3DX' id='REVISE_IN_3DX-id'" +
					((!bFirstRun && !bType_REVISE_IN_3DX) ? "" : " checked='checked'") + ">" + Type.REVISE_IN_3DX.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='CONFIGURATION_3DX' id='CONFIGURATION_3DX-id'" +
					((!bFirstRun && !bType_CONFIGURATION_3DX) ? "" : " checked='checked'") + ">" + Type.CONFIGURATION_3DX.name() + "</label>");
			out.println("</div>");

			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label'></label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='SEND_ATTACHED_CONFIGURATION_TO_3DX' id='SEND_ATTACHED_CONFIGURATION_TO_3DX-id'" +
					((!bFirstRun && !bType_SEND_ATTACHED_CONFIGURATION_TO_3DX) ? "" : " checked='checked'") + ">" + Type.SEND_ATTACHED_CONFIGURATION_TO_3DX.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='SEND_CONFIGURATION_TO_3DX' id='SEND_CONFIGURATION_TO_3DX-id'" +
					((!bFirstRun && !bType_SEND_CONFIGURATION_TO_3DX) ? "" : " checked='checked'") + ">" + Type.SEND_CONFIGURATION_TO_3DX.name() + "</label>");
			out.println("</div>");

			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label'></label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='SEND_SINGLE_CONFIGURATION_TO_3DX' id='SEND_SINGLE_CONFIGURATION_TO_3DX-id'" +
					((!bFirstRun && !bType_SEND_SINGLE_CONFIGURATION_TO_3DX) ? "" : " checked='checked'") + ">" + Type.SEND_SINGLE_CONFIGURATION_TO_3DX.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='PARALLEL_OBJECT_PDM' id='PARALLEL_OBJECT_PDM-id'" +
					((!bFirstRun && !bType_PARALLEL_OBJECT_PDM) ? "" : " checked='checked'") + ">" + Type.PARALLEL_OBJECT_PDM.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='PARALLEL_OBJECT_3DX' id='PARALLEL_OBJECT_3DX-id'" +
					((!bFirstRun && !bType_PARALLEL_OBJECT_3DX) ? "" : " checked='checked'") + ">" + Type.PARALLEL_OBJECT_3DX.name() + "</label>");
			out.println("</div>");

			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label'></label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='STRUCTURE_COMPARE_PDM' id='STRUCTURE_COMPARE_PDM-id'" +
					((!bFirstRun && !bType_STRUCTURE_COMPARE_PDM) ? "" : " checked='checked'") + ">" + Type.STRUCTURE_COMPARE_PDM.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='STRUCTURE_COMPARE_3DX' id='STRUCTURE_COMPARE_3DX-id'" +
					((!bFirstRun && !bType_STRUCTURE_COMPARE_3DX) ? "" : " checked='checked'") + ">" + Type.STRUCTURE_COMPARE_3DX.name() + "</label>");
			out.println("</div>");

			// The status flags are read the same way as the type flags, from parameters named
			// after the Status constants.
			boolean bStatus_RUNNING = "on".equalsIgnoreCase(getParameter(req, Status.RUNNING.name()));
			boolean bStatus_QUEUED = "on".equalsIgnoreCase(getParameter(req, Status.QUEUED.name()));
			boolean bStatus_WAITING = "on".equalsIgnoreCase(getParameter(req, Status.WAITING.name()));
			boolean bStatus_WAITING_ERROR = "on".equalsIgnoreCase(getParameter(req, Status.WAITING_ERROR.name()));
			boolean bStatus_ERROR = "on".equalsIgnoreCase(getParameter(req, Status.ERROR.name()));
			boolean bStatus_ABORTED = "on".equalsIgnoreCase(getParameter(req, Status.ABORTED.name()));
			boolean bStatus_FINISHED = "on".equalsIgnoreCase(getParameter(req, Status.FINISHED.name()));

			out.println("<div class='form-group row'>");
			out.println("<label class='col-xs-2 col-form-label'>Status filter</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='QUEUED' id='QUEUED-id'" +
					((!bFirstRun && !bStatus_QUEUED) ? "" : " checked='checked'") + ">" + Status.QUEUED.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='RUNNING' id='RUNNING-id'" +
					((!bFirstRun && !bStatus_RUNNING) ? "" : " checked='checked'") + ">" + Status.RUNNING.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='WAITING' id='WAITING-id'" +
					((!bFirstRun && !bStatus_WAITING) ? "" : " checked='checked'") + ">" + Status.WAITING.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='WAITING_ERROR' id='WAITING_ERROR-id'" +
					((!bFirstRun && !bStatus_WAITING_ERROR) ? "" : " checked='checked'") + ">" + Status.WAITING_ERROR.name() + "</label>");
			// ERROR, ABORTED and FINISHED ignore bFirstRun, so on a first visit they start
			// unchecked while QUEUED, RUNNING, WAITING and WAITING_ERROR start checked.
			out.println("<label class='checkbox-inline'><input type='checkbox' name='ERROR' id='ERROR-id'" +
					(bStatus_ERROR ? " checked='checked'" : "") + ">" + Status.ERROR.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='ABORTED' id='ABORTED-id'" +
					(bStatus_ABORTED ? " checked='checked'" : "") + ">" + Status.ABORTED.name() + "</label>");
			out.println("<label class='checkbox-inline'><input type='checkbox' name='FINISHED' id='FINISHED-id'" +
					(bStatus_FINISHED ? " checked='checked'" : "") + ">" + Status.FINISHED.name() + "</label>");
			out.println("</div >");
			// Sending buttonpressed=true with every submit is what makes bFirstRun false on the
			// next request.
			out.println("<input type='hidden' name='buttonpressed' value='true' />");
			// The onclick switches the button into its loading text via jQuery while the search
			// request is under way.
			out.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='find-button-id'" +
					"data-loading-text='searching...' onclick='$(\"#find-button-id\").button(\"loading\")'>find</button>");
			out.println("</form>");
			// @formatter:on

			out.println("<hr>");

			// The database is touched only after a form submit, never on a first visit.
			if(bFirstRun == false) {
				TransactionContext ctx = null;
				try {
					// The context is released in the finally below even when it is null or the
					// query throws, so every get is matched by a release.
					ctx = DBServiceConnection.getInstance().getServiceTransactionContext();

					if (ctx != null) {
						String[] ids = new String[0];
						// The query runs only if one of these statuses is checked. With no status
						// checked, ids stays an empty array, and only the empty table and
						// the remove button are written.
						if (bStatus_QUEUED || bStatus_RUNNING || bStatus_WAITING || bStatus_WAITING_ERROR || bStatus_ERROR
								|| bStatus_ABORTED || bStatus_FINISHED) {
							// Each checked type contributes its numeric getValue, and an unchecked
							// type adds nothing; the list may end up empty when no type is
							// checked.
							List<Integer> typeList = new ArrayList<>();
							if(bType_OBJECT_PDM)
								typeList.add(Type.OBJECT_PDM.getValue());
							if(bType_OBJECT_3DX)
								typeList.add(Type.OBJECT_3DX.getValue());
							if(bType_FOLDER_PDM)
								typeList.add(Type.FOLDER_PDM.getValue());
							if(bType_FOLDER_3DX)
								typeList.add(Type.FOLDER_3DX.getValue());
							if(bType_LIST_PDM)
								typeList.add(Type.LIST_PDM.getValue());
							if(bType_LIST_3DX)
								typeList.add(Type.LIST_3DX.getValue());
							if(bType_UPDATE_IN_3DX)
								typeList.add(Type.UPDATE_IN_3DX.getValue());
							if(bType_REVISE_IN_3DX)
								typeList.add(Type.REVISE_IN_3DX.getValue());
							if(bType_CONFIGURATION_3DX)
								typeList.add(Type.CONFIGURATION_3DX.getValue());
							if(bType_SEND_ATTACHED_CONFIGURATION_TO_3DX)
								typeList.add(Type.SEND_ATTACHED_CONFIGURATION_TO_3DX.getValue());
							if(bType_SEND_CONFIGURATION_TO_3DX)
								typeList.add(Type.SEND_CONFIGURATION_TO_3DX.getValue());
							if(bType_SEND_SINGLE_CONFIGURATION_TO_3DX)
								typeList.add(Type.SEND_SINGLE_CONFIGURATION_TO_3DX.getValue());
							if(bType_PARALLEL_OBJECT_PDM)
								typeList.add(Type.PARALLEL_OBJECT_PDM.getValue());
							if(bType_PARALLEL_OBJECT_3DX)
								typeList.add(Type.PARALLEL_OBJECT_3DX.getValue());
							if(bType_STRUCTURE_COMPARE_PDM)
								typeList.add(Type.STRUCTURE_COMPARE_PDM.getValue());
							if(bType_STRUCTURE_COMPARE_3DX)
								typeList.add(Type.STRUCTURE_COMPARE_3DX.getValue());

							List<Integer> statusList = new ArrayList<>();
							if (bStatus_QUEUED)
								statusList.add(Status.QUEUED.getValue());
							if (bStatus_RUNNING)
								statusList.add(Status.RUNNING.getValue());
							if (bStatus_WAITING)
								statusList.add(Status.WAITING.getValue());
							if (bStatus_WAITING_ERROR)
								statusList.add(Status.WAITING_ERROR.getValue());
							if (bStatus_ERROR)
								statusList.add(Status.ERROR.getValue());
							if (bStatus_ABORTED)
								statusList.add(Status.ABORTED.getValue());
							if (bStatus_FINISHED)
								statusList.add(Status.FINISHED.getValue());
							// The query gets the trimmed description text, which may be null, and
							// the placeholder suggests % as wildcard. It also gets the checked
							// type values, the checked status values and the row limit from the
							// admin web settings.
							ids = ctx.getAdapter().getJob().getSortedIds(sDescSearch,
									typeList.toArray(new Integer[typeList.size()]),
									statusList.toArray(new Integer[statusList.size()]),
									Settings.admin().getXciWeb().getMaxDBReturnNumber());
						}

						// A null result skips both the table and the remove button, while an empty
						// array still draws the empty table and the button.
						if (ids != null) {
							writeJobTable(ctx, out, ids);
							// @formatter:off
							out.println("<button class='btn btn-lg btn-danger' id='remove-lines-id' " +
									"data-toggle='tooltip' data-loading-text='removing...' title='Removes Jobs with all status except RUNNING and QUEUED'" +
									">Remove Jobs</button>");
							// @formatter:on
						}

					} else {
						LOG.error("Failed to retrieve service database connection");
					}
				} catch (Exception e) {
					out.println("Error while processing persistent directory: " + e.getMessage());
					LOG.error(e.getMessage(), e);
				} finally {
					DBServiceConnection.getInstance().releaseServiceTransactionContext();
				}
			}

			// The closing helpers must run in this order to close the markup that writeHtmlStart,
			// writeBodyStart and writeContentStart opened.
			writeContentEnd(out);
			writeFooter(out);
			writeBodyEnd(out);
			writeHtmlEnd(out);
			out.flush();
			out.close();
			res.setStatus(HttpServletResponse.SC_OK);
			return;

		} catch (Throwable e) {
			LOG.error("ProcessServlet " + e.getMessage(), e);
			throw e;
		} finally {
			LOG.debug("ProcessServlet finished");
			Tasklogger.endFunction(METHOD);
		}
	}

	/**
	 * Reads the whole request body as one string, in the request's declared charset if any,
	 * otherwise in the platform default charset that IOUtils.toString(InputStream) uses. An empty
	 * or non-array body throws JSONException from the JSONArray constructor. An element that is
	 * not an object, or that lacks "job_id", throws JSONException, and a non-string job_id throws
	 * ClassCastException. All of these reach the caller's catch. Duplicate ids are kept, and their
	 * order follows the array.
	 */
	private List<String> getIdListFromInput(ServletInputStream inputStream, String characterEncoding) throws JSONException, IOException {
		List<String> lst = new ArrayList<>();
		String jobjson = null;
		if (characterEncoding != null) {
			jobjson = IOUtils.toString(inputStream, characterEncoding);
		} else {
			jobjson = IOUtils.toString(inputStream);
		}
		JSONArray json = new JSONArray(jobjson);
		for (int i = 0; i < json.length(); i++) {
			String id = (String) json.getJSONObject(i).get("job_id");
			LOG.debug("from JSON [" + id + "]");
			lst.add(id);
		}
		return lst;
	}

	/**
	 * Writes an empty modal dialog first, whose title and body ids are the targets for job info.
	 * It then writes a header row and one row per non-null, non-empty id; empty entries are
	 * skipped without a row. Each row loads its job with a separate get call on a one-element
	 * array and uses element 0. The date format is created per call with the default locale and
	 * style, so no formatter is shared between requests.
	 */
	private void writeJobTable(TransactionContext ctx, PrintWriter out, String[] ids) {
		final DateFormat dateFormat = DateFormat.getDateTimeInstance();

		// @formatter:off
		out.println("<div id='job-info-id' class='modal' role='dialog'>");
		out.println("    <div class='modal-dialog' >");
		out.println("        <!-- Modal content-->");
		out.println("        <div class='modal-content'>");
		out.println("            <div class='modal-header'>");
		out.println("                <button type='button' class='close' data-dismiss='modal'>&times;</button>");
		out.println("                <h4 class='modal-title' id='job-info-title-id'></h4>");
		out.println("            </div>");
		out.println("            <div class='modal-body' id='job-info-body-id'>");
		out.println("            </div>");
		out.println("            <div class='modal-footer'>");
		out.println("                <button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>");
		out.println("            </div>");
		out.println("        </div>");
		out.println("    </div>");
		out.println("</div>");

		out.println("<table class='table table-striped table-bordered'>");
		out.println("<tr>");
		out.println("<th class='col-xs-1 job-select-all-checkbox'>" +
				"<input type='checkbox' class='job-select-all-checkbox-input checkbox' id='job-select-all-checkbox-input-id' /></th>");
		out.println("<th class='col-xs-2'>ID</th>");
		out.println("<th class='col-xs-1'>Type</th>");
		out.println("<th class='col-xs-1'>Status</th>");
		out.println("<th class='col-xs-3'>Description</th>");
		out.println("<th class='col-xs-2'>Created</th>");
		out.println("<th class='col-xs-2'>Modified</th>");
		out.println("</tr>");

		for (String jobid : ids) {
			if (!StringUtil.isNullOrEmpty(jobid)) {
				// One database lookup per id: a result of n ids costs n extra get calls on the
				// same context.
				Job.JobData jobdata = ctx.getAdapter().getJob().get(new String[] { jobid })[0];
				out.println("<tr class='job-line'>");
				out.println("<td class='job-line-checkbox'><input class='job-line-checkbox-input checkbox' type='checkbox'></td>");
				// The job id is both the link text and the argument passed to openJobInfo.
				out.println("<td class='job-line-id'>" + getJobInfoTag(jobdata.id, jobdata.id) + "</td>");
				out.println("<td class='job-line-type'>" + Type.valueOf(jobdata.type) + "</td>");
				out.println("<td class='job-line-status'>" + Status.valueOf(jobdata.status).toString() + "</td>");
				// Free-text description is escaped before it goes into the cell; a null
				// description becomes an empty cell.
				out.println("<td class='job-line-description'>" + (jobdata.description == null ? "" : escapeHtml(jobdata.description)) + "</td>");
				out.println("<td class='job-line-created'>" + (jobdata.creationTime == null ? "" : dateFormat.format(jobdata.creationTime)) + "</td>");
				out.println("<td class='job-line-modified'>" + (jobdata.modificationTime == null ? "" : dateFormat.format(jobdata.modificationTime)) + "</td>");
				// The hidden cell's id is the escaped job id plus "-parent". For a job "J1" that
				// gives "J1-parent", which holds the parameter table built below.
				out.println("<td id='" + escapeHtml(jobdata.id) + "-parent' class='hidden'>" +
						(jobdata.parameter == null ? "" : buildTable(jobdata.parameter)) +
						"</td>");
				out.println("</tr>");
			}
		}
		out.println("</table>");
		// @formatter:on
	}

	/**
	 * Builds one two-column row per map key, with the key in bold, in the iteration order of the
	 * map's key set. A null value shows as "null". A value of 128 characters or more is cut to its
	 * first 128 characters plus "..." before escaping, so escaping never splits an entity. For
	 * example, a 200-character value shows 128 characters then "...", and a value of exactly 128
	 * characters is shown whole with "..." appended.
	 */
	private String buildTable(Map<String, String> parameter) {
		String html = "<table class='table table-striped table-bordered' style='table-layout: fixed;overflow-wrap: break-word;'>";
		Object[] set = parameter.keySet().toArray();
		for (Object object : set) {
			String key = (String) object;
			String value = parameter.get(key);
			if (value == null)
				value = "null";
			html += "<tr><td><strong>" + (key == null ? "null" : escapeHtml(key)) + "</strong></td><td>" + escapeHtml(value.length() < 128 ? value : (value.substring(0, 128) + "...")) + "</td></tr>";
		}
		html += "</table>";
		return html;
	}

	@Override
	protected String getParameter(HttpServletRequest req, String name) {
		String value = req.getParameter(name);
		if (value != null) {
			value = value.trim();
		}
		return value;
	}

	/**
	 * The link's "return false" stops the empty href from reloading the page. The title is escaped
	 * separately for element text.
	 */
	private String getJobInfoTag(String title, String jobId) {
		// jobId is escaped for a single-quoted JavaScript string and then for the onclick
		// attribute.
		return "<a href='' onclick=\"openJobInfo('" + escapeHtml(OperationServlet.escapeJs(jobId)) + "');return false;\">" + escapeHtml(title) + "</a>";
	}

	// escapes text for use inside HTML content and quoted attributes
	private static String escapeHtml(String text) {
		// "&" must be replaced first. Otherwise the ampersands produced by the later replacements
		// would be escaped again, e.g. "<" would end as "&amp;lt;" instead of "&lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
