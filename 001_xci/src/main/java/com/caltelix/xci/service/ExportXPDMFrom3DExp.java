/*
 * Runs one export of a product structure from the PDM connector into a per-structure directory in
 * the StructureStore, and returns a ServiceStatus that also reaches callers through getStatus.
 * initParams hashes the export parameters and compares them with the ones stored for the
 * structure, and maySkip uses that comparison to end the run early as SKIPPED. Otherwise the batch
 * converter writes metadata.xml, which is parsed into an XpdmXml model. The model is then
 * filtered, its files are downloaded and their references rewritten, and its attributes are
 * enriched and remapped. Finally the model is written back over metadata.xml and an archival copy
 * is saved.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.service.tdxexportxpdm.NonXpdmExposedAttributeExporter;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Each instance holds the parameters and status of a single run, and exportXPDMFrom3DExp fills
 * that status in place, so an instance is meant for one call.
 */
public class ExportXPDMFrom3DExp implements XciService<String> {
    private static final Logger LOG = LogManager.getLogger(ExportXPDMFrom3DExp.class);

    /**
     * Prepended to the XPGName of core-flagged attributes in the generated cust-config, and looked
     * up again by updateCoreAttributeMappings; for example, core attribute Name is exported as
     * XCI_CORE_Name.
     */
    public static final String CORE_CUSTOM_ATTR_PREFIX = "XCI_CORE_";

    /**
     * Rooted at the administration persistent directory; the structure's subdirectory receives
     * metadata.xml, downloaded files, the archival copy and the log report.
     */
    private final StructureStore store;
    private final ServiceStatus state;
    private final Report report;

    /**
     * When true, the skip check is bypassed and the flag is also passed to
     * ExportFileUtil.getFileDownloads.
     */
    private final boolean isForce;
    private final String structureId;
    private final String rootObjectType;
    private final String rootObjectName;
    private final String rootObjectRevision;
    private final String rootObjectId;
    private String jobId;
    private final I3DXConnector connector;
    /**
     * expandLevel, effectivityExport and removeExisting are sent to the converter, and all three
     * except removeExisting also feed the parameter hash; removeExisting only feeds the hash.
     */
    private int expandLevel;
    private boolean effectivityExport;
    private boolean removeExisting;

    @Override
    public XciService.XciServiceStatus<String> getStatus() {
        return this.state;
    }

    /**
     * Both flags are written only by initParams and read only by maySkip, so initParams must run
     * first, or maySkip sees false and never skips.
     */
    private boolean paramterHashMatchesLastRun = false;
    private boolean paramterHashMatchesLastRunWithClean = false;

    /**
     * The store is created here from the context's admin settings, so the parent operation context
     * passed in must already carry those settings.
     */
    public ExportXPDMFrom3DExp(ServiceParameters parameters) {
        this.state = new ServiceStatus(Activity.EXPORT_XPDM_FROM_3DX, parameters.structureId, parameters.parentOperationCtx, parameters.report);
        this.store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        this.structureId = parameters.structureId;
        this.connector = parameters.connector;
        this.report = parameters.report;
        this.rootObjectType = parameters.rootObjectType;
        this.rootObjectName = parameters.rootObjectName;
        this.rootObjectRevision = parameters.rootObjectRevision;
        this.rootObjectId = parameters.rootObjectId;
        this.expandLevel = parameters.expandLevel;
        this.isForce = parameters.isForce;
        this.effectivityExport = parameters.effectivityExport;
        this.removeExisting = parameters.removeExisting;
        this.jobId = parameters.jobId;
    }

    /**
     * Plain mutable holder filled by the caller; the constructor nulls the reference fields, while
     * the primitives keep Java defaults (expandLevel 0, flags false) unless set.
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton {
        public boolean isForce;
        public String structureId;
        public I3DXConnector connector;
        public String rootObjectType;
        public String rootObjectName;
        public String rootObjectRevision;
        public String rootObjectId;
        public int expandLevel;
        public boolean effectivityExport;
        public boolean removeExisting;
        public String jobId;

        public ServiceParameters() {
            this.report = null;
            this.connector = null;
            this.rootObjectType = null;
            this.rootObjectName = null;
            this.rootObjectRevision = null;
            this.rootObjectId = null;
        }
    }

    /**
     * Decides whether the previous export can be reused, depending on the context's skip mode:
     * ALLOW needs a matching parameter hash, a passing metadata.xml check and no related change;
     * ENFORCE needs the matching with-clean hash and no related change, without the file check;
     * any other mode never skips.
     */
    private boolean maySkip() {
        switch (state.getContext().maySkip()) {
            case ALLOW:
                if (!paramterHashMatchesLastRun)
                    return false;

                // The check is delegated to ServiceUtil with the store and structure id; a false
                // result forces a new export even when the parameters match.
                boolean checkXpdmXmlFile = ServiceUtil.checkXpdmXmlFile("metadata.xml", store, structureId, LOG);
                LOG.debug("checkXpdmXmlFile [" + checkXpdmXmlFile +"]");
                if (!checkXpdmXmlFile)
                    return false;

                // Even with identical parameters, a related change reported for the connector and
                // context makes the export run again.
                if (ServiceUtil.operationRelatedChangedV6(connector, state.getContext(), LOG))
                    return false;

                return true;

            case ENFORCE:
                if (!paramterHashMatchesLastRunWithClean)
                    return false;

                if (ServiceUtil.operationRelatedChangedV6(connector, state.getContext(), LOG))
                    return false;

                return true;

            default:
                return false;
        }
    }

