/*
 * Lists the variant rules available for one item revision, named by its UID in the path, as JSON.
 * handleRequest checks the id, takes the shared service session, resolves the UID to a model
 * object proxy, fetches that object's variant rules, and returns them as {name, uid} objects under
 * "variantRules" with 200. An unknown or unresolvable UID gives 400, and a PdmException gives 500.
 * The session is released in finally only if it was obtained.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIJSONResult;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamcenterVariantRuleEndpoint implements APIRequestHandler {
    private static final Logger LOG = LogManager.getLogger(TeamcenterVariantRuleEndpoint.class);

    private static final String ROUTE_TEAMCENTER_ITEM_REV_VARRULE = "Teamcenter/ItemRevision/{ID}/VariantRule";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE_TEAMCENTER_ITEM_REV_VARRULE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String path, Map<String, String> pathParams, JSONObject body) {
        LOG.debug("handling teamcenter variant rule request");

        // A missing key or an empty id returns 400 before any session is taken, so there is
        // nothing to release.
        if (!pathParams.containsKey("ID") || StringUtil.isNullOrEmpty((pathParams.get("ID")))) {
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing URL parameter 'ID'!");
        } else {
            // Null until obtained, so finally releases only a session that was really taken.
            IPdmSession pdmSession = null;
            String itemRevisionUid = pathParams.get("ID");

            try {
                pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();

                IPdmModelObject itemRevision = null;
                // This nested try turns any exception from the proxy lookup, not just
                // PdmException, into a 400 for a bad UID rather than a 500. The return still
                // passes through the outer finally, which releases the session.
                try {
                    itemRevision = pdmSession.getModelObjectProxy(itemRevisionUid);
                } catch (Exception e) {
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Invalid ItemRevision UID!");
                }

                // A lookup that returns null without throwing is also treated as a bad UID.
                if(itemRevision == null) {
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Invalid ItemRevision UID!");
                }

                //get all possible variant rules
                IPdmModelObject[] variantRules = PdmSystem.getInstance().getVariantRules(pdmSession, itemRevision);

                JSONArray ruleArray = new JSONArray();

                // Each entry carries the rule's name and uid. The object is added first and filled
                // afterwards, which works because the array keeps the reference.
                for (IPdmModelObject revRule : variantRules) {
                    JSONObject rule = new JSONObject();
                    ruleArray.put(rule);
                    rule.put("name", PdmSystem.getInstance().getObjectNameValue(pdmSession, revRule));
                    rule.put("uid", revRule.getUid());
                }

                // The detail strings are built only at debug level. Otherwise only the count is
                // logged at info, for example "found 3 variant rules".
                if(LOG.isDebugEnabled()) {
                    List<String> ruleDetails = new ArrayList<>();
                    for(Object o : ruleArray) {
                        ruleDetails.add("(" + ((JSONObject) o).getString("uid") + ", " + ((JSONObject) o).getString("name") + ")");
                    }

                    LOG.debug("found {} variant rules:{}", ruleArray.length(), String.join(", ", ruleDetails));
                } else {
                    LOG.info("found {} variant rules", ruleArray.length());
                }

                JSONObject result = new JSONObject();
                result.put("variantRules", ruleArray);

                return new APIJSONResult(HttpServletResponse.SC_OK, result);
            } catch (PdmException e) {
                // The log line includes the requested UID, which the client message leaves out.
                LOG.atError().withThrowable(e).log("failed to retrieve variant rules for ItemRevision {}", itemRevisionUid);
                return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to retrieve variant rules: " + e.getMessage());
            } finally {
                // The release runs on every path after the session was obtained, including both
                // 400 returns inside the try.
                if (pdmSession != null) {
                    try {
                        PdmServiceSessionManager.getInstance().releaseServiceSession();
                    } catch (Exception e) {
                        // A release failure is logged and swallowed, so it does not replace the
                        // response.
                        LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                    }
                }
            }
        }
    }
}
