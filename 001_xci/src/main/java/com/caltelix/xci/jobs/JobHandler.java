/*
 * Defines what every job runner must provide and builds the runner that matches a stored job row.
 * A handler is a Runnable that a thread pool runs; it also answers cancel requests, reports
 * progress as a JSON array, and exposes its job id and structure id. fromJobData reads the numeric
 * type of a Job.JobData and constructs the matching handler class with the row's id and parameter
 * map.
 */
package com.caltelix.xci.jobs;

import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.jobs.handler.PdmAttachedConfigurationJobHandler;
import com.caltelix.xci.jobs.handler.PdmConfigurationJobHandler;
import com.caltelix.xci.jobs.handler.PdmFolderJobHandler;
import com.caltelix.xci.jobs.handler.PdmJobHandler;
import com.caltelix.xci.jobs.handler.PdmListJobHandler;
import com.caltelix.xci.jobs.handler.PdmParallelTransferJobHandler;
import com.caltelix.xci.jobs.handler.PdmSingleConfigurationJobHandler;
import com.caltelix.xci.jobs.handler.PdmStructureCompareJobHandler;
import com.caltelix.xci.jobs.handler.ReviseIn3DXJobHandler;
import com.caltelix.xci.jobs.handler.TDXConfigurationModelJobHandler;
import com.caltelix.xci.jobs.handler.TDXFolderJobHandler;
import com.caltelix.xci.jobs.handler.TDXJobHandler;
import com.caltelix.xci.jobs.handler.TDXListJobHandler;
import com.caltelix.xci.jobs.handler.TDXParallelTransferJobHandler;
import com.caltelix.xci.jobs.handler.TDXStructureCompareJobHandler;
import com.caltelix.xci.jobs.handler.UpdateIn3DXJobHandler;
import com.caltelix.xci.logging.JobLogger;

import org.json.JSONArray;

public interface JobHandler extends Runnable {

    String WARNING_FILENAME = "warning.txt";

    boolean handleJob(JobLogger jobLogger);

    /**
     * JobReceiver.cancelJob returns this result unchanged for jobs it still tracks.
     */
    boolean cancelJob();
    boolean isJobCancelled();

    JSONArray getJobInfo();

    String getJobId();
    /**
     * JobReceiver compares this value with equals to stop two jobs on the same structure from
     * running at once, so implementations must not return null.
     */
    String getStructureId();

    /**
     * The stored integer type is mapped back through Type.valueOf, and each case passes the job id
     * and parameter map to the handler's constructor. UNDEF and any type without a case throw
     * IllegalArgumentException. JobReceiver.submitJobs catches that exception, logs it, and offers
     * the row again on its next poll.
     */
    static JobHandler fromJobData(Job.JobData jobData) {
        Type type = Type.valueOf(jobData.type);
        switch (type) {
        case OBJECT_PDM:
            return new PdmJobHandler(jobData.id, jobData.parameter);
        case LIST_PDM:
            return new PdmListJobHandler(jobData.id, jobData.parameter);
        case OBJECT_3DX:
            return new TDXJobHandler(jobData.id, jobData.parameter);
        case LIST_3DX:
            return new TDXListJobHandler(jobData.id, jobData.parameter);
        case PARALLEL_OBJECT_PDM:
            return new PdmParallelTransferJobHandler(jobData.id, jobData.parameter);
        case PARALLEL_OBJECT_3DX:
            return new TDXParallelTransferJobHandler(jobData.id, jobData.parameter);
        case FOLDER_PDM:
            return new PdmFolderJobHandler(jobData.id, jobData.parameter);
        case FOLDER_3DX:
            return new TDXFolderJobHandler(jobData.id, jobData.parameter);
        case UPDATE_IN_3DX:
            return new UpdateIn3DXJobHandler(jobData.id, jobData.parameter);
        case REVISE_IN_3DX:
            return new ReviseIn3DXJobHandler(jobData.id, jobData.parameter);
        case CONFIGURATION_3DX:
           return new TDXConfigurationModelJobHandler(jobData.id, jobData.parameter);
        case SEND_CONFIGURATION_TO_3DX:
            return new PdmConfigurationJobHandler(jobData.id, jobData.parameter);
        case SEND_ATTACHED_CONFIGURATION_TO_3DX:
           return new PdmAttachedConfigurationJobHandler(jobData.id, jobData.parameter);
        case SEND_SINGLE_CONFIGURATION_TO_3DX:
            return new PdmSingleConfigurationJobHandler(jobData.id, jobData.parameter);
        case STRUCTURE_COMPARE_PDM:
            return new PdmStructureCompareJobHandler(jobData.id, jobData.parameter);
        case STRUCTURE_COMPARE_3DX:
            return new TDXStructureCompareJobHandler(jobData.id, jobData.parameter);
        case UNDEF:
        default:
            throw new IllegalArgumentException("Undefined job type for " + jobData);
        }
    }
}
