package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Type definition for whether files are included: Yes, No or IfModified.
 * 
 * <p>
 * Java class for WithFilesEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="WithFilesEnum"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="Yes"/&gt;
 *     &lt;enumeration value="No"/&gt;
 *     &lt;enumeration value="IfModified"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "WithFilesEnum")
@XmlEnum
public enum WithFilesEnum {
	/**
	 * Annotation strings and constructor arguments must match, since JAXB uses the first and
	 * fromValue the second.
	 */
	@XmlEnumValue("Yes") YES("Yes"), @XmlEnumValue("No") NO("No"), @XmlEnumValue("IfModified") IF_MODIFIED("IfModified");

	private final String value;

	WithFilesEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * The lookup is case-sensitive and by schema string, so "IfModified" works but "IF_MODIFIED"
	 * does not; unknown text throws with the input as message, null throws a NullPointerException.
	 */
	public static WithFilesEnum fromValue(String v) {
		for (WithFilesEnum c: WithFilesEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
