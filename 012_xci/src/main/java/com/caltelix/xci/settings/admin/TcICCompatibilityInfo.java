package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TcICCompatibilityInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TcICCompatibilityInfo", propOrder = {})
public class TcICCompatibilityInfo {

    /**
     * Property used for occurrences.
     */
    @XmlElement(name = "OccurrenceProperty")
    protected String occurrenceProperty;

    /**
     * Property used for occurrence notes.
     */
    @XmlElement(name = "OccurrenceNote")
    protected String occurrenceNote;

    /**
     * Property stored on the BOM line (occurrence).
     */
    @XmlElement(name = "BomLineOccurrenceProperty")
    protected String bomLineOccurrenceProperty;

    /**
     * BOM view revision type.
     */
    @XmlElement(name = "BomViewRevisionType")
    protected String bomViewRevisionType;

    /**
     * Gets which property is to be used for occurrences.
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
     * Sets which property is to be used for occurrences.
     * 
     * @param occurrenceProperty
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOccurrenceProperty(String occurrenceProperty) {
        // No check on the value; null leaves the OccurrenceProperty element out when marshalled.
        this.occurrenceProperty = occurrenceProperty;
    }

    /**
     * Gets which property is to be used for occurrence notes.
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
     * Sets which property is to be used for occurrence notes.
     * 
     * @param occurrenceNote
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOccurrenceNote(String occurrenceNote) {
        this.occurrenceNote = occurrenceNote;
    }

    /**
     * Gets which property is stored on BOM line (aka occurrence).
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
     * Sets which property is stored on BOM line (aka occurrence).
     * 
     * @param bomLineOccurrenceProperty
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBomLineOccurrenceProperty(String bomLineOccurrenceProperty) {
        this.bomLineOccurrenceProperty = bomLineOccurrenceProperty;
    }

    /**
     * Gets the BOM view revision type.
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
     * Sets the BOM view revision type.
     * 
     * @param bomViewRevisionType
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBomViewRevisionType(String bomViewRevisionType) {
        this.bomViewRevisionType = bomViewRevisionType;
    }

    /**
     * Whether the compatibility settings are enabled; defaults to false when not set.
     */
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    // Kept equal to the false returned by isEnabled for an unset attribute; changing one without
    // the other makes them disagree.
    public static final Boolean DEFAULT_ENABLED = false;

    /**
     * Gets the value of the enabled property.
     * 
     */
    public boolean isEnabled() {
        // A missing enabled attribute leaves the field null, which reads as false;
        // setEnabled(null) restores that default.
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     * 
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

}
