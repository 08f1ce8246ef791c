package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Einstellungen für printoutinfo.xml
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PdmDocInfo", propOrder = {
	"pdmDocType",
	"pdmDocAuxType",
	"pdmDocRelation",
	"pdmRefType",
	"fileExtensionForPdm",
	"removeOrigExtensionForPdm",
	"useOrigFileNameForPdm",
	"useOrigFileNameForDocumentName",
	"extraFile"
})
public class PdmDocInfo {

    // Required applies to schema output only; unmarshalling leaves the field null if PdmDocType is
    // missing.
    @XmlElement(name = "PdmDocType", required = true)
    protected String pdmDocType;
    // Optional. Null when the element is absent.
    @XmlElement(name = "PdmDocAuxType")
    protected String pdmDocAuxType;
    @XmlElement(name = "PdmDocRelation", required = true)
    protected String pdmDocRelation;
    @XmlElement(name = "PdmRefType", required = true)
    protected String pdmRefType;
    // Optional. Null when the element is absent.
    @XmlElement(name = "FileExtensionForPdm")
    protected String fileExtensionForPdm;
    // The field initializer keeps false when the element is absent. It can read the static
    // constant declared below because static finals are set at class initialization, before any
    // instance exists.
    @XmlElement(name = "RemoveOrigExtensionForPdm", defaultValue = "false")
    protected Boolean removeOrigExtensionForPdm = DEFAULT_REMOVEORIGEXTENSIONFORPDM;
    // Initialized to the constant, so a missing element reads as false rather than null.
    @XmlElement(name = "UseOrigFileNameForPdm", defaultValue = "false")
    protected Boolean useOrigFileNameForPdm = DEFAULT_USEORIGFILENAMEFORPDM;
    // Initialized to the constant, so a missing element reads as false rather than null.
    @XmlElement(name = "UseOrigFileNameForDocumentName", defaultValue = "false")
    protected Boolean useOrigFileNameForDocumentName = DEFAULT_USEORIGFILENAMEFORDOCUMENTNAME;
    // Null until getExtraFile is first called.
    @XmlElement(name = "ExtraFile")
    protected List<ExtraFile> extraFile;
    // An attribute, so it is not listed in propOrder, which orders child elements only.
    @XmlAttribute(name = "fileFormat")
    protected String fileFormat;
    // Null when the attribute is absent.
    @XmlAttribute(name = "v6PdmType")
    protected V6PdmType v6PdmType;
    
	// These constants supply the field initializers above. Changing one changes the value a
	// missing element reads as.
	public static final Boolean DEFAULT_REMOVEORIGEXTENSIONFORPDM = false;
	public static final Boolean DEFAULT_USEORIGFILENAMEFORPDM = false;
	public static final Boolean DEFAULT_USEORIGFILENAMEFORDOCUMENTNAME = false;
 

    /**
     * Liefert den Wert der pdmDocType-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmDocType() {
        return pdmDocType;
    }

    /**
     * Legt den Wert der pdmDocType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmDocType(String value) {
        this.pdmDocType = value;
    }

    /**
     * Liefert den Wert der pdmDocAuxType-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmDocAuxType() {
        return pdmDocAuxType;
    }

    /**
     * Legt den Wert der pdmDocAuxType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmDocAuxType(String value) {
        this.pdmDocAuxType = value;
    }

    /**
     * Liefert den Wert der pdmDocRelation-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmDocRelation() {
        return pdmDocRelation;
    }

    /**
     * Legt den Wert der pdmDocRelation-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmDocRelation(String value) {
        this.pdmDocRelation = value;
    }

    /**
     * Liefert den Wert der pdmRefType-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmRefType() {
        return pdmRefType;
    }

    /**
     * Legt den Wert der pdmRefType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmRefType(String value) {
        this.pdmRefType = value;
    }

    /**
     * Liefert den Wert der fileExtensionForPdm-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileExtensionForPdm() {
        return fileExtensionForPdm;
    }

    /**
     * Legt den Wert der fileExtensionForPdm-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileExtensionForPdm(String value) {
        this.fileExtensionForPdm = value;
    }

    /**
     * Liefert den Wert der removeOrigExtensionForPdm-Eigenschaft.
     * 
     */
    public Boolean isRemoveOrigExtensionForPdm() {
		// Returns the wrapper unchanged. It is null only if set to null, and unboxing a null here
		// throws NullPointerException.
		return removeOrigExtensionForPdm;
    }

