/*
 * Transfers a PDM product structure to 3DX in parallel. The root is expanded one level past the
 * requested EXPAND_LEVEL, and each node at that depth that still has children becomes its own sub
 * job. Once those finish, a job for the root, limited to the requested depth, is started and
 * awaited. Sub jobs are created through JobUtil with a WAIT_FOR_ID event and this job's process
 * id, and handleJob blocks on those events through WaitEventHandler. Only when nothing failed are
 * a structure filter and a location-of-control change applied; the finally block then closes the
 * process record, notifies waiters, writes warning and report files and closes the operation
 * context.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.ChangeLocationOfControl;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.SendStructureFilterToXCI;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;
import com.caltelix.xci.xtgw.txconversion.ListOfObjectBaseBuilder;
import com.caltelix.xci.xtgw.txconversion.TxConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmParallelTransferJobHandler extends ComplexAbstractJobHandler {
	
	private static final Logger LOG = LogManager.getLogger(PdmParallelTransferJobHandler.class);

    /**
     * Both arguments go unchanged to the base handler; parameterMap supplies every job setting
     * read below, such as UID, EXPAND_LEVEL, USER and the optional filter and LOC flags.
     */
    public PdmParallelTransferJobHandler(String id, Map<String, String> parameterMap) {
    	super(id, parameterMap);
	}

    /**
     * The job id doubles as the structure id, so the store directory, the report file and the
     * jobLogger target all use the same key.
     */
    @Override
    protected String buildStructureId() {
    	return id;
    }
    
    @Override
    public boolean handleJob(JobLogger jobLogger) {
    	Tasklogger.startFunction("PdmParallelTransferJobHandler.handleJob");
        boolean successful = true;
        // The operation context is created before the try blocks, so the finally block can always
        // set its status and close it.
        OperationContext operationCtx = OperationContextManager.get().createNewOperation(Activity.PARALLEL_TRANSFER_TO_3DX, id);
        // The inner try catches only cancellation, so that started sub jobs can be cancelled; it
        // rethrows so that the outer catch also marks the job failed.
        try {
        try {
        	operationCtx.setStatus(Status.RUNNING);
            if (jobLogger != null) {
                jobLogger.start(id);
            }
            // The process id has to exist before any sub job is created, because sendObjectTo3DX
            // passes it on as PARENT_PROCESS_ID.
            createProcessId(operationCtx, id, parameterMap);
            
        	// create storing directory for all result files
        	createStructureStore(operationCtx);
            
            // Both fields are set outside this method, so this guards against a half-initialised
            // handler before any file or job work starts.
            if (structureId == null || store == null) {
                throw new XciException("Failed to initialize process structure store for id [" + structureId + "]");
            }

            // data for reporting
            final String reportTitle = "Parallel PDM Structure Transfer " + PdmSystem.getInstance().getType().toString();
            final String reportDetails = "Job ID: [" + id + "] \nStructure ID: [" + structureId + "] [" + parameterMap.get("OBJECT_STRING") + "]";
            report.setTitle(reportTitle);
            report.setDescription(reportDetails);

            String sObOID = parameterMap.get("UID");
            IPdmSession pdmSession = operationCtx.getPdmSession();

            // resolve raw typed input object
            IPdmModelObject modelObject = pdmSession.getModelObjectProxy(sObOID);
            if (modelObject == null) {
                throw new XciException("Object [" + parameterMap.get("OBJECT_STRING") + "] with obid [" + sObOID + "] not found");
            }

            LOG.info("Expanding [" + modelObject + "] to level " + parameterMap.get("EXPAND_LEVEL"));

            int expandLevel = 0;
            try {
                // A missing or non-numeric EXPAND_LEVEL ends the job; parseInt(null) also throws
                // NumberFormatException and takes this path.
                expandLevel = Integer.parseInt(parameterMap.get("EXPAND_LEVEL"));
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Failed to parse expand level to integer", nfe);
            }
            // Without an admin Pdm section the library default chunk size is used.
            int expandChunkSize = Settings.admin().getPdm() == null ? Pdm.DEFAULT_EXPANDCHUNKSIZE : Settings.admin().getPdm().getExpandChunkSize();
            // The expansion goes one level deeper than requested so that findLeafNodesAtLevel can
            // tell whether a node at the requested depth has children. For example, with level 2
            // the expand reaches depth 3.
            ExpandOutput[] expandResult = PdmSystem.getInstance().expandLevel(
            		pdmSession, 
            		modelObject, 
            		parameterMap.get("REVISION_RULE_UID"), 
            		parameterMap.get("STORED_OPTION_SET_UID"), 
            		parameterMap.get("VARIANT_RULE_UID"), 
            		expandLevel+1, 
            		expandChunkSize
            );
            if (LOG.isDebugEnabled()) {
            	LOG.debug("Expand result for [" + modelObject + "] with level " + expandLevel + ":");
            	for (ExpandOutput expandOut : expandResult) {
            		LOG.debug(
            				"\tparent revision [" + expandOut.parentRevision + "] "
    						+ "parent instance [" + expandOut.parentInstance + "] "
    						+ "parent instance id [" + expandOut.parentInstanceId + "] "
    						+ "child instances [" + (expandOut.childInstanceIds != null ? String.join(",", expandOut.childInstanceIds) : "") + "]"
            		);
            	}
            }
        	// Worked case, level 2: if A has children B and C, B has D and E, and D has F, the
        	// depth-2 nodes are D and E. Only D is returned, since E has no children.
        	List<IPdmModelObject> leafNodes = findLeafNodesAtLevel(modelObject, expandResult, expandLevel);
            if (leafNodes.size() > 0) {
            	LOG.info("Found " + leafNodes.size() + " nodes at expand depth " + expandLevel + ": " + leafNodes.toString());
            	// Sub jobs get expand level -1, while the root job below gets the original level,
            	// so the structure is split at the chosen depth.
            	List<StartedJobData> startedSubJobs = sendObjectListTo3DX(pdmSession, leafNodes, -1, parameterMap, report);
                
                if (startedSubJobs.size() > 0) {
                	List<String> jobEvents = startedSubJobs.stream().map(subJob -> subJob.waitEventId).collect(Collectors.toList());
                	LOG.info("Waiting for substructure jobs to finish: " + String.join(", ", jobEvents));
                    // All sub job event ids are awaited in a single call, so the sub jobs run side
                    // by side rather than one after another.
                    WaitEventHandler.get().waitForEvent(0, jobEvents, this);
                    LOG.info("All substructure jobs finished");
                    
                    checkSubprocessForErrors(operationCtx, startedSubJobs, report);
                }
                // nbrFailedSubprocesses also counts sub jobs whose creation failed in
                // sendObjectTo3DX. The job aborts only when the failures reach the number of nodes
                // at that depth, so a partial failure still lets the root job run.
                if (nbrFailedSubprocesses >= leafNodes.size()) {
                	throw new XciException("All substructure transfers failed");
                }
            } else {
            	LOG.info("Found no nodes at expand depth " + expandLevel);
            }
        	
            // A cancel request found here or at the later checks is handled by the
            // XciCancelException catch below.
            terminateIfJobIsCancelled();
            
        	// The root job starts only after every sub job has finished and been checked, and it
        	// is skipped entirely if the check above threw.
        	StartedJobData topLevelSubJob = sendObjectTo3DX(pdmSession, modelObject, expandLevel, parameterMap, report);
        	LOG.info("Waiting for top structure job to finish: " + String.join(", ", topLevelSubJob.waitEventId));
            WaitEventHandler.get().waitForEvent(0, Collections.singletonList(topLevelSubJob.waitEventId), this);
            LOG.info("Top structure job finished");
            
            checkSubprocessForErrors(operationCtx, Collections.singletonList(topLevelSubJob), report);
            // The +1 counts the root job, so the job aborts only when every transfer failed. For
            // example, with 3 nodes the job aborts at 4 failures.
            if (nbrFailedSubprocesses >= leafNodes.size() + 1) {
            	throw new XciException("All substructure transfers and transfer of top structure failed");
            }
            
            // update root object of the operation
            Product.ProductData[] prodData = operationCtx.getTransactionContext().getAdapter().getProduct().getByItemRevOBID(new String[] { modelObject.getUid() });
            // The root object is set only when exactly one product row matches the root revision;
            // otherwise it stays unset without an error.
            if (prodData.length == 1) {
            	operationCtx.setRootObject(prodData[0].v6XID);
            }
            
            terminateIfJobIsCancelled();
            
	        boolean isStructureFilterAvailable = !StringUtil.isNullOrEmpty(parameterMap.get("STRUCTURE_FILTER"));
	        boolean transferLOC = Boolean.parseBoolean(parameterMap.get("TRANSFER_LOC"));
	        
	        // Filter and LOC handling run only when no sub job and no root job failed, even though
	        // partial failures did not abort the job above.
	        if (nbrFailedSubprocesses == 0 && (isStructureFilterAvailable || transferLOC)) {
	            LOG.info("Creating structure file for transfer of filter ["+ parameterMap.get("STRUCTURE_FILTER") + "] or location of control [" + parameterMap.get("TRANSFER_LOC") + "]");
	            
	            terminateIfJobIsCancelled();
	            
	        	String namedStructure = parameterMap.get("STRUCTURE_FILTER");
	        	
	        	// to avoid expand of subsequent services we set the expand level for the json structure file
	        	Map<String, String> structureParameterMap = new HashMap<>(parameterMap);
	        	structureParameterMap.put("EXPAND_LEVEL", "-1");
	        	
	        	File structureJsonFile = new TxConverter(operationCtx, false, report, false)
	        			.buildObjectManager(new File(store.getInStoreFile(structureId), "structure.serialized"), structureParameterMap.get("OBJECT_MANAGER_STRING"), structureParameterMap);
	        	// A null or missing file stops the job before the filter or LOC service receives
	        	// an unusable input.
	        	if (structureJsonFile == null || (!structureJsonFile.isFile() || !structureJsonFile.exists())) {
	        	    throw new XciException("Failed to create structure file for transfer of filter or location of control");
	        	}
	        	
	            if (isStructureFilterAvailable) {
	                LOG.info("Sending structure filter [" + namedStructure + "] for [" + modelObject + "]");
	                SendStructureFilterToXCI.ServiceParameters params = new SendStructureFilterToXCI.ServiceParameters();
	                params.report         = report;
	                params.namedStructure = namedStructure;
	                params.structureId    = structureId;
	                params.parameter      = structureParameterMap;
	                params.structureOMFile = structureJsonFile;
	
	                new SendStructureFilterToXCI(params).sendStructureFilterToXCI();
	                terminateIfJobIsCancelled();
	            }
	            
	            // The location-of-control input is built by reading back the same structure file
	            // used for the filter, so both steps work on one snapshot.
	            if (transferLOC) {
	            	LOG.info("Changing location of control for [" + modelObject + "]");

	            	PdmObjectManager om = PdmObjectManager.read(structureJsonFile.getAbsolutePath());
	            	XpdmXml xpdmXml = new ListOfObjectBaseBuilder().buildForCLOCInput(operationCtx, om);
	            	ChangeLocationOfControl.ServiceParameters serviceParams = new ChangeLocationOfControl.ServiceParameters();
	            	serviceParams.structureId       = structureId;
	            	serviceParams.parentOperationCtx = operationCtx;
	            	serviceParams.xpdmXml           = xpdmXml;
	            	serviceParams.report            = report;
	            	// An absent FORCE parameter parses to false.
	            	serviceParams.isForce           = Boolean.valueOf(parameterMap.get("FORCE"));
	            	serviceParams.jobId				= id;
	            	ChangeLocationOfControl.ServiceStatus status = new ChangeLocationOfControl(serviceParams).changeLOCtoV6();
	            	// A failed LOC change turns into an XciException carrying the service's detail
	            	// message and cause, so the outer catch records it against the process.
	            	if (!status.getStatus().isSuccessful()) {
	                    Throwable details = status.getDetail();
	                    throw new XciException("Failed to change the LOC state in V6. " + (details != null ? details.getMessage() : ""), details);
	            	}
                    terminateIfJobIsCancelled();
	            }
	        }

            // Success is recorded only after every optional step has returned without throwing.
            operationCtx.setStatus(Status.SUCCESS);
            report.setSuccess(true);

        } catch (XciCancelException e) {
        	// Cancelling the sub jobs is attempted at most once. Its own failure is only logged,
        	// so that the original cancel exception is the one rethrown.
        	try {
				cancelAllStartedSubJobs(report);
			} catch (Exception ex) {
				LOG.error("failed to cancel all sub jobs: " + ex.getMessage());
			}
            report.getMessages().add(e.getMessage());
            throw e;
        }
        } catch (Throwable e) {
        	LOG.warn("Parallel PDM Transfer Job handler failed: " + e.getMessage(), e);
            successful = false;
            operationCtx.setStatus(Status.FAILED);
            // The error message and full stack trace are stored on the process record, but only if
            // createProcessId got as far as assigning a pid.
            if(this.pid != null){
                String message = e.getMessage();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stackTrace = sw.toString();
                operationCtx.getTransactionContext().getAdapter().getProcessInfo().setProcessError(this.pid, message, stackTrace);
            }
        } finally {
            try{
                if(this.pid != null) {
                    // A successful job with collected warnings finishes as WARNING rather than
                    // SUCCESS; any exception caught above finishes it as FAILED.
                    if(successful) {
                        if(warningList.isEmpty()) {
                            operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(this.pid, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.SUCCESS.getValue());
                        }else{
                            operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(this.pid, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.WARNING.getValue());
                        }
                    }else{
                        operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(this.pid, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.FAILED.getValue());
                    }
                }

                // notify waiting jobs
                String waitForId = parameterMap.get("WAIT_FOR_ID");
                // Signalling this job's own WAIT_FOR_ID releases a parent handler that started
                // this job and is blocked in waitForEvent.
                if (!StringUtil.isNullOrEmpty(waitForId)) {
                    WaitEventHandler.get().notifyEventFinished(waitForId);
                }

                if (operationCtx.getAdminSettings().getPdm() != null
                        && operationCtx.getAdminSettings().getPdm().getSendJobNotifications() != null
                        && operationCtx.getAdminSettings().getPdm().getSendJobNotifications().isEnabled()) {
                    String sender = parameterMap.get("SENDER");
                    // Notifications go out only for these three sender values; any other or empty
                    // sender gets none, even when notifications are enabled.
                    if (!StringUtil.isNullOrEmpty(sender) && (sender.equals("TC-RAC") || sender.equals("TC-AWS") || sender.equals("ARAS-WEB"))) {
                        String systemTag = "XCI";
                        // The subject tag follows the configured PDM type, and XCI is the fallback
                        // for any other type.
                        if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                            systemTag = "TCI";
                        } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
                            systemTag = "ACI";
                        } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
                            systemTag = "CCI";
                        }
                        final String mailSubject = systemTag + ": " + parameterMap.get("OBJECT_STRING") + " finished";
                        final List<String> mailMessage = new ArrayList<>();
                        mailMessage.add(" Job [" + parameterMap.get("OBJECT_STRING") + "] with id [" + id + "] finished");
                        if (this.pid != null) {
                            ProcessInfo.ProcessData[] processData = operationCtx.getTransactionContext().getAdapter().getProcessInfo().get(new Long[]{ this.pid });
                            // The error message stored on the process record is appended to the
                            // mail, so a failed job's notification carries its cause.
                            if (processData[0] != null && processData[0].errorMsg != null) {
                                mailMessage.add(processData[0].errorMsg);
                            }
                        }
                        // A notification failure is only logged, so the warning file, the report
                        // and the context close still happen.
                        try {
                            PdmSystem.getInstance().sendNotification(operationCtx.getPdmSession(), mailSubject, mailMessage.toArray(new String[mailMessage.size()]), parameterMap.get("USER"), successful);
                        } catch (Exception e) {
                            LOG.error("failed to sendNotification: " + e.getMessage(), e);
                        }
                    }
                }

                // Warnings go one per line in UTF-8 to warning.txt inside the structure store
                // directory; the file is skipped when no store was created.
                if (this.warningList != null && this.warningList.size() > 0 && store != null) {
                    File warningFile = store.getInStoreFile(structureId);
                    warningFile = new File(warningFile, "warning.txt");
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                        for (String msg : this.warningList) {
                            writer.write(msg);
                            writer.write(System.getProperty("line.separator"));
                        }
                        writer.flush();
                    }
                    LOG.info("Warning file written to '" +  warningFile.getAbsolutePath() + "'");
                }

                report.endReport();
                // The report name is derived from the job id and passed through
                // getValidInvariantFileName with a limit of 120, so it can serve as a file name.
                String reportJobName = StringUtil.getValidInvariantFileName("report_" + id, 120);
                // The report file is written only when the store directory exists, but the report
                // is still stored against the pid and logged in either case.
                if (store.exists(structureId)) {
                    File reportFile = report.writeReportToFile(store.getInStoreFile(structureId), reportJobName + ".log");
                    if (reportFile != null) {
                        LOG.debug("report written to " + reportFile.getAbsolutePath());
                    }
                }
                report.storeReport(this.pid, reportJobName);
                report.logReport();
                jobLogger.stop(store.getInStoreFile(id));
            } catch (Exception e) {
                LOG.error("failed to finish process: " + e.getMessage(), e);
            }
            // The context is closed outside the inner try, so it is closed even when finishing the
            // process failed.
            if (operationCtx != null) {
                operationCtx.close();
            }
            Tasklogger.endFunction("PdmParallelTransferJobHandler.handleJob");
        }
        return successful;
    }

    /**
     * Builds a map from each parent revision uid to its child revisions, then walks it from the
     * root. Children are found by looking up each child instance id among the expand outputs' own
     * instance ids. When one revision uid appears under several instances, the later output
     * overwrites the earlier child list.
     */
    private List<IPdmModelObject> findLeafNodesAtLevel(IPdmModelObject rootNode, ExpandOutput[] expandResult, int level) {
    	Map<String, List<IPdmModelObject>> byUid = new HashMap<>();
    	Map<String , ExpandOutput> byInstanceId = new HashMap<>();
    	for (ExpandOutput expandOutput : expandResult) {
    		byInstanceId.put(expandOutput.parentInstanceId, expandOutput);
    	}
    	for (ExpandOutput expandOutput : expandResult) {
    		List<IPdmModelObject> children = new ArrayList<>();
    		ExpandOutput expandOutput2 = byInstanceId.get(expandOutput.parentInstanceId);
    		if (expandOutput2.childInstanceIds != null) {
    			for (String childInstanceId : expandOutput2.childInstanceIds) {
    				ExpandOutput expandOutput3 = byInstanceId.get(childInstanceId);
    				children.add(expandOutput3.parentRevision);
    			}
    		}
    		byUid.put(expandOutput.parentRevision.getUid(), children);
    	}

    	List<IPdmModelObject> leafNodes = new ArrayList<>();
    	
    	leafNodes.addAll(findLeafNodesAtLevelRecursive(rootNode, byUid, level, 0, new HashSet<>()));
    	
    	return leafNodes;
    }
    
    /**
     * Depth-first descent from currentLevel 0. At the target depth a node is kept only if it has a
     * non-empty child list and was not kept before, so a revision reached through several paths
     * yields one sub job. With target depth 0 the root itself is the only candidate.
     */
    private List<IPdmModelObject> findLeafNodesAtLevelRecursive(IPdmModelObject rootNode, Map<String, List<IPdmModelObject>> nodes, int expandLevel, int currentLevel, Set<IPdmModelObject> alreadyProcessed) {
    	List<IPdmModelObject> leafNodes = new ArrayList<>();
    	if (currentLevel == expandLevel) {
    		List<IPdmModelObject> children = nodes.get(rootNode.getUid());
    		if (children != null && !children.isEmpty() && !alreadyProcessed.contains(rootNode)) {
	    		leafNodes.add(rootNode);
	    		alreadyProcessed.add(rootNode);
    		}
    	} else if (nodes.containsKey(rootNode.getUid())) {
    		for (IPdmModelObject child : nodes.get(rootNode.getUid())) {
            	leafNodes.addAll(findLeafNodesAtLevelRecursive(child, nodes, expandLevel, currentLevel+1, alreadyProcessed));
    		}
    	}
    	return leafNodes;
    }
    
    /**
     * Cancellation is checked before each job is created, so a cancel stops further sub job
     * creation. Failed creations return null and are left out of the list, since sendObjectTo3DX
     * already counted them.
     */
    private List<StartedJobData> sendObjectListTo3DX(final IPdmSession pdmSession, final List<IPdmModelObject> objects, final int expandLevel, final Map<String, String> parameter, final Report report) throws PdmException, XciCancelException {
    	List<StartedJobData> startedBlockList = new ArrayList<>();
    	
    	for (IPdmModelObject object : objects) {
    		terminateIfJobIsCancelled();
    		StartedJobData startedJobData = sendObjectTo3DX(pdmSession, object, expandLevel, parameter, report);
    		if (startedJobData != null) {
    			startedBlockList.add(startedJobData);
    		}
    	}
    	
    	return startedBlockList;
    }
    
    /**
     * Creates one 3DX transfer job for the object and returns the data needed to await it, or null
     * when the job could not be stored.
     */
    private StartedJobData sendObjectTo3DX(final IPdmSession pdmSession, final IPdmModelObject object, final int expandLevel, final Map<String, String> parameter, final Report report) throws PdmException {
    	StartedJobData startedJobData = null;

    	// The timestamp and uid make each wait event id unique per call, even for repeated objects
    	// under the same structure id.
    	String waitForId = structureId + "_" + new Date().getTime() + "_" + object.getUid();

		// Set parameter for job-creation and append waitForEventId
		String sObjectString = PdmSystem.getInstance().getObjectStringValue(pdmSession, object);
		Map<String, String> jobParameter = new HashMap<>(parameter);
		jobParameter.put("UID", object.getUid());
		jobParameter.put("OBJECT_STRING", sObjectString);
		// Filter and LOC flags are removed so that only this parent job applies them, once, after
		// all transfers succeed.
		jobParameter.remove("STRUCTURE_FILTER");
		jobParameter.remove("TRANSFER_LOC");
		jobParameter.put("EXPAND_LEVEL", Integer.toString(expandLevel));

		List<String> errorMessage = new ArrayList<>();

        // add waitForId to parameter
        jobParameter.put("WAIT_FOR_ID", waitForId);
        // The child job uses this value in its own createProcessId to link its process record to
        // this one.
        jobParameter.put("PARENT_PROCESS_ID", Long.valueOf(pid).toString());

		String jobId = JobUtil.storeJobPDMTo3DX(jobParameter, sObjectString, sObjectString, parameter.get("USER"), errorMessage);
		if (!StringUtil.isNullOrEmpty(jobId)) {
			startedJobData = new StartedJobData(
					jobId, 
					waitForId, 
					sObjectString, 
					object.getUid());
			report.startActivity("Transfer of " + sObjectString);
			// Recording the job id lets cancelAllStartedSubJobs cancel it if this job is cancelled
			// later.
			startedJobList.add(jobId);
		} else {
			// A creation failure counts toward the failure thresholds in handleJob and is marked
			// FAILED in the report straight away.
			nbrFailedSubprocesses += 1;
			LOG.error("Failed to create transfer job for " + sObjectString + ": " + String.join(" ", errorMessage));
	        report.activityStatusChanged("Transfer of " + sObjectString, Status.FAILED.name());
		}
		
        return startedJobData;
    }
    
    private void createProcessId(OperationContext operationCtx, String id, Map<String, String> parameterMap) {

        // create process entry
        Long parentJobId = null;
        // A non-numeric PARENT_PROCESS_ID throws NumberFormatException here, which the outer catch
        // in handleJob turns into a failed job.
        if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
            parentJobId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
        }
        String sOBID = parameterMap.get("OBJECT_STRING");
        String user = parameterMap.get("USER");
        // The new process row is opened as RUNNING, labelled with the activity name plus the
        // object string, and tied to the parent process when one is given; the returned id is what
        // every later pid check relies on.
        this.pid = operationCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(com.caltelix.xci.process.Activity.RUNNING.getValue(), com.caltelix.xci.process.Status.RUNNING.getValue(), Activity.PARALLEL_TRANSFER_TO_3DX.name() + " " + sOBID, user, id, parentJobId);
    }
    
    private void createStructureStore(OperationContext operationCtx) throws IOException {
        LOG.debug("structureId [{}]", structureId);
        // The job row is updated with the structure id before the store is opened, so the job and
        // its result directory share one key.
        operationCtx.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);
        store = new StructureStore(operationCtx.getAdminSettings().getAdministration().getPersistentDir());
        File storeDir = store.getInStoreFile(structureId);
        storeDir.mkdirs();
        // The directory is emptied after creation, so files left from an earlier run under the
        // same structure id cannot mix with this run's results.
        FileUtil.cleanDirectory(storeDir);
    }
    
}
