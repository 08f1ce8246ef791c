package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskResult;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.folder.PdmFolderStructure;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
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

/**
 * JobHandler class for handling folders from PDM to 3DEXPERIENCE
 * 
 * This class handles folder structure transfers from PDM (Product Data Management)
 * systems to 3DEXPERIENCE. It extends ComplexAbstractJobHandler to manage multiple sub-jobs
 * for individual objects within the folder structure.
 * 
 * Key functionalities:
 * - Processes folder structures from PDM systems
 * - Manages sub-jobs for individual objects (designs, documents)
 * - Handles folder import via batch processing or bookmark import
 * - Provides reporting and logging
 * - Writes warnings to a file
 */
public class PdmFolderJobHandler extends ComplexAbstractJobHandler {

    private static final Logger LOG = LogManager.getLogger(PdmFolderJobHandler.class);

    /**
     * Constructor for PdmFolderJobHandler
     * @param objectId The ID of the job to handle
     * @param parameterMap Map of parameters for the job
     */
    public PdmFolderJobHandler(String objectId, Map<String, String> parameterMap) {
        super(objectId, parameterMap);
    }

    /**
     * Builds the structure ID for this job handler
     * @return The structure ID (same as job ID)
     */
    @Override
    protected String buildStructureId() {
        return id;
    }

