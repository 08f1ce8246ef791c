/*
 * Holds the JAXB-bound connection settings for a server reached through exchange, space and
 * passport URLs, together with credentials, a security context, a tenant, a language and a query
 * retry count. Elements may appear in any order, absent ones leave their field null, and the
 * getters do not substitute the schema defaults. The nested Password type has the same shape as
 * EnoviaFileExportInfo.Password but is a separate class, so the two are not interchangeable.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TDXServerInfo", propOrder = {})
public class TDXServerInfo {

    // The only optional URL here; SpaceUrl and PassportUrl are marked required. All three are kept
    // as unparsed Strings.
    @XmlElement(name = "ExchangeUrl")
    @XmlSchemaType(name = "anyURI")
    protected String exchangeUrl;
    @XmlElement(name = "SpaceUrl", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String spaceUrl;
    @XmlElement(name = "PassportUrl", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String passportUrl;
    @XmlElement(name = "Username", required = true)
    protected String username;
    @XmlElement(name = "Password", required = true)
    protected Password password;
    @XmlElement(name = "SecurityContext", required = true)
    protected String securityContext;
    // defaultValue applies only when the element is present but empty. For example, a file with no
    // QueryRetryCount element makes getQueryRetryCount return null, not 10, and the same holds for
    // Tenant and Language.
    @XmlElement(name = "Tenant", defaultValue = "OnPremise")
    protected String tenant;
    @XmlElement(name = "Language", defaultValue = "en")
    protected String language;
    // An Integer wrapper, so unboxing it when the element is absent throws a NullPointerException.
    @XmlElement(name = "QueryRetryCount", defaultValue = "10")
    protected Integer queryRetryCount;

    public String getExchangeUrl() {
        return exchangeUrl;
    }

    public void setExchangeUrl(String value) {
        this.exchangeUrl = value;
    }

    public String getSpaceUrl() {
        return spaceUrl;
    }

    public void setSpaceUrl(String value) {
        this.spaceUrl = value;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public void setPassportUrl(String value) {
        this.passportUrl = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password value) {
        this.password = value;
    }

    public String getSecurityContext() {
        return securityContext;
    }

    public void setSecurityContext(String value) {
        this.securityContext = value;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String value) {
        this.tenant = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public Integer getQueryRetryCount() {
        return queryRetryCount;
    }

    public void setQueryRetryCount(Integer value) {
        this.queryRetryCount = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"content"})
    public static class Password {

        @XmlValue
        protected String content;
        @XmlAttribute(name = "plaintext")
        protected Boolean plaintext;

        public String getContent() {
            return content;
        }

        public void setContent(String value) {
            this.content = value;
        }

        // A missing plaintext attribute reads as false; only plaintext="true" returns true.
        public boolean isPlaintext() {
            if (plaintext == null) {
                return false;
            } else {
                return plaintext;
            }
        }

        public void setPlaintext(Boolean value) {
            this.plaintext = value;
        }

    }

}
