/*
 * Static helpers that queue jobs and track their state. Most methods fill a string-keyed parameter
 * map, hand it with a Type to JobManager.get().addJob, and return the new job id, or null if
 * anything throws. Either way they append one message to the caller's exitCodes list. Other
 * methods set a job to FINISHED or ABORTED and pass the job's stored WAIT_FOR_ID, when present, to
 * WaitEventHandler. cancelStartedJobs does the same abort directly on the job table through the
 * service transaction context. The list helpers check, read or delete files under
 * Settings.getHomeDirectory()/lists/<listName>.
 */
package com.caltelix.xci.jobs;

import static com.caltelix.xci.commons.StringUtil.isNullOrEmpty;
import static com.caltelix.xci.jobs.Status.ABORTED;
import static com.caltelix.xci.jobs.Status.FINISHED;
import static com.caltelix.xci.jobs.Status.QUEUED;
import static com.caltelix.xci.jobs.Status.WAITING;
import static com.caltelix.xci.jobs.Type.CONFIGURATION_3DX;
import static com.caltelix.xci.jobs.Type.FOLDER_3DX;
import static com.caltelix.xci.jobs.Type.FOLDER_PDM;
import static com.caltelix.xci.jobs.Type.LIST_3DX;
import static com.caltelix.xci.jobs.Type.LIST_PDM;
import static com.caltelix.xci.jobs.Type.REVISE_IN_3DX;
import static com.caltelix.xci.jobs.Type.SEND_ATTACHED_CONFIGURATION_TO_3DX;
import static com.caltelix.xci.jobs.Type.SEND_CONFIGURATION_TO_3DX;
import static com.caltelix.xci.jobs.Type.SEND_SINGLE_CONFIGURATION_TO_3DX;
import static com.caltelix.xci.jobs.Type.STRUCTURE_COMPARE_3DX;
import static com.caltelix.xci.jobs.Type.STRUCTURE_COMPARE_PDM;
import static com.caltelix.xci.jobs.Type.UPDATE_IN_3DX;

import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job.JobData;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

/**
 * Holds only static members. Jobs are reached through JobManager.get() and the database connection
 * singleton, so the only state here is the logger and the list file name.
 */
public class JobUtil
{

    private static final Logger LOG = LogManager.getLogger(JobUtil.class);

