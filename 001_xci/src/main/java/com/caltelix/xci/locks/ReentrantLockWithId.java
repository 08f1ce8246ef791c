/*
 * A reentrant lock that also carries the job id string given when it was created.
 */
package com.caltelix.xci.locks;

import java.util.concurrent.locks.ReentrantLock;

public class ReentrantLockWithId extends ReentrantLock {
	private final String jobId;

	public ReentrantLockWithId(String jobId) {
		super();
		this.jobId = jobId;
	}

	public String getJobId() {
		return this.jobId;
	}
}
