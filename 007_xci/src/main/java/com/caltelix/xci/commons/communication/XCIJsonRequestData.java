package com.caltelix.xci.commons.communication;

import org.json.JSONObject;

/**
 * POST request data to be transmitted to server via JSON.
 */
public interface XCIJsonRequestData {

    /**
     * Converted to the JSON body of a POST or the "info" part of an upload.
     */
    public JSONObject toJson();

}
