package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The empty propOrder lets the child elements of Pdm appear in any order, so reordering the fields
 * below does not change which documents are accepted. Each child is still bound by its element
 * name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Pdm", propOrder = {
})
public class Pdm {

    // Each nested settings object stays null when its element is missing from the XML. Callers
    // must null-check it before calling isEnabled() or a list getter on it.
    @XmlElement(name = "CustomAttributeMapping")
    protected CustomAttributeMapping customAttributeMapping;
    @XmlElement(name = "MetaUpdate")
    protected MetaUpdate metaUpdate;
    @XmlElement(name = "ReallyRemoveExistingNotProvided")
    protected ReallyRemoveExistingNotProvided reallyRemoveExistingNotProvided;
    @XmlElement(name = "OverwriteOriginal")
    protected OverwriteOriginal overwriteOriginal;
    // The required flag is only enforced when the unmarshaller validates against a schema. Without
    // that, this field can still be null after reading.
    @XmlElement(name = "DocumentRelations", required = true)
    protected DocumentRelations documentRelations;
    // The field initializer covers a missing element. The defaultValue covers an element that is
    // present but empty. The two must stay equal, or absent and empty input will give different
    // results.
    @XmlElement(name = "CreatePartClass", defaultValue = "Item")
    protected String createPartClass = DEFAULT_CREATEPARTCLASS;
    @XmlElement(name = "CreateFastenerPartClass", defaultValue = "WeldPoint")
    protected String createFastenerPartClass = DEFAULT_CREATEFASTENERPARTCLASS;
    @XmlElement(name = "LinkedDrawingHandling")
    protected LinkedDrawingHandling linkedDrawingHandling;
    @XmlElement(name = "LinkedRevisionHandling")
    protected LinkedRevisionHandling linkedRevisionHandling;
    @XmlElement(name = "RevisionQuerySettings")
    protected RevisionQuerySettings revisionQuerySettings;
    @XmlElement(name = "GetMetadataSettings")
    protected GetMetadataSettings getMetadataSettings;
    @XmlElement(name = "ExportWithStateFilter")
    protected ExportWithStateFilterType exportWithStateFilter;
    // The Boolean type keeps null possible, and that null is what the getter returns after
    // setIgnoreRemoveNonExistingDocuments(null).
    @XmlElement(name = "IgnoreRemoveNonExistingDocuments", defaultValue = "false")
    protected Boolean ignoreRemoveNonExistingDocuments = DEFAULT_IGNOREREMOVENONEXISTINGDOCUMENTS;
    @XmlElement(name = "Configuration")
    protected Configuration configuration;
    // This and the following field have no default, so they stay null unless their element is
    // given.
    @XmlElement(name = "StructureCompare3DXRevRuleUid")
    protected String structureCompare3DXRevRuleUid;
    @XmlElement(name = "DocumentRevisionSeparator")
    protected String documentRevisionSeparator;

    // These constants mirror the defaultValue attributes on the fields above, and a change here
    // must be made there too.
    public final static String DEFAULT_CREATEPARTCLASS = "Item";
    public final static String DEFAULT_CREATEFASTENERPARTCLASS = "WeldPoint";
    // This is a boxed Boolean, so it is not a compile-time constant. It is still set before any
    // Pdm is constructed, so the field initializer never sees null.
    public final static Boolean DEFAULT_IGNOREREMOVENONEXISTINGDOCUMENTS = false;

    public CustomAttributeMapping getCustomAttributeMapping() {
        return customAttributeMapping;
    }

    public void setCustomAttributeMapping(CustomAttributeMapping customAttributeMapping) {
        this.customAttributeMapping = customAttributeMapping;
    }

    public MetaUpdate getMetaUpdate() {
        return metaUpdate;
    }

    public void setMetaUpdate(MetaUpdate value) {
        this.metaUpdate = value;
    }

    public ReallyRemoveExistingNotProvided getReallyRemoveExistingNotProvided() {
        return reallyRemoveExistingNotProvided;
    }

