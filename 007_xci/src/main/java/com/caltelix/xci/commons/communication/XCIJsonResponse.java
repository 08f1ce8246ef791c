package com.caltelix.xci.commons.communication;

import org.json.JSONObject;

/**
 * Response from server in JSON format.
 */
public interface XCIJsonResponse {

    /**
     * Serialized by XciAPIServlet as the HTTP response body.
     */
    public JSONObject toJson();

}
