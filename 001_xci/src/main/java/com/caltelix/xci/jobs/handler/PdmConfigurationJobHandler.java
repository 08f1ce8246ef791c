/*
 * Runs a job that copies one PDM configuration, named by the UID parameter, into 3DEXPERIENCE by
 * exporting it from PDM to a file and importing that file. The work happens under one operation
 * context, one process record and one report. handleJob follows the same course as the
 * attached-configuration handler: process record, feature check, report, in-store directory,
 * warning file and final status. The difference is that there is a single export and import with
 * no per-item recovery. Any failed step or a cancel ends the job as failed, while service warnings
 * alone end it as WARNING.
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
import com.caltelix.xci.service.ExportConfigurationFromPdm;
import com.caltelix.xci.service.ImportConfigurationTo3DX;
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

public class PdmConfigurationJobHandler extends AbstractJobHandler implements JobHandler {
    private static final Logger LOG = LogManager.getLogger(PdmConfigurationJobHandler.class);

    public PdmConfigurationJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    @Override
    protected String buildStructureId() {
        // For UID "4711" this gives "4711-configuration"; a null UID yields "null-configuration"
        // by string concatenation.
        return parameterMap.get("UID") + "-configuration";
    }

    @Override
    public boolean handleJob(JobLogger jobLoggerInterface) {
        // log function
        Tasklogger.startFunction(PdmConfigurationJobHandler.class.getName() + ".handleJob");
        boolean isOK = false;

        // Filled only by the export and import services; whether it is empty decides SUCCESS
        // versus WARNING for the operation and the process record.
        List<String> warnings = new ArrayList<>();
        LOG.debug("structureId [{}]", structureId);

        // create operation context
        OperationContext operationContext = OperationContextManager.get()
                .createNewOperation(Activity.TRANSFER_CONFIGURATION_TO_3DX, structureId + "-job");

        // Set only as the last step inside the try-with-resources block, so any earlier exception
        // finishes the process as FAILED.
        boolean processSucceeded = false;
        // Stays null until startNewProcess returns, so failures before that point leave no process
        // record to update.
        Long processId = null;
        try {
            try (TempStore localTempStore = new TempStore(operationContext.getAdminSettings().getAdministration().getTempDir())) {
                if (null != jobLoggerInterface) {
                    jobLoggerInterface.start(id);
                }

                Long parentProcessId = null;
                if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
                    // A non-numeric value makes Long.valueOf throw, which the outer catch turns
                    // into false before any process exists.
                    parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
                }

                operationContext.setStatus(Status.RUNNING);

                String objectString = parameterMap.get("OBJECT_STRING");
                String user = parameterMap.get("USER");

                // start a new process
                processId = operationContext.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                        com.caltelix.xci.process.Activity.RUNNING.getValue(),
                        com.caltelix.xci.process.Status.RUNNING.getValue(),
                        Activity.TRANSFER_CONFIGURATION_TO_3DX.name() + " " + objectString, user, id, parentProcessId);

                // check if configuration export from pdm enabled
                if ((Settings.general().getFeatures() == null) ||
                        (Settings.general().getFeatures().getConfigurationExportFromPDM() == null) ||
                        (!Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled())) {
                    // Thrown after the process record exists, so the disabled feature is stored as
                    // a process error and the process ends as FAILED.
                    throw new IllegalAccessException("Configuration transfer from PDM to 3DEXPERIENCE "
                            + "is disabled!");
                }

                // TYPE and REVISION are only logged; NAME is used for the report file name.
                String objectType = parameterMap.get("TYPE");
                String objectName = parameterMap.get("NAME");
                String objectRevision = parameterMap.get("REVISION");
                LOG.debug("Configuration Item [" + objectType + "][" + objectName + "][" + objectRevision + "]");

                String configurationUid = parameterMap.get("UID");
                LOG.debug("uid [" + configurationUid + "]");
                String forceString = parameterMap.get("FORCE");
                LOG.debug("force [" + forceString + "]");
                // Only "true" in any letter case enables force; "TRUE" gives true, "yes" or a
                // missing value gives false.
                boolean isForce = false;
                if (forceString != null && forceString.equalsIgnoreCase("true")) {
                    isForce = true;
                }

                String name = "Transport Configuration from PDM to 3DX";
                String description = "Job ID: [" + id + "] [" + objectString + "]";
                // The report is filled by both services and finished in the finally block below,
                // on success or failure.
                Report pReport = new Report(name, description);
                operationContext.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);

                StructureStore structureStore = new StructureStore(operationContext.getAdminSettings().getAdministration().getPersistentDir());
                File instorePath = structureStore.getInStoreFile(structureId);
                FileUtil.cleanDirectory(instorePath);

                // Cancel is checked before the export, after the export file is verified and after
                // the import; each check can end the job at that point.
                try {
                    // check if operation canceled
                    terminateIfJobIsCancelled();

                    // export configuration from pdm
                    ExportConfigurationFromPdm.ServiceParameters exportConfigurationParameter = new
                            ExportConfigurationFromPdm.ServiceParameters();
                    exportConfigurationParameter.report = pReport;
                    exportConfigurationParameter.structureId = structureId;
                    // The export receives the UID string itself rather than a model object looked
                    // up here.
                    exportConfigurationParameter.configUid = configurationUid;
                    exportConfigurationParameter.parentOperationCtx = operationContext;
                    exportConfigurationParameter.isForce = isForce;

                    ExportConfigurationFromPdm.ServiceStatus exportConfigurationStatus =
                            new ExportConfigurationFromPdm(exportConfigurationParameter).exportConfigurationFromPdm();
                    // Warnings are kept even when the export failed, because they are appended
                    // before the status check.
                    exportConfigurationStatus.appendWarningInfo(warnings);
                    if (!exportConfigurationStatus.getStatus().isSuccessful()) {
                        Throwable detail = exportConfigurationStatus.getDetail();
                        throw new PdmConfigurationTo3DXException("Failed to export configuration from Pdm. "
                                + (detail != null ? detail.getMessage() : ""), detail);
                    }

                    // check exported configuration data
                    File configurationExportFile = exportConfigurationStatus.getExportConfigurationFile();
                    // A successful export status still needs an existing file on disk; otherwise
                    // the job fails with the file path in the message.
                    if ((configurationExportFile == null) || (!configurationExportFile.exists())) {
                        throw new PdmConfigurationTo3DXException("export configuration result ["
                                + ((configurationExportFile != null) ? configurationExportFile.getAbsolutePath() : "") + "] not found");
                    }

                    // check if operation canceled
                    terminateIfJobIsCancelled();

                    // import configuration into 3dx
                    ImportConfigurationTo3DX.ServiceParameters importConfigurationParameter = new
                            ImportConfigurationTo3DX.ServiceParameters();
                    importConfigurationParameter.report = pReport;
                    importConfigurationParameter.structureId = structureId;
                    importConfigurationParameter.configurationFile = configurationExportFile;
                    importConfigurationParameter.parentOperationCtx = operationContext;
                    importConfigurationParameter.isForce = isForce;

                    ImportConfigurationTo3DX.ServiceStatus importConfigurationStatus =
                            new ImportConfigurationTo3DX(importConfigurationParameter).importConfigurationToPdm();
                    importConfigurationStatus.appendWarningInfo(warnings);
                    // Any import failure fails the whole job, since nothing in this method turns
                    // it into a warning.
                    if (!importConfigurationStatus.getStatus().isSuccessful()) {
                        Throwable detail = importConfigurationStatus.getDetail();
                        throw new PdmConfigurationTo3DXException("Failed to import configuration to 3DXPERIENCE. "
                                + (detail != null ? detail.getMessage() : ""), detail);
                    }

                    // check if operation canceled
                    terminateIfJobIsCancelled();

                    // Reached only when export, import and all cancel checks passed.
                    pReport.setSuccess(true);
                } catch (XciCancelException xciCanceled) {
                    // The cancel message is added to the report before rethrowing; the outer catch
                    // then stores it as a process error and returns false.
                    pReport.getMessages().add(xciCanceled.getMessage());
                    throw xciCanceled;
                } finally {
                    // Runs on success and failure, so a report is always ended, written, stored,
                    // logged and sent once it has been created.
                    if (pReport != null) {
                        pReport.endReport();

                        // The base name is "report_" plus NAME with each '/' turned into '-', e.g.
                        // NAME "A/B" gives "report_A-B" before
                        // StringUtil.getValidInvariantFileName is applied with the argument 120.
                        String reportFilename =
                                StringUtil.getValidInvariantFileName("report_" + objectName.replace('/', '-'),
                                        120);

                        // write report to instore
                        File reportFile = pReport.writeReportToFile(instorePath, reportFilename + ".log");
                        if (reportFile != null) {
                            LOG.debug("report written to " + reportFile.getAbsolutePath());
                        }

                        // store report
                        pReport.storeReport(processId, reportFilename);

                        // log report
                        pReport.logReport();

                        // call reporting
                        pReport.sendEnvelope(operationContext, null);
                    }

                    // The job logger is stopped with the in-store directory whether or not the
                    // transfer succeeded.
                    if (null != jobLoggerInterface) {
                        jobLoggerInterface.stop(structureStore.getInStoreFile(structureId));
                    }
                }

                // warning.txt is written only for a non-empty list, one warning per line in UTF-8.
                if ((warnings != null) && (warnings.size() > 0)) {
                    File warningFile =
                            new File(instorePath, "warning.txt");
                    try (Writer writer =
                                 new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                        for (String warning : warnings) {
                            writer.write(warning);
                            writer.write(System.getProperty("line.separator"));
                        }
                        writer.flush();
                    }
                    LOG.info("Warning file written to '" + warningFile.getAbsolutePath() + "'");
                }

                // From here the job counts as succeeded; warnings only change the status to
                // WARNING.
                isOK = true;

                if (warnings.isEmpty()) {
                    operationContext.setStatus(Status.SUCCESS);
                } else {
                    operationContext.setStatus(Status.WARNING);
                }

                processSucceeded = true;
            }
        } catch (Throwable e) {
            // something gone wrong, update the process info
            LOG.warn("transfer configuration failed: " + e.getMessage(), e);
            isOK = false;
            // The message and full stack trace are stored on the process record, which needs a
            // process id.
            if (processId != null) {
                String error = e.getMessage();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                operationContext.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, error,
                        exceptionAsString);
            }
            // Returning here still runs the finally block, which finishes the process and closes
            // the operation context.
            return isOK;
        } finally {
            // Errors while finishing the process are only logged, so closing the operation context
            // and returning still happen.
            try {
                // process information finish the export
                if (processId != null) {
                    if (processSucceeded) {
                        if (warnings.isEmpty()) {
                            operationContext.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.SUCCESS.getValue());
                        } else {
                            operationContext.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.WARNING.getValue());
                        }
                    } else {
                        operationContext.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                                com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                com.caltelix.xci.process.Status.FAILED.getValue());
                    }
                }
            } catch (Exception e) {
                LOG.error("failed to finish process: " + e.getMessage(), e);
            }

            // Closed on every path, after the process has been finished.
            if (operationContext != null) {
                operationContext.close();
            }

            // log function
            Tasklogger.endFunction(PdmConfigurationJobHandler.class.getName() + ".handleJob");
        }

        return isOK;
    }

    /**
     * Raised by this handler's own result checks; any instance reaching the outer catch fails the
     * job.
     */
    static private class PdmConfigurationTo3DXException extends XciException {
        private static final long serialVersionUID = -1528328032967474245L;

        public PdmConfigurationTo3DXException(String message) {
            super(message);
        }

        public PdmConfigurationTo3DXException(String message, Throwable pCause) {
            super(message, pCause);
        }
    }
}
