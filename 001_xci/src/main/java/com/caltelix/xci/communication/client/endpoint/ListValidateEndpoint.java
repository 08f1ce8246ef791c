/*
 * Validates a posted "list" array against the PDM system or 3DX, chosen by route, and returns the
 * validator's output as {"list": [...]}. For PDM on Teamcenter,
 * ProcessSubmitEndpoint.validateRevisionRule first checks the revision rule using a borrowed
 * service session. The resulting uid is written into the body before PdmListValidator sees it. A
 * validator fails either by throwing XciException or by returning null, and both become a 500.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.servlet.list.PdmListValidator;
import com.caltelix.xci.servlet.list.V6ListValidator;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListValidateEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(ListValidateEndpoint.class);
    private static final String ROUTE_LIST_PDM_VALIDATE = "List/PDM/Validate";
    private static final String ROUTE_LIST_3DX_VALIDATE = "List/3DX/Validate";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(
                new Route("POST", ROUTE_LIST_PDM_VALIDATE),
                new Route("POST", ROUTE_LIST_3DX_VALIDATE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        // The list must be present and be a JSONArray; a string or object under "list" is rejected
        // with 400 before the route is dispatched.
        if(body.has("list") && body.get("list") instanceof JSONArray) {
            if(route.equals(ROUTE_LIST_PDM_VALIDATE)) {
                return validatePdmList(body);
            } else if(route.equals(ROUTE_LIST_3DX_VALIDATE)) {
                return validate3dxList(body);
            } else {
                return new APIResultSimple(404, "Invalid route: " + route);
            }
        } else {
            return new APIResultSimple(400, "Missing 'list' parameter!");
        }
    }

    /**
     * Returns the revision rule error unchanged if there is one. Otherwise it changes the caller's
     * body by adding "revisionRuleUid" and then runs the PDM validator on it.
     */
    private APIResult validatePdmList(JSONObject body) {
        // Teamcenter only: validate the revision rule and get revisionRuleUid
        if(PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
            IPdmSession service = null;
            try {
                service = PdmServiceSessionManager.getInstance().getServiceSession();
                final ProcessSubmitEndpoint.RevRuleValidationResult result = ProcessSubmitEndpoint.validateRevisionRule(service, body, true);
                // Returning here still passes through the finally block, so the session is
                // released on the error path too.
                if(result.error() != null) {
                    return result.error();
                }
                body.put("revisionRuleUid", result.uid());
            } finally {
                // The session is released only when one was obtained; a failure while releasing is
                // logged and swallowed, so it cannot replace the validation result.
                if(service != null) {
                    try {
                        PdmServiceSessionManager.getInstance().releaseServiceSession();
                    } catch(Exception e) {
                        LOG.error("Error while releasing service session: {}", e.getMessage());
                    }
                }
            }
        }

        try {
            return buildResult(new PdmListValidator().validate(body));
        } catch(XciException e) {
            LOG.atError().withThrowable(e).log("error while validating PDM list: {}", e.getMessage());
            return new APIResultSimple(500, "Error while validating list: " + e.getMessage());
        }
    }

    private APIResult validate3dxList(JSONObject body) {
        try {
            return buildResult(new V6ListValidator().validate(body));
        } catch(XciException e) {
            LOG.atError().withThrowable(e).log("error while validating 3DX list: {}", e.getMessage());
            return new APIResultSimple(500, "Error while validating list: " + e.getMessage());
        }
    }

    /**
     * Both validators use this, so a null array gives a 500 and any non-null array, even an empty
     * one, gives a 200.
     */
    private APIResult buildResult(JSONArray array) {
        if(array == null) {
            return new APIResultSimple(500, "Failed to validate list!");
        }
        JSONObject response = new JSONObject();
        response.put("list", array);
        return new APIResultJSON(200, response);
    }

}
