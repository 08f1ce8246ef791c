/*
 * Holds fixed string names as public static constants, grouped by inline headings into object type
 * names, structure-view kinds, form and note names, relationship names, a named-reference format,
 * property names and configuration-related names. Callers can refer to a symbol instead of
 * repeating the literal. Every String here is a compile-time constant, which Java inlines into
 * referencing classes, so a changed value reaches a use site only after that class is recompiled.
 * The two arrays are not inlined; each lists sixteen property names in one shared order, so the
 * same index selects matching entries in both. There is no state, no method and no required call
 * order.
 */
package com.caltelix.xci.tcu.commons;

/**
 * Declared abstract and holding only static members, so it is used through the class name and is
 * never instantiated directly.
 */
public abstract class TcUConstants {

	// Object types
	public static final String TYPE_BOM_LINE = "BOMLine";
	public static final String TYPE_BOM_WINDOW = "BOMWindow";
	/**
	 * The value contains a space between its two words, unlike TYPE_BOM_VIEW, and String.equals is
	 * both case- and space-sensitive, so it must be used exactly as written.
	 */
	public static final String TYPE_BOM_VIEW_REVISION = "BOMView Revision";
	public static final String TYPE_BOM_VIEW = "BOMView";
	public static final String TYPE_DATASET = "Dataset";	
	/**
	 * Holds the same value as NAMED_REFERENCE_TEXT, so String.equals between the two is true even
	 * though they sit under different headings; they are separate literals, so editing one does
	 * not change the other.
	 */
	public static final String TYPE_DATASET_TEXT = "Text";
	public static final String TYPE_ENVELOPE = "Envelope";
	public static final String TYPE_FOLDER = "Folder";
	public static final String TYPE_FORM = "Form";
	public static final String TYPE_GROUP = "Group";
	public static final String TYPE_GROUP_MEMBER = "GroupMember";
	public static final String TYPE_IMAN_FILE = "ImanFile";
	public static final String TYPE_IMAN_RELATION = "ImanRelation";
	public static final String TYPE_ITEM = "Item";
	public static final String TYPE_ITEM_REVISION = "ItemRevision";
	public static final String TYPE_PS_OCCURRENCE = "PSOccurrence";
	public static final String TYPE_PS_OCCURRENCE_THREAD = "PSOccurrenceThread";
	public static final String TYPE_USER = "User";
	public static final String TYPE_WORKSPACE_OBJECT = "WorkspaceObject";
	public static final String TYPE_REVISION_RULE = "RevisionRule";
	public static final String TYPE_STORED_OPTION_SET = "StoredOptionSet";
	public static final String TYPE_VARIANT_RULE = "VariantRule";
	public static final String TYPE_IMAN_QUERY = "ImanQuery";
	public static final String TYPE_ROLE = "Role";
	public static final String TYPE_VOLUME = "Volume";
	/**
	 * Keeps its underscore and mixed capitals as written, unlike the plain camel-case type names
	 * around it.
	 */
	public static final String TYPE_TC_PROJECT = "TC_Project";
	public static final String TYPE_PS_XFORM = "PSXform";
	public static final String TYPE_PS_OCCURRENCE_NOTES = "PSOccurrenceNotes";
	public static final String TYPE_NOTE_TYPE = "NoteType";
	public static final String TYPE_RELEASE_STATUS = "ReleaseStatus";
	
	// BVR types
    public static final String BVR_TYPE_CATIA = "catia";
    /**
     * Both kind values are lowercase, so equals does not match "CATIA" or "View"; only
     * equalsIgnoreCase matches mixed-case input.
     */
    public static final String BVR_TYPE_VIEW  = "view";
	
	// Globals
	public static final String FORM_TYPE_ITEM_REVISION_MASTER = "ItemRevision Master";
	public static final String FORM_NAME_V6_DATA = "V6Data";
	
	public static final String NOTE_TYPE_TCIC_CATIA_OCCURRENCE_NAME = "catiaOccurrenceName";
	public static final String NOTE_TYPE_TCIC_CATIA_PARENT_PART_NAME = "catiaParentPartName";
	
