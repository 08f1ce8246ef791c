package com.caltelix.xci.settings.general;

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
 * <p>Java class for Enovia complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Enovia">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="CustomAttributeMapping" type="Enovia.CustomAttributeMapping" minOccurs="0"/>
 *         &lt;element name="GetMetadataSettings" type="Enovia.GetMetadataSettings" minOccurs="0"/>
 *         &lt;element name="QuerySettings" type="Enovia.QuerySettings" minOccurs="0"/>
 *         &lt;element name="EnableNonCatiaExpand" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="RemoveNon3DPartRep3D" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *         &lt;element name="FileExportConfiguration" type="Enovia.FileExportConfiguration" minOccurs="0"/>
 *         &lt;element name="OverwriteOriginal" type="OverwriteOriginal" minOccurs="0"/>
 *         &lt;element name="ExportWithStateFilter" type="ExportWithStateFilterType" minOccurs="0"/>
 *         &lt;element name="EnoviaRestMeta" type="Enovia.EnoviaRestMeta" minOccurs="0"/>
 *         &lt;element name="Configuration" type="Enovia.Configuration" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Enovia", propOrder = {

})
public class Enovia {

  @XmlElement(name = "CustomAttributeMapping")
  protected CustomAttributeMapping customAttributeMapping;
  @XmlElement(name = "GetMetadataSettings")
  protected GetMetadataSettings getMetadataSettings;
  @XmlElement(name = "QuerySettings")
  protected QuerySettings querySettings;  
  // The field starts at the default through its initializer because a missing element leaves it
  // untouched during unmarshalling. The defaultValue attribute only covers an element that is
  // present but empty.
  @XmlElement(name = "EnableNonCatiaExpand", defaultValue = "false")
  protected Boolean enableNonCatiaExpand = DEFAULT_ENABLENONCATIAEXPAND;
  @XmlElement(name = "RemoveNon3DPartRep3D", defaultValue = "false")
  protected Boolean removeNon3DPartRep3D = DEFAULT_REMOVENON3DPARTREP3D;
  @XmlElement(name = "FileExportConfiguration")
  protected FileExportConfiguration fileExportConfiguration;
  @XmlElement(name = "OverwriteOriginal")
  protected OverwriteOriginal overwriteOriginal;
  @XmlElement(name = "ExportWithStateFilter")
  protected ExportWithStateFilterType exportWithStateFilter;
  @XmlElement(name = "EnoviaRestMeta")
  protected EnoviaRestMeta enoviaRestMeta;
  @XmlElement(name = "Configuration")
  protected Configuration configuration;

  // These two constants seed the boxed Boolean flag fields above. Changing one changes the value
  // every new or unmarshalled Enovia starts with when its element is absent.
  public static final Boolean DEFAULT_ENABLENONCATIAEXPAND = false;
  public static final Boolean DEFAULT_REMOVENON3DPARTREP3D = false;

  /**
   * Gets the value of the customAttributeMapping property.
   * 
   * @return
   *     possible object is
   *     {@link CustomAttributeMapping }
   *     
   */
  public CustomAttributeMapping getCustomAttributeMapping() {
    // Returns null when no CustomAttributeMapping element was read or set. Callers must check
    // before reading any nested setting.
    return customAttributeMapping;
  }

  /**
   * Sets the value of the customAttributeMapping property.
   * 
   * @param value
   *     allowed object is
   *     {@link CustomAttributeMapping }
   *     
   */
  public void setCustomAttributeMapping(CustomAttributeMapping value) {
    this.customAttributeMapping = value;
  }

  /**
   * Gets the value of the getMetadataSettings property.
   * 
   * @return
   *     possible object is
   *     {@link GetMetadataSettings }
   *     
   */
  public GetMetadataSettings getGetMetadataSettings() {
    // Returns null when the GetMetadataSettings element is absent; there is no empty fallback
    // object.
    return getMetadataSettings;
  }

  /**
   * Sets the value of the getMetadataSettings property.
   * 
   * @param value
   *     allowed object is
   *     {@link GetMetadataSettings }
   *     
   */
  public void setGetMetadataSettings(GetMetadataSettings value) {
    this.getMetadataSettings = value;
  }

  /**
   * Gets the value of the querySettings property.
   * 
   * @return
   *     possible object is
   *     {@link QuerySettings }
   *     
   */
  public QuerySettings getQuerySettings() {
    // Returns null when the QuerySettings element is absent. Its role, vault and limit defaults
    // exist only once an instance has been created.
    return querySettings;
  }

  /**
   * Sets the value of the querySettings property.
   * 
   * @param value
   *     allowed object is
   *     {@link QuerySettings }
   *     
   */
  public void setQuerySettings(QuerySettings value) {
    this.querySettings = value;
  }
  
  
  /**
   * Gets the value of the enableNonCatiaExpand property.
   * 
   * @return
   *     possible object is
   *     {@link Boolean }
   *     
   */
  public Boolean isEnableNonCatiaExpand() {
    return this.enableNonCatiaExpand;
  }

  /**
   * Sets the value of the enableNonCatiaExpand property.
   * 
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *     
   */
  public void setEnableNonCatiaExpand(Boolean value) {
    // Passing null clears the flag. The element is then left out on marshalling, and the getter
    // returns null rather than the default.
    this.enableNonCatiaExpand = value;
  }

  /**
   * Gets the value of the removeNon3DPartRep3D property.
   * 
   * @return
   *     possible object is
   *     {@link Boolean }
   *     
   */
  public Boolean isRemoveNon3DPartRep3D() {
    return this.removeNon3DPartRep3D;
  }

  /**
   * Sets the value of the removeNon3DPartRep3D property.
   * 
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *     
   */
  public void setRemoveNon3DPartRep3D(Boolean value) {
    // Passing null leaves this element out on marshalling, and the getter then returns null.
    this.removeNon3DPartRep3D = value;
  }
 

  /**
   * Gets the value of the fileExportConfiguration property.
   * 
   * @return
   *     possible object is
   *     {@link FileExportConfiguration }
   *     
   */
  public FileExportConfiguration getFileExportConfiguration() {
    // Returns null when the FileExportConfiguration element is absent. Per-source export defaults
    // such as CATPart enableExport only apply inside an existing Source.
    return fileExportConfiguration;
  }

  /**
   * Sets the value of the fileExportConfiguration property.
   * 
   * @param value
   *     allowed object is
   *     {@link FileExportConfiguration }
   *     
   */
  public void setFileExportConfiguration(FileExportConfiguration value) {
    this.fileExportConfiguration = value;
  }

  /**
   * Gets the value of the overwriteOriginal property.
   * 
   * @return
   *     possible object is
   *     {@link OverwriteOriginal }
   *     
   */
  public OverwriteOriginal getOverwriteOriginal() {
    // OverwriteOriginal is a separate schema type. This is null unless the element was present or
    // set.
    return overwriteOriginal;
  }

