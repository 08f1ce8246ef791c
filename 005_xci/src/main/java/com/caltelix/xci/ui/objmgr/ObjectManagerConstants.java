/*
 * Collects the fixed id and slot names used by the object manager code as string constants.
 */
package com.caltelix.xci.ui.objmgr;

public class ObjectManagerConstants {

	/**
	 * Each value equals its constant name without the OM_ prefix. Slot lookups in ObjMgrObject
	 * compare names with equals, so these texts are case-sensitive.
	 */
	public static final String OM_ROOT_ID = "ROOT";
	
	// PDM preference slot names
	public static final String OM_OBID                  = "OBID";
	public static final String OM_OBJECT_STRING         = "OBJECT_STRING";
	public static final String OM_SUBASSEMBLIES         = "SUBASSEMBLIES";	
	public static final String OM_OPERATION             = "OPERATION";	
	
	// PDMXChange slot names 
	public static final String OM_BOMLINE_ID            = "BOMLINE_ID";
	/**
	 * Flag slots are stored as plain strings like any other slot; nothing here fixes the values
	 * they may take.
	 */
	public static final String OM_EXPAND_LEVEL          = "EXPAND_LEVEL";
	public static final String OM_REL_OBID              = "REL_OBID";
	public static final String OM_TRANSFER_LOC_FLAG     = "TRANSFER_LOC_FLAG";
	public static final String OM_REMOVE_EXISTING_FLAG  = "REMOVE_EXISTING_FLAG";
	public static final String OM_ONLY_STRUCTUREFILTER_FLAG  = "ONLY_STRUCTUREFILTER_FLAG";
	public static final String OM_MUST_EXPAND_FLAG  = "MUST_EXPAND_FLAG";

	// Structure Filter Options
	public static final String OM_STRUCTURE_NAME        = "STRUCTURE_NAME";
	/**
	 * The name and UID variants are separate slots, so each is stored and looked up on its own.
	 */
	public static final String OM_REVISION_RULE         = "REVISION_RULE";
	public static final String OM_REVISION_RULE_UID     = "REVISION_RULE_UID";
	public static final String OM_STORED_OPTION_SET     = "STORED_OPTION_SET";
	public static final String OM_VARIANT_RULE          = "VARIANT_RULE";
	public static final String OM_STORED_OPTION_SET_UID = "STORED_OPTION_SET_UID";
	public static final String OM_VARIANT_RULE_UID      = "VARIANT_RULE_UID";

}
