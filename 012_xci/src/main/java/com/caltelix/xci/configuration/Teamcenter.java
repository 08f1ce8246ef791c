package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.admin.TeamcenterServerInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for Teamcenter complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Teamcenter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Server" type="TeamcenterServerInfo"/>
 *         &lt;element name="SessionPool" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;all>
 *                   &lt;element name="Login" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="DiscardOnFailedLogin" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="Logout" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="DiscardIdle" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;simpleContent>
 *                         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
 *                           &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *                         &lt;/extension>
 *                       &lt;/simpleContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="DiscardUsed" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;simpleContent>
 *                         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
 *                           &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *                         &lt;/extension>
 *                       &lt;/simpleContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/all>
 *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="FileManagement" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="ClientIPAddress" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="AssignedFSCURIs" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *                   &lt;element name="BootstrapFSCURIs" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *                 &lt;attribute name="useFsc" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="WorkingGroup" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TcICCompatibility" type="TcICCompatibilityInfo" minOccurs="0"/>
 *         &lt;element name="CMIRIICompatibility" type="CMIRIICompatibilityInfo" minOccurs="0"/>
 *         &lt;element name="MinimizeLoadProperties" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="ReportDatasetType" type="{http://www.w3.org/2001/XMLSchema}string" default="Text"/>
 *         &lt;element name="ReportDatasetNamedRef" type="{http://www.w3.org/2001/XMLSchema}string" default="Text"/>
 *         &lt;element name="ExportDatasetType" type="{http://www.w3.org/2001/XMLSchema}string" default="Text"/>
 *         &lt;element name="ExportDatasetNamedRef" type="{http://www.w3.org/2001/XMLSchema}string" default="Text"/>
 *         &lt;element name="PolicyPath" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PolicyLocalPath" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="LatestRevisionRuleUid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ConfigurationImport" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="ConfigurationCreateItemType" type="{http://www.w3.org/2001/XMLSchema}string" default="Item"/>
 *                   &lt;element name="ConfigurationType" type="ConfigurationType" default="Legacy"/>
 *                   &lt;element name="RemoveExistingOptionValues" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *                   &lt;element name="VariantRuleRelationType" type="{http://www.w3.org/2001/XMLSchema}string" default="IMAN_specification"/>
 *                   &lt;element name="RevisionRuleForVariants" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="RemoveOldVariantRule" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *                   &lt;element name="DeleteOldVariantRule" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *                   &lt;element name="SkipRemoveUnneedeBrackets" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *                   &lt;element name="DummyOption" maxOccurs="unbounded" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                           &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                           &lt;attribute name="vnItemId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                           &lt;attribute name="itemId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="OccurrenceEffectivityStartDateINF" type="{http://www.w3.org/2001/XMLSchema}string" default="1970-01-01"/>
 *                   &lt;element name="OccurrenceEffectivityTimeZone" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Teamcenter", propOrder = {

})
public class Teamcenter {

    // The only required child. The rest of Teamcenter is optional, and getters for absent children
    // return null.
    @XmlElement(name = "Server", required = true)
    protected TeamcenterServerInfo server;
    // Null when the SessionPool element is absent. Callers must check for null before reading the
    // pool's enabled flag or its sub-settings.
    @XmlElement(name = "SessionPool")
    protected SessionPool sessionPool;
    @XmlElement(name = "FileManagement")
    protected FileManagement fileManagement;
    @XmlElement(name = "WorkingGroup")
    protected String workingGroup;
    // Uses the separate TcICCompatibilityInfo type. Its enabled flag defaults to false even when
    // the element is present.
    @XmlElement(name = "TcICCompatibility")
    protected TcICCompatibilityInfo tcICCompatibility;
    // The getter and setter are named getCMIRIICompatibility and setCMIRIICompatibility, not after
    // the field. FIELD access means JAXB binds by this field, so renaming the accessors does not
    // change the XML.
    @XmlElement(name = "CMIRIICompatibility")
    protected CMIRIICompatibilityInfo cmiriiCompatibility;
    @XmlElement(name = "MinimizeLoadProperties")
    protected MinimizeLoadProperties minimizeLoadProperties;
    // Like the other three dataset elements below: the "Text" default only fills in an empty
    // element. An absent element leaves null.
    @XmlElement(name = "ReportDatasetType", defaultValue = "Text")
    protected String reportDatasetType;
    @XmlElement(name = "ReportDatasetNamedRef", defaultValue = "Text")
    protected String reportDatasetNamedRef;
    @XmlElement(name = "ExportDatasetType", defaultValue = "Text")
    protected String exportDatasetType;
    @XmlElement(name = "ExportDatasetNamedRef", defaultValue = "Text")
    protected String exportDatasetNamedRef;
    @XmlElement(name = "PolicyPath")
    protected String policyPath;
    // Held as a String. The anyURI schema type is only declared here and is not checked on
    // assignment.
    @XmlElement(name = "PolicyLocalPath")
    @XmlSchemaType(name = "anyURI")
    protected String policyLocalPath;
    @XmlElement(name = "LatestRevisionRuleUid")
    protected String latestRevisionRuleUid;
    // Null when absent. Its children have a fixed sequence order, unlike the xs:all members of
    // this class.
    @XmlElement(name = "ConfigurationImport")
    protected ConfigurationImport configurationImport;

