package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Type definition for configuration settings.
 * 
 * <p>
 * Java class for XCISettings.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="XCISettings"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;all&gt;
 *         &lt;element name="Conversion" type="Conversion"/&gt;
 *         &lt;element name="Pdm" type="Pdm"/&gt;
 *         &lt;element name="Aras" type="Aras" minOccurs="0"/&gt;
 *         &lt;element name="Teamcenter" type="Teamcenter" minOccurs="0"/&gt;
 *         &lt;element name="CIMDatabase" type="CIMDatabase" minOccurs="0"/&gt;
 *         &lt;element name="Enovia" type="Enovia"/&gt;
 *         &lt;element name="XciWeb" type="XciWeb"/&gt;
 *         &lt;element name="Scheduler" type="Scheduler" minOccurs="0"/&gt;
 *         &lt;element name="Settings" type="Settings" minOccurs="0"/&gt;
 *       &lt;/all&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "XCISettings")
public class XCISettings {

	// Conversion, Pdm, Enovia and XciWeb are required by the schema; Aras, Teamcenter,
	// CIMDatabase, Scheduler and Settings may be absent and then stay null, so callers must
	// null-check them.
	@XmlElement(name = "Conversion", required = true)
	protected Conversion conversion;
	@XmlElement(name = "Pdm", required = true)
	protected Pdm pdm;
	// An absent optional section leaves this field null rather than building an empty object.
	@XmlElement(name = "Aras")
	protected Aras aras;
	@XmlElement(name = "Teamcenter")
	protected Teamcenter teamcenter;
	@XmlElement(name = "CIMDatabase")
	protected CIMDatabase cimDatabase;
	@XmlElement(name = "Enovia", required = true)
	protected Enovia enovia;
	@XmlElement(name = "XciWeb", required = true)
	protected XciWeb xciWeb;
	@XmlElement(name = "Scheduler")
	protected Scheduler scheduler;
	@XmlElement(name = "Settings")
	protected Settings settings;

	/**
	 * Gets the value of the conversion property.
	 * 
	 * @return possible object is {@link Conversion }
	 * 
	 */
	public Conversion getConversion() {
		return conversion;
	}

	/**
	 * Sets the value of the conversion property.
	 * 
	 * @param value
	 *            allowed object is {@link Conversion }
	 * 
	 */
	public void setConversion(Conversion value) {
		conversion = value;
	}

	/**
	 * Gets the value of the pdm property.
	 * 
	 * @return possible object is {@link Pdm }
	 * 
	 */
	public Pdm getPdm() {
		return pdm;
	}

	/**
	 * Sets the value of the pdm property.
	 * 
	 * @param value
	 *            allowed object is {@link Pdm }
	 * 
	 */
	public void setPdm(Pdm value) {
		pdm = value;
	}

	/**
	 * Gets the value of the aras property.
	 * 
	 * @return possible object is {@link Aras }
	 * 
	 */
	public Aras getAras() {
		return aras;
	}

	/**
	 * Sets the value of the aras property.
	 * 
	 * @param value
	 *            allowed object is {@link Aras }
	 * 
	 */
	public void setAras(Aras value) {
		aras = value;
	}

	/**
	 * Gets the value of the teamcenter property.
	 * 
	 * @return possible object is {@link Teamcenter }
	 * 
	 */
	public Teamcenter getTeamcenter() {
		return teamcenter;
	}

	/**
	 * Sets the value of the teamcenter property.
	 * 
	 * @param value
	 *            allowed object is {@link Teamcenter }
	 * 
	 */
	public void setTeamcenter(Teamcenter value) {
		teamcenter = value;
	}

	/**
	 * Gets the value of the cimDatabase property.
	 * 
	 * @return possible object is {@link CIMDatabase }
	 * 
	 */
	public CIMDatabase getCIMDatabase() {
		// The accessor spells the name CIMDatabase while the field is cimDatabase; with field
		// access JAXB binds the field, so renaming the accessor does not change the XML.
		return cimDatabase;
	}

	/**
	 * Sets the value of the cimDatabase property.
	 * 
	 * @param value
	 *            allowed object is {@link CIMDatabase }
	 * 
	 */
	public void setCIMDatabase(CIMDatabase value) {
		cimDatabase = value;
	}

	/**
	 * Gets the value of the enovia property.
	 * 
	 * @return possible object is {@link Enovia }
	 * 
	 */
	public Enovia getEnovia() {
		return enovia;
	}

	/**
	 * Sets the value of the enovia property.
	 * 
	 * @param value
	 *            allowed object is {@link Enovia }
	 * 
	 */
	public void setEnovia(Enovia value) {
		enovia = value;
	}

	/**
	 * Gets the value of the xciWeb property.
	 * 
	 * @return possible object is {@link XciWeb }
	 * 
	 */
	public XciWeb getXciWeb() {
		return xciWeb;
	}

	/**
	 * Sets the value of the xciWeb property.
	 * 
	 * @param value
	 *            allowed object is {@link XciWeb }
	 * 
	 */
	public void setXciWeb(XciWeb value) {
		xciWeb = value;
	}

	/**
	 * Gets the value of the scheduler property.
	 * 
	 * @return possible object is {@link Scheduler }
	 * 
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Sets the value of the scheduler property.
	 * 
	 * @param value
	 *            allowed object is {@link Scheduler }
	 * 
	 */
	public void setScheduler(Scheduler value) {
		scheduler = value;
	}

	/**
	 * Gets the value of the settings property.
	 * 
	 * @return possible object is {@link Settings }
	 * 
	 */
	public Settings getSettings() {
		return settings;
	}

	/**
	 * Sets the value of the settings property.
	 * 
	 * @param value
	 *            allowed object is {@link Settings }
	 * 
	 */
	public void setSettings(Settings value) {
		settings = value;
	}

}
