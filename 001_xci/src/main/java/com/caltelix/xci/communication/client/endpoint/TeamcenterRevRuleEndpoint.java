/*
 * Serves GET Teamcenter/RevisionRule by borrowing the shared PDM service session and asking the
 * structure resolution service for all revision rules and the default rule. It answers with JSON
 * shaped as {revisionRules:[{name,uid}...], defaultRevisionRule:{name}}. A PdmException from any
 * PDM call becomes a 500 carrying its message. Once a session has been obtained, finally hands it
 * back, so each getServiceSession is paired with one releaseServiceSession.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeamcenterRevRuleEndpoint implements APIRequestHandler
{
	private static final Logger LOG = LogManager.getLogger(TeamcenterRevRuleEndpoint.class);

	private static final String ROUTE_TEAMCENTER_REVRULE = "Teamcenter/RevisionRule";

	@Override
	public Set<Route> getRoutes()
	{
		return Set.of(new Route("GET", ROUTE_TEAMCENTER_REVRULE));
	}

	@Override
	public APIResult handleRequest(HttpSession session, String method, String pathInfo, Map<String, String> headers,
			Map<String, String> pathParameters, JSONObject body)
	{
		LOG.debug("handling teamcenter revision rule request");

		// Stays null until the manager hands out a session, so finally skips the release when
		// getServiceSession itself threw.
		IPdmSession pdmSession = null;
		try
		{

			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();

			IPdmModelObject[] pdmRevisionRules = PdmSystem.getInstance().getStructureResolutionService(pdmSession)
					.getRevisionRules();

			JSONArray revisionRules = new JSONArray();

			for (IPdmModelObject revisionRule : pdmRevisionRules)
			{
				JSONObject revisionRuleObj = new JSONObject();
				// The object is added before its fields are set; the array holds this same object,
				// so the fields put below still appear in the response.
				revisionRules.put(revisionRuleObj);

				revisionRuleObj.put("name",
						PdmSystem.getInstance().getObjectNameValue(pdmSession, revisionRule));
				revisionRuleObj.put("uid", revisionRule.getUid());
			}

			// Debug level lists every rule as (uid, name), e.g. two rules log "found 2 revision
			// rules:(u1, A), (u2, B)"; otherwise only the count is logged at info.
			if (LOG.isDebugEnabled())
			{
				List<String> revisionRulesDebug = new ArrayList<>();
				for (Object revisionRuleObj : revisionRules)
				{
					revisionRulesDebug.add("("
							+ ((JSONObject) revisionRuleObj).getString("uid")
							+ ", "
							+ ((JSONObject) revisionRuleObj).getString("name")
							+ ")");
				}
				LOG.debug("found {} revision rules:{}", revisionRules.length(),
						String.join(", ", revisionRulesDebug));
			}
			else
			{
				LOG.info("found {} revision rules", revisionRules.length());
			}

			String defaultRevisionRule = PdmSystem.getInstance().getStructureResolutionService(pdmSession)
					.getDefaultRevisionRule();

			// The default rule is reported by name only, with no uid, unlike the entries of
			// revisionRules.
			JSONObject defaultRevisionRuleObj = new JSONObject();
			defaultRevisionRuleObj.put("name", defaultRevisionRule);

			// response JSON
			JSONObject response = new JSONObject();
			response.put("revisionRules", revisionRules);
			response.put("defaultRevisionRule", defaultRevisionRuleObj);

			return new APIResultJSON(200, response);
		}
		catch (PdmException e)
		{
			LOG.atError().withThrowable(e).log("failed to retrieve revisions rules");
			return new APIResultSimple(500, "Failed to retrieve revisions rules: " + e.getMessage());
		}
		finally
		{
			// release the service session
			if (pdmSession != null)
			{
				try
				{
					PdmServiceSessionManager.getInstance().releaseServiceSession();
				}
				catch (Exception x)
				{
					// A failing release is logged and swallowed so it cannot replace the result
					// already returned from try or catch.
					LOG.atError().withThrowable(x).log("Error while releasing service session: {}", x.getMessage());
				}
			}
		}
	}

}
