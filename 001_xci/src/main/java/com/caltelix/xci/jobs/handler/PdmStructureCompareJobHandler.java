/*
 * Runs one job that compares the PDM structure of the revision named by the UID parameter, using
 * the given revision and variant rules, through the StructureComparePdm service. handleJob has the
 * same frame as the single-configuration handler: it opens an operation context and an external
 * process record, checks the feature switch, and runs the service with cancel checks around it. It
 * then writes the report and any warnings to the structure's store directory and finishes the
 * process as SUCCESS, WARNING or FAILED. Unlike that handler, any failure of the compare fails the
 * whole job, and warnings come only from the service's own warning info.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobHandler;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.service.StructureComparePdm;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmStructureCompareJobHandler extends AbstractJobHandler
	implements JobHandler {
	
	private static final Logger LOG = LogManager.getLogger(PdmStructureCompareJobHandler.class);
	
	public PdmStructureCompareJobHandler(String id,
			Map<String, String> parameterMap) {
		super(id, parameterMap);
	}

	/**
	 * Uses the job id as the structure id, so, unlike the single-configuration handler, the value
	 * does not depend on the job parameters.
	 */
	@Override
	protected String buildStructureId() {
		return this.id;
	}	

	@Override
	public boolean handleJob(JobLogger jobLogger) {
		Tasklogger.startFunction(PdmStructureCompareJobHandler.class.getName()+".handleJob");
		boolean rc = true;
		List<String> warnings = new ArrayList<String>();
		LOG.debug("structureId [{}]", this.structureId);
		OperationContext operationCtx = OperationContextManager.get().createNewOperation(
				Activity.STRUCTURE_COMPARE_PDM_JOB, this.structureId+"-job");
		boolean processFinished = false;
		Long parentProcessId = null;
		Long externalProcessId = null;
		// The TempStore is closed when this try ends, before the catch and the finally run.
		try (TempStore tempStore = new TempStore(operationCtx.getAdminSettings().getAdministration().getTempDir())) {
			if (jobLogger != null) {
				jobLogger.start(id);
			}
			// A non-numeric value throws before the external process exists, so no process error
			// is recorded and no process is finished.
			if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
				parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
			}
			operationCtx.setStatus(Status.RUNNING);
			String objectString = parameterMap.get("OBJECT_STRING");
			String user = parameterMap.get("USER");
			externalProcessId = operationCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
					com.caltelix.xci.process.Activity.RUNNING.getValue(),
					com.caltelix.xci.process.Status.RUNNING.getValue(),
					Activity.STRUCTURE_COMPARE_PDM_JOB.name()+" "+objectString,
					user, 
					this.id, 
					parentProcessId);
			// Missing settings count as enabled here: the job stops only when the
			// structure-compare feature is present and explicitly switched off. For example, null
			// features let the job run, while isEnabled false throws and the process ends as
			// FAILED.
			if ((Settings.general().getFeatures() != null)
					&& (Settings.general().getFeatures().getStructureCompare() != null)
					&& (Settings.general().getFeatures().getStructureCompare().isEnabled() == false)) {
				throw new IllegalAccessException("Structure compare is disabled!");
			}
			String strRevisionType = parameterMap.get("TYPE");
			LOG.debug("type ["+strRevisionType+"]");
			String uidPdm = parameterMap.get("UID");
			LOG.debug("uid ["+uidPdm+"]");
			// The rule UIDs go to the service as raw strings, and an absent parameter is passed on
			// as null.
			String revisionRule = parameterMap.get("REVISION_RULE_UID");
			LOG.debug("revisionRule ["+revisionRule+"]");
			String variantRule = parameterMap.get("VARIANT_RULE_UID");
			LOG.debug("variantRule ["+variantRule+"]");
			String strCheckTdxData = parameterMap.get("CHECK_TDX_DATA");
			LOG.debug("checkTdxData ["+strCheckTdxData+"]");
			// Boolean.valueOf gives true only for "true" in any letter case; null or any other
			// text gives false.
			boolean checkTdxData = Boolean.valueOf((strCheckTdxData));
			String strCheckDocuments = parameterMap.get("CHECK_DOCUMENTS");
			LOG.debug("checkDocuments ["+strCheckDocuments+"]");
			boolean checkDocuments = Boolean.valueOf((strCheckDocuments));
			String reportTitle = "Structure Compare PDM";
			String reportDescription = "Job ID: ["+this.id+"] ["+objectString+"]";
			Report report = new Report(
					reportTitle,
					reportDescription);
			operationCtx.getTransactionContext().getAdapter().getJob().updateStructureId(this.id, this.structureId);
			StructureStore structureStore = new StructureStore(operationCtx.getAdminSettings().getAdministration().getPersistentDir());
			File inStoreDir = structureStore.getInStoreFile(this.structureId);
			inStoreDir.mkdirs();
			// Emptied so that the report and warning file of this run stand alone in the
			// directory.
			FileUtil.cleanDirectory(inStoreDir);
			try { 			
				IPdmSession pdmSession = operationCtx.getPdmSession();
				terminateIfJobIsCancelled();
				IPdmModelObject revision = pdmSession.getModelObjectProxy(uidPdm);				
				// An unknown UID fails the whole job, as a failed compare does.
				if (revision == null) {
					throw new PdmStructureCompareException("Failed to get Model Object for ["+uidPdm+"]");
				}
				
				try {
					terminateIfJobIsCancelled();
					StructureComparePdm.ServiceParameters parametersCompare = new StructureComparePdm.ServiceParameters();
					parametersCompare.report = report;
					parametersCompare.structureId = this.structureId;
					parametersCompare.revision = revision;
					parametersCompare.parentOperationCtx = operationCtx;
					parametersCompare.revisionRule = revisionRule;
					parametersCompare.variantRule = variantRule;
					parametersCompare.checkTdxData = checkTdxData;
					parametersCompare.checkDocuments = checkDocuments;
					StructureComparePdm.ServiceStatus compareServiceStatus = 
						new StructureComparePdm(operationCtx.getPdmLogoutSession(),
								parametersCompare).doCompareStructure();
					compareServiceStatus.appendWarningInfo(warnings);
					if (!compareServiceStatus.getStatus().isSuccessful()) {
						Throwable th = compareServiceStatus.getDetail();
						throw new PdmStructureCompareException(
								"Failed to structure compare Pdm. "+(th != null?th.getMessage():""), th);
					}
					terminateIfJobIsCancelled();
				} catch (XciCancelException ex) {
					report.getMessages().add(ex.getMessage());
					throw ex;
				} 
				catch (Exception ex) {
					String msg = "structure compare failed for ["+revision+"]: "+ex.getMessage();
					LOG.warn(msg, ex);
					throw new PdmStructureCompareException(msg, ex);
				}
				report.setSuccess(true);
				
			} finally { 
				if (report != null) {
					report.endReport();					
					String filename = "report_"+objectString.replace('/', '-');
					filename = StringUtil.getValidInvariantFileName(filename, 120);
					File reportFile = report.writeReportToFile(
							inStoreDir,
							filename+".log");
					if (reportFile != null) {
						LOG.debug("report written to "+reportFile.getAbsolutePath());
					}
					report.storeReport(externalProcessId, filename);
					report.logReport();
					report.sendEnvelope(operationCtx, null);
				}
				if (jobLogger != null) {
					jobLogger.stop(structureStore.getInStoreFile(structureId));
				}
			}
				
			// Each warning goes on its own line in warning.txt, UTF-8 encoded, next to the report.
			if (warnings != null && warnings.size() > 0) {
		        File f = new File(inStoreDir, "warning.txt");
		        try (Writer writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8"))
		        {
		        	for (String warnMessage : warnings) {
		        		writer.write(warnMessage);
		        		writer.write(System.getProperty("line.separator"));
		        	}
			        writer.flush();
				}
		        LOG.info("Warning file written to '"+f.getAbsolutePath()+"'");
			}
			// Any warning from the service turns SUCCESS into WARNING for both the operation and,
			// in the finally, the process.
			if (warnings.isEmpty()) {
				operationCtx.setStatus(Status.SUCCESS);
			}
			else {
				operationCtx.setStatus(Status.WARNING);
			} 			
			// Reached only when the body completes; the finally reads it to choose between
			// SUCCESS/WARNING and FAILED.
			processFinished = true;
		}
		catch (Throwable ex) {
			// Throwable so that errors such as OutOfMemoryError are reported too
			LOG.warn("structure compare pdm failed: "+ex.getMessage(), ex);
			// The message and the full stack trace are stored on the process record only once that
			// record exists.
			rc = false;
			if (externalProcessId != null) {
				String sError = ex.getMessage();
				final Writer writer = new StringWriter();
				final PrintWriter pw = new PrintWriter(writer);
				ex.printStackTrace(pw);
				String sStackTrace = writer.toString();
				operationCtx.getTransactionContext().getAdapter().getProcessInfo().setProcessError(externalProcessId, sError, sStackTrace);
			}
		}
		finally {
			// Failures while finishing the process are only logged, so closing the context and
			// ending the task log still happen.
			try {
				if (externalProcessId != null) {
					if (processFinished) {
						if (warnings.isEmpty()) {
							operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(externalProcessId,
								com.caltelix.xci.process.Activity.FINISHED.getValue(), 
								com.caltelix.xci.process.Status.SUCCESS.getValue());
						}
						else {
							operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(externalProcessId,
									com.caltelix.xci.process.Activity.FINISHED.getValue(), 
									com.caltelix.xci.process.Status.WARNING.getValue());
						}
					}
					else {
						operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(externalProcessId,
								com.caltelix.xci.process.Activity.FINISHED.getValue(), 
								com.caltelix.xci.process.Status.FAILED.getValue());						
					}
				}
			}
			catch (Exception ex) {
				LOG.error("failed to finish process: "+ex.getMessage(), ex);
			}
			if (operationCtx != null) {
				operationCtx.close();
			}
			Tasklogger.endFunction(PdmStructureCompareJobHandler.class.getName()+".handleJob");		
		}		
		return rc;
	}

	/**
	 * Failure raised by the compare handler itself; it wraps the service detail or the caught
	 * exception as its cause.
	 */
	private static class PdmStructureCompareException extends XciException 
	{
		public PdmStructureCompareException(String msg) {
			super(msg);
		}
		
		public PdmStructureCompareException(String msg, Throwable th) {
			super(msg, th);
		}
	}

}
