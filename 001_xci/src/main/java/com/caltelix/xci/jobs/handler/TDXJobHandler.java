/*
 * Transfers one design structure from 3DX into the PDM system as a background job. It checks the
 * job parameters and finds exactly one root object. Then, while holding a persistent lock on the
 * structure id, it exports the structure through one of four configured export services, converts
 * the metadata, optionally runs a three-step post processing chain, and imports the result. Every
 * service step shares one OperationContext, one Report and one warnings list. A process record
 * opened early is finished in the outer finally as SUCCESS, WARNING or FAILED, and
 * cleanupIfConfigured can afterwards remove the persistent data and the non-export operations.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobHandler;
import com.caltelix.xci.locks.LockManager;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.ConvertMetadata;
import com.caltelix.xci.service.DoPostprocessing;
import com.caltelix.xci.service.ExportDesignFrom3DExp;
import com.caltelix.xci.service.ExportDesignFrom3DWeb;
import com.caltelix.xci.service.ExportStepxFrom3DWeb;
import com.caltelix.xci.service.ExportUtil;
import com.caltelix.xci.service.ExportXPDMFrom3DExp;
import com.caltelix.xci.service.FinishPostprocessing;
import com.caltelix.xci.service.ImportDesignToPdm;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.PrepareImport;
import com.caltelix.xci.service.PreparePostprocessing;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.TDXExportModeType;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads all job input from the inherited parameterMap using the keys UID, PARENT_PROCESS_ID, TYPE,
 * NAME, REVISION, OBJECT_STRING, USER, FORCE, REMOVE_EXISTING_NOT_PROVIDED, SEND_CONFIGURATION,
 * EXPAND_LEVEL and WAIT_FOR_ID. It also uses the inherited id and structureId.
 */
public class TDXJobHandler extends AbstractJobHandler implements JobHandler {

    private static final Logger LOG = LogManager.getLogger(TDXJobHandler.class);

    public TDXJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    /**
     * Chooses the key for the structure store, the lock and the operation entry point. A non-empty
     * UID parameter wins; otherwise the job id is used. For example, UID "abc" gives "abc", while
     * a missing or empty UID gives the job id.
     */
    @Override
    protected String buildStructureId() {
        String UID = parameterMap.get("UID");
        return StringUtil.isNullOrEmpty(UID) ? id : UID;
    }