    /**
     * ----- MAIN METHOD -----
     */
    public ServiceStatus exportXPDMFrom3DExp() throws ExportXPDMFrom3DExpException {

        // The context is opened in try-with-resources, so it is closed on every exit path,
        // including the early SKIPPED return and any rethrown exception; initParams has to run
        // before maySkip because it sets the hash flags.
        try (OperationContext ctx = state.getContext()) {
            initParams(ctx);
            // Because of short-circuit evaluation, maySkip, and with it the database and file
            // checks, is not evaluated at all in forced mode.
            if (!isForce && maySkip()) {
                // mark the process as complete if a skipable operation exists for this entry point
                Operation.OperationData[] operationsArray = ctx.getTransactionContext().getAdapter().getOperation()
                        .getOperationsByEntryPoint(structureId);
                // With no operations for the entry point, the status stays not complete but is
                // still marked SKIPPED.
                if (operationsArray != null) {
                    for (Operation.OperationData od : operationsArray) {
                        // Operation activities are stored as integers and converted back through
                        // Activity.valueOf before comparing; one SKIPABLE entry is enough to stop
                        // the loop.
                        if (Activity.SKIPABLE.equals(Activity.valueOf(od.activity.intValue()))) {
                            state.setProcessComplete(true);
                            break;
                        }
                    }
                }
                // The skip path returns before the store is touched, so the previous export files
                // stay in place.
                state.setResult(ctx.getAggregatedOperationInformation());
                state.setStatus(Status.SKIPPED);
                return this.state;
            }

            /*
             * Update Operation DB
             */
            ctx.setStatus(Status.RUNNING);

            /*
             * Check parameters
             */
            if (StringUtil.isNullOrEmpty(structureId)
                    || StringUtil.isNullOrEmpty(rootObjectType)
                    || StringUtil.isNullOrEmpty(rootObjectName)
                    || StringUtil.isNullOrEmpty(rootObjectRevision)) {

                // Update Report
                String str = "invalid parameters [" + structureId + "][" + rootObjectType + "][" + rootObjectName + "][" + rootObjectRevision + "] for " + ctx.getActivity();
                // The parameters are checked only after the operation is marked RUNNING and
                // initParams has already persisted its hashes; rootObjectId is not part of this
                // check.
                state.getWarnings().add(str);

                // Update Operation DB
                state.setStatus(Status.FAILED_INVALID_PARAMETERS);

                // The outer catch also handles this exception: it adds a second warning, sets
                // status FAILED over FAILED_INVALID_PARAMETERS, and rethrows it wrapped.
                throw new ExportXPDMFrom3DExpException(str);
            }

            // Called before anything for this run is written into the structure's store directory.
            store.createEmpty(structureId);
            final String rootObjectInfo = rootObjectType + " " + rootObjectName + " " + rootObjectRevision;

            /*
             * Export structure using converter
             */
            LOG.info("Running Xpdm export for [{}]", rootObjectInfo);
            final File storeDir = store.getInStoreFile(structureId);
            // The mkdirs result is not checked; a directory that cannot be created shows up later
            // when the converter or a file read fails.
            if (!storeDir.exists())
                storeDir.mkdirs();

            List<String> messages = new ArrayList<>();
            String customAttributeParams = null;
            // ctm is null when there are no Enovia general settings, and then no cust-config is
            // built.
            Enovia.CustomAttributeMapping ctm = ctx.getGeneralSettings().getEnovia() != null ? ctx.getGeneralSettings().getEnovia().getCustomAttributeMapping() : null;
            // When any of the three conditions is false, customAttributeParams stays null and the
            // converter runs without a cust-config.
            if (ctm != null && ctm.isEnabled() && ctm.isCreatePdmCustConfigForExport()) {
                // only if export is enabled: parse attributes and create pdmCustConfig
                customAttributeParams = getPdmCustConfig(ctm);
            }

            // The converter writes its output into storeDir, adds its diagnostic lines to
            // messages, and reports success as a boolean; the export only throws here if the
            // converter itself throws.
            boolean result = TSI3DXBatchConverterServerManager.getInstance().xpdmExport(
                    ctx,
                    storeDir.getAbsolutePath(),
                    rootObjectType,
                    rootObjectName,
                    rootObjectRevision,
                    expandLevel,
                    effectivityExport,
                    customAttributeParams,
                    messages,
                    jobId);
            // Converter messages are copied into the report whether the export succeeded or not.
            if (report != null && !messages.isEmpty()) {
                report.getMessages().addAll(messages);
            }

            // A false result becomes an exception, which the outer catch turns into status FAILED.
            if (!result) {
                String str = "Xpdm export for [" + rootObjectInfo + "] failed";
                LOG.error(str);
                report.getMessages().add(str);
                report.getFailMessages().add(str);

                throw new ExportXPDMFrom3DExpException(str);
            }

            // build report
            if (report != null) {
                // This parse only feeds the report and is guarded by an existence check; the model
                // used for further processing is parsed again below.
                File f = new File(storeDir, "metadata.xml");
                if (f.exists()) {
                    Document xmlDoc = XmlUtil.readXmlDocument(f);
                    XpdmXmlReader reader = new XpdmXmlReader();
                    XpdmXml xml = reader.read(xmlDoc);
                    reportExport(xml, report);
                }
            }

            String str = "Xpdm export for [" + rootObjectInfo + "] finished with success";
            LOG.info(str);
            if (report != null) {
                report.getMessages().add(str);

                // The log name is derived from the structure id; for example, "A/B" becomes "A-B"
                // before StringUtil makes it a valid name of at most 120 characters, and ".log" is
                // then appended.
                String logFilename = StringUtil.getValidInvariantFileName(structureId.replace('/', '-'), 120);
                File reportFile = report.writeReportToFile(store.getInStoreFile(structureId), logFilename + ".log");
                state.setLogReportFile(reportFile);
            }

            // read structure
            final File metadataFile = new File(storeDir, "metadata.xml");
            // A fresh model is parsed here without an existence check; it is changed by the
            // following steps and finally written back to the same file.
            final Document xmlDoc = XmlUtil.readXmlDocument(metadataFile);
            final XpdmXmlReader reader = new XpdmXmlReader();
            final XpdmXml xml = reader.read(xmlDoc);

            // Falls back to the Enovia.DEFAULT_REMOVENON3DPARTREP3D constant when no Enovia
            // settings exist; the null check guards against a null Boolean from the setting.
            Boolean removeNon3DPartRep3D = ctx.getGeneralSettings().getEnovia() != null ? ctx.getGeneralSettings().getEnovia().isRemoveNon3DPartRep3D() : Enovia.DEFAULT_REMOVENON3DPARTREP3D;
            if(removeNon3DPartRep3D != null && removeNon3DPartRep3D) {
                // remove all geometries for non 3DPart. Note: count over XpdmXml is after this function call zero, if no 3DPart in structure.
                removeNon3DPartGeometries(xml);
            }

            // export product structure files
            Administration.DwcProductStructureExport dwcProductStructureExport =
                    ctx.getAdminSettings().getAdministration().getDwcProductStructureExport();
            // Structure files are exported after the geometry filtering, so they reflect the
            // filtered model.
            if (dwcProductStructureExport != null && dwcProductStructureExport.isEnabled()) {
                DwcProductStructureExportUtil.exportStructureFiles(xml, ctx, LOG, structureId, storeDir, report, jobId);
            }
            // Downloads the referenced files into the store and updates the model's file
            // references through ExportFileUtil; this must precede the rep cleanup and the final
            // write.
            handleFilesForXpdmXml(xml, ctx);

            // The related information is stored in the context from the model after file handling.
            if (xml != null) {
                ServiceUtil.storeRelatedInfo(ctx, xml, LOG);
            }

            // Reps without a file are removed when the administration flag is set or when a
            // getCOMReconV5 post-processing setting is configured.
            if (state.getContext().getAdminSettings().getAdministration().isSkipRepWithoutFile() ||
                    (state.getContext().getAdminSettings().getCOMReconV5() != null &&
                            state.getContext().getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing() != null)
            ) {
                ServiceUtil.removeRepsWithoutFile(xml, ctx, LOG, report);
            }

            // export attributes not exposed by XPDM into the xml
            NonXpdmExposedAttributeExporter nonXpdmExposedAttributeExporter = new NonXpdmExposedAttributeExporter(connector);
            // Errors from the attribute exporter do not stop the export; they become warnings,
            // which later turn the final status into WARNING.
            NonXpdmExposedAttributeExporter.NonXpdmExposedAttributeExporterResult nonXpdmExposedAttributeExporterResult = nonXpdmExposedAttributeExporter.exportNonXpdmExposedAttributes(xml);
            if (nonXpdmExposedAttributeExporterResult.status == NonXpdmExposedAttributeExporter.Status.ERROR) {
                state.getWarnings().addAll(nonXpdmExposedAttributeExporterResult.errorMessages);
            }

            // map non-standard-core XPDM attributes to core attributes
            updateCoreAttributeMappings(ctx, xml);

            // recreate metadata.xml after files have been handled
            if (xml != null) {
                // Overwrites the converter's metadata.xml with the processed model.
                XpdmXmlWriter2 w = new XpdmXmlWriter2();
                w.write(xml, metadataFile);

                // save a copy of the metadata.xml file for archival
                File exportFileForArchival = new File(storeDir, "metadata.xml".substring(0,"metadata.xml".lastIndexOf("."))+".export.xml");
                // A failed copy is only logged and does not change the status.
                try {
                    Files.copy(metadataFile.toPath(), exportFileForArchival.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    LOG.atError().withThrowable(e)
                        .log("failed to copy metadata.xml for archival after 3DX export from [{}] to [{}]: {}",
                            metadataFile.getAbsolutePath(), exportFileForArchival.getAbsolutePath(),
                            e.getMessage());
                }
            }

            // Update Operation DB
            state.setResult(ctx.getAggregatedOperationInformation());
            // Any warning collected during the run, from invalid attributes or other steps, turns
            // the final status into WARNING instead of SUCCESS.
            if (state.getWarnings().isEmpty()) {
                state.setStatus(Status.SUCCESS);
            } else {
                state.setStatus(Status.WARNING);
            }
        } catch (Exception e) {
            // Update Report
            String str = "Failed to export xpdm: [" + structureId + "][" + rootObjectType + "][" + rootObjectName + "][" + rootObjectRevision + "]: " + e.getMessage();
            // Every exception from the body ends here, including the service's own ones, and is
            // rethrown wrapped with the root object data in the message.
            state.getWarnings().add(str);

            // Update Operation DB
            state.setStatus(Status.FAILED);

            throw new ExportXPDMFrom3DExpException(str, e);
        }

        // Reached only on success or warning, since every failure path throws.
        return this.state;
    }

    /**
     * Updates core attributes with core mappings from 3DX custom attribute mapping settings. Exported
     * XCI_CORE_ custom attributes are set as the corresponding core attributes and removed from the custom attributes.
     * @param ctx OperationContext
     * @param xml the XpdmXml to operate on
     */
    private void updateCoreAttributeMappings(OperationContext ctx, XpdmXml xml) {
        // Any missing level of the Enovia custom-attribute-mapping settings, or a disabled
        // mapping, leaves the model unchanged.
        if (ctx.getGeneralSettings().getEnovia() == null || ctx.getGeneralSettings().getEnovia().getCustomAttributeMapping() == null
                || !ctx.getGeneralSettings().getEnovia().getCustomAttributeMapping().isEnabled()) {
            LOG.debug("skipping core attribute update from custom attribute mapping, not defined or not enabled");
            return;
        }

        // compute core attribute mappings defined in the custom-attribute-mapping settings
        // key: classname + mappingtype
        // value: list of custom attributes which need to be mapped
        Map<String, List<CustomAttributeType>> mappingsToCoreAttributes = new HashMap<>();
        // Groups the core attributes by object class and mapping type; for example, a custom
        // object with xname "Product" and mapping type "T" yields the key "Product#!#T".
        for (Enovia.CustomAttributeMapping.CustomObject cobj : ctx.getGeneralSettings().getEnovia().getCustomAttributeMapping().getCustomObject()) {
            for (CustomAttributeType ca : cobj.getCustomAttribute()) {
                // Only attributes flagged both export and core take part, matching those the
                // generated cust-config emits with the XCI_CORE_ prefix.
                if (ca.isExport() && ca.isCore()) {
                    mappingsToCoreAttributes.computeIfAbsent(
                        cobj.getXname() + "#!#" + cobj.getMappingtype(),
                        k -> new ArrayList<>()).add(ca);
                }
            }
        }

        // With no core mappings configured, the model is not iterated at all.
        if (mappingsToCoreAttributes.isEmpty()) {
            LOG.debug("skipping core attribute update from custom attribute mapping, no core attribute mappings");
            return;
        }

        LOG.debug("mapping core attributes from custom attribute mapping");

        // for each BO on xml, check if core-mapped attributes are defined and if yes, map them as core attribute and remove from arbitrary attributes
        for(XpdmBusinessObject o : xml.getAll(XpdmBusinessObject.class)) {
            // The key uses the model object's simple class name, so a mapping only applies when
            // the custom object's xname equals that class name, such as "Rep3DAggr".
            String lookupKey = o.getClass().getSimpleName() + "#!#" + o.getMappingType();
            if (!mappingsToCoreAttributes.containsKey(lookupKey)) {
                continue;
            }

            for (CustomAttributeType ca : mappingsToCoreAttributes.get(lookupKey)) {
                String sourceAttributeName = CORE_CUSTOM_ATTR_PREFIX + ca.getXname();
                // An attribute that was configured but not delivered by the converter is logged
                // and skipped, leaving the core field unchanged.
                if (!o.getCustomAttrs().containsName(sourceAttributeName)) {
                    LOG.warn("core attribute mapping {} defined on {} but attribute {} was not exported by XPDM", ca.getXname(), o, ca.getName());
                    continue;
                }

                // really map XCI_CORE to real core attribute
                String value = o.getCustomAttrs().getValue(sourceAttributeName);

                // For example, with xname "Description" the value of XCI_CORE_Description replaces
                // the description; any xname outside these six cases throws, and the outer catch
                // turns that into a failed export.
                switch(ca.getXname()) {
                    case "ID":
                        o.setId(value);
                        break;
                    case "Name":
                        o.setName(value);
                        break;
                    case "Description":
                        o.setDescription(value);
                        break;
                    case "TimeCreated":
                        o.setTimeCreated(value);
                        break;
                    case "TimeModified":
                        o.setTimeModified(value);
                        break;
                    case "SecurityLevel":
                        o.setSecurityLevel(value);
                        break;
                    default:
                        throw new IllegalStateException("Unsupported core attribute mapping for ["+ca.getXname()+"]["+ca.getName()+"] on " + o);
                }

                // remove from acutal custom attributes
                o.getCustomAttrs().remove(sourceAttributeName);
                // The custom attribute is removed only after a successful core assignment, so it
                // does not appear twice in the written XML.
                LOG.debug("removed custom attribute {} from {} after mapping to core attribute {}", sourceAttributeName, o, ca.getXname());
            }
        }
    }

    /**
     * Set the results on report
     *
     * @param xpdmXml
     */
    private void reportExport(XpdmXml xpdmXml, Report report) {
        // Walks the model type by type and passes each object to the report; parent and child
        // objects are looked up by internal id and passed on as returned, so a failed lookup
        // arrives as null.
        for (Product part : xpdmXml.getAll(Product.class)) {
            this.report.exportXpdmProduct(part);
        }
        for (ProductInst partInst : xpdmXml.getAll(ProductInst.class)) {
            // Product instances take their parent from the instancing id and their child from the
            // owned id; rep, drawing and document instances below take the parent from the owned
            // id.
            Product parent = xpdmXml.get(Product.class, partInst.getInstancing());
            Product child = xpdmXml.get(Product.class, partInst.getOwned());
            this.report.exportXpdmProductInst(parent, partInst, child);
        }
        for (Rep3D rep : xpdmXml.getAll(Rep3D.class)) {
            // Aggregated reps are reported together with their owning product, and other reps are
            // reported on their own.
            if (rep instanceof Rep3DAggr) {
                Product parent = xpdmXml.get(Product.class, ((Rep3DAggr) rep).getOwned());
                this.report.exportXpdmRep3DAggr(parent, (Rep3DAggr) rep);
            } else {
                this.report.exportXpdmRep3D(rep);
            }
        }
        for (Rep3DInst repInst : xpdmXml.getAll(Rep3DInst.class)) {
            Product parent = xpdmXml.get(Product.class, repInst.getOwned());
            Rep3D child = xpdmXml.get(Rep3D.class, repInst.getInstancing());
            this.report.exportXpdmRep3DInst(parent, repInst, child);
        }
        for (Drawing drw : xpdmXml.getAll(Drawing.class)) {
            if (drw instanceof DrawingAggr) {
                Product parent = xpdmXml.get(Product.class, ((DrawingAggr) drw).getOwned());
                this.report.exportXpdmDrawingAggr(parent, (DrawingAggr) drw);
            } else {
                this.report.exportXpdmDrawing(drw);
            }
        }
        for (DrawingInst drwInst : xpdmXml.getAll(DrawingInst.class)) {
            Product parent = xpdmXml.get(Product.class, drwInst.getOwned());
            Drawing child = xpdmXml.get(Drawing.class, drwInst.getInstancing());
            this.report.exportXpdmDrawingInst(parent, drwInst, child);
        }
        // Written fully qualified because org.w3c.dom.Document is imported under the same simple
        // name.
        for (com.caltelix.xci.xpdmxml.Document doc : xpdmXml.getAll(com.caltelix.xci.xpdmxml.Document.class)) {
            this.report.exportXpdmDocument(doc);
        }
        for (DocumentReferenceRelationship docInst : xpdmXml.getAll(DocumentReferenceRelationship.class)) {
            Product parent = xpdmXml.get(Product.class, docInst.getOwned());
            XpdmDocumentObject child = xpdmXml.get(XpdmDocumentObject.class, docInst.getInstancing());
            this.report.exportXpdmDocumentInst(parent, docInst, child);
        }
    }

    /**
     * Generate pdm-cust-config data as string.
     *
     * @param ctm
     * @return
     * @throws IOException
     */
    private String getPdmCustConfig(Enovia.CustomAttributeMapping ctm) throws IOException {
        // A configured file takes precedence; when it is missing, unset or empty, the config is
        // generated from the mapping settings.
        String pdmCustConfig = null;

        final String ctmFile = ctm.getPdmCustConfigFileExport();
        if (ctmFile != null) {
            final File f = new File(ctmFile);
            // A configured path that does not exist is not reported; the generated config is used
            // instead.
            if (f.exists()) {
                StringBuffer content = new StringBuffer();
                try (FileReader fr = new FileReader(f); BufferedReader br = new BufferedReader(fr);) {
                    String line = br.readLine();
                    while (line != null) {
                        // readLine already drops line terminators, and the remaining \R matches
                        // are removed too, so lines are joined with nothing between them; for
                        // example, "<a>" and "<b/>" become "<a><b/>".
                        String helper = line.replaceAll("\\R", "");
                        content.append(helper);
                        line = br.readLine();
                    }
                }
                pdmCustConfig = content.toString();
            }
        }
        // Also covers a configured file that exists but is empty.
        if (StringUtil.isNullOrEmpty(pdmCustConfig)) {
            pdmCustConfig = createConfigFileForXpdmExport(ctm);
        }
        return pdmCustConfig;
    }

    /**
     * Creates a pdm-cust-config string in XML format from the custom attribute mapping.
     *
     * @param ctm
     * @return
     */
    private String createConfigFileForXpdmExport(Enovia.CustomAttributeMapping ctm) {
        // Builds the config by string concatenation: a fixed header, then one Object element per
        // custom object and one attribute element per exposed attribute.
        LOG.debug("createConfigFileForXpdmExport start");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The root element, schema version and schema location are fixed and do not depend on
            // the settings.
            sb.append("<XPGCustConfig SchemaVersion=\"V6R2013x\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"..\\..\\XSD\\XPG\\pdm-cust-config.xsd\">");
            sb.append("<ObjectsConfig>");

            final List<Enovia.CustomAttributeMapping.CustomObject> customObjects = ctm.getCustomObject();
            if (customObjects != null) {
                // A null custom object list yields an ObjectsConfig element with no children.
                for (Enovia.CustomAttributeMapping.CustomObject co : customObjects) {
                    final String objType = co.getType();
                    String startObj = "<Object XPGXMLType=\"" + co.getXname() + "\" V6Type=\""
                            + objType + "\" MappingType=\"" + co.getMappingtype() + "\">";
                    sb.append(startObj);
                    final List<CustomAttributeType> customAttributes = co.getCustomAttribute();
                    if (customAttributes != null) {
                        for (CustomAttributeType customAttribute : customAttributes) {
                            // Attributes not flagged as exposed are left out, so the converter
                            // neither exports nor imports them.
                            if(!customAttribute.isXpdmExposed())
                                continue;
                            final boolean doImport = customAttribute.isImport();
                            final boolean doExport = customAttribute.isExport();
                            final String extName = customAttribute.getExtensionname();
                            // For example, a core attribute with xname "Name", name "n", type
                            // "string", no extension name, export true and import false gives
                            // XPGName="XCI_CORE_Name" V6Name="n" type="string" Export="true"
                            // Import="false"; V6ExtensionName appears only when an extension name
                            // is set.
                            String attribute = "<attribute XPGName=\""
                                    + (customAttribute.isCore() ? CORE_CUSTOM_ATTR_PREFIX+customAttribute.getXname() : customAttribute.getXname())
                                    + "\" V6Name=\"" + customAttribute.getName()
                                    + "\" type=\"" + customAttribute.getType().value()
                                    + "\" " + (StringUtil.isNullOrEmpty(extName) ? "" : "V6ExtensionName=\"" + extName + "\" ")
                                    + "Export=\"" + Boolean.valueOf(doExport).toString() + "\" Import=\"" + Boolean.valueOf(doImport).toString() + "\" />";
                            sb.append(attribute);
                        }
                    }
                    sb.append("</Object>");
                }
            }
            sb.append("</ObjectsConfig>");
            sb.append("</XPGCustConfig>");
            return sb.toString();
        } finally {
            LOG.debug("createConfigFileForXpdmExport end");
        }
    }

