package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.admin.CIMDBServerInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for CIMDatabase complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CIMDatabase">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Server" type="CIMDBServerInfo"/>
 *         &lt;element name="HandledTypes" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="StateList" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="State" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="DesignPushRunAsUser" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ImportSettings">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="ImportPart" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="NameAttribute" type="{http://www.w3.org/2001/XMLSchema}string" default="designation:de"/>
 *                             &lt;element name="TCategory" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                             &lt;element name="Unit" type="{http://www.w3.org/2001/XMLSchema}string" default="Stk"/>
 *                             &lt;element name="Department" type="{http://www.w3.org/2001/XMLSchema}string" default="Engineering"/>
 *                             &lt;element name="UseNameForName" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *                           &lt;/sequence>
 *                           &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="ImportDocument" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="ZCategory1" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                             &lt;element name="ZCategory2" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                             &lt;element name="Application" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                             &lt;element name="SetAutorenMode" type="{http://www.w3.org/2001/XMLSchema}string" default="Product" minOccurs="0"/>
 *                           &lt;/sequence>
 *                           &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                           &lt;attribute name="part3d" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="ImportFile" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="FileType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                             &lt;element name="MimeType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                             &lt;element name="Hidden" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *                           &lt;/sequence>
 *                           &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="ImportPrimaryFormat" maxOccurs="unbounded" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;simpleContent>
 *                         &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                           &lt;attribute name="xtype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                         &lt;/extension>
 *                       &lt;/simpleContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                   &lt;element name="FileVersionString" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="IntegrationVersionString" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *                   &lt;element name="JobScope" type="{http://www.w3.org/2001/XMLSchema}string" default="CCI Import"/>
 *                   &lt;element name="ActiveCadName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;element name="TimeoutImport" type="{http://www.w3.org/2001/XMLSchema}long" default="600000"/>
 *                   &lt;element name="WaitIntervalImport" type="{http://www.w3.org/2001/XMLSchema}long" default="20000"/>
 *                   &lt;element name="JobSuccessStates" type="{http://www.w3.org/2001/XMLSchema}string" default="20"/>
 *                   &lt;element name="JobFailedStates" type="{http://www.w3.org/2001/XMLSchema}string" default="30"/>
 *                   &lt;element name="LinkProductToDrawing" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="ObjectStringDisplay" type="{http://www.w3.org/2001/XMLSchema}string" default="System Description"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CIMDatabase", propOrder = {

})
public class CIMDatabase {

	// Required by the schema, yet JAXB does not refuse a document that leaves Server out unless
	// schema validation is on; without validation this field then stays null, so callers must
	// check for it.
	@XmlElement(name = "Server", required = true)
	protected CIMDBServerInfo server;
	// HandledTypes is optional in the schema, so this stays null when the element is absent, which
	// differs from an empty HandledTypes element whose type list is empty.
	@XmlElement(name = "HandledTypes")
	protected HandledTypes handledTypes;
	// StateList is optional, so null here means the element was absent, while an empty element
	// gives a StateList with no states.
	@XmlElement(name = "StateList")
	protected StateList stateList;
	@XmlElement(name = "DesignPushRunAsUser")
	protected String designPushRunAsUser;
	// Required like Server, and stays null when absent and the document was not validated against
	// the schema.
	@XmlElement(name = "ImportSettings", required = true)
	protected ImportSettings importSettings;
	// JAXB applies the default "System Description" only when the element is present but empty;
	// when the element is missing entirely, this field stays null.
	@XmlElement(name = "ObjectStringDisplay", defaultValue = "System Description")
	protected String objectStringDisplay;

	/**
	 * Gets the value of the server property.
	 * 
	 * @return possible object is {@link CIMDBServerInfo }
	 * 
	 */
	public CIMDBServerInfo getServer() {
		// May return null even though the schema requires Server, for example after unmarshalling
		// an unvalidated document.
		return server;
	}

	/**
	 * Sets the value of the server property.
	 * 
	 * @param value
	 *            allowed object is {@link CIMDBServerInfo }
	 * 
	 */
	public void setServer(CIMDBServerInfo value) {
		this.server = value;
	}

	/**
	 * Gets the value of the handledTypes property.
	 * 
	 * @return possible object is {@link HandledTypes }
	 * 
	 */
	public HandledTypes getHandledTypes() {
		// Returns null when the element was absent; callers must test for null before reading the
		// type list.
		return handledTypes;
	}

