/*
 * Stores the HTTP status shared by all result types; subclasses only decide whether a body exists.
 */
package com.caltelix.xci.communication.client;

public abstract class APIResultBase implements APIResult {
	
	protected final int httpCode;
	
	protected APIResultBase(int httpCode) {
		this.httpCode = httpCode;
	}

	@Override
	public int getHttpCode() {
		return httpCode;
	}
	
}