    /**
     * Gets the value of the server property.
     *
     * @return
     *     possible object is
     *     {@link TeamcenterServerInfo }
     *
     */
    public TeamcenterServerInfo getServer() {
        return server;
    }

    /**
     * Sets the value of the server property.
     *
     * @param value
     *     allowed object is
     *     {@link TeamcenterServerInfo }
     *
     */
    public void setServer(TeamcenterServerInfo value) {
        this.server = value;
    }

    /**
     * Gets the value of the sessionPool property.
     *
     * @return
     *     possible object is
     *     {@link SessionPool }
     *
     */
    public SessionPool getSessionPool() {
        return sessionPool;
    }

    /**
     * Sets the value of the sessionPool property.
     *
     * @param value
     *     allowed object is
     *     {@link SessionPool }
     *
     */
    public void setSessionPool(SessionPool value) {
        this.sessionPool = value;
    }

    /**
     * Gets the value of the fileManagement property.
     *
     * @return
     *     possible object is
     *     {@link FileManagement }
     *
     */
    public FileManagement getFileManagement() {
        return fileManagement;
    }

    /**
     * Sets the value of the fileManagement property.
     *
     * @param value
     *     allowed object is
     *     {@link FileManagement }
     *
     */
    public void setFileManagement(FileManagement value) {
        this.fileManagement = value;
    }

    /**
     * Gets the value of the workingGroup property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWorkingGroup() {
        return workingGroup;
    }

    /**
     * Sets the value of the workingGroup property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWorkingGroup(String value) {
        this.workingGroup = value;
    }

    /**
     * Gets the value of the tcICCompatibility property.
     *
     * @return
     *     possible object is
     *     {@link TcICCompatibilityInfo }
     *
     */
    public TcICCompatibilityInfo getTcICCompatibility() {
        return tcICCompatibility;
    }

    /**
     * Sets the value of the tcICCompatibility property.
     *
     * @param value
     *     allowed object is
     *     {@link TcICCompatibilityInfo }
     *
     */
    public void setTcICCompatibility(TcICCompatibilityInfo value) {
        this.tcICCompatibility = value;
    }

    /**
     * Gets the value of the cmiriiCompatibility property.
     *
     * @return
     *     possible object is
     *     {@link CMIRIICompatibilityInfo }
     *
     */
    public CMIRIICompatibilityInfo getCMIRIICompatibility() {
        return cmiriiCompatibility;
    }

    /**
     * Sets the value of the cmiriiCompatibility property.
     *
     * @param value
     *     allowed object is
     *     {@link CMIRIICompatibilityInfo }
     *
     */
    public void setCMIRIICompatibility(CMIRIICompatibilityInfo value) {
        this.cmiriiCompatibility = value;
    }

    /**
     * Gets the value of the minimizeLoadProperties property.
     *
     * @return
     *     possible object is
     *     {@link MinimizeLoadProperties }
     *
     */
    public MinimizeLoadProperties getMinimizeLoadProperties() {
        return minimizeLoadProperties;
    }

    /**
     * Sets the value of the minimizeLoadProperties property.
     *
     * @param value
     *     allowed object is
     *     {@link MinimizeLoadProperties }
     *
     */
    public void setMinimizeLoadProperties(MinimizeLoadProperties value) {
        this.minimizeLoadProperties = value;
    }