    public void setReallyRemoveExistingNotProvided(ReallyRemoveExistingNotProvided value) {
        this.reallyRemoveExistingNotProvided = value;
    }

    public OverwriteOriginal getOverwriteOriginal() {
        return overwriteOriginal;
    }

    public void setOverwriteOriginal(OverwriteOriginal value) {
        this.overwriteOriginal = value;
    }

    public DocumentRelations getDocumentRelations() {
        return documentRelations;
    }

    public void setDocumentRelations(DocumentRelations value) {
        this.documentRelations = value;
    }

    public String getCreatePartClass() {
        return createPartClass;
    }

    public void setCreatePartClass(String value) {
        this.createPartClass = value;
    }

    public String getCreateFastenerPartClass() {
        return createFastenerPartClass;
    }

    public void setCreateFastenerPartClass(String value) {
        this.createFastenerPartClass = value;
    }

    public LinkedDrawingHandling getLinkedDrawingHandling() {
        return linkedDrawingHandling;
    }

    public void setLinkedDrawingHandling(LinkedDrawingHandling value) {
        this.linkedDrawingHandling = value;
    }

    public LinkedRevisionHandling getLinkedRevisionHandling() {
        return linkedRevisionHandling;
    }

    public void setLinkedRevisionHandling(LinkedRevisionHandling value) {
        this.linkedRevisionHandling = value;
    }

    public RevisionQuerySettings getRevisionQuerySettings() {
        return revisionQuerySettings;
    }

    public void setRevisionQuerySettings(RevisionQuerySettings value) {
        this.revisionQuerySettings = value;
    }

    public GetMetadataSettings getGetMetadataSettings() {
        return getMetadataSettings;
    }

    public void setGetMetadataSettings(GetMetadataSettings getMetadataSettings) {
        this.getMetadataSettings = getMetadataSettings;
    }

    public ExportWithStateFilterType getExportWithStateFilter() {
        return exportWithStateFilter;
    }

    public void setExportWithStateFilter(ExportWithStateFilterType value) {
        this.exportWithStateFilter = value;
    }

    // This returns the boxed value unchanged. Unboxing it into a boolean throws a
    // NullPointerException if null was set explicitly.
    public Boolean isIgnoreRemoveNonExistingDocuments() {
        return ignoreRemoveNonExistingDocuments;
    }

    public void setIgnoreRemoveNonExistingDocuments(Boolean value) {
        this.ignoreRemoveNonExistingDocuments = value;
    }

    public Configuration getConfiguration() {
       return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    // This returns null when the element is absent, since the field has no default.
    public String getStructureCompare3DXRevRuleUid() { return structureCompare3DXRevRuleUid; }

    public void setStructureCompare3DXRevRuleUid(String structureCompare3DXRevRuleUid) {
        this.structureCompare3DXRevRuleUid = structureCompare3DXRevRuleUid;
    }

    public String getDocumentRevisionSeparator() {
        return this.documentRevisionSeparator;
    }

    public void setDocumentRevisionSeparator(String value) {
        this.documentRevisionSeparator = value;
    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "modelMapping",
        "updateModel"
    })
    public static class Configuration {

        // The list stays null until it is read through getModelMapping().
        @XmlElement(name = "ModelMapping")
        protected List<ModelMapping> modelMapping;
        // Absent means true here, unlike most switches in this file.
        @XmlElement(name = "UpdateModel", defaultValue = "true")
        protected Boolean updateModel = DEFAULT_UPDATEMODEL;

        public final static Boolean DEFAULT_UPDATEMODEL = true;

        /**
         * Gets the value of the modelMapping property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the modelMapping property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getModelMapping().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ModelMapping }
         *
         *
         */
        public List<ModelMapping> getModelMapping() {
            // The list is created lazily, so after the first call the field is non-null even if
            // the XML had no ModelMapping. An empty list is written back as no elements.
            if (modelMapping == null) {
                modelMapping = new ArrayList<ModelMapping>();
            }
            return this.modelMapping;
        }

