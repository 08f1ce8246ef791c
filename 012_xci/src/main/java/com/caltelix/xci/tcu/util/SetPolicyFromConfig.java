/*
 * Builds the object property policy for a session and registers it. loadPolicy calls buildPolicy,
 * which starts from the fixed list of types and properties in buildDefaultPolicy. It then adds
 * type and form properties from the custom attribute mapping in Settings and hands the result to
 * SessionService.setObjectPropertyPolicy. The policy is not kept: each loadPolicy call rebuilds it
 * and reads Settings again, so a settings change shows up on the next call.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core.SessionService;
import com.teamcenter.soa.common.ObjectPropertyPolicy;
import com.teamcenter.soa.common.PolicyType;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.CustomAttributeType;
import com.caltelix.xci.configuration.Pdm;
import com.caltelix.xci.settings.Settings;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state. Subclasses can override the protected buildDefaultPolicy or buildPolicy
 * to change what loadPolicy sends.
 */
public class SetPolicyFromConfig {

	private static final Logger logger = LogManager.getLogger(SetPolicyFromConfig.class);

	/**
     * @return the policy id returned by the session service, or null if no policy was built
     */
    public String loadPolicy(SessionService sessionService) throws ServiceException {
        // Stays null when buildPolicy returns null; then the session service is not called and the
        // caller gets null.
        String policy = null;
        ObjectPropertyPolicy objectPropertyPolicy = buildPolicy();
        if (objectPropertyPolicy != null) {
            // A ServiceException thrown here passes unchanged to the caller of loadPolicy.
            policy = sessionService.setObjectPropertyPolicy(objectPropertyPolicy);
        }
        return policy;
    }

