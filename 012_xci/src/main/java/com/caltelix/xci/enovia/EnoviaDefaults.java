/*
 * Holds the names of Enovia types and relationship types, along with select strings of the form
 * attribute[Owner.Name]. It also holds default lists of those strings for relations, objects,
 * folders, bookmarks, documents and mapping objects. Every member is protected static final, so
 * subclasses and classes in this package can reach it. The class has no methods or other state.
 * Each String member is a compile-time constant, even those built by concatenation, so its value
 * is copied into each class that uses it and a change reaches that class only after it is
 * recompiled. The arrays are built when the class is initialized and are shared by all readers.
 */
package com.caltelix.xci.enovia;

public class EnoviaDefaults {

    protected static final String DEFAULT_DESIGN_OBJECT_TYPE = "VPMReference";
    /**
     * DEFAULT_MAPPING_OBJECT_TYPE also serves as the owner prefix of the six mapping selectors
     * built just below, so renaming it renames all six.
     */
    protected static final String DEFAULT_MAPPING_OBJECT_TYPE = "CATMpgReference";
    protected static final String DEFAULT_DESIGN_DOCUMENT_TYPE = "Document";
    /**
     * These three hold the same text as MODEL_TYPE, VARIABILITY_GROUP_TYPE and MODEL_VERSION_TYPE
     * further down. They are separate constants, so editing one of a pair leaves the other
     * unchanged.
     */
    protected static final String DEFAULT_MODEL_TYPE = "Model";
    protected static final String DEFAULT_OPTION_GROUP_TYPE = "Variability Group";
    protected static final String DEFAULT_MODEL_VERSION_TYPE = "Products";

    /**
     * Each mapping selector wraps the mapping type and an attribute name as attribute[Type.Name].
     * For example, this one evaluates to attribute[CATMpgReference.V_SourceVersion].
     */
    protected static final String DEFAULT_MAPPING_SOURCE_VERSION = "attribute[" + DEFAULT_MAPPING_OBJECT_TYPE + ".V_SourceVersion]";
    protected static final String DEFAULT_MAPPING_TARGET_VERSION = "attribute[" + DEFAULT_MAPPING_OBJECT_TYPE + ".V_TargetVersion]";
    protected static final String DEFAULT_MAPPING_CONTEXT_NAME = "attribute[" + DEFAULT_MAPPING_OBJECT_TYPE + ".V_ContextName]";
    protected static final String DEFAULT_MAPPING_M1MAJOR_ID = "attribute[" + DEFAULT_MAPPING_OBJECT_TYPE + ".V_M1MajorID]";
    protected static final String DEFAULT_MAPPING_SOURCE_IDENTIFIER = "attribute[" + DEFAULT_MAPPING_OBJECT_TYPE + ".V_SourceIdentifier]";
    protected static final String DEFAULT_MAPPING_MASTER = "attribute[" + DEFAULT_MAPPING_OBJECT_TYPE + ".V_Master]";

    /**
     * Object patterns and relation patterns come in pairs, one pair for references and one for
     * representation references.
     */
    protected static final String DEFAULT_EXPAND_OBJECT_TYPE_PATTERN = "VPMReference";
    protected static final String DEFAULT_EXPAND_RELATION_TYPE_PATTERN = "VPMInstance";
    protected static final String DEFAULT_EXPAND_REP_OBJECT_TYPE_PATTERN = "VPMRepReference";
    protected static final String DEFAULT_EXPAND_REP_RELATION_TYPE_PATTERN = "VPMRepInstance";
    /**
     * The two object dump selectors carry identical text. The relation dump selector uses the
     * PLMInstance owner instead of PLMEntity, which matches the split between the RELATION and
     * OBJECT groups below.
     */
    protected static final String DEFAULT_DUMP_OBJECT_ATTRIBUTE = "attribute[PLMEntity.V_Name]";
    protected static final String DEFAULT_DUMP_REP_OBJECT_ATTRIBUTE = "attribute[PLMEntity.V_Name]";
    protected static final String DEFAULT_DUMP_RELATION_ATTRIBUTE = "attribute[PLMInstance.PLM_ExternalID]";
    /**
     * These mix plain basic names (type, majorrevision, modified) with one attribute selector. The
     * name selector has the same text as OBJECT_PLM_EXTERNAL_ID_ATTRIBUTE, and the revision
     * selector the same text as OBJECT_MAJORREVISION_ATTRIBUTE.
     */
    protected static final String DEFAULT_OBJECT_IDENTIFICATION_TYPE = "type";
    protected static final String DEFAULT_OBJECT_IDENTIFICATION_NAME = "attribute[PLMEntity.PLM_ExternalID]";
    protected static final String DEFAULT_OBJECT_IDENTIFICATION_REVISION = "majorrevision";
    protected static final String DEFAULT_OBJECT_IDENTIFICATION_MODIFIED = "modified";

