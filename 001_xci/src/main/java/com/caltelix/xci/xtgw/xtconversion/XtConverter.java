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
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xtgw.xpdmxml.DBProduct;
import com.caltelix.xci.xtgw.xpdmxml.FastenerProduct;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.settings.admin.TcICCompatibilityInfo;
import com.caltelix.xci.settings.general.Aras;
import com.caltelix.xci.xtgw.xtconversion.XtInstanceInfos.InstanceInfo;
import com.caltelix.xci.xtgw.xtconversion.XtInstanceInfos.StackingInfo;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import java.io.IOException;
import java.util.Date;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.V6PdmType;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.DispatcherInfo;
import java.util.Objects;
import com.caltelix.xci.settings.general.UnknownDocumentTypeStrategyType;
import com.caltelix.xci.xpdmxml.XpdmFileInst;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.pdmimport.ProjectAssignerAndRemover;
import com.caltelix.xci.settings.general.StructureLinkElement;

/**
 * An instance is built around one XPDM document and one validation result, and its collections
 * grow while convert runs. Only checkedOutObjects is emptied, by processUnlock or by the rollback;
 * the upload queue, the lifecycle-state cache and the form-mapping cache keep their contents for
 * the life of the object.
 */
public class XtConverter {

	private static final Logger LOG = LogManager.getLogger(XtConverter.class);
	/**
	 * Name of the report transaction; convert passes the same string to startTransaction and to
	 * the matching success or failure end call, so both ends refer to one transaction.
	 */
	private static final String XT_CONVERT = "XPDM to PDM conversion";


	private final IPdmSession session;
	private final XpdmXml sourceXpdmXml;
	/**
	 * Snapshot of every XPDM object taken in the constructor; each phase walks this list, so
	 * objects are handled in the order the document lists them.
	 */
	private final List<XpdmBaseObject> sourceXpdmObjects;
	/**
	 * Lookup from XPDM internal ids to PDM revisions, parts, documents and structure elements,
	 * taken from the validation result; processLock adds the revisions and documents it reuses,
	 * revises or creates, and every later phase reads them back from here.
	 */
	private final XpdmPdmObjectMap xpdmTcMopMap;
	private final Report report;
	private final String bulkPath;
	private final File tmpDirectory;
	/**
	 * UIDs of revisions that received a geometry or drawing file during processMetaUpdate;
	 * processProductMetaUpdateMulti reads it after the collection loop has finished, so no empty
	 * structure element is created on these revisions.
	 */
	private final List<String> itemRevUidsWithGeoOrDrawing = new ArrayList<String>();
	/**
	 * Internal ids the validation marks as already processed; most steps below return or continue
	 * early when an object's id is in this list.
	 */
	private final List<String> processedIds;
	/**
	 * Products the validation lists for the multi-revision case; processProductLock uses it to
	 * register one newly created part for every listed product that carries the same id.
	 */
	private final List<Product> multiRevisionList;

	private final XtValidationResult validation;

	/**
	 * Working copies known to be checked out by this session; processUnlock checks all of them in,
	 * and cleanupAndCancelLock checks in or cancels them when the import fails.
	 */
	private final Set<IPdmModelObject> checkedOutObjects = new HashSet<>();
	/**
	 * Revisions produced by revise calls in this run; the rollback deletes them and also checks
	 * them in when their checkout cannot be cancelled.
	 */
	private final Set<IPdmModelObject> revisedObjects = new HashSet<>();
	/**
	 * Everything created in this run: revisions, structure elements, documents and forms. The
	 * rollback deletes documents and data objects first and then deletes the parts of the created
	 * revisions.
	 */
	private final Set<IPdmModelObject> createdObjects = new HashSet<>();
	/**
	 * Relations created in this run, kept so the rollback can delete them before it deletes the
	 * objects they connect.
	 */
	private final Set<RelationData> createdRelations = new HashSet<>();
	/**
	 * Files to upload, each tied to its target document and reference type; processFileMetaUpdate
	 * and handleFormatForGeometry append to it only when contains() finds no equal entry, and
	 * processFileUpdate sends the whole list in one call.
	 */
	private final List<UploadInfo> uploadItems;

	/**
	 * Customization hooks, each looked up once in the constructor from the context's Customization
	 * and then used by the phases below for reuse decisions, part types, attribute values, part
	 * numbers, maturity and user mapping, import preparation, location-of-control changes,
	 * document names, document lookup, revision ids and project mapping.
	 */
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

	/**
	 * Cache of valid lifecycle states per PDM type, filled by validateStatusAgainstPDM so each
	 * type is asked for at most once while its answer is non-null.
	 */
	private final Map<String, List<String>> validStates = new HashMap<>();

	private final XtConverterContext context;
	private final TrafoConversionUtil trafoConversionUtil = new TrafoConversionUtil();

	/**
	 * Cache of custom form mappings keyed by XPDM class simple name, PDM type and mapping type,
	 * joined with "##"; getCustomFormAttributeMappings stores empty results as well, so a
	 * combination without a mapping is also resolved only once.
	 */
	private final Map<String, List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes>> cachedCustomFormAttrMapping = new HashMap<>();

