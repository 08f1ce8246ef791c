/*
 * Imports a product structure read from an XPDMXML file, with its bulk data files, into the PDM
 * system as one service run, and records status, warnings and report files in a ServiceStatus. The
 * entry method reads the structure and may delta-filter it. It may then wait for a process-wide
 * ticket so that imports sharing product ids do not overlap. Next it validates and converts the
 * structure, optionally as level-by-level subsets built from a TreeItem tree, and finally pushes
 * configuration models and effectivities. Customization hooks wrap the conversion, and the log and
 * XML reports are written into the bulk data directory.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.customization.CustomFunctions;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.table.Product.ProductData;
import com.caltelix.xci.enovia.EnoviaFeatureSupportTester;
import com.caltelix.xci.exceptions.ValidationException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.IXpdmOwned;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.ProductStructure;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;
import com.caltelix.xci.xtgw.xtconversion.XtConverter;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidation;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * One instance serves one run: params are fixed at construction, and state is the single status
 * object that every path of doImportDesignToPdm returns.
 */
public class ImportDesignToPdm implements XciService<String> {
    private static final Logger LOG = LogManager.getLogger(ImportDesignToPdm.class);

    private final ServiceParameters params;
    private final ServiceStatus state;

    public ImportDesignToPdm(ServiceParameters params) {
        this.params = params;
        // The status is built for the IMPORT_PDM activity around the parent operation context.
        // doImportDesignToPdm later holds the context from state.getContext() in a
        // try-with-resources, so it is closed when the run ends.
        this.state = new ServiceStatus(Activity.IMPORT_PDM, this.params.entryPoint, this.params.parentOperationCtx,
                params.report);
    }

    @Override
    public ServiceStatus getStatus() {
        return this.state;
    }

