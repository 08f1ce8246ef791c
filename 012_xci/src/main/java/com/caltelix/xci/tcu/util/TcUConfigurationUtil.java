/*
 * Reads and writes Teamcenter variant data through the StructureManagement service and the TcU
 * property, query and structure helpers. getVariantRules, getModes, getFeatures and
 * getOptionsFromLegacyInfo only read: they turn rule contents, preferences, classic options, MVL
 * text (through parseFeatureOptions) and configurator allocations into flag arrays or
 * name-to-values maps. importConfiguration resolves one or more configuration revisions through
 * getConfigurationObject, opens a BOM window with openBomWindow, creates or extends classic
 * options, and replaces same-named variant rules through createVariantRule. updateEffectivities
 * opens and expands a window per top revision and lets the recursive applyOutputEffectivities
 * write variant conditions and occurrence effectivities to lines whose path key appears in the
 * caller's maps. Both writers gather every window openBomWindow reports into a list that a finally
 * block closes, while the readers mostly log failures and return what they collected.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.cad.StructureManagementService;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.ClassicOptionInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.CreateUpdateClassicOptionsInput;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.VariantCondInfo;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.ClassicOptionsResponse;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.CreateVariantRulesInfo;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.CreateVariantRulesResponse;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.OptionsInfo;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.OptionMappingUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.TcUSystem;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The XCI Client Teamcenter Utility Configuration Utility.
 *
 */
public class TcUConfigurationUtil
{
    /**
     * The logger is created for TcUSystem, so this class's messages are filed under that logger's
     * name and level settings.
     */
    final private static Logger logger = LogManager.getLogger(TcUSystem.class);
    
