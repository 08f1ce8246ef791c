package com.caltelix.xci.processing;

import java.io.Serializable;

/**
 * This class stores all parameters required for the setfilter process
 */
public class EnoviaSetFilterParameter implements Serializable {

	/**
	 * Fields are unvalidated Strings and remain null unless the caller assigns them.
	 */
	public String catStartPath;
	public String env;
	public String dirEnv;
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;
	
}
