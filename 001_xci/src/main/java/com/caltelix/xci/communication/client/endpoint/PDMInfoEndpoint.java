/*
 * Returns the PDM system's version and version info map. The data is fetched once through a
 * borrowed service session, then served from a static cache for every later request. Only a result
 * with a version or a non-empty info map is cached; a 404 or an error leaves the cache empty, so
 * the next call tries again.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class PDMInfoEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(PDMInfoEndpoint.class);
    private static final String ROUTE_PDM_INFO = "PDM/Info";
    /**
     * Shared by all instances and set at most once by a successful fetch; it is read and written
     * only while cacheLock is held.
     */
    private static JSONObject cachedPdmSystemInfo = null;
    private static final Object cacheLock = new Object();

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE_PDM_INFO));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> queryParams, Map<String, String> pathParams, JSONObject body) {
        LOG.debug("handling PDM system info request");

        // The whole fetch runs inside the lock. Concurrent first requests therefore wait instead
        // of each opening a PDM session, and a later one finds the cache filled.
        synchronized(cacheLock) {
            // Return cached PDM system info if available
            if(cachedPdmSystemInfo != null) {
                LOG.debug("got PDM system info from cache: {}", cachedPdmSystemInfo);
                return new APIResultJSON(200, cachedPdmSystemInfo);
            }

            IPdmSession pdmSession = null;
            try {
                // Not in cache: fetch PDM info
                pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
                final String version = PdmSystem.getInstance().getVersion(pdmSession);
                final Map<String, String> versionInfo = PdmSystem.getInstance().getVersionInfo(pdmSession);
                final boolean hasVersion = !StringUtil.isNullOrEmpty(version);
                final boolean hasVersionInfo = versionInfo != null && !versionInfo.isEmpty();

                // Either part alone is enough; a non-empty version string with an empty map gives
                // an object holding only "version".
                if(hasVersion || hasVersionInfo) {
                    // Build JSON info object
                    JSONObject info = new JSONObject();
                    if(hasVersion) {
                        info.put("version", version);
                        LOG.debug("got PDM system version: {}", version);
                    }
                    if(hasVersionInfo) {
                        info.put("info", versionInfo);
                        // The supplier lambda delays building the joined string until debug
                        // logging is enabled; an entry a=b is shown as "(a = b)".
                        LOG.debug("got PDM system info: {}", () -> versionInfo.entrySet().stream()
                                .map(entry -> "(" + entry.getKey() + " = " + entry.getValue() + ")")
                                .collect(Collectors.joining(", ")));
                    }
                    cachedPdmSystemInfo = info;
                    return new APIResultJSON(200, cachedPdmSystemInfo);
                }
                return new APIResultSimple(404, "No PDM system info found!");
            } catch(Exception e) {
                LOG.atError().withThrowable(e).log("failed to retrieve PDM system info: {}", e.getMessage());
                // XciException messages are passed through unchanged, while other exceptions get a
                // generic prefix.
                if(e instanceof XciException) {
                    return new APIResultSimple(500, e.getMessage());
                }
                return new APIResultSimple(500, "Error while retrieving PDM system info: " + e.getMessage());
            } finally {
                // The session is released only if one was obtained, and a release failure is
                // logged without changing the response already chosen.
                if(pdmSession != null) {
                    try {
                        PdmServiceSessionManager.getInstance().releaseServiceSession();
                    } catch(Exception e) {
                        LOG.atError().withThrowable(e).log("Failed to releaseServiceSession: {}", e.getMessage());
                    }
                }
            }
        }
    }
}
