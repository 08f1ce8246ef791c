/*
 * Adapts the generic IPdmSystem contract to a PDM server session of type Session. It covers
 * auxiliary document lookups, folder and object access through the session cache, and variant
 * configuration import, lookup and evaluation. Most methods follow one frame: start a Tasklogger
 * function, reject any session that is not a Session, cast the arguments to Session and
 * ModelObjectProxy, hand the work to a utility class, and end the Tasklogger function in a finally
 * block. Most configuration methods check TcUUtil.isProductConfiguratorUsed on each call and then
 * use either the product configurator utilities or the legacy variant utilities.
 * getOccurrenceConfiguration produces the strings that getEffectivityExpressionForOccConfig
 * accepts, and the latter takes at most one.
 */
package com.caltelix.xci.tcu;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.configurationdata.EffectivityExpressionData;
import com.caltelix.xci.configurationdata.PdmCfgValues;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.CMIRIICompatibilityInfo;
import com.caltelix.xci.settings.general.ConfigurationType;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.util.TcUConfigurationUtil;
import com.caltelix.xci.tcu.util.TcUProductConfigurationUtil;
import com.caltelix.xci.tcu.util.TcUQueryUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import com.caltelix.xci.tcu.util.VariantConditionFormulaParser;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state besides LOG; everything a call works on arrives through its arguments, and the
 * session is cast to Session only after the instanceof check.
 */
public class TcUSystem implements IPdmSystem {

    /**
     * Only getOccurrenceConfiguration writes to this logger, at debug level, to report the variant
     * conditions and formulas it finds.
     */
    private static final Logger LOG = LogManager.getLogger(TcUSystem.class);

    /**
     * Once the session check passes, the method returns without reading poAddedAuxDocuments or
     * poObject and without changing anything.
     */
    @Override
    public void removeNonExistingAuxDocuments(IPdmSession poSession, Map<String, Object[]> poAddedAuxDocuments, IPdmModelObject poObject) throws PdmException {
        String METHOD = "TcUSystem.removeNonExistingAuxDocuments";

        Tasklogger.startFunction(METHOD);
        // The two catch blocks rethrow a PdmException as it is and wrap any other exception in a
        // new PdmException whose message starts with METHOD, so callers see one exception type.
        // The finally block closes the Tasklogger function on every exit, including early returns.
        // The other methods repeat this pattern.
        try {
            // The Session casts later in every method depend on this check. A null session also
            // fails it, because instanceof is false for null.
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }

    }

