/*
 * Converts the part-revision tree or the document list held by a PdmObjectManager into an
 * in-memory XpdmXml model. Each exported object gets an external ID, a revision family and a
 * revision index, and the PDM-to-target mapping is recorded in the transaction database along the
 * way. buildFromObjMgr is the entry point: for each root part, processItemRev builds the Product
 * and its datasets (processDocuments, processFile, processFileData), then the child instances, and
 * each instance calls processItemRev on its child again. The knownTcObjects map is the shared
 * de-duplication state that lets instance code find parents and children already built. An
 * ExportPdmException skips one object and is added to the report, while other exceptions end the
 * build. The lists, maps and caches are filled but never cleared, so they carry over if
 * buildFromObjMgr runs twice on one instance.
 */
package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TrafoConversionUtil;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.CustomAttributeValue.CustomCoreAttributeMapping;
import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.customization.CustomPartNumberMapping;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.CustomUserMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.FastenerInstance;
import com.caltelix.xci.enovia.EnoviaFeatureSupportTester;
import com.caltelix.xci.exceptions.ExportPdmException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.ns.NamedStructureProductObject;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmFile;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.ExclusionListSettings;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Enovia;
import com.caltelix.xci.settings.admin.TDXImportModeType;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.CADOrigin;
import com.caltelix.xci.xpdmxml.Document;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.ProductStructure;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.xpdmxml.DummyProduct;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Build XML Document from Large Object Manager
 * 
 * @see XpdmXml
 * @see PdmObjectManager
 */
@SuppressWarnings("java:M")
public class OMXpdmXmlBuilder {

	private static final Logger LOG = LogManager.getLogger(OMXpdmXmlBuilder.class);
	/**
	 * Suffix that setDocumentAttributes appends to object string, type, title and internal key
	 * when it builds the copy for an original document, so the copy gets its own lookup key,
	 * external ID and family apart from the dataset's own entry.
	 */
	private static final String ORIG_POSTFIX = "_orig";

	/**
	 * Source of settings, the PDM session, the transaction database adapter, and the warning and
	 * related-object collections that nearly every step writes to.
	 */
	private final OperationContext context;

	/**
	 * Never null after construction, because the constructor puts an empty Report in place of a
	 * null one; ExportPdmException messages can therefore always be appended.
	 */
	private final Report report;
	/**
	 * Customization hooks looked up once per builder. Type mapping, part numbers, maturity, users
	 * and core attribute values all pass through them, so any exported value may be changed by the
	 * customization layer.
	 */
	private final CustomTypeMapping typeMappingHandler = Customization.get().getCustInstance(CustomTypeMapping.class);
	private final CustomPartNumberMapping partNumberMappingHandler = Customization.get().getCustInstance(CustomPartNumberMapping.class);
	private final CustomMaturityMapping maturityMappingHandler = Customization.get().getCustInstance(CustomMaturityMapping.class);
	private final CustomUserMapping userMappingHandler = Customization.get().getCustInstance(CustomUserMapping.class);
	private final CustomAttributeValue attributeHandler = Customization.get().getCustInstance(CustomAttributeValue.class);

	/**
	 * Three exclusion lists: parts replaced by the dummy product, parts whose CATProduct-type
	 * datasets are skipped, and parts or revisions whose products are flagged as
	 * time-modified-excluded.
	 */
	private final ExclusionListSettings exclusionListDummyProducts;
	private final ExclusionListSettings exclusionListCATProducts;
	private final ExclusionListSettings exclusionListTimeModified;
	/**
	 * UIDs of parts that were replaced with the dummy product. processItemRevInstanceData uses
	 * this list to point instances at the dummy instead of the real child, and to use the dummy's
	 * identifiers in the stored relation.
	 */
	private final List<String> vDummyProductObidList = new ArrayList<>();
	/**
	 * UIDs of parts skipped because their stored external ID was generated. Their instances are
	 * not built as ProductInst; they are recorded on the parent through
	 * processGeneratedIdAtParent.
	 */
	private final List<String> vGeneratedIdProductObidList = new ArrayList<>();
	/**
	 * Every model object built so far, keyed by PDM UID, by part UID plus dataset UID (aux
	 * products, relations, dataset instances) or by the _orig-suffixed UID for original documents.
	 * A key that is present here means the object is not built again.
	 */
	private final Map<String, XpdmIdObject> knownTcObjects = new HashMap<>();
	/**
	 * Directory where buildFromObjMgr writes referenceObjects.csv and pdmUidMapping.txt.
	 */
	private final Path workdir;

	/**
	 * Filled lazily by getSharedFileTypeExtensions and stays null until first use.
	 */
	private List<String> sharedFileTypeExtensions;

    // DatasetTypes mapped to CAT Product from export settings
	private final List<String> productDatasetTypes;

	/**
	 * PDM Export Validation
	 */
	private final PdmExportValidationObject validationObject;

	/**
	 * Lines of the form internalId;revisionName for products that isReferenceOnly found unchanged.
	 * They are written to referenceObjects.csv, but only in IMPORT_STEPX mode.
	 */
	private final Set<String> referenceOnlyEntries = new HashSet<>();
	/**
	 * Maps product internal ID to PDM part UID. It is filled only for the TEAMCENTER system type
	 * with NX preprocessing configured, and it is written as pdmUidMapping.txt.
	 */
	private final Map<String, String> xpdmxmlIdToPdmUidMapping = new HashMap<>();
	/**
	 * Cache for getCoreAttributeMapping keyed by xname##type##mappingtype. Empty maps are cached
	 * too, so each key is computed once per builder.
	 */
	private final Map<String, Map<String, CustomCoreAttributeMapping>> cachedCoreAttributeMapping = new HashMap<>();

	/**
	 * Reads every setting the build needs up front. validationObject is kept as given, and
	 * buildFromObjMgr calls validateRootPart on it directly, so it must be non-null whenever root
	 * parts are exported.
	 */
	public OMXpdmXmlBuilder(OperationContext context, Path workdir, Report report, PdmExportValidationObject validationObject) {
		this.context = context;
		this.workdir = workdir;

		// The dummy exclusion list is loaded only when an exclusion list file is configured and
		// flagged isReplaceWithDummy. Otherwise the list is built from an empty file name.
		String dummyEListFN = context.getGeneralSettings().getConversion().getExclusionListFile() != null && context
			.getGeneralSettings().getConversion().getExclusionListFile().isReplaceWithDummy() ?
			context.getGeneralSettings().getConversion().getExclusionListFile().getValue() :
			"";
		exclusionListDummyProducts = new ExclusionListSettings(dummyEListFN);
		exclusionListCATProducts = new ExclusionListSettings(context.getGeneralSettings().getConversion().getExclusionCATProductsListFile());
		// This reads Settings.general() rather than the context's general settings. When no
		// time-modified file is configured, the list is built from null.
		if (Settings.general().getConversion().getTimeModifiedExclusionListFile() != null) {
			exclusionListTimeModified = new ExclusionListSettings(Settings.general().getConversion().getTimeModifiedExclusionListFile().getValue());

		} else {
			exclusionListTimeModified = new ExclusionListSettings(null);
		}

		// Collects the document types whose V6 representation has the file extension CATProduct.
		// processDocuments checks a dataset's type against this list before it applies the
		// CATProduct exclusion list. For example, a representation with extension CATProduct and a
		// non-empty doctype adds that doctype, while one with an empty doctype adds nothing.
		productDatasetTypes = new ArrayList<>();
		for (Conversion.PdmV6FileType.V6Representation v6rep : Settings.general().getConversion().getPdmV6FileType().getV6Representation()) {
			if (v6rep.getFileextension().equals("CATProduct")) {
				String pdmtype = v6rep.getDoctype();
				if (!StringUtil.isNullOrEmpty(pdmtype)) {
					productDatasetTypes.add(pdmtype);
				}
			}
		}

		if (report == null) {
			this.report = new Report("", "");
		} else {
			this.report = report;
		}

		this.validationObject = validationObject;
	}

	/**
	 * Builds a fresh XpdmXml from the object manager. Root parts take precedence, and the
	 * manager's documents are exported only when there are no root parts. A null manager gives an
	 * empty model and a warning, but the side files below are still considered.
	 */
	public XpdmXml buildFromObjMgr(PdmObjectManager pm) throws XciException {
		Tasklogger.startFunction("buildFromObjMgr");
		int maxLevel;

		XpdmXml xpdmXml = XpdmXml.newXpdmXml();
		ProductStructure productStructure = xpdmXml.getProductStructure();

		if (pm != null) {

			// Boolean.parseBoolean yields true only for "true", ignoring case; any other value,
			// including null, turns remove-existing mode off.
			productStructure.setRemoveExistingNotProvidedMode(Boolean.parseBoolean(pm.getRemoveExistingFlag()));
			String sLevel = pm.getExpandLevel();
			// A null or non-numeric expand level becomes -1, which leaves remove-existing mode as
			// parsed. A level of zero or more forces the mode off below. For example, "2" sets max
			// level 2 and disables remove-existing, while "abc" sets -1 and keeps the parsed flag.
			try {
				maxLevel = Integer.parseInt(sLevel);
			} catch (NumberFormatException e) {
				LOG.trace("parse int warning", e);
				maxLevel = -1;
			}
			productStructure.setMaxLevel(maxLevel);
			String structureName = pm.getStructureName();
			if (structureName != null && !structureName.isEmpty()) {
				productStructure.setStructureName(structureName);
			}
			if (maxLevel >= 0) {
				productStructure.setRemoveExistingNotProvidedMode(false);
			}

			// i/o export extension
			PdmPartRevision[] partRevs = pm.getRootParts();
			// Each root is validated first and then built by processItemRev. A null result (a
			// fastener part, or one skipped by an ExportPdmException) is logged and not added as a
			// root; a dummy replacement is added like any product.
			if (partRevs != null && partRevs.length > 0) {
				for (PdmPartRevision part : partRevs) {
					if (part != null) {
						validationObject.validateRootPart(part, pm);
						Product product = processItemRev(part, xpdmXml, pm);
						if (product != null) {
							productStructure.putRoot(product);
						} else {
							LOG.warn("no object for root part " + part);
						}
					}
				}
			} else { // document export extension
				// Standalone documents: each gets a Document, its file refs and its attributes,
				// and is then stored in the document table with null part and document-item UIDs,
				// because no part owns it.
				PdmDocument[] docs = pm.getDocuments();
				if (docs != null && docs.length > 0) {
					for (PdmDocument pdmdoc : docs) {
						try {
							Document document = xpdmXml.newDocument();
							// setDocumentAttributes runs only when a first file ref exists, and it
							// gets a null part and product, so status, project and owner come from
							// the dataset alone.
							FileRef[] fileRefs = processFileData(pdmdoc, document, pdmdoc.getFileFormat(), pdmdoc.getFileExtension());
							if (fileRefs != null && fileRefs.length > 0 && fileRefs[0] != null &&
								setDocumentAttributes(pdmdoc, document, fileRefs[0], null, null, false)) {
								String v6ExternalId = document.getUniqueId().getExternalId();
								String familyId = document.getRevisionFamilyId();
								// The revision index set by setDocumentAttributes is a decimal
								// string. Short.parseShort throws NumberFormatException for values
								// outside short range, and that exception is not caught here.
								Short revisionIndex = Short.parseShort(document.getRevisionIndex());
								context.getTransactionContext().getAdapter().getDocument()
									.storeDocument(v6ExternalId, null, null, pdmdoc.getUid(), pdmdoc.getName(), pdmdoc.getObjectType(),
										pdmdoc.getObjectSubType(), new DateUtil().parseDate(fileRefs[0].getLastModDate()),
										familyId, revisionIndex, null, fileRefs[0].getFileSize(), Boolean.FALSE, null, null,
										null, null, fileRefs[0].getName(), null);
								context.addRelatedObjects(v6ExternalId);
							}
						} catch (ExportPdmException e) {
							LOG.info(e.getMessage());
							report.getMessages().add(e.getMessage());
						}
					}
				}
			}
		} else {
			LOG.warn("no object manager to read");
		}

		// TRUNCATE_EXISTING replaces any earlier file from the same work directory. Line order
		// follows HashSet iteration, not the order in which the products were processed.
		if (context.getAdminSettings().getAdministration().getTDXImportMode() == TDXImportModeType.IMPORT_STEPX &&
			!referenceOnlyEntries.isEmpty()) {
			Path refOnlyFile = workdir.resolve("referenceObjects.csv");
			try {
				Files.write(refOnlyFile, referenceOnlyEntries, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
					StandardOpenOption.TRUNCATE_EXISTING);
			} catch (IOException e) {
				throw new XciException("Failed to write file reference only file: " + refOnlyFile.toString(), e);
			}
		}

		// Each line is internalId|partUid; for example, the entry P1 -> abc gives the line P1|abc.
		// HashMap order means the lines come out unordered.
		if (!xpdmxmlIdToPdmUidMapping.isEmpty()) {
			List<String> lines = xpdmxmlIdToPdmUidMapping //
				.entrySet() //
				.stream() //
				// xpdmxml ID | PDM UID
				.map(entry -> entry.getKey() + "|" + entry.getValue()) //
				.toList();

			Path pdmMappingFile = workdir.resolve("pdmUidMapping.txt");
			try {
				Files.write(pdmMappingFile, lines);
			} catch (IOException e) {
				throw new XciException("Failed to write file XPDMXML ID to PDM UID mapping file: " + pdmMappingFile.toString(), e);
			}
		}

		Tasklogger.endFunction("buildFromObjMgr");
		return xpdmXml;
	}

