/*
 * Stand-in for the Teamcenter rich client's command base class, not the real one. The host creates
 * a command with its application and calls executeCommand() (see AbstractAIFApplication.runCommand).
 */
package com.teamcenter.rac.aif;

public abstract class AbstractAIFCommand
{
	/** The base command has nothing more to do once a subclass has queued its operation. */
	protected void executeCommand() throws Exception
	{
	}
}
