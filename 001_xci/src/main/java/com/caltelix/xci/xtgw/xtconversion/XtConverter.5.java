package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.CustomFunctions;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.settings.general.V6PdmType;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains all abstract processes to converting xpdm data
 * into PDM elements
 *
 */
public class XtConverter {

    // Logger
    private static final Logger LOG = LogManager.getLogger(XtConverter.class);

    private final XtConverterContext context;
    private final IPdmSession session;
    private final XpdmXml sourceXpdmXml;
    private final XpdmPdmObjectMap xpdmTcMopMap;
    private final Report report;
    private final List<String> itemRevUidsWithGeoOrDrawing = new ArrayList<>();
    private final List<String> processedIds;
    private final XtValidationResult validation;
    private final Set<IPdmModelObject> checkedOutObjects = new HashSet<>();
    private final Set<IPdmModelObject> createdObjects = new HashSet<>();
    private final Set<RelationData> createdRelations = new HashSet<>();
    private final List<UploadInfo> uploadItems;
    private final CustomDocumentNaming documentNaming;
    private final CustomFunctions functionHandler;
    private final CustomRevisionMapping revisionMappingHandler;

    private void processFileInstMetaUpdate(XpdmFileObject xpdmFileObject, XpdmInstObject xpdmInstObject, String xpdmRevisionId,
            boolean aux, IPdmModelObject rev, XtAuxInfos xtAuxInfos) throws ImportPdmException, PdmException {

        final String methodName = "XtConverter.processFileMetaUpdate";
        Tasklogger.startFunction(methodName);

        try {
            // invalid call?
            if (xpdmInstObject == null) {
                return;
            }

            if (xpdmFileObject == null) {
                LOG.warn("(xpdmFileObject==null)");
                throw new ImportPdmException("Required Xpdm File Object is null.");
            }

            // retrieve refered pdm doc
            IPdmModelObject pdmDoc = this.xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
            if (pdmDoc == null) {
                LOG.error("not converted " + xpdmFileObject);
                throw new ImportPdmException("Failed to get the required Dataset: " + xpdmFileObject);
            }

            final String docType = pdmDoc.getType();
            final String docName = PdmSystem.getInstance().getObjectNameValue(session, pdmDoc);

            FileRef fileRef = xpdmFileObject.getFileRef();

            // retrieve refered pdm part revision
            IPdmModelObject pdmRev = this.xpdmTcMopMap.getRevision(session, xpdmRevisionId);

            String pdmPartNumber = PdmSystem.getInstance().getPartIdValue(session, pdmRev);
            String pdmRevId = PdmSystem.getInstance().getRevisionIdValue(session, pdmRev);
            PdmDocInfo pdmDocInfo = getDocumentFileFormat(fileRef, xpdmRevisionId, xpdmFileObject, aux);

            final String revisionName = xpdmFileObject.getRevisionName();
            final String fileId = xpdmFileObject.getId();
            String fileFormat = getFileExtension(fileRef, xpdmFileObject, aux);
            String fileName = null;

            //get revisionFamilyId
            if (!validation.isSkipped(xpdmInstObject)) {
                // insert refered pdm part revision dataset
                String rfid = null;
                int revIndex = 1;
                String vplmType = null;
                Product xpdmItemRev = (Product) this.sourceXpdmXml.get(Product.class, xpdmRevisionId);
                if (xpdmItemRev != null) {
                    rfid = xpdmItemRev.getRevisionFamilyId();
                    // The family id defaults to null and the index to 1 when the revision product
                    // is not in the source. A non-numeric index throws and is rewrapped below.
                    revIndex = Integer.parseInt(xpdmItemRev.getRevisionIndex());
                }
                if (xpdmInstObject.getCustomAttrs() != null
                        && xpdmInstObject.getCustomAttrs().containsKey("VPLMtyp")) {
                    vplmType = xpdmInstObject.getCustomAttrs().getValue("VPLMtyp");
                }
                Date lastModified = new DateUtil().parseDate(xpdmInstObject.getTimeModified());
                String datasetId = xpdmInstObject.getUniqueId().getExternalId();
                this.context.getCachedDBAdapter().getDocumentInstance().storeDatasetInstance(datasetId, pdmPartNumber, pdmRevId, pdmRev.getUid(), pdmDoc.getUid(), docName, docType, Boolean.FALSE, rfid, revIndex, vplmType, lastModified, fileId, revisionName, xpdmInstObject.getId());
            } else {
                LOG.debug("Skipping update of [" + xpdmInstObject + "]");
            }

            // remember revisions that have a drawing
            if (pdmRev != null && fileFormat != null && fileFormat != null && fileFormat.equalsIgnoreCase("catdrawing")) {
                // add the pdmRev.getUid() to the list for drawing geometry processing
                this.itemRevUidsWithGeoOrDrawing.add(pdmRev.getUid());
            }

            // insert new pdm structure
            if (!this.validation.isSkipped(xpdmInstObject)) {
                //add relation to pdm
                boolean updateAux = XtUtil.getAuxFlag(pdmDoc, xpdmFileObject, this.sourceXpdmXml, this.context.getGeneralSettings().getConversion().getV6PdmFileType());
                String relation = pdmDocInfo.getPdmDocRelation();
                // For normal relations, an existing one is reported as updated, not recreated, and
                // only a successful creation is tracked.
                if (!updateAux) {
                    //create revision document relation
                    if (pdmRev == null || this.relationExists(pdmRev, pdmDoc, relation)) {
                        this.report.importUpdatedGrmRelation(this.session, pdmRev, pdmDoc, relation);
                    } else {
                        if (PdmSystem.getInstance().createRelation(session, pdmRev, pdmDoc, relation) != null) {
                            this.createdRelations.add(new RelationData(pdmRev, pdmDoc, relation));
                            this.report.importCreatedGrmRelation(this.session, pdmRev, pdmDoc, relation);
                        }
                    }
                } else {
                    //add aux relation
                    PdmSystem.getInstance().createOrUpdateAuxRelation(session, pdmRev, pdmDoc, relation);
                    this.report.importCreateUpdatedAuxRelation(this.session, pdmRev, pdmDoc, relation);
                    // store the aux relations for later processing
                    xtAuxInfos.addInfo(pdmRev, pdmDoc, relation, xpdmInstObject.getId());
                }
            } else {
                LOG.debug("Skipping relation update of [" + xpdmInstObject + "] [" + xpdmFileObject + "]");
            }
            // Formats are handled only for file objects not yet in processedIds. The revision
            // passed in by the caller is used, not the one looked up here.
            if (!this.validation.isSkipped(xpdmFileObject) && !this.processedIds.contains(xpdmFileObject.getInternalId())) {
                /*
                * handle additional formats if they are available.
                 */
                handleFormats(rev, pdmDoc, xpdmFileObject, fileName);
            }

        } catch (Exception e) {
            String msg = "updating " + xpdmInstObject + " failed - " + e.getMessage();
            LOG.error(msg);
            throw new ImportPdmException(msg, e);
        } finally {
            // end current task
            Tasklogger.endFunction(methodName);
        }
    }


