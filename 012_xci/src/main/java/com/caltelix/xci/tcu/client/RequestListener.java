package com.caltelix.xci.tcu.client;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This listener encapsulates multiple sessions.
 */
public class RequestListener implements com.teamcenter.soa.client.RequestListener {

    /**
     * Dispatches SOA request and response events to the listeners of the session whose id prefixes
     * the request id.
     */
    private static final int INIT_NUM_SESSIONS = 8;
    private static final String SESSION_ID_DELIMITER = ".";
    private static final String SESSION_ID_SPLIT_REGEX = "\\.";
    private static final Logger LOG = LogManager.getLogger(RequestListener.class);

    private final Map<String, Session> sessions = new HashMap<>(INIT_NUM_SESSIONS);
    private final SessionRequestListener noSession = new SessionRequestListener();

    /**
     * Creates the session id out of the request id by splitting it into chunks and concatenating the first two.
     * Returns an empty string if the request id has fewer than two chunks.
     *
     * @param requestId the request id.
     * @return the session id
     */
    private String getSessionIdFromRequestId(final String requestId) {
        // For example, a request id "abc.12.7" gives the session id "abc.12". An id without a dot
        // gives "", which matches only a session registered under "".
        String[] split = requestId.split(SESSION_ID_SPLIT_REGEX);
        if (split.length > 1) {
            return split[0] + SESSION_ID_DELIMITER + split[1];
        }
        return "";
    }

    /**
     * Notifies the listeners of a new request if the session id extracted from the info's id is listed.
     *
     * @param info Request id and operation of service request.
     */
    public void serviceRequest(final Info info) {
        String sessionIdFromRequestId = getSessionIdFromRequestId(info.id);
        final Session currentSession = sessions.get(sessionIdFromRequestId);
        if (currentSession != null) {
            for (com.teamcenter.soa.client.RequestListener listener : currentSession.getRequestListeners()) {
                listener.serviceRequest(info);
            }
        } else if (LOG.isTraceEnabled()) {
            LOG.trace("no session registered for request " + info.id);
            noSession.serviceRequest(info);
        }
    }

    /**
     * Notifies the listeners of a new response if the session id extracted from the info's id is listed.
     *
     * @param info Response id and operation of service request.
     */
    public void serviceResponse(final Info info) {
        String sessionIdFromRequestId = getSessionIdFromRequestId(info.id);
        final Session currentSession = sessions.get(sessionIdFromRequestId);
        if (currentSession != null) {
            for (com.teamcenter.soa.client.RequestListener listener : currentSession.getRequestListeners()) {
                listener.serviceResponse(info);
            }
        } else if (LOG.isTraceEnabled()) {
            LOG.trace("no session registered for response " + info.id);
            noSession.serviceResponse(info);
        }
    }

    /**
     * Adds the given session to this request listener. Any request listener which will be stored in the {@link Session}
     * will now also be notified upon service requests and responses in this session.
     *
     * @param session to be added.
     */
    public void put(Session session) {
        String sessionId = session.getSessionId();
        // A second session with the same id replaces the first, so the old session's listeners
        // stop receiving events.
        final Session oldSession = sessions.put(sessionId, session);
        if (oldSession != null && LOG.isDebugEnabled()) {
            LOG.debug("replaced request listener for session '" + sessionId + "'");
        }
    }

    /**
     * Removes the given session from this request listener. The request listeners of the {@link Session} will no
     * longer be notified upon service requests and responses in this session.
     *
     * @param session to be removed.
     */
    public void remove(Session session) {
        String sessionId = session.getSessionId();
        // Removal goes by session id, so it also removes a different Session object registered
        // under the same id.
        final Session oldSession = sessions.remove(sessionId);
        if (oldSession != null && LOG.isDebugEnabled()) {
            LOG.debug("removed request listener for session '" + sessionId + "'");
        }
    }
}
