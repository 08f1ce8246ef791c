/*
 * Reads and writes job rows for submitting, polling, updating, fetching and deleting jobs. Every
 * method borrows the shared service transaction context and releases it in finally. A DBException
 * is logged rather than thrown and turns into a null or zero result. The instance is a lazily
 * created singleton.
 */
package com.caltelix.xci.jobs;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.exceptions.LicenseException;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobManager {

    private static final Logger LOG = LogManager.getLogger(JobManager.class);

    /**
     * Created on the first get(); shutdownEventHandler clears it, so the next get() builds a fresh
     * instance.
     */
    private static JobManager singleton;

    public static synchronized JobManager get() {
        if (singleton == null) {
            singleton = new JobManager();
        }
        return singleton;
    }

    private JobManager() {
        LOG.debug("starting " + JobManager.class.getSimpleName());
    }

    public void shutdownEventHandler() {
        LOG.debug("stopping " + JobManager.class.getSimpleName());
        // Only drops the singleton reference; nothing is closed here.
        singleton = null;
    }

    /**
     * The license check happens before any database access and throws LicenseException. On success
     * the new row has status WAITING, which makes JobReceiver's poll pick it up. The method
     * returns the generated UUID, or null when persisting fails.
     */
    public String addJob(Type type, String description, Map<String, String> parameter) {
        LicenseMonitor licenseMonitor = LicenseMonitor.get();
        if (!licenseMonitor.isServerLicenseValid() || !licenseMonitor.isJobLicensesValid()) {
            throw new LicenseException("server and job license validation failed, cannot submit job");
        }
        String ret = null;
        try {
            TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
             // create new uuid only
            String jobUUID = UUID.randomUUID().toString();
            Job.JobData data = new Job.JobData(jobUUID);
            data.type = type.getValue();
            data.status = Status.WAITING.getValue();
            data.creationTime = new Date();
            // The modification time starts equal to the creation time, and updateJob moves it
            // forward on each status change.
            data.modificationTime = data.creationTime;
            data.description = description;
            data.parameter = parameter;
            ctx.getAdapter().getJob().persist(new Job.JobData[] { data });
            ret = jobUUID;
        } catch (DBException e) {
            LOG.error("addJob failed: " + e.getMessage(), e);
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
        return ret;
    }

    /**
     * Selects rows in WAITING or WAITING_ERROR, then loads the full rows for those ids. Returns
     * null on a database error. Callers such as JobReceiver.listen must handle that null.
     */
    public Job.JobData[] getWaitingJobs() {
        try {
            TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
            Integer[] statuses = new Integer[] { Status.WAITING.getValue(), Status.WAITING_ERROR.getValue() };
            Job.JobData[] waiting = ctx.getAdapter().getJob().getJobIdByStatus(-1, statuses);
            // The id lookup fills only id and type; the scheduling and the handlers also read the
            // creation time and the parameters of the full rows.
            return Arrays.stream(ctx.getAdapter().getJob().get(Arrays.stream(waiting).map(j -> j.id).toArray(String[]::new)))
                    .filter(Objects::nonNull).toArray(Job.JobData[]::new);
        } catch (DBException e) {
            LOG.atError().withThrowable(e).log("getWaitingJobs failed: {}", e.getMessage());
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
        return null;
    }


    /**
     * Sets the new status and stamps the modification time with the current time. Failures are
     * only logged, so the caller cannot tell whether the row changed.
     */
    public void updateJob(String id, Status status) {
        LOG.info("updateJob [" + id + "][" + status + "]");
        try {
            TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
            ctx.getAdapter().getJob().updateStatusAndModDate(id, status.getValue(), new Date());
        } catch (DBException e) {
            LOG.error("endJob failed: " + e.getMessage(), e);
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
    }

    public Job.JobData getJobData(String id) {
        try {
            TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
            // The lookup is for a single id, and its only element can be null.
            return ctx.getAdapter().getJob().get(new String[] { id })[0];
        } catch (DBException e) {
            LOG.error("endJob failed: " + e.getMessage(), e);
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
        return null;
    }

    /**
     * Deletes only rows that exist and are neither RUNNING nor QUEUED, so jobs already handed to
     * JobReceiver survive. It returns how many rows were deleted. For example, ids ["a","b"] with
     * "a" waiting and "b" running delete "a" and return 1.
     */
    public int removeJobs(String[] jobIdList) {
        int count = 0;
        try {
            TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
            for (Job.JobData data : ctx.getAdapter().getJob().get(jobIdList)) {

                if (data != null && data.status != Status.RUNNING.getValue()
                        && data.status != Status.QUEUED.getValue()) {
                    LOG.info("deleteJob [" + data.id + "]");
                    ctx.getAdapter().getJob().removeJob(data.id);
                    // A deleted job that carried a WAIT_FOR_ID parameter reports that event as
                    // finished, so anything waiting on it is released rather than left waiting for
                    // a job that no longer exists.
                    if (data.parameter != null) {
                        String eventId = data.parameter.get("WAIT_FOR_ID");
                        if (!StringUtil.isNullOrEmpty(eventId)) {
                            WaitEventHandler.get().notifyEventFinished(eventId);
                        }
                    }
                    count++;
                }
            }
        } catch (DBException e) {
            LOG.error("retryJobs failed: " + e.getMessage(), e);
        } finally {
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
        return count;
    }
}