  /**
   * Sets the value of the overwriteOriginal property.
   * 
   * @param value
   *     allowed object is
   *     {@link OverwriteOriginal }
   *     
   */
  public void setOverwriteOriginal(OverwriteOriginal value) {
    this.overwriteOriginal = value;
  }
  
  /**
   * Gets the value of the exportWithStateFilter property.
   * 
   * @return
   *     possible object is
   *     {@link ExportWithStateFilterType }
   *     
   */
  public ExportWithStateFilterType getExportWithStateFilter() {
    // Null when the ExportWithStateFilter element is absent.
    return exportWithStateFilter;
  }

  /**
   * Sets the value of the exportWithStateFilter property.
   * 
   * @param value
   *     allowed object is
   *     {@link ExportWithStateFilterType }
   *     
   */
  public void setExportWithStateFilter(ExportWithStateFilterType value) {
    this.exportWithStateFilter = value;
  }  
  
  /**
   * Gets the value of the enoviaRestMeta property.
   * 
   * @return
   *     possible object is
   *     {@link EnoviaRestMeta }
   *     
   */
  public EnoviaRestMeta getEnoviaRestMeta() {
    // Null when the EnoviaRestMeta element is absent. The representation-type defaults live on
    // that object, not here.
    return enoviaRestMeta;
  }

  /**
   * Sets the value of the enoviaRestMeta property.
   * 
   * @param value
   *     allowed object is
   *     {@link EnoviaRestMeta }
   *     
   */
  public void setEnoviaRestMeta(EnoviaRestMeta value) {
    this.enoviaRestMeta = value;
  }

  /**
   * Gets the value of the configuration property.
   * 
   * @return
   *     possible object is
   *     {@link Configuration }
   *     
   */
  public Configuration getConfiguration() {
    // Null when the Configuration element is absent. Separators and the revision default are
    // available only through an instance.
    return configuration;
  }

  /**
   * Sets the value of the configuration property.
   * 
   * @param value
   *     allowed object is
   *     {@link Configuration }
   *     
   */
  public void setConfiguration(Configuration value) {
    this.configuration = value;
  }


  /**
   * Whether objects that originated in the other system may be overwritten; an element without
   * the {@code enabled} attribute, like a missing element, allows it.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class OverwriteOriginal {

    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public static final Boolean DEFAULT_ENABLED = true;

    public boolean isEnabled() {
      if (enabled == null) {
        return DEFAULT_ENABLED;
      } else {
        return enabled;
      }
    }

    public void setEnabled(Boolean value) {
      this.enabled = value;
    }
  }

  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;all>
   *         &lt;element name="DefaultModelVersionRevision" type="{http://www.w3.org/2001/XMLSchema}string" default="START"/>
   *         &lt;element name="EnableDeallocateVariant" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
   *         &lt;element name="EnableDeallocateVariantValue" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
   *         &lt;element name="ModelConfigurationSeparator" type="{http://www.w3.org/2001/XMLSchema}string" default="-"/>
   *         &lt;element name="ModelVariantSeparator" type="{http://www.w3.org/2001/XMLSchema}string" default="-"/>
   *         &lt;element name="VariantValueSeparator" type="{http://www.w3.org/2001/XMLSchema}string" default="-"/>
   *       &lt;/all>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {

  })
  public static class Configuration {

    // The field initialiser supplies "START" when the element is missing. The annotation's
    // defaultValue supplies it for an empty element, so both must agree.
    @XmlElement(name = "DefaultModelVersionRevision", defaultValue = "START")
    protected String defaultModelVersionRevision = DEFAULT_DEFAULTMODELVERSIONREVISION;
    @XmlElement(name = "EnableDeallocateVariant", defaultValue = "false")
    protected Boolean enableDeallocateVariant = DEFAULT_ENABLEDEALLOCATEVARIANT;
    @XmlElement(name = "EnableDeallocateVariantValue", defaultValue = "false")
    protected Boolean enableDeallocateVariantValue = DEFAULT_ENABLEDEALLOCATEVARIANTVALUE;
    // All three separators default to "-". A configuration that leaves them out therefore joins
    // model, configuration, variant and value names with the same character.
    @XmlElement(name = "ModelConfigurationSeparator", defaultValue = "-")
    protected String modelConfigurationSeparator = DEFAULT_MODELCONFIGURATIONSEPARATOR;
    @XmlElement(name = "ModelVariantSeparator", defaultValue = "-")
    protected String modelVariantSeparator = DEFAULT_MODELVARIANTSEPARATOR;
    @XmlElement(name = "VariantValueSeparator", defaultValue = "-")
    protected String variantValueSeparator = DEFAULT_VARIANTVALUESEPARATOR;

    // The annotation strings and these constants state each default twice. Changing a default
    // means editing both the defaultValue attribute and the matching constant.
    public static final String DEFAULT_DEFAULTMODELVERSIONREVISION = "START";
    public static final Boolean DEFAULT_ENABLEDEALLOCATEVARIANT = false;
    public static final Boolean DEFAULT_ENABLEDEALLOCATEVARIANTVALUE = false;
    public static final String DEFAULT_MODELCONFIGURATIONSEPARATOR = "-";
    public static final String DEFAULT_MODELVARIANTSEPARATOR = "-";
    public static final String DEFAULT_VARIANTVALUESEPARATOR = "-";

    /**
     * Gets the value of the defaultModelVersionRevision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    
    public String getDefaultModelVersionRevision() {
      // Returns null only if null was set explicitly. Otherwise it is the read value or "START".
      return defaultModelVersionRevision;
    }

    /**
     * Sets the value of the defaultModelVersionRevision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultModelVersionRevision(String value) {
      this.defaultModelVersionRevision = value;
    }

    /**
     * Gets the value of the enableDeallocateVariant property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnableDeallocateVariant() {
      // Boxed getter without a fallback. Null is returned if null was set, so unboxing callers
      // must guard against it.
      return enableDeallocateVariant;
    }

    /**
     * Sets the value of the enableDeallocateVariant property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnableDeallocateVariant(Boolean value) {
      this.enableDeallocateVariant = value;
    }

    /**
     * Gets the value of the enableDeallocateVariantValue property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnableDeallocateVariantValue() {
      // Same as isEnableDeallocateVariant: the raw boxed value, null only after setting null.
      return enableDeallocateVariantValue;
    }

    /**
     * Sets the value of the enableDeallocateVariantValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnableDeallocateVariantValue(Boolean value) {
      this.enableDeallocateVariantValue = value;
    }

    /**
     * Gets the value of the modelConfigurationSeparator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModelConfigurationSeparator() {
      // Returns the separator as read. An empty element yields the "-" default, while an explicit
      // null set here yields null.
      return modelConfigurationSeparator;
    }

    /**
     * Sets the value of the modelConfigurationSeparator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModelConfigurationSeparator(String value) {
      this.modelConfigurationSeparator = value;
    }

    /**
     * Gets the value of the modelVariantSeparator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModelVariantSeparator() {
      return modelVariantSeparator;
    }

    /**
     * Sets the value of the modelVariantSeparator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModelVariantSeparator(String value) {
      this.modelVariantSeparator = value;
    }

    /**
     * Gets the value of the variantValueSeparator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVariantValueSeparator() {
      return variantValueSeparator;
    }

    /**
     * Sets the value of the variantValueSeparator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVariantValueSeparator(String value) {
      this.variantValueSeparator = value;
    }

  }


  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="CustomObject" maxOccurs="unbounded"/>
   *         &lt;element name="PdmCustConfigFileImport" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
   *         &lt;element name="PdmCustConfigFileExport" type="{http://www.w3.org/2001/XMLSchema}anyURI"/>
   *       &lt;/sequence>
   *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
   *       &lt;attribute name="createPdmCustConfigForExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
   *       &lt;attribute name="createPdmCustConfigForImport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "customObject",
      "pdmCustConfigFileImport",
      "pdmCustConfigFileExport"
  })
  public static class CustomAttributeMapping {

    // Stays null until the first getCustomObject call or until a CustomObject element is read.
    // When null or empty, nothing is written for it on marshalling.
    @XmlElement(name = "CustomObject")
    protected List<CustomObject> customObject;
    // Declared as anyURI in the schema but held as a plain String. No URI parsing or validation
    // happens in this class.
    @XmlElement(name = "PdmCustConfigFileImport")
    @XmlSchemaType(name = "anyURI")
    protected String pdmCustConfigFileImport;
    @XmlElement(name = "PdmCustConfigFileExport")
    @XmlSchemaType(name = "anyURI")
    protected String pdmCustConfigFileExport;
    // The three attribute flags keep null when the attribute is absent, unlike the element flags
    // in Enovia, which are seeded. A null value means the attribute is omitted on output, and the
    // is-getters report the class default instead.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "createPdmCustConfigForExport")
    protected Boolean createPdmCustConfigForExport;
    @XmlAttribute(name = "createPdmCustConfigForImport")
    protected Boolean createPdmCustConfigForImport;

    // These defaults are applied only at read time by the is-getters and are never stored in the
    // fields. Round-tripping therefore preserves whether an attribute was written at all.
    public static final Boolean DEFAULT_ENABLED = false;
    public static final Boolean DEFAULT_CREATEPDMCUSTCONFIGFOREXPORT = false;
    public static final Boolean DEFAULT_CREATEPDMCUSTCONFIGFORIMPORT = false;
    
    /**
     * Gets the value of the customObject property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the customObject property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCustomObject().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CustomObject }
     * 
     * 
     */
    public List<CustomObject> getCustomObject() {
      // Creates the list on first access, so this getter never returns null. Calling it, even just
      // to read, leaves an empty list behind.
      if (customObject == null) {
        customObject = new ArrayList<CustomObject>();
      }
      // The live list is returned, not a copy. Additions and removals change what gets marshalled.
      return this.customObject;
    }

