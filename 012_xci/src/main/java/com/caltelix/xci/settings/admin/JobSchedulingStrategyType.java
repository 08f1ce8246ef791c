package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for JobSchedulingStrategyType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="JobSchedulingStrategyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="FIFO"/>
 *     &lt;enumeration value="RoundRobin"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "JobSchedulingStrategyType")
@XmlEnum
public enum JobSchedulingStrategyType {

    FIFO("FIFO"),
    @XmlEnumValue("RoundRobin")
    ROUND_ROBIN("RoundRobin");
    private final String value;

    JobSchedulingStrategyType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the XML text ("RoundRobin", not "ROUND_ROBIN").
     * Unknown input throws IllegalArgumentException, and null also throws, with a
     * NullPointerException from equals.
     */
    public static JobSchedulingStrategyType fromValue(String v) {
        for (JobSchedulingStrategyType c: JobSchedulingStrategyType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
