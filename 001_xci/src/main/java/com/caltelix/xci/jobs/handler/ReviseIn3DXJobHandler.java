/*
 * Runs one job that creates a new revision in 3DEXPERIENCE of a PDM object that was already
 * transferred there. handleJob reads the job parameters, opens an operation context and a process
 * record, maps the PDM uid to its stored 3DX id, looks up the latest 3DX revision, and hands a
 * one-object revise request to the batch converter server, which writes its output into the job's
 * structure directory. Once the report exists, the inner finally block ends, writes, stores, logs
 * and sends it whatever the outcome. The outer catch and finally then record any failure, finish
 * the process record, stop the job logger if still running and close the context, in that order.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchReviseTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchReviseTaskResult;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobHandler;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the job parameters UID, OBJECT_STRING, USER and the optional PARENT_PROCESS_ID from the
 * map held by the base class.
 */
public class ReviseIn3DXJobHandler extends AbstractJobHandler implements JobHandler {
    private static final Logger LOG = LogManager.getLogger(ReviseIn3DXJobHandler.class);

    @SuppressWarnings("unused")
    public ReviseIn3DXJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    @Override
    protected String buildStructureId() {
        // The structure id is the job id itself, so the persistent-store directory used below is
        // keyed by the job rather than by the revised object.
        return id;
    }

    @Override
    public boolean handleJob(JobLogger logger) {
        Tasklogger.startFunction(ReviseIn3DXJobHandler.class.getName() + ".handleJob");

        boolean success = false;
        // Tracks whether the job logger still needs stopping; the inner finally clears it before
        // its own stop, so the outer finally does not stop the logger a second time.
        boolean loggerStarted = false;
        // Stays null until the process record is started; the error and finish steps in the outer
        // catch and finally skip the record while it is null.
        Long processId = null;
        // The emptiness of this list decides between SUCCESS and WARNING when the process record
        // is finished, and its entries go into the report and warning.txt.
        List<String> warnings = new ArrayList<>();

        OperationContext opCtx;

        LOG.debug("structureId [{}]", this.structureId);

        opCtx = OperationContextManager.get().createNewOperation(Activity.REVISE_IN_3DX, this.structureId + "-job");
        // Java closes the temp store when the try body ends, before the outer catch and finally
        // run, so cleanup code there must not rely on temporary files.
        try (TempStore tempStore = new TempStore(opCtx.getAdminSettings().getAdministration().getTempDir())) {

            if (logger != null) {
                logger.start(this.id);
                loggerStarted = true;
            }

            Long parentProcessId = null;
            // A non-numeric PARENT_PROCESS_ID makes Long.valueOf throw NumberFormatException,
            // which ends the job as a failure before any process record exists; an absent key
            // starts the process without a parent.
            if (this.parameterMap.containsKey("PARENT_PROCESS_ID")) {
                parentProcessId = Long.valueOf(this.parameterMap.get("PARENT_PROCESS_ID"));
            }

            opCtx.setStatus(Status.RUNNING);

            String objectString = this.parameterMap.get("OBJECT_STRING");
            String user = this.parameterMap.get("USER");
            // The process record is started before the feature check, so a disabled feature still
            // leaves a process entry marked FAILED with its error text; its description is the
            // activity name, a space and OBJECT_STRING.
            processId = opCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                    com.caltelix.xci.process.Activity.RUNNING.getValue(), com.caltelix.xci.process.Status.RUNNING.getValue(), Activity.REVISE_IN_3DX.name() + " " + objectString, user, this.id, parentProcessId);

            // revising objects in 3DEXPERIENCE from PDM must be enabled
            if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getReviseIn3DX() == null || !Settings.general().getFeatures().getReviseIn3DX().isEnabled()) {
                // A missing features section or a missing reviseIn3DX entry counts as disabled
                // too; this checked exception is caught only by the outer Throwable handler,
                // giving success false.
                throw new IllegalAccessException("Revise object in 3DEXPERIENCE from PDM is disabled!");
            }

            String uid = this.parameterMap.get("UID");
            LOG.debug("uid [" + uid + "]");

            String title = "Revise in 3DX";
            String subject = "Job ID: [" + this.id + "] [" + objectString + "]";

            Report report = new Report(title, subject);

            // Links the job record to its structure id, which here is the same value as the job
            // id.
            opCtx.getTransactionContext().getAdapter().getJob().updateStructureId(this.id, this.structureId);

