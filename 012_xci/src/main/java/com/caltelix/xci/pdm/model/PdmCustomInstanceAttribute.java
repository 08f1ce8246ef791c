/*
 * Holds one named custom attribute as a string array, together with its data type and a note flag,
 * and reads it either comma-joined or raw.
 */
package com.caltelix.xci.pdm.model;

import com.caltelix.xci.settings.general.CustomAttributeDataType;

public class PdmCustomInstanceAttribute {
  public final String name;
  private final String[] value;
  public final CustomAttributeDataType type;
  public final boolean isNote;

  public PdmCustomInstanceAttribute(String name, String[] value, CustomAttributeDataType type, boolean isNote) {
    this.name = name;
    this.value = value;
    this.type = type;
    this.isNote = isNote;
  }

  /**
   * Joins the elements with commas and no spaces, so {"a","b"} gives "a,b".
   */
  public String getStringValue() {
    return String.join(",", value);
  }

  /**
   * Returns the stored array itself, so changing its elements changes this attribute.
   */
  public String[] getStringArrayValue() {
    return value;
  }
}
