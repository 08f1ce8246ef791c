package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Empty propOrder maps to xs:all, so the child elements of Enovia may appear in any order in the
 * XML, but each one at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Enovia", propOrder = {

})
public class Enovia {

    // Required only affects the generated schema and schema validation. Without validation, a
    // document that lacks Server leaves this field null, so callers must check for null.
    @XmlElement(name = "Server", required = true)
    protected EnoviaServerInfo server;
    // SessionTimeout is the only nested settings type created eagerly. An absent element keeps
    // this instance, so getSessionTimeout() is non-null unless null is set explicitly. The other
    // nested types below stay null when their elements are missing.
    @XmlElement(name = "SessionTimeout", defaultValue = "30")
    protected SessionTimeout sessionTimeout = new SessionTimeout();
    @XmlElement(name = "FileCache")
    protected EnoviaFileCacheInfo fileCache;
    // The XML defaultValue applies only when the element is present but empty. The field
    // initializer covers an absent element. Both draw on the same constant, so they stay in step.
    @XmlElement(name = "MappingContextName", defaultValue = DEFAULT_MAPPINGCONTEXTNAME)
    protected String mappingContextName = DEFAULT_MAPPINGCONTEXTNAME;
    @XmlElement(name = "Customization", defaultValue = DEFAULT_CUSTOMIZATION)
    protected String customization = DEFAULT_CUSTOMIZATION;
    // The String pattern fields below follow the same rule: the initializer supplies the value
    // when the element is missing, and defaultValue supplies it when the element is empty. A
    // setter can still store null.
    @XmlElement(name = "VPMReferenceDisplayPattern", defaultValue = DEFAULT_VPMREFERENCEDISPLAYPATTERN)
    protected String vpmReferenceDisplayPattern = DEFAULT_VPMREFERENCEDISPLAYPATTERN;
    @XmlElement(name = "DocumentDisplayPattern", defaultValue = DEFAULT_DOCUMENTDISPLAYPATTERN)
    protected String documentDisplayPattern = DEFAULT_DOCUMENTDISPLAYPATTERN;
    @XmlElement(name = "FolderDisplayPattern", defaultValue = DEFAULT_FOLDERDISPLAYPATTERN)
    protected String folderDisplayPattern = DEFAULT_FOLDERDISPLAYPATTERN;
    // The root folder default is identical to the plain folder default. Changing one constant does
    // not change the other.
    @XmlElement(name = "RootFolderDisplayPattern", defaultValue = DEFAULT_ROOTFOLDERDISPLAYPATTERN)
    protected String rootFolderDisplayPattern = DEFAULT_ROOTFOLDERDISPLAYPATTERN;
    @XmlElement(name = "FolderConnectionDisplayPattern", defaultValue = DEFAULT_FOLDERCONNECTIONDISPLAYPATTERN)
    protected String folderConnectionDisplayPattern = DEFAULT_FOLDERCONNECTIONDISPLAYPATTERN;
    @XmlElement(name = "BookmarkDisplayPattern", defaultValue = DEFAULT_BOOKMARKDISPLAYPATTERN)
    protected String bookmarkDisplayPattern = DEFAULT_BOOKMARKDISPLAYPATTERN;
    // The root bookmark default is likewise identical to the plain bookmark default.
    @XmlElement(name = "RootBookmarkDisplayPattern", defaultValue = DEFAULT_ROOTBOOKMARKDISPLAYPATTERN)
    protected String rootBookmarkDisplayPattern = DEFAULT_ROOTBOOKMARKDISPLAYPATTERN;
    @XmlElement(name = "ConfigurationModelDisplayPattern", defaultValue = DEFAULT_CONFIGURATIONMODELDISPLAYPATTERN)
    protected String configurationModelDisplayPattern = DEFAULT_CONFIGURATIONMODELDISPLAYPATTERN;
    // The version pattern extends the configuration model pattern by one trailing token. The two
    // constants are separate, so keep them consistent by hand.
    @XmlElement(name = "ConfigurationModelVersionDisplayPattern", defaultValue = DEFAULT_CONFIGURATIONMODELVERSIONDISPLAYPATTERN)
    protected String configurationModelVersionDisplayPattern = DEFAULT_CONFIGURATIONMODELVERSIONDISPLAYPATTERN;
    @XmlElement(name = "ChildObjectExpandPattern", defaultValue = DEFAULT_CHILDOBJECTEXPANDPATTERN)
    protected String childObjectExpandPattern = DEFAULT_CHILDOBJECTEXPANDPATTERN;
    @XmlElement(name = "ChildRelationExpandPattern", defaultValue = DEFAULT_CHILDRELATIONEXPANDPATTERN)
    protected String childRelationExpandPattern = DEFAULT_CHILDRELATIONEXPANDPATTERN;
    @XmlElement(name = "RepObjectExpandPattern", defaultValue = DEFAULT_REPOBJECTEXPANDPATTERN)
    protected String repObjectExpandPattern = DEFAULT_REPOBJECTEXPANDPATTERN;
    @XmlElement(name = "RepRelationExpandPattern", defaultValue = DEFAULT_REPRELATIONEXPANDPATTERN)
    protected String repRelationExpandPattern = DEFAULT_REPRELATIONEXPANDPATTERN;
    @XmlElement(name = "CatiaV5ExportVersion", defaultValue = DEFAULT_CATIAV5EXPORTVERSION)
    protected String catiaV5ExportVersion = DEFAULT_CATIAV5EXPORTVERSION;
    // This field is null when the element is absent. Callers must null-check before reading any
    // nested setting.
    @XmlElement(name = "ImportPowerBy")
    protected ImportPowerBy importPowerBy;
    // This field is null when the element is absent. The ImportStep defaults only exist once an
    // ImportStep instance exists.
    @XmlElement(name = "ImportStep")
    protected ImportStep importStep;
    // This field is null when the element is absent. The ExportStep defaults only exist once an
    // ExportStep instance exists.
    @XmlElement(name = "ExportStep")
    protected ExportStep exportStep;
    // The literal "false" in defaultValue repeats DEFAULT_USEBOOKMARK. An annotation needs a
    // constant String, so both must be edited together.
    @XmlElement(name = "UseBookmark", defaultValue = "false")
    protected Boolean useBookmark = DEFAULT_USEBOOKMARK;
    // The literal "false" repeats DEFAULT_USEBOOKMARKRESTAPI and must be kept in sync with it.
    @XmlElement(name = "UseBookmarkRestApi", defaultValue = "false")
    protected Boolean useBookmarkRestApi = DEFAULT_USEBOOKMARKRESTAPI;
    // The literal "false" repeats DEFAULT_RESTAPIUSEONESEARCHFIELD and must be kept in sync with
    // it.
    @XmlElement(name = "RestApiUseOneSearchField", defaultValue = "false")
    protected Boolean restApiUseOneSearchField = DEFAULT_RESTAPIUSEONESEARCHFIELD;
    @XmlElement(name = "SecurityContextTranslation")
    protected SecurityContextTranslation securityContextTranslation;
    // The literal "60" repeats DEFAULT_HOLDCONNECTIONOPENINSECONDS. The field is an Integer
    // wrapper, so it is null after setHoldConnectionOpenInSeconds(null), and unboxing it then
    // throws NullPointerException.
    @XmlElement(name = "HoldConnectionOpenInSeconds", defaultValue = "60")
    protected Integer holdConnectionOpenInSeconds = DEFAULT_HOLDCONNECTIONOPENINSECONDS;
    @XmlElement(name = "BulkOperation")
    protected BulkOperation bulkOperation;
    @XmlElement(name = "HTTPClient")
    protected HTTPClient httpClient;

