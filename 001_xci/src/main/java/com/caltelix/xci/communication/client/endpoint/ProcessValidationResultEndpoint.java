/*
 * Serves a process's validation result file as a download on GET. The path id resolves the
 * process's persistent directory, and the file name inside it is derived from the same id by the
 * validation object's naming method. A missing id gives 400; a missing directory or a missing file
 * gives 404.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultFile;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.validation.PdmExportValidationObject;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Download validation result of a process.
 */
public class ProcessValidationResultEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(ProcessValidationResultEndpoint.class);

	private static final String ROUTE = "Process/{ID}/ValidationResult";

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
		// A null or empty directory is rejected before any file path is built.
		if (StringUtil.isNullOrEmpty(workdir)) {
			LOG.error("workdir for {} not found", id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Missing workdir for " + id + "!");
		}
		// The file name depends on the id, unlike the fixed compare-result.csv name used by the
		// comparison download.
		final File validationResult = new File(workdir, PdmExportValidationObject.getValidationFileName(id));
		if (!validationResult.exists()) {
			LOG.error("validation result file for {} not found", id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Missing validation result for " + id + "!");
		}
		// The file is served under its own name with a generic binary content type; existence is
		// the only check made before returning it.
		return new APIResultFile(HttpServletResponse.SC_OK, validationResult, validationResult.getName(), "application/octet-stream");
	}
}
