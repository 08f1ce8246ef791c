/*
 * Exception for license errors, built on XciRuntimeException with a message and optional cause
 * passed through.
 */
package com.caltelix.xci.exceptions;

public class LicenseException extends XciRuntimeException {
    private static final long serialVersionUID = -7155600607520586128L;

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable e) {
        super(message, e);
    }

}
