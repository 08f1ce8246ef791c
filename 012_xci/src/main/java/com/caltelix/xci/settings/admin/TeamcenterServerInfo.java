/*
 * Holds the Teamcenter login settings read from XML through JAXB. The elements may appear in any
 * order. Url, Username and Password are required by the schema. Group, Role, Locale and
 * LoginRoleFailedCode stay null when absent, and their getters return them unchanged.
 * WaitForWarmServer and UseBypass start from class constants, and their getters fall back to those
 * constants when the field is null.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigInteger;

/**
 * Login to the Teamcenter server: URL, user, password, group, role and locale of the session.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TeamcenterServerInfo", propOrder = {

})
public class TeamcenterServerInfo {

    // Required only in the schema; without validation a missing Url leaves this null.
    @XmlElement(name = "Url", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlElement(name = "Username", required = true)
    protected String username;
    // Null when the element is missing; check it before reading the content or the plaintext flag.
    @XmlElement(name = "Password", required = true)
    protected TeamcenterServerInfo.Password password;
    // Optional and not defaulted; getGroup returns null when absent.
    @XmlElement(name = "Group")
    protected String group;
    // Optional and not defaulted; getRole returns null when absent.
    @XmlElement(name = "Role")
    protected String role;
    @XmlElement(name = "Locale")
    protected String locale;
    // Null when absent; the session then uses the Teamcenter code 214102.
    @XmlElement(name = "LoginRoleFailedCode")
    protected BigInteger loginRoleFailedCode;
    // Milliseconds to wait before the one retry of a failed first login.
    @XmlElement(name = "WaitForWarmServer", defaultValue = "30000")
    protected BigInteger waitForWarmServer = DEFAULT_WAITFORWARMSERVER;
    // Starts at DEFAULT_USEBYPASS, so a missing element reads as false.
    @XmlElement(name = "UseBypass", defaultValue = "false")
    protected Boolean useBypass = DEFAULT_USEBYPASS;

    // 30000 milliseconds, that is 30 seconds. The constant is static, so it exists before the
    // field initialiser above reads it.
    public static final BigInteger DEFAULT_WAITFORWARMSERVER = BigInteger.valueOf(30000);
    public static final Boolean DEFAULT_USEBYPASS = false;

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

    public TeamcenterServerInfo.Password getPassword() {
        return password;
    }

    public void setPassword(TeamcenterServerInfo.Password value) {
        this.password = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String value) {
        this.role = value;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    // Unlike the getters below, this one applies no default and may return null.
    public BigInteger getLoginRoleFailedCode() {
        return loginRoleFailedCode;
    }

    public void setLoginRoleFailedCode(BigInteger value) {
        this.loginRoleFailedCode = value;
    }

    // Never returns null: a null field gives 30000. The value is a BigInteger, so callers have to
    // convert it, for example with longValue, before using it as a wait time.
    public BigInteger getWaitForWarmServer() {
        if (waitForWarmServer == null) {
            return DEFAULT_WAITFORWARMSERVER;
        } else {
            return waitForWarmServer;
        }
    }

    public void setWaitForWarmServer(BigInteger value) {
        this.waitForWarmServer = value;
    }

    // Null is mapped to false, so the bypass is used only when UseBypass is true.
    public boolean isUseBypass() {
        if (useBypass == null) {
            return DEFAULT_USEBYPASS;
        } else {
            return useBypass;
        }
    }

    public void setUseBypass(Boolean value) {
        this.useBypass = value;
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

        // The text of the Password element.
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

        // A missing attribute gives false.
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