    /**
     * For each product whose is3DPart is false, removes the aggregated reps it owns, and also the
     * rep instances it owns together with the reps they instantiate; products that are 3D parts
     * keep their geometry.
     */
    private void removeNon3DPartGeometries(XpdmXml xml) {
        LOG.debug("removeNon3DPartGeometries start");
        try {
            // get all Product and iterate through
            for (Product product : xml.getAll(Product.class)) {
                if(!product.is3DPart()) {
                    for (Rep3DAggr repAggr : xml.getAll(Rep3DAggr.class)) {
                        // find all Rep3DAggr where product is linked an remove from xml
                        // product has only equal internal ids with Rep3DAggr and Rep3DInst elements
                        if (product.getInternalId().equals(repAggr.getOwned())) {
                            LOG.debug("Remove " + repAggr +" from xml, not 3DPart geometrie.");
                            xml.remove(repAggr);
                        }
                    }
                    for (Rep3DInst repInst : xml.getAll(Rep3DInst.class)) {
                        // find all Rep3DInst where product is linked and remove from xml
                        // product has only equal internal ids with Rep3DAggr and Rep3DInst elements
                        if (product.getInternalId().equals(repInst.getOwned())) {
                            // The instantiated rep may already be gone or missing, so it is only
                            // removed when the lookup finds it.
                            Rep3D child = xml.get(Rep3D.class, repInst.getInstancing());
                            if(child != null) {
                                xml.remove(child);
                            }
                            LOG.debug("Remove " + repInst +" from xml, not 3DPart geometrie.");
                            xml.remove(repInst);
                        }
                    }
                }
            }
        } finally {
            LOG.debug("removeNon3DPartGeometries end");
        }
    }