    // The instance initializers above refer to these constants before their declarations. This is
    // legal because static fields are initialized when the class loads, before any instance
    // exists.
    public static final String DEFAULT_MAPPINGCONTEXTNAME = "XPDM";
    public static final String DEFAULT_CUSTOMIZATION = "DefaultCustomization";
    public static final String DEFAULT_VPMREFERENCEDISPLAYPATTERN = "{attribute[PLMEntity.PLM_ExternalID]} {revision} {attribute[PLMEntity.V_Name]}";
    public static final String DEFAULT_DOCUMENTDISPLAYPATTERN = "{name} {revision}";
    public static final String DEFAULT_FOLDERDISPLAYPATTERN = "{attribute[PLMEntity.PLM_ExternalID]}";
    public static final String DEFAULT_ROOTFOLDERDISPLAYPATTERN = "{attribute[PLMEntity.PLM_ExternalID]}";
    public static final String DEFAULT_FOLDERCONNECTIONDISPLAYPATTERN = "{attribute[PLMEntity.PLM_ExternalID]}";
    public static final String DEFAULT_BOOKMARKDISPLAYPATTERN = "{name}";
    public static final String DEFAULT_ROOTBOOKMARKDISPLAYPATTERN = "{name}";
    public static final String DEFAULT_CONFIGURATIONMODELDISPLAYPATTERN = "{name} {attribute[Marketing Name]}";
    public static final String DEFAULT_CONFIGURATIONMODELVERSIONDISPLAYPATTERN = "{name} {attribute[Marketing Name]} {revision}";
    public static final String DEFAULT_CHILDOBJECTEXPANDPATTERN = "VPMReference";
    public static final String DEFAULT_CHILDRELATIONEXPANDPATTERN = "VPMInstance";
    public static final String DEFAULT_REPOBJECTEXPANDPATTERN = "VPMRepReference";
    public static final String DEFAULT_REPRELATIONEXPANDPATTERN = "VPMRepInstance";
    // The CatiaV5Export version has no meaningful default text. Code that reads the version must
    // handle this default value itself.
    public static final String DEFAULT_CATIAV5EXPORTVERSION = "";
    // The Boolean and Integer defaults are shared boxed instances. That is harmless because the
    // wrapper types are immutable.
    public static final Boolean DEFAULT_USEBOOKMARK = false;
    public static final Boolean DEFAULT_USEBOOKMARKRESTAPI = false;
    public static final Boolean DEFAULT_RESTAPIUSEONESEARCHFIELD = false;
    // The unit is taken from the element name, HoldConnectionOpenInSeconds.
    public static final Integer DEFAULT_HOLDCONNECTIONOPENINSECONDS = 60;

