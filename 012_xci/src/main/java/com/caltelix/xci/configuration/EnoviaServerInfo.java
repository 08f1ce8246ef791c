/*
 * Binds the Enovia login element with JAXB. URL, user, role and vault are plain string fields. A
 * nested Password type holds the password text together with its plaintext flag, and the
 * 3DPassport switch reads as true unless it is set to false. The empty propOrder lets the child
 * elements appear in any order.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Login to the Enovia server through the ADK: URL, user, role, password and vault. The fields of
 * the same name in the admin settings' Enovia server are taken over when the settings are joined.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaServerInfo", propOrder = {

})
public class EnoviaServerInfo {

    // Typed anyURI in the schema, but held as a plain string with no check here.
    @XmlElement(name = "Url")
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlElement(name = "Username", required = true)
    protected String username;
    @XmlElement(name = "Role")
    protected String role;
    // The password is an element with both text and an attribute, so it needs its own type rather
    // than a String.
    @XmlElement(name = "Password", required = true)
    protected EnoviaServerInfo.Password password;
    @XmlElement(name = "Vault")
    protected String vault;
    // Starts at true, and if set to null it still reads as true through isUse3DPassport.
    @XmlElement(name = "Use3DPassport", defaultValue = "true")
    protected Boolean use3DPassport = DEFAULT_USE3DPASSPORT;

    public static final Boolean DEFAULT_USE3DPASSPORT = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String value) {
        this.role = value;
    }

    public EnoviaServerInfo.Password getPassword() {
        return password;
    }

    public void setPassword(EnoviaServerInfo.Password value) {
        this.password = value;
    }

    public String getVault() {
        return vault;
    }

    public void setVault(String value) {
        this.vault = value;
    }

    // Returns a primitive and maps a null field to DEFAULT_USE3DPASSPORT, so callers never see
    // null.
    public boolean isUse3DPassport() {
        if (use3DPassport == null) {
            return DEFAULT_USE3DPASSPORT;
        } else {
            return use3DPassport;
        }
    }

    public void setUse3DPassport(Boolean value) {
        this.use3DPassport = value;
    }

    /**
     * The login password; the text is encrypted with the key file in XCI_HOME unless
     * {@code plaintext} is true.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class Password {

        // The element's text content becomes this value, and the plaintext attribute sits beside
        // it on the same element.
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

        // An absent plaintext attribute leaves the field null, which reads as false, so the
        // content counts as encrypted unless it is marked otherwise.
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
