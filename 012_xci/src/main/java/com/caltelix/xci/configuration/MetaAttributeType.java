package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * All four values are attributes; only name is required, and only under schema validation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetaAttributeType")
public class MetaAttributeType {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Absent export or readonly attributes read as false through the is-getters.
     */
    @XmlAttribute(name = "export")
    protected Boolean export;
    @XmlAttribute(name = "readonly")
    protected Boolean readonly;
    /**
     * The Java field is v6Name, but the attribute is spelled "v6name" in lower case.
     */
    @XmlAttribute(name = "v6name")
    protected String v6Name;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the export property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isExport() {
        // An omitted export attribute means false.
        if (export == null) {
            return false;
        } else {
            return export;
        }
    }

    /**
     * Sets the value of the export property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExport(Boolean value) {
        this.export = value;
    }

    /**
     * Gets the value of the readonly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isReadonly() {
        // An omitted readonly attribute means false.
        if (readonly == null) {
            return false;
        } else {
            return readonly;
        }
    }

    /**
     * Sets the value of the readonly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadonly(Boolean value) {
        this.readonly = value;
    }

    /**
     * Gets the value of the v6Name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getV6Name() {
        return v6Name;
    }

    /**
     * Sets the value of the v6Name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setV6Name(String value) {
        this.v6Name = value;
    }

}
