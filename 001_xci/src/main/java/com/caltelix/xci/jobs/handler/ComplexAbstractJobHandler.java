/*
 * Extends the base job handler for jobs that start sub-jobs: subclasses record sub-job ids in
 * startedJobList, collect problems in warningList and nbrFailedSubprocesses, and fill a shared
 * Report. checkSubprocessForErrors reads the process rows of started jobs and counts the FAILED
 * and WARNING ones. finishJobAndNotifyPDM may send a PDM notification, then calls finishJob, which
 * closes the process record with a status drawn from success and warnings, writes warning and
 * report files into the structure store and closes the context. getJobInfo lists this job and its
 * sub-jobs from the database as JSON, and cancelAllStartedSubJobs cancels sub-jobs through
 * JobUtil, then through the JobReceiver.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobHandler;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * abstract handler for  complex Jobs.
 * Adds functionalities to AbstractJobHandler.
 */
public abstract class ComplexAbstractJobHandler extends AbstractJobHandler implements IJobComplexHandler, JobHandler
{
	private static final Logger LOG = LogManager.getLogger(ComplexAbstractJobHandler.class);

	protected Report report = new Report();
	/**
	 * Process record id; while it is null, finishJob leaves the process record untouched and
	 * notifications carry no error text.
	 */
	protected Long pid = null;
	/**
	 * finishJob needs this set to write the report and stop the job logger; only its warning-file
	 * step checks for null.
	 */
	protected StructureStore store = null;
	protected List<String> startedJobList = new ArrayList<>();
	protected int nbrFailedSubprocesses = 0;
	protected List<String> warningList = new ArrayList<>();



	protected ComplexAbstractJobHandler(String id, Map<String, String> parameterMap)
	{
		super(id, parameterMap);

	}


	/**
	 * cancels all started subJobs. 
	 * 
	 * @param report
	 */
	@Override
	public void cancelAllStartedSubJobs(Report report)
	{
		// Ids that JobUtil reports as cancelled; the loop below tries the JobReceiver only for the
		// remaining ids.
		List<String> cancelledStartedJobs = JobUtil.cancelStartedJobs(startedJobList.toArray(new String[startedJobList.size()]));
		for (String cancelledStartedJob : cancelledStartedJobs)
		{
			String msg = "cancelled started Job " + cancelledStartedJob;
			LOG.info(msg);
			report.getMessages().add(msg);
		}
		for (String jobId : startedJobList)
		{
			if (!cancelledStartedJobs.contains(jobId))
			{
				// A message is added only when the receiver confirms the cancel, so ids neither
				// path cancels leave no trace in the report.
				if (JobReceiver.get().cancelJob(jobId))
				{
					String msg = "cancelled running Job " + jobId;
					LOG.info(msg);
					report.getMessages().add(msg);
				}
				
			}
		}

	}


	@Override
	public JSONArray getJobInfo()
	{
		JSONArray ja = new JSONArray();

		List<String> jobIds = new ArrayList<>(startedJobList);
		jobIds.add(0, this.id);

		// The service transaction context is released in the finally block even when the query
		// throws.
		TransactionContext transactionContext = DBServiceConnection.getInstance().getServiceTransactionContext();
		try
		{
			Job.JobData[] job = transactionContext.getAdapter().getJob().get(jobIds.toArray(new String[jobIds.size()]));
			if (job != null)
			{
				for (Job.JobData jobData : job)
				{
					JSONObject jj = new JSONObject();
					ja.put(jj);
					jj.put("description", jobData.description);
					// The stored integer status is turned into the Status name for display.
					jj.put("status", Status.valueOf(jobData.status.intValue()).toString());
					jj.put("id", jobData.id);
				}
			}
		}
		catch (Exception ex)
		{
			// Failures are only logged, so the caller gets whatever entries were built before the
			// error, possibly none.
			LOG.error("Failed to get job info: " + ex.getMessage());
		}
		finally
		{
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}

		return ja;
	}





