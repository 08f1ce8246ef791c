/*
 * Turns a REST error body into a readable query exception message; both constructors pass the raw
 * text through the same parser before handing it to the base class.
 */
package com.caltelix.xci.exceptions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class EnoviaRESTQueryException extends EnoviaQueryException {

  private final static Logger LOG = LogManager.getLogger(EnoviaRESTQueryException.class);

  public EnoviaRESTQueryException(String message) {
    super(parseJSONFromMessage(message));
  }

  public EnoviaRESTQueryException(String message, Throwable cause) {
    super(parseJSONFromMessage(message), cause);
  }

  private static String parseJSONFromMessage(String message) {
    try {
      JSONObject obj = new JSONObject(message);
      // Only JSON with both keys is reformatted, e.g. {"status":404,"message":"x"} gives "...code
      // 404 and message: x".
      if (obj.has("status") && obj.has("message")) {
        return "3DEXPERIENCE query failed with code " + obj.getInt("status") + " and message: " + obj.getString("message");
      }
    } catch (JSONException e) {
      LOG.debug("3DX REST query failed but does not contain JSON result with status or message: {}", message);
    }
    // Non-JSON text, or JSON missing either key, comes back unchanged.
    return message;
  }
}
