/*
 * Declares only public static final String constants and no behaviour, so other code can refer to
 * these fixed text values by constant name. Each value equals its constant's name except the three
 * OBJECT_ entries for user, object string and UID, whose values drop the OBJECT_ prefix.
 */
package com.caltelix.xci.ui.dialogs;

/**
 * Being abstract with only static members, the class is never instantiated; its constants are read
 * through the class name or inherited by a subclass.
 */
public abstract class ParameterConstants {
  public static final String OBJECT_MANAGER_STRING = "OBJECT_MANAGER_STRING";
  public static final String OBJECT_USER = "USER";
  public static final String OBJECT_OBJECT_STRING = "OBJECT_STRING";
  public static final String OBJECT_UID = "UID";
  public static final String SENDER = "SENDER";
  public static final String TYPE = "TYPE";
  public static final String NAME = "NAME";
  public static final String REVISION = "REVISION";
  public static final String MARKETING_NAME = "MARKETING_NAME";
  public static final String EXPAND_LEVEL = "EXPAND_LEVEL";
  public static final String TRANSFER_SUBSTRUCTURES_PARALLEL = "TRANSFER_SUBSTRUCTURES_PARALLEL";
  public static final String FORCE = "FORCE";
  public static final String REMOVE_EXISTING_NOT_PROVIDED = "REMOVE_EXISTING_NOT_PROVIDED";
  public static final String SEND_CONFIGURATION = "SEND_CONFIGURATION";
  public static final String TRANSFER_LOC = "TRANSFER_LOC";
  public static final String FOLDER_ONLY = "FOLDER_ONLY";
  public static final String REVISION_RULE = "REVISION_RULE";
  /**
   * Rule names and stored option sets each pair a plain key with a matching _UID key.
   */
  public static final String REVISION_RULE_UID = "REVISION_RULE_UID";
  public static final String VARIANT_RULE = "VARIANT_RULE";
  public static final String VARIANT_RULE_UID = "VARIANT_RULE_UID";
  public static final String STRUCTURE_FILTER = "STRUCTURE_FILTER";
  public static final String MUST_EXPAND_FLAG = "MUST_EXPAND_FLAG";
  public static final String STORED_OPTION_SET = "STORED_OPTION_SET";
  public static final String STORED_OPTION_SET_UID = "STORED_OPTION_SET_UID";
  public static final String WAIT_FOR_ID = "WAIT_FOR_ID";
  public static final String TRANSFER_STRUCTURE_FILTER_ONLY = "TRANSFER_STRUCTURE_FILTER_ONLY";
  
}
