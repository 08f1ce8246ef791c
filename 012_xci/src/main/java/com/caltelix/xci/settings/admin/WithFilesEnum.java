package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WithFilesEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="WithFilesEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Yes"/>
 *     &lt;enumeration value="No"/>
 *     &lt;enumeration value="IfModified"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "WithFilesEnum")
@XmlEnum
public enum WithFilesEnum {

    @XmlEnumValue("Yes")
    YES("Yes"),
    @XmlEnumValue("No")
    NO("No"),
    @XmlEnumValue("IfModified")
    IF_MODIFIED("IfModified");
    private final String value;

    WithFilesEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive on the XML text, so "yes" is rejected.
     */
    public static WithFilesEnum fromValue(String v) {
        for (WithFilesEnum c: WithFilesEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Null or unknown text ends here, since equals never matches null.
        throw new IllegalArgumentException(v);
    }

}