    protected static final String DRAWING_REPRESENTATION_TYPE = "Drawing";
    protected static final String THREEDSHAPE_REPRESENTATION_TYPE = "3DShape";

    /**
     * ATTRIBUTE_V_USAGE also appears in DEFAULT_OBJECT_ATTRIBUTES, and ATTRIBUTE_V_NAME has the
     * same text as OBJECT_V_NAME_ATTRIBUTE.
     */
    protected static final String ATTRIBUTE_V_USAGE = "attribute[PLMEntity.V_usage]";
    protected static final String VALUE_V_USAGE_3DPART = "3DPart";
    protected static final String ATTRIBUTE_V_NAME = "attribute[PLMEntity.V_Name]";

    protected static final String PLM_DOC_CONNECTION_TYPE = "PLMDocConnection";
    /**
     * PLM_DOC_CONNECTION_RELATION, VPM_CFG_EFFECTIVITY_RELATION and FOLDER_CONNECTION_RELATION all
     * hold the same relation path, while their connection types differ.
     */
    protected static final String PLM_DOC_CONNECTION_RELATION = "VPLMrel/PLMConnection/V_Owner" ;

    protected static final String VPM_CFG_EFFECTIVITY_TYPE = "VPMCfgEffectivity";
    protected static final String VPM_CFG_EFFECTIVITY_RELATION = "VPLMrel/PLMConnection/V_Owner" ;


    //
    // FOLDER
    //
    protected static final String ROOT_FOLDER_TYPE = "ENOFLD_FolderRootReference";
    /**
     * The folder constants name a root type, a nested type and the instance relation between
     * folders. The folder connection uses the same owner relation path as the document and
     * effectivity connections.
     */
    protected static final String FOLDER_TYPE = "ENOFLD_FolderReference";
    protected static final String FOLDER_EXPAND_RELATION_TYPE = "ENOFLD_FolderInstance";
    protected static final String FOLDER_CONNECTION_RELATION = "VPLMrel/PLMConnection/V_Owner" ;
    protected static final String FOLDER_CONNECTION_TYPE ="ENOFLD_FolderConnection";
    /**
     * This has the same text as OBJECT_PLM_EXTERNAL_ID_ATTRIBUTE.
     */
    protected static final String FOLDER_CONNECTION_RELATED_ATTR ="attribute[PLMEntity.PLM_ExternalID]";

    //
    // BOOKMARK
    //
    protected static final String ROOT_BOOKMARK_TYPE = "Workspace";
    /**
     * Bookmark constants use spaced type and relationship names with no prefix. There is one
     * relationship from the root, one between levels and one to the vaulted objects.
     */
    protected static final String BOOKMARK_TYPE = "Workspace Vault";
    protected static final String BOOKMARK_EXPAND_ROOT_RELATION_TYPE = "Data Vaults";
    protected static final String BOOKMARK_EXPAND_RELATION_TYPE = "Sub Vaults";
    protected static final String BOOKMARK_EXPAND_OBJECT_RELATION = "Vaulted Objects";

    //
    // MODEL
    //
    protected static final String MODEL_TYPE = "Model";
    protected static final String MODEL_EXPAND_MAIN_PRODUCT_TYPE = "Main Product";

