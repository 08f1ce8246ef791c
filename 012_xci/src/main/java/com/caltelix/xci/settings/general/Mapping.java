/*
 * Pairs a v6Type name with a pdmType name; both come from optional XML attributes that stay null
 * when absent, and neither gets a default or a check.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(value=XmlAccessType.FIELD)
@XmlType(name="Mapping")
public class Mapping {
	@XmlAttribute(name="v6Type")
	protected String v6Type;
	@XmlAttribute(name="pdmType")
	protected String pdmType;

	public String getV6Type() {
		return this.v6Type;
	}

	public void setV6Type(String value) {
		this.v6Type = value;
	}

	public String getPdmType() {
		return this.pdmType;
	}

	public void setPdmType(String value) {
		this.pdmType = value;
	}
}
