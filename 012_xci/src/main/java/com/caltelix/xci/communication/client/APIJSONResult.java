package com.caltelix.xci.communication.client;

import org.json.JSONObject;

/**
 * A HTTP API request result containing a JSON object to be sent as response.
 */
public class APIJSONResult implements APIResult
{
    /** The HTTP code to return. */
    private final int httpCode;
    /** JSON object to return. */
    private final JSONObject result;

    /**
     * Constructor.
     * @param httpCode HTTP status code to return.
     * @param result JSON object to return.
     */
    public APIJSONResult(int httpCode, JSONObject result)
    {
        this.httpCode = httpCode;
        this.result = result;
    }

    @Override
    public int getHttpCode()
    {
        return httpCode;
    }

    @Override
    public boolean hasBody()
    {
        // A null object means no body is written, so the servlet sends only the status code.
        return result != null;
    }

    @Override
    public JSONObject toJSON()
    {
        return result;
    }
}
