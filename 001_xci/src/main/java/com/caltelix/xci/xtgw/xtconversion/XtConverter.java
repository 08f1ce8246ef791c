package com.caltelix.xci.xtgw.xtconversion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TrafoConversionUtil;
import com.caltelix.xci.commons.UniqueObjectVector;
import com.caltelix.xci.customization.ChangeLocationOfControl;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.CustomFunctions;
import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.customization.CustomPartNumberMapping;
import com.caltelix.xci.customization.CustomPartType;
import com.caltelix.xci.customization.CustomProjectMapping;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.customization.CustomUserMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.customization.PDMImport;
import com.caltelix.xci.customization.PartReuse;
import com.caltelix.xci.db.xciDB1.CachedDBAdapter;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.exceptions.PdmInvalidLifecycleStateException;
import com.caltelix.xci.pdm.interfaces.IPdmImporter;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drives the import of one validated XPDM document into the PDM system: it locks or creates target
 * objects, updates metadata and files, then unlocks and applies follow-up settings. The object
 * map, processed ids and multi-revision list come from the validation result and are shared with
 * it, so entries added here are visible through that result.
 */
public class XtConverter {

	private static final Logger LOG = LogManager.getLogger(XtConverter.class);
	private static final String XT_CONVERT = "XPDM to PDM conversion";


	private final IPdmSession session;
	private final XpdmXml sourceXpdmXml;
	private final List<XpdmBaseObject> sourceXpdmObjects;
	private final XpdmPdmObjectMap xpdmTcMopMap;
	private final Report report;
	private final String bulkPath;
	private final File tmpDirectory;
	private final List<String> itemRevUidsWithGeoOrDrawing = new ArrayList<String>();
	private final List<String> processedIds;
	private final List<Product> multiRevisionList;

	private final XtValidationResult validation;

	private final Set<IPdmModelObject> checkedOutObjects = new HashSet<>();
	private final Set<IPdmModelObject> revisedObjects = new HashSet<>();
	private final Set<IPdmModelObject> createdObjects = new HashSet<>();
	private final Set<RelationData> createdRelations = new HashSet<>();
	private final List<UploadInfo> uploadItems;

	private final PartReuse itemReuse;
	private final CustomPartType itemType;
	private final CustomAttributeValue attributeValue;
	private final CustomPartNumberMapping partNumberMapping;
	private final CustomMaturityMapping maturityMapping;
	private final CustomUserMapping userMapping;
	private final PDMImport pdmImport;
	private final ChangeLocationOfControl changeLocationOfControl;
	private final CustomDocumentNaming documentNaming;
	private final CustomFunctions functionHandler;
	private final CustomRevisionMapping revisionMappingHandler;
	private final CustomProjectMapping projectMappingHandler;

	private final Map<String, List<String>> validStates = new HashMap<>();

	private final XtConverterContext context;
	private final TrafoConversionUtil trafoConversionUtil = new TrafoConversionUtil();

	private final Map<String, List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes>> cachedCustomFormAttrMapping = new HashMap<>();

	/**
	 * Every customization handler is resolved once here and reused for the whole conversion.
	 */
	public XtConverter(OperationContext ctx, XpdmXml xpdmXml, XtValidationResult validation, Report report, String bulkPath, File tmpDirectory)
			throws PdmException {
		this.context = new XtConverterContext(ctx);
		this.sourceXpdmXml = xpdmXml;
		this.sourceXpdmObjects = xpdmXml.getAll(XpdmBaseObject.class);
		this.validation = validation;
		this.xpdmTcMopMap = this.validation.getXpdmTcObjectMap();
		this.processedIds = this.validation.getProcessedIdList();
		this.multiRevisionList = this.validation.getMultiRevisionList();
		this.report = report;
		this.bulkPath = bulkPath;
		this.tmpDirectory = tmpDirectory;
		this.uploadItems = new ArrayList<>();

		this.session = ctx.getPdmSession();
		Customization custom = this.context.getCustomization();
		this.itemReuse = (PartReuse) custom.getCustInstance(PartReuse.class);
		this.itemType = (CustomPartType) custom.getCustInstance(CustomPartType.class);
		this.attributeValue = (CustomAttributeValue) custom.getCustInstance(CustomAttributeValue.class);
		this.partNumberMapping = (CustomPartNumberMapping) custom.getCustInstance(CustomPartNumberMapping.class);
		this.maturityMapping = (CustomMaturityMapping) custom.getCustInstance(CustomMaturityMapping.class);
		this.userMapping = (CustomUserMapping) custom.getCustInstance(CustomUserMapping.class);
		this.pdmImport = (PDMImport) custom.getCustInstance(PDMImport.class);
		this.changeLocationOfControl = (ChangeLocationOfControl) custom.getCustInstance(ChangeLocationOfControl.class);
		this.documentNaming = (CustomDocumentNaming) custom.getCustInstance(CustomDocumentNaming.class);
		this.functionHandler = (CustomFunctions) custom.getCustInstance(CustomFunctions.class);
		this.revisionMappingHandler = (CustomRevisionMapping) custom.getCustInstance(CustomRevisionMapping.class);
		this.projectMappingHandler = (CustomProjectMapping) custom.getCustInstance(CustomProjectMapping.class);
	}

