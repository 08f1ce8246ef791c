/*
 * Holds the Aras Innovator login settings read from XML through JAXB field access. The elements
 * may appear in any order because the type's propOrder is empty. Two optional settings,
 * UseAccessToken and AlgorithmForHash, start from class constants, and their getters fall back to
 * those constants when the field is null. The password is a nested type: its text and a plaintext
 * flag are kept apart, so callers can tell whether the text is already usable or has to be
 * decrypted first.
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
 * Login to the Aras Innovator server: URL, database, vault, user, password and how the password is
 * hashed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArasServerInfo", propOrder = {

})
public class ArasServerInfo {

    // Required in the schema, but JAXB does not check this unless validation is on, so a missing
    // Url element leaves the field null.
    @XmlElement(name = "Url", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlElement(name = "Database", required = true)
    protected String database;
    // Optional, so the field is null when the Vault element is absent; there is no default for it.
    @XmlElement(name = "Vault")
    protected String vault;
    @XmlElement(name = "Username", required = true)
    protected String username;
    @XmlElement(name = "Password", required = true)
    protected ArasServerInfo.Password password;
    @XmlElement(name = "Locale")
    protected String locale;
    // Starts at the default. A missing element therefore reads as false, and
    // setUseAccessToken(null) makes isUseAccessToken return the default again.
    @XmlElement(name = "UseAccessToken", defaultValue = "false")
    protected Boolean useAccessToken = DEFAULT_USEACCESSTOKEN;
    // Starts at MD_5 through DEFAULT_ALGORITHMFORHASH, so a configuration without AlgorithmForHash
    // hashes with that value.
    @XmlElement(name = "AlgorithmForHash", defaultValue = "MD5")
    @XmlSchemaType(name = "string")
    protected AlgorithmForHash algorithmForHash = DEFAULT_ALGORITHMFORHASH;

    // The constants are static, so they are set when the class is initialised. That happens before
    // any instance field initialiser above reads them, even though they are declared further down.
    public static final Boolean DEFAULT_USEACCESSTOKEN = false;
    public static final AlgorithmForHash DEFAULT_ALGORITHMFORHASH = AlgorithmForHash.MD_5;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String value) {
        this.database = value;
    }

    public String getVault() {
        return vault;
    }

    public void setVault(String value) {
        this.vault = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public ArasServerInfo.Password getPassword() {
        return password;
    }

    public void setPassword(ArasServerInfo.Password value) {
        this.password = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    // Returns a primitive, so null is mapped to DEFAULT_USEACCESSTOKEN here rather than left to
    // the caller.
    public boolean isUseAccessToken() {
        if (useAccessToken == null) {
            return DEFAULT_USEACCESSTOKEN;
        } else {
            return useAccessToken;
        }
    }

    public void setUseAccessToken(Boolean value) {
        this.useAccessToken = value;
    }

    // Never returns null. Example: setAlgorithmForHash(null) and then this call gives MD_5.
    public AlgorithmForHash getAlgorithmForHash() {
        if (algorithmForHash == null) {
            return DEFAULT_ALGORITHMFORHASH;
        } else {
            return algorithmForHash;
        }
    }

    public void setAlgorithmForHash(AlgorithmForHash value) {
        this.algorithmForHash = value;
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

        // The element text, for example <Password plaintext="true">x</Password> gives content "x"
        // and plaintext true.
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

        // Without the attribute this returns false, so the content is treated as encrypted.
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
