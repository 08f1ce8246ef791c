/*
 * A two-valued switch mapped by JAXB to the XML strings "Yes" and "No". Each constant keeps its
 * XML text. fromValue maps the text back to a constant, and value() gives the text.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A "Yes" or "No" switch; value() gives the text the batch tasks take.
 */
@XmlType(name = "YesNoEnum")
@XmlEnum
public enum YesNoEnum {

    @XmlEnumValue("Yes")
    YES("Yes"),
    @XmlEnumValue("No")
    NO("No");
    private final String value;

    YesNoEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly and case-sensitively, so "yes" or " Yes" throw IllegalArgumentException. A
     * null argument also throws, because equals(null) is false for both constants.
     */
    public static YesNoEnum fromValue(String v) {
        for (YesNoEnum c: YesNoEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
