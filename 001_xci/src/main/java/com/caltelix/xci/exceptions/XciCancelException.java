/*
 * Signals cancelled processing, as when a job is cancelled while waiting for a resource permit.
 */
package com.caltelix.xci.exceptions;

public class XciCancelException extends XciException {

    public XciCancelException(String string) {
        super(string);
    }

    public XciCancelException(String string, Throwable throwable) {
        super(string, throwable);
    }

}