    @Override
    public boolean handleJob(JobLogger logger) {

        // This is paired with Tasklogger.endFunction in the outer finally, so the begin and end
        // markers match on every exit path.
        Tasklogger.startFunction("TDXEventHandler.handleJob");

        boolean success = true;

        // Collects warning text from every service step in order. Whether this list is empty
        // decides between the SUCCESS and WARNING statuses for both the operation and the process
        // record.
        List<String> warnings = new ArrayList<String>();
        LOG.debug("structureId [{}]", structureId);

        // The context is created before the try so that the catch and finally blocks can set its
        // status and close it. Its name is the structure id plus "-job", and it carries the
        // settings and the transaction adapter used by every later step.
        OperationContext operationCtx = OperationContextManager.get().createNewOperation(Activity.TRANSFER_3DX_TO_PDM, structureId + "-job");
        // Stays null until startNewProcess returns. The catch and finally blocks test it so that
        // an early failure does not try to update a process that was never created, for example
        // when Connector.get or the PARENT_PROCESS_ID parse throws.
        Long processId = null;

        // The connector is closed by try-with-resources when this block ends, before the catch or
        // finally below runs. Every export service receives this same instance.
        try (I3DXConnector connector = Connector.get()) {
            if (logger != null) {
                logger.start(id);
            }
            Long parentProcessId = null;
            // The value is parsed with Long.valueOf, so non-numeric text throws
            // NumberFormatException. The outer catch turns that into a failed job, but no process
            // error is recorded because processId is still null.
            if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
                parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
            }

            operationCtx.setStatus(Status.RUNNING);

            // The store is rooted at the configured persistent directory.
            // getInStoreFile(structureId) then names the per-structure folder that holds
            // metadata.xml, warning.txt and the report logs.
            StructureStore structureStore = new StructureStore(operationCtx.getAdminSettings().getAdministration().getPersistentDir());

            String filetype = parameterMap.get("TYPE");
            String filename = parameterMap.get("NAME");
            String filerevision = parameterMap.get("REVISION");
            // Builds a readable key from type, name and revision, for example "Part P-100 A". It
            // is used in log lines and in the report title. If any part is missing it contains
            // "null", but the check a few lines below rejects that case.
            String operationId = filetype + " " + filename + " " + filerevision;
            String description = parameterMap.get("OBJECT_STRING");
            String userName = parameterMap.get("USER");
            // Opens the process record as RUNNING. Its description is the activity name followed
            // by OBJECT_STRING; updateProcessDescription replaces it once the root object has been
            // loaded. The process is linked to the job id and to the optional parent process.
            processId = operationCtx.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(com.caltelix.xci.process.Activity.RUNNING.getValue(),
                    com.caltelix.xci.process.Status.RUNNING.getValue(), Activity.TRANSFER_3DX_TO_PDM.name() + " " + description, userName, id, parentProcessId);
            // The transfer is refused only when both the features section and its SendToPDM entry
            // are present and disabled. If either one is missing, the transfer is allowed. The
            // checked IllegalAccessException is caught by the outer Throwable catch.
            if (Settings.general().getFeatures() != null)
                if (Settings.general().getFeatures().getSendToPDM() != null) {
                    if (!Settings.general().getFeatures().getSendToPDM().isEnabled()) {
                        throw new IllegalAccessException("Transfer from 3DEXPERIENCE to PDM is disabled!");
                    }
                }
            // All three of type, name and revision must be non-empty, because together they
            // identify the root object in the query below.
            if (StringUtil.isNullOrEmpty(filetype) || StringUtil.isNullOrEmpty(filename) || StringUtil.isNullOrEmpty(filerevision)) {
                String message = "At least one parameter from type [" + filetype + "] name [" + filename + "] revision [" + filerevision + "] is empty!";
                throw new TDXJobHandlerException(message);

            }

            // The lookup must give exactly one object id. A null or empty result fails with "No
            // object found", and two or more ids fail with a message that lists every id,
            // comma-separated.
            String[] ids = connector.query(filetype, filename, filerevision);

            if (ids == null || ids.length == 0) {
                String message = "No object found for type [" + filetype + "] name [" + filename + "] revision [" + filerevision + "]!";
                throw new TDXJobHandlerException(message);
            }
            if (ids.length != 1) {
                String message = "More than one object found (" + ids.length + ") for type [" + filetype + "] name [" + filename + "] revision [" + filerevision + "]: "
                        + String.join(", ", ids);
                throw new TDXJobHandlerException(message);
            }
            String rootId = ids[0];

            // The business object is loaded once here. It is used for the display description and,
            // when the state filter is enabled, for the state check.
            IEnoviaObject bo = connector.getBusinessObject(rootId);
            updateProcessDescription(operationCtx, processId, bo);

            // The filter is null when the Enovia settings or their state filter entry are absent.
            // In that case, or when the filter is present but disabled, no state check is made.
            ExportWithStateFilterType filter = operationCtx.getGeneralSettings().getEnovia() == null
                    || operationCtx.getGeneralSettings().getEnovia().getExportWithStateFilter() == null ? null :
                    operationCtx.getGeneralSettings().getEnovia().getExportWithStateFilter();
            if (filter != null && filter.isEnabled()) {
                String states = filter.getValue();
                // The root object's states are checked against the configured filter value. The
                // debug line only runs if this call returns normally.
                ExportUtil.check3dxStates(LOG, bo, states);
                LOG.debug(operationId + " passed the export state check.");
            }
            // FORCE defaults to false. Boolean.parseBoolean accepts only "true" in any letter
            // case, so a value such as "yes" or "1" also gives false.
            String forceStr = parameterMap.get("FORCE");
            if (StringUtil.isNullOrEmpty(forceStr))
                forceStr = "false";
            boolean isForce = Boolean.parseBoolean(forceStr);

            // REMOVE_EXISTING_NOT_PROVIDED defaults to true only when it is absent or empty. An
            // explicit value other than "true", such as "1", gives false.
            String removeExistingNotProvided = parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED");
            if (StringUtil.isNullOrEmpty(removeExistingNotProvided))
                removeExistingNotProvided = "true";
            boolean removeExistingNotProvidedB = Boolean.parseBoolean(removeExistingNotProvided);

            // SEND_CONFIGURATION defaults to false.
            String sendConfigurationStr = parameterMap.get("SEND_CONFIGURATION");
            if (StringUtil.isNullOrEmpty(sendConfigurationStr))
                sendConfigurationStr = "false";
            boolean sendConfiguration = Boolean.parseBoolean(sendConfigurationStr);
            if (sendConfiguration) {
                // Unlike the SendToPDM check, a missing features section or a missing
                // ConfigurationExportFrom3DX entry also blocks the transfer. The feature must be
                // configured and enabled.
                if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getConfigurationExportFrom3DX() == null
                || !Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled()) {
                    throw new IllegalAccessException("Configuration transfer from 3DEXPERIENCE to PDM is disabled!");
                }
            }

