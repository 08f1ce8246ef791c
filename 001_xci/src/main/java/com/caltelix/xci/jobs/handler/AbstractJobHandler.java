/*
 * Runs one job by id in a fixed order: run() skips a job already marked ABORTED, otherwise marks
 * it RUNNING, hands a JobLogger to the subclass's handleJob, and sets the outcome from its result.
 * The status read at construction decides what a failure does. A job that began WAITING_ERROR, or
 * WAITING with a retry delay of zero, becomes ERROR. A job that began WAITING with a delay is
 * moved to WAITING_ERROR after that delay, and other starting states get no status change.
 * Cancelling only sets a flag that subclasses must poll through terminateIfJobIsCancelled, and
 * every path through run() ends by telling the JobReceiver the job finished.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.jobs.JobHandler;
import com.caltelix.xci.jobs.JobManager;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

/**
 * Abstract handler for running jobs.
 */
public abstract class AbstractJobHandler implements JobHandler
{
	private static final Logger LOG = LogManager.getLogger(AbstractJobHandler.class);
	
	/** Job ID. */
	protected final String id;
	
	/** Parameters. */
	protected final Map<String, String> parameterMap;

	/** Unique identification used for stat store */
	protected final String structureId;
	
	/** Flag for job cancellation */
	protected boolean isCancelled = false;

	protected final int initialJobStatus;
	
	
	/**
	 * Constructs a new abstract handler using the given ID and parameter map.
	 * 
	 * @param id Job ID
	 * @param parameterMap Job parameters
	 */
	protected AbstractJobHandler(String id, Map<String, String> parameterMap)
	{
		this.id = id;
		this.parameterMap = parameterMap;
		// Runs after id and parameterMap are set, so the subclass can use them; it runs before the
		// subclass's own field initializers, so it cannot rely on those.
		structureId = buildStructureId();
		// Kept to tell a first attempt (WAITING) from a retry (WAITING_ERROR) when a failure is
		// handled in run().
		this.initialJobStatus = JobManager.get().getJobData(id).status;
	}
	
	
	@Override
	public void run()
	{
		// Status is read again here because the job may have been aborted between construction and
		// execution.
		int status = JobManager.get().getJobData(id).status;
		if (status == Status.ABORTED.getValue())
		{
			LOG.warn("skipping aborted job [{}]", id);
			// A skipped job is still reported as finished so the receiver does not keep waiting
			// for it.
			JobReceiver.get().notifyFinishedJob(this.id);
			return;
		}

		boolean ok = false;

		try(JobLogger jobLogger = new JobLogger())
		{
			JobManager.get().updateJob(this.id, Status.RUNNING);

			ok = handleJob(jobLogger);
		}
		catch(Throwable t)
		{
			// Any Throwable, including errors thrown by handleJob or by the RUNNING update, counts
			// as a failure.
			LOG.atError().withThrowable(t).log("job failed [{}]: {}", id, t.getMessage());
			ok = false;
		}
		finally
		{
			if(ok)
			{
				JobManager.get().updateJob(this.id, Status.FINISHED);

				if(this.parameterMap != null)
				{
					String wfeId = this.parameterMap.get("WAIT_FOR_ID");
					if(!StringUtil.isNullOrEmpty(wfeId))
					{
						WaitEventHandler.get().notifyEventFinished(wfeId);
					}
				}
			}
			else
			{
				// job failed
				long jobRetrySeconds = Settings.admin().getAdministration().getJobRetrySeconds();
				// Example: with a retry delay of 0, a job that began WAITING becomes ERROR at
				// once, while one that began WAITING_ERROR becomes ERROR whatever the delay.
				if ((jobRetrySeconds == 0 && this.initialJobStatus == Status.WAITING.getValue()) || this.initialJobStatus == Status.WAITING_ERROR.getValue())
				{
					JobManager.get().updateJob(id, Status.ERROR);
				}
				else if (this.initialJobStatus == Status.WAITING.getValue())
				{
					LOG.debug("Job [{}] will be set to WAITING_ERROR in {} seconds", id, jobRetrySeconds);
					// The timer is a daemon so it cannot keep the JVM alive, and the task cancels
					// its timer after firing once.
					Timer timer = new Timer(true);
					// The delay is in milliseconds, so a 30 second retry setting gives 30000.
					timer.schedule(new TimerTask() {
						@Override
						public void run()
						{
							JobManager.get().updateJob(id, Status.WAITING_ERROR);
							timer.cancel();
						}
					}, jobRetrySeconds * 1000);
				}
			}
			JobReceiver.get().notifyFinishedJob(this.id);
		}
	}


	protected abstract String buildStructureId();


	@Override
	public boolean cancelJob()
	{
		// Only raises the flag, always returning true; the running job stops when it next calls
		// terminateIfJobIsCancelled.
		this.isCancelled = true;
		return isCancelled;
	}
	
	
	@Override
	public boolean isJobCancelled()
	{
		return this.isCancelled;
	}


	/**
	 * Terminates the job if cancelJob() was called during process
	 * 
	 * @throws XciCancelException
	 */
	public void terminateIfJobIsCancelled() throws XciCancelException
	{
		if (this.isCancelled)
		{
			throw new XciCancelException("Job " + this.id + " stopped by request!");
		}
	}
	
	
	@Override
	public JSONArray getJobInfo()
	{
		return new JSONArray();
	}
	
	
	@Override
	public String getJobId()
	{
		return this.id;
	}
	
	@Override
	public String getStructureId()
	{
		return this.structureId;
	}
}
