/*
 * Lists the three configuration kinds and maps each one to the exact XML text that JAXB reads and
 * writes for it.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name="ConfigurationType")
@XmlEnum
public enum ConfigurationType
{
  @XmlEnumValue("Legacy") LEGACY("Legacy"),
  @XmlEnumValue("Modular") MODULAR("Modular"),
  @XmlEnumValue("ProductConfigurator")  PRODUCT_CONFIGURATOR("ProductConfigurator");
  
  private final String value;
  
  private ConfigurationType(String v) {
    this.value = v;
  }
  
  public String value(){
    return this.value;
  }
  
  /**
   * Matches case-sensitively by a linear scan; an unknown string throws IllegalArgumentException,
   * and so does null, because equals(null) is false for every constant.
   */
  public static ConfigurationType fromValue(String v){
    for (ConfigurationType c : values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }
}
