/*
 * Holds one configuration block that JAXB reads from and writes to XML by binding the annotated
 * fields directly, so the getters and setters serve only Java callers. The outer object carries an
 * optional list of handled type names, an optional list of state names and the import settings.
 * The import settings nest per-type part, document, file and primary-format entries, along with
 * version strings and job polling values. Scalar settings start at their DEFAULT_ values through
 * field initializers and keep them when the element is absent. Each list getter creates an empty
 * list on its first call and returns that same live list for callers to fill.
 */
package com.caltelix.xci.settings.general;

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
 * propOrder is empty, so the three child elements may appear in any order; handledTypes and
 * stateList stay null when their elements are absent.
 */
@XmlAccessorType(value=XmlAccessType.FIELD)
@XmlType(name="CIMDatabase", propOrder={})
public class CIMDatabase {
	@XmlElement(name="HandledTypes")
	protected HandledTypes handledTypes;
	@XmlElement(name="StateList")
	protected StateList stateList;
	@XmlElement(name="ImportSettings", required=true)
	protected ImportSettings importSettings;
	
	public CIMDatabase.HandledTypes getHandledTypes() {
		return this.handledTypes;
	}

	public void setHandledTypes(CIMDatabase.HandledTypes handledTypes) {
		this.handledTypes = handledTypes;
	}

	public CIMDatabase.StateList getStateList() {
		return this.stateList;
	}

	public void setStateList(CIMDatabase.StateList stateList) {
		this.stateList = stateList;
	}

	public CIMDatabase.ImportSettings getImportSettings() {
		return this.importSettings;
	}

	public void setImportSettings(CIMDatabase.ImportSettings importSettings) {
		this.importSettings = importSettings;
	}
	
	// Wraps the repeated Type children; the text of each element becomes one string in the list,
	// in document order.
	@XmlAccessorType(value=XmlAccessType.FIELD)
	@XmlType(name="", propOrder={"type"})
	public static class HandledTypes {
		@XmlElement(name="Type")
		protected List<String> type;

		// Creates the list on first call so callers never get null; there is no setter, so entries
		// are added to the returned list itself, and that list is what gets marshalled.
		public List<String> getType() {
			if (this.type == null) {
				this.type = new ArrayList<>();
			}
			return this.type;
		}
	}
	
	// Unlike the outer class, this type fixes the order of its child elements to the propOrder
	// sequence, so marshalled output follows that sequence.
	@XmlAccessorType(value=XmlAccessType.FIELD)
	@XmlType(name="", propOrder={"importPart", "importDocument", "importFile", "importPrimaryFormat", "fileVersionString", "integrationVersionString", "jobScope", "activeCadName", "timeoutImport", "waitIntervalImport", "jobSuccessStates", "jobFailedStates", "linkProductToDrawing"})
	public static class ImportSettings {
		@XmlElement(name="ImportPart", required=true)
		protected List<ImportPart> importPart;
		@XmlElement(name="ImportDocument", required=true)
		protected List<ImportDocument> importDocument;
		@XmlElement(name="ImportFile", required=true)
		protected List<ImportFile> importFile;
		@XmlElement(name="ImportPrimaryFormat")
		protected List<ImportPrimaryFormat> importPrimaryFormat;
		@XmlElement(name="FileVersionString", required=true)
		protected String fileVersionString;
		@XmlElement(name="IntegrationVersionString", required=true)
		protected String integrationVersionString;
		// The initializer supplies this value when JobScope is missing from the XML, because JAXB
		// leaves a field untouched when its element is absent.
		@XmlElement(name="JobScope", defaultValue="CCI Import")
		protected String jobScope = DEFAULT_JOBSCOPE;
		@XmlElement(name="ActiveCadName")
		protected String activeCadName;
		// Timeout and wait interval are boxed Longs, so after a setter call with null, a caller
		// that unboxes the getter result gets a NullPointerException.
		@XmlElement(name="TimeoutImport", defaultValue="600000")
		protected Long timeoutImport = DEFAULT_TIMEOUTIMPORT;
		@XmlElement(name="WaitIntervalImport", defaultValue="20000")
		protected Long waitIntervalImport = DEFAULT_WAITINTERVALIMPORT;
		// The success and failed states are kept as the strings "20" and "30", not as numbers, and
		// are not parsed in this class.
		@XmlElement(name="JobSuccessStates", defaultValue="20")
		protected String jobSuccessStates = DEFAULT_JOBSUCCESSSTATES;
		@XmlElement(name="JobFailedStates", defaultValue="30")
		protected String jobFailedStates = DEFAULT_JOBFAILEDSTATES;
		@XmlElement(name="LinkProductToDrawing", defaultValue="false")
		protected Boolean linkProductToDrawing = DEFAULT_LINKPRODUCTTODRAWING;
		// These constants are static, so they are set when the class initializes, before any
		// instance field initializer above reads them, even though they are declared later in the
		// source.
		public static final String DEFAULT_JOBSCOPE = "CCI Import";
		public static final Long DEFAULT_TIMEOUTIMPORT = 600000L;
		public static final Long DEFAULT_WAITINTERVALIMPORT = 20000L;
		public static final String DEFAULT_JOBSUCCESSSTATES = "20";
		public static final String DEFAULT_JOBFAILEDSTATES = "30";
		public static final Boolean DEFAULT_LINKPRODUCTTODRAWING = Boolean.valueOf(false);

