/*
 * Copies attribute values from a PDM revision onto its matching 3DX reference as a queued job.
 * handleJob reads UID and a numbered list of attribute parameters and drops identifying fields. It
 * then finds the 3DX id stored for the UID in the product table and, when the connector finds the
 * VPMReference, updates that reference's attributes. A missing database entry or reference is
 * recorded as a warning, not a failure. The report is always ended, extended with the warnings,
 * written to the structure store, stored, logged and sent. The processCompleted and
 * queueLoggerRunning flags carry the outcome into the outer finally, which finishes the process
 * record and stops the queue logger when that is still needed.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.interfaces.I3DXConnector;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateIn3DXJobHandler extends AbstractJobHandler implements JobHandler {

    private static final Logger LOG = LogManager.getLogger( UpdateIn3DXJobHandler.class );

    public UpdateIn3DXJobHandler(String id, Map<String, String> parameterMap) {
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
     * Returns true when the job completes without a Throwable, including runs that only produced
     * warnings; queueLogger may be null.
     */
    @Override
    public boolean handleJob( JobLogger queueLogger ) {
        Tasklogger.startFunction( UpdateIn3DXJobHandler.class.getName() + ".handleJob" );
        List<String> warnings = new ArrayList<String>();

        LOG.debug("structureId [{}]",structureId);

        // Created outside the try so that the catch and finally blocks can record errors on it and
        // close it.
        OperationContext jobCtx = OperationContextManager.get().createNewOperation( Activity.UPDATE_IN_3DX, structureId + "-job" );
        boolean status = false;
        // set once the job status has been stored; decides how the process is finished
        boolean processCompleted = false;
        // set while the queue logger is started and not yet stopped
        boolean queueLoggerRunning = false;
        Long processId = null;

        // The TempStore is opened in the job context's temp directory and closed when the try
        // block is left.
        try (
                TempStore tempStore = new TempStore(jobCtx.getAdminSettings().getAdministration().getTempDir());
        ) {

            if ( queueLogger != null ) {
                queueLogger.start(this.id );
                queueLoggerRunning = true;
            }

            Long parentProcessId = null;
            // A non-numeric PARENT_PROCESS_ID fails before startNewProcess, so processId stays
            // null and no process error is recorded or finished.
            if ( this.parameterMap.containsKey( "PARENT_PROCESS_ID" ) ) {
                parentProcessId = Long.valueOf(this.parameterMap.get( "PARENT_PROCESS_ID" ));
            }

            jobCtx.setStatus(Status.RUNNING);
            String objectString = this.parameterMap.get( "OBJECT_STRING" );

            String user = this.parameterMap.get("USER");

            // From here on, any failure is stored on this process and the process is finished as
            // FAILED.
            processId = jobCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
              com.caltelix.xci.process.Activity.RUNNING.getValue(),
                        com.caltelix.xci.process.Status.RUNNING.getValue(),
                        Activity.UPDATE_IN_3DX.name() + " " + objectString,
                user,
                this.id,
                parentProcessId
            );

            // The default is the opposite of the structure compare job: the feature must be
            // configured and enabled, and a missing setting counts as disabled. The throw comes
            // after the process has started, so it ends as FAILED.
            if (Settings.general().getFeatures() == null
                    || Settings.general().getFeatures().getMetaUpdateIn3DX() == null
                    || !Settings.general().getFeatures().getMetaUpdateIn3DX().isEnabled()) {
                throw new IllegalAccessException("Properties update from PDM to 3DEXPERIENCE is disabled!");
            }

            String uid = this.parameterMap.get( "UID" );
            LOG.debug("uid [" + uid + "]");

            String reportName = "Update in 3DX";
            String reportDescription = "Job ID: [" + this.id + "] [" + objectString + "]";

            Report report = new Report( reportName, reportDescription );

            jobCtx.getTransactionContext().getAdapter().getJob().updateStructureId( this.id, structureId );

            StructureStore structureStore = new StructureStore( jobCtx.getAdminSettings().getAdministration().getPersistentDir() );
            File inStoreFile = structureStore.getInStoreFile(structureId);
            inStoreFile.mkdirs();
            FileUtil.cleanDirectory( inStoreFile );

            try (
                    I3DXConnector connector = Connector.get();
            ) {

                terminateIfJobIsCancelled();

                LOG.debug("running Update in 3DX [" + structureId + "]");

                String sAttrNum = this.parameterMap.get("ATTR_NUM");
                // A missing or non-numeric ATTR_NUM is logged and treated as 0, which leaves the
                // attribute map empty; a negative count has the same effect because the loop never
                // runs.
                int attrNum = 0;
                try {
                    attrNum = Integer.parseInt(sAttrNum);
                } catch (Exception e) {
                    LOG.error("Error parsing [" + sAttrNum + "] using 0");
                }

                // Attributes under these 3DX names are never written, even when the job parameters
                // supply them.
                List<String> nonUpdatableFields = new ArrayList<String>();
                nonUpdatableFields.add("name");
                nonUpdatableFields.add("revision");
                nonUpdatableFields.add("type");
                nonUpdatableFields.add("attribute[PLMEntity.PLM_ExternalID]");

                Map<String, String> attributes = new HashMap<String, String>();
                // With ATTR_NUM 2, entries 0 and 1 are read from ATTR_PDM_NAME_i, ATTR_VALUE_i and
                // ATTR_V6_NAME_i. An entry with an empty 3DX name is skipped, and when two entries
                // share a 3DX name the later index wins. The PDM name is used only in the log.
                for (int i = 0; i < attrNum; i++) {
                    String attr_name = this.parameterMap.get("ATTR_PDM_NAME_" + i);
                    String attr_value = this.parameterMap.get("ATTR_VALUE_" + i);
                    String attr_v6_name = this.parameterMap.get("ATTR_V6_NAME_" + i);
                    if (!StringUtil.isNullOrEmpty(attr_v6_name)) {
                        if (!nonUpdatableFields.contains(attr_v6_name)) {
                            LOG.debug("adding attribute from [" + attr_name + "] [" + attr_v6_name + "]:[" + attr_value + "]");
                            attributes.put(attr_v6_name, attr_value);
                        } else {
                            LOG.debug("ignoring identifying attribute [" + attr_v6_name + "]");
                        }
                    }
                }

                IPdmSession session = jobCtx.getPdmSession();

                IPdmModelObject rev = session.getModelObjectProxy(uid);

                // Part and revision ids feed only the warning text used when the UID has no stored
                // 3DX id.
                String partId = PdmSystem.getInstance().getPartIdValue(session, rev);
                String revId = PdmSystem.getInstance().getRevisionIdValue(session, rev);

                // An empty result means the UID was never linked to a 3DX product; this ends as a
                // warning and no attributes are updated.
                String v6XId = jobCtx.getTransactionContext().getAdapter().getProduct().getExistingV6Xid(uid);
                if (!StringUtil.isNullOrEmpty(v6XId)) {

                    // Only the first product entry returned for the single requested id is used.
                    Product.ProductData v6ProductData = jobCtx.getTransactionContext().getAdapter().getProduct().get( new String[] { v6XId } )[ 0 ];

                    String[] ids = connector.vpmReferenceQuery(v6ProductData.v6Type, v6ProductData.v6ExternalID, v6ProductData.v6RevisionName, "*", (short) 1);
                    // Only the first returned id is updated, and a first id that is null or empty
                    // counts as not found.
                    if (ids != null && ids.length > 0 && !StringUtil.isNullOrEmpty(ids[0])) {
                        connector.updateRevisionAttributes(ids[0], attributes);
                        String message = "Updated Attributes for [" + v6ProductData.v6Type + "][" + v6ProductData.v6ExternalID + "][" + v6ProductData.v6RevisionName + "]";
                        LOG.info(message);
                        report.getMessages().add(message);

                        // The related and root objects of the context are set only when an update
                        // actually happened.
                        jobCtx.addRelatedObjects(v6XId);
                        jobCtx.setRootObject(v6XId);
                    } else {
                        String message = "VPMReference [" + v6ProductData.v6Type + "][" + v6ProductData.v6ExternalID + "][" + v6ProductData.v6RevisionName + "] not found in 3DX...";
                        LOG.warn(message);
                        warnings.add(message);
                    }
                } else {
                    String message = "Part [" + partId + "] Revision [" + revId + "] not found in DB, skipping uid [" + uid + "]...";
                    LOG.warn(message);
                    warnings.add(message);
                }
                LOG.debug("finishing Update in 3DX [" + structureId + "]");
                // Set even when warnings were recorded, because missing objects are not treated as
                // failures.
                report.setSuccess( true );


            } catch (XciCancelException e) {
                report.getMessages().add(e.getMessage());
                throw e;

            } finally {

                // Runs on success, warning and failure alike. Warnings are appended after
                // endReport, and the file name comes from the UID: "a/b" becomes "report_a-b",
                // which is checked with a limit of 120 and then given ".log".
                if ( report != null ) {
                    report.endReport();
                    if (warnings != null && warnings.size() > 0) {
                        report.getMessages().addAll(warnings);
                    }

                    String reportFileName = StringUtil.getValidInvariantFileName("report_" + uid.replace( '/', '-' ), 120 );
                    
                    File outfile = report.writeReportToFile(inStoreFile, reportFileName + ".log");
                    if ( outfile != null )
                        LOG.debug("report written to " + outfile.getAbsolutePath());
                    report.storeReport( processId, reportFileName );
                    report.logReport();
                    report.sendEnvelope(jobCtx, null);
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
            // The job context is marked SUCCESS even when there are warnings, while the outer
            // finally finishes the process record as WARNING in that case.
            jobCtx.setStatus(Status.SUCCESS);
            processCompleted = true;
        } catch ( Throwable e ) {
            // Catches Throwable, so errors as well as exceptions turn into a false return instead
            // of leaving handleJob.
            LOG.warn( "update in 3DX failed: " + e.getMessage(), e );
            status = false;
            // processId is still null when the failure happened before startNewProcess; then there
            // is no process to attach the message and stack trace to.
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
                // feature or a failed process start. A new StructureStore is built because the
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

            Tasklogger.endFunction( UpdateIn3DXJobHandler.class.getName() + ".handleJob" );
        }

        return status;

    }

}
