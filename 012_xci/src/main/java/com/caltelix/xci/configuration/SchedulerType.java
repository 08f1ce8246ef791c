/*
 * Maps the XML strings FixedRate and FixedDelay to enum constants. Task.getType falls back to
 * FIXED_RATE when no type is given.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "SchedulerType")
@XmlEnum
public enum SchedulerType {

    @XmlEnumValue("FixedRate")
    FIXED_RATE("FixedRate"),
    @XmlEnumValue("FixedDelay")
    FIXED_DELAY("FixedDelay");
    private final String value;

    SchedulerType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup. "fixedRate" or null matches nothing and throws
     * IllegalArgumentException, with the input as its message.
     */
    public static SchedulerType fromValue(String v) {
        for (SchedulerType c : SchedulerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
