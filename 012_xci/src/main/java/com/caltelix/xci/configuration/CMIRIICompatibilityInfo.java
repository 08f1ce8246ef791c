package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CMIRIICompatibilityInfo complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CMIRIICompatibilityInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="HandleAuxForms" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/>
 *       &lt;/all>
 *       &lt;attribute name="enabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CMIRIICompatibilityInfo", propOrder = {

})
public class CMIRIICompatibilityInfo {

	// Nullable; the "true" default applies only to an empty element, so an absent HandleAuxForms
	// reads as null.
	@XmlElement(name = "HandleAuxForms", defaultValue = "true")
	protected Boolean handleAuxForms;
	@XmlAttribute(name = "enabled")
	protected Boolean enabled;

	/**
	 * Gets the value of the handleAuxForms property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isHandleAuxForms() {
		// May return null rather than true, unlike isEnabled, which maps null to a primitive.
		return handleAuxForms;
	}

	/**
	 * Sets the value of the handleAuxForms property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setHandleAuxForms(Boolean value) {
		this.handleAuxForms = value;
	}

	/**
	 * Gets the value of the enabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isEnabled() {
		// A missing enabled attribute counts as disabled.
		if (enabled == null) {
			return false;
		} else {
			// Unboxing cannot throw here because null has already been handled above.
			return enabled;
		}
	}

	/**
	 * Sets the value of the enabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setEnabled(Boolean value) {
		this.enabled = value;
	}

}