	// Relationship types
	public static final String REL_IMAN_SPECIFICATION = "IMAN_specification";
	/**
	 * Relation names keep their exact casing: REL_IMAN_RENDERING's value has a capital R after the
	 * prefix while the others are lowercase, so a case-sensitive comparison needs the constant
	 * rather than a retyped literal.
	 */
	public static final String REL_IMAN_MANIFESTATION = "IMAN_manifestation";
	public static final String REL_IMAN_REFERENCE = "IMAN_reference";
	public static final String REL_IMAN_RENDERING = "IMAN_Rendering";
	public static final String REL_ITEM_MASTER_FORM = "IMAN_master_form";
	/**
	 * The same string is also held by PROP_IMAN_MASTER_FORM_REV and PROP_ITEM_MASTER_FORM_REV; all
	 * three are separate literals, so a change to one leaves the other two unchanged.
	 */
	public static final String REL_ITEM_MASTER_FORM_REV = "IMAN_master_form_rev";
	
	// Named Reference "file format"
	public static final String NAMED_REFERENCE_TEXT = "Text";
	
	// Property names
    public static final String PROP_NAME = "name";
    public static final String PROP_IMAN_MASTER_FORM_REV = "IMAN_master_form_rev";
    public static final String PROP_IMAN_EXTERNAL_OBJECT_LINK = "IMAN_external_object_link";
    
