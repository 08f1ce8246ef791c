/*
 * Abstract servlet base that funnels GET and POST into one subclass hook keyed by the
 * "requestType" parameter, maps the returned response object to an HTTP status and writes it as a
 * UTF-8 JSON body. Subclasses implement handleRequest and getXciServletName, and can call
 * parseJSONBody to read a JSON request body. An error response gives 500, a warning 202, anything
 * else including null gives 200; a handler that throws becomes a 500 with an error body built
 * here.
 */
package com.caltelix.xci.commons.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class XciAPIServlet extends HttpServlet {
    
    private static final Logger LOG = LogManager.getLogger(XciAPIServlet.class);
    
    /**
     * Both verbs share the private dispatcher, so subclasses tell requests apart by requestType,
     * not by HTTP method.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        handleRequest(req, resp);
    }
    
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        handleRequest(req, resp);
    }
    
    /**
     * Subclass hook; returning null sends no body while the status is still set to 200.
     */
    protected abstract XCIJsonResponse handleRequest(
            String requestType,
            HttpServletRequest req,
            HttpServletResponse resp);

    private void handleRequest(
            HttpServletRequest req,
            HttpServletResponse resp) {
        try {
        
            // The header dump is built only at trace level; at info level only method, URI and
            // query string are logged.
            if (LOG.isTraceEnabled()) {
                StringBuilder headers = new StringBuilder();
                Enumeration<String> headerNames = req.getHeaderNames();
                while(headerNames.hasMoreElements()) {
                    String header = headerNames.nextElement();
                    headers.append("\n\t").append(header).append(": ").append(req.getHeader(header));
                }
                LOG.trace("request received: {} {}?{}{}", req.getMethod(), req.getRequestURI(), req.getQueryString(), headers.toString());
            }
            else
                if (LOG.isInfoEnabled())
                    LOG.info("request received: {} {}?{}", req.getMethod(), req.getRequestURI(), req.getQueryString());
    
            // Null when the parameter is absent; passed to the subclass unchanged.
            String requestType = req.getParameter("requestType");
            XCIJsonResponse xciJsonResponse = null;
            try {
                xciJsonResponse = handleRequest(requestType, req, resp);
                // The status follows the runtime type of the returned object: error gives 500,
                // warning 202, anything else 200.
                if (xciJsonResponse instanceof XCIJsonResponseError) {
                    XCIJsonResponseError xciJsonResponseError = (XCIJsonResponseError) xciJsonResponse;
                    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    LOG.error("request processing finished with error: {}", xciJsonResponseError.message);
                } else if (xciJsonResponse instanceof XCIJsonResponseWarning) {
                    XCIJsonResponseWarning xciJsonResponseWarning = (XCIJsonResponseWarning) xciJsonResponse;
                    resp.setStatus(HttpServletResponse.SC_ACCEPTED);
                    LOG.error("request processing finished with warning: {}", xciJsonResponseWarning.message);
                } else {
                    resp.setStatus(HttpServletResponse.SC_OK);
                    LOG.info("request successfully processed");
                }
            }
            catch(Throwable t) {
                // Any Throwable from the handler, Errors included, is replaced by an error
                // response so the finally block still writes JSON, e.g. "MyServlet [upload]
                // failed: boom".
                LOG.atError().withThrowable(t).log("{} failed: {}", getXciServletName(), t.getMessage());
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                xciJsonResponse = new XCIJsonResponseError(getXciServletName() + " [" + requestType + "] failed: " + t.getMessage());
            }
            finally {
                // Runs on both the normal and the caught path; the response is null only when the
                // handler returned null without throwing.
                if (xciJsonResponse != null) {
                    try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(resp.getOutputStream(), StandardCharsets.UTF_8));) 
                    {
                        String responseString = xciJsonResponse.toJson().toString();
                        LOG.debug("writing JSON response: {}", responseString);
                        
                        // Type and length are set before print so they go out as headers ahead of
                        // the body, which the writer flushes when the try block closes it.
                        resp.setContentType("application/json; charset=utf-8");
                        // This is the UTF-8 byte length of the string.
                        // print adds no line separator, so the declared length matches the body.
                        resp.setContentLength(responseString.getBytes(StandardCharsets.UTF_8).length);
                        
                        pw.print(responseString);          
                    } catch (IOException e) {
                        // If the response was already committed, the container ignores this status
                        // change.
                        LOG.atError().withThrowable(e).log("failed to write response, reason [{}], response: {}", e.getMessage(), xciJsonResponse);
                        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                }
                else {
                    LOG.debug("no response body to send");
                }
            }
        } catch (Throwable t) {
            // Catches anything escaping the block above, such as failures in logging or reading
            // parameters, logs it and rethrows to the container.
            LOG.atError().withThrowable(t).log("{}}: {}", getXciServletName(), t.getMessage());
            throw t;
        }
    }
    
    /**
     * Returns null on any read or parse failure, e.g. an empty or malformed body, so callers must
     * check for null.
     */
    protected JSONObject parseJSONBody(HttpServletRequest req) {
        JSONObject result = null;
        try (BufferedReader reader = req.getReader()) {
            result = new JSONObject(new JSONTokener(reader));
        }
        catch(Exception e) {
            LOG.atError().withThrowable(e).log("failed to parse JSON request data: {}", e.getMessage());
        }
        return result;
    }
    
    protected abstract String getXciServletName();
}
