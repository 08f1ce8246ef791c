/*
 * Binds an EnoviaFolderExportInfo XML element to a Java object through JAXB field access.
 * Unmarshalling writes the annotated fields directly, and the getters and setters only read or
 * replace them without any checks. The nested Password type carries the password text together
 * with an optional plaintext flag.
 */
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
 * An empty propOrder maps the children to an unordered xs:all group, so the child elements may
 * appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaFolderExportInfo", propOrder = {

})
@XmlSeeAlso({
  // Listing these classes makes JAXB bind them as well whenever a context is built for this class.
  Enovia.FolderExport.class,
  Enovia.FolderExportProcessing.FolderExportCommand.class
})
public class EnoviaFolderExportInfo
{

  @XmlElement(name = "CatStartPath", required = true)
  protected String catStartPath;
  @XmlElement(name = "CatStartEnv", required = true)
  protected String catStartEnv;
  @XmlElement(name = "CatStartDirEnv")
  protected String catStartDirEnv;
  // The anyURI schema type only shapes the schema. The field is a plain String that the setter
  // stores exactly as given.
  @XmlElement(name = "ServerUrl")
  @XmlSchemaType(name = "anyURI")
  protected String serverUrl;
  @XmlElement(name = "Environment")
  protected String environment;
  @XmlElement(name = "Username", required = true)
  protected String username;
  // Like the other elements marked required, this field can still be null in Java, because the
  // setter accepts null and nothing here rejects it.
  @XmlElement(name = "Password", required = true)
  protected EnoviaFolderExportInfo.Password password;
  @XmlElement(name = "SecurityCtx")
  protected String securityCtx;

  public String getCatStartPath()
  {
    return catStartPath;
  }

  public void setCatStartPath(String value)
  {
    this.catStartPath = value;
  }

  public String getCatStartEnv()
  {
    return catStartEnv;
  }

  public void setCatStartEnv(String value)
  {
    this.catStartEnv = value;
  }

  public String getCatStartDirEnv()
  {
    return catStartDirEnv;
  }

  public void setCatStartDirEnv(String value)
  {
    this.catStartDirEnv = value;
  }

  public String getServerUrl()
  {
    return serverUrl;
  }

  public void setServerUrl(String value)
  {
    this.serverUrl = value;
  }

  public String getEnvironment()
  {
    return environment;
  }

  public void setEnvironment(String value)
  {
    this.environment = value;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String value)
  {
    this.username = value;
  }

  public EnoviaFolderExportInfo.Password getPassword()
  {
    return password;
  }

  public void setPassword(EnoviaFolderExportInfo.Password value)
  {
    this.password = value;
  }

  public String getSecurityCtx()
  {
    return securityCtx;
  }

  public void setSecurityCtx(String value)
  {
    this.securityCtx = value;
  }


  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
    "content"
  })
  public static class Password
  {

    @XmlValue
    protected String content;
    @XmlAttribute(name = "plaintext")
    protected Boolean plaintext;


    public String getContent()
    {
      return content;
    }


    public void setContent(String value)
    {
      this.content = value;
    }


    // A missing plaintext attribute leaves the field null, which reads as false. Only an explicit
    // true returns true.
    public boolean isPlaintext()
    {
      if (plaintext == null)
      {
        return false;
      }
      else
      {
        return plaintext;
      }
    }

    public void setPlaintext(Boolean value)
    {
      this.plaintext = value;
    }

  }

}
