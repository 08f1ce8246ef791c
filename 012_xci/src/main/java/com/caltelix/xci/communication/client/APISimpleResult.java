package com.caltelix.xci.communication.client;

import com.caltelix.xci.commons.StringUtil;

import org.json.JSONObject;

/**
 * A generic HTTP API request result, containing a HTTP code and optional a text message to return.
 * This will be rendered as JSON.
 */
public class APISimpleResult implements APIResult
{
    /** The HTTP code to return. */
    private final int httpCode;
    /** Optional text message to return as JSON. */
    private final String message;
    /** True if a message is set. */
    private final boolean hasBody;

    /**
     * Constructor.
     * @param httpCode HTTP status code to return.
     */
    public APISimpleResult(int httpCode)
    {
        this.httpCode = httpCode;
        this.message = null;
        this.hasBody = false;
    }

    /**
     * Constructor.
     * @param httpCode HTTP status code to return.
     * @param message Message to return as JSON.
     */
    public APISimpleResult(int httpCode, String message)
    {
        this.httpCode = httpCode;
        this.message = message;
        // A null or empty message gives no body, so only the status code is sent.
        this.hasBody = !StringUtil.isNullOrEmpty(message);
    }

    @Override
    public int getHttpCode()
    {
        return httpCode;
    }

    @Override
    public boolean hasBody()
    {
        return hasBody;
    }

    @Override
    public JSONObject toJSON()
    {
        JSONObject result = new JSONObject();
        result.put("status", httpCode);
        // JSONObject.put with a null value removes the key, so without a message only "status"
        // remains.
        result.put("message", message);
        return result;
    }
}
