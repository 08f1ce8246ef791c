/*
 * Holds an HTTP status code, a status message and an optional JSON object or array payload, and
 * serializes them into one JSON envelope. Each constructor sets at most one of the two payload
 * fields; constructors without an explicit message derive it from the code.
 */
package com.caltelix.xci.servlet.common;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServletActionResult {

    public final int httpCode;
    public final String statusMessage;
    
    private final JSONObject responseJSONObject;
    private final JSONArray responseJSONArray;

    public ServletActionResult(int httpCode, String statusMessage) {
        this.httpCode = httpCode;
        this.statusMessage = statusMessage;
        this.responseJSONObject = null;
        this.responseJSONArray = null;
    }

    public ServletActionResult(int httpCode, JSONObject responseJSONObject) {
        this.httpCode = httpCode;
        this.statusMessage = getStatusMessageForHttpCode(httpCode);
        this.responseJSONObject = responseJSONObject;
        this.responseJSONArray = null;
    }

    public ServletActionResult(int httpCode, String statusMessage, JSONObject responseJSONObject) {
        this.httpCode = httpCode;
        this.statusMessage = statusMessage;
        this.responseJSONObject = responseJSONObject;
        this.responseJSONArray = null;
    }

    public ServletActionResult(int httpCode, JSONArray responseJSONArray) {
        this.httpCode = httpCode;
        this.statusMessage = getStatusMessageForHttpCode(httpCode);
        this.responseJSONObject = null;
        this.responseJSONArray = responseJSONArray;
    }

    public ServletActionResult(int httpCode, String statusMessage, JSONArray responseJSONArray) {
        this.httpCode = httpCode;
        this.statusMessage = statusMessage;
        this.responseJSONObject = null;
        this.responseJSONArray = responseJSONArray;
    }

    /**
     * Only code 200 maps to OK; every other code, including other 2xx codes such as 201, gets
     * ERROR.
     */
    private String getStatusMessageForHttpCode(int code) {
        String statusMessage = "ERROR";
        if (code == 200) {
            statusMessage = "OK";
        }
        return statusMessage;
    }

    /**
     * The envelope always has status and message; response is filled from whichever payload is
     * set, the object checked first. Code 200 with object {"id":1} through the two-argument
     * constructor gives status 200, message OK and response {"id":1}; with no payload the response
     * key is absent.
     */
    public String toJSONString() {
        JSONObject jsonWriter = new JSONObject();
        jsonWriter.put("status", this.httpCode);
        jsonWriter.put("message", this.statusMessage);

        if (this.responseJSONObject != null) {
            jsonWriter.put("response", this.responseJSONObject);
        } else if (this.responseJSONArray != null) {
            jsonWriter.put("response", this.responseJSONArray);
        }

        String jsonString = jsonWriter.toString();
        if (jsonString == null) {
            jsonString = "{\"message\":\"" + this.statusMessage + "\",\"status\":\"" + this.httpCode + "\"}";
        }
        return jsonString;
    }
}
