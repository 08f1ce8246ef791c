/*
 * Authenticates a single fixed admin account for the web UI. It checks that the body carries a
 * username and password, accepts only the name "xci-admin", and compares the password with the
 * configured admin password, decrypting that first when it is stored encrypted. On success it
 * stores the username on the session. APIServlet hands this endpoint a session it creates when
 * none exists, and rejects every other endpoint unless that session attribute is a String. The
 * reply reports how long the session may stay idle.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.communication.client.APIJSONResult;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;
import com.caltelix.xci.settings.Settings;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Handler for logging into the XCI Web UI.
 */
public class LoginEndpoint implements APIRequestHandler
{
    /** Logger object. */
    private static final Logger LOG = LogManager.getLogger(LoginEndpoint.class);

    /** API route for the login endpoint. */
    private static final String ROUTE = "Login";

    @Override
    public Set<Route> getRoutes()
    {
        return Set.of(new Route(METHOD_POST, ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> params, JSONObject body)
    {
        // body already detected and parsed
        if (body == null || StringUtil.isNullOrEmpty(body.getString("username")) || StringUtil.isNullOrEmpty(body.getString("password")))
        {
            // getString on org.json throws when a key is missing or not a string, so such bodies
            // fail before this line and reach the servlet as a 500.
            LOG.error("invalid request body for login request");
            return new APISimpleResult(400, "Invalid request body!");
        }

        // username (only "xci-admin" allowed)
        String username = body.getString("username");
        if (StringUtil.isNullOrEmpty(username) || !username.equals("xci-admin"))
        {
            // Any name other than the exact, case-sensitive "xci-admin" is rejected. The message
            // is the same as for a wrong password, so the reply does not tell which field failed.
            LOG.error("invalid username provided: {}", username);
            return new APISimpleResult(401, "Invalid username or password!");
        }

        // check admin password
        String password = body.getString("password");
        String adminPassword = Settings.admin().getXciWeb().getAdminPassword().getContent();
        if (!Settings.admin().getXciWeb().getAdminPassword().isPlaintext())
        {
            // if password is encrypted, will compare it with the decrypted original password
            try
            {
                // Runs only when the stored password is marked as not plaintext. The decrypted
                // value replaces the stored content before the comparison below.
                adminPassword = Encryptor.decrypt(adminPassword, "DESede", "passwordKey");
            }
            catch (Exception e)
            {
                // A decryption failure gives the same 401 as a wrong password, and it is not
                // logged.
                return new APISimpleResult(401, "Invalid username or password!");
            }
        }

        // Exact string comparison; no trimming or case folding is applied.
        if (StringUtil.isNullOrEmpty(password) || !password.equals(adminPassword))
        {
            LOG.error("password does not match for user {}", username);
            return new APISimpleResult(401, "Invalid username or password!");
        }

        // set user as logged in
        session.setAttribute("username", username);
        // The value is in seconds; for example, 1800 is returned as "expiresIn": 1800.
        int maxInterval = session.getMaxInactiveInterval();
        LOG.info("user {} logged in, session expires in {} seconds", username, maxInterval);

        JSONObject result = new JSONObject();
        result.put("expiresIn", maxInterval);
        return new APIJSONResult(200, result);
    }
}
