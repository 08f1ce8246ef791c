/*
 * Mutable holder for a REST call's message, JSON body and failure flag. Nothing links the three,
 * and the flag stays false until setFailed is called.
 */
package com.caltelix.xci.tdxws;

import org.json.JSONObject;

public class RestResult {
	protected String message;
	protected JSONObject json;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setJson(JSONObject json) {
		this.json = json;
	}
	public JSONObject getJson() {
		return json;
	}
	
	protected boolean bFailed = false;
	public void setFailed(boolean bFailed) {
		this.bFailed = bFailed;
	}
	
	public boolean isFailed(){
		return bFailed;
	}
}
