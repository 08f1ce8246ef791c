package com.caltelix.xci.pdmdata;

public class PdmWorkObject extends PdmObject {
	protected PdmWorkObject(String uid) {
		super(uid);
	}
}
