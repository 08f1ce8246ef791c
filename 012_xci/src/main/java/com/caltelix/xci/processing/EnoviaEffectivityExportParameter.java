/*
 * Serializable bundle of public strings: launcher path, environment, login credentials, security
 * context and optional server settings.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

/**
 * No constructor or checks, so unset fields stay null.
 */
public class EnoviaEffectivityExportParameter implements Serializable {
	public String catStartPath; // full Path to cat-start(.exe)
	public String env;
	public String dirEnv; // [OPT]
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl; // [OPT]
	public String environment; // [OPT]
}
