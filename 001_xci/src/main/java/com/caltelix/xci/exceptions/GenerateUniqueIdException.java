/*
 * Exception for unique ID generation errors; both constructors hand message and optional cause
 * unchanged to XciException.
 */
package com.caltelix.xci.exceptions;

public class GenerateUniqueIdException extends XciException {
    private static final long serialVersionUID = 3929459604998440078L;

    public GenerateUniqueIdException(String message) {
        super(message);
    }

    public GenerateUniqueIdException(String message, Throwable e) {
        super(message, e);
    }

}