    /**
     * Gets the value of the reportDatasetType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getReportDatasetType() {
        return reportDatasetType;
    }

    /**
     * Sets the value of the reportDatasetType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setReportDatasetType(String value) {
        this.reportDatasetType = value;
    }

    /**
     * Gets the value of the reportDatasetNamedRef property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getReportDatasetNamedRef() {
        return reportDatasetNamedRef;
    }

    /**
     * Sets the value of the reportDatasetNamedRef property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setReportDatasetNamedRef(String value) {
        this.reportDatasetNamedRef = value;
    }

    /**
     * Gets the value of the exportDatasetType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getExportDatasetType() {
        return exportDatasetType;
    }

    /**
     * Sets the value of the exportDatasetType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setExportDatasetType(String value) {
        this.exportDatasetType = value;
    }

    /**
     * Gets the value of the exportDatasetNamedRef property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getExportDatasetNamedRef() {
        return exportDatasetNamedRef;
    }

    /**
     * Sets the value of the exportDatasetNamedRef property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setExportDatasetNamedRef(String value) {
        this.exportDatasetNamedRef = value;
    }

    /**
     * Gets the value of the policyPath property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyPath() {
        return policyPath;
    }

    /**
     * Sets the value of the policyPath property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyPath(String value) {
        this.policyPath = value;
    }

    /**
     * Gets the value of the policyLocalPath property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPolicyLocalPath() {
        return policyLocalPath;
    }

    /**
     * Sets the value of the policyLocalPath property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPolicyLocalPath(String value) {
        this.policyLocalPath = value;
    }

    /**
     * Gets the value of the latestRevisionRuleUid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLatestRevisionRuleUid() {
        return latestRevisionRuleUid;
    }

    /**
     * Sets the value of the latestRevisionRuleUid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLatestRevisionRuleUid(String value) {
        this.latestRevisionRuleUid = value;
    }

    /**
     * Gets the value of the configurationImport property.
     *
     * @return
     *     possible object is
     *     {@link ConfigurationImport }
     *
     */
    public ConfigurationImport getConfigurationImport() {
        return configurationImport;
    }

    /**
     * Sets the value of the configurationImport property.
     *
     * @param value
     *     allowed object is
     *     {@link ConfigurationImport }
     *
     */
    public void setConfigurationImport(ConfigurationImport value) {
        this.configurationImport = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="ConfigurationCreateItemType" type="{http://www.w3.org/2001/XMLSchema}string" default="Item"/>
     *         &lt;element name="ConfigurationType" type="ConfigurationType" default="Legacy"/>
     *         &lt;element name="RemoveExistingOptionValues" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="VariantRuleRelationType" type="{http://www.w3.org/2001/XMLSchema}string" default="IMAN_specification"/>
     *         &lt;element name="RevisionRuleForVariants" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="RemoveOldVariantRule" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
     *         &lt;element name="DeleteOldVariantRule" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="SkipRemoveUnneedeBrackets" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="DummyOption" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="vnItemId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="itemId" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="OccurrenceEffectivityStartDateINF" type="{http://www.w3.org/2001/XMLSchema}string" default="1970-01-01"/>
     *         &lt;element name="OccurrenceEffectivityTimeZone" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "configurationCreateItemType",
            "configurationType",
            "removeExistingOptionValues",
            "variantRuleRelationType",
            "revisionRuleForVariants",
            "removeOldVariantRule",
            "deleteOldVariantRule",
            "skipRemoveUnneedeBrackets",
            "dummyOption",
            "occurrenceEffectivityStartDateINF",
            "occurrenceEffectivityTimeZone"
    })
    public static class ConfigurationImport {

        // Element order in this nested class is fixed by its propOrder list. Renaming a field here
        // requires the same change in that list, or JAXB rejects the class.
        @XmlElement(name = "ConfigurationCreateItemType", defaultValue = "Item")
        protected String configurationCreateItemType;
        // Bound to the ConfigurationType enum as a string. An empty or absent element leaves this
        // null, not Legacy.
        @XmlElement(name = "ConfigurationType", defaultValue = "Legacy")
        @XmlSchemaType(name = "string")
        protected ConfigurationType configurationType;
        // Boxed Boolean, so an absent element gives null. The getter returns that null as is, so
        // unboxing it directly throws NullPointerException.
        @XmlElement(name = "RemoveExistingOptionValues", defaultValue = "false")
        protected Boolean removeExistingOptionValues;
        @XmlElement(name = "VariantRuleRelationType", defaultValue = "IMAN_specification")
        protected String variantRuleRelationType;
        @XmlElement(name = "RevisionRuleForVariants")
        protected String revisionRuleForVariants;
        // Schema default true, but an absent element still yields null here. Callers that need the
        // default must treat null as true themselves.
        @XmlElement(name = "RemoveOldVariantRule", defaultValue = "true")
        protected Boolean removeOldVariantRule;
        @XmlElement(name = "DeleteOldVariantRule", defaultValue = "false")
        protected Boolean deleteOldVariantRule;
        @XmlElement(name = "SkipRemoveUnneedeBrackets", defaultValue = "false")
        protected Boolean skipRemoveUnneedeBrackets;
        // Repeating element with no setter. Its list is created lazily by getDummyOption().
        @XmlElement(name = "DummyOption")
        protected List<DummyOption> dummyOption;
        // Kept as a String. No date parsing happens in this class, so any text is accepted.
        @XmlElement(name = "OccurrenceEffectivityStartDateINF", defaultValue = "1970-01-01")
        protected String occurrenceEffectivityStartDateINF;
        @XmlElement(name = "OccurrenceEffectivityTimeZone")
        protected String occurrenceEffectivityTimeZone;

