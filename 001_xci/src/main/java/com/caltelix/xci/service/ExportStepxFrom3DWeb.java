/*
 * Exports a product structure from the remote system, starting at rootObjectId, as a STEP XML
 * file, turns it into an XpdmXml model and writes that model as metadata.xml into the structure's
 * store folder. exportStepxFrom3DExp drives the run. initParams compares a hash of the export
 * parameters with the one stored for structureId, and maySkip decides from that whether the
 * previous result can be reused. Otherwise tdxWsConnector produces the export file,
 * buildXpdmXmlFromStepx parses it, and the model then passes through setRootIds, optional
 * effectivity and structure-file export, handleFilesForXpdmXml and storeV6ExportInfo before it is
 * written. Remote objects fetched while parsing are kept in a map keyed by internal uid for the
 * file handling, and warnings, results and status collect in the shared ServiceStatus.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Document.DocumentData;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance.DocumentInstanceData;
import com.caltelix.xci.db.xciDB1.table.Operation.OperationData;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.Parameter.ParameterData;
import com.caltelix.xci.db.xciDB1.table.Product.ProductData;
import com.caltelix.xci.db.xciDB1.table.ProductInstance.ProductInstanceData;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.TDXWsAdapter;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.ProductStructure;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the settings of one export run, copied from ServiceParameters in the constructor. The
 * status object created there collects the warnings and results of every call made on this
 * instance.
 */
public class ExportStepxFrom3DWeb implements XciService<String> {
	private static final Logger LOG = LogManager.getLogger(ExportStepxFrom3DWeb.class);

	/**
	 * Store rooted at the administration's persistent directory, with one folder per structureId.
	 * The folder is prepared by createEmpty before the export and then receives the export file,
	 * the downloads, metadata.xml, its export copy and the report log.
	 */
	private final StructureStore store;

	private final ServiceStatus state;

	private final Report report;

	/**
	 * When true, the skip check is bypassed. The flag is also passed on to
	 * ExportFileUtil.getFileDownloads.
	 */
	private final boolean isForce;

	/**
	 * Key for the store folder, the stored parameter hash, the operation lookup on skip and the
	 * report file name. A null or empty value fails the run.
	 */
	private final String structureId;

	/**
	 * Remote object the export starts from. It is part of the parameter hash, and a null or empty
	 * value fails the run.
	 */
	private final String rootObjectId;
	
	/**
	 * Passed to the structure-file export and to the file download step.
	 */
	private String jobId;
	
	/**
	 * Carries out the export, the remote item and document lookups, the file downloads and the
	 * part and drawing checks. A null connector fails the run.
	 */
	private final TDXWsConnector tdxWsConnector;

	/**
	 * Expansion depth, sent to exportStepx as a decimal string and included in the parameter hash.
	 */
	private int expandLevel;

	/**
	 * When true, effectivity information is added once root ids are set. The parameter hash also
	 * gets a "_C1" suffix, so toggling this flag changes the hash.
	 */
	private boolean effectivityExport = false;

	/**
	 * Used only in the parameter hash, as "1" or "0".
	 */
	private boolean removeExisting;

	/**
	 * Customization hook that supplies mapping types: for products from item type and name, for
	 * documents from document type and the owning product's object type.
	 */
	private final CustomTypeMapping typeMappingHandler = Customization.get().getCustInstance(CustomTypeMapping.class);

	/**
	 * Set by initParams; true when the stored parameter hash for structureId equals the current
	 * one. maySkip reads it under the ALLOW policy.
	 */
	private boolean paramterHashMatchesLastRun = false;

	/**
	 * Set by initParams from the with-clean hash stored for structureId; maySkip reads it under
	 * the ENFORCE policy.
	 */
	private boolean paramterHashMatchesLastRunWithClean = false;

	/**
	 * Used only by maySkip, to ask ServiceUtil whether related data changed since the last
	 * operation.
	 */
	private I3DXConnector connector;

	/**
	 * The status is built first because the store's directory comes from the admin settings of the
	 * status context.
	 */
	public ExportStepxFrom3DWeb(ServiceParameters serviceParams)
	{
		this.state = new ServiceStatus(Activity.EXPORT_STEPX_FROM_3DX, serviceParams.structureId, serviceParams.parentOperationCtx, serviceParams.report);
		this.store = new StructureStore(this.state.getContext().getAdminSettings().getAdministration().getPersistentDir());
		this.structureId = serviceParams.structureId;
		this.report = serviceParams.report;

		this.tdxWsConnector = serviceParams.tdxWsConnector;
		this.rootObjectId = serviceParams.rootObjectId;
		this.expandLevel = serviceParams.expandLevel;
		this.isForce = serviceParams.isForce;
		this.effectivityExport = serviceParams.effectivityExport;
		this.removeExisting = serviceParams.removeExisting;
		this.jobId = serviceParams.jobId;
		this.connector = serviceParams.connector;
	}

	/**
	 * Returns the same object that exportStepxFrom3DExp fills and returns.
	 */
	@Override
	public XciServiceStatus<String> getStatus() {
		return this.state;
	}

