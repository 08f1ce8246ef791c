/*
 * Picks the next job to run from a list of pending jobs, using the scheduling strategy from the
 * admin settings, while complex jobs are always picked by FIFO. FIFO returns the job with the
 * earliest creation time. Round robin sorts the list, groups jobs into buckets keyed by parent
 * process, scheduler user or default, and advances a rotation index kept on the instance. The same
 * instance must therefore be reused between calls for the rotation to move on.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.admin.JobSchedulingStrategyType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomProcessManagement implements ICustomization {

    private static final Logger LOG = LogManager.getLogger(CustomProcessManagement.class);
    /**
     * Position in the bucket order where the next round-robin search starts; it survives between
     * calls, although the bucket list is rebuilt on every call and may change size or order.
     */
    private int currentRoundRobinBucketIndex = 0;

    @Override
    public String getCustomizationType() {
        return "CustomProcessManagementHandler";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    public Job.JobData getNextJob(List<Job.JobData> jobList) {
        Job.JobData job = null;
        // A null or empty list returns null before any settings are read.
        if (jobList == null || jobList.isEmpty())
            return job;

        JobSchedulingStrategyType jobSchedulingStrategyType;
        if (Settings.admin().getAdministration() != null) {
            jobSchedulingStrategyType = Settings.admin().getAdministration().getJobSchedulingStrategy();
        } else {
            jobSchedulingStrategyType = Administration.DEFAULT_JOBSCHEDULINGSTRATEGY;
        }
        // Any other strategy constant leaves job null.
        switch (jobSchedulingStrategyType) {
            case FIFO:
                job = fifo(jobList);
                break;
            case ROUND_ROBIN:
                job = roundRobin(jobList);
                break;
        }

        return job;
    }

    /**
     * The configured strategy is ignored here, and unlike getNextJob there is no empty check, so
     * callers must pass a non-empty list.
     */
    public Job.JobData getNextComplexJob(List<Job.JobData> jobList) {
        return fifo(jobList);
    }

    private Job.JobData fifo(List<Job.JobData> jobList) {
        LOG.trace("process scheduling FIFO: {}", () -> jobList.stream().map(Job.JobData::toString).collect(Collectors.joining(", ")));
        // Starts from the first element; because the test is strictly before, jobs with equal
        // creation times keep the earliest list position.
        Job.JobData job = jobList.get(0);
        for (Job.JobData j : jobList) {
            if (j.creationTime.before(job.creationTime)) {
                job = j;
            }
        }
        LOG.debug("got next job by FIFO: {}", job);
        return job;
    }

    /**
     * A parent process id wins over the user check, so a job with PARENT_PROCESS_ID 42 and USER
     * scheduler lands in bucket "parent-42".
     */
    private String determineRoundRobinBucketKey(Job.JobData jobData) {
        // determine bucket key here
        if (!StringUtil.isNullOrEmpty(jobData.parameter.get("PARENT_PROCESS_ID")))
            return "parent-" + jobData.parameter.get("PARENT_PROCESS_ID");
        else if (!StringUtil.isNullOrEmpty(jobData.parameter.get("USER")) && jobData.parameter.get("USER").equals("scheduler"))
            return "scheduler";
        else
            return "default";
    }

    private Job.JobData roundRobin(List<Job.JobData> jobList) {
        if (jobList == null || jobList.isEmpty())
            return null;

        // pre-sort the list to allow queueing within the buckets
        jobList.sort(Comparator.comparing((Job.JobData jd) -> jd.creationTime, Comparator.naturalOrder()));

        // group the jobs to buckets
        final Map<String, List<Job.JobData>> buckets = new HashMap<>();
        // HashMap has no order, so this list records keys in first-seen order, which after the
        // sort means oldest-job order, giving a stable rotation.
        final List<String> bucketKeys = new ArrayList<>();
        for (Job.JobData jobData : jobList) {
            String bucketKey = determineRoundRobinBucketKey(jobData);
            if (!buckets.containsKey(bucketKey)) {
                buckets.put(bucketKey, new ArrayList<>());
                bucketKeys.add(bucketKey);
            }
            buckets.get(bucketKey).add(jobData);
        }
        LOG.trace("process scheduling round-robin buckets:\n\t{}", () -> buckets.entrySet().stream()
                .map(e -> "(" + e.getKey() + ": " + e.getValue().stream().map(Job.JobData::toString).collect(Collectors.joining(", ")) + ")")
                .collect(Collectors.joining("\n\t")));

        // go through buckets and find the first non-empty one we can use
        for (int i = 0; i < bucketKeys.size(); ++i) {
            // Example with three buckets and index 1: bucket 1 is tried first, its job is returned
            // and the index becomes 2; the next call starts at bucket 2, then 0.
            String bucketKey = bucketKeys.get((this.currentRoundRobinBucketIndex + i) % bucketKeys.size());
            List<Job.JobData> bucket = buckets.get(bucketKey);
            // Buckets are only created when a job is added, so every bucket holds a job and the
            // first probe returns.
            if (!bucket.isEmpty()) {
                this.currentRoundRobinBucketIndex = (this.currentRoundRobinBucketIndex + i + 1) % bucketKeys.size();
                Job.JobData job = bucket.get(0);
                // Logs the index already advanced for the next call, not the position of the
                // chosen bucket.
                LOG.debug("got job from bucket {} - {} - {}", this.currentRoundRobinBucketIndex, bucketKey, job);
                return job;
            }
        }

        return null; // all buckets are empty
    }
}
