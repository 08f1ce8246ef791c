/*
 * Binds an XML enumeration whose text, All or Each, differs in case from the constant names, so
 * each constant stores that spelling.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "MappingInfoResultType")
@XmlEnum
public enum MappingInfoResultType {

    @XmlEnumValue("All")
    ALL("All"),
    @XmlEnumValue("Each")
    EACH("Each");
    private final String value;

    MappingInfoResultType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive match on the stored spelling: "All" gives ALL, while "ALL" or null
     * throws IllegalArgumentException.
     */
    public static MappingInfoResultType fromValue(String v) {
        for (MappingInfoResultType c: MappingInfoResultType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
