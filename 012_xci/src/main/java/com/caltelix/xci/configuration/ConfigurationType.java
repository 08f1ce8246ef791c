package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ConfigurationType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="ConfigurationType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Legacy"/>
 *     &lt;enumeration value="Modular"/>
 *     &lt;enumeration value="ProductConfigurator"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ConfigurationType")
@XmlEnum
public enum ConfigurationType {

	@XmlEnumValue("Legacy")
	LEGACY("Legacy"),
	@XmlEnumValue("Modular")
	MODULAR("Modular"),
	@XmlEnumValue("ProductConfigurator")
	PRODUCT_CONFIGURATOR("ProductConfigurator");
	private final String value;

	ConfigurationType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches the exact XML string, which is case-sensitive: "legacy" does not match "Legacy".
	 */
	public static ConfigurationType fromValue(String v) {
		for (ConfigurationType c : ConfigurationType.values()) {
			// Comparing c.value with equals(v) means a null v matches nothing and ends in the
			// exception below instead of a NullPointerException.
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Any string that is not one of the three schema values is rejected here; the message is
		// the string that was passed in.
		throw new IllegalArgumentException(v);
	}

}
