/*
 * Base for the per-object check states, keeping error and info texts in two ordered lists that
 * subclasses and callers append to.
 */
package com.caltelix.xci.xtgw.xtconversion.validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * pure default object holding error and info messages
 *
 */
public abstract class XtState {
    protected List<String> errorMessages = new ArrayList<String>();
    protected List<String> infoMessages = new ArrayList<String>();

    /**
     * Null or empty varargs add nothing; otherwise every given text is appended in order,
     * duplicates kept.
     */
    public void addErrorMessages(String... messages) {
        if (messages != null && messages.length > 0) {
            Collections.addAll(errorMessages, messages);
        }
    }

    /**
     * Returns the list itself, so a caller's changes show up in this state.
     */
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public void addInfoMessages(String... messages) {
        if (messages != null && messages.length > 0) {
            Collections.addAll(infoMessages, messages);
        }
    }

    public List<String> getInfoMessages() {
        return infoMessages;
    }
}
