/*
 * Holds the type and property names that SetPolicyFromConfig uses as policy keys instead of
 * literals. The String entries are compile-time constants, so their values are compiled into
 * callers, and a changed value reaches a caller only after that caller is recompiled. The two
 * arrays each list sixteen extension property names: one set unprefixed and one with a bl_occ_
 * prefix.
 */
package com.caltelix.xci.tcu.util;

/**
 * Declared abstract and holding only constants, so it cannot be instantiated directly and code
 * reads only its static fields.
 */
public abstract class TcUConstants {
	/**
	 * SetPolicyFromConfig passes these type names to PolicyType and getType, so each must spell
	 * its type exactly. A changed spelling makes the policy describe a different type name.
	 */
	public static final String BOM_LINE_TYPE 				= "BOMLine";
	public static final String BOM_WINDOW_TYPE 				= "BOMWindow";
	/**
	 * The space is part of the type name. BOM_VIEW_TYPE, without the space, names a separate type
	 * that gets only view_type in the policy, while this one gets bom_view, view_type and
	 * bvr_occurrences.
	 */
	public static final String BOM_VIEW_REVISION_TYPE 		= "BOMView Revision";
	public static final String BOM_VIEW_TYPE	 			= "BOMView";
	public static final String DATASET_TYPE 				= "Dataset";
	public static final String TEXT_TYPE 					= "Text";	
	public static final String ENVELOPE_TYPE 				= "Envelope";
	public static final String FOLDER_TYPE 					= "Folder";
	public static final String FORM_TYPE 					= "Form";	
	public static final String GROUP_TYPE 					= "Group";
	public static final String GROUP_MEMBER_TYPE			= "GroupMember";
	public static final String IMAN_FILE_TYPE 				= "ImanFile";
	public static final String IMAN_RELATION_TYPE 			= "ImanRelation";		
	public static final String ITEM_TYPE 					= "Item";
	public static final String ITEM_REVISION_TYPE 			= "ItemRevision";
	public static final String PS_OCCURRENCE_TYPE 			= "PSOccurrence";
	public static final String PS_OCCURRENCE_THREAD_TYPE	= "PSOccurrenceThread";
	public static final String USER_TYPE 					= "User";
	public static final String WORKSPACE_OBJECT_TYPE 		= "WorkspaceObject";
	public static final String REVISION_RULE_TYPE 			= "RevisionRule";	
	public static final String STORED_OPTION_SET_TYPE 		= "StoredOptionSet";	
	public static final String VARIANT_RULE_TYPE 			= "VariantRule";	
	public static final String IMAN_QUERY_TYPE 				= "ImanQuery";		
	public static final String ROLE_TYPE 					= "Role";		
	public static final String VOLUME_TYPE 					= "Volume";	
	public static final String TC_PROJECT_TYPE 				= "TC_Project";	
	public static final String PS_XFORM_TYPE 				= "PSXform";		
	public static final String PS_OCCURRENCE_NOTES_TYPE 	= "PSOccurrenceNotes";	
	public static final String NOTE_TYPE 					= "NoteType";	
	public static final String RELEASE_STATUS_TYPE 			= "ReleaseStatus";
	
	/**
	 * Of this group, only ITEM_REVISION_MASTER_TYPE reaches the policy builder, where it receives
	 * item_comment, previous_version_id, project_id, serial_number and the three user_data
	 * properties.
	 */
	public static final String CATIA_NAME	 				= "catia";
	public static final String VIEW_NAME	 				= "view";
	public static final String ITEM_REVISION_MASTER_TYPE 	= "ItemRevision Master";
	public static final String V6_DATA_TYPE					= "V6Data";
	
