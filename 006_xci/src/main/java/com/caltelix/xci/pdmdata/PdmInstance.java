/*
 * Holds the data of one PDM instance, the link from a parent to a child part revision, as mutable
 * fields set and read through plain accessors. Equality, hash code and custom attributes come from
 * PdmObject and are keyed by the uid passed to the protected constructor.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;

/**
 * Representation of a PDM Instance, the relation of two pdmPartRevisions.
 *
 */
public class PdmInstance extends PdmObject implements Serializable {

	private static final long serialVersionUID = -1074418807601310373L;

	String matrix;
	String instanceName;
	/**
	 * Read and written through getLastSaveDate and setLastSaveDate.
	 */
	String lsd;
	String creationDate;
	String orderNumber;
	PdmPartRevision parent;
	PdmPartRevision child;
	String[] occurrenceConfiguration;
	String instanceThreadUid;
	
	/**
	 * Protected, so instances are created only from this package or from subclasses.
	 */
	protected PdmInstance(String uid) {
		super(uid);
	}

	public String getMatrix() {
		return this.matrix;
	}

	public void setMatrix(String matrix) {
		this.matrix = matrix;
	}

	public String getInstanceName() {
		return this.instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public PdmPartRevision getParent() {
		return this.parent;
	}

	public void setParent(PdmPartRevision parent) {
		this.parent = parent;
	}

	public PdmPartRevision getChild() {
		return this.child;
	}

	public void setChild(PdmPartRevision child) {
		this.child = child;
	}

	public String getLastSaveDate() {
		return this.lsd;
	}

	public void setLastSaveDate(String lsd) {
		this.lsd = lsd;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreationDate() {
		return this.creationDate;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	public String getOrderNumber() {
		return this.orderNumber;
	}
	
	@Override
	public String toString() {
		// With uid "u1" and instanceName "Bolt" this returns "PdmInstance[u1] Bolt"; a null name
		// appears as "null".
		return super.toString() + " " + this.instanceName;
	}

	/**
	 * Stores the caller's array reference as is, so later changes to that array show through the
	 * getter.
	 */
	public void setOccurrenceConfiguration(String[] occurrenceConfiguration) {
		this.occurrenceConfiguration = occurrenceConfiguration;
	}

	public String[] getOccurrenceConfiguration() {
		return this.occurrenceConfiguration;
	}

	public String getInstanceThreadUid() {
		return this.instanceThreadUid;
	}

	public void setInstanceThreadUid(String instanceThreadUid) {
		this.instanceThreadUid = instanceThreadUid;
	}
}
