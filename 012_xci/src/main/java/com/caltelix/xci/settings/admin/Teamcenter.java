package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Java class for Teamcenter complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Teamcenter", propOrder = {})
public class Teamcenter {

    // Required only at schema level; JAXB does not reject a missing Server on unmarshal, so
    // getServer can return null.
    @XmlElement(name = "Server", required = true)
    protected TeamcenterServerInfo server;
    @XmlElement(name = "SessionPool")
    protected Teamcenter.SessionPool sessionPool;
    @XmlElement(name = "FileManagement")
    protected Teamcenter.FileManagement fileManagement;
    @XmlElement(name = "TcICCompatibility")
    protected TcICCompatibilityInfo tcICCompatibility;
    @XmlElement(name = "CMIRIICompatibility")
    protected CMIRIICompatibilityInfo cmiriiCompatibility;
    @XmlElement(name = "MinimizeLoadProperties")
    protected Teamcenter.MinimizeLoadProperties minimizeLoadProperties;
    // The initializer gives "Text" to objects built in code; the defaultValue applies when the
    // element is present but empty on unmarshal.
    @XmlElement(name = "ReportDatasetType", defaultValue = "Text")
    protected String reportDatasetType = "Text";
    // Same "Text" default as the report dataset type, kept equal to DEFAULT_REPORTDATASETNAMEDREF.
    @XmlElement(name = "ReportDatasetNamedRef", defaultValue = "Text")
    protected String reportDatasetNamedRef = "Text";
    @XmlElement(name = "PolicyName")
    protected String policyName;
    // The anyURI schema type is not checked here; any string is stored as given.
    @XmlElement(name = "PolicyLocalPath")
    @XmlSchemaType(name = "anyURI")
    protected String policyLocalPath;
    @XmlElement(name = "LatestRevisionRuleUid")
    protected String latestRevisionRuleUid;
    // Must match the initializers and defaultValue above, or code comparing against the constant
    // sees a different default.
    public static final String DEFAULT_REPORTDATASETTYPE = "Text";
    public static final String DEFAULT_REPORTDATASETNAMEDREF = "Text";

    /**
     * Gets the value of the server property.
     * 
     * @return
     *     possible object is
     *     {@link TeamcenterServerInfo }
     *     
     */
    public TeamcenterServerInfo getServer() {
        return server;
    }

    /**
     * Sets the value of the server property.
     * 
     * @param value
     *     allowed object is
     *     {@link TeamcenterServerInfo }
     *     
     */
    public void setServer(TeamcenterServerInfo value) {
        this.server = value;
    }

    /**
     * Gets the value of the sessionPool property.
     * 
     * @return
     *     possible object is
     *     {@link Teamcenter.SessionPool }
     *     
     */
    public Teamcenter.SessionPool getSessionPool() {
        return sessionPool;
    }

    /**
     * Sets the value of the sessionPool property.
     * 
     * @param value
     *     allowed object is
     *     {@link Teamcenter.SessionPool }
     *     
     */
    public void setSessionPool(Teamcenter.SessionPool value) {
        this.sessionPool = value;
    }

    /**
     * Gets the value of the fileManagement property.
     * 
     * @return
     *     possible object is
     *     {@link Teamcenter.FileManagement }
     *     
     */
    public Teamcenter.FileManagement getFileManagement() {
        return fileManagement;
    }

    /**
     * Sets the value of the fileManagement property.
     * 
     * @param value
     *     allowed object is
     *     {@link Teamcenter.FileManagement }
     *     
     */
    public void setFileManagement(Teamcenter.FileManagement value) {
        this.fileManagement = value;
    }

    /**
     * Gets the value of the tcICCompatibility property.
     * 
     * @return
     *     possible object is
     *     {@link TcICCompatibilityInfo }
     *     
     */
    public TcICCompatibilityInfo getTcICCompatibility() {
        return tcICCompatibility;
    }

    /**
     * Sets the value of the tcICCompatibility property.
     * 
     * @param value
     *     allowed object is
     *     {@link TcICCompatibilityInfo }
     *     
     */
    public void setTcICCompatibility(TcICCompatibilityInfo value) {
        this.tcICCompatibility = value;
    }

    /**
     * Gets the value of the cmiriiCompatibility property.
     * 
     * @return
     *     possible object is
     *     {@link CMIRIICompatibilityInfo }
     *     
     */
    public CMIRIICompatibilityInfo getCMIRIICompatibility() {
        return cmiriiCompatibility;
    }

    /**
     * Sets the value of the cmiriiCompatibility property.
     * 
     * @param cmiriiCompatibility
     *     allowed object is
     *     {@link CMIRIICompatibilityInfo }
     *     
     */
    public void setCMIRIICompatibility(CMIRIICompatibilityInfo cmiriiCompatibility) {
        this.cmiriiCompatibility = cmiriiCompatibility;
    }

    /**
     * Gets the value of the minimizeLoadProperties property.
     * 
     * @return
     *     possible object is
     *     {@link Teamcenter.MinimizeLoadProperties }
     *     
     */
    public Teamcenter.MinimizeLoadProperties getMinimizeLoadProperties() {
        return minimizeLoadProperties;
    }

