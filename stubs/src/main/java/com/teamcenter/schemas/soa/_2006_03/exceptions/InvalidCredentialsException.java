// Stand-in for the Teamcenter client library type InvalidCredentialsException, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException, not the real library:
 * the user or password of a login was refused by the in-memory Teamcenter.
 */
public class InvalidCredentialsException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public InvalidCredentialsException(String message) {
		super(message);
	}
}
