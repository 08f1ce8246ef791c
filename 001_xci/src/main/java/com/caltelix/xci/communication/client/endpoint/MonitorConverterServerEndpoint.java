/*
 * Reports, for each converter server known to BatchMonitor, whether it is reachable and its batch
 * counts per type. The shape is {"converterServer":[{"url","alive","data":[{"type","count"}]}]}.
 * Each server object is appended to the array before its data is filled; this works because the
 * array holds a reference to the same JSONObject.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.cs.CSUtil;
import com.caltelix.xci.converterserver.BatchMonitor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorConverterServerEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(MonitorConverterServerEndpoint.class);
    private static final String ROUTE = "Monitor/ConverterServer";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        JSONObject response = new JSONObject();
        JSONArray converterServers = new JSONArray();
        response.put("converterServer", converterServers);

        Map<String, List<BatchMonitor.Info>> converterServerInfo = BatchMonitor.get().getConverterServerInfo();
        for (String url : converterServerInfo.keySet()) {
            boolean alive;

            // The "local" entry counts as alive without a network check; every other key is
            // treated as a host URL and probed through CSUtil.
            if(url.equals("local")) {
                alive = true;
            } else {
                try {
                    alive = CSUtil.isCsHostAlive(url);
                } catch (Exception e) {
                    LOG.atError().withThrowable(e)
                            .log("failed to build batch monitor JSON: {}", e.getMessage());

                    // A failed probe marks only that server as not alive and the loop continues,
                    // so one unreachable host does not fail the whole response.
                    alive = false;
                }
            }

            JSONObject server = new JSONObject();
            server.put("url", url);
            server.put("alive", alive);
            converterServers.put(server);

            JSONArray data = new JSONArray();
            server.put("data", data);
            // Entries keep the order of the server's Info list; a server with an empty list gets
            // "data": [].
            for (BatchMonitor.Info info : converterServerInfo.get(url)) {
                JSONObject entry = new JSONObject();
                entry.put("type", info.type);
                entry.put("count", info.count);
                data.put(entry);
            }
        }

        return new APIResultJSON(200, response);
    }

}
