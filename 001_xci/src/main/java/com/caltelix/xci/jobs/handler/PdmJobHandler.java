/*
 * Runs one transfer job for a single PDM object from start to end. It reads the job parameters,
 * records a process entry and resolves the object by UID. Then, holding a persistent lock on the
 * structure id, it runs a fixed chain of services: read, coexistence processing, download,
 * optional conversion and preprocessing, validation, metadata conversion, import, configuration
 * import and location-of-control change. Every service gets the same OperationContext, Report,
 * structure id and warning list, and a cancellation check follows each one. While export
 * validation is enabled, failures in the early steps are collected rather than thrown, and the
 * collected result decides whether the job stops before metadata conversion. Finally blocks write
 * the report, set the process status, send the wait and user notifications and close the context.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobHandler;
import com.caltelix.xci.locks.LockManager;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.ChangeLocationOfControl;
import com.caltelix.xci.service.ConvertMetadata;
import com.caltelix.xci.service.DirectImportStructure;
import com.caltelix.xci.service.DoPreprocessing;
import com.caltelix.xci.service.DownloadPdmStructure;
import com.caltelix.xci.service.ExportUtil;
import com.caltelix.xci.service.FileConversion;
import com.caltelix.xci.service.FinishPreprocessing;
import com.caltelix.xci.service.ImportDesignToTDX;
import com.caltelix.xci.service.ImportOccurrenceConfigurationToTDX;
import com.caltelix.xci.service.NXPowerByFileConversion;
import com.caltelix.xci.service.NXPreprocessing;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.PreparePreprocessing;
import com.caltelix.xci.service.ProcessCoexistenceXpdmXml;
import com.caltelix.xci.service.ReadPdmStructure;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.TDXImportModeType;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;
import com.caltelix.xci.xtgw.txconversion.ListOfObjectBaseBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Job handler whose structure id comes from the UID or DOC_OBID_LIST parameters, or falls back to
 * the job id. The structure id keys the persistent store directory, the lock and the cleanup.
 */
public class PdmJobHandler extends AbstractJobHandler implements JobHandler {

	private static final Logger LOG = LogManager.getLogger(PdmJobHandler.class);

	/**
	 * Job handler for PDM events.
	 * @param id Job ID.
	 * @param parameterMap Job parameters.
	 */
	public PdmJobHandler(String id, Map<String,String> parameterMap) {
		super(id, parameterMap);
	}

	@Override
	protected String buildStructureId() {
		// Delegates to getStructureId with this job's own parameters and id, so a job with neither
		// UID nor DOC_OBID_LIST gets its job id as structure id.
		return getStructureId(parameterMap,id);
	}

	/**
	 * Main entry point for file transfer from PDM.
	 *
	 * @return {@code true} in case success
	 */
	@Override
	public boolean handleJob(JobLogger jobLog) {
		// Paired with Tasklogger.endFunction in the outer finally under the same name string;
		// change both together.
		Tasklogger.startFunction("PdmEventHandler.handleJob");

		// Reassigned on both the success and the failure path; the outer finally reads it to
		// choose between the SUCCESS/WARNING and FAILED process states.
		boolean success = true;
		// One list is shared by every service through appendWarningInfo. If it is non-empty after
		// a successful run, the process ends as WARNING and warning.txt is written.
		List<String> warnings = new ArrayList<>();

		OperationContext ctx;
		String externalId = null;
		// Created before the try so that the outer finally can always close it; the operation is
		// named after the structure id with a "-job" suffix.
		ctx = OperationContextManager.get().createNewOperation(Activity.TRANSFER_PDM_TO_3DX, structureId + "-job");

		// Rooted at the configured persistent directory and keyed by structure id; used for the
		// validation output, the report file, warning.txt and the job log stop.
		StructureStore store = new StructureStore(ctx.getAdminSettings().getAdministration().getPersistentDir());
		// Stays null until startNewProcess returns, so failures before that point record no
		// process error and call no finishProcess.
		Long processId = null;
		String user=null;
		String objectString=null;

		try {
			if (jobLog!=null) {
				jobLog.start(id);
			}
			Long parentProcessId = null;
			if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
				// Optional; a non-numeric value throws NumberFormatException, which the outer
				// catch turns into a failed job before any process entry exists.
				parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
			}
			ctx.setStatus(Status.RUNNING);
			objectString = parameterMap.get("OBJECT_STRING");
			user = parameterMap.get("USER");
			// The process description joins the activity name and the OBJECT_STRING parameter; for
			// example, "P-100/A" gives "TRANSFER_PDM_TO_3DX P-100/A".
			processId = ctx.getTransactionContext()
					.getAdapter()
					.getProcessInfo()
					.startNewProcess(com.caltelix.xci.process.Activity.RUNNING.getValue(),
							com.caltelix.xci.process.Status.RUNNING.getValue(),
							Activity.TRANSFER_PDM_TO_3DX.name() + " " + objectString, user, id, parentProcessId);
			// Runs after the process is registered, so a disabled feature shows up as a failed
			// process. Only an explicit disabled setting blocks the job; if the features or the
			// SendTo3DX entry are missing, the transfer is allowed.
			if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getSendTo3DX()!=null && !Settings.general().getFeatures().getSendTo3DX().isEnabled()) {
				throw new IllegalAccessException("Transfer from PDM to 3DEXPERIENCE is disabled!");
			}

