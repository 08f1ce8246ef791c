/*
 * Warning reply holding a single message, which XciAPIServlet sends with status 202, a code the
 * client request methods accept as success.
 */
package com.caltelix.xci.commons.communication;

import org.json.JSONObject;

/**
 * XCI warning response.
 */
public class XCIJsonResponseWarning extends XCIJsonResponseMessage {

    public XCIJsonResponseWarning(String message) {
        super(message);
    }

    public XCIJsonResponseWarning(JSONObject jsonRequest) {
        super(jsonRequest);
    }
}
