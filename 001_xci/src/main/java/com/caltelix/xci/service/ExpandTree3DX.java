/*
 * Builds an in-memory tree for an expanded product structure, starting from one root product node
 * that wraps an IEnoviaObject revision. Product nodes hold ordered lists of child-product instance
 * links and document instance links, and every node or link keeps two separate status/message
 * pairs, xciDb and PDM, which start as UNKNOWN. The outer class acts as the factory: its four
 * new... methods increment shared counters, and product and document nodes take the running object
 * count as their id suffix. A map keyed by "name-revision" caches PDM model objects;
 * storePdmObjInCache writes to it and getPdmObject reads from it. Callers set all data, status and
 * messages through setters, and nothing here derives them.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inner classes are non-static, so each node belongs to the tree instance that created it. Its
 * factory methods are the only code shown that constructs nodes, because the inner constructors
 * are private.
 */
public class ExpandTree3DX {

    /**
     * Counts product and document nodes made by the factory methods, including the root, and also
     * supplies their id suffix.
     */
    private int objectCount = 0;
    /**
     * Counts product and document instance links made by the factory methods.
     */
    private int objectInstanceCount = 0;

    /**
     * Created once in the constructor and never replaced.
     */
    private final ExpandTreeProductObject rootObject;


    /**
     * Cache for PDM Objects, keyed by "name-revision"
     */
    Map<String, IPdmModelObject> cacheForPdmObjects = new HashMap<String, IPdmModelObject>();

    /**
     * The root is made through the factory, so objectCount becomes 1 and the root's id is always
     * "ETP-1".
     */
    public ExpandTree3DX(IEnoviaObject objProductVersion) {
        rootObject = newExpandTreeProductObject(objProductVersion);
    }

    /**
     * The lookup key is the part id and revision joined by a dash, so partId "A100" with revision
     * "B" becomes "A100-B". Returns null if no entry was stored. A null part id concatenates as
     * "null", so both ids must be set before storing or looking up. Products and documents share
     * this key space.
     */
    IPdmModelObject getPdmObject(ExpandTreeProductObject expObj) {
        return cacheForPdmObjects.get(expObj.getPartId() + "-" + expObj.getRevisionId());
    }


    /**
     * Status codes used for the xciDb and PDM checks of every node and link.
     */
    public enum ExpandTreeStatus {

        /**
         * Numeric codes: SUCCESS is 0, FAILED is 15, and UNKNOWN is 255. UNKNOWN is the initial
         * state of each status field.
         */
        UNKNOWN(255), SUCCESS(0), FAILED(0x0f);

        private int val;

        /**
         * Caches values() once, because each values() call returns a fresh array copy.
         */
        private final static ExpandTreeStatus[] VALUES = values();

        /**
         * Overloads the implicit valueOf(String) and maps a numeric code back to its constant by a
         * linear scan. For example, 15 yields FAILED, and 1 throws IllegalArgumentException
         * because no constant carries that code.
         */
        public static ExpandTreeStatus valueOf(int val) {
            for (ExpandTreeStatus eSTatus : VALUES) {
                if (eSTatus.getValue() == val) {
                    return eSTatus;
                }
            }
            throw new IllegalArgumentException("unknown value (" + val + ") for ExpandTreeStatus enum");
        }

        /**
         * Konstruktor zum Erstellen einer Status Instanz.
         */
        private ExpandTreeStatus(final int val) {
            this.val = val;
        }

        /**
         * @return den Integerwert des Status
         */
        public int getValue() {
            return val;
        }

    }


    /**
     * Reflects only objects created through the factory methods, including the root.
     */
    public int getObjectCount() {
        return objectCount;
    }

    public int getObjectInstanceCount() {
        return objectInstanceCount;
    }


    public ExpandTreeProductObject getRootObject() {
        return rootObject;
    }

    /**
     * Only counts and creates the link. The caller must still pass it to the parent's addChild, or
     * it never appears in the tree.
     */
    public ExpandTreeProductInstObject newExpandTreeProductInstObject(IEnoviaObject enoInstance, ExpandTreeProductObject child) {
        objectInstanceCount++;
        return new ExpandTreeProductInstObject(enoInstance, child);
    }

    /**
     * The counter is incremented before construction, so ids start at 1 and product and document
     * nodes draw from one sequence. For example, the root is ETP-1, a following document is ETD-2,
     * and the next product is ETP-3.
     */
    public ExpandTreeProductObject newExpandTreeProductObject(IEnoviaObject enoRevision) {
        objectCount++;
        return new ExpandTreeProductObject(enoRevision, objectCount);
    }

