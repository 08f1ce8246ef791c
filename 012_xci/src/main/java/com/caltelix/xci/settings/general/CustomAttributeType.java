/*
 * Describes one custom attribute entirely through XML attributes: the required xname, name and
 * type, plus optional flags and settings. Optional fields stay null when absent, and the getters
 * substitute a fallback on read, so setting one of them back to null restores its default. The
 * boolean fallbacks are false except for xpdmExposed, which is true. maxlength falls back to -1
 * and defaultValue to the empty string, while extensionname and unitConversionImport return null
 * when absent.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(value=XmlAccessType.FIELD)
@XmlType(name="CustomAttributeType")
public class CustomAttributeType {
	@XmlAttribute(name="xname", required=true)
	protected String xname;
	@XmlAttribute(name="name", required=true)
	protected String name;
	@XmlAttribute(name="type", required=true)
	protected CustomAttributeDataType type;
	@XmlAttribute(name="export")
	protected Boolean export;
	/**
	 * The field has a leading underscore because import is a Java keyword; the XML attribute is
	 * still named import.
	 */
	@XmlAttribute(name="import")
	protected Boolean _import;
	@XmlAttribute(name="maxlength")
	protected Integer maxlength;
	@XmlAttribute(name="truncate")
	protected Boolean truncate;
	@XmlAttribute(name="extensionname")
	protected String extensionname;
	@XmlAttribute(name="defaultValue")
	protected String defaultValue;
	@XmlAttribute(name="isNote")
	protected Boolean isNote;
	@XmlAttribute(name="unitConversionImport")
	protected String unitConversionImport;
	@XmlAttribute(name="xpdmExposed")
	protected Boolean xpdmExposed;
	@XmlAttribute(name="core")
	protected Boolean core;
	@XmlAttribute(name="basic")
	protected Boolean basic;
	/**
	 * These constants hold the same values as the literals in the getters below, which do not read
	 * them, so changing a constant does not change what a getter returns.
	 */
	public static final Boolean DEFAULT_EXPORT = Boolean.valueOf(false);
	public static final Boolean DEFAULT__IMPORT = Boolean.valueOf(false);
	public static final Integer DEFAULT_MAXLENGTH = Integer.valueOf(-1);
	public static final Boolean DEFAULT_TRUNCATE = Boolean.valueOf(false);
	public static final String DEFAULT_DEFAULTVALUE = "";
	public static final Boolean DEFAULT_ISNOTE = Boolean.valueOf(false);
	public static final Boolean DEFAULT_XPDMEXPOSED = Boolean.valueOf(true);
	public static final Boolean DEFAULT_CORE = Boolean.valueOf(false);
	public static final Boolean DEFAULT_BASIC = Boolean.valueOf(false);

	public String getXname() {
		return this.xname;
	}

	public void setXname(String value) {
		this.xname = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public CustomAttributeDataType getType() {
		return this.type;
	}

	public void setType(CustomAttributeDataType value) {
		this.type = value;
	}

	/**
	 * Unboxes after a null check, so an object with no export attribute reports false instead of
	 * throwing.
	 */
	public boolean isExport() {
		if (this.export == null) {
			return false;
		}
		return this.export.booleanValue();
	}

	public void setExport(Boolean value) {
		this.export = value;
	}

	public boolean isImport() {
		if (this._import == null) {
			return false;
		}
		return this._import.booleanValue();
	}

	public void setImport(Boolean value) {
		this._import = value;
	}

	/**
	 * Returns -1 when the maxlength attribute is absent, matching DEFAULT_MAXLENGTH; a value of 0
	 * read from the XML is returned as 0, not replaced.
	 */
	public int getMaxlength() {
		if (this.maxlength == null) {
			return -1;
		}
		return this.maxlength.intValue();
	}

	public void setMaxlength(Integer value) {
		this.maxlength = value;
	}

	public boolean isTruncate() {
		if (this.truncate == null) {
			return false;
		}
		return this.truncate.booleanValue();
	}

	public void setTruncate(Boolean value) {
		this.truncate = value;
	}

	public String getExtensionname() {
		return this.extensionname;
	}

	public void setExtensionname(String value) {
		this.extensionname = value;
	}

	/**
	 * Never returns null: a missing defaultValue attribute yields the empty string.
	 */
	public String getDefaultValue() {
		if (this.defaultValue == null) {
			return "";
		}
		return this.defaultValue;
	}

	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	/**
	 * The getter is named isIsNote because the property itself is named isNote.
	 */
	public boolean isIsNote() {
		if (this.isNote == null) {
			return false;
		}
		return this.isNote.booleanValue();
	}

	public void setIsNote(Boolean value) {
		this.isNote = value;
	}

	public String getUnitConversionImport() {
		return this.unitConversionImport;
	}

	public void setUnitConversionImport(String value) {
		this.unitConversionImport = value;
	}

	/**
	 * The only boolean here whose fallback is true: a missing xpdmExposed attribute reads as true.
	 */
	public boolean isXpdmExposed() {
		if (this.xpdmExposed == null) {
			return true;
		}
		return this.xpdmExposed.booleanValue();
	}

	public void setXpdmExposed(Boolean value) {
		this.xpdmExposed = value;
	}
	
	public boolean isCore() {
		if (this.core == null) {
			return false;
		}
		return this.core.booleanValue();
	}

	public void setCore(Boolean value) {
		this.core = value;
	}

	public boolean isBasic() {
		if (this.basic == null) {
			return false;
		}
		return this.basic.booleanValue();
	}

	public void setBasic(Boolean value) {
		this.basic = value;
	}
}
