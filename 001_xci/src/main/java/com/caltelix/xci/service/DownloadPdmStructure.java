/*
 * Downloads a stored structure's files from a PDM session into a target directory, creates the
 * destination files named in the structure's copy-file map, and records the outcome in a
 * ServiceStatus. The file list comes from the parameters or is derived from an XpdmXml, which can
 * itself be rebuilt from a serialized object manager kept in the structure store; each row pairs a
 * file obid with a file name. doDownloadStructure builds the list, decides whether to skip, then
 * calls doDownloadStructureFiles, which fetches the files in chunks through getFilesFromPdm and
 * applies the copies. When a PDM download fails and validation is enabled, validateDownloadDetails
 * maps each failed obid back to its parts and document before the error is rethrown.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmDownloadException;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.pdmdata.PdmWorkObject;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.CheckXpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.OMXpdmXmlBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Download PDM structure files. If forced this is done unconditionally.
 * The download result is set in the status object {@link ServiceStatus#setResult(String)}.
 * 
 */
public class DownloadPdmStructure implements XciService<String> {

    private static final Logger LOG = LogManager.getLogger(DownloadPdmStructure.class);

    private final StructureStore store;
    private final ServiceStatus state;
    private final boolean isForce;
    private final String structureId;
    /**
     * The explicit parameter directory wins, otherwise the structure's store directory is used; it
     * stays null when neither is available.
     */
    private File targetDirectory;
    /**
     * Each row is {file obid, file name}; null means the list still has to be derived from xpdmXml
     * in doDownloadStructure.
     */
    private String[][] files;
    private XpdmXml xpdmXml;
    /**
     * Loaded from the stored structure file only when needed: while rebuilding xpdmXml, or after a
     * download failure when validation is enabled.
     */
    private PdmObjectManager pdmObjectManager;
    private final Report report;

    /** Instance to store information for OM files in case of a failure. */
    private PdmExportValidationObject validationObject;

    /**
     * Only reads parameters and resolves paths; no download happens here. A non-null session is
     * attached to the operation context, and a null validation object turns off the failure
     * mapping in doDownloadStructureFiles.
     */
    public DownloadPdmStructure(IPdmLogoutSession _session, ServiceParameters _params) {
        state = new ServiceStatus(Activity.PDM_DOWNLOAD, _params.structureId, _params.parentOperationCtx, _params.report);
        store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        isForce = _params.isForce;
        xpdmXml = _params.xpdmXml;
        structureId = _params.structureId;
        report = _params.report;

        if (_params.targetDirectory != null) {
            targetDirectory = _params.targetDirectory;
        } else if (!StringUtil.isNullOrEmpty(structureId)) {
            targetDirectory = store.getInStoreFile(structureId);
        }
        files = _params.files;
        if (_session != null) {
            state.getContext().setPdmSession(_session, false);
        }
        validationObject = _params.validationObject;
    }

    @Override
    public ServiceStatus getStatus() {
        return state;
    }