        /**
         * Gets the value of the configurationCreateItemType property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getConfigurationCreateItemType() {
            return configurationCreateItemType;
        }

        /**
         * Sets the value of the configurationCreateItemType property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setConfigurationCreateItemType(String value) {
            this.configurationCreateItemType = value;
        }

        /**
         * Gets the value of the configurationType property.
         *
         * @return
         *     possible object is
         *     {@link ConfigurationType }
         *
         */
        public ConfigurationType getConfigurationType() {
            return configurationType;
        }

        /**
         * Sets the value of the configurationType property.
         *
         * @param value
         *     allowed object is
         *     {@link ConfigurationType }
         *
         */
        public void setConfigurationType(ConfigurationType value) {
            this.configurationType = value;
        }

        /**
         * Gets the value of the removeExistingOptionValues property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isRemoveExistingOptionValues() {
            // Returns the boxed value unchanged and may be null, unlike the isEnabled() style
            // getters, which map null to a default.
            return removeExistingOptionValues;
        }

        /**
         * Sets the value of the removeExistingOptionValues property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setRemoveExistingOptionValues(Boolean value) {
            this.removeExistingOptionValues = value;
        }

        /**
         * Gets the value of the variantRuleRelationType property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getVariantRuleRelationType() {
            return variantRuleRelationType;
        }

        /**
         * Sets the value of the variantRuleRelationType property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setVariantRuleRelationType(String value) {
            this.variantRuleRelationType = value;
        }

        /**
         * Gets the value of the revisionRuleForVariants property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getRevisionRuleForVariants() {
            return revisionRuleForVariants;
        }

        /**
         * Sets the value of the revisionRuleForVariants property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setRevisionRuleForVariants(String value) {
            this.revisionRuleForVariants = value;
        }

        /**
         * Gets the value of the removeOldVariantRule property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isRemoveOldVariantRule() {
            // May be null. Treating null as false would contradict the schema default of true.
            return removeOldVariantRule;
        }

        /**
         * Sets the value of the removeOldVariantRule property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setRemoveOldVariantRule(Boolean value) {
            this.removeOldVariantRule = value;
        }

        /**
         * Gets the value of the deleteOldVariantRule property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isDeleteOldVariantRule() {
            // May be null when the element is absent.
            return deleteOldVariantRule;
        }

        /**
         * Sets the value of the deleteOldVariantRule property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setDeleteOldVariantRule(Boolean value) {
            this.deleteOldVariantRule = value;
        }

        /**
         * Gets the value of the skipRemoveUnneedeBrackets property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isSkipRemoveUnneedeBrackets() {
            // May be null when the element is absent.
            return skipRemoveUnneedeBrackets;
        }

        /**
         * Sets the value of the skipRemoveUnneedeBrackets property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setSkipRemoveUnneedeBrackets(Boolean value) {
            this.skipRemoveUnneedeBrackets = value;
        }

        /**
         * Gets the value of the dummyOption property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the dummyOption property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getDummyOption().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link DummyOption }
         *
         *
         */
        public List<DummyOption> getDummyOption() {
            // The list is created on first access, so this getter never returns null. Items added
            // to the returned list become part of this object and are marshalled.
            if (dummyOption == null) {
                dummyOption = new ArrayList<>();
            }
            return this.dummyOption;
        }

