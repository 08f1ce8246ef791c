/*
 * Lists every revision rule that the PDM structure resolution service reports, as JSON.
 * handleRequest takes the shared service session, asks for the rules, and turns each one into a
 * {name, uid} object in a "revisionRules" array returned with 200. A PdmException becomes 500 with
 * its message. The session is released in finally only if it was obtained.
 */
package com.caltelix.xci.communication.client.endpoint;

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

public class TeamcenterRevRuleEndpoint implements APIRequestHandler {
    private static final Logger LOG = LogManager.getLogger(TeamcenterRevRuleEndpoint.class);
    /**
     * The route has no path parameters, so pathParams and body are not read.
     */
    private static final String ROUTE_TEAMCENTER_REVRULE = "Teamcenter/RevisionRule";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE_TEAMCENTER_REVRULE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String path, Map<String, String> pathParams, JSONObject body) {
        LOG.debug("handling teamcenter revision rule request");
        // It starts as null so that finally can tell whether a session was obtained. If
        // getServiceSession throws, nothing is released.
        IPdmSession pdmSession = null;
        try {
            pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();

            //get all revision rules available in Teamcenter
            IPdmModelObject[] revRules = PdmSystem.getInstance().getStructureResolutionService(pdmSession).getRevisionRules();

            JSONArray ruleArray = new JSONArray();

            // Each object is added to the array before it is filled. The array holds the
            // reference, so the later puts still show up in the response.
            for (IPdmModelObject revRule : revRules) {
                JSONObject rule = new JSONObject();
                ruleArray.put(rule);
                rule.put("name", PdmSystem.getInstance().getObjectNameValue(pdmSession, revRule));
                rule.put("uid", revRule.getUid());
            }

            // The per-rule detail strings are built only when debug is on. Otherwise a single info
            // line with the count is logged. With two rules the debug line reads "found 2 revision
            // rules:(uid1, name1), (uid2, name2)".
            if(LOG.isDebugEnabled()) {
                List<String> ruleDetails = new ArrayList<>();
                for(Object o : ruleArray) {
                    ruleDetails.add("(" + ((JSONObject) o).getString("uid") + ", " + ((JSONObject) o).getString("name") + ")");
                }

                LOG.debug("found {} revision rules:{}", ruleArray.length(), String.join(", ", ruleDetails));
            } else
                LOG.info("found {} revision rules", ruleArray.length());

            JSONObject result = new JSONObject();
            result.put("revisionRules", ruleArray);

            return new APIJSONResult(HttpServletResponse.SC_OK, result);
        } catch (PdmException e) {
            LOG.atError().withThrowable(e).log("failed to retrieve revisions rules");
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to retrieve revisions rules: " + e.getMessage());
        } finally {
            if (pdmSession != null) {
                try {
                    // A failure while releasing is logged and swallowed, so it cannot replace the
                    // response already being returned.
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                }
            }
        }
    }
}
