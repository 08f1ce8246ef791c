/*
 * One end of a structure link, read by JAXB from two attributes: the item type and the
 * classification. Both are required by the schema, and there is no default for either.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One end (parent or child) of a CAD structure link: the item type and its classification.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StructureLinkElement")
public class StructureLinkElement {

    /**
     * The schema requires it, but without validation a missing attribute leaves this null, so
     * callers comparing it should check for null.
     */
    @XmlAttribute(name = "type", required = true)
    protected String type;
    /**
     * Null if the attribute is missing and validation is off; it is returned unchanged.
     */
    @XmlAttribute(name = "classification", required = true)
    protected String classification;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String value) {
        this.classification = value;
    }
}
