/*
 * Serves GET Teamcenter/ItemRevision/{ID}/VariantRule by checking the ID path parameter and
 * resolving it to an item revision proxy through the shared PDM service session. It then returns
 * the variant rules PdmSystem finds for that revision as {variantRules:[{name,uid}...]}. A missing
 * or unresolvable ID gives 400, and a PdmException during the rule lookup gives 500. Once a
 * session has been obtained, finally releases it on every return.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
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

public class TeamcenterVariantRuleEndpoint implements APIRequestHandler
{
	private static final Logger LOG = LogManager.getLogger(TeamcenterVariantRuleEndpoint.class);

	private static final String ROUTE_TEAMCENTER_ITEM_REV_VARRULE = "Teamcenter/ItemRevision/{ID}/VariantRule";

	@Override
	public Set<Route> getRoutes()
	{
		return Set.of(new Route("GET", ROUTE_TEAMCENTER_ITEM_REV_VARRULE));
	}

	@Override
	public APIResult handleRequest(HttpSession session, String method, String pathInfo, Map<String, String> headers,
			Map<String, String> pathParameters, JSONObject body)
	{
		LOG.debug("handling teamcenter variant rule request");

		// Checked before any session is acquired, so a missing or empty ID returns 400 without
		// needing a release.
		if (!pathParameters.containsKey("ID") || StringUtil.isNullOrEmpty(pathParameters.get("ID")))
		{
			return new APIResultSimple(400, "Missing URL parameter 'ID'!");
		}
		String itemRevisionUID = pathParameters.get("ID");

		IPdmSession pdmSession = null;
		try
		{

			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();

			final IPdmModelObject itemRevision;
			// Any exception from the proxy lookup, not only PdmException, is mapped to 400 so a
			// malformed UID counts as a client error rather than 500; finally still releases the
			// session on this return.
			try
			{
				itemRevision = pdmSession.getModelObjectProxy(itemRevisionUID);
			}
			catch (Exception e)
			{
				return new APIResultSimple(400, "Invalid ItemRevision UID!");
			}

			// A null proxy is handled the same way as a failed lookup.
			if (itemRevision == null)
			{
				return new APIResultSimple(400, "Invalid ItemRevision UID!");
			}

			IPdmModelObject[] variantRules = PdmSystem.getInstance().getVariantRules(pdmSession, itemRevision);

			// This array becomes the variantRules member of jsonRes below, not the whole response
			// body.
			JSONArray response = new JSONArray();

			for (IPdmModelObject variantRule : variantRules)
			{
				JSONObject variantRuleObj = new JSONObject();
				response.put(variantRuleObj);

				variantRuleObj.put("name",
						PdmSystem.getInstance().getObjectNameValue(pdmSession, variantRule));
				variantRuleObj.put("uid", variantRule.getUid());
			}

			// Debug level logs each rule as (uid, name) after the count; other levels log only the
			// count at info.
			if (LOG.isDebugEnabled())
			{
				List<String> variantRuleDebug = new ArrayList<>();
				for (Object variantRuleObj : response)
				{
					variantRuleDebug.add("("
							+ ((JSONObject) variantRuleObj).getString("uid")
							+ ", "
							+ ((JSONObject) variantRuleObj).getString("name")
							+ ")");
				}
				LOG.debug("found {} variant rules:{}", response.length(),
						String.join(", ", variantRuleDebug));
			}
			else
			{
				LOG.info("found {} variant rules", response.length());
			}

			// response JSON
			JSONObject jsonRes = new JSONObject();
			jsonRes.put("variantRules", response);

			return new APIResultJSON(200, jsonRes);
		}
		catch (PdmException e)
		{
			// The UID goes into the log so the failure can be traced to its request; the client
			// sees only the exception message.
			LOG.atError().withThrowable(e).log("failed to retrieve variant rules for ItemRevision {}", itemRevisionUID);
			return new APIResultSimple(500, "Failed to retrieve variant rules: " + e.getMessage());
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
					LOG.atError().withThrowable(x).log("Error while releasing service session: {}", x.getMessage());
				}
			}
		}
	}

}