    /*
    * Handles the additional formats listed in the custom attributes of a file object
    */
    private void handleFormats(IPdmModelObject part, IPdmModelObject docRev, XpdmFileObject xpdmFileObject, String baseV6GeoFileName) {
        final String methodName = "XtConverter.handleFormats";
        Tasklogger.startFunction(methodName);

        try {
            if (!xpdmFileObject.getCustomAttrs().containsKey("XCI_FORMAT_FILE")
                    || !xpdmFileObject.getCustomAttrs().containsKey("XCI_FORMAT")) {
                return;
            }
            if (part == null) {
                return;
            }

            // get format
            String[] formats = xpdmFileObject.getCustomAttrs().getValueArray("XCI_FORMAT");
            String[] formatFiles = xpdmFileObject.getCustomAttrs().getValueArray("XCI_FORMAT_FILE");

            if (formats == null || formatFiles == null) {
                return;
            }
            // Formats and format files are paired by position. Extra entries in the longer array
            // are ignored.
            for (int i = 0; i < formats.length && i < formatFiles.length; i++) {
                // handle each format file
                boolean isAux = XtUtil.getAuxFlag(docRev, xpdmFileObject, this.sourceXpdmXml, this.context.getGeneralSettings().getConversion().getV6PdmFileType());
                handleFormatForGeometry(part, docRev, formatFiles[i], baseV6GeoFileName, formats[i], xpdmFileObject, isAux);
            }
        } finally {
            // End current task
            Tasklogger.endFunction(methodName);
        }


    }

