/*
 * Trims an XPDMXML product structure kept in a structure's store directory. It drops product
 * instances, products, representations, representation instances and documents whose existing
 * counterpart is recorded with owner TDX, along with objects left without a parent or an incoming
 * link. doProcessXpdmxml either returns a skipped result or locates the work directory.
 * processXpdmxml then loads metadata.xml unless a structure was passed in params, runs five
 * removal passes in a fixed order and, if any pass changed something, rewrites the file and
 * archives a copy. Each removal is reported to the shared Report with its reason, and the outcome
 * and resulting structure go into ServiceStatus.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The state object is created once in the constructor and returned by getStatus, so callers read
 * results and failures from it rather than from exceptions.
 */
public class ProcessCoexistenceXpdmXml implements XciService<String> {
    private static final Logger LOG = LogManager.getLogger(ProcessCoexistenceXpdmXml.class);

    private final ServiceParameters params;
    private final ServiceStatus state;
    private final StructureStore store;
    private final Report report;

    /**
     * Stays null until doesWorkDirExist resolves it from the store; processXpdmxml reads and
     * writes files relative to it, so that method must run first.
     */
    private File workDirectory;

    public ProcessCoexistenceXpdmXml(ServiceParameters params) {
        this.params = params;
        this.state = new ServiceStatus(Activity.PROCESS_COEXISTENCE_XPDMXML, this.params.structureId,
                                       this.params.parentOperationCtx, params.report);
        // Store rooted at the persistent directory from the admin settings; it resolves a
        // structure id to that structure's work directory.
        this.store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        this.report = params.report;
    }

    @Override
    public ServiceStatus getStatus() {
        return state;
    }

    /**
     * Looks up the in-store directory only when a structure id is given; with a null or empty id
     * the field keeps its earlier value, which is null on a fresh instance.
     */
    private boolean doesWorkDirExist(){
        if (!StringUtil.isNullOrEmpty(params.structureId)) {
            workDirectory = store.getInStoreFile(params.structureId);
        }
        return workDirectory != null;
    }

    /**
     * Both ALLOW and ENFORCE let the step be skipped; any other decision from the context forces
     * processing.
     */
    private boolean maySkip() {
        switch (state.getContext().maySkip()) {
        case ALLOW:
            return true;
        case ENFORCE:
            return true;
        default:
            return false;
        }
    }

    public static class ServiceParameters extends XciServiceParamsSkeleton {
        /**
         * Defaults to true, so the skip path in doProcessXpdmxml is taken only when a caller
         * explicitly sets this to false.
         */
        public boolean isForce = true;

        public String structureId;

        /**
         * When set, this in-memory structure is processed and returned instead of reading
         * metadata.xml from the work directory.
         */
        public XpdmXml xpdmXml;
    }

    public ServiceStatus doProcessXpdmxml() {
        // The context is closed by try-with-resources on every return path, including the early
        // skipped and invalid-parameter returns.
        try (OperationContext context = state.getContext()) {
            if (!params.isForce && maySkip()) {
                state.setResult(context.getAggregatedOperationInformation());
                state.setStatus(Status.SKIPPED);

                // A skipped run still has to deliver a structure: the one passed in, or otherwise
                // the metadata.xml already stored for this structure id.
                if (params.xpdmXml == null) {
                    File inputFile = new File(store.getInStoreFile(params.structureId), "metadata.xml");
                    LOG.debug("returning skipped results from [{}]", inputFile.getAbsolutePath());
                    state.setResultXpdmXml(new XpdmXmlReader().read(XmlUtil.readXmlDocument(inputFile)));
                }
                else {
                    state.setResultXpdmXml(params.xpdmXml);
                }
                return state;
            }

            // Must run before processXpdmxml because it sets workDirectory; a missing directory
            // ends the run as invalid parameters without touching any file.
            if (!doesWorkDirExist()) {
                state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                return state;
            }
            state.setStatus(Status.RUNNING);

            XpdmXml xpdmxml = this.processXpdmxml(context, "metadata.xml");
            state.setResultXpdmXml(xpdmxml);
            state.setResult("");

            state.setStatus(Status.SUCCESS);
        } catch (Throwable e) {
            ExceptionFormater.logException(LOG, "failed to prepare import - " + e.getMessage(), e);
            state.setStatus(Status.FAILED, e);
        }
        return state;
    }

    // ------------------------------------------------------------------------