    /**
     * Uses the same counter as product nodes but gives the id the "ETD-" prefix. The caller must
     * attach the document through an instance link.
     */
    public ExpandTreeDocumentObject newExpandTreeDocumentObject(IEnoviaObject enoRevision) {
        objectCount++;
        return new ExpandTreeDocumentObject(enoRevision, objectCount);
    }

    /**
     * Counts the link in objectInstanceCount. The caller must still add it to a product with
     * addDocument.
     */
    public ExpandTreeDocumentInstObject newExpandTreeDocumentInstObject(ExpandTreeDocumentObject document) {
        objectInstanceCount++;
        return new ExpandTreeDocumentInstObject(document);
    }

    /**
     * Represents one occurrence of a child product under a parent, holding per-occurrence data
     * such as instance name, location and child order next to the shared child node.
     */
    public class ExpandTreeProductInstObject {
        private IEnoviaObject instance;
        private ExpandTreeProductObject child;
        private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
        private String xciDbStatusMessage = null;
        private ExpandTreeStatus pdmStatus = ExpandTreeStatus.UNKNOWN;
        private String pdmStatusMessage = null;

        /**
         * Stored as text exactly as set, and not used for sorting anywhere here.
         */
        private String childOrder;

        private ProductInstance.ProductInstanceData productInstData = null;

        private String location;
        private String instanceName;

        /**
         * Private, so new links come from newExpandTreeProductInstObject, which keeps
         * objectInstanceCount in step.
         */
        private ExpandTreeProductInstObject(IEnoviaObject enoInstance, ExpandTreeProductObject child) {
            instance = enoInstance;
            this.child = child;
        }

        /**
         * Alias of getChildObject and returns the same node.
         */
        public ExpandTreeProductObject getChild() {
            return getChildObject();
        }

        public ExpandTreeProductObject getChildObject() {
            return child;
        }

        public IEnoviaObject getInstance() {
            return instance;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public String getLocation() {
            return location;
        }

        public ProductInstance.ProductInstanceData getProductInstData() {
            return productInstData;
        }

        public ExpandTreeStatus getPdmStatus() {
            return pdmStatus;
        }

        public String getPdmStatusMessage() {
            return pdmStatusMessage;
        }

        public ExpandTreeStatus getXciDbStatus() {
            return xciDbStatus;
        }

        public String getXciDbStatusMessage() {
            return xciDbStatusMessage;
        }

        /**
         * Writes the same field as setProductInstData, so whichever setter runs last wins.
         */
        public void setDbData(ProductInstance.ProductInstanceData productInstData) {
            this.productInstData = productInstData;
        }

        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setProductInstData(ProductInstance.ProductInstanceData productInstData) {
            this.productInstData = productInstData;
        }

        public void setPdmStatus(ExpandTreeStatus status) {
            pdmStatus = status;
        }

        public void setPdmStatusMessage(String errmsg) {
            pdmStatusMessage = errmsg;
        }

        public void setXciDbStatus(ExpandTreeStatus status) {
            xciDbStatus = status;
        }

        public void setXciDbStatusMessage(String errmsg) {
            xciDbStatusMessage = errmsg;
        }

        public String getChildOrder() {
            return childOrder;
        }

        public void setChildOrder(String childOrder) {
            this.childOrder = childOrder;
        }
    }

    /**
     * Represents one product revision. Several instance links may point to the same node, and its
     * children and documents keep insertion order.
     */
    public class ExpandTreeProductObject {
        private IPdmModelObject pdmModelObject;
        private final IEnoviaObject enoRevision;
        private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
        private String xciDbStatusMessage = null;
        private ExpandTreeStatus pdmStatus = ExpandTreeStatus.UNKNOWN;
        private String pdmStatusMessage = null;
        /**
         * Holds the outgoing links to child products in the order addChild was called. The list is
         * final, so it is never replaced, only appended to.
         */
        private final List<ExpandTreeProductInstObject> childList = new ArrayList<ExpandTreeProductInstObject>();
        private Product.ProductData productData = null;
        private String location = null;

        private final List<ExpandTreeDocumentInstObject> documentList = new ArrayList<ExpandTreeDocumentInstObject>();
        private String display = null;
        private String revisionId = null;
        private String partId = null;
        private String partType = null;


        /**
         * Fixed at construction as "ETP-" plus the object count at that moment, for example
         * "ETP-1" for the root.
         */
        private final String objectId;

