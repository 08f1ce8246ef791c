/*
 * Polls the job table at a configured interval and dispatches waiting jobs to two fixed-size
 * thread pools: one for folder, list and parallel-transfer types, one for everything else. Each
 * dispatched handler is recorded in currentIds under its job id. The map is used to skip jobs
 * already dispatched, to refuse a job whose structure id matches one in flight, and to answer
 * cancel and info requests. An entry stays until notifyFinishedJob removes it. run keeps calling
 * listen until polling ends normally, and stop ends polling and shuts both pools down.
 */
package com.caltelix.xci.jobs;

import com.caltelix.xci.commons.ThreadFactoryBuilder;
import com.caltelix.xci.customization.CustomProcessManagement;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.settings.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

public class JobReceiver implements Runnable {
    private static final Logger LOG = LogManager.getLogger(JobReceiver.class);
    /**
     * These are integer type values compared against JobData.type, and they decide which pool a
     * job goes to.
     */
    public static final Set<Integer> COMPLEX_JOB_TYPES = Set.of(Type.FOLDER_3DX.getValue(), Type.FOLDER_PDM.getValue(), Type.LIST_3DX.getValue(), Type.LIST_PDM.getValue(), Type.PARALLEL_OBJECT_PDM.getValue(), Type.PARALLEL_OBJECT_3DX.getValue());
    /**
     * A customization hook that chooses which candidate job to start next for each pool.
     */
    private static final CustomProcessManagement CUSTOM_PROCESS_MAN = Customization.get().getCustInstance(CustomProcessManagement.class);
    /**
     * Job id to handler, kept in insertion order. Entries are added on dispatch and removed only
     * by notifyFinishedJob.
     */
    private final Map<String, JobHandler> currentIds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ExecutorService threadPool;
    private final ExecutorService threadPoolComplex;
    /**
     * Volatile so that stop(), called from another thread, is seen by the polling loop.
     */
    private volatile boolean running = true;
    /**
     * Read from settings in the field initializer. The constructor body runs afterwards and raises
     * any value below 1 to 1.
     */
    private int threadPoolSize = Settings.admin().getAdministration().getJobReceiverThreadPoolSize().intValue();
    private int threadPoolSizeComplex;
    /**
     * Static fields initialize in textual order, so LOG and CUSTOM_PROCESS_MAN already hold values
     * when this constructor runs; moving this line above them would leave them null inside the
     * constructor.
     */
    private static final JobReceiver singleton = new JobReceiver();

    public static synchronized JobReceiver get() {
        return singleton;
    }

