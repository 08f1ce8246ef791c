/*
 * Holds a part revision's number, revision and part uid, plus three uid-keyed collections: child
 * instances forming the product structure, documents linked through
 * PdmObjectManager.addPartDocument, and a separate set of empty documents added directly.
 * removeExpandedDocuments clears only the linked documents, leaving the empty ones in place.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PdmPartRevision extends PdmWorkObject implements Serializable {

	private static final long serialVersionUID = -6162894230455436536L;

	Map<String, PdmInstance> childInstances = new HashMap<String, PdmInstance>();
	Map<String, PdmDocument> documents = new HashMap<String, PdmDocument>();
	Map<String, PdmDocument> emptyDocuments = new HashMap<String, PdmDocument>();

	protected String partNumber;
	protected String revision;
	protected String partUid;

	protected PdmPartRevision(String uid) {
		super(uid);
	}

	/**
	 * An instance uid already present is not replaced, but the child is set on the passed instance
	 * every time, so re-adding can re-point an existing instance.
	 */
	protected void addChildInstance(PdmInstance instance, PdmPartRevision child) {
		if(!childInstances.containsKey(instance.getUid()))
			childInstances.put(instance.getUid(), instance);

		instance.setChild(child);
	}

	public PdmInstance[] getChildInstances() {

		return childInstances.values().toArray(new PdmInstance[childInstances.values().size()]);

	}

	public boolean containsDocument(PdmDocument doc) {

		if(documents.containsValue(doc))
			return true;

		return false;
	}

	public void addEmptyDocument(PdmDocument doc) {
		if(!emptyDocuments.containsValue(doc)) {
			emptyDocuments.put(doc.getUid(), doc);
		}
	}

	protected void addDocument(PdmDocument doc) {
		if(!documents.containsValue(doc)) {
			documents.put(doc.getUid(), doc);
		}
	}

	/**
	 * Clears only the linked documents; entries added through addEmptyDocument stay.
	 */
	public void removeExpandedDocuments() {
		documents.clear();
	}

	public PdmDocument[] getEmptyDocuments() {
		return emptyDocuments.values().toArray(new PdmDocument[emptyDocuments.values().size()]);
	}

	public PdmDocument[] getDocuments() {

		return documents.values().toArray(new PdmDocument[documents.values().size()]);
	}

	/**
	 * True only when the stored instance with this uid points to a child equal to part; a matching
	 * uid with a null or different child yields false.
	 */
	public boolean containsInstance(PdmInstance instance, PdmPartRevision part) {

		if(childInstances.containsKey(instance.getUid())) {
			PdmPartRevision childPart = childInstances.get(instance.getUid()).getChild();

			if(childPart != null && childPart.equals(part)){
				return true;
			}

			return false;
		}

		return false;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getPartUid() {
		return partUid;
	}

	public void setPartUid(String partUid) {
		this.partUid = partUid;
	}


}
