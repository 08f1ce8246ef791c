/*
 * Maps the XML strings CATProductMaster and xPDMMaster to enum constants for JAXB. value() returns
 * the XML text, and fromValue turns text back into a constant.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "ReconciliationModeType")
@XmlEnum
public enum ReconciliationModeType {

    @XmlEnumValue("CATProductMaster")
    CAT_PRODUCT_MASTER("CATProductMaster"),

    @XmlEnumValue("xPDMMaster")
    X_PDM_MASTER("xPDMMaster");
    private final String value;

    ReconciliationModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares with case-sensitive equals, so "xpdmmaster" throws IllegalArgumentException. A null
     * argument throws the same exception rather than NullPointerException, because equals(null) is
     * false.
     */
    public static ReconciliationModeType fromValue(String v) {
        for (ReconciliationModeType c : ReconciliationModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
