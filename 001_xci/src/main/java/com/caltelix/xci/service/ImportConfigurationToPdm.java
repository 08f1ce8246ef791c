/*
 * Imports a product configuration from an XML file into the PDM system as one service activity.
 * importConfigurationToPdm first decides whether the run may be skipped, then checks the
 * parameters against the structure store. It then parses variants, option groups, product
 * configurations and the model-version tree into a Configuration object, passes that object to
 * PdmSystem, and records progress in the shared Report. The ServiceStatus created in the
 * constructor carries the operation context, warnings, result and final status for the whole run,
 * and callers read it through getStatus.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.configurationdata.Configuration.Group;
import com.caltelix.xci.configurationdata.Configuration.GroupValue;
import com.caltelix.xci.configurationdata.Configuration.ModelVersion;
import com.caltelix.xci.configurationdata.Configuration.Option;
import com.caltelix.xci.configurationdata.Configuration.OptionGroup;
import com.caltelix.xci.configurationdata.Configuration.ProductConfiguration;
import com.caltelix.xci.configurationdata.Configuration.SelectedOption;
import com.caltelix.xci.configurationdata.Configuration.Variant;
import com.caltelix.xci.configurationdata.Configuration.VariantValue;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportConfigurationToPdm implements XciService<String> {

	private static final Logger LOG = LogManager.getLogger(ImportConfigurationToPdm.class);

	private final StructureStore store;

	private final ServiceStatus state;
	private final Report report;
	private final boolean isForce;

	private final String structureId;
	private final File configurationFile;
	private String importUid=null;

	@Override
	public XciServiceStatus<String> getStatus() {
		return state;
	}

	/**
	 * The status must be built first, because the structure store's directory comes from the
	 * administration settings of the context that the status holds.
	 */
	public ImportConfigurationToPdm(ServiceParameters params) {

		state = new ServiceStatus(Activity.IMPORT_CONFIGURATION_TO_PDM, params.structureId, params.parentOperationCtx, params.report);
		store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());

		structureId = params.structureId;

		report = params.report;

		configurationFile = params.configurationFile;

		isForce = params.isForce;
		
		this.importUid = params.importUid;
	}

	/**
	 * Default parameters carry no structure id, file or import uid, and isForce is false, so a
	 * caller must set at least structureId and configurationFile or the run fails parameter
	 * validation.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public String structureId = null;
		public String importUid = null;
		public File configurationFile = null;
		public boolean isForce = false;
		public ServiceParameters() {
			report = null;
			configurationFile = null;
		}
	}

	/**
	 * Chooses by the context's skip policy: ENFORCE skips only when the change check reports no
	 * change, ALLOW also requires a readable configuration file, and any other policy never skips.
	 * Under ALLOW, for example, a missing file gives false, and so does an existing file when the
	 * check reports a change.
	 */
	private boolean maySkip() {

		switch (state.getContext().maySkip()) {
		case ENFORCE: {
			if ( operationRelatedConfigChangedPdm())
				return false;
			else
				return true;
		}
		case ALLOW: {
			boolean result = true;
			if (configurationFile != null && configurationFile.exists() && configurationFile.canRead()) {
				LOG.debug("file exists [" + configurationFile.getAbsolutePath() + "]");
				{
					if ( operationRelatedConfigChangedPdm())
						result = false;
				}
			} else
				result = false; // file does not exist
			
			return result;
		}
		default:
			return false;
		}
	}

	// Always reports a change, so the import is never skipped.
	private boolean operationRelatedConfigChangedPdm() {
		return true;
	}

	/**
	 * Runs one import and returns the shared status; the try-with-resources closes the operation
	 * context on every path, including the early skip return.
	 */
	public ServiceStatus importConfigurationToPdm() throws ImportConfigurationToPdmException {

		try (OperationContext context = state.getContext()) {

			// isForce bypasses the skip decision entirely.
			if (!isForce && maySkip()) {
				// Scans the recorded operations for this structure; if any carries the SKIPABLE
				// activity the import is marked complete, but the status becomes SKIPPED in either
				// case.
				Operation.OperationData[] opData = context.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(structureId);
				
				if (opData != null )
					for (Operation.OperationData operationData : opData) {
						if (Activity.SKIPABLE.equals(Activity.valueOf(operationData.activity.intValue()))) {
							state.setImportComplete(true);
							break;
					}
				}
				
				state.setResult(context.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
				
				return state;
			}
			context.setStatus(Status.RUNNING);

			// The structure must already have a file in the persistent store; a missing store file
			// counts as invalid parameters just like an empty id or a missing configuration file.
			File repoStoredFile = store.getInStoreFile(structureId);

			if (StringUtil.isNullOrEmpty(structureId) || configurationFile == null || !configurationFile.exists()
					|| !repoStoredFile.exists()) {
				String message = "invalid parameters [" + structureId + "][" + configurationFile + "][" + repoStoredFile.getAbsolutePath()
						+ "] for " + context.getActivity();

				state.getWarnings().add(message);
				state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				// This exception is caught by the catch block below, which sets the status to
				// FAILED and rethrows a new exception wrapping it.
				throw new ImportConfigurationToPdmException(message);
			}

			report.getMessages().add("Running Configuration Import");

			Document configXmlDocument = XmlUtil.readXmlDocument(configurationFile);
			report.getMessages().add("Configuration file read from [" + configurationFile.getAbsolutePath() + "]");
			
			// *** Read XML struct
			Configuration config = new Configuration();
			// The model must exist before the read methods run, because each of them stores its
			// entries in maps on config.model.
			config.model = config.new Model();
			Element rootElement = configXmlDocument.getDocumentElement();

			// Variants and option groups must be read before product configurations, since each
			// selected option is resolved against those two maps by its refParent.
			readVariants(rootElement, config);
			readOptionGroups(rootElement, config);
			readProductConfigurations(rootElement, config);

			NodeList nodeListModel = XmlUtil.getNodeList(rootElement, "Model", null);
			// Exactly one Model element is required; zero or several stop the import.
			if (nodeListModel == null || nodeListModel.getLength() != 1) {
				String message = "no model found in [" + configurationFile.getAbsolutePath() + "]";
				state.getWarnings().add(message);
				throw new ImportConfigurationToPdmException(message);
			}
			Element modelElement = (Element) nodeListModel.item(0);
			config.model.marketingName = modelElement.getAttribute("marketingName");
			config.model.name = modelElement.getAttribute("name");

			readModelVersionTree(modelElement, config);
			report.getMessages().add("Configuration[" + config.model.name + "][" + config.model.marketingName + "] loaded");

			List<String> messages = new ArrayList<String>();
			// The PDM call may append messages to the list, and those are copied into the report;
			// each returned object is then logged in readable form.
			IPdmModelObject[] cObjs = PdmSystem.getInstance().importConfiguration(context.getPdmSession(), config, importUid, messages);
			if(messages.size()>0)
				report.getMessages().addAll(messages);
			
			// A null result is reported as no configuration object, while an empty array adds no
			// message at all.
			if ( cObjs != null)
			for (IPdmModelObject cObj : cObjs ) {
				report.getMessages().add("Added Configuration to [" + PdmSystem.getInstance().getObjectStringValue(context.getPdmSession(), cObj) + "]");
			}
			else {
				report.getMessages().add("No configuration object found.");
			}

			state.setResult(context.getAggregatedOperationInformation());
			state.setStatus(Status.SUCCESS);
		} catch (Exception e) {
			String message = "Failed to import configuration: [" + structureId + "][" + configurationFile + "]: " + e.getMessage();
			state.getWarnings().add(message);
			state.setStatus(Status.FAILED);
			throw new ImportConfigurationToPdmException(message, e);
		} 

		return state;
	}

	/**
	 * Requires exactly one ModelVersion element under the model as the root of the version tree;
	 * otherwise a warning is recorded and the import fails.
	 */
	private void readModelVersionTree(Element rootElement, Configuration config) throws ImportConfigurationToPdmException {

		NodeList nodeListModelVersion = XmlUtil.getNodeList(rootElement, "ModelVersion", null);
		if (nodeListModelVersion == null || nodeListModelVersion.getLength() != 1) {
			String message = "no start model version found in [" + configurationFile.getAbsolutePath() + "]";
			state.getWarnings().add(message);
			throw new ImportConfigurationToPdmException(message);
		}
		Element modelVerElement = (Element) nodeListModelVersion.item(0);
		config.model.rootModelVersion = readModelVersionRecursive(modelVerElement, config);
	}

	/**
	 * Builds one ModelVersion from an element and recurses into its children, so the depth of the
	 * returned tree follows the XML nesting.
	 */
	private ModelVersion readModelVersionRecursive(Element rootElement, Configuration config) {

		ModelVersion modelVersion = config.new ModelVersion();
		modelVersion.marketingName = rootElement.getAttribute("marketingName");
		modelVersion.name = rootElement.getAttribute("name");
		modelVersion.revision = rootElement.getAttribute("revision");

		// read next revision
		NodeList nodeListModelVersion = XmlUtil.getNodeList(rootElement, "ModelVersion[@relation='MainDerived']", null);
		if (nodeListModelVersion != null && nodeListModelVersion.getLength() == 1) {
			Element modelVerElement = (Element) nodeListModelVersion.item(0);
			modelVersion.nextRevision = readModelVersionRecursive(modelVerElement, config);
		}

		// Each child with relation Derived becomes a derivation, kept in document order.
		NodeList nodeListDerived = XmlUtil.getNodeList(rootElement, "ModelVersion[@relation='Derived']", null);
		if (nodeListDerived != null && nodeListDerived.getLength() > 0) {
			for (int i = 0; i < nodeListDerived.getLength(); i++) {
				Element derivedElement = (Element) nodeListDerived.item(i);
				modelVersion.derivations.add(readModelVersionRecursive(derivedElement, config));
			}
		}

		// Variant, option group and product configuration references are kept as raw refId strings
		// and are not checked against the maps read earlier.
		NodeList nodeListVariantRef = XmlUtil.getNodeList(rootElement, "VariantRef", null);
		if (nodeListVariantRef != null && nodeListVariantRef.getLength() > 0) {

			for (int i = 0; i < nodeListVariantRef.getLength(); i++) {
				Element refElement = (Element) nodeListVariantRef.item(i);
				String refId = refElement.getAttribute("refId");
				modelVersion.variantRefs.add(refId);
			}
		}

		NodeList nodeListOptionGroupRef = XmlUtil.getNodeList(rootElement, "OptionGroupRef", null);
		if (nodeListOptionGroupRef != null && nodeListOptionGroupRef.getLength() > 0) {

			for (int i = 0; i < nodeListOptionGroupRef.getLength(); i++) {
				Element refElement = (Element) nodeListOptionGroupRef.item(i);
				String refId = refElement.getAttribute("refId");
				modelVersion.optionGroupRefs.add(refId);
			}
		}

		NodeList nodeListProdConfigRef = XmlUtil.getNodeList(rootElement, "ProductConfigurationRef", null);
		if (nodeListProdConfigRef != null && nodeListProdConfigRef.getLength() > 0) {

			for (int i = 0; i < nodeListProdConfigRef.getLength(); i++) {
				Element refElement = (Element) nodeListProdConfigRef.item(i);
				String refId = refElement.getAttribute("refId");
				modelVersion.productConfigurationRefs.add(refId);
			}
		}

		return modelVersion;
	}

	/**
	 * Fills config.model.variants with each Variant element keyed by its id, and each variant's
	 * groupValues with its VariantValue children keyed by their ids.
	 */
	private void readVariants(Element rootElement, Configuration config) {

		NodeList nodeListVariant = XmlUtil.getNodeList(rootElement, "Variant", null);
		if (nodeListVariant != null && nodeListVariant.getLength() > 0) {

			for (int i = 0; i < nodeListVariant.getLength(); i++) {
				Element variantElement = (Element) nodeListVariant.item(i);
				Variant variant = config.new Variant();
				variant.displayName = variantElement.getAttribute("displayName");
				variant.name = variantElement.getAttribute("name");
				variant.id = variantElement.getAttribute("id");
				config.model.variants.put(variant.id, variant);

				NodeList nodeListVariantValue = XmlUtil.getNodeList(variantElement, "VariantValue", null);
				if (nodeListVariantValue != null && nodeListVariantValue.getLength() > 0) {
					for (int j = 0; j < nodeListVariantValue.getLength(); j++) {
						Element variantValueElement = (Element) nodeListVariantValue.item(j);
						VariantValue variantValue = config.new VariantValue();
						variantValue.displayName = variantValueElement.getAttribute("displayName");
						variantValue.name = variantValueElement.getAttribute("name");
						variantValue.id = variantValueElement.getAttribute("id");
						// An absent id attribute yields an empty string from getAttribute, so such
						// values are stored under the empty key.
						variant.groupValues.put(variantValue.id, variantValue);
					}
				}
			}
		}
	}

	/**
	 * Same shape as readVariants, for OptionGroup elements and their Option children, stored in
	 * config.model.optionGroups.
	 */
	private void readOptionGroups(Element rootElement, Configuration config) {

		NodeList nodeListOptionGroup = XmlUtil.getNodeList(rootElement, "OptionGroup", null);
		if (nodeListOptionGroup != null && nodeListOptionGroup.getLength() > 0) {

			for (int i = 0; i < nodeListOptionGroup.getLength(); i++) {
				Element optionGroupElement = (Element) nodeListOptionGroup.item(i);
				OptionGroup optionGroup = config.new OptionGroup();
				optionGroup.displayName = optionGroupElement.getAttribute("displayName");
				optionGroup.name = optionGroupElement.getAttribute("name");
				optionGroup.id = optionGroupElement.getAttribute("id");
				config.model.optionGroups.put(optionGroup.id, optionGroup);

				NodeList nodeListOption = XmlUtil.getNodeList(optionGroupElement, "Option", null);
				if (nodeListOption != null && nodeListOption.getLength() > 0) {
					for (int j = 0; j < nodeListOption.getLength(); j++) {
						Element optionElement = (Element) nodeListOption.item(j);
						Option option = config.new Option();
						option.displayName = optionElement.getAttribute("displayName");
						option.name = optionElement.getAttribute("name");
						option.id = optionElement.getAttribute("id");
						optionGroup.groupValues.put(option.id, option);
					}
				}
			}
		}
	}

	/**
	 * Reads each ProductConfiguration and resolves its SelectedOption entries into group and value
	 * pairs drawn from the maps filled by readVariants and readOptionGroups.
	 */
	private void readProductConfigurations(Element rootElement, Configuration config) {

		NodeList nodeListProdConfig = XmlUtil.getNodeList(rootElement, "ProductConfiguration", null);
		if (nodeListProdConfig != null && nodeListProdConfig.getLength() > 0) {

			for (int i = 0; i < nodeListProdConfig.getLength(); i++) {
				Element productConfigurationElement = (Element) nodeListProdConfig.item(i);
				ProductConfiguration productConfig = config.new ProductConfiguration();
				productConfig.marketingName = productConfigurationElement.getAttribute("marketingName");
				productConfig.name = productConfigurationElement.getAttribute("name");
				productConfig.id = productConfigurationElement.getAttribute("id");
				config.model.productConfigurations.put(productConfig.id, productConfig);

				NodeList nodeListSelectedOption = XmlUtil.getNodeList(productConfigurationElement, "SelectedOption", null);
				if (nodeListSelectedOption != null && nodeListSelectedOption.getLength() > 0) {
					for (int j = 0; j < nodeListSelectedOption.getLength(); j++) {
						Element selectedOptionElement = (Element) nodeListSelectedOption.item(j);
						String refId = selectedOptionElement.getAttribute("refId");
						String refParent = selectedOptionElement.getAttribute("refParent");
						String typeParent = selectedOptionElement.getAttribute("typeParent");

						SelectedOption selectedOption = config.new SelectedOption();
						// typeParent chooses which map holds the parent, matched exactly against
						// "Option Group" with a space or "Variant". For example, typeParent
						// Variant, refParent V1 and refId VV2 pass this test when variants has key
						// V1, and the value is then looked up as VV2 in V1's groupValues.
						if (((typeParent != null) && typeParent.equals("Option Group") && config.model.optionGroups.containsKey(refParent))
								|| ((typeParent.equals("Variant") && config.model.variants.containsKey(refParent)))) {

							Group group = null;
							if (typeParent.equals("Option Group"))
								group = config.model.optionGroups.get(refParent);

							if (typeParent.equals("Variant"))
								group = config.model.variants.get(refParent);

							// A selected option is added only when both the parent and the value
							// resolve; an unresolved reference is only logged, so the product
							// configuration is kept with fewer selected options.
							if (group != null && group.groupValues.containsKey(refId)) {
								GroupValue operation = group.groupValues.get(refId);
								if (operation != null) {
									selectedOption.group = group;
									selectedOption.groupValue = operation;
									productConfig.selectedOptions.add(selectedOption);
								}
							} else {
								LOG.warn("refId [" + refId + "] reference not found in " + group);
							}
						} else {
							LOG.warn("refParent [" + refParent + "] reference not found");
						}
					}
				}
			}
		}
	}

	/**
	 * Status for this service; the import-complete flag is set only on the skip path, when a
	 * SKIPABLE operation is found.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		private File logReportFile;
		private boolean bImportComplete;

		public ServiceStatus(Activity activity, String structureId, OperationContext serviceCtx, Report parentReport) {
			super(activity, structureId, serviceCtx, parentReport);
		}

		/**
		 * Exposed as an XML element when the status is marshalled through JAXB.
		 */
		@XmlElement
		public File getLogReportFile() {
			return logReportFile;
		}

		public void setLogReportFile(File logReportFile) {
			this.logReportFile = logReportFile;
		}

		/**
		 * Returns the flag written by setImportComplete.
		 */
		public boolean isExportComplete() {
			return bImportComplete;
		}

		public void setImportComplete(boolean isImportComplete) {
			this.bImportComplete = isImportComplete;
		}

	}

	/**
	 * Service-specific failure type; the two-argument form keeps the underlying exception as cause
	 * for the catch block in importConfigurationToPdm.
	 */
	public static class ImportConfigurationToPdmException extends XciException {
		public ImportConfigurationToPdmException(String message) {
			super(message);
		}

		public ImportConfigurationToPdmException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
