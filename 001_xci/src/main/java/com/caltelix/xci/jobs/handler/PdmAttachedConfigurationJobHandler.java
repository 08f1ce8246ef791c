/*
 * Runs a job that copies every configuration attached to one PDM item into 3DEXPERIENCE. Each
 * configuration is exported from PDM to a file and that file is imported, all under one operation
 * context, one process record and one shared report. handleJob reads its inputs from the parameter
 * map, starts a process record, refuses to go on when configuration export from PDM is switched
 * off, and then loops over the attached configurations. A failure on one configuration becomes a
 * warning and the loop goes on, while a cancel or a failure outside the loop ends the job as
 * failed. The report and any warnings land in the structure's in-store directory, and a started
 * process record is finished as SUCCESS, WARNING or FAILED before the operation context is closed.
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

public class PdmAttachedConfigurationJobHandler extends AbstractJobHandler implements JobHandler {
    private static final Logger LOG = LogManager.getLogger(PdmAttachedConfigurationJobHandler.class);

    /**
     * id identifies the job in the process record, the job logger, the job's structure id update
     * and the report description; parameterMap supplies every input handleJob reads.
     */
    public PdmAttachedConfigurationJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    @Override
    protected String buildStructureId() {
        // For UID "4711" this gives "4711-attached-configurations", which differs from the
        // "4711-configuration" built by PdmConfigurationJobHandler for the same UID; a null UID
        // yields "null-attached-configurations" by string concatenation.
        return parameterMap.get("UID") + "-attached-configurations";
    }

    /**
     * Returns true when the loop finishes and the report and warning file are written, even if
     * some configurations failed as warnings; any Throwable is caught, stored on the process
     * record when one exists, and turned into false.
     */
    @Override
    public boolean handleJob(JobLogger jobLoggerInterface) {
        // log function
        Tasklogger.startFunction(PdmAttachedConfigurationJobHandler.class.getName() + ".handleJob");
        boolean isOK = false;

        // Filled by both services and by each failed configuration; whether it is empty decides
        // SUCCESS versus WARNING for both the operation status and the process record, and its
        // entries go to warning.txt.
        List<String> warnings = new ArrayList<>();
        LOG.debug("structureId [{}]", structureId);

        // create operation context
        OperationContext operationContext = OperationContextManager.get()
                .createNewOperation(Activity.TRANSFER_ATTACHED_CONFIGURATION_TO_3DX, structureId + "-job");

        // Set only as the last step inside the try-with-resources block, so any earlier exception
        // leaves it false and the finally block finishes the process as FAILED.
        boolean processSucceeded = false;
        // Stays null until startNewProcess returns, so a failure before that point records no
        // process error and finishes no process.
        Long processId = null;
        try {
            // The TempStore on the administration temp directory is closed when this block ends,
            // whether normally or by exception.
            try (TempStore localTempStore = new TempStore(operationContext.getAdminSettings().getAdministration().getTempDir())) {
                if (null != jobLoggerInterface) {
                    jobLoggerInterface.start(id);
                }

                Long parentProcessId = null;
                // Long.valueOf throws NumberFormatException on a non-numeric value; the outer
                // catch turns that into a false result before any process exists.
                if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
                    parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
                }

                operationContext.setStatus(Status.RUNNING);

                String objectString = parameterMap.get("OBJECT_STRING");
                String user = parameterMap.get("USER");

                // start a new process
                processId = operationContext.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                        com.caltelix.xci.process.Activity.RUNNING.getValue(),
                        com.caltelix.xci.process.Status.RUNNING.getValue(),
                        Activity.TRANSFER_ATTACHED_CONFIGURATION_TO_3DX.name() + " " + objectString, user, id, parentProcessId);

                // check if configuration export from pdm enabled
                if ((Settings.general().getFeatures() == null) ||
                        (Settings.general().getFeatures().getConfigurationExportFromPDM() == null) ||
                        (!Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled())) {
                    // Thrown after the process record exists, so a disabled or missing feature
                    // entry is stored as a process error and the process is finished as FAILED;
                    // the three checks cover a missing features block, a missing entry and a
                    // disabled entry.
                    throw new IllegalAccessException("Attached configuration transfer from PDM to 3DEXPERIENCE "
                            + "is disabled!");
                }

                // TYPE and REVISION are only logged; NAME is also used for the report file name
                // and passed to every import as the parent name.
                String objectType = parameterMap.get("TYPE");
                String objectName = parameterMap.get("NAME");
                String objectRevision = parameterMap.get("REVISION");
                LOG.debug("parent Item for the configurations [" + objectType + "][" + objectName + "][" + objectRevision + "]");

                String configurationUid = parameterMap.get("UID");
                LOG.debug("uid [" + configurationUid + "]");
                String forceString = parameterMap.get("FORCE");
                LOG.debug("force [" + forceString + "]");
                // Only "true" in any letter case turns force on, so "TRUE" gives true while "yes"
                // or a missing FORCE gives false.
                boolean isForce = false;
                if (forceString != null && forceString.equalsIgnoreCase("true")) {
                    isForce = true;
                }

                String name = "Transport attached Configuration from PDM to 3DX";
                String description = "Job ID: [" + id + "] [" + objectString + "]";
                // One report covers all attached configurations; both services write into it and
                // it is finished in the finally block below.
                Report pReport = new Report(name, description);
                operationContext.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);

                StructureStore structureStore = new StructureStore(operationContext.getAdminSettings().getAdministration().getPersistentDir());
                File instorePath = structureStore.getInStoreFile(structureId);
                // The directory is created first so that it exists before it is cleaned and before
                // the report and warning.txt are written into it.
                instorePath.mkdirs();
                FileUtil.cleanDirectory(instorePath);

                // The finally of this try writes, stores and sends the report even when the
                // model-object lookup or a cancel aborts the transfer.
                try {
                    IPdmSession pdmSession = operationContext.getPdmSession();

                    IPdmModelObject ipdmModelObject = pdmSession.getModelObjectProxy(configurationUid);
                    // This check sits outside the per-configuration handler, so a missing model
                    // object fails the whole job instead of becoming a warning.
                    if (ipdmModelObject == null) {
                        throw new PdmAttachedConfigurationTo3DXException("Failed to get Model Object for [" + configurationUid + "]");
                    }

                    // get attached configurations
                    IPdmModelObject[] attachedConfigurations = PdmSystem.getInstance().getAttachedConfigurations(pdmSession, ipdmModelObject);
                    // An empty array runs no transfer; with no warnings the job then ends as
                    // SUCCESS.
                    for (int i = 0; i < attachedConfigurations.length; i++) {
                        // Each configuration has its own try, so for three configurations where
                        // the second fails, the first and third are still transferred and the job
                        // ends with WARNING.
                        try {
                            // check if operation canceled
                            terminateIfJobIsCancelled();

                            // Display value of the configuration, passed to the import as cfgName.
                            String configurationName = PdmSystem.getInstance().getObjectStringValue(pdmSession, attachedConfigurations[i]);

                            // export configuration from pdm
                            ExportConfigurationObjectFromPdm.ServiceParameters exportConfigurationParameter = new
                                    ExportConfigurationObjectFromPdm.ServiceParameters();
                            // Export and import share the job's report, structure id, operation
                            // context and force flag.
                            exportConfigurationParameter.report = pReport;
                            exportConfigurationParameter.structureId = structureId;
                            exportConfigurationParameter.configurationPmo = attachedConfigurations[i];
                            exportConfigurationParameter.parentOperationCtx = operationContext;
                            exportConfigurationParameter.isForce = isForce;

                            ExportConfigurationObjectFromPdm.ServiceStatus exportConfigurationStatus =
                                    new ExportConfigurationObjectFromPdm(operationContext
                                            .getPdmLogoutSession(), exportConfigurationParameter).exportConfigurationObjectFromPdm();
                            exportConfigurationStatus.appendWarningInfo(warnings);
                            // Warnings are appended before the status check, so they survive a
                            // failed export; the exception thrown next becomes one more warning in
                            // the handler below.
                            if (!exportConfigurationStatus.getStatus().isSuccessful()) {
                                Throwable detail = exportConfigurationStatus.getDetail();
                                throw new PdmAttachedConfigurationTo3DXException("Failed to export attached configuration from Pdm. "
                                        + (detail != null ? detail.getMessage() : ""), detail);
                            }

                            // check if operation canceled
                            terminateIfJobIsCancelled();

                            // check exported configuration data
                            File configurationExportFile = exportConfigurationStatus.getExportConfigurationFile();
                            // A successful export status is not enough: the file it names must
                            // exist on disk, otherwise this configuration is skipped with a
                            // warning.
                            if ((configurationExportFile == null) || (!configurationExportFile.exists())) {
                                throw new PdmAttachedConfigurationTo3DXException("export attached configuration result ["
                                        + ((configurationExportFile != null) ? configurationExportFile.getAbsolutePath() : "") + "] not found");
                            }

                            // import configuration into 3dx
                            ImportConfigurationObjectTo3DX.ServiceParameters importConfigurationParameter = new
                                    ImportConfigurationObjectTo3DX.ServiceParameters();
                            importConfigurationParameter.report = pReport;
                            importConfigurationParameter.structureId = structureId;
                            importConfigurationParameter.configurationFile = configurationExportFile;
                            importConfigurationParameter.parentOperationCtx = operationContext;
                            importConfigurationParameter.isForce = isForce;
                            // The same NAME is used as parent for every configuration imported in
                            // this loop.
                            importConfigurationParameter.parentName = objectName;
                            importConfigurationParameter.cfgName = configurationName;

                            ImportConfigurationObjectTo3DX.ServiceStatus importConfigurationStatus =
                                    new ImportConfigurationObjectTo3DX(importConfigurationParameter).importConfigurationObjectToPdm();
                            importConfigurationStatus.appendWarningInfo(warnings);
                            if (!importConfigurationStatus.getStatus().isSuccessful()) {
                                Throwable detail = importConfigurationStatus.getDetail();
                                throw new PdmAttachedConfigurationTo3DXException("Failed to import attached configuration to 3DXPERIENCE. "
                                        + (detail != null ? detail.getMessage() : ""), detail);
                            }

                            // check if operation canceled
                            terminateIfJobIsCancelled();
                        } catch (XciCancelException xciCanceled) {
                            // The cancel message goes into the report before rethrowing, and the
                            // rethrow leaves the loop so no later configuration is tried; being
                            // listed before the generic handler keeps a cancel from being turned
                            // into a warning.
                            pReport.getMessages().add(xciCanceled.getMessage());
                            throw xciCanceled;
                        } catch (Exception e) {
                            // The configuration object's toString identifies it in the warning
                            // text.
                            String warning = "transfer attached configuration failed for [" + attachedConfigurations[i] + "]: " +
                                    e.getMessage();
                            LOG.warn(warning, e);
                            warnings.add(warning);
                        }
                    }

                    // Reached whenever the loop completes, even if some configurations failed;
                    // those failures are visible only as warnings.
                    pReport.setSuccess(true);
                } finally {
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

                    // The job logger is stopped with the in-store directory on success and failure
                    // alike, pairing with the start call above.
                    if (null != jobLoggerInterface) {
                        jobLoggerInterface.stop(structureStore.getInStoreFile(structureId));
                    }
                }

                // warning.txt is written only when there is at least one warning, one warning per
                // line, UTF-8, using the platform line separator.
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
            // The message and full stack trace are stored on the process record; without a process
            // id there is no record to attach them to.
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
            // Errors while finishing the process are only logged, so the operation context is
            // still closed and the return value still delivered.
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
            Tasklogger.endFunction(PdmAttachedConfigurationJobHandler.class.getName() + ".handleJob");
        }

        return isOK;
    }

    /**
     * Raised by this handler's own checks; inside the loop it is caught as a warning, outside it
     * fails the job.
     */
    static private class PdmAttachedConfigurationTo3DXException extends XciException {
        private static final long serialVersionUID = -1528328032967474245L;

        public PdmAttachedConfigurationTo3DXException(String message) {
            super(message);
        }

        public PdmAttachedConfigurationTo3DXException(String message, Throwable pCause) {
            super(message, pCause);
        }
    }
}
