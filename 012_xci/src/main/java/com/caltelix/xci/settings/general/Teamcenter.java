package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * TeamCenter spezifische Optionen
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Teamcenter", propOrder = {
})
public class Teamcenter {

	// The empty propOrder makes the children unordered. Both fields stay null when their elements
	// are absent.
	@XmlElement(name = "WorkingGroup")
	protected String workingGroup;
	// Null when the element is absent, so its defaults exist only once an instance has been
	// created.
	@XmlElement(name = "ConfigurationImport")
	protected ConfigurationImport configurationImport;

	/**
	 * Liefert den Wert der workingGroup-Eigenschaft.
	 */
	public String getWorkingGroup() {
        return workingGroup;
    }

    /**
	 * Legt den Wert der workingGroup-Eigenschaft fest.
	 */
	public void setWorkingGroup(String value) {
        this.workingGroup = value;
    }

    /**
	 * Liefert den Wert der configurationImport-Eigenschaft.
	 */
	public ConfigurationImport getConfigurationImport() {
        return configurationImport;
    }

    /**
	 * Legt den Wert der configurationImport-Eigenschaft fest.
	 */
	public void setConfigurationImport(ConfigurationImport value) {
        this.configurationImport = value;
    }


    /**
	 * Einstellungen fuer die KonfigurationsType und andere Konfigurationsspeziefische Eigenschaften in Teamcenter.
     * 
     * <p>Java-Klasse für anonymous complex type.
     * 
     * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="ConfigurationCreateItemType" type="{http://www.w3.org/2001/XMLSchema}string" default="Item"/>
     *         &lt;element name="ConfigurationType" type="{http://www.3ds.com/xci/settings/schema}ConfigurationType" default="Legacy"/>
     *         &lt;element name="RemoveExistingOptionValues" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="VariantRuleType" type="{http://www.w3.org/2001/XMLSchema}string" default="VariantRule"/>
     *         &lt;element name="VariantRuleRelationType" type="{http://www.w3.org/2001/XMLSchema}string" default="IMAN_specification"/>
     *         &lt;element name="RevisionRuleForVariants" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="RemoveOldVariantRule" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
     *         &lt;element name="DeleteOldVariantRule" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="ProductConfiguratorNamespace" type="{http://www.w3.org/2001/XMLSchema}string" default="3DEXPERIENCE"/>
     *         &lt;element name="SkipRemoveUnneedeBrackets" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
     *         &lt;element name="DummyOption" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="vnItemId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="itemId" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="OccurrenceEffectivityStartDateINF" type="{http://www.w3.org/2001/XMLSchema}string" default="1970-01-01"/>
     *         &lt;element name="OccurrenceEffectivityTimeZone" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "configurationCreateItemType",
        "configurationType",
        "removeExistingOptionValues",
        "variantRuleType",
        "variantRuleRelationType",
        "revisionRuleForVariants",
        "removeOldVariantRule",
        "deleteOldVariantRule",
        "productConfiguratorNamespace",
        "skipRemoveUnneedeBrackets",
        "dummyOption",
        "occurrenceEffectivityStartDateINF",
        "occurrenceEffectivityTimeZone"
    })
    public static class ConfigurationImport {

        // A missing element keeps the initializer value "Item". The static constant is ready
        // before any instance is built.
        @XmlElement(name = "ConfigurationCreateItemType", defaultValue = "Item")
        protected String configurationCreateItemType = DEFAULT_CONFIGURATIONCREATEITEMTYPE;
        // Absent reads as LEGACY through the initializer. It is written as a plain string in XML.
        @XmlElement(name = "ConfigurationType", defaultValue = "Legacy")
        @XmlSchemaType(name = "string")
        protected ConfigurationType configurationType = DEFAULT_CONFIGURATIONTYPE;
        // A missing element keeps false from the initializer. A null set replaces it with null.
        @XmlElement(name = "RemoveExistingOptionValues", defaultValue = "false")
        protected Boolean removeExistingOptionValues = DEFAULT_REMOVEEXISTINGOPTIONVALUES;
        @XmlElement(name = "VariantRuleType", defaultValue = "VariantRule")
        protected String variantRuleType = DEFAULT_VARIANTRULETYPE;
        @XmlElement(name = "VariantRuleRelationType", defaultValue = "IMAN_specification")
        protected String variantRuleRelationType = DEFAULT_VARIANTRULERELATIONTYPE;
        // No default, so this is null when absent.
        @XmlElement(name = "RevisionRuleForVariants")
        protected String revisionRuleForVariants;
        // Defaults to true, unlike the other boolean flags here.
        @XmlElement(name = "RemoveOldVariantRule", defaultValue = "true")
        protected Boolean removeOldVariantRule = DEFAULT_REMOVEOLDVARIANTRULE;
        @XmlElement(name = "DeleteOldVariantRule", defaultValue = "false")
        protected Boolean deleteOldVariantRule = DEFAULT_DELETEOLDVARIANTRULE;
        @XmlElement(name = "ProductConfiguratorNamespace", defaultValue = "3DEXPERIENCE")
        protected String productConfiguratorNamespace = DEFAULT_PRODUCTCONFIGURATORNAMESPACE;
        @XmlElement(name = "SkipRemoveUnneedeBrackets", defaultValue = "false")
        protected Boolean skipRemoveUnneedeBrackets = DEFAULT_SKIPREMOVEUNNEEDEBRACKETS;
        // Null until getDummyOption is first called.
        @XmlElement(name = "DummyOption")
        protected List<DummyOption> dummyOption;
        // The default is kept as text and is not parsed here.
        @XmlElement(name = "OccurrenceEffectivityStartDateINF", defaultValue = "1970-01-01")
        protected String occurrenceEffectivityStartDateINF = DEFAULT_OCCURRENCEEFFECTIVITYSTARTDATEINF;
        // No default, so this is null when absent.
        @XmlElement(name = "OccurrenceEffectivityTimeZone")
        protected String occurrenceEffectivityTimeZone;
		// These constants feed the field initializers above. Changing one changes what a missing
		// element reads as.
		public static final String DEFAULT_CONFIGURATIONCREATEITEMTYPE = "Item";
		public static final ConfigurationType DEFAULT_CONFIGURATIONTYPE = ConfigurationType.LEGACY;
		public static final Boolean DEFAULT_REMOVEEXISTINGOPTIONVALUES = false;
		public static final String DEFAULT_VARIANTRULETYPE = "VariantRule";
		public static final String DEFAULT_VARIANTRULERELATIONTYPE = "IMAN_specification";
		public static final Boolean DEFAULT_REMOVEOLDVARIANTRULE = true;
		public static final Boolean DEFAULT_DELETEOLDVARIANTRULE = false;
		public static final String DEFAULT_PRODUCTCONFIGURATORNAMESPACE = "3DEXPERIENCE";
		public static final Boolean DEFAULT_SKIPREMOVEUNNEEDEBRACKETS = false;
		public static final String DEFAULT_OCCURRENCEEFFECTIVITYSTARTDATEINF = "1970-01-01";

        /**
         * Liefert den Wert der configurationCreateItemType-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getConfigurationCreateItemType() {
            return configurationCreateItemType;
        }

        /**
         * Legt den Wert der configurationCreateItemType-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setConfigurationCreateItemType(String value) {
            this.configurationCreateItemType = value;
        }

        /**
         * Liefert den Wert der configurationType-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link ConfigurationType }
         *     
         */
        public ConfigurationType getConfigurationType() {
            return configurationType;
        }

