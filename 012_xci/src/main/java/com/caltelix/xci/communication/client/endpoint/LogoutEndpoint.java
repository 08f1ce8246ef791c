/*
 * Logs out by removing the stored username from the session and invalidating the session. The body
 * must name a username, but that name is never compared with the session. APIServlet only calls
 * this endpoint with a session that already holds a String username. The null-session branch
 * therefore only matters for other callers. The reply is a bare 200 with no body.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Handler for logging out from the XCI Web UI.
 */
public class LogoutEndpoint implements APIRequestHandler
{
    /** Logger object. */
    private static final Logger LOG = LogManager.getLogger(LogoutEndpoint.class);

    /** API route for the logout endpoint. */
    private static final String ROUTE = "Logout";

    @Override
    public Set<Route> getRoutes()
    {
        return Set.of(new Route(METHOD_POST, ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> params, JSONObject body)
    {
        // body already detected and parsed
        if (body == null || StringUtil.isNullOrEmpty(body.getString("username")))
        {
            // A missing username key makes getString throw instead, and the servlet turns that
            // into a 500.
            LOG.error("invalid request body for logout request");
            return new APISimpleResult(400, "Invalid request body!");
        }

        if (session != null)
        {
            if (session.getAttribute("username") instanceof String username)
                LOG.info("{} logout", username);
            else
                LOG.debug("logout, no username on session");

            session.removeAttribute("username");

            // After invalidation, the servlet rejects any later request carrying this session id
            // as "Invalid session!" until the user logs in again.
            session.invalidate();
            LOG.debug("session invalidated");
        }
        else
        {
            LOG.debug("no session to logout");
        }

        // No message is given, so hasBody() is false and the servlet sends only the status code.
        return new APISimpleResult(200);
    }
}
