// Stand-in for the Teamcenter client library type InternalServerException, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException, not the real library:
 * the in-memory Teamcenter failed inside a call; handed to the connection's exception handler.
 */
public class InternalServerException extends ServiceException {
	private static final long serialVersionUID = 1L;

	private final Error[] errors;

	public InternalServerException(String message, Error... errors) {
		super(message);
		this.errors = errors;
	}

	public Error[] getErrors() {
		return errors;
	}
}
