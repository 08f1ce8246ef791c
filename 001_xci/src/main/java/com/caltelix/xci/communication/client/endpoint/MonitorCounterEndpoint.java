/*
 * Collects thread pool, database connection and PDM/Enovia session counters into one flat JSON
 * object and always answers 200. All reads happen in one try block. A failure midway therefore
 * keeps the values read before it and leaves every later value at its initial default.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.connector.EnoviaConnector;
import com.caltelix.xci.db.ResourceTransactionContext;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.pdm.PdmSystem;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class MonitorCounterEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(MonitorCounterEndpoint.class);
    private static final String ROUTE = "Monitor/Counter";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        // These initial values are also what gets reported when a read fails. Pool sizes fall back
        // to 3 and 2, maxActive and the two session counts to -1, and the rest to 0.
        int threadsInUse = 0;
        int threadPoolSize = 3;
        long threadPoolQueueSize = 0;
        int complexThreadsInUse = 0;
        int complexThreadPoolSize = 2;
        long complexThreadPoolQueueSize = 0;
        int dbConnCount = 0;
        int maxDbConnCount = 0;
        int maxActive = -1;
        int pdmSessionCount = -1;
        int enoSessionCount = -1;
        int maxPdmSessionCount = 0;
        int maxEnoSessionCount = 0;

        try {
            // The order of these calls decides what survives a failure; for instance, if
            // JobReceiver.get() throws, every value below keeps its default.
            JobReceiver receiver = JobReceiver.get();
            threadsInUse = receiver.getThreadsInUse();
            threadPoolSize = receiver.getThreadPoolSize();
            threadPoolQueueSize = receiver.getThreadPoolQueueSize();
            complexThreadsInUse = receiver.getThreadsComplexInUse();
            complexThreadPoolSize = receiver.getThreadPoolComplexSize();
            complexThreadPoolQueueSize = receiver.getThreadPoolComplexQueueSize();
            dbConnCount = ResourceTransactionContext.getUsedConnectionCount();

            String maxActiveText = ResourceTransactionContext.getMaxActive();
            // A null or empty max-active text leaves maxActive at -1. A non-numeric text such as
            // "abc" makes parseInt throw; the catch below handles it, and the max connection and
            // session counts read after it keep their defaults.
            if (!StringUtil.isNullOrEmpty(maxActiveText)) {
                maxActive = Integer.parseInt(maxActiveText);
            }

            maxDbConnCount = ResourceTransactionContext.getMaxUsedConnectionCount();
            pdmSessionCount = PdmSystem.getInstance().getSessionInUseCount();
            maxPdmSessionCount = PdmSystem.getInstance().getMaxInUseCount();
            enoSessionCount = EnoviaConnector.getSessionInUseCount();
            maxEnoSessionCount = EnoviaConnector.getMaxInUseCount();
        } catch (Exception e) {
            // Errors are only logged, so clients receive the defaults instead of an error status.
            LOG.atError().withThrowable(e)
                    .log("failed to retrieve monitoring info: {}", e.getMessage());
        }

        // The keys use snake_case names that differ from the local variable names; for example,
        // threadsInUse is sent as "in_use".
        JSONObject response = new JSONObject();
        response.put("in_use", threadsInUse);
        response.put("pool_size", threadPoolSize);
        response.put("pool_queue_size", threadPoolQueueSize);
        response.put("complex_in_use", complexThreadsInUse);
        response.put("complex_pool_size", complexThreadPoolSize);
        response.put("complex_pool_queue_size", complexThreadPoolQueueSize);
        response.put("db_conn_count", dbConnCount);
        response.put("max_db_conn_count", maxDbConnCount);
        response.put("max_active", maxActive);
        response.put("pdm_session_count", pdmSessionCount);
        response.put("eno_session_count", enoSessionCount);
        response.put("max_pdm_session_count", maxPdmSessionCount);
        response.put("max_eno_session_count", maxEnoSessionCount);
        return new APIResultJSON(200, response);
    }

}
