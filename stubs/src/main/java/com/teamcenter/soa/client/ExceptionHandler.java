// Stand-in for the Teamcenter client library type ExceptionHandler, not the real library.
package com.teamcenter.soa.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.soa.exceptions.CanceledOperationException;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.ExceptionHandler, not
 * the real library: handles the failures of a call to the in-memory Teamcenter; returning
 * normally retries the call.
 */
public interface ExceptionHandler {
	void handleException(InternalServerException e);

	void handleException(CanceledOperationException e);
}
