/*
 * Runs one job that carries a single PDM configuration object, named by the UID parameter, into
 * 3DX by exporting it from PDM to a file and then importing that file. handleJob opens an
 * operation context and an external process record, checks the feature switch, then runs export
 * and import in that order, checking for cancellation between steps. A failed export or import
 * only becomes a warning, while cancellation and setup errors fail the job. The report and any
 * warnings are written to the structure's store directory, and the external process is finished as
 * SUCCESS, WARNING or FAILED depending on whether the body completed and whether it produced
 * warnings.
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
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.ExportConfigurationObjectFromPdm;
import com.caltelix.xci.service.ImportConfigurationObjectTo3DX;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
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

public class PdmSingleConfigurationJobHandler extends AbstractJobHandler 
	implements JobHandler {
	
	private static final Logger LOG = LogManager.getLogger(PdmSingleConfigurationJobHandler.class);
	
	public PdmSingleConfigurationJobHandler(String id,
			Map<String, String> parameterMap) {
		super(id, parameterMap);
	}
	
	/**
	 * Uses the UID parameter as the structure id, whereas the compare handler uses the job id.
	 */
	@Override
	protected String buildStructureId() {
		return parameterMap.get("UID");
	}	
	
	@Override
	public boolean handleJob(JobLogger jobLogger) {
		Tasklogger.startFunction(PdmSingleConfigurationJobHandler.class.getName()+".handleJob");
		boolean rc = true;
		List<String> warnings = new ArrayList<String>();
		LOG.debug("structureId [{}]", this.structureId);
		// The outer finally closes this context on every exit after this point, including a thrown
		// Error.
		OperationContext operationCtx = OperationContextManager.get().createNewOperation(
				Activity.TRANSFER_SINGLE_CONFIGURATION_TO_3DX, this.structureId+"-job");
		boolean processFinished = false;
		Long parentProcessId = null;
		Long externalProcessId = null;
		try (TempStore tempStore = new TempStore(operationCtx.getAdminSettings().getAdministration().getTempDir())) {
			if (jobLogger != null) {
				jobLogger.start(id);
			}
			// A non-numeric value makes Long.valueOf throw before the external process exists, so
			// the outer catch logs it but records no process error and finishes no process.
			if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
				parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
			}
			operationCtx.setStatus(Status.RUNNING);
			String objectString = parameterMap.get("OBJECT_STRING");
			String user = parameterMap.get("USER");
			// From here on externalProcessId is set, so any later failure is stored on the process
			// record and the process ends as FAILED.
			externalProcessId = operationCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
					com.caltelix.xci.process.Activity.RUNNING.getValue(),
					com.caltelix.xci.process.Status.RUNNING.getValue(),
					Activity.TRANSFER_SINGLE_CONFIGURATION_TO_3DX.name()+" "+objectString,
					user, 
					this.id, 
					parentProcessId);
			// Missing settings count as disabled here: the transfer runs only when the
			// configuration-export feature is present and enabled. The IllegalAccessException
			// fails the job through the outer catch.
			if ((Settings.general().getFeatures() == null)
					|| (Settings.general().getFeatures().getConfigurationExportFromPDM() == null)
					|| (Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled() == false)) {
				throw new IllegalAccessException("Configuration transfer from PDM to 3DEXPERIENCE is disabled!");
			}
			// TYPE is only logged and plays no part in the transfer.
			String type = parameterMap.get("TYPE");
			LOG.debug("configuration type ["+type+"]");
			String uidPdm = parameterMap.get("UID");
			LOG.debug("uid ["+uidPdm+"]");
			String strForce = parameterMap.get("FORCE");
			LOG.debug("force ["+strForce+"]");
			// Only the text "true", in any letter case, turns force mode on; null, "yes" or "1"
			// leave it off.
			boolean isForceMode = false;
			if ((strForce != null) && strForce.equalsIgnoreCase("true")) {
				isForceMode = true;
			}
			String reportTitle = "Transport Configuration Object from PDM to 3DX";
			String reportDescription = "Job ID: ["+this.id+"] ["+objectString+"]";
			Report report = new Report(
					reportTitle,
					reportDescription);
			operationCtx.getTransactionContext().getAdapter().getJob().updateStructureId(this.id, this.structureId);
			StructureStore structureStore = new StructureStore(operationCtx.getAdminSettings().getAdministration().getPersistentDir());
			File inStoreDir = structureStore.getInStoreFile(this.structureId);
			// The directory is created if absent and then emptied, so the report and warning file
			// never mix with files left by an earlier run under the same structure id.
			inStoreDir.mkdirs();
			FileUtil.cleanDirectory(inStoreDir);
			try { 			
				IPdmSession pdmSession = operationCtx.getPdmSession();
				terminateIfJobIsCancelled();
				IPdmModelObject cfgPmo = pdmSession.getModelObjectProxy(uidPdm);				
				String cfgName = PdmSystem.getInstance().getObjectStringValue(pdmSession, cfgPmo);
				if (cfgPmo == null) {
					throw new PdmSingleConfigurationTo3DXException("Failed to get Model Object for ["+uidPdm+"]");
				}
				
				// Import reads exactly the file that export produced, so export must succeed and
				// leave that file on disk first; the cancel checks after each service stop the job
				// between steps.
				try {
					ExportConfigurationObjectFromPdm.ServiceParameters parameters = new ExportConfigurationObjectFromPdm.ServiceParameters();
					parameters.report = report;
					parameters.structureId = this.structureId;
					parameters.configurationPmo = cfgPmo;
					parameters.parentOperationCtx = operationCtx;
					parameters.isForce = isForceMode;
					ExportConfigurationObjectFromPdm.ServiceStatus exportServiceStatus = 
						new ExportConfigurationObjectFromPdm(operationCtx.getPdmLogoutSession(),
								parameters).exportConfigurationObjectFromPdm();
					exportServiceStatus.appendWarningInfo(warnings);
					if (!exportServiceStatus.getStatus().isSuccessful()) {
						Throwable th = exportServiceStatus.getDetail();
						throw new PdmSingleConfigurationTo3DXException(
								"Failed to export configuration object from Pdm. "+(th != null?th.getMessage():""), th);
					}
					terminateIfJobIsCancelled();
					File exportConfigurationFile = exportServiceStatus.getExportConfigurationFile();
					if ((exportConfigurationFile == null) || (!exportConfigurationFile.exists())) {
						throw new PdmSingleConfigurationTo3DXException(
								"export configuration object result ["+((exportConfigurationFile != null)?exportConfigurationFile.getAbsolutePath():"")+"] not found");
					}
					ImportConfigurationObjectTo3DX.ServiceParameters parametersImport = new ImportConfigurationObjectTo3DX.ServiceParameters();
					parametersImport.report = report;
					parametersImport.structureId = this.structureId;
					parametersImport.configurationFile = exportConfigurationFile;
					parametersImport.parentOperationCtx = operationCtx;
					parametersImport.isForce = isForceMode;
					parametersImport.parentName = null;
					parametersImport.cfgName = cfgName;
					ImportConfigurationObjectTo3DX.ServiceStatus importServiceStatus = 
						new ImportConfigurationObjectTo3DX(parametersImport).importConfigurationObjectToPdm();
					importServiceStatus.appendWarningInfo(warnings);
					if (!importServiceStatus.getStatus().isSuccessful()) {
						Throwable th = importServiceStatus.getDetail();
						throw new PdmSingleConfigurationTo3DXException(
								"Failed to import configuration object to 3DXPERIENCE. "+(th != null?th.getMessage():""), th);
					}
					terminateIfJobIsCancelled();					
				}
				catch (XciCancelException ex) {
					throw ex;
				}
				catch (Exception ex) {
					String msg = "transfer configuration object failed for ["+cfgPmo+"]: "+ex.getMessage();
					LOG.warn(msg, ex);
					warnings.add(msg);
				}
				report.setSuccess(true);
				
			} catch (XciCancelException ex) {
				report.getMessages().add(ex.getMessage());
				throw ex;
			} 
			finally { 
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
				
			// Warnings go one per line, UTF-8 encoded, into warning.txt beside the report.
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
			// Any warning turns SUCCESS into WARNING; the process status in the finally follows
			// the same rule.
			if (warnings.isEmpty()) {
				operationCtx.setStatus(Status.SUCCESS);
			}
			else {
				operationCtx.setStatus(Status.WARNING);
			} 			
			// Set only when the body runs to its end; the finally uses it to choose between
			// SUCCESS/WARNING and FAILED.
			processFinished = true;
		}
		catch (Throwable ex) {
			// Throwable so that errors such as OutOfMemoryError are reported too
			LOG.warn("transfer configuration failed: "+ex.getMessage(), ex);
			// The stack trace is rendered to a string so it can be stored with the message as the
			// process error.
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
			// Failures while finishing the process are only logged, so they cannot replace the
			// job's outcome or stop the context from being closed.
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
			Tasklogger.endFunction(PdmSingleConfigurationJobHandler.class.getName()+".handleJob");		
		}		
		return rc;
	}
	
	/**
	 * Failure raised by the handler itself, which carries the service's detail throwable as its
	 * cause when there is one.
	 */
	private static class PdmSingleConfigurationTo3DXException extends XciException 
	{
		private static final long serialVersionUID = -1528328032967474245L;

		public PdmSingleConfigurationTo3DXException(String msg) {
			super(msg);
		}
		
		public PdmSingleConfigurationTo3DXException(String msg, Throwable th) {
			super(msg, th);
		}
	}	 
}
