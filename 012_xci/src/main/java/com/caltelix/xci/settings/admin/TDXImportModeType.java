/*
 * Lists the two import modes with their XML strings; value() and fromValue convert between a
 * constant and that string in each direction.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TDXImportModeType.
 */
@XmlType(name = "TDXImportModeType")
@XmlEnum
public enum TDXImportModeType {

    @XmlEnumValue("ImportXPDM")
    IMPORT_XPDM("ImportXPDM"),
    @XmlEnumValue("ImportStepx")
    IMPORT_STEPX("ImportStepx");
    private final String value;

    TDXImportModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Unmatched input, including null or a different case such as "importxpdm", throws
     * IllegalArgumentException instead of returning null.
     */
    public static TDXImportModeType fromValue(String v) {
        for (TDXImportModeType c : TDXImportModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
