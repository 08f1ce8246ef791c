package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.cs.CSUtil;
import com.caltelix.xci.communication.cs.SendTaskEndpoint;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.admin.BatchInstallation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Load balancer over converter installations: picks a live installation below its parallel limit,
 * round robin, and waits when all are busy.
 */
abstract class AbstractConverterServerManager
{
	private static final Logger LOG = LogManager.getLogger(AbstractConverterServerManager.class);

	/**
	 * Guards the rotation state and host selection; it is also the monitor that waiting threads
	 * block on and that finishing tasks notify.
	 */
	private final Object WAIT_OBJECT = new Object();
	/**
	 * Running tasks per installation id; changed only through the synchronized helpers, which lock
	 * "this" rather than WAIT_OBJECT.
	 */
	private final Map<String, Integer> inUseMapSync = new HashMap<>();
	private String lastUsedInstallationIdSync = null;

	/**
	 * Find the next required free CS host and run a converter task on that host.
	 * 
	 * @param installations list of installation that deliver the converter
	 * @param timeoutSeconds the timeout in seconds for waiting for a free host, 0 for no timeout
	 * @param task the converter task
	 * @param warnings the service warnings returned by the task
	 * @param jobId id of the job the task is executed for, needed for cancel functionality
	 * @return success flag
	 * @throws XciException if any error appears
	 */
	boolean findCSHostAndExecute(List<BatchInstallation> installations, long timeoutSeconds, ConverterServerTask task,
			List<String> warnings, String jobId) throws XciException
	{
		LOG.trace("AbstractConverterServerManager.findCSHostAndExecute start");
		try
		{
			LOG.debug("load balance task: {}", task);

			long waitStartTime = System.currentTimeMillis();

			BatchInstallation selectedInstallation = null;
			// Loops until a host is taken, the timeout passes, or the job is cancelled or
			// interrupted.
			outerwhile: while (true)
			{

				synchronized (WAIT_OBJECT)
				{
					// rotate the installations so the search starts after the last used one,
					// so that all installations get used in turn
					
					List<BatchInstallation> rotatedInstallations = new ArrayList<>();
				
					if (lastUsedInstallationIdSync != null)
					{
						// If the last used id is no longer in the list, the index stays -1 and the
						// original order is used.
						int lastUsedIndex = -1;
						for (int i = 0; i < installations.size(); ++i)
						{
							if (installations.get(i).getId().equals(lastUsedInstallationIdSync))
							{
								lastUsedIndex = i;
							}
						}
						
						if (lastUsedIndex > -1)
						{
							rotatedInstallations.addAll(installations);
							// rotate positive offset by rotating backwards
							int rotateList = -(lastUsedIndex + 1);
							Collections.rotate(rotatedInstallations, rotateList);
						}
						
					}
					
					if (rotatedInstallations.isEmpty())
					{
						// Falls back to the caller's list itself; it is only read from here on,
						// never modified.
						rotatedInstallations = installations;
					}
					
					if (LOG.isDebugEnabled())
					{
						LOG.debug("got installations for task {}: {}",
								task.getTaskType().value(),
								rotatedInstallations
										.stream()
										.map(BatchInstallation::getId)
										.collect(Collectors.joining(", ")));
					}

					// check each installation for being online and having free slots
					for (BatchInstallation installation : rotatedInstallations)
					{
						// The liveness check makes a network request while WAIT_OBJECT is held, so
						// a slow host delays every other thread trying to select one.
						if (StringUtil.isNullOrEmpty(installation.getConversionServerUrl()) ||		// local installation or
								CSUtil.isCsHostAlive(installation.getConversionServerUrl()))		// installation is online?
						{
							String installationId = installation.getId();
							// A null maxParallel means no limit on concurrent tasks.
							int maxParallelCS = (installation.getMaxParallel() != null) ? installation.getMaxParallel().intValue() : Integer.MAX_VALUE;

							if (getUsage(installationId) < maxParallelCS)
							{
								selectedInstallation = installation;
								break;
							}
						}
					} // end check each installation

					if (selectedInstallation != null)
					{
						// we found a free CS
						increaseUsage(selectedInstallation.getId());

						// save last used installation id
						lastUsedInstallationIdSync = selectedInstallation.getId();

						LOG.debug("found free CS host [{}][{}] for task {}",
								selectedInstallation.getId(),
								selectedInstallation.getConversionServerUrl(),
								task.getTaskType().value());
					}
					else
					{
						// check the timeout
						if (timeoutSeconds == 0)
						{
							LOG.debug("no free CS host available for task {}, waiting without timeout", task.getTaskType().value());
						}
						else
						{
							long elapsedTime = System.currentTimeMillis() - waitStartTime;
							// Example: timeout 30 s, 12,000 ms elapsed, gives 18,000 ms left; at 0
							// or below, waiting stops.
							long waitTime = timeoutSeconds * 1000 - elapsedTime;
							if (waitTime > 0)
							{
								LOG.debug("no free CS host available for task {}, waiting with timeout {}", task.getTaskType().value(), waitTime);
							}
							else
							{
								// We should not continue waiting for a slot, we want to check for the timeout.
								break outerwhile;
							}
						}
						try
						{
							// Waits at most 1 s, or until notified, so cancellation is checked
							// about once per second even without a notify.
							WAIT_OBJECT.wait(1000); // use chunks of 1 second for wait time
							
							// Cancellation is checked only while waiting, never after a host has
							// been chosen.
							if (JobReceiver.get().isCancelJob(jobId))
							{
								throw new XciCancelException("CS processing for job "
										+ jobId
										+ " cancelled!");
							}
						} catch(InterruptedException e) {
							throw new XciException("Interrupted: " + e.getMessage(),e);
						}
					} // end no free CS found
				}

				if (selectedInstallation != null)
					break outerwhile;

			} // end outerwhile

			if (selectedInstallation == null)
			{
				long duration = System.currentTimeMillis() - waitStartTime;
				// The loop leaves without a host only on timeout, so in practice the first branch
				// is always the one taken.
				if (timeoutSeconds > 0 && duration > timeoutSeconds * 1000)
				{
					LOG.error("timeout after {} ms while waiting for free CS host for task {}", duration, task.getTaskType().value());
					return false;
				}
				else
				{
					LOG.error("could not get free CS host for task {}", task.getTaskType().value());
					return false;
				}
			}

			try
			{
				// Common options are set before the subclass hook, so a subclass can override
				// them.
				setCommonInstallationSpecificOptionsToTask(selectedInstallation, task);
				setInstallationSpecificOptionsToTask(selectedInstallation, task);

				if (StringUtil.isNullOrEmpty(selectedInstallation.getConversionServerUrl()))
				{ // local CS host
					LOG.debug("running CS task locally: {}", task);
					File workDir = new File(task.getWorkDirectory());
					// The directory content is captured before the run so createLocalConverterZip
					// can tell files produced by the task from the inputs.
					List<String> inputFiles = FilesCompareUtil.getDirectoryCompareContent(workDir, "__");
					boolean success;
					try
					{
						// The local counter is decreased in finally so it stays balanced even when
						// the task throws.
						BatchMonitor.get().increaseLocalType(task.getTaskType());
						success = task.run(warnings);
					}
					finally
					{
						BatchMonitor.get().decreaseLocalType(task.getTaskType());
					}
					FilesCompareUtil.createLocalConverterZip(inputFiles, workDir, task.getTaskType().value());
					return success;
				}
				else
				{ // remote CS host
					LOG.debug("running CS task remotely: {}", task);

					return sendTaskToConverterServer(selectedInstallation, task, warnings);
				}
			}
			catch (Exception e)
			{
				LOG.atError().withThrowable(e).log("converter task {} failed: {}", task.getTaskType().value(), e.getMessage());

				if (e instanceof XciException)
				{
					throw e;
				}
				else
				{
					throw new XciException("Converter task " + task.getTaskType().value() + " failed: {} " + e.getMessage(), e);
				}
			}
			finally
			{
				// Always runs once a host was claimed, on success, failure or exception, so the
				// claimed slot is released.
				decreaseUsage(selectedInstallation.getId());

				// notify tasks waiting for a free CS
				synchronized (WAIT_OBJECT)
				{
					// Wakes the threads waiting for a free slot as soon as this one is released,
					// instead of at their next 1 s check.
					WAIT_OBJECT.notifyAll();
					LOG.debug("notified all threads waiting for a CS");
				}
			}
		}
		finally
		{
			LOG.debug("AbstractConverterServerManager.findCSHostAndExecute end");
		}
	}

