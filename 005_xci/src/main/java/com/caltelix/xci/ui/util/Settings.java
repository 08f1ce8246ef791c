/*
 * Reads the XCI client's configuration from process environment variables and caches each value in
 * a static field. Each String getter follows the same order: if its cache is null it calls getenv,
 * then, if the value is null, empty or a lone NUL, it either substitutes a fixed default or logs a
 * warning and returns the value as it is. Because an unset variable leaves the cache null, getters
 * without a default read the environment and warn again on every call. Getters with a default
 * store that default, so they read the environment only once.
 */
package com.caltelix.xci.ui.util;

import org.apache.log4j.Logger;

public abstract class Settings {

	private static Logger logger = Logger.getLogger(Settings.class);

	
	/**
	 * Words that isEnvVarTrue accepts as true, compared without regard to case.
	 */
	private static final String ENV_VALUE_ON				= "on";
	private static final String ENV_VALUE_TRUE				= "true";
	private static final String ENV_VALUE_1					= "1";

	private static final String ENV_VAR_XCI_EXPORT_NAMED_REF    = "XCI_EXPORT_NAMED_REF";
	private static final String ENV_VAR_XCI_EXPORT_TYPE         = "XCI_EXPORT_TYPE";
	private static final String ENV_VAR_XCI_TCIC_COMPATIBILITY  = "XCI_TCIC_COMPATIBILITY";
	
	private static final String ENV_VAR_XCI_SERVER_URL		    = "XCI_SERVER_URL";
	private static final String ENV_VAR_XCI_CATSTART            = "XCI_CATSTART";
	private static final String ENV_VAR_XCI_CATENV              = "XCI_CATENV";
	private static final String ENV_VAR_XCI_CATDIRENV           = "XCI_CATDIRENV";
	public static final String  ENV_VAR_3DX_DASHBOARD_URL       = "XCI_3DX_DASHBOARD_URL";
	public static final String  ENV_VAR_3DX_DASHBOARD_APP       = "XCI_3DX_DASHBOARD_APP";
	public static final String  ENV_VAR_3DX_TENANT              = "XCI_3DX_TENANT";
	
	/**
	 * Lazily filled caches, where null means the variable has not been found yet, so the next
	 * getter call reads the environment again.
	 */
	private static Boolean isTcicCompatibility = null;
	private static String xpdmExportFileType = null;
	private static String xpdmExportFileNamedRef = null;
	private static String xciServerUrl = null;
	private static String xciCatStart = null;
	private static String xciCatEnv = null;
	private static String xciCatDirenv = null;
	private static String xci3dxDashboardUrl = null;
	private static String xci3dxDashboardApp = null;
	private static String xci3dxTenant = null;
	
	private static String getenv (final String sEnvVar)
	{
		return System.getenv(sEnvVar);
	}
	
	/**
	 * Returns true only for "1", or for "true" or "on" in any case; for example "ON" gives true,
	 * while "yes", "0" or an unset variable give false. The result is not cached here.
	 */
	public static boolean isEnvVarTrue (final String sEnvVar)
	{
		boolean bReturn = false;
		
		String sValue = getenv(sEnvVar);
		
		if(!StringUtil.isNullOrEmpty(sValue))
		{
			if ("1".equals(sValue) || ENV_VALUE_TRUE.equalsIgnoreCase(sValue) || ENV_VALUE_ON.equalsIgnoreCase(sValue))
			{
				bReturn = true;
			}
		}
		
		return bReturn;
	}
	
	/**
	 * The Boolean cache is set on the first call whatever the outcome, since false is stored too,
	 * so the variable is read at most once.
	 */
	public static boolean isTcicCompatibility ()
	{
		if (isTcicCompatibility == null)
		{
			isTcicCompatibility = isEnvVarTrue(ENV_VAR_XCI_TCIC_COMPATIBILITY);
		}
		return isTcicCompatibility;
	}
	