    private XpdmXml processXpdmxml(OperationContext context, String xpdmXmlFileName) throws ProcessCoexistenceXpdmXmlException {
        // The file is parsed only when params carries no structure; a parse or I/O failure, a null
        // result and a structure without a product structure all abort with
        // ProcessCoexistenceXpdmXmlException.
        File file = new File(workDirectory, xpdmXmlFileName);

        XpdmXml xpdmXml = params.xpdmXml;
        if (xpdmXml == null) {
            try {
                Document document = XmlUtil.readXmlDocument(file);
                xpdmXml = new XpdmXmlReader().read(document);
            } catch (ParserConfigurationException | SAXException | IOException e) {
                LOG.error("problem while reading '{}'", file.getAbsolutePath(), e);
                throw new ProcessCoexistenceXpdmXmlException("problem while reading '" + file.getAbsolutePath() + "'", e);
            }
        }
        if (xpdmXml == null) {
            LOG.error("no product structure to process");
            throw new ProcessCoexistenceXpdmXmlException("no product structure to process");
        }
        if (xpdmXml.getProductStructure() == null) {
            LOG.error("no product structure to process2");
            throw new ProcessCoexistenceXpdmXmlException("no product structure to process2");
        }

        // The passes are chained with |= rather than ||, so every pass runs even after an earlier
        // one reported a change.
        boolean wasModified = false;

        // Order matters: products and their instances go first, so later passes find the parent
        // product missing and drop attached aggregated representations, representation instances
        // and document links. Shared representations are checked only after their instances were
        // filtered, so one whose last instance was just removed has no incoming link left and is
        // dropped too.
        wasModified |= removeV6OwnedProdAndProdInst(context, xpdmXml);
        wasModified |= removeV6OwnedAggregatedRepresentations(context, xpdmXml);
        wasModified |= removeV6OwnedSharedRepresentationInstances(context, xpdmXml, xpdmXml.getAll(XpdmFileInst.class));
        wasModified |= removeV6OwnedSharedRepresentations(xpdmXml);
        wasModified |= removeV6OwnedDocuments(context, xpdmXml);

        if (wasModified) {
            try {
                LOG.info("writing updated XPDMXML after coexistence check");
                // The trimmed structure overwrites the original file, then a copy is archived
                // beside it; for "metadata.xml" the cut at lastIndexOf(".") gives "metadata", so
                // the copy is named "metadata.coex.check.xml".
                new XpdmXmlWriter2().write(xpdmXml, new File(workDirectory, xpdmXmlFileName));
                File pdmexportNewFile = new File(workDirectory, xpdmXmlFileName.substring(0, xpdmXmlFileName
                                                                                              .lastIndexOf(".")) + ".coex.check"
                                                                                                                        + ".xml");
                try {
                    Files.copy(workDirectory.toPath().resolve(xpdmXmlFileName), pdmexportNewFile.toPath(),
                               StandardCopyOption.REPLACE_EXISTING);
                    LOG.debug("archived XPDMXML after coexistence check: {}", pdmexportNewFile.getAbsolutePath());
                } catch (IOException e) {
                    LOG.atError().withThrowable(e).log(
                            "failed to copy metadata.xml for archival after PDM export coexistence check from [{}] to [{}]: {}",
                            xpdmXmlFileName, pdmexportNewFile.getAbsolutePath(), e.getMessage());
                }
            } catch (IOException e) {
                throw new ProcessCoexistenceXpdmXmlException("Failed to write " + file.getAbsolutePath(), e);
            }
        }

        return xpdmXml;
    }

