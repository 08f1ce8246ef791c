package com.caltelix.xci.tdxws;

/**
 * This WS library class is the central collection for various defaults to limit the payload of the REST calls.
 * 
 *
 */
public class TDXWsDefaults {
    /**
     * These are plain string literals and so compile-time constants. The compiler copies each
     * value into every class that reads it, so a changed value takes effect there only after those
     * classes are recompiled.
     */
    protected static final String DESIGN_OBJECT_TYPE = "VPMReference";
    protected static final String DESIGN_3DREP_OBJECT_TYPE = "3DShape";
    protected static final String DESIGN_2DREP_OBJECT_TYPE = "Drawing";
    protected static final String NON_CAD_DOCUMENT_TYPE = "Document";
    protected static final String NON_CAD_DOCUMENT_RELATION_TYPE = "PLMDocConnection";
    protected static final String XCAD_BASE_DEPENDENCY_RELATION_TYPE = "XCADBaseDependency";
    /**
     * Folder names come as a set: a root type, a folder type, an instance relation, an owner
     * relation path and a connection type.
     */
    protected static final String ROOT_FOLDER_TYPE = "ENOFLD_FolderRootReference";
    protected static final String FOLDER_TYPE = "ENOFLD_FolderReference";
    protected static final String FOLDER_EXPAND_RELATION_TYPE = "ENOFLD_FolderInstance";
    /**
     * The slashes belong to one value; nothing in this class splits it into parts.
     */
    protected static final String FOLDER_CONNECTION_RELATION = "VPLMrel/PLMConnection/V_Owner";
    protected static final String FOLDER_CONNECTION_TYPE = "ENOFLD_FolderConnection";
    /**
     * These bookmark type and relation values contain spaces and are kept whole, so any comparison
     * against them must include the spaces exactly.
     */
    protected static final String ROOT_BOOKMARK_TYPE = "Workspace";
    protected static final String BOOKMARK_TYPE = "Workspace Vault";
    protected static final String BOOKMARK_EXPAND_ROOT_RELATION_TYPE = "Data Vaults";
    protected static final String BOOKMARK_EXPAND_RELATION_TYPE = "Sub Vaults";
    protected static final String BOOKMARK_EXPAND_OBJECT_RELATION = "Vaulted Objects";
    
    /**
     * Configuration-side type names for model, model version, variant and value, variability group
     * and option, and product configuration.
     */
    protected static final String CONFIG_MODEL_TYPE = "Model";
    protected static final String CONFIG_MODEL_VERSION_TYPE = "Products";
    protected static final String VARIANT_TYPE = "Variant";
    protected static final String VARIANT_VALUE_TYPE = "Variant Value";
    protected static final String VARIABILITY_GROUP_TYPE = "Variability Group";
    protected static final String VARIABILITY_OPTION_TYPE = "Variability Option";
    protected static final String PRODUCT_CONFIGURATION_TYPE = "Product Configuration";
    
    //REST object attributes always used
    protected static final String REST_OBJECT_ID_ATTRIBUTE = "id";
    /**
     * "relId" is a key separate from "id". None of the selection arrays below includes it, nor
     * "policy".
     */
    protected static final String REST_OBJECT_REL_ID_ATTRIBUTE = "relId";
    protected static final String REST_OBJECT_CESTAMP_ATTRIBUTE = "cestamp";
    protected static final String REST_OBJECT_TYPE_ATTRIBUTE = "type";
    protected static final String REST_OBJECT_NAME_ATTRIBUTE = "name";
    protected static final String REST_OBJECT_REVISION_ATTRIBUTE = "revision";
    protected static final String REST_OBJECT_DESCRIPTION_ATTRIBUTE = "description";
    protected static final String REST_OBJECT_OWNER_ATTRIBUTE = "owner";
    protected static final String REST_OBJECT_ORGANIZATION_ATTRIBUTE = "organization";
    protected static final String REST_OBJECT_TITLE_ATTRIBUTE = "title";
    protected static final String REST_OBJECT_STATE_ATTRIBUTE = "state";
    protected static final String REST_OBJECT_COLLABSPACE_ATTRIBUTE = "collabspace";
    protected static final String REST_OBJECT_POLICY_ATTRIBUTE = "policy";
    protected static final String REST_OBJECT_CREATED_ATTRIBUTE = "created";
    protected static final String REST_OBJECT_MODIFIED_ATTRIBUTE = "modified";
    