    /**
     * Sets the value of the minimizeLoadProperties property.
     * 
     * @param value
     *     allowed object is
     *     {@link Teamcenter.MinimizeLoadProperties }
     *     
     */
    public void setMinimizeLoadProperties(Teamcenter.MinimizeLoadProperties value) {
        this.minimizeLoadProperties = value;
    }

    /**
     * Gets the value of the reportDatasetType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportDatasetType() {
        return reportDatasetType;
    }

    /**
     * Sets the value of the reportDatasetType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportDatasetType(String value) {
        this.reportDatasetType = value;
    }

    /**
     * Gets the value of the reportDatasetNamedRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportDatasetNamedRef() {
        return reportDatasetNamedRef;
    }

    /**
     * Sets the value of the reportDatasetNamedRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportDatasetNamedRef(String value) {
        this.reportDatasetNamedRef = value;
    }

    /**
     * Gets the value of the policyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPolicyName() {
        return policyName;
    }

    /**
     * Sets the value of the policyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPolicyName(String value) {
        this.policyName = value;
    }

    /**
     * Gets the value of the policyLocalPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPolicyLocalPath() {
        return policyLocalPath;
    }

    /**
     * Sets the value of the policyLocalPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPolicyLocalPath(String value) {
        this.policyLocalPath = value;
    }

    /**
     * Gets the value of the latestRevisionRuleUid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLatestRevisionRuleUid() {
        return latestRevisionRuleUid;
    }

    /**
     * Sets the value of the latestRevisionRuleUid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLatestRevisionRuleUid(String value) {
        this.latestRevisionRuleUid = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "clientIPAddress",
        "assignedFSCURIs",
        "bootstrapFSCURIs"
    })
    public static class FileManagement {

        // propOrder fixes the output order: ClientIPAddress, AssignedFSCURIs, then
        // BootstrapFSCURIs.
        @XmlElement(name = "ClientIPAddress")
        protected String clientIPAddress;
        @XmlElement(name = "AssignedFSCURIs")
        protected List<String> assignedFSCURIs;
        @XmlElement(name = "BootstrapFSCURIs")
        protected List<String> bootstrapFSCURIs;
        @XmlAttribute(name = "useFsc")
        protected Boolean useFsc;
        public static final Boolean DEFAULT_USEFSC = false;

        /**
         * Gets the value of the clientIPAddress property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getClientIPAddress() {
            return clientIPAddress;
        }

        /**
         * Sets the value of the clientIPAddress property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setClientIPAddress(String value) {
            this.clientIPAddress = value;
        }

        /**
         * Gets the value of the assignedFSCURIs property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the assignedFSCURIs property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAssignedFSCURIs().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getAssignedFSCURIs() {
            // The list is created on first access, so callers never get null, and getting the list
            // alone makes it non-null without adding items.
            if (assignedFSCURIs == null) {
                assignedFSCURIs = new ArrayList<String>();
            }
            return this.assignedFSCURIs;
        }

        /**
         * Gets the value of the bootstrapFSCURIs property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the bootstrapFSCURIs property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getBootstrapFSCURIs().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getBootstrapFSCURIs() {
            // Same lazy creation as the assigned list; add items through the returned list.
            if (bootstrapFSCURIs == null) {
                bootstrapFSCURIs = new ArrayList<String>();
            }
            return this.bootstrapFSCURIs;
        }

        /**
         * Gets the value of the useFsc property.
         * 
         */
        public boolean isUseFsc() {
            // An unset useFsc attribute means the file server client is not used.
            if (useFsc == null) {
                return false;
            } else {
                return useFsc;
            }
        }