            // create the structure directory in the 'in' store and delete its content
            StructureStore inStore = new StructureStore(opCtx.getAdminSettings().getAdministration().getPersistentDir());
            File revisePostStructureDir = inStore.getInStoreFile(this.structureId);
            revisePostStructureDir.mkdirs();
            // Creating the directory and then emptying it leaves no files from an earlier run
            // under the same id, so the batch result file and the report below come only from this
            // run.
            FileUtil.cleanDirectory(revisePostStructureDir);

            // The connector is closed when this block leaves, including on an exception, and Java
            // closes it before the catch and finally below run.
            try (I3DXConnector connector = Connector.get()) {
                LOG.debug("running Revise in 3DX [" + this.structureId + "]");

                IPdmSession pdmSession = opCtx.getPdmSession();

                // The XciCancelException catch below handles a cancelled job: it adds the message
                // to the report and rethrows.
                terminateIfJobIsCancelled();

                IPdmModelObject pdmModelObject = pdmSession.getModelObjectProxy(uid);
                String pdmPartId = PdmSystem.getInstance().getPartIdValue(pdmSession, pdmModelObject);
                String pdmPartRevision = PdmSystem.getInstance().getRevisionIdValue(pdmSession, pdmModelObject);

                String v6Xid = opCtx.getTransactionContext().getAdapter().getProduct().getExistingV6Xid(uid);
                // An empty or null stored 3DX id means the PDM object was never transferred; the
                // job then fails with part id and revision in the message.
                if (StringUtil.isNullOrEmpty(v6Xid)) {
                    String msg = "Part [" + pdmPartId + "] Revision [" + pdmPartRevision + "] has not been transferred to 3DX, abort revise for uid [" + uid + "]...";
                    LOG.error(msg);
                    throw new ReviseIn3DXJobHandlerException(msg);
                }

                // Only one id is requested, so the first element of the returned array is the
                // product row for this object.
                Product.ProductData prodData = opCtx.getTransactionContext().getAdapter().getProduct().get(new String[] { v6Xid })[0];

                // Searches by the stored 3DX type and external id, so the revise always starts
                // from the newest 3DX revision, which need not match the PDM revision read above.
                Optional<IEnoviaObject> optLeadingObject = connector.findLatestRevision(prodData.v6Type, prodData.v6ExternalID);
                if (!optLeadingObject.isPresent()) {
                    String msg = "Latest revision for VPMReference [" + prodData.v6Type + "][" + prodData.v6ExternalID + "] not found in 3DX...";
                    LOG.error(msg);
                    throw new ReviseIn3DXJobHandlerException(msg);
                }

                IEnoviaObject v6VPMReference = optLeadingObject.get();

                // The four input fields are parallel arrays in which index 0 describes the one
                // object to revise, all filled from the found 3DX object.
                TSI3DXBatchReviseTaskInput reviseIn3DXInput = new TSI3DXBatchReviseTaskInput();
                reviseIn3DXInput.reviseType = new String[] { v6VPMReference.getType() };
                reviseIn3DXInput.reviseId = new String[] { v6VPMReference.getName() };
                reviseIn3DXInput.reviseVersion = new String[] { v6VPMReference.getMajorRevision() };
                reviseIn3DXInput.reviseMinorrevision = new String[] { v6VPMReference.getMinorRevision() };


                List<String> reviseMessages = new ArrayList<>();
                // The server writes its output into the structure directory and appends its
                // messages to reviseMessages, which are copied into the report afterwards.
                TSI3DXBatchConverterServerManager.getInstance().revise(
                    opCtx,
                    revisePostStructureDir.getAbsolutePath(),
                    reviseIn3DXInput,
                    reviseMessages,
                    this.id);

                // Reads the batch result that the revise call left in the same directory, so it
                // must follow that call.
                TSI3DXBatchReviseTaskResult.processBatchResultFile(revisePostStructureDir);

                if (!reviseMessages.isEmpty()) {
                    report.getMessages().addAll(reviseMessages);
                }

                // For type VPMReference, name prd-1, major revision A and minor revision 1 the
                // message reads "Revised [VPMReference][prd-1][A.1]".
                String reviseMsg = "Revised [" + reviseIn3DXInput.reviseType[0] + "][" + reviseIn3DXInput.reviseId[0] + "][" + reviseIn3DXInput.reviseVersion[0] + "." + reviseIn3DXInput.reviseMinorrevision[0] + "]";
                LOG.info(reviseMsg);
                report.getMessages().add(reviseMsg);

                opCtx.addRelatedObjects(v6Xid);
                // The 3DX id, not the PDM uid, becomes both a related object and the root object
                // of the operation.
                opCtx.setRootObject(v6Xid);


                LOG.debug("finishing Revise in 3DX [" + this.structureId + "]");
                // Reached only when no step above threw, so any failure leaves the report
                // unsuccessful.
                report.setSuccess(true);

            } catch (XciCancelException e) {
                // The cancel message goes into the report before it is written; rethrowing lets
                // the outer catch mark the job failed.
                report.getMessages().add(e.getMessage());
                throw e;

            } finally {
                if (report != null) {
                    report.endReport();

                    // Warnings are appended after endReport but before the report is written, so
                    // they still appear in the stored file.
                    if (warnings != null && warnings.size() > 0) {
                        report.getMessages().addAll(warnings);
                    }

                    // Slashes in the uid become dashes before the name is made valid and limited
                    // to 120 characters, so uid a/b gives report_a-b and the file report_a-b.log.
                    String reportName = StringUtil.getValidInvariantFileName(("report_" + uid.replace('/', '-')), 120);
                    File reportFile = report.writeReportToFile(revisePostStructureDir, reportName + ".log");

                    if (reportFile != null) {
                        LOG.debug("report written to " + reportFile.getAbsolutePath());
                    }

                    report.storeReport(processId, reportName);
                    report.logReport();
                    report.sendEnvelope(opCtx, null);
                }

                // final job stuff
                if (logger != null) {
                    // Cleared before the stop call, so even if stop throws, the outer finally will
                    // not try a second stop.
                    loggerStarted = false;
                    logger.stop(inStore.getInStoreFile(this.structureId));
                }
            }

