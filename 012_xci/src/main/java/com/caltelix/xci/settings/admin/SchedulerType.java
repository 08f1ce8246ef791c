/*
 * Enumerates the two scheduler task types with their XML spellings; Scheduler.Task.getType falls
 * back to FIXED_RATE when the type attribute is absent.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SchedulerType.
 */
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
     * Linear scan over both constants with case-sensitive equals, so "fixedRate" or null throws
     * IllegalArgumentException.
     */
    public static SchedulerType fromValue(String v) {
        for (SchedulerType c: SchedulerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