        private ExpandTreeProductObject(IEnoviaObject enoRevision, int objectCount) {
            this.enoRevision = enoRevision;
            this.objectId = "ETP-" + objectCount;
        }


        public void addChild(ExpandTreeProductInstObject child) {
            childList.add(child);
        }

        /**
         * Returns a new array on every call. Reordering or replacing entries in it leaves the
         * node's list unchanged, but the link objects themselves are shared.
         */
        public ExpandTreeProductInstObject[] getChildren() {
            return childList.toArray(new ExpandTreeProductInstObject[childList.size()]);
        }

        public void addDocument(ExpandTreeDocumentInstObject doc) {
            documentList.add(doc);
        }

        /**
         * Same copy behaviour as getChildren, but for document links.
         */
        public ExpandTreeDocumentInstObject[] getDocuments() {
            return documentList.toArray(new ExpandTreeDocumentInstObject[documentList.size()]);
        }

        public String getDisplay() {
            return display;
        }

        public String getLocation() {
            return location;
        }

        public String getPartId() {
            return partId;
        }


        public Product.ProductData getProductData() {
            return productData;
        }


        public String getRevisionId() {
            return revisionId;
        }

        public ExpandTreeStatus getPdmStatus() {
            return pdmStatus;
        }

        public String getPdmStatusMessage() {
            return pdmStatusMessage;
        }


        public ExpandTreeStatus getXciDbStatus() {
            return xciDbStatus;
        }

        public String getXciDbStatusMessage() {
            return xciDbStatusMessage;
        }

        /**
         * Set by callers. storePdmObjInCache reads this field directly, so the cache only gets an
         * entry once it is non-null.
         */
        public IPdmModelObject getPdmObject() {
            return pdmModelObject;
        }

        public void setPdmObject(IPdmModelObject pdmObj) {
            this.pdmModelObject = pdmObj;
        }

        public void setDbData(Product.ProductData productData) {
            this.productData = productData;
        }