	/**
	 * Falls back to "Text" when XCI_EXPORT_TYPE is unset, empty or NUL; the default is then
	 * cached.
	 */
	public static String getXpdmExportFileType ()
	{
		if (xpdmExportFileType == null)
		{
			xpdmExportFileType = getenv(ENV_VAR_XCI_EXPORT_TYPE);
		}
		if(StringUtil.isNullOrEmpty(xpdmExportFileType))
		{
			xpdmExportFileType = "Text";
		}
		return xpdmExportFileType;
	}
	
	/**
	 * Same pattern as the export type, also defaulting to "Text".
	 */
	public static String getXpdmExportFileNamedRef ()
	{
		if (xpdmExportFileNamedRef == null)
		{
			xpdmExportFileNamedRef = getenv(ENV_VAR_XCI_EXPORT_NAMED_REF);
		}
		if(StringUtil.isNullOrEmpty(xpdmExportFileNamedRef))
		{
			xpdmExportFileNamedRef = "Text";
		}
		return xpdmExportFileNamedRef;
	}
	
	/**
	 * There is no default here, so callers get null or an empty string when the variable is
	 * missing, and a warning is logged on each such call.
	 */
	public static String getXciServerUrl ()
	{
		if (xciServerUrl == null)
		{
			xciServerUrl = getenv(ENV_VAR_XCI_SERVER_URL);
		}
		if(StringUtil.isNullOrEmpty(xciServerUrl)) {
			logger.warn("ENVIRONMENT '" + ENV_VAR_XCI_SERVER_URL + "' not set properly!");
		} 
		return xciServerUrl;
	}

	public static String getXciCatStart ()
	{
		if (xciCatStart == null)
		{
			xciCatStart = getenv(ENV_VAR_XCI_CATSTART);
		}
		if(StringUtil.isNullOrEmpty(xciCatStart)) {
			logger.warn("ENVIRONMENT '" + ENV_VAR_XCI_CATSTART + "' not set properly!");
		}
		return xciCatStart;
	}

	public static String getXciCatEnv ()
	{
		if (xciCatEnv == null)
		{
			xciCatEnv = getenv(ENV_VAR_XCI_CATENV);
		}
		if(StringUtil.isNullOrEmpty(xciCatEnv)) {
			logger.warn("ENVIRONMENT '" + ENV_VAR_XCI_CATENV + "' not set properly!");
		}
		return xciCatEnv;
	}

	public static String getXciCatDirenv ()
	{
		if (xciCatDirenv == null)
		{
			xciCatDirenv = getenv(ENV_VAR_XCI_CATDIRENV);
		}
		if(StringUtil.isNullOrEmpty(xciCatDirenv)) {
			logger.warn("ENVIRONMENT '" + ENV_VAR_XCI_CATDIRENV + "' not set properly!");
		}
		return xciCatDirenv;
	}
	
	public static String get3dxDashboardUrl()
	{
		if (xci3dxDashboardUrl == null)
		{
			xci3dxDashboardUrl = getenv(ENV_VAR_3DX_DASHBOARD_URL);
		}
		if(StringUtil.isNullOrEmpty(xci3dxDashboardUrl)) {
			logger.warn("ENVIRONMENT '" + ENV_VAR_3DX_DASHBOARD_URL + "' not set properly!");
		}
		return xci3dxDashboardUrl;
	}
	
	public static String get3dxDashboardApp()
	{
		if (xci3dxDashboardApp == null)
		{
			xci3dxDashboardApp = getenv(ENV_VAR_3DX_DASHBOARD_APP);
		}
		if(StringUtil.isNullOrEmpty(xci3dxDashboardApp)) {
			// Stored as the default, so later calls skip the environment.
			xci3dxDashboardApp = "ENOSCEN_AP";
		}
		return xci3dxDashboardApp;
	}
	
	public static String get3dxTenant()
	{
		if (xci3dxTenant == null)
		{
			xci3dxTenant = getenv(ENV_VAR_3DX_TENANT);
		}
		if(StringUtil.isNullOrEmpty(xci3dxTenant)) {
			// Default applied when XCI_3DX_TENANT is unset, empty or NUL.
			xci3dxTenant = "OnPremise";
		}
		return xci3dxTenant;
	}
}