    /**
     * Supplies ExportFileUtil with an inline IExportFileSupport that resolves objects from the
     * model, queries the connector and downloads files into the structure's store directory, then
     * runs the download and rewrite steps in order.
     */
    private void handleFilesForXpdmXml(XpdmXml xpdmXml, OperationContext ctx) throws XciException {
        LOG.debug("handleFilesForXpdmXml start");
        final File workDir = this.store.getInStoreFile(this.structureId);
        IExportFileSupport fileSupport = new IExportFileSupport() {
            // Created lazily by getWebServiceConnector; the download and id methods read this
            // field directly, so until the getter has been called it is still null.
            private TDXWsConnector tdxWsConnector = null;

            @Override
            public TDXWsConnector getWebServiceConnector() throws EnoviaException {
                // The first call creates the REST connector through Connector.get and caches it
                // for later calls.
                if (this.tdxWsConnector == null) {
                    this.tdxWsConnector = (TDXWsConnector) Connector.get(Connector.CONN_TYPE.TDX_WS_REST);
                }

                return this.tdxWsConnector;
            }

            @Override
            public FileCacheParams getFileCacheParams(String internalId) throws XciException {
                // The internal id is resolved against the model; only file objects yield cache
                // parameters, taken from the id, the MajorRevision, Revision and VPLMtyp custom
                // attributes and the modification time.
                final Object bo = xpdmXml.get(internalId);
                if (bo instanceof XpdmFileObject) {
                    final XpdmFileObject fo = (XpdmFileObject) bo;
                    final FileCacheParams result = new FileCacheParams();
                    result.actName = fo.getId();
                    result.actVersion = fo.getCustomAttrs().getValue("MajorRevision");
                    result.actRevision = fo.getCustomAttrs().getValue("Revision");
                    result.actType = fo.getCustomAttrs().getValue("VPLMtyp");
                    result.actModified = fo.getTimeModified();
                    return result;
                }
                // Thrown both for unknown ids and for ids of objects that are not file objects.
                throw new XciException("No File objct found for internal ID [" + internalId + "]");
            }

            @Override
            public boolean hasDocuments(String restGeometryId) {
                // Always false here, so ExportFileUtil never requests documents for a geometry.
                return false; // not relevant to our Exports
            }

            @Override
            public IEnoviaObject getDocument(String physicalId, String doctype, String docname, String docRev) { return null; }

            @Override
            public File downloadAssemblyFile(String objId) {
                try {
                    if (this.tdxWsConnector instanceof TDXWsConnector) {
                        return this.tdxWsConnector.downloadXcadProductAuthoringFile(workDir, objId);
                    } else {
                        LOG.warn("no TDXWsConnector available.");
                    }
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("failed to download POWER'BY Assembly: {}", e.getMessage());
                }
                return null;
            }

            @Override
            public File downloadPartFile(String objId) {
                try {
                    if (this.tdxWsConnector instanceof TDXWsConnector) {
                        return this.tdxWsConnector.downloadXcadPartAuthoringFile(workDir, objId);
                    } else {
                        LOG.warn("no TDXWsConnector available.");
                    }
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("failed to download POWER'BY Part: {}", e.getMessage());
                }
                return null;
            }

            @Override
            public File downloadDrawingFile(String objId) {
                try {
                    if (this.tdxWsConnector instanceof TDXWsConnector) {
                        return this.tdxWsConnector.downloadXcadDrawingAuthoringFile(workDir, objId);
                    } else {
                        LOG.warn("no TDXWsConnector available.");
                    }
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("failed to download POWER'BY Drawing: {}", e.getMessage());
                }
                return null;
            }

            @Override
            public String getPowerbyPartId(Rep3D rep) throws XciException {
                // Only aggregated reps are resolved: the owning product's type, name and revision
                // are queried, and exactly one hit is required before its physical id is checked
                // with the REST connector.
                if (rep instanceof Rep3DAggr) {
                    final Product p = xpdmXml.get(Product.class, ((Rep3DAggr) rep).getOwned());
                    if (p != null) {
                        final String vpmReference = p.getCustomAttrs().getValue("VPLMtyp");
                        final String vpmName = p.getId();
                        final String vpmrevision = p.getRevisionName();
                        final String[] vpmReferenceOID = connector.vpmReferenceQuery(vpmReference, vpmName, vpmrevision, "", (short)1);
                        // Zero or several matching references both result in null.
                        if(vpmReferenceOID != null && vpmReferenceOID.length == 1) {
                            final IEnoviaObject po = connector.getBusinessObject(vpmReferenceOID[0]);
                            if (po != null) {
                                if (this.tdxWsConnector.isPowerbyPart(po.getPhysicalId())) {
                                    return po.getPhysicalId();
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public String getPowerbyDrawingId(Drawing drw) throws XciException {
                // Drawings are resolved with connector.query, whereas products use
                // vpmReferenceQuery; exactly one hit is again required.
                final String vpmReference = drw.getCustomAttrs().getValue("VPLMtyp");
                final String vpmName = drw.getId();
                final String vpmrevision = drw.getRevisionName();

                final String[] ids = connector.query(vpmReference, vpmName, vpmrevision);
                if (ids != null && ids.length == 1) {
                    final IEnoviaObject o = connector.getBusinessObject(ids[0]);
                    if (o != null) {
                        if (this.tdxWsConnector.isPowerbyDrawing(o.getPhysicalId())) {
                            return o.getPhysicalId();
                        }
                    }
                }
                return null;
            }

            @Override
            public String getRestAssemblyFileId(Product p) throws XciException {
                // Unlike the part lookup, this returns the physical id without checking it with
                // the REST connector.
                final String vpmReference = p.getCustomAttrs().getValue("VPLMtyp");
                final String vpmName = p.getId();
                final String vpmrevision = p.getRevisionName();
                final String[] vpmReferenceOID = connector.vpmReferenceQuery(vpmReference, vpmName, vpmrevision, "", (short)1);
                if(vpmReferenceOID != null && vpmReferenceOID.length == 1) {
                    final IEnoviaObject o = connector.getBusinessObject(vpmReferenceOID[0]);
                    if (o != null) {
                        return o.getPhysicalId();
                    }
                }
                return null;
            }
        };

        try {
            // The steps run in a fixed order: collect downloads, download, download the REST
            // files, then rewrite the file, format and document maps and the info header.
            final ExportFileUtil efu = new ExportFileUtil(xpdmXml, ctx, workDir, this.report, this.connector);
            // The force flag is passed on, so forced runs can download files again instead of
            // reusing them.
            efu.getFileDownloads(this.isForce, fileSupport);
            efu.doDownload(structureId, jobId);
            efu.doDownloadRest(fileSupport);
            efu.handleFileMap(fileSupport);
            efu.handleFormatMap(fileSupport);
            efu.handleDocumentMapAsUpdate(fileSupport);
            efu.updateInfoHeader();
        } finally {
            // The getter creates the connector if it was not created before, so a connector is
            // opened here and then closed; close errors are only logged.
            if (fileSupport.getWebServiceConnector() != null) {
                try {
                    fileSupport.getWebServiceConnector().close();
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("Error while closing local connector: {}", e.getMessage());
                }
            }
            LOG.debug("handleFilesForXpdmXml end");
        }
    }

    /**
     * <p>Computes the hash values of the current export parameters, compares them with the ones
     * stored for the structure in the job-db and persists them if they differ. The result of the
     * comparison determines if an operation may be skipped.</p>
     *
     * @param ctx
     */
    private void initParams(OperationContext ctx) {
        // Failures here are only logged; both flags then stay false, so maySkip does not skip and
        // the run exports.
        try {
            // The separator "_" joins the parts; for example, root id "R1", expand level 3,
            // removeExisting false and effectivity on give "R1_3_0_C1", which is then MD5-hashed.
            final String identifier = "_";
            this.paramterHashMatchesLastRun = false;
            // A null rootObjectId is concatenated as the text "null", so runs without an id still
            // produce a comparable hash.
            String actParam = rootObjectId
                    + identifier
                    + this.expandLevel
                    + identifier
                    + (this.removeExisting ? "1" : "0")
                    + (this.effectivityExport ? "_C1" : "");
            actParam = HashUtil.generateMd5Hash(actParam);

            this.paramterHashMatchesLastRunWithClean = false;
            // The with-clean hash is built from the same fields and compared against the
            // separately stored parameterWithClean value.
            String actParamWithClean = rootObjectId
                    + identifier
                    + this.expandLevel
                    + identifier
                    + (this.removeExisting ? "1" : "0")
                    + (this.effectivityExport ? "_C1" : "");
            actParamWithClean = HashUtil.generateMd5Hash(actParamWithClean);

            Parameter.ParameterData cpd = null;
            Parameter param = ctx.getTransactionContext().getAdapter().getParameter();
            // Records are fetched by structure id, and only the first entry of the returned array
            // is used.
            Parameter.ParameterData[] params = param.get(new String[]{this.structureId});
            if (params != null && params[0] != null) {
                cpd = params[0];
                String formerParam = params[0].parameter;
                if (!StringUtil.isNullOrEmpty(formerParam) && formerParam.equals(actParam)) {
                    paramterHashMatchesLastRun = true;
                }
                formerParam = params[0].parameterWithClean;
                if (!StringUtil.isNullOrEmpty(formerParam) && formerParam.equals(actParamWithClean)) {
                    paramterHashMatchesLastRunWithClean = true;
                }
            }
            // With no stored record, a new one is created for the structure so the current hashes
            // can be saved.
            if (cpd == null) {
                cpd = new Parameter.ParameterData(this.structureId);
            }

            // Writes both hashes when either differs; when both match, nothing is persisted.
            if (!paramterHashMatchesLastRun || !paramterHashMatchesLastRunWithClean) {
                cpd.parameter = actParam;
                cpd.parameterWithClean = actParamWithClean;
                param.persist(new Parameter.ParameterData[]{cpd});
            }
        } catch (Exception e) {
            // The empty-string concatenation keeps the log call working when the exception message
            // is null.
            LOG.error("" + e.getMessage(), e);
        }
    }

    /**
     * Extends the common status with the written log report file, which is exposed through the
     * annotated getter, and a flag that is set only on the skip path.
     */
    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        private File logReportFile;
        private boolean bProcessComplete;

        public ServiceStatus(Activity activity, String id, OperationContext ctx, Report report) {
            super(activity, id, ctx, report);
        }

        @XmlElement
        public File getLogReportFile() {
            return this.logReportFile;
        }

        public void setLogReportFile(File file) {
            this.logReportFile = file;
        }

        public boolean isProcessComplete() {
            return this.bProcessComplete;
        }

        public void setProcessComplete(boolean bProcessComplete) {
            this.bProcessComplete = bProcessComplete;
        }
    }

    /**
     * Used for invalid parameters, a failed conversion, and as the wrapper for any other failure
     * in the main method.
     */
    public static class ExportXPDMFrom3DExpException extends XciException {
        private static final long serialVersionUID = 5013277544706254523L;

        public ExportXPDMFrom3DExpException(String message) {
            super(message);
        }

        public ExportXPDMFrom3DExpException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
