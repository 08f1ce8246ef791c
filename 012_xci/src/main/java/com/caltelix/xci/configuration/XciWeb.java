package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Type definition for XCI web settings.
 * 
 * <p>
 * Java class for XciWeb.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * AdminPassword and FileCacheInfoEnabled have anonymous types, see {@link AdminPassword} and
 * {@link FileCacheInfoEnabled}.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="XciWeb"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;all&gt;
 *         &lt;element name="AdminPassword"/&gt;
 *         &lt;element name="SessionTimeout" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0" default="1800"/&gt;
 *         &lt;element name="MaxQueryReturnNumber" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0" default="25"/&gt;
 *         &lt;element name="MaxDBReturnNumber" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0" default="25"/&gt;
 *         &lt;element name="DetailsEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="TableInfoEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="FileCacheInfoEnabled" minOccurs="0" default="false"/&gt;
 *         &lt;element name="JobsEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowMetaUpdate3DXEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowRevise3DXEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="Show3DXConfigurationExportEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="Show3DXSendConfigurationEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowPdmConfigurationExportEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowPdmConfigurationExportTabEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowPdmSendConfigurationEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowStructureCompareDisabled" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="ShowSettingsAsTable" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *         &lt;element name="UseFluid" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0" default="false"/&gt;
 *       &lt;/all&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XciWeb", propOrder = {

})
public class XciWeb {

	// AdminPassword is the only required element here; all others are optional and their fields
	// stay null when absent.
	@XmlElement(name = "AdminPassword", required = true)
	protected AdminPassword adminPassword;
	// The wrapper types let a missing element stay null. JAXB applies defaultValue only when the
	// element is present but empty, so an absent SessionTimeout yields null here, not 1800, and
	// callers must supply the fallback themselves.
	@XmlElement(name = "SessionTimeout", defaultValue = "1800")
	protected Integer sessionTimeout;
	// An absent MaxQueryReturnNumber yields null here, not the default of 25, and callers must
	// substitute it.
	@XmlElement(name = "MaxQueryReturnNumber", defaultValue = "25")
	protected Integer maxQueryReturnNumber;
	@XmlElement(name = "MaxDBReturnNumber", defaultValue = "25")
	protected Integer maxDBReturnNumber;
	// An absent flag leaves this Boolean null, so unboxing it directly throws a
	// NullPointerException; treat null as false to match the schema default.
	@XmlElement(name = "DetailsEnabled", defaultValue = "false")
	protected Boolean detailsEnabled;
	@XmlElement(name = "TableInfoEnabled", defaultValue = "false")
	protected Boolean tableInfoEnabled;
	// This is an object, not a Boolean: the element text holds the flag and the maxReturn
	// attribute holds a limit, so a null here means the element was absent entirely.
	@XmlElement(name = "FileCacheInfoEnabled", defaultValue = "false")
	protected FileCacheInfoEnabled fileCacheInfoEnabled;
	@XmlElement(name = "JobsEnabled", defaultValue = "false")
	protected Boolean jobsEnabled;
	@XmlElement(name = "ShowMetaUpdate3DXEnabled", defaultValue = "false")
	protected Boolean showMetaUpdate3DXEnabled;
	@XmlElement(name = "ShowRevise3DXEnabled", defaultValue = "false")
	protected Boolean showRevise3DXEnabled;
	@XmlElement(name = "Show3DXConfigurationExportEnabled", defaultValue = "false")
	protected Boolean show3DXConfigurationExportEnabled = false;
	@XmlElement(name = "Show3DXSendConfigurationEnabled", defaultValue = "false")
	protected Boolean show3DXSendConfigurationEnabled = false;
	@XmlElement(name = "ShowPdmConfigurationExportEnabled", defaultValue = "false")
	protected Boolean showPdmConfigurationExportEnabled;
	@XmlElement(name = "ShowPdmConfigurationExportTabEnabled", defaultValue = "false")
	protected Boolean showPdmConfigurationExportTabEnabled;
	@XmlElement(name = "ShowPdmSendConfigurationEnabled", defaultValue = "false")
	protected Boolean showPdmSendConfigurationEnabled;
	// Unlike the other Show flags, true here means the feature is switched off.
	@XmlElement(name = "ShowStructureCompareDisabled", defaultValue = "false")
	protected Boolean showStructureCompareDisabled;
	@XmlElement(name = "ShowSettingsAsTable", defaultValue = "false")
	protected Boolean showSettingsAsTable;
	@XmlElement(name = "UseFluid", defaultValue = "false")
	protected Boolean useFluid;

