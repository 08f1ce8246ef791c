/*
 * Routes a job's log output on the current thread into its own file, then moves that file into a
 * target directory. start builds the file path under the home directory's logs folder and stores
 * it in the log4j thread context under a fixed key. stop clears that key, copies the file to the
 * given directory, closes the matching file appender's manager so the file can be deleted, and
 * records the job id there. close only clears the key, so it is the cleanup path when stop is not
 * reached.
 */
package com.caltelix.xci.logging;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderControl;
import org.apache.logging.log4j.core.config.Configuration;

public class JobLogger implements AutoCloseable
{
	private final static Logger LOG = LogManager.getLogger(JobLogger.class);
	private static final String XCI_LOG_FILE_PATH = "xciLogFilePath";
	private static final String XCI_LOGS_DIR_NAME = "logs";

	/**
	 * Set by start only when a non-empty job id is given; stop skips the copy while it is null.
	 */
	private File logFile = null;
	private String jobId;

	public void start(final String jobId) {
		this.jobId = jobId;
		if (!StringUtil.isNullOrEmpty(jobId)) {
			try {
				final String logFileName = StringUtil.getValidInvariantFileName("jobLogger_"+jobId + ".log", 120);

				File logsDir = new File(Settings.getHomeDirectory(null), XCI_LOGS_DIR_NAME);
				// The result of mkdir is not checked, so an already existing logs folder is not an
				// error.
				logsDir.mkdir();
				this.logFile = new File(logsDir, logFileName);

				if (this.logFile != null) {
					LOG.debug("start writing job logs to " + logFile.getAbsolutePath());
					// enable job logger for this thread
					ThreadContext.put(XCI_LOG_FILE_PATH, logFile.getAbsolutePath());
					LOG.debug("job logger starting...");
				} else {
					ThreadContext.remove(XCI_LOG_FILE_PATH);
				}
			}
			catch (Exception e) {
				LOG.error("failed to set JobLogger: " + e.getMessage());
			}
		} else {
			// An empty id clears the key so this thread does not keep writing to a file left from
			// an earlier job.
			LOG.warn("missing file name in JobLogger.start");
			ThreadContext.remove(XCI_LOG_FILE_PATH);
		}
	}

	public void stop(File logDir) {
		LOG.debug("job logger stopping...");
		// first, disable appender
		ThreadContext.remove(XCI_LOG_FILE_PATH);

		if (logFile != null) {
			LOG.debug("stop writing job logs to " + logFile.getAbsolutePath());
			try {
				LOG.debug("moving job logs from " + logFile.getAbsolutePath() + " to " + logDir);
				if (logFile.exists()) {
					// Without a usable target directory the file is neither copied nor removed and
					// stays in the logs folder.
					if ((logDir != null) && logDir.isDirectory()) {
						FileUtil.copyTo(logFile, logDir, logFile.getName());

						LoggerContext context = (LoggerContext) LogManager.getContext(false);
						Configuration config = context.getConfiguration();
						Map<String,Appender> appenders = config.getAppenders();
						if (appenders != null) {
							Iterator<Appender> appenderIterator = appenders.values().iterator();
							while (appenderIterator.hasNext())
							{
								Appender appender = appenderIterator.next();
								// The per-job file appender is searched for inside routing
								// appenders; only a file appender whose manager writes exactly
								// this absolute path is closed and deleted, and others are
								// untouched.
								if (appender instanceof org.apache.logging.log4j.core.appender.routing.RoutingAppender) {

									org.apache.logging.log4j.core.appender.routing.RoutingAppender appnd = (org.apache.logging.log4j.core.appender.routing.RoutingAppender)appender;
									Map<String, AppenderControl> appenderMap = appnd.getAppenders();
									if (appenderMap != null) {
										Iterator<AppenderControl> subiterator = appenderMap.values().iterator();
										while (subiterator.hasNext()) {
											AppenderControl appenderControl = subiterator.next();
											if (appenderControl.getAppender() instanceof org.apache.logging.log4j.core.appender.FileAppender) {
												org.apache.logging.log4j.core.appender.FileAppender fileAppender = (org.apache.logging.log4j.core.appender.FileAppender)appenderControl.getAppender();
												org.apache.logging.log4j.core.appender.FileManager fileManager = fileAppender.getManager();
												if (fileManager != null) {
													String filePath = fileManager.getFileName();
													if (logFile.getAbsolutePath().equals(filePath)) {
														fileManager.close(); //remove file lock
														try {
															// Removal happens only after the copy above finished
															// without throwing, since a copy failure jumps to
															// the outer catch.
															FileUtil.remove(logFile);
														}
														catch (Exception e) {
															LOG.error("failed to remove log: " + e.getMessage());
														}
													}
												}
											}
										}
									}
								}
							}
						}

					}
				}
			}
			catch (Exception e) {
				LOG.error("failed to move log: " + e.getMessage());
			}
		}

		// Runs even when the copy or removal failed or no log file was set up, using the id from
		// the last start call.
		JobInfoUtil.saveJobIdFile(logDir, this.jobId);
	}


	@Override
	public void close() throws Exception
	{
		ThreadContext.remove(XCI_LOG_FILE_PATH);
	}

}
