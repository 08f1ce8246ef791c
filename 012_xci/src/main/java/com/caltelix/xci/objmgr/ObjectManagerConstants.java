/*
 * Gathers shared string constants for this package: the text forms of true and false, and
 * upper-case keys grouped into blocks. Being public static final strings, they are compile-time
 * constants inlined into the classes that use them, so changing a value needs those classes
 * recompiled. Object and slot lookups here compare names with equals, so a key matches only a name
 * spelled exactly the same, including case.
 */
package com.caltelix.xci.objmgr;

/**
 * Declared abstract and holding only static fields, so it is used through its class name rather
 * than through instances.
 */
public abstract class ObjectManagerConstants
{

    /**
     * Booleans are kept as the strings "1" and "0" because slot values here are plain text.
     * Compare them with equals against these constants.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    public static final String OM_ROOT_ID = "ROOT";
    public static final String OM_ROOT_OBJECTS = "ROOT_OBJECTS";
    public static final String OM_DATASET_ITEM_OBID = "DATASET_ITEM_OBID";
    public static final String OM_DATASETS = "DATASETS";
    public static final String OM_DESCRIPTION = "DESCRIPTION";
    public static final String OM_FILE_NAME = "FILE_NAME";
    public static final String OM_FILE_BYTE_SIZE = "FILE_BYTE_SIZE";
    public static final String OM_FILES = "FILES";
    public static final String OM_INSTANCENAME = "INSTANCENAME";
    public static final String OM_MATRIX = "MATRIX";
    public static final String OM_LSD = "LSD";
    public static final String OM_NAME = "NAME";
    public static final String OM_ORIG_NAME = "ORIG_NAME";
    public static final String OM_OBID = "OBID";
    public static final String OM_DOC_OBIDS = "DOC_OBIDS";
    public static final String OM_PROJECT = "PROJECT";
    public static final String OM_REL_OBID = "REL_OBID";
    public static final String OM_REVISION = "REVISION";
    public static final String OM_SUBASSEMBLIES = "SUBASSEMBLIES";
    public static final String OM_TYPE = "TYPE";
    public static final String OM_ITEM_OBID = "ITEM_OBID";
    public static final String OM_PARTNUMBER = "PARTNUMBER";
    public static final String OM_NOMENCLATURE = "NOMENCLATURE";
    public static final String OM_BOMLINE_ID = "BOMLINE_ID";
    public static final String OM_CREATION_DATE = "CREATION_DATE";
    public static final String OM_LAST_MOD_DATE = "LAST_MOD_DATE";
    public static final String OM_OWNER = "OWNER";
    public static final String OM_GROUP = "GROUP";
    public static final String OM_STATUS = "STATUS";
    /**
     * These three values end with an underscore, unlike every other key in this class, so they
     * read as the start of a name rather than a whole one.
     */
    public static final String OM_CUSTOM_ATTR_NAME_ = "CUSTOM_ATTR_NAME_";
    public static final String OM_CUSTOM_ATTR_TYPE_ = "CUSTOM_ATTR_TYPE_";
    public static final String OM_CUSTOM_ATTR_VALUE_ = "CUSTOM_ATTR_VALUE_";

    public static final String OM_EXPAND_LEVEL = "EXPAND_LEVEL";
    public static final String OM_TRANSFER_LOC_FLAG = "TRANSFER_LOC_FLAG";
    public static final String OM_REMOVE_EXISTING_FLAG = "REMOVE_EXISTING_FLAG";
    public static final String OM_MUST_EXPAND_FLAG = "MUST_EXPAND_FLAG";
    public static final String OM_ONLY_STRUCTUREFILTER_FLAG = "ONLY_STRUCTUREFILTER_FLAG";
    public static final String OM_STRUCTURE_NAME = "STRUCTURE_NAME";
    public static final String OM_REVISION_RULE = "REVISION_RULE";
    public static final String OM_STORED_OPTION_SET = "STORED_OPTION_SET";
    public static final String OM_VARIANT_RULE = "VARIANT_RULE";
    public static final String OM_REVISION_RULE_UID = "REVISION_RULE_UID";
    public static final String OM_STORED_OPTION_SET_UID = "STORED_OPTION_SET_UID";
    public static final String OM_VARIANT_RULE_UID = "VARIANT_RULE_UID";

    public static final String OM_OBJECT_STRING = "OBJECT_STRING";
    public static final String OM_OBJECT_TYPE = "OBJECT_TYPE";
    public static final String OM_ISREP3D = "ISREP3D";
    /**
     * The value is DRAWING, without the IS used by the neighbouring flags, so a slot must be named
     * DRAWING to match this constant.
     */
    public static final String OM_ISDRAWING = "DRAWING";
    public static final String OM_ISPRODUCT = "ISPRODUCT";
    public static final String OM_ISDOCUMENT = "ISDOCUMENT";
    public static final String OM_ISGENERICDOCUMENT = "ISGENERICDOCUMENT";
    public static final String OM_ISORIGINALDOCUMENT = "ISORIGINALDOCUMENT";
    public static final String OM_ISPART3D = "ISPART3D";

    public static final String OM_FILEEXTENSION = "FILEEXTENSION";

    public static final String OM_FOLDER_ONLY = "FOLDER_ONLY";

    public static final String OM_FORCE = "FORCE";

}
