/*
 * Maps the XML strings Product, Representation and Disabled to enum constants. value() returns the
 * XML text, and fromValue turns text back into a constant.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "SetAutorenFrom")
@XmlEnum
public enum SetAutorenFrom {

    @XmlEnumValue("Product")
    PRODUCT("Product"),
    @XmlEnumValue("Representation")
    REPRESENTATION("Representation"),
    @XmlEnumValue("Disabled")
    DISABLED("Disabled");
    private final String value;

    SetAutorenFrom(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear search with case-sensitive equals. An unknown string, or null (since equals(null) is
     * false), throws IllegalArgumentException.
     */
    public static SetAutorenFrom fromValue(String v) {
        for (SetAutorenFrom c : SetAutorenFrom.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
