/*
 * Builds and holds an in-memory tree of part revisions, their instances and their attached
 * documents, with each node carrying two separate status/message pairs (xciDb and v6), an optional
 * database row and, for product and document objects, an IEnoviaObject. The outer class owns the
 * root product node and creates every node through its new... factory methods, which count the
 * nodes and number product and document objects from one shared counter. Product objects hold the
 * instance entries that sit under them, and each instance entry points to the object it places.
 * Callers build the tree by creating nodes with the factories and linking them with addChild or
 * addDocument. Once a node's 3DX object is set, storeEnoObjInCache stores it in a shared map, and
 * get3DxObject reads it back later.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmPartRevision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandTreePdm {

	/**
	 * Created by the constructor through the counting factory, so the root is always the first
	 * object and its id is "ETP-1".
	 */
	private final ExpandTreeProductObject rootObject;

	/**
	 * One placement of a product object in the tree; the constructor is private, so nodes come
	 * only from newExpandTreeProductInstObject, and the name and location are set afterwards
	 * through setters and stay null until then.
	 */
	public class ExpandTreeProductInstObject {
		private String instanceName;
		private String location;
		private PdmInstance instance;
		private ExpandTreeProductObject childObject;
		private ProductInstance.ProductInstanceData productInstData = null;
		private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
		private String xciDbStatusMessage = null;
		private ExpandTreeStatus v6Status = ExpandTreeStatus.UNKNOWN;
		private String v6StatusMessage = null;

		private ExpandTreeProductInstObject(PdmInstance instance,
				ExpandTreeProductObject object) {
			this.instance = instance;
			this.childObject = object;
		}

		/**
		 * Alias of getChildObject; both return the same reference.
		 */
		public ExpandTreeProductObject getChild() {
			return getChildObject();
		}

		public ExpandTreeProductObject getChildObject() {
			return childObject;
		}

		public PdmInstance getInstance() {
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

		public ExpandTreeStatus getV6Status() {
			return v6Status;
		}

		public String getV6StatusMessage() {
			return v6StatusMessage;
		}
		
		public ExpandTreeStatus getXciDbStatus() {
			return xciDbStatus;
		}
		
		public String getXciDbStatusMessage() {
			return xciDbStatusMessage;
		}
		
		/**
		 * Writes the same field as setProductInstData, so whichever of the two is called last
		 * wins.
		 */
		public void setDbData(ProductInstance.ProductInstanceData data) {
			productInstData = data;
		}

		public void setInstanceName(String name) {
			instanceName = name;
		}
		
		public void setLocation(String name) {
			location = name;
		}
		
		public void setProductInstData(ProductInstance.ProductInstanceData pid) {
			productInstData = pid;
		}

		public void setV6Status(ExpandTreeStatus status) {
			v6Status = status;
		}

		public void setV6StatusMessage(String message) {
			v6StatusMessage = message;
		}
		
		public void setXciDbStatus(ExpandTreeStatus status) {
			xciDbStatus = status;
		}
		
		public void setXciDbStatusMessage(String message) {
			xciDbStatusMessage = message;
		}

	}

	/**
	 * A document node keyed by its PdmDocument; a product refers to it through
	 * ExpandTreeDocumentInstObject entries, and several entries may point to one document object.
	 */
	public class ExpandTreeDocumentObject {
		private final PdmDocument document;
		private String location = null;
		private Document.DocumentData documentData = null;
		/**
		 * Read directly by the outer class's storeEnoObjInCache, not only through get3DXObject.
		 */
		private IEnoviaObject i3DxObject;
		
		private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
		private String xciDbStatusMessage = null;
		private ExpandTreeStatus v6Status = ExpandTreeStatus.UNKNOWN;
		private String v6StatusMessage = null;
		private final String objectId;

		private ExpandTreeDocumentObject(PdmDocument document, int objectId) {
			this.document = document;
			// Products and documents share objectCount, so ids are unique across both kinds; for
			// example, the root is ETP-1 and the next document created becomes ETD-2.
			this.objectId = "ETD-" + objectId;
		}

		public ExpandTreeStatus getV6Status() {
			return v6Status;
		}

		public void setV6Status(ExpandTreeStatus v6Status) {
			this.v6Status = v6Status;
		}

		public String getV6StatusMessage() {
			return v6StatusMessage;
		}

		public void setV6StatusMessage(String v6StatusMessage) {
			this.v6StatusMessage = v6StatusMessage;
		}

		public ExpandTreeStatus getXciDbStatus() {
			return xciDbStatus;
		}

		public void setXciDbStatus(ExpandTreeStatus xciDbStatus) {
			this.xciDbStatus = xciDbStatus;
		}

		public String getXciDbStatusMessage() {
			return xciDbStatusMessage;
		}

		public void setXciDbStatusMessage(String xciDbStatusMessage) {
			this.xciDbStatusMessage = xciDbStatusMessage;
		}

		public PdmDocument getDocument() {
			return document;
		}

		public String getObjectId() {
			return objectId;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public Document.DocumentData getDocumentData() {
			return documentData;
		}

		public void setDbData(Document.DocumentData data) {
			documentData = data;
		}

		public IEnoviaObject get3DXObject() {
			return i3DxObject;
		}

		public void set3DXObject(IEnoviaObject i3dxObject) {
			this.i3DxObject = i3dxObject;
		}
	}

	/**
	 * Links one document object into a product's document list and holds the status, name and
	 * database row for that link, not for the document itself.
	 */
	public class ExpandTreeDocumentInstObject {
		private ExpandTreeDocumentObject document;
		private String location;
		private DocumentInstance.DocumentInstanceData instanceData;
		
		private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
		private String xciDbStatusMessage = null;
		private ExpandTreeStatus v6Status = ExpandTreeStatus.UNKNOWN;
		private String v6StatusMessage = null;
		private String instanceName = null;

		private ExpandTreeDocumentInstObject(ExpandTreeDocumentObject document) {
			this.document = document;
		}

		/**
		 * Alias of getDocumentObject.
		 */
		public ExpandTreeDocumentObject getDocument() {
			return getDocumentObject();
		}

		public ExpandTreeDocumentObject getDocumentObject() {
			return document;
		}

		public String getLocation() {
			return location;
		}

		public ExpandTreeStatus getV6Status() {
			return v6Status;
		}

		public String getV6StatusMessage() {
			return v6StatusMessage;
		}

		public ExpandTreeStatus getXciDbStatus() {
			return xciDbStatus;
		}

		public String getXciDbStatusMessage() {
			return xciDbStatusMessage;
		}

		public String getInstanceName() {
			return this.instanceName;
		}

		public DocumentInstance.DocumentInstanceData getDbData() {
			return instanceData;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setV6Status(ExpandTreeStatus v6Status) {
			this.v6Status = v6Status;
		}

		public void setV6StatusMessage(String v6StatusMessage) {
			this.v6StatusMessage = v6StatusMessage;
		}

		public void setXciDbStatus(ExpandTreeStatus xciDbStatus) {
			this.xciDbStatus = xciDbStatus;
		}

		public void setXciDbStatusMessage(String xciDbStatusMessage) {
			this.xciDbStatusMessage = xciDbStatusMessage;
		}

		public void setInstanceName(String name) {
			this.instanceName = name;
		}

		public void setDbData(DocumentInstance.DocumentInstanceData data) {
			instanceData = data;

		}
	}

	/**
	 * A part revision node; its child and document lists only grow, through addChild and
	 * addDocument, and keep insertion order.
	 */
	public class ExpandTreeProductObject {
		private final PdmPartRevision revision;
		private final String objectId;
		private String location = null;
		private final List<ExpandTreeProductInstObject> childList = new ArrayList<>();
		private final List<ExpandTreeDocumentInstObject> documentList = new ArrayList<>();
		private Product.ProductData productData = null;
		private IEnoviaObject i3DxObject;
		
		private ExpandTreeStatus xciDbStatus = ExpandTreeStatus.UNKNOWN;
		private String xciDbStatusMessage = null;
		private ExpandTreeStatus v6Status = ExpandTreeStatus.UNKNOWN;
		private String v6StatusMessage = null;

		private ExpandTreeProductObject(PdmPartRevision revision, int objectId) {
			this.revision = revision;
			this.objectId = "ETP-" + objectId;
		}

		public void addChild(ExpandTreeProductInstObject child) {
			childList.add(child);
		}

		/**
		 * Copies the list into a new array on each call; changing the array does not change the
		 * list, but the elements are the same live objects.
		 */
		public ExpandTreeProductInstObject[] getChildren() {
			return childList
					.toArray(new ExpandTreeProductInstObject[childList.size()]);
		}

		public void addDocument(ExpandTreeDocumentInstObject document) {
			documentList.add(document);
		}

		public ExpandTreeDocumentInstObject[] getDocuments() {
			return documentList
					.toArray(new ExpandTreeDocumentInstObject[documentList
							.size()]);
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public Product.ProductData getProductData() {
			return productData;
		}

		public void setDbData(Product.ProductData data) {
			productData = data;
		}

		public ExpandTreeStatus getV6Status() {
			return v6Status;
		}

		public String getV6StatusMessage() {
			return v6StatusMessage;
		}

		public ExpandTreeStatus getXciDbStatus() {
			return xciDbStatus;
		}

		public String getXciDbStatusMessage() {
			return xciDbStatusMessage;
		}

		public IEnoviaObject get3DXObject() {
			return i3DxObject;
		}

		public void set3DXObject(IEnoviaObject i3dxObject) {
			this.i3DxObject = i3dxObject;
		}

		public void setV6Status(ExpandTreeStatus status) {
			v6Status = status;
		}

		public void setV6StatusMessage(String message) {
			v6StatusMessage = message;
		}

		public void setXciDbStatus(ExpandTreeStatus status) {
			xciDbStatus = status;
		}

		public void setXciDbStatusMessage(String message) {
			xciDbStatusMessage = message;
		}

		public PdmPartRevision getRevision() {
			return revision;
		}

		public String getObjectId() {
			return objectId;
		}
	}
	
	public enum ExpandTreeStatus {

		/**
		 * Each status carries a numeric code that valueOf(int) maps back to the constant; every
		 * node starts at UNKNOWN (255).
		 */
		UNKNOWN(255), SUCCESS(0), FAILED(15);
		private int val;
		
		ExpandTreeStatus(int value) {
			val = value;
		}
		
		public int getValue() {
			return val;
		}
		
		/**
		 * Caches values() once, because each call to values() allocates a new array.
		 */
		private static final ExpandTreeStatus[] VALUES = ExpandTreeStatus
				.values();

		/**
		 * Overloads the generated valueOf(String) with a lookup by code through a linear scan; for
		 * example, 15 returns FAILED and 7 throws IllegalArgumentException.
		 */
		public static ExpandTreeStatus valueOf(int value) {
			for (ExpandTreeStatus status : VALUES) {
				if (status.getValue() == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("unknown value (" + value + ") for ExpandTreeStatus enum");
		}
	}

	/**
	 * Counts product and document objects together and also supplies their id numbers; it is never
	 * decremented.
	 */
	private int objectCount = 0;
	/**
	 * Counts product and document instance entries together; it only gives a total and is not used
	 * for ids.
	 */
	private int objectInstanceCount = 0;
 
	/**
	 * Product entries are keyed by "partNumber-revision" and document entries by the document uid,
	 * and both share this one map.
	 */
	Map<String, IEnoviaObject> cacheForEnoviaObjects =
			new HashMap<String, IEnoviaObject>();

	/**
	 * The factory increments objectCount, so after construction getObjectCount already returns 1.
	 */
	public ExpandTreePdm(PdmPartRevision revision) {
        rootObject = newExpandTreeProductObject(revision);
    }

	/**
	 * Builds the same key as storeEnoObjInCache; for example, part "A100" revision "B" gives
	 * "A100-B". Returns null when nothing has been stored under that key.
	 */
	IEnoviaObject get3DxObject(ExpandTreeProductObject object) {
        return cacheForEnoviaObjects.get(object.getRevision().getPartNumber() + "-" + object.getRevision().getRevision());
    }

    /**
     * Looks up by the document uid, the key that storeEnoObjInCache uses for documents.
     */
    IEnoviaObject get3DxObject(ExpandTreeDocumentObject object) {
        return cacheForEnoviaObjects.get(object.getDocument().getUid());
    }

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
     * Only creates and counts the entry; the caller must still addChild it to the parent product,
     * or it stays outside the tree.
     */
    public ExpandTreeProductInstObject newExpandTreeProductInstObject(PdmInstance instance, ExpandTreeProductObject object) {
        objectInstanceCount++;
        return new ExpandTreeProductInstObject(instance, object);
    }

    /**
     * Increments before constructing, so ids start at 1 and follow creation order across products
     * and documents.
     */
    public ExpandTreeProductObject newExpandTreeProductObject(PdmPartRevision revision) {
        objectCount++;
        return new ExpandTreeProductObject(revision, objectCount);
    }

    /**
     * Counts the entry but does not attach it; the caller must pass it to the owning product's
     * addDocument.
     */
    public ExpandTreeDocumentInstObject newExpandTreeDocumentInstObject(ExpandTreeDocumentObject object) {
        objectInstanceCount++;
        return new ExpandTreeDocumentInstObject(object);
    }

    /**
     * Takes the next number from the shared counter, so a document created right after the root
     * gets ETD-2.
     */
    public ExpandTreeDocumentObject newExpandTreeDocumentObject(PdmDocument document) {
        objectCount++;
        return new ExpandTreeDocumentObject(document, objectCount);
    }

    /**
     * Skips a null object or an object with no 3DX object set; a second store under the same uid
     * overwrites the earlier entry.
     */
    void storeEnoObjInCache(ExpandTreeDocumentObject object) {
        if (object != null && object.i3DxObject != null) {
            cacheForEnoviaObjects.put(object.getDocument().getUid(), object.i3DxObject);
        }
    }

    /**
     * Uses the same "partNumber-revision" key as get3DxObject, so a revision seen again later in
     * the tree can reuse the cached 3DX object.
     */
    void storeEnoObjInCache(ExpandTreeProductObject object) {
        if (object != null && object.i3DxObject != null) {
            cacheForEnoviaObjects.put(object.getRevision().getPartNumber() + "-" + object.getRevision().getRevision(), object.i3DxObject);
        }
    }
}