    /**
     * Gets the value of the pdmCustConfigFileImport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmCustConfigFileImport() {
      return pdmCustConfigFileImport;
    }

    /**
     * Sets the value of the pdmCustConfigFileImport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmCustConfigFileImport(String value) {
      this.pdmCustConfigFileImport = value;
    }

    /**
     * Gets the value of the pdmCustConfigFileExport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPdmCustConfigFileExport() {
      return pdmCustConfigFileExport;
    }

    /**
     * Sets the value of the pdmCustConfigFileExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPdmCustConfigFileExport(String value) {
      this.pdmCustConfigFileExport = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEnabled() {
      if (enabled == null) {
        return DEFAULT_ENABLED; 
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
      // Null is accepted and resets the flag to "absent", so isEnabled falls back to false again.
      this.enabled = value;
    }

    /**
     * Gets the value of the createPdmCustConfigForExport property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isCreatePdmCustConfigForExport() {
      if (createPdmCustConfigForExport == null) {
        return DEFAULT_CREATEPDMCUSTCONFIGFOREXPORT;
      } else {
        return createPdmCustConfigForExport;
      }
    }

    /**
     * Sets the value of the createPdmCustConfigForExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCreatePdmCustConfigForExport(Boolean value) {
      this.createPdmCustConfigForExport = value;
    }

    /**
     * Gets the value of the createPdmCustConfigForImport property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isCreatePdmCustConfigForImport() {
      if (createPdmCustConfigForImport == null) {
        return DEFAULT_CREATEPDMCUSTCONFIGFORIMPORT; 
      } else {
        return createPdmCustConfigForImport;
      }
    }

    /**
     * Sets the value of the createPdmCustConfigForImport property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCreatePdmCustConfigForImport(Boolean value) {
      this.createPdmCustConfigForImport = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="CustomAttribute" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *       &lt;attribute name="xname" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="mappingtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "customAttribute"
    })
    public static class CustomObject {

      // Each CustomObject holds any number of CustomAttribute entries. CustomAttributeType is
      // declared elsewhere, and this list is lazily created like the others.
      @XmlElement(name = "CustomAttribute")
      protected List<CustomAttributeType> customAttribute;
      // xname, type and mappingtype are marked required, but the fields are plain Strings. They
      // stay null until an attribute is read or a setter is called, and this class does not check
      // them.
      @XmlAttribute(name = "xname", required = true)
      protected String xname;
      @XmlAttribute(name = "type", required = true)
      protected String type;
      @XmlAttribute(name = "mappingtype", required = true)
      protected String mappingtype;

      /**
       * Gets the value of the customAttribute property.
       * 
       * <p>This accessor method returns a reference to the live list,
       * not a snapshot. Therefore any modification you make to the
       * returned list will be present inside the JAXB object.
       * This is why there is not a <CODE>set</CODE> method for the customAttribute property.
       * 
       * <p>For example, to add a new item, do as follows:
       * <pre>
       *    getCustomAttribute().add(newItem);
       * </pre>
       * 
       * 
       * <p>Objects of the following type(s) are allowed in the list
       * {@link CustomAttributeType }
       * 
       * 
       */
      public List<CustomAttributeType> getCustomAttribute() {
        // Lazy creation means the getter never returns null. An object read without
        // CustomAttribute children reports an empty list.
        if (customAttribute == null) {
          customAttribute = new ArrayList<CustomAttributeType>();
        }
        return this.customAttribute;
      }

