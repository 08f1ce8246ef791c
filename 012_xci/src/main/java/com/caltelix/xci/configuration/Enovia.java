package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.general.ExportWithStateFilterType;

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
 * An empty propOrder maps the children to an xs:all group, so the child elements of Enovia may
 * appear in any order in the XML. Each child may appear at most once. Adding a name here would
 * turn the group into a fixed sequence and reject files that order the children differently.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Enovia", propOrder = {

})
public class Enovia {

    @XmlElement(name = "Server")
    protected EnoviaServerInfo server;
    @XmlElement(name = "TDXServer")
    protected TDXServerInfo tdxServer;
    @XmlElement(name = "FileCache")
    protected EnoviaFileCacheInfo fileCache;
    @XmlElement(name = "MappingInfo")
    protected MappingInfo mappingInfo;
    @XmlElement(name = "MappingInfoProcessing")
    protected MappingInfoProcessing mappingInfoProcessing;
    @XmlElement(name = "SetFilter")
    protected SetFilter setFilter;
    @XmlElement(name = "SetFilterProcessing")
    protected SetFilterProcessing setFilterProcessing;
    @XmlElement(name = "Cloc")
    protected Cloc cloc;
    @XmlElement(name = "ClocProcessing")
    protected ClocProcessing clocProcessing;
    @XmlElement(name = "FileExport")
    protected FileExport fileExport;
    @XmlElement(name = "FileExportProcessing")
    protected FileExportProcessing fileExportProcessing;
    @XmlElement(name = "XPDMExport")
    protected XPDMExport xpdmExport;
    @XmlElement(name = "XPDMExportProcessing")
    protected XPDMExportProcessing xpdmExportProcessing;
    @XmlElement(name = "XPDMImport")
    protected XPDMImport xpdmImport;
    @XmlElement(name = "XPDMNativeImport")
    protected XPDMNativeImport xpdmNativeImport;
    @XmlElement(name = "XPDMImportProcessing")
    protected XPDMImportProcessing xpdmImportProcessing;
    @XmlElement(name = "FolderImport")
    protected FolderImport folderImport;
    @XmlElement(name = "FolderImportProcessing")
    protected FolderImportProcessing folderImportProcessing;
    @XmlElement(name = "FolderExport")
    protected FolderExport folderExport;
    @XmlElement(name = "FolderExportProcessing")
    protected FolderExportProcessing folderExportProcessing;
    @XmlElement(name = "ReviseInV6")
    protected ReviseInV6 reviseInV6;
    @XmlElement(name = "ReviseInV6Processing")
    protected ReviseInV6Processing reviseInV6Processing;
    @XmlElement(name = "EffectivityExport")
    protected EffectivityExport effectivityExport;
    @XmlElement(name = "EffectivityExportProcessing")
    protected EffectivityExportProcessing effectivityExportProcessing;
    // required = true shapes the generated schema, but plain unmarshalling does not check it. A
    // file without MappingContextName still loads, and the field stays null unless a schema is
    // attached to the unmarshaller.
    @XmlElement(name = "MappingContextName", required = true)
    protected String mappingContextName;
    // JAXB applies defaultValue only when the element is present but empty. When ReceiveInterval
    // is absent, the field stays null and getReceiveInterval returns null rather than 5000, so
    // callers must supply their own fallback.
    @XmlElement(name = "ReceiveInterval", defaultValue = "5000")
    protected Long receiveInterval;
    // anyURI is only a schema type hint. The value is held as a plain String, and nothing here
    // parses or resolves it.
    @XmlElement(name = "SchemaPath")
    @XmlSchemaType(name = "anyURI")
    protected String schemaPath;
    // As with every element default here, an omitted Customization element leaves null. Only an
    // empty Customization element yields DefaultCustomization.
    @XmlElement(name = "Customization", defaultValue = "DefaultCustomization")
    protected String customization;
    @XmlElement(name = "QuerySettings")
    protected QuerySettings querySettings;
    @XmlElement(name = "GetMetadataSettings")
    protected GetMetadataSettings getMetadataSettings;
    // The field starts at the default because a missing element leaves it untouched during
    // unmarshalling; defaultValue only covers an element that is present but empty.
    @XmlElement(name = "EnableNonCatiaExpand", defaultValue = "false")
    protected Boolean enableNonCatiaExpand = DEFAULT_ENABLENONCATIAEXPAND;
    // The default is applied only to an empty element. The braces are pattern placeholders that
    // this class stores without interpreting them.
    @XmlElement(name = "VPMReferenceDisplayPattern", defaultValue = "{attribute[PLMEntity.PLM_ExternalID]} {revision} {attribute[PLMEntity.V_Name]}")
    protected String vpmReferenceDisplayPattern;
    @XmlElement(name = "DocumentDisplayPattern", defaultValue = "{name} {revision}")
    protected String documentDisplayPattern;
    @XmlElement(name = "FolderDisplayPattern", defaultValue = "{attribute[PLMEntity.PLM_ExternalID]}")
    protected String folderDisplayPattern;
    @XmlElement(name = "RootFolderDisplayPattern", defaultValue = "{attribute[PLMEntity.PLM_ExternalID]}")
    protected String rootFolderDisplayPattern;
    @XmlElement(name = "FolderConnectionDisplayPattern", defaultValue = "{attribute[PLMEntity.PLM_ExternalID]}")
    protected String folderConnectionDisplayPattern;
    @XmlElement(name = "BookmarkDisplayPattern", defaultValue = "{name}")
    protected String bookmarkDisplayPattern;
    @XmlElement(name = "RootBookmarkDisplayPattern", defaultValue = "{name}")
    protected String rootBookmarkDisplayPattern;
    @XmlElement(name = "ConfigurationModelDisplayPattern", defaultValue = "{name} {attribute[Marketing Name]}")
    protected String configurationModelDisplayPattern;
    @XmlElement(name = "ConfigurationModelVersionDisplayPattern", defaultValue = "{name} {attribute[Marketing Name]} {revision}")
    protected String configurationModelVersionDisplayPattern;
    @XmlElement(name = "ChildObjectExpandPattern", defaultValue = "VPMReference")
    protected String childObjectExpandPattern;
    @XmlElement(name = "ChildRelationExpandPattern", defaultValue = "VPMInstance")
    protected String childRelationExpandPattern;
    @XmlElement(name = "RepObjectExpandPattern", defaultValue = "VPMRepReference")
    protected String repObjectExpandPattern;
    @XmlElement(name = "RepRelationExpandPattern", defaultValue = "VPMRepInstance")
    protected String repRelationExpandPattern;
    @XmlElement(name = "FileExportConfiguration")
    protected FileExportConfiguration fileExportConfiguration;
    // An empty default string makes an empty element and an absent element differ only in being ""
    // versus null.
    @XmlElement(name = "CatiaV5ExportVersion", defaultValue = "")
    protected String catiaV5ExportVersion;
    @XmlElement(name = "OverwriteOriginal")
    protected OverwriteOriginal overwriteOriginal;
    @XmlElement(name = "ExportWithStateFilter")
    protected ExportWithStateFilterType exportWithStateFilter;
    @XmlElement(name = "ImportPowerBy")
    protected ImportPowerBy importPowerBy;
    @XmlElement(name = "ImportStep")
    protected ImportStep importStep;
    @XmlElement(name = "ExportStep")
    protected ExportStep exportStep;
    @XmlElement(name = "RemoveNon3DPartRep3D", defaultValue = "false")
    protected Boolean removeNon3DPartRep3D;
    @XmlElement(name = "CustomAttributeMapping")
    protected CustomAttributeMapping customAttributeMapping;
    @XmlElement(name = "UseBookmark", defaultValue = "false")
    protected Boolean useBookmark;
    @XmlElement(name = "UseBookmarkRestApi", defaultValue = "false")
    protected Boolean useBookmarkRestApi;
    @XmlElement(name = "EnableEnoauthoringApi", defaultValue = "true")
    protected Boolean enableEnoauthoringApi = DEFAULT_ENABLEENOAUTHORINGAPI;
    @XmlElement(name = "EnoviaRestMeta")
    protected EnoviaRestMeta enoviaRestMeta;
    @XmlElement(name = "RestApiUseOneSearchField", defaultValue = "false")
    protected Boolean restApiUseOneSearchField;
    @XmlElement(name = "SecurityContextTranslation")
    protected SecurityContextTranslation securityContextTranslation;
    // Like ReceiveInterval, this yields 60 only for an empty element. An absent element leaves
    // null.
    @XmlElement(name = "HoldConnectionOpenInSeconds", defaultValue = "60")
    protected Integer holdConnectionOpenInSeconds;
    @XmlElement(name = "Configuration")
    protected Configuration configuration;

    public static final Boolean DEFAULT_ENABLENONCATIAEXPAND = false;
    public static final Boolean DEFAULT_ENABLEENOAUTHORINGAPI = true;

    /**
     * Gets the value of the server property.
     * 
     * @return
     *     possible object is
     *     {@link EnoviaServerInfo }
     *     
     */
    public EnoviaServerInfo getServer() {
        return server;
    }

    /**
     * Sets the value of the server property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnoviaServerInfo }
     *     
     */
    public void setServer(EnoviaServerInfo value) {
        this.server = value;
    }

    /**
     * Gets the value of the tdxServer property.
     * 
     * @return
     *     possible object is
     *     {@link TDXServerInfo }
     *     
     */
    public TDXServerInfo getTDXServer() {
        return tdxServer;
    }

    /**
     * Sets the value of the tdxServer property.
     * 
     * @param value
     *     allowed object is
     *     {@link TDXServerInfo }
     *     
     */
    public void setTDXServer(TDXServerInfo value) {
        this.tdxServer = value;
    }

    /**
     * Gets the value of the fileCache property.
     * 
     * @return
     *     possible object is
     *     {@link EnoviaFileCacheInfo }
     *     
     */
    public EnoviaFileCacheInfo getFileCache() {
        return fileCache;
    }

    /**
     * Sets the value of the fileCache property.
     * 
     * @param value
     *     allowed object is
     *     {@link EnoviaFileCacheInfo }
     *     
     */
    public void setFileCache(EnoviaFileCacheInfo value) {
        this.fileCache = value;
    }