	/**
     * Creates a new ObjectPropertyPolicy.
     */
    protected ObjectPropertyPolicy buildDefaultPolicy() {
        // Adds one PolicyType per type name. applyCustomAttributes later looks up every type added
        // here by name, so configured attributes for these types extend the lists below instead of
        // creating new entries.
        ObjectPropertyPolicy policy = new ObjectPropertyPolicy();
       
        // These are literals, not TcUConstants names, yet the getProperty calls below look up
        // owning_user, owning_group, last_mod_user, checked_out_user and project_list through
        // constants. Each of those literals must keep the same spelling as its constant for the
        // lookups to match.
        String[] prop = { "active_seq", "object_string", "object_type", "object_desc", "object_name", "owning_user", "owning_group", 
        		"creation_date", "last_mod_date", "last_mod_user","checked_out", "checked_out_user", "release_status_list", "process_stage_list",
        		"owning_site", "project_list", "project_ids", "is_modifiable" };
        PolicyType type = new PolicyType(TcUConstants.WORKSPACE_OBJECT_TYPE, prop);
	        type.getProperty(TcUConstants.OWNING_USER_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.OWNING_GROUP_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.LAST_MOD_USER_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.CHECKED_OUT_USER_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.PROJECT_LIST_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);

        // Folder is added without a property list, so the policy names the type but requests none
        // of its properties here.
        type = new PolicyType(TcUConstants.FOLDER_TYPE);
        policy.addType(type);
        
        // Each block assigns prop a fresh array, so the arrays handed to types added earlier are
        // never overwritten.
        prop = new String[]{ "the_user", "the_group", "the_role" };
        type = new PolicyType(TcUConstants.GROUP_MEMBER_TYPE, prop);
	        type.getProperty(TcUConstants.THE_USER_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.THE_GROUP_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.THE_ROLE_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.USER_NAME_PROPERTY, TcUConstants.USER_ID_PROPERTY, 
        		TcUConstants.PERSON_PROPERTY, TcUConstants.DEFAULT_GROUP_PROPERTY, TcUConstants.LOGIN_GROUP_PROPERTY };
        type = new PolicyType(TcUConstants.USER_TYPE, prop);
	        type.getProperty(TcUConstants.PERSON_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.DEFAULT_GROUP_PROPERTY).setModifier("withProperties", true);
	        type.getProperty(TcUConstants.LOGIN_GROUP_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.NAME_PROPERTY, TcUConstants.DESCRIPTION_PROPERTY, TcUConstants.OBJECT_FULL_NAME_PROPERTY };
        type = new PolicyType(TcUConstants.GROUP_TYPE, prop);
        policy.addType(type);

        prop = new String[]{ TcUConstants.ROLE_NAME_PROPERTY, TcUConstants.DESCRIPTION_PROPERTY };
        type = new PolicyType(TcUConstants.ROLE_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.VOLUME_NAME_PROPERTY };
        type = new PolicyType(TcUConstants.VOLUME_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.ITEM_ID_PROPERTY, TcUConstants.REVISION_LIST_PROPERTY,
        		TcUConstants.IMAN_EXTERNAL_OBJECT_LINK_PROPERTY };
        type = new PolicyType(TcUConstants.ITEM_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.ITEMS_TAG_PROPERTY, TcUConstants.ITEM_ID_PROPERTY, 
			TcUConstants.ITEM_REVISION_ID_PROPERTY, TcUConstants.REVISION_LIST_PROPERTY, 
			TcUConstants.STRUCTURE_REVISIONS_PROPERTY, TcUConstants.IMAN_EXTERNAL_OBJECT_LINK_PROPERTY,
			TcUConstants.IMAN_MASTER_FORM_REV_PROPERTY, TcUConstants.IMAN_SPECIFICATION_PROPERTY, 
			TcUConstants.IMAN_RENDERING_PROPERTY, TcUConstants.HAS_VARIANTS_PROPERTY  };
        type = new PolicyType(TcUConstants.ITEM_REVISION_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.ITEM_COMMENT_PROPERTY, TcUConstants.PREVIOUS_VERSION_ID_PROPERTY, 
			TcUConstants.PROJECT_ID_PROPERTY, TcUConstants.SERIAL_NUMBER_PROPERTY,
			TcUConstants.USER_DATA_1_PROPERTY, TcUConstants.USER_DATA_2_PROPERTY,
			TcUConstants.USER_DATA_3_PROPERTY };
        type = new PolicyType(TcUConstants.ITEM_REVISION_MASTER_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.PROJECT_ID_PROPERTY, TcUConstants.PROJECT_NAME_PROPERTY,
        		TcUConstants.PROJECT_DESC_PROPERTY };
        type = new PolicyType(TcUConstants.TC_PROJECT_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.OBJECT_STRING_PROPERTY, TcUConstants.BL_ITEM_OBJECT_TYPE_PROPERTY, 
        		TcUConstants.OBJECT_TYPE_PROPERTY, TcUConstants.BL_REAL_OCCURRENCE_PROPERTY, 
        		TcUConstants.BL_IS_VARIANT_PROPERTY, TcUConstants.BL_REVISION_PROPERTY,
        		TcUConstants.BL_REV_RELEASE_STATUS_LIST_PROPERTY, TcUConstants.BL_REV_HAS_VARIANTS_PROPERTY,
        		TcUConstants.BL_VARIANT_STATE_PROPERTY, TcUConstants.BL_VARIANT_CONDITION_PROPERTY,
        		TcUConstants.BL_IS_PRECISE_PROPERTY,	TcUConstants.BL_HAS_CHILDREN_PROPERTY, 
        		TcUConstants.BL_ITEM_ITEM_ID_PROPERTY, TcUConstants.BL_REV_OBJECT_TYPE_PROPERTY,  
        		TcUConstants.BL_OCC_EFFECTIVITY_PROPERTY };
        type = new PolicyType(TcUConstants.BOM_LINE_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.VIEW_TYPE_PROPERTY };
        type = new PolicyType(TcUConstants.BOM_VIEW_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.BOM_VIEW_PROPERTY, TcUConstants.VIEW_TYPE_PROPERTY, TcUConstants.BVR_OCCURRENCES_PROPERTY };
        type = new PolicyType(TcUConstants.BOM_VIEW_REVISION_TYPE, prop);
	        type.getProperty(TcUConstants.BOM_VIEW_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.TOP_LINE_PROPERTY, TcUConstants.REVISION_RULE_PROPERTY };
        type = new PolicyType(TcUConstants.BOM_WINDOW_TYPE, prop);
        policy.addType(type);
        
        // These twelve names always go to PSOccurrence. ArrayUtil.concat joins them with the
        // sixteen EXT_TRANSFORM_PROPERTIES names to form the list passed to the PolicyType below.
        String[] prop_mand = new String[]{ TcUConstants.OCCURRENCE_NAME_PROPERTY, TcUConstants.OCCURRENCE_TYPE_PROPERTY,
        		TcUConstants.NOTES_REF_PROPERTY, TcUConstants.CHILD_ITEM_PROPERTY,
        		TcUConstants.SEQ_NO_PROPERTY, TcUConstants.QTY_VALUE_PROPERTY,
        		TcUConstants.ORDER_NO_PROPERTY, TcUConstants.XFORM_PROPERTY,
        		TcUConstants.LSD_PROPERTY, TcUConstants.VARIANT_CONDITION_PROPERTY,
        		TcUConstants.OCC_THREAD_PROPERTY, TcUConstants.PARENT_BVR_PROPERTY };
        prop = ArrayUtil.concat(prop_mand, TcUConstants.EXT_TRANSFORM_PROPERTIES);
        type = new PolicyType(TcUConstants.PS_OCCURRENCE_TYPE, prop);
	        type.getProperty(TcUConstants.XFORM_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.XFORM_DATA_PROPERTY };
        type = new PolicyType(TcUConstants.PS_XFORM_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.NOTE_TYPES_PROPERTY, TcUConstants.NOTE_TEXTS_PROPERTY };
        type = new PolicyType(TcUConstants.PS_OCCURRENCE_NOTES_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.NAME_PROPERTY };
        type = new PolicyType(TcUConstants.NOTE_TYPE, prop);
        policy.addType(type);

        prop = new String[]{ TcUConstants.REF_LIST_PROPERTY, TcUConstants.REF_NAMES_PROPERTY, 
        		TcUConstants.REF_TYPES_PROPERTY };
        type = new PolicyType(TcUConstants.DATASET_TYPE, prop);
	        type.getProperty(TcUConstants.REF_LIST_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);

        prop = new String[]{ TcUConstants.OBJECT_NAME_PROPERTY, TcUConstants.SUPPRESSED_PROPERTY };
        type = new PolicyType(TcUConstants.REVISION_RULE_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.LAST_MOD_DATE_PROPERTY, TcUConstants.CREATION_DATE_PROPERTY, 
        		TcUConstants.ORIGINAL_FILE_NAME_PROPERTY, TcUConstants.BYTE_SIZE_PROPERTY,
        		TcUConstants.TEXT_FLAG_PROPERTY };
        type = new PolicyType(TcUConstants.IMAN_FILE_TYPE, prop);
        policy.addType(type);
       
        prop = new String[]{ TcUConstants.NAME_PROPERTY, TcUConstants.OBJECT_NAME_PROPERTY };
        type = new PolicyType(TcUConstants.RELEASE_STATUS_TYPE, prop);
        policy.addType(type);
        
        prop = new String[]{ TcUConstants.CONTENTS_PROPERTY, 
        		TcUConstants.EXPRESSION_BLOCK_PROPERTY };
        type = new PolicyType(TcUConstants.VARIANT_RULE_TYPE, prop);
	        type.getProperty(TcUConstants.EXPRESSION_BLOCK_PROPERTY).setModifier("withProperties", true);
        policy.addType(type);

        return policy;
    }
    