    //REST object attributes used for 3DEXPERIENCE design types only
    protected static final String REST_OBJECT_USAGE_ATTRIBUTE = "usage";
    /**
     * The keys "usage", "partNumber" and "secondaryTitle" appear in no selection array in this
     * class.
     */
    protected static final String REST_OBJECT_PART_NUMBER_ATTRIBUTE = "partNumber";
    protected static final String REST_OBJECT_SECONDARY_TITLE_ATTRIBUTE = "secondaryTitle";
    
    //REST object attributes used for CAD representations as well as non-CAD documents like "Document" or "xdoc"
    protected static final String REST_OBJECT_ORIGINATED_ATTRIBUTE = "originated";
    
    //REST object attributes used for CAD representations only or needed to handle them specially
    protected static final String REST_OBJECT_CADORIGIN_ATTRIBUTE = "cadorigin";
    protected static final String REST_OBJECT_CADTYPE_ATTRIBUTE = "cadtype";
    
    //REST object attributes used for CAD binaries only
    protected static final String REST_OBJECT_FILENAME_ATTRIBUTE = "filename";
    protected static final String REST_OBJECT_RECEIPT_ATTRIBUTE = "receipt";
    /**
     * "MD5" is upper case, unlike most keys here. String keys match by exact case, so "MD5" and
     * "md5" would be two different keys.
     */
    protected static final String REST_OBJECT_MD5_ATTRIBUTE = "MD5";
    protected static final String REST_OBJECT_COMMENTS_ATTRIBUTE = "comments";
    
    //REST object attributes used for non-CAD Doc documents like "Document" or "xdoc"
    protected static final String REST_OBJECT_SOURCE_ATTRIBUTE = "source";
    protected static final String REST_OBJECT_RELATIVE_PATH_ATTRIBUTE = "relativePath";

    /**
     * "ID" differs from REST_OBJECT_ID_ATTRIBUTE ("id") only in case, so the two constants name
     * different keys.
     */
    protected static final String REST_OBJECT_UPPERCASE_ID_ATTRIBUTE = "ID";
    protected static final String REST_OBJECT_CADLINKTYPE_ATTRIBUTE = "cadlinktype";
    protected static final String REST_OBJECT_IDENTIFIER_ATTRIBUTE = "identifier";
    protected static final String REST_OBJECT_NLS_ATTRIBUTE = "nls";
    /**
     * The only key in this group without the _ATTRIBUTE suffix in its name; its value is still a
     * plain lowercase key.
     */
    protected static final String REST_OBJECT_ISACTIVE = "isactive";
    
    //REST object attributes used for OS products for variants and effectivities
    protected static final String REST_OBJECT_VARIANT_CONTENT_ATTRIBUTE = "variantContent";
    /**
     * Keys for variant and effectivity data: variant content, version name, model reference,
     * sequence number, constraint, purpose and status.
     */
    protected static final String REST_OBJECT_VERSION_NAME_ATTRIBUTE = "versionName";
    protected static final String REST_OBJECT_MODEL_ID_ATTRIBUTE = "modelID";
    protected static final String REST_OBJECT_SEQUENCE_NUMBER_ATTRIBUTE = "sequenceNumber";
    protected static final String REST_OBJECT_CONSTRAINT_ATTRIBUTE = "constraint";
    protected static final String REST_OBJECT_PURPOSE_ATTRIBUTE = "purpose";
    protected static final String REST_OBJECT_STATUS_ATTRIBUTE = "status";
    
    //REST relation attributes that are used by all relations we fetch
    protected static final String REST_RELATION_ENABLED_CRITERIA_ATTRIBUTE = "enabledCriteria";
    
    /**
     * Holds the same value, "name", as REST_OBJECT_NAME_ATTRIBUTE and REST_NAME. Separate
     * constants let each use take a different value later without touching the others.
     */
    protected static final String FOLDER_CONNECTION_RELATED_ATTRIBUTE = "name";
    
    public static final String REST_CONFIGURATION_CTXT = "configurationCtxt";
    
