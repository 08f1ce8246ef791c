package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The empty propOrder allows the children in any order. Field access binds the fields, not the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaFileCacheInfo", propOrder = {

})
public class EnoviaFileCacheInfo
{

  @XmlElement(name = "XciFcUrl", required = true)
  @XmlSchemaType(name = "anyURI")
  protected String xciFcUrl;
  // An absent enabled attribute stays null.
  @XmlAttribute(name = "enabled")
  protected Boolean enabled;

  /**
   * Gets the value of the xciFcUrl property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getXciFcUrl()
  {
    return xciFcUrl;
  }

  /**
   * Sets the value of the xciFcUrl property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setXciFcUrl(String value)
  {
    this.xciFcUrl = value;
  }

  /**
   * Gets the value of the enabled property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public boolean isEnabled()
  {
    // A missing enabled attribute counts as disabled, so the cache is on only when the attribute
    // is explicitly true.
    if (enabled == null)
    {
      return false;
    }
    else
    {
      return enabled;
    }
  }

  /**
   * Sets the value of the enabled property.
   * 
   * @param value allowed object is {@link Boolean }
   * 
   */
  public void setEnabled(Boolean value)
  {
    this.enabled = value;
  }

}
