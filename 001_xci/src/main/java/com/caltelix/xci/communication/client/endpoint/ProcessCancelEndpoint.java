/*
 * Handles a POST on a process's Cancel route. It takes the process id from the path, asks the job
 * receiver to cancel that job and maps the outcome to an HTTP status: 200 on success, 400 for a
 * missing id, and 500 when cancellation returns false or throws.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.jobs.JobReceiver;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Process servlet cancel of process job path handler.
 */
public class ProcessCancelEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(ProcessCancelEndpoint.class);

	private static final String ROUTE = "Process/{ID}/Cancel";

	@Override
	public Set<Route> getRoutes() {
		return Set.of(new Route("POST", ROUTE));
	}

	@Override
	public APIResult handleRequest(final HttpSession session, final String method, final String path, final Map<String, String> headers,
								   final Map<String, String> pathParams, final JSONObject body) {
		String id;
		// A null map, a missing ID key and an empty value all end here with 400 before any job is
		// touched.
		if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
			LOG.error("Invalid request, missing process id!");
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing process id!");
		} else {
			id = pathParams.get("ID");
		}
		try {
			// A false return is reported as a 500 with a message rather than as an exception. Any
			// exception thrown here is caught below, and its message is copied into the response
			// body.
			boolean success = JobReceiver.get().cancelJob(id);
			if (success) {
				LOG.info("job {} cancelled by user {}", id, session.getAttribute("username"));
				return new APIResultSimple(HttpServletResponse.SC_OK);
			} else {
				return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Failed to cancel job " + id + "!");
			}
		} catch (Exception e) {
			LOG.atError().withThrowable(e).log("error while cancelling job {}: {}", id, e.getMessage());
			return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Error while cancelling job " + id + ": " + e.getMessage() + "!");
		}
	}
}