    //
    // MODEL VERSION
    //
    protected static final String MODEL_VERSION_TYPE = "Products";
    protected static final String MODEL_VERSION_EXPAND_MAIN_DERIVED_TYPE = "Main Derived";
    protected static final String MODEL_VERSION_EXPAND_DERIVED_TYPE = "Derived";
    protected static final String VARIANT_TYPE = "Variant";
    protected static final String VARIABILITY_GROUP_TYPE = "Variability Group";
    protected static final String MODEL_VERSION_EXPAND_CONFIGURATION_FEATURES_TYPE = "Configuration Features";
    /**
     * PRODUCT_CONFIGURATION_TYPE and MODEL_VERSION_EXPAND_PRODUCT_CONFIGURATION_TYPE carry the
     * same text but are kept apart, so the type name and the relationship name can change
     * independently.
     */
    protected static final String PRODUCT_CONFIGURATION_TYPE = "Product Configuration";
    protected static final String MODEL_VERSION_EXPAND_PRODUCT_CONFIGURATION_TYPE = "Product Configuration";

    //
    // MODEL - VARIANT
    //

    protected static final String VARIANT_VALUE_TYPE = "Variant Value";
    protected static final String VARIANT_EXPAND_VARIANT_VALUES_TYPE = "Variant Values";

    //
    // MODEL - VARIABILITY GROUP
    //

    protected static final String VARIABILITY_OPTION_TYPE = "Variability Option";
    protected static final String VARIANT_EXPAND_GROUPED_VARIABILITY_CRITERIA_TYPE = "Grouped Variability Criteria";

