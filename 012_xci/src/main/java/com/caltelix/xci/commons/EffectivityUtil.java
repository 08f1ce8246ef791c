/*
 * Holds three public separator string constants; the class defines no methods.
 */
package com.caltelix.xci.commons;

public class EffectivityUtil {

	public static final String ID_REV_SEPERATOR = "---";
	public static final String PARENT_INST_SEPERATOR = "@@@";
	public static final String CHILD_INST_SEPERATOR = "@@";
	
}
