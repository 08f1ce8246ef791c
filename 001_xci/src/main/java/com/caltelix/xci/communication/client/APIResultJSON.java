/*
 * Result carrying a JSON object that the servlet serializes as the response body; a null object
 * means the status is sent alone.
 */
package com.caltelix.xci.communication.client;

import org.json.JSONObject;

public class APIResultJSON extends APIResultBase {

	protected final JSONObject result;

	public APIResultJSON(int httpCode, JSONObject result) {
		super(httpCode);
		this.result = result;
	}

	@Override
	public boolean hasBody() {
		return this.result != null;
	}

	public JSONObject toJSON() {
		return result;
	}

}
