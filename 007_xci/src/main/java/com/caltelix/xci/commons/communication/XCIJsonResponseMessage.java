/*
 * Holds a single text message and serializes it as a JSON object with one message field. The
 * JSONObject constructor reads that field back, so toJson output can be turned into a message
 * again. When the field is missing, the constructor logs the whole object and throws
 * IllegalArgumentException.
 */
package com.caltelix.xci.commons.communication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Abstract XCI response message.
 */
public abstract class XCIJsonResponseMessage implements XCIJsonResponse {
    
    private static final Logger LOG = LogManager.getLogger(XCIJsonResponseMessage.class);
    public final String message;

    public XCIJsonResponseMessage(String message) {
        this.message = message;
    }

    public XCIJsonResponseMessage(JSONObject jsonRequest) {
        if (!jsonRequest.has("message")) {
            LOG.error("invalid JSON response received, missing message: {}", jsonRequest);
            throw new IllegalArgumentException("Invalid request response received, missing message!");
        }
        this.message = jsonRequest.getString("message");
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("message", this.message);
        return json;
    }
}