    /**
     * Values beginning with bl_ form one run here and a second run from PROP_BL_ITEM_OBJECT_TYPE
     * to PROP_BL_REV_OBJECT_TYPE; several repeat a plain name with that prefix, for example
     * bl_occurrence_name beside PROP_OCCURRENCE_NAME's occurrence_name.
     */
    public static final String PROP_BL_OCCURRENCE_NAME = "bl_occurrence_name";
    public static final String PROP_BL_REAL_OCCURRENCE = "bl_real_occurrence";
    public static final String PROP_BL_OCCURRENCE_UID  = "bl_occurrence_uid";
    public static final String PROP_BL_OCC_EFFECTIVITY = "bl_occ_effectivity";
    public static final String PROP_BL_SEQUENCE_NO = "bl_sequence_no";
    public static final String PROP_BL_QUANTITY = "bl_quantity";
    public static final String PROP_BL_PLMXML_OCC_XFORM = "bl_plmxml_occ_xform";
    public static final String PROP_BL_ALL_NOTES = "bl_all_notes";
    public static final String PROP_BL_OCC_NOTES_REF = "bl_occ_notes_ref";
    public static final String PROP_BL_VARIANT_STATE = "bl_variant_state";
    public static final String PROP_BL_REV_ITEM_REVISION = "bl_rev_item_revision";
    public static final String PROP_BL_REVISION = "bl_revision";
    public static final String PROP_BL_CONNECTED_LINES_TAGS = "bl_connected_lines_tags";
    /**
     * The value is "bl_item_" followed by PROP_ITEM_ID's value, and the next line's value is
     * "bl_rev_" followed by PROP_ITEM_REVISION_ID's value; both are written out rather than
     * concatenated, so they do not change together.
     */
    public static final String PROP_BL_ITEM_ITEM_ID = "bl_item_item_id";
    public static final String PROP_BL_REV_ITEM_REVISION_ID = "bl_rev_item_revision_id";
    public static final String PROP_BL_LINE_NAME = "bl_line_name";
    public static final String PROP_BL_VARIANT_CONDITION = "bl_variant_condition";
    public static final String PROP_BL_FORMULA = "bl_formula";
    public static final String PROP_OCCURRENCE_NAME = "occurrence_name";
    public static final String PROP_BOM_VIEW = "bom_view";
    public static final String PROP_OBJECT_TYPE = "object_type";       
    public static final String PROP_OBJECT_NAME = "object_name";	
    public static final String PROP_OBJECT_DESC = "object_desc";
    public static final String PROP_OBJECT_STRING = "object_string";
    public static final String PROP_OWNING_USER = "owning_user";
    public static final String PROP_OWNING_GROUP = "owning_group";
    public static final String PROP_BVR_OCCURRENCES = "bvr_occurrences";
    public static final String PROP_STRUCTURE_REVISIONS = "structure_revisions";
    public static final String PROP_REVISION_LIST = "revision_list";
    public static final String PROP_REF_LIST = "ref_list";
    public static final String PROP_REF_NAMES = "ref_names";
    public static final String PROP_ORIGINAL_FILE_NAME = "original_file_name";
    public static final String PROP_FILE_SIZE = "file_size";
    public static final String PROP_BYTE_SIZE = "byte_size";
    /**
     * The value is "TC_config_rule_name" and does not repeat the constant's name, so searching by
     * value and by name leads to different text.
     */
    public static final String PROP_DEFAULT_REVISION_RULE = "TC_config_rule_name";
    public static final String PROP_CONTENTS = "contents";
    public static final String PROP_ORDER_NO = "order_no";
    public static final String PROP_VARIANT_CONDITION = "variant_condition";
    public static final String PROP_EXPRESSIONS = "expressions";
    public static final String PROP_FORMULA = "formula";    
    public static final String PROP_HAS_VARIANTS = "has_variants";
    /**
     * Its value equals that of PROP_IMAN_MASTER_FORM_REV and REL_ITEM_MASTER_FORM_REV, so
     * String.equals is true between any two of the three.
     */
    public static final String PROP_ITEM_MASTER_FORM_REV = "IMAN_master_form_rev";
    /**
     * Same value as REL_IMAN_SPECIFICATION but a separate literal, whereas the next line is
     * defined by reference to REL_IMAN_RENDERING and so always follows it while still being a
     * compile-time constant inlined at use sites.
     */
    public static final String PROP_IMAN_SPECIFICATION = "IMAN_specification";
    public static final String PROP_IMAN_RENDERING = REL_IMAN_RENDERING;
    public static final String PROP_BL_ITEM_OBJECT_TYPE = "bl_item_object_type";
    public static final String PROP_BL_IS_VARIANT = "bl_is_variant";
    public static final String PROP_BL_REV_RELEASE_STATUS_LIST = "bl_rev_release_status_list";
    public static final String PROP_BL_REV_HAS_VARIANTS = "bl_rev_has_variants";
	public static final String PROP_BL_IS_PRECISE           = "bl_is_precise";
	public static final String PROP_BL_HAS_CHILDREN         = "bl_has_children";
	public static final String PROP_BL_REV_OBJECT_TYPE      = "bl_rev_object_type";
	public static final String PROP_CHILD_ITEM              = "child_item";
	public static final String PROP_IP_CLASSIFICATION       = "ip_classification";
	public static final String PROP_GOV_CLASSIFICATION      = "gov_classification";
	public static final String PROP_ITEM_ID                 = "item_id";
	public static final String PROP_ITEM_REVISION_ID        = "item_revision_id";
	public static final String PROP_ITEM_REVISION           = "item_revision";
	public static final String PROP_ITEMS_TAG               = "items_tag";
	public static final String PROP_CHECKED_OUT_DATE        = "checked_out_date";
	public static final String PROP_CHECKED_OUT_USER        = "checked_out_user";	
	public static final String PROP_CHECKED_OUT             = "checked_out";
	public static final String PROP_CHECKED_OUT_CHANGE_ID   = "checked_out_change_id";
	public static final String PROP_CREATION_DATE           = "creation_date";
	public static final String PROP_LAST_MOD_DATE           = "last_mod_date";
	public static final String PROP_LAST_MOD_USER           = "last_mod_user";
	public static final String PROP_STRUCT_LAST_MOD_DATE    = "struct_last_mod_date";
	/**
	 * This value and the next differ in underscore placement, "dataset_type" against
	 * "datasettype_name", so retyping one by analogy with the other gives a different name.
	 */
	public static final String PROP_DATASET_TYPE            = "dataset_type";
	public static final String PROP_DATASETTYPE_NAME        = "datasettype_name";
	public static final String PROP_PS_CHILDREN             = "ps_children";
	public static final String PROP_PROJECT_LIST            = "project_list";
	/**
	 * "project_id" and the next line's "project_ids" differ only by the trailing s, so mixing the
	 * two constants up selects a different property without any compile error.
	 */
	public static final String PROP_PROJECT_ID              = "project_id";  
	public static final String PROP_PROJECT_IDS             = "project_ids";  
	public static final String PROP_RELEASE_STATUS_LIST     = "release_status_list";
	public static final String PROP_OCC_THREAD              = "occ_thread";
	public static final String PROP_PARENT_BVR              = "parent_bvr";
	public static final String PROP_NOTES_REF               = "notes_ref";
	public static final String PROP_NOTE_TYPES              = "note_types";
	public static final String PROP_NOTE_TEXTS              = "note_texts";
	public static final String PROP_PROCESS_STAGE_LIST      = "process_stage_list";
	
