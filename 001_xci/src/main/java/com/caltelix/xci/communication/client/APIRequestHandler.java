package com.caltelix.xci.communication.client;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Basic interface for API Services.
 * The route path may contain parameter placeholders (e.g. "{name}") that are extracted from the requested path and
 * supplied to the service via handleRequest.
 * <br>
 * No GET/POST handling needs to or should be done in the services. The methods of this interface are automatically invoked by APIServlet.
 */
public interface APIRequestHandler {

	/**
	 * Method names are compared case-sensitively against the request method, so routes must use
	 * these exact upper-case values.
	 */
	String METHOD_GET = "GET";
	String METHOD_POST = "POST";
	/**
	 * Lower case because APIServlet lower-cases all header names before passing them to handlers.
	 */
	String HEADER_ACCEPT = "accept";
	
	
	/**
	 * Provides the routes (HTTP method and relative path) that are supported by this API Service.
	 *
	 * @return the available routes
	 */
	Set<Route> getRoutes();

	/**
	 * Handles a request for the given route.<br>
	 * 
	 * The implementing class has to differ by method and path.
	 * 
	 * @param session The Servlet HTTP session of the request
	 * @param method The HTTP method used for the request (GET, POST)
	 * @param path The route path that matched the request
	 * @param headers The HTTP headers of the request (names in lower case)
	 * @param parameters The path parameters extracted from the route placeholders
	 * @param data The JSON body data, only set if the request has a JSON content type
	 * 
	 * @return the result of the request
	 */
	APIResult handleRequest(HttpSession session, String method, String path, Map<String, String> headers, Map<String, String> parameters, JSONObject data);

	/**
	 * Represents a combination of HTTP request method and path that is handled by a corresponding APIRequestHandler. 
	 *
	 * @param method the HTTP method
	 * @param route the relative path, possibly containing parameter placeholders
	 */
	public record Route(String method, String route) {}
}
