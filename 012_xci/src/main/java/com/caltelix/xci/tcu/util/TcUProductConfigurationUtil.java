/*
 * Synchronizes Teamcenter Product Configurator data with an imported Configuration model, and
 * writes variant and date effectivity data onto imported assembly structures, using the Teamcenter
 * SOA DataManagement and StructureManagement services. importConfiguration resolves or creates one
 * or more configuration context revisions. importConfigurationRevision then reads the existing
 * option families, values and saved variant rules through the context's config perspective,
 * matches them by cfg0ObjectId or object_name against the source model, and creates, deletes or
 * rewrites only the differences. updateEffectivities opens and fully expands a BOM window per
 * imported item, walks the expansion recursively with path keys, writes bl_formula conditions and
 * occurrence effectivities, and closes every window it opened in a finally block. Apart from
 * static constants and the logger the class keeps no state; it relies on the Session cache, the
 * Settings singletons and the Customization lookup for namespaces.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.cad.StructureManagementService;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.VariantCondInfo;
import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.loose.core._2007_01.DataManagement.VecStruct;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateIn;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateInput;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateOut;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateResponse;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidateInput;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidateValuesResponse;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidationResults;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidationStatus;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;
import com.caltelix.xci.commons.OptionMappingUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.ConfigurationType;
import com.caltelix.xci.configuration.Pdm;
import com.caltelix.xci.configuration.Teamcenter;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.configurationdata.PdmCfgValues;
import com.caltelix.xci.customization.CustomConfigurationMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;
import com.caltelix.xci.tcu.versionwrapper.TcUVersionWrapperFactory;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;

import java.io.File;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Almost every member is static and works on the passed Session;
 * getDefaultRevisionRuleForProductConfigurator is the one instance method, so it needs an object
 * of this class.
 */
