package com.caltelix.xci.communication.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for parsing JSON data.
 */
public class JSONUtils
{
    /**
     * Gets a boolean value from the JSON object of the HTTP request.
     *
     * @param json The JSON object from the HTTP request.
     * @param key  JSON key name for the boolean parameter.
     * @param defaultValue The default value to return, if the key does not exists.
     * @return The parsed boolean value for the given JSON key or the default value, if the key was not set.
     * @throws JSONValueParseException if the value of the given JSON key is not a boolean or convertible into a boolean.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) throws JSONValueParseException
    {
        // A key that is present with a JSON null value counts as present, so it throws instead of
        // returning the default.
        if (json.has(key))
        {
            try
            {
                // Also accepts the strings "true" and "false" in any case. Any other value throws
                // a JSONException.
                return json.getBoolean(key);
            }
            catch (JSONException ex)
            {
                throw new JSONValueParseException(key, json.get(key), ex);
            }
        }
        return defaultValue;
    }
}
