package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for EnoviaServerInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EnoviaServerInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="SpaceUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *         &lt;element name="PassportUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
 *         &lt;element name="Username" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Password" type="{http://www.caltelix.com/XCI/settings/admin}Password"/>
 *         &lt;element name="SecurityContext" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Vault" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Use3DPassport" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="true"/>
 *         &lt;element name="Environment" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" default="UnifiedTyping"/>
 *         &lt;element name="ExchangeUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="Tenant" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" default="OnPremise"/>
 *         &lt;element name="Language" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" default="en"/>
 *         &lt;element name="IndexSearchRetryCount" minOccurs="0" default="10">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>unsignedInt">
 *                 &lt;attribute name="firstRetryDelay" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" default="10000" />
 *                 &lt;attribute name="interval" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" default="60000" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *       &lt;attribute name="webServiceOnly" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaServerInfo", propOrder = {

})
public class EnoviaServerInfo {

    // SpaceUrl, PassportUrl, Username, Password and SecurityContext are required elements, but
    // nothing here checks them, so each stays null until it is set or unmarshalled.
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
    @XmlElement(name = "Vault")
    protected String vault;
    // The field starts at DEFAULT_USE3DPASSPORT, so an instance built in code or read from XML
    // without Use3DPassport already reports true; the getter has no null fallback, so setting null
    // makes it return null.
    @XmlElement(name = "Use3DPassport", defaultValue = "true")
    protected Boolean use3DPassport = DEFAULT_USE3DPASSPORT;
    // Starts at DEFAULT_ENVIRONMENT, so a missing Environment element leaves "UnifiedTyping"; an
    // explicit null from the setter is kept as null.
    @XmlElement(name = "Environment", defaultValue = "UnifiedTyping")
    protected String environment = DEFAULT_ENVIRONMENT;
    @XmlElement(name = "ExchangeUrl")
    @XmlSchemaType(name = "anyURI")
    protected String exchangeUrl;
    // Starts at DEFAULT_TENANT ("OnPremise") for the same reason, and there is likewise no
    // fallback once it is set to null.
    @XmlElement(name = "Tenant", defaultValue = "OnPremise")
    protected String tenant = DEFAULT_TENANT;
    // Starts at DEFAULT_LANGUAGE ("en"); a null set later is returned unchanged.
    @XmlElement(name = "Language", defaultValue = "en")
    protected String language = DEFAULT_LANGUAGE;
    // defaultValue here applies to the element's own text and only matters when the element is
    // present but empty; the nested class supplies the count when the element is missing.
    @XmlElement(name = "IndexSearchRetryCount", defaultValue = "10")
    protected IndexSearchRetryCount indexSearchRetryCount;
    // Kept as a nullable Boolean so that an absent attribute stays absent on write;
    // isWebServiceOnly turns null into false.
    @XmlAttribute(name = "webServiceOnly")
    protected Boolean webServiceOnly;

    /**
     * <p>Constructor for EnoviaServerInfo.
     */
    public EnoviaServerInfo() {
        // Created eagerly so getIndexSearchRetryCount never returns null on a new instance, giving
        // a count of 10 and delays of 10000 and 60000. Only setIndexSearchRetryCount(null) can
        // make it null.
        indexSearchRetryCount = new IndexSearchRetryCount();
    }

    /**
     * Gets the value of the spaceUrl property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getSpaceUrl() {
        return spaceUrl;
    }

    /**
     * Sets the value of the spaceUrl property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setSpaceUrl(String value) {
        this.spaceUrl = value;
    }

    /**
     * Gets the value of the passportUrl property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getPassportUrl() {
        return passportUrl;
    }

    /**
     * Sets the value of the passportUrl property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setPassportUrl(String value) {
        this.passportUrl = value;
    }

    /**
     * Gets the value of the username property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Gets the value of the password property.
     *
     * @return a {@link com.caltelix.xci.settings.admin.Password} object.
     */
    public Password getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value a {@link com.caltelix.xci.settings.admin.Password} object.
     */
    public void setPassword(Password value) {
        this.password = value;
    }

    /**
     * Gets the value of the securityContext property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getSecurityContext() {
        return securityContext;
    }

    /**
     * Sets the value of the securityContext property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setSecurityContext(String value) {
        this.securityContext = value;
    }

    /**
     * Gets the value of the vault property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getVault() {
        return vault;
    }

    /**
     * Sets the value of the vault property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setVault(String value) {
        this.vault = value;
    }

    /**
     * Gets the value of the use3DPassport property.
     *
     * @return a {@link java.lang.Boolean} object.
     */
    public Boolean isUse3DPassport() {
        return use3DPassport;
    }

    /**
     * Sets the value of the use3DPassport property.
     *
     * @param value a {@link java.lang.Boolean} object.
     */
    public void setUse3DPassport(Boolean value) {
        this.use3DPassport = value;
    }

