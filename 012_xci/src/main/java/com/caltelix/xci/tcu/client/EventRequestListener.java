package com.caltelix.xci.tcu.client;

import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.RequestInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This request listener forwards backend actions as {@link RequestInfo}
 * instances to an {@link Event} instance.
 *
 */
public class EventRequestListener implements com.teamcenter.soa.client.RequestListener {

    /** this class's logger */
    private static final Logger logger = LogManager.getLogger(EventRequestListener.class);

    /** the event where backend actions will be forwarded to */
    private final Event.Invoker<RequestInfo> backendEventInvoker;

    /**
     * Constructs a new request listener that forwards {@link RequestInfo}
     * instances to the given {@code event}.
     *
     * @param event
     *            The event where backend actions will be forwarded to.
     */
    @SuppressWarnings("unchecked")
    public EventRequestListener(Event<RequestInfo> event) {
        super();
        // The cast goes through Object because Event is assumed to also implement Event.Invoker;
        // if a given Event does not, this throws ClassCastException at construction.
        this.backendEventInvoker = (Event.Invoker<RequestInfo>) (Object) event;
    }

    @Override
    public void serviceRequest(Info info) {
        try {
            // true marks the start of a backend action, and serviceResponse uses false for its
            // end, so listeners can pair the two by operation.
            RequestInfo requestInfo = new RequestInfo(true);
            requestInfo.setOperation(info.operation);
            this.backendEventInvoker.invoke(requestInfo);
        } catch (Event.ListenerInvocationException e) {
            // A failing event listener is only logged, so it never breaks the service call being
            // reported.
            logger.warn("backend action start event handling failed", e.getCause());
        }
    }

    @Override
    public void serviceResponse(Info info) {
        try {
            RequestInfo requestInfo = new RequestInfo(false);
            requestInfo.setOperation(info.operation);
            this.backendEventInvoker.invoke(requestInfo);
        } catch (Event.ListenerInvocationException e) {
            logger.warn("backend action end event handling failed", e.getCause());
        }
    }
}
