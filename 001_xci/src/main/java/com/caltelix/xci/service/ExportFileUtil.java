/*
 * Decides, for each Rep3D, Drawing, Product and Document in an XpdmXml model, which native files
 * and derived formats must be fetched, takes what it can from the file cache server, and attaches
 * the results to the model. getFileDownloads runs first: it skips PDM-owned objects, records cache
 * hits in the *FromCache maps and appends the remaining requests to parallel public lists.
 * doDownload sends most of those lists to the TSI3DXBatch converter and parses its results into
 * fileMap, formatMap and documentMap, while doDownloadRest fills fileMap from the REST-queued
 * lists. The handle methods then merge in the cache hits, build FileRefs and documents, and store
 * newly fetched files in the cache.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.FileCacheUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.EnoviaConnector;
import com.caltelix.xci.connector.LocationOfControlEnum;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskResult;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.enovia.EnoviaAdapter;
import com.caltelix.xci.enovia.EnoviaMapping;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.admin.TSI3DXBatch;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.caltelix.xci.commons.StringUtil.isNullOrEmpty;

/**
 * One instance serves one export run: every list and map here is only ever appended to or put
 * into, never cleared, so a second getFileDownloads call on the same instance would queue each
 * object again.
 */
public class ExportFileUtil {
    private static final Logger LOG = LogManager.getLogger(ExportFileUtil.class);

    /**
     * Taken from the OperationContext; when it is null, getFileDownloads skips only the
     * family-based ownership lookup, so objects without a location of control are then treated as
     * downloadable.
     */
    private final TransactionContext transactionContext;
    /**
     * Target directory for every fetched file; the maps below hold bare file names that the handle
     * methods resolve against this directory, so files delivered elsewhere are copied here first.
     */
    private final File workDir;
    private final OperationContext ctx;
    private final XCISettings generalSettings;
    private final XCIAdminSettings adminSettings;
    /**
     * Model being exported: read for file-bearing objects in the constructor and later extended
     * with FileRefs, Documents and relationships by the handle methods.
     */
    private final XpdmXml xpdmXml;
    private final Report report;
    /**
     * Its runtime class selects how document file names and metadata are looked up:
     * EnoviaConnector and TDXWsConnector take different branches in getFileDownloads and
     * handleDocumentMapCreate.
     */
    private final I3DXConnector connector;
    /**
     * Objects to consider, filled once in the constructor in the order Rep3D, Drawing, Product,
     * Document; getFileDownloads walks them in this order, so list entries for one class come
     * before those of the next.
     */
    private final List<XpdmFileObject> fileObjectList = new ArrayList<>();
    /**
     * Parallel lists for native files in the batch task: entry i of names, revs, types, ids and
     * tnrIgnoreErrors describes one object, so all five are appended together and must stay the
     * same length.
     */
    public final ArrayList<String> names = new ArrayList<String>();
    public final ArrayList<String> revs = new ArrayList<String>();
    public final ArrayList<String> types = new ArrayList<String>();
    public final ArrayList<String> ids = new ArrayList<String>();
    public final ArrayList<Boolean> tnrIgnoreErrors = new ArrayList<Boolean>();
    /**
     * Parallel lists with one entry per object and enabled Thumbnail setting not served from
     * cache; tnFormats holds the setting value and tnSizes its viewable size as a decimal string,
     * so one object can appear several times.
     */
    public final ArrayList<String> tnNames = new ArrayList<String>();
    public final ArrayList<String> tnRevs = new ArrayList<String>();
    public final ArrayList<String> tnTypes = new ArrayList<String>();
    public final ArrayList<String> tnIds = new ArrayList<String>();
    public final ArrayList<String> tnFormats = new ArrayList<String>();
    public final ArrayList<String> tnSizes = new ArrayList<String>();
    public final ArrayList<Boolean> tnIgnoreErrors = new ArrayList<Boolean>();
    /**
     * Parallel lists for enabled XCAD settings not served from cache: xcadExporters gets the
     * setting value and xcadFormats its getXCadFormat() result, one entry per object and setting.
     */
    public final ArrayList<String> xcadNames = new ArrayList<String>();
    public final ArrayList<String> xcadRevs = new ArrayList<String>();
    public final ArrayList<String> xcadTypes = new ArrayList<String>();
    public final ArrayList<String> xcadIds = new ArrayList<String>();
    public final ArrayList<String> xcadExporters = new ArrayList<String>();
    public final ArrayList<String> xcadFormats = new ArrayList<String>();
    public final ArrayList<Boolean> xcadIgnoreErrors = new ArrayList<Boolean>();
    /**
     * Parallel lists for the Print export, with at most one entry per object because at most one
     * enabled Print setting is chosen per type.
     */
    public final ArrayList<String> printNames = new ArrayList<String>();
    public final ArrayList<String> printRevs = new ArrayList<String>();
    public final ArrayList<String> printTypes = new ArrayList<String>();
    public final ArrayList<String> printIds = new ArrayList<String>();
    public final ArrayList<Boolean> printIgnoreErrors = new ArrayList<Boolean>();
    /**
     * Parallel lists for the TDXML export, at most one entry per object; filled for any object
     * whose type has an enabled TDXML setting and no cache hit.
     */
    public final ArrayList<String> tdxmlNames = new ArrayList<String>();
    public final ArrayList<String> tdxmlRevs = new ArrayList<String>();
    public final ArrayList<String> tdxmlTypes = new ArrayList<String>();
    public final ArrayList<String> tdxmlIds = new ArrayList<String>();
    public final ArrayList<Boolean> tdxmlIgnoreErrors = new ArrayList<Boolean>();
    /**
     * Products for which support.hasDocuments reported attached documents; these carry no
     * ignore-error flag and go to the batch task, whose document results end up in documentMap.
     */
    public final ArrayList<String> parentDocTypes = new ArrayList<>();
    public final ArrayList<String> parentDocNames = new ArrayList<>();
    public final ArrayList<String> parentDocRevs = new ArrayList<>();
    public final ArrayList<String> parentDocIds = new ArrayList<>();
    /**
     * Document objects whose files must come from the batch task, because no cache is used, force
     * is set, or at least one of their files is missing from the cache.
     */
    public final ArrayList<String> docTypes = new ArrayList<String>();
    public final ArrayList<String> docNames = new ArrayList<String>();
    public final ArrayList<String> docRevs = new ArrayList<String>();
    public final ArrayList<String> docIds = new ArrayList<String>();

    /**
     * Parallel lists for the REST assembly export of Products; only doDownloadRest reads them,
     * doDownload never does, and assemblyFilePhysicalId holds the non-empty id that
     * support.getRestAssemblyFileId returned.
     */
    public final ArrayList<String> assemblyFileNames = new ArrayList<String>();
    public final ArrayList<String> assemblyFileRevs = new ArrayList<String>();
    public final ArrayList<String> assemblyFileTypes = new ArrayList<String>();
    public final ArrayList<String> assemblyFileIds = new ArrayList<String>();
    public final ArrayList<Boolean> assemblyFileIgnoreErrors = new ArrayList<Boolean>();
    public final ArrayList<String> assemblyFilePhysicalId = new ArrayList<String>();
    /**
     * Same layout as the assembly lists, for Rep3D objects whose physical id came from
     * support.getPowerbyPartId.
     */
    public final ArrayList<String> partFileNames = new ArrayList<String>();
    public final ArrayList<String> partFileRevs = new ArrayList<String>();
    public final ArrayList<String> partFileTypes = new ArrayList<String>();
    public final ArrayList<String> partFileIds = new ArrayList<String>();
    public final ArrayList<Boolean> partFileIgnoreErrors = new ArrayList<Boolean>();
    public final ArrayList<String> partFilePhysicalId = new ArrayList<String>();
    /**
     * Same layout as the assembly lists, for Drawing objects whose physical id came from
     * support.getPowerbyDrawingId.
     */
    public final ArrayList<String> drawingFileNames = new ArrayList<String>();
    public final ArrayList<String> drawingFileRevs = new ArrayList<String>();
    public final ArrayList<String> drawingFileTypes = new ArrayList<String>();
    public final ArrayList<String> drawingFileIds = new ArrayList<String>();
    public final ArrayList<Boolean> drawingFileIgnoreErrors = new ArrayList<Boolean>();
    public final ArrayList<String> drawingFilePhysicalId = new ArrayList<String>();


    /**
     * Ids whose derived format files handleFormatMap must attach; each append is guarded by
     * contains, so every id appears once, in first-registration order.
     */
    public final List<String> formatEnoviaIdList = new ArrayList<>();
    /**
     * Set by the constructor only when the FileCache settings exist, are enabled and give a
     * non-empty URL; while false, no FileCacheUtil call is made anywhere in this class.
     */
    private boolean bUseFileCache = false;
    /**
     * True when at least one configured TSI3DXBatch installation has a non-empty JTV5 value; it
     * registers queued native Rep3D and Drawing ids for format handling and enables the JT cache
     * lookup.
     */
    private boolean bExportJtV5 = false;
    private String xciFileCacheServerUrl = null;
    /**
     * Object id to file name in workDir for native or REST files taken from the cache;
     * handleFileMap merges it into fileMap and uses its keys to avoid storing those files back.
     */
    private final Map<String, String> fileMapFromCache = new HashMap<>();
    /**
     * Format files taken from the cache, keyed by id + "." + format, for example "42.PRINT" or,
     * for a split part, "42.PRINT.1.AFE"; the value is the file name in workDir.
     */
    private final Map<String, String> formatMapFromCache = new HashMap<>();
    /**
     * Document id to the distinct file names found in the cache; filled only when every file name
     * reported for that document was found there.
     */
    private final Map<String, List<String>> documentMapFromCache = new HashMap<>();


    /**
     * May be null; every lookup helper below checks for null and then reports no exports, CATPart
     * and CATDrawing export enabled, and errors not ignored.
     */
    private final Enovia.FileExportConfiguration fileExportConfigurationSettings;
    /**
     * Id to file name in workDir, filled by the batch result parser in doDownload and by
     * doDownloadRest; handleFileMap turns each entry into a FileRef.
     */
    private final Map<String, String> fileMap = new HashMap<>();
    /**
     * Same key scheme as formatMapFromCache, filled by the batch result parser.
     */
    private final Map<String, String> formatMap = new HashMap<>();
    /**
     * Id to the batch document results for that id, filled by the batch result parser and consumed
     * by the handleDocumentMap methods.
     */
    private final Map<String, TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult[]> documentMap = new HashMap<>();