    /**
     * Holds the same value as REST_RELATION_ENABLED_CRITERIA_ATTRIBUTE, but with public access.
     */
    public static final String REST_ENABLED_CRITERIA = "enabledCriteria";
    public static final String REST_TOTAL_ITEMS = "totalItems";
    public static final String REST_EFFECTIVITY_CONTENT = "effectivityContent";
    public static final String REST_ATTRIBUTE_IDS = "ids";
    public static final String REST_ATTRIBUTE_DOMAIN = "domain";
    public static final String REST_ATTRIBUTE_VIEW = "view";
    public static final String REST_ATTRIBUTE_FORMAT = "format";
    /**
     * The values ALL, CURRENT and XML are upper case, while Must, May and Chosen at 109 to 111 are
     * capitalised. Each must be kept in its exact case.
     */
    public static final String REST_ATTRIBUTE_VALUE_ALL = "ALL";
    public static final String REST_ATTRIBUTE_VALUE_CURRENT = "CURRENT";
    public static final String REST_ATTRIBUTE_VALUE_XML = "XML";
    public static final String REST_EFFECTIVITIES_CONTENT = "effectivitiesContent";
    public static final String REST_EFFECTIVITY_VARIANT = "Effectivity_Variant";
    public static final String REST_EFFECTIVITY_CURRENT_EVOLUTION = "Effectivity_Current_Evolution";
    public static final String REST_ATTRIBUTE_VALUE_MUST = "Must";
    public static final String REST_ATTRIBUTE_VALUE_MAY = "May";
    public static final String REST_ATTRIBUTE_VALUE_CHOSEN = "Chosen";
    
    /**
     * These keys start with a capital letter. "Type" at 115 is therefore a different key from
     * "type" at 39.
     */
    protected static final String REST_FSC_FILE_NUMBER_ATTRIBUTE = "FileNumber";
    protected static final String REST_FSC_TICKET_NUMBER_ATTRIBUTE = "TicketNumber";
    protected static final String REST_FSC_TYPE_ATTRIBUTE = "Type";
    /**
     * "ticketURL" and "ticketparamname" mix cases differently; each spelling is kept exactly as
     * written.
     */
    protected static final String REST_FSC_TICKET_URL_ATTRIBUTE = "ticketURL";
    protected static final String REST_FSC_TICKETPARAMNAME_ATTRIBUTE = "ticketparamname";
    
    protected static final String REST_FSC_JOBTICKET_ATTRIBUTE = "jobticket";
    protected static final String REST_FSC_TICKETS_ATTRIBUTE = "tickets";
    protected static final String REST_FSC_TICKET_ATTRIBUTE = "ticket";
    /**
     * REST_STRUCT_MEMBER is the only public key among the structure keys.
     */
    public static final String REST_STRUCT_MEMBER = "member";
    /**
     * Values with a prefix and a colon, such as this one and those at 129 to 131 and 136, are
     * single keys with the colon included.
     */
    protected static final String REST_STRUCT_ENTERPRISE_REFERENCE = "dseng:EnterpriseReference";
    protected static final String REST_STRUCT_DATA = "data";
    protected static final String REST_STRUCT_DATAELEMENTS = "dataelements";
    protected static final String REST_STRUCT_ITEMS = "items";
    protected static final String REST_STRUCT_ATTRIBUTES = "attributes";
    protected static final String REST_STRUCT_RESULTS = "results";
    protected static final String REST_STRUCT_XCAD_ATTRIBUTES = "dsxcad:xCADAttributes";
    protected static final String REST_STRUCT_AUTHORING_FILE = "dsxcad:AuthoringFile";
    protected static final String REST_STRUCT_VISUALIZATION_FILE = "dsxcad:VisualizationFile";
    protected static final String REST_STRUCT_RELATEDDATA = "relateddata";
    protected static final String REST_STRUCT_FILES = "files";
    protected static final String REST_STRUCT_CSRF = "csrf";
    protected static final String REST_STRUCT_INSTANCES = "instances";
    protected static final String REST_STRUCT_FILTERABLE = "dscfg:Filterable";
    protected static final String REST_STRUCT_REFERENCE_OBJECT = "referencedObject";
    protected static final String REST_STRUCT_BOOKMARKS = "bookmarks";
    
    /**
     * Structure keys for configuration data: root version, variant, value, option group, option
     * and model.
     */
    protected static final String REST_STRUCT_ROOT_VERSION = "rootVersion";
    protected static final String REST_STRUCT_VARIANT = "variant";
    protected static final String REST_STRUCT_VALUE = "value";
    protected static final String REST_STRUCT_OPTION_GROUP = "optionGroup";
    protected static final String REST_STRUCT_OPTION = "option";
    protected static final String REST_STRUCT_MODEL = "model";
    /**
     * The credential keys "organization" and "collabspace" at 148 and 149 have the same values as
     * the object attribute keys at 44 and 47.
     */
    protected static final String REST_STRUCT_PREFERREDCREDENTIALS = "preferredcredentials";
    protected static final String REST_STRUCT_ROLE = "role";
    protected static final String REST_STRUCT_ORGANIZATION = "organization";
    protected static final String REST_STRUCT_COLLABSPACE = "collabspace";
    protected static final String REST_STRUCT_COLLABSPACES = "collabspaces";
    protected static final String REST_STRUCT_COUPLES = "couples";
    
