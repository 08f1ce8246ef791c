// Stand-in for the Teamcenter client library type Error, not the real library.
package com.teamcenter.schemas.soa._2006_03.exceptions;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.schemas.soa._2006_03.exceptions.Error, not the real library: one error of an
 * internal server error of the in-memory Teamcenter.
 */
public class Error {
	public int code;
	public int level;
	public String message;
}
