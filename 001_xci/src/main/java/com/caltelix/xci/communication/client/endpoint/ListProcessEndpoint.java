/*
 * Turns a list request into a process submission and hands it to a new ProcessSubmitEndpoint as
 * that endpoint's body. The posted body is nested under "parameters", and a "type" chosen from the
 * route is added. A post to "List/PDM" with {"a":1} becomes
 * {"parameters":{"a":1},"type":"LIST_PDM"}.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.jobs.Type;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class ListProcessEndpoint implements APIRequestHandler {

    private static final String ROUTE_LIST_PDM = "List/PDM";
    private static final String ROUTE_LIST_3DX = "List/3DX";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(
                new Route("POST", ROUTE_LIST_PDM),
                new Route("POST", ROUTE_LIST_3DX));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        JSONObject processRequest = new JSONObject();
        processRequest.put("parameters", body);

        // The route is compared as an exact string against the registered patterns; any other
        // value gets a 404.
        if (route.equals(ROUTE_LIST_PDM)) {
            processRequest.put("type", Type.LIST_PDM.name());
        } else if (route.equals(ROUTE_LIST_3DX)) {
            processRequest.put("type", Type.LIST_3DX.name());
        } else {
            return new APIResultSimple(404, "Invalid list request!");
        }

        return new ProcessSubmitEndpoint().handleRequest(session, method, route, queryParams, pathParams, processRequest);
    }

}
