package com.caltelix.xci.pdmdata;

public class PdmFile extends PdmWorkObject {
	protected PdmFile(String uid) {
		super(uid);
	}
}
