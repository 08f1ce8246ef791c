package com.caltelix.xci.tcu.commons.session;

import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ServiceData;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class ServiceDataHelper {
    /**
     * generate error text if the service data are partially failed
     *
     * @param serviceData the ServiceData
     * @return the text showing the error stacks if there are any. An empty string otherwise
     */

    public static String getErrorText(final ServiceData serviceData) {
        // Stays empty when there are no partial errors, which callers use as the "no error"
        // signal.
        String message = "";

        if (serviceData == null) {
            // A null response yields a non-empty text, so it counts as an error rather than as
            // success.
            message = "response to check is null";
        } else {
            final int numErrors = serviceData.sizeOfPartialErrors();
            if (numErrors > 0) {
                final StringBuilder sb = new StringBuilder();
                // The class name is that of the ServiceData instance, not of the service that was
                // called.
                sb.append(
                        "Service " + serviceData.getClass().getName() + " returned partial " + numErrors + " errors:");

                for (int i = 0; i < numErrors; i++) {
                    final ErrorStack errorStack = serviceData.getPartialError(i);
                    // A null error stack still yields its own line, so each partial error is
                    // visible in the text.
                    if (errorStack != null) {
                        final String[] messages = errorStack.getMessages();
                        if (messages != null) {
                            for (final String m : messages) {
                                sb.append('\n');
                                sb.append(m);
                            }
                        }
                    } else {
                        sb.append('\n');
                        sb.append("null");
                    }
                }
                message = sb.toString();
            }
        }
        return message;
    }

     /**
     * output service data errors on {@code logger} at level {@code WARN}
     * @param logger the logger to write to
     * @param serviceData the ServiceData
     * @return the text that was written to the {@code logger} if there was any, empty string otherwise
     */

    public static String outputErrors(final Logger logger, final ServiceData serviceData) {
        String errorText = "";

        // Both null logger and null service data return an empty string without logging.
        if (serviceData != null && logger != null) {
            // Skipped when WARN is off, so the text is neither built nor returned in that case.
            if (logger.isEnabled(Level.WARN)) {
                if (serviceData.sizeOfPartialErrors() > 0) {
                    errorText = ServiceDataHelper.getErrorText(serviceData);
                    if (!"".equals(errorText)) {
                        logger.warn(errorText);
                    }
                }
            }
        }
        return errorText;
    }

   /**
     * Checks whether the {@code serviceData} has a partial error whose client id
     * is {@code uid}.
     *
     * @param uid         the uid of the object to check
     * @param serviceData the service data to check
     * @return true if we have a partial error in {@code serviceData} whose
     *         {@code getClientId()} is {@code uid}
     */

    public static boolean hasPartialError(final String uid, final ServiceData serviceData) {
        boolean hasError = false;
        // Unlike the other helpers, serviceData must not be null here, and every partial error is
        // expected to be non-null.
        for (int i = 0, numPartialErrors = serviceData.sizeOfPartialErrors(); i < numPartialErrors; i++) {
            final String id = serviceData.getPartialError(i).getClientId();
            // the client id may be null
            if (id != null && id.equals(uid)) {
                hasError = true;
                break;
            }
        }
        return hasError;
    }

}