        /**
         * Ruft den Wert der updateModel-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         *
         */
        public Boolean isUpdateModel() {
            // This returns a Boolean, not a boolean. It yields null only if setUpdateModel(null)
            // was called, because the field initializer otherwise supplies true.
            return updateModel;
        }

        /**
         * Legt den Wert der updateModel-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setUpdateModel(Boolean value) {
            this.updateModel = value;
        }

        /**
         * <p>Java-Klasse für anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "itemId",
            "revisionRuleUid",
            "revision"
        })
        public static class ModelMapping {

            // ItemId and the name attribute are marked required, while RevisionRuleUid and
            // Revision may each be absent and stay null.
            @XmlElement(name = "ItemId", required = true)
            protected String itemId;
            @XmlElement(name = "RevisionRuleUid")
            protected String revisionRuleUid;
            @XmlElement(name = "Revision")
            protected String revision;
            // This is read from an XML attribute, not a child element.
            @XmlAttribute(name = "name", required = true)
            protected String name;

            /**
             * Ruft den Wert der itemId-Eigenschaft ab.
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

            /**
             * Ruft den Wert der revisionRuleUid-Eigenschaft ab.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getRevisionRuleUid() {
                return revisionRuleUid;
            }

            /**
             * Legt den Wert der revisionRuleUid-Eigenschaft fest.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setRevisionRuleUid(String value) {
                this.revisionRuleUid = value;
            }

            /**
             * Ruft den Wert der revision-Eigenschaft ab.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getRevision() {
                return revision;
            }

            /**
             * Legt den Wert der revision-Eigenschaft fest.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setRevision(String value) {
                this.revision = value;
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
             * Ruft den Wert der name-Eigenschaft ab.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getName() {
                return name;
            }

        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "customObject"
    })
    public static class CustomAttributeMapping {

        @XmlElement(name = "CustomObject")
        protected List<CustomObject> customObject;
        // No initializer is set here, unlike the Pdm fields, so absence is kept as null and is
        // resolved only inside isEnabled().
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // This constant is not read by isEnabled(), which hard-codes the same false. The two must
        // be kept in step by hand.
        public final static Boolean DEFAULT_ENABLED = false;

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
         * {@link CustomObject }
         *
         *
         */
        public List<CustomObject> getCustomObject() {
            // The list is created lazily on first access, so callers always get a live, non-null
            // list that they can add to.
            if (customObject == null) {
                customObject = new ArrayList<CustomObject>();
            }
            return this.customObject;
        }

        /**
         * Ruft den Wert der enabled-Eigenschaft ab; ohne Wert false.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute counts as disabled. Example: <CustomAttributeMapping/>
            // gives false.
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        /**
         * <p>Java-Klasse für anonymous complex type.
         *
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
            // xname, type and mappingtype are required attributes, while createType is optional
            // and null when absent.
            @XmlAttribute(name = "xname", required = true)
            protected String xname;
            @XmlAttribute(name = "createType")
            protected String createType;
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
                // The list is created lazily, as with the other list getters, so an absent element
                // and an empty element look the same to callers.
                if (customAttribute == null) {
                    customAttribute = new ArrayList<CustomAttributeType>();
                }
                return this.customAttribute;
            }

            /**
             * Gets the value of the customFormAttributes property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the customFormAttributes property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getCustomFormAttributes().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link CustomFormAttributes }
             *
             *
             */
            public List<CustomFormAttributes> getCustomFormAttributes() {
                // The list is created lazily, so the field is non-null after the first call.
                if (customFormAttributes == null) {
                    customFormAttributes = new ArrayList<CustomFormAttributes>();
                }
                return this.customFormAttributes;
            }

