/*
 * Builds a JSON status record for one process job on GET. Within one service transaction context,
 * it reads the job row by id for status, type and timestamps. It then reads the process row linked
 * to that job for description, user, error message and working directory, plus the job ids of its
 * parent and child processes. The context is released in a finally block on every path, including
 * early returns. A missing id gives 400, no job gives 404, and more than one process row for the
 * job gives 500.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.jobs.Type;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process status JSON endpoint.
 */
public class ProcessStatusEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(ProcessStatusEndpoint.class);

	private static final String ROUTE = "Process/{ID}";


	@Override
	public Set<Route> getRoutes() {
		return Set.of(new Route("GET", ROUTE));
	}

	@Override
	public APIResult handleRequest(final HttpSession session, final String method, final String path, final Map<String, String> headers,
								   final Map<String, String> pathParams, final JSONObject body) {
		String id;
		if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
			LOG.error("Invalid request, missing process id!");
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing process id!");
		} else {
			id = pathParams.get("ID");
		}
		final JSONObject responseJson = new JSONObject();
		try {
			// The context is acquired here and released in the finally block, so every return
			// inside the try, including the 404 and 500 ones, still releases it.
			final TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
			final Job.JobData[] jobData = ctx.getAdapter().getJob().get(id);
			// An array holding only nulls is treated like an empty result. Otherwise only the
			// first element is read, even if more rows came back.
			if (jobData == null || jobData.length == 0 || Arrays.stream(jobData).allMatch(Objects::isNull)) {
				LOG.error("No job found for ID {}", id);
				return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "No job found for ID " + id);
			}
			final Job.JobData job = jobData[0];
			// The stored status and type numbers are mapped back through their enums and written
			// as names, not numbers.
			responseJson.put("status", Status.valueOf(job.status.intValue()).toString());
			responseJson.put("type", Type.valueOf(job.type.intValue()).toString());
			responseJson.put("id", job.id);
			responseJson.put("creationTime", formatDate(job.creationTime));
			responseJson.put("modificationTime", formatDate(job.modificationTime));
			final ProcessInfo.ProcessData[] processData = ctx.getAdapter().getProcessInfo().getByJobId(id);
			// A job with no process row is not an error; the response then carries only the five
			// job fields.
			if (processData == null || processData.length == 0 || Arrays.stream(processData).allMatch(Objects::isNull)) {
				LOG.debug("No process found for ID {}", id);
			} else if (processData.length > 1) {
				return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Multiple processes found for ID " + id);
			} else {
				final ProcessInfo.ProcessData process = processData[0];
				responseJson.put("description", process.description);
				responseJson.put("user", process.username);
				final String errorMsg = process.errorMsg;
				if (!StringUtil.isNullOrEmpty(errorMsg)) {
					responseJson.put("errorMessage", errorMsg);
				}
				final String workDir = JobInfoUtil.getPersistentDir(process.jobId);
				if (!StringUtil.isNullOrEmpty(workDir)) {
					responseJson.put("workDir", workDir);
				}
				// Parent and children are added only when present, so clients must treat both keys
				// as optional.
				final String parent = findParentProcess(ctx, process.parentProcessId);
				if (!StringUtil.isNullOrEmpty(parent)) {
					final JSONObject parentJson = new JSONObject();
					parentJson.put("id", parent);
					responseJson.put("parent", parentJson);
				}
				final JSONArray children = findChildrenIds(ctx, process.id);
				if (!children.isEmpty()) {
					responseJson.put("children", children);
				}
			}
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
		return new APIResultJSON(HttpServletResponse.SC_OK, responseJson);
	}

	/**
	 * Resolves a parent process id to that parent's job id. A null id or no matching row yields
	 * null, and only the first matching row is used.
	 */
	private String findParentProcess(final TransactionContext ctx, final Long parentProcessId) {
		String parent = null;
		if (parentProcessId != null) {
			final ProcessInfo.ProcessData[] parentProcess = ctx.getAdapter().getProcessInfo().get(parentProcessId);
			if (parentProcess != null && parentProcess.length > 0) {
				parent = parentProcess[0].jobId;
			}
		}
		return parent;
	}

	/**
	 * Collects each child process's job id as an object {"id": jobId}, the same shape used for the
	 * parent; no children gives an empty array.
	 */
	private JSONArray findChildrenIds(final TransactionContext ctx, final Long processId) {
		final ProcessInfo.ProcessData[] children = ctx.getAdapter().getProcessInfo().getChildrenByParentProcessId(processId);
		final JSONArray childrenIds = new JSONArray();
		for (final ProcessInfo.ProcessData child : children) {
			final JSONObject childJson = new JSONObject();
			childJson.put("id", child.jobId);
			childrenIds.put(childJson);
		}
		return childrenIds;
	}


	private String formatDate(final Date date) {
		// A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class across
		// requests. The pattern gives year-month-day, a literal T and hours-minutes-seconds in the
		// JVM's default zone, then the offset as +hh:mm, or Z when the offset is zero.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		return df.format(date);
	}

	private String getCATUpdateErrorMessage(final ProcessInfo.ProcessData process, final String workDir) {
		String catUpdateErrorMessage = "";
		if (process.status == com.caltelix.xci.process.Status.FAILED.getValue() && !StringUtil.isNullOrEmpty(workDir)) {
			final Path errorFile = Paths.get(workDir, "CatUpdateError.txt");
			if (Files.exists(errorFile)) {
				try {
					catUpdateErrorMessage = String.join("\\n", Files.readAllLines(errorFile));
				} catch (final Throwable e) {
					LOG.atError().withThrowable(e).log("failed to read COMRecon error file for display in process servlet: {}", e.getMessage());
				}
			}
		}
		return catUpdateErrorMessage;
	}
}
