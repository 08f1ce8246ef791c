package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CustomAttributeDataType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="CustomAttributeDataType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="boolean"/>
 *     &lt;enumeration value="booleanList"/>
 *     &lt;enumeration value="dateTime"/>
 *     &lt;enumeration value="dateTimeList"/>
 *     &lt;enumeration value="double"/>
 *     &lt;enumeration value="doubleList"/>
 *     &lt;enumeration value="duration"/>
 *     &lt;enumeration value="integer"/>
 *     &lt;enumeration value="integerList"/>
 *     &lt;enumeration value="positiveInteger"/>
 *     &lt;enumeration value="positiveIntegerList"/>
 *     &lt;enumeration value="string"/>
 *     &lt;enumeration value="stringList"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CustomAttributeDataType")
@XmlEnum
public enum CustomAttributeDataType {

	@XmlEnumValue("boolean")
	BOOLEAN("boolean"),
	@XmlEnumValue("booleanList")
	BOOLEAN_LIST("booleanList"),
	@XmlEnumValue("dateTime")
	DATE_TIME("dateTime"),
	@XmlEnumValue("dateTimeList")
	DATE_TIME_LIST("dateTimeList"),
	@XmlEnumValue("double")
	DOUBLE("double"),
	@XmlEnumValue("doubleList")
	DOUBLE_LIST("doubleList"),
	@XmlEnumValue("duration")
	DURATION("duration"),
	@XmlEnumValue("integer")
	INTEGER("integer"),
	@XmlEnumValue("integerList")
	INTEGER_LIST("integerList"),
	@XmlEnumValue("positiveInteger")
	POSITIVE_INTEGER("positiveInteger"),
	@XmlEnumValue("positiveIntegerList")
	POSITIVE_INTEGER_LIST("positiveIntegerList"),
	@XmlEnumValue("string")
	STRING("string"),
	@XmlEnumValue("stringList")
	STRING_LIST("stringList");
	private final String value;

	CustomAttributeDataType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches the exact schema spelling, so "Boolean" or "string_list" are rejected and only
	 * "boolean" or "stringList" are accepted.
	 */
	public static CustomAttributeDataType fromValue(String v) {
		for (CustomAttributeDataType c : CustomAttributeDataType.values()) {
			// Entries are tried in declaration order, but each value is distinct, so the order
			// does not change the result.
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Thrown for null or any name outside the thirteen schema values; the message is the value
		// that was passed in.
		throw new IllegalArgumentException(v);
	}

}