            /**
             * Ruft den Wert der xname-Eigenschaft ab.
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
             * Ruft den Wert der createType-Eigenschaft ab.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getCreateType() {
                return createType;
            }

            /**
             * Legt den Wert der createType-Eigenschaft fest.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setCreateType(String value) {
                this.createType = value;
            }

            /**
             * Ruft den Wert der type-Eigenschaft ab.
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
             * Legt den Wert der type-Eigenschaft fest.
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
             * Ruft den Wert der mappingtype-Eigenschaft ab.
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
             * <p>Java-Klasse für anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "customAttribute"
            })
            public static class CustomFormAttributes {

                // The required flag is only checked under schema validation. An unvalidated
                // CustomFormAttributes with no children still yields an empty list from the
                // getter.
                @XmlElement(name = "CustomAttribute", required = true)
                protected List<CustomAttributeType> customAttribute;
                // formtype and relationname are both optional and stay null when the attribute is
                // absent.
                @XmlAttribute(name = "formtype")
                protected String formtype;
                @XmlAttribute(name = "relationname")
                protected String relationname;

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
                    // The list is created lazily on first access.
                    if (customAttribute == null) {
                        customAttribute = new ArrayList<CustomAttributeType>();
                    }
                    return this.customAttribute;
                }

                /**
                 * Ruft den Wert der formtype-Eigenschaft ab.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getFormtype() {
                    return formtype;
                }

                /**
                 * Legt den Wert der formtype-Eigenschaft fest.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setFormtype(String value) {
                    this.formtype = value;
                }

                /**
                 * Ruft den Wert der relationname-Eigenschaft ab.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getRelationname() {
                    return relationname;
                }

                /**
                 * Legt den Wert der relationname-Eigenschaft fest.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setRelationname(String value) {
                    this.relationname = value;
                }

            }

        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "relation"
    })
    public static class DocumentRelations {

        // Entries are plain strings, kept in document order.
        @XmlElement(name = "Relation")
        protected List<String> relation;

        /**
         * Gets the value of the relation property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the relation property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRelation().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getRelation() {
            // The list is created lazily, so an empty DocumentRelations element gives an empty
            // list, not null.
            if (relation == null) {
                relation = new ArrayList<String>();
            }
            return this.relation;
        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "resultAttributeNames"
    })
    public static class GetMetadataSettings {

        // Each entry carries its own optional pdmType. This nested ResultAttributeNames is a
        // different type from RevisionQuerySettings.ResultAttributeNames, which has no pdmType.
        @XmlElement(name = "ResultAttributeNames")
        protected List<ResultAttributeNames> resultAttributeNames;

        /**
         * Gets the value of the resultAttributeNames property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the resultAttributeNames property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getResultAttributeNames().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ResultAttributeNames }
         *
         *
         */
        public List<ResultAttributeNames> getResultAttributeNames() {
            // The list is created lazily on first access.
            if (resultAttributeNames == null) {
                resultAttributeNames = new ArrayList<ResultAttributeNames>();
            }
            return this.resultAttributeNames;
        }

        /**
         * <p>Java-Klasse für anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "resultAttributeName"
        })
        public static class ResultAttributeNames {

            @XmlElement(name = "ResultAttributeName")
            protected List<String> resultAttributeName;
            // This stays null when the attribute is absent.
            @XmlAttribute(name = "pdmType")
            protected String pdmType;

            /**
             * Gets the value of the resultAttributeName property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the resultAttributeName property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getResultAttributeName().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             */
            public List<String> getResultAttributeName() {
                // The list is created lazily on first access.
                if (resultAttributeName == null) {
                    resultAttributeName = new ArrayList<String>();
                }
                return this.resultAttributeName;
            }