	/**
	 * Converts the XPDM data to PDM.
	 * @param removeExistingNotProvided
	 *          - if true, the conversion runs in removeExistingNotProvided mode.
	 * @param importPdmObjectsOnly
	 *          - if true, the conversion runs without files.
	 * @return true if the conversion succeeded
	 */
	public boolean convert(boolean removeExistingNotProvided, boolean importPdmObjectsOnly) throws SQLException {
		Tasklogger.startFunction("XtConverter.convert");
		try {
			LOG.info("starting conversion in " + (removeExistingNotProvided ? "removeExistingNotProvided" : "ignoreExistingNotProvided") + " mode with" + (importPdmObjectsOnly ? "out" : "") + " files");

			report.startTransaction(XT_CONVERT);
			try {

				// CIMDB imports go entirely through the importer found during validation; none of
				// the step-by-step processing below is used for that system.
				if (com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType.CIMDB
						.equals(PdmSystem.getInstance().getType())) {
					IPdmImporter importer = validation.getImporter();
					if (importer == null)
						throw new PdmException("no importer found.");
					importer.doImport(session, context.getNonCachedDBAdapter());
				} else {
					/*
					 * maintain order when extending
					 */

					processLock(importPdmObjectsOnly);

					processMetaUpdate(removeExistingNotProvided, importPdmObjectsOnly);

					processFileUpdate();

					// These steps assume processLock and processMetaUpdate have already registered
					// the checked-out, revised and created objects, so reordering them breaks the
					// later steps.
					processUnlock();
					processDispatcher();
					processOwner();
					processProject();
					processStatus();
					processXpdmMastered();
				}

				((CachedDBAdapter) context.getCachedDBAdapter()).write();

				report.endTransactionSuccess(XT_CONVERT);

				return true;
			} catch (Throwable t) {
				((CachedDBAdapter) context.getCachedDBAdapter()).clear(); // not written due to exception
				LOG.error("PDM import exception: " + t.getMessage(), t);
				report.addTransactionFailMessages(t);
			}
			// Cleanup runs only after a failure; a PdmException here is logged so the original
			// failure stays the one reported.
			try {
			// cleanup and ignore failures
				cleanupAndCancelLock();
			} catch (PdmException e) {
				LOG.error(e.getMessage(), e);
			}
			report.endTransactionFailed(XT_CONVERT);
		} finally {
			Tasklogger.endFunction("XtConverter.convert");
		}
		return false;
	}