    /**
     * Works like reference counting on the instance graph. The seeds are all instances whose
     * owning product is TDX-owned. Each removed instance decrements the incoming count of the
     * product it instantiates; at zero, that product, its FileRef and all instances it owns are
     * removed in turn. Example: product B, instantiated once under removed product A and once
     * under kept product C, starts at 2, drops to 1 and stays. Only seeding sets the returned
     * flag, which still covers every removal because a cascade needs a seed.
     */
    private boolean removeV6OwnedProdAndProdInst(OperationContext context, XpdmXml xpdmXml) {
        // struktur als baum auseinander dröseln
        // alle relationen, die v6-owned aus dem baum rausnehmen und zugehörige dateien löschen
        List<XpdmObjectToRemove> removables = new ArrayList<>();

        boolean modified = false;

        // Number of instances pointing at each product id, i.e. its incoming links.
        Map<String, Integer> instancingCount = new HashMap<>();
        // Instances grouped by the id of their owning product, used to reach a product's children
        // once it is removed.
        Map<String, List<ProductInst>> prodInstN = new HashMap<>();
        // Instances already scheduled for removal; it keeps an instance from being queued twice.
        Set<ProductInst> removeToBe = new HashSet<>();
        List<ProductInst> prodInsts = xpdmXml.getAll(ProductInst.class);
        for (ProductInst pi : prodInsts) {
            // One loop counts incoming links over every instance, removed or not, and also seeds
            // the removal set.
            instancingCount.put(pi.getInstancing(), instancingCount.getOrDefault(pi.getInstancing(), 0) + 1);
            prodInstN.computeIfAbsent(pi.getOwned(), s -> new ArrayList<>()).add(pi);

            Product p = xpdmXml.get(Product.class, pi.getOwned());
            if (productIsV6Controlled(context, p)) {
                removeToBe.add(pi);

                removables.add(new XpdmObjectToRemove(pi, "parent " + p + " is 3DEXPERIENCE owned"));

                modified = true;
             }
        }
        // also alle erstmal v6-owned, und alle inst auf sie dann auch v6-owned
        Queue<ProductInst> queue = new LinkedList<>(removeToBe);

        while (!queue.isEmpty()) {
            ProductInst currentP = queue.poll();
            String id = currentP.getInstancing();

            // Every polled instance came from prodInsts, so the first loop has already created a
            // count for the id it instantiates.
            int incomingLinkCount = instancingCount.get(id);
            instancingCount.put(id, --incomingLinkCount);
            // While other instances still point at the product it survives; only removing its last
            // incoming link lets the cascade go on.
            if (incomingLinkCount > 0)
                continue;

            Product p = xpdmXml.get(Product.class, id);
            removables.add(new XpdmObjectToRemove(p, "no incoming links"));

            if (p.getFileRef() != null) {
                removables.add(new XpdmObjectToRemove(p.getFileRef(), "parent " + p + " has been removed"));
            }

            if (prodInstN.containsKey(id)) {
                // Set.add returns false for instances already in removeToBe, so the filter keeps
                // only newly scheduled children, which avoids double queuing and duplicate
                // reports.
                List<ProductInst> list = prodInstN.get(id).stream().filter(removeToBe::add).collect(Collectors.toList());
                queue.addAll(list);
                removables.addAll(list.stream().map(c -> new XpdmObjectToRemove(c, "parent " + p + " has been removed")).collect(Collectors.toSet()));
            }
        }
        // Objects are removed and reported only after the traversal has collected the complete
        // list.
        for (XpdmObjectToRemove t : removables) {
            xpdmXml.remove(t.xpdmObject());
            report.coexCheckRemovedObject(t.xpdmObject(), t.reason());
        }

        return modified;
    }