			// Get UID eventUID from EventArguments and get Object (Part, ...)
			IPdmLogoutSession pdmSession = ctx.getPdmLogoutSession();
			String eventUID = parameterMap.get("UID");
			// The UID is required, both here and as the preferred source of the structure id.
			if (StringUtil.isNullOrEmpty(eventUID)) {
				String message = "Job arguments invalid, UID: [" + eventUID + "]";
				LOG.error(message);
				throw new PdmJobHandlerException(message);
			}

			// The proxy call does not check that the object exists; a null result is treated as
			// invalid job input.
			IPdmModelObject theObject = pdmSession.getModelObjectProxy(eventUID);
			if (theObject == null) {
				String message = "Job arguments invalid, cannot get PDM Oject for UID: [" + eventUID + "]";
				LOG.error(message);
				throw new PdmJobHandlerException(message);
			}

			// PdmExportValidation preCheck
			ExportWithStateFilterType exportWithStateFilter =
					(ctx.getGeneralSettings().getPdm()!=null) ? ctx.getGeneralSettings().getPdm().getExportWithStateFilter() : null;
			// The state filter runs only when the PDM settings exist and the filter is enabled;
			// the configured value is passed as it stands to ExportUtil.checkPdmStates.
			if (exportWithStateFilter != null && exportWithStateFilter.isEnabled()) {
				String validStates = exportWithStateFilter.getValue();
				LOG.debug("Checking for valid states");
				ExportUtil.checkPdmStates(LOG, pdmSession, theObject, validStates);
			}

			String removeExistingNotProvided = parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED");
			LOG.debug("remove_existing_not_provided [" + removeExistingNotProvided +"]");
			// If absent or empty, this defaults to true. Any other value except a case-insensitive
			// "true" becomes false; for example, "yes" gives false.
			if (StringUtil.isNullOrEmpty(removeExistingNotProvided)) {
				removeExistingNotProvided = "true";
			}
			boolean remExParam = Boolean.valueOf(removeExistingNotProvided);

			String transferLOCParam = parameterMap.get("TRANSFER_LOC");
			LOG.debug("transfer_loc [" + transferLOCParam +"]");
			// Boolean.valueOf(null) is false, so without TRANSFER_LOC step 10 does not run.
			boolean transferLOC = Boolean.valueOf(transferLOCParam);

			String forceParam = parameterMap.get("FORCE");
			LOG.debug("force [" + forceParam +"]");
			// FORCE defaults to false when missing or empty.
			boolean force = false;
			if (!StringUtil.isNullOrEmpty(forceParam)) {
				force = Boolean.valueOf(forceParam);
			}

			// Revision and variant rule UIDs go to the read step as raw strings and may be null.
			String revisionRuleParam = parameterMap.get("REVISION_RULE_UID");
			LOG.debug("revisionRule [" + revisionRuleParam +"]");

			String variantRuleParam = parameterMap.get("VARIANT_RULE_UID");
			LOG.debug("variantRule [" + variantRuleParam +"]");

