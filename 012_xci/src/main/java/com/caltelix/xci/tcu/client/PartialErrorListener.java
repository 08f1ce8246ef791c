/*
 * Writes partial errors from SOA service responses to the log at warn level, with one entry for
 * each non-null error stack. Each entry names what the stack refers to: the associated object's
 * UID, or else the client id, or else the client index. After that, it lists one line per non-null
 * error value with its code, severity and message.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default listener for handling partial errors.
 *
 */
public class PartialErrorListener implements com.teamcenter.soa.client.model.PartialErrorListener {

    private static final Logger LOG = LogManager.getLogger(PartialErrorListener.class);

    /**
     * Logs the PartialError
     *
     * @param stack Errors returned by the proxy-class
     */
    @Override
    public void handlePartialError(ErrorStack[] stack) {
        // Returns before the debug line, so an empty call leaves no trace in the log.
        if (stack == null || stack.length == 0) {
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Partial Errors caught in " + getClass().toString() + ".");
        }

        // Reassigned for each stack, so no values carry over from one stack to the next.
        ErrorValue[] errValues = null;
        for (int i = 0; i < stack.length; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append("Partial Error for:\n");
            // Null stacks are skipped without logging, even though their builder was already
            // started.
            if (stack[i] == null) {
                continue;
            }
            // Only the first identifier present is printed, checked in the order object, client
            // id, client index.
            if (stack[i].hasAssociatedObject()) {
                ModelObject obj = stack[i].getAssociatedObject();
                // An associated object that is itself null prints as "object null".
                sb.append("   object " + (obj == null ? null : obj.getUid()) + "\n");
            } else if (stack[i].hasClientId()) {
                sb.append("   client id " + stack[i].getClientId() + "\n");
            } else if (stack[i].hasClientIndex()) {
                sb.append("   client index " + stack[i].getClientIndex() + "\n");
            }
            errValues = stack[i].getErrorValues();
            if (errValues != null) {
                for (int j = 0; j < errValues.length; j++) {
                    if (errValues[j] == null) {
                        continue;
                    }
                    // Example: code 7, level 1, message "m" appends "Code: 7", a tab, "Severity:
                    // 1", a tab, then "m".
                    sb.append("      Code: " + errValues[j].getCode() + "\tSeverity: " + errValues[j].getLevel() + "\t" + errValues[j].getMessage() + "\n");
                }
            }
            // Logged per stack; a stack with no identifier and no values still logs the bare
            // "Partial Error for:" header.
            LOG.warn(sb.toString());
        }
    }
}
