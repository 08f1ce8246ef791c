/*
 * Pairs a name with a v6name, both taken from required XML attributes; the Java field and
 * accessors spell the second v6Name, while the XML attribute stays lowercase v6name.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(value=XmlAccessType.FIELD)
@XmlType(name="MetaAttributeType")
public class MetaAttributeType {
	@XmlAttribute(name="name", required=true)
	protected String name;
	@XmlAttribute(name="v6name", required=true)
	protected String v6Name;

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getV6Name() {
		return this.v6Name;
	}

	public void setV6Name(String value) {
		this.v6Name = value;
	}
}
