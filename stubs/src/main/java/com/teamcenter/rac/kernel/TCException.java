/*
 * Stand-in for the Teamcenter rich client's kernel exception, not the real one.
 */
package com.teamcenter.rac.kernel;

public class TCException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TCException(String message)
	{
		super(message);
	}
}
