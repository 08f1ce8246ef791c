/*
 * Polls the PDM system for part revisions released between the last stored start time and just
 * before now, filters them, and submits one PDM-to-3DEXPERIENCE transfer job for each revision
 * that remains. run() reads the window start from the info table, or from the task's
 * initialStartTime setting, and queries released revisions using the task's settings. It drops
 * revisions whose item id is not in the product table, whose XID is generated, or that the exist
 * table marks as originated or mastered in 3DEXPERIENCE. getContent() then removes candidates
 * already contained in another candidate's expansion. The current time is stored as the next start
 * only when statusList is set and the run reaches the end without an exception; otherwise the same
 * window is queried again next time.
 */
package com.caltelix.xci.scheduler;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When scheduler starts this task gets executed and watches the PDM database
 * for newly released objects.
 * It handles the objects and sends them to the 3DEXPERIENCE by starting
 * the transfer job.
 *
 */
public class HandleReleasedPdmObjects implements TaskRunnable {
    private static final Logger LOG = LogManager.getLogger(HandleReleasedPdmObjects.class);
    /**
     * Default name, replaced by init(); it prefixes the start-time key and selects this task's
     * settings.
     */
    private String taskName = "HandleReleasedPdmObjects";

    @Override
    public void init(String taskName) {
        // ScheduleManager calls this with the configured task name before it schedules the task.
        this.taskName = taskName;
    }

