package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Both values are attributes; either may be null when omitted, since neither is required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Mapping")
public class Mapping {

    /**
     * Optional, so the getter returns null when the attribute is absent.
     */
    @XmlAttribute(name = "v6Type")
    protected String v6Type;
    @XmlAttribute(name = "pdmType")
    protected String pdmType;

    /**
     * Gets the value of the v6Type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getV6Type() {
        return v6Type;
    }

    /**
     * Sets the value of the v6Type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setV6Type(String value) {
        this.v6Type = value;
    }

    /**
     * Gets the value of the pdmType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmType() {
        return pdmType;
    }

    /**
     * Sets the value of the pdmType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmType(String value) {
        this.pdmType = value;
    }

}
