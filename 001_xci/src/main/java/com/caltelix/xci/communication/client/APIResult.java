package com.caltelix.xci.communication.client;

/**
 * Basic interface for API response data.
 * The interface can be used to base the response data on either a HTTP service response or an exception.
 */
public interface APIResult {

	/**
	 * Written as the response status before any body, so it holds even when hasBody() is false.
	 */
	int getHttpCode();

	/**
	 * If the HTTP response has a data body (e.g. JSON with error message, file for download)
	 */
	boolean hasBody();
	
}