    // @formatter:off
    public static void setJobParameter(String     revisionObid,
                                       Integer    expandLevel,
                                       Boolean    removeExisting,
                                       Boolean    transferLoC,
                                       Boolean    transferStructureFilterOnly,
                                       String     revRuleName,
                                       String     revRuleObid,
                                       String     variantRuleName,
                                       String     variantRuleObid,
                                       String     structureFilter,
                                       Boolean    force,
                                       Boolean    mustExpand,
                                       String     objectString,
                                       Map<String, String>  map
                                       )
    {

        // Copies each supplied option into map under a fixed key. Null Booleans and Integers and
        // null or empty strings are skipped, so an omitted option leaves any existing entry as it
        // was. Every value is logged at debug level first, nulls included. The map must be
        // non-null whenever at least one option is set. Boolean and Integer values are stored
        // through toString: an expandLevel of 3 becomes "3" and a force of TRUE becomes "true".
        LOG.debug("revisionObid [" + revisionObid + "]");
        if (!isNullOrEmpty(revisionObid))
            map.put("UID", revisionObid);

        LOG.debug("expandLevel  [" + expandLevel + "]");
        if (expandLevel != null)
            map.put("EXPAND_LEVEL", expandLevel.toString());

        LOG.debug("removeExisting [" + removeExisting + "]");
        // removeExisting is stored under the key REMOVE_EXISTING_NOT_PROVIDED, and readers of this
        // map must use that key.
        if (removeExisting != null)
            map.put("REMOVE_EXISTING_NOT_PROVIDED", removeExisting.toString());

        LOG.debug("transferLoC [" + transferLoC + "]");
        if (transferLoC != null)
            map.put("TRANSFER_LOC", transferLoC.toString());

        LOG.debug("transferStructureFilterOnly [" + transferStructureFilterOnly + "]");
        if (transferStructureFilterOnly != null)
            map.put("TRANSFER_STRUCTURE_FILTER_ONLY", transferStructureFilterOnly.toString());

        LOG.debug("revRuleName [" + revRuleName + "]");
        if (!isNullOrEmpty(revRuleName))
            map.put("REVISION_RULE", revRuleName);

        LOG.debug("revRuleObid [" + revRuleObid + "]");
        if (!isNullOrEmpty(revRuleObid))
            map.put("REVISION_RULE_UID", revRuleObid);

        LOG.debug("variantRuleName [" + variantRuleName + "]");
        if (!isNullOrEmpty(variantRuleName))
            map.put("VARIANT_RULE", variantRuleName);

        LOG.debug("variantRuleObid [" + variantRuleObid + "]");
        if (!isNullOrEmpty(variantRuleObid))
            map.put("VARIANT_RULE_UID", variantRuleObid);

        LOG.debug("structureFilter [" + structureFilter + "]");
        if (!isNullOrEmpty(structureFilter))
            map.put("STRUCTURE_FILTER", structureFilter);

        LOG.debug("force [" + force + "]");
        if (force != null)
            map.put("FORCE", force.toString());

        LOG.debug("mustExpand [" + mustExpand + "]");
        if (mustExpand != null)
            map.put("MUST_EXPAND_FLAG", mustExpand.toString());

        LOG.debug("objectString [" + objectString + "]");
        // Unlike the other string options, objectString is checked only for null, so an empty
        // string is still stored.
        if (objectString != null)
            map.put("OBJECT_STRING", objectString);

    } // end: setJobParameter
    // @formatter:on

    public static void setJobParameter(IPdmModelObject[] objIds, Map<String, String> map)
    {
        // Does nothing if map or objIds is null. Otherwise it builds a space-separated UID list:
        // for UIDs "A" and "B" the loop yields " A B" and trim gives "A B". An empty array stores
        // "". Each element must be non-null, because getUid is called on it.
        if (map != null && objIds != null)
        {
            String objId = "";
            for (IPdmModelObject i : objIds)
                objId += " " + i.getUid();
            map.put("DOC_OBID_LIST", objId.trim());
            // These two puts always overwrite any earlier MUST_EXPAND_FLAG and EXPAND_LEVEL
            // values, forcing expansion with level -1. A later call to the long setJobParameter
            // with mustExpand or expandLevel set would replace them again.
            map.put("MUST_EXPAND_FLAG", Boolean.valueOf(true).toString());
            map.put("EXPAND_LEVEL", Integer.valueOf(-1).toString());
        }
    }

