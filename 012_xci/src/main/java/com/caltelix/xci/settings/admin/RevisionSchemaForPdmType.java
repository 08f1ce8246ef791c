/*
 * Maps the revision-schema strings used in XML to enum constants: value() returns each constant's
 * exact spelling, and fromValue finds the constant holding a given spelling.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RevisionSchemaForPdmType.
 */
@XmlType(name = "RevisionSchemaForPdmType")
@XmlEnum
public enum RevisionSchemaForPdmType {

    @XmlEnumValue("numerical")
    NUMERICAL("numerical"),
    @XmlEnumValue("alphabetical")
    ALPHABETICAL("alphabetical"),
    @XmlEnumValue("system")
    SYSTEM("system");
    private final String value;

    RevisionSchemaForPdmType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static RevisionSchemaForPdmType fromValue(String v) {
        for (RevisionSchemaForPdmType c : RevisionSchemaForPdmType.values()) {
            // Exact, case-sensitive match: fromValue("Numerical") finds nothing and reaches the
            // throw; null never matches either.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
