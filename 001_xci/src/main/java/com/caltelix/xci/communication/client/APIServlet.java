/*
 * Serves the client API from one servlet: init collects each route of each endpoint handler, and
 * GET and POST both run the same pipeline. The path info of a request is split on '/' and compared
 * segment by segment with the registered routes, filling placeholder values into a parameter map.
 * Header names are lower-cased, a JSON body is parsed when the content type asks for it, and the
 * session is checked before the handler is called. The APIResult it returns is then written as
 * JSON, a single file or a ZIP of files, chosen by its concrete type.
 */
package com.caltelix.xci.communication.client;

import com.caltelix.xci.communication.client.endpoint.ListInfoEndpoint;
import com.caltelix.xci.communication.client.endpoint.ListProcessEndpoint;
import com.caltelix.xci.communication.client.endpoint.ListValidateEndpoint;
import com.caltelix.xci.communication.client.endpoint.LoginEndpoint;
import com.caltelix.xci.communication.client.endpoint.LogoutEndpoint;
import com.caltelix.xci.communication.client.endpoint.MappingProductEndpoint;
import com.caltelix.xci.communication.client.endpoint.MonitorConverterServerEndpoint;
import com.caltelix.xci.communication.client.endpoint.MonitorCounterEndpoint;
import com.caltelix.xci.communication.client.endpoint.MonitorRunningProcesses;
import com.caltelix.xci.communication.client.endpoint.PDMInfoEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessCancelEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessCompareResultEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessLogInfoEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessReportEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessStatusEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessSubmitEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessValidationResultEndpoint;
import com.caltelix.xci.communication.client.endpoint.TDXInfoEndpoint;
import com.caltelix.xci.communication.client.endpoint.TeamcenterRevRuleEndpoint;
import com.caltelix.xci.communication.client.endpoint.TeamcenterVariantRuleEndpoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class APIServlet extends HttpServlet {

	private static final Logger LOG = LogManager.getLogger(APIServlet.class);
	
	/**
	 * Route templates are stored already split, so matching does not split the template again on
	 * each request; because routeParts is an array, record equality compares it by identity, so
	 * the set does not merge two equal routes.
	 */
	private static record RouteMatchInfo(APIRequestHandler.Route route, String[] routeParts, APIRequestHandler handler) {}
	
	/**
	 * Filled in init and read by matching afterwards; HashSet iteration order is unspecified, so
	 * when a literal route and a placeholder route both fit a path there is no fixed precedence.
	 */
	private final Set<RouteMatchInfo> routeMatchInfos = new HashSet<>();
	
	/**
	 * Initializes the service and registers the API handlers.
	 *
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() {
		// Each endpoint is created once here and the same instance serves all requests this
		// servlet handles.
		registerRoute(new LoginEndpoint());
		registerRoute(new LogoutEndpoint());
		registerRoute(new ProcessSubmitEndpoint());
		registerRoute(new ProcessStatusEndpoint());
		registerRoute(new ProcessReportEndpoint());
		registerRoute(new ProcessLogInfoEndpoint());
		registerRoute(new ProcessValidationResultEndpoint());
		registerRoute(new ProcessCancelEndpoint());
    	registerRoute(new ProcessCompareResultEndpoint());
    	registerRoute(new ListProcessEndpoint());
    	registerRoute(new ListValidateEndpoint());
		registerRoute(new ListInfoEndpoint());
		registerRoute(new TeamcenterRevRuleEndpoint());
		registerRoute(new TeamcenterVariantRuleEndpoint());
		registerRoute(new MappingProductEndpoint());
		registerRoute(new PDMInfoEndpoint());
		registerRoute(new TDXInfoEndpoint());
		registerRoute(new MonitorCounterEndpoint());
		registerRoute(new MonitorRunningProcesses());
		registerRoute(new MonitorConverterServerEndpoint());
	}
	
	private void registerRoute(APIRequestHandler handler) {
		for (APIRequestHandler.Route route : handler.getRoutes()) {
			// For example "process/{id}" becomes ["process", "{id}"]; String.split drops trailing
			// empty segments, so a template ending in '/' matches the same paths as one without
			// it.
			routeMatchInfos.add(new RouteMatchInfo(route, route.route().split("/"), handler));
		}
	}

	/**
	 * Requests are directed to the doRequest method when calling with HTTP GET method.
	 *
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		// GET and POST share one pipeline; the HTTP method is told apart later, when routes are
		// matched.
		doRequest(request, response);
	}

	/**
	 * Requests are directed to the doRequest method when calling with HTTP POST method.
	 *
	 * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		doRequest(request, response);
	}
	
	/**
	 * Handles GET and POST responses in an uniformed manner. The written outputStream (response) is set up here.
	 */
	private void doRequest(HttpServletRequest request, HttpServletResponse response) {
		//respond, depending on REST call, return a specific JSON
		APIResult result;
		
		try {
			// Headers are dumped only at trace level; info level logs just the method and URI.
			if (LOG.isTraceEnabled()) {
				StringBuilder builder = new StringBuilder();
				Enumeration<String> headerNames = request.getHeaderNames();
				while (headerNames.hasMoreElements()) {
					String headerName = headerNames.nextElement();
					builder.append("\n\t").append(headerName).append(": ").append(request.getHeader(headerName));
				}
				LOG.trace("request received: {} {}{}", request.getMethod(), request.getRequestURI(), builder.toString());
			} else if (LOG.isInfoEnabled()) {
				LOG.info("request received: {} {}", request.getMethod(), request.getRequestURI());
			}
			
			// Any exception from routing, body parsing or the handler is turned into a 500
			// carrying the exception message.
			result = processRequest(request);
		} catch (Exception e) {
			LOG.atError().withThrowable(e).log("request [{} {}] failed: {}", request.getMethod(), request.getRequestURI(), e.getMessage());
			result = new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		
		// A handler returning null is also answered with 500, so a non-null result reaches the
		// status line below.
		if (result == null) {
			LOG.error("no result for request [{} {}]", request.getMethod(), request.getRequestURI());
			result = new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No result!");
		}

		// The status is set before any body is written, because a servlet response can no longer
		// change its status once the body is committed.
		response.setStatus(result.getHttpCode());
		
		if (result.hasBody()) {
			// APIResultSimple extends APIResultJSON and takes this branch; a result of any other
			// type with a body gets only the status.
			if (result instanceof APIResultJSON) {
				writeJSONResultBody(response, (APIResultJSON) result);
			} else if (result instanceof APIResultFile) {
				writeFileResult(response, (APIResultFile) result);
			} else if (result instanceof APIResultZipMultipleFiles) {
				writeZipMultipleFilesResult(response, (APIResultZipMultipleFiles) result);
			}
		} else {
			// Reached for an APIResultSimple without message, a file that does not exist or an
			// empty file list.
			LOG.debug("empty result for request [{} {}]", request.getMethod(), request.getRequestURI());
		}
		LOG.info("finished request [{} {}] status [{}]", request.getMethod(), request.getRequestURI(), response.getStatus());
	}

	private APIResult processRequest(HttpServletRequest request) {
		//extract service from path
		String pathInfo = request.getPathInfo();
		
		// A null or bare "/" path info has no route to match and is answered with 404.
		if (pathInfo == null || pathInfo.equals("/")) {
			LOG.error("no path provided for api request");
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Resource not found!");
		}

		// E.g. path info "/process/42" becomes "process/42", the form the route templates use.
		String path = pathInfo.substring(1); //cut leading '/'
		//match results to routes and find corresponding handler
		RouteMatchResult routematch = matchRoute2(request.getMethod(), path);
		
		// No registered route matched both the HTTP method and every path segment.
		if (routematch == null) {
			LOG.error("[{} {}] is not a valid api", request.getMethod(), path);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Resource [" + request.getMethod() + " " + path + "] not found!");
		}
		
		APIRequestHandler.Route route = routematch.route();
		APIRequestHandler handler = routematch.handler();
		Map<String, String> parameters = routematch.parameters();
		
		if (LOG.isDebugEnabled() && !parameters.isEmpty()) {
			LOG.debug("got parameters: {}", () -> parameters.entrySet().stream().map(entry -> "(" + entry.getKey() + ", " + entry.getValue() + ")").collect(Collectors.joining(", ")));
		}
		
		// Names are lower-cased so handlers can look them up with constants such as HEADER_ACCEPT
		// whatever casing the client sent; names differing only in case collapse to one entry.
		final Map<String,String> headers = new HashMap<>();
		Enumeration<String> headerNames = request.getHeaderNames();
		
		while (headerNames.hasMoreElements()) {
			final String headerName = headerNames.nextElement();
			headers.put(headerName.toLowerCase(), request.getHeader(headerName));
		}
		
		// The supplier defers building the header string until debug logging actually prints it.
		LOG.debug("got headers: {}", () -> headers.entrySet().stream().map(entry -> "(" + entry.getKey() + " = " + entry.getValue() + ")").collect(Collectors.joining(", ")));


		JSONObject body = null;
		
		// Only a content type beginning with application/json triggers parsing; any other body is
		// left unread and data stays null.
		if (request.getContentType() != null && request.getContentType().startsWith("application/json")) {
			body = parseJSONBody(request);
			
			// A declared JSON body that fails to parse ends the request with 400 before any
			// handler runs; the login path's body is kept out of the debug log.
			if (body == null) {
				return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Failed to parse JSON body!");
			} else if (!path.equalsIgnoreCase("login")) {
				LOG.debug("got body: {}", body.toString());
			}
		}

		// Login endpoint can be used without a HTTP session
		if (handler instanceof LoginEndpoint loginEndpoint) {
			// getSession(true) creates a session when the client has none, which the login handler
			// can then fill.
			return loginEndpoint.handleRequest(request.getSession(true), request.getMethod(), route.route(), headers, parameters, body);
		}
		
		//all other endpoints require an existing, valid session
		HttpSession session = request.getSession(false);
		
		// All other handlers need a session that already exists and whose requested id the
		// container still accepts; otherwise they are not called and 400 is returned.
		if (session != null && request.isRequestedSessionIdValid()) {
			// The handler receives the route template, e.g. "process/{id}", not the concrete path,
			// so it branches on the template and reads values from parameters.
			return handler.handleRequest(session, request.getMethod(), route.route(), headers, parameters, body);
		} else {
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Invalid session!");
		}
	}
	
	/**
	 * Writes the JSON to the output stream of the HttpServletResponse.
	 */
	private void writeJSONResultBody(HttpServletResponse response, APIResultJSON data) {
		// The writer encodes UTF-8 without auto-flush; closing it at the end of the block flushes
		// the text and closes the response stream.
		try (PrintWriter writer = new PrintWriter(response.getOutputStream(), false, StandardCharsets.UTF_8)) {
			String responseBody = data.toJSON().toString();
			
			// Content headers are set before the first write so they go out with the body.
			response.setContentType("application/json; charset=utf-8");
			// The length counts the UTF-8 bytes of the body as written.
			response.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
			response.setCharacterEncoding("UTF-8");
			
			writer.print(responseBody);
			
			// Bodies of error statuses, 400 and above, are also logged at error level.
			if (data.getHttpCode() >= HttpServletResponse.SC_BAD_REQUEST) {
				LOG.error("error [{}]: {}", response.getStatus(), responseBody);
			}
			
			if (LOG.isTraceEnabled()) {
				// This logs the character count of the body, which differs from the content length
				// whenever the text holds non-ASCII characters.
				LOG.trace("response: content-type [{}] length [{}] encoding [{}]\n\t{}", response.getContentType(), responseBody.length(), response.getCharacterEncoding(), responseBody);
			}
		} catch (IOException ioEx) {
			LOG.atError().withThrowable(ioEx).log("failed to write response, reason [{}], response: {}", ioEx.getMessage(), data.toJSON().toString());
			// Changing the status here takes effect only if the response has not been committed
			// yet.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Writes the requested file to the output stream of the HttpServletResponse.
	 */
	private void writeFileResult(HttpServletResponse response, APIResultFile data) {
		// Type and disposition are set before the stream opens; the attachment disposition makes
		// the client save the content under the quoted name.
		response.setContentType(data.getMimeType());
		response.addHeader("Content-Disposition", "attachment; filename=\"" + data.getFilename() + "\"");
		LOG.debug("wrote file to response: {}", data.getFilename());

		try (ServletOutputStream outputStream = response.getOutputStream()) {
			// Files.copy streams the file into the response instead of loading it into memory.
			Files.copy(data.getResultFile().toPath(), outputStream);
		} catch (IOException ioEx) {
			LOG.atError().withThrowable(ioEx).log("failed to write file {} to response: {}", data.getFilename(), ioEx.getMessage());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			writeJSONResultBody(response, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not return file " + data.getFilename() + "!"));
		}
	}
	
	/**
	 * Writes the requested files as a ZIP to the output stream of the HttpServletResponse.
	 */
	private void writeZipMultipleFilesResult(HttpServletResponse response, APIResultZipMultipleFiles data) {
		// A generic binary type is used because the archive is built on the fly from several
		// files.
		response.setContentType("application/octet-stream");
		response.addHeader("Content-Disposition", "attachment; filename=\"" + data.getZipFilename() + "\"");
		
		// Resources close in reverse order, the ZIP stream first, so the archive data is flushed
		// into the response before the stream closes.
		try (ServletOutputStream outputStream = response.getOutputStream(); ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
			for (File fileToAdd : data.getFiles()) {
				// Entries use only each file's own name, so the archive is flat, without
				// directories.
				ZipEntry entry = new ZipEntry(fileToAdd.getName());
				
				// Timestamps are copied when they can be read; if reading fails, the entry is
				// still written without them.
				try {
					BasicFileAttributes fileAttributes = Files.readAttributes(fileToAdd.toPath(), BasicFileAttributes.class);
					entry.setCreationTime(fileAttributes.creationTime());
					entry.setLastModifiedTime(fileAttributes.lastModifiedTime());
					entry.setLastAccessTime(fileAttributes.lastAccessTime());
				} catch (IOException attrEx) {
					LOG.atError().withThrowable(attrEx).log("failed to set zip entry attributes for {}: {}", entry.getName(), attrEx.getMessage());
				}
				
				// putNextEntry, copy and closeEntry must run in this order for each file, as the
				// content is written under the entry just opened.
				zipOutputStream.putNextEntry(entry);
				Files.copy(fileToAdd.toPath(), zipOutputStream);
				zipOutputStream.flush();
				zipOutputStream.closeEntry();
			}
			
			// finish writes the central directory listing all entries, which readers need to open
			// the archive.
			zipOutputStream.finish();
			
			LOG.debug("wrote zip file to response: {}", data.getZipFilename());
		} catch (IOException e) {
			// Write failures are rethrown unchecked and, being outside the try block of doRequest,
			// propagate to the container.
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Carries the matched route, its handler and the placeholder values taken from the request
	 * path.
	 */
	private static record RouteMatchResult(APIRequestHandler.Route route, APIRequestHandler handler, Map<String,String> parameters) {};
	
	/**
	 * Matches the given method and path to the registered routes
	 *
	 * @param method the HTTP method of the request
	 * @param path the requested path without leading '/'
	 * @return the matched route with its handler and the parsed path parameters, null if no route matches
	 */
	private RouteMatchResult matchRoute2(String method, String path) {
		// The request path is split the same way as the templates, so their segment counts are
		// comparable.
		String[] parts = path.split("/");
		
		// Happens for a path made only of slashes, such as "/" after the leading one is cut, since
		// split drops trailing empty strings.
		if (parts.length == 0) {
			LOG.error("{} is not a valid API path", path);
			return null;
		}
		
		for (RouteMatchInfo routematch : routeMatchInfos) {
			// Check if method matches
			if (!routematch.route().method().equals(method)) {
				LOG.trace("route not matching HTTP method [{} {}][{} {}]", method, path, routematch.route().method(), routematch.route().route());
				continue;
			}
			
			// Check if path length matches
			if (routematch.routeParts().length != parts.length) {
				LOG.trace("route not matching path length [{} {}][{} {}]", method, path, routematch.route().method(), routematch.route().route());
				continue;
			}
			
			Map<String, String> parameters = new HashMap<>();
			int i = 0;
			// i is declared outside the loop so the check below can tell whether the loop ran to
			// its end without a break.
			for (i = 0; i < parts.length; i++) {
				String part = routematch.routeParts()[i];
				
				// A segment wrapped in braces accepts any value and records it under the name
				// between the braces; any other segment must equal the request segment exactly,
				// including case.
				if (part.startsWith("{") && part.endsWith("}")) {
					final String paramName = part.substring(1, part.length() - 1);
					parameters.put(paramName, parts[i]);
					LOG.trace("route parameter parsed [{} {}][{} {}]: {} -> {}", method, path, routematch.route().method(), routematch.route().route(), paramName, parts[i]);
				} else if (!part.equals(parts[i])) {
					LOG.trace("route not matching part {} [{} {}][{} {}]", i, method, path, routematch.route().method(), routematch.route().route());
					break;
				}
			}
			
			// Everything matches (no break --> i == parts.length)
			if (i == parts.length) {
				LOG.debug("route match found [{} {}][{} {}]", method, path, routematch.route().method(), routematch.route().route());
				// E.g. template "process/{id}/status" with path "process/42/status" passes all
				// three segments and returns parameters {id=42}.
				return new RouteMatchResult(routematch.route(), routematch.handler(), parameters);
			}
		}
		
		// Null makes processRequest answer with 404.
		LOG.debug("route match not found for [{} {}]", method, path);
		return null;
	}

	/**
	 * Reads data from the request and tries to convert it to a JSONObject
	 *
	 * @param request the HTTP request
	 * @return JSONObject, null if parsing fails
	 */
	protected JSONObject parseJSONBody(HttpServletRequest request) {
		//read data from the request and return it in a JSONObject, null if something is broken/missing
		try (BufferedReader bufferedReader = request.getReader()) {
			// The tokener reads straight from the request reader; an empty body, a JSON array or
			// any other text that is not one JSON object throws and leads to null.
			return new JSONObject(new JSONTokener(bufferedReader));
		} catch (Exception ex) {
			// Catching Exception covers the JSONException raised for malformed text as well as I/O
			// errors.
			LOG.atError().withThrowable(ex).log("failed to parse JSON request data: {}", ex.getMessage());
			return null;
		}
	}
}
