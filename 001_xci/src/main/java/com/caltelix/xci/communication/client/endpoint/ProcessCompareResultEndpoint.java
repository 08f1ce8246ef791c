/*
 * Serves a process's comparison result as a file download on GET. The path id resolves to the
 * process's persistent directory, where a file with the fixed name compare-result.csv is looked up
 * and returned as a binary stream. A missing id gives 400; a missing directory or a missing file
 * gives 404.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultFile;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.jobs.JobInfoUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Download compare result of a process.
 */
public class ProcessCompareResultEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(ProcessCompareResultEndpoint.class);

	private static final String ROUTE = "Process/{ID}/CompareResult";

	@Override
	public Set<Route> getRoutes() {
		return Set.of(new Route("GET", ROUTE));
	}

	@Override
	public APIResult handleRequest(final HttpSession session, final String method, final String path, final Map<String, String> headers,
								   final Map<String, String> pathParams, final JSONObject body) {
		final String id;
		if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
			LOG.error("Invalid request, missing process id!");
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing process id!");
		} else {
			id = pathParams.get("ID");
		}
		// build result
		final String workdir = JobInfoUtil.getPersistentDir(id);
		if (StringUtil.isNullOrEmpty(workdir)) {
			LOG.error("workdir for {} not found", id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Missing workdir for " + id + "!");
		}
		final File compareResult = new File(workdir, "compare-result.csv");
		if (!compareResult.exists()) {
			LOG.error("compare result file for {} not found", id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Missing compare result for " + id + "!");
		}
		// The download name is the file's own name, and the content type is a generic binary type
		// whatever the CSV holds.
		return new APIResultFile(HttpServletResponse.SC_OK, compareResult, compareResult.getName(), "application/octet-stream");
	}
}
