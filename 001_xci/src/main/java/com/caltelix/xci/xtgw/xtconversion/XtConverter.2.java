package com.caltelix.xci.xtgw.xtconversion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.CustomPartType;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.customization.PDMImport;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.xpdmxml.DBProduct;
import com.caltelix.xci.xtgw.xpdmxml.FastenerProduct;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtConverter {
    private static final Logger LOG = LogManager.getLogger(XtConverter.class);
    private final IPdmSession session;
    private final XpdmXml sourceXpdmXml;
    private final List<XpdmBaseObject> sourceXpdmObjects;
    private final XpdmPdmObjectMap xpdmTcMopMap;
    private final Report report;
    private final List<String> processedIds;
    private final XtValidationResult validation;
    private final Set<IPdmModelObject> revisedObjects = new HashSet<IPdmModelObject>();
    private final Set<IPdmModelObject> createdObjects = new HashSet<IPdmModelObject>();
    private final CustomPartType itemType;
    private final PDMImport pdmImport;
    private final CustomDocumentNaming documentNaming;
    private final CustomRevisionMapping revisionMappingHandler;
    private final XtConverterContext context;

    /**
     * Collects into objsToCheckout every PDM object a fastener instance will change: the parent's
     * structure element, and the child revision, which is revised or newly created when missing.
     * Instances on xpdm mastered or originated parents, and skipped instances, add nothing.
     */
    private void processFastenerInstLock(FastenerInst xpdmFastenerInst, List<IPdmModelObject> objsToCheckout)
            throws ImportPdmException, PdmException {

        String fname = "XtConverter.processFastenerInstLock";
        Tasklogger.startFunction(fname);

        try {

            // The parent is looked up by the owner id as a Product; the validation checks below
            // decide from the parent whether this instance is touched at all.
            Product xpdmParent = (Product) sourceXpdmXml.get(Product.class, xpdmFastenerInst.getOwned());
            if (validation.isXpdmMastered(xpdmParent)) {
                LOG.debug("ignoring instance " + xpdmFastenerInst + " on xpdm mastered " + xpdmParent);
                return;
            }

            if (validation.isXpdmOriginated(xpdmParent)) {
                LOG.debug("ignoring instance " + xpdmFastenerInst + " on xpdm originated " + xpdmParent);
                return;
            }

            if (validation.isSkipped(xpdmFastenerInst)) {
                LOG.debug("skipping " + xpdmFastenerInst);
                return;
            }

            /*
             * parent revision exists -> check out its BVR or create a new one
             */

            IPdmModelObject revisionParent = xpdmTcMopMap.getRevision(session, xpdmParent.getInternalId());
            // Structure elements are only handled for a parent that already has a mapped revision,
            // and only when the PDM system is Teamcenter; on other systems this block is a no-op.
            if (null != revisionParent) {
                if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
                    String bvrtype = PdmSystem.getInstance().getStructureElementType(session);
                    IPdmModelObject bvrChild = xpdmTcMopMap.getStructureElement(session, xpdmFastenerInst.getInternalId());
                    if (null == bvrChild) {
                        // With no structure element mapped to the instance, the first one of the
                        // required type under the parent revision is reused, so an existing one is
                        // checked out rather than a second one being created.
                        IPdmModelObject[] uniqueAlternateBvr = PdmSystem.getInstance().getStructureElements(session, revisionParent,
                                bvrtype);
                        if (uniqueAlternateBvr != null && uniqueAlternateBvr.length >= 1) {
                            bvrChild = uniqueAlternateBvr[0];
                        }
                    }

                    // bvrChild may still be null here; anything not recognised as a structure
                    // element leads to creating an empty one, which counts as a created object.
                    if (PdmSystem.getInstance().isStructureElementType(session, bvrChild)) {
                        handleCheckout(bvrChild, objsToCheckout);
                    } else {
                        try {
                            bvrChild = PdmSystem.getInstance().createEmptyStructureElement(session, revisionParent, bvrtype);
                            handleCheckout(bvrChild, objsToCheckout);
                            createdObjects.add(bvrChild);
                        } catch (PdmException e) {
                            String msg = "error on creating BVR for " + xpdmFastenerInst + " on " + xpdmParent + " - "
                                    + e.getMessage();

                            // A failed creation is wrapped with the instance and parent in the
                            // message so the failing structure can be identified.
                            throw new ImportPdmException(msg, e);
                        }

                    }
                }
            }

            /* if part needs rev -> create new rev */

            IPdmModelObject crev = xpdmTcMopMap.getRevision(session, xpdmFastenerInst.getInternalId());
            if (null == crev) {
                IPdmModelObject cpart = xpdmTcMopMap.getPart(session, xpdmFastenerInst.getInternalId());

                // Check if part already exists and just needs a newer revision.
                if (null != cpart) {
                    String rxid = xpdmFastenerInst.getUniqueId().getExternalId();
                    ProductInstance.ProductInstanceData pi = context.getCachedDBAdapter().getProductInstance()
                            .get(new String[] { rxid })[0];
                    if (null != pi) {
                        com.caltelix.xci.db.xciDB1.table.Product.ProductData p = context.getCachedDBAdapter().getProduct()
                                .getByItemRevOBID(new String[] { pi.pdmChildRevisionOBID })[0];
                        if (null != p) {
                            DBProduct product = new DBProduct(session, p);
                            String parentRevisionID = RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
                                    context.getCustomization(), context.getPdmSession(), product, cpart, cpart.getType());
                            // The new revision id is derived from the database product recorded
                            // for this instance's external id, so a part can only be revised when
                            // both the product instance row and its child revision's product row
                            // exist; otherwise crev stays null and the import fails below.
                            crev = PdmSystem.getInstance().revise(session, cpart, parentRevisionID);
                        }
                    }

                    // Reached when no instance row, no product row, or a null result from revise
                    // leaves no revision; the instance cannot be placed without one, so the import
                    // stops here.
                    if (null == crev) {
                        String msg = "Revise failed for " + xpdmFastenerInst;
                        LOG.error(msg);
                        throw new ImportPdmException(msg);
                    }

                    this.report.importRevisedItem(session, crev);
                    this.revisedObjects.add(crev);
                    this.xpdmTcMopMap.addRevision(xpdmFastenerInst.getInternalId(), crev);

                    try {
                        this.pdmImport.prepareNewRevision(session, crev);
                    } catch (Exception e) {
                        String msg = "customization "
                                + (this.pdmImport == null
                        ? null
                        : this.pdmImport.getDescriptor()) + ".prepareNewItemRevision failed - " +
                                        e.getMessage();
                        LOG.error(msg, e);
                        // Any failure in the customization hook aborts the fastener import; the
                        // revision is already reported, recorded as revised and mapped, but is not
                        // yet added to the checkout list.
                        throw new ImportPdmException(
                                msg,
                                e);
                    }

                    handleCheckout(crev, objsToCheckout);
                }

                // If not, create a new part.
                else {
                    // Only a Fastener target leads to a new part; any other instancing object
                    // leaves the instance without a revision and adds nothing to the checkout
                    // list.
                    XpdmIdObject instancing = sourceXpdmXml.get(xpdmFastenerInst.getInstancing());
                    if (instancing instanceof Fastener) {
                        Fastener xpdmFastener = (Fastener) instancing;
                        String createClass = itemType.getItemTypeForFastener(xpdmFastenerInst, xpdmFastener);
                        // Without an item type the part cannot be created, so the import stops
                        // instead of guessing a class.
                        if (StringUtil.isNullOrEmpty(createClass)) {
                            throw new ImportPdmException("Could not retrieve create class for " + xpdmFastener);
                        }

                        try {
                            FastenerProduct pdmProduct = new FastenerProduct(session, xpdmFastener, createClass);
                            String pdmRevisionId = RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
                                    context.getCustomization(), context.getPdmSession(), pdmProduct, null, createClass);
                            IPdmModelObject fnewRevision = PdmSystem.getInstance().createPart(session, createClass, null,
                                    xpdmFastener.getName(), xpdmFastener.getDescription(), pdmRevisionId, null, null, null);

                            cpart = PdmSystem.getInstance().getPartForRevision(session, fnewRevision);
                            this.report.importCreatedItem(session, fnewRevision);
                            this.createdObjects.add(fnewRevision);

                            crev = fnewRevision;

                            // The revision and part are mapped right after creation so later
                            // lookups for this instance id find them instead of creating a second
                            // part.
                            this.xpdmTcMopMap.addRevision(xpdmFastenerInst.getInternalId(), crev);
                            this.xpdmTcMopMap.addPart(xpdmFastenerInst.getInternalId(), cpart);

                            try {
                                // Both hooks run before checkout, part first, then revision; a
                                // failure in either aborts the import after the new item has
                                // already been reported and recorded as created.
                                this.pdmImport.prepareNewPart(session, cpart);
                            } catch (Exception e) {
                                String msg = "customization "
                                        + (this.pdmImport == null
                        ? null
                        : this.pdmImport.getDescriptor()) + ".prepareNewItem failed - " +
                                                e.getMessage();
                                LOG.error(msg, e);
                                throw new ImportPdmException(
                                        msg,
                                        e);
                            }

                            try {
                                this.pdmImport.prepareNewRevision(session, fnewRevision);
                            } catch (Exception e) {
                                String msg = "customization "
                                        + (this.pdmImport == null
                        ? null
                        : this.pdmImport.getDescriptor()) + ".prepareNewItemRevision failed - " +
                                                e.getMessage();
                                LOG.error(msg, e);
                                throw new ImportPdmException(
                                        msg,
                                        e);
                            }

                            // call lock method at the end

                            handleCheckout(fnewRevision, objsToCheckout);

                        } catch (PdmException e) {
                            LOG.error(e.getMessage());
                            throw new ImportPdmException(e.getMessage(), e);
                        }
                    }
                }
            } else {
                // An already mapped revision only needs to be locked.
                handleCheckout(crev, objsToCheckout);
            }
        } finally {
            Tasklogger.endFunction(fname);
        }
    }

    /*-------------------------------------------------------------------------
     * Methods to process the file objects and add lock
     * @param shared true: shared representation, false: non shared
     *-------------------------------------------------------------------------
     */
    private void processFileObjectLock(XpdmFileObject xpdmfileobj, List<IPdmModelObject> objsToCheckout, String xpdmOwnerId,
            boolean shared, boolean onlyDocExport, List<String> added3dRepresentatons) throws ImportPdmException {

        String fname = "XtConverter.processFileObjectLock";
        Tasklogger.startFunction(fname);

        try {
            if (validation.isXpdmMastered(xpdmfileobj)) {
                LOG.debug("ignoring xpdm mastered " + xpdmfileobj);
                return;
            }

            if (validation.isXpdmOriginated(xpdmfileobj)) {
                LOG.debug("ignoring xpdm originated " + xpdmfileobj);
                return;
            }

            if (processedIds.contains(xpdmfileobj.getInternalId())) {
                LOG.debug("skipping checkout for processed " + xpdmfileobj);
                return;
            }

            if (validation.isSkipped(xpdmfileobj)) {
                LOG.debug("skipping checkout for skipped" + xpdmfileobj);
                return;
            }

            IPdmModelObject revision = this.xpdmTcMopMap.getRevision(context.getPdmSession(), xpdmOwnerId);
            // A non shared representation belongs to exactly one revision, so it cannot proceed
            // without one; a shared one may have a null revision.
            if (!shared && (null == revision)) {
                LOG.warn("cannot find Item Revision for " + xpdmfileobj);
                throw new ImportPdmException("Item Revision for " + xpdmfileobj + " not found but needed for non shared Representation");
            }

            Map<Product, IPdmModelObject> ptr = new HashMap<Product, IPdmModelObject>();

            // The owner product to revision pairing is only supplied for non shared
            // representations; for shared ones the map stays empty.
            if (!shared) {
                XpdmXml xml = xpdmfileobj.getXpdmXml();
                if (null != xml) {
                    XpdmIdObject xidobj = xml.get(xpdmOwnerId);
                    if (xidobj instanceof Product) {
                        ptr.put((Product) xidobj, revision);
                    }
                }
            }

            FileRef ref = xpdmfileobj.getFileRef();

            PdmDocInfo docInfo = getDocumentFileFormat(ref, xpdmOwnerId, xpdmfileobj, onlyDocExport);

            // A file reference without document info is only warned about; with no file reference
            // and no document info nothing is done.
            if (null != docInfo) {

                String pdmDocType = docInfo.getPdmDocType();
                String pdmDocRelation = docInfo.getPdmDocRelation();

                String drawingNumber = xpdmfileobj.getId();
                String revisionName = xpdmfileobj.getRevisionName();
                String name = xpdmfileobj.getName();
                String revIndex = xpdmfileobj.getRevisionIndex();
                String uniqueRepObject = xpdmfileobj.getUniqueId().getExternalId();

                // is3DPart stays null for non Product objects, so the subtype lookup can tell an
                // unknown value from false.
                Boolean is3DPart = (xpdmfileobj instanceof Product)
                        ? Boolean.valueOf(((Product) xpdmfileobj).is3DPart())
                        : null;

                String pdmDocSubType = PdmSystem.getInstance().getDocumentSubtype(pdmDocType, docInfo.getFileFormat(),
                        xpdmfileobj.getCustomAttrs(), is3DPart);

                String documentName = XtUtil.getDocumentNameForRepresentation(context.getPdmSession(), context.getCachedDBAdapter(),
                        drawingNumber, revisionName, uniqueRepObject, revision, pdmDocType, pdmDocSubType, pdmDocRelation,
                        added3dRepresentatons, shared, ref.getFileName()
                );

                // use the document mapped to the representation, otherwise search for an existing one
                IPdmModelObject document = this.xpdmTcMopMap.getDocument(context.getPdmSession(), xpdmfileobj.getInternalId());
                if (null == document) {
                    document = this.findExistingDocument(documentName, pdmDocType, pdmDocSubType, xpdmfileobj, ptr,
                            revIndex, revision, pdmDocRelation, shared, context, uniqueRepObject);
                }

                if (null == document) {

                    /*
                     * no document mapped or found, create document object
                     */
                    String documentDesc = xpdmfileobj.getDescription();
                    String documentRevisionId = this.revisionMappingHandler.getDocumentRevisionID(this.session, xpdmfileobj,
                            xpdmfileobj.getRevisionFamilyId(), xpdmfileobj.getRevisionIndex(), documentName, pdmDocType, pdmDocSubType,
                            shared);
                    String documentTitle = this.documentNaming.getPdmDocumentTitle(this.session, name,
                            revision, documentName, drawingNumber,
                            pdmDocType, pdmDocSubType, shared);

                    document = PdmSystem.getInstance().createDocument(this.session, documentName, pdmDocType, pdmDocSubType,
                            documentDesc, documentTitle, revIndex, documentRevisionId);
                    // createDocument may return null; that case falls through to the exception
                    // below instead of being reported.
                    if (null != document) {
                        this.report.importCreateDocument(this.session, document);

                        context.addRelatedObjects(xpdmfileobj.getUniqueId().getExternalId());

                        this.createdObjects.add(document);
                    }
                }

                if (null != document) {
                    this.xpdmTcMopMap.addDocument(xpdmfileobj.getInternalId(), document);

                    this.handleCheckout(document, objsToCheckout);
                    // Each import adds a new version to the checked out document, even when the
                    // document already existed.
                    PdmSystem.getInstance().createNewDocumentVersion(this.session, document);
                    this.checkoutOrCreateForm(document, xpdmfileobj, objsToCheckout);
                } else {
                    throw new ImportPdmException("No Document for [" + documentName + "][" + pdmDocType + "] for " + xpdmfileobj);
                }

            } else if (null != ref) {
                LOG.warn("No PdmDocInfo found for " + ref.getFileName());
            }
        } catch (PdmException e) {
            LOG.error(e.getMessage());
            throw new ImportPdmException(e.getMessage(), e);
        } finally {
            Tasklogger.endFunction(fname);
        }
    }

    /*-------------------------------------------------------------------------
     * Perform the META UPDATE
     *-------------------------------------------------------------------------
     * @param removeObj true: remove existing but not provided instances
     * @param onlyDocExport passed on to the file meta update
     */
    private void processMetaUpdate(boolean removeObj, boolean onlyDocExport) throws ImportPdmException, PdmException {

        String fname = "XtConverter.processMetaUpdate";
        Tasklogger.startFunction(fname);

        try {

            // 1st step: iterate over all objects and generate map of parts and their occurrences
            //
            XtInstanceInfos instInfos = new XtInstanceInfos();
            XtReferenceInfos refInfos = new XtReferenceInfos();
            XtFastenerInfos fastenerInfos = new XtFastenerInfos();
            XtAuxInfos auxInfos = new XtAuxInfos();

            for (XpdmBaseObject obj : this.sourceXpdmObjects) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("working on " + obj);
                }

                if (obj instanceof Product) {
                    Product product = (Product) obj;
                    // Reference data is collected before the skip checks, so mastered, originated,
                    // skipped or processed products still contribute their references.
                    prepareProductMetaUpdateMulti(product, refInfos);

                    IPdmModelObject revision = this.xpdmTcMopMap.getRevision(session, product.getInternalId());
                    IPdmModelObject document = this.xpdmTcMopMap.getDocument(session, product.getInternalId());

                    if (validation.isXpdmMastered(product)) {
                        LOG.debug("skipping xpdm mastered product file on " + product);
                        continue;
                    }

                    if (validation.isXpdmOriginated(product)) {
                        LOG.debug("skipping xpdm originated product file on " + product);
                        continue;
                    }

                    if (validation.isSkipped(product)) {

                        IPdmModelObject prevDocument = this.xpdmTcMopMap.getDocument(session, product.getInternalId());
                        this.report.importSkipDocumentUpdate(session, revision, prevDocument, /* ref */ null);
                        LOG.debug("skipping product file on unchanged " + product);
                        continue;
                    }

                    if (processedIds.contains(product.getInternalId())) {
                        LOG.debug("skipping FileMetaupdate for processed " + product);
                        continue;
                    }

                    handleFormats(revision, document, product, /* ref */ null);

                    if (null != product.getFileRef()) {
                        processFileMetaUpdate(product, product.getInternalId(), onlyDocExport, revision, auxInfos);
                    }

                } else if (obj instanceof ProductInst) {
                    ProductInst inst = (ProductInst) obj;
                    prepareProductInstMetaUpdateMulti(inst, instInfos);

                } else if (obj instanceof FastenerInst) {
                    FastenerInst inst = (FastenerInst) obj;
                    prepareFastenerInstMetaUpdateMulti(inst, instInfos, refInfos, fastenerInfos);

                } else if (obj instanceof Rep3DAggr || obj instanceof Rep3DInst || obj instanceof DrawingAggr ||
                        obj instanceof DrawingInst || obj instanceof DocumentReferenceRelationship) {

                    String xpdmRevId = null;
                    XpdmInstObject instObject = null;
                    XpdmFileObject fileObject = null;

                    if (obj instanceof XpdmFileObject) {
                        fileObject = (XpdmFileObject) obj;

                        if (fileObject instanceof IXpdmOwned) {
                            xpdmRevId = ((IXpdmOwned) fileObject).getOwned();
                        }
                    } else if (obj instanceof XpdmInstObject) {
                        instObject = (XpdmInstObject) obj;
                        // If the instancing id does not resolve to a file object, fileObject stays
                        // null and the object is skipped below with an error.
                        fileObject = (XpdmFileObject) sourceXpdmXml.get(XpdmFileObject.class, instObject.getInstancing());
                        xpdmRevId = instObject.getOwned();
                    } else {
                        LOG.error("skipping invalid representation type " + obj);
                        continue;
                    }

                    if (null == fileObject) {
                        LOG.error("cannot find file object for " + obj);
                        continue;
                    }

                    if (validation.isXpdmMastered(fileObject)) {
                        LOG.debug("ignoring FileMetaupdate for xpdmmastered " + fileObject);
                        continue;
                    }

                    IPdmModelObject revision = this.xpdmTcMopMap.getRevision(session, xpdmRevId);

                    // A representation counts as unchanged only when its file object is skipped
                    // and, if it came from an instance, the instance is skipped too; a changed
                    // instance on an unchanged file is still updated.
                    if (validation.isSkipped(fileObject) && (null == instObject || validation.isSkipped(instObject))) {

                        IPdmModelObject prevDocument = this.xpdmTcMopMap.getDocument(session, fileObject.getInternalId());
                        this.report.importSkipDocumentUpdate(session, revision, prevDocument, /* ref */ null);
                        LOG.debug("skipping FileMetaupdate for " + fileObject);

                        // unchanged document without file: still handle its formats
                        if (validation.isDocumentNoFile(fileObject) && !processedIds.contains(fileObject.getInternalId())) {
                            handleFormats(revision, prevDocument, fileObject, /* ref */ null);
                        }

                        continue;
                    }

                    // An already processed file object is skipped only when reached directly;
                    // through an instance, the instance part still needs updating.
                    if (processedIds.contains(fileObject.getInternalId()) && null == instObject) {
                        LOG.debug("skipping FileMetaupdate for processed " + fileObject);
                        continue;
                    }

                    processFileMetaUpdate(fileObject, xpdmRevId, onlyDocExport, revision, auxInfos);
                    processFileInstMetaUpdate(fileObject, instObject, xpdmRevId, onlyDocExport, revision, auxInfos);
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("finished working on " + obj);
                }
            }

            // once all the objects have been iterated, we can add all the occurrences to the parts
            processProductMetaUpdateMulti(refInfos);
            processProductInstMetaUpdateMulti(instInfos);
            processFastenerMetaUpdateMulti(fastenerInfos);
            processFastenerInstMetaUpdateMulti(instInfos);
            processAuxRelations(auxInfos);

            // Child hashes are stored only after all structure updates have finished without an
            // exception.
            storeXpdmxmlChildHash();

            if (removeObj) {
                LOG.debug("removing existing but not provided instances");
                // Removal relies on instInfos holding every instance provided in this import;
                // anything existing but absent from it is removed.
                removeExistingNotProvided(instInfos);
            } else {
                LOG.debug("preserving existing but not provided instances");
            }

        } finally {
            Tasklogger.endFunction(fname);
        }
    }

    /**
     * Writes each source product's child hash to the database, keyed by external id, only when it
     * differs from the stored value; a product without a stored hash (null) is always written.
     */
    private void storeXpdmxmlChildHash() {

        for (XpdmBaseObject obj : this.sourceXpdmObjects) {
            if (obj instanceof Product) {
                Product xpdmProduct = (Product) obj;

                String xid = xpdmProduct.getUniqueId().getExternalId();
                String newXpdmChildHash = XpdmXmlUtil.getXpdmChildHash(xpdmProduct);

                // If the Product already exists in DB check if
                // its XpdmChildHash has changed.
                // If it has changed, update it.
                String existingXpdmChildHash = context.getCachedDBAdapter().getProduct().getXpdmChildHashForXid(xid);
                if (!newXpdmChildHash.equals(existingXpdmChildHash)) {
                    context.getCachedDBAdapter().getProduct().updateXpdmChildHash(xid, newXpdmChildHash);

                    LOG.debug("Updated XpdmChildHash for [" + xid + "] to [" + newXpdmChildHash + "]");
                }
            }
        }
    }
    /*
     * Create the collected auxiliary relations between revisions and documents
     */

    private void processAuxRelations(XtAuxInfos infos) throws PdmException {

        String fname = "XtConverter.processAuxRelations";
        Tasklogger.startFunction(fname);

        try {

            if (null != infos && !infos.isEmpty()) {

                for (int index = 0; index < infos.size(); index++) {

                    IPdmModelObject revision = infos.getRevision(index);
                    IPdmModelObject document = infos.getDocument(index);

                    String relationType = infos.getRelationType(index);
                    String actualName = infos.getInstName(index);

                    PdmSystem.getInstance().processAuxRelation(session, revision, document, relationType, actualName);
                }
            }
        } finally {
            Tasklogger.endFunction(fname);
        }
    }
}