    /**
     * Unlike REST_ENABLED_CRITERIA, this selected-criteria key has protected access only.
     */
    protected static final String REST_STRUCT_SELECTED_CRITERIA = "selectedCriteria";
    
    /**
     * The relation attribute keys repeat the values of the object attribute keys ("id", "name",
     * "type" and so on) under separate names.
     */
    protected static final String REST_RELATION_ID_ATTRIBUTE = "id";
    protected static final String REST_RELATION_NAME_ATTRIBUTE = "name";
    protected static final String REST_RELATION_TYPE_ATTRIBUTE = "type";
    protected static final String REST_RELATION_DESRIPTION_ATTRIBUTE = "description";
    protected static final String REST_RELATION_CREATED_ATTRIBUTE = "created";
    protected static final String REST_RELATION_MODIFIED_ATTRIBUTE = "modified";
    protected static final String REST_RELATION_CESTAMP_ATTRIBUTE = "cestamp";
    
    /**
     * REST_NAME and REST_VALUE repeat "name" and "value", the second also held by
     * REST_STRUCT_VALUE.
     */
    protected static final String REST_NAME = "name";
    protected static final String REST_VALUE = "value";
    /**
     * "3DPart" and "CAD Master" are fixed values, unlike the key names around them.
     */
    protected static final String REST_USAGE_3DPART = "3DPart";
    protected static final String REST_CADORIGIN_CAD_MASTER = "CAD Master";
    /**
     * The constant is folded at compile time from two constants joined by a dot.
     * REST_STRUCT_REFERENCE_OBJECT "referencedObject" plus "." plus REST_OBJECT_TYPE_ATTRIBUTE
     * "type" gives "referencedObject.type".
     */
    protected static final String REST_REFERENCED_OBJECT_TYPE = REST_STRUCT_REFERENCE_OBJECT + "." + REST_OBJECT_TYPE_ATTRIBUTE;
    /**
     * Built the same way: "referencedObject" plus "." plus "id" gives "referencedObject.id".
     */
    protected static final String REST_REFERENCED_OBJECT_ID = REST_STRUCT_REFERENCE_OBJECT + "." + REST_OBJECT_ID_ATTRIBUTE;
    /**
     * Built the same way with "relativePath", giving "referencedObject.relativePath".
     */
    protected static final String REST_REFERENCED_OBJECT_RELATIVEPATH = REST_STRUCT_REFERENCE_OBJECT + "." + REST_OBJECT_RELATIVE_PATH_ATTRIBUTE;
    
    //REST object attribute selections per object type
    protected static final String[] DESIGN_ATTRIBUTES = {REST_OBJECT_ID_ATTRIBUTE, REST_OBJECT_CESTAMP_ATTRIBUTE, REST_OBJECT_TYPE_ATTRIBUTE, 
        REST_OBJECT_NAME_ATTRIBUTE, REST_OBJECT_REVISION_ATTRIBUTE, REST_OBJECT_DESCRIPTION_ATTRIBUTE, REST_OBJECT_OWNER_ATTRIBUTE,
        REST_OBJECT_ORGANIZATION_ATTRIBUTE, REST_OBJECT_TITLE_ATTRIBUTE, REST_OBJECT_STATE_ATTRIBUTE, REST_OBJECT_COLLABSPACE_ATTRIBUTE,
        REST_OBJECT_CREATED_ATTRIBUTE, REST_OBJECT_MODIFIED_ATTRIBUTE};
    
    /**
     * Lists 12 keys, the design selection without "cestamp", in the same order. Each array is one
     * object shared by every reader, and final fixes only the reference, so a write to an element
     * is seen by every later reader.
     */
    protected static final String[] FOLDER_ATTRIBUTES = {REST_OBJECT_ID_ATTRIBUTE, REST_OBJECT_TYPE_ATTRIBUTE, 
        REST_OBJECT_NAME_ATTRIBUTE, REST_OBJECT_REVISION_ATTRIBUTE, REST_OBJECT_DESCRIPTION_ATTRIBUTE, REST_OBJECT_OWNER_ATTRIBUTE,
        REST_OBJECT_ORGANIZATION_ATTRIBUTE, REST_OBJECT_TITLE_ATTRIBUTE, REST_OBJECT_STATE_ATTRIBUTE, REST_OBJECT_COLLABSPACE_ATTRIBUTE,
        REST_OBJECT_CREATED_ATTRIBUTE, REST_OBJECT_MODIFIED_ATTRIBUTE};
    
