package com.caltelix.xci.tcu.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.ConnectionException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.schemas.soa._2006_03.exceptions.ProtocolException;
import com.teamcenter.soa.exceptions.CanceledOperationException;
import com.caltelix.xci.tcu.exceptions.TcRuntimeException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The default handler handles certain exceptions in the soa model.
 * The user is asked via stdin whether to retry.
 *
 */
public class InteractiveExceptionHandler implements com.teamcenter.soa.client.ExceptionHandler {

    private static final Logger logger = LogManager.getLogger(InteractiveExceptionHandler.class);

    /**
     * Throws a TcRuntimeException wrapping e
     *
     * @param e ... CanceledOperationException passed by the calling method.
     * @throws TcRuntimeException
     */
    public void handleException(CanceledOperationException e) throws TcRuntimeException {
        logger.debug("Exception caught in " + InteractiveExceptionHandler.class.toString() + ".handleException(CanceledOperationException).");
        throw new TcRuntimeException(e);
    }

    /**
     * Asks the user whether to retry on connection and protocol errors.
     *
     * For all other errors it will throw a TcRuntimeException (error will be logged before)
     */
    public void handleException(InternalServerException e) throws TcRuntimeException {

        if (logger.isDebugEnabled()) {
            logger.debug("Exception caught in " + InteractiveExceptionHandler.class.toString() + ".handleException(InternalServerException).");
        }

        // The reader is left open so that System.in is not closed.
        LineNumberReader r = new LineNumberReader(new InputStreamReader(System.in));

        // The following errors are handled and can be retried.
        //
        // These fall into protocol(client) and connection(server) errors
        if (e instanceof ConnectionException) {
            logger.info("\nThe server returned an connection error.\n" + e.getMessage() + "\nDo you wish to retry the last service request?[y/n]");
        } else if (e instanceof ProtocolException) {
            logger.info("\nThe server returned an protocol error.\n" + e.getMessage() + "\nDo you wish to retry the last service request?[y/n]");
        } else {
            // For all other exceptions throw a RuntimeException
            logger.info("\nThe server returned an internal server error.\n" + e.getMessage() + "\nA RuntimeException will be thrown.");
            // Only connection and protocol errors are offered a retry; every other server error is
            // thrown without reading input.
            throw new TcRuntimeException(e);
        }

        try {
            String response = r.readLine();
            // Returning normally tells the SOA client to resend the last request. Anything other
            // than "y" or "yes" in any case aborts, and end of input yields null and then a
            // NullPointerException.
            if (response.equalsIgnoreCase("y") || response.equalsIgnoreCase("yes")) {
                return;
            } else {
                throw new TcRuntimeException("The user has opted not to retry the last request");
            }
        } catch (IOException err) {
            logger.info("Failed to read user response.\nA RuntimeException will be thrown.", err);
            throw new TcRuntimeException(err.getMessage(), err);
        }
    }
}
