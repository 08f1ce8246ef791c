/*
 * Holds four prefix and postfix strings for the To3DX and ToPDM directions. They are bound as
 * child elements that may appear in any order, since propOrder is empty.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="MappingInfo", propOrder={})
public class MappingInfo {
	// Each field starts as the empty string, so an absent element leaves "" rather than null; a
	// getter returns null only after an explicit setter call with null.
	@XmlElement(name="To3DXPrefix", defaultValue="")
	protected String to3DXPrefix = DEFAULT_TO3DXPREFIX;
	@XmlElement(name="To3DXPostfix", defaultValue="")
	protected String to3DXPostfix = DEFAULT_TO3DXPOSTFIX;
	@XmlElement(name="ToPDMPrefix", defaultValue="")
	protected String toPDMPrefix = DEFAULT_TOPDMPREFIX;
	@XmlElement(name="ToPDMPostfix", defaultValue="")
	protected String toPDMPostfix = DEFAULT_TOPDMPOSTFIX;
	// The constants are static, so they are initialized before the instance fields above read
	// them.
	public static final String DEFAULT_TO3DXPREFIX = "";
	public static final String DEFAULT_TO3DXPOSTFIX = "";
	public static final String DEFAULT_TOPDMPREFIX = "";
	public static final String DEFAULT_TOPDMPOSTFIX = "";

	public String getTo3DXPrefix() {
		return this.to3DXPrefix;
	}

	public void setTo3DXPrefix(String value) {
		this.to3DXPrefix = value;
	}

	public String getTo3DXPostfix() {
		return this.to3DXPostfix;
	}

	public void setTo3DXPostfix(String value) {
		this.to3DXPostfix = value;
	}

	public String getToPDMPrefix() {
		return this.toPDMPrefix;
	}

	public void setToPDMPrefix(String value) {
		this.toPDMPrefix = value;
	}

	public String getToPDMPostfix() {
		return this.toPDMPostfix;
	}

	public void setToPDMPostfix(String value) {
		this.toPDMPostfix = value;
	}
}
