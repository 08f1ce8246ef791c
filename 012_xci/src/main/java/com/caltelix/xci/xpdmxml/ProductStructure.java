/*
 * Groups the objects of one product structure and tracks which products are its roots. Each put,
 * remove and getAll call forwards to the model reached through getXpdmXml, so the structure itself
 * stores only root ids, a remove mode, a level limit, a name and a file copy map. Roots are kept
 * as internal ids and turned back into products on each getRoots call, so a root id only yields a
 * product while the model holds a Product under that id.
 */
package com.caltelix.xci.xpdmxml;

import com.caltelix.xci.commons.StringUtil;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductStructure", propOrder = {})
public class ProductStructure extends XpdmXmlNode {
	/**
	 * the internal Ids of the root products of the structure
	 */
	private final Set<String> rootInternalIds = new TreeSet<>();
	private boolean bRemoveExistingNotProvided = false;
	// Starts at -1 until setMaxLevel runs; this class does not interpret the value.
	private int maxLevel = -1;
	private String  structureName;
	
    // Public and mutable: callers fill and read it directly, and none of the methods here touch
    // it.
    public final Map<String, String> vCopyFileToFromList = new HashMap<>();

	/** basic constructor */
	protected ProductStructure() {
		super();
	}

	/** Add model object */
	public void put(final Product obj) {
		getXpdmXml().put(obj);
	}

	/** Remove model object */
	public void remove(final Product obj) {
		getXpdmXml().remove(obj);
	}

	/** Add model object */
	public void put(final Fastener obj) {
		getXpdmXml().put(obj);
	}

	/** Remove model object */
	public void remove(final Fastener obj) {
		getXpdmXml().remove(obj);
	}

	/** Add model object */
	public void put(final ProductInst obj) {
		getXpdmXml().put(obj);
	}

	/** Remove model object */
	public void remove(final ProductInst obj) {
		getXpdmXml().remove(obj);
	}

	/** Add model object */
	public void put(final FastenerInst obj) {
		getXpdmXml().put(obj);
	}

	/** Remove model object */
	public void remove(final FastenerInst obj) {
		getXpdmXml().remove(obj);
	}

	/** Add model object */
	public void put(final Rep3D obj) {
		getXpdmXml().put(obj);
	}

	/** Add model object */
	public void put(final Rep3DInst obj) {
		getXpdmXml().put(obj);
	}
	
	/** Add model object */
	public void put(final Drawing obj) {
		getXpdmXml().put(obj);
	}
	
	/** Add model object */
	public void put(final DrawingInst obj) {
		getXpdmXml().put(obj);
	}


	/** put a root product */
	public void putRoot(final Product obj) {
		// Putting first means the root is in the model before its id is recorded. The product must
		// already have an internal id, otherwise the sorted set throws after the put has already
		// happened.
		put(obj);
		rootInternalIds.add(obj.getInternalId());
	}

	/** add the internal Id of a root product */
	public void addRootObid(String internalId) {
		// Null or empty ids are ignored, so the set never receives them from this path.
		if (StringUtil.isNullOrEmpty(internalId) == false) {
			rootInternalIds.add(internalId);
		}
	}

	/** get the root products of the product structure */
	public List<Product> getRoots() {
		// Sized for the case where every id resolves; the list can come out shorter.
		final List<Product> roots = new ArrayList<>(rootInternalIds.size());

		for (String internalId : rootInternalIds) {
			final Product product = getXpdmXml().get(Product.class, internalId);
			// Ids with no matching Product in the model are skipped, for example ones added
			// through addRootObid or removed later. Three stored ids with one missing therefore
			// give two roots.
			if (product != null)
				roots.add(product);
		}

		return roots;
	}
	

	/**
	 * @return the bRemoveExistingNotProvided
	 */
	public boolean isRemoveExistingNotProvidedMode() {
		return bRemoveExistingNotProvided;
	}

	/**
	 * @param bRemoveExistingNotProvided
	 *            the bRemoveExistingNotProvided to set
	 */
	public void setRemoveExistingNotProvidedMode(boolean bRemoveExistingNotProvided) {
		this.bRemoveExistingNotProvided = bRemoveExistingNotProvided;
	}

	public String getUpdateChildMode() {
		// Turns the flag into a mode name: true gives "RemoveExistingNotProvided", and false, the
		// default, gives "IgnoreExistingNotProvided".
		return bRemoveExistingNotProvided ? "RemoveExistingNotProvided" : "IgnoreExistingNotProvided";
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}
	

	public void setStructureName(String structureName) {
		this.structureName = structureName;
		
	}
	
	public String getStructureName() {
		return this.structureName;
	}
	
	public List<Product> getAllProducts() {
		// Delegates to the model. This getter and the ones below return whatever getAll gives for
		// the class, without limiting the result to the roots.
		return this.getXpdmXml().getAll(Product.class);
	}
	
	public List<ProductInst> getAllProductInsts() {
		return this.getXpdmXml().getAll(ProductInst.class);
	}
	
	public List<Fastener> getAllFasteners() {
		return this.getXpdmXml().getAll(Fastener.class);
	}
	
	public List<FastenerInst> getAllFastenerInsts() {
		return this.getXpdmXml().getAll(FastenerInst.class);
	}
	
	public List<Rep3DInst> getAllRep3DInsts() {
		return this.getXpdmXml().getAll(Rep3DInst.class);
	}
	
	public List<Rep3D> getAllRep3Ds() {
		return this.getXpdmXml().getAll(Rep3D.class);
	}
	
	public List<DrawingInst> getAllDrawingInsts() {
		return this.getXpdmXml().getAll(DrawingInst.class);
	}

	public List<Drawing> getAllDrawings() {
		return this.getXpdmXml().getAll(Drawing.class);
	}

	public List<Document> getAllDocuments() {
		return this.getXpdmXml().getAll(Document.class);
	}

	public List<GenericDocument> getAllGenericDocuments() {
		return this.getXpdmXml().getAll(GenericDocument.class);
	}

	public List<DocumentReferenceRelationship> getAllDocumentReferenceRelationships() {
		return this.getXpdmXml().getAll(DocumentReferenceRelationship.class);
	}
}
