package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Projektinformationen zum Setzen von Attributen auf TC-Dokumente
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectInfo", propOrder = {
})
public class ProjectInfo {

    // The empty propOrder maps to an unordered group, so child elements may appear in any order.
    // Required fields are still null when the element is missing.
    @XmlElement(name = "ProjectName", required = true)
    protected String projectName;
    @XmlElement(name = "Organization", required = true)
    protected String organization;
    @XmlElement(name = "Owner", required = true)
    protected String owner;
    @XmlElement(name = "LifeCycle", required = true)
    protected String lifeCycle;
    @XmlElement(name = "Maturity", required = true)
    protected String maturity;
    // Optional. Null when the element is absent, and no default is supplied.
    @XmlElement(name = "MaturityNoStatus")
    protected String maturityNoStatus;
    // Optional. Null when the element is absent.
    @XmlElement(name = "DocumentLifeCycle")
    protected String documentLifeCycle;
    @XmlElement(name = "DocumentMaturity")
    protected String documentMaturity;
    @XmlElement(name = "DocumentMaturityNoStatus")
    protected String documentMaturityNoStatus;
    // Optional. Null when the element is absent.
    @XmlElement(name = "GenericDocumentLifeCycle")
    protected String genericDocumentLifeCycle;
    @XmlElement(name = "GenericDocumentMaturity")
    protected String genericDocumentMaturity;
    @XmlElement(name = "GenericDocumentMaturityNoStatus")
    protected String genericDocumentMaturityNoStatus;
    // This is the name attribute and is separate from the ProjectName element. Null if the
    // attribute is missing.
    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * Liefert den Wert der projectName-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Legt den Wert der projectName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProjectName(String value) {
        this.projectName = value;
    }

    /**
     * Liefert den Wert der organization-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Legt den Wert der organization-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganization(String value) {
        this.organization = value;
    }

    /**
     * Liefert den Wert der owner-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Legt den Wert der owner-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwner(String value) {
        this.owner = value;
    }

    /**
     * Liefert den Wert der lifeCycle-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLifeCycle() {
        return lifeCycle;
    }

    /**
     * Legt den Wert der lifeCycle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLifeCycle(String value) {
        this.lifeCycle = value;
    }

    /**
     * Liefert den Wert der maturity-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaturity() {
        return maturity;
    }

    /**
     * Legt den Wert der maturity-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaturity(String value) {
        this.maturity = value;
    }

    /**
     * Liefert den Wert der maturityNoStatus-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaturityNoStatus() {
        return maturityNoStatus;
    }

    /**
     * Legt den Wert der maturityNoStatus-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaturityNoStatus(String value) {
        this.maturityNoStatus = value;
    }

    /**
     * Liefert den Wert der documentLifeCycle-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentLifeCycle() {
        return documentLifeCycle;
    }

    /**
     * Legt den Wert der documentLifeCycle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentLifeCycle(String value) {
        this.documentLifeCycle = value;
    }

    /**
     * Liefert den Wert der documentMaturity-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentMaturity() {
        return documentMaturity;
    }

    /**
     * Legt den Wert der documentMaturity-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentMaturity(String value) {
        this.documentMaturity = value;
    }

    /**
     * Liefert den Wert der documentMaturityNoStatus-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentMaturityNoStatus() {
        return documentMaturityNoStatus;
    }

    /**
     * Legt den Wert der documentMaturityNoStatus-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentMaturityNoStatus(String value) {
        this.documentMaturityNoStatus = value;
    }

    /**
     * Liefert den Wert der genericDocumentLifeCycle-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenericDocumentLifeCycle() {
        return genericDocumentLifeCycle;
    }

    /**
     * Legt den Wert der genericDocumentLifeCycle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenericDocumentLifeCycle(String value) {
        this.genericDocumentLifeCycle = value;
    }

    /**
     * Liefert den Wert der genericDocumentMaturity-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenericDocumentMaturity() {
        return genericDocumentMaturity;
    }

    /**
     * Legt den Wert der genericDocumentMaturity-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenericDocumentMaturity(String value) {
        this.genericDocumentMaturity = value;
    }

    /**
     * Liefert den Wert der genericDocumentMaturityNoStatus-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenericDocumentMaturityNoStatus() {
        return genericDocumentMaturityNoStatus;
    }

    /**
     * Legt den Wert der genericDocumentMaturityNoStatus-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenericDocumentMaturityNoStatus(String value) {
        this.genericDocumentMaturityNoStatus = value;
    }


	/**
	 * Liefert den Namen des Projektes.
	 */
	public String getName() {
        return name;
    }

    /**
	 * Setzt den Namen des Projektes.
	 */
	public void setName(String value) {
        this.name = value;
    }

}
