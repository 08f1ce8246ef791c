/*
 * Carries the settings of one ProjectInfo XML element, bound by JAXB through direct field access.
 * Five values are required elements. The MaturityNoStatus variant and the separate Document and
 * GenericDocument life-cycle and maturity values are optional and stay null when omitted. The name
 * attribute is separate from the ProjectName element, so the two may differ. Every accessor is a
 * plain get or set with no defaults or conversion, so any fallback from an optional value to a
 * required one has to happen in the caller.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An empty propOrder binds the children as an unordered xs:all group, so the XML may list them in
 * any sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectInfo", propOrder = {

})
public class ProjectInfo {

    // required=true affects only the schema. A document that lacks this element and is read
    // without validation leaves the field null.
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
    // None of the optional elements from here on has a defaultValue, so their getters return null
    // whenever the XML leaves them out.
    @XmlElement(name = "MaturityNoStatus")
    protected String maturityNoStatus;
    @XmlElement(name = "DocumentLifeCycle")
    protected String documentLifeCycle;
    @XmlElement(name = "DocumentMaturity")
    protected String documentMaturity;
    @XmlElement(name = "DocumentMaturityNoStatus")
    protected String documentMaturityNoStatus;
    @XmlElement(name = "GenericDocumentLifeCycle")
    protected String genericDocumentLifeCycle;
    @XmlElement(name = "GenericDocumentMaturity")
    protected String genericDocumentMaturity;
    @XmlElement(name = "GenericDocumentMaturityNoStatus")
    protected String genericDocumentMaturityNoStatus;
    // name is an attribute of the ProjectInfo element rather than a child element, and the schema
    // requires it.
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String value) {
        this.projectName = value;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String value) {
        this.owner = value;
    }

    public String getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(String value) {
        this.lifeCycle = value;
    }

    public String getMaturity() {
        return maturity;
    }

    public void setMaturity(String value) {
        this.maturity = value;
    }

    public String getMaturityNoStatus() {
        return maturityNoStatus;
    }

    public void setMaturityNoStatus(String value) { this.maturityNoStatus = value; }

    public String getDocumentLifeCycle() {
        return documentLifeCycle;
    }

    public void setDocumentLifeCycle(String value) {
        this.documentLifeCycle = value;
    }

    public String getDocumentMaturity() {
        return documentMaturity;
    }

    public void setDocumentMaturity(String value) {
        this.documentMaturity = value;
    }

    public String getDocumentMaturityNoStatus() {
        return documentMaturityNoStatus;
    }

    public void setDocumentMaturityNoStatus(String value) { this.documentMaturityNoStatus = value; }

    public String getGenericDocumentLifeCycle() {
        return this.genericDocumentLifeCycle;
    }

    public void setGenericDocumentLifeCycle(String value) {
        this.genericDocumentLifeCycle = value;
    }

    public String getGenericDocumentMaturity() {
        return genericDocumentMaturity;
    }

    public void setGenericDocumentMaturity(String value) { this.genericDocumentMaturity = value; }

    public String getGenericDocumentMaturityNoStatus() {
        return genericDocumentMaturityNoStatus;
    }

    public void setGenericDocumentMaturityNoStatus(String value) { this.genericDocumentMaturityNoStatus = value; }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