	public static final String PROP_OWNING_SITE             = "owning_site";
	public static final String PROP_IS_MODIFIABLE           = "is_modifiable";
	public static final String PROP_VIEW_TYPE               = "view_type";
	public static final String PROP_USER_ID                 = "user_id";
	public static final String PROP_USER_NAME               = "user_name";
	public static final String PROP_LOGIN_GROUP             = "login_group";
	public static final String PROP_ACTIVE_SEQ              = "active_seq";
	public static final String PROP_LSD                     = "lsd";
	public static final String PROP_XFORM                   = "xform";	
	public static final String PROP_XFORM_DATA              = "xform_data";
	public static final String PROP_ROLE_NAME               = "role_name";       
	public static final String PROP_VOLUME_NAME             = "volume_name"; 
	public static final String PROP_THE_USER                = "the_user";
	public static final String PROP_THE_GROUP               = "the_group"; 
	public static final String PROP_THE_ROLE                = "the_role";
	public static final String PROP_PERSON                  = "person";     
	public static final String PROP_DEFAULT_GROUP           = "default_group";
	public static final String PROP_DESCRIPTION             = "description";
	public static final String PROP_OBJECT_FULL_NAME        = "object_full_name";
	public static final String PROP_ITEM_COMMENT            = "item_comment";
	public static final String PROP_USER_DATA_1             = "user_data_1";
	public static final String PROP_USER_DATA_2             = "user_data_2";
	public static final String PROP_USER_DATA_3             = "user_data_3";
	public static final String PROP_PROJECT_NAME         	= "project_name";
	public static final String PROP_PROJECT_DESC            = "project_desc";
	public static final String PROP_TOP_LINE                = "top_line";
	public static final String PROP_REVISION_RULE           = "revision_rule";
	public static final String PROP_OCCURRENCE_TYPE         = "occurrence_type";
	public static final String PROP_SEQ_NO                  = "seq_no";
	public static final String PROP_QTY_VALUE               = "qty_value";
	public static final String PROP_REF_TYPES               = "ref_types";
	public static final String PROP_SUPPRESSED              = "suppressed";	
	public static final String PROP_TEXT_FLAG               = "text_flag";
	public static final String PROP_EXPRESSION_BLOCK        = "expression_block";
	public static final String PROP_PREVIOUS_VERSION_ID     = "previous_version_id";
	public static final String PROP_SERIAL_NUMBER           = "serial_number";
	
	public static final String[] PROP_EXT_TRANSFORM_X = {
		"ext_transform_rot00",
		"ext_transform_rot10",
		"ext_transform_rot20",
		"ext_transform_per0",
		"ext_transform_rot01",
		"ext_transform_rot11",
		"ext_transform_rot21",
		"ext_transform_per1",
		"ext_transform_rot02",
		"ext_transform_rot12",
		"ext_transform_rot22",
		"ext_transform_per2",
		"ext_transform_tra0",		
		"ext_transform_tra1",		
		"ext_transform_tra2",		
		"ext_transform_invscale"
	};
	
	/**
	 * Each entry is "bl_occ_" followed by the entry at the same index in PROP_EXT_TRANSFORM_X, for
	 * example index 15 is bl_occ_ext_transform_invscale; reordering or resizing one array without
	 * the other breaks that pairing.
	 */
	public static final String[] PROP_BL_OCC_EXT_TRANSFORM_X = {
		"bl_occ_ext_transform_rot00",
		"bl_occ_ext_transform_rot10",
		"bl_occ_ext_transform_rot20",
		"bl_occ_ext_transform_per0",
		"bl_occ_ext_transform_rot01",
		"bl_occ_ext_transform_rot11",
		"bl_occ_ext_transform_rot21",
		"bl_occ_ext_transform_per1",
		"bl_occ_ext_transform_rot02",
		"bl_occ_ext_transform_rot12",
		"bl_occ_ext_transform_rot22",
		"bl_occ_ext_transform_per2",
		"bl_occ_ext_transform_tra0",		
		"bl_occ_ext_transform_tra1",		
		"bl_occ_ext_transform_tra2",		
		"bl_occ_ext_transform_invscale"
	};
	
