/*
 * Processes one time slice of released references, from the stored start time up to the moment of
 * the run, and turns each relevant one into a 3DX-to-PDM transfer job. The slice start is read
 * from the info table under the key "<taskName>-startTime", or from the initialStartTime setting
 * when none is stored. The query results are filtered in stages: against the product and exist
 * tables, then against each other's expanded structures. The remaining objects are submitted as
 * jobs, optionally waited on and reported. The end of the slice is stored last as the next start,
 * and init must set the task name before run so settings and the key match.
 */
package com.caltelix.xci.scheduler;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HandleReleasedEnoviaObjects implements TaskRunnable {

  private static final Logger LOG = LogManager.getLogger(HandleReleasedEnoviaObjects.class);
  /**
   * Default name; it is used to build the info key and every task setting lookup, so init normally
   * replaces it with the configured task name.
   */
  private String taskName = "HandleReleasedEnoviaObjects";

  @Override
  public void init(String taskName) {
    this.taskName = taskName;
  }

  @Override
  public void run() {
    Tasklogger.startFunction(taskName);
    // The connector is closed by try-with-resources on every exit path; without a connector
    // nothing is read or stored.
    try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
      if (connector == null) {
        LOG.error("{}: no enovia connection", taskName);
        return;
      }

      // Thread id, current millis and task name together, e.g. "12_5000_Task"; used in log lines,
      // as the report directory key and in the report file name.
      String timeSliceId =
          Thread.currentThread().getId() + "_" + new Date().getTime() + "_" + taskName;

      // get old end time from info table
      String key = taskName + "-startTime";
      String storedTime = null;
      try {
        // The lookup returns an array for the single key, and entry 0 is null when nothing is
        // stored yet.
        Info.InfoData infoData =
            DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getInfo()
                .get(new String[]{key})[0];
        storedTime = (infoData == null ? null : infoData.value);

      } catch (Exception e) {
        LOG.error(
            "{}: cannot get {} from info table: {}", taskName, key, e.getMessage());
      } finally {
        // The context is released even when the lookup throws; a failed lookup then behaves like a
        // missing value and falls back to the setting below.
        DBServiceConnection.getInstance().releaseServiceTransactionContext();
      }

      if (StringUtil.isNullOrEmpty(storedTime)) {
        storedTime = ScheduleUtil.getTaskSetting(taskName, "initialStartTime", null);
      }

      DateUtil sdf = new DateUtil();
      Date endDate = new Date();
      Calendar endTime = Calendar.getInstance();
      endTime.setTime(endDate);
      // Captured before the query runs and stored as the next start at the end, so the next slice
      // begins exactly where this one's window was cut off.
      String newEndTimeISO8601 = sdf.getUTCDateString(endTime);

      // With neither a stored nor a configured start, the first run only records now and returns
      // without querying, so only later releases are handled.
      if (StringUtil.isNullOrEmpty(storedTime)) {
        String msg = "No Start time provided for " + taskName + ", using now (" + newEndTimeISO8601 + ").";
        LOG.info(msg);
        ScheduleUtil.storeNewStartTime(key, newEndTimeISO8601);
        return;
      }

      Date startDate = sdf.parseDate(storedTime);
      Calendar startTime = Calendar.getInstance();
      startTime.setTime(startDate);
      // The query end is 1 ms before the captured now, while the stored value is the unshifted
      // now; e.g. now=5000 ms queries up to 4999 and the next run starts at 5000, so slices
      // neither overlap nor leave gaps.
      endTime.setTimeInMillis(endDate.getTime() - 1);

      // A start equal to or after the end aborts the run without storing a new start time.
      if (!startTime.before(endTime)) {
        LOG.error("start / end date mismatch: [{}] is not before [{}]",
            DateFormat.getDateInstance().format(startTime),
            DateFormat.getDateInstance().format(endTime));
        return;
      }

      LOG.info("Running [{}] time slice [{} - {}] id [{}]", taskName,
          sdf.getUTCDateString(startTime), sdf.getUTCDateString(endTime), timeSliceId);

      //////////////////////////////////
      // get settings

      // types to sync
      String objectType = ScheduleUtil.getTaskSetting(taskName, "objectType", "*");
      String[] objectTypes = null;
      // The array is only built when the setting contains a comma: "A,B" gives ["A","B"], while a
      // single "A" leaves objectTypes null and only objectType carries the type.
      if (!StringUtil.isNullOrEmpty(objectType) && objectType.contains(",")) {
        objectTypes = objectType.split(",");
      }

      // name pattern to sync
      String objectName = ScheduleUtil.getTaskSetting(taskName, "objectName", "*");

      String plmExternalId = ScheduleUtil.getTaskSetting(taskName, "plmExternalId", "*");

      // states used to filter
      String statusList = ScheduleUtil.getTaskSetting(taskName, "statusList", "");
      String[] states = null;
      // An empty setting leaves states null, so no state list is passed to the query.
      if (!StringUtil.isNullOrEmpty(statusList)) {
        states = statusList.split(",");
      }

      // collaborative space used to filter
      String csList = ScheduleUtil.getTaskSetting(taskName, "collaborativeSpace", "");
      String[] collaborativeSpaces = null;
      if (!StringUtil.isNullOrEmpty(csList)) {
        collaborativeSpaces = csList.split(",");
      }

      boolean writeReport =
          Boolean.parseBoolean(ScheduleUtil.getTaskSetting(taskName, "writeReport", "false"));

      // start report
      Report report = new Report(taskName, "[" + Thread.currentThread().getName() + "]");

      String logMsg = "\nRunning query\n";
      logMsg += "objectType: [" + objectType + "]\n";
      logMsg += "objectName: [" + objectName + "]\n";
      logMsg += "plmExternalId: [" + plmExternalId + "]\n";
      logMsg += "Start: [" + sdf.getUTCDateString(startTime) + "]\n";
      logMsg += "End: [" + sdf.getUTCDateString(endTime) + "]\n";
      logMsg += "Types: [" + Arrays.toString(objectTypes) + "]\n";
      logMsg += "States: [" + Arrays.toString(states) + "]\n";
      if (!StringUtil.isNullOrEmpty(csList)) {
        logMsg += "Collaborative Space: [" + Arrays.toString(collaborativeSpaces) + "]\n";
      }
      report.getMessages().add(logMsg);

      ///////////////////////////
      // run query

      String uids[] =
          connector.vpmReleasedReferenceQuery(objectType, plmExternalId, objectName,
              startTime, endTime, states, objectTypes, collaborativeSpaces, (short) 1000);

      Map<String, IEnoviaObject> objectToProcess = new HashMap<>();
      // Records that the query returned uids; the report file is only written in that case.
      boolean filterRan = false;
      if (uids != null && uids.length > 0) {
        LOG.debug("filtering {} objects for known objects and mastership", uids.length);
        filterRan = true;

        // One transaction context serves the whole loop and is released in the finally block after
        // it.
        TransactionContext tctx = DBServiceConnection.getInstance().getServiceTransactionContext();
        try {
          Product productTable = tctx.getAdapter().getProduct();
          Exist existTable = tctx.getAdapter().getExist();
          for (String uid : uids) {

            IEnoviaObject obj = connector.getBusinessObject(uid);
            if (obj == null)
              continue;

            String name = obj.getType() + " " + obj.getName() + " " + obj.getMajorRevision() + "."
                + obj.getMinorRevision();

            // Objects whose name is not found as a V6 external id in the product table are skipped
            // and only reported.
            if (!productTable.isV6ExternalIdExisting(obj.getName())) {
              String msg = name + " not handled, object was not sent by XCI";
              LOG.debug(msg);
              report.getMessages().add(msg);
              continue;
            }

            // Get the existing objects from product database based on the V6Name and the revisionIndex
            String existingV6Xid = productTable.getExistingV6XidForV6NameAndRevisionIndex(obj.getName(), obj.getRevisionIndex());
            // The ownership checks only apply when an existing xid is found for this name and
            // revision index; otherwise the object goes straight to the relevant set.
            if (!StringUtil.isNullOrEmpty(existingV6Xid)) {
              // Get setting whether overwriting the original is allowed
              Pdm.OverwriteOriginal overwriteOriginal = (Settings.general().getPdm() != null ? Settings.general().getPdm().getOverwriteOriginal() : new Pdm.OverwriteOriginal());

              // Get the exist informations for the relevant exid
              Exist.ExistData resultExistData = existTable.get(new String[]{existingV6Xid})[0];

              // Skip objects originated in PDM unless overwriting the original is allowed
              if (resultExistData != null && Exist.Owner.PDM.equals(resultExistData.orig)
                      && overwriteOriginal != null && !overwriteOriginal.isEnabled()) {
                String msg = name + " not handled, object is originated in XPDM";
                LOG.debug(msg);
                report.getMessages().add(msg);
                continue;
              }

              // Check if the existing object is mastered externally (master is PDM)
              if (resultExistData != null && Exist.Owner.PDM.equals(resultExistData.owner)) {
                // Unlike the origin check, mastership in PDM blocks the object whatever the
                // overwrite setting is.
                String msg = name + " not handled, object is mastered in XPDM";
                LOG.debug(msg);
                report.getMessages().add(msg);
                continue;
              }
            }

            // Keyed by uid, so a uid returned twice by the query is logged and added only once.
            if (!objectToProcess.containsKey(uid)) {
              String logMsgObject = name + " is relevant";
              LOG.debug(logMsgObject);
              report.getMessages().add(logMsgObject);
              objectToProcess.put(uid, obj);
            }

          }
        }
        finally {
          DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
      }
      // This count is taken before the structure overlap filter, so it can exceed the later
      // transfer count.
      report.getMessages().add("\nFound [" + objectToProcess.size() + "] objects.\n");

      //////////////////////////////////////////////////////////////////
      // check for object that are already added as child in the design
      if (!objectToProcess.isEmpty()) {
        LOG.debug("filtering {} objects for structure overlap", objectToProcess.size());
        ArrayList<String> entriesToRemove = new ArrayList<>();
        // A snapshot of the keys, so the candidates can be compared by index while the map is only
        // changed afterwards.
        ArrayList<String> processedUids = new ArrayList<>(objectToProcess.keySet());
        for (int i=0; i<processedUids.size(); ++i) {
          // Candidates already marked are not expanded; their descendants are already in the
          // marking candidate's recursive content, so no extra removals are lost.
          if (entriesToRemove.contains(processedUids.get(i)))
            continue;
          List<String> contentList = getContent(connector, processedUids.get(i));
          LOG.debug("content size for [{}] is [{}]", processedUids.get(i), contentList.size());
          // Any other candidate found anywhere below this one is marked. For example, if A
          // contains B and B contains C, expanding A marks B and C, and only A is transferred,
          // presumably carrying B and C within its structure.
          for (String uid : processedUids) {
            if (uid.equals(processedUids.get(i)))
              continue;
            if (contentList.contains(uid)) {
              entriesToRemove.add(uid);
            }
          }
        }

        // A uid can be marked more than once; the containsKey check logs and removes it only once.
        for (String removeObject : entriesToRemove) {
          if (objectToProcess.containsKey(removeObject)) {
            IEnoviaObject obj = objectToProcess.get(removeObject);
            String name = removeObject;
            if (obj != null) {
              name = obj.getType() + " " + obj.getName() + " " + obj.getMajorRevision() + "." + obj.getMinorRevision();
            }
            String msg = name + " removed by filter for structure overlap";
            LOG.debug(msg);
            report.getMessages().add(msg);
            objectToProcess.remove(removeObject);
          }
        }
      }

      LOG.info("{} objects to transfer for task [{}] id [{}]", objectToProcess.size(), taskName, timeSliceId);
      report.getMessages().add("\nFound ["
          + objectToProcess.size()
          + "] objects to transfer.\n");

      //////////////////////////////////////////////////////////////////
      // start creating transfers

      if (!objectToProcess.isEmpty()) {
        // Collects the wait ids of successfully submitted jobs only, for the optional wait below.
        List<String> waitIds = new ArrayList<>();
        boolean waitToComplete =
            Boolean.parseBoolean(ScheduleUtil.getTaskSetting(taskName, "waitForDesignJobs", "false"));

        // These settings are passed on to the job parameters as raw strings, without parsing.
        String removeExisting =
            ScheduleUtil.getTaskSetting(taskName, "removeExistingNotProvided", "true");

        String force = ScheduleUtil.getTaskSetting(taskName, "force", "false");

        String sendConfig = ScheduleUtil.getTaskSetting(taskName, "sendConfiguration", "false");

        Iterator<String> it = objectToProcess.keySet().iterator();
        while (it.hasNext()) {
          String uid = it.next();
          String name = "unknown";

          // build pattern used to replace tokens
          String displayName = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
          TokenReplacer tokenReplacer = new com.caltelix.xci.commons.TokenReplacer();

          // put this job for handling in the job table
          String waitForId = Thread.currentThread().getId() + "_" + new Date().getTime() + "_" + uid;
          IEnoviaObject obj = objectToProcess.get(uid);
          String type = obj.getType();
          name = obj.getName();
          String revision = obj.getMajorRevision();
          // The display name from the configured pattern is the job's display text; the job finds
          // the object by its name.
          displayName = tokenReplacer.replaceTokens(displayName, obj.getAttributes());

          HashMap<String, String> params = new HashMap<>();
          params.put("EXPAND_LEVEL", "-1");
          params.put("FORCE", force);
          params.put("REMOVE_EXISTING_NOT_PROVIDED", removeExisting);
          params.put("SEND_CONFIGURATION", sendConfig);
          // The job gets the object's own id from getId rather than the map key.
          params.put("UID", obj.getId());
          params.put("WAIT_FOR_ID", waitForId);
          ArrayList<String> errors = new ArrayList<>();
          // The job store fills errors with the reasons when it returns no job id.
          String jobId =
              JobUtil.storeJob3DXToPDM(type, name, revision, displayName, displayName, "scheduler", errors,
                  params);

          // Any non-empty job id counts as a submitted job.
          boolean success = (!StringUtil.isNullOrEmpty(jobId));

          if (success) {
            waitIds.add(waitForId);
            LOG.info("submitted transfer for object [{}] uid [{}] job [{}]", name, obj.getId(), jobId);
            report.jobStarted(name, jobId, waitForId);
          } else {
            String errorMsg = "cannot start job for " + name + ": " + String.join(" ", errors);
            report.getFailMessages().add(errorMsg);
            LOG.error(errorMsg);
          }
        }

        if (waitToComplete) {
          // Blocks the task until the events for all collected wait ids arrive; failed submissions
          // are not waited on.
          WaitEventHandler.get().waitForEvent(0L, waitIds, null);
        }
      }


      // Marked successful once this point is reached, even when some submissions failed; those
      // appear only in the fail messages.
      report.setSuccess(true);
      if (writeReport && filterRan) {
        StructureStore fileStore = new StructureStore(Settings.admin().getAdministration().getPersistentDir());
        File inStoreDir = fileStore.getInStoreFile(timeSliceId);
        // A directory per time slice, created if needed and cleaned before the report file is
        // written into it.
        inStoreDir.mkdirs();
        FileUtil.cleanDirectory(inStoreDir);
        File reportFile =
                report.writeReportToFile(
                        inStoreDir,
                        StringUtil.getValidInvariantFileName("report_" + timeSliceId.replace('/', '-'), 120) + ".log");
        if (reportFile != null) {
          LOG.debug("report written to {}", reportFile.getAbsolutePath());
        }
        report.logReport();
      }

      // set new end time
      ScheduleUtil.storeNewStartTime(key, newEndTimeISO8601);

      LOG.info("Finished [{}] time slice [{} - {}] id [{}]", taskName, sdf.getUTCDateString(startTime), sdf.getUTCDateString(endTime), timeSliceId);
    }
    catch (Exception e) {
      // Only the message is logged; the stored start time is not advanced.
      LOG.error("Error in HandleReleasedEnoviaObjects: {}", e.getMessage());
    }
    finally {
      Tasklogger.endFunction(taskName);
    }
  }

  /**
   * Returns the uids of every descendant of objId at all depths, in depth-first order of
   * discovery.
   */
  private List<String> getContent(I3DXConnector connector, String objId) throws EnoviaException {
    ArrayList<String> result = new ArrayList<>();
    addChildInternal(connector, objId, result, 0);
    return result;
  }

  private void addChildInternal(I3DXConnector connector, String parent, ArrayList<String> result, int level) throws EnoviaException {
    // Each uid is added before its own children are expanded, so the contains check stops repeated
    // expansion of shared children and ends recursion on cyclic structures.
    for (String uid : connector.expandDesign(parent).businessObjectIds) {
      if (result.contains(uid))
        continue;
      result.add(uid);
      addChildInternal(connector, uid, result, level+1);
    }
  }
}
