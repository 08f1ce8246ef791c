/*
 * Shares one PDM service session among callers by counting them, and every getServiceSession must
 * be paired with releaseServiceSession. When the count reaches zero, a single-thread scheduler
 * logs the session out after a configurable delay, unless a new caller cancels that close first.
 * The count, the session and the pending task change only under one lock object.
 * shutdownServiceSession stops the scheduler and logs out at once.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmServiceSessionManager {

	private static final Logger LOG = LogManager.getLogger(PdmServiceSessionManager.class);

	private static final PdmServiceSessionManager instance = new PdmServiceSessionManager();

	/**
	 * Number of callers holding the session. Release clamps it back to zero, so unpaired releases
	 * cannot drive it negative.
	 */
	private int inUse = 0;
	private IPdmLogoutSession serviceSession;
	private final Object serviceSessionSyncObj = new Object();

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> scheduledFuture = null;

	/**
	 * Delay before an idle session is logged out. Its default is 60, and every getInstance call
	 * refreshes it from the admin settings.
	 */
	private int holdConnectionOpenInSeconds = 60;

	private PdmServiceSessionManager() {
		// prevent instantiation
	}

	public static PdmServiceSessionManager getInstance() {
		// The setting is read on each call, so a changed value applies to later close scheduling;
		// the singleton itself is created eagerly.
		instance.holdConnectionOpenInSeconds = Settings.admin().getPdm().getHoldConnectionOpenInSeconds();
		return instance;
	}

	/**
	 * Gets an active PDM service session, creating a new one, if necessary.<br>
	 * Use {@link #releaseServiceSession()} as soon as possible to release the session.
	 */
	public IPdmSession getServiceSession() {

		synchronized (serviceSessionSyncObj) {

			LOG.debug("got lock for PDM service session retrieval, future [{}] session [{}] inUse [{}]",
					scheduledFuture != null, serviceSession, inUse);

			// Cancelling a pending close keeps the session alive for this caller. cancel(false)
			// does not stop a close that is already waiting on this lock, but that close then
			// finds inUse above zero and aborts.
			if (scheduledFuture != null) {
				boolean cancel = scheduledFuture.cancel(false);
				scheduledFuture = null;
				LOG.debug("cancelling PDM service session terminator successful: {}", cancel);
			}
			if (serviceSession == null) {

				try {
					ArrayList<String> errors = new ArrayList<>();
					// On failure the collected error messages become the exception text. The
					// exception is only logged, so the method returns null and leaves inUse
					// unchanged.
					serviceSession = PdmSystem.getInstance().getNewSession(errors);
					if (serviceSession == null) {
						throw new PdmException(String.join(", ", errors));
					}
					inUse++;
				} catch (PdmException e) {
					LOG.atError().withThrowable(e).log("failed to create PDM service session: {}", e.getMessage());
				}
			} else {
				inUse++;
			}

			LOG.info("got PDM service session [{}] inUse [{}]", serviceSession, inUse);
		}
		return serviceSession;
	}

	/**
	 * Release the active PDM service session.<br>
	 */
	public void releaseServiceSession() {

		synchronized (serviceSessionSyncObj) {

			LOG.debug("got lock for PDM service session release, future [{}] session [{}] inUse [{}]",
					scheduledFuture != null, serviceSession, inUse);

			// The count is decremented first, then any pending close is cleared, so at most one
			// terminator is scheduled at a time.
			inUse--;

			if (scheduledFuture != null) {
				boolean cancel = scheduledFuture.cancel(false);
				scheduledFuture = null;
				LOG.debug("cancelling PDM service session terminator successful: {}", cancel);
			}

			if (inUse <= 0) {
				inUse = 0;
				if (serviceSession != null) {
					LOG.info("scheduling PDM service session terminator to close session in {} seconds",
							holdConnectionOpenInSeconds);
					// The task rechecks inUse under the lock because a caller may have taken the
					// session between scheduling and running.
					scheduledFuture = executor.schedule(() -> {
						synchronized (serviceSessionSyncObj) {
							LOG.debug(
									"got lock for PDM service session close, future [{}] connector [{}] inUse [{}]",
									scheduledFuture != null, serviceSession, inUse);
							if (inUse <= 0) {
								try {
									// The session is dropped even if logout throws, so the next
									// request opens a fresh one.
									serviceSession.logout();
								} catch (Exception e) {
									LOG.atError().withThrowable(e).log("failed to close PDM service session: {}",
											e.getMessage());
								}
								serviceSession = null;
								scheduledFuture = null;
								inUse = 0;
								LOG.debug("closed PDM service session");
							} else {
								LOG.info("aborting close of PDM service session [{}] - still in use [{}]",
										serviceSession, inUse);
							}
						}
					}, holdConnectionOpenInSeconds, TimeUnit.SECONDS);
				}
			}
			LOG.info("release PDM service session, inUse [{}]", inUse);
		}
	}

	/**
	 * Shutdown the PDM service session.
	 */
	public void shutdownServiceSession() {
		// This runs without the lock and uses shutdownNow, so a pending close is discarded rather
		// than run.
		LOG.info("shutting down PDM service session manager, future [{}] session [{}] inUse [{}]",
				scheduledFuture != null, serviceSession, inUse);
		if (scheduledFuture != null) {
			boolean cancel = scheduledFuture.cancel(false);
			LOG.debug("cancelling PDM service session terminator successful: {}", cancel);
		}
		if (!executor.isShutdown()) {
			executor.shutdownNow();
			LOG.debug("PDM service session manager executor shutdown");
		}
		if (serviceSession != null) {
			try {
				serviceSession.logout();
			} catch (Exception e) {
				LOG.atError().withThrowable(e).log("failed to close PDM service session: {}", e.getMessage());
			}
			serviceSession = null;
		}
	}
}
