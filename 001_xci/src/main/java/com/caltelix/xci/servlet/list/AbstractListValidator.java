package com.caltelix.xci.servlet.list;

import com.caltelix.xci.exceptions.XciException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validates the list of objects received in JSON structure.
 *
 */
abstract class AbstractListValidator {

    protected static final String JSON_ATTR_KEY_LINE = "line";
    protected static final String JSON_ATTR_KEY_TYPE = "type";
    protected static final String JSON_ATTR_KEY_NAME = "name";
    protected static final String JSON_ATTR_KEY_REVISION = "revision";
    protected static final String JSON_ATTR_KEY_UID = "uid";
    protected static final String JSON_ATTR_KEY_STATUS = "status";

    /**
     * Validates the list contained in the given object.
     *
     * @param object the full JSON object which includes the list to validate.
     * @return the validated list.
     * @throws XciException
     *             when the validation of a list item could not proceed.
     */
	public JSONArray validate(JSONObject object) throws XciException {
		// getJSONArray throws JSONException when the key is missing, so the null check guards only
		// against an empty list.
		JSONArray list = object.getJSONArray("list");

		if (list == null || list.isEmpty()) {
			throw new IllegalArgumentException("Empty object list.");
		}

		return validateList(list);
	}
	
	protected abstract JSONArray validateList(JSONArray list) throws XciException;


}