            /**
             * Ruft den Wert der pdmType-Eigenschaft ab.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getPdmType() {
                return pdmType;
            }

            /**
             * Legt den Wert der pdmType-Eigenschaft fest.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setPdmType(String value) {
                this.pdmType = value;
            }

        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "linkedDrawingDocumentType",
        "linkedDrawingDocumentRelationType"
    })
    public static class LinkedDrawingHandling {

        // Both strings are marked required, but without schema validation either can be null even
        // when enabled is true.
        @XmlElement(name = "LinkedDrawingDocumentType", required = true)
        protected String linkedDrawingDocumentType;
        @XmlElement(name = "LinkedDrawingDocumentRelationType", required = true)
        protected String linkedDrawingDocumentRelationType;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // isEnabled() hard-codes this same default instead of reading the constant.
        public final static Boolean DEFAULT_ENABLED = false;

        /**
         * Ruft den Wert der linkedDrawingDocumentType-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getLinkedDrawingDocumentType() {
            return linkedDrawingDocumentType;
        }

        /**
         * Legt den Wert der linkedDrawingDocumentType-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setLinkedDrawingDocumentType(String value) {
            this.linkedDrawingDocumentType = value;
        }

        /**
         * Ruft den Wert der linkedDrawingDocumentRelationType-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getLinkedDrawingDocumentRelationType() {
            return linkedDrawingDocumentRelationType;
        }

        /**
         * Legt den Wert der linkedDrawingDocumentRelationType-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setLinkedDrawingDocumentRelationType(String value) {
            this.linkedDrawingDocumentRelationType = value;
        }

        /**
         * Ruft den Wert der enabled-Eigenschaft ab; ohne Wert false.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute means disabled.
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * Legt den Wert der enabled-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "linkType"
    })
    public static class LinkedRevisionHandling {

        // The required flag is not enforced without validation. The getter still returns an empty
        // list when no LinkType is given.
        @XmlElement(name = "LinkType", required = true)
        protected List<String> linkType;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // isEnabled() hard-codes this same default instead of reading the constant.
        public final static Boolean DEFAULT_ENABLED = false;

        /**
         * Gets the value of the linkType property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the linkType property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getLinkType().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getLinkType() {
            // The list is created lazily on first access.
            if (linkType == null) {
                linkType = new ArrayList<String>();
            }
            return this.linkType;
        }

        /**
         * Ruft den Wert der enabled-Eigenschaft ab; ohne Wert false.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute means disabled.
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * Legt den Wert der enabled-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "metaObject"
    })
    public static class MetaUpdate {

        // Each MetaObject is keyed by its required type attribute. Duplicates are kept as separate
        // entries in document order.
        @XmlElement(name = "MetaObject")
        protected List<MetaObject> metaObject;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        // isEnabled() hard-codes this same default instead of reading the constant.
        public final static Boolean DEFAULT_ENABLED = false;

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
         * {@link MetaObject }
         *
         *
         */
        public List<MetaObject> getMetaObject() {
            // The list is created lazily on first access.
            if (metaObject == null) {
                metaObject = new ArrayList<MetaObject>();
            }
            return this.metaObject;
        }

        /**
         * Ruft den Wert der enabled-Eigenschaft ab; ohne Wert false.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute means disabled.
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * Legt den Wert der enabled-Eigenschaft fest.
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
         * <p>Java-Klasse für anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "metaAttribute",
            "metaFormAttributes"
        })
        public static class MetaObject {

            // Attributes given directly on the object and attributes grouped by form are held in
            // separate lists.
            @XmlElement(name = "MetaAttribute")
            protected List<MetaAttributeType> metaAttribute;
            @XmlElement(name = "MetaFormAttributes")
            protected List<MetaFormAttributes> metaFormAttributes;
            @XmlAttribute(name = "type", required = true)
            protected String type;

            /**
             * Gets the value of the metaAttribute property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the metaAttribute property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getMetaAttribute().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link MetaAttributeType }
             *
             *
             */
            public List<MetaAttributeType> getMetaAttribute() {
                // The list is created lazily on first access.
                if (metaAttribute == null) {
                    metaAttribute = new ArrayList<MetaAttributeType>();
                }
                return this.metaAttribute;
            }

            /**
             * Gets the value of the metaFormAttributes property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the metaFormAttributes property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getMetaFormAttributes().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link MetaFormAttributes }
             *
             *
             */
            public List<MetaFormAttributes> getMetaFormAttributes() {
                // The list is created lazily on first access.
                if (metaFormAttributes == null) {
                    metaFormAttributes = new ArrayList<MetaFormAttributes>();
                }
                return this.metaFormAttributes;
            }

