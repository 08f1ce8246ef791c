package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für ReconciliationModeType.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="ReconciliationModeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CATProductMaster"/>
 *     &lt;enumeration value="xPDMMaster"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ReconciliationModeType")
@XmlEnum
public enum ReconciliationModeType {

	/**
	 * The XML text differs from the constant name, so this annotation maps between the two.
	 */
	@XmlEnumValue("CATProductMaster")
	CAT_PRODUCT_MASTER("CATProductMaster"),
	@XmlEnumValue("xPDMMaster")
	X_PDM_MASTER("xPDMMaster");
	/**
	 * Holds the exact XML spelling that fromValue compares against.
	 */
	private final String value;

	ReconciliationModeType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Linear, case-sensitive match on the XML spelling. For example, "xPDMMaster" gives
	 * X_PDM_MASTER, while "xpdmmaster" or null throws IllegalArgumentException.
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
