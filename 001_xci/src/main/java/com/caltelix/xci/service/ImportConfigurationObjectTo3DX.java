/*
 * Imports a product configuration, read from an XML file of CfgLine elements, into a remote
 * configuration model, either creating a new product configuration or updating one with the same
 * name. The constructor copies the service parameters and builds the ServiceStatus and
 * StructureStore; importConfigurationObjectToPdm does the work. That method may skip when the
 * operation context allows it. Otherwise it validates inputs, parses the lines into parallel lists
 * and maps them through the customization handler to feature names and values. It then resolves
 * those to ids through the connector and writes the configuration. Progress and failures go to the
 * shared Report and ServiceStatus, and any exception leaves with status FAILED, wrapped in
 * ImportConfigurationTo3DXException.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomConfigurationMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportConfigurationObjectTo3DX implements XciService<String>  
{	
	private final static Logger LOG = LogManager.getLogger( ImportConfigurationObjectTo3DX.class );
    /**
     * Resolved once per instance from Customization, this handler supplies the model name, the
     * feature names and values and the product configuration name. Those mapping rules therefore
     * live outside this class.
     */
    private  final CustomConfigurationMapping configurationMappingHandler = Customization.get().getCustInstance( CustomConfigurationMapping.class );
	
	private final StructureStore store;
	private final ServiceStatus state;
	private final Report report;
	
	private final boolean isForce;
	private final String  structureId;
	private final File configurationFile;

    /**
     * parentName is copied from the service parameters and passed to
     * getProductConfigurationName.
     */
    private String parentName;
	/**
	 * Read only when building the failure message in the catch block of
	 * importConfigurationObjectToPdm.
	 */
	private String cfgName;
	
	@Override
	public XciServiceStatus<String> getStatus()
	{ return this.state; }
	
	/**
	 * The status must be built first, because the store's persistent directory is taken from the
	 * context reached through it. The report is taken as given; ServiceParameters starts it as
	 * null, so the caller must set it before importing, since the import writes messages to it.
	 */
	public ImportConfigurationObjectTo3DX(ServiceParameters parameters)
	{
		this.state        = new ServiceStatus( Activity.IMPORT_CONFIGURATION_OBJECT_TO_3DX, parameters.structureId, parameters.parentOperationCtx, parameters.report );
		this.store        = new StructureStore( this.state.getContext().getAdminSettings().getAdministration().getPersistentDir() );
		
		this.structureId       = parameters.structureId;
		this.report            = parameters.report;
		this.configurationFile = parameters.configurationFile;
		
		this.isForce           = parameters.isForce;
		this.cfgName        = parameters.cfgName;
		this.parentName     = parameters.parentName;
	}
	
	/**
	 * Public fields filled in by the caller before the service is constructed; the constructor
	 * copies them once, so later changes to this object have no effect on a built service.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton
	{
		public String structureId =null;
		public File configurationFile =null;
		public boolean isForce;
        public String parentName;
		public String cfgName;

		public ServiceParameters()
		{ this.report = null; }
	}
	
	/**
	 * Skipping depends on the context's policy. Under ALLOW, a skip is possible only if the
	 * configuration file exists and is readable. Under ENFORCE, the file is not checked. In both
	 * cases skip is the negation of operationRelatedConfigChanged3DX, and any other policy never
	 * skips.
	 */
	private boolean maySkip()
	{
		boolean skip = false;
		switch( this.state.getContext().maySkip() )
		{
			case ALLOW:
			{
				if ( this.configurationFile != null && this.configurationFile.exists() && this.configurationFile.canRead() )
				{
					LOG.debug( "file exists [" + this.configurationFile.getAbsolutePath() + "]" );
					skip = !operationRelatedConfigChanged3DX();
				}
				break;
			}
			case ENFORCE:
			{
				skip = !operationRelatedConfigChanged3DX();
				break;
			}
			default:
			{
				// skip stays false;
				break;
			}
		}
		return skip;
	}
	
	private boolean operationRelatedConfigChanged3DX()
	{
		//TODO findout if this check is needed 
		return true;
	}
	
	/**
	 * Runs the whole import and returns the shared status. Outcomes are SKIPPED, SUCCESS
	 * (including a file with no CfgLine), or a thrown ImportConfigurationTo3DXException with
	 * status FAILED.
	 */
	public ServiceStatus importConfigurationObjectToPdm() throws ImportConfigurationTo3DXException
	{		
		// try-with-resources closes the context at the end on both the normal and the failing
		// path; the catch below runs after that close.
		try( OperationContext ctx = this.state.getContext() )
		{
			// Check if a skip prevention is needed
			if (!this.isForce && this.maySkip())  {
				// The import is marked complete if any earlier operation on the same structure id
				// has the SKIPABLE activity; the loop stops at the first match. The status becomes
				// SKIPPED either way.
				Operation.OperationData[] latestOperations = ctx.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(this.structureId);
				if(latestOperations != null) {
					for(Operation.OperationData latestOperation : latestOperations ) {
						if(Activity.SKIPABLE.equals(Activity.valueOf(latestOperation.activity.intValue()))) {
							this.state.setImportComplete(true);
							break;
						}	
					}
				}
				this.state.setResult( ctx.getAggregatedOperationInformation() );
				this.state.setStatus( Status.SKIPPED);
				return this.state;
			}
			else
			{
				ctx.setStatus( Status.RUNNING );
				
				// The structure file must already exist in the store under structureId; it is
				// checked together with the configuration file before anything is parsed.
				File structureFile = this.store.getInStoreFile( this.structureId );
				
				if (StringUtil.isNullOrEmpty(this.structureId) ||
						this.configurationFile == null  || !this.configurationFile.exists() || !structureFile.exists())
				{

					String message = "invalid parameters [" + this.structureId + "]"
									+"[" + this.configurationFile + "]"
									+"[" + structureFile.getAbsolutePath() + "]"
									+" for " + ctx.getActivity();
					this.state.getWarnings().add( message );
					this.state.setStatus( Status.FAILED_INVALID_PARAMETERS );
					throw new ImportConfigurationTo3DXException( message );
				}
				
				this.report.getMessages().add("Running Configuration Import");

                Document configurationDoc = XmlUtil.readXmlDocument(this.configurationFile);
                this.report.getMessages().add("Configuration file read from [" + this.configurationFile.getAbsolutePath() + "]");

                // configIDs keeps each distinct config id once, in first-seen order, for the model
                // lookup. The four lists below are parallel: index i of each belongs to the same
                // CfgLine.
                List<String> configIDs = new ArrayList<>();

                // List to store cfg lines for one Product Configuration
                List<String> configIdsList = new ArrayList<>();
                List<String> nameList = new ArrayList<>();
                List<String> valueList = new ArrayList<>();
                List<Boolean> multiSelectList = new ArrayList<>();

                // Traverse the xml document
                Element documentElement = configurationDoc.getDocumentElement();
                String productConfigName = documentElement.getAttribute("name");
                // Each returned node is cast to Element below, so the list is expected to hold
                // only elements.
                NodeList nodeList = XmlUtil.getNodeList(documentElement, "CfgLine", null);

                if (nodeList != null && nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);

                        // Populate the list
                        String configId = element.getAttribute("configId");
                        LOG.debug("Found configId [" + configId+ "]");
                        configIdsList.add(configId);
                        String name = element.getAttribute("name");
                        LOG.debug("Found name [" + name+ "]");
                        nameList.add(name);
                        String value = element.getAttribute("value");
                        LOG.debug("Found value [" + value + "]");
                        valueList.add(value);
                        String multiSelect = element.getAttribute("multiselect");
                        LOG.debug("Found multiselect [" + multiSelect + "]");
                        // Only a case-insensitive "true" counts. Per DOM, a missing attribute
                        // reads as an empty string, so "TRUE" gives true while "yes" or no
                        // attribute gives false.
                        multiSelectList.add(multiSelect.toLowerCase().contentEquals("true"));

                        // List.contains is a linear scan, which keeps the order and drops repeats
                        // so the model name is derived from each config id once.
                        if (!configIDs.contains(configId)) {
                            configIDs.add(configId);
                        }
                    }
                }
                // Check for empty cfg lines
				if (configIdsList.size() == 0 && nameList.size() == 0 && nameList.size() == 0 ) {
					this.report.getMessages().add("No cfg lines exported");
				} else {
					// Derive corresponding Model name
					String modelName = configurationMappingHandler.getModelName(configIDs);
					String modelId=null;
					String modelVersionId = null;
					
					// Use tdx connector to set feature value / product config
					try(TDXWsConnector connector = new TDXWsConnector( ctx.getSettings().getEnovia() ) )
					{

						// Pull Model versionUid based on Model name
						String[] versionIds = connector.configurationModelQuery(modelName, (short) 1);
						// if more than one model found, how to proceed
						if(versionIds != null && versionIds.length == 1) {
							modelId=versionIds[0];
							modelVersionId=connector.getRootModelVersionUid(modelId);
						} 
						// The report's fail message includes both ids for diagnosis, while the
						// thrown exception carries only the model name.
						if(StringUtil.isNullOrEmpty(modelId) || StringUtil.isNullOrEmpty(modelVersionId)) {
							String message ="Failed to get the Model / Model Version for name ["+modelName+"]"
										+ "["+ modelId +"]["+ modelVersionId+"]";
							LOG.error(message);
							this.report.getFailMessages().add(message);
							throw new ImportConfigurationTo3DXException( "Failed to get the Model / Model Version for name ["+modelName+"]");
						} else {
							this.report.getMessages().add("Found Model / Model Version for name [" + modelName + "]");
						}
						
						// Process CfgLine's and extract the FeatureName - FeatureValue
                        Map<String, List<String>> featureValueById = new HashMap<>();
                        List<String> multiSelectOptions = new ArrayList<>();

                        String featureName, featureValue;
                        for(int i = 0;  i < nameList.size(); i++) {
                            String configId = configIdsList.get(i);
                            String name = nameList.get(i);
                            String value = valueList.get(i);
                            featureName = configurationMappingHandler.getFeatureName(modelName, configId, name);
                            featureValue = configurationMappingHandler.getFeatureValue(modelName, configId, name, value);

                            // A feature becomes multi-select if any of its lines is flagged, even
                            // if earlier lines for it were not.
                            if (multiSelectList.get(i) && !multiSelectOptions.contains(featureName)) {
                                multiSelectOptions.add(featureName);
                            }

                            if (featureValueById.containsKey(featureName)) {
                                List<String> itemList = featureValueById.get(featureName);
                                itemList.add(featureValue);
                                featureValueById.put(featureName, itemList);
                                // The warning depends on the current line's own flag. A repeated
                                // single-select feature keeps all values in its list, but only the
                                // first is used later.
                                if(!multiSelectList.get(i)) {
                                    String message = "Found duplicate entry for [" + featureName + "]";
                                    LOG.warn(message);
                                    this.report.getMessages().add("Warning: " + message);
                                }

                            } else {
                                List<String> currentList = new ArrayList<>();
                                currentList.add(featureValue);
                                featureValueById.put(featureName, currentList);
                            }
                        }
                        //Process potential multiSelect options

                        Map<String, String> allVariants = connector.getAllVariants();
                        Map<String, String> allOptionGroups = connector.getAllOptionGroups();

                        // <String, List<String>>: Name/Value to Id or List of Id
                        Map<String, String> variantValueIdsMap = new HashMap<>();
                        Map<String, String> featureValueMap = new HashMap<>();
                        Map<String, List<String>> optionValueIdsMap = new HashMap<>();
                        Map<String, List<String>> valueFeatureMap = new HashMap<>();

                        boolean allFound = true;
                        // HashMap iteration order is unspecified, so the order of report messages
                        // for missing features can vary between runs.
                        for ( String featureNameFromMap : featureValueById.keySet())  {

                            // Multi-select features resolve through option groups into lists of
                            // option value ids; all others resolve through variants into a single
                            // value id.
                            if (multiSelectOptions.contains(featureNameFromMap) ) {

                                List<String> multiSelectValues = featureValueById.get(featureNameFromMap);
                                // Variable to store optionGroupId
                                String optionId = null;
                                // Variable to store value Ids part of optionGroup
                                List<String> multiSelectValueId = new ArrayList<>();

                                if (allOptionGroups.containsKey(featureNameFromMap)) {
                                    optionId = allOptionGroups.get(featureNameFromMap);
                                    Map<String, String> optionValues = connector.getAllOptionGroupValues(optionId);
                                    // An unknown value is reported, but the remaining values are
                                    // still checked, so the report lists every missing value
                                    // rather than only the first.
                                    for(String multiSelectValue : multiSelectValues) {
                                        if(optionValues.containsKey(multiSelectValue)) {
                                            multiSelectValueId.add(optionValues.get(multiSelectValue));
                                        } else {
                                            String message = "Feature Value with name [" + multiSelectValue + "] not found " +
                                                    "for Feature name [" + featureNameFromMap + "]";
                                            LOG.warn(message);

                                            // tracking failed features
                                            this.report.getFailMessages().add(message);
                                            this.report.getMessages().add(message);

                                            allFound = false;
                                        }
                                    }
                                } else {
                                    String message = "Feature with name [" + featureNameFromMap + "] not found";
                                    LOG.warn(message);

                                    // tracking failures
                                    this.report.getFailMessages().add(message);

                                    allFound = false;
                                }
                                // Keyed by option group id; the feature-name map beside it feeds
                                // the report, which records names rather than ids.
                                optionValueIdsMap.put(optionId, multiSelectValueId);
                                valueFeatureMap.put(featureNameFromMap, multiSelectValues);

                            } else {
                                // For single-select features, only the first collected value is
                                // sent, so later duplicates never reach the configuration.
                                String optionValue = featureValueById.get(featureNameFromMap).get(0);

                                String variantId = null;
                                String variantValueId = null;
                                if (allVariants.containsKey(featureNameFromMap)) {
                                    variantId = allVariants.get(featureNameFromMap);
                                    Map<String, String> allValues = connector.getAllVariantValues(variantId);
                                    if(allValues.containsKey(optionValue)) {
                                        variantValueId = allValues.get(optionValue);
                                    } else {
                                        String message = "Feature Value with name [" + optionValue + "] not found for " +
                                                "Feature name [" + featureNameFromMap + "]";
                                        LOG.warn(message);

                                        // tracking failures
                                        this.report.getFailMessages().add(message);
                                        this.report.getMessages().add(message);
                                        allFound = false;
                                    }
                                } else {
                                    String message = "Feature with name [" + featureNameFromMap + "] not found";
                                    LOG.warn(message);

                                    // tracking failures
                                    this.report.getFailMessages().add(message);
                                    allFound = false;
                                }

                                // Maps variant id to variant value id for the create or update
                                // call, while featureValueMap keeps the readable pair for the
                                // report.
                                variantValueIdsMap.put(variantId, variantValueId);
                                featureValueMap.put(featureNameFromMap, optionValue);

                            }
                        }

                        // Check if all features / values found in the model
                        if(!allFound) {
                            throw new ImportConfigurationTo3DXException( "Failed to find all features/values in the Model Version for name [" + modelName + "], see report for details");
                        }

                        // Check if an existing product configuration
                        IEnoviaObject productConfig = null;
                        // The target name is derived from the model name, the parent name and the
                        // root element's name attribute, which reads as an empty string if absent.
                        String productConfigurationName = configurationMappingHandler.getProductConfigurationName(modelName, parentName, productConfigName);

                        //Pull all product configurations for existing Model Versions and search for the same name
                        String[] modelVersionConfigIds = connector.expandProductConfiguration( modelVersionId ).businessObjectIds;

                        // Loop through the model version to associate product config for current model version
                        for(String modelVersionConfigId : modelVersionConfigIds) {
                            IEnoviaObject tmpProductConfig = connector.getProductConfigurationForModelVersion(modelVersionId, modelVersionConfigId);
                            // A null target name never matches, which leads to the create branch.
                            if (tmpProductConfig != null && productConfigurationName != null && productConfigurationName.equals(tmpProductConfig.getName())) {
                                productConfig = tmpProductConfig;
                                break;
                            }
                        }

                        // The same id maps are passed to both create and update; the report call
                        // records which action happened, using names and values.
                        if ( productConfig == null) {	// product configuration does not exist
                            connector.createProductConfiguration( modelVersionId, productConfigurationName, variantValueIdsMap, optionValueIdsMap );
                            this.report.createdProductConfiguration3DX( modelName, productConfigurationName, featureValueMap, valueFeatureMap );
                        } else	{ 	// product configuration exists && update product configuration
                            connector.updateProductConfiguration( modelVersionId, productConfig.getId(), variantValueIdsMap, optionValueIdsMap );
                            this.report.updatedProductConfiguration3DX( modelName, productConfigurationName, featureValueMap, valueFeatureMap );
                        }

					}
				}

				// The aggregated operation information becomes the service result on the
				// non-skipped path, after any create or update has finished.
				this.state.setResult( ctx.getAggregatedOperationInformation() );
			}
			this.state.setStatus( Status.SUCCESS );
		}
		catch ( Exception e )
		{
			// Every exception is caught here, including those thrown above by this method. Each is
			// rewrapped with cfgName and the file, and the status ends as FAILED.
			String message = "Failed to import configuration: [" + this.cfgName + "]"
							+"[" + this.configurationFile + "]:\n"
							+ e.getMessage();			
			this.state.getWarnings().add( message );
			this.state.setStatus( Status.FAILED );
			throw new ImportConfigurationTo3DXException( message, e );
		}
		return this.state;
	}
	
	/**
	 * Extends the shared status skeleton with a log report file and a completion flag.
	 * isExportComplete returns the flag set by setImportComplete, which
	 * importConfigurationObjectToPdm sets only on the skip path.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String>
	{		

		private File logReportFile;
		private boolean bImportComplete;
		
		public ServiceStatus(Activity activity, String entryPointId, OperationContext context, Report report)
		{
			super(activity, entryPointId, context, report);
		}
		
		/**
		 * Marked for JAXB, so the log report file is written as an element when the status is
		 * marshalled.
		 */
		@XmlElement
		public File getLogReportFile()
		{ return this.logReportFile; }
		
		public void setLogReportFile ( File logReportFile )
		{ this.logReportFile = logReportFile; }
		
		public boolean isExportComplete()
		{ return bImportComplete; }
		
		public void setImportComplete ( boolean isImportComplete )
		{ this.bImportComplete = isImportComplete; }
	}

	
	/**
	 * Thrown for invalid parameters, a missing model or features, and as the wrapper for any
	 * failure caught in importConfigurationObjectToPdm.
	 */
	public static class ImportConfigurationTo3DXException extends XciException
	{
		private static final long serialVersionUID = -5752142650859952377L;
		
		public ImportConfigurationTo3DXException(String message)
		{ super( message ); }
		
		public ImportConfigurationTo3DXException(String message, Throwable e)
		{ super( message, e ); }
	}
}
