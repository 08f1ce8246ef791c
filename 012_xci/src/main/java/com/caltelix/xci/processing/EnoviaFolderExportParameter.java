package com.caltelix.xci.processing;

import java.io.Serializable;

/**
 * Content of the ENOVIA Folder Export parameter object.
 *
 */
public class EnoviaFolderExportParameter implements Serializable {
	
	/**
	 * Every field is serialized, so renaming or retyping one breaks reading previously written
	 * objects.
	 */
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String env;
	public String environment;
	public String catStartPath;
	public String dirEnv;
}
