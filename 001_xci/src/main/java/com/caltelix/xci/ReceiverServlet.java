/*
 * Runs the background services of a web application for as long as the servlet lives. init first
 * runs startup checks on its own thread: it checks that the configured PDM system type has its
 * settings section, installs a thread-aware default cookie handler, and resets processes and jobs
 * left active by an earlier stop. It then allocates licenses, starts the job receiver and
 * scheduler on their own single-thread executors, begins periodic license checks and, when
 * configured, a daily report cleanup. If either stage fails, init logs the error and calls destroy
 * itself. destroy stops each part in its own try block, so one failure does not skip the rest, and
 * ends by deregistering this application's JDBC drivers and shutting down logging.
 */
package com.caltelix.xci;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.http.ThreadAwareCookieManager;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.CloseableTransactionContext;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.DBStorage;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.jobs.JobManager;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.logging.LoggerConfig;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.scheduler.ScheduleManager;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet that starts the job receiver, the scheduler and the report cleanup on
 * initialization and shuts them down again on destroy.
 */
public class ReceiverServlet extends HttpServlet {

	private static final long serialVersionUID = 4292049971614995210L;

	private static final Logger LOG = LogManager.getLogger(ReceiverServlet.class);

	/**
	 * Stays null until the startup checks pass and licenses are allocated; destroy tests for null
	 * because it can run before init reached that point.
	 */
	private JobReceiver jobReceiver = null;
	/**
	 * A single worker thread runs the job receiver until destroy stops it and interrupts the
	 * thread.
	 */
	private final ExecutorService jobExecutor = Executors.newSingleThreadExecutor();

	private ScheduleManager scheduler = null;
	private final ExecutorService schedulerExecutor = Executors.newSingleThreadExecutor();

	private Runnable reportCleanupRunnable = null;
	/**
	 * Created at construction, but it only gets a task when the cleanup days are positive; destroy
	 * shuts it down only if reportCleanupRunnable was set.
	 */
	private final ScheduledExecutorService reportCleanupExecutor = Executors.newSingleThreadScheduledExecutor();

	private static LoggerConfig loggerConfig = null;
	static {
		// Runs once when the class loads, before the container calls init.
		loggerConfig = LoggerConfig.getConfiguredLoggerConfig();
		loggerConfig.printEnvInformation();
	}

