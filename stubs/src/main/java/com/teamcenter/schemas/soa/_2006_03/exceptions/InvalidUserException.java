// Stand-in for the Teamcenter client library type InvalidUserException, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException, not the real library:
 * a call was made to the in-memory Teamcenter without a logged-in user.
 */
public class InvalidUserException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public InvalidUserException(String message) {
		super(message);
	}
}
