/*
 * Binds an ON/OFF XML enumeration whose XML text is the constant name; fromValue() is
 * case-sensitive.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "OnOffEnum")
@XmlEnum
public enum OnOffEnum {

    ON,
    OFF;

    public String value() {
        return name();
    }

    public static OnOffEnum fromValue(String v) {
        return valueOf(v);
    }

}
