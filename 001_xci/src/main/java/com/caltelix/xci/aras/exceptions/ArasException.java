package com.caltelix.xci.aras.exceptions;

import com.caltelix.xci.pdm.exceptions.PdmException;

/**
 * Exception for Aras related errors
 * 
 */
public class ArasException extends PdmException {

    /**
     * @param msg
     *            the detail message.
     * @param cause
     *            the original exception
     */
    public ArasException(final String msg, final Throwable cause) {
        // Keeps the cause so the underlying failure stays visible in the stack trace.
        super(msg, cause);
    }

    /**
     * @param msg
     *            the detail message.
     */
    public ArasException(final String msg) {
        super(msg);
    }

    /**
     * @param cause
     *            the original exception
     */
    public ArasException(final Throwable cause) {
        super(cause);
    }
}