        /**
         * Sets the value of the useFsc property.
         * 
         */
        public void setUseFsc(Boolean useFsc) {
            this.useFsc = useFsc;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MinimizeLoadProperties {

        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        /**
         * Gets the value of the enabled property.
         * 
         */
        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         * 
         */
        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class SessionPool {

        @XmlElement(name = "Login")
        protected Teamcenter.SessionPool.Login login;
        @XmlElement(name = "DiscardOnFailedLogin")
        protected Teamcenter.SessionPool.DiscardOnFailedLogin discardOnFailedLogin;
        @XmlElement(name = "Logout")
        protected Teamcenter.SessionPool.Logout logout;
        // The field starts as a DiscardIdle with value 0 and disabled, so getDiscardIdle is
        // non-null unless set to null.
        @XmlElement(name = "DiscardIdle", defaultValue = "0")
        protected Teamcenter.SessionPool.DiscardIdle discardIdle = new Teamcenter.SessionPool.DiscardIdle();
        // Same pre-built default as DiscardIdle; value 0 and disabled until configured.
        @XmlElement(name = "DiscardUsed", defaultValue = "0")
        protected Teamcenter.SessionPool.DiscardUsed discardUsed = new Teamcenter.SessionPool.DiscardUsed();
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        /**
         * Gets the value of the login property.
         * 
         * @return
         *     possible object is
         *     {@link Teamcenter.SessionPool.Login }
         *     
         */
        public Teamcenter.SessionPool.Login getLogin() {
            return login;
        }

        /**
         * Sets the value of the login property.
         * 
         * @param value
         *     allowed object is
         *     {@link Teamcenter.SessionPool.Login }
         *     
         */
        public void setLogin(Teamcenter.SessionPool.Login value) {
            this.login = value;
        }

        /**
         * Gets the value of the discardOnFailedLogin property.
         * 
         * @return
         *     possible object is
         *     {@link Teamcenter.SessionPool.DiscardOnFailedLogin }
         *     
         */
        public Teamcenter.SessionPool.DiscardOnFailedLogin getDiscardOnFailedLogin() {
            return discardOnFailedLogin;
        }

        /**
         * Sets the value of the discardOnFailedLogin property.
         * 
         * @param value
         *     allowed object is
         *     {@link Teamcenter.SessionPool.DiscardOnFailedLogin }
         *     
         */
        public void setDiscardOnFailedLogin(Teamcenter.SessionPool.DiscardOnFailedLogin value) {
            this.discardOnFailedLogin = value;
        }

        /**
         * Gets the value of the logout property.
         * 
         * @return
         *     possible object is
         *     {@link Teamcenter.SessionPool.Logout }
         *     
         */
        public Teamcenter.SessionPool.Logout getLogout() {
            return logout;
        }

        /**
         * Sets the value of the logout property.
         * 
         * @param value
         *     allowed object is
         *     {@link Teamcenter.SessionPool.Logout }
         *     
         */
        public void setLogout(Teamcenter.SessionPool.Logout value) {
            this.logout = value;
        }

        /**
         * Gets the value of the discardIdle property.
         * 
         * @return
         *     possible object is
         *     {@link Teamcenter.SessionPool.DiscardIdle }
         *     
         */
        public Teamcenter.SessionPool.DiscardIdle getDiscardIdle() {
            return discardIdle;
        }

        /**
         * Sets the value of the discardIdle property.
         * 
         * @param value
         *     allowed object is
         *     {@link Teamcenter.SessionPool.DiscardIdle }
         *     
         */
        public void setDiscardIdle(Teamcenter.SessionPool.DiscardIdle value) {
            this.discardIdle = value;
        }

        /**
         * Gets the value of the discardUsed property.
         * 
         * @return
         *     possible object is
         *     {@link Teamcenter.SessionPool.DiscardUsed }
         *     
         */
        public Teamcenter.SessionPool.DiscardUsed getDiscardUsed() {
            return discardUsed;
        }

        /**
         * Sets the value of the discardUsed property.
         * 
         * @param value
         *     allowed object is
         *     {@link Teamcenter.SessionPool.DiscardUsed }
         *     
         */
        public void setDiscardUsed(Teamcenter.SessionPool.DiscardUsed value) {
            this.discardUsed = value;
        }

        /**
         * Gets the value of the enabled property.
         * 
         */
        public boolean isEnabled() {
            // Pooling is off unless enabled="true" is given.
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         * 
         */
        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class DiscardIdle {

            // The element text becomes the long value; text that is not a number fails to convert.
            @XmlValue
            protected long value = DiscardIdle.DEFAULT_VALUE;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            // Boxed Long unboxes into the primitive field; changing it to null would throw on
            // construction.
            public static final Long DEFAULT_VALUE = 0L;
            
            public static final Boolean DEFAULT_ENABLED = false;

            /**
             * Gets the value.
             * 
             */
            public long getValue() {
                return value;
            }

            /**
             * 
             * @see #getValue()
             */
            public void setValue(long value) {
                this.value = value;
            }

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Idle discarding stays off unless enabled is set, whatever the stored value.
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             * 
             */
            public void setEnabled(Boolean enabled) {
                this.enabled = enabled;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DiscardOnFailedLogin {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            /**
             * Kept equal to the true that isEnabled returns for an unset attribute.
             */
            public static final Boolean DEFAULT_ENABLED = true;

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Unlike most flags here, a missing enabled attribute means true.
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             * 
             */
            public void setEnabled(Boolean enabled) {
                this.enabled = enabled;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class DiscardUsed {

            @XmlValue
            protected long value = DiscardUsed.DEFAULT_VALUE;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            public static final Long DEFAULT_VALUE = 0L;
            public static final Boolean DEFAULT_ENABLED = false;

            /**
             * Gets the value.
             * 
             */
            public long getValue() {
                return value;
            }

            /**
             * 
             * @see #getValue()
             */
            public void setValue(long value) {
                this.value = value;
            }

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Used-session discarding defaults to off when the attribute is absent.
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             * 
             */
            public void setEnabled(Boolean enabled) {
                this.enabled = enabled;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Login {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            public static final Boolean DEFAULT_ENABLED = true;

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Login defaults to enabled when the attribute is absent.
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             * 
             */
            public void setEnabled(Boolean enabled) {
                this.enabled = enabled;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Logout {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            public static final Boolean DEFAULT_ENABLED = true;

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Logout defaults to enabled when the attribute is absent.
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            /**
             * Sets the value of the enabled property.
             * 
             */
            public void setEnabled(Boolean enabled) {
                this.enabled = enabled;
            }

        }

    }

}
