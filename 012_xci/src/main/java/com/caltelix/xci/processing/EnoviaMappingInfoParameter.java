/*
 * Bundles eleven public String fields into one Serializable holder with no methods or checks, so
 * every field stays null until a caller assigns it.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

public class EnoviaMappingInfoParameter implements Serializable {

	public String catStartPath;
	public String env;
	public String dirEnv;
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;
	public String mappingInfoResult;
	public String mappingInfoExposed;
	public String contextName;
}
