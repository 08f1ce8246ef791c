/*
 * Imports option data from a configuration XML file into an Enovia 3DX configuration model for one
 * structure. The root element supplies the config ID and revision, and its Option children supply
 * names, value lists and a multiselect flag. Names and values are translated through the
 * customization mapping. A model and model version are then found or created over the web-service
 * connector. Non-multiselect options are synced as variants and multiselect ones as option groups:
 * missing items and values are created, and allocations on the model version are reconciled
 * against the file. Progress goes to the shared Report, and the outcome is recorded on the
 * ServiceStatus, which getStatus exposes.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomConfigurationMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Importing configuration data to enovia 3dx for a given structure.
 */
public class ImportConfigurationTo3DX implements XciService<String> {

	private static final Logger LOG = LogManager.getLogger(ImportConfigurationTo3DX.class);

	/**
	 * Obtained once per instance from the customization registry. It turns the config ID list into
	 * a model name, and each option name and value into the feature name and value sent to 3DX.
	 */
	private final CustomConfigurationMapping	configurationMappingHandler	= Customization.get().getCustInstance(CustomConfigurationMapping.class);
	/**
	 * Rooted at the persistent directory from the admin settings. It is used only to find the
	 * in-store file for structureId, and that file must exist before an import runs.
	 */
	private final StructureStore					store;
	private final ServiceStatus					state;
	private final Report						report;
	/**
	 * When true, importConfigurationToPdm runs the import without consulting maySkip.
	 */
	private final boolean						isForce;
	private final String						structureId;
	private final File							configurationFile;

	/**
	 * Returns the same ServiceStatus object that importConfigurationToPdm updates and returns.
	 */
	@Override
	public XciServiceStatus<String> getStatus() {
		return state;
	}

	/**
	 * Initializes all dependencies for the given parameters.
	 *
	 * @param parameters
	 *            the service parameters
	 */
	public ImportConfigurationTo3DX(ServiceParameters parameters) {
		// The status is built first because the store needs the persistent directory, which is
		// only reachable through the status's operation context.
		state = new ServiceStatus(Activity.IMPORT_CONFIGURATION_TO_3DX, parameters.structureId, parameters.parentOperationCtx, parameters.report);
		store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
		structureId = parameters.structureId;
		report = parameters.report;
		configurationFile = parameters.configurationFile;
		isForce = parameters.isForce;
	}

