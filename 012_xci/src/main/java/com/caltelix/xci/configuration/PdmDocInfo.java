/*
 * Binds one PdmDocInfo XML element to a Java object through JAXB, which reads and writes the
 * fields directly because of FIELD access. Nine child elements are written in propOrder sequence,
 * two values travel as attributes, and repeated ExtraFile children are collected into a list of
 * the nested type. The getters return the fields unchanged, so an element missing from the input
 * stays null instead of taking the annotation's defaultValue, and callers must handle null Boolean
 * flags themselves.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * propOrder names every mapped element field, so a new element field must be added here as well.
 * fileFormat and v6PdmType are left out because propOrder orders only elements, not attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "PdmDocInfo",
        propOrder = {
                "pdmDocType",
                "pdmDocAuxType",
                "pdmDocRelation",
                "pdmRefType",
                "fileExtensionForPdm",
                "removeOrigExtensionForPdm",
                "useOrigFileNameForPdm",
                "useOrigFileNameForDocumentName",
                "extraFile"
        }
)
public class PdmDocInfo {

    // required=true marks the element as mandatory in the schema, but the field is a plain String
    // and stays null if a document read without validation leaves it out.
    @XmlElement(name = "PdmDocType", required = true)
    protected String pdmDocType;
    @XmlElement(name = "PdmDocAuxType")
    protected String pdmDocAuxType;
    @XmlElement(name = "PdmDocRelation", required = true)
    protected String pdmDocRelation;
    @XmlElement(name = "PdmRefType", required = true)
    protected String pdmRefType;
    @XmlElement(name = "FileExtensionForPdm")
    protected String fileExtensionForPdm;
    // A boxed Boolean has three states: true, false, and null when the element is absent.
    // isRemoveOrigExtensionForPdm returns that null as it is, so unboxing the result into a
    // boolean throws NullPointerException.
    @XmlElement(name = "RemoveOrigExtensionForPdm", defaultValue = "false")
    protected Boolean removeOrigExtensionForPdm;
    @XmlElement(name = "UseOrigFileNameForPdm", defaultValue = "false")
    protected Boolean useOrigFileNameForPdm;
    @XmlElement(name = "UseOrigFileNameForDocumentName", defaultValue = "false")
    protected Boolean useOrigFileNameForDocumentName;
    // There is no setter for this list. JAXB fills it while unmarshalling, and callers add to the
    // list returned by getExtraFile.
    @XmlElement(name = "ExtraFile")
    protected List<PdmDocInfo.ExtraFile> extraFile;
    @XmlAttribute(name = "fileFormat")
    protected String fileFormat;
    @XmlAttribute(name = "v6PdmType")
    protected V6PdmType v6PdmType;

    public String getPdmDocType() {
        return pdmDocType;
    }

    public void setPdmDocType(String value) {
        this.pdmDocType = value;
    }

    public String getPdmDocAuxType() {
        return pdmDocAuxType;
    }

    public void setPdmDocAuxType(String value) {
        this.pdmDocAuxType = value;
    }

    public String getPdmDocRelation() {
        return pdmDocRelation;
    }

    public void setPdmDocRelation(String value) {
        this.pdmDocRelation = value;
    }

    public String getPdmRefType() {
        return pdmRefType;
    }

    public void setPdmRefType(String value) {
        this.pdmRefType = value;
    }

    public String getFileExtensionForPdm() {
        return fileExtensionForPdm;
    }

    public void setFileExtensionForPdm(String value) {
        this.fileExtensionForPdm = value;
    }

    public Boolean isRemoveOrigExtensionForPdm() {
        return removeOrigExtensionForPdm;
    }

    public void setRemoveOrigExtensionForPdm(Boolean value) {
        this.removeOrigExtensionForPdm = value;
    }

    public Boolean isUseOrigFileNameForPdm() {
        return useOrigFileNameForPdm;
    }

    public void setUseOrigFileNameForPdm(Boolean value) {
        this.useOrigFileNameForPdm = value;
    }

    public Boolean isUseOrigFileNameForDocumentName() {
        return useOrigFileNameForDocumentName;
    }

    public void setUseOrigFileNameForDocumentName(Boolean value) {
        this.useOrigFileNameForDocumentName = value;
    }

    // Creates the list on first call and returns that same instance, so whatever callers add to it
    // is what gets marshalled. A missing list and an empty one look the same from outside.
    public List<PdmDocInfo.ExtraFile> getExtraFile() {
        if (extraFile == null) {
            extraFile = new ArrayList<PdmDocInfo.ExtraFile>();
        }
        return this.extraFile;
    }

    public String getFileFormat() { return this.fileFormat;}

    public void setFileFormat(String value) { this.fileFormat = value;}

    public V6PdmType getV6PdmType() {
        return v6PdmType;
    }

    public void setV6PdmType(V6PdmType value) {
        this.v6PdmType = value;
    }

    // Each ExtraFile pairs a required extension attribute with a required NamedReference child.
    // For example, <ExtraFile extension="x"><NamedReference>y</NamedReference></ExtraFile> gives
    // extension "x" and namedReference "y".
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "namedReference"
    })
    public static
    class ExtraFile {

        @XmlElement(name = "NamedReference", required = true)
        protected String namedReference;
        @XmlAttribute(name = "extension", required = true)
        protected String extension;

        public String getNamedReference() {
            return namedReference;
        }

        public void setNamedReference(String value) {
            this.namedReference = value;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String value) {
            this.extension = value;
        }
    }
}