    //
    // RELATION
    //
    protected static final String RELATION_ID_ATTRIBUTE = "id";
    /**
     * Core relation fields use plain basic names, while typed attributes use the
     * attribute[PLMInstance...] or attribute[LPAbstractInstance...] selector form.
     */
    protected static final String RELATION_TYPE_ATTRIBUTE = "type";
    protected static final String RELATION_NAME_ATTRIBUTE = "name";
    protected static final String RELATION_PLM_EXTERNAL_ID_ATTRIBUTE = "attribute[PLMInstance.PLM_ExternalID]";
    protected static final String RELATION_V_NAME_ATTRIBUTE = "attribute[PLMInstance.V_Name]";
    protected static final String RELATION_V_DESCRIPTION_ATTRIBUTE = "attribute[PLMInstance.V_description]";
    protected static final String RELATION_OWNER_ATTRIBUTE = "owner";
    protected static final String RELATION_ORGANIZATION_ATTRIBUTE = "organization";
    protected static final String RELATION_PROJECT_ATTRIBUTE = "project";
    protected static final String RELATION_CREATED_ATTRIBUTE = "originated";
    protected static final String RELATION_MODIFIED_ATTRIBUTE = "modified";
    /**
     * The twelve matrix components appear together in DEFAULT_RELATION_ATTRIBUTES, in order from 1
     * to 12.
     */
    protected static final String RELATION_MATRIX1_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_1]";
    protected static final String RELATION_MATRIX2_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_2]";
    protected static final String RELATION_MATRIX3_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_3]";
    protected static final String RELATION_MATRIX4_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_4]";
    protected static final String RELATION_MATRIX5_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_5]";
    protected static final String RELATION_MATRIX6_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_6]";
    protected static final String RELATION_MATRIX7_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_7]";
    protected static final String RELATION_MATRIX8_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_8]";
    protected static final String RELATION_MATRIX9_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_9]";
    protected static final String RELATION_MATRIX10_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_10]";
    protected static final String RELATION_MATRIX11_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_11]";
    protected static final String RELATION_MATRIX12_ATTRIBUTE = "attribute[LPAbstractInstance.V_matrix_12]";
    protected static final String RELATION_TREEORDER_ATTRIBUTE = "attribute[PLMInstance.V_TreeOrder]";
    protected static final String RELATION_HAS_CONFIG_EFFECTIVITY_ATTRIBUTE = "attribute[PLMInstance.V_hasConfigEffectivity]";
    /**
     * DEFAULT_RELATION_ATTRIBUTES below lists every relation selector declared up to here, 26 in
     * all, in its own order with the matrix parts kept together. The four torel selectors that
     * follow are not part of it.
     */
    protected static final String RELATION_PHYSICALID_ATTRIBUTE = "physicalid";

    /**
     * These selectors follow a dotted path through torel to a type, name or id rather than reading
     * a field of the relation itself. None of them is in a default list.
     */
    protected static final String RELATION_TOREL_TO_TYPE_ATTRIBUTE = "torel.to.type";
    protected static final String RELATION_TOREL_TO_NAME_ATTRIBUTE = "torel.to.name";
    protected static final String RELATION_TOREL_TO_ID_ATTRIBUTE = "torel.to.id";
    protected static final String RELATION_TOREL_FROM_ID_ATTRIBUTE = "torel.from.id";

    //
    // OBJECT
    //

    protected static final String OBJECT_ID_ATTRIBUTE = "id";
    /**
     * Several object selectors hold the same text as relation selectors, such as id, type, name,
     * owner, modified and physicalid. The object lists below draw only on this group and
     * ATTRIBUTE_V_USAGE.
     */
    protected static final String OBJECT_TYPE_ATTRIBUTE = "type";
    protected static final String OBJECT_NAME_ATTRIBUTE = "name";
    protected static final String OBJECT_DESCRIPTION_ATTRIBUTE = "description";
    protected static final String OBJECT_REVISION_ATTRIBUTE = "revision";
    protected static final String OBJECT_VAULT_ATTRIBUTE = "vault";
    protected static final String OBJECT_ONCE_INSTANTIABLE_ATTRIBUTE = "attribute[PLMCoreRepReference.V_isOnceInstantiable]";
    protected static final String OBJECT_PLM_EXTERNAL_ID_ATTRIBUTE = "attribute[PLMEntity.PLM_ExternalID]";
    protected static final String OBJECT_V_NAME_ATTRIBUTE = "attribute[PLMEntity.V_Name]";
    protected static final String OBJECT_V_DESCRIPTION_ATTRIBUTE = "attribute[PLMEntity.V_description]";
    protected static final String OBJECT_OWNER_ATTRIBUTE = "owner";
    protected static final String OBJECT_ORGANIZATION_ATTRIBUTE = "organization";
    protected static final String OBJECT_PROJECT_ATTRIBUTE = "project";
    protected static final String OBJECT_CREATED_ATTRIBUTE = "originated";
    protected static final String OBJECT_MODIFIED_ATTRIBUTE = "modified";
    protected static final String OBJECT_MATURITY_ATTRIBUTE = "current";
    protected static final String OBJECT_ORDER_ATTRIBUTE = "attribute[PLMReference.V_order]";
    protected static final String OBJECT_MAJORORDER_ATTRIBUTE = "majororder";
    protected static final String OBJECT_MINORORDER_ATTRIBUTE = "minororder";
    /**
     * OBJECT_VERSION_ID_ATTRIBUTE and OBJECT_DOCUMENT_VERSION_ID_ATTRIBUTE hold the same text, and
     * only the first appears in a default list.
     */
    protected static final String OBJECT_VERSION_ID_ATTRIBUTE = "versionid";
    protected static final String OBJECT_POLICY_ATTRIBUTE = "policy";
    protected static final String OBJECT_MAJORREVISION_ATTRIBUTE = "majorrevision";
    protected static final String OBJECT_MINORREVISION_ATTRIBUTE = "minorrevision";
    protected static final String OBJECT_MAJORID_ATTRIBUTE = "majorid";
    protected static final String OBJECT_PHYSICALID_ATTRIBUTE = "physicalid";
    /**
     * Unlike the PLMEntity selectors, these two use attribute names that contain spaces and have
     * no owner prefix.
     */
    protected static final String OBJECT_MARKETING_NAME = "attribute[Marketing Name]";
    protected static final String OBJECT_DISPLAY_NAME = "attribute[Display Name]";
    /**
     * This is a path selector that reads physicalid through from[Selected Options] instead of from
     * the object itself.
     */
    protected static final String OPJECT_FROM_SELECTED_OPTIONS_PHYSICALID_ATTRIBUTE = "from[Selected Options].physicalid";
    /**
     * The .generic forms pair with OBJECT_CREATED_ATTRIBUTE and OBJECT_MODIFIED_ATTRIBUTE, and
     * neither is in a default list.
     */
    protected static final String UTC_CREATED_ATTRIBUTE = "originated.generic";
    protected static final String UTC_MODIFIED_ATTRIBUTE = "modified.generic";
    protected static final String CURRENT_ACTUAL_GENERIC_ATTRIBUTE = "current.actual.generic";
    protected static final String OBJECT_DOCUMENT_VERSION_ID_ATTRIBUTE = "versionid";
    protected static final String OBJECT_DOCUMENT_REVINDEX_ATTRIBUTE = "revindex";
    /**
     * Title is a bare name with no attribute[] wrapper, unlike the other attribute selectors in
     * this group.
     */
    protected static final String OBJECT_DOCUMENT_TITLE_ATTRIBUTE = "Title";

    //
    // GENERIC
    //
    protected static final String [] DEFAULT_RELATION_ATTRIBUTES = {
            RELATION_ID_ATTRIBUTE,
            RELATION_TYPE_ATTRIBUTE,
            RELATION_NAME_ATTRIBUTE,
            RELATION_CREATED_ATTRIBUTE,
            RELATION_MODIFIED_ATTRIBUTE,
            RELATION_OWNER_ATTRIBUTE,
            RELATION_ORGANIZATION_ATTRIBUTE,
            RELATION_PROJECT_ATTRIBUTE,
            RELATION_PLM_EXTERNAL_ID_ATTRIBUTE,
            RELATION_V_NAME_ATTRIBUTE,
            RELATION_V_DESCRIPTION_ATTRIBUTE,
            RELATION_TREEORDER_ATTRIBUTE,
            RELATION_MATRIX1_ATTRIBUTE,
            RELATION_MATRIX2_ATTRIBUTE,
            RELATION_MATRIX3_ATTRIBUTE,
            RELATION_MATRIX4_ATTRIBUTE,
            RELATION_MATRIX5_ATTRIBUTE,
            RELATION_MATRIX6_ATTRIBUTE,
            RELATION_MATRIX7_ATTRIBUTE,
            RELATION_MATRIX8_ATTRIBUTE,
            RELATION_MATRIX9_ATTRIBUTE,
            RELATION_MATRIX10_ATTRIBUTE,
            RELATION_MATRIX11_ATTRIBUTE,
            RELATION_MATRIX12_ATTRIBUTE,
            RELATION_HAS_CONFIG_EFFECTIVITY_ATTRIBUTE,
            RELATION_PHYSICALID_ATTRIBUTE,
    };

    /**
     * The list holds twenty-three object selectors. Compared with the folder list it adds
     * revision, majorrevision, minorrevision, majororder, V_Name, V_order, V_usage, versionid and
     * the once-instantiable flag. As with each list here, the array reference is final but its
     * slots are not, so a write into them changes the list for every user.
     */
    protected static final String [] DEFAULT_OBJECT_ATTRIBUTES = {
            OBJECT_ID_ATTRIBUTE,
            OBJECT_TYPE_ATTRIBUTE,
            OBJECT_NAME_ATTRIBUTE,
            OBJECT_REVISION_ATTRIBUTE,
            OBJECT_VAULT_ATTRIBUTE,
            OBJECT_POLICY_ATTRIBUTE,
            OBJECT_MATURITY_ATTRIBUTE,
            OBJECT_CREATED_ATTRIBUTE,
            OBJECT_MODIFIED_ATTRIBUTE,
            OBJECT_OWNER_ATTRIBUTE,
            OBJECT_ORGANIZATION_ATTRIBUTE,
            OBJECT_PROJECT_ATTRIBUTE,
            OBJECT_MAJORREVISION_ATTRIBUTE,
            OBJECT_MINORREVISION_ATTRIBUTE,
            OBJECT_MAJORORDER_ATTRIBUTE,
            OBJECT_PLM_EXTERNAL_ID_ATTRIBUTE,
            OBJECT_V_NAME_ATTRIBUTE,
            OBJECT_V_DESCRIPTION_ATTRIBUTE,
            OBJECT_ORDER_ATTRIBUTE,
            ATTRIBUTE_V_USAGE,
            OBJECT_VERSION_ID_ATTRIBUTE,
            OBJECT_ONCE_INSTANTIABLE_ATTRIBUTE,
            OBJECT_PHYSICALID_ATTRIBUTE,
    };

    /**
     * The list holds fourteen selectors. Folders read the external id and V_description but no
     * revision, version or order data.
     */
    protected static final String [] DEFAULT_FOLDER_ATTRIBUTES = {
            OBJECT_ID_ATTRIBUTE,
            OBJECT_TYPE_ATTRIBUTE,
            OBJECT_NAME_ATTRIBUTE,
            OBJECT_VAULT_ATTRIBUTE,
            OBJECT_POLICY_ATTRIBUTE,
            OBJECT_MATURITY_ATTRIBUTE,
            OBJECT_CREATED_ATTRIBUTE,
            OBJECT_MODIFIED_ATTRIBUTE,
            OBJECT_OWNER_ATTRIBUTE,
            OBJECT_ORGANIZATION_ATTRIBUTE,
            OBJECT_PROJECT_ATTRIBUTE,
            OBJECT_PLM_EXTERNAL_ID_ATTRIBUTE,
            OBJECT_V_DESCRIPTION_ATTRIBUTE,
            OBJECT_PHYSICALID_ATTRIBUTE,
    };

    /**
     * The list holds thirteen selectors. It uses the plain description and no PLMEntity attribute.
     */
    protected static final String [] DEFAULT_BOOKMARK_ATTRIBUTES = {
            OBJECT_ID_ATTRIBUTE,
            OBJECT_TYPE_ATTRIBUTE,
            OBJECT_NAME_ATTRIBUTE,
            OBJECT_VAULT_ATTRIBUTE,
            OBJECT_POLICY_ATTRIBUTE,
            OBJECT_MATURITY_ATTRIBUTE,
            OBJECT_CREATED_ATTRIBUTE,
            OBJECT_MODIFIED_ATTRIBUTE,
            OBJECT_OWNER_ATTRIBUTE,
            OBJECT_ORGANIZATION_ATTRIBUTE,
            OBJECT_PROJECT_ATTRIBUTE,
            OBJECT_DESCRIPTION_ATTRIBUTE,
            OBJECT_PHYSICALID_ATTRIBUTE,
    };

    /**
     * The entries match the bookmark list in content and order. The two arrays are distinct
     * objects, so an edit to one does not reach the other.
     */
    protected static final String [] DEFAULT_DOCUMENT_ATTRIBUTES = {
            OBJECT_ID_ATTRIBUTE,
            OBJECT_TYPE_ATTRIBUTE,
            OBJECT_NAME_ATTRIBUTE,
            OBJECT_VAULT_ATTRIBUTE,
            OBJECT_POLICY_ATTRIBUTE,
            OBJECT_MATURITY_ATTRIBUTE,
            OBJECT_CREATED_ATTRIBUTE,
            OBJECT_MODIFIED_ATTRIBUTE,
            OBJECT_OWNER_ATTRIBUTE,
            OBJECT_ORGANIZATION_ATTRIBUTE,
            OBJECT_PROJECT_ATTRIBUTE,
            OBJECT_DESCRIPTION_ATTRIBUTE,
            OBJECT_PHYSICALID_ATTRIBUTE,
    };

    /**
     * The list holds six selectors, and the last is the derived DEFAULT_MAPPING_SOURCE_VERSION, so
     * it follows any change to DEFAULT_MAPPING_OBJECT_TYPE. The other five mapping selectors are
     * not listed.
     */
    protected static final String [] DEFAULT_MAPPING_OBJECT_ATTRIBUTES = {
            OBJECT_ID_ATTRIBUTE,
            OBJECT_TYPE_ATTRIBUTE,
            OBJECT_NAME_ATTRIBUTE,
            OBJECT_REVISION_ATTRIBUTE,
            OBJECT_VAULT_ATTRIBUTE,
            DEFAULT_MAPPING_SOURCE_VERSION
    };

}