            /**
             * Ruft den Wert der type-Eigenschaft ab.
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
             * Legt den Wert der type-Eigenschaft fest.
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
             * <p>Java-Klasse für anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "metaAttribute"
            })
            public static class MetaFormAttributes {

                // The required flag is only enforced under schema validation.
                @XmlElement(name = "MetaAttribute", required = true)
                protected List<MetaAttributeType> metaAttribute;
                @XmlAttribute(name = "formtype")
                protected String formtype;
                @XmlAttribute(name = "relationname")
                protected String relationname;

                /**
                 * Gets the value of the metaAttribute property.
                 *
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the metaAttribute property.
                 *
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getMetaAttribute().add(newItem);
                 * </pre>
                 *
                 *
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link MetaAttributeType }
                 *
                 *
                 */
                public List<MetaAttributeType> getMetaAttribute() {
                    // The list is created lazily on first access.
                    if (metaAttribute == null) {
                        metaAttribute = new ArrayList<MetaAttributeType>();
                    }
                    return this.metaAttribute;
                }

                /**
                 * Ruft den Wert der formtype-Eigenschaft ab.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getFormtype() {
                    return formtype;
                }

                /**
                 * Legt den Wert der formtype-Eigenschaft fest.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setFormtype(String value) {
                    this.formtype = value;
                }

                /**
                 * Ruft den Wert der relationname-Eigenschaft ab.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getRelationname() {
                    return relationname;
                }

                /**
                 * Legt den Wert der relationname-Eigenschaft fest.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setRelationname(String value) {
                    this.relationname = value;
                }

            }

        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OverwriteOriginal {

        /**
         * This element carries only an attribute and has no content.
         */
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        /**
         * This is the one enabled switch that defaults to true. Example: <OverwriteOriginal/>
         * gives isEnabled() == true.
         */
        public final static Boolean DEFAULT_ENABLED = true;

