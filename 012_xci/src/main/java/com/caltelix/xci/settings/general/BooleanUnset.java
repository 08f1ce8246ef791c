/*
 * Three-state flag that JAXB reads and writes as the XML text true, false or unset; document
 * classification settings use it and return UNSET when the attribute is absent.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "BooleanUnset")
@XmlEnum
public enum BooleanUnset {

    @XmlEnumValue("true")
    TRUE("true"),
    @XmlEnumValue("false")
    FALSE("false"),
    @XmlEnumValue("unset")
    UNSET("unset");

    private final String value;

    BooleanUnset(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static BooleanUnset fromValue(String v) {
        for (BooleanUnset c: BooleanUnset.values()) {
            // The match is exact and case-sensitive, so "TRUE" or null matches nothing and reaches
            // the exception.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