	/**
	 * Gets the value of the adminPassword property.
	 * 
	 * @return possible object is {@link AdminPassword }
	 * 
	 */
	public AdminPassword getAdminPassword() {
		return adminPassword;
	}

	/**
	 * Sets the value of the adminPassword property.
	 * 
	 * @param value
	 *            allowed object is {@link AdminPassword }
	 * 
	 */
	public void setAdminPassword(AdminPassword value) {
		adminPassword = value;
	}

	/**
	 * Gets the value of the sessionTimeout property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * Sets the value of the sessionTimeout property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setSessionTimeout(Integer value) {
		sessionTimeout = value;
	}

	/**
	 * Gets the value of the maxQueryReturnNumber property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxQueryReturnNumber() {
		return maxQueryReturnNumber;
	}

	/**
	 * Sets the value of the maxQueryReturnNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxQueryReturnNumber(Integer value) {
		maxQueryReturnNumber = value;
	}

	/**
	 * Gets the value of the maxDBReturnNumber property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getMaxDBReturnNumber() {
		return maxDBReturnNumber;
	}

	/**
	 * Sets the value of the maxDBReturnNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setMaxDBReturnNumber(Integer value) {
		maxDBReturnNumber = value;
	}

	/**
	 * Gets the value of the detailsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isDetailsEnabled() {
		// The getter returns the raw Boolean and may return null; it does not fold in the schema
		// default of false.
		return detailsEnabled;
	}

	/**
	 * Sets the value of the detailsEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setDetailsEnabled(Boolean value) {
		detailsEnabled = value;
	}

	/**
	 * Gets the value of the tableInfoEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isTableInfoEnabled() {
		return tableInfoEnabled;
	}

	/**
	 * Sets the value of the tableInfoEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setTableInfoEnabled(Boolean value) {
		tableInfoEnabled = value;
	}

	/**
	 * Gets the value of the fileCacheInfoEnabled property.
	 * 
	 * @return possible object is {@link FileCacheInfoEnabled }
	 * 
	 */
	public FileCacheInfoEnabled getFileCacheInfoEnabled() {
		return fileCacheInfoEnabled;
	}

	/**
	 * Sets the value of the fileCacheInfoEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link FileCacheInfoEnabled }
	 * 
	 */
	public void setFileCacheInfoEnabled(FileCacheInfoEnabled value) {
		fileCacheInfoEnabled = value;
	}