	/**
	 * checks sub-processes for errors of type "WARNING" or "FAILED"
	 * 
	 * @param context
	 * @param startedJobDataList
	 * @param report
	 */
	protected void checkSubprocessForErrors(OperationContext context, List<StartedJobData> startedJobDataList, Report report)
	{
		// map job ids to their started job data
		Map<String, StartedJobData> jobIdStartedJobDataMap = startedJobDataList.stream().collect(Collectors.toMap(job -> job.jobId, job -> job));

		// Looks up the process rows for all started job ids in one query; the map built above
		// throws IllegalStateException if two entries share a job id.
		ProcessInfo.ProcessData[] processDataList = context.getTransactionContext().getAdapter().getProcessInfo().getByJobId((startedJobDataList.stream().map(x -> x.jobId).toArray(String[]::new)));
		for (ProcessInfo.ProcessData processData : processDataList)
		{
			if (processData != null)
			{
				StartedJobData startedJobData = jobIdStartedJobDataMap.get(processData.jobId);

				// FAILED messages include the process error text and WARNING messages do not. Both
				// count toward nbrFailedSubprocesses and warningList, so either makes a later
				// successful finishJob close the process as WARNING.
				if (com.caltelix.xci.process.Status.valueOf(processData.status.intValue()) == com.caltelix.xci.process.Status.FAILED)
				{
					String msg = "Transfer job [" + startedJobData.jobId  + "] of [" +  startedJobData.objectString + "][" + startedJobData.uid + "] finished with status FAILED: " + processData.errorMsg;
					LOG.error(msg);
					warningList.add(msg);
					this.nbrFailedSubprocesses++;
				}
				else if (com.caltelix.xci.process.Status.valueOf(processData.status.intValue()) == com.caltelix.xci.process.Status.WARNING)
				{
					String msg = "Transfer job [" + startedJobData.jobId  + "] of [" +  startedJobData.objectString + "][" + startedJobData.uid + "] finished with status WARNING";
					LOG.warn(msg);
					warningList.add(msg);
					this.nbrFailedSubprocesses++;
				}
				// Every non-null row is written to the report, successful ones included, under its
				// status name.
				report.activityStatusChanged("Transfer of " + startedJobData.objectString, com.caltelix.xci.process.Status.valueOf(processData.status.intValue()).name());
			}
		}
	}