	/**
	 * Takes the mapping, processed-id list and multi-revision list from the validation's getters
	 * instead of building its own, so the lookups made here use what the validation found, and it
	 * resolves every customization hook up front so the phases only call them.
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

		// The session comes from the operation context and is used for all direct PDM calls;
		// customization and helper calls that ask the context for a session receive
		// context.getPdmSession() instead.
		this.session = ctx.getPdmSession();
		Customization custom = this.context.getCustomization();
		this.itemReuse = custom.getCustInstance(PartReuse.class);
		this.itemType = custom.getCustInstance(CustomPartType.class);
		this.attributeValue = custom.getCustInstance(CustomAttributeValue.class);
		this.partNumberMapping = custom.getCustInstance(CustomPartNumberMapping.class);
		this.maturityMapping = custom.getCustInstance(CustomMaturityMapping.class);
		this.userMapping = custom.getCustInstance(CustomUserMapping.class);
		this.pdmImport = custom.getCustInstance(PDMImport.class);
		this.changeLocationOfControl = custom.getCustInstance(ChangeLocationOfControl.class);
		this.documentNaming = custom.getCustInstance(CustomDocumentNaming.class);
		this.functionHandler = custom.getCustInstance(CustomFunctions.class);
		this.revisionMappingHandler = custom.getCustInstance(CustomRevisionMapping.class);
		this.projectMappingHandler = custom.getCustInstance(CustomProjectMapping.class);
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
		// Every method here brackets its body with Tasklogger start and end calls inside
		// try/finally, so the end call runs on both the normal and the exception path and the
		// timing entries stay paired.
		Tasklogger.startFunction("XtConverter.convert");
		try {
			LOG.info("starting conversion in " + (removeExistingNotProvided ? "removeExistingNotProvided" : "ignoreExistingNotProvided") + " mode with" + (importPdmObjectsOnly ? "out" : "") + " files");

			// The transaction opened here is closed by endTransactionSuccess after all phases, or
			// by endTransactionFailed after the rollback.
			report.startTransaction(XT_CONVERT);
			try {

				// For the CIMDB system type the whole import is handed to the importer prepared
				// during validation; a missing importer raises a PdmException, which takes the
				// same failure and rollback path as any other error.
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

					// Needs processLock to run first, because the metadata update reads the
					// revisions and documents processLock mapped and checked out; it also fills
					// uploadItems, forms and relations for the phases that follow.
					processMetaUpdate(removeExistingNotProvided, importPdmObjectsOnly);

					// Sends the files queued in uploadItems during the metadata update, while the
					// documents are still checked out.
					processFileUpdate();

					// Checks in everything checked out so far and empties checkedOutObjects;
					// dispatcher requests, ownership changes, project assignments, statuses and
					// location-of-control changes are applied after this point, to the checked-in
					// objects.
					processUnlock();
					processDispatcher();
					processOwner();
					processProject();
					processStatus();
					processXpdmMastered();
				}

				((CachedDBAdapter) context.getCachedDBAdapter()).write();

				// Reached only after every phase returned and the cached DB adapter wrote its
				// pending rows.
				report.endTransactionSuccess(XT_CONVERT);

				return true;
			} catch (Throwable t) {
				((CachedDBAdapter) context.getCachedDBAdapter()).clear(); // not written due to exception
				// Any Throwable from a phase lands here; the cached DB rows were dropped on the
				// line above, so nothing collected in this failed run is written, and the failure
				// is added to the report before the rollback.
				LOG.error("PDM import exception: " + t.getMessage(), t);
				report.addTransactionFailMessages(t);
			}
			// A PdmException from the rollback is only logged, so the failed transaction is still
			// closed and false is returned.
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
		// Returned only after a failure; the success path returns true inside the inner try.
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
			// Objects found not yet checked out by the session user are gathered here from all
			// calls below and checked out in one bulk call at the end of this method.
			List<IPdmModelObject> lockList = new UniqueObjectVector();
			// Passed to every processFileObjectLock call of this run and handed on to
			// XtUtil.getDocumentNameForRepresentation, so the naming step sees the entries added
			// by earlier representations in the same pass.
			final List<String> lockFile = new ArrayList<>();

			// First pass: parts and structure. Products get their revision and, if they carry a
			// file of their own, a document; product and fastener instances get their parent
			// revision and its structure element queued for checkout.
			for (XpdmBaseObject xpdmObject : sourceXpdmObjects) {
				if (xpdmObject instanceof Product) {
					Product product = (Product) xpdmObject;
					processProductLock(product, lockList);

					if (product.getFileRef() != null) {
						// A product carrying its own file is the owner of that document, so its
						// own internal id is passed as owner and shared is false, which requires
						// its revision to be mapped by the call just above.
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
				// Second pass, after every product has been mapped: instances of 3D
				// representations and drawings and document references name the file object they
				// instance and count as shared, while aggregations name their owning product
				// directly and are not shared.
				if (xpdmObject instanceof Rep3DInst || xpdmObject instanceof DrawingInst
						|| xpdmObject instanceof DocumentReferenceRelationship) {
					XpdmInstObject xpdmInstObject = (XpdmInstObject) xpdmObject;
					String instancing = xpdmInstObject.getInstancing();
					// The instancing reference is resolved in the whole document; when it does not
					// lead to a file object nothing is locked for this instance.
					XpdmBaseObject xpdmBaseObject = sourceXpdmXml.get(XpdmBaseObject.class, instancing);
					String to = xpdmInstObject.getOwned();

					if (xpdmBaseObject instanceof XpdmFileObject) {
						processFileObjectLock((XpdmFileObject) xpdmBaseObject, lockList, to, true, importPdmObjectsOnly, lockFile);
					}
				} else if (xpdmObject instanceof Rep3DAggr || xpdmObject instanceof DrawingAggr) {
					XpdmFileObject xpdmFileObject = (XpdmFileObject) xpdmObject;
					// Only the two aggregation kinds reach this branch, and both carry the id of
					// the owning product, which decides the revision the document belongs to.
					String owned = null;
					if (xpdmFileObject instanceof Rep3DAggr) {
						owned = ((Rep3DAggr) xpdmFileObject).getOwned();
					} else if (xpdmFileObject instanceof DrawingAggr) {
						owned = ((DrawingAggr) xpdmFileObject).getOwned();
					}

					processFileObjectLock(xpdmFileObject, lockList, owned, false, importPdmObjectsOnly, lockFile);
				}
			}

			// One bulk checkout for everything queued; with an empty list no checkout call is made
			// at all.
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
		// Looks up the cached states for the type and asks the PDM lifecycle service only on a
		// miss; a null answer is not cached, so a later call for that type asks again.
		List<String> statusList = validStates.get(type);
		if (statusList == null) {
			statusList = PdmSystem.getInstance().getLifecycleService(session).getValidLifecycleStates(type);
			LOG.atDebug().log("Found the following lifecycle states for type [" + type + "] in PDM System: " + (statusList != null ? String.join(", ", statusList) : null));
		}

		// An empty list accepts every status; a non-empty list must contain the status. For
		// example, with states [Working, Released] the status Frozen raises
		// PdmInvalidLifecycleStateException, which processStatus collects instead of aborting at
		// once.
		if (statusList != null) {
			validStates.put(type, statusList);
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
			// The internal id is the key under which xpdmTcMopMap stores this product's revision
			// and part.
			String swId = prod.getInternalId();
			final IPdmModelObject itemRevision = xpdmTcMopMap.getRevision(session, swId);

			// Each of these four checks returns before any reuse, revise, create or checkout, and
			// also before the form handling and related-object registration at the end of the
			// method.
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

			// Three cases follow: a mapped revision is simply queued for checkout; a mapped part
			// without a revision is reused or revised; with neither, a new part and revision are
			// created.
			if (itemRevision != null) {
				// part & revision exists
				handleCheckout(itemRevision, objects);
			} else {
				// part does not exists on mapping to the new product
				final IPdmModelObject part = xpdmTcMopMap.getPart(session, swId);
				// The part exists, so the reuse customization first decides whether one of its
				// revisions can be taken over; only when it returns null is a new revision made.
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
						// The mapping is updated before the checkout is queued, so later lookups
						// by this internal id, including the one at the end of this method, return
						// the reused revision.
						xpdmTcMopMap.addRevision(swId, reusableRevision);
						handleCheckout(reusableRevision, objects);
						try {
							// Tells the reuse customization that its proposed revision was taken,
							// after the mapping and checkout queue already hold it.
							itemReuse.usedReuseablePart(context.getPdmSession(), part);
						} catch (PdmException e) {
							throw new ImportPdmException(
									itemReuse.getDescriptor() + ".usedReuseableItem failed for " + part, e);
						}
					} else {
						// Revise Part
						try {
							// The target revision id is derived from the cached DB mapping, the
							// customization, this product and the existing part together with its
							// type.
							String revisionId =
									RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
															  context.getCustomization(), context.getPdmSession(), prod, part,
															  part.getType());

							IPdmModelObject revised =  PdmSystem.getInstance().revise(session, part, revisionId);

							// When revise returns null nothing is recorded for this product, so
							// the mapping keeps no revision under its internal id.
							if (revised != null) {
								report.importRevisedItem(session, revised);
								// Recorded so the rollback deletes this new revision, and checks
								// it in if its checkout cannot be cancelled.
								revisedObjects.add(revised);
								xpdmTcMopMap.addRevision(swId, revised);
								try {
									// The import customization may adjust the new revision; any
									// exception it throws is logged and turned into an
									// ImportPdmException that stops the import.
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
					// Creation needs a part type from the part-type customization; an empty answer
					// stops the import for this product.
					if (StringUtil.isNullOrEmpty(partType)) {
						throw new ImportPdmException("Could not retrieve create class for " + prod);
					}

					try {
						String revisionId =
								RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
														  context.getCustomization(), context.getPdmSession(), prod, null,
														  partType);

						// The part number is chosen in order: the number the DB already holds for
						// this external id, then the custom attribute StepExportPdmPartId, then
						// the part-number mapping customization, which receives the VPLMtyp
						// attribute or null when it is absent. For example, with no DB row and
						// neither attribute present, the mapping is called with type null and the
						// product id.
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

						// The second list receives the attribute types and is not passed on; only
						// the mapped names and value arrays become custom attributes of the new
						// part.
						List<String> strAttrNames = new ArrayList<>();
						List<String> strAttrValues = new ArrayList<>();
						List<String[]> classAttrValues = new ArrayList<>();
						retrieveCustomAttributes(prod, strAttrNames, strAttrValues, classAttrValues, partType, null);

						String[] customAttributes = new String[strAttrNames.size()];
						strAttrNames.toArray(customAttributes);
						String[][] arrays = new String[classAttrValues.size()][];
						classAttrValues.toArray(arrays);

						// createPart returns the new revision; its part is fetched from it below.
						final IPdmModelObject item = PdmSystem.getInstance().createPart(session, partType, pdmId, prod.getName(),
																																						prod.getDescription(), revisionId, prod,
																																						customAttributes, arrays);

						// save item and element

						IPdmModelObject partObject = PdmSystem.getInstance().getPartForRevision(session, item);
						// For a product in the multi-revision list, the new part is also
						// registered for every listed product whose id equals the chosen part
						// number and which has no part mapped yet, so those products later take
						// the revise path instead of creating another part. For example, with part
						// number 4711 and two listed products with id 4711, the second one finds
						// the part when its turn comes.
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

						// Only the revision goes into createdObjects; the rollback derives the
						// part from it when it deletes created items.
						report.importCreatedItem(session, item);
						createdObjects.add(item);
						xpdmTcMopMap.addRevision(swId, item);
						try {
							// prepareNewPart receives the part and prepareNewRevision the
							// revision; each customization failure stops the import with its own
							// message.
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

			// Read again from the mapping because any of the branches above may have stored a
			// different revision under this id; forms configured for it are then checked out or
			// created, and the external id is registered as a related object.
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
			// The instance belongs to the product named by its owned reference; that parent's
			// revision and structure element are the objects this instance changes.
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

			// The structure of an instance lives on its parent, so the parent revision is queued
			// for checkout; without a mapped parent revision nothing is queued.
			final IPdmModelObject itemRevision = xpdmTcMopMap.getRevision(session, prod.getInternalId());
			if (itemRevision != null) {
				handleCheckout(itemRevision, objects);

				// Only the TEAMCENTER system type keeps structure in a separate element, which
				// must be checked out or created together with the revision.
				if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
					String structureElementType = PdmSystem.getInstance().getStructureElementType(session);
					IPdmModelObject structureElem = xpdmTcMopMap.getStructureElement(session, prodInst.getInternalId());
					// Falls back to the first existing structure element of the configured type
					// when none is mapped for this instance.
					if (structureElem == null) {
						// fallback - use an already existing one
						IPdmModelObject[] structureElems =
								PdmSystem.getInstance().getStructureElements(session, itemRevision, structureElementType);
						if (structureElems != null && structureElems.length >= 1)
							structureElem = structureElems[0];
					}
					// If no structure element was found, an empty one is created, queued for
					// checkout and recorded for rollback deletion.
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


    /**
     * Locks what a fastener instance changes: its parent's structure element and the fastener
     * instance's own revision, which is mapped under the instance's internal id and is revised
     * from an existing part or created from the fastener definition when missing.
     */
    private void processFastenerInstLock(FastenerInst xpdmFastenerInst, List<IPdmModelObject> objsToCheckout)
            throws ImportPdmException, PdmException {

        String fname = "XtConverter.processFastenerInstLock";
        Tasklogger.startFunction(fname);

        try {

            // The parent is the product named by the instance's owned reference; the skip checks
            // on the parent and on the instance return before anything is queued.
            Product xpdmParent = sourceXpdmXml.get(Product.class, xpdmFastenerInst.getOwned());
            if (validation.isXpdmMastered(xpdmParent)) {
                LOG.debug("ignoring instance " + xpdmFastenerInst + " on xpdm mastered " + xpdmParent);
                return;
            }

            if (validation.isXpdmOriginated(xpdmParent)) {
                LOG.debug("ignoring instance " + xpdmFastenerInst + " on xpdm originated " + xpdmParent);
                return;
            }

            if (validation.isSkipped(xpdmFastenerInst)) {
                LOG.debug("skipping " + xpdmFastenerInst);
                return;
            }

            /*
             * parent revision exists -> check out its BVR or create a new one
             */

            IPdmModelObject revisionParent = xpdmTcMopMap.getRevision(session, xpdmParent.getInternalId());
            // Same structure element handling as for product instances: the mapped element, else
            // the first existing one of the configured type, else a new empty one recorded for
            // rollback.
            if (null != revisionParent) {
                if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
                    String bvrtype = PdmSystem.getInstance().getStructureElementType(session);
                    IPdmModelObject bvrChild = xpdmTcMopMap.getStructureElement(session, xpdmFastenerInst.getInternalId());
                    if (null == bvrChild) {
                        IPdmModelObject[] uniqueAlternateBvr = PdmSystem.getInstance().getStructureElements(session, revisionParent,
                                bvrtype);
                        if (uniqueAlternateBvr != null && uniqueAlternateBvr.length >= 1) {
                            bvrChild = uniqueAlternateBvr[0];
                        }
                    }

                    if (PdmSystem.getInstance().isStructureElementType(session, bvrChild)) {
                        handleCheckout(bvrChild, objsToCheckout);
                    } else {
                        try {
                            bvrChild = PdmSystem.getInstance().createEmptyStructureElement(session, revisionParent, bvrtype);
                            handleCheckout(bvrChild, objsToCheckout);
                            createdObjects.add(bvrChild);
                        } catch (PdmException e) {
                            String msg = "error on creating BVR for " + xpdmFastenerInst + " on " + xpdmParent + " - "
                                    + e.getMessage();

                            throw new ImportPdmException(msg, e);
                        }

                    }
                }
            }

            /* if part needs rev -> create new rev */

            IPdmModelObject crev = xpdmTcMopMap.getRevision(session, xpdmFastenerInst.getInternalId());
            // Each fastener instance has its own revision under its internal id; with none mapped,
            // an existing part is revised, otherwise a new part is created.
            if (null == crev) {
                IPdmModelObject cpart = xpdmTcMopMap.getPart(session, xpdmFastenerInst.getInternalId());

                // Check if part already exists and just needs a newer revision.
                if (null != cpart) {
                    // The target revision id comes from the DB: the product-instance row stored
                    // for the instance's external id names the child revision OBID, and the
                    // product row for that OBID is wrapped as a DBProduct to compute the id. If
                    // either row is missing, crev stays null and the import stops below.
                    String rxid = xpdmFastenerInst.getUniqueId().getExternalId();
                    ProductInstance.ProductInstanceData pi = context.getCachedDBAdapter().getProductInstance()
                            .get(new String[] { rxid })[0];
                    if (null != pi) {
                        com.caltelix.xci.db.xciDB1.table.Product.ProductData p = context.getCachedDBAdapter().getProduct()
                                .getByItemRevOBID(new String[] { pi.pdmChildRevisionOBID })[0];
                        if (null != p) {
                            DBProduct product = new DBProduct(session, p);
                            String parentRevisionID = RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
                                    context.getCustomization(), context.getPdmSession(), product, cpart, cpart.getType());
                            crev = PdmSystem.getInstance().revise(session, cpart, parentRevisionID);
                        }
                    }

                    // A failed or impossible revise is fatal for the whole import, unlike the
                    // product path, which only leaves the mapping without a revision.
                    if (null == crev) {
                        String msg = "Revise failed for " + xpdmFastenerInst;
                        LOG.error(msg);
                        throw new ImportPdmException(msg);
                    }

                    // The revised revision is reported, kept for rollback, mapped under the
                    // instance's internal id, prepared by the customization and queued for
                    // checkout, in the same order as for products.
                    this.report.importRevisedItem(session, crev);
                    this.revisedObjects.add(crev);
                    this.xpdmTcMopMap.addRevision(xpdmFastenerInst.getInternalId(), crev);

                    try {
                        this.pdmImport.prepareNewRevision(session, crev);
                    } catch (Exception e) {
                        String msg = "customization "
                                + (this.pdmImport == null
                        ? null
                        : this.pdmImport.getDescriptor()) + ".prepareNewItemRevision failed - " +
                                        e.getMessage();
                        LOG.error(msg, e);
                        throw new ImportPdmException(
                                msg,
                                e);
                    }

                    handleCheckout(crev, objsToCheckout);
                }

                // If not, create a new part.
                else {
                    // A new part is only created when the instancing reference resolves to a
                    // Fastener; otherwise nothing is created or queued for this instance.
                    XpdmIdObject instancing = sourceXpdmXml.get(xpdmFastenerInst.getInstancing());
                    if (instancing instanceof Fastener) {
                        Fastener xpdmFastener = (Fastener) instancing;
                        String createClass = itemType.getItemTypeForFastener(xpdmFastenerInst, xpdmFastener);
                        if (StringUtil.isNullOrEmpty(createClass)) {
                            throw new ImportPdmException("Could not retrieve create class for " + xpdmFastener);
                        }

                        try {
                            // FastenerProduct wraps the fastener so the revision-id logic can
                            // treat it like a product; createPart receives no part number, no
                            // source product and no custom attributes.
                            FastenerProduct pdmProduct = new FastenerProduct(session, xpdmFastener, createClass);
                            String pdmRevisionId = RevisionConversionUtil.getPdmRevisionId(context.getCachedDBAdapter(),
                                    context.getCustomization(), context.getPdmSession(), pdmProduct, null, createClass);
                            IPdmModelObject fnewRevision = PdmSystem.getInstance().createPart(session, createClass, null,
                                    xpdmFastener.getName(), xpdmFastener.getDescription(), pdmRevisionId, null, null, null);

                            cpart = PdmSystem.getInstance().getPartForRevision(session, fnewRevision);
                            this.report.importCreatedItem(session, fnewRevision);
                            this.createdObjects.add(fnewRevision);

                            crev = fnewRevision;

                            // Both the new revision and its part are mapped under the fastener
                            // instance's internal id, which the metadata phase later uses to find
                            // the instance's child revision.
                            this.xpdmTcMopMap.addRevision(xpdmFastenerInst.getInternalId(), crev);
                            this.xpdmTcMopMap.addPart(xpdmFastenerInst.getInternalId(), cpart);

                            try {
                                this.pdmImport.prepareNewPart(session, cpart);
                            } catch (Exception e) {
                                String msg = "customization "
                                        + (this.pdmImport == null
                        ? null
                        : this.pdmImport.getDescriptor()) + ".prepareNewItem failed - " +
                                                e.getMessage();
                                LOG.error(msg, e);
                                throw new ImportPdmException(
                                        msg,
                                        e);
                            }

                            try {
                                this.pdmImport.prepareNewRevision(session, fnewRevision);
                            } catch (Exception e) {
                                String msg = "customization "
                                        + (this.pdmImport == null
                        ? null
                        : this.pdmImport.getDescriptor()) + ".prepareNewItemRevision failed - " +
                                                e.getMessage();
                                LOG.error(msg, e);
                                throw new ImportPdmException(
                                        msg,
                                        e);
                            }

                            // call lock method at the end

                            handleCheckout(fnewRevision, objsToCheckout);

                        } catch (PdmException e) {
                            LOG.error(e.getMessage());
                            throw new ImportPdmException(e.getMessage(), e);
                        }
                    }
                }
            } else {
                // The revision already exists, so it is only queued for checkout.
                handleCheckout(crev, objsToCheckout);
            }
        } finally {
            Tasklogger.endFunction(fname);
        }
    }


    /*-------------------------------------------------------------------------
     * Methods to process the file objects and add lock
     * @param shared true: shared representation, false: non shared
     *-------------------------------------------------------------------------
     */
    private void processFileObjectLock(XpdmFileObject xpdmfileobj, List<IPdmModelObject> objsToCheckout, String xpdmOwnerId,
            boolean shared, boolean onlyDocExport, List<String> added3dRepresentatons) throws ImportPdmException {

        // Finds or creates the PDM document for one file object and queues it and its forms for
        // checkout. shared is true for file objects reached through an instance, onlyDocExport is
        // handed to getDocumentFileFormat as its flag for deriving the format from the object
        // type, and the last list is shared with the other calls of the same lock pass.
        String fname = "XtConverter.processFileObjectLock";
        Tasklogger.startFunction(fname);

        try {
            // The four skip checks return before any document lookup, creation or checkout.
            if (validation.isXpdmMastered(xpdmfileobj)) {
                LOG.debug("ignoring xpdm mastered " + xpdmfileobj);
                return;
            }

            if (validation.isXpdmOriginated(xpdmfileobj)) {
                LOG.debug("ignoring xpdm originated " + xpdmfileobj);
                return;
            }

            if (processedIds.contains(xpdmfileobj.getInternalId())) {
                LOG.debug("skipping checkout for processed " + xpdmfileobj);
                return;
            }

            if (validation.isSkipped(xpdmfileobj)) {
                LOG.debug("skipping checkout for skipped" + xpdmfileobj);
                return;
            }

            // A non-shared file object is owned by one product, so its revision must be mapped
            // already; a shared one may have no revision and continues with null.
            IPdmModelObject revision = this.xpdmTcMopMap.getRevision(context.getPdmSession(), xpdmOwnerId);
            if (!shared && (null == revision)) {
                LOG.warn("cannot find Item Revision for " + xpdmfileobj);
                throw new ImportPdmException("Item Revision for " + xpdmfileobj + " not found but needed for non shared Representation");
            }

            // Filled only for non-shared objects whose owner resolves to a Product, pairing it
            // with its revision; the map is handed to the document search and its customization.
            Map<Product, IPdmModelObject> ptr = new HashMap<Product, IPdmModelObject>();

            if (!shared) {
                XpdmXml xml = xpdmfileobj.getXpdmXml();
                if (null != xml) {
                    XpdmIdObject xidobj = xml.get(xpdmOwnerId);
                    if (xidobj instanceof Product) {
                        ptr.put((Product) xidobj, revision);
                    }
                }
            }

            FileRef ref = xpdmfileobj.getFileRef();

            // A null result means no document settings match the file's format; with a file
            // reference this only logs a warning, without one it ends silently, and no document is
            // looked up or created in either case.
            PdmDocInfo docInfo = getDocumentFileFormat(ref, xpdmOwnerId, xpdmfileobj, onlyDocExport);

            if (null != docInfo) {

                String pdmDocType = docInfo.getPdmDocType();
                String pdmDocRelation = docInfo.getPdmDocRelation();

                String drawingNumber = xpdmfileobj.getId();
                String revisionName = xpdmfileobj.getRevisionName();
                String name = xpdmfileobj.getName();
                String revIndex = xpdmfileobj.getRevisionIndex();
                String uniqueRepObject = xpdmfileobj.getUniqueId().getExternalId();

                // Only Product file objects can say whether they are a 3D part; for every other
                // type the subtype lookup receives null.
                Boolean is3DPart = (xpdmfileobj instanceof Product)
                        ? Boolean.valueOf(((Product) xpdmfileobj).is3DPart())
                        : null;

                String pdmDocSubType = PdmSystem.getInstance().getDocumentSubtype(pdmDocType, docInfo.getFileFormat(),
                        xpdmfileobj.getCustomAttrs(), is3DPart);

                // Builds the PDM document name from the file object's id, revision name, external
                // id, owner revision, document type, subtype, relation, the shared list of this
                // lock pass and the file reference's file name.
                String documentName = XtUtil.getDocumentNameForRepresentation(context.getPdmSession(), context.getCachedDBAdapter(),
                        drawingNumber, revisionName, uniqueRepObject, revision, pdmDocType, pdmDocSubType, pdmDocRelation,
                        added3dRepresentatons, shared, ref.getFileName()
                );

                // use the document mapped to the representation, otherwise search for an existing one
                IPdmModelObject document = this.xpdmTcMopMap.getDocument(context.getPdmSession(), xpdmfileobj.getInternalId());
                // A document already mapped to this file object wins; only without one is an
                // existing document searched by name, type and owner.
                if (null == document) {
                    document = this.findExistingDocument(documentName, pdmDocType, pdmDocSubType, xpdmfileobj, ptr,
                            revIndex, revision, pdmDocRelation, shared, context, uniqueRepObject);
                }

                if (null == document) {

                    /*
                     * no document mapped or found, create document object
                     */
                    String documentDesc = xpdmfileobj.getDescription();
                    // A new document gets its revision id from the revision-mapping customization
                    // and its title from the document-naming customization.
                    String documentRevisionId = this.revisionMappingHandler.getDocumentRevisionID(this.session, xpdmfileobj,
                            xpdmfileobj.getRevisionFamilyId(), xpdmfileobj.getRevisionIndex(), documentName, pdmDocType, pdmDocSubType,
                            shared);
                    String documentTitle = this.documentNaming.getPdmDocumentTitle(this.session, name,
                            revision, documentName, drawingNumber,
                            pdmDocType, pdmDocSubType, shared);

                    document = PdmSystem.getInstance().createDocument(this.session, documentName, pdmDocType, pdmDocSubType,
                            documentDesc, documentTitle, revIndex, documentRevisionId);
                    if (null != document) {
                        this.report.importCreateDocument(this.session, document);

                        // The external id is registered as a related object only when a document
                        // was created here.
                        context.addRelatedObjects(xpdmfileobj.getUniqueId().getExternalId());

                        this.createdObjects.add(document);
                    }
                }

                if (null != document) {
                    this.xpdmTcMopMap.addDocument(xpdmfileobj.getInternalId(), document);

                    // The document is queued for checkout and then given a new version, followed
                    // by its forms; handleCheckout only queues, so the version call runs before
                    // the bulk checkout at the end of processLock unless the document was already
                    // checked out by the session user.
                    this.handleCheckout(document, objsToCheckout);
                    PdmSystem.getInstance().createNewDocumentVersion(this.session, document);
                    this.checkoutOrCreateForm(document, xpdmfileobj, objsToCheckout);
                } else {
                    // Neither mapped, found nor created: the import cannot continue without a
                    // document for this file object.
                    throw new ImportPdmException("No Document for [" + documentName + "][" + pdmDocType + "] for " + xpdmfileobj);
                }

            } else if (null != ref) {
                LOG.warn("No PdmDocInfo found for " + ref.getFileName());
            }
        } catch (PdmException e) {
            LOG.error(e.getMessage());
            throw new ImportPdmException(e.getMessage(), e);
        } finally {
            Tasklogger.endFunction(fname);
        }
    }


    /*-------------------------------------------------------------------------
     * Perform the META UPDATE
     *-------------------------------------------------------------------------
     * @param removeObj true: remove existing but not provided instances
     * @param onlyDocExport passed on to the file meta update
     */
    private void processMetaUpdate(boolean removeObj, boolean onlyDocExport) throws ImportPdmException, PdmException {

        // Runs in two stages: a single pass over all objects collects structure, property,
        // fastener and auxiliary-relation data and already handles documents and files, then the
        // collected data is written in a fixed order and, in remove mode, surplus instances are
        // deleted.
        String fname = "XtConverter.processMetaUpdate";
        Tasklogger.startFunction(fname);

        try {

            // 1st step: iterate over all objects and generate map of parts and their occurrences
            //
            XtInstanceInfos instInfos = new XtInstanceInfos();
            // Collectors filled during the pass: reference infos hold deferred revision
            // properties, form requests and empty-structure requests; instance infos hold instance
            // relations and fastener stacking; fastener infos hold DB rows for fasteners; aux
            // infos hold auxiliary document relations.
            XtReferenceInfos refInfos = new XtReferenceInfos();
            XtFastenerInfos fastenerInfos = new XtFastenerInfos();
            XtAuxInfos auxInfos = new XtAuxInfos();

            for (XpdmBaseObject obj : this.sourceXpdmObjects) {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("working on " + obj);
                }

                if (obj instanceof Product) {
                    Product product = (Product) obj;
                    // Runs before the skip checks below because it performs its own checks and
                    // reports every kind of skip for the product's revision itself.
                    prepareProductMetaUpdateMulti(product, refInfos);

                    IPdmModelObject revision = this.xpdmTcMopMap.getRevision(session, product.getInternalId());
                    IPdmModelObject document = this.xpdmTcMopMap.getDocument(session, product.getInternalId());

                    if (validation.isXpdmMastered(product)) {
                        LOG.debug("skipping xpdm mastered product file on " + product);
                        continue;
                    }

                    if (validation.isXpdmOriginated(product)) {
                        LOG.debug("skipping xpdm originated product file on " + product);
                        continue;
                    }

                    // A skipped product still gets a skip entry for its document in the report
                    // before moving on.
                    if (validation.isSkipped(product)) {

                        IPdmModelObject prevDocument = this.xpdmTcMopMap.getDocument(session, product.getInternalId());
                        this.report.importSkipDocumentUpdate(session, revision, prevDocument, /* ref */ null);
                        LOG.debug("skipping product file on unchanged " + product);
                        continue;
                    }

                    if (processedIds.contains(product.getInternalId())) {
                        LOG.debug("skipping FileMetaupdate for processed " + product);
                        continue;
                    }

                    // Additional formats are handled for the product even without a file
                    // reference; handleFormats returns at once when the format attributes are
                    // missing.
                    handleFormats(revision, document, product, /* ref */ null);

                    if (null != product.getFileRef()) {
                        // A product's own file is linked to its own revision, so its internal id
                        // is passed as owner id.
                        processFileMetaUpdate(product, product.getInternalId(), onlyDocExport, revision, auxInfos);
                    }

                } else if (obj instanceof ProductInst) {
                    ProductInst inst = (ProductInst) obj;
                    prepareProductInstMetaUpdateMulti(inst, instInfos);

                } else if (obj instanceof FastenerInst) {
                    FastenerInst inst = (FastenerInst) obj;
                    prepareFastenerInstMetaUpdateMulti(inst, instInfos, refInfos, fastenerInfos);

                } else if (obj instanceof Rep3DAggr || obj instanceof Rep3DInst || obj instanceof DrawingAggr ||
                        obj instanceof DrawingInst || obj instanceof DocumentReferenceRelationship) {

                    String xpdmRevId = null;
                    XpdmInstObject instObject = null;
                    XpdmFileObject fileObject = null;

                    // Aggregations are file objects that name their owner directly; instances name
                    // the file object they instance and their owning product, so both kinds end
                    // with a file object and an owner id.
                    if (obj instanceof XpdmFileObject) {
                        fileObject = (XpdmFileObject) obj;

                        if (fileObject instanceof IXpdmOwned) {
                            xpdmRevId = ((IXpdmOwned) fileObject).getOwned();
                        }
                    } else if (obj instanceof XpdmInstObject) {
                        instObject = (XpdmInstObject) obj;
                        fileObject = sourceXpdmXml.get(XpdmFileObject.class, instObject.getInstancing());
                        xpdmRevId = instObject.getOwned();
                    } else {
                        LOG.error("skipping invalid representation type " + obj);
                        continue;
                    }

                    if (null == fileObject) {
                        LOG.error("cannot find file object for " + obj);
                        continue;
                    }

                    if (validation.isXpdmMastered(fileObject)) {
                        LOG.debug("ignoring FileMetaupdate for xpdmmastered " + fileObject);
                        continue;
                    }

                    IPdmModelObject revision = this.xpdmTcMopMap.getRevision(session, xpdmRevId);

                    // The file is left alone only when the file object is skipped and, for an
                    // instance, the instance is skipped too. For example, an unchanged Rep3D whose
                    // instance changed still goes through the update below, so its instance row
                    // and relation are refreshed.
                    if (validation.isSkipped(fileObject) && (null == instObject || validation.isSkipped(instObject))) {

                        IPdmModelObject prevDocument = this.xpdmTcMopMap.getDocument(session, fileObject.getInternalId());
                        this.report.importSkipDocumentUpdate(session, revision, prevDocument, /* ref */ null);
                        LOG.debug("skipping FileMetaupdate for " + fileObject);

                        // unchanged document without file: still handle its formats
                        if (validation.isDocumentNoFile(fileObject) && !processedIds.contains(fileObject.getInternalId())) {
                            // An unchanged document without a file still gets its additional
                            // formats, unless its id was already processed.
                            handleFormats(revision, prevDocument, fileObject, /* ref */ null);
                        }

                        continue;
                    }

                    // A processed file object is passed over only when reached as an aggregation;
                    // instances of it continue so their own instance rows and relations are
                    // written.
                    if (processedIds.contains(fileObject.getInternalId()) && null == instObject) {
                        LOG.debug("skipping FileMetaupdate for processed " + fileObject);
                        continue;
                    }

                    processFileMetaUpdate(fileObject, xpdmRevId, onlyDocExport, revision, auxInfos);
                    // processFileMetaUpdate handles the document and its owner link;
                    // processFileInstMetaUpdate returns immediately when instObject is null, so
                    // only instances get instance rows from it.
                    processFileInstMetaUpdate(fileObject, instObject, xpdmRevId, onlyDocExport, revision, auxInfos);
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("finished working on " + obj);
                }
            }

            // once all the objects have been iterated, we can add all the occurrences to the parts
            processProductMetaUpdateMulti(refInfos);
            // Written only after the pass, because instance relations need every parent and child
            // revision mapped and the product step needs the finished list of revisions with
            // geometry; the instance step also marks infos as handled and stores their occurrence
            // threads, which removeExistingNotProvided reads.
            processProductInstMetaUpdateMulti(instInfos);
            processFastenerMetaUpdateMulti(fastenerInfos);
            processFastenerInstMetaUpdateMulti(instInfos);
            processAuxRelations(auxInfos);

            // Stores the hash for every product in the document, skipped ones included.
            storeXpdmxmlChildHash();

            if (removeObj) {
                LOG.debug("removing existing but not provided instances");
                // Runs last, after the instance infos were completed, so only instances that are
                // neither desired nor otherwise protected are removed.
                removeExistingNotProvided(instInfos);
            } else {
                LOG.debug("preserving existing but not provided instances");
            }

        } finally {
            Tasklogger.endFunction(fname);
        }
    }


    private void storeXpdmxmlChildHash() {

        // Only products carry a child hash; every other object type is ignored.
        for (XpdmBaseObject obj : this.sourceXpdmObjects) {
            if (obj instanceof Product) {
                Product xpdmProduct = (Product) obj;

                String xid = xpdmProduct.getUniqueId().getExternalId();
                String newXpdmChildHash = XpdmXmlUtil.getXpdmChildHash(xpdmProduct);

                // If the Product already exists in DB check if
                // its XpdmChildHash has changed.
                // If it has changed, update it.
                String existingXpdmChildHash = context.getCachedDBAdapter().getProduct().getXpdmChildHashForXid(xid);
                // Writes only when the hash differs from the stored one; a product without a
                // stored hash compares unequal and gets its first value written.
                if (!newXpdmChildHash.equals(existingXpdmChildHash)) {
                    context.getCachedDBAdapter().getProduct().updateXpdmChildHash(xid, newXpdmChildHash);

                    LOG.debug("Updated XpdmChildHash for [" + xid + "] to [" + newXpdmChildHash + "]");
                }
            }
        }
    }

    /*
     * Create the collected auxiliary relations between revisions and documents
     */

    private void processAuxRelations(XtAuxInfos infos) throws PdmException {

        String fname = "XtConverter.processAuxRelations";
        Tasklogger.startFunction(fname);

        try {

            // The infos hold parallel lists read by the same index, so each entry passes one
            // revision, document, relation type and instance name to the PDM system.
            if (null != infos && !infos.isEmpty()) {

                for (int index = 0; index < infos.size(); index++) {

                    IPdmModelObject revision = infos.getRevision(index);
                    IPdmModelObject document = infos.getDocument(index);

                    String relationType = infos.getRelationType(index);
                    String actualName = infos.getInstName(index);

                    PdmSystem.getInstance().processAuxRelation(session, revision, document, relationType, actualName);
                }
            }
        } finally {
            Tasklogger.endFunction(fname);
        }
    }


  /**
   * Writes one fastener row per entry collected by prepareFastenerInstMetaUpdateMulti into the
   * cached DB adapter's fastener table; the revision index is narrowed from Short to short for the
   * call.
   */
  private void processFastenerMetaUpdateMulti(XtFastenerInfos xtFastenerInfos) {
    final String FUNCTION = "XtConverter.processFastenerMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      final com.caltelix.xci.db.xciDB1.table.Fastener v6FastenerTable =
          context.getCachedDBAdapter().getV6Fastener();
      for (XtFastenerInfos.XtFastenerInfo fastenerPropertyInfo :
          xtFastenerInfos.getFastenerInfoList()) {
        v6FastenerTable.storeFamilyInfosFromV6(
            fastenerPropertyInfo.v6XID,
            fastenerPropertyInfo.v6ExternalId,
            fastenerPropertyInfo.v6Type,
            fastenerPropertyInfo.v6Name,
            fastenerPropertyInfo.v6MinorRevision,
            fastenerPropertyInfo.v6RevisionName,
            fastenerPropertyInfo.v6Family,
            fastenerPropertyInfo.v6FamilyIndex.shortValue(),
            fastenerPropertyInfo.v6LastModDate,
            fastenerPropertyInfo.v6FastenerType,
            fastenerPropertyInfo.v6FastenerDiameter,
            fastenerPropertyInfo.v6FastenerThickness,
            fastenerPropertyInfo.v6FastenerHeight);
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }


  /** Collects the metadata updates of a product into the reference infos. */
  private void prepareProductMetaUpdateMulti(Product product, XtReferenceInfos xtReferenceInfos)
      throws ImportPdmException, PdmException {
    // Reports every skipped case for the revision and otherwise queues, rather than writes, the
    // revision's properties and forms into the reference infos.
    final String FUNCTION = "XtConverter.prepareProductMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      IPdmModelObject itemRev = xpdmTcMopMap.getRevision(session, product.getInternalId());

      // mark xpdm mastered items in report and skip them from processing
      if (validation.isXpdmMastered(product)) {
        // XPDM-mastered products are reported as used; the other three skip reasons are reported
        // as skipped updates.
        report.importUseItem(session, itemRev);
        LOG.debug("skipping xpdm mastered " + product);
        return;
      }

      if (validation.isXpdmOriginated(product) == true) {
        report.importSkipItemUpdate(session, itemRev);
        LOG.debug("skipping xpdm mastered " + product);
        return;
      }

      if (validation.isSkipped(product) == true) {
        report.importSkipItemUpdate(session, itemRev);
        LOG.debug("skipping metadata update on " + product);
        return;
      }

      if (processedIds.contains(product.getInternalId()) == true) {
        report.importSkipItemUpdate(session, itemRev);
        LOG.debug("skipping ProductMetaUpdate for processed " + product);
        return;
      }

      /* Only proceed if the revision exists */
      if ((itemRev != null)) {

        // Passing true with the infos defers the write: names and values are queued and written
        // for all revisions together in processProductMetaUpdateMulti.
        updateItemRevsionProperties(itemRev, product, true, xtReferenceInfos);

        updateCustomFormProperties(itemRev, product, true, xtReferenceInfos);

        // workaround for TcIC Compatibility
        // check if we also need to create a structure of product
        if (product.is3DPart() == false
            && (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER)) {
          TcICCompatibilityInfo tcICSettings =
              context.getAdminSettings().getTeamcenter().getTcICCompatibility();
          if ((tcICSettings != null) && (tcICSettings.isEnabled() == true)) {
            LOG.debug("creating BOM View revision on product for TcIC");

            String structureElementReferenceType =
                PdmSystem.getInstance().getStructureElementType(session);
            IPdmModelObject[] structureReferenceElements =
                PdmSystem.getInstance()
                    .getStructureElements(session, itemRev, structureElementReferenceType);
            // An empty structure element is requested only for a revision without any structure
            // element that was created in this run; an existing revision without one is left as it
            // is.
            if (structureReferenceElements == null || structureReferenceElements.length == 0) {
              if (createdObjects.contains(itemRev)) {
                // if the object existed before, do not recreate the bvr,
                // because might be that bvr was created but empty, which is ok!
                xtReferenceInfos.addCreateEmptyBvrInfo(itemRev);
              }
            }
          }
        }
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }


  /** Writes the collected properties and forms and creates requested empty structures. */
  private void processProductMetaUpdateMulti(XtReferenceInfos xtReferenceInfos)
      throws ImportPdmException, PdmException {

    final String FUNCTION = "XtConverter.processProductMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      // The three reference arrays are index-aligned: entry i holds the revision, its property
      // names and its value arrays.
      IPdmModelObject[] referenceMopArray = xtReferenceInfos.getReferenceInfoReferenceMopArray();
      String[][] propertiesNameArray = xtReferenceInfos.getReferenceInfoPropNamesArray();
      String[][][] propertiesAllValuesArray = xtReferenceInfos.getReferenceInfoPropValuesArray();
      {
        for (int i = 0; i < referenceMopArray.length; i++) {
          try {
            // Writes each revision's properties, reports it and then updates the DB mapping with
            // the V6 family, family index, unique id, external id, revision name, modification
            // date, type and minor revision stored next to it in the infos.
            PdmSystem.getInstance()
                .setProperties(
                    session, referenceMopArray[i], propertiesNameArray[i], propertiesAllValuesArray[i]);

            report.importUpdatedItem(session, referenceMopArray[i]);

            String v6UID = xtReferenceInfos.getV6UniqueId(referenceMopArray[i]);
            context.addRelatedObjects(v6UID);
            String v6FAMILY = xtReferenceInfos.getV6Family(referenceMopArray[i]);
            int v6FAMILYINDEX = xtReferenceInfos.getV6FamilyIndex(referenceMopArray[i]);
            String v6EXID = xtReferenceInfos.getV6ExternalId(referenceMopArray[i]);
            String v6REVNAME = xtReferenceInfos.getV6RevisionName(referenceMopArray[i]);
            String v6LASTMODDATE = xtReferenceInfos.getV6LastModificationDate(referenceMopArray[i]);
            String v6TYPE = xtReferenceInfos.getV6Type(referenceMopArray[i]);
            String v6MINORREV = xtReferenceInfos.getV6MinorRevision(referenceMopArray[i]);
            RevisionConversionUtil.updateMappingV6Pdm(context.getCachedDBAdapter(),
                context.getCustomization(), session,
                referenceMopArray[i],v6FAMILY,
                v6FAMILYINDEX,v6UID,v6EXID,v6REVNAME,v6LASTMODDATE,v6TYPE,v6MINORREV);
          } catch (PdmException e) {
            throw new ImportPdmException(
                "Set Properties failed for " + referenceMopArray[i] + " :" + e.getMessage(), e);
          }
        }
      }
      {

        IPdmModelObject[] createParentObject = xtReferenceInfos.getFormCreateInfoParentMopArray();
        String[] createFormName = xtReferenceInfos.getFormCreateInfoFormName();
        String[] createFormType = xtReferenceInfos.getFormCreateInfoFormType();
        Map<String, String[]>[] createValueMap = xtReferenceInfos.getFormCreateInfoAttribute();
        String[] createRelationName = xtReferenceInfos.getFormCreateInfoRelationType();

        IPdmModelObject[] updateParentObject = xtReferenceInfos.getFormUpdateInfoParentMopArray();
        IPdmModelObject[] formMOPArray = xtReferenceInfos.getFormUpdateInfoFormArray();
        Map<String, String[]>[] updateValueMap = xtReferenceInfos.getFormUpdateInfoAttribute();

        // All form work is sent in one call: the create requests fill the first slots and the
        // update requests the rest. For example, with two creates and one update the array has
        // three entries, indices 0 and 1 for creates and 2 for the update.
        DataObjectInfo[] dataObjects =
            new DataObjectInfo[createParentObject.length + formMOPArray.length];
        for (int i = 0; i < createParentObject.length; i++) {
          dataObjects[i] =
              DataObjectInfo.getCreateFormInfo(
                  createParentObject[i],
                  createFormName[i],
                  createFormType[i],
                  createValueMap[i],
                  createRelationName[i]);
          // The parent's UID serves as client id so a created form in the results can be traced
          // back to its parent.
          dataObjects[i].clientId = createParentObject[i].getUid();
        }
        for (int i = 0; i < formMOPArray.length; i++) {
          dataObjects[i + createParentObject.length] =
              DataObjectInfo.getUpdateFormInfo(formMOPArray[i], updateValueMap[i]);
        }

        CreateDataObjectsOutput[] results;
        results = PdmSystem.getInstance().createOrUpdateDataObjects(session, dataObjects);
        // Each result is matched first against the updated forms by equality and then against the
        // create parents by client id; a result matching neither stops the import.
        for (CreateDataObjectsOutput result : results) {
          String clientId = result.clientId;
          IPdmModelObject dataObject = result.dataObject;
          boolean found = false;
          for (int index = 0; index < formMOPArray.length; index++) {
            if (formMOPArray[index].equals(dataObject)) {
              report.importUpdateItemForm(session, updateParentObject[index], formMOPArray[index]);
              found = true;
            }
          }
          for (int index = 0; found == false && index < createParentObject.length; index++) {
            if (createParentObject[index].getUid().equals(clientId)) {
              report.importCreateItemForm(session, createParentObject[index], dataObject);
              found = true;
            }
          }
          if (found == false) {
            String msg = "Update/CreateForm failed for [" + clientId + "]";
            LOG.error(msg);
            throw new ImportPdmException(msg);
          }
        }
      }
      // workaround for TcIC compatibility: create empty structure on itemRevisions if requested
      if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
        // Requests queued by prepareProductMetaUpdateMulti; the list of revisions with geometry or
        // drawing is complete at this point because the collection loop has finished.
        IPdmModelObject[] tcItemRevs = xtReferenceInfos.getCreateEmptyBvrInfoItemRevArray();

        if (tcItemRevs != null && tcItemRevs.length > 0) {

          final String structureElementType =
              PdmSystem.getInstance().getStructureElementType(session);

          for (IPdmModelObject itemRev : tcItemRevs) {
            try {
              // A revision that got a geometry or drawing file during this run is left without an
              // empty structure element.
              if (itemRevUidsWithGeoOrDrawing.contains(itemRev.getUid())) {
                // do not create a BVR when a 3D geo is added
                LOG.debug(
                    "ignoring bvr create request for "
                        + itemRev.toString()
                        + " because a geometry/drawing file was detected.");
              } else {
                final IPdmModelObject instanceMOP = PdmSystem.getInstance()
                    .createEmptyStructureElement(session, itemRev, structureElementType);
                // A new structure element is recorded so the rollback can delete it.
                createdObjects.add(instanceMOP);
              }
            } catch (PdmException e) {
              LOG.error(() -> e.getMessage());
              throw new ImportPdmException(e.getMessage(), e);
            }
          }
        }
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }


  /** Handles special cases where the instanceNames are not or wrongly set on V6 side */
  private void handleInstanceNames(
      InstanceInfo[] instanceInfos, String parentPid, String parentRid) {
    // Only infos without a new instance id are examined; one already renamed keeps its target
    // name.
    for (InstanceInfo info : instanceInfos) {
      if (StringUtil.isNullOrEmpty(info.newInstId)) {

        // Asks the DB for the name now stored for this parent part, revision, instance id and V6
        // order; a different answer becomes the new instance id. For example, instId A.1 with
        // stored name A.3 gives newInstId A.3, so the relation is renamed to A.3.
        final String changedInstName =
            context
                .getCachedDBAdapter()
                .getProductInstance()
                .getChangedInstName(parentPid, parentRid, info.instId, info.v6OrderId);
        // if the names or the instance positions have changed in V6,
        // we have to update the instanceName in PLM
        if (changedInstName != null && !changedInstName.equals(info.instId)) {
          info.newInstId = changedInstName;
        }
      }
    }
  }


  /** Creates or updates the not yet handled child relations of each parent. */
  private void processProductInstMetaUpdateMulti(XtInstanceInfos xtInstanceInfos)
      throws ImportPdmException, PdmException {
    final String FUNCTION = "XtConverter.processProductInstMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      // Structure relations of each parent are created or updated in one service call per parent,
      // using the system's structure element type.
      final String structureElementType = PdmSystem.getInstance().getStructureElementType(session);

      for (IPdmModelObject mopParent : xtInstanceInfos.getParents()) {

        String parentUID = mopParent.getUid();
        String parentPid = PdmSystem.getInstance().getPartIdValue(session, mopParent);
        String parentRid = PdmSystem.getInstance().getRevisionIdValue(session, mopParent);

        /* Special Case: If user changed the Instance Ids in the product structure (without removing the old ones) and then was using rename
         * all changed instanceIdentifiers are wrong and an attempt is made to assign a used instanceIdentifier in PLM. So we need to correct the instanceIdentifier
         */
        handleInstanceNames(
            xtInstanceInfos.getAllInstanceInfos(mopParent), parentPid, parentRid);
        // Infos already marked handled, skipped or processed instances and those done by an
        // earlier parent, are left out of the create call.
        InstanceInfo[] parentsUnhandledchildRevArray =
            xtInstanceInfos.getUnhandledInstanceInfos(mopParent);
        if (parentsUnhandledchildRevArray.length > 0) {

          try {
            List<PdmCreateInstanceInput> createInputs = new ArrayList<>();
            for (InstanceInfo info : parentsUnhandledchildRevArray) {
              String ownerID = info.ownerInternalId;
              Product owner = sourceXpdmXml.get(Product.class, ownerID);
              String ownerFamily = owner.getRevisionFamilyId();
              // The DB decides, from the V6 external instance id, the instance id and the owner's
              // revision family, whether the instance name equals the stable relation name stored
              // in PDM; the result is passed into the create input.
              boolean isInstanceNameEqualToPDMStableRelationName = context
                  .getCachedDBAdapter().getProductInstance()
                  .isInstanceNameEqualToPDMStableRelationName(
                      info.v6ExternalInstId, info.instId, ownerFamily);
              PdmCreateInstanceInput input = new PdmCreateInstanceInput(info.childMop,
                  info.instId, info.newInstId, info.trafo,
                  isInstanceNameEqualToPDMStableRelationName, info.createType,
                  info.customInstanceAttributes);
              createInputs.add(input);
            }

            // Create Relations
            List<PdmCreateInstanceOutput> outputs =
                PdmSystem.getInstance()
                    .getCreationService(session)
                    .createOrUpdateRelations(mopParent, createInputs,
                        structureElementType);

            // The outputs are read by the same index as the inputs, so output i belongs to info i.
            for (int createIterator = 0; createIterator < parentsUnhandledchildRevArray.length;
                createIterator++) {
              InstanceInfo instanceInfo = parentsUnhandledchildRevArray[createIterator];
              // The occurrence thread is kept on the info; removeExistingNotProvided compares it
              // when it resolves duplicate instance names.
              instanceInfo.childOccThreadMop =
                  outputs.get(createIterator).occThread;

              String childUid = instanceInfo.childMop.getUid();
              String childPid =
                  PdmSystem.getInstance().getPartIdValue(session, instanceInfo.childMop);
              String childRid =
                  PdmSystem.getInstance().getRevisionIdValue(session, instanceInfo.childMop);

              Product ownerProduct =
                  sourceXpdmXml.get(Product.class, parentsUnhandledchildRevArray[createIterator].ownerInternalId);
              String ownerRevFamilyId = null;
              // Defaults to revision family null and index 1 when the owner is not in the
              // document; a non-numeric revision index makes parseInt throw a
              // NumberFormatException, which is not a PdmException and so leaves this method
              // unwrapped.
              int ownerRevIndex = 1;
              if (ownerProduct != null) {
                ownerRevFamilyId = ownerProduct.getRevisionFamilyId();
                ownerRevIndex = Integer.parseInt(ownerProduct.getRevisionIndex());
              }

              Product childProduct =sourceXpdmXml.get(Product.class, parentsUnhandledchildRevArray[createIterator].childInternalId);
              String childRevFamilyId = null;
              int childRevIndex = 1;
              if (childProduct != null) {
                childRevFamilyId = childProduct.getRevisionFamilyId();
                childRevIndex = Integer.parseInt(childProduct.getRevisionIndex());
              }

              // write to pdm
              String instId = parentsUnhandledchildRevArray[createIterator].instId;
              // The DB row stores the new instance id when one is set, and the original instance
              // id in a separate argument.
              if (!StringUtil.isNullOrEmpty(parentsUnhandledchildRevArray[createIterator].newInstId)) {
                instId = parentsUnhandledchildRevArray[createIterator].newInstId;
              }
              context
                  .getCachedDBAdapter()
                  .getProductInstance()
                  .storeRelationInfoFromV6(
                      parentPid,
                      parentRid,
                      parentUID,
                      childPid,
                      childRid,
                      childUid,
                      instId,
                      instanceInfo.childOccThreadMop.getUid(),
                      parentsUnhandledchildRevArray[createIterator].v6ExternalInstId,
                      parentsUnhandledchildRevArray[createIterator].v6LastModDate,
                      ownerRevFamilyId,
                      ownerRevIndex,
                      parentsUnhandledchildRevArray[createIterator].v6RelationType,
                      parentsUnhandledchildRevArray[createIterator].instId,
                      childRevFamilyId,
                      childRevIndex,
                      parentsUnhandledchildRevArray[createIterator].v6OrderId);

              // Fastener instances also get a row in the fastener-instance table with their XID,
              // modification date, external id and fastener XID.
              if (instanceInfo.isFastenerInst) {
                // also write fastener info
                context
                    .getCachedDBAdapter()
                    .getFastenerInstance()
                    .storeRelationInfoFromV6(
                        instanceInfo.v6FastenerInstXid,
                        instanceInfo.v6FastenerInstLastModDate,
                        instanceInfo.v6FastenerInstExternalId,
                        instanceInfo.v6FastenerInstFastenerXid);
              }

              // The output's modify action decides whether the report lists a created or an
              // updated relation.
              if (outputs.get(createIterator).modifyAction == PdmCreateInstanceOutput.ModifyAction.CREATE) {
                report.importCreateRelation(
                    session,
                    mopParent,
                    instanceInfo.childMop,
                    instanceInfo.newInstId == null
                        ? parentsUnhandledchildRevArray[createIterator].instId
                        : instanceInfo.newInstId);
              } else {
                report.importUpdateRelation(
                    session,
                    mopParent,
                    instanceInfo.childMop,
                    instanceInfo.newInstId == null
                        ? parentsUnhandledchildRevArray[createIterator].instId
                        : instanceInfo.newInstId);
              }
              // Marked handled so removeExistingNotProvided counts it as desired and no later step
              // creates it again.
              parentsUnhandledchildRevArray[createIterator].isHandled = true;
            }

            // check for cad structure creation
            boolean isCadStructureImportEnabled;
            // The CAD structure import flag comes from the ARAS settings when present and from the
            // default otherwise; it only takes effect on the ARAS system type.
            if (context.getGeneralSettings().getAras() != null && context
                .getGeneralSettings().getAras()
                .getCADStructureImport() != null) {
              isCadStructureImportEnabled = context.getGeneralSettings()
                  .getAras().getCADStructureImport()
                  .isEnabled();
            } else {
              isCadStructureImportEnabled = Aras.CADStructureImport.DEFAULT_ENABLED.booleanValue();
            }
            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS
                && isCadStructureImportEnabled == true) {
              // The same inputs are sent a second time under the relation type "CAD Instance", and
              // those outputs are reported by their own parent, child and instance id.
              List<PdmCreateInstanceOutput> outputs2 =
                  PdmSystem.getInstance().getCreationService(session)
                      .createOrUpdateRelations(mopParent, createInputs,
                          "CAD Instance");

              for (int createIterator = 0; createIterator < outputs2.size(); createIterator++) {
                if (outputs2.get(createIterator).modifyAction == PdmCreateInstanceOutput.ModifyAction.CREATE) {
                  report.importCreateRelation(
                      session, outputs2.get(createIterator).getParent(),
                      outputs2.get(createIterator).getChild(),
                      outputs2.get(createIterator).getInstId());
                } else {
                  report.importUpdateRelation(
                      session, outputs2.get(createIterator).getParent(),
                      outputs2.get(createIterator).getChild(),
                      outputs2.get(createIterator).getInstId());
                }
              }

            }

          } catch (PdmException e) {
            String msg = "create/update child relation failed for parent [" + mopParent + "] " + e.getMessage();
            throw new ImportPdmException(msg, e);
          }
        }
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }


  private void processFastenerInstMetaUpdateMulti(XtInstanceInfos xtInstanceInfos)
      throws ImportPdmException, PdmException {
    final String FUNCTION = "XtConverter.processFastenerInstMetaUpdateMulti";
    Tasklogger.startFunction(FUNCTION);
    try {
      // Stacking infos were added by prepareFastenerInstMetaUpdateMulti for fastener instances
      // that list stacked product instances.
      final StackingInfo[] stackingInfoArray = xtInstanceInfos.getStackingInfos();

      if (LOG.isDebugEnabled()) {
        LOG.debug("stackingInfo");
        for (StackingInfo info : stackingInfoArray) {
          LOG.debug(info);
        }
      }
      if (stackingInfoArray.length == 0) {
        // nothing to do here.
        return;
      }

      // map from the owning product of the fastener instance to its stacking infos
      final MultiHashMap<Product, StackingInfo> parentMap = new MultiHashMap<>();

      // Groups stacking infos by the product that owns the fastener instance; infos whose owner is
      // not in the document are dropped.
      for (StackingInfo info : stackingInfoArray) {
        final Product fastener = sourceXpdmXml.get(Product.class, info.fastenerInst.getOwned());
        if (fastener == null) {
          continue;
        }

        parentMap.addValue(fastener, info);
      }

      // Owners without a mapped revision are passed over; for each remaining owner all its
      // fastener definitions are stored in one storeManufacturingInfo call.
      for (Product fastener : parentMap.keySet()) {
        final IPdmModelObject fastenerObject =
            xpdmTcMopMap.getRevision(session, fastener.getInternalId());
        if (fastenerObject == null) {
          continue;
        }

        final List<FastenerDefinition> definitions = new ArrayList<>();
        // determine ids of the owning product
        final String fastenerPid = PdmSystem.getInstance().getPartIdValue(session, fastenerObject);
        final String fastenerRid =
            PdmSystem.getInstance().getRevisionIdValue(session, fastenerObject);

        for (StackingInfo info : parentMap.get(fastener)) {
          final FastenerDefinition definition = new FastenerDefinition();
          definition.fastenerInst = new FastenerDefinition.InstRef();
          definition.fastenerInst.parentId = fastenerPid;
          definition.fastenerInst.parentRevision = fastenerRid;
          definition.fastenerInst.instId = info.fastenerInst.getId();

          // Each stacked product instance is referenced by its owner's part id, revision id and
          // its own instance id; instances whose owner has no mapped revision are left out of the
          // definition.
          for (ProductInst stackingInst : info.stackingProductInstanceArray) {
            final Product stackingProduct =
                sourceXpdmXml.get(Product.class, stackingInst.getOwned());
            final IPdmModelObject stackingObject =
                xpdmTcMopMap.getRevision(session, stackingProduct.getInternalId());
            if (stackingObject == null) {
              continue;
            }

            final FastenerDefinition.InstRef stackingRef = new FastenerDefinition.InstRef();
            stackingRef.parentId = PdmSystem.getInstance().getPartIdValue(session, stackingObject);
            stackingRef.parentRevision =
                PdmSystem.getInstance().getRevisionIdValue(session, stackingObject);
            stackingRef.instId = stackingInst.getId();
            definition.stackings.add(stackingRef);
          }

          definitions.add(definition);
        }

        PdmSystem.getInstance().storeManufacturingInfo(session, fastenerObject, definitions);
      }
    } finally {
      Tasklogger.endFunction(FUNCTION);
    }
  }


    /**
     * Adds one instance info for a product instance and marks it handled when its parent is
     * mastered, originated or processed, or when the instance is skipped; handled infos are not
     * created again but still count as desired children when surplus instances are removed.
     */
    private void prepareProductInstMetaUpdateMulti(ProductInst productInst, XtInstanceInfos instanceInfos) throws ImportPdmException, PdmException {
        String timedFunc = "XtConverter.prepareProductInstMetaUpdateMulti";
        Tasklogger.startFunction(timedFunc);
        try {
            String parentId = productInst.getId();
            String parentExternalId = productInst.getOwned();
            String childExternalId = productInst.getInstancing();
            IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentExternalId);
            IPdmModelObject childRevision = xpdmTcMopMap.getRevision(session, childExternalId);
            // Both revisions must be mapped even for instances that will be skipped, because every
            // info needs its parent and child; a missing one stops the import.
            if (parentRevision == null || childRevision == null) {
                throw new ImportPdmException("Failed to get the required Item Revisions for parent: [" + parentExternalId + "]=" + parentRevision + " child: [" + childExternalId + "]=" + childRevision);
            }
            String childId = productInst.getUniqueId().getExternalId();
            // The instance's rotation and translation are converted into the form stored with the
            // PDM relation.
            double[] productInstTranslation3dToTc = this.trafoConversionUtil.convertToTc(productInst.getRotation3D(), productInst.getTranslation3D());
            String timeModified = productInst.getTimeModified();
            String productInstVplmType = null;
            if (productInst.getCustomAttrs() != null) {
                if (productInst.getCustomAttrs().containsKey("VPLMtyp")) {
                    productInstVplmType = productInst.getCustomAttrs().getValue("VPLMtyp");
                }
            }
            String childOrder = productInst.getChildOrder();
            // The reader supplies the create type for the instance's mapping type and the custom
            // instance attributes read from the instance and its two revisions.
            CustomInstanceInfoPDMImportReader importer = new CustomInstanceInfoPDMImportReader(this.session, this.attributeValue);
            XtInstanceInfos.InstanceInfo instanceInfo = instanceInfos.addInstanceInfo(parentRevision, parentExternalId, childRevision, childExternalId, parentId, childId, productInstTranslation3dToTc, timeModified, productInstVplmType, childOrder, importer.getInstanceCreateType("ProductInst", productInst.getMappingType()), importer.readFromProductInst(productInst, parentRevision, childRevision));

            // With XCI_OriginalInstanceName set, the relation is looked up under that original
            // name and renamed to the current id. For example, id B.2 with original name B.1 gives
            // instId B.1 and newInstId B.2.
            if (productInst.getCustomAttrs() != null && productInst.getCustomAttrs().containsKey("XCI_OriginalInstanceName")) {
                String newId = productInst.getCustomAttrs().getValue("XCI_OriginalInstanceName");
                instanceInfo.newInstId = instanceInfo.instId;
                instanceInfo.instId = newId;
            }

            Product parentProduct = this.sourceXpdmXml.get(Product.class, productInst.getOwned());
            if (validation.isXpdmMastered(parentProduct)
                    || validation.isXpdmOriginated(parentProduct)
                    || validation.isSkipped(productInst)) {
                String sourceId = PdmSystem.getInstance().getPartIdValue(session, parentRevision);
                String sourceRev = PdmSystem.getInstance().getRevisionIdValue(session, parentRevision);
                // The report shows the name the DB now holds for this instance when there is one,
                // and the instance id otherwise.
                String targetId = context.getCachedDBAdapter().getProductInstance()
                        .getChangedInstName(sourceId, sourceRev, parentId, childOrder);
                report.importSkipUpdateRelation(session, parentRevision, childRevision, targetId == null ? parentId : targetId);
                LOG.debug("skipping metadata update on instance for " + productInst);
                instanceInfo.isHandled = true;    // do not handle this instance further
            } else {
                if (processedIds.contains(productInst.getInternalId())) {
                    LOG.debug("skipping ProductInstMetaUpdate for processed " + productInst);
                    // do not handle this instance further
                    instanceInfo.isHandled = true;
                }
            }
        } finally {
            Tasklogger.endFunction(timedFunc);
        }
    }



    /**
     * Adds an instance info for a fastener instance whose child is the instance's own revision,
     * records fastener details for the DB, queues stacking and deferred property and form updates,
     * and marks the info handled in the same cases as for product instances.
     */
    private void prepareFastenerInstMetaUpdateMulti(FastenerInst processedFastenerInst, XtInstanceInfos instanceInfos, XtReferenceInfos referenceInfos, XtFastenerInfos fastenerInfos) throws ImportPdmException, PdmException {
        String timedFunc = "XtConverter.prepareFastenerInstMetaUpdateMulti";
        Tasklogger.startFunction(timedFunc);
        try {
            Fastener processedFastener;
            String parentId = processedFastenerInst.getId();
            String parentExternalId = processedFastenerInst.getOwned();
            String childInternalId = processedFastenerInst.getInternalId();
            String childExternalId = processedFastenerInst.getInstancing();
            XpdmIdObject childObject = this.sourceXpdmXml.get(childExternalId);
            processedFastener = null;
            if (childObject instanceof Fastener) {
                processedFastener = (Fastener) childObject;
            }
            IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentExternalId);
            // The child revision is looked up under the fastener instance's internal id, where
            // processFastenerInstLock stored it.
            IPdmModelObject childRevision = xpdmTcMopMap.getRevision(session, childInternalId);

            // Unlike product instances, the instance's own mastered, originated and skipped state
            // ends the method before any info is added; the report names the parent revision, the
            // instance id and the fastener id.
            if (validation.isXpdmMastered(processedFastenerInst)) {
                report.importSkipFastenerInstance(session, parentRevision, processedFastenerInst.getId(), processedFastener.getId());
                LOG.debug("skipping xpdm mastered " + processedFastenerInst);
                return;
            }
            if (validation.isXpdmOriginated(processedFastenerInst)) {
                report.importSkipFastenerInstance(session, parentRevision, processedFastenerInst.getId(), processedFastener.getId());
                LOG.debug("skipping xpdm mastered " + processedFastenerInst);
                return;
            }
            if (validation.isSkipped(processedFastenerInst)) {
                report.importSkipFastenerInstance(session, parentRevision, processedFastenerInst.getId(), processedFastener.getId());
                LOG.debug("skipping metadata update on " + processedFastenerInst);
                return;
            }

            if (parentRevision == null || childRevision == null) {
                throw new ImportPdmException("Failed to get the required Item Revisions for parent: [" + parentExternalId + "]=" + parentRevision + " child: [" + childInternalId + "]=" + childRevision);
            }
            String childId = processedFastenerInst.getUniqueId().getExternalId();
            double[] productInstTranslation3dToTc = this.trafoConversionUtil.convertToTc(processedFastenerInst.getRotation3D(), processedFastenerInst.getTranslation3D());
            String timeModified = processedFastenerInst.getTimeModified();
            String productInstVplmType = null;
            if (processedFastenerInst.getCustomAttrs() != null) {
                if (processedFastenerInst.getCustomAttrs().containsKey("VPLMtyp")) {
                    productInstVplmType = processedFastenerInst.getCustomAttrs().getValue("VPLMtyp");
                }
            }
            CustomInstanceInfoPDMImportReader importer = new CustomInstanceInfoPDMImportReader(this.session, this.attributeValue);
            String instanceCreateType = importer.getInstanceCreateType("FastenerInst", processedFastenerInst.getMappingType());
            List props = importer.readFromFastenerInst(processedFastenerInst, parentRevision, childRevision);
            XtInstanceInfos.InstanceInfo instanceInfo = instanceInfos.addInstanceInfo(parentRevision, parentExternalId, childRevision, childInternalId, parentId, childId, productInstTranslation3dToTc, timeModified, productInstVplmType, processedFastenerInst.getChildOrder(), instanceCreateType, props);
            instanceInfo.isFastenerInst = true;
            instanceInfo.v6FastenerInstXid = processedFastenerInst.getUniqueId().getXid();
            instanceInfo.v6FastenerInstExternalId = processedFastenerInst.getId();
            instanceInfo.v6FastenerInstLastModDate = processedFastenerInst.getTimeModified();
            instanceInfo.v6FastenerInstFastenerXid = processedFastener.getUniqueId().getXid();

            // A stored relation id differing from the current instance id means the instance was
            // renamed since the last import. For example, stored F.1 and current F.4 give instId
            // F.1 and newInstId F.4, so the existing relation is renamed instead of duplicated.
            ProductInstance.ProductInstanceData pir = context.getCachedDBAdapter().getProductInstance()
                    .get(new String[]{instanceInfo.v6FastenerInstXid})[0];
            // when an old converted object is there and the external id has changed.
            if (pir != null && pir.pdmRelationID != null && !pir.pdmRelationID.equals(processedFastenerInst.getId())) {
                instanceInfo.instId = pir.pdmRelationID;
                instanceInfo.newInstId = processedFastenerInst.getId();
            }

            // Stacking ids that do not resolve to a product instance in the document are left out.
            List<String> stacking = processedFastenerInst.getStacking();
            if (stacking != null && !stacking.isEmpty()) {
                List<ProductInst> stackedProductInst = new ArrayList<ProductInst>();
                for (String stackId : stacking) {
                    ProductInst productInst;
                    if ((productInst = this.sourceXpdmXml.get(ProductInst.class, stackId)) != null) {
                        stackedProductInst.add(productInst);
                    }
                }
                instanceInfos.addStacking(processedFastenerInst, stackedProductInst.toArray(new ProductInst[0]));
            }

            Product parentProduct = this.sourceXpdmXml.get(Product.class, processedFastenerInst.getOwned());
            if (validation.isXpdmMastered(parentProduct)
                    || validation.isXpdmOriginated(parentProduct)
                    || validation.isSkipped(processedFastenerInst)) {
                report.importSkipUpdateRelation(session, parentRevision, childRevision, parentId);
                LOG.debug("skipping metadata update on instance for " + processedFastenerInst);
                /*
                 *    do not handle this instance further
                 */
                instanceInfo.isHandled = true;

            } else {
                // Only when the fastener's own revision is mapped are its properties and forms
                // queued and a fastener row collected; Short.valueOf throws a
                // NumberFormatException for a non-numeric revision index.
                IPdmModelObject itemRevision = xpdmTcMopMap.getRevision(session, processedFastenerInst.getInternalId());
                if (itemRevision != null) {
                    IPdmModelObject part = xpdmTcMopMap.getPart(session, processedFastenerInst.getInternalId());
                    FastenerProduct fastenerProduct = new FastenerProduct(context.getPdmSession(), context.getCachedDBAdapter(), context.getCustomization(), processedFastenerInst, processedFastener, itemRevision, part);
                    updateItemRevsionProperties(itemRevision, fastenerProduct, true, referenceInfos);
                    updateCustomFormProperties(itemRevision, fastenerProduct, true, referenceInfos);

                    String vplmType = null;
                    String minorRevision = null;
                    String majorRevision = null;
                    if (processedFastener.getCustomAttrs().containsKey("VPLMtyp")) {
                        vplmType = processedFastener.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (processedFastener.getCustomAttrs().containsKey("MinorRevision")) {
                        minorRevision = processedFastener.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (processedFastener.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRevision = processedFastener.getCustomAttrs().getValue("MajorRevision");
                    }
                    fastenerInfos.addReferenceInfo(processedFastener.getUniqueId().getXid(), vplmType, processedFastener.getName(),
                            processedFastener.getId(), processedFastener.getRevisionFamilyId(), Short.valueOf(processedFastener.getRevisionIndex()),
                            majorRevision, minorRevision, new DateUtil().parseDate(processedFastener.getTimeModified()),
                            processedFastener.getType(), processedFastener.getDiameter(),
                            processedFastener.getThickness(), processedFastener.getHeight());
                }
            }
        } finally {
            Tasklogger.endFunction(timedFunc);
        }
    }


    private void processFileMetaUpdate(XpdmFileObject xpdmFileObject, String parentRevisionExternalId,
                                       boolean isDelta, IPdmModelObject xpdmParentObj, XtAuxInfos auxInfos) throws ImportPdmException, PdmException {
        String timedFunc = "XtConverter.processFileMetaUpdate";
        Tasklogger.startFunction(timedFunc);

        try {
            // Each skip reason is reported with the owner revision and mapped document before
            // returning, so nothing below runs for these objects.
            if (validation.isXpdmMastered(xpdmFileObject)) {
                IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
                IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
                report.importSkipDocumentUpdate(session, parentRevision, document, " xpdm mastered");
                LOG.debug("ignoring xpdm mastered " + xpdmFileObject);
                return;
            }
            if (validation.isXpdmOriginated(xpdmFileObject)) {
                IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
                IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
                report.importSkipDocumentUpdate(session, parentRevision, document, " xpdm originated");
                LOG.debug("ignoring xpdm originated " + xpdmFileObject);
                return;
            }
            if (validation.isSkipped(xpdmFileObject)) {
                IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
                IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
                report.importSkipDocumentUpdate(session, parentRevision, document, null);
                LOG.debug( "skipping FileMetaupdate for " + xpdmFileObject);
                return;
            }

            if (xpdmFileObject == null) {
                LOG.warn("(xpdmFileObject==null)");
                throw new ImportPdmException("Required Xpdm File Object is null.");
            }

            // processFileObjectLock must have mapped a document for this file object; without one
            // the import stops.
            IPdmModelObject document = xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());

            if (document == null) {
                LOG.error("not converted " + xpdmFileObject);
                throw new ImportPdmException("Failed to get the required Dataset: " + xpdmFileObject);
            }
            String documentType = document.getType();
            String documentSubtype = PdmSystem.getInstance().getDocumentSubtypeValue(session, document);
            String documentId = PdmSystem.getInstance().getDocumentIdValue(session, document);
            // Document properties and forms are written only for objects not yet processed.
            if (!processedIds.contains(xpdmFileObject.getInternalId())) {
                updateDocumentProperties(document, xpdmFileObject, xpdmParentObj);
                updateCustomFormProperties(document, xpdmFileObject, false, null);
            }

            FileRef xpdmFileRef = xpdmFileObject.getFileRef();
            Long sizeOnDisk = null;
            IPdmModelObject parentRevision = xpdmTcMopMap.getRevision(session, parentRevisionExternalId);
            IPdmModelObject part = PdmSystem.getInstance().getPartForRevision(session, parentRevision);
            // The flag passed in as isDelta decides, here and below, whether the format is taken
            // from the file reference or from the object type, and whether file dates and names
            // are recorded.
            PdmDocInfo docInfo = getDocumentFileFormat(xpdmFileRef, parentRevisionExternalId, xpdmFileObject, isDelta);
            String sourceExternalId = xpdmFileObject.getId();
            String xpdmFileObjectFormatString = getFileExtension(xpdmFileRef, xpdmFileObject, isDelta);
            String fileName = null;

            if (!validation.isSkipped(xpdmFileObject) && !processedIds.contains(xpdmFileObject.getInternalId())) {
                if (xpdmFileRef == null) {
                    LOG.debug("handling FileObject " + xpdmFileObject + " without fileRef");
                } else {
                    // A file reference whose format has no document settings stops the import with
                    // a configuration error.
                    if (docInfo == null) {
                        LOG.warn("not converted " + xpdmFileObject);
                        throw new XciConfigException("No" + " dataset file format found for format [" + xpdmFileObjectFormatString + "]");
                    }
                    File file = null;
                    String pdmRefType = docInfo.getPdmRefType();
                    // prepareFileName returns the file reference's file name and, on the
                    // TEAMCENTER system type, first removes a stored file with another name from
                    // the document.
                    String fileNameToSet = prepareFileName(document, documentId, xpdmFileRef, pdmRefType);
                    // The source file is copied into the temporary directory under that name, and
                    // its size starts the total recorded for the document.
                    file = getUploadFile(xpdmFileRef.getFileName(), fileNameToSet);
                    sizeOnDisk = Long.valueOf(file.length());
                    fileName = file.getName();
                    UploadInfo uploadInfo = new UploadInfo(document, xpdmFileObject, file.getAbsolutePath(), pdmRefType);
                    if (!uploadItems.contains(uploadInfo)) {
                        uploadItems.add(uploadInfo);
                    }
                    // Document objects may carry extra files; each is queued with the main
                    // reference type when its format equals the main format, and otherwise with
                    // the type configured for its extension in the document settings.
                    if (xpdmFileObject instanceof XpdmDocumentObject) {
                        // Upload extra file refs
                        try {
                            FileRef[] extraFileRefs = ((XpdmDocumentObject) xpdmFileObject).getExtraFileRefs();
                            if (extraFileRefs != null && extraFileRefs.length > 0) {
                                for (FileRef extraFileRef : extraFileRefs) {
                                    String refType;
                                    String suffix = extraFileRef.getFormat().getContent();
                                    if (xpdmFileObjectFormatString.equals(suffix)) {
                                        refType = pdmRefType;
                                    } else {
                                        refType = getNamedReferenceType(docInfo, suffix, pdmRefType);
                                    }
                                    String extraFileRefName = extraFileRef.getName();
                                    File extraFile = getUploadFile(extraFileRef.getFileName(), extraFileRefName);
                                    sizeOnDisk += extraFile.length();
                                    UploadInfo extraFileUploadInfo = new UploadInfo(document, null, extraFile.getAbsolutePath(), refType);
                                    if (!uploadItems.contains(extraFileUploadInfo)) {
                                        uploadItems.add(extraFileUploadInfo);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            LOG.error(ex.getMessage());
                            report.addTransactionFailMessages(ex);
                        }
                    }
                }
                // The DB row records the document's last modification date in PDM; the file's own
                // date and original name are recorded only when the flag is false.
                Date lastModDate = new DateUtil().parseDate(PdmSystem.getInstance().getLastModDateValue(session, document));
                Date fileLastModDate = null;
                String originalName = null;
                if (!isDelta && !validation.isSkipped(xpdmFileObject)) {
                    fileLastModDate = new DateUtil().parseDate(xpdmFileObject.getTimeModified());
                }
                if (xpdmFileRef != null && !isDelta && !validation.isSkipped(xpdmFileObject)) {
                    originalName = xpdmFileRef.getName();
                }
                String vplmType = null;
                String minorRevision = null;
                String majorRevision = null;
                if (xpdmFileObject.getCustomAttrs() != null) {
                    if (xpdmFileObject.getCustomAttrs().containsKey("VPLMtyp")) {
                        vplmType = xpdmFileObject.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MinorRevision")) {
                        minorRevision = xpdmFileObject.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRevision = xpdmFileObject.getCustomAttrs().getValue("MajorRevision");
                    }
                }

                // The revision index is stored as a short and left null when empty; a non-numeric
                // value throws a NumberFormatException.
                Short sRevisionIndex = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionIndex()) ?
                        null : Short.parseShort(xpdmFileObject.getRevisionIndex());
                String revisionFamilyId = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionFamilyId()) ?
                        null : xpdmFileObject.getRevisionFamilyId();

                // The major revision from the custom attributes is stored when present, otherwise
                // the revision name.
                context.getCachedDBAdapter().getDocument().storeDocument(
                        xpdmFileObject.getUniqueId().getExternalId(), part.getUid(), parentRevision.getUid(), document.getUid(),
                        documentId, documentType, documentSubtype,
                        lastModDate, revisionFamilyId, sRevisionIndex, fileLastModDate, sizeOnDisk, false, vplmType,
                        majorRevision != null ? majorRevision : xpdmFileObject.getRevisionName(), minorRevision, sourceExternalId, originalName, null);

                context.getCachedDBAdapter().getExist().storeExistence(xpdmFileObject.getUniqueId().getExternalId(), true,
                        null, null, null);
            } else {
                LOG.debug("Skipping update of [" + xpdmFileObject + "]");
            }

            // Any format other than CATProduct, compared case-insensitively, marks the owner
            // revision as having geometry or a drawing, which blocks the empty structure element
            // for it. For example, CATPart marks it and CATProduct does not.
            if (parentRevision != null && xpdmFileObjectFormatString != null) {
                if (xpdmFileObjectFormatString != null && !xpdmFileObjectFormatString.equalsIgnoreCase("catproduct")) {
                    itemRevUidsWithGeoOrDrawing.add(parentRevision.getUid());
                }
            }

            // Only aggregations and products link their document to the owner revision here;
            // instances are linked in processFileInstMetaUpdate.
            if ((xpdmFileObject instanceof Rep3DAggr || xpdmFileObject instanceof DrawingAggr || xpdmFileObject instanceof Product) && !validation.isSkipped(xpdmFileObject)) {
                // XtUtil decides from the document, the file object, the document and the V6 file
                // type settings whether the link is a plain relation or an auxiliary one.
                boolean auxFlag = XtUtil.getAuxFlag(document, xpdmFileObject, this.sourceXpdmXml, context.getGeneralSettings().getConversion().getV6PdmFileType());
                String relationName = docInfo.getPdmDocRelation();
                if (!auxFlag) {
                    // A missing plain relation is created and recorded for rollback; an existing
                    // one, or a missing owner revision, is only reported as updated.
                    if (parentRevision != null && !relationExists(parentRevision, document, relationName)) {
                        if (PdmSystem.getInstance().createRelation(session, parentRevision, document, relationName) != null) {
                            this.createdRelations.add(new RelationData(parentRevision, document, relationName));
                            report.importCreatedGrmRelation(session, parentRevision, document, relationName);
                        }
                    } else {
                        report.importUpdatedGrmRelation(session, parentRevision, document, relationName);
                    }
                } else {
                    PdmSystem.getInstance().createOrUpdateAuxRelation(session, parentRevision, document, relationName);
                    report.importCreateUpdatedAuxRelation(session, parentRevision, document, relationName);
                    // Auxiliary relations of aggregations are named by the file object's id plus
                    // ".1", for example R42.1 for id R42, which is the same key
                    // removeNonExistingAuxDocuments uses for documents to keep.
                    auxInfos.addInfo(parentRevision, document, relationName, xpdmFileObject.getId() + ".1");
                }
            } else {
                LOG.debug("Skipping relation update of [" + xpdmFileObject + "]");
            }
            // Additional formats are handled here for aggregations only; a product's formats are
            // handled by the caller.
            if ((xpdmFileObject instanceof Rep3DAggr || xpdmFileObject instanceof DrawingAggr) && !validation.isSkipped(xpdmFileObject) && !processedIds.contains(xpdmFileObject.getInternalId())) {
                handleFormats(xpdmParentObj, document, xpdmFileObject, fileName);
            }

        } catch (IOException | PdmException e) {
            String message = "updating " + xpdmFileObject + " failed - " + e.getMessage();
            LOG.error(message);
            throw new ImportPdmException(message, e);
        } finally {
            Tasklogger.endFunction(timedFunc);
        }
    }


    /**
     * Records the instance of a shared file object: a DB row for the instance, a mark for
     * drawings, the plain or auxiliary relation from the owning revision to the document, and the
     * additional formats. The flag passed as aux is the same flag processFileMetaUpdate uses to
     * decide how the format is derived.
     */
    private void processFileInstMetaUpdate(XpdmFileObject xpdmFileObject, XpdmInstObject xpdmInstObject, String xpdmRevisionId,
            boolean aux, IPdmModelObject rev, XtAuxInfos xtAuxInfos) throws ImportPdmException, PdmException {

        final String methodName = "XtConverter.processFileMetaUpdate";
        Tasklogger.startFunction(methodName);

        try {
            // invalid call?
            if (xpdmInstObject == null) {
                // Called for aggregations too, with a null instance; for them there is nothing to
                // record here.
                return;
            }

            if (xpdmFileObject == null) {
                LOG.warn("(xpdmFileObject==null)");
                throw new ImportPdmException("Required Xpdm File Object is null.");
            }

            // retrieve refered pdm doc
            IPdmModelObject pdmDoc = this.xpdmTcMopMap.getDocument(session, xpdmFileObject.getInternalId());
            // processFileObjectLock must have mapped a document for the instanced file object.
            if (pdmDoc == null) {
                LOG.error("not converted " + xpdmFileObject);
                throw new ImportPdmException("Failed to get the required Dataset: " + xpdmFileObject);
            }

            final String docType = pdmDoc.getType();
            final String docName = PdmSystem.getInstance().getObjectNameValue(session, pdmDoc);

            FileRef fileRef = xpdmFileObject.getFileRef();

            // retrieve refered pdm part revision
            IPdmModelObject pdmRev = this.xpdmTcMopMap.getRevision(session, xpdmRevisionId);

            String pdmPartNumber = PdmSystem.getInstance().getPartIdValue(session, pdmRev);
            String pdmRevId = PdmSystem.getInstance().getRevisionIdValue(session, pdmRev);
            PdmDocInfo pdmDocInfo = getDocumentFileFormat(fileRef, xpdmRevisionId, xpdmFileObject, aux);

            final String revisionName = xpdmFileObject.getRevisionName();
            final String fileId = xpdmFileObject.getId();
            String fileFormat = getFileExtension(fileRef, xpdmFileObject, aux);
            String fileName = null;

            //get revisionFamilyId
            if (!validation.isSkipped(xpdmInstObject)) {
                // insert refered pdm part revision dataset
                String rfid = null;
                // The owner product's revision family and index are stored with the instance row;
                // without an owner product the family stays null and the index 1.
                int revIndex = 1;
                String vplmType = null;
                Product xpdmItemRev = this.sourceXpdmXml.get(Product.class, xpdmRevisionId);
                if (xpdmItemRev != null) {
                    rfid = xpdmItemRev.getRevisionFamilyId();
                    revIndex = Integer.parseInt(xpdmItemRev.getRevisionIndex());
                }
                if (xpdmInstObject.getCustomAttrs() != null
                        && xpdmInstObject.getCustomAttrs().containsKey("VPLMtyp")) {
                    vplmType = xpdmInstObject.getCustomAttrs().getValue("VPLMtyp");
                }
                Date lastModified = new DateUtil().parseDate(xpdmInstObject.getTimeModified());
                String datasetId = xpdmInstObject.getUniqueId().getExternalId();
                // The row links the instance's external id to the owner's part number, revision id
                // and UID, the document's UID, name and type, the owner's revision family and
                // index, the instance's VPLMtyp and modification date, and the file object's id
                // and revision name.
                this.context.getCachedDBAdapter().getDocumentInstance().storeDatasetInstance(datasetId, pdmPartNumber, pdmRevId, pdmRev.getUid(), pdmDoc.getUid(), docName, docType, Boolean.FALSE, rfid, revIndex, vplmType, lastModified, fileId, revisionName, xpdmInstObject.getId());
            } else {
                LOG.debug("Skipping update of [" + xpdmInstObject + "]");
            }

            // remember revisions that have a drawing
            if (pdmRev != null && fileFormat != null && fileFormat != null && fileFormat.equalsIgnoreCase("catdrawing")) {
                // add the pdmRev.getUid() to the list for drawing geometry processing
                this.itemRevUidsWithGeoOrDrawing.add(pdmRev.getUid());
            }

            // insert new pdm structure
            if (!this.validation.isSkipped(xpdmInstObject)) {
                //add relation to pdm
                boolean updateAux = XtUtil.getAuxFlag(pdmDoc, xpdmFileObject, this.sourceXpdmXml, this.context.getGeneralSettings().getConversion().getV6PdmFileType());
                // Uses the same relation rule as processFileMetaUpdate, except that a missing
                // owner revision is only reported and the auxiliary relation is named by the
                // instance id without a suffix.
                String relation = pdmDocInfo.getPdmDocRelation();
                if (!updateAux) {
                    //create revision document relation
                    if (pdmRev == null || this.relationExists(pdmRev, pdmDoc, relation)) {
                        this.report.importUpdatedGrmRelation(this.session, pdmRev, pdmDoc, relation);
                    } else {
                        if (PdmSystem.getInstance().createRelation(session, pdmRev, pdmDoc, relation) != null) {
                            this.createdRelations.add(new RelationData(pdmRev, pdmDoc, relation));
                            this.report.importCreatedGrmRelation(this.session, pdmRev, pdmDoc, relation);
                        }
                    }
                } else {
                    //add aux relation
                    PdmSystem.getInstance().createOrUpdateAuxRelation(session, pdmRev, pdmDoc, relation);
                    // The instance id used as name is the key removeNonExistingAuxDocuments uses
                    // for documents kept through an instance.
                    this.report.importCreateUpdatedAuxRelation(this.session, pdmRev, pdmDoc, relation);
                    // store the aux relations for later processing
                    xtAuxInfos.addInfo(pdmRev, pdmDoc, relation, xpdmInstObject.getId());
                }
            } else {
                LOG.debug("Skipping relation update of [" + xpdmInstObject + "] [" + xpdmFileObject + "]");
            }
            // Formats are handled again for each instance of a file object that is neither skipped
            // nor processed.
            if (!this.validation.isSkipped(xpdmFileObject) && !this.processedIds.contains(xpdmFileObject.getInternalId())) {
                /*
                * handle additional formats if they are available.
                 */
                handleFormats(rev, pdmDoc, xpdmFileObject, fileName);
            }

        } catch (Exception e) {
            // Any exception, runtime ones included, is wrapped into an ImportPdmException with the
            // instance in its message.
            String msg = "updating " + xpdmInstObject + " failed - " + e.getMessage();
            LOG.error(msg);
            throw new ImportPdmException(msg, e);
        } finally {
            // end current task
            Tasklogger.endFunction(methodName);
        }
    }



    /*
    * Handles the additional formats listed in the custom attributes of a file object
    */
    private void handleFormats(IPdmModelObject part, IPdmModelObject docRev, XpdmFileObject xpdmFileObject, String baseV6GeoFileName) {
        final String methodName = "XtConverter.handleFormats";
        Tasklogger.startFunction(methodName);

        try {
            // Both custom attributes XCI_FORMAT and XCI_FORMAT_FILE must exist, and an owner
            // revision must be known; otherwise there is nothing to do.
            if (!xpdmFileObject.getCustomAttrs().containsKey("XCI_FORMAT_FILE")
                    || !xpdmFileObject.getCustomAttrs().containsKey("XCI_FORMAT")) {
                return;
            }
            if (part == null) {
                return;
            }

            // get format
            String[] formats = xpdmFileObject.getCustomAttrs().getValueArray("XCI_FORMAT");
            String[] formatFiles = xpdmFileObject.getCustomAttrs().getValueArray("XCI_FORMAT_FILE");

            if (formats == null || formatFiles == null) {
                return;
            }
            // Formats and files are paired by index and extra entries of the longer array are
            // ignored. For example, three formats with two files handle only the first two pairs.
            for (int i = 0; i < formats.length && i < formatFiles.length; i++) {
                // handle each format file
                boolean isAux = XtUtil.getAuxFlag(docRev, xpdmFileObject, this.sourceXpdmXml, this.context.getGeneralSettings().getConversion().getV6PdmFileType());
                // Each pair is handled on its own and handleFormatForGeometry catches its own
                // errors, so one failing format does not stop the others.
                handleFormatForGeometry(part, docRev, formatFiles[i], baseV6GeoFileName, formats[i], xpdmFileObject, isAux);
            }
        } finally {
            // End current task
            Tasklogger.endFunction(methodName);
        }


    }


    /**
     * Creates or updates the document for one additional format file of a file object, uploads the
     * file into it, links it to the revision and records it in the DB under the file object's
     * external id plus "_" and the format.
     */
    private void handleFormatForGeometry(IPdmModelObject part, IPdmModelObject doc, String formatFile, String baseV6GeoFileName, String format, XpdmFileObject xpdmFileObject, boolean isAux) {

        final String methodName = "XtConverter.handleFormatForGeometry";
        Tasklogger.startFunction(methodName);
        try {
            // Defaults for the relation, document type and reference type per system type; on
            // TEAMCENTER only the listed formats get defaults, any other format keeps "na" unless
            // the settings below set values.
            String formatDocumentRelation = "na";
            String formatDocumentType = "na";
            String formatReferenceType = "na";
            String extensionForPdmFile = FileUtil.getExtensionFromFileName(formatFile);
            boolean removeOrigFileExtensionForPdm = false;
            boolean useOrigFileNameForPdm = false;
            boolean useOrigFileNameForDocumentName = false;
            // Classifies the file object so the settings loop can prefer an import format
            // configured for this kind of object; Rep3D is tested first, then Drawing, then
            // Product.
            V6PdmType xciFileType = null;
            if (xpdmFileObject instanceof Rep3D) {
                xciFileType = V6PdmType.REP_3_D;
            } else if (xpdmFileObject instanceof Drawing) {
                xciFileType = V6PdmType.DRAWING;
            } else if (xpdmFileObject instanceof Product) {
                xciFileType = V6PdmType.PRODUCT;
            }
            if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                if ("JT".equals(format) || "JT_COMFOX".equals(format)) {
                    formatDocumentRelation = "IMAN_Rendering";
                    formatDocumentType = "DirectModel";
                    formatReferenceType = "JTPART";
                } else if ("JPEG".equals(format) || "TIFF".equals(format) || "PNG".equals(format)) {
                    formatDocumentRelation = "IMAN_Rendering";
                    formatDocumentType = "Image";
                    formatReferenceType = "Image";
                }
            } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
                formatDocumentRelation = "Part CAD";
                formatDocumentType = "CAD";
                formatReferenceType = "CADFiles";
            } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
                formatDocumentRelation = "documents";
                formatDocumentType = "document";
                formatReferenceType = "primary_file";
            }

            // get the import format info from general settings for PDM conversion
            Conversion conversion = this.context.getGeneralSettings().getConversion();
            Conversion.V6PdmFileType v6PdmFileType = conversion.getV6PdmFileType();
            if (v6PdmFileType != null) {
                List<PdmDocInfo> importFormats = v6PdmFileType.getImportFormat();

                if (importFormats != null && importFormats.size() > 0) {
                    // take the properties from the matching import formats; a match of the file type ends the search
                    for (PdmDocInfo pdmDocInfo : importFormats) {
                        if (pdmDocInfo == null) {
                            continue;
                        }
                        String importFormat = pdmDocInfo.getFileFormat();
                        V6PdmType v6PdmType = pdmDocInfo.getV6PdmType();

                        // Every import format whose format name matches case-insensitively
                        // overrides the values, and the loop stops at the first match whose V6
                        // type equals the file object's type; without such a match the last
                        // matching entry wins.
                        if (importFormat != null && importFormat.equalsIgnoreCase(format)) {
                            String fileExtensionForPdm = pdmDocInfo.getFileExtensionForPdm();
                            // A configured extension replaces the one taken from the format file
                            // name only when it is not blank.
                            extensionForPdmFile = fileExtensionForPdm != null && fileExtensionForPdm.trim().length() > 0 ? fileExtensionForPdm : extensionForPdmFile;
                            removeOrigFileExtensionForPdm = pdmDocInfo.isRemoveOrigExtensionForPdm();
                            useOrigFileNameForPdm = pdmDocInfo.isUseOrigFileNameForPdm();
                            useOrigFileNameForDocumentName = pdmDocInfo.isUseOrigFileNameForDocumentName();
                            formatDocumentRelation = pdmDocInfo.getPdmDocRelation();
                            formatDocumentType = pdmDocInfo.getPdmDocType();
                            // For auxiliary documents a configured auxiliary document type
                            // replaces the main document type.
                            if (isAux) {
                                String pdmDocTypeAux = pdmDocInfo.getPdmDocAuxType();

                                if (!StringUtil.isNullOrEmpty(pdmDocTypeAux)) {
                                    formatDocumentType = pdmDocTypeAux;
                                }
                            }
                            formatReferenceType = pdmDocInfo.getPdmRefType();

                            // if xciFileType is in importFormats found within importFormat, take it as match
                            if (v6PdmType != null && xciFileType != null && v6PdmType.equals(xciFileType)) {
                                LOG.debug("found matching importFormat [" + format + "] for type " + xciFileType.value());
                                break;
                            } else {
                                LOG.debug("found importFormat [" + format + "]");
                            }
                        }
                    }
                }
            }

            // Checked after the settings loop; without a revision the format cannot be linked, so
            // nothing else happens.
            if (part == null) {
                LOG.warn("Could not handle Format: "
                        + "revision is null");
                return;
            }

            File uploadFile = null;
            try {
                // The upload name is the format file name as given when the settings ask for the
                // original name; otherwise it is built from the main file's name or, without one,
                // by the naming customization.
                String uploadFileName = formatFile;

                // build the upload file name unless the original file name is used
                if (!useOrigFileNameForPdm) {
                    // Get original file name from the file reference if it is not given
                    if (baseV6GeoFileName == null) {
                        FileRef fileRef = xpdmFileObject.getFileRef();
                        if (fileRef != null) {
                            baseV6GeoFileName = fileRef.getName();
                        }
                    }
                    if (baseV6GeoFileName == null) {
                        try {
                            uploadFileName = this.documentNaming.buildDefaultPdmDocumentFileName(session, part, doc, extensionForPdmFile);
                        } catch (PdmException e) {
                            LOG.error("Failed to build file name: " + e.getMessage());
                        }
                    } else {
                        // The extension is appended to the base name, after
                        // FileUtil.getFileNameOnly when the original extension is to be removed.
                        // For example, base bracket.CATPart with extension jt becomes
                        // bracket.CATPart.jt when the extension is kept.
                        if (removeOrigFileExtensionForPdm) {
                            uploadFileName = FileUtil.getFileNameOnly(baseV6GeoFileName) + "." + extensionForPdmFile;
                        } else {
                            uploadFileName = baseV6GeoFileName + "." + extensionForPdmFile;
                        }
                    }
                }
                // The format file is copied into the temporary directory under the upload name; a
                // copy failure is only logged and ends in the readability check below.
                uploadFile = getUploadFile(formatFile, uploadFileName);
            } catch (IOException e) {
                LOG.error("Failed to get the Format upload file: " + e.getMessage());
            }
            // An unreadable or missing copy is reported as a message and the format is skipped
            // without failing the import.
            if (uploadFile == null || !uploadFile.canRead()) {
                String msg = "Could not handle Format: "
                        + "Cannot read " + formatFile;
                LOG.warn(msg);
                this.report.getMessages().add(msg);
                return;
            }

            try {
                // create or update document
                String drUniqueIdValue = xpdmFileObject.getId();
                String drRevisionNameValue = xpdmFileObject.getRevisionName();
                String drNameValue = xpdmFileObject.getName();
                String drExternalId = xpdmFileObject.getUniqueId().getExternalId();
                // The format document is keyed by the file object's external id plus "_" and the
                // format, for example X1_JT, in the DB rows and in the customization lookup;
                // isChildDocumentOf builds the same key when it decides which documents to keep.
                String drExternalIdWithFormat = drExternalId + "_" + format;
                Boolean isPart = null;
                if (xpdmFileObject instanceof Product) {
                    Product product = (Product) xpdmFileObject;
                    isPart = product.is3DPart();
                }
                String docSubType = PdmSystem.getInstance().getDocumentSubtype(formatDocumentType, extensionForPdmFile, xpdmFileObject.getCustomAttrs(), isPart);
                // document name: the original file name or one built for the representation
                String formatDocumentName;
                // The document name is either the format file's own name or the name built for
                // this representation from the main document and the revision.
                if (useOrigFileNameForDocumentName) {
                    String URLFileName = FileUtil.getFileNameOnly(formatFile);
                    LOG.debug("using Original FileName for Document name: " + URLFileName);
                    formatDocumentName = URLFileName;
                } else {
                    formatDocumentName = XtUtil.getFormatDocumentNameForRepresentation(this.context.getPdmSession(), this.context.getCachedDBAdapter(), doc, drUniqueIdValue, drRevisionNameValue, drExternalIdWithFormat, part, formatDocumentType, docSubType, formatDocumentRelation, new ArrayList<>(), false, xpdmFileObject.getFileRef().getFileName());
                }
                String formatDocumentTitle = this.documentNaming.getPdmDocumentTitle(session, drNameValue, part, formatDocumentName, drUniqueIdValue, formatDocumentType, docSubType, false);
                // A revision stored in the DB for this format document is reused; only without one
                // is it mapped from the file object's revision by the customization.
                String searchRevisionValue = XtUtil.getFormatDocumentRevisionFromDB(this.context.getPdmSession(), this.context.getCachedDBAdapter(), drExternalIdWithFormat, drExternalId, formatDocumentName, formatDocumentType, docSubType);
                if (StringUtil.isNullOrEmpty(searchRevisionValue)) {
                    // no revision in the DB: map it from the revision of the file object
                    searchRevisionValue = this.revisionMappingHandler.getDocumentRevisionID(this.session, xpdmFileObject, xpdmFileObject.getRevisionFamilyId(), xpdmFileObject.getRevisionIndex(), formatDocumentName, formatDocumentType, docSubType, null);
                }

                // The customization gets the first chance to name the document to update; when it
                // does, the search revision is cleared because it is not needed for the PDM
                // lookup.
                IPdmModelObject formatDocument = this.functionHandler.getPdmDocumentForUpdate(this.session, drExternalIdWithFormat, formatDocumentName, formatDocumentType, docSubType, xpdmFileObject, null, null, false, searchRevisionValue);

                if (formatDocument != null) {
                    LOG.debug("using document from getPdmDocumentForUpdate customization [" + formatDocument + "]");
                    searchRevisionValue = "";
                } else {
                    // Otherwise the PDM system finds or supplies the document from the revision,
                    // main document, names, types, format and the properties stored in the DB, and
                    // may return null.
                    Map formatDocumentPropsFromDB = this.context.getCachedDBAdapter().getDocument().getDocInfoForTypeName(formatDocumentType, formatDocumentName);

                    //get document - may return null
                    formatDocument = PdmSystem.getInstance().getDocumentForFormat(this.session, part, doc, formatDocumentName, formatDocumentTitle, formatDocumentRelation, formatDocumentType, docSubType, formatReferenceType, format, xpdmFileObject, searchRevisionValue, formatDocumentPropsFromDB);
                    LOG.debug("using document from getDocumentForFormat [" + formatDocument + "]");
                }

                if (formatDocument != null) {
                    // The UID is appended to FORMAT_DOC_UIDS on the file object, which
                    // isChildDocumentOf checks so documents linked through formats are not removed
                    // as foreign.
                    xpdmFileObject.getCustomAttrs().appendValueToStringArray("FORMAT_DOC_UIDS", formatDocument.getUid());
                }
                // Without a main document, the format document is mapped as the file object's
                // document.
                if (doc == null) {
                    this.xpdmTcMopMap.addDocument(xpdmFileObject.getInternalId(), formatDocument);
                }
                // A released format document is left untouched and the skip is reported as a
                // message.
                if (formatDocument != null && XtUtil.hasReleaseStatus(this.session, formatDocument)) {
                    String msg = "Skipping format document handling for released document [" + formatDocument + "]";
                    LOG.info(msg);
                    this.report.getMessages().add(msg);
                    return;
                }
                // A format document other than the main document is reported as created, recorded
                // for rollback, linked to the revision if the relation is missing, and checked out
                // right away rather than in a bulk call, keeping the working copy.
                if (formatDocument != null && !formatDocument.equals(doc)) {
                    this.report.importCreateDocument(this.session, formatDocument);
                    this.createdObjects.add(formatDocument);

                    if (!this.relationExists(part, formatDocument, formatDocumentRelation)) {
                        if (PdmSystem.getInstance().createRelation(session, part, formatDocument, formatDocumentRelation) != null) {
                            this.createdRelations.add(new RelationData(part, formatDocument, formatDocumentRelation));
                            this.report.importCreatedGrmRelation(this.session, part, formatDocument, formatDocumentRelation);
                        }
                    }

                    if (!PdmSystem.getInstance().isCheckedOutBySessionUser(session, formatDocument)) {
                        IPdmModelObject[] result = PdmSystem.getInstance().checkout(session, "", "checked out by XCI", new IPdmModelObject[] { formatDocument });
                        if (result != null && result[0] != null) {
                            if (!checkedOutObjects.contains(result[0])) {
                                checkedOutObjects.add(result[0]);
                            }
                            formatDocument = result[0];
                        }
                    } else if (!checkedOutObjects.contains(formatDocument)) {
                        checkedOutObjects.add(formatDocument);
                    }

                } else if (formatDocument == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Could not get document from getDocumentForFormat, please check your settings: ");
                    sb.append("revision: ").append(part);
                    sb.append(", document: ").append(doc);
                    sb.append(", documentName: ").append(formatDocumentName);
                    sb.append(", formatDocumentRelation: ").append(formatDocumentRelation);
                    sb.append(", formatDocumentType: ").append(formatDocumentType);
                    sb.append(", formatDocumentSubType: ").append(docSubType);
                    sb.append(", formatReferenceType: ").append(formatReferenceType);
                    sb.append(", format: ").append(format);
                    sb.append(", xpdmFileObject: ").append(xpdmFileObject);
                    sb.append(", searchRevisionValue: ").append(searchRevisionValue);
                    String msg = sb.toString();
                    LOG.error(msg);
                    this.report.getMessages().add(msg);
                    return;
                } else {
                    // The format document equals the main document, so only its use for this
                    // format is reported.
                    this.report.useDocumentForFormat(this.session, formatDocument, format);
                }

                // update document props and custom attributes
                this.updateDocumentProperties(formatDocument, xpdmFileObject, part);
                this.updateCustomFormProperties(formatDocument, xpdmFileObject, false, null);

                // Before uploading, stored files of the reference type are removed: on TEAMCENTER
                // each file whose original name differs from the upload file's name, on ARAS and
                // CIMDB through one call that keeps the upload file's name.
                if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                    //need to delete the previously added files
                    IPdmModelObject[] pdmFiles = PdmSystem.getInstance().getDocumentFiles(session, formatDocument, formatReferenceType);
                    if (pdmFiles != null) {
                        for (IPdmModelObject pfile : pdmFiles) {
                            String fname = PdmSystem.getInstance().getOriginalFileNameValue(session, pfile);
                            if (!fname.equals(uploadFile.getName())) {
                                // remove files with another name
                                PdmSystem.getInstance().removeFileFromDocument(session, formatDocument, pfile, formatReferenceType);
                            }
                        }
                    }
                } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.ARAS)) {
                    PdmSystem.getInstance().removeAllFilesFromDocument(session, formatDocument, formatReferenceType, uploadFile.getName());
                } else if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.CIMDB)) {
                    PdmSystem.getInstance().removeAllFilesFromDocument(session, formatDocument, formatReferenceType, uploadFile.getName());
                }

                // store upload item
                UploadInfo uploadItem = new UploadInfo(formatDocument, xpdmFileObject, uploadFile.getAbsolutePath(), formatReferenceType);
                if (!this.uploadItems.contains(uploadItem)) {
                    this.uploadItems.add(uploadItem);
                }
                // type and revision info from the custom attributes
                String vplmType = null;
                String minorRev = null;
                String majorRev = null;
                if (xpdmFileObject.getCustomAttrs() != null) {
                    if (xpdmFileObject.getCustomAttrs().containsKey("VPLMtyp")) {
                        vplmType = xpdmFileObject.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MinorRevision")) {
                        minorRev = xpdmFileObject.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (xpdmFileObject.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRev = xpdmFileObject.getCustomAttrs().getValue("MajorRevision");
                    }
                }
                // The DB row stores the part and revision UIDs, the document, its names and types,
                // the last modification dates in PDM and in XPDM, the file size and name, and the
                // format; the existing row is looked up only for a debug message.
                if (formatDocument != null) {
                    Document.DocumentData[] docdata = this.context.getCachedDBAdapter().getDocument().get(new String[]{drExternalIdWithFormat});
                    if (docdata != null && docdata[0] != null) {
                        LOG.debug("formatDocument is in DB [" + drExternalIdWithFormat + "]");
                    }
                    Short revIndex = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionIndex()) ? null : Short.parseShort(xpdmFileObject.getRevisionIndex());
                    String rfId = StringUtil.isNullOrEmpty(xpdmFileObject.getRevisionFamilyId()) ? null : xpdmFileObject.getRevisionFamilyId();
                    String rev = null;
                    String part1 = null;

                    if (part != null) {
                        rev = part.getUid();
                        IPdmModelObject piRev = PdmSystem.getInstance().getPartForRevision(this.session, part);
                        if (piRev != null) {
                            part1 = piRev.getUid();
                        }
                    }

                    Date lastModified = new DateUtil().parseDate(PdmSystem.getInstance().getLastModDateValue(this.session, formatDocument));
                    final long fileSize = uploadFile.length();
                    Date geoRefTimestamp = new DateUtil().parseDate(xpdmFileObject.getTimeModified());
                    //add document from representations
                    this.context.getCachedDBAdapter().getDocument().storeDocument(drExternalIdWithFormat,
                                                                                  part1,
                                                                                  rev,
                                                                                  formatDocument.getUid(),
                                                                                  formatDocumentName,
                                                                                  formatDocumentType,
                                                                                  docSubType,
                                                                                  lastModified,
                                                                                  rfId,
                                                                                  revIndex,
                                                                                  geoRefTimestamp,
                                                                                  fileSize,
                                                                                  Boolean.FALSE,
                                                                                  vplmType,
                                                                                  majorRev == null ? xpdmFileObject.getRevisionName() : majorRev,
                                                                                  minorRev,
                                                                                  xpdmFileObject.getId(),
                                                                                  uploadFile.getName(),
                                                                                  format);
                    this.context.getCachedDBAdapter().getExist().storeExistence(drExternalIdWithFormat, true, null, null, null);
                }
            } catch (Exception e) {
                String msg = "Could not handle " + format;
                LOG.error(msg, e);
                this.report.getMessages().add(msg + ": " + e.getMessage());
            }
        } finally {
            // end current task
            Tasklogger.endFunction(methodName);
        }

    }

    
    /**
     * Copies the source file into the temporary directory under the new name and returns the copy;
     * an absolute path is copied directly, a relative one is resolved below bulkPath first. For
     * example, geo/a.CATPart with bulkPath /in is read from /in/geo/a.CATPart.
     */
    private File getUploadFile(String xpdmFileName, String newFileName) throws IOException {
        final String functionName = "XtConverter.getUploadFile";
        Tasklogger.startFunction(functionName);
        
        try {
            File uploadFile = null;
            File xpdmFile = new File(xpdmFileName);
            if (xpdmFile.isAbsolute()) {
                LOG.debug("copying absolute file '" + xpdmFile + "' for upload");
                uploadFile =
                        FileUtil.copyTo(xpdmFile, tmpDirectory.getAbsolutePath(), newFileName);
            } else {
                LOG.debug("copying relative file '" + bulkPath + "'/'" + xpdmFile + "' for upload");
                uploadFile = FileUtil.copyTo(new File(bulkPath, xpdmFileName), tmpDirectory.getAbsolutePath(), newFileName);
            }
            return uploadFile;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    /**
     * Returns the file reference's file name and only changes PDM on the TEAMCENTER system type,
     * where a stored file of the reference type under another name is removed from the document so
     * the upload replaces it.
     */
    private String prepareFileName(IPdmModelObject documentBvr, String oldName, FileRef fRef, String referenceType) throws PdmException {
        final String functionName = "XtConverter.prepareFileName";
        Tasklogger.startFunction(functionName);
        
        try {
            String fileName = fRef.getFileName();
            
            if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                // delete existing file
                String oldFileName= PdmSystem.getInstance().getDocumentFileName(session, documentBvr, referenceType, fileName);
                if(oldFileName != null && !oldFileName.equals(fileName)){
                    // remove file from TC References
                    PdmSystem.getInstance().removeAllFilesFromDocument(session, documentBvr, referenceType, oldFileName);
                    
                }
            }
            
            return fileName;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    /**
     * update all datasets with new file versions.
     * @throws com.caltelix.xci.exceptions.ImportPdmException 
     */
    private void processFileUpdate() throws ImportPdmException {
        // The chunk size comes from the admin PDM settings when present, otherwise from the
        // default constant.
        final String functionName = "XtConverter.processFileUpdate";
        Tasklogger.startFunction(functionName);
        
        try {
            int chunkSize;
            if(context.getAdminSettings().getPdm() != null){
                chunkSize = context.getAdminSettings().getPdm().getFileUploadChunkSize();
            } else {
                chunkSize = com.caltelix.xci.settings.admin.Pdm.DEFAULT_FILEUPLOADCHUNKSIZE;
            }
            
            // One bulk upload of every queued file; a failure becomes an ImportPdmException and
            // triggers the rollback in convert.
            PdmSystem.getInstance().uploadBulkData(session, uploadItems, chunkSize);
            report.importUploadFiles(session, uploadItems);
        } catch (PdmException e) {
            LOG.error(e.getMessage());
            throw new ImportPdmException(e.getMessage(),e);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    /**
     * Undoes the run in stages: check in structure elements, cancel remaining checkouts, check in
     * what cannot be cancelled, delete created relations, delete created documents and data
     * objects, delete revised revisions, delete created parts, and log what remains. Each stage
     * repeats while progress is made, stops when the count of candidates stops changing, and runs
     * at most as many times as its set had members when the stage began.
     */
    private void cleanupAndCancelLock() throws PdmException{
        final String functionName = "XtConverter.cleanupAndCancelLock";
        Tasklogger.startFunction(functionName);
        
        try{
            LOG.warn("Performing rollback!");
            
            int lastCheckedinAmount = -1;
            // the number of passes is bounded by the set size taken before each loop
            int loopCount = checkedOutObjects.size();
            // try to check in all checked out structure elements
            for (int i = 0 ; i < loopCount; i++){
                // Each pass collects the structure elements still checked out and checks them in;
                // objects returned by the call leave the set, the others stay for the next pass.
                // For example, with three elements of which two are checked in, the next pass
                // retries the one left and stops if that count stays at one.
                List<IPdmModelObject> objectsToCheckIn = new ArrayList<>();
                
                for (IPdmModelObject bvr : checkedOutObjects) {
                    if (PdmSystem.getInstance().isStructureElementType(session, bvr)) {
                        objectsToCheckIn.add(bvr);
                    }
                }
                if (objectsToCheckIn.isEmpty() || objectsToCheckIn.size() == lastCheckedinAmount) {
                    // nothing to check in
                    break;
                } else {
                    LOG.debug("Check-in BVRs (" + objectsToCheckIn.size() + ", " + lastCheckedinAmount + ")");
                    lastCheckedinAmount = objectsToCheckIn.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().checkin(session, objectsToCheckIn.toArray(new IPdmModelObject[objectsToCheckIn.size()])));
                    checkedOutObjects.removeAll(returnObjectList);
                }
            }
            
            // try to unlock all remaining objects
            lastCheckedinAmount = -1;
            loopCount = checkedOutObjects.size();
            // Cancels the checkout of everything still checked out; the loop ends when the set is
            // empty or its size did not change since the last pass.
            for (int i = 0; i < loopCount && !checkedOutObjects.isEmpty() && checkedOutObjects.size() != lastCheckedinAmount; i++) {
                LOG.debug("Cancel check-out (" + checkedOutObjects.size() + ", " + lastCheckedinAmount + ")");
                lastCheckedinAmount = checkedOutObjects.size();
                List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().cancelCheckout(session, checkedOutObjects.toArray(new IPdmModelObject[checkedOutObjects.size()])));
                checkedOutObjects.removeAll(returnObjectList);
            }
            
            lastCheckedinAmount = -1;
            loopCount = checkedOutObjects.size();
            for (int i = 0; i < loopCount; i++){
                //check in all objects that can not be unlocked
                List<IPdmModelObject> objectsToCheckIn = new ArrayList<>();
                
                // Created and revised objects whose checkout could not be cancelled are checked in
                // instead, so they can be deleted by the later stages.
                for (IPdmModelObject bvr : checkedOutObjects) {
                    if (createdObjects.contains(bvr) || revisedObjects.contains(bvr)) {
                        objectsToCheckIn.add(bvr);
                    }
                }
                if (objectsToCheckIn.isEmpty() || objectsToCheckIn.size() == lastCheckedinAmount) {
                    // nothing to check in
                    break;
                } else {
                    LOG.debug("Check-in on not cancelable objects (" + objectsToCheckIn.size() + ", " + lastCheckedinAmount + ")");
                    lastCheckedinAmount = objectsToCheckIn.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().checkin(session, objectsToCheckIn.toArray(new IPdmModelObject[objectsToCheckIn.size()])));
                    checkedOutObjects.removeAll(returnObjectList);
                }
            }
            
            int lastAmount = -1;
            loopCount = createdRelations.size();
            //delete created relations
            for (int i = 0; i < loopCount && !createdRelations.isEmpty() && createdRelations.size() != lastAmount; i++) {
                LOG.debug("Delete created Relations (" + createdRelations.size() + ", " + lastAmount + ")");
                lastAmount = createdRelations.size();
                
                List<RelationData> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteRelation(session, createdRelations.toArray(new RelationData[createdRelations.size()])));
                createdRelations.removeAll(returnObjectList);
            }
            
            lastAmount = -1;
            loopCount = createdObjects.size();
            //delete created bvrs (Document and Dataobject)
            for (int i = 0; i < loopCount; i++){
                // Selects created objects that are documents or data objects; parts and revisions
                // are handled in a later stage.
                List <IPdmModelObject> objectsToDelete = new ArrayList<>(createdObjects.size());
                for (IPdmModelObject bvr : createdObjects) {
                    if(bvr != null){
                        if (PdmSystem.getInstance().isDocumentType(session, bvr) || PdmSystem.getInstance().isDataObjectType(session, bvr)) {
                            // document
                            objectsToDelete.add(bvr);
                        }
                    }
                }
                if (objectsToDelete.isEmpty() || objectsToDelete.size() == lastAmount) {
                    // nothing to delete
                    break;
                } else {
                    LOG.debug("Delete created BVRs (" + objectsToDelete.size() + ", " + lastAmount + ")");
                    lastAmount = objectsToDelete.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteObjects(session, objectsToDelete.toArray(new IPdmModelObject[objectsToDelete.size()])));
                    createdObjects.removeAll(returnObjectList);
                }
            }
            
            lastAmount = -1;
            loopCount = createdObjects.size();
            //delete created bvrs (Document and Dataobject)
            for (int i = 0; i < loopCount; i++){
                // The same document and data-object selection is run again with fresh counters.
                List <IPdmModelObject> objectsToDelete = new ArrayList<>(createdObjects.size());
                for (IPdmModelObject bvr : createdObjects) {
                    if(bvr != null){
                        if (PdmSystem.getInstance().isDocumentType(session, bvr) || PdmSystem.getInstance().isDataObjectType(session, bvr)) {
                            // document
                            objectsToDelete.add(bvr);
                        }
                    }
                }
                if (objectsToDelete.isEmpty() || objectsToDelete.size() == lastAmount) {
                    // nothing to delete
                    break;
                } else {
                    LOG.debug("Delete created Datasets and Forms (" + objectsToDelete.size() + ", " + lastAmount + ")");
                    lastAmount = objectsToDelete.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteObjects(session, objectsToDelete.toArray(new IPdmModelObject[objectsToDelete.size()])));
                    createdObjects.removeAll(returnObjectList);
                }
            }
            
            lastAmount = -1;
            loopCount = revisedObjects.size();
            //delete revised item revisions
            for (int i = 0; i < loopCount && !revisedObjects.isEmpty() && revisedObjects.size() != lastAmount; i++) {
                LOG.debug("Delete revised ItemRevisions (" + revisedObjects.size() + ", " + lastAmount + ")");
                lastAmount = revisedObjects.size();
                List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteObjects(session,revisedObjects.toArray(new IPdmModelObject[revisedObjects.size()])));
                revisedObjects.removeAll(returnObjectList);
            }
            
            //delete created items (ItemRevision, ItemDefinition)
            lastAmount = -1;
            loopCount = createdObjects.size();
            for (int i = 0; i < loopCount; i++){
                // Maps the part of each created revision to that revision; only the parts are
                // passed to deleteObjects, and for each part it returns, the mapped revision is
                // removed from createdObjects as well.
                Map<IPdmModelObject, IPdmModelObject> objectsToDelete = new HashMap<>(createdObjects.size());
                for (IPdmModelObject bvr : createdObjects) {
                    if(bvr != null){
                        if (PdmSystem.getInstance().isRevisionType(session, bvr)) {
                            // item revision & child revisions
                            IPdmModelObject item = PdmSystem.getInstance().getPartForRevision(session, bvr);
                            if (item != null) {
                                objectsToDelete.put(item, bvr);
                            }
                        }
                    }
                }
                
                if (objectsToDelete.isEmpty() || objectsToDelete.size() == lastAmount) {
                    // nothing to delete
                    break;
                }else {
                    LOG.debug("Delete created Items (" + objectsToDelete.size() + ", " + lastAmount + ")");
                    lastAmount = objectsToDelete.size();
                    IPdmModelObject[] components = objectsToDelete.keySet().toArray(new IPdmModelObject[objectsToDelete.size()]);
                    List<IPdmModelObject> returnObjectList = new ArrayList<>(Arrays.asList(PdmSystem.getInstance().deleteObjects(session, components)));
                    for (IPdmModelObject item : objectsToDelete.keySet()) {
                        if(returnObjectList.contains(item)){
                            returnObjectList.add(objectsToDelete.get(item));
                        }
                    }
                    createdObjects.removeAll(returnObjectList);
                }
            }
            // Whatever could not be deleted is logged with its PDM string so it can be cleaned up
            // by hand.
            if(!(createdObjects.isEmpty() && revisedObjects.isEmpty())){
                StringBuilder log = new StringBuilder();
                log.append("Undeleted objects remaining: ");
                for(IPdmModelObject modelObject : createdObjects){
                    log.append("\n  ");
                    log.append(modelObject);
                    log.append('\t');
                    log.append(PdmSystem.getInstance().getObjectStringValue(session, modelObject));
                }
                for(IPdmModelObject modelObject : revisedObjects){
                    log.append("\n  ");
                    log.append(modelObject);
                    log.append('\t');
                    log.append(PdmSystem.getInstance().getObjectStringValue(session, modelObject));
                }
                LOG.error(log.toString());
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }


    /**
     * Check if its custom objects to import as forms and checks them out for preparation
     * @param object
     * @param partBundle
     * @param objectsToCheckout a list of objects to send to bulkCheckout
     * @throws ImportPdmException 
     */
    private void checkoutOrCreateForm(IPdmModelObject object, XpdmBaseObject partBundle, List<IPdmModelObject> objectsToCheckout) throws ImportPdmException, PdmException {
        final String functionName = "XtConverter.handleCustomFormForTcObject";
        Tasklogger.startFunction(functionName);
        try {
            // Only form mappings with at least one attribute marked for import lead to a form;
            // others are ignored.
            for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes customForm : getCustomFormAttributeMappings(partBundle, object)) {
                // check if the form contains any import custom attributes
                List<CustomAttributeType> customAttributes = customForm.getCustomAttribute();
                boolean mustImport = false;
                if (customAttributes != null) {
                    for (CustomAttributeType curCustomAttribute : customAttributes) {
                        if (curCustomAttribute.isImport()) {
                            mustImport = true;
                            break;
                        }
                    }
                }
                if (mustImport) {
                    String formtype = customForm.getFormtype();
                    String relationname = customForm.getRelationname();
                    
                    // An existing form under the configured relation and type is queued for
                    // checkout; a missing one is created without properties, linked and queued,
                    // and its values are filled later by updateCustomFormProperties.
                    IPdmModelObject curForm = PdmSystem.getInstance().getDataObject(session, object, relationname, formtype);
                    
                    if (curForm == null) {
                        handleCreateForm(object, formtype, formtype, customForm.getRelationname(), Collections.emptyMap(), objectsToCheckout);
                    } else {
                        handleCheckout(curForm, objectsToCheckout);
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    private List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> getCustomFormAttributeMappings(XpdmBaseObject xBO, IPdmModelObject pdmObject) {
        // For example, a Product mapped to PDM type TypeA with mapping type M1 uses the key
        // Product##TypeA##M1.
        String key = xBO.getClass().getSimpleName() + "##" + pdmObject.getType() + "##" + xBO.getMappingType();
        if (cachedCustomFormAttrMapping.containsKey(key)) {
            if (LOG.isDebugEnabled() && !cachedCustomFormAttrMapping.get(key).isEmpty()) {
                LOG.debug("got cached custom form mapping for [{}][{}][{}]: {}",
                        xBO.getClass().getSimpleName(),
                        pdmObject.getType(),
                        xBO.getMappingType(),
                        cachedCustomFormAttrMapping.get(key)
                        .stream()
                        .map(cfa -> "(" + cfa.getRelationname() + " -> " + cfa.getFormtype() + ")")
                        .collect(Collectors.joining(", ")));
            }
            return cachedCustomFormAttrMapping.get(key);
        }
        
        // A missing mapping yields an empty list, which is cached like any other result.
        List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> customFormAttributes =
                getCustomObjectMapping(xBO, pdmObject.getType())
                .flatMap(customObjectMapping -> Optional.of(customObjectMapping.getCustomFormAttributes()))
                .orElse(Collections.emptyList());
        
        cachedCustomFormAttrMapping.put(key, customFormAttributes);
        
        if (LOG.isDebugEnabled()) {
            if (!customFormAttributes.isEmpty()) {
                LOG.debug("got custom form mapping for [{}][{}][{}]: {}",
                        xBO.getClass().getSimpleName(),
                        pdmObject.getType(),
                        xBO.getMappingType(),
                        customFormAttributes
                        .stream()
                        .map(cfa -> "(" + cfa.getRelationname() + " -> " + cfa.getFormtype() + ")")
                        .collect(Collectors.joining(", ")));
            } else {
                LOG.debug("no custom form mapping for [{}][{}][{}]",
                        xBO.getClass().getSimpleName(),
                        pdmObject.getType(),
                        xBO.getMappingType());
            }
        }
        
        return customFormAttributes;
    }

    
    /**
     * Check if object need to check out or is checked out by the current client
     * @param object Must be a checked out or checked in object
     * @param objectsToCheckout a list of objects to send to bulkCheckout
     * @throws PdmException 
     */
    private void handleCheckout(IPdmModelObject object, List<IPdmModelObject> objectsToCheckout) throws PdmException {
        final String functionName = "XtConverter.handleCheckout";
        Tasklogger.startFunction(functionName);
        
        try {
            // An object already checked out by the session user goes straight to checkedOutObjects
            // so processUnlock checks it in; any other object is queued for the caller's bulk
            // checkout, which records the working copy.
            if (!PdmSystem.getInstance().isCheckedOutBySessionUser(session, object)) {
                // prepare for later bulkCheckout
                if (LOG.isTraceEnabled()) {
                    LOG.trace("adding " + object + " to checkout list");
                }
                objectsToCheckout.add(object);
            } else {
                // already checked out
                if (LOG.isTraceEnabled()) {
                    LOG.trace("already checked out - adding " + object + " to checkedout list");
                }
                checkedOutObjects.add(object);
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    /**
     * Handle creation of a form(dataset) and create the relation
     * @param relObject object that is a part relation
     * @param dataobjectType The name of the dataobject to be created 
     * @param dataObjectName defaults to the same value as the dataobjectType
     * @param relationname Relation type e.g. IMAN_specification)
     * @param formProperties
     * @param objectsToCheckout a list of objects to send to bulkCheckout
     * @throws ImportPdmException 
     */
    private void handleCreateForm(IPdmModelObject relObject, String dataobjectType, String dataObjectName, String relationname, Map<String, String[]> formProperties, List<IPdmModelObject> objectsToCheckout) throws ImportPdmException {
        final String functionName = "XtConverter.handleCreateForm";
        Tasklogger.startFunction(functionName);
        
        try {
            // A created data object is linked to its parent, the relation is recorded for
            // rollback, the form is queued for checkout and recorded as created, and the report
            // entry depends on whether the parent is a revision or a document.
            IPdmModelObject curForm = PdmSystem.getInstance().createDataObject(session, dataobjectType, dataObjectName, formProperties);
            
            if (null != curForm) {
                // Relation
                if (PdmSystem.getInstance().createRelation(session, relObject, curForm, relationname) != null) {
                    // new BOM
                    
                    createdRelations.add(new RelationData(relObject, curForm, relationname));
                    report.importCreatedGrmRelation(session, relObject, curForm, relationname);
                }
                // create ok
                handleCheckout(curForm, objectsToCheckout);
                createdObjects.add(curForm);
                
                if (PdmSystem.getInstance().isRevisionType(session, relObject)) {
                    // Item Revision Form
                    report.importCreateItemForm(session, relObject, curForm);
                } else if (PdmSystem.getInstance().isDocumentType(session, relObject)) {
                    // document
                    report.importCreateDatsetForm(session, relObject, curForm);
                }
            }
        } catch (PdmException e) {
            LOG.error(e.getMessage());
            throw new ImportPdmException(e.getMessage(),e);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    private void updateItemRevsionProperties(IPdmModelObject revision, Product product, boolean syncData, XtReferenceInfos xtReferenceInfos) throws ImportPdmException, PdmException {
        
        final String functionName = "XtConverter.updateItemRevsionProperties";
        Tasklogger.startFunction(functionName);
        
        try {
            // update item revision & item definition attributes
            String objectName = product.getName();
            // Standard revision attributes come from the PDM system first; mapped custom
            // attributes follow and replace any entry with the same PDM name.
            String objectDescription = product.getDescription();
            
            List<String> propertyNames = new ArrayList<>();
            List<String> propertyTypes = new ArrayList<>();
            List<String[]> propertyValues = new ArrayList<>();
            PdmSystem.getInstance().setRevisionUpdateAttributes(propertyNames, propertyTypes, propertyValues, objectName, objectDescription, product, revision.getType());
            retrieveCustomAttributes(product, propertyNames, propertyTypes, propertyValues, revision.getType(), revision);
            String[] propertyNamesArray = propertyNames.toArray(new String[propertyNames.size()]);
            String[][] propertyStringArrayValues = propertyValues.toArray(new String[propertyValues.size()][]);
            // setProperty on revision
            if(syncData && xtReferenceInfos != null){
                // No properties setting required. Reference infos will be stored for the revision
                String revisionFamilyId = product.getRevisionFamilyId();
                // In the deferred case the revision index becomes the stored index, and
                // Integer.valueOf throws a NumberFormatException for a non-numeric value.
                int applObjectType = Integer.valueOf(product.getRevisionIndex());
                String applObjectName = product.getUniqueId().getExternalId();
                String objectID = product.getId();
                String timeModified = product.getTimeModified();
                String xciClsName =null;
                String xciItemRevId= null;
                String majorRevision = null;
                if(product.getCustomAttrs() != null){
                    if(product.getCustomAttrs().containsKey("VPLMtyp")){
                        xciClsName = product.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (product.getCustomAttrs().containsKey("MinorRevision")) {
                        xciItemRevId = product.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (product.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRevision = product.getCustomAttrs().getValue("MajorRevision");
                    }
                } 
                // create referenceInfo-object and save it to the list of reference Infos
                xtReferenceInfos.addReferenceInfo(revision, propertyNamesArray, propertyStringArrayValues, revisionFamilyId, applObjectType, applObjectName, objectID, majorRevision == null ? product.getRevisionName() : majorRevision, timeModified, xciClsName, xciItemRevId);
            } else {
                try{
                    // Without reference infos, or when syncData is false, the properties are
                    // written and reported immediately.
                    PdmSystem.getInstance().setProperties(session,revision, propertyNamesArray, propertyStringArrayValues);
                    // report
                    report.importUpdatedItem(session,revision);
                    context.addRelatedObjects(product.getUniqueId().getExternalId());
                } catch (PdmException e) {
                    String message = "Set Properties failed for [" + PdmSystem.getInstance().getObjectStringValue(session, revision) + "] :" + e.getMessage();
                    throw new ImportPdmException(message, e);
                }
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    
    /**
     * put custom attributes to list objects.
     * @param xBO
     * @param propertyNames
     * @param propertyTypes
     * @param propertyValues
     * @param pdmObjectType
     * @param pdmObject 
     */
    private void retrieveCustomAttributes(XpdmBusinessObject xBO,
            List<String> propertyNames,
            List<String> propertyTypes,
            List<String[]> propertyValues,
            String pdmObjectType,
            IPdmModelObject pdmObject){
        
        String xName;
        
        // Only attributes of the custom object mapping that fits this object class, mapping type
        // and PDM type are considered; without a mapping the loop does nothing.
        Optional<com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject> optionalCustomObjectMapping = getCustomObjectMapping(xBO, pdmObjectType);
        
        List<CustomAttributeType> customAttributes = optionalCustomObjectMapping
                .flatMap(customObjectMapping -> Optional.of(customObjectMapping.getCustomAttribute()))
                .orElse(Collections.emptyList());
        
        for (CustomAttributeType curCustomAttribute : customAttributes) {
            xName = curCustomAttribute.getXname();
            
            // only import enabled
            if (curCustomAttribute.isImport()) {
                String[] propertyStringValues;
                String pdmPropertyMappingName = curCustomAttribute.getName();
                String attributeValue;
                String attributeType;
                
                // Core attributes read one of the object's standard fields named by the
                // attribute's XPDM name and use the type from the mapping; an unknown name throws
                // IllegalStateException.
                if (curCustomAttribute.isCore()) {
                    // use default attribute of XT external format bulk data
                    attributeType = curCustomAttribute.getType().value();
                    
                    switch (curCustomAttribute.getXname()) {
                        case "ID": {
                            attributeValue = xBO.getId();
                            break;
                        }
                        case "Name": {
                            attributeValue = xBO.getName();
                            break;
                        }
                        case "Description": {
                            attributeValue = xBO.getDescription();
                            break;
                        }
                        case "TimeCreated": {
                            attributeValue = xBO.getTimeCreated();
                            break;
                        }
                        case "TimeModified": {
                            attributeValue = xBO.getTimeModified();
                            break;
                        }
                        case "SecurityLevel": {
                            attributeValue = xBO.getSecurityLevel();
                            break;
                        }
                        case "UniqueID": {
                            attributeValue = xBO.getUniqueId().getExternalId();
                            break;
                        }
                        case "RevisionName": {
                            attributeValue = xBO.getRevisionName();
                            break;
                        }
                        case "RevisionIndex": {
                            attributeValue = xBO.getRevisionIndex();
                            break;
                        }
                        case "RevisionFamily": {
                            attributeValue = xBO.getRevisionFamilyId();
                            break;
                        }
                        case "Maturity": {
                            attributeValue = xBO.getMaturity();
                            break;
                        }
                        case "Lifecycle": {
                            attributeValue = xBO.getLifecycle();
                            break;
                        }
                        case "Owner": {
                            attributeValue = xBO.getOwner();
                            break;
                        }
                        case "Organization": {
                            attributeValue = xBO.getOrganization();
                            break;
                        }
                        case "Project": {
                            attributeValue = xBO.getProject();
                            break;
                        }
                        case "EnterpriseItemNumber": {
                            if(xBO instanceof Product){
                                Product currentProduct = (Product) xBO;
                                attributeValue = currentProduct.getEnterpriseItemNumber();
                            } else {
                                // Only products have an enterprise item number; for every other
                                // object the empty string is used.
                                attributeValue = "";
                            }
                            break;
                        }
                        default:{
                            throw new IllegalStateException("Unsupported core attribute mapping for ["+curCustomAttribute.getXname()+"]["+curCustomAttribute.getName()+"] on "+xBO);
                        }
                    }
                    
                    
                } else {
                    // Non-core attributes use the value and type of the custom attribute with the
                    // same XPDM name; attributes the object does not carry are ignored.
                    if (xBO.getCustomAttrs().containsName(xName)) {
                        // use custom attributes
                        attributeType = xBO.getCustomAttrs().getType(xName);
                        attributeValue  = xBO.getCustomAttrs().getValue(xName);
                    } else {
                        LOG.debug("ignoring custom attribute on {} as it is neither a custom attribute nor a core attribute [{}[{}]", xBO, curCustomAttribute.getXname(), curCustomAttribute.getName());
                        continue;
                    }
                }
                
                // get property value + adoption of the type from the general setting
                propertyStringValues = getPdmPropertyStringArray(pdmObject,
                        attributeType,
                        attributeValue,
                        curCustomAttribute);
                
                // The attribute value customization converts the value; a null result drops the
                // attribute.
                if (propertyStringValues != null) {
                    // An existing entry with the same PDM name is overwritten in place, so mapped
                    // values replace standard ones collected earlier without changing the list
                    // order.
                    if (propertyNames.contains(pdmPropertyMappingName)) {
                        // replace existing
                        int foundIndex = propertyNames.indexOf(pdmPropertyMappingName);
                        
                        propertyNames.set(foundIndex, pdmPropertyMappingName);
                        propertyTypes.set(foundIndex, attributeType);
                        propertyValues.set(foundIndex, propertyStringValues);
                    } else {
                        propertyNames.add(pdmPropertyMappingName);
                        propertyTypes.add(attributeType);
                        propertyValues.add(propertyStringValues);
                    }
                    
                    LOG.debug("got custom attribute on {} from {}: [{}][{}][{}]",
                            xBO,
                            curCustomAttribute.getXname(),
                            curCustomAttribute.getName(),
                            curCustomAttribute.getType(),
                            String.join(", ", propertyStringValues));
                }
            }
        }
    }

    
    private String getNamedReferenceType(PdmDocInfo pdmDocInfo, String fileExtension, String defaultValue) throws PdmException {
        // Every extra-file entry whose extension equals the given one sets the type, so the last
        // matching entry wins; with no match the default is returned.
        String namedReferenceType = defaultValue;
        
        if (pdmDocInfo != null && fileExtension != null) {
            // get named reference type for this file extension
            List<com.caltelix.xci.settings.general.PdmDocInfo.ExtraFile> extraFiles = pdmDocInfo.getExtraFile();
            
            if (extraFiles != null) {
                for (PdmDocInfo.ExtraFile extraFile : extraFiles) {
                    if (fileExtension.equals(extraFile.getExtension())) {
                        namedReferenceType = extraFile.getNamedReference();
                    }
                }
            }
        }
        
        return namedReferenceType;
    }


    /** Returns custom object mapping for given xpdm object. */
    private java.util.Optional<Pdm.CustomAttributeMapping.CustomObject>
    getCustomObjectMapping(XpdmBaseObject xpdm, String pdmType) {
        Pdm.CustomAttributeMapping attributeMapping = null;
        // The mapping is read from the global settings and is used only when present and enabled.
        if (Settings.general().getPdm() != null
                && Settings.general().getPdm().getCustomAttributeMapping() != null) {
            attributeMapping = Settings.general().getPdm().getCustomAttributeMapping();
        }
        if (attributeMapping != null && attributeMapping.isEnabled()) {
            String xpdmMappingType = xpdm.getMappingType();
            for (var co : attributeMapping.getCustomObject()) {
                // A custom object applies only to the same XPDM class by simple name and to the
                // same non-empty mapping type.
                if (!xpdm.getClass().getSimpleName().equals(co.getXname())) {
                    continue;
                }
                // by mapping type
                String co_mappingType=co.getMappingtype();
                if (!StringUtil.isNullOrEmpty(co_mappingType)
                        && !StringUtil.isNullOrEmpty(xpdmMappingType)
                        && xpdmMappingType.equals(co_mappingType)) {
                    // may match: same mapping type, same class
                }
                else {
                    continue;
                }
                // by pdm type
                boolean mappedProductForDifferentItem=false;
                // For a product, the type requested here is compared with the part type the
                // customization would create for it.
                if (xpdm instanceof Product product) {
                    String pdmTypeForProduct = itemType.getPartTypeForCreate(product);
                    if (!pdmType.equals(pdmTypeForProduct)) {
                        mappedProductForDifferentItem=true;
                    }
                }
                String co_type=co.getType();
                // Both types must be non-empty; a matching PDM type is accepted, and a differing
                // one is accepted too unless the object is a product whose create type differs
                // from the requested type. The first custom object passing all checks is returned.
                if (!StringUtil.isNullOrEmpty(co_type)
                        && !StringUtil.isNullOrEmpty(pdmType)
                        && (pdmType.equals(co_type) || !mappedProductForDifferentItem)) {
                    LOG.debug("found custom object mapping for [{}][{}][{}]"
                            ,xpdm.getClass().getSimpleName(), pdmType, xpdmMappingType);
                    return java.util.Optional.of(co);
                }
            }
        }
        LOG.debug("no custom object mapping for [{}][{}][{}]"
                ,xpdm.getClass().getSimpleName(), pdmType, xpdm.getMappingType());
        return java.util.Optional.empty();
    }


    private void updateDocumentProperties(IPdmModelObject pdmDoc_MOP, XpdmFileObject xpdmDocument,
                                          IPdmModelObject auxPdmDoc_MOP)
            throws ImportPdmException, PdmException {
        String method = "XtConverter.updateDocumentProperties";
        Tasklogger.startFunction(method);
        try {
            // prepare document update properties
            List<String> updatePropertiesNames = new ArrayList<>();
            List<String> updateProperties = new ArrayList<>();
            List<String[]> updateDescriptionsArray = new ArrayList<>();

            String docType = pdmDoc_MOP.getType();
            // The format handed to the PDM system is the extension of the file reference's file
            // name, or empty when there is no file reference.
            String format = "";
            if (xpdmDocument.getFileRef() != null) {
                format = FileUtil.getExtensionFromFileName(xpdmDocument.getFileRef().getFileName());
            } else {
                LOG.debug("cannot get file ref from " + xpdmDocument);
            }
            PdmSystem.getInstance().setDocumentUpdateAttributes(updatePropertiesNames, updateProperties,
                    updateDescriptionsArray, xpdmDocument.getId(), xpdmDocument.getDescription(),
                    xpdmDocument.getName(), docType, format, xpdmDocument);

            // Mapped custom attributes are added after the standard document attributes and
            // replace entries with the same PDM name.
            retrieveCustomAttributes(xpdmDocument, updatePropertiesNames, updateProperties, updateDescriptionsArray,
                    docType, pdmDoc_MOP);

            String[] finalUpdateNamesArray = updatePropertiesNames.toArray(new String[0]);
            String[][] finalUpdateDescriptionsArray = updateDescriptionsArray.toArray(new String[0][]);

            // update document properties
            try {
                PdmSystem.getInstance().setProperties(session, pdmDoc_MOP, finalUpdateNamesArray,
                        finalUpdateDescriptionsArray);
                report.importUpdateDatset(session, pdmDoc_MOP);
                context.addRelatedObjects(xpdmDocument.getUniqueId().getExternalId());
            } catch (PdmException e) {
                throw new ImportPdmException("Set Properties failed for ["
                        + PdmSystem.getInstance().getObjectStringValue(session, pdmDoc_MOP) + "] :" + e.getMessage(),
                        e);
            }
            // if existing document type has V6 file type (see context.getGeneralSettings().getConversion().getV6PdmFileType())
            // then this doc has an aux doc and we update the aux doc as well
            if (XtUtil.getAuxFlag(pdmDoc_MOP, xpdmDocument, sourceXpdmXml, context.getGeneralSettings().getConversion().getV6PdmFileType()))
                PdmSystem.getInstance().setDocumentAuxProperties(session, pdmDoc_MOP, xpdmDocument, auxPdmDoc_MOP);

        } finally {
            Tasklogger.endFunction(method);
        }
    }


    private void updateCustomFormProperties(IPdmModelObject pdmObject, XpdmBusinessObject xpdmObject,
                                            boolean deferred, XtReferenceInfos infos)
            throws ImportPdmException, PdmException {
        String method = "XtConverter.updateCustomFormProperties";
        Tasklogger.startFunction(method);
        try {
            // Each form mapping yields one property map from its import attributes; a map that
            // ends up empty leads to no form call.
            for (var formAttrCfgCustom : getCustomFormAttributeMappings(xpdmObject, pdmObject)) {
                List<CustomAttributeType> customAttrCfg = formAttrCfgCustom.getCustomAttribute();
                Map<String, String[]> properties = new HashMap<>(customAttrCfg.size());
                for (CustomAttributeType attribute : customAttrCfg) {
                    if (attribute.isImport()) {
                        String name = attribute.getName();
                        String type;
                        String value;

                        if (attribute.isCore()) {
                            type = attribute.getType().value();
                            value = switch (attribute.getXname()) {
                                case "ID" -> xpdmObject.getId();
                                case "Name" -> xpdmObject.getName();
                                case "Description" -> xpdmObject.getDescription();
                                case "TimeCreated" -> xpdmObject.getTimeCreated();
                                case "TimeModified" -> xpdmObject.getTimeModified();
                                case "SecurityLevel" -> xpdmObject.getSecurityLevel();
                                case "UniqueID" -> xpdmObject.getUniqueId().getExternalId();
                                case "RevisionName" -> xpdmObject.getRevisionName();
                                case "RevisionIndex" -> xpdmObject.getRevisionIndex();
                                case "RevisionFamily" -> xpdmObject.getRevisionFamilyId();
                                case "Maturity" -> xpdmObject.getMaturity();
                                case "Lifecycle" -> xpdmObject.getLifecycle();
                                case "Owner" -> xpdmObject.getOwner();
                                case "Organization" -> xpdmObject.getOrganization();
                                case "Project" -> xpdmObject.getProject();
                                case "EnterpriseItemNumber" -> (xpdmObject instanceof Product product) ? product.getEnterpriseItemNumber() : "";
                                default -> throw new IllegalStateException("Unsupported core attribute mapping for ["
                                        + attribute.getXname() + "][" + attribute.getName() + "] for Form attribute mapping ["
                                        + formAttrCfgCustom.getFormtype() + "][" + formAttrCfgCustom.getRelationname()
                                        + "] on " + xpdmObject);
                            };
                        } else {
                            if (!xpdmObject.getCustomAttrs().containsName(attribute.getXname())) {
                                // if attribute is neither a core attribute nor a custom attr ignore it
                                LOG.debug("ignoring custom attribute on {} for form [{}][{}] as it is neither a custom attribute nor a core attribute [{}[{}]", formAttrCfgCustom.getFormtype(),
                                        formAttrCfgCustom.getRelationname(), xpdmObject, attribute.getXname(), attribute.getName());
                                continue;
                            }

                            type = xpdmObject.getCustomAttrs().getType(attribute.getXname());
                            value = xpdmObject.getCustomAttrs().getValue(attribute.getXname());
                        }

                        // No PDM object is passed to the value customization for form attributes;
                        // a null value leaves the property out.
                        String[] pdmValues = getPdmPropertyStringArray(null, type, value, attribute);
                        if (pdmValues != null) properties.put(name, pdmValues);
                    }
                }
                if (!properties.isEmpty()) {
                    String formType = formAttrCfgCustom.getFormtype();
                    String relationType = formAttrCfgCustom.getRelationname();
                    IPdmModelObject existingForm = PdmSystem.getInstance().getDataObject(session, pdmObject, relationType, formType);
                    // Deferred calls queue a create or an update into the reference infos for
                    // processProductMetaUpdateMulti; other calls create or update the form
                    // immediately and report it.
                    if (deferred && infos != null) {
                        if (existingForm == null) {
                            infos.addCreateFormInfos(pdmObject, formType, formType, properties, relationType);
                        } else {
                            infos.addUpdateFormInfos(pdmObject, existingForm, properties);
                        }
                    } else {
                        // if not deferred create or update the item forms separately
                        try {
                            if (existingForm == null) {
                                // -> create its form
                                PdmSystem.getInstance().createDataObject(session, pdmObject, formType, formType, properties, relationType);
                            } else {
                                PdmSystem.getInstance().updateDataObject(session, existingForm, properties);
                            }
                            if (PdmSystem.getInstance().isRevisionType(session, pdmObject)) {
                                report.importUpdateItemForm(session, pdmObject, existingForm);
                            } else if (PdmSystem.getInstance().isDocumentType(session, pdmObject)){
                                report.importUpdateDatsetForm(session, pdmObject, existingForm);
                            }
                        } catch (PdmException e) {
                            throw new ImportPdmException(e.getMessage(), e);
                        }
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }


    /**
     * Checks in all previously checked out objects
     **/
    private void processUnlock() throws PdmException {
        String method = "XtConverter.processUnlock";
        Tasklogger.startFunction(method);
        try {
            // All checked-out objects go into one check-in call, after which the set is emptied,
            // so a later rollback no longer sees them as checked out.
            if (!checkedOutObjects.isEmpty()) {
                IPdmModelObject[] objectsToCheckin = checkedOutObjects.toArray(new IPdmModelObject[checkedOutObjects.size()]);
                PdmSystem.getInstance().checkin(session, objectsToCheckin);
                checkedOutObjects.clear();
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }


    /**
     * Sets dispatcher data for each enabled dispatcher.
     */
    private void processDispatcher() throws PdmException {
        String method = "XtConverter.processDispatcher";
        Tasklogger.startFunction(method);
        try {
            // Without admin PDM settings or dispatcher configuration nothing is requested; each
            // enabled dispatcher gets its own pass over the document.
            com.caltelix.xci.settings.admin.Pdm.Dispatchers dispatchers = (context.getAdminSettings().getPdm() != null) ? context.getAdminSettings().getPdm().getDispatchers() : null;
            if (dispatchers != null) {
                for (DispatcherInfo dispatcherInfo : dispatchers.getDispatcher()) {
                    if (dispatcherInfo.isEnabled()) {
                        setDispatcherData(dispatcherInfo);
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }


    private void removeExistingNotProvided(XtInstanceInfos infos) throws ImportPdmException, PdmException {
        String method = "XtConverter.removeExistingNotProvided";
        Tasklogger.startFunction(method);
        try {
            String type = PdmSystem.getInstance().getStructureElementType(session);
            // Walks every mapped revision, but only those that are products in the document and
            // have a PDM revision can lose children.
            for (String parentRevisionKey : xpdmTcMopMap.getRevisionKeySet()) {
                XpdmIdObject xpdmObject = sourceXpdmXml.get(parentRevisionKey);
                IPdmModelObject parentMop = xpdmTcMopMap.getRevision(session, parentRevisionKey);
                if (xpdmObject instanceof Product && parentMop != null) {
                    Product parentXpdm = (Product) xpdmObject;
                    if (validation.isXpdmMastered(parentXpdm)) {
                        LOG.debug("skipping remove instance on xpdm mastered " + parentXpdm);
                        continue;
                    }
                    if (validation.isXpdmOriginated(parentXpdm)) {
                        LOG.debug("skipping remove instance on xpdm originated " + parentXpdm);
                        continue;
                    }
                    if (processedIds.contains(parentXpdm.getInternalId()) || validation.isSkipped(parentXpdm)) {
                        LOG.debug("skipping remove on processed parent " + parentXpdm);
                        continue;
                    }
                    // Only parents owned by the session user are changed; parents owned by anyone
                    // else are left alone.
                    if (!session.getUser().equals(PdmSystem.getInstance().getOwningUser(session, parentMop))) {
                        LOG.trace("skipping remove on not writeable parent " + parentMop);
                        continue;
                    }
                    if (parentXpdm.isIgnoreExistingNotProvided()) {
                        LOG.debug("skipping remove on ignore child mode parent " + parentXpdm);
                        continue;
                    }

                    // Documents no longer in the document are removed first, unless the PDM
                    // settings are missing or ask to ignore removal of non-existing documents.
                    if (context.getGeneralSettings().getPdm() != null &&
                            !context.getGeneralSettings().getPdm().isIgnoreRemoveNonExistingDocuments()) {
                        removeNonExistingDocuments(parentXpdm, parentMop);
                        removeNonExistingAuxDocuments(parentXpdm, parentMop);
                    }

                    String parentPartId = PdmSystem.getInstance().getPartIdValue(session, parentMop);
                    String parentRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, parentMop);
                    // Three counts are compared: relations recorded in the DB from V6, instances
                    // marked handled, and the children PDM actually holds.
                    ProductInstance.ProductInstanceData[] v6Children = context.getCachedDBAdapter().getProductInstance().getCreatedV6ChildrenByParent(parentPartId, parentRevisionId);
                    XtInstanceInfos.InstanceInfo[] handledInstanceInfoArray = infos.getAllInstanceInfos(parentMop);
                    Map<IPdmModelObject, IPdmModelObject> pdmRelationIds = PdmSystem.getInstance().getChildren(session, parentMop, type);
                    int handledCnt = 0;
                    for (int j = 0; j < handledInstanceInfoArray.length; j++) {
                        // Only count handled instances
                        if (handledInstanceInfoArray[j].isHandled) {
                            handledCnt++;
                        }
                    }
                    LOG.debug("(" + parentRevisionKey + ") " + parentPartId + "/" + parentRevisionId + " " + parentMop +
                            " children (" + v6Children.length + " DB, " + handledCnt + " desired, " + pdmRelationIds.size() + " actual)");

                    // Nothing to do when the DB, desired and actual child counts agree
                    if (Objects.equals(v6Children.length, handledCnt) && Objects.equals(handledCnt, pdmRelationIds.size())) {
                        continue;
                    }
                    IPdmModelObject[] childrenMops = pdmRelationIds.keySet().toArray(new IPdmModelObject[pdmRelationIds.size()]);

                    // Checking that pdm children are uniquely identified via their id (the relationship name, a.k.a. find num). If
                    // this is not the case, there is a problem!
                    HashMap<String, IPdmModelObject> childrenLookup = new HashMap<>(pdmRelationIds.size());
                    // The keys of the map from getChildren are the relation objects; their
                    // instance names must be unique on the parent, and a second relation with the
                    // same name is a duplicate to remove.
                    String[] instanceNames = PdmSystem.getInstance().getInstanceNames(session, childrenMops);
                    for (int i = 0; i < childrenMops.length; i++) {
                        IPdmModelObject childMop = childrenMops[i];
                        String instName = instanceNames[i];
                        IPdmModelObject existing = childrenLookup.put(instName, childMop);
                        if (existing != null) {
                            // There's a duplicate
                            boolean isExpected = false;
                            // On the TEAMCENTER system type a relation is recognised as one
                            // created in this run through its occurrence thread; elsewhere the
                            // relation object itself is compared with the stored thread.
                            if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                                IPdmModelObject occThreadMop = PdmSystem.getInstance().getOccThreadObject(session,
                                        childMop);
                                for (int k = 0; k < handledInstanceInfoArray.length; k++) {
                                    if (occThreadMop
                                            .equals(handledInstanceInfoArray[k].childOccThreadMop)) {
                                        isExpected = true;
                                        break;
                                    }
                                }
                            } else {
                                for (int k = 0; k < handledInstanceInfoArray.length; k++) {
                                    if (
                                            childMop.equals(handledInstanceInfoArray[k].childOccThreadMop)) {
                                        isExpected = true;
                                        break;
                                    }
                                }
                            }
                            IPdmModelObject toDelete;
                            // When the later relation is not one created in this run it is deleted
                            // and the earlier one stays in the lookup; otherwise the earlier one
                            // is deleted.
                            if (!isExpected) {
                                // The new one is the duplicate, we keep the old
                                toDelete = childMop;
                                childrenLookup.put(instName, existing);
                            } else {
                                // The old one is the duplicate, we keep the new
                                toDelete = existing;
                            }
                            LOG.warn("deleting duplicated occurrence " + toDelete + " (identified by name '" + instName + "') on parent " + parentMop + " for " + existing + " and " + childMop);
                            try {
                                PdmSystem.getInstance().deleteChildren(session, parentMop, type,
                                        new IPdmModelObject[]{toDelete});
                            } catch (PdmException e) {
                                throw new ImportPdmException("duplicated occurrence " + toDelete + " (identified by name '" + instName + "') on parent " + parentMop, e);
                            }
                        }
                    }

                    ArrayList<IPdmModelObject> exclusiveChildrenMops = new ArrayList<>();
                    ArrayList<String> exclusiveRelationIds = new ArrayList<>();
                    for (Map.Entry<String, IPdmModelObject> pdmRelationId : childrenLookup.entrySet()) {
                        // A relation is desired when an info not yet matched has the same instance
                        // name, using the new name when set, and the same child revision; the
                        // match is stored on the info so it is not used twice.
                        boolean desiredChild = false;
                        for (int i = 0; i < handledInstanceInfoArray.length; i++) {
                            String instId = (handledInstanceInfoArray[i].newInstId == null ? handledInstanceInfoArray[i].instId : handledInstanceInfoArray[i].newInstId);
                            // For each relation, if this relation has NOT been found in the tree (should have been previously if it was in Xpdm-XML)
                            // we need to remove the relation from PDM
                            if (handledInstanceInfoArray[i].childOccMop == null && Objects.equals(instId, pdmRelationId.getKey())
                                    && Objects.equals(handledInstanceInfoArray[i].childMop, pdmRelationIds.get(pdmRelationId.getValue()))) {
                                // We found the desired child (maybe there remains the impossible case where there are two).
                                handledInstanceInfoArray[i].childOccMop = pdmRelationId.getValue();
                                desiredChild = true;
                                break;
                            }
                        }
                        if (!desiredChild) {
                            // This relation was not found (matching by the relation name)
                            boolean contains = false;
                            // A relation that is not desired is removed only when the DB lists it
                            // among the relations created from V6, or when the
                            // ReallyRemoveExistingNotProvided setting is enabled; relations added
                            // in PDM by other means stay otherwise.
                            for (ProductInstance.ProductInstanceData pid : v6Children) {
                                if (Objects.equals(pid.pdmRelationID, pdmRelationId.getKey())) {
                                    contains = true;
                                    break;
                                }
                            }
                            Pdm.ReallyRemoveExistingNotProvided reallyRemoveExistingNotProvided =
                                    context.getGeneralSettings().getPdm() != null
                                    ? context.getGeneralSettings().getPdm().getReallyRemoveExistingNotProvided()
                                    : null;
                            boolean reallyRemoveConfiguration = (reallyRemoveExistingNotProvided != null && reallyRemoveExistingNotProvided.isEnabled());

                            if (contains || reallyRemoveConfiguration) {
                                exclusiveChildrenMops.add(pdmRelationId.getValue());
                                exclusiveRelationIds.add(pdmRelationId.getKey());
                            }
                        }
                    }
                    if (!exclusiveChildrenMops.isEmpty()) {
                        try {
                            // remove instances
                            boolean tempCheckOutExisting = false;
                            // On the ARAS system type the parent is checked out around the delete
                            // when it is not checked out already, and checked in again afterwards.
                            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS &&
                                    !PdmSystem.getInstance().isCheckedOut(session, parentMop)) {
                                tempCheckOutExisting = true;
                                PdmSystem.getInstance().checkout(session, "", "XCI checkout for deleteChildren", new IPdmModelObject[]{parentMop});
                            }
                            PdmSystem.getInstance().deleteChildren(session, parentMop, type, exclusiveChildrenMops.toArray(new IPdmModelObject[0]));
                            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS && tempCheckOutExisting) {
                                PdmSystem.getInstance().checkin(session, new IPdmModelObject[]{parentMop});
                            }
                            // Each removed relation also loses its DB row and is reported.
                            for (String relationId : exclusiveRelationIds) {
                                context.getCachedDBAdapter().getProductInstance().removeInstance(parentPartId, parentRevisionId, relationId);
                                report.importRemoveRelation(session, parentMop, relationId);
                            }
                        } catch (PdmException e) {
                            throw new ImportPdmException("removing child instance " + exclusiveRelationIds.toString() + " on " + parentMop + " failed", e);
                        }
                    }
                } else {
                    LOG.trace("nothing to remove for parent " + xpdmObject);
                }
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }

	
	private void removeNonExistingAuxDocuments(Product productToProcess, IPdmModelObject topParentProduct) {
		/* first determine which documents to keep, then let the PDM system remove the others */
		final String func = "XtConverter.removeNonExistingAuxDocuments";
		Tasklogger.startFunction(func);
		LOG.debug("removeNonExistingAuxDocuments, working on parent: "+topParentProduct);
		try {
			// Builds the map of auxiliary documents to keep, keyed by relation name, and lets the
			// PDM system remove every other auxiliary document of the revision; PDM errors are
			// only logged.
			if (productToProcess == null || topParentProduct == null)
				return;
			
			Map<String, Object[]> auxDatasetsToKeep = new HashMap<String, Object[]>();
			/* collect the aux documents to keep */
			List<Rep3D> rep3DList = productToProcess.getXpdmXml().getAll(Rep3D.class);
			List<Rep3DInst> rep3DInstList = productToProcess.getXpdmXml().getAll(Rep3DInst.class);
			for (Rep3D dsDataset : rep3DList) {
				IPdmModelObject datasetToKeep = this.xpdmTcMopMap.getDocument(session, dsDataset.getInternalId());
				if (datasetToKeep != null) {
					// Only mapped representation documents flagged as auxiliary are kept; an
					// aggregation owned by this product is keyed by its id plus ".1", a
					// representation reached through an instance of this product by the instance
					// id, matching the names used when the relations were made.
					boolean isAuxDataset = XtUtil.getAuxFlag(datasetToKeep, dsDataset, this.sourceXpdmXml,
							context.getGeneralSettings().getConversion().getV6PdmFileType());
					if (isAuxDataset) {
						if (dsDataset instanceof Rep3DAggr) {
							Rep3DAggr aggrRef = (Rep3DAggr) dsDataset;
							String ownerRef = aggrRef.getOwned();
							if (ownerRef != null && ownerRef.equals(productToProcess.getInternalId())) {
								/* this dataset is owned by the processed product, append it to keep list */
								auxDatasetsToKeep.put(dsDataset.getId() + ".1", new Object[] { datasetToKeep, dsDataset });
							}
						} else {
							if (rep3DInstList != null && rep3DInstList.size() > 0) {
								for (Rep3DInst instanceToCheck : rep3DInstList) {
									/* keep the dataset for every instance of it owned by the processed product */
									if (instanceToCheck == null
											|| instanceToCheck.getOwned() == null
											|| !instanceToCheck.getOwned().equals(productToProcess.getInternalId())
											|| instanceToCheck.getInstancing() == null
											|| !instanceToCheck.getInstancing().equals(dsDataset.getInternalId())) {
										continue;
									}
									auxDatasetsToKeep.put(instanceToCheck.getId(), new Object[] { datasetToKeep, dsDataset });
								}
							}
						}
					}
				}
			}
			
			// The CAD structure import flag from the ARAS settings, or its default when not
			// configured, decides whether child documents are kept through structure links.
			boolean structureLinkEnabled = 
					(context.getGeneralSettings().getAras() != null) &&
					(context.getGeneralSettings().getAras().getCADStructureImport() != null) ?
					context.getGeneralSettings().getAras().getCADStructureImport().isEnabled() :
					Aras.CADStructureImport.DEFAULT_ENABLED;

			/* add aux docs that are referred by child products */
			List<ProductInst> productInstList = productToProcess.getXpdmXml().getAll(ProductInst.class);
			
			// On the ARAS system type with structure import enabled, every product instance of the
			// document is checked against each configured structure link whose parent type and
			// classification match this product's document.
			if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS &&
					structureLinkEnabled &&
					!productInstList.isEmpty()) {

				productToProcess.getXpdmXml().getAll(Product.class);
				IPdmModelObject prod1Obj = xpdmTcMopMap.getDocument(session, productToProcess.getInternalId());

				for (Aras.CADStructureImport.StructureLink sl : Settings.general().getAras().getCADStructureImport().getStructureLink()) {

					if (checkStructureLink(prod1Obj, sl.getParent())) {

						for (ProductInst prodInst2 : productInstList) {
							String productInstId2 = prodInst2.getId();
							Product product2 = productToProcess.getXpdmXml().get(Product.class, prodInst2.getInstancing());
							// A child product with a file of its own is kept through its document
							// found by name and revision; one without is kept through its 3D
							// representation.
							if (product2.getFileRef() != null) {
								/* child product with a file reference */
								processProductForAux(auxDatasetsToKeep, product2, productInstId2, sl.getChild());
								continue;
							} else {
								/* child CAD product without a file reference */
								processCADForAux(auxDatasetsToKeep, productInstId2, product2, rep3DList, rep3DInstList, sl.getChild());
							}
						}
					}
				}
			}
			
			PdmSystem.getInstance().removeNonExistingAuxDocuments(session, auxDatasetsToKeep, topParentProduct);
			
		} catch (PdmException pe) {
			LOG.error("Failed to removeNonExistingDocuments: "+pe.getMessage(), pe);
		} finally {
			Tasklogger.endFunction(func);
		}
	}

	
	
	/** 
	 * remove any document that is currently connected by any of the document relations, but not available in the XML
	 * 
	 * @param productToProcess the current product
	 * @param topParentProduct top parent product
	 * @throws PdmException any PDM Error
	 */
	private void removeNonExistingDocuments(Product productToProcess, IPdmModelObject topParentProduct) throws PdmException {
		final String func = "XtConverter.removeNonExistingDocuments";
		Tasklogger.startFunction(func);
		LOG.debug("removeNonExistingDocuments, working on parent: "+topParentProduct);
		try {
			// For each configured document relation, documents linked to the revision that cannot
			// be traced back to this product in the document lose their relation; the documents
			// themselves are not deleted.
			if (productToProcess == null || topParentProduct == null)
				return;

			/* get list of document relation types */
			Pdm.DocumentRelations settingTypes = context.getGeneralSettings().getPdm() != null ?
					context.getGeneralSettings().getPdm().getDocumentRelations() : null;
			if (settingTypes == null)
				return;
			
			for (String relationType: settingTypes.getRelation()) {
				LOG.debug("working on relation type: "+relationType);
				IPdmModelObject[][] xciDocuments = PdmSystem.getInstance()
						.expandRelation(session, new IPdmModelObject[] {topParentProduct},
								new String[] {relationType}, new String[] {});
				/* check xci doc to belong to product occurrence or any of its child */
				for (int idx = 0; idx < xciDocuments[0].length; idx++) {
					IPdmModelObject relatedDocument = xciDocuments[0][idx];
					if (relatedDocument != null && PdmSystem.getInstance().isDocumentType(session, relatedDocument)) {
						/* get all XIDs of this document */
						List<String> xidList = context.getCachedDBAdapter().getDocument().getV6DocumentXIDsAll(relatedDocument.getUid());
						LOG.debug("check document xid ["+String.join(", ", xidList)+"] for removal");
						boolean topProductXid = true;
						for (String v6Xid : xidList) {
							if (StringUtil.isNullOrEmpty(v6Xid))
								continue;
							topProductXid = isChildDocumentOf(sourceXpdmXml, productToProcess, v6Xid, relatedDocument.getUid());
							if (topProductXid)
								break;
						}
						if (!topProductXid) {
							/* this document is not part of XML, it can be removed */
							LOG.info("Removing document " + relatedDocument + " under "+topParentProduct);
							RelationData relData = new RelationData(topParentProduct, relatedDocument, relationType);
							// A failed relation delete is logged and ignored, so removal continues
							// with the next document.
							try {
								PdmSystem.getInstance().deleteRelation(session, new RelationData[] { relData });
							} catch (Exception pe) {
								LOG.error("failed to delete relation, ignoring this error: " + pe.getMessage());
							}
						}
					}
				}
			}
		} catch (PdmException pe) {
			LOG.error("Failed to removeNonExistingDocuments: "+pe.getMessage(), pe);
		} finally {
			Tasklogger.endFunction(func);
		}
	}

	
	/**
	 * check whether the document with the given XID or UID belongs to the XT Product or one of its occurrences
	 * 
	 * @param xpdmXml XT XML
	 * @param product XT Product
	 * @param xid XT XID
	 * @param docUid document UID to be checked
	 * @return is child of yes / no
	 */
	private boolean isChildDocumentOf(XpdmXml xpdmXml, Product product, String xid, String docUid) {
		// Checks the product itself, then its 3D aggregations, drawing aggregations, instanced
		// drawings and 3D representations, and finally document references, returning true at the
		// first match.
		final String func = "XtConverter.isChildDocumentOf";
		Tasklogger.startFunction(func);
		try {
			/* top level product */
			String checkXid = product.getUniqueId().getExternalId();
			// Each object matches by its external id, then by a UID listed in FORMAT_DOC_UIDS, or,
			// only when that attribute is absent, by its external id plus "_" and a listed format.
			// For example, external id X1 with format JT matches the XID X1_JT.
			if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
				return true;
			if (product.getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
				/* validate part */
				String[] formatDocUidArray = product.getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
				if (formatDocUidArray != null && formatDocUidArray.length > 0) {
					for (String fduid: formatDocUidArray) {
						if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
							return true;
					}
				}
			} else if (product.getCustomAttrs().containsKey("XCI_FORMAT")) {
				/* second level validate part */
				String[] formatArray = product.getCustomAttrs().getValueArray("XCI_FORMAT");
				if (formatArray != null && formatArray.length > 0) {
					for (String fExt: formatArray) {
						if (!StringUtil.isNullOrEmpty(fExt)) {
							String addXid = product.getUniqueId().getExternalId() + "_" + fExt;
							if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
								return true;
						}
					}
				}
			}
			/* next occurrence level */
			List<Rep3DAggr> rep3dAggrList = xpdmXml.getAll(Rep3DAggr.class);
			// Only aggregations owned by this product count, so documents of other products never
			// keep this product's relation.
			if (rep3dAggrList != null && rep3dAggrList.size() > 0) {
				for (Rep3DAggr aggrDataset : rep3dAggrList) {
					if (aggrDataset == null || aggrDataset.getOwned() == null || !aggrDataset.getOwned().equals(product.getInternalId()))
						continue;
					checkXid = aggrDataset.getUniqueId().getExternalId();
					if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
						return true;
					if (aggrDataset.getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
						/* validate part */
						String[] formatDocUidArray = aggrDataset.getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
						if (formatDocUidArray != null && formatDocUidArray.length > 0) {
							for (String fduid: formatDocUidArray) {
								if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
									return true;
							}
						}
					} else if (aggrDataset.getCustomAttrs().containsKey("XCI_FORMAT")) {
						/* second level validate part */
						String[] formatArray = aggrDataset.getCustomAttrs().getValueArray("XCI_FORMAT");
						if (formatArray != null && formatArray.length > 0) {
							for (String fExt: formatArray) {
								if (!StringUtil.isNullOrEmpty(fExt)) {
									String addXid = aggrDataset.getUniqueId().getExternalId() + "_" + fExt;
									if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
										return true;
								}
							}
						}
					}						
				}
			}
			/* next occurrence level, drawings*/
			List<DrawingAggr> drwPartAggrList = xpdmXml.getAll(DrawingAggr.class);
			if (drwPartAggrList != null && drwPartAggrList.size() > 0) {
				for (DrawingAggr drwPartAggr : drwPartAggrList) {
					if (drwPartAggr == null || drwPartAggr.getOwned() == null || !drwPartAggr.getOwned().equals(product.getInternalId()))
						continue;
					checkXid = drwPartAggr.getUniqueId().getExternalId();
					if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
						return true;
					if (drwPartAggr.getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
						/* validate part */
						String[] formatDocUidArray = drwPartAggr.getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
						if (formatDocUidArray != null && formatDocUidArray.length > 0) {
							for (String fduid: formatDocUidArray) {
								if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
									return true;
							}
						}
					} else if (drwPartAggr.getCustomAttrs().containsKey("XCI_FORMAT")) {
						/* second level validate part */
						String[] formatArray = drwPartAggr.getCustomAttrs().getValueArray("XCI_FORMAT");
						if (formatArray != null && formatArray.length > 0) {
							for (String fExt: formatArray) {
								if (!StringUtil.isNullOrEmpty(fExt)) {
									String addXid = drwPartAggr.getUniqueId().getExternalId() + "_" + fExt;
									if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
										return true;
								}
							}
						}
					}						
				}
			}
			/* next occurrence level, file instances of drawings and 3D representations */
			List<XpdmFileInst> fileInstList = xpdmXml.getAll(XpdmFileInst.class);
			// File instances count when owned by this product; what they instance decides which of
			// the drawing or 3D representation checks applies.
			if (fileInstList != null && fileInstList.size() > 0) {
				for (XpdmFileInst dsInst : fileInstList) {
					if (dsInst == null || dsInst.getOwned() == null || !dsInst.getOwned().equals(product.getInternalId())
							|| dsInst.getInstancing() == null)
						continue;
					XpdmIdObject instancedObj = xpdmXml.get(dsInst.getInstancing());
					if (instancedObj instanceof Drawing) {
						checkXid = ((Drawing) instancedObj).getUniqueId().getExternalId();
						if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
							return true;
						if (((Drawing) instancedObj).getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
							/* validate part */
							String[] formatDocUidArray = ((Drawing) instancedObj).getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
							if (formatDocUidArray != null && formatDocUidArray.length > 0) {
								for (String fduid: formatDocUidArray) {
									if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
										return true;
								}
							}
						} else if (((Drawing) instancedObj).getCustomAttrs().containsKey("XCI_FORMAT")) {
							/* second level validate part */
							String[] formatArray = ((Drawing) instancedObj).getCustomAttrs().getValueArray("XCI_FORMAT");
							if (formatArray != null && formatArray.length > 0) {
								for (String fExt: formatArray) {
									if (!StringUtil.isNullOrEmpty(fExt)) {
										String addXid = ((Drawing) instancedObj).getUniqueId().getExternalId() + "_" + fExt;
										if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
											return true;
									}
								}
							}
						}						
					} else if (instancedObj instanceof Rep3D) {
						checkXid = ((Rep3D) instancedObj).getUniqueId().getExternalId();
						if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
							return true;
						if (((Rep3D) instancedObj).getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
							/* validate part */
							String[] formatDocUidArray = ((Rep3D) instancedObj).getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
							if (formatDocUidArray != null && formatDocUidArray.length > 0) {
								for (String fduid: formatDocUidArray) {
									if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
										return true;
								}
							}
						} else if (((Rep3D) instancedObj).getCustomAttrs().containsKey("XCI_FORMAT")) {
							/* second level validate part */
							String[] formatArray = ((Rep3D) instancedObj).getCustomAttrs().getValueArray("XCI_FORMAT");
							if (formatArray != null && formatArray.length > 0) {
								for (String fExt: formatArray) {
									if (!StringUtil.isNullOrEmpty(fExt)) {
										String addXid = ((Rep3D) instancedObj).getUniqueId().getExternalId() + "_" + fExt;
										if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
											return true;
									}
								}
							}
						}						
					}
				}
			}
			/* occurrence level, document level, CAD Attached Information link */
			List<DocumentReferenceRelationship> docRefList = xpdmXml.getAll(DocumentReferenceRelationship.class);
			// Document references match only by the external id of the referenced document object.
			if (docRefList != null && docRefList.size() > 0) {
				for (DocumentReferenceRelationship docRef : docRefList) {
					if (docRef == null || docRef.getOwned() == null || !docRef.getOwned().equals(product.getInternalId())
							|| docRef.getInstancing() == null)
						continue;
					XpdmIdObject instancedObj = xpdmXml.get(docRef.getInstancing());
					if (instancedObj instanceof XpdmDocumentObject) {
						checkXid = ((XpdmDocumentObject) instancedObj).getUniqueId().getExternalId();
						if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
							return true;
					}
				}
			}
			return false;
		} finally {
			Tasklogger.endFunction(func);
		}
	}

	
	/**
	 * get the file format of a dataset
	 * 
	 * @param fileRef the file data reference (from XML)
	 * @param docName the ID of the object the document is connected to
	 * @param fileObject the XPDM file object
	 * @param isVPad true => derive the file extension from the object type
	 * @return the PLM File Type
	 */
	private PdmDocInfo getDocumentFileFormat(FileRef fileRef, String docName, XpdmFileObject fileObject, boolean isVPad) {
		final String func = "XtConverter.getDatasetFileFormat";
		Tasklogger.startFunction(func);
		try {
			// The extension comes from the file reference or the object type, as getFileExtension
			// decides with the same flag.
			String fileExt = getFileExtension(fileRef, fileObject, isVPad);
			PdmDocInfo docInfo = null;
			List<Conversion.V6PdmFileType.V6FileFormat> v6DocList = context.getGeneralSettings().getConversion().getV6PdmFileType().getV6FileFormat();
			if (v6DocList == null || fileExt == null)
				return docInfo;
			
			/* check if format known */
			if (containsFileFormat(v6DocList, fileExt)) {
				for (Conversion.V6PdmFileType.V6FileFormat ff : v6DocList) {
					if (fileExt.equals(ff.getV6Format())) {
						boolean useAux = false;
						// A 3D representation uses the auxiliary settings unless the object named
						// by docName is a Product that is a 3D part, in which case the main
						// settings apply.
						if (fileObject instanceof Rep3D) {
							useAux = true;
							/* check whether connected via aggregation to Product */
							XpdmBaseObject connectedObject = sourceXpdmXml.get(XpdmBaseObject.class, docName);
							if (connectedObject != null && connectedObject instanceof Product && ((Product)connectedObject).is3DPart())
								useAux = false;
						}
						if (useAux) {
							docInfo = ff.getAux();
						} else {
							docInfo = ff.getMain();
						}
						String checkFormat = docInfo != null ? docInfo.getFileFormat() : null;
						// A document setting without a file format gets the V6 format written into
						// it; this changes the settings object itself, so later lookups see the
						// filled value.
						if (docInfo != null && (checkFormat == null || checkFormat.trim().length() == 0))
							docInfo.setFileFormat(ff.getV6Format());
					}
				}
			} else {
				// For an unknown format the validation setting decides: with IMPORT the generic
				// document format is used, any other strategy, WARNING by default, returns null.
				UnknownDocumentTypeStrategyType strategy = Settings.general().getConversion().getPdmImportValidation() != null &&
						Settings.general().getConversion().getPdmImportValidation().getUnknownDocumentTypeStrategy()!= null ?
								Settings.general().getConversion().getPdmImportValidation().getUnknownDocumentTypeStrategy() : UnknownDocumentTypeStrategyType.WARNING;
				if (strategy == UnknownDocumentTypeStrategyType.IMPORT) {
					docInfo = Settings.general().getConversion().getV6PdmFileType() != null &&
							Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() != null ?
							Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() : null;
				}
			}
			return docInfo;
		} finally {
			Tasklogger.endFunction(func);
		}
	}


	/**
	 * get the file extension from the file reference, or from the object type if there is none to use
	 * 
	 * @param formatRef the file data reference (from XML)
	 * @param fileObject the XPDM file object
	 * @param isVPad true => ignore the file reference
	 * @return the file extension
	 */
	private String getFileExtension(
			FileRef formatRef, XpdmFileObject fileObject, boolean isVPad) {
		String fileExt = null;
		// The file reference's format wins unless the flag is set or there is no reference; then
		// the type decides, with Rep3D tested before Drawing and Product. For example, a Drawing
		// without a file reference yields CATDrawing, and an object of another type yields null.
		if (!isVPad && formatRef != null) {
			fileExt = formatRef.getFormat().getContent();
		} else if (fileObject instanceof Rep3D) {
			fileExt = "CATPart";
		} else if (fileObject instanceof Drawing) {
			fileExt = "CATDrawing";
		} else if (fileObject instanceof Product) {
			fileExt = "CATProduct";
		}
		return fileExt;
	}


	/**
	 * checks if the V6 file format is contained in the list
	 * @param v6DocList the list
	 * @param v6Dataset the V6 Format
	 * @return whether the format is contained
	 */
	boolean containsFileFormat(List<Conversion.V6PdmFileType.V6FileFormat> v6DocList, String v6Dataset) {
		// Exact, case-sensitive comparison against each entry's V6 format.
		for (Conversion.V6PdmFileType.V6FileFormat dsm : v6DocList) {
			if (v6Dataset.equals(dsm.getV6Format())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Checks whether a given relation exists between the two objects
	 * 
	 * @param obj1 object 1
	 * @param obj2 object 2
	 * @param relationName the name of the relation
	 * @return whether the relation exists or not
	 * @throws PdmException any PDM Error
	 */
	private boolean relationExists(IPdmModelObject obj1, IPdmModelObject obj2, String relationName) throws PdmException {
		final String func = "XtConverter.relationExists";
		Tasklogger.startFunction(func);
		try {
			boolean relationFound = false;
			// Expands the relation from the first object, limited to the second object's type, and
			// compares UIDs.
			IPdmModelObject[][] expandedDocumentsArray = PdmSystem.getInstance()
					.expandRelation(session, new IPdmModelObject[] { obj1 }, new String[] { relationName },
							new String[] { obj2.getType() });
			IPdmModelObject[] expandedDocuments = expandedDocumentsArray[0];
			if (expandedDocuments != null) {
				String uid = obj2.getUid();
				for (IPdmModelObject expandedObj : expandedDocuments) {
					if (uid.equals(expandedObj.getUid())) {
						relationFound = true;
						break;
					}
				}
			}
			return relationFound;
		} finally {
			Tasklogger.endFunction(func);
		}
	}


	/**
	 * Checks out the given objects and remembers the working copies
	 * 
	 * @param objects2CheckOut the objects to check out
	 * @throws PdmException any PDM Error
	 */
	private void checkoutObjects(IPdmModelObject... objects2CheckOut) throws PdmException {
		final String func = "XtConverter.checkoutObjects";
		Tasklogger.startFunction(func);
		try {
			// The working copies are recorded and the mapping switched to them only when the
			// checkout returns exactly one object per requested object; otherwise nothing is
			// recorded.
			IPdmModelObject[] workingCopies = PdmSystem.getInstance().checkout(session, "", "checked out by XCI", objects2CheckOut);
			if (workingCopies.length == objects2CheckOut.length) {
				this.checkedOutObjects.addAll(Arrays.asList(workingCopies));
				xpdmTcMopMap.updateCheckoutObjects(workingCopies, objects2CheckOut);
			}
		} finally {
			Tasklogger.endFunction(func);
		}
	}


	private IPdmModelObject findExistingDocument(String documentName, String documentNumber, String documentVersion, XpdmFileObject xpdmFile,
			Map<Product, IPdmModelObject> productToXpdmRootPdmItemMap, String baseId, IPdmModelObject productPdmObject, String className, boolean isMultiSite, XtConverterContext context, String externalInternalId) throws PdmException {

		// processFileObjectLock passes the document type, subtype, revision index, owner revision,
		// relation name, shared flag and external id into these parameters, so className receives
		// the document relation.
		String methodName = "XtConverter.findExistingDocument";
		Tasklogger.startFunction(methodName);

		try {
			IPdmModelObject foundObject = null;

			// The revision id comes from the DB for the file object's revision family and index,
			// and from the revision-mapping customization when the DB has none.
			String documentRevisionId = XtUtil.getDocumentRevisionFromXpdmInfo(context.getPdmSession(), context.getCachedDBAdapter(), xpdmFile.getRevisionFamilyId(), xpdmFile.getRevisionIndex());
			if (StringUtil.isNullOrEmpty(documentRevisionId)) {
				documentRevisionId = revisionMappingHandler.getDocumentRevisionID(session, xpdmFile, xpdmFile.getRevisionFamilyId(), xpdmFile.getRevisionIndex(), documentName, documentNumber, documentVersion, isMultiSite);
			}

			Document.DocumentData document;

			// When the DB holds a PDM document for this external id and a proxy can be made for
			// it, the customization decides with that document and its answer is returned even
			// when it is null.
			if (!StringUtil.isNullOrEmpty(externalInternalId)) {
				document = context.getCachedDBAdapter().getDocument().get(new String[] { externalInternalId })[0];

				if (document != null && !StringUtil.isNullOrEmpty(document.pdmDocumentOBID)) {

					try {
						IPdmModelObject documentForUID = context.getPdmSession().getModelObjectProxy(document.pdmDocumentOBID);

						if (documentForUID != null) {
							try {
								LOG.debug("Found document by unique ID [" + PdmSystem.getInstance().getObjectStringValue(context.getPdmSession(), documentForUID) + "]");
							} catch (PdmException ex) {
								LOG.debug("Failed to retrieve the object string for documentForUID: " + ex.getMessage());
							}
							LOG.debug("Found dataset by unique ID [" + externalInternalId);
							foundObject = functionHandler.getPdmDocumentForUpdate(
									context.getPdmSession(),
									externalInternalId,
									documentName,
									documentNumber,
									documentVersion,
									xpdmFile,
									documentForUID,
									productToXpdmRootPdmItemMap,
									isMultiSite,
									documentRevisionId);

							LOG.debug("Found dataset by customFunction [" + foundObject);
							return foundObject;
						}
					} catch (PdmException e) {
						LOG.warn("Ignoring: " + e.getMessage(), e);
					}
				}
			}

			// Otherwise the customization is asked without a known document; a non-null answer is
			// used.
			foundObject = functionHandler.getPdmDocumentForUpdate(
					context.getPdmSession(),
					externalInternalId,
					documentName,
					documentNumber,
					documentVersion,
					xpdmFile,
					null,
					productToXpdmRootPdmItemMap,
					isMultiSite,
					documentRevisionId);

			if (foundObject != null) {
				LOG.debug("Found dataset by customFunction [" + foundObject);
				return foundObject;
			}

			// no Document found, search again for existing Document (DataSet)
			if (!StringUtil.isNullOrEmpty(documentName) && !StringUtil.isNullOrEmpty(documentNumber) && !StringUtil.isNullOrEmpty(className)) {

				List<IPdmModelObject> searchResult = null;

				// search for Documents (DataSets) related to the product object
				if (productPdmObject != null) {

					// Get all related Document (DataSets)
					searchResult = PdmSystem.getInstance().findRelatedDocumentByNameAndType(session, productPdmObject, documentName, className, documentNumber, documentVersion, baseId, documentRevisionId);
					if (searchResult != null && !searchResult.isEmpty()) {
						foundObject = searchResult.get(0);
					}
				}

				// just search for Document (DataSets) with same name and number
				if (isMultiSite || PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS) {
					if (foundObject == null) {
						searchResult = PdmSystem.getInstance().findDocumentByNameAndType(session, documentName, documentNumber, documentVersion, baseId, documentRevisionId, -1);
						if (searchResult != null && !searchResult.isEmpty()) {
							foundObject = searchResult.get(0);
						}
					}
				}

				// several matches: the first one is used
				if (searchResult != null && searchResult.size() > 1) {
					// Several results are only logged; the first one is always used.
					LOG.info("found " + searchResult.size() + " maching datasets, using the first");
				}
			}

			return foundObject;
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}


	/*
	 * method to create dispatcher request for given fileType, check for all
	 * documents in xpdmfile or instobj if their sourceDoc matches for the
	 * given docType
	 */
	private void setDispatcherData(DispatcherInfo infoItem) throws PdmException {

		String methodName = "XtConverter.setDispatcherData";
		Tasklogger.startFunction(methodName);

		try {
			List<IPdmModelObject> targetRevision = new ArrayList<>();
			List<IPdmModelObject> sourceDocument = new ArrayList<>();
			String xpdmDocumentID = null;
			String v6Revision = null;

			// Each source object yields an owner revision id and a document id: aggregations name
			// their owner and themselves, instances their owner and the instanced object, products
			// themselves for both.
			for (XpdmBaseObject sourceObject : sourceXpdmObjects) {

				v6Revision = null;
				xpdmDocumentID = null;
				if (sourceObject instanceof Rep3DAggr) {
					v6Revision = ((Rep3DAggr) sourceObject).getOwned();
					xpdmDocumentID = ((Rep3DAggr) sourceObject).getInternalId();
				} else if (sourceObject instanceof DrawingAggr) {
					v6Revision = ((DrawingAggr) sourceObject).getOwned();
					xpdmDocumentID = ((DrawingAggr) sourceObject).getInternalId();
				} else if (sourceObject instanceof DrawingInst || sourceObject instanceof Rep3DInst || sourceObject instanceof DocumentReferenceRelationship) {
					v6Revision = ((XpdmInstObject) sourceObject).getOwned();
					xpdmDocumentID = ((XpdmInstObject) sourceObject).getInstancing();
				} else if (sourceObject instanceof Product) {
					v6Revision = ((Product) sourceObject).getInternalId();
					xpdmDocumentID = ((Product) sourceObject).getInternalId();
				}

				// create dispatcher queue only if V6/PDM Revision not already processed
				if (StringUtil.isNullOrEmpty(v6Revision) || processedIds.contains(v6Revision)) {
					// Revision already processed, continue
				} else {
					// Only mapped documents whose PDM type equals the dispatcher's document type
					// are collected, each paired with its mapped owner revision.
					if (!StringUtil.isNullOrEmpty(xpdmDocumentID)) {
						IPdmModelObject xpdmFile = xpdmTcMopMap.getDocument(session, xpdmDocumentID);
						if (xpdmFile != null) {

							try {

								boolean correctDocumentType = true;

								String documentType = infoItem.getDocumentType();
								String docType = xpdmFile.getType();
								if (documentType == null || docType == null || !documentType.equals(docType))
									correctDocumentType = false;

								if (!correctDocumentType)
									xpdmFile = null;

							} catch (Exception e1) {
								// ignore
								if (LOG.isDebugEnabled())
									LOG.debug(e1.getMessage(), e1);
								xpdmFile = null;
							}
						}

						IPdmModelObject v6RevisionObject = null;
						if (xpdmFile != null)
							v6RevisionObject = xpdmTcMopMap.getRevision(session, v6Revision);

						if (xpdmFile != null && v6RevisionObject != null) {
							sourceDocument.add(xpdmFile);
							targetRevision.add(v6RevisionObject);

							LOG.debug("added Document [" + sourceObject.getId() + "] to Dispatcher queue");
						}
					}
				}
			}

			if (sourceDocument != null && !sourceDocument.isEmpty()) {
				// create dispatcher requests for the collected Documents
				int returnCode = PdmSystem.getInstance().createDispatcherRequests(
						session,
						sourceDocument,
						targetRevision,
						infoItem.getFileType(),
						infoItem.getProvider(),
						infoItem.getServicename(),
						infoItem.getPriority(),
						infoItem.getType());

				// The return code decides the outcome: 1 reports the requests, 0 is only logged,
				// and -1 adds a failure message to the report without failing the import.
				if (1 == returnCode) {
					IPdmModelObject[] alphaDocuments = sourceDocument.toArray(new IPdmModelObject[sourceDocument.size()]);
					IPdmModelObject[] alphaRevs = targetRevision.toArray(new IPdmModelObject[targetRevision.size()]);

					report.createDispatcherRequests(session, alphaDocuments, alphaRevs);
					LOG.debug("created dispatcher request for " + infoItem.getFileType() + " document");
				} else {
					if (0 == returnCode) {
						// no error but not the correct Document
						LOG.debug("not correct type in aras, no error but not the correct document content of " + infoItem.getFileType());
					} else if (-1 == returnCode) {
						report.getMessages().add("Failed to create all Dispatcher Requests. Please see logs for details.");
						LOG.warn("Failed to created dispatcher request for " + infoItem.getFileType() + " document and " + infoItem.getServicename() + " service.");
					}
				}
			}

		} finally {
			Tasklogger.endFunction(methodName);
		}
	}


	/*
	 * method to process info for changing the "owner" of entities in the
	 * V6/PDM, name of user or group for new owner are coming from the
	 * sourceObject and are mapped to a corresponding object identifier
	 */
	private void processOwner() throws PdmException {

		String methodName = "XtConverter.processOwner";
		Tasklogger.startFunction(methodName);
		try {

			for (XpdmBaseObject xpdmObject : sourceXpdmObjects) {

				if (xpdmObject instanceof XpdmBusinessObject) {
					XpdmBusinessObject businessObject = (XpdmBusinessObject) xpdmObject;
					// The user mapping supplies the owning user and group; objects with neither,
					// and XPDM-mastered objects, are passed over.
					String pdmOwningUser = userMapping.getOwningUserForPdm(businessObject);
					String pdmOwningGroup = userMapping.getOwningGroupForPdm(businessObject);

					if (StringUtil.isNullOrEmpty(pdmOwningUser) && StringUtil.isNullOrEmpty(pdmOwningGroup)) {
						LOG.debug("No user and no group specified for " + businessObject);
						continue;
					}

					if (validation.isXpdmMastered(businessObject)) {
						LOG.debug("ignoring owner request for xpdm mastered " + businessObject);
						continue;
					}

					try {

						IPdmModelObject newOwning = null;
						if (!StringUtil.isNullOrEmpty(pdmOwningUser))
							newOwning = PdmSystem.getInstance().getUserByUserId(session, pdmOwningUser);
						IPdmModelObject newGroup = null;
						if (!StringUtil.isNullOrEmpty(pdmOwningGroup))
							newGroup = PdmSystem.getInstance().getGroupByName(session, pdmOwningGroup);

						LOG.debug("user [" + newOwning + "] group [" + newGroup + "]");

						// When neither name resolves to a PDM object nothing changes; when only
						// one does, the object's current owner or group fills the other.
						if (newOwning == null && newGroup == null) {
							continue;
						}

						IPdmModelObject v6Object = null;
						IPdmModelObject[] additionalObjects = null;

						// Products change the owner of their revision, 3D representations,
						// drawings and document objects that of their document, and the user
						// mapping may add further objects.
						if (businessObject instanceof Product) {
							v6Object = xpdmTcMopMap.getRevision(session, businessObject.getInternalId());
							additionalObjects = userMapping.getAdditionalChangeOwnerObjects(businessObject, session, v6Object);
						} else if (businessObject instanceof Rep3D || businessObject instanceof Drawing || businessObject instanceof XpdmDocumentObject) {
							v6Object = xpdmTcMopMap.getDocument(session, businessObject.getInternalId());
							additionalObjects = userMapping.getAdditionalChangeOwnerObjects(businessObject, session, v6Object);
						}

						if (v6Object != null) {

							IPdmModelObject owningUser = PdmSystem.getInstance().getOwningUser(session, v6Object);
							if (newOwning == null) {
								LOG.debug("using " + owningUser + " for user");
								newOwning = owningUser;
							}
							IPdmModelObject owningGroup = PdmSystem.getInstance().getOwningGroup(session, v6Object);
							if (newGroup == null) {
								LOG.debug("using " + owningGroup + " for group");
								newGroup = owningGroup;
							}

							try {
								try {
									// Each ownership change is tried twice, and failures are only
									// logged, so ownership problems never stop the import.
									PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { v6Object });
								} catch (PdmException e) {
									LOG.debug("changeOwnership failed for " + v6Object + " with " + e.getMessage());
									LOG.debug("starting second try ...");
									try {
										PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { v6Object });
										LOG.debug("changeOwnership succeeded for " + v6Object);
									} catch (PdmException ee) {
										LOG.debug("changeOwnership failed for " + v6Object + " with " + ee.getMessage());
									}
								}
								if (additionalObjects != null && additionalObjects.length > 0) {
									// change owner for the additional objects too
									for (IPdmModelObject model : additionalObjects) {
										try {
											PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { model });
											LOG.debug("changeOwnership succeeded for " + model);
										} catch (PdmException e1) {
											LOG.debug("changeOwnership failed for " + model + " with " + e1.getMessage());

											// one retry
											LOG.debug("starting second try ...");
											try {
												PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { model });
												LOG.debug("changeOwnership succeeded for " + model);
											} catch (PdmException e2) {
												LOG.debug("changeOwnership failed for " + model + " with " + e2.getMessage());
											}
										}
									}
								}
							} catch (Exception e) {
								LOG.debug("changeOwnership failed for " + businessObject + " with " + e.getMessage());
							}
						} else {
							LOG.debug("No object found for " + businessObject + ", ignoring change ownership request.");
						}
					} catch (PdmException e) {
						LOG.debug("cannot set user info for " + businessObject + " " + e.getMessage());
					}
				}
			}

		} finally {
			Tasklogger.endFunction(methodName);
		}
	}


	private void processProject() {

		// Runs only when the collaborative-space-to-project mapping is configured and enabled; an
		// XciException becomes a warning on the context.
		if (Settings.general().getConversion() == null) {
			return;
		}

		if (Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping() != null && Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping().isEnabled()) {
			try {
				ProjectAssignerAndRemover assigner = new ProjectAssignerAndRemover(session, projectMappingHandler, report);
				assigner.assignOrRemoveFromProjects(xpdmTcMopMap, sourceXpdmXml);
			} catch (XciException e) {
				context.addWarning(e.getMessage());
			}
		}
	}


	private void processStatus() throws PdmException {
		final String functionName = "XtConverter.processStatus";
		Tasklogger.startFunction(functionName);
		try {
			// Invalid statuses are collected over all objects and reported together in one
			// PdmException at the end, after every valid status was applied.
			Set<PdmInvalidLifecycleStateException> invalidLifecycleStatusExceptions = new HashSet<>();

			for (XpdmBaseObject xpdmo : sourceXpdmObjects) {
				try {
					if (xpdmo instanceof Product) {
						Product xpdmProduct = (Product) xpdmo;
						if (validation.isXpdmMastered(xpdmProduct)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmProduct);
							continue;
						}

						String maturity = xpdmProduct.getMaturity();

						// Products, 3D representations, drawings and document objects with a
						// maturity get the PDM statuses the maturity mapping returns; a status
						// already attached is skipped.
						if (!StringUtil.isNullOrEmpty(maturity)) {
							LOG.trace("maturity [" + maturity + "]");
							IPdmModelObject pdmItemRevision = xpdmTcMopMap.getRevision(session, xpdmProduct.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmItemRevision);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
							    	LOG.trace("working on status [" + status + "]");
								    if (!StringUtil.isNullOrEmpty(status) && pdmItemRevision != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmItemRevision, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmItemRevision + "]");
								        // The status is checked against the valid lifecycle states
								        // of the object's type before it is added; an invalid one
								        // ends the handling of this object, while the remaining
								        // objects are still processed.
								        validateStatusAgainstPDM(pdmItemRevision.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmItemRevision}, status);
								        report.importSetStatus(session, pdmItemRevision, status);
								    }
							    }
							}

							Conversion.PdmStatusUpdateHandling pdmStatusUpdateHandling = context.getGeneralSettings().getConversion()
							        .getPdmStatusUpdateHandling();
							// Additional status updates apply only when the setting exists and is
							// enabled, and only to entries whose source type equals the revision's
							// type.
							if (pdmItemRevision != null && pdmStatusUpdateHandling != null) {
							    if (pdmStatusUpdateHandling.isEnabled()) {
							    	String sourcePdmObjectType = pdmItemRevision.getType();
							        List<Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate> additionalPdmStatusUpdates = pdmStatusUpdateHandling
							                .getAdditionalPdmStatusUpdate();
							        for (Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate additionalPdmStatusUpdate : additionalPdmStatusUpdates) {
							        	if (!additionalPdmStatusUpdate.getSourceType().equals(sourcePdmObjectType)) {
							        		continue;
							        	}

							            String targetRelationName = additionalPdmStatusUpdate.getTargetRelationType();
							            String targetPropertyName = additionalPdmStatusUpdate.getTargetRelationAttribute();
							            String targetRelationObjectType = additionalPdmStatusUpdate.getTargetObjectType();
							            LOG.debug("expanding relation[" + targetRelationName + "]/[" + targetPropertyName + "] to [" + targetRelationObjectType + "]");

							            IPdmModelObject[] additionalPdmObjects = new IPdmModelObject[] {};
							            // Target objects come from expanding the configured
							            // relation, or, without a relation, from the configured
							            // property, and are filtered by the target type.
							            if (!StringUtil.isNullOrEmpty(targetRelationName)) {
							                additionalPdmObjects = PdmSystem.getInstance().expandRelation(session,
							                        new IPdmModelObject[] {pdmItemRevision}, new String[] {targetRelationName}, new String[] {targetRelationObjectType})[0];
							            } else if (!StringUtil.isNullOrEmpty(targetPropertyName)) {
							                try {
							                    IPdmModelObject[] arrayProp = PdmSystem.getInstance().getPropertyModelObjectArrayValue(session, pdmItemRevision, targetPropertyName);
							                    if (arrayProp != null) {
							                        List<IPdmModelObject> list = new ArrayList<>();
							                        for (int i = 0; i < arrayProp.length; i++) {
							                            if (PdmSystem.getInstance().isTypeOf(session, arrayProp[i], targetRelationObjectType)) {
							                                list.add(arrayProp[i]);
							                            }
							                        }
							                        if (!list.isEmpty()) {
							                            additionalPdmObjects = list.toArray(new IPdmModelObject[list.size()]);
							                        }
							                    }
							                } catch (Exception e) {
							                    // The property is first read as an array; if that
							                    // throws, it is read as a single object.
							                    LOG.debug("catched exception: " + e.getMessage() + " trying getPropertyModelObjectValue");
							                    IPdmModelObject additionalPdmObject = PdmSystem.getInstance().getPropertyModelObjectValue(session, pdmItemRevision, targetPropertyName);
							                    if (additionalPdmObject != null && PdmSystem.getInstance().isTypeOf(session, additionalPdmObject, targetRelationObjectType)) {
							                        additionalPdmObjects = new IPdmModelObject[] {additionalPdmObject};
							                    }
							                }
							            } else {
							                LOG.warn("configuration not valid, see config for StatusUpdateHandling/AdditionalStatusUpdate[" + targetRelationName + "]");
							            }
							            LOG.debug("found [" + additionalPdmObjects.length + "] objects");

							            for (IPdmModelObject additionalPdmObject : additionalPdmObjects) {
							                if (additionalPdmObject != null) {
							                    String[] desiredStatusesForExp = maturityMapping.getPDMStatusForV6MaturityForAdditionalObject(maturity, session,
							                            additionalPdmObject, pdmItemRevision);
							                    if (desiredStatusesForExp != null && desiredStatusesForExp.length > 0) {
							                    	for (String s : desiredStatusesForExp) {
							                        	LOG.trace("working on status for exp [" + s + "]");
							                            if (!StringUtil.isNullOrEmpty(s) && additionalPdmObject != null &&
							                                    !PdmSystem.getInstance().isStatusAttachedToObject(session, additionalPdmObject, s)) {
							                                LOG.info("set status [" + s + "] to [" + additionalPdmObject.toString() + "]");
							                                validateStatusAgainstPDM(additionalPdmObject.getType(), s);
							                                PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {additionalPdmObject}, s);
							                                report.importSetStatus(session, additionalPdmObject, s);
							                            }
							                        }
							                    }
							                }
							            }
							        }
							    }
							}
						}
					} else if (xpdmo instanceof Rep3D) {
						Rep3D xpdmRep3d = (Rep3D) xpdmo;
						if (validation.isXpdmMastered(xpdmRep3d)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmRep3d);
							continue;
						}

						String maturity = xpdmRep3d.getMaturity();

						if (!StringUtil.isNullOrEmpty(maturity)) {
							IPdmModelObject pdmDocument = xpdmTcMopMap.getDocument(session, xpdmRep3d.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmDocument);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
								    if (!StringUtil.isNullOrEmpty(status) && pdmDocument != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmDocument, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmDocument.toString() + "]");
								        validateStatusAgainstPDM(pdmDocument.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmDocument}, status);
								        report.importSetStatus(session, pdmDocument, status);
								    }
							    }
							}
						}
					} else if (xpdmo instanceof Drawing) {
						Drawing xpdmDrawing = (Drawing) xpdmo;
						if (validation.isXpdmMastered(xpdmDrawing)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmDrawing);
							continue;
						}

						String maturity = xpdmDrawing.getMaturity();

						if (!StringUtil.isNullOrEmpty(maturity)) {
							IPdmModelObject pdmDocument = xpdmTcMopMap.getDocument(session, xpdmDrawing.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmDocument);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
								    if (!StringUtil.isNullOrEmpty(status) && pdmDocument != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmDocument, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmDocument.toString() + "]");
								        validateStatusAgainstPDM(pdmDocument.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmDocument}, status);
								    }
							    }
							}
						}
					} else if (xpdmo instanceof XpdmDocumentObject) {
						XpdmDocumentObject xpdmDM = (XpdmDocumentObject) xpdmo;
						if (validation.isXpdmMastered(xpdmDM)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmDM);
							continue;
						}

						String maturity = xpdmDM.getMaturity();

						if (!StringUtil.isNullOrEmpty(maturity)) {
							IPdmModelObject pdmDocument = xpdmTcMopMap.getDocument(session, xpdmDM.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmDocument);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
								    if (!StringUtil.isNullOrEmpty(status) && pdmDocument != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmDocument, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmDocument.toString() + "]");
								        validateStatusAgainstPDM(pdmDocument.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmDocument}, status);
								        report.importSetStatus(session, pdmDocument, status);
								    }
							    }
							}
						}
					} else {
						continue;
					}
				} catch (PdmInvalidLifecycleStateException e) {
					invalidLifecycleStatusExceptions.add(e);
				}
			}

			if (!invalidLifecycleStatusExceptions.isEmpty()) {
				StringBuilder exceptionMessage = new StringBuilder("Invalid V6MaturityToPdmStatusMapping. Please check your XCISettings.xml: " + System.lineSeparator());
				invalidLifecycleStatusExceptions.forEach(e -> exceptionMessage
						.append("type: ").append(e.getPdmType())
						.append("; invalid status: ").append(e.getInvalidStatus())
						.append("; valid states: ").append(String.join(", ", e.getValidStates()))
						.append(System.lineSeparator())
				);

				throw new PdmException(exceptionMessage.toString());
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}


	private void processXpdmMastered() throws ImportPdmException, PdmException {
		final String functionName = "XtConverter.processXpdmMastered";
		Tasklogger.startFunction(functionName);
		try {
			for (Product product: sourceXpdmXml.getAll(Product.class)) {
				// Handles products that are XPDM mastered but not originated there, locating their
				// PDM object through the OBID the DB stores for their external id.
				if (validation.isXpdmMastered(product) && !validation.isXpdmOriginated(product)) {
					String itemExternalID = product.getUniqueId().getExternalId();
					if (!StringUtil.isNullOrEmpty(itemExternalID)) {
						IPdmModelObject pdmObject = session.getModelObjectProxy(context.getCachedDBAdapter().getProduct().getPdmObidsForV6Xids(new String[] {itemExternalID})[0]);
						if (pdmObject != null) {
							if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
								// change object ownership to working group if assigned
								final String workingGroupName = context.getGeneralSettings().getTeamcenter() != null ? context.getGeneralSettings().getTeamcenter().getWorkingGroup() : null;
								// On the TEAMCENTER system type, ownership moves to the configured
								// working group when that group is set and exists and the object
								// is owned by the session user.
								if (!StringUtil.isNullOrEmpty(workingGroupName) && PdmSystem.getInstance().isOwnedBySessionUser(session, pdmObject)) {
									IPdmModelObject workingGroup = PdmSystem.getInstance().getGroupByName(session, workingGroupName);
									if (workingGroup != null) {
										changeItemOwnership(session.getUser(), workingGroup, pdmObject, product.getMappingType(), true);
									}
								}
							}
							try {
								// The location-of-control customization then receives the object's
								// UID; its failures are only logged.
								changeLocationOfControl.changeLOCtoXPDM(new String[] { pdmObject.getUid() });
							} catch (Exception e) {
								LOG.error("change LOC to XPDM failed in " + changeLocationOfControl.getDescriptor() + ".changeLOCtoXPDM for " + pdmObject, e);
							}
						}
					}
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}


	private void changeItemOwnership(IPdmModelObject sessionUser, IPdmModelObject workingGroup, IPdmModelObject item, String type, boolean customCheck) throws ImportPdmException {
		final String functionName = "XtConverter.changeItemOwnership";
		Tasklogger.startFunction(functionName);
		try {
			// change object ownership to working group if assigned
			if (sessionUser != null && workingGroup != null && item != null) {
				List<IPdmModelObject> objects = new ArrayList<>();
				try {
					final String xRecord = "Product";
					objects.add(item);
					objects.addAll(XtConverterFormUtil.getCustomForms(context, item, type, xRecord, customCheck));
					if (PdmSystem.getInstance().isRevisionType(session, item)) {
						final IPdmModelObject itemRevision = item;
						final Pdm.DocumentRelations documentRelations = context.getGeneralSettings().getPdm() != null ? context.getGeneralSettings().getPdm().getDocumentRelations() : null;
						final List<String> relations = documentRelations == null ? null : documentRelations.getRelation();
						if (relations != null && !relations.isEmpty()) {
							// expand the configured document relations from the item revision to find documents
							// whose ownership shall be changed as well
							String[] relationNamesExpandArray = relations.toArray(new String[relations.size()]);
							if (LOG.isTraceEnabled()) {
								LOG.trace("expanding relations '" + Arrays.toString(relationNamesExpandArray) + "' on " + itemRevision);
							}
							final IPdmModelObject[] participating = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[] { itemRevision }, relationNamesExpandArray, new String[0])[0];
							for (IPdmModelObject o : participating) {
								if (PdmSystem.getInstance().isDocumentType(session, o)) {
									if (PdmSystem.getInstance().isOwnedBySessionUser(session, o)) {
										objects.add(o);
										String xRecordDoc = "Rep3DAggr";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
										xRecordDoc = "Rep3D";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
										xRecordDoc = "DrawingAggr";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
										xRecordDoc = "Drawing";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
									}
								}
							}
						}
					}
					IPdmModelObject[] itemsToChangeOwnership = objects.toArray(new IPdmModelObject[objects.size()]);
					PdmSystem.getInstance().changeOwnership(session, sessionUser, workingGroup, itemsToChangeOwnership);
					report.changedOwnership(session, sessionUser, workingGroup, itemsToChangeOwnership);
				} catch (PdmException e) {
					throw new ImportPdmException("change item ownership failed on " + objects.toString(), e);
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}


	private String[] getPdmPropertyStringArray(IPdmModelObject pdmObject, String pdmType, String pdmTypeRelationName, CustomAttributeType attr) {
		final String functionName = "XtConverter.getPdmPropertyStringArray";
		Tasklogger.startFunction(functionName);
		try {
			String[] retval = null;
			// The attribute value customization turns the XPDM value into PDM value strings;
			// without that customization the result is null, which makes callers drop the
			// attribute.
			if (attributeValue != null) {
				LOG.trace("calling attribute handler with values {} {} {}", pdmObject, attr.getXname(), attr.getName());
				retval = attributeValue.getPdmImportValue(session, pdmObject, pdmType, pdmTypeRelationName, attr);
				if (retval == null) {
					LOG.info("PDM import attribute mapping returned null for xName {} pdmName {}'", attr.getXname(), attr.getName());
				}
			} else {
				LOG.warn("no custom attribute handler");
			}
			return retval;
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}


	private boolean checkStructureLink(IPdmModelObject obj, StructureLinkElement auxStructInfo) throws PdmException {
		if (obj != null) {
			// Matches when the object's type and its displayable classification equal those of the
			// structure link element.
			String documentClassification = PdmSystem.getInstance().getPropertyDisplayableValue(session, obj, "classification");
			if (obj.getType().equals(auxStructInfo.getType()) && documentClassification != null && auxStructInfo.getClassification().equals(documentClassification)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Finds the 3D representation of a child product: an aggregation owned by it ends the whole
	 * search, while a representation reached through one of its instances only ends the inner
	 * loop, so a later match can replace an earlier one under the same key.
	 */
	private void processCADForAux(Map<String, Object[]> auxMap, String key, Product xpdmProduct, List<Rep3D> cads, List<Rep3DInst> insts, StructureLinkElement auxStructInfo) throws PdmException {
		for (Rep3D cad : cads) {
			if (cad instanceof Rep3DAggr) {
				Rep3DAggr cadAggr = (Rep3DAggr) cad;
				String cadOwned = cadAggr.getOwned();
				if (cadOwned != null && cadOwned.equals(xpdmProduct.getInternalId())) {
					processCADForAux(auxMap, key, cad, auxStructInfo);
					break;
				}
			} else {
				if (insts != null && insts.size() > 0) {
					for (Rep3DInst inst : insts) {
						if (inst.getOwned().equals(xpdmProduct.getInternalId()) && inst.getInstancing().equals(cad.getInternalId())) {
							processCADForAux(auxMap, key, cad, auxStructInfo);
							break;
						}
					}
				}
			}
		}
	}


	private void processCADForAux(Map<String, Object[]> auxMap, String key, Rep3D cad, StructureLinkElement auxStructInfo) throws PdmException {
		// The representation is kept under the key only when it has a mapped document that matches
		// the structure link.
		IPdmModelObject cadObj = xpdmTcMopMap.getDocument(session, cad.getInternalId());
		if (cadObj != null && checkStructureLink(cadObj, auxStructInfo)) {
			auxMap.put(key, new Object[] {cadObj, cad});
		}
	}


	private void processProductForAux(Map<String, Object[]> auxMap, Product xpdmProduct, String v6Id, StructureLinkElement auxStructInfo) throws PdmException {
		String xId = xpdmProduct.getUniqueId().getExternalId();
		// Looks up the document row stored for the product's external id and searches PDM
		// documents by its stored name, type, subtype and minor revision; every result whose
		// revision id equals the one derived from the product's revision family and index and that
		// matches the link is put under the instance id, later ones replacing earlier ones.
		Document.DocumentData epmDoc = context.getCachedDBAdapter().getDocument().get(new String[] {xId})[0];
		String partRev = XtUtil.getDocumentRevisionFromXpdmInfo(context.getPdmSession(), context.getCachedDBAdapter(), xpdmProduct.getRevisionFamilyId(), xpdmProduct.getRevisionIndex());
		List<IPdmModelObject> referenced = PdmSystem.getInstance().findDocumentByNameAndType(session, epmDoc.pdmDocumentName, epmDoc.pdmDocumentType, epmDoc.pdmDocumentSubType, epmDoc.v6MinorRevision, partRev, -1);
		for (IPdmModelObject ref : referenced) {
			if (partRev.equals(PdmSystem.getInstance().getRevisionIdValue(session, ref)) && checkStructureLink(ref, auxStructInfo)) {
				auxMap.put(v6Id, new Object[] {ref, xpdmProduct});
			}
		}
	}
}