    /**
     * Under ALLOW a skip needs a known file list, an existing target directory, and for each row a
     * non-null name whose file already exists there; the first gap returns false. With rows {A,
     * a.txt} and {B, null}, the second row stops the check even if a.txt exists. ENFORCE accepts
     * whatever exists without looking, and any other answer never skips.
     */
    private boolean maySkip() throws IOException {
        boolean result;
        switch (state.getContext().maySkip()) {
            case ALLOW:
                if (files == null) {
                    result = false; // do not skip - as we need to look into the structure to check any file entry
                } else if (!targetDirectory.isDirectory()) {
                    result = false; // do not skip
                    LOG.debug("skip not allowed - target directory not existing");
                } else {
                    result = true; // default - but see details check below
                    if (files != null) {
                        for (String[] fileRef : files) {
                            if (fileRef[1] == null) {
                                result = false; // without a file name we can't assume anything
                                LOG.debug("skip not allowed - no file name for " + fileRef[0]);
                                break;
                            }
                            final File f = new File(targetDirectory, fileRef[1]);
                            if (!f.isFile()) {
                                result = false; // no skip possible
                                LOG.debug("skip not allowed - no file '" + f + "' for " + fileRef[0]);
                                break;
                            }
                        }
                    } else {
                        result = false;
                    }
                }
                break;
            case ENFORCE:
                result = true; // this means, accept existing
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Returns the same status object it changes; early exits set FAILED_INVALID_PARAMETERS or
     * FAILED with a warning, and the finally block ends the task-logger function on every path.
     */
    public ServiceStatus doDownloadStructure() {
        Tasklogger.startFunction("DownloadPdmStructure.doDownloadStructure");
        try (OperationContext ctx = state.getContext()) {
            // The file list is built before the skip check because maySkip needs it under ALLOW.
            if (files == null) {
                // init file list
                final File[] fileList = store.list(structureId);
                // Only when no XpdmXml was supplied is it rebuilt from the stored
                // structure.serialized file; a supplied XpdmXml is used as it is.
                if (xpdmXml == null && fileList != null) {
                    File structureFile = null;
                    for (File file : fileList) {
                        if ("structure.serialized".equals(file.getName())) {
                            structureFile = file;
                            break;
                        }
                    }
                    try {
                        if ((structureFile!= null) && structureFile.isFile() && structureFile.exists()) {
                            pdmObjectManager = PdmObjectManager.read(structureFile.getAbsolutePath());
                            OMXpdmXmlBuilder builder = new OMXpdmXmlBuilder(ctx, targetDirectory.toPath(), report, validationObject);
                            xpdmXml = builder.buildFromObjMgr(pdmObjectManager);
                        } else {
                            state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                            state.getWarnings().add("invalid parameters - no OM file");
                            return state;
                        }
                    } catch (DBException dbE){
                        // A database failure while reading or building is rethrown as its SQL
                        // cause, which the outer catch turns into FAILED.
                        throw dbE.getSQLCause();
                    }
                    if (targetDirectory == null) {
                        // adjust to structure store location
                        targetDirectory = structureFile.getParentFile();
                    }
                }
                // Still null when no XpdmXml was supplied and the store listing for the id was
                // null, so no file list can be derived.
                if (xpdmXml == null) {
                    state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                    state.getWarnings().add("error determining files to download");
                    // early exit
                    return state;
                } else {
                    files = getFileObidsFromXpdmXml(xpdmXml);
                }
            }

            // Forced runs never consult maySkip; a skipped run reports the context's aggregated
            // operation information as its result.
            if (!isForce && maySkip()) {
                state.setResult(ctx.getAggregatedOperationInformation());
                state.setStatus(Status.SKIPPED);
            } else {
                state.setStatus(Status.RUNNING);
                if (files != null) {
                    // An empty list counts as success with result "none" and leaves the store
                    // untouched; a non-empty list needs a target directory.
                    if (files.length > 0) {
                        if (targetDirectory == null) {
                            state.getWarnings().add("target directory not set");
                            state.setStatus(Status.FAILED);
                            return state;
                        } else {
                            final File[] downloadFiles = doDownloadStructureFiles(ctx.getPdmSession());
                            if (report != null) {
                                report.fileDownloadPdm(downloadFiles);
                            }
                            state.setDownloadedFiles(downloadFiles);
                            // The returned files, copies included, are recorded in the report, the
                            // status and the structure store before the result string is built.
                            store.store(structureId, downloadFiles);
                            state.setResult(ArrayUtil.toString(new File[][] {downloadFiles}));
                        }
                    } else {
                        LOG.info("no files to download - nothing to do");
                        state.setResult("none");
                    }
                    // A missing target directory returns early above, so that case stays FAILED
                    // with a warning attached.
                    state.setStatus(Status.SUCCESS);
                } else {
                    state.getWarnings().add("error determining files to download");
                    state.setStatus(Status.FAILED);
                }
            }
        } catch (Throwable th) {
            ExceptionFormater.logException(LOG, "download of PDM files failed - " + th.getMessage(), th);
            state.setStatus(Status.FAILED, th);
        } finally {
            Tasklogger.endFunction("DownloadPdmStructure.doDownloadStructure");
        }
        return state;
    }

    /**
     * Turns each FileRef that has both an obid and a file name into an {obid, name} row, keeping
     * XpdmXml order, and silently drops refs that lack either. Names used as keys of the copy-file
     * map are dropped as well, because those files are made by copying after the download; with
     * the map {b.txt -> a.txt}, a.txt is kept and b.txt is left out.
     */
    private String[][] getFileObidsFromXpdmXml(XpdmXml _xpdmXml) {
        List<FileRef> refs = _xpdmXml.getAll(FileRef.class);
        final List<String[]> filesList = new ArrayList<String[]>(refs.size());
        for (FileRef ref : refs) {
            final String fileName = ref.getFileName();
            final String obid = ref.getImanFileObid();

            if (StringUtil.isNullOrEmpty(obid) || StringUtil.isNullOrEmpty(fileName)) {
                continue;
            }

            if (_xpdmXml.getProductStructure().vCopyFileToFromList.containsKey(fileName)) {
                // do not download dest file during download step for
                // "Copy file" tag --> dest file name
                // this is copied from src after the download
                LOG.debug("ignoring " + fileName + " for download, --> dest file name for copy");
                continue;
            }

            filesList.add(new String[] { obid, fileName });
        }
        return filesList.toArray(new String[filesList.size()][]);
    }

    /**
     * Actually download files to file system from PDM and copy file to from from instructions.
     *
     * @param session
     *            {@link IPdmSession}; must not be <code>null</code>; is not closed
     * @return {@link File}[]
     * @throws PdmDownloadException
     * @throws DownloadPdmStructureException
     */
    private File[] doDownloadStructureFiles(IPdmSession session) throws DownloadPdmStructureException, PdmDownloadException{
        Tasklogger.startFunction("downloadStructure");

        // Checked before any work, so a missing session fails with DownloadPdmStructureException,
        // which the caller's catch turns into FAILED.
        if (session == null) {
            LOG.warn("no session to download structure files");
            throw new DownloadPdmStructureException("no session");
        }
        File[] result = null;

        try {
            // Download files
            result = getFilesFromPdm(session, targetDirectory, files);

            // Copy file to/from instructions
            if (xpdmXml != null) {
                // Keys are destination names and values are source names, both relative to the
                // target directory.
                final Map<String, String> map = xpdmXml.getProductStructure().vCopyFileToFromList;
                if (map != null && !map.isEmpty()) {
                    List<File> newFilesList = new ArrayList<File>();
                    for (String toFile : map.keySet()) {
                        if (StringUtil.isNullOrEmpty(toFile)) {
                            continue;
                        }

                        // if "dest file" exists (duplicate "src file"?), then
                        // nothing is needed
                        final File dst = new File(targetDirectory, toFile);
                        if (dst.exists()) {
                            continue;
                        }

                        final String fromFile = map.get(toFile);
                        final File src = new File(targetDirectory, fromFile);
                        // A source that is missing or unreadable is skipped without an error, so
                        // that destination is simply not created.
                        if (!src.isFile() || !src.canRead()) {
                            continue;
                        }

                        // copy
                        FileUtils.copyFile(src, dst);
                        newFilesList.add(dst);
                    }
                    // Copies are appended after the downloaded files, so the returned array can be
                    // longer than the file list.
                    result = ArrayUtil.concat(result, newFilesList.toArray(new File[newFilesList.size()]));
                }
            }
        } catch (PdmDownloadException e) {
            // A PDM download failure is rethrown unchanged; first, when validation is enabled, the
            // object manager is read if it is not loaded yet, so the failures can be traced to
            // parts and documents.
            if (validationObject != null && validationObject.validationEnabled()) {
                if (pdmObjectManager == null) {
                    // Looks for structure.serialized in this structure's store directory, whatever
                    // the target directory is.
                    File structureFile = new File(store.getInStoreFile(structureId), "structure.serialized");
                    if (structureFile != null && structureFile.isFile() && structureFile.exists()) {
                        try {
                            pdmObjectManager = PdmObjectManager.read(structureFile.getAbsolutePath());
                        } catch (Exception e1) {
                            // A read failure is only logged, so the download exception still
                            // propagates unless validation itself throws.
                            LOG.error(e1.getMessage(), e1);
                        }
                    }
                }
                if (pdmObjectManager != null) {
                    validateDownloadDetails(e);
                } else {
                    LOG.debug("cannot read structure file, validateDownloadDetails skipped.");
                }
            }
            throw e;
        } catch (Exception e) {
            // Any other failure, including copy errors, is wrapped in
            // DownloadPdmStructureException.
            LOG.error(e.getMessage(), e);
            throw new DownloadPdmStructureException(e.getMessage(), e);
        } finally {
            Tasklogger.endFunction("downloadStructure");
        }
        return result;
    }

    /**
     * For each exception/obid pair carried by the download exception, finds the FileRef with that
     * obid, looks up its file object, and resolves a main part, root part and document from the
     * object manager, then reports them with the exception message to the validation object.
     * Values the manager does not handle stay null but are still reported; obids with no matching
     * FileRef are not reported. Any failure here is wrapped and thrown, and it then replaces the
     * original download exception in doDownloadStructureFiles.
     */
    private void validateDownloadDetails(PdmDownloadException e) throws DownloadPdmStructureException {
        Tasklogger.startFunction("validateDownloadDetails");
        try {
            // get exceptionModelPairs to determine root part, mainPart and the representation
            Map<Exception, String> exceptionModelPairs = e.getExceptionModelPairs();
            for (Exception exception : exceptionModelPairs.keySet()) {
                // find file obid for exception
                String fileObid = exceptionModelPairs.get(exception);
                for (FileRef fileRef : xpdmXml.getAll(FileRef.class)) {
                    if (fileRef.getImanFileObid() != null && fileRef.getImanFileObid().equals(fileObid)) {
                        // found -> get file object
                        String fileId = fileRef.getInternalId();
                        XpdmFileObject fileObject = CheckXpdmXml.getFileObjectForFileId(xpdmXml, fileId);
                        // get product (mainPart), rootPart and document
                        PdmWorkObject document = null;
                        PdmPartRevision mainPart = null;
                        PdmPartRevision rootPart = null;
                        if (fileObject != null) {
                            // A Product file object is itself the main part and also serves as the
                            // document; its root is looked up only when the main part is known to
                            // the manager.
                            if (fileObject instanceof Product) {
                                Product product = (Product) fileObject;
                                String productObid = product.getPdmOBID();
                                if (pdmObjectManager.isPartHandled(productObid)) {
                                    mainPart = pdmObjectManager.getPart(productObid);
                                    document = mainPart;
                                }
                                if (mainPart != null) {
                                    Product root = CheckXpdmXml.getRootForProductId(xpdmXml, product);
                                    String rootProductObid = root.getPdmOBID();
                                    if (pdmObjectManager.isPartHandled(rootProductObid)) {
                                        rootPart = pdmObjectManager.getPart(rootProductObid);
                                    }
                                }
                            } else {
                                // Any other file object is looked up as a document by its own
                                // obid, and its parts come from the product that owns this
                                // representation, if there is one.
                                String docObid = fileObject.getPdmOBID();
                                if (pdmObjectManager.isDocumentHandled(docObid)) {
                                    document = pdmObjectManager.getDocument(docObid);
                                }
                                Product productForRepresentation = CheckXpdmXml.getProductForRepresentation(xpdmXml, fileObject);
                                if (productForRepresentation != null) {
                                    String productObid = productForRepresentation.getPdmOBID();
                                    if (pdmObjectManager.isPartHandled(productObid)) {
                                        mainPart = pdmObjectManager.getPart(productObid);
                                    }
                                    Product root = CheckXpdmXml.getRootForProductId(xpdmXml, productForRepresentation);
                                    String rootProductObid = root.getPdmOBID();
                                    if (pdmObjectManager.isPartHandled(rootProductObid)) {
                                        rootPart = pdmObjectManager.getPart(rootProductObid);
                                    }
                                }
                            }
                        }
                        validationObject.fileDownloadError(rootPart, mainPart, document, exception.getMessage(), false);
                        // Only the first matching FileRef for each obid is reported.
                        break;
                    }
                }
            }
        } catch (Exception e1) {
            LOG.error(e1.getMessage(), e1);
            throw new DownloadPdmStructureException(e1.getMessage(), e1);
        } finally {
            Tasklogger.endFunction("validateDownloadDetails");
        }
    }

    /**
     * Turns the rows into download inputs and asks the PDM system singleton to fetch them into the
     * destination directory in chunks. The chunk size comes from the PDM admin settings, or from
     * the Pdm default when that section is absent. An empty row array skips the call and returns
     * an empty array.
     */
    private File[] getFilesFromPdm(IPdmSession session, File destinationRootDir, String[][] fileObidAndName) throws PdmException {
        File[] result;
        if (fileObidAndName.length > 0) {
            PdmFileDownloadInput[] files = new PdmFileDownloadInput[fileObidAndName.length];
            for (int i = 0; i < fileObidAndName.length; i++) {
                files[i] = new PdmFileDownloadInput(fileObidAndName[i][0], fileObidAndName[i][1]);
            }
            int chunkSize;
            if (state.getContext().getAdminSettings().getPdm() != null) {
                chunkSize = state.getContext().getAdminSettings().getPdm().getFileDownloadChunkSize();
            } else {
                chunkSize = Pdm.DEFAULT_FILEDOWNLOADCHUNKSIZE;
            }
            result = PdmSystem.getInstance().downloadFiles(session, destinationRootDir.getAbsolutePath(), chunkSize, files);
        } else {
            LOG.info("no files to download");
            result = new File[0];
        }
        return result;
    }

    public static class ServiceParameters extends XciServiceParamsSkeleton {
        /**
         * Forcing is the default, so maySkip is consulted only when a caller clears this flag.
         */
        public boolean isForce = true;
        public String structureId;
        public File targetDirectory;
        /**
         * Optional {obid, file name} rows; when null they are derived from xpdmXml or from the
         * stored structure.
         */
        public String[][] files;
        public XpdmXml xpdmXml;
        public PdmExportValidationObject validationObject;
        public String jobId;
    }

    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        /**
         * Set only after a non-empty download attempt returns; it stays null for skipped, empty or
         * failed runs.
         */
        private File[] downloadedFiles;

        public ServiceStatus(Activity _activity, String _structureId, OperationContext _ctx, Report _report) {
            super(_activity, _structureId, _ctx, _report);
        }

        public File[] getDownloadedFiles() {
            return downloadedFiles;
        }

        private void setDownloadedFiles(File[] _downloadedFiles) {
            downloadedFiles = _downloadedFiles;
        }
    }

    private static class DownloadPdmStructureException extends XciException{
        private static final long serialVersionUID = 4652927361664041589L;

        public DownloadPdmStructureException(String message) {
            super(message);
        }
        public DownloadPdmStructureException(String message, Exception e) {
            super(message, e);
        }
    }
}
