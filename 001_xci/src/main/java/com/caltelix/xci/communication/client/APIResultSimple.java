/*
 * JSON result built from a status and an optional message, used for error answers and plain
 * replies.
 */
package com.caltelix.xci.communication.client;

import com.caltelix.xci.commons.StringUtil;

import org.json.JSONObject;

public class APIResultSimple extends APIResultJSON {

	private final boolean hasBody;

	public APIResultSimple(int httpCode) {
		super(httpCode, new JSONObject());
		
		this.hasBody = false;
	}

	public APIResultSimple(int httpCode, String message) {
		super(httpCode, new JSONObject());
		
		// E.g. (404, "Resource not found!") yields an object with status 404 and message "Resource
		// not found!".
		result.put("status", httpCode);
		result.put("message", message);
		// An empty or null message still fills the object but suppresses the body.
		hasBody = !StringUtil.isNullOrEmpty(message);
	}

	@Override
	public boolean hasBody() {
		return hasBody;
	}

}
