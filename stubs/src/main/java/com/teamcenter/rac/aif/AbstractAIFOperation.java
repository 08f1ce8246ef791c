/*
 * Stand-in for the Teamcenter rich client's operation base class, not the real one: a named piece
 * of work that a session runs from its queue.
 */
package com.teamcenter.rac.aif;

import com.teamcenter.rac.aif.kernel.AbstractAIFSession;

public abstract class AbstractAIFOperation
{
	private final String name;
	private AbstractAIFSession session;

	protected AbstractAIFOperation(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public AbstractAIFSession getSession()
	{
		return session;
	}

	public void setSession(AbstractAIFSession session)
	{
		this.session = session;
	}

	public abstract void executeOperation() throws Exception;

	/** Runs the operation; a failure is reported on standard error, as the host logs it. */
	public void run()
	{
		try
		{
			executeOperation();
		}
		catch (Throwable t)
		{
			System.err.println("Operation '" + name + "' failed: " + t);
			t.printStackTrace();
		}
	}
}
