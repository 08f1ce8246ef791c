/*
 * Holds export settings as public, mutable string fields with no defaults or checks; being
 * Serializable, a filled instance can move as one object.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

/**
 * This class stores all parameters required for the export process
 */
public class EnoviaXPDMExportParameter implements Serializable {

	public String catStartPath;
	public String dirEnv;
	public String env;
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;
	public String fileFormat3D;
	public String geometryType3D;
	public String fileFormat2D;
	/**
	 * Stored as a string, so any parsing of its value is left to the caller.
	 */
	public String withFiles;
	public String withDocuments;
	public String withPLMParams;
	public String effectivityExport;
	public String siteId;
	
}