    /**
     * Legt den Wert der removeOrigExtensionForPdm-Eigenschaft fest.
     * 
     */
    public void setRemoveOrigExtensionForPdm(Boolean value) {
        // Passing null overrides the default, and the getter will then return null.
        this.removeOrigExtensionForPdm = value;
    }

    /**
     * Liefert den Wert der useOrigFileNameForPdm-Eigenschaft.
     * 
     */
    public Boolean isUseOrigFileNameForPdm() {
		// Returns the wrapper as stored. It may be null after setUseOrigFileNameForPdm(null).
		return useOrigFileNameForPdm;
    }

    /**
     * Legt den Wert der useOrigFileNameForPdm-Eigenschaft fest.
     * 
     */
    public void setUseOrigFileNameForPdm(Boolean value) {
        // Null replaces the default false, and the getter then returns null.
        this.useOrigFileNameForPdm = value;
    }

	// Returns the wrapper as stored. It defaults to false but is null after a null set.
	public Boolean isUseOrigFileNameForDocumentName() {
		return useOrigFileNameForDocumentName;
    }

    /**
	 * Setzt den Wert der {@link #useOrigFileNameForDocumentName}-Eigenschaft.
	 */
	public void setUseOrigFileNameForDocumentName(Boolean value) {
		// Null replaces the default false, and the getter then returns null.
		this.useOrigFileNameForDocumentName = value;
    }

    /**
     * Gets the value of the extraFile property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the extraFile property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExtraFile().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PdmDocInfo.ExtraFile }
     * 
     * 
     */
    public List<ExtraFile> getExtraFile() {
        // Lazy creation gives callers a live, never-null list. An empty list writes no ExtraFile
        // elements.
        if (extraFile == null) {
            extraFile = new ArrayList<ExtraFile>();
        }
        return this.extraFile;
    }

    /**
     * Liefert den Wert der fileFormat-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * Legt den Wert der fileFormat-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileFormat(String value) {
        this.fileFormat = value;
    }

    /**
     * Liefert den Wert der v6PdmType-Eigenschaft.
     * 
     * @return
     *     possible object is
     *     {@link V6PdmType }
     *     
     */
    public V6PdmType getV6PdmType() {
        return v6PdmType;
    }

    /**
     * Legt den Wert der v6PdmType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link V6PdmType }
     *     
     */
    public void setV6PdmType(V6PdmType value) {
        this.v6PdmType = value;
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
     *         &lt;element name="NamedReference" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *       &lt;/sequence>
     *       &lt;attribute name="extension" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "namedReference"
    })
    public static class ExtraFile {

        // Null if NamedReference is missing, since required is not checked on unmarshal.
        @XmlElement(name = "NamedReference", required = true)
        protected String namedReference;
        // Null if the attribute is missing, since required is not checked on unmarshal.
        @XmlAttribute(name = "extension", required = true)
        protected String extension;

        /**
         * Liefert den Wert der namedReference-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNamedReference() {
            return namedReference;
        }

        /**
         * Legt den Wert der namedReference-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNamedReference(String value) {
            this.namedReference = value;
        }

        /**
         * Liefert den Wert der extension-Eigenschaft.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getExtension() {
            return extension;
        }

        /**
         * Legt den Wert der extension-Eigenschaft fest.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setExtension(String value) {
            this.extension = value;
        }

    }

}