    @Override
    public void run() {
    	// Paired with Tasklogger.endFunction in the outer finally, so it is closed on every return
    	// path.
    	Tasklogger.startFunction(taskName);
	    
        IPdmSession pdm = null;
        try {
            // Thread id, epoch millis and task name, e.g.
            // "17_1700000000000_HandleReleasedPdmObjects"; used in logs and as the report
            // directory and file name.
            String runId = Thread.currentThread().getId() + "_" + new Date().getTime() + "_" + this.taskName;
            // Released in the outer finally, but only when a session was obtained.
            pdm = PdmServiceSessionManager.getInstance().getServiceSession();
            
            if (pdm == null) {
                LOG.error("{}: no PDM connection", this.taskName);
                return;
            }
            // Info-table key under which the previous run stored the end of its window.
            String startTimeKey = this.taskName + "-startTime";
            String startTime = null;
            try {
				// get() returns an array matching the key array, so index 0 is the entry for
				// startTimeKey; a null entry means no row is stored yet.
				Info.InfoData[] infoList = DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getInfo().get(new String[] {startTimeKey});
				Info.InfoData startTimeData = infoList[0];
				startTime = startTimeData == null ? null : startTimeData.value;
	        } catch (Exception e) {
	            LOG.error("{}: cannot get {} from info table: {}", this.taskName, startTimeKey, e.getMessage());
	            startTime = null;
	        } finally {
	        	// Released immediately, so no database context is held during the PDM query.
	        	DBServiceConnection.getInstance().releaseServiceTransactionContext();
	        }
          
            // fallback: configuration initial starttime
            if (StringUtil.isNullOrEmpty(startTime)) {
            	// Used only when the info table gives no value or reading it failed.
            	startTime = ScheduleUtil.getTaskSetting(this.taskName, "initialStartTime", null);
            }

            // construct mapping utils, date objects and calenders
            DateUtil util = new DateUtil();
            Date now = new Date();
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            // Taken before the query and stored as the next start, so releases that happen during
            // this run fall into the next window.
            String endTime = util.getUTCDateString(nowCal);

            // no start time -> warn user and store current value as initial input
            if (StringUtil.isNullOrEmpty(startTime)) {
            	String warn = "No Start time provided for " + this.taskName + ", using now " + "(" + endTime + ")."; //$NON-NLS-1$
                LOG.info(warn);
                // First run with no start: it only records now and returns without querying, so
                // earlier releases are never picked up.
                ScheduleUtil.storeNewStartTime(startTimeKey, endTime);
                return;
            }

            Date changeFrom = util.parseDate(startTime);
            Calendar fromCal = Calendar.getInstance();
            fromCal.setTime(changeFrom);
            Calendar toCal = Calendar.getInstance();
            toCal.setTimeInMillis(now.getTime() - 1L); // no end time set: use now - 1ms to enable new time starting here

            // start time before end time?
            if (fromCal.before(toCal)) {
                LOG.info("Running [{}] time slice [{} - {}] id [{}]", this.taskName, util.getUTCDateString(fromCal), util.getUTCDateString(toCal), runId);
            } else {
            	LOG.error("start / end date mismatch: [" + "{}" + "] is not before [" + "{}" + "]",
            			DateFormat.getDateInstance().format(fromCal.getTime()), DateFormat.getDateInstance().format(toCal.getTime()));
                return;
            }
            
            // Even when true, the report is only written if the query returned at least one object
            // (createGuid).
            boolean writeReport = Boolean.parseBoolean(ScheduleUtil.getTaskSetting(taskName, "writeReport", "false"));
            Report report = new Report(taskName, "[" + Thread.currentThread().getName() + "]");

            String objectType = ScheduleUtil.getTaskSetting(taskName, "objectType", "");
            String objectName = ScheduleUtil.getTaskSetting(taskName, "objectName", "");
            String classification = ScheduleUtil.getTaskSetting(taskName, "classification", "");
            String itemId = ScheduleUtil.getTaskSetting(taskName, "itemId", "");
            String statusList = ScheduleUtil.getTaskSetting(taskName, "statusList", "");
            
            // Without statusList nothing is queried and the start time is not advanced.
            if (StringUtil.isNullOrEmpty(statusList)) {
            	String warn = "'statusList' setting is not set";
            	LOG.error(warn);
            } else {
                String projectId = ScheduleUtil.getTaskSetting(taskName, "projectId", "");
                
				// Unset settings go in as empty strings; the query receives all six keys.
				HashMap<String, String> props = new HashMap<String, String>();
				props.put("objectType", objectType);
				props.put("itemId", itemId);
				props.put("statusList", statusList);
				props.put("objectName", objectName);
				props.put("classification", classification);
				props.put("projectId", projectId);
                
                ArrayList<String> owners = new ArrayList<String>();
                List<IPdmModelObject> objectList = new ArrayList<IPdmModelObject>();

                // Header for the report describing the query that is about to run.
                String txt = "\nRunning query\n" +
                             "objectType: [" + objectType + "]\n";

                txt += "objectName: [" + objectName + "]\n";
                txt += "itemIdPattern: [" + itemId + "]\n";

                txt += "Start: [" + util.getUTCDateString(fromCal) + "]\n";
                txt += "End: [" + util.getUTCDateString(toCal) + "]\n";
                txt += "States: [" + statusList + "]\n";

                if (!StringUtil.isNullOrEmpty(classification)) {
                    txt += "classification: [" + classification + "]\n";
                }


                if (!StringUtil.isNullOrEmpty(projectId)) {
                    txt += "projectIdPattern: [" + projectId + "]\n";
                }

                report.getMessages().add(txt);

                IPdmModelObject[] objects = PdmSystem.getInstance().findReleasedPartRevision(pdm, props, fromCal, toCal, owners, 0);
                // Marks that the query returned objects; it gates writing the report file, even if
                // every object is later filtered out.
                boolean createGuid = false;
                
                if (objects != null && objects.length > 0) {
                	LOG.debug("filtering {} objects for known objects and mastership", objects.length);
                	createGuid = true;
                	// One transaction context serves the whole filter loop and is released in the
                	// inner finally.
                	TransactionContext tx = DBServiceConnection.getInstance().getServiceTransactionContext();
                	try {
                	Product adapter = tx.getAdapter().getProduct();
                	Exist existDBAdapter = tx.getAdapter().getExist();
                	for (IPdmModelObject object : objects) {
                		String rev = PdmSystem.getInstance().getObjectStringValue(pdm, object);
                        String tcid = PdmSystem.getInstance().getPartIdValue(pdm, object); 
                		// Revisions whose PDM item id is unknown to the product table are skipped
                		// first.
                		if (!adapter.isTcItemIdExisting(tcid)) {
                			txt = rev + " not handled, object was not sent by XCI";
                			LOG.debug(txt);
                			report.getMessages().add(txt);
                			continue;
                		}
                		PdmSystem.getInstance().getRevisionIdValue(pdm, object);
                        String xid = adapter.getExistingV6Xid(object.getUid());
                		// A generated XID marks an object that is controlled by 3DEXPERIENCE.
                		if (!StringUtil.isNullOrEmpty(xid) && UniqueIDGenerationUtil.isGeneratedXID(xid)) {
               				txt = rev +  " not handled, object is controlled by 3DEXPERIENCE";
               				LOG.debug(txt);
                			report.getMessages().add(txt);
                			continue;
                		}
                		PdmSystem.getInstance().getRevisionIdValue(pdm, object);
                        xid = adapter.getExistingV6Xid(object.getUid());
                		if (!StringUtil.isNullOrEmpty(xid)) {         		
	                		Exist.ExistData data = existDBAdapter.get(new String[] { xid })[0];
                			// Without Enovia settings a default OverwriteOriginal is used, so ow
                			// is never null here.
                			Enovia.OverwriteOriginal ow = Settings.general().getEnovia() == null || Settings.general().getEnovia().getOverwriteOriginal() == null ? new Enovia.OverwriteOriginal() : Settings.general().getEnovia().getOverwriteOriginal();
	                		// Origin in 3DEXPERIENCE blocks the transfer only when overwrite is
	                		// disabled; the mastership check below applies regardless.
	                		if (data != null && Exist.Owner.TDX.equals(data.orig) && ow!=null && !ow.isEnabled()) {
		               			txt = rev + " not handled, object is originated in 3DEXPERIENCE";
		               			LOG.debug(txt);
		                		report.getMessages().add(txt);
		                		continue;                			
	                		}
                			if (data != null && Exist.Owner.TDX.equals(data.owner)) {
 		               			txt = rev + " not handled, object is mastered in 3DEXPERIENCE";
 		               			LOG.debug(txt);
 		                		report.getMessages().add(txt);
 		                		continue;
 	                		}
                		}
                		// Relies on the objects' equals(), so duplicates returned by the query are
                		// added once.
                		if (!objectList.contains(object)) {
                			txt = rev + " is relevant";
                			LOG.debug(txt);
                			report.getMessages().add(txt);
                			objectList.add(object);
                		}	
                	}
                	} finally {
                		DBServiceConnection.getInstance().releaseServiceTransactionContext();
                	}
                }
                
                // Count after the database filters, before the structure filter.
                txt = "\nFound [" + objectList.size() + "] objects.\n";
                report.getMessages().add(txt);

                // filter objects structure content objects
                if (!objectList.isEmpty()) {
                	LOG.debug("filtering {} objects for structure overlap", objectList.size());
                    ArrayList<IPdmModelObject> removedObjectList = new ArrayList<IPdmModelObject>();

                    // build filtered list
                    ArrayList<IPdmModelObject> tmpList = new ArrayList<IPdmModelObject>(objectList);

                    for (int idx = 0; idx < tmpList.size(); idx++) {
                        IPdmModelObject obj = tmpList.get(idx);
                        // Objects already marked are not expanded. Example: candidates A and B,
                        // and A's expansion lists B, so B is marked, B is never expanded, and only
                        // A is transferred.
                        if (!removedObjectList.contains(obj)) {
                            List<IPdmModelObject> childs = getContent(pdm, obj);
                            LOG.debug("content size for [{}] is [{}]", obj , childs.size());
                            for (IPdmModelObject releasedObject : tmpList) {
                                // Skips obj itself, so an object never removes itself.
                                if (!releasedObject.equals(obj) && childs.contains(releasedObject)) {
                                    removedObjectList.add(releasedObject);
                                }
                            }
                        }
                    }

                    // remove the filtered objects from the result list
                    for (IPdmModelObject rObj : removedObjectList) {
                        // The same object can be marked by several parents; this check removes and
                        // reports it once.
                        if (objectList.contains(rObj)) {
                    	    txt = PdmSystem.getInstance().getObjectStringValue(pdm, rObj) + " removed by filter";
                    	    LOG.debug(txt);
                    	    report.getMessages().add(txt);
                            objectList.remove(rObj);
                        }
                    }
                }

                LOG.info("{} objects to transfer for task [{}] id [{}]", objectList.size(), this.taskName, runId);

                txt = "\nFound [" + objectList.size() + "] objects to transfer.\n";
                report.getMessages().add(txt);
                
                if (!objectList.isEmpty()) {
                    // Collects wait ids only for jobs that were stored successfully.
                    List<String> waitIds = (new ArrayList<String>());
                	
                    boolean waitForCreation = Boolean.parseBoolean(ScheduleUtil.getTaskSetting(taskName, "waitForDesignJobs", "false"));
                    // Defaults to true; only the text "false", in any case, turns removal off (see
                    // the negated check below).
                    String removeViewData = ScheduleUtil.getTaskSetting(taskName, "removeExistingNotProvided", Boolean.TRUE.toString());
                    
                    String revRuleName = ScheduleUtil.getTaskSetting(taskName, "revRuleName", "");
                    String revRuleUid = ScheduleUtil.getTaskSetting(taskName, "revRuleUid", "");
                    
                    String creForce = ScheduleUtil.getTaskSetting(taskName, "force", "false");
                    String creForceSend = ScheduleUtil.getTaskSetting(taskName, "sendConfiguration", "false");
                    
                    for (IPdmModelObject obj : objectList) {
                    	// Per-object id made of thread id, current millis and object uid; the
                    	// handler waits on these ids.
                    	String waitId = Thread.currentThread().getId() + "_" + new Date().getTime() + "_" + obj.getUid();
                        String rev = PdmSystem.getInstance().getObjectStringValue(pdm, obj);
                        Map<String, String> parameter = new HashMap<String, String>();
                        
                        // Fills the parameter map; the two puts below run afterwards, so they win
                        // over any same-named entries.
                        JobUtil.setJobParameter(obj.getUid(),
                        				-1,
                        				!"FALSE".equalsIgnoreCase(removeViewData),
                                        false,
                                        false,
                                        revRuleName,
                                        revRuleUid,
                                        null,
                                        null,
                                        null,
                                        Boolean.valueOf(creForce),
                                        true,
                                        rev,
                                        parameter);
                        parameter.put("WAIT_FOR_ID", waitId);
                        parameter.put("SEND_CONFIGURATION", creForceSend);
                        ArrayList <String> errors = new ArrayList<String>();
                    	// An empty or null job id counts as failure, and the reasons collected in
                    	// errors go into the report's fail messages.
                    	String jobId = JobUtil.storeJobPDMTo3DX(parameter, rev, rev, "scheduler", errors);
                        if (!StringUtil.isNullOrEmpty(jobId)) {
                            waitIds.add(waitId);
                            LOG.info("submitted transfer for object [{}] uid [{}] job [{}]", rev, obj.getUid(), jobId);
                            report.jobStarted(rev, jobId, waitId);
                        } else {
                    		txt = "cannot start job for " + obj + ": " + String.join(" ", errors);
                    		report.getFailMessages().add(txt);
                            LOG.error(txt);
                    	}
                    }

                    // wait for the submitted transfer jobs
                    if (waitForCreation) {
                        // Runs on the scheduler thread; the executor does not start the next run
                        // of this task while this call is still waiting.
                        WaitEventHandler.get().waitForEvent(0L, waitIds, null);
                    }
                }

    			// Success is set even when some jobs failed to start; those objects are not
    			// retried because the start time is still advanced just below.
    			report.setSuccess(true);
                if (writeReport && createGuid) {
        			// Report directory inside the persistent store, named by runId and emptied
        			// before the file is written.
        			File dir = new StructureStore(Settings.admin().getAdministration().getPersistentDir()).getInStoreFile(runId);
        			dir.mkdirs();
        			FileUtil.cleanDirectory(dir);
        			// Slashes in runId become dashes, and the file name is passed through a helper
        			// that is given a length of 120.
        			File f = report.writeReportToFile(dir, StringUtil.getValidInvariantFileName("report_" + runId.replace('/', '-'), 120) + ".log");
        			if (f != null) {
        				LOG.debug("report written to {}", (f.getAbsolutePath()));
        			}
        			report.logReport();
                }

                // save task end time for next run
                ScheduleUtil.storeNewStartTime(startTimeKey, endTime);
                LOG.info("Finished [{}] time slice [{} - {}] id [{}]", this.taskName, util.getUTCDateString(fromCal), util.getUTCDateString(toCal), runId);
            }
	            
        } catch (Exception ex) {
        	// Any exception skips storing the new start time, so the same window is queried again
        	// on the next run.
        	LOG.atError().withThrowable(ex).log("Error in HandleReleasedPdmObjects: {}", ex.getMessage());
        } finally {
            if (pdm != null) {
            	try {
            		PdmServiceSessionManager.getInstance().releaseServiceSession();
            	} catch (Exception e) {
                	LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                }
            }
            Tasklogger.endFunction(taskName);
        }
    }
    /**
     * Expands pdmObject and returns each distinct parentRevision from the expansion output,
     * excluding pdmObject itself; run() uses this to find candidates contained in another
     * candidate.
     */
    private List<IPdmModelObject> getContent(IPdmSession session, IPdmModelObject pdmObject) throws PdmException {
        List<IPdmModelObject> content = new ArrayList<>();
  	 	// Falls back to Pdm.DEFAULT_EXPANDCHUNKSIZE when there are no admin PDM settings.
  	 	int chunkSize = Settings.admin().getPdm() != null ? Settings.admin().getPdm().getExpandChunkSize() : Pdm.DEFAULT_EXPANDCHUNKSIZE;
        ExpandOutput[] expandOut = PdmSystem.getInstance().expandLevel(session, pdmObject, null, null, null, -1, chunkSize);
        for (ExpandOutput parents: expandOut) {
    	    IPdmModelObject parElem = parents.parentRevision;
            // Each parent can appear in many output rows, so duplicates are skipped with a linear
            // contains() check.
            if (!pdmObject.equals(parElem) && !content.contains(parElem)) {
                content.add(parElem);
            }
	    }
	    return content;
    }
}
