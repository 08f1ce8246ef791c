/*
 * Holds the CIM database login read from XML through JAXB: URL, user and a password with a
 * plaintext flag. The three elements may appear in any order. None of them has a default, so a
 * missing element leaves its getter returning null.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Login to the CIM database server: URL, user and password.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CIMDBServerInfo", propOrder = {

})
public class CIMDBServerInfo {

    // Required only in the schema; without validation a missing Url leaves this null.
    @XmlElement(name = "Url", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlElement(name = "Username", required = true)
    protected String username;
    // The Password element; getPassword returns null when it is missing, so check it before
    // calling getContent or isPlaintext.
    @XmlElement(name = "Password", required = true)
    protected CIMDBServerInfo.Password password;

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

    public CIMDBServerInfo.Password getPassword() {
        return password;
    }

    public void setPassword(CIMDBServerInfo.Password value) {
        this.password = value;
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

        // The text of the Password element, whatever form it is stored in.
        @XmlValue
        protected String content;
        // Null when the attribute is absent; isPlaintext reads that as false.
        @XmlAttribute(name = "plaintext")
        protected Boolean plaintext;

        public String getContent() {
            return content;
        }

        public void setContent(String value) {
            this.content = value;
        }

        // A missing attribute gives false. Example: <Password>abc</Password> gives content "abc",
        // which is not plaintext.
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