	/**
	 * handles the transfer job completion and notifies the PDM
	 * 
	 * @param jobLogger
	 * @param success
	 * @param context
	 * @param subject
	 */
	protected void finishJobAndNotifyPDM(JobLogger jobLogger, boolean success, OperationContext context, String subject)
	{
		// send notifications to PDM
		if ( (context.getAdminSettings().getPdm() != null) && (context.getAdminSettings().getPdm().getSendJobNotifications() != null) && (context.getAdminSettings().getPdm().getSendJobNotifications().isEnabled()))
		{
			String invoker = parameterMap.get("SENDER");
			// A notification is sent only for these three SENDER values; any other or empty sender
			// skips straight to finishJob.
			if (!StringUtil.isNullOrEmpty(invoker) && (invoker.equals("TC-RAC") || invoker.equals("TC-AWS") || invoker.equals("ARAS-WEB") ) )
			{
				// The prefix follows the PDM type; a Teamcenter system with OBJECT_STRING "A1"
				// gives the subject "TCI: A1 finished", and an unlisted type keeps "XCI".
				String notifSubject = "XCI";

				if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER))
					notifSubject = "TCI";
				else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS))
					notifSubject = "ACI";
				else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB))
					notifSubject = "CCI";
				
				notifSubject += ": " + parameterMap.get("OBJECT_STRING") + " finished";
							
				List<String> messages = new ArrayList<String>();
				messages.add(" Job [" + parameterMap.get("OBJECT_STRING") + "] with id [" + this.id + "] finished");
				if (pid != null)
				{
					// Only the first returned row is checked, and its error text is added as a
					// second message line.
					ProcessInfo.ProcessData[] processDataList = context.getTransactionContext().getAdapter().getProcessInfo().get(new Long[]{pid});
					if ((processDataList[0] != null) && (processDataList[0].errorMsg != null))
					{
						messages.add(processDataList[0].errorMsg);
					}
				}
				
				try
				{
					// Errors here are caught so a failed notification never prevents finishJob.
					PdmSystem.getInstance().sendNotification(
							context.getPdmSession(), 
							notifSubject, 
							messages.toArray(new String[messages.size()]), 
							parameterMap.get("USER"),
							success);
				}
				catch(Exception ex)
				{
					// avoid that failure of sendNotification interrupts whole logic
					LOG.error("failed to sendNotification: " + ex.getMessage(), ex);
				}
			}
		}

		// continue final processing in same method in order to avoid redundancies
		finishJob(jobLogger, success, context);
	}







	protected void finishJob(JobLogger jobLogger, boolean success, OperationContext context)
	{
		try
		{
			if (pid != null)
			{
				// Success with no warnings closes the process as SUCCESS and success with warnings
				// as WARNING; failure closes it as FAILED even when warnings exist.
				if (success)
				{
					if (warningList.isEmpty())
					{
						context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(pid, Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.SUCCESS.getValue());
					}
					else
					{
						context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(pid, Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.WARNING.getValue());
					}
				}
				else
				{
					context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(pid, Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.FAILED.getValue());
				}
			}


			// The wait event is signalled whether or not the job succeeded.
			String wfeId = this.parameterMap.get("WAIT_FOR_ID");
			if(!StringUtil.isNullOrEmpty(wfeId))
			{
				WaitEventHandler.get().notifyEventFinished(wfeId);
			}

			// Warnings go to warning.txt in the store directory, encoded as UTF-8, one per line
			// with the platform line separator, replacing any earlier file.
			if (warningList != null && warningList.size() > 0 && store!=null)
			{
				File readDir = store.getInStoreFile(this.structureId);
				File logFile = new File(readDir, "warning.txt");
				try(Writer writer = new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"))
				{
					for (String warning : warningList)
					{
						writer.write(warning);
						writer.write(System.getProperty("line.separator"));
					}
					writer.flush();
				}

				LOG.info("Warning file written to '" + logFile.getAbsolutePath() + "'");
			}

			report.endReport();
			// The report name is built from the job id and passed with a limit of 120 characters.
			String reportFileName = StringUtil.getValidInvariantFileName("report_" + this.id, 120);
			// The .log file is written only when the structure exists in the store; storing and
			// logging the report below happen either way.
			if (this.store.exists(this.structureId))
			{
				File logFile = report.writeReportToFile(this.store.getInStoreFile(this.structureId), reportFileName + ".log");
				if (logFile != null)
				{
					LOG.debug("report written to " + logFile.getAbsolutePath());
				}
			}
			report.storeReport(this.pid, reportFileName);
			report.logReport();

			jobLogger.stop(this.store.getInStoreFile(this.structureId));
		}
		catch (Exception ex)
		{
			// Any exception skips the remaining steps of the block, but the context is still
			// closed below.
			LOG.error("failed to finish process: " + ex.getMessage(), ex);
		}

		if (context != null)
		{
			context.close();
		}
		// The Tasklogger end call uses the same fixed function name whichever subclass runs.
		Tasklogger.endFunction("PdmParallelTransferJobHandler.handleJob");
	}


	/**
	 * returns a parameter with a given default value
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	protected boolean getParameterWithDefault(String key, boolean defaultValue)
	{
		boolean value = defaultValue;
		// A missing key yields the default. A present but empty value also keeps the default. Any
		// other text parses case-insensitively, so "TRUE" gives true and "yes" gives false.
		String valueStr = parameterMap.getOrDefault(key, Boolean.toString(defaultValue));
		if (!StringUtil.isNullOrEmpty(valueStr))
		{
			value = Boolean.parseBoolean(valueStr);
		}
		return value;
	}



	/**
	 * returns a parameter with a given default value
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 * @throws XciException
	 */
	protected int getParameterWithDefault(String key, int defaultValue) throws XciException
	{
		int value = defaultValue;
		// A missing or empty value returns the default; "12" gives 12, while "abc" raises
		// XciException naming the key and the value.
		String valueStr = parameterMap.get(key);
		if (!StringUtil.isNullOrEmpty(valueStr))
		{
			try
			{
				value = Integer.parseInt(valueStr);
			}
			catch (NumberFormatException ex)
			{
				throw new XciException("Invalid format for parameter " + key + " (expected: integer, current value: " + valueStr + ").", ex);
			}
		}
		return value;
	}



	/**
	 * Immutable record of one started sub-job; checkSubprocessForErrors matches process rows to it
	 * by jobId and quotes objectString and uid in its messages.
	 */
	protected static class StartedJobData
	{
		protected final String jobId;
		protected final String waitEventId;
		protected final String objectString;
		protected final String uid;

		protected StartedJobData(String jobId, String waitEventId, String objectString, String uid)
		{
			this.jobId = jobId;
			this.waitEventId = waitEventId;
			this.objectString = objectString;
			this.uid = uid;
		}
	};
}
