/*
 * Exports a product structure from a remote PDM system through a connector into the structure
 * store, producing a metadata.xml model plus downloaded files and a log report.
 * exportDesignFrom3DExp drives the run: initParams compares parameter hashes, maySkip may end the
 * run early, then the structure tree is fetched, optionally state-checked, turned into an XpdmXml
 * model, optionally enriched with effectivities, given its files and written out. The model is
 * built by a depth-first walk in which handleInstances and addProductToXpdmxml create nodes and
 * the set*Data helpers and addCustomAttributes fill them. initParams must run before maySkip,
 * because it sets the two hash-match flags that maySkip reads. Status, warnings, result and the
 * report file travel on the ServiceStatus held in state.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.ListUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.GetStructureResult;
import com.caltelix.xci.connector.LocationOfControlEnum;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchEffectivityExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchEffectivityExportTaskResult;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.enovia.EnoviaGetStructure;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.ExportException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.UniqueID;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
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
 * Inputs are copied once from ServiceParameters in the constructor; exportDesignFrom3DExp performs
 * the export and reports through the ServiceStatus kept in state, which getStatus also returns.
 */
public class ExportDesignFrom3DExp implements XciService<String> {
  private static final Logger LOG = LogManager.getLogger(ExportDesignFrom3DExp.class);

  /**
   * Store rooted at the administration's persistent directory; getInStoreFile(structureId) gives
   * the per-structure folder that receives metadata.xml, its archive copy, downloads, converter
   * output and the log report.
   */
  private final StructureStore store;
  /**
   * Carries status, warnings, result and log report file; its operation context is used throughout
   * the run and closed by the try-with-resources in exportDesignFrom3DExp.
   */
  private final ServiceStatus state;
  private final Report report;
  /**
   * When true, the skip check is bypassed entirely and the flag is also handed to ExportFileUtil
   * when file downloads are collected.
   */
  private final boolean isForce;
  /**
   * Key for the store folder, the stored parameter hashes, the operations looked up on skip and
   * the report file name.
   */
  private final String structureId;
  /**
   * Root of the structure expansion; it is also part of the parameter hash, so exporting a
   * different root never counts as a repeat run.
   */
  private final String rootObjectId;
  private final I3DXConnector connector;
  /**
   * Depth passed to getStructure; being part of the hash, a changed level defeats any skip.
   */
  private int expandLevel;
  /**
   * Triggers addEffectivityInfo and adds the "_C1" suffix to the parameter hash, so toggling it
   * also defeats a skip.
   */
  private boolean effectivityExport;
  /**
   * Read only in initParams, where it contributes "1" or "0" to the hash.
   */
  private boolean removeExisting;
  /**
   * Passed through to the effectivity converter, the structure-file export and the file downloads.
   */
  private String jobId;

  /**
   * Customization instance that supplies the mapping types for products, product instances,
   * representations and representation instances.
   */
  private final CustomTypeMapping typeMappingHandler = Customization.get().getCustInstance(CustomTypeMapping.class);

  @Override
  public XciServiceStatus<String> getStatus() {
    return state;
  }

  /**
   * Set by initParams when the stored parameter hash for this structure equals the current one;
   * maySkip needs it under the ALLOW policy.
   */
  private boolean paramterHashMatchesLastRun = false;
  /**
   * Counterpart used by maySkip under the ENFORCE policy, compared against the stored "with clean"
   * hash.
   */
  private boolean paramterHashMatchesLastRunWithClean = false;

  /**
   * The status is created first because the store's persistent directory is read from its
   * context's admin settings.
   */
  public ExportDesignFrom3DExp(ServiceParameters parameters) {
    state = new ServiceStatus(Activity.EXPORT_DESIGN_FROM_3DX,
                              parameters.structureId,
                              parameters.parentOperationCtx,
                              parameters.report);
    store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
    structureId = parameters.structureId;
    report = parameters.report;
    connector = parameters.connector;
    rootObjectId = parameters.rootObjectId;
    expandLevel = parameters.expandLevel;
    isForce = parameters.isForce;
    effectivityExport = parameters.effectivityExport;
    removeExisting = parameters.removeExisting;
    jobId = parameters.jobId;
  }

