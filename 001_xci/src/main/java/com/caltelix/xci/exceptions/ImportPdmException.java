/*
 * Exception for PDM import errors, carrying a message and optional cause passed straight to
 * XciException.
 */
package com.caltelix.xci.exceptions;

public class ImportPdmException extends XciException {
    private static final long serialVersionUID = 5879381160143775028L;

    public ImportPdmException(String message) {
        super(message);
    }

    public ImportPdmException(String message, Throwable e) {
        super(message, e);
    }

}
