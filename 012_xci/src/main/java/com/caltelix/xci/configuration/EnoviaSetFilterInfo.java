package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Bound by field access, so JAXB reads and writes the protected fields directly and the accessors
 * below are bypassed during marshalling. The empty propOrder maps to an xs:all group, so child
 * elements may appear in any order but each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaSetFilterInfo", propOrder = {

})
@XmlSeeAlso({
    // Listed here so a JAXBContext built from this class also knows these subclasses and can
    // handle them wherever this base type is expected.
    Enovia.SetFilter.class,
    Enovia.SetFilterProcessing.SetFilterCommand.class
})
public class EnoviaSetFilterInfo {

    // required = true is checked only by schema validation; an unvalidated unmarshal of a document
    // without CatStartPath leaves this field null.
    @XmlElement(name = "CatStartPath", required = true)
    protected String catStartPath;
    // As with CatStartPath, a missing CatStartEnv only fails when a schema is attached; otherwise
    // the getter returns null.
    @XmlElement(name = "CatStartEnv", required = true)
    protected String catStartEnv;
    // Optional element; the getter returns null when it is absent.
    @XmlElement(name = "CatStartDirEnv")
    protected String catStartDirEnv;
    // Typed as anyURI in the schema but held as a plain String, so no URI syntax check happens on
    // unmarshal.
    @XmlElement(name = "ServerUrl")
    @XmlSchemaType(name = "anyURI")
    protected String serverUrl;
    @XmlElement(name = "Environment")
    protected String environment;
    // Required like the other credentials, but null is still possible without schema validation.
    @XmlElement(name = "Username", required = true)
    protected String username;
    // The element text and its plaintext flag are held together in the nested Password type.
    @XmlElement(name = "Password", required = true)
    protected EnoviaSetFilterInfo.Password password;
    // Optional; null when the element is omitted.
    @XmlElement(name = "SecurityCtx")
    protected String securityCtx;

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
     *     {@link EnoviaSetFilterInfo.Password }
     *     
     */
    public EnoviaSetFilterInfo.Password getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnoviaSetFilterInfo.Password }
     *     
     */
    public void setPassword(EnoviaSetFilterInfo.Password value) {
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

        // @XmlValue maps the element's text content, so the secret is the body of the Password
        // element, not an attribute.
        @XmlValue
        protected String content;
        // Kept as a Boolean so an absent attribute stays null and can be told apart from an
        // explicit false.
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
            // An absent plaintext attribute reads as false, so callers never receive null.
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