	/**
	 * Sets the value of the handledTypes property.
	 * 
	 * @param value
	 *            allowed object is {@link HandledTypes }
	 * 
	 */
	public void setHandledTypes(HandledTypes value) {
		this.handledTypes = value;
	}

	/**
	 * Gets the value of the stateList property.
	 * 
	 * @return possible object is {@link StateList }
	 * 
	 */
	public StateList getStateList() {
		// Returns null when StateList was absent from the document.
		return stateList;
	}

	/**
	 * Sets the value of the stateList property.
	 * 
	 * @param value
	 *            allowed object is {@link StateList }
	 * 
	 */
	public void setStateList(StateList value) {
		this.stateList = value;
	}

	/**
	 * Gets the value of the designPushRunAsUser property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDesignPushRunAsUser() {
		return designPushRunAsUser;
	}

	/**
	 * Sets the value of the designPushRunAsUser property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDesignPushRunAsUser(String value) {
		this.designPushRunAsUser = value;
	}

	/**
	 * Gets the value of the importSettings property.
	 * 
	 * @return possible object is {@link ImportSettings }
	 * 
	 */
	public ImportSettings getImportSettings() {
		// May return null when ImportSettings was missing and no schema validation was done.
		return importSettings;
	}

	/**
	 * Sets the value of the importSettings property.
	 * 
	 * @param value
	 *            allowed object is {@link ImportSettings }
	 * 
	 */
	public void setImportSettings(ImportSettings value) {
		this.importSettings = value;
	}

