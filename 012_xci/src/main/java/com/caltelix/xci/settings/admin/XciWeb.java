package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Java class for XciWeb complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XciWeb", propOrder = {})
public class XciWeb {

    /**
     * Holds the password for the Administration role in XCI Web.
     * 
     *  Unless marked as plaintext, the password is not expected in plain text.
     */
    @XmlElement(name = "AdminPassword", required = true)
    protected XciWeb.AdminPassword adminPassword;
    // The initializer sets 1800 for objects built in code, and the schema default fills an empty
    // element; setting null gives null back from the getter.
    @XmlElement(name = "SessionTimeout", defaultValue = "1800")
    protected Integer sessionTimeout = XciWeb.DEFAULT_SESSIONTIMEOUT;
    // Default 25 follows the same rule as the session timeout.
    @XmlElement(name = "MaxQueryReturnNumber", defaultValue = "25")
    protected Integer maxQueryReturnNumber = XciWeb.DEFAULT_MAXQUERYRETURNNUMBER;
    // Default 25; kept equal to DEFAULT_MAXDBRETURNNUMBER.
    @XmlElement(name = "MaxDBReturnNumber", defaultValue = "25")
    protected Integer maxDBReturnNumber = XciWeb.DEFAULT_MAXDBRETURNNUMBER;
    // useFluid is a boxed field returned as-is, so isUseFluid can return null after
    // setUseFluid(null), unlike the primitive flags.
    @XmlElement(name = "UseFluid", defaultValue = "false")
    protected Boolean useFluid = XciWeb.DEFAULT_USEFLUID;
    // These constants must match the defaultValue strings and initializers above.
    public static final Integer DEFAULT_SESSIONTIMEOUT = 1800;
    public static final Integer DEFAULT_MAXQUERYRETURNNUMBER = 25;
    public static final Integer DEFAULT_MAXDBRETURNNUMBER = 25;
    public static final Boolean DEFAULT_USEFLUID = false;

    /**
     * Gets the value of the adminPassword property.
     * 
     * @return
     *     possible object is
     *     {@link XciWeb.AdminPassword }
     *     
     */
    public XciWeb.AdminPassword getAdminPassword() {
        return adminPassword;
    }

    /**
     * Sets the value of the adminPassword property.
     * 
     * @param value
     *     allowed object is
     *     {@link XciWeb.AdminPassword }
     *     
     */
    public void setAdminPassword(XciWeb.AdminPassword value) {
        this.adminPassword = value;
    }

    /**
     * Gets the value of the sessionTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Sets the value of the sessionTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSessionTimeout(Integer value) {
        this.sessionTimeout = value;
    }

    /**
     * Gets the value of the maxQueryReturnNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxQueryReturnNumber() {
        return maxQueryReturnNumber;
    }

    /**
     * Sets the value of the maxQueryReturnNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxQueryReturnNumber(Integer value) {
        this.maxQueryReturnNumber = value;
    }

    /**
     * Gets the value of the maxDBReturnNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxDBReturnNumber() {
        return maxDBReturnNumber;
    }

    /**
     * Sets the value of the maxDBReturnNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxDBReturnNumber(Integer value) {
        this.maxDBReturnNumber = value;
    }

    /**
     * Gets the value of the useFluid property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseFluid() {
        // Returns the boxed value without a null fallback; unboxing it directly can throw.
        return useFluid;
    }

    /**
     * Sets the value of the useFluid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseFluid(Boolean value) {
        this.useFluid = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class AdminPassword {

        @XmlValue
        protected String content;
        @XmlAttribute(name = "plaintext")
        protected Boolean plaintext;
        public static final Boolean DEFAULT_PLAINTEXT = false;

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
         */
        public boolean isPlaintext() {
            // The content counts as plain text only when plaintext="true" is given.
            if (plaintext == null) {
                return false;
            } else {
                return plaintext;
            }
        }

        /**
         * Sets the value of the plaintext property.
         * 
         */
        public void setPlaintext(Boolean plaintext) {
            this.plaintext = plaintext;
        }

    }

}
