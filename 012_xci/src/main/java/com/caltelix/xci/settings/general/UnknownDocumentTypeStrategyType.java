package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für UnknownDocumentTypeStrategyType.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="UnknownDocumentTypeStrategyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="WARNING"/>
 *     &lt;enumeration value="ERROR"/>
 *     &lt;enumeration value="IMPORT"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "UnknownDocumentTypeStrategyType")
@XmlEnum
public enum UnknownDocumentTypeStrategyType {

    /**
     * The constant names equal the XML values, so no XmlEnumValue mapping is needed.
     */
    WARNING,
    ERROR,
    IMPORT;

    /**
     * Returns the constant name, which is also the XML spelling.
     */
    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, which is case-sensitive. An unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static UnknownDocumentTypeStrategyType fromValue(String v) {
        return valueOf(v);
    }

}