	/**
	 * Gets the value of the objectStringDisplay property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getObjectStringDisplay() {
		// Returns null rather than "System Description" when the element was left out, because the
		// default only covers an empty element.
		return objectStringDisplay;
	}

	/**
	 * Sets the value of the objectStringDisplay property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setObjectStringDisplay(String value) {
		this.objectStringDisplay = value;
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
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="Type" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"type"
	})
	public static class HandledTypes {

		// The schema allows zero or more Type elements in document order; duplicates are kept as
		// they appear, since this is a plain list.
		@XmlElement(name = "Type")
		protected List<String> type;

		/**
		 * Gets the value of the type property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
		 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
		 * method for the type property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getType().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String }
		 * 
		 * 
		 */
		public List<String> getType() {
			// The list is created on first access, so this getter never returns null and an absent
			// or empty HandledTypes both read as an empty list.
			if (type == null) {
				type = new ArrayList<String>();
			}
			// This is the live list; adding or removing entries changes what is marshalled, and
			// there is no setter to replace it.
			return this.type;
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
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="ImportPart" maxOccurs="unbounded">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="NameAttribute" type="{http://www.w3.org/2001/XMLSchema}string" default="designation:de"/>
	 *                   &lt;element name="TCategory" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *                   &lt;element name="Unit" type="{http://www.w3.org/2001/XMLSchema}string" default="Stk"/>
	 *                   &lt;element name="Department" type="{http://www.w3.org/2001/XMLSchema}string" default="Engineering"/>
	 *                   &lt;element name="UseNameForName" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
	 *                 &lt;/sequence>
	 *                 &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *               &lt;/restriction>
	 *             &lt;/complexContent>
	 *           &lt;/complexType>
	 *         &lt;/element>
	 *         &lt;element name="ImportDocument" maxOccurs="unbounded">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="ZCategory1" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *                   &lt;element name="ZCategory2" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *                   &lt;element name="Application" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *                   &lt;element name="SetAutorenMode" type="{http://www.w3.org/2001/XMLSchema}string" default="Product" minOccurs="0"/>
	 *                 &lt;/sequence>
	 *                 &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *                 &lt;attribute name="part3d" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
	 *               &lt;/restriction>
	 *             &lt;/complexContent>
	 *           &lt;/complexType>
	 *         &lt;/element>
	 *         &lt;element name="ImportFile" maxOccurs="unbounded">
	 *           &lt;complexType>
	 *             &lt;complexContent>
	 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *                 &lt;sequence>
	 *                   &lt;element name="FileType" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *                   &lt;element name="MimeType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *                   &lt;element name="Hidden" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
	 *                 &lt;/sequence>
	 *                 &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *               &lt;/restriction>
	 *             &lt;/complexContent>
	 *           &lt;/complexType>
	 *         &lt;/element>
	 *         &lt;element name="ImportPrimaryFormat" maxOccurs="unbounded" minOccurs="0">
	 *           &lt;complexType>
	 *             &lt;simpleContent>
	 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
	 *                 &lt;attribute name="xtype" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *               &lt;/extension>
	 *             &lt;/simpleContent>
	 *           &lt;/complexType>
	 *         &lt;/element>
	 *         &lt;element name="FileVersionString" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="IntegrationVersionString" type="{http://www.w3.org/2001/XMLSchema}string"/>
	 *         &lt;element name="JobScope" type="{http://www.w3.org/2001/XMLSchema}string" default="CCI Import"/>
	 *         &lt;element name="ActiveCadName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
	 *         &lt;element name="TimeoutImport" type="{http://www.w3.org/2001/XMLSchema}long" default="600000"/>
	 *         &lt;element name="WaitIntervalImport" type="{http://www.w3.org/2001/XMLSchema}long" default="20000"/>
	 *         &lt;element name="JobSuccessStates" type="{http://www.w3.org/2001/XMLSchema}string" default="20"/>
	 *         &lt;element name="JobFailedStates" type="{http://www.w3.org/2001/XMLSchema}string" default="30"/>
	 *         &lt;element name="LinkProductToDrawing" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"importPart",
			"importDocument",
			"importFile",
			"importPrimaryFormat",
			"fileVersionString",
			"integrationVersionString",
			"jobScope",
			"activeCadName",
			"timeoutImport",
			"waitIntervalImport",
			"jobSuccessStates",
			"jobFailedStates",
			"linkProductToDrawing"
	})
	public static class ImportSettings {

		// The schema says at least one ImportPart, but an unvalidated document can leave this
		// null, and the getter then hands back an empty list.
		@XmlElement(name = "ImportPart", required = true)
		protected List<ImportPart> importPart;
		// At least one ImportDocument per schema; without validation the list can still come out
		// empty.
		@XmlElement(name = "ImportDocument", required = true)
		protected List<ImportDocument> importDocument;
		// At least one ImportFile per schema; without validation the list can still come out
		// empty.
		@XmlElement(name = "ImportFile", required = true)
		protected List<ImportFile> importFile;
		// Optional and repeatable, so an empty list is a normal state here.
		@XmlElement(name = "ImportPrimaryFormat")
		protected List<ImportPrimaryFormat> importPrimaryFormat;
		@XmlElement(name = "FileVersionString", required = true)
		protected String fileVersionString;
		@XmlElement(name = "IntegrationVersionString", required = true)
		protected String integrationVersionString;
		// The default "CCI Import" applies only to an empty JobScope element; a missing element
		// leaves null.
		@XmlElement(name = "JobScope", defaultValue = "CCI Import")
		protected String jobScope;
		@XmlElement(name = "ActiveCadName")
		protected String activeCadName;
		// A Long rather than a long, so a missing element reads as null, not 600000; callers must
		// fall back to the default themselves.
		@XmlElement(name = "TimeoutImport", defaultValue = "600000")
		protected Long timeoutImport;
		// Also nullable; the 20000 default is applied only for an empty element, so a missing one
		// gives null.
		@XmlElement(name = "WaitIntervalImport", defaultValue = "20000")
		protected Long waitIntervalImport;
		// Kept as a String, not a number, so any parsing of the state values is left to the
		// caller; the default is "20".
		@XmlElement(name = "JobSuccessStates", defaultValue = "20")
		protected String jobSuccessStates;
		// Also a String, with default "30", and null when the element is absent.
		@XmlElement(name = "JobFailedStates", defaultValue = "30")
		protected String jobFailedStates;
		// A Boolean that may be null; unboxing it straight into a boolean throws
		// NullPointerException when the element is absent.
		@XmlElement(name = "LinkProductToDrawing", defaultValue = "false")
		protected Boolean linkProductToDrawing;

		/**
		 * Gets the value of the importPart property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
		 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
		 * method for the importPart property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getImportPart().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link ImportPart }
		 * 
		 * 
		 */
		public List<ImportPart> getImportPart() {
			// Created lazily so this never returns null, even when the document had no ImportPart
			// elements.
			if (importPart == null) {
				importPart = new ArrayList<ImportPart>();
			}
			return this.importPart;
		}

		/**
		 * Gets the value of the importDocument property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
		 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
		 * method for the importDocument property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getImportDocument().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link ImportDocument }
		 * 
		 * 
		 */
		public List<ImportDocument> getImportDocument() {
			// Created lazily; the returned list is live and its order follows the document.
			if (importDocument == null) {
				importDocument = new ArrayList<ImportDocument>();
			}
			return this.importDocument;
		}

		/**
		 * Gets the value of the importFile property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
		 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
		 * method for the importFile property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getImportFile().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link ImportFile }
		 * 
		 * 
		 */
		public List<ImportFile> getImportFile() {
			// Created lazily; the returned list is live and its order follows the document.
			if (importFile == null) {
				importFile = new ArrayList<ImportFile>();
			}
			return this.importFile;
		}

		/**
		 * Gets the value of the importPrimaryFormat property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
		 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
		 * method for the importPrimaryFormat property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getImportPrimaryFormat().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link ImportPrimaryFormat }
		 * 
		 * 
		 */
		public List<ImportPrimaryFormat> getImportPrimaryFormat() {
			// Created lazily; with no ImportPrimaryFormat elements this gives an empty list, not
			// null.
			if (importPrimaryFormat == null) {
				importPrimaryFormat = new ArrayList<ImportPrimaryFormat>();
			}
			return this.importPrimaryFormat;
		}

		/**
		 * Gets the value of the fileVersionString property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getFileVersionString() {
			return fileVersionString;
		}

		/**
		 * Sets the value of the fileVersionString property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setFileVersionString(String value) {
			this.fileVersionString = value;
		}

		/**
		 * Gets the value of the integrationVersionString property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getIntegrationVersionString() {
			return integrationVersionString;
		}

		/**
		 * Sets the value of the integrationVersionString property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setIntegrationVersionString(String value) {
			this.integrationVersionString = value;
		}

		/**
		 * Gets the value of the jobScope property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getJobScope() {
			return jobScope;
		}

		/**
		 * Sets the value of the jobScope property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setJobScope(String value) {
			this.jobScope = value;
		}

		/**
		 * Gets the value of the activeCadName property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getActiveCadName() {
			return activeCadName;
		}

		/**
		 * Sets the value of the activeCadName property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setActiveCadName(String value) {
			this.activeCadName = value;
		}

		/**
		 * Gets the value of the timeoutImport property.
		 * 
		 * @return possible object is {@link Long }
		 * 
		 */
		public Long getTimeoutImport() {
			// May be null when TimeoutImport was missing; unboxing it without a check throws
			// NullPointerException.
			return timeoutImport;
		}

		/**
		 * Sets the value of the timeoutImport property.
		 * 
		 * @param value
		 *            allowed object is {@link Long }
		 * 
		 */
		public void setTimeoutImport(Long value) {
			this.timeoutImport = value;
		}

		/**
		 * Gets the value of the waitIntervalImport property.
		 * 
		 * @return possible object is {@link Long }
		 * 
		 */
		public Long getWaitIntervalImport() {
			// May be null when WaitIntervalImport was missing; callers should handle null before
			// unboxing.
			return waitIntervalImport;
		}

		/**
		 * Sets the value of the waitIntervalImport property.
		 * 
		 * @param value
		 *            allowed object is {@link Long }
		 * 
		 */
		public void setWaitIntervalImport(Long value) {
			this.waitIntervalImport = value;
		}

		/**
		 * Gets the value of the jobSuccessStates property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getJobSuccessStates() {
			return jobSuccessStates;
		}

		/**
		 * Sets the value of the jobSuccessStates property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setJobSuccessStates(String value) {
			this.jobSuccessStates = value;
		}

		/**
		 * Gets the value of the jobFailedStates property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getJobFailedStates() {
			return jobFailedStates;
		}

		/**
		 * Sets the value of the jobFailedStates property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setJobFailedStates(String value) {
			this.jobFailedStates = value;
		}

		/**
		 * Gets the value of the linkProductToDrawing property.
		 * 
		 * @return possible object is {@link Boolean }
		 * 
		 */
		public Boolean isLinkProductToDrawing() {
			// Returns a Boolean, not a boolean, so null means the element was absent and callers
			// must not unbox it blindly.
			return linkProductToDrawing;
		}

		/**
		 * Sets the value of the linkProductToDrawing property.
		 * 
		 * @param value
		 *            allowed object is {@link Boolean }
		 * 
		 */
		public void setLinkProductToDrawing(Boolean value) {
			this.linkProductToDrawing = value;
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
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element name="ZCategory1" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         &lt;element name="ZCategory2" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         &lt;element name="Application" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
		 *         &lt;element name="SetAutorenMode" type="{http://www.w3.org/2001/XMLSchema}string" default="Product" minOccurs="0"/>
		 *       &lt;/sequence>
		 *       &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
		 *       &lt;attribute name="part3d" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"zCategory1",
				"zCategory2",
				"application",
				"setAutorenMode"
		})
		public static class ImportDocument {

			@XmlElement(name = "ZCategory1", required = true)
			protected String zCategory1;
			@XmlElement(name = "ZCategory2", required = true)
			protected String zCategory2;
			@XmlElement(name = "Application")
			protected String application;
			// Mapped to the SetAutorenFrom type as a plain schema string; a value that does not
			// match it leaves this null or fails, depending on that type's mapping.
			@XmlElement(name = "SetAutorenMode", defaultValue = "Product")
			@XmlSchemaType(name = "string")
			protected SetAutorenFrom setAutorenMode;
			@XmlAttribute(name = "xtype", required = true)
			protected String xtype;
			// A primitive, so a missing part3d attribute reads as false instead of null.
			@XmlAttribute(name = "part3d", required = true)
			protected boolean part3D;

			/**
			 * Gets the value of the zCategory1 property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getZCategory1() {
				return zCategory1;
			}

			/**
			 * Sets the value of the zCategory1 property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setZCategory1(String value) {
				this.zCategory1 = value;
			}

			/**
			 * Gets the value of the zCategory2 property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getZCategory2() {
				return zCategory2;
			}

			/**
			 * Sets the value of the zCategory2 property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setZCategory2(String value) {
				this.zCategory2 = value;
			}

			/**
			 * Gets the value of the application property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getApplication() {
				return application;
			}

			/**
			 * Sets the value of the application property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setApplication(String value) {
				this.application = value;
			}

			/**
			 * Gets the value of the setAutorenMode property.
			 * 
			 * @return possible object is {@link SetAutorenFrom }
			 * 
			 */
			public SetAutorenFrom getSetAutorenMode() {
				// Returns null when the element was absent; the schema default "Product" is not
				// filled in here.
				return setAutorenMode;
			}

			/**
			 * Sets the value of the setAutorenMode property.
			 * 
			 * @param value
			 *            allowed object is {@link SetAutorenFrom }
			 * 
			 */
			public void setSetAutorenMode(SetAutorenFrom value) {
				this.setAutorenMode = value;
			}

			/**
			 * Gets the value of the xtype property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getXtype() {
				return xtype;
			}

			/**
			 * Sets the value of the xtype property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setXtype(String value) {
				this.xtype = value;
			}

			/**
			 * Gets the value of the part3D property.
			 * 
			 */
			public boolean isPart3D() {
				// Reads false both when part3d="false" and when the attribute was left out of an
				// unvalidated document.
				return part3D;
			}

			/**
			 * Sets the value of the part3D property.
			 * 
			 */
			public void setPart3D(boolean value) {
				this.part3D = value;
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
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element name="FileType" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         &lt;element name="MimeType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
		 *         &lt;element name="Hidden" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
		 *       &lt;/sequence>
		 *       &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"fileType",
				"mimeType",
				"hidden"
		})
		public static class ImportFile {

			@XmlElement(name = "FileType", required = true)
			protected String fileType;
			@XmlElement(name = "MimeType")
			protected String mimeType;
			// A Boolean that may be null; the "false" default only applies to an empty Hidden
			// element.
			@XmlElement(name = "Hidden", defaultValue = "false")
			protected Boolean hidden;
			@XmlAttribute(name = "xtype", required = true)
			protected String xtype;

			/**
			 * Gets the value of the fileType property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getFileType() {
				return fileType;
			}

			/**
			 * Sets the value of the fileType property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setFileType(String value) {
				this.fileType = value;
			}

			/**
			 * Gets the value of the mimeType property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getMimeType() {
				return mimeType;
			}

			/**
			 * Sets the value of the mimeType property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setMimeType(String value) {
				this.mimeType = value;
			}

			/**
			 * Gets the value of the hidden property.
			 * 
			 * @return possible object is {@link Boolean }
			 * 
			 */
			public Boolean isHidden() {
				// May return null, so callers should compare with Boolean.TRUE instead of unboxing
				// it.
				return hidden;
			}

			/**
			 * Sets the value of the hidden property.
			 * 
			 * @param value
			 *            allowed object is {@link Boolean }
			 * 
			 */
			public void setHidden(Boolean value) {
				this.hidden = value;
			}

			/**
			 * Gets the value of the xtype property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getXtype() {
				return xtype;
			}

			/**
			 * Sets the value of the xtype property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setXtype(String value) {
				this.xtype = value;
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
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;sequence>
		 *         &lt;element name="NameAttribute" type="{http://www.w3.org/2001/XMLSchema}string" default="designation:de"/>
		 *         &lt;element name="TCategory" type="{http://www.w3.org/2001/XMLSchema}string"/>
		 *         &lt;element name="Unit" type="{http://www.w3.org/2001/XMLSchema}string" default="Stk"/>
		 *         &lt;element name="Department" type="{http://www.w3.org/2001/XMLSchema}string" default="Engineering"/>
		 *         &lt;element name="UseNameForName" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false"/>
		 *       &lt;/sequence>
		 *       &lt;attribute name="xtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"nameAttribute",
				"tCategory",
				"unit",
				"department",
				"useNameForName"
		})
		public static class ImportPart {

			// The default "designation:de" applies only when the element is present but empty; a
			// missing element leaves null.
			@XmlElement(name = "NameAttribute", defaultValue = "designation:de")
			protected String nameAttribute;
			@XmlElement(name = "TCategory", required = true)
			protected String tCategory;
			// Null when Unit is absent; "Stk" is used only for an empty element.
			@XmlElement(name = "Unit", defaultValue = "Stk")
			protected String unit;
			// Null when Department is absent; "Engineering" is used only for an empty element.
			@XmlElement(name = "Department", defaultValue = "Engineering")
			protected String department;
			// Nullable Boolean; an absent element gives null, not false.
			@XmlElement(name = "UseNameForName", defaultValue = "false")
			protected Boolean useNameForName;
			@XmlAttribute(name = "xtype", required = true)
			protected String xtype;

			/**
			 * Gets the value of the nameAttribute property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getNameAttribute() {
				return nameAttribute;
			}

			/**
			 * Sets the value of the nameAttribute property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setNameAttribute(String value) {
				this.nameAttribute = value;
			}

			/**
			 * Gets the value of the tCategory property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTCategory() {
				return tCategory;
			}

			/**
			 * Sets the value of the tCategory property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTCategory(String value) {
				this.tCategory = value;
			}

			/**
			 * Gets the value of the unit property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getUnit() {
				return unit;
			}

			/**
			 * Sets the value of the unit property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setUnit(String value) {
				this.unit = value;
			}

			/**
			 * Gets the value of the department property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getDepartment() {
				return department;
			}

			/**
			 * Sets the value of the department property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setDepartment(String value) {
				this.department = value;
			}

			/**
			 * Gets the value of the useNameForName property.
			 * 
			 * @return possible object is {@link Boolean }
			 * 
			 */
			public Boolean isUseNameForName() {
				// May return null; unboxing it without a check throws NullPointerException.
				return useNameForName;
			}

			/**
			 * Sets the value of the useNameForName property.
			 * 
			 * @param value
			 *            allowed object is {@link Boolean }
			 * 
			 */
			public void setUseNameForName(Boolean value) {
				this.useNameForName = value;
			}

			/**
			 * Gets the value of the xtype property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getXtype() {
				return xtype;
			}

			/**
			 * Sets the value of the xtype property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setXtype(String value) {
				this.xtype = value;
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
		 * &lt;complexType>
		 *   &lt;simpleContent>
		 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
		 *       &lt;attribute name="xtype" type="{http://www.w3.org/2001/XMLSchema}string" />
		 *     &lt;/extension>
		 *   &lt;/simpleContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"value"
		})
		public static class ImportPrimaryFormat {

			// Holds the text content of the element, with xtype carried as an attribute next to
			// it.
			@XmlValue
			protected String value;
			// Optional here, unlike the required xtype on the other import entries, so it can be
			// null.
			@XmlAttribute(name = "xtype")
			protected String xtype;

			/**
			 * Gets the value of the value property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getValue() {
				return value;
			}

			/**
			 * Sets the value of the value property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setValue(String value) {
				this.value = value;
			}

			/**
			 * Gets the value of the xtype property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getXtype() {
				return xtype;
			}

			/**
			 * Sets the value of the xtype property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setXtype(String value) {
				this.xtype = value;
			}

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
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="State" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"state"
	})
	public static class StateList {

		// Zero or more State elements in document order; duplicates are kept as they appear.
		@XmlElement(name = "State")
		protected List<String> state;

		/**
		 * Gets the value of the state property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
		 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE>
		 * method for the state property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getState().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String }
		 * 
		 * 
		 */
		public List<String> getState() {
			// Created lazily so callers always get a list, empty when no State elements were read.
			if (state == null) {
				state = new ArrayList<String>();
			}
			// Live list; changes made to it show up when the object is marshalled.
			return this.state;
		}

	}

}
