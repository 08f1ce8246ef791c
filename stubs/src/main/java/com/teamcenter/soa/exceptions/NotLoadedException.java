// Stand-in for the Teamcenter client library type NotLoadedException, not the real library.
package com.teamcenter.soa.exceptions;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.exceptions.NotLoadedException,
 * not the real library: a property was read that the object does not hold.
 */
public class NotLoadedException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotLoadedException(String message) {
		super(message);
	}
}