    private void handleFormatForGeometry(IPdmModelObject part, IPdmModelObject doc, String formatFile, String baseV6GeoFileName, String format, XpdmFileObject xpdmFileObject, boolean isAux) {

        final String methodName = "XtConverter.handleFormatForGeometry";
        Tasklogger.startFunction(methodName);
        try {
            String formatDocumentRelation = "na";
            String formatDocumentType = "na";
            String formatReferenceType = "na";
            String extensionForPdmFile = FileUtil.getExtensionFromFileName(formatFile);
            boolean removeOrigFileExtensionForPdm = false;
            boolean useOrigFileNameForPdm = false;
            boolean useOrigFileNameForDocumentName = false;
            V6PdmType xciFileType = null;
            // Maps the file object class to the V6 type used to choose among import formats. Any
            // other class leaves it null, so no import format entry can end the search early.
            if (xpdmFileObject instanceof Rep3D) {
                xciFileType = V6PdmType.REP_3_D;
            } else if (xpdmFileObject instanceof Drawing) {
                xciFileType = V6PdmType.DRAWING;
            } else if (xpdmFileObject instanceof Product) {
                xciFileType = V6PdmType.PRODUCT;
            }
            // These are built-in defaults per PDM system, replaced by a matching import format
            // from the settings. On Teamcenter, formats other than JT, JT_COMFOX, JPEG, TIFF and
            // PNG keep "na" unless the settings match them.
            if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                if ("JT".equals(format) || "JT_COMFOX".equals(format)) {
                    formatDocumentRelation = "IMAN_Rendering";
                    formatDocumentType = "DirectModel";
                    formatReferenceType = "JTPART";
                } else if ("JPEG".equals(format) || "TIFF".equals(format) || "PNG".equals(format)) {
                    formatDocumentRelation = "IMAN_Rendering";
                    formatDocumentType = "Image";
                    formatReferenceType = "Image";
                }
            } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
                formatDocumentRelation = "Part CAD";
                formatDocumentType = "CAD";
                formatReferenceType = "CADFiles";
            } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
                formatDocumentRelation = "documents";
                formatDocumentType = "document";
                formatReferenceType = "primary_file";
            }

            // get the import format info from general settings for PDM conversion
            Conversion conversion = this.context.getGeneralSettings().getConversion();
            Conversion.V6PdmFileType v6PdmFileType = conversion.getV6PdmFileType();
            if (v6PdmFileType != null) {
                List<PdmDocInfo> importFormats = v6PdmFileType.getImportFormat();

                if (importFormats != null && importFormats.size() > 0) {
                    // take the properties from the matching import formats; a match of the file type ends the search
                    for (PdmDocInfo pdmDocInfo : importFormats) {
                        if (pdmDocInfo == null) {
                            continue;
                        }
                        String importFormat = pdmDocInfo.getFileFormat();
                        V6PdmType v6PdmType = pdmDocInfo.getV6PdmType();

                        if (importFormat != null && importFormat.equalsIgnoreCase(format)) {
                            String fileExtensionForPdm = pdmDocInfo.getFileExtensionForPdm();
                            // A blank configured extension keeps the one taken from the format
                            // file name.
                            extensionForPdmFile = fileExtensionForPdm != null && fileExtensionForPdm.trim().length() > 0 ? fileExtensionForPdm : extensionForPdmFile;
                            removeOrigFileExtensionForPdm = pdmDocInfo.isRemoveOrigExtensionForPdm();
                            useOrigFileNameForPdm = pdmDocInfo.isUseOrigFileNameForPdm();
                            useOrigFileNameForDocumentName = pdmDocInfo.isUseOrigFileNameForDocumentName();
                            formatDocumentRelation = pdmDocInfo.getPdmDocRelation();
                            formatDocumentType = pdmDocInfo.getPdmDocType();
                            if (isAux) {
                                String pdmDocTypeAux = pdmDocInfo.getPdmDocAuxType();

                                // For aux documents the aux document type replaces the normal one
                                // only when it is configured.
                                if (!StringUtil.isNullOrEmpty(pdmDocTypeAux)) {
                                    formatDocumentType = pdmDocTypeAux;
                                }
                            }
                            formatReferenceType = pdmDocInfo.getPdmRefType();

                            // if xciFileType is in importFormats found within importFormat, take it as match
                            if (v6PdmType != null && xciFileType != null && v6PdmType.equals(xciFileType)) {
                                LOG.debug("found matching importFormat [" + format + "] for type " + xciFileType.value());
                                break;
                            } else {
                                LOG.debug("found importFormat [" + format + "]");
                            }
                        }
                    }
                }
            }

            // The settings are read first, but no file or document work happens without a
            // revision.
            if (part == null) {
                LOG.warn("Could not handle Format: "
                        + "revision is null");
                return;
            }

            File uploadFile = null;
            try {
                String uploadFileName = formatFile;

                // build the upload file name unless the original file name is used
                if (!useOrigFileNameForPdm) {
                    // Get original file name from the file reference if it is not given
                    if (baseV6GeoFileName == null) {
                        FileRef fileRef = xpdmFileObject.getFileRef();
                        if (fileRef != null) {
                            baseV6GeoFileName = fileRef.getName();
                        }
                    }
                    // With no base name from the caller or the file reference, the customization
                    // builds a default name. If that fails, the format file name is kept.
                    if (baseV6GeoFileName == null) {
                        try {
                            uploadFileName = this.documentNaming.buildDefaultPdmDocumentFileName(session, part, doc, extensionForPdmFile);
                        } catch (PdmException e) {
                            LOG.error("Failed to build file name: " + e.getMessage());
                        }
                    } else {
                        if (removeOrigFileExtensionForPdm) {
                            uploadFileName = FileUtil.getFileNameOnly(baseV6GeoFileName) + "." + extensionForPdmFile;
                        } else {
                            uploadFileName = baseV6GeoFileName + "." + extensionForPdmFile;
                        }
                    }
                }
                uploadFile = getUploadFile(formatFile, uploadFileName);
            } catch (IOException e) {
                LOG.error("Failed to get the Format upload file: " + e.getMessage());
            }
            // An unreadable or missing upload file skips this format without an exception, so the
            // next format in the caller's loop still runs.
            if (uploadFile == null || !uploadFile.canRead()) {
                String msg = "Could not handle Format: "
                        + "Cannot read " + formatFile;
                LOG.warn(msg);
                this.report.getMessages().add(msg);
                return;
            }

            try {
                // create or update document
                String drUniqueIdValue = xpdmFileObject.getId();
                String drRevisionNameValue = xpdmFileObject.getRevisionName();
                String drNameValue = xpdmFileObject.getName();
                String drExternalId = xpdmFileObject.getUniqueId().getExternalId();
                // The format document gets its own external id, the file object's external id plus
                // "_" plus the format; for example "X1" with "JT" gives "X1_JT". Each format of
                // one file object therefore has its own DB record and lookup key, apart from the
                // file object's.
                String drExternalIdWithFormat = drExternalId + "_" + format;
                Boolean isPart = null;
                if (xpdmFileObject instanceof Product) {
                    Product product = (Product) xpdmFileObject;
                    isPart = product.is3DPart();
                }
                String docSubType = PdmSystem.getInstance().getDocumentSubtype(formatDocumentType, extensionForPdmFile, xpdmFileObject.getCustomAttrs(), isPart);
                // document name: the original file name or one built for the representation
                String formatDocumentName;
                if (useOrigFileNameForDocumentName) {
                    String URLFileName = FileUtil.getFileNameOnly(formatFile);
                    LOG.debug("using Original FileName for Document name: " + URLFileName);
                    formatDocumentName = URLFileName;
                } else {
                    formatDocumentName = XtUtil.getFormatDocumentNameForRepresentation(this.context.getPdmSession(), this.context.getCachedDBAdapter(), doc, drUniqueIdValue, drRevisionNameValue, drExternalIdWithFormat, part, formatDocumentType, docSubType, formatDocumentRelation, new ArrayList<>(), false, xpdmFileObject.getFileRef().getFileName());
                }
                String formatDocumentTitle = this.documentNaming.getPdmDocumentTitle(session, drNameValue, part, formatDocumentName, drUniqueIdValue, formatDocumentType, docSubType, false);
                // A revision already stored in the DB for this format document is preferred. The
                // customization maps one from the file object's revision only when none is stored.
                String searchRevisionValue = XtUtil.getFormatDocumentRevisionFromDB(this.context.getPdmSession(), this.context.getCachedDBAdapter(), drExternalIdWithFormat, drExternalId, formatDocumentName, formatDocumentType, docSubType);
                if (StringUtil.isNullOrEmpty(searchRevisionValue)) {
                    // no revision in the DB: map it from the revision of the file object
                    searchRevisionValue = this.revisionMappingHandler.getDocumentRevisionID(this.session, xpdmFileObject, xpdmFileObject.getRevisionFamilyId(), xpdmFileObject.getRevisionIndex(), formatDocumentName, formatDocumentType, docSubType, null);
                }

                // The customization hook takes precedence over the system's own document lookup.
                IPdmModelObject formatDocument = this.functionHandler.getPdmDocumentForUpdate(this.session, drExternalIdWithFormat, formatDocumentName, formatDocumentType, docSubType, xpdmFileObject, null, null, false, searchRevisionValue);

                if (formatDocument != null) {
                    LOG.debug("using document from getPdmDocumentForUpdate customization [" + formatDocument + "]");
                    // A document supplied by the customization is used as it is, so the searched
                    // revision is cleared and plays no further part for it.
                    searchRevisionValue = "";
                } else {
                    // Properties stored in the DB for this type and name are handed to the lookup
                    // so it can find an existing document.
                    Map formatDocumentPropsFromDB = this.context.getCachedDBAdapter().getDocument().getDocInfoForTypeName(formatDocumentType, formatDocumentName);

                    //get document - may return null
                    formatDocument = PdmSystem.getInstance().getDocumentForFormat(this.session, part, doc, formatDocumentName, formatDocumentTitle, formatDocumentRelation, formatDocumentType, docSubType, formatReferenceType, format, xpdmFileObject, searchRevisionValue, formatDocumentPropsFromDB);
                    LOG.debug("using document from getDocumentForFormat [" + formatDocument + "]");
                }

                if (formatDocument != null) {
                    xpdmFileObject.getCustomAttrs().appendValueToStringArray("FORMAT_DOC_UIDS", formatDocument.getUid());
                }
                // When no base document exists, the format document is registered under the file
                // object's internal id, so later lookups of that file object find it.
                if (doc == null) {
                    this.xpdmTcMopMap.addDocument(xpdmFileObject.getInternalId(), formatDocument);
                }
                // Released documents are left untouched: no relation, checkout, file replacement,
                // upload or DB record.
                if (formatDocument != null && XtUtil.hasReleaseStatus(this.session, formatDocument)) {
                    String msg = "Skipping format document handling for released document [" + formatDocument + "]";
                    LOG.info(msg);
                    this.report.getMessages().add(msg);
                    return;
                }
                // Only a document other than the base document is reported as created, related to
                // the revision and checked out. If the lookup returns the base document itself, it
                // is only reported as used for this format.
                if (formatDocument != null && !formatDocument.equals(doc)) {
                    this.report.importCreateDocument(this.session, formatDocument);
                    this.createdObjects.add(formatDocument);

                    // The relation is created only once. Only a successful creation is recorded.
                    if (!this.relationExists(part, formatDocument, formatDocumentRelation)) {
                        if (PdmSystem.getInstance().createRelation(session, part, formatDocument, formatDocumentRelation) != null) {
                            this.createdRelations.add(new RelationData(part, formatDocument, formatDocumentRelation));
                            this.report.importCreatedGrmRelation(this.session, part, formatDocument, formatDocumentRelation);
                        }
                    }

                    // A document already checked out by the session user is tracked but not
                    // checked out again.
                    if (!PdmSystem.getInstance().isCheckedOutBySessionUser(session, formatDocument)) {
                        IPdmModelObject[] result = PdmSystem.getInstance().checkout(session, "", "checked out by XCI", new IPdmModelObject[] { formatDocument });
                        if (result != null && result[0] != null) {
                            // Checkout may return a different object. The returned one is tracked
                            // and used from here on, so the updates and file changes below go to
                            // the checked-out object.
                            if (!checkedOutObjects.contains(result[0])) {
                                checkedOutObjects.add(result[0]);
                            }
                            formatDocument = result[0];
                        }
                    } else if (!checkedOutObjects.contains(formatDocument)) {
                        checkedOutObjects.add(formatDocument);
                    }

                } else if (formatDocument == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Could not get document from getDocumentForFormat, please check your settings: ");
                    sb.append("revision: ").append(part);
                    sb.append(", document: ").append(doc);
                    sb.append(", documentName: ").append(formatDocumentName);
                    sb.append(", formatDocumentRelation: ").append(formatDocumentRelation);
                    sb.append(", formatDocumentType: ").append(formatDocumentType);
                    sb.append(", formatDocumentSubType: ").append(docSubType);
                    sb.append(", formatReferenceType: ").append(formatReferenceType);
                    sb.append(", format: ").append(format);
                    sb.append(", xpdmFileObject: ").append(xpdmFileObject);
                    sb.append(", searchRevisionValue: ").append(searchRevisionValue);
                    String msg = sb.toString();
                    LOG.error(msg);
                    this.report.getMessages().add(msg);
                    return;
                } else {
                    this.report.useDocumentForFormat(this.session, formatDocument, format);
                }

                // update document props and custom attributes
                this.updateDocumentProperties(formatDocument, xpdmFileObject, part);
                this.updateCustomFormProperties(formatDocument, xpdmFileObject, false, null);

                // Teamcenter removes only attached files whose original name differs from the
                // upload file, so a file of the same name stays. The other systems pass the upload
                // name to a remove-all call instead.
                if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                    //need to delete the previously added files
                    IPdmModelObject[] pdmFiles = PdmSystem.getInstance().getDocumentFiles(session, formatDocument, formatReferenceType);
                    if (pdmFiles != null) {
                        for (IPdmModelObject pfile : pdmFiles) {
                            String fname = PdmSystem.getInstance().getOriginalFileNameValue(session, pfile);
                            if (!fname.equals(uploadFile.getName())) {
                                // remove files with another name
                                PdmSystem.getInstance().removeFileFromDocument(session, formatDocument, pfile, formatReferenceType);
                            }
                        }
                    }
                } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
                    PdmSystem.getInstance().removeAllFilesFromDocument(session, formatDocument, formatReferenceType, uploadFile.getName());
                } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
                    PdmSystem.getInstance().removeAllFilesFromDocument(session, formatDocument, formatReferenceType, uploadFile.getName());
                }

                // store upload item
                UploadInfo uploadItem = new UploadInfo(formatDocument, xpdmFileObject, uploadFile.getAbsolutePath(), formatReferenceType);
                if (!this.uploadItems.contains(uploadItem)) {
                    this.uploadItems.add(uploadItem);
                }
                // type and revision info from the custom attributes
                String vplmType = null;
                String minorRev = null;
                String majorRev = null;
                if (xpdmFileObject.getCustomAttrs() != null) {
                    if (xpdmFileObject.getCustomAttrs().containsKey("VPLMtyp")) {
                        vplmType = xpdmFileObject.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MinorRevision")) {
                        minorRev = xpdmFileObject.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRev = xpdmFileObject.getCustomAttrs().getValue("MajorRevision");
                    }
                }
                if (formatDocument != null) {
                    Document.DocumentData[] docdata = this.context.getCachedDBAdapter().getDocument().get(new String[]{drExternalIdWithFormat});
                    if (docdata != null && docdata[0] != null) {
                        LOG.debug("formatDocument is in DB [" + drExternalIdWithFormat + "]");
                    }
                    // The revision index is parsed as a short. A non-numeric or out-of-range value
                    // throws, and the catch below reports it, after the upload has already been
                    // queued.
                    Short revIndex = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionIndex()) ? null : Short.parseShort(xpdmFileObject.getRevisionIndex());
                    String rfId = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionFamilyId()) ? null : xpdmFileObject.getRevisionFamilyId();
                    String rev = null;
                    String part1 = null;

                    if (part != null) {
                        rev = part.getUid();
                        IPdmModelObject piRev = PdmSystem.getInstance().getPartForRevision(this.session, part);
                        if (piRev != null) {
                            part1 = piRev.getUid();
                        }
                    }

                    // The stored major revision falls back to the file object's revision name when
                    // no MajorRevision attribute is present.
                    Date lastModified = new DateUtil().parseDate(PdmSystem.getInstance().getLastModDateValue(this.session, formatDocument));
                    final long fileSize = uploadFile.length();
                    Date geoRefTimestamp = new DateUtil().parseDate(xpdmFileObject.getTimeModified());
                    //add document from representations
                    this.context.getCachedDBAdapter().getDocument().storeDocument(drExternalIdWithFormat,
                                                                                  part1,
                                                                                  rev,
                                                                                  formatDocument.getUid(),
                                                                                  formatDocumentName,
                                                                                  formatDocumentType,
                                                                                  docSubType,
                                                                                  lastModified,
                                                                                  rfId,
                                                                                  revIndex,
                                                                                  geoRefTimestamp,
                                                                                  fileSize,
                                                                                  Boolean.FALSE,
                                                                                  vplmType,
                                                                                  majorRev == null ? xpdmFileObject.getRevisionName() : majorRev,
                                                                                  minorRev,
                                                                                  xpdmFileObject.getId(),
                                                                                  uploadFile.getName(),
                                                                                  format);
                    // The existence flag is set only after the document record has been stored.
                    this.context.getCachedDBAdapter().getExist().storeExistence(drExternalIdWithFormat, true, null, null, null);
                }
            } catch (Exception e) {
                String msg = "Could not handle " + format;
                LOG.error(msg, e);
                this.report.getMessages().add(msg + ": " + e.getMessage());
            }
        } finally {
            // end current task
            Tasklogger.endFunction(methodName);
        }

    }

}