	/**
	 * IMAN_RENDERING_PROPERTY keeps a capital R in its value, unlike the other IMAN_ values, so
	 * copying a neighbour's spelling would change the name sent in the policy.
	 */
	public static final String CATIA_OCCURRENCE_NAME_PROPERTY	= "catiaOccurrenceName";
	public static final String CATIA_PARENT_PART_NAME_PROPERTY	= "catiaParentPartName";
	public static final String IMAN_SPECIFICATION_PROPERTY 		= "IMAN_specification";
	public static final String IMAN_MANIFESTATION_PROPERTY 		= "IMAN_manifestation";
	public static final String IMAN_REFERENCE_PROPERTY 			= "IMAN_reference";
	public static final String IMAN_RENDERING_PROPERTY 			= "IMAN_Rendering";
	public static final String IMAN_MASTER_FORM_PROPERTY 		= "IMAN_master_form";
	/**
	 * IMAN_MASTER_FORM_REV_PROPERTY, IMAN_MASTER_FORM_REV_LINK and IMAN_MASTER_FORM_REV_NAME all
	 * hold the same string, and the policy builder reads only the first. Editing one of them alone
	 * makes the three disagree.
	 */
	public static final String IMAN_MASTER_FORM_REV_PROPERTY 	= "IMAN_master_form_rev";
	/**
	 * Holds the same string as TEXT_TYPE. The two names separate use as a type from use as a
	 * property while sharing one value.
	 */
	public static final String TEXT_PROPERTY 					= "Text";
	public static final String NAME_PROPERTY 					= "name";
	public static final String IMAN_MASTER_FORM_REV_LINK 		= "IMAN_master_form_rev";
	public static final String IMAN_EXTERNAL_OBJECT_LINK_PROPERTY = "IMAN_external_object_link";
	
	/**
	 * Only some of these go into the BOMLine policy: bl_real_occurrence, bl_occ_effectivity,
	 * bl_variant_state, bl_revision and bl_item_item_id. The rest are not requested there.
	 */
	public static final String BL_OCCURRENCE_NAME_PROPERTY 		= "bl_occurrence_name";
	public static final String BL_REAL_OCCURRENCE_PROPERTY 		= "bl_real_occurrence";
	public static final String BL_OCCURRENCE_UID_PROPERTY 		= "bl_occurrence_uid";
	public static final String BL_OCC_EFFECTIVITY_PROPERTY 		= "bl_occ_effectivity";
	public static final String BL_SEQUENCE_NO_PROPERTY 			= "bl_sequence_no";
	public static final String BL_QUANTITY_PROPERTY 			= "bl_quantity";
	public static final String BL_PLMXML_OCC_XFORM_PROPERTY 	= "bl_plmxml_occ_xform";
	public static final String BL_ALL_NOTES_PROPERTY 			= "bl_all_notes";
	public static final String BL_OCC_NOTES_REF_PROPERTY 		= "bl_occ_notes_ref";
	public static final String BL_VARIANT_STATE_PROPERTY 		= "bl_variant_state";
	public static final String BL_REV_ITEM_REVISION_PROPERTY	= "bl_rev_item_revision";	
	public static final String BL_REVISION_PROPERTY				= "bl_revision";	
	public static final String BL_CONNECTED_LINES_TAGS_PROPERTY	= "bl_connected_lines_tags";	
	public static final String BL_ITEM_ITEM_ID_PROPERTY			= "bl_item_item_id";	
	public static final String BL_REV_ITEM_REVISION_ID_PROPERTY	= "bl_rev_item_revision_id";	
	
	public static final String BL_LINE_NAME_PROPERTY			= "bl_line_name";	
	/**
	 * The policy builder sends bl_variant_condition to BOMLine and the unprefixed
	 * variant_condition to PSOccurrence, so the two constants are not interchangeable.
	 */
	public static final String BL_VARIANT_CONDITION_PROPERTY	= "bl_variant_condition";	
	public static final String OCCURRENCE_NAME_PROPERTY			= "occurrence_name";	
	public static final String BOM_VIEW_PROPERTY				= "bom_view";
	public static final String OBJECT_TYPE_PROPERTY				= "object_type";
	public static final String OBJECT_NAME_PROPERTY				= "object_name";
	public static final String OBJECT_DESC_PROPERTY				= "object_desc";
	public static final String OBJECT_STRING_PROPERTY			= "object_string";
	public static final String OWNING_USER_PROPERTY				= "owning_user";
	public static final String OWNING_GROUP_PROPERTY			= "owning_group";
	public static final String BVR_OCCURRENCES_PROPERTY			= "bvr_occurrences";
	public static final String STRUCTURE_REVISIONS_PROPERTY		= "structure_revisions";
	/**
	 * revision_list is requested on both Item and ItemRevision, so a changed value affects both
	 * types.
	 */
	public static final String REVISION_LIST_PROPERTY			= "revision_list";
	public static final String REF_LIST_PROPERTY				= "ref_list";
	public static final String REF_NAMES_PROPERTY				= "ref_names";
	public static final String ORIGINAL_FILE_NAME_PROPERTY		= "original_file_name";
	public static final String FILE_SIZE_PROPERTY				= "file_size";
	/**
	 * byte_size, not file_size, is the size property requested on ImanFile.
	 */
	public static final String BYTE_SIZE_PROPERTY				= "byte_size";
	public static final String TC_CONFIG_RULE_NAME_PROPERTY		= "TC_config_rule_name";
	public static final String CONTENTS_PROPERTY				= "contents";
	public static final String ORDER_NO_PROPERTY				= "order_no";
	public static final String VARIANT_CONDITION_PROPERTY		= "variant_condition";
	public static final String EXPRESSIONS_PROPERTY				= "expressions";
	public static final String FORMULA_PROPERTY					= "formula";
	public static final String HAS_VARIANTS_PROPERTY			= "has_variants";
	