	/**
	 * Sets special options to the task that are relevant to the converter manager
	 * 
	 * @param installation the used installation configuration
	 * @param task the task to modify
	 */
	protected abstract void setInstallationSpecificOptionsToTask(BatchInstallation installation, ConverterServerTask task) throws XciException;
	
	/**
	 * Sets the installation specific settings to the task.
	 * 
	 * @param installation the used installation configuration
	 * @param task the task to modify
	 */
	private void setCommonInstallationSpecificOptionsToTask(BatchInstallation installation, ConverterServerTask task)
	{
		task.setSharedPersistentDir(installation.isSharedPersistentDir());
		task.setCleanupWorkdir(installation.isCleanupWorkdir());
		task.setTdsUrl(Settings.admin().getAdministration().getXCIServerUrl());
		LOG.debug("updated installation specific parameters with: sharedPersistentDir = {}; cleanupWorkdir= {}; tdsUrl = {}",
				installation.isSharedPersistentDir(),
				installation.isCleanupWorkdir(),
				Settings.admin().getAdministration().getXCIServerUrl());
	}

	/**
	 * Send a converter task to the Converter Server
	 * 
	 * @param installation the installation of the remote converter server
	 * @param task the converter task
	 * @param warnings the service warnings returned by the task
	 * @return success flag
	 * @throws XciException if any error appears
	 */
	private boolean sendTaskToConverterServer(BatchInstallation installation, ConverterServerTask task, List<String> warnings) throws XciException
	{
		try
		{
			BatchMonitor.get().increaseType(installation.getConversionServerUrl(), task.getTaskType());

			SendTaskEndpoint request = new SendTaskEndpoint(installation.getConversionServerUrl());
			request.sendTask(task, warnings);
			LOG.debug("converter task {} on host {} finished successfully",
					task.getTaskType().value(),
					installation.getConversionServerUrl());

			return true;
		}
		catch (Exception e)
		{
			LOG.atError().withThrowable(e).log("converter task {} failed: {}", task.getTaskType().value(), e.getMessage());
			throw new XciException("Task " + task.getTaskType().value()
					+ " on host " + installation.getConversionServerUrl()
					+ " failed: " + e.getMessage(), e);
		}
		finally
		{
			// Paired with increaseType above so the monitor count stays balanced whatever the
			// outcome of the send.
			BatchMonitor.get().decreaseType(installation.getConversionServerUrl(), task.getTaskType());
		}
	}