        /**
         * Legt den Wert der configurationType-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link ConfigurationType }
         *     
         */
        public void setConfigurationType(ConfigurationType value) {
            this.configurationType = value;
        }

        /**
         * Liefert den Wert der removeExistingOptionValues-Eigenschaft.
         * 
         */
        public Boolean isRemoveExistingOptionValues() {
            // Returns the stored wrapper. It is null only after a null set, and unboxing it then
            // throws NullPointerException.
            return removeExistingOptionValues;
        }

        /**
         * Legt den Wert der removeExistingOptionValues-Eigenschaft fest.
         * 
         */
		public void setRemoveExistingOptionValues(Boolean value) {
			this.removeExistingOptionValues = value;
        }

        /**
         * Liefert den Wert der variantRuleType-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVariantRuleType() {
            return variantRuleType;
        }

        /**
         * Legt den Wert der variantRuleType-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVariantRuleType(String value) {
            this.variantRuleType = value;
        }

        /**
         * Liefert den Wert der variantRuleRelationType-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getVariantRuleRelationType() {
            return variantRuleRelationType;
        }

        /**
         * Legt den Wert der variantRuleRelationType-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setVariantRuleRelationType(String value) {
            this.variantRuleRelationType = value;
        }

        /**
         * Liefert den Wert der revisionRuleForVariants-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRevisionRuleForVariants() {
            return revisionRuleForVariants;
        }

        /**
         * Legt den Wert der revisionRuleForVariants-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRevisionRuleForVariants(String value) {
            this.revisionRuleForVariants = value;
        }

        /**
         * Liefert den Wert der removeOldVariantRule-Eigenschaft.
         * 
         */
        public Boolean isRemoveOldVariantRule() {
            // Defaults to true. A null set makes this return null.
            return removeOldVariantRule;
        }

