/*
 * Exception for PDM export errors, passing its message and optional cause straight to
 * XciException.
 */
package com.caltelix.xci.exceptions;

public class ExportPdmException extends XciException {
    private static final long serialVersionUID = -7155600607520586128L;

    public ExportPdmException(String message) {
        super(message);
    }

    public ExportPdmException(String message, Throwable e) {
        super(message, e);
    }

}
