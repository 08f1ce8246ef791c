package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CustomAttributeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CustomAttributeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="xname" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" use="required" type="CustomAttributeDataType" />
 *       &lt;attribute name="export" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="import" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="maxlength" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="truncate" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="extensionname" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="defaultValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomAttributeType")
public class CustomAttributeType {

	@XmlAttribute(name = "xname", required = true)
	protected String xname;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	/**
	 * Required and mapped to the enum, so an unknown type name in the XML cannot be held in this
	 * field.
	 */
	@XmlAttribute(name = "type", required = true)
	protected CustomAttributeDataType type;
	@XmlAttribute(name = "export")
	protected Boolean export;
	/**
	 * The leading underscore is there because import is a reserved word in Java; in the XML the
	 * attribute is named "import".
	 */
	@XmlAttribute(name = "import")
	protected Boolean _import;
	/**
	 * A nullable Integer so that an absent maxlength can be told apart from an explicit 0.
	 */
	@XmlAttribute(name = "maxlength")
	protected Integer maxlength;
	@XmlAttribute(name = "truncate")
	protected Boolean truncate;
	@XmlAttribute(name = "extensionname")
	protected String extensionname;
	@XmlAttribute(name = "defaultValue")
	protected String defaultValue;

	/**
	 * Gets the value of the xname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getXname() {
		return xname;
	}

	/**
	 * Sets the value of the xname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setXname(String value) {
		this.xname = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link CustomAttributeDataType }
	 * 
	 */
	public CustomAttributeDataType getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link CustomAttributeDataType }
	 * 
	 */
	public void setType(CustomAttributeDataType value) {
		this.type = value;
	}

	/**
	 * Gets the value of the export property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isExport() {
		// A missing export attribute is treated as false.
		if (export == null) {
			return false;
		} else {
			return export;
		}
	}

	/**
	 * Sets the value of the export property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setExport(Boolean value) {
		this.export = value;
	}

	/**
	 * Gets the value of the import property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isImport() {
		// A missing import attribute is treated as false.
		if (_import == null) {
			return false;
		} else {
			return _import;
		}
	}

	/**
	 * Sets the value of the import property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setImport(Boolean value) {
		this._import = value;
	}

	/**
	 * Gets the value of the maxlength property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public int getMaxlength() {
		// Returns -1 when maxlength was not set, so callers must check for that value before using
		// it as a length limit; an explicit 0 is returned as 0.
		if (maxlength == null) {
			return -1;
		} else {
			return maxlength;
		}
	}

	/**
	 * Sets the value of the maxlength property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxlength(Integer value) {
		this.maxlength = value;
	}

	/**
	 * Gets the value of the truncate property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isTruncate() {
		// A missing truncate attribute is treated as false.
		if (truncate == null) {
			return false;
		} else {
			return truncate;
		}
	}

	/**
	 * Sets the value of the truncate property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setTruncate(Boolean value) {
		this.truncate = value;
	}

	/**
	 * Gets the value of the extensionname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExtensionname() {
		return extensionname;
	}

	/**
	 * Sets the value of the extensionname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExtensionname(String value) {
		this.extensionname = value;
	}

	/**
	 * Default value.
	 * 
	 * @return default value
	 */
	public String getDefaultValue() {
		// Returns an empty string instead of null, so an absent defaultValue cannot be told apart
		// from defaultValue="".
		if (defaultValue == null) {
			return "";
		}
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
