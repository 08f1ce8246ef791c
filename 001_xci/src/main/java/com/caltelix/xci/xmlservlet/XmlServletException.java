/*
 * Carries an HTTP status, an application error code and a text together, so a servlet can turn the
 * failure into an error response. The Message-based constructors take all three values from a
 * Message.
 */
package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.exceptions.XciException;

public class XmlServletException extends XciException {
    private static final long serialVersionUID = 3141446144536821539L;

    private final int status;
    private final int code;
    private final String text;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * The superclass message joins all three values: status 400, code 7 and text "bad" give
     * "servlet error - 400 - 7 - bad". The getters still return status, code and text separately.
     */
    public XmlServletException(final int status, final int code, final String text, final Exception exception) {
        super("servlet error - " + status + " - " + code + " - " + text, exception);
        this.status = status;
        this.code = code;
        this.text = text;
    }

    public XmlServletException(final int status, final int code, final String text) {
        this(status, code, text, null);
    }

    public XmlServletException(final Message message, final Exception exception) {
        this(message.getHttpStatus(), message.getCode(), message.getText(), exception);
    }

    public XmlServletException(final Message message) {
        this(message, null);
    }
}
