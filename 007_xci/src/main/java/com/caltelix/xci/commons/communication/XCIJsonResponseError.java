/*
 * Error reply holding a single message, which XciAPIServlet sends with HTTP status 500.
 */
package com.caltelix.xci.commons.communication;

import org.json.JSONObject;

/**
 * XCI error response.
 */
public class XCIJsonResponseError extends XCIJsonResponseMessage {

    public XCIJsonResponseError(String message) {
        super(message);
    }
    
    public XCIJsonResponseError(JSONObject jsonRequest) {
        super(jsonRequest);
    }
}