    /**
     * Gets the value of the environment property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * Sets the value of the environment property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setEnvironment(String value) {
        this.environment = value;
    }

    /**
     * Gets the value of the exchangeUrl property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getExchangeUrl() {
        return exchangeUrl;
    }

    /**
     * Sets the value of the exchangeUrl property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setExchangeUrl(String value) {
        this.exchangeUrl = value;
    }

    /**
     * Gets the value of the tenant property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTenant() {
        return tenant;
    }

    /**
     * Sets the value of the tenant property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setTenant(String value) {
        this.tenant = value;
    }

    /**
     * Gets the value of the language property.
     *
     * @return a {@link java.lang.String} object.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value a {@link java.lang.String} object.
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the indexSearchRetryCount property.
     *
     * @return a {@link com.caltelix.xci.settings.admin.EnoviaServerInfo.IndexSearchRetryCount} object.
     */
    public IndexSearchRetryCount getIndexSearchRetryCount() {
        return indexSearchRetryCount;
    }

    /**
     * Sets the value of the indexSearchRetryCount property.
     *
     * @param value a {@link com.caltelix.xci.settings.admin.EnoviaServerInfo.IndexSearchRetryCount} object.
     */
    public void setIndexSearchRetryCount(IndexSearchRetryCount value) {
        this.indexSearchRetryCount = value;
    }

    /**
     * Gets the value of the webServiceOnly property.
     *
     * @return a boolean.
     */
    public boolean isWebServiceOnly() {
        // A missing attribute means false, matching the schema default and DEFAULT_WEBSERVICEONLY.
        if (webServiceOnly == null) {
            return false;
        } else {
            return webServiceOnly;
        }
    }

    /**
     * Sets the value of the webServiceOnly property.
     *
     * @param value a {@link java.lang.Boolean} object.
     */
    public void setWebServiceOnly(Boolean value) {
        this.webServiceOnly = value;
    }

    /**
     * <p>IndexSearchRetryCount class.</p>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class IndexSearchRetryCount {

        // Holds an xs:unsignedInt in a long, since its range (0 to 4294967295) does not fit in an
        // int. Nothing here rejects a negative value passed to setValue.
        @XmlValue
        @XmlSchemaType(name = "unsignedInt")
        protected long value = DEFAULT_VALUE;
        // firstRetryDelay and interval are nullable so that an absent attribute is not written
        // back out; their getters supply the defaults instead.
        @XmlAttribute(name = "firstRetryDelay")
        @XmlSchemaType(name = "unsignedInt")
        protected Long firstRetryDelay;
        @XmlAttribute(name = "interval")
        @XmlSchemaType(name = "unsignedInt")
        protected Long interval;

        /**
         * Gets the value of the value property.
         *
         * @return a long.
         */
        public long getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value a long.
         */
        public void setValue(long value) {
            this.value = value;
        }

        /**
         * Gets the value of the firstRetryDelay property.
         *
         * @return a long.
         */
        public long getFirstRetryDelay() {
            // A missing attribute gives 10000. Setting null brings back the default rather than
            // zero.
            if (firstRetryDelay == null) {
                return DEFAULT_FIRSTRETRYDELAY;
            } else {
                return firstRetryDelay;
            }
        }

        /**
         * Sets the value of the firstRetryDelay property.
         *
         * @param value a {@link java.lang.Long} object.
         */
        public void setFirstRetryDelay(Long value) {
            this.firstRetryDelay = value;
        }

        /**
         * Gets the value of the interval property.
         *
         * @return a long.
         */
        public long getInterval() {
            // A missing attribute gives 60000. Setting null brings back the default rather than
            // zero.
            if (interval == null) {
                return DEFAULT_INTERVAL;
            } else {
                return interval;
            }
        }

        /**
         * Sets the value of the interval property.
         *
         * @param value a {@link java.lang.Long} object.
         */
        public void setInterval(Long value) {
            this.interval = value;
        }

        // DEFAULT_VALUE initialises the value field above; it is read during instance
        // construction, after this class has been initialised, so it is not null there.
        public static final Long DEFAULT_VALUE = 10L;
        public static final Long DEFAULT_FIRSTRETRYDELAY = 10000L;
        public static final Long DEFAULT_INTERVAL = 60000L;

    }

    // These constants initialise the instance fields above. Class initialisation finishes before
    // any instance exists, so the fields never see them as null.
    public static final Boolean DEFAULT_USE3DPASSPORT = true;
    public static final String DEFAULT_ENVIRONMENT = "UnifiedTyping";
    public static final String DEFAULT_TENANT = "OnPremise";
    public static final String DEFAULT_LANGUAGE = "en";
    // This default is used only through the literal false in isWebServiceOnly, so changing it
    // alone does not change behaviour.
    public static final Boolean DEFAULT_WEBSERVICEONLY = false;

}
