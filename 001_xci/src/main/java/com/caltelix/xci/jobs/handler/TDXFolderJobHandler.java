/*
 * Runs a queued job that copies one remote folder or bookmark structure into PDM and records the
 * run as a process entry with a final status. The handler reads its options from the parameter map
 * and exports the folder structure either through the connector's bookmark REST call or through
 * the batch converter server. It then copies the exported files into a persistent in-store
 * directory keyed by the structure id. Unless only the folder is wanted, each design object either
 * becomes a separate sub-job, which is later waited for, or, for documents, is served from the
 * file cache or batch-exported. The folder import service then runs, and a report is always ended,
 * written and stored before the process entry is closed.
 */
package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileCacheUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.ImportFolderToPdm;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The structure id is the job id, so the in-store directory and the stored job record both key on
 * it. Sub-job ids started here are added to the inherited startedJobList, and
 * cancelAllStartedSubJobs is called with the report when the job is cancelled.
 */
public class TDXFolderJobHandler extends ComplexAbstractJobHandler {

    private static final Logger LOG = LogManager.getLogger(TDXFolderJobHandler.class);

    public TDXFolderJobHandler(String id, Map<String, String> parameterMap) {
        super(id, parameterMap);
    }

    /**
     * Returns the job id unchanged, so two jobs never share an in-store directory unless they
     * share an id.
     */
    @Override
    protected String buildStructureId() {
        return id;
    }

    /**
     * Returns true only when every step succeeds, including writing the warning file. Any
     * Throwable, including a rethrown cancellation, is caught, logged and recorded as a process
     * error, and the method then returns false instead of propagating.
     */
    @Override
    public boolean handleJob(JobLogger jobLogger) {
        Tasklogger.startFunction(TDXFolderJobHandler.class.getName() + ".handleJob");

        // Filled by the bookmark REST export and by the import service status. If it is non-empty,
        // the run ends with WARNING instead of SUCCESS and a warning.txt is written.
        List<String> warnings = new ArrayList<>();

        LOG.debug("structureId [{}]", structureId);

        // Created outside the try so that the outer finally can always close it, whatever fails
        // later.
        OperationContext operationContext = OperationContextManager.get().createNewOperation(
                Activity.TRANSFER_FOLDER_TO_PDM, structureId+"-job");

        boolean success = false;
        // Stays null until the process entry exists. The catch and finally blocks test it so that
        // failures before registration, such as a bad PARENT_PROCESS_ID or a TempStore error, do
        // not touch process bookkeeping.
        Long processId = null;

        // The TempStore holds the extraction directory for the folder export and is closed when
        // this block ends, after the inner finally has run.
        try (TempStore tempStore = new TempStore(operationContext.getAdminSettings().getAdministration().getTempDir())) {

            if (jobLogger != null) {
                jobLogger.start(id);
            }

            Long parentProcessId = null;
            // Optional link to a parent process. A non-numeric value makes Long.valueOf throw
            // NumberFormatException, which the outer catch handles before any process is started.
            if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
                parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
            }
            
            operationContext.setStatus(Status.RUNNING);

            String objectString = parameterMap.get("OBJECT_STRING");
            String userName = parameterMap.get("USER");

            // The process is registered before the feature check, so a disabled feature still
            // shows up as a FAILED process with an error message.
            processId = operationContext.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
                    com.caltelix.xci.process.Activity.RUNNING.getValue(),
                    com.caltelix.xci.process.Status.RUNNING.getValue(),
                    Activity.TRANSFER_FOLDER_TO_PDM.name() + " " + objectString,
                    userName,
                    id,
                    parentProcessId);

            // Only an explicitly disabled bookmark-send feature blocks the job. A missing features
            // block or a missing feature entry lets it run. The checked IllegalAccessException
            // ends up in the Throwable catch.
            if( ( Settings.general().getFeatures() != null ) &&
                ( Settings.general().getFeatures().getBookmarkSendToPDM() != null ) &&
                ! Settings.general().getFeatures().getBookmarkSendToPDM().isEnabled() ) {
                throw new IllegalAccessException("Bookmark (Folder) transfer from 3DEXPERIENCE to PDM is disabled!");
            }

