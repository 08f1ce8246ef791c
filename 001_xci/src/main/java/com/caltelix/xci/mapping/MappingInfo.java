/*
 * Holds an XID and a mastership value as plain strings; both stay null until their setters run.
 */
package com.caltelix.xci.mapping;

public class MappingInfo {

	private String XID = null;
	private String masterShip = null;

	public String getXID() {
		return XID;
	}
	public void setXID(String xID) {
		XID = xID;
	}
	public String getMasterShip() {
		return masterShip;
	}
	public void setMasterShip(String masterShip) {
		this.masterShip = masterShip;
	}


}