	/**
	 * Gets the value of the jobsEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isJobsEnabled() {
		return jobsEnabled;
	}

	/**
	 * Sets the value of the jobsEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setJobsEnabled(Boolean value) {
		jobsEnabled = value;
	}

	/**
	 * Gets the value of the showMetaUpdate3DXEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowMetaUpdate3DXEnabled() {
		return showMetaUpdate3DXEnabled;
	}

	/**
	 * Sets the value of the showMetaUpdate3DXEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowMetaUpdate3DXEnabled(Boolean value) {
		showMetaUpdate3DXEnabled = value;
	}

	/**
	 * Gets the value of the showRevise3DXEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowRevise3DXEnabled() {
		return showRevise3DXEnabled;
	}

	/**
	 * Sets the value of the showRevise3DXEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowRevise3DXEnabled(Boolean value) {
		showRevise3DXEnabled = value;
	}

	/**
	 * Gets the value of the show3DXConfigurationExportEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShow3DXConfigurationExportEnabled() {
		return show3DXConfigurationExportEnabled;
	}

	/**
	 * Sets the value of the show3DXConfigurationExportEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShow3DXConfigurationExportEnabled(Boolean value) {
		show3DXConfigurationExportEnabled = value;
	}

	/**
	 * Gets the value of the show3DXSendConfigurationEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShow3DXSendConfigurationEnabled() {
		return show3DXSendConfigurationEnabled;
	}

	/**
	 * Sets the value of the show3DXSendConfigurationEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShow3DXSendConfigurationEnabled(Boolean value) {
		show3DXSendConfigurationEnabled = value;
	}

	/**
	 * Gets the value of the showPdmConfigurationExportEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowPdmConfigurationExportEnabled() {
		return showPdmConfigurationExportEnabled;
	}

	/**
	 * Sets the value of the showPdmConfigurationExportEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowPdmConfigurationExportEnabled(Boolean value) {
		showPdmConfigurationExportEnabled = value;
	}

	/**
	 * Gets the value of the showPdmConfigurationExportTabEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowPdmConfigurationExportTabEnabled() {
		return showPdmConfigurationExportTabEnabled;
	}

	/**
	 * Sets the value of the showPdmConfigurationExportTabEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowPdmConfigurationExportTabEnabled(Boolean value) {
		showPdmConfigurationExportTabEnabled = value;
	}

	/**
	 * Gets the value of the showPdmSendConfigurationEnabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowPdmSendConfigurationEnabled() {
		return showPdmSendConfigurationEnabled;
	}

	/**
	 * Sets the value of the showPdmSendConfigurationEnabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowPdmSendConfigurationEnabled(Boolean value) {
		showPdmSendConfigurationEnabled = value;
	}

	/**
	 * Gets the value of the showStructureCompareDisabled property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowStructureCompareDisabled() {
		return showStructureCompareDisabled;
	}

	/**
	 * Sets the value of the showStructureCompareDisabled property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowStructureCompareDisabled(Boolean value) {
		showStructureCompareDisabled = value;
	}

	/**
	 * Gets the value of the showSettingsAsTable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isShowSettingsAsTable() {
		return showSettingsAsTable;
	}

	/**
	 * Sets the value of the showSettingsAsTable property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setShowSettingsAsTable(Boolean value) {
		showSettingsAsTable = value;
	}

	/**
	 * Gets the value of the useFluid property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isUseFluid() {
		return useFluid;
	}

	/**
	 * Sets the value of the useFluid property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setUseFluid(Boolean value) {
		useFluid = value;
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
	 *       &lt;attribute name="plaintext" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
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
	public static class AdminPassword {

		// The element text is stored as given; whether it is encoded or plain is signalled only by
		// the plaintext attribute, not by the content.
		@XmlValue
		protected String content;
		// The attribute is optional, so the field can be null; isPlaintext hides that by reporting
		// false.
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
			content = value;
		}

		/**
		 * Gets the value of the plaintext property, false if unset.
		 * 
		 */
		public boolean isPlaintext() {
			// A missing attribute is read as false, matching the schema default, so unmarked
			// content is never treated as plain text.
			if (plaintext == null) {
				return false;
			}
			return plaintext;
		}

		/**
		 * Sets the value of the plaintext property.
		 * 
		 * @param value
		 *            allowed object is {@link Boolean }
		 * 
		 */
		public void setPlaintext(Boolean value) {
			plaintext = value;
		}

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
	 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;boolean"&gt;
	 *       &lt;attribute name="maxReturn" type="{http://www.w3.org/2001/XMLSchema}int" default="50" /&gt;
	 *     &lt;/extension&gt;
	 *   &lt;/simpleContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {

	"value"

})
	public static class FileCacheInfoEnabled {

		// The element text maps to a primitive, so it cannot be null and reads false if never set.
		@XmlValue
		protected boolean value;
		// Kept as Integer so that an absent attribute is not written back out as an explicit
		// value.
		@XmlAttribute(name = "maxReturn")
		protected Integer maxReturn;

		/**
		 * Gets the value of the value property.
		 * 
		 */
		public boolean isValue() {
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 */
		public void setValue(boolean value) {
			this.value = value;
		}

		/**
		 * Gets the value of the maxReturn property, 50 if unset.
		 * 
		 */
		public int getMaxReturn() {
			// A missing maxReturn attribute reads as 50, the schema default; setting null restores
			// that default.
			if (maxReturn == null) {
				return 50;
			}
			return maxReturn;
		}

		/**
		 * Sets the value of the maxReturn property.
		 * 
		 * @param value
		 *            allowed object is {@link Integer }
		 * 
		 */
		public void setMaxReturn(Integer value) {
			maxReturn = value;
		}

	}

}
