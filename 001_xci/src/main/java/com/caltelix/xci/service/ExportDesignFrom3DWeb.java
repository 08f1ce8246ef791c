/*
 * Exports a product structure from the 3DX web service into a per-structure store directory, as an
 * XPDM XML document plus downloaded files, and records the exported ids in the XCI database. The
 * public entry point first compares a hash of the run parameters with the stored one to decide
 * whether the run may be skipped. Otherwise it validates the inputs, fetches the structure over
 * REST, optionally checks lifecycle states, and builds the XpdmXml tree recursively from the root
 * product down through instances and representations. The tree then passes, in order, through
 * effectivity, DWC structure export, file download, matrix completion by the batch converter and
 * database persistence. Finally metadata.xml, an archive copy and a report log are written, while
 * progress and outcome are kept in the shared ServiceStatus.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.ListUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.GetStructureResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskResult;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.ExportException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;
import com.caltelix.xci.tdxws.EnoviaGetStructureRest;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.GetStructureResultRest;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance serves one export run: the constructor fixes the inputs, and initParams writes the
 * two hash flags that maySkip later reads, so initParams must run before maySkip.
 */
public class ExportDesignFrom3DWeb implements XciService<String> {
  private final static Logger LOG = LogManager.getLogger(ExportDesignFrom3DWeb.class);

  /**
   * Rooted at the administration persistent directory; each structureId gets its own subdirectory,
   * which holds metadata.xml, the downloaded files and the report log.
   */
  private final StructureStore store;
  /**
   * Carries the OperationContext used throughout the run, plus warnings, status and result; the
   * same object is returned to the caller.
   */
  private final ServiceStatus state;
  private final Report report;
  /**
   * When true, the skip check is bypassed and the flag is also handed to
   * ExportFileUtil.getFileDownloads.
   */
  private final boolean isForce;

  private final String structureId;
  private final String rootObjectId;
  private final TDXWsConnector tdxWsConnector;
  /**
   * Depth passed to the structure fetch; it is also part of the parameter hash, so changing it
   * prevents a skip.
   */
  private int expandLevel;
  /**
   * Turns on EffectivityUtil and adds the "_C1" suffix to the parameter hash material.
   */
  private boolean effectivityExport;

  /**
   * In the shown code this only enters the parameter hash material, as "1" or "0".
   */
  private boolean removeExisting;

  /**
   * Handed to the DWC structure export, the file download and the batch converter run.
   */
  private String jobId;
  
  /**
   * Resolved once per instance from Customization; it supplies the mapping types for products,
   * product instances and representations.
   */
  private final CustomTypeMapping typeMappingHandler = Customization.get().getCustInstance(CustomTypeMapping.class);

  @Override
  public XciServiceStatus<String> getStatus() {
    return this.state;
  }

  /**
   * Set by initParams when the stored parameter hash equals the current one; this is what the
   * ALLOW skip mode requires.
   */
  private boolean paramterHashMatchesLastRun = false;
  /**
   * Set by initParams when the stored with-clean hash matches; this is what the ENFORCE skip mode
   * requires.
   */
  private boolean paramterHashMatchesLastRunWithClean = false;
  private I3DXConnector connector;

  /**
   * The status is created first because the store directory is read from the admin settings of the
   * status context.
   */
  public ExportDesignFrom3DWeb(ServiceParameters p) {
    this.state = new ServiceStatus(Activity.EXPORT_DESIGN_FROM_3DX_WEB, p.structureId, p.parentOperationCtx, p.report);
    this.store = new StructureStore(this.state.getContext().getAdminSettings().getAdministration().getPersistentDir());
    this.structureId = p.structureId;
    this.report = p.report;
    this.tdxWsConnector = p.tdxWsConnector;
    this.rootObjectId = p.rootObjectId;
    this.expandLevel = p.expandLevel;
    this.isForce = p.isForce;
    this.effectivityExport = p.effectivityExport;
    this.removeExisting = p.removeExisting;
    this.jobId = p.jobId;
    this.connector = p.connector;
  }