	/**
	 * Resolves the shared-extension list once and caches it in the field. When the settings have
	 * no such block, the default is the single entry CATDrawing. Callers test membership with
	 * exact, case-sensitive String equality.
	 */
	private List<String> getSharedFileTypeExtensions() {
		List<String> extensions = sharedFileTypeExtensions;
		if (extensions == null) {
			Conversion.SharedFileTypeExtensions sharedExts = context.getGeneralSettings().getConversion().getSharedFileTypeExtensions();
			if (sharedExts != null) {
				sharedFileTypeExtensions = sharedExts.getSharedFileTypeExtension();
			} else {
				sharedFileTypeExtensions = Arrays.asList("CATDrawing");
			}
			extensions = sharedFileTypeExtensions;
		}

		return extensions;
	}

	/**
	 * Sends a part revision one of three ways. Parts on the dummy exclusion list are replaced by
	 * the shared dummy product. Parts whose number appears as the child of a fastener instance are
	 * dropped. All other parts are built with their datasets and then their children. Returns null
	 * when a part is dropped or skipped by an ExportPdmException; PdmException and unchecked
	 * failures propagate.
	 */
	private Product processItemRev(PdmPartRevision part, XpdmXml xpdmXml, PdmObjectManager pm) throws PdmException {
		if (isInExclusionList(part, exclusionListDummyProducts)) {
			String obid = part.getUid();
			String name = part.getObjectString();
			// The dummy product is taken from DummyProduct for this xpdmXml and put into the
			// structure each time an excluded part is met. The part UID is recorded so that
			// instance creation can redirect to the dummy.
			DummyProduct dummyProduct = DummyProduct.getDummyProduct(context, xpdmXml);
			xpdmXml.getProductStructure().put(dummyProduct);
			vDummyProductObidList.add(obid);
			String message = "Replaced '" + name + "' with dummy product";
			if (context.addWarning(message)) {
				LOG.warn(message);
			}
			return dummyProduct;
		} else if (!isFastenerId(part.getPartNumber())) {
			// Reference data must be built before the children, because processItemRevInstanceData
			// looks up the parent Product under the part UID and throws IllegalStateException when
			// it is missing.
			try {
				Product product = processItemRevReferenceData(part, xpdmXml, pm);
				processItemRevChildren(part, xpdmXml, pm);
				return product;
			} catch (ExportPdmException e) {
				LOG.info(e.getMessage());
				report.getMessages().add(e.getMessage());
			}
		} else {
			LOG.info("Ignoring Fastener " + part.getPartNumber());
		}
		return null;
	}

	/**
	 * Matches on part number, object type and revision; what a match means is left to
	 * ExclusionListSettings.isInList.
	 */
	private boolean isInExclusionList(PdmPartRevision part, ExclusionListSettings exclusionList) {
		String id = part.getPartNumber();
		String type = part.getObjectType();
		String rev = part.getRevision();
		return exclusionList.isInList(id, type, rev);
	}

	/**
	 * Walks only the direct child instances. Deeper levels are reached because
	 * processItemRevInstanceData calls processItemRev on each child.
	 */
	private void processItemRevChildren(PdmPartRevision part, XpdmXml xpdmXml, PdmObjectManager pm) throws PdmException {
		// Children
		PdmInstance[] vup = part.getChildInstances();
		if (vup != null && vup.length > 0) {
			for (PdmInstance child : vup) {
				if (!isFastenerInst(part, child, xpdmXml)) {
					processItemRevInstanceData(part, child, xpdmXml, pm);
				} else {
					LOG.info("Ignoring Fastener instance " + part.getPartNumber() +
						" -> (" + child.getInstanceName() + ") " + child.getChild().getPartNumber());
				}
			}
		}
	}

