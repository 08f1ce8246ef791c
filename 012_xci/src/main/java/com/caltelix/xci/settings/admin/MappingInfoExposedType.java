package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MappingInfoExposedType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="MappingInfoExposedType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="TRUE"/>
 *     &lt;enumeration value="FALSE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "MappingInfoExposedType")
@XmlEnum
public enum MappingInfoExposedType {

    TRUE,
    FALSE;

    /**
     * The XML text is the constant name itself, "TRUE" or "FALSE".
     */
    public String value() {
        return name();
    }

    /**
     * Enum.valueOf is case-sensitive: "true" throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public static MappingInfoExposedType fromValue(String v) {
        return valueOf(v);
    }

}