    /**
     * Gets the value of the mappingInfo property.
     * 
     * @return
     *     possible object is
     *     {@link MappingInfo }
     *     
     */
    public MappingInfo getMappingInfo() {
        return mappingInfo;
    }

    /**
     * Sets the value of the mappingInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link MappingInfo }
     *     
     */
    public void setMappingInfo(MappingInfo value) {
        this.mappingInfo = value;
    }

    /**
     * Gets the value of the mappingInfoProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link MappingInfoProcessing }
     *     
     */
    public MappingInfoProcessing getMappingInfoProcessing() {
        return mappingInfoProcessing;
    }

    /**
     * Sets the value of the mappingInfoProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link MappingInfoProcessing }
     *     
     */
    public void setMappingInfoProcessing(MappingInfoProcessing value) {
        this.mappingInfoProcessing = value;
    }

    /**
     * Gets the value of the setFilter property.
     * 
     * @return
     *     possible object is
     *     {@link SetFilter }
     *     
     */
    public SetFilter getSetFilter() {
        return setFilter;
    }

    /**
     * Sets the value of the setFilter property.
     * 
     * @param value
     *     allowed object is
     *     {@link SetFilter }
     *     
     */
    public void setSetFilter(SetFilter value) {
        this.setFilter = value;
    }

    /**
     * Gets the value of the setFilterProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link SetFilterProcessing }
     *     
     */
    public SetFilterProcessing getSetFilterProcessing() {
        return setFilterProcessing;
    }

    /**
     * Sets the value of the setFilterProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link SetFilterProcessing }
     *     
     */
    public void setSetFilterProcessing(SetFilterProcessing value) {
        this.setFilterProcessing = value;
    }

    /**
     * Gets the value of the cloc property.
     * 
     * @return
     *     possible object is
     *     {@link Cloc }
     *     
     */
    public Cloc getCloc() {
        return cloc;
    }

    /**
     * Sets the value of the cloc property.
     * 
     * @param value
     *     allowed object is
     *     {@link Cloc }
     *     
     */
    public void setCloc(Cloc value) {
        this.cloc = value;
    }

    /**
     * Gets the value of the clocProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link ClocProcessing }
     *     
     */
    public ClocProcessing getClocProcessing() {
        return clocProcessing;
    }

    /**
     * Sets the value of the clocProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link ClocProcessing }
     *     
     */
    public void setClocProcessing(ClocProcessing value) {
        this.clocProcessing = value;
    }

    /**
     * Gets the value of the fileExport property.
     * 
     * @return
     *     possible object is
     *     {@link FileExport }
     *     
     */
    public FileExport getFileExport() {
        return fileExport;
    }

    /**
     * Sets the value of the fileExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileExport }
     *     
     */
    public void setFileExport(FileExport value) {
        this.fileExport = value;
    }

    /**
     * Gets the value of the fileExportProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link FileExportProcessing }
     *     
     */
    public FileExportProcessing getFileExportProcessing() {
        return fileExportProcessing;
    }

    /**
     * Sets the value of the fileExportProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileExportProcessing }
     *     
     */
    public void setFileExportProcessing(FileExportProcessing value) {
        this.fileExportProcessing = value;
    }

    /**
     * Gets the value of the xpdmExport property.
     * 
     * @return
     *     possible object is
     *     {@link XPDMExport }
     *     
     */
    public XPDMExport getXPDMExport() {
        return xpdmExport;
    }

    /**
     * Sets the value of the xpdmExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link XPDMExport }
     *     
     */
    public void setXPDMExport(XPDMExport value) {
        this.xpdmExport = value;
    }

    /**
     * Gets the value of the xpdmExportProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link XPDMExportProcessing }
     *     
     */
    public XPDMExportProcessing getXPDMExportProcessing() {
        return xpdmExportProcessing;
    }

    /**
     * Sets the value of the xpdmExportProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link XPDMExportProcessing }
     *     
     */
    public void setXPDMExportProcessing(XPDMExportProcessing value) {
        this.xpdmExportProcessing = value;
    }

    /**
     * Gets the value of the xpdmImport property.
     * 
     * @return
     *     possible object is
     *     {@link XPDMImport }
     *     
     */
    public XPDMImport getXPDMImport() {
        return xpdmImport;
    }

    /**
     * Sets the value of the xpdmImport property.
     * 
     * @param value
     *     allowed object is
     *     {@link XPDMImport }
     *     
     */
    public void setXPDMImport(XPDMImport value) {
        this.xpdmImport = value;
    }

    /**
     * Gets the value of the xpdmNativeImport property.
     * 
     * @return
     *     possible object is
     *     {@link XPDMNativeImport }
     *     
     */
    public XPDMNativeImport getXPDMNativeImport() {
        return xpdmNativeImport;
    }

    /**
     * Sets the value of the xpdmNativeImport property.
     * 
     * @param value
     *     allowed object is
     *     {@link XPDMNativeImport }
     *     
     */
    public void setXPDMNativeImport(XPDMNativeImport value) {
        this.xpdmNativeImport = value;
    }

    /**
     * Gets the value of the xpdmImportProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link XPDMImportProcessing }
     *     
     */
    public XPDMImportProcessing getXPDMImportProcessing() {
        return xpdmImportProcessing;
    }

    /**
     * Sets the value of the xpdmImportProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link XPDMImportProcessing }
     *     
     */
    public void setXPDMImportProcessing(XPDMImportProcessing value) {
        this.xpdmImportProcessing = value;
    }

    /**
     * Gets the value of the folderImport property.
     * 
     * @return
     *     possible object is
     *     {@link FolderImport }
     *     
     */
    public FolderImport getFolderImport() {
        return folderImport;
    }

    /**
     * Sets the value of the folderImport property.
     * 
     * @param value
     *     allowed object is
     *     {@link FolderImport }
     *     
     */
    public void setFolderImport(FolderImport value) {
        this.folderImport = value;
    }

    /**
     * Gets the value of the folderImportProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link FolderImportProcessing }
     *     
     */
    public FolderImportProcessing getFolderImportProcessing() {
        return folderImportProcessing;
    }

    /**
     * Sets the value of the folderImportProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link FolderImportProcessing }
     *     
     */
    public void setFolderImportProcessing(FolderImportProcessing value) {
        this.folderImportProcessing = value;
    }

    /**
     * Gets the value of the folderExport property.
     * 
     * @return
     *     possible object is
     *     {@link FolderExport }
     *     
     */
    public FolderExport getFolderExport() {
        return folderExport;
    }

    /**
     * Sets the value of the folderExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link FolderExport }
     *     
     */
    public void setFolderExport(FolderExport value) {
        this.folderExport = value;
    }

    /**
     * Gets the value of the folderExportProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link FolderExportProcessing }
     *     
     */
    public FolderExportProcessing getFolderExportProcessing() {
        return folderExportProcessing;
    }

    /**
     * Sets the value of the folderExportProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link FolderExportProcessing }
     *     
     */
    public void setFolderExportProcessing(FolderExportProcessing value) {
        this.folderExportProcessing = value;
    }

    /**
     * Gets the value of the reviseInV6 property.
     * 
     * @return
     *     possible object is
     *     {@link ReviseInV6 }
     *     
     */
    public ReviseInV6 getReviseInV6() {
        return reviseInV6;
    }

    /**
     * Sets the value of the reviseInV6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReviseInV6 }
     *     
     */
    public void setReviseInV6(ReviseInV6 value) {
        this.reviseInV6 = value;
    }

    /**
     * Gets the value of the reviseInV6Processing property.
     * 
     * @return
     *     possible object is
     *     {@link ReviseInV6Processing }
     *     
     */
    public ReviseInV6Processing getReviseInV6Processing() {
        return reviseInV6Processing;
    }

    /**
     * Sets the value of the reviseInV6Processing property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReviseInV6Processing }
     *     
     */
    public void setReviseInV6Processing(ReviseInV6Processing value) {
        this.reviseInV6Processing = value;
    }

    /**
     * Gets the value of the effectivityExport property.
     * 
     * @return
     *     possible object is
     *     {@link EffectivityExport }
     *     
     */
    public EffectivityExport getEffectivityExport() {
        return effectivityExport;
    }

    /**
     * Sets the value of the effectivityExport property.
     * 
     * @param value
     *     allowed object is
     *     {@link EffectivityExport }
     *     
     */
    public void setEffectivityExport(EffectivityExport value) {
        this.effectivityExport = value;
    }

    /**
     * Gets the value of the effectivityExportProcessing property.
     * 
     * @return
     *     possible object is
     *     {@link EffectivityExportProcessing }
     *     
     */
    public EffectivityExportProcessing getEffectivityExportProcessing() {
        return effectivityExportProcessing;
    }

    /**
     * Sets the value of the effectivityExportProcessing property.
     * 
     * @param value
     *     allowed object is
     *     {@link EffectivityExportProcessing }
     *     
     */
    public void setEffectivityExportProcessing(EffectivityExportProcessing value) {
        this.effectivityExportProcessing = value;
    }

