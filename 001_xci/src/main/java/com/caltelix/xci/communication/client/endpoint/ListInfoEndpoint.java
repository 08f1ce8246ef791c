/*
 * Serves GET requests for a list's contents by ID and answers with the array from
 * JobUtil.getJsonListInfo wrapped under an "objects" key. The three registered routes share one
 * handler that ignores which route matched, so "List/5", "List/PDM/5" and "List/3DX/5" all run the
 * same lookup for ID "5".
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobUtil;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListInfoEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(ListInfoEndpoint.class);
    private static final String ROUTE_LIST_INFO = "List/{ID}";
    private static final String ROUTE_LIST_INFO_PDM = "List/PDM/{ID}";
    private static final String ROUTE_LIST_INFO_3DX = "List/3DX/{ID}";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(
                new Route("GET", ROUTE_LIST_INFO),
                new Route("GET", ROUTE_LIST_INFO_PDM),
                new Route("GET", ROUTE_LIST_INFO_3DX));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        // This check runs first, so a missing or empty ID becomes a 400 before the job layer is
        // called.
        if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
            LOG.error("Invalid request, missing list id!");
            return new APIResultSimple(400, "Missing list id!");
        }

        String id = pathParams.get("ID");
        try {
            JSONArray jsonListInfo = JobUtil.getJsonListInfo(id);

            // An empty array is reported as 404 instead of a 200 with an empty "objects" value.
            if (jsonListInfo.isEmpty()) {
                return new APIResultSimple(404, "Empty list for " + id + "!");
            }

            JSONObject result = new JSONObject();
            result.put("objects", jsonListInfo);
            return new APIResultJSON(200, result);

        } catch (XciException e) {
            // Only XciException becomes a 500 carrying its message; any other exception propagates
            // to whatever invoked the handler.
            return new APIResultSimple(500, "Failed to read list info for " + id + ": " + e.getMessage() + "!");
        }
    }

}