    /**
     * Main method to handle the folder transfer job from PDM to 3DEXPERIENCE
     * 
     * This method orchestrates the entire folder transfer process including:
     * - Setting up operation context and process tracking
     * - Processing folder structure from PDM
     * - Managing sub-jobs for individual objects
     * - Handling folder import
     * - Generating reports
     * - Error handling and cleanup
     * 
     * @param jobLogger Logger for job execution tracking
     * @return true if the job completed successfully, false otherwise
     */
    @Override
    public boolean handleJob(JobLogger jobLogger) {
        // Start function logging
        Tasklogger.startFunction(PdmFolderJobHandler.class.getName() + ".handleJob");

        boolean result = false;
        List<String> warnings = new ArrayList<>();
        LOG.debug("structureId [{}]", structureId);
        OperationContext context = OperationContextManager.get().createNewOperation(Activity.TRANSFER_FOLDER_TO_3DX,
                structureId + "-job");
        boolean jobIsFinishedSuccessful = false;
        Long processId = null;
        try {
            // Create temporary storage for processing files
            try (TempStore tempStore = new TempStore(context.getAdminSettings().getAdministration().getTempDir())) {
                // Start job logging if logger is provided
                if (jobLogger != null) {
                    jobLogger.start(this.id);
                }

                // Extract parent process ID if available
                Long parentProcessId = null;
                // Without PARENT_PROCESS_ID the process is started with a null parent; a present
                // but non-numeric value makes Long.valueOf throw NumberFormatException, which the
                // outer catch turns into a failed job.
                if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
                    parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
                }

                context.setStatus(Status.RUNNING);
                // Start new process tracking for this folder transfer operation
                String objectString = parameterMap.get("OBJECT_STRING");
                String user = parameterMap.get("USER");
                // processId stays null until this call returns, so an exception thrown before it
                // skips both setProcessError and finishProcess in the outer handlers.
                processId = context.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                        com.caltelix.xci.process.Activity.RUNNING.getValue(),
                        com.caltelix.xci.process.Status.RUNNING.getValue(),
                        Activity.TRANSFER_FOLDER_TO_3DX.name() + " " + objectString, user, this.id, parentProcessId);

                // Check if folder transfer feature is enabled in settings
                if (Settings.general().getFeatures() != null
                        && Settings.general().getFeatures().getFolderSendTo3DX() != null
                        && !Settings.general().getFeatures().getFolderSendTo3DX().isEnabled()) {
                    // The transfer is refused only when features, the folder setting and its
                    // disabled state are all present; a missing features block or a missing folder
                    // setting lets the job run.
                    throw new IllegalAccessException("Folder transfer from PDM to 3DEXPERIENCE is disabled!");
                }

                // Extract job parameters from the parameter map
                String type = parameterMap.get("TYPE"); // Folder type
                String name = parameterMap.get("NAME"); // Folder name
                LOG.debug("Folder [" + type + "][" + name + "]");
                String uid = parameterMap.get("UID"); // Folder UID
                LOG.debug("uid [" + uid + "]");

                // Parse folder_only flag - determines if only folder structure should be transferred
                String folderOnly = parameterMap.get("FOLDER_ONLY");
                LOG.debug("folderOnly [" + folderOnly + "]");
                boolean bFolderOnly = false;
                // Any value other than a case-insensitive "true", including null, leaves the flag
                // false, so the whole folder content is transferred by default.
                if (folderOnly != null && folderOnly.equalsIgnoreCase("true")) {
                    bFolderOnly = true;
                }

                // Parse send_configuration flag - determines if configuration should be sent
                String sendConfiguration = parameterMap.get("SEND_CONFIGURATION");
                LOG.debug("send_configuration [" + sendConfiguration + "]");
                boolean bSendConfiguration = false;
                if (sendConfiguration != null && sendConfiguration.equalsIgnoreCase("true")) {
                    bSendConfiguration = true;
                }

                // Parse force flag - determines if operation should be forced
                String force = parameterMap.get("FORCE");
                LOG.debug("force [" + force + "]");
                String removeExistingNotProvided = parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED");
                LOG.debug("remove_existing_not_provided [" + removeExistingNotProvided + "]");

                // Initialize reporting system for tracking job progress and results
                String reportTitle = "Transport Folder from PDM to 3DX";
                String reportDescription = "Job ID: [" + this.id + "] [" + objectString + "]";
                Report report = new Report(reportTitle, reportDescription);

                // Update structure ID mapping for job tracking
                context.getTransactionContext().getAdapter().getJob().updateStructureId(this.id, structureId);

                // Setup storage for job results and reports
                StructureStore structureStore = new StructureStore(
                        context.getAdminSettings().getAdministration().getPersistentDir());
                // The output directory is keyed by structureId, which buildStructureId makes equal
                // to the job id, so a rerun of the same job reuses and empties the same directory.
                File outputDir = structureStore.getInStoreFile(structureId);
                outputDir.mkdirs();
                // Emptying the directory first keeps files from an earlier run of the same job out
                // of this run's output and report.
                FileUtil.cleanDirectory(outputDir);

                try {
                    // Get PDM session for accessing PDM system
                    IPdmSession session = context.getPdmSession();

                    // ********************************************
                    // Check if job has been cancelled before processing
                    terminateIfJobIsCancelled();

                    // Get revision rule for configuration resolution
                    String revisionRuleUid = parameterMap.get("REVISION_RULE_UID");
                    String revisionRuleName;

                    IPdmModelObject revisionRule;
                    if (!StringUtil.isNullOrEmpty(revisionRuleUid)) {
                        // Use provided revision rule
                        revisionRule = session.getModelObjectProxy(revisionRuleUid);
                        revisionRuleName = PdmSystem.getInstance().getObjectNameValue(session, revisionRule);
                    } else {
                        // Use default revision rule from PDM system
                        String defaultRevisionRule = PdmSystem.getInstance().getStructureResolutionService(session)
                                .getDefaultRevisionRule();
                        IPdmModelObject[] revisionRules = PdmSystem.getInstance()
                                .getStructureResolutionService(session).getRevisionRules();
                        // With no REVISION_RULE_UID, revisionRuleName stays null even when the
                        // default rule is found, while revisionRule holds the match; it stays null
                        // when no rule name equals the default.
                        revisionRuleName = null;
                        revisionRule = null;
                        if (revisionRules != null) {
                            for (IPdmModelObject tmpRevisionRule : revisionRules) {
                                String tmpRevisionRuleName = PdmSystem.getInstance().getObjectNameValue(session,
                                        tmpRevisionRule);
                                // The loop does not break, so if several rules share the default
                                // name the last one wins.
                                if (tmpRevisionRuleName != null && tmpRevisionRuleName.equals(defaultRevisionRule)) {
                                    revisionRule = tmpRevisionRule;
                                }
                            }
                        }
                    }

                    // Initialize folder structure handler for PDM system
                    PdmFolderStructure folderStructure = new PdmFolderStructure(session, uid);

                    // Process individual objects only if folder_only is not set
                    // This controls whether we transfer the entire folder structure or just the
                    // folder itself
                    if (!bFolderOnly) {
                        // Get all designs in the folder and create sub-jobs for each
                        List<String> jobWaitIdList = new ArrayList<>();
                        IPdmModelObject[] designs = folderStructure.getDesigns(session, revisionRule);
                        // Each design gets its own sub-job; a failure to store one is only logged
                        // and does not stop the remaining designs.
                        for (IPdmModelObject design : designs) {
                            // ********************************************
                            // Check for job cancellation before processing each design
                            terminateIfJobIsCancelled();
                            // The wait id joins structureId, the current millisecond and the
                            // design UID, so two designs queued within the same millisecond still
                            // get distinct ids, e.g. "42_1700000000000_ABC".
                            String waitId = structureId + "_" + new Date().getTime() + "_" +
                                    design.getUid();
                            String objectString2 = PdmSystem.getInstance().getObjectStringValue(session,
                                    design);

                            // Set up parameters for individual design transfer
                            Map<String, String> transferParameters = new HashMap<>();
                            transferParameters.put("SEND_CONFIGURATION", Boolean.valueOf(bSendConfiguration).toString());
                            String sourceTenant = null;
                            String sourceVaultId = null;
                            String targetTenant = null;

                            // Boolean.valueOf yields true only for a case-insensitive "true"; a
                            // missing FORCE becomes false.
                            Boolean tmpForce = Boolean.valueOf(force);
                            boolean keepConfiguration = true;
                            // removeExistingNotProvided is true unless the parameter is exactly
                            // "FALSE" in any case; null or any other text, such as "no", counts as
                            // true.
                            JobUtil.setJobParameter(design.getUid(), -1,
                                    ((null == removeExistingNotProvided) || !"FALSE".equalsIgnoreCase(removeExistingNotProvided)), false,
                                    false,
                                    revisionRuleName, revisionRuleUid, sourceTenant, sourceVaultId, targetTenant,
                                    tmpForce, keepConfiguration, objectString2, transferParameters);
                            ArrayList<String> warningsLocal = new ArrayList<>();
                            transferParameters.put("WAIT_FOR_ID", waitId);
                            // processId is set by startNewProcess before this point; each sub-job
                            // records it as its parent so its process entry links to this folder
                            // transfer.
                            transferParameters.put("PARENT_PROCESS_ID", Long.valueOf(processId).toString());
                            // Store and start the individual design transfer job
                            String id2 = JobUtil.storeJobPDMTo3DX(transferParameters, objectString2, objectString2, user,
                                    warningsLocal);
                            // Only jobs that were actually stored enter the wait list and
                            // startedJobList, so cancellation and waiting cover exactly those
                            // sub-jobs.
                            if (!StringUtil.isNullOrEmpty(id2)) {
                                // Add to wait list for synchronization
                                jobWaitIdList.add(waitId);
                                // Log job start for tracking
                                report.jobStarted(objectString2, id2, waitId);
                                startedJobList.add(id2);
                            } else {
                                LOG.error("cannot send event for " + design.toString());
                            }

                        }

                        // Process documents in the folder
                        IPdmModelObject[] documents = folderStructure.getDocuments(session, revisionRule);
                        // All documents go into one shared sub-job; its wait id borrows the UID of
                        // the first document only.
                        if (documents != null && documents.length > 0) {
                            // ********************************************
                            // Check for job cancellation before processing documents
                            terminateIfJobIsCancelled();
                            String waitId = structureId + "_" + new Date().getTime() + "_" + documents[0].getUid();
                            Map<String, String> transferParameters = new HashMap<>();
                            JobUtil.setJobParameter(documents, transferParameters);
                            ArrayList<String> warningsLocal = new ArrayList<>();
                            transferParameters.put("WAIT_FOR_ID", waitId);
                            transferParameters.put("PARENT_PROCESS_ID", Long.valueOf(processId).toString());
                            // FORCE and REMOVE_EXISTING_NOT_PROVIDED are passed through as raw
                            // strings only when present, unlike the design jobs, which always
                            // receive normalized values.
                            if (parameterMap.containsKey("FORCE")) {
                                transferParameters.put("FORCE", parameterMap.get("FORCE"));
                            }
                            if (parameterMap.containsKey("REMOVE_EXISTING_NOT_PROVIDED")) {
                                transferParameters.put("REMOVE_EXISTING_NOT_PROVIDED",
                                        parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED"));
                            }
                            String objectNameValue = PdmSystem.getInstance().getObjectNameValue(session,
                                    session.getModelObjectProxy(uid));
                            // The document job is named after the folder itself with a " -
                            // Documents" suffix, so its report entry can be told apart from the
                            // design jobs.
                            objectNameValue = objectNameValue + " - Documents"; // Add suffix for documents in job
                                                                                // description
                            String id2 = JobUtil.storeJobPDMTo3DX(transferParameters, objectNameValue, objectNameValue,
                                    user, warningsLocal);
                            if (!StringUtil.isNullOrEmpty(id2)) {
                                // Add to wait list for synchronization
                                jobWaitIdList.add(waitId);
                                // Log job start for tracking
                                report.jobStarted(objectNameValue, id2, waitId);
                                startedJobList.add(id2);
                            } else {
                                LOG.error("cannot send event for " + objectNameValue);
                            }
                        }
                        // Wait for all sub-jobs to complete before proceeding with folder import
                        WaitEventHandler.get().waitForEvent(0, jobWaitIdList, (ComplexAbstractJobHandler) this); // Wait for all sub-job
                                                                          // completions
                    }
                    // ********************************************
                    // Check for job cancellation before starting folder import
                    terminateIfJobIsCancelled();
                    // Start folder import processing
                    File tempDir = tempStore.getTempDir();
                    List<String> jobList = new ArrayList<>();

                    // ********************************************
                    // Check for job cancellation before configuration detection
                    terminateIfJobIsCancelled();
                    // Use bookmark import via REST API if both bookmark settings are enabled, otherwise batch folderImport
                    boolean configurationDetected = context.getAdminSettings().getEnovia().isUseBookmark();
                    boolean bookmarkPointToBookmarkRestApi = context.getAdminSettings().getEnovia().isUseBookmarkRestApi();
                    // The bookmark REST path is taken only when both bookmark settings are on;
                    // otherwise the batch converter runs, and configurationDetected still tells it
                    // whether bookmarks are wanted.
                    if (configurationDetected && bookmarkPointToBookmarkRestApi) {
                        TSI3DXBatchFolderImportTaskInput input1 = folderStructure.createInputForFolderImport(session,
                                context.getTransactionContext().getAdapter(), revisionRule, configurationDetected);
                        // try-with-resources closes the connector even when the bookmark import
                        // throws.
                        try (I3DXConnector connector = Connector.get()) {
                            connector.importBookmark(context.getTransactionContext().getAdapter(), input1, jobList,
                                    warnings);
                        }
                    } else {
                        // Perform the actual folder import using batch processing
                        TSI3DXBatchFolderImportTaskInput input = folderStructure.createInputForFolderImport(session,
                                context.getTransactionContext().getAdapter(), revisionRule, configurationDetected);

                        TSI3DXBatchConverterServerManager.getInstance().folderImport(context, tempDir.getAbsolutePath(), input,
                                configurationDetected, warnings, this.id);
                        // Warnings read from the batch result file are added to the same list that
                        // later decides the warning file and the WARNING process status.
                        TSI3DXBatchFolderImportTaskResult.processBatchResultFile(tempDir, warnings);
                        if (report != null) {
                            if (!warnings.isEmpty()) {
                                // Only the batch path copies warnings into the report messages;
                                // warnings from the bookmark path reach warning.txt and the
                                // process status but not the report.
                                report.getMessages().addAll(warnings);
                            }
                        }
                    }

                    // ********************************************
                    // Check for job cancellation after folder import
                    terminateIfJobIsCancelled();
                    // Add import results to report
                    report.addFolderImportResult(jobList);

                    // Copy all temporary files to final output directory
                    File[] files = tempDir.listFiles();
                    // listFiles returns null if tempDir is not a readable directory, which would
                    // make this loop throw; subdirectories are skipped, so only top-level files
                    // are copied.
                    for (File file : files) {
                        if (file.isFile()) {
                            FileUtil.copyTo(file, outputDir, file.getName());
                        }

                    }

                    // Mark report as successful
                    report.setSuccess(true);
                } catch (XciCancelException ex) {
                    // Specific handling for job cancellation exceptions
                    try {
                        // On cancellation, sub-jobs already started are cancelled first; a failure
                        // here is only logged so that the original cancel exception still
                        // propagates.
                        cancelAllStartedSubJobs(report);
                    } catch (Exception cfgE) {
                        LOG.error("failed to cancel all sub jobs: " + cfgE.getMessage());
                    }
                    report.getMessages().add(ex.getMessage());
                    // Rethrowing lets the outer catch mark the job as failed and skips the success
                    // marking below.
                    throw ex; // Re-throw to ensure proper flow
                } finally {
                    // Ensure report is properly finalized and stored
                    if (report != null) {
                        // The report is finalized and stored on success, cancellation and failure
                        // alike, since this runs in finally.
                        report.endReport();
                        // Generate report file with sanitized name
                        String reportFileName = StringUtil
                                .getValidInvariantFileName("report_" + name.replace('/', '-'), 120);
                        File reportFile = report.writeReportToFile(outputDir, reportFileName + ".log");
                        if (reportFile != null) {
                            LOG.debug("report written to " + reportFile.getAbsolutePath());
                        }
                        report.storeReport(processId, reportFileName);
                        report.logReport();
                        report.sendEnvelope(context, null);
                    }
                    // Update job logger with completion status
                    if (jobLogger != null) {
                        // The logger is stopped with the same directory as outputDir, after the
                        // report has been written there.
                        jobLogger.stop(structureStore.getInStoreFile(this.structureId));
                    }
                }
                // Write warnings to file if any occurred
                if (warnings != null && warnings.size() > 0) {
                    File warningFile = new File(outputDir, "warning.txt");
                    // The file is written as UTF-8 so the bytes do not depend on the platform's
                    // default encoding.
                    try (Writer writer = new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                        writer.write(this.id + ": " + new Date().toString());
                        writer.write(System.getProperty("line.separator"));
                        for (String warning : warnings) {
                            writer.write(warning);
                            writer.write(System.getProperty("line.separator"));
                        }
                        writer.flush();
                    }
                    LOG.info("Warning file written to '" + warningFile.getAbsolutePath() + "'");
                }
                // Mark job as successful
                result = true;
                // The success flags are set last, so any exception earlier in the block leaves
                // jobIsFinishedSuccessful false and the process ends as FAILED.
                context.setStatus(Status.SUCCESS);
                jobIsFinishedSuccessful = true;
            }

        } catch (Throwable e) {
            // Handle any exceptions during job processing
            LOG.warn("transfer folder failed: " + e.getMessage(), e);
            // Throwable is caught so that errors too end in a false result and a recorded process
            // error rather than escaping the job handler.
            result = false;
            // Set process error in process tracking system
            if (processId != null) {
                String message = e.getMessage();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String stackTrace = sw.toString();
                context.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, message,
                        stackTrace);
            }
        } finally {
            // Ensure process tracking is properly finished
            try {
                if (processId != null) {
                    if (jobIsFinishedSuccessful) {
                        // A job that finished successfully but collected warnings ends with
                        // WARNING status rather than SUCCESS.
                        if (warnings.isEmpty()) {
                            context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.SUCCESS.getValue());
                        } else {
                            context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.WARNING.getValue());
                        }
                    } else {
                        context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                                com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                com.caltelix.xci.process.Status.FAILED.getValue());
                    }
                }
            } catch (Exception e) {
                LOG.error("failed to finish process: " + e.getMessage(), e);
            }
            // Clean up operation context
            if (context != null) {
                // context is assigned before the try block, so this null check only guards against
                // createNewOperation returning null.
                context.close();
            }
            // End function logging
            Tasklogger.endFunction(PdmFolderJobHandler.class.getName() + ".handleJob");
        }

        // Return success status
        return result;
    }

}
