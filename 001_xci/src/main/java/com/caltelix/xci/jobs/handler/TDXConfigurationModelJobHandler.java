/*
 * Runs one job that copies a configuration model from 3DEXPERIENCE into PDM in two stages: an
 * export service writes the model to a file, and an import service loads that file into PDM.
 * handleJob reads the job parameters, opens an operation context and a process record, checks that
 * the feature is enabled, runs both services with the same report, structure id and force flag,
 * and gathers their warnings into one shared list. Once the report exists, the inner finally block
 * ends and publishes it whatever the outcome. The outer catch and finally then record failure,
 * finish the process record as SUCCESS, WARNING or FAILED, stop the logger if still running and
 * close the context.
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
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.ExportConfigurationFrom3DExp;
import com.caltelix.xci.service.ImportConfigurationToPdm;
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

/**
 * Reads the job parameters UID, TYPE, NAME, MARKETING_NAME, FORCE, OBJECT_STRING, USER and the
 * optional PARENT_PROCESS_ID.
 */
public class TDXConfigurationModelJobHandler extends AbstractJobHandler implements JobHandler {
    private static final Logger LOG = LogManager.getLogger(TDXConfigurationModelJobHandler.class);

    @SuppressWarnings("unused")
    public TDXConfigurationModelJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    @Override
    protected String buildStructureId() {
        // Unlike the revise job, the structure id is the model's UID parameter, so repeated jobs
        // for the same model use the same store directory.
        return this.parameterMap.get("UID");
    }

