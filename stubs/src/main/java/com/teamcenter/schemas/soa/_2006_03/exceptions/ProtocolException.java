// Stand-in for the Teamcenter client library type ProtocolException, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.ProtocolException, not the real library: kind of
 * internal server error the client may retry. The in-memory Teamcenter runs in process and never
 * raises it.
 */
public class ProtocolException extends InternalServerException {
	private static final long serialVersionUID = 1L;

	public ProtocolException(String message) {
		super(message);
	}
}
