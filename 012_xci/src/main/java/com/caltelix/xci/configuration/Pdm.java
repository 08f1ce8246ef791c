package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.admin.DispatcherInfo;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * With field access, JAXB reads and writes the fields directly, bypassing the getters and setters.
 * The fallbacks and lazy list creation in the getters therefore never run during unmarshalling or
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Pdm", propOrder = {

})
public class Pdm {

    @XmlElement(name = "CustomAttributeMapping")
    protected CustomAttributeMapping customAttributeMapping;
    @XmlElement(name = "MetaUpdate")
    protected MetaUpdate metaUpdate;
    @XmlElement(name = "TemplateProductImport")
    protected TemplateProductImport templateProductImport;
    @XmlElement(name = "ReallyRemoveExistingNotProvided")
    protected ReallyRemoveExistingNotProvided reallyRemoveExistingNotProvided;
    @XmlElement(name = "OverwriteOriginal")
    protected OverwriteOriginal overwriteOriginal;
    // JAXB applies an element defaultValue only when the element is present but empty. When the
    // element is absent, this field stays null, so callers must handle null rather than assume 1.
    @XmlElement(name = "FileUploadChunkSize", defaultValue = "1")
    protected Integer fileUploadChunkSize;
    @XmlElement(name = "FileDownloadChunkSize", defaultValue = "1")
    protected Integer fileDownloadChunkSize;
    // As with the other chunk sizes, the default of 1000 only fills in an empty element. An absent
    // element leaves null.
    @XmlElement(name = "GetPropertiesChunkSize", defaultValue = "1000")
    protected Integer getPropertiesChunkSize;
    @XmlElement(name = "ExpandChunkSize", defaultValue = "1000")
    protected Integer expandChunkSize;
    @XmlElement(name = "RefreshChunkSize", defaultValue = "1000")
    protected Integer refreshChunkSize;
    // Marking the element required affects schema generation only. JAXB does not reject a document
    // without it, so this field can still be null after unmarshalling.
    @XmlElement(name = "DocumentRelations", required = true)
    protected DocumentRelations documentRelations;
    // The default class name is used only for an empty element. An absent element gives null, not
    // the default.
    @XmlElement(name = "CreatePartClass", defaultValue = "Item")
    protected String createPartClass;
    @XmlElement(name = "CreateFastenerPartClass", defaultValue = "WeldPoint")
    protected String createFastenerPartClass;
    @XmlElement(name = "LinkedDrawingHandling")
    protected LinkedDrawingHandling linkedDrawingHandling;
    @XmlElement(name = "LinkedRevisionHandling")
    protected LinkedRevisionHandling linkedRevisionHandling;
    @XmlElement(name = "Dispatchers")
    protected Dispatchers dispatchers;
    @XmlElement(name = "RevisionQuerySettings")
    protected RevisionQuerySettings revisionQuerySettings;
    @XmlElement(name = "GetMetadataSettings")
    protected GetMetadataSettings getMetadataSettings;
    @XmlElement(name = "SendJobNotifications")
    protected SendJobNotifications sendJobNotifications;
    @XmlElement(name = "ExportWithStateFilter")
    protected ExportWithStateFilterType exportWithStateFilter;
    // The Boolean wrapper keeps absence (null) apart from an explicit false. The getter does not
    // fold null into false.
    @XmlElement(name = "IgnoreRemoveNonExistingDocuments", defaultValue = "false")
    protected Boolean ignoreRemoveNonExistingDocuments;
    @XmlElement(name = "Configuration")
    protected Configuration configuration;
    // The default of 60 only fills in an empty element. Consumers reading a missing value see
    // null.
    @XmlElement(name = "HoldConnectionOpenInSeconds", defaultValue = "60")
    protected Integer holdConnectionOpenInSeconds;
    @XmlElement(name = "StructureCompare3DXRevRuleUid")
    protected String structureCompare3DXRevRuleUid;
    @XmlElement(name = "ReportReceiverList")
    protected ReportReceiverList reportReceiverList;

