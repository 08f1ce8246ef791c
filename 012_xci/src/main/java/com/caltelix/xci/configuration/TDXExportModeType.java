/*
 * Maps the four XML strings ExportXPDM, ExportFiles, ExportDesign and ExportStepx to enum
 * constants. value() returns the XML text, and fromValue turns text back into a constant.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "TDXExportModeType")
@XmlEnum
public enum TDXExportModeType {

    @XmlEnumValue("ExportXPDM")
    EXPORT_XPDM("ExportXPDM"),
    @XmlEnumValue("ExportFiles")
    EXPORT_FILES("ExportFiles"),
    @XmlEnumValue("ExportDesign")
    EXPORT_DESIGN("ExportDesign"),
    @XmlEnumValue("ExportStepx")
    EXPORT_STEPX("ExportStepx");
    private final String value;

    TDXExportModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "ExportStepX" throws IllegalArgumentException. So
     * does null, because c.value.equals(null) returns false instead of throwing.
     */
    public static TDXExportModeType fromValue(String v) {
        for (TDXExportModeType c : TDXExportModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
