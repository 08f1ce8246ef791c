/*
 * Abstract base for business objects that carry a file: the primary fileRef and an update mode are
 * bound as XML elements, alongside plain fields for CAD origin, a CAD id, an object string and an
 * object type.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmFileObject", 
propOrder = {
})
public abstract class XpdmFileObject extends XpdmBusinessObject
{
    @XmlElement(name = "fileRef", required = true)
    private FileRef fileRef;

    @XmlElement(name = "updateFileMode", required = false)
    private String updateFileMode;

    // With field access and no annotation, JAXB still binds this field and the three after it
    // under their own names.
    private String cadOrigin;

    private String xCadId;
    
    private String objectString;
    private String objectType;
    
    protected XpdmFileObject() {
        super();
    }
    
    public FileRef getFileRef()
    {
        return fileRef;
    }

    public void setFileRef(final FileRef fileRef)
    {
        this.fileRef = fileRef;
    }
    
    public String getUpdateFileMode()
    {
        return updateFileMode;
    }

    public void setUpdateFileMode(final String updateFileMode)
    {
        this.updateFileMode = updateFileMode;
    }

	public String getObjectString() {
		return objectString;
	}

	public void setObjectString(final String objectString) {
		this.objectString = objectString;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	
	// The accessor names use upper-case CAD while the field is cadOrigin. JAXB binds the field, so
	// the accessor name has no effect on the XML.
	public String getCADOrigin() {
		return this.cadOrigin;
	}
	
	public void setCADOrigin(final String cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	public String getXCadId() {
		return this.xCadId;
	}

	public void setXCadId(final String xCadId) {
		this.xCadId = xCadId;
	}

}
