/*
 * Maps the three PDM type names used in the settings XML to enum constants, for JAXB binding and
 * for lookup by exact string.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "V6PdmType")
@XmlEnum
public enum V6PdmType {

    @XmlEnumValue("Rep3D")
    REP_3_D("Rep3D"),
    @XmlEnumValue("Drawing")
    DRAWING("Drawing"),
    @XmlEnumValue("Product")
    PRODUCT("Product");
    private final String value;

    V6PdmType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans every constant and matches exactly and case-sensitively; an unknown or null string
     * throws IllegalArgumentException.
     */
    public static V6PdmType fromValue(String v) {
        for (V6PdmType c : V6PdmType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
