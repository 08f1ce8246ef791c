/*
 * Exports one model's configuration from the connector into an XML file in the structure's folder
 * in the local store. exportConfigurationFrom3DExp drives the run. It may skip, then checks
 * structureId and modelUid and loads the model. It then expands the single main product and its
 * variants, option groups, product configurations and derived model versions, and writes the
 * document. The expand helpers fetch objects through the connector and pass each one to an
 * add...Xml helper. These helpers write a shared definition once under the root and a reference
 * element under each model version. Three instance lists record which ids were already written
 * across the whole run.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.EnoviaConnector;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.tdxws.EnoviaRestObject;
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

/**
 * Holds per-run state: the three id lists are instance fields, so a second export on the same
 * instance would find earlier ids already listed and write only references for them.
 */
public class ExportConfigurationFrom3DExp implements XciService<String> {
	private static final Logger LOG = LogManager.getLogger(ExportConfigurationFrom3DExp.class);

	/**
	 * maySkip looks for this exact name in the store folder; the written file gets the model name
	 * as a prefix, so a model named M1 gives M1_ConfigurationExport.xml.
	 */
	private static final String CONFIGURATION_FILENAME = "ConfigurationExport.xml";
	
	/**
	 * Rooted at the persistent directory from the admin settings; getInStoreFile(structureId)
	 * gives the per-structure folder used for both the skip check and the output.
	 */
	private final StructureStore store;
	/**
	 * Returned to the caller on success or skip; it carries status, warnings, the aggregated
	 * result and the written file.
	 */
	private final ServiceStatus state;
	private final Report report;
	/**
	 * When true, the skip check is bypassed and the export always runs.
	 */
	private final boolean isForce;
	private final String structureId;
	private final String modelUid;
	
	@Override
	public XciServiceStatus<String> getStatus() {
		return state;
	}
	
	/**
	 * The status is built first because the store's root directory is read from the status's
	 * operation context. Nothing is validated here: a null structureId or modelUid is only
	 * rejected when the export runs.
	 */
	public ExportConfigurationFrom3DExp(ServiceParameters ServiceParameters) {
		state = new ServiceStatus(Activity.EXPORT_CONFIGURATION_FROM_3DX, ServiceParameters.structureId, ServiceParameters.parentOperationCtx, ServiceParameters.report);
		store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
		this.structureId = ServiceParameters.structureId;
		this.report = ServiceParameters.report;
		this.modelUid = ServiceParameters.modelUid;
		this.isForce = ServiceParameters.isForce;
	}

	/**
	 * Public fields set by the caller. isForce defaults to false, and structureId, modelUid and
	 * report start as null. The report must be set before exporting, because the run adds messages
	 * to it.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public boolean isForce;
		public String structureId = null;
		public String modelUid;
		
		public ServiceParameters() {
			this.report = null;
			modelUid = null;
		}
	}
	
	/**
	 * Under ALLOW, skipping needs a readable configuration file in the store and the change check
	 * reporting no change. Under ENFORCE, only the change check decides and the file is not looked
	 * at. Any other mode never skips.
	 */
	private boolean maySkip() {
		switch (state.getContext().maySkip()) {
			case ALLOW: {
				File configFile = new File(this.store.getInStoreFile(this.structureId), CONFIGURATION_FILENAME);
				if(configFile.exists() && configFile.canRead()) {
					LOG.debug("file exists ["+CONFIGURATION_FILENAME+"]");
					if(operationRelatedConfigChangedV6()) {
						return false;
					} else {
						return true;
					}					
				}
				// Under ALLOW, a missing or unreadable file means the export must run.
				return false; 
			}
			case ENFORCE: {
				if(operationRelatedConfigChangedV6()) {
					return false;
				} else {
					return true;					
				}
			}
			default: {
				return false;
			}
		}		
	}
	
	private boolean operationRelatedConfigChangedV6() {
		//TODO: implement the true check if a change has occured on the operation related configuration
		return true;
	}
	
