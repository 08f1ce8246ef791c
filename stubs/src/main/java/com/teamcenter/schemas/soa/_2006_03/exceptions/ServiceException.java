// Stand-in for the Teamcenter client library type ServiceException, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException, not the real library: a call
 * to the in-memory Teamcenter failed as a whole.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	/** The messages of the failure, one per line of the message. */
	public String[] getMessages() {
		return getMessage() == null ? new String[0] : getMessage().split("\n");
	}
}
