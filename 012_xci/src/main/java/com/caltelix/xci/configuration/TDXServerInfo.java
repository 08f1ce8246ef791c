package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for TDXServerInfo complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="TDXServerInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="ExchangeUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="SpaceUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *         &lt;element name="PassportUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *         &lt;element name="Username" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Password">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                 &lt;attribute name="plaintext" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="SecurityContext" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Tenant" type="{http://www.w3.org/2001/XMLSchema}string" default="OnPremise"/>
 *         &lt;element name="Language" type="{http://www.w3.org/2001/XMLSchema}string" default="en"/>
 *         &lt;element name="SessionTimout" minOccurs="0">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>long">
 *                 &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="QueryRetryCount" type="{http://www.w3.org/2001/XMLSchema}int" default="10"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TDXServerInfo", propOrder = {

})
public class TDXServerInfo {

    // Optional element, so this stays null when the element is absent from the document.
    @XmlElement(name = "ExchangeUrl")
    @XmlSchemaType(name = "anyURI")
    protected String exchangeUrl;
    // Required on output: JAXB writes this element even when the field is null. Reading does not
    // enforce it unless schema validation is switched on.
    @XmlElement(name = "SpaceUrl", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String spaceUrl;
    // Required like SpaceUrl. Held as a plain String, so nothing here checks that the text is a
    // valid URI.
    @XmlElement(name = "PassportUrl", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String passportUrl;
    @XmlElement(name = "Username", required = true)
    protected String username;
    // Holds both the secret text and its plaintext flag, so callers must read isPlaintext() before
    // using the content.
    @XmlElement(name = "Password", required = true)
    protected TDXServerInfo.Password password;
    @XmlElement(name = "SecurityContext", required = true)
    protected String securityContext;
    // JAXB applies defaultValue only when the element is present but empty. An absent element
    // leaves this null rather than "OnPremise", so callers must supply their own fallback.
    @XmlElement(name = "Tenant", defaultValue = "OnPremise")
    protected String tenant;
    // Same default rule as Tenant: an absent element gives null, not "en".
    @XmlElement(name = "Language", defaultValue = "en")
    protected String language;
    // The element is optional in the schema. When it is absent this field is null, so check for
    // null before calling getSessionTimout().getValue().
    @XmlElement(name = "SessionTimout", defaultValue = "30")
    protected TDXServerInfo.SessionTimout sessionTimout;
    // Boxed Integer so that "absent" (null) differs from 0. The default of 10 applies only to an
    // element that is present but empty.
    @XmlElement(name = "QueryRetryCount", defaultValue = "10")
    protected Integer queryRetryCount;

    /**
     * Gets the value of the exchangeUrl property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getExchangeUrl() {
        return exchangeUrl;
    }

    /**
     * Sets the value of the exchangeUrl property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setExchangeUrl(String value) {
        this.exchangeUrl = value;
    }

    /**
     * Gets the value of the spaceUrl property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSpaceUrl() {
        return spaceUrl;
    }

    /**
     * Sets the value of the spaceUrl property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSpaceUrl(String value) {
        this.spaceUrl = value;
    }

    /**
     * Gets the value of the passportUrl property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPassportUrl() {
        return passportUrl;
    }

    /**
     * Sets the value of the passportUrl property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPassportUrl(String value) {
        this.passportUrl = value;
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
     *     {@link TDXServerInfo.Password }
     *
     */
    public TDXServerInfo.Password getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value
     *     allowed object is
     *     {@link TDXServerInfo.Password }
     *
     */
    public void setPassword(TDXServerInfo.Password value) {
        this.password = value;
    }

    /**
     * Gets the value of the securityContext property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSecurityContext() {
        return securityContext;
    }

    /**
     * Sets the value of the securityContext property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSecurityContext(String value) {
        this.securityContext = value;
    }

    /**
     * Gets the value of the tenant property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTenant() {
        return tenant;
    }

    /**
     * Sets the value of the tenant property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTenant(String value) {
        this.tenant = value;
    }

    /**
     * Gets the value of the language property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the sessionTimout property.
     *
     * @return
     *     possible object is
     *     {@link TDXServerInfo.SessionTimout }
     *
     */
    public TDXServerInfo.SessionTimout getSessionTimout() {
        return sessionTimout;
    }

    /**
     * Sets the value of the sessionTimout property.
     *
     * @param value
     *     allowed object is
     *     {@link TDXServerInfo.SessionTimout }
     *
     */
    public void setSessionTimout(TDXServerInfo.SessionTimout value) {
        this.sessionTimout = value;
    }

    /**
     * Gets the value of the queryRetryCount property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getQueryRetryCount() {
        return queryRetryCount;
    }

    /**
     * Sets the value of the queryRetryCount property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setQueryRetryCount(Integer value) {
        this.queryRetryCount = value;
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

        // The element's text content is bound here, so the password travels as the body of the
        // Password element and not as an attribute.
        @XmlValue
        protected String content;
        // Boxed so that a missing attribute stays null. isPlaintext() maps that null to false.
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
            // A missing plaintext attribute reads as false, so the content is treated as not
            // plaintext unless the attribute explicitly says true.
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
    public static class SessionTimout {

        // Primitive long: if the element text is empty or was never set, this reads 0. A zero
        // timeout cannot be told apart from "unset" here, so check isEnabled() first.
        @XmlValue
        protected long value;
        // Boxed so that the attribute can be omitted on output when it is null.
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
            // A missing enabled attribute means disabled, matching the schema default of false.
            // The timeout value should only matter when this returns true.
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

}
