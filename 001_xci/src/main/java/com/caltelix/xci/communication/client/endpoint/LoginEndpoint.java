/*
 * Checks a posted username and password against the single configured admin account and, on
 * success, marks the HTTP session by storing "username" on it. The admin password is read from
 * settings and, unless settings flag it as plaintext, decrypted with DESede using the
 * "passwordKey" file in the home directory. The reply carries the session's inactivity timeout in
 * seconds as "expiresIn".
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.settings.Settings;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class LoginEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(LoginEndpoint.class);
    private static final String ROUTE = "Login";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("POST", ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        // A missing body or an empty username or password gives 400, while a wrong value gives
        // 401.
        if(body == null || StringUtil.isNullOrEmpty(body.getString("username")) || StringUtil.isNullOrEmpty(body.getString("password"))) {
            LOG.error("invalid request body for login request");
            return new APIResultSimple(400, "Invalid request body!");
        }

        // due to we only provide a single user we use a hardcoded username that cannot be changed for the moment.
        final String username = body.getString("username");
        if(StringUtil.isNullOrEmpty(username) || !username.equals("xci-admin")) {
            LOG.error("invalid username provided: {}", username);
            return new APIResultSimple(401,"Invalid username or password!");
        }

        final String password = body.getString("password");
        String adminPwd = Settings.admin().getXciWeb().getAdminPassword().getContent();
        // decrypt the xci admin password when the pwd is encrypted in settings
        if(!Settings.admin().getXciWeb().getAdminPassword().isPlaintext()) {
            try {
                adminPwd = Encryptor.decrypt(adminPwd, "DESede", FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
            } catch (Exception e) {
                // A decryption failure gets the same 401 text as a wrong password, so the response
                // does not reveal which step failed.
                return new APIResultSimple(401,"Invalid username or password!");
            }
        }

        // This comparison runs after any decryption, so adminPwd holds the plaintext form in both
        // branches.
        if(StringUtil.isNullOrEmpty(password) || !password.equals(adminPwd)) {
            LOG.error("password does not match for user {}", username);
            return new APIResultSimple(401,"Invalid username or password!");
        }
        // LogoutEndpoint reads and removes this attribute; it is set only after every check has
        // passed.
        session.setAttribute("username", username);

        // we add the timeout of the HTTP session to the response.
        int maxInactiveInterval = session.getMaxInactiveInterval();
        LOG.info("user {} logged in, session expires in {} seconds", username, maxInactiveInterval);
        JSONObject result = new JSONObject();
        // For example, a session with an 1800-second inactivity interval returns
        // {"expiresIn":1800}; this is the configured interval, not the time remaining.
        result.put("expiresIn", maxInactiveInterval);
        return new APIResultJSON(200, result);
    }

}
