/*
 * Tests strings for null, empty or a lone NUL, and replaces runs of characters not allowed in file
 * names.
 */
package com.caltelix.xci.ui.util;

public abstract class StringUtil
{
	public static boolean isNullOrEmpty(String sString)
	{
		return (sString == null || "".equals(sString) || "\0".equals(sString));
	}
	
	public static String getValidFileName(String sFileName)
	{
		return sFileName == null ? null : sFileName.replaceAll("[.\\\\/:*?\"<>|]?[\\\\/:*?\"<>|]+", "_");
	}
}