    /**
     * Returns the auxiliary part number stored on a form attached to poObject, or null when the
     * compatibility settings do not call for it or no form is found.
     */
    @Override
    public String getAuxPartNumberFromDocument(IPdmSession poSession, IPdmModelObject poObject, PdmDocument poAuxDocument) throws PdmException {
        String METHOD = "TcUSystem.getAuxPartNumberFromDocument";

        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poObject)) {
                throw new PdmException("Internal Error: document or revision is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            // The lookup runs only when the compatibility settings exist, are enabled and
            // isHandleAuxForms returns true. A null Boolean counts as false. If any of these
            // conditions fails, the method reaches the null return below.
            CMIRIICompatibilityInfo cmiriIICompatInfo = Settings.admin().getTeamcenter().getCMIRIICompatibility();
            if (cmiriIICompatInfo != null && cmiriIICompatInfo.isEnabled()) {
                if ((cmiriIICompatInfo.isHandleAuxForms() != null && cmiriIICompatInfo.isHandleAuxForms())) {
                    // catiaPartProxy (CMI2AuxFileInfoForm -> CMIAuxFileInfo)
                    ModelObjectProxy[] catiaAuxFormProxy = TcUStructureUtil.getNamedReferencesByType((Session) poSession, (ModelObjectProxy) poObject, "CMIAuxFileInfo", "CMI2AuxFileInfoForm");

                    // GET CATIA Aux Part Number
                    if (catiaAuxFormProxy != null && catiaAuxFormProxy.length > 0 && catiaAuxFormProxy[0] != null) {
                        // The property is loaded from the server before it is read, and only the
                        // first returned form is used. If the reference array is null, empty or
                        // starts with null, the method falls through to return null.
                        TcUPropertyUtil.loadProperty((Session) poSession, catiaAuxFormProxy[0], "cmi2_catia_partnumber");
                        return TcUPropertyUtil.getPropertyStringValue((Session) poSession, catiaAuxFormProxy[0], "cmi2_catia_partnumber");
                    }

                }
            }
            // Null here means no auxiliary part number was found and is not treated as an error.
            return null;
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }

    }

    /**
     * Throws if the session is not a Session or the main document is not a ModelObjectProxy. Once
     * both checks pass, the result is always null, and poPart and poDocument are not read.
     */
    @Override
    public Map<String, IPdmModelObject> expandAuxDocuments(IPdmSession poSession, PdmPartRevision poPart, PdmDocument poDocument, IPdmModelObject poMainDocument) throws PdmException {
        String METHOD = "TcUSystem.getAuxPartNumberFromDocument";

        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poMainDocument)) {
                throw new PdmException("Internal Error: mainDocument is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            return null;
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
    }

    @Override
    public IPdmModelObject getFolder(IPdmSession poSession, String poFolderId) throws PdmException {
        String METHOD = "TcUSystem.getFolder";

        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            // The folder id goes straight to the session cache lookup, so the result for an
            // unknown id depends on that cache.
            return ((Session) poSession).getCache().getModelObjectProxy(poFolderId);
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }

    }

    @Override
    public IPdmModelObject[] importConfiguration(IPdmSession poSession, Configuration poConfig, String poConfigPartId, List<String> poEffectiveSpcLines) throws PdmException {
        String METHOD = "TcUSystem.importConfiguration";

        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            // Both import utilities receive the same four arguments, including the list of
            // effective lines as given. The returned objects come from whichever utility the mode
            // check selects.
            if (TcUUtil.isProductConfiguratorUsed()) {
                return TcUProductConfigurationUtil.importConfiguration((Session) poSession, poConfig, poConfigPartId, poEffectiveSpcLines);
            } else {
                return TcUConfigurationUtil.importConfiguration((Session) poSession, poConfig, poConfigPartId, poEffectiveSpcLines);
            }

        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }

    }

    @Override
    public void updateEffectivities( IPdmSession poSession, 
                                     List<IPdmModelObject> poObjects,
                                     Map<String, XpdmXmlVariant[]> poXpdmXmlVariants, 
                                     Map<String, String> poSerialNumbers, 
                                     Map<String, EvolutionDateCondition[]> poDateConditions) throws PdmException {
        
        String METHOD = "TcUSystem.updateEffectivities";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            
            // The variant, serial number and date condition maps and the object list are passed
            // through unchanged; this method does no filtering of its own before handing them on.
            if (TcUUtil.isProductConfiguratorUsed()) {
                TcUProductConfigurationUtil.updateEffectivities((Session) poSession, poObjects, poXpdmXmlVariants, poSerialNumbers, poDateConditions);
            } else {
                TcUConfigurationUtil.updateEffectivities((Session) poSession, poObjects, poXpdmXmlVariants, poSerialNumbers, poDateConditions);       
            }
            
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }

    /**
     * Resolves a configuration object by first trying each settings model mapping whose name
     * equals poMappingName. In product configurator mode only, it then falls back to a lookup by
     * the caller's part number.
     */
    @Override
    public IPdmModelObject getConfigurationObject(IPdmSession poSession, String poPartNumber, String poMappingName) throws PdmException {
 
        String METHOD = "TcUSystem.getConfigurationObject";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }

            // Check for mapping settings:
            com.caltelix.xci.settings.general.Teamcenter.ConfigurationImport currentConfigImport = 
                    Settings.general().getTeamcenter() != null && Settings.general().getTeamcenter().getConfigurationImport() != null ? 
                            Settings.general().getTeamcenter().getConfigurationImport() : 
                                new com.caltelix.xci.settings.general.Teamcenter.ConfigurationImport();
            // By default the configuration type is the preferred type in current settings:
            ConfigurationType type = currentConfigImport.getConfigurationType();
            
            // If the general settings have no import section, a freshly built ConfigurationImport
            // supplies the configuration type and is passed to the utilities, so no null import
            // object is used. If the Pdm section is missing, configuration stays null and the
            // mapping loop is skipped, going straight to the fallback.
            com.caltelix.xci.settings.general.Pdm.Configuration configuration = Settings.general().getPdm() != null ? 
                    Settings.general().getPdm().getConfiguration() : null;
            List<com.caltelix.xci.settings.general.Pdm.Configuration.ModelMapping> allModelMappings = null;
            if (configuration != null) {
                allModelMappings = configuration.getModelMapping();
            }
            if (configuration != null) {
                // Mappings are tried in list order. A null entry, a null poMappingName or a name
                // mismatch skips the entry. Several entries may share a name, and a null lookup
                // result moves on to the next one. Example: two mappings named A, the first
                // returning null and the second returning X, with poMappingName A, give X.
                for (com.caltelix.xci.settings.general.Pdm.Configuration.ModelMapping singleMapping : allModelMappings ) {
                    if (singleMapping != null && poMappingName != null && poMappingName.equals(singleMapping.getName())) {
                        String docPartNumber = singleMapping.getItemId();
                        String docRevision = singleMapping.getRevision();
                        // The mapping's item id, revision and revision rule UID are used instead
                        // of the caller's poPartNumber, which this loop never reads.
                        String variantConfig = singleMapping.getRevisionRuleUid();
                        
                        ModelObjectProxy modelObject = null;
                        // Here the mode is chosen from the configuration type in the settings, not
                        // by the parameterless isProductConfiguratorUsed that the other methods
                        // call.
                        if(TcUUtil.isProductConfiguratorUsed(type)) { // Product Configurator
                            modelObject = TcUProductConfigurationUtil.getOrCreateConfigurationObject((Session) poSession, currentConfigImport, docPartNumber, docRevision, variantConfig, poMappingName, null, false);
                        } else { // Legacy Variants:
                            modelObject = TcUConfigurationUtil.getConfigurationObject((Session) poSession, currentConfigImport, docPartNumber, docRevision, variantConfig, poMappingName, null);    
                        }
                        if (modelObject != null) {
                            return modelObject;
                        }
                    }
                }
            }
            
            // When no mapping produced an object, the product configurator path still calls
            // getOrCreateConfigurationObject with the caller's part number and empty revision and
            // rule strings, and returns its result.
            if(TcUUtil.isProductConfiguratorUsed(type)) { 
                return TcUProductConfigurationUtil.getOrCreateConfigurationObject((Session) poSession, currentConfigImport, poPartNumber, "", "", poMappingName, null, false);
            }
            
            // In legacy mode, when no mapping produced an object, the result is null, and null is
            // not treated as an error.
            return null;
            
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }

    @Override
    public boolean isRevisionValid(IPdmSession poSession, String poDocumentNumber, String poRevision) throws PdmException {
        // Always throws NotImplementedException. This happens outside the Tasklogger bracketing
        // and the PdmException wrapping used by the other methods.
        throw new NotImplementedException("isRevisionValid not yet implemented for Teamcenter");
    }
    
    /**
     * Returns the variant formulas attached to an occurrence. In product configurator mode the
     * formula comes from poMappingName; in legacy mode it is read from the occurrence's variant
     * condition on the server.
     */
    @Override
    public String[] getOccurrenceConfiguration(IPdmSession poSession, IPdmModelObject poObject, String poMappingName) throws PdmException {
        String METHOD = "TcUSystem.getOccurrenceConfiguration";
        
        Tasklogger.startFunction(METHOD);
        try {
            List<String> effectivityExpressions = new ArrayList<String>();
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poObject)) {
                throw new PdmException("Internal Error: occurrence is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            if (TcUUtil.isProductConfiguratorUsed()) {
                // In product configurator mode no server call is made. The mapping name itself is
                // returned as the only formula, and a null or empty name gives an empty array,
                // which getEffectivityExpressionForOccConfig turns into empty data.
                if(StringUtil.isNullOrEmpty(poMappingName)) {
                    return new String[0]; 
                } else {
                    String effectivity = poMappingName;
                    LOG.debug("found Variant formula: \"" + effectivity + "\" for occurrence " + poObject);
                    return new String[]{effectivity};
                }
            } else {
                
                // Each property is loaded before it is read, following the references in three
                // steps: the occurrence's variant_condition, then the condition's expressions,
                // then the formula of every expression.
                TcUPropertyUtil.loadProperties((Session) poSession, (ModelObjectProxy) poObject, new String[] {"variant_condition"});
                ModelObjectProxy variantCondition = TcUPropertyUtil.getPropertyModelObjectValue((Session) poSession, (ModelObjectProxy) poObject, "variant_condition");
                LOG.debug("Variant Condition: " + variantCondition);
                // No variant condition, or a condition without expressions, yields an empty array
                // rather than null.
                if(variantCondition != null) {
                    TcUPropertyUtil.loadProperties((Session) poSession, variantCondition, new String[] {"expressions"});
                    ModelObjectProxy[] expressions = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session) poSession, variantCondition, "expressions");
                    if(expressions != null && expressions.length > 0){
                        // The formulas of all expressions are loaded in one call before the loop,
                        // and the loop then reads each value that this call loaded.
                        TcUPropertyUtil.loadProperties((Session) poSession, expressions, new String[] {"formula"});
                        for(ModelObjectProxy expression : expressions) {
                            LOG.debug("expression: " + expression);
                            String formula = TcUPropertyUtil.getPropertyStringValue((Session) poSession, expression, "formula");
                            LOG.debug("formula: " + formula);
                            // One entry is added per expression, in the order of the expressions
                            // array, so the result length equals the number of expressions. With
                            // two expressions the caller gets two strings, which
                            // getEffectivityExpressionForOccConfig does not accept because it
                            // takes at most one.
                            effectivityExpressions.add(formula);
                        }
                    }
                }
                LOG.debug("found " + effectivityExpressions.size() + " formulas for " + poObject);
                return effectivityExpressions.toArray(new String[effectivityExpressions.size()]);
                
            }
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }

    /**
     * Turns the array from getOccurrenceConfiguration into effectivity data. A null or empty
     * array, or a single null or empty string, returns a new empty EffectivityExpressionData. A
     * single non-empty string is parsed by a new VariantConditionFormulaParser, and the parser's
     * result is returned in place of dataResult. Two or more strings throw.
     */
    @Override
    public EffectivityExpressionData getEffectivityExpressionForOccConfig(IPdmSession poSession, String[] poOccConf) throws PdmException {
        String METHOD = "TcUSystem.getEffectivityExpressionForOccConfig";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            // Create information, with empty results:
            EffectivityExpressionData dataResult = new EffectivityExpressionData();
            // Only a single occurrence configuration is supported
            if (poOccConf != null && poOccConf.length == 1) {

                String currentEffectivity = poOccConf[0];
                if (StringUtil.isNullOrEmpty(currentEffectivity)) { // leave dataresult empty, as no effectivity expression is provided
                    return dataResult; 
                }

                VariantConditionFormulaParser parser = new VariantConditionFormulaParser();
                return parser.parse(currentEffectivity);
                
            } else if (poOccConf != null && poOccConf.length > 1) {
                // The TcException reaches the caller as a PdmException, either directly or wrapped
                // by the catch below, and its message lists every string received.
                throw new TcException("Found more than one occConf String, this is not supported: " + Arrays.toString(poOccConf));
            }
            return dataResult;
            
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }

    @Override
    public boolean hasConfigurationData(IPdmSession poSession, IPdmModelObject poDocument) throws PdmException {
        String METHOD = "TcUSystem.hasConfigurationData";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poDocument) || poDocument == null) {
                throw new PdmException("Internal Error: document or revision is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            if (TcUUtil.isProductConfiguratorUsed()) {
                return TcUProductConfigurationUtil.hasConfigurationData((Session) poSession, (ModelObjectProxy) poDocument);
            } else {
                // In legacy mode the has_variants boolean is read through getPropertyBooleanValue;
                // this method has no separate load step before it.
                return TcUPropertyUtil.getPropertyBooleanValue((Session) poSession, (ModelObjectProxy) poDocument, "has_variants");
            }
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }
    
    @Override
    public Map<String, String[]> getVariantData(IPdmSession poSession, IPdmModelObject poConfigItem) throws PdmException {
        String METHOD = "TcUSystem.getVariantData";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poConfigItem) || poConfigItem == null) {
                throw new PdmException("Internal Error: configItem is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            if (TcUUtil.isProductConfiguratorUsed()) {
                // Returns option data keyed by string with string-array values. Depending on the
                // mode, it comes from the config item's product configurator info or its legacy
                // variant info.
                return TcUProductConfigurationUtil.getOptionsFromProductConfiguratorInfo((Session) poSession, (ModelObjectProxy) poConfigItem);
            } else {
                return TcUConfigurationUtil.getOptionsFromLegacyInfo((Session) poSession, (ModelObjectProxy) poConfigItem);
            }
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
    
    }

    @Override
    public void refreshObject(IPdmSession poSession, IPdmModelObject poObject) throws PdmException {
        String METHOD = "TcUSystem.refreshObject";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poObject) || poObject == null) {
                throw new PdmException("Internal Error: pmo is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            ((Session) poSession).getCache().refresh(new ModelObjectProxy[] { (ModelObjectProxy) poObject });
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }

    @Override
    public IPdmModelObject[] getAttachedConfigurations(IPdmSession poSession, IPdmModelObject poPmo) throws PdmException {
        String METHOD = "TcUSystem.getAttachedConfigurations";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poPmo) || poPmo == null) {
                throw new PdmException("Internal Error: document or revision is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            
            // In product configurator mode the attached variant rules come from the utility. In
            // legacy mode they are found by expanding the relation to VariantRule objects.
            if (TcUUtil.isProductConfiguratorUsed()) {
                return TcUProductConfigurationUtil.getAttachedVariantRules((Session) poSession, (ModelObjectProxy) poPmo);
            } else {
                // The expansion is called with a one-element source array. The element at index 0
                // of its result, which belongs to poPmo, is cast to IPdmModelObject[] and
                // returned.
                return ((IPdmModelObject[]) TcUStructureUtil.expandGRMRelation((Session) poSession, new ModelObjectProxy[] { (ModelObjectProxy) poPmo }, null, "VariantRule")[0]);
            }

        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }

    }

    @Override
    public PdmCfgValues getCfgObjectValues(IPdmSession poSession, IPdmModelObject poPmo) throws PdmException {
        String METHOD = "TcUSystem.getAttachedCfgValues";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            if (!isInstanceOfModelObjectProxy(poPmo) || poPmo == null) {
                throw new PdmException("Internal Error: document or revision is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            // Reads the values stored on a configuration object, such as one returned by
            // getAttachedConfigurations or findConfiguration, using the utility for the current
            // mode.
            if (TcUUtil.isProductConfiguratorUsed()) {
                return TcUProductConfigurationUtil.getVariantRuleValues((Session) poSession, (ModelObjectProxy) poPmo);
            } else {
                return TcUConfigurationUtil.getVariantRuleValues((Session) poSession, (ModelObjectProxy) poPmo);
            }
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }

    }
    
    @Override
    public IPdmModelObject[] findConfiguration(IPdmSession poSession, String poConfigName) throws PdmException {
        String METHOD = "TcUSystem.findConfiguration";
        
        Tasklogger.startFunction(METHOD);
        try {
            if (!(poSession instanceof Session)) {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
            
            List<ModelObjectProxy> vrs = null;
            
            // Product configurator mode narrows the query to the type from getVariantRuleType, the
            // same string getConfigurationType returns. Legacy mode uses the query overload
            // without a type.
            if (TcUUtil.isProductConfiguratorUsed()) {
                vrs = TcUQueryUtil.findVariantRule((Session) poSession, poConfigName, TcUProductConfigurationUtil.getVariantRuleType());
            } else {
                vrs = TcUQueryUtil.findVariantRule((Session) poSession, poConfigName);
            }
            
            // A null query result becomes an empty array, so this method never returns null.
            if (vrs == null)  {
                return new IPdmModelObject[0];
            }
            
            // Elements are copied one by one, in the query's order, because a List of
            // ModelObjectProxy cannot be returned as an IPdmModelObject array without conversion.
            IPdmModelObject[] result = new IPdmModelObject[vrs.size()];
            for (int i = 0; i < vrs.size(); i++) {
                result[i] = vrs.get(i);
            }
            return result;
            
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(METHOD + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(METHOD);
        }
        
    }

    @Override
    public String getConfigurationType() {
        String configurationType;
        
        if (TcUUtil.isProductConfiguratorUsed()) {
            configurationType = TcUProductConfigurationUtil.getVariantRuleType();
        } else {
            configurationType = "VariantRule";
        }
        
        return configurationType;
    }
}