    /**
     * Gets the value of the customAttributeMapping property.
     */
    public CustomAttributeMapping getCustomAttributeMapping() {
        return customAttributeMapping;
    }

    /**
     * Sets the value of the customAttributeMapping property.
     */
    public void setCustomAttributeMapping(CustomAttributeMapping value) {
        this.customAttributeMapping = value;
    }

    /**
     * Gets the value of the metaUpdate property.
     */
    public MetaUpdate getMetaUpdate() {
        return metaUpdate;
    }

    /**
     * Sets the value of the metaUpdate property.
     */
    public void setMetaUpdate(MetaUpdate value) {
        this.metaUpdate = value;
    }

    /**
     * Gets the value of the templateProductImport property.
     */
    public TemplateProductImport getTemplateProductImport() {
        return templateProductImport;
    }

    /**
     * Sets the value of the templateProductImport property.
     */
    public void setTemplateProductImport(TemplateProductImport value) {
        this.templateProductImport = value;
    }

    /**
     * Gets the value of the reallyRemoveExistingNotProvided property.
     */
    public ReallyRemoveExistingNotProvided getReallyRemoveExistingNotProvided() {
        return reallyRemoveExistingNotProvided;
    }

    /**
     * Sets the value of the reallyRemoveExistingNotProvided property.
     */
    public void setReallyRemoveExistingNotProvided(ReallyRemoveExistingNotProvided value) {
        this.reallyRemoveExistingNotProvided = value;
    }

    /**
     * Gets the value of the overwriteOriginal property.
     */
    public OverwriteOriginal getOverwriteOriginal() {
        return overwriteOriginal;
    }

    /**
     * Sets the value of the overwriteOriginal property.
     */
    public void setOverwriteOriginal(OverwriteOriginal value) {
        this.overwriteOriginal = value;
    }

    /**
     * Gets the value of the fileUploadChunkSize property.
     */
    public Integer getFileUploadChunkSize() {
        return fileUploadChunkSize;
    }

    /**
     * Sets the value of the fileUploadChunkSize property.
     */
    public void setFileUploadChunkSize(Integer value) {
        this.fileUploadChunkSize = value;
    }

    /**
     * Gets the value of the fileDownloadChunkSize property.
     */
    public Integer getFileDownloadChunkSize() {
        return fileDownloadChunkSize;
    }

    /**
     * Sets the value of the fileDownloadChunkSize property.
     */
    public void setFileDownloadChunkSize(Integer value) {
        this.fileDownloadChunkSize = value;
    }

    /**
     * Gets the value of the getPropertiesChunkSize property.
     */
    public Integer getGetPropertiesChunkSize() {
        return getPropertiesChunkSize;
    }

    /**
     * Sets the value of the getPropertiesChunkSize property.
     */
    public void setGetPropertiesChunkSize(Integer value) {
        this.getPropertiesChunkSize = value;
    }

    /**
     * Gets the value of the expandChunkSize property.
     */
    public Integer getExpandChunkSize() {
        return expandChunkSize;
    }

    /**
     * Sets the value of the expandChunkSize property.
     */
    public void setExpandChunkSize(Integer value) {
        this.expandChunkSize = value;
    }

    /**
     * Gets the value of the refreshChunkSize property.
     */
    public Integer getRefreshChunkSize() {
        return refreshChunkSize;
    }

    /**
     * Sets the value of the refreshChunkSize property.
     */
    public void setRefreshChunkSize(Integer value) {
        this.refreshChunkSize = value;
    }

    /**
     * Gets the value of the documentRelations property.
     */
    public DocumentRelations getDocumentRelations() {
        return documentRelations;
    }

    /**
     * Sets the value of the documentRelations property.
     */
    public void setDocumentRelations(DocumentRelations value) {
        this.documentRelations = value;
    }

    /**
     * Gets the value of the createPartClass property.
     */
    public String getCreatePartClass() {
        return createPartClass;
    }

