package com.caltelix.xci.communication.client;

import com.caltelix.xci.communication.client.endpoint.ListProcessEndpoint;
import com.caltelix.xci.communication.client.endpoint.ListValidateEndpoint;
import com.caltelix.xci.communication.client.endpoint.LoginEndpoint;
import com.caltelix.xci.communication.client.endpoint.LogoutEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessStatusEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessSubmitEndpoint;
import com.caltelix.xci.communication.client.endpoint.TeamcenterRevRuleEndpoint;
import com.caltelix.xci.communication.client.endpoint.TeamcenterVariantRuleEndpoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Servlet for processing API requests at the XCI Web UI.
 */
public class APIServlet extends HttpServlet
{
    /** Logger object. */
    private static final Logger LOG = LogManager.getLogger(APIServlet.class);

    /** Map of API request handlers with HTTP verbs and URLs. */
    private final Map<String, Map<String, APIRequestHandler>> handlers = new HashMap<>();

    @Override
    public void init()
    {
        registerRoute(new LoginEndpoint());
        registerRoute(new LogoutEndpoint());
        registerRoute(new ProcessSubmitEndpoint());
        registerRoute(new ProcessStatusEndpoint());
        registerRoute(new ListProcessEndpoint());
        registerRoute(new ListValidateEndpoint());
        registerRoute(new TeamcenterRevRuleEndpoint());
        registerRoute(new TeamcenterVariantRuleEndpoint());
    }

    private void registerRoute(APIRequestHandler handler)
    {
        for (APIRequestHandler.Route route : handler.getRoutes())
        {
            // Handlers are keyed by route first, then by HTTP verb, so one route can map to
            // different handlers per verb. A later registration for the same route and verb
            // replaces the earlier one.
            handlers.computeIfAbsent(route.route(), key -> new HashMap<>())
                    .put(route.method(), handler);
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        doRequest(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        doRequest(request, response);
    }

    /**
     * Processes a HTTP request.
     * @param request The HTTP request to handle.
     * @param response The HTTP response to fill/return.
     */
    private void doRequest(HttpServletRequest request, HttpServletResponse response)
    {
        APIResult result;
        try
        {
            // The header dump walks every header, so it is only built at trace level.
            if (LOG.isTraceEnabled())
            {
                StringBuilder logHeaders = new StringBuilder();
                Enumeration<String> headerNames = request.getHeaderNames();
                while(headerNames.hasMoreElements())
                {
                    String headerName = headerNames.nextElement();
                    logHeaders.append("\n\t").append(headerName).append(": ").append(request.getHeader(headerName));
                }
                LOG.trace("request received: {} {}{}", request.getMethod(), request.getRequestURI(), logHeaders.toString());
            }
            else if (LOG.isInfoEnabled())
            {
                LOG.info("request received: {} {}", request.getMethod(), request.getRequestURI());
            }

            // Any exception thrown while routing or handling becomes a 500 with the exception
            // message as the body.
            result = processRequest(request);
        }
        catch (Exception e)
        {
            LOG.atError()
                    .withThrowable(e)
                    .log("request [{} {}] failed: {}", request.getMethod(), request.getRequestURI(), e.getMessage());
            result = new APISimpleResult(500, e.getMessage());
        }

        // A handler that returns null gets a 500 instead of a response with no status.
        if (result == null)
        {
            LOG.error("no result for request [{} {}]", request.getMethod(), request.getRequestURI());
            result = new APISimpleResult(500, "No result!");
        }

        // The status is set before the body is written, because the servlet API ignores status
        // changes once the response is committed.
        response.setStatus(result.getHttpCode());

        if (result.hasBody())
        {
            try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8)))
            {
                String responseStr = result.toJSON().toString();

                response.setContentType("application/json; charset=utf-8");
                // The content length is the UTF-8 byte count, not the character count. For
                // example, "ä" is one character but two bytes.
                response.setContentLength(responseStr.getBytes(StandardCharsets.UTF_8).length);
                response.setCharacterEncoding("UTF-8");
                writer.print(responseStr);

                // Only codes above 400 are logged here, so a 400 body is not.
                if (result.getHttpCode() > 400)
                    LOG.error("returning error [{}]: {}", response.getStatus(), responseStr);
                if (LOG.isTraceEnabled())
                    LOG.trace("response: content-type [{}] length [{}] encoding [{}]\n\t{}",
                            response.getContentType(), responseStr.length(), response.getCharacterEncoding(), responseStr);
            }
            catch (IOException e)
            {
                LOG.atError()
                        .withThrowable(e)
                        .log("failed to write response, reason [{}], response: {}", e.getMessage(), result.toJSON().toString());
                response.setStatus(500);
            }
        }
        else
            LOG.debug("empty result for request [{} {}]", request.getMethod(), request.getRequestURI());

