/*
 * Serializable holder of public, mutable fields carrying login, server, context and path settings,
 * with no behaviour of its own.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

public class EnoviaClocParameter implements Serializable {

	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 4289946281249869209L;
	public String catStartPath;
	public String env;
	public String dirEnv;
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;
	public String contextName;
	/**
	 * False unless a caller sets it.
	 */
	public boolean isClocAllChildren = false;
}