    /**
     * Get Variant Rules
     * 
     * @param session Session
     * @param modelObjectProxy Model Object Proxy
     * @param readEqualsSyntax Flag
     * @param readSetToSyntax Flag
     * @param textOnly Flag
     * 
     * @result Map(rule, value) 
     */
    @SuppressWarnings("unchecked")
    public static Map<String[], String> getVariantRules(Session session, ModelObjectProxy modelObjectProxy, boolean readEqualsSyntax, boolean readSetToSyntax, boolean textOnly)
    {
        // Keys are freshly built {option, group} arrays, and Java arrays use identity for equals
        // and hashCode, so get or containsKey with a new array never finds an entry, and two rules
        // with the same text stay as two entries; callers have to iterate the entries.
        Map<String[], String> results = new HashMap<String[], String>();
        try 
        {
            // The service is called for the single revision behind the proxy, and the response
            // maps each input revision to its variant rules.
            StructureManagementService structureManagementService = StructureManagementService.getService(session.getConnection());
            StructureManagement.GetVariantRulesResponse response = structureManagementService.getVariantRules(new ModelObject[] {session.getCache().getModelObject(modelObjectProxy)});
            
            logger.info("Variant Rules: ");
            // The response map is untyped here, so each key is checked before the cast; keys that
            // are not ModelObject instances are logged and skipped.
            for (Object object : response.inputItemRevToVarRules.keySet())
            {
                if (!(object instanceof ModelObject))
                {
                    logger.error("Found unknown object type: " + object);
                    continue;
                }
                
                ModelObject modelObject = (ModelObject)object;
                Object variantRules = response.inputItemRevToVarRules.get(modelObject);
                
                ModelObject[] items = null;
                // Only a ModelObject[] value is taken as the rule list; any other value leaves
                // items as null.
                if (variantRules instanceof ModelObject[])
                {
                    items = (ModelObject[])variantRules;
                }
                
                // Properties are loaded for all rules in one call before the loop, so the per-rule
                // getters below read values already fetched. The syntax modes need contents, text
                // mode needs cfg0VariantRuleText, and both log object_string. With all three flags
                // false nothing is loaded and no rule adds anything.
                if (readEqualsSyntax || readSetToSyntax)
                {
                    TcUPropertyUtil.loadProperties(session, items, "contents", "object_string");
                }
                else if (textOnly)
                {
                    TcUPropertyUtil.loadProperties(session, items, "cfg0VariantRuleText", "object_string");
                }
                
                for (ModelObject item : items)
                {
                    // Each rule is read through its cache proxy, found by uid, because the
                    // property helpers take proxies rather than model objects.
                    ModelObjectProxy itemProxy = session.getCache().getModelObjectProxy(item.getUid());
                    if (readEqualsSyntax || readSetToSyntax)
                    {
                        // contents holds one string per rule line; each line goes through
                        // whichever of the two parsers are enabled, so with both flags set a
                        // single line can add entries from each.
                        String[] ruleContents = TcUPropertyUtil.getPropertyStringArrayValue(session, itemProxy, "contents");
                        logger.info(TcUPropertyUtil.getPropertyStringValue(session, itemProxy, "object_string") + ": " + Arrays.toString(ruleContents));
                        for (String contents : ruleContents)
                        {
                            if (readSetToSyntax)
                            {
                                // Worked example: "Color:Paint set to Red, Trim set to Base"
                                // splits on commas into "Color:Paint set to Red" and " Trim set to
                                // Base"; the first gives group Color, option Paint, value Red, the
                                // second gives group "", option " Trim" with its leading space,
                                // value Base, since nothing is trimmed.
                                String[] parts = contents.split(",");
                                if (parts != null)
                                {
                                    for (String part : parts)
                                    {
                                        String[] subParts = part.split(" set to ");
                                        // A part without " set to " yields one element and is
                                        // skipped; with several occurrences only the first two
                                        // pieces are used and the rest of the part is ignored.
                                        if (subParts != null && subParts.length > 1)
                                        {
                                            String group = "";
                                            String option = subParts[0];
                                            // Only the first colon separates group from option, so
                                            // "A:B:C" gives group A and option B:C; without a
                                            // colon the group stays empty.
                                            if (option.contains(":"))
                                            {
                                                group = option.substring(0, option.indexOf(":"));
                                                option = option.substring(option.indexOf(":") + ":".length());
                                            }
                                            String value = subParts[1];
                                            // Each match adds a new key array, so the same option
                                            // and group found in two rules appear as two separate
                                            // entries.
                                            results.put(new String[]{option, group}, value);
                                        }
                                    }
                                }
                            }
                            
                            if (readEqualsSyntax)
                            {
                                String[] parts = contents.split(",");
                                if (parts != null)
                                {
                                    for (String part : parts)
                                    {
                                        // Worked example: "(Engine)Size = V8" splits into
                                        // "(Engine)Size" and "V8"; splitting the option on
                                        // parentheses gives "", "Engine", "Size", so the group is
                                        // Engine and the option is Size.
                                        String[] subParts = part.split(" = ");
                                        if (subParts != null && subParts.length > 1)
                                        {
                                            String group = "";
                                            String option = subParts[0];
                                            if (option.contains("(") && option.contains(")"))
                                            {
                                                String[] groupParts = option.split("[()]");  // extract group from syntax: (<group name>)option name
                                                // String.split drops trailing empty strings, so an
                                                // option written as "(Engine)" with nothing after it
                                                // yields only two pieces and keeps the group empty
                                                // and the option text unchanged.
                                                if (groupParts != null && groupParts.length > 2)
                                                {
                                                    group = groupParts[1];
                                                    option = groupParts[2];
                                                }
                                            }
                                            String value = subParts[1];
                                            
                                            results.put(new String[]{option, group}, value);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if (textOnly)
                    {
                        // Text-only mode reads cfg0VariantRuleText as one string per rule instead
                        // of the contents array.
                        String ruleText = TcUPropertyUtil.getPropertyStringValue(session, itemProxy, "cfg0VariantRuleText");
                        logger.info(TcUPropertyUtil.getPropertyStringValue(session, itemProxy, "object_string") + ": " + ruleText);
                        // Text-only rules are logged and then rejected. The exception ends the
                        // whole method and is caught below, so the results collected so far are
                        // returned.
                        throw new NotImplementedException("Get VariantRules not Implemented for " + ruleText);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including the text-only rejection or a service error, is logged and the
            // partly filled map is returned instead of an exception.
            logger.error(e.getMessage(), e);
        }
        return results;
    }
    
    /**
     * Get Teamcenter configure modes:
     * - [0] Legacy
     * - [1] Modular
     * - [2] Product Configurator
     * 
     * @param session Session
     * @param modes output mode flags
     */
    public static void getModes(Session session, boolean[] modes)
    {
        // modes must have at least three slots, indexed as in the method header. Flags are only
        // ever set to true here, so any starting values the caller put in the array are kept.
        try 
        {
            String[] configureModes = TcUPreferencesUtil.getPreference(session, "PSM_enable_product_configurator"); // product configurator enabled flag
            // When the product configurator preference's first value parses as true
            // (Boolean.valueOf ignores case), only modes[2] is set and PSEVariantsMode is not read
            // at all.
            if (configureModes != null && configureModes.length > 0 && Boolean.valueOf(configureModes[0]))
            {
                modes[2] = true;
            }
            else
            {
                // Otherwise PSEVariantsMode decides: "legacy" sets modes[0], "modular" sets
                // modes[1], and a missing, empty or other value sets both. The comparison is exact
                // and case-sensitive.
                configureModes = TcUPreferencesUtil.getPreference(session, "PSEVariantsMode");
                if (configureModes != null && configureModes.length > 0 && "legacy".equals(configureModes[0]))
                {
                    modes[0] = true;
                }
                else if (configureModes != null && configureModes.length > 0 && "modular".equals(configureModes[0]))
                {
                    modes[1] = true;
                }
                else
                {
                    modes[0] = true;
                    modes[1] = true;
                }
            }
        }
        catch (Exception e)
        {
            // A failed preference read is logged as a warning; flags set before the failure remain
            // set.
            logger.warn(e.getMessage(), e);
        }
    }
    
    /**
     * Get Features (classic and modular).
     * 
     * @param session Session
     * @param rev Revision
     * @param parseLegacy parseLegacy flag
     * @param parseMvl parseMvl flag
     * @param parseItemsTag parseItemsTag flag
     * @param parseModelFamilies parseModelFamilies flag
     * @return Feature name/options 
     */
    public static Map<String, String[]> getFeatures(Session session, ModelObjectProxy rev, boolean parseLegacy, boolean parseMvl, boolean parseItemsTag, boolean parseModelFamilies, boolean errorOnInvalidGroups)
    {
        // Sources are applied in the order legacy, MVL, items tag, and each later source
        // overwrites map keys written by an earlier one. Any exception outside the two query
        // blocks stops the remaining steps and returns what was collected so far.
        Map<String, String[]> results = new HashMap<String, String[]>();
        try
        {
            if (parseLegacy)
            {
                // The legacy map replaces the empty one and later steps add to it. If this call
                // throws, results is still the empty map when the outer catch returns it.
                results = TcUConfigurationUtil.getOptionsFromLegacyInfo(session, rev);
            }
            
            if (parseMvl)
            {
                TcUPropertyUtil.loadProperty(session, rev, "mvl_text");
                // mvl_text is parsed only when non-empty; parseFeatureOptions returns family name
                // to values.
                String mvlOptionText = TcUPropertyUtil.getPropertyStringValue(session, rev, "mvl_text");
                if (!StringUtil.isNullOrEmpty(mvlOptionText)) 
                {
                    logger.info(mvlOptionText);
                    Map<String, String[]> mvlFeatures = parseFeatureOptions(session, mvlOptionText, errorOnInvalidGroups); 
                    for (String key : mvlFeatures.keySet())
                    {
                        // Arrays are copied before storing, and a family parsed without a value
                        // list (null) is stored as an empty array rather than null.
                        results.put(key, (mvlFeatures.get(key) != null) ? mvlFeatures.get(key).clone() : new String[0]);
                    }
                }
            }
    
            if (parseItemsTag)
            {
                TcUPropertyUtil.loadProperty(session, rev, "items_tag");
                ModelObjectProxy itemsTag = TcUPropertyUtil.getPropertyModelObjectValue(session, rev, "items_tag");
                // The items_tag object is expanded over the Smc0HasVariantConfigContext relation.
                // Only exactly one related context is accepted; none or several skip both the
                // allocation step and the model-family step.
                ModelObjectProxy[][] expanded = TcUStructureUtil.expandGRMRelation(session, new ModelObjectProxy[] {itemsTag}, new String[] {"Smc0HasVariantConfigContext"});
                if (expanded != null && expanded.length == 1 && expanded[0] != null && expanded[0].length == 1)
                {
                    ModelObjectProxy variantConfigContext = expanded[0][0];
                    logger.info("Found config: " + variantConfigContext);
                    
                    TcUPropertyUtil.loadProperty(session, variantConfigContext, "item_id");
                    // The context's item_id is the ID input for both saved queries below.
                    String iContextItemId = TcUPropertyUtil.getPropertyStringValue(session, variantConfigContext, "item_id");
                    
                    // keys and values are paired by index for the query.
                    String[] keys = new String[] {"ID"};
                    String[] values = new String[] {iContextItemId};
                    
                    try
                    {
                        // A PdmException from this query or its processing is caught locally, so
                        // the model-family step below still runs.
                        ModelObjectProxy[] modelObjectProxies = TcUQueryUtil.query(session, "__Cfg0GetAllocationForProduct", keys, values, false, 0);
                        if (modelObjectProxies != null && modelObjectProxies.length > 0)
                        {
                            // families collects, per feature family, the option values allocated
                            // to the product. A family allocated directly gets an entry with an
                            // empty list; allocated values add themselves to their family's list,
                            // creating the entry when the family is first seen.
                            Map<ModelObjectProxy, List<ModelObjectProxy>> families = new HashMap<ModelObjectProxy, List<ModelObjectProxy>>();
                            TcUPropertyUtil.loadProperties(session, modelObjectProxies, "object_string", "cfg0Target");
                            for (ModelObjectProxy modelObjectProxy : modelObjectProxies)
                            {
                                String itemName = TcUPropertyUtil.getPropertyStringValue(session, modelObjectProxy, "object_string");
                                // cfg0Target tells what an allocation points to: a whole family or
                                // a single option value.
                                ModelObjectProxy target = TcUPropertyUtil.getPropertyModelObjectValue(session, modelObjectProxy, "cfg0Target");
                                logger.info("Found allocation: " + itemName + ": " + target);  
                                
                                // Allocations whose target is null or of neither handled type are
                                // logged and otherwise ignored.
                                if (target != null && target.getType().equals("Cfg0LiteralValueFamily"))  // feature family
                                {
                                    ModelObjectProxy literalValueFamily = target;
                                    if (!families.containsKey(literalValueFamily))
                                    {
                                        families.put(literalValueFamily, new ArrayList<ModelObjectProxy>());
                                    }
                                }
                                else if (target != null && target.getType().equals("Cfg0LiteralOptionValue"))
                                {
                                    // Each allocated value loads its family reference before it is
                                    // grouped.
                                    TcUPropertyUtil.loadProperties(session, target, "object_string", "cfg0Family");
                                    ModelObjectProxy literalOptionValue = target;
                                    // The family comes from the value's cfg0Family property, so
                                    // values of the same family collect under one key.
                                    ModelObjectProxy feature = TcUPropertyUtil.getPropertyModelObjectValue(session, target, "cfg0Family");
                                    List<ModelObjectProxy> literals = null;
                                    if (!families.containsKey(feature))
                                    {
                                        literals =  new ArrayList<ModelObjectProxy>();
                                        families.put(feature, literals);
                                    }
                                    else
                                    {
                                        literals = families.get(feature);
                                    }
                                    if (literals != null)
                                    {
                                        literals.add(literalOptionValue);
                                    }
                                    else
                                    {
                                        logger.info("list for " + feature + " not found");
                                    }
                                }
                            }
                            
                            // print out values
                            for (ModelObjectProxy featureFamily : families.keySet())
                            {
                                // Namespace and object id form the map key; object_string is only
                                // logged.
                                TcUPropertyUtil.loadProperties(session, featureFamily, "object_string", "cfg0FamilyNamespace", "cfg0ObjectId");
                                
                                String featureNamespace = TcUPropertyUtil.getPropertyStringValue(session, featureFamily, "cfg0FamilyNamespace");
                                String featureId = TcUPropertyUtil.getPropertyStringValue(session, featureFamily, "cfg0ObjectId");
                                String featureName = TcUPropertyUtil.getPropertyStringValue(session, featureFamily, "object_string");  
                                List<ModelObjectProxy> literalOptionValues = families.get(featureFamily);

                                logger.info(featureName + ": [" + featureNamespace + "]" + featureId + " (" + literalOptionValues.size() + ")");
                                
                                // Key format is [namespace]id, e.g. namespace N1 and id Color give
                                // "[N1]Color". The values stored are the options' cfg0ObjectId
                                // values, not their display strings.
                                String featureNameValue = "[" + featureNamespace + "]" + featureId;
                                
                                List<String> featureOptionValues = new ArrayList<String>();
                                
                                if (literalOptionValues != null && !families.isEmpty())
                                {
                                    for (ModelObjectProxy featureOption : literalOptionValues)
                                    {
                                        // Properties are loaded one value at a time, one call per
                                        // option.
                                        TcUPropertyUtil.loadProperties(session, featureOption, "object_string", "cfg0ObjectId");
                                        String featureOptionId = TcUPropertyUtil.getPropertyStringValue(session, featureOption, "cfg0ObjectId");
                                        String featureOptione = TcUPropertyUtil.getPropertyStringValue(session, featureOption, "object_string");
                                        logger.info("    " + featureOptione + ": " + featureOptionId);
                                        featureOptionValues.add(featureOptionId);
                                    }
                                }
                                
                                // A family with no allocated values is stored with an empty array;
                                // a key already written by the legacy or MVL step is overwritten.
                                results.put(featureNameValue, featureOptionValues.toArray(new String[featureOptionValues.size()]));
                            }
                        }
                    }
                    catch (PdmException e)
                    {
                        logger.warn(e.getMessage(), e);
                    }
                    
                    // Model families are read only inside the single-context branch, with the same
                    // ID input as the allocation query.
                    if (parseModelFamilies)
                    {
                        keys = new String[] {"ID"};
                        values = new String[] {iContextItemId};
                        
                        try
                        {
                            // Each result is a model; its family supplies the namespace and its
                            // cfg0OptionValues supply the option ids.
                            ModelObjectProxy[] modelObjectProxies = TcUQueryUtil.query(session, "__Cfg0ModelsFromModelFamilyIDs", keys, values, false, 0);
                            if (modelObjectProxies != null && modelObjectProxies.length > 0)
                            {
                                // Properties for all models are loaded in one call; each model's
                                // family is then loaded one by one.
                                TcUPropertyUtil.loadProperties(session, modelObjectProxies, "object_string", "cfg0Family", "cfg0OptionValues", "cfg0ObjectId");
                                for (ModelObjectProxy modelObjectProxy : modelObjectProxies)
                                {
                                    String modelName = TcUPropertyUtil.getPropertyStringValue(session, modelObjectProxy, "object_string");
                                    ModelObjectProxy family = TcUPropertyUtil.getPropertyModelObjectValue(session, modelObjectProxy, "cfg0Family");
                                    String id = TcUPropertyUtil.getPropertyStringValue(session, modelObjectProxy, "cfg0ObjectId");
                                    
                                    TcUPropertyUtil.loadProperties(session, family, "object_string", "cfg0FamilyNamespace");
                                    
                                    String featureNamespace = TcUPropertyUtil.getPropertyStringValue(session, family, "cfg0FamilyNamespace"); 
                                    ModelObjectProxy[] optionValues = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, modelObjectProxy, "cfg0OptionValues");
                                    logger.info(modelName + ": [" + featureNamespace + "]" + id + " (" + ((optionValues != null) ? optionValues.length : 0) + ")");
                                    
                                    // Keys use the same [namespace]id format as allocations but
                                    // with the model's own cfg0ObjectId, so a model key equal to
                                    // an allocation key overwrites it.
                                    String featureNameValue = "[" + featureNamespace + "]" + id;
                                    
                                    List<String> featureOptionValues = new ArrayList<String>();
                                    if (optionValues != null)
                                    {
                                        for (ModelObjectProxy featureOption : optionValues)
                                        {
                                            TcUPropertyUtil.loadProperties(session, featureOption, "object_string", "cfg0ObjectId");
                                            String featureOptionId = TcUPropertyUtil.getPropertyStringValue(session, featureOption, "cfg0ObjectId");
                                            String featureOptione = TcUPropertyUtil.getPropertyStringValue(session, featureOption, "object_string");
                                            logger.info("    " + featureOptione + ": " + featureOptionId);
                                            featureOptionValues.add(featureOptionId);
                                        }
                                    }
                                    
                                    results.put(featureNameValue, featureOptionValues.toArray(new String[featureOptionValues.size()]));
                                }
                            }
                        }
                        catch (PdmException e)
                        {
                            logger.warn(e.getMessage(), e);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        return results;
    }
    
    /**
     * Parses MVL text line by line into family name to values. Only lines strictly between an
     * exact "interface start" line and the next exact "interface end" line are parsed; neither
     * marker line is parsed itself, because the end marker is tested before parsing and the start
     * marker after. Lines are not trimmed, so markers with extra spaces are not recognized.
     */
    private static Map<String, String[]> parseFeatureOptions(Session session, String mvlOptionText, boolean errorOnInvalidGroups)
    {
        Map<String, String[]> results = new HashMap<String, String[]>();
        try (BufferedReader reader = new BufferedReader(new StringReader(mvlOptionText)))
        {
            String line = reader.readLine();
            boolean hasInterface = false;
            while (line != null)
            {
                if ("interface end".equals(line)) 
                {
                    hasInterface = false;
                }
                
                if (hasInterface)
                {
                    String familyUid = null;
                    String familyName = null;
                    String logicalId = null;
                    String recipeId = null;
                    String[] optionValues = null;
                    String defaultId = null;
                    
                    List<String> tokens = new ArrayList<String>();
                    char ch;
                    String token = "";
                    boolean inDoubleQuotes = false;
                    boolean inSingleQuotes = false; 
                    // The tokenizer splits on spaces outside quotes. Single or double quotes group
                    // text into one token, and whitespace-only quoted tokens are dropped. An
                    // unquoted token reaching the end of the line is added with its last character. A quote left
                    // open at the end of the line drops its token.
                    for (int x = 0; x < line.length(); x++)
                    {
                        ch = line.charAt(x);
                        if (ch == '\"')
                        {
                            if (inDoubleQuotes)
                            {
                                inDoubleQuotes = false;
                                if ((token != null) && ( token.trim().length() > 0))
                                {
                                    tokens.add(token);
                                }
                                token = "";
                            }
                            else
                            {
                                token = "";
                                inDoubleQuotes = true;
                            }
                        }
                        else if (ch == '\'')
                        {
                            if (inSingleQuotes)
                            {
                                inSingleQuotes = false;
                                if ((token != null) && ( token.trim().length() > 0))
                                {
                                    tokens.add(token);
                                }
                                token = "";
                            }
                            else
                            {
                                token = "";
                                inSingleQuotes = true;
                            }
                        }
                        else if (inDoubleQuotes || inSingleQuotes)
                        {
                            token += ch; 
                        }
                        else if (ch != ' ')
                        {
                            token += ch;
                            
                            // An unquoted token that ends the line is added here, since no
                            // trailing space will come to flush it.
                            if (x + 1 == line.length()) 
                            { 
                                tokens.add(token);
                            }
                        }
                        else
                        {
                            // A space outside quotes flushes the pending token; runs of spaces
                            // leave an empty token, which the trim check drops.
                            if ((token != null) && ( token.trim().length() > 0))
                            {
                                tokens.add(token);
                            }
                            token = "";
                        }
                    }
                    
                    // familyValues collects the values of the = list until they are handed over to
                    // optionValues.
                    List<String> familyValues = new ArrayList<String>();
                    
                    // Token roles are positional: first the family uid, second the family name
                    // used as the map key, third a type word, then an optional recipe token. After
                    // that, "=" starts the value list and "default" names the default value.
                    // Tokens matching none of these are ignored.
                    for (int x = 0; x < tokens.size(); x++)
                    {
                        String item = tokens.get(x);
                        if (item != null)
                        {
                            if (familyUid == null)
                            {
                               familyUid = item;
                            }
                            else if (familyName == null)
                            {
                                familyName = item;
                            }
                            else if (logicalId == null)
                            {
                                logicalId = item;
                                if ("logical".equals(logicalId))  // if family is a logical family, then the values are true/false
                                {
                                    // A later = list on the same line replaces these two values.
                                    optionValues = new String[]{"true", "false"};
                                }
                            }
                            else if (recipeId == null && !("=".equals(item) || "default".equals(item)))
                            {
                                // The fourth token is a recipe only when it is not = or default,
                                // so a line may go straight from the type word to the value list.
                                recipeId = item;
                            }
                            else if ("=".equals(item))
                            {
                                // check for values
                                String optionValue = "";
                                // Worked example: the line  abc "Color" string = red, dark blue,
                                // green default red  tokenizes to abc, Color, string, =, red,,
                                // dark, blue,, green, default, red. The token red, ends at its
                                // comma and adds red; dark and blue, join with a space into "dark
                                // blue"; green is added because default follows; then default
                                // hands [red, dark blue, green] to optionValues and stops the
                                // loop. The outer loop then reads red into defaultId.
                                while (x + 1 < tokens.size())
                                {
                                    String option = tokens.get(x + 1);
                                    if ("default".equals(option)) // check for default option, as all values have now been collected..
                                    {
                                        optionValues = familyValues.toArray(new String[familyValues.size()]);
                                        familyValues.clear();
                                        break;
                                    }
                                    
                                    x++;
                                    
                                    if (optionValue.length() > 0)
                                    {
                                        optionValue = optionValue + " ";
                                    }
                                    optionValue = optionValue + option;
                                        
                                    // The value ends at the last comma of the joined text, so any
                                    // text after that comma within the same token is not kept.
                                    if (-1 != optionValue.lastIndexOf(",")) 
                                    {
                                        familyValues.add(optionValue.substring(0, optionValue.lastIndexOf(",")));
                                        optionValue = "";
                                    }
                                    else if (x + 1 == tokens.size() || ("default".equals(tokens.get(x + 1)))) 
                                    { 
                                        familyValues.add(optionValue);
                                        optionValue = "";
                                    }
                                    
                                    // When the value list reaches the end of the line with no
                                    // default, the collected values are handed over here and the
                                    // while condition then ends the loop.
                                    if (x + 1 == tokens.size())
                                    {
                                        optionValues = familyValues.toArray(new String[familyValues.size()]);
                                        familyValues.clear();
                                    }
                                }
                            }
                            else if ("default".equals(item))
                            {
                                // get the default option
                                if (x + 1 < tokens.size())
                                {
                                    // The token after default is taken as the default value and
                                    // skipped by the outer loop; the default is only logged, not
                                    // returned.
                                    defaultId = tokens.get(x + 1);
                                    x++;
                                }
                            }
                        }
                    }
                    
                    logger.info("Family: " + familyName + "[" + logicalId + "]" + ((recipeId != null) ? " - " + recipeId : ""));
                    logger.info("Features: " + Arrays.toString(optionValues) + ((defaultId != null) ? "[" + defaultId + "]" : ""));
                    
                    // A non-logical family without an = list stores null here, which getFeatures
                    // turns into an empty array. A repeated family name overwrites the earlier
                    // line's values.
                    results.put(familyName, optionValues);
                }
                
                if ("interface start".equals(line)) 
                {
                    hasInterface = true;
                }
                line = reader.readLine();
            }
        }
        catch (Exception e)
        {
            // A failure is logged and the entries parsed before it are returned.
            logger.error("Failed to parse options string: " + e.getMessage(), e);
        }
        return results;
    }
    
    /**
     * Get Features from Legacy Info.
     * 
     * @param session Session
     * @param rev Revision
     * @return Feature name/options
     */
    public static Map<String, String[]> getOptionsFromLegacyInfo(Session session, ModelObjectProxy rev) throws TcException
    {
        // Only the first entry of itemRevisionOptionData is read, matching the single revision
        // sent. Null or empty values are left out of the stored arrays but still appear in the
        // debug line. Any failure is logged and rethrown as a TcException, which getFeatures
        // catches and importConfiguration passes on.
        try
        {
            Map<String, String[]> results = new HashMap<String, String[]>();
            ClassicOptionsResponse response = StructureManagementService.getService(session.getConnection()).queryClassicOptions(new ModelObject[] { session.getCache().getModelObject(rev) });
            if (response != null && response.itemRevisionOptionData != null && response.itemRevisionOptionData.length > 0 && response.itemRevisionOptionData[0].optionData != null)
            {
                for (ClassicOptionInfo option : response.itemRevisionOptionData[0].optionData)
                {
                    String optionName = option.optionName;
                    List<String> optionValues = new ArrayList<String>();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Option [" + optionName + "]:");
                    for (String value : option.values)
                    {
                        if (!StringUtil.isNullOrEmpty(value))
                        {
                            optionValues.add(value);
                        }
                        sb.append(" [" + value + "]");
                    }
                    logger.debug(sb.toString());
                    // An option name repeated in the response keeps only its last value list.
                    results.put(optionName, optionValues.toArray(new String[optionValues.size()]));
                }
            }
            return results;
        }
        catch (Exception e)
        {
            logger.error("Failed to get options from legacy info: " + e.getMessage(), e);
            throw new TcException("Failed to get options from legacy info: " + e.getMessage(), e);
        }
    }
    
    /**
     * Create a Variant Rule
     * 
     * @param session The Session
     * @param bom The BOM
     * @param optionName Array of option names
     * @param optionValue Array of option values
     * @param parent Parent Revision
     * @param relation Relation type EX: "IMAN_specification"
     * @param rev Revision
     * @param ruleName Name
     * @param ruleDesc Description
     * @param errorList Output error messages
     * @return created Variant Rule or null
     */
    public static ModelObjectProxy createVariantRule(Session session, ModelObjectProxy[] bom, String[] optionName, String[] optionValue, ModelObjectProxy parent, String relation, ModelObjectProxy rev, String ruleName, String ruleDesc,
            List<String> errorList) throws TcException
    {
        // The three arrays are parallel: bom[x] is the revision that owns option optionName[x],
        // and optionValue[x] is the value selected for it. They must be non-null and equally long
        // or a TcException is thrown; three empty arrays pass and send a rule with no options.
        if (logger.isDebugEnabled())
        {
            String message = "createVariantRule [" + ruleName + "] [" + ruleDesc + "]";
            logger.debug(message);
        }
        if (bom != null && optionName != null && optionValue != null && bom.length == optionName.length && bom.length == optionValue.length)
        {
            StructureManagementService structureManagementService = StructureManagementService.getService(session.getConnection());
            // One rule is created per call, so one CreateVariantRulesInfo is sent and a single
            // output is expected back.
            CreateVariantRulesInfo[] createVariantRulesInfo = new CreateVariantRulesInfo[1];
            
            createVariantRulesInfo[0] = new CreateVariantRulesInfo();
            createVariantRulesInfo[0].options = new OptionsInfo[optionName.length];
            for (int x = 0; x < optionName.length; x++) 
            {
                createVariantRulesInfo[0].options[x] = new OptionsInfo();
                createVariantRulesInfo[0].options[x].assocRev = session.getCache().getModelObject(bom[x]);
                createVariantRulesInfo[0].options[x].optionName = optionName[x];
                createVariantRulesInfo[0].options[x].optionValue = optionValue[x];
            }
            // parent and relation attach the new rule to the parent object, and rev is the
            // revision the rule is created for; importConfiguration passes the same revision for
            // both.
            createVariantRulesInfo[0].parent = session.getCache().getModelObject(parent);
            createVariantRulesInfo[0].relation = relation;
            createVariantRulesInfo[0].rev = session.getCache().getModelObject(rev);
            
            createVariantRulesInfo[0].vruleDescription = ruleDesc;
            createVariantRulesInfo[0].vruleName = ruleName;
            
            CreateVariantRulesResponse response = structureManagementService.createVariantRules(createVariantRulesInfo);
            // Errors in the service data are logged and returned as one text, which is appended to
            // errorList only when non-empty and a list was given; errors alone do not stop the
            // method.
            String errorMessages = ServiceDataHelper.outputErrors(logger, response.serviceData);
            if (errorList != null && !StringUtil.isNullOrEmpty(errorMessages))
            {
                errorList.add(errorMessages);
            }
            
            // A proxy is returned only for exactly one output; zero or several outputs give null,
            // which importConfiguration treats as a failed create.
            if (response.output.length == 1)
            {
                return new ModelObjectProxy(session, response.output[0].vrule);
            }
            return null;
        }
        throw new TcException("Options definition is not valid for createVariantRule [" + bom + "][" + optionName + "][" + optionValue + "]");
    }
    
    /**
     * import the configuration from Configuration data 
     * @param session Session
     * @param configuration configuration
     * @param errorMessages Output error messages
     * @return imported item revisions
     */
    public static ModelObjectProxy[] importConfiguration(Session session, Configuration configuration, String variantConfigId, List<String> errorMessages) throws TcException
    {
        // For each resolved revision the steps run in this order: map the configuration's names
        // through OptionMappingUtil, open a BOM window, align the classic options, then create or
        // replace one variant rule per product configuration. A TcException from any step ends the
        // import and reaches the caller unchanged; any other exception is wrapped in a
        // TcException.
        try
        {
            com.caltelix.xci.configuration.Teamcenter.ConfigurationImport configurationImport = Settings.get().getTeamcenter().getConfigurationImport();
            if (errorMessages == null)
            {
                // A null list is replaced by a local one, so the messages are then only logged and
                // not visible to the caller.
                errorMessages = new ArrayList<String>();
            }
            
            List<ModelObjectProxy> vconFND0con_revs = new ArrayList<ModelObjectProxy>();
            // An explicit config id takes precedence. The model mappings are used only when no id
            // is given, and then each mapping whose name equals configuration.model.name contributes a
            // revision.
            if (!StringUtil.isNullOrEmpty(variantConfigId))
            {
                // The id is treated as a uid looked up through the session; an unknown uid ends
                // the import with an exception.
                ModelObjectProxy vConFND0con_rev = session.getModelObjectProxy(variantConfigId);
                if (vConFND0con_rev != null)
                {
                    vconFND0con_revs.add(vConFND0con_rev);
                }
                else
                {
                    throw new TcException("Cannot find the referenced Revision for uid [" + variantConfigId + "].");
                }
            }
            else
            {
                com.caltelix.xci.configuration.Pdm.Configuration configSettings = Settings.get().getPdm().getConfiguration();
                // The settings are checked only on the mapping path. On the id path,
                // configurationImport is still dereferenced further down.
                if (configurationImport == null || configSettings == null)
                {
                    throw new TcException("Teamcenter-ConfigurationImport/Pdm-Configuration settings not configured.");
                }
                com.caltelix.xci.configuration.Pdm.Configuration.ModelMapping modelMapping = null;
                // Every mapping whose name equals the model name contributes a revision, so
                // several matching mappings import the same configuration into several revisions.
                for (Iterator<com.caltelix.xci.configuration.Pdm.Configuration.ModelMapping> iterator = configSettings.getModelMapping().iterator(); iterator.hasNext(); ) 
                {
                    modelMapping = iterator.next();
                    if (modelMapping != null && configuration != null && configuration.model != null && configuration.model.name != null && configuration.model.name.equals(modelMapping.getName()))
                    {
                        // The model name and marketing name become the revision's name and
                        // description when getConfigurationObject has to create or revise it.
                        ModelObjectProxy modelObjectProxy = getConfigurationObject(session, configurationImport, modelMapping.getItemId(), modelMapping.getRevision(),
                                modelMapping.getRevisionRuleUid(), configuration.model.name, configuration.model.marketingName);
                        if (modelObjectProxy != null)
                        {
                            vconFND0con_revs.add(modelObjectProxy);
                        }
                    }
                }
            }
            // With no revision resolved on either path the import fails here instead of returning
            // an empty array.
            if (vconFND0con_revs.size() == 0)
            {
                throw new TcException("configuration revision not found, please check the Teamcenter-ConfigurationImport/Pdm-Configuration settings.");
            }
            // item_id is loaded for all revisions at once; it serves as the context id for name
            // mapping and as the group text expected in existing rules.
            TcUPropertyUtil.loadProperties(session, vconFND0con_revs.toArray(new ModelObjectProxy[vconFND0con_revs.size()]), "item_id");
            for (ModelObjectProxy vconFND0con_rev : vconFND0con_revs)
            {
                String vconContextId = TcUPropertyUtil.getPropertyStringValue(session, vconFND0con_rev, "item_id");
                com.caltelix.xci.configuration.ConfigurationType configurationType = configurationImport.getConfigurationType();
                // Option and value names are translated per context id using mapping data found
                // under the home directory.
                OptionMappingUtil optionMappingUtil = new OptionMappingUtil(new File(Settings.getHomeDirectory()));
                // Only the legacy type is imported. Any other type throws further down for the first
                // revision.
                if (com.caltelix.xci.configuration.ConfigurationType.LEGACY.equals(configurationType))
                {
                    Map<String, String[]> variants = new HashMap<String,  String[]>();
                    
                    // Variants
                    for (String variant : configuration.model.variants.keySet())
                    {
                        Configuration.Variant variantValues = configuration.model.variants.get(variant);
                        // get option name mapping
                        String optionName = optionMappingUtil.getOptionName(vconContextId, variantValues.name);
                        
                        List<String> values = new ArrayList<String>();
                        for (String optionValue : variantValues.groupValues.keySet())
                        {
                            Configuration.GroupValue groupValue = variantValues.groupValues.get(optionValue);
                            String optionValueMapped = optionMappingUtil.getOptionValue(vconContextId, variantValues.name, groupValue.name);
                            values.add(optionValueMapped);
                        }
                        variants.put(optionName, values.toArray(new String[values.size()]));
                    }
                    
                    // Option Groups
                    for (String optionGroup : configuration.model.optionGroups.keySet())
                    {
                        Configuration.OptionGroup optionGroupValues = configuration.model.optionGroups.get(optionGroup);
                        // get option name mapping
                        String optionName = optionMappingUtil.getOptionName(vconContextId, optionGroupValues.name);
                        
                        for (String groupValue : optionGroupValues.groupValues.keySet())
                        {
                            Configuration.GroupValue groupValues = optionGroupValues.groupValues.get(groupValue);
                            String optionValueMapped = optionMappingUtil.getOptionValue(vconContextId, optionGroupValues.name, groupValues.name);
                            variants.put(optionMappingUtil.buildOptionGroupName(optionName, optionValueMapped), new String[]{optionMappingUtil.buildOptionGroupValue(optionName, optionValueMapped)});
                        }
                    }
                    
                    Map<String, Map<String, String>> productconfigurations = new HashMap<String,  Map<String, String>>();
                    
                    // Product Configurations
                    for (String productConfiguration : configuration.model.productConfigurations.keySet())
                    {
                        Map<String, String> variantsWithValue = new HashMap<String, String>();
                        Configuration.ProductConfiguration productConfigurationValues = configuration.model.productConfigurations.get(productConfiguration);
                        // get option name mapping
                        String ruleName = optionMappingUtil.getProductConfigurationName(vconContextId, productConfigurationValues.name);
                        
                        for (Configuration.SelectedOption selectedOption : productConfigurationValues.selectedOptions)
                        {
                            // Selections whose group is neither a variant nor an option group are
                            // not added to the rule.
                            if (selectedOption.group instanceof Configuration.Variant)
                            {
                                variantsWithValue.put(optionMappingUtil.getOptionName(vconContextId, selectedOption.group.name), optionMappingUtil.getOptionValue(vconContextId, selectedOption.group.name, selectedOption.groupValue.name));
                            }
                            else if (selectedOption.group instanceof Configuration.OptionGroup)
                            {
                                String optionName = optionMappingUtil.getOptionName(vconContextId, selectedOption.group.name);
                                String optionValue = optionMappingUtil.getOptionValue(vconContextId, selectedOption.group.name, selectedOption.groupValue.name);
                                variantsWithValue.put(optionMappingUtil.buildOptionGroupName(optionName, optionValue), optionMappingUtil.buildOptionGroupValue(optionName, optionValue));
                            }
                        }
                        productconfigurations.put(ruleName, variantsWithValue);
                    }
                    
                    StructureManagementService structureManagementService = StructureManagementService.getService(session.getConnection());
                    if (structureManagementService == null)
                    {
                        String ErrorMessage = "no structure management service";
                        logger.error(ErrorMessage);
                        throw new TcException(ErrorMessage);
                    }
                    else
                    {
                        // openBomWindow adds each window it opens to this list, and the finally
                        // block closes them even after an exception or the early return below.
                        List<ModelObject> newlyOpenedWindows = new ArrayList<ModelObject>();
                        try
                        {
                            ModelObject bomLine = openBomWindow(session, structureManagementService, vconFND0con_rev, newlyOpenedWindows, (configurationImport != null) ? configurationImport.getRevisionRuleForVariants() : null);
                            // A missing top line returns null from the whole import, so revisions
                            // after this one are not processed and no revisions are returned.
                            if (bomLine == null)
                            {
                                logger.info("specified bom line not found");
                                return null;
                            }
                            
                            // Existing classic options are read per revision and compared with the
                            // mapped variants to choose between CreateOption, AddValue and
                            // RemoveValue.
                            Map<String, String[]> existingVariants = getOptionsFromLegacyInfo(session, vconFND0con_rev);
                            List<CreateUpdateClassicOptionsInput> inputs = new ArrayList<CreateUpdateClassicOptionsInput>();
                            for (String optionName : variants.keySet())
                            {
                                String[] optionValues = variants.get(optionName);
                                CreateUpdateClassicOptionsInput input = new CreateUpdateClassicOptionsInput();
                                // Worked example: mapped values [A, B, C] against existing [B, D]
                                // queue AddValue with [A, C]; with the remove setting on, a second
                                // input queues RemoveValue with [D]. List.remove drops only the
                                // first equal entry for each value removed.
                                if (existingVariants.containsKey(optionName))
                                {
                                    // append values to option
                                    List<String> updatedValues = new ArrayList<String>();
                                    for (String key : optionValues)
                                    {
                                        updatedValues.add(key);
                                    }
                                    // remove values that already exist in teamcenter
                                    String[] existingValues = existingVariants.get(optionName);
                                    for (String key : existingValues)
                                    {
                                        updatedValues.remove(key);
                                    }
                                    
                                    if (updatedValues.size() > 0)
                                    {
                                        input.bomLine = bomLine;
                                        // clientId carries the option name, so the add and remove
                                        // inputs for one option share the same clientId.
                                        input.clientId = optionName; 
                                        input.operation = "AddValue";
                                        
                                        ClassicOptionInfo option = new ClassicOptionInfo();
                                        input.options = new ClassicOptionInfo[]{option};
                                        option.existingValues = new String[] {};
                                        option.optionDesc = "";
                                        option.optionName = optionName;
                                        option.values = updatedValues.toArray(new String[updatedValues.size()]);
                                        
                                        logger.debug("adding " + Arrays.toString(option.values) + " to Option [" + optionName + "]");
                                        inputs.add(input);
                                    }
                                    
                                    // Removal runs only for options that already exist and only
                                    // when the setting is on; an option whose values already match
                                    // queues nothing.
                                    if (configurationImport.isRemoveExistingOptionValues())
                                    {
                                        // remove values
                                        existingValues = existingVariants.get(optionName);
                                        updatedValues = new ArrayList<String>();
                                        for (String key : existingValues)
                                        {
                                            updatedValues.add(key);
                                        }
                                        // remove values
                                        for (String key : optionValues)
                                        {
                                            updatedValues.remove(key);
                                        }
                                        
                                        if (updatedValues.size() > 0)
                                        {
                                            // separate input, the add input may already be queued
                                            input = new CreateUpdateClassicOptionsInput();
                                            input.bomLine = bomLine;
                                            input.clientId = optionName; 
                                            input.operation = "RemoveValue";
                                            
                                            ClassicOptionInfo option = new ClassicOptionInfo();
                                            input.options = new ClassicOptionInfo[]{option};
                                            option.existingValues = new String[] {};
                                            option.optionDesc = "";
                                            option.optionName = optionName;
                                            option.values = updatedValues.toArray(new String[updatedValues.size()]);
                                            
                                            logger.debug("removing " + Arrays.toString(option.values) + " from Option [" + optionName + "]");
                                            inputs.add(input);
                                        }
                                    }
                                }
                                else
                                {
                                    // An option not yet on the revision is created with all its
                                    // mapped values in one input.
                                    input.bomLine = bomLine;
                                    input.clientId = optionName; 
                                    input.operation = "CreateOption";
                                    
                                    ClassicOptionInfo option = new ClassicOptionInfo();
                                    input.options = new ClassicOptionInfo[]{option};
                                    option.existingValues = new String[] {};
                                    option.optionDesc = "";
                                    option.optionName = optionName;
                                    option.values = optionValues;
                                    
                                    logger.debug("creating Option [" + optionName + "] with [" + Arrays.toString(option.values) + "]");
                                    inputs.add(input);
                                }
                            }
                        
                            // create or update the options
                            if (!inputs.isEmpty())
                            {
                                // All queued inputs go in one batched call; the returned error
                                // text is appended to errorMessages every time, even when it is
                                // empty.
                                ServiceData serviceData = structureManagementService.createOrUpdateClassicOptions(inputs.toArray(new CreateUpdateClassicOptionsInput[inputs.size()]));
                                String errorMessage = ServiceDataHelper.outputErrors(logger, serviceData);
                                errorMessages.add(errorMessage);
                            }
                            else
                            {
                                logger.debug("skipping createOrUpdateClassicOptions , nothing to do.");
                            }
                            
                            if (!productconfigurations.isEmpty())
                            {
                                // Settings choose the relation type (default IMAN_specification)
                                // and whether old rules are detached (default true) and deleted
                                // (default false); the defaults apply when configurationImport is
                                // null.
                                String relation = "IMAN_specification";
                                if (configurationImport != null && !StringUtil.isNullOrEmpty(configurationImport.getVariantRuleRelationType()))
                                {
                                    relation = configurationImport.getVariantRuleRelationType();
                                }
                                
                                boolean bRemoveOldVariantRule = true;
                                if (configurationImport != null)
                                {
                                    bRemoveOldVariantRule = configurationImport.isRemoveOldVariantRule();
                                }

                                boolean bDeleteOldVariantRule = false;
                                if (configurationImport != null)
                                {
                                    bDeleteOldVariantRule = configurationImport.isDeleteOldVariantRule();
                                }
                                
                                // process ProductConfigurations in embedded loop
                                for (String ruleName : productconfigurations.keySet())
                                {
                                    Map<String, String> values = productconfigurations.get(ruleName);
                                    
                                    for (String optionName : values.keySet())
                                    {    
                                        logger.debug("(" + vconContextId + ")" + optionName + ": [" + values.get(optionName) + "]");
                                    }
                                    
                                    // The three arrays are parallel, in the map's iteration order,
                                    // and every entry points at the configuration revision, so all
                                    // options in a rule belong to that one revision.
                                    ModelObjectProxy[] optionObjects = new ModelObjectProxy[values.size()];
                                    String[] optionNames = new String[values.size()];
                                    String[] optionValues = new String[values.size()];
                                    int i = 0;
                                    for (String optionName : values.keySet())
                                    {
                                        optionObjects[i] = vconFND0con_rev;
                                        optionNames[i] = optionName;
                                        optionValues[i] = values.get(optionName);
                                        i++;
                                    }
                                    
                                    // item_id is loaded for each slot; all slots hold the same
                                    // revision, and its id is the group text compared against the
                                    // old rule below.
                                    TcUPropertyUtil.loadProperties(session, optionObjects, "item_id");
        
                                    List<ModelObjectProxy> oldVariantRules= new ArrayList<ModelObjectProxy>();
                                    try
                                    {
                                        // get the variant rules with matching name
                                        ModelObjectProxy[] modelObjectProxies = TcUStructureUtil.expandGRMRelation(session, new ModelObjectProxy[]{vconFND0con_rev}, new String[]{relation}, "VariantRule")[0];
                                        if (modelObjectProxies != null)
                                        {
                                            TcUPropertyUtil.loadProperties(session, modelObjectProxies, "object_name");
                                            for (ModelObjectProxy modelObjectProxy : modelObjectProxies)
                                            {
                                                // Names are compared as displayable object_name
                                                // values with exact, case-sensitive equality.
                                                String oldName = TcUPropertyUtil.getPropertyDisplayableValue(session, modelObjectProxy, "object_name");
                                                if (!StringUtil.isNullOrEmpty(oldName) && oldName.equals(ruleName))
                                                {
                                                    oldVariantRules.add(modelObjectProxy);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        String errorMessage = "Failed to expand old VariantRule [" + ruleName + "] ignoring error ";
                                        logger.error(errorMessage, e);
                                        errorMessages.add(errorMessage);
                                    }
                                    
                                    // isSame matters only when exactly one old rule exists; with
                                    // none or several, the skip test below also requires size 1,
                                    // so a new rule is always created in those cases.
                                    boolean isSame = true;
                                    if (oldVariantRules.size() == 1)
                                    {
                                        Map<String[], String> newRules = new HashMap<String[], String>();
                                        ModelObjectProxy oldVariantRule = oldVariantRules.get(0);
                                        TcUPropertyUtil.loadProperties(session, oldVariantRule, "object_string", "contents");
                                        String[] ruleContents = TcUPropertyUtil.getPropertyStringArrayValue(session, oldVariantRule, "contents");
                                        if (ruleContents != null && ruleContents.length > 0)
                                        {
                                            logger.debug(TcUPropertyUtil.getPropertyStringValue(session, oldVariantRule, "object_string") + ": " + Arrays.toString(ruleContents));
                                            for (String contents : ruleContents)
                                            {
                                                // newRules here holds the parsed entries of the
                                                // existing rule, read with the same "(group)option =
                                                // value" syntax as getVariantRules.
                                                String[] parts = contents.split(",");
                                                if (parts != null)
                                                {
                                                    for (String part : parts)
                                                    {
                                                        String[] subParts = part.split(" = ");
                                                        if (subParts != null && subParts.length > 1)
                                                        {
                                                            String group = "";
                                                            String option = subParts[0];
                                                            if (option.contains("(") && option.contains(")"))
                                                            {
                                                                String[] groupParts = option.split("[()]");  // extract group from syntax: (<group name>)option name
                                                                if (groupParts != null && groupParts.length > 2)
                                                                {
                                                                    group = groupParts[1];
                                                                    option = groupParts[2];
                                                                }
                                                            }
                                                            String value = subParts[1];
                                                            
                                                            newRules.put(new String[]{option, group}, value);
                                                        }
                                                    }
                                                }
                                            }
                                            
                                            // Each wanted option must find an entry whose group
                                            // equals the revision's item_id and whose option and
                                            // value match exactly; e.g. item_id CTX1 with option
                                            // Color and value Red matches the content "(CTX1)Color
                                            // = Red". Matched entries are removed so one entry
                                            // cannot satisfy two options.
                                            for (int j = 0; j < values.size(); j++)
                                            {
                                                String itemId = TcUPropertyUtil.getPropertyDisplayableValue(session, optionObjects[j], "item_id");
                                                boolean optionFound = false;
                                                for (String[] optionNameWithGroup : newRules.keySet())
                                                {
                                                    if (optionNameWithGroup != null && optionNameWithGroup[0] != null && optionNameWithGroup[1] != null && optionNameWithGroup[1].equals(itemId) && optionNameWithGroup[0].equals(optionNames[j])
                                                            && newRules.get(optionNameWithGroup).equals(optionValues[j]))
                                                    {
                                                        // The loop breaks right after the removal, so the
                                                        // keySet iteration does not continue over a changed
                                                        // map.
                                                        newRules.remove(optionNameWithGroup);
                                                        optionFound = true;
                                                        break;
                                                    }
                                                }
                                                
                                                if (!optionFound)
                                                {
                                                    isSame = false;
                                                    break;
                                                }
                                            }
                                            
                                            // Entries left unmatched mean the old rule has options
                                            // the new one lacks, so the rules differ.
                                            if (!newRules.isEmpty()) // see if there are any left over
                                            {
                                                isSame = false;
                                            }
                                        }
                                        else if (values.size() > 0)
                                        {
                                            isSame = false;
                                        }
                                    }
                                    
                                    if (isSame && oldVariantRules.size() == 1)
                                    {
                                        logger.debug(ruleName + " exists, skipping update.");
                                    }
                                    else
                                    {
                                        // The description records the import time through
                                        // Date.toString in the JVM's default time zone.
                                        String ruleDesc = "Imported by TCI at " + (new Date()).toString();
                                        List<String> variantRuleErrors = new ArrayList<String>();
                                        ModelObjectProxy newVariantRule = createVariantRule(session, optionObjects, optionNames, optionValues, vconFND0con_rev,
                                                relation, vconFND0con_rev, ruleName, ruleDesc, variantRuleErrors);
                                        // Errors from the create call are copied into
                                        // errorMessages with a createVariantRule prefix, even when
                                        // a rule was still returned.
                                        if (!variantRuleErrors.isEmpty())
                                        {
                                            for (String error : variantRuleErrors) 
                                            {
                                                String message = "createVariantRule: " + error;
                                                logger.warn(message);
                                                errorMessages.add(message);
                                            }
                                        }
                                        
                                        try // check new variant rule
                                        {
                                            // The new rule is looked up again by uid; an unknown
                                            // uid or a failing lookup counts as a failed create.
                                            if (newVariantRule != null)
                                            {
                                                if (session.getModelObjectProxy(newVariantRule.getUid()) == null)
                                                {
                                                    newVariantRule = null;
                                                }
                                            }
                                        }
                                        catch (Exception e) // if invalid handle on null later
                                        {
                                            String errorMessage = "VariantRule [" + newVariantRule + "] is not Valid, ignoring error";
                                            logger.error(errorMessage, e);
                                            errorMessages.add(errorMessage);
                                            newVariantRule = null;
                                        }
                                        
                                        // On a failed create the old rules are left in place, so
                                        // the revision never loses its existing rule to a failed
                                        // replacement; the message repeats the create errors
                                        // collected above.
                                        if (newVariantRule == null)
                                        {
                                            String errorMessage = "Failed to create the variant rule. " + ArrayUtil.toString(new String[][]{variantRuleErrors.toArray(new String[variantRuleErrors.size()])});
                                            logger.error(errorMessage);
                                            errorMessages.add(errorMessage);
                                        }
                                        else
                                        {
                                            // delete old variant rules
                                            if (bRemoveOldVariantRule && !oldVariantRules.isEmpty())
                                            {
                                                try
                                                {
                                                    for (ModelObjectProxy oldVariantRule : oldVariantRules)
                                                    {
                                                        RelationData relationDataToRemove = new RelationData(vconFND0con_rev, oldVariantRule, relation);
                                                        List<String> relationDeleteErrors = new ArrayList<String>();
                                                        // Errors are read back from relationDeleteErrors
                                                        // after the call and copied into errorMessages.
                                                        TcUStructureUtil.deleteGRMRelation(session, relationDeleteErrors, relationDataToRemove);
                                                        if (!relationDeleteErrors.isEmpty())
                                                        {
                                                            String errorMessage = "Failed to remove old VariantRule [" + ruleName + "] ";
                                                            logger.error(errorMessage);
                                                            errorMessages.add(errorMessage);
                                                            errorMessages.addAll(relationDeleteErrors);
                                                        }
                                                        
                                                        // Deleting the rule object is attempted only when
                                                        // the delete setting is on, after its relation was
                                                        // removed; a failing delete is caught per rule so
                                                        // the remaining old rules are still handled.
                                                        if (bDeleteOldVariantRule)
                                                        {
                                                            try
                                                            {
                                                                List<String> deleteErrors = new ArrayList<String>();
                                                                TcUUtil.deleteObjects(session, oldVariantRule);
                                                                if (!deleteErrors.isEmpty())
                                                                {
                                                                    String errorMessage = "Failed to delete old VariantRule [" + ruleName + "] ";
                                                                    logger.error(errorMessage);
                                                                    errorMessages.add(errorMessage);
                                                                    errorMessages.addAll(deleteErrors);
                                                                }
                                                            }
                                                            catch (Exception e)
                                                            {
                                                                String errorMessage = "Failed to delete old VariantRule [" + ruleName + "] ignoring error: " + e.getMessage();
                                                                logger.error(errorMessage, e);
                                                                errorMessages.add(errorMessage);
                                                            }
                                                        }
                                                    }
                                                }
                                                catch (Exception e)
                                                {
                                                    // An unexpected failure here stops handling the
                                                    // remaining old rules for this rule name but not the
                                                    // next product configuration.
                                                    String errorMessage = "Failed to remove old VariantRule [" + ruleName + "] ignoring error: " + e.getMessage();
                                                    logger.error(errorMessage, e);
                                                    errorMessages.add(errorMessage);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        finally
                        {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace("closing bom windows (" + newlyOpenedWindows.size() + ")");
                            }
                            
                            // closeBOMWindows is called only when windows were opened, in one call
                            // for all of them.
                            if (!newlyOpenedWindows.isEmpty())
                            {
                                structureManagementService.closeBOMWindows(newlyOpenedWindows.toArray(new ModelObject[newlyOpenedWindows.size()]));
                            }
                        }
                    }
                }
                else
                {
                    // Any configuration type other than LEGACY ends the import on the first
                    // revision.
                    throw new TcException("only legacy configuration type is valid.");
                }
            }
            // The returned array lists every resolved configuration revision in resolution order.
            return vconFND0con_revs.toArray(new ModelObjectProxy[vconFND0con_revs.size()]);
        }
        catch (TcException e)
        {
            // log and rethrow
            logger.error("Failed to import the configuration: " + e.getMessage());
            // A TcException is logged without a stack trace and rethrown unchanged; other
            // exceptions are logged with it and wrapped, so callers only see TcException.
            throw e;
        }
        catch (Exception e)
        {
            logger.error("Failed to import the configuration: " + e.getMessage(), e);
            throw new TcException("Failed to import the configuration: " + e.getMessage(), e);
        }
    }
    
    /**
     * Get Configuration Object
     * 
     * @param session Session
     * @param ci Configuration Import
     * @param newItemId ItemId
     * @param newRevisionId RevisionId
     * @param newItemRevRevId Revision Rule Uid
     * @param newItemRevName Rev Name
     * @param newItemRevDesc Rev Description
     * @return Configuration Item Revision
     */
    public static ModelObjectProxy getConfigurationObject(Session session, com.caltelix.xci.configuration.Teamcenter.ConfigurationImport ci, String newItemId, String newRevisionId, String newItemRevRevId, String newItemRevName, String newItemRevDesc) throws TcException
    {
        // Resolves or creates the configuration revision from one of two input pairs. With item id
        // and revision id, that exact revision is looked up, else created: as a new item with that
        // revision when the item is missing, or as a new revision of the existing item. With item
        // id and revision rule uid instead, the rule picks the configured revision of an existing
        // item, or a new item is created with a generated first revision. With neither pair the
        // result is null.
        ModelObjectProxy result = null;
        try 
        {
            // check for newRevisionId, use it if it is available
            if (!StringUtil.isNullOrEmpty(newItemId) && !StringUtil.isNullOrEmpty(newRevisionId))
            {
                result = TcUQueryUtil.findItemRevById(session, newItemId, newRevisionId);
                if (result == null)
                {
                    ModelObjectProxy item = TcUQueryUtil.findItemById(session, newItemId);
                    if (item == null)
                    {
                        // Name and description are set at creation; a null description becomes an
                        // empty string, and no further properties are passed.
                        result = TcUItemUtil.createItem(session, ci.getConfigurationCreateItemType(), newItemId, newItemRevName, newItemRevDesc == null ? "" : newItemRevDesc, newRevisionId, new String[0], new String[0][]);
                    }
                    else
                    {
                        // A revision made from an existing item gets its name and description set
                        // afterwards, since revise takes only the new revision id.
                        result = TcUItemUtil.revise(session, item, newRevisionId);
                        if (result != null)
                        {
                            TcUPropertyUtil.setProperties(session, result, new String[]{"object_name", "object_desc"}, new String[]{newItemRevName, newItemRevDesc == null ? "" : newItemRevDesc});
                        }
                    }
                }
            }
            else if (!StringUtil.isNullOrEmpty(newItemId) && !StringUtil.isNullOrEmpty(newItemRevRevId))
            {
                ModelObjectProxy item = TcUQueryUtil.findItemById(session, newItemId);
                if (item != null)
                {
                    // use the revision rule to get the configured revision of the item
                    result = TcUStructureUtil.getConfiguredRevision(session, item, session.getCache().getModelObjectProxy(newItemRevRevId));
                }
                else
                {
                    // The item type from the settings is used both to generate the first revision
                    // id and to create the item.
                    String nextRevisionId = TcUItemUtil.generateRevisionId(session, null, ci.getConfigurationCreateItemType());
                    
                    // create master item and first revision
                    result = TcUItemUtil.createItem(session, ci.getConfigurationCreateItemType(), newItemId, newItemRevName, newItemRevDesc == null ? "" : newItemRevDesc, nextRevisionId, new String[0], new String[0][]);
                }
            }
        }
        catch (TcException e)
        {
            logger.error("Failed to get the configuration object: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            logger.error("Failed to get the configuration object: " + e.getMessage(), e);
            throw new TcException("Failed to get the configuration object: " + e.getMessage(), e);
        }
        return result;
    }
    
    /**
     * Open the BOM window and return the top bom-line
     * 
     * @param session Session
     * @param structureManagementService Structure Management Service
     * @param rev Revision
     * @param newlyOpenedWindows List of opened windows
     * @param revRuleUid Revision Rule Uid
     * @return Top BOMLine
     */
    private static ModelObject openBomWindow(Session session, StructureManagementService structureManagementService, ModelObjectProxy rev, List<ModelObject> newlyOpenedWindows, String revRuleUid) throws TcException
    {
        // Opens a single BOM window on the revision, optionally configured by a revision rule, and
        // returns the top line of the first non-null output. Windows reported by the service are
        // added to newlyOpenedWindows before any line is returned, so the caller's finally block
        // can close them even when null comes back.
        StructureManagement.CreateBOMWindowsInfo[] windowsInfo = new StructureManagement.CreateBOMWindowsInfo[1];
        
        windowsInfo[0] = new StructureManagement.CreateBOMWindowsInfo();
        // clientId is filled with the info object's toString text, which serves as the request's
        // client identifier; the rule config below is given one the same way.
        windowsInfo[0].clientId = windowsInfo[0].toString();
        windowsInfo[0].itemRev = session.getCache().getModelObject(rev);
        // get a valid rev rule uid, if supplied apply rev rule configuration
        if (!StringUtil.isNullOrEmpty(revRuleUid))
        {
            // The rule is applied only when its uid resolves in the session cache; an unresolved
            // uid is logged and the window opens without a rule.
            ModelObject revisionUid = session.getCache().getModelObject(revRuleUid);
            if (revisionUid != null)
            {
                windowsInfo[0].revRuleConfigInfo = new StructureManagement.RevisionRuleConfigInfo();
                windowsInfo[0].revRuleConfigInfo.clientId = windowsInfo[0].revRuleConfigInfo.toString();
                windowsInfo[0].revRuleConfigInfo.revRule = revisionUid;
            }
            else
            {
                logger.error("Rev rule uid [" + revRuleUid + "] from RevisionRuleForVariants Setting not valid");
            }
        }
        
        // get the bom
        StructureManagement.CreateBOMWindowsResponse response = structureManagementService.createBOMWindows(windowsInfo);
        
        // A null response throws; service errors in a non-null response are only logged and the
        // method goes on.
        if (response == null)
        {
            String ErrorMessage = String.format("could not create BOM window for %s", windowsInfo[0].itemRev);
            logger.error(ErrorMessage);
            throw new TcException(ErrorMessage);
        }
        else
        {
            ServiceDataHelper.outputErrors(logger, response.serviceData);
            if (response.output != null)
            {
                for (int x = 0; x < response.output.length; x++)
                {
                    if (response.output[x] != null && response.output[x].bomWindow != null)
                    {
                        newlyOpenedWindows.add(response.output[x].bomWindow);
                    }
                }
                
                // return the first bom line found
                for (int x = 0; x < response.output.length; x++)
                {
                    if (response.output[x] != null)
                    {
                        return response.output[x].bomLine;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Update Effectivities for IPdmModelObject Top RevisionProxy, PdmConfiguration, PdmEvolution
     *  
     * @param session Session
     * @param topItemRevisions Top Level Item Revisions
     * @param variantMap Variant Map
     * @param unitPlantMap Unit Plant Map
     * @param evolutionMap Evolution Map
     */
    public static void updateEffectivities(Session session, List<IPdmModelObject> topItemRevisions, Map<String, XpdmXmlVariant[]> variantMap, Map<String, String> unitPlantMap, Map<String, EvolutionDateCondition[]> evolutionMap) throws TcException
    {
        // For each top revision a window is opened and expanded over all levels, then
        // applyOutputEffectivities walks the result starting from the key itemId---revisionId,
        // e.g. P100---A. A missing top line throws and stops the remaining revisions; all opened
        // windows are still closed by the finally block.
        try
        {
            com.caltelix.xci.configuration.Teamcenter.ConfigurationImport configurationImport = Settings.get().getTeamcenter().getConfigurationImport();
            StructureManagementService structureManagementService = StructureManagementService.getService(session.getConnection());
            if (structureManagementService == null)
            {
                String ErrorMessage = "no structure management service";
                logger.error(ErrorMessage);
                throw new TcException(ErrorMessage);
            }
            else
            {
                List<ModelObject> windowsToClose = new ArrayList<ModelObject>();
                try
                {
                    for (IPdmModelObject topItemRevision : topItemRevisions)
                    {
                        // The revision rule for variants from the settings, when present,
                        // configures every window opened here.
                        ModelObject bomLine = openBomWindow(session, structureManagementService, (ModelObjectProxy)topItemRevision, windowsToClose, (configurationImport != null) ?configurationImport.getRevisionRuleForVariants() : null);
                        if (bomLine == null)
                        {
                            logger.info("specified bom line not found");
                            throw new TcException("failed to open bom window for [" + topItemRevision + "]");
                        }
                        
                        ExpandOutput[] expandedResults = TcUStructureUtil.expandAllLevels(session, structureManagementService, bomLine);
                        
                        // The expansion is applied only when it returned results and the top
                        // revision is a proxy.
                        if (expandedResults != null && topItemRevision instanceof ModelObjectProxy)
                        {
                            TcUPropertyUtil.loadProperties(session, (ModelObjectProxy)topItemRevision, "item_id", "item_revision_id");
                            String itemId = TcUPropertyUtil.getPropertyStringValue(session, (ModelObjectProxy)topItemRevision, "item_id");
                            String revisionId = TcUPropertyUtil.getPropertyStringValue(session, (ModelObjectProxy)topItemRevision, "item_revision_id");
                            // The root key is item id and revision id joined by three dashes, the
                            // same form used for each child in applyOutputEffectivities.
                            String itemIdrevisionId = itemId + "---" + revisionId;
                            applyOutputEffectivities(session, topItemRevision, expandedResults, variantMap, unitPlantMap, evolutionMap, itemIdrevisionId);
                        }
                    }
                }
                finally
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("closing bom windows (" + windowsToClose.size() + ")");
                    }
                    
                    if (!windowsToClose.isEmpty())
                    {
                        structureManagementService.closeBOMWindows(windowsToClose.toArray(new ModelObject[windowsToClose.size()]));
                    }
                }
            }
        }
        catch (TcException e)
        {
            // log and rethrow
            logger.error("Failed to update effectivities: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            logger.error("Failed to update effectivities: " + e.getMessage(), e);
            throw new TcException("Failed to update effectivities: " + e.getMessage(), e);
        }
    }
    
    /**
     * recursively apply the variants/evolution dates to the BOM
     * @param session Session
     * @param topItemRevision Top Revision
     * @param expandedResults Expand Results
     * @param variantMap Variant Map
     * @param unitPlantMap Unit Plant Map
     * @param evolutionMap Evolution Map
     * @param itemIdrevisionId Key of the parent, starting with Root ItemId + '---' + RevisionId
     */
    private static void applyOutputEffectivities(Session session, IPdmModelObject topItemRevision, ExpandOutput[] expandedResults, Map<String, XpdmXmlVariant[]> variantMap, Map<String, String> unitPlantMap, Map<String, EvolutionDateCondition[]> evolutionMap, String itemIdrevisionId) throws TcException
    {
        // Each call handles the children of one revision and recurses into each child with a
        // longer key. A child's key is parentKey@@@lineName@@childItemId---childRevisionId, e.g.
        // P100---A@@@Bolt-10@@B200---C, and its own child gets
        // P100---A@@@Bolt-10@@B200---C@@@Nut-5@@N300---A. variantMap and evolutionMap must use
        // these exact path strings; lines whose key is absent are left unchanged but still
        // recursed into.
        try 
        {
            if (!(topItemRevision instanceof ModelObjectProxy))
            {
                // A non-proxy revision ends this branch of the walk without error.
                return;
            }
            
            ModelObjectProxy topModelObjectProxy = (ModelObjectProxy)topItemRevision;
            
            for (ExpandOutput expanded : expandedResults) 
            {
                // Only entries whose parent revision equals the current revision are used to find
                // its children.
                if (expanded.parentRevision instanceof ModelObjectProxy)
                {
                    ModelObjectProxy mop = (ModelObjectProxy)expanded.parentRevision;
                    if (mop.equals(topModelObjectProxy))
                    {
                        // expanded.childInstanceIds holds the child keys of the matching parent. Each key is
                        // looked up against the parentInstanceId of every entry, so the work grows with the
                        // square of the expand result size.
                        for (String childKey : expanded.childInstanceIds)
                        {
                            // get the child key
                            for (ExpandOutput outputResult : expandedResults)
                            {
                                // find the children 
                                if (outputResult.parentInstanceId.equals(childKey) && outputResult.parentRevision instanceof ModelObjectProxy && outputResult.parentInstance instanceof ModelObjectProxy)
                                {
                                    // get the bom line
                                    ModelObjectProxy bomLineProxy = (ModelObjectProxy)outputResult.parentInstance;
                                    // The line's display name, the first of the names returned, is
                                    // part of the path key, so renaming a line changes which map
                                    // entries apply to it.
                                    String bomlineDisplayName = TcUStructureUtil.getInstanceNames(session, new ModelObjectProxy[]{bomLineProxy})[0];
                                    
                                    // get the item revision
                                    ModelObjectProxy itemRevProxy = (ModelObjectProxy)outputResult.parentRevision;
                                    // The child's item and revision ids form the last part of its
                                    // key.
                                    TcUPropertyUtil.loadProperties(session, itemRevProxy, "item_id", "item_revision_id");
                                    String itemId = TcUPropertyUtil.getPropertyStringValue(session, itemRevProxy, "item_id");
                                    String revisionId = TcUPropertyUtil.getPropertyStringValue(session, itemRevProxy, "item_revision_id");
                                    String currentItemIdrevisionId = itemId + "---" + revisionId;
                                    
                                    String key = itemIdrevisionId + "@@@" + bomlineDisplayName + "@@" + currentItemIdrevisionId;
                                    
                                    // check of variants exist
                                    if (variantMap.containsKey(key))
                                    {
                                        // parentInstanceId is used both as the child key and as the uid of
                                        // the object that receives the variant condition or
                                        // effectivity.
                                        ModelObjectProxy occurrenceThreadProxy = new ModelObjectProxy(session,session.getCache().getModelObject(outputResult.parentInstanceId));
                                        if (occurrenceThreadProxy != null)
                                        {
                                            XpdmXmlVariant[] variantConditions = variantMap.get(key);
                                            if (variantConditions != null && variantConditions.length > 0)
                                            {
                                                List<VariantCondInfo[]> variantConditionsInfos = new ArrayList<VariantCondInfo[]>();
                                                // add the found keys and variants
                                                for (XpdmXmlVariant variantCondition : variantConditions)
                                                {
                                                    // The unit for a condition is looked up by the
                                                    // variant's model name. If there is no entry, null is
                                                    // passed on as the unit.
                                                    String unit = unitPlantMap.get(variantCondition.modelName);
                                                    // Each variant is converted using the global
                                                    // settings; conversions that return nothing are
                                                    // skipped.
                                                    VariantCondInfo[] variantCondInfo = new VariantInfoUtil().getCondInfoFromVariantInfo(Settings.get(), variantCondition, unit);
                                                    if (variantCondInfo != null && variantCondInfo.length > 0)
                                                    {
                                                        variantConditionsInfos.add(variantCondInfo);
                                                    }
                                                }
                                                
                                                // All conditions for the line are handed over
                                                // together and merged by setVariantCondition into
                                                // one write.
                                                setVariantCondition(session, occurrenceThreadProxy, variantConditionsInfos);
                                            }
                                        }
                                    }
                                    
                                    // check for evolution 
                                    if (evolutionMap.containsKey(key))
                                    {
                                        // As for variants, the line's parentInstanceId is resolved
                                        // to the object that receives the effectivities.
                                        ModelObjectProxy occurrenceThreadProxy = new ModelObjectProxy(session,session.getCache().getModelObject(outputResult.parentInstanceId));
                                        if (occurrenceThreadProxy != null)
                                        {
                                            EvolutionDateCondition[] evoConditions = evolutionMap.get(key);
                                            
                                            // Defaults are the JVM time zone and the start
                                            // 1970-01-01. When settings exist, the start string is
                                            // taken from them as is, even if empty, and a
                                            // non-empty zone id replaces the default;
                                            // TimeZone.getTimeZone returns GMT for an unknown id.
                                            TimeZone timeZone = TimeZone.getDefault();
                                            String startString = "1970-01-01";
                                            com.caltelix.xci.configuration.Teamcenter.ConfigurationImport configurationImport = Settings.get().getTeamcenter().getConfigurationImport();
                                            if (configurationImport != null)
                                            {
                                                // get startDate and timezone from configuration
                                                startString = configurationImport.getOccurrenceEffectivityStartDateINF();
                                                String timeZoneText = configurationImport.getOccurrenceEffectivityTimeZone();
                                                if (!StringUtil.isNullOrEmpty(timeZoneText))
                                                {
                                                    timeZone = TimeZone.getTimeZone(timeZoneText);
                                                }
                                            }
                                            
                                            setOccurrenceEffectivities(session, occurrenceThreadProxy, evoConditions, startString, timeZone);
                                        }
                                    }
                                    
                                    // recurse into the child item revision
                                    applyOutputEffectivities(session, itemRevProxy, expandedResults, variantMap, unitPlantMap, evolutionMap, key);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (TcException e)
        {
            // log and rethrow
            logger.error("Failed to update effectivities: " + e.getMessage());
            // Exceptions from deeper levels are already TcException and pass up unchanged, so each
            // level of the recursion logs the same message again.
            throw e;
        }
        catch (Exception e)
        {
            logger.error("Failed to update effectivities: " + e.getMessage(), e);
            throw new TcException("Failed to update effectivities: " + e.getMessage(), e);
        }
    }
    
    /**
     * set occurrence effectivities
     * 
     * @param session Session
     * @param psOccurrenceThread PS Occurrence Thread
     * @param evolutionDateConditions Evolution Date Conditions
     * @param startDateFormat Start Date
     * @param timeZone Time Zone 
     */
    private static void setOccurrenceEffectivities(Session session, ModelObjectProxy psOccurrenceThread, EvolutionDateCondition[] evolutionDateConditions, String startDateFormat, TimeZone timeZone)
    {
        // set or update occurrence effectivities
        TcUPropertyUtil.loadProperties(session, psOccurrenceThread, "bl_occ_effectivity");
        // Existing effectivities are replaced, not merged: all current ones from
        // bl_occ_effectivity are removed first, then the evolution conditions are created with the
        // given start string and zone. The remove call is skipped when there are none.
        ModelObjectProxy[] currentModelObjectProxies = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, psOccurrenceThread, "bl_occ_effectivity");
        
        // remove all existing effectivities
        if (currentModelObjectProxies != null && currentModelObjectProxies.length > 0)
        {
            TcUStructureUtil.removeOccurrenceEffectivities(session, psOccurrenceThread, currentModelObjectProxies);
        }
        
        // add new effectivities
        TcUStructureUtil.createOccurrenceEffectivities(session, psOccurrenceThread, evolutionDateConditions, startDateFormat, timeZone);
    }
    
    /**
     * set the variant condition of a bom line
     * 
     * @param session Session
     * @param psOccurrenceThread PS Occurrence Thread
     * @param variantConditions Variant Conditions
     */
    private static void setVariantCondition(Session session, ModelObjectProxy psOccurrenceThread, List<VariantCondInfo[]> variantConditions) throws TcException
    {
        // update the BL variant condition
        TcUPropertyUtil.loadProperties(session, psOccurrenceThread, "bl_variant_condition");
        // The line's current condition is compared as displayed text with the string built from
        // the merged conditions, and is written only when missing or different, so a format
        // mismatch between the two causes a rewrite on every run.
        String currentVariant = TcUPropertyUtil.getPropertyDisplayableValue(session, psOccurrenceThread, "bl_variant_condition");
        VariantInfoUtil variantInfoUtil = new VariantInfoUtil();
        // Condition arrays from all variants of the line are merged into one array before
        // comparing and writing.
        VariantCondInfo[] mergedArray = variantInfoUtil.mergevariantCondInfos(variantConditions);
        String mergedString = buildVariantConditionString(mergedArray);
        
        logger.debug("variantCondition        : " + currentVariant);
        logger.debug("variantConditionFromList: " + mergedString);
        
        // set rules
        if (currentVariant == null || !currentVariant.equals(mergedString)) // set if variants have changed
        {
            variantInfoUtil.dumpVariantInfo(logger, mergedArray);
            // The merged array is written in "Create" mode; a non-null returned text is an error
            // and becomes a TcException that ends the effectivity update.
            String errorMessage = TcUStructureUtil.setVariantCondInfoForBomLine(session, psOccurrenceThread, mergedArray, "Create");
            if (errorMessage != null)
            {
                throw new TcException(errorMessage);
            }
        }
    }
    
    /**
     * Build a Variant Condition String from the Variant Condition Info Array.
     * 
     * @param variantCondInfo 
     * @return Variant Condition String
     */
    private static String buildVariantConditionString(VariantCondInfo[] variantCondInfo)
    {
        // Worked example: entries (AND Color EQ Red), (OPEN_BRACKET), (OR Trim EQ Base), (OR Trim
        // NE Sport), (CLOSE_BRACKET) give "Color = Red OR (Trim = Base OR Trim !=  Sport)". The
        // first condition gets no operator, the bracket borrows OR from the first condition after
        // it, and the condition right after the bracket gets none. A null array gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        
        if (variantCondInfo != null)
        {
            boolean first = true;
            for (int x = 0; x < variantCondInfo.length; x++)
            {
                VariantCondInfo condition = variantCondInfo[x];
                // An opening bracket takes its join operator from the next non-bracket entry, and
                // only when the previous entry is not itself an opening bracket; a bracket at the
                // start gets none.
                if (condition.joinOperator.equals("OPEN_BRACKET"))
                {
                    // look back for join operator, if not found open bracket is first
                    String optr = null;
                    if (x > 0)
                    {
                        if (!variantCondInfo[x - 1].joinOperator.equals("OPEN_BRACKET"))
                        {
                            // look forward for join operator
                            for (int y = x + 1; y < variantCondInfo.length && optr == null; y++) 
                            {
                                VariantCondInfo nextCondition = variantCondInfo[y];
                                if (!nextCondition.joinOperator.equals("OPEN_BRACKET"))
                                {
                                    optr = nextCondition.joinOperator;
                                }
                            }
                        }
                    }
                    
                    if (optr != null) 
                    {
                        sb.append(" " + optr + " ");
                    }
                    sb.append("(");
                }
                else if (condition.joinOperator.equals("CLOSE_BRACKET"))
                {
                    sb.append(")");
                }
                else
                {
                    // join operator
                    if (!first)
                    {
                        if ((x > 0) && !variantCondInfo[x-1].joinOperator.equals("OPEN_BRACKET"))   // if prev is "OPEN_BRACKET, don't delimit
                        {
                            sb.append(" " + condition.joinOperator + " ");
                        }
                    }
                    else
                    {
                        first = false;
                    }
                    sb.append(condition.optionName);
                    // Any compOperator other than "EQ" renders as "!=" followed by two spaces. The
                    // comparison in setVariantCondition depends on this exact spacing.
                    sb.append(condition.compOperator.equals("EQ") ? " = " : " !=  ");
                    // The value is appended as is, without quotes or escaping.
                    sb.append(condition.value);
                }
            }
        }
        
        return sb.toString();
    }
}
