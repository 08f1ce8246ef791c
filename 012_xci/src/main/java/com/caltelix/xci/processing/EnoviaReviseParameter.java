/*
 * Holds the same first eight String fields as EnoviaMappingInfoParameter, serializable and
 * unchecked, each null until assigned.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

public class EnoviaReviseParameter implements Serializable {

	public String catStartPath;
	public String env;
	public String dirEnv;
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;	
}
