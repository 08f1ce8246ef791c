/*
 * Binds the Conversion section of an XML settings document to a tree of Java objects through
 * Jakarta XML Binding annotations. Unmarshalling creates each object with its no-argument
 * constructor, so field initializers supply defaults for elements that are missing, and then fills
 * the protected fields straight from elements, attributes and text content. Each nested static
 * class models one anonymous sub-element, and several contain further nested classes, so the
 * object graph follows the XML nesting. Program code reads the result through the accessors:
 * Boolean element flags come back as wrappers, attribute flags come back as primitives with a
 * built-in fallback, and repeated elements come back as live lists created on first access.
 */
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
 * FIELD access makes the binder read and write the protected fields directly and bypass the
 * accessors, so logic added to a setter or getter never runs during unmarshalling or marshalling.
 * An empty propOrder declares the children unordered, as in an xs:all group: any of them may
 * appear in any order, each at most once. Other code presumably reaches this element through a
 * parent settings object that holds a Conversion instance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Conversion", propOrder = {

})
public class Conversion {

    // Two defaults cooperate here. The initializer gives false when the element is missing,
    // because the binder constructs the object before filling it. The defaultValue gives false
    // when the element is present but empty. Traced: no element gives false, an empty
    // DisablePdmImportSkipNotModified element gives false, and text true gives true. The
    // initializer may read a constant declared further down because class initialization finishes
    // before any instance exists.
    @XmlElement(name = "DisablePdmImportSkipNotModified", defaultValue = "false")
    protected Boolean disablePdmImportSkipNotModified = Conversion.DEFAULT_DISABLEPDMIMPORTSKIPNOTMODIFIED;
    // The field has no initializer, so it stays null when the element is missing. Callers must
    // test for null before they call isEnabled. An element present without its enabled attribute
    // reads as false.
    @XmlElement(name = "IgnoreNon3DPartGeometries")
    protected Conversion.IgnoreNon3DPartGeometries ignoreNon3DPartGeometries;
    // Null when the element is missing. When the element is present, the mapping entries sit in
    // its lazily created list and its own enabled attribute falls back to false.
    @XmlElement(name = "V6MaturityToPdmStatusMappingList")
    protected Conversion.V6MaturityToPdmStatusMappingList v6MaturityToPdmStatusMappingList;
    // Holds the lifecycle entries keyed by the pdmtyp and pdmsubtyp attributes. It is null when
    // the element is missing, and an element without the attribute counts as disabled.
    @XmlElement(name = "V6LifecycleForPdmTypeMappingList")
    protected Conversion.V6LifecycleForPdmTypeMappingList v6LifecycleForPdmTypeMappingList;
    // Holds the mapping in the reverse direction of v6MaturityToPdmStatusMappingList. It is a
    // separate class with the same attribute set, so a change to one entry shape does not carry
    // over to the other.
    @XmlElement(name = "PdmStatusToV6MaturityMappingList")
    protected Conversion.PdmStatusToV6MaturityMappingList pdmStatusToV6MaturityMappingList;
    // Null when the element is missing. When present, it carries an enabled flag that falls back
    // to false and an ordered list of extra status update rules.
    @XmlElement(name = "PdmStatusUpdateHandling")
    protected Conversion.PdmStatusUpdateHandling pdmStatusUpdateHandling;
    // Uses the same two-layer default as disablePdmImportSkipNotModified: false when the element
    // is missing, and false when it is present but empty.
    @XmlElement(name = "UseXidFromOccId", defaultValue = "false")
    protected Boolean useXidFromOccId = Conversion.DEFAULT_USEXIDFROMOCCID;
    // Null when the element is missing. Its two children are bound by their field names and not
    // through explicit element annotations, as the nested class shows.
    @XmlElement(name = "RevisionCleanupForPdm")
    protected Conversion.RevisionCleanupForPdm revisionCleanupForPdm;
    // Null when the element is missing. The owner and group attributes have no defaults, so either
    // one can be null even when the object exists.
    @XmlElement(name = "UserMappingForPdm")
    protected Conversion.UserMappingForPdm userMappingForPdm;
    // The required flag only shapes the schema generated from these classes. Unless a Schema is
    // set on the unmarshaller, a document without this element loads without error and leaves the
    // field null.
    @XmlElement(name = "V6PdmFileType", required = true)
    protected Conversion.V6PdmFileType v6PdmFileType;
    // Also marked required, and it behaves the same way: it is null after unmarshalling a document
    // that lacks it, unless schema validation is switched on.
    @XmlElement(name = "PdmV6FileType", required = true)
    protected Conversion.PdmV6FileType pdmV6FileType;
    // Null when the element is missing. When present, its enabled flag and the enabled flag of
    // each individual check are separate attributes, and none of these getters combines them.
    @XmlElement(name = "PdmExportValidation")
    protected Conversion.PdmExportValidation pdmExportValidation;
    // Null when the element is missing. The nested class has no enabled attribute, so its presence
    // is the only on/off signal at this level.
    @XmlElement(name = "PdmImportValidation")
    protected Conversion.PdmImportValidation pdmImportValidation;
    // Marked required, but the field is still null after unmarshalling a document without it
    // unless a schema validates the input.
    @XmlElement(name = "Projects", required = true)
    protected Conversion.Projects projects;
    // nillable lets the element appear as xsi:nil, which unmarshals to null. A null field marshals
    // back as a nil element rather than being left out. Because the nested enabled flag falls back
    // to true, an element present without attributes reads as enabled, while a missing or nil
    // element leaves no object to ask.
    @XmlElement(name = "SetTimeModified", nillable = true)
    protected Conversion.SetTimeModified setTimeModified;
    // Null when the element is missing. When present, the extensions sit in a live list that keeps
    // document order and any duplicates.
    @XmlElement(name = "SharedFileTypeExtensions")
    protected Conversion.SharedFileTypeExtensions sharedFileTypeExtensions;
    // Wraps the file reference text together with a replaceWithDummy attribute. It is null when
    // the element is missing.
    @XmlElement(name = "ExclusionListFile")
    protected Conversion.ExclusionListFile exclusionListFile;
    // A plain String whose anyURI type only affects the generated schema. The text is kept as
    // written and is not parsed or checked as a URI here.
    @XmlElement(name = "ExclusionCATProductsListFile")
    @XmlSchemaType(name = "anyURI")
    protected String exclusionCATProductsListFile;
    // Wraps a file reference as text together with a removeTimeStamp attribute that falls back to
    // false. It is null when the element is missing.
    @XmlElement(name = "TimeModifiedExclusionListFile")
    protected Conversion.TimeModifiedExclusionListFile timeModifiedExclusionListFile;
    // nillable, like setTimeModified: an xsi:nil element and a missing element both leave null. A
    // null field marshals as a nil element instead of being dropped.
    @XmlElement(name = "DummyProductData", nillable = true)
    protected Conversion.DummyProductData dummyProductData;
    // Null when the element is missing. When present, only disabled="true" turns processing off,
    // because a missing attribute falls back to false.
    @XmlElement(name = "CoexistenceXpdmXmlProcessing")
    protected Conversion.CoexistenceXpdmXmlProcessing coexistenceXpdmXmlProcessing;
    // Uses the same two-layer default, false when the element is missing or empty.
    @XmlElement(name = "RenameDuplicateInstanceNames", defaultValue = "false")
    protected Boolean renameDuplicateInstanceNames = Conversion.DEFAULT_RENAMEDUPLICATEINSTANCENAMES;
    // Defaults to true, unlike most flags here. A missing element and an empty element both read
    // as true, and only explicit text false turns it off.
    @XmlElement(name = "CopyInstanceOrderNumberToV6", defaultValue = "true")
    protected Boolean copyInstanceOrderNumberToV6 = Conversion.DEFAULT_COPYINSTANCEORDERNUMBERTOV6;
    // An enum bound from string text with no initializer or defaultValue. It is null when the
    // element is missing, and callers must choose their own fallback.
    @XmlElement(name = "ReconciliationMode")
    @XmlSchemaType(name = "string")
    protected ReconciliationModeType reconciliationMode;
    // Null when the element is missing. When present, its text content and enabled flag are kept
    // independently, so the content survives even while enabled is false.
    @XmlElement(name = "FolderNamingConcatenation")
    protected Conversion.FolderNamingConcatenation folderNamingConcatenation;
    // Null when the element is missing. When present, it holds a required Default mapping plus
    // per-type overrides in document order.
    @XmlElement(name = "PartNumberMapping")
    protected Conversion.PartNumberMapping partNumberMapping;
    // Defaults to true through both the initializer and defaultValue. Only explicit text false
    // disables it.
    @XmlElement(name = "UpdateCLOCInformationFrom3DX", defaultValue = "true")
    protected Boolean updateCLOCInformationFrom3DX = Conversion.DEFAULT_UPDATECLOCINFORMATIONFROM3DX;
    // Space-separated numbers held as one unparsed String. The same literal appears in the
    // initializer, in defaultValue and in DEFAULT_CLOCINFORMATIONV6MASTER, so changing the default
    // means editing all three places. A missing or empty element yields the default.
    @XmlElement(name = "CLOCInformationV6Master", defaultValue = "2 5 6 7 9 10")
    protected String clocInformationV6Master = "2 5 6 7 9 10";
    // Same scheme as clocInformationV6Master with its own literal. The initializer, defaultValue
    // and DEFAULT_CLOCINFORMATIONV5MASTER each repeat it.
    @XmlElement(name = "CLOCInformationV5Master", defaultValue = "1 3 8")
    protected String clocInformationV5Master = "1 3 8";
    // Uses the two-layer default, false when the element is missing or empty.
    @XmlElement(name = "HandleAuxFileAsMainFile", defaultValue = "false")
    protected Boolean handleAuxFileAsMainFile = Conversion.DEFAULT_HANDLEAUXFILEASMAINFILE;
    // Uses the two-layer default, false when the element is missing or empty. Only explicit text
    // true enables it.
    @XmlElement(name = "OverwriteReleasedWithForce", defaultValue = "false")
    protected Boolean overwriteReleasedWithForce = Conversion.DEFAULT_OVERWRITERELEASEDWITHFORCE;
    // Null when the element is missing. When present, it has separate V6ToPdm and PdmToV6 lists
    // plus an enabled flag that falls back to false.
    @XmlElement(name = "TypeMapping")
    protected Conversion.TypeMapping typeMapping;
    // Null when the element is missing. When present, it holds the type names as a live list of
    // strings.
    @XmlElement(name = "Part3DTypeList")
    protected Conversion.Part3DTypeList part3DTypeList;
    // Null when the element is missing. When present, it has two independent flags, enabled and
    // removeFromNotMappedProjects, both falling back to false.
    @XmlElement(name = "V6CollaborativeSpaceToPdmProjectMapping")
    protected Conversion.V6CollaborativeSpaceToPdmProjectMapping v6CollaborativeSpaceToPdmProjectMapping;
    // Null when the element is missing. The nested object carries its own element default for
    // ConvertToAssembly.
    @XmlElement(name = "Fastener")
    protected Conversion.Fastener fastener;
    // Null when the element is missing. When present, the entries are UnitConversion objects in
    // document order.
    @XmlElement(name = "UnitConversionDefinition")
    protected Conversion.UnitConversionDefinition unitConversionDefinition;
    // These Boolean constants are boxed objects assigned during class initialization, not
    // compile-time constants, and the instance field initializers above read them. The two String
    // constants further down are compile-time constants and get inlined wherever they are used.
    public static final Boolean DEFAULT_DISABLEPDMIMPORTSKIPNOTMODIFIED = false;
    public static final Boolean DEFAULT_USEXIDFROMOCCID = false;
    public static final Boolean DEFAULT_RENAMEDUPLICATEINSTANCENAMES = false;
    public static final Boolean DEFAULT_COPYINSTANCEORDERNUMBERTOV6 = true;
    public static final Boolean DEFAULT_UPDATECLOCINFORMATIONFROM3DX = true;
    public static final String DEFAULT_CLOCINFORMATIONV6MASTER = "2 5 6 7 9 10";
    public static final String DEFAULT_CLOCINFORMATIONV5MASTER = "1 3 8";
    public static final Boolean DEFAULT_HANDLEAUXFILEASMAINFILE = false;
    public static final Boolean DEFAULT_OVERWRITERELEASEDWITHFORCE = false;

