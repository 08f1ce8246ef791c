/*
 * Reads an optional boolean: an absent property yields defaultValue, while a present but
 * unreadable value raises JSONValueParseException with the property name and raw value.
 */
package com.caltelix.xci.communication.client.util;

import com.caltelix.xci.communication.client.JSONValueParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils
{
	public static boolean getBoolean(JSONObject json, String property, boolean defaultValue) throws JSONValueParseException
	{
		if (json.has(property))
		{
			try
			{
				return json.getBoolean(property);
			}
			catch (JSONException e)
			{
				throw new JSONValueParseException(property, json.get(property), e);
			}
		}

		return defaultValue;
	}
}
