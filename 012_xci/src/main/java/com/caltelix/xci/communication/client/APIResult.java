package com.caltelix.xci.communication.client;

import org.json.JSONObject;

/**
 * Interface for a HTTP API request result.
 */
public interface APIResult
{
    /**
     * Returns the HTTP status/response code.
     * @return HTTP code.
     */
    int getHttpCode();

    /**
     * Returns true, if the result contains an JSON object in the response body.
     * @return True, when result contains JSON object.
     */
    boolean hasBody();

    /**
     * Retrieves the result as JSON object.
     * @return Result as JSON object.
     */
    JSONObject toJSON();
}