    // Returns the wrapper, not a primitive. After setDisablePdmImportSkipNotModified(null) the
    // result is null, so a caller that unboxes it must handle that case.
    public Boolean isDisablePdmImportSkipNotModified() {
        return disablePdmImportSkipNotModified;
    }

    // Storing null makes marshalling leave the element out. Reading that output back restores
    // false through the field initializer, so null does not survive a round trip.
    public void setDisablePdmImportSkipNotModified(Boolean value) {
        this.disablePdmImportSkipNotModified = value;
    }

    // Returns the live nested object or null. Changes made through the returned object change this
    // tree directly.
    public Conversion.IgnoreNon3DPartGeometries getIgnoreNon3DPartGeometries() {
        return ignoreNon3DPartGeometries;
    }

    public void setIgnoreNon3DPartGeometries(Conversion.IgnoreNon3DPartGeometries value) {
        this.ignoreNon3DPartGeometries = value;
    }

    // Returns the shared list holder or null. Entries are added through its
    // getV6MaturityToPdmStatusMapping list and not through a setter.
    public Conversion.V6MaturityToPdmStatusMappingList getV6MaturityToPdmStatusMappingList() {
        return v6MaturityToPdmStatusMappingList;
    }

    public void setV6MaturityToPdmStatusMappingList(Conversion.V6MaturityToPdmStatusMappingList value) {
        this.v6MaturityToPdmStatusMappingList = value;
    }

    public Conversion.V6LifecycleForPdmTypeMappingList getV6LifecycleForPdmTypeMappingList() {
        return v6LifecycleForPdmTypeMappingList;
    }

    public void setV6LifecycleForPdmTypeMappingList(Conversion.V6LifecycleForPdmTypeMappingList value) {
        this.v6LifecycleForPdmTypeMappingList = value;
    }

    public Conversion.PdmStatusToV6MaturityMappingList getPdmStatusToV6MaturityMappingList() {
        return pdmStatusToV6MaturityMappingList;
    }

    public void setPdmStatusToV6MaturityMappingList(Conversion.PdmStatusToV6MaturityMappingList value) {
        this.pdmStatusToV6MaturityMappingList = value;
    }

    public Conversion.PdmStatusUpdateHandling getPdmStatusUpdateHandling() {
        return pdmStatusUpdateHandling;
    }

    public void setPdmStatusUpdateHandling(Conversion.PdmStatusUpdateHandling value) {
        this.pdmStatusUpdateHandling = value;
    }

    // Returns the wrapper, which can be null after an explicit setUseXidFromOccId(null), even
    // though the initializer never leaves it null.
    public Boolean isUseXidFromOccId() {
        return useXidFromOccId;
    }

    public void setUseXidFromOccId(Boolean value) {
        this.useXidFromOccId = value;
    }

    public Conversion.RevisionCleanupForPdm getRevisionCleanupForPdm() {
        return revisionCleanupForPdm;
    }

    public void setRevisionCleanupForPdm(Conversion.RevisionCleanupForPdm value) {
        this.revisionCleanupForPdm = value;
    }

    public Conversion.UserMappingForPdm getUserMappingForPdm() {
        return userMappingForPdm;
    }

    public void setUserMappingForPdm(Conversion.UserMappingForPdm value) {
        this.userMappingForPdm = value;
    }

    // Can return null after unmarshalling a document without the element, despite required=true,
    // when no schema validation is set.
    public Conversion.V6PdmFileType getV6PdmFileType() {
        return v6PdmFileType;
    }

    public void setV6PdmFileType(Conversion.V6PdmFileType value) {
        this.v6PdmFileType = value;
    }

    public Conversion.PdmV6FileType getPdmV6FileType() {
        return pdmV6FileType;
    }

    public void setPdmV6FileType(Conversion.PdmV6FileType value) {
        this.pdmV6FileType = value;
    }

    public Conversion.PdmExportValidation getPdmExportValidation() {
        return pdmExportValidation;
    }

    public void setPdmExportValidation(Conversion.PdmExportValidation value) {
        this.pdmExportValidation = value;
    }

    public Conversion.PdmImportValidation getPdmImportValidation() {
        return pdmImportValidation;
    }

    public void setPdmImportValidation(Conversion.PdmImportValidation value) {
        this.pdmImportValidation = value;
    }

    // Returns null when Projects is missing and the unmarshaller has no schema. Callers reading
    // getDefaultProject need that null check first.
    public Conversion.Projects getProjects() {
        return projects;
    }

    public void setProjects(Conversion.Projects value) {
        this.projects = value;
    }

    // Returns null both for a missing element and for an xsi:nil element, so the two cases cannot
    // be told apart here.
    public Conversion.SetTimeModified getSetTimeModified() {
        return setTimeModified;
    }

    public void setSetTimeModified(Conversion.SetTimeModified value) {
        this.setTimeModified = value;
    }

    public Conversion.SharedFileTypeExtensions getSharedFileTypeExtensions() {
        return sharedFileTypeExtensions;
    }

    public void setSharedFileTypeExtensions(Conversion.SharedFileTypeExtensions value) {
        this.sharedFileTypeExtensions = value;
    }

