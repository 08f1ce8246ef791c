package com.caltelix.xci.commons;

import com.caltelix.xci.db.xciDB1.table.Job;

/**
 * Short form of a job row: only its id and type are filled in, as read
 * when looking up the jobs waiting for execution.
 */
public class JobId extends Job.JobData {

	public JobId() {
		// JobData receives null here; the id and type are set after construction.
		super(null);
	}
}