	// VARIANT TYPES
	public static final String PROP_CFG0_OPTION_FAMILIES = "cfg0OptionFamilies";
    public static final String PROP_CFG0_OPTION_VALUES = "cfg0OptionValues";
    public static final String PROP_CFG0_OBJECT_ID  = "cfg0ObjectId";
    /**
     * Type values in this block start with uppercase Cfg0 and most property values with lowercase
     * cfg0, but PROP_CFG0_VARIANT_CRITERIA and PREF_CFG0_DEFAULT_REVISION_RULE also start
     * uppercase, so the constant's prefix, not the case of its value, tells which kind it is.
     */
    public static final String TYPE_CFG0_LITERAL_VALUE_FAMILY = "Cfg0LiteralValueFamily";
    public static final String TYPE_CFG0_LITERAL_OPTION_VALUE = "Cfg0LiteralOptionValue";
    public static final String PROP_CFG0_OPTION_FAMILY        = "cfg0OptionFamily";
    public static final String TYPE_CFG0_CONF_CONTEXT = "Cfg0ConfContext"; 
    public static final String TYPE_CFG0_CONF_CONTEXT_REVISION = "Cfg0ConfContextRevision";
    public static final String PROP_CFG0_IS_MULTISELECT = "cfg0IsMultiselect";
    /**
     * Uses the fnd0 prefix although it sits in the configuration block among cfg0 names.
     */
    public static final String PROP_FND0_REVISION_ID = "fnd0RevisionId";      
    public static final String PROP_CFG0_HAS_FREE_FORM_VALUES = "cfg0HasFreeFormValues";
    public static final String PROP_CFG0_IS_DISCRETIONARY = "cfg0IsDiscretionary";
    public static final String PROP_CFG0_SAVED_VARIANT_RULES = "cfg0SavedVariantRules";
    public static final String PROP_CFG0_CONFIG_PERSPECTIVE           = "cfg0ConfigPerspective";
    public static final String PROP_CFG0_PRODUCT_ITEMS                = "cfg0ProductItems";
    public static final String PROP_CFG0_FAMILY_GROUPS                = "cfg0FamilyGroups";
    public static final String TYPE_CFG0_ALLOCATION                   = "Cfg0Allocation";
    public static final String PROP_CFG0_TARGET                       = "cfg0Target";
    public static final String PROP_CFG0_FAMILY_NAMESPACE             = "cfg0FamilyNamespace";
    /**
     * These two have no cfg0 prefix despite their place in this block; their values are plain
     * snake_case like the main property block.
     */
    public static final String PROP_REVISION 						  = "revision";
    public static final String PROP_RULE_DATE 						  = "rule_date";
    /**
     * Several distinct revision-rule strings exist: "cfg0RevisionRule" here, "revision_rule" in
     * PROP_REVISION_RULE, "TC_config_rule_name" in PROP_DEFAULT_REVISION_RULE and the preference
     * name below; none is interchangeable with another under String.equals.
     */
    public static final String PROP_CFG0_REVISION_RULE                = "cfg0RevisionRule";
    public static final String PROP_CFG0_VALUE_DATA_TYPE              = "cfg0ValueDataType";
    public static final String PROP_CFG0_ALLOCATION                   = "cfg0Allocation";
    public static final String PROP_CFG0_PROTECTION                   = "cfg0Protection";
    public static final String PROP_CFG0_PRODUCT_ITEM                 = "cfg0ProductItem";
    public static final String TYPE_CFG0_FAMILY_GROUP                 = "Cfg0FamilyGroup";
    public static final String PROP_CFG0_FAMILIES                     = "cfg0Families";
    /**
     * The only constant with the PREF_ prefix; it names a preference rather than a type, relation
     * or property.
     */
    public static final String PREF_CFG0_DEFAULT_REVISION_RULE        = "Cfg0DefaultRevisionRule";
    /**
     * A relationship name with the REL_ prefix, kept in this block rather than with the IMAN_
     * relation names near the top.
     */
    public static final String REL_SMC0_HAS_VARIANT_CONFIG_CONTEXT    = "Smc0HasVariantConfigContext";
    /**
     * Starts with uppercase Cfg0 even though it carries the PROP_ prefix, while the next line's
     * value starts with lowercase cfg0; each must be used exactly as written.
     */
    public static final String PROP_CFG0_VARIANT_CRITERIA             = "Cfg0VariantCriteria";
    public static final String PROP_CFG0_VARIANT_CRITERIA_CONDITION   = "cfg0VariantCriteriaCondition";
}