    public Conversion.ExclusionListFile getExclusionListFile() {
        return exclusionListFile;
    }

    public void setExclusionListFile(Conversion.ExclusionListFile value) {
        this.exclusionListFile = value;
    }

    // Returns the reference text exactly as it appeared in the document, with no resolution
    // against any base location.
    public String getExclusionCATProductsListFile() {
        return exclusionCATProductsListFile;
    }

    public void setExclusionCATProductsListFile(String value) {
        this.exclusionCATProductsListFile = value;
    }

    public Conversion.TimeModifiedExclusionListFile getTimeModifiedExclusionListFile() {
        return timeModifiedExclusionListFile;
    }

    public void setTimeModifiedExclusionListFile(Conversion.TimeModifiedExclusionListFile value) {
        this.timeModifiedExclusionListFile = value;
    }

    public Conversion.DummyProductData getDummyProductData() {
        return dummyProductData;
    }

    public void setDummyProductData(Conversion.DummyProductData value) {
        this.dummyProductData = value;
    }

    public Conversion.CoexistenceXpdmXmlProcessing getCoexistenceXpdmXmlProcessing() {
        return coexistenceXpdmXmlProcessing;
    }

    public void setCoexistenceXpdmXmlProcessing(Conversion.CoexistenceXpdmXmlProcessing value) {
        this.coexistenceXpdmXmlProcessing = value;
    }

    // Returns the wrapper; null only appears if a caller stored null through the setter.
    public Boolean isRenameDuplicateInstanceNames() {
        return renameDuplicateInstanceNames;
    }

    public void setRenameDuplicateInstanceNames(Boolean value) {
        this.renameDuplicateInstanceNames = value;
    }

    // Returns true by default. A caller that unboxes it must still handle a null stored through
    // setCopyInstanceOrderNumberToV6.
    public Boolean isCopyInstanceOrderNumberToV6() {
        return copyInstanceOrderNumberToV6;
    }

    public void setCopyInstanceOrderNumberToV6(Boolean value) {
        this.copyInstanceOrderNumberToV6 = value;
    }

    // Returns null whenever ReconciliationMode was missing. No default value is supplied at this
    // level.
    public ReconciliationModeType getReconciliationMode() {
        return reconciliationMode;
    }

    public void setReconciliationMode(ReconciliationModeType value) {
        this.reconciliationMode = value;
    }

    public Conversion.FolderNamingConcatenation getFolderNamingConcatenation() {
        return folderNamingConcatenation;
    }

    public void setFolderNamingConcatenation(Conversion.FolderNamingConcatenation value) {
        this.folderNamingConcatenation = value;
    }

    public Conversion.PartNumberMapping getPartNumberMapping() {
        return partNumberMapping;
    }

    public void setPartNumberMapping(Conversion.PartNumberMapping value) {
        this.partNumberMapping = value;
    }

    public Boolean isUpdateCLOCInformationFrom3DX() {
        return updateCLOCInformationFrom3DX;
    }

    public void setUpdateCLOCInformationFrom3DX(Boolean value) {
        this.updateCLOCInformationFrom3DX = value;
    }

    // Returns the raw string. Splitting on spaces is left to the caller: the default splits into
    // six tokens, and the V5 default splits into three.
    public String getCLOCInformationV6Master() {
        return clocInformationV6Master;
    }

    public void setCLOCInformationV6Master(String value) {
        this.clocInformationV6Master = value;
    }

    // Returns the raw space-separated string, which is the default unless the document or a setter
    // supplied another value.
    public String getCLOCInformationV5Master() {
        return clocInformationV5Master;
    }

    public void setCLOCInformationV5Master(String value) {
        this.clocInformationV5Master = value;
    }

    // Returns the wrapper, which is false by default and null only after
    // setHandleAuxFileAsMainFile(null).
    public Boolean isHandleAuxFileAsMainFile() {
        return handleAuxFileAsMainFile;
    }

    public void setHandleAuxFileAsMainFile(Boolean value) {
        this.handleAuxFileAsMainFile = value;
    }

    // Returns the wrapper, which is false by default and null only after
    // setOverwriteReleasedWithForce(null).
    public Boolean isOverwriteReleasedWithForce() {
        return overwriteReleasedWithForce;
    }

    public void setOverwriteReleasedWithForce(Boolean value) {
        this.overwriteReleasedWithForce = value;
    }

    public Conversion.TypeMapping getTypeMapping() {
        return typeMapping;
    }

    public void setTypeMapping(Conversion.TypeMapping value) {
        this.typeMapping = value;
    }

    public Conversion.Part3DTypeList getPart3DTypeList() {
        return part3DTypeList;
    }

    public void setPart3DTypeList(Conversion.Part3DTypeList value) {
        this.part3DTypeList = value;
    }

    public Conversion.V6CollaborativeSpaceToPdmProjectMapping getV6CollaborativeSpaceToPdmProjectMapping() {
        return v6CollaborativeSpaceToPdmProjectMapping;
    }

    public void setV6CollaborativeSpaceToPdmProjectMapping(Conversion.V6CollaborativeSpaceToPdmProjectMapping value) {
        this.v6CollaborativeSpaceToPdmProjectMapping = value;
    }

    public Conversion.Fastener getFastener() {
        return fastener;
    }

    public void setFastener(Conversion.Fastener value) {
        this.fastener = value;
    }

    public Conversion.UnitConversionDefinition getUnitConversionDefinition() {
        return unitConversionDefinition;
    }

    public void setUnitConversionDefinition(Conversion.UnitConversionDefinition value) {
        this.unitConversionDefinition = value;
    }

    // A flag-only element: it has no child elements or text, just an optional disabled attribute.
    // An empty @XmlType name keeps the type anonymous and nested inside Conversion in the schema.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CoexistenceXpdmXmlProcessing {

        /**
         * A wrapper type, so a missing attribute stays null and the getter can substitute the
         * default.
         */
        @XmlAttribute(name = "disabled")
        protected Boolean disabled;
        public static final Boolean DEFAULT_DISABLED = false;

        /**
         * Turns null into false. Traced: an element without the attribute gives false,
         * disabled="false" gives false, and disabled="true" gives true. The fallback is a literal
         * and does not read DEFAULT_DISABLED.
         */
        public boolean isDisabled() {
            if (disabled == null) {
                return false;
            } else {
                return disabled;

            }
        }