		// The four import lists use the same lazy creation; importPart, importDocument and
		// importFile are marked required, but nothing here checks that, so an empty list can still
		// be returned.
		public List<ImportPart> getImportPart() {
			if (this.importPart == null) {
				this.importPart = new ArrayList<>();
			}
			return this.importPart;
		}

		public List<ImportDocument> getImportDocument() {
			if (this.importDocument == null) {
				this.importDocument = new ArrayList<>();
			}
			return this.importDocument;
		}

		public List<ImportFile> getImportFile() {
			if (this.importFile == null) {
				this.importFile = new ArrayList<>();
			}
			return this.importFile;
		}

		public List<ImportPrimaryFormat> getImportPrimaryFormat() {
			if (this.importPrimaryFormat == null) {
				this.importPrimaryFormat = new ArrayList<>();
			}
			return this.importPrimaryFormat;
		}

		public String getFileVersionString() {
			return this.fileVersionString;
		}

		public void setFileVersionString(String value) {
			this.fileVersionString = value;
		}

		public String getIntegrationVersionString() {
			return this.integrationVersionString;
		}

		public void setIntegrationVersionString(String value) {
			this.integrationVersionString = value;
		}

		public String getJobScope() {
			return this.jobScope;
		}

		public void setJobScope(String value) {
			this.jobScope = value;
		}

		public String getActiveCadName() {
			return this.activeCadName;
		}

		public void setActiveCadName(String value) {
			this.activeCadName = value;
		}

		public Long getTimeoutImport() {
			return this.timeoutImport;
		}

		public void setTimeoutImport(Long value) {
			this.timeoutImport = value;
		}

		public Long getWaitIntervalImport() {
			return this.waitIntervalImport;
		}

		public void setWaitIntervalImport(Long value) {
			this.waitIntervalImport = value;
		}

		public String getJobSuccessStates() {
			return this.jobSuccessStates;
		}

		public void setJobSuccessStates(String value) {
			this.jobSuccessStates = value;
		}

		public String getJobFailedStates() {
			return this.jobFailedStates;
		}

		public void setJobFailedStates(String value) {
			this.jobFailedStates = value;
		}

		// Returns the boxed value, which is null only after setLinkProductToDrawing(null); a new
		// object, or one read without the element, yields false.
		public Boolean isLinkProductToDrawing() {
			return this.linkProductToDrawing;
		}

		public void setLinkProductToDrawing(Boolean value) {
			this.linkProductToDrawing = value;
		}
		
		// The xtype attribute is bound apart from the child elements, which follow the fixed
		// propOrder; NameAttribute, Unit, Department and UseNameForName keep the DEFAULT_ values
		// below when absent, while TCategory has no fallback and stays null.
		@XmlAccessorType(value=XmlAccessType.FIELD)
		@XmlType(name="", propOrder={"nameAttribute", "tCategory", "unit", "department", "useNameForName"})
		public static class ImportPart {
			@XmlElement(name="NameAttribute", defaultValue="designation:de")
			protected String nameAttribute = DEFAULT_NAMEATTRIBUTE;
			@XmlElement(name="TCategory", required=true)
			protected String tCategory;
			@XmlElement(name="Unit", defaultValue="Stk")
			protected String unit = DEFAULT_UNIT;
			@XmlElement(name="Department", defaultValue="Engineering")
			protected String department = DEFAULT_DEPARTMENT;
			@XmlElement(name="UseNameForName", defaultValue="false")
			protected Boolean useNameForName = DEFAULT_USENAMEFORNAME;
			@XmlAttribute(name="xtype", required=true)
			protected String xtype;
			public static final String DEFAULT_NAMEATTRIBUTE = "designation:de";
			public static final String DEFAULT_UNIT = "Stk";
			public static final String DEFAULT_DEPARTMENT = "Engineering";
			public static final Boolean DEFAULT_USENAMEFORNAME = Boolean.valueOf(false);

			public String getNameAttribute() {
				return this.nameAttribute;
			}

			public void setNameAttribute(String value) {
				this.nameAttribute = value;
			}

			public String getTCategory() {
				return this.tCategory;
			}

			public void setTCategory(String value) {
				this.tCategory = value;
			}

			public String getUnit() {
				return this.unit;
			}

			public void setUnit(String value) {
				this.unit = value;
			}

			public String getDepartment() {
				return this.department;
			}

			public void setDepartment(String value) {
				this.department = value;
			}