    private JobReceiver() {
        if (threadPoolSize < 1) {
            LOG.warn("JobReceiverThreadPoolSize set to {}, setting size to minimum: 1", threadPoolSize);
            threadPoolSize = 1;
        }
        this.threadPoolSizeComplex = Settings.admin().getAdministration().getJobReceiverComplexThreadPoolSize().intValue();
        if (this.threadPoolSizeComplex < 1) {
            LOG.warn("getJobReceiverComplexThreadPoolSize set to {}, setting size to minimum: 1", this.threadPoolSizeComplex);
            this.threadPoolSizeComplex = 1;
        }

        ThreadFactory namedThreadFactory = (new ThreadFactoryBuilder()).setNamePrefix("JobReceiverPool-Thread").setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                LOG.error(String.format("JobReceiverPool-Thread %s threw exception - %s", t.getName(), e.getMessage()), e);
            }
        }).build();
        // Executors.newFixedThreadPool uses an unbounded queue, so submitJobs, not the pool,
        // limits how much work is waiting.
        this.threadPool = Executors.newFixedThreadPool(this.threadPoolSize, namedThreadFactory);
        LOG.info("JobReceiverThreadPoolSize set to " + this.threadPoolSize);

        ThreadFactory namedThreadFactory2 = (new ThreadFactoryBuilder()).setNamePrefix("JobComplexReceiverPool-Thread").setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                LOG.error(String.format("JobComplexReceiverPool-Thread %s threw exception - %s", t.getName(), e.getMessage()), e);
            }
        }).build();
        this.threadPoolComplex = Executors.newFixedThreadPool(this.threadPoolSizeComplex, namedThreadFactory2);
        LOG.info("JobReceiverComplexThreadPoolSize set to " + this.threadPoolSizeComplex);
    }

    /**
     * For a fixed pool the maximum size equals the configured size, clamped to at least 1.
     */
    public int getThreadPoolSize() {
        if (threadPool instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor)threadPool).getMaximumPoolSize();
        } else {
            return threadPoolSize;
        }
    }

    public int getThreadsInUse() {
        if (threadPool instanceof ThreadPoolExecutor pool) {
            return pool.getActiveCount();
        } else {
            return 0;
        }
    }

    /**
     * Counts waiting non-complex rows in the database, not tasks in the executor queue, so every
     * call runs a query.
     */
    public long getThreadPoolQueueSize() {
        Job.JobData[] jobs = JobManager.get().getWaitingJobs();
        return Arrays.stream(jobs).filter(jobData -> !COMPLEX_JOB_TYPES.contains(jobData.type)).count();
    }

    public int getThreadPoolComplexSize() {
        if (threadPoolComplex instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) threadPoolComplex).getMaximumPoolSize();
        } else {
            return threadPoolSizeComplex;
        }
    }

    public int getThreadsComplexInUse() {
        if (threadPoolComplex instanceof ThreadPoolExecutor) {
            return ((ThreadPoolExecutor) threadPoolComplex).getActiveCount();
        } else {
            return 0;
        }
    }

    public long getThreadPoolComplexQueueSize() {
        Job.JobData[] jobs = JobManager.get().getWaitingJobs();
        return Arrays.stream(jobs).filter(jobData -> COMPLEX_JOB_TYPES.contains(jobData.type)).count();
    }


    /**
     * A false result from listen means an unexpected error, and listening restarts. A true result,
     * after stop() or an interrupt, ends the thread.
     */
    public void run() {
        Thread.currentThread().setName("JobReceiver");
        while (!this.listen()) {
            LOG.info("restarting listen");
        }
        LOG.debug("finished listen with success");
    }

    /**
     * Each cycle loads the waiting rows, offers the non-complex ones to the normal pool and the
     * complex ones to the complex pool, then sleeps refreshInterval milliseconds. A failed load is
     * logged and that cycle is skipped. An interrupt returns true; any other Throwable returns
     * false so that run restarts listening.
     */
    public boolean listen() {
        // Resetting the flag lets a later listen() resume polling after an earlier stop.
        this.running = true;
        boolean ret = true;
        try {
            long refreshInterval = Settings.admin().getAdministration().getJobDatabaseRefreshInterval();
            LOG.info("receive thread started and polling ({})", refreshInterval);
            while(this.running) {
                Job.JobData[] jobs = null;
                try {
                    jobs = JobManager.get().getWaitingJobs();
                } catch (Exception e) {
                    LOG.atWarn().withThrowable(e).log("problem while getting jobs: {}", e.getMessage());
                }
                if (jobs != null) {
                    // submitJobs removes entries from the list it receives, so each pool gets its
                    // own filtered list.
                    List<Job.JobData> actualJobs = Arrays.stream(jobs).filter(jobData -> !COMPLEX_JOB_TYPES.contains(jobData.type)).collect(Collectors.toList());
                    this.submitJobs(actualJobs, false);
                    actualJobs = Arrays.stream(jobs).filter(jobData -> COMPLEX_JOB_TYPES.contains(jobData.type)).collect(Collectors.toList());
                    this.submitJobs(actualJobs, true);
                }
                if(this.running) {
                    // The sleep is skipped once stop() has cleared the flag, but a sleep already
                    // under way finishes before the loop exits.
                    Thread.sleep(refreshInterval);
                }
            }
        } catch (InterruptedException e) {
            LOG.atWarn().withThrowable(e).log("ending job polling thread: {}", e.getMessage());
        } catch (Throwable e) {
            LOG.atError().withThrowable(e).log("ending thread with error{}", e.getMessage());
            ret = false;
        }
        LOG.info("stopped polling for jobs");
        return ret;
    }

    /**
     * Keeps choosing jobs while the target pool has capacity and candidates remain; a null choice
     * from the customization hook ends the round. Each candidate is removed after one attempt,
     * whether it was dispatched, skipped or failed, so the loop always moves forward. A job
     * skipped for a structure conflict keeps its status and is offered again on the next poll.
     */
    private void submitJobs(List<Job.JobData> jobs, boolean complex) {
        while(complex ? hasComplexJobPoolCapacity() : hasJobPoolCapacity()) {
            if (!jobs.isEmpty()) {
                Job.JobData data = complex ? CUSTOM_PROCESS_MAN.getNextComplexJob(jobs) : CUSTOM_PROCESS_MAN.getNextJob(jobs);
                if (data == null) {
                    break;
                }
                if (!this.currentIds.containsKey(data.id)) {
                    try {
                        JobHandler handler = JobHandler.fromJobData(data);
                        // Only one job per structure id runs at a time. The check covers every
                        // tracked handler, in both pools.
                        Optional<JobHandler> conflictingJob = this.currentIds.values().stream().filter((j) -> {
                            return handler.getStructureId().equals(j.getStructureId());
                        }).findFirst();
                        if (conflictingJob.isPresent()) {
                            LOG.debug("cannot start job [{}] due to structure id conflict with {}", data, conflictingJob.get().getJobId());
                        } else {
                            // The id is recorded before the status change and the submit, so it is
                            // already tracked when the handler starts.
                            this.currentIds.put(data.id, handler);
                            JobManager.get().updateJob(data.id, Status.QUEUED);

                            if (complex) {
                                this.threadPoolComplex.submit(handler);
                            } else {
                                this.threadPool.submit(handler);
                            }
                        }
                    } catch (Exception e) {
                        LOG.atWarn().withThrowable(e).log("failed to submit job {}: {}", data, e.getMessage());
                    }
                } else if (LOG.isDebugEnabled()) {
                    LOG.debug("not submitting job '{}' (already known)", data.id);
                }

                jobs.remove(data);
            } else {
                return;
            }
        }
    }

    private boolean hasComplexJobPoolCapacity() {
        if (this.threadPoolComplex instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) this.threadPoolComplex;
            // Capacity means running plus queued tasks is below the pool size. For example, with
            // size 4, 2 active and 1 queued, 3 < 4 allows one more; after that submit, 4 < 4 stops
            // the loop.
            return executor.getActiveCount() + executor.getQueue().size() < executor.getMaximumPoolSize();
        } else {
            return true;
        }
    }

    private boolean hasJobPoolCapacity() {
        if (this.threadPool instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor)this.threadPool;
            return executor.getActiveCount() + executor.getQueue().size() < executor.getMaximumPoolSize();
        } else {
            return true;
        }
    }

    /**
     * Removing the id also frees its structure id, so a conflicting job can start on a later poll.
     */
    public void notifyFinishedJob(String id) {
        LOG.debug("removing job '{}' from internal queue", id);
        this.currentIds.remove(id);
    }

    /**
     * Clearing the flag does not interrupt the polling thread; it exits once its current sleep
     * ends. shutdownNow interrupts running handlers and discards queued ones. Each pool then gets
     * up to 20 seconds to finish, so stop can take about 40 seconds. currentIds is logged but not
     * cleared.
     */
    public void stop() {
        this.running = false;
        LOG.info("shutdown signal received");

        try {
            List<Runnable> jobs = this.threadPool.shutdownNow();
            if (!jobs.isEmpty()) {
                LOG.warn(jobs.size() + " tasks will not be run in " + JobReceiver.class.getSimpleName());
            }

            if (!this.threadPool.awaitTermination(20L, TimeUnit.SECONDS)) {
                LOG.warn(JobReceiver.class.getSimpleName() + " did not shut down in time");
            }
        } catch (InterruptedException e) {
            LOG.warn(e.getMessage(), e);
        }

        // The complex pool is shut down even if waiting on the first pool was interrupted.
        try {
            List<Runnable> jobs2 = this.threadPoolComplex.shutdownNow();
            if (!jobs2.isEmpty()) {
                LOG.warn(jobs2.size() + " complex tasks will not be run in " + JobReceiver.class.getSimpleName());
            }

            if (!this.threadPoolComplex.awaitTermination(20L, TimeUnit.SECONDS)) {
                LOG.warn(JobReceiver.class.getSimpleName() + " did not shut down in time");
            }
        } catch (InterruptedException e) {
            LOG.warn(e.getMessage(), e);
        }

        this.printIdQueue(LOG, Level.WARN, "the jobs in the internal queue will be abandoned");
    }

    /**
     * Writes the tracked job ids only when the logger exists and the level is enabled.
     */
    private void printIdQueue(Logger logger, Level level, String text) {
        if (logger != null && logger.isEnabled(level)) {
            logger.log(level, text);
            Set<String> ids = this.currentIds.keySet();
            if (!ids.isEmpty()) {
                logger.log(level, ids.size() + " jobs in internal queue:");
                for (String id : ids) {
                    logger.log(level, "job '" + id + "'");
                }
            } else {
                logger.log(level, "no jobs in internal queue");
            }
        }
    }

    /**
     * A job id that is not tracked counts as cancelled, because the method returns true for it.
     */
    public boolean isCancelJob(String jobId) {
        JobHandler job = this.currentIds.get(jobId);
        if (job != null) {
            return job.isJobCancelled();
        }
        return true;
    }

    /**
     * Returns false for ids that are not tracked; otherwise it returns the handler's own answer.
     */
    public boolean cancelJob(String jobId) {
        JobHandler job = this.currentIds.get(jobId);
        if (job != null) {
            return job.cancelJob();
        }
        return false;
    }

    /**
     * Untracked jobs yield an empty array rather than null.
     */
    public JSONArray getJobInfo(String jobId) {
        JobHandler job = this.currentIds.get(jobId);
        if (job != null) {
            return job.getJobInfo();
        }
        return new JSONArray();
    }
}
