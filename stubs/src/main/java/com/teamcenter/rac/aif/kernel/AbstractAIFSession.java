/*
 * Stand-in for the Teamcenter rich client's session base class, not the real one: it holds the
 * user's name and runs the operations queued on it one after the other on its own worker thread.
 */
package com.teamcenter.rac.aif.kernel;

import com.teamcenter.rac.aif.AbstractAIFOperation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractAIFSession
{
	private final String userName;

	/** One daemon thread, so queued operations run in the order they were queued. */
	private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AIFSession-operations");
		t.setDaemon(true);
		return t;
	});

	protected AbstractAIFSession(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * Queues the operation; it runs later on the session's worker thread with this session set.
	 */
	public void queueOperation(final AbstractAIFOperation operation)
	{
		operation.setSession(this);
		queue.execute(operation::run);
	}
}