	public ServiceStatus exportConfigurationFrom3DExp() throws ExportConfigurationFrom3DExpException {
		// try-with-resources closes the context on every exit path: the early skip return, the
		// normal end and each thrown exception.
		try(OperationContext ctx = state.getContext()) {
			//check Skip
			if(!this.isForce && maySkip()) {
				// On skip, the operations recorded with this structure as entry point are read.
				// The export is marked complete if any of them has SKIPABLE activity, and the loop
				// stops at the first such match.
				Operation.OperationData[] ops = ctx.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(structureId);
				if(ops != null) {
					for(Operation.OperationData operation : ops ) {
						if(Activity.SKIPABLE.equals(Activity.valueOf(operation.activity.intValue()))) {
							state.setExportComplete(true);
							break;
						}
					}
				}
				// The skip path never sets RUNNING; it reports the aggregated information and
				// SKIPPED straight away.
				state.setResult(ctx.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
				return state;
			}
			ctx.setStatus(Status.RUNNING);
			//check parameters
			if(StringUtil.isNullOrEmpty(this.structureId) || StringUtil.isNullOrEmpty(this.modelUid)){
				String errMsg = "invalid parameters [" + structureId + "][" + this.modelUid + "] for " + ctx.getActivity();
				state.getWarnings().add(errMsg);
				state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				throw new ExportConfigurationFrom3DExpException(errMsg);
			}
			
			//ensure local store is present.
			File localFolder = this.store.getInStoreFile(this.structureId);
			// Creates the folder and any missing parents so that the later file write has a target
			// directory.
			if(!localFolder.exists()) {
				localFolder.mkdirs();
			}
			// create the connector
			try(I3DXConnector con = Connector.get()) {
				IEnoviaDefaults defaults = con.getEnoviaDefaults();
				
				//first check Model exists
				IEnoviaObject model = con.getBusinessObject(modelUid, defaults.getDefaultModelAttributeNames());
				
				// A missing model aborts the run; the exception reaches the catch below, which
				// sets FAILED.
				if(model == null) {
					String mssg = "cannot find model for uid [" + modelUid + "]";
					throw new ExportConfigurationFrom3DExpException(mssg);
				}
								
				String modelDisplayPattern = ctx.getAdminSettings().getEnovia().getConfigurationModelDisplayPattern();
				// The display name is built from the admin pattern and the model's attributes, and
				// it is used only in the report message.
				String modelDisplayName = new TokenReplacer().replaceTokens(modelDisplayPattern, model.getAttributes());
				
				report.getMessages().add("Running Configuration export for [" + modelDisplayName + "]");

				// then kickoff the configuration export logic/ process.
				Document doc = XmlUtil.getNewDocument();
						
				//add main element
				Element root = doc.createElement("ExportConfiguration");
				// Besides the Model element, the root later receives the shared Variant,
				// OptionGroup and ProductConfiguration definitions that the helpers append.
				doc.appendChild(root);

				//add Model information
				Element modelElement = createModelXml(doc, root, model);
				
				//Expand and add MainProduct - should be only one
				ExpandResult result = con.expandMainProduct(model.getId());
				
				// Expansion only goes on when exactly one non-empty id comes back. With zero or
				// several ids, the file still holds only the Model element and the run still ends
				// in SUCCESS.
				if(result != null && result.businessObjectIds != null && result.businessObjectIds.length == 1 && !StringUtil.isNullOrEmpty(result.businessObjectIds[0])) {
					//There should only be one Main product
					
					//get main product details
					IEnoviaObject mainProduct = con.getBusinessObject(result.businessObjectIds[0], defaults.getDefaultModelVersionAttributeNames());
										
					// The main product is nested under the Model element with relation
					// "MainProduct". The three calls below attach their references and derived
					// versions to it.
					Element mainProductElement = addModelVersionXml(doc, modelElement, mainProduct, "MainProduct",root);
					
					//expand Variants
					expandAndAddVariants(doc, con, defaults, mainProductElement, mainProduct,root);
					
					//expand and add product Configuration
					expandAndAddProductConfiguration(doc, con, defaults, mainProductElement, mainProduct,root);
					
					//expand derived
					expandAndAddModelVersion(doc, con, defaults, mainProductElement, mainProduct, model.getId(),root);

				}
				
				//save file
				File configFile = new File(localFolder, model.getName() + "_" + CONFIGURATION_FILENAME);
				// Written only after all connector work, so a failure earlier leaves no file and
				// no configuration file on the status.
				XmlUtil.writeXmlToFile(doc, configFile, true);		
				//add to service status
				state.setExportConfigurationFile(configFile);
				report.getMessages().add("Exported Configuration to [" + configFile.getAbsolutePath() + "]");
			}
			state.setResult(ctx.getAggregatedOperationInformation());
			state.setStatus(Status.SUCCESS);		
		}  catch (Exception e) {
			String errMsg = "Failed to export configuration: [" + structureId + "][" + modelUid + "]: " + e.getMessage();
			state.getWarnings().add(errMsg);
			state.setStatus(Status.FAILED);		
			throw new ExportConfigurationFrom3DExpException(errMsg,e);
		}
		return state;
	}
	
	
	/**
	 * Works in two modes. If getAllModelVersions returns non-null, each listed version other than
	 * the given one is added flat as MainDerived, with no recursion. If it returns null,
	 * MainDerived and Derived links are followed and each child is recursed into. Example: ids [P,
	 * D1, D2] with P as the main product give two MainDerived elements under P.
	 */
	private void expandAndAddModelVersion(Document doc, I3DXConnector con, IEnoviaDefaults defaults, Element modelVersionElement, IEnoviaObject modelVersion, String modelId, Element root) throws EnoviaException {
		//Check if we can expand simple version information
		ExpandResult allModelVersions = con.getAllModelVersions(modelId);
		if(allModelVersions != null) {
			if(allModelVersions.businessObjectIds != null && allModelVersions.businessObjectIds.length > 0) {
				for(String modelVersionId : allModelVersions.businessObjectIds) {
					// Excluding the passed-in version keeps it from being nested under itself;
					// null ids are skipped.
					if(modelVersionId != null && !modelVersionId.equals(modelVersion.getId())) {
						IEnoviaObject model = con.getBusinessObject(modelVersionId, defaults.getDefaultModelVersionAttributeNames());
						Element md = addModelVersionXml(doc, modelVersionElement, model, "MainDerived",root);
						//expand Variants
						expandAndAddVariants(doc, con, defaults, md, model,root);
						
						//expand and add product Configuration
						expandAndAddProductConfiguration(doc, con, defaults, md, model,root);
					}
				}
			}
		} else {
			//Expand MainDerived
			ExpandResult result = con.expandMainDerived(modelVersion.getId());
			if(result != null && result.businessObjectIds != null && result.businessObjectIds.length > 0 ) {
				for(String bo : result.businessObjectIds ) {
					IEnoviaObject model = con.getBusinessObject(bo, defaults.getDefaultModelVersionAttributeNames());
					Element md = addModelVersionXml(doc, modelVersionElement, model, "MainDerived",root);
					//expand Variants
					expandAndAddVariants(doc, con, defaults, md, model,root);
					
					//expand and add product Configuration
					expandAndAddProductConfiguration(doc, con, defaults, md, model,root);
					
					//{Model Version}
					expandAndAddModelVersion(doc, con, defaults, md, model, modelId,root);
				}
			}
			//Expand Derived
			result = con.expandDerived(modelVersion.getId());
			if(result != null && result.businessObjectIds != null && result.businessObjectIds.length > 0 ) {		
				for(String bo : result.businessObjectIds ) {
					IEnoviaObject model = con.getBusinessObject(bo, defaults.getDefaultModelVersionAttributeNames());
					Element d = addModelVersionXml(doc, modelVersionElement, model, "Derived",root);
					
					//expand Variants
					expandAndAddVariants(doc, con, defaults, d, model,root);
					
					//expand and add product Configuration
					expandAndAddProductConfiguration(doc, con, defaults, d, model,root);
					
					//{Model Version}
					expandAndAddModelVersion(doc, con, defaults, d, model, modelId,root);
				}
			}		
		}
	}
	
	/**
	 * For each configuration id, the version-specific lookup is tried first; when it returns null,
	 * the generic fetch with the default attribute names is used.
	 */
	private void expandAndAddProductConfiguration(Document doc, I3DXConnector con, IEnoviaDefaults defaults, Element modelVersionElement, IEnoviaObject modelVersion, Element root) throws EnoviaException {
		ExpandResult result = con.expandProductConfiguration(modelVersion.getId());
		if(result != null && result.businessObjectIds != null && result.businessObjectIds.length > 0 ) {			
			for(String id : result.businessObjectIds) {
				IEnoviaObject pc = con.getProductConfigurationForModelVersion(modelVersion.getId(), id);
				if(pc == null) {
					pc = con.getBusinessObject(id, defaults.getDefaultProductConfigurationAttributeNames());
				}
				addProductConfigurationXml(doc, con, defaults, modelVersionElement, pc ,root);
			}		
		}		
	}
	
	
	/**
	 * Ids of product configurations already written under the root, shared across all model
	 * versions of the run.
	 */
	private List<String> productConfigurationList = new ArrayList<String>();
	/**
	 * The definition is written once, and a reference is added on every call. Example:
	 * configuration C reached from versions A and B gives one ProductConfiguration C under the
	 * root and a ProductConfigurationRef to C under both A and B.
	 */
	private void addProductConfigurationXml(Document doc, I3DXConnector con, IEnoviaDefaults defaults, Element modelVersionElement, IEnoviaObject pcon, Element root) throws EnoviaException {
		
		//Add Product Configuration
		if(!productConfigurationList.contains(pcon.getId())) {
			Element el = doc.createElement("ProductConfiguration");
			root.appendChild(el);
			el.setAttribute("id", pcon.getId());
			el.setAttribute("name", pcon.getName());
			el.setAttribute("marketingName", pcon.getMarketingName());
			
			// How selected options are obtained depends on the connector class; any other
			// connector class fails the whole run.
			if(con instanceof EnoviaConnector) {
				//For Enovia implementation the connector can return the relationship ID information directly
				String[] selectedOptions = pcon.getSelectedOptionsIds();
				// Each entry is a relationship id. Its from side is the parent (a variant or
				// option group) and its to side is the chosen value or option.
				for(String option : selectedOptions) {
					IEnoviaObject so = con.getRelationship(option, defaults.getDefaultSelectedOptionRelAttributeNames());
					String toType = so.getRelationToType();
					String toName = so.getRelationToName();
					String toId = so.getRelationToId();
					
					String relatedId = so.getRelationFromId();
					LOG.debug("Found selected options info: [" + relatedId + "]["+ toName +"]["+ toType +"]["+ toId +"]");
					
					// The option's category is decided by a subtype check on the to-type; options
					// matching neither type are left out.
					if(con.isSubType(toType, defaults.getVariantValueType())) {
						//Add related information
						addSelectedOption(doc, el, relatedId, toId,"Variant", "Variant Value");						
					} else if(con.isSubType(toType, defaults.getVariabilityOptionType())) {
						//Add related information
						addSelectedOption(doc, el, relatedId, toId, "Option Group", "Option");		
					}
				}
			} else if(con instanceof TDXWsConnector) {
				//with the TDX WS we get information which needs decoding.
				if(pcon instanceof EnoviaRestObject) {
					// Each info string resolves to a pair: info[0] is the parent and info[1] is
					// the chosen value, whose type decides the category. Entries that do not
					// resolve to exactly two objects are skipped.
					String[] spi = ((EnoviaRestObject)pcon).getSelectedOptionsInfos();
					for(String opt : spi) {
						IEnoviaObject[] info = ((TDXWsConnector)con).getConfigObjectsForRelativepath(opt);
						if(info != null && info.length == 2) {
							String type = info[1].getType();						
							if(con.isSubType(type, defaults.getVariantValueType())) {
								//Add relationship
								addSelectedOption(doc, el, info[0].getId(), info[1].getId(),"Variant", "Variant Value");
							} else if(con.isSubType(type, defaults.getVariabilityOptionType())) {
								//Add Relationship
								addSelectedOption(doc, el, info[0].getId(), info[1].getId(), "Option Group", "Option");
							} 
						}
					}
				}
			} else {
				// Thrown before the id is recorded; it propagates to the main catch and fails the
				// export.
				throw new EnoviaException("Unknown connector type: " + con);
			}
			// Recorded only after the options are written, so later calls for this id add just the
			// reference.
			productConfigurationList.add(pcon.getId());
		}
		
		//Add reference
		Element pConf = doc.createElement("ProductConfigurationRef");
		modelVersionElement.appendChild(pConf);
		pConf.setAttribute("refId", pcon.getId());
	}	
	
	/**
	 * refParent and typeParent identify the variant or option group, and refId and type identify
	 * the chosen value or option within it.
	 */
	private Element addSelectedOption(Document doc, Element product, String refParent, String refId, String refType, String type) {
		Element el = doc.createElement("SelectedOption");
		product.appendChild(el);
		el.setAttribute("refParent", refParent);
		el.setAttribute("typeParent", refType);
		el.setAttribute("refId", refId);
		el.setAttribute("type", type);
		return el;
	}
	
	/**
	 * Variants are processed before option groups, and each is fetched with its own default
	 * attribute names before the matching add helper runs.
	 */
	private void expandAndAddVariants(Document doc, I3DXConnector con, IEnoviaDefaults defaults, Element modelVersionElement, IEnoviaObject model, Element root) throws EnoviaException {
		//Variants
		ExpandResult result = con.expandConfigurationFeaturesVariant(model.getId());
		if(result != null && result.businessObjectIds != null && result.businessObjectIds.length > 0 ) {			
			for(String bo : result.businessObjectIds ) {
				IEnoviaObject variant = con.getBusinessObject(bo, defaults.getDefaultVariantAttributeNames());
				addVariantXml(doc, con, defaults, modelVersionElement, variant,root);
			}
		}
		//Option Groups
		result = con.expandConfigurationFeaturesOptionGroup(model.getId());
		if(result != null && result.businessObjectIds != null && result.businessObjectIds.length > 0 ) {			
			for(String bo : result.businessObjectIds ) {
				IEnoviaObject variant = con.getBusinessObject(bo, defaults.getDefaultVariabilityGroupAttributeNames());
				addOptionGroupXml(doc, con, defaults, modelVersionElement, variant,root);
			}
		}		
	}
	
	/**
	 * Ids of variants already written under the root; shared by every model version so each
	 * Variant definition appears once.
	 */
	private List<String> variantList = new ArrayList<String>();
	private void addVariantXml(Document doc, I3DXConnector con, IEnoviaDefaults defaults, Element modelVersionElement, IEnoviaObject variant, Element root) throws EnoviaException {
		//add if not yet present
		if(!variantList.contains(variant.getId())) {
			//add it to list
			Element var = doc.createElement("Variant");
			root.appendChild(var);
			var.setAttribute("id", variant.getId());
			var.setAttribute("name", variant.getName());
			var.setAttribute("displayName", variant.getDisplayName());
			// Values are fetched only when a variant is seen for the first time; repeat sightings
			// cost no connector calls.
			ExpandResult variantValues = con.expandVariantValues(variant.getId());
			if(variantValues != null && variantValues.businessObjectIds != null && variantValues.businessObjectIds.length > 0) {
				for(String id : variantValues.businessObjectIds) {
					// The variant-specific lookup comes first, with the generic fetch as fallback
					// when it returns null.
					IEnoviaObject value = con.getVariantValueForVariant(variant.getId(), id);
					if(value == null ) {
						value = con.getBusinessObject(id, defaults.getDefaultVariantValueAttributeNames());
					}
					Element variantValue = doc.createElement("VariantValue");
					var.appendChild(variantValue);
					variantValue.setAttribute("id", value.getId());
					variantValue.setAttribute("name", value.getName());
					variantValue.setAttribute("displayName", value.getDisplayName());			
				}
			}
			variantList.add(variant.getId());
		}
		//add reference
		Element varRef = doc.createElement("VariantRef");
		modelVersionElement.appendChild(varRef);
		varRef.setAttribute("refId", variant.getId());
	}
	
	/**
	 * Ids of option groups already written under the root, used exactly as variantList is for
	 * variants.
	 */
	private List<String> optionGroupList = new ArrayList<String>();
	private void addOptionGroupXml(Document doc, I3DXConnector con, IEnoviaDefaults defaults, Element modelVersionElement, IEnoviaObject optionGroup, Element root) throws EnoviaException {
		//add if not yet present
		if(!optionGroupList.contains(optionGroup.getId())) {
			//add it to list
			Element var = doc.createElement("OptionGroup");
			root.appendChild(var);
			var.setAttribute("id", optionGroup.getId());
			var.setAttribute("name", optionGroup.getName());
			var.setAttribute("displayName", optionGroup.getDisplayName());
		
			// The group's options come from expandGroupedVariabilityCriteria and are written as
			// Option children, using the same lookup-then-fallback order as variant values.
			ExpandResult optionValues = con.expandGroupedVariabilityCriteria(optionGroup.getId());
			if(optionValues != null && optionValues.businessObjectIds != null && optionValues.businessObjectIds.length > 0) {
				for(String id : optionValues.businessObjectIds) {
					IEnoviaObject value = con.getOptionForVariabilityOption(optionGroup.getId(), id);
					if(value == null ) {
						value = con.getBusinessObject(id, defaults.getDefaultVariabilityOptionAttributeNames());
					}
					Element variantValue = doc.createElement("Option");
					var.appendChild(variantValue);
					variantValue.setAttribute("id", value.getId());
					variantValue.setAttribute("name", value.getName());
					variantValue.setAttribute("displayName", value.getDisplayName());			
				}
			}
			optionGroupList.add(optionGroup.getId());
		}
		//add reference
		Element optRef = doc.createElement("OptionGroupRef");
		modelVersionElement.appendChild(optRef);
		optRef.setAttribute("refId", optionGroup.getId());
	}	
	
	
	/**
	 * Appends under the given parent rather than the root, so versions nest along the path by
	 * which they were reached. Nothing is de-duplicated here: a version reached twice appears
	 * twice.
	 */
	private Element addModelVersionXml(Document doc, Element model, IEnoviaObject modelVersion, String relationShip, Element root) {
		Element modelVersionElement = doc.createElement("ModelVersion");
		model.appendChild(modelVersionElement);
		modelVersionElement.setAttribute("id", modelVersion.getId());
		modelVersionElement.setAttribute("name", modelVersion.getName());
		modelVersionElement.setAttribute("marketingName", modelVersion.getMarketingName());
		modelVersionElement.setAttribute("revision", modelVersion.getRevision());
		modelVersionElement.setAttribute("relation", relationShip);
		return modelVersionElement;
	}
	
	/**
	 * The Model element is the parent of the main product's ModelVersion element.
	 */
	private Element createModelXml(Document doc, Element root, IEnoviaObject model) {
		//add model to main
		Element modelEl = doc.createElement("Model");
		root.appendChild(modelEl);
		modelEl.setAttribute("id", model.getId());
		modelEl.setAttribute("name", model.getName());
		modelEl.setAttribute("marketingName", model.getMarketingName());
		return modelEl;
	}
	
	/**
	 * Export-specific status: on top of the base fields it adds a skip-completion flag and the
	 * written configuration file.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		private File logReportFile;
		/**
		 * Set to true only on the skip path, when a SKIPABLE operation is found for the structure.
		 */
		private boolean bExportComplete;
		/**
		 * Null until the XML has been written successfully.
		 */
		private File configurationFile = null;

		public ServiceStatus(Activity activity, String key, OperationContext context, Report report) {
			super(activity, key, context, report);
		}

		@XmlElement
		public File getLogReportFile() {
			return this.logReportFile;
		}

		public void setLogReportFile(File logReportFile) {
			this.logReportFile = logReportFile;
		}

		public boolean isExportComplete() {
			return this.bExportComplete;
		}

		public void setExportComplete(boolean exportComplete) {
			this.bExportComplete = exportComplete;
		}
		
		public void setExportConfigurationFile(File file) {
			this.configurationFile = file;
		}
		
		public File getExportConfigurationFile() {
			return this.configurationFile;
		}
	}

	/**
	 * Thrown for invalid parameters and a missing model, and as the wrapper for every failure
	 * caught in the export.
	 */
	public static class ExportConfigurationFrom3DExpException extends XciException {
		public ExportConfigurationFrom3DExpException(String message) {
			super(message);
		}

		public ExportConfigurationFrom3DExpException(String message, Throwable e) {
			super(message, e);
		}
	}
}