      /**
       * Gets the value of the xname property.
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
       * Sets the value of the xname property.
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
       * Gets the value of the type property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getType() {
        return type;
      }

      /**
       * Sets the value of the type property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setType(String value) {
        this.type = value;
      }

      /**
       * Gets the value of the mappingtype property.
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
       * Sets the value of the mappingtype property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setMappingtype(String value) {
        this.mappingtype = value;
      }

    }

  }


  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="MetaObject" type="Enovia.EnoviaRestMeta.MetaObject" maxOccurs="unbounded" minOccurs="0"/>
   *         &lt;element name="CadOriginExtensionMapping" type="Enovia.EnoviaRestMeta.CadOriginExtensionMapping" maxOccurs="unbounded" minOccurs="0"/>
   *         &lt;element name="DocTypeExtensionMapping" type="Enovia.EnoviaRestMeta.DocTypeExtensionMapping" maxOccurs="unbounded" minOccurs="0"/>
   *         &lt;element name="TDDocumentRepresentationTypes" type="{http://www.w3.org/2001/XMLSchema}string" default="Document"/>
   *         &lt;element name="TDDocumentRepRelation" type="{http://www.w3.org/2001/XMLSchema}string" default="PLMDocConnection"/>
   *         &lt;element name="TDXCADProductRepresentationTypes" type="{http://www.w3.org/2001/XMLSchema}string" default="XCADAssemblyRepReference"/>
   *         &lt;element name="TDXCADProductRepRelation" type="{http://www.w3.org/2001/XMLSchema}string" default="XCADAssemblyRepInstance"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "metaObject",
      "cadOriginExtensionMapping",
      "docTypeExtensionMapping",
      "tdDocumentRepresentationTypes",
      "tdDocumentRepRelation",
      "tdxcadProductRepresentationTypes",
      "tdxcadProductRepRelation"
  })
  public static class EnoviaRestMeta {

    // MetaObject, CadOriginExtensionMapping and DocTypeExtensionMapping may each repeat or be
    // absent. Their fields stay null until first accessed or read.
    @XmlElement(name = "MetaObject")
    protected List<MetaObject> metaObject;
    @XmlElement(name = "CadOriginExtensionMapping")
    protected List<CadOriginExtensionMapping> cadOriginExtensionMapping;
    @XmlElement(name = "DocTypeExtensionMapping")
    protected List<DocTypeExtensionMapping> docTypeExtensionMapping;
    // Seeded with "Document" so an absent element still yields a usable representation type. The
    // annotation's defaultValue covers the empty-element case.
    @XmlElement(name = "TDDocumentRepresentationTypes", defaultValue = "Document")
    protected String tdDocumentRepresentationTypes = DEFAULT_TDDOCUMENTREPRESENTATIONTYPES;
    // Defaults to "PLMDocConnection" when the element is missing or empty.
    @XmlElement(name = "TDDocumentRepRelation", defaultValue = "PLMDocConnection")
    protected String tdDocumentRepRelation = DEFAULT_TDDOCUMENTREPRELATION;
    // Defaults to "XCADAssemblyRepReference" when the element is missing or empty.
    @XmlElement(name = "TDXCADProductRepresentationTypes", defaultValue = "XCADAssemblyRepReference")
    protected String tdxcadProductRepresentationTypes = DEFAULT_TDXCADPRODUCTREPRESENTATIONTYPES;
    // Defaults to "XCADAssemblyRepInstance" when the element is missing or empty.
    @XmlElement(name = "TDXCADProductRepRelation", defaultValue = "XCADAssemblyRepInstance")
    protected String tdxcadProductRepRelation = DEFAULT_TDXCADPRODUCTREPRELATION;

    // Each constant must stay equal to the defaultValue on its field. The two are not linked, and
    // the field initialiser uses the constant.
    public static final String DEFAULT_TDDOCUMENTREPRESENTATIONTYPES = "Document";
    public static final String DEFAULT_TDDOCUMENTREPRELATION = "PLMDocConnection";
    public static final String DEFAULT_TDXCADPRODUCTREPRESENTATIONTYPES = "XCADAssemblyRepReference";
    public static final String DEFAULT_TDXCADPRODUCTREPRELATION = "XCADAssemblyRepInstance";

    /**
     * Gets the value of the metaObject property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the metaObject property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getMetaObject().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link MetaObject }
     * 
     * 
     */
    public List<MetaObject> getMetaObject() {
      // Never returns null. It creates and keeps an empty list on first call.
      if (metaObject == null) {
        metaObject = new ArrayList<MetaObject>();
      }
      return this.metaObject;
    }

    /**
     * Gets the value of the cadOriginExtensionMapping property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cadOriginExtensionMapping property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCadOriginExtensionMapping().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CadOriginExtensionMapping }
     * 
     * 
     */
    public List<CadOriginExtensionMapping> getCadOriginExtensionMapping() {
      if (cadOriginExtensionMapping == null) {
        cadOriginExtensionMapping = new ArrayList<CadOriginExtensionMapping>();
      }
      return this.cadOriginExtensionMapping;
    }

    /**
     * Gets the value of the docTypeExtensionMapping property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the docTypeExtensionMapping property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDocTypeExtensionMapping().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DocTypeExtensionMapping }
     * 
     * 
     */
    public List<DocTypeExtensionMapping> getDocTypeExtensionMapping() {
      if (docTypeExtensionMapping == null) {
        docTypeExtensionMapping = new ArrayList<DocTypeExtensionMapping>();
      }
      return this.docTypeExtensionMapping;
    }

    /**
     * Gets the value of the tdDocumentRepresentationTypes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTDDocumentRepresentationTypes() {
      // The getter names use an upper-case TD prefix while the fields use lower-case td. JAXB
      // binds by field here (XmlAccessType.FIELD), so renaming the getters does not change the
      // XML.
      return tdDocumentRepresentationTypes;
    }

    /**
     * Sets the value of the tdDocumentRepresentationTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTDDocumentRepresentationTypes(String value) {
      this.tdDocumentRepresentationTypes = value;
    }

    /**
     * Gets the value of the tdDocumentRepRelation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTDDocumentRepRelation() {
      return tdDocumentRepRelation;
    }

    /**
     * Sets the value of the tdDocumentRepRelation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTDDocumentRepRelation(String value) {
      this.tdDocumentRepRelation = value;
    }

    /**
     * Gets the value of the tdxcadProductRepresentationTypes property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTDXCADProductRepresentationTypes() {
      return tdxcadProductRepresentationTypes;
    }

    /**
     * Sets the value of the tdxcadProductRepresentationTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTDXCADProductRepresentationTypes(String value) {
      this.tdxcadProductRepresentationTypes = value;
    }

    /**
     * Gets the value of the tdxcadProductRepRelation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTDXCADProductRepRelation() {
      return tdxcadProductRepRelation;
    }

    /**
     * Sets the value of the tdxcadProductRepRelation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTDXCADProductRepRelation(String value) {
      this.tdxcadProductRepRelation = value;
    }
    
    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="cadOrigin" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class CadOriginExtensionMapping {

      // Holds the element's text. An empty element gives an empty string, while a missing mapping
      // entry means no object exists at all.
      @XmlValue
      protected String value;
      @XmlAttribute(name = "cadOrigin", required = true)
      protected String cadOrigin;

      /**
       * Gets the value of the value property.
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
       * Sets the value of the value property.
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
       * Gets the value of the cadOrigin property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getCadOrigin() {
        return cadOrigin;
      }

      /**
       * Sets the value of the cadOrigin property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setCadOrigin(String value) {
        this.cadOrigin = value;
      }

    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class DocTypeExtensionMapping {

      @XmlValue
      protected String value;
      @XmlAttribute(name = "type", required = true)
      protected String type;

      /**
       * Gets the value of the value property.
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
       * Sets the value of the value property.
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
       * Gets the value of the type property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getType() {
        return type;
      }

      /**
       * Sets the value of the type property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setType(String value) {
        this.type = value;
      }

    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="superName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class MetaObject {

      @XmlValue
      protected String value;
      @XmlAttribute(name = "superName", required = true)
      protected String superName;

      /**
       * Gets the value of the value property.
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
       * Sets the value of the value property.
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
       * Gets the value of the superName property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getSuperName() {
        return superName;
      }

      /**
       * Sets the value of the superName property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setSuperName(String value) {
        this.superName = value;
      }

    }

  }


  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="Source" type="Enovia.FileExportConfiguration.Source" maxOccurs="unbounded" minOccurs="0"/>
   *         &lt;element name="RestApiExport" type="Enovia.FileExportConfiguration.RestApiExport" minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "source",
      "restApiExport"
  })
  public static class FileExportConfiguration {

    // Lazily created, and null means no Source elements. Each entry carries its own type attribute
    // and format settings.
    @XmlElement(name = "Source")
    protected List<Source> source;
    @XmlElement(name = "RestApiExport")
    protected RestApiExport restApiExport;

    /**
     * Gets the value of the source property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the source property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSource().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Source }
     * 
     * 
     */
    public List<Source> getSource() {
      // Never returns null. An empty list means no per-source export rules are configured.
      if (source == null) {
        source = new ArrayList<Source>();
      }
      return this.source;
    }

