package com.caltelix.xci.communication.client;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Interface for handling HTTP API requests.
 */
public interface APIRequestHandler
{
    /** HTTP verb for getting resources. */
    String METHOD_GET = "GET";
    /** HTTP verb for creating/submitting resources. */
    String METHOD_POST = "POST";

    /**
     * A definition of a HTTP API route.
     * Contains a HTTP verb and a (relative) URL.
     *
     * @param method HTTP verb, e.g. "GET" or "POST".
     * @param route The relative URL joined with parameter placeholders in curly braces,
     *              e.g. "Product/{product}/{part}".
     */
    record Route(String method, String route) {}

    /**
     * Returns a set of all supported HTTP routes.
     * @return Supported HTTP routes.
     */
    Set<Route> getRoutes();

    /**
     * Handles an incoming HTTP request.
     *
     * @param session HTTP session.
     * @param method HTTP verb, e.g. "GET" or "POST".
     * @param route The relative URL joined with parameter placeholders in curly braces,
     *              e.g. "Product/{product}/{part}".
     * @param params Dictionary of the parsed parameters extracted from the URL by replacing the parameter placeholders
     *               in {@code route} with the actual values from the URL/call, e.g. "product"->"abc" and "part"->"123".
     * @param body The request body or null if no body.
     * @return The API result/response to send.
     */
    APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> params, JSONObject body);
}
