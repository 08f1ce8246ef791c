// Stand-in for the Teamcenter client library type CanceledOperationException, not the real library.
package com.teamcenter.soa.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.soa.exceptions.CanceledOperationException, not the real library: the credential
 * manager gave up a login the in-memory Teamcenter asked for.
 */
public class CanceledOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public CanceledOperationException(String message) {
		super(message);
	}
}