            final String type = parameterMap.get("TYPE");
            final String name = parameterMap.get("NAME");
            LOG.debug("Folder [" + type + "][" + name + "]");
            final String uid = parameterMap.get("UID");
            LOG.debug("uid [" + uid  + "]");

            String param_folderonly = parameterMap.get("FOLDER_ONLY");
            LOG.debug("folderOnly [" + param_folderonly  + "]");
            // An int flag where 1 means folder only. Only a case-insensitive "true" sets it, so
            // null or any other text leaves design and document handling on.
            int inOutList_FolderOnly = 0;
            if (param_folderonly != null && param_folderonly.equalsIgnoreCase("true") == true) {
                inOutList_FolderOnly = 1;
            }

            String param_force = parameterMap.get("FORCE");
            LOG.debug("force [" + param_force  + "]");
            // Defaults to false and becomes true only for "true", ignoring case. The value is
            // passed to sub-jobs and also forces the import.
            boolean force = false;
            if (param_force != null && param_force.equalsIgnoreCase("true") == true) {
                force = true;
            }

            String param_remove_existing_not_provided = parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED");
            LOG.debug("remove_existing_not_provided [" + param_remove_existing_not_provided  + "]");
            // Defaults to true and is switched off only by a literal "false", ignoring case. For
            // example, "no" or an empty string keep it true.
            boolean remove_existing_not_provided = true;
            if (param_remove_existing_not_provided != null && param_remove_existing_not_provided.equalsIgnoreCase("false") == true) {
                remove_existing_not_provided = false;
            }

            String param_send_config = parameterMap.get("SEND_CONFIGURATION");
            LOG.debug("send_configuration [" + param_send_config  + "]");
            // Defaults to false and is only forwarded to sub-jobs in their parameter map.
            boolean send_configuration = false;
            if (param_send_config != null && param_send_config.equalsIgnoreCase("true") == true) {
                send_configuration = true;
            }

            final String reportName = "Transport Folder from 3DX to PDM";
            final String description = "Job ID: [" + id + "] [" + objectString + "]";

            final Report report = new Report(reportName, description);