    /**
     * With the buildDefaultPolicy shown here the policy is never null. The check covers an
     * override that returns null, and in that case loadPolicy returns null as well.
     */
    protected ObjectPropertyPolicy buildPolicy() {
        ObjectPropertyPolicy policy = buildDefaultPolicy();

        if (policy != null) {
            // Custom attributes are applied after the defaults, so a configured type that is
            // already in the default policy gets extra properties on its existing PolicyType.
            applyCustomAttributes(policy);
        }

        return policy;
    }
    
	/**
	 * When the mapping is enabled, adds each custom object's attribute names to the policy type
	 * named by its type, and each form attributes entry's names to the type named by its formtype.
	 * A type missing from the policy is first created with no properties. Nothing changes when the
	 * mapping is null or disabled, or when it lists no custom objects.
	 */
	private void applyCustomAttributes(ObjectPropertyPolicy objectPropertyPolicy) {
		// Settings.get() and getPdm() must both return non-null here, because only the mapping
		// itself is checked for null.
		Pdm.CustomAttributeMapping customAttributeMapping = Settings.get().getPdm().getCustomAttributeMapping();
		if (customAttributeMapping != null && customAttributeMapping.isEnabled()) {
			List<Pdm.CustomAttributeMapping.CustomObject> customObjects = customAttributeMapping.getCustomObject();
			if(customObjects != null && !customObjects.isEmpty()){
				for (Pdm.CustomAttributeMapping.CustomObject customObject : customObjects) {
					String type = customObject.getType();
					List<CustomAttributeType> customAttrs = customObject.getCustomAttribute();
					if (customAttrs != null && !customAttrs.isEmpty()) {
						// For a type already added by buildDefaultPolicy, such as ItemRevision,
						// getType returns that entry, so a custom attribute is appended to that
						// type's list rather than replacing it.
						PolicyType policyType = objectPropertyPolicy.getType(type);
						if (policyType == null) {
							// Create new policy type with this properties
							policyType = new PolicyType(type);
							objectPropertyPolicy.addType(policyType);
						}
						
						for (CustomAttributeType customAttributeType : customAttrs) {
							String name = customAttributeType.getName();
							// A null or empty name is skipped with a debug message instead of
							// being added as a property.
							if (!StringUtil.isNullOrEmpty(name)) {
								policyType.addProperty(name);
								// The trace check avoids building the message string when trace
								// logging is off.
								if (logger.isTraceEnabled()) {
									logger.trace("added custom attribute '" + name + "' to '" + type + "' policy");
								}
							} else {
								logger.debug("skipping to add not defined custom attribute to '" + type + "' policy");
							}
						}
					}

					// Form attributes are handled for every custom object, including objects whose
					// own attribute list was null or empty.
					List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> customFormAttrs = customObject.getCustomFormAttributes();
					for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes customFormAttributes : customFormAttrs) {
						String formtype = customFormAttributes.getFormtype();
						customAttrs = customFormAttributes.getCustomAttribute();
						if (customAttrs != null && !customAttrs.isEmpty()) {
							// Same lookup-or-create step as above, keyed by formtype. If formtype
							// equals a type already handled, for example the object's own type,
							// its names join that same PolicyType.
							PolicyType policyType = objectPropertyPolicy.getType(formtype);
							if (policyType == null) {
								// Create new policy type with this properties
								policyType = new PolicyType(formtype);
								objectPropertyPolicy.addType(policyType);
							}
	
							for (CustomAttributeType customAttributeType : customAttrs) {
								String name = customAttributeType.getName();
								policyType.addProperty(name);
								if (logger.isTraceEnabled()) {
									logger.trace("added custom attribute '" + name + "' to '" + formtype + "' policy");
								}
							}
						}
					}
				}
			}
		}
	}
}
