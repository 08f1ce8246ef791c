/*
 * Transfers a 3DEXPERIENCE structure to PDM in two phases. First it splits the structure at
 * EXPAND_LEVEL and runs one full-depth sub-job per split node in parallel. Then it stores and
 * waits for a job on the root object. handleJob opens a process, prepares the structure store,
 * expands the structure through EnoviaGetStructure and picks split nodes with
 * findLeafNodesAtLevelRecursive. It then stores sub-jobs, waits on their wait ids and checks their
 * processes. Results go into the inherited report, pid, store, startedJobList and failure counter,
 * and finishJob in the finally closes the run using rc.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.GetStructureResult;
import com.caltelix.xci.connector.GetStructureResult.GSObject;
import com.caltelix.xci.enovia.EnoviaGetStructure;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TDXParallelTransferJobHandler extends ComplexAbstractJobHandler {

	private static final Logger LOG = LogManager.getLogger(TDXParallelTransferJobHandler.class);
	
	/**
	 * constructor
	 */
	public TDXParallelTransferJobHandler(String id, Map<String, String> parameterMap) {
		super(id, parameterMap);
	}

	/**
	 * Using the job id as the structure id keys the store directory and every wait id prefix of
	 * this run to the job itself.
	 */
	@Override
	protected String buildStructureId() {
		return id;
	}

	/**
	 * creates new process using context and activity via JobHandler.id and parentId 
	 * 
	 * @param context
	 * @param activity
	 * @return processId
	 */
	private long createProcessId(OperationContext context, String activity) {
		Long parentId=null;
		if(parameterMap.containsKey("PARENT_PROCESS_ID"))
			parentId=Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
		String objectString=parameterMap.get("OBJECT_STRING");
		String user=parameterMap.get("USER");
		return context.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
				Activity.RUNNING.getValue(), 
				Status.RUNNING.getValue(), 
				activity+" "+objectString, 
				user, 
				this.id,
				parentId);
	}

	@Override
	public boolean handleJob(JobLogger logger) {
		Tasklogger.startFunction(getClass().getName()+".handleJob");
		boolean rc=true;
		
		OperationContext context=OperationContextManager.get().createNewOperation(com.caltelix.xci.service.Activity.PARALLEL_TRANSFER_TO_PDM, id);
		Long parentId=null;
		if(parameterMap.containsKey("PARENT_PROCESS_ID"))
			parentId=Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
		String objectString=parameterMap.get("OBJECT_STRING");
		String user=parameterMap.get("USER");

		// The process is started before the try, so the catch below can attach errors to pid.
		pid=createProcessId(context, com.caltelix.xci.service.Activity.PARALLEL_TRANSFER_TO_PDM.name());

		
		String structure_uid=parameterMap.get("UID");
		
		String waitForId=this.structureId+"_"+(new Date()).getTime()+"_"+structure_uid;
		
		try {
			
			// structure store
			createStore(context);

			if(logger!=null)
				logger.start(id);

			// report
			final String title="Parallel PDM Structure Transfer "+PdmSystem.getInstance().getType().toString();
			final String description="Job ID: ["+id+"] \nStructure ID: ["+this.structureId+"] ["+this.parameterMap.get("OBJECT_STRING")+"]";
			report.setTitle(title);
			report.setDescription(description);

			// Expand level
			int expandLevel = getParameterWithDefault("EXPAND_LEVEL", -1);
			GetStructureResult gst = null;

			
			try (I3DXConnector connector = Connector.get()) {

				EnoviaGetStructure egs=new EnoviaGetStructure(connector);
				gst = egs.getStructure(structure_uid, expandLevel + 1, true);

				// Determine leaf nodes
				IEnoviaDefaults defaults=Connector.getDefaults();
				Map<String, IEnoviaObject> eoList = gst.getEoList();
				Set<GetStructureResult.GSObject> leafNodes = findLeafNodesAtLevelRecursive(gst.getRootObject(), defaults, eoList, expandLevel, connector);
				
				// With no split nodes, no sub-jobs are stored and only the root job below runs.
				if (leafNodes.size() > 0) {
					final String ct=Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
					TokenReplacer tr=new TokenReplacer();

					LOG.info("Found " + leafNodes.size() + " nodes at expand depth " + expandLevel + ": " + leafNodes.toString());
					List<StartedJobData> nodeJobDataList = new ArrayList<>();
					int nbrStoreFailures = 0;
					
					for (GetStructureResult.GSObject node : leafNodes) {

						String type, name, revision;
						IEnoviaObject rootObject = eoList.get(node.getId());
						type=rootObject.getType();
						name=rootObject.getName();
						revision=rootObject.getMajorRevision();

						String VPM_Reference_Display_Name=tr.replaceTokens(ct, rootObject.getAttributes());

						List<String> errors = new ArrayList<>();
						
						Map<String, String> pmap=new HashMap<>();
						// Each sub-job is nested under this job's process, receives FORCE and the
						// other flags unchanged (null if absent), and uses EXPAND_LEVEL -1 to
						// transfer its whole subtree.
						pmap.put("PARENT_PROCESS_ID", pid.toString());
						pmap.put("FORCE",this.parameterMap.get("FORCE"));
						pmap.put("REMOVE_EXISTING_NOT_PROVIDED",this.parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED"));
						pmap.put("SEND_CONFIGURATION",this.parameterMap.get("SEND_CONFIGURATION"));
						pmap.put("EXPAND_LEVEL", "-1");
						
						String waitFor=this.structureId+"_"+(new Date()).getTime()+"_"+node.getId();
						pmap.put("WAIT_FOR_ID", waitFor);
						String jobId = JobUtil.storeJob3DXToPDM(type, name, revision, VPM_Reference_Display_Name, VPM_Reference_Display_Name, user, errors, pmap);
						if(!StringUtil.isNullOrEmpty(jobId)) {
							nodeJobDataList.add(new StartedJobData(jobId, waitFor, objectString, node.getId()));
							report.jobStarted(type+"/"+name+"/"+revision, jobId, waitForId);
							startedJobList.add(waitFor);
						} else {
							LOG.error("Could not store sub-job for " + type + "/" + name + "/" + revision + ": " + String.join(", ", errors));
							// Store failures are counted so they join sub-process failures in the
							// all-failed check below.
							nbrStoreFailures++;
						}
					}

					if (!(startedJobList.isEmpty())) {

						LOG.info("Waiting for substructure jobs to finish: " + String.join(", ", startedJobList));
						WaitEventHandler.get().waitForEvent(0, startedJobList, this);
						LOG.info("All substructure jobs finished");

						checkSubprocessForErrors(context, nodeJobDataList, report);
					}
					// For example, with 3 split nodes, 1 store failure and 2 failed sub-processes,
					// 3 >= 3 aborts the run before the root job is stored.
					nbrFailedSubprocesses += nbrStoreFailures;
					if (nbrFailedSubprocesses >= leafNodes.size())
						throw new XciException("All substructure transfers failed");
					
				} else {
					LOG.info("Found no nodes at expand depth " + expandLevel);
				}
				
				// treat root node
				IEnoviaObject rootObject = eoList.get(parameterMap.get("UID"));

				final String ct=Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
				TokenReplacer tr=new TokenReplacer();
				String structure_type=parameterMap.get("TYPE");
				String structure_name=parameterMap.get("NAME");
				String structure_revision=parameterMap.get("REVISION");
				String VPM_Reference_Display_Name=tr.replaceTokens(ct, rootObject.getAttributes());
				ArrayList<String> errors = new ArrayList<>();
				// The root job copies every parameter of this job, so its EXPAND_LEVEL and
				// PARENT_PROCESS_ID match this job's; only WAIT_FOR_ID is replaced.
				Map<String, String> pmap=new HashMap<>(parameterMap);
				String waitFor=this.structureId+"_"+(new Date()).getTime()+"_"+rootObject.getId();
				pmap.put("WAIT_FOR_ID", waitFor);
				// The wait below relies on the root job signalling waitFor.
				String rootJobId = JobUtil.storeJob3DXToPDM(structure_type, structure_name, structure_revision, VPM_Reference_Display_Name, VPM_Reference_Display_Name, user, errors, pmap);
				if (StringUtil.isNullOrEmpty(rootJobId))
					throw new XciException("Could not store root job: " + String.join(", ", errors));
				WaitEventHandler.get().waitForEvent(0, Collections.singletonList(waitFor), this);
				
				terminateIfJobIsCancelled();
				
				
			} catch(Exception e) {
				// Every exception from the connector block, including one from the cancellation
				// check, is rewrapped as XciException and ends in the outer catch.
				throw new XciException(e);
			}
			// end-processing
			this.terminateIfJobIsCancelled();

			context.setStatus(com.caltelix.xci.service.Status.SUCCESS);
			this.report.setSuccess(true);
		} catch (Throwable e) {
			LOG.error("event handling failed: "+e.getMessage(), e);
			rc=false;
			// The context is marked FAILED, and the message and stack trace are stored on the
			// process when pid exists.
			context.setStatus(com.caltelix.xci.service.Status.FAILED);
			if(pid!=null) {
				String msg=e.getMessage();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String s = sw.toString();
				context.getTransactionContext().getAdapter().getProcessInfo().setProcessError(pid, msg, s);
			}
		} finally {
			// finishJob runs on success and failure alike and receives rc to decide how the run is
			// closed.
			finishJob(logger, rc, context);
		}

		return rc;
	}

	/**
	 * Recursion descends only into children whose type is a subtype of the design object type. At
	 * level 0 a node is kept only if it has children. For example, at level 1 a root with design
	 * child A (having children) and non-design child B yields {A}.
	 */
	private Set<GSObject> findLeafNodesAtLevelRecursive(GSObject node, IEnoviaDefaults defaults,
														Map<String, IEnoviaObject> eoList,
														int level, I3DXConnector connector) throws EnoviaException {
		Set<GSObject> leafNodes = new HashSet<>();
		if(level>0){
			for(GSObject child: node.getChildren()){
				if(connector.isSubType(eoList.get(child.getId()).getType(), defaults.getDesignObjectType()))
				{
					leafNodes.addAll(findLeafNodesAtLevelRecursive(child, defaults, eoList, level-1, connector));
				}
			}
		}
		else{
			if(node.getChildren().length > 0){
				leafNodes.add(node);
			}
		}
		return leafNodes;
	}


	/**
	 * Records the structure id on the job row, then creates the store directory if absent and
	 * cleans it.
	 */
	private void createStore(OperationContext context) throws IOException {
		// get/create structure Id
		LOG.debug("structureId ["+ structureId+"]");
		context.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);


		this.store=new StructureStore(context.getAdminSettings().getAdministration().getPersistentDir());

		// clean storage dir
		File dir=store.getInStoreFile(structureId);
		dir.mkdirs();
		FileUtil.cleanDirectory(dir);
	}


}
