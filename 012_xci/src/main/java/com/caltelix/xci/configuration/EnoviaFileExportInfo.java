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
 * An empty propOrder gives an xs:all group, so element order in the XML does not matter. JAXB
 * binds the fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaFileExportInfo", propOrder = {

})
@XmlSeeAlso({
  // These subclasses are registered with any JAXB context built from this class.
  Enovia.FileExport.class,
  Enovia.FileExportProcessing.FileExportCommand.class
})
public class EnoviaFileExportInfo
{

  // required is a schema marker only. Without a schema set on the unmarshaller, a missing element
  // leaves this null.
  @XmlElement(name = "CatStartPath", required = true)
  protected String catStartPath;
  @XmlElement(name = "CatStartEnv", required = true)
  protected String catStartEnv;
  @XmlElement(name = "CatStartDirEnv")
  protected String catStartDirEnv;
  @XmlElement(name = "ServerUrl")
  @XmlSchemaType(name = "anyURI")
  protected String serverUrl;
  @XmlElement(name = "Environment")
  protected String environment;
  @XmlElement(name = "Username", required = true)
  protected String username;
  // Password refers to the nested class below, not to the Password type of another configuration
  // class.
  @XmlElement(name = "Password", required = true)
  protected Password password;
  @XmlElement(name = "SecurityCtx")
  protected String securityCtx;
  @XmlElement(name = "FileFormat3D")
  protected String fileFormat3D;
  @XmlElement(name = "GeometryType3D")
  protected String geometryType3D;
  @XmlElement(name = "FileFormat2D")
  protected String fileFormat2D;
  // anyURI is used only in the generated schema. The String is stored unchecked.
  @XmlElement(name = "ExportJtV5")
  @XmlSchemaType(name = "anyURI")
  protected String exportJtV5;
  // Like ExportJtV5, this is kept as an unchecked String despite its anyURI schema type.
  @XmlElement(name = "PrintTemplate")
  @XmlSchemaType(name = "anyURI")
  protected String printTemplate;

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
  public Password getPassword()
  {
    return password;
  }

  /**
   * Sets the value of the password property.
   * 
   * @param value allowed object is {@link Password }
   * 
   */
  public void setPassword(Password value)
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
   * Gets the value of the fileFormat3D property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getFileFormat3D()
  {
    return fileFormat3D;
  }

  /**
   * Sets the value of the fileFormat3D property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setFileFormat3D(String value)
  {
    this.fileFormat3D = value;
  }

  /**
   * Gets the value of the geometryType3D property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getGeometryType3D()
  {
    return geometryType3D;
  }

  /**
   * Sets the value of the geometryType3D property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setGeometryType3D(String value)
  {
    this.geometryType3D = value;
  }

  /**
   * Gets the value of the fileFormat2D property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getFileFormat2D()
  {
    return fileFormat2D;
  }

  /**
   * Sets the value of the fileFormat2D property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setFileFormat2D(String value)
  {
    this.fileFormat2D = value;
  }

  /**
   * Gets the value of the exportJtV5 property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getExportJtV5()
  {
    return exportJtV5;
  }

  /**
   * Sets the value of the exportJtV5 property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setExportJtV5(String value)
  {
    this.exportJtV5 = value;
  }

  /**
   * Gets the value of the printTemplate property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPrintTemplate()
  {
    return printTemplate;
  }

  /**
   * Sets the value of the printTemplate property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setPrintTemplate(String value)
  {
    this.printTemplate = value;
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

    // This field holds the element text. The propOrder entry "content" refers to it by name.
    @XmlValue
    protected String content;
    // An absent attribute stays null, and marshalling then omits it.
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
