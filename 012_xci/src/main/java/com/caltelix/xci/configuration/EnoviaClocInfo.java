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
 * Java class for EnoviaClocInfo complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EnoviaClocInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="CatStartPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CatStartEnv" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CatStartDirEnv" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ServerUrl" type="{http://www.w3.org/2001/XMLSchema}anyURI" minOccurs="0"/>
 *         &lt;element name="Environment" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Username" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Password">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                 &lt;attribute name="plaintext" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="SecurityCtx" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ContextName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaClocInfo", propOrder = {

})
@XmlSeeAlso({
		// Lists subclasses so JAXB also knows these types when it builds its context from this
		// class alone.
		Enovia.Cloc.class,
		Enovia.ClocProcessing.ClocCommand.class
})
public class EnoviaClocInfo {

	@XmlElement(name = "CatStartPath", required = true)
	protected String catStartPath;
	@XmlElement(name = "CatStartEnv", required = true)
	protected String catStartEnv;
	@XmlElement(name = "CatStartDirEnv")
	protected String catStartDirEnv;
	// Mapped to a plain String; the anyURI schema type is not checked here, so any text is
	// accepted.
	@XmlElement(name = "ServerUrl")
	@XmlSchemaType(name = "anyURI")
	protected String serverUrl;
	@XmlElement(name = "Environment")
	protected String environment;
	@XmlElement(name = "Username", required = true)
	protected String username;
	// Required by the schema, yet it stays null when it is missing and no schema validation was
	// done.
	@XmlElement(name = "Password", required = true)
	protected EnoviaClocInfo.Password password;
	@XmlElement(name = "SecurityCtx")
	protected String securityCtx;
	@XmlElement(name = "ContextName", required = true)
	protected String contextName;

	/**
	 * Gets the value of the catStartPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCatStartPath() {
		return catStartPath;
	}

	/**
	 * Sets the value of the catStartPath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCatStartPath(String value) {
		this.catStartPath = value;
	}

	/**
	 * Gets the value of the catStartEnv property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCatStartEnv() {
		return catStartEnv;
	}

	/**
	 * Sets the value of the catStartEnv property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCatStartEnv(String value) {
		this.catStartEnv = value;
	}

	/**
	 * Gets the value of the catStartDirEnv property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCatStartDirEnv() {
		return catStartDirEnv;
	}

	/**
	 * Sets the value of the catStartDirEnv property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCatStartDirEnv(String value) {
		this.catStartDirEnv = value;
	}

	/**
	 * Gets the value of the serverUrl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Sets the value of the serverUrl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServerUrl(String value) {
		this.serverUrl = value;
	}

	/**
	 * Gets the value of the environment property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEnvironment() {
		return environment;
	}

	/**
	 * Sets the value of the environment property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEnvironment(String value) {
		this.environment = value;
	}

	/**
	 * Gets the value of the username property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Sets the value of the username property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUsername(String value) {
		this.username = value;
	}

	/**
	 * Gets the value of the password property.
	 * 
	 * @return possible object is {@link EnoviaClocInfo.Password }
	 * 
	 */
	public EnoviaClocInfo.Password getPassword() {
		// May return null; callers must check before reading the content or the plaintext flag.
		return password;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 * @param value
	 *            allowed object is {@link EnoviaClocInfo.Password }
	 * 
	 */
	public void setPassword(EnoviaClocInfo.Password value) {
		this.password = value;
	}

	/**
	 * Gets the value of the securityCtx property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSecurityCtx() {
		return securityCtx;
	}

	/**
	 * Sets the value of the securityCtx property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSecurityCtx(String value) {
		this.securityCtx = value;
	}

	/**
	 * Gets the value of the contextName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContextName() {
		return contextName;
	}

	/**
	 * Sets the value of the contextName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setContextName(String value) {
		this.contextName = value;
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
	public static class Password {

		// The element's text is taken as is; whether it is stored in plain form or encoded is
		// decided by the plaintext flag below, not by this class.
		@XmlValue
		protected String content;
		// Nullable, so an absent attribute can be told apart from an explicit false.
		@XmlAttribute(name = "plaintext")
		protected Boolean plaintext;

		/**
		 * Gets the value of the content property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getContent() {
			return content;
		}

		/**
		 * Sets the value of the content property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setContent(String value) {
			this.content = value;
		}

		/**
		 * Gets the value of the plaintext property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public boolean isPlaintext() {
			// A missing plaintext attribute counts as false, so the content is taken as not plain
			// text unless plaintext="true" is given.
			if (plaintext == null) {
				return false;
			} else {
				return plaintext;
			}
		}

		/**
		 * Sets the value of the plaintext property.
		 * 
		 * @param value
		 *            allowed object is {@link Boolean }
		 * 
		 */
		public void setPlaintext(Boolean value) {
			this.plaintext = value;
		}

	}

}