    /**
     * Holds the same 12 keys in the same order as FOLDER_ATTRIBUTES, but as a separate array, so
     * either can be edited alone.
     */
    protected static final String[] BOOKMARK_ATTRIBUTES = {REST_OBJECT_ID_ATTRIBUTE, REST_OBJECT_TYPE_ATTRIBUTE, 
        REST_OBJECT_NAME_ATTRIBUTE, REST_OBJECT_REVISION_ATTRIBUTE, REST_OBJECT_DESCRIPTION_ATTRIBUTE, REST_OBJECT_OWNER_ATTRIBUTE,
        REST_OBJECT_ORGANIZATION_ATTRIBUTE, REST_OBJECT_TITLE_ATTRIBUTE, REST_OBJECT_STATE_ATTRIBUTE, REST_OBJECT_COLLABSPACE_ATTRIBUTE,
        REST_OBJECT_CREATED_ATTRIBUTE, REST_OBJECT_MODIFIED_ATTRIBUTE};
    
    /**
     * Also the 12-key selection without "cestamp"; "originated", "source" and "relativePath" are
     * not included.
     */
    protected static final String[] NON_CAD_DOCUMENT_ATTRIBUTES = {REST_OBJECT_ID_ATTRIBUTE, REST_OBJECT_TYPE_ATTRIBUTE, 
        REST_OBJECT_NAME_ATTRIBUTE, REST_OBJECT_REVISION_ATTRIBUTE, REST_OBJECT_DESCRIPTION_ATTRIBUTE, REST_OBJECT_OWNER_ATTRIBUTE,
        REST_OBJECT_ORGANIZATION_ATTRIBUTE, REST_OBJECT_TITLE_ATTRIBUTE, REST_OBJECT_STATE_ATTRIBUTE, REST_OBJECT_COLLABSPACE_ATTRIBUTE,
        REST_OBJECT_CREATED_ATTRIBUTE, REST_OBJECT_MODIFIED_ATTRIBUTE};
    
    /**
     * Lists the same 13 keys as DESIGN_ATTRIBUTES, including "cestamp"; "cadorigin", "cadtype" and
     * the file keys are not in it.
     */
    protected static final String[] DESIGN_3DREP_ATTRIBUTES = {REST_OBJECT_ID_ATTRIBUTE, REST_OBJECT_CESTAMP_ATTRIBUTE, REST_OBJECT_TYPE_ATTRIBUTE, 
        REST_OBJECT_NAME_ATTRIBUTE, REST_OBJECT_REVISION_ATTRIBUTE, REST_OBJECT_DESCRIPTION_ATTRIBUTE, REST_OBJECT_OWNER_ATTRIBUTE,
        REST_OBJECT_ORGANIZATION_ATTRIBUTE, REST_OBJECT_TITLE_ATTRIBUTE, REST_OBJECT_STATE_ATTRIBUTE, REST_OBJECT_COLLABSPACE_ATTRIBUTE,
        REST_OBJECT_CREATED_ATTRIBUTE, REST_OBJECT_MODIFIED_ATTRIBUTE};
    
    /**
     * Holds the same 13 keys as DESIGN_3DREP_ATTRIBUTES, so the 2D and 3D representation
     * selections match entry for entry.
     */
    protected static final String[] DESIGN_2DREP_ATTRIBUTES = {REST_OBJECT_ID_ATTRIBUTE, REST_OBJECT_CESTAMP_ATTRIBUTE, REST_OBJECT_TYPE_ATTRIBUTE, 
        REST_OBJECT_NAME_ATTRIBUTE, REST_OBJECT_REVISION_ATTRIBUTE, REST_OBJECT_DESCRIPTION_ATTRIBUTE, REST_OBJECT_OWNER_ATTRIBUTE,
        REST_OBJECT_ORGANIZATION_ATTRIBUTE, REST_OBJECT_TITLE_ATTRIBUTE, REST_OBJECT_STATE_ATTRIBUTE, REST_OBJECT_COLLABSPACE_ATTRIBUTE,
        REST_OBJECT_CREATED_ATTRIBUTE, REST_OBJECT_MODIFIED_ATTRIBUTE};
    
}
