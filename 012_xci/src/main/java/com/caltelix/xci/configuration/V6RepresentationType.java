package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Type definition for different V6 representations.
 *
 * <p>
 * Java-Klasse für V6RepresentationType.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;simpleType name="V6RepresentationType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Drawing"/&gt;
 *     &lt;enumeration value="Rep3D"/&gt;
 *     &lt;enumeration value="Rep3DAndOriginalDocument"/&gt;
 *     &lt;enumeration value="Product"/&gt;
 *     &lt;enumeration value="ProductOrRep3D"/&gt;
 *     &lt;enumeration value="Document"/&gt;
 *     &lt;enumeration value="GenericDocument"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "V6RepresentationType")
@XmlEnum
public enum V6RepresentationType {
	/**
	 * Each constant carries its schema string twice, once for JAXB in the annotation and once for
	 * fromValue; the two must stay identical or binding and lookup disagree.
	 */
	@XmlEnumValue("Drawing")
	DRAWING("Drawing"), @XmlEnumValue("Rep3D") REP_3_D("Rep3D"), @XmlEnumValue("Rep3DAndOriginalDocument")
	REP_3_D_AND_ORIGINAL_DOCUMENT("Rep3DAndOriginalDocument"), @XmlEnumValue("Product") PRODUCT("Product"), @XmlEnumValue("ProductOrRep3D")
	PRODUCT_OR_REP_3_D("ProductOrRep3D"), @XmlEnumValue("Document") DOCUMENT("Document"), @XmlEnumValue("GenericDocument") GENERIC_DOCUMENT("GenericDocument");

	private final String value;

	V6RepresentationType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive against the schema string, so "drawing" or "REP_3_D" is
	 * rejected; use this rather than valueOf, which expects the Java constant name.
	 */
	public static V6RepresentationType fromValue(String v) {
		for (V6RepresentationType c: V6RepresentationType.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// An unknown string fails with the input as the message; a null input also fails, with a
		// NullPointerException when it is compared.
		throw new IllegalArgumentException(v);
	}

}
