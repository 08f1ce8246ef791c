package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * An empty propOrder maps to an xs:all group, so these child elements may appear in any order in
 * the XML. Field access means JAXB reads and writes the fields directly and ignores the getters
 * and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaEffectivityExportInfo", propOrder = {

})
@XmlSeeAlso({
  // Listing these subclasses here lets a JAXB context built for this class also handle them.
  Enovia.EffectivityExport.class,
  Enovia.EffectivityExportProcessing.EffectivityExportCommand.class
})
public class EnoviaEffectivityExportInfo
{

  // required only affects the schema. Without schema validation, unmarshalling leaves the field
  // null when the element is missing.
  @XmlElement(name = "CatStartPath", required = true)
  protected String catStartPath;
  @XmlElement(name = "CatStartEnv", required = true)
  protected String catStartEnv;
  @XmlElement(name = "CatStartDirEnv")
  protected String catStartDirEnv;
  // anyURI only affects the schema type. The value is held as a plain String, and the setter does
  // not check it.
  @XmlElement(name = "ServerUrl")
  @XmlSchemaType(name = "anyURI")
  protected String serverUrl;
  @XmlElement(name = "Environment")
  protected String environment;
  @XmlElement(name = "Username", required = true)
  protected String username;
  // The password is nested as its own type so the element can carry the plaintext attribute next
  // to its text.
  @XmlElement(name = "Password", required = true)
  protected EnoviaEffectivityExportInfo.Password password;
  @XmlElement(name = "SecurityCtx")
  protected String securityCtx;

  /**
   * Gets the value of the catStartPath property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getCatStartPath()
  {
    return catStartPath;
  }

  /**
   * Sets the value of the catStartPath property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setCatStartPath(String value)
  {
    this.catStartPath = value;
  }

  /**
   * Gets the value of the catStartEnv property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getCatStartEnv()
  {
    return catStartEnv;
  }

  /**
   * Sets the value of the catStartEnv property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setCatStartEnv(String value)
  {
    this.catStartEnv = value;
  }

  /**
   * Gets the value of the catStartDirEnv property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getCatStartDirEnv()
  {
    return catStartDirEnv;
  }

  /**
   * Sets the value of the catStartDirEnv property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setCatStartDirEnv(String value)
  {
    this.catStartDirEnv = value;
  }

  /**
   * Gets the value of the serverUrl property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getServerUrl()
  {
    return serverUrl;
  }

  /**
   * Sets the value of the serverUrl property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setServerUrl(String value)
  {
    this.serverUrl = value;
  }

  /**
   * Gets the value of the environment property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getEnvironment()
  {
    return environment;
  }

  /**
   * Sets the value of the environment property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setEnvironment(String value)
  {
    this.environment = value;
  }

  /**
   * Gets the value of the username property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getUsername()
  {
    return username;
  }

  /**
   * Sets the value of the username property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setUsername(String value)
  {
    this.username = value;
  }

  /**
   * Gets the value of the password property.
   * 
   * @return possible object is {@link Password }
   * 
   */
  public EnoviaEffectivityExportInfo.Password getPassword()
  {
    return password;
  }

  /**
   * Sets the value of the password property.
   * 
   * @param value allowed object is {@link Password }
   * 
   */
  public void setPassword(EnoviaEffectivityExportInfo.Password value)
  {
    this.password = value;
  }

  /**
   * Gets the value of the securityCtx property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getSecurityCtx()
  {
    return securityCtx;
  }

  /**
   * Sets the value of the securityCtx property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setSecurityCtx(String value)
  {
    this.securityCtx = value;
  }


  /**
   * <p>
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType&gt;
   *   &lt;simpleContent&gt;
   *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
   *       &lt;attribute name="plaintext" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
   *     &lt;/extension&gt;
   *   &lt;/simpleContent&gt;
   * &lt;/complexType&gt;
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "content"
  })
  public static class Password
  {

    // The element's text content becomes this field. The propOrder entry "content" names this
    // field, so renaming it breaks the binding.
    @XmlValue
    protected String content;
    // A Boolean wrapper rather than a primitive lets an absent attribute stay null and be left out
    // on marshalling.
    @XmlAttribute(name = "plaintext")
    protected Boolean plaintext;

    /**
     * Gets the value of the content property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getContent()
    {
      return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setContent(String value)
    {
      this.content = value;
    }

    /**
     * Gets the value of the plaintext property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isPlaintext()
    {
      // A missing plaintext attribute reads as false. Only an explicit true makes this return
      // true.
      if (plaintext == null)
      {
        return false;
      }
      else
      {
        return plaintext;
      }
    }

    /**
     * Sets the value of the plaintext property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setPlaintext(Boolean value)
    {
      // Passing null removes the attribute from the output, and isPlaintext then reports false.
      this.plaintext = value;
    }

  }

}