public class TcUProductConfigurationUtil
{
    /**
     * Written as fnd0RevisionId on every variant rule, option family, option value, allocation and
     * family group that this class builds create inputs for.
     */
    public static final String CFG0_DEFAULT_REVISION_ID = "001";
    /**
     * Fallback returned by getVariantRuleType when the general settings have no
     * ConfigurationImport section or an empty rule type.
     */
    public static final String DEFAULT_VARIANT_RULE_TYPE = "VariantRule";
    public static final boolean CFG0_defaultAttachConfigurationContextOnAllSubAssemblies = false;
    public static final boolean CFG0_defaultAttachConfigurationContextOnSubAssembliesHavingVariantConditionsForChild = true;
    /**
     * Passed as cfg0ValueDataType for every option family that importConfigurationRevision
     * creates, so new families always hold string values.
     */
    public static final String CFG0CONFIGURATOR_String_Value_type = "String";
    public static final String CFG0CONFIGURATOR_Integer_Value_Type = "Integer";
    public static final String CFG0CONFIGURATOR_Floating_Value_Type = "Floating Point";
    public static final String CFG0CONFIGURATOR_Boolean_Value_Type = "Boolean";
    public static final String CFG0CONFIGURATOR_Date_Value_Type = "Date";
    public static final String CFG0CONFIGURATOR_Error_Severity = "Error";
    public static final String CFG0CONFIGURATOR_Warning_Severity = "Warning";
    public static final int CFG_operator_condition = 25;
    public static final int CFG_operator_exclusive_constraint = 29;
    public static final int CFG_operator_inclusive_constraint = 28;
    public static final int CFG_operator_derived_default_rule = 37;
    public static final int CFG_operator_constraint_subject = 44;
    /**
     * Used for error, debug and trace output; ServiceDataHelper.outputErrors also writes partial
     * SOA errors to it instead of throwing.
     */
    private static final Logger LOG = LogManager.getLogger(TcUProductConfigurationUtil.class);

    
    /**
     * Reads the literal option families and values of a config perspective. Returns family
     * cfg0ObjectId -> array of value cfg0ObjectIds, and fills the two caller maps with the family
     * objects and value objects keyed by their ids. importConfigurationRevision passes its map
     * named outOptionFamilies as outValues, so that map ends up holding option values, not
     * families.
     */
    public static Map<String, String[]> getOptionsInfoFromTeamcenter(
            Session session,
            ModelObjectProxy configPerspective,
            Map<String, ModelObjectProxy> outOptions,
            Map<String, ModelObjectProxy> outValues)
            throws TcException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getOptionsInfoFromTeamcenter");
        try
        {
            Map<String, List<String>> optionValuesMap = new HashMap<>();
            Map<String, String[]> optionInfos = new HashMap<>();
            String[] props = {"cfg0OptionFamilies", "cfg0OptionValues"};
            // Both array properties are loaded in one call before they are read, because the read
            // helpers only return what has been loaded into the session cache.
            TcUPropertyUtil.loadProperties(session, configPerspective, props);
            ModelObjectProxy[] familyObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, "cfg0OptionFamilies");
            ModelObjectProxy[] valueObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, "cfg0OptionValues");
            // cfg0ObjectId is batch-loaded for all families at once; values are loaded one by one
            // in the second loop because each also needs its own cfg0OptionFamily.
            TcUPropertyUtil.loadProperties(session, familyObjects, new String[]{"cfg0ObjectId"});
            for (final ModelObjectProxy familyObject : familyObjects)
            {
                // Type names are compared by exact string, so only objects whose type is exactly
                // Cfg0LiteralValueFamily are taken; other family kinds on the perspective are
                // ignored.
                if (familyObject.getType().contentEquals("Cfg0LiteralValueFamily"))
                {
                    String familyObjectId = TcUPropertyUtil.getPropertyStringValue(session, familyObject, "cfg0ObjectId");
                    // Each family gets an empty list up front, so a family without any values
                    // still appears in the result with a zero-length array.
                    optionValuesMap.put(familyObjectId, new ArrayList<String>());
                    outOptions.put(familyObjectId, familyObject);
                }
            }
            for (final ModelObjectProxy valueObject : valueObjects)
            {
                // Exact type match again; values of other types are neither mapped nor returned.
                if (valueObject.getType().contentEquals("Cfg0LiteralOptionValue"))
                {
                    String[] valueProps = {"cfg0ObjectId", "cfg0OptionFamily"};
                    TcUPropertyUtil.loadProperties(session, valueObject, valueProps);
                    String valueObjectId = TcUPropertyUtil.getPropertyStringValue(session, valueObject, "cfg0ObjectId");
                    ModelObjectProxy familyObject = TcUPropertyUtil.getPropertyModelObjectValue(session, valueObject, "cfg0OptionFamily");
                    // The family id is resolved through the value's own cfg0OptionFamily
                    // reference, which costs one extra property load per value.
                    TcUPropertyUtil.loadProperties(session, familyObject, new String[]{"cfg0ObjectId"});
                    String familyObjectId = TcUPropertyUtil.getPropertyStringValue(session, familyObject, "cfg0ObjectId");
                    // A value whose family is not a literal family of this perspective is left out
                    // of the result map but is still stored in outValues below.
                    if (optionValuesMap.containsKey(familyObjectId))
                    {
                        List<String> valuesList = optionValuesMap.get(familyObjectId);
                        valuesList.add(valueObjectId);
                        optionValuesMap.replace(familyObjectId, valuesList);
                    }
                    // Values are keyed by their cfg0ObjectId alone, so two values with the same id
                    // in different families overwrite each other here; the later one in
                    // cfg0OptionValues order wins.
                    outValues.put(valueObjectId, valueObject);
                }
            }
            // Converts each list to an array; value order follows the order of cfg0OptionValues on
            // the perspective. Example: Color with Red then Blue gives "Color" -> ["Red", "Blue"].
            for (String key : optionValuesMap.keySet())
            {
                optionInfos.put(key, optionValuesMap.get(key).toArray(new String[0]));
            }
            return optionInfos;
        }
        catch (Exception e)
        {
            // Any failure, including a TcException from the property helpers, is logged and
            // wrapped in a new TcException; the finally block ends the task timing in every case.
            LOG.error("Failed to get options from Product Configurator info: " + e.getMessage(), e);
            throw new TcException("Failed to get options from Product Configurator info: " + e.getMessage(), e);
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.getOptionsInfoFromTeamcenter");
        }
    }
    
    
    /**
     * Finds the configuration context of a context, context revision, item or item revision and
     * returns its literal option families with their value ids. Families flagged cfg0IsMultiselect
     * get the key prefix "##MULTISELECT##", so callers can tell single-select from multiselect
     * without another query.
     */
    public static Map<String, String[]> getOptionsFromProductConfiguratorInfo(
            Session session,
            ModelObjectProxy item)
            throws TcException
    {
        try
        {
            Map<String, String[]> optionInfos = new HashMap<>();
            ModelObjectProxy configContext = null;
            // The type checks run in this order and the first match wins, so an object that
            // satisfies several of the types is handled by the earliest branch.
            if (TcUTypeUtil.isTypeOf(session, item, "Cfg0ConfContext"))
            {
                configContext = item;
            }
            else if (TcUTypeUtil.isTypeOf(session, item, "Cfg0ConfContextRevision"))
            {
                // A context revision is mapped to its owning context item through items_tag,
                // because the perspective is read from the item.
                configContext = TcUPropertyUtil.getPropertyModelObjectValue(session, item, "items_tag");
            }
            else if (TcUTypeUtil.isTypeOf(session, item, "Item"))
            {
                // For plain items the Smc0HasVariantConfigContext relation is used and only its
                // first entry is taken; further related contexts are ignored.
                ModelObjectProxy[] contexts = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, item, "Smc0HasVariantConfigContext");
                if (contexts != null && contexts.length > 0)
                {
                    configContext = contexts[0];
                }
            }
            else if (TcUTypeUtil.isTypeOf(session, item, "ItemRevision"))
            {
                ModelObjectProxy itemObject = TcUPropertyUtil.getPropertyModelObjectValue(session, item, "items_tag");
                ModelObjectProxy[] contexts = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, itemObject, "Smc0HasVariantConfigContext");
                if (contexts != null && contexts.length > 0)
                {
                    configContext = contexts[0];
                }
            }
            // Also reached for objects of none of the four types. The exception is thrown inside
            // the try, so the catch below wraps it again with the "legacy info" message.
            if (configContext == null)
            {
                String err = "No related Configuration Context found.";
                LOG.error(err);
                throw new TcException(err);
            }
            // No revision rule is passed, so this read leaves the perspective's cfg0RevisionRule
            // untouched.
            ModelObjectProxy configPerspective = getConfigPerspective(session, configContext);
            List<String> multiSelectableOptionFamilies = new ArrayList<>();
            Map<String, List<String>> optionValuesMap = new HashMap<>();
            Map<String, ModelObjectProxy> optionObjectsMap = new HashMap<>();
            Map<String, ModelObjectProxy> valueObjectsMap = new HashMap<>();
            String[] props = {"cfg0OptionFamilies", "cfg0OptionValues"};
            TcUPropertyUtil.loadProperties(session, configPerspective, props);
            ModelObjectProxy[] familyObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, "cfg0OptionFamilies");
            ModelObjectProxy[] valueObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, "cfg0OptionValues");
            // cfg0IsMultiselect is loaded together with the id so the multiselect check in the
            // loop needs no extra round trip.
            String[] familyProps = {"cfg0ObjectId", "cfg0IsMultiselect"};
            TcUPropertyUtil.loadProperties(session, familyObjects, familyProps);
            for (final ModelObjectProxy familyObject : familyObjects)
            {
                if (familyObject.getType().contentEquals("Cfg0LiteralValueFamily"))
                {
                    String familyObjectId = TcUPropertyUtil.getPropertyStringValue(session, familyObject, "cfg0ObjectId");
                    optionValuesMap.put(familyObjectId, new ArrayList<String>());
                    // Families are remembered by id; those with cfg0IsMultiselect true are also
                    // put in multiSelectableOptionFamilies for the key prefixing below.
                    optionObjectsMap.put(familyObjectId, familyObject);
                    // multiselect option families
                    if (TcUPropertyUtil.getPropertyBooleanValue(session, familyObject, "cfg0IsMultiselect"))
                        multiSelectableOptionFamilies.add(familyObjectId);
                }
            }
            for (final ModelObjectProxy valueObject : valueObjects)
            {
                if (valueObject.getType().contentEquals("Cfg0LiteralOptionValue"))
                {
                    String[] valueProps = {"cfg0ObjectId", "cfg0OptionFamily"};
                    TcUPropertyUtil.loadProperties(session, valueObject, valueProps);
                    // Value ids and family ids are read exactly as in
                    // getOptionsInfoFromTeamcenter; values of families not on the perspective are
                    // dropped from the result.
                    String valueObjectId = TcUPropertyUtil.getPropertyStringValue(session, valueObject, "cfg0ObjectId");
                    ModelObjectProxy familyObject = TcUPropertyUtil.getPropertyModelObjectValue(session, valueObject, "cfg0OptionFamily");
                    TcUPropertyUtil.loadProperties(session, familyObject, new String[]{"cfg0ObjectId"});
                    String familyObjectId = TcUPropertyUtil.getPropertyStringValue(session, familyObject, "cfg0ObjectId");
                    if (optionValuesMap.containsKey(familyObjectId))
                    {
                        List<String> valuesList = optionValuesMap.get(familyObjectId);
                        valuesList.add(valueObjectId);
                        optionValuesMap.replace(familyObjectId, valuesList);
                    }
                    valueObjectsMap.put(valueObjectId, valueObject);
                }
            }
            for (String key : optionValuesMap.keySet())
            {
                List<String> optionValues = new ArrayList<>(); // optionValuesMap may contain null or empty values
                StringBuilder logBuf = new StringBuilder();
                logBuf.append("Option [" + key + "]:");
                // Null or empty value ids are skipped from the returned array but still written to
                // the debug line, so the log shows what was dropped.
                for (String u : optionValuesMap.get(key))
                {
                    if (!StringUtil.isNullOrEmpty(u))
                    {
                        optionValues.add(u); // skip null/empty values
                    }
                    logBuf.append(" [" + u + "]");
                }
                LOG.debug(logBuf.toString());
                // Example: multiselect family Extras with Roof and Tow gives
                // "##MULTISELECT##Extras" -> ["Roof", "Tow"]; single-select Color with Red gives
                // "Color" -> ["Red"].
                if (multiSelectableOptionFamilies.contains(key))
                {
                    optionInfos.put("##MULTISELECT##" + key, optionValues.toArray(new String[optionValues.size()]));
                }
                else
                    optionInfos.put(key, optionValues.toArray(new String[optionValues.size()]));
            }
            return optionInfos;
        }
        catch (Exception e)
        {
            // Every failure, including the "No related Configuration Context" case, ends up here
            // and is rethrown as TcException; unlike the other readers this method does no
            // Tasklogger timing.
            LOG.error("Failed to get options from legacy info: " + e.getMessage(), e);
            throw new TcException("Failed to get options from legacy info: " + e.getMessage(), e);
        }
    }


    /**
     * Creates one variant rule per key of variantRules, relates all of them to item with
     * relationType, then sets configuration information and a criteria expression on each.
     * importConfigurationRevision passes the config perspective as revision. Returns the created
     * rules in the map's iteration order.
     */
    public static ModelObjectProxy[] createVariantRules(
            Session session,
            ModelObjectProxy item,
            ModelObjectProxy revision,
            Map<String, Map<String, List<String>>> variantRules,
            String variantRuleType,
            String relationType)
            throws TcException, ServiceException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.createVariantRules");
        // The rule names are the keys of variantRules; the returned map is keyed by each created
        // rule's object_name, which is how the expressions are matched back to the rules below.
        Map<String, ModelObjectProxy> createdRules = createVariantRuleObject(session, variantRuleType, variantRules.keySet().toArray(new String[0]));
        // Relations are created before the configuration information is set, so the rules are
        // already attached to the item when the version wrapper runs.
        TcUStructureUtil.createGRMRelations(session, item, createdRules.values().toArray(new ModelObjectProxy[0]), relationType);
        // The wrapper needs raw ModelObjects, so each proxy is resolved through the session cache;
        // the array follows createdRules.values() order.
        ModelObject[] variantRuleObjects = new ModelObject[createdRules.size()];
        int i = 0;
        for (ModelObjectProxy variantRule : createdRules.values())
        {
            variantRuleObjects[i] = session.getCache().getModelObject(variantRule);
            i++;
        }
        
        // the configuration information is set through a Teamcenter version specific wrapper
        String profileJson  = solveProfileJSON(true); // create default solveProfileJSON Json-String
        // The version-specific wrapper receives all rules in one call, together with the solve
        // profile built with applyDefault true.
        TcUVersionWrapperFactory.get().setConfigurationInformation(session, variantRuleObjects, session.getCache().getModelObject(revision), profileJson);
        
        
        // The item id is used as nxProductType for the namespace lookup in buildVariantExpression.
        String itemId = TcUPropertyUtil.getPropertyStringValue(session, item, "item_id");
        
        for (String ruleName : createdRules.keySet())
        {
            ModelObjectProxy variantRule = createdRules.get(ruleName);
            Map<String, List<String>> options = variantRules.get(ruleName);
            String expression = buildVariantExpression(session, itemId, options);
            // An empty expression comes from a rule whose options map is empty or whose value
            // lists are all empty; such a rule is created and related but keeps no
            // cfg0VariantCriteriaCondition.
            if (!expression.isEmpty())
                TcUPropertyUtil.setProperties(session, variantRule, new String[]{"cfg0VariantCriteriaCondition"}, new String[]{expression});
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.createVariantRules");
        return createdRules.values().toArray(new ModelObjectProxy[0]);
    }
    

	/**
	 * Builds one criteria expression from family -> values, asking the customization for each
	 * family's namespace. Each value becomes "[namespace]family=value" and terms are joined with
	 * "&". Example: {"Color": ["Red", "Blue"]} with namespace P1 gives
	 * "[P1]Color=Red&[P1]Color=Blue".
	 */
	private static String buildVariantExpression(
            Session session,
            String nxProductType,
            Map<String, List<String>> options)
    {
        // Build single variant dependence expression 
        Tasklogger.startFunction("TcUProductConfigurationUtil.buildVariantExpression");
        try
        {
        	// The customization instance supplies the namespace per product type and family; its
        	// own rules are not shown here.
        	CustomConfigurationMapping custConfigurationMapping = Customization.get().getCustInstance(CustomConfigurationMapping.class);
            StringBuilder expressionBuf = new StringBuilder();
            for (Map.Entry<String, List<String>> option : options.entrySet())
            {
                String familyName = option.getKey();
                List<String> valueList = option.getValue();
                for (String value : valueList)
                {
                	// The namespace is asked for once per value, not once per family, so a family
                	// with many values triggers as many lookups.
                	expressionBuf.append("[" + custConfigurationMapping.getProductConfiguratorFamilyNamespace(session, nxProductType, familyName) + "]")
                    .append(familyName).append("=").append(value).append("&");
                }
            }
            // Nothing appended means no values at all; the empty string tells callers to skip
            // writing the property.
            if (expressionBuf.length() <= 0)
                return "";
            // Drops the one trailing "&" left by the loop, e.g. "[P1]Color=Red&" becomes
            // "[P1]Color=Red".
            expressionBuf.deleteCharAt(expressionBuf.length() - 1);
            return expressionBuf.toString();
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.buildVariantExpression");
        }
    }

    /**
     * Same expression format as the customization-based overload, but namespaces come from a
     * prepared map of family cfg0ObjectId -> cfg0FamilyNamespace, built by updateVariantRules from
     * the perspective.
     */
    private static String buildVariantExpression(Map<String, String> familyNamespaceMap,
                                                 Map<String, List<String>> options)
    {
        // Build single variant dependence expression
        Tasklogger.startFunction("TcUProductConfigurationUtil.buildVariantExpression");
        try
        {
            StringBuilder expressionBuf = new StringBuilder();
            for (Map.Entry<String, List<String>> option : options.entrySet())
            {
                String familyName = option.getKey();
                // A family absent from the map gives a null namespace, and string concatenation
                // then yields the header "[null]".
                String namespace = familyNamespaceMap.get(familyName);
                String header = "[" + namespace + "]";
                List<String> valueList = option.getValue();
                for (String value : valueList)
                {
                    // The header is computed once per family and reused for each of its values.
                    expressionBuf.append(header).append(familyName).append("=").append(value).append("&");
                }
            }
            if (expressionBuf.length() <= 0)
                return "";
            expressionBuf.deleteCharAt(expressionBuf.length() - 1);
            return expressionBuf.toString();
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.buildVariantExpression");
        }
    }

    /**
     * Creates variant rule objects of variantRuleType, one per name, in a single createObjects
     * call. Returns them keyed by the object_name read back from each created object. Partial SOA
     * errors are only logged through ServiceDataHelper.outputErrors; only outputs present in the
     * response end up in the map.
     */
    public static Map<String, ModelObjectProxy> createVariantRuleObject(
            Session session,
            String variantRuleType,
            String[] variantRuleNames)
            throws ServiceException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.createVariantRuleObject");
        // The input array has one slot per name; an empty name array leads to an empty create call
        // and an empty map.
        CreateIn[] inputs = new CreateIn[variantRuleNames.length];
        for (int i = 0; i < variantRuleNames.length; i++)
        {
        	String longDesc = "Imported by TCI at " + new Date();
            CreateIn vr = new CreateIn();
            inputs[i] = vr;
            vr.data.boName = variantRuleType;
            // Client ids are built from the array index, e.g. "VariantRule_0", "VariantRule_1", so
            // they stay unique even when names repeat.
            vr.clientId = "VariantRule_" + i;
            vr.data.stringProps = new HashMap<>();
            vr.data.stringProps.put("object_name", variantRuleNames[i]);
            // Each rule gets the fixed revision id used throughout this class.
            vr.data.stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);
        }
        CreateResponse response = DataManagementService.getService(session.getConnection()).createObjects(inputs);
        ServiceDataHelper.outputErrors(LOG, response.serviceData);
        Map<String, ModelObjectProxy> rules = new HashMap<>();
        for (CreateOut createOut : response.output)
        {
            // Only the first object of each CreateOut is taken as the rule.
            ModelObjectProxy rule = new ModelObjectProxy(session, createOut.objects[0]);
            // Keying by the returned object_name means two created rules with the same name
            // collapse to the later one in the response order.
            rules.put(TcUPropertyUtil.getPropertyStringValue(session, rule, "object_name"), rule);
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.createVariantRuleObject");
        return rules;
    }

    /**
     * 
     * @param session
     * @param configuration
     * @param configContextRevUid - uid of the configuration context revision to import into; if empty the revision is
     *                              taken from the model mappings in the settings
     * @param errors
     * @return the configuration context revisions the configuration was imported into
     * @throws TcException
     */
    public static ModelObjectProxy[] importConfiguration(
            Session session,
            Configuration configuration,
            String configContextRevUid,  
            List<String> errors)
            throws TcException
    {
        // Resolves the target configuration context revisions and imports the configuration into
        // each. An explicit uid wins. Otherwise all matching model mappings are tried, and when
        // none yields a revision the model name itself is used as the item id. Returns every
        // revision that was imported into.
        Tasklogger.startFunction("TcUProductConfigurationUtil.importConfiguration");
        try
        {
            // The import settings are read once and handed down; they are checked for null only on
            // the mapping path below.
            Teamcenter.ConfigurationImport settings = Settings.get().getTeamcenter().getConfigurationImport();
            // A null errors list is replaced by a local one, so callers may pass null but then
            // cannot see errors collected during the import.
            if (errors == null)
                errors = new ArrayList<>();
            
            List<ModelObjectProxy> configurationRevisions = new ArrayList<>();
            
            if (!StringUtil.isNullOrEmpty(configContextRevUid))
            {
                // The uid is resolved through the session; an unknown uid is reported at once
                // rather than falling back to the mappings.
                ModelObjectProxy configurationRevision = session.getModelObjectProxy(configContextRevUid);
                if (configurationRevision == null)
                    throw new TcException("Cannot find the referenced Revision for uid [" + configContextRevUid + "].");
                
                configurationRevisions.add(configurationRevision);
            }
            else
            {
                Pdm.Configuration pdm = Settings.get().getPdm().getConfiguration();
                if (settings == null || pdm == null)
                {
                    throw new TcException("Teamcenter-ConfigurationImport/Pdm-Configuration settings not configured.");
                }
                // Each mapping whose name equals configuration.model.name contributes one
                // revision, so several matching mappings import the same configuration into
                // several contexts.
                for (Pdm.Configuration.ModelMapping mapping : pdm.getModelMapping())
                {
                    if (mapping != null && configuration != null && configuration.model != null
                            && configuration.model.name != null && configuration.model.name.equals(mapping.getName()))
                    {
                        ModelObjectProxy configurationRevision = getOrCreateConfigurationObject(session, settings,
                                mapping.getItemId(), mapping.getRevision(), mapping.getRevisionRuleUid(), configuration.model.name, configuration.model.marketingName);
                        if (configurationRevision != null)
                        {
                            configurationRevisions.add(configurationRevision);
                        }
                    }
                }
                // Fallback when no mapping entry matched or none produced a revision: the model
                // name is tried as the item id of a configuration context.
                if (configurationRevisions.isEmpty()) // no mapping entry found.
                {
                    if (configuration != null && configuration.model != null && configuration.model.name != null)
                    {
                        final String nxProductType = configuration.model.name;
                        // An empty revision rule uid makes getOrCreateConfigurationObject take its
                        // item-id-plus-revision-id branch whenever a default revision id is
                        // present.
                        final String revisionRuleUid = "";
                        // Returns {Boolean, String}: whether the model name is accepted as item
                        // id, and the revision id to look up or create, as traced in
                        // validateItemIdAndGetDefaultRevisionId.
                        Object[] generatedValues = validateItemIdAndGetDefaultRevisionId(session, settings, nxProductType);
                        boolean isItemIdValid = ((Boolean)generatedValues[0]).booleanValue();
                        String defaultRevisionId = (String)generatedValues[1];
                        // If the model name is not accepted as an item id nothing is created and
                        // the empty-list check below throws.
                        if (isItemIdValid)
                        {
                            ModelObjectProxy configurationRevision = getOrCreateConfigurationObject(session, settings,
                                    nxProductType, defaultRevisionId, revisionRuleUid, configuration.model.name, configuration.model.marketingName);
                            if (configurationRevision != null)
                            {
                                configurationRevisions.add(configurationRevision);
                            }
                        }
                    }
                }
            }

            // Reached when every path produced no revision; the message points to the settings
            // because mappings and creation type come from there.
            if (configurationRevisions.isEmpty())
            {
                throw new TcException(
                        "configuration revision not found, please check the Teamcenter-ConfigurationImport/Pdm-Configuration settings.");
            }
            // item_id is batch-loaded here because importConfigurationRevision reads it without
            // loading it first.
            TcUPropertyUtil.loadProperties(session, configurationRevisions.toArray(new ModelObjectProxy[0]),
                    new String[] { "item_id" });

            for (ModelObjectProxy configurationRevision : configurationRevisions)
            {
                // Revisions are imported one after another; an exception in one stops the
                // remaining imports and propagates.
                importConfigurationRevision(session, configuration, errors, configurationRevision, settings);
            }
            return configurationRevisions.toArray(new ModelObjectProxy[0]);
        }
        catch (TcException e)
        {
            // A TcException is rethrown unchanged and logged without stack; any other exception is
            // logged with stack and wrapped.
            LOG.error("Failed to import the configuration: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            LOG.error("Failed to import the configuration: " + e.getMessage(), e);
            throw new TcException("Failed to import the configuration: " + e.getMessage(), e);
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.importConfiguration");
        }
    }

    /**
     * Asks the server whether nxProductType is acceptable as item_id of the configuration item
     * type, and picks a revision id. The result is an Object[2] of {Boolean valid, String
     * revisionId}. The revision id stays "A" when the id is not accepted or no other id could be
     * found.
     */
    private static Object[] validateItemIdAndGetDefaultRevisionId(Session session,
                                                                  Teamcenter.ConfigurationImport settings,
                                                                  String nxProductType)
    {
        Object[] ret = new Object[2]; // [0]boolean [1]String
        boolean isItemIdValid = false;
        String defaultRevisionId = "A";
        final String configurationCreateItemType = settings.getConfigurationCreateItemType();
        DataManagementService service = DataManagementService.getService(session.getConnection());
        ValidateInput input = new ValidateInput();
        input.clientId = "Validate_Config_context_id";
        // operationType 0 is sent as is with a single validation input for the item_id property.
        input.operationType = 0;
        input.businessObjectName = configurationCreateItemType;
        input.propValuesMap = new HashMap<String, String[]>();
        input.propValuesMap.put("item_id", new String[]{nxProductType});
        ValidateValuesResponse response = service.validateValues(new ValidateInput[] {input});
        if (!response.validationResults.isEmpty())
        {
            // Any result in the response may mark the id valid; the flag is only ever set to true,
            // so later results cannot reset it.
            for (ValidationResults vresults : response.validationResults.values())
            {
                for (ValidationStatus vstatus : vresults.validationStatus)
                {
                    // A valueStatus of 0 or 3 on any status entry counts as valid; every other
                    // status leaves the flag unchanged.
                    if (vstatus.valueStatus == 0 || vstatus.valueStatus == 3)
                    {
                        isItemIdValid = true;
                        // The break leaves only the inner loop; the outer loop still walks the
                        // remaining results, which cannot change the outcome.
                        break;
                    }
                }
                
            }
        }
        
        if (isItemIdValid)
        {
            // With a valid id the existing item is looked up by id and type to decide between
            // reusing and generating a revision id.
            ModelObjectProxy findItem = TcUQueryUtil.findItemByIdAndType(session, nxProductType, configurationCreateItemType);
            if(findItem != null)
            {
                TcUPropertyUtil.loadProperties(session, findItem, new String[] { "revision_list" });
                ModelObjectProxy[] revisions = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, findItem, "revision_list");
                // The last entry of revision_list is taken as the revision id, so an existing
                // context is reused at its latest revision.
                defaultRevisionId = TcUPropertyUtil.getPropertyStringValue(session, revisions[revisions.length - 1], "item_revision_id");
            }
            else  // no item found, generate an initial revision id
            {
                // No item yet: the server generates the initial revision id for the configuration
                // item type.
                com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsProperties newprop = new com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsProperties();
                newprop.itemType = configurationCreateItemType;
                com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsResponse genResponse = service
                        .generateRevisionIds(new com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsProperties[] { newprop });

                if (genResponse.outputRevisionIds != null && !genResponse.outputRevisionIds.isEmpty())
                {
                    // Only the first entry of the returned id map is used; if the map is null or
                    // empty the default "A" is kept.
                    Iterator<com.teamcenter.services.loose.core._2006_03.DataManagement.RevisionIds> interator = genResponse.outputRevisionIds.values().iterator();
                    com.teamcenter.services.loose.core._2006_03.DataManagement.RevisionIds ids = interator.next();
                    defaultRevisionId = ids.newRevId;
                }
            }
        }
        
        ret[0] = isItemIdValid;
        ret[1] = defaultRevisionId;
        return ret;
    }

    /**
     * Returns the variant rule business object type from the general settings, or
     * DEFAULT_VARIANT_RULE_TYPE when the ConfigurationImport section is missing or the configured
     * value is empty.
     */
    public static String getVariantRuleType()
    {
        String variantRuleType = DEFAULT_VARIANT_RULE_TYPE;
        // The rule type is a setting of the general settings file.
        com.caltelix.xci.settings.general.Teamcenter.ConfigurationImport settings = Settings.general().getTeamcenter().getConfigurationImport();
        if (settings != null)
        {
            variantRuleType = settings.getVariantRuleType();
            if (!variantRuleType.isEmpty())
            {
                return variantRuleType;
            }
            else
            {
                return DEFAULT_VARIANT_RULE_TYPE;
            }
        }
        else
        {
            return DEFAULT_VARIANT_RULE_TYPE;
        }
    }

    /**
     * Imports one configuration into one context revision. It only accepts the
     * PRODUCT_CONFIGURATOR type. Option families and values are diffed against the perspective and
     * created, extended or pruned; then variant rules are created, updated or removed by name. The
     * source model is read through OptionMappingUtil, so all names compared here are mapped names.
     */
    private static void importConfigurationRevision(Session session,
                                                    Configuration configuration,
                                                    List<String> errors,
                                                    ModelObjectProxy configurationRevision,
                                                    Teamcenter.ConfigurationImport settings)
        throws XciException, ServiceException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.importConfigurationRevision");
        try
        {
        	CustomConfigurationMapping custConfigurationMapping = Customization.get().getCustInstance(CustomConfigurationMapping.class);
            TcUPropertyUtil.loadProperty(session, configurationRevision, "items_tag");
            // The context item, not the revision, carries the perspective, owns the allocations
            // and is the primary object of the variant rule relations.
            ModelObjectProxy itemObject = TcUPropertyUtil.getPropertyModelObjectValue(session, configurationRevision, "items_tag");
            // item_id was batch-loaded by importConfiguration; it is the product type key for name
            // mapping and namespace lookup.
            String itemId = TcUPropertyUtil.getPropertyStringValue(session, configurationRevision, "item_id");
            ConfigurationType type = settings.getConfigurationType();
            // Filled by getEnoviaOptions with the mapped names of option groups, which become
            // multiselect families.
            List<String> multiSelectableOptionFamilies = new ArrayList<>();
            
            // The mapping reads its definitions relative to the settings home directory.
            OptionMappingUtil mapping = new OptionMappingUtil(new File(Settings.getHomeDirectory()));
            
            if (ConfigurationType.PRODUCT_CONFIGURATOR.equals(type))
            {
                // all optionGroups and variants from configuration "imported" as option families and options
                Map<String, String[]> enoviaOptionInfos = getEnoviaOptions(configuration, mapping, itemId, multiSelectableOptionFamilies);
                
                // getEnoviaVariantRules
                Map<String, Map<String, List<String>>> enoviaVariantRules = getEnoviaProductConfigurations(configuration, mapping, itemId);
                try
                {
                    // An optional revision rule uid from the settings; when present
                    // getConfigPerspective also writes it as cfg0RevisionRule on the perspective.
                    String revisionRuleUid = settings.getRevisionRuleForVariants();
                    ModelObjectProxy rule = null;
                    if (!StringUtil.isNullOrEmpty(revisionRuleUid))
                    {
                        rule = session.getCache().getModelObjectProxy(revisionRuleUid);
                    }
                    ModelObjectProxy configPerspective = getConfigPerspective(session, itemObject, rule);
                    // find/collect Options
                    List<CreateIn> createFeatures = new ArrayList<>();
                    List<CreateIn> createFamilies = new ArrayList<>();
                    List<ModelObjectProxy> objectsToDelete = new ArrayList<>();
                    Map<String, ModelObjectProxy> outOptions = new HashMap<>();
                    
                    HashMap<String, ModelObjectProxy> outOptionFamilies = new HashMap<>();
                    // Existing families and values on the perspective; outOptions gets families by
                    // id and outOptionFamilies gets value objects by id, which
                    // getFeatureAllocationsForDeletion later uses.
                    Map<String, String[]> teamcenterOptionInfos = getOptionsInfoFromTeamcenter(session, configPerspective, outOptions, outOptionFamilies);
                    for (String enoviaOptionKey : enoviaOptionInfos.keySet())
                    {
                        // group, points to option family
                        final String enoviaOptionName = enoviaOptionKey;
                        String[] values = enoviaOptionInfos.get(enoviaOptionKey);
                        // Families are matched purely by mapped name against cfg0ObjectId; a match
                        // means only the values are reconciled.
                        if (teamcenterOptionInfos.containsKey(enoviaOptionKey))
                        {
                            // update optionValues
                            // create new values which are not already available in teamcenter
                            List<String> newValues = new ArrayList<>();
                            // Example: source values [Red, Blue, Green] minus existing [Red, Blue]
                            // leaves [Green] to create. List.remove drops only the first
                            // occurrence of each existing value.
                            Collections.addAll(newValues, values);
                            String[] tcValues = teamcenterOptionInfos.get(enoviaOptionKey);
                            for (String tcValue : tcValues)
                            {
                                newValues.remove(tcValue);
                            }
                            if (!newValues.isEmpty())
                            {
                                // New values are attached to the existing family object found in
                                // outOptions under the same id.
                                createFeatures.addAll(Arrays.asList(getOptionValueCreateInput(session, itemObject, outOptions.get(enoviaOptionKey), newValues.toArray(new String[0]))));
                            }
                            // if remove existing option values true
                            // remove those values which are not anymore in enovia options
                            if (settings.isRemoveExistingOptionValues())
                            {
                                tcValues = teamcenterOptionInfos.get(enoviaOptionKey);
                                List<String> removeValues = new ArrayList<>();
                                Collections.addAll(removeValues, tcValues);
                                for (String value : values)
                                {
                                    removeValues.remove(value);
                                }
                                if (!removeValues.isEmpty())
                                {
                                    // Only the allocations of removed values are collected here,
                                    // not the value objects themselves.
                                    objectsToDelete.addAll(getFeatureAllocationsForDeletion(session, removeValues, outOptionFamilies));
                                }
                            }
                        }
                        else
                        {   // create option family
                            // Every new family is discretionary without free-form values; only
                            // names collected from option groups become multiselect.
                            HashMap<String, Boolean> boolProps = null;
                            if (multiSelectableOptionFamilies.contains(enoviaOptionName))
                            {
                                boolProps = new HashMap<>();
                                boolProps.put("cfg0HasFreeFormValues", false);
                                boolProps.put("cfg0IsMultiselect", true);
                                boolProps.put("cfg0IsDiscretionary", true);
                            }
                            else
                            {
                                boolProps = new HashMap<>();
                                boolProps.put("cfg0HasFreeFormValues", false);
                                boolProps.put("cfg0IsMultiselect", false);
                                boolProps.put("cfg0IsDiscretionary", true);
                            }
                            String familyId = enoviaOptionKey;
                            
                            // The namespace comes from the customization for this item id and
                            // family; all source values go into the same create call as compound
                            // inputs.
                            CreateIn data = getOptionFamilyCreateInput(session, // createOptionFamily
                                    itemObject, custConfigurationMapping.getProductConfiguratorFamilyNamespace(session, itemId, familyId), familyId, enoviaOptionInfos.get(enoviaOptionKey), CFG0CONFIGURATOR_String_Value_type, boolProps);
                            createFamilies.add(data);
                        }
                    }
                    // Order of writes: values for existing families first, then deletions, then
                    // new families with their values and allocations.
                    if (!createFeatures.isEmpty())
                    {
                        addFeatures(session, createFeatures, itemObject);
                    }
                    if (!objectsToDelete.isEmpty())
                    {
                        TcUUtil.deleteObjects(session, objectsToDelete.toArray(new ModelObjectProxy[0]));
                    }
                    if (!createFamilies.isEmpty())
                    {
                        addFamiliesAndFeatures(session, createFamilies, itemObject);
                    }
                    else
                    {
                        LOG.debug("skipping create or update Product Configurator Options , nothing to do.");
                    }
                    {
                        // variant rules import if variant rules exist in enovia data
                        if (!enoviaVariantRules.isEmpty())
                        {
                            // Rule type and relation type come from settings with fallbacks; the
                            // relation here defaults to IMAN_reference.
                            final String variantRuleType = getVariantRuleType();
                            String relationType = "IMAN_reference";
                            if (settings != null && !StringUtil.isNullOrEmpty(settings.getVariantRuleRelationType()))
                            {
                                relationType = settings.getVariantRuleRelationType();
                            }
                            // Defaults when no settings exist: rules missing from the source are
                            // detached (remove) but not deleted.
                            boolean removeOldVariantRules = true;
                            if (settings != null)
                            {
                                removeOldVariantRules = settings.isRemoveOldVariantRule();
                            }
                            boolean deleteOldVariantRules = false;
                            if (settings != null)
                            {
                                deleteOldVariantRules = settings.isDeleteOldVariantRule();
                            }
                            // Existing saved rules by object_name; a read failure is only added to
                            // errors and yields an empty map, so all source rules are then
                            // created.
                            Map<String, ModelObjectProxy> teamcenterVariantRules = getVariantRulesFromTeamcenter(session, errors, configPerspective);
                            Map<String, Map<String, List<String>>> variantRulesToCreate = new HashMap<>();
                            Map<String, Map<String, List<String>>> variantRulesToUpdate = new HashMap<>();
                            // Rules are split purely by name: an existing name is updated in
                            // place, any other name is created.
                            for (final String enoviaVariantRuleName : enoviaVariantRules.keySet())
                            {
                                if (teamcenterVariantRules.containsKey(enoviaVariantRuleName))
                                {
                                    variantRulesToUpdate.put(enoviaVariantRuleName, enoviaVariantRules.get(enoviaVariantRuleName));
                                }
                                else
                                {
                                    variantRulesToCreate.put(enoviaVariantRuleName, enoviaVariantRules.get(enoviaVariantRuleName));
                                }
                            }
                            if (!variantRulesToCreate.isEmpty())
                            {
                                // The config perspective is passed as the revision argument, so
                                // the version wrapper receives it as the configuration target.
                                createVariantRules(session, itemObject, configPerspective, variantRulesToCreate, variantRuleType, relationType);
                            }
                            if (!variantRulesToUpdate.isEmpty())
                            {
                                // Updating rewrites only cfg0VariantCriteriaCondition; relations
                                // and names of existing rules are kept.
                                updateVariantRules(session, variantRulesToUpdate, teamcenterVariantRules, configPerspective);
                            }
                            if (removeOldVariantRules)
                            {
                                // Runs after create and update; it compares against all source
                                // rule names, so newly created rules are never removed.
                                removeVariantRules(session, teamcenterVariantRules, enoviaVariantRules, itemObject, relationType, deleteOldVariantRules);
                            }
                        }
                    }
                }
                finally
                {
                    // The finally block only writes a trace message; no BOM windows are opened in
                    // this method.
                    if (LOG.isTraceEnabled())
                    {
                        LOG.trace("closing bom windows");
                    }
                }
            }
            else
            {
                // Any other configuration type from the settings aborts the import for this
                // revision.
                throw new TcException("only Product configuration type is valid.");
            }
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.importConfigurationRevision");
        }
    }

    /**
     * Detaches every existing rule whose name is not among the source rule names from
     * nxProductItem, and optionally deletes those rule objects. SOA errors are only logged, never
     * thrown.
     */
    private static void removeVariantRules(Session session,
                                           Map<String, ModelObjectProxy> teamcenterVariantRules,
                                           Map<String, Map<String, List<String>>> enoviaVariantRules,
                                           ModelObjectProxy nxProductItem,
                                           String relationType,
                                           boolean deleteOldVariantRules)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.removeVariantRules");
        Map<String, ModelObjectProxy> variantRules = new HashMap<>();
        // Example: existing {R1, R2, R3} and source {R1, R3} leaves only R2 to detach.
        for (String key : teamcenterVariantRules.keySet())
        {
            if (!enoviaVariantRules.containsKey(key))
            {
                variantRules.put(key, teamcenterVariantRules.get(key));
            }
        }
        if (!variantRules.isEmpty())
        {
            Relationship[] relInput = new Relationship[variantRules.size()];
            int i = 0;
            for (String ruleName : variantRules.keySet())
            {
                Relationship rel = new Relationship();
                rel.primaryObject = session.getCache().getModelObject(nxProductItem);
                rel.secondaryObject = session.getCache().getModelObject(variantRules.get(ruleName));
                rel.relationType = relationType;
                // The client id is the rule name followed by its index, e.g. "R20" for R2 at
                // position 0.
                rel.clientId = ruleName + i;
                relInput[i] = rel;
                i++;
            }
            // All relations are removed in one call before any deletion, so the rules are detached
            // even when deleting is off or fails.
            ServiceData resp = DataManagementService.getService(session.getConnection()).deleteRelations(relInput);
            ServiceDataHelper.outputErrors(LOG, resp);
            // Deletion is a separate setting; when off, detached rules stay in the database
            // unrelated to the item.
            if (deleteOldVariantRules)
            { // delete the removed variant rules
                ModelObject[] vrs = new ModelObject[variantRules.size()];
                i = 0;
                for (ModelObjectProxy vr : variantRules.values())
                {
                    vrs[i] = session.getCache().getModelObject(vr);
                    i++;
                }
                resp = DataManagementService.getService(session.getConnection()).deleteObjects(vrs);
                ServiceDataHelper.outputErrors(LOG, resp);
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.removeVariantRules");
    }


    /**
     * Reads the saved variant rules of a config perspective into object_name -> rule. Rules with
     * the same name collapse to the last one read. Any failure is logged and added to errors, and
     * the map built so far is returned instead of throwing.
     */
    private static Map<String, ModelObjectProxy> getVariantRulesFromTeamcenter(Session session, 
                                                                               List<String> errors, 
                                                                               ModelObjectProxy proxy)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getVariantRulesFromTeamcenter");
        Map<String, ModelObjectProxy> returnMap = new HashMap<>();
        try
        {
            String[] props = {"cfg0SavedVariantRules"};
            TcUPropertyUtil.loadProperties(session, proxy, props);
            ModelObjectProxy[] variantRules = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, proxy, "cfg0SavedVariantRules");
            // A null property value leaves the map empty.
            if (variantRules != null)
            {
                TcUPropertyUtil.loadProperties(session, variantRules, new String[]{"object_name"});
                for (ModelObjectProxy variantRule : variantRules)
                {
                    returnMap.put(TcUPropertyUtil.getPropertyStringValue(session, variantRule, "object_name"), variantRule);
                }
            }
        }
        catch (Exception e)
        {
            String error = "Failed to get old VariantRule from Teamcenter, ignoring error ";
            LOG.error(error, e);
            errors.add(error); // the error is only collected, the import goes on
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getVariantRulesFromTeamcenter");
        return returnMap;
    }


    /**
     * Trims whitespace and then removes one pair of enclosing single quotes when the text both
     * starts and ends with one. Example: "  'Red Car' " becomes "Red Car"; a lone "'" and "'a"
     * stay as they are; null is returned as null.
     */
    private static String trimSingleQuotes(final String s)
    {
        if (s == null)
            return s;
        String returnValue = s.trim();
        if (returnValue.isEmpty())
            return returnValue;
        if (returnValue.length() > 1 && returnValue.charAt(0) == '\'' &&
            returnValue.charAt(returnValue.length() - 1) == '\'')
            returnValue = returnValue.substring(1, returnValue.length() - 1); // String.substring does not include the
                                                                              // last index value
        return returnValue;
    }


    /**
     * Behaves exactly like trimSingleQuotes: whitespace trim plus removal of one enclosing quote
     * pair; parentheses are not touched.
     */
    private static String trimTrailingBrackets(final String s)
    {
        if (s == null)
            return s;
        final String bracket = "  ))";
        String returnValue = s.trim();
        if (returnValue.isEmpty())
            return returnValue;
        if (returnValue.length() > 1 && returnValue.charAt(0) == '\'' &&
            returnValue.charAt(returnValue.length() - 1) == '\'')
            returnValue = returnValue.substring(1, returnValue.length() - 1); // String.substring does not include the
                                                                              // last index value
        return returnValue;
    }


    /**
     * Delegates validation of a rule's variant expression to the Teamcenter-version-specific
     * wrapper.
     */
    public static boolean validateVariantExpressionOnVariantRule(Session session, ModelObjectProxy variantRule)
    {
        return TcUVersionWrapperFactory.get().validateVariantExpressionOnVariantRule(session, variantRule);
    }
	
    
    /**
     * Parses a rule's cfg0VariantCriteriaCondition back into four parallel lists (option ids,
     * family names, values, multiselect flags), one entry per "option = value" clause. A rule
     * without an expression yields four empty lists.
     */
    public static PdmCfgValues getVariantRuleValues(Session session, ModelObjectProxy rule)
    {
        // PdmCfgValues container
        List<String> optionNames = new ArrayList<>();
        // Despite its name this list receives the first product item's item_id, or the clause's
        // namespace, for each clause.
        List<String> optionFamilyNames = new ArrayList<>();
        List<String> optionValues = new ArrayList<>();
        List<Boolean> isMultiSelect = new ArrayList<>();
        List<String> multiselectOptions = new ArrayList<>();
        
        String[] props = {"cfg0VariantCriteriaCondition", "cfg0ConfigPerspective"};
        TcUPropertyUtil.loadProperties(session, rule, props);
        String expr = TcUPropertyUtil.getPropertyStringValue(session, rule, "cfg0VariantCriteriaCondition");
        if (!StringUtil.isNullOrEmpty(expr))
        {
            String trimmedFamilyName = null;
            // The perspective supplies the multiselect flags and the item id used as the family
            // name.
            ModelObjectProxy perspective = TcUPropertyUtil.getPropertyModelObjectValue(session, rule, "cfg0ConfigPerspective");
            if (perspective != null)
            {
                String[] pProps = {"cfg0ProductItems", "cfg0OptionFamilies"};
                TcUPropertyUtil.loadProperties(session, perspective, pProps);
                final ModelObjectProxy[] familyArray = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, perspective, "cfg0OptionFamilies");
                String[] past_props = {"cfg0ObjectId", "cfg0IsMultiselect"};
                TcUPropertyUtil.loadProperties(session, familyArray, past_props);
                for (ModelObjectProxy p : familyArray)
                {
                    // Only literal families flagged cfg0IsMultiselect are recorded, by
                    // cfg0ObjectId.
                    if (p.getType().contentEquals("Cfg0LiteralValueFamily") && TcUPropertyUtil.getPropertyBooleanValue(session, p, "cfg0IsMultiselect"))
                        multiselectOptions.add(TcUPropertyUtil.getPropertyStringValue(session, p, "cfg0ObjectId"));
                }
                
                // assume single item relation
                final ModelObjectProxy[] items = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, perspective, "cfg0ProductItems"); 
                // Only the first product item is used; without one the namespace parsed from each
                // clause is used instead.
                if (items != null && items.length > 0)
                {
                    String[] items_props = {"item_id"};
                    TcUPropertyUtil.loadProperties(session, items, items_props);
                    trimmedFamilyName = TcUPropertyUtil.getPropertyStringValue(session, items[0], "item_id");
                }
            }
            // parse parts of the expression, options are separated by | or &
            String[] listClauses = expr.split("[&|]");
            if (listClauses != null)
            {
                for (String listClause : listClauses)
                {
                    // split current clause in option and value part
                    String[] expressionParts = listClause.split(" = ");
                    // The separator is " = " with surrounding spaces; clauses using "!=" or "="
                    // without spaces have only one part and are skipped.
                    if (expressionParts != null && expressionParts.length > 1) // make sure there is something available
                    {
                        String namespace = "";
                        String option = expressionParts[0]; // i.e. for getting namespace out of (Studie) 102.0 = '3' -> [102.0]Studie
                        if (option.contains("[") && option.contains("]"))
                        {
                            // Example: "([P1]Color" splits into "(", "P1", "Color", giving
                            // namespace P1 and option Color; the leading "(" falls into the first
                            // part.
                            String[] op = option.split("[\\[\\]]"); // cut out namespace out of clause 
                                                                    // i.e. [102.0]Studie cut to [, 102.0, ], Studie
                            if (op != null && op.length > 2)
                            {
                                namespace = op[1];
                                option =  op[2];
                            }
                        }
                        String value = expressionParts[1]; // get option value out of (Studie) 102.0 = '3' -> 3
                        // remove leading and trailing brackets
                        String option_trimmed = option.trim().replaceAll("^[(]+", "").trim().replaceAll("[)]+$", "");
                        // Leading "(" and trailing ")" runs are stripped. Example: "'Red') "
                        // becomes "'Red'" and then "Red" through trimSingleQuotes.
                        String value_trimmed = value.trim().replaceAll("^[(]+", "").trim().replaceAll("[)]+$", "");
                        final String optionObjectId = trimSingleQuotes(option_trimmed);
                        // A related product item wins over the namespace; with no item and no
                        // "[...]" prefix the family name is the empty string.
                        final String itemId = trimmedFamilyName != null ? trimmedFamilyName : trimSingleQuotes(namespace); // without related item use namespace from prefix
                        final String trimmedOptionValueName = trimSingleQuotes(value_trimmed);
                        boolean isMultiselectOption = multiselectOptions.contains(optionObjectId);
                        optionNames.add(optionObjectId);
                        optionFamilyNames.add(itemId);
                        optionValues.add(trimmedOptionValueName);
                        isMultiSelect.add(Boolean.valueOf(isMultiselectOption));
                    }
                }
            }
        }
        // The four lists always have the same length, one entry per parsed clause.
        return new PdmCfgValues(optionNames, optionFamilyNames, optionValues, isMultiSelect);
    }


    /**
     * Creates new option families with their values in one call, puts the families into the
     * "<item_id>-Variants" family group (creating and allocating the group when missing),
     * allocates each family to the item, and allocates each new value under its family's
     * allocation.
     */
    private static void addFamiliesAndFeatures(Session session,
                                               List<CreateIn> createFamilies,
                                               ModelObjectProxy itemObject)
        throws ServiceException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.addFamiliesAndFeatures");
        // Family inputs carry their values as compound inputs, so families and values come back
        // together in the create outputs.
        CreateResponse response = DataManagementService.getService(session.getConnection()).createObjects(createFamilies.toArray(new CreateIn[0]));
        ServiceDataHelper.outputErrors(LOG, response.serviceData);
        // Families are keyed by uid; the uid is later the client id of the family allocation,
        // linking values to allocations.
        Map<String, ModelObjectProxy> families = new HashMap<>(); // family uid -> family
        List<ModelObjectProxy> features = new ArrayList<>();
        for (CreateOut createOut : response.output)
        {
            for (ModelObject mo : createOut.objects)
            {
                if (mo.getTypeObject().isInstanceOf("Cfg0LiteralValueFamily"))
                {
                    families.put(mo.getUid(), new ModelObjectProxy(session, mo));
                }
                else if (mo.getTypeObject().isInstanceOf("Cfg0LiteralOptionValue"))
                {
                    features.add(new ModelObjectProxy(session, mo));
                }
            }
        }
        // Example: item_id P1 gives the group id "P1-Variants".
        String familyGroupId = TcUPropertyUtil.getPropertyStringValue(session, itemObject, "item_id") + "-Variants";
        // The lookup also reads the perspective with the configured revision rule, which writes
        // that rule onto the perspective again.
        ModelObjectProxy existingGroup = getFamilyGroupForConfigutrationContext(session, itemObject);
        if (existingGroup != null)
        {
            // The group already exists: the new families are added to its family list.
            TcUPropertyUtil.loadProperties(session, existingGroup, new String[] { "cfg0Families" });
            ModelObjectProxy[] existingFamilies = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, existingGroup, "cfg0Families");
            List<String> familyUids = new ArrayList<>();
            if (existingFamilies != null)
            {
                for (ModelObjectProxy existingFamily : existingFamilies)
                {
                    familyUids.add(existingFamily.getUid());
                }
            }
            // Existing family uids come first and new ones are appended; setProperties replaces
            // the whole cfg0Families list, so the existing entries must be included.
            familyUids.addAll(families.keySet());
            VecStruct familyVec = new VecStruct();
            familyVec.stringVec = familyUids.toArray(new String[0]);
            Map<String, VecStruct> groupAttributes = new HashMap<>();
            groupAttributes.put("cfg0Families", familyVec);
            ServiceData setResponse = DataManagementService.getService(session.getConnection()).setProperties(
                    new ModelObject[] { session.getCache().getModelObject(existingGroup) }, groupAttributes);
            ServiceDataHelper.outputErrors(LOG, setResponse);
        }
        else
        {
            CreateIn familyGroupCreateIn = getFamilyGroupCreateInput(session, itemObject,
                    families.values().toArray(new ModelObjectProxy[0]), familyGroupId);
            // A new group is created with the new families and the item as product item, then
            // allocated to the context; an existing group is not allocated again.
            CreateResponse groupResponse = DataManagementService.getService(session.getConnection()).createObjects(new CreateIn[] { familyGroupCreateIn });
            ServiceDataHelper.outputErrors(LOG, groupResponse.serviceData);
            if (groupResponse.output != null && groupResponse.output.length > 0 && groupResponse.output[0].objects != null
                    && groupResponse.output[0].objects.length > 0)
            {
                ModelObject familyGroup = groupResponse.output[0].objects[0];
                allocateFamiliesOrGroupsToConfiguratorContext(session, session.getCache().getModelObject(itemObject),
                        new ModelObject[] { familyGroup });
            }
        }
        // One allocation per new family, with the family uid as client id.
        CreateIn[] allocationCreateIn = getAllocationCreateInput(session, itemObject,
                families.values().toArray(new ModelObjectProxy[0]), families.keySet().toArray(new String[0]));
        if (allocationCreateIn.length > 0)
        {
            CreateResponse allocationResponse = DataManagementService.getService(session.getConnection()).createObjects(allocationCreateIn);
            ServiceDataHelper.outputErrors(LOG, allocationResponse.serviceData);
            // family allocations by family uid (used as client id)
            Map<String, ModelObjectProxy> familyAllocations = new HashMap<>();
            for (CreateOut createOut : allocationResponse.output)
            {
                if (createOut.objects != null && createOut.objects.length > 0)
                {
                    // Maps family uid (client id) to the created allocation; outputs without
                    // objects are skipped.
                    familyAllocations.put(createOut.clientId, new ModelObjectProxy(session, createOut.objects[0]));
                }
            }
            Map<ModelObjectProxy, List<ModelObjectProxy>> featuresByAllocation = new HashMap<>();
            // Each value's cfg0OptionFamily is batch-loaded so it can be matched to its family's
            // allocation.
            TcUPropertyUtil.loadProperties(session, features.toArray(new ModelObjectProxy[0]), new String[] { "cfg0OptionFamily" });
            for (ModelObjectProxy feature : features)
            {
                ModelObjectProxy allocation = familyAllocations.get(TcUPropertyUtil.getPropertyModelObjectValue(session,
                        feature, "cfg0OptionFamily").getUid());
                // Values are grouped per family allocation so each group needs one create call.
                if (featuresByAllocation.containsKey(allocation))
                {
                    List<ModelObjectProxy> allocatedFeatures = featuresByAllocation.get(allocation);
                    allocatedFeatures.add(feature);
                    featuresByAllocation.replace(allocation, allocatedFeatures);
                }
                else
                {
                    List<ModelObjectProxy> allocatedFeatures = new ArrayList<>();
                    allocatedFeatures.add(feature);
                    featuresByAllocation.put(allocation, allocatedFeatures);
                }
            }
            if (!featuresByAllocation.isEmpty())
            {
                for (ModelObjectProxy allocation : featuresByAllocation.keySet())
                {
                    ModelObjectProxy[] allocatedFeatures = featuresByAllocation.get(allocation).toArray(new ModelObjectProxy[0]);
                    String[] featureUids = new String[allocatedFeatures.length];
                    for (int i = 0; i < allocatedFeatures.length; i++)
                    {
                        featureUids[i] = allocatedFeatures[i].getUid();
                    }
                    // Value allocations reuse the family input builder and additionally point
                    // cfg0Allocation at the family allocation; value uids serve as client ids.
                    CreateIn[] featureAllocationCreateIn = getAllocationCreateInputForFeatures(session, itemObject,
                            allocatedFeatures, featureUids, allocation);
                    CreateResponse featureResponse = DataManagementService.getService(session.getConnection()).createObjects(featureAllocationCreateIn);
                    ServiceDataHelper.outputErrors(LOG, featureResponse.serviceData);
                }
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.addFamiliesAndFeatures");
    }

    /**
     * Returns the family group on the item's perspective whose cfg0ObjectId is
     * "<item_id>-Variants", or null. Reading the perspective with the configured revision rule
     * also sets that rule on it, and the import settings must exist here.
     */
    static ModelObjectProxy getFamilyGroupForConfigutrationContext(Session session, ModelObjectProxy configItem)
    {
        String revisionRuleUid = Settings.get().getTeamcenter().getConfigurationImport().getRevisionRuleForVariants();
        ModelObjectProxy rule = null;
        if (!StringUtil.isNullOrEmpty(revisionRuleUid))
        {
            rule = session.getCache().getModelObjectProxy(revisionRuleUid);
        }
        ModelObjectProxy configPerspective = getConfigPerspective(session, configItem, rule);
        TcUPropertyUtil.loadProperties(session, configPerspective, new String[] { "cfg0FamilyGroups" });
        ModelObjectProxy[] familyGroups = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, "cfg0FamilyGroups");
        TcUPropertyUtil.loadProperties(session, familyGroups, new String[] { "cfg0ObjectId" });
        String familyGroupId = TcUPropertyUtil.getPropertyStringValue(session, configItem, "item_id") + "-Variants";
        if (familyGroups != null)
        {
            for (int i = 0; i < familyGroups.length; i++)
            {
                // Only the first group with the matching id is returned.
                if (familyGroupId.contentEquals(TcUPropertyUtil.getPropertyStringValue(session, familyGroups[i], "cfg0ObjectId")))
                {
                    return familyGroups[i];
                }
            }
        }
        return null;
    }

    /**
     * Creates new option values for families that already exist. For each value it finds the
     * family's allocation by querying Cfg0Allocation objects named by the family's cfg0ObjectId
     * and picking one whose cfg0Target is that family. It then creates value allocations under it.
     * Found allocations are cached per family uid so each family is queried only once.
     */
    private static void addFeatures(Session session, List<CreateIn> createFeatures, ModelObjectProxy itemObject)
        throws ServiceException, PdmException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.addFeatures");
        CreateResponse response = DataManagementService.getService(session.getConnection()).createObjects(createFeatures.toArray(new CreateIn[0]));
        ServiceDataHelper.outputErrors(LOG, response.serviceData);
        Map<ModelObjectProxy, List<ModelObjectProxy>> featuresByAllocation = new HashMap<>();
        Map<String, ModelObjectProxy> allocationsByFamilyUid = new HashMap<>();
        for (CreateOut createOut : response.output)
        {
            if (createOut.objects != null && createOut.objects.length > 0)
            {
                // cfg0OptionFamily is loaded for all objects of one output before their values are
                // turned into proxies.
                TcUPropertyUtil.loadProperties(session, createOut.objects, new String[] { "cfg0OptionFamily" });
                for (ModelObject mo : createOut.objects)
                {
                    if (mo.getTypeObject().isInstanceOf("Cfg0LiteralOptionValue"))
                    {
                        ModelObjectProxy feature = new ModelObjectProxy(session, mo);
                        ModelObjectProxy family = TcUPropertyUtil.getPropertyModelObjectValue(session, feature, "cfg0OptionFamily");
                        String familyUid = family.getUid();
                        // A cached family reuses its allocation and appends the value to that
                        // allocation's list.
                        if (allocationsByFamilyUid.containsKey(familyUid))
                        {
                            ModelObjectProxy allocation = allocationsByFamilyUid.get(familyUid);
                            List<ModelObjectProxy> allocatedFeatures = featuresByAllocation.get(allocation);
                            allocatedFeatures.add(feature);
                            featuresByAllocation.replace(allocation, allocatedFeatures);
                        }
                        else
                        {
                            String familyObjectId = TcUPropertyUtil.getPropertyStringValue(session, family, "cfg0ObjectId");
                            List<ModelObjectProxy> allocations = TcUQueryUtil.findWorkspaceObject(session, "Cfg0Allocation", familyObjectId);
                            if (!allocations.isEmpty())
                            {
                                TcUPropertyUtil.loadProperties(session, allocations.toArray(new ModelObjectProxy[0]), new String[] { "cfg0Target" });
                                for (ModelObjectProxy allocation : allocations)
                                {
                                    // The target is compared with == on the proxies, so a match
                                    // relies on both references being the same proxy object.
                                    if (TcUPropertyUtil.getPropertyModelObjectValue(session, allocation, "cfg0Target") == family)
                                    {
                                        allocationsByFamilyUid.put(familyUid, allocation);
                                        List<ModelObjectProxy> allocatedFeatures = new ArrayList<>();
                                        allocatedFeatures.add(feature);
                                        featuresByAllocation.put(allocation, allocatedFeatures);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // No allocation found: the value remains created but unallocated,
                                // and only a debug message is written.
                                LOG.debug("Failed to find any Configuration Allocation with Object Name as " + familyObjectId);
                            }
                        }
                    }
                }
            }
        }
        // One create call per allocation, holding all new values of that family.
        if (!featuresByAllocation.isEmpty())
        {
            for (ModelObjectProxy allocation : featuresByAllocation.keySet())
            {
                ModelObjectProxy[] allocatedFeatures = featuresByAllocation.get(allocation).toArray(new ModelObjectProxy[0]);
                String[] featureUids = new String[allocatedFeatures.length];
                for (int i = 0; i < allocatedFeatures.length; i++)
                {
                    featureUids[i] = allocatedFeatures[i].getUid();
                }
                CreateIn[] featureAllocationCreateIn = getAllocationCreateInputForFeatures(session, itemObject,
                        allocatedFeatures, featureUids, allocation);
                CreateResponse featureResponse = DataManagementService.getService(session.getConnection()).createObjects(featureAllocationCreateIn);
                ServiceDataHelper.outputErrors(LOG, featureResponse.serviceData);
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.addFeatures");
    }

    /**
     * For each value id to remove, queries Cfg0Allocation objects named by that id and collects at
     * most one whose cfg0Target equals the value object found in valueObjects. Only allocations
     * are returned, so the caller deletes allocations, not the values.
     */
    private static List<ModelObjectProxy> getFeatureAllocationsForDeletion(Session session,
                                                                         List<String> removeValues,
                                                                         Map<String, ModelObjectProxy> valueObjects)
        throws PdmException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getFeatureAllocationsForDeletion");
        List<ModelObjectProxy> allocationsToDelete = new ArrayList<>();
        for (String value : removeValues)
        {
            List<ModelObjectProxy> allocations = TcUQueryUtil.findWorkspaceObject(session, "Cfg0Allocation", value);
            if (!allocations.isEmpty())
            {
                TcUPropertyUtil.loadProperties(session, allocations.toArray(new ModelObjectProxy[0]), new String[] { "cfg0Target" });
                for (ModelObjectProxy allocation : allocations)
                {
                    // valueObjects comes from getOptionsInfoFromTeamcenter and maps value
                    // cfg0ObjectId to the value object.
                    ModelObjectProxy valueObject = valueObjects.get(value);
                    if (TcUPropertyUtil.getPropertyModelObjectValue(session, allocation, "cfg0Target").equals(valueObject))
                    {
                        allocationsToDelete.add(allocation);
                        break;
                    }
                }
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getFeatureAllocationsForDeletion");
        return allocationsToDelete;
    }


    /**
     * Turns the source model's product configurations into mapped rule name -> (mapped option name
     * -> list of mapped values). Only selections whose group is a Variant or an OptionGroup are
     * taken, and both kinds are handled the same way. Example: config Base selecting Color=Red,
     * Extras=Roof and Extras=Tow gives {"Base": {"Color": [Red], "Extras": [Roof, Tow]}}.
     */
    private static Map<String, Map<String, List<String>>> getEnoviaProductConfigurations(Configuration configuration,
            OptionMappingUtil mapping, String nxProductType)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getEnoviaProductConfigurations");
        // ProductConfigurations as combinations of options and values
        Map<String, Map<String, List<String>>> enoviaConfigurationMap = new HashMap<>();
        for (String productConfigurationKey : configuration.model.productConfigurations.keySet())
        {
            Map<String, List<String>> enoviaOptions = new HashMap<>();
            Configuration.ProductConfiguration productConfiguration = configuration.model.productConfigurations
                    .get(productConfigurationKey);
            // Two configurations that map to the same name overwrite each other in the result; the
            // later one in key iteration order wins.
            String productConfigurationName = mapping.getProductConfigurationName(nxProductType, productConfiguration.name);
            for (Configuration.SelectedOption selectedOption : productConfiguration.selectedOptions)
            {
                if (selectedOption.group instanceof Configuration.Variant)
                {
                    String optionName = mapping.getOptionName(nxProductType, selectedOption.group.name);
                    String valueName = mapping.getOptionValue(nxProductType, selectedOption.group.name,
                            selectedOption.groupValue.name);
                    // Repeated selections of one group append to the same list, which is how
                    // multiselect groups keep several values.
                    if (enoviaOptions.containsKey(optionName))
                    {
                        List<String> values = enoviaOptions.get(optionName);
                        values.add(valueName);
                        enoviaOptions.put(optionName, values);
                    }
                    else
                    {
                        List<String> values = new ArrayList<>();
                        values.add(valueName);
                        enoviaOptions.put(optionName, values);
                    }
                }
                else if(selectedOption.group instanceof Configuration.OptionGroup)
                {
                    String optionName = mapping.getOptionName(nxProductType, selectedOption.group.name);
                    String valueName = mapping.getOptionValue(nxProductType, selectedOption.group.name,
                            selectedOption.groupValue.name);
                    if (enoviaOptions.containsKey(optionName))
                    {
                        List<String> values = enoviaOptions.get(optionName);
                        values.add(valueName);
                        enoviaOptions.put(optionName, values);
                    }
                    else
                    {
                        List<String> values = new ArrayList<>();
                        values.add(valueName);
                        enoviaOptions.put(optionName, values);
                    }
                }
            }
            enoviaConfigurationMap.put(productConfigurationName, enoviaOptions);
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getEnoviaProductConfigurations");
        return enoviaConfigurationMap;
    }

    /**
     * get all options and option values from ENOVIA configuration
     * 
     * @param configuration
     * @param outNXmultiselectableOptionFamilies receives the names of all option groups, which become multiselect
     *                                           option families
     * @return Map<String, String[]> - [option][values]
     */
    private static Map<String, String[]> getEnoviaOptions(Configuration configuration, OptionMappingUtil mapping,
                                                          String nxProductType, List<String> outNXmultiselectableOptionFamilies)
    {
        // Variants become families listed with their mapped values; option groups follow and are
        // also recorded as multiselect. A variant and an option group that map to the same name
        // end as one entry holding the option group's values, and that name is listed as
        // multiselect.
        Tasklogger.startFunction("TcUProductConfigurationUtil.getEnoviaOptions");
        Map<String, String[]> enoviaOptions = new HashMap<>();
        for (String variantKey : configuration.model.variants.keySet())
        {
            Configuration.Variant variant = configuration.model.variants.get(variantKey);
            // optionName := option family
            final String variantName = mapping.getOptionName(nxProductType, variant.name);
            List<String> values = new ArrayList<>();
            for (String key : variant.groupValues.keySet())
            {
                Configuration.GroupValue groupValue = variant.groupValues.get(key);
                // Values are mapped with the unmapped variant name, as OptionMappingUtil expects
                // the source group name.
                values.add(mapping.getOptionValue(nxProductType, variant.name, groupValue.name));
            }
            enoviaOptions.put(variantName, values.toArray(new String[] {}));
        }
        for (String optionGroupKey : configuration.model.optionGroups.keySet())
        {
            Configuration.OptionGroup optionGroup = configuration.model.optionGroups.get(optionGroupKey);
            // optionName := option family
            final String optionGroupName = mapping.getOptionName(nxProductType, optionGroup.name);
            // option groups are treated as multiselectable option families
            outNXmultiselectableOptionFamilies.add(optionGroupName);
            List<String> values = new ArrayList<>();
            for (String key : optionGroup.groupValues.keySet())
            {
                Configuration.GroupValue groupValue = optionGroup.groupValues.get(key);
                // optionValue := name for future TC option value
                values.add(mapping.getOptionValue(nxProductType, optionGroup.name, groupValue.name));
            }
            enoviaOptions.put(optionGroupName, values.toArray(new String[] {}));
        }
        
        Tasklogger.endFunction("TcUProductConfigurationUtil.getEnoviaOptions");
        return enoviaOptions;
    }

	/**
	 * Rewrites cfg0VariantCriteriaCondition of existing rules found by name in dataUids, using the
	 * namespaces stored on the perspective's families. Rules whose expression is empty are left
	 * unchanged and are not in the returned array.
	 */
	private static ModelObjectProxy[] updateVariantRules(Session session,
            Map<String, Map<String, List<String>>> variantRuleMap,
            Map<String, ModelObjectProxy> dataUids,
            ModelObjectProxy configPerspective)
            throws TcException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.updateVariantRules");
        List<ModelObjectProxy> variantRules = new ArrayList<>();
        final String prop = "cfg0OptionFamilies";
        String[] props = {prop};
        // Families with their cfg0ObjectId and cfg0FamilyNamespace are loaded once and turned into
        // the namespace map used for every rule.
        TcUPropertyUtil.loadProperties(session, new ModelObjectProxy[]{configPerspective}, props); 
        ModelObjectProxy[] familyArray = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, prop);
        String[] famProps = {"cfg0ObjectId", "cfg0FamilyNamespace"};
        TcUPropertyUtil.loadProperties(session, familyArray, famProps);
        Map<String, String> namespaceMap = new HashMap<>();
        for (ModelObjectProxy f : familyArray)
        {
            namespaceMap.put(TcUPropertyUtil.getPropertyStringValue(session, f, "cfg0ObjectId"), TcUPropertyUtil.getPropertyStringValue(session, f, "cfg0FamilyNamespace"));
        }
        
        for (String ruleKey : variantRuleMap.keySet())
        {
            // Rule names come from the partition in importConfigurationRevision, so each name has
            // a match in dataUids.
            ModelObjectProxy variantRule = dataUids.get(ruleKey);
            String variantExpr = buildVariantExpression(namespaceMap, variantRuleMap.get(ruleKey));
            if (!variantExpr.isEmpty())
            {
                String[] varProps = {"cfg0VariantCriteriaCondition"};
                TcUPropertyUtil.setProperties(session, variantRule, varProps, new String[]{variantExpr});
                variantRules.add(variantRule);
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.updateVariantRules");
        return variantRules.toArray(new ModelObjectProxy[] {});
    }

    /**
     * get the configuration context revision, create it if it does not exist
     *
     * @param session the connection to be used for all teamcenter related stuff
     * @param settings ConfigurationImportSettings for configuration properties in settings.xml
     * @param itemId - the item id
     * @param revisionId - the revision id
     * @param revisionRuleUid - only used to navigate from the item
     * @param configurationName - the name used if item is newly created
     * @param configurationDescription - the description used if item is newly created
     * @return the requested config context item (Revision)
     */
    public static ModelObjectProxy getOrCreateConfigurationObject(Session session,
                                                                  Teamcenter.ConfigurationImport settings,
                                                                  String itemId, String revisionId,  
                                                                  String revisionRuleUid,
                                                                  String configurationName,
                                                                  String configurationDescription)
        throws TcException
    {
        // Delegates with creation enabled, so a missing context item or revision is created or
        // revised.
        return getOrCreateConfigurationObject(session, settings, itemId, revisionId, revisionRuleUid, 
                configurationName, configurationDescription, true /*createInNeccessary*/);
    }
    
    /**
     * get the configuration context revision, optionally create it if it does not exist
     *
     * @param session the connection to be used for all teamcenter related stuff
     * @param settings ConfigurationImportSettings for configuration properties in settings.xml
     * @param nxProductType - the item id
     * @param nxRevisionId - the revision id
     * @param revisionRuleUid - only used to navigate from nxProductType
     * @param configurationName - the name used if item is newly created
     * @param configurationDescription - the description used if item is newly created
     * @param createIfNotExitst - create a missing object if true
     * @return the requested config context item (Revision)
     */
    public static ModelObjectProxy getOrCreateConfigurationObject(Session session,
                                                                  Teamcenter.ConfigurationImport settings,
                                                                  String nxProductType, String nxRevisionId,  
                                                                  String revisionRuleUid,
                                                                  String configurationName,
                                                                  String configurationDescription,
                                                                  boolean createIfNotExitst) // if true a non existant object will be created, false returns null if not exist
        throws TcException
    {
        // Finds a configuration context revision, optionally creating it. The branch depends on
        // which arguments are non-empty: item id plus revision id, item id plus revision rule, or
        // item id alone. Returns null when the item id is empty, or when nothing exists and
        // creation is off.
        Tasklogger.startFunction("TcUProductConfigurationUtil.getConfigurationObject");
        try
        {
            ModelObjectProxy returnObject = null;
            final String configurationCreateItemType = settings.getConfigurationCreateItemType();
            // The revision type is the configured item type plus "Revision", e.g. Cfg0ConfContext
            // gives Cfg0ConfContextRevision.
            final String configurationCreateRevisionType = configurationCreateItemType + "Revision";
            // With an explicit revision id the exact revision is looked up first.
            if (!StringUtil.isNullOrEmpty(nxProductType) && !StringUtil.isNullOrEmpty(nxRevisionId))
            {
                returnObject = TcUQueryUtil.findItemRevByIdAndType(session, nxProductType, nxRevisionId,
                        configurationCreateRevisionType);
                if (null == returnObject)
                {
                    ModelObjectProxy productItem = TcUQueryUtil.findItemByIdAndType(session, nxProductType,
                            configurationCreateItemType);
                    if (productItem == null)
                    {
                        // No item at all: item and revision are created together with the
                        // requested revision id and position-biased variants enabled.
                        if(createIfNotExitst)
                        {
	                        returnObject = createConfigurationContext(session, configurationCreateItemType, nxProductType,
	                                configurationName, configurationDescription == null ? "" : configurationDescription,
	                                nxRevisionId, null, true /* positionBiasedVariantAvailable */);
	                    }
                    }
                    else
                    // a configuration with nxRevisionId does not exist
                    {
                        if(createIfNotExitst)
                        {
	                        // lets try to revise
	                        returnObject = TcUItemUtil.revise(session, productItem, nxRevisionId);
	                        if (returnObject != null)
	                        {   // ensure object properties match config doc
	                            TcUPropertyUtil.setProperties(session, returnObject, new String[]
	                            { "object_name", "object_desc" }, new String[]
	                            { configurationName, configurationDescription == null ? "" : configurationDescription });
	                        }
                        }
                    }
                }
            }
            else if (!StringUtil.isNullOrEmpty(nxProductType) && !StringUtil.isNullOrEmpty(revisionRuleUid))
            {
                // With a revision rule, the revision configured by that rule is returned for an
                // existing item; a missing item is created with a server-generated revision id.
                ModelObjectProxy productItem = TcUQueryUtil.findItemByIdAndType(session, nxProductType,
                        configurationCreateItemType);
                if(productItem!=null)
                {
                    ModelObjectProxy rr = session.getCache().getModelObjectProxy(revisionRuleUid);
                    returnObject = TcUStructureUtil.getConfiguredRevision(session, productItem, rr);
                }
                else if(createIfNotExitst)
                {
                    // creates the nxProductType and a valid configurationCreateRevisionType
                    String defaultInitiable = TcUItemUtil.generateRevisionId(session, null, settings.getConfigurationCreateItemType());
                    returnObject = createConfigurationContext(session, configurationCreateItemType, nxProductType,
                            configurationName, configurationDescription == null ? "" : configurationDescription,
                            defaultInitiable, null, true /* positionBiasedVariantAvailable */);
                }
            }
            else if (!StringUtil.isNullOrEmpty(nxProductType))
            {
                // With only an item id, the last entry of revision_list is returned.
                ModelObjectProxy productItem = TcUQueryUtil.findItemByIdAndType(session, nxProductType,
                        configurationCreateItemType);
                if (productItem != null)
                {
                    // just take latest revision
                    String[] props =
                    { "revision_list" };
                    TcUPropertyUtil.loadProperties(session, productItem, props);
                    ModelObjectProxy[] revisions = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, productItem,
                            "revision_list");
                    returnObject = revisions[revisions.length - 1]; // take the latest revision
                }
                else if(createIfNotExitst)
                {
                    // creates the nxProductType and a valid configurationCreateRevisionType
                    String defaultInitiable = TcUItemUtil.generateRevisionId(session, null, settings.getConfigurationCreateItemType());
                    returnObject = createConfigurationContext(session, configurationCreateItemType, nxProductType,
                            configurationName, configurationDescription == null ? "" : configurationDescription,
                            defaultInitiable, null, true /* positionBiasedVariantAvailable */);
                }
            }
            return returnObject;
        }
        catch (TcException e)
        {
            // TcException is rethrown after a short log; anything else is wrapped with the "get
            // the configuration object" message.
            LOG.error("Failed to get the configuration object: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            LOG.error("Failed to get the configuration object: " + e.getMessage(), e);
            throw new TcException("Failed to get the configuration object: " + e.getMessage(), e);
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.getConfigurationObject");
        }
    }

    /**
     * Applies variant conditions and date effectivities to the structures of imported items. Only
     * items that are ModelObjectProxy instances are processed. For each, the config items of the
     * referenced models are resolved and checked against the item's relation, a BOM window is
     * opened and fully expanded, and handleExpandRecursive writes the data per BOM line. Every
     * opened window is closed in the finally block, even on failure.
     */
    public static void updateEffectivities(Session session,
                                           List<IPdmModelObject> atifImportItems,
                                           Map<String, XpdmXmlVariant[]> variants,
                                           Map<String, String> namespaces,
                                           Map<String, EvolutionDateCondition[]> evolutions)
        throws TcException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.updateEffectivities");
        try
        {
            Teamcenter.ConfigurationImport settings = Settings.get().getTeamcenter().getConfigurationImport();
            StructureManagementService smservice = StructureManagementService.getService(session.getConnection());
            List<ModelObject> openedBomWindows = new ArrayList<>();
            try
            {
                for (IPdmModelObject atifImportItem : atifImportItems)
                {
                    if (atifImportItem instanceof ModelObjectProxy)
                    {
                        // The namespace map is per imported item and merges the families of every
                        // perspective found for it; a family id present in several perspectives
                        // keeps the last namespace read.
                        Map<String, String> familyNamespaceMap = new HashMap<>();
                        TcUPropertyUtil.loadProperties(session, ((ModelObjectProxy) atifImportItem),
                                new String[] { "item_id", "item_revision_id", "items_tag" });
                        // The root key has the form item_id---revision_id, e.g. "ASM1---A";
                        // handleExpandRecursive extends it per child.
                        String key = TcUPropertyUtil.getPropertyStringValue(session, ((ModelObjectProxy) atifImportItem),
                                "item_id")
                                + "---" + TcUPropertyUtil.getPropertyStringValue(session,
                                        ((ModelObjectProxy) atifImportItem), "item_revision_id");
                        ModelObjectProxy nxProductItem = null;
                        Map<String, ModelObjectProxy> itemMap = new HashMap<>();
                        Map<String, ModelObjectProxy> configPerspectiveMap = new HashMap<>();
                        for (String key2 : variants.keySet())
                        {
                            // Only variant entries below this root, i.e. keys starting with
                            // "ASM1---A@@@", are used to find the models involved.
                            if (key2.startsWith(key + "@@@"))
                            {
                                XpdmXmlVariant[] vars = variants.get(key2);
                                if (vars != null && vars.length > 0)
                                {
                                    ModelObjectProxy configPerspective = null;

                                    // Each model name is resolved once per item; the cached
                                    // perspective is reused for further keys of the same model.
                                    if (configPerspectiveMap.containsKey(vars[0].modelName))
                                    {
                                        configPerspective = configPerspectiveMap.get(vars[0].modelName);
                                    }
                                    else
                                    {
                                        // get product mapping
                                        final String configurationCreateItemType = settings.getConfigurationCreateItemType();
                                        // namespaces maps a model name to the item id of its
                                        // configuration item, which is looked up with the
                                        // configured item type.
                                        final String productTypeFromGermanyConfContext = namespaces.get(vars[0].modelName);
                                        ModelObjectProxy configurationData = TcUQueryUtil.findItemByIdAndType(session,
                                                productTypeFromGermanyConfContext, configurationCreateItemType);
                                        if (configurationData == null)
                                        {
                                            String errorMsg = "Failed to find Configuration Item with Item Id "
                                                    + productTypeFromGermanyConfContext + " of type "
                                                    + configurationCreateItemType + "\n" + "Failed to create Effectivities.";
                                            throw new TcException(errorMsg);
                                        }
                                        // Relates the config item to the assembly if it has none,
                                        // and throws if a different one is related, before any
                                        // condition is written.
                                        verifyAndRelateConfigurationContextOnAssembly(session, ((ModelObjectProxy) atifImportItem), configurationData);
                                        configPerspective = getConfigPerspective(session, configurationData);
                                        itemMap.put(vars[0].modelName, configurationData);
                                        configPerspectiveMap.put(vars[0].modelName, configPerspective);
                                    }

                                    String[] props = new String[] { "cfg0OptionFamilies" };
                                    TcUPropertyUtil.loadProperties(session, configPerspective, props);
                                    ModelObjectProxy[] familyObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, configPerspective, "cfg0OptionFamilies");
                                    String perspectiveProp[] = new String[] { "cfg0ObjectId", "cfg0FamilyNamespace" };
                                    TcUPropertyUtil.loadProperties(session, familyObjects, perspectiveProp);
                                    for (ModelObjectProxy f : familyObjects)
                                    {
                                        familyNamespaceMap.put(TcUPropertyUtil.getPropertyStringValue(session, f, "cfg0ObjectId"), TcUPropertyUtil.getPropertyStringValue(session, f, "cfg0FamilyNamespace"));
                                        
                                    }
                                }
                            }
                        }

                        if (!itemMap.isEmpty())
                        {
                            final Collection<ModelObjectProxy> itemCollection = itemMap.values();
                            final Iterator<ModelObjectProxy> itemItr = itemCollection.iterator();
                            // With several models, one config item is picked from a HashMap, so
                            // which one is not defined; it is used for the relation check during
                            // recursion.
                            nxProductItem = itemItr.next();
                        }
                        //
                        // open the BOMwindow for modelObject
                        ModelObject modelObject = TcUStructureUtil.openBomWindow(session, smservice, ((ModelObjectProxy) atifImportItem), openedBomWindows, settings != null
                                ? settings.getRevisionRuleForVariants()
                                : null);
                        if (modelObject == null)
                        {
                            LOG.info("specified bom line not found");
                            throw new TcException("failed to open bom window for [" + atifImportItem + "]");
                        }
                        
                        // The whole structure is expanded once; the recursion only searches this
                        // result and makes no further expand calls.
                        ExpandOutput[] expOutput = TcUStructureUtil.expandAllLevels(session, smservice, modelObject);
                        if (expOutput != null)
                        {
                            handleExpandRecursive(session, atifImportItem, expOutput, variants, namespaces, evolutions, key,
                                    familyNamespaceMap, settings, nxProductItem);
                        }
                    }
                }
            }
            finally
            {
                if(LOG.isTraceEnabled())
                {
                    LOG.trace("closing bom windows (" + openedBomWindows.size() + ")");
                }
                // Windows are closed together after all items, so one failed item still gets every
                // window opened so far closed.
                if (!openedBomWindows.isEmpty())
                {
                    smservice.closeBOMWindows(openedBomWindows.toArray(new ModelObject[] {}));
                }
            }
        }
        catch (TcException e)
        {
            // TcException is rethrown after a short log; other exceptions are wrapped with the
            // "update effectivities" message.
            LOG.error("Failed to update effectivities: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            LOG.error("Failed to update effectivities: " + e.getMessage(), e);
            throw new TcException("Failed to update effectivities: " + e.getMessage(), e);
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.updateEffectivities");
        }
    }

   // if there is no ConfigurationItem related to the assembly item, relate the given one
   // if the same ConfigurationItem is already related, use that
   // if a different ConfigurationItem is already related, fail the import
   private static void verifyAndRelateConfigurationContextOnAssembly(Session session, 
           ModelObjectProxy atifAssemblyImportItem, 
           ModelObjectProxy configItemToRelate) throws TcException
   {
       // Only the first related context is compared, with equals; a match leaves the relation as
       // is and a mismatch aborts the whole effectivity update.
       Tasklogger.startFunction("TcUProductConfigurationUtil.verifyAndRelateConfigurationContextOnAssembly");
       // get item of belonging revision for Smc0HasVariantConfigContext property
       ModelObjectProxy assemblyItem = TcUPropertyUtil.getPropertyModelObjectValue(session, atifAssemblyImportItem,
               "items_tag");
       ModelObjectProxy[] configuredItems = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, assemblyItem, "Smc0HasVariantConfigContext");
       // A null or empty relation list means the assembly item has no context yet, so the relation
       // is created.
       if(configuredItems == null || configuredItems.length < 1) // assembly is not configured?
       {
           TcUStructureUtil.createGRMRelations(session, assemblyItem, new ModelObjectProxy[] { configItemToRelate },
                   "Smc0HasVariantConfigContext");
       }
       else // we have configured item(s)
       {
           // check if same like required ?
           if(!configuredItems[0].equals(configItemToRelate)) {
               String errorMsg = "A different Configuration Item (" + configuredItems[0] + ") is related to ("
                       + assemblyItem + ") instead of (" + configItemToRelate + ") \n"
                       + "Failed to create Effectivities.";
               throw new TcException(errorMsg);
           }
       }
       
       Tasklogger.endFunction("TcUProductConfigurationUtil.verifyAndRelateConfigurationContextOnAssembly");
   }
    
    private static void handleExpandRecursive(Session session,
                                              IPdmModelObject atifImportItem,
                                              ExpandOutput[] expOutput,
                                              Map<String, XpdmXmlVariant[]> variants,
                                              Map<String, String> namespaces,
                                              Map<String, EvolutionDateCondition[]> evolutions,
                                              String key,
                                              Map<String, String> familyNamespaceMap,
                                              Teamcenter.ConfigurationImport settings,
                                              ModelObjectProxy nxProductItem)
        throws TcException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.handleExpandRecursive");
        try
        {
            if (atifImportItem instanceof ModelObjectProxy)
            {
                for (ExpandOutput out : expOutput)
                {
                    // Only outputs whose parent revision is the current item are expanded here.
                    if (out.parentRevision instanceof ModelObjectProxy
                            && ((ModelObjectProxy) out.parentRevision).equals((ModelObjectProxy) atifImportItem))
                    {
                        for (String cid : out.childInstanceIds)
                        {
                            for (ExpandOutput out2 : expOutput)
                            {
                                // Each child instance id is matched against every output's
                                // parentInstanceId, a full scan per child, to find the child's own
                                // output.
                                if (out2.parentInstanceId.equals(cid))
                                {
                                    if ((out2.parentRevision instanceof ModelObjectProxy)
                                            && (out2.parentInstance instanceof ModelObjectProxy))
                                    {
                                        ModelObjectProxy parentBomviewRevision = (ModelObjectProxy) out2.parentInstance;
                                        // The instance name for the key is the first name returned
                                        // for the child line.
                                        String[] instanceNames = TcUStructureUtil.getInstanceNames(session, new ModelObjectProxy[]
                                        { parentBomviewRevision });
                                        ModelObjectProxy assemblyItemRevision = (ModelObjectProxy) out2.parentRevision;
                                        String[] revProps =
                                        { "item_id", "item_revision_id" };
                                        TcUPropertyUtil.loadProperties(session, assemblyItemRevision, revProps);
                                        String newKey = key + "@@@" + instanceNames[0]
                                                + "@@"
                                                + TcUPropertyUtil.getPropertyStringValue(session, assemblyItemRevision,
                                                        "item_id")
                                                + "---" + TcUPropertyUtil.getPropertyStringValue(session,
                                                        assemblyItemRevision, "item_revision_id");
                                        if (variants.containsKey(newKey))
                                        {
                                            // The BOM line is taken from the session cache by the
                                            // child's parentInstanceId uid.
                                            ModelObjectProxy bomLineProxy = new ModelObjectProxy(session,
                                                    session.getCache().getModelObject(out2.parentInstanceId));
                                            if (bomLineProxy != null)
                                            {
                                                XpdmXmlVariant[] variantArray = variants.get(newKey);
                                                if (variantArray != null && variantArray.length > 0)
                                                {
                                                    List<VariantCondInfo[]> variantCondInfoList = new ArrayList<>();
                                                    for (XpdmXmlVariant var : variantArray)
                                                    {
                                                        // find out prefix (product/data type) for current model name and item
                                                        String prefix = namespaces.get(var.modelName);
                                                        // Each variant is turned into condition infos with
                                                        // the namespace of its own model; empty results are
                                                        // not collected.
                                                        VariantCondInfo[] variantCondInfo = new VariantInfoUtil().getCondInfoFromVariantInfo(Settings.get(), var, prefix);
                                                        if (variantCondInfo != null && variantCondInfo.length > 0)
                                                        {
                                                            variantCondInfoList.add(variantCondInfo);
                                                        }
                                                    }
                                                    // ensure the Smc0HasVariantConfigContext relation exists
                                                    if(!variantCondInfoList.isEmpty()) { // it is required
                                                        // The relation check only runs when at least one
                                                        // condition was produced, using the config item
                                                        // chosen by updateEffectivities.
                                                        verifyAndRelateConfigurationContextOnAssembly(session, (ModelObjectProxy) atifImportItem, nxProductItem);
                                                    }
                                                    // Called even when no conditions were produced;
                                                    // updateVariantInfo then compares the merged result
                                                    // with bl_formula.
                                                    updateVariantInfo(session, bomLineProxy, variantCondInfoList, familyNamespaceMap);
                                                }
                                            }
                                        }
                                        if (evolutions.containsKey(newKey))
                                        {
                                            ModelObjectProxy bomLineProxy = new ModelObjectProxy(session,
                                                    session.getCache().getModelObject(out2.parentInstanceId));
                                            if (bomLineProxy != null)
                                            {
                                                EvolutionDateCondition[] dateCondition = evolutions.get(newKey);
                                                // Defaults are the JVM time zone and base date
                                                // "1970-01-01". With settings present, the base date
                                                // is replaced by the configured value whatever it
                                                // is, and the time zone only when a non-empty name
                                                // is configured.
                                                TimeZone timeZone = TimeZone.getDefault();
                                                String baseDateString = "1970-01-01";
                                                if (settings != null)
                                                {
                                                    baseDateString = settings.getOccurrenceEffectivityStartDateINF();
                                                    String timeZoneStr = settings.getOccurrenceEffectivityTimeZone();
                                                    if (!StringUtil.isNullOrEmpty(timeZoneStr))
                                                    {
                                                        timeZone = TimeZone.getTimeZone(timeZoneStr);
                                                    }
                                                }
                                                updateDateConditions(session, bomLineProxy, dateCondition,
                                                        baseDateString, timeZone);
                                            }
                                        }
                                        // The recursion runs for every child whether or not its
                                        // key matched, so deeper lines with entries are still
                                        // reached.
                                        handleExpandRecursive(session, assemblyItemRevision, expOutput, variants, namespaces, evolutions, newKey, familyNamespaceMap, settings, nxProductItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (TcException e)
        {
            LOG.error("Failed to update effectivities: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            LOG.error("Failed to update effectivities: " + e.getMessage(), e);
            throw new TcException("Failed to update effectivities: " + e.getMessage(), e);
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.handleExpandRecursive");
        }
    }

    /**
     * Replaces all occurrence effectivities of a BOM line: existing ones are removed first, so new
     * conditions never pile up on old ones. Then effectivities are created from the conditions,
     * base date and time zone.
     */
    private static void updateDateConditions(
            Session session,
            ModelObjectProxy bomLineProxy,
            EvolutionDateCondition[] conditions,
            String baseDateStr,
            final TimeZone timeZone)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.updateDateConditions");
        // remove existing occurrence effectivities of the bomline
        final String bomlineProp = "bl_occ_effectivity";
        String[] props = {bomlineProp};
        TcUPropertyUtil.loadProperties(session, bomLineProxy, props);
        ModelObjectProxy[] occurrenceEffectivity = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, bomLineProxy, bomlineProp);
        
        if (occurrenceEffectivity != null && occurrenceEffectivity.length > 0)
        {
            TcUStructureUtil.removeOccurrenceEffectivities(session, bomLineProxy, occurrenceEffectivity);
        }
        TcUStructureUtil.createOccurrenceEffectivities(session, bomLineProxy, conditions, baseDateStr, timeZone);
        Tasklogger.endFunction("TcUProductConfigurationUtil.updateDateConditions");
    }

    /**
     * Writes a merged variant condition to a BOM line's bl_formula only when it differs from what
     * the line shows. The current displayable value is compared with the generated display form;
     * only on a difference is the "&"/"|" form written, and the merged infos are dumped to the
     * log.
     */
    private static void updateVariantInfo(Session session,
                                           ModelObjectProxy bomLineProxy,
                                           List<VariantCondInfo[]> listVariantCondInfo,
                                           Map<String, String> variantNamespaceMap)
        throws TcException
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.updateVariantInfo");
        final String blFormula = "bl_formula";
        String[] props = { blFormula };
        TcUPropertyUtil.loadProperties(session, bomLineProxy, props);
        String variantCondition = TcUPropertyUtil.getPropertyDisplayableValue(session, bomLineProxy, blFormula);
        VariantInfoUtil variantInfoUtil = new VariantInfoUtil();
        // Conditions from several variants are merged into one ordered array before building the
        // strings.
        VariantCondInfo[] consInfoExaminer = variantInfoUtil.mergevariantCondInfos(listVariantCondInfo);
        String[] stringConditions = getVariantConditionString(consInfoExaminer, variantNamespaceMap);
        LOG.debug("variantCondition in TC Display Value  : " + variantCondition);
        LOG.debug("variantConditionFromList Display Value: " + stringConditions[0]);
        LOG.debug("variantConditionFromList Actual Value : " + stringConditions[1]);
        // A missing formula (null) always leads to a write; an equal display value skips it,
        // avoiding needless modifications.
        if (variantCondition == null || !variantCondition.equals(stringConditions[0]))
        {
            variantInfoUtil.dumpVariantInfo(LOG, consInfoExaminer);
            TcUPropertyUtil.setProperties(session, bomLineProxy, new String[] { blFormula }, new String[] { stringConditions[1] });
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.updateVariantInfo");
    }

    /**
     * Builds two forms of one condition from an ordered array of terms and bracket markers: [0]
     * keeps join operators as given (e.g. "AND"), [1] turns AND and OR, case-insensitively, into
     * "&" and "|". Each term is "[namespace]option = value", or " !=  " for any operator other
     * than EQ. Names and values containing a space are single-quoted, and a null array gives two
     * empty strings.
     */
    private static String[] getVariantConditionString(final VariantCondInfo[] conditionArray,
                                                      final Map<String, String> variantNamespaceMap)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getVariantConditionString");
        StringBuilder operatorStringBuilder = new StringBuilder();
        StringBuilder variantConditionsNamespaceizedOriginal = new StringBuilder();
        if (conditionArray != null)
        {
            boolean isFirst = true;
            for (int i = 0; i < conditionArray.length; i++)
            {
                VariantCondInfo info = conditionArray[i];
                if (info.joinOperator.equals("OPEN_BRACKET"))
                {
                    String jop = null;
                    // The join operator before "(" is emitted only when the previous entry is not
                    // itself "(": it is taken from the next entry that is not an OPEN_BRACKET,
                    // which is a term or a CLOSE_BRACKET.
                    if (i > 0 && !conditionArray[i - 1].joinOperator.equals("OPEN_BRACKET"))
                    {
                        // Example: entries OPEN, Color=Red, Size=L (join OR), CLOSE, OPEN,
                        // Trim=Sport (join AND), CLOSE give "([P]Color = Red OR [P]Size = L) AND
                        // ([P]Trim = Sport)" and "([P]Color = Red | [P]Size = L) & ([P]Trim =
                        // Sport)".
                        for (int j = i + 1; j < conditionArray.length && jop == null; j++)
                        {
                            VariantCondInfo info2 = conditionArray[j];
                            if (!info2.joinOperator.equals("OPEN_BRACKET"))
                            {
                                jop = info2.joinOperator;
                            }
                        }
                    }
                    if (jop != null)
                    {
                        operatorStringBuilder.append(" ").append(jop).append(" ");
                        if (jop.trim().toUpperCase().contentEquals("AND"))
                            variantConditionsNamespaceizedOriginal.append(" & ");
                        else if (jop.trim().toUpperCase().contentEquals("OR"))
                            variantConditionsNamespaceizedOriginal.append(" | ");
                        else
                            variantConditionsNamespaceizedOriginal.append(" ").append(jop).append(" ");
                    }
                    operatorStringBuilder.append("(");
                    variantConditionsNamespaceizedOriginal.append("(");
                }
                else if (info.joinOperator.equals("CLOSE_BRACKET"))
                {
                    operatorStringBuilder.append(")");
                    variantConditionsNamespaceizedOriginal.append(")");
                }
                else
                {
                    // The first term never gets an operator; later terms get their own join
                    // operator unless they directly follow "(", where the operator was already
                    // written before the bracket.
                    if (!isFirst)
                    {
                        if (i > 0 && !conditionArray[i - 1].joinOperator.equals("OPEN_BRACKET"))
                        {
                            operatorStringBuilder.append(" ").append(info.joinOperator).append(" ");
                            if (info.joinOperator.trim().toUpperCase().contentEquals("AND"))
                                variantConditionsNamespaceizedOriginal.append(" & ");
                            else if (info.joinOperator.trim().toUpperCase().contentEquals("OR"))
                                variantConditionsNamespaceizedOriginal.append(" | ");
                            else
                                variantConditionsNamespaceizedOriginal.append(" ").append(info.joinOperator).append(" ");
                        }
                    }
                    else
                    {
                        isFirst = false;
                    }
                    // The namespace comes from the family namespace map by option name; an unknown
                    // option prints "[null]".
                    operatorStringBuilder.append("[").append(variantNamespaceMap.get(info.optionName)).append("]");
                    variantConditionsNamespaceizedOriginal.append("[").append(variantNamespaceMap.get(info.optionName)).append("]");
                    if (info.optionName.contains(" "))
                    {
                        operatorStringBuilder.append('\'');
                        variantConditionsNamespaceizedOriginal.append('\'');
                    }
                    operatorStringBuilder.append(info.optionName);
                    variantConditionsNamespaceizedOriginal.append(info.optionName);
                    if (info.optionName.contains(" "))
                    {
                        operatorStringBuilder.append('\'');
                        variantConditionsNamespaceizedOriginal.append('\'');
                    }
                    operatorStringBuilder.append(info.compOperator.equals("EQ") ? " = " : " !=  ");
                    variantConditionsNamespaceizedOriginal.append(info.compOperator.equals("EQ") ? " = " : " !=  ");
                    if (info.value.contains(" "))
                    {
                        operatorStringBuilder.append('\'');
                        variantConditionsNamespaceizedOriginal.append('\'');
                    }
                    operatorStringBuilder.append(info.value);
                    variantConditionsNamespaceizedOriginal.append(info.value);
                    if (info.value.contains(" "))
                    {
                        operatorStringBuilder.append('\'');
                        variantConditionsNamespaceizedOriginal.append('\'');
                    }
                }
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getVariantConditionString");
        return new String[] { operatorStringBuilder.toString(), variantConditionsNamespaceizedOriginal.toString() };
    }

    /**
     * 
     * @param session
     * @param boName - config context bo type
     * @param productType - item id of the config context
     * @param productName - name of the config context
     * @param productDescription - description of the config context
     * @param revisionId - rev of new config context
     * @param itemParent - folder the config context will be attached to (could be null)
     * @param hasPositionBiasedVariantAvailable - set this prop accordingly
     * @return the revision of the created configuration context object
     */
    public static ModelObjectProxy createConfigurationContext(Session session,
                                                              String boName,
                                                              String productType,
                                                              String productName,
                                                              String productDescription,
                                                              String revisionId,
                                                              ModelObjectProxy itemParent,
                                                              boolean hasPositionBiasedVariantAvailable)
        throws TcException, ServiceException
    { 
        // Creates a configuration context item with its revision in one createObjects call, using
        // a compound "revision" input. If itemParent is a Folder it also puts the new item into it
        // via a contents relation. Returns a proxy for the created revision.
        Tasklogger.startFunction("TcUProductConfigurationUtil.createConfigurationContext");
        try
        {
            if(LOG.isDebugEnabled()) {
                LOG.debug("createConfigurationContext [" + boName + "] [" + productType + "] [" +
                        productName + "] [" + productDescription + "] [" + revisionId + "] [" + itemParent + "]");
                }
            CreateIn[] createIn = new CreateIn[1]; // only one Object should be created
            CreateIn obj = new CreateIn();
            createIn[0] = obj;
            obj.data.boName = boName;
            // A fixed client id is enough because exactly one object is requested.
            obj.clientId = "TCI.CreateConfigurationContextItem";
            // item
            obj.data.stringProps = new HashMap<>();
            obj.data.stringProps.put("item_id", productType);
            obj.data.stringProps.put("fnd0RevisionId", revisionId);
            obj.data.stringProps.put("object_name", productName);
            obj.data.stringProps.put("object_desc", productDescription);
            // general
            obj.data.boolProps = new HashMap<>();
            // cfg0PosBiasedVariantAvail is set on the item from the flag; all callers in this
            // class pass true.
            obj.data.boolProps.put("cfg0PosBiasedVariantAvail", hasPositionBiasedVariantAvailable);
            // revision
            CreateInput ar1 = new CreateInput();
            // The revision type is derived from boName instead of being left to the server's
            // choice of revision type.
            ar1.boName = boName + "Revision"; // according to preferences some types could be ambiguous, so take specified
                                              // type +"Revision"
            ar1.stringProps = new HashMap<>();
            ar1.stringProps.put("item_revision_id", revisionId);
            ar1.stringProps.put("object_name", productName);
            ar1.stringProps.put("object_desc", productDescription);
            obj.data.compoundCreateInput = new HashMap<>();
            obj.data.compoundCreateInput.put("revision", new CreateInput[]
            { ar1 });
    
            CreateResponse cr = DataManagementService.getService(session.getConnection()).createObjects(createIn);
            String outputErrorMessage = ServiceDataHelper.outputErrors(LOG, cr.serviceData);
    
            // An empty output throws, with the collected service error text appended when there is
            // any; partial errors on a non-empty output are only logged.
            if (cr.serviceData == null || cr.output == null || cr.output.length <= 0)
            {
                String errorMsg = "Could not create Configuration Context Item [" + boName + "][" + productType + "][" + revisionId + "]";
                if(!StringUtil.isNullOrEmpty(outputErrorMessage)) {
                    errorMsg += " : " + outputErrorMessage;
                }
                throw new TcException(errorMsg);
            }
    
            ModelObject configurationItem = null;
            ModelObject configurationItemRevision = null;
            
            for (ModelObject mo : cr.output[0].objects)
            {
                Type type = mo.getTypeObject();
                // The objects of the single output are told apart by type; the item check runs
                // first for each object.
                if(type.isInstanceOf(boName)) // get configContext item
                    configurationItem = mo;
                else if (type.isInstanceOf(boName + "Revision")) // get configContext revision
                    configurationItemRevision = mo;
            }
    
            if(configurationItem != null)
            {
                String homeFolderUid = "";
                // The folder relation is only created when itemParent is of type Folder; null or
                // another type leaves the item unfiled.
                if (TcUTypeUtil.isTypeOf(session, itemParent, "Folder"))
                {
                    TcUStructureUtil.createGRMRelation(session, itemParent, new ModelObjectProxy(session, configurationItem), "contents");
                }
            }
            
            return new ModelObjectProxy(session, configurationItemRevision);
        }        
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.createConfigurationContext");
        }
    }

    /**
     * Reads the perspective without touching its revision rule.
     */
    public static ModelObjectProxy getConfigPerspective(Session session, ModelObjectProxy configItem)
    {
        return getConfigPerspective(session, configItem, null, null);
    }

    /**
     * Reads the perspective and sets revisionRuleMO on it when that rule is non-null, without a
     * rule date.
     */
    public static ModelObjectProxy getConfigPerspective(Session session, ModelObjectProxy configItem, ModelObjectProxy revisionRuleMO)
    {
        return getConfigPerspective(session, configItem, revisionRuleMO, null);
    }

    /**
     * Reads cfg0ConfigPerspective of a configuration item. With a revision rule given, it first
     * sets rule_date on the rule (when a date is given) and then writes the rule's uid to the
     * perspective's cfg0RevisionRule, so reading has server-side side effects. A TcException is
     * printed, and the perspective read so far, possibly null, is returned.
     */
    public static ModelObjectProxy getConfigPerspective(Session session, ModelObjectProxy configItem,
            ModelObjectProxy revisionRuleMO, Calendar rule_date)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getConfigPerspective");
        @SuppressWarnings("unused")
        ModelObject[] loadModelObjects;
        ModelObjectProxy configPerspective = null;
        try
        {
            loadModelObjects = new ModelObject[1];
            loadModelObjects[0] = session.getCache().getModelObject(configItem);
            TcUPropertyUtil.loadProperty(session, configItem, "cfg0ConfigPerspective");
            configPerspective = TcUPropertyUtil.getPropertyModelObjectValue(session, configItem, "cfg0ConfigPerspective");
            // the revision rule gets the rule date before it is set on the config perspective
            if (revisionRuleMO != null) 
            {
                // The date goes onto the revision rule before the rule is bound to the
                // perspective.
                if (rule_date != null)
                {
                    String ruleDate = getISODateWithTimeZoneInfo(rule_date.getTime());    
                    TcUPropertyUtil.setProperties(session, revisionRuleMO, new String[]{"rule_date"}, new String[]{ruleDate});
                }
                //set Revisionrule to configProspective
                TcUPropertyUtil.setProperties(session, configPerspective, new String[]{"cfg0RevisionRule"}, new String[]{revisionRuleMO.getUid()});
            }
        }
        catch (TcException e)
        {
            e.printStackTrace();
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.getConfigPerspective");
        }
        return configPerspective;
    }

    /**
     * Formats a date as local time "yyyy-MM-dd'T'HH:mm:ss" in the JVM time zone, followed by the
     * zone offset as +HH:mm or -HH:mm. The sign comes from the raw offset; the size uses getOffset
     * at that instant, so daylight saving time is included. Example: a zone with raw offset +1h in
     * summer gives getOffset 7200000 ms and the suffix "+02:00", e.g. "...T14:30:00+02:00".
     */
    public static String getISODateWithTimeZoneInfo(final Date curDate)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getISODateWithTimeZoneInfo");
        String ret = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder tzBuffer = new StringBuilder();
        TimeZone curTimeZone = TimeZone.getDefault();
        if (curTimeZone.getRawOffset() < 0)
        {
            tzBuffer.append("-");
        }
        else
            tzBuffer.append("+");
        
        // The absolute offset in milliseconds is printed as a GMT time of day, e.g. 18000000 ms
        // prints "05:00"; this works because offsets stay below 24 hours.
        tzBuffer.append(sdf.format(new Date(Math.abs(curTimeZone.getOffset(curDate.getTime())))));
        Tasklogger.endFunction("TcUProductConfigurationUtil.getISODateWithTimeZoneInfo");
        return (ret + tzBuffer);
    }

    /**
     * Builds one Cfg0LiteralOptionValue create input per value for an existing family. Each value
     * is its own client id, object_name and cfg0ObjectId, and cfg0OptionFamily points to the
     * family. cfg0ProductItems is set only when nxProductType is non-null. Repeated values give
     * repeated client ids.
     */
    public static CreateIn[] getOptionValueCreateInput(
            Session session,
            ModelObjectProxy nxProductType,
            ModelObjectProxy family,
            String[] values)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getOptionValueCreateInput");
        CreateIn[] valuesCreateIn = new CreateIn[values.length];
        for (int i = 0; i < values.length; i++)
        {
            CreateIn currentCreateIn = new CreateIn();
            currentCreateIn.clientId = values[i];
            currentCreateIn.data.boName = "Cfg0LiteralOptionValue";
            currentCreateIn.data.stringProps = new HashMap<>();
            currentCreateIn.data.stringProps.put("object_name", values[i]);
            currentCreateIn.data.stringProps.put("cfg0ObjectId", values[i]);
            currentCreateIn.data.stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);
            currentCreateIn.data.intProps = new HashMap<>();
            currentCreateIn.data.tagProps = new HashMap<>();
            // Unlike the compound inputs of a new family, these values name their family
            // explicitly, since they are created apart from it.
            currentCreateIn.data.tagProps.put("cfg0OptionFamily", session.getCache().getModelObject(family));
            if (nxProductType != null)
            {
                currentCreateIn.data.tagArrayProps = new HashMap<>();
                currentCreateIn.data.tagArrayProps.put("cfg0ProductItems", new ModelObject[]
                {session.getCache().getModelObject(nxProductType)});
            }
            valuesCreateIn[i] = currentCreateIn;
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getOptionValueCreateInput");
        return valuesCreateIn;
    }

    /**
     * Builds the create input for one new Cfg0LiteralValueFamily with client id "Family_" plus the
     * name, the given namespace and value data type, and its values as compound "cfg0OptionValues"
     * inputs. Without boolProps the family is single-select, discretionary and without free-form
     * values; a supplied map is stored as that same map object.
     */
    public static CreateIn getOptionFamilyCreateInput(Session session,
    		ModelObjectProxy nxProductType,
                                                      String projectid,
                                                      String optionFamilyName,
                                                      String[] values,
                                                      String valueType,
                                                      HashMap<String, Boolean> boolProps)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getOptionFamilyCreateInput");
        // A null cache lookup leaves cfg0ProductItems unset on the family and on its values.
        ModelObject nxProductTypeObject = session.getCache().getModelObject(nxProductType);
        CreateIn familyCreateIn = new CreateIn();
        familyCreateIn.clientId = "Family_" + optionFamilyName;
        familyCreateIn.data.boName = "Cfg0LiteralValueFamily";
        familyCreateIn.data.stringProps = new HashMap<>();
        familyCreateIn.data.stringProps.put("cfg0ObjectId", optionFamilyName);
        familyCreateIn.data.stringProps.put("object_name", optionFamilyName);
        familyCreateIn.data.stringProps.put("cfg0FamilyNamespace", projectid);
        familyCreateIn.data.stringProps.put("cfg0ValueDataType", valueType);
        familyCreateIn.data.stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);
        if (nxProductTypeObject != null)
        {
            familyCreateIn.data.tagArrayProps = new HashMap<>();
            familyCreateIn.data.tagArrayProps.put("cfg0ProductItems", new ModelObject[]
            {nxProductTypeObject});
        }
        if (boolProps == null || boolProps.isEmpty())
        {
            familyCreateIn.data.boolProps = new HashMap<>();
            familyCreateIn.data.boolProps.put("cfg0HasFreeFormValues", false);
            familyCreateIn.data.boolProps.put("cfg0IsMultiselect", false);
            familyCreateIn.data.boolProps.put("cfg0IsDiscretionary", true);
        }
        else
        {
            familyCreateIn.data.boolProps = boolProps;
        }
        CreateInput[] valueCreateIn = getOptionValueCompoundCreateInput(session, nxProductTypeObject, values);
        familyCreateIn.data.compoundCreateInput.put("cfg0OptionValues", valueCreateIn);
        Tasklogger.endFunction("TcUProductConfigurationUtil.getOptionFamilyCreateInput");
        return familyCreateIn;
    }

    /**
     * Builds compound value inputs for a family create; each value's name is its object_name and
     * cfg0ObjectId. The family link comes from the enclosing compound create, so no
     * cfg0OptionFamily is set here.
     */
    public static CreateInput[] getOptionValueCompoundCreateInput(
            Session session,
            ModelObject nxProductType,
            String[] values)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getOptionValueCompoundCreateInput");
        CreateInput[] valueCreateIn = new CreateInput[values.length];
        for (int i = 0; i < values.length; i++)
        {
            valueCreateIn[i] = new CreateInput();
            valueCreateIn[i].boName = "Cfg0LiteralOptionValue";
            valueCreateIn[i].stringProps = new HashMap<>();
            valueCreateIn[i].stringProps.put("object_name", values[i]);
            valueCreateIn[i].stringProps.put("cfg0ObjectId", values[i]);
            valueCreateIn[i].stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);

            valueCreateIn[i].intProps = new HashMap<>();
            if (nxProductType != null)
            {
                valueCreateIn[i].tagArrayProps = new HashMap<>();
                valueCreateIn[i].tagArrayProps.put("cfg0ProductItems", new ModelObject[]
                { nxProductType });
            }
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getOptionValueCompoundCreateInput");
        return valueCreateIn;
    }

    // CreateIn for method addFeatures
    public static CreateIn[] getAllocationCreateInputForFeatures(Session session,
            ModelObjectProxy nxProductType,
            ModelObjectProxy[] options,
            String[] values,
            ModelObjectProxy parent)
    {
        // Builds allocation inputs for option values and points each one's cfg0Allocation at the
        // parent family allocation. Both addFeatures and addFamiliesAndFeatures use it.
        Tasklogger.startFunction("TcUProductConfigurationUtil.getAllocationCreateInputForFeatures");
        CreateIn[] allocationCreateIn = getAllocationCreateInput(session, nxProductType, options, values);
        ModelObject parentObject = session.getCache().getModelObject(parent);
        for (int x = 0; x < allocationCreateIn.length; x++)
        {
            // The tagProps map was created by getAllocationCreateInput, so adding the parent link
            // here only extends it.
            allocationCreateIn[x].data.tagProps.put("cfg0Allocation", parentObject);
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getAllocationCreateInputForFeatures");
        return allocationCreateIn;
    }

    /**
     * Builds one Cfg0Allocation input per target. It copies the target's cfg0ObjectId into
     * object_name and cfg0ObjectId, uses values[i] as client id and sets cfg0Protection to 0 with
     * target and product item tags. values must have at least as many entries as families.
     */
    public static CreateIn[] getAllocationCreateInput(
            Session session,
            ModelObjectProxy nxProductType,
            ModelObjectProxy[] families,
            String[] values)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getAllocationCreateInput");
        ModelObject nxProductTypeObject = session.getCache().getModelObject(nxProductType);
        CreateIn[] allocationCreateIn = new CreateIn[families.length];
        for (int i = 0; i < families.length; i++)
        {
            // cfg0ObjectId is read without loading it first, so it must already be in the cache.
            String cfg0ObjectId = TcUPropertyUtil.getPropertyStringValue(session, families[i], "cfg0ObjectId");
            allocationCreateIn[i] = new CreateIn();
            allocationCreateIn[i].clientId = values[i];
            allocationCreateIn[i].data.boName = "Cfg0Allocation";
            allocationCreateIn[i].data.stringProps = new HashMap<>();
            allocationCreateIn[i].data.stringProps.put("object_name", cfg0ObjectId);
            allocationCreateIn[i].data.stringProps.put("cfg0ObjectId", cfg0ObjectId);
            allocationCreateIn[i].data.stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);

            allocationCreateIn[i].data.intProps = new HashMap<>();
            allocationCreateIn[i].data.intProps.put("cfg0Protection", new BigInteger(String.valueOf(0)));
            allocationCreateIn[i].data.tagProps = new HashMap<>();
            allocationCreateIn[i].data.tagProps.put("cfg0Target", session.getCache().getModelObject(families[i]));
            allocationCreateIn[i].data.tagProps.put("cfg0ProductItem", nxProductTypeObject);
        }
        Tasklogger.endFunction("TcUProductConfigurationUtil.getAllocationCreateInput");
        return allocationCreateIn;
    }

    /**
     * Allocates families or family groups to a configuration item in one create call, each with
     * its cfg0ObjectId as client id and name. Returns the first object of each output. Returns
     * null when there is no output, or on any exception, which is only printed to standard output;
     * service errors in the response are not inspected.
     */
    public static ModelObject[] allocateFamiliesOrGroupsToConfiguratorContext(Session session, ModelObject configItem, ModelObject[] targetsToAllocate)
    {
        ModelObject[] allocationFamiliesOrGroups = null;
        try
        {
            String[] props = {"cfg0ObjectId"};
            TcUPropertyUtil.loadProperties(session, targetsToAllocate, props);
            CreateIn[] allocationCreateIn = new CreateIn[targetsToAllocate.length];
            for (int i = 0; i < targetsToAllocate.length; i++)
            {
                String cfg0ObjectId = TcUPropertyUtil.getPropertyStringValue(session, new ModelObjectProxy(session, targetsToAllocate[i]), "cfg0ObjectId");
                allocationCreateIn[i] = new CreateIn();
                allocationCreateIn[i].clientId = cfg0ObjectId;
                allocationCreateIn[i].data.boName = "Cfg0Allocation";
                allocationCreateIn[i].data.stringProps = new HashMap<>();
                allocationCreateIn[i].data.stringProps.put("object_name", cfg0ObjectId);
                allocationCreateIn[i].data.stringProps.put("cfg0ObjectId", cfg0ObjectId);
                allocationCreateIn[i].data.stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);

                allocationCreateIn[i].data.tagProps = new HashMap<>();
                allocationCreateIn[i].data.tagProps.put("cfg0Target", targetsToAllocate[i]);
                allocationCreateIn[i].data.tagProps.put("cfg0ProductItem", configItem);
            }
            CreateResponse cr = DataManagementService.getService(session.getConnection()).createObjects(allocationCreateIn);
            if (cr.output.length != 0)
            {
                allocationFamiliesOrGroups = new ModelObject[cr.output.length];
                for (int i = 0; i < cr.output.length; i++)
                {
                    allocationFamiliesOrGroups[i] = cr.output[i].objects[0];
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception " + e.getMessage());
        }
        return allocationFamiliesOrGroups;
    }

    /**
     * Builds the create input for a Cfg0FamilyGroup whose client id, name and cfg0ObjectId are all
     * familyGroupId. Families are listed only when the array is non-empty, and the product item
     * only when it is non-null.
     */
    public static CreateIn getFamilyGroupCreateInput(
            Session session,
            ModelObjectProxy nxProductType,
            ModelObjectProxy[] families,
            String familyGroupId)
    {
        CreateIn familyGroupCreateIn = new CreateIn();
        familyGroupCreateIn.clientId = familyGroupId;
        familyGroupCreateIn.data.boName = "Cfg0FamilyGroup";
        familyGroupCreateIn.data.stringProps = new HashMap<>();
        familyGroupCreateIn.data.stringProps.put("object_name", familyGroupId);
        familyGroupCreateIn.data.stringProps.put("cfg0ObjectId", familyGroupId);
        familyGroupCreateIn.data.stringProps.put("fnd0RevisionId", CFG0_DEFAULT_REVISION_ID);
        if (families != null || nxProductType != null)
        {
            familyGroupCreateIn.data.tagArrayProps = new HashMap<>();
            if (families != null && families.length > 0)
            {
                ModelObject[] familyObject = new ModelObject[families.length];
                for (int i = 0; i < families.length; i++)
                {
                    familyObject[i] = session.getCache().getModelObject(families[i]);
                }
                familyGroupCreateIn.data.tagArrayProps.put("cfg0Families", familyObject);
            }
            if (nxProductType != null)
            {
                familyGroupCreateIn.data.tagArrayProps.put("cfg0ProductItems", new ModelObject[]
                {session.getCache().getModelObject(nxProductType)});
            }
        }
        return familyGroupCreateIn;
    }

    /**
     * Returns the solve profile JSON used when setting configuration information on new variant
     * rules. applyDefault sets both CFG_PROFILE_applyDefaults and
     * CFG_PROFILE_preferEmptyValueForDiscretionary; the other four entries are fixed. The boolean
     * is concatenated as the literal true or false, so the JSON stays valid.
     */
    private static String solveProfileJSON(boolean applyDefault) {
        
        return
            "{" + 
            "  \"solveProfile\": [" +
            "     {" +
            "         \"key\": \"CFG_PROFILE_applyConfigConstraints\"," +
            "         \"value\": true" +
            "     }," +
            "     {" +
            "         \"key\": \"CFG_PROFILE_applyDefaults\"," +
            "         \"value\": " + applyDefault +
            "     }," +
            "     {" +
            "         \"key\": \"CFG_PROFILE_validateWithoutExpand\"," +
            "         \"value\": false" +
            "     }," +
            "     {" +
            "         \"key\": \"CFG_PROFILE_check_completeness\"," +
            "         \"value\": true" +
            "     }," +
            "     {" +
            "         \"key\": \"CFG_PROFILE_minErrorSeverity\"," +
            "         \"value\": \"Error\"" +
            "     }," +
            "     {" +
            "         \"key\": \"CFG_PROFILE_preferEmptyValueForDiscretionary\"," +
            "         \"value\": " + applyDefault +
            "     }" +
            " ]" +
            "}";
    }
    
    /**
     * True for configuration context items and revisions. True for items, or revisions through
     * their item, that have at least one Smc0HasVariantConfigContext relation. False for every
     * other object.
     */
    public static boolean hasConfigurationData(Session session, ModelObjectProxy object) {
        boolean hasConfigData = false;
        
        if (TcUTypeUtil.isTypeOf(session, object, "Cfg0ConfContext") || // teamcenter configuration context item type
            TcUTypeUtil.isTypeOf(session, object, "Cfg0ConfContextRevision")  // teamcenter configuration context item type            
            ) {
            
            hasConfigData = true;
        } else if (TcUTypeUtil.isTypeOf(session, object, "Item")) {
          final ModelObjectProxy[] contexts = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, object, "Smc0HasVariantConfigContext");
          hasConfigData = contexts != null && contexts.length > 0;
        } else if (TcUTypeUtil.isTypeOf(session, object, "ItemRevision")) { //Smc0HasVariantConfigContext
            final ModelObjectProxy itemMO = TcUPropertyUtil.getPropertyModelObjectValue(session, object, "items_tag");
            final ModelObjectProxy[] contexts = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, itemMO, "Smc0HasVariantConfigContext");
            hasConfigData = contexts != null && contexts.length > 0;
        }
        return hasConfigData;
    }
    
    
    /**
     * Returns variant rules attached to an object. Context items and revisions delegate to the
     * perspective's saved rules. For an item the latest revision is used and for a revision the
     * object itself; that revision's relation (from settings, else IMAN_specification) is read and
     * only objects whose object_type equals the rule type exactly are kept. Other objects give an
     * empty array.
     */
    public static IPdmModelObject[] getAttachedVariantRules(Session session, ModelObjectProxy object) {
        ModelObjectProxy itemRevMO = null;
        final String variantRuleType = getVariantRuleType();
        final Teamcenter.ConfigurationImport settings = Settings.get().getTeamcenter().getConfigurationImport();
        
        if (TcUTypeUtil.isTypeOf(session, object, "Cfg0ConfContext") || // teamcenter configuration context item type
            TcUTypeUtil.isTypeOf(session, object, "Cfg0ConfContextRevision"))
        {
            return getAttachedVariantRulesOnConfigContext(session, object, variantRuleType);
        }
        else if(TcUTypeUtil.isTypeOf(session, object, "Item")) {
            final String[] props = { "revision_list" };
            TcUPropertyUtil.loadProperties(session, object, props);
            final ModelObjectProxy[] revisions = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, object, "revision_list");
            // The last entry of revision_list is taken as the latest revision.
            itemRevMO = revisions[revisions.length - 1];
            
        } else if(TcUTypeUtil.isTypeOf(session, object, "ItemRevision")) {
            itemRevMO = object;
        }

        if (itemRevMO != null) {
            String rel_var_rule =  "IMAN_specification";   
            if (settings != null && !StringUtil.isNullOrEmpty(settings.getVariantRuleRelationType())) {
                rel_var_rule = settings.getVariantRuleRelationType();
            }
            // The relation name is read as a property of the revision, which yields the related
            // secondary objects.
            ModelObjectProxy[] configPerspectiveObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, itemRevMO, rel_var_rule);
            List<ModelObjectProxy> returnList = new ArrayList<ModelObjectProxy>();
            for (ModelObjectProxy po : configPerspectiveObjects) {
                final String propName = "object_type";
                if (TcUPropertyUtil.getPropertyStringValue(session, po, propName).contentEquals(variantRuleType)) {
                    returnList.add(po);
                }
            }
            return returnList.toArray(new ModelObjectProxy[0]);
        }

        return new ModelObjectProxy[0];
    }
    
    
    /**
     * Resolves the configuration context like getOptionsFromProductConfiguratorInfo and returns
     * its perspective's saved rules, all of them for an empty type or else only those whose
     * object_type equals it exactly. Rules sharing an object_name collapse to one, since they pass
     * through getVariantRulesFromTeamcenter's name map. Without a context an empty array is
     * returned.
     */
    public static IPdmModelObject[] getAttachedVariantRulesOnConfigContext(Session session, ModelObjectProxy object, final String variantRuleType) {
        ModelObjectProxy configContext = null;
        List<ModelObjectProxy> variantRules = new ArrayList<ModelObjectProxy>();        

        if (TcUTypeUtil.isTypeOf(session, object, "Cfg0ConfContext"))
        {
            configContext = object;
        } 
        else if (TcUTypeUtil.isTypeOf(session, object, "Cfg0ConfContextRevision"))
        {
            configContext = TcUPropertyUtil.getPropertyModelObjectValue(session, object, "items_tag");
        } 
        else if(TcUTypeUtil.isTypeOf(session, object, "Item")) {
            final ModelObjectProxy[] contexts = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, object, "Smc0HasVariantConfigContext");
            if (contexts != null && contexts.length > 0)
            {
                configContext = contexts[0];
            }
        } 
        else if(TcUTypeUtil.isTypeOf(session, object, "ItemRevision")) {
            final ModelObjectProxy itemMO = TcUPropertyUtil.getPropertyModelObjectValue(session, object, "items_tag");
            final ModelObjectProxy[] contexts = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, itemMO, "Smc0HasVariantConfigContext");
            if (contexts != null && contexts.length > 0) {
                configContext = contexts[0];
            }            
        }
        
        if(configContext != null) {            
            ModelObjectProxy perspective = getConfigPerspective(session, configContext);
            // A throwaway list receives any read error, so a failure here yields an empty result
            // instead of an exception.
            ArrayList newArrayList = new ArrayList();
            for (Iterator<ModelObjectProxy> iterator = getVariantRulesFromTeamcenter(session, newArrayList, perspective).values().iterator(); iterator.hasNext();) {
                ModelObjectProxy mo = iterator.next();
                if(StringUtil.isNullOrEmpty(variantRuleType)) { // add any
                    variantRules.add(mo);
                } else { // exact type match required
                final String propName = "object_type";
                if (TcUPropertyUtil.getPropertyStringValue(session, mo, propName).contentEquals(variantRuleType)) {
                    variantRules.add(mo);
                }
                }
            }     
        }
        
        return variantRules.toArray(new ModelObjectProxy[0]);
    }    
    
    
    /**
     * Returns the first revision rule whose object_name equals the first value of the
     * Cfg0DefaultRevisionRule preference. Returns null for a null session, a missing preference or
     * no match; any exception is logged as a warning and also gives null.
     */
    public ModelObjectProxy getDefaultRevisionRuleForProductConfigurator(Session session)
    {
        Tasklogger.startFunction("TcUProductConfigurationUtil.getDefaultRevisionRuleForProductConfigurator");
        ModelObjectProxy result = null;
        try
        {
            if (null == session)
            {
                return result;
            }
            String[] defaultRevisionRuleName = TcUPreferencesUtil.getPreference(session, "Cfg0DefaultRevisionRule");
            
            if (null != defaultRevisionRuleName && defaultRevisionRuleName.length > 0)
            {
                String revisionRuleNameValue = defaultRevisionRuleName[0];
                ModelObjectProxy[] revisionRules = TcUUtil.getRevisionRules(session);
                if (null != revisionRules)
                {
                    TcUPropertyUtil.loadProperties(session, revisionRules, new String[0]);
                    for (ModelObjectProxy revisionRule : revisionRules)
                    {
                        if(revisionRuleNameValue.contentEquals(TcUPropertyUtil.getPropertyStringValue(session, revisionRule, "object_name")))
                        {
                            result = revisionRule;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOG.warn(e.getMessage());
        }
        finally
        {
            Tasklogger.endFunction("TcUProductConfigurationUtil.getDefaultRevisionRuleForProductConfigurator");
        }
        return result;
    }
}