	/**
	 * Plain parameter holder that the caller fills before constructing the service. Fields left
	 * unset keep Java defaults (false, 0, null).
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {

		public boolean effectivityExport;
		public TDXWsConnector tdxWsConnector;
		public boolean isForce;
		public String structureId;
		public String rootObjectId;
		public int expandLevel;
		public boolean removeExisting;
		public String jobId;
		public I3DXConnector connector;

		/**
		 * report, rootObjectId and tdxWsConnector start as null. exportStepxFrom3DExp rejects a
		 * run whose rootObjectId is empty or whose connector is still null.
		 */
		public ServiceParameters() {
			this.report = null;
			this.rootObjectId = null;
			this.tdxWsConnector = null;
		}

	}

	/**
	 * Decides from the context's skip policy whether the previous export can be reused, so
	 * initParams must have run first. ALLOW needs the plain hash match plus a metadata.xml that
	 * passes the store check. ENFORCE needs only the with-clean hash match. Both give false when
	 * operationRelatedChangedV6 reports a change, and any other policy value also gives false.
	 */
	private boolean maySkip() {
		switch (this.state.getContext().maySkip()) {
		case ALLOW:
			if (!this.paramterHashMatchesLastRun) {
				return false;
			}
			// A matching hash alone is not enough here: metadata.xml in the store folder of
			// structureId must also pass ServiceUtil.checkXpdmXmlFile.
			boolean checkXpdmXmlFile = ServiceUtil.checkXpdmXmlFile("metadata.xml", store, structureId, LOG);
			LOG.debug("checkXpdmXmlFile [" + checkXpdmXmlFile + "]");
			if (!checkXpdmXmlFile) {
				return false;
			}
			if (ServiceUtil.operationRelatedChangedV6(connector, this.state.getContext(), LOG)) {
				return false;
			}
			return true;
		// Unlike ALLOW, this branch does not look at metadata.xml in the store.
		case ENFORCE:
			if (!this.paramterHashMatchesLastRunWithClean) {
				return false;
			}
			if (ServiceUtil.operationRelatedChangedV6(connector, this.state.getContext(), LOG)) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Runs one export and returns the status object. Every failure ends in the catch at the
	 * bottom, including the exceptions thrown inside the try, and that catch records a warning,
	 * sets FAILED and rethrows wrapped. initParams must precede maySkip because it sets the hash
	 * flags. After the export, root ids are set before effectivity and structure-file export, and
	 * files are handled before database rows are stored and the metadata is written.
	 */
	public ServiceStatus exportStepxFrom3DExp(OperationContext context) throws ExportStepxFrom3DWebException {

		try {
			initParams(context);
			// isForce skips only the skip check; initParams has already run and may have persisted
			// a new hash.
			if (!this.isForce && maySkip()) {
				OperationData[] ods = context.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(this.structureId);
				if (ods!=null) {
					for (OperationData od : ods) {
						// Marks the process complete when any operation recorded for structureId
						// has the SKIPABLE activity. Activity.valueOf throws for an unknown name,
						// which lands in the catch and fails the run.
						if (Activity.SKIPABLE.equals(Activity.valueOf(od.activity))) {
							this.state.setProcessComplete(true);
							break;
						}
					}
					
				}
				// A skipped run still reports the aggregated operation information with status
				// SKIPPED. It returns before the store folder is touched.
				this.state.setResult(context.getAggregatedOperationInformation());
				this.state.setStatus(Status.SKIPPED);
				return this.state;
			}
			
			context.setStatus(Status.RUNNING);

			if (StringUtil.isNullOrEmpty(this.structureId)
					|| StringUtil.isNullOrEmpty(this.rootObjectId)
					|| this.tdxWsConnector == null) {

				// This throw is inside the try, so the catch below adds a second warning, replaces
				// FAILED_INVALID_PARAMETERS with FAILED and wraps this exception as its cause.
				String msg = "invalid parameters [" + this.structureId + "][" + this.rootObjectId+"]["+this.tdxWsConnector+"] for " + context.getActivity();
				this.state.getWarnings().add(msg);
				this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				throw new ExportStepxFrom3DWebException(msg);
			}

			// The store folder is prepared only after validation, so a rejected or skipped run
			// does not call createEmpty.
			this.store.createEmpty(this.structureId);

			List<File> exportedFiles = new ArrayList<>();
			// For example, expandLevel 3 is sent as "3".
			String exportLevel = Integer.valueOf(this.expandLevel).toString();
			
			// Both flags come from the file export configuration in the general settings and are
			// handed to exportStepx.
			boolean enableExportCATPart = ExportFileUtil.isCATPartExportEnabled(context.getGeneralSettings().getEnovia().getFileExportConfiguration());
			boolean enableExportCATDrawing = ExportFileUtil.isCATDrawingExportEnabled(context.getGeneralSettings().getEnovia().getFileExportConfiguration());
			
			// exportStepx writes into the store folder and adds each file it produced to
			// exportedFiles. A null result signals failure, and the list then only feeds the
			// warning message.
			File resultFile = this.tdxWsConnector.exportStepx(this.rootObjectId, store.getInStoreFile(this.structureId), exportedFiles, context.getSettings(), exportLevel,enableExportCATPart, enableExportCATDrawing);
			
			if (resultFile == null) {

				// For exported files a.stpx and b.xml, the message ends with "[a.stpx] [b.xml] ".
				String msg = "Failed to export step file. Files exported: ";
				for (File f : exportedFiles) {
					msg += "[" + f.getName() + "] ";
				}
				this.state.getWarnings()
						.add(msg);
				this.state.setStatus(Status.FAILED);

				throw new ExportStepxFrom3DWebException(msg);
			}

			// buildXpdmXmlFromStepx fills this map with remote objects keyed by the internal uid
			// of each product version and document version. handleFilesForXpdmXml reads it through
			// its converter.
			Map<String, IEnoviaObject> eoMap = new HashMap<>();
			XpdmXml xpdmXml = buildXpdmXmlFromStepx(resultFile, exportedFiles, eoMap, context);
			// Must follow parsing. Only after the occurrence merge in buildXpdmXmlFromStepx do
			// instances point at product uids, and setRootIds compares against those.
			setRootIds(xpdmXml);
			if (this.effectivityExport) {
				EffectivityUtil effUtil = new EffectivityUtil(LOG);
				effUtil.addEffectivityInfo(context, this.tdxWsConnector, xpdmXml);
			}

			Administration.DwcProductStructureExport docExport = context.getAdminSettings().getAdministration().getDwcProductStructureExport();

			// Structure-file export runs only when the admin setting exists and is enabled. It
			// sees the model before file handling.
			if (docExport != null && docExport.isEnabled()) {
				DwcProductStructureExportUtil.exportStructureFiles(xpdmXml, context, LOG, this.structureId, store.getInStoreFile(this.structureId), report, this.jobId);
			}

			// Downloads and attaches the files. It needs eoMap as filled during parsing.
			handleFilesForXpdmXml(xpdmXml, context, eoMap);


			// A database failure here throws. It is caught again below and reported as a transfer
			// failure.
			storeV6ExportInfo(xpdmXml, context);
			ServiceUtil.storeRelatedInfo(context, xpdmXml, LOG);
			// && binds tighter than ||. Reps without a file are removed when isSkipRepWithoutFile
			// is set, or when a COMReconV5 setting with V6ToV5Postprocessing exists.
			if (this.state.getContext().getAdminSettings().getAdministration().isSkipRepWithoutFile()
					|| this.state.getContext().getAdminSettings().getCOMReconV5() != null
					&& this.state.getContext().getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing() != null) {
				ServiceUtil.removeRepsWithoutFile(xpdmXml, context, LOG, report);
			}
			// This is the file that maySkip's ALLOW check looks for in a later run.
			File metadataFile = new File(store.getInStoreFile(this.structureId), "metadata.xml");
			new XpdmXmlWriter2().write(xpdmXml, metadataFile);
			//Keep a copy of the exported metadata.xml as metadata.export.xml
			File metadataCopyFile = new File(this.store.getInStoreFile(this.structureId), "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".export.xml");
			try {
				// A failed copy is only logged; the run still ends as SUCCESS.
				Files.copy(metadataFile.toPath(), metadataCopyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after 3DX export from [{}] to [{}]: {}"
						,metadataFile.getAbsolutePath()
						,metadataCopyFile.getAbsolutePath()
						,e.getMessage());
			}
			
			// Slashes become dashes so the id fits in one file name. For example, "A/B/C" gives
			// "A-B-C" before getValidInvariantFileName is applied with 120.
			String reportFileName = StringUtil.getValidInvariantFileName(this.structureId.replace('/', '-'), 120);
			File reportFile = this.report.writeReportToFile(this.store.getInStoreFile(this.structureId), reportFileName + ".log");
			this.state.setLogReportFile(reportFile);

			this.state.setResult(context.getAggregatedOperationInformation());
			this.state.setStatus(Status.SUCCESS);

		} catch (Exception e) {

			// Catches everything, including exceptions this method threw itself. The final status
			// on any failure is therefore FAILED, with the original exception kept as cause.
			String msg = "Failed to transfer design: [" + this.structureId
					+ "][" + this.rootObjectId + "]: " + e.getMessage();
			this.state.getWarnings().add(msg);
			this.state.setStatus(Status.FAILED);

			throw new ExportStepxFrom3DWebException(msg, e);
		}

		return this.state;

	}

	/**
	 * Marks as root every product that no ProductInst instances. For products P1 and P2 and one
	 * instance whose instancing is P2, only P1 is added as root obid. A null model or an empty
	 * product list adds nothing. Matching is by internal id.
	 */
	private void setRootIds(XpdmXml xpdmXml) {
		if (xpdmXml == null) {
			return;
		}
		ProductStructure structure = xpdmXml.getProductStructure();
		List<ProductInst> productInstList = xpdmXml.getAll(ProductInst.class);
		List<Product> productList = xpdmXml.getAll(Product.class);
		if (productList == null || productList.size() <= 0 || productList == null || productList.size() <= 0) {
			return;
		}
		for (Product product : productList) {
			boolean found = false;
			String productID = product.getInternalId();
			// The nested scan costs products times instances comparisons. Instances with empty
			// instancing never match.
			for (ProductInst productInst : productInstList) {
				String instancing = productInst.getInstancing();
				if (!StringUtil.isNullOrEmpty(instancing)) {
					if (instancing.equals(productID)) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				structure.addRootObid(productID);
			}
		}
	}

	/**
	 * Writes the remote identifiers of the exported objects into the database, one row per
	 * external unique id: products, product instances, documents (3D reps and drawings share the
	 * document table) and document instances. Each row is loaded by key or created, then persisted
	 * at once. Fields are overwritten only when the model has a non-empty value, except
	 * v6ExternalID, which is always set. The first failure stops the method, and rows persisted
	 * before it have already been written.
	 */
	private void storeV6ExportInfo(XpdmXml xpdmXml, OperationContext context) throws ExportStepxFrom3DWebException {
		LOG.debug("storeV6ExportInfo start");
		try {

			com.caltelix.xci.db.xciDB1.table.Product productTable = context.getTransactionContext().getAdapter().getProduct();
			for (Product product : xpdmXml.getAll(Product.class)) {
				// The external id was generated by UniqueIDGenerationUtil during parsing and
				// serves as the table key.
				String key = product.getUniqueId().getExternalId();
				// get returns an array whose first slot is null when no row exists for the key.
				ProductData productData = productTable.get(key)[0];
				if (productData == null) {
					productData = new ProductData(key);
				}

				String id = product.getCustomAttrs().getValue("TdxWsId");
				if (!StringUtil.isNullOrEmpty(id)) {
					productData.v6ID = id;
				}

				id = product.getId();
				// Always assigned, even when null, so an earlier value is replaced.
				productData.v6ExternalID = id;

				String tdxWsType = product.getCustomAttrs().getValue("VPLMtyp");
				if (!StringUtil.isNullOrEmpty(tdxWsType)) {
					productData.v6Type = tdxWsType;
				}

				String tdxWsRev = product.getRevisionName();
				if (!StringUtil.isNullOrEmpty(tdxWsRev)) {
					productData.v6RevisionName = tdxWsRev;
				}

				String tdxWsXtrevName = product.getRevisionFamilyId();
				if (!StringUtil.isNullOrEmpty(tdxWsXtrevName)) {
					productData.v6FamilyXID = tdxWsXtrevName;
				}
				String tdxWsXtrevRev = product.getRevisionIndex();
				if (!StringUtil.isNullOrEmpty(tdxWsXtrevRev)) {
					// Short.valueOf throws NumberFormatException for a non-numeric or out-of-range
					// index such as "40000". The outer catch turns this into a failed run.
					productData.v6FamilyIndex = Short.valueOf(tdxWsXtrevRev);
				}

				try {
					productTable.persist(productData);
				} catch (Exception e) {
					String msg = "Failed to store v6 info in XCI DB: " + e.getMessage();
					LOG.error(msg);
					// Wrapped here and again by the outer catch, so the final message carries both
					// prefixes.
					throw new EnoviaException(msg, e);
				}
			}

			com.caltelix.xci.db.xciDB1.table.ProductInstance productInstanceTable = context.getTransactionContext().getAdapter().getProductInstance();
			for (ProductInst productInst : xpdmXml.getAll(ProductInst.class)) {
				String key = productInst.getUniqueId().getExternalId();
				ProductInstanceData productInstanceData = productInstanceTable.get(key)[0];
				if (productInstanceData == null) {
					productInstanceData = new ProductInstanceData(key);
				}

				String id = productInst.getCustomAttrs().getValue("TdxWsId");
				if (!StringUtil.isNullOrEmpty(id)) {
					productInstanceData.v6ID = id;
				}

				id = productInst.getId();
				productInstanceData.v6ExternalID = id;

				String tdxWsType = productInst.getCustomAttrs().getValue("VPLMtyp");
				if (!StringUtil.isNullOrEmpty(tdxWsType)) {
					productInstanceData.v6Type = tdxWsType;
				}

				// Parent and child are looked up by the instance's owned and instancing uids.
				// Either may be absent, which leaves those columns unchanged.
				Product parent = xpdmXml.get(Product.class,
						productInst.getOwned());
				if (parent != null) {
					String tdxWsParentXtrevName = parent.getRevisionFamilyId();
					if (!StringUtil.isNullOrEmpty(tdxWsParentXtrevName)) {
						productInstanceData.v6ParentFamilyID = tdxWsParentXtrevName;
					}
					String tdxWsParentXtrevRev = parent.getRevisionIndex();
					if (!StringUtil.isNullOrEmpty(tdxWsParentXtrevRev)) {
						productInstanceData.v6ParentFamilyIndex = Short.valueOf(tdxWsParentXtrevRev);
					}
				}

				Product child = xpdmXml.get(Product.class,
						productInst.getInstancing());
				if (child != null) {
					String tdxWsChildXtrevName = child.getRevisionFamilyId();
					if (!StringUtil.isNullOrEmpty(tdxWsChildXtrevName)) {
						productInstanceData.v6ChildFamilyID = tdxWsChildXtrevName;
					}
					String tdxWsChildXtrevRev = child.getRevisionIndex();
					if (!StringUtil.isNullOrEmpty(tdxWsChildXtrevRev)) {
						productInstanceData.v6ChildFamilyIndex = Short.valueOf(tdxWsChildXtrevRev);
					}
				}

				try {
					productInstanceTable.persist(productInstanceData);
				} catch (Exception e) {
					String msg = "Failed to store v6 info in XCI DB: " + e.getMessage();
					LOG.error(msg);
					throw new EnoviaException(msg, e);
				}
			}
			

			com.caltelix.xci.db.xciDB1.table.Document documentTable = context.getTransactionContext().getAdapter().getDocument();
			// 3D reps and the drawings below are written to the same document table with the same
			// columns.
			for (Rep3D rep3D : xpdmXml.getAll(Rep3D.class)) {
				String key = rep3D.getUniqueId().getExternalId();
				DocumentData documentData = documentTable.get(key)[0];
				if (documentData == null) {
					documentData = new DocumentData(key);
				}

				String id = rep3D.getCustomAttrs().getValue("TdxWsId");
				if (!StringUtil.isNullOrEmpty(id)) {
					documentData.v6ID = id;
				}

				id = rep3D.getId();
				documentData.v6ExternalID = id;

				String tdxWsType = rep3D.getCustomAttrs().getValue("VPLMtyp");
				if (!StringUtil.isNullOrEmpty(tdxWsType)) {
					documentData.v6Type = tdxWsType;
				}

				String tdxWsRev = rep3D.getRevisionName();
				if (!StringUtil.isNullOrEmpty(tdxWsRev)) {
					documentData.v6RevisionName = tdxWsRev;
				}

				String tdxWsXtrevName = rep3D.getRevisionFamilyId();
				if (!StringUtil.isNullOrEmpty(tdxWsXtrevName)) {
					documentData.v6DocumentFamilyXID = tdxWsXtrevName;
				}
				String tdxWsXtrevRev = rep3D.getRevisionIndex();
				if (!StringUtil.isNullOrEmpty(tdxWsXtrevRev)) {
					documentData.v6DocumentFamilyIndex = Short.valueOf(tdxWsXtrevRev);
				}

				try {
					documentTable.persist(documentData);
				} catch (Exception e) {
					String msg = "Failed to store v6 info in XCI DB: " + e.getMessage();
					LOG.error(msg);
					throw new EnoviaException(msg, e);
				}
			}

			// Same handling as for 3D reps, keyed by the drawing's external unique id.
			for (Drawing drawing : xpdmXml.getAll(Drawing.class)) {
					String key = drawing.getUniqueId().getExternalId();
				DocumentData documentData = documentTable.get(key)[0];
				if (documentData == null) {
					documentData = new DocumentData(key);
				}

				String id = drawing.getCustomAttrs().getValue("TdxWsId");
				if (!StringUtil.isNullOrEmpty(id)) {
					documentData.v6ID = id;
				}

				id = drawing.getId();
				documentData.v6ExternalID = id;

				String tdxWsType = drawing.getCustomAttrs().getValue("VPLMtyp");
				if (!StringUtil.isNullOrEmpty(tdxWsType)) {
					documentData.v6Type = tdxWsType;
				}

				String tdxWsRev = drawing.getRevisionName();
				if (!StringUtil.isNullOrEmpty(tdxWsRev)) {
					documentData.v6RevisionName = tdxWsRev;
				}

				String tdxWsXtrevName = drawing.getRevisionFamilyId();
				if (!StringUtil.isNullOrEmpty(tdxWsXtrevName)) {
					documentData.v6DocumentFamilyXID = tdxWsXtrevName;
				}
				String tdxWsXtrevRev = drawing.getRevisionIndex();
				if (!StringUtil.isNullOrEmpty(tdxWsXtrevRev)) {
					documentData.v6DocumentFamilyIndex = Short.valueOf(tdxWsXtrevRev);
				}

				try {
					documentTable.persist(documentData);
				} catch (Exception e) {
					String msg = "Failed to store v6 info in XCI DB: " + e.getMessage();
					LOG.error(msg);
					throw new EnoviaException(msg, e);
				}
			}
			com.caltelix.xci.db.xciDB1.table.DocumentInstance documentInstanceTable = context.getTransactionContext().getAdapter().getDocumentInstance();
			// 3D rep instances, drawing instances and document reference relationships are all
			// written to the document instance table through their common XpdmInstObject type.
			List<XpdmInstObject> instObjectList = new ArrayList<>();
			instObjectList.addAll(xpdmXml.getAll(Rep3DInst.class));
			instObjectList.addAll(xpdmXml.getAll(DrawingInst.class));
			instObjectList.addAll(xpdmXml.getAll(DocumentReferenceRelationship.class));
			for (XpdmInstObject instObject : instObjectList) {

					String key = instObject.getUniqueId().getExternalId();
				DocumentInstanceData documentInstanceData = documentInstanceTable.get(key)[0];
				if (documentInstanceData == null) {
					documentInstanceData = new DocumentInstanceData(key);
				}

				String id = instObject.getCustomAttrs().getValue("TdxWsId");
				if (!StringUtil.isNullOrEmpty(id)) {
					documentInstanceData.v6ID = id;
				}

				id = instObject.getId();
				documentInstanceData.v6ExternalID = id;

				String tdxWsType = instObject.getCustomAttrs().getValue("VPLMtyp");
				if (!StringUtil.isNullOrEmpty(tdxWsType)) {
					documentInstanceData.v6Type = tdxWsType;
				}

				Product parent = xpdmXml.get(Product.class,
						instObject.getOwned());
				if (parent != null) {
					String tdxWsParentXtrevName = parent.getRevisionFamilyId();
					if (!StringUtil.isNullOrEmpty(tdxWsParentXtrevName)) {
						documentInstanceData.v6ParentFamilyID = tdxWsParentXtrevName;
					}
					String tdxWsParentXtrevRev = parent.getRevisionIndex();
					if (!StringUtil.isNullOrEmpty(tdxWsParentXtrevRev)) {
						documentInstanceData.v6ParentFamilyIndex = Short.valueOf(tdxWsParentXtrevRev);
					}
				}

				// The child is looked up as any file object. Its id and revision name are stored,
				// not a family id and index as for product instances.
				XpdmFileObject child = xpdmXml.get(XpdmFileObject.class, instObject.getInstancing());
				if (child != null) {
					String tdxWsChildXtrevName = child.getId();
					if (!StringUtil.isNullOrEmpty(tdxWsChildXtrevName)) {
						documentInstanceData.v6ChildName = tdxWsChildXtrevName;
					}
					String tdxWsChildXtrevRev = child.getRevisionName();
					if (!StringUtil.isNullOrEmpty(tdxWsChildXtrevRev)) {
						documentInstanceData.v6ChildRevision = tdxWsChildXtrevRev;
					}
				}

				try {
					documentInstanceTable.persist(documentInstanceData);
				} catch (Exception e) {
					String msg = "Failed to store v6 info in XCI DB: " + e.getMessage();
					LOG.error(msg);
					throw new EnoviaException(msg, e);
				}
			}

		} catch (Exception e) {
			// Any failure in the loops above ends here. The status becomes FAILED before the
			// wrapped exception leaves the method.
			String msg = "Failed to store info: " + e.getMessage();
			this.state.getWarnings().add(msg);
			this.state.setStatus(Status.FAILED);

			throw new ExportStepxFrom3DWebException(msg, e);
		} finally {
			LOG.debug("storeV6ExportInfo end");
		}
	}

	/**
	 * Downloads and attaches the model's files through ExportFileUtil, using an anonymous
	 * IExportFileSupport that answers its questions from eoList and tdxWsConnector. The util calls
	 * run in a fixed order on one instance, from collecting downloads to updating the info header,
	 * and every download goes into the store folder of structureId.
	 */
	private void handleFilesForXpdmXml(XpdmXml xpdmXml, OperationContext context, Map<String, IEnoviaObject> eoList) throws XciException {

		LOG.debug("handleFilesForXpdmXml start");
		try {
			File exportPath = this.store.getInStoreFile(this.structureId);
			ExportFileUtil util = new ExportFileUtil(xpdmXml, context, exportPath, this.report, this.tdxWsConnector);

			IExportFileSupport converter = new IExportFileSupport() {

				// This path reports no separate documents: hasDocuments always gives false and
				// getDocument always gives null.
				@Override
				public boolean hasDocuments(String XtId) {
					return false;
				}

				@Override
				public IEnoviaObject getDocument(String fileObjectId, String docName, String docType, String docRev) {
					return null;
				}

				// xtId must be a key that buildXpdmXmlFromStepx put into eoList, since the
				// looked-up object is used without a null check. The cache parameters are that
				// remote object's name, major revision, type and UTC modification time.
				@Override
				public FileCacheParams getFileCacheParams(String xtId) {

					FileCacheParams cp = new FileCacheParams();
					IEnoviaObject eo = eoList.get(xtId);

					cp.actName = eo.getName();
					cp.actVersion = eo.getMajorRevision();
					cp.actType = eo.getType();
					cp.actModified = eo.getModifiedUtc();

					return cp;
				}

				@Override
				public File downloadPartFile(String objectId) throws XciException {
					// All three download methods write into the same store folder, exportPath.
					return tdxWsConnector.downloadXcadPartAuthoringFile(exportPath, objectId);
				}
				
				@Override
				public File downloadDrawingFile(String objectId) throws XciException {
					return tdxWsConnector.downloadXcadDrawingAuthoringFile(exportPath, objectId);
				}

				@Override
				public File downloadAssemblyFile(String objectId) throws XciException {
					return tdxWsConnector.downloadXcadProductAuthoringFile(exportPath, objectId);
				}

				// Returns the remote id of the object stored under the product's internal uid.
				@Override
				public String getRestAssemblyFileId(Product owningProduct) throws XciException {
					IEnoviaObject owningObject = eoList.get(owningProduct.getInternalId());
					return owningObject.getId();
				}

				@Override
				public TDXWsConnector getWebServiceConnector() throws EnoviaException {
					// Callers of this converter must not ask for a connector; this call always
					// throws.
					throw new UnsupportedOperationException("Webservice connector not handled by file export!");
				}

				// Only aggregated 3D reps qualify. The part is the rep's owning product, recorded
				// during parsing when a part view assigns the document. Its remote id is returned
				// only when isPowerbyPart accepts it; otherwise the result is null.
				@Override
				public String getPowerbyPartId(Rep3D rep3D) throws XciException {
					if (rep3D instanceof Rep3DAggr) {
						Product parent = xpdmXml.get(Product.class, ((Rep3DAggr)rep3D).getOwned());
						if (parent != null) {
							IEnoviaObject parentObject = eoList.get(parent.getInternalId());
							if (parentObject != null) {
								if (tdxWsConnector.isPowerbyPart(parentObject.getId())) {
									return parentObject.getId();
								}
							}
						}
					}
					return null;
				}

				// Looks up the drawing's own remote object by internal uid and returns its id only
				// when isPowerbyDrawing accepts it.
				@Override
				public String getPowerbyDrawingId(Drawing rep3D) throws XciException {
					IEnoviaObject powerbyObject = eoList.get(rep3D.getInternalId());
					if (powerbyObject != null) {
						if (tdxWsConnector.isPowerbyDrawing(powerbyObject.getId())) {
							return powerbyObject.getId();
						}
					}
					return null;
				}

			};

			// Called in this order on the same util instance. isForce reaches the download
			// selection here.
			util.getFileDownloads(this.isForce, converter);
			util.doDownload(this.structureId, this.jobId);
			util.doDownloadRest(converter);
			util.handleFileMap(converter);
			util.handleFormatMap(converter);
			util.updateInfoHeader();

		} finally {
			LOG.debug("handleFilesForXpdmXml end");
		}

	}

	/**
	 * Parses the STEP XML export into an XpdmXml model in three passes over DataContainer: parts
	 * with their versions, views and occurrences, then documents with versions and views, then
	 * files. Two maps link the passes. Document assignments in part views tell the document pass
	 * which product owns a document version, and file references in document views tell the file
	 * pass which document a file belongs to. Any exception, including number format errors in
	 * placements, is rethrown as XciException.
	 */
	private XpdmXml buildXpdmXmlFromStepx(File resultFile, List<File> exportedFiles, Map<String, IEnoviaObject> eoList, OperationContext context) throws XciException {


		try {

			XpdmXml xpdmXml = XpdmXml.newXpdmXml();

			Document boDocument = XmlUtil.readXmlDocument(resultFile);

			// Only the root Uos step of absolute paths carries the prefix n0 bound to this
			// namespace; the child steps are unprefixed.
			String namespaceNs = "http://standards.iso.org/iso/ts/10303/-3001/-ed-2/tech/xml-schema/bo_model";
			String n0 = "n0";
			SimpleNamespaceContext namespaceContext = new SimpleNamespaceContext(n0, namespaceNs);
			// A second context binds xsi so the SingleOccurrence query can read xsi:type.
			SimpleNamespaceContext namespaceContextXsi = new SimpleNamespaceContext("xsi", "http://www.w3.org/2001/XMLSchema-instance");

			// Identifiers in the file name their role by the uid of a Class element. These four
			// lookups resolve those role uids once, so later queries can select, for example, the
			// Identifier whose idRoleRef equals the unique-object role.
			String exchangeInfoRoleRef = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[Id/@id=\"exchange identification information\"]/@uid", namespaceContext);
			String uniqueObjectIdentRoleRef = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[Id/@id=\"unique object identification information\"]/@uid", namespaceContext);
			String identRoleRef = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[Id/@id=\"identification information\"]/@uid", namespaceContext);
			String partNumberIdentRoleRef = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[Id/@id=\"part number identification information\"]/@uid", namespaceContext);

			// document version uid -> owning product version uid
			Map<String, String> drawingList = new HashMap<>();
			// file uid -> document version uid
			Map<String, String> documentList = new HashMap<>();

			// Part pass. instanceListPower only lives through this pass and the merge loop after
			// it.
			NodeList productAggregationNodes = XmlUtil.getNodeList(boDocument, "/" + n0 + ":Uos/DataContainer/Part", namespaceContext);
			if (productAggregationNodes != null && productAggregationNodes.getLength() > 0) {
				// occurrence uid -> { owning product version uid, occurrence id }
				Map<String, String[]> instanceListPower = new HashMap<>();
				LOG.debug("Found " + productAggregationNodes.getLength() + " exported part entries.");
				for (int l1 = 0; l1 < productAggregationNodes.getLength(); l1++) {

					Element productAggregationNode = (Element) productAggregationNodes.item(l1);
					String key = productAggregationNode.getAttribute("uid");
					LOG.debug("partUid [" + key + "]");

					String nameString = XmlUtil.getString(productAggregationNode, "Name/CharacterString", namespaceContext);
					LOG.debug("partName [" + nameString + "]");
					String typeString = XmlUtil.getString(productAggregationNode, "PartTypes/ClassString", namespaceContext);
					LOG.debug("partType [" + typeString + "]");
					// The part-level exchange id becomes the revision family id; a remote object
					// found later replaces it with its name.
					String internalRevIndexString = XmlUtil.getString(productAggregationNode, "Id/Identifier[@idRoleRef=\"" + exchangeInfoRoleRef + "\"]/@id", namespaceContext);
					LOG.debug("partFamilyId [" + internalRevIndexString + "]");

					NodeList productNodes = XmlUtil.getNodeList(productAggregationNode, "Versions/PartVersion", namespaceContext);
					if (productNodes != null && productNodes.getLength() > 0) {
						LOG.debug("Found " + productNodes.getLength() + " exported part version entries.");
						for (int l2 = 0; l2 < productNodes.getLength(); l2++) {
							// One Product is created per PartVersion. Name, family id and type
							// flag come from the Part and are shared by all its versions.
							Product product = xpdmXml.newProduct();
							product.setName(nameString);
							product.setRevisionFamilyId(internalRevIndexString);

							// Only the part type "piece part" sets the 3D part flag.
							if (typeString != null && typeString.equals("piece part")) {
								product.set3DPart(true);
							}

							Element productNode = (Element) productNodes.item(l2);
							String productKey = productNode.getAttribute("uid");
							LOG.debug("partVersionUid [" + productKey + "]");
							product.setInternalId(productKey);
							// Put into the model as soon as its internal id is set, so lookups by
							// this uid find it while its views are processed.
							xpdmXml.put(product);
							
							String createString = XmlUtil.getString(productNode, "DateTimeAssignment[Role/ClassString=\"creation\"]/AssignedDate", namespaceContext);
							LOG.debug("createString [" + createString + "]");
							product.setTimeCreated(createString);
							String modifiedString = XmlUtil.getString(productNode, "DateTimeAssignment[Role/ClassString=\"update\"]/AssignedDate", namespaceContext);
							LOG.debug("updateString [" + modifiedString + "]");
							product.setTimeModified(modifiedString);
							
							// The owner is resolved in steps. The owner assignment points to a
							// PersonInOrganization with role employee. Its AssociatedOrganization
							// leads to an Organization Id, and its AssociatedPerson leads to the
							// person's identifier in the identification role.
							String temp = XmlUtil.getString(productNode, "OrganizationOrPersonInOrganizationAssignment[Role/ClassString=\"owner\"]/AssignedPersonOrOrganization/@uidRef", namespaceContext);

							String tempOrg = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/PersonInOrganization[@uid=\"" + temp
									+ "\" and PersonRole/ClassString=\"employee\"]/AssociatedOrganization/@uidRef", namespaceContext);
							String organisationString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Organization[@uid=\"" + tempOrg + "\"]/Id/@id", namespaceContext);
							LOG.debug("organisationString [" + organisationString + "]");
							product.setOrganization(organisationString);

							temp = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/PersonInOrganization[@uid=\"" + temp + "\" and PersonRole/ClassString=\"employee\"]/AssociatedPerson/@uidRef",
									namespaceContext);
							String personString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Person[@uid=\"" + temp + "\"]/Id/Identifier[@idRoleRef=\"" + identRoleRef + "\"]/@id",
									namespaceContext);
							LOG.debug("personString [" + personString + "]");
							product.setOwner(personString);

							// Maturity is resolved in three steps: approval assignment, then
							// Approval status class, then that Class's Id.
							temp = XmlUtil.getString(productNode, "ApprovalAssignment/AssignedApproval/@uidRef", namespaceContext);
							temp = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Approval[@uid=\"" + temp + "\"]/Status/Class/@uidRef", namespaceContext);
							String statusString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[@uid=\"" + temp + "\"]/Id/@id", namespaceContext);
							LOG.debug("statusString [" + statusString + "]");
							product.setMaturity(statusString);

							// The unique-object identifier is the remote id. When present, the
							// engineering item is fetched and stored in eoList under the version
							// uid, and its values override what the file gave.
							String xidString = XmlUtil.getString(productNode, "Id/Identifier[@idRoleRef=\"" + uniqueObjectIdentRoleRef + "\"]/@id", namespaceContext);
							LOG.debug("xidString [" + xidString + "]");
							product.getCustomAttrs().set("TdxWsId", xidString);
							EnoviaRestObject eo = null;
							if (!StringUtil.isNullOrEmpty(xidString)) {
								eo = TDXWsAdapter.getEngItemForId(tdxWsConnector, xidString);
								eoList.put(product.getInternalId(), eo);
							}

							String numberString = XmlUtil.getString(productNode, "Id/Identifier[@idRoleRef=\"" + partNumberIdentRoleRef + "\"]/@id", namespaceContext);
							if (!StringUtil.isNullOrEmpty(numberString)) {
								product.setEnterpriseItemNumber(numberString);
							}

							String majorRevisionString = XmlUtil.getString(productNode, "Id/Identifier[@idRoleRef=\"" + exchangeInfoRoleRef + "\"]/@id", namespaceContext);
							LOG.debug("majorRevisionString [" + majorRevisionString + "]");
							// Without a remote object, id, revision, type attributes and mapping
							// type stay unset on the product.
							if (eo != null) {
								product.setId(eo.getName());
								product.setRevisionName(eo.getRevision());
								product.setRevisionIndex(eo.getRevisionIndex());
								product.setRevisionFamilyId(eo.getName());
								product.getCustomAttrs().set("VPLMtyp", eo.getType());
								product.getCustomAttrs().set("MajorRevision", eo.getMajorRevision());
								product.getCustomAttrs().set("MinorRevision", eo.getMinorRevision());
								product.setLifecycle(eo.getPolicy());
								product.setDescription(eo.getDescription());
								// The mapping type is set before doCustomAttributeMapping runs for
								// the views, and that method matches configured objects on it.
								product.setMappingType(typeMappingHandler.getEnoviaRevisionMappingType(eo.getType(), eo.getName()));
								product.setObjectType(eo.getType());

							}


							// Each view sets the project again, so with several views the last one
							// wins.
							NodeList viewNodes = XmlUtil.getNodeList(productNode, "Views/PartView", namespaceContext);
							if (viewNodes != null && viewNodes.getLength() > 0) {
								LOG.debug("Found " + viewNodes.getLength() + " exported part view entries.");
								for (int l3 = 0; l3 < viewNodes.getLength(); l3++) {

									Element viewNode = (Element) viewNodes.item(l3);
									temp = XmlUtil.getString(viewNode, "PropertyValueAssignment/AssignedPropertyValues/PropertyValue[Definition/PropertyDefinitionString=\"system property\" and Name/CharacterString=\"project\"]/ValueComponent/CharacterString",
											namespaceContext);
									LOG.debug("project [" + temp + "]");
									product.setProject(temp);
									// The assembly type is read only for the log; str is reused
									// further down.
									String str = XmlUtil.getString(viewNode, "AssemblyType/ClassString", namespaceContext);
									LOG.debug("assemblyType [" + str + "]");


									doCustomAttributeMapping(context, product, eo, viewNode, namespaceContext);

									// Each next-assembly-occurrence relationship becomes a
									// ProductInst owned by this version. Its instancing starts as
									// the uid of the related occurrence and is rewritten to a
									// product uid by the merge loop after this pass.
									NodeList instanceNodes = XmlUtil.getNodeList(viewNode, "ViewOccurrenceRelationship[RelationType/ClassString=\"next assembly occurrence\"]", namespaceContext);
									if (instanceNodes != null && instanceNodes.getLength() > 0) {
										LOG.debug("Found " + instanceNodes.getLength() + " exported view occurrence relationship entries.");
										for (int l4 = 0; l4 < instanceNodes.getLength(); l4++) {
											ProductInst productInst = xpdmXml.newProductInst();
											productInst.setOwned(productKey);

											Element instanceNode = (Element) instanceNodes.item(l4);
											String productInstKey = instanceNode.getAttribute("uid");
											LOG.debug("relUid [" + productInstKey + "]");
											productInst.setInternalId(productInstKey);
											xpdmXml.put(productInst);

											xidString = XmlUtil.getString(instanceNode, "Id/Identifier[@idRoleRef=\"" + uniqueObjectIdentRoleRef + "\"]/@id", namespaceContext);
											LOG.debug("relXidString [" + xidString + "]");
											productInst.getCustomAttrs().set("TdxWsId", xidString);

											// Child order is the text after the last "__" of the
											// relationship uid, so "rel__12" gives "12". Without
											// "__" the index is -1, and only the first character
											// is dropped.
											int index = productInstKey.lastIndexOf("__");
											str = productInstKey.substring(index + "__".length());

											productInst.setChildOrder(str);

											String relatedString = XmlUtil.getString(instanceNode, "Related/@uidRef", namespaceContext);
											LOG.debug("relatedUid [" + relatedString + "]");
											productInst.setInstancing(relatedString);

											createString = XmlUtil.getString(instanceNode, "DateTimeAssignment[Role/ClassString=\"creation\"]/AssignedDate", namespaceContext);
											LOG.debug("createRelString [" + createString + "]");
											productInst.setTimeCreated(createString);
											modifiedString = XmlUtil.getString(instanceNode, "DateTimeAssignment[Role/ClassString=\"update\"]/AssignedDate", namespaceContext);
											LOG.debug("updateRelString [" + modifiedString + "]");
											productInst.setTimeModified(modifiedString);

											temp = XmlUtil.getString(instanceNode,
													"OrganizationOrPersonInOrganizationAssignment[Role/ClassString=\"owner\"]/AssignedPersonOrOrganization/@uidRef", namespaceContext);

											String tempOrgRel = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/PersonInOrganization[@uid=\"" + temp
													+ "\" and PersonRole/ClassString=\"employee\"]/AssociatedOrganization/@uidRef", namespaceContext);

											organisationString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Organization[@uid=\"" + tempOrgRel + "\"]/Id/@id", namespaceContext);
											LOG.debug("organisationRelString [" + organisationString + "]");
											productInst.setOrganization(organisationString);

											String personRel = XmlUtil.getString(boDocument,
													"/" + n0 + ":Uos/DataContainer/Person[@uid=\"" + XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/PersonInOrganization[@uid=\"" + temp
															+ "\" and PersonRole/ClassString=\"employee\"]/AssociatedPerson/@uidRef", namespaceContext)
															+ "\"]/Id/Identifier[@idRoleRef=\"" + identRoleRef + "\"]/@id",
													namespaceContext);
											LOG.debug("personRelString [" + personRel + "]");
											productInst.setOwner(personRel);

											str = XmlUtil.getString(instanceNode, "PropertyValueAssignment/AssignedPropertyValues/PropertyValue[Definition/PropertyDefinitionString=\"system property\" and Name/CharacterString=\"project\"]/ValueComponent/CharacterString",
													namespaceContext);
											LOG.debug("projectRel [" + str + "]");
											productInst.setProject(str);

											str = XmlUtil.getString(instanceNode, "Placement/CartesianTransformation/RotationMatrix", namespaceContext);
											LOG.debug("rotationMatrix [" + str + "]");
											// reflectRotation transposes the matrix before it is
											// stored.
											str = reflectRotation(str);
											productInst.setRotation3D(str);

											str = XmlUtil.getString(instanceNode, "Placement/CartesianTransformation/TranslationVector", namespaceContext);
											LOG.debug("translationVector [" + str + "]");
											// getInMeter divides each translation component by
											// 1000.
											str = getInMeter(str);
											productInst.setTranslation3D(str);

										}
									}

									// XPath 1.0 has no ends-with, so the predicate compares the
									// tail of xsi:type with ":SingleOccurrence". This matches, for
									// example, "n0:SingleOccurrence" under any prefix.
									NodeList singleOccurrenceNodes = XmlUtil.getNodeList(viewNode, "Occurrence[':SingleOccurrence' = substring(@xsi:type, string-length(@xsi:type) - string-length(':SingleOccurrence') +1)]", namespaceContextXsi);
									if (singleOccurrenceNodes != null && singleOccurrenceNodes.getLength() > 0) {
										LOG.debug("Found " + singleOccurrenceNodes.getLength() + " exported occurrence entries.");
										for (int instIndex = 0; instIndex < singleOccurrenceNodes.getLength(); instIndex++) {
											Element singleOccurrenceNode = (Element) singleOccurrenceNodes.item(instIndex);
											String instanceUid = XmlUtil.getString(singleOccurrenceNode, "@uid", namespaceContext);
											LOG.debug("occurrenceUid [" + instanceUid + "]");
											String instanceId = XmlUtil.getString(singleOccurrenceNode, "Id/Identifier[@idRoleRef=\"" + exchangeInfoRoleRef + "\"]/@id", namespaceContext);
											LOG.debug("occurrenceId [" + instanceId + "]");
											// The occurrence is recorded against productKey, the
											// version whose view declares it. Relationships in
											// other views that relate to this occurrence will
											// instance that version.
											instanceListPower.put(instanceUid, new String[] { productKey, instanceId });

										}
									}
									
									NodeList referenceDocumentInstanceNodes = XmlUtil.getNodeList(viewNode, "DocumentAssignment", namespaceContextXsi);
									if (referenceDocumentInstanceNodes != null && referenceDocumentInstanceNodes.getLength() > 0) {
										LOG.debug("Found " + referenceDocumentInstanceNodes.getLength() + " exported document assignment entries.");
										for (int referenceDocumentInstanceIndex = 0; referenceDocumentInstanceIndex < referenceDocumentInstanceNodes.getLength(); referenceDocumentInstanceIndex++) {
											Element referenceDocumentInstanceNode = (Element)referenceDocumentInstanceNodes.item(referenceDocumentInstanceIndex);
											String drawing = XmlUtil.getString(referenceDocumentInstanceNode, "AssignedDocument/@uidRef", namespaceContext);
											String usage = XmlUtil.getString(referenceDocumentInstanceNode, "Role/ClassString", namespaceContext);
											LOG.debug("documentRefUid [" + drawing + "]["+usage+"]");
											// Maps the assigned document version to this product
											// version, and a later assignment of the same document
											// replaces the owner. The role string is only logged.
											drawingList.put(drawing, productKey);
										}
									}


								}
							}
							// The external unique id is generated after all views are read, so it
							// sees the product's final values.
							String instanceID = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), product);
							product.getUniqueId().setExternalId(instanceID);

						}
					}
				}
				// Runs once after all parts, because an occurrence may be declared in a part that
				// comes after the relationship relating to it. Instances whose target is not a
				// recorded occurrence keep their instancing and only log an error.
				for (ProductInst productInst : xpdmXml.getAll(ProductInst.class)) {
					String instancing = productInst.getInstancing();
					if (instanceListPower.containsKey(instancing)) {
						// Replace the occurrence reference by the instanced product and take over the occurrence id
						String[] mergeValues = instanceListPower.get(instancing);
						productInst.setInstancing(mergeValues[0]);
						// The occurrence's exchange id becomes the instance id.
						productInst.setId(mergeValues[1]);
						String owned = productInst.getOwned();
						Product parent = xpdmXml.get(Product.class, owned);
						XpdmBusinessObject child = (XpdmBusinessObject) xpdmXml.get(Product.class, mergeValues[0]);
						// An empty generated id leaves the external id unset.
						String instanceID = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), productInst, parent, child);
						if (!StringUtil.isNullOrEmpty(instanceID)) {
							productInst.getUniqueId().setExternalId(instanceID);
						}
					} else {
						LOG.error("Failed to get " + instancing + " from map.");
					}
				}
			}

			// Document pass. It relies on drawingList from the part pass and fills documentList
			// for the file pass.
			NodeList documentNodes = XmlUtil.getNodeList(boDocument, "/" + n0 + ":Uos/DataContainer/Document", namespaceContext);
			if (documentNodes != null && documentNodes.getLength() > 0) {
				LOG.debug("Found " + documentNodes.getLength() + " exported document entries.");
				for (int l1 = 0; l1 < documentNodes.getLength(); l1++) {

					Element documentNode = (Element) documentNodes.item(l1);
					String key = documentNode.getAttribute("uid");
					LOG.debug("documentUid [" + key + "]");

					String nameString = XmlUtil.getString(documentNode, "Name/CharacterString", namespaceContext);
					LOG.debug("documentName [" + nameString + "]");
					String typeString = XmlUtil.getString(documentNode, "DocumentTypes/ClassString", namespaceContext);
					LOG.debug("documentType [" + typeString + "]");
					String internalRevIndexString = XmlUtil.getString(documentNode, "Id/Identifier[@idRoleRef=\"" + exchangeInfoRoleRef + "\"]/@id", namespaceContext);
					LOG.debug("documentFamilyId [" + internalRevIndexString + "]");

					NodeList documentVersionNodes = XmlUtil.getNodeList(documentNode, "Versions/DocumentVersion", namespaceContext);
					if (documentVersionNodes != null && documentVersionNodes.getLength() > 0) {
						LOG.debug("Found " + documentVersionNodes.getLength() + " exported document version entries.");
						for (int l2 = 0; l2 < documentVersionNodes.getLength(); l2++) {
							XpdmFileObject xpdmDocumentObject = null;
							// The document type picks the model class: "primary geometry",
							// "drawing" and "specification" become a 3D rep aggregate, a drawing
							// aggregate and a plain document. Any other type logs an error and
							// breaks out of the version loop, so none of that document's versions
							// are created.
							if (typeString != null && typeString.equals("primary geometry")) {
								xpdmDocumentObject = xpdmXml.newRep3DAggr();
							} else if (typeString != null && typeString.equals("drawing")) {
								xpdmDocumentObject = xpdmXml.newDrawingAggr();
							} else if (typeString != null && typeString.equals("specification")) {
								xpdmDocumentObject = xpdmXml.newDocument();
							} else {
								LOG.error("Found unknown document type [" + typeString + "]");
								break;
							}
							xpdmDocumentObject.setName(nameString);
							xpdmDocumentObject.setRevisionFamilyId(internalRevIndexString);
							Element documentVersionNode = (Element) documentVersionNodes.item(l2);
							String documentKey = documentVersionNode.getAttribute("uid");
							LOG.debug("documentVersionUid [" + documentKey + "]");
							xpdmDocumentObject.setInternalId(documentKey);
							xpdmXml.put(xpdmDocumentObject);
							
							String createString = XmlUtil.getString(documentVersionNode, "DateTimeAssignment[Role/ClassString=\"creation\"]/AssignedDate", namespaceContext);
							LOG.debug("createString [" + createString + "]");
							xpdmDocumentObject.setTimeCreated(createString);
							String modifiedString = XmlUtil.getString(documentVersionNode, "DateTimeAssignment[Role/ClassString=\"update\"]/AssignedDate", namespaceContext);
							LOG.debug("updateString [" + modifiedString + "]");
							xpdmDocumentObject.setTimeModified(modifiedString);
							
							
							String temp = XmlUtil.getString(documentVersionNode, "OrganizationOrPersonInOrganizationAssignment[Role/ClassString=\"owner\"]/AssignedPersonOrOrganization/@uidRef", namespaceContext);

							String tempOrg = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/PersonInOrganization[@uid=\"" + temp
									+ "\" and PersonRole/ClassString=\"employee\"]/AssociatedOrganization/@uidRef", namespaceContext);
							String organisationString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Organization[@uid=\"" + tempOrg + "\"]/Id/@id", namespaceContext);
							LOG.debug("organisationString [" + organisationString + "]");
							xpdmDocumentObject.setOrganization(organisationString);

							temp = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/PersonInOrganization[@uid=\"" + temp + "\" and PersonRole/ClassString=\"employee\"]/AssociatedPerson/@uidRef",
									namespaceContext);
							String personString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Person[@uid=\"" + temp + "\"]/Id/Identifier[@idRoleRef=\"" + identRoleRef + "\"]/@id",
									namespaceContext);
							LOG.debug("personString [" + personString + "]");
							xpdmDocumentObject.setOwner(personString);

							temp = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Approval[@uid=\"" + XmlUtil.getString(documentVersionNode, "ApprovalAssignment/AssignedApproval/@uidRef", namespaceContext)
									+ "\"]/Status/Class/@uidRef", namespaceContext);
							String statusString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[@uid=\"" + temp + "\"]/Id/@id", namespaceContext);
							LOG.debug("statusString [" + statusString + "]");
							xpdmDocumentObject.setMaturity(statusString);

							String xidString = XmlUtil.getString(documentVersionNode, "Id/Identifier[@idRoleRef=\"" + uniqueObjectIdentRoleRef + "\"]/@id", namespaceContext);
							LOG.debug("xidString [" + xidString + "]");
							xpdmDocumentObject.getCustomAttrs().set("TdxWsId", xidString);
							// getting info from 3DX
							EnoviaRestObject eo = null;
							if (!StringUtil.isNullOrEmpty(xidString)) {
								eo = TDXWsAdapter.getDocumentForId(tdxWsConnector, xidString);
								eoList.put(xpdmDocumentObject.getInternalId(), eo);
							}

							String majorRevisionString = XmlUtil.getString(documentVersionNode, "Id/Identifier[@idRoleRef=\"" + exchangeInfoRoleRef + "\"]/@id", namespaceContext);
							LOG.debug("majorRevisionString [" + majorRevisionString + "]");
							// Null when no part view assigned this version.
							String owningProduct = drawingList.get(documentKey);
							if (eo != null) {
								xpdmDocumentObject.setId(eo.getName());
								xpdmDocumentObject.setRevisionName(eo.getRevision());
								xpdmDocumentObject.setRevisionIndex(eo.getRevisionIndex());
								xpdmDocumentObject.getCustomAttrs().set("VPLMtyp", eo.getType());
								xpdmDocumentObject.getCustomAttrs().set("MajorRevision", eo.getMajorRevision());
								xpdmDocumentObject.getCustomAttrs().set("MinorRevision", eo.getMinorRevision());
								xpdmDocumentObject.setLifecycle(eo.getPolicy());
								xpdmDocumentObject.setDescription(eo.getDescription());
								// The mapping type needs both a remote object and an owning
								// product, because it combines the document type with the
								// product's object type.
								Product product = xpdmXml.get(Product.class, owningProduct);
								if (product != null) {
									xpdmDocumentObject.setMappingType(typeMappingHandler.getEnoviaDocumentMappingType(eo.getType(), product.getObjectType()));
								}
							}
							
							// Assigned specifications are linked through a separate
							// DocumentReferenceRelationship with its own generated external id.
							// Other owned types simply record the product uid as their owner.
							if (drawingList.containsKey(documentKey)) {
								if (xpdmDocumentObject instanceof com.caltelix.xci.xpdmxml.Document) {
									DocumentReferenceRelationship docRef = xpdmXml.newDocumentReferenceRelationship();
									docRef.setOwned(owningProduct);
									docRef.setInstancing(documentKey);
									Product parent = xpdmXml.get(Product.class, owningProduct);
									String uid = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), docRef, parent, xpdmDocumentObject);
									if (!StringUtil.isNullOrEmpty(uid)) {
										docRef.getUniqueId().setExternalId(uid);
									}
									xpdmXml.put(docRef);
								}else if(xpdmDocumentObject instanceof IXpdmOwned) {
									((IXpdmOwned)xpdmDocumentObject).setOwned(owningProduct);
								}
							}
							
							NodeList drawingViewNodes = XmlUtil.getNodeList(documentVersionNode, "Views/DocumentDefinition", namespaceContext);
							if (drawingViewNodes!=null && drawingViewNodes.getLength() > 0) {
								LOG.debug("Found " + drawingViewNodes.getLength() + " exported document view entries.");
								for (int viewIndex = 0; viewIndex < drawingViewNodes.getLength(); viewIndex++) {

									Element viewNode = (Element) drawingViewNodes.item(viewIndex);
									String value = XmlUtil.getString(viewNode, "PropertyValueAssignment/AssignedPropertyValues/PropertyValue[Definition/PropertyDefinitionString=\"system property\" and Name/CharacterString=\"project\"]/ValueComponent/CharacterString",
											namespaceContext);
									LOG.debug("project [" + value + "]");
									xpdmDocumentObject.setProject(value);
									// For specifications, the non-empty system properties name,
									// originated and policy override the id, creation time and
									// lifecycle taken from the remote object.
									if (xpdmDocumentObject instanceof com.caltelix.xci.xpdmxml.Document) {
										// Specification: take name, creation date and policy from the system properties
										value = XmlUtil.getString(viewNode, "PropertyValueAssignment/AssignedPropertyValues/PropertyValue[Definition/PropertyDefinitionString=\"system property\" and Name/CharacterString=\"name\"]/ValueComponent/CharacterString",
												namespaceContext);
										LOG.debug("name [" + value + "]");
										if (!StringUtil.isNullOrEmpty(value)) {
											xpdmDocumentObject.setId(value);
										}

										value = XmlUtil.getString(viewNode, "PropertyValueAssignment/AssignedPropertyValues/PropertyValue[Definition/PropertyDefinitionString=\"system property\" and Name/CharacterString=\"originated\"]/ValueComponent/CharacterString",
												namespaceContext);
										LOG.debug("originated [" + value + "]");
										if (!StringUtil.isNullOrEmpty(value)) {
											xpdmDocumentObject.setTimeCreated(value);
										}

										value = XmlUtil.getString(viewNode, "PropertyValueAssignment/AssignedPropertyValues/PropertyValue[Definition/PropertyDefinitionString=\"system property\" and Name/CharacterString=\"policy\"]/ValueComponent/CharacterString",
												namespaceContext);
										LOG.debug("policy [" + value + "]");
										if (!StringUtil.isNullOrEmpty(value)) {
											xpdmDocumentObject.setLifecycle(value);
										}
									}


									// Every DigitalFile uidRef under Files is remembered with this
									// version uid for the file pass.
									Node[] filesNodes = XmlUtil.getTypedChildren(viewNode, "Files");
									for (int i = 0, ilen = filesNodes.length; i < ilen; i++) {
										String[] digitalFileIDs = XmlUtil.getAttributeValueFromNodes(filesNodes[i], "DigitalFile", "uidRef");
										for (String digitalFileID : digitalFileIDs) {
											LOG.debug("fileUidRefString [" + digitalFileID + "]");
											documentList.put(digitalFileID, documentKey);
										}
									}

									value = XmlUtil.getString(viewNode, "ClassifiedAs/Classification/@uidRef", namespaceContext);
									LOG.debug("classificationUidRefString [" + value + "]");
									if (!StringUtil.isNullOrEmpty(value)) {
										String viewClassificationClassUid = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Classification[@uid=\"" + value + "\"]/Class/Class/@uidRef", namespaceContext);
										String classificationString = XmlUtil.getString(boDocument, "/" + n0 + ":Uos/DataContainer/Class[@uid=\"" + viewClassificationClassUid + "\"]/Id/@id", namespaceContext);
										LOG.debug("classificationString [" + classificationString + "]");
										// Set to "true" only when the classification class id is
										// exactly "external files not provided", otherwise
										// "false". Views without a classification leave it unset.
										xpdmDocumentObject.getCustomAttrs().set("XCI_FileIncomplete", Boolean.valueOf("external files not provided".equals(classificationString)).toString());
									}
									
									doCustomAttributeMapping(context, xpdmDocumentObject, eo, viewNode, namespaceContext);
								}
							}
							
							// Generated after all views, so overrides from system properties and
							// custom attributes are included.
							String instanceID = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), xpdmDocumentObject);
							xpdmDocumentObject.getUniqueId().setExternalId(instanceID);

						}
					}
				}
			}

			// File pass. Only files referenced from a document view are used.
			NodeList digitalFileNodes = XmlUtil.getNodeList(boDocument, "/" + n0 + ":Uos/DataContainer/File", namespaceContext);
			if (digitalFileNodes != null && digitalFileNodes.getLength() > 0) {
				LOG.debug("Found " + digitalFileNodes.getLength() + " exported file entries.");
				for (int l1 = 0; l1 < digitalFileNodes.getLength(); l1++) {

					Element digitalFileNode = (Element) digitalFileNodes.item(l1);

					String key = digitalFileNode.getAttribute("uid");
					LOG.debug("fileUid [" + key + "]");
					String typeString = XmlUtil.getString(digitalFileNode, "FileType/ClassString", namespaceContext);
					LOG.debug("fileType [" + typeString + "]");
					String numberString = XmlUtil.getString(digitalFileNode, "Id/Identifier[@idRoleRef=\"" + exchangeInfoRoleRef + "\"]/@id", namespaceContext);
					LOG.debug("fileNameString [" + numberString + "]");

					// Files not referenced by any document view are skipped. A referenced file
					// gets a new FileRef on its document version; its name and file name are the
					// file's exchange identifier, and the format comes from that name's extension.
					if (documentList.containsKey(key)) {
						String documentId = documentList.get(key);
						XpdmFileObject eo = xpdmXml.get(XpdmFileObject.class,
								documentId);
						FileRef fileRef = xpdmXml.newFileRef();
						fileRef.setInternalId(key);
						xpdmXml.put(fileRef);
						eo.setFileRef(fileRef);

						fileRef.setFileName(numberString);
						fileRef.setName(numberString);
						fileRef.getFormat().setContent(
								FileUtil.getExtensionFromFileName(numberString));
					}
				}
			}

			return xpdmXml;
		} catch (Exception e) {
			throw new XciException("Failed to buildXpdmXmlFromStepx: " + e.getMessage(), e);
		}


	}

	/**
	 * Copies a view's exported property values onto the model object for attributes configured for
	 * export. First a map is built from the configured objects whose xname equals the model
	 * class's simple name, whose type equals the remote object's type and whose mapping type
	 * equals the object's; without a remote object nothing matches. Each property is then matched
	 * by raw, qualified or unqualified name, converted by mapDataTypes and written to a core field
	 * or a typed custom attribute.
	 */
	private void doCustomAttributeMapping(OperationContext context, XpdmBaseObject xpdmBasObj, IEnoviaObject eo, Element viewNode, NamespaceContext namespaceContext) {
		//Do custom attribute mapping if enabled
		if (context.getGeneralSettings().getEnovia() == null
			||context.getGeneralSettings().getEnovia().getCustomAttributeMapping() == null
			||!context.getGeneralSettings().getEnovia().getCustomAttributeMapping().isEnabled()) {
			return;
		}
		//Configured attribute definition for a (possibly extension qualified) attribute name
		record AttrMappingInfo(String attrName, CustomAttributeType attrDefinition) {
		}
		Map<String,AttrMappingInfo> customAttrDefMap = new HashMap<>();
		for (Enovia.CustomAttributeMapping.CustomObject customObj : context.getGeneralSettings().getEnovia().getCustomAttributeMapping().getCustomObject()) {
			if (customObj.getXname().equals(xpdmBasObj.getClass().getSimpleName()) &&
				eo != null && customObj.getType().equals(eo.getType()) &&
				customObj.getMappingtype().equals(xpdmBasObj.getMappingType())) {
				for (CustomAttributeType custAttr : customObj.getCustomAttribute()) {
					if (custAttr.isExport()) {
						//Export attribute
						String attrName = custAttr.getName();
						// Keys are "extension.name" when an extension name is set, so extension X
						// and name Weight give "X.Weight"; otherwise the key is the name alone.
						if (custAttr.getExtensionname() != null && !custAttr.getExtensionname().isBlank()) {
							attrName = custAttr.getExtensionname()+"."+attrName;
						}
						//Add custom attribute mapping
						customAttrDefMap.put(attrName,new AttrMappingInfo(attrName,custAttr));
					}
				}
			}
		}
		
		LOG.debug("Attribute mappings found for object {}: {}",viewNode,String.join(", ", customAttrDefMap.keySet().toArray(new String[] {})));

		NodeList propValueNodes = XmlUtil.getNodeList(viewNode, "PropertyValueAssignment",namespaceContext);
		// When a PropertyValueAssignment has an Id, that Id qualifies all of its property names.
		for (int i=0;i<propValueNodes.getLength();i++) {
			//Look up attribute id
			String attrId = XmlUtil.getString(propValueNodes.item(i), "Id/@id",namespaceContext);

			//Read properties
			NodeList propValues = XmlUtil.getNodeList(propValueNodes.item(i),"AssignedPropertyValues/PropertyValue",namespaceContext);
			// An assignment without values ends the whole method, so assignments after it on this
			// view are not read.
			if (propValues==null||propValues.getLength()==0) {
				LOG.debug("no custom properties exported on {}",viewNode);
				return;
			}

			//Read and process props
			for (int propId = 0; propId<propValues.getLength();propId++) {
				String attrName = XmlUtil.getString(propValues.item(propId),"Name/CharacterString",namespaceContext);
				String attrValue = XmlUtil.getString(propValues.item(propId), "ValueComponent/CharacterString",namespaceContext);
				//Ignore without prop name
				if (StringUtil.isNullOrEmpty(attrName)) {
					LOG.debug("ignoring empty property [{}][{}] on {}",attrName,attrValue,viewNode);
					continue;
				}

				//Qualify the property name with the assignment id if there is one
				String qualifiedName = attrId != null && attrId.length()>0
									? attrId + "." + attrName
									: attrName.substring(attrName.indexOf('.')+1);
				String extensionless = qualifiedName.substring(qualifiedName.indexOf('.')+1);
				// Attribute mapping
				AttrMappingInfo attributeMapping = null;
				CustomAttributeType custAttrDef = null;
				// The raw name is tried first, then the qualified and then the unqualified one;
				// the first hit wins.
				if (customAttrDefMap.containsKey(attrName)) {
					attributeMapping = customAttrDefMap.get(attrName);
				}else if (customAttrDefMap.containsKey(qualifiedName)) {
					attributeMapping = customAttrDefMap.get(qualifiedName);
				}else if (customAttrDefMap.containsKey(extensionless)) {
					attributeMapping = customAttrDefMap.get(extensionless);
				}

				if (attributeMapping == null) {
					LOG.debug("exported property {} could not be matched to a configured custom attribute mapping for {}",attrName,viewNode);
					continue;
				}
				custAttrDef = attributeMapping.attrDefinition();
				// Use an empty value when no value was exported
				if(attrValue == null) {
					attrValue = "";
					LOG.debug("empty attribute value exported for custom attribute [{}] on {}"
							,custAttrDef.getName()
							,xpdmBasObj);
				}
				// Map the value using the configured data type
				attrValue = mapDataTypes(attrValue, custAttrDef.getType().value());
				//Set value on obj
				if (custAttrDef.isCore()) {
					//Special handling for core attr mappings
					switch (custAttrDef.getXname()) {
					// Core mappings name a model field through xname. EnterpriseItemNumber applies
					// only to products and is ignored otherwise. Any other xname throws
					// IllegalStateException, which aborts the whole parse.
					case "ID": xpdmBasObj.setId(attrValue);break;
					case "Name": xpdmBasObj.setName(attrValue);break;
					case "Description": xpdmBasObj.setDescription(attrValue);break;
					case "TimeCreated": xpdmBasObj.setTimeCreated(attrValue);break;
					case "TimeModified": xpdmBasObj.setTimeModified(attrValue);break;
					case "SecurityLevel": xpdmBasObj.setSecurityLevel(attrValue);break;
					case "EnterpriseItemNumber": {
						if(xpdmBasObj instanceof Product) {
							((Product)xpdmBasObj).setEnterpriseItemNumber(attrValue);
						}
						break;
					}
					default:throw new IllegalStateException("Unsupported core attribute mapping for ["+custAttrDef.getXname()+"]["+custAttrDef.getName()+"] on "+xpdmBasObj);
					}
				}else {
					//Set standard custom attribute
					xpdmBasObj.getCustomAttrs().set(custAttrDef.getXname(), attrValue, custAttrDef.getType().value());
				}
				LOG.debug("exported custom Attribute [{}] to [{}] value [{}] on {}"
						,custAttrDef.getName()
						,custAttrDef.getXname()
						,attrValue
						,xpdmBasObj);
			}
		}
	}

	/**
	 * For type double, in any letter case, only the text before the first space is kept, so "12.5
	 * mm" becomes "12.5". Other types pass through unchanged. An empty value stays empty, because
	 * split then returns one empty element.
	 */
	private String mapDataTypes(String attrValue, String typeString) {
		
		String mappedValue = attrValue;
		
		// double values may be exported with a unit, keep the number only
		if (typeString.equalsIgnoreCase("double")) {
			mappedValue = attrValue.split(" ")[0];
		}
		
		return mappedValue;
	}

	/**
	 * Transposes a row-major 3x3 matrix given as space-separated numbers: "a b c d e f g h i"
	 * becomes "a d g b e h c f i". Empty tokens from repeated spaces are skipped, tokens after the
	 * ninth are ignored, and null input is returned as null.
	 */
	private String reflectRotation(String transformationMatrix) {
		
		if(transformationMatrix != null) {
			String[] rotation = transformationMatrix.split(" ");
			String[] transposedData = new String[9];
			int index = 0;
			for (String data : rotation) {
				if(data != null && data.trim().length() > 0) {
					if(index < 9) {
						transposedData[index] = data;
					}
					index++;
				}
			}
			transformationMatrix = transposedData[0]+" "+transposedData[3]+" "+transposedData[6]+" "+
			transposedData[1]+" "+transposedData[4]+" "+transposedData[7]+" "+
			transposedData[2]+" "+transposedData[5]+" "+transposedData[8];
		}
		
		return transformationMatrix;
	}

	/**
	 * Divides each space-separated component by 1000 and joins the results with single spaces, so
	 * "1000 0 250" gives "1.0 0.0 0.25". A non-numeric component throws NumberFormatException, and
	 * null input returns null.
	 */
	private String getInMeter(String inputVector) { 
		
		if(inputVector != null) {
			String[] vector = inputVector.split(" ");
			String meterVector = "";

			for (String data : vector) {
				if(data != null && data.trim().length() > 0) {
					meterVector += Double.valueOf(data)/1000 + " ";
				}
			}
			inputVector = meterVector.trim();
		}
		return inputVector;
	}
 
	/**
	 * Hashes rootObjectId, expandLevel, removeExisting and effectivityExport, compares the result
	 * with the values stored for structureId and sets the two flags maySkip reads. For root R1,
	 * level 2, removeExisting true and effectivity on, the hashed text is "R1_2_1_C1"; with both
	 * flags off it is "R1_2_0". Exceptions are only logged, and flags not yet set stay false, so
	 * skipping is then refused.
	 */
	private void initParams(OperationContext context) {
		try {
			this.paramterHashMatchesLastRun = false;
			String currentparameterValue = HashUtil.generateMd5Hash(this.rootObjectId + "_" + this.expandLevel + "_"
					+ (this.removeExisting ? "1" : "0") + (this.effectivityExport ? "_C1" : ""));
			this.paramterHashMatchesLastRunWithClean = false;
			String currentparameterValueWithClean = HashUtil.generateMd5Hash(this.rootObjectId + "_" + this.expandLevel
					+ "_" + (this.removeExisting ? "1" : "0") + (this.effectivityExport ? "_C1" : ""));
			ParameterData parameterData = null;
			Parameter parameter = context.getTransactionContext().getAdapter().getParameter();
	
			ParameterData[] parameterDatas = parameter.get(this.structureId);
			// Only the first row for structureId counts. A null array or a null first slot means
			// there was no earlier run.
			if (parameterDatas!=null && parameterDatas[0] != null) {
	
				parameterData = parameterDatas[0];
	
				String parameterValue = parameterDatas[0].parameter;
				if (!StringUtil.isNullOrEmpty(parameterValue) && parameterValue.equals(currentparameterValue)) {
					this.paramterHashMatchesLastRun = true;
				}
	
				String parameterValueWithClean = parameterDatas[0].parameterWithClean;
				if (!StringUtil.isNullOrEmpty(parameterValueWithClean)
						&& parameterValueWithClean.equals(currentparameterValueWithClean)) {
					this.paramterHashMatchesLastRunWithClean = true;
				}
			}
	
			if (parameterData == null) {
				parameterData = new ParameterData(this.structureId);
			}		
			
			// When either hash differs or no row exists, both new hashes are persisted, before the
			// export itself runs.
			if (!this.paramterHashMatchesLastRun || !this.paramterHashMatchesLastRunWithClean) {
				parameterData.parameter = currentparameterValue;
				parameterData.parameterWithClean = currentparameterValueWithClean;
				parameter.persist(parameterData);
			}
			

		} catch (Exception e) {
			LOG.error("" + e.getMessage(), e);
		}
	}

	/**
	 * Status returned to the caller. It adds the report log file, exposed to XML binding through
	 * the annotated getter, and a process-complete flag that only the skip path sets.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		private File logReportFile;
		private boolean bProcessComplete;

		public ServiceStatus(Activity activity, String structureId, OperationContext context, Report report) {
			super(activity, structureId, context, report);
		}

		@XmlElement
		public File getLogReportFile() {
			return logReportFile;
		}

		public void setLogReportFile(File logReportFile) {
			this.logReportFile = logReportFile;
		}

		public boolean isProcessComplete() {
			return bProcessComplete;
		}

		public void setProcessComplete(boolean bProcessComplete) {
			this.bProcessComplete = bProcessComplete;
		}
	}

	/**
	 * Single exception type for this service. The message-and-cause form keeps the underlying
	 * failure.
	 */
	public static class ExportStepxFrom3DWebException extends XciException {
		private static final long serialVersionUID = 7111381208325585250L;

		public ExportStepxFrom3DWebException(String msg) {
			super(msg);
		}

		public ExportStepxFrom3DWebException(String msg, Throwable e) {
			super(msg, e);
		}
	}

}