    /**
     * Gets the value of the server property.
     *
     * @return possible object is
     *         {@link EnoviaServerInfo }
     */
    public EnoviaServerInfo getServer() {
        return server;
    }

    /**
     * Sets the value of the server property.
     *
     * @param value allowed object is
     *              {@link EnoviaServerInfo }
     */
    public void setServer(EnoviaServerInfo value) {
        this.server = value;
    }

    /**
     * Gets the value of the sessionTimeout property.
     *
     * @return possible object is
     *         {@link SessionTimeout }
     */
    public SessionTimeout getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Sets the value of the sessionTimeout property.
     *
     * @param value allowed object is
     *              {@link SessionTimeout }
     */
    public void setSessionTimeout(SessionTimeout value) {
        this.sessionTimeout = value;
    }

    /**
     * Gets the value of the fileCache property.
     *
     * @return possible object is
     *         {@link EnoviaFileCacheInfo }
     */
    public EnoviaFileCacheInfo getFileCache() {
        return fileCache;
    }

    /**
     * Sets the value of the fileCache property.
     *
     * @param value allowed object is
     *              {@link EnoviaFileCacheInfo }
     */
    public void setFileCache(EnoviaFileCacheInfo value) {
        this.fileCache = value;
    }

    /**
     * Gets the value of the mappingContextName property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getMappingContextName() {
        return mappingContextName;
    }

    /**
     * Sets the value of the mappingContextName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMappingContextName(String value) {
        this.mappingContextName = value;
    }

    /**
     * Gets the value of the customization property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCustomization() {
        return customization;
    }

    /**
     * Sets the value of the customization property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCustomization(String value) {
        this.customization = value;
    }

    /**
     * Gets the value of the vpmReferenceDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getVPMReferenceDisplayPattern() {
        return vpmReferenceDisplayPattern;
    }

    /**
     * Sets the value of the vpmReferenceDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVPMReferenceDisplayPattern(String value) {
        this.vpmReferenceDisplayPattern = value;
    }

    /**
     * Gets the value of the documentDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getDocumentDisplayPattern() {
        return documentDisplayPattern;
    }

    /**
     * Sets the value of the documentDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDocumentDisplayPattern(String value) {
        this.documentDisplayPattern = value;
    }

    /**
     * Gets the value of the folderDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getFolderDisplayPattern() {
        return folderDisplayPattern;
    }

    /**
     * Sets the value of the folderDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFolderDisplayPattern(String value) {
        this.folderDisplayPattern = value;
    }

    /**
     * Gets the value of the rootFolderDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getRootFolderDisplayPattern() {
        return rootFolderDisplayPattern;
    }

    /**
     * Sets the value of the rootFolderDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRootFolderDisplayPattern(String value) {
        this.rootFolderDisplayPattern = value;
    }

    /**
     * Gets the value of the folderConnectionDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getFolderConnectionDisplayPattern() {
        return folderConnectionDisplayPattern;
    }

    /**
     * Sets the value of the folderConnectionDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFolderConnectionDisplayPattern(String value) {
        this.folderConnectionDisplayPattern = value;
    }

    /**
     * Gets the value of the bookmarkDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getBookmarkDisplayPattern() {
        return bookmarkDisplayPattern;
    }

    /**
     * Sets the value of the bookmarkDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setBookmarkDisplayPattern(String value) {
        this.bookmarkDisplayPattern = value;
    }

    /**
     * Gets the value of the rootBookmarkDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getRootBookmarkDisplayPattern() {
        return rootBookmarkDisplayPattern;
    }

    /**
     * Sets the value of the rootBookmarkDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRootBookmarkDisplayPattern(String value) {
        this.rootBookmarkDisplayPattern = value;
    }

    /**
     * Gets the value of the configurationModelDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getConfigurationModelDisplayPattern() {
        return configurationModelDisplayPattern;
    }

    /**
     * Sets the value of the configurationModelDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setConfigurationModelDisplayPattern(String value) {
        this.configurationModelDisplayPattern = value;
    }

    /**
     * Gets the value of the configurationModelVersionDisplayPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getConfigurationModelVersionDisplayPattern() {
        return configurationModelVersionDisplayPattern;
    }

    /**
     * Sets the value of the configurationModelVersionDisplayPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setConfigurationModelVersionDisplayPattern(String value) {
        this.configurationModelVersionDisplayPattern = value;
    }

    /**
     * Gets the value of the childObjectExpandPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getChildObjectExpandPattern() {
        return childObjectExpandPattern;
    }

    /**
     * Sets the value of the childObjectExpandPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setChildObjectExpandPattern(String value) {
        this.childObjectExpandPattern = value;
    }

    /**
     * Gets the value of the childRelationExpandPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getChildRelationExpandPattern() {
        return childRelationExpandPattern;
    }

    /**
     * Sets the value of the childRelationExpandPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setChildRelationExpandPattern(String value) {
        this.childRelationExpandPattern = value;
    }

    /**
     * Gets the value of the repObjectExpandPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getRepObjectExpandPattern() {
        return repObjectExpandPattern;
    }

    /**
     * Sets the value of the repObjectExpandPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRepObjectExpandPattern(String value) {
        this.repObjectExpandPattern = value;
    }

    /**
     * Gets the value of the repRelationExpandPattern property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getRepRelationExpandPattern() {
        return repRelationExpandPattern;
    }

    /**
     * Sets the value of the repRelationExpandPattern property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRepRelationExpandPattern(String value) {
        this.repRelationExpandPattern = value;
    }

    /**
     * Gets the value of the catiaV5ExportVersion property.
     *
     * @return possible object is
     *         {@link String }
     */
    public String getCatiaV5ExportVersion() {
        return catiaV5ExportVersion;
    }