  /**
   * Plain carrier for the constructor inputs; structureId, rootObjectId and tdxWsConnector must be
   * set, or the export fails with FAILED_INVALID_PARAMETERS.
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {
    public TDXWsConnector tdxWsConnector;
    public boolean isForce;
    public String structureId;
    public String rootObjectId;
    public int expandLevel;
    public boolean effectivityExport;
    public boolean removeExisting;
    public String jobId;
    public I3DXConnector connector;

    /**
     * Leaves report, rootObjectId and tdxWsConnector null until the caller fills them.
     */
    public ServiceParameters() {
      super();
      report = null;
      rootObjectId = null;
      tdxWsConnector = null;
    }
  }

  /**
   * Decides whether a previous export can be reused. ALLOW needs a matching parameter hash, an
   * acceptable stored metadata.xml and no related change. ENFORCE needs only the with-clean hash
   * and no related change, and does not inspect the file. Any other mode always reruns.
   */
  private boolean maySkip() {
    switch (state.getContext().maySkip()) {
      case ALLOW:
        if (!this.paramterHashMatchesLastRun) {
          return false;
        }
        // Verifies the metadata.xml left in the store by an earlier run; if it is not acceptable,
        // a rerun is needed to rebuild it.
        final boolean checkXpdmXmlFile = ServiceUtil.checkXpdmXmlFile("metadata.xml", store, structureId, LOG);
        LOG.debug("checkXpdmXmlFile [" + checkXpdmXmlFile + "]");
        if (!checkXpdmXmlFile) {
          return false;
        }

        // Any change that ServiceUtil detects for this operation forces a full export, even when
        // the parameters match.
        if (ServiceUtil.operationRelatedChangedV6(connector, state.getContext(), LOG)) {
          return false;
        }

        return true;
      case ENFORCE:
        if (!this.paramterHashMatchesLastRunWithClean) {
          return false;
        }

        if (ServiceUtil.operationRelatedChangedV6(connector, state.getContext(), LOG)) {
          return false;
        }

        return true;
      default:
        return false;
    }
  }

  /**
   * Runs the whole export and returns the shared status. The try-with-resources closes the
   * OperationContext on every path, including the skip path. Every exception raised inside,
   * including the ones thrown here, is caught, turned into FAILED and rethrown with both ids in
   * the message.
   */
  @SuppressWarnings("resource")
  public ServiceStatus exportDesignFrom3DExp() throws ExportDesignFrom3DExpException {
    try (final OperationContext oc = state.getContext()) {
      // Must come before maySkip because it sets the hash flags; it also persists new hashes when
      // they differ from the stored ones.
      this.initParams(oc);
      if (!isForce && maySkip()) {
        // On the skip path, the process is marked complete only if an operation recorded for this
        // entry point has the SKIPABLE activity. An activity string that is not in Activity makes
        // valueOf throw, and the outer catch then reports a failed transfer.
        Operation.OperationData[] opDatas = oc.getTransactionContext().getAdapter().getOperation()
            .getOperationsByEntryPoint(this.structureId);
        if (opDatas != null) {
          for (Operation.OperationData opData : opDatas) {
            Activity activity = Activity.valueOf(opData.activity);
            if (Activity.SKIPABLE.equals(activity)) {
              this.state.setProcessComplete(true);
              break;
            }
          }
        }
        // A skipped run still returns the aggregated information of the context, so callers see
        // the earlier result.
        this.state.setResult(oc.getAggregatedOperationInformation());
        this.state.setStatus(Status.SKIPPED);
        return this.state;
      }

      oc.setStatus(Status.RUNNING);

      // consistency tests
      if (StringUtil.isNullOrEmpty(this.structureId) || StringUtil.isNullOrEmpty(this.rootObjectId)
          || this.tdxWsConnector == null) {
        // The inputs are only required from this point on. The specific status set here is
        // replaced by FAILED when the outer catch rewraps the exception.
        String message = "invalid parameters [" + this.structureId + "][" + this.rootObjectId + "]["
            + this.tdxWsConnector + "] for " + oc.getActivity();
        this.state.getWarnings().add(message);
        this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);

        throw new ExportDesignFrom3DExpException(message);
      }

      // Resets the structure's store entry before anything is written; mkdirs follows in case
      // createEmpty did not leave the directory in place.
      this.store.createEmpty(structureId);
      File exportDir = this.store.getInStoreFile(structureId);
      if (!exportDir.exists()) {
        exportDir.mkdirs();
      }

      // Fetches the root and its descendants down to expandLevel. The result holds the GS tree,
      // the id-to-object map and the set of engineering item ids.
      GetStructureResultRest h = new EnoviaGetStructureRest(tdxWsConnector).getStructure(rootObjectId, expandLevel);

      // check states
      ExportWithStateFilterType exportWithStateFilter = ((oc.getGeneralSettings().getEnovia() != null)
          && (oc.getGeneralSettings().getEnovia().getExportWithStateFilter() != null))
              ? oc.getGeneralSettings().getEnovia().getExportWithStateFilter()
              : null;
      // An enabled filter with an empty value is a configuration error. Otherwise every
      // engineering item is checked before failing, so the message lists all failing revisions,
      // not only the first one.
      if ((exportWithStateFilter != null) && exportWithStateFilter.isEnabled()) {
        String stateFilterString = exportWithStateFilter.getValue();
        if (StringUtil.isNullOrEmpty(stateFilterString)) {
          throw new ExportDesignFrom3DExpException("Enovia->ExportWithStateFilter settings invalid");
        }
        List<String> errStates = new ArrayList<>();
        for (IEnoviaObject eo : h.getEoList().values()) {
          if (eo == null) {
            continue;
          }
          // Only objects listed as engineering items are state-checked; representations and
          // instance objects in the map are passed over.
          if (!h.engineeringItemIds.contains(eo.getId())) {
            continue;
          }
          try {
            ExportUtil.check3dxStates(LOG, eo, stateFilterString);
            LOG.debug(eo.toDisplayString() + " passed the export state check.");
          } catch (ExportException ee) {
            String errString = eo.toDisplayString();
            errStates.add(errString);

            LOG.error("state check failed for " + errString);
          }
        }
        if (!errStates.isEmpty()) {
          String message = "State check failed for the following revisions: " + ListUtil.toString(errStates);
          LOG.error(message);
          throw new ExportDesignFrom3DExpException(message);
        }
      }

      // build XpdmXml
      String context_name = Settings.admin().getEnovia().getMappingContextName();
      // The same map is later handed to the file support adapter, which resolves ids back to 3DX
      // objects.
      Map<String, IEnoviaObject> eoList = h.getEoList(); // map 3dx ids with content of EO
      XpdmXml xpdmXml = this.buildXpdmXmlFromStructureResult(oc, h, context_name);

      // add effectivity info
      if (effectivityExport) {
        EffectivityUtil effUtil = new EffectivityUtil(LOG);
        effUtil.addEffectivityInfo(oc, this.tdxWsConnector, xpdmXml);
      }

      // exporting dwc structure info
      Administration.DwcProductStructureExport dwcProductStructureExport = oc.getAdminSettings().getAdministration()
          .getDwcProductStructureExport();
      // Runs only when the administration setting is present and enabled, and writes its files
      // into the same export directory.
      if ((dwcProductStructureExport != null) && dwcProductStructureExport.isEnabled()) {
        DwcProductStructureExportUtil.exportStructureFiles(xpdmXml, oc, LOG, structureId, exportDir, this.report,
            this.jobId);
      }

      // handle files and related info
      this.handleFilesForXpdmXml(xpdmXml, eoList, context_name, oc);
      this.handleMatrixInfoForXpdmXml(xpdmXml, oc);
      this.storeV6ExportInfo(xpdmXml, oc);

      if (xpdmXml != null) {
          ServiceUtil.storeRelatedInfo(oc, xpdmXml, LOG);
      }

      // Representations without a file are dropped when skipRepWithoutFile is on or a V6-to-V5
      // post-processing is configured. This runs after file handling so that the downloads are
      // known.
      if (state.getContext().getAdminSettings().getAdministration().isSkipRepWithoutFile() ||
          (state.getContext().getAdminSettings().getCOMReconV5() != null && state.getContext().getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing() != null)) {
        ServiceUtil.removeRepsWithoutFile(xpdmXml, oc, LOG, this.report);
      }

      if (xpdmXml != null) {
        // write XpdmXml
        File inStoreFile = new File(store.getInStoreFile(structureId), "metadata.xml");
        new XpdmXmlWriter2().write(xpdmXml, inStoreFile);
        // for archival purposes
        String archivName = "metadata.xml".substring(0, "metadata.xml".lastIndexOf("."))
            + ".export.xml";
        File archivFile = new File(exportDir, archivName);
        try {
          Files.copy(inStoreFile.toPath(), archivFile.toPath(),StandardCopyOption.REPLACE_EXISTING);
        } catch(IOException ex){
          // A failed archive copy is only logged; the export still ends in SUCCESS.
          LOG.atError().withThrowable(ex).log("failed to copy metadata.xml for archival after 3DX export from [{}] to [{}]: {}", inStoreFile.getAbsolutePath(), archivFile.getAbsolutePath(), ex.getMessage());
        }
      }

      // The full structure dump is produced only with a report present and debug logging on,
      // because it walks the entire tree.
      if ((this.report != null) && (LOG.isDebugEnabled())) {
        String structureDump = h.getRootObject().structureDump(h.getEoList());
        LOG.debug(structureDump);
      }

      // Slashes are replaced before the name is made valid with a 120-character limit; for
      // example, a structureId "A/B" enters the util as "A-B", and ".log" is appended to the
      // result.
      String reportFileName = StringUtil.getValidInvariantFileName(structureId.replace('/', '-'), 120) + ".log";
      File reportFile = this.report.writeReportToFile(this.store.getInStoreFile(structureId), reportFileName);
      this.state.setLogReportFile(reportFile);

      this.state.setResult(oc.getAggregatedOperationInformation());

      this.state.setStatus(Status.SUCCESS);
    } catch (Exception e) {
      String message = "Failed to transfer design: " + "[" + this.structureId + "][" + this.rootObjectId + "]: "
          + e.getMessage();
      this.state.getWarnings().add(message);
      this.state.setStatus(Status.FAILED);
      throw new ExportDesignFrom3DExpException(message, e);
    }

    return this.state;
  }

  /**
   * Writes the 3DX identifiers of every Product, ProductInst, Rep3D, Drawing and document
   * attachment into XCI database records keyed by the node's unique external id. Each record is
   * loaded or newly created, updated, then persisted one at a time. The first failure sets FAILED
   * and aborts the remaining objects.
   */
  private void storeV6ExportInfo(XpdmXml xpdmXml, OperationContext oc) throws ExportDesignFrom3DExpException {
    LOG.debug("storeV6ExportInfo start");

    try {

      final Product productAdapter = oc.getTransactionContext().getAdapter().getProduct();
      for (com.caltelix.xci.xpdmxml.Product currentProduct : xpdmXml.getAll(com.caltelix.xci.xpdmxml.Product.class)) {
        final String xciId = currentProduct.getUniqueId().getExternalId();
        // The adapter returns one slot per requested key; a null slot means there is no record
        // yet, so a fresh one keyed by the unique id is created.
        Product.ProductData productData = productAdapter.get(new String[] { xciId })[0];
        if (productData == null) {
          productData = new Product.ProductData(xciId);
        }

        // TdxWsId and VPLMtyp are the custom attributes set by setProductData; empty values leave
        // what the database already holds.
        final String tdxID = currentProduct.getCustomAttrs().getValue("TdxWsId");
        if (!StringUtil.isNullOrEmpty(tdxID)) {
          productData.v6ID = tdxID;
        }

        // Unlike the other fields, the external id is always overwritten, even when it is null.
        final String v6ExternalID = currentProduct.getId();
        productData.v6ExternalID = v6ExternalID;

        final String v6Type = currentProduct.getCustomAttrs().getValue("VPLMtyp");
        if (!StringUtil.isNullOrEmpty(v6Type)) {
          productData.v6Type = v6Type;
        }

        final String v6RevisionName = currentProduct.getRevisionName();
        if (!StringUtil.isNullOrEmpty(v6RevisionName)) {
          productData.v6RevisionName = v6RevisionName;
        }

        final String v6FamilyXID = currentProduct.getRevisionFamilyId();
        if (!StringUtil.isNullOrEmpty(v6FamilyXID)) {
          productData.v6FamilyXID = v6FamilyXID;
        }

        final String v6FamilyIndex = currentProduct.getRevisionIndex();
        if (!StringUtil.isNullOrEmpty(v6FamilyIndex)) {
          // Short.valueOf throws for text that is not numeric or lies outside -32768..32767; the
          // outer catch then fails the whole store step.
          productData.v6FamilyIndex = Short.valueOf(v6FamilyIndex);
        }

        // write store
        try {
          productAdapter.persist(new Product.ProductData[] { productData });
        } catch (Exception e) {
          String message = "Failed to store v6 info in XCI DB: " + e.getMessage();
          LOG.error(message);
          throw new EnoviaException(message, e);
        }
      }

      // Instance records also receive the revision family and index of both ends, found through
      // the owned and instancing ids linked in setProductInstData.
      final ProductInstance instanceAdapter = oc.getTransactionContext().getAdapter().getProductInstance();
      for (ProductInst currentInstance : xpdmXml.getAll(ProductInst.class)) {
        final String xciId = currentInstance.getUniqueId().getExternalId();
        ProductInstance.ProductInstanceData instanceData = instanceAdapter.get(new String[] { xciId })[0];
        if (instanceData == null) {
          instanceData = new ProductInstance.ProductInstanceData(xciId);
        }

        final String tdxID = currentInstance.getCustomAttrs().getValue("TdxWsId");
        if (!StringUtil.isNullOrEmpty(tdxID)) {
          instanceData.v6ID = tdxID;
        }

        final String v6ExternalID = currentInstance.getId();
        instanceData.v6ExternalID = v6ExternalID;

        final String v6Type = currentInstance.getCustomAttrs().getValue("VPLMtyp");
        if (!StringUtil.isNullOrEmpty(v6Type)) {
          instanceData.v6Type = v6Type;
        }

        // Owned holds the internal id of the owning product, so the lookup finds the product node
        // the instance belongs to.
        com.caltelix.xci.xpdmxml.Product parent = xpdmXml.get(com.caltelix.xci.xpdmxml.Product.class, currentInstance.getOwned());
        if (parent != null) {
            final String v6ParentFamilyXID = parent.getRevisionFamilyId();
            if (!StringUtil.isNullOrEmpty(v6ParentFamilyXID)) {
              instanceData.v6ParentFamilyID = v6ParentFamilyXID;
            }

            final String v6ParentFamilyIndex = parent.getRevisionIndex();
            if (!StringUtil.isNullOrEmpty(v6ParentFamilyIndex)) {
              instanceData.v6ParentFamilyIndex = Short.valueOf(v6ParentFamilyIndex);
            }
        }

        // Instancing points to the product node that this instance places.
        com.caltelix.xci.xpdmxml.Product child = xpdmXml.get(com.caltelix.xci.xpdmxml.Product.class, currentInstance.getInstancing());
        if (child != null) {
            final String v6ChildFamilyXID = child.getRevisionFamilyId();
            if (!StringUtil.isNullOrEmpty(v6ChildFamilyXID)) {
              instanceData.v6ChildFamilyID = v6ChildFamilyXID;
            }

            final String v6ChildFamilyIndex = child.getRevisionIndex();
            if (!StringUtil.isNullOrEmpty(v6ChildFamilyIndex)) {
              instanceData.v6ChildFamilyIndex = Short.valueOf(v6ChildFamilyIndex);
            }
        }

        // write store
        try {
        	instanceAdapter.persist(new ProductInstance.ProductInstanceData[] { instanceData });
        } catch (Exception e) {
          String message = "Failed to store v6 info in XCI DB: " + e.getMessage();
          LOG.error(message);
          throw new EnoviaException(message, e);
        }
      }

      // Rep3D and Drawing nodes both go into the document table, through the same adapter.
      final Document documentAdapter = oc.getTransactionContext().getAdapter().getDocument();
      for (Rep3D currentDocument : xpdmXml.getAll(Rep3D.class)) {
        final String xciId = currentDocument.getUniqueId().getExternalId();
        Document.DocumentData documentData = documentAdapter.get(new String[] { xciId })[0];
        if (documentData == null) {
          documentData = new Document.DocumentData(xciId);
        }

        final String tdxID = currentDocument.getCustomAttrs().getValue("TdxWsId");
        if (!StringUtil.isNullOrEmpty(tdxID)) {
          documentData.v6ID = tdxID;
        }

        final String v6ExternalID = currentDocument.getId();
        documentData.v6ExternalID = v6ExternalID;

        final String v6Type = currentDocument.getCustomAttrs().getValue("VPLMtyp");
        if (!StringUtil.isNullOrEmpty(v6Type)) {
          documentData.v6Type = v6Type;
        }

        final String v6RevisionName = currentDocument.getRevisionName();
        if (!StringUtil.isNullOrEmpty(v6RevisionName)) {
          documentData.v6RevisionName = v6RevisionName;
        }

        final String v6DocumentFamilyXID = currentDocument.getRevisionFamilyId();
        if (!StringUtil.isNullOrEmpty(v6DocumentFamilyXID)) {
          documentData.v6DocumentFamilyXID = v6DocumentFamilyXID;
        }

        final String v6DocumentFamilyIndex = currentDocument.getRevisionIndex();
        if (!StringUtil.isNullOrEmpty(v6DocumentFamilyIndex)) {
          documentData.v6DocumentFamilyIndex = Short.valueOf(v6DocumentFamilyIndex);
        }

        // write store
        try {
          documentAdapter.persist(new Document.DocumentData[] { documentData });
        } catch (Exception e) {
          String message = "Failed to store v6 info in XCI DB: " + e.getMessage();
          LOG.error(message);
          throw new EnoviaException(message, e);
        }
      }

      // Same field mapping as the Rep3D loop above; only the node type differs.
      for (Drawing currentDocument : xpdmXml.getAll(Drawing.class)) {
        final String xciId = currentDocument.getUniqueId().getExternalId();
        Document.DocumentData documentData = documentAdapter.get(new String[] { xciId })[0];
        if (documentData == null) {
          documentData = new Document.DocumentData(xciId);
        }

        final String tdxID = currentDocument.getCustomAttrs().getValue("TdxWsId");
        if (!StringUtil.isNullOrEmpty(tdxID)) {
          documentData.v6ID = tdxID;
        }

        final String v6ExternalID = currentDocument.getId();
        documentData.v6ExternalID = v6ExternalID;

        final String v6Type = currentDocument.getCustomAttrs().getValue("VPLMtyp");
        if (!StringUtil.isNullOrEmpty(v6Type)) {
          documentData.v6Type = v6Type;
        }

        final String v6RevisionName = currentDocument.getRevisionName();
        if (!StringUtil.isNullOrEmpty(v6RevisionName)) {
          documentData.v6RevisionName = v6RevisionName;
        }

        final String v6DocumentFamilyXID = currentDocument.getRevisionFamilyId();
        if (!StringUtil.isNullOrEmpty(v6DocumentFamilyXID)) {
          documentData.v6DocumentFamilyXID = v6DocumentFamilyXID;
        }

        final String v6DocumentFamilyIndex = currentDocument.getRevisionIndex();
        if (!StringUtil.isNullOrEmpty(v6DocumentFamilyIndex)) {
          documentData.v6DocumentFamilyIndex = Short.valueOf(v6DocumentFamilyIndex);
        }

        // write store
        try {
          documentAdapter.persist(new Document.DocumentData[] { documentData });
        } catch (Exception e) {
          String message = "Failed to store v6 info in XCI DB: " + e.getMessage();
          LOG.error(message);
          throw new EnoviaException(message, e);
        }
      }

      // Rep3D instances, drawing instances and document reference relationships are all stored as
      // document instance records.
      List<XpdmInstObject> currentAttachmentList = new ArrayList<>();
      currentAttachmentList.addAll(xpdmXml.getAll(Rep3DInst.class));
      currentAttachmentList.addAll(xpdmXml.getAll(DrawingInst.class));
      currentAttachmentList.addAll(xpdmXml.getAll(DocumentReferenceRelationship.class));

      final DocumentInstance documentInstanceAdapter = oc.getTransactionContext().getAdapter().getDocumentInstance();
      for (XpdmInstObject currentAttachment : currentAttachmentList) {
        final String xciId = currentAttachment.getUniqueId().getExternalId();
        DocumentInstance.DocumentInstanceData instanceData = documentInstanceAdapter.get(new String[] { xciId })[0];
        if (instanceData == null) {
          instanceData = new DocumentInstance.DocumentInstanceData(xciId);
        }

        final String tdxID = currentAttachment.getCustomAttrs().getValue("TdxWsId");
        if (!StringUtil.isNullOrEmpty(tdxID)) {
          instanceData.v6ID = tdxID;
        }

        final String v6ExternalID = currentAttachment.getId();
        instanceData.v6ExternalID = v6ExternalID;

        final String v6Type = currentAttachment.getCustomAttrs().getValue("VPLMtyp");
        if (!StringUtil.isNullOrEmpty(v6Type)) {
          instanceData.v6Type = v6Type;
        }

        com.caltelix.xci.xpdmxml.Product parent = xpdmXml.get(com.caltelix.xci.xpdmxml.Product.class, currentAttachment.getOwned());
        if (parent != null) {
            final String v6ParentFamilyXID = parent.getRevisionFamilyId();
            if (!StringUtil.isNullOrEmpty(v6ParentFamilyXID)) {
              instanceData.v6ParentFamilyID = v6ParentFamilyXID;
            }

            final String v6ParentFamilyIndex = parent.getRevisionIndex();
            if (!StringUtil.isNullOrEmpty(v6ParentFamilyIndex)) {
              instanceData.v6ParentFamilyIndex = Short.valueOf(v6ParentFamilyIndex);
            }
        }

        // The child is looked up as a file object; for documents, name and revision are recorded
        // instead of a family id and index.
        XpdmFileObject child = xpdmXml.get(XpdmFileObject.class, currentAttachment.getInstancing());
        if (child != null) {
            final String v6ChildName = child.getId();
            if (!StringUtil.isNullOrEmpty(v6ChildName)) {
              instanceData.v6ChildName = v6ChildName;
            }

            final String v6ChildRevision = child.getRevisionName();
            if (!StringUtil.isNullOrEmpty(v6ChildRevision)) {
              instanceData.v6ChildRevision = v6ChildRevision;
            }
        }

        // write store
        try {
          documentInstanceAdapter.persist(new DocumentInstance.DocumentInstanceData[] { instanceData });
        } catch (Exception e) {
          String message = "Failed to store v6 info in XCI DB: " + e.getMessage();
          LOG.error(message);
          throw new EnoviaException(message, e);
        }
      }


    } catch (Exception e) {
      // EnoviaException from a failed persist also lands here and is rewrapped, so callers only
      // see ExportDesignFrom3DExpException.
      String message = "Failed to store info: " + e.getMessage();
      this.state.getWarnings().add(message);
      this.state.setStatus(Status.FAILED);
      throw new ExportDesignFrom3DExpException(message, e);
    } finally {
      LOG.debug("storeV6ExportInfo end");
    }
  }

  /**
   * Completes placement matrices that the REST structure lacked. It builds converter input from
   * the flagged instances, runs the batch converter with the "infos" tag in the export directory,
   * then reads the result files back and writes the matrices into the tree.
   */
  private void handleMatrixInfoForXpdmXml(XpdmXml xpdmXml, OperationContext oc) throws XciException {
    LOG.debug("handleMatrixInfoForXpdmXml start");
    try {
      File exportDir = this.store.getInStoreFile(this.structureId);
      String getInfoTag = "get-infos";

      Map<String, String[]> infoResult = new HashMap<String, String[]>();
      Map<String, List<String>> assemblyFiles = new HashMap<String, List<String>>();

      Map<String, List<String>> partFiles = new HashMap<String, List<String>>();

      TSI3DXBatchFileExportTaskInput getInput = new TSI3DXBatchFileExportTaskInput();
      // Fills the parallel request arrays; when no product needs completion they stay exactly as
      // the input object was constructed.
      this.setMatrixInfoToInput(xpdmXml, getInput);

      // only call the converter if there is something to refresh, i.e. some matrix
      // information was incomplete
      if (getInput.infoTagName.length > 0) {
        List<String> messages = new ArrayList<>();
        TSI3DXBatchConverterServerManager isMgr = TSI3DXBatchConverterServerManager.getInstance();   
        isMgr.fileExport(oc, "infos", exportDir.getAbsolutePath(), getInput, messages, this.jobId);
        
        // Parses the "infos" result file from the export directory into the three maps and appends
        // the converter messages, which are then copied into the report when one exists.
        TSI3DXBatchFileExportTaskResult.processBatchResultFile("infos", exportDir, infoResult, partFiles, assemblyFiles, messages);
        if ((this.report != null) && !messages.isEmpty()) {
          this.report.getMessages().addAll(messages);
        }
        // A second pass over the same result file applies the returned matrices to the matching
        // nodes of the tree.
        TSI3DXBatchFileExportTaskResult.processBatchResultFileForMatrices("infos", exportDir, xpdmXml);
      } else {
        LOG.debug("no input for handleMatrixInfoForXpdmXml found");
      }
    } finally {
      LOG.debug("handleMatrixInfoForXpdmXml end");
    }
  }

  /**
   * Appends one "expandObject" request per distinct owning product of instances flagged
   * XCI_MatrixIncomplete, provided that product has both a VPLMtyp and a revision name. The five
   * lists stay parallel index by index. Example: three flagged instances, two owned by P1 and one
   * by P2, give the sources [P1, P2] and at most two requests.
   */
  private void setMatrixInfoToInput(XpdmXml xpdmXml, TSI3DXBatchFileExportTaskInput getInput) {
    LOG.debug("setMatrixInfoToInput start");

    try {
      List<String> infoTagName = new ArrayList<>();
      List<String> infoTypes = new ArrayList<>();
      List<String> infoNames = new ArrayList<>();
      List<String> infoRevs = new ArrayList<>();
      List<String> infoIds = new ArrayList<>();

      // Starts from whatever the input already holds, so entries already present are kept ahead of
      // the new ones.
      infoTagName.addAll(Arrays.asList(getInput.infoTagName));
      infoTypes.addAll(Arrays.asList(getInput.infoTypes));
      infoNames.addAll(Arrays.asList(getInput.infoNames));
      infoRevs.addAll(Arrays.asList(getInput.infoRevs));
      infoIds.addAll(Arrays.asList(getInput.infoIds));

      // get list of owners ids for incomplete instances from xpdmxml
      List<String> objSources = new ArrayList<String>();
      for (ProductInst instance : xpdmXml.getAll(ProductInst.class)) {
        // Boolean.valueOf of a missing attribute (null) is false, so instances without the flag
        // count as complete.
        boolean isIncompleteFlag = Boolean
            .valueOf(instance.getCustomAttrs().getValue("XCI_MatrixIncomplete"));
        if (isIncompleteFlag) {
          String objSource = instance.getOwned();
          // The list containment check removes duplicates while keeping first-seen order.
          if (!StringUtil.isNullOrEmpty(objSource) && !objSources.contains(objSource)) {
            objSources.add(objSource);
          }
        }
      }

      for (String objSource : objSources) {
        com.caltelix.xci.xpdmxml.Product product = xpdmXml.get(com.caltelix.xci.xpdmxml.Product.class, objSource);
        if (product != null) {
          String pdtType = product.getCustomAttrs().getValue("VPLMtyp");
          String pdtRev = product.getRevisionName();
          if (!StringUtil.isNullOrEmpty(pdtType) && !StringUtil.isNullOrEmpty(pdtRev)) {
            infoTagName.add("expandObject");
            infoTypes.add(pdtType);
            infoNames.add(product.getId());
            infoRevs.add(pdtRev);
            infoIds.add(product.getInternalId());
          }
        }
      }
      // nothing to complete
      if (infoIds.isEmpty()) {
        return;
      }

      getInput.infoTagName = infoTagName.toArray(new String[infoTagName.size()]);
      getInput.infoTypes = infoTypes.toArray(new String[infoTypes.size()]);
      getInput.infoNames = infoNames.toArray(new String[infoNames.size()]);
      getInput.infoRevs = infoRevs.toArray(new String[infoRevs.size()]);
      getInput.infoIds = infoIds.toArray(new String[infoIds.size()]);
    } finally {
      LOG.debug("setMatrixInfoToInput end");
    }
  }

  /**
   * Resolves, downloads and links the files for every node. An ExportFileUtil works on the tree,
   * while an anonymous support object maps node ids back to the fetched 3DX objects and downloads
   * files through the connector into the export directory.
   */
  private void handleFilesForXpdmXml(XpdmXml xpdmXml, Map<String, IEnoviaObject> eoList, String contextName, OperationContext oc) throws XciException {
    LOG.debug("handleFilesForXpdmXml start");

    try {
      File exportDir = this.store.getInStoreFile(this.structureId);

      ExportFileUtil util = new ExportFileUtil(xpdmXml, oc, exportDir, this.report, this.tdxWsConnector);

      final File workDir = exportDir;
      // The adapter's methods receive XML node ids; several of them cut away the "_<n>" suffix
      // that addProductToXpdmxml appends to duplicate representation ids.
      IExportFileSupport support = new IExportFileSupport() {
        @Override
        public TDXWsConnector getWebServiceConnector() throws EnoviaException {
          // This export always goes through the connector captured here, so asking the adapter for
          // it throws.
          throw new UnsupportedOperationException("Webservice connector not handled by file export!");
        }

        @Override
        public FileCacheParams getFileCacheParams(String id) {
          // Everything from the first underscore on is dropped, so "R1_2" is looked up as "R1".
          if (id.contains("_")) {
            id = id.substring(0, id.indexOf("_"));
          }
          FileCacheParams fileCacheParams = new FileCacheParams();
          IEnoviaObject eo = eoList.get(id);
          fileCacheParams.actName = eo.getName();
          fileCacheParams.actVersion = eo.getMajorRevision();
          fileCacheParams.actType = eo.getType();
          fileCacheParams.actModified = eo.getModifiedUtc();
          return fileCacheParams;
        }

        @Override
        public boolean hasDocuments(String id) {
          if (id.contains("_")) {
            id = id.substring(0, id.indexOf("_"));
          }
          IEnoviaObject eo = eoList.get(id);
          return Boolean.valueOf(eo.getValue("hasDocuments"));
        }

        @Override
        public IEnoviaObject getDocument(String id, String name, String title, String revIndex) {
          if (id.contains("_")) {
            id = id.substring(0, id.indexOf("_"));
          }
          IEnoviaObject eo = eoList.get(id);
          // The key is built as name|title|revIndex, for example "D1|T|2". It is compared with
          // pseudoid_0 up to pseudoid_(numDocuments-1), and the first match's docid is fetched.
          // null comes back when hasDocuments is false or nothing matches.
          String pseudoid = name + "|" + title + "|" + revIndex;
          if (Boolean.valueOf(eo.getValue("hasDocuments"))) {
            int numDocuments = Integer.valueOf(eo.getValue("numDocuments"));
            for (int i = 0; i < numDocuments; i++) {
              String idPseudoId = eo.getValue("pseudoid_" + i);
              if (pseudoid.equals(idPseudoId)) {
                String docid = eo.getValue("docid_" + i);
                return tdxWsConnector.getDocumentForId(docid);
              }
            }
          }
          return null;
        }

        @Override
        public File downloadAssemblyFile(String id) throws XciException {
          // The three download methods write into the export directory, using the part, assembly
          // or drawing authoring file call of the connector.
          return tdxWsConnector.downloadXcadProductAuthoringFile(workDir, id);
        }

        @Override
        public File downloadPartFile(String id) throws XciException {
          return tdxWsConnector.downloadXcadPartAuthoringFile(workDir, id);
        }

        @Override
        public File downloadDrawingFile(String id) throws XciException {
          return tdxWsConnector.downloadXcadDrawingAuthoringFile(workDir, id);
        }

        @Override
        public String getPowerbyPartId(Rep3D document) throws XciException {
          // Only aggregated 3D representations qualify. The owning product's 3DX id is returned
          // when the connector reports it as a powerby part; otherwise the result is null.
          if (document instanceof Rep3DAggr) {
            Rep3DAggr rep = (Rep3DAggr) document;
            com.caltelix.xci.xpdmxml.Product owned = xpdmXml.get(com.caltelix.xci.xpdmxml.Product.class, rep.getOwned());
            if (owned != null) {
              IEnoviaObject eo = eoList.get(owned.getInternalId());
              if (eo != null) {
            	  if(tdxWsConnector.isPowerbyPart(eo.getId())) {
            		  return eo.getId();
            	  }
              }
            }
          }         		  
          return null;
        }

        @Override
        public String getPowerbyDrawingId(Drawing drawing) throws XciException {
          // Here the drawing's own internal id is the map key; its 3DX id is returned only for a
          // powerby drawing.
          IEnoviaObject eo = eoList.get(drawing.getInternalId());
          if (eo != null) {
        	  if(tdxWsConnector.isPowerbyDrawing(eo.getId())) {
        		  return eo.getId();
        	  }
          }
          return null;
        }
        
        @Override
        public String getRestAssemblyFileId(com.caltelix.xci.xpdmxml.Product product) throws XciException {
          // Maps the product node back to its 3DX object id for the REST assembly download.
          IEnoviaObject eo = eoList.get(product.getInternalId());
          return eo.getId();
        }
      };

      // Download sequence: collect the needed files (isForce is passed on), run the batch
      // download, then the REST download. Afterwards file, format and document maps are built and
      // the info header is updated.
      util.getFileDownloads(this.isForce, support);
      util.doDownload(this.structureId, this.jobId);
      
      // file download through the REST API
      util.doDownloadRest(support);

      util.handleFileMap(support);
      util.handleFormatMap(support);
      util.handleDocumentMapCreate(support, contextName);
      util.updateInfoHeader();
    } finally {
      LOG.debug("handleFilesForXpdmXml end");
    }
  }

  /**
   * The root product is added and registered as the single root obid; all descendants then come
   * from the recursion over the GS tree.
   */
  private XpdmXml buildXpdmXmlFromStructureResult(OperationContext oc, GetStructureResult h, String context_name) {
    XpdmXml xpdmXml = XpdmXml.newXpdmXml();

    // root product
    GetStructureResult.GSObject root = h.getRootObject();
    com.caltelix.xci.xpdmxml.Product ownedProdRefInstance = this.addProductToXpdmxml(oc, root, h.getEoList(), xpdmXml,
        context_name);
    xpdmXml.getProductStructure().addRootObid(ownedProdRefInstance.getInternalId());

    // all other products and instances
    this.handleInstances(oc, root, ownedProdRefInstance, h.getEoList(), xpdmXml, context_name);

    return xpdmXml;
  }

  /**
   * Walks the GS tree depth first. A product node whose id already exists in the tree is reused,
   * and a ProductInst is created only once per instance id. For example, part P used twice under A
   * with instance ids I1 and I2 yields one P node and two instances I1 and I2 that both instance
   * P.
   */
  private void handleInstances(OperationContext oc, GetStructureResult.GSObject parentRes,
      com.caltelix.xci.xpdmxml.Product ownedProdRefInstance, Map<String, IEnoviaObject> eoList, XpdmXml xpdmXml,
      String context_name) {
    ProductInst currentInstance = null;
    // instances
    GetStructureResult.GSObject[] children = parentRes.getChildren();
    if (children != null) {
      for (GetStructureResult.GSObject child : children) {
        if (child != null) {
          com.caltelix.xci.xpdmxml.Product product = null;
          // A node already registered under the child id as a Product is reused, which keeps
          // shared parts single in the tree.
          final XpdmIdObject xpdmObj = xpdmXml.get(child.getId());
          if (xpdmObj instanceof com.caltelix.xci.xpdmxml.Product) {
            product = (com.caltelix.xci.xpdmxml.Product) xpdmObj;
          } else {
        	  product = this.addProductToXpdmxml(oc, child, eoList, xpdmXml, context_name);
          }

          String childInstId = child.getInstId();
          // Instance ids are unique per placement, so this check only stops the same placement
          // from being added twice when a subtree is revisited.
          if (!(xpdmXml.get(childInstId) instanceof ProductInst)) {
            currentInstance = xpdmXml.newXpdmXmlNode(ProductInst.class, childInstId);
            // The object map also holds relation data keyed by the instance id; that object
            // supplies the instance attributes and the matrix.
            this.setProductInstData(oc, ownedProdRefInstance, eoList.get(childInstId), currentInstance, product);
            xpdmXml.getProductStructure().put(currentInstance);

            this.report.exportProductInst(ownedProdRefInstance, currentInstance, product);
          }

          // recursive call
          this.handleInstances(oc, child, product, eoList, xpdmXml, context_name);
        }
      }
    }
  }

  /**
   * Copies the relation attributes of the 3DX instance object into the ProductInst and links it to
   * both products. When the object is missing nothing is set, although handleInstances still adds
   * the bare node.
   */
  private void setProductInstData(OperationContext oc, com.caltelix.xci.xpdmxml.Product ownedProdRefInstance,
      IEnoviaObject currentPdmEoChild, ProductInst currentInstance, com.caltelix.xci.xpdmxml.Product childProduct) {

    if (currentPdmEoChild != null) {
      // The instance mapping type depends on the object types of both the parent and the child
      // product.
      currentInstance.setMappingType(this.typeMappingHandler.getEnoviaRevisionInstMappingType(ownedProdRefInstance.getObjectType(), childProduct.getObjectType()));

      currentInstance.setId(currentPdmEoChild.getRelationName());
      currentInstance.setName(currentPdmEoChild.getRelationTitle());
      currentInstance.setDescription(currentPdmEoChild.getRelationDescription());
      currentInstance.setOwner(currentPdmEoChild.getRelationOwner());
      currentInstance.setOrganization(currentPdmEoChild.getRelationOrganization());
      currentInstance.setProject(currentPdmEoChild.getRelationProject());
      currentInstance.setTimeCreated(currentPdmEoChild.getRelationCreatedUtc());
      currentInstance.setTimeModified(currentPdmEoChild.getRelationModifiedUtc());
      currentInstance.setChildOrder(currentPdmEoChild.getRelationTreeOrder());
      // custom attributes
      PdmNameValueSet pdmNameValueSet = new PdmNameValueSet();
      pdmNameValueSet.set("VPLMtyp", currentPdmEoChild.getRelationType(), "string");

      // matrices
      String[] matrix = currentPdmEoChild.getRelationRotation3D();
      // The nine rotation values and three translation values are joined with single spaces in the
      // order delivered; for example the identity gives "1 0 0 0 1 0 0 0 1". The arrays must hold
      // at least 9 and 3 entries.
      String matrixResult = matrix[0] + " " + matrix[1] + " " + matrix[2] + " " + matrix[3] + " " + matrix[4] + " "
          + matrix[5] + " " + matrix[6] + " " + matrix[7] + " " + matrix[8];
      currentInstance.setRotation3D(matrixResult);
      String[] translation = currentPdmEoChild.getRelationTranslation3D();
      String translationResult = translation[0] + " " + translation[1] + " " + translation[2];
      currentInstance.setTranslation3D(translationResult);

      // Instance objects that are not REST objects, or REST objects without matrix data, are
      // flagged so that handleMatrixInfoForXpdmXml asks the converter for their matrix.
      if (!(currentPdmEoChild instanceof EnoviaRestObject)
          || !((EnoviaRestObject) currentPdmEoChild).hasMatrix()) {
        pdmNameValueSet.set("XCI_MatrixIncomplete", "true", "string");
      } else {
        LOG.debug("found matrix info for " + currentPdmEoChild.getId());
      }

      pdmNameValueSet.set("TdxWsId", currentPdmEoChild.getId(), "string");
      String relationType = currentPdmEoChild.getRelationType();
      if (!StringUtil.isNullOrEmpty(relationType)) {
          pdmNameValueSet.set("VPLMtyp", relationType, "string");
      }
      currentInstance.setCustomAttrs(pdmNameValueSet);
      // Runs after setCustomAttrs so that mapped attributes land in this set, and core mappings
      // can replace the fields set above.
      this.addCustomAttributes(oc, currentPdmEoChild, currentInstance);

      // These links are what storeV6ExportInfo and setMatrixInfoToInput follow to reach the parent
      // and child products.
      currentInstance.setOwned(ownedProdRefInstance.getInternalId());
      currentInstance.setInstancing(childProduct.getInternalId());

      try {
        // The unique id is derived from the instance and both products, and it keys the database
        // record in storeV6ExportInfo. A failure is only logged and leaves the node's current
        // external id.
        final String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(oc.getTransactionContext(),
            currentInstance, ownedProdRefInstance, childProduct);
        if (!StringUtil.isNullOrEmpty(uniqueId)) {
          currentInstance.getUniqueId().setExternalId(uniqueId);
        }
      } catch (Exception e) {
        LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
      }
    }
  }

  /**
   * Creates the product node for one GS object, registers it and reports it, then adds its
   * aggregated 3D and drawing representations, each owned by this product. Representations of any
   * other kind are left out.
   */
  private com.caltelix.xci.xpdmxml.Product addProductToXpdmxml(OperationContext oc, GetStructureResult.GSObject root, Map<String, IEnoviaObject> eoList,
      XpdmXml xpdmXml, String context_name) {

    String internalId = root.getId();
    com.caltelix.xci.xpdmxml.Product product = xpdmXml.newXpdmXmlNode(com.caltelix.xci.xpdmxml.Product.class,
        internalId);
    // A missing object is allowed here; setProductData then only logs an error and the node stays
    // bare.
    IEnoviaObject eo = eoList.get(internalId);
    this.setProductData(oc, eo, product, context_name, root.getRepresentations(), eoList);
    xpdmXml.getProductStructure().put(product);

    this.report.exportProduct(product);

    // aggregated representations
    GetStructureResult.GSObject[] representations = root.getRepresentations();
    Rep3DAggr repAggr = null;
    if (representations != null && representations.length > 0) {
      for (GetStructureResult.GSObject representation : representations) {
        IEnoviaObject reo = eoList.get(representation.getId());
        String repInternalId = reo.getId();

        // Keeps XML ids unique when the same representation hangs under several products: if "R1"
        // exists, "R1_1", then "R1_2" and so on are tried.
        int i = 1;
        while (xpdmXml.get(repInternalId) != null) {
          repInternalId = reo.getId() + "_" + i++;
          LOG.debug("generating new XML ID for representation {}: {}", reo, repInternalId);
        }

        if (representation.is3DRepresentation()) {
          repAggr = xpdmXml.newXpdmXmlNode(Rep3DAggr.class, repInternalId);
          this.setRepresentationData(oc, eo, reo, repAggr, context_name);

          repAggr.setOwned(internalId);
          // Project, organization and owner of the representation are replaced by the values of a
          // 3D part product, so both carry the same PnO.
          if (product.is3DPart()) {
            LOG.info("overwriting PnO on {} [project {} organization {} owner {}] with info from 3DPart {} [project {} organization {} owner {}]",
                repAggr, repAggr.getProject(), repAggr.getOrganization(), repAggr.getOwner(),
                product, product.getProject(), product.getOrganization(), product.getOwner());
            repAggr.setProject(product.getProject());
            repAggr.setOrganization(product.getOrganization());
            repAggr.setOwner(product.getOwner());
          }
          xpdmXml.getProductStructure().put(repAggr);
          this.report.exportRep3DAggr(product, repAggr);
        } else if (representation.isDrawingRepresentation()) {
          DrawingAggr drawingAggr = xpdmXml.newXpdmXmlNode(DrawingAggr.class, repInternalId);
          this.setRepresentationData(oc, eo, reo, drawingAggr, context_name);

          drawingAggr.setOwned(internalId);

          xpdmXml.getProductStructure().put(drawingAggr);

          this.report.exportDrawingAggr(product, drawingAggr);
        }
      }
    }

    return product;
  }

  /**
   * Fills a representation node from its 3DX object. The mapping type takes the representation
   * type first and the parent type second, and the revision family id is the object name, as for
   * products.
   */
  private void setRepresentationData(OperationContext oc, IEnoviaObject peo, IEnoviaObject repEo,
      XpdmFileObject representation, String context_name) {
    if (repEo != null) {
      String peoMappingType = peo.getType();
      String repEoMappingType = repEo.getType();
      representation.setMappingType(this.typeMappingHandler.getEnoviaDocumentMappingType(repEoMappingType, peoMappingType));

      representation.setId(repEo.getName());
      representation.setName(repEo.getTitle());
      representation.setDescription(repEo.getDescription());
      representation.setOwner(repEo.getOwner());
      representation.setOrganization(repEo.getOrganization());
      representation.setProject(repEo.getProject());
      representation.setTimeCreated(repEo.getCreatedUtc());
      representation.setTimeModified(repEo.getModifiedUtc());
      representation.setMaturity(repEo.getMaturity());
      representation.setRevisionIndex(repEo.getRevisionIndex());
      representation.setRevisionName(repEo.getRevision());
      representation.setRevisionFamilyId(repEo.getName());
      representation.setLifecycle(repEo.getPolicy());
      // custom attributes
      PdmNameValueSet pdmNameValueSet = new PdmNameValueSet();
      // Same attribute keys as on products, so storeV6ExportInfo reads TdxWsId and VPLMtyp from
      // both kinds of node in the same way.
      pdmNameValueSet.set("MajorRevision", repEo.getMajorRevision(), "string");
      pdmNameValueSet.set("MinorRevision", repEo.getMinorRevision(), "string");
      pdmNameValueSet.set("VPLMtyp", repEoMappingType, "string");
      pdmNameValueSet.set("TdxWsId", repEo.getId(), "string");
      representation.setCustomAttrs(pdmNameValueSet);
      this.addCustomAttributes(oc, repEo, representation);

      // only for result writer
      representation.setObjectString(repEo.getName() + " " + repEo.getRevision());
      representation.setObjectType(repEoMappingType);
      try {
        // As for products, an empty id or a failure leaves the external id unchanged and is only
        // logged.
        final String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(oc.getTransactionContext(),
            representation);
        if (!StringUtil.isNullOrEmpty(uniqueId)) {
          representation.getUniqueId().setExternalId(uniqueId);
          if (oc.getGeneralSettings().getConversion().isUpdateCLOCInformationFrom3DX()) { 
          }
        }

      } catch (Exception e) {
        LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
      }
    } else {
      LOG.error("Input repEo is null for [" + representation + "][" + context_name + "]");
    }
  }

  /**
   * Fills a product node from its 3DX object; only products receive the 3D part flag and the
   * enterprise item number.
   */
  private void setProductData(OperationContext oc, IEnoviaObject eo, com.caltelix.xci.xpdmxml.Product product, String context_name,
      GetStructureResult.GSObject[] representations, Map<String, IEnoviaObject> eoList) {
    if (eo != null) {
      // addProductToXpdmxml reads this flag right after this call, to copy PnO onto 3D
      // representations.
      product.set3DPart(eo.is3DPart());
      String eoName = eo.getName();
      String eoType = eo.getType();
      product.setMappingType(this.typeMappingHandler.getEnoviaRevisionMappingType(eoType, eoName));

      product.setId(eoName);
      product.setName(eo.getTitle());
      product.setDescription(eo.getDescription());
      product.setOwner(eo.getOwner());
      product.setOrganization(eo.getOrganization());
      product.setProject(eo.getProject());
      product.setTimeCreated(eo.getCreatedUtc());
      product.setTimeModified(eo.getModifiedUtc());
      product.setMaturity(eo.getMaturity());
      product.setRevisionIndex(eo.getRevisionIndex());
      final String eoRevision = eo.getRevision();
      product.setRevisionName(eoRevision);
      product.setRevisionFamilyId(eo.getName());
      product.setLifecycle(eo.getPolicy());
      product.setEnterpriseItemNumber(eo.getEnterpriseItemNumber());
      // custom attributes
      PdmNameValueSet pdmNameValueSet = new PdmNameValueSet();
      pdmNameValueSet.set("MajorRevision", eo.getMajorRevision(), "string");
      pdmNameValueSet.set("MinorRevision", eo.getMinorRevision(), "string");
      pdmNameValueSet.set("VPLMtyp", eoType, "string");
      pdmNameValueSet.set("TdxWsId", eo.getId(), "string");
      product.setCustomAttrs(pdmNameValueSet);
      // Called outside the try below, so an unsupported core mapping propagates up and fails the
      // export.
      this.addCustomAttributes(oc, eo, product);

      // only for result writer
      product.setObjectString(eoName + " " + eoRevision);
      product.setObjectType(eoType);
      try {
        // The result keys the product record in the database; when it is empty, the external id
        // stays as the node created it.
        final String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(oc.getTransactionContext(), product);
        if (!StringUtil.isNullOrEmpty(uniqueId)) {
          product.getUniqueId().setExternalId(uniqueId);
          if (oc.getGeneralSettings().getConversion().isUpdateCLOCInformationFrom3DX()) {
          }
        }

      } catch (Exception e) {
        LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
      }
    } else {
      LOG.error("Input eo is null for [" + product + "][" + context_name + "]");
    }
  }

  /*
   * Add custom attributes to the corresponding xpdm attribute elements.<br> <br>
   * The copying of the V6 Attribute values is done according to the configured
   * custom attribute mappings.
   */
  protected void addCustomAttributes(OperationContext oc, IEnoviaObject eo, XpdmBaseObject dom) {

    // Does nothing unless the general Enovia settings contain an enabled custom attribute mapping;
    // the caller must already have set the mapping type and the custom attribute set on the node.
    if (oc.getGeneralSettings().getEnovia() != null && oc.getGeneralSettings().getEnovia().getCustomAttributeMapping() != null 
        && oc.getGeneralSettings().getEnovia().getCustomAttributeMapping().isEnabled()) {

      // attribute name to read from the V6 object and its mapping definition
      record AttrMappingInfo(String attrNameToFetch, CustomAttributeType attrDefinition) {
      }

      List<AttrMappingInfo> attrMappingFilter = new ArrayList<>();
      for (Enovia.CustomAttributeMapping.CustomObject mapObject : oc.getGeneralSettings().getEnovia().getCustomAttributeMapping().getCustomObject()) {
        // A mapping entry applies only when its xname equals the node class's simple name (such as
        // "Product" or "Rep3DAggr"), its type equals the 3DX type and its mapping type equals the
        // node's. Only attributes marked for export are taken.
        if (mapObject.getXname().equals(dom.getClass().getSimpleName()) 
            && mapObject.getType().equals(eo.getType()) 
            && mapObject.getMappingtype().equals(dom.getMappingType())) {
          for (CustomAttributeType cat : mapObject.getCustomAttribute()) {
            if (cat.isExport()) {
            if (StringUtil.isNullOrEmpty(cat.getExtensionname())) {
              attrMappingFilter.add(new AttrMappingInfo(cat.getName(), cat));
            } else {
              // A qualified name is built as extension plus dot plus name, so extension "Ext" and
              // name "Weight" read "Ext.Weight".
              String attributeName = cat.getExtensionname() + "." + cat.getName();
              attrMappingFilter.add(new AttrMappingInfo(attributeName, cat));
            }
            }
          }
        }
      }
      // The joined names are used only for the debug line that follows.
      String[] attributeFilter = attrMappingFilter.stream().map(AttrMappingInfo::attrNameToFetch).toArray(String[]::new);

      LOG.debug("exporting custom attributes for {}: {}", eo, String.join(", ", attributeFilter));

      for (AttrMappingInfo attr : attrMappingFilter) {
        String attrName = attr.attrNameToFetch();
        String attrValue = eo.getValue(attrName);
        // The fallback applies only to unqualified names; a qualified name with no value is not
        // retried.
        if (!attrName.contains(".") && attrValue == null) {
          // FALLBACK: try to find the attribute in the enterprise attributes extension
          // if it's not specified with an extension name.
          String attrNameFallback = "EnterpriseAttributes." + attrName;
          attrValue = eo.getValue(attrNameFallback);
          LOG.debug("fallback custom attribute value to [{}] for {} with value: {}", attrNameFallback, attrName, attrValue);
        }
        // A missing value still overwrites the target, using an empty string.
        if (attrValue == null) {
          attrValue = "";
          LOG.debug("empty attribute value exported for custom attribute [{}] on {}", attr.attrDefinition().getName(), dom);
        }

        if (attr.attrDefinition().isCore()) {
          // Core mappings replace one of six base fields; any other xname throws
          // IllegalStateException, which ends the export as FAILED.
          switch (attr.attrDefinition().getXname()) {
            case "ID": dom.setId(attrValue); break;
            case "Name": dom.setName(attrValue); break;
            case "Description": dom.setDescription(attrValue); break;
            case "TimeCreated": dom.setTimeCreated(attrValue); break;
            case "TimeModified": dom.setTimeModified(attrValue); break;
            case "SecurityLevel": dom.setSecurityLevel(attrValue); break;
            default: throw new IllegalStateException("Unsupported core attribute mapping for ["+attr.attrDefinition().getXname()+"]["+attr.attrDefinition().getName()+"] on " + dom);
          }
        } else {
          // Non-core values go into the custom attribute set, typed by the definition.
          dom.getCustomAttrs().set(attr.attrDefinition().getXname(), attrValue,
            attr.attrDefinition().getType().value());
        }
        LOG.debug("exported custom Attribute [{}] to [{}] value [{}] on {}", attr.attrDefinition().getName(), attr.attrDefinition().getXname(), attrValue, dom);
      }
    }
  }  

  /**
   * Hashes the run parameters with MD5 and compares them with the record stored for structureId.
   * For example root "R", level 2, removeExisting true and effectivity off give the material
   * "R_2_1". The with-clean hash uses material built the same way. Exceptions are only logged; if
   * one occurs before the comparison, both flags stay false and no skip happens.
   */
  private void initParams(OperationContext oc) {
    // see if task was run with previous parameters
    try {
      this.paramterHashMatchesLastRun = false;
      String paramterHashMaterial = this.rootObjectId + "_" + this.expandLevel + "_" + (this.removeExisting ? "1" : "0") + (effectivityExport ? "_C1" : "");
      String parameter = HashUtil.generateMd5Hash(paramterHashMaterial);
    
      this.paramterHashMatchesLastRunWithClean = false;

      paramterHashMaterial = this.rootObjectId + "_" + this.expandLevel + "_" + (this.removeExisting ? "1" : "0") + (effectivityExport ? "_C1" : "");

      String parameterWithClean = HashUtil.generateMd5Hash(paramterHashMaterial);

      Parameter.ParameterData knownParameter = null;
      final Parameter parameterAdapter = oc.getTransactionContext().getAdapter().getParameter();
      Parameter.ParameterData[] storedParameters = parameterAdapter.get(new String[] { this.structureId });
      // The adapter returns one slot per key; a null first slot means nothing was stored for this
      // structure yet.
      if ((storedParameters != null) && (storedParameters[0] != null)) {
        knownParameter = storedParameters[0];
        if (!StringUtil.isNullOrEmpty(knownParameter.parameter) && knownParameter.parameter.equals(parameter)) {
          this.paramterHashMatchesLastRun = true;
        }

        if (!StringUtil.isNullOrEmpty(knownParameter.parameterWithClean) && knownParameter.parameterWithClean.equals(parameterWithClean)) {
          this.paramterHashMatchesLastRunWithClean = true;
        }
      }
      if(knownParameter == null) {
          knownParameter = new Parameter.ParameterData(this.structureId);
      }

      // write data back if it changed
      if (!this.paramterHashMatchesLastRun || !this.paramterHashMatchesLastRunWithClean) {
          knownParameter.parameter = parameter;
          knownParameter.parameterWithClean = parameterWithClean;
          parameterAdapter.persist(new Parameter.ParameterData[] { knownParameter });
      }
    } catch (Exception e) {
      LOG.error("" + e.getMessage(), e);
    }
  }

  /**
   * Adds the path of the written report log and a completion flag to the common status.
   */
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
    private File logReportFile;
    /**
     * Set only on the skip path, when a SKIPABLE operation exists for the entry point.
     */
    private boolean bProcessComplete;

    public ServiceStatus(Activity activity, String name, OperationContext oc, Report report) {
      super(activity, name, oc, report);
    }

    /**
     * Exposed as an XML element through JAXB, so serialized status results include the log report
     * path.
     */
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
   * The only exception type that exportDesignFrom3DExp lets out; other failures are wrapped as its
   * cause.
   */
  public static class ExportDesignFrom3DExpException extends XciException {
    public ExportDesignFrom3DExpException(String string) {
      super(string);
    }

    public ExportDesignFrom3DExpException(String message, Throwable cause) {
      super(message, cause);
    }
  }


}