            // EXPAND_LEVEL defaults to -1. Unparsable text such as "all" is logged as an error and
            // the default -1 is kept; the job does not fail.
            String expandLevelStr = parameterMap.get("EXPAND_LEVEL");
            if (StringUtil.isNullOrEmpty(expandLevelStr))
                expandLevelStr = "-1";
            int expandLevel = -1;
            try {
                expandLevel = Integer.parseInt(expandLevelStr);
            } catch (NumberFormatException e) {
                LOG.atError().withThrowable(e).log("Failed to parse expand level [{}], fallback to {}", expandLevelStr, expandLevel);
            }

            // Stores the structure id on the job record before the lock is taken, so the job can
            // be related to its store folder even if a later step fails.
            operationCtx.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);

            LockManager lockManager = LockManager.getInstance(LockManager.LockType.PERSISTENT);
            // Locks the structure id persistently on behalf of this job id. The lock is held
            // across export, conversion, import, reporting and cleanup, and released when this
            // block exits, which happens after the report finally block has run.
            try (LockManager.LockHandle lockHandle = lockManager.acquireLock(Set.of(structureId), id)) {
                TDXExportModeType exportModeTDX = operationCtx.getAdminSettings().getAdministration().getTDXExportMode();
                // A missing export mode selects the file export path. For a configured mode, each
                // flag compares against a different constant, so at most one flag is true. A mode
                // matching none of these four falls through to "No export method defined."
                boolean exportDesignFromTdx = exportModeTDX == null || TDXExportModeType.EXPORT_FILES.equals(exportModeTDX);
                boolean exportXPDM = exportModeTDX != null && TDXExportModeType.EXPORT_XPDM.equals(exportModeTDX);
                boolean exportDesignFrom3DWeb = exportModeTDX != null && TDXExportModeType.EXPORT_DESIGN.equals(exportModeTDX);
                boolean exportSTEPX = exportModeTDX != null && TDXExportModeType.EXPORT_STEPX.equals(exportModeTDX);
                // The title names the PDM type reported by PdmSystem, and the header names the job
                // id and object description. Both are fixed when the report is created.
                String title = "Transfer Design from 3DX to " + PdmSystem.getInstance().getType().toString() + " [" + operationId + "]";
                String header = "Job ID: [" + id + "] [" + description + "]";
                Report report = new Report(title, header);
                // Set from the import's external id and passed to sendEnvelope. It stays null
                // whenever the import step is not reached, including on failure or when the export
                // reports the process as complete.
                String receiver = null;
                try {
                    // The cancellation check is repeated before each service step and after each
                    // one. An XciCancelException that reaches the catch below has its message
                    // added to the report and is then rethrown.
                    terminateIfJobIsCancelled();
                    File metaDataFile = null;
                    String metaDataFileFullPath = "";
                    // The export service decides this value. When it is true, conversion still
                    // runs, but preparation, post processing, import and the success report block
                    // are skipped.
                    boolean processComplete = false;
                    if (exportXPDM) {
                        ExportXPDMFrom3DExp.ServiceParameters parameters = new ExportXPDMFrom3DExp.ServiceParameters();
                        parameters.report = report;
                        parameters.connector = connector;
                        parameters.structureId = structureId;
                        parameters.rootObjectType = filetype;
                        parameters.rootObjectName = filename;
                        parameters.rootObjectRevision = filerevision;
                        parameters.rootObjectId = rootId;
                        parameters.expandLevel = expandLevel;
                        parameters.parentOperationCtx = operationCtx;
                        parameters.isForce = isForce;
                        parameters.effectivityExport = sendConfiguration;
                        parameters.removeExisting = removeExistingNotProvidedB;
                        parameters.jobId = id;
                        // The XPDM export takes the root object's type, name, revision and id. It
                        // also takes force, configuration export and remove-existing flags and the
                        // expand level. Its status adds warnings and decides success.
                        ExportXPDMFrom3DExp.ServiceStatus status = new ExportXPDMFrom3DExp(parameters).exportXPDMFrom3DExp();
                        processComplete = status.isProcessComplete();
                        status.appendWarningInfo(warnings);
                        if (!status.getStatus().isSuccessful()) {
                            Throwable detail = status.getDetail();
                            throw new TDXJobHandlerException("Failed to export XPDM structure from 3DExp. " + (detail != null ? detail.getMessage() : ""), detail);
                        }
                        // Only the XPDM path checks that metadata.xml exists before continuing.
                        // The other three paths build the same path without checking it.
                        metaDataFile = structureStore.getInStoreFile(structureId);

                        metaDataFile = new File(metaDataFile, "metadata.xml");

                        if (!metaDataFile.exists()) {
                            throw new TDXJobHandlerException("metadata result [" + metaDataFile.getAbsolutePath() + "] not found");
                        }
                        metaDataFileFullPath = metaDataFile.getAbsolutePath();
                        terminateIfJobIsCancelled();
                    } else if (exportDesignFromTdx) {
                        ExportDesignFrom3DExp.ServiceParameters parameters = new ExportDesignFrom3DExp.ServiceParameters();
                        parameters.report = report;
                        parameters.structureId = structureId;
                        parameters.rootObjectId = rootId;
                        parameters.connector = connector;
                        parameters.expandLevel = expandLevel;
                        parameters.parentOperationCtx = operationCtx;
                        parameters.isForce = isForce;
                        parameters.effectivityExport = sendConfiguration;
                        parameters.removeExisting = removeExistingNotProvidedB;
                        parameters.jobId = id;
                        // The file export takes the root id and connector, but not type, name or
                        // revision.
                        ExportDesignFrom3DExp.ServiceStatus status = new ExportDesignFrom3DExp(parameters).exportDesignFrom3DExp();
                        processComplete = status.isProcessComplete();
                        status.appendWarningInfo(warnings);
                        if (!status.getStatus().isSuccessful()) {
                            Throwable detail = status.getDetail();
                            throw new TDXJobHandlerException("Failed to export structure from 3DExp. " + (detail != null ? detail.getMessage() : ""), detail);
                        }

                        metaDataFile = new File(structureStore.getInStoreFile(structureId), "metadata.xml");
                        metaDataFileFullPath = metaDataFile.getAbsolutePath();
                        terminateIfJobIsCancelled();
                    } else if (exportDesignFrom3DWeb) {
                        // A web-service connector is opened only for the two web-based modes. It
                        // is closed as soon as the export finishes, before the metadata path is
                        // built.
                        try (TDXWsConnector tdxWsConnector = new TDXWsConnector(operationCtx.getSettings().getEnovia())) {
                            ExportDesignFrom3DWeb.ServiceParameters exportDesignParameters = new ExportDesignFrom3DWeb.ServiceParameters();
                            exportDesignParameters.report = report;
                            exportDesignParameters.connector = connector;
                            exportDesignParameters.structureId = structureId;
                            exportDesignParameters.rootObjectId = rootId;
                            exportDesignParameters.tdxWsConnector = tdxWsConnector;
                            exportDesignParameters.expandLevel = expandLevel;
                            exportDesignParameters.parentOperationCtx = operationCtx;
                            exportDesignParameters.isForce = isForce;
                            exportDesignParameters.effectivityExport = sendConfiguration;
                            exportDesignParameters.removeExisting = removeExistingNotProvidedB;
                            exportDesignParameters.jobId = id;
                            ExportDesignFrom3DWeb.ServiceStatus status = new ExportDesignFrom3DWeb(exportDesignParameters).exportDesignFrom3DExp();
                            processComplete = status.isProcessComplete();
                            status.appendWarningInfo(warnings);
                            if (!status.getStatus().isSuccessful()) {
                                Throwable detail = status.getDetail();
                                throw new TDXJobHandlerException("Failed to export structure from 3DExp. " + (detail != null ? detail.getMessage() : ""), detail);
                            }
                        }
                        metaDataFile = new File(structureStore.getInStoreFile(structureId), "metadata.xml");
                        metaDataFileFullPath = metaDataFile.getAbsolutePath();
                        terminateIfJobIsCancelled();
                    } else if (exportSTEPX) {
                        try (TDXWsConnector tdxWsConnector = new TDXWsConnector(operationCtx.getSettings().getEnovia())) {
                            ExportStepxFrom3DWeb.ServiceParameters exportDesignParameters = new ExportStepxFrom3DWeb.ServiceParameters();
                            exportDesignParameters.report = report;
                            exportDesignParameters.connector = connector;
                            exportDesignParameters.structureId = structureId;
                            exportDesignParameters.rootObjectId = rootId;
                            exportDesignParameters.tdxWsConnector = tdxWsConnector;
                            exportDesignParameters.expandLevel = expandLevel;
                            exportDesignParameters.parentOperationCtx = operationCtx;
                            exportDesignParameters.isForce = isForce;
                            exportDesignParameters.effectivityExport = sendConfiguration;
                            exportDesignParameters.removeExisting = removeExistingNotProvidedB;
                            exportDesignParameters.jobId = id;
                            // Unlike the other export services, this call also receives the
                            // operation context directly as an argument.
                            ExportStepxFrom3DWeb.ServiceStatus status = new ExportStepxFrom3DWeb(exportDesignParameters).exportStepxFrom3DExp(operationCtx);
                            processComplete = status.isProcessComplete();
                            status.appendWarningInfo(warnings);
                            if (!status.getStatus().isSuccessful()) {
                                Throwable detail = status.getDetail();
                                throw new TDXJobHandlerException("Failed to export structure from 3DExp. " + (detail != null ? detail.getMessage() : ""), detail);
                            }
                        }
                        metaDataFile = new File(structureStore.getInStoreFile(structureId), "metadata.xml");
                        metaDataFileFullPath = metaDataFile.getAbsolutePath();
                        terminateIfJobIsCancelled();
                    } else {
                        throw new TDXJobHandlerException("No export method defined.");
                    }
                    // Filled by the conversion step and handed to the import only when
                    // SEND_CONFIGURATION is true.
                    Map<String, String> itemIds;
                    terminateIfJobIsCancelled();
                    {
                        ConvertMetadata.ServiceParameters parameters = new ConvertMetadata.ServiceParameters();
                        parameters.structureId = structureId;
                        parameters.parentOperationCtx = operationCtx;
                        parameters.isForce = isForce;
                        // Converts the exported metadata file in V6ToPdm mode. Conversion runs
                        // whether or not the export reported the process as complete.
                        parameters.mode = ConvertMetadata.ConvertMode.V6ToPdm;
                        parameters.metadataFullPath = metaDataFileFullPath;
                        parameters.report = report;
                        parameters.jobId = id;
                        ConvertMetadata.ServiceStatus status = new ConvertMetadata(parameters).doConvert();
                        status.appendWarningInfo(warnings);
                        // The id map is read before the success check. On failure it is never
                        // used, because the exception stops the job.
                        itemIds = status.getModelItemIdMap();
                        if (!status.getStatus().isSuccessful()) {
                            Throwable detail = status.getDetail();
                            throw new TDXJobHandlerException("Failed to convert meta. " + (detail != null ? detail.getMessage() : ""), detail);
                        }
                    }
                    // Preparation, optional post processing and import run only when the export
                    // did not already complete the process.
                    if (!processComplete) {
                        terminateIfJobIsCancelled();
                        {
                            PrepareImport.ServiceParameters parameters = new PrepareImport.ServiceParameters();
                            parameters.metadataFullPath = metaDataFileFullPath;
                            // The structure id is the entry point for these steps.
                            // REMOVE_EXISTING_NOT_PROVIDED decides whether items not in the
                            // exported structure are removed.
                            parameters.entryPoint = structureId;
                            parameters.removeExistingNotProvided = removeExistingNotProvidedB;
                            parameters.parentOperationCtx = operationCtx;
                            parameters.isForce = isForce;
                            parameters.report = report;
                            parameters.jobId = id;
                            PrepareImport.ServiceStatus status = new PrepareImport(parameters).doPrepareImport();
                            status.appendWarningInfo(warnings);
                            if (!status.getStatus().isSuccessful()) {
                                Throwable detail = status.getDetail();
                                throw new TDXJobHandlerException("Failed to prepare import. " + (detail != null ? detail.getMessage() : ""), detail);
                            }
                        }
                        terminateIfJobIsCancelled();
                        // Post processing runs only when both the COMReconV5 admin settings and
                        // their V6ToV5Postprocessing entry are present. When it runs, it is three
                        // steps in this order: prepare, do and finish.
                        if (operationCtx.getAdminSettings().getCOMReconV5() != null && (operationCtx.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing() != null)) {
                            PreparePostprocessing.ServiceParameters parameters = new PreparePostprocessing.ServiceParameters();
                            parameters.metadataFullPath = metaDataFileFullPath;
                            parameters.entryPoint = structureId;
                            parameters.parentOperationCtx = operationCtx;
                            parameters.isForce = isForce;
                            parameters.report = report;
                            parameters.jobId = id;
                            PreparePostprocessing.ServiceStatus status = new PreparePostprocessing(parameters).doPreparePostprocessing();
                            status.appendWarningInfo(warnings);
                            if (!status.getStatus().isSuccessful()) {
                                Throwable detail = status.getDetail();
                                throw new TDXJobHandlerException("Failed to prepare post processing. " + (detail != null ? detail.getMessage() : ""), detail);
                            }
                            terminateIfJobIsCancelled();
                            {
                                DoPostprocessing.ServiceParameters serviceParameters = new DoPostprocessing.ServiceParameters();
                                // The preparation result becomes the XPDM input of
                                // DoPostprocessing. The finish step then goes back to the original
                                // metadata path.
                                serviceParameters.xmlXpdmFullPath = status.getResult();
                                serviceParameters.entryPoint = structureId;
                                serviceParameters.parentOperationCtx = operationCtx;
                                serviceParameters.isForce = isForce;
                                serviceParameters.report = report;
                                serviceParameters.jobId = id;
                                DoPostprocessing.ServiceStatus serviceStatus1 = new DoPostprocessing(serviceParameters).doPostprocessing();
                                serviceStatus1.appendWarningInfo(warnings);
                                if (!serviceStatus1.getStatus().isSuccessful()) {
                                    Throwable detail = serviceStatus1.getDetail();
                                    throw new TDXJobHandlerException("Failed to do post processing. " + (detail != null ? detail.getMessage() : ""), detail);
                                }
                            }
                            terminateIfJobIsCancelled();
                            {
                                FinishPostprocessing.ServiceParameters serviceParameters = new FinishPostprocessing.ServiceParameters();
                                serviceParameters.metadataFullPath = metaDataFileFullPath;
                                serviceParameters.entryPoint = structureId;
                                serviceParameters.parentOperationCtx = operationCtx;
                                serviceParameters.isForce = isForce;
                                serviceParameters.report = report;
                                serviceParameters.jobId = id;
                                FinishPostprocessing.ServiceStatus serviceStatus1 = new FinishPostprocessing(serviceParameters).doFinishPostprocessing();
                                serviceStatus1.appendWarningInfo(warnings);
                                if (!serviceStatus1.getStatus().isSuccessful()) {
                                    Throwable detail = serviceStatus1.getDetail();
                                    throw new TDXJobHandlerException("Failed to finish post processing. " + (detail != null ? detail.getMessage() : ""), detail);
                                }
                            }
                            terminateIfJobIsCancelled();
                        }
                        ImportDesignToPdm.ServiceParameters parameters = new ImportDesignToPdm.ServiceParameters();
                        // The import reads bulk data from the structure's store folder and the
                        // structure from the metadata file produced by export and conversion.
                        parameters.bulkDataDir = structureStore.getInStoreFile(structureId);
                        parameters.structureFile = new File(metaDataFileFullPath);
                        parameters.report = report;
                        parameters.entryPoint = structureId;
                        // With force, the not-modified skip is always disabled; without force, the
                        // conversion setting decides. For example, force=false with the setting
                        // false passes false.
                        parameters.bDisableNotModifiedSkip = isForce ? true : operationCtx.getGeneralSettings().getConversion().isDisablePdmImportSkipNotModified();
                        parameters.parentOperationCtx = operationCtx;
                        parameters.isForce = isForce;
                        // Overwriting released items needs both force and the
                        // OverwriteReleasedWithForce setting. Without force it is always false,
                        // whatever the setting.
                        parameters.bOverwriteReleased = isForce ? operationCtx.getGeneralSettings().getConversion().isOverwriteReleasedWithForce() : false;
                        parameters.bSendConfiguration = sendConfiguration;
                        if (sendConfiguration) {
                            // Without configuration export the map is left unset, even though
                            // conversion produced one.
                            parameters.modelItemIdMap = itemIds;
                        }
                        parameters.jobId = id;
                        ImportDesignToPdm.ServiceStatus status = new ImportDesignToPdm(parameters).doImportDesignToPdm();
                        status.appendWarningInfo(warnings);
                        if (!status.getStatus().isSuccessful()) {
                            Throwable detail = status.getDetail();
                            throw new TDXJobHandlerException("Failed to import structure. " + (detail != null ? detail.getMessage() : ""), detail);
                        }
                        terminateIfJobIsCancelled();
                        // The external id returned by the import becomes the receiver for both
                        // sendEnvelope calls.
                        receiver = status.getExternalId();
                        // Each warning is logged and then written to warning.txt in the store
                        // folder as UTF-8, one per line, using the platform line separator. An
                        // existing file is overwritten.
                        if (!warnings.isEmpty()) {
                            LOG.warn("transferDesignFrom3DExpToPdm ended with warnings:");
                            for (String warning : warnings) {
                                LOG.warn(warning);
                            }
                            if (warnings != null && warnings.size() > 0) {
                                File warningFile2 = new File(structureStore.getInStoreFile(structureId), "warning.txt");
                                try (Writer out2 = new OutputStreamWriter(new FileOutputStream(warningFile2), "UTF-8")) {
                                    for (String warningItem : warnings) {
                                        out2.write(warningItem);
                                        out2.write(System.getProperty("line.separator"));
                                    }
                                    out2.flush();
                                }
                                LOG.info("Warning file written to '" + warningFile2.getAbsolutePath() + "'");
                            }
                        }
                        // Written only on this completed import path. The report file name is
                        // built from name and revision, passed through
                        // StringUtil.getValidInvariantFileName with argument 120, plus ".log".
                        report.setSuccess(true);
                        if (report != null) {
                            File fullFileName = report.writeReportToFile(structureStore.getInStoreFile(structureId), StringUtil.getValidInvariantFileName("report_" + filename + "_" + filerevision, 120) + ".log");
                            if (fullFileName != null) {
                                LOG.debug("report written to " + fullFileName.getAbsolutePath());
                            }
                            report.logReport();
                            report.sendEnvelope(operationCtx, receiver);
                        }
                    }
                    terminateIfJobIsCancelled();
                    // Runs while the lock is still held, and also when the export reported the
                    // process as complete. If it removes the store folder, the finally block below
                    // and the second warning write skip their files.
                    cleanupIfConfigured(operationCtx, structureId);
                } catch (XciCancelException e) {
                    report.getMessages().add(e.getMessage());
                    throw e;
                } finally {
                    if (report != null) {
                        report.endReport();
                        String reportFilePrefix = "report_" + id;
                        reportFilePrefix = StringUtil.getValidInvariantFileName(reportFilePrefix, 120);
                        if (structureStore.exists(structureId)) {
                            File fullFileName = report.writeReportToFile(structureStore.getInStoreFile(structureId), reportFilePrefix + ".log");
                            if (fullFileName != null) {
                                LOG.debug("report written to " + fullFileName.getAbsolutePath());
                            }
                        }
                        report.storeReport(processId, reportFilePrefix);
                        report.logReport();
                        report.sendEnvelope(operationCtx, receiver);
                    }
                    if (logger != null) {
                        // The job logger is stopped with the store folder path, whether or not the
                        // folder still exists.
                        logger.stop(structureStore.getInStoreFile(structureId));
                    }
                }
            } finally {
                LOG.info("Release resources of job {}: {}", id, structureId);
            }
            // After the lock is released, warning.txt is written again from the full warnings
            // list, but only if cleanup left the store folder in place.
            success = true;
            if (warnings != null && warnings.size() > 0 && structureStore.exists(structureId)) {
                File folder = structureStore.getInStoreFile(structureId);
                File warningFile = new File(folder, "warning.txt");
                try (Writer out = new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                    for (String warningItem : warnings) {
                        out.write(warningItem);
                        out.write(System.getProperty("line.separator"));
                    }
                    out.flush();
                }
                LOG.info("Warning file written to '" + warningFile.getAbsolutePath() + "'");
            }
            // The operation status only separates SUCCESS from WARNING here; FAILED is set only in
            // the catch.
            if (warnings.isEmpty()) {
                operationCtx.setStatus(Status.SUCCESS);
            } else {
                operationCtx.setStatus(Status.WARNING);
            }
        } catch (Throwable e) {
            LOG.error("event handling failed: " + e.getMessage(), e);
            success = false;
            operationCtx.setStatus(Status.FAILED);
            if (processId != null) {
                String fullMessage = e.getMessage();
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                String stackTrace = sw.toString();
                operationCtx.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, fullMessage, stackTrace);
            }
            return success;
        } finally {
            // Finishes the process with a status matching success and the warnings list. It also
            // notifies a handler waiting on WAIT_FOR_ID, on success and on failure alike. Errors
            // here are only logged, so the operation context is still closed and the function end
            // is still logged.
            try {
                if (processId != null) {
                    if (success) {
                        if (warnings.isEmpty()) {
                            operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.SUCCESS.getValue());
                        } else {
                            operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.WARNING.getValue());
                        }
                    } else {
                        operationCtx.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.FAILED.getValue());
                    }
                }
                String waitForId = parameterMap.get("WAIT_FOR_ID");
                if (!StringUtil.isNullOrEmpty(waitForId)) {
                    WaitEventHandler.get().notifyEventFinished(waitForId);
                }
            } catch (Exception e) {
                LOG.error("failed to finish process: " + e.getMessage(), e);
            }
            if (operationCtx != null) {
                operationCtx.close();
            }
            Tasklogger.endFunction("TDXEventHandler.handleJob");
        }

        // Reached only when no Throwable escaped the main block, so it always returns true.
        return success;
    }

    /**
     * Builds the process description from the VPMReference display pattern in the admin settings,
     * replacing its tokens with the business object's attributes. The description is prefixed with
     * the activity name, giving "TRANSFER_3DX_TO_PDM " plus the replaced pattern.
     */
    private void updateProcessDescription(OperationContext operationCtx, Long processId, IEnoviaObject bo) {
        String pattern = operationCtx.getAdminSettings().getEnovia().getVPMReferenceDisplayPattern();
        String description = new TokenReplacer().replaceTokens(pattern, bo.getAttributes());
        operationCtx.getTransactionContext().getAdapter().getProcessInfo().updateProcessDescription(processId, Activity.TRANSFER_3DX_TO_PDM.name() + " " + description);
    }

    /**
     * Does nothing unless CleanupPersistentDir is enabled. It runs under a separate SKIPABLE
     * operation keyed by the structure id, which is closed by try-with-resources. Removal and
     * lookup still go through the calling context's transaction adapter.
     */
    public void cleanupIfConfigured(OperationContext operationCtx, String structureId) {
        if (operationCtx.getAdminSettings().getAdministration().isCleanupPersistentDir()) {
            try (OperationContext cleanupCtx = OperationContextManager.get().createNewOperation(Activity.SKIPABLE, structureId)) {
                cleanupCtx.setStatus(Status.RUNNING);
                // cleanup persistent files
                try {
                    StructureStore structureStore = new StructureStore(operationCtx.getAdminSettings().getAdministration().getPersistentDir());
                    if (structureStore.exists(structureId)) {
                        LOG.info("removing persistent data for '" + structureId + " for ReadPdmFinished");
                        structureStore.remove(structureId);
                    }
                } catch (Exception e) {
                    LOG.error("removing persistent data for '" + structureId + "' failed! " + e.getMessage(), e);
                }
                // remove the entry point's operations except export and skipable ones
                Operation.OperationData[] operations = operationCtx.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(structureId);
                // Keeps operations whose activity is one of the three export activities or
                // SKIPABLE, which includes operations recorded for cleanup contexts like this one.
                // Every other operation for the entry point is removed one id at a time.
                if (operations != null) {
                    for (Operation.OperationData operationData : operations) {
                        if (!operationData.activity.equals(Activity.EXPORT_DESIGN_FROM_3DX_WEB.getValue())
                                && !operationData.activity.equals(Activity.EXPORT_DESIGN_FROM_3DX.getValue())
                                && !operationData.activity.equals(Activity.EXPORT_XPDM_FROM_3DX.getValue())
                                && !operationData.activity.equals(Activity.SKIPABLE.getValue())) {
                            LOG.debug("removing Activity for skip and configured cleanup [" + operationData.id + "]");
                            operationCtx.getTransactionContext().getAdapter().getOperation().removeOperations(new Long[]{operationData.id});
                        }
                    }
                }
                cleanupCtx.setStatus(Status.SUCCESS);
            } catch (Exception e) {
                LOG.error("cleaning event persistent area for '" + structureId + "' failed! " + e.getMessage(), e);
            }
        }
    }

    /**
     * Wraps every step failure in handleJob. The message combines the step text with the detail's
     * message, the original detail is kept as the cause, and both end in the outer Throwable
     * catch.
     */
    private static class TDXJobHandlerException extends XciException {

        private static final long serialVersionUID = 3131336242620408013L;

        public TDXJobHandlerException(String message) {
            super(message);
        }

        public TDXJobHandlerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