            //write warning file
            if (warnings != null && warnings.size() > 0) {
                // Written only after the report block finished without an exception, one warning
                // per line in UTF-8 with the platform line separator.
                File warningFile = new File(revisePostStructureDir, "warning.txt");
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                    for (String warning : warnings) {
                        writer.write(warning);
                        writer.write(System.getProperty("line.separator"));
                    }
                    writer.flush();
                }
                LOG.info("Warning file written to '" + warningFile.getAbsolutePath() + "'");
            }

            // Success is set only after the revise, the report and the warning file have all
            // completed.
            success = true;
            opCtx.setStatus(Status.SUCCESS);

        } catch (Throwable e) {
            // Catches Throwable, so errors as well as exceptions end as a logged failure with
            // success false.
            LOG.warn("revise in 3DX failed: " + e.getMessage(), e);
            success = false;

            if (processId != null) {
                // set process error message and stacktrace
                String message = e.getMessage();
                // The stack trace is rendered to text through a StringWriter so it can be stored
                // on the process record next to the message.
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
            // Finishing the process is guarded separately, so a failure here is only logged and
            // the logger stop and context close below still run.
            try {
                if (processId != null) {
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

            // Still true only when the job failed before the inner finally stopped the logger, for
            // example on a disabled feature or a missing 3DX id.
            if (loggerStarted) {
                try {
                    logger.stop(new StructureStore(opCtx.getAdminSettings().getAdministration().getPersistentDir()).getInStoreFile(this.structureId));
                } catch (Exception le) {
                    LOG.error("failed to stop job logger: " + le.getMessage(), le);
                }
            }

            // close operation context
            if (opCtx != null) {
                // Closed last, after the process record and logger that both use it.
                opCtx.close();
            }

            Tasklogger.endFunction(ReviseIn3DXJobHandler.class.getName() + ".handleJob");
        }

        return success;
    }

    /**
     * Raised when the object has no stored 3DX id or its latest 3DX revision is not found; being
     * an XciException and not a cancel exception, it bypasses the cancel catch and reaches the
     * outer failure handling.
     */
    private static class ReviseIn3DXJobHandlerException extends XciException {
        private static final long serialVersionUID = 3131336242620408013L;

        public ReviseIn3DXJobHandlerException(String message) {
            super(message);
        }

        public ReviseIn3DXJobHandlerException(String message, Throwable t) {
            super(message, t);
        }
    }

}
