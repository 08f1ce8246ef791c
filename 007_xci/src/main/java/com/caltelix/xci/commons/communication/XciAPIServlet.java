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

/**
 * Abstract Servlet to receive a Rest API requests using JSON for exchanging data.
 */
public abstract class XciAPIServlet extends HttpServlet {

    private static final Logger LOG = LogManager.getLogger(XciAPIServlet.class);

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        handleRequest(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        handleRequest(req, resp);
    }

    /**
     * Turns the response object returned by subclasses into a status code and a JSON body; a null
     * response means the subclass wrote the body itself.
     */
    private void handleRequest(HttpServletRequest req, HttpServletResponse resp) {
        try {

            // log request received
            if (LOG.isTraceEnabled()) {
                StringBuilder sb = new StringBuilder();
                Enumeration<String> headerNames = req.getHeaderNames();
                while (headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    sb.append("\n\t").append(headerName).append(": ").append(req.getHeader(headerName));
                }
                LOG.trace("request received: {} {}?{}{}", req.getMethod(), req.getRequestURI(), req.getQueryString(), sb.toString());
            } else if (LOG.isInfoEnabled()) {
                LOG.info("request received: {} {}?{}", req.getMethod(), req.getRequestURI(), req.getQueryString());
            }
            
            // get request type
            String requestType = req.getParameter("requestType");

            // call to concrete servlet class, catch any exception
            XCIJsonResponse response = null;
            try {
                response = handleRequest(requestType, req, resp);

                // The status is set before the body is written; it cannot change once the response
                // is committed.
                if (response instanceof XCIJsonResponseError error) {
                    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    LOG.error("request processing finished with error: {}", error.message);
                } else if (response instanceof XCIJsonResponseWarning warning) {
                    resp.setStatus(HttpServletResponse.SC_ACCEPTED);
                    LOG.error("request processing finished with warning: {}", warning.message);
                } else { // default response message
                    resp.setStatus(HttpServletResponse.SC_OK);
                    LOG.error("request successfully processed");
                }

            } catch (Throwable t) {
                // Any failure in the subclass, including Errors, becomes a 500 with an error
                // message body instead of propagating.
                LOG.atError().withThrowable(t).log("{} failed: {}", getXciServletName(), t.getMessage());
                
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

                // return exception as error response
                response = new XCIJsonResponseError(getXciServletName() + " [" + requestType + "] failed: " + t.getMessage());
            } finally {
                // write return message or response 
                if (response != null) {
                    // Closing the writer also closes the servlet output stream, ending the
                    // response.
                    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(resp.getOutputStream(), StandardCharsets.UTF_8))) {
                        String jsonString = response.toJson().toString();
                        if (LOG.isDebugEnabled()) LOG.debug("writing JSON response: {}", jsonString);
                        // write JSON response into HTTP response body
                        resp.setContentType("application/json; charset=utf-8");
                        // The length counts the UTF-8 bytes of the JSON, without the newline that
                        // println adds.
                        resp.setContentLength(jsonString.getBytes(StandardCharsets.UTF_8).length);
                        out.println(jsonString);
                    } catch (IOException io) {
                        LOG.atError().withThrowable(io).log("failed to write response, reason [{}], response: {}", io.getMessage(), response);
                        // set error
                        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                } else {
                    if (LOG.isDebugEnabled()) LOG.debug("no response body to send");
                }
            }
        } catch (Throwable t) {
            // Logs and rethrows anything that escaped the inner handling so the container still
            // sees it.
            LOG.atError().withThrowable(t).log("{}}: {}", getXciServletName(), t.getMessage());
            throw t;
        }
    }

    /**
     * Called by XciAPIServlet to handle the requests.
     * 
     * @param requestType as string
     * @param req request
     * @param resp response
     * @return response body, or return null if response is already written to output stream resp.getOutputStream() 
     */
    protected abstract XCIJsonResponse handleRequest(String requestType, HttpServletRequest req, HttpServletResponse resp);
    
    /**
     * Return a name for this servlet, used in error messages.
     * 
     * @return name of the servlet
     */
    protected abstract String getXciServletName();

    /**
     * Returns null instead of throwing when the body is missing or is not a JSON object, so
     * callers must check for null.
     */
    protected JSONObject parseJSONBody(HttpServletRequest req) {
        try (BufferedReader in = req.getReader()) {
            return new JSONObject(new JSONTokener(in));
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("failed to parse JSON request data: {}", e.getMessage());
            return null;
        }
    }
}
