/*
 * Binds an XML enumeration whose text is exactly the constant name, TRUE or FALSE.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "MappingInfoExposedType")
@XmlEnum
public enum MappingInfoExposedType {

    TRUE,
    FALSE;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive: "true" throws IllegalArgumentException.
     */
    public static MappingInfoExposedType fromValue(String v) {
        return valueOf(v);
    }

}
