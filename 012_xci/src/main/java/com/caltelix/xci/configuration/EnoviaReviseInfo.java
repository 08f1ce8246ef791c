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
 * <p>
 * Java class for EnoviaReviseInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaReviseInfo", propOrder = {

})
@XmlSeeAlso({
  // These subclasses are registered with any JAXB context built from this class.
  Enovia.ReviseInV6.class,
  Enovia.ReviseInV6Processing.ReviseInV6Command.class
})
public class EnoviaReviseInfo
{

  // required is a schema marker only. Without a schema set on the unmarshaller, a missing element
  // leaves this null.
  @XmlElement(name = "CatStartPath", required = true)
  protected String catStartPath;
  @XmlElement(name = "CatStartEnv", required = true)
  protected String catStartEnv;
  @XmlElement(name = "CatStartDirEnv")
  protected String catStartDirEnv;
  // anyURI is used only in the generated schema. The String is stored unchecked.
  @XmlElement(name = "ServerUrl")
  @XmlSchemaType(name = "anyURI")
  protected String serverUrl;
  @XmlElement(name = "Environment")
  protected String environment;
  @XmlElement(name = "Username", required = true)
  protected String username;
  // This refers to the nested Password below, which pairs the text with a plaintext attribute.
  @XmlElement(name = "Password", required = true)
  protected EnoviaReviseInfo.Password password;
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
  public EnoviaReviseInfo.Password getPassword()
  {
    return password;
  }

  /**
   * Sets the value of the password property.
   * 
   * @param value allowed object is {@link Password }
   * 
   */
  public void setPassword(EnoviaReviseInfo.Password value)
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
   * &lt;complexType>
   *   &lt;simpleContent>
   *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
   *       &lt;attribute name="plaintext" type="{http://www.w3.org/2001/XMLSchema}boolean" />
   *     &lt;/extension>
   *   &lt;/simpleContent>
   * &lt;/complexType>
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

    // This field holds the element text. The propOrder entry "content" refers to it by name.
    @XmlValue
    protected String content;
    // A Boolean wrapper keeps an absent attribute as null, and marshalling then omits it.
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
      // Null means the attribute was absent, which is reported as false, so only an explicit true
      // counts.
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
      this.plaintext = value;
    }

  }

}
