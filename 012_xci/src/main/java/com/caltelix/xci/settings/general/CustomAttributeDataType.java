/*
 * Lists the thirteen data type names a custom attribute may declare; JAXB maps each XML text to
 * its constant, and value() returns that same text. Every type except duration also has a List
 * variant.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name="CustomAttributeDataType")
@XmlEnum
public enum CustomAttributeDataType
{
  /**
   * The XML spellings are camelCase, so for the list types the text differs from the constant
   * name; for example, BOOLEAN_LIST is written as booleanList.
   */
  @XmlEnumValue("boolean") BOOLEAN("boolean"),
  @XmlEnumValue("booleanList") BOOLEAN_LIST("booleanList"),
  @XmlEnumValue("dateTime") DATE_TIME("dateTime"),
  @XmlEnumValue("dateTimeList") DATE_TIME_LIST("dateTimeList"),
  @XmlEnumValue("double") DOUBLE("double"),
  @XmlEnumValue("doubleList") DOUBLE_LIST("doubleList"),
  @XmlEnumValue("duration") DURATION("duration"),
  @XmlEnumValue("integer") INTEGER("integer"),
  @XmlEnumValue("integerList") INTEGER_LIST("integerList"),
  @XmlEnumValue("positiveInteger") POSITIVE_INTEGER("positiveInteger"),
  @XmlEnumValue("positiveIntegerList") POSITIVE_INTEGER_LIST("positiveIntegerList"),
  @XmlEnumValue("string") STRING("string"),
  @XmlEnumValue("stringList") STRING_LIST("stringList");
  
  private final String value;
  
  private CustomAttributeDataType(String v) {
    this.value = v;
  }
  
  public String value(){
    return this.value;
  }
  
  /**
   * The lookup is exact and case-sensitive, so "Double" or "integers" throws
   * IllegalArgumentException carrying the input, and so does null.
   */
  public static CustomAttributeDataType fromValue(String v){
    for (CustomAttributeDataType c : values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }
}
