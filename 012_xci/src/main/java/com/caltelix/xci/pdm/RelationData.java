/*
 * Mutable holder of a relation between a primary and a secondary PDM object, with the relation
 * type kept as a plain string. Every field has a getter and a setter.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class RelationData {

	 private IPdmModelObject primaryObject;
	 private IPdmModelObject secondaryObject;
	 private String relationType;

	 /**
	  * No argument is checked, so any field may start as null.
	  */
	 public RelationData(IPdmModelObject primaryObject, IPdmModelObject secondaryObject, String relationType) {
		this.primaryObject = primaryObject;
		this.secondaryObject = secondaryObject;
		this.relationType = relationType;
	 }

	public IPdmModelObject getPrimaryObject() {
		return primaryObject;
	}

	public void setPrimaryObject(IPdmModelObject primaryObject) {
		this.primaryObject = primaryObject;
	}

	public IPdmModelObject getSecondaryObject() {
		return secondaryObject;
	}

	public void setSecondaryObject(IPdmModelObject secondaryObject) {
		this.secondaryObject = secondaryObject;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

}
