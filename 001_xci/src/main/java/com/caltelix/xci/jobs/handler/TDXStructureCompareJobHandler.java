/*
 * Runs a queued job that finds exactly one 3DX object by the TYPE, NAME and REVISION job
 * parameters and compares its structure through StructureCompare3DX. handleJob opens an operation
 * context and a connector, registers a process record, checks the feature setting and the
 * parameters, then runs the compare with a Report. The Report is ended, written into the
 * structure's store directory, stored and logged whether the compare passes or fails. Warnings
 * from a passing compare go to warning.txt and make the outcome WARNING instead of SUCCESS. The
 * flags processCompleted and queueLoggerRunning tell the outer finally how to finish the process
 * record and whether the queue logger still has to be stopped.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobHandler;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.service.StructureCompare3DX;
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

public class TDXStructureCompareJobHandler extends AbstractJobHandler implements JobHandler {

    private static final Logger LOG = LogManager.getLogger( TDXStructureCompareJobHandler.class );

    /**
     * Marks parameter, lookup and compare failures of this job; the two constructors differ only
     * in whether a cause is kept.
     */
    private static class TDXStructureCompareException extends XciException {
        public TDXStructureCompareException(String message) {
            super(message);
        }
        public TDXStructureCompareException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public TDXStructureCompareJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    /**
     * Uses the job id unchanged as the structure id, so the store directory and the structure id
     * recorded on the job match the job id.
     */
    @Override
    protected String buildStructureId() {
        return this.id;
    }

    /**
     * Returns true only when the whole path, including writing the warning file, completes without
     * a Throwable; warnings alone still return true. queueLogger may be null, and then no queue
     * logging is done.
     */
    @Override
    public boolean handleJob( JobLogger queueLogger ) {
        Tasklogger.startFunction( TDXStructureCompareJobHandler.class.getName() + ".handleJob" );
        List<String> warnings = new ArrayList<String>();

        LOG.debug("structureId [{}]",structureId);

        // Created outside the try so that the catch and finally blocks can record errors on it and
        // close it.
        OperationContext jobCtx = OperationContextManager.get().createNewOperation( Activity.STRUCTURE_COMPARE_3DX_JOB, structureId + "-job" );
        boolean status = false;
        // set once the job status has been stored; decides how the process is finished
        boolean processCompleted = false;
        // set while the queue logger is started and not yet stopped
        boolean queueLoggerRunning = false;
        Long processId = null;

        // The connector is closed when the try block is left, before the catch and finally blocks
        // run.
        try (
                I3DXConnector connector = Connector.get();
        ) {

            if ( queueLogger != null ) {
                queueLogger.start(this.id );
                queueLoggerRunning = true;
            }

            // A non-numeric PARENT_PROCESS_ID throws NumberFormatException before startNewProcess,
            // so processId stays null: no process error is recorded and no process is finished.
            Long parentProcessId = null;
            if ( this.parameterMap.containsKey( "PARENT_PROCESS_ID" ) ) {
                parentProcessId = Long.valueOf(this.parameterMap.get( "PARENT_PROCESS_ID" ));
            }

            jobCtx.setStatus(Status.RUNNING);
            String type = this.parameterMap.get( "TYPE" );
            String name = this.parameterMap.get( "NAME" );
            String revision = this.parameterMap.get( "REVISION" );
            String objectString = this.parameterMap.get( "OBJECT_STRING" );
            String user = this.parameterMap.get("USER");

            // Once processId is set, any later failure is stored on this process and the process
            // is finished as FAILED.
            processId = jobCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                    com.caltelix.xci.process.Activity.RUNNING.getValue(),
                    com.caltelix.xci.process.Status.RUNNING.getValue(),
                Activity.STRUCTURE_COMPARE_3DX_JOB.name() + " " + objectString,
                user,
                this.id,
                parentProcessId
            );

            // Throws only when both the features and the structure-compare settings exist and the
            // setting is disabled; with either setting missing the compare runs. The throw comes
            // after the process has started, so it ends as FAILED.
            if (Settings.general().getFeatures() != null
                    && Settings.general().getFeatures().getStructureCompare() != null
                    && !Settings.general().getFeatures().getStructureCompare().isEnabled()) {
                throw new IllegalAccessException("Structure compare is disabled!");
            }
            String checkPdmDataValue = this.parameterMap.get( "CHECK_PDM_DATA" );
            LOG.debug("checkPdmData [" + checkPdmDataValue + "]");
            // Boolean.valueOf gives true only for "true" in any letter case; null, "yes" or "1"
            // give false.
            boolean checkPdmData = Boolean.valueOf(checkPdmDataValue);
            String checkDocumentsValue = this.parameterMap.get( "CHECK_DOCUMENTS" );
            LOG.debug("checkDocuments [" + checkDocumentsValue + "]");
            boolean checkDocuments = Boolean.valueOf(checkDocumentsValue);

            if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(revision)) {
                String message = "At least one parameter from type [" + type + "] name [" + name + "] revision [" + revision + "] is empty!";
                throw new TDXStructureCompareException(message);
            }
            // Exactly one match is required: no match fails, and two matches "a" and "b" fail with
            // a message ending in "a, b".
            String[] ids = connector.query(type, name, revision);
            if (ids == null || ids.length == 0) {
                String message = "No object found for type [" + type + "] name [" + name + "] revision [" + revision + "]!";
                throw new TDXStructureCompareException(message);
            }
            if (ids.length != 1) {
                String message = "More than one object found (" + ids.length + ") for type [" + type + "] name [" + name + "] revision [" + revision + "]: "
                        + String.join(", ", ids);
                throw new TDXStructureCompareException(message);
            }
            String objectId = ids[0];

            String reportName = "Structure Compare 3DX";
            String reportDescription = "Job ID: [" + this.id + "] [" + objectString + "]";

            Report report = new Report( reportName, reportDescription );

            jobCtx.getTransactionContext().getAdapter().getJob().updateStructureId( this.id, structureId );

            StructureStore structureStore = new StructureStore( jobCtx.getAdminSettings().getAdministration().getPersistentDir() );
            File inStoreFile = structureStore.getInStoreFile(structureId);
            // mkdirs creates the directory on first use; the directory is emptied before this run
            // writes its report and warning file into it.
            inStoreFile.mkdirs();
            FileUtil.cleanDirectory( inStoreFile );

            try {

                terminateIfJobIsCancelled();

                IEnoviaObject part = connector.getBusinessObject(objectId);

                try {

                    StructureCompare3DX.ServiceParameters parameters = new StructureCompare3DX.ServiceParameters();

                    parameters.report = report;
                    parameters.structureId = structureId;
                    parameters.revision = part;
                    parameters.parentOperationCtx = jobCtx;
                    parameters.checkPdmData = checkPdmData;
                    parameters.checkDocuments = checkDocuments;

                    StructureCompare3DX structureCompare3DX = new StructureCompare3DX(parameters);
                    StructureCompare3DX.ServiceStatus serviceStatus = structureCompare3DX.doCompareStructure();

                    // Warnings are collected before the status check, but on a failed compare
                    // warning.txt is not written, because control leaves through the exception.
                    serviceStatus.appendWarningInfo(warnings);

                    // The exception thrown here is caught by the generic catch below and wrapped a
                    // second time with the part prefix; the detail text is empty when the status
                    // carries no Throwable.
                    if (!serviceStatus.getStatus().isSuccessful()) {
                        Throwable error = serviceStatus.getDetail();
                        throw new TDXStructureCompareException("Failed to structure compare 3DX. " + (error != null ? error.getMessage() : ""), error);
                    }

                    terminateIfJobIsCancelled();

                } catch (XciCancelException e) {
                    report.getMessages().add(e.getMessage());
                    throw e;
                } catch (Exception e) {
                    String message = "structure compare failed for [" + part + "]: " + e.getMessage();
                    LOG.warn(message, e);
                    throw new TDXStructureCompareException(message, e);

                }

                // Reached only when the compare succeeded.
                report.setSuccess( true );


            } finally {

                if ( report != null ) {
                    report.endReport();

                    // Slashes become dashes before the name is checked with a limit of 120:
                    // objectString "A/B" gives "report_A-B", and the report is written as
                    // "report_A-B.log".
                    String reportFileName = StringUtil.getValidInvariantFileName("report_" + objectString.replace( '/', '-' ), 120 );
                    
                    File outfile = report.writeReportToFile(inStoreFile, reportFileName + ".log");
                    if ( outfile != null )
                        LOG.debug("report written to " + outfile.getAbsolutePath());
                    report.storeReport( processId, reportFileName );
                    report.logReport();
                }

                // The flag is cleared before stop, so the outer finally never stops the logger a
                // second time, even when stop throws.
                if ( queueLogger != null ) {
                    queueLoggerRunning = false;
                    queueLogger.stop(structureStore.getInStoreFile(structureId) );
                }
            }

            // Reached only when the inner try finished normally; each warning is written as one
            // UTF-8 line ending in the platform line separator.
            if (warnings != null && warnings.size() > 0) {
                File outfile = new File(inStoreFile, "warning.txt");
                try (Writer w = new OutputStreamWriter(new FileOutputStream(outfile), "UTF-8")) {
                    for (String warning : warnings) {
                        w.write(warning);
                        w.write(System.getProperty("line.separator"));
                    }
                    w.flush();
                }
                LOG.info("Warning file written to '" + outfile.getAbsolutePath() + "'");
            }

            status = true;
            // The job context status follows the same rule the outer finally uses for the process
            // record: no warnings gives SUCCESS, otherwise WARNING.
            if (warnings.isEmpty()) {
                jobCtx.setStatus(Status.SUCCESS);
            } else {
                jobCtx.setStatus(Status.WARNING);
            }
            processCompleted = true;
        } catch ( Throwable e ) {
            // Catches Throwable, so errors as well as exceptions turn into a false return instead
            // of leaving handleJob.
            LOG.warn( "structure compare 3dx failed: " + e.getMessage(), e );
            status = false;
            // processId is still null when the failure happened before startNewProcess, for
            // example on a bad PARENT_PROCESS_ID; then there is no process to attach the error to.
            if (processId != null) {
                String msg = e.getMessage();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stackTrace = sw.toString();
                jobCtx.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, msg, stackTrace);
            }
        } finally {

            // Failures while finishing are logged and not thrown, so jobCtx.close and
            // Tasklogger.endFunction still run.
            try {

                if (processId != null) {
                    // processCompleted is false after any exception, so the process ends FAILED;
                    // otherwise it ends SUCCESS or WARNING depending on whether any warnings were
                    // collected.
                    if (processCompleted) {
                        if (warnings.isEmpty()) {
                            jobCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess( processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.SUCCESS.getValue());
                        } else {
                            jobCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess( processId,
                                    com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                    com.caltelix.xci.process.Status.WARNING.getValue());
                        }
                    } else {
                        jobCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess( processId,
                                com.caltelix.xci.process.Activity.FINISHED.getValue(),
                                com.caltelix.xci.process.Status.FAILED.getValue() );
                    }
                }
                // Still true only when the failure came before the inner try, such as a disabled
                // feature or a failed object query. A new StructureStore is built because the
                // local one is out of scope here.
                if ( queueLoggerRunning ) {
                    queueLoggerRunning = false;
                    queueLogger.stop( new StructureStore( jobCtx.getAdminSettings().getAdministration().getPersistentDir() ).getInStoreFile(structureId) );
                }
            } catch (Exception e) {
                LOG.error("failed to finish process: " + e.getMessage(), e);
            }

            if ( jobCtx != null )
                jobCtx.close();

            Tasklogger.endFunction( TDXStructureCompareJobHandler.class.getName() + ".handleJob" );
        }

        return status;

    }

}
