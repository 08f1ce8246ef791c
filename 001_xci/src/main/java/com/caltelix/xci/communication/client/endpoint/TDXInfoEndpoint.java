/*
 * Answers GET on its info route with the system version and info read through a service connector.
 * The first successful JSON answer is cached in a static field for the life of the class. All
 * reads and writes of that cache happen under one lock, so concurrent first requests make remote
 * calls one at a time, and later ones return the cached object. Empty results give 404 and
 * failures give 500; neither is cached, so the next request tries again.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;
import org.json.JSONObject;

/**
 * Enovia system info endpoint.
 * Will retrieve and cache the Enovia system info on first demand.
 */
public class TDXInfoEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(TDXInfoEndpoint.class);

	private static final String ROUTE_TDX_INFO = "3DEXPERIENCE/Info";

	/**
	 * This field is shared across all instances and stays null until a call returns a version or
	 * non-empty info.
	 */
	private static JSONObject cachedEnoviaSystemInfo = null;

	private static final Object cacheLock = new Object();

	@Override
	public Set<Route> getRoutes() {
		return Set.of(new Route("GET", ROUTE_TDX_INFO));
	}

	@Override
	public APIResult handleRequest(final HttpSession session, final String method, final String path, final Map<String, String> headers,
								   final Map<String, String> pathParams, final JSONObject body) {
		LOG.debug("handling 3DEXPERIENCE system info request");
		// The lock is also held during the remote call, so a slow connector blocks every other
		// request for this route until it finishes.
		synchronized (cacheLock) {
			if (cachedEnoviaSystemInfo != null) {
				LOG.debug("got 3DEXPERIENCE system info from cache: {}", cachedEnoviaSystemInfo);
				return new APIResultJSON(HttpServletResponse.SC_OK, cachedEnoviaSystemInfo);
			}
			// Try-with-resources closes the connector on each path out, including the returns
			// inside the block.
			try (final I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
				final String version = connector.getEnoviaVersion();
				final Map<String, String> info = connector.getEnoviaInfo();
				final boolean hasVersion = !StringUtil.isNullOrEmpty(version);
				final boolean hasInfo = info != null && !info.isEmpty();
				if (!StringUtil.isNullOrEmpty(version) || hasInfo) {
					final JSONObject responseJson = new JSONObject();
					if (hasVersion) {
						responseJson.put("version", version);
						LOG.debug("got 3DEXPERIENCE system version: {}", version);
					}
					if (hasInfo) {
						responseJson.put("info", info);
						// The Supplier cast means the entry string is built only when debug
						// logging is enabled.
						LOG.debug("got 3DEXPERIENCE system info: {}", (Supplier<?>) () -> info.entrySet()
								.stream()
								.map(entry -> "(" + entry.getKey() + " = " + entry.getValue() + ")")
								.collect(Collectors.joining(", ")));
					}
					cachedEnoviaSystemInfo = responseJson;
					return new APIResultJSON(HttpServletResponse.SC_OK, cachedEnoviaSystemInfo);
				}
				return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "No 3DEXPERIENCE system info found!");
			} catch (Exception e) {
				LOG.atError().withThrowable(e).log("failed to retrieve 3DEXPERIENCE system info: {}", e.getMessage());
				// An XciException's own message is passed through as is; other exceptions get a
				// generic prefix before their message.
				return (e instanceof XciException) ? new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage())
										   : new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
													   "Error while retrieving 3DEXPERIENCE system info: " + e.getMessage());
			}
		}
	}
}