  /**
   * Plain holder with public fields; the caller fills them before constructing the service, and
   * unset booleans and ints keep Java defaults (false, 0).
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {
    public boolean isForce;
    public String structureId;
    public String rootObjectId;
    public I3DXConnector connector;
    public int expandLevel;
    public boolean effectivityExport;
    public boolean removeExisting;
    public String jobId;

    /**
     * rootObjectId and connector start as null, so a caller that never sets them reaches the
     * parameter validation and fails there.
     */
    public ServiceParameters() {
      report = null;
      rootObjectId = null;
      connector = null;
    }
  }

  /**
   * Decides whether the export can be skipped under the context's skip policy: ALLOW needs a
   * matching parameter hash, a usable metadata.xml for the structure and no related change on the
   * connector side; ENFORCE needs a matching "with clean" hash and no related change, without the
   * file check; any other policy never skips.
   */
  private boolean maySkip() {
    switch (state.getContext().maySkip()) {
      case ALLOW:
        if (!paramterHashMatchesLastRun) {
          return false;
        }

        // Checked before the connector query, so a failed file check returns false without
        // contacting the remote side.
        boolean checkXpdmXmlFile = ServiceUtil.checkXpdmXmlFile("metadata.xml", store, structureId, LOG);
        LOG.debug("checkXpdmXmlFile [" + checkXpdmXmlFile + "]");
        if (!checkXpdmXmlFile) {
          return false;
        }

        if (ServiceUtil.operationRelatedChangedV6(connector, state.getContext(), LOG)) {
          return false;
        }
        return true;
      case ENFORCE:
        if (!paramterHashMatchesLastRunWithClean) {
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
   * Runs the steps in a fixed order: hashes, optional skip, validation, store preparation,
   * structure fetch, optional state filter, model build, optional effectivity, optional
   * structure-file export, file handling, related-info storage, optional removal of file-less
   * representations, metadata write and report. Any exception, including those thrown here on
   * purpose, is caught at the end, recorded as FAILED and rethrown wrapped.
   */
  public ServiceStatus exportDesignFrom3DExp() throws ExportDesignFrom3DExpException {
    // The context is closed when the method leaves, whether it returns normally, returns after a
    // skip, or throws.
    try (OperationContext context = state.getContext();) {
      // Must come before maySkip: it computes both hashes, sets both match flags and persists new
      // hashes when either differs.
      initParams(context);

      // isForce short-circuits the condition, so maySkip and its connector query run only for
      // non-forced exports.
      if ((!isForce) && maySkip()) {
        // A skipped run is marked process complete only when some operation recorded for this
        // structure has the SKIPABLE activity; otherwise the flag keeps its default false.
        Operation.OperationData[] operations = context.getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(structureId);
        if ((null != operations) && (operations.length > 0)) {
          for (Operation.OperationData operation : operations) {
            // An activity string that is not an Activity constant makes valueOf throw, and the
            // outer catch then turns the skip into a FAILED status.
            if (Activity.SKIPABLE.equals(Activity.valueOf(operation.activity))) {
              state.setProcessComplete(true);
              break;
            }
          }
        }
        // A skipped run still returns the aggregated operation information as its result, like a
        // successful one.
        state.setResult(context.getAggregatedOperationInformation());
        state.setStatus(Status.SKIPPED);
        return state;
      }

      context.setStatus(Status.RUNNING);

      // Structure id, root id and connector are all required; the check runs after the skip
      // decision, so a skippable run is not validated here.
      if (StringUtil.isNullOrEmpty(structureId) ||
          StringUtil.isNullOrEmpty(rootObjectId) ||
          (null == connector)) {
        String message = "invalid parameters [" +
                         structureId + "]" +
                         "[" + rootObjectId + "]" +
                         "[" + connector + "]" +
                         " for " + context.getActivity();
        state.getWarnings().add(message);
        // The outer catch afterwards sets the status to FAILED and wraps this exception, adding
        // the "Failed to transfer design" prefix to the message.
        state.setStatus(Status.FAILED_INVALID_PARAMETERS);
        throw new ExportDesignFrom3DExpException(message);
      }

      // Runs before the directory check and before anything is written for this structure in the
      // store.
      store.createEmpty(structureId);

      // make sure the in-store directory exists
      File inStoreFile = store.getInStoreFile(structureId);
      if (!inStoreFile.exists()) {
        inStoreFile.mkdirs();
      }

      EnoviaGetStructure enoviaGetStructure = new EnoviaGetStructure(connector);
      // The result supplies the GSObject tree starting at the root and eoList, the map from id to
      // remote object that every later step reads.
      GetStructureResult result = enoviaGetStructure.getStructure(rootObjectId, expandLevel, true);

      // The filter is read only when both the settings block and its state filter entry exist;
      // otherwise no state check takes place.
      ExportWithStateFilterType stateFilter = null;
      if ((null != context.getGeneralSettings().getEnovia()) &&
          (null != context.getGeneralSettings().getEnovia().getExportWithStateFilter())) {
        stateFilter = context.getGeneralSettings().getEnovia().getExportWithStateFilter();
      }
      if ((null != stateFilter) && (stateFilter.isEnabled())) {
        String exportWithStateFilterValue = stateFilter.getValue();
        // An enabled filter without a value is treated as a configuration error and stops the
        // export before any model is built.
        if (StringUtil.isNullOrEmpty(exportWithStateFilterValue)) {
          throw new ExportDesignFrom3DExpException("Enovia->ExportWithStateFilter settings invalid");
        }

        // Every failing design object is collected before throwing, so one error message lists all
        // offending revisions rather than only the first.
        List<String> wrongObjects = new ArrayList<String>();
        Map<String, IEnoviaObject> map = result.getEoList();
        IEnoviaDefaults defaults = Connector.getDefaults();
        for (IEnoviaObject eo : map.values()) {
          if (null == eo) {
            continue;
          }
          String type = eo.getType();
          // Only subtypes of the default design object type are checked; objects of every other
          // type skip the state check.
          if (!connector.isSubType(type, defaults.getDesignObjectType())) {
            continue;
          }
          try {
            // check3dxStates reports a failed check by throwing ExportException; returning
            // normally means the object passed.
            ExportUtil.check3dxStates(LOG, eo, exportWithStateFilterValue);
            LOG.debug(eo.toDisplayString() +
                      " passed the export state check.");
          } catch (ExportException ee) {
            String exportValue = eo.toDisplayString();
            wrongObjects.add(exportValue);
            LOG.error("state check failed for " + exportValue);
          }
        }

        if (!wrongObjects.isEmpty()) {
          String errMessage = "State check failed for the following revisions: " + ListUtil.toString(wrongObjects);
          LOG.error(errMessage);
          throw new ExportDesignFrom3DExpException(errMessage);
        }
      }

      // Read from the static admin settings rather than from the context; the same name is used
      // for revision family ids, location of control and the document map.
      String mappingContextName = Settings.admin().getEnovia().getMappingContextName();

      // Build the XPDM XML
      XpdmXml xpdmXml = buildXpdmXmlFromStructureResult(context, result, mappingContextName);
      // Effectivity is added after the model is complete, because it resolves instancing products
      // by id inside xpdmXml.
      if (effectivityExport) {
        addEffectivityInfo(context, inStoreFile, xpdmXml);
      }

      // Export structure files
      Administration.DwcProductStructureExport dwcProductStructureExport = context.getAdminSettings().getAdministration().getDwcProductStructureExport();
      // Runs on the model as built so far, before file handling and before representations without
      // files are removed.
      if ((null != dwcProductStructureExport) &&
          dwcProductStructureExport.isEnabled()) {
        DwcProductStructureExportUtil.exportStructureFiles(xpdmXml, context, LOG, structureId, inStoreFile, report, jobId);
      }

      // eoList is passed on so the file support can resolve model nodes back to remote objects and
      // their physical ids.
      handleFilesForXpdmXml(xpdmXml, result.getEoList(), mappingContextName, context);

      // Store
      if (null != xpdmXml) {
        ServiceUtil.storeRelatedInfo(context, xpdmXml, LOG);
      }

      // Representations without a file are removed when the admin flag asks for it or when
      // V6-to-V5 postprocessing is configured; this happens before metadata.xml is written, so the
      // file reflects the removal.
      if ((state.getContext().getAdminSettings().getAdministration().isSkipRepWithoutFile()) ||
          ((null != state.getContext().getAdminSettings().getCOMReconV5()) &&
           (null != state.getContext().getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing()))) {
        ServiceUtil.removeRepsWithoutFile(xpdmXml, context, LOG, report);
      }

      // Generate metadata xml
      if (null != xpdmXml) {
        // This is the metadata.xml that maySkip checks on the next run; it is written into the
        // same in-store folder that inStoreFile points to.
        File xmlFile = new File(store.getInStoreFile(structureId), "metadata.xml");
        new XpdmXmlWriter2().write(xpdmXml, xmlFile);
        // The archive name is derived by cutting the extension: "metadata.xml" becomes "metadata",
        // then ".export.xml" is appended, giving "metadata.export.xml".
        File copyXmlFile = new File(inStoreFile, "metadata.xml".substring(0, "metadata.xml".lastIndexOf('.')) + ".export.xml");
        // A failed copy is only logged and does not fail the export; REPLACE_EXISTING lets a later
        // run overwrite the previous archive copy.
        try {
          Files.copy(xmlFile.toPath(),
                     copyXmlFile.toPath(),
                     StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
          LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after 3DX export from [{}] to [{}]: {}",
                                             xmlFile.getAbsolutePath(),
                                             copyXmlFile.getAbsolutePath(),
                                             e.getMessage());
        }
      }

      // The structure dump walks the whole tree, so it is built only when debug logging is
      // enabled.
      if ((null != report) && (LOG.isDebugEnabled())) {
        String dump = result.getRootObject().structureDump(result.getEoList());
        LOG.debug(dump);
      }

      final int FILE_NAME_MAX_LENGTH = 120;
      // Slashes become dashes before the name is made file-safe and cut to 120 characters; for
      // example id "A/B" is passed on as "A-B" and the report becomes "A-B.log".
      String reportName = StringUtil.getValidInvariantFileName(structureId.replace('/', '-'), FILE_NAME_MAX_LENGTH);
      // The report file is written next to metadata.xml and published on the status for callers.
      File logReport = report.writeReportToFile(store.getInStoreFile(structureId), reportName + ".log");
      state.setLogReportFile(logReport);

      state.setResult(context.getAggregatedOperationInformation());
      state.setStatus(Status.SUCCESS);
    } catch (Exception e) {
      String message = "Failed to transfer design: [" + structureId + "][" + rootObjectId + "]: " + e.getMessage();
      state.getWarnings().add(message);
      state.setStatus(Status.FAILED);
      throw new ExportDesignFrom3DExpException(message, e);
    }

    return state;
  }

  /**
   * Finds products whose children carry effectivities, gathers them together with every instance
   * they own and each instanced child product, sends these as parallel arrays to the batch
   * converter, then reads the converter's result file from the in-store folder and applies the
   * effectivities to the model; nothing is sent when no qualifying instance exists.
   */
  private void addEffectivityInfo(OperationContext context, File inStoreFile, XpdmXml xpdmXml) throws XciException {
    LOG.debug("addEffectivityInfo start");
    try {
      List<Product> productsWithEff = new ArrayList<>();
      final List<Product> allProducts = xpdmXml.getAll(Product.class);
      final List<ProductInst> allProductInsts = xpdmXml.getAll(ProductInst.class);

      for (Product product : allProducts) {
        // One connector call per product in the model, so the cost grows with the structure's
        // size.
        if (connector.hasChildEffectivities(product.getInternalId())) {
          productsWithEff.add(product);
        }
      }

      // Both maps are keyed by internal id, so products and instances reached from several parents
      // are sent once; containsKey keeps the first object stored.
      Map<String, Product> referenceMap = new HashMap<>();
      Map<String, ProductInst> instanceMap = new HashMap<>();
      for (Product product : productsWithEff) {
        if (!referenceMap.containsKey(product.getInternalId())) {
          referenceMap.put(product.getInternalId(), product);
        }

        for (ProductInst productInst : allProductInsts) {
          if (product.getInternalId().equals(productInst.getOwned())) {
            // The child product is looked up by the instance's instancing id and added as a
            // reference too, so the input covers both ends of every instance sent.
            final Product instancingProduct = xpdmXml.get(Product.class, productInst.getInstancing());

            if (!referenceMap.containsKey(instancingProduct.getInternalId())) {
              referenceMap.put(instancingProduct.getInternalId(), instancingProduct);
            }
            if (!instanceMap.containsKey(productInst.getInternalId())) {
              instanceMap.put(productInst.getInternalId(), productInst);
            }
          }
        }
      }

      // Products that have child effectivities but own no instance in the model add nothing to
      // instanceMap, so the converter is not called when that holds for all of them.
      if (!instanceMap.isEmpty()) {
        TSI3DXBatchEffectivityExportTaskInput batchEffectivityExportTaskInput = new TSI3DXBatchEffectivityExportTaskInput();
        // The reference arrays are parallel: index i in each describes the same product, in the
        // iteration order of the map's key set.
        batchEffectivityExportTaskInput.referenceKey = new String[referenceMap.size()];
        batchEffectivityExportTaskInput.referenceId = new String[referenceMap.size()];
        batchEffectivityExportTaskInput.referenceVersion = new String[referenceMap.size()];
        batchEffectivityExportTaskInput.referenceMinorrevision = new String[referenceMap.size()];
        batchEffectivityExportTaskInput.referenceType = new String[referenceMap.size()];

        batchEffectivityExportTaskInput.instanceKey = new String[instanceMap.size()];
        batchEffectivityExportTaskInput.instanceId = new String[instanceMap.size()];
        batchEffectivityExportTaskInput.instanceOwned = new String[instanceMap.size()];
        batchEffectivityExportTaskInput.instanceInstancing = new String[instanceMap.size()];

        int i = 0;
        for (String key : referenceMap.keySet()) {
          Product product = referenceMap.get(key);
          batchEffectivityExportTaskInput.referenceKey[i] = product.getInternalId();
          batchEffectivityExportTaskInput.referenceId[i] = product.getId();
          // Major revision, minor revision and type come from the custom attributes setProductData
          // stored under MajorRevision, MinorRevision and VPLMtyp.
          batchEffectivityExportTaskInput.referenceVersion[i] = product.getCustomAttrs().getValue("MajorRevision");
          batchEffectivityExportTaskInput.referenceMinorrevision[i] = product.getCustomAttrs().getValue("MinorRevision");
          batchEffectivityExportTaskInput.referenceType[i] = product.getCustomAttrs().getValue("VPLMtyp");
          i++;
        }

        // The index restarts for the instance arrays, which are parallel among themselves in the
        // same way.
        i = 0;
        for (String key : instanceMap.keySet()) {
          ProductInst productInst = instanceMap.get(key);
          batchEffectivityExportTaskInput.instanceKey[i] = productInst.getInternalId();
          batchEffectivityExportTaskInput.instanceId[i] = productInst.getId();
          batchEffectivityExportTaskInput.instanceOwned[i] = productInst.getOwned();
          batchEffectivityExportTaskInput.instanceInstancing[i] = productInst.getInstancing();
          i++;
        }

        List<String> listMessages = new ArrayList<String>();
        // The converter runs against the in-store folder; processBatchResultFile afterwards reads
        // its output from that same folder.
        TSI3DXBatchConverterServerManager.getInstance().effectivityExport(context, inStoreFile.getAbsolutePath(), batchEffectivityExportTaskInput, listMessages, jobId);
        // Converter messages reach the report only when a report exists and at least one message
        // was produced.
        if ((null != report) &&
            (!listMessages.isEmpty())) {
          report.getMessages().addAll(listMessages);
        }

        // Raw maps filled by processBatchResultFile with effectivities per reference and per
        // instance, then consumed by EffectivityUtil.
        HashMap referenceEffectivities = new HashMap<>();
        HashMap instanceEffectivities = new HashMap<>();
        TSI3DXBatchEffectivityExportTaskResult.processBatchResultFile(inStoreFile, referenceEffectivities, instanceEffectivities);

        EffectivityUtil effectivityUtil = new EffectivityUtil(LOG);
        effectivityUtil.handleEffectivities(xpdmXml, referenceEffectivities, instanceEffectivities);
      }
    } finally {
      // Logged in finally, so the end marker appears even when the converter or the result parsing
      // throws.
      LOG.debug("addEffectivityInfo end");
    }
  }

  /**
   * Fetches and attaches the files of the model through ExportFileUtil; the anonymous support
   * object gives it access to eoList, the model and a web-service connector created on first use,
   * which the finally block closes.
   */
  private void handleFilesForXpdmXml(final XpdmXml xpdmXml,
                                     final Map<String, IEnoviaObject> eoList,
                                     final String mappingContextName,
                                     OperationContext context) throws XciException {
    LOG.debug("handleFilesForXpdmXml start");
    final File workDir = store.getInStoreFile(structureId);

    final IExportFileSupport exportFileSupport = new IExportFileSupport() {
      // Created on first use and reused for every download and lookup made during this call.
      private TDXWsConnector tdxWsConnector = null;

      @Override
      public TDXWsConnector getWebServiceConnector() throws EnoviaException {
        if (null == tdxWsConnector) {
          tdxWsConnector = (TDXWsConnector) (Object) Connector.get(Connector.CONN_TYPE.TDX_WS_REST);
        }

        return tdxWsConnector;
      }

      @Override
      public FileCacheParams getFileCacheParams(String fileDownloadFromKey) {
        IEnoviaObject document = eoList.get(fileDownloadFromKey);
        FileCacheParams fileCacheParams = new FileCacheParams();
        fileCacheParams.actName = document.getName();
        fileCacheParams.actVersion = document.getMajorRevision();
        fileCacheParams.actType = document.getType();
        fileCacheParams.actModified = document.getModifiedUtc();
        return fileCacheParams;
      }

      @Override
      public boolean hasDocuments(String objectId) {
        try {
          return 0 < connector.numberOfAttachedDocuments(objectId);
        } catch (Exception e) {
          return false;
        }
      }

      @Override
      @SuppressWarnings("unused")
      public IEnoviaObject getDocument(String documentId,
                                       String name,
                                       String majorRevision,
                                       String minorRevision) {
        return null;
      }

      @Override
      public File downloadAssemblyFile(String physicalId) {
        try {
          return getWebServiceConnector().downloadXcadProductAuthoringFile(workDir, physicalId);
        } catch (Exception e) {
          LOG.atError()
             .withThrowable(e)
             .log("failed to download POWER'BY Assembly: {}", e.getMessage());
          return null;
        }
      }

      @Override
      public File downloadPartFile(String physicalId) {
        try {
          return getWebServiceConnector().downloadXcadPartAuthoringFile(workDir, physicalId);
        } catch (Exception e) {
          LOG.atError()
             .withThrowable(e)
             .log("failed to download POWER'BY Part: {}", e.getMessage());
          return null;
        }
      }

      @Override
      public File downloadDrawingFile(String physicalId) {
        try {
          return getWebServiceConnector().downloadXcadDrawingAuthoringFile(workDir, physicalId);
        } catch (Exception e) {
          LOG.atError()
             .withThrowable(e)
             .log("failed to download POWER'BY Drawing: {}", e.getMessage());
          return null;
        }
      }

      @Override
      public String getPowerbyPartId(Rep3D rep3D) throws XciException {
        if (rep3D instanceof Rep3DAggr) {
          Product product = xpdmXml.get(Product.class, ((Rep3DAggr) rep3D).getOwned());
          if (null != product) {
            IEnoviaObject productEo = eoList.get(product.getInternalId());
            if ((null != productEo) &&
                (getWebServiceConnector().isPowerbyPart(productEo.getPhysicalId()))) {
              return productEo.getPhysicalId();
            }
          }
        }
        return null;
      }

      @Override
      public String getPowerbyDrawingId(Drawing drawing) throws XciException {
        IEnoviaObject drawingEo = eoList.get(drawing.getInternalId());
        if ((null != drawingEo) &&
            (getWebServiceConnector().isPowerbyDrawing(drawingEo.getPhysicalId()))) {
          return drawingEo.getPhysicalId();
        }
        return null;
      }

      @Override
      public String getRestAssemblyFileId(Product product) throws XciException {
        IEnoviaObject productEo = eoList.get(product.getInternalId());
        if (null != productEo) {
          return productEo.getPhysicalId();
        }
        return null;
      }

    };

    try {
      // Steps run in a fixed order: downloads are collected, fetched in two passes, then the file,
      // format and document maps are built from the results, and the info header is updated last.
      ExportFileUtil exportFileUtil = new ExportFileUtil(xpdmXml, context, workDir, report, connector);

      exportFileUtil.getFileDownloads(isForce, exportFileSupport);
      exportFileUtil.doDownload(structureId, jobId);
      exportFileUtil.doDownloadRest(exportFileSupport);
      exportFileUtil.handleFileMap(exportFileSupport);
      exportFileUtil.handleFormatMap(exportFileSupport);
      exportFileUtil.handleDocumentMapCreate(exportFileSupport, mappingContextName);
      exportFileUtil.updateInfoHeader();
    } finally {
      // getWebServiceConnector creates a connector when no step needed one, so the close below
      // runs on a connector in every case where creation succeeds; errors while closing are
      // logged, not thrown.
      if (null != exportFileSupport.getWebServiceConnector()) {
        try {
          exportFileSupport.getWebServiceConnector().close();
        } catch (Exception e) {
          LOG.atError()
             .withThrowable(e)
             .log("Error while closing local connector: {}", e.getMessage());
        }
      }
      LOG.debug("handleFilesForXpdmXml end");
    }
  }

  /**
   * The root product is the only root obid added; handleInstances then walks the tree below it
   * depth first, and the same model is returned for the later steps.
   */
  private XpdmXml buildXpdmXmlFromStructureResult(final OperationContext context,
                                                  final GetStructureResult result,
                                                  final String mappingContextName) throws EnoviaException {
    XpdmXml xpdmXml = XpdmXml.newXpdmXml();
    final GetStructureResult.GSObject rootObject = result.getRootObject();
    Product rootXpdmProduct = addProductToXpdmxml(context, rootObject, result.getEoList(), xpdmXml, mappingContextName);
    xpdmXml.getProductStructure().addRootObid(rootXpdmProduct.getInternalId());

    handleInstances(context,
                    rootObject,
                    rootXpdmProduct,
                    result.getEoList(),
                    xpdmXml,
                    mappingContextName);

    return xpdmXml;
  }

  /**
   * Depth-first walk: each non-null child reuses the Product already stored under its id or gets a
   * new one, receives a ProductInst keyed by its instance id unless one exists, and is then walked
   * in turn. A product reached through several instances therefore appears once, with one instance
   * per distinct instance id; its subtree is walked again, but the existence checks stop duplicate
   * nodes.
   */
  private void handleInstances(final OperationContext context,
                               final GetStructureResult.GSObject gsObject,
                               Product product,
                               final Map<String, IEnoviaObject> eoList,
                               XpdmXml xpdmXml,
                               final String mappingContextName) throws EnoviaException {
    GetStructureResult.GSObject[] children = gsObject.getChildren();

    if (null != children) {

      for (GetStructureResult.GSObject child : children) {
        if (null != child) {
          XpdmIdObject xpdmIdObject = null;
          Product childProduct = null;
          xpdmIdObject = xpdmXml.get(child.getId());
          // instanceof is false for null, so a child whose id is not yet in the model always leads
          // to creating its product.
          if (xpdmIdObject instanceof Product) {
            childProduct = (Product) xpdmIdObject;
          } else {
            childProduct = addProductToXpdmxml(context, child, eoList, xpdmXml, mappingContextName);
          }

          String key = child.getInstId();
          xpdmIdObject = xpdmXml.get(key);
          // The check is on the instance id, so two children sharing one instance id produce a
          // single ProductInst.
          if (!(xpdmIdObject instanceof ProductInst)) {
            ProductInst instance = xpdmXml.newXpdmXmlNode(ProductInst.class, key);
            // eoList.get(key) may be null, and then setProductInstData leaves the new instance
            // without data or links.
            setProductInstData(context, product, eoList.get(key), instance, childProduct);
            xpdmXml.getProductStructure().put(instance);
            report.exportProductInst(product, instance, childProduct);
          }

          handleInstances(context,
                          child,
                          childProduct,
                          eoList,
                          xpdmXml,
                          mappingContextName);
        }
      }
    }
  }

  /**
   * Fills an instance from the relationship fields of eo: mapping type from parent and child
   * types, identity, ownership, timestamps, tree order and placement, then custom attributes read
   * as relationship attributes, the owned and instancing links and an external unique id. A null
   * eo leaves the instance untouched.
   */
  private void setProductInstData(final OperationContext context,
                                  final Product parent,
                                  IEnoviaObject eo,
                                  final ProductInst productInst,
                                  final Product product) throws EnoviaException {

    if (null != eo) {

      productInst.setMappingType(typeMappingHandler.getEnoviaRevisionInstMappingType(parent.getObjectType(), product.getObjectType()));

      productInst.setId(eo.getRelationName());
      productInst.setName(eo.getRelationTitle());
      productInst.setDescription(eo.getRelationDescription());
      productInst.setOwner(eo.getRelationOwner());
      productInst.setOrganization(eo.getRelationOrganization());
      productInst.setProject(eo.getRelationProject());
      productInst.setTimeCreated(eo.getRelationCreatedUtc());
      productInst.setTimeModified(eo.getRelationModifiedUtc());
      productInst.setChildOrder(eo.getRelationTreeOrder());
      // Rotation is written as nine space-separated values in index order 0 to 8; for example the
      // array 1,0,0,0,1,0,0,0,1 gives "1 0 0 0 1 0 0 0 1", and an array shorter than nine throws.
      String[] rotation3D = eo.getRelationRotation3D();
      productInst.setRotation3D(rotation3D[0] + " "
                                + rotation3D[1] + " "
                                + rotation3D[2] + " "

                                + rotation3D[3] + " "
                                + rotation3D[4] + " "
                                + rotation3D[5] + " "

                                + rotation3D[6] + " "
                                + rotation3D[7] + " "
                                + rotation3D[8]);
      // Translation is written as three space-separated values, for example 10, 0 and 5 give "10 0
      // 5".
      String[] translation3D = eo.getRelationTranslation3D();
      productInst.setTranslation3D(translation3D[0] + " "
                                   + translation3D[1] + " "
                                   + translation3D[2]);

      // Only VPLMtyp is set here, holding the relationship type; the custom attributes added next
      // go into the same set.
      PdmNameValueSet productInstProperties = new PdmNameValueSet();
      productInstProperties.set("VPLMtyp", eo.getRelationType(), "string");
      productInst.setCustomAttrs(productInstProperties);

      // true makes addCustomAttributes read the values through the relationship lookup instead of
      // the business-object lookup.
      addCustomAttributes(connector, context, eo, productInst,
                          true);

      // The parent product owns the instance and the child product is the one instanced, matching
      // how addEffectivityInfo later reads these links.
      productInst.setOwned(parent.getInternalId());
      productInst.setInstancing(product.getInternalId());

      // The unique id is computed after all fields and links are set; a failure is logged and the
      // instance keeps no external id.
      try {
        String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), productInst, parent, product);
        if (!StringUtil.isNullOrEmpty(uniqueId)) {
          productInst.getUniqueId().setExternalId(uniqueId);
        }
      } catch (Exception e) {
        LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
      }
    }

  }

  /**
   * Creates a Product for the GSObject together with its representations. Non-shareable 3D and
   * drawing representations become aggregates owned by the product; shareable ones become a single
   * Rep3D or Drawing per id plus one instance node for this product. Each representation is
   * handled inside its own try, so a failing one is logged and skipped while the product and the
   * remaining representations stay.
   */
  private Product addProductToXpdmxml(final OperationContext context,
                                      final GetStructureResult.GSObject product,
                                      final Map<String, IEnoviaObject> eoList,
                                      XpdmXml xpdmXml,
                                      final String mappingContextName) throws EnoviaException {
    String key = product.getId();
    Connector.getDefaults();
    Product xpdmProduct = xpdmXml.newXpdmXmlNode(Product.class, key);
    IEnoviaObject productEo = eoList.get(key);
    // A missing remote object leaves the product with only its key; setProductData logs that case.
    setProductData(context, productEo, xpdmProduct, mappingContextName);
    xpdmXml.getProductStructure().put(xpdmProduct);
    report.exportProduct(xpdmProduct);

    GetStructureResult.GSObject[] representations = product.getRepresentations();
    if ((null != representations) && (representations.length > 0)) {
      for (GetStructureResult.GSObject representation : representations) {
        try {
          IEnoviaObject repEo = eoList.get(representation.getId());

          if (representation.is3DRepresentation()) {
            // repEo comes from eoList without a null check; a missing entry throws here and ends
            // in the per-representation catch.
            if (!repEo.isShareable()) {
              Rep3DAggr rep3dAggr = xpdmXml.newXpdmXmlNode(Rep3DAggr.class, representation.getId());
              setRepresentationData(context, productEo, repEo, rep3dAggr, mappingContextName);
              rep3dAggr.setOwned(key);
              xpdmXml.getProductStructure().put(rep3dAggr);
              report.exportRep3DAggr(xpdmProduct, rep3dAggr);
            } else {
              String repKey = representation.getId();
              Rep3D rep3D = null;
              // The shared Rep3D is created only once per id; later products that reference it add
              // just their own Rep3DInst.
              if (null == xpdmXml.get(Rep3D.class, repKey)) {
                rep3D = xpdmXml.newXpdmXmlNode(Rep3D.class, repKey);
                setRepresentationData(context, productEo, repEo, rep3D, mappingContextName);
                xpdmXml.getProductStructure().put(rep3D);
                report.exportRep3D(rep3D);
              } else {
                rep3D = xpdmXml.get(Rep3D.class, repKey);
              }

              // The instance node is keyed by the representation's instance id, separate from the
              // shared object's id.
              Rep3DInst rep3DInst = xpdmXml.newXpdmXmlNode(Rep3DInst.class, representation.getInstId());
              xpdmXml.getProductStructure().put(rep3DInst);
              setRepresentationInstanceData(context, xpdmProduct, eoList.get(representation.getInstId()), rep3DInst, rep3D);
              report.exportRep3DInst(xpdmProduct, rep3DInst, rep3D);
            }
          } else if (representation.isDrawingRepresentation()) {
            // Drawings follow the same split as 3D representations: aggregate when not shareable,
            // shared object plus instance otherwise.
            if (!repEo.isShareable()) {
              DrawingAggr drawingAggr = xpdmXml.newXpdmXmlNode(DrawingAggr.class, representation.getId());
              setRepresentationData(context, productEo, repEo, drawingAggr, mappingContextName);
              drawingAggr.setOwned(key);
              xpdmXml.getProductStructure().put(drawingAggr);
              report.exportDrawingAggr(xpdmProduct, drawingAggr);
            } else {
              String repKey = representation.getId();
              Drawing drawing = null;
              // The shared Drawing is created once per id and reused by every later product that
              // references it.
              if (null == xpdmXml.get(Drawing.class, repKey)) {
                drawing = xpdmXml.newXpdmXmlNode(Drawing.class, repKey);
                setRepresentationData(context, productEo, repEo, drawing, mappingContextName);
                xpdmXml.getProductStructure().put(drawing);
                report.exportDrawing(drawing);
              } else {
                drawing = xpdmXml.get(Drawing.class, repKey);
              }

              DrawingInst drawingInst = xpdmXml.newXpdmXmlNode(DrawingInst.class, representation.getInstId());
              setRepresentationInstanceData(context, xpdmProduct, eoList.get(representation.getInstId()), drawingInst, drawing);
              xpdmXml.getProductStructure().put(drawingInst);
              report.exportDrawingInst(xpdmProduct, drawingInst, drawing);
            }
          }
        } catch (Exception e) {
          // Only logged, so the model can lack a representation without the export failing.
          LOG.error(e.getMessage(), e);
        }
      }
    }

    return xpdmProduct;
  }

  /**
   * Links a representation instance from the product (owned) to the shared file object
   * (instancing) and copies name and timestamps from repEo. repEo is not null-checked here, so a
   * missing instance entry throws, which addProductToXpdmxml's catch logs.
   */
  private void setRepresentationInstanceData(OperationContext context,
                                             final Product product,
                                             final IEnoviaObject repEo,
                                             final XpdmFileInst fileInst,
                                             final XpdmFileObject fileObject) {

    fileInst.setMappingType(typeMappingHandler.getEnoviaDocumentInstMappingType(product.getObjectType(), fileObject.getObjectType()));
    fileInst.setId(repEo.getName());
    fileInst.setTimeCreated(repEo.getCreatedUtc());
    fileInst.setTimeModified(repEo.getModifiedUtc());
    fileInst.setOwned(product.getInternalId());
    fileInst.setInstancing(fileObject.getInternalId());

    // A failed unique id computation is logged and leaves the instance without an external id.
    try {
      String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObjectInstance(context.getTransactionContext(), fileInst, product, fileObject);
      if (!StringUtil.isNullOrEmpty(uniqueId)) {
        fileInst.getUniqueId().setExternalId(uniqueId);
      }
    } catch (Exception e) {
      LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
    }
  }

  /**
   * Copies a representation's fields into a file object, with the mapping type derived from the
   * representation type and the owning product's type; productEo must be non-null whenever repEo
   * is, because its type is read first.
   */
  private void setRepresentationData(final OperationContext context,
                                     final IEnoviaObject productEo,
                                     IEnoviaObject repEo,
                                     final XpdmFileObject fileObject,
                                     final String mappingContextName) throws EnoviaException {
    if (null != repEo) {

      String parentType = productEo.getType();
      String objectType = repEo.getType();
      fileObject.setMappingType(typeMappingHandler.getEnoviaDocumentMappingType(objectType, parentType));

      fileObject.setId(repEo.getName());
      fileObject.setName(repEo.getTitle());
      fileObject.setDescription(repEo.getDescription());
      fileObject.setOwner(repEo.getOwner());
      fileObject.setOrganization(repEo.getOrganization());
      fileObject.setProject(repEo.getProject());
      fileObject.setTimeCreated(repEo.getCreatedUtc());
      fileObject.setTimeModified(repEo.getModifiedUtc());
      fileObject.setMaturity(repEo.getMaturity());
      fileObject.setRevisionIndex(repEo.getRevisionIndex());
      fileObject.setRevisionName(repEo.getRevision());
      // The revision family id is resolved through the connector for the version id within the
      // mapping context.
      fileObject.setRevisionFamilyId(connector.getFamilyRevisionId(repEo.getVersionId(),
                                                                   mappingContextName));
      fileObject.setLifecycle(repEo.getPolicy());

      // These three values are set before addCustomAttributes, which writes into the same
      // attribute set.
      PdmNameValueSet fileObjectProperties = new PdmNameValueSet();
      fileObjectProperties.set("MajorRevision", repEo.getMajorRevision(), "string");
      fileObjectProperties.set("MinorRevision", repEo.getMinorRevision(), "string");
      fileObjectProperties.set("VPLMtyp", objectType, "string");
      fileObject.setCustomAttrs(fileObjectProperties);

      addCustomAttributes(connector, context, repEo, fileObject,
                          false);

      // The object string joins name and revision with a space, for example name "P1" and revision
      // "A" give "P1 A".
      fileObject.setObjectString(repEo.getName() + " " + repEo.getRevision());
      fileObject.setObjectType(objectType);

      try {
        String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), fileObject);
        if (!StringUtil.isNullOrEmpty(uniqueId)) {
          UniqueID uniqueId_ = fileObject.getUniqueId();
          uniqueId_.setExternalId(uniqueId);

          // Location of control is looked up only when an external unique id was produced and the
          // conversion setting asks for the update.
          if (context.getGeneralSettings().getConversion().isUpdateCLOCInformationFrom3DX()) {
            LocationOfControlEnum loc = connector.getMasterForEnoviaId(fileObject.getInternalId(), mappingContextName);
            if (null != loc) {
              uniqueId_.setLocationOfControl(loc.value());
            }
          }
        }
      } catch (Exception e) {
        LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
      }
    } else {
      // A null repEo leaves the node in the model without any data.
      LOG.error("Input repEo is null for [" + fileObject + "][" + mappingContextName + "]");
    }
  }

  /**
   * Fills a product from its remote object the same way setRepresentationData fills a file object,
   * adding the 3D part flag and enterprise item number.
   */
  private void setProductData(final OperationContext context,
                              IEnoviaObject eo,
                              final Product product,
                              final String mappingContextName) throws EnoviaException {
    if (null != eo) {
      product.set3DPart(eo.is3DPart());
      String name = eo.getName();
      String objectType = eo.getType();
      // The mapping type is derived from the object's type and name, and must be set before
      // addCustomAttributes, which matches on it.
      product.setMappingType(typeMappingHandler.getEnoviaRevisionMappingType(objectType, name));

      product.setId(name);
      product.setName(eo.getTitle());
      product.setDescription(eo.getDescription());
      product.setOwner(eo.getOwner());
      product.setOrganization(eo.getOrganization());
      product.setProject(eo.getProject());
      product.setTimeCreated(eo.getCreatedUtc());
      product.setTimeModified(eo.getModifiedUtc());
      product.setMaturity(eo.getMaturity());
      product.setRevisionIndex(eo.getRevisionIndex());
      product.setEnterpriseItemNumber(eo.getEnterpriseItemNumber());
      product.setRevisionName(eo.getRevision());
      // Family id resolved through the connector from the version id, as for representations.
      product.setRevisionFamilyId(connector.getFamilyRevisionId(eo.getVersionId(),
                                                                mappingContextName));
      product.setLifecycle(eo.getPolicy());

      PdmNameValueSet productProperties = new PdmNameValueSet();
      productProperties.set("MajorRevision", eo.getMajorRevision(), "string");
      productProperties.set("MinorRevision", eo.getMinorRevision(), "string");
      productProperties.set("VPLMtyp", objectType, "string");
      product.setCustomAttrs(productProperties);

      addCustomAttributes(connector, context, eo, product,
                          false);

      // Built as name, a space and revision, the same format as for representations.
      product.setObjectString(name + " " + eo.getRevision());
      product.setObjectType(objectType);

      try {
        String uniqueId = UniqueIDGenerationUtil.getUniqueIDFrom3DXObject(context.getTransactionContext(), product);
        if (!StringUtil.isNullOrEmpty(uniqueId)) {
          UniqueID uniqueId_ = product.getUniqueId();
          uniqueId_.setExternalId(uniqueId);

          // The location of control update applies only when a unique id exists and the conversion
          // setting enables it.
          if (context.getGeneralSettings().getConversion().isUpdateCLOCInformationFrom3DX()) {
            LocationOfControlEnum loc = connector.getMasterForEnoviaId(product.getInternalId(), mappingContextName);
            if (null != loc) {
              uniqueId_.setLocationOfControl(loc.value());
            }
          }
        }
      } catch (Exception e) {
        LOG.error("failed to compute UniqueID: " + e.getMessage(), e);
      }
    } else {
      // Without a remote object the product keeps only its key and the log records which node was
      // affected.
      LOG.error("Input eo is null for [" + product + "][" + mappingContextName + "]");
    }

  }

  /**
   * Collects the configured mapping entries for this node's class, object type and mapping type,
   * fetches every exported attribute in one connector call, and writes each value either into a
   * core field or into the custom attribute set. Returns without any connector call when the
   * mapping settings are absent or disabled; with no matching entries the connector is still
   * called, with an empty selection, and nothing is written.
   */
  protected static void addCustomAttributes(final I3DXConnector connector,
                                            final OperationContext context,
                                            final IEnoviaObject eo,
                                            final XpdmBaseObject xpdmObject,
                                            final boolean isRelationship) throws EnoviaException {

    if (null == context.getGeneralSettings().getEnovia()) {
      return;
    }
    if (null == context.getGeneralSettings().getEnovia().getCustomAttributeMapping()) {
      return;
    }
    if (!context.getGeneralSettings().getEnovia().getCustomAttributeMapping().isEnabled()) {
      return;
    }

    List<CustomAttributeType> customAttrs = new ArrayList<CustomAttributeType>();

    for (Enovia.CustomAttributeMapping.CustomObject customObject : context.getGeneralSettings().getEnovia().getCustomAttributeMapping().getCustomObject()) {
      // All three must match: the node class's simple name, for example Product or ProductInst,
      // the remote object's type, and the mapping type already set on xpdmObject, so callers set
      // the mapping type before calling this.
      if (customObject.getXname().equals(xpdmObject.getClass().getSimpleName()) &&
          customObject.getType().equals(eo.getType()) &&
          customObject.getMappingtype().equals(xpdmObject.getMappingType())) {
        for (CustomAttributeType customAttr : customObject.getCustomAttribute()) {
          // Only entries flagged for export are fetched; the others stay configured but are
          // ignored here.
          if (customAttr.isExport()) {
            customAttrs.add(customAttr);
          }
        }
      }
    }

    // Pairs each selector string sent to the connector with its definition, so values can be read
    // back by the same string.
    record AttrMappingInfo(String attrNameToFetch,
                           CustomAttributeType attrDefinition) {
    }
    AttrMappingInfo[] selectables = customAttrs.stream()
                                      .map(customAttr -> {
                                        final String attrNameToFetch;

                                        // Basic attributes are fetched by plain name, others as
                                        // attribute[name] or attribute[extension.name]; for
                                        // example name Weight with extension Ext gives
                                        // attribute[Ext.Weight].
                                        if (customAttr.isBasic()) {
                                          attrNameToFetch = customAttr.getName();
                                        } else if (StringUtil.isNullOrEmpty(customAttr.getExtensionname())) {
                                          attrNameToFetch = "attribute[" + customAttr.getName() + "]";
                                        } else {
                                          attrNameToFetch = "attribute[" + customAttr.getExtensionname() + "." + customAttr.getName() + "]";
                                        }

                                        return new AttrMappingInfo(attrNameToFetch, customAttr);
                                      })
                                      .toArray(AttrMappingInfo[]::new);
    // The joined selection is built only for the debug message; the connector receives the array
    // form.
    String attrSelection = String.join(", ", Arrays.stream(selectables).map(AttrMappingInfo::attrNameToFetch).toArray(String[]::new));
    LOG.debug("exporting custom attributes for {}: {}", eo, attrSelection);

    // The same selector array goes to either lookup; relationship nodes such as product instances
    // use getRelationship.
    IEnoviaObject eoValues = isRelationship ?
        connector.getRelationship(eo.getId(),
                                  Arrays.stream(selectables).map(AttrMappingInfo::attrNameToFetch).toArray(String[]::new)) :
        connector.getBusinessObject(eo.getId(),
                                    Arrays.stream(selectables).map(AttrMappingInfo::attrNameToFetch).toArray(String[]::new));

    if (null != eoValues) {
      for (AttrMappingInfo attr : selectables) {
        String attrNameToFetch = attr.attrNameToFetch();

        String value = eoValues.getValue(attrNameToFetch);

        // without an extension name, take the first attribute of any extension with that name
        if (!attr.attrDefinition().isBasic() &&
            !attrNameToFetch.contains(".") &&
            (null == value)) {
          for (String key : eoValues.getAttributes().keySet()) {
            if (key.matches("attribute\\[.*\\." + attr.attrDefinition().getName() + "\\]")) {
              value = eoValues.getValue(key);
              // The prefix and closing bracket are cut for the log, so key attribute[Ext.Weight]
              // is shown as Ext.Weight.
              LOG.debug("fallback custom attribute value to [{}] for {} with value: {}",
                        key.substring("attribute[".length(), key.length() - 1),
                        attr.attrDefinition().getName(),
                        value);
              break;
            }
          }
        }

        // Missing values are exported as an empty string, so every configured attribute still
        // appears on the node.
        if (null == value) {
          value = "";
          LOG.debug("empty attribute value exported for custom attribute [{}] on {}",
                    attr.attrDefinition().getName(),
                    xpdmObject);
        }

        // Core attributes overwrite fixed fields by xname; EnterpriseItemNumber applies only to
        // Product nodes and is ignored on others. Any other xname throws IllegalStateException,
        // which fails the whole export when raised for a product and only drops the representation
        // when raised inside addProductToXpdmxml's per-representation try.
        if (attr.attrDefinition().isCore()) {
          switch (attr.attrDefinition().getXname()) {
            case "ID":
              xpdmObject.setId(value);
              break;
            case "Name":
              xpdmObject.setName(value);
              break;
            case "Description":
              xpdmObject.setDescription(value);
              break;
            case "TimeCreated":
              xpdmObject.setTimeCreated(value);
              break;
            case "TimeModified":
              xpdmObject.setTimeModified(value);
              break;
            case "SecurityLevel":
              xpdmObject.setSecurityLevel(value);
              break;
            case "EnterpriseItemNumber":
              if (xpdmObject instanceof Product product) {
                product.setEnterpriseItemNumber(value);
              }
              break;
            default:
              throw new IllegalStateException("Unsupported core attribute mapping for [" +
                                              attr.attrDefinition().getXname() + "]" +
                                              "[" + attr.attrDefinition().getName() + "]" +
                                              " on " + xpdmObject);
          }
        } else {
          // Non-core attributes are stored under their xname with the declared type's value as
          // type string.
          xpdmObject.getCustomAttrs().set(attr.attrDefinition().getXname(),
                                          value,
                                          attr.attrDefinition().getType().value());
        }

        LOG.debug("exported custom Attribute [{}] to [{}] value [{}] on {}",
                  attr.attrDefinition().getName(),
                  attr.attrDefinition().getXname(),
                  value,
                  xpdmObject);
      }
    }
  }

  /**
   * Computes MD5 hashes over root id, expand level, removeExisting and effectivity flag, compares
   * them with the hashes stored for structureId and persists new ones whenever either differs.
   * Failures are logged, not rethrown; a failure before the comparison leaves both flags false, so
   * maySkip will not skip.
   */
  private void initParams(OperationContext context) {
    try {
      paramterHashMatchesLastRun = false;
      // For example root "R", level 2, removeExisting true and effectivity on hash the string
      // "R_2_1_C1"; with effectivity off it is "R_2_1".
      String paramterHash = HashUtil.generateMd5Hash(rootObjectId + "_" + expandLevel + "_" + ((removeExisting) ? "1" : "0") + (effectivityExport ? "_C1" : ""));
      paramterHashMatchesLastRunWithClean = false;
      String paramterHashWithClean = HashUtil.generateMd5Hash(rootObjectId + "_" + expandLevel + "_" + ((removeExisting) ? "1" : "0") + (effectivityExport ? "_C1" : ""));

      Parameter.ParameterData paramData = null;
      Parameter parameterTable = context.getTransactionContext().getAdapter().getParameter();
      Parameter.ParameterData[] dbData = parameterTable.get(new String[]{structureId});
      // Only the first row is used; an empty array makes dbData[0] throw, and the catch logs it.
      if ((null != dbData) && (null != dbData[0])) {
        paramData = dbData[0];

        String lastParameter = dbData[0].parameter;
        if ((!StringUtil.isNullOrEmpty(lastParameter)) &&
            (lastParameter.equals(paramterHash))) {
          paramterHashMatchesLastRun = true;
        }
        String lastParameterWithClean = dbData[0].parameterWithClean;
        if ((!StringUtil.isNullOrEmpty(lastParameterWithClean)) &&
            (lastParameterWithClean.equals(paramterHashWithClean))) {
          paramterHashMatchesLastRunWithClean = true;
        }
      }

      if (null == paramData) {
        // A structure without a stored row gets a new one, so the comparison can succeed on its
        // next run.
        paramData = new Parameter.ParameterData(structureId);
      }
      // Hashes are rewritten whenever either differs, so the next run with unchanged parameters
      // matches both.
      if ((!paramterHashMatchesLastRun) ||
          (!paramterHashMatchesLastRunWithClean)) {
        paramData.parameter = paramterHash;
        paramData.parameterWithClean = paramterHashWithClean;
        parameterTable.persist(new Parameter.ParameterData[]{paramData});
      }
    } catch (Exception e) {
      LOG.error("" + e.getMessage(), e);
    }
  }

  /**
   * Adds to the common status the written log report file and the process-complete flag that
   * skipped runs may set.
   */
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
    private File logReportFile;
    private boolean bProcessComplete;

    public ServiceStatus(Activity activity,
                         String structId,
                         OperationContext parentOperationCtx,
                         Report report) {
      super(activity, structId, parentOperationCtx, report);
    }

    /**
     * Exposes the report file as an element when the status is serialized to XML.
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
   * Raised by this service for invalid parameters, bad state filter settings and failed state
   * checks, and as the wrapper for any other failure of a run.
   */
  public static class ExportDesignFrom3DExpException extends XciException {

    private static final long serialVersionUID = -2333394105640940000L;

    public ExportDesignFrom3DExpException(String message) {
      super(message);
    }

    public ExportDesignFrom3DExpException(String message, Throwable e) {
      super(message, e);
    }
  }
}