    /**
     * Sets the value of the catiaV5ExportVersion property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCatiaV5ExportVersion(String value) {
        this.catiaV5ExportVersion = value;
    }

    /**
     * Gets the value of the importPowerBy property.
     *
     * @return possible object is
     *         {@link ImportPowerBy }
     */
    public ImportPowerBy getImportPowerBy() {
        return importPowerBy;
    }

    /**
     * Sets the value of the importPowerBy property.
     *
     * @param value allowed object is
     *              {@link ImportPowerBy }
     */
    public void setImportPowerBy(ImportPowerBy value) {
        this.importPowerBy = value;
    }

    /**
     * Gets the value of the importStep property.
     *
     * @return possible object is
     *         {@link ImportStep }
     */
    public ImportStep getImportStep() {
        return importStep;
    }

    /**
     * Sets the value of the importStep property.
     *
     * @param value allowed object is
     *              {@link ImportStep }
     */
    public void setImportStep(ImportStep value) {
        this.importStep = value;
    }

    /**
     * Gets the value of the exportStep property.
     *
     * @return possible object is
     *         {@link ExportStep }
     */
    public ExportStep getExportStep() {
        return exportStep;
    }

    /**
     * Sets the value of the exportStep property.
     *
     * @param value allowed object is
     *              {@link ExportStep }
     */
    public void setExportStep(ExportStep value) {
        this.exportStep = value;
    }

    /**
     * Gets the value of the useBookmark property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isUseBookmark() {
        // This getter returns the Boolean wrapper. It is null only if a caller sets null.
        // JavaBeans introspection does not treat an "is" getter that returns Boolean as a
        // property, but JAXB uses field access here, so binding is unaffected.
        return useBookmark;
    }

    /**
     * Sets the value of the useBookmark property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setUseBookmark(Boolean value) {
        this.useBookmark = value;
    }

    /**
     * Gets the value of the useBookmarkRestApi property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isUseBookmarkRestApi() {
        // This getter returns the Boolean wrapper. It is null only after an explicit
        // setUseBookmarkRestApi(null).
        return useBookmarkRestApi;
    }

    /**
     * Sets the value of the useBookmarkRestApi property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setUseBookmarkRestApi(Boolean value) {
        this.useBookmarkRestApi = value;
    }

    /**
     * Gets the value of the restApiUseOneSearchField property.
     *
     * @return possible object is
     *         {@link Boolean }
     */
    public Boolean isRestApiUseOneSearchField() {
        // This getter returns the Boolean wrapper. It is null only after an explicit
        // setRestApiUseOneSearchField(null).
        return restApiUseOneSearchField;
    }

