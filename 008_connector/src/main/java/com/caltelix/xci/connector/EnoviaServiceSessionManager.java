/*
 * Shares one backend service Connector among callers by counting how many currently hold it, with
 * all state changes made under one lock. Callers pair getServiceConnector with
 * releaseServiceSession, so inUse rises on each successful get and falls on each release. When the
 * count reaches zero, a delayed task on a single-thread scheduler logs the session out after
 * holdConnectionOpenInSeconds. Any get made before then cancels that task and reuses the open
 * connector. shutdownServiceSession stops the scheduler and closes whatever connector remains.
 */
package com.caltelix.xci.connector;

import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.settings.Settings;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EnoviaServiceSessionManager - singleton; use {@code EnoviaServiceSessionManager.getInstance()}
 *
 */
public class EnoviaServiceSessionManager {
	private static final Logger LOG = LogManager.getLogger(EnoviaServiceSessionManager.class);

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static final EnoviaServiceSessionManager instance = new EnoviaServiceSessionManager();

	/**
	 * Number of callers currently holding the connector; guarded by serviceConnectorSyncObj, as
	 * are serviceConnector and scheduledFuture inside the get and release paths.
	 */
	private int inUse = 0;
	private Connector serviceConnector;
	private final Object serviceConnectorSyncObj = new Object();
	/**
	 * Idle delay before logout; the 60 is overwritten from settings on every getInstance call, and
	 * a changed value only affects timers scheduled afterwards.
	 */
	private int holdConnectionOpenInSeconds = 60;
	
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> scheduledFuture = null;
    
    private EnoviaServiceSessionManager() {
    }
    
    public static EnoviaServiceSessionManager getInstance() {
    	// Rereads the setting on each call, so the delay follows the current admin settings.
    	instance.holdConnectionOpenInSeconds = Settings.admin().getEnovia().getHoldConnectionOpenInSeconds();
    	return instance;
    }
    
    /**
     * Get service Connector.
     * 
     * @return the Connector object
     */
    public Connector getServiceConnector() {
        synchronized (serviceConnectorSyncObj) {
        	LOG.debug("got lock for 3DX service connector retrieval, future [{}] connector [{}] inUse [{}]", scheduledFuture != null, serviceConnector, inUse);
    		if (scheduledFuture != null) {
    			// cancel(false) does not interrupt a close task that is already running; such a
    			// task blocks on this lock and, finding inUse above zero after this get, skips the
    			// logout.
    			boolean cancelledInTime = scheduledFuture.cancel(false);
    			scheduledFuture = null;
    			LOG.debug("cancelling 3DX service session terminator successful: {}",cancelledInTime);
    		}
	    	if (serviceConnector == null) {
		        try {
		            serviceConnector = Connector.get();
		            serviceConnector.setServiceConnector();
		            // Counted only once the connector was obtained and set up; on EnoviaException
		            // the count stays unchanged and null is returned.
		            ++inUse;
		            LOG.info("created new 3DX service connector: {}", serviceConnector);
		        } catch (EnoviaException e) {
		        	LOG.atError().withThrowable(e).log("failed to get 3DX service connector: {}", e.getMessage());
		        }
		    } else {
		    	++inUse;
		    }
	        LOG.info("got 3DX service connector [{}] inUse [{}]", serviceConnector, inUse);
        }
        return serviceConnector;
    }
    
    /**
     * Release the backend service session.<br />
     * The session will be terminated automatically after {@code holdConnectionOpenInSeconds} seconds 
     * unless an already running timer was cancelled.<br />
     * In that case the timer will only be re-planned for another timespan of 
     * {@code holdConnectionOpenInSeconds} seconds.<br />
     * This allows to reuse the backend service connector for other requests but also allows 
     * the backend service session to time out.
     */
    public void releaseServiceSession() {
        synchronized (serviceConnectorSyncObj) {
        	LOG.debug("got lock for 3DX service connector release, future [{}] connector [{}] inUse [{}]", scheduledFuture != null, serviceConnector, inUse);
            // Any pending close timer is cancelled here and scheduled afresh when the count
            // reaches zero, so the idle period is measured from the last release.
            --inUse;
            
            if (scheduledFuture != null) {
            	boolean cancelledInTime = scheduledFuture.cancel(false);
            	scheduledFuture = null;
            	LOG.debug("cancelling 3DX service session terminator successful: {}",cancelledInTime);
            }
            
            // Example: two holders give inUse 2. The first release leaves 1 and schedules nothing.
            // The second leaves 0 and starts a 60-second timer. A get within those 60 seconds
            // cancels the timer and reuses the connector with inUse 1.
            if (inUse <= 0) {
            	// do not allow negative numbers
            	inUse = 0;
            	if (serviceConnector != null) {
            		LOG.info("scheduling 3DX service session terminator to close session in {} seconds",holdConnectionOpenInSeconds);
            		scheduledFuture = executor.schedule(() -> {
        		        synchronized (serviceConnectorSyncObj) {
                        	LOG.debug("got lock for 3DX service connector close, future [{}] connector [{}] inUse [{}]", scheduledFuture != null, serviceConnector, inUse);
        		            // Rechecked under the lock because a get may have run between the
        		            // timer firing and this task acquiring the lock.
        		            if (inUse <= 0) {
        		                try {
        		                	serviceConnector.logoutServiceSession();
        		                } catch (Exception e) {
        		                    LOG.atError().withThrowable(e).log("failed to close 3DX service connector: {}", e.getMessage());
        		                }
        		                // Cleared even when logout threw, so the next get builds a fresh
        		                // connector rather than reusing this one.
        		                serviceConnector = null;
        		            	scheduledFuture = null;
        		                inUse = 0;
        		                LOG.debug("closed 3DX service connector");
        		            } else {
        		            	LOG.info("aborting close of 3DX service connector [{}] - still in use [{}]", serviceConnector, inUse);
        		            }
        		        }
            		}, holdConnectionOpenInSeconds, TimeUnit.SECONDS);
            	}
            }
            LOG.info("release 3DX service connector, inUse [{}]", inUse);
        }
    }
    
    /**
     * Cancels a pending close, stops the scheduler and closes the connector with close rather than
     * logoutServiceSession, leaving no connector behind.
     */
    public void shutdownServiceSession() {
    	LOG.info("shutting down 3DX service session manager, future [{}] connector [{}] inUse [{}]", scheduledFuture != null, serviceConnector, inUse);
		if (scheduledFuture != null) {
			boolean cancelledInTime = scheduledFuture.cancel(false);
			LOG.debug("cancelling 3DX service session terminator successful: {}",cancelledInTime);
		}
		if (!executor.isShutdown()) {
			// shutdownNow also tries to interrupt a close task that is already running and drops
			// any queued ones.
			executor.shutdownNow();
			LOG.debug("3DX service session manager executor shutdown");
		}
        if (serviceConnector != null) {
            try {
                serviceConnector.close();
            } catch (Exception e) {
            	LOG.atError().withThrowable(e).log("failed to close 3DX service session: {}", e.getMessage());
            }
            serviceConnector = null;
        }
    }
	
}