    /**
     * Sets the value of the createPartClass property.
     */
    public void setCreatePartClass(String value) {
        this.createPartClass = value;
    }

    /**
     * Gets the value of the createFastenerPartClass property.
     */
    public String getCreateFastenerPartClass() {
        return createFastenerPartClass;
    }

    /**
     * Sets the value of the createFastenerPartClass property.
     */
    public void setCreateFastenerPartClass(String value) {
        this.createFastenerPartClass = value;
    }

    /**
     * Gets the value of the linkedDrawingHandling property.
     */
    public LinkedDrawingHandling getLinkedDrawingHandling() {
        return linkedDrawingHandling;
    }

    /**
     * Sets the value of the linkedDrawingHandling property.
     */
    public void setLinkedDrawingHandling(LinkedDrawingHandling value) {
        this.linkedDrawingHandling = value;
    }

    /**
     * Gets the value of the linkedRevisionHandling property.
     */
    public LinkedRevisionHandling getLinkedRevisionHandling() {
        return linkedRevisionHandling;
    }

    /**
     * Sets the value of the linkedRevisionHandling property.
     */
    public void setLinkedRevisionHandling(LinkedRevisionHandling value) {
        this.linkedRevisionHandling = value;
    }

    /**
     * Gets the value of the dispatchers property.
     */
    public Dispatchers getDispatchers() {
        return dispatchers;
    }

    /**
     * Sets the value of the dispatchers property.
     */
    public void setDispatchers(Dispatchers value) {
        this.dispatchers = value;
    }

    /**
     * Gets the value of the revisionQuerySettings property.
     */
    public RevisionQuerySettings getRevisionQuerySettings() {
        return revisionQuerySettings;
    }

    /**
     * Sets the value of the revisionQuerySettings property.
     */
    public void setRevisionQuerySettings(RevisionQuerySettings value) {
        this.revisionQuerySettings = value;
    }

    /**
     * Gets the value of the getMetadataSettings property.
     */
    public GetMetadataSettings getGetMetadataSettings() {
        return getMetadataSettings;
    }

    /**
     * Sets the value of the getMetadataSettings property.
     */
    public void setGetMetadataSettings(GetMetadataSettings value) {
        this.getMetadataSettings = value;
    }

    /**
     * Gets the value of the sendJobNotifications property.
     */
    public SendJobNotifications getSendJobNotifications() {
        return sendJobNotifications;
    }

    /**
     * Sets the value of the sendJobNotifications property.
     */
    public void setSendJobNotifications(SendJobNotifications value) {
        this.sendJobNotifications = value;
    }

    /**
     * Gets the value of the exportWithStateFilter property.
     */
    public ExportWithStateFilterType getExportWithStateFilter() {
        return exportWithStateFilter;
    }

    /**
     * Sets the value of the exportWithStateFilter property.
     */
    public void setExportWithStateFilter(ExportWithStateFilterType value) {
        this.exportWithStateFilter = value;
    }

    /**
     * Gets the value of the ignoreRemoveNonExistingDocuments property.
     */
    public Boolean isIgnoreRemoveNonExistingDocuments() {
        return ignoreRemoveNonExistingDocuments;
    }

    /**
     * Sets the value of the ignoreRemoveNonExistingDocuments property.
     */
    public void setIgnoreRemoveNonExistingDocuments(Boolean value) {
        this.ignoreRemoveNonExistingDocuments = value;
    }

    /**
     * Gets the value of the configuration property.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Sets the value of the configuration property.
     */
    public void setConfiguration(Configuration value) {
        this.configuration = value;
    }

    /**
     * Gets the value of the holdConnectionOpenInSeconds property.
     */
    public Integer getHoldConnectionOpenInSeconds() {
        return holdConnectionOpenInSeconds;
    }

    /**
     * Sets the value of the holdConnectionOpenInSeconds property.
     */
    public void setHoldConnectionOpenInSeconds(Integer value) {
        this.holdConnectionOpenInSeconds = value;
    }

