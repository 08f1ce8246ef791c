/*
 * Exception for XML check errors, carrying only a message passed to XciException.
 */
package com.caltelix.xci.exceptions;

public class XpdmXmlCheckException extends XciException {
    private static final long serialVersionUID = -6510277552396001542L;

    public XpdmXmlCheckException(String message) {
        super(message);
    }

}