	/**
	 * Increase the usage counter for a host.
	 * 
	 * @param installationId the ID of the host
	 */
	private synchronized void increaseUsage(String installationId)
	{
		LOG.trace("AbstractConverterServerManager.putInUse start");
		try
		{
			Integer count = inUseMapSync.get(installationId);
			if (count == null)
			{
				inUseMapSync.put(installationId, 1);
			}
			else
			{
				inUseMapSync.put(installationId, count + 1);
			}

			LOG.debug("increased host usage: {}", installationId);
		}
		finally
		{
			LOG.trace("AbstractConverterServerManager.putInUse end");
		}
	}

	/**
	 * Get the usage count of a host.
	 * 
	 * @param installationId the host ID
	 * @return the usage count
	 */
	private synchronized int getUsage(String installationId)
	{
		LOG.trace("AbstractConverterServerManager.getUsage start");
		try
		{
			// An installation never used counts as zero.
			return Objects.requireNonNullElse(inUseMapSync.get(installationId), 0);
		}
		finally
		{
			LOG.trace("AbstractConverterServerManager.getUsage end");
		}
	}

	/**
	 * Decrease the usage count of a host.
	 * 
	 * @param installationId the host ID
	 */
	private synchronized void decreaseUsage(String installationId)
	{
		LOG.trace("AbstractConverterServerManager.removeUsage start");
		try
		{
			Integer count = inUseMapSync.get(installationId);
			// A missing or zero count means more decreases than increases; the count is left
			// unchanged and never goes negative.
			if (count == null)
			{
				// this should never happen
				LOG.warn("cannot remove usage for {} from map, no usage found", installationId);
			}
			else if (count > 0)
			{
				inUseMapSync.put(installationId, count - 1);
			}
			else
			{
				// this should never happen
				LOG.warn("cannot remove usage for {} from map, zero usage found", installationId);
			}

			LOG.debug("decreased host usage: {}", installationId);
		}
		finally
		{
			LOG.trace("AbstractConverterServerManager.removeUsage end");
		}
	}
	
	/**
	 * Get global taskkill enabled setting
	 * Considers defaults in case of a NullPointer.
	 * 
	 * @param operationContext the current operation context
	 * @return boolean taskkill enabled 
	 */
	protected boolean getTaskkillEnabledSetting(OperationContext operationContext)
	{
		// The null check uses the operation context's settings, but the value is read from the
		// global Settings.admin(); the two sources must agree.
		return (operationContext.getAdminSettings().getAdministration().getConversionServerLoadBalancer() != null &&
				Settings.admin().getAdministration().getConversionServerLoadBalancer().getTaskkill() != null)
						? Settings.admin().getAdministration().getConversionServerLoadBalancer().getTaskkill().isEnabled()
						: Administration.ConversionServerLoadBalancer.Taskkill.DEFAULT_ENABLED;
	}
	
	/**
	 * Get global taskkill command setting
	 * Considers defaults in case of a NullPointer.
	 * 
	 * @param operationContext the current operation context
	 * @return String taskkill command
	 */
	protected String getTaskkillCommandSetting(OperationContext operationContext)
	{
		return (operationContext.getAdminSettings().getAdministration().getConversionServerLoadBalancer() != null &&
				Settings.admin().getAdministration().getConversionServerLoadBalancer().getTaskkill() != null)
						? Settings.admin().getAdministration().getConversionServerLoadBalancer().getTaskkill().getCommand()
						: "taskkill /F /PID ___PID___";
	}
}
