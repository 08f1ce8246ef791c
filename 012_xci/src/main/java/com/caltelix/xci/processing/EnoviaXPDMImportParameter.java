/*
 * Nine public string fields are grouped in one serializable object with no behaviour of its own,
 * and each field starts as null.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

public class EnoviaXPDMImportParameter implements Serializable {

	public String catStartPath;
	public String dirEnv;
	public String env;
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;
	public String siteId;

}
