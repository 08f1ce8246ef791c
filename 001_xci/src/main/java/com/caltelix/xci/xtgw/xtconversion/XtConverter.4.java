package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TrafoConversionUtil;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xpdmxml.FastenerProduct;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts objects from the source XPDM XML into PDM instances, relations and documents, and
 * records the results in the report and the cached database.
 */
public class XtConverter {

    private static final Logger LOG = LogManager.getLogger(XtConverter.class);

    private final IPdmSession session;
    private final XpdmXml sourceXpdmXml;
    private final XpdmPdmObjectMap xpdmTcMopMap;
    private final Report report;
    private final List<String> itemRevUidsWithGeoOrDrawing = new ArrayList<String>();
    private final List<String> processedIds;
    private final XtValidationResult validation;
    private final Set<RelationData> createdRelations = new HashSet<>();
    private final List<UploadInfo> uploadItems;
    private final CustomAttributeValue attributeValue;
    private final XtConverterContext context;
    private final TrafoConversionUtil trafoConversionUtil = new TrafoConversionUtil();

    /**
     * Registers a ProductInst in instanceInfos with its parent and child revisions, the converted
     * transform and the import properties. It then marks the instance as handled when its parent
     * product is mastered or originated in XPDM, or when the instance is skipped. Throws when
     * either revision cannot be resolved.
     */
    private void prepareProductInstMetaUpdateMulti(ProductInst productInst, XtInstanceInfos instanceInfos) throws ImportPdmException, PdmException {
        String timedFunc = "XtConverter.prepareProductInstMetaUpdateMulti";
        Tasklogger.startFunction(timedFunc);
        try {
            String parentId = productInst.getId();
            String parentExternalId = productInst.getOwned();
            String childExternalId = productInst.getInstancing();
            IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentExternalId);
            IPdmModelObject childRevision = xpdmTcMopMap.getRevision(session, childExternalId);
            if (parentRevision == null || childRevision == null) {
                throw new ImportPdmException("Failed to get the required Item Revisions for parent: [" + parentExternalId + "]=" + parentRevision + " child: [" + childExternalId + "]=" + childRevision);
            }
            String childId = productInst.getUniqueId().getExternalId();
            // Rotation and translation are combined into a single array in the target system's
            // layout.
            double[] productInstTranslation3dToTc = this.trafoConversionUtil.convertToTc(productInst.getRotation3D(), productInst.getTranslation3D());
            String timeModified = productInst.getTimeModified();
            String productInstVplmType = null;
            if (productInst.getCustomAttrs() != null) {
                if (productInst.getCustomAttrs().containsKey("VPLMtyp")) {
                    productInstVplmType = productInst.getCustomAttrs().getValue("VPLMtyp");
                }
            }
            String childOrder = productInst.getChildOrder();
            CustomInstanceInfoPDMImportReader importer = new CustomInstanceInfoPDMImportReader(this.session, this.attributeValue);
            XtInstanceInfos.InstanceInfo instanceInfo = instanceInfos.addInstanceInfo(parentRevision, parentExternalId, childRevision, childExternalId, parentId, childId, productInstTranslation3dToTc, timeModified, productInstVplmType, childOrder, importer.getInstanceCreateType("ProductInst", productInst.getMappingType()), importer.readFromProductInst(productInst, parentRevision, childRevision));

            if (productInst.getCustomAttrs() != null && productInst.getCustomAttrs().containsKey("XCI_OriginalInstanceName")) {
                String newId = productInst.getCustomAttrs().getValue("XCI_OriginalInstanceName");
                // The generated id is kept as newInstId and the original name becomes instId, so
                // the instance is matched under its original name and then renamed to the new id.
                instanceInfo.newInstId = instanceInfo.instId;
                instanceInfo.instId = newId;
            }

            Product parentProduct = (Product) this.sourceXpdmXml.get(Product.class, productInst.getOwned());
            if (validation.isXpdmMastered(parentProduct)
                    || validation.isXpdmOriginated(parentProduct)
                    || validation.isSkipped(productInst)) {
                String sourceId = PdmSystem.getInstance().getPartIdValue(session, parentRevision);
                String sourceRev = PdmSystem.getInstance().getRevisionIdValue(session, parentRevision);
                // The name may have been changed in an earlier run. The lookup finds the current
                // name so the report shows it, falling back to parentId when no change is stored.
                String targetId = context.getCachedDBAdapter().getProductInstance()
                        .getChangedInstName(sourceId, sourceRev, parentId, childOrder);
                report.importSkipUpdateRelation(session, parentRevision, childRevision, targetId == null ? parentId : targetId);
                LOG.debug("skipping metadata update on instance for " + productInst);
                // An instance marked as handled here stays in instanceInfos but is left alone by
                // later processing.
                instanceInfo.isHandled = true;    // do not handle this instance further
            } else {
                // An internal id in processedIds was already handled earlier in this run, so its
                // metadata is not applied a second time.
                if (processedIds.contains(productInst.getInternalId())) {
                    LOG.debug("skipping ProductInstMetaUpdate for processed " + productInst);
                    // do not handle this instance further
                    instanceInfo.isHandled = true;
                }
            }
        } finally {
            // Runs on every exit, including exceptions, so every startFunction is matched by an
            // endFunction.
            Tasklogger.endFunction(timedFunc);
        }
    }


    /**
     * Registers a FastenerInst the same way as a ProductInst. It also stores the fastener's own
     * reference data, its stacking and, for instances that are not skipped, the item revision and
     * custom form properties. Mastered, originated or skipped instances return before anything is
     * registered.
     */
    private void prepareFastenerInstMetaUpdateMulti(FastenerInst processedFastenerInst, XtInstanceInfos instanceInfos, XtReferenceInfos referenceInfos, XtFastenerInfos fastenerInfos) throws ImportPdmException, PdmException {
        String timedFunc = "XtConverter.prepareFastenerInstMetaUpdateMulti";
        Tasklogger.startFunction(timedFunc);
        try {
            Fastener processedFastener;
            String parentId = processedFastenerInst.getId();
            String parentExternalId = processedFastenerInst.getOwned();
            String childInternalId = processedFastenerInst.getInternalId();
            String childExternalId = processedFastenerInst.getInstancing();
            XpdmIdObject childObject = this.sourceXpdmXml.get(childExternalId);
            processedFastener = null;
            if (childObject instanceof Fastener) {
                processedFastener = (Fastener) childObject;
            }
            IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentExternalId);
            // The child revision is looked up by the instance's internal id, not by the instanced
            // fastener's id.
            IPdmModelObject childRevision = xpdmTcMopMap.getRevision(session, childInternalId);

            // The three skip checks come before the revision null check, so a skipped fastener
            // instance never throws for a missing revision.
            if (validation.isXpdmMastered(processedFastenerInst)) {
                report.importSkipFastenerInstance(session, parentRevision, processedFastenerInst.getId(), processedFastener.getId());
                LOG.debug("skipping xpdm mastered " + processedFastenerInst);
                return;
            }
            if (validation.isXpdmOriginated(processedFastenerInst)) {
                report.importSkipFastenerInstance(session, parentRevision, processedFastenerInst.getId(), processedFastener.getId());
                LOG.debug("skipping xpdm mastered " + processedFastenerInst);
                return;
            }
            if (validation.isSkipped(processedFastenerInst)) {
                report.importSkipFastenerInstance(session, parentRevision, processedFastenerInst.getId(), processedFastener.getId());
                LOG.debug("skipping metadata update on " + processedFastenerInst);
                return;
            }

            if (parentRevision == null || childRevision == null) {
                throw new ImportPdmException("Failed to get the required Item Revisions for parent: [" + parentExternalId + "]=" + parentRevision + " child: [" + childInternalId + "]=" + childRevision);
            }
            String childId = processedFastenerInst.getUniqueId().getExternalId();
            double[] productInstTranslation3dToTc = this.trafoConversionUtil.convertToTc(processedFastenerInst.getRotation3D(), processedFastenerInst.getTranslation3D());
            String timeModified = processedFastenerInst.getTimeModified();
            String productInstVplmType = null;
            if (processedFastenerInst.getCustomAttrs() != null) {
                if (processedFastenerInst.getCustomAttrs().containsKey("VPLMtyp")) {
                    productInstVplmType = processedFastenerInst.getCustomAttrs().getValue("VPLMtyp");
                }
            }
            CustomInstanceInfoPDMImportReader importer = new CustomInstanceInfoPDMImportReader(this.session, this.attributeValue);
            String instanceCreateType = importer.getInstanceCreateType("FastenerInst", processedFastenerInst.getMappingType());
            List props = importer.readFromFastenerInst(processedFastenerInst, parentRevision, childRevision);
            XtInstanceInfos.InstanceInfo instanceInfo = instanceInfos.addInstanceInfo(parentRevision, parentExternalId, childRevision, childInternalId, parentId, childId, productInstTranslation3dToTc, timeModified, productInstVplmType, processedFastenerInst.getChildOrder(), instanceCreateType, props);
            instanceInfo.isFastenerInst = true;
            instanceInfo.v6FastenerInstXid = processedFastenerInst.getUniqueId().getXid();
            instanceInfo.v6FastenerInstExternalId = processedFastenerInst.getId();
            instanceInfo.v6FastenerInstLastModDate = processedFastenerInst.getTimeModified();
            instanceInfo.v6FastenerInstFastenerXid = processedFastener.getUniqueId().getXid();

            // get returns one entry for each xid passed in, so index 0 belongs to this fastener
            // instance. That entry is null when no earlier conversion is stored.
            ProductInstance.ProductInstanceData pir = context.getCachedDBAdapter().getProductInstance()
                    .get(new String[]{instanceInfo.v6FastenerInstXid})[0];
            // when an old converted object is there and the external id has changed.
            if (pir != null && pir.pdmRelationID != null && !pir.pdmRelationID.equals(processedFastenerInst.getId())) {
                // The previous relation id is kept as instId so the existing relation is found,
                // and the current id is set as newInstId. This is the same rename pattern used for
                // XCI_OriginalInstanceName.
                instanceInfo.instId = pir.pdmRelationID;
                instanceInfo.newInstId = processedFastenerInst.getId();
            }

            List<String> stacking = processedFastenerInst.getStacking();
            if (stacking != null && !stacking.isEmpty()) {
                List<ProductInst> stackedProductInst = new ArrayList<ProductInst>();
                for (String stackId : stacking) {
                    ProductInst productInst;
                    // Stacking ids that do not resolve to a ProductInst are dropped. If none
                    // resolve, an empty array is still registered.
                    if ((productInst = (ProductInst) this.sourceXpdmXml.get(ProductInst.class, stackId)) != null) {
                        stackedProductInst.add(productInst);
                    }
                }
                instanceInfos.addStacking(processedFastenerInst, stackedProductInst.toArray(new ProductInst[0]));
            }

            Product parentProduct = (Product) this.sourceXpdmXml.get(Product.class, processedFastenerInst.getOwned());
            if (validation.isXpdmMastered(parentProduct)
                    || validation.isXpdmOriginated(parentProduct)
                    || validation.isSkipped(processedFastenerInst)) {
                report.importSkipUpdateRelation(session, parentRevision, childRevision, parentId);
                LOG.debug("skipping metadata update on instance for " + processedFastenerInst);
                /*
                 *    do not handle this instance further
                 */
                instanceInfo.isHandled = true;

            } else {
                // This uses the same internal-id key as childRevision above. Properties are
                // written only when the revision exists.
                IPdmModelObject itemRevision = xpdmTcMopMap.getRevision(session, processedFastenerInst.getInternalId());
                if (itemRevision != null) {
                    IPdmModelObject part = xpdmTcMopMap.getPart(session, processedFastenerInst.getInternalId());
                    FastenerProduct fastenerProduct = new FastenerProduct(context.getPdmSession(), context.getCachedDBAdapter(), context.getCustomization(), processedFastenerInst, processedFastener, itemRevision, part);
                    updateItemRevsionProperties(itemRevision, fastenerProduct, true, referenceInfos);
                    updateCustomFormProperties(itemRevision, fastenerProduct, true, referenceInfos);

                    String vplmType = null;
                    String minorRevision = null;
                    String majorRevision = null;
                    if (processedFastener.getCustomAttrs().containsKey("VPLMtyp")) {
                        vplmType = processedFastener.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (processedFastener.getCustomAttrs().containsKey("MinorRevision")) {
                        minorRevision = processedFastener.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (processedFastener.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRevision = processedFastener.getCustomAttrs().getValue("MajorRevision");
                    }
                    // Short.valueOf throws NumberFormatException when the revision index is not
                    // numeric.
                    fastenerInfos.addReferenceInfo(processedFastener.getUniqueId().getXid(), vplmType, processedFastener.getName(),
                            processedFastener.getId(), processedFastener.getRevisionFamilyId(), Short.valueOf(processedFastener.getRevisionIndex()),
                            majorRevision, minorRevision, new DateUtil().parseDate(processedFastener.getTimeModified()),
                            processedFastener.getType(), processedFastener.getDiameter(),
                            processedFastener.getThickness(), processedFastener.getHeight());
                }
            }
        } finally {
            Tasklogger.endFunction(timedFunc);
        }
    }

    /**
     * Updates the PDM document for one XPDM file object. It queues the main file and any extra
     * files for upload, stores document and existence records in the cached database, links the
     * document to the parent revision and handles formats for 3D and drawing aggregates.
     */
    private void processFileMetaUpdate(XpdmFileObject xpdmFileObject, String parentRevisionExternalId,
                                       boolean isDelta, IPdmModelObject xpdmParentObj, XtAuxInfos auxInfos) throws ImportPdmException, PdmException {
        String timedFunc = "XtConverter.processFileMetaUpdate";
        Tasklogger.startFunction(timedFunc);

        try {
            // Each skip case reports its own reason and returns before the document is required to
            // exist.
            if (validation.isXpdmMastered(xpdmFileObject)) {
                IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
                IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
                report.importSkipDocumentUpdate(session, parentRevision, document, " xpdm mastered");
                LOG.debug("ignoring xpdm mastered " + xpdmFileObject);
                return;
            }
            if (validation.isXpdmOriginated(xpdmFileObject)) {
                IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
                IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
                report.importSkipDocumentUpdate(session, parentRevision, document, " xpdm originated");
                LOG.debug("ignoring xpdm originated " + xpdmFileObject);
                return;
            }
            if (validation.isSkipped(xpdmFileObject)) {
                IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
                IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
                report.importSkipDocumentUpdate(session, parentRevision, document, null);
                LOG.debug( "skipping FileMetaupdate for " + xpdmFileObject);
                return;
            }

            if (xpdmFileObject == null) {
                LOG.warn("(xpdmFileObject==null)");
                throw new ImportPdmException("Required Xpdm File Object is null.");
            }

            IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());

            if (document == null) {
                LOG.error("not converted " + xpdmFileObject);
                throw new ImportPdmException("Failed to get the required Dataset: " + xpdmFileObject);
            }
            String documentType = document.getType();
            String documentSubtype = PdmSystem.getInstance().getDocumentSubtypeValue(session, document);
            String documentId = PdmSystem.getInstance().getDocumentIdValue(session, document);
            // Document and custom form properties are written only once for each internal id in a
            // run.
            if (!processedIds.contains(xpdmFileObject.getInternalId())) {
                updateDocumentProperties(document, xpdmFileObject, xpdmParentObj);
                updateCustomFormProperties(document, xpdmFileObject, false, null);
            }

            FileRef xpdmFileRef = xpdmFileObject.getFileRef();
            Long sizeOnDisk = null;
            IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
            IPdmModelObject part = PdmSystem.getInstance().getPartForRevision(session, parentRevision);
            // docInfo may be null here. That is only an error when a file reference must be
            // uploaded.
            PdmDocInfo docInfo = getDocumentFileFormat(xpdmFileRef, parentRevisionExternalId, xpdmFileObject, isDelta);
            String sourceExternalId = xpdmFileObject.getId();
            String xpdmFileObjectFormatString = getFileExtension(xpdmFileRef, xpdmFileObject, isDelta);
            String fileName = null;

            if (!validation.isSkipped(xpdmFileObject) && !processedIds.contains(xpdmFileObject.getInternalId())) {
                if (xpdmFileRef == null) {
                    LOG.debug("handling FileObject " + xpdmFileObject + " without fileRef");
                } else {
                    if (docInfo == null) {
                        LOG.warn("not converted " + xpdmFileObject);
                        throw new XciConfigException("No" + " dataset file format found for format [" + xpdmFileObjectFormatString + "]");
                    }
                    File file = null;
                    String pdmRefType = docInfo.getPdmRefType();
                    String fileNameToSet = prepareFileName(document, documentId, xpdmFileRef, pdmRefType);
                    file = getUploadFile(xpdmFileRef.getFileName(), fileNameToSet);
                    // sizeOnDisk starts with the main file's length and grows with each extra
                    // file.
                    sizeOnDisk = Long.valueOf(file.length());
                    fileName = file.getName();
                    UploadInfo uploadInfo = new UploadInfo(document, xpdmFileObject, file.getAbsolutePath(), pdmRefType);
                    // The contains check keeps a file from being queued twice when the same
                    // document is reached through more than one parent.
                    if (!uploadItems.contains(uploadInfo)) {
                        uploadItems.add(uploadInfo);
                    }
                    if (xpdmFileObject instanceof XpdmDocumentObject) {
                        // Upload extra file refs
                        try {
                            FileRef[] extraFileRefs = ((XpdmDocumentObject) xpdmFileObject).getExtraFileRefs();
                            if (extraFileRefs != null && extraFileRefs.length > 0) {
                                for (FileRef extraFileRef : extraFileRefs) {
                                    String refType;
                                    String suffix = extraFileRef.getFormat().getContent();
                                    // An extra file with the same format as the main file uses the
                                    // main reference type. Other formats look up their own type
                                    // from docInfo.
                                    if (xpdmFileObjectFormatString.equals(suffix)) {
                                        refType = pdmRefType;
                                    } else {
                                        refType = getNamedReferenceType(docInfo, suffix, pdmRefType);
                                    }
                                    String extraFileRefName = extraFileRef.getName();
                                    File extraFile = getUploadFile(extraFileRef.getFileName(), extraFileRefName);
                                    // The total covers all uploaded files. For example, a
                                    // 1000-byte main file plus one 250-byte extra file gives 1250.
                                    sizeOnDisk += extraFile.length();
                                    UploadInfo extraFileUploadInfo = new UploadInfo(document, null, extraFile.getAbsolutePath(), refType);
                                    if (!uploadItems.contains(extraFileUploadInfo)) {
                                        uploadItems.add(extraFileUploadInfo);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            LOG.error(ex.getMessage());
                            report.addTransactionFailMessages(ex);
                        }
                    }
                }
                Date lastModDate = new DateUtil().parseDate(PdmSystem.getInstance().getLastModDateValue(session, document));
                Date fileLastModDate = null;
                String originalName = null;
                // For delta imports the file modification date and original name are not set and
                // stay null in the stored record.
                if (!isDelta && !validation.isSkipped(xpdmFileObject)) {
                    fileLastModDate = new DateUtil().parseDate(xpdmFileObject.getTimeModified());
                }
                if (xpdmFileRef != null && !isDelta && !validation.isSkipped(xpdmFileObject)) {
                    originalName = xpdmFileRef.getName();
                }
                String vplmType = null;
                String minorRevision = null;
                String majorRevision = null;
                if (xpdmFileObject.getCustomAttrs() != null) {
                    if (xpdmFileObject.getCustomAttrs().containsKey("VPLMtyp")) {
                        vplmType = xpdmFileObject.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MinorRevision")) {
                        minorRevision = xpdmFileObject.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRevision = xpdmFileObject.getCustomAttrs().getValue("MajorRevision");
                    }
                }

                // An empty revision index is stored as null. A non-numeric value throws
                // NumberFormatException.
                Short sRevisionIndex = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionIndex()) ?
                        null : Short.parseShort(xpdmFileObject.getRevisionIndex());
                String revisionFamilyId = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionFamilyId()) ?
                        null : xpdmFileObject.getRevisionFamilyId();

                context.getCachedDBAdapter().getDocument().storeDocument(
                        xpdmFileObject.getUniqueId().getExternalId(), part.getUid(), parentRevision.getUid(), document.getUid(),
                        documentId, documentType, documentSubtype,
                        lastModDate, revisionFamilyId, sRevisionIndex, fileLastModDate, sizeOnDisk, false, vplmType,
                        majorRevision != null ? majorRevision : xpdmFileObject.getRevisionName(), minorRevision, sourceExternalId, originalName, null);

                // The external id is marked as existing so later runs recognise the document as
                // already converted.
                context.getCachedDBAdapter().getExist().storeExistence(xpdmFileObject.getUniqueId().getExternalId(), true,
                        null, null, null);
            } else {
                LOG.debug("Skipping update of [" + xpdmFileObject + "]");
            }

            if (parentRevision != null && xpdmFileObjectFormatString != null) {
                // CATProduct documents, matched without regard to case, do not count as geometry
                // or drawings for the parent revision.
                if (xpdmFileObjectFormatString != null && !xpdmFileObjectFormatString.equalsIgnoreCase("catproduct")) {
                    itemRevUidsWithGeoOrDrawing.add(parentRevision.getUid());
                }
            }

            if ((xpdmFileObject instanceof Rep3DAggr || xpdmFileObject instanceof DrawingAggr || xpdmFileObject instanceof Product) && !validation.isSkipped(xpdmFileObject)) {
                // The aux flag decides whether the document gets an auxiliary relation or a
                // regular relation to the parent revision.
                boolean auxFlag = XtUtil.getAuxFlag(document, xpdmFileObject, this.sourceXpdmXml, context.getGeneralSettings().getConversion().getV6PdmFileType());
                String relationName = docInfo.getPdmDocRelation();
                if (!auxFlag) {
                    // A relation is created only when none exists. Only relations that were
                    // actually created are added to createdRelations.
                    if (parentRevision != null && !relationExists(parentRevision, document, relationName)) {
                        if (PdmSystem.getInstance().createRelation(session, parentRevision, document, relationName) != null) {
                            this.createdRelations.add(new RelationData(parentRevision, document, relationName));
                            report.importCreatedGrmRelation(session, parentRevision, document, relationName);
                        }
                    } else {
                        report.importUpdatedGrmRelation(session, parentRevision, document, relationName);
                    }
                } else {
                    PdmSystem.getInstance().createOrUpdateAuxRelation(session, parentRevision, document, relationName);
                    report.importCreateUpdatedAuxRelation(session, parentRevision, document, relationName);
                    // The aux info is keyed by the file object's id with ".1" appended.
                    auxInfos.addInfo(parentRevision, document, relationName, xpdmFileObject.getId() + ".1");
                }
            } else {
                LOG.debug("Skipping relation update of [" + xpdmFileObject + "]");
            }
            // Formats are handled only for 3D and drawing aggregates that are neither skipped nor
            // already processed.
            if ((xpdmFileObject instanceof Rep3DAggr || xpdmFileObject instanceof DrawingAggr) && !validation.isSkipped(xpdmFileObject) && !processedIds.contains(xpdmFileObject.getInternalId())) {
                handleFormats(xpdmParentObj, document, xpdmFileObject, fileName);
            }

        } catch (IOException | PdmException e) {
            // IO and PDM failures are rethrown as ImportPdmException, keeping the cause and naming
            // the file object in the message.
            String message = "updating " + xpdmFileObject + " failed - " + e.getMessage();
            LOG.error(message);
            throw new ImportPdmException(message, e);
        } finally {
            Tasklogger.endFunction(timedFunc);
        }
    }

}