    @Override
    public boolean handleJob(JobLogger logger) {
        Tasklogger.startFunction(TDXConfigurationModelJobHandler.class.getName() + ".handleJob");

        boolean success = false;
        // Tracks whether the logger still needs stopping; the inner finally clears it first, so
        // the outer finally stops the logger only when the job failed before that point.
        boolean loggerStarted = false;
        Long processId = null;
        // Shared with both services through appendWarningInfo; whether it is empty decides between
        // SUCCESS and WARNING for the operation status and the process record.
        List<String> warnings = new ArrayList<>();

        OperationContext opCtx;

        LOG.debug("structureId [{}]", this.structureId);

        opCtx = OperationContextManager.get().createNewOperation(Activity.TRANSFER_CONFIGURATION_MODEL_TO_PDM, this.structureId + "-job");
        // Java closes the temp store when the try body ends, before the outer catch and finally
        // run.
        try (TempStore tempStore = new TempStore(opCtx.getAdminSettings().getAdministration().getTempDir())) {

            if (logger != null) {
                logger.start(this.id);
                loggerStarted = true;
            }

            Long parentProcessId = null;
            if (this.parameterMap.containsKey("PARENT_PROCESS_ID")) {
                // A non-numeric value throws NumberFormatException, which fails the job before any
                // process record exists; without the key the process has no parent.
                parentProcessId = Long.valueOf(this.parameterMap.get("PARENT_PROCESS_ID"));
            }

            opCtx.setStatus(Status.RUNNING);

            String objectString = this.parameterMap.get("OBJECT_STRING");
            String user = this.parameterMap.get("USER");
            // Started before the feature check, so a disabled transfer still leaves a process
            // record marked FAILED with its error message.
            processId = opCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                    com.caltelix.xci.process.Activity.RUNNING.getValue(),
                    com.caltelix.xci.process.Status.RUNNING.getValue(),
                    Activity.TRANSFER_CONFIGURATION_MODEL_TO_PDM.name() + " " + objectString,
                    user,
                    this.id,
                    parentProcessId
            );

            // transferring the configuration model from 3DEXPERIENCE to PDM must be enabled
            if (Settings.general().getFeatures() == null ||
                    Settings.general().getFeatures().getConfigurationExportFrom3DX() == null ||
                    !Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled()) {
                // A missing features section or a missing configurationExportFrom3DX entry also
                // counts as disabled; only the outer Throwable handler catches this exception.
                throw new IllegalAccessException("Model transfer from 3DEXPERIENCE to PDM is disabled!");
            }

            String configurationModelType = this.parameterMap.get("TYPE");
            String configurationModelName = this.parameterMap.get("NAME");
            // The MARKETING_NAME parameter is held as the model revision, and it is used only in
            // the debug line below.
            String configurationModelRevision = this.parameterMap.get("MARKETING_NAME");
            LOG.debug("Configuration Model [" + configurationModelType + "]" +
                    "[" + configurationModelName + "]" +
                    "[" + configurationModelRevision + "]");

            String modelUid = this.parameterMap.get("UID");
            LOG.debug("uid [" + modelUid + "]");

            String force = this.parameterMap.get("FORCE");
            LOG.debug("force [" + force + "]");
            boolean isForce = false;
            // Only a case-insensitive "true" enables force, so "TRUE" gives true while null, "yes"
            // or "1" give false; the same flag is passed to export and import.
            if (force != null && force.equalsIgnoreCase("true")) {
                isForce = true;
            }

            String title = "Transport Configuration Model from 3DX to PDM";
            String subject = "Job ID: [" + this.id + "] [" + objectString + "]";

            Report report = new Report(title, subject);

            opCtx.getTransactionContext().getAdapter().getJob().updateStructureId(this.id, this.structureId);

            // delete content of the structure folder
            StructureStore inStore = new StructureStore(opCtx.getAdminSettings().getAdministration().getPersistentDir());
            File configurationModelStoreDir = inStore.getInStoreFile(this.structureId);
            // Empties the directory so the exported file and the report come only from this run,
            // since every job for the same UID shares this directory.
            FileUtil.cleanDirectory(configurationModelStoreDir);

            try {
                // Cancellation is checked before the export, before the import and after the
                // import; a cancel exception is caught below, noted in the report and rethrown.
                terminateIfJobIsCancelled();

                // export configuration model structure from 3dexperience
                ExportConfigurationFrom3DExp.ServiceParameters exportParameters = new ExportConfigurationFrom3DExp.ServiceParameters();
                exportParameters.report = report;
                exportParameters.structureId = this.structureId;
                exportParameters.modelUid = modelUid;
                exportParameters.parentOperationCtx = opCtx;
                exportParameters.isForce = isForce;

                // The export service gets the report and the parent context, so its messages go
                // into the same report and its work into the same operation.
                ExportConfigurationFrom3DExp.ServiceStatus exportServiceStatus = new ExportConfigurationFrom3DExp(exportParameters).exportConfigurationFrom3DExp();

                // Warnings are collected before the status is checked, so a failed export still
                // leaves its warnings in the list for the report and warning.txt.
                exportServiceStatus.appendWarningInfo(warnings);
                if (!exportServiceStatus.getStatus().isSuccessful()) {
                    Throwable detail = exportServiceStatus.getDetail();
                    // The failure detail, if any, adds its message to the text and becomes the
                    // cause; without a detail the text ends after the fixed sentence.
                    throw new TdxConfigurationModelEventReceiverException("Failed to export configuration structure from 3DExp. " + (detail != null ? detail.getMessage() : ""), detail);
                }

                // import the previously exported structure into pdm
                File exportConfigurationFile = exportServiceStatus.getExportConfigurationFile();
                // A successful export status is not enough: the import runs only when the service
                // also returns a file that exists on disk.
                if (exportConfigurationFile == null || !exportConfigurationFile.exists()) {
                    throw new TdxConfigurationModelEventReceiverException("export configuration result [" + (exportConfigurationFile != null ? exportConfigurationFile.getAbsolutePath() : "") + "] not found");
                }

                terminateIfJobIsCancelled();

                ImportConfigurationToPdm.ServiceParameters importParameters = new ImportConfigurationToPdm.ServiceParameters();
                importParameters.report = report;
                importParameters.structureId = this.structureId;
                importParameters.configurationFile = exportConfigurationFile;
                importParameters.parentOperationCtx = opCtx;
                importParameters.isForce = isForce;

                // Imports the file produced by the export step; the import must follow the export
                // because it reads that file.
                ImportConfigurationToPdm.ServiceStatus importServiceStatus = new ImportConfigurationToPdm(importParameters).importConfigurationToPdm();

                importServiceStatus.appendWarningInfo(warnings);
                // Checked after its warnings are appended, like the export step, and a failure
                // carries the import detail as the cause.
                if (!importServiceStatus.getStatus().isSuccessful()) {
                    Throwable detail = importServiceStatus.getDetail();
                    throw new TdxConfigurationModelEventReceiverException("Failed to import configuration structure to PDM. " + (detail != null ? detail.getMessage() : ""), detail);
                }

                terminateIfJobIsCancelled();

                // Reached only when both services succeeded and the job was not cancelled along
                // the way.
                report.setSuccess(true);

            } catch (XciCancelException e) {
                // The cancel message goes into the report before it is written; rethrowing lets
                // the outer catch mark the job failed.
                report.getMessages().add(e.getMessage());
                throw e;

            } finally {
                if (report != null) {
                    report.endReport();

                    // The name is built from the NAME parameter with slashes turned into dashes,
                    // so model a/b gives report_a-b.log in the structure directory.
                    String reportName = StringUtil.getValidInvariantFileName(("report_" + configurationModelName.replace('/', '-')), 120);
                    File reportFile = report.writeReportToFile(configurationModelStoreDir, reportName + ".log");

                    if (reportFile != null) {
                        LOG.debug("report written to " + reportFile.getAbsolutePath());
                    }

                    // Stores the report under the process record started above, then logs it and
                    // sends it with the operation context.
                    report.storeReport(processId, reportName);
                    report.logReport();
                    report.sendEnvelope(opCtx, null);
                }

                // final job stuff
                if (logger != null) {
                    // Cleared before the stop call so the outer finally cannot stop the logger
                    // again.
                    loggerStarted = false;
                    logger.stop(inStore.getInStoreFile(this.structureId));
                }
            }

            //write warning file
            if (warnings != null && warnings.size() > 0) {
                // Written only after the report block finished without an exception, one warning
                // per line in UTF-8 with the platform line separator.
                File warningFile = new File(configurationModelStoreDir, "warning.txt");
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                    for (String warning : warnings) {
                        writer.write(warning);
                        writer.write(System.getProperty("line.separator"));
                    }
                    writer.flush();
                }
                LOG.info("Warning file written to '" + warningFile.getAbsolutePath() + "'");
            }
            success = true;