	/**
	 * These three repeat values from the property constants above under relation-style names.
	 * IMAN_specification and IMAN_Rendering match IMAN_SPECIFICATION_PROPERTY and
	 * IMAN_RENDERING_PROPERTY exactly.
	 */
	public static final String IMAN_MASTER_FORM_REV_NAME 		="IMAN_master_form_rev";
	public static final String IMAN_SPECIFICATION_RELATION 		="IMAN_specification";
	public static final String IMAN_RENDERING_RELATION	 		="IMAN_Rendering";	
	
	// BOM Line Specific Properties
	public static final String BL_ITEM_OBJECT_TYPE_PROPERTY 		= "bl_item_object_type";
	public static final String BL_IS_VARIANT_PROPERTY 				= "bl_is_variant";
	public static final String BL_REV_RELEASE_STATUS_LIST_PROPERTY	= "bl_rev_release_status_list";
	public static final String BL_REV_HAS_VARIANTS_PROPERTY			= "bl_rev_has_variants";
	public static final String BL_IS_PRECISE_PROPERTY 				= "bl_is_precise";
	public static final String BL_HAS_CHILDREN_PROPERTY 			= "bl_has_children";
	public static final String BL_REV_OBJECT_TYPE_PROPERTY 			= "bl_rev_object_type";
	/**
	 * Despite the heading above, the entries from here on are not BOMLine names. child_item, for
	 * example, goes to PSOccurrence, and item_id goes to Item and ItemRevision.
	 */
	public static final String CHILD_ITEM_PROPERTY					= "child_item";
	public static final String IP_CLASSIFICATION_PROPERTY 			= "ip_classification";
	public static final String GOV_CLASSIFICATION_PROPERTY			= "gov_classification";
	public static final String ITEM_ID_PROPERTY						= "item_id";
	public static final String ITEM_REVISION_ID_PROPERTY			= "item_revision_id";
	public static final String ITEM_REVISION_PROPERTY				= "item_revision";
	public static final String ITEMS_TAG_PROPERTY					= "items_tag";
	public static final String CHECKED_OUT_DATE_PROPERTY 			= "checked_out_date";
	public static final String CHECKED_OUT_USER_PROPERTY 			= "checked_out_user";
	public static final String CHECKED_OUT_PROPERTY					= "checked_out";
	public static final String CHECKED_OUT_CHANGE_ID_PROPERTY		= "checked_out_change_id";
	public static final String CREATION_DATE_PROPERTY				= "creation_date";
	public static final String LAST_MOD_DATE_PROPERTY				= "last_mod_date";
	public static final String LAST_MOD_USER_PROPERTY				= "last_mod_user";
	public static final String STRUCT_LAST_MOD_DATE_PROPERTY		= "struct_last_mod_date";
	public static final String DATASET_TYPE_PROPERTY				= "dataset_type";
	public static final String DATASETTYPE_NAME_PROPERTY			= "datasettype_name";
	public static final String PS_CHILDREN_PROPERTY					= "ps_children";
	public static final String PROJECT_LIST_PROPERTY				= "project_list";
	public static final String PROJECT_ID_PROPERTY					= "project_id";
	public static final String PROJECT_IDS_PROPERTY					= "project_ids";
	public static final String RELEASE_STATUS_LIST_PROPERTY			= "release_status_list";
	public static final String OCC_THREAD_PROPERTY					= "occ_thread";
	public static final String PARENT_BVR_PROPERTY					= "parent_bvr";
	public static final String NOTES_REF_PROPERTY					= "notes_ref";
	public static final String NOTE_TYPES_PROPERTY					= "note_types";
	public static final String NOTE_TEXTS_PROPERTY					= "note_texts";
	public static final String PROCESS_STAGE_LIST_PROPERTY			= "process_stage_list";
	public static final String OWNING_SITE_PROPERTY					= "owning_site";
	public static final String IS_MODIFIABLE_PROPERTY				= "is_modifiable";
	public static final String VIEW_TYPE_PROPERTY					= "view_type";
	public static final String USER_ID_PROPERTY						= "user_id";
	public static final String USER_NAME_PROPERTY					= "user_name";
	public static final String LOGIN_GROUP_PROPERTY					= "login_group";
	/**
	 * The WorkspaceObject list in SetPolicyFromConfig writes active_seq and several neighbouring
	 * names as literals instead of using these constants. A changed value here therefore does not
	 * reach that list.
	 */
	public static final String ACTIVE_SEQ_PROPERTY					= "active_seq";
	public static final String LSD_PROPERTY							= "lsd";
	public static final String XFORM_PROPERTY						= "xform";
	public static final String XFORM_DATA_PROPERTY					= "xform_data";
	public static final String ROLE_NAME_PROPERTY					= "role_name";
	public static final String VOLUME_NAME_PROPERTY					= "volume_name";
	