        /**
         * Ruft den Wert der enabled-Eigenschaft ab; ohne Wert true.
         *
         */
        public boolean isEnabled() {
            // A missing attribute falls back to true here, not false as in the sibling classes.
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        /**
         * Legt den Wert der enabled-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ReallyRemoveExistingNotProvided {

        @XmlAttribute(name = "enabled")
        protected Boolean enabled;

        public final static Boolean DEFAULT_ENABLED = false;

        /**
         * Ruft den Wert der enabled-Eigenschaft ab; ohne Wert false.
         *
         */
        public boolean isEnabled() {
            // A missing enabled attribute means disabled. The whole element being absent leaves
            // the Pdm field null, which callers must check first.
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        /**
         * Legt den Wert der enabled-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         *
         */
        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }

    /**
     * <p>Java-Klasse für anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class RevisionQuerySettings {

        // The empty propOrder here again lets the four children appear in any order.
        @XmlElement(name = "RevisionTypes", required = true)
        protected RevisionTypes revisionTypes;
        @XmlElement(name = "RevisionAttributeNames", required = true)
        protected RevisionAttributeNames revisionAttributeNames;
        @XmlElement(name = "ResultAttributeNames")
        protected ResultAttributeNames resultAttributeNames;
        // The initializer and the defaultValue must stay equal so that absent and empty elements
        // both give 0.
        @XmlElement(name = "MaxResultToReturn", defaultValue = "0")
        protected Integer maxResultToReturn = DEFAULT_MAXRESULTTORETURN;

        // This is a boxed Integer. setMaxResultToReturn(null) leaves getMaxResultToReturn()
        // returning null.
        public final static Integer DEFAULT_MAXRESULTTORETURN = 0;

        /**
         * Ruft den Wert der revisionTypes-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link RevisionTypes }
         *
         */
        public RevisionTypes getRevisionTypes() {
            return revisionTypes;
        }

        /**
         * Legt den Wert der revisionTypes-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link RevisionTypes }
         *
         */
        public void setRevisionTypes(RevisionTypes value) {
            this.revisionTypes = value;
        }

        /**
         * Ruft den Wert der revisionAttributeNames-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link RevisionAttributeNames }
         *
         */
        public RevisionAttributeNames getRevisionAttributeNames() {
            return revisionAttributeNames;
        }

        /**
         * Legt den Wert der revisionAttributeNames-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link RevisionAttributeNames }
         *
         */
        public void setRevisionAttributeNames(RevisionAttributeNames value) {
            this.revisionAttributeNames = value;
        }

        /**
         * Ruft den Wert der resultAttributeNames-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link ResultAttributeNames }
         *
         */
        public ResultAttributeNames getResultAttributeNames() {
            return resultAttributeNames;
        }

        /**
         * Legt den Wert der resultAttributeNames-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link ResultAttributeNames }
         *
         */
        public void setResultAttributeNames(ResultAttributeNames value) {
            this.resultAttributeNames = value;
        }

        /**
         * Ruft den Wert der maxResultToReturn-Eigenschaft ab.
         *
         * @return
         *     possible object is
         *     {@link Integer }
         *
         */
        public Integer getMaxResultToReturn() {
            // This returns the boxed value, which is null only after an explicit null was set.
            return maxResultToReturn;
        }

        /**
         * Legt den Wert der maxResultToReturn-Eigenschaft fest.
         *
         * @param value
         *     allowed object is
         *     {@link Integer }
         *
         */
        public void setMaxResultToReturn(Integer value) {
            this.maxResultToReturn = value;
        }

        /**
         * <p>Java-Klasse für anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "resultAttributeName"
        })
        public static class ResultAttributeNames {

            @XmlElement(name = "ResultAttributeName")
            protected List<String> resultAttributeName;

            /**
             * Gets the value of the resultAttributeName property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the resultAttributeName property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getResultAttributeName().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             */
            public List<String> getResultAttributeName() {
                // The list is created lazily on first access.
                if (resultAttributeName == null) {
                    resultAttributeName = new ArrayList<String>();
                }
                return this.resultAttributeName;
            }

        }

        /**
         * <p>Java-Klasse für anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "revisionAttributeName"
        })
        public static class RevisionAttributeNames {

            @XmlElement(name = "RevisionAttributeName")
            protected List<RevisionAttributeName> revisionAttributeName;

            /**
             * Gets the value of the revisionAttributeName property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the revisionAttributeName property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getRevisionAttributeName().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName }
             *
             *
             */
            public List<RevisionAttributeName> getRevisionAttributeName() {
                // The list is created lazily on first access.
                if (revisionAttributeName == null) {
                    revisionAttributeName = new ArrayList<RevisionAttributeName>();
                }
                return this.revisionAttributeName;
            }

            /**
             * <p>Java-Klasse für anonymous complex type.
             *
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "content"
            })
            public static class RevisionAttributeName {

                // The element's text content maps here, and the display attribute sits alongside
                // it. Example: <RevisionAttributeName display="x">y</RevisionAttributeName> gives
                // content "y" and display "x".
                @XmlValue
                protected String content;
                // display is optional and stays null when the attribute is absent.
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
                 * Ruft den Wert der display-Eigenschaft ab.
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
                 * Legt den Wert der display-Eigenschaft fest.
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

        /**
         * <p>Java-Klasse für anonymous complex type.
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "revisionType"
        })
        public static class RevisionTypes {

            @XmlElement(name = "RevisionType")
            protected List<String> revisionType;

            /**
             * Gets the value of the revisionType property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the revisionType property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getRevisionType().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link String }
             *
             *
             */
            public List<String> getRevisionType() {
                // The list is created lazily, so a RevisionTypes element with no children gives an
                // empty list.
                if (revisionType == null) {
                    revisionType = new ArrayList<String>();
                }
                return this.revisionType;
            }

        }

    }

}