            // These three steps run before the inner try, so an exception here skips the report
            // finalisation in the inner finally and goes straight to the outer catch.
            operationContext.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);

            updateProcessDescription(operationContext, processId, name, type);

            StructureStore structureStore = new StructureStore(operationContext.getAdminSettings().getAdministration().getPersistentDir());
            File inStoreFile = structureStore.getInStoreFile(structureId);

            // The directory is emptied first so that only files of this run, and later the report,
            // end up in it.
            FileUtil.cleanDirectory(inStoreFile);

            try {
                // Cancellation checks are spread between the long steps. Each one throws
                // XciCancelException, which is handled by the catch below.
                terminateIfJobIsCancelled();

                File extractTmpFile = tempStore.getTempDir();
                TSI3DXBatchFolderExportTaskResult folderStructure = new TSI3DXBatchFolderExportTaskResult();

                boolean isBookmark = operationContext.getAdminSettings().getEnovia().isUseBookmark();
                boolean isBookmarkRestApi = operationContext.getAdminSettings().getEnovia().isUseBookmarkRestApi();

                // Both settings must be true to use the REST export, which fills folderStructure
                // and adds to warnings directly. Otherwise the batch server writes a result file
                // into the extraction directory, that file is parsed into folderStructure, and the
                // server messages are added to the report.
                if ((isBookmark == true) && (isBookmarkRestApi == true)) {
                    try (I3DXConnector connector = Connector.get()) {
                        connector.exportBookmark(uid, folderStructure, warnings);
                    }
                } else {
                    List<String> reportMessages = new ArrayList<>();
                    TSI3DXBatchConverterServerManager.getInstance().folderExport(operationContext, extractTmpFile.getAbsolutePath(), name, type, isBookmark, reportMessages, id);

                    TSI3DXBatchFolderExportTaskResult.processBatchResultFile(extractTmpFile, folderStructure, isBookmark);
                    if (report != null && reportMessages.isEmpty() == false) {
                        report.getMessages().addAll(reportMessages);
                    }
                }

                // The exported structure is recorded in the report whichever path produced it.
                report.addFolderExportResult(folderStructure.dumpToSA());

                File files[] = extractTmpFile.listFiles();

                // Only regular files are copied, under their own names. Subdirectories of the
                // extraction directory are not carried over into the in-store directory.
                for (File f : files) {
                    if (f.isFile()) {
                        FileUtil.copyTo(f, inStoreFile, f.getName());
                    }
                }

                terminateIfJobIsCancelled();

                // When folder only is set, the whole document and sub-job block is skipped,
                // including the wait, but the folder import below still runs.
                if (inOutList_FolderOnly == 0) {

                    IEnoviaDefaults defaults = Connector.getDefaults();

                    // The cache is used only when it is configured, enabled and has a non-empty
                    // URL. Any one of these missing means every document is batch-exported.
                    boolean fileCacheEnabled = false;
                    String xciFcUrl = null;
                    XCIAdminSettings xciAdminSettings = operationContext.getAdminSettings();

                    if(xciAdminSettings.getEnovia().getFileCache() != null) {
                        if(xciAdminSettings.getEnovia().getFileCache().isEnabled()) {
                            xciFcUrl = xciAdminSettings.getEnovia().getFileCache().getXciFcUrl();
                            if(!StringUtil.isNullOrEmpty(xciFcUrl)) {
                                fileCacheEnabled = true;
                            }
                        }
                    }

                    // These four lists are filled in step, so index i in each describes the same
                    // document. They become the parallel arrays of the batch export input.
                    List<String> docIds = new ArrayList<>();
                    List<String> docTypes = new ArrayList<>();
                    List<String> docNames = new ArrayList<>();
                    List<String> docRevisions = new ArrayList<>();
                    // Wait ids of the sub-jobs that were started. This list is handed to the event
                    // wait after all designs are processed.
                    List<String> wait4Ids = new ArrayList<>();

                    TSI3DXBatchFolderExportTaskResult.EnoviaDesign[] result = folderStructure.getDesignObjects();

                    if (result != null && result.length > 0) {
                        try (I3DXConnector connector = Connector.get()) {

                            for (TSI3DXBatchFolderExportTaskResult.EnoviaDesign design : result) {

                                terminateIfJobIsCancelled();

                                // A design counts as a VPM reference only when this query returns
                                // exactly one match. No match, several matches or null send it
                                // down the document path instead.
                                String[] parts = connector.vpmReferenceQuery(design.designType, design.designName, design.designRevision, null, (short) 1);
                                if ((parts == null) || (parts.length != 1)) {

                                    // Only the first returned id is used. The design is skipped
                                    // unless its type is a subtype of the default document type.
                                    String[] docQueryResult = connector.query(design.designType, design.designName, design.designRevision, "*", Short.valueOf((short) 1), false);
                                    if (docQueryResult != null) {

                                        if (connector.isSubType(design.designType, defaults.getDocumentObjectType())) {
                                            LOG.info("document type found");

                                            IEnoviaObject obj = connector.getBusinessObject(docQueryResult[0], defaults.getDefaultDocumentAttributeNames());

                                            if (obj != null) {

                                                String type_ = obj.getType();
                                                String name_ = obj.getName();
                                                String revision_ = obj.getRevision();
                                                String modificationDate_ = obj.getModifiedUtc();
                                                String lifecyleStatus_ = obj.getMaturity();
                                                String title_ = obj.getDocumentTitle();
                                                String result_ = null;

                                                // The cache lookup is keyed by type, name, revision
                                                // and modification date, so a document changed since
                                                // it was cached misses and is exported again. Any
                                                // cache error is only logged and falls back to
                                                // export.
                                                if (fileCacheEnabled) {
                                                    try {
                                                        if (FileCacheUtil.doesFileExistInXCI_FC(xciFcUrl,type_,name_,revision_,modificationDate_)) {
                                                            String tmpFileName = FileCacheUtil.getFileFromXCI_FC(xciFcUrl,type_,name_,revision_,modificationDate_,inStoreFile.getAbsolutePath());
                                                            File tmpFile = new File(tmpFileName);
                                                            if ((tmpFileName != null) && (tmpFile.exists())) {
                                                                result_ = tmpFile.getName();
                                                            }
                                                        }
                                                    } catch (Exception tmpError) {
                                                        LOG.error("Failed to get status from Cache: " + tmpError.getMessage(), tmpError);
                                                    }
                                                }

                                                // A cache miss queues the document for batch export.
                                                // A hit builds docData at once from the cached file,
                                                // using the same name for the file and original
                                                // lists, with attributes from the defaults.
                                                if (result_ == null) {
                                                    docIds.add(docQueryResult[0]);
                                                    docTypes.add(type_);
                                                    docNames.add(name_);
                                                    docRevisions.add(revision_);
                                                } else {
                                                    design.docData = new TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult();
                                                    design.docData.type=type_;
                                                    design.docData.name=name_;
                                                    design.docData.revision=revision_;

                                                    defaults.putDocumentAttributes(modificationDate_, lifecyleStatus_, title_, design.docData.attributes);
                                                    design.docData.fileNameList.add(result_);
                                                    design.docData.originalFileNameList.add(result_);
                                                }

                                                // Set for both hit and miss. After the batch export,
                                                // results are matched back to designs by comparing
                                                // this id with the result keys.
                                                design.docId = docQueryResult[0];
                                            }

                                            LOG.info("Document prepared [" + design.toString() + "]");
                                        } else {
                                            LOG.info("skipped " + design.toString() + " - wrong type");
                                        }

                                    } else {
                                        LOG.info("skipped " + design.toString() + " - not found");
                                    }

                                } else if ((parts != null) && (parts.length == 1)) {

                                    // A single VPM match must also be a subtype of the default
                                    // design type, or it is logged and skipped.
                                    if (connector.isSubType(design.designType, defaults.getDesignObjectType())) {

                                        HashMap<String, String> vpmParameter = new HashMap<>();

                                        String pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();

                                        TokenReplacer replacer = new TokenReplacer();

                                        Map<String, String> attributeMap = null;
                                        // A second query loads the attributes for the description.
                                        // With exactly one hit, its attributes are used and its id
                                        // is passed to the sub-job as UID. Otherwise only the id
                                        // attributes from the defaults fill the pattern, and no
                                        // UID is sent.
                                        String[] loadAllParts = connector.vpmReferenceQuery(design.designType, design.designName, design.designRevision, "", (short) 0);
                                        if ((loadAllParts != null) && (loadAllParts.length == 1)) {
                                            attributeMap = connector.getBusinessObject(loadAllParts[0]).getAttributes();
                                            vpmParameter.put("UID", loadAllParts[0]);
                                        } else {
                                            attributeMap = new HashMap<>();

                                            defaults.putIdAttributes(design.designType, design.designName, design.designRevision, attributeMap);
                                        }

                                        String modelDescription = replacer.replaceTokens(pattern, attributeMap);

                                        // A unique wait id made of the structure id, the current
                                        // time in milliseconds and the part id. For example,
                                        // structure "J7" at 1000 ms with part "P1" gives
                                        // "J7_1000_P1".
                                        String waitFor = structureId + "_" + new Date().getTime() + "_" + parts[0];

                                        vpmParameter.put("EXPAND_LEVEL", "-1");
                                        // The sub-job inherits this job's force, remove and
                                        // configuration flags. It is linked back through
                                        // PARENT_PROCESS_ID; processId is always set by this
                                        // point, so unboxing it cannot fail.
                                        vpmParameter.put("FORCE", Boolean.valueOf(force).toString());
                                        vpmParameter.put("REMOVE_EXISTING_NOT_PROVIDED", Boolean.valueOf(remove_existing_not_provided).toString());
                                        vpmParameter.put("SEND_CONFIGURATION", Boolean.valueOf(send_configuration).toString());
                                        vpmParameter.put("WAIT_FOR_ID", waitFor);
                                        vpmParameter.put("PARENT_PROCESS_ID", Long.valueOf(processId).toString());

                                        List<String> tmpWarnings = new ArrayList<>();

                                        String jobId = JobUtil.storeJob3DXToPDM(
                                                design.designType,
                                                design.designName,
                                                design.designRevision,
                                                modelDescription,
                                                modelDescription,
                                                userName,
                                                tmpWarnings,
                                                vpmParameter
                                                );

                                        // Only a non-empty job id counts as started, and only
                                        // started jobs are waited for and made cancellable. A
                                        // failed submission is logged with its own warnings, which
                                        // are not added to this job's warnings list.
                                        if (StringUtil.isNullOrEmpty(jobId) == false) {
                                            wait4Ids.add(waitFor);
                                            report.jobStarted(modelDescription, jobId, waitFor);
                                            startedJobList.add(jobId);
                                        } else {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("failed to send ").append(design.toString()).append(" - ");
                                            for (String msg : tmpWarnings) {
                                                sb.append(" ").append(msg);
                                            }
                                            LOG.error(sb.toString());
                                        }
                                    } else {
                                        LOG.info("skipped " + design.toString() + " - wrong type");
                                    }
                                }
                            }
                        }
                    }

                    terminateIfJobIsCancelled();

                    // Only documents that missed the cache are exported, in one batch call. The
                    // "expdoc" tag passed to the export and to the result parser must be the same
                    // so that the parser finds the output.
                    if ((docIds.size() > 0) && (result != null && result.length > 0)) {

                        HashMap<String, File> docFilesMap = new HashMap<>();
                        HashMap<String, String[]> storageFormatMap = new HashMap<>();
                        Map<String, TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult[]> docDataMap = new HashMap<>();
                        TSI3DXBatchFileExportTaskInput docData = new TSI3DXBatchFileExportTaskInput();

                        docData.docTypes = docTypes.toArray(new String[0]);
                        docData.docNames = docNames.toArray(new String[0]);
                        docData.docRevs = docRevisions.toArray(new String[0]);
                        docData.docIds = docIds.toArray(new String[0]);

                        List<String> reportMessages = new ArrayList<>();

                        TSI3DXBatchConverterServerManager.getInstance().fileExport(operationContext, "expdoc", inStoreFile.getAbsolutePath(), docData, reportMessages, id);

                        TSI3DXBatchFileExportTaskResult.processBatchResultFile("expdoc", inStoreFile, docFilesMap, docDataMap, storageFormatMap, reportMessages);

                        if (report != null && reportMessages.isEmpty() == false) {
                            report.getMessages().addAll(reportMessages);
                        }

                        Set<String> set = docDataMap.keySet();
                        Iterator<String> iter = set.iterator();

                        // Each exported result is matched to every design with the same docId, and
                        // only the first entry of each result array is used.
                        while (iter.hasNext()) {
                            String key = iter.next();
                            TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult[] docDataExport = docDataMap.get(key);
                            TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult docResult = docDataExport[0];

                            LOG.debug("exported document for {}: [{}]", key, docResult);

                            for (TSI3DXBatchFolderExportTaskResult.EnoviaDesign design : result) {

                                if (design.docId != null && design.docId.equals(key)) {
                                    design.docData = docResult;

                                    // After export, the original file is pushed to the cache under
                                    // the document's modified attribute. That is the same key the
                                    // lookup above uses, so a later run with an unchanged document
                                    // gets a cache hit.
                                    if (fileCacheEnabled) {
                                        File fileToCache = new File(inStoreFile, docResult.originalFileNameList.get(0));
                                        if(fileToCache.exists()) {
                                            FileCacheUtil.storeFileInXCI_FC(xciFcUrl,
                                                                            docResult.type,
                                                                            docResult.name,
                                                                            docResult.revision,
                                                                            docResult.attributes.get(defaults.getDocumentModifiedAttributeName()),
                                                                            fileToCache.getAbsolutePath(),
                                                                            docResult.fileNameList.get(0));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    terminateIfJobIsCancelled();

                    // Blocks until the events for all collected wait ids arrive. With no sub-jobs
                    // started, the list is empty.
                    WaitEventHandler.get().waitForEvent(0L, wait4Ids, this);
                }

                ImportFolderToPdm.ServiceParameters params = new ImportFolderToPdm.ServiceParameters();
                params.entryPoint = structureId;
                params.workDir = inStoreFile;
                params.folderStructure = folderStructure;
                params.report = report;
                // The import is forced either by the FORCE parameter or by the setting that turns
                // off skipping unmodified items.
                params.force = (force || operationContext.getGeneralSettings().getConversion().isDisablePdmImportSkipNotModified());
                params.parentOperationCtx = operationContext;

                ImportFolderToPdm exportService = new ImportFolderToPdm(params);
                ImportFolderToPdm.ServiceStatus status = exportService.doFolderImportToPdm();
                // Service warnings are added before the success check. A failed import is turned
                // into an exception, but the inner finally still ends and stores the report.
                status.appendWarningInfo(warnings);

                if (status.getStatus().isSuccessful() == false) {
                    LOG.warn("doFolderImportToPdm failed!");
                    throw new TdxFolderEventReceiverException("doFolderImportToPdm failed!");
                }

                LOG.info("doFolderImportToPdm ended successfully");

                terminateIfJobIsCancelled();

                report.setSuccess(true);
            } catch (XciCancelException cancel) {
                try {
                    cancelAllStartedSubJobs(report);
                } catch (Exception ex) {
                    LOG.error("failed to cancel all sub jobs: " + ex.getMessage());
                }
                report.getMessages().add(cancel.getMessage());
                throw cancel;
            } finally {

                // Makes sure the in-store directory exists before the report is written into it. A
                // failure here is logged and does not stop the report being stored or sent.
                try {
                    FileUtil.createDirectory(inStoreFile.getAbsolutePath());
                } catch (Exception ex) {
                    LOG.error("failed to create " + inStoreFile.getAbsolutePath() + ": " + ex.getMessage());
                }

                if (report != null) {
                    report.endReport();

                    // Slashes in the folder name become dashes, and the result is passed through
                    // getValidInvariantFileName with a limit of 120. For example, "A/B" starts
                    // from "report_A-B", and the log file then gets the ".log" suffix.
                    String reportFileName = StringUtil.getValidInvariantFileName("report_" + name.replace('/', '-'), 120);

                    File tmpReport = report.writeReportToFile(inStoreFile, reportFileName + ".log");

                    if (tmpReport != null) {
                        LOG.debug("report written to " + tmpReport.getAbsolutePath());
                    }

                    // The report is stored against the process and then sent, whether the transfer
                    // succeeded, failed or was cancelled.
                    report.storeReport(processId, reportFileName);
                    report.logReport();

                    report.sendEnvelope(operationContext, null);
                }

                if (jobLogger != null) {
                    // The job logger is stopped with the in-store directory of this structure.
                    jobLogger.stop(structureStore.getInStoreFile(structureId));
                }
            }

            // Reached only when the inner try finished without an exception. Each warning is
            // written as one UTF-8 line followed by the platform line separator.
            if (warnings != null && warnings.size() > 0) {
                File warningFile = new File(inStoreFile, "warning.txt");
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(warningFile), "UTF-8")) {
                    for (String msg : warnings) {
                        writer.write(msg);
                        writer.write(System.getProperty("line.separator"));
                    }
                    writer.flush();
                }
                LOG.info("Warning file written to '" + warningFile.getAbsolutePath() + "'");
            }

            // Set only after the warning file is written, so an I/O error while writing it still
            // makes the job return false and the process FAILED.
            success = true;
            
            if(warnings.isEmpty()) {
                operationContext.setStatus(Status.SUCCESS);
            } else {
                operationContext.setStatus(Status.WARNING);
            }

        } catch (Throwable t) {
            LOG.error("transfer folder failed: " + t.getMessage(), t);
            success = false;

            if (processId != null) {
                String errorMessage = t.getMessage();

                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                String detailInfo = sw.toString();

                operationContext.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, errorMessage, detailInfo);
            }
        } finally {

            // The process always ends with activity FINISHED. The status is SUCCESS, WARNING when
            // warnings were collected, or FAILED. An error while finishing is only logged, so the
            // context is still closed below.
            try {
                if (processId != null) {
                    if (success == true) {
                        if (warnings.isEmpty()) {
                            operationContext.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.SUCCESS.getValue());
                        } else {
                            operationContext.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.WARNING.getValue());
                        }
                    } else {
                        operationContext.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId, com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.FAILED.getValue());
                    }
                }
            } catch (Exception ex) {
                LOG.error("failed to finish process: " + ex.getMessage(), ex);

            }

            if (operationContext != null) {
                operationContext.close();
            }

            Tasklogger.endFunction(TDXFolderJobHandler.class.getName() + ".handleJob");
        }

        return success;
    }

    /**
     * Builds a readable process description from the root bookmark or root folder. When the root
     * query returns exactly one object, that object's attributes fill the display pattern. With no
     * connector, no match or several matches, only id attributes from the defaults, with an empty
     * revision, are used.
     */
    private void updateProcessDescription(OperationContext context, Long processId, String name, String type) throws Exception {

        boolean isBookmark = context.getAdminSettings().getEnovia().isUseBookmark();
        String[] result = null;
        Map<String, String> attributeMap = null;

        try (I3DXConnector connector = Connector.get()) {

            if (connector != null) {
                if (isBookmark == true) {
                    result = connector.rootBookmarkQuery(name, type, "", (short) 0);
                } else {
                    result = connector.rootFolderQuery(name, type, "", (short) 0);
                }
            }
            if ((result != null) && (result.length == 1)) {
                attributeMap = connector.getBusinessObject(result[0]).getAttributes();
            } else {
                attributeMap = new HashMap<>();

                Connector.getDefaults().putIdAttributes(type, name, "", attributeMap);
            }

        }

        // The pattern is chosen by the same bookmark setting as the query above, so bookmark
        // attributes are always rendered with the bookmark pattern.
        String pattern;
        if (isBookmark) {
            pattern = context.getAdminSettings().getEnovia().getRootBookmarkDisplayPattern();
        } else {
            pattern = context.getAdminSettings().getEnovia().getRootFolderDisplayPattern();
        }
        TokenReplacer replacer = new TokenReplacer();
        String modelDescription = replacer.replaceTokens(pattern, attributeMap);

        context.getTransactionContext().getAdapter().getProcessInfo().updateProcessDescription(processId, Activity.TRANSFER_FOLDER_TO_PDM.name() + " " + modelDescription);
    }

    /**
     * Thrown when the folder import reports failure. It carries only a message, and the handler's
     * outer catch turns it into a process error.
     */
    private static class TdxFolderEventReceiverException extends XciException {
        public TdxFolderEventReceiverException(String message) {
            super(message);
        }
    }
}
