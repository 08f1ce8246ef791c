/*
 * Abstract base for business objects backed by a file. It carries a required fileRef element, an
 * optional update-file mode, and CAD data: the origin, CAD id, object string and object type. The
 * accessors read and write the fields without checks or side effects.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmFileObject", propOrder = {})
public abstract class XpdmFileObject extends XpdmBusinessObject {
	// file reference
	@XmlElement(name = "fileRef", required = true)
	private FileRef fileRef;

	/**
	 * The file import mode.
	 */
	@XmlElement(name = "updateFileMode", required = false)
	private String updateFileMode;

	// Although it has no annotation, field access still makes JAXB bind this field and the
	// following private ones as elements named after the fields.
	private CADOrigin cadOrigin;

	private String xCadId;

	private String objectString;

	private String objectType;

	protected XpdmFileObject() {
	}

	public FileRef getFileRef() {
		return fileRef;
	}

	public void setFileRef(FileRef fileRef) {
		this.fileRef = fileRef;
	}

	public String getUpdateFileMode() {
		return updateFileMode;
	}

	public void setUpdateFileMode(String updateFileMode) {
		this.updateFileMode = updateFileMode;
	}

	public String getObjectString() {
		return objectString;
	}

	public void setObjectString(String objectString) {
		this.objectString = objectString;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public CADOrigin getCADOrigin() {
		return this.cadOrigin;
	}

	public void setCADOrigin(CADOrigin cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	public String getXCadId() {
		return this.xCadId;
	}

	public void setXCadId(String xCadId) {
		this.xCadId = xCadId;
	}
}
