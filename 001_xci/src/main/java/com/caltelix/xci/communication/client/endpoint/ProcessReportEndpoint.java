/*
 * Returns a process report file on GET, chosen by the Accept header. The path id must parse as a
 * long, and the report store is asked whether a report exists for that number before the file is
 * fetched. Only the exact Accept values text/plain or application/octet-stream are served, and
 * that value becomes the response content type.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultFile;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.xtgw.Report;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class ProcessReportEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(ProcessReportEndpoint.class);

	private static final String ROUTE = "Process/{ID}/Report";

	@Override
	public Set<Route> getRoutes() {
		return Set.of(new Route("GET", ROUTE));
	}

	@Override
	public APIResult handleRequest(final HttpSession session, final String method, final String path, final Map<String, String> headers,
								   final Map<String, String> pathParams, final JSONObject body) {
		final String pid;
		final long id;
		// load params
		if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
			LOG.error("Invalid request, missing process id!");
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing process id!");
		} else {
			pid = pathParams.get("ID");
		}
		// parse numeric process id
		try {
			// Long.parseLong rejects blanks, decimals and values beyond the long range, such as
			// "12a" or "9223372036854775808", and each of these becomes a 400 below.
			id = Long.parseLong(pid);
		} catch (NumberFormatException e) {
			LOG.atError().withThrowable(e).log("Process ID is not a number: {}!", pathParams.get("ID"));
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Process ID is not a number: " + pathParams.get("ID") + "!");
		}
		if (!Report.jobReportExists(id)) {
			LOG.debug("process report for {} not available", id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "No report for " + id + " available!");
		}
		// build result
		if (!headers.containsKey("accept") || StringUtil.isNullOrEmpty(headers.get("accept"))) {
			LOG.debug("no accept header found");
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Media type not found!");
		} else {
			String mediaType = headers.get("accept");
			File report = Report.jobReportFile(id);
			// The match is exact string equality, so a value with extra types or parameters, such
			// as "text/plain; charset=utf-8", falls to the default branch and gets 400.
			switch (mediaType) {
				case "text/plain":
				case "application/octet-stream":
					return new APIResultFile(HttpServletResponse.SC_OK, report, report.getName(), mediaType);
				default:
					LOG.debug("no accept header found");
					return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Invalid media type " + mediaType + "!");
			}
		}
	}
}
