package com.caltelix.xci.exceptions;

/**
 * Checked exception for an object that may not be exported, e.g. because its state is not one of
 * the configured valid states.
 */
public class ExportException extends XciException {
    private static final long serialVersionUID = 2417896630183519243L;

    /**
     * Carries only a message; there is no constructor taking a cause.
     */
    public ExportException(String message) {
        super(message);
    }

}