        /**
         * Gets the value of the occurrenceEffectivityStartDateINF property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getOccurrenceEffectivityStartDateINF() {
            return occurrenceEffectivityStartDateINF;
        }

        /**
         * Sets the value of the occurrenceEffectivityStartDateINF property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setOccurrenceEffectivityStartDateINF(String value) {
            this.occurrenceEffectivityStartDateINF = value;
        }

        /**
         * Gets the value of the occurrenceEffectivityTimeZone property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getOccurrenceEffectivityTimeZone() {
            return occurrenceEffectivityTimeZone;
        }

        /**
         * Sets the value of the occurrenceEffectivityTimeZone property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setOccurrenceEffectivityTimeZone(String value) {
            this.occurrenceEffectivityTimeZone = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="vnItemId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="itemId" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DummyOption {

            /**
             * name, value and vnItemId are required attributes and are written even when null.
             * itemId is optional and left out when null.
             */
            @XmlAttribute(name = "name", required = true)
            protected String name;
            @XmlAttribute(name = "value", required = true)
            protected String value;
            @XmlAttribute(name = "vnItemId", required = true)
            protected String vnItemId;
            @XmlAttribute(name = "itemId")
            protected String itemId;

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
             * Gets the value of the value property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the vnItemId property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getVnItemId() {
                return vnItemId;
            }