    /**
     * Gets the value of the mappingContextName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMappingContextName() {
        return mappingContextName;
    }

    /**
     * Sets the value of the mappingContextName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMappingContextName(String value) {
        this.mappingContextName = value;
    }

    /**
     * Gets the value of the receiveInterval property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getReceiveInterval() {
        // May return null when the element was absent. Unboxing it without a check throws
        // NullPointerException.
        return receiveInterval;
    }

    /**
     * Sets the value of the receiveInterval property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setReceiveInterval(Long value) {
        this.receiveInterval = value;
    }

    /**
     * Gets the value of the schemaPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchemaPath() {
        return schemaPath;
    }

    /**
     * Sets the value of the schemaPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchemaPath(String value) {
        this.schemaPath = value;
    }

    /**
     * Gets the value of the customization property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomization() {
        return customization;
    }

    /**
     * Sets the value of the customization property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomization(String value) {
        this.customization = value;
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
     * Gets the value of the getMetadataSettings property.
     * 
     * @return
     *     possible object is
     *     {@link GetMetadataSettings }
     *     
     */
    public GetMetadataSettings getGetMetadataSettings() {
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
     * Gets the value of the enableNonCatiaExpand property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnableNonCatiaExpand() {
        return enableNonCatiaExpand;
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
        this.enableNonCatiaExpand = value;
    }

    /**
     * Gets the value of the vpmReferenceDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVPMReferenceDisplayPattern() {
        return vpmReferenceDisplayPattern;
    }

    /**
     * Sets the value of the vpmReferenceDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVPMReferenceDisplayPattern(String value) {
        this.vpmReferenceDisplayPattern = value;
    }

    /**
     * Gets the value of the documentDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocumentDisplayPattern() {
        return documentDisplayPattern;
    }

    /**
     * Sets the value of the documentDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocumentDisplayPattern(String value) {
        this.documentDisplayPattern = value;
    }

    /**
     * Gets the value of the folderDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFolderDisplayPattern() {
        return folderDisplayPattern;
    }

    /**
     * Sets the value of the folderDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFolderDisplayPattern(String value) {
        this.folderDisplayPattern = value;
    }

    /**
     * Gets the value of the rootFolderDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRootFolderDisplayPattern() {
        return rootFolderDisplayPattern;
    }

    /**
     * Sets the value of the rootFolderDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRootFolderDisplayPattern(String value) {
        this.rootFolderDisplayPattern = value;
    }

    /**
     * Gets the value of the folderConnectionDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFolderConnectionDisplayPattern() {
        return folderConnectionDisplayPattern;
    }

    /**
     * Sets the value of the folderConnectionDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFolderConnectionDisplayPattern(String value) {
        this.folderConnectionDisplayPattern = value;
    }

    /**
     * Gets the value of the bookmarkDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBookmarkDisplayPattern() {
        return bookmarkDisplayPattern;
    }

    /**
     * Sets the value of the bookmarkDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBookmarkDisplayPattern(String value) {
        this.bookmarkDisplayPattern = value;
    }

    /**
     * Gets the value of the rootBookmarkDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRootBookmarkDisplayPattern() {
        return rootBookmarkDisplayPattern;
    }

    /**
     * Sets the value of the rootBookmarkDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRootBookmarkDisplayPattern(String value) {
        this.rootBookmarkDisplayPattern = value;
    }

    /**
     * Gets the value of the configurationModelDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfigurationModelDisplayPattern() {
        return configurationModelDisplayPattern;
    }

    /**
     * Sets the value of the configurationModelDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfigurationModelDisplayPattern(String value) {
        this.configurationModelDisplayPattern = value;
    }

    /**
     * Gets the value of the configurationModelVersionDisplayPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfigurationModelVersionDisplayPattern() {
        return configurationModelVersionDisplayPattern;
    }

    /**
     * Sets the value of the configurationModelVersionDisplayPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfigurationModelVersionDisplayPattern(String value) {
        this.configurationModelVersionDisplayPattern = value;
    }

    /**
     * Gets the value of the childObjectExpandPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChildObjectExpandPattern() {
        return childObjectExpandPattern;
    }

    /**
     * Sets the value of the childObjectExpandPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChildObjectExpandPattern(String value) {
        this.childObjectExpandPattern = value;
    }

    /**
     * Gets the value of the childRelationExpandPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChildRelationExpandPattern() {
        return childRelationExpandPattern;
    }

    /**
     * Sets the value of the childRelationExpandPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChildRelationExpandPattern(String value) {
        this.childRelationExpandPattern = value;
    }

    /**
     * Gets the value of the repObjectExpandPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepObjectExpandPattern() {
        return repObjectExpandPattern;
    }

    /**
     * Sets the value of the repObjectExpandPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepObjectExpandPattern(String value) {
        this.repObjectExpandPattern = value;
    }

    /**
     * Gets the value of the repRelationExpandPattern property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRepRelationExpandPattern() {
        return repRelationExpandPattern;
    }

    /**
     * Sets the value of the repRelationExpandPattern property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRepRelationExpandPattern(String value) {
        this.repRelationExpandPattern = value;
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
     * Gets the value of the catiaV5ExportVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatiaV5ExportVersion() {
        return catiaV5ExportVersion;
    }

    /**
     * Sets the value of the catiaV5ExportVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatiaV5ExportVersion(String value) {
        this.catiaV5ExportVersion = value;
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
     * Gets the value of the importPowerBy property.
     * 
     * @return
     *     possible object is
     *     {@link ImportPowerBy }
     *     
     */
    public ImportPowerBy getImportPowerBy() {
        return importPowerBy;
    }

    /**
     * Sets the value of the importPowerBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link ImportPowerBy }
     *     
     */
    public void setImportPowerBy(ImportPowerBy value) {
        this.importPowerBy = value;
    }

    /**
     * Gets the value of the importStep property.
     * 
     * @return
     *     possible object is
     *     {@link ImportStep }
     *     
     */
    public ImportStep getImportStep() {
        return importStep;
    }

    /**
     * Sets the value of the importStep property.
     * 
     * @param value
     *     allowed object is
     *     {@link ImportStep }
     *     
     */
    public void setImportStep(ImportStep value) {
        this.importStep = value;
    }

    /**
     * Gets the value of the exportStep property.
     * 
     * @return
     *     possible object is
     *     {@link ExportStep }
     *     
     */
    public ExportStep getExportStep() {
        return exportStep;
    }

    /**
     * Sets the value of the exportStep property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExportStep }
     *     
     */
    public void setExportStep(ExportStep value) {
        this.exportStep = value;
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
        return removeNon3DPartRep3D;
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
        this.removeNon3DPartRep3D = value;
    }

    /**
     * Gets the value of the customAttributeMapping property.
     * 
     * @return
     *     possible object is
     *     {@link CustomAttributeMapping }
     *     
     */
    public CustomAttributeMapping getCustomAttributeMapping() {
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
     * Gets the value of the useBookmark property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseBookmark() {
        return useBookmark;
    }

    /**
     * Sets the value of the useBookmark property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseBookmark(Boolean value) {
        this.useBookmark = value;
    }

    /**
     * Gets the value of the useBookmarkRestApi property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseBookmarkRestApi() {
        return useBookmarkRestApi;
    }

    /**
     * Sets the value of the useBookmarkRestApi property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseBookmarkRestApi(Boolean value) {
        this.useBookmarkRestApi = value;
    }

    /**
     * Gets the value of the enableEnoauthoringApi property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEnableEnoauthoringApi() {
        return enableEnoauthoringApi;
    }

    /**
     * Sets the value of the enableEnoauthoringApi property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnableEnoauthoringApi(Boolean value) {
        this.enableEnoauthoringApi = value;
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
     * Gets the value of the restApiUseOneSearchField property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRestApiUseOneSearchField() {
        return restApiUseOneSearchField;
    }

    /**
     * Sets the value of the restApiUseOneSearchField property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRestApiUseOneSearchField(Boolean value) {
        this.restApiUseOneSearchField = value;
    }

    /**
     * Gets the value of the securityContextTranslation property.
     * 
     * @return
     *     possible object is
     *     {@link SecurityContextTranslation }
     *     
     */
    public SecurityContextTranslation getSecurityContextTranslation() {
        return securityContextTranslation;
    }

    /**
     * Sets the value of the securityContextTranslation property.
     * 
     * @param value
     *     allowed object is
     *     {@link SecurityContextTranslation }
     *     
     */
    public void setSecurityContextTranslation(SecurityContextTranslation value) {
        this.securityContextTranslation = value;
    }

    /**
     * Gets the value of the holdConnectionOpenInSeconds property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getHoldConnectionOpenInSeconds() {
        // Null when the element was absent. The declared 60 applies only to an empty element.
        return holdConnectionOpenInSeconds;
    }

    /**
     * Sets the value of the holdConnectionOpenInSeconds property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setHoldConnectionOpenInSeconds(Integer value) {
        this.holdConnectionOpenInSeconds = value;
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
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Cloc
        extends EnoviaClocInfo
    {

        /**
         * unsignedInt spans 0 to 4294967295, which exceeds int, so the field is a Long. A value
         * such as 3000000000 still fits.
         */
        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            // An absent timeout attribute reads as 0, so callers cannot tell "not set" from an
            // explicit 0.
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            // An absent attribute reads as false.
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            // When the attribute is absent, this supplies a fixed default command containing the
            // literal token ___PID___. A configured command is returned exactly as written,
            // without any check that it contains that token.
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "clocHost",
        "clocCommand"
    })
    public static class ClocProcessing {

        // required marks the element in the schema only. An empty or missing list still
        // unmarshals, and getClocHost then returns an empty list.
        @XmlElement(name = "ClocHost", required = true)
        protected List<ProcessingHost> clocHost;
        @XmlElement(name = "ClocCommand", required = true)
        protected List<ClocCommand> clocCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the clocHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the clocHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getClocHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getClocHost() {
            // The list is created lazily, so this getter never returns null. The returned list is
            // the live field, and adding to it changes what gets marshalled.
            if (clocHost == null) {
                clocHost = new ArrayList<ProcessingHost>();
            }
            return this.clocHost;
        }

