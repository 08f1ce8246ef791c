/*
 * Maps the hash algorithm names allowed in the admin settings XML to enum constants, keeping the
 * exact XML string in value.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "AlgorithmForHash")
@XmlEnum
public enum AlgorithmForHash {

    @XmlEnumValue("MD5")
    MD_5("MD5"),
    @XmlEnumValue("SHA-256")
    SHA_256("SHA-256");
    private final String value;

    AlgorithmForHash(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the stored string exactly and case-sensitively: "SHA-256" gives SHA_256, while
     * "sha-256" or null throws IllegalArgumentException carrying the input.
     */
    public static AlgorithmForHash fromValue(String v) {
        for (AlgorithmForHash c: AlgorithmForHash.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