        LOG.info("finished request [{} {}] status [{}]", request.getMethod(), request.getRequestURI(), response.getStatus());
    }

    /**
     * Processes the given HTTP request and returns the result.
     * @param request The HTTP request to process.
     * @return The API result to return in HTTP response.
     */
    private APIResult processRequest(HttpServletRequest request)
    {
        String requestPath = request.getPathInfo();
        // Path info is the part after the servlet mapping. Null or "/" leaves no route to match.
        if (requestPath == null || requestPath.equals("/"))
        {
            LOG.error("no path provided for api request");
            return new APISimpleResult(404, "Resource not found!");
        }
        // Drops the leading slash so the path compares with routes such as "List/PDM".
        requestPath = requestPath.substring(1);

        // match path to handler
        String matchingRoute = matchRoute(requestPath);
        if (matchingRoute == null)
        {
            LOG.error("path [{}] is not a valid api", requestPath);
            return new APISimpleResult(404, "Resource not found!");
        }

        // The outer lookup is not null here, because matchRoute only returns keys of this map.
        APIRequestHandler handler = handlers.get(matchingRoute).get(request.getMethod());
        if (handler == null)
        {
            LOG.error("request method [{}] not supported for api [{}]", request.getMethod(), matchingRoute);
            return new APISimpleResult(405, "Request method not supported!");
        }

        Map<String, String> params = extractPathParams(requestPath, matchingRoute);
        if (LOG.isDebugEnabled() && !params.isEmpty())
            LOG.debug("got parameters: {}",
                    params.entrySet().stream().map(p -> "(" + p.getKey() + ", " + p.getValue() + ")").collect(Collectors.joining(", ")));

        JSONObject body = null;
        // The body is only parsed for this exact content type, compared case-insensitively. Any
        // other type, including a bare "application/json", leaves the body null.
        if (request.getContentType() != null && request.getContentType().equalsIgnoreCase("application/json; charset=utf-8"))
        {
            body = parseJSONBody(request);
            // A body that cannot be parsed gives a 400. The login body is never logged because it
            // carries the password.
            if (body == null)
                return new APISimpleResult(400, "Failed to parse JSON body!");
            else if (!requestPath.equalsIgnoreCase("login"))
                LOG.debug("got body: {}", body.toString());
        }

        // Login is the only handler that runs without a logged-in session, and it creates a
        // session if none exists.
        if (handler instanceof LoginEndpoint)
        {
            // create session if no session exists yet
            return ((LoginEndpoint)handler).handleRequest(request.getSession(true), request.getMethod(), matchingRoute, params, body);
        }

        HttpSession session = request.getSession(false);
        // Every other handler needs an existing, valid session with a String "username" attribute,
        // which LoginEndpoint sets.
        if (session == null || !request.isRequestedSessionIdValid() || !(session.getAttribute("username") instanceof String))
        {
            return new APISimpleResult(400, "Invalid session!");
        }

        return handler.handleRequest(session, request.getMethod(), matchingRoute, params, body);
    }

    /**
     * Checks, if the given HTTP URL route matches the given path.
     * @param route The HTTP URL route.
     * @param path The HTTP path.
     * @return True if the HTTP path matches the HTTP URL route.
     */
    private boolean isRouteMatchingPath(String route, String path)
    {
        // Each "{name}" placeholder becomes a lazy group matching one or more characters,
        // including '/'. The rest of the route is used as a regex as it stands. For example,
        // "Product/{product}/{part}" matches "Product/abc/123".
        return Pattern.compile(route.replaceAll("\\{.+?\\}", "(.+?)"))
                .matcher(path).matches();
    }

    /**
     * Searches for a route matching the given HTTP path for all known HTTP routes.
     * @param path The HTTP path.
     * @return The matching HTTP route with parameter placeholders instead of parameter values.
     */
    private String matchRoute(String path)
    {
        // Returns the first matching route in HashMap iteration order. That order is unspecified
        // when several routes match one path.
        for (String route : handlers.keySet())
        {
            if (isRouteMatchingPath(route, path))
                return route;
        }
        return null;
    }

    /**
     * Extracts all parameter placeholders from the given HTTP URL path based on the given HTTP route.
     * @param path The HTTP URL path from the request.
     * @param route The HTTP URL route with parameter placeholders.
     * @return All parameters of the HTTP route with their extracted values.
     */
    private Map<String, String> extractPathParams(String path, String route)
    {
        Map<String, String> params = new HashMap<>();

        // Placeholders become named groups, so their names must be valid regex group names or
        // compiling throws. Groups are then read by position, so getParamNames must list the names
        // in the same left-to-right order.
        Matcher matcher = Pattern.compile(route.replaceAll("\\{(.+?)\\}", "(?<$1>.+?)")).matcher(path);
        if (matcher.matches())
        {
            // For example, for "Product/{product}/{part}" and "Product/abc/123", this gives
            // "product"->"abc" and "part"->"123".
            String[] paramNames = getParamNames(route);
            for (int i = 0; i < paramNames.length; i++)
                params.put(paramNames[i], matcher.group(i + 1));
        }

        return params;
    }

    /**
     * Extracts all parameter placeholder names from the given HTTP URL route.
     * @param route The HTTP URL route with parameter placeholders.
     * @return The extracted parameter names.
     */
    private String[] getParamNames(String route)
    {
        String[] parts = route.split("/");
        List<String> params = new ArrayList<>();
        for (String part : parts)
        {
            // Only a placeholder that fills a whole '/'-separated segment is found. One sharing a
            // segment with other text, such as "v{id}", is not.
            if (part.startsWith("{") && part.endsWith("}"))
                params.add(part.substring(1, part.length() - 1));
        }
        return params.toArray(new String[0]);
    }

    /**
     * Extracts and prepares the JSON body of the given request.
     * @param request HTTP request.
     * @return Extracted body or null on error.
     */
    protected JSONObject parseJSONBody(HttpServletRequest request)
    {
        // Closing the reader also closes the request input, so the body can be read only once.
        try (BufferedReader reader = request.getReader())
        {
            // Any parse error, including a body that is not a JSON object, is caught below and
            // returns null.
            return new JSONObject(new JSONTokener(reader));
        }
        catch (Exception e)
        {
            LOG.atError().withThrowable(e).log("failed to parse JSON request data: {}", e.getMessage());
            return null;
        }
    }
}
