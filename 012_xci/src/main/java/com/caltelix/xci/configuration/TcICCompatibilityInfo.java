package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TcICCompatibilityInfo complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="TcICCompatibilityInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="OccurrenceProperty" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OccurrenceNote" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="BomLineOccurrenceProperty" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="BomViewRevisionType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TcICCompatibilityInfo", propOrder = {

})
public class TcICCompatibilityInfo {

    // All four elements are optional and stay null when absent. The empty propOrder keeps the
    // xs:all semantics, so they may appear in any order.
    @XmlElement(name = "OccurrenceProperty")
    protected String occurrenceProperty;
    @XmlElement(name = "OccurrenceNote")
    protected String occurrenceNote;
    @XmlElement(name = "BomLineOccurrenceProperty")
    protected String bomLineOccurrenceProperty;
    @XmlElement(name = "BomViewRevisionType")
    protected String bomViewRevisionType;
    // Boxed so that an absent attribute can be told apart from an explicit false when the object
    // is written back out.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the occurrenceProperty property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOccurrenceProperty() {
        return occurrenceProperty;
    }

    /**
     * Sets the value of the occurrenceProperty property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOccurrenceProperty(String value) {
        this.occurrenceProperty = value;
    }

    /**
     * Gets the value of the occurrenceNote property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getOccurrenceNote() {
        return occurrenceNote;
    }

    /**
     * Sets the value of the occurrenceNote property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setOccurrenceNote(String value) {
        this.occurrenceNote = value;
    }

    /**
     * Gets the value of the bomLineOccurrenceProperty property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBomLineOccurrenceProperty() {
        return bomLineOccurrenceProperty;
    }

    /**
     * Sets the value of the bomLineOccurrenceProperty property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBomLineOccurrenceProperty(String value) {
        this.bomLineOccurrenceProperty = value;
    }

    /**
     * Gets the value of the bomViewRevisionType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBomViewRevisionType() {
        return bomViewRevisionType;
    }

    /**
     * Sets the value of the bomViewRevisionType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBomViewRevisionType(String value) {
        this.bomViewRevisionType = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isEnabled() {
        // Null maps to false, matching the schema default. The compatibility settings above only
        // take effect when this returns true.
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

}