	/**
	 * Creates, revises or reuses the PDM objects for all XPDM objects and checks them out.
	 *
	 * @throws ImportPdmException
	 * @throws PdmException
	 */
	private void processLock(final boolean importPdmObjectsOnly) throws ImportPdmException, PdmException {
		Tasklogger.startFunction("XtConverter.processLock");
		try {
			List<IPdmModelObject> lockList = new UniqueObjectVector();
			final List<String> lockFile = new ArrayList<>();

			for (XpdmBaseObject xpdmObject : sourceXpdmObjects) {
				if (xpdmObject instanceof Product) {
					Product product = (Product) xpdmObject;
					processProductLock(product, lockList);

					if (product.getFileRef() != null) {
						processFileObjectLock(product, lockList, product.getInternalId(), false, importPdmObjectsOnly, lockFile);
					}
				} else if (xpdmObject instanceof ProductInst) {
					ProductInst productInst = (ProductInst) xpdmObject;
					processProductInstLock(productInst, lockList);
				} else if (xpdmObject instanceof FastenerInst) {
					FastenerInst fastenerInst = (FastenerInst) xpdmObject;
					processFastenerInstLock(fastenerInst, lockList);
				}
			}

			/** multi-objects & document-references **/
			for (XpdmBaseObject xpdmObject : sourceXpdmObjects) {
				if (xpdmObject instanceof Rep3DInst || xpdmObject instanceof DrawingInst
						|| xpdmObject instanceof DocumentReferenceRelationship) {
					XpdmInstObject xpdmInstObject = (XpdmInstObject) xpdmObject;
					String instancing = xpdmInstObject.getInstancing();
					// For instances the file object is looked up through the instancing id and
					// attached to the owning product, with the instance flag set to true;
					// aggregations below are themselves the file object and pass false.
					XpdmBaseObject xpdmBaseObject = sourceXpdmXml.get(XpdmBaseObject.class, instancing);
					String to = xpdmInstObject.getOwned();

					if (xpdmBaseObject instanceof XpdmFileObject) {
						processFileObjectLock((XpdmFileObject) xpdmBaseObject, lockList, to, true, importPdmObjectsOnly, lockFile);
					}
				} else if (xpdmObject instanceof Rep3DAggr || xpdmObject instanceof DrawingAggr) {
					XpdmFileObject xpdmFileObject = (XpdmFileObject) xpdmObject;
					String owned = null;
					if (xpdmFileObject instanceof Rep3DAggr) {
						owned = ((Rep3DAggr) xpdmFileObject).getOwned();
					} else if (xpdmFileObject instanceof DrawingAggr) {
						owned = ((DrawingAggr) xpdmFileObject).getOwned();
					}

					processFileObjectLock(xpdmFileObject, lockList, owned, false, importPdmObjectsOnly, lockFile);
				}
			}

			// All collected objects are checked out in one call at the end; nothing is checked out
			// if the list stayed empty.
			if (!lockList.isEmpty()) {
				checkoutObjects(lockList.toArray(new IPdmModelObject[lockList.size()]));
			}
		} finally {
			Tasklogger.endFunction("XtConverter.processLock");
		}
	}

	/**
	 * Validates the Lifecycle State against the valid Lifecycle States of the type in the target PDM system
	 * @param type
	 *          - the PDM type
	 * @param status
	 *          - the Lifecycle State to check
	 * @throws PdmException
	 */
	private void validateStatusAgainstPDM(String type, String status) throws PdmException, PdmInvalidLifecycleStateException {
		// Valid states are cached per type so the lifecycle service is queried once per type.
		List<String> statusList = validStates.get(type);
		if (statusList == null) {
			statusList = PdmSystem.getInstance().getLifecycleService(session).getValidLifecycleStates(type);
			LOG.atDebug().log("Found the following lifecycle states for type [" + type + "] in PDM System: " + String.join(", ", statusList));
		}

		if (statusList != null) {
			validStates.put(type, statusList);
			// An empty state list accepts every status; only a non-empty list that lacks the
			// status raises the exception.
			if (!statusList.isEmpty() && !statusList.contains(status)) {
				throw new PdmInvalidLifecycleStateException(type, status, statusList);
			}
		}
	}