    /**
     * Sets the value of the restApiUseOneSearchField property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setRestApiUseOneSearchField(Boolean value) {
        this.restApiUseOneSearchField = value;
    }

    /**
     * Gets the value of the securityContextTranslation property.
     *
     * @return possible object is
     *         {@link SecurityContextTranslation }
     */
    public SecurityContextTranslation getSecurityContextTranslation() {
        return securityContextTranslation;
    }

    /**
     * Sets the value of the securityContextTranslation property.
     *
     * @param value allowed object is
     *              {@link SecurityContextTranslation }
     */
    public void setSecurityContextTranslation(SecurityContextTranslation value) {
        this.securityContextTranslation = value;
    }

    /**
     * Gets the value of the holdConnectionOpenInSeconds property.
     *
     * @return possible object is
     *         {@link Integer }
     */
    public Integer getHoldConnectionOpenInSeconds() {
        // This may return null after setHoldConnectionOpenInSeconds(null), so unboxing callers
        // must guard against it.
        return holdConnectionOpenInSeconds;
    }

    /**
     * Sets the value of the holdConnectionOpenInSeconds property.
     *
     * @param value allowed object is
     *              {@link Integer }
     */
    public void setHoldConnectionOpenInSeconds(Integer value) {
        this.holdConnectionOpenInSeconds = value;
    }

    /**
     * Gets the value of the bulkOperation property.
     *
     * @return possible object is
     *         {@link BulkOperation }
     */
    public BulkOperation getBulkOperation() {
        return bulkOperation;
    }

    /**
     * Sets the value of the bulkOperation property.
     *
     * @param value allowed object is
     *              {@link BulkOperation }
     */
    public void setBulkOperation(BulkOperation value) {
        this.bulkOperation = value;
    }

    /**
     * Gets the value of the httpClient property.
     *
     * @return possible object is
     *         {@link HTTPClient }
     */
    public HTTPClient getHTTPClient() {
        return httpClient;
    }

    /**
     * Sets the value of the httpClient property.
     *
     * @param value allowed object is
     *              {@link HTTPClient }
     */
    public void setHTTPClient(HTTPClient value) {
        this.httpClient = value;
    }

    // Empty propOrder maps to xs:all, like the outer type. This holds settings for bulk
    // operations.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class BulkOperation {

        // The schema type positiveInteger restricts XML values to 1 or more. Validation enforces
        // that only when a schema is applied. The setter accepts zero, negative values or null
        // unchecked.
        @XmlElement(name = "VPMReferenceQueryParallelSize", defaultValue = "1")
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger vpmReferenceQueryParallelSize = DEFAULT_VPMREFERENCEQUERYPARALLELSIZE;

        // BigInteger is immutable, so every instance can share this one default object.
        public static final BigInteger DEFAULT_VPMREFERENCEQUERYPARALLELSIZE = new BigInteger("1");

        /**
         * Gets the value of the vpmReferenceQueryParallelSize property.
         *
         * @return possible object is
         *         {@link BigInteger }
         */
        public BigInteger getVPMReferenceQueryParallelSize() {
            return vpmReferenceQueryParallelSize;
        }

