/*
 * Lists the four export modes under the exact strings they carry in XML; value() gives that string
 * and fromValue turns a string back into its constant.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TDXExportModeType.
 */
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
     * Only an exact, case-sensitive match returns, so "ExportSTEPX" falls through to the throw,
     * whose message is the rejected input.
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
