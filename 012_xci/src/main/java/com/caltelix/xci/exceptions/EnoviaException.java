package com.caltelix.xci.exceptions;

/**
 * Exception for Enovia failures.
 */
public class EnoviaException extends XciException {
    /**
     * default constructor
     */
    public EnoviaException() {
        // EnoviaException is an XciException, so callers that catch XciException also catch Enovia
        // failures.
        super();
    }

    /**
     * constructor
     *
     * @param message String
     */
    public EnoviaException(String message) {
        super(message);
    }

    /**
     * constructor
     *
     * @param t Throwable
     */
    public EnoviaException(Throwable t) {
        super(t);
    }

    /**
     * constructor
     *
     * @param message String
     * @param t       Throwable
     */
    public EnoviaException(String message, Throwable t) {
        super(message, t);
    }
}
