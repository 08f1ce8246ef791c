// Stand-in for the Teamcenter client library type ConnectionException, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.ConnectionException, not the real library: kind of
 * internal server error the client may retry. The in-memory Teamcenter runs in process and never
 * raises it.
 */
public class ConnectionException extends InternalServerException {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}
