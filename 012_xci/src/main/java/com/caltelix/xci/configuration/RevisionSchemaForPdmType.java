/*
 * Maps the XML strings numerical, alphabetical and system to enum constants. value() returns the
 * XML text, and fromValue turns text back into a constant.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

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

    /**
     * Scans the three constants with exact, case-sensitive matching. "Numerical" or null falls
     * through the loop and throws IllegalArgumentException, with the input as its message.
     */
    public static RevisionSchemaForPdmType fromValue(String v) {
        for (RevisionSchemaForPdmType c : RevisionSchemaForPdmType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