			public Boolean isUseNameForName() {
				return this.useNameForName;
			}

			public void setUseNameForName(Boolean value) {
				this.useNameForName = value;
			}

			public String getXtype() {
				return this.xtype;
			}

			public void setXtype(String value) {
				this.xtype = value;
			}
		}
		
		// @XmlValue binds the text content of the element to value, so an ImportPrimaryFormat
		// element carries text plus an optional xtype attribute and no child elements.
		@XmlAccessorType(value=XmlAccessType.FIELD)
		@XmlType(name="", propOrder={"value"})
		public static class ImportPrimaryFormat {
			@XmlValue
			protected String value;
			@XmlAttribute(name="xtype")
			protected String xtype;

			public String getValue() {
				return this.value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			public String getXtype() {
				return this.xtype;
			}

			public void setXtype(String value) {
				this.xtype = value;
			}
		}
		
		// Binds one ImportFile element: FileType and MimeType stay null when absent, Hidden falls
		// back to DEFAULT_HIDDEN, and xtype comes from a required attribute.
		@XmlAccessorType(value=XmlAccessType.FIELD)
		@XmlType(name="", propOrder={"fileType", "mimeType", "hidden"})
		public static class ImportFile {
			@XmlElement(name="FileType", required=true)
			protected String fileType;
			@XmlElement(name="MimeType")
			protected String mimeType;
			@XmlElement(name="Hidden", defaultValue="false")
			protected Boolean hidden = DEFAULT_HIDDEN;
			@XmlAttribute(name="xtype", required=true)
			protected String xtype;
			public static final Boolean DEFAULT_HIDDEN = Boolean.valueOf(false);

			public String getFileType() {
			    return this.fileType;
			}

			public void setFileType(String value) {
			    this.fileType = value;
			}

			public String getMimeType() {
			    return this.mimeType;
			}

			public void setMimeType(String value) {
			    this.mimeType = value;
			}

			public Boolean isHidden() {
			    return this.hidden;
			}

			public void setHidden(Boolean value) {
			    this.hidden = value;
			}

			public String getXtype() {
			    return this.xtype;
			}

			public void setXtype(String value) {
			    this.xtype = value;
			}
		}
		
		// Binds one ImportDocument element; its two attributes, xtype and part3d, are bound apart
		// from the four child elements in propOrder.
		@XmlAccessorType(value=XmlAccessType.FIELD)
		@XmlType(name="", propOrder={"zCategory1", "zCategory2", "application", "setAutorenMode"})
		public static class ImportDocument {
			@XmlElement(name="ZCategory1", required=true)
			protected String zCategory1;
			@XmlElement(name="ZCategory2", required=true)
			protected String zCategory2;
			@XmlElement(name="Application")
			protected String application;
			// The enum value is bound with the xs:string schema type; when the element is absent,
			// the field keeps DEFAULT_SETAUTORENMODE.
			@XmlElement(name="SetAutorenMode", defaultValue="Product")
			@XmlSchemaType(name="string")
			protected SetAutorenFrom setAutorenMode = DEFAULT_SETAUTORENMODE;
			@XmlAttribute(name="xtype", required=true)
			protected String xtype;
			// part3D is a primitive, so a missing part3d attribute reads as false rather than
			// null; the XML attribute name is lowercase part3d, while the accessors use Part3D.
			@XmlAttribute(name="part3d", required=true)
			protected boolean part3D;
			public static final SetAutorenFrom DEFAULT_SETAUTORENMODE = SetAutorenFrom.PRODUCT;

			public String getZCategory1() {
			    return this.zCategory1;
			}

			public void setZCategory1(String value) {
			    this.zCategory1 = value;
			}

			public String getZCategory2() {
			    return this.zCategory2;
			}

			public void setZCategory2(String value) {
			    this.zCategory2 = value;
			}

			public String getApplication() {
			    return this.application;
			}

			public void setApplication(String value) {
			    this.application = value;
			}

			public SetAutorenFrom getSetAutorenMode() {
			    return this.setAutorenMode;
			}

			public void setSetAutorenMode(SetAutorenFrom value) {
			    this.setAutorenMode = value;
			}

			public String getXtype() {
			    return this.xtype;
			}

			public void setXtype(String value) {
			    this.xtype = value;
			}

			public boolean isPart3D() {
			    return this.part3D;
			}

			public void setPart3D(boolean value) {
			    this.part3D = value;
			}
		}
	}

	
	// Has the same shape as HandledTypes: each State child becomes one string in the list that
	// getState returns.
	@XmlAccessorType(value=XmlAccessType.FIELD)
	@XmlType(name="", propOrder={"state"})
	public static class StateList {
		@XmlElement(name="State")
		protected List<String> state;

		// Lazy creation as in getType; the returned list belongs to this object, so edits to it
		// persist and are marshalled.
		public List<String> getState() {
			if (this.state == null) {
				this.state = new ArrayList<>();
			}
			return this.state;
		}
	}
}
