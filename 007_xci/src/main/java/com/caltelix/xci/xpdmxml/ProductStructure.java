/*
 * Presents a product structure as a view over the shared store reached through getXpdmXml(). The
 * put and remove calls pass objects straight to that store, and the getAll methods read them back
 * by class. Alongside the store it keeps its own set of root internal ids, the remove-or-ignore
 * flag for children that are not provided, a maximum level and a structure name. Roots are
 * resolved only when asked for, so an id yields a Product in getRoots only once that product is in
 * the store.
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

/**
 * With field access JAXB binds every non-static, non-transient field, including the private ones
 * here, and the empty propOrder leaves element order unconstrained.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductStructure", propOrder = {})
public class ProductStructure extends XpdmXmlNode {

	// Sorted and free of duplicates, so getRoots lists roots in id order and repeated
	// registrations collapse; a TreeSet with natural ordering also rejects a null id with a
	// NullPointerException.
	private final Set<String> rootInternalIds = new TreeSet<String>();
	private boolean bRemoveExistingNotProvided = false;
	private int maxLevel = -1;
	private String structureName;

	// xcicopy data
	public final Map<String, String> vCopyFileToFromList = new HashMap<String, String>();

	protected ProductStructure() {
	}

	public void put(Product product) {
		getXpdmXml().put(product);
	}

	public void remove(Product product) {
		getXpdmXml().remove(product);
	}

	public void put(Fastener fastener) {
		getXpdmXml().put(fastener);
	}

	public void remove(Fastener fastener) {
		getXpdmXml().remove(fastener);
	}

	public void put(ProductInst inst) {
		getXpdmXml().put(inst);
	}

	public void remove(ProductInst inst) {
		getXpdmXml().remove(inst);
	}

	public void put(FastenerInst inst) {
		getXpdmXml().put(inst);
	}

	public void remove(FastenerInst inst) {
		getXpdmXml().remove(inst);
	}

	public void put(Rep3D d) {
		getXpdmXml().put(d);
	}

	public void put(Rep3DInst inst) {
		getXpdmXml().put(inst);
	}

	public void put(Drawing drawing) {
		getXpdmXml().put(drawing);
	}

	public void put(DrawingInst inst) {
		getXpdmXml().put(inst);
	}

	/**
	 * Adds the product and registers it as a root.
	 *
	 * @param product
	 */
	public void putRoot(Product product) {
		// The product is stored before its id is recorded, so a failing put leaves no root without
		// a product; its internal id must not be null.
		this.put(product);
		rootInternalIds.add(product.getInternalId());
	}

	/**
	 * Registers a root by its internal id; null or empty ids are ignored.
	 *
	 * @param objectId
	 */
	public void addRootObid(String objectId) {
		// Only records the id; the matching Product must be put into the store separately, or
		// getRoots will skip it.
		if (!StringUtil.isNullOrEmpty(objectId))
			rootInternalIds.add(objectId);
	}

	/**
	 * @return list of root elements
	 */
	public List<Product> getRoots() {
		List<Product> rootElements = new ArrayList<Product>(rootInternalIds.size());
		for (String rootInternalId : rootInternalIds) {
			// Ids with no stored Product are skipped, so with ids A and B registered but only A
			// put, the list holds one element.
			Product p = getXpdmXml().get(Product.class, rootInternalId);
			if (p != null) {
				rootElements.add(p);
			}
		}

		return rootElements;
	}

	public boolean isRemoveExistingNotProvidedMode() {
		return bRemoveExistingNotProvided;
	}

	public void setRemoveExistingNotProvidedMode(boolean removeExistingNotProvidedMode) {
		bRemoveExistingNotProvided = removeExistingNotProvidedMode;
	}

	/**
	 * @return update child mode, possibilities are RemoveExistingNotProvided or
	 *         IgnoreExistingNotProvided
	 */
	public String getUpdateChildMode() {
		// The flag defaults to false, which yields IgnoreExistingNotProvided.
		if (bRemoveExistingNotProvided)
			return "RemoveExistingNotProvided";
		return "IgnoreExistingNotProvided";
	}

	/**
	 * Defines the maximum level to be checked in structure import mode.
	 *
	 * @param maxLevel maximum level to modify beneath
	 */
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	/**
	 * @return the max level, -1 if not set
	 */
	public int getMaxLevel() {
		return maxLevel;
	}

	public void setStructureName(String structureName) {
		this.structureName = structureName;
	}

	public String getStructureName() {
		return structureName;
	}

	public List<Product> getAllProducts() {
		return getXpdmXml().getAll(Product.class);
	}

	public List<ProductInst> getAllProductInsts() {
		return getXpdmXml().getAll(ProductInst.class);
	}

	public List<Fastener> getAllFasteners() {
		return getXpdmXml().getAll(Fastener.class);
	}

	public List<FastenerInst> getAllFastenerInsts() {
		return getXpdmXml().getAll(FastenerInst.class);
	}

	public List<Rep3DInst> getAllRep3DInsts() {
		return getXpdmXml().getAll(Rep3DInst.class);
	}

	public List<Rep3D> getAllRep3Ds() {
		return getXpdmXml().getAll(Rep3D.class);
	}

	public List<DrawingInst> getAllDrawingInsts() {
		return getXpdmXml().getAll(DrawingInst.class);
	}

	public List<Drawing> getAllDrawings() {
		return getXpdmXml().getAll(Drawing.class);
	}

	public List<Document> getAllDocuments() {
		return getXpdmXml().getAll(Document.class);
	}

	public List<GenericDocument> getAllGenericDocuments() {
		return getXpdmXml().getAll(GenericDocument.class);
	}

	public List<DocumentReferenceRelationship> getAllDocumentReferenceRelationships() {
		return getXpdmXml().getAll(DocumentReferenceRelationship.class);
	}

	public List<CADRelationship> getAllCADRelationships() {
		return getXpdmXml().getAll(CADRelationship.class);
	}
}
