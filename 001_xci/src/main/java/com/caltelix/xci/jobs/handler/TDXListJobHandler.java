/*
 * Transfers a list of 3DEXPERIENCE objects to PDM by storing one sub-job per distinct UID and then
 * waiting for all of them to finish. handleJob starts a process record, nested under
 * PARENT_PROCESS_ID when one is given, and reads the list named by LIST_INFO_ID. Each entry is
 * resolved through the connector and stored with JobUtil.storeJob3DXToPDM, carrying a WAIT_FOR_ID
 * that the WaitEventHandler then blocks on. Sub-job results are read back into a Report, which is
 * written in a finally block even when the run fails. The process is closed as SUCCESS, WARNING or
 * FAILED depending on whether the body completed and whether any warnings were collected.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXListJobHandler extends ComplexAbstractJobHandler {

	private static final Logger LOG = LogManager.getLogger(TDXListJobHandler.class);
	
	/**
	 * constructor
	 */
	public TDXListJobHandler(String id, Map<String, String>  parameterMap) {
		super(id, parameterMap);
	}
	
	
	/**
	 * Using the job id as the structure id keys the store directory and every WAIT_FOR_ID prefix
	 * of this run to the job itself.
	 */
	@Override
	protected String buildStructureId() {
		return id;
	}


	/**
	 * Returns false whenever any Throwable leaves the body; a cancellation also ends as false,
	 * because the XciCancelException is rethrown into the outer catch.
	 */
	@Override
	public boolean handleJob(JobLogger logger) {
		Tasklogger.startFunction(TDXListJobHandler.class.getName()+".handleJob");
		boolean rc = true;
		List<String> warnings = new ArrayList<>();
		LOG.debug("structureId [{}]",structureId);
		// The context is created outside the try so that the outer finally can close it whatever
		// fails later.
		OperationContext context=OperationContextManager.get().createNewOperation(Activity.TRANSFER_LIST_TO_PDM, structureId+"-job");
		boolean finishProcess=false;
		Long processId = null;

		try (TempStore tmpStore = new TempStore(context.getAdminSettings().getAdministration().getTempDir())) {
			if(logger!=null)
				logger.start(id);
			
			// start process
			Long parentProcessId=null;
			// A non-numeric PARENT_PROCESS_ID throws here, before processId is set, so neither an
			// error nor a finish is recorded on any process.
			if(parameterMap.containsKey("PARENT_PROCESS_ID"))
				parentProcessId=Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
			
			context.setStatus(Status.RUNNING);
			String objectString=parameterMap.get("OBJECT_STRING");
			String user=parameterMap.get("USER");
			// The process record exists before the feature check, so a disabled feature still
			// leaves a process that the outer finally marks FAILED.
			processId=context.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
					com.caltelix.xci.process.Activity.RUNNING.getValue(), 
					com.caltelix.xci.process.Status.RUNNING.getValue(), 
					Activity.TRANSFER_LIST_TO_PDM.name()+" "+objectString, 
					user, 
					id,
					parentProcessId);
			
			// Only an explicit disabled flag blocks the run; a missing features or listToPDM
			// section counts as enabled.
			if(Settings.general().getFeatures()!=null && Settings.general().getFeatures().getListToPDM()!=null && Settings.general().getFeatures().getListToPDM().isEnabled()==false)
				throw new IllegalAccessException("List processing from 3DEXPERIENCE to PDM is disabled!");
			
			
			// get parameter
			String force=this.parameterMap.get("FORCE");
			LOG.debug("force ["+force+"]");
			boolean bForce=false;
			// FORCE and SEND_CONFIGURATION default to false and become true only for "true" in any
			// case, while REMOVE_EXISTING_NOT_PROVIDED defaults to true and becomes false only for
			// "false".
			if(force!=null && force.equalsIgnoreCase("true"))
				bForce=true;

			String remove_existing_not_provided=this.parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED");
			LOG.debug("remove_existing_not_provided ["+remove_existing_not_provided+"]");
			boolean bRemoveExistingNotProvided=true;
			if(remove_existing_not_provided!=null && remove_existing_not_provided.equalsIgnoreCase("false"))
				bRemoveExistingNotProvided=false;

			String send_configuration=this.parameterMap.get("SEND_CONFIGURATION");
			LOG.debug("send_configuration ["+send_configuration+"]");
			boolean bSendConfiguration=false;
			if(send_configuration!=null && send_configuration.equalsIgnoreCase("true"))
				bSendConfiguration=true;

			String title="Transport List from 3DX to PDM";
			String description="Job ID: ["+id+"] ["+objectString+"]";
			Report report=new Report(title, description);
			
			// get/create structure Id
			context.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);
			StructureStore store=new StructureStore(context.getAdminSettings().getAdministration().getPersistentDir());
			
			// clean storage dir
			File dir=store.getInStoreFile(structureId);
			dir.mkdirs();
			FileUtil.cleanDirectory(dir);

			try {
				// start processing
				this.terminateIfJobIsCancelled();

				String list_info_id=this.parameterMap.get("LIST_INFO_ID");
				// A missing id still reaches the inner finally, so a report is written before the
				// outer catch marks the process FAILED.
				if(StringUtil.isNullOrEmpty(list_info_id))
					throw new XciException("required list info id parameter does not exist.");

				// Holds the wait ids of sub-jobs that were stored successfully; entries that
				// failed to store are never waited on.
				List<String> WAIT_FOR_ID=new ArrayList<>();

				List<String> processedUIDs=new ArrayList<>();
				JSONArray ja=JobUtil.getJsonListInfo(list_info_id);
				try (I3DXConnector connector = Connector.get()) {
					for(int ii=0;ii<ja.length();++ii) {
						// Cancellation is checked before each list entry, so a cancel takes effect
						// between sub-job submissions.
						this.terminateIfJobIsCancelled();
						JSONObject jo=ja.getJSONObject(ii);
						// getString throws when a key is absent, which aborts the whole list
						// rather than skipping that entry.
						String type=jo.getString("type");
						String name=jo.getString("name");
						String revision=jo.getString("revision");
						String uid=jo.getString("uid");
						LOG.debug("from JSON ["+type+"]["+name+"]["+revision+"]["+uid+"]");
						
						// A UID that appears twice in the list yields only one sub-job.
						if(processedUIDs.contains(uid)) {
							LOG.debug("skipping duplicate uid "+uid);
							continue;
						}
						if(StringUtil.isNullOrEmpty(uid)) {
							LOG.debug("skipping empty uid");
							continue;
						}

						if(processedUIDs.contains(uid)) {
							LOG.debug("skipping duplicate uid "+uid);
							continue;
						}
						
						// start storing
						Map<String, String> pmap=new HashMap<>();

						LOG.debug("UID ["+uid+"]");
						
						pmap.put("UID",uid);
						
						// Flags are passed on normalised to "true"/"false", and EXPAND_LEVEL -1 is
						// always sent to each sub-job.
						pmap.put("FORCE", Boolean.valueOf(bForce).toString());
						pmap.put("REMOVE_EXISTING_NOT_PROVIDED", Boolean.valueOf(bRemoveExistingNotProvided).toString());
						pmap.put("SEND_CONFIGURATION", Boolean.valueOf(bSendConfiguration).toString());
						pmap.put("EXPAND_LEVEL", "-1");

						String DS_Access="unknown";

						// The UID is recorded before lookup, so an entry whose object cannot be
						// fetched is not retried if the same UID appears again.
						processedUIDs.add(uid);
						
						// The display name is built by replacing the pattern's tokens with the
						// object's attributes; it labels the sub-job and its report lines.
						String ct=context.getAdminSettings().getEnovia().getVPMReferenceDisplayPattern();
						TokenReplacer tr=new TokenReplacer();

					
						IEnoviaObject o =connector.getBusinessObject(uid);
						if(o!=null) {
							
							String eo_type=o.getType();
							String eo_name=o.getName();
							String eo_revision=o.getMajorRevision();
						
							// Missing type, name or revision is reported as a failure, but the
							// sub-job is still stored with those values.
							if(StringUtil.isNullOrEmpty(eo_type) || StringUtil.isNullOrEmpty(eo_name) || StringUtil.isNullOrEmpty(eo_revision)) {
								String message="Bad parameter: ["+eo_type+"]["+eo_name+"]["+eo_revision+"] for "+uid;
								LOG.error(message);
								report.getMessages().add(message);
								report.getFailMessages().add(message);
								warnings.add(message);
							}
							
							String VPM_Reference_Display_Name=tr.replaceTokens(ct, o.getAttributes());
							// The wait id joins structure id, current milliseconds and object id,
							// for example "J42_<millis>_OBJ7"; it is handed to the sub-job and
							// waited on below.
							String waitForId=this.structureId+"_"+(new Date()).getTime()+"_"+o.getId();
							pmap.put("WAIT_FOR_ID", waitForId);
							pmap.put("PARENT_PROCESS_ID", Long.valueOf(processId).toString());

							List<String> errors=new ArrayList<>();
							// A null or empty job id means storing failed, and the errors list
							// then holds the reasons joined into the message.
							String jobId=JobUtil.storeJob3DXToPDM(eo_type, eo_name, eo_revision, VPM_Reference_Display_Name, VPM_Reference_Display_Name, user, errors, pmap);
							if(!StringUtil.isNullOrEmpty(jobId)) {
								WAIT_FOR_ID.add(waitForId);
								report.jobStarted(VPM_Reference_Display_Name, jobId, waitForId);
								// startedJobList keeps job ids, which the process and job lookups
								// and cancelAllStartedSubJobs use.
								this.startedJobList.add(jobId);
							} else {
								String message="failed to send "+VPM_Reference_Display_Name+" - ";
								for(String e:errors)
									message+=" "+e;
								LOG.error(message);
								report.getMessages().add(message);
								report.getFailMessages().add(message);
								warnings.add(message);
							}
							
							processedUIDs.add(uid);
						} else {
							String message="Failed to get design for ["+type+"]["+name+"]["+revision+"]---["+uid+"]";
							LOG.error(message);
							report.getMessages().add(message);
							report.getFailMessages().add(message);
							warnings.add(message);
						}
					
					}
				}

				WaitEventHandler.get().waitForEvent(0, WAIT_FOR_ID, this);

				Thread.sleep(3000);

				// read processes
				ProcessInfo.ProcessData[] pd=context.getTransactionContext().getAdapter().getProcessInfo().getByJobId(this.startedJobList.toArray(new String[this.startedJobList.size()]));
				Job.JobData[] jd=context.getTransactionContext().getAdapter().getJob().get(this.startedJobList.toArray(new String[this.startedJobList.size()]));
				for(int ii=0;ii<jd.length && ii<pd.length;++ii) {
					String message=report.jobFinished(jd[ii], pd[ii]);
					// A missing process row, or any status other than SUCCESS, turns that
					// sub-job's result into a warning.
					if(pd[ii]==null || com.caltelix.xci.process.Status.SUCCESS.getValue()!=pd[ii].status) {
						warnings.add(message);
					}
				}
				
				// The report is marked successful even when sub-jobs failed; those failures
				// surface only as warnings.
				report.setSuccess(true);
			} catch (XciCancelException e) {
				// Errors while cancelling are only logged, so the original cancel exception still
				// propagates.
				try {
					// terminate all sub-jobs
					cancelAllStartedSubJobs(report);
				} catch (Exception ee) {
					LOG.error("failed to cancel all sub jobs: "+ee.getMessage());
				}
				report.getMessages().add(e.getMessage());
				throw e;
			} finally {
				
				if(report!=null) {
					report.endReport();
					// The file name replaces '/' with '-' and is limited to 120 characters, e.g.
					// "A/B" becomes "report_A-B".
					String fname=StringUtil.getValidInvariantFileName("report_"+objectString.replace('/', '-'),120);
					File trf = report.writeReportToFile(dir, fname+".log");
					if(trf!=null) {
						LOG.debug("report written to "+ trf.getAbsolutePath());
					}
					report.storeReport(processId, fname);
					report.logReport();
					report.sendEnvelope(context, null);
				}
				if(logger!=null)
					logger.stop(store.getInStoreFile(structureId));
			}
			
			// Reached only when no exception escaped; each warning is written as one UTF-8 line to
			// warning.txt.
			if(warnings!=null && warnings.size()>0) {
				final String FILENAME="warning.txt";
				File warnFile=new File(dir,FILENAME);
				try (Writer writer = new OutputStreamWriter(new FileOutputStream(warnFile),"UTF-8")) {
					for(String m:warnings) {
						writer.write(m);
						writer.write(System.getProperty("line.separator"));
					}
					writer.flush();
				}
				LOG.info("Warning file written to '"+warnFile.getAbsolutePath()+"'");
			}
			
			if(warnings.isEmpty())
				context.setStatus(Status.SUCCESS);
			else
				context.setStatus(Status.WARNING);
			// Set last, so any earlier exception leaves it false and the process is closed as
			// FAILED.
			finishProcess=true;
			
		} catch (Throwable e) {
			// Throwable is caught so that Errors as well as exceptions record their message and
			// stack trace on the process.
			LOG.warn("transfer list failed: "+e.getMessage(), e);
			rc=false;
			if(processId!=null) {
				String msg=e.getMessage();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String s = sw.toString();
				context.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, msg, s);
			}
		} finally {
			// Failures while closing the process are only logged, so the context is still closed
			// and the task logger still ends.
			try {
				if(processId!=null)
					if(finishProcess) {
						if(warnings.isEmpty())
							context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.SUCCESS.getValue());
						else
							context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.WARNING.getValue());
					}
					else
						context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.FAILED.getValue());
			} catch (Exception e1) {
				LOG.error("failed to finish process: "+e1.getMessage(),e1);
			}
			if(context!=null)
				context.close();
			
			Tasklogger.endFunction(TDXListJobHandler.class.getName()+".handleJob");
		}
		return rc;
	}


}