            // Any warning makes the operation status WARNING even though the job itself is
            // reported as successful.
            if (warnings.isEmpty()) {
                opCtx.setStatus(Status.SUCCESS);
            } else {
                opCtx.setStatus(Status.WARNING);
            }

        } catch (Throwable e) {
            // Catches Throwable, so a failed service, a cancel or a runtime error all end with
            // success false and a logged warning.
            LOG.warn("transfer configuration model failed: " + e.getMessage(), e);
            success = false;

            if (processId != null) {
                // set process error message and stacktrace
                String message = e.getMessage();
                // The stack trace is rendered to text so it can be stored on the process record
                // with the message.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String stacktrace = sw.toString();
                opCtx.getTransactionContext().getAdapter().getProcessInfo().setProcessError(
                        processId,
                        message,
                        stacktrace
                );
            }
        } finally {
            // Guarded separately so that a failure to finish the process is only logged and the
            // logger stop and context close still run.
            try {
                if (processId != null) {
                    // Success with warnings finishes the process as WARNING, success without them
                    // as SUCCESS, and any failure as FAILED.
                    if (success) {
                        if (warnings.isEmpty()) {
                            opCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(
                                    processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.SUCCESS.getValue()
                            );
                        } else {
                            opCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(
                                    processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.WARNING.getValue()
                            );
                        }
                    } else {
                        opCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(
                                processId,
                                com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                com.caltelix.xci.process.Status.FAILED.getValue()
                        );
                    }
                }
            } catch (Exception pe) {
                LOG.error("failed to finish process: " + pe.getMessage(), pe);
            }

            // Still true only when the job failed before the inner finally ran, for example when
            // the feature is disabled.
            if (loggerStarted) {
                try {
                    logger.stop(new StructureStore(opCtx.getAdminSettings().getAdministration().getPersistentDir()).getInStoreFile(this.structureId));
                } catch (Exception le) {
                    LOG.error("failed to stop job logger: " + le.getMessage(), le);
                }
            }

            // close operation context
            if (opCtx != null) {
                // Closed last, after the process record and logger steps that use it.
                opCtx.close();
            }

            Tasklogger.endFunction(TDXConfigurationModelJobHandler.class.getName() + ".handleJob");
        }

        return success;
    }

    /**
     * Raised when an export or import service reports failure or when the exported file is
     * missing; as an XciException that is not a cancel exception, it goes straight to the outer
     * failure handling.
     */
    private static class TdxConfigurationModelEventReceiverException extends XciException {
        public TdxConfigurationModelEventReceiverException(String message) {
            super(message);
        }

        public TdxConfigurationModelEventReceiverException(String message, Throwable t) {
            super(message, t);
        }
    }

}
