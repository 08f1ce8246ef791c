package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for V6PdmType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="V6PdmType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Rep3D"/>
 *     &lt;enumeration value="Drawing"/>
 *     &lt;enumeration value="Product"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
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
     * Exact, case-sensitive match against the XML text, for example "Rep3D" gives REP_3_D but
     * "rep3d" does not match.
     */
    public static V6PdmType fromValue(String v) {
        for (V6PdmType c : V6PdmType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any text that matches no constant throws, including null, since equals(null) is always
        // false. The message is the rejected input.
        throw new IllegalArgumentException(v);
    }

}
