package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;
import com.caltelix.xci.jobs.Type;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Handler for submitting a BOM list processing job.
 */
public class ListProcessEndpoint implements APIRequestHandler
{
    /** API route for the PDM list endpoint. */
    private static final String ROUTE_LIST_PDM = "List/PDM";
    /** API route for the 3DX list endpoint. */
    private static final String ROUTE_LIST_3DX = "List/3DX";

    @Override
    public Set<Route> getRoutes()
    {
        return Set.of(new Route(METHOD_POST, ROUTE_LIST_PDM), new Route(METHOD_POST, ROUTE_LIST_3DX));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> params, JSONObject body)
    {
        // wrap the request body as job parameters with the job type
        JSONObject parsedBody = new JSONObject();
        // The client body is nested under "parameters". A null body leaves the key out, because
        // put with null removes it.
        parsedBody.put("parameters", body);
        if (route.equals(ROUTE_LIST_PDM))
        {
            parsedBody.put("type", Type.LIST_PDM.name());
        }
        else if (route.equals(ROUTE_LIST_3DX))
        {
            parsedBody.put("type", Type.LIST_3DX.name());
        }
        else // no other routes allowed
        {
            // Only reached if this handler is called with a route not listed in getRoutes.
            return new APISimpleResult(404, "Invalid list request!");
        }

        // Session, method, route and params are passed through unchanged. Only the body is
        // replaced by the wrapped one.
        return new ProcessSubmitEndpoint().handleRequest(session, method, route, params, parsedBody);
    }
}
