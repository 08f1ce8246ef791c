package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für SetAutorenFrom.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * <pre>
 * &lt;simpleType name="SetAutorenFrom">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Product"/>
 *     &lt;enumeration value="Representation"/>
 *     &lt;enumeration value="Disabled"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SetAutorenFrom")
@XmlEnum
public enum SetAutorenFrom {

	/**
	 * Maps the XML text "Product" to the upper-case constant name.
	 */
	@XmlEnumValue("Product")
	PRODUCT("Product"),
	@XmlEnumValue("Representation")
	REPRESENTATION("Representation"),
	@XmlEnumValue("Disabled")
	DISABLED("Disabled");
	/**
	 * Holds the exact XML spelling that fromValue matches.
	 */
	private final String value;

	SetAutorenFrom(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact, case-sensitive match. Any other string, or null, throws IllegalArgumentException
	 * carrying the input.
	 */
	public static SetAutorenFrom fromValue(String v) {
		for (SetAutorenFrom c : SetAutorenFrom.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
