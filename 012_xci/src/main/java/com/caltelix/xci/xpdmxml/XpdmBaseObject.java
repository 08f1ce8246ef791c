/*
 * Holds the common header of every XPDMXML object and maps it field by field to XML: mappingType
 * as an attribute, the descriptive values as child elements. Three fields are XmlTransient and are
 * not mapped by JAXB: the custom properties, and the PDM object ID and type, which live only in
 * memory. Subclasses add their own elements and extend the toString here.
 */
package com.caltelix.xci.xpdmxml;

import com.caltelix.xci.objmgr.PdmNameValueSet;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The data every XPDMXML object carries: identification, ownership, times and its custom
 * properties, plus the PDM object it stands for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmBaseObject",
propOrder = {
})
public abstract class XpdmBaseObject extends XpdmIdObject
{
    // Written as an attribute of the element, unlike the other values, which are child elements;
    // null leaves it out.
    @XmlAttribute(name = "mappingType")
    private String mappingType = null;

    @XmlElement(name = "ID")
    private String id = null;

    @XmlElement(name = "Name")
    private String name = null;

    @XmlElement(name = "Description")
    private String description = null;

    // Never null, so callers can set its attributes directly.
    @XmlElement(name = "UniqueID")
    private UniqueID uniqueId = new UniqueID();

    // Both times are plain text, stored and written as given with no parsing, so whoever fills
    // them sets their format.
    @XmlElement(name = "TimeCreated")
    private String timeCreated = null;

    @XmlElement(name = "TimeModified")
    private String timeModified = null;

    @XmlElement(name = "Owner")
    private String owner = null;

    @XmlElement(name = "Organization")
    private String organization = null;

    @XmlElement(name = "Project")
    private String project = null;

    @XmlElement(name = "SecurityLevel")
    private String securityLevel = null;

    // Written as Property elements; never null.
    @XmlTransient
    private PdmNameValueSet customAttrs = new PdmNameValueSet();

    // The PDM object this object was made from or is imported to; kept in memory only.
    @XmlTransient
    private String pdmOBID = null;

    // Like pdmOBID, this is kept only in memory, so an object read from XML has it null until set.
    @XmlTransient
    private String pdmType = null;

    protected XpdmBaseObject()
    {
        super();
    }

    public String getMappingType()
    {
        return mappingType;
    }

    public void setMappingType(final String mappingType)
    {
        this.mappingType = mappingType;
    }

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public UniqueID getUniqueId()
    {
        return uniqueId;
    }

    // Replaces the whole UniqueID, so a reference taken earlier from getUniqueId no longer affects
    // what is written.
    public void setUniqueId(final UniqueID uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public String getTimeCreated()
    {
        return timeCreated;
    }

    public void setTimeCreated(final String timeCreated)
    {
        this.timeCreated = timeCreated;
    }

    public String getTimeModified()
    {
        return timeModified;
    }

    public void setTimeModified(final String timeModified)
    {
        this.timeModified = timeModified;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(final String owner)
    {
        this.owner = owner;
    }

    public String getOrganization()
    {
        return organization;
    }

    public void setOrganization(final String organization)
    {
        this.organization = organization;
    }

    public String getProject()
    {
        return project;
    }

    public void setProject(final String project)
    {
        this.project = project;
    }

    public String getSecurityLevel()
    {
        return securityLevel;
    }

    public void setSecurityLevel(final String securityLevel)
    {
        this.securityLevel = securityLevel;
    }

    // Returns the held set itself, so changes made through it are what this object carries.
    public PdmNameValueSet getCustomAttrs()
    {
        return customAttrs;
    }

    // Replaces the set as a whole, so a set obtained earlier from getCustomAttrs is no longer the
    // one this object uses.
    public void setCustomAttrs(final PdmNameValueSet customAttrs)
    {
        this.customAttrs = customAttrs;
    }

    // Null on any object just read from XML, since the field is transient; it must be set before
    // it names a PDM object.
    public String getPdmOBID()
    {
        return pdmOBID;
    }

    public void setPdmOBID(final String pdmOBID)
    {
        this.pdmOBID = pdmOBID;
    }

    public String getPdmType()
    {
        return pdmType;
    }

    public void setPdmType(final String pdmType)
    {
        this.pdmType = pdmType;
    }

    // An unset ID shows as the text null inside the brackets.
    @Override
    public String toString()
    {
        // e.g. "Product(ID_1)[P1]"
        return super.toString() + "[" + id + "]";
    }
}
