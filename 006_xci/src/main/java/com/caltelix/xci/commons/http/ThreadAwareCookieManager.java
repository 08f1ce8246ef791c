/*
 * CookieHandler that routes each get and put to a per-thread CookieManager for threads registered
 * as dedicated, and to one process-wide CookieManager otherwise. Registration is
 * reference-counted: dedicated counts are keyed by thread name, while the shared count is a single
 * integer, and removeThread undoes registerThread. When the shared count drops to zero or below,
 * the shared manager is replaced and its cookies are dropped; when a thread's dedicated count
 * reaches zero, its ThreadLocal manager is cleared. Both methods act on the current thread, so
 * each registerThread call is paired with a removeThread call on the same thread.
 */
package com.caltelix.xci.commons.http;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadAwareCookieManager extends CookieHandler {

	private static final Logger LOG = LogManager.getLogger(ThreadAwareCookieManager.class);
	
	/**
	 * The manager sits in a ThreadLocal while its usage count is keyed by thread name; the manager
	 * is only created on the first get or put.
	 */
	private static final ThreadLocal<CookieManager> dedicatedCookieManager = new ThreadLocal<CookieManager>();
	private static final Map<String, Integer> dedicatedCookieManagerUsage = new ConcurrentHashMap<>();
	/**
	 * Reassigned in removeThread, so get and put use whichever instance is current at the time.
	 */
	private static CookieHandler sharedCookieManager = new CookieManager();
	private static int sharedCookieManagerUsage = 0;
	private static final Object sharedCookieManagerLock = new Object();

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // A thread counted both as shared and as dedicated uses its dedicated manager.
        if (useDedicatedCookieManager()) return getDedicatedCookieManager().get(uri, requestHeaders);
        else return sharedCookieManager.get(uri, requestHeaders);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
    	if (useDedicatedCookieManager()) getDedicatedCookieManager().put(uri, responseHeaders);
        else sharedCookieManager.put(uri, responseHeaders);
    }
    
    private boolean useDedicatedCookieManager() {
    	// Locks the same map that register and remove update with read-modify-write, so the check
    	// sees a finished update.
    	synchronized (dedicatedCookieManagerUsage) {
    		return dedicatedCookieManagerUsage.containsKey(Thread.currentThread().getName());    		
		}
    }
    
    private CookieHandler getDedicatedCookieManager() {
    	// Lazy creation; the ThreadLocal makes the new manager visible to the calling thread only.
    	if (dedicatedCookieManager.get() == null) {
    		dedicatedCookieManager.set(new CookieManager());
    		LOG.info("created new cookie manager for: {}", Thread.currentThread().getName());
			LOG.debug("{}", stateStringForLogging());
    	}
    	return dedicatedCookieManager.get();
    }
    
    /**
     * 
     * @param shared registers thread for shared cookie manager when true, dedicated otherwise
     */
    public static void registerThread(boolean shared) {
    	if (shared) {
    		synchronized (sharedCookieManagerLock) {
    			sharedCookieManagerUsage++;
			}
    		LOG.debug("increased shared cookie manager usage by thread [{}] to {}", Thread.currentThread().getName(), sharedCookieManagerUsage);
    	}
    	else {
    		synchronized (dedicatedCookieManagerUsage) {
    			String threadName = Thread.currentThread().getName();
    			// Nested registrations add up: two registerThread(false) calls give a count of 2,
    			// and the first removeThread(false) drops it to 1 and keeps the cookies.
    			if (dedicatedCookieManagerUsage.containsKey(threadName)) dedicatedCookieManagerUsage.put(threadName, dedicatedCookieManagerUsage.get(threadName) + 1);
    			else dedicatedCookieManagerUsage.put(threadName, 1);
    		}
    		LOG.debug("registered thread [{}] to use dedicated cookie manager", Thread.currentThread().getName());
    	}
    	LOG.debug("{}", stateStringForLogging());
    }
    
    
    /**
     * 
     * @param shared removes thread from shared cookie manager when true, dedicated otherwise
     */
    public static void removeThread(boolean shared) {
    	if (shared) {
    		synchronized (sharedCookieManagerLock) {
    			sharedCookieManagerUsage--;
    			LOG.debug("decreased shared cookie manager usage by thread [{}] to {}", Thread.currentThread().getName(), sharedCookieManagerUsage);
    			// With three shared registrations, the third removeThread(true) brings the count
    			// to 0 and swaps in a new, empty manager.
    			if (sharedCookieManagerUsage <= 0) {
    				sharedCookieManager = new CookieManager();
        			LOG.info("replaced shared cookie manager");
    			}
			}
    	}
    	else {
    		synchronized (dedicatedCookieManagerUsage) {
    			String threadName = Thread.currentThread().getName();
    			if (dedicatedCookieManagerUsage.containsKey(threadName)) {
    				dedicatedCookieManagerUsage.put(threadName, dedicatedCookieManagerUsage.get(threadName) - 1);
    				if (dedicatedCookieManagerUsage.get(threadName) <= 0) {
    					dedicatedCookieManager.remove();
    					dedicatedCookieManagerUsage.remove(threadName);
    					LOG.info("removed dedicated cookie manager");
    				}
    			}
    			else if (dedicatedCookieManager.get() != null) {
					dedicatedCookieManager.remove();
    				LOG.debug("removed dedicated cookie manager due to no references");
    			}
    		}
    		LOG.debug("removed thread [{}] from dedicated cookie manager", Thread.currentThread().getName());
    	}
    	LOG.debug("{}", stateStringForLogging());
    }
    
    /**
     * Reads the counts without locking; used only for debug log lines.
     */
    private static String stateStringForLogging() {
    	return "ThreadAwareCookieManager(" +
    			"sharedCookieManagerUsage = " + sharedCookieManagerUsage +
    			dedicatedCookieManagerUsage.entrySet().stream()
    				.map(e -> ", " + e.getKey() + " = " + e.getValue())
    				.collect(Collectors.joining()) +
    			")";
    }
    
}