    /**
     * Returns true when the context's skip decision is ALLOW or ENFORCE and false for any other
     * value. The caller ignores the answer when params.isForce is set.
     */
    private boolean maySkip() {
        switch (state.getContext().maySkip()) {
            case ALLOW:
                return true;
            case ENFORCE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Import all structure items as specified in a given XPDMXML.
     */
    public ServiceStatus doImportDesignToPdm() {
        // Every outcome, whether skip, success or failure, is reported through the returned state,
        // never thrown to the caller. The context taken from state is held in try-with-resources,
        // so it is closed however the run ends.
        try {
            try (OperationContext context = state.getContext()) {
                // A skip returns at once with SKIPPED and the aggregated operation information. No
                // input is checked and no report is written.
                if (!params.isForce && maySkip()) {
                    state.setResult(context.getAggregatedOperationInformation());
                    state.setStatus(Status.SKIPPED);
                    return state;
                }
                state.setStatus(Status.RUNNING);

                // Both inputs are checked before any parsing. The exception thrown here is outside
                // the inner try below, so it goes straight to the outer XciException handler,
                // which logs it and calls setStatus with FAILED and the exception.
                if (params.bulkDataDir == null || !params.bulkDataDir.isDirectory() || !params.bulkDataDir.canRead()) {
                    state.getWarnings().add("invalid source directory " + params.bulkDataDir + " for " + state.getContext().getActivity());
                    state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                    throw new ImportPdmException("invalid parameters - bulk data dir not set, or not readable: " + params.bulkDataDir);
                }

                if (params.structureFile == null || !params.structureFile.isFile() || !params.structureFile.canRead()) {
                    state.getWarnings().add("invalid input file " + params.structureFile + " for " + state.getContext().getActivity());
                    state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                    throw new ImportPdmException("invalid parameters - structure file name not set, or not readable: " + params.structureFile);
                }

                // xpdmXml stays null if reading fails; the finally block below then builds the
                // report name from the structure file instead.
                XpdmXml xpdmXml = null;
                String validRootFileName;

                try {
                    try {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("reading XPDMXML from '" + params.structureFile + "'");
                        }

                        // Parser, SAX and IO errors all become an ImportPdmException carrying the
                        // absolute path. The ImportPdmException handler further down wraps it once
                        // more with the prefix "import pdm exception".
                        Document doc = XmlUtil.readXmlDocument(params.structureFile);
                        XpdmXmlReader reader = new XpdmXmlReader();
                        xpdmXml = reader.read(doc);
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        LOG.error("problem while reading '" + params.structureFile + "'", e);
                        throw new ImportPdmException("problem while reading '" + params.structureFile.getAbsolutePath() + "'", e);
                    }

                    if (xpdmXml == null) {
                        LOG.error("no product structure to process");
                        throw new ImportPdmException("no product structure to process");
                    }

                    // A missing PDM session aborts before delta filtering, ticketing or any
                    // customization hook runs.
                    if (context.getPdmSession() == null) {
                        throw new ImportPdmException("no session");
                    }

                    if (!params.bIsDelta)
                        LOG.debug("starting pdm import");
                    else {
                        LOG.debug("starting pdm import with delta");
                        // Delta filtering prunes the in-memory structure before product ids are
                        // collected for queuing, so a delta import only claims the ids of the
                        // products that survive the filter.
                        filterForDelta(xpdmXml);
                    }

                    boolean bQueuingEnabled;
                    long tQueuingTimeout;
                    Administration.ImportPdm importpdmBean = context.getAdminSettings().getAdministration().getImportPdm();

                    // Without an ImportPdm admin bean, queuing is off and the default timeout is
                    // chosen. The timeout is only used when queuing is on.
                    bQueuingEnabled = importpdmBean == null ? false : importpdmBean.isEnableQueuing();
                    tQueuingTimeout = importpdmBean == null ? Administration.ImportPdm.DEFAULT_TIMEOUTQUEUING
                            : importpdmBean.getTimeoutQueuing();

                    // Ticket 0 means no ticket is held. Releasing 0 changes nothing, because
                    // issued tickets start at 1 and release only removes keys that exist.
                    long ticket = 0;

                    if (bQueuingEnabled) {
                        List<String> productIdList = getProductIds(xpdmXml);

                        if (LOG.isDebugEnabled()) {
                            String ids = "";
                            for (String s : productIdList) {
                                ids += " " + s;
                            }
                            LOG.debug("productIdList:" + ids);
                        }

                        // Polls every five seconds until no other running import holds any of
                        // these product ids, or until the timeout passes. On timeout it returns 0
                        // and the import goes ahead unqueued.
                        ticket = getImportTicketForIds(productIdList, tQueuingTimeout);

                        if (ticket == 0) {
                            LOG.warn("ticket timed out, trying import without queuing.");
                        }
                    }

                    // doAfterImportPdm runs in the finally below, so it is called even when
                    // conversion fails. doBeforeImportPdm is outside that try, so a failure there
                    // skips doAfterImportPdm; the ticket is still released.
                    CustomFunctions custFuncs = context.getCustomization().getCustInstance(CustomFunctions.class);
                    try {
                        custFuncs.doBeforeImportPdm(context.getPdmSession(),
                                context.getTransactionContext().getAdapter(),
                                context.getCustomization(),
                                xpdmXml);
                    } catch (Throwable t) {
                        if (bQueuingEnabled) {
                            releaseTicket(ticket);
                        }
                        throw t;
                    }
                    try {

                        // The value of params.bDisableNotModifiedSkip arrives in the isBulkData
                        // position. The structure file's parent directory is passed on to
                        // validation as structureDir.
                        convertAndCreate(context, xpdmXml, params.bulkDataDir.getAbsolutePath(), params.report,
                                params.bDisableNotModifiedSkip,
                                params.structureFile.getParentFile());

                        // update configuration
                        updateConfiguration(context, xpdmXml);

                        // The first root whose unique id has a non-null external id becomes the
                        // context's root object, and later roots are ignored. If no root has one,
                        // the root object is never set. Each root must have a unique id object,
                        // since it is dereferenced.
                        List<Product> products = xpdmXml.getProductStructure().getRoots();
                        for (int i=0; i<products.size(); i++) {
                            String productId = products.get(i).getUniqueId().getExternalId();
                            if (productId != null) {
                                context.setRootObject(productId);
                                break;
                            }
                        }
                    }
                    finally {
                        custFuncs.doAfterImportPdm(context.getPdmSession(),
                                context.getTransactionContext().getAdapter(),
                                context.getCustomization(),
                                xpdmXml);
                        if (bQueuingEnabled) {
                            releaseTicket(ticket);
                        }
                    }
                    // The report is marked successful only when conversion, the configuration
                    // update and the after-hook all finished without throwing.
                    params.report.setSuccess(true);
                } catch (ValidationException e) {
                    // Each failure kind is rewrapped as ImportPdmException with a prefix naming
                    // its kind, so the outer handler always sees an XciException. DBException
                    // messages are taken from its SQL cause.
                    ExceptionFormater.logException(LOG, "validation exception", e);
                    throw new ImportPdmException("validation exception " + e.getMessage(), e);
                } catch (DBException e) {
                    ExceptionFormater.logException(LOG, e.getSQLCause());
                    throw new ImportPdmException("DB exception " + e.getSQLCause().getMessage(), e);
                } catch (ImportPdmException e) {
                    ExceptionFormater.logException(LOG, "import pdm exception", e);
                    throw new ImportPdmException("import pdm exception " + e.getMessage(), e);
                } catch (Throwable e) {
                    ExceptionFormater.logException(LOG, "unhandled exception", e);
                    throw new ImportPdmException("unhandled exception " + e.getMessage(), e);
                } finally {
                    // The report name is computed in finally, so the HTML log report is written
                    // even when the import failed. The external id is stored only when a structure
                    // with a product structure was read.
                    if (xpdmXml != null && xpdmXml.getProductStructure() != null) {
                        String externalId = xpdmXml.getInfoHeaderSourceObjectExternalID();

                        LOG.debug("Storing external root id");

                        // keep the external id of the root object in the service status
                        state.setExternalId(externalId);
                    }

                    String xmlDescription;
                    if (xpdmXml != null) {
                        // params.structureFile is known to be a readable file here, because the
                        // parameter checks threw before this try began.
                        xmlDescription = new XpdmXmlReader().getRootDescribingString(xpdmXml, false);
                    } else {
                        xmlDescription = new XpdmXmlReader().getRootDescribingString(params.structureFile, false);
                    }
                    // Slashes become dashes so the root description can serve as a file name; for
                    // example "Assy/A" gives "Assy-A".
                    validRootFileName = xmlDescription.replace('/', '-');

                    // trim the filename to a max length
                    validRootFileName = StringUtil.getValidInvariantFileName(validRootFileName, 120);

                    File logHtml = params.report.writeReportToFile(params.bulkDataDir, validRootFileName + ".log");

                    state.setLogReportFile(logHtml);
                }

                // Reached only when nothing was thrown, so the XML report exists only for
                // successful runs. Both reports share one base name, with .log and .xml appended.
                File reportXml = params.report.writeXmlReportToFile(params.bulkDataDir, validRootFileName + ".xml", "import");

                state.setXmlReportFile(reportXml);

                // Any warning collected in the context turns the final status from SUCCESS into
                // WARNING.
                if (context.hasWarnings())
                    state.setStatus(Status.WARNING);
                else
                    state.setStatus(Status.SUCCESS);

                // The result is the same aggregated operation information that a skip returns.
                state.setResult(context.getAggregatedOperationInformation());
            }
        } catch (XciException e) {
            LOG.error("import pdm failed - " + e.getMessage());
            state.setStatus(Status.FAILED, e);
        } catch (Throwable e) {
            ExceptionFormater.logException(LOG, "import pdm failed - " + e.getMessage(), e);
            state.setStatus(Status.FAILED, e);
        }

        return state;
    }

    /**
     * Does nothing unless params.bSendConfiguration is set. For each model name in modelItemIdMap,
     * it resolves the PDM revision uid, exports that model's configuration from the 3DX side and
     * imports the exported file into PDM through the two sibling services. It then gathers variant
     * and date effectivities from the structure and sends them in one updateEffectivities call.
     */
    private void updateConfiguration(OperationContext parentOperationCtx, XpdmXml xpdmXml) throws Exception {
        if (params.bSendConfiguration) {
            boolean bSetProdVaries = true;

            // Model transfer is on by default; only the general Pdm.Configuration setting
            // updateModel can turn it off. The effectivity step further down runs either way.
            Pdm.Configuration configurationBean = Settings.general().getPdm() != null ? Settings.general().getPdm().getConfiguration() : null;

            if (configurationBean != null) {
                bSetProdVaries = configurationBean.isUpdateModel();
            }

            if (bSetProdVaries) {
                // export the configuration from 3DX Model and import it to 3DX PDM
                for (String modelName: params.modelItemIdMap.keySet()) {
                    // The map value is compared with Product.getId(), not with the internal id.
                    String configId = params.modelItemIdMap.get(modelName);
                    // store the found 3DX 3DplMfgProduct Uid for replace
                    String importUid = null;

                    if(!StringUtil.isNullOrEmpty(configId)){
                        // Every Product in the document is searched, not only the roots. The first
                        // product whose id matches and whose first database row has a non-empty
                        // revision OBID wins; otherwise the search continues.
                        List<Product> products = xpdmXml.getAll(Product.class);

                        for (Product prod : products) {
                            String prodID = prod.getId();
                            // find the represent root product
                            if (configId.equals(prodID)) {
                                String xciId = prod.getUniqueId().getExternalId();

                                // Only the first row returned for the product's external id is
                                // read.
                                ProductData[] productTab = parentOperationCtx.getTransactionContext().getAdapter().getProduct().get(xciId);
                                ProductData product = productTab[0];

                                if (product != null && !StringUtil.isNullOrEmpty(product.pdmRevisionOBID))
                                {
                                    importUid = product.pdmRevisionOBID;
                                    LOG.debug("Found matching Product [" + prod + "] for [" + configId + "]");
                                    break;
                                }
                            }
                        }
                    }

                    // not import UId -> try to find more otherwise report and abort
                    if (StringUtil.isNullOrEmpty(importUid))
                    {
                        // When no product matched, the PDM system is asked for the configuration
                        // object by config id and model name. An empty config id, or no object
                        // with a uid, aborts the whole import with ImportPdmException.
                        if(!StringUtil.isNullOrEmpty(configId)){
                            if (StringUtil.isNullOrEmpty(importUid) && (!StringUtil.isNullOrEmpty(configId)))
                            {
                                IPdmModelObject modelObject = PdmSystem.getInstance().getConfigurationObject(parentOperationCtx.getPdmSession(), configId, modelName);
                                if (modelObject != null) {
                                    importUid = modelObject.getUid();
                                }

                                if (StringUtil.isNullOrEmpty(importUid)) {
                                    String mes = "No PDM Revision found for config ID [" + configId + "].";

                                    LOG.error(mes);

                                    throw new ImportPdmException(mes);
                                }
                            }
                        } else {
                            String mes = "No PDM Revision found for config ID [" + configId + "]";

                            LOG.error(mes);

                            throw new ImportPdmException(mes);
                        }
                    }

                    // get the xci specific 3DX's Model UID by name
                    String modelExportUid = null;
                    // The connector is closed by try-with-resources right after the query, before
                    // any export starts.
                    try (I3DXConnector connector = Connector.get()) {
                        // The model is looked up by name on the 3DX side and accepted only on
                        // exactly one hit. Zero matches and several matches both lead to the "No
                        // V6 Model found" error below.
                        String[] modelExportUids = connector.configurationModelQuery(modelName, (short) 1);
                        if (modelExportUids != null && modelExportUids.length == 1) {
                            modelExportUid = modelExportUids[0];
                        }
                    }

                    if(!StringUtil.isNullOrEmpty(modelExportUid)){
                        // The export service shares this import's report and parent context. Its
                        // warnings are appended to this status before its outcome is checked.
                        ExportConfigurationFrom3DExp.ServiceParameters exportParams = new ExportConfigurationFrom3DExp.ServiceParameters();

                        exportParams.report = params.report;
                        exportParams.structureId = params.entryPoint;
                        // model UId
                        exportParams.modelUid = modelExportUid;

                        exportParams.parentOperationCtx = parentOperationCtx;
                        exportParams.isForce = params.isForce;

                        // run the service
                        ExportConfigurationFrom3DExp exportService = new ExportConfigurationFrom3DExp(exportParams);
                        ExportConfigurationFrom3DExp.ServiceStatus exportStatus = exportService.exportConfigurationFrom3DExp();
                        exportStatus.appendWarningInfo(this.state.getWarnings());

                        // A failed export aborts with its detail exception as the cause. A
                        // successful export must also have produced an existing file, or the
                        // import fails as well.
                        if(!exportStatus.getStatus().isSuccessful()) {
                            Throwable warn = exportStatus.getDetail();

                            throw new ImportPdmException("Failed to export configuration structure from 3DExp. " + (warn != null ? warn.getMessage() : ""), warn);
                        }
                        else{
                            File exportFile = exportStatus.getExportConfigurationFile();

                            if (exportFile != null && exportFile.exists()) {
                                // The import service receives the exported file and the revision
                                // uid resolved above as importUid.
                                ImportConfigurationToPdm.ServiceParameters importParams = new ImportConfigurationToPdm.ServiceParameters();

                                importParams.report = params.report;
                                importParams.structureId = params.entryPoint;
                                importParams.configurationFile = exportFile;

                                importParams.parentOperationCtx = parentOperationCtx;
                                importParams.isForce = params.isForce;
                                // revision Uid
                                importParams.importUid = importUid;

                                // run import service
                                ImportConfigurationToPdm importService = new ImportConfigurationToPdm(importParams);
                                // A failed configuration import aborts with its detail as the
                                // cause; its warnings have already been appended to this status.
                                ImportConfigurationToPdm.ServiceStatus importStatus = importService.importConfigurationToPdm();
                                importStatus.appendWarningInfo(this.state.getWarnings());

                                if(!importStatus.getStatus().isSuccessful()) {
                                    Throwable warn = importStatus.getDetail();

                                    throw new ImportPdmException("Failed to import configuration structure to PDM. " + (warn != null ? warn.getMessage() : ""), warn);
                                }
                            }
                            else {
                                throw new ImportPdmException("export configuration result [" + (exportFile != null ? exportFile.getAbsolutePath() : "") + "] not found");
                            }
                        }
                    }
                    else {
                        String message = "No V6 Model found for Model Name[" + modelName + "]";

                        LOG.error(message);

                        throw new ImportPdmException(message);
                    }
                }
            }

            // set the Variants and DateConditions
            Map<String, XpdmXmlVariant[]> variantsToSet = new HashMap<String, XpdmXmlVariant[]>();
            // Both maps are keyed by the instance path strings that
            // extractEffectivitiesFromXpdmxmlRecursive builds. modelObjectsToSet holds the PDM
            // objects of the roots.
            Map<String, EvolutionDateCondition[]> datesToSet = new HashMap<String, EvolutionDateCondition[]>();
            List<IPdmModelObject> modelObjectsToSet = new ArrayList<IPdmModelObject>();

            // build the list of variants and datecondtions
            extractEffectivitiesFromXpdmxml(parentOperationCtx, xpdmXml, modelObjectsToSet, variantsToSet, datesToSet);

            // if there is at least one effectivity to set, delegate it to the ISystemImplementation
            if (!variantsToSet.isEmpty() || !datesToSet.isEmpty()) {
                // The PDM call is skipped when the structure carries no variants and no date
                // conditions. The logged counts are numbers of instance paths, not of single
                // conditions.
                PdmSystem.getInstance().updateEffectivities(parentOperationCtx.getPdmSession(), modelObjectsToSet, variantsToSet, params.modelItemIdMap, datesToSet);

                String mes = "Created/Updated [" + variantsToSet.size() + "] Variants and [" + datesToSet.size() + "] DateConditions.";

                LOG.info(mes);

                params.report.getMessages().add(mes);
            }
        }
    }

    /**
     * Seeds the recursive walk from each root. A root without a database row is skipped silently,
     * while a row whose revision OBID yields no PDM model object aborts with ImportPdmException.
     */
    private void extractEffectivitiesFromXpdmxml(OperationContext context, XpdmXml xpdm,
                                            List<IPdmModelObject> modelObjectsToSet, Map<String, XpdmXmlVariant[]> variantsToSet, Map<String, EvolutionDateCondition[]> datesToSet) throws XciException {

        ProductStructure prdStruct = xpdm.getProductStructure();

        List<Product> prds = prdStruct.getRoots();

        // Only the first database row for the root's external id is consulted.
        for (Product product : prds) {
            ProductData productData = context.getTransactionContext().getAdapter().getProduct().get(product.getUniqueId().getExternalId())[0];

            if(productData != null){
                IPdmModelObject modelobject = context.getPdmSession().getModelObjectProxy(productData.pdmRevisionOBID);

                if (modelobject != null)
                {
                    modelObjectsToSet.add(modelobject);
                }
                else
                {
                    String mes = "model object for Uid [" + productData.pdmRevisionID + "] not found";

                    LOG.error(mes);

                    throw new ImportPdmException(mes);
                }

                // The key prefix has the form pdmPartID---pdmRevisionID and starts every key built
                // below this root.
                String parentXciId = productData.pdmPartID + "---" + productData.pdmRevisionID;

                extractEffectivitiesFromXpdmxmlRecursive(context, xpdm, parentXciId, product, variantsToSet, datesToSet);
            }
        }
    }

    private void extractEffectivitiesFromXpdmxmlRecursive(OperationContext context, XpdmXml xpdm, String parentXciId, Product parent, Map<String, XpdmXmlVariant[]> variantsToSet, Map<String, EvolutionDateCondition[]> datesToSet) {
        List<Product> products = xpdm.getAll(Product.class);

        List<ProductInst> prInsts = xpdm.getAll(ProductInst.class);

        for (ProductInst prInst : prInsts)
        {
            // Only direct children of parent match here; deeper levels are reached through the
            // recursion.
            if(prInst.getOwned() != null && prInst.getOwned().equals(parent.getInternalId())){
                // found a Component instance for the parent

                for (Product product : products)
                {
                    if(prInst.getInstancing() != null && prInst.getInstancing().equals(product.getInternalId())){
                        // found the component
                        ProductData productData = context.getTransactionContext().getAdapter().getProduct().get(product.getUniqueId().getExternalId())[0];
                        if(productData != null){
                            String xciid = parentXciId + "@@@" + prInst.getId() + "@@" + productData.pdmPartID + "---" + productData.pdmRevisionID;

                            // put the variants to the list
                            XpdmXmlVariant[] variants = prInst.getEffectivityVariants();
                            // Only non-empty arrays are stored, so instances without effectivities
                            // add no key. A repeated key replaces the earlier entry.
                            if (variants != null && variants.length > 0){
                                variantsToSet.put(xciid, variants);
                            }

                            // put the dateConditions to the list
                            com.caltelix.xci.xpdmxml.EvolutionDateCondition[] dates = prInst.getEvolutionDateConditions();
                            if(dates != null && dates.length > 0){
                                datesToSet.put(xciid, dates);
                            }

                            extractEffectivitiesFromXpdmxmlRecursive(context, xpdm, xciid, product, variantsToSet, datesToSet);
                        }
                        else{
                            // A component without a database row is only logged, and its subtree
                            // is not visited.
                            LOG.error("no db data for [" + product.getUniqueId().getExternalId() + "]");
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so tickets are shared by every instance in the JVM. All reads and writes happen
     * inside blocks synchronized on the class. ticketMap maps each live ticket to the product ids
     * it claims.
     */
    private static Long ticketId = 0L;
    private static Map<Long, List<String>> ticketMap = new HashMap<Long, List<String>>();

    /**
     * The same scheme is used for per-subset level queuing in convertAndCreate. It is kept in
     * separate state, so a whole-import ticket never clashes with a level ticket.
     */
    private static Long levelTicketId = 0L;
    private static Map<Long, List<String>> levelTicketMap = new HashMap<Long, List<String>>();

    private enum TicketMode {
        GET, RELEASE
    }

    /**
     * GET grants a new ticket only if its ids share nothing with any live ticket, and returns -1
     * on a clash. RELEASE drops the given ticket if it exists and returns 0. Example: while ticket
     * 1 holds [A, B], a request for [B, C] gets -1, but a request for [C] gets ticket 2.
     */
    private long handleTickets(List<String> productIdList, Long ticketToEncash, TicketMode mode) {
        synchronized (ImportDesignToPdm.class) {
            if (mode == TicketMode.GET) {
                for (long ticket : ticketMap.keySet()) {
                    if (!Collections.disjoint(ticketMap.get(ticket), productIdList)) {
                        LOG.debug("Found clash with ticket: " + ticket);
                        return -1;
                    }
                }

                // The counter only grows, so a ticket number is not reused while the process runs,
                // and 0 is never issued.
                ticketId++;
                long newTicketValue = ticketId;
                // The caller's list object itself is stored as the claim, not a copy.
                ticketMap.put(newTicketValue, productIdList);

                return newTicketValue;
            }

            if (mode == TicketMode.RELEASE) {
                if (ticketMap.containsKey(ticketToEncash)) {
                    ticketMap.remove(ticketToEncash);
                }
            }
            return 0;
        }
    }

    /**
     * Retries GET every 5000 ms until it succeeds or until timeout milliseconds have passed since
     * the first try. The do-while makes at least one attempt even for a zero timeout. Example: a
     * timeout of 12000 gives attempts at about 0, 5 and 10 seconds; after the third sleep about 15
     * seconds have passed, so the loop ends and 0 is returned. An interrupt only cuts that sleep
     * short.
     */
    private long getImportTicketForIds(List<String> productIdList, long timeout) {
        long ticket = 0;
        Date date = new Date();
        long t1 = date.getTime();

        do {
            ticket = handleTickets(productIdList, 0L, TicketMode.GET);

            if (ticket <= 0) {
                try {
                    // wait some seconds.
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                    // ignore
                }
            } else {
                return ticket;
            }

            // timeout check
            date = new Date();
        } while (date.getTime() - t1 < timeout);

        // ticket is timed out
        return 0;
    }

    /**
     * The id list is not needed for RELEASE, so null is passed.
     */
    private void releaseTicket(long ticket) {
        handleTickets(null, ticket, TicketMode.RELEASE);
    }

    /**
     * Same logic as handleTickets, applied to levelTicketMap and levelTicketId under the same
     * class lock.
     */
    private long handleLevelTickets(List<String> productIdList, Long ticketToEncash, TicketMode mode) {
        synchronized (ImportDesignToPdm.class) {
            if (mode == TicketMode.GET) {
                for (long ticket : levelTicketMap.keySet()) {
                    if (!Collections.disjoint(levelTicketMap.get(ticket), productIdList)) {
                        LOG.debug("Found clash with ticket: " + ticket);
                        return -1;
                    }
                }

                levelTicketId++;
                long newTicketValue = levelTicketId;
                levelTicketMap.put(newTicketValue, productIdList);

                return newTicketValue;
            }

            if (mode == TicketMode.RELEASE) {
                if (levelTicketMap.containsKey(ticketToEncash)) {
                    levelTicketMap.remove(ticketToEncash);
                }
            }
            return 0;
        }
    }

    /**
     * Same polling as getImportTicketForIds, but against level tickets; 0 again means the wait
     * timed out.
     */
    private long getImportLevelTicketForIds(List<String> productIdList, long timeout) {
        long ticket = 0;
        Date date = new Date();
        long t1 = date.getTime();

        do {
            ticket = handleLevelTickets(productIdList, 0L, TicketMode.GET);

            if (ticket <= 0) {
                try {
                    // wait some seconds.
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                    // ignore
                }
            } else {
                return ticket;
            }

            // timeout check
            date = new Date();
        } while (date.getTime() - t1 < timeout);

        // ticket is timed out
        return 0;
    }

    private void releaseLevelTicket(long ticket) {
        handleLevelTickets(null, ticket, TicketMode.RELEASE);
    }

    /**
     * Collects the distinct non-empty Product.getId() values in first-seen order. The ticket maps
     * compare these ids, so two imports clash exactly when they share one of them.
     */
    private List<String> getProductIds(XpdmXml xpdmXml) {
        List<String> productIdList = new ArrayList<String>();
        List<Product> allProducts = xpdmXml.getProductStructure().getAllProducts();
        for (Product product : allProducts) {
            String productId = product.getId();
            if (!StringUtil.isNullOrEmpty(productId)) {
                // The List.contains check keeps only the first occurrence, and its cost grows
                // quadratically with the number of products.
                if (!productIdList.contains(productId)) {
                    productIdList.add(productId);
                }
            }
        }
        return productIdList;
    }

    /**
     * Strips from the structure every product whose revision family is not found in the product
     * table. It also removes the instances pointing at those products and the representations and
     * drawings they own, then representations and drawings left with no surviving instance, and
     * finally file refs that no remaining object uses. Any failure is logged and rethrown as
     * ImportPdmException, and the task logger brackets the work.
     */
    private void filterForDelta(XpdmXml xpdm) throws ImportPdmException {
        //START: filterForDelta
        Tasklogger.startFunction("filterForDelta");
        try {
            com.caltelix.xci.db.xciDB1.table.Product product = state.getContext().getTransactionContext().getAdapter().getProduct();

            ProductStructure structure = xpdm.getProductStructure();
            // With this flag cleared, the later convert call in convertAndCreate receives false as
            // its first argument, whatever the completion type.
            structure.setRemoveExistingNotProvidedMode(false);

            // collect the products whose revision family does not exist in the database
            List<Product> missingProducts = new ArrayList<Product>();
            for (Product prod : structure.getAllProducts()) {
                // Membership in missingProducts is the one test reused below: an object is dropped
                // when its owner or target resolves to one of these products.
                if(!product.familyIdExists(prod.getRevisionFamilyId())){
                    missingProducts.add(prod);
                }
            }

            //iterate all ProductInst and get the missing ones
            List<ProductInst> prodInstColl = structure.getAllProductInsts();
            List<ProductInst> prodInstToRemove = new ArrayList<ProductInst>();
            for (ProductInst prodInst: prodInstColl) {
                String instanceId = prodInst.getInstancing();
                // Instances with an empty instancing id are dropped too.
                if (StringUtil.isNullOrEmpty(instanceId) || missingProducts.contains(xpdm.get(instanceId)))
                    prodInstToRemove.add(prodInst);
            }

            //iterate all Rep3DInst and get the missing ones
            List<Rep3DInst> rep3DColl = structure.getAllRep3DInsts();
            List<Rep3DInst> rep3DInstRemove = new ArrayList<Rep3DInst>();
            // Rep3DInst objects are judged by their owner, the product they hang on.
            for (Rep3DInst rep3D: rep3DColl) {
                String ownerId = rep3D.getOwned();
                if (StringUtil.isNullOrEmpty(ownerId) || missingProducts.contains(xpdm.get(ownerId)))
                    rep3DInstRemove.add(rep3D);
            }

            //iterate all Rep3DAggr and get the missing ones
            List<Rep3D> rep3DAggrColl = structure.getAllRep3Ds();
            List<Rep3DAggr> rep3DAggrRemove = new ArrayList<Rep3DAggr>();
            List<Rep3D> rep3DsToRemove = new ArrayList<Rep3D>();
            // Aggregated representations are judged by their owner. A plain Rep3D is kept only if
            // at least one instance that is not already marked for removal still instances it.
            for (Rep3D rep3D: rep3DAggrColl) {
                if (rep3D instanceof Rep3DAggr) {
                    String ownerId = ((Rep3DAggr) rep3D).getOwned();
                    if (StringUtil.isNullOrEmpty(ownerId) || missingProducts.contains(xpdm.get(ownerId)))
                        rep3DAggrRemove.add((Rep3DAggr) rep3D);
                } else {
                    //find the inst
                    boolean hasInst = false;
                    for (Rep3DInst rep3DInst: rep3DColl) {
                        String instancingId = rep3DInst.getInstancing();
                        if (!StringUtil.isNullOrEmpty(instancingId) && instancingId.equals(rep3D.getInternalId())) {
                            if (!rep3DInstRemove.contains(rep3DInst)) {
                                hasInst = true;
                            }
                        }
                    }

                    if (!hasInst) {
                        rep3DsToRemove.add(rep3D);
                    }
                }
            }

            //iterate all DrawingInst and get the missing ones
            List<DrawingInst> drawingColl = structure.getAllDrawingInsts();
            List<DrawingInst> drawingInstRemove = new ArrayList<DrawingInst>();
            for (DrawingInst drawing: drawingColl) {
                String ownerId = drawing.getOwned();
                if (StringUtil.isNullOrEmpty(ownerId) || missingProducts.contains(xpdm.get(ownerId)))
                    drawingInstRemove.add(drawing);
            }

            //iterate all DrawingAggr and get the missing ones
            List<Drawing> drawingAggrColl = structure.getAllDrawings();
            List<DrawingAggr> drawingAggrRemove = new ArrayList<DrawingAggr>();
            List<Drawing> drawingsToRemove = new ArrayList<Drawing>();
            // Same rule as for representations: DrawingAggr by owner, and a plain Drawing only
            // while some surviving DrawingInst instances it.
            for (Drawing drawing: drawingAggrColl) {
                if (drawing instanceof DrawingAggr) {
                    String ownerId = ((DrawingAggr) drawing).getOwned();
                    if (StringUtil.isNullOrEmpty(ownerId) || missingProducts.contains(xpdm.get(ownerId)))
                        drawingAggrRemove.add((DrawingAggr) drawing);
                } else {
                    //find the inst
                    boolean hasInst = false;
                    for (DrawingInst drawingInst: drawingColl) {
                        String instancingId = drawingInst.getInstancing();
                        if (!StringUtil.isNullOrEmpty(instancingId) && instancingId.equals(drawing.getInternalId())) {
                            if (!drawingInstRemove.contains(drawingInst)) {
                                hasInst = true;
                            }
                        }
                    }

                    if (!hasInst) {
                        drawingsToRemove.add(drawing);
                    }
                }
            }

            // All removal lists are complete before the first removal here, so every xpdm.get
            // lookup above ran against the unfiltered structure.
            LOG.debug("removing [" + missingProducts.size() + "] Product");
            for (Product ref : missingProducts) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + prodInstToRemove.size() + "] ProductInst");
            for (ProductInst ref : prodInstToRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + rep3DAggrRemove.size() + "] Rep3DAggr");
            for (Rep3DAggr ref : rep3DAggrRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + rep3DInstRemove.size() + "] Rep3DInst");
            for (Rep3DInst ref : rep3DInstRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + rep3DsToRemove.size() + "] Rep3D");
            for (Rep3D ref : rep3DsToRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + drawingAggrRemove.size() + "] DrawingAggr");
            for (DrawingAggr ref : drawingAggrRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + drawingInstRemove.size() + "] DrawingInst");
            for (DrawingInst ref : drawingInstRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            LOG.debug("removing [" + drawingsToRemove.size() + "] Drawing");
            for (Drawing ref : drawingsToRemove) {
                LOG.trace("removing " + ref);
                xpdm.remove(ref);
            }

            // After the removals, a FileRef survives only if some remaining XpdmFileObject returns
            // it from getFileRef.
            Set<FileRef> fileRefsInUse = new HashSet<FileRef>();

            List<XpdmFileObject> fileUsers = xpdm.getAll(XpdmFileObject.class);

            for (XpdmFileObject fileUser : fileUsers) {
                fileRefsInUse.add(fileUser.getFileRef());
            }

            List<FileRef> allFileRefs = xpdm.getAll(FileRef.class);

            LOG.debug("removing [" + (allFileRefs.size() - fileRefsInUse.size()) + "] File");
            for (FileRef fileRef : allFileRefs) {
                if (!fileRefsInUse.contains(fileRef)) {
                    xpdm.remove(fileRef);
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to filter delta data: " + e.getMessage(), e);

            throw new ImportPdmException(e.getMessage(), e);
        } finally {
            Tasklogger.endFunction("filterForDelta");
        }
        //END: filterForDelta
    }

    /**
     * xpdmxml2xtxml is called and creates the XTXML
     */
    private void convertAndCreate(OperationContext context, XpdmXml xpdmXml, String sourceDirName, Report reportIn,
                                  boolean isBulkData, File structureDir) throws ValidationException, ImportPdmException, SQLException {
        // Validates the whole structure, splits it into subsets according to the admin settings
        // and, for each subset, optionally waits for a level ticket, validates again and runs
        // XtConverter. A validation failure throws ValidationException unchanged. Import, PDM and
        // IO errors are rewrapped with the report's fail messages appended.
        Tasklogger.startFunction("ConvertAndCreate");
        // The TempStore lives in the admin temp directory and is closed when this method ends,
        // after every subset has been handled; subset dumps and converter output go there.
        try (TempStore xt = new TempStore(state.getContext().getAdminSettings().getAdministration().getTempDir())) {
            if (!params.bIsDelta) {
                // Template files are attached only on full imports, never in delta mode.
                addTemplateProdcutsIfConfigured(context, xpdmXml, sourceDirName);
            }

            // The WithFiles header entry is compared case-insensitively; any value other than
            // IfModified or No leaves both flags false.
            boolean withFilesIfModified = "IfModified".equalsIgnoreCase(xpdmXml.getInfoHeader().get("WithFiles"));
            boolean noFiles = "No".equalsIgnoreCase(xpdmXml.getInfoHeader().get("WithFiles"));

            // This single validation of the entire structure decides whether anything is imported,
            // and its processed-id list is later passed on to each subset.
            XtValidation xtValidation = new XtValidation();
            XtValidationResult validateResult =
                    xtValidation.validateXpdmObjects(context, xpdmXml, this.state, withFilesIfModified, noFiles, isBulkData,
                            this.params.bOverwriteReleased, structureDir);

            if(LOG.isInfoEnabled()) {
                LOG.info("Validation Result:");
                for(String msg : validateResult.getMessages()) {
                    LOG.info(msg);
                }
            }

            // Results are added to the report before the check, so a failed validation still
            // appears in the written reports.
            reportIn.addValidationResults(validateResult.isOk(),validateResult.getMessages());
            if (!validateResult.isOk()) {
                LOG.info("Validation failed!");
                throw new ValidationException("\n" +
                        "Problems:\n" +
                        validateResult.getFailMessageText() +
                        "\nFull Validation Report:\n" +
                        validateResult.getMessageText());
            }
            LOG.info("Validation OK!");

            XpdmXml[] xpdmXmlSubsets;
            try {
                Administration.ImportPdm importbean = Settings.admin().getAdministration().getImportPdm();
                boolean bLevelSplitUp = importbean == null ? false : importbean.isEnableLevelSplitUp();
                boolean bLevelSetBased = importbean == null ? false : importbean.isEnableLevelSetBased();

                // Multiple revisions of one part number force one-product-per-subset import,
                // split-up on and set-based off, whatever the admin settings say.
                if(validateResult.multipleRevisionsDetected()) {
                    reportIn.getMessages().add("Multiple revisions for same partnumber found -> use single object import!");
                    LOG.info("Multiple revisions for same partnumber found -> use single object import (level splitup and not set based)!");

                    if (!bLevelSplitUp) {
                        LOG.info("overwriting enableLevelSplitUp setting from {} to true", bLevelSplitUp);
                    }
                    if (bLevelSetBased) {
                        LOG.info("overwriting enableLevelSetBased setting from {} to false", bLevelSetBased);
                    }

                    bLevelSplitUp = true;
                    bLevelSetBased = false;
                }

                // no level split up for CIMDB systems
                if (ISystemImplementation.SystemType.CIMDB.equals(PdmSystem.getInstance().getType())) {
                    bLevelSplitUp = false;
                }

                xpdmXmlSubsets = prepareXpdmXmlForImport(xpdmXml, bLevelSetBased, bLevelSplitUp);
            } catch (Exception e) {
                // Any error while splitting falls back to importing the whole structure as a
                // single subset instead of failing.
                LOG.error("Failed to prepare the xpdmxml for import" + e.getMessage() + " using default.");

                xpdmXmlSubsets = new XpdmXml[1];
                xpdmXmlSubsets[0] = xpdmXml;
            }

            boolean bLevelQueuing = false;
            long tLevelQueuingTimeout = 0L;

            Administration.ImportPdm importPdmBean = context.getAdminSettings().getAdministration().getImportPdm();
            // Level queuing applies only when the structure really was split into more than one
            // subset.
            bLevelQueuing = importPdmBean != null && importPdmBean.isEnableLevelQueuing();

            tLevelQueuingTimeout = importPdmBean == null ? Administration.ImportPdm.DEFAULT_TIMEOUTLEVELQUEUING
                    : importPdmBean.getTimeoutLevelQueuing();

            List<String> processedItemsIds = new ArrayList<String>();

            // set the counter for copy 1 for first copy
            int copyno = 1;
            // Subsets are handled one at a time in the order prepareXpdmXmlForImport returned
            // them, deepest level first, and the first failing subset stops the loop.
            for(XpdmXml xpdmXmlSubset: xpdmXmlSubsets )
            {
                // if more than one subset dump the original subset to temp file to get a clean copy for the second filtering and validation
                if (xpdmXmlSubsets.length > 1) {
                    try {
                        // dump it
                        File dumpfile = new File(xt.getTempDir(), "aXpdmXml_" + copyno + ".xml");

                        XpdmXmlWriter2 writer = new XpdmXmlWriter2();
                        writer.write(xpdmXmlSubset, dumpfile);

                        Document doc = XmlUtil.readXmlDocument(dumpfile);
                        XpdmXmlReader reader = new XpdmXmlReader();

                        // If writing or reading the copy fails, the error is logged and the
                        // in-memory subset is used as it is. copyno still advances, so dump file
                        // names stay distinct.
                        xpdmXmlSubset = reader.read(doc);
                    }
                    catch(Exception e) {
                        LOG.error("Failed to read xml for XPDM copy: " + e.getMessage());
                    }

                    copyno++;
                }

                // Stays 0 when level queuing is not used; the release in finally is guarded by the
                // same condition.
                long ticket = 0;

                XtValidationResult projectValidateResult = null;

                if (bLevelQueuing && xpdmXmlSubsets.length > 1) {
                    // A level ticket claims only the product ids of this subset.
                    List<String> productIdList = getProductIds(xpdmXmlSubset);

                    if (LOG.isDebugEnabled()) {
                        String ids = "";
                        for (String s : productIdList) {
                            ids += " " + s;
                        }
                        LOG.debug("productIdList:" + ids);
                    }

                    // A timed-out wait returns 0, and the subset is imported without a level
                    // ticket.
                    ticket = getImportLevelTicketForIds(productIdList, tLevelQueuingTimeout);

                    if (ticket == 0) {
                        LOG.warn("ticket timed out, trying import without queuing.");
                    }

                    try {
                        LOG.info("Re-Validation!");

                        // Each subset is validated again on its own. The full validation's
                        // processed-id list is then merged into the result, so each subset
                        // inherits the ids of all earlier converted subsets.
                        projectValidateResult =
                                new XtValidation().validateXpdmObjects(context, xpdmXmlSubset, this.state, withFilesIfModified, noFiles, isBulkData,
                                        this.params.bOverwriteReleased, structureDir);
                        if (!projectValidateResult.isOk()) {
                            LOG.info("Re-Validation failed!");
                            throw new ValidationException(projectValidateResult.getMessageText());
                        }
                        LOG.info("Re-Validation OK!");

                        //add the original list to the generated one!
                        projectValidateResult.addProcessedToList(validateResult.getProcessedIdList());
                    } catch (Throwable t) {
                        // A failed re-validation releases the level ticket here, because the
                        // try/finally around conversion is never reached.
                        releaseLevelTicket(ticket);
                        throw t;
                    }
                } else {
                    // Without split-up, the full validation result is used directly.
                    projectValidateResult = validateResult;
                }

                try {
                    // The converter works on this subset with the chosen validation result and
                    // writes into the temp directory.
                    XtConverter xpdmxml2xtxml =
                            new XtConverter(context, xpdmXmlSubset, projectValidateResult, reportIn,
                                    sourceDirName, xt.getTempDir());

                    boolean bUseUpdateMode = EnoviaFeatureSupportTester.productHasUpdateChildMode();

                    // The convert flag is true only when remove-not-provided mode is set and
                    // either the PDM supports update-child mode or the completion type is not
                    // expand. Example: mode on, no update-child support and expand completion give
                    // false.
                    boolean ok =
                            xpdmxml2xtxml.convert(xpdmXmlSubset.getProductStructure().isRemoveExistingNotProvidedMode() &&
                                    (bUseUpdateMode || !xpdmXmlSubset.isCompletionTypeExpand()), noFiles);

                    // On success, any fail messages already in the report are added to this status
                    // as warnings.
                    if (ok && reportIn != null) {
                        List<String> fails = reportIn.getFailMessages();
                        if (fails != null && !fails.isEmpty()) {
                            for (String fail : fails) {
                                this.state.getWarnings().add(fail);
                            }
                        }
                    }

                    // A false result becomes ImportPdmException, which the catch below rewraps
                    // with the report's fail messages.
                    if (!ok) {
                        throw new ImportPdmException("XT conversion not successful");
                    }

                    // The converted subset is recorded in the full validation result, so the next
                    // subset's re-validation inherits it through the merge above.
                    validateResult.addProcessedToList(xpdmXmlSubset);
                } finally {
                    if (bLevelQueuing && xpdmXmlSubsets.length > 1) {
                        releaseLevelTicket(ticket);
                    }
                }

                List<XpdmBaseObject> all = xpdmXmlSubset.getAll(XpdmBaseObject.class);

                for (XpdmBaseObject base : all) {
                    if (!processedItemsIds.contains(base.getInternalId())) {
                        processedItemsIds.add(base.getInternalId());
                    }
                }
            }
        } catch (ImportPdmException | PdmException | IOException e) {
            // ValidationException and SQLException pass through untouched. The listed failures are
            // rewrapped with every report fail message appended on its own line.
            StringBuilder mes = new StringBuilder();
            mes.append("Pdm import failed");
            List<String> fails = reportIn.getFailMessages();
            if (fails != null) {
                for (String fail : fails) {
                    mes.append("\n" + fail);
                }
            }
            throw new ImportPdmException(mes.toString(), e);
        } finally {
            Tasklogger.endFunction("ConvertAndCreate");
        }
    }

    /**
     * Attaches a configured template file to products without geometry. A relative path is
     * resolved against the settings home directory. A missing file only logs a warning, and IO
     * errors while adding templates are logged and swallowed, so the import goes on without them.
     */
    private void addTemplateProdcutsIfConfigured(OperationContext context, XpdmXml xpdmXml, String sourceDirName) {
        com.caltelix.xci.settings.admin.Pdm.TemplateProductImport tpi = context.getAdminSettings().getPdm() != null ? context.getAdminSettings()
                .getPdm().getTemplateProductImport() : null;
        if (tpi != null && tpi.isEnabled()) {
            try {
                File file = new File(tpi.getContent());
                if (!file.isAbsolute()) {
                    file = new File(Settings.getHomeDirectory(), tpi.getContent());
                }
                if (file.isFile()) {
                    for (Product product : xpdmXml.getAll(Product.class)) {
                        addTemplateProducts(product, file, tpi.isCopy(), sourceDirName);
                    }
                } else {
                    LOG.warn("ignoring not existing template product file '" + file + "'");
                }
            } catch (IOException e) {
                LOG.warn("ignoring error when adding template product files", e);
            }
        }
    }

    /**
     * Leaves a product alone if it already has a file ref, is a 3D part, or owns any Rep3DInst or
     * Rep3DAggr; otherwise it creates a FileRef, puts it in the XPDMXML and sets it on the
     * product. In copy mode the template is copied into destinationDirectory as the product id
     * plus the template's extension, so id P100 and template blank.CATPart give P100.CATPart.
     * Otherwise the ref holds the template's canonical path.
     */
    private void addTemplateProducts(Product product, File templateFile, boolean copyTemplateFileToTemp, String destinationDirectory)
            throws IOException {
        if (product.getFileRef() != null) {
            return;
        }
        if (product.is3DPart()) {
            return;
        }
        // The owner scan walks every object of the XPDMXML for each product.
        for (XpdmIdObject xpdm : product.getXpdmXml().getAll()) {
            if (xpdm instanceof IXpdmOwned) {
                if (product.getInternalId().equals(((IXpdmOwned) xpdm).getOwned())) {
                    if ((xpdm instanceof Rep3DInst) || (xpdm instanceof Rep3DAggr)) {
                        return;
                    }
                }
            }
        }
        FileRef fileRef = product.getXpdmXml().newFileRef();
        if (copyTemplateFileToTemp) {
            File file = FileUtil.copyTo(templateFile, new File(destinationDirectory), product.getId() + "."
                    + FilenameUtils.getExtension(templateFile.getName()));
            fileRef.setName(file.getName());
            fileRef.setFileName(file.getName());
            fileRef.getFormat().setContent(XpdmXmlUtil.getFormatFromFileName(file.getName()));
        } else {
            fileRef.setName(templateFile.getCanonicalPath());
            fileRef.setFileName(templateFile.getCanonicalPath());
            String formatFromFileName = XpdmXmlUtil.getFormatFromFileName(templateFile.getName());
            fileRef.getFormat().setContent(formatFromFileName);
        }
        product.getXpdmXml().put(fileRef);
        product.setFileRef(fileRef);
    }

    /**
     * Input for one import. bulkDataDir must be a readable directory and structureFile a readable
     * file, or the run fails with FAILED_INVALID_PARAMETERS. bulkDataDir also receives both
     * reports and any copied template files.
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton {
        public File bulkDataDir;
        public File structureFile;
        /**
         * Bypasses the context's skip decision and is passed on to the configuration export and
         * import services.
         */
        public boolean isForce;
        /**
         * Passed to XtValidation on every validation pass, both the full one and each subset
         * re-validation.
         */
        public boolean bOverwriteReleased;
        /**
         * Becomes the status entry point and the structureId of both configuration services.
         */
        public String entryPoint;
        /**
         * Turns on filterForDelta and turns off template product attachment.
         */
        public boolean bIsDelta = false;
        //disable comparing modified dates of bulk and file
        public boolean bDisableNotModifiedSkip = false;
        /**
         * Enables updateConfiguration; without it neither models nor effectivities are sent.
         */
        public boolean bSendConfiguration = false;

        //the keys are the modelnames, the values are the assigned items
        public Map<String, String> modelItemIdMap;
        public String jobId; //maybe null
    }

    /**
     * Adds to the common status the two report files written into the bulk data directory and the
     * external id from the XPDMXML info header. Each stays null when the run ended before it was
     * set.
     */
    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        private File xmlReportFile;
        private File logReportFile;
        private String externalId;

        public ServiceStatus(Activity activity, String entryPoint,
                             OperationContext parentOperationCtx, Report reportOut) {
            super(activity, entryPoint, parentOperationCtx, reportOut);
        }

        public void setExternalId(String externalId) {
            this.externalId = externalId;
        }

        public String getExternalId() {
            return externalId;
        }

        public File getXmlReportFile() {
            return xmlReportFile;
        }

        public void setXmlReportFile(File xmlReportFile) {
            this.xmlReportFile = xmlReportFile;
        }

        public File getLogReportFile() {
            return logReportFile;
        }

        public void setLogReportFile(File logReportFile) {
            this.logReportFile = logReportFile;
        }
    }

    /**
     * Failures raised by this service; doImportDesignToPdm catches it as an XciException and logs
     * only the message.
     */
    private static class ImportPdmException extends XciException {

        private static final long serialVersionUID = -8054951117662064490L;

        public ImportPdmException(String description) {
            super(description);
        }

        public ImportPdmException(String description, Throwable e) {
            super(description, e);
        }
    }

    /**
     * Without split-up, or when no subset came out, returns the source itself as the only element.
     * Otherwise it builds a TreeItem tree for each root (root at level 1), walks the levels from
     * the deepest up to 1 and emits one new XPDMXML per chunk, so children come before parents.
     * Example: root R with children A and B, and C under A, gives [C], [A+C], [B], [R+A+B];
     * set-based mode gives [C], [A+B+C], [R+A+B].
     */
    public XpdmXml[] prepareXpdmXmlForImport(XpdmXml xpdmXmlSourceIn, boolean bLevelSetBased, boolean bLevelSplitUp) throws Exception {
        LOG.debug("prepareXpdmXmlForImport bLevelSetBased[" + bLevelSetBased + "] bLevelSplitUp[" + bLevelSplitUp + "]");
        try {
            if (bLevelSplitUp) {
                // Each root contributes its own chunks, so a product under two roots is emitted
                // under each of them.
                List<XpdmXml> result = new ArrayList<XpdmXml>();

                ProductStructure prdStruct = xpdmXmlSourceIn.getProductStructure();

                List<Product> prds = prdStruct.getRoots();

                for (Product prd : prds) {
                    // build sub tree list
                    TreeItem rootItem = new TreeItem(prd, 1);
                    rootItem.buildSubtree(xpdmXmlSourceIn);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("\n" + rootItem.toString());
                    }

                    int maxLevel = rootItem.getMaxLevel();

                    LOG.debug("max level: " + maxLevel);

                    // iterate the levels
                    for (int i = maxLevel; i > 0; i--) {
                        // levelList is refilled from the root's tree for every level.
                        List<TreeItem> levelList = new ArrayList<TreeItem>();

                        rootItem.collectXpdm(levelList, i);

                        // A chunk size of 1 gives one subset per product, while set-based mode
                        // puts the whole level in one subset. Either way the inner loop empties
                        // levelList exactly.
                        int chunkSize = 1;

                        if (bLevelSetBased) {
                            chunkSize = levelList.size();
                        }

                        while (!levelList.isEmpty()) {
                            // put them to different files
                            List<TreeItem> subChunk = new ArrayList<TreeItem>();

                            for (int j = 0; j < chunkSize; j++) {
                                subChunk.add(levelList.get(0));

                                levelList.remove(0);
                            }

                            // Each chunk starts from an empty clone, so it holds only the objects
                            // added below.
                            XpdmXml xpdmXml = cloneXpdmXml(xpdmXmlSourceIn);

                            result.add(xpdmXml);

                            ProductStructure prdStructSub = xpdmXml.getProductStructure();

                            for (TreeItem item : subChunk) {
                                // Chunk items become roots of the new structure; the children
                                // added through their instances do not become roots.
                                prdStructSub.addRootObid(item.prd.getInternalId());

                                item.putItem(prdStructSub);

                                for (TreeRel rel : item.productInstList) {
                                    // An instance is added to the subset's list only once.
                                    if (!prdStructSub.getAllProductInsts().contains(rel.prdInst)) {
                                        // only add new prodInst
                                        prdStructSub.getAllProductInsts().add(rel.prdInst);

                                        xpdmXml.put(rel.prdInst);
                                    }

                                    // The child brings its own owned objects but not its own child
                                    // instances, so a subset reaches exactly one level below its
                                    // roots.
                                    rel.child.putItem(prdStructSub);
                                }
                            }

                            // add all needed fileRefs
                            for (Product product : prdStructSub.getAllProducts()) {
                                FileRef fileRef = product.getFileRef();
                                if (fileRef != null) {
                                    // File refs are looked up by internal id in the new XPDMXML
                                    // and added only when absent, so a ref shared by several
                                    // objects is stored once.
                                    if (xpdmXml.get(FileRef.class, fileRef.getInternalId()) == null) {
                                        xpdmXml.put(fileRef);
                                    }
                                }
                            }

                            for (Rep3D rep : prdStructSub.getAllRep3Ds()) {
                                FileRef fileRef = rep.getFileRef();
                                if (fileRef != null) {
                                    if (xpdmXml.get(FileRef.class, fileRef.getInternalId()) == null) {
                                        xpdmXml.put(fileRef);
                                    }
                                }
                            }

                            for (Drawing drawing : prdStructSub.getAllDrawings()) {
                                FileRef fileRef = drawing.getFileRef();
                                if (fileRef != null) {
                                    if (xpdmXml.get(FileRef.class, fileRef.getInternalId()) == null) {
                                        xpdmXml.put(fileRef);
                                    }
                                }
                            }

                            for (com.caltelix.xci.xpdmxml.Document document : prdStructSub.getAllDocuments()) {
                                FileRef fileRef = document.getFileRef();
                                if (fileRef != null) {
                                    if (xpdmXml.get(FileRef.class, fileRef.getInternalId()) == null) {
                                        xpdmXml.put(fileRef);
                                    }
                                }
                                // Documents can carry extra file refs besides the main one; null
                                // entries are skipped.
                                FileRef[] extraFiles = document.getExtraFileRefs();
                                if (extraFiles != null) {
                                    for (FileRef extraFile : extraFiles) {
                                        if ((extraFile != null)
                                                && (xpdmXml.get(FileRef.class, extraFile.getInternalId()) == null)) {
                                            xpdmXml.put(extraFile);
                                        }
                                    }
                                }
                            }

                            for (GenericDocument document : prdStructSub.getAllGenericDocuments()) {
                                FileRef fileRef = document.getFileRef();
                                if (fileRef != null) {
                                    if (xpdmXml.get(FileRef.class, fileRef.getInternalId()) == null) {
                                        xpdmXml.put(fileRef);
                                    }
                                }
                                FileRef[] extraFiles = document.getExtraFileRefs();
                                if (extraFiles != null) {
                                    for (FileRef extraFile : extraFiles) {
                                        if ((extraFile != null)
                                                && (xpdmXml.get(FileRef.class, extraFile.getInternalId()) == null)) {
                                            xpdmXml.put(extraFile);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // An empty result, for example a structure with no roots, falls through to the
                // single-element default.
                if (result.size() > 0) {
                    return result.toArray(new XpdmXml[result.size()]);
                } else {
                    LOG.debug("return list empty using default implementation");
                }
            }

            // return default
            XpdmXml[] result = new XpdmXml[1];

            result[0] = xpdmXmlSourceIn;

            return result;
        } finally {
            LOG.debug("leaving prepareXpdmXmlForImport");
        }
    }

    /**
     * Creates an empty XPDMXML that carries only the source's info header and its structure
     * settings: max level, remove-not-provided mode and structure name. The caller adds all
     * objects.
     */
    private XpdmXml cloneXpdmXml(XpdmXml xpdmXmlSourceIn) {
        XpdmXml xpdmXml = XpdmXml.newXpdmXml();

        // The source info header is put on the clone, so header values such as WithFiles are
        // available for each subset.
        xpdmXml.putInfoHeader(xpdmXmlSourceIn.getInfoHeader());

        ProductStructure prStructFrom = xpdmXmlSourceIn.getProductStructure();

        ProductStructure prStructTo = xpdmXml.getProductStructure();

        prStructTo.setMaxLevel(prStructFrom.getMaxLevel());
        prStructTo.setRemoveExistingNotProvidedMode(prStructFrom.isRemoveExistingNotProvidedMode());
        prStructTo.setStructureName(prStructFrom.getStructureName());

        return xpdmXml;
    }

    /**
     * A product node in the split-up tree. lvl is its depth, with roots at 1, and productInstList
     * holds its outgoing instances as TreeRel edges. The other lists hold the representations,
     * drawings and documents it owns; buildSubtree fills all of them.
     */
    class TreeItem {
        int lvl;

        Product prd;

        List<TreeRel> productInstList = new ArrayList<TreeRel>();
        List<Rep3DAggr> rep3DAggrList = new ArrayList<Rep3DAggr>();
        List<DrawingAggr> drawingAggrList = new ArrayList<DrawingAggr>();
        List<Rep3DRel> rep3DInstList = new ArrayList<Rep3DRel>();
        List<DrawingRel> drawingInstList = new ArrayList<DrawingRel>();
        List<DocumentRel> documentReferenceRelationshipList = new ArrayList<DocumentRel>();
        List<GenericDocumentRel> genericDocumentReferenceRelationshipList = new ArrayList<GenericDocumentRel>();

        TreeItem(Product prd, int lvl) {
            this.prd = prd;

            this.lvl = lvl;
        }

        /**
         * Adds this product and everything it owns to the structure's lists and registers each
         * object in the structure's XPDMXML. The owned-object helpers skip objects that are
         * already present; the product is appended to the product list without such a check.
         */
        public void putItem(ProductStructure prStruct) {
            prStruct.getAllProducts().add(this.prd);

            XpdmXml xpdmXml = prStruct.getXpdmXml();

            xpdmXml.put(this.prd);

            addToRep3DAggrList(xpdmXml, prStruct.getAllRep3Ds());

            addToRep3DList(xpdmXml, prStruct.getAllRep3DInsts(), prStruct.getAllRep3Ds());

            addToDrawingAggrList(xpdmXml, prStruct.getAllDrawings());

            addToDrawingList(xpdmXml, prStruct.getAllDrawingInsts(), prStruct.getAllDrawings());

            addToDocumentList(xpdmXml, prStruct.getAllDocumentReferenceRelationships(), prStruct.getAllDocuments());

            addToGenericDocumentList(xpdmXml, prStruct.getAllDocumentReferenceRelationships(), prStruct.getAllGenericDocuments());
        }

        public void addToRep3DAggrList(XpdmXml xpdmXml, List<Rep3D> targetList) {
            for (Rep3DAggr ref : rep3DAggrList) {
                if (!targetList.contains(ref)) {
                    targetList.add(ref);

                    xpdmXml.put(ref);
                }
            }
        }

        public void addToDrawingAggrList(XpdmXml xpdmXml, List<Drawing> targetList) {
            for (DrawingAggr ref : drawingAggrList) {
                if (!targetList.contains(ref)) {
                    targetList.add(ref);

                    xpdmXml.put(ref);
                }
            }
        }

        /**
         * Each pair adds the instanced representation and the instance separately, each checked
         * for presence, so a Rep3D instanced twice is stored once.
         */
        public void addToRep3DList(XpdmXml xpdmXml, List<Rep3DInst> targetInstList, List<Rep3D> targetList) {
            for (ImportDesignToPdm.Rep3DRel ref : rep3DInstList) {
                if (!targetList.contains(ref.rep3D)) {
                    targetList.add(ref.rep3D);

                    xpdmXml.put(ref.rep3D);
                }

                if (!targetInstList.contains(ref.rep3DInst)) {
                    targetInstList.add(ref.rep3DInst);

                    xpdmXml.put(ref.rep3DInst);
                }
            }
        }

        public void addToDrawingList(XpdmXml xpdmXml, List<DrawingInst> targetInstList, List<Drawing> targetList) {
            for (ImportDesignToPdm.DrawingRel ref : drawingInstList) {
                if (!targetList.contains(ref.drawing)) {
                    targetList.add(ref.drawing);

                    xpdmXml.put(ref.drawing);
                }

                if (!targetInstList.contains(ref.drawingInst)) {
                    targetInstList.add(ref.drawingInst);

                    xpdmXml.put(ref.drawingInst);
                }
            }
        }

        /**
         * Documents and generic documents share one target relationship list, so a relationship
         * already added through one kind is not added again through the other.
         */
        public void addToDocumentList(XpdmXml xpdmXml, List<DocumentReferenceRelationship> targetRelList, List<com.caltelix.xci.xpdmxml.Document> targetList) {
            for (ImportDesignToPdm.DocumentRel ref : documentReferenceRelationshipList) {
                if (!targetList.contains(ref.document)) {
                    targetList.add(ref.document);

                    xpdmXml.put(ref.document);
                }

                if (!targetRelList.contains(ref.documentReferenceRelationship)) {
                    targetRelList.add(ref.documentReferenceRelationship);

                    xpdmXml.put(ref.documentReferenceRelationship);
                }
            }
        }

        public void addToGenericDocumentList(XpdmXml xpdmXml, List<DocumentReferenceRelationship> targetRelList, List<GenericDocument> targetList) {
            for (ImportDesignToPdm.GenericDocumentRel ref : genericDocumentReferenceRelationshipList) {
                if (!targetList.contains(ref.genericDocument)) {
                    targetList.add(ref.genericDocument);

                    xpdmXml.put(ref.genericDocument);
                }

                if (!targetRelList.contains(ref.documentReferenceRelationship)) {
                    targetRelList.add(ref.documentReferenceRelationship);

                    xpdmXml.put(ref.documentReferenceRelationship);
                }
            }
        }

        /**
         * Gathers the nodes at depth lvl by descending through instances. Nodes holding the same
         * Product are listed once, so a product instanced twice at one depth yields one entry.
         */
        public void collectXpdm(List<TreeItem> levelList, int lvl) {
            if (this.lvl == lvl) {
                if (!levelList.contains(this))
                    levelList.add(this);
            } else {
                for (TreeRel rel : this.productInstList) {
                    rel.child.collectXpdm(levelList, lvl);
                }
            }
        }

        /**
         * Depth of the deepest node at or below this one; a leaf returns its own lvl.
         */
        public int getMaxLevel() {
            int result = this.lvl;

            for (TreeRel rel : productInstList) {
                int local = rel.getMaxLevel();

                result = Math.max(result, local);
            }

            return result;
        }

        /**
         * Builds the subtree recursively from the full source. Each ProductInst owned by this
         * product whose target is a Product becomes a child at lvl + 1; any other target type is
         * logged and skipped. Owned aggregates are collected, and each owned Rep3DInst,
         * DrawingInst and document relationship is paired with the first object whose internal id
         * matches its instancing id. A product instanced from several parents gets a separate node
         * under each.
         */
        public void buildSubtree(XpdmXml xpdmXmlSourceIn) {
            List<ProductInst> prInsts = xpdmXmlSourceIn.getAll(ProductInst.class);

            for (ProductInst prInst : prInsts) {
                // getOwned is dereferenced for every ProductInst, so each one must have an owner
                // id.
                if (prInst.getOwned().equals(this.prd.getInternalId())) {
                    // found a Component instance for the parent
                    XpdmIdObject obj = xpdmXmlSourceIn.get(prInst.getInstancing());
                    if (obj instanceof Product) {
                        TreeItem child = new TreeItem((Product) obj, this.lvl + 1);

                        productInstList.add(new TreeRel(prInst, this, child));

                        child.buildSubtree(xpdmXmlSourceIn);
                    } else {
                        LOG.error("found child of wrong type: " + obj + " for " + prInst);
                    }
                }
            }

            // Aggregated representations and drawings are attached by owner alone, with no
            // instance object.
            List<Rep3DAggr> rep3dAggr = xpdmXmlSourceIn.getAll(Rep3DAggr.class);

            for (Rep3DAggr ref : rep3dAggr) {
                if (ref.getOwned().equals(this.prd.getInternalId())) {
                    this.rep3DAggrList.add(ref);
                }
            }

            List<DrawingAggr> drawingAggr = xpdmXmlSourceIn.getAll(DrawingAggr.class);

            for (DrawingAggr ref : drawingAggr) {
                if (ref.getOwned().equals(this.prd.getInternalId())) {
                    this.drawingAggrList.add(ref);
                }
            }

            // find all Rep3DInst  for the parent
            List<Rep3DInst> rep3dInst = xpdmXmlSourceIn.getAll(Rep3DInst.class);

            // get all Rep3D for finding the instancing object
            List<Rep3D> rep3d = xpdmXmlSourceIn.getAll(Rep3D.class);

            for (Rep3DInst ref : rep3dInst) {
                if (ref.getOwned().equals(this.prd.getInternalId())) {
                    ImportDesignToPdm.Rep3DRel rel = new ImportDesignToPdm.Rep3DRel();

                    rel.parent = this;

                    rel.rep3DInst = ref;

                    for (Rep3D rp3 : rep3d) {
                        // find the representation the instance is referencing
                        if (ref.getInstancing().equals(rp3.getInternalId())) {
                            rel.rep3D = rp3;

                            break;
                        }
                    }

                    this.rep3DInstList.add(rel);
                }
            }

            // find all DrawingInst  for the parent
            List<DrawingInst> drwInsts = xpdmXmlSourceIn.getAll(DrawingInst.class);

            // get all Drawings for finding the instancing object
            List<Drawing> drwings = xpdmXmlSourceIn.getAll(Drawing.class);

            for (DrawingInst ref : drwInsts) {
                if (ref.getOwned().equals(this.prd.getInternalId())) {
                    ImportDesignToPdm.DrawingRel rel = new ImportDesignToPdm.DrawingRel();

                    rel.parent = this;

                    rel.drawingInst = ref;

                    for (Drawing drw : drwings) {
                        // find the drawing the instance is referencing
                        if (ref.getInstancing().equals(drw.getInternalId())) {
                            rel.drawing = drw;

                            break;
                        }
                    }

                    this.drawingInstList.add(rel);
                }
            }

            // find all DocumentReferenceRelationship  for the parent
            List<DocumentReferenceRelationship> docrefRel = xpdmXmlSourceIn.getAll(DocumentReferenceRelationship.class);

            // get all documents for finding the instancing object
            List<com.caltelix.xci.xpdmxml.Document> docs = xpdmXmlSourceIn.getAll(com.caltelix.xci.xpdmxml.Document.class);
            List<GenericDocument> genDocs = xpdmXmlSourceIn.getAll(GenericDocument.class);

            for (DocumentReferenceRelationship ref : docrefRel) {
                // find the document the parent is referencing
                if (ref.getOwned().equals(this.prd.getInternalId())) {
                    // The relationship is checked against both documents and generic documents; a
                    // match in each list creates one entry in each.
                    for (com.caltelix.xci.xpdmxml.Document doc : docs) {
                        if (ref.getInstancing().equals(doc.getInternalId())) {
                            ImportDesignToPdm.DocumentRel rel = new ImportDesignToPdm.DocumentRel();

                            rel.parent = this;

                            rel.documentReferenceRelationship = ref;

                            rel.document = doc;

                            this.documentReferenceRelationshipList.add(rel);

                            break;
                        }
                    }
                    for (GenericDocument gdoc : genDocs) {
                        // find the generic document the relationship is referencing
                        if (ref.getInstancing().equals(gdoc.getInternalId())) {
                            ImportDesignToPdm.GenericDocumentRel rel = new ImportDesignToPdm.GenericDocumentRel();

                            rel.parent = this;

                            rel.documentReferenceRelationship = ref;

                            rel.genericDocument = gdoc;

                            this.genericDocumentReferenceRelationshipList.add(rel);

                            break;
                        }
                    }
                }
            }
        }

        /**
         * Indents two spaces per level and prints lvl-id; a level 2 node with id A gives "
         * 2-A". Each instance edge follows on new lines.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();

            for (int i = 1; i <= this.lvl; i++) {
                result.append("  ");
            }

            result.append(this.lvl + "-");

            result.append(this.prd.getId());

            for (TreeRel rel : productInstList) {
                result.append("\n").append(rel.toString());
            }

            return result.toString();
        }

        /**
         * Two nodes are equal when they hold the same Product instance, compared by reference,
         * which collectXpdm relies on. Any other argument type falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TreeItem) {
                return ((TreeItem) obj).prd == this.prd;
            }

            return super.equals(obj);
        }
    }

    /**
     * Pairs an owned Rep3DInst with the Rep3D it instances; parent is the owning node.
     */
    class Rep3DRel {
        TreeItem parent;
        Rep3DInst rep3DInst;
        Rep3D rep3D;
    }

    /**
     * Pairs an owned DrawingInst with the Drawing it instances; parent is the owning node.
     */
    class DrawingRel {
        TreeItem parent;
        DrawingInst drawingInst;
        Drawing drawing;
    }

    /**
     * Pairs a document relationship owned by parent with the Document it points to.
     */
    class DocumentRel {
        TreeItem parent;
        DocumentReferenceRelationship documentReferenceRelationship;
        com.caltelix.xci.xpdmxml.Document document;
    }

    /**
     * Pairs a document relationship owned by parent with the GenericDocument it points to.
     */
    class GenericDocumentRel {
        TreeItem parent;
        DocumentReferenceRelationship documentReferenceRelationship;
        GenericDocument genericDocument;
    }

    /**
     * Edge from a parent node to a child node through the ProductInst that links them. toString
     * indents the instance id by the parent's level and then prints the child's subtree.
     */
    class TreeRel {
        TreeItem parent;
        TreeItem child;
        ProductInst prdInst;

        TreeRel(ProductInst prdInst, TreeItem parent, TreeItem child) {
            this.parent = parent;
            this.child = child;
            this.prdInst = prdInst;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder(" ");

            for (int i = 1; i <= parent.lvl; i++) {
                result.append("  ");
            }

            result.append(this.prdInst.getId());

            result.append("\n").append(this.child.toString());

            return result.toString();
        }

        public int getMaxLevel() {
            return this.child.getMaxLevel();
        }
    }
}