        /**
         * Gets the value of the clocCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the clocCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getClocCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ClocProcessing.ClocCommand }
         * 
         * 
         */
        public List<ClocProcessing.ClocCommand> getClocCommand() {
            // The list is created lazily and never null. Order in the list follows document order.
            if (clocCommand == null) {
                clocCommand = new ArrayList<ClocProcessing.ClocCommand>();
            }
            return this.clocCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            // An absent usecs attribute counts as false.
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            // An absent csTimeout reads as 0, which is indistinguishable from an explicit 0.
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ClocCommand
            extends EnoviaClocInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Configuration {

        // Each separator default of "-" is applied only to an empty element. An absent element
        // leaves null.
        @XmlElement(name = "DefaultModelVersionRevision", defaultValue = "START")
        protected String defaultModelVersionRevision;
        @XmlElement(name = "EnableDeallocateVariant", defaultValue = "false")
        protected Boolean enableDeallocateVariant;
        @XmlElement(name = "EnableDeallocateVariantValue", defaultValue = "false")
        protected Boolean enableDeallocateVariantValue;
        @XmlElement(name = "ModelConfigurationSeparator", defaultValue = "-")
        protected String modelConfigurationSeparator;
        @XmlElement(name = "ModelVariantSeparator", defaultValue = "-")
        protected String modelVariantSeparator;
        @XmlElement(name = "VariantValueSeparator", defaultValue = "-")
        protected String variantValueSeparator;

        /**
         * Gets the value of the defaultModelVersionRevision property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDefaultModelVersionRevision() {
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "customObject",
        "pdmCustConfigFileImport",
        "pdmCustConfigFileExport"
    })
    public static class CustomAttributeMapping {

        @XmlElement(name = "CustomObject")
        protected List<CustomObject> customObject;
        @XmlElement(name = "PdmCustConfigFileImport")
        @XmlSchemaType(name = "anyURI")
        protected String pdmCustConfigFileImport;
        @XmlElement(name = "PdmCustConfigFileExport")
        @XmlSchemaType(name = "anyURI")
        protected String pdmCustConfigFileExport;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        @XmlAttribute(name = "createPdmCustConfigForExport")
        protected Boolean createPdmCustConfigForExport;
        @XmlAttribute(name = "createPdmCustConfigForImport")
        protected Boolean createPdmCustConfigForImport;

        /**
         * Gets the value of the customObject property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the customObject property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCustomObject().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link CustomAttributeMapping.CustomObject }
         * 
         * 
         */
        public List<CustomAttributeMapping.CustomObject> getCustomObject() {
            // Never null; the list is created on first access and shared with the object.
            if (customObject == null) {
                customObject = new ArrayList<CustomAttributeMapping.CustomObject>();
            }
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
         */
        public boolean isEnabled() {
            // Attribute booleans fall back to false when absent, unlike the element-based Booleans
            // in Enovia, which stay null.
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
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * Gets the value of the createPdmCustConfigForExport property.
         * 
         */
        public boolean isCreatePdmCustConfigForExport() {
            if (createPdmCustConfigForExport == null) {
                return false;
            } else {
                return createPdmCustConfigForExport;
            }
        }

        /**
         * Sets the value of the createPdmCustConfigForExport property.
         * 
         */
        public void setCreatePdmCustConfigForExport(Boolean value) {
            this.createPdmCustConfigForExport = value;
        }

        /**
         * Gets the value of the createPdmCustConfigForImport property.
         * 
         */
        public boolean isCreatePdmCustConfigForImport() {
            if (createPdmCustConfigForImport == null) {
                return false;
            } else {
                return createPdmCustConfigForImport;
            }
        }

        /**
         * Sets the value of the createPdmCustConfigForImport property.
         * 
         */
        public void setCreatePdmCustConfigForImport(Boolean value) {
            this.createPdmCustConfigForImport = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "customAttribute"
        })
        public static class CustomObject {

            @XmlElement(name = "CustomAttribute")
            protected List<CustomAttributeType> customAttribute;
            // xname, type and mappingtype are required only in the schema. Without validation, any
            // of them can still be null after unmarshalling.
            @XmlAttribute(name = "xname", required = true)
            protected String xname;
            @XmlAttribute(name = "type", required = true)
            protected String type;
            @XmlAttribute(name = "mappingtype", required = true)
            protected String mappingtype;

            /**
             * Gets the value of the customAttribute property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the customAttribute property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getCustomAttribute().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link CustomAttributeType }
             * 
             * 
             */
            public List<CustomAttributeType> getCustomAttribute() {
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class EffectivityExport
        extends EnoviaEffectivityExportInfo
    {

        /**
         * Same unsignedInt-to-Long mapping and null-to-0 rule as in Cloc.
         */
        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            // Same fallback command as the other command types. Each copy is independent, so
            // changing one leaves the others unchanged.
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "effectivityExportHost",
        "effectivityExportCommand"
    })
    public static class EffectivityExportProcessing {

        @XmlElement(name = "EffectivityExportHost", required = true)
        protected List<ProcessingHost> effectivityExportHost;
        @XmlElement(name = "EffectivityExportCommand", required = true)
        protected List<EffectivityExportCommand> effectivityExportCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the effectivityExportHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the effectivityExportHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getEffectivityExportHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getEffectivityExportHost() {
            if (effectivityExportHost == null) {
                effectivityExportHost = new ArrayList<ProcessingHost>();
            }
            return this.effectivityExportHost;
        }

        /**
         * Gets the value of the effectivityExportCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the effectivityExportCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getEffectivityExportCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EffectivityExportProcessing.EffectivityExportCommand }
         * 
         * 
         */
        public List<EffectivityExportProcessing.EffectivityExportCommand> getEffectivityExportCommand() {
            if (effectivityExportCommand == null) {
                effectivityExportCommand = new ArrayList<EffectivityExportProcessing.EffectivityExportCommand>();
            }
            return this.effectivityExportCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class EffectivityExportCommand
            extends EnoviaEffectivityExportInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "metaObject",
        "cadOriginExtensionMapping",
        "docTypeExtensionMapping",
        "tdDesignTypes",
        "tdPartRepresentationTypes",
        "tdPartRepRelation",
        "tdDrawingRepresentationTypes",
        "tdDrawingRepRelation",
        "tdDocumentRepresentationTypes",
        "tdDocumentRepRelation",
        "tdxcadProductRepresentationTypes",
        "tdxcadProductRepRelation"
    })
    public static class EnoviaRestMeta {

        // These three lists must precede the single-valued TD elements in the fixed propOrder
        // sequence.
        @XmlElement(name = "MetaObject")
        protected List<MetaObject> metaObject;
        @XmlElement(name = "CadOriginExtensionMapping")
        protected List<CadOriginExtensionMapping> cadOriginExtensionMapping;
        @XmlElement(name = "DocTypeExtensionMapping")
        protected List<DocTypeExtensionMapping> docTypeExtensionMapping;
        // Every TD default applies only to an empty element. The getters return null when the
        // element is missing.
        @XmlElement(name = "TDDesignTypes", defaultValue = "VPMReference")
        protected String tdDesignTypes;
        @XmlElement(name = "TDPartRepresentationTypes", defaultValue = "3DShape")
        protected String tdPartRepresentationTypes;
        @XmlElement(name = "TDPartRepRelation", defaultValue = "VPMRepInstance")
        protected String tdPartRepRelation;
        @XmlElement(name = "TDDrawingRepresentationTypes", defaultValue = "Drawing")
        protected String tdDrawingRepresentationTypes;
        @XmlElement(name = "TDDrawingRepRelation", defaultValue = "VPMRepInstance")
        protected String tdDrawingRepRelation;
        @XmlElement(name = "TDDocumentRepresentationTypes", defaultValue = "Document")
        protected String tdDocumentRepresentationTypes;
        @XmlElement(name = "TDDocumentRepRelation", defaultValue = "PLMDocConnection")
        protected String tdDocumentRepRelation;
        @XmlElement(name = "TDXCADProductRepresentationTypes", defaultValue = "XCADAssemblyRepReference")
        protected String tdxcadProductRepresentationTypes;
        @XmlElement(name = "TDXCADProductRepRelation", defaultValue = "XCADAssemblyRepInstance")
        protected String tdxcadProductRepRelation;

        /**
         * Gets the value of the metaObject property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the metaObject property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMetaObject().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EnoviaRestMeta.MetaObject }
         * 
         * 
         */
        public List<EnoviaRestMeta.MetaObject> getMetaObject() {
            if (metaObject == null) {
                metaObject = new ArrayList<EnoviaRestMeta.MetaObject>();
            }
            return this.metaObject;
        }

        /**
         * Gets the value of the cadOriginExtensionMapping property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the cadOriginExtensionMapping property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCadOriginExtensionMapping().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EnoviaRestMeta.CadOriginExtensionMapping }
         * 
         * 
         */
        public List<EnoviaRestMeta.CadOriginExtensionMapping> getCadOriginExtensionMapping() {
            if (cadOriginExtensionMapping == null) {
                cadOriginExtensionMapping = new ArrayList<EnoviaRestMeta.CadOriginExtensionMapping>();
            }
            return this.cadOriginExtensionMapping;
        }

        /**
         * Gets the value of the docTypeExtensionMapping property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the docTypeExtensionMapping property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocTypeExtensionMapping().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EnoviaRestMeta.DocTypeExtensionMapping }
         * 
         * 
         */
        public List<EnoviaRestMeta.DocTypeExtensionMapping> getDocTypeExtensionMapping() {
            if (docTypeExtensionMapping == null) {
                docTypeExtensionMapping = new ArrayList<EnoviaRestMeta.DocTypeExtensionMapping>();
            }
            return this.docTypeExtensionMapping;
        }

        /**
         * Gets the value of the tdDesignTypes property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTDDesignTypes() {
            return tdDesignTypes;
        }

        /**
         * Sets the value of the tdDesignTypes property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTDDesignTypes(String value) {
            this.tdDesignTypes = value;
        }

        /**
         * Gets the value of the tdPartRepresentationTypes property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTDPartRepresentationTypes() {
            return tdPartRepresentationTypes;
        }

        /**
         * Sets the value of the tdPartRepresentationTypes property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTDPartRepresentationTypes(String value) {
            this.tdPartRepresentationTypes = value;
        }

        /**
         * Gets the value of the tdPartRepRelation property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTDPartRepRelation() {
            return tdPartRepRelation;
        }

        /**
         * Sets the value of the tdPartRepRelation property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTDPartRepRelation(String value) {
            this.tdPartRepRelation = value;
        }

        /**
         * Gets the value of the tdDrawingRepresentationTypes property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTDDrawingRepresentationTypes() {
            return tdDrawingRepresentationTypes;
        }

        /**
         * Sets the value of the tdDrawingRepresentationTypes property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTDDrawingRepresentationTypes(String value) {
            this.tdDrawingRepresentationTypes = value;
        }

        /**
         * Gets the value of the tdDrawingRepRelation property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTDDrawingRepRelation() {
            return tdDrawingRepRelation;
        }

        /**
         * Sets the value of the tdDrawingRepRelation property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTDDrawingRepRelation(String value) {
            this.tdDrawingRepRelation = value;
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
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class CadOriginExtensionMapping {

            // @XmlValue maps the element's text content. A class with @XmlValue may carry only
            // attributes besides it, so no child elements can be added here.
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "exportJobPollingSleepPeriod",
        "exportJobMaximumDuration"
    })
    public static class ExportStep {

        // Defaults 10000 and 60 apply only to empty elements. The getters return null when the
        // element is absent, so callers need their own fallback.
        @XmlElement(name = "ExportJobPollingSleepPeriod", defaultValue = "10000")
        protected Long exportJobPollingSleepPeriod;
        @XmlElement(name = "ExportJobMaximumDuration", defaultValue = "60")
        protected Long exportJobMaximumDuration;

        /**
         * Gets the value of the exportJobPollingSleepPeriod property.
         * 
         * @return
         *     possible object is
         *     {@link Long }
         *     
         */
        public Long getExportJobPollingSleepPeriod() {
            return exportJobPollingSleepPeriod;
        }

        /**
         * Sets the value of the exportJobPollingSleepPeriod property.
         * 
         * @param value
         *     allowed object is
         *     {@link Long }
         *     
         */
        public void setExportJobPollingSleepPeriod(Long value) {
            this.exportJobPollingSleepPeriod = value;
        }

        /**
         * Gets the value of the exportJobMaximumDuration property.
         * 
         * @return
         *     possible object is
         *     {@link Long }
         *     
         */
        public Long getExportJobMaximumDuration() {
            return exportJobMaximumDuration;
        }

        /**
         * Sets the value of the exportJobMaximumDuration property.
         * 
         * @param value
         *     allowed object is
         *     {@link Long }
         *     
         */
        public void setExportJobMaximumDuration(Long value) {
            this.exportJobMaximumDuration = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FileExport
        extends EnoviaFileExportInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "source",
        "restApiExport"
    })
    public static class FileExportConfiguration {

        @XmlElement(name = "Source")
        protected List<Source> source;
        @XmlElement(name = "RestApiExport")
        protected RestApiExport restApiExport;

        /**
         * Gets the value of the source property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the source property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSource().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FileExportConfiguration.Source }
         * 
         * 
         */
        public List<FileExportConfiguration.Source> getSource() {
            // Never null. Several Source entries may share the same type, since nothing here
            // enforces uniqueness.
            if (source == null) {
                source = new ArrayList<FileExportConfiguration.Source>();
            }
            return this.source;
        }

        /**
         * Gets the value of the restApiExport property.
         * 
         * @return
         *     possible object is
         *     {@link FileExportConfiguration.RestApiExport }
         *     
         */
        public FileExportConfiguration.RestApiExport getRestApiExport() {
            return restApiExport;
        }

        /**
         * Sets the value of the restApiExport property.
         * 
         * @param value
         *     allowed object is
         *     {@link FileExportConfiguration.RestApiExport }
         *     
         */
        public void setRestApiExport(FileExportConfiguration.RestApiExport value) {
            this.restApiExport = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "assemblyExport",
            "partExport",
            "drawingExport"
        })
        public static class RestApiExport {

            @XmlElement(name = "AssemblyExport")
            protected FileExportConfiguration.RestApiExport.AssemblyExport assemblyExport;
            @XmlElement(name = "PartExport")
            protected FileExportConfiguration.RestApiExport.PartExport partExport;
            @XmlElement(name = "DrawingExport")
            protected FileExportConfiguration.RestApiExport.DrawingExport drawingExport;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;

            /**
             * Gets the value of the assemblyExport property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.RestApiExport.AssemblyExport }
             *     
             */
            public FileExportConfiguration.RestApiExport.AssemblyExport getAssemblyExport() {
                return assemblyExport;
            }

            /**
             * Sets the value of the assemblyExport property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.RestApiExport.AssemblyExport }
             *     
             */
            public void setAssemblyExport(FileExportConfiguration.RestApiExport.AssemblyExport value) {
                this.assemblyExport = value;
            }

            /**
             * Gets the value of the partExport property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.RestApiExport.PartExport }
             *     
             */
            public FileExportConfiguration.RestApiExport.PartExport getPartExport() {
                return partExport;
            }

            /**
             * Sets the value of the partExport property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.RestApiExport.PartExport }
             *     
             */
            public void setPartExport(FileExportConfiguration.RestApiExport.PartExport value) {
                this.partExport = value;
            }

            /**
             * Gets the value of the drawingExport property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.RestApiExport.DrawingExport }
             *     
             */
            public FileExportConfiguration.RestApiExport.DrawingExport getDrawingExport() {
                return drawingExport;
            }

            /**
             * Sets the value of the drawingExport property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.RestApiExport.DrawingExport }
             *     
             */
            public void setDrawingExport(FileExportConfiguration.RestApiExport.DrawingExport value) {
                this.drawingExport = value;
            }

            /**
             * Gets the value of the enabled property.
             * 
             */
            public boolean isEnabled() {
                // Unlike most flags here, an absent enabled attribute reads as true. Omitting it
                // therefore turns the REST export on.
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
            public void setEnabled(Boolean value) {
                this.enabled = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class AssemblyExport {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    // Within RestApiExport, each part's export is off unless enableExport is set,
                    // even though the parent defaults to enabled.
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class DrawingExport {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class PartExport {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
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
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "catPart",
            "catDrawing",
            "thumbnail",
            "xcad",
            "tdxml",
            "print",
            "customAttributes"
        })
        public static class Source {

            @XmlElement(name = "CATPart")
            protected FileExportConfiguration.Source.CATPart catPart;
            @XmlElement(name = "CATDrawing")
            protected FileExportConfiguration.Source.CATDrawing catDrawing;
            @XmlElement(name = "Thumbnail")
            protected List<FileExportConfiguration.Source.Thumbnail> thumbnail;
            @XmlElement(name = "XCAD")
            protected List<FileExportConfiguration.Source.XCAD> xcad;
            @XmlElement(name = "TDXML")
            protected FileExportConfiguration.Source.TDXML tdxml;
            @XmlElement(name = "Print")
            protected FileExportConfiguration.Source.Print print;
            @XmlElement(name = "CustomAttributes")
            protected FileExportConfiguration.Source.CustomAttributes customAttributes;
            // Required only in the schema; it can be null without validation.
            @XmlAttribute(name = "type", required = true)
            protected String type;

            /**
             * Gets the value of the catPart property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.Source.CATPart }
             *     
             */
            public FileExportConfiguration.Source.CATPart getCATPart() {
                return catPart;
            }

            /**
             * Sets the value of the catPart property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.Source.CATPart }
             *     
             */
            public void setCATPart(FileExportConfiguration.Source.CATPart value) {
                this.catPart = value;
            }

            /**
             * Gets the value of the catDrawing property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.Source.CATDrawing }
             *     
             */
            public FileExportConfiguration.Source.CATDrawing getCATDrawing() {
                return catDrawing;
            }

            /**
             * Sets the value of the catDrawing property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.Source.CATDrawing }
             *     
             */
            public void setCATDrawing(FileExportConfiguration.Source.CATDrawing value) {
                this.catDrawing = value;
            }

            /**
             * Gets the value of the thumbnail property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the thumbnail property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getThumbnail().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link FileExportConfiguration.Source.Thumbnail }
             * 
             * 
             */
            public List<FileExportConfiguration.Source.Thumbnail> getThumbnail() {
                if (thumbnail == null) {
                    thumbnail = new ArrayList<FileExportConfiguration.Source.Thumbnail>();
                }
                return this.thumbnail;
            }

            /**
             * Gets the value of the xcad property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the xcad property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getXCAD().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link FileExportConfiguration.Source.XCAD }
             * 
             * 
             */
            public List<FileExportConfiguration.Source.XCAD> getXCAD() {
                if (xcad == null) {
                    xcad = new ArrayList<FileExportConfiguration.Source.XCAD>();
                }
                return this.xcad;
            }

            /**
             * Gets the value of the tdxml property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.Source.TDXML }
             *     
             */
            public FileExportConfiguration.Source.TDXML getTDXML() {
                return tdxml;
            }

            /**
             * Sets the value of the tdxml property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.Source.TDXML }
             *     
             */
            public void setTDXML(FileExportConfiguration.Source.TDXML value) {
                this.tdxml = value;
            }

            /**
             * Gets the value of the print property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.Source.Print }
             *     
             */
            public FileExportConfiguration.Source.Print getPrint() {
                return print;
            }

            /**
             * Sets the value of the print property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.Source.Print }
             *     
             */
            public void setPrint(FileExportConfiguration.Source.Print value) {
                this.print = value;
            }

            /**
             * Gets the value of the customAttributes property.
             * 
             * @return
             *     possible object is
             *     {@link FileExportConfiguration.Source.CustomAttributes }
             *     
             */
            public FileExportConfiguration.Source.CustomAttributes getCustomAttributes() {
                return customAttributes;
            }

            /**
             * Sets the value of the customAttributes property.
             * 
             * @param value
             *     allowed object is
             *     {@link FileExportConfiguration.Source.CustomAttributes }
             *     
             */
            public void setCustomAttributes(FileExportConfiguration.Source.CustomAttributes value) {
                this.customAttributes = value;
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
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class CATDrawing {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    // CATDrawing export defaults to true when the attribute is absent, whereas
                    // Print, TDXML, Thumbnail and XCAD default to false.
                    if (enableExport == null) {
                        return true;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class CATPart {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    // CATPart export is also on by default when the attribute is absent.
                    if (enableExport == null) {
                        return true;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "customAttribute"
            })
            public static class CustomAttributes {

                @XmlElement(name = "CustomAttribute")
                protected List<FileExportConfiguration.Source.CustomAttributes.CustomAttribute> customAttribute;
                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;

                /**
                 * Gets the value of the customAttribute property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the customAttribute property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getCustomAttribute().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link FileExportConfiguration.Source.CustomAttributes.CustomAttribute }
                 * 
                 * 
                 */
                public List<FileExportConfiguration.Source.CustomAttributes.CustomAttribute> getCustomAttribute() {
                    if (customAttribute == null) {
                        customAttribute = new ArrayList<FileExportConfiguration.Source.CustomAttributes.CustomAttribute>();
                    }
                    return this.customAttribute;
                }

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    // Custom attribute export is off unless enableExport is set explicitly. The
                    // list below is still read and kept either way.
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }


                /**
                 * <p>Java class for anonymous complex type.
                 * 
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "value"
                })
                public static class CustomAttribute {

                    @XmlValue
                    protected String value;
                    @XmlAttribute(name = "xName")
                    protected String xName;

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
                     * Gets the value of the xName property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getXName() {
                        return xName;
                    }

                    /**
                     * Sets the value of the xName property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setXName(String value) {
                        this.xName = value;
                    }

                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Print {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

            }


            /**
             * <p>Java class for anonymous complex type.
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class TDXML {

                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;
                /**
                 * The XML attribute is spelled disable3dPartCaching with a lowercase d, while the
                 * Java field uses an uppercase D. The XML must use the lowercase form.
                 */
                @XmlAttribute(name = "disable3dPartCaching")
                protected Boolean disable3DPartCaching;
                @XmlAttribute(name = "enableAssemblyCaching")
                protected Boolean enableAssemblyCaching;

                /**
                 * Gets the value of the enableExport property.
                 * 
                 */
                public boolean isEnableExport() {
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

                /**
                 * Gets the value of the disable3DPartCaching property.
                 * 
                 */
                public boolean isDisable3DPartCaching() {
                    if (disable3DPartCaching == null) {
                        return false;
                    } else {
                        return disable3DPartCaching;
                    }
                }

                /**
                 * Sets the value of the disable3DPartCaching property.
                 * 
                 */
                public void setDisable3DPartCaching(Boolean value) {
                    this.disable3DPartCaching = value;
                }

                /**
                 * Gets the value of the enableAssemblyCaching property.
                 * 
                 */
                public boolean isEnableAssemblyCaching() {
                    if (enableAssemblyCaching == null) {
                        return false;
                    } else {
                        return enableAssemblyCaching;
                    }
                }

                /**
                 * Sets the value of the enableAssemblyCaching property.
                 * 
                 */
                public void setEnableAssemblyCaching(Boolean value) {
                    this.enableAssemblyCaching = value;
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
            public static class Thumbnail {

                @XmlValue
                protected String value;
                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "viewableSize")
                protected Integer viewableSize;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;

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
                 */
                public boolean isEnableExport() {
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
                 * 
                 */
                public void setEnableExport(Boolean value) {
                    this.enableExport = value;
                }

                /**
                 * Gets the value of the viewableSize property.
                 * 
                 */
                public int getViewableSize() {
                    // An absent viewableSize reads as 240. An explicit value, including 0 or a
                    // negative number, is returned unchanged.
                    if (viewableSize == null) {
                        return 240;
                    } else {
                        return viewableSize;
                    }
                }

                /**
                 * Sets the value of the viewableSize property.
                 * 
                 */
                public void setViewableSize(Integer value) {
                    this.viewableSize = value;
                }

                /**
                 * Gets the value of the ignoreError property.
                 * 
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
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
            public static class XCAD {

                @XmlValue
                protected String value;
                @XmlAttribute(name = "enableExport")
                protected Boolean enableExport;
                @XmlAttribute(name = "xCadFormat")
                protected String xCadFormat;
                @XmlAttribute(name = "ignoreError")
                protected Boolean ignoreError;
                // Same lowercase-d XML name as in TDXML.
                @XmlAttribute(name = "disable3dPartCaching")
                protected Boolean disable3DPartCaching;
                @XmlAttribute(name = "enableAssemblyCaching")
                protected Boolean enableAssemblyCaching;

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
                 */
                public boolean isEnableExport() {
                    if (enableExport == null) {
                        return false;
                    } else {
                        return enableExport;
                    }
                }

                /**
                 * Sets the value of the enableExport property.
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
                 */
                public boolean isIgnoreError() {
                    if (ignoreError == null) {
                        return false;
                    } else {
                        return ignoreError;
                    }
                }

                /**
                 * Sets the value of the ignoreError property.
                 * 
                 */
                public void setIgnoreError(Boolean value) {
                    this.ignoreError = value;
                }

                /**
                 * Gets the value of the disable3DPartCaching property.
                 * 
                 */
                public boolean isDisable3DPartCaching() {
                    if (disable3DPartCaching == null) {
                        return false;
                    } else {
                        return disable3DPartCaching;
                    }
                }

                /**
                 * Sets the value of the disable3DPartCaching property.
                 * 
                 */
                public void setDisable3DPartCaching(Boolean value) {
                    this.disable3DPartCaching = value;
                }

                /**
                 * Gets the value of the enableAssemblyCaching property.
                 * 
                 */
                public boolean isEnableAssemblyCaching() {
                    if (enableAssemblyCaching == null) {
                        return false;
                    } else {
                        return enableAssemblyCaching;
                    }
                }

                /**
                 * Sets the value of the enableAssemblyCaching property.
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fileExportHost",
        "fileExportCommand"
    })
    public static class FileExportProcessing {

        @XmlElement(name = "FileExportHost", required = true)
        protected List<ProcessingHost> fileExportHost;
        @XmlElement(name = "FileExportCommand", required = true)
        protected List<FileExportCommand> fileExportCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the fileExportHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the fileExportHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFileExportHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getFileExportHost() {
            if (fileExportHost == null) {
                fileExportHost = new ArrayList<ProcessingHost>();
            }
            return this.fileExportHost;
        }

        /**
         * Gets the value of the fileExportCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the fileExportCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFileExportCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FileExportProcessing.FileExportCommand }
         * 
         * 
         */
        public List<FileExportProcessing.FileExportCommand> getFileExportCommand() {
            if (fileExportCommand == null) {
                fileExportCommand = new ArrayList<FileExportProcessing.FileExportCommand>();
            }
            return this.fileExportCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FileExportCommand
            extends EnoviaFileExportInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FolderExport
        extends EnoviaFolderExportInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "folderExportHost",
        "folderExportCommand"
    })
    public static class FolderExportProcessing {

        @XmlElement(name = "FolderExportHost", required = true)
        protected List<ProcessingHost> folderExportHost;
        @XmlElement(name = "FolderExportCommand", required = true)
        protected List<FolderExportCommand> folderExportCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the folderExportHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the folderExportHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFolderExportHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getFolderExportHost() {
            if (folderExportHost == null) {
                folderExportHost = new ArrayList<ProcessingHost>();
            }
            return this.folderExportHost;
        }

        /**
         * Gets the value of the folderExportCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the folderExportCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFolderExportCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FolderExportProcessing.FolderExportCommand }
         * 
         * 
         */
        public List<FolderExportProcessing.FolderExportCommand> getFolderExportCommand() {
            if (folderExportCommand == null) {
                folderExportCommand = new ArrayList<FolderExportProcessing.FolderExportCommand>();
            }
            return this.folderExportCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FolderExportCommand
            extends EnoviaFolderExportInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FolderImport
        extends EnoviaFolderImportInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "folderImportHost",
        "folderImportCommand"
    })
    public static class FolderImportProcessing {

        @XmlElement(name = "FolderImportHost", required = true)
        protected List<ProcessingHost> folderImportHost;
        @XmlElement(name = "FolderImportCommand", required = true)
        protected List<FolderImportCommand> folderImportCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the folderImportHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the folderImportHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFolderImportHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getFolderImportHost() {
            if (folderImportHost == null) {
                folderImportHost = new ArrayList<ProcessingHost>();
            }
            return this.folderImportHost;
        }

        /**
         * Gets the value of the folderImportCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the folderImportCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFolderImportCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FolderImportProcessing.FolderImportCommand }
         * 
         * 
         */
        public List<FolderImportProcessing.FolderImportCommand> getFolderImportCommand() {
            if (folderImportCommand == null) {
                folderImportCommand = new ArrayList<FolderImportProcessing.FolderImportCommand>();
            }
            return this.folderImportCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FolderImportCommand
            extends EnoviaFolderImportInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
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
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the displayValue property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDisplayValue().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link GetMetadataSettings.DisplayValue }
         * 
         * 
         */
        public List<GetMetadataSettings.DisplayValue> getDisplayValue() {
            if (displayValue == null) {
                displayValue = new ArrayList<GetMetadataSettings.DisplayValue>();
            }
            return this.displayValue;
        }

        /**
         * Gets the value of the productObject property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the productObject property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getProductObject().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link GetMetadataSettings.ProductObject }
         * 
         * 
         */
        public List<GetMetadataSettings.ProductObject> getProductObject() {
            if (productObject == null) {
                productObject = new ArrayList<GetMetadataSettings.ProductObject>();
            }
            return this.productObject;
        }


        /**
         * <p>Java class for anonymous complex type.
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
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "attributeName"
        })
        public static class ProductObject {

            @XmlElement(name = "AttributeName")
            protected List<GetMetadataSettings.ProductObject.AttributeName> attributeName;
            @XmlAttribute(name = "enoviaType", required = true)
            protected String enoviaType;

            /**
             * Gets the value of the attributeName property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the attributeName property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getAttributeName().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link GetMetadataSettings.ProductObject.AttributeName }
             * 
             * 
             */
            public List<GetMetadataSettings.ProductObject.AttributeName> getAttributeName() {
                if (attributeName == null) {
                    attributeName = new ArrayList<GetMetadataSettings.ProductObject.AttributeName>();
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "v5RemoveInstancesForRepresentationFileTypeList"
    })
    public static class ImportPowerBy {

        // The list holder is a single optional element; the strings live in its inner lazily
        // created list.
        @XmlElement(name = "V5RemoveInstancesForRepresentationFileTypeList")
        protected V5RemoveInstancesForRepresentationFileTypeList v5RemoveInstancesForRepresentationFileTypeList;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the v5RemoveInstancesForRepresentationFileTypeList property.
         * 
         * @return
         *     possible object is
         *     {@link ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList }
         *     
         */
        public ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList getV5RemoveInstancesForRepresentationFileTypeList() {
            return v5RemoveInstancesForRepresentationFileTypeList;
        }

        /**
         * Sets the value of the v5RemoveInstancesForRepresentationFileTypeList property.
         * 
         * @param value
         *     allowed object is
         *     {@link ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList }
         *     
         */
        public void setV5RemoveInstancesForRepresentationFileTypeList(ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList value) {
            this.v5RemoveInstancesForRepresentationFileTypeList = value;
        }

        /**
         * Gets the value of the enabled property.
         * 
         */
        public boolean isEnabled() {
            // ImportPowerBy is off unless enabled is set to true.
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
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "v5RemoveInstancesForRepresentationFileType"
        })
        public static class V5RemoveInstancesForRepresentationFileTypeList {

            @XmlElement(name = "V5RemoveInstancesForRepresentationFileType")
            protected List<String> v5RemoveInstancesForRepresentationFileType;

            /**
             * Gets the value of the v5RemoveInstancesForRepresentationFileType property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the v5RemoveInstancesForRepresentationFileType property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getV5RemoveInstancesForRepresentationFileType().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             * 
             * 
             */
            public List<String> getV5RemoveInstancesForRepresentationFileType() {
                if (v5RemoveInstancesForRepresentationFileType == null) {
                    v5RemoveInstancesForRepresentationFileType = new ArrayList<String>();
                }
                return this.v5RemoveInstancesForRepresentationFileType;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "enableCATProductImport",
        "enableCATDrawingImport",
        "importCompanyName",
        "importCompanyId",
        "importJobPollingSleepPeriod",
        "importJobMaximumDuration",
        "importJobMaximumDurationResultsInError"
    })
    public static class ImportStep {

        @XmlElement(name = "EnableCATProductImport", defaultValue = "false")
        protected Boolean enableCATProductImport;
        @XmlElement(name = "EnableCATDrawingImport", defaultValue = "false")
        protected Boolean enableCATDrawingImport;
        @XmlElement(name = "ImportCompanyName", defaultValue = "Northwind Labs")
        protected String importCompanyName;
        @XmlElement(name = "ImportCompanyId", defaultValue = "www.northwind.example")
        protected String importCompanyId;
        @XmlElement(name = "ImportJobPollingSleepPeriod", defaultValue = "10000")
        protected Long importJobPollingSleepPeriod;
        // The defaults 30 and true apply only to empty elements. Absent elements give null from
        // these getters.
        @XmlElement(name = "ImportJobMaximumDuration", defaultValue = "30")
        protected Long importJobMaximumDuration;
        @XmlElement(name = "ImportJobMaximumDurationResultsInError", defaultValue = "true")
        protected Boolean importJobMaximumDurationResultsInError;

        /**
         * Gets the value of the enableCATProductImport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isEnableCATProductImport() {
            return enableCATProductImport;
        }

        /**
         * Sets the value of the enableCATProductImport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableCATProductImport(Boolean value) {
            this.enableCATProductImport = value;
        }

        /**
         * Gets the value of the enableCATDrawingImport property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isEnableCATDrawingImport() {
            return enableCATDrawingImport;
        }

        /**
         * Sets the value of the enableCATDrawingImport property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setEnableCATDrawingImport(Boolean value) {
            this.enableCATDrawingImport = value;
        }

        /**
         * Gets the value of the importCompanyName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getImportCompanyName() {
            return importCompanyName;
        }

        /**
         * Sets the value of the importCompanyName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setImportCompanyName(String value) {
            this.importCompanyName = value;
        }

        /**
         * Gets the value of the importCompanyId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getImportCompanyId() {
            return importCompanyId;
        }

        /**
         * Sets the value of the importCompanyId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setImportCompanyId(String value) {
            this.importCompanyId = value;
        }

        /**
         * Gets the value of the importJobPollingSleepPeriod property.
         * 
         * @return
         *     possible object is
         *     {@link Long }
         *     
         */
        public Long getImportJobPollingSleepPeriod() {
            return importJobPollingSleepPeriod;
        }

        /**
         * Sets the value of the importJobPollingSleepPeriod property.
         * 
         * @param value
         *     allowed object is
         *     {@link Long }
         *     
         */
        public void setImportJobPollingSleepPeriod(Long value) {
            this.importJobPollingSleepPeriod = value;
        }

        /**
         * Gets the value of the importJobMaximumDuration property.
         * 
         * @return
         *     possible object is
         *     {@link Long }
         *     
         */
        public Long getImportJobMaximumDuration() {
            return importJobMaximumDuration;
        }

        /**
         * Sets the value of the importJobMaximumDuration property.
         * 
         * @param value
         *     allowed object is
         *     {@link Long }
         *     
         */
        public void setImportJobMaximumDuration(Long value) {
            this.importJobMaximumDuration = value;
        }

        /**
         * Gets the value of the importJobMaximumDurationResultsInError property.
         * 
         * @return
         *     possible object is
         *     {@link Boolean }
         *     
         */
        public Boolean isImportJobMaximumDurationResultsInError() {
            return importJobMaximumDurationResultsInError;
        }

        /**
         * Sets the value of the importJobMaximumDurationResultsInError property.
         * 
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *     
         */
        public void setImportJobMaximumDurationResultsInError(Boolean value) {
            this.importJobMaximumDurationResultsInError = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MappingInfo
        extends EnoviaMappingInfoInfo
    {

        /**
         * Same timeout, taskkill and fallback rules as the other command info types.
         */
        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "mappingInfoHost",
        "mappingInfoCommand"
    })
    public static class MappingInfoProcessing {

        @XmlElement(name = "MappingInfoHost", required = true)
        protected List<ProcessingHost> mappingInfoHost;
        @XmlElement(name = "MappingInfoCommand", required = true)
        protected List<MappingInfoCommand> mappingInfoCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the mappingInfoHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the mappingInfoHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMappingInfoHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getMappingInfoHost() {
            if (mappingInfoHost == null) {
                mappingInfoHost = new ArrayList<ProcessingHost>();
            }
            return this.mappingInfoHost;
        }

        /**
         * Gets the value of the mappingInfoCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the mappingInfoCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMappingInfoCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link MappingInfoProcessing.MappingInfoCommand }
         * 
         * 
         */
        public List<MappingInfoProcessing.MappingInfoCommand> getMappingInfoCommand() {
            if (mappingInfoCommand == null) {
                mappingInfoCommand = new ArrayList<MappingInfoProcessing.MappingInfoCommand>();
            }
            return this.mappingInfoCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class MappingInfoCommand
            extends EnoviaMappingInfoInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OverwriteOriginal {

        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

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
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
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

        @XmlElement(name = "DefaultEnoviaRole", defaultValue = "VPLMCreator")
        protected String defaultEnoviaRole;
        @XmlElement(name = "DefaultEnoviaVault", defaultValue = "vplm")
        protected String defaultEnoviaVault;
        @XmlElement(name = "QueryLimit", defaultValue = "100")
        protected Integer queryLimit;
        @XmlElement(name = "QueryTypes")
        protected QueryTypes queryTypes;
        @XmlElement(name = "QueryAttributes")
        protected QueryAttributes queryAttributes;

        /**
         * Gets the value of the defaultEnoviaRole property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDefaultEnoviaRole() {
            return defaultEnoviaRole;
        }

        /**
         * Sets the value of the defaultEnoviaRole property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDefaultEnoviaRole(String value) {
            this.defaultEnoviaRole = value;
        }

        /**
         * Gets the value of the defaultEnoviaVault property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getDefaultEnoviaVault() {
            return defaultEnoviaVault;
        }

        /**
         * Sets the value of the defaultEnoviaVault property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setDefaultEnoviaVault(String value) {
            this.defaultEnoviaVault = value;
        }

        /**
         * Gets the value of the queryLimit property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getQueryLimit() {
            return queryLimit;
        }

        /**
         * Sets the value of the queryLimit property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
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
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "queryAttribute"
        })
        public static class QueryAttributes {

            @XmlElement(name = "QueryAttribute")
            protected List<QueryAttributes.QueryAttribute> queryAttribute;

            /**
             * Gets the value of the queryAttribute property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the queryAttribute property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getQueryAttribute().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link QueryAttributes.QueryAttribute }
             * 
             * 
             */
            public List<QueryAttributes.QueryAttribute> getQueryAttribute() {
                if (queryAttribute == null) {
                    queryAttribute = new ArrayList<QueryAttributes.QueryAttribute>();
                }
                return this.queryAttribute;
            }


            /**
             * <p>Java class for anonymous complex type.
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
                 */
                public boolean isVisible() {
                    // A query attribute is visible unless visible="false" is given.
                    if (visible == null) {
                        return true;
                    } else {
                        return visible;
                    }
                }

                /**
                 * Sets the value of the visible property.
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
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "queryType"
        })
        public static class QueryTypes {

            @XmlElement(name = "QueryType")
            protected List<QueryTypes.QueryType> queryType;

            /**
             * Gets the value of the queryType property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the queryType property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getQueryType().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link QueryTypes.QueryType }
             * 
             * 
             */
            public List<QueryTypes.QueryType> getQueryType() {
                if (queryType == null) {
                    queryType = new ArrayList<QueryTypes.QueryType>();
                }
                return this.queryType;
            }


            /**
             * <p>Java class for anonymous complex type.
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
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ReviseInV6
        extends EnoviaReviseInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "reviseInV6Host",
        "reviseInV6Command"
    })
    public static class ReviseInV6Processing {

        @XmlElement(name = "ReviseInV6Host", required = true)
        protected List<ProcessingHost> reviseInV6Host;
        @XmlElement(name = "ReviseInV6Command", required = true)
        protected List<ReviseInV6Command> reviseInV6Command;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the reviseInV6Host property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the reviseInV6Host property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getReviseInV6Host().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getReviseInV6Host() {
            if (reviseInV6Host == null) {
                reviseInV6Host = new ArrayList<ProcessingHost>();
            }
            return this.reviseInV6Host;
        }

        /**
         * Gets the value of the reviseInV6Command property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the reviseInV6Command property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getReviseInV6Command().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ReviseInV6Processing.ReviseInV6Command }
         * 
         * 
         */
        public List<ReviseInV6Processing.ReviseInV6Command> getReviseInV6Command() {
            if (reviseInV6Command == null) {
                reviseInV6Command = new ArrayList<ReviseInV6Processing.ReviseInV6Command>();
            }
            return this.reviseInV6Command;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ReviseInV6Command
            extends EnoviaReviseInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "organization",
        "collaborativeSpace",
        "role"
    })
    public static class SecurityContextTranslation {

        @XmlElement(name = "Organization")
        protected List<Organization> organization;
        @XmlElement(name = "CollaborativeSpace")
        protected List<CollaborativeSpace> collaborativeSpace;
        @XmlElement(name = "Role")
        protected List<Role> role;

        /**
         * Gets the value of the organization property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the organization property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOrganization().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SecurityContextTranslation.Organization }
         * 
         * 
         */
        public List<SecurityContextTranslation.Organization> getOrganization() {
            if (organization == null) {
                organization = new ArrayList<SecurityContextTranslation.Organization>();
            }
            return this.organization;
        }

        /**
         * Gets the value of the collaborativeSpace property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the collaborativeSpace property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getCollaborativeSpace().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SecurityContextTranslation.CollaborativeSpace }
         * 
         * 
         */
        public List<SecurityContextTranslation.CollaborativeSpace> getCollaborativeSpace() {
            if (collaborativeSpace == null) {
                collaborativeSpace = new ArrayList<SecurityContextTranslation.CollaborativeSpace>();
            }
            return this.collaborativeSpace;
        }

        /**
         * Gets the value of the role property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the role property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRole().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SecurityContextTranslation.Role }
         * 
         * 
         */
        public List<SecurityContextTranslation.Role> getRole() {
            if (role == null) {
                role = new ArrayList<SecurityContextTranslation.Role>();
            }
            return this.role;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class CollaborativeSpace {

            @XmlAttribute(name = "display")
            protected String display;
            @XmlAttribute(name = "name")
            protected String name;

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
             * Gets the value of the name property.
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
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Organization {

            @XmlAttribute(name = "display")
            protected String display;
            @XmlAttribute(name = "name")
            protected String name;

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
             * Gets the value of the name property.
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
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Role {

            @XmlAttribute(name = "display")
            protected String display;
            @XmlAttribute(name = "name")
            protected String name;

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
             * Gets the value of the name property.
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
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SetFilter
        extends EnoviaSetFilterInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "setFilterHost",
        "setFilterCommand"
    })
    public static class SetFilterProcessing {

        @XmlElement(name = "SetFilterHost", required = true)
        protected List<ProcessingHost> setFilterHost;
        @XmlElement(name = "SetFilterCommand", required = true)
        protected List<SetFilterCommand> setFilterCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the setFilterHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the setFilterHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSetFilterHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getSetFilterHost() {
            if (setFilterHost == null) {
                setFilterHost = new ArrayList<ProcessingHost>();
            }
            return this.setFilterHost;
        }

        /**
         * Gets the value of the setFilterCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the setFilterCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getSetFilterCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link SetFilterProcessing.SetFilterCommand }
         * 
         * 
         */
        public List<SetFilterProcessing.SetFilterCommand> getSetFilterCommand() {
            if (setFilterCommand == null) {
                setFilterCommand = new ArrayList<SetFilterProcessing.SetFilterCommand>();
            }
            return this.setFilterCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SetFilterCommand
            extends EnoviaSetFilterInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class XPDMExport
        extends EnoviaXPDMExportInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "xpdmExportHost",
        "xpdmExportCommand"
    })
    public static class XPDMExportProcessing {

        @XmlElement(name = "XPDMExportHost", required = true)
        protected List<ProcessingHost> xpdmExportHost;
        @XmlElement(name = "XPDMExportCommand", required = true)
        protected List<XPDMExportCommand> xpdmExportCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the xpdmExportHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xpdmExportHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXPDMExportHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getXPDMExportHost() {
            if (xpdmExportHost == null) {
                xpdmExportHost = new ArrayList<ProcessingHost>();
            }
            return this.xpdmExportHost;
        }

        /**
         * Gets the value of the xpdmExportCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xpdmExportCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXPDMExportCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link XPDMExportProcessing.XPDMExportCommand }
         * 
         * 
         */
        public List<XPDMExportProcessing.XPDMExportCommand> getXPDMExportCommand() {
            if (xpdmExportCommand == null) {
                xpdmExportCommand = new ArrayList<XPDMExportProcessing.XPDMExportCommand>();
            }
            return this.xpdmExportCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XPDMExportCommand
            extends EnoviaXPDMExportInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class XPDMImport
        extends EnoviaXPDMImportInfo
    {

        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "xpdmImportHost",
        "xpdmImportNativeHost",
        "xpdmImportCommand"
    })
    public static class XPDMImportProcessing {

        @XmlElement(name = "XPDMImportHost", required = true)
        protected List<ProcessingHost> xpdmImportHost;
        // Not required, unlike the other host lists. An absent element simply gives an empty list
        // from the getter.
        @XmlElement(name = "XPDMImportNativeHost")
        protected List<ProcessingHost> xpdmImportNativeHost;
        @XmlElement(name = "XPDMImportCommand", required = true)
        protected List<XPDMImportCommand> xpdmImportCommand;
        @XmlAttribute(name = "usecs")
        protected Boolean usecs;
        @XmlAttribute(name = "tdsUrl")
        @XmlSchemaType(name = "anyURI")
        protected String tdsUrl;
        @XmlAttribute(name = "csTimeout")
        protected Integer csTimeout;
        @XmlAttribute(name = "resource")
        protected String resource;

        /**
         * Gets the value of the xpdmImportHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xpdmImportHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXPDMImportHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getXPDMImportHost() {
            if (xpdmImportHost == null) {
                xpdmImportHost = new ArrayList<ProcessingHost>();
            }
            return this.xpdmImportHost;
        }

        /**
         * Gets the value of the xpdmImportNativeHost property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xpdmImportNativeHost property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXPDMImportNativeHost().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProcessingHost }
         * 
         * 
         */
        public List<ProcessingHost> getXPDMImportNativeHost() {
            // Never null. The list is empty when no native host is configured.
            if (xpdmImportNativeHost == null) {
                xpdmImportNativeHost = new ArrayList<ProcessingHost>();
            }
            return this.xpdmImportNativeHost;
        }

        /**
         * Gets the value of the xpdmImportCommand property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xpdmImportCommand property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXPDMImportCommand().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link XPDMImportProcessing.XPDMImportCommand }
         * 
         * 
         */
        public List<XPDMImportProcessing.XPDMImportCommand> getXPDMImportCommand() {
            if (xpdmImportCommand == null) {
                xpdmImportCommand = new ArrayList<XPDMImportProcessing.XPDMImportCommand>();
            }
            return this.xpdmImportCommand;
        }

        /**
         * Gets the value of the usecs property.
         * 
         */
        public boolean isUsecs() {
            if (usecs == null) {
                return false;
            } else {
                return usecs;
            }
        }

        /**
         * Sets the value of the usecs property.
         * 
         */
        public void setUsecs(Boolean value) {
            this.usecs = value;
        }

        /**
         * Gets the value of the tdsUrl property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTdsUrl() {
            return tdsUrl;
        }

        /**
         * Sets the value of the tdsUrl property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTdsUrl(String value) {
            this.tdsUrl = value;
        }

        /**
         * Gets the value of the csTimeout property.
         * 
         */
        public int getCsTimeout() {
            if (csTimeout == null) {
                return 0;
            } else {
                return csTimeout;
            }
        }

        /**
         * Sets the value of the csTimeout property.
         * 
         */
        public void setCsTimeout(Integer value) {
            this.csTimeout = value;
        }

        /**
         * Gets the value of the resource property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getResource() {
            return resource;
        }

        /**
         * Sets the value of the resource property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setResource(String value) {
            this.resource = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XPDMImportCommand
            extends EnoviaXPDMImportInfo
        {

            @XmlAttribute(name = "commandName")
            protected String commandName;

            /**
             * Gets the value of the commandName property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getCommandName() {
                return commandName;
            }

            /**
             * Sets the value of the commandName property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setCommandName(String value) {
                this.commandName = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class XPDMNativeImport
        extends EnoviaXPDMImportInfo
    {

        /**
         * XPDMNativeImport shares its base type with XPDMImport but keeps its own timeout and
         * taskkill settings.
         */
        @XmlAttribute(name = "timeout")
        @XmlSchemaType(name = "unsignedInt")
        protected Long timeout;
        @XmlAttribute(name = "disableTaskkill")
        protected Boolean disableTaskkill;
        @XmlAttribute(name = "taskkillCommand")
        protected String taskkillCommand;

        /**
         * Gets the value of the timeout property.
         * 
         */
        public long getTimeout() {
            if (timeout == null) {
                return  0L;
            } else {
                return timeout;
            }
        }

        /**
         * Sets the value of the timeout property.
         * 
         */
        public void setTimeout(Long value) {
            this.timeout = value;
        }

        /**
         * Gets the value of the disableTaskkill property.
         * 
         */
        public boolean isDisableTaskkill() {
            if (disableTaskkill == null) {
                return false;
            } else {
                return disableTaskkill;
            }
        }

        /**
         * Sets the value of the disableTaskkill property.
         * 
         */
        public void setDisableTaskkill(Boolean value) {
            this.disableTaskkill = value;
        }

        /**
         * Gets the value of the taskkillCommand property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTaskkillCommand() {
            // The fallback command is the same literal as in every other command type.
            if (taskkillCommand == null) {
                return "taskkill /F /T /PID ___PID___";
            } else {
                return taskkillCommand;
            }
        }

        /**
         * Sets the value of the taskkillCommand property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTaskkillCommand(String value) {
            this.taskkillCommand = value;
        }

    }

}