			String sendConfParam = parameterMap.get("SEND_CONFIGURATION");
			LOG.debug("sendConfiguration [" + sendConfParam +"]");
			boolean sendConfiguration = false;
			if (!StringUtil.isNullOrEmpty(sendConfParam)) {
				sendConfiguration = Boolean.parseBoolean(sendConfParam);
			}
			// Check if Configuration Export from PDM is enabled
			if (sendConfiguration == true) {
				// Unlike the SendTo3DX check above, this needs the feature to be configured and
				// enabled: a missing setting means configuration export is refused.
				if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getConfigurationExportFromPDM()==null
						|| !Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
					throw new IllegalAccessException("Configuration transfer from PDM to 3DEXPERIENCE is disabled!");
				}
			}

			// The structure id is stored on the job record before the lock is requested.
			ctx.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);

			LockManager lockManager = LockManager.getInstance(LockManager.LockType.PERSISTENT);
			// The lock covers only this structure id and is owned by the job id. It is held for
			// the whole pipeline and released when this try-with-resources block exits, normally
			// or by exception.
			try (LockManager.LockHandle lockHandle = lockManager.acquireLock(Set.of(structureId), id)) {
				// The report title names the object by type, part id and revision as the PDM
				// system reports them.
				String theObjDesc = theObject.getType() + " " + PdmSystem.getInstance().getPartIdValue(pdmSession, theObject)
						+ " " + PdmSystem.getInstance().getRevisionIdValue(pdmSession, theObject);
				String reportTitle = "Transfer Design from " + PdmSystem.getInstance().getType().toString()
						+ " to 3DX [" + theObjDesc + "]";
				String reportBody = "Job ID: [" + id + "] \nStructure ID: [" + structureId + "] [" + objectString + "]";
				Report report = new Report(reportTitle, reportBody);

				try {

					// finalForce and force always hold the same value; steps 1 to 6 read
					// finalForce and the later steps read force.
					boolean finalForce = force;
					// The validation object is built whether or not validation is enabled;
					// validationEnabled() decides whether step failures are collected in it or
					// rethrown.
					PdmExportValidationObject pdmValidation = new PdmExportValidationObject(ctx.getGeneralSettings(), ctx.getPdmSession());


					ReadPdmStructure.ServiceStatus readStatus = null;

					// A cancellation detected here or after any step ends up in the
					// XciCancelException handler below, which adds its message to the report.
					terminateIfJobIsCancelled();
					// step 1: read PDM structure
					XpdmXml xpdmXml = null;
					XpdmXml loobXpdmXml = null;
					try {

						// The read parameters start from the raw job parameters; the fields set
						// below override them with the values parsed and checked above.
						ReadPdmStructure.ServiceParameters readParams = new ReadPdmStructure.ServiceParameters(parameterMap);
						readParams.isForce = finalForce;
						readParams.removeExistingNotProvided = remExParam;
						readParams.report = report;
						readParams.structureId = structureId;
						readParams.parentOperationCtx = ctx;
						readParams.validationObject = pdmValidation;
						readParams.isSendConfiguration = sendConfiguration;
						readParams.revisionRule = revisionRuleParam;
						readParams.variantRule = variantRuleParam;
						readParams.jobId = id;

						readStatus = new ReadPdmStructure(ctx.getPdmLogoutSession(), readParams).doReadStructure();
						readStatus.appendWarningInfo(warnings);
						// An unsuccessful status becomes an exception that carries the service's
						// detail as cause. If there is no detail, the message suffix is empty.
						if (!readStatus.getStatus().isSuccessful()) {
							Throwable detail = readStatus.getDetail();
							throw new PdmJobHandlerException("Failed to read the pdm structure. " + (detail!=null ? detail.getMessage(): ""), detail);
						}

						// externalId is kept for report.sendEnvelope in the report finally; it
						// stays null if the read fails.
						externalId = readStatus.getExternalId();
						xpdmXml = readStatus.getResultXpdmXml();
						loobXpdmXml = readStatus.getLoobXpdmXml();

						terminateIfJobIsCancelled();

					} catch (Exception e) {
						// With validation enabled, the error is recorded and whatever partial XML
						// the read status holds is kept, so the later steps still run and can add
						// more errors. Without validation, the job aborts. If the read service
						// itself threw before returning, readStatus is null and both documents
						// stay null.
						if (pdmValidation != null && pdmValidation.validationEnabled()) {
							if (readStatus != null) {
								xpdmXml = readStatus.getResultXpdmXml();
								loobXpdmXml = readStatus.getLoobXpdmXml();
							}
							LOG.error("adding error to validation error: " + e.getMessage(), e);
							pdmValidation.otherError(e.getMessage(), false);
						} else {
							throw e;
						}
					}

					// When the read reports the process as complete, steps 2 to 10 are skipped:
					// only the validation result is written and checked, and the report is still
					// marked successful.
					if (readStatus != null && readStatus.isProcessComplete()) {
						if (pdmValidation != null && pdmValidation.validationEnabled()) {
							File ooRoot = store.getInStoreFile(structureId);
							pdmValidation.writeValidation(id,ooRoot );
							if (pdmValidation.hasError()) {
								String errMessage = "Export Validation failed for [" + objectString + "], " + pdmValidation.getSummary();
								LOG.error(errMessage);
								pdmValidation.logError( LOG );
								throw new PdmJobHandlerException(errMessage);
							}
						}
					} else {
						// With validation enabled, a missing read result is replaced by an empty
						// document so that the remaining steps can run and collect errors;
						// otherwise the job fails here.
						if (xpdmXml == null) {
							// check if only required for Validation
							if (pdmValidation != null && pdmValidation.validationEnabled()) {
								xpdmXml= XpdmXml.newXpdmXml();
							} else {
								throw new PdmJobHandlerException("No ReadPdmStructure XpdmXml result.");
							}
						}
						// step 2: process V6 coexistence xpdm xml
						boolean isConvertV5Preprocessing = false;
						// V5 preprocessing is selected just by the presence of the
						// V5ToV6Preprocessing admin entry; there is no enabled flag.
						if (ctx.getAdminSettings().getCOMReconV5() != null && ctx.getAdminSettings().getCOMReconV5().getV5ToV6Preprocessing() != null) {
							isConvertV5Preprocessing = true;
						}

						// do not process Coexistence XpdmXml in case of disabled
						Conversion.CoexistenceXpdmXmlProcessing coexUpdate = ctx.getGeneralSettings().getConversion().getCoexistenceXpdmXmlProcessing();
						// Coexistence processing runs unless its setting exists and is marked
						// disabled.
						if (coexUpdate == null || !coexUpdate.isDisabled()) {
							try {
								ProcessCoexistenceXpdmXml.ServiceParameters processCoexistenceXpdmXmlParams = new ProcessCoexistenceXpdmXml.ServiceParameters();
								processCoexistenceXpdmXmlParams.structureId = structureId;
								processCoexistenceXpdmXmlParams.xpdmXml = xpdmXml;
								processCoexistenceXpdmXmlParams.isForce = finalForce;
								processCoexistenceXpdmXmlParams.parentOperationCtx = ctx;
								processCoexistenceXpdmXmlParams.report = report;
								ProcessCoexistenceXpdmXml.ServiceStatus processStat = new ProcessCoexistenceXpdmXml(processCoexistenceXpdmXmlParams).doProcessXpdmxml();
								processStat.appendWarningInfo(warnings);
								if (!processStat.getStatus().isSuccessful()) {
									Throwable detail = processStat.getDetail();
									throw new PdmJobHandlerException("Failed to process the xpdm xml. " + (detail!=null ? detail.getMessage(): ""), detail);
								}

								// The processed document replaces xpdmXml for all later steps. If
								// this step fails in validation mode, the earlier document stays
								// in use.
								xpdmXml = processStat.getResultXpdmXml();

								terminateIfJobIsCancelled();
							} catch (Exception e) {
								if (pdmValidation != null && pdmValidation.validationEnabled()){
									LOG.error("adding error to validation error: " + e.getMessage(), e);
									pdmValidation.otherError(e.getMessage(), false);
								} else {
									throw e;
								}
							}
						}
						//step 3: download Stuff
						try {
							DownloadPdmStructure.ServiceParameters downStructParams = new DownloadPdmStructure.ServiceParameters();
							downStructParams.files = null;
							downStructParams.xpdmXml = xpdmXml;
							downStructParams.report = report;
							downStructParams.structureId = structureId;
							downStructParams.isForce = finalForce;
							downStructParams.parentOperationCtx = ctx;
							downStructParams.validationObject = pdmValidation;
							downStructParams.jobId = id;

							DownloadPdmStructure.ServiceStatus downloadPdmStructureStatus =
									new DownloadPdmStructure(ctx.getPdmLogoutSession(), downStructParams).doDownloadStructure();
							downloadPdmStructureStatus.appendWarningInfo(warnings);
							if (!downloadPdmStructureStatus.getStatus().isSuccessful()) {
								Throwable detail = downloadPdmStructureStatus.getDetail();
								throw new PdmJobHandlerException("Failed to download files. " + (detail!=null ? detail.getMessage(): ""), detail);
							}
							terminateIfJobIsCancelled();
						} catch (Exception e) {
							if (pdmValidation != null && pdmValidation.validationEnabled()){
								LOG.error("adding error to validation error: " + e.getMessage(), e);
								pdmValidation.otherError(e.getMessage(), false);
							} else {
								throw e;
							}
						}

						//step 4: file conversion
						if (ctx.getAdminSettings().getFileConversion() != null) {
							try {
								FileConversion.ServiceParameters fileConversionParams = new FileConversion.ServiceParameters();
								fileConversionParams.structureId = structureId;
								fileConversionParams.isForce = finalForce;
								fileConversionParams.parentOperationCtx = ctx;
								fileConversionParams.report = report;
								fileConversionParams.jobId = id;

								FileConversion.ServiceStatus fileConversionStatus = new FileConversion(fileConversionParams).doFileConversion();
								fileConversionStatus.appendWarningInfo(warnings);
								if (!fileConversionStatus.getStatus().isSuccessful()) {
									Throwable detail = fileConversionStatus.getDetail();
									throw new PdmJobHandlerException("Failed to run file conversion. " + (detail!=null ? detail.getMessage(): ""), detail);
								}
								terminateIfJobIsCancelled();
							} catch (Exception e) {
								if (pdmValidation != null && pdmValidation.validationEnabled()){
									LOG.error("adding error to validation error: {}", e.getMessage(), e);
									pdmValidation.otherError(e.getMessage(), false);
								} else {
									throw e;
								}
							}
						}




						// The same map instance goes to FinishPreprocessing and later to
						// ConvertMetadata, so whatever the first leaves in it reaches the second.
						// It stays empty when preprocessing is skipped.
						HashMap<String, String> idElectricTypeMapping = new HashMap<>();
						// The three preprocessing services share one try block, so a failure in
						// prepare or do skips the remaining sub-steps. A document without product
						// structure roots skips them all.
						if (isConvertV5Preprocessing && !xpdmXml.getProductStructure().getRoots().isEmpty()) {
							// Prepare Preprocessing
							try {
								PreparePreprocessing.ServiceParameters preProcParams = new PreparePreprocessing.ServiceParameters();
								preProcParams.structureId = structureId;
								preProcParams.isForce = finalForce;
								preProcParams.parentOperationCtx = ctx;
								preProcParams.report = report;
								preProcParams.jobId = id;


								PreparePreprocessing.ServiceStatus preProcess
										= new PreparePreprocessing(preProcParams).doPreparePreprocessing();
								preProcess.appendWarningInfo(warnings);
								if (!preProcess.getStatus().isSuccessful()) {
									Throwable detail = preProcess.getDetail();
									throw new PdmJobHandlerException("Failed to prepare the preprocessing. " + (detail!=null ? detail.getMessage():""), detail);
								}
								terminateIfJobIsCancelled();

								// Do Preprocessing
								DoPreprocessing.ServiceParameters doPreProcParams = new DoPreprocessing.ServiceParameters();
								doPreProcParams.structureId = structureId;
								doPreProcParams.isForce = finalForce;
								doPreProcParams.parentOperationCtx = ctx;
								doPreProcParams.report = report;
								doPreProcParams.jobId = id;


								DoPreprocessing.ServiceStatus doPreprocess
										= new DoPreprocessing(doPreProcParams).doPreprocessing();
								doPreprocess.appendWarningInfo(warnings);
								if (!doPreprocess.getStatus().isSuccessful()) {
									Throwable detail = doPreprocess.getDetail();
									throw new PdmJobHandlerException("Failed to do the preprocessing. " + (detail!=null ? detail.getMessage(): ""), detail);
								}
								terminateIfJobIsCancelled();

								//Finish Preprocessing
								FinishPreprocessing.ServiceParameters fnPreProcParams = new FinishPreprocessing.ServiceParameters();
								fnPreProcParams.structureId = structureId;
								fnPreProcParams.isForce = finalForce;
								fnPreProcParams.parentOperationCtx = ctx;
								fnPreProcParams.report = report;
								fnPreProcParams.idElectricTypeMapping = idElectricTypeMapping;
								fnPreProcParams.jobId = id;

								FinishPreprocessing.ServiceStatus finishStatus =
										new FinishPreprocessing(fnPreProcParams).doFinishPreprocessing();
								finishStatus.appendWarningInfo(warnings);
								if (!finishStatus.getStatus().isSuccessful()) {
									Throwable detail = finishStatus.getDetail();
									throw new PdmJobHandlerException("Failed to finish the preprocessing. " + (detail!=null ? detail.getMessage(): ""), detail);
								}
								terminateIfJobIsCancelled();
							} catch (Exception e) {
								if (pdmValidation != null && pdmValidation.validationEnabled()){
									LOG.error("adding error to validation error: " + e.getMessage(), e);
									pdmValidation.otherError(e.getMessage(), false);
								} else {
									throw e;
								}
							}
						}

						// step 5: NX Preprocessing (TC only)
						if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)
								&& ctx.getAdminSettings().getCOMReconNX()!=null
								&& ctx.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing()!=null
								&& areNXFilesInXPDMXML(xpdmXml)) {
							try {

								NXPreprocessing.ServiceParameters nxPreProcParams = new NXPreprocessing.ServiceParameters();
								nxPreProcParams.isForce = finalForce;
								nxPreProcParams.parentOperationCtx = ctx;
								nxPreProcParams.report = report;
								nxPreProcParams.jobId = id;

								nxPreProcParams.structureId = structureId;
								nxPreProcParams.xpdmxml = xpdmXml;

								NXPreprocessing.ServiceStatus nxPreProcess
										= new NXPreprocessing(nxPreProcParams).doNXPreprocessing();
								nxPreProcess.appendWarningInfo(warnings);
								if (!nxPreProcess.getStatus().isSuccessful()) {
									Throwable detail = nxPreProcess.getDetail();
									throw new PdmJobHandlerException("Failed to run NX Preprocessing. " + (detail!=null ? detail.getMessage(): ""), detail);
								}
								terminateIfJobIsCancelled();

							} catch (Exception e) {
								if (pdmValidation != null && pdmValidation.validationEnabled()){
									LOG.error("adding NX preprocessing error to validation error: {}", e.getMessage(), e);
									pdmValidation.otherError(e.getMessage(), false);
								} else {
									throw e;
								}
							}
						}

						//step 6: NX Visualization file generation
						if (ctx.getAdminSettings().getEnovia()!=null
								&& ctx.getAdminSettings().getEnovia().getImportPowerBy() !=null
								&& ctx.getAdminSettings().getEnovia().getImportPowerBy().isEnabled()
								&& areNXFilesInXPDMXML(xpdmXml)) {
							try {
								NXPowerByFileConversion.ServiceParameters nxRepParams = new NXPowerByFileConversion.ServiceParameters();
								nxRepParams.isForce = finalForce;
								nxRepParams.parentOperationCtx = ctx;
								nxRepParams.report = report;
								nxRepParams.jobId = id;

								nxRepParams.structureId = structureId;
								nxRepParams.xpdmxml = xpdmXml;


								NXPowerByFileConversion.ServiceStatus nxPowerByFileConversionStatus =
										new NXPowerByFileConversion(nxRepParams).doNXPowerByFileConversion();
								nxPowerByFileConversionStatus.appendWarningInfo(warnings);
								if (!nxPowerByFileConversionStatus.getStatus().isSuccessful()) {
									Throwable detail = nxPowerByFileConversionStatus.getDetail();
									throw new PdmJobHandlerException("Failed to run NX POWER'BY visualization file generation. " + (detail!=null ? detail.getMessage(): ""), detail);
								}
								terminateIfJobIsCancelled();
							} catch (Exception e) {
								if (pdmValidation != null && pdmValidation.validationEnabled()){
									LOG.error("adding NX visualization file generation error to validation error: {}", e.getMessage(), e);
									pdmValidation.otherError(e.getMessage(), false);
								} else {
									throw e;
								}
							}
						}
						// ValidationCheck
						if (pdmValidation != null) {
							File ooRoot = store.getInStoreFile(structureId);
							pdmValidation.writeValidation(id,ooRoot );
							if (pdmValidation.hasError()) {
								String errMessage = "Export Validation failed for [" + objectString + "], " + pdmValidation.getSummary();
								LOG.error(errMessage);
								pdmValidation.logError( LOG );
								throw new PdmJobHandlerException(errMessage);
							}
						}

						//step 7: convert meta data

						ConvertMetadata.ServiceParameters convMetaParams = new ConvertMetadata.ServiceParameters();
						convMetaParams.structureId = structureId;
						convMetaParams.parentOperationCtx = ctx;
						convMetaParams.isForce = force;
						convMetaParams.mode = ConvertMetadata.ConvertMode.PdmToV6;
						convMetaParams.report = report;
						convMetaParams.idElectricTypeMapping = idElectricTypeMapping;
						convMetaParams.jobId = id;

						ConvertMetadata.ServiceStatus convertMetadataStatus = new ConvertMetadata(convMetaParams).doConvert();
						convertMetadataStatus.appendWarningInfo(warnings);
						if (!convertMetadataStatus.getStatus().isSuccessful()) {
							Throwable detail = convertMetadataStatus.getDetail();
							throw new PdmJobHandlerException("Failed to convert meta. " + (detail!=null ? detail.getMessage(): ""), detail);
						}
						terminateIfJobIsCancelled();



						// The object manager is loaded from the structure file the read step
						// produced. A missing or unreadable file only adds a warning, and the
						// import steps then receive a null pdmOM.
						PdmObjectManager pdmOM=null;
						if (readStatus!=null) {
							File theFile = readStatus.getStructureFile();
							if (theFile != null && theFile.isFile() && theFile.canRead()) {
								pdmOM = PdmObjectManager.read(theFile.getAbsolutePath());
							} else {
								if (warnings != null) {
									warnings.add("structure manager file not found [" + theFile + "]");
								}
							}
						}

						// A missing import mode or IMPORT_XPDM selects the direct import,
						// IMPORT_STEPX selects the design import, and any other mode fails the job
						// after metadata has already been converted.
						TDXImportModeType importMode = ctx.getAdminSettings().getAdministration().getTDXImportMode();
						boolean doDirectImport= (importMode==null || TDXImportModeType.IMPORT_XPDM.equals(importMode));
						boolean doImportViaStepX= (importMode!=null && TDXImportModeType.IMPORT_STEPX.equals(importMode));
						if (doDirectImport) {

							//step 8: do direct import
							DirectImportStructure.ServiceParameters dirImpParams = new DirectImportStructure.ServiceParameters();
							dirImpParams.report = report;
							dirImpParams.structureId = structureId;
							dirImpParams.isForce = force;
							// A forced job also forces update mode in the import.
							dirImpParams.forceUpdateMode = force;
							dirImpParams.parentOperationCtx = ctx;
							dirImpParams.pdmOM = pdmOM;
							dirImpParams.jobId = id;



							DirectImportStructure.ServiceStatus importStatus =
									new DirectImportStructure(dirImpParams).doDirectImportStructure();
							importStatus.appendWarningInfo(warnings);
							if (!importStatus.getStatus().isSuccessful()) {
								Throwable detail = importStatus.getDetail();
								throw new PdmJobHandlerException("Failed to do the direct xpdm import. " + (detail!=null ? detail.getMessage(): ""), detail);
							}
							terminateIfJobIsCancelled();
						} else {
							if (doImportViaStepX) {
								// step 8B: import design via stepx
								ImportDesignToTDX.ServiceParameters impDesParams = new ImportDesignToTDX.ServiceParameters();
								impDesParams.report = report;
								impDesParams.structureId = structureId;
								impDesParams.isForce = force;
								impDesParams.forceUpdateMode = force;
								impDesParams.parentOperationCtx = ctx;
								impDesParams.pdmOM = pdmOM;
								impDesParams.jobId = id;

								ImportDesignToTDX.ServiceStatus importStatus =
										new ImportDesignToTDX(impDesParams).doImportDesignTDX();
								importStatus.appendWarningInfo(warnings);
								if (!importStatus.getStatus().isSuccessful()) {
									Throwable detail = importStatus.getDetail();
									throw new PdmJobHandlerException("Failed to do the design import. " + (detail!=null ? detail.getMessage(): ""), detail);
								}
								terminateIfJobIsCancelled();
							} else {
								throw new PdmJobHandlerException("No valid import method defined.");
							}
						}

						//step 9: send and create configuration
						if (sendConfiguration == true) {
							LOG.debug("send Configuration is enabled");
							ImportOccurrenceConfigurationToTDX.ServiceParameters impOccConfToTDXParams = new ImportOccurrenceConfigurationToTDX.ServiceParameters();
							impOccConfToTDXParams.report = report;
							impOccConfToTDXParams.structureId = structureId;
							impOccConfToTDXParams.isForce = force;
							impOccConfToTDXParams.parentOperationCtx = ctx;
							impOccConfToTDXParams.pdmOM = pdmOM;
							impOccConfToTDXParams.jobId = id;

							ImportOccurrenceConfigurationToTDX.ServiceStatus importOccConfStatus =
									new ImportOccurrenceConfigurationToTDX(impOccConfToTDXParams).doImportOccurrenceConfigurationTDX();
							importOccConfStatus.appendWarningInfo(warnings);
							if (!importOccConfStatus.getStatus().isSuccessful()) {
								Throwable detail = importOccConfStatus.getDetail();
								throw new PdmJobHandlerException("Failed to do the design import. " + (detail!=null ? detail.getMessage(): ""), detail);
							}
							terminateIfJobIsCancelled();
						}

						//step10: change location of control
						if (transferLOC) {
							// The list-of-objects document from the read step is preferred. If the
							// read produced none, it is built from the object manager, and it
							// stays null if that is also missing.
							if (loobXpdmXml == null && pdmOM != null) {
								loobXpdmXml = new ListOfObjectBaseBuilder().buildForCLOCInput(ctx, pdmOM);
							}

							ChangeLocationOfControl.ServiceParameters chLocCtrlParams = new ChangeLocationOfControl.ServiceParameters();
							chLocCtrlParams.structureId = structureId;
							chLocCtrlParams.parentOperationCtx = ctx;
							chLocCtrlParams.xpdmXml = loobXpdmXml;
							chLocCtrlParams.report = report;
							chLocCtrlParams.isForce = force;
							chLocCtrlParams.jobId = id;


							// Unlike the other steps, this service's warnings are not appended to
							// the shared list.
							ChangeLocationOfControl.ServiceStatus locOfCtrlStatus =
									new ChangeLocationOfControl(chLocCtrlParams).changeLOCtoV6();
							if (!locOfCtrlStatus.getStatus().isSuccessful()) {
								Throwable detail = locOfCtrlStatus.getDetail();
								throw new PdmJobHandlerException("Failed to change the LOC state in V6. " + (detail!=null ? detail.getMessage(): ""), detail);
							}
							terminateIfJobIsCancelled();
						}
					}// end read structure complete

					// Set only when every step, or the completed-read branch, finished without
					// throwing.
					report.setSuccess(true);
				} catch (XciCancelException cex) {
					// The cancellation message goes into the report before the exception is
					// rethrown, so the finally below still writes and sends a report that explains
					// the stop.
					if (report!=null) {
						report.getMessages().add(cex.getMessage());
					}
					throw cex;
				} finally {
					// The report is finalised on success, cancellation and failure alike. The file
					// name is "report_" plus the job id, made file-name safe with a limit of 120.
					if (report != null) {
						report.endReport();
						String fileName = "report_" + id;
						fileName = StringUtil.getValidInvariantFileName(fileName, 120);
						// The report file is written only when the store already has a directory
						// for this structure. It is still stored against the process and sent with
						// the external id either way.
						if (store.exists(structureId)) {
							File where = store.getInStoreFile(structureId);
							File reportFile = report.writeReportToFile(where, fileName + ".log");
							if (reportFile != null) {
								LOG.debug("report written to " + reportFile.getAbsolutePath());
							}
						}

						report.storeReport(processId, fileName);
						report.logReport();
						report.sendEnvelope(ctx, externalId);
					}

					if (jobLog != null) {
						// The job log is stopped with the structure's store directory even when
						// that directory does not exist.
						jobLog.stop(store.getInStoreFile(structureId));
					}
				} // end try report

				// Reached only when the report block completed without an exception. warning.txt
				// is rewritten in UTF-8, one warning per line, with the platform line separator.
				if (warnings!=null && warnings.size()>0) {
					File dir = store.getInStoreFile(structureId);
					File warningFile = new File(dir,"warning.txt");
					try (Writer warningWriter = new OutputStreamWriter(
							new FileOutputStream(warningFile), "UTF-8")) {
						for (String w : warnings) {
							warningWriter.write(w);
							warningWriter.write(System.getProperty("line.separator"));
						}
						warningWriter.flush();
					}
					LOG.info("Warning file written to '"+warningFile.getAbsolutePath()+"'");
				}
			} finally {
				LOG.info("Release resources of job {}: {}", id, structureId);
			}
			// cleanup
			cleanupIfConfigured(ctx, structureId);

			success = true;
			ctx.setStatus(Status.SUCCESS);
		} catch (Throwable e) {
			LOG.warn("PDM Job handler failed: " + e.getMessage(), e);
			success = false;
			ctx.setStatus(Status.FAILED);
			if (processId != null) {
				String error = e.getMessage();
				StringWriter buffer = new StringWriter();
				PrintWriter out = new PrintWriter(buffer);
				e.printStackTrace(out);
				String callStack = buffer.toString();
				ctx.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, error, callStack);
			}
		} finally {
			try {
				if (processId != null) {
					// Outcome to process state: success with no warnings gives SUCCESS, success
					// with warnings gives WARNING, and failure gives FAILED whatever warnings were
					// collected.
					if (success) {
						if (warnings.isEmpty()) {
							ctx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(
									processId, com.caltelix.xci.process.Activity.FINISHED.getValue(),
									com.caltelix.xci.process.Status.SUCCESS.getValue());
						} else {
							ctx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(
									processId, com.caltelix.xci.process.Activity.FINISHED.getValue(),
									com.caltelix.xci.process.Status.WARNING.getValue());
						}
					} else {
						ctx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(
								processId, com.caltelix.xci.process.Activity.FINISHED.getValue(),
								com.caltelix.xci.process.Status.FAILED.getValue());
					}
				}

				// Waiting jobs are released whatever the outcome, as long as WAIT_FOR_ID is set.
				String waitForId = parameterMap.get("WAIT_FOR_ID");
				if (!StringUtil.isNullOrEmpty(waitForId)) {
					WaitEventHandler.get().notifyEventFinished(waitForId);
				}

				if (ctx.getAdminSettings().getPdm()!=null
						&& ctx.getAdminSettings().getPdm().getSendJobNotifications()!=null
						&& ctx.getAdminSettings().getPdm().getSendJobNotifications().isEnabled()) {
					String sender = parameterMap.get("SENDER");
					// Notifications go only to the three sender values listed, and only when job
					// notifications are enabled in the PDM admin settings.
					if (!StringUtil.isNullOrEmpty(sender) && (sender.equals("TC-RAC") || sender.equals("TC-AWS") || sender.equals("ARAS-WEB"))) {
						// The subject prefix follows the PDM system type; for example, TEAMCENTER
						// with object string "P-1" gives "TCI: P-1 finished", and any unlisted
						// type keeps "XCI".
						String subject = "XCI";
						if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
							subject = "TCI";
						} else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
							subject = "ACI";
						} else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
							subject = "CCI";
						}
						subject += ": " + objectString + " finished";
						List<String> textLines = new ArrayList<>();
						textLines.add(" Job ["+objectString+"] with id ["+id+"] finished");
						if(processId!=null) {
							// Reads the stored process entry back so that an error recorded in the
							// catch above is added to the notification text.
							ProcessInfo.ProcessData pi = ctx.getTransactionContext().getAdapter().getProcessInfo().get(new Long[] { processId })[0];
							if (pi!=null && pi.errorMsg!=null) {
								textLines.add(pi.errorMsg);
							}
						}
						try {
							PdmSystem.getInstance().sendNotification(ctx.getPdmSession(), subject, textLines.toArray(new String[textLines.size()]), user, success);
						} catch (Exception e) {
							LOG.error("failed to sendNotification: " + e.getMessage(), e);
						}
					}
				}
			} catch (Exception e) {
				LOG.error("failed to finish process: " + e.getMessage(), e);
			}

			if (ctx != null) {
				ctx.close();
			}
			Tasklogger.endFunction("PdmEventHandler.handleJob");
		}

		return success;

	}

	/**
	 * Cleans up only when isCleanupPersistentDir is set. The work runs in its own SKIPABLE
	 * operation context, closed by try-with-resources. A failure to remove the persistent data is
	 * logged and the operation cleanup still runs. Every operation recorded for this structure id
	 * is removed except those with PDM_EXPORT, CONVERT_PDM_3DX or SKIPABLE activity; any failure
	 * is only logged and never fails the job.
	 */
	public void cleanupIfConfigured(OperationContext parentOperationCtx, String structId) {
		if (parentOperationCtx.getAdminSettings().getAdministration().isCleanupPersistentDir()) {
			try (OperationContext ctx = OperationContextManager.get()
					.createNewOperation(Activity.SKIPABLE, structId)) {
				ctx.setStatus(Status.RUNNING);
				try {
					// cleanup persistent directory
					StructureStore store = new StructureStore(parentOperationCtx.getAdminSettings().getAdministration().getPersistentDir());
					if (store.exists(structId)) {
						LOG.info("removing persistent data for '" + structId + " for ReadPdmFinished");
						store.remove(structId);
					}
				} catch (Exception e) {
					LOG.error("removing persistent data for '" + structId + "' failed! " + e.getMessage(), e);
				}
				// clean operations of this structure
				Operation.OperationData[] operations = parentOperationCtx.getTransactionContext().getAdapter().getOperation()
						.getOperationsByEntryPoint(structId);
				if (operations != null) {
					for (Operation.OperationData operation : operations) {
						if (!operation.activity.equals(Activity.PDM_EXPORT.getValue())
								&& !operation.activity.equals(Activity.CONVERT_PDM_3DX.getValue())
								&& !operation.activity.equals(Activity.SKIPABLE.getValue())) {
							LOG.debug("removing Activity for skip and configured cleanup [" + operation.id +"]");
							parentOperationCtx.getTransactionContext().getAdapter().getOperation()
									.removeOperations(new Long[] { operation.id });
						}
					}
				}
				ctx.setStatus(Status.SUCCESS);
			} catch(Exception e) {
				LOG.error("cleaning event persistent area for '" + structId + "' failed! " + e.getMessage(), e);
			}
		}
	}

	/**
	 * A non-empty UID is the structure id. Otherwise an empty DOC_OBID_LIST falls back to the job
	 * id, and a non-empty list is replaced by its SHA-256 hash. For example, the same
	 * DOC_OBID_LIST in two jobs gives the same id, so they share store directory and lock. Any
	 * exception also falls back to the job id.
	 */
	private String getStructureId(Map<String,String> parameterMap, String jobId) {
		String structureId = "";
		try {
			String uid = parameterMap.get("UID");
			String docObids = parameterMap.get("DOC_OBID_LIST");

			if (!StringUtil.isNullOrEmpty(uid)) {
				structureId = uid;
			} else if (StringUtil.isNullOrEmpty(docObids)) {
				structureId = jobId;
			} else {
				structureId = HashUtil.generateSha256Hash(docObids);
			}

		} catch (Exception e) {
			structureId = jobId;
			LOG.error("failed to get structureId from string: " + e.getMessage(), e);
		}
		return structureId;
	}

	/**
	 * Returns true at the first file reference whose format content equals "NX" exactly,
	 * case-sensitively; references without a format are skipped, and an empty document gives
	 * false.
	 */
	private boolean areNXFilesInXPDMXML(XpdmXml xpdmXml) {
		// get all FileRef
		List<FileRef> fileRefs = (List<FileRef>) (List) xpdmXml.getAll(FileRef.class);
		for (FileRef fileRef: fileRefs) {
			if (fileRef.getFormat()!=null) {
				if (fileRef.getFormat().getContent().equals("NX")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Every step failure inside handleJob is raised as this type, optionally carrying the failing
	 * service's detail as cause.
	 */
	private static class PdmJobHandlerException extends XciException {
		private static final long serialVersionUID = 3131336242620408013L;

		public PdmJobHandlerException(String msg, Throwable detail) {
			super(msg, detail);
		}

		public PdmJobHandlerException(String msg) {
			super(msg);
		}
	}
}
