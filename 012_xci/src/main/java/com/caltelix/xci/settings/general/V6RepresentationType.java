/*
 * Maps the six representation type names used in the settings XML to enum constants; value() and
 * fromValue convert between a constant and its XML string in both directions.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "V6RepresentationType")
@XmlEnum
public enum V6RepresentationType {

    @XmlEnumValue("Drawing")
    DRAWING("Drawing"),
    @XmlEnumValue("Rep3D")
    REP_3_D("Rep3D"),
    @XmlEnumValue("Rep3DAndOriginalDocument")
    REP_3_D_AND_ORIGINAL_DOCUMENT("Rep3DAndOriginalDocument"),
    @XmlEnumValue("Product")
    PRODUCT("Product"),
    @XmlEnumValue("Document")
    DOCUMENT("Document"),
    @XmlEnumValue("GenericDocument")
    GENERIC_DOCUMENT("GenericDocument");
    private final String value;

    V6RepresentationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants in declaration order for an exact string match, so "rep3d" or null
     * throws IllegalArgumentException carrying the input.
     */
    public static V6RepresentationType fromValue(String v) {
        for (V6RepresentationType c : V6RepresentationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
