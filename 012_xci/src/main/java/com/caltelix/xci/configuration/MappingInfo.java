package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * xs:all content: the four elements may come in any order, each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MappingInfo", propOrder = {

})
public class MappingInfo {

    // The empty-string default is applied only to an element that is present but empty; an absent
    // element leaves null, so callers should handle both.
    @XmlElement(name = "To3DXPrefix", defaultValue = "")
    protected String to3DXPrefix;
    // Same rule: null when absent, and the empty-string default only when present but empty.
    @XmlElement(name = "To3DXPostfix", defaultValue = "")
    protected String to3DXPostfix;
    // Null when absent; the empty default applies only to a present, empty element.
    @XmlElement(name = "ToPDMPrefix", defaultValue = "")
    protected String toPDMPrefix;
    // Null when absent; the empty default applies only to a present, empty element.
    @XmlElement(name = "ToPDMPostfix", defaultValue = "")
    protected String toPDMPostfix;

    /**
     * Gets the value of the to3DXPrefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTo3DXPrefix() {
        return to3DXPrefix;
    }

    /**
     * Sets the value of the to3DXPrefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTo3DXPrefix(String value) {
        this.to3DXPrefix = value;
    }

    /**
     * Gets the value of the to3DXPostfix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTo3DXPostfix() {
        return to3DXPostfix;
    }

    /**
     * Sets the value of the to3DXPostfix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTo3DXPostfix(String value) {
        this.to3DXPostfix = value;
    }

    /**
     * Gets the value of the toPDMPrefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToPDMPrefix() {
        return toPDMPrefix;
    }

    /**
     * Sets the value of the toPDMPrefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToPDMPrefix(String value) {
        this.toPDMPrefix = value;
    }

    /**
     * Gets the value of the toPDMPostfix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getToPDMPostfix() {
        return toPDMPostfix;
    }

    /**
     * Sets the value of the toPDMPostfix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setToPDMPostfix(String value) {
        this.toPDMPostfix = value;
    }

}