    /**
     * Creates workDir if missing, collects the file-bearing objects and derives the cache and JT
     * flags from the settings; ctx must be non-null, and both its admin and general settings must
     * return a non-null getEnovia().
     */
    public ExportFileUtil(
            XpdmXml xpdmXml,
            OperationContext ctx,
            File workDir,
            Report report,
            I3DXConnector connector
    ) {
        this.connector = connector;
        this.xpdmXml = xpdmXml;
        this.ctx = ctx;
        this.transactionContext = this.ctx.getTransactionContext();
        this.workDir = workDir;
        this.report = report;
        LOG.debug("workDir: [" + this.workDir.getAbsolutePath() + "]");
        // mkdirs also creates missing parent directories, so a nested workDir path works on first
        // use.
        if (!this.workDir.exists()) {
            this.workDir.mkdirs();
        }

        // These four getAll results are the only objects getFileDownloads ever looks at.
        this.fileObjectList.addAll(this.xpdmXml.getAll(Rep3D.class));
        this.fileObjectList.addAll(this.xpdmXml.getAll(Drawing.class));
        this.fileObjectList.addAll(this.xpdmXml.getAll(Product.class));
        this.fileObjectList.addAll(this.xpdmXml.getAll(Document.class));

        xciFileCacheServerUrl = null;
        this.generalSettings = this.ctx.getGeneralSettings();
        this.adminSettings = this.ctx.getAdminSettings();
        // Cache use needs three things: a FileCache element, its enabled flag and a non-empty URL;
        // an enabled cache with an empty URL leaves bUseFileCache false.
        if (this.adminSettings.getEnovia().getFileCache() != null) {
            if (this.adminSettings.getEnovia().getFileCache().isEnabled()) {
                xciFileCacheServerUrl = this.adminSettings.getEnovia().getFileCache().getXciFcUrl();
                if (!StringUtil.isNullOrEmpty(xciFileCacheServerUrl)) {
                    bUseFileCache = true;
                }
            }
        }

        // The configuration returned here may be null; every helper that reads it checks for that.
        fileExportConfigurationSettings = generalSettings.getEnovia().getFileExportConfiguration();

        if (this.adminSettings.getTSI3DXBatch() != null) {
            if (this.adminSettings.getTSI3DXBatch().getInstallationList() != null) {
                // Stops at the first installation with a non-empty JTV5 value, since one is enough
                // to set the flag.
                for (TSI3DXBatch.InstallationList.Installation installation : this.adminSettings.getTSI3DXBatch().getInstallationList().getInstallation()) {
                    if (!StringUtil.isNullOrEmpty(installation.getJTV5())) {
                        bExportJtV5 = true;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Builds the download plan: for each object it decides what is needed, probes the cache,
     * records hits in the *FromCache maps and appends misses to the public lists. With force set
     * no cache lookup is made, so everything configured is queued again. support supplies the
     * cache key values and REST ids; cache errors are only logged and leave the item queued.
     */
    public void getFileDownloads(boolean force, IExportFileSupport support) throws XciException {

        for (XpdmFileObject fileObject : this.fileObjectList) {
            // PDM ownership check: a non-empty locationOfControl equal to the XPDM value skips the
            // object; otherwise an existing external id is looked up and an Exist record with
            // owner PDM also skips it.
            if ((fileObject instanceof Rep3D) || (fileObject instanceof Drawing) || (fileObject instanceof Document)) {
                String locationOfControl = fileObject.getUniqueId().getLocationOfControl();
                if (!isNullOrEmpty(locationOfControl)) {

                    if (locationOfControl.equals(LocationOfControlEnum.XPDM.value())) {
                        LOG.info("skipping download of PDM owned file [" + fileObject + "]");
                        continue;
                    }
                } else {
                    // Without a location of control, ownership is looked up only when both family
                    // id and revision index are non-empty and a transaction context exists.
                    String familyId = fileObject.getRevisionFamilyId();
                    String rev = fileObject.getRevisionIndex();
                    if (!isNullOrEmpty(familyId) && !isNullOrEmpty(rev)) {
                        if (this.transactionContext != null) {
                            // Rep3D, Drawing and Document are looked up through the document
                            // adapter, while the Product branch below uses the product adapter.
                            String extXid = this.transactionContext.getAdapter().getDocument().getExistingV6ExternalIDForFamilyInfo(familyId, rev);
                            if (!isNullOrEmpty(extXid)) {
                                // Exist.get takes an array of ids and only the first result is
                                // read; a null result means the object is not skipped.
                                Exist.ExistData exist = this.transactionContext.getAdapter().getExist().get(new String[]{extXid})[0];
                                if ((exist != null) && (exist.owner == Exist.Owner.PDM)) {
                                    LOG.info("skipping download of PDM owned file with XID [" + extXid + "]");
                                    continue;
                                }
                            }
                        }
                    }
                }
            } else if (fileObject instanceof Product) {
                // Same ownership rules as above, but the external id comes from the product
                // adapter.
                String locationOfControl = fileObject.getUniqueId().getLocationOfControl();
                if (!isNullOrEmpty(locationOfControl)) {

                    if (locationOfControl.equals(LocationOfControlEnum.XPDM.value())) {
                        LOG.info("skipping download of PDM owned file [" + fileObject + "]");
                        continue;
                    }
                } else {
                    String familyId = fileObject.getRevisionFamilyId();
                    String rev = fileObject.getRevisionIndex();
                    if (!isNullOrEmpty(familyId) && !isNullOrEmpty(rev)) {
                        if (this.transactionContext != null) {
                            String extXid = this.transactionContext.getAdapter().getProduct().getExistingV6XidForFamilyInfo(familyId, rev);
                            if (!isNullOrEmpty(extXid)) {
                                Exist.ExistData exist = this.transactionContext.getAdapter().getExist().get(new String[]{extXid})[0];
                                if ((exist != null) && (exist.owner == Exist.Owner.PDM)) {
                                    LOG.info("skipping download of PDM owned file with XID [" + extXid + "]");
                                    continue;
                                }
                            }
                        }
                    }
                }
            }

            // The internal id is the key used in every list and map of this class.
            String id = fileObject.getInternalId();

            // The act* values from support form the cache key (type, name, rev, lastModified) for
            // every FileCacheUtil call on this object; type also selects the matching
            // configuration Source.
            IExportFileSupport.FileCacheParams fc = support.getFileCacheParams(id);
            String name = fc.actName;
            String rev = fc.actVersion;
            String type = fc.actType;
            String lastModified = fc.actModified;

            // Only used as the last revision fallback for Document objects.
            String actRevision = fc.actRevision;

            // Download flags start true for every enabled setting and are cleared only when the
            // cache supplies that format, so the queue loops at the end know what is still
            // missing.
            Enovia.FileExportConfiguration.Source.Thumbnail[] thumbnailExports = getEnabledThumbnailExportSetting(fileExportConfigurationSettings, type);
            boolean[] thumbnailDownloadNeeded = new boolean[thumbnailExports.length];
            for (int i = 0; i < thumbnailDownloadNeeded.length; i++) {
                thumbnailDownloadNeeded[i] = true;
            }
            Enovia.FileExportConfiguration.Source.XCAD[] xcadExports = getEnabledXCADExportSetting(fileExportConfigurationSettings, type);
            boolean[] xcadDownloadNeeded = new boolean[xcadExports.length];
            for (int i = 0; i < xcadDownloadNeeded.length; i++) {
                xcadDownloadNeeded[i] = true;
            }
            // Print and TDXML each have at most one enabled setting per type, or null when none is
            // enabled.
            Enovia.FileExportConfiguration.Source.Print printExport = getEnabledPrintExportSetting(fileExportConfigurationSettings, type);
            boolean printDownloadNeeded = true;
            Enovia.FileExportConfiguration.Source.TDXML tdxmlExport = getEnabled3DXMLExportSetting(fileExportConfigurationSettings, type);
            boolean tdxmlDownloadNeeded = true;

            // REST settings do not depend on type; each download flag starts true only for its
            // matching class: Product for assembly, Rep3D for part, Drawing for drawing.
            Enovia.FileExportConfiguration.RestApiExport.AssemblyExport assemblyFileExportExport = getRestApiAssemblyExportSettings(fileExportConfigurationSettings);
            boolean assemblyFileDownloadNeeded = fileObject instanceof Product;
            String assemblyFilePhysicalId = null;
            Enovia.FileExportConfiguration.RestApiExport.PartExport partFileExportExport = getRestApiPartExportSettings(fileExportConfigurationSettings);
            boolean partFileDownloadNeeded = fileObject instanceof Rep3D;
            String partFilePhysicalId = null;
            Enovia.FileExportConfiguration.RestApiExport.DrawingExport drawingFileExportExport = getRestApiDrawingExportSettings(fileExportConfigurationSettings);
            boolean drawingFileDownloadNeeded = fileObject instanceof Drawing;
            String drawingFilePhysicalId = null;

            // Native files and per-format cache probes for Rep3D and Drawing objects.
            if ((fileObject instanceof Rep3D) || (fileObject instanceof Drawing)) {

                // Despite its name, true here means the native file is not queued in the batch
                // lists: it is already referenced, its export is disabled, or the REST export
                // takes it over.
                boolean FormatDownloadNeeded = false;
                Boolean ignoreError = false;
                if (fileObject instanceof Rep3D) {
                    // Example: a Rep3D whose FileRef format content is "catpart" in any letter
                    // case gets the flag true and is not queued.
                    if ((fileObject.getFileRef() != null)
                            && (fileObject.getFileRef().getFormat() != null)
                            && (fileObject.getFileRef().getFormat().getContent() != null)
                            && (fileObject.getFileRef().getFormat().getContent().equalsIgnoreCase("CATPart"))
                    ) {
                        //Do nothing. Pass the format and ignore error.
                        FormatDownloadNeeded = true;
                    } else {
                        // Without such a FileRef, the native file is queued only when CATPart
                        // export is enabled for the type.
                        FormatDownloadNeeded = !isCATPartExportEnabled(fileExportConfigurationSettings, type);
                    }
                    // Errors are ignored when any Source of this type has CATPart with ignoreError
                    // set.
                    ignoreError = isCATPartErrorIgnored(fileExportConfigurationSettings, type);

                    //special REST API export
                    if (partFileDownloadNeeded &&
                            !FormatDownloadNeeded &&
                            (partFileExportExport != null) &&
                            partFileExportExport.isEnableExport()) {
                        // Reached only when the native file would otherwise go to the batch task;
                        // a non-empty physical id moves the object to the REST lists and keeps it
                        // out of the batch lists.
                        partFilePhysicalId = support.getPowerbyPartId((Rep3D) fileObject);
                        if (!isNullOrEmpty(partFilePhysicalId)) {
                            FormatDownloadNeeded = true;
                            // A cache hit under the native key (no format argument) clears
                            // partFileDownloadNeeded, so the REST lists skip the object and
                            // fileMapFromCache supplies the file.
                            if (bUseFileCache) {
                                try {
                                    boolean existOnFileServer = false;
                                    // force skips the existence check, so existOnFileServer stays
                                    // false and the file is fetched afresh.
                                    if (force) {
                                        LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}", type, name, rev);
                                    } else {
                                        existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified);
                                    }
                                    if (existOnFileServer) {
                                        String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, workDir.getAbsolutePath());
                                        File file = new File(localFileFullPath);
                                        // The entry is recorded only when the returned path names
                                        // an existing file; otherwise the object stays queued.
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            fileMapFromCache.put(id, file.getName());
                                            partFileDownloadNeeded = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    // Cache failures are logged only and leave the object queued
                                    // for download.
                                    LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                                }
                            }
                        }
                    }

                }
                // Same decision for drawings, keyed on "CATDrawing" and the CATDrawing settings.
                if (fileObject instanceof Drawing) {
                    if ((fileObject.getFileRef() != null)
                            && (fileObject.getFileRef().getFormat() != null)
                            && (fileObject.getFileRef().getFormat().getContent() != null)
                            && (fileObject.getFileRef().getFormat().getContent().equalsIgnoreCase("CATDrawing"))
                    ) {
                        //pass the format and ignore error.
                        FormatDownloadNeeded = true;
                    } else {
                        FormatDownloadNeeded = !isCATDrawingExportEnabled(fileExportConfigurationSettings, type);
                    }
                    ignoreError = isCATDrawingErrorIgnored(fileExportConfigurationSettings, type);

                    //special REST API export
                    if (drawingFileDownloadNeeded &&
                            !FormatDownloadNeeded &&
                            (drawingFileExportExport != null) &&
                            drawingFileExportExport.isEnableExport()) {
                        // REST drawing export follows the same rules as the part export above.
                        drawingFilePhysicalId = support.getPowerbyDrawingId((Drawing) fileObject);
                        if (!isNullOrEmpty(drawingFilePhysicalId)) {
                            FormatDownloadNeeded = true;
                            if (bUseFileCache) {
                                try {
                                    boolean existOnFileServer = false;
                                    if (force) {
                                        LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}", type, name, rev);
                                    } else {
                                        existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified);
                                    }
                                    if (existOnFileServer) {
                                        String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, workDir.getAbsolutePath());
                                        File file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            fileMapFromCache.put(id, file.getName());
                                            drawingFileDownloadNeeded = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                                }
                            }
                        }
                    }


                }

                // The native file goes to the batch lists unless the cache already holds it under
                // the plain key.
                if (!FormatDownloadNeeded) {
                    boolean downloadNeeded = true;
                    if (bUseFileCache) {
                        try {
                            boolean existOnFileServer = false;
                            if (force) {
                                LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}", type, name, rev);
                            } else {
                                existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified);
                            }
                            if (existOnFileServer) {
                                // Downloads into workDir; the map keeps only the bare file name.
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    LOG.debug("Using file [" + file.getName() + "] from Cache");
                                    fileMapFromCache.put(id, file.getName());
                                    downloadNeeded = false;
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }

                        // check if enhanced conversion for jt files enabled
                        try {
                            // The JT file is looked up only when the native file came from the
                            // cache, under format "JT"; a hit is recorded as id + ".JT" in
                            // formatMapFromCache.
                            if (bExportJtV5 && (fileObject instanceof Rep3D)) {
                                String jtType = "JT";
                                boolean formatOnFileServer = false;
                                if (!downloadNeeded) {
                                    formatOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, jtType);
                                    if (formatOnFileServer) {
                                        String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, jtType, workDir.getAbsolutePath());
                                        File file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            formatMapFromCache.put(id + "." + jtType, file.getName());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }

                    // With JTV5 export configured, the id is registered for format handling so
                    // handleFormatMap attaches JT and other format files for it.
                    if (bExportJtV5) {
                        if (!formatEnoviaIdList.contains(id)) {
                            formatEnoviaIdList.add(id);
                        }
                    }

                    // All five native-file lists get one entry here, keeping them aligned.
                    if (downloadNeeded) {
                        names.add(name);
                        revs.add(rev);
                        types.add(type);
                        ids.add(id);

                        ignoreError = ignoreError.booleanValue();
                        // A Rep3DAggr whose owned object is a Product that is not a 3D part always
                        // gets ignoreError true, whatever the settings say.
                        if (fileObject instanceof Rep3DAggr) {
                            XpdmIdObject pointedObject = xpdmXml.get(((Rep3DAggr) fileObject).getOwned());
                            if (pointedObject instanceof Product) {
                                Product pointedProduct = (Product) pointedObject;
                                if (!pointedProduct.is3DPart()) {
                                    ignoreError = true;
                                }
                            }
                        }
                        tnrIgnoreErrors.add(ignoreError);
                    } else {
                        LOG.debug("skipping file download of " + id);
                    }

                }

                // Thumbnail -----------------------------------------------------------------------------------------
                if (bUseFileCache) {
                    // Thumbnail cache lookups are made here only for Rep3D and Drawing; for
                    // Products and Documents the thumbnail flags stay true and every enabled
                    // Thumbnail is queued.
                    for (int i = 0; i < thumbnailExports.length; i++) {
                        try {
                            String tnFormat = thumbnailExports[i].getValue();

                            boolean existOnFileServer = false;
                            if (force) {
                                LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, Filetype: {}", type, name, rev, tnFormat);
                            } else {
                                existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, tnFormat);
                            }
                            if (existOnFileServer) {
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, tnFormat, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    LOG.debug("Using file [" + file.getName() + "] from Cache");
                                    formatMapFromCache.put(id + "." + tnFormat, file.getName());
                                    // Mark format as done
                                    thumbnailDownloadNeeded[i] = false;

                                    // After a hit, split parts are probed as format + ".1.AFE",
                                    // ".2.AFE" and so on until the first miss, at most up to 999;
                                    // for format "F" the keys become id + ".F", id + ".F.1.AFE",
                                    // id + ".F.2.AFE". Split parts do not change the download
                                    // flag.
                                    int num = 1;
                                    LOOP:
                                    do {
                                        String splitTnFormat = tnFormat + "." + num + ".AFE";
                                        boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitTnFormat);
                                        if (!exists) {
                                            break LOOP;
                                        }
                                        localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitTnFormat, workDir.getAbsolutePath());
                                        file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            formatMapFromCache.put(id + "." + splitTnFormat, file.getName());
                                        }
                                        num++;
                                    } while (num < 1000);
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }
                }

                // XCAD / XCF ----------------------------------------------------------------------------------------
                if (bUseFileCache) {
                    // XCAD formats for Rep3D and Drawing use the same main-file and split-part
                    // lookup as thumbnails.
                    for (int i = 0; i < xcadExports.length; i++) {
                        try {
                            String xcadFormat = xcadExports[i].getValue();

                            boolean existOnFileServer = false;
                            if (force) {
                                LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, Filetype: {}", type, name, rev, xcadFormat);
                            } else {
                                existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, xcadFormat);
                            }
                            if (existOnFileServer) {
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, xcadFormat, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    LOG.debug("Using file [" + file.getName() + "] from Cache");
                                    formatMapFromCache.put(id + "." + xcadFormat, file.getName());
                                    // Mark format as done
                                    xcadDownloadNeeded[i] = false;

                                    int num = 1;
                                    LOOP:
                                    do {
                                        String splitXcadFormat = xcadFormat + "." + num + ".AFE";
                                        boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitXcadFormat);
                                        if (!exists) {
                                            break LOOP;
                                        }
                                        localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitXcadFormat, workDir.getAbsolutePath());
                                        file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            formatMapFromCache.put(id + "." + splitXcadFormat, file.getName());
                                        }
                                        num++;
                                    } while (num < 1000);
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }
                }

            }
            // Print ---------------------------------------------------------------------------------------------
            if (fileObject instanceof Drawing) {
                // Print output is looked up in the cache only for Drawings, under the fixed format
                // "PRINT"; other classes with an enabled Print setting are always queued.
                if (bUseFileCache) {
                    if (printExport != null) {
                        try {
                            String pdfFormat = "PRINT";

                            boolean existOnFileServer = false;
                            if (force) {
                                LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, Filetype: {}", type, name, rev, pdfFormat);
                            } else {
                                existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, pdfFormat);
                            }
                            if (existOnFileServer) {
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, pdfFormat, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    LOG.debug("Using file [" + file.getName() + "] from Cache");
                                    formatMapFromCache.put(id + "." + pdfFormat, file.getName());
                                    // Mark the format as done
                                    printDownloadNeeded = false;

                                    int num = 1;
                                    LOOP:
                                    do {
                                        String splitPrintFormat = pdfFormat + "." + num + ".AFE";
                                        boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitPrintFormat);
                                        if (!exists) {
                                            break LOOP;
                                        }
                                        localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitPrintFormat, workDir.getAbsolutePath());
                                        file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            formatMapFromCache.put(id + "." + splitPrintFormat, file.getName());
                                        }
                                        num++;
                                    } while (num < 1000);
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }
                }
            }

            // 3DXML ---------------------------------------------------------------------------------------------
            if ((fileObject instanceof Product)) {
                // Products split by is3DPart: 3D parts always probe TDXML and XCAD, other Products
                // only when the matching setting enables assembly caching.
                if (((Product) fileObject).is3DPart()) {
                    // The TDXML result is cached under the fixed format "3DXML".
                    if (bUseFileCache && (tdxmlExport != null)) {
                        try {
                            String tdxmlFormat = "3DXML";
                            boolean existOnFileServer = false;
                            if (force) {
                                LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, FileType: {}", type, name, rev, tdxmlFormat);
                            } else {
                                existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, tdxmlFormat);
                            }
                            if (existOnFileServer) {
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, tdxmlFormat, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    LOG.debug("Using file [" + file.getName() + "] from Cache");
                                    formatMapFromCache.put(id + "." + tdxmlFormat, file.getName());
                                    // Mark the format as done
                                    tdxmlDownloadNeeded = false;

                                    int num = 1;
                                    LOOP:
                                    do {
                                        String splitTdxmlFormat = tdxmlFormat + "." + num + ".AFE";
                                        boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitTdxmlFormat);
                                        if (!exists) {
                                            break LOOP;
                                        }
                                        localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitTdxmlFormat, workDir.getAbsolutePath());
                                        file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            formatMapFromCache.put(id + "." + splitTdxmlFormat, file.getName());
                                        }
                                        num++;
                                    } while (num < 1000);
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }

                    // XCAD / XCF - 3DShape ------------------------------------------------------------------------
                    if (bUseFileCache && (xcadExports.length > 0)) {
                        // Same XCAD lookup as for Rep3D and Drawing; the length check only avoids
                        // an empty loop.
                        for (int i = 0; i < xcadExports.length; i++) {
                            try {
                                String xcadFormat = xcadExports[i].getValue();

                                boolean existOnFileServer = false;
                                if (force) {
                                    LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, Filetype: {}", type, name, rev, xcadFormat);
                                } else {
                                    existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, xcadFormat);
                                }
                                if (existOnFileServer) {
                                    String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, xcadFormat, workDir.getAbsolutePath());
                                    File file = new File(localFileFullPath);
                                    if (localFileFullPath != null && file.exists()) {
                                        LOG.debug("Using file [" + file.getName() + "] from Cache");
                                        formatMapFromCache.put(id + "." + xcadFormat, file.getName());
                                        // Mark format as done
                                        xcadDownloadNeeded[i] = false;

                                        int num = 1;
                                        LOOP:
                                        do {
                                            String splitXcadFormat = xcadFormat + "." + num + ".AFE";
                                            boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitXcadFormat);
                                            if (!exists) {
                                                break LOOP;
                                            }
                                            localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitXcadFormat, workDir.getAbsolutePath());
                                            file = new File(localFileFullPath);
                                            if (localFileFullPath != null && file.exists()) {
                                                LOG.debug("Using file [" + file.getName() + "] from Cache");
                                                formatMapFromCache.put(id + "." + splitXcadFormat, file.getName());
                                            }
                                            num++;
                                        } while (num < 1000);
                                    }
                                }
                            } catch (Exception e) {
                                LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                            }
                        }
                    }

                } else {
                    // 3DXML - Documents / Assembly ----------------------------------------------------------------------
                    if (bUseFileCache && (tdxmlExport != null) && tdxmlExport.isEnableAssemblyCaching()) {
                        // For Products that are not 3D parts, the TDXML cache is used only with
                        // isEnableAssemblyCaching set on the TDXML setting.
                        LOG.debug("AssemblyCaching enabled");
                        try {
                            String tdxmlFormat = "3DXML";
                            boolean existOnFileServer = false;
                            if (force) {
                                LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, Filetype: {}", type, name, rev, tdxmlFormat);
                            } else {
                                existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, tdxmlFormat);
                            }
                            if (existOnFileServer) {
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, tdxmlFormat, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    LOG.debug("Using file [" + file.getName() + "] from Cache");
                                    formatMapFromCache.put(id + "." + tdxmlFormat, file.getName());
                                    // Mark the format as done
                                    tdxmlDownloadNeeded = false;

                                    int num = 1;
                                    LOOP:
                                    do {
                                        String splitTdxmlFormat = tdxmlFormat + "." + num + ".AFE";
                                        boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitTdxmlFormat);
                                        if (!exists) {
                                            break LOOP;
                                        }
                                        localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitTdxmlFormat, workDir.getAbsolutePath());
                                        file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            formatMapFromCache.put(id + "." + splitTdxmlFormat, file.getName());
                                        }
                                        num++;
                                    } while (num < 1000);
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }

                    // XCAD / XCF - Documents / Assemblies ---------------------------------------------------------------
                    if (bUseFileCache && (xcadExports.length > 0)) {
                        // Each XCAD setting is checked on its own here: without its
                        // assembly-caching flag existOnFileServer stays false and the format is
                        // queued.
                        for (int i = 0; i < xcadExports.length; i++) {
                            try {
                                Enovia.FileExportConfiguration.Source.XCAD xcad = xcadExports[i];
                                String xcadFormat = xcadExports[i].getValue();
                                boolean existOnFileServer = false;
                                if (force) {
                                    LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}, Filetype: {}", type, name, rev, xcadFormat);
                                } else {
                                    if (xcad.isEnableAssemblyCaching()) {
                                        LOG.debug("AssemblyCaching enabled");
                                        existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, xcadFormat);
                                    }
                                }
                                if (existOnFileServer) {
                                    String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, xcadFormat, workDir.getAbsolutePath());
                                    File file = new File(localFileFullPath);
                                    if (localFileFullPath != null && file.exists()) {
                                        LOG.debug("Using file [" + file.getName() + "] from Cache");
                                        formatMapFromCache.put(id + "." + xcadFormat, file.getName());
                                        // Mark format as done
                                        xcadDownloadNeeded[i] = false;

                                        int num = 1;
                                        LOOP:
                                        do {
                                            String splitXcadFormat = xcadFormat + "." + num + ".AFE";
                                            boolean exists = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitXcadFormat);
                                            if (!exists) {
                                                break LOOP;
                                            }
                                            localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, splitXcadFormat, workDir.getAbsolutePath());
                                            file = new File(localFileFullPath);
                                            if (localFileFullPath != null && file.exists()) {
                                                LOG.debug("Using file [" + file.getName() + "] from Cache");
                                                formatMapFromCache.put(id + "." + splitXcadFormat, file.getName());
                                            }
                                            num++;
                                        } while (num < 1000);
                                    }
                                }
                            } catch (Exception e) {
                                LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                            }
                        }
                    }


                    // rest api export from v6
                    if (fileObject instanceof Product) {
                        // Every Product that is not a 3D part asks support for a REST assembly
                        // file id; 3D parts never get one, so they never enter the assembly lists.
                        assemblyFilePhysicalId = support.getRestAssemblyFileId((Product) fileObject);
                        if (!isNullOrEmpty(assemblyFilePhysicalId)) {
                            //check the cache
                            if (bUseFileCache && (assemblyFileExportExport != null)) {
                                // The cache is checked under the native key only when an assembly
                                // export setting exists; a hit clears assemblyFileDownloadNeeded.
                                try {
                                    boolean existOnFileServer = false;
                                    if (force) {
                                        LOG.debug("Parameter 'Force' set: Ignoring cache for Type: {}, Name: {}, Revision: {}", type, name, rev);
                                    } else {
                                        existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified);
                                    }
                                    if (existOnFileServer) {
                                        String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, workDir.getAbsolutePath());
                                        File file = new File(localFileFullPath);
                                        if (localFileFullPath != null && file.exists()) {
                                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                                            fileMapFromCache.put(id, file.getName());
                                            assemblyFileDownloadNeeded = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                                }

                            }
                        }
                    }
                }

                // Check if the product has documents attached
                boolean hasDocuments = support.hasDocuments(id);
                // Runs for every Product, 3D part or not; a true answer queues it as a parent
                // whose attached documents the batch task exports.
                if (hasDocuments) {
                    parentDocTypes.add(type);
                    parentDocNames.add(name);
                    parentDocRevs.add(rev);
                    parentDocIds.add(id);
                }
            }

            // Document - Document ---------------------------------------------------------------
            if ((fileObject instanceof Document)) {
                // Documents fetch all their files or none: either every reported file name is
                // found in the cache or the whole document is queued.
                boolean downloadNeeded = false;
                // Revision fallback: an empty actVersion is replaced by the object's revision
                // name, then by actRevision; for example an empty version and revision name "B"
                // give rev "B". The changed rev is also used in every later queue entry of this
                // object.
                if (isNullOrEmpty(rev)) {
                    rev = fileObject.getRevisionName();
                    if (isNullOrEmpty(rev)) {
                        rev = actRevision;
                    }
                }
                List<File> fileFromCache = new ArrayList<>();
                // A Document that already has a FileRef with format content is neither queued nor
                // looked up.
                if ((fileObject.getFileRef() != null)
                        && (fileObject.getFileRef().getFormat() != null)
                        && (fileObject.getFileRef().getFormat().getContent() != null)
                ) {
                    downloadNeeded = false;
                } else if (bUseFileCache && !force) {
                    // With the cache on and force off, each file name reported for the document is
                    // looked up; any miss or error clears allFound.
                    List<String> availableFileNames = new ArrayList<>();
                    if (this.connector instanceof EnoviaConnector) {
                        availableFileNames = EnoviaAdapter.getFileNameForDocument((EnoviaConnector) connector, type, name, rev);
                    } else if (this.connector instanceof TDXWsConnector) {
                        throw new RuntimeException("Not implemented!!");
                    }
                    // If no file names are reported, allFound stays true and fileFromCache stays
                    // empty, so the document is neither queued nor given cached files.
                    boolean allFound = true;
                    for (String filename : availableFileNames) {
                        try {
                            boolean existOnFileServer = FileCacheUtil.doesFileExistInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, filename);
                            if (existOnFileServer) {
                                String localFileFullPath = FileCacheUtil.getFileFromXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, filename, workDir.getAbsolutePath());
                                File file = new File(localFileFullPath);
                                if (localFileFullPath != null && file.exists()) {
                                    fileFromCache.add(file);
                                } else {
                                    LOG.debug(localFileFullPath + " does not exist");
                                    allFound = false;
                                }
                            } else {
                                LOG.debug(filename + " not found in file cache");
                                allFound = false;
                            }

                        } catch (Exception e) {
                            allFound = false;
                            LOG.error("Failed to get status from Cache: " + e.getMessage(), e);
                        }
                    }
                    if (!allFound) {
                        downloadNeeded = true;
                    }
                } else {
                    // Without a cache, or with force set, the document is always queued.
                    downloadNeeded = true;
                }
                if (downloadNeeded) {
                    docTypes.add(type);
                    docNames.add(name);
                    docRevs.add(rev);
                    docIds.add(id);
                    // Files already pulled from the cache are deleted when the document is queued
                    // anyway, so only the batch task output remains for it in workDir.
                    if (!fileFromCache.isEmpty()) {
                        for (File file : fileFromCache) {
                            try {
                                FileUtil.remove(file);
                            } catch (Exception e) {
                                LOG.error("Failed to remove Cache files: " + e.getMessage(), e);
                            }
                        }
                    }
                } else {
                    // Cached names are kept per id without duplicates for
                    // handleDocumentMapAsUpdate.
                    if (!fileFromCache.isEmpty()) {
                        for (File file : fileFromCache) {
                            LOG.debug("Using file [" + file.getName() + "] from Cache");
                            if (!this.documentMapFromCache.containsKey(id)) {
                                this.documentMapFromCache.put(id, new ArrayList<>());
                            }
                            if (!this.documentMapFromCache.get(id).contains(file.getName())) {
                                this.documentMapFromCache.get(id).add(file.getName());
                            }
                        }
                    }
                }
            }

            // Every object with an enabled thumbnail setting is registered for format handling,
            // even when the cache served all of them, because handleFormatMap also attaches cached
            // formats.
            for (int i = 0; i < thumbnailExports.length; i++) {
                if (!this.formatEnoviaIdList.contains(id)) {
                    this.formatEnoviaIdList.add(id);
                }
                Enovia.FileExportConfiguration.Source.Thumbnail thumbnail = thumbnailExports[i];
                if (thumbnailDownloadNeeded[i]) {
                    tnNames.add(name);
                    tnRevs.add(rev);
                    tnTypes.add(type);
                    tnIds.add(id);
                    tnFormats.add(thumbnail.getValue());
                    // The viewable size is passed as a string, so a size of 256 becomes "256".
                    tnSizes.add(Integer.toString(thumbnail.getViewableSize()));
                    tnIgnoreErrors.add(thumbnail.isIgnoreError());
                } else {
                    LOG.debug("skipping file download of format " + thumbnail.getValue() + " for " + id);
                }
            }

            // XCAD entries follow the same pattern; one object can yield several entries, one per
            // enabled XCAD setting still needed.
            for (int i = 0; i < xcadExports.length; i++) {
                if (!this.formatEnoviaIdList.contains(id)) {
                    this.formatEnoviaIdList.add(id);
                }
                Enovia.FileExportConfiguration.Source.XCAD xcad = xcadExports[i];
                if (xcadDownloadNeeded[i]) {
                    xcadNames.add(name);
                    xcadRevs.add(rev);
                    xcadTypes.add(type);
                    xcadIds.add(id);
                    xcadExporters.add(xcad.getValue());
                    xcadFormats.add(xcad.getXCadFormat());
                    xcadIgnoreErrors.add(xcad.isIgnoreError());
                } else {
                    LOG.debug("skipping file download of format " + xcad.getValue() + " for " + id);
                }
            }

            // Registration happens whenever a Print setting is enabled; the queue entry is added
            // only when the cache did not supply it.
            if (printExport != null) {
                if (!this.formatEnoviaIdList.contains(id)) {
                    this.formatEnoviaIdList.add(id);
                }

                if (printDownloadNeeded) {
                    printNames.add(name);
                    printRevs.add(rev);
                    printTypes.add(type);
                    printIds.add(id);
                    printIgnoreErrors.add(printExport.isIgnoreError());
                }
            }

            // Same split between registration and queueing for the TDXML setting.
            if (tdxmlExport != null) {
                if (!this.formatEnoviaIdList.contains(id)) {
                    this.formatEnoviaIdList.add(id);
                }

                if (tdxmlDownloadNeeded) {
                    tdxmlNames.add(name);
                    tdxmlRevs.add(rev);
                    tdxmlTypes.add(type);
                    tdxmlIds.add(id);
                    tdxmlIgnoreErrors.add(tdxmlExport.isIgnoreError());
                }
            }

            // A REST entry needs both a flag still set and a non-empty physical id; objects served
            // from the cache or without an id are left out.
            if ((assemblyFileExportExport != null) &&
                    assemblyFileDownloadNeeded) {
                if (!isNullOrEmpty(assemblyFilePhysicalId)) {
                    assemblyFileNames.add(name);
                    assemblyFileRevs.add(rev);
                    assemblyFileTypes.add(type);
                    assemblyFileIds.add(id);
                    assemblyFileIgnoreErrors.add(assemblyFileExportExport.isIgnoreError());
                    this.assemblyFilePhysicalId.add(assemblyFilePhysicalId);
                }
            }

            // Same rule for the REST part lists.
            if ((partFileExportExport != null) &&
                    partFileDownloadNeeded) {
                if (!isNullOrEmpty(partFilePhysicalId)) {
                    partFileNames.add(name);
                    partFileRevs.add(rev);
                    partFileTypes.add(type);
                    partFileIds.add(id);
                    partFileIgnoreErrors.add(partFileExportExport.isIgnoreError());
                    this.partFilePhysicalId.add(partFilePhysicalId);
                }
            }

            // Same rule for the REST drawing lists.
            if ((drawingFileExportExport != null) &&
                    drawingFileDownloadNeeded) {
                if (!isNullOrEmpty(drawingFilePhysicalId)) {
                    drawingFileNames.add(name);
                    drawingFileRevs.add(rev);
                    drawingFileTypes.add(type);
                    drawingFileIds.add(id);
                    drawingFileIgnoreErrors.add(drawingFileExportExport.isIgnoreError());
                    this.drawingFilePhysicalId.add(drawingFilePhysicalId);
                }
            }
        }
    }

    /**
     * Sends the batch lists to the converter server as one task and parses its result into
     * fileMap, documentMap and formatMap. The REST lists are not part of the task. Returns at once
     * when none of the batch lists has entries.
     */
    public void doDownload(String commands, String fileRefsWithUidsXml) throws XciException {

        // One list per group is enough for the check, since the lists within each group are kept
        // the same length.
        if ((this.ids.isEmpty()) &&
                this.parentDocNames.isEmpty() &&
                this.tnIds.isEmpty() &&
                this.xcadIds.isEmpty() &&
                this.printIds.isEmpty() &&
                this.tdxmlIds.isEmpty() &&
                this.docIds.isEmpty()) {
            // nothing to do
            return;
        }

        // Each group of lists becomes a group of arrays in list order, so index i still describes
        // the same object across a group.
        TSI3DXBatchFileExportTaskInput i = new TSI3DXBatchFileExportTaskInput();
        i.repTypes = this.types.toArray(new String[0]);
        i.repNames = this.names.toArray(new String[0]);
        i.repRevs = this.revs.toArray(new String[0]);
        i.repIds = this.ids.toArray(new String[0]);
        i.tnrIgnoreError = this.tnrIgnoreErrors.toArray(new Boolean[0]);
        i.parentDocTypes = this.parentDocTypes.toArray(new String[0]);
        i.parentDocNames = this.parentDocNames.toArray(new String[0]);
        i.parentDocRevs = this.parentDocRevs.toArray(new String[0]);
        i.parentDocIds = this.parentDocIds.toArray(new String[0]);
        i.tnTypes = this.tnTypes.toArray(new String[0]);
        i.tnNames = this.tnNames.toArray(new String[0]);
        i.tnRevs = this.tnRevs.toArray(new String[0]);
        i.tnIds = this.tnIds.toArray(new String[0]);
        i.tnTNFormats = this.tnFormats.toArray(new String[0]);
        i.tnTNSizes = this.tnSizes.toArray(new String[0]);
        i.tnIgnoreError = this.tnIgnoreErrors.toArray(new Boolean[0]);
        i.xcadTypes = this.xcadTypes.toArray(new String[0]);
        i.xcadNames = this.xcadNames.toArray(new String[0]);
        i.xcadRevs = this.xcadRevs.toArray(new String[0]);
        i.xcadIds = this.xcadIds.toArray(new String[0]);
        i.xcadExporters = this.xcadExporters.toArray(new String[0]);
        i.xcadFormats = this.xcadFormats.toArray(new String[0]);
        i.xcadIgnoreError = this.xcadIgnoreErrors.toArray(new Boolean[0]);
        i.printTypes = this.printTypes.toArray(new String[0]);
        i.printNames = this.printNames.toArray(new String[0]);
        i.printRevs = this.printRevs.toArray(new String[0]);
        i.printIds = this.printIds.toArray(new String[0]);
        i.printIgnoreError = this.printIgnoreErrors.toArray(new Boolean[0]);
        i.tdxmlTypes = this.tdxmlTypes.toArray(new String[0]);
        i.tdxmlNames = this.tdxmlNames.toArray(new String[0]);
        i.tdxmlRevs = this.tdxmlRevs.toArray(new String[0]);
        i.tdxmlIds = this.tdxmlIds.toArray(new String[0]);
        i.tdxmlIgnoreError = this.tdxmlIgnoreErrors.toArray(new Boolean[0]);
        i.docTypes = this.docTypes.toArray(new String[0]);
        i.docNames = this.docNames.toArray(new String[0]);
        i.docRevs = this.docRevs.toArray(new String[0]);
        i.docIds = this.docIds.toArray(new String[0]);

        // XpdmFileObject batch task
        List warningList = new ArrayList<>();
        // Runs the task under the tag "expf" with workDir as working directory; warnings from the
        // run and from result parsing are collected in warningList.
        TSI3DXBatchConverterServerManager.getInstance()
                .fileExport(
                        this.ctx,
                        "expf",
                        this.workDir.getAbsolutePath(),
                        i,
                        warningList,
                        fileRefsWithUidsXml);

        // Reads the task output for the same "expf" tag from workDir and fills the three maps; the
        // tag and directory have to match the run above.
        TSI3DXBatchFileExportTaskResult.processBatchResultFile(
                "expf",
                this.workDir,
                this.fileMap,
                this.documentMap,
                this.formatMap,
                warningList);


        // Warnings reach the report only when a report exists; otherwise they are dropped.
        if ((report != null) && !warningList.isEmpty()) {
            report.getMessages().addAll(warningList);
        }
    }

    /**
     * Fetches each queued REST assembly, part and drawing file through support by its physical id
     * and records its file name in fileMap. A download that throws aborts with XciException unless
     * that entry's ignore-error flag is set; a null or missing file adds no map entry and raises
     * nothing.
     */
    public void doDownloadRest(IExportFileSupport support) throws XciException {

        // assembly file export from v6
        if (assemblyFileIds.size() > 0) {
            // Index i reads the aligned id, ignore-error and physical-id lists of the assembly
            // group.
            for (int i = 0; i < assemblyFileIds.size(); i++) {
                String id = assemblyFileIds.get(i);
                Boolean ignoreError = assemblyFileIgnoreErrors.get(i);
                File fileDownLoaded = null;
                try {
                    String physicalId = assemblyFilePhysicalId.get(i);
                    if (!isNullOrEmpty(physicalId)) {
                        fileDownLoaded = support.downloadAssemblyFile(physicalId);
                        if ((fileDownLoaded != null) && fileDownLoaded.exists()) {
                            LOG.debug("Successfully downloaded file [" + fileDownLoaded.getAbsolutePath() + "] for [" + id);
                            // handleFileMap resolves names against workDir, so a file delivered
                            // elsewhere is copied in and the copy's name is stored.
                            if (!workDir.equals(fileDownLoaded.getParentFile())) {
                                // copy file to workdir
                                fileDownLoaded = FileUtil.copyTo(fileDownLoaded, workDir, fileDownLoaded.getName());
                            }
                            this.fileMap.put(id, fileDownLoaded.getName());
                            continue;
                        }
                    }
                } catch (Exception e) {
                    String msg =
                            "failed to download file for id [" + id + "]";
                    LOG.error(msg);
                    // The flag is per entry; with it set the loop moves on and the object simply
                    // gets no native file.
                    if (!ignoreError) {
                        throw new XciException(msg, e);
                    }
                }
            }
        }

        // part file export from v6
        if (partFileIds.size() > 0) {
            // Same handling as the assembly loop, for part files.
            for (int i = 0; i < partFileIds.size(); i++) {
                String id = partFileIds.get(i);
                Boolean ignoreError = partFileIgnoreErrors.get(i);
                File fileDownLoaded = null;
                try {
                    String physicalId = partFilePhysicalId.get(i);
                    if (!isNullOrEmpty(physicalId)) {
                        fileDownLoaded = support.downloadPartFile(physicalId);
                        if ((fileDownLoaded != null) && fileDownLoaded.exists()) {
                            LOG.debug("Successfully downloaded file [" + fileDownLoaded.getAbsolutePath() + "] for [" + id);
                            if (!workDir.equals(fileDownLoaded.getParentFile())) {
                                // copy file to workdir
                                fileDownLoaded = FileUtil.copyTo(fileDownLoaded, workDir, fileDownLoaded.getName());
                            }
                            this.fileMap.put(id, fileDownLoaded.getName());
                            continue;
                        }
                    }
                } catch (Exception e) {
                    String msg =
                            "failed to download file for id [" + id + "]";
                    LOG.error(msg);
                    if (!ignoreError) {
                        throw new XciException(msg, e);
                    }
                }
            }
        }

        // drawing file export from v6
        if (drawingFileIds.size() > 0) {
            // Same handling as the assembly loop, for drawing files.
            for (int i = 0; i < drawingFileIds.size(); i++) {
                String id = drawingFileIds.get(i);
                Boolean ignoreError = drawingFileIgnoreErrors.get(i);
                File fileDownLoaded = null;
                try {
                    String physicalId = drawingFilePhysicalId.get(i);
                    if (!isNullOrEmpty(physicalId)) {
                        fileDownLoaded = support.downloadDrawingFile(physicalId);
                        if ((fileDownLoaded != null) && fileDownLoaded.exists()) {
                            LOG.debug("Successfully downloaded file [" + fileDownLoaded.getAbsolutePath() + "] for [" + id);
                            if (!workDir.equals(fileDownLoaded.getParentFile())) {
                                // copy file to workdir
                                fileDownLoaded = FileUtil.copyTo(fileDownLoaded, workDir, fileDownLoaded.getName());
                            }
                            this.fileMap.put(id, fileDownLoaded.getName());
                            continue;
                        }
                    }
                } catch (Exception e) {
                    String msg =
                            "failed to download file for id [" + id + "]";
                    LOG.error(msg);
                    if (!ignoreError) {
                        throw new XciException(msg, e);
                    }
                }
            }
        }
    }

    /**
     * Merges cache hits into fileMap, then gives every listed object a FileRef for its file,
     * registered with the report and the model. Throws XciException when an id is not an
     * XpdmFileObject or its file is missing from workDir; entries handled before the failure stay
     * attached.
     */
    public void handleFileMap(IExportFileSupport support) throws XciException {

        if (!this.fileMapFromCache.isEmpty()) {
            // Cache entries override batch or REST entries with the same id.
            this.fileMap.putAll(this.fileMapFromCache);
        }

        // HashMap key order is unspecified, so FileRefs are created in no fixed order.
        for (String id : this.fileMap.keySet()) {
            XpdmIdObject xpdmIdObject = this.xpdmXml.get(id);
            LOG.debug("exported " + id + ": [" + xpdmIdObject + "]");
            if (xpdmIdObject instanceof XpdmFileObject) {
                XpdmFileObject xpdmFileObject = (XpdmFileObject) xpdmIdObject;
                // Map values are bare file names, so the file is resolved inside workDir.
                File file = new File(this.workDir, this.fileMap.get(id));
                if (file.exists()) {
                    String name = file.getName();
                    FileRef fileRef = this.xpdmXml.newFileRef();
                    // The format is derived from the file name, and that name serves as both
                    // FileRef name and file name.
                    String format = XpdmXmlUtil.getFormatFromFileName(name);
                    fileRef.getFormat().setContent(format);
                    fileRef.setName(name);
                    fileRef.setFileName(name);
                    this.report.exportFile(fileRef);
                    this.xpdmXml.put(fileRef);
                    xpdmFileObject.setFileRef(fileRef);

                    // Only files that did not come from the cache are stored; the cache key values
                    // are fetched again from support for this id.
                    if (bUseFileCache && !this.fileMapFromCache.containsKey(id)) {
                        try {
                            IExportFileSupport.FileCacheParams fc = support.getFileCacheParams(id);
                            String name2 = fc.actName;
                            String rev = fc.actVersion;
                            String type = fc.actType;
                            String lastModified = fc.actModified;
                            FileCacheUtil.storeFileInXCI_FC(xciFileCacheServerUrl, type, name2, rev, lastModified, file.getAbsolutePath(), file.getName());
                        } catch (Exception e) {
                            // A failed store is logged only; the FileRef stays attached.
                            LOG.error("Failed to store file in Cache: " + e.getMessage(), e);
                        }
                    }
                } else {
                    // A missing file is fatal here, unlike in the document handlers, which only
                    // log it.
                    throw new XciException("downloaded file does not exist: [" + file.getAbsolutePath() + "]");
                }
            } else {
                throw new XciException("XpdmIdObject not valid: [" + id + "]");
            }
        }
    }

    /**
     * For each registered id, finds every format key belonging to it, attaches the existing files
     * as the parallel custom attributes XCI_FORMAT_FILE and XCI_FORMAT, reports them and stores
     * new ones in the cache. Throws XciException when a registered id is not an XpdmFileObject.
     */
    public void handleFormatMap(IExportFileSupport support) throws XciException {

        if (!this.formatMapFromCache.isEmpty()) {
            // Cache entries win over batch entries with the same key.
            this.formatMap.putAll(this.formatMapFromCache);
        }

        for (String id : this.formatEnoviaIdList) {
            XpdmIdObject xpdmIdObject = this.xpdmXml.get(id);
            LOG.debug("handle format for " + id + ": [" + xpdmIdObject + "]");
            if (xpdmIdObject instanceof XpdmFileObject) {
                XpdmFileObject xpdmFileObject = (XpdmFileObject) xpdmIdObject;
                // add FormatFiles -----------------------------------------------------------------------------------
                File[] formatFiles = null;
                // Suffixes after id + ".", such as "PRINT" and "PRINT.1.AFE"; they come from a
                // HashMap key set, so their order is not fixed.
                String[] formatsAvailable = getExtensionsForId(this.formatMap.keySet(), id);
                if ((formatsAvailable != null) && (formatsAvailable.length > 0)) {
                    formatFiles = new File[formatsAvailable.length];

                    List<String> fileNames = new ArrayList<>();
                    List<String> fileFormats = new ArrayList<>();
                    for (int i = 0; i < formatsAvailable.length; i++) {
                        String format = formatsAvailable[i];
                        // formatFiles stays index-aligned with formatsAvailable; an entry whose
                        // file is absent is set to null so the cache store loop below skips it.
                        formatFiles[i] = new File(this.workDir, this.formatMap.get(id + "." + format));
                        if (formatFiles[i].exists()) {
                            // Split parts report their base format: "F.2.AFE" cut before ".AFE"
                            // gives "F.2", whose last dot is at index 1, so the format becomes
                            // "F". Every part of a split is still listed as its own file.
                            if ((format != null) && format.endsWith(".AFE")) {
                                int index = format.substring(0, format.lastIndexOf(".AFE")).lastIndexOf(".");
                                format = format.substring(0, format.lastIndexOf(".AFE")).substring(0, index);
                            }

                            String fileName = formatFiles[i].getName();
                            fileNames.add(fileName);
                            fileFormats.add(format);
                            this.report.exportFile(fileName, format);
                        } else {
                            formatFiles[i] = null;
                        }
                    }

                    if (bUseFileCache) {
                        // Each existing file is stored under its full suffix, split suffix
                        // included, unless that exact key came from the cache.
                        try {
                            IExportFileSupport.FileCacheParams fc = support.getFileCacheParams(id);
                            String name = fc.actName;
                            String rev = fc.actVersion;
                            String type = fc.actType;
                            String lastModified = fc.actModified;

                            if (formatFiles != null && formatFiles.length > 0) {
                                for (int i = 0; i < formatFiles.length && i < formatsAvailable.length; i++) {
                                    try {
                                        if (formatFiles[i] != null) {
                                            if (!this.formatMapFromCache.containsKey(id + "." + formatsAvailable[i])) {
                                                FileCacheUtil.storeFileInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, formatsAvailable[i], formatFiles[i].getAbsolutePath(), formatFiles[i].getName());
                                            }
                                        }
                                    } catch (Exception e) {
                                        LOG.error("Failed to store file in Cache: " + e.getMessage(), e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An error while getting the cache values is logged only and skips
                            // storing for this id.
                            LOG.error("Failed to store file in Cache: " + e.getMessage(), e);
                        }
                    }

                    // The two attributes are written only when at least one file exists; their
                    // arrays are parallel, file name i belonging to format i.
                    if (!fileNames.isEmpty() && !fileFormats.isEmpty() && (fileNames.size() == fileFormats.size())) {
                        xpdmFileObject.getCustomAttrs().setArray("XCI_FORMAT_FILE", fileNames.toArray(new String[0]));
                        xpdmFileObject.getCustomAttrs().setArray("XCI_FORMAT", fileFormats.toArray(new String[0]));
                    }
                }
            } else {
                throw new XciException("XpdmIdObject not valid: [" + id + "]");
            }
        }
    }

    /**
     * Replaces the files of existing Document objects with the batch results, then attaches the
     * files of documents served from the cache. Unknown ids are logged rather than thrown, so one
     * bad entry does not stop the rest.
     */
    public void handleDocumentMapAsUpdate(IExportFileSupport support) {
        for (String id : this.documentMap.keySet()) {
            for (TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult enoviaDoc : this.documentMap.get(id)) {
                LOG.debug("exported document for " + id + ": [" + enoviaDoc + "]");
                XpdmIdObject xpdmIdObject = this.xpdmXml.get(id);
                if (xpdmIdObject instanceof XpdmDocumentObject) {
                    XpdmDocumentObject document = (XpdmDocumentObject) xpdmIdObject;
                    LOG.debug("exported document: [" + document + "]");
                    // All FileRefs of the document are removed before each result's files are
                    // added.
                    document.removeAllFileRef();
                    // Stops at the shorter of the two name lists; fileNameList gives the FileRef
                    // name and format, originalFileNameList the file in workDir.
                    for (int i = 0; (i < enoviaDoc.fileNameList.size()) && (i < enoviaDoc.originalFileNameList.size()); i++) {
                        String fileName = enoviaDoc.fileNameList.get(i);
                        String originalFileName = enoviaDoc.originalFileNameList.get(i);
                        // The file on disk is named by originalFileName.
                        File file = new File(this.workDir, originalFileName);
                        if (file.exists()) {
                            // Each existing file is stored in the cache with fileName as the
                            // format argument, the same argument form getFileDownloads uses when
                            // it probes each document file name.
                            if (bUseFileCache) {
                                try {
                                    IExportFileSupport.FileCacheParams fc = support.getFileCacheParams(id);
                                    String name = fc.actName;
                                    String rev = fc.actVersion;
                                    String type = fc.actType;
                                    String lastModified = fc.actModified;

                                    String actRevision = fc.actRevision;
                                    // Same revision fallback as in getFileDownloads, so the cache
                                    // key is built from the same rev value.
                                    if (isNullOrEmpty(rev)) {
                                        rev = document.getRevisionName();
                                        if (isNullOrEmpty(rev)) {
                                            rev = actRevision;
                                        }
                                    }
                                    FileCacheUtil.storeFileInXCI_FC(xciFileCacheServerUrl, type, name, rev, lastModified, fileName, file.getAbsolutePath(), fileName);
                                } catch (Exception e) {
                                    LOG.error("Failed to store file in Cache: " + e.getMessage(), e);
                                }
                            }

                            // add FileRef
                            FileRef fileRef = this.xpdmXml.newFileRef();
                            String format = XpdmXmlUtil.getFormatFromFileName(enoviaDoc.fileNameList.get(i));
                            fileRef.getFormat().setContent(format);
                            fileRef.setName(fileName);
                            fileRef.setFileName(originalFileName);
                            this.report.exportFile(fileRef);
                            this.xpdmXml.put(fileRef);
                            // The first file becomes the main FileRef and later ones extra
                            // FileRefs; when the first file is missing, no main FileRef is set by
                            // this loop.
                            if (i == 0) {
                                document.setFileRef(fileRef);
                            } else {
                                document.addExtraFileRef(fileRef);
                            }
                        } else {
                            LOG.error("downloaded file does not exist: [" + file.getAbsolutePath() + "]" +
                                    " file ref NOT added.");
                        }
                    }
                } else {
                    LOG.error("document with id " + id + " not found.");
                }
            }
        }

        // removeAllFileRef is not called for cached documents; each cached name serves as FileRef
        // name and file name, the first one as main.
        for (String id : this.documentMapFromCache.keySet()) {
            XpdmIdObject xpdmIdObject = this.xpdmXml.get(id);
            if (xpdmIdObject instanceof XpdmDocumentObject) {
                XpdmDocumentObject document = (XpdmDocumentObject) xpdmIdObject;
                LOG.debug("exported document: [" + document + "]");
                List<String> filenames = this.documentMapFromCache.get(id);
                for (int i = 0; i < filenames.size(); i++) {
                    String fileName = filenames.get(i);
                    // add FileRef
                    FileRef fileRef = this.xpdmXml.newFileRef();
                    String format = XpdmXmlUtil.getFormatFromFileName(fileName);
                    fileRef.getFormat().setContent(format);
                    fileRef.setName(fileName);
                    fileRef.setFileName(fileName);
                    this.report.exportFile(fileRef);
                    this.xpdmXml.put(fileRef);
                    if (i == 0) {
                        document.setFileRef(fileRef);
                    } else {
                        document.addExtraFileRef(fileRef);
                    }
                }
            } else {
                LOG.error("document with id " + id + " not found.");
            }
        }
    }

    /**
     * Creates a new Document for each batch document result of a Product, links it with a
     * DocumentReferenceRelationship and attaches its files. Throws XciException when an id is not
     * a Product or, with an EnoviaConnector, when the family data cannot be found.
     */
    public void handleDocumentMapCreate(IExportFileSupport support, String context) throws XciException {
        // Supplies the default document attribute names passed to getBusinessObject.
        final IEnoviaDefaults defaults = Connector.getDefaults();
        // FileRef and Document -----------------------------------------------------------------------------
        for (String productId : this.documentMap.keySet()) {
            for (TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult enoviaDoc : this.documentMap.get(productId)) {
                LOG.debug("exported document for " + productId + ": [" + enoviaDoc + "]");
                XpdmIdObject xpdmIdObject = this.xpdmXml.get(productId);
                if (xpdmIdObject instanceof Product) {
                    Document document = this.xpdmXml.newDocument();
                    Product parentDocument = (Product) xpdmIdObject;
                    String familyRevId = null;
                    String familyRevIdx = null;
                    if (this.connector instanceof EnoviaConnector) {
                        // Exactly one query hit is required; with none or several, familyRevId
                        // stays null and the check below throws.
                        String[] docIds = EnoviaAdapter.query((EnoviaConnector) this.connector, enoviaDoc.type, enoviaDoc.name, enoviaDoc.revision, "*", (short) 1, false);
                        if ((docIds != null) && (docIds.length == 1)) {
                            IEnoviaObject enoviaObjectDoc = connector.getBusinessObject(docIds[0], defaults.getDefaultDocumentAttributeNames());
                            familyRevId = EnoviaMapping.getFamilyRevisionId((EnoviaConnector) this.connector, enoviaObjectDoc.getDocumentVersion(), context);
                            familyRevIdx = enoviaObjectDoc.getDocumentRevIndex();


                            PdmNameValueSet customAttrs = new PdmNameValueSet();

                            customAttrs.set("MajorRevision", enoviaDoc.revision, "string");
                            customAttrs.set("MinorRevision", "", "string");
                            customAttrs.set("VPLMtyp", enoviaDoc.type, "string");
                            document.setCustomAttrs(customAttrs);

                            // Adds further attributes read from the business object to the new
                            // Document.
                            ExportDesignFrom3DExp.addCustomAttributes((EnoviaConnector) this.connector, this.ctx, enoviaObjectDoc, document, false);
                        }
                        if (isNullOrEmpty(familyRevId) || isNullOrEmpty(familyRevIdx)) {
                            throw new XciException("document family data not found: [" + enoviaDoc.type + " " + enoviaDoc.name + " " + enoviaDoc.revision + "]");
                        }
                    } else if (this.connector instanceof TDXWsConnector) {
                        // For TDXWsConnector the family id is the result name and the index is the
                        // numeric revision plus one; a non-numeric revision throws
                        // NumberFormatException.
                        familyRevId = enoviaDoc.name;
                        familyRevIdx = "" + (Integer.valueOf(enoviaDoc.revision) + 1);

                        PdmNameValueSet customAttrs = new PdmNameValueSet();
                        customAttrs.set("MajorRevision", enoviaDoc.revision, "string");
                        customAttrs.set("MinorRevision", "", "string");
                        customAttrs.set("VPLMtyp", enoviaDoc.type, "string");
                        document.setCustomAttrs(customAttrs);
                    }

                    // The result name becomes the Document id, and the remaining fields are copied
                    // from the result's attributes by name.
                    document.setId(enoviaDoc.name);
                    document.setName(enoviaDoc.getAttribute("Title"));
                    document.setDescription(enoviaDoc.getAttribute("description"));
                    document.setMaturity(enoviaDoc.getAttribute("current"));
                    document.setRevisionName(enoviaDoc.revision);
                    // One more is added here, so with TDXWsConnector revision "2" gives
                    // familyRevIdx "3" and revision index "4"; with a connector of neither class
                    // familyRevIdx stays null and so does the index.
                    document.setRevisionIndex((familyRevIdx == null ? null : Integer.valueOf(Integer.valueOf(familyRevIdx) + 1).toString()));
                    document.setRevisionFamilyId(familyRevId);
                    document.setLifecycle(enoviaDoc.getAttribute("policy"));
                    document.setTimeCreated(enoviaDoc.getAttribute("originated"));
                    document.setTimeModified(enoviaDoc.getAttribute("modified"));
                    document.setOwner(enoviaDoc.getAttribute("owner"));
                    document.setOrganization(enoviaDoc.getAttribute("organization"));
                    document.setProject(enoviaDoc.getAttribute("project"));
                    document.setLanguage(enoviaDoc.getAttribute("Language"));
                    document.setOriginator(enoviaDoc.getAttribute("Originator"));
                    // External ids are set only when the generator returns a non-empty value.
                    String uuid = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(this.ctx.getTransactionContext(), document);
                    if (!StringUtil.isNullOrEmpty(uuid)) {
                        document.getUniqueId().setExternalId(uuid);
                    }

                    // The document and its relationship both go into the multi structure.
                    this.xpdmXml.getMultiStructure().put(document);

                    // The relationship's owned side is the Product and its instancing side the new
                    // Document.
                    DocumentReferenceRelationship documentReferenceRelationship = this.xpdmXml.newDocumentReferenceRelationship();
                    documentReferenceRelationship.setOwned(parentDocument.getInternalId());
                    documentReferenceRelationship.setInstancing(document.getInternalId());

                    String uidInstance = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(this.ctx.getTransactionContext(), documentReferenceRelationship, parentDocument, document);
                    if (!StringUtil.isNullOrEmpty(uidInstance)) {
                        documentReferenceRelationship.getUniqueId().setExternalId(uidInstance);
                    }
                    this.xpdmXml.getMultiStructure().put(documentReferenceRelationship);

                    // File loop as in the update case: the first existing file becomes the main
                    // FileRef, missing files are logged and skipped.
                    for (int i = 0; (i < enoviaDoc.fileNameList.size()) && (i < enoviaDoc.originalFileNameList.size()); i++) {
                        File file = new File(this.workDir, enoviaDoc.originalFileNameList.get(i));
                        if (file.exists()) {
                            // add FileRef
                            FileRef fileRef = this.xpdmXml.newFileRef();
                            String format = XpdmXmlUtil.getFormatFromFileName(enoviaDoc.fileNameList.get(i));
                            fileRef.getFormat().setContent(format);
                            fileRef.setName(enoviaDoc.fileNameList.get(i));
                            fileRef.setFileName(enoviaDoc.originalFileNameList.get(i));
                            this.report.exportFile(fileRef);
                            this.xpdmXml.put(fileRef);
                            if (i == 0) {
                                document.setFileRef(fileRef);
                            } else {
                                document.addExtraFileRef(fileRef);
                            }
                        } else {
                            LOG.error("downloaded file does not exist: [" + file.getAbsolutePath() + "] file ref NOT added.");
                        }
                    }
                } else {
                    throw new XciException("Product not valid: [" + productId + "]");
                }
            }
        }

    }

    /**
     * Marks the model header with WithFiles set to "Yes".
     */
    public void updateInfoHeader() {
        Map attrs = new HashMap<>();
        attrs.put("WithFiles", "Yes");
        this.xpdmXml.putInfoHeader(attrs);
    }

    /**
     * Returns the suffixes of keys that start with id + "."; for keys {"A.F", "A.F.1.AFE", "B.F"}
     * and id "A" the result holds "F" and "F.1.AFE". A null or empty set or id gives an empty
     * array.
     */
    private String[] getExtensionsForId(Set<String> formatMap, String id) {
        if ((formatMap == null) ||
                (id == null) ||
                (formatMap.size() <= 0) ||
                (id.length() <= 0)) {
            return new String[0];
        }

        List<String> formats = new ArrayList<>();
        for (String key : formatMap) {
            if ((key != null) && key.startsWith(id + ".")) {
                formats.add(key.substring((id + ".").length()));
            }
        }

        return formats.toArray(new String[0]);
    }

    /**
     * Picks the first Source whose type equals the given type and has a non-null thumbnail list,
     * and returns its enabled entries; a matching Source without thumbnails lets the search
     * continue. Returns an empty array rather than null, so callers can size flag arrays from it.
     */
    private Enovia.FileExportConfiguration.Source.Thumbnail[] getEnabledThumbnailExportSetting(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null || fileExportConfigurationSettings.getSource() == null) {
            return new Enovia.FileExportConfiguration.Source.Thumbnail[0];
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                if (source.getThumbnail() != null) {
                    List<Enovia.FileExportConfiguration.Source.Thumbnail> thumbnailExports = new ArrayList<>();
                    for (Enovia.FileExportConfiguration.Source.Thumbnail thumbnail : source.getThumbnail()) {
                        if ((thumbnail != null) && thumbnail.isEnableExport()) {
                            thumbnailExports.add(thumbnail);
                        }
                    }
                    return thumbnailExports.toArray(new Enovia.FileExportConfiguration.Source.Thumbnail[0]);
                }
            }
        }

        return new Enovia.FileExportConfiguration.Source.Thumbnail[0];
    }

    /**
     * Same search as for thumbnails, applied to the XCAD list.
     */
    private Enovia.FileExportConfiguration.Source.XCAD[] getEnabledXCADExportSetting(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null || fileExportConfigurationSettings.getSource() == null) {
            return new Enovia.FileExportConfiguration.Source.XCAD[0];
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                if (source.getXCAD() != null) {
                    List<Enovia.FileExportConfiguration.Source.XCAD> xcadExports = new ArrayList<>();
                    for (Enovia.FileExportConfiguration.Source.XCAD xcad : source.getXCAD()) {
                        if ((xcad != null) && xcad.isEnableExport()) {
                            xcadExports.add(xcad);
                        }
                    }
                    return xcadExports.toArray(new Enovia.FileExportConfiguration.Source.XCAD[0]);
                }
            }
        }

        return new Enovia.FileExportConfiguration.Source.XCAD[0];
    }

    /**
     * Returns the first enabled Print of a Source with this type, trying later matching Sources
     * when an earlier one has none or a disabled one; null when none qualifies.
     */
    private Enovia.FileExportConfiguration.Source.Print getEnabledPrintExportSetting(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null || fileExportConfigurationSettings.getSource() == null) {
            return null;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                Enovia.FileExportConfiguration.Source.Print print = source.getPrint();
                if ((print != null) && print.isEnableExport()) {
                    return print;
                }
            }
        }
        return null;
    }

    /**
     * Same search for the TDXML setting.
     */
    private Enovia.FileExportConfiguration.Source.TDXML getEnabled3DXMLExportSetting(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null || fileExportConfigurationSettings.getSource() == null) {
            return null;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                Enovia.FileExportConfiguration.Source.TDXML tdxml = source.getTDXML();
                if ((tdxml != null) && tdxml.isEnableExport()) {
                    return tdxml;
                }
            }
        }
        return null;
    }

    /**
     * Type-independent: needs the RestApiExport element enabled and its AssemblyExport present and
     * enabled, otherwise null.
     */
    private Enovia.FileExportConfiguration.RestApiExport.AssemblyExport getRestApiAssemblyExportSettings(
            Enovia.FileExportConfiguration fileExportConfigurationSettings) {
        if (fileExportConfigurationSettings == null) {
            return null;
        }

        Enovia.FileExportConfiguration.RestApiExport restApiExport = fileExportConfigurationSettings.getRestApiExport();
        if ((restApiExport != null) && restApiExport.isEnabled() &&
                (restApiExport.getAssemblyExport() != null) &&
                restApiExport.getAssemblyExport().isEnableExport()) {
            return restApiExport.getAssemblyExport();
        }

        return null;
    }

    /**
     * Same rule for PartExport.
     */
    private Enovia.FileExportConfiguration.RestApiExport.PartExport getRestApiPartExportSettings(
            Enovia.FileExportConfiguration fileExportConfigurationSettings) {
        if (fileExportConfigurationSettings == null) {
            return null;
        }

        Enovia.FileExportConfiguration.RestApiExport restApiExport = fileExportConfigurationSettings.getRestApiExport();
        if ((restApiExport != null) && restApiExport.isEnabled() &&
                (restApiExport.getPartExport() != null) &&
                restApiExport.getPartExport().isEnableExport()) {
            return restApiExport.getPartExport();
        }

        return null;
    }

    /**
     * Same rule for DrawingExport.
     */
    private Enovia.FileExportConfiguration.RestApiExport.DrawingExport getRestApiDrawingExportSettings(
            Enovia.FileExportConfiguration fileExportConfigurationSettings) {
        if (fileExportConfigurationSettings == null) {
            return null;
        }

        Enovia.FileExportConfiguration.RestApiExport restApiExport = fileExportConfigurationSettings.getRestApiExport();
        if ((restApiExport != null) && restApiExport.isEnabled() &&
                (restApiExport.getDrawingExport() != null) &&
                restApiExport.getDrawingExport().isEnableExport()) {
            return restApiExport.getDrawingExport();
        }

        return null;
    }

    /**
     * Enabled unless some Source of this type has a CATDrawing setting with export disabled; a
     * null configuration or no matching Source counts as enabled.
     */
    private boolean isCATDrawingExportEnabled(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null) {
            return true;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                if ((source.getCATDrawing() != null) && !source.getCATDrawing().isEnableExport()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True as soon as any Source of this type has CATDrawing with ignoreError set.
     */
    private boolean isCATDrawingErrorIgnored(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null) {
            return false;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                if ((source.getCATDrawing() != null) && source.getCATDrawing().isIgnoreError()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same rule as the CATDrawing check, applied to the CATPart setting.
     */
    private boolean isCATPartExportEnabled(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null) {
            return true;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                if ((source.getCATPart() != null) && !source.getCATPart().isEnableExport()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True as soon as any Source of this type has CATPart with ignoreError set.
     */
    private boolean isCATPartErrorIgnored(
            Enovia.FileExportConfiguration fileExportConfigurationSettings, String type) {
        if (fileExportConfigurationSettings == null) {
            return false;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ((type != null) &&
                    type.equals(source.getType())) {
                if ((source.getCATPart() != null) && source.getCATPart().isIgnoreError()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Static variant for the fixed Source type "Drawing", for callers with no type at hand; same
     * rules as the instance method.
     */
    public static boolean isCATDrawingExportEnabled(
            Enovia.FileExportConfiguration fileExportConfigurationSettings) {
        if (fileExportConfigurationSettings == null) {
            return true;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ("Drawing".equals(source.getType())) {
                if ((source.getCATDrawing() != null) && !source.getCATDrawing().isEnableExport()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Static variant for the fixed Source type "3DShape"; same rules as the instance method.
     */
    public static boolean isCATPartExportEnabled(
            Enovia.FileExportConfiguration fileExportConfigurationSettings) {
        if (fileExportConfigurationSettings == null) {
            return true;
        }

        for (Enovia.FileExportConfiguration.Source source : fileExportConfigurationSettings.getSource()) {
            if ("3DShape".equals(source.getType())) {
                if ((source.getCATPart() != null) && !source.getCATPart().isEnableExport()) {
                    return false;
                }
            }
        }

        return true;
    }

}
