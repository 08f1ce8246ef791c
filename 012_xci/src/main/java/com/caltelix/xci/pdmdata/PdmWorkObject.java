/*
 * Holds the descriptive properties shared by the PDM objects read from the system, as plain
 * getters and setters over strings and one string array. The uid goes unchanged to the PdmObject
 * constructor. Dates and the type are stored as text exactly as supplied, with no parsing or
 * checking.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;

/**
 * Base of the PDM data objects that are read from the PDM (part revisions, documents, files): the
 * common object properties as the PDM displays them.
 */
public class PdmWorkObject extends PdmObject implements Serializable {

	/**
	 * Part of the serialized form; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 5206437581693810627L;

	protected String name;
	protected String description;
	protected String objectType;
	protected String objectSubType;
	protected String objectString;
	protected String owner;
	protected String group;
	protected String project;
	/**
	 * Several status values may be held. The setter stores, and the getter returns, the same array
	 * reference, so a caller's changes to the array show through.
	 */
	protected String[] status;
	/**
	 * Kept as strings, so a caller must parse them before ordering or comparing them.
	 */
	protected String creationDate;
	protected String lastModDate;

	protected PdmWorkObject(String uid) {
		super(uid);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectSubType() {
		return objectSubType;
	}

	public void setObjectSubType(String objectSubType) {
		this.objectSubType = objectSubType;
	}

	public String getObjectString() {
		return objectString;
	}

	public void setObjectString(String objectString) {
		this.objectString = objectString;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String[] getStatus() {
		return status;
	}

	public void setStatus(String[] status) {
		this.status = status;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getLastModDate() {
		return lastModDate;
	}

	public void setLastModDate(String lastModDate) {
		this.lastModDate = lastModDate;
	}
}