        /**
         * Sets the value of the vpmReferenceQueryParallelSize property.
         *
         * @param value allowed object is
         *              {@link BigInteger }
         */
        public void setVPMReferenceQueryParallelSize(BigInteger value) {
            // No range check is done here. Values below 1 break the positiveInteger rule, and the
            // next marshal writes them anyway.
            this.vpmReferenceQueryParallelSize = value;
        }

    }

    // Unlike the outer type, ExportStep has a fixed propOrder. Its two elements must appear in
    // this sequence.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "exportJobPollingSleepPeriod",
            "exportJobMaximumDuration"
    })
    public static class ExportStep {

        // The literal "10000" repeats DEFAULT_EXPORTJOBPOLLINGSLEEPPERIOD. Edit both together.
        @XmlElement(name = "ExportJobPollingSleepPeriod", defaultValue = "10000")
        protected Long exportJobPollingSleepPeriod = DEFAULT_EXPORTJOBPOLLINGSLEEPPERIOD;
        // The literal "60" repeats DEFAULT_EXPORTJOBMAXIMUMDURATION. The import counterpart
        // defaults to 30, so the two steps differ on purpose of configuration and are not shared.
        @XmlElement(name = "ExportJobMaximumDuration", defaultValue = "60")
        protected Long exportJobMaximumDuration = DEFAULT_EXPORTJOBMAXIMUMDURATION;

        // These are the Long wrapper defaults. A field set to null through its setter loses the
        // default and unboxes to NullPointerException.
        public static final Long DEFAULT_EXPORTJOBPOLLINGSLEEPPERIOD = 10000L;
        public static final Long DEFAULT_EXPORTJOBMAXIMUMDURATION = 60L;

        /**
         * Gets the value of the exportJobPollingSleepPeriod property.
         *
         * @return possible object is
         *         {@link Long }
         */
        public Long getExportJobPollingSleepPeriod() {
            return exportJobPollingSleepPeriod;
        }

        /**
         * Sets the value of the exportJobPollingSleepPeriod property.
         *
         * @param value allowed object is
         *              {@link Long }
         */
        public void setExportJobPollingSleepPeriod(Long value) {
            this.exportJobPollingSleepPeriod = value;
        }

        /**
         * Gets the value of the exportJobMaximumDuration property.
         *
         * @return possible object is
         *         {@link Long }
         */
        public Long getExportJobMaximumDuration() {
            return exportJobMaximumDuration;
        }

        /**
         * Sets the value of the exportJobMaximumDuration property.
         *
         * @param value allowed object is
         *              {@link Long }
         */
        public void setExportJobMaximumDuration(Long value) {
            this.exportJobMaximumDuration = value;
        }
    }

    // Wraps the PowerBy import settings. The enabled flag is an XML attribute, not a child
    // element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "v5RemoveInstancesForRepresentationFileTypeList"
    })
    public static class ImportPowerBy {

        @XmlElement(name = "V5RemoveInstancesForRepresentationFileTypeList")
        protected V5RemoveInstancesForRepresentationFileTypeList v5RemoveInstancesForRepresentationFileTypeList;
        // This stays null when the attribute is missing. isEnabled() maps that null to false.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // Matches the false that isEnabled() returns for a missing attribute.
        public static final Boolean DEFAULT_ENABLED = false;

        // A wrapper element holding a repeated list of file type strings.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "v5RemoveInstancesForRepresentationFileType"
        })
        public static class V5RemoveInstancesForRepresentationFileTypeList {

            // Each occurrence of the repeated element becomes one entry, in document order.
            // Duplicates are kept.
            @XmlElement(name = "V5RemoveInstancesForRepresentationFileType")
            protected List<String> v5RemoveInstancesForRepresentationFileType;

            // Creates the list on first access and returns the live list itself. Add or remove
            // entries through it, since there is no setter. An absent or empty element gives an
            // empty list.
            public List<String> getV5RemoveInstancesForRepresentationFileType() {
                if (this.v5RemoveInstancesForRepresentationFileType == null) {
                    this.v5RemoveInstancesForRepresentationFileType = new ArrayList<>();
                }
                return this.v5RemoveInstancesForRepresentationFileType;
            }
        }

        /**
         * Gets the value of the v5RemoveInstancesForRepresentationFileTypeList property.
         *
         * @return possible object is
         *         {@link V5RemoveInstancesForRepresentationFileTypeList }
         */
        public V5RemoveInstancesForRepresentationFileTypeList getV5RemoveInstancesForRepresentationFileTypeList() {
            // This is null when the list element is absent. Unlike the inner list getter, it does
            // not create the object lazily.
            return this.v5RemoveInstancesForRepresentationFileTypeList;
        }

        /**
         * Sets the value of the v5RemoveInstancesForRepresentationFileTypeList property.
         *
         * @param value allowed object is
         *              {@link V5RemoveInstancesForRepresentationFileTypeList }
         */
        public void setV5RemoveInstancesForRepresentationFileTypeList(V5RemoveInstancesForRepresentationFileTypeList value) {
            this.v5RemoveInstancesForRepresentationFileTypeList = value;
        }

        /**
         * Gets the value of the enabled property.
         *
         * @return the enabled flag, false when not set
         */
        public boolean isEnabled() {
            // A null attribute means the XML did not set it, and that is treated as disabled.
            if (this.enabled == null) {
                return false;
            }
            return this.enabled;
        }

        /**
         * Sets the value of the enabled property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }

    // The fixed propOrder means these six elements must appear in this order when present.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "enableNon3DPartGeometryImport",
            "importCompanyName",
            "importCompanyId",
            "importJobPollingSleepPeriod",
            "importJobMaximumDuration",
            "importJobMaximumDurationResultsInError"
    })
    public static class ImportStep {

        // The literal "false" repeats DEFAULT_ENABLENON3DPARTGEOMETRYIMPORT and must be kept in
        // sync with it.
        @XmlElement(name = "EnableNon3DPartGeometryImport", defaultValue = "false")
        protected Boolean enableNon3DPartGeometryImport = DEFAULT_ENABLENON3DPARTGEOMETRYIMPORT;
        // Both the name and the id fall back to the constants below when the element is absent or
        // empty.
        @XmlElement(name = "ImportCompanyName", defaultValue = DEFAULT_IMPORTCOMPANYNAME)
        protected String importCompanyName = DEFAULT_IMPORTCOMPANYNAME;
        @XmlElement(name = "ImportCompanyId", defaultValue = DEFAULT_IMPORTCOMPANYID)
        protected String importCompanyId = DEFAULT_IMPORTCOMPANYID;
        // The literal "10000" repeats DEFAULT_IMPORTJOBPOLLINGSLEEPPERIOD. Its value matches the
        // export polling default, but the two are separate constants.
        @XmlElement(name = "ImportJobPollingSleepPeriod", defaultValue = "10000")
        protected Long importJobPollingSleepPeriod = DEFAULT_IMPORTJOBPOLLINGSLEEPPERIOD;
        // The literal "30" repeats DEFAULT_IMPORTJOBMAXIMUMDURATION. The export default is 60.
        @XmlElement(name = "ImportJobMaximumDuration", defaultValue = "30")
        protected Long importJobMaximumDuration = DEFAULT_IMPORTJOBMAXIMUMDURATION;
        // The literal "true" repeats DEFAULT_IMPORTJOBMAXIMUMDURATIONRESULTSINERROR. This is the
        // only Boolean default in the file that is true.
        @XmlElement(name = "ImportJobMaximumDurationResultsInError", defaultValue = "true")
        protected Boolean importJobMaximumDurationResultsInError = DEFAULT_IMPORTJOBMAXIMUMDURATIONRESULTSINERROR;

        public static final Boolean DEFAULT_ENABLENON3DPARTGEOMETRYIMPORT = false;
        public static final String DEFAULT_IMPORTCOMPANYNAME = "Sample Corporation";
        public static final String DEFAULT_IMPORTCOMPANYID = "www.sample-corp.example";
        public static final Long DEFAULT_IMPORTJOBPOLLINGSLEEPPERIOD = 10000L;
        public static final Long DEFAULT_IMPORTJOBMAXIMUMDURATION = 30L;
        public static final Boolean DEFAULT_IMPORTJOBMAXIMUMDURATIONRESULTSINERROR = true;

        /**
         * Gets the value of the enableNon3DPartGeometryImport property.
         *
         * @return possible object is
         *         {@link Boolean }
         */
        public Boolean isEnableNon3DPartGeometryImport() {
            // Returns the wrapper. It is null only after setEnableNon3DPartGeometryImport(null).
            return enableNon3DPartGeometryImport;
        }

        /**
         * Sets the value of the enableNon3DPartGeometryImport property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setEnableNon3DPartGeometryImport(Boolean value) {
            this.enableNon3DPartGeometryImport = value;
        }

        /**
         * Gets the value of the importCompanyName property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getImportCompanyName() {
            return importCompanyName;
        }

        /**
         * Sets the value of the importCompanyName property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setImportCompanyName(String value) {
            this.importCompanyName = value;
        }

        /**
         * Gets the value of the importCompanyId property.
         *
         * @return possible object is
         *         {@link String }
         */
        public String getImportCompanyId() {
            return importCompanyId;
        }

        /**
         * Sets the value of the importCompanyId property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setImportCompanyId(String value) {
            this.importCompanyId = value;
        }

        /**
         * Gets the value of the importJobPollingSleepPeriod property.
         *
         * @return possible object is
         *         {@link Long }
         */
        public Long getImportJobPollingSleepPeriod() {
            return importJobPollingSleepPeriod;
        }

        /**
         * Sets the value of the importJobPollingSleepPeriod property.
         *
         * @param value allowed object is
         *              {@link Long }
         */
        public void setImportJobPollingSleepPeriod(Long value) {
            this.importJobPollingSleepPeriod = value;
        }

        /**
         * Gets the value of the importJobMaximumDuration property.
         *
         * @return possible object is
         *         {@link Long }
         */
        public Long getImportJobMaximumDuration() {
            return importJobMaximumDuration;
        }

        /**
         * Sets the value of the importJobMaximumDuration property.
         *
         * @param value allowed object is
         *              {@link Long }
         */
        public void setImportJobMaximumDuration(Long value) {
            this.importJobMaximumDuration = value;
        }

        /**
         * Gets the value of the importJobMaximumDurationResultsInError property.
         *
         * @return possible object is
         *         {@link Boolean }
         */
        public Boolean isImportJobMaximumDurationResultsInError() {
            // Returns the wrapper. It is null only after an explicit null is set, so guard before
            // unboxing.
            return importJobMaximumDurationResultsInError;
        }

        /**
         * Sets the value of the importJobMaximumDurationResultsInError property.
         *
         * @param value allowed object is
         *              {@link Boolean }
         */
        public void setImportJobMaximumDurationResultsInError(Boolean value) {
            this.importJobMaximumDurationResultsInError = value;
        }
    }

    // Translation tables for three kinds of security context entries. Each kind is a repeated
    // element and may occur zero or more times, in the order listed.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "organization",
            "collaborativeSpace",
            "role"
    })
    public static class SecurityContextTranslation {

        // Stays null until the first getOrganization() call or until unmarshalling finds an
        // Organization element.
        @XmlElement(name = "Organization")
        protected List<SecurityContextTranslation.Organization> organization;
        @XmlElement(name = "CollaborativeSpace")
        protected List<SecurityContextTranslation.CollaborativeSpace> collaborativeSpace;
        @XmlElement(name = "Role")
        protected List<SecurityContextTranslation.Role> role;

        // An empty element carrying only display and name attributes. Either attribute may be
        // missing and then reads as null.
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
             * @return possible object is
             *         {@link String }
             */
            public String getDisplay() {
                return display;
            }

            /**
             * Sets the value of the display property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setDisplay(String value) {
                this.display = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

        }

        // Same shape as Organization: display and name attributes, each possibly null.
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
             * @return possible object is
             *         {@link String }
             */
            public String getDisplay() {
                return display;
            }

            /**
             * Sets the value of the display property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setDisplay(String value) {
                this.display = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

        }

        // Same shape as Organization: display and name attributes, each possibly null.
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
             * @return possible object is
             *         {@link String }
             */
            public String getDisplay() {
                return display;
            }

            /**
             * Sets the value of the display property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setDisplay(String value) {
                this.display = value;
            }

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

        }

        /**
         * Gets the value of the organization property.
         *
         * @return the live list of organizations, created on first access
         */
        public List<SecurityContextTranslation.Organization> getOrganization() {
            // Lazy creation keeps an absent element distinct from an empty list inside the field.
            // Callers still always see a list.
            if (organization == null) {
                organization = new ArrayList<>();
            }
            return this.organization;
        }

        /**
         * Gets the value of the collaborativeSpace property.
         *
         * @return the live list of collaborative spaces, created on first access
         */
        public List<SecurityContextTranslation.CollaborativeSpace> getCollaborativeSpace() {
            if (collaborativeSpace == null) {
                collaborativeSpace = new ArrayList<>();
            }
            return this.collaborativeSpace;
        }

        /**
         * Gets the value of the role property.
         *
         * @return the live list of roles, created on first access
         */
        public List<SecurityContextTranslation.Role> getRole() {
            if (role == null) {
                role = new ArrayList<>();
            }
            return this.role;
        }
    }

    // Maps an element whose text is the timeout number and whose optional enabled attribute
    // switches it on or off.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value"
    })
    public static class SessionTimeout {

        // This is a primitive long, so it can never be null. The Long DEFAULT_VALUE is unboxed at
        // construction. An empty or non-numeric text would not fit this field.
        @XmlValue
        protected long value = DEFAULT_VALUE;
        // This stays null when the attribute is missing. isEnabled() then reports false.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // The value 30 matches defaultValue "30" on the SessionTimeout element of the outer class.
        // Edit both together.
        public static final Long DEFAULT_VALUE = 30L;
        // Matches the false that isEnabled() returns when the attribute is absent.
        public static final Boolean DEFAULT_ENABLED = false;

        /**
         * @return the session timeout value
         */
        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        /**
         * @return the enabled flag, false when not set
         */
        public boolean isEnabled() {
            // A missing attribute is treated as disabled, so the timeout value alone does not turn
            // the timeout on.
            if (this.enabled == null) {
                return false;
            }
            return enabled;
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }
}
