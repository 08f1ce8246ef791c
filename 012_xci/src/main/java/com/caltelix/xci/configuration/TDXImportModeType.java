/*
 * Maps the XML strings ImportXPDM and ImportDesign to enum constants. value() returns the XML
 * text, and fromValue turns text back into a constant.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "TDXImportModeType")
@XmlEnum
public enum TDXImportModeType {

    @XmlEnumValue("ImportXPDM")
    IMPORT_XPDM("ImportXPDM"),
    @XmlEnumValue("ImportDesign")
    IMPORT_DESIGN("ImportDesign");
    private final String value;

    TDXImportModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive search over both constants. Any other text, including null, ends in
     * IllegalArgumentException.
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