    /**
     * Gets the value of the restApiExport property.
     * 
     * @return
     *     possible object is
     *     {@link RestApiExport }
     *     
     */
    public RestApiExport getRestApiExport() {
      return restApiExport;
    }

    /**
     * Sets the value of the restApiExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link RestApiExport }
     *     
     */
    public void setRestApiExport(RestApiExport value) {
      this.restApiExport = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="AssemblyExport" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="PartExport" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="DrawingExport" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "assemblyExport",
        "partExport",
        "drawingExport"
    })
    public static class RestApiExport {

      @XmlElement(name = "AssemblyExport")
      protected AssemblyExport assemblyExport;
      @XmlElement(name = "PartExport")
      protected PartExport partExport;
      @XmlElement(name = "DrawingExport")
      protected DrawingExport drawingExport;
      // Left null when the attribute is absent. isEnabled then reports DEFAULT_ENABLED, which is
      // true, unlike most flags in this file.
      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      
      // This is the one false-versus-true difference from the sibling export flags. A
      // RestApiExport element without an enabled attribute counts as enabled.
      public static final Boolean DEFAULT_ENABLED = true; 
      
      /**
       * Gets the value of the assemblyExport property.
       * 
       * @return
       *     possible object is
       *     {@link AssemblyExport }
       *     
       */
      public AssemblyExport getAssemblyExport() {
        return assemblyExport;
      }

      /**
       * Sets the value of the assemblyExport property.
       * 
       * @param value
       *     allowed object is
       *     {@link AssemblyExport }
       *     
       */
      public void setAssemblyExport(AssemblyExport value) {
        this.assemblyExport = value;
      }

      /**
       * Gets the value of the partExport property.
       * 
       * @return
       *     possible object is
       *     {@link PartExport }
       *     
       */
      public PartExport getPartExport() {
        return partExport;
      }

      /**
       * Sets the value of the partExport property.
       * 
       * @param value
       *     allowed object is
       *     {@link PartExport }
       *     
       */
      public void setPartExport(PartExport value) {
        this.partExport = value;
      }

      /**
       * Gets the value of the drawingExport property.
       * 
       * @return
       *     possible object is
       *     {@link DrawingExport }
       *     
       */
      public DrawingExport getDrawingExport() {
        return drawingExport;
      }

      /**
       * Sets the value of the drawingExport property.
       * 
       * @param value
       *     allowed object is
       *     {@link DrawingExport }
       *     
       */
      public void setDrawingExport(DrawingExport value) {
        this.drawingExport = value;
      }

      /**
       * Gets the value of the enabled property.
       * 
       * @return
       *     possible object is
       *     {@link Boolean }
       *     
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return DEFAULT_ENABLED;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       * 
       * @param value
       *     allowed object is
       *     {@link Boolean }
       *     
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class AssemblyExport {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;

        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class DrawingExport {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;

        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class PartExport {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;
        
        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="CATPart" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="CATDrawing" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="Thumbnail" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="viewableSize" type="{http://www.w3.org/2001/XMLSchema}int" default="240" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="XCAD" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="xCadFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="enableAssemblyCaching" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="TDXML" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="enableAssemblyCaching" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="Print" minOccurs="0">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                 &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *                 &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
     *               &lt;/restriction>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "catPart",
        "catDrawing",
        "thumbnail",
        "xcad",
        "tdxml",
        "print"
    })
    public static class Source {

      // Null when absent. The CATPart default of enableExport=true only applies once a CATPart
      // element or object exists.
      @XmlElement(name = "CATPart")
      protected CATPart catPart;
      @XmlElement(name = "CATDrawing")
      protected CATDrawing catDrawing;
      // Thumbnail and XCAD may repeat, so they are lists. The other format children are single and
      // nullable.
      @XmlElement(name = "Thumbnail")
      protected List<Thumbnail> thumbnail;
      @XmlElement(name = "XCAD")
      protected List<XCAD> xcad;
      @XmlElement(name = "TDXML")
      protected TDXML tdxml;
      @XmlElement(name = "Print")
      protected Print print;
      // Required attribute that distinguishes Source entries. It stays null until read or set.
      @XmlAttribute(name = "type", required = true)
      protected String type;

      /**
       * Gets the value of the catPart property.
       * 
       * @return
       *     possible object is
       *     {@link CATPart }
       *     
       */
      public CATPart getCATPart() {
        return catPart;
      }

      /**
       * Sets the value of the catPart property.
       * 
       * @param value
       *     allowed object is
       *     {@link CATPart }
       *     
       */
      public void setCATPart(CATPart value) {
        this.catPart = value;
      }

      /**
       * Gets the value of the catDrawing property.
       * 
       * @return
       *     possible object is
       *     {@link CATDrawing }
       *     
       */
      public CATDrawing getCATDrawing() {
        return catDrawing;
      }

      /**
       * Sets the value of the catDrawing property.
       * 
       * @param value
       *     allowed object is
       *     {@link CATDrawing }
       *     
       */
      public void setCATDrawing(CATDrawing value) {
        this.catDrawing = value;
      }

      /**
       * Gets the value of the thumbnail property.
       * 
       * <p>This accessor method returns a reference to the live list,
       * not a snapshot. Therefore any modification you make to the
       * returned list will be present inside the JAXB object.
       * This is why there is not a <CODE>set</CODE> method for the thumbnail property.
       * 
       * <p>For example, to add a new item, do as follows:
       * <pre>
       *    getThumbnail().add(newItem);
       * </pre>
       * 
       * 
       * <p>Objects of the following type(s) are allowed in the list
       * {@link Thumbnail }
       * 
       * 
       */
      public List<Thumbnail> getThumbnail() {
        // Never returns null. It creates an empty list on first access.
        if (thumbnail == null) {
          thumbnail = new ArrayList<Thumbnail>();
        }
        return this.thumbnail;
      }

      /**
       * Gets the value of the xcad property.
       * 
       * <p>This accessor method returns a reference to the live list,
       * not a snapshot. Therefore any modification you make to the
       * returned list will be present inside the JAXB object.
       * This is why there is not a <CODE>set</CODE> method for the xcad property.
       * 
       * <p>For example, to add a new item, do as follows:
       * <pre>
       *    getXCAD().add(newItem);
       * </pre>
       * 
       * 
       * <p>Objects of the following type(s) are allowed in the list
       * {@link XCAD }
       * 
       * 
       */
      public List<XCAD> getXCAD() {
        // Never returns null. It creates an empty list on first access.
        if (xcad == null) {
          xcad = new ArrayList<XCAD>();
        }
        return this.xcad;
      }

      /**
       * Gets the value of the tdxml property.
       * 
       * @return
       *     possible object is
       *     {@link TDXML }
       *     
       */
      public TDXML getTDXML() {
        return tdxml;
      }

      /**
       * Sets the value of the tdxml property.
       * 
       * @param value
       *     allowed object is
       *     {@link TDXML }
       *     
       */
      public void setTDXML(TDXML value) {
        this.tdxml = value;
      }

      /**
       * Gets the value of the print property.
       * 
       * @return
       *     possible object is
       *     {@link Print }
       *     
       */
      public Print getPrint() {
        return print;
      }

      /**
       * Sets the value of the print property.
       * 
       * @param value
       *     allowed object is
       *     {@link Print }
       *     
       */
      public void setPrint(Print value) {
        this.print = value;
      }

      /**
       * Gets the value of the type property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getType() {
        return type;
      }

      /**
       * Sets the value of the type property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setType(String value) {
        this.type = value;
      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class CATDrawing {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;

        /**
         * Must stay in step with the schema default of true for CATDrawing enableExport.
         */
        public static final Boolean DEFAULT_ENABLEEXPORT = true;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class CATPart {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;

        public static final Boolean DEFAULT_ENABLEEXPORT = true;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT ;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class Print {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;
        
        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="enableAssemblyCaching" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "")
      public static class TDXML {

        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;
        @XmlAttribute(name = "enableAssemblyCaching")
        protected Boolean enableAssemblyCaching;
        
        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        public static final Boolean DEFAULT_ENABLEASSEMBLYCACHING = false;
        
        /**
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

        /**
         * Gets the value of the enableAssemblyCaching property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableAssemblyCaching() {
          if (enableAssemblyCaching == null) {
            return DEFAULT_ENABLEASSEMBLYCACHING;
          } else {
            return enableAssemblyCaching;
          }
        }

        /**
         * Sets the value of the enableAssemblyCaching property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableAssemblyCaching(Boolean value) {
          this.enableAssemblyCaching = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;simpleContent>
       *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="viewableSize" type="{http://www.w3.org/2001/XMLSchema}int" default="240" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/extension>
       *   &lt;/simpleContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
          "value"
      })
      public static class Thumbnail {

        @XmlValue
        protected String value;
        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        // Held boxed so that an absent attribute stays distinguishable. Marshalling omits it while
        // it is null.
        @XmlAttribute(name = "viewableSize")
        protected Integer viewableSize;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;

        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        // An Integer constant unboxed by getViewableSize. A Thumbnail without viewableSize is
        // reported as 240.
        public static final Integer DEFAULT_VIEWABLESIZE = 240;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        
        /**
         * Gets the value of the value property.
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
         * Sets the value of the value property.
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
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the viewableSize property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public int getViewableSize() {
          if (viewableSize == null) {
            return DEFAULT_VIEWABLESIZE;
          } else {
            return viewableSize;
          }
        }

        /**
         * Sets the value of the viewableSize property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setViewableSize(Integer value) {
          this.viewableSize = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

      }

      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;simpleContent>
       *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
       *       &lt;attribute name="enableExport" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="xCadFormat" type="{http://www.w3.org/2001/XMLSchema}string" />
       *       &lt;attribute name="ignoreError" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *       &lt;attribute name="enableAssemblyCaching" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
       *     &lt;/extension>
       *   &lt;/simpleContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
          "value"
      })
      public static class XCAD {

        @XmlValue
        protected String value;
        @XmlAttribute(name = "enableExport")
        protected Boolean enableExport;
        @XmlAttribute(name = "xCadFormat")
        protected String xCadFormat;
        @XmlAttribute(name = "ignoreError")
        protected Boolean ignoreError;
        @XmlAttribute(name = "enableAssemblyCaching")
        protected Boolean enableAssemblyCaching;
        
        public static final Boolean DEFAULT_ENABLEEXPORT = false;
        public static final Boolean DEFAULT_IGNOREERROR = false; 
        public static final Boolean DEFAULT_ENABLEASSEMBLYCACHING = false;
        
        /**
         * Gets the value of the value property.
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
         * Sets the value of the value property.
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
         * Gets the value of the enableExport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableExport() {
          if (enableExport == null) {
            return DEFAULT_ENABLEEXPORT;
          } else {
            return enableExport;
          }
        }

        /**
         * Sets the value of the enableExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableExport(Boolean value) {
          this.enableExport = value;
        }

        /**
         * Gets the value of the xCadFormat property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXCadFormat() {
          // No fallback is applied: null when the attribute is absent.
          return xCadFormat;
        }

        /**
         * Sets the value of the xCadFormat property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXCadFormat(String value) {
          this.xCadFormat = value;
        }

        /**
         * Gets the value of the ignoreError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isIgnoreError() {
          if (ignoreError == null) {
            return DEFAULT_IGNOREERROR;
          } else {
            return ignoreError;
          }
        }

        /**
         * Sets the value of the ignoreError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setIgnoreError(Boolean value) {
          this.ignoreError = value;
        }

        /**
         * Gets the value of the enableAssemblyCaching property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public boolean isEnableAssemblyCaching() {
          if (enableAssemblyCaching == null) {
            return DEFAULT_ENABLEASSEMBLYCACHING;
          } else {
            return enableAssemblyCaching;
          }
        }

        /**
         * Sets the value of the enableAssemblyCaching property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableAssemblyCaching(Boolean value) {
          this.enableAssemblyCaching = value;
        }

      }

    }

  }


  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="DisplayValue" type="Enovia.GetMetadataSettings.DisplayValue" maxOccurs="unbounded" minOccurs="0"/>
   *         &lt;element name="ProductObject" type="Enovia.GetMetadataSettings.ProductObject" maxOccurs="unbounded" minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "displayValue",
      "productObject"
  })
  public static class GetMetadataSettings {

    @XmlElement(name = "DisplayValue")
    protected List<DisplayValue> displayValue;
    @XmlElement(name = "ProductObject")
    protected List<ProductObject> productObject;

    /**
     * Gets the value of the displayValue property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the displayValue property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDisplayValue().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DisplayValue }
     * 
     * 
     */
    public List<DisplayValue> getDisplayValue() {
      // Never returns null. It creates an empty list on first access.
      if (displayValue == null) {
        displayValue = new ArrayList<DisplayValue>();
      }
      return this.displayValue;
    }

    /**
     * Gets the value of the productObject property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the productObject property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getProductObject().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ProductObject }
     * 
     * 
     */
    public List<ProductObject> getProductObject() {
      if (productObject == null) {
        productObject = new ArrayList<ProductObject>();
      }
      return this.productObject;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="attributeName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class DisplayValue {

      @XmlValue
      protected String content;
      @XmlAttribute(name = "attributeName", required = true)
      protected String attributeName;

      /**
       * This value contains a simple mixed content.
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
       * Sets the mixed value
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setContent(String value) {
        this.content = value;
      }

      /**
       * Gets the value of the attributeName property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getAttributeName() {
        return attributeName;
      }

      /**
       * Sets the value of the attributeName property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setAttributeName(String value) {
        this.attributeName = value;
      }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="AttributeName" maxOccurs="unbounded" minOccurs="0">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *                 &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/sequence>
     *       &lt;attribute name="enoviaType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "attributeName"
    })
    public static class ProductObject {

      @XmlElement(name = "AttributeName")
      protected List<AttributeName> attributeName;
      @XmlAttribute(name = "enoviaType", required = true)
      protected String enoviaType;

      /**
       * Gets the value of the attributeName property.
       * 
       * <p>This accessor method returns a reference to the live list,
       * not a snapshot. Therefore any modification you make to the
       * returned list will be present inside the JAXB object.
       * This is why there is not a <CODE>set</CODE> method for the attributeName property.
       * 
       * <p>For example, to add a new item, do as follows:
       * <pre>
       *    getAttributeName().add(newItem);
       * </pre>
       * 
       * 
       * <p>Objects of the following type(s) are allowed in the list
       * {@link AttributeName }
       * 
       * 
       */
      public List<AttributeName> getAttributeName() {
        // Never returns null. It creates an empty list on first access.
        if (attributeName == null) {
          attributeName = new ArrayList<AttributeName>();
        }
        return this.attributeName;
      }

      /**
       * Gets the value of the enoviaType property.
       * 
       * @return
       *     possible object is
       *     {@link String }
       *     
       */
      public String getEnoviaType() {
        return enoviaType;
      }

      /**
       * Sets the value of the enoviaType property.
       * 
       * @param value
       *     allowed object is
       *     {@link String }
       *     
       */
      public void setEnoviaType(String value) {
        this.enoviaType = value;
      }


      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;simpleContent>
       *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
       *       &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
       *     &lt;/extension>
       *   &lt;/simpleContent>
       * &lt;/complexType>
       * </pre>
       * 
       * 
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
          "content"
      })
      public static class AttributeName {

        @XmlValue
        protected String content;
        @XmlAttribute(name = "display")
        protected String display;

        /**
         * This value contains a simple mixed content.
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
         * Sets the value of the content properties.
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
         * Gets the value of the display property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDisplay() {
          return display;
        }

        /**
         * Sets the value of the display property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDisplay(String value) {
          this.display = value;
        }

      }

    }

  }
  
  /**
   * <p>Java class for anonymous complex type.
   * 
   * <p>The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="DefaultEnoviaRole" type="{http://www.w3.org/2001/XMLSchema}string" default="VPLMCreator"/>
   *         &lt;element name="DefaultEnoviaVault" type="{http://www.w3.org/2001/XMLSchema}string" default="vplm"/>
   *         &lt;element name="QueryLimit" type="{http://www.w3.org/2001/XMLSchema}integer" default="100"/>
   *         &lt;element name="QueryTypes" type="Enovia.QuerySettings.QueryTypes" minOccurs="0"/>
   *         &lt;element name="QueryAttributes" type="Enovia.QuerySettings.QueryAttributes" minOccurs="0"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "defaultEnoviaRole",
      "defaultEnoviaVault",
      "queryLimit",
      "queryTypes",
      "queryAttributes"
  })
  public static class QuerySettings {

      // Starts at "VPLMCreator" so a QuerySettings without the element still has a role. The
      // annotation's defaultValue covers an empty element.
      @XmlElement(name = "DefaultEnoviaRole", defaultValue = "VPLMCreator")
      protected String defaultEnoviaRole = DEFAULT_DEFAULTENOVIAROLE;
      // Starts at "vplm" when the element is absent.
      @XmlElement(name = "DefaultEnoviaVault", defaultValue = "vplm")
      protected String defaultEnoviaVault = DEFAULT_DEFAULTENOVIAVAULT;
      // The schema type is xs:integer, but the field is an Integer, so only values that fit in 32
      // bits can be held. It defaults to 100.
      @XmlElement(name = "QueryLimit", defaultValue = "100")
      protected Integer queryLimit = DEFAULT_QUERYLIMIT;      
      @XmlElement(name = "QueryTypes")
      protected QueryTypes queryTypes;
      @XmlElement(name = "QueryAttributes")
      protected QueryAttributes queryAttributes;

      public static final String DEFAULT_DEFAULTENOVIAROLE = "VPLMCreator";
      public static final String DEFAULT_DEFAULTENOVIAVAULT = "vplm";
      // Must match the defaultValue "100" on queryLimit. Both are read independently.
      public static final Integer DEFAULT_QUERYLIMIT = 100;
      
      /**
       * Gets the value of the defaultEnoviaRole property.
       *       
       */
      public String getDefaultEnoviaRole() {
        return defaultEnoviaRole;
      }
      
      /**
       * Sets the value of the defaultEnoviaRole property.
       * 
       */
      public void setDefaultEnoviaRole(String value) {
        this.defaultEnoviaRole = value;
      }
      
      /**
       * Gets the value of the defaultEnoviaVault property.
       *       
       */
      public String getDefaultEnoviaVault() {
        return defaultEnoviaVault;
      }
      
      /**
       * Sets the value of the defaultEnoviaVault property.
       * 
       */
      public void setDefaultEnoviaVault(String value) {
        this.defaultEnoviaVault = value;
      }
      
      /**
       * Gets the value of the queryLimit property.
       *       
       */
      public Integer getQueryLimit() {
        return queryLimit;
      }
      
      /**
       * Sets the value of the queryLimit property.
       * 
       */
      public void setQueryLimit(Integer value) {
        this.queryLimit = value;
      }
      
      /**
       * Gets the value of the queryTypes property.
       * 
       * @return
       *     possible object is
       *     {@link QueryTypes }
       *     
       */
      public QueryTypes getQueryTypes() {
        return queryTypes;
      }

      /**
       * Sets the value of the queryTypes property.
       * 
       * @param value
       *     allowed object is
       *     {@link QueryTypes }
       *     
       */
      public void setQueryTypes(QueryTypes value) {
        this.queryTypes = value;
      }

      /**
       * Gets the value of the queryAttributes property.
       * 
       * @return
       *     possible object is
       *     {@link QueryAttributes }
       *     
       */
      public QueryAttributes getQueryAttributes() {
        return queryAttributes;
      }

      /**
       * Sets the value of the queryAttributes property.
       * 
       * @param value
       *     allowed object is
       *     {@link QueryAttributes }
       *     
       */
      public void setQueryAttributes(QueryAttributes value) {
        this.queryAttributes = value;
      }
      
      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;sequence>
       *         &lt;element name="QueryAttribute" maxOccurs="unbounded" minOccurs="0">
       *           &lt;complexType>
       *             &lt;simpleContent>
       *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
       *                 &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
       *                 &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
       *               &lt;/extension>
       *             &lt;/simpleContent>
       *           &lt;/complexType>
       *         &lt;/element>
       *       &lt;/sequence>
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
          "queryAttribute"
      })
      public static class QueryAttributes {

          @XmlElement(name = "QueryAttribute")
          protected List<QueryAttribute> queryAttribute;

          /**
           * Gets the value of the queryAttribute property.
           * 
           * <p>This accessor method returns a reference to the live list,
           * not a snapshot. Therefore any modification you make to the
           * returned list will be present inside the JAXB object.
           * This is why there is not a <CODE>set</CODE> method for the queryAttribute property.
           * 
           * <p>For example, to add a new item, do as follows:
           * <pre>
           *    getQueryAttribute().add(newItem);
           * </pre>
           * 
           * 
           * <p>Objects of the following type(s) are allowed in the list
           * {@link QueryAttribute }
           * 
           * 
           */
          public List<QueryAttribute> getQueryAttribute() {
              // Never returns null. It creates an empty list on first access.
              if (queryAttribute == null) {
                queryAttribute = new ArrayList<QueryAttribute>();
              }
              return this.queryAttribute;
          }

          /**
           * <p>Java class for anonymous complex type.
           * 
           * <p>The following schema fragment specifies the expected content contained within this class.
           * 
           * <pre>
           * &lt;complexType>
           *   &lt;simpleContent>
           *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
           *       &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
           *         &lt;attribute name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
           *     &lt;/extension>
           *   &lt;/simpleContent>
           * &lt;/complexType>
           * </pre>
           * 
           * 
           */
          @XmlAccessorType(XmlAccessType.FIELD)
          @XmlType(name = "", propOrder = {
              "content"
          })
          public static class QueryAttribute {

              @XmlValue
              protected String content;
              @XmlAttribute(name = "display")
              protected String display; 
              @XmlAttribute(name = "visible")
              protected Boolean visible;
              
              // True, so a QueryAttribute without a visible attribute is shown.
              public static final Boolean DEFAULT_VISIBLE = true; 
              
              /**
               * This value contains a simple mixed content.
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
               * Sets the value of the content properties.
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
               * Gets the value of the display property.
               * 
               * @return
               *     possible object is
               *     {@link String }
               *     
               */
              public String getDisplay() {
                  return display;
              }

              /**
               * Sets the value of the display property.
               * 
               * @param value
               *     allowed object is
               *     {@link String }
               *     
               */
              public void setDisplay(String value) {
                this.display = value;
              }
              
              /**
               * Gets the value of the visible property.
               * 
               * @return
               *     possible object is
               *     {@link Boolean }
               *     
               */
              public boolean isVisible() {
                if (visible == null) {
                  return DEFAULT_VISIBLE;
                } else {
                  return visible;
                }
              }

              /**
               * Sets the value of the visible property.
               * 
               * @param value
               *     allowed object is
               *     {@link Boolean }
               *     
               */
              public void setVisible(Boolean value) {
                this.visible = value;
              }

          }

      }
      
      /**
       * <p>Java class for anonymous complex type.
       * 
       * <p>The following schema fragment specifies the expected content contained within this class.
       * 
       * <pre>
       * &lt;complexType>
       *   &lt;complexContent>
       *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
       *       &lt;sequence>
       *         &lt;element name="QueryType" maxOccurs="unbounded" minOccurs="0">
       *           &lt;complexType>
       *             &lt;simpleContent>
       *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
       *                 &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
       *               &lt;/extension>
       *             &lt;/simpleContent>
       *           &lt;/complexType>
       *         &lt;/element>
       *       &lt;/sequence>
       *     &lt;/restriction>
       *   &lt;/complexContent>
       * &lt;/complexType>
       * </pre>
       */
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {
          "queryType"
      })
      public static class QueryTypes {

          @XmlElement(name = "QueryType")
          protected List<QueryType> queryType;

          /**
           * Gets the value of the queryType property.
           * 
           * <p>This accessor method returns a reference to the live list,
           * not a snapshot. Therefore any modification you make to the
           * returned list will be present inside the JAXB object.
           * This is why there is not a <CODE>set</CODE> method for the queryType property.
           * 
           * <p>For example, to add a new item, do as follows:
           * <pre>
           *    getQueryType().add(newItem);
           * </pre>
           * 
           * 
           * <p>Objects of the following type(s) are allowed in the list
           * {@link QueryType }
           * 
           * 
           */
          public List<QueryType> getQueryType() {
              // Never returns null. It creates an empty list on first access.
              if (queryType == null) {
                queryType = new ArrayList<QueryType>();
              }
              return this.queryType;
          }

          /**
           * <p>Java class for anonymous complex type.
           * 
           * <p>The following schema fragment specifies the expected content contained within this class.
           * 
           * <pre>
           * &lt;complexType>
           *   &lt;simpleContent>
           *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
           *       &lt;attribute name="display" type="{http://www.w3.org/2001/XMLSchema}string" />
           *     &lt;/extension>
           *   &lt;/simpleContent>
           * &lt;/complexType>
           * </pre>
           * 
           * 
           */
          @XmlAccessorType(XmlAccessType.FIELD)
          @XmlType(name = "", propOrder = {
              "content"
          })
          public static class QueryType {

              @XmlValue
              protected String content;
              @XmlAttribute(name = "display")
              protected String display;

              /**
               * This value contains a simple mixed content.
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
               * Sets the value of the content properties.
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
               * Gets the value of the display property.
               * 
               * @return
               *     possible object is
               *     {@link String }
               *     
               */
              public String getDisplay() {
                  return display;
              }

              /**
               * Sets the value of the display property.
               * 
               * @param value
               *     allowed object is
               *     {@link String }
               *     
               */
              public void setDisplay(String value) {
                this.display = value;
              }

          }

      }    
  }
  
}