            /**
             * Sets the value of the vnItemId property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setVnItemId(String value) {
                this.vnItemId = value;
            }

            /**
             * Gets the value of the itemId property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getItemId() {
                return itemId;
            }

            /**
             * Sets the value of the itemId property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setItemId(String value) {
                this.itemId = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="ClientIPAddress" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
     *         &lt;element name="AssignedFSCURIs" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element name="BootstrapFSCURIs" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="useFsc" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "clientIPAddress",
            "assignedFSCURIs",
            "bootstrapFSCURIs"
    })
    public static class FileManagement {

        // Element order is fixed by propOrder: ClientIPAddress, then AssignedFSCURIs, then
        // BootstrapFSCURIs.
        @XmlElement(name = "ClientIPAddress")
        protected String clientIPAddress;
        // Each list entry is one repeated AssignedFSCURIs element. An empty list writes no
        // elements.
        @XmlElement(name = "AssignedFSCURIs")
        protected List<String> assignedFSCURIs;
        @XmlElement(name = "BootstrapFSCURIs")
        protected List<String> bootstrapFSCURIs;
        // Boxed. A missing attribute is read as false by isUseFsc().
        @XmlAttribute(name = "useFsc")
        protected Boolean useFsc;

        /**
         * Gets the value of the clientIPAddress property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getClientIPAddress() {
            return clientIPAddress;
        }

        /**
         * Sets the value of the clientIPAddress property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setClientIPAddress(String value) {
            this.clientIPAddress = value;
        }

        /**
         * Gets the value of the assignedFSCURIs property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the assignedFSCURIs property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getAssignedFSCURIs().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getAssignedFSCURIs() {
            // Created lazily. Callers always get a live, non-null list, and there is no setter.
            if (assignedFSCURIs == null) {
                assignedFSCURIs = new ArrayList<>();
            }
            return this.assignedFSCURIs;
        }

        /**
         * Gets the value of the bootstrapFSCURIs property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the bootstrapFSCURIs property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getBootstrapFSCURIs().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getBootstrapFSCURIs() {
            // Same lazy, live list rule as getAssignedFSCURIs().
            if (bootstrapFSCURIs == null) {
                bootstrapFSCURIs = new ArrayList<>();
            }
            return this.bootstrapFSCURIs;
        }

        /**
         * Gets the value of the useFsc property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public boolean isUseFsc() {
            // A missing useFsc attribute means false.
            if (useFsc == null) {
                return false;
            } else {
                return useFsc;
            }
        }

        /**
         * Sets the value of the useFsc property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setUseFsc(Boolean value) {
            this.useFsc = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MinimizeLoadProperties {

        /**
         * The only content of MinimizeLoadProperties. A bare element with no attribute still reads
         * as disabled.
         */
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the enabled property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public boolean isEnabled() {
            // Null maps to false, matching the schema default.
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


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;all>
     *         &lt;element name="Login" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="DiscardOnFailedLogin" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="Logout" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="DiscardIdle" minOccurs="0">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
     *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="DiscardUsed" minOccurs="0">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
     *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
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
    @XmlType(name = "", propOrder = {

    })
    public static class SessionPool {

        // Login, DiscardOnFailedLogin and Logout default to enabled, while DiscardIdle,
        // DiscardUsed and the pool itself default to disabled. Each child is null when its element
        // is absent.
        @XmlElement(name = "Login")
        protected Login login;
        @XmlElement(name = "DiscardOnFailedLogin")
        protected DiscardOnFailedLogin discardOnFailedLogin;
        @XmlElement(name = "Logout")
        protected Logout logout;
        @XmlElement(name = "DiscardIdle")
        protected DiscardIdle discardIdle;
        @XmlElement(name = "DiscardUsed")
        protected DiscardUsed discardUsed;
        // The pool-level switch. It is read as false when the attribute is missing, even if child
        // elements are present.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the login property.
         *
         * @return
         *     possible object is
         *     {@link Login }
         *
         */
        public Login getLogin() {
            return login;
        }

        /**
         * Sets the value of the login property.
         *
         * @param value
         *     allowed object is
         *     {@link Login }
         *
         */
        public void setLogin(Login value) {
            this.login = value;
        }

        /**
         * Gets the value of the discardOnFailedLogin property.
         *
         * @return
         *     possible object is
         *     {@link DiscardOnFailedLogin }
         *
         */
        public DiscardOnFailedLogin getDiscardOnFailedLogin() {
            return discardOnFailedLogin;
        }

        /**
         * Sets the value of the discardOnFailedLogin property.
         *
         * @param value
         *     allowed object is
         *     {@link DiscardOnFailedLogin }
         *
         */
        public void setDiscardOnFailedLogin(DiscardOnFailedLogin value) {
            this.discardOnFailedLogin = value;
        }

        /**
         * Gets the value of the logout property.
         *
         * @return
         *     possible object is
         *     {@link Logout }
         *
         */
        public Logout getLogout() {
            return logout;
        }

        /**
         * Sets the value of the logout property.
         *
         * @param value
         *     allowed object is
         *     {@link Logout }
         *
         */
        public void setLogout(Logout value) {
            this.logout = value;
        }

        /**
         * Gets the value of the discardIdle property.
         *
         * @return
         *     possible object is
         *     {@link DiscardIdle }
         *
         */
        public DiscardIdle getDiscardIdle() {
            return discardIdle;
        }

        /**
         * Sets the value of the discardIdle property.
         *
         * @param value
         *     allowed object is
         *     {@link DiscardIdle }
         *
         */
        public void setDiscardIdle(DiscardIdle value) {
            this.discardIdle = value;
        }

        /**
         * Gets the value of the discardUsed property.
         *
         * @return
         *     possible object is
         *     {@link DiscardUsed }
         *
         */
        public DiscardUsed getDiscardUsed() {
            return discardUsed;
        }

        /**
         * Sets the value of the discardUsed property.
         *
         * @param value
         *     allowed object is
         *     {@link DiscardUsed }
         *
         */
        public void setDiscardUsed(DiscardUsed value) {
            this.discardUsed = value;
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
            // Null maps to false, so a SessionPool element without enabled="true" counts as off.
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


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
         *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "value"
        })
        public static class DiscardIdle {

            // Primitive long: empty or unset content reads as 0, so check isEnabled() before using
            // it.
            @XmlValue
            protected long value;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the value property.
             *
             */
            public long getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             */
            public void setValue(long value) {
                this.value = value;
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
                // Null maps to false, so the idle limit applies only with an explicit
                // enabled="true".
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


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DiscardOnFailedLogin {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the enabled property.
             *
             * @return
             *     possible object is
             *     {@link Boolean }
             *
             */
            public boolean isEnabled() {
                // Unlike most flags here, a missing attribute means true, following the schema
                // default for this element.
                if (enabled == null) {
                    return true;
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


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
         *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "value"
        })
        public static class DiscardUsed {

            // Primitive long that defaults to 0. Only meaningful when isEnabled() is true.
            @XmlValue
            protected long value;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the value property.
             *
             */
            public long getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             *
             */
            public void setValue(long value) {
                this.value = value;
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
                // Null maps to false, so the usage limit is off unless the attribute is set
                // explicitly.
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


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Login {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the enabled property.
             *
             * @return
             *     possible object is
             *     {@link Boolean }
             *
             */
            public boolean isEnabled() {
                // A missing attribute means true. Note that getLogin() itself is null when the
                // element is absent, and that case is not covered by this default.
                if (enabled == null) {
                    return true;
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


        /**
         * <p>Java class for anonymous complex type.
         *
         * <p>The following schema fragment specifies the expected content contained within this class.
         *
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Logout {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the enabled property.
             *
             * @return
             *     possible object is
             *     {@link Boolean }
             *
             */
            public boolean isEnabled() {
                // A missing attribute means true, as for Login.
                if (enabled == null) {
                    return true;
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

    }

}