        /**
         * The parameter is named productId, but it is stored as the display text.
         */
        public void setDisplay(String productId) {
            this.display = productId;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setPartId(String partId) {
            this.partId = partId;
        }


        public void setRevisionId(String revisionId) {
            this.revisionId = revisionId;
        }

        public void setPdmStatus(ExpandTreeStatus status) {
            pdmStatus = status;
        }

        public void setPdmStatusMessage(String errmsg) {
            pdmStatusMessage = errmsg;
        }

        public void setXciDbStatus(ExpandTreeStatus status) {
            xciDbStatus = status;
        }

        public void setXciDbStatusMessage(String errmsg) {
            xciDbStatusMessage = errmsg;
        }

        public IEnoviaObject getEnoRevision() {
            return enoRevision;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getPartType() {
            return partType;
        }

        public void setPartType(String partType) {
            this.partType = partType;
        }

    }

    /**
     * Links a product to one document node. Unlike the product link, it carries no IEnoviaObject
     * instance of its own.
     */
    public class ExpandTreeDocumentInstObject {
        private ExpandTreeDocumentObject document;
        private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
        private String xciDbStatusMessage = null;
        private ExpandTreeStatus pdmStatus = ExpandTreeStatus.UNKNOWN;
        private String pdmStatusMessage = null;

        private DocumentInstance.DocumentInstanceData instanceData;

        private String location;
        private String instanceName = null;

        /**
         * Private, so links come from newExpandTreeDocumentInstObject, which counts them.
         */
        private ExpandTreeDocumentInstObject(ExpandTreeDocumentObject document) {
            this.document = document;
        }

        public ExpandTreeDocumentObject getDocument() {
            return getDocumentObject();
        }

        public ExpandTreeDocumentObject getDocumentObject() {
            return document;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public String getLocation() {
            return location;
        }

        public DocumentInstance.DocumentInstanceData getDocumentInstData() {
            return instanceData;
        }

        public ExpandTreeStatus getPdmStatus() {
            return pdmStatus;
        }

        public String getPdmStatusMessage() {
            return pdmStatusMessage;
        }

        public ExpandTreeStatus getXciDbStatus() {
            return xciDbStatus;
        }

        public String getXciDbStatusMessage() {
            return xciDbStatusMessage;
        }

        /**
         * Sets instanceData, the field that getDocumentInstData returns.
         */
        public void setDbData(DocumentInstance.DocumentInstanceData instanceData) {
            this.instanceData = instanceData;
        }

        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setPdmStatus(ExpandTreeStatus status) {
            pdmStatus = status;
        }

        public void setPdmStatusMessage(String errmsg) {
            pdmStatusMessage = errmsg;
        }

        public void setXciDbStatus(ExpandTreeStatus status) {
            xciDbStatus = status;
        }

        public void setXciDbStatusMessage(String errmsg) {
            xciDbStatusMessage = errmsg;
        }
    }

    /**
     * Represents one document revision. Its PDM cache key uses documentName instead of a part id.
     */
    public class ExpandTreeDocumentObject {
        private IPdmModelObject pdmModelObject;
        private final IEnoviaObject enoRevision;
        private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
        private String xciDbStatusMessage = null;
        private ExpandTreeStatus pdmStatus = ExpandTreeStatus.UNKNOWN;
        private String pdmStatusMessage = null;
        private Document.DocumentData documentData = null;
        private String location = null;
        private String display = null;
        private String revisionId = null;
        private String documentName = null;
        private String documentType = null;


        private final String objectId;

        /**
         * The id takes the "ETD-" prefix but the same shared counter, so document and product ids
         * never repeat a number.
         */
        private ExpandTreeDocumentObject(IEnoviaObject enoRevision, int objectCount) {
            this.enoRevision = enoRevision;
            this.objectId = "ETD-" + objectCount;
        }

        public String getDisplay() {
            return display;
        }

        public String getLocation() {
            return location;
        }

        public String getDocumentName() {
            return documentName;
        }


        public Document.DocumentData getDocumentData() {
            return documentData;
        }


        public String getRevisionId() {
            return revisionId;
        }

        public ExpandTreeStatus getPdmStatus() {
            return pdmStatus;
        }

        public String getPdmStatusMessage() {
            return pdmStatusMessage;
        }


        public ExpandTreeStatus getXciDbStatus() {
            return xciDbStatus;
        }

        public String getXciDbStatusMessage() {
            return xciDbStatusMessage;
        }

        /**
         * Delegates to setPdmModelObject, so both setters write one field.
         */
        public void setPdmObject(IPdmModelObject pdmObj) {
            setPdmModelObject(pdmObj);
        }

        /**
         * Delegates to getPdmModelObject and returns the same object.
         */
        public IPdmModelObject getPdmObject() {
            return getPdmModelObject();
        }

        /**
         * The parameter is named productData, but the value is stored as documentData.
         */
        public void setDbData(Document.DocumentData productData) {
            this.documentData = productData;
        }


        public void setDisplay(String productId) {
            this.display = productId;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setDocumentName(String documentName) {
            this.documentName = documentName;
        }


        public void setRevisionId(String revisionId) {
            this.revisionId = revisionId;
        }

        public void setPdmStatus(ExpandTreeStatus status) {
            pdmStatus = status;
        }

        public void setPdmStatusMessage(String errmsg) {
            pdmStatusMessage = errmsg;
        }

        public void setXciDbStatus(ExpandTreeStatus status) {
            xciDbStatus = status;
        }

        public void setXciDbStatusMessage(String errmsg) {
            xciDbStatusMessage = errmsg;
        }

        public IEnoviaObject getEnoRevision() {
            return enoRevision;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getDocumentType() {
            return documentType;
        }

        public void setDocumentType(String documentType) {
            this.documentType = documentType;
        }

        public IPdmModelObject getPdmModelObject() {
            return pdmModelObject;
        }

        public void setPdmModelObject(IPdmModelObject pdmModelObject) {
            this.pdmModelObject = pdmModelObject;
        }
    }

    /**
     * Package-private. It skips a null node or a node without a PDM object. The key matches the
     * one getPdmObject builds from partId and revisionId, so both must be set before this call.
     * Storing again under the same key replaces the earlier entry.
     */
    void storePdmObjInCache(ExpandTreeProductObject treeNode) {
        if (treeNode != null && treeNode.pdmModelObject != null) {
            cacheForPdmObjects.put(treeNode.getPartId() + "-" + treeNode.getRevisionId(), treeNode.pdmModelObject);
        }
    }

    /**
     * Keys by documentName and revision, for example "Drawing1-A". The only lookup shown,
     * getPdmObject, builds its key from a product node, so it finds this entry only when that
     * product's part id equals the document name and the revisions match.
     */
    public void storePdmObjInCache(ExpandTreeDocumentObject document) {
        if (document != null && document.pdmModelObject != null) {
            cacheForPdmObjects.put(document.getDocumentName() + "-" + document.getRevisionId(), document.pdmModelObject);
        }
    }

}
