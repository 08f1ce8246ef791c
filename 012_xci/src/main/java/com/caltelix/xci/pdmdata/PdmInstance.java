/*
 * Represents one usage of a child part revision under a parent part revision, holding a placement
 * matrix, a name, an order number, an lsd value and an optional occurrence configuration as plain
 * stored fields. PdmPartRevision.addChildInstance sets the child link, and
 * PdmObjectManager.hasOccurrenceConfiguration reads the configuration array.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;

public class PdmInstance extends PdmObject implements Serializable {

	private static final long serialVersionUID = -1074418807601310373L;
	
	String matrix;
	String instanceName;
	String lsd;
	String orderNumber;
	PdmPartRevision parent;
	PdmPartRevision child;
	String[] occurrenceConfiguration;
	
	protected PdmInstance(String uid) {
		super(uid);
	}

	public String getMatrix() {
		return matrix;
	}

	public void setMatrix(String matrix) {
		this.matrix = matrix;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public PdmPartRevision getParent() {
		return parent;
	}

	public void setParent(PdmPartRevision parent) {
		this.parent = parent;
	}

	public PdmPartRevision getChild() {
		return child;
	}

	public void setChild(PdmPartRevision child) {
		this.child = child;
	}

	public String getLsd() {
		return lsd;
	}

	/**
	 * Setter spelled setLSD while the getter is getLsd; both use the same field.
	 */
	public void setLSD(String lsd) {
		this.lsd = lsd;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;		
	}
	
	public String getOrderNumber() {
		return orderNumber;
	}

	@Override
	public String toString() {
		// Appends the instance name to the class-and-uid form from PdmObject, printing "null" when
		// no name has been set.
		return super.toString() + " " + instanceName;
	}

	/**
	 * The array reference is stored as given; hasOccurrenceConfiguration treats null and a
	 * zero-length array alike as no configuration.
	 */
	public void setOccurrenceConfiguration(String[] occurrenceConfiguration) {
		this.occurrenceConfiguration = occurrenceConfiguration;
	}
	
	public String[] getOccurrenceConfiguration() {
		return occurrenceConfiguration;
	}
}