    /**
     * Queues an OBJECT_PDM job. A non-null caller map is filled in and passed on as the same
     * instance. OBJECT_STRING and USER therefore overwrite any entries the caller set, even with
     * null. Returns the id from addJob, or null if anything throws. In both cases one message is
     * appended to exitCodes.
     */
    public static String storeJobPDMTo3DX(Map<String, String> parameters, String waitForId, String objectString, String user, List<String> exitCodes)
    {
        String result = null;
        try
        {
            if (parameters == null)
            {
                // A null map is replaced by a local one, so the caller cannot see the stored
                // parameters afterwards.
                parameters = new HashMap<>();
            }
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);

            // waitForId goes to addJob unchanged; a null or empty value is not checked here.
            String jobId = JobManager.get().addJob(Type.OBJECT_PDM, waitForId, parameters);
            String logMessage = "stored Job PDM to 3DEXPERIENCE with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            // Any exception from the try block lands here and leaves result null. The text goes
            // both to exitCodes and to the log with its stack trace.
            String logMessage = "store PDM to 3DEXPERIENCE job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Queues an OBJECT_3DX job identified by type, name and revision, all three of which must be
     * non-empty. The XciException thrown inside the try is caught below, so the caller gets null
     * and a failure message in exitCodes rather than an exception.
     */
    public static String storeJob3DXToPDM(String type, String name, String revision, String waitForId, String objectString, String user, List<String> exitCodes,
            Map<String, String> parameters)
    {
        String result = null;
        try
        {
            if (isNullOrEmpty(type) || isNullOrEmpty(name) || isNullOrEmpty(revision))
            {
                throw new XciException("invalid parameter to store XCI3DX Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            // These puts run only after validation passes, so a rejected call leaves the caller's
            // map unchanged.
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);

            String jobId = JobManager.get().addJob(Type.OBJECT_3DX, waitForId, parameters);
            String logMessage = "stored Job 3DEXPERIENCE to PDM with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store 3DEXPERIENCE to PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    public static String storeJobFolder3DXToPDM(String uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        // Delegates with FOLDER_3DX; it differs from storeJobFolderPDMTo3DX only in the job type.
        return storeJobFolder(FOLDER_3DX, uid, type, name, revision, waitForId, objectString, user, exitCodes, parameters);
    }

    public static String storeJobFolderPDMTo3DX(String uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        return storeJobFolder(FOLDER_PDM, uid, type, name, revision, waitForId, objectString, user, exitCodes, parameters);
    }

    /**
     * Shared body for folder jobs of any Type. It requires type and name, but not revision or uid,
     * which are stored even when null. For example, storeJobFolderPDMTo3DX(uid, "T", "N", null,
     * ...) queues a FOLDER_PDM job with REVISION null, while a name of "" makes it return null.
     */
    public static String storeJobFolder(Type p_type, String uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        String result = null;
        try
        {
            if (isNullOrEmpty(type) || isNullOrEmpty(name))
            {
                throw new XciException("invalid parameter to store " + "Folder" + " Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", uid);

            // The id returned by addJob is both logged and returned; if addJob throws, no message
            // with an id is written.
            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            // Type.toString gives the enum constant name, such as "FOLDER_3DX", so the message
            // names the job type.
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store 3DEXPERIENCE to PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    public static String storeJobList3DXToPDM(String waitForId, String objectString, String user, List<String> exitCodes, Map<String, String> parameters)
    {
        return storeJobList(LIST_3DX, waitForId, objectString, user, exitCodes, parameters);
    }

    public static String storeJobListPDMTo3DX(String waitForId, String objectString, String user, List<String> exitCodes, Map<String, String> parameters)
    {
        return storeJobList(LIST_PDM, waitForId, objectString, user, exitCodes, parameters);
    }

    /**
     * List jobs carry no object identity. Only OBJECT_STRING and USER are added and nothing is
     * validated, so the call fails only if addJob or a map operation throws.
     */
    private static String storeJobList(Type p_type, String waitForId, String objectString, String user, List<String> exitCodes, Map<String, String> parameters)
    {
        String result = null;
        try
        {
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store 3DEXPERIENCE to PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Always uses CONFIGURATION_3DX; no PDM-side wrapper for configuration models appears among
     * these methods.
     */
    public static String storeJobConfigurationModel3DXToPDM(String uid, String type, String name, String marketingName, String waitForId, String objectString,
            String user, List<String> exitCodes, Map<String, String> parameters)
    {
        return storeJobConfigurationModel(CONFIGURATION_3DX, uid, type, name, marketingName, waitForId, objectString, user, exitCodes, parameters);
    }

    /**
     * Like storeJobFolder, but stores MARKETING_NAME in place of REVISION. type and name must be
     * non-empty; marketingName and uid may be null and are stored as given.
     */
    public static String storeJobConfigurationModel(Type p_type, String uid, String type, String name, String marketingName, String waitForId,
            String objectString, String user, List<String> exitCodes, Map<String, String> parameters)
    {
        String result = null;
        try
        {
            if (isNullOrEmpty(type) || isNullOrEmpty(name))
            {
                throw new XciException("invalid parameter to store " + "Folder" + " Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("MARKETING_NAME", marketingName);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store 3DEXPERIENCE to PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Queues an UPDATE_IN_3DX job. Here only uid is checked; type, name, revision and the rest are
     * stored as given, nulls included. This differs from the folder and object variants, which
     * require type and name.
     */
    public static String storeJobUpdateIn3DX(String uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        Type p_type = UPDATE_IN_3DX;
        String result = null;
        try
        {
            if (isNullOrEmpty(uid))
            {
                throw new XciException("invalid parameter to store update Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store 3DEXPERIENCE to PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }
        return result;
    }

    /**
     * Same checks and keys as storeJobUpdateIn3DX, but with REVISE_IN_3DX; the two differ only in
     * job type and failure text.
     */
    public static String storeJobReviseIn3DX(String uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        Type p_type = REVISE_IN_3DX;
        String result = null;
        try
        {
            if (isNullOrEmpty(uid))
            {
                throw new XciException("invalid parameter to store update Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store revise in 3DEXPERIENCE job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }
        return result;
    }

    /**
     * Requires only uid and queues SEND_CONFIGURATION_TO_3DX with the same six keys as the update
     * and revise jobs.
     */
    public static String storeJobSendConfigurationTo3DX(String uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        Type p_type = SEND_CONFIGURATION_TO_3DX;
        String result = null;
        try
        {
            if (isNullOrEmpty(uid))
            {
                throw new XciException("invalid parameter to store send configuration Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store send configuration to 3DEXPERIENCE job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Identical to storeJobSendConfigurationTo3DX apart from the
     * SEND_ATTACHED_CONFIGURATION_TO_3DX type and its failure text.
     */
    public static String storeJobSendAttachedConfigurationTo3DX(String p_uid, String type, String name, String revision, String waitForId, String objectString,
            String user, List<String> exitCodes, Map<String, String> parameters)
    {
        Type p_type = SEND_ATTACHED_CONFIGURATION_TO_3DX;
        String result = null;
        try
        {
            if (isNullOrEmpty(p_uid))
            {
                throw new XciException("invalid parameter to store send configuration Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", p_uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store send attached configuration to 3DEXPERIENCE job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Takes no name or revision, so the map gets only TYPE, OBJECT_STRING, USER and UID. Any NAME
     * or REVISION already in a caller's map stays as it was and is passed on.
     */
    public static String storeJobSendSingleConfigurationTo3DX(String p_uid, String type, String waitForId, String objectString, String user, List<String> exitCodes,
            Map<String, String> parameters)
    {
        Type p_type = SEND_SINGLE_CONFIGURATION_TO_3DX;
        String result = null;
        try
        {
            if (isNullOrEmpty(p_uid))
            {
                throw new XciException("invalid parameter to store send single configuration Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", p_uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store send single configuration to 3DEXPERIENCE job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Queues a STRUCTURE_COMPARE_PDM job keyed by p_uid, with the same four keys as the single
     * configuration job.
     */
    public static String storeJobStructureComparePdm(String p_uid, String type, String waitForId, String objectString, String user, List<String> exitCodes,
            Map<String, String> parameters)
    {
        Type p_type = STRUCTURE_COMPARE_PDM;
        String result = null;
        try
        {
            if (isNullOrEmpty(p_uid))
            {
                throw new XciException("invalid parameter to store structure compare Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);
            parameters.put("UID", p_uid);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store structure compare PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Unlike the PDM compare, validation is on type, name and revision rather than p_uid. p_uid is
     * stored even when null or empty.
     */
    public static String storeJobStructureCompare3DX(String p_uid, String type, String name, String revision, String waitForId, String objectString, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        Type p_type = STRUCTURE_COMPARE_3DX;
        String result = null;
        try
        {
            if (isNullOrEmpty(type) || isNullOrEmpty(name) || isNullOrEmpty(revision))
            {
                throw new XciException("invalid parameter to store XCI3DX Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("UID", p_uid);
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);

            String jobId = JobManager.get().addJob(p_type, waitForId, parameters);
            String logMessage = "stored Job " + p_type.toString() + " with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store structure compare 3DX job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Same flow as storeJobPDMTo3DX, but queues PARALLEL_OBJECT_PDM.
     */
    public static String storeJobParallelTransferPDMTo3DX(Map<String, String> parameters, String waitForId, String objectString, String user, List<String> exitCodes)
    {
        String result = null;
        try
        {
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);

            String jobId = JobManager.get().addJob(Type.PARALLEL_OBJECT_PDM, waitForId, parameters);
            String logMessage = "stored Job Parallel Transfer PDM to 3DEXPERIENCE with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store Parallel Transfer PDM to 3DEXPERIENCE job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }

    /**
     * Sets the job to FINISHED, then re-reads its data. If the stored parameters hold a non-empty
     * WAIT_FOR_ID, that id is passed to WaitEventHandler.notifyEventFinished. If the job data or
     * its parameter map is null, only the status update is made.
     */
    public static void finishJobWithSuccess(String jobId)
    {
        JobManager.get().updateJob(jobId, FINISHED);
        JobData jobData = JobManager.get().getJobData(jobId);
        if (jobData != null && jobData.parameter != null)
        {
            // The event id is taken from the job's stored parameter map, not from any argument of
            // this method.
            String eventid = jobData.parameter.get("WAIT_FOR_ID");
            if (!isNullOrEmpty(eventid))
                WaitEventHandler.get().notifyEventFinished(eventid);
        }
    }

    /**
     * Same sequence as finishJobWithSuccess, but sets ABORTED. notifyEventFinished is called for
     * an aborted job as well.
     */
    public static void abortJob(String jobId)
    {
        JobManager.get().updateJob(jobId, ABORTED);
        JobData jobData = JobManager.get().getJobData(jobId);
        if (jobData != null && jobData.parameter != null)
        {
            String eventid = jobData.parameter.get("WAIT_FOR_ID");
            if (!isNullOrEmpty(eventid))
                WaitEventHandler.get().notifyEventFinished(eventid);
        }
    }

    /**
     * Aborts each job returned for filterId whose status is QUEUED (17) or WAITING (16); RUNNING
     * and all other states are left alone. Ids are returned in the order the table returned the
     * rows. Status and a fresh modification date are written straight through the job table
     * adapter instead of JobManager.updateJob. Any WAIT_FOR_ID is then notified, as in abortJob.
     */
    public static List<String> cancelStartedJobs(String[] filterId)
    {
        List<String> cancelledIds = new ArrayList<>();
        // One service transaction context is fetched for the whole loop, and the read and every
        // status write go through its adapter.
        TransactionContext con = DBServiceConnection.getInstance().getServiceTransactionContext();
        for (JobData jobData : con.getAdapter().getJob().get(filterId))
        {
            // status is an int column, so it is compared with getValue(); null rows are skipped.
            if (jobData != null && (jobData.status == QUEUED.getValue() || jobData.status == WAITING.getValue()))
            {
                LOG.info("abortJob [" + jobData.id + "]");
                con.getAdapter().getJob().updateStatusAndModDate(jobData.id, ABORTED.getValue(), new Date());
                cancelledIds.add(jobData.id);
                // A row without parameters skips only the event notification; the job is still
                // aborted and listed.
                if (jobData.parameter != null)
                {
                    String eventid = jobData.parameter.get("WAIT_FOR_ID");
                    if (!isNullOrEmpty(eventid))
                        WaitEventHandler.get().notifyEventFinished(eventid);
                }
            }
        }
        return cancelledIds;
    }

    /**
     * File name of the JSON description inside each list directory, so every list file resolves to
     * <home>/lists/<listName>/list.json.
     */
    private static String JSON_LIST_NAME = "list.json";

    /**
     * Checks only that the file exists, not that it is readable or holds a JSON array, so
     * getJsonListInfo can still fail when this returns true.
     */
    public static boolean doesListInfoFileExist(String listName)
    {
        return Files.exists(Paths.get(Settings.getHomeDirectory(), "lists", listName, JSON_LIST_NAME));
    }

    /**
     * Reads the whole list.json as UTF-8 and parses it as a JSON array. Any failure is logged and
     * rethrown as XciException naming the absolute path: a missing file, a read error, or JSON
     * whose top level is not an array.
     */
    public static JSONArray getJsonListInfo(String listName) throws XciException
    {
        File listsDir = new File(Settings.getHomeDirectory(), "lists");
        File list = new File(listsDir, listName);
        File listInfo = new File(list, JSON_LIST_NAME);

        // try-with-resources closes the reader and the underlying file stream on both the success
        // and the failure path.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(listInfo), "UTF-8")))
        {
            // IOUtils.toString reads to the end of the stream, so the file is held in memory as
            // one string before parsing, and the debug log prints it in full.
            String result = IOUtils.toString(br);
            LOG.debug("getJsonListInfo: " + result);
            return new JSONArray(result);
        }
        catch (Exception e)
        {
            String message = "Failed to read json file from '" + listInfo.getAbsolutePath() + "' " + e.getMessage();
            LOG.error(message, e);
            throw new XciException(message, e);
        }
    }

    /**
     * Deletes the whole list directory, including list.json and anything else inside it.
     * FileUtils.deleteQuietly does not throw when deletion fails, so a directory that is missing
     * or cannot be removed passes without notice. The catch sees only errors raised while building
     * the path.
     */
    public static void clearListInfo(String listName)
    {
        try
        {
            File listsDir = new File(Settings.getHomeDirectory(), "lists");
            File list = new File(listsDir, listName);
            FileUtils.deleteQuietly(list);
        }
        catch (Exception e)
        {
            String message = "Failed to cleanup the list info directory for '" + listName + "' " + e.getMessage();
            LOG.error(message, e);
        }
    }

    /**
     * Queues PARALLEL_OBJECT_3DX with the same checks and keys as storeJob3DXToPDM. Here
     * objectString comes before waitForId in the argument list, the reverse of storeJob3DXToPDM,
     * so take care when moving call sites between the two.
     */
    public static String storeJobParallelTransfer3DXToPDM(String type, String name, String revision, String objectString, String waitForId, String user,
            List<String> exitCodes, Map<String, String> parameters)
    {
        String result = null;
        try
        {
            if (isNullOrEmpty(type) || isNullOrEmpty(name) || isNullOrEmpty(revision))
            {
                throw new XciException("invalid parameter to store XCI3DX Job");
            }
            if (parameters == null)
            {
                parameters = new HashMap<>();
            }
            parameters.put("TYPE", type);
            parameters.put("NAME", name);
            parameters.put("REVISION", revision);
            parameters.put("OBJECT_STRING", objectString);
            parameters.put("USER", user);

            String jobId = JobManager.get().addJob(Type.PARALLEL_OBJECT_3DX, waitForId, parameters);
            String logMessage = "stored Job 3DEXPERIENCE to PDM with id [" + jobId + "]";
            exitCodes.add(logMessage);
            LOG.info(logMessage);
            result = jobId;
        }
        catch (Exception e)
        {
            String logMessage = "store 3DEXPERIENCE to PDM job failed - " + e.getMessage();
            exitCodes.add(logMessage);
            LOG.warn(logMessage, e);
        }

        return result;
    }
}
