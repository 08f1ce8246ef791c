package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="Conversion"/>
 *         &lt;element ref="Pdm"/>
 *         &lt;element ref="Aras" minOccurs="0"/>
 *         &lt;element ref="Teamcenter" minOccurs="0"/>
 *         &lt;element ref="CIMDatabase" minOccurs="0"/>
 *         &lt;element ref="Enovia"/>
 *         &lt;element ref="Features" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlRootElement(name = "XCISettings")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
public class XCISettings {

    // Conversion, Pdm and Enovia are required by the schema, but nothing here enforces that; after
    // reading an incomplete file they can still be null.
    @XmlElement(name = "Conversion", required = true)
    protected Conversion conversion;
    @XmlElement(name = "Pdm", required = true)
    protected Pdm pdm;
    // Aras, Teamcenter, CIMDatabase and Features are optional and are null when absent from the
    // XML, so callers must check before use.
    @XmlElement(name = "Aras")
    protected Aras aras;
    @XmlElement(name = "Teamcenter")
    protected Teamcenter teamcenter;
    // The XML name is CIMDatabase while the accessors are getCIMDatabase and setCIMDatabase; with
    // field access JAXB binds the field, not these methods.
    @XmlElement(name = "CIMDatabase")
    protected CIMDatabase cimDatabase;
    @XmlElement(name = "Enovia", required = true)
    protected Enovia enovia;
    @XmlElement(name = "Features")
    protected Features features;

    /**
     * Gets the value of the conversion property.
     *
     * @return
     *     possible object is
     *     {@link Conversion }
     *
     */
    public Conversion getConversion() {
        return conversion;
    }

    /**
     * Sets the value of the conversion property.
     *
     * @param value
     *     allowed object is
     *     {@link Conversion }
     *
     */
    public void setConversion(Conversion value) {
        this.conversion = value;
    }

    /**
     * Gets the value of the pdm property.
     *
     * @return
     *     possible object is
     *     {@link Pdm }
     *
     */
    public Pdm getPdm() {
        return pdm;
    }

    /**
     * Sets the value of the pdm property.
     *
     * @param value
     *     allowed object is
     *     {@link Pdm }
     *
     */
    public void setPdm(Pdm value) {
        this.pdm = value;
    }

    /**
     * Gets the value of the aras property.
     *
     * @return
     *     possible object is
     *     {@link Aras }
     *
     */
    public Aras getAras() {
        return aras;
    }

    /**
     * Sets the value of the aras property.
     *
     * @param value
     *     allowed object is
     *     {@link Aras }
     *
     */
    public void setAras(Aras value) {
        this.aras = value;
    }

    /**
     * Gets the value of the teamcenter property.
     *
     * @return
     *     possible object is
     *     {@link Teamcenter }
     *
     */
    public Teamcenter getTeamcenter() {
        return teamcenter;
    }

    /**
     * Sets the value of the teamcenter property.
     *
     * @param value
     *     allowed object is
     *     {@link Teamcenter }
     *
     */
    public void setTeamcenter(Teamcenter value) {
        this.teamcenter = value;
    }

    /**
     * Gets the value of the cimDatabase property.
     *
     * @return
     *     possible object is
     *     {@link CIMDatabase }
     *
     */
    public CIMDatabase getCIMDatabase() {
        return cimDatabase;
    }

    /**
     * Sets the value of the cimDatabase property.
     *
     * @param value
     *     allowed object is
     *     {@link CIMDatabase }
     *
     */
    public void setCIMDatabase(CIMDatabase value) {
        this.cimDatabase = value;
    }

    /**
     * Gets the value of the enovia property.
     *
     * @return
     *     possible object is
     *     {@link Enovia }
     *
     */
    public Enovia getEnovia() {
        return enovia;
    }

    /**
     * Sets the value of the enovia property.
     *
     * @param value
     *     allowed object is
     *     {@link Enovia }
     *
     */
    public void setEnovia(Enovia value) {
        this.enovia = value;
    }

    /**
     * Gets the value of the features property.
     *
     * @return
     *     possible object is
     *     {@link Features }
     *
     */
    public Features getFeatures() {
        return features;
    }

    /**
     * Sets the value of the features property.
     *
     * @param value
     *     allowed object is
     *     {@link Features }
     *
     */
    public void setFeatures(Features value) {
        this.features = value;
    }

}
