/*
 * Deletes converter work directories in the background. Any code can queue a name, relative to
 * XCI_CS_HOME/workdir, through the static markDirectoryForRemove; init resolves that directory and
 * schedules one CleanupWorker thread to drain the shared queue every interval minutes. Names whose
 * deletion fails go back into the queue, and destroy stops the schedule.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exception.XciConverterServerException;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CleanupWorkdirServlet extends HttpServlet {
	private static final Logger LOG = LogManager.getLogger(CleanupWorkdirServlet.class);
	private static final Queue<String> dirsToRemove = new ConcurrentLinkedQueue<String>();
	private final ScheduledExecutorService cleanupThreadPool = Executors.newScheduledThreadPool(1);
	private File converterWorkDir;
	/**
	 * In minutes; also used when XCI_CS_CLEANUP_INTERVAL is unset or cannot be parsed.
	 */
	private long DEFAULT_CLEANUP_INTERVAL = 15L;

	private class CleanupWorker implements Runnable {
		@Override
		public void run() {
			try {
				LOG.debug("Running CleanupWorker [{} directories]", dirsToRemove.size());
				String firstFailed = null;
				String dirname;
				// A pass ends when the queue is empty or the first failed name comes round again,
				// so it cannot spin on failures. Example: queue [a, b] with a failing becomes [b,
				// a]; b is deleted, a is polled again and stops the loop.
				for (dirname = dirsToRemove.poll(); dirname != null && !dirname.equals(firstFailed); dirname = dirsToRemove.poll()) {
					File dirToRemove = new File(converterWorkDir, dirname);
					LOG.debug("removing {}", dirToRemove.getAbsolutePath());
					try {
						FileDeleteStrategy.FORCE.delete(dirToRemove);
					} catch (IOException e) {
						if (firstFailed == null) {
							firstFailed = dirname;
						}
						// Re-adding puts the name at the tail, behind entries still waiting.
						dirsToRemove.add(dirname);
						LOG.atError().withThrowable(e).log("failed to remove {}. {}", dirToRemove.getAbsolutePath(), e.getMessage());
					}
				}
				// the failed entry that stopped the loop was already polled; keep it for the next run
				if (dirname != null) {
					dirsToRemove.add(dirname);
				}
			} finally {
				LOG.debug("Exit CleanupWorker");
			}
		}
	}

	@Override
	public void init() throws ServletException {
		super.init();
		LOG.debug("{}.init", CleanupWorkdirServlet.class.getSimpleName());
		try {
			String xciCsHomeValue = System.getenv("XCI_CS_HOME");
			LOG.debug("XCI_CS_HOME [{}]", xciCsHomeValue);
			if (xciCsHomeValue == null || xciCsHomeValue.trim().isEmpty()) {
				LOG.error("mandantory environment XCI_CS_HOME not set");
				throw new XciConverterServerException("mandantory environment XCI_CS_HOME not set");
			}
			String workDirPath = FileUtil.makePath(xciCsHomeValue, "workdir");
			converterWorkDir = new File(workDirPath);
			String intervalString = System.getenv("XCI_CS_CLEANUP_INTERVAL");
			long interval = DEFAULT_CLEANUP_INTERVAL;
			if (!StringUtil.isNullOrEmpty(intervalString)) {
				try {
					interval = Long.parseLong(intervalString);
					// A non-positive value throws here and the outer catch wraps it in a
					// ServletException, so init fails; an unparsable value is only logged and the
					// default is kept.
					if (interval <= 0) {
						interval = DEFAULT_CLEANUP_INTERVAL;
						throw new IllegalArgumentException("XCI_CS_CLEANUP_INTERVAL must be an interger greater than zero");
					}
				} catch (NumberFormatException nfe) {
					interval = DEFAULT_CLEANUP_INTERVAL;
					LOG.error("could not parse XCI_CS_CLEANUP_INTERVAL environment", nfe);
				}
			}

			// The first run comes one interval after init, and each later run starts one interval
			// after the previous one ends, so runs never overlap.
			cleanupThreadPool.scheduleWithFixedDelay(new CleanupWorker(), interval, interval, TimeUnit.MINUTES);

		} catch (final Exception e) {
			throw new ServletException(e);
		}
	}

	public static void markDirectoryForRemove(String dirname) {
		if (!StringUtil.isNullOrEmpty(dirname)) {
			// The queue is static and thread-safe, so names can be added from any thread, even
			// before init, while the worker polls.
			dirsToRemove.add(dirname);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		LOG.debug("{}.destroy", CleanupWorkdirServlet.class.getSimpleName());
		cleanupThreadPool.shutdown();
		try {
			// shutdown lets a running pass finish but starts no new one; this waits up to 120
			// seconds for it.
			if (!cleanupThreadPool.awaitTermination(120, TimeUnit.SECONDS)) {
				LOG.warn("cleanup thread did not shut down in time");
			}
		} catch (InterruptedException ie) {
			LOG.warn(ie.getMessage(), ie);
		}
	}
}
