/*
 * Singleton Runnable that builds a scheduled thread pool and schedules every enabled task from the
 * admin scheduler settings, and rebuilds it whenever the settings' load time changes. The
 * constructor reads the pool size, raising it to at least three, builds the thread factory and
 * sets running. run() checks the settings once a second while running is true; stop() clears the
 * flag and shuts the pool down. If the scheduler is not enabled at construction, running stays
 * false and run() returns at once.
 */
package com.caltelix.xci.scheduler;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.ThreadFactoryBuilder;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Scheduler;
import com.caltelix.xci.settings.admin.SchedulerType;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manager that starts Scheduler object as a runnable
 * and takes care of its initialization and shutdown.
 */
public class ScheduleManager implements Runnable {

	private static final Logger LOG = LogManager.getLogger(ScheduleManager.class);

	private static final int NUM_SCHEDULER_THREADS = 3;
	/**
	 * Raised to NUM_SCHEDULER_THREADS when the configured value is lower or cannot be read.
	 */
	private int threadPoolSize = NUM_SCHEDULER_THREADS;
	private ScheduledExecutorService scheduler = null;
	/**
	 * Volatile because stop() is called from a different thread than the run() loop.
	 */
	private volatile boolean running = false;
	private ThreadFactory customThreadfactory = null;

	/**
	 * Load time of the settings last applied; null forces setup on the first loop.
	 */
	Calendar settingsLoadTime = null;

	private static ScheduleManager singleton = null;

	/**
	 * Lazy, synchronized singleton; the public constructor can still create other instances.
	 */
	public static synchronized ScheduleManager get() {
		if (singleton == null) {
			singleton = new ScheduleManager();
		}
		return singleton;
	}

