/*
 * Shares one service Connector among callers through a singleton and a use counter.
 * getServiceConnector creates the connector on first demand, cancels any pending close and counts
 * the caller in. releaseServiceSession counts the caller out and, once no user remains, schedules
 * a logout after holdConnectionOpenInSeconds on a single-thread executor. Both methods and the
 * scheduled task take serviceConnectorSyncObj, so a request arriving inside the hold window reuses
 * the still-open session. shutdownServiceSession stops the executor and closes the connector at
 * once.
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

public class EnoviaServiceSessionManager {
  private final static Logger LOG = LogManager.getLogger(EnoviaServiceSessionManager.class);
  // singleton
  private static EnoviaServiceSessionManager instance = new EnoviaServiceSessionManager();
  /**
   * Number of callers holding the service connector; raised per get, lowered per release, and
   * reset to 0 once it drops to zero or below.
   */
  private int inUse = 0;
  /**
   * High-water mark of inUse; it is never lowered.
   */
  private int maxInUse = 0;
  private Connector serviceConnector = null;
  /**
   * Lock guarding the connector, the counters and scheduledFuture across caller threads and the
   * executor thread.
   */
  private Object serviceConnectorSyncObj = new Object();
  private int holdConnectionOpenInSeconds = 60;
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  /**
   * Pending delayed close, or null when none is scheduled; every get and release cancels and
   * clears it first.
   */
  private ScheduledFuture<?> scheduledFuture = null;

  /**
   * singleton
   */
  private EnoviaServiceSessionManager() {
  }
  
  /**
   * returns the singleton
   * @return
   */
  public static EnoviaServiceSessionManager getInstance() {
    // Reloads the hold time from the settings on every call, so a changed value applies to closes
    // scheduled after it.
    instance.holdConnectionOpenInSeconds = Settings.get().getEnovia().getHoldConnectionOpenInSeconds();
    return instance;
  }
  
  /**
   * returns a Service Connector from the pool.
   * @return Connector
   */
  public Connector getServiceConnector() {
    synchronized (serviceConnectorSyncObj) {
      if (scheduledFuture != null) {
        // cancel(false) does not interrupt a close that is already running; that task holds the
        // same lock, so it finishes first and the null check below then builds a new connector.
        scheduledFuture.cancel(false);
        LOG.debug("service connector closing stopped");
        scheduledFuture = null;
      }
      // create a connector if not already done:
      if (serviceConnector == null) {
        try {
          serviceConnector = Connector.get();
          serviceConnector.setServiceConnector();
        } catch (EnoviaException e) {
          LOG.error("Failed to get a Connector: " + e.getMessage(), e);
          // On failure the method returns null, yet the caller is still counted in inUse below.
          serviceConnector = null;
        }
      }
      
      inUse++;
      if (inUse > maxInUse) {
        maxInUse = inUse;
      }
    }
    
    return serviceConnector;
  }
  
  /**
   * releases the Service Session back to the pool.
   */
  public void releaseServiceSession() {
    synchronized (serviceConnectorSyncObj) {
      if (scheduledFuture != null) {
        scheduledFuture.cancel(false);
        LOG.debug("service connector closing stopped");
        scheduledFuture = null;
      }
      
      inUse--;
      // Example with a 60 second hold: two gets and then two releases take inUse from 2 to 0, and
      // the second release schedules the logout 60 seconds later.
      if (getInUseCount() <= 0) {
        if (serviceConnector != null) {
          LOG.debug("scheduled service session closer");
          scheduledFuture = executor.schedule(new Runnable() {
            
            @Override
            public void run() {
              // Runs on the executor thread under serviceConnectorSyncObj and skips the close if the
              // connector was handed out again meanwhile.
              synchronized (serviceConnectorSyncObj) {
                if (inUse > 0 || serviceConnector == null) {
                  return;
                }
                try {
                  serviceConnector.logoutServiceSession();
                } catch (Exception e) {
                  LOG.error("close on connector failed:" + e.getMessage());
                }
                serviceConnector = null;
                scheduledFuture = null;
                LOG.debug("service session closed");
              }
            }
          }, holdConnectionOpenInSeconds, TimeUnit.SECONDS);
        }
        // Clamps the count to 0, so a release without a matching get cannot leave it negative.
        inUse = 0;
      }
    }
  }
  
  /**
   * called on application shutdown to shutdown the service session immediately.
   */
  public void shutdownServiceSession() {
    // shutdownNow discards a pending close task, so the connector is closed here directly with
    // close() instead of logoutServiceSession.
    if (scheduledFuture != null) {
      scheduledFuture.cancel(false);
    }
    if (executor != null && !executor.isShutdown()) {
      executor.shutdownNow();
    }

    if (serviceConnector != null) {
      try {
        serviceConnector.close();
      } catch (Exception e) {
        LOG.error("close on connector failed:" + e.getMessage());
      }
      serviceConnector = null;
    }
  }
  
  /**
   * returns the number of in use service connectors
   * @return
   */
  public int getInUseCount() {
    return inUse;
  }

  /**
   * returns the max number of in use service connectors
   * @return
   */
  public int getMaxInUseCount() {
    return maxInUse;
  }
}
