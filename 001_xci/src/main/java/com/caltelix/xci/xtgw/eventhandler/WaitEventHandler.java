package com.caltelix.xci.xtgw.eventhandler;

import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.jobs.handler.AbstractJobHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Process-wide rendezvous between threads that wait for named events and threads that report them;
 * finished events are kept until consumed by a waiter or expired by the background scheduler.
 */
public class WaitEventHandler {

	private static final Logger LOG = LogManager.getLogger(WaitEventHandler.class); 
	private static WaitEventHandler singleton = null;
	
	/** return the global singleton
	 */
	public synchronized static WaitEventHandler get() {
		if (singleton == null) {
			singleton = new WaitEventHandler();
		}
		return singleton;
	}
	
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1); 
	private ScheduledFuture<?> handler = null;
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; a finished event nobody consumed is dropped after one
	 * day.
	 */
	private final long MAXDURATION_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * 10 * 60 * 1000 = 600,000 ms; the cleanup runs every ten minutes, so an entry can live up to
	 * about 24h10m.
	 */
	private final long CHECK_DELAY_MILLIS = 10 * 60 * 1000;
	private final boolean removeByScheduler = true;
	
	/** private initializer. 
	 * Use .get()
	 */
	private WaitEventHandler() {
		
		LOG.info("starting WaitEventHandler scheduler");
		// Fixed delay rather than fixed rate, so a slow sweep never overlaps the next one on the
		// single pool thread.
		handler = scheduler.scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							long now = new Date().getTime();
							
							LOG.debug("checking " + now);
							// The lock is required because waiters and notifiers mutate the same
							// map; removal goes through the iterator to avoid
							// ConcurrentModificationException.
							synchronized (finishedEventList) {
								for (Iterator<String> iterator = finishedEventList.keySet().iterator(); iterator.hasNext();) {
									String key = iterator.next();
									LOG.trace("key in finishedEventList [" + key + "]");
									if (removeByScheduler) {
										if (MAXDURATION_MILLIS < now - finishedEventList.get(key)) {
											LOG.debug("removing " + key);
											iterator.remove();
										}
									}
								}
							}
						}
					},
					CHECK_DELAY_MILLIS, 
					CHECK_DELAY_MILLIS,
					TimeUnit.MILLISECONDS);
		
		
		
		
		// create shutdownhook
		Thread hook = new Thread(new Runnable() {
			@Override
			 public void run() {
				// Cancels the recurring sweep at JVM exit; shutdown() alone would still let an
				// already queued run start.
				handler.cancel(true);		
				scheduler.shutdown();
			} });
		hook.setPriority(Thread.MIN_PRIORITY);
		Runtime.getRuntime().addShutdownHook(hook);		
		
		
	}
	
	/** stop the recurring job execution 
	 */
	public static void stopScheduler() {
		if (singleton != null) {
			LOG.info("stopping WaitEventHandler scheduler");
			if (singleton.handler != null) {
				singleton.handler.cancel(true);
			}
			if (singleton.scheduler != null) {
				singleton.scheduler.shutdown();	
			}
		}
	}
	
			
		
		
	
	/**
	 * this hashmap will contain key/insertion date time for finished events. value is
	 * a unix time stamp 
	 */
	HashMap<String, Long> finishedEventList = new HashMap<>();
	
	/**
	 * wait for the passed event. It the event is already in the finished list it is returned
	 * directly.
	 * @param timeoutInMillis
	 * @throws InterruptedException 
	 * @throws XciCancelException 
	 */
	public void waitForEvent(long timeoutInMillis, List<String >app2Wait, AbstractJobHandler job) throws InterruptedException, XciCancelException {
		
		long start = new Date().getTime();
		
		LOG.debug("waiting for " + app2Wait.size() + " events");
		
	
		
		// get the list of objects that are wanted and already finished
		HashSet<String> waitOn = new HashSet<>();
		// Events finished before this call are consumed immediately, so a notification that
		// arrives before the wait is not lost.
		synchronized (finishedEventList) {
			for (String e : app2Wait) {
				if (finishedEventList.containsKey(e)) {
					// Removing the entry makes each finish notification satisfy one waiter only; a
					// second waiter on the same name keeps waiting.
					finishedEventList.remove(e);	
				}
				else {
					waitOn.add(e);		
				}
			}
		}
		
		while (!waitOn.isEmpty()) {
			synchronized (this) {
				// The 10 s bound re-checks cancellation and the timeout even if no notification
				// arrives; the finished map, not the wakeup, decides completion, so spurious
				// wakeups are harmless.
				this.wait(10000);
				if (job != null) {
					job.terminateIfJobIsCancelled();
				}	
			}

			
			// check if one of the wanted events is finished
			synchronized (finishedEventList) {
				if (finishedEventList.size() > 0) {
					for (Iterator<String> iterator = waitOn.iterator(); iterator.hasNext();) {
					    String next = iterator.next();
					    LOG.trace("waiting for [" + next + "]"); 
					    if (finishedEventList.containsKey(next)) {
							iterator.remove();
							finishedEventList.remove(next);
							LOG.debug("removing " + next + " waiting for " + waitOn.size() + " events");
						}
					}
				}
			}

			// A timeout of zero or less means wait without limit; the timeout is only checked
			// every wakeup, so it can overshoot by up to about 10 s.
			if ((0 < timeoutInMillis) && ((new Date().getTime() - start) > timeoutInMillis)) {
				throw new InterruptedException("waitForEvent timeout reached");
			}
		}
		
		LOG.debug("waitFor end");
	}
	
	/**
	 * notify if the named event is finished. store the event in a list and notify all. since there
	 * can be multiple objects waiting for different things if the 
	 * the list not stores for ever this could become a huge memory problem.
	 *  
	 * @param eventName
	 */
	public void notifyEventFinished(String eventName) {
		LOG.debug("notifyEventFinished: " + eventName);
		
		// Store first, then notify, so a waiter woken by notifyAll always finds the entry in the
		// map.
		synchronized (finishedEventList) {
			finishedEventList.put(eventName, new Date().getTime());
		}
		synchronized (this) {
			notifyAll();	
		}
	}
	
}