	/**
	 * In the policy, these three are requested on GroupMember with withProperties set to true.
	 */
	public static final String THE_USER_PROPERTY					= "the_user";
	public static final String THE_GROUP_PROPERTY					= "the_group";
	public static final String THE_ROLE_PROPERTY					= "the_role";
	public static final String PERSON_PROPERTY						= "person";
	public static final String DEFAULT_GROUP_PROPERTY				= "default_group";
	/**
	 * description is shared by the Group and Role entries in the policy.
	 */
	public static final String DESCRIPTION_PROPERTY					= "description";
	public static final String OBJECT_FULL_NAME_PROPERTY			= "object_full_name";
	
	public static final String ITEM_COMMENT_PROPERTY				= "item_comment";
	public static final String USER_DATA_1_PROPERTY					= "user_data_1";
	public static final String USER_DATA_2_PROPERTY					= "user_data_2";
	public static final String USER_DATA_3_PROPERTY					= "user_data_3";
	
	public static final String PROJECT_NAME_PROPERTY				= "project_name";
	public static final String PROJECT_DESC_PROPERTY				= "project_desc";
	public static final String TOP_LINE_PROPERTY					= "top_line";
	public static final String REVISION_RULE_PROPERTY				= "revision_rule";
	public static final String OCCURRENCE_TYPE_PROPERTY				= "occurrence_type";
	public static final String SEQ_NO_PROPERTY						= "seq_no";
	public static final String QTY_VALUE_PROPERTY					= "qty_value";
	public static final String REF_TYPES_PROPERTY					= "ref_types";
	public static final String SUPPRESSED_PROPERTY					= "suppressed";
	
	public static final String TEXT_FLAG_PROPERTY					= "text_flag";
	public static final String EXPRESSION_BLOCK_PROPERTY			= "expression_block";
	public static final String PREVIOUS_VERSION_ID_PROPERTY			= "previous_version_id";
	public static final String SERIAL_NUMBER_PROPERTY				= "serial_number";
	
    /**
     * Sixteen names in four groups of four. The first three groups each hold three rot entries
     * followed by one per entry, and the last holds three tra entries followed by invscale.
     * SetPolicyFromConfig appends them in this order after the twelve fixed PSOccurrence
     * properties.
     */
    public static final String[] EXT_TRANSFORM_PROPERTIES = new String[]{ "ext_transform_rot00", "ext_transform_rot10", "ext_transform_rot20", "ext_transform_per0",
        																"ext_transform_rot01", "ext_transform_rot11", "ext_transform_rot21", "ext_transform_per1", 
        																"ext_transform_rot02", "ext_transform_rot12", "ext_transform_rot22", "ext_transform_per2", 
        																"ext_transform_tra0", "ext_transform_tra1", "ext_transform_tra2", "ext_transform_invscale"};
    /**
     * The same sixteen suffixes in the same order, each with the bl_occ_ prefix. The policy
     * builder does not read this array, so these names reach no policy type there.
     */
    public static final String[] BL_OCC_EXT_TRANSFORM_PROPERTIES = new String[]{ "bl_occ_ext_transform_rot00", "bl_occ_ext_transform_rot10", "bl_occ_ext_transform_rot20", "bl_occ_ext_transform_per0",
																					"bl_occ_ext_transform_rot01", "bl_occ_ext_transform_rot11", "bl_occ_ext_transform_rot21", "bl_occ_ext_transform_per1", 
																					"bl_occ_ext_transform_rot02", "bl_occ_ext_transform_rot12", "bl_occ_ext_transform_rot22", "bl_occ_ext_transform_per2", 
																					"bl_occ_ext_transform_tra0", "bl_occ_ext_transform_tra1", "bl_occ_ext_transform_tra2", "bl_occ_ext_transform_invscale"};
}