	public ScheduleManager() {
		try {
			Scheduler properties = Settings.admin().getScheduler();
			// Returning here skips the thread factory and leaves running false, so run() does
			// nothing.
			if (properties == null || !properties.isEnabled()) {
				LOG.info("Scheduler not configured.");
				return; // Scheduler not configured.
			}
			this.threadPoolSize = properties.getThreadPoolSize().intValue();
			// Example: a configured size of 1 becomes 3.
			if (this.threadPoolSize < NUM_SCHEDULER_THREADS) {
				LOG.warn("Scheduler ThreadPoolSize set to " + this.threadPoolSize + ", setting size to minimum: "
						+ NUM_SCHEDULER_THREADS);
				this.threadPoolSize = NUM_SCHEDULER_THREADS;
			}

		} catch (Exception ex) {
			// For example a missing ThreadPoolSize throws on intValue() and lands here.
			LOG.error("Failed to get the Scheduler ThreadPoolSize from settings: " + ex.getMessage());
			this.threadPoolSize = NUM_SCHEDULER_THREADS;
		}

		this.customThreadfactory = new ThreadFactoryBuilder().setNamePrefix("SchedulerPool-Thread")
																.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
																	@Override
																	public void uncaughtException(Thread t, Throwable e) {
																		LOG.error(String.format("SchedulerPool-Thread %s threw exception - %s", t.getName(), e.getMessage()), e);
																	}
																}).build();
		this.running = true;
	}

	public void stop() {
		this.running = false;
		LOG.info("shutdown signal received");
		try {
			if (this.scheduler != null) {
				// shutdownNow interrupts running tasks and returns the queued ones, which are
				// logged as not run.
				final List<Runnable> nonstartedTasks = this.scheduler.shutdownNow();
				if (!nonstartedTasks.isEmpty()) {
					LOG.warn(String.valueOf(nonstartedTasks.size()) + " tasks will not be run in "
								+ ScheduleManager.class.getSimpleName());
				}
				// The timeout is 10000 seconds, not milliseconds.
				if (!this.scheduler.awaitTermination(10000L, TimeUnit.SECONDS)) {
					LOG.warn(ScheduleManager.class.getSimpleName() + " did not shut down in time");
				}
			}
		} catch (InterruptedException ie) {
			LOG.warn(ie.getMessage(), ie);
		}
	}

	@Override
	public void run() {
		Thread.currentThread().setName("Scheduler");
		while (running) {
			try {
				Calendar settingsLoadTimeOnDisk = Settings.getInitialLoadTime();

				// The pool is rebuilt only on the first pass or when the settings were reloaded
				// since the last setup.
				if ((this.settingsLoadTime == null) || (!this.settingsLoadTime.equals(settingsLoadTimeOnDisk))) {

					try {
						if (this.scheduler != null) {
							// Lets try to shutdown the old pool
							try {
								// shutdown() lets running executions finish, while their periodic
								// repeats in the old pool stop; the tasks are scheduled again in
								// the new pool.
								this.scheduler.shutdown();
							} catch (Exception ex) {
								LOG.error("Failed to shutdown the scheduler: " + ex.getMessage());
							}
						}

						this.scheduler = Executors.newScheduledThreadPool(this.threadPoolSize, this.customThreadfactory);

						LOG.info("Scheduler started with PoolSize set to " + this.threadPoolSize);
					} catch (Exception ex) {
						LOG.error("Failed to restart the scheduler: " + ex.getMessage());
					}

					Scheduler scheduler = Settings.admin().getScheduler();
					if (scheduler != null && scheduler.isEnabled()) {
						if (scheduler.getTaskList() != null){
						List<Scheduler.TaskList.Task> taskList = scheduler.getTaskList().getTask();
							if (taskList != null && !taskList.isEmpty()) {
								for (Scheduler.TaskList.Task el : taskList) {
									String loadClass = el.getLoadClass();
									if (!el.isEnabled()) {
										LOG.debug("Skipping disabled task entry for " + loadClass);
										continue;
									}
									// Delay in seconds; stays 0 when no start time is configured.
									long initialDelay = 0;
									XMLGregorianCalendar startTime = el.getStartTime();
									if(startTime!=null) {
										Calendar nowCal = Calendar.getInstance();
										int hour = startTime.getHour();
										int minute = startTime.getMinute();
										int second = startTime.getSecond();
										Calendar startCal = Calendar.getInstance();
										// startCal is today at the configured time; its
										// milliseconds field keeps the current value.
										startCal.set(Calendar.HOUR_OF_DAY, hour);
										startCal.set(Calendar.MINUTE, minute);
										startCal.set(Calendar.SECOND, second);
                                        // Example: now 10:00:00 and start 09:00:00 gives 86400 -
                                        // 3600 = 82800 s; a start of 11:00:00 gives 3600 s.
                                        if(nowCal.after(startCal)) {
                                            // additional time for one day
                                            initialDelay= 60 * 60 * 24 - (nowCal.getTimeInMillis()-startCal.getTimeInMillis())/1000;
                                        } else {
										    initialDelay = (startCal.getTimeInMillis() - nowCal.getTimeInMillis())/1000;
                                        }
										LOG.debug("initialDelay: " + initialDelay);
									}
									long repeatedPeriod = el.getPeriod();// in
									// seconds
									try {
										// Each enabled entry gets a new task instance created
										// through the customization factory.
										Object objectFromCustomFactory = Customization.get().getInstance(Class.forName(loadClass), false);
										if (objectFromCustomFactory instanceof TaskRunnable) {
											TaskRunnable task = (TaskRunnable) objectFromCustomFactory;
											task.init(el.getName());
											// A delay of 0, from no start time or a start equal to
											// now, is replaced by the global startup delay.
											if(initialDelay == 0) {
												initialDelay = scheduler.getStartupDelay();
											}
											// FIXED_RATE counts the period from each start,
											// FIXED_DELAY from each end; runs of one task never
											// overlap with either.
											if (el.getType().equals(SchedulerType.FIXED_RATE)) {
												this.scheduler.scheduleAtFixedRate(task, initialDelay, repeatedPeriod, TimeUnit.SECONDS);
											} else if (el.getType().equals(SchedulerType.FIXED_DELAY)) {
												this.scheduler.scheduleWithFixedDelay(task, initialDelay, repeatedPeriod, TimeUnit.SECONDS);
											} else {
												LOG.error("Failed to start scheduler task [" + el.getName() + "], type mismatch");
												continue;
											}
											if (LOG.isInfoEnabled()) {
												Calendar nextExecutionTime = Calendar.getInstance();
												nextExecutionTime.setTimeInMillis(nextExecutionTime.getTimeInMillis() + 1000 * initialDelay);
												LOG.info(loadClass + " will be first started at " + new DateUtil().getUTCDateString(nextExecutionTime));
											}
										} else {
											LOG.error("Failed to load scheduler task class [" + loadClass + "]");
										}
									} catch (Exception ex) {
										// The exception itself is not logged; the loop continues
										// with the next entry.
										LOG.error("Failed to start scheduler task for [" + loadClass + "] class.");
									}
								}
							}
						}
					}

					// Recorded even if some tasks failed to schedule; those are not retried until
					// the settings change again.
					this.settingsLoadTime = Settings.getInitialLoadTime();

				}

				if (this.running) {
					// Settings are polled once a second.
					Thread.sleep(1000L);
				}
			} catch (InterruptedException e) {
				// An interrupt only logs; the loop continues while running is still true.
				LOG.warn("ending thread");
			}
		}
		LOG.debug("finished ScheduleManager.run()");
	}

}
