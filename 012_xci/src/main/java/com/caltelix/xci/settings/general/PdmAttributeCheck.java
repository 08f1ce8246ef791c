package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Einstellungen für die Attribute Check Funktionalität
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PdmAttributeCheck", propOrder = {
	"xType"
})
public class PdmAttributeCheck {

    // Each entry maps one repeated XType element. A null field means the element was absent, and
    // the getter fills it in on first access.
    @XmlElement(name = "XType")
    protected List<PdmAttributeCheck.XType> xType;
    // The absent attribute stays null rather than taking a default, so isEnabled has to supply the
    // fallback.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    // Left null when the attribute is absent; isOnlyWarning supplies the fallback.
    @XmlAttribute(name = "onlyWarning")
    protected Boolean onlyWarning;
	// isEnabled returns the literal false for null and does not read this constant. Changing the
	// constant alone would not change the getter's result.
	public static final Boolean DEFAULT_ENABLED = false;

	// isOnlyWarning returns the literal false for null and does not read this constant. Keep the
	// two in step.
	public static final Boolean DEFAULT_ONLYWARNING = false;

    /**
     * Gets the value of the xType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the xType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getXType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PdmAttributeCheck.XType }
     * 
     * 
     */
    public List<PdmAttributeCheck.XType> getXType() {
        // Lazy creation means callers never see null and can add to the list directly. When the
        // list is empty, marshalling writes no XType elements.
        if (xType == null) {
            xType = new ArrayList<PdmAttributeCheck.XType>();
        }
        return this.xType;
    }

    /**
     * Liefert den Wert der enabled-Eigenschaft.
     * 
     */
    public boolean isEnabled() {
        // A null field (attribute absent, or cleared with setEnabled(null)) reads as false, so the
        // primitive return never throws on unboxing.
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    /**
     * Legt den Wert der enabled-Eigenschaft fest.
     *
     */
	public void setEnabled(Boolean value) {
		// Null is accepted and clears the attribute, so it is omitted when marshalled and reads as
		// false.
		this.enabled = value;
	}

    /**
     * Liefert den Wert der onlyWarning-Eigenschaft.
     * 
     */
    public boolean isOnlyWarning() {
        // A null field reads as false, so a missing attribute behaves like an explicit false.
        if (onlyWarning == null) {
            return false;
        } else {
            return onlyWarning;
        }
    }

    /**
     * Legt den Wert der onlyWarning-Eigenschaft fest.
     *
     */
	public void setOnlyWarning(Boolean value) {
		// Null clears the attribute, which then reads as false and is left out on output.
		this.onlyWarning = value;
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
     *       &lt;sequence>
     *         &lt;element name="XAttribute" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="xname" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="mappingtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="maxlength" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
     *                 &lt;attribute name="truncate" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *       &lt;attribute name="xname" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "xAttribute"
    })
    public static class XType {

        // Null until getXAttribute is first called. An empty list marshals to no XAttribute
        // children.
        @XmlElement(name = "XAttribute")
        protected List<PdmAttributeCheck.XType.XAttribute> xAttribute;
        // JAXB does not enforce required on unmarshal, so this can still be null when the XML
        // omits it.
        @XmlAttribute(name = "xname", required = true)
        protected String xname;

        /**
         * Gets the value of the xAttribute property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xAttribute property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXAttribute().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PdmAttributeCheck.XType.XAttribute }
         * 
         * 
         */
        public List<PdmAttributeCheck.XType.XAttribute> getXAttribute() {
            // Creates the list on first access so callers can add to it without a null check.
            if (xAttribute == null) {
                xAttribute = new ArrayList<PdmAttributeCheck.XType.XAttribute>();
            }
            return this.xAttribute;
        }

        /**
         * Liefert den Wert der xname-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXname() {
            return xname;
        }

        /**
         * Legt den Wert der xname-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXname(String value) {
            this.xname = value;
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
         *       &lt;attribute name="xname" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="mappingtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="maxlength" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
         *       &lt;attribute name="truncate" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XAttribute {

            /**
             * Despite required, this is null if the attribute is missing from the input.
             */
            @XmlAttribute(name = "xname", required = true)
            protected String xname;
            /**
             * Null if the attribute is missing, because required is not checked while
             * unmarshalling.
             */
            @XmlAttribute(name = "mappingtype", required = true)
            protected String mappingtype;
            /**
             * A primitive int cannot be null, so a missing attribute leaves 0 and cannot be told
             * apart from an explicit 0.
             */
            @XmlAttribute(name = "maxlength", required = true)
            protected int maxlength;
            /**
             * A Boolean wrapper, so a missing attribute stays null; isTruncate maps that to false.
             */
            @XmlAttribute(name = "truncate")
            protected Boolean truncate;
			/**
			 * isTruncate returns the literal false and does not read this constant. A change here
			 * alone has no effect on the getter.
			 */
			public static final Boolean DEFAULT_TRUNCATE = false;

            /**
             * Liefert den Wert der xname-Eigenschaft.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getXname() {
                return xname;
            }

            /**
             * Legt den Wert der xname-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setXname(String value) {
                this.xname = value;
            }

            /**
             * Liefert den Wert der mappingtype-Eigenschaft.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMappingtype() {
                return mappingtype;
            }

            /**
             * Legt den Wert der mappingtype-Eigenschaft fest.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMappingtype(String value) {
                this.mappingtype = value;
            }

            /**
             * Liefert den Wert der maxlength-Eigenschaft.
             * 
             */
            public int getMaxlength() {
                return maxlength;
            }

            /**
             * Legt den Wert der maxlength-Eigenschaft fest.
             * 
             */
            public void setMaxlength(int value) {
                this.maxlength = value;
            }

            /**
             * Liefert den Wert der truncate-Eigenschaft.
             * 
             */
            public boolean isTruncate() {
                // A null field reads as false, matching the schema default of false for truncate.
                if (truncate == null) {
                    return false;
                } else {
                    return truncate;
                }
            }

            /**
             * Legt den Wert der truncate-Eigenschaft fest.
             *
             */
			public void setTruncate(Boolean value) {
				// Null clears the attribute, so it is omitted on output and reads as false.
				this.truncate = value;
            }
            
        }

    }

}
