package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.admin.YesNoEnum;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Field access with an empty propOrder: xs:all content, so elements may come in any order, each at
 * most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaXPDMExportInfo", propOrder = {

})
@XmlSeeAlso({
    // These subclasses are registered so that a context built from this base type can bind them.
    Enovia.XPDMExport.class,
    Enovia.XPDMExportProcessing.XPDMExportCommand.class
})
public class EnoviaXPDMExportInfo {

    // required only matters under schema validation; without a schema a missing element leaves the
    // field null.
    @XmlElement(name = "CatStartPath", required = true)
    protected String catStartPath;
    @XmlElement(name = "CatStartEnv", required = true)
    protected String catStartEnv;
    @XmlElement(name = "CatStartDirEnv")
    protected String catStartDirEnv;
    // anyURI in the schema, a plain String here; the value is not parsed.
    @XmlElement(name = "ServerUrl")
    @XmlSchemaType(name = "anyURI")
    protected String serverUrl;
    @XmlElement(name = "Environment")
    protected String environment;
    @XmlElement(name = "Username", required = true)
    protected String username;
    // Holds the text and the plaintext flag together, in this class's own nested Password type.
    @XmlElement(name = "Password", required = true)
    protected EnoviaXPDMExportInfo.Password password;
    @XmlElement(name = "SecurityCtx")
    protected String securityCtx;
    @XmlElement(name = "FileFormat3D")
    protected String fileFormat3D;
    @XmlElement(name = "GeometryType3D")
    protected String geometryType3D;
    @XmlElement(name = "FileFormat2D")
    protected String fileFormat2D;
    // SiteId is required here just as the credentials are; it is null when the element is missing
    // and no schema is attached.
    @XmlElement(name = "SiteId", required = true)
    protected String siteId;
    // defaultValue is applied only when the element is present but empty; when it is absent
    // entirely the field stays null, not Yes.
    @XmlElement(name = "WithFiles", defaultValue = "Yes")
    @XmlSchemaType(name = "string")
    protected WithFilesEnum withFiles;
    // Same rule as WithFiles: the Yes default covers only an empty element, and an absent one
    // gives null.
    @XmlElement(name = "WithDocuments", defaultValue = "Yes")
    @XmlSchemaType(name = "string")
    protected YesNoEnum withDocuments;
    // An absent WithPLMParams gives null, so callers have to treat null separately from the Yes
    // default.
    @XmlElement(name = "WithPLMParams", defaultValue = "Yes")
    @XmlSchemaType(name = "string")
    protected YesNoEnum withPLMParams;

    /**
     * Gets the value of the catStartPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatStartPath() {
        return catStartPath;
    }

    /**
     * Sets the value of the catStartPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatStartPath(String value) {
        this.catStartPath = value;
    }

    /**
     * Gets the value of the catStartEnv property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatStartEnv() {
        return catStartEnv;
    }

    /**
     * Sets the value of the catStartEnv property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatStartEnv(String value) {
        this.catStartEnv = value;
    }

    /**
     * Gets the value of the catStartDirEnv property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatStartDirEnv() {
        return catStartDirEnv;
    }

    /**
     * Sets the value of the catStartDirEnv property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatStartDirEnv(String value) {
        this.catStartDirEnv = value;
    }

    /**
     * Gets the value of the serverUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Sets the value of the serverUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServerUrl(String value) {
        this.serverUrl = value;
    }

    /**
     * Gets the value of the environment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * Sets the value of the environment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnvironment(String value) {
        this.environment = value;
    }

    /**
     * Gets the value of the username property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link EnoviaXPDMExportInfo.Password }
     *     
     */
    public EnoviaXPDMExportInfo.Password getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnoviaXPDMExportInfo.Password }
     *     
     */
    public void setPassword(EnoviaXPDMExportInfo.Password value) {
        this.password = value;
    }

    /**
     * Gets the value of the securityCtx property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSecurityCtx() {
        return securityCtx;
    }

    /**
     * Sets the value of the securityCtx property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSecurityCtx(String value) {
        this.securityCtx = value;
    }

    /**
     * Gets the value of the fileFormat3D property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileFormat3D() {
        return fileFormat3D;
    }

    /**
     * Sets the value of the fileFormat3D property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileFormat3D(String value) {
        this.fileFormat3D = value;
    }

    /**
     * Gets the value of the geometryType3D property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeometryType3D() {
        return geometryType3D;
    }

    /**
     * Sets the value of the geometryType3D property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeometryType3D(String value) {
        this.geometryType3D = value;
    }

    /**
     * Gets the value of the fileFormat2D property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileFormat2D() {
        return fileFormat2D;
    }

    /**
     * Sets the value of the fileFormat2D property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileFormat2D(String value) {
        this.fileFormat2D = value;
    }

    /**
     * Gets the value of the siteId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * Sets the value of the siteId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSiteId(String value) {
        this.siteId = value;
    }

    /**
     * Gets the value of the withFiles property.
     * 
     * @return
     *     possible object is
     *     {@link WithFilesEnum }
     *     
     */
    public WithFilesEnum getWithFiles() {
        return withFiles;
    }

    /**
     * Sets the value of the withFiles property.
     * 
     * @param value
     *     allowed object is
     *     {@link WithFilesEnum }
     *     
     */
    public void setWithFiles(WithFilesEnum value) {
        this.withFiles = value;
    }

    /**
     * Gets the value of the withDocuments property.
     * 
     * @return
     *     possible object is
     *     {@link YesNoEnum }
     *     
     */
    public YesNoEnum getWithDocuments() {
        return withDocuments;
    }

    /**
     * Sets the value of the withDocuments property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesNoEnum }
     *     
     */
    public void setWithDocuments(YesNoEnum value) {
        this.withDocuments = value;
    }

    /**
     * Gets the value of the withPLMParams property.
     * 
     * @return
     *     possible object is
     *     {@link YesNoEnum }
     *     
     */
    public YesNoEnum getWithPLMParams() {
        return withPLMParams;
    }

    /**
     * Sets the value of the withPLMParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesNoEnum }
     *     
     */
    public void setWithPLMParams(YesNoEnum value) {
        this.withPLMParams = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="plaintext" type="{http://www.w3.org/2001/XMLSchema}boolean" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class Password {

        // The password is the element text, bound through @XmlValue.
        @XmlValue
        protected String content;
        // Stays null when the attribute is absent; isPlaintext maps that case to false.
        @XmlAttribute(name = "plaintext")
        protected Boolean plaintext;

        /**
         * Gets the value of the content property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getContent() {
            return content;
        }

        /**
         * Sets the value of the content property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setContent(String value) {
            this.content = value;
        }

        /**
         * Gets the value of the plaintext property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isPlaintext() {
            // A missing attribute counts as false.
            if (plaintext == null) {
                return false;
            } else {
                return plaintext;
            }
        }

        /**
         * Sets the value of the plaintext property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setPlaintext(Boolean value) {
            this.plaintext = value;
        }

    }

}