    /**
     * Gets the value of the structureCompare3DXRevRuleUid property.
     */
    public String getStructureCompare3DXRevRuleUid() {
        return structureCompare3DXRevRuleUid;
    }

    /**
     * Sets the value of the structureCompare3DXRevRuleUid property.
     */
    public void setStructureCompare3DXRevRuleUid(String value) {
        this.structureCompare3DXRevRuleUid = value;
    }

    /**
     * Gets the value of the reportReceiverList property.
     */
    public ReportReceiverList getReportReceiverList() {
        return reportReceiverList;
    }

    /**
     * Sets the value of the reportReceiverList property.
     */
    public void setReportReceiverList(ReportReceiverList value) {
        this.reportReceiverList = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "modelMapping",
            "updateModel"
    })
    public static class Configuration {

        @XmlElement(name = "ModelMapping")
        protected List<ModelMapping> modelMapping;
        // The default of true only applies to an empty element. isUpdateModel returns null when
        // the element is absent.
        @XmlElement(name = "UpdateModel", defaultValue = "true")
        protected Boolean updateModel;

        /**
         * Gets the modelMapping list, creating it on first access.
         */
        public List<ModelMapping> getModelMapping() {
            // Lazy creation means callers never see null, even when no ModelMapping element was
            // present.
            if (modelMapping == null) {
                modelMapping = new ArrayList<>();
            }
            return this.modelMapping;
        }

        /**
         * Gets the value of the updateModel property.
         */
        public Boolean isUpdateModel() {
            return updateModel;
        }

        /**
         * Sets the value of the updateModel property.
         */
        public void setUpdateModel(Boolean value) {
            this.updateModel = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "itemId",
                "revisionRuleUid",
                "revision"
        })
        public static class ModelMapping {

            // Required affects schema generation only. Unmarshalling still yields null when ItemId
            // is missing.
            @XmlElement(name = "ItemId", required = true)
            protected String itemId;
            @XmlElement(name = "RevisionRuleUid")
            protected String revisionRuleUid;
            @XmlElement(name = "Revision")
            protected String revision;
            // Name is mapped as an XML attribute of ModelMapping, not as a child element.
            @XmlAttribute(name = "name", required = true)
            protected String name;

            /**
             * Gets the value of the itemId property.
             */
            public String getItemId() {
                return itemId;
            }

            /**
             * Sets the value of the itemId property.
             */
            public void setItemId(String value) {
                this.itemId = value;
            }

            /**
             * Gets the value of the revisionRuleUid property.
             */
            public String getRevisionRuleUid() {
                return revisionRuleUid;
            }

            /**
             * Sets the value of the revisionRuleUid property.
             */
            public void setRevisionRuleUid(String value) {
                this.revisionRuleUid = value;
            }

            /**
             * Gets the value of the revision property.
             */
            public String getRevision() {
                return revision;
            }

            /**
             * Sets the value of the revision property.
             */
            public void setRevision(String value) {
                this.revision = value;
            }

            /**
             * Gets the value of the name property.
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             */
            public void setName(String value) {
                this.name = value;
            }
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "customObject"
    })
    public static class CustomAttributeMapping {

        @XmlElement(name = "CustomObject")
        protected List<CustomObject> customObject;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the customObject list, creating it on first access.
         */
        public List<CustomObject> getCustomObject() {
            if (customObject == null) {
                customObject = new ArrayList<>();
            }
            return this.customObject;
        }

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "customAttribute",
                "customFormAttributes"
        })
        public static class CustomObject {

            @XmlElement(name = "CustomAttribute")
            protected List<CustomAttributeType> customAttribute;
            @XmlElement(name = "CustomFormAttributes")
            protected List<CustomFormAttributes> customFormAttributes;
            // The attributes xname, type and mappingtype are required in the schema. JAXB still
            // leaves them null if they are missing from the document.
            @XmlAttribute(name = "xname", required = true)
            protected String xname;
            @XmlAttribute(name = "createType")
            protected String createType;
            @XmlAttribute(name = "type", required = true)
            protected String type;
            @XmlAttribute(name = "mappingtype", required = true)
            protected String mappingtype;

            /**
             * Gets the customAttribute list, creating it on first access.
             */
            public List<CustomAttributeType> getCustomAttribute() {
                if (customAttribute == null) {
                    customAttribute = new ArrayList<>();
                }
                return this.customAttribute;
            }

            /**
             * Gets the customFormAttributes list, creating it on first access.
             */
            public List<CustomFormAttributes> getCustomFormAttributes() {
                if (customFormAttributes == null) {
                    customFormAttributes = new ArrayList<>();
                }
                return this.customFormAttributes;
            }

            /**
             * Gets the value of the xname property.
             */
            public String getXname() {
                return xname;
            }

            /**
             * Sets the value of the xname property.
             */
            public void setXname(String value) {
                this.xname = value;
            }

            /**
             * Gets the value of the createType property.
             */
            public String getCreateType() {
                return createType;
            }

            /**
             * Sets the value of the createType property.
             */
            public void setCreateType(String value) {
                this.createType = value;
            }

            /**
             * Gets the value of the type property.
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             */
            public void setType(String value) {
                this.type = value;
            }

            /**
             * Gets the value of the mappingtype property.
             */
            public String getMappingtype() {
                return mappingtype;
            }

            /**
             * Sets the value of the mappingtype property.
             */
            public void setMappingtype(String value) {
                this.mappingtype = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "customAttribute"
            })
            public static class CustomFormAttributes {

                // Although marked required, the list can be empty after unmarshalling. The getter
                // returns an empty list instead of null.
                @XmlElement(name = "CustomAttribute", required = true)
                protected List<CustomAttributeType> customAttribute;
                @XmlAttribute(name = "formtype")
                protected String formtype;
                @XmlAttribute(name = "relationname")
                protected String relationname;

                /**
                 * Gets the customAttribute list, creating it on first access.
                 */
                public List<CustomAttributeType> getCustomAttribute() {
                    if (customAttribute == null) {
                        customAttribute = new ArrayList<>();
                    }
                    return this.customAttribute;
                }

                /**
                 * Gets the value of the formtype property.
                 */
                public String getFormtype() {
                    return formtype;
                }

                /**
                 * Sets the value of the formtype property.
                 */
                public void setFormtype(String value) {
                    this.formtype = value;
                }

                /**
                 * Gets the value of the relationname property.
                 */
                public String getRelationname() {
                    return relationname;
                }

                /**
                 * Sets the value of the relationname property.
                 */
                public void setRelationname(String value) {
                    this.relationname = value;
                }
            }
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "dispatcher"
    })
    public static class Dispatchers {

        @XmlElement(name = "Dispatcher", required = true)
        protected List<DispatcherInfo> dispatcher;

        /**
         * Gets the dispatcher list, creating it on first access.
         */
        public List<DispatcherInfo> getDispatcher() {
            if (dispatcher == null) {
                dispatcher = new ArrayList<>();
            }
            return this.dispatcher;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "relation"
    })
    public static class DocumentRelations {

        @XmlElement(name = "Relation")
        protected List<String> relation;

        /**
         * Gets the relation list, creating it on first access.
         */
        public List<String> getRelation() {
            if (relation == null) {
                relation = new ArrayList<>();
            }
            return this.relation;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "resultAttributeNames"
    })
    public static class GetMetadataSettings {

        @XmlElement(name = "ResultAttributeNames")
        protected List<ResultAttributeNames> resultAttributeNames;

        /**
         * Gets the resultAttributeNames list, creating it on first access.
         */
        public List<ResultAttributeNames> getResultAttributeNames() {
            if (resultAttributeNames == null) {
                resultAttributeNames = new ArrayList<>();
            }
            return this.resultAttributeNames;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "resultAttributeName"
        })
        public static class ResultAttributeNames {

            @XmlElement(name = "ResultAttributeName")
            protected List<String> resultAttributeName;
            // pdmType is optional. A null value is passed through unchanged by the getter.
            @XmlAttribute(name = "pdmType")
            protected String pdmType;

            /**
             * Gets the resultAttributeName list, creating it on first access.
             */
            public List<String> getResultAttributeName() {
                if (resultAttributeName == null) {
                    resultAttributeName = new ArrayList<>();
                }
                return this.resultAttributeName;
            }

            /**
             * Gets the value of the pdmType property.
             */
            public String getPdmType() {
                return pdmType;
            }

            /**
             * Sets the value of the pdmType property.
             */
            public void setPdmType(String value) {
                this.pdmType = value;
            }
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "linkedDrawingDocumentType",
            "linkedDrawingDocumentRelationType"
    })
    public static class LinkedDrawingHandling {

        // The required flag is not enforced when reading. Check for null before using this when
        // handling is enabled.
        @XmlElement(name = "LinkedDrawingDocumentType", required = true)
        protected String linkedDrawingDocumentType;
        @XmlElement(name = "LinkedDrawingDocumentRelationType", required = true)
        protected String linkedDrawingDocumentRelationType;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the linkedDrawingDocumentType property.
         */
        public String getLinkedDrawingDocumentType() {
            return linkedDrawingDocumentType;
        }

        /**
         * Sets the value of the linkedDrawingDocumentType property.
         */
        public void setLinkedDrawingDocumentType(String value) {
            this.linkedDrawingDocumentType = value;
        }

        /**
         * Gets the value of the linkedDrawingDocumentRelationType property.
         */
        public String getLinkedDrawingDocumentRelationType() {
            return linkedDrawingDocumentRelationType;
        }

        /**
         * Sets the value of the linkedDrawingDocumentRelationType property.
         */
        public void setLinkedDrawingDocumentRelationType(String value) {
            this.linkedDrawingDocumentRelationType = value;
        }

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "linkType"
    })
    public static class LinkedRevisionHandling {

        @XmlElement(name = "LinkType", required = true)
        protected List<String> linkType;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the linkType list, creating it on first access.
         */
        public List<String> getLinkType() {
            // Lazy creation guarantees a non-null list even though the LinkType element is
            // declared required.
            if (linkType == null) {
                linkType = new ArrayList<>();
            }
            return this.linkType;
        }

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "metaObject"
    })
    public static class MetaUpdate {

        @XmlElement(name = "MetaObject")
        protected List<MetaObject> metaObject;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the metaObject list, creating it on first access.
         */
        public List<MetaObject> getMetaObject() {
            if (metaObject == null) {
                metaObject = new ArrayList<>();
            }
            return this.metaObject;
        }

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "metaAttribute",
                "metaFormAttributes"
        })
        public static class MetaObject {

            @XmlElement(name = "MetaAttribute")
            protected List<MetaAttributeType> metaAttribute;
            @XmlElement(name = "MetaFormAttributes")
            protected List<MetaFormAttributes> metaFormAttributes;
            // Type is required in the schema only. It can be null after unmarshalling.
            @XmlAttribute(name = "type", required = true)
            protected String type;

            /**
             * Gets the metaAttribute list, creating it on first access.
             */
            public List<MetaAttributeType> getMetaAttribute() {
                if (metaAttribute == null) {
                    metaAttribute = new ArrayList<>();
                }
                return this.metaAttribute;
            }

            /**
             * Gets the metaFormAttributes list, creating it on first access.
             */
            public List<MetaFormAttributes> getMetaFormAttributes() {
                if (metaFormAttributes == null) {
                    metaFormAttributes = new ArrayList<>();
                }
                return this.metaFormAttributes;
            }

            /**
             * Gets the value of the type property.
             */
            public String getType() {
                return type;
            }

            /**
             * Sets the value of the type property.
             */
            public void setType(String value) {
                this.type = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "metaAttribute"
            })
            public static class MetaFormAttributes {

                // This list may be empty despite the required flag. The getter creates it on
                // demand.
                @XmlElement(name = "MetaAttribute", required = true)
                protected List<MetaAttributeType> metaAttribute;
                @XmlAttribute(name = "formtype")
                protected String formtype;
                @XmlAttribute(name = "relationname")
                protected String relationname;

                /**
                 * Gets the metaAttribute list, creating it on first access.
                 */
                public List<MetaAttributeType> getMetaAttribute() {
                    if (metaAttribute == null) {
                        metaAttribute = new ArrayList<>();
                    }
                    return this.metaAttribute;
                }

                /**
                 * Gets the value of the formtype property.
                 */
                public String getFormtype() {
                    return formtype;
                }

                /**
                 * Sets the value of the formtype property.
                 */
                public void setFormtype(String value) {
                    this.formtype = value;
                }

                /**
                 * Gets the value of the relationname property.
                 */
                public String getRelationname() {
                    return relationname;
                }

                /**
                 * Sets the value of the relationname property.
                 */
                public void setRelationname(String value) {
                    this.relationname = value;
                }
            }
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OverwriteOriginal {

        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ReallyRemoveExistingNotProvided {

        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "receiver"
    })
    public static class ReportReceiverList {

        @XmlElement(name = "Receiver", required = true)
        protected List<String> receiver;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the receiver list, creating it on first access.
         */
        public List<String> getReceiver() {
            if (receiver == null) {
                receiver = new ArrayList<>();
            }
            return this.receiver;
        }

        /**
         * Gets the value of the enabled property.
         */
        public boolean isEnabled() {
            // Unlike every other enabled flag in this file, a missing enabled attribute here means
            // true. Report receivers are therefore active unless the attribute is explicitly set
            // to false.
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        /**
         * Sets the value of the enabled property.
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class RevisionQuerySettings {

        // RevisionTypes and RevisionAttributeNames are required in the schema but can still be
        // null here. Unmarshalling does not validate them.
        @XmlElement(name = "RevisionTypes", required = true)
        protected RevisionTypes revisionTypes;
        @XmlElement(name = "RevisionAttributeNames", required = true)
        protected RevisionAttributeNames revisionAttributeNames;
        @XmlElement(name = "ResultAttributeNames")
        protected ResultAttributeNames resultAttributeNames;
        // The default of 0 only applies to an empty element. An absent element leaves null, and
        // the getter returns it unchanged.
        @XmlElement(name = "MaxResultToReturn", defaultValue = "0")
        protected Integer maxResultToReturn;

        /**
         * Gets the value of the revisionTypes property.
         */
        public RevisionTypes getRevisionTypes() {
            return revisionTypes;
        }

        /**
         * Sets the value of the revisionTypes property.
         */
        public void setRevisionTypes(RevisionTypes value) {
            this.revisionTypes = value;
        }

        /**
         * Gets the value of the revisionAttributeNames property.
         */
        public RevisionAttributeNames getRevisionAttributeNames() {
            return revisionAttributeNames;
        }

        /**
         * Sets the value of the revisionAttributeNames property.
         */
        public void setRevisionAttributeNames(RevisionAttributeNames value) {
            this.revisionAttributeNames = value;
        }

        /**
         * Gets the value of the resultAttributeNames property.
         */
        public ResultAttributeNames getResultAttributeNames() {
            return resultAttributeNames;
        }

        /**
         * Sets the value of the resultAttributeNames property.
         */
        public void setResultAttributeNames(ResultAttributeNames value) {
            this.resultAttributeNames = value;
        }

        /**
         * Gets the value of the maxResultToReturn property.
         */
        public Integer getMaxResultToReturn() {
            return maxResultToReturn;
        }

        /**
         * Sets the value of the maxResultToReturn property.
         */
        public void setMaxResultToReturn(Integer value) {
            this.maxResultToReturn = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "resultAttributeName"
        })
        public static class ResultAttributeNames {

            @XmlElement(name = "ResultAttributeName")
            protected List<String> resultAttributeName;

            /**
             * Gets the resultAttributeName list, creating it on first access.
             */
            public List<String> getResultAttributeName() {
                if (resultAttributeName == null) {
                    resultAttributeName = new ArrayList<>();
                }
                return this.resultAttributeName;
            }
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "revisionAttributeName"
        })
        public static class RevisionAttributeNames {

            @XmlElement(name = "RevisionAttributeName")
            protected List<RevisionAttributeName> revisionAttributeName;

            /**
             * Gets the revisionAttributeName list, creating it on first access.
             */
            public List<RevisionAttributeName> getRevisionAttributeName() {
                if (revisionAttributeName == null) {
                    revisionAttributeName = new ArrayList<>();
                }
                return this.revisionAttributeName;
            }


            /**
             * <p>Java class for anonymous complex type.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "content"
            })
            public static class RevisionAttributeName {

                // XmlValue maps the element's text to content. That is why the class can hold only
                // attributes besides it, here display.
                @XmlValue
                protected String content;
                // The display attribute is optional. null means it is not set.
                @XmlAttribute(name = "display")
                protected String display;

                /**
                 * Gets the value of the content property.
                 */
                public String getContent() {
                    return content;
                }

                /**
                 * Sets the value of the content property.
                 */
                public void setContent(String value) {
                    this.content = value;
                }

                /**
                 * Gets the value of the display property.
                 */
                public String getDisplay() {
                    return display;
                }

                /**
                 * Sets the value of the display property.
                 */
                public void setDisplay(String value) {
                    this.display = value;
                }
            }
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "revisionType"
        })
        public static class RevisionTypes {

            @XmlElement(name = "RevisionType")
            protected List<String> revisionType;

            /**
             * Gets the revisionType list, creating it on first access.
             */
            public List<String> getRevisionType() {
                if (revisionType == null) {
                    revisionType = new ArrayList<>();
                }
                return this.revisionType;
            }
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "jobNotificationSetting"
    })
    public static class SendJobNotifications {

        @XmlElement(name = "JobNotificationSetting")
        protected List<JobNotificationSetting> jobNotificationSetting;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * Gets the jobNotificationSetting list, creating it on first access.
         */
        public List<JobNotificationSetting> getJobNotificationSetting() {
            if (jobNotificationSetting == null) {
                jobNotificationSetting = new ArrayList<>();
            }
            return this.jobNotificationSetting;
        }

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "content"
        })
        public static class JobNotificationSetting {

            // The text of each JobNotificationSetting element becomes content, and its name
            // attribute becomes name.
            @XmlValue
            protected String content;
            // Name is required in the schema but not checked on unmarshalling.
            @XmlAttribute(name = "name", required = true)
            protected String name;

            /**
             * Gets the value of the content property.
             */
            public String getContent() {
                return content;
            }

            /**
             * Sets the value of the content property.
             */
            public void setContent(String value) {
                this.content = value;
            }

            /**
             * Gets the value of the name property.
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             */
            public void setName(String value) {
                this.name = value;
            }
        }
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "content"
    })
    public static class TemplateProductImport {

        // The element text lands here as a plain string. An empty element gives an empty string,
        // not null.
        @XmlValue
        protected String content;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        @XmlAttribute(name = "copy")
        protected Boolean copy;

        /**
         * Gets the value of the content property.
         */
        public String getContent() {
            return content;
        }

        /**
         * Sets the value of the content property.
         */
        public void setContent(String value) {
            this.content = value;
        }

        /**
         * Gets the value of the enabled property.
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
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * Gets the value of the copy property.
         */
        public boolean isCopy() {
            if (copy == null) {
                return false;
            } else {
                return copy;
            }
        }

        /**
         * Sets the value of the copy property.
         */
        public void setCopy(Boolean value) {
            this.copy = value;
        }
    }

}
