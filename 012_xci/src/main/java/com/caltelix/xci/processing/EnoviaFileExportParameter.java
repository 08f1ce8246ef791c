/*
 * Carries connection settings (start path, environment, credentials, server) and per-format export
 * options as public fields. Since the class is Serializable, Java serialization writes every
 * field, including passWord.
 */
package com.caltelix.xci.processing;

import java.io.Serializable;

public class EnoviaFileExportParameter implements Serializable {

	public String catStartPath;
	
	public String env;
	public String dirEnv;
	
	public String userName;
	public String passWord;
	public String securityCtx;
	public String serverUrl;
	public String environment;
	
	public int batchInactivityTimeout;
	
	public String dwcFileFormat;
	public String dwcGeometryType3D;
	public String dwcTemplateCATPart;
	public String dwcMappingContextName;
	/**
	 * Unset boolean fields default to false and unset int fields to 0, while String fields stay
	 * null.
	 */
	public boolean dwcRetryGeometryExport;
	public String dwcExportJtV5;
	public boolean dwcJtContinueOnError;
	public String dwcJtCreateClasses;
	public String dwcJtCatFileFormat;
	
	public int xcadMaxCadBatchObjects;
	public String xcadInvalidChars;
	
	public String printTemplate;
	
	public String tdxmlRepresentationExport;
	public String tdxmlMode;
	public String tdxmlFormat;
	public String tdxmlPropagateDepth;
	public String tdxmlWithoutWireFrame;
	public String tdxmlSendConfiguration;
	public String tdxmlLibraryContent;
	public String tdxmlExportSplit;
	public String tdxmlCompatibilityMode;
	public String tdxmlCompatibilityLevel;
}
