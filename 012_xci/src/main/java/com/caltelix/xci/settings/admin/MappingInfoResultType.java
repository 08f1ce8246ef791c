package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MappingInfoResultType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="MappingInfoResultType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="All"/>
 *     &lt;enumeration value="Each"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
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
     * The loop compares against the XML text, so "All" matches but "ALL" does not. An unmatched
     * string throws IllegalArgumentException, and null throws a NullPointerException from equals.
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