	/**
	 * see {@link #processLock(boolean)}
	 *
	 * @throws ImportPdmException
	 * @throws PdmException
	 */
	private void processProductLock(Product prod, List<IPdmModelObject> objects)
			throws ImportPdmException, PdmException {
		Tasklogger.startFunction("XtConverter.processProductLock");
		try {
			String swId = prod.getInternalId();
			// The revision is looked up before the skip checks; on the skip paths it is only used
			// in the log message and may be null.
			final IPdmModelObject itemRevision = xpdmTcMopMap.getRevision(session, swId);

			// Products that are XPDM mastered, XPDM originated, skipped by validation or already
			// processed are not locked, revised or created here, and get no form handling either.
			if (validation.isXpdmMastered(prod)) {
				LOG.debug("ignoring xpdm mastered " + itemRevision + " for " + prod);
				return;
			}
			if (validation.isXpdmOriginated(prod)) {
				LOG.debug("ignoring xpdm originated " + itemRevision + " for " + prod);
				return;
			}
			if (validation.isSkipped(prod)) {
				LOG.debug("skipping checkout of " + itemRevision + " for " + prod);
				return;
			}
			if (processedIds.contains(swId)) {
				LOG.debug("skipping checkout of " + itemRevision + " for processed " + prod);
				return;
			}

			// Four outcomes follow: the mapped revision is checked out, a reusable revision of the
			// existing part is taken, the existing part is revised, or a new part is created.
			if (itemRevision != null) {
				// part & revision exists
				handleCheckout(itemRevision, objects);
			} else {
				// part does not exists on mapping to the new product
				final IPdmModelObject part = xpdmTcMopMap.getPart(session, swId);
				if (part != null) {
					// part exists -> get reuseable revision
					IPdmModelObject reusableRevision;
					try {
						reusableRevision = itemReuse.getReuseableRevision(context.getPdmSession(), part);
					} catch (PdmException e) {
						throw new ImportPdmException(
								itemReuse.getDescriptor() + ".getReuseableItemRevision failed for " + part, e);
					}
					// check and create/reuse
					if (reusableRevision != null) {
						// reuse existing revision
						report.importReusedItem(session, reusableRevision);
						xpdmTcMopMap.addRevision(swId, reusableRevision);
						handleCheckout(reusableRevision, objects);
						try {
							itemReuse.usedReuseablePart(context.getPdmSession(), part);
						} catch (PdmException e) {
							throw new ImportPdmException(
									itemReuse.getDescriptor() + ".usedReuseableItem failed for " + part, e);
						}
					} else {
						// Revise Part
						try {
							String revisionId =
									RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
															  context.getCustomization(), context.getPdmSession(), prod, part,
															  part.getType());

							IPdmModelObject revised =  PdmSystem.getInstance().revise(session, part, revisionId);

							// If revise returns null nothing is mapped or checked out, and the
							// form handling below receives a null revision.
							if (revised != null) {
								report.importRevisedItem(session, revised);
								revisedObjects.add(revised);
								xpdmTcMopMap.addRevision(swId, revised);
								try {
									pdmImport.prepareNewRevision(session, revised);
								} catch (Exception e) {
									String msg = "customization " + (pdmImport == null ?
											null :
											pdmImport
													.getDescriptor()) + ".prepareNewItemRevision failed - "
													+ e.getMessage();
									LOG.error(msg, e);
									throw new ImportPdmException(msg, e);
								}
								handleCheckout(revised, objects);
							}
						} catch (PdmException e) {
							LOG.error(e.getMessage());
							throw new ImportPdmException(e.getMessage(), e);
						}
					}
				} else {
					// does not exists -> create Item
					String partType = itemType.getPartTypeForCreate(prod);
					if (StringUtil.isNullOrEmpty(partType)) {
						throw new ImportPdmException("Could not retrieve create class for " + prod);
					}

					try {
						String revisionId =
								RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
														  context.getCustomization(), context.getPdmSession(), prod, null,
														  partType);

						// The part number is chosen in this order: the id already stored for the
						// external id, then the StepExportPdmPartId attribute, then the part
						// number mapping, which receives the VPLMtyp attribute or null if it is
						// absent.
						String pdmId = context.getCachedDBAdapter().getProduct()
												  .getPdmIdForXid(prod.getUniqueId().getExternalId());

						if (StringUtil.isNullOrEmpty(pdmId)) {
							if(prod.getCustomAttrs().containsKey("StepExportPdmPartId")) {
								pdmId = prod.getCustomAttrs().getValue("StepExportPdmPartId");
							}

							if(StringUtil.isNullOrEmpty(pdmId)) {
								String type_step = null;
								if(prod.getCustomAttrs().containsKey("VPLMtyp")) {
									type_step = prod.getCustomAttrs().getValue("VPLMtyp");
								}

								pdmId = this.partNumberMapping.getPartNumberForPDM(type_step, prod.getId(), prod);
							}
						}

						List<String> strAttrNames = new ArrayList<>();
						List<String> strAttrValues = new ArrayList<>();
						List<String[]> classAttrValues = new ArrayList<>();
						retrieveCustomAttributes(prod, strAttrNames, strAttrValues, classAttrValues, partType, null);

						String[] customAttributes = new String[strAttrNames.size()];
						strAttrNames.toArray(customAttributes);
						String[][] arrays = new String[classAttrValues.size()][];
						classAttrValues.toArray(arrays);

						final IPdmModelObject item = PdmSystem.getInstance().createPart(session, partType, pdmId, prod.getName(),
																																						prod.getDescription(), revisionId, prod,
																																						customAttributes, arrays);

						// save item and element

						IPdmModelObject partObject = PdmSystem.getInstance().getPartForRevision(session, item);
						// When several products describe revisions of the same part id, the new
						// part is registered for each of them that has no part yet. Those later
						// products then take the revise path above instead of creating a second
						// part.
						if (partObject != null && multiRevisionList.contains(prod)) {
							String id = pdmId;
							for (Product product : multiRevisionList) {
								if (id != null && id.equals(product.getId())) {
									if (xpdmTcMopMap.getPart(session, product.getInternalId()) == null) {
										xpdmTcMopMap.addPart(product.getInternalId(), partObject);
									}
								}
							}
						}

						report.importCreatedItem(session, item);
						createdObjects.add(item);
						xpdmTcMopMap.addRevision(swId, item);
						// Part preparation runs before revision preparation, and both run before
						// checkout; any customization failure stops the import with an
						// ImportPdmException.
						try {
							pdmImport.prepareNewPart(session, partObject);
						} catch (Exception e) {
							String msg = "customization " + (pdmImport == null ?
									null : pdmImport.getDescriptor()) + ".prepareNewItem failed - "
											+ e.getMessage();
							LOG.error(msg, e);
							throw new ImportPdmException(msg, e);
						}

						try {
							pdmImport.prepareNewRevision(session, item);
						} catch (Exception e) {
							String msg = "customization " + (pdmImport == null ?
									null : pdmImport.getDescriptor()) + ".prepareNewItemRevision failed - "
											+ e.getMessage();
							LOG.error(msg, e);
							throw new ImportPdmException(msg, e);
						}
						handleCheckout(item, objects);
					} catch (PdmException e) {
						LOG.error(e.getMessage());
						throw new ImportPdmException(e.getMessage(), e);
					}
				}
			}

