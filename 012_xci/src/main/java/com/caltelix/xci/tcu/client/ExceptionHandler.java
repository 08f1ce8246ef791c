/*
 * Turns exceptions raised by the Teamcenter SOA client into unchecked TcRuntimeException, so the
 * failing call ends instead of being retried. A canceled operation is wrapped unchanged. For an
 * internal server error, the non-null entries of its error array are logged at error level and
 * their messages become the new exception's message. When there are no such entries, the
 * exception's own message is used instead.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.Error;
import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.soa.exceptions.CanceledOperationException;
import com.caltelix.xci.tcu.exceptions.TcRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExceptionHandler implements com.teamcenter.soa.client.ExceptionHandler {

    private static final Logger LOG = LogManager.getLogger(ExceptionHandler.class);

    public void handleException(CanceledOperationException e) throws TcRuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Exception caught in {}.handleException(CanceledOperationException).", ExceptionHandler.class.toString());
        }
        // Wraps the cancellation as its cause without adding a message of its own.
        throw new TcRuntimeException(e);
    }

    public void handleException(InternalServerException e) throws TcRuntimeException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Exception caught in {}.handleException(InternalServerException).", ExceptionHandler.class.toString());
        }

        // Collects only non-null entries; a null or empty error array leaves this list empty, and
        // the original message is used.
        List<Error> errors = new ArrayList<Error>();

        if (e.getErrors() != null && e.getErrors().length > 0) {
            for (int i = 0; i < e.getErrors().length; i++) {
                if (e.getErrors()[i] != null) {
                    errors.add(e.getErrors()[i]);
                }
            }
        }
        String message = e.getMessage();

        if (!errors.isEmpty()) {
            // Example: errors (code 1, level 3, "x") and (code 2, level 3, "y") log "(1 - 3 - x),
            // (2 - 3 - y)" and set the message to "x, y".
            LOG.error("InternalServerException received from Teamcenter: {}",
                    errors.stream().map(error -> "(" + error.code + " - " + error.level + " - " + error.message + ")").collect(Collectors.joining(", ")));
            // assignment of error messages to be used in the new underlying
            // exceptions
            message = errors.stream().map(error -> error.message).collect(Collectors.joining(", "));
        }

        // Keeps the server exception as the cause, so its full error array remains reachable.
        throw new TcRuntimeException(message, e);
    }
}
