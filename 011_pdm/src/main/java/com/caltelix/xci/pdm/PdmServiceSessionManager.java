/*
 * Shares one PDM service session among callers with a use count and logs it out only after it has
 * stayed unused for a configurable delay. Callers pair getServiceSession with
 * releaseServiceSession: the first get logs in, later gets reuse the same session, and the release
 * that brings the count to zero schedules a logout on a single-thread scheduler. A get that
 * arrives before the delay ends cancels that pending logout, so a burst of short uses keeps one
 * login. Get, release and the scheduled task change serviceSession, inUse and scheduledFuture only
 * while holding serviceSessionSyncObj. shutdownServiceSession stops the scheduler and logs out at
 * once.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.commons.http.ThreadAwareCookieManager;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;

import java.util.ArrayList;
import java.util.List;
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
     * Number of current holders: raised by each get that returns a session, lowered by each
     * release, and reset to 0 whenever it is not positive.
     */
    private int inUse = 0;

    private IPdmLogoutSession serviceSession;

    private final Object serviceSessionSyncObj = new Object(); // thread synchronization for serviceSession

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Pending delayed logout; set when a release brings inUse to zero, cleared when a later get or
     * release cancels it or when it runs.
     */
    private ScheduledFuture<?> scheduledFuture = null;

    private int holdConnectionOpenInSeconds = 60;

    private PdmServiceSessionManager() {
    }    
    
    public static PdmServiceSessionManager getInstance() {
        // Read again on every call, so a settings change affects the next scheduled logout; the
        // Pdm default applies when there are no PDM admin settings.
        instance.holdConnectionOpenInSeconds = 
        	Settings.admin().getPdm() != null ?
        		Settings.admin().getPdm().getHoldConnectionOpenInSeconds() : Pdm.DEFAULT_HOLDCONNECTIONOPENINSECONDS;
        return instance;
    }    

    public IPdmSession getServiceSession() {
        synchronized (serviceSessionSyncObj) {
            LOG.debug("got lock for PDM service session retrieval, future [{}] session [{}] inUse [{}]",
                scheduledFuture != null, serviceSession, inUse);

            // If the task has already started and is waiting for this lock, cancel(false) does not
            // stop it, but it will then see inUse above zero and keep the session.
            if (scheduledFuture != null) { // somebody else is interested in the session - rescind
                var rescinded = scheduledFuture.cancel(false);
                scheduledFuture = null;
                LOG.debug("cancelling PDM service session terminator successful: {}", rescinded);
            }

            if (serviceSession == null) { // doesn't exist? create
                try {
                    // Registered before the login; removed again if the login fails, and when the
                    // session is later closed.
                    ThreadAwareCookieManager.registerThread(true);
                    List<String> errors = new ArrayList<>();
                    serviceSession = PdmSystem.getInstance().getNewSession(errors);
                    // getNewSession reports problems through the errors list, so a null session
                    // becomes an exception whose message joins them, for example "a, b".
                    if (serviceSession == null) throw new PdmException(String.join(", ", errors));
                    inUse++;
                } catch (PdmException e) {
                    ThreadAwareCookieManager.removeThread(true);
                    LOG.atError().withThrowable(e).log("failed to create PDM service session: {}",
                        e.getMessage());
                }
            } else {
                inUse++;
            }
            LOG.info("got PDM service session [{}] inUse [{}]", serviceSession, inUse);
            return serviceSession;
        }
    }

    public void releaseServiceSession() {
        synchronized (serviceSessionSyncObj) {
            LOG.debug("got lock for PDM service session release, future [{}] session [{}] inUse [{}]",
                scheduledFuture != null, serviceSession, inUse);
            inUse--;

            if (scheduledFuture != null) {
                boolean rescinded = scheduledFuture.cancel(false);
                scheduledFuture = null;
                LOG.debug("cancelling PDM service session terminator successful: {}", rescinded);
            }

            // Example: with two holders, the first release leaves 1 and schedules nothing; the
            // second leaves 0 and schedules a logout after holdConnectionOpenInSeconds, 60 unless
            // configured.
            if (inUse <= 0) {
                inUse = 0;
                if (serviceSession != null) {
                    LOG.info("scheduling PDM service session terminator to close session in {} seconds",
                        holdConnectionOpenInSeconds);
                    scheduledFuture = executor.schedule(() -> {
                        synchronized (serviceSessionSyncObj) {
                            LOG.debug("got lock for PDM service session close, future [{}] connector [{}] inUse [{}]",
                                scheduledFuture != null, serviceSession, inUse);
                            // Checked again because a get may have raised inUse after this task
                            // was scheduled.
                            if (inUse <= 0) {
                                try {
                                    serviceSession.logout();
                                } catch (Exception e) {
                                    LOG.atError().withThrowable(e).log("failed to close PDM service session: {}",
                                        e.getMessage());
                                }
                                // Cleared even if logout failed, so the next get logs in again.
                                serviceSession = null;
                                scheduledFuture = null;
                                inUse = 0;
                                ThreadAwareCookieManager.removeThread(true);
                                LOG.debug("closed PDM service session");
                            } else {
                                LOG.info("aborting close of PDM service session [{}] - still in use [{}]",
                                    serviceSession, inUse);
                            }
                        }
                    }, holdConnectionOpenInSeconds,
                        TimeUnit.SECONDS);
                }
            }
            LOG.info("release PDM service session, inUse [{}]", inUse);
        }
    }

    public void shutdownServiceSession() {
        LOG.info("shutting down PDM service session manager, future [{}] session [{}] inUse [{}]",
            scheduledFuture != null, serviceSession, inUse);

        if (scheduledFuture != null) {
            boolean rescinded = scheduledFuture.cancel(false);
            LOG.debug("cancelling PDM service session terminator successful: {}", rescinded);
        }

        if (!executor.isShutdown()) {
            executor.shutdownNow();
            LOG.debug("PDM service session manager executor shutdown");
        }

        if (serviceSession != null) {
            try {
                // Errors are only logged so that shutdown still clears the session.
                serviceSession.logout();
            } catch (Exception e) {
                LOG.atError().withThrowable(e).log("failed to close PDM service session: {}", e.getMessage());
            }
            serviceSession = null;
        }
    }
}