	@Override
	public void init() throws ServletException {
		super.init();
		LOG.info(ReceiverServlet.class.getSimpleName() + ".init");

		// startup checks: PDM configuration and reset of interrupted processes and jobs
		Runnable startupCheckRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					Settings.getSettings();

					// Each known system type must have its own settings section; any other type
					// stops startup with a configuration exception.
					ISystemImplementation.SystemType type = PdmSystem.getInstance().getType();
					if (type == ISystemImplementation.SystemType.TEAMCENTER) {
						if (Settings.admin().getTeamcenter() == null) {
							throw new XciConfigException("Teamcenter not configured in settings!");
						}
					} else if (type == ISystemImplementation.SystemType.ARAS) {
						if (Settings.admin().getAras() == null) {
							throw new XciConfigException("Aras not configured in settings!");
						}
					} else if (type == ISystemImplementation.SystemType.CIMDB) {
						if (Settings.admin().getCIMDatabase() == null) {
							throw new XciConfigException("CIMDatabase not configured in settings!");
						}
					} else {
						throw new XciConfigException(
								"Unknown systemType configured, not Teamcenter, not Aras, and not CIM Database.");
					}

					// allow global cookie management
					CookieHandler.setDefault(new ThreadAwareCookieManager());

					// reset processes in DB which are in RUNNING state,
					// in case XCI was stopped and started suddenly
					try {
						// The finally block releases the service context even when none could be
						// obtained.
						TransactionContext c = DBServiceConnection.getInstance().getServiceTransactionContext();
						if (c != null) {
							c.getAdapter().getProcessInfo().interruptAndFailRunningProcesses(
									Activity.RUNNING.getValue(), Activity.INTERRUPTED.getValue(),
									Status.FAILED.getValue());
							// Job rows in RUNNING, QUEUED, WAITING and WAITING_ERROR are each set
							// to ABORTED with the current time, so no job from a previous run is
							// left queued or looking active when the receiver starts.
							c.getAdapter().getJob().updateStatusOnStartup(com.caltelix.xci.jobs.Status.RUNNING.getValue(),
									com.caltelix.xci.jobs.Status.ABORTED.getValue(), new Date());
							c.getAdapter().getJob().updateStatusOnStartup(com.caltelix.xci.jobs.Status.QUEUED.getValue(),
									com.caltelix.xci.jobs.Status.ABORTED.getValue(), new Date());
							c.getAdapter().getJob().updateStatusOnStartup(com.caltelix.xci.jobs.Status.WAITING.getValue(),
									com.caltelix.xci.jobs.Status.ABORTED.getValue(), new Date());
							c.getAdapter().getJob().updateStatusOnStartup(com.caltelix.xci.jobs.Status.WAITING_ERROR.getValue(),
									com.caltelix.xci.jobs.Status.ABORTED.getValue(), new Date()); 
						} else {
							LOG.error("Failed to retrieve service database connection");
						}
					} finally {
						DBServiceConnection.getInstance().releaseServiceTransactionContext();
					}
				} catch (final Throwable thr) {
					ExceptionFormater.logException(LOG, "initialization error", thr);
					// Any Throwable, Errors included, is rethrown as IllegalStateException, so the
					// caller's catch of Exception sees it and stops startup.
					throw new IllegalStateException("initialization error", thr);
				}
			}
		};
		try {
			// Runs on the calling thread, not an executor, so licenses and workers below start
			// only after the checks have passed.
			startupCheckRunnable.run();
		} catch (Exception e) {
			ExceptionFormater.logException(LOG, "starter failure", e);
			// init returns without throwing, and no license is allocated and no worker is started.
			this.destroy();
			return;
		}

		try {
			LicenseMonitor lm = LicenseMonitor.get();

			// allocate server license
			lm.allocateServerLicense();

			// start jobReceiver
			this.jobReceiver = JobReceiver.get();
			// allocate jobReceiver license(s) (depending on size of thread pool)
			lm.allocateJobLicenses(this.jobReceiver.getThreadPoolSize());

			// Submitted only after the server and job licenses are allocated; an exception from
			// either allocation skips starting both the receiver and the scheduler.
			this.jobExecutor.submit(this.jobReceiver);

			// start schedulerReceiver
			this.scheduler = ScheduleManager.get();
			this.schedulerExecutor.submit(this.scheduler);

			// start periodic licence checking
			LicenseMonitor.get().startPeriodicLicenseCheck();

			// Zero or a negative value turns report cleanup off entirely.
			final int daysToKeep = Settings.admin().getAdministration().getCleanupReportDirDaysToKeep();
			if (daysToKeep > 0) {
				this.reportCleanupRunnable = new Runnable() {

					@Override
					public void run() {
						if (LOG.isDebugEnabled())
							LOG.debug("running reportCleanup");
						// The cutoff is local midnight daysToKeep days before today; with 7, it is
						// the start of the day one week ago, and AgeFileFilter passes entries last
						// modified at or before that moment.
						Date cutoffDate = Date.from(
								LocalDate.now().minusDays(daysToKeep).atStartOfDay(ZoneId.systemDefault())
										.toInstant());
						File reportDir = new File(Settings.getHomeDirectory(), "reports");
						File[] reportFiles = reportDir.listFiles();
						if (reportFiles == null) {
							// report directory does not exist (yet)
							return;
						}
						for (File f : FileFilterUtils.filter(new AgeFileFilter(cutoffDate), reportFiles)) {
							// Only directories are removed; plain files in the reports folder stay
							// regardless of their age.
							if (f.isDirectory()) {
								if (LOG.isDebugEnabled())
									LOG.debug("removing folder [" + f + "]");
								try {
									// The directory is emptied first because File.delete does not
									// remove a non-empty directory.
									FileUtils.cleanDirectory(f);
									f.delete();
								} catch (IOException e) {
									// A failed removal is logged only at debug level; the next
									// daily run sees the same folder again.
									if (LOG.isDebugEnabled())
										LOG.debug("failed to remove [" + f + "]" + ": " + e.getMessage());
								}
							}
						}
					}
				};
				// Starting cleanup now and every 24 hours thereafter
				reportCleanupExecutor.scheduleAtFixedRate(this.reportCleanupRunnable, 0, 1, TimeUnit.DAYS);
			}
		} catch (final Exception e) {
			// License, receiver or scheduler start failures also end in destroy, which stops
			// whatever had already been started.
			ExceptionFormater.logException(LOG, "configuration failure", e);
			this.destroy();
		}
	}

	@Override
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		// Delegates to HttpServlet's dispatch; this class defines no request handlers of its own,
		// so requests get HttpServlet's default responses.
		super.service(req, res);
		if (LOG.isDebugEnabled()) {
			LOG.debug(ReceiverServlet.class.getSimpleName() + ".service");
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		LOG.info(ReceiverServlet.class.getSimpleName() + ".destroy");

		try {
			// stop server threads
			if (jobReceiver != null) {
				LOG.info("stopping JobReceiver...");
				// The receiver is asked to stop before its executor thread is interrupted, and
				// then up to 30 seconds are allowed for the thread to end; a timeout is only
				// logged.
				jobReceiver.stop();
				LOG.info("JobReceiver stopped.");
			}
			jobExecutor.shutdownNow();
			if (!jobExecutor.awaitTermination(30, TimeUnit.SECONDS)) {
				LOG.warn(String.format("%s jobExecutor did not shut down in time", ReceiverServlet.class.getSimpleName()));
			}
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}

		try {
			// stop server threads
			if (scheduler != null) {
				LOG.info("stopping SchedulerManager...");
				// Same stop-then-interrupt sequence and 30-second wait for the scheduler.
				scheduler.stop();
				LOG.info("SchedulerManager stopped.");
			}
			schedulerExecutor.shutdownNow();
			if (!schedulerExecutor.awaitTermination(30, TimeUnit.SECONDS)) {
				LOG.warn(String.format("%s schedulerExecutor did not shut down in time", ReceiverServlet.class.getSimpleName()));
			}
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}

		try {
			if (reportCleanupRunnable != null) {
				LOG.info("shuting down report cleanup...");
				// Interrupts a cleanup run in progress and cancels the future daily runs, waiting
				// up to 10 seconds.
				reportCleanupExecutor.shutdownNow();
				if (!reportCleanupExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
					LOG.warn(String.format("%s reportCleanupExecutor did not shut down in time", ReceiverServlet.class.getSimpleName()));
				}
				LOG.info("report cleanup shut down.");
			}
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}

		// close PDM service session
		try {
			LOG.info("closing open Pdm service session...");
			// Service sessions are closed only after the worker threads above have been stopped.
			PdmServiceSessionManager.getInstance().shutdownServiceSession();
			LOG.info("Pdm service session closed.");
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}
		// close ENOVIA service session
		try {
			LOG.info("closing open Enovia service session...");
			EnoviaServiceSessionManager.getInstance().shutdownServiceSession();
			LOG.info("Enovia service session closed.");
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}

		try {
			JobManager.get().shutdownEventHandler();
		} catch (Exception  e) {
			LOG.warn(e.getMessage(), e);
		}
		
		try {
			LOG.info("stopping SessionManager...");
			PdmSystem.getInstance().shutdownSessionManager();
			LOG.info("SessionManager stopped.");
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}

		//  do a clean shutdown of H2 on servlet context destroy
		try (CloseableTransactionContext c = DBStorage.getTransactionContext()) {
			// SHUTDOWN is sent only when the connection reports the H2 product name, which closes
			// that database before the application unloads.
			if ("H2".equals(SqlUtil.getDbProductname(c.getConnection()))) {
				Statement stmt = c.getConnection().createStatement();
				stmt.execute("SHUTDOWN");
				stmt.close();
			}
		} catch (Exception e) {
			LOG.debug(e.getMessage(), e);
		}

		try {
			LOG.info("stopping license monitor ...");
			LicenseMonitor.get().stopPeriodicLicenseCheck();
			LOG.info("license monitor stopped");
		} catch (Exception e) {
			LOG.debug(e.getMessage(), e);
		}

		// remove (possibly memory leaking) jdbc drivers which can not be unloaded
		ClassLoader cl = Thread.currentThread().getContextClassLoader();

		for (Enumeration<Driver> drivers = DriverManager.getDrivers(); drivers
				.hasMoreElements();) {
			Driver driver = drivers.nextElement();
			// Only drivers loaded by this application's context class loader are deregistered;
			// drivers from other loaders stay registered.
			if (driver.getClass().getClassLoader() == cl) {
				try {
					LOG.debug(String.format("deregistering jdbc driver: %s", driver));
					DriverManager.deregisterDriver(driver);
				} catch (SQLException ex) {
					LOG.info(String.format("Error deregistering driver %s", driver), ex);
				}
			} else {
				LOG.debug(String.format("Not deregistering JDBC driver %s as it does not belong to this webapp's ClassLoader", driver));
			}
		}

		// stop scheduler for new events from asynchronous REST calls
		WaitEventHandler.stopScheduler();

		// shutdown log4j
		LogManager.shutdown();
	}
}