	/**
	 * Treats a part number as a fastener when any product instance with it as child has a non-null
	 * fastener record. A null or empty instance ID list gives false without a query to the
	 * fastener table.
	 */
	private boolean isFastenerId(String id) {
		String[] prodinstids = context.getTransactionContext().getAdapter().getProductInstance().getV6ProductInstanceIdsForChildPartnumber(id);
		if (prodinstids != null && prodinstids.length > 0) {
			FastenerInstance.FastenerInstanceData[] fastInst = context.getTransactionContext().getAdapter().getFastenerInstance().get(prodinstids);
			for (FastenerInstance.FastenerInstanceData fastI : fastInst) {
				if (fastI != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The same test as isFastenerId, narrowed to the instances matching this parent number,
	 * instance name and child number. A part can therefore be kept while one particular placement
	 * of it is dropped.
	 */
	private boolean isFastenerInst(PdmPartRevision part, PdmInstance child, XpdmXml xpdmXml) {
		String pid = part.getPartNumber();
		String iname = child.getInstanceName();
		String cid = child.getChild().getPartNumber();
		String t6rodinstIds[] = context.getTransactionContext().getAdapter().getProductInstance().getV6ProductInstanceIds(pid, iname, cid);
		if (t6rodinstIds != null && t6rodinstIds.length > 0) {
			FastenerInstance.FastenerInstanceData[] fastInst = context.getTransactionContext().getAdapter().getFastenerInstance().get(t6rodinstIds);
			for (FastenerInstance.FastenerInstanceData fastI : fastInst) {
				if (fastI != null) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("java:S3776")
	private Product processItemRevReferenceData(PdmPartRevision part, XpdmXml xpdmXml, PdmObjectManager pm)
		throws ExportPdmException, PdmException {
		// Builds or returns the Product for a part revision. The first call for a UID creates it,
		// resolves IDs and revision, fills core and custom attributes, lifecycle and ownership,
		// registers it, exports its datasets and updates the mapping table; later calls return the
		// cached object. A null or empty UID skips all building and returns whatever is cached
		// under it.
		String obid = part.getUid();
		String partNumber;
		String revision;
		String type;
		Product product;

		if (!StringUtil.isNullOrEmpty(obid) && !knownTcObjects.containsKey(obid)) {

			// The product table of the transaction database; it supplies the external ID, family
			// ID and revision name stored earlier for this UID.
			com.caltelix.xci.db.xciDB1.table.Product tProduct = context.getTransactionContext().getAdapter().getProduct();
			IPdmSession session = context.getPdmSession();
			IPdmModelObject pdmObj = session.getModelObjectProxy(obid);

			/*
			 * get the required Data
			 */
			type = part.getObjectType();
			partNumber = part.getPartNumber();

			product = xpdmXml.newProduct();
			product.setPdmOBID(obid);
			product.setPdmType(type);
			// The mapping type comes from PDM type and part number, and later selects the core
			// attribute mapping for this product.
			product.setMappingType(typeMappingHandler.getPdmRevisionMappingType(type, partNumber));

			// When the whole structure is not in remove-existing mode, each product is also marked
			// on its own to ignore existing children that are not provided.
			if (!xpdmXml.getProductStructure().isRemoveExistingNotProvidedMode()) {
				product.setIgnoreExistingNotProvided(true);
			}

			revision = part.getRevision();

			/* Check UniqueExternalID */
			String v6ExternalId = tProduct.getExistingV6Xid(obid);
			if (UniqueIDGenerationUtil.isGeneratedXID(v6ExternalId)) {
				vGeneratedIdProductObidList.add(obid);
				xpdmXml.getProductStructure().setRemoveExistingNotProvidedMode(false);
				/* Generated ExternalID can't be imported -> Not set RemoveExistingNotProvided to TRUE */
				throw new ExportPdmException("Found non importable ID -> Skipping Item Revision with UniqueExternalID " + v6ExternalId);
			} else {
				if (StringUtil.isNullOrEmpty(v6ExternalId)) {
					v6ExternalId = UniqueIDGenerationUtil.generateTcObjectXID(context.getTransactionContext().getAdapter(), obid,
						UniqueIDGenerationUtil.ExternalIDType.PRODUCT);
				}
			}
			product.getUniqueId().setExternalId(v6ExternalId);
			// Registers the external ID with the context as a related object of this export.
			context.addRelatedObjects(v6ExternalId);

			/* RevisionIndex processing */
			String existingRevisionFamilyId = tProduct.getExistingV6FamilyId(obid);
			if (StringUtil.isNullOrEmpty(existingRevisionFamilyId)) {
				existingRevisionFamilyId = UniqueIDGenerationUtil.generateTcItemRevisionFamilyXID(part.getPartUid());
			}
			product.setRevisionFamilyId(existingRevisionFamilyId);

			// If the index lookup fails while validation is enabled, the error is recorded on the
			// validation object and the product keeps revision index -1. Otherwise the exception
			// is rethrown and ends the build.
			int revisionIndex = -1;
			try {
				revisionIndex = RevisionConversionUtil
					.getRevisionIndex(context.getPdmSession(), context.getTransactionContext().getAdapter(), context.getCustomization(), revision,
						existingRevisionFamilyId, type);
			} catch (Exception e) {
				if (validationObject != null && validationObject.validationEnabled()) {
					LOG.error("adding error to validation error: " + e.getMessage(), e);
					validationObject.otherError(e.getMessage(), false);
				} else {
					throw e;
				}
			}
			product.setRevisionIndex(Integer.toString(revisionIndex));
			product.setRevisionName(tProduct.getExistingV6RevisionName(obid));

			// The product is flagged when either the item (number and type) or the exact revision
			// (number, type and revision) is on the time-modified list.
			if (exclusionListTimeModified != null && (exclusionListTimeModified.isInItemList(partNumber, type) ||
				exclusionListTimeModified.isInItemRevList(partNumber, type, revision))) {
				product.setTimeModifiedExcluded();
			}

			// Core attribute overrides are looked up by xname Product, the PDM type and the
			// mapping type. Each attribute below passes its raw part value through
			// attributeHandler, which may replace it using this map.
			Map<String, CustomCoreAttributeMapping> coreAttributeMapping = getCoreAttributeMapping("Product", product.getPdmType(),
				product.getMappingType());

			String id = partNumber;
			product.setId(attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "ID", coreAttributeMapping, id));
			String name = part.getName();
			product.setName(
				attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "Name", coreAttributeMapping, name));
			String desc = part.getDescription();
			product.setDescription(
				attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "Description", coreAttributeMapping, desc));
			String timeModified = part.getLastModDate();
			product.setTimeModified(
				attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "TimeModified", coreAttributeMapping,
					timeModified));
			String timeCreated = part.getCreationDate();
			product.setTimeCreated(
				attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "TimeCreated", coreAttributeMapping,
					timeCreated));
			// Security level and enterprise item number have no source on the part, so null is
			// passed and only the custom mapping can give them a value.
			String secLevel = null;
			product.setSecurityLevel(
				attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "SecurityLevel", coreAttributeMapping,
					secLevel));
			String gid = null;
			product.setEnterpriseItemNumber(attributeHandler.getPdmExportCoreAttributeValueForProduct(session, pdmObj, product, "EnterpriseItemNumber",
				coreAttributeMapping, gid));

			// Custom attributes are read as numbered triples CUSTOM_ATTR_NAME_n, _TYPE_n and
			// _VALUE_n, starting at 1. The scan stops at the first n whose name or type is empty;
			// a null value is skipped but does not stop it. For example, with entries 1 and 2
			// complete and entry 3 missing its name, two attributes are copied and entry 4 is
			// never read.
			int iCnt = 1;
			String customAttrName = part.getCustomAttribute("CUSTOM_ATTR_NAME_" + iCnt);
			String customAttrType = part.getCustomAttribute("CUSTOM_ATTR_TYPE_" + iCnt);
			String customAttrValue = part.getCustomAttribute("CUSTOM_ATTR_VALUE_" + iCnt);
			while (!StringUtil.isNullOrEmpty(customAttrName) && !StringUtil.isNullOrEmpty(customAttrType)) {
				if (customAttrValue != null) {
					product.getCustomAttrs().set(customAttrName, customAttrValue, customAttrType);
					LOG.debug("mapped '" + customAttrName + "' as '" + customAttrType + "' with value '" + customAttrValue + "' on Product [" +
						product.getInternalId() + "]");
				} else {
					LOG.debug("ignoring null value '" + customAttrName + "' as '" + customAttrType + "' on Product [" + product.getInternalId() + "]");
				}
				iCnt++;
				customAttrName = part.getCustomAttribute("CUSTOM_ATTR_NAME_" + iCnt);
				customAttrType = part.getCustomAttribute("CUSTOM_ATTR_TYPE_" + iCnt);
				customAttrValue = part.getCustomAttribute("CUSTOM_ATTR_VALUE_" + iCnt);
			}

			// Lifecycle, maturity and immutability all come from the maturity handler, using the
			// project and the full status array. statusImmutable is passed on to the mapping-table
			// update below.
			String project = part.getProject();
			String[] status = part.getStatus();
			boolean statusImmutable;

			product.setLifecycle(maturityMappingHandler.getLifecycle(session, pdmObj, project, status));
			product.setMaturity(maturityMappingHandler.getMaturity(session, pdmObj, project, status));
			statusImmutable = maturityMappingHandler.isStatusImmutable(project, status);

			String owner = part.getOwner();
			// Owner, organization and project are mapped from the PDM project and owner. The
			// simple class name Product tells the user mapping which kind of object is asked for.
			product.setOwner(userMappingHandler.getOwnerForV6(session, pdmObj, product.getClass().getSimpleName(), project, owner));
			product.setOrganization(userMappingHandler.getOrganizationForV6(session, pdmObj, product.getClass().getSimpleName(), project, owner));
			product.setProject(userMappingHandler.getProjectForV6(session, pdmObj, product.getClass().getSimpleName(), project, owner));

			product.setObjectString(part.getObjectString());
			product.setObjectType(type);

			// The ID from the core attribute mapping above is the input here, and the external
			// part number that replaces it is also what the named structure receives.
			String externalPartNumber = partNumberMappingHandler
				.get3DxExternalId(context.getTransactionContext(), v6ExternalId, existingRevisionFamilyId, product.getId(), type);
			product.setId(externalPartNumber);

			NamedStructureProductObject namedStructureObject = pm.getNamedStructure();
			if (namedStructureObject != null) {
				namedStructureObject.updatePartNumber(part, externalPartNumber, product.getRevisionIndex());
			}

			// The product is put into the structure and registered before its datasets are
			// processed, so dataset handling and any later instance pointing at this UID can find
			// it.
			xpdmXml.getProductStructure().put(product);
			knownTcObjects.put(obid, (XpdmIdObject) product);

			processDocuments(part, product, project, pm);

			// Check if the current product is a reference.
			if (isReferenceOnly(context, product)) {
				LOG.info("{} identified as reference only.", product);
				referenceOnlyEntries.add(product.getInternalId() + ";" + product.getRevisionName());
			}

			// remember the PDM UID for the NX preprocessing mapping file
			if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER) &&
				context.getAdminSettings().getCOMReconNX() != null &&
				context.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing() != null) {

				xpdmxmlIdToPdmUidMapping.put(product.getInternalId(), part.getPartUid());
			}

			/* Update PDMObject-V6Object relation Table */
			RevisionConversionUtil.updateMappingPdmV6(context.getTransactionContext(), context.getCustomization(), product, obid, partNumber, revision,
				product.getTimeModified(), statusImmutable);

		} else {
			// Cached entries are cast to Product; a UID registered under another model type would
			// raise ClassCastException here.
			product = (Product) knownTcObjects.get(obid);
		}
		return product;
	}

	/**
	 * Adds one line to a text file without duplicates. It reads the existing lines into a set,
	 * adds the new one and rewrites the whole file, so line order is not kept and every call
	 * rereads the file.
	 */
	private static Path writeLineToFile(Path file, String line) throws IOException {
		final Set<String> fileLines;
		if (!Files.exists(file)) {
			fileLines = new HashSet<>();
		} else {
			Stream<String> lines = Files.lines(file);
			fileLines = new HashSet<>(lines.toList());
			lines.close();
		}

		fileLines.add(line);
		return Files.write(file, fileLines);
	}

	/**
	 * Compares the modification date of the product with the stored PDM modification date. If they match and the stored product has a
	 * status and a V6 ID, the product is a reference.
	 *
	 * @param product                The product to check.
	 *
	 * @return True if product is only reference in V6.
	 */
	private boolean isReferenceOnly(OperationContext context, Product product) {
		// Only a single matching row counts. Zero or several rows, a null row, or a missing date
		// on either side leave the result false, the last case with a warning. The dates must be
		// exactly equal: a difference of one millisecond means the product is not treated as
		// reference-only.
		boolean isReferenceOnly = false;
		com.caltelix.xci.db.xciDB1.table.Product tProduct = context.getTransactionContext().getAdapter().getProduct();
		com.caltelix.xci.db.xciDB1.table.Product.ProductData[] pdatas = tProduct
			.get(new String[] { product.getUniqueId().getExternalId() });
		DateUtil dateUtil = new DateUtil();

		if (pdatas != null && pdatas.length == 1) {
			com.caltelix.xci.db.xciDB1.table.Product.ProductData pdata = pdatas[0];
			if (pdata != null) {
				Date newV6ProductDate = dateUtil.parseDate(product.getTimeModified());
				Date oldV6ProductDate = pdata.pdmLastModDate;

				if (oldV6ProductDate == null || newV6ProductDate == null) {
					LOG.warn("Missing Modification date for identification of ReferenceOnly (Database: {}, PDM-Product: {})", oldV6ProductDate,
						newV6ProductDate);
				} else if (oldV6ProductDate.compareTo(newV6ProductDate) == 0 && pdata.pdmHasStatus && !StringUtil.isNullOrEmpty(pdata.v6ID)) {
					isReferenceOnly = true;
				}
			}
		}

		return isReferenceOnly;
	}

	/**
	 * Exports every dataset attached to a part revision. A non-null dataset with a UID is handled
	 * one of three ways: CATProduct-type datasets of an excluded part are skipped and the product
	 * is flagged; aux datasets, when aux-as-main-file is on, become a separate 3D product
	 * instanced under this one; all others go to processFile. Datasets whose UID is already
	 * registered are not processed again.
	 */
	private void processDocuments(PdmPartRevision part, Product product, String project, PdmObjectManager pm) throws PdmException {
		PdmDocument[] docs = part.getDocuments();
		if (docs != null && docs.length > 0) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("processing documents: " + ArrayUtil.toString(false, docs));
			}

			com.caltelix.xci.db.xciDB1.table.Product tproduct = context.getTransactionContext().getAdapter().getProduct();
			for (PdmDocument dataset : docs) {
				if (dataset != null) {
					String obid = dataset.getUid();
					String type = dataset.getObjectType();
					String subType = dataset.getObjectSubType();

					// The exclusion check uses the part, not the dataset. Every CATProduct-type
					// dataset of an excluded part is skipped, while other dataset types of that
					// part are still exported.
					if (productDatasetTypes.contains(type) && isInExclusionList(part, exclusionListCATProducts)) {
						String msg = "[ExclusionList] skipped CAT Product '" + obid + "' for '" + part.toString() + "'";
						context.addWarning(msg);
						LOG.warn(msg);
						product.setCATProductExcluded();
					} else if (obid != null && obid.length() > 0) {

						// Aux handling applies only with isHandleAuxFileAsMainFile on; with it
						// off, an aux dataset goes through processFile like any other.
						if (context.getGeneralSettings().getConversion().isHandleAuxFileAsMainFile() && dataset.isAux()) {
							LOG.info("adding Product for aux " + dataset);

							String partType = part.getObjectType();
							IPdmSession session = context.getPdmSession();
							IPdmModelObject pdmModelObject = session.getModelObjectProxy(dataset.getUid());
							String auxProductId = PdmSystem.getInstance().getAuxPartNumberFromDocument(session, pdmModelObject, dataset);
							String revision = part.getRevision();
							// The key for the aux product is the part UID followed by the dataset
							// UID, so the same dataset attached to two parts gives two aux
							// products.
							String relObid = part.getUid() + dataset.getUid();

							if (!knownTcObjects.containsKey(relObid)) {
								Product auxProduct = product.getXpdmXml().newProduct();
								auxProduct.set3DPart(true);

								// The aux product's PDM OBID is the dataset UID with the prefix
								// I_, which keeps it apart from the dataset's own UID.
								auxProduct.setPdmOBID("I_" + dataset.getUid());
								auxProduct.setPdmType(dataset.getObjectType());
								// The mapping type comes from the parent part's type and number,
								// not from the dataset.
								auxProduct.setMappingType(typeMappingHandler.getPdmRevisionMappingType(partType, part.getPartNumber()));

								String externalId = UniqueIDGenerationUtil.generateTcObjectXID(context.getTransactionContext().getAdapter(), relObid,
									UniqueIDGenerationUtil.ExternalIDType.AUX_PRODUCT);
								auxProduct.getUniqueId().setExternalId(externalId);

								// With no aux part number from the PDM system, the ID falls back
								// to datasetName_partNumber before the part-number handler maps
								// it. For example, a dataset named bracket on part 4711 gives
								// bracket_4711.
								String auxId = StringUtil.isNullOrEmpty(auxProductId) ? dataset.getName() + "_" + part.getPartNumber() : auxProductId;
								String id = partNumberMappingHandler
									.get3DxExternalId(context.getTransactionContext(), externalId, product.getRevisionFamilyId(), auxId,
										dataset.getObjectType());

								// The family ID is looked up under the concatenated key or, when
								// none is stored, generated from the mapped ID. The index uses the
								// parent's revision and type, with the same fallback to -1 under
								// validation as for products.
								String revisionFamilyId = tproduct.getExistingV6FamilyId(relObid);
								if (StringUtil.isNullOrEmpty(revisionFamilyId)) {
									revisionFamilyId = UniqueIDGenerationUtil.generateTcItemRevisionFamilyXID(id);
								}
								auxProduct.setRevisionFamilyId(revisionFamilyId);

								int revisionIndex = -1;
								try {
									revisionIndex = RevisionConversionUtil
										.getRevisionIndex(context.getPdmSession(), context.getTransactionContext().getAdapter(),
											context.getCustomization(), revision, revisionFamilyId, partType);
								} catch (Exception e) {
									if (validationObject != null && validationObject.validationEnabled()) {
										LOG.error("adding error to validation error: " + e.getMessage(), e);
										validationObject.otherError(e.getMessage(), false);
									} else {
										throw e;
									}
								}

								auxProduct.setRevisionIndex(Integer.toString(revisionIndex));
								auxProduct.setRevisionName(tproduct.getExistingV6RevisionName(relObid));

								auxProduct.setId(id);
								auxProduct.setName(dataset.getName());
								auxProduct.setDescription(dataset.getDescription());
								auxProduct.setTimeModified(dataset.getLastModDate());
								auxProduct.setTimeCreated(dataset.getCreationDate());

								// take lifecycle, project etc. from product ......
								auxProduct.setLifecycle(product.getLifecycle());
								auxProduct.setMaturity(product.getMaturity());
								auxProduct.setOwner(product.getOwner());
								auxProduct.setOrganization(product.getOrganization());
								auxProduct.setProject(product.getProject());
								auxProduct.setObjectString(dataset.getObjectString());
								auxProduct.setObjectType(dataset.getObjectType());
								auxProduct.getXpdmXml().getProductStructure().put(auxProduct);

								// we need an instance between product and auxProduct
								ProductInst auxProdInst = product.getXpdmXml().newProductInst();
								String instanceId = dataset.getAuxInstName();
								auxProdInst.setId(StringUtil.isNullOrEmpty(instanceId) ? id + ".1" : instanceId);
								auxProdInst.setChildOrder(String.valueOf(auxProdInst.getId().hashCode()));
								auxProdInst.setOwned(product.getInternalId());
								auxProdInst.setInstancing(auxProduct.getInternalId());
								auxProdInst.setMappingType(typeMappingHandler.getPdmRevisionInstMappingType(product.getObjectType(),
									auxProduct.getObjectType()));
								String projectName = part.getProject();
								String userName = part.getOwner();
								auxProdInst.setOwner(userMappingHandler.getOwnerForV6(context.getPdmSession(), null, auxProdInst.getClass().getSimpleName(),
									projectName, userName));
								auxProdInst.setOrganization(userMappingHandler.getOrganizationForV6(context.getPdmSession(), null,
									auxProdInst.getClass().getSimpleName(), projectName, userName));
								auxProdInst.setProject(
									userMappingHandler.getProjectForV6(context.getPdmSession(), null, auxProdInst.getClass().getSimpleName(), projectName,
										userName));
								TrafoConversionUtil trafoConversion = new TrafoConversionUtil();
								// identity matrix
								auxProdInst.setRotation3D(
									trafoConversion.getRotation3DFromTc4x4String("1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1"));
								auxProdInst.setTranslation3D(
									trafoConversion.getTranslation3DFromTc4x4String("1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1"));

								auxProdInst.getXpdmXml().getProductStructure().put(auxProdInst);

								/* ProductInstance XID */
								boolean useTdrNXassemblyIdOccObidAsXid = Settings.general().getConversion().isUseXidFromOccId();
								String instExternalId = UniqueIDGenerationUtil
									.getTcInstanceXID(context.getTransactionContext(), auxProdInst, part.getPartNumber(), part.getRevision(),
										id, revision, relObid, auxProdInst.getId(), dataset.getUid(), null, useTdrNXassemblyIdOccObidAsXid);
								auxProdInst.getUniqueId().setExternalId(instExternalId);

								// Registered only after the instance is complete; a second part
								// holding the same dataset uses a different key and gets its own
								// aux product.
								knownTcObjects.put(relObid, auxProduct);

								String[] partStatusList = part.getStatus();
								boolean statusImmutable = maturityMappingHandler.isStatusImmutable(project, partStatusList);

								// The mapping-table row for the aux product uses the parent's
								// modification time and the parent's status immutability.
								RevisionConversionUtil.updateMappingPdmV6(context.getTransactionContext(), context.getCustomization(), auxProduct, relObid,
									id, revision, product.getTimeModified(), statusImmutable);

								// prepare part !!
								PdmPartRevision auxPart = pm.getPart(relObid);
								auxPart.setPartNumber(id);
								auxPart.setRevision(revision);
								auxPart.setStatus(partStatusList);
								auxPart.setOwner(dataset.getOwner());
								auxPart.setLastModDate(dataset.getLastModDate());
								auxPart.setDescription(dataset.getDescription());
								auxPart.setCreationDate(dataset.getCreationDate());
								auxPart.setGroup(dataset.getGroup());
								auxPart.setName(dataset.getName());
								auxPart.setProject(dataset.getProject());
								auxPart.setObjectString(dataset.getObjectString());
								auxPart.setPartUid(part.getPartUid());

								// The dataset's file is attached to the aux product instead of the
								// parent; isSharedRepresentation decides between a shared and an
								// aggregated representation.
								if (!knownTcObjects.containsKey(obid)) {
									try {
										boolean createRef = isSharedRepresentation(context, dataset);
										if (processFile(dataset, auxPart, auxProduct, createRef, type, subType, project) && LOG.isDebugEnabled()) {
											LOG.debug("processed dataset: [" + dataset.toString() + "] '" + type + "'/'" + obid + "'");
										}

									} catch (ExportPdmException e) {
										LOG.info(e.getMessage());
										report.getMessages().add(e.getMessage());
									}
								}
							}
						} else {
							// A UID that is already registered means the dataset was exported with
							// an earlier part, and it is not attached again to this one.
							if (!knownTcObjects.containsKey(obid)) {
								try {
									boolean createDocumentForDataset = isSharedRepresentation(context, dataset);
									if (processFile(dataset, part, product, createDocumentForDataset, type, subType, project) && LOG.isDebugEnabled()) {
										LOG.debug("processed dataset: [" + dataset.toString() + "] '" + type + "'/'" + obid + "'");
									}
								} catch (ExportPdmException e) {
									LOG.info(e.getMessage());
									report.getMessages().add(e.getMessage());
								}
							}
						}
					} else {
						if (LOG.isDebugEnabled()) {
							LOG.debug("no obid on dataset [" + dataset.toString() + "]");
						}
					}
				} else {
					LOG.warn("dataset not present - skipping");
				}
			}
		}
	}

	private void processItemRevInstanceData(PdmPartRevision part, PdmInstance dataset, XpdmXml xpdmXml, PdmObjectManager pm) throws PdmException {
		// Builds the ProductInst from parent to child for one PDM instance. The child is always
		// processed first, so its Product exists if it can. The instance is then created once per
		// instance UID and pointed at the child's Product or the dummy, or handed to
		// processGeneratedIdAtParent. Finally the relation is stored in the product instance
		// table.
		String instObid;
		String revisionObid;
		String childObid;

		// call processItemRevReferenceData to ensure the child exists
		PdmPartRevision child = dataset.getChild();
		processItemRev(child, xpdmXml, pm);

		revisionObid = part.getUid();
		childObid = child.getUid();
		instObid = dataset.getUid();

		if (!StringUtil.isNullOrEmpty(instObid) && !knownTcObjects.containsKey(instObid)) {
			ProductInst productInst;
			Product parent;

			// The parent must already be registered as a Product under its UID. processItemRev
			// ensures this by building reference data before children, so this exception signals a
			// call order that skipped that step.
			if (!(knownTcObjects.get(revisionObid) instanceof Product)) {
				throw new IllegalStateException("got " + knownTcObjects.get(revisionObid) + " but expected Product!");
			}
			parent = (Product) knownTcObjects.get(revisionObid);
			productInst = xpdmXml.newProductInst();
			productInst.setOwned(parent.getInternalId());

			if (knownTcObjects.containsKey(childObid)) {
				if (!(knownTcObjects.get(childObid) instanceof Product)) {
					throw new IllegalStateException("got " + knownTcObjects.get(childObid) + " but expected Product!");
				}
				Product childProd = (Product) knownTcObjects.get(childObid);
				productInst.setInstancing(childProd.getInternalId());
				productInst.setMappingType(typeMappingHandler.getPdmRevisionInstMappingType(parent.getObjectType(), childProd.getObjectType()));
			} else {
				// The child is not known as a Product. If it was replaced by the dummy, the
				// instance points at the dummy product. If it was skipped for a generated ID, its
				// data goes onto the parent instead. Otherwise, for example a fastener child or
				// one skipped by another ExportPdmException, it is only logged. In the last two
				// cases the method returns before placement and relation storage.
				if (!vDummyProductObidList.contains(childObid)) {
					if (!vGeneratedIdProductObidList.contains(childObid)) {
						LOG.warn("no child found for obid [" + childObid + "]");
					} else {
						/* Handle relation from parent to generated Id child */
						processGeneratedIdAtParent(revisionObid, dataset, xpdmXml);
						LOG.info("Handling generated child obid [" + childObid + "] for postprocessing");
					}
					return;
				}

				/* Use dummy product for ReplaceWithDummy */
				DummyProduct dummyProduct = DummyProduct.getDummyProduct(context, productInst.getXpdmXml());
				productInst.setInstancing(dummyProduct.getInternalId());
				productInst.setMappingType(typeMappingHandler.getPdmRevisionInstMappingType(parent.getObjectType(), dummyProduct.getObjectType()));
			}

			// Rotation and translation are both taken from the instance's 4x4 matrix string.
			TrafoConversionUtil trafoConversion = new TrafoConversionUtil();
			String tcMatrix4x4 = dataset.getMatrix();

			// write Tc matrix into productInst
			productInst.setRotation3D(trafoConversion.getRotation3DFromTc4x4String(tcMatrix4x4));
			productInst.setTranslation3D(trafoConversion.getTranslation3DFromTc4x4String(tcMatrix4x4));

			// Child order is copied only when the setting is on and the feature tester reports
			// that instances support it.
			if (context.getGeneralSettings().getConversion().isCopyInstanceOrderNumberToV6() && EnoviaFeatureSupportTester.instanceHasChildOrder()) {
				productInst.setChildOrder(dataset.getOrderNumber());
			}
			productInst.setTimeModified(dataset.getLastSaveDate());
			productInst.setTimeCreated(dataset.getCreationDate());

			// A missing name is only logged, and the ID is set to that null or empty value.
			// Otherwise, with renaming on, the name is compared against every ProductInst of the
			// same parent already in the model, and a match replaces it with the instance thread
			// UID. For example, a second instance named bolt.1 under one parent becomes its thread
			// UID, and a warning is added.
			String instanceName = dataset.getInstanceName();
			if (StringUtil.isNullOrEmpty(instanceName)) {
				LOG.warn(String.format("No instance name set on [%s]", dataset));
			} else if (context.getGeneralSettings().getConversion().isRenameDuplicateInstanceNames()) {
				for (ProductInst productInst1 : xpdmXml.getAll(ProductInst.class)) {
					String productInstParent = productInst1.getOwned();
					if (!StringUtil.isNullOrEmpty(productInstParent) && productInstParent.equals(parent.getInternalId())) {
						if (instanceName.equals(productInst1.getId())) {
							String instanceUid1 = dataset.getInstanceThreadUid();
							String message = String.format("Duplicate instance name [%s] found, renaming to object id [%s]", instanceName, instanceUid1);
							LOG.warn(message);
							context.addWarning(message);
							instanceName = instanceUid1;
						}
					}
				}
			}
			productInst.setId(instanceName);

			// CAD-Origin implementation
			if (Settings.admin().getEnovia().getImportPowerBy() != null &&
				Settings.admin().getEnovia().getImportPowerBy().isEnabled() && parent.getCADOrigin() != null) {
				// write XCadId for PowerBy
				productInst.setXCadId(productInst.getId());
			}

			// Ownership comes from the parent part's project and owner, not from the child.
			String projectName = part.getProject();
			String userName = part.getOwner();
			productInst.setOwner(
				userMappingHandler.getOwnerForV6(context.getPdmSession(), null, productInst.getClass().getSimpleName(), projectName, userName));
			productInst.setOrganization(
				userMappingHandler.getOrganizationForV6(context.getPdmSession(), null, productInst.getClass().getSimpleName(), projectName, userName));
			productInst.setProject(
				userMappingHandler.getProjectForV6(context.getPdmSession(), null, productInst.getClass().getSimpleName(), projectName, userName));

			// For dummy children, the XID and the relation row use the dummy product's ID,
			// revision and revision UID instead of the real child's, matching what the instance
			// points at.
			String parentPn = part.getPartNumber();
			String parentRev = part.getRevision();
			String childPn = child.getPartNumber();
			String childRev = child.getRevision();
			if (vDummyProductObidList.contains(childObid)) {
				DummyProduct dummyProduct = DummyProduct.getDummyProduct(context, productInst.getXpdmXml());
				childPn = dummyProduct.getDummyProductId();
				childRev = dummyProduct.getDummyProductRevision();
				childObid = dummyProduct.getDummyProductRevObid();
			}

			/* ProductInstance XID */
			boolean useTdrNXassemblyIdOccObidAsXid = Settings.general().getConversion().isUseXidFromOccId();
			// The possibly renamed instance name is what goes into the XID and the relation row,
			// along with parent and child numbers and revisions, child UID and instance UID.
			String instExternalId = UniqueIDGenerationUtil
				.getTcInstanceXID(context.getTransactionContext(), productInst, parentPn, parentRev, childPn, childRev, childObid, instanceName,
					instObid, null, useTdrNXassemblyIdOccObidAsXid);
			productInst.getUniqueId().setExternalId(instExternalId);

			context.addRelatedObjects(instExternalId);

			xpdmXml.getProductStructure().put(productInst);
			// Registered under the instance UID, so a repeated visit of the same PDM instance
			// skips this block, though the child is still processed first.
			knownTcObjects.put(instObid, productInst);

			// Update PDMObject-V6Object relation Table
			com.caltelix.xci.db.xciDB1.table.Product tProduct = context.getTransactionContext().getAdapter().getProduct();

			// Parent and child revision indexes are worked out again from their family IDs for the
			// relation row. The parent lookup falls back to -1 under validation, while a failure
			// in the child lookup propagates to the caller.
			String parentVofSecondary = tProduct.getExistingV6FamilyId(revisionObid);
			if (StringUtil.isNullOrEmpty(parentVofSecondary)) {
				parentVofSecondary = UniqueIDGenerationUtil.generateTcItemRevisionFamilyXID(part.getPartUid());
			}

			int parentVof = -1;
			try {
				parentVof = RevisionConversionUtil
					.getRevisionIndex(context.getPdmSession(), context.getTransactionContext().getAdapter(), context.getCustomization(), parentRev,
						parentVofSecondary, part.getObjectType());
			} catch (Exception e) {
				if (validationObject != null && validationObject.validationEnabled()) {
					LOG.error("adding error to validation error: " + e.getMessage(), e);
					validationObject.otherError(e.getMessage(), false);
				} else {
					throw e;
				}
			}

			String childVofSecondary = tProduct.getExistingV6FamilyId(childObid);
			if (StringUtil.isNullOrEmpty(childVofSecondary)) {
				childVofSecondary = UniqueIDGenerationUtil.generateTcItemRevisionFamilyXID(child.getPartUid());
			}

			int childVof = RevisionConversionUtil
				.getRevisionIndex(context.getPdmSession(), context.getTransactionContext().getAdapter(), context.getCustomization(), childRev,
					childVofSecondary, child.getObjectType());

			// store the relation only when the parent revision index is known (!= -1)
			if (parentVof != -1) {
				context.getTransactionContext().getAdapter().getProductInstance()
					.storeRelationInfoFromTc(parentPn, parentRev, revisionObid, childPn, childRev, childObid, instanceName,
						dataset.getInstanceThreadUid(), instExternalId, parentVofSecondary, parentVof, instanceName, childVofSecondary, childVof);
			}
		}
	}

	private void processGeneratedIdAtParent(String revisionObid, PdmInstance pdmInstance, XpdmXml xpdmXml) {

		// Records a child that could not be exported, because its stored external ID was
		// generated, as additional instance data on the parent. The data comes from the child's
		// product table row (V6 type, external ID, revision name, minor revision), plus the
		// instance name and placement. Exactly one row for the child UID is required; otherwise
		// only a warning is logged.
		Product parent;
		if (!(knownTcObjects.get(revisionObid) instanceof Product)) {
			throw new IllegalStateException("got " + knownTcObjects.get(revisionObid) + " but expected Product!");
		}
		parent = (Product) knownTcObjects.get(revisionObid);

		PdmPartRevision pdmPartRevisionChild = pdmInstance.getChild();
		com.caltelix.xci.db.xciDB1.table.Product tProduct = context.getTransactionContext().getAdapter().getProduct();
		PdmNameValueSet prodId = new PdmNameValueSet();

		String childObid = pdmPartRevisionChild.getUid();
		com.caltelix.xci.db.xciDB1.table.Product.ProductData[] pdata = tProduct.getByItemRevOBID(new String[]{childObid});
		if (pdata != null && pdata.length == 1) {
			prodId.set("V6Type", pdata[0].v6Type);
			prodId.set("V6ExternalID", pdata[0].v6ExternalID);
			prodId.set("V6RevisionName", pdata[0].v6RevisionName);
			prodId.set("V6MinorRevision", pdata[0].v6MinorRevision);

			prodId.set("ID", pdmInstance.getInstanceName());
			String tcMatrix4x4 = pdmInstance.getMatrix();
			TrafoConversionUtil trafoConversion = new TrafoConversionUtil();
			prodId.set("Rotation3D", trafoConversion.getRotation3DFromTc4x4String(tcMatrix4x4));
			prodId.set("Translation3D", trafoConversion.getTranslation3DFromTc4x4String(tcMatrix4x4));

			parent.addAdditionalInstanceData(prodId);

		} else {
			LOG.warn("could not get Child Product for [" + childObid + "] in processGeneratedIdAtParent");
		}
	}

	/**
	 * For a dataset already known in the database, returns true if shared dataset instances exist for it; otherwise returns true if its file
	 * extension is one of the shared file type extensions.
	 *
	 * @param dataset the dataset to check
	 * @return true if the dataset is handled as shared representation.
	 */
	private boolean isSharedRepresentation(OperationContext context, PdmDocument dataset) {
		String documentUid = dataset.getUid();
		com.caltelix.xci.db.xciDB1.table.DocumentInstance documentInstanceTable = context.getTransactionContext().getAdapter().getDocumentInstance();
		List<?> datasInst = documentInstanceTable.getSharedV6DatasetInstanceIdList(documentUid);

		com.caltelix.xci.db.xciDB1.table.Document tdocument = context.getTransactionContext().getAdapter().getDocument();
		com.caltelix.xci.db.xciDB1.table.Document.DocumentData[] datas = tdocument.getByDatasetOBID(new String[]{documentUid});
		// The lookup is by dataset UID, and only the first returned row decides whether the
		// dataset counts as known to the database.
		com.caltelix.xci.db.xciDB1.table.Document.DocumentData data = datas[0];

		if (data != null) {
			return datasInst != null && !datasInst.isEmpty();
		} else {
			// Datasets not yet in the database fall back to the extension list. With the default
			// list, extension CATDrawing is shared and catdrawing is not, because the comparison
			// is exact.
			String extension = dataset.getFileExtension();
			return extension != null && getSharedFileTypeExtensions().contains(extension);
		}
	}

	/**
	 * Creates the representation (shared with instance or aggregated to the Product), the Product file or the Document for a dataset.
	 */
	private boolean processFile(PdmDocument dataset, PdmPartRevision part, Product product, boolean isLightRepresentationAllowed, String type,
		String subType, String partProject)
		throws ExportPdmException, PdmException {
		DateUtil dateUtil = new DateUtil();

		// Returns false for a null dataset, for a type that matches no branch, and when no file
		// ref could be built. It returns true once the file object, the product file or the
		// document with its relation has been stored.
		if (dataset == null) {
			LOG.debug("(dataset==null)");
			return false;
		} else {

			String partID = part.getPartNumber();
			String partRev = part.getRevision();
			String partObid = part.getUid();
			String obid = dataset.getUid();
			String relObid = dataset.getDocumentItemObid();
			String name = dataset.getName();
			String extension = dataset.getFileExtension();
			String format = dataset.getFileFormat();

			com.caltelix.xci.settings.admin.Enovia adminEnovia = Settings.admin().getEnovia();
			// Without an ImportPowerBy block, the configured default decides. The flag affects
			// drawing sharing, CAD origin and CAD IDs below.
			boolean isNXPowerBy = adminEnovia.getImportPowerBy() == null ? Enovia.ImportPowerBy.DEFAULT_ENABLED.booleanValue()
				: adminEnovia.getImportPowerBy().isEnabled();

			boolean is3DRepresentation = dataset.isRep3d();
			boolean isDERepresentation = dataset.isDrawing();
			boolean isProductDataset = dataset.isProduct();
			boolean isDocumentDataset = dataset.isDocument();
			boolean isGenericDocument = dataset.isGenericDocument();
			boolean isOriginalDocument = dataset.isOriginalDocument();

			// A part3d dataset sets the product's 3D flag unless it is also aux, since aux
			// datasets get their own 3D product in processDocuments.
			boolean isPart3D = dataset.isPart3d(); // from ft-ext.-definition
			boolean isAux3DPart = dataset.isAux(); // from ft-ext.-definition
			if (isPart3D && !isAux3DPart) {
				product.set3DPart(isPart3D);
			}

			XpdmFileObject fileObject = null;
			XpdmInstObject instObject = null;

			// Picks the model object kind. 3D representations and drawings become a shared Rep3D
			// or Drawing with an instance object when light representation is allowed, otherwise
			// an aggregated Rep3DAggr or DrawingAggr. Product, document and generic document
			// datasets leave fileObject null and are handled in the final else branch. The flags
			// are tested in this order, so a dataset flagged both rep3d and drawing is treated as
			// 3D.
			if (is3DRepresentation && isLightRepresentationAllowed) {
				fileObject = product.getXpdmXml().newRep3D();
				instObject = product.getXpdmXml().newRep3DInst();

				if (isOriginalDocument) {
					LOG.debug("Rep 3D and OriginalDocument configured...");
				}

			} else if (is3DRepresentation && !isLightRepresentationAllowed) {
				fileObject = product.getXpdmXml().newRep3DAggr();

				if (isOriginalDocument) {
					LOG.debug("Rep 3D and OriginalDocument configured...");
				}

			} else if (isDERepresentation && isNXPowerBy && CADOrigin.NX.value().equals(format)) { // Use shared Drawing for PowerBy
				fileObject = product.getXpdmXml().newDrawing();
				instObject = product.getXpdmXml().newDrawingInst();
				isLightRepresentationAllowed = true; // always use the instance relation for PowerBy drawings

			} else if (isDERepresentation && isLightRepresentationAllowed) {
				fileObject = product.getXpdmXml().newDrawing();
				instObject = product.getXpdmXml().newDrawingInst();

			} else if (isDERepresentation && !isLightRepresentationAllowed) {
				fileObject = product.getXpdmXml().newDrawingAggr();

			} else if (isProductDataset) {

				LOG.debug("Product configured...");

			} else if (isDocumentDataset) {

				LOG.debug("Document configured...");

			} else if (isGenericDocument) {

				LOG.debug("GenericDocument configured...");

			} else {

				LOG.debug("skipped dataset type '" + type + "'");
				return false;
			}

			if (LOG.isDebugEnabled()) {
				if (isLightRepresentationAllowed) {
					LOG.debug("using shared representation for dataset [" + dataset.getName() + "]");
				} else {
					LOG.debug("using aggregated representation for dataset [" + dataset.getName() + "]");
				}
			}

			TransactionContext transactionContext = context.getTransactionContext();
			com.caltelix.xci.db.xciDB1.table.Document documentTable = transactionContext.getAdapter().getDocument();
			com.caltelix.xci.db.xciDB1.table.DocumentInstance documentInstTable = transactionContext.getAdapter().getDocumentInstance();

			// For representations, the family ID is generated from the document item UID, dataset
			// UID, extension, name, type and subtype.
			if (fileObject != null) {
				String generatedRevisionFamilyId = UniqueIDGenerationUtil
					.generatePdmDocumentFamilyXID(transactionContext, relObid, obid, extension, name, type, subType);
				fileObject.setRevisionFamilyId(generatedRevisionFamilyId);

				short revisionIndex;
				// Part3d datasets take the product's revision index. A stored index for the same
				// dataset and family that differs means the dataset already went out with another
				// part, and that throws PdmException, which ends the whole build rather than
				// skipping. For example, a stored 2 against a product index of 3 fails, while a
				// stored -1 or 3 passes.
				if (isPart3D) {
					// get correct revIndex and VoF from the Part
					String pVOF = product.getRevisionIndex();
					revisionIndex = Short.parseShort(pVOF);

					// A different revision index for the same family means the dataset was transferred with another part before
					int previousRevisionIndex = documentTable.getV6RevisionIndex(obid, generatedRevisionFamilyId);
					if (previousRevisionIndex != -1 && previousRevisionIndex != revisionIndex) {

						// Resolve the previous part for the error message
						com.caltelix.xci.db.xciDB1.table.Document.DocumentData[] previousData = documentTable.getByDatasetOBID(new String[] { obid });

						String previousAux3DPartId = "unknown";
						String previousAux3DPartRevisionIndex = "unknown";
						if (previousData.length == 1) {
							com.caltelix.xci.db.xciDB1.table.Product.ProductData[] previousAux3DPartProduct = context.getTransactionContext()
								.getAdapter().getProduct().getByItemRevOBID(new String[] { previousData[0].pdmRevisionOBID });
							if (previousAux3DPartProduct.length == 1) {
								previousAux3DPartId = previousAux3DPartProduct[0].pdmPartID;
								previousAux3DPartRevisionIndex = String.valueOf(previousAux3DPartProduct[0].v6FamilyIndex);
							}
						}

						String error =
							"Dataset [" + dataset.getObjectString() + "][" + obid + "] of Part [" + product.getId() + "][" + product.getRevisionIndex()
								+ "] was previously transferred with different Part [" + previousAux3DPartId + "][" + previousAux3DPartRevisionIndex
								+ "], must belong to exactly one Part";
						LOG.error(error);
						throw new PdmException(error);
					}

					fileObject.setRevisionIndex(pVOF);
				} else {
					// get correct Document revIndex
					revisionIndex = (short) RevisionConversionUtil
						.getDocumentRevisionIndex(context.getPdmSession(), context.getTransactionContext(), context.getCustomization(), obid,
							generatedRevisionFamilyId, partRev, type);
					fileObject.setRevisionIndex(Short.toString(revisionIndex));
				}
				String vofString = Short.toString(revisionIndex);
				fileObject.setRevisionIndex(vofString);

				// The external ID comes first from the XID stored for the dataset, else from the
				// one stored for this family and index. When the dataset has a stored XID and
				// several rows exist for family and index, the last row with a complete imported
				// record and a non-generated XID wins. If no row qualifies, the first row's XID is
				// used and a report message is added.
				String documentRevId = documentTable.getV6DocumentXID(obid);

				if (StringUtil.isNullOrEmpty(documentRevId)) {
					// Get Document XID from family info
					documentRevId = documentTable.getExistingV6ExternalIDForFamilyInfo(generatedRevisionFamilyId, vofString);
				} else {
					// Determine the right last imported document from family info
					com.caltelix.xci.db.xciDB1.table.Document.DocumentData[] dsDataFamilyInfo = documentTable
						.getExistingDocumentDataForFamilyInfoSorted(generatedRevisionFamilyId, vofString);
					if (dsDataFamilyInfo != null && dsDataFamilyInfo.length > 1) {
						LOG.debug("Found more lines then expected for [" + generatedRevisionFamilyId + "][" + vofString + "]");
						boolean imported = false;
						for (com.caltelix.xci.db.xciDB1.table.Document.DocumentData dsDataIter : dsDataFamilyInfo) {
							if (dsDataIter != null && dsDataIter.v6Type != null && dsDataIter.v6ExternalID != null && dsDataIter.v6RevisionName != null &&
								dsDataIter.v6MinorRevision != null && !UniqueIDGenerationUtil.isGeneratedXID(dsDataIter.v6XID)) {
								imported = true;
								documentRevId = dsDataIter.v6XID;
								LOG.debug("Use XID from DB [" + documentRevId + "]");
							}
						}

						if (!imported) {
							documentRevId = dsDataFamilyInfo[0].v6XID;
							String message = "Use latest from DB [" + documentRevId + "] no imported line found for [" + name + "][" +
								generatedRevisionFamilyId + "][" + vofString + "]";
							LOG.warn(message);
							report.getMessages().add(message);
						}
					}
				}

				// This check runs before any missing XID is generated below, so only an XID taken
				// from the database can skip the dataset here.
				if (UniqueIDGenerationUtil.isGeneratedXID(documentRevId)) {
					/* Generated ExternalID can't be imported -> Not set RemoveExistingNotProvided to TRUE */
					product.getXpdmXml().getProductStructure().setRemoveExistingNotProvidedMode(false);
					throw new ExportPdmException("Found non importable ID -> Skipping Dataset with UniqueExternalID " + documentRevId);
				}

				// The dataset-instance XID is looked up per dataset and part. Only the shared
				// branches generate one when it is missing; aggregated objects have no instance.
				String datasetInstanceId = documentInstTable.getV6DatasetInstanceId(obid, partObid);

				if (!isLightRepresentationAllowed && is3DRepresentation) { // Rep3dAggr section
					if (StringUtil.isNullOrEmpty(documentRevId)) {
						documentRevId = UniqueIDGenerationUtil
							.generateTcObjectXID(transactionContext.getAdapter(), obid, UniqueIDGenerationUtil.ExternalIDType.REP3DAGGR);
					}
				} else if (isLightRepresentationAllowed && is3DRepresentation) { // Rep3d section
					if (StringUtil.isNullOrEmpty(documentRevId)) {
						documentRevId = UniqueIDGenerationUtil
							.generateTcObjectXID(transactionContext.getAdapter(), obid, UniqueIDGenerationUtil.ExternalIDType.REP3D);
					}

					if (StringUtil.isNullOrEmpty(datasetInstanceId)) {
						datasetInstanceId = UniqueIDGenerationUtil
							.generateTcObjectAlternativeXID(transactionContext.getAdapter(), partObid, obid,
								UniqueIDGenerationUtil.ExternalIDType.REP3DINST);
					}

				} else if (!isLightRepresentationAllowed && isDERepresentation) { // DrawingAggr section
					if (StringUtil.isNullOrEmpty(documentRevId)) {
						documentRevId = UniqueIDGenerationUtil
							.generateTcObjectXID(transactionContext.getAdapter(), obid, UniqueIDGenerationUtil.ExternalIDType.DRAWINGAGGR);
					}
				} else if (isLightRepresentationAllowed && isDERepresentation) { // Drawing section
					if (StringUtil.isNullOrEmpty(documentRevId)) {
						documentRevId = UniqueIDGenerationUtil
							.generateTcObjectXID(transactionContext.getAdapter(), obid, UniqueIDGenerationUtil.ExternalIDType.DRAWING);
					}

					if (StringUtil.isNullOrEmpty(datasetInstanceId)) {
						datasetInstanceId = UniqueIDGenerationUtil
							.generateTcObjectAlternativeXID(transactionContext.getAdapter(), partObid, obid,
								UniqueIDGenerationUtil.ExternalIDType.DRAWINGINST);
					}
				}

				fileObject.getUniqueId().setExternalId(documentRevId);
				fileObject.setPdmType(type);
				fileObject.setPdmOBID(obid);
				fileObject.setMappingType(typeMappingHandler.getPdmDocumentMappingType(type, product.getPdmType()));

				IPdmSession session = context.getPdmSession();
				IPdmModelObject pdmPartRevision = session.getModelObjectProxy(partObid);
				IPdmModelObject pdmDocumentRevision = session.getModelObjectProxy(obid);

				// Core attribute overrides are keyed by the file object's simple class name, such
				// as Rep3D or DrawingAggr, so each kind can have its own mapping.
				String className = fileObject.getClass().getSimpleName();
				Map<String, CustomCoreAttributeMapping> coreAttributeMapping = getCoreAttributeMapping(className, fileObject.getPdmType(),
					fileObject.getMappingType());

				String id = name;
				fileObject.setId(attributeHandler
					.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, fileObject, "ID",
						coreAttributeMapping, id));

				// Overwrite the id only for a representation
				if (isLightRepresentationAllowed) {
					instObject.setId(fileObject.getId());
				}

				String description = dataset.getDescription();
				fileObject.setDescription(
					attributeHandler
						.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, fileObject, "Description",
							coreAttributeMapping, description));

				String secLevel = null;
				fileObject.setSecurityLevel(attributeHandler
					.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, fileObject, "SecurityLevel",
						coreAttributeMapping, secLevel));

				// Lifecycle and maturity use the part's status and the part's project, not the
				// dataset's, so a representation follows its part.
				String[] partObjectStatus = part.getStatus();

				String project = dataset.getProject();
				String datasetOwner = dataset.getOwner();

				fileObject.setLifecycle(maturityMappingHandler.getLifecycle(session, pdmDocumentRevision, partProject, partObjectStatus));
				fileObject.setMaturity(maturityMappingHandler.getMaturity(session, pdmDocumentRevision, partProject, partObjectStatus));

				// referencedBy
				IPdmModelObject pdmProductRevision = session.getModelObjectProxy(part.getUid());
				String partOwner = part.getOwner();
				fileObject.setOwner(userMappingHandler
					.getDocumentOwnerForV6(session, pdmProductRevision, pdmDocumentRevision, product, fileObject.getClass().getSimpleName(), partProject,
						partOwner, project, datasetOwner));
				fileObject.setOrganization(userMappingHandler
					.getDocumentOrganizationForV6(session, pdmProductRevision, pdmDocumentRevision, product, fileObject.getClass().getSimpleName(),
						partProject, partOwner, project, datasetOwner));
				fileObject.setProject(
					userMappingHandler
						.getDocumentProjectForV6(session, pdmProductRevision, pdmDocumentRevision, product, fileObject.getClass().getSimpleName(),
							partProject, partOwner, project, datasetOwner));

				if (isLightRepresentationAllowed) { // DocumentInstance "Owned" relation
					instObject.setOwner(
						userMappingHandler
							.getDocumentInstanceOwnerForV6(session, pdmProductRevision, pdmDocumentRevision, product,
								instObject.getClass().getSimpleName(), partProject, partOwner, project, datasetOwner));
					instObject.setOrganization(
						userMappingHandler
							.getDocumentInstanceOrganizationForV6(session, pdmProductRevision, pdmDocumentRevision, product,
								instObject.getClass().getSimpleName(), partProject, partOwner, project, datasetOwner));
					instObject.setProject((userMappingHandler
						.getDocumentInstanceProjectForV6(session, pdmProductRevision, pdmDocumentRevision, product,
							instObject.getClass().getSimpleName(), partProject, partOwner, project, datasetOwner)));
				}

				// Aggregated objects are owned by the product directly. Shared ones are linked
				// through the instance object, which is owned by the product and instances the
				// file object.
				if (!isLightRepresentationAllowed) {
					if (fileObject instanceof Rep3DAggr) {
						((Rep3DAggr) fileObject).setOwned(product.getInternalId()); // with aggregate owner is Product
					} else if (fileObject instanceof DrawingAggr) {
						((DrawingAggr) fileObject).setOwned(product.getInternalId()); // with aggregate owner is Product
					} else {
						LOG.warn(product + " is shared rep but unknown type");
					}
				} else { // instancing
					instObject.getUniqueId().setExternalId(datasetInstanceId);
					instObject.setOwned(product.getInternalId());
					instObject.setInstancing(fileObject.getInternalId());
					instObject.setMappingType(typeMappingHandler.getPdmDocumentInstMappingType(product.getPdmType(), type));
				}

				// The same numbered scan as for products, except that here a null value also ends
				// the scan instead of being skipped.
				int iCnt = 1;
				String customAttrName = dataset.getCustomAttribute("CUSTOM_ATTR_NAME_" + iCnt);
				String customAttrType = dataset.getCustomAttribute("CUSTOM_ATTR_TYPE_" + iCnt);
				String customAttrValue = dataset.getCustomAttribute("CUSTOM_ATTR_VALUE_" + iCnt);
				while (!StringUtil.isNullOrEmpty(customAttrName) && !StringUtil.isNullOrEmpty(customAttrType) && customAttrValue != null) {
					fileObject.getCustomAttrs().set(customAttrName, customAttrValue, customAttrType);
					if (LOG.isDebugEnabled()) {
						LOG.debug(
							"mapped '" + customAttrName + "' as '" + customAttrType + "' with value '" + customAttrValue + "' on FileObject [" +
								fileObject.getInternalId() + "]");
					}
					iCnt++;
					customAttrName = dataset.getCustomAttribute("CUSTOM_ATTR_NAME_" + iCnt);
					customAttrType = dataset.getCustomAttribute("CUSTOM_ATTR_TYPE_" + iCnt);
					customAttrValue = dataset.getCustomAttribute("CUSTOM_ATTR_VALUE_" + iCnt);
				}

				fileObject.setObjectString(dataset.getObjectString());
				fileObject.setObjectType(type);

				// process File data
				FileRef[] fileRefs = processFileData(dataset, fileObject, format, extension);
				if (fileRefs != null && fileRefs.length > 0 && fileRefs[0] != null) {
					String timeModFromFile1 = fileRefs[0].getLastModDate();
					String timeCreatedFromFile = fileRefs[0].getCreationDate();
					// Modification and creation times come from the first file ref, whose
					// modification date is already the later of the dataset and file dates.
					fileObject.setTimeModified(attributeHandler
						.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, fileObject, "TimeModified",
							coreAttributeMapping, timeModFromFile1));
					fileObject.setTimeCreated(attributeHandler
						.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, fileObject, "TimeCreated",
							coreAttributeMapping, timeCreatedFromFile));
				} else {
					LOG.debug("no file ref and no file type for dataset [" + dataset.getName() + "]");
					return false;
				}

				// The file object is registered under the dataset UID, and the instance object
				// under the part UID followed by the dataset UID.
				if (!isLightRepresentationAllowed) {

					if (fileObject instanceof Rep3DAggr) {

						product.getXpdmXml().getProductStructure().put((Rep3DAggr) fileObject);
						this.knownTcObjects.put(obid, fileObject);

					} else if (fileObject instanceof DrawingAggr) {

						product.getXpdmXml().getProductStructure().put((DrawingAggr) fileObject);
						this.knownTcObjects.put(obid, fileObject);
					}

				} else { // instancing documentary use

					String datasetInstExternalId = partObid + obid;

					if (fileObject instanceof Rep3D) {

						product.getXpdmXml().getProductStructure().put((Rep3D) fileObject);
						this.knownTcObjects.put(obid, fileObject);

						product.getXpdmXml().getProductStructure().put((Rep3DInst) instObject);
						this.knownTcObjects.put(datasetInstExternalId, instObject);

					} else if (fileObject instanceof Drawing) {

						product.getXpdmXml().getProductStructure().put((Drawing) fileObject);
						this.knownTcObjects.put(obid, fileObject);

						product.getXpdmXml().getProductStructure().put((DrawingInst) instObject);
						this.knownTcObjects.put(datasetInstExternalId, instObject);
					}
				}

				// The name uses the original file name when present, otherwise the dataset name,
				// before the core attribute mapping is applied.
				String tempFileName = dataset.getOrigName();
				if (StringUtil.isNullOrEmpty(tempFileName)) {
					tempFileName = name;
				}
				fileObject.setName(attributeHandler
					.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, fileObject, "Name",
						coreAttributeMapping, tempFileName));

				// For NX-format files with PowerBy on, the CAD ID is the file name up to its last
				// dot plus a role suffix. For example, model.prt on an aggregated 3D
				// representation gives model:component on the product, while a shared drawing gets
				// model:drawing on itself.
				if (isNXPowerBy && fileObject.getFileRef().getFormat().getContent().equals(CADOrigin.NX.value())) {
					// write XCadId for PowerBy
					fileObject.setCADOrigin(CADOrigin.NX); // write CAD-Origin value
					String documentfiName = fileObject.getFileRef().getFileName();
					int lastIndex = documentfiName.lastIndexOf('.');
					String cadZusatz = documentfiName.substring(0, lastIndex);

					if (fileObject instanceof Rep3DAggr) {
						product.setCADOrigin(CADOrigin.NX); // write from Representation to parent Product CAD-Origin value
						product.setXCadId(cadZusatz + ":component");
					} else if (fileObject instanceof Drawing) {
						fileObject.setXCadId(cadZusatz + ":drawing");
					}
				}

				// documentary part:
				String v6ID = documentRevId;

				// The document row records the effective XID, family and short index, with date,
				// size and name taken from the first file ref.
				documentTable.storeDocument(v6ID, relObid, partObid, obid, tempFileName, type, subType,
					dateUtil.parseDate(fileRefs[0].getLastModDate()), generatedRevisionFamilyId, revisionIndex, null, fileRefs[0].getFileSize(),
					Boolean.FALSE, null, null, null, null, fileRefs[0].getName(), null);
				// for FileRefXid
				context.addRelatedObjects(v6ID);

				// Shared representations also store a dataset-instance row keyed by the instance
				// XID, under the product's family and its revision index parsed as int.
				if (isLightRepresentationAllowed) {
					String familyId = product.getRevisionFamilyId();
					int partVOF = Integer.parseInt(product.getRevisionIndex());
					documentInstTable.storeDatasetInstance(datasetInstanceId, partID, partRev, partObid, obid, tempFileName, type, Boolean.FALSE,
						familyId, partVOF, null, null, null, null, null);
					// for ProductDatasetXid
					context.addRelatedObjects(datasetInstanceId);
				}

				// Original-document datasets also get a Document copy, and the method's result
				// then comes from createOriginalDocument, even though the representation is
				// already stored.
				if (isOriginalDocument) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("handling original document on FileObject [" + fileObject.getInternalId() + "]");
					}
					return createOriginalDocument(dataset, part, product);
				}
				return true;

			} else {
				// dummy import XPDM-XML for unknown Format
				if (!StringUtil.isNullOrEmpty(extension)) {
					// Product datasets attach their files directly to the Product and reuse its
					// external ID, family and index for the document row. A generated product XID
					// only adds a report message and falls through to return false.
					if (isProductDataset) {
						FileRef[] fileRefs = processFileData(dataset, product, format, extension);

						if (fileRefs != null && fileRefs.length > 0 && fileRefs[0] != null) {
							String v6ID =
								product.getUniqueId().getExternalId(); /* Ownership: Related Product used from above 'refersTo' section */
							if (!UniqueIDGenerationUtil.isGeneratedXID(v6ID)) {
								// CAD-Origin implementation
								if (isNXPowerBy && product.getFileRef().getFormat().getContent().equals(CADOrigin.NX.value())) {
									product.setCADOrigin(CADOrigin.NX); // write CAD-Origin value
									String documentfiName = product.getFileRef().getFileName();
									int lastIndex = documentfiName.lastIndexOf('.');
									String cadZusatz = documentfiName.substring(0, lastIndex);
									// For example, an NX assembly file asm.prt gives the product
									// CAD ID asm:assembly.
									product.setXCadId(cadZusatz + ":assembly");
								}

								String familyId = product.getRevisionFamilyId();
								short revisionIndex = Short.parseShort(product.getRevisionIndex());

								String tempFileName = dataset.getOrigName();
								if (StringUtil.isNullOrEmpty(tempFileName)) {
									tempFileName = name;
								}
								documentTable.storeDocument(v6ID, relObid, partObid, obid, tempFileName, type, subType,
									dateUtil.parseDate(fileRefs[0].getLastModDate()), familyId, revisionIndex, null, fileRefs[0].getFileSize(),
									Boolean.FALSE, null, null, null, null, fileRefs[0].getName(), null);

								// for FileRefXid
								context.addRelatedObjects(v6ID);
								if (LOG.isDebugEnabled()) {
									LOG.debug("Product used for dataset [" + dataset.getName() + "]");
								}

								return true;
							} else {
								// Generated ExternalID can't be imported -> Not full import possible
								report.getMessages().add("Found non importable ID -> Skipping Product with UniqueExternalID " + v6ID);
							}
						}
					} else if (isDocumentDataset || isGenericDocument) {
						// Document and generic document datasets become a Document or
						// GenericDocument, registered under the dataset UID before its files are
						// read. They are then linked to the product by a
						// DocumentReferenceRelationship whose XID is stored as a dataset-instance
						// row, and true is returned only when that relation exists.
						XpdmDocumentObject document;
						if (isDocumentDataset) {
							document = product.getXpdmXml().newDocument();
							this.knownTcObjects.put(obid, document);
							if (LOG.isDebugEnabled()) {
								LOG.debug("Document used for dataset [" + dataset.getName() + "]");
							}
						} else {
							document = product.getXpdmXml().newGenericDocument();
							this.knownTcObjects.put(obid, document);
							if (LOG.isDebugEnabled()) {
								LOG.debug("GenericDocument used for dataset [" + dataset.getName() + "]");
							}
						}

						try {
							FileRef[] fileRefs = processFileData(dataset, document, format, extension);
							if (fileRefs != null && fileRefs.length > 0 && fileRefs[0] != null &&
								setDocumentAttributes(dataset, document, fileRefs[0], part, product, false)) {
								String v6ID = document.getUniqueId().getExternalId();
								String familyId = document.getRevisionFamilyId();
								short revisionIndex = Short.parseShort(document.getRevisionIndex());
								String tempFileName = dataset.getOrigName();
								if (StringUtil.isNullOrEmpty(tempFileName)) {
									tempFileName = name;
								}
								documentTable.storeDocument(v6ID, relObid, partObid, obid, tempFileName, type, subType,
									dateUtil.parseDate(fileRefs[0].getLastModDate()), familyId, revisionIndex, null, fileRefs[0].getFileSize(),
									Boolean.FALSE, null, null, null, null, fileRefs[0].getName(), null);

								context.addRelatedObjects(v6ID);

								DocumentReferenceRelationship rel = createDocumentProductRelation(dataset, document, product, part);
								if (rel != null) {
									String relationId = rel.getUniqueId().getExternalId();
									String productFamilyId = product.getRevisionFamilyId();
									int partVOF = Integer.parseInt(product.getRevisionIndex());
									documentInstTable.storeDatasetInstance(relationId, partID, partRev, partObid, obid, tempFileName, type,
										Boolean.FALSE, productFamilyId, partVOF, null, null, null, null, null);

									context.addRelatedObjects(relationId);
									return true;
								}
							}
						} catch (ExportPdmException e) {
							// Skips only this document. The object was already registered under
							// the dataset UID, so it is not retried for another part.
							LOG.info(e.getMessage());
							report.getMessages().add(e.getMessage());
						}
					}
				}

				// Reached for datasets with no extension, for product datasets without file refs
				// or with a generated XID, and for documents whose attributes or relation could
				// not be set.
				LOG.debug("no file ref and no file type for dataset [" + dataset.getName() + "]");
				return false;
			}
		}
	}

	/**
	 * create relation part from Product and Document from dataset
	 */
	private DocumentReferenceRelationship createDocumentProductRelation(PdmDocument dataset, XpdmDocumentObject document, Product product,
		PdmPartRevision part) {
		String relationId;
		// Builds the relation owned by the product and instancing the document. It reuses the
		// dataset-instance XID stored for this dataset and part, or generates one, and registers
		// the relation in the multi-structure and under the part UID followed by the dataset UID.
		// Returns null when any argument is null.
		DocumentReferenceRelationship rel = null;
		if (product != null && part != null && document != null && dataset != null) {
			rel = product.getXpdmXml().newDocumentReferenceRelationship();
			String obid = dataset.getUid();
			String relObid = part.getUid();

			com.caltelix.xci.db.xciDB1.table.DocumentInstance tInstDocu = context.getTransactionContext().getAdapter().getDocumentInstance();
			String generatedUid = tInstDocu.getV6DatasetInstanceId(obid, relObid);
			relationId = StringUtil.isNullOrEmpty(generatedUid) ?
				UniqueIDGenerationUtil.generateTcObjectAlternativeXID(context.getTransactionContext().getAdapter(), relObid, obid,
					UniqueIDGenerationUtil.ExternalIDType.DOCUMENTREFERENCERELATIONSHIP) :
				generatedUid;
			rel.getUniqueId().setExternalId(relationId);
			rel.setOwned(product.getInternalId());
			rel.setInstancing(document.getInternalId());
			String internalId = part.getUid() + obid;

			product.getXpdmXml().getMultiStructure().put(rel);
			this.knownTcObjects.put(internalId, rel);
		}
		return rel;
	}

	private boolean createOriginalDocument(PdmDocument dataset, PdmPartRevision part, Product product)
		throws NumberFormatException, DBException, PdmException {
		// Creates a separate Document for a dataset's original file. The first file ref is renamed
		// with a prefix, the attributes get the _orig suffix through setDocumentAttributes, and
		// the document and dataset-instance rows are stored with flag TRUE. Returns false when
		// there is no file ref, the prefixing throws, attributes fail or no relation is built.
		LOG.debug("OriginalDocument used for FileRef");
		Document originDocument;
		String partID = part.getPartNumber();
		String partRev = part.getRevision();
		String partObid = part.getUid();
		String obid = dataset.getUid();
		String relObid = dataset.getDocumentItemObid();
		String name = dataset.getName();
		String extension = dataset.getFileExtension();
		String format = dataset.getFileFormat();
		String type = dataset.getObjectType();
		String subType = dataset.getObjectSubType();
		DateUtil dateUtil = new DateUtil();
		originDocument = product.getXpdmXml().newDocument();
		// Registered under the plain dataset UID, replacing the file object that processFile
		// stored there; setDocumentAttributes also registers it under the _orig key.
		this.knownTcObjects.put(obid, originDocument);

		// process File data
		FileRef[] fileRefs = processFileData(dataset, originDocument, format, extension);
		// Prefix the file name of the original document and remember the source file for copying
		if (fileRefs != null && fileRefs.length > 0 && fileRefs[0] != null) {
			try {
				String tempFileNamePre = fileRefs[0].getFileName();
				// Only the first file ref is renamed, and the product structure's copy list
				// records it keyed by the new name, with the old name as value.
				fileRefs[0].prefixOrigDocument();
				String tempFileNamePost = fileRefs[0].getFileName();
				product.getXpdmXml().getProductStructure().vCopyFileToFromList.put(tempFileNamePost, tempFileNamePre);
			} catch (Exception e) {
				LOG.error("cannot copy file - " + e.getMessage(), e);
				return false;
			}

		} else {
			return false;
		}

		try {
			// set OriginalDocument properties
			if (fileRefs != null && fileRefs.length > 0 && fileRefs[0] != null &&
				setDocumentAttributes(dataset, originDocument, fileRefs[0], part, product, true)) {

				String v6ExternalId = originDocument.getUniqueId().getExternalId();
				String familyId = originDocument.getRevisionFamilyId();
				Short revIndex = Short.parseShort(originDocument.getRevisionIndex());

				com.caltelix.xci.db.xciDB1.table.DocumentInstance tInstDocu = context.getTransactionContext().getAdapter().getDocumentInstance();

				String datasetName = dataset.getName();
				if (StringUtil.isNullOrEmpty(name)) {
					datasetName = name;
				}
				context.getTransactionContext().getAdapter().getDocument()
					.storeDocument(v6ExternalId, relObid, partObid, obid, datasetName, type, subType,
						dateUtil.parseDate(fileRefs[0].getLastModDate()), familyId, revIndex, null, fileRefs[0].getFileSize(), Boolean.TRUE,
						null, null, null, null, fileRefs[0].getName(), null);
				// for FileRefXid
				context.addRelatedObjects(v6ExternalId);

				DocumentReferenceRelationship rel = createDocumentProductRelation(dataset, originDocument, product, part);
				if (rel == null) {
					return false;
				}
				String relationId = rel.getUniqueId().getExternalId();

				String generatedRevisionFamilyId = product.getRevisionFamilyId();
				int partVOF = Integer.parseInt(product.getRevisionIndex());

				// Uses the product's family and index and flag TRUE, matching the document row
				// above.
				tInstDocu.storeDatasetInstance(relationId, partID, partRev, partObid, obid, datasetName, type, Boolean.TRUE, generatedRevisionFamilyId,
					partVOF, null, null, null, null, null);
				// for ProductDatasetXid
				context.addRelatedObjects(relationId);
				return true;
			}
		} catch (ExportPdmException e) {
			LOG.info(e.getMessage());
			report.getMessages().add(e.getMessage());
		}

		return false;
	}

	/**
	 * Set Properties of the Document Object
	 *
	 * @param copyOrigDoc true for the OriginalDocument creation
	 * @return false if the object is neither a Document nor a GenericDocument
	 * @throws ExportPdmException
	 */
	@SuppressWarnings("java:S107")
	private boolean setDocumentAttributes(PdmDocument dataset, XpdmDocumentObject docObject, FileRef fileRef, PdmPartRevision part, Product product,
		boolean copyOrigDoc) throws ExportPdmException, PdmException {
		// A null dataset or document object returns false at once. fileRef must be non-null,
		// because its format is read straight away.
		if (dataset != null && docObject != null) {
			String obid = dataset.getUid();
			String relObid = dataset.getDocumentItemObid();
			String tempFileName = dataset.getName();
			String extension = fileRef.getFormat().getContent();
			String tempObjectString = dataset.getObjectString();
			String tempObjectType = dataset.getObjectType();
			String subType = dataset.getObjectSubType();
			String existingInternalId = obid;

			// For the original copy, every key gets _orig; for example, dataset UID abc becomes
			// abc_orig. XID lookup, family ID, revision index and registration then all use a key
			// that is distinct from the dataset itself.
			if (copyOrigDoc) {
				tempObjectString = tempObjectString + ORIG_POSTFIX;
				tempObjectType = tempObjectType + ORIG_POSTFIX;
				tempFileName = tempFileName + ORIG_POSTFIX;
				existingInternalId = existingInternalId + ORIG_POSTFIX;
			}

			/* Generate UniqueExternalID for Document */
			String v6ExternalId = context.getTransactionContext().getAdapter().getDocument().getV6DocumentXID(existingInternalId);

			// A generated stored XID skips the document. With no stored XID, a new one is
			// generated for Document or GenericDocument; for any other kind it stays empty.
			if (UniqueIDGenerationUtil.isGeneratedXID(v6ExternalId)) {
				/* Generated ExternalID can't be imported -> Not set RemoveExistingNotProvided to TRUE */
				docObject.getXpdmXml().getProductStructure().setRemoveExistingNotProvidedMode(false);
				throw new ExportPdmException("Found non importable ID -> Skipping Document with UniqueExternalID " + v6ExternalId);
			} else {

				if (StringUtil.isNullOrEmpty(v6ExternalId)) {
					if (docObject instanceof Document) {
						v6ExternalId = UniqueIDGenerationUtil
							.generateTcObjectXID(context.getTransactionContext().getAdapter(), existingInternalId,
								UniqueIDGenerationUtil.ExternalIDType.DOCUMENT);
					} else if (docObject instanceof GenericDocument) {
						v6ExternalId = UniqueIDGenerationUtil
							.generateTcObjectXID(context.getTransactionContext().getAdapter(), existingInternalId,
								UniqueIDGenerationUtil.ExternalIDType.GENERICDOCUMENT);
					}
				}
			}

			// The family ID takes the file ref's format string as its extension argument, not the
			// dataset's file extension.
			String generatedRevisionFamilyId = UniqueIDGenerationUtil
				.generatePdmDocumentFamilyXID(context.getTransactionContext(), relObid, existingInternalId, extension, tempFileName, tempObjectType,
					subType);

			IPdmSession session = context.getPdmSession();
			IPdmModelObject pdmPartRevision = part != null ? session.getModelObjectProxy(part.getUid()) : null;
			IPdmModelObject pdmDocumentRevision = session.getModelObjectProxy(obid);

			String pdmType = dataset.getObjectType();
			docObject.setPdmType(pdmType);
			// With no part, the empty string is passed as the part type here and as the revision
			// in the index calculation.
			docObject.setMappingType(
				typeMappingHandler.getPdmDocumentMappingType(pdmType, part == null ? "" : part.getObjectType()));

			String className = docObject.getClass().getSimpleName();
			Map<String, CustomCoreAttributeMapping> coreAttributeMapping = getCoreAttributeMapping(className, docObject.getPdmType(),
				docObject.getMappingType());

			String id = tempFileName;
			docObject.setId(attributeHandler
				.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, docObject, "ID",
					coreAttributeMapping, id));
			String name = dataset.getOrigName();
			if (StringUtil.isNullOrEmpty(name)) {
				name = tempFileName;
			}

			docObject.setName(
				attributeHandler
					.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, docObject, "Name",
						coreAttributeMapping, name));

			String description = dataset.getDescription();

			docObject.setDescription(
				attributeHandler.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, docObject,
					"Description", coreAttributeMapping, description));
			String timeCreated = fileRef.getCreationDate();
			docObject.setTimeCreated(
				attributeHandler
					.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, docObject, "TimeCreated",
						coreAttributeMapping, timeCreated));

			String timeModified = fileRef.getLastModDate();
			docObject.setTimeModified(
				attributeHandler
					.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, docObject, "TimeModified",
						coreAttributeMapping, timeModified));

			String secLevel = null;
			docObject.setSecurityLevel(attributeHandler
				.getPdmExportCoreAttributeValueForDocument(session, pdmPartRevision, pdmDocumentRevision, product, docObject, "SecurityLevel",
					coreAttributeMapping, secLevel));

			docObject.getUniqueId().setExternalId(v6ExternalId);
			docObject.setRevisionFamilyId(generatedRevisionFamilyId);

			docObject.setRevisionIndex(Integer.toString(
				RevisionConversionUtil.getDocumentRevisionIndex(context.getPdmSession(), context.getTransactionContext(), context.getCustomization(),
					existingInternalId, generatedRevisionFamilyId, part == null ? "" : part.getRevision(), tempObjectType)));

			// information from Part or Dataset
			String[] partObjectStatus = part != null ? part.getStatus() : null;
			String[] datasetObjectStatus = dataset.getStatus();
			String project = dataset.getProject();
			String partProject = part != null ? part.getProject() : null;

			if (docObject instanceof Document) {
				docObject.setLifecycle(maturityMappingHandler
					.getDocumentLifecycle(session, pdmDocumentRevision, partProject != null ? partProject : project,
						partObjectStatus != null ? partObjectStatus : datasetObjectStatus));
				docObject.setMaturity(maturityMappingHandler
					.getDocumentMaturity(session, pdmDocumentRevision, partProject != null ? partProject : project,
						partObjectStatus != null ? partObjectStatus : datasetObjectStatus));

			} else if (docObject instanceof GenericDocument) {
				docObject.setLifecycle(maturityMappingHandler
					.getGenericDocumentLifecycle(session, pdmDocumentRevision, partProject != null ? partProject : project,
						partObjectStatus != null ? partObjectStatus : datasetObjectStatus));
				docObject.setMaturity(maturityMappingHandler
					.getGenericDocumentMaturity(session, pdmDocumentRevision, partProject != null ? partProject : project,
						partObjectStatus != null ? partObjectStatus : datasetObjectStatus));
			}

			// information from Part
			String partOwner = part != null ? part.getOwner() : null;
			String datasetOwner = dataset.getOwner();

			IPdmModelObject pdmProductRevision = part != null ? session.getModelObjectProxy(part.getUid()) : null;
			// The product argument is null here, unlike in processFile, so the user mapping sees
			// only part and dataset data.
			String owner = userMappingHandler
				.getDocumentOwnerForV6(session, pdmProductRevision, pdmDocumentRevision, null, docObject.getClass().getSimpleName(),
					partProject, partOwner, project, datasetOwner);
			docObject.setOwner(owner);
			docObject.setOrganization(
				userMappingHandler
					.getDocumentOrganizationForV6(session, pdmProductRevision, pdmDocumentRevision, null, docObject.getClass().getSimpleName(),
						partProject, partOwner, project, datasetOwner));
			docObject.setProject(
				userMappingHandler
					.getDocumentProjectForV6(session, pdmProductRevision, pdmDocumentRevision, null, docObject.getClass().getSimpleName(),
						partProject, partOwner, project, datasetOwner));

			// Same numbered scan as in processFile, ending at the first empty name or type or null
			// value.
			int iCnt = 1;
			String customAttrName = dataset.getCustomAttribute("CUSTOM_ATTR_NAME_" + iCnt);
			String customAttrType = dataset.getCustomAttribute("CUSTOM_ATTR_TYPE_" + iCnt);
			String customAttrValue = dataset.getCustomAttribute("CUSTOM_ATTR_VALUE_" + iCnt);
			while (!StringUtil.isNullOrEmpty(customAttrName) && !StringUtil.isNullOrEmpty(customAttrType) && customAttrValue != null) {
				docObject.getCustomAttrs().set(customAttrName, customAttrValue, customAttrType);
				if (LOG.isDebugEnabled()) {
					LOG.debug(
						"mapped '" + customAttrName + "' as '" + customAttrType + "' with value '" + customAttrValue + "' on FileObject [" +
							docObject.getInternalId() + "]");
				}
				iCnt++;
				customAttrName = dataset.getCustomAttribute("CUSTOM_ATTR_NAME_" + iCnt);
				customAttrType = dataset.getCustomAttribute("CUSTOM_ATTR_TYPE_" + iCnt);
				customAttrValue = dataset.getCustomAttribute("CUSTOM_ATTR_VALUE_" + iCnt);
			}

			docObject.setObjectString(tempObjectString);
			docObject.setObjectType(tempObjectType);
			docObject.setTitle(tempFileName);
			// Title is the possibly suffixed dataset name, and language is fixed to English. The
			// mapped owner becomes originator and, for generic documents, also approver.
			docObject.setLanguage("English");
			docObject.setOriginator(owner);
			if (docObject instanceof GenericDocument) {
				((GenericDocument) docObject).setApprover(owner);
				// Generic documents take created-on from the first dataset file whose extension
				// equals the format string, or an empty string when none matches.
				timeCreated = getTimeCreatedFromFile(dataset, extension);
				((GenericDocument) docObject).setCreatedOn(timeCreated == null ? "" : timeCreated);
			}

			// Documents go into the multi-structure, not the product structure, registered under
			// the possibly suffixed key; any other kind returns false.
			if (docObject instanceof Document) {
				docObject.getXpdmXml().getMultiStructure().put((Document) docObject);
				this.knownTcObjects.put(existingInternalId, docObject);
			} else if (docObject instanceof GenericDocument) {
				docObject.getXpdmXml().getMultiStructure().put((GenericDocument) docObject);
				this.knownTcObjects.put(existingInternalId, docObject);
			} else {
				LOG.debug("unknown type for " + docObject);
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Determine the timeCreated date from the Dataset file with the same extension as the GenericDocument
	 */
	private String getTimeCreatedFromFile(PdmDocument dataset, String extension) {
		// The extension comparison is exact and case-sensitive, so pdf and PDF do not match. Null
		// is returned when nothing matches or either argument is null.
		String returnCreationDate = null;
		if (dataset != null && extension != null) {
			PdmFile[] files = dataset.getFiles();
			if (files != null) {
				for (PdmFile iterFile : files) {
					if (iterFile != null) {
						String fileName = iterFile.getFileName();
						if (!StringUtil.isNullOrEmpty(fileName)) {
							String newExtension = FileUtil.getExtensionFromFileName(fileName);
							if (!StringUtil.isNullOrEmpty(newExtension) && newExtension.equals(extension)) {
								return iterFile.getCreationDate();
							}
						}
					}
				}
			}
		}
		return returnCreationDate;
	}

	private FileRef[] processFileData(PdmDocument fromDataset, XpdmFileObject fileObject, String format, String extension) {
		List<FileRef> fileRefs;

		// Creates a FileRef for each non-null file whose name ends, case-insensitively, with its
		// own extension as computed by FileUtil. The first becomes the object's main file ref, and
		// further ones are attached only to document objects. Each FileRef is put into the model
		// and registered under the file UID. A dataset with no files returns an empty array.
		PdmFile[] files = fromDataset.getFiles();


		if (files != null && files.length > 0) {
			fileRefs = new ArrayList<>();
			for (PdmFile file : files) {
				if (file != null) {
					String obid = file.getUid();
					String fileName = file.getFileName();
					String fileExtension = FileUtil.getExtensionWDFromFileName(fileName);
					// The dataset and file dates are compared, and the later one becomes the file
					// ref's modification date.
					String fileLastModDate = fromDataset.getLastModDate();
					String fileRepLastModDate = file.getLastModDate();
					fileLastModDate = getLatestLastModDate(fileLastModDate, fileRepLastModDate); // set date from file-representation or dataset (the
					// latest)
					String fileCreationDate = file.getCreationDate();
					Long fileSize = null;
					try {
						// A byte size that does not parse leaves the size null instead of failing.
						fileSize = Long.valueOf(file.getFileByteSize());
					} catch (NumberFormatException e) {
						LOG.trace("expected exception - invalid file size read", e);
					}

					if (fileName != null && fileName.toLowerCase(Locale.US).endsWith(fileExtension.toLowerCase(Locale.US))) {
						FileRef fileRef = fileObject.getXpdmXml().newFileRef();
						// Without a configured format, the format is derived from the dataset's
						// extension rather than the file's.
						if (StringUtil.isNullOrEmpty(format)) {
							fileRef.getFormat().setContent(XpdmXmlUtil.getFormatFromExtension(extension));
						} else {
							fileRef.getFormat().setContent(format);
						}

						fileRef.setName(fileName);
						fileRef.setFileName(fileName);
						fileRef.setFileSize(fileSize);
						fileRef.setLastModDate(fileLastModDate);
						fileRef.setCreationDate(fileCreationDate);
						fileRef.setImanFileObid(obid);

						// For non-document objects, extra files still become FileRefs in the model
						// and in the returned array, but they are not attached to the object.
						if (fileObject.getFileRef() == null) {
							fileObject.setFileRef(fileRef);
						} else if (fileObject instanceof XpdmDocumentObject) {
							// multiple files only allowed for XpdmDocumentObject types
							((XpdmDocumentObject) fileObject).addExtraFileRef(fileRef);
						}
						fileRefs.add(fileRef);
						fileObject.getXpdmXml().put(fileRef);
						this.knownTcObjects.put(obid, fileRef);
					}
				}
			}
		} else {
			return new FileRef[0];
		}

		return fileRefs.toArray(new FileRef[0]);
	}

	private String getLatestLastModDate(String datasetLastModDate, String fileRepLastModDate) {

		// Prefers the file date. It is returned when either value is empty and when parsing fails;
		// the dataset date wins only when it is strictly later. For example, equal dates return
		// the file date.
		try {
			if (StringUtil.isNullOrEmpty(datasetLastModDate) || StringUtil.isNullOrEmpty(fileRepLastModDate)) {
				return fileRepLastModDate;

			} else { // datasetLastModDate and fileRepLastModDate available
				DateUtil dateUtil = new DateUtil();
				if (dateUtil.parseDate(datasetLastModDate).after(dateUtil.parseDate(fileRepLastModDate))) {
					LOG.debug("using dataset date " + datasetLastModDate);
					return datasetLastModDate;
				} else {
					return fileRepLastModDate;
				}
			}
		} catch (Exception e) {
			LOG.error("getLatestLastModDate " + e.getMessage());
			return fileRepLastModDate;
		}
	}

	private Map<String, CustomCoreAttributeMapping> getCoreAttributeMapping(String xname, String type, String mappingtype) {
		// Builds the map from target attribute xname to its mapping for one object kind, PDM type
		// and mapping type. Only core-flagged attributes of each matching custom object are used:
		// direct ones first, then those in its form attribute groups, with a later entry replacing
		// an earlier one of the same xname. For example, the key is Product##typeA##mapA. With
		// mapping disabled, the empty map is cached and returned.
		String key = xname + "##" + type + "##" + mappingtype;
		if (cachedCoreAttributeMapping.containsKey(key)) {
			return cachedCoreAttributeMapping.get(key);
		}

		Map<String, CustomCoreAttributeMapping> coreAttributesForObject = new HashMap<>();

		if (context.getGeneralSettings().getPdm() != null && context.getGeneralSettings().getPdm().getCustomAttributeMapping() != null &&
			context.getGeneralSettings().getPdm().getCustomAttributeMapping().isEnabled()) {
			for (Pdm.CustomAttributeMapping.CustomObject customObject : context.getGeneralSettings().getPdm().getCustomAttributeMapping()
				.getCustomObject()) {
				// equals is called on the configured values, so they must be non-null; a null
				// argument just never matches.
				if (customObject.getXname().equals(xname) && customObject.getType().equals(type) &&
					customObject.getMappingtype().equals(mappingtype)) {

					customObject.getCustomAttribute().stream().filter(CustomAttributeType::isCore)
						.forEach(attr -> coreAttributesForObject.put(attr.getXname(), new CustomCoreAttributeMapping(attr, null)));

					for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes formAttributes : customObject.getCustomFormAttributes()) {
						formAttributes.getCustomAttribute().stream().filter(CustomAttributeType::isCore).forEach(
							a -> coreAttributesForObject.put(a.getXname(), new CustomCoreAttributeMapping(a, formAttributes)));
					}
				}
			}
		}

		cachedCoreAttributeMapping.put(key, coreAttributesForObject);

		// The formatted summary is built only when debug is on and the map is not empty; each
		// entry shows any form type and relation, then the core name and target xname.
		if (!coreAttributesForObject.isEmpty() && LOG.isDebugEnabled()) {
			LOG.debug("got core attribute mapping for [{}][{}][{}]: {}", xname, type, mappingtype,
				coreAttributesForObject.entrySet().stream().map(e -> "(" +
					(e.getValue().formAttrMapping() != null ? "["
						+ e.getValue().formAttrMapping().getFormtype()
						+ "][" + e.getValue().formAttrMapping().getRelationname() + "] " : "")
					+ e.getValue().coreAttrMapping().getName()
					+ " -> " + e.getKey()).collect(Collectors.joining(", ")));
		}
		return coreAttributesForObject;
	}


}