    /**
     * Checks every aggregated 3D representation and every aggregated drawing against the product
     * that owns it; the result is true if any one was removed.
     */
    private boolean removeV6OwnedAggregatedRepresentations(OperationContext context, XpdmXml xpdmXml)  {
        boolean modified = false;
        for (Rep3DAggr rep3DAggr : xpdmXml.getAll(Rep3DAggr.class)) {
            Product product = xpdmXml.get(Product.class, rep3DAggr.getOwned());
            if (removeV6OwnedAggregatedRepresentation(context, xpdmXml, rep3DAggr, product)) {
                modified = true;
            }
        }
        for (DrawingAggr drawingAggr : xpdmXml.getAll(DrawingAggr.class)) {
            Product product = xpdmXml.get(Product.class, drawingAggr.getOwned());
            if (removeV6OwnedAggregatedRepresentation(context, xpdmXml, drawingAggr, product)) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * An aggregated 3D representation whose owner exists and is a 3D part is kept without checks,
     * while a DrawingAggr is always examined. Otherwise the tests run in order: missing owner,
     * TDX-owned owner, then a TDX-owned representation itself. The first match removes the object
     * together with its FileRef.
     */
    private boolean removeV6OwnedAggregatedRepresentation(OperationContext context, XpdmXml xpdmXml, XpdmFileObject v, Product product) {
        boolean modified = false;
        if (!(v instanceof Rep3DAggr) || product == null || !product.is3DPart()) { // TODO vermutlich zu eng?
            if (product == null) {
                removeXpdmObjectWithFileRef(xpdmXml, v, "parent product was removed");
                modified = true;
            }
            else if (productIsV6Controlled(context, product)) {
                removeXpdmObjectWithFileRef(xpdmXml, v, "parent product " + product + " is 3DEXPERIENCE owned");
                modified = true;
            }
            else if (datasetIsV6Controlled(context, v)) {
                removeXpdmObjectWithFileRef(xpdmXml, v, "representation is 3DEXPERIENCE owned");
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Each representation instance is tested in a fixed order and removed on the first match: its
     * owning product is gone, that product is TDX-owned, the instanced representation does not
     * exist, or the representation is TDX-owned. Only the instance link is removed here; the
     * representation itself is left to removeV6OwnedSharedRepresentations.
     */
    private boolean removeV6OwnedSharedRepresentationInstances(OperationContext context, XpdmXml xpdmXml, List<XpdmFileInst> fileInsts)  {
        boolean modified = false;
        for (XpdmFileInst fi : fileInsts) {
            Product product = xpdmXml.get(Product.class, fi.getOwned());
            XpdmFileObject representation = xpdmXml.get(XpdmFileObject.class, fi.getInstancing());

            if (product == null) {
                xpdmXml.remove(fi);
                report.coexCheckRemovedObject(fi, "parent product " + fi.getOwned() + " was removed");
                modified = true;
                continue;
            }
            if (productIsV6Controlled(context, product)) { // TODO is this required?
                xpdmXml.remove(fi);
                report.coexCheckRemovedObject(fi, "parent product " + product + " is 3DEXPERIENCE owned");
                modified = true;
                continue;
            }

            if (representation == null) {
                xpdmXml.remove(fi);
                report.coexCheckRemovedObject(fi, "linked representation " + fi.getInstancing() + " does not exist");
                modified = true;
                continue;
            }
            if (datasetIsV6Controlled(context, representation)) {
                xpdmXml.remove(fi);
                report.coexCheckRemovedObject(fi, "representation is 3DEXPERIENCE owned");
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Aggregated subtypes are skipped since removeV6OwnedAggregatedRepresentations already handled
     * them; only standalone representations are checked for incoming links.
     */
    private boolean removeV6OwnedSharedRepresentations(XpdmXml xpdmXml) {
        boolean modified = false;
        for (Rep3D rep3D : xpdmXml.getAll(Rep3D.class)) {
            if (rep3D instanceof Rep3DAggr)
                continue;
            if (removeV6OwnedSharedRepresentation(xpdmXml, rep3D)) {
                modified = true;
            }
        }
        for (Drawing drawing : xpdmXml.getAll(Drawing.class)) {
            if (drawing instanceof DrawingAggr)
                continue;
            if (removeV6OwnedSharedRepresentation(xpdmXml, drawing)) {
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Removes the representation with its FileRef when no representation instance in the structure
     * instances its internal id, and returns true exactly in that case.
     */
    private boolean removeV6OwnedSharedRepresentation(XpdmXml xpdmXml, XpdmFileObject v) {
        boolean modified = false;
        // 3. shared repräsentations entfernen, wenn sie von niemanden mehr referenziert werden
        List<XpdmFileInst> fis = xpdmXml.getAll(XpdmFileInst.class);
        boolean modelLinked = false;
        for (XpdmFileInst fi : fis) {
            // Shared Rep, kann über verschiedene Dokumente angehängt sein.
            if (fi.getInstancing().equals(v.getInternalId())) {
                modelLinked = true;
                break;
            }
        }

        if (!modelLinked) {
            removeXpdmObjectWithFileRef(xpdmXml, v, "no incoming rep link");
            modified = true;
        }
        return modified;
    }

    /**
     * For each document link: a missing owner product removes the link and, if present, the linked
     * document with its FileRef. A missing document removes just the link, and a TDX-owned
     * document removes both the link and the document. Links from existing products to documents
     * that are not TDX-owned stay.
     */
    private boolean removeV6OwnedDocuments(OperationContext context, XpdmXml xpdmXml) {
        boolean modified = false;
        // 4. Prüfen ob Dokumente v6 Owned sind -> rausnehmen
        List<DocumentReferenceRelationship> documentRefs = xpdmXml.getAll(DocumentReferenceRelationship.class);
        for (DocumentReferenceRelationship refs : documentRefs) {
            Product product = xpdmXml.get(Product.class, refs.getOwned());
            XpdmDocumentObject doc2 = xpdmXml.get(XpdmDocumentObject.class, refs.getInstancing());

            if (product == null) {
                String reason = "parent product " + refs.getOwned() + " was removed";
                xpdmXml.remove(refs);
                report.coexCheckRemovedObject(refs, reason);
                if (doc2 != null) {
                    removeXpdmObjectWithFileRef(xpdmXml, doc2, reason);
                }
                modified = true;
                continue;
            }

            if (doc2 == null) {
                xpdmXml.remove(refs);
                report.coexCheckRemovedObject(refs, "attached document " + refs.getInstancing() + " does not exist");
                modified = true;
                continue;
            }

            if (datasetIsV6Controlled(context, doc2)) {
                String reason = "dataset is 3DEXPERIENCE owned";
                xpdmXml.remove(refs);
                report.coexCheckRemovedObject(refs, reason);
                removeXpdmObjectWithFileRef(xpdmXml, doc2, reason);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Thrown only inside processXpdmxml and turned into a FAILED status by the catch in
     * doProcessXpdmxml.
     */
    private static class ProcessCoexistenceXpdmXmlException extends XciException {
        private static final long serialVersionUID = 4021805155594312150L;

        public ProcessCoexistenceXpdmXmlException(String description) {
            super(description);
        }

        public ProcessCoexistenceXpdmXmlException(String description, Throwable t) {
            super(description, t);
        }

    }

    // ------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @XmlRootElement(name = "ProcessCoexistenceXpdmXmlServiceStatus")
    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        /**
         * Holds the structure produced by the run, or the passed-in or stored one when the run was
         * skipped; the private setter is reachable only from the enclosing service.
         */
        private XpdmXml resultXpdmXml;

        public XpdmXml getResultXpdmXml() {
            return resultXpdmXml;
        }

        private void setResultXpdmXml(XpdmXml resultXpdmXml) {
            this.resultXpdmXml = resultXpdmXml;
        }

        public ServiceStatus(Activity activity, String structureId, OperationContext parentContext,
                             Report report) {
            super(activity, structureId, parentContext, report);
        }
    }

    /**
     * Removing a file object also removes its FileRef when it has one, reporting both under the
     * same reason.
     */
    private void removeXpdmObjectWithFileRef(XpdmXml xpdmXml, XpdmFileObject fileObject, String reason) {
        xpdmXml.remove(fileObject);
        report.coexCheckRemovedObject(fileObject, reason);

        FileRef doc2Ref = fileObject.getFileRef();
        if (doc2Ref != null) {
            xpdmXml.remove(doc2Ref);
            report.coexCheckRemovedObject(doc2Ref, reason);
        }
    }

    /**
     * Maps the product's revision family id and revision index to an existing external id through
     * the adapter. Only if one is found is its Exist record fetched, and the product counts as
     * controlled only when that record's owner is TDX. A null or empty id, or no record, gives
     * false.
     */
    private boolean productIsV6Controlled(OperationContext context, Product product) {
        String familyInternalID = product.getRevisionFamilyId();
        String revIndex = product.getRevisionIndex();
        String xidProd = context.getTransactionContext().getAdapter().getProduct().getExistingV6XidForFamilyInfo(familyInternalID, revIndex);
        if (!StringUtil.isNullOrEmpty(xidProd)) {
            Exist.ExistData exist = context.getTransactionContext().getAdapter().getExist().get(new String[]{xidProd})[0];
            return exist != null && exist.owner == Exist.Owner.TDX;
        }
        return false;
    }

    /**
     * Same test as productIsV6Controlled, but the id comes from the adapter's document lookup, and
     * it is applied to representations and documents.
     */
    private boolean datasetIsV6Controlled(OperationContext context, XpdmFileObject fileObject) {
        String familyInternalID = fileObject.getRevisionFamilyId();
        String revIndex = fileObject.getRevisionIndex();
        String xid = context.getTransactionContext().getAdapter().getDocument()
                .getExistingV6ExternalIDForFamilyInfo(familyInternalID, revIndex);
        if (!StringUtil.isNullOrEmpty(xid)) {
            Exist.ExistData exist = context.getTransactionContext().getAdapter().getExist().get(new String[]{xid})[0];
            return exist != null && exist.owner == Exist.Owner.TDX;
        }
        return false;
    }
}
