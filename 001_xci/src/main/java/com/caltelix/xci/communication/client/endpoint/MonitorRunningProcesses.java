/*
 * Lists the processes whose stored status equals RUNNING by querying the ProcessInfo table through
 * the service transaction context. The result has the shape
 * {"runningProcesses":[{"info","status"}]}. The finally block releases the service context on
 * every path, including the early return for a null context and the error path.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.process.Status;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorRunningProcesses implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(MonitorRunningProcesses.class);
    private static final String ROUTE = "Monitor/RunningProcesses";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        JSONObject response = new JSONObject();
        JSONArray runningProcesses = new JSONArray();
        response.put("runningProcesses", runningProcesses);

        try {
            final TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
            if (ctx == null) {
                // This return still reaches the finally block, so release is called even though no
                // context was obtained.
                return new APIResultSimple(500, "Failed to retrieve service database connection");
            }

            final ProcessInfo table = ctx.getAdapter().getProcessInfo();
            // The filter is a one-element array of status codes, so only RUNNING rows come back.
            final ProcessInfo.ProcessData[] data = table.getProcessData(new Integer[]{Status.RUNNING.getValue()});
            // A null result counts as no running processes and yields an empty array with 200.
            if (data != null) {
                for (ProcessInfo.ProcessData row : data) {
                    JSONObject process = new JSONObject();
                    // The object is appended before it is filled; the array holds the same object,
                    // so the later puts still appear in the response.
                    runningProcesses.put(process);
                    process.put("info", row.description);
                    process.put("status", Status.valueOf(row.status));
                }
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e)
                    .log("failed to retrieve running processes: {}", e.getMessage());

            // Any exception raised while querying or building rows discards the partial list and
            // returns a 500 carrying the message.
            return new APIResultSimple(500, "Error while retrieving running processes: " + e.getMessage());
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }

        return new APIResultJSON(200, response);
    }

}