			// The revision is read back from the map because any of the branches above may have
			// set it.
			final IPdmModelObject product = xpdmTcMopMap.getRevision(session, swId);
			checkoutOrCreateForm(product, prod, objects);
			context.addRelatedObjects(prod.getUniqueId().getExternalId());
		} finally {
			Tasklogger.endFunction("XtConverter.processProductLock");
		}
	}

	/**
	 * see {@link #processLock(boolean)}
	 *
	 * @throws ImportPdmException
	 * @throws PdmException
	 */
	private void processProductInstLock(ProductInst prodInst, List<IPdmModelObject> objects)
			throws ImportPdmException, PdmException {
		Tasklogger.startFunction("XtConverter.processProductInstLock");
		try {
			// The instance is handled through its owning product; the same skip rules as for
			// products apply, except the processed check uses the instance id.
			Product prod = sourceXpdmXml.get(Product.class, prodInst.getOwned());
			if (validation.isXpdmMastered(prod)) {
				LOG.debug("ignoring instance " + prodInst + " on xpdm mastered " + prod);
				return;
			}
			if (validation.isSkipped(prodInst)) {
				LOG.debug("ignoring skipped instance " + prodInst);
				return;
			}
			if (validation.isXpdmOriginated(prod)) {
				LOG.debug("ignoring instance " + prodInst + " on xpdm originated " + prod);
				return;
			}
			if (processedIds.contains(prodInst.getInternalId())) {
				LOG.debug("skipping checkout for processed " + prodInst);
				return;
			}

			final IPdmModelObject itemRevision = xpdmTcMopMap.getRevision(session, prod.getInternalId());
			// Instances whose product has no mapped revision are left alone here.
			if (itemRevision != null) {
				handleCheckout(itemRevision, objects);

				// Structure elements are only handled for Teamcenter.
				if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
					String structureElementType = PdmSystem.getInstance().getStructureElementType(session);
					IPdmModelObject structureElem = xpdmTcMopMap.getStructureElement(session, prodInst.getInternalId());
					// Without a mapped structure element, the first existing one of that type on
					// the revision is used.
					if (structureElem == null) {
						// fallback - use an already existing one
						IPdmModelObject[] structureElems =
								PdmSystem.getInstance().getStructureElements(session, itemRevision, structureElementType);
						if (structureElems != null && structureElems.length >= 1)
							structureElem = structureElems[0];
					}
					// If no usable structure element was found, including when none exists, an
					// empty one is created, checked out and recorded as created.
					if (PdmSystem.getInstance().isStructureElementType(session, structureElem)) {
						handleCheckout(structureElem, objects);
					} else {
						try {
							structureElem =
									PdmSystem.getInstance().createEmptyStructureElement(session, itemRevision, structureElementType);
							handleCheckout(structureElem, objects);
							createdObjects.add(structureElem);
						} catch (PdmException e) {
							throw new ImportPdmException("error on creating BVR for " + prodInst + " on " + prod + " - "
									+ e.getMessage(), e);
						}
					}

				}

			}

		} finally {
			Tasklogger.endFunction("XtConverter.processProductInstLock");
		}
	}

}
