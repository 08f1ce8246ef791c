/*
 * Checks each request passing through this filter and either stops it with a JSON error or hands
 * it down the chain. License validity is checked first, so even login is refused with 403 while
 * the server license or the job licenses are invalid. The Login and Logout paths then pass through
 * unchecked; any other path needs an existing session with a valid requested id and a non-empty
 * username attribute, otherwise it gets 401.
 */
package com.caltelix.xci.communication.client;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.licman.LicenseMonitor;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Servlet filter implementation class AuthenticationFilter
 */
public class AuthenticationFilter implements Filter {
	private static final Logger LOG = LogManager.getLogger(AuthenticationFilter.class);

	/**
	 * Nothing to set up; written out because Jetty 9.4 (Servlet 3.1) has no default for it.
	 */
	@Override
	public void init(FilterConfig filterConfig) {
	}

	/**
	 * No resources are held, so there is nothing to release.
	 */
	@Override
	public void destroy() {
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		
		// Both the server license and the job licenses must be valid; the log line reports each
		// flag separately.
		final LicenseMonitor licenseMonitor = LicenseMonitor.get();
		if (!licenseMonitor.isServerLicenseValid() || !licenseMonitor.isJobLicensesValid()) {
			LOG.error("license not valid: server [{}] job [{}]", licenseMonitor.isServerLicenseValid(), licenseMonitor.isJobLicensesValid());
			writeJSONResponse(httpResponse, HttpServletResponse.SC_FORBIDDEN, "License not valid!");
			return;
		}
		
		//when the login functionality is called by the client the session is being created automatically
		if (httpRequest.getPathInfo().equals("/Login") || httpRequest.getPathInfo().equals("/Logout")) {
			LOG.debug("no filtering for {}", httpRequest.getPathInfo());
			chain.doFilter(request, response);
			return;
		}

		// getSession(false) never creates a session, so a client that has not logged in gets null
		// here.
		HttpSession session = httpRequest.getSession(false);

		if(session == null) {
			LOG.error("no session provided for request {}", httpRequest.getPathInfo());
			writeJSONResponse(httpResponse);
			return;
		}
		
		//Kicks the client if the ID is not valid
		if (!httpRequest.isRequestedSessionIdValid()) {
			LOG.error("invalid session provided for request {}", httpRequest.getPathInfo());
			writeJSONResponse(httpResponse);
			return;
		}
		
		//Checks for user name
		if (session.getAttribute("username") != null && session.getAttribute("username") instanceof String && !StringUtil.isNullOrEmpty((String)session.getAttribute("username"))) {
			// Only a String attribute with content counts as logged in; a missing, empty or
			// non-String username falls through to 401.
			chain.doFilter(request, response);
			return;
		} else {
			LOG.error("session is not logged in for request {}", httpRequest.getPathInfo());
			writeJSONResponse(httpResponse);
			return;
		}
	}
	
	/**
	 * Shared 401 answer for each failed session check.
	 */
	private void writeJSONResponse(HttpServletResponse httpResponse) {
		writeJSONResponse(httpResponse, HttpServletResponse.SC_UNAUTHORIZED, "Access denied!");
	}
	
	/**
	 * Builds the same status-and-message shape as APIResultSimple, e.g. status 403 with message
	 * "License not valid!".
	 */
	private void writeJSONResponse(HttpServletResponse httpResponse, int httpStatus, String message) {
		JSONObject outputJson = new JSONObject();
		outputJson.put("status", httpStatus);
		outputJson.put("message", message);

		// The status is set before the stream is opened and written to.
		httpResponse.setStatus(httpStatus);

		// Closing the writer at the end of the block flushes the text and closes the response
		// stream.
		try (PrintWriter writer = new PrintWriter(httpResponse.getOutputStream())) {
			String responseBody = outputJson.toString();
			
			httpResponse.setContentType("application/json; charset=utf-8");
			httpResponse.setContentLength(responseBody.length());
			httpResponse.setCharacterEncoding("UTF-8");

			writer.println(responseBody);
			LOG.debug("response: content-type [{}] length [{}] encoding [{}]\n\t{}", httpResponse.getContentType(), responseBody.length(), httpResponse.getCharacterEncoding(), responseBody);
		} catch (IOException ioEx) {
			LOG.atError().withThrowable(ioEx).log("failed to write response, reason [{}], response: {}", ioEx.getMessage(), outputJson.toString());
			httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