	/**
	 * The parameters to initialize the ImportConfigurationTo3DX service.
	 *
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public boolean	isForce;
		public String	structureId			= null;
		public File	configurationFile	= null;

		/**
		 * Leaves the inherited report null, so callers must assign one before importing, since the
		 * import appends messages to it from the start.
		 */
		public ServiceParameters() {
			report = null;
		}
	}

	/**
	 * Determine if the service call may be skipped
	 *
	 * @return true if service call is skippable
	 */
	private boolean maySkip() {
		// The skip policy comes from the operation context. ALLOW skips only when the
		// configuration file is present and readable and no PDM change is reported. ENFORCE
		// decides on the change check alone, without looking at the file. Any other policy always
		// runs the import.
		switch (state.getContext().maySkip()) {
		case ALLOW:
			// Without a readable file nothing can be compared, so the import has to run.
			if (configurationFile != null && configurationFile.exists() && configurationFile.canRead()) {
				LOG.debug("file exists [" + configurationFile.getAbsolutePath() + "]");
				if (operationRelatedConfigChangedPdm()) {
					return false;
				}
				else {
					return true;
				}
			}
			else {
				return false;
			}
		case ENFORCE:
			if (operationRelatedConfigChangedPdm()) {
				return false;
			}
			else {
				return true;
			}
		default:
			return false;
		}
	}

	/**
	 * Determine if the configuration related to the operation changed in the PDM.
	 * Currently always reports a change, so the import is never skipped.
	 * 
	 * @return true if the configuration changed
	 */
	private boolean operationRelatedConfigChangedPdm() {
		return true;
	}

	/**
	 * Syncs configuration data to Enovia 3DX
	 *
	 * @return the service state
	 * @throws ImportConfigurationTo3DXException
	 */
	public ServiceStatus importConfigurationToPdm() throws ImportConfigurationTo3DXException {
		// Try-with-resources closes the operation context on every exit, including when an
		// exception is thrown.
		try (OperationContext context = state.getContext()) {
			// Because of short-circuit evaluation, a forced call never evaluates maySkip or its
			// file checks.
			if (isForce || !maySkip()) {
				context.setStatus(Status.RUNNING);
				// Both deallocation flags stay false when the Enovia section or its configuration
				// block is absent. Without them, stale variants, option groups and values are only
				// logged and stay allocated.
				boolean enableDeallocateVariant = false;
				if (context.getGeneralSettings().getEnovia() != null && context.getGeneralSettings().getEnovia().getConfiguration() != null) {
					enableDeallocateVariant = context.getGeneralSettings().getEnovia().getConfiguration().isEnableDeallocateVariant();
				}
				boolean enableDeallocateVariantValue = false;
				if (context.getGeneralSettings().getEnovia() != null && context.getGeneralSettings().getEnovia().getConfiguration() != null) {
					enableDeallocateVariantValue = context.getGeneralSettings().getEnovia().getConfiguration().isEnableDeallocateVariantValue();
				}
				//validate parameters
				File storeFile = store.getInStoreFile(structureId);
				// All four conditions must hold: a non-empty structure ID, a configuration file
				// that is set and exists, and an existing in-store file for the structure.
				// Otherwise the call is rejected as invalid parameters.
				if (!StringUtil.isNullOrEmpty(structureId) && configurationFile != null && configurationFile.exists() && storeFile.exists()) {
					//open configuration data file
					report.getMessages().add("Running Configuration Import");
					Document doc = XmlUtil.readXmlDocument(configurationFile);
					report.getMessages().add("Configuration file read from [" + configurationFile.getAbsolutePath() + "]");

					String configId = null;
					List<String> configIds = new ArrayList<>();
					Element root = doc.getDocumentElement();
					// DOM getAttribute returns an empty string, not null, when the attribute is
					// missing, so configId and sModelDesc are never null.
					configId = root.getAttribute("configId");
					String sModelDesc = root.getAttribute("revision");
					LOG.debug("Found configId [" + configId + "]");
					configIds.add(configId);
					// Both helpers scan the same Option nodes. The map holds every option, and the
					// list names the subset flagged as multiselect.
					Map<String, String[]> variants = this.readOptionData(root);
					List<String> multiselectOptions = this.listMultiselectOptions(root);

					// The mapping receives a one-element list holding the config ID. An empty or
					// null answer falls back to the config ID itself.
					String sModelName = configurationMappingHandler.getModelName(configIds);
					if (StringUtil.isNullOrEmpty(sModelName)) {
						sModelName = configId;
					}
					report.getMessages().add("using model name [" + sModelName + "]");

					String sModelUid = null;
					String sModelVersionUid = null;
					// The connector is closed when this block ends, so every 3DX call, including
					// those in the process methods, must happen inside it.
					try (TDXWsConnector wsConn = new TDXWsConnector(context.getSettings().getEnovia())) {
						//query models by name
						String[] sModels = wsConn.configurationModelQuery(sModelName, (short) 1);
						if (sModels != null && sModels.length == 1) {
							sModelUid = sModels[0];
							sModelVersionUid = wsConn.getRootModelVersionUid(sModelUid);
						}
						if (StringUtil.isNullOrEmpty(sModelUid)) {
							// Change mode precedence is: START by default, then the root's
							// revision attribute, then the configured default model version
							// revision. For example, revision B with a configured default A gives
							// A.
							String sChangeMode = "START";
							if (!StringUtil.isNullOrEmpty(sModelDesc)) {
								sChangeMode = sModelDesc;
							}
							if (context.getGeneralSettings().getEnovia() != null && context.getGeneralSettings().getEnovia().getConfiguration() != null && context.getGeneralSettings().getEnovia().getConfiguration().getDefaultModelVersionRevision() != null) {
								sChangeMode = context.getGeneralSettings().getEnovia().getConfiguration().getDefaultModelVersionRevision();
							}
							// The result is expected to be a pair: model UID at index 0 and model
							// version UID at index 1.
							String[] sAr = wsConn.createModelAndModelVersion(sModelName, sModelName, sChangeMode);
							if (sAr != null && !StringUtil.isNullOrEmpty(sAr[0]) && !StringUtil.isNullOrEmpty(sAr[1])) {
								sModelUid = sAr[0];
								sModelVersionUid = sAr[1];
								report.getMessages().add("created Model / Model Version with name [" + sModelName + "]");
							}
							else {
								throw new ImportConfigurationTo3DXException("Failed to create the Model / Model Version with name [" + sModelName + "][" + sChangeMode + "]");
							}
						}
						else {
							report.getMessages().add("Model with name [" + sModelName + "] found");
						}
						// This also covers the found-model path, where the root model version
						// lookup may come back empty.
						if (StringUtil.isNullOrEmpty(sModelUid) || StringUtil.isNullOrEmpty(sModelVersionUid)) {
							LOG.error("Failed to get the Model / Model Version for name [" + sModelName + "][" + sModelUid + "][" + sModelVersionUid + "]");
							throw new ImportConfigurationTo3DXException("Failed to get the Model / Model Version for name [" + sModelName + "]");
						}

						//no multiselect options
						if (multiselectOptions.isEmpty()) {
							this.processVariants(variants, sModelName, configId, wsConn, sModelVersionUid, enableDeallocateVariant, enableDeallocateVariantValue);
						}

						//configID has multiselects 
						else {
							//split into multiselect options and others
							Map<String, String[]> simpleVariants = new HashMap<>();
							Map<String, String[]> multiselect = new HashMap<>();
							// For example, options Color (multiselect) and Size put Color into the
							// option-group map and Size into the variant map. Each map is
							// processed only when it is non-empty.
							for (Map.Entry<String, String[]> variantEntry : variants.entrySet()) {
								if (multiselectOptions.contains(variantEntry.getKey())) {
									multiselect.put(variantEntry.getKey(), variantEntry.getValue());
								}
								else {
									simpleVariants.put(variantEntry.getKey(), variantEntry.getValue());
								}
							}
							//perform standard upload
							if (!simpleVariants.isEmpty()) {
								this.processVariants(simpleVariants, sModelName, configId, wsConn, sModelVersionUid, enableDeallocateVariant, enableDeallocateVariantValue);
							}
							//perform upload of multiselect options
							if (!multiselect.isEmpty()) {
								this.processOptionGroups(multiselect, sModelName, configId, wsConn, sModelVersionUid, enableDeallocateVariant, enableDeallocateVariantValue);
							}
						}

						report.getMessages().add("finished syncing configuration");

					}
					// The result is set only after the connector block has closed without an
					// exception.
					state.setResult(context.getAggregatedOperationInformation());
					state.setStatus(Status.SUCCESS);
				}
				else {
					String sMsg = "invalid parameters [" + structureId + "][" + configurationFile + "][" + storeFile.getAbsolutePath() + "] for " + context.getActivity();
					state.getWarnings().add(sMsg);
					state.setStatus(Status.FAILED_INVALID_PARAMETERS);
					throw new ImportConfigurationTo3DXException(sMsg);
				}
			}
			else {
				// Skip path: the stored operations for this structure's entry point are checked
				// for a skippable activity.
				Operation opsNavigator = context.getTransactionContext().getAdapter().getOperation();
				//is skippable
				Operation.OperationData[] ops = opsNavigator.getOperationsByEntryPoint(structureId);
				if (ops != null) {
					for (Operation.OperationData op : ops) {
						// Activity.valueOf maps the stored activity code. The first skippable
						// match marks the import complete and stops the scan.
						if (Activity.SKIPABLE.equals(Activity.valueOf(op.activity.intValue()))) {
							//if activity is done, we don't have to do anything
							state.setImportComplete(true);
							break;
						}
					}
				}
				state.setResult(context.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
			}
		}
		catch (Exception e) {
			// Any exception from the block lands here, gets recorded as a warning with status
			// FAILED, and is rethrown wrapped with its cause.
			String sMsg = "Failed to export configuration: [" + structureId + "][" + configurationFile + "]: " + e.getMessage();
			state.getWarnings().add(sMsg);
			state.setStatus(Status.FAILED);
			throw new ImportConfigurationTo3DXException(sMsg, e);
		}
		// Returns the same object that getStatus exposes.
		return state;
	}

	/**
	 * Sync variant data for configuration data
	 * 
	 * @param inputVarData
	 * @param sModelName
	 * @param configId
	 * @param wsConn
	 * @param sModelVersionUid
	 * @param enableDeallocateVariant
	 * @param enableDeallocateVariantValue
	 * @throws Exception
	 */
	private void processVariants(Map<String, String[]> inputVarData, String sModelName, String configId, TDXWsConnector wsConn, String sModelVersionUid, boolean enableDeallocateVariant, boolean enableDeallocateVariantValue) throws Exception {
		//map data to 3dx
		Map<String, String[]> sProcessedVariants = new HashMap<>();
		List<String> sProcValText = new ArrayList<>();
		for (String sVariant : inputVarData.keySet()) {
			String sProcVar = configurationMappingHandler.getFeatureName(sModelName, configId, sVariant);
			String[] sVariantValuesFrom3DX = inputVarData.get(sVariant);
			String[] sProcVal = new String[sVariantValuesFrom3DX.length];
			int count = 0;
			for (String sVal : sVariantValuesFrom3DX) {
				sProcVal[count] = configurationMappingHandler.getFeatureValue(sModelName, configId, sVariant, sVal);
				if (sProcValText.contains(sProcVal[count])) {
					String sMsg = "Found duplicate FeatureValue [" + sProcVal[count] + "] please check configuration.";
					LOG.error(sMsg);
					report.getMessages().add(sMsg);
				}
				count++;
			}
			if (sProcessedVariants.containsKey(sProcVar)) {
				String sMsg = "Found duplicate FeatureName [" + sProcVar + "] please check configuration.";
				LOG.error(sMsg);
				report.getMessages().add(sMsg);
			}
			sProcessedVariants.put(sProcVar, sProcVal);
		}
		report.getMessages().add("translated 3DX variant data:");
		for (String sVarKey : sProcessedVariants.keySet()) {
			String[] sVarVal = sProcessedVariants.get(sVarKey);
			report.getMessages().add(sVarKey + ": " + Arrays.toString(sVarVal));
		}

		//query enovia for existing variants and values
		Map<String, String> varsMap4dx = wsConn.getAllVariants();
		// Variant UID to a map of value text to value UID, filled only for the variants in the
		// input.
		Map<String, Map<String, String>> varValMap4dx = new HashMap<>();
		// Holds only the input values. An allocated value UID missing here looks up as null, is
		// never in the allocation list, and so counts as stale.
		Map<String, String> varValUid2Text = new HashMap<>();
		for (String sVarText : sProcessedVariants.keySet()) {
			String sVarUid = null;
			//does variant exist
			if (varsMap4dx.containsKey(sVarText)) {
				sVarUid = varsMap4dx.get(sVarText);
			}
			//create new variant
			else {
				sVarUid = wsConn.createVariant(sVarText, sVarText);
				varsMap4dx.put(sVarText, sVarUid);
			}
			//get values for variant
			String[] sApplicableValues = sProcessedVariants.get(sVarText);
			// Each input value is matched by exact text against the variant's existing values, and
			// any value without a match is created. After this loop, every input value has a UID.
			Map<String, String> varValuesMap4dx = wsConn.getAllVariantValues(sVarUid);
			for (String sVarValText : sApplicableValues) {
				//check if value exists
				if (varValuesMap4dx.containsKey(sVarValText)) {
					String _sUid = varValuesMap4dx.get(sVarValText);
					varValUid2Text.put(_sUid, sVarValText);
				}
				else {
					String _sUid = wsConn.createVariantValue(sVarUid, sVarValText);
					varValuesMap4dx.put(sVarValText, _sUid);
					varValUid2Text.put(_sUid, sVarValText);
				}
			}
			varValMap4dx.put(sVarUid, varValuesMap4dx);
		}

		//associate model / model version with variant / variant values
		report.getMessages().add("Importing variant data...");
		//reverse lookup from variant uid to variant text
		Map<String, String> varUid2Txt = new HashMap<>();
		for (String sVarText : varsMap4dx.keySet()) {
			varUid2Txt.put(varsMap4dx.get(sVarText), sVarText);
		}

		//get allocated values for this model version
		Map<String, Map<String, String[]>> sAllocatedValues = wsConn.getAllocatedVariantAndValues(sModelVersionUid);
		//variants that still have to be allocated
		List<String> sProcessedVarText = new ArrayList<>();
		sProcessedVarText.addAll(sProcessedVariants.keySet());
		//check all variants in enovia for changes
		for (String sVarUid : sAllocatedValues.keySet()) {
			//get allocated values
			Map<String, String[]> sInstavars = sAllocatedValues.get(sVarUid);
			String sInstanceUid = sInstavars.keySet().iterator().next();
			String sVarText = varUid2Txt.get(sVarUid);
			//is this variant not used anymore?
			if (!sProcessedVariants.containsKey(sVarText)) {
				// enable deallocate variants
				if (enableDeallocateVariant) {
					// Failures are reported instead of rethrown, so the remaining variants are
					// still reconciled.
					try {
						if (!StringUtil.isNullOrEmpty(sInstanceUid)) {
							wsConn.deallocateVariantInstance(sModelVersionUid, sInstanceUid);
							String sMsg = "deallocated Variant [" + sVarText + "].";
							LOG.debug(sMsg);
							report.getMessages().add(sMsg);
						}
					}
					catch (Exception e) {
						String sMsg = "Error remove variant allocation: " + e.getMessage();
						LOG.error(sMsg, e);
						report.getMessages().add(sMsg);
					}
				}
				//deallocation of variants is disabled
				else {
					LOG.debug("deallocate variant skipped");
				}
			}
			//or can we compare value text?
			else {
				// Values are compared by text, because the input holds texts while the allocation
				// holds UIDs.
				String[] sNewVarValText = sProcessedVariants.get(sVarText);
				String[] sOldVarValUid = sInstavars.get(sInstanceUid);

				List<String> sValTextToAllocate = new ArrayList<>();
				for (String val : sNewVarValText) {
					sValTextToAllocate.add(val);
				}
				List<String> sValUidsToDeallocate = new ArrayList<>();
				//iterate all allocated values
				for (String sValUid : sOldVarValUid) {
					sValUidsToDeallocate.add(sValUid);
				}
				// Example: allocated u1=Red and u2=Blue, with input values Red and Green. u2 is
				// Blue, which is not wanted, so it is deallocated if the flag allows. u1 is Red,
				// which is wanted, so Red is dropped from the list. Only Green is left to
				// allocate.
				for (int i = sValUidsToDeallocate.size() - 1; i >= 0; i--) {
					String sValUid = sValUidsToDeallocate.get(i);
					String sValText = varValUid2Text.get(sValUid);
					//is this value to be allocated?
					if (!sValTextToAllocate.contains(sValText)) {
						if (enableDeallocateVariantValue) {
							try {
								wsConn.deallocateVariantValueFromInstance(sModelVersionUid, sInstanceUid, sVarUid, sValUid);
								try {
									// The name lookup is only for the message. Its failure is
									// caught on its own so a successful deallocation is not
									// reported as an error.
									String sMsg = "deallocated Variant Value [" + sVarText + "][" + wsConn.getVariantValueForVariant(sVarUid, sValUid).getName() + "].";
									LOG.debug(sMsg);
									report.getMessages().add(sMsg);
								}
								catch (Exception e) {
									String sMsg = "Failed to get value for [" + sModelVersionUid + "][" + sVarUid + "][" + sValUid + "], " + e.getMessage();
									LOG.debug(sMsg);
									report.getMessages().add(sMsg);
								}
							}
							catch (Exception e) {
								String sMsg = "Error remove value allocation: " + e.getMessage();
								LOG.error(sMsg, e);
								report.getMessages().add(sMsg);
							}

						}
						else {
							LOG.debug("deallocate variant value skipped");
						}
					}
					//no need to allocate
					else {
						//remove from list of vals to allocate
						sValTextToAllocate.remove(sValText);
					}
				}
				if (!sValTextToAllocate.isEmpty()) {
					//iterate the vals to allocate and get uids
					List<String> sValuesToAllocate = new ArrayList<>();
					for (String sText : sValTextToAllocate) {
						// UIDs come from the creation phase, which registered every input value
						// for this variant.
						String sUid = varValMap4dx.get(sVarUid).get(sText);
						sValuesToAllocate.add(sUid);
					}
					//allocate values
					wsConn.allocateVariantValuesToInstance(sModelVersionUid, sInstanceUid, sVarUid, sValuesToAllocate);
					String sMsg = "allocated Variant Value [" + sVarText + "][" + Arrays.toString(sValTextToAllocate.toArray(new String[sValTextToAllocate.size()])) + "].";
					LOG.debug(sMsg);
					report.getMessages().add(sMsg);
				}
			}
			sProcessedVarText.remove(sVarText);
		}
		//any left items in the list to process need variants / values to be allocated
		for (String sVarText : sProcessedVarText) {
			String sVarUid = varsMap4dx.get(sVarText);
			String[] sVals = sProcessedVariants.get(sVarText);
			List<String> sValUids = new ArrayList<>();
			for (String sVal : sVals) {
				sValUids.add(varValMap4dx.get(sVarUid).get(sVal));
			}
			wsConn.allocateVariantAndValues(sModelVersionUid, sVarUid, sValUids);
			String sMsg = "allocated Variant and Values [" + sVarText + "][" + Arrays.toString(sVals) + "].";
			LOG.debug(sMsg);
			report.getMessages().add(sMsg);
		}

	}

	/**
	 * Sync option group data for configuration data
	 * 
	 * @param inputOptData
	 * @param sModelName
	 * @param configId
	 * @param wsConn
	 * @param sModelVersionUid
	 * @param enableDeallocateOptionGroup
	 * @param enableDeallocateOptionGroupValue
	 * @throws Exception
	 */
	private void processOptionGroups(Map<String, String[]> inputOptData, String sModelName, String configId, TDXWsConnector wsConn, String sModelVersionUid, boolean enableDeallocateOptionGroup, boolean enableDeallocateOptionGroupValue) throws Exception {
		//map data to 3dx
		Map<String, String[]> sProcessedVariants = new HashMap<>();
		List<String> sProcValText = new ArrayList<>();
		for (String sVariant : inputOptData.keySet()) {
			String sProcVar = configurationMappingHandler.getFeatureName(sModelName, configId, sVariant);
			String[] sVariantValuesFrom3DX = inputOptData.get(sVariant);
			String[] sProcVal = new String[sVariantValuesFrom3DX.length];
			int count = 0;
			for (String sVal : sVariantValuesFrom3DX) {
				sProcVal[count] = configurationMappingHandler.getFeatureValue(sModelName, configId, sVariant, sVal);
				if (sProcValText.contains(sProcVal[count])) {
					String sMsg = "Found duplicate FeatureValue [" + sProcVal[count] + "] please check configuration.";
					LOG.error(sMsg);
					report.getMessages().add(sMsg);
				}
				count++;
			}
			if (sProcessedVariants.containsKey(sProcVar)) {
				String sMsg = "Found duplicate FeatureName [" + sProcVar + "] please check configuration.";
				LOG.error(sMsg);
				report.getMessages().add(sMsg);
			}
			sProcessedVariants.put(sProcVar, sProcVal);
		}
		report.getMessages().add("translated 3DX variant data:");
		for (String sVarKey : sProcessedVariants.keySet()) {
			String[] sVarVal = sProcessedVariants.get(sVarKey);
			report.getMessages().add(sVarKey + ": " + Arrays.toString(sVarVal));
		}

		//query enovia for existing option groups and values
		Map<String, String> varsMap4dx = wsConn.getAllOptionGroups();
		Map<String, Map<String, String>> varValMap4dx = new HashMap<>();
		Map<String, String> varValUid2Text = new HashMap<>();
		for (String sVarText : sProcessedVariants.keySet()) {
			String sVarUid = null;
			//does option group exist
			if (varsMap4dx.containsKey(sVarText)) {
				sVarUid = varsMap4dx.get(sVarText);
			}
			//create new option group
			else {
				sVarUid = wsConn.createOptionGroup(sVarText, sVarText);
				varsMap4dx.put(sVarText, sVarUid);
			}
			//get values for option group
			String[] sApplicableValues = sProcessedVariants.get(sVarText);
			// Values are matched by exact text against the group's existing values, and any
			// missing value is created, so each input value ends up with a UID.
			Map<String, String> varValuesMap4dx = wsConn.getAllOptionGroupValues(sVarUid);
			for (String sVarValText : sApplicableValues) {
				//check if value exists
				if (varValuesMap4dx.containsKey(sVarValText)) {
					String _sUid = varValuesMap4dx.get(sVarValText);
					varValUid2Text.put(_sUid, sVarValText);
				}
				else {
					String _sUid = wsConn.createOptionGroupValue(sVarUid, sVarValText);
					varValuesMap4dx.put(sVarValText, _sUid);
					varValUid2Text.put(_sUid, sVarValText);
				}
			}
			varValMap4dx.put(sVarUid, varValuesMap4dx);
		}

		//associate model / model version with option groups / option group values
		report.getMessages().add("Importing option group data...");
		//reverse lookup from option group uid to option group text
		Map<String, String> varUid2Txt = new HashMap<>();
		for (String sVarText : varsMap4dx.keySet()) {
			varUid2Txt.put(varsMap4dx.get(sVarText), sVarText);
		}

		//get allocated values for this model version
		Map<String, Map<String, String[]>> sAllocatedValues = wsConn.getAllocatedOptionGroupAndValues(sModelVersionUid);
		//option groups that still have to be allocated
		List<String> sProcessedVarText = new ArrayList<>();
		sProcessedVarText.addAll(sProcessedVariants.keySet());
		//check all option groups in enovia for changes
		for (String sVarUid : sAllocatedValues.keySet()) {
			//get allocated values
			Map<String, String[]> sInstavars = sAllocatedValues.get(sVarUid);
			// The inner map must not be empty, because only its first instance key is read.
			String sInstanceUid = sInstavars.keySet().iterator().next();
			String sVarText = varUid2Txt.get(sVarUid);
			//is this option group not used anymore?
			if (!sProcessedVariants.containsKey(sVarText)) {
				// enable deallocate option groups
				if (enableDeallocateOptionGroup) {
					// Failures are logged and reported, and processing continues with the next
					// option group.
					try {
						if (!StringUtil.isNullOrEmpty(sInstanceUid)) {
							wsConn.deallocateOptionGroupInstance(sModelVersionUid, sInstanceUid);
							String sMsg = "deallocated Option Group [" + sVarText + "].";
							LOG.debug(sMsg);
							report.getMessages().add(sMsg);
						}
					}
					catch (Exception e) {
						String sMsg = "Error remove option group allocation: " + e.getMessage();
						LOG.error(sMsg, e);
						report.getMessages().add(sMsg);
					}
				}
				//deallocation of option groups is disabled
				else {
					LOG.debug("deallocate option group skipped");
				}
			}
			//or can we compare value text?
			else {
				String[] sNewVarValText = sProcessedVariants.get(sVarText);
				String[] sOldVarValUid = sInstavars.get(sInstanceUid);

				List<String> sValTextToAllocate = new ArrayList<>();
				for (String val : sNewVarValText) {
					sValTextToAllocate.add(val);
				}
				List<String> sValUidsToDeallocate = new ArrayList<>();
				//iterate all allocated values
				for (String sValUid : sOldVarValUid) {
					sValUidsToDeallocate.add(sValUid);
				}
				// Walks the allocated UIDs and compares by text, exactly as in processVariants.
				// Unwanted values are deallocated when the flag allows, and already allocated ones
				// are dropped from the list of values to allocate.
				for (int i = sValUidsToDeallocate.size() - 1; i >= 0; i--) {
					String sValUid = sValUidsToDeallocate.get(i);
					String sValText = varValUid2Text.get(sValUid);
					//is this value to be allocated?
					if (!sValTextToAllocate.contains(sValText)) {
						if (enableDeallocateOptionGroupValue) {
							try {
								wsConn.deallocateOptionGroupValueFromInstance(sModelVersionUid, sInstanceUid, sVarUid, sValUid);
								try {
									// The value name is fetched only for the message. A lookup
									// failure is caught on its own and does not undo the
									// deallocation.
									String sMsg = "deallocated option group Value [" + sVarText + "][" + wsConn.getOptionForVariabilityOption(sVarUid, sValUid).getName() + "].";
									LOG.debug(sMsg);
									report.getMessages().add(sMsg);
								}
								catch (Exception e) {
									String sMsg = "Failed to get value for [" + sModelVersionUid + "][" + sVarUid + "][" + sValUid + "], " + e.getMessage();
									LOG.debug(sMsg);
									report.getMessages().add(sMsg);
								}
							}
							catch (Exception e) {
								String sMsg = "Error remove value allocation: " + e.getMessage();
								LOG.error(sMsg, e);
								report.getMessages().add(sMsg);
							}
						}
						else {
							LOG.debug("deallocate option group value skipped");
						}
					}
					//no need to allocate
					else {
						//remove from list of vals to allocate
						sValTextToAllocate.remove(sValText);
					}
				}
				if (!sValTextToAllocate.isEmpty()) {
					//iterate the vals to allocate and get uids
					List<String> sValuesToAllocate = new ArrayList<>();
					for (String sText : sValTextToAllocate) {
						String sUid = varValMap4dx.get(sVarUid).get(sText);
						sValuesToAllocate.add(sUid);
					}
					//allocate values
					wsConn.allocateOptionGroupValuesToInstance(sModelVersionUid, sInstanceUid, sVarUid, sValuesToAllocate);
					String sMsg = "allocated option group Value [" + sVarText + "][" + Arrays.toString(sValTextToAllocate.toArray(new String[sValTextToAllocate.size()])) + "].";
					LOG.debug(sMsg);
					report.getMessages().add(sMsg);
				}
			}
			sProcessedVarText.remove(sVarText);
		}
		//any left items in the list to process need option groups / values to be allocated
		for (String sVarText : sProcessedVarText) {
			// Option groups from the input with no existing allocation are allocated here together
			// with all their values.
			String sVarUid = varsMap4dx.get(sVarText);
			String[] sVals = sProcessedVariants.get(sVarText);
			List<String> sValUids = new ArrayList<>();
			for (String sVal : sVals) {
				sValUids.add(varValMap4dx.get(sVarUid).get(sVal));
			}
			wsConn.allocateOptionGroupAndValues(sModelVersionUid, sVarUid, sValUids);
			String sMsg = "allocated option group and Values [" + sVarText + "][" + Arrays.toString(sVals) + "].";
			LOG.debug(sMsg);
			report.getMessages().add(sMsg);
		}

	}

	/**
	 * Helper function to list the options marked as multiselect.
	 *
	 * @param options
	 *            option data from configuration xml
	 * @return list of multiselect option names
	 */
	private List<String> listMultiselectOptions(Element options) {
		List<String> sMultiselectOptions = new ArrayList<>();
		// Reads the Option nodes under the given element. A null or empty result gives an empty
		// list, which sends every option down the plain variant path.
		NodeList nl = XmlUtil.getNodeList(options, "Option", null);
		if (nl != null && nl.getLength() > 0) {
			for (int x = 0; x < nl.getLength(); x++) {
				Element optionNode = (Element) nl.item(x);
				String sOptionName = optionNode.getAttribute("name");
				String sOptionIsMultiselect = optionNode.getAttribute("multiselect");
				LOG.debug("Found optionName [" + sOptionName + "], Multiselect [" + sOptionIsMultiselect + "]");
				// Matches "true" in any letter case. A missing attribute reads as an empty string
				// and counts as not multiselect, and a repeated name is added only once.
				if (sOptionIsMultiselect.toLowerCase().contentEquals("true") && !sMultiselectOptions.contains(sOptionName)) {
					sMultiselectOptions.add(sOptionName);
				}
			}
		}
		return sMultiselectOptions;
	}

	/**
	 * Helper function that extracts the variant data to be written to 3dx enovia
	 *
	 * @param options
	 *            option data from configuration xml
	 * @return Map of String / String[] values that maps from <optionName> -> <optionValues>
	 */
	private Map<String, String[]> readOptionData(Element options) {
		Map<String, String[]> optionMap = new HashMap<>();
		// Reads the same Option nodes as listMultiselectOptions, so the two results line up by
		// option name.
		NodeList nl = XmlUtil.getNodeList(options, "Option", null);
		if (nl != null && nl.getLength() > 0) {
			for (int x = 0; x < nl.getLength(); x++) {
				Element optionNode = (Element) nl.item(x);
				String sOptionName = optionNode.getAttribute("name");
				LOG.debug("Found optionName [" + sOptionName + "]");
				List<String> sOptionValues = new ArrayList<>();
				NodeList optionValuesList = XmlUtil.getNodeList(optionNode, "OptionValue", null);
				if (optionValuesList != null && optionValuesList.getLength() > 0) {
					for (int y = 0; y < optionValuesList.getLength(); y++) {
						Element optionValueNode = (Element) optionValuesList.item(y);
						// Text content is taken as is, without trimming, so surrounding whitespace
						// becomes part of the value matched against 3DX.
						String sOptionValue = optionValueNode.getTextContent();
						LOG.debug("Found optionValue [" + sOptionValue + "]");
						sOptionValues.add(sOptionValue);
					}
				}
				// An option with no OptionValue children maps to an empty array. A repeated option
				// name replaces the earlier entry.
				optionMap.put(sOptionName, sOptionValues.toArray(new String[sOptionValues.size()]));
			}
		}
		return optionMap;
	}

	/**
	 * The service state of the ImportConfigurationTo3DX service.
	 *
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		private File		logReportFile;
		/**
		 * Set only on the skip path, when a stored operation for the structure has a skippable
		 * activity. It is read through isExportComplete.
		 */
		private boolean	bImportComplete;

		public ServiceStatus(Activity activity, String structureId, OperationContext ctx, Report report) {
			super(activity, structureId, ctx, report);
		}

		/**
		 * Marks the getter for JAXB so the report file is written when the status is marshalled.
		 */
		@XmlElement
		public File getLogReportFile() {
			return logReportFile;
		}

		public void setLogReportFile(File logReportFile) {
			this.logReportFile = logReportFile;
		}

		public boolean isExportComplete() {
			return bImportComplete;
		}

		public void setImportComplete(boolean bImportComplete) {
			this.bImportComplete = bImportComplete;
		}
	}

	/**
	 * The Exception that occurs during the import of configuration data to 3dx enovia
	 *
	 */
	public static class ImportConfigurationTo3DXException extends XciException {
		private static final long serialVersionUID = -5752142650859952377L;

		public ImportConfigurationTo3DXException(String msg) {
			super(msg);
		}

		public ImportConfigurationTo3DXException(String msg, Throwable cause) {
			super(msg, cause);
		}

	}
}