        /**
         * Passing null removes the attribute on the next marshal, and the getter reports false
         * again.
         */
        public void setDisabled(Boolean value) {
            this.disabled = value;
        }
    }

    // Unlike the outer class, this element has a fixed child order. Marshalling writes Type, ID,
    // Revision, Name, Description, Owner, String in that sequence, and a validating schema
    // requires input in the same order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "type",
        "id",
        "revision",
        "name",
        "description",
        "owner",
        "string"
    })
    public static class DummyProductData {

        // All seven fields are plain Strings with no defaults, so each is null when its element is
        // missing. They are only stored here; nothing in these classes combines them.
        @XmlElement(name = "Type")
        protected String type;
        // The element is named ID, the field is id and the accessors are getID and setID, so a
        // search for the property name has to cover all three spellings.
        @XmlElement(name = "ID")
        protected String id;
        @XmlElement(name = "Revision")
        protected String revision;
        @XmlElement(name = "Name")
        protected String name;
        @XmlElement(name = "Description")
        protected String description;
        @XmlElement(name = "Owner")
        protected String owner;
        // The field is named string and binds the element String, so its accessors are getString
        // and setString.
        @XmlElement(name = "String")
        protected String string;

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        // Returns the text of the ID element, or null when it was missing.
        public String getID() {
            return id;
        }

        public void setID(String value) {
            this.id = value;
        }

        public String getRevision() {
            return revision;
        }

        public void setRevision(String value) {
            this.revision = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String value) {
            this.description = value;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String value) {
            this.owner = value;
        }

        public String getString() {
            return string;
        }

        public void setString(String value) {
            this.string = value;
        }

    }

    // Carries the list file reference as text content and an optional replaceWithDummy attribute
    // on the same element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class ExclusionListFile {

        // @XmlValue binds the element's text, so this element can carry attributes but no child
        // elements. The anyURI schema type does not cause any parsing.
        @XmlValue
        @XmlSchemaType(name = "anyURI")
        protected String value;
        // A wrapper type, so a missing attribute is null and the getter falls back to false.
        @XmlAttribute(name = "replaceWithDummy")
        protected Boolean replaceWithDummy;
        public static final Boolean DEFAULT_REPLACEWITHDUMMY = false;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        // Turns null into false. Traced: replaceWithDummy="true" gives true, and a missing
        // attribute gives false.
        public boolean isReplaceWithDummy() {
            if (replaceWithDummy == null) {
                return false;
            } else {
                return replaceWithDummy;

            }
        }

        public void setReplaceWithDummy(Boolean value) {
            this.replaceWithDummy = value;
        }

    }

    // An empty propOrder, so its children may appear in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Fastener {

        // The same two-layer default as the outer Boolean elements: false from the initializer
        // when ConvertToAssembly is missing, and false from defaultValue when it is empty.
        @XmlElement(name = "ConvertToAssembly", defaultValue = "false")
        protected Boolean convertToAssembly = Fastener.DEFAULT_CONVERTTOASSEMBLY;
        public static final Boolean DEFAULT_CONVERTTOASSEMBLY = false;

        // Returns the wrapper and not a primitive, unlike the attribute flags in sibling classes.
        // A null stored through the setter comes back as null.
        public Boolean isConvertToAssembly() {
            return convertToAssembly;
        }

        public void setConvertToAssembly(Boolean value) {
            this.convertToAssembly = value;
        }

    }

    // Pairs text content with an enabled attribute on the same element. Disabling does not clear
    // the content.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class FolderNamingConcatenation {

        // Bound as the element text, so the element cannot contain child elements. The text is
        // kept as written, including surrounding whitespace.
        @XmlValue
        protected String content;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        public String getContent() {
            return content;
        }

        public void setContent(String value) {
            this.content = value;
        }

        // Turns a missing enabled attribute into false. The content is still available through
        // getContent when this returns false.
        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;

            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }

    // A flag-only element with a single enabled attribute that falls back to false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class IgnoreNon3DPartGeometries {

        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        /**
         * Returns false for a null attribute and otherwise unboxes it. Traced: enabled="true"
         * gives true, and no attribute gives false.
         */
        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;

            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

    }

    // A wrapper around repeated Part3DType string elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "part3DType"
    })
    public static class Part3DTypeList {

        // Each Part3DType element adds one entry, in document order and with duplicates kept.
        @XmlElement(name = "Part3DType")
        protected List<String> part3DType;

        // There is no setter: callers add to the list returned here, and the binder fills the
        // field directly. The first call on an object without entries creates and stores an empty
        // list, so the result is never null. Null and empty lists both marshal to no elements.
        public List<String> getPart3DType() {
            if (part3DType == null) {
                part3DType = new ArrayList<String>();
            }
            return this.part3DType;
        }
    }

    // Fixed order: the Default mapping comes first, then zero or more TypeMapping entries, with an
    // enabled attribute on the element itself.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "_default",
        "typeMapping"
    })
    public static class PartNumberMapping {

        // The leading underscore is needed because default is a Java keyword. The element is still
        // named Default, and the accessors are getDefault and setDefault.
        @XmlElement(name = "Default", required = true)
        protected MappingInfo _default;
        // Refers to the nested PartNumberMapping.TypeMapping, a class distinct from the outer
        // Conversion.TypeMapping. The full path keeps the two apart for readers, because inside
        // this class the simple name would resolve to the nested one.
        @XmlElement(name = "TypeMapping")
        protected List<Conversion.PartNumberMapping.TypeMapping> typeMapping;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        public MappingInfo getDefault() {
            return _default;
        }

        public void setDefault(MappingInfo value) {
            this._default = value;
        }

        // Lazily creates and stores an empty list, then returns that same live list. Adding to it
        // is the only way to add entries.
        public List<Conversion.PartNumberMapping.TypeMapping> getTypeMapping() {
            if (typeMapping == null) {
                typeMapping = new ArrayList<Conversion.PartNumberMapping.TypeMapping>();
            }
            return this.typeMapping;
        }

        // Turns a missing enabled attribute into false, so the default and type mappings are
        // present but read as switched off.
        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // One per-type override. It pairs a MappingInfo element with the type3DX and typePDM
        // attributes, and neither attribute is required, so either can be null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "mapping"
        })
        public static class TypeMapping {

            // Optional element, so it is null when an entry has only its type attributes.
            @XmlElement(name = "Mapping")
            protected MappingInfo mapping;
            @XmlAttribute(name = "type3DX")
            protected String type3DX;
            @XmlAttribute(name = "typePDM")
            protected String typePDM;

            public MappingInfo getMapping() {
                return mapping;
            }

            public void setMapping(MappingInfo value) {
                this.mapping = value;
            }

            public String getType3DX() {
                return type3DX;
            }

            public void setType3DX(String value) {
                this.type3DX = value;
            }

            public String getTypePDM() {
                return typePDM;
            }

            public void setTypePDM(String value) {
                this.typePDM = value;
            }

        }

    }

    // Groups the export checks in an unordered set of optional elements, with its own enabled
    // flag. None of the check getters reads the parent's enabled flag, so callers that want the
    // group switch to apply must test both levels.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class PdmExportValidation {

        // Uses the same PdmAttributeCheck type as PdmImportValidation, but each holds its own
        // instance.
        @XmlElement(name = "AttributeCheck")
        protected PdmAttributeCheck attributeCheck;
        @XmlElement(name = "InstanceNameCheck")
        protected Conversion.PdmExportValidation.InstanceNameCheck instanceNameCheck;
        @XmlElement(name = "FileRefCheck")
        protected Conversion.PdmExportValidation.FileRefCheck fileRefCheck;
        @XmlElement(name = "FileNameCheck")
        protected Conversion.PdmExportValidation.FileNameCheck fileNameCheck;
        @XmlElement(name = "ProductLeafRepresentationCheck")
        protected Conversion.PdmExportValidation.ProductLeafRepresentationCheck productLeafRepresentationCheck;
        @XmlElement(name = "RepNameCheck")
        protected Conversion.PdmExportValidation.RepNameCheck repNameCheck;
        @XmlElement(name = "ValidateMainFileCount")
        protected Conversion.PdmExportValidation.ValidateMainFileCount validateMainFileCount;
        @XmlElement(name = "ValidateMissingFileForDocument")
        protected Conversion.PdmExportValidation.ValidateMissingFileForDocument validateMissingFileForDocument;
        @XmlElement(name = "ValidateMultipleReferencedDocument")
        protected Conversion.PdmExportValidation.ValidateMultipleReferencedDocument validateMultipleReferencedDocument;
        @XmlElement(name = "ValidateMultipleRevisions")
        protected Conversion.PdmExportValidation.ValidateMultipleRevisions validateMultipleRevisions;
        @XmlElement(name = "ValidateIncorrectRevisionSequence")
        protected Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence validateIncorrectRevisionSequence;
        @XmlElement(name = "InvalidCharactersObjectNameCheck")
        protected Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck invalidCharactersObjectNameCheck;
        // A wrapper type, so a missing attribute is null and isEnabled falls back to false.
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        public PdmAttributeCheck getAttributeCheck() {
            return attributeCheck;
        }

        public void setAttributeCheck(PdmAttributeCheck value) {
            this.attributeCheck = value;
        }

        public Conversion.PdmExportValidation.InstanceNameCheck getInstanceNameCheck() {
            return instanceNameCheck;
        }

        public void setInstanceNameCheck(Conversion.PdmExportValidation.InstanceNameCheck value) {
            this.instanceNameCheck = value;
        }

        public Conversion.PdmExportValidation.FileRefCheck getFileRefCheck() {
            return fileRefCheck;
        }

        public void setFileRefCheck(Conversion.PdmExportValidation.FileRefCheck value) {
            this.fileRefCheck = value;
        }

        public Conversion.PdmExportValidation.FileNameCheck getFileNameCheck() {
            return fileNameCheck;
        }

        public void setFileNameCheck(Conversion.PdmExportValidation.FileNameCheck value) {
            this.fileNameCheck = value;
        }

        public Conversion.PdmExportValidation.ProductLeafRepresentationCheck getProductLeafRepresentationCheck() {
            return productLeafRepresentationCheck;
        }

        public void setProductLeafRepresentationCheck(Conversion.PdmExportValidation.ProductLeafRepresentationCheck value) {
            this.productLeafRepresentationCheck = value;
        }

        public Conversion.PdmExportValidation.RepNameCheck getRepNameCheck() {
            return repNameCheck;
        }

        public void setRepNameCheck(Conversion.PdmExportValidation.RepNameCheck value) {
            this.repNameCheck = value;
        }

        public Conversion.PdmExportValidation.ValidateMainFileCount getValidateMainFileCount() {
            return validateMainFileCount;
        }

        public void setValidateMainFileCount(Conversion.PdmExportValidation.ValidateMainFileCount value) {
            this.validateMainFileCount = value;
        }

        public Conversion.PdmExportValidation.ValidateMissingFileForDocument getValidateMissingFileForDocument() {
            return validateMissingFileForDocument;
        }

        public void setValidateMissingFileForDocument(Conversion.PdmExportValidation.ValidateMissingFileForDocument value) {
            this.validateMissingFileForDocument = value;
        }

        public Conversion.PdmExportValidation.ValidateMultipleReferencedDocument getValidateMultipleReferencedDocument() {
            return validateMultipleReferencedDocument;
        }

        public void setValidateMultipleReferencedDocument(Conversion.PdmExportValidation.ValidateMultipleReferencedDocument value) {
            this.validateMultipleReferencedDocument = value;
        }

        public Conversion.PdmExportValidation.ValidateMultipleRevisions getValidateMultipleRevisions() {
            return validateMultipleRevisions;
        }

        public void setValidateMultipleRevisions(Conversion.PdmExportValidation.ValidateMultipleRevisions value) {
            this.validateMultipleRevisions = value;
        }

        public Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence getValidateIncorrectRevisionSequence() {
            return validateIncorrectRevisionSequence;
        }

        public void setValidateIncorrectRevisionSequence(Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence value) {
            this.validateIncorrectRevisionSequence = value;
        }

        public Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck getInvalidCharactersObjectNameCheck() {
            return invalidCharactersObjectNameCheck;
        }

        public void setInvalidCharactersObjectNameCheck(Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck value) {
            this.invalidCharactersObjectNameCheck = value;
        }

        // Returns false when the attribute is missing. Traced: an element that lists checks but
        // has no enabled attribute reads as disabled as a group.
        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // A check element with two independent attribute flags. Both fall back to false, so an
        // element without attributes reads as disabled and not warning-only.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FileNameCheck {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * Null becomes false; otherwise the stored value is unboxed.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * Independent of isEnabled. Traced: enabled="true" with no onlyWarning gives enabled
             * true and onlyWarning false, and combining the two is left to the caller.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // The same two-flag shape as FileNameCheck, with both fallbacks false.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FileRefCheck {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * Returns false for a missing enabled attribute.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * Returns false for a missing onlyWarning attribute, whatever enabled holds.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // The same two-flag shape, with both flags falling back to false when their attribute is
        // missing.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class InstanceNameCheck {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute reads as false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute reads as false.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // Unlike the other export checks, this one is enabled by default and has no onlyWarning
        // flag. Besides its flag it carries an optional global replaceWith attribute and a list of
        // per-character replacements.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "invalidCharacterReplacement"
        })
        public static class InvalidCharactersObjectNameCheck {

            // Each InvalidCharacterReplacement child adds one pair in document order; duplicates
            // and conflicting pairs are all kept.
            @XmlElement(name = "InvalidCharacterReplacement")
            protected List<Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.InvalidCharacterReplacement> invalidCharacterReplacement;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "replaceWith")
            protected String replaceWith;
            // True here, unlike the false defaults on the other checks.
            public static final Boolean DEFAULT_ENABLED = true;

            // Lazily creates and stores an empty list on first call, so the result is never null,
            // and entries are added to the returned list.
            public List<Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.InvalidCharacterReplacement> getInvalidCharacterReplacement() {
                if (invalidCharacterReplacement == null) {
                    invalidCharacterReplacement = new ArrayList<Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.InvalidCharacterReplacement>();
                }
                return this.invalidCharacterReplacement;
            }

            // Turns null into true. Traced: an element without the attribute gives true,
            // enabled="false" gives false. A missing element gives no object at all, because the
            // parent field is then null.
            public boolean isEnabled() {
                if (enabled == null) {
                    return true;
                } else {
                    return enabled;
                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            // Returns the attribute text, or null when it is missing. No fallback is supplied.
            public String getReplaceWith() {
                return replaceWith;
            }

            public void setReplaceWith(String value) {
                this.replaceWith = value;
            }

            // One replacement pair, with both attributes required. anySimpleType keeps them as
            // plain strings of any length, not limited to single characters.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class InvalidCharacterReplacement {

                /**
                 * The required flag shapes only the schema; without validation a missing attribute
                 * leaves null.
                 */
                @XmlAttribute(name = "invalidCharacter", required = true)
                @XmlSchemaType(name = "anySimpleType")
                protected String invalidCharacter;
                @XmlAttribute(name = "replaceWith", required = true)
                @XmlSchemaType(name = "anySimpleType")
                protected String replaceWith;

                public String getInvalidCharacter() {
                    return invalidCharacter;
                }

                public void setInvalidCharacter(String value) {
                    this.invalidCharacter = value;
                }

                public String getReplaceWith() {
                    return replaceWith;
                }

                public void setReplaceWith(String value) {
                    this.replaceWith = value;
                }

            }

        }

        // Another two-flag check; both flags fall back to false when their attribute is missing.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ProductLeafRepresentationCheck {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute yields false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute yields false, independently of enabled.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // The same shape as the other two-flag checks, with false fallbacks for both attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class RepNameCheck {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * Returns false when enabled is missing, otherwise the stored value.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * Returns false when onlyWarning is missing, otherwise the stored value.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // A two-flag check whose enabled and onlyWarning attributes both fall back to false.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ValidateIncorrectRevisionSequence {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute yields false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute yields false.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // A two-flag check with false fallbacks for both attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ValidateMainFileCount {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute yields false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute yields false.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // A two-flag check with false fallbacks for both attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ValidateMissingFileForDocument {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute yields false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute yields false.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // A two-flag check with false fallbacks for both attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ValidateMultipleReferencedDocument {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute yields false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute yields false.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

        // A two-flag check with false fallbacks for both attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ValidateMultipleRevisions {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "onlyWarning")
            protected Boolean onlyWarning;
            public static final Boolean DEFAULT_ENABLED = false;
            public static final Boolean DEFAULT_ONLYWARNING = false;

            /**
             * A missing enabled attribute yields false.
             */
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * A missing onlyWarning attribute yields false.
             */
            public boolean isOnlyWarning() {
                if (onlyWarning == null) {
                    return false;
                } else {
                    return onlyWarning;

                }
            }

            public void setOnlyWarning(Boolean value) {
                this.onlyWarning = value;
            }

        }

    }

    // Unlike PdmExportValidation it has no enabled attribute. It holds only two optional,
    // unordered elements, each null when missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class PdmImportValidation {

        @XmlElement(name = "AttributeCheck")
        protected PdmAttributeCheck attributeCheck;
        // An enum bound from string text. It is null when the element is missing, and no default
        // strategy is supplied here.
        @XmlElement(name = "UnknownDocumentTypeStrategy")
        @XmlSchemaType(name = "string")
        protected UnknownDocumentTypeStrategyType unknownDocumentTypeStrategy;

        public PdmAttributeCheck getAttributeCheck() {
            return attributeCheck;
        }

        public void setAttributeCheck(PdmAttributeCheck value) {
            this.attributeCheck = value;
        }

        public UnknownDocumentTypeStrategyType getUnknownDocumentTypeStrategy() {
            return unknownDocumentTypeStrategy;
        }

        public void setUnknownDocumentTypeStrategy(UnknownDocumentTypeStrategyType value) {
            this.unknownDocumentTypeStrategy = value;
        }

    }

    // Holds the status-to-maturity entries plus an enabled flag that falls back to false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "pdmStatusToV6MaturityMapping"
    })
    public static class PdmStatusToV6MaturityMappingList {

        // required expresses at least one entry in the schema. Without validation, a list element
        // with no entries unmarshals to an empty list, which the getter returns.
        @XmlElement(name = "PdmStatusToV6MaturityMapping", required = true)
        protected List<Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping> pdmStatusToV6MaturityMapping;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        // Lazily creates and stores the list on first call and returns the same live instance
        // every time after that.
        public List<Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping> getPdmStatusToV6MaturityMapping() {
            if (pdmStatusToV6MaturityMapping == null) {
                pdmStatusToV6MaturityMapping = new ArrayList<Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping>();
            }
            return this.pdmStatusToV6MaturityMapping;
        }

        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // One mapping entry made entirely of attributes: v6maturity, pdmtyp and pdmstatus are
        // required, and pdmsubtyp is optional and null when missing.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class PdmStatusToV6MaturityMapping {

            /**
             * The field uses camel case while the attribute is the lowercase v6maturity, so the
             * XML name must come from this annotation and not from the field name.
             */
            @XmlAttribute(name = "v6maturity", required = true)
            protected String v6Maturity;
            @XmlAttribute(name = "pdmtyp", required = true)
            protected String pdmtyp;
            @XmlAttribute(name = "pdmsubtyp")
            protected String pdmsubtyp;
            @XmlAttribute(name = "pdmstatus", required = true)
            protected String pdmstatus;

            public String getV6Maturity() {
                return v6Maturity;
            }

            public void setV6Maturity(String value) {
                this.v6Maturity = value;
            }

            public String getPdmtyp() {
                return pdmtyp;
            }

            public void setPdmtyp(String value) {
                this.pdmtyp = value;
            }

            public String getPdmsubtyp() {
                return pdmsubtyp;
            }

            public void setPdmsubtyp(String value) {
                this.pdmsubtyp = value;
            }

            public String getPdmstatus() {
                return pdmstatus;
            }

            public void setPdmstatus(String value) {
                this.pdmstatus = value;
            }

        }

    }

    // Holds extra status update rules plus an enabled flag that falls back to false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "additionalPdmStatusUpdate"
    })
    public static class PdmStatusUpdateHandling {

        @XmlElement(name = "AdditionalPdmStatusUpdate")
        protected List<Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate> additionalPdmStatusUpdate;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        // Returns a live list, created empty on first call, in document order.
        public List<Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate> getAdditionalPdmStatusUpdate() {
            if (additionalPdmStatusUpdate == null) {
                additionalPdmStatusUpdate = new ArrayList<Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate>();
            }
            return this.additionalPdmStatusUpdate;
        }

        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // One update rule. sourceType and targetObjectType are required attributes, and the
        // relation type and relation attribute are optional and null when missing.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class AdditionalPdmStatusUpdate {

            @XmlAttribute(name = "sourceType", required = true)
            protected String sourceType;
            @XmlAttribute(name = "targetRelationType")
            protected String targetRelationType;
            @XmlAttribute(name = "targetRelationAttribute")
            protected String targetRelationAttribute;
            @XmlAttribute(name = "targetObjectType", required = true)
            protected String targetObjectType;

            public String getSourceType() {
                return sourceType;
            }

            public void setSourceType(String value) {
                this.sourceType = value;
            }

            public String getTargetRelationType() {
                return targetRelationType;
            }

            public void setTargetRelationType(String value) {
                this.targetRelationType = value;
            }

            public String getTargetRelationAttribute() {
                return targetRelationAttribute;
            }

            public void setTargetRelationAttribute(String value) {
                this.targetRelationAttribute = value;
            }

            public String getTargetObjectType() {
                return targetObjectType;
            }

            public void setTargetObjectType(String value) {
                this.targetObjectType = value;
            }

        }

    }

    // A wrapper around repeated V6Representation entries. It has no flag of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "v6Representation"
    })
    public static class PdmV6FileType {

        @XmlElement(name = "V6Representation")
        protected List<Conversion.PdmV6FileType.V6Representation> v6Representation;

        // Lazily creates and stores the list so callers never receive null.
        public List<Conversion.PdmV6FileType.V6Representation> getV6Representation() {
            if (v6Representation == null) {
                v6Representation = new ArrayList<Conversion.PdmV6FileType.V6Representation>();
            }
            return this.v6Representation;
        }

        // Fixed order: one optional RepresentationType, then any number of DerivedType strings.
        // fileextension and doctype are required attributes.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "representationType",
            "derivedType"
        })
        public static class V6Representation {

            // An enum bound from text. It is null when the element is missing.
            @XmlElement(name = "RepresentationType")
            @XmlSchemaType(name = "string")
            protected V6RepresentationType representationType;
            // Repeated DerivedType strings in document order.
            @XmlElement(name = "DerivedType")
            protected List<String> derivedType;
            @XmlAttribute(name = "fileextension", required = true)
            protected String fileextension;
            @XmlAttribute(name = "fileformat")
            protected String fileformat;
            @XmlAttribute(name = "doctype", required = true)
            protected String doctype;
            // A wrapper type, so a missing aux attribute is null and isAux falls back to false.
            @XmlAttribute(name = "aux")
            protected Boolean aux;
            @XmlAttribute(name = "filenameSuffix")
            protected String filenameSuffix;
            public static final Boolean DEFAULT_AUX = false;

            public V6RepresentationType getRepresentationType() {
                return representationType;
            }

            public void setRepresentationType(V6RepresentationType value) {
                this.representationType = value;
            }

            // Lazily creates the derived type list on first call and returns the same live list.
            public List<String> getDerivedType() {
                if (derivedType == null) {
                    derivedType = new ArrayList<String>();
                }
                return this.derivedType;
            }

            public String getFileextension() {
                return fileextension;
            }

            public void setFileextension(String value) {
                this.fileextension = value;
            }

            public String getFileformat() {
                return fileformat;
            }

            public void setFileformat(String value) {
                this.fileformat = value;
            }

            public String getDoctype() {
                return doctype;
            }

            public void setDoctype(String value) {
                this.doctype = value;
            }

            // Turns a missing aux attribute into false. Traced: aux="true" gives true, and no
            // attribute gives false.
            public boolean isAux() {
                if (aux == null) {
                    return false;
                } else {
                    return aux;

                }
            }

            public void setAux(Boolean value) {
                this.aux = value;
            }

            public String getFilenameSuffix() {
                return filenameSuffix;
            }

            public void setFilenameSuffix(String value) {
                this.filenameSuffix = value;
            }

        }

    }

    // Fixed order: the required DefaultProject first, then any number of Project entries.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "defaultProject",
        "project"
    })
    public static class Projects {

        @XmlElement(name = "DefaultProject", required = true)
        protected ProjectInfo defaultProject;
        // nillable on a list element means an xsi:nil Project becomes a null entry in the list.
        // Callers iterating getProject must skip or handle nulls, and a null entry marshals back
        // as a nil element.
        @XmlElement(name = "Project", nillable = true)
        protected List<ProjectInfo> project;

        public ProjectInfo getDefaultProject() {
            return defaultProject;
        }

        public void setDefaultProject(ProjectInfo value) {
            this.defaultProject = value;
        }

        // Lazily creates and stores the list, so the result is never null, though its entries may
        // be.
        public List<ProjectInfo> getProject() {
            if (project == null) {
                project = new ArrayList<ProjectInfo>();
            }
            return this.project;
        }

    }

    // Fixed order: cleanChildren before cleanDocuments.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "cleanChildren",
        "cleanDocuments"
    })
    public static class RevisionCleanupForPdm {

        // No @XmlElement here, so the element name defaults to the field name, cleanChildren, with
        // a lowercase first letter unlike most elements in this tree. Renaming the field changes
        // the XML name.
        protected Conversion.RevisionCleanupForPdm.CleanChildren cleanChildren;
        // Also bound by its field name, cleanDocuments, so a field rename changes the expected
        // element.
        protected Conversion.RevisionCleanupForPdm.CleanDocuments cleanDocuments;

        public Conversion.RevisionCleanupForPdm.CleanChildren getCleanChildren() {
            return cleanChildren;
        }

        public void setCleanChildren(Conversion.RevisionCleanupForPdm.CleanChildren value) {
            this.cleanChildren = value;
        }

        public Conversion.RevisionCleanupForPdm.CleanDocuments getCleanDocuments() {
            return cleanDocuments;
        }

        public void setCleanDocuments(Conversion.RevisionCleanupForPdm.CleanDocuments value) {
            this.cleanDocuments = value;
        }

        // Two attributes: enabled falls back to false, and bvrType falls back to the view string.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class CleanChildren {

            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            @XmlAttribute(name = "bvrType")
            protected String bvrType;
            public static final Boolean DEFAULT_ENABLED = false;
            /**
             * The only String default among the nested attribute defaults, and the only one the
             * getter actually reads.
             */
            public static final String DEFAULT_BVRTYPE = "view";

            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;
                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

            /**
             * Returns DEFAULT_BVRTYPE when the attribute is missing, otherwise the stored text.
             * Traced: a cleanChildren element with only enabled="true" gives view, and
             * bvrType="other" gives other.
             */
            public String getBvrType() {
                if (bvrType == null) {
                    return DEFAULT_BVRTYPE;
                } else {
                    return bvrType;
                }
            }

            public void setBvrType(String value) {
                this.bvrType = value;
            }

        }

        // Fixed order: every ExpandRelationType element must come before any ExpandType element
        // for a validating schema. An enabled attribute falls back to false.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "expandRelationType",
            "expandType"
        })
        public static class CleanDocuments {

            @XmlElement(name = "ExpandRelationType")
            protected List<String> expandRelationType;
            @XmlElement(name = "ExpandType")
            protected List<String> expandType;
            @XmlAttribute(name = "enabled")
            protected Boolean enabled;
            public static final Boolean DEFAULT_ENABLED = false;

            // Lazily creates and stores the list; entries are strings in document order.
            public List<String> getExpandRelationType() {
                if (expandRelationType == null) {
                    expandRelationType = new ArrayList<String>();
                }
                return this.expandRelationType;
            }

            // Same lazy pattern as getExpandRelationType, for the ExpandType list.
            public List<String> getExpandType() {
                if (expandType == null) {
                    expandType = new ArrayList<String>();
                }
                return this.expandType;
            }

            // A missing enabled attribute yields false, even when both lists have entries.
            public boolean isEnabled() {
                if (enabled == null) {
                    return false;
                } else {
                    return enabled;

                }
            }

            public void setEnabled(Boolean value) {
                this.enabled = value;
            }

        }

    }

    // Seven optional children in a fixed order, plus an enabled flag that defaults to true, unlike
    // most flags in this tree.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "rep3D",
        "drawing",
        "document",
        "genericDocument",
        "productFile",
        "product",
        "productInst"
    })
    public static class SetTimeModified {

        @XmlElement(name = "Rep3D")
        protected Conversion.SetTimeModified.Rep3D rep3D;
        @XmlElement(name = "Drawing")
        protected Conversion.SetTimeModified.Drawing drawing;
        @XmlElement(name = "Document")
        protected Conversion.SetTimeModified.Document document;
        @XmlElement(name = "GenericDocument")
        protected Conversion.SetTimeModified.GenericDocument genericDocument;
        @XmlElement(name = "ProductFile")
        protected Conversion.SetTimeModified.ProductFile productFile;
        @XmlElement(name = "Product")
        protected Conversion.SetTimeModified.Product product;
        @XmlElement(name = "ProductInst")
        protected Conversion.SetTimeModified.ProductInst productInst;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        // True, matching the literal fallback in isEnabled below.
        public static final Boolean DEFAULT_ENABLED = true;

        public Conversion.SetTimeModified.Rep3D getRep3D() {
            return rep3D;
        }

        public void setRep3D(Conversion.SetTimeModified.Rep3D value) {
            this.rep3D = value;
        }

        public Conversion.SetTimeModified.Drawing getDrawing() {
            return drawing;
        }

        public void setDrawing(Conversion.SetTimeModified.Drawing value) {
            this.drawing = value;
        }

        public Conversion.SetTimeModified.Document getDocument() {
            return document;
        }

        public void setDocument(Conversion.SetTimeModified.Document value) {
            this.document = value;
        }

        public Conversion.SetTimeModified.GenericDocument getGenericDocument() {
            return genericDocument;
        }

        public void setGenericDocument(Conversion.SetTimeModified.GenericDocument value) {
            this.genericDocument = value;
        }

        public Conversion.SetTimeModified.ProductFile getProductFile() {
            return productFile;
        }

        public void setProductFile(Conversion.SetTimeModified.ProductFile value) {
            this.productFile = value;
        }

        public Conversion.SetTimeModified.Product getProduct() {
            return product;
        }

        public void setProduct(Conversion.SetTimeModified.Product value) {
            this.product = value;
        }

        public Conversion.SetTimeModified.ProductInst getProductInst() {
            return productInst;
        }

        public void setProductInst(Conversion.SetTimeModified.ProductInst value) {
            this.productInst = value;
        }

        // Turns null into true. Traced: a SetTimeModified element with no attributes gives true,
        // and enabled="false" gives false. The outer field is null when the element is missing or
        // nil.
        public boolean isEnabled() {
            if (enabled == null) {
                return true;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // Each child of SetTimeModified uses a primitive boolean for its required disabled
        // attribute. A missing attribute therefore cannot be told apart from disabled="false";
        // both read as false.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Document {

            /**
             * The required flag only affects the schema. Without validation, a missing attribute
             * keeps Java's default of false.
             */
            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

        // The same primitive-attribute shape as Document: a missing attribute reads as not
        // disabled.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Drawing {

            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

        // The same shape as Document, with a primitive disabled flag that is false unless set.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class GenericDocument {

            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

        // The same shape, with a primitive disabled flag that is false unless set.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Product {

            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

        // The same shape, with a primitive disabled flag that is false unless set.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ProductFile {

            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

        // The same shape, with a primitive disabled flag that is false unless set.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ProductInst {

            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

        // The same shape, with a primitive disabled flag that is false unless set.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Rep3D {

            @XmlAttribute(name = "disabled", required = true)
            protected boolean disabled;

            public boolean isDisabled() {
                return disabled;
            }

            public void setDisabled(boolean value) {
                this.disabled = value;
            }

        }

    }

    // A wrapper around repeated SharedFileTypeExtension strings.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sharedFileTypeExtension"
    })
    public static class SharedFileTypeExtensions {

        @XmlElement(name = "SharedFileTypeExtension")
        protected List<String> sharedFileTypeExtension;

        // Lazily creates and stores the list. Entries are kept exactly as written, including
        // duplicates and case.
        public List<String> getSharedFileTypeExtension() {
            if (sharedFileTypeExtension == null) {
                sharedFileTypeExtension = new ArrayList<String>();
            }
            return this.sharedFileTypeExtension;
        }
    }

    // Carries a file reference as text content and an optional removeTimeStamp attribute on the
    // same element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class TimeModifiedExclusionListFile {

        // Element text, so child elements are not allowed. anyURI affects only the schema.
        @XmlValue
        @XmlSchemaType(name = "anyURI")
        protected String value;
        @XmlAttribute(name = "removeTimeStamp")
        protected Boolean removeTimeStamp;
        public static final Boolean DEFAULT_REMOVETIMESTAMP = false;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        // Turns a missing removeTimeStamp attribute into false. Traced: removeTimeStamp="true"
        // gives true.
        public boolean isRemoveTimeStamp() {
            if (removeTimeStamp == null) {
                return false;
            } else {
                return removeTimeStamp;

            }
        }

        public void setRemoveTimeStamp(Boolean value) {
            this.removeTimeStamp = value;
        }

    }

    // Fixed order: V6ToPdm before PdmToV6, both optional and null when missing, plus an enabled
    // flag that falls back to false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "v6ToPdm",
        "pdmToV6"
    })
    public static class TypeMapping {

        @XmlElement(name = "V6ToPdm")
        protected Conversion.TypeMapping.V6ToPdm v6ToPdm;
        @XmlElement(name = "PdmToV6")
        protected Conversion.TypeMapping.PdmToV6 pdmToV6;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        public Conversion.TypeMapping.V6ToPdm getV6ToPdm() {
            return v6ToPdm;
        }

        public void setV6ToPdm(Conversion.TypeMapping.V6ToPdm value) {
            this.v6ToPdm = value;
        }

        public Conversion.TypeMapping.PdmToV6 getPdmToV6() {
            return pdmToV6;
        }

        public void setPdmToV6(Conversion.TypeMapping.PdmToV6 value) {
            this.pdmToV6 = value;
        }

        // A missing enabled attribute yields false, even when both mapping groups are present.
        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // Holds Mapping entries for one direction. Mapping is referenced unqualified and is not
        // nested here, so it resolves from this package.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "mapping"
        })
        public static class PdmToV6 {

            @XmlElement(name = "Mapping")
            protected List<Mapping> mapping;

            // Lazily creates and stores the list on first call, so it is never null.
            public List<Mapping> getMapping() {
                if (mapping == null) {
                    mapping = new ArrayList<Mapping>();
                }
                return this.mapping;
            }

        }

        // Same shape as PdmToV6 but a separate class, so the two directions can diverge without
        // affecting each other.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "mapping"
        })
        public static class V6ToPdm {

            @XmlElement(name = "Mapping")
            protected List<Mapping> mapping;

            // Lazily creates and stores the list on first call, so it is never null.
            public List<Mapping> getMapping() {
                if (mapping == null) {
                    mapping = new ArrayList<Mapping>();
                }
                return this.mapping;
            }

        }

    }

    // A wrapper around repeated UnitConversion entries, with no flag of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "unitConversion"
    })
    public static class UnitConversionDefinition {

        @XmlElement(name = "UnitConversion")
        protected List<UnitConversion> unitConversion;

        // Lazily creates and stores the list on first call and keeps document order.
        public List<UnitConversion> getUnitConversion() {
            if (unitConversion == null) {
                unitConversion = new ArrayList<UnitConversion>();
            }
            return this.unitConversion;
        }
    }

    // One optional child plus owner and group attributes. None has a default, so each is null when
    // missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "additionalChangeOwnerObjectsForPdm"
    })
    public static class UserMappingForPdm {

        @XmlElement(name = "AdditionalChangeOwnerObjectsForPdm")
        protected Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm additionalChangeOwnerObjectsForPdm;
        @XmlAttribute(name = "owner")
        protected String owner;
        @XmlAttribute(name = "group")
        protected String group;

        public Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm getAdditionalChangeOwnerObjectsForPdm() {
            return additionalChangeOwnerObjectsForPdm;
        }

        public void setAdditionalChangeOwnerObjectsForPdm(Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm value) {
            this.additionalChangeOwnerObjectsForPdm = value;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String value) {
            this.owner = value;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String value) {
            this.group = value;
        }

        // Two string lists in fixed order, the same shape as CleanDocuments but with no enabled
        // attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "expandRelationType",
            "expandType"
        })
        public static class AdditionalChangeOwnerObjectsForPdm {

            @XmlElement(name = "ExpandRelationType")
            protected List<String> expandRelationType;
            @XmlElement(name = "ExpandType")
            protected List<String> expandType;

            // Lazily creates and stores the list; never null.
            public List<String> getExpandRelationType() {
                if (expandRelationType == null) {
                    expandRelationType = new ArrayList<String>();
                }
                return this.expandRelationType;
            }

            // Lazily creates and stores the list; never null.
            public List<String> getExpandType() {
                if (expandType == null) {
                    expandType = new ArrayList<String>();
                }
                return this.expandType;
            }

        }

    }

    // Holds one or more CollaborativeSpace entries with two flags. enabled and
    // removeFromNotMappedProjects both fall back to false and are read independently.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "collaborativeSpace"
    })
    public static class V6CollaborativeSpaceToPdmProjectMapping {

        // Marked required, so the schema expects at least one entry. Without validation an empty
        // element yields an empty list.
        @XmlElement(name = "CollaborativeSpace", required = true)
        protected List<Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace> collaborativeSpace;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        @XmlAttribute(name = "removeFromNotMappedProjects")
        protected Boolean removeFromNotMappedProjects;
        public static final Boolean DEFAULT_ENABLED = false;
        public static final Boolean DEFAULT_REMOVEFROMNOTMAPPEDPROJECTS = false;

        // Lazily creates and stores the list, so callers always get a live list.
        public List<Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace> getCollaborativeSpace() {
            if (collaborativeSpace == null) {
                collaborativeSpace = new ArrayList<Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace>();
            }
            return this.collaborativeSpace;
        }

        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // Turns a missing attribute into false. It does not consult isEnabled, so callers decide
        // how the two interact.
        public boolean isRemoveFromNotMappedProjects() {
            if (removeFromNotMappedProjects == null) {
                return false;
            } else {
                return removeFromNotMappedProjects;
            }
        }

        public void setRemoveFromNotMappedProjects(Boolean value) {
            this.removeFromNotMappedProjects = value;
        }

        // One space: a required name attribute and a list of Project strings. Duplicate names and
        // duplicate projects are kept as they appear.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "project"
        })
        public static class CollaborativeSpace {

            @XmlElement(name = "Project", required = true)
            protected List<String> project;
            @XmlAttribute(name = "name", required = true)
            protected String name;

            // Lazily creates and stores the project list; never null.
            public List<String> getProject() {
                if (project == null) {
                    project = new ArrayList<String>();
                }
                return this.project;
            }

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

        }

    }

    // Holds lifecycle entries plus an enabled flag that falls back to false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "v6LifecycleForPdmType"
    })
    public static class V6LifecycleForPdmTypeMappingList {

        @XmlElement(name = "V6LifecycleForPdmType", required = true)
        protected List<Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType> v6LifecycleForPdmType;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        // Lazily creates and stores the list; document order is kept.
        public List<Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType> getV6LifecycleForPdmType() {
            if (v6LifecycleForPdmType == null) {
                v6LifecycleForPdmType = new ArrayList<Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType>();
            }
            return this.v6LifecycleForPdmType;
        }

        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // Text content holds the lifecycle value. pdmtyp is a required attribute, and pdmsubtyp is
        // optional and null when missing.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "content"
        })
        public static class V6LifecycleForPdmType {

            // Element text, so the element takes no child elements. It is null when the text is
            // missing.
            @XmlValue
            protected String content;
            @XmlAttribute(name = "pdmtyp", required = true)
            protected String pdmtyp;
            @XmlAttribute(name = "pdmsubtyp")
            protected String pdmsubtyp;

            public String getContent() {
                return content;
            }

            public void setContent(String value) {
                this.content = value;
            }

            public String getPdmtyp() {
                return pdmtyp;
            }

            public void setPdmtyp(String value) {
                this.pdmtyp = value;
            }

            public String getPdmsubtyp() {
                return pdmsubtyp;
            }

            public void setPdmsubtyp(String value) {
                this.pdmsubtyp = value;
            }

        }

    }

    // The same attribute set as PdmStatusToV6MaturityMappingList, but a separate class, plus an
    // enabled flag that falls back to false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "v6MaturityToPdmStatusMapping"
    })
    public static class V6MaturityToPdmStatusMappingList {

        @XmlElement(name = "V6MaturityToPdmStatusMapping", required = true)
        protected List<Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping> v6MaturityToPdmStatusMapping;
        @XmlAttribute(name = "enabled")
        protected Boolean enabled;
        public static final Boolean DEFAULT_ENABLED = false;

        // Lazily creates and stores the list; never null.
        public List<Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping> getV6MaturityToPdmStatusMapping() {
            if (v6MaturityToPdmStatusMapping == null) {
                v6MaturityToPdmStatusMapping = new ArrayList<Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping>();
            }
            return this.v6MaturityToPdmStatusMapping;
        }

        public boolean isEnabled() {
            if (enabled == null) {
                return false;
            } else {
                return enabled;
            }
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        // One mapping made entirely of attributes: v6maturity, pdmtyp and pdmstatus are required,
        // and pdmsubtyp is optional.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class V6MaturityToPdmStatusMapping {

            /**
             * The field name differs in case from the lowercase v6maturity attribute, so the
             * annotation supplies the XML name.
             */
            @XmlAttribute(name = "v6maturity", required = true)
            protected String v6Maturity;
            @XmlAttribute(name = "pdmtyp", required = true)
            protected String pdmtyp;
            @XmlAttribute(name = "pdmsubtyp")
            protected String pdmsubtyp;
            @XmlAttribute(name = "pdmstatus", required = true)
            protected String pdmstatus;

            public String getV6Maturity() {
                return v6Maturity;
            }

            public void setV6Maturity(String value) {
                this.v6Maturity = value;
            }

            public String getPdmtyp() {
                return pdmtyp;
            }

            public void setPdmtyp(String value) {
                this.pdmtyp = value;
            }

            public String getPdmsubtyp() {
                return pdmsubtyp;
            }

            public void setPdmsubtyp(String value) {
                this.pdmsubtyp = value;
            }

            public String getPdmstatus() {
                return pdmstatus;
            }

            public void setPdmstatus(String value) {
                this.pdmstatus = value;
            }

        }

    }

    // Fixed order: any number of V6FileFormat entries, then any number of ImportFormat entries,
    // then at most one GenericDocumentFormat.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "v6FileFormat",
        "importFormat",
        "genericDocumentFormat"
    })
    public static class V6PdmFileType {

        @XmlElement(name = "V6FileFormat")
        protected List<Conversion.V6PdmFileType.V6FileFormat> v6FileFormat;
        @XmlElement(name = "ImportFormat")
        protected List<PdmDocInfo> importFormat;
        // A single optional PdmDocInfo, null when missing, unlike the two lists before it.
        @XmlElement(name = "GenericDocumentFormat")
        protected PdmDocInfo genericDocumentFormat;

        // Lazily creates and stores the list; entries are added to the returned instance.
        public List<Conversion.V6PdmFileType.V6FileFormat> getV6FileFormat() {
            if (v6FileFormat == null) {
                v6FileFormat = new ArrayList<Conversion.V6PdmFileType.V6FileFormat>();
            }
            return this.v6FileFormat;
        }

        // Lazily creates and stores the list of PdmDocInfo entries; never null.
        public List<PdmDocInfo> getImportFormat() {
            if (importFormat == null) {
                importFormat = new ArrayList<PdmDocInfo>();
            }
            return this.importFormat;
        }

        public PdmDocInfo getGenericDocumentFormat() {
            return genericDocumentFormat;
        }

        public void setGenericDocumentFormat(PdmDocInfo value) {
            this.genericDocumentFormat = value;
        }

        // An empty propOrder lets Main and Aux appear in either order. Main is required in the
        // schema, Aux is optional, and v6format is an optional attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class V6FileFormat {

            // Without schema validation a missing Main leaves null here despite required=true.
            @XmlElement(name = "Main", required = true)
            protected PdmDocInfo main;
            @XmlElement(name = "Aux")
            protected PdmDocInfo aux;
            // The field is camel case while the attribute is lowercase v6format, so the annotation
            // fixes the XML name.
            @XmlAttribute(name = "v6format")
            protected String v6Format;

            public PdmDocInfo getMain() {
                return main;
            }

            public void setMain(PdmDocInfo value) {
                this.main = value;
            }

            public PdmDocInfo getAux() {
                return aux;
            }

            public void setAux(PdmDocInfo value) {
                this.aux = value;
            }

            public String getV6Format() {
                return v6Format;
            }

            public void setV6Format(String value) {
                this.v6Format = value;
            }

        }

    }

}