        /**
         * Legt den Wert der removeOldVariantRule-Eigenschaft fest.
         * 
         */
		public void setRemoveOldVariantRule(Boolean value) {
			this.removeOldVariantRule = value;
        }

        /**
         * Liefert den Wert der deleteOldVariantRule-Eigenschaft.
         * 
         */
        public Boolean isDeleteOldVariantRule() {
            return deleteOldVariantRule;
        }

        /**
         * Legt den Wert der deleteOldVariantRule-Eigenschaft fest.
         * 
         */
		public void setDeleteOldVariantRule(Boolean value) {
			this.deleteOldVariantRule = value;
        }

        /**
         * Liefert den Wert der productConfiguratorNamespace-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getProductConfiguratorNamespace() {
            return productConfiguratorNamespace;
        }

        /**
         * Legt den Wert der productConfiguratorNamespace-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setProductConfiguratorNamespace(String value) {
            this.productConfiguratorNamespace = value;
        }

        /**
         * Liefert den Wert der skipRemoveUnneedeBrackets-Eigenschaft.
         * 
         */
        public Boolean isSkipRemoveUnneedeBrackets() {
            return skipRemoveUnneedeBrackets;
        }

        /**
         * Legt den Wert der skipRemoveUnneedeBrackets-Eigenschaft fest.
         * 
         */
		public void setSkipRemoveUnneedeBrackets(Boolean value) {
			this.skipRemoveUnneedeBrackets = value;
        }

        /**
         * Gets the value of the dummyOption property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the dummyOption property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDummyOption().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ConfigurationImport.DummyOption }
         * 
         * 
         */
        public List<DummyOption> getDummyOption() {
            // Lazy creation gives a live, never-null list. An empty list writes no DummyOption
            // elements.
            if (dummyOption == null) {
                dummyOption = new ArrayList<DummyOption>();
            }
            return this.dummyOption;
        }

        /**
         * Liefert den Wert der occurrenceEffectivityStartDateINF-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOccurrenceEffectivityStartDateINF() {
            return occurrenceEffectivityStartDateINF;
        }

        /**
         * Legt den Wert der occurrenceEffectivityStartDateINF-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOccurrenceEffectivityStartDateINF(String value) {
            this.occurrenceEffectivityStartDateINF = value;
        }

        /**
         * Liefert den Wert der occurrenceEffectivityTimeZone-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getOccurrenceEffectivityTimeZone() {
            return occurrenceEffectivityTimeZone;
        }

        /**
         * Legt den Wert der occurrenceEffectivityTimeZone-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setOccurrenceEffectivityTimeZone(String value) {
            this.occurrenceEffectivityTimeZone = value;
        }


        /**
         * <p>Java-Klasse für anonymous complex type.
         * 
         * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="vnItemId" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="itemId" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DummyOption {

            @XmlAttribute(name = "name", required = true)
            protected String name;
            @XmlAttribute(name = "value", required = true)
            protected String value;
            /**
             * Null if missing, since required is not checked on unmarshal.
             */
            @XmlAttribute(name = "vnItemId", required = true)
            protected String vnItemId;
            /**
             * Optional. Null when absent.
             */
            @XmlAttribute(name = "itemId")
            protected String itemId;

            /**
             * Liefert den Wert der name-Eigenschaft.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Legt den Wert der name-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Liefert den Wert der value-Eigenschaft.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Legt den Wert der value-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Liefert den Wert der vnItemId-Eigenschaft.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getVnItemId() {
                return vnItemId;
            }

            /**
             * Legt den Wert der vnItemId-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setVnItemId(String value) {
                this.vnItemId = value;
            }

            /**
             * Liefert den Wert der itemId-Eigenschaft.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getItemId() {
                return itemId;
            }

            /**
             * Legt den Wert der itemId-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setItemId(String value) {
                this.itemId = value;
            }

        }

    }
}
