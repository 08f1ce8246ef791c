/*
 * Ends the caller's login by removing the "username" attribute set at login and invalidating the
 * HTTP session. It answers 200 whether or not a session or a logged-in user was present.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultSimple;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class LogoutEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(LogoutEndpoint.class);
    private static final String ROUTE = "Logout";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("POST", ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        // A null session is tolerated, so a repeated logout still succeeds.
        if (session != null) {
            if (session.getAttribute("username") instanceof String username) {
                LOG.info("{} logout", username);
            } else {
                LOG.debug("logout, no username on session");
            }
            // The attribute is removed before invalidate, because calls on a session after
            // invalidate throw IllegalStateException.
            session.removeAttribute("username");
            session.invalidate();
            LOG.debug("session invalidated");
        } else {
            LOG.debug("no session to logout");
        }
        return new APIResultSimple(200);
    }

}
