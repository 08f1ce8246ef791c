/*
 * Reads a PDM product structure for one transfer root, writes it into a per-structure store
 * directory, and runs the follow-up conversion. The constructor copies a ServiceParameters into
 * final fields and builds the ServiceStatus and StructureStore. doReadStructure first calls
 * initParams, which resolves the root object id, merges default job parameters and compares
 * parameter hashes with those stored for the last run. maySkip reads those hash flags, so
 * initParams must run first. Then it either returns a SKIPPED status built from files already in
 * the store, or serializes the structure with TxConverter, runs ConvertStructure and copies its
 * results, reports, warnings and related objects into the status.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.TxConverter;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * generic read PDM structure service
 */
public class ReadPdmStructure implements XciService<String> {

    private static final Logger LOG = LogManager.getLogger(ReadPdmStructure.class);

    public static final String PARAMS_FILE_NAME = "params.xci";
    public static final String STRUCTURE_FILE_NAME = "structure.serialized";
    /**
     * Joins the parts of a generated structureId; with STRUCTURE_ID_PREFIX, obid "A1" and depth 3
     * give "gen_A1_3".
     */
    private static final char CONCATINATION_SEPARATOR = '_';
    private static final String STRUCTURE_ID_PREFIX = "gen_";

    /**
     * Persistent store rooted at the admin persistent directory; files for one run live under the
     * folder returned by getInStoreFile(structureId).
     */
    private final StructureStore store;
    /**
     * Status returned to the caller; its context carries the PDM session, the transaction adapter,
     * warnings and related objects used throughout the read.
     */
    private final ServiceStatus state;
    private final boolean isForce;
    private final boolean removeExistingNotProvided;
    private final String structureId;
    private final String jobID;
    private final String revisionRule;
    private final String variantRule;
    private final String pdmObid;
    private final String pdmType;
    private final String pdmItemId;
    private final String pdmRevision;
    private final int depth;
    /**
     * When non-null, initParams does not look up the root part by item id and revision.
     */
    private String objectManagerString;
    private final Report report;
    /**
     * Holds the same map object as params.parameter, so defaults merged in initParams also appear
     * in the caller's ServiceParameters map.
     */
    private Map<String, String> parameter;
    private PdmExportValidationObject validationObject;

    private final boolean isSendConfiguration;
    /**
     * Set only in the finally block of initParams and read by maySkip; both flags start false, so
     * nothing is skipped until stored hashes match.
     */
    private boolean paramterHashMatchesLastRun = false;
    private boolean paramterHashMatchesLastRunWithClean = false;
    /**
     * All fields are copied before validation, so invalid parameters throw
     * IllegalArgumentException only after the status and store objects exist.
     */
    public ReadPdmStructure(IPdmLogoutSession session, ServiceParameters params) {

        this.state = new ServiceStatus(Activity.PDM_EXPORT, params.structureId, params.parentOperationCtx, params.report);

        this.store = new StructureStore(this.state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        this.pdmObid = params.pdmObid;
        this.objectManagerString = params.objectManagerString;
        this.parameter = params.parameter;
        this.isForce = params.isForce;
        this.removeExistingNotProvided = params.removeExistingNotProvided;
        this.isSendConfiguration = params.isSendConfiguration;
        this.pdmType = params.pdmType;
        this.pdmItemId = params.pdmItemId;
        this.pdmRevision = params.pdmRevision;
        this.depth = params.depth;
        this.variantRule = params.variantRule;
        this.revisionRule = params.revisionRule;
        this.structureId = params.structureId;
        this.jobID = params.jobId;

        if (!params.isParamsValid()) {
            throw new IllegalArgumentException("invalid input parameters for " + this.state.getContext().getActivity());
        }

        // A null session leaves the context untouched; doReadStructure later fails with "no PDM
        // session" if the context still has none.
        if (session != null) {
            this.state.getContext().setPdmSession(session, false);
        }
        if (params.report != null) {
            this.report = params.report;
        } else {
            // Fallback report named after the PDM_EXPORT activity with an empty second argument,
            // so the converter always receives a non-null report.
            this.report = new Report("" + Activity.PDM_EXPORT, "");
        }

        this.validationObject = params.validationObject;
    }

    @Override
    public ServiceStatus getStatus() {
        return this.state;
    }

    /**
     * Decides from the context's skip mode whether a previous export can be reused. ALLOW needs a
     * matching parameter hash, a valid metadata.xml, a readable serialized structure file and no
     * related PDM changes. ENFORCE needs only the hash that also covers isSendConfiguration plus
     * no PDM changes, without checking the files. Any other mode never skips.
     */
    @SuppressWarnings("null")
    private boolean maySkip(final Map<String, String> objectablesToCheck) {

        // has there been already an export
        switch (this.state.getContext().maySkip()) {
            case ALLOW:
                // parameter have to match
                if (!this.paramterHashMatchesLastRun) {
                    return false;
                }
                // Checks metadata.xml of this structureId in the store through ServiceUtil; a
                // failed check forces a fresh read.
                if (!ServiceUtil.checkXpdmXmlFile("metadata.xml", this.store, this.structureId, LOG)) {
                    return false;
                }
                final File structureInStore = new File(this.store.getInStoreFile(this.structureId),
                        ReadPdmStructure.STRUCTURE_FILE_NAME);
                if (!structureInStore.exists() || !structureInStore.canRead()) {
                    return false;
                }
                // The map passed in is the full parameter map, which ServiceUtil uses to detect
                // changes in the PDM since the last operation.
                if (ServiceUtil.operationRelatedChangedPdm(this.state.getContext(), LOG, objectablesToCheck)) {
                    return false;
                } else {
                    return true;
                }
            case ENFORCE:
                if (!this.paramterHashMatchesLastRunWithClean) {
                    return false;
                }
                if (ServiceUtil.operationRelatedChangedPdm(this.state.getContext(), LOG, objectablesToCheck)) {
                    return false;
                } else {
                    return true;
                }

            default:
                return false;
        }
    }

    /**
     * read the PDM structure
     * for the given composed ID (prefix + PDM obid)
     * -- find out whether a tecnnical ID is given or not and find related obid and parameter for PDM-Access*
     * -- check whether skipping maySkip?
     * -- read the rest of the PDM structure
     *
     * @return service status
     */
    public ServiceStatus doReadStructure() {

        // The outer start/end pair uses this name; the inner try starts and ends a second entry
        // with the same text, so each start has its own matching end.
        final String logMethodName = "ReadPdmStructure.doReadStructure";

        Tasklogger.startFunction(logMethodName);

        try {

            Tasklogger.startFunction("ReadPdmStructure.doReadStructure");

            // Try-with-resources closes the operation context and temp store when the block exits,
            // including the early return of a skipped run.
            try (OperationContext context = this.state.getContext();
                 TempStore tempStore = new TempStore(context.getAdminSettings().getAdministration().getTempDir())) {

                // Must precede maySkip, because it sets the hash-match flags and merges the root
                // job parameters into the map that rootObid is read from.
                this.initParams(context, tempStore);
                final String rootObid = this.parameter.get("UID");

                // --- check whether structure can be skipped -------------------
                if (!this.isForce && this.maySkip(this.parameter)) {

                    // check empty structures

                    final File metadataFile = new File(
                            this.store.getInStoreFile(this.structureId), "metadata.xml");

                    // Without metadata.xml there is no earlier XML result, so completeness is
                    // judged from the operations recorded under this structureId. Example:
                    // activities SKIPABLE and PDM_EXPORT mark the process complete, while SKIPABLE
                    // and PDM_DOWNLOAD do not.
                    if (!metadataFile.exists() || !metadataFile.canRead()) {
                        // get all operations for parent operation
                        final Operation.OperationData[] operationDatas = context.getTransactionContext().getAdapter()
                                .getOperation().getOperationsByEntryPoint(this.structureId);
                        if (operationDatas != null) {
                            boolean hasPdmDownload = false;
                            boolean hasSkipable = false;
                            for (final Operation.OperationData operationData : operationDatas) {
                                if (Activity.PDM_DOWNLOAD.equals(Activity.valueOf(operationData.activity))) {
                                    hasPdmDownload = true;
                                }
                                if (Activity.SKIPABLE.equals(Activity.valueOf(operationData.activity))) {
                                    hasSkipable = true;
                                }
                            }
                            if (hasSkipable && !hasPdmDownload) {
                                this.state.setProcessComplete(true);
                            }
                        }
                    } else {
                        // check structure empty
                        final XpdmXmlReader reader = new XpdmXmlReader();
                        // A root describing string of "empty" marks a structure with nothing to
                        // transfer, so later steps can stop.
                        if ("empty".equals(reader.getRootDescribingString(metadataFile, false))) {
                            // relevant: empty structure -> stop transfer
                            this.state.setProcessComplete(true);
                        }
                    }

                    // Even a skipped run reports the related UIDs and the aggregated operation
                    // information, so callers receive the same shape of result as after a full
                    // read.
                    this.state.setRelatedInfo(ServiceUtil.getOperationRelatedUids(this.state.getContext(), LOG));

                    this.state.setResult(context.getAggregatedOperationInformation());
                    this.state.setStatus(Status.SKIPPED);

                    // Loads the earlier XPDM result from the stored metadata file so the skipped
                    // status still exposes getResultXpdmXml.
                    if (metadataFile.exists()) {
                        LOG.debug("returning skipped results from [" + metadataFile.getAbsolutePath() + "]");
                        final XpdmXmlReader xpdmXmlReader = new XpdmXmlReader();
                        this.state.setResultXpdmXml(xpdmXmlReader
                                .read(XmlUtil.readXmlDocument(metadataFile)));
                    }
                    // Attached only when the serialized structure from the earlier run is still
                    // present in the store.
                    File structureMiniFile = new File(this.store.getInStoreFile(this.structureId),
                            STRUCTURE_FILE_NAME);
                    if (structureMiniFile.exists()) {
                        this.state.setStructureFile(structureMiniFile);
                    }

                    return this.state;
                }
                LOG.debug("validation [" + this.validationObject + "]");
                // --- prepare store ----------------------------------------------
                this.store.createEmpty(this.structureId);
                this.state.setStatus(Status.RUNNING);

                // --- check prerequisites: session may not be null --------------
                final IPdmSession pdmSession = context.getPdmSession();
                // Checked again here because the skip path above needs no session, but the
                // converter does.
                if(pdmSession == null) {
                    throw new ReadPdmStructureException("no PDM session");
                }

                // --- read the PDM structure (writes file to store) ------------
                File structureFile = null;
                try {
                    // TxConverter writes the object manager data to structure.serialized in the
                    // store and returns the written file. An IOException is wrapped so it reaches
                    // the XciException handler below.
                    final TxConverter converter = new TxConverter(this.state.getContext(), true, this.report,true);
                    structureFile = converter.buildObjectManager(
                            new File(this.store.getInStoreFile(this.structureId),ReadPdmStructure.STRUCTURE_FILE_NAME),
                            this.objectManagerString,
                            this.parameter);
                } catch (final IOException ex) {
                    throw new ReadPdmStructureException("TxConverter error", ex);
                }

                this.state.setStructureFile(structureFile);
                // ConvertStructure gets the new structure file, the shared report and validation
                // object, and this context as its parent operation; it runs under the same job id.
                final ConvertStructure.ServiceParameters params = new ConvertStructure.ServiceParameters();
                params.structureId = this.structureId;
                params.report = this.report;
                params.structureOMFile = structureFile;
                params.parentOperationCtx = context;
                params.validationObject = this.validationObject;
                final ConvertStructure.ServiceStatus convertState = new ConvertStructure(
                        context.getPdmLogoutSession(),
                        params).doConvertStructure(this.jobID);

                // The product row for the root obid supplies the v6XID, which becomes both the
                // context root object and the status external id.
                Product.ProductData[] productDatas = context.getTransactionContext().getAdapter().getProduct().getByItemRevOBID(new String[]{rootObid});
                if (productDatas[0] != null) {
                    context.setRootObject(productDatas[0].v6XID);
                    this.state.setExternalId(productDatas[0].v6XID);
                }

                // copy warnings
                for (final String warn : convertState.getContext().getWarningList()) {
                    if (!StringUtil.isNullOrEmpty(warn)) {
                        context.addWarning(warn);
                    }
                }

                // process complete structure
                final XpdmXml resultXpdmXml = convertState.getResultXpdmXml();
                if (resultXpdmXml != null) {
                    // The process counts as complete when the converted result has neither
                    // structure roots nor documents, so there is nothing left to transfer.
                    this.state.setProcessComplete(resultXpdmXml.getProductStructure().getRoots().isEmpty()
                            && resultXpdmXml.getMultiStructure().getAllDocuments().isEmpty());
                }
                this.state.setResultXpdmXml(resultXpdmXml);

                final XpdmXml loobXpdmXml = convertState.getLoobXpdmXml();
                if (loobXpdmXml != null) {
                    this.state.setLoobXpdmXml(loobXpdmXml);
                }

                // store XML-report file in STORE
                final File xmlReportFile = convertState.getXmlReportFile();
                // The report is copied into the store, and the status points at the stored copy
                // only if that copy exists there.
                this.store.store(this.structureId, xmlReportFile);

                // set XML-report file in Status
                if (xmlReportFile != null) {
                    final File storeXmlReportFilePath = new File(this.store.getInStoreFile(this.structureId), xmlReportFile.getName());
                    if (storeXmlReportFilePath.exists()) {
                        this.state.setXmlReportFile(storeXmlReportFilePath);
                    }
                } else {
                    LOG.debug("xmlReportFile is null");
                }

                // store log-report file in STORE
                final File logReportFile = convertState.getLogReportFile();
                // Same handling as the XML report: store the file, then reference the in-store
                // path only when it exists.
                this.store.store(this.structureId, logReportFile);

                // set log-report file in Status
                if (logReportFile != null) {
                    final File storeLogReportFilePath = new File(this.store.getInStoreFile(this.structureId), logReportFile.getName());
                    if (storeLogReportFilePath.exists()) {
                        this.state.setLogReportFile(storeLogReportFilePath);
                    }
                } else {
                    LOG.debug("logReportFile is null");
                }
                // make sure warnings and errors from conversion step are fetched
                if (!convertState.getStatus().isSuccessful()) {
                    // Thrown after the report files are set, so a failed conversion still leaves
                    // them in the status; the XciException handler then marks the run FAILED with
                    // the conversion detail.
                    throw new ReadPdmStructureException("conversion of structure failed", convertState.getDetail());
                }

                // Related objects found during conversion are added to this context so the caller
                // sees them through this service's status.
                this.state.getContext().addRelatedObjects(convertState.getContext().getRelatedObjects());

                // --- finalise state ---------------------------------------
                if (context.hasWarnings()) {
                    this.state.setStatus(Status.WARNING);
                } else {
                    this.state.setStatus(Status.SUCCESS);
                }
                this.state.setResult(context.getAggregatedOperationInformation());

            } catch (final XciException e) {
                LOG.error("transfer structure failed - " + e.getMessage());
                this.state.setStatus(Status.FAILED, e);
            } catch (final Throwable t) {
                ExceptionFormater.logException(LOG, "transfer structure failed - " + t.getMessage(), t);
                this.state.setStatus(Status.FAILED, t);
            } finally {
                Tasklogger.endFunction("ReadPdmStructure.doReadStructure");
            }
            return this.state;
        } finally {
            Tasklogger.endFunction(logMethodName);
        }
    }

    /**
     * determine parameters for PDM structure reading
     *
     * @param context          operation context
     */
    private void initParams(OperationContext context, TempStore tempStore) throws PdmException, ReadPdmStructureException {
        // Root id resolution order: the given pdmObid; otherwise, only when no object manager
        // string is set, a part revision lookup by item id and revision; otherwise the UID entry
        // of the parameter map.
        try {
            // find out whether a PDM root object needs to be found via mapping
            IPdmSession pdmSession = context.getPdmSession();
            if(pdmSession == null) {
                throw new ReadPdmStructureException("no PDM session");
            }

            String objId = this.pdmObid;
            if (StringUtil.isNullOrEmpty(objId)) {
                if (this.objectManagerString == null) {
                    final IPdmSystem pdmSystem = PdmSystem.getInstance();
                    final IPdmModelObject object = pdmSystem.findPartRevisionById(pdmSession, this.pdmItemId, this.pdmRevision);
                    if (object != null) {
                        // A type mismatch is only logged; the found object's UID is still used as
                        // the root.
                        if (this.pdmType != null && !this.pdmType.equals(object.getType())) {
                            LOG.warn("pdmType does not match: " + this.pdmType + "not equal " + object.getType());
                        }
                        objId = object.getUid();
                    }
                }
            }

            final boolean containsDocObidList = this.parameter.containsKey("DOC_OBID_LIST");
            final boolean containsUid = this.parameter.containsKey("UID");
            // Fails only when no id was resolved, no object manager string exists and the map has
            // neither key; containsKey checks presence, so a key holding an empty value still
            // passes.
            if (StringUtil.isNullOrEmpty(objId) && this.objectManagerString == null &&
                    (!containsDocObidList && !containsUid)) {
                throw new ReadPdmStructureException("transfer root not found");
            }

            if(StringUtil.isNullOrEmpty(objId)){
                objId = this.parameter.get("UID");
            }
            //--- default if not given
            String revRule = this.revisionRule;
            // "UNDEFINED" and empty values both become null, which is passed to JobUtil as no
            // revision rule for the expand.
            if ("UNDEFINED".equals(revRule) || StringUtil.isNullOrEmpty(revRule)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("defining no revision rule in expand (" + revRule + ")");
                }
                revRule = null;
            }

            String varRule = this.variantRule;
            if ("UNDEFINED".equals(varRule) || StringUtil.isNullOrEmpty(varRule)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("defining no variant rule in expand (" + varRule + ")");
                }
                varRule = null;
            }

            // Display string of the root, passed to JobUtil; stays null when no id is known or no
            // proxy is returned.
            String rootItemRevStr = null;
            // get display string of obid if available
            if (!StringUtil.isNullOrEmpty(objId)) {
                IPdmModelObject readRoot = pdmSession.getModelObjectProxy(objId);
                if (readRoot != null) {
                    rootItemRevStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, readRoot);
                }
            }

            //--------------------------------------------------------------------------
            // Create job parameters in jobMappings
            //--------------------------------------------------------------------------
            final Map<String, String> rootMap = new HashMap<>();
            // JobUtil fills rootMap from the resolved root and rules; only keys missing from the
            // parameter map are copied, so a value the caller already set for a key is kept.
            JobUtil.setJobParameter(objId, this.depth, this.removeExistingNotProvided, false, false, null, revRule, null, varRule, null, this.isForce, true, rootItemRevStr, rootMap);
            for (final String key : rootMap.keySet()) {
                if (!this.parameter.containsKey(key)) {
                    this.parameter.put(key, rootMap.get(key));
                }
            }



        } catch(Exception e){
            LOG.error(""+e.getMessage(), e);
            throw new ReadPdmStructureException("" + e.getMessage(), e);
        } finally {
            // find out whether parameters have changed since the last run
            try {
                this.paramterHashMatchesLastRun = false;
                // Runs in finally, so the hash flags are refreshed even when resolution failed.
                // The hashed text joins pdmObid, depth, revision rule (empty becomes "UNDEF"), the
                // remove flag as 1 or 0, and the variant rule; obid "A1", depth 2, no revision
                // rule, remove true and variant "V" hash "A12UNDEF1V".
                final String paramtersHash = HashUtil.generateMd5Hash(this.pdmObid +
                        this.depth +
                        (StringUtil.isNullOrEmpty(this.revisionRule) ? "UNDEF" : this.revisionRule) +
                        (this.removeExistingNotProvided ? "1" : "0") +
                        (StringUtil.isNullOrEmpty(this.variantRule) ? "UNDEF" : this.variantRule)
                );

                this.paramterHashMatchesLastRunWithClean = false;
                // Same text plus the isSendConfiguration bit, so a change of that flag alone makes
                // only this hash differ; maySkip uses it for ENFORCE.
                final String paramtersWithCleanHash = HashUtil.generateMd5Hash(this.pdmObid +
                        this.depth +
                        (StringUtil.isNullOrEmpty(this.revisionRule) ? "UNDEF" : this.revisionRule) +
                        (this.removeExistingNotProvided ? "1" : "0") +
                        (StringUtil.isNullOrEmpty(this.variantRule) ? "UNDEF" : this.variantRule) +
                        (this.isSendConfiguration ? "1" : "0")
                );
                Parameter.ParameterData parameterDatas = null;
                final Parameter paramAdapter = context.getTransactionContext().getAdapter().getParameter();
                // The stored parameter row is keyed by structureId; each flag becomes true only
                // when its stored hash is non-empty and equal to the new one.
                final Parameter.ParameterData[] array = paramAdapter.get(new String[]{this.structureId});
                if (array != null && array[0] != null) {
                    parameterDatas = array[0];
                    final String oldParam = array[0].parameter;
                    if (!StringUtil.isNullOrEmpty(oldParam) && oldParam.equals(paramtersHash)) {
                        this.paramterHashMatchesLastRun = true;
                    }

                    final String oldWithCleanParam = array[0].parameterWithClean;
                    if (!StringUtil.isNullOrEmpty(oldWithCleanParam) && oldWithCleanParam.equals(paramtersWithCleanHash)) {
                        this.paramterHashMatchesLastRunWithClean = true;
                    }

                }
                if (parameterDatas == null) {
                    parameterDatas = new Parameter.ParameterData(this.structureId);
                }
                // When either hash differs, both new hashes are written, using a new row if none
                // existed; this happens during initParams, before the structure is read.
                if (!this.paramterHashMatchesLastRun || !this.paramterHashMatchesLastRunWithClean) {
                    parameterDatas.parameter = paramtersHash;
                    parameterDatas.parameterWithClean = paramtersWithCleanHash;
                    paramAdapter.persist(new Parameter.ParameterData[]{parameterDatas});
                }

            } catch(Exception e) {
                LOG.error("" + e.getMessage(), e);
            }
        }
    }

    // -------------------------------------
    // --- status/parameter -------------
    // -------------------------------------
    public static class ServiceParameters extends XciServiceParamsSkeleton {

        public boolean isForce;
        public boolean removeExistingNotProvided;
        public String structureId;
        public String revisionRule;
        public String variantRule;

        private final String pdmObid;
        private final String pdmType;
        private final String pdmItemId;
        private final String pdmRevision;
        private final int depth;
        private final String objectManagerString;
        private Map<String, String> parameter = new HashMap<>();

        public PdmExportValidationObject validationObject;

        public boolean isSendConfiguration;
        public String jobId;

        /**
         * Builds the structureId from obid and depth; obid "A1" with depth 3 gives "gen_A1_3".
         */
        public ServiceParameters(String obid, int depth) {
            this.pdmType = null;
            this.pdmItemId = null;
            this.pdmRevision = null;
            this.pdmObid = obid;
            this.depth = depth;
            this.objectManagerString = null;
            this.structureId = STRUCTURE_ID_PREFIX + obid + CONCATINATION_SEPARATOR + depth;
        }

        /**
         * Builds the structureId from type, item id, revision and depth; "Part", "100", "A" and 1
         * give "gen_Part_100_A_1".
         */
        public ServiceParameters(String pdmType, String pdmItemId, String pdmRevision, int depth) {
            this.pdmType = pdmType;
            this.pdmItemId = pdmItemId;
            this.pdmRevision = pdmRevision;
            this.pdmObid = null;
            this.depth = depth;
            this.objectManagerString = null;
            this.structureId = STRUCTURE_ID_PREFIX + pdmType + CONCATINATION_SEPARATOR + pdmItemId +
                    CONCATINATION_SEPARATOR + pdmRevision + CONCATINATION_SEPARATOR + depth;
        }

        /**
         * Copies the given entries into this object's own map and takes the object manager string
         * from it; depth is 0 and structureId stays null unless the caller sets the public field.
         */
        public ServiceParameters(Map<String, String> params) {
            this.pdmType = null;
            this.pdmItemId = null;
            this.pdmRevision = null;
            this.pdmObid = null;
            this.depth = 0;
            this.objectManagerString = params.get("OBJECT_MANAGER_STRING");
            this.parameter.putAll(params);
        }

        /**
         * Accepts a non-empty DOC_OBID_LIST or UID entry, a non-empty obid, an item id together
         * with a revision, or a non-blank object manager string. The type alone is never required,
         * and a missing revision rejects an item id.
         */
        @SuppressWarnings("RedundantIfStatement")
        private boolean isParamsValid() {
            if (this.parameter != null && (this.parameter.containsKey("DOC_OBID_LIST") || this.parameter.containsKey("UID")) &&
                    (!StringUtil.isNullOrEmpty(this.parameter.get("DOC_OBID_LIST")) ||
                            !StringUtil.isNullOrEmpty(this.parameter.get("UID"))
                    )) {
                return true;
            } else if (!StringUtil.isNullOrEmpty(this.pdmObid)) {
                return true;
            } else if (!StringUtil.isNullOrEmpty(this.pdmItemId) && !StringUtil.isNullOrEmpty(this.pdmRevision)) {
                return true;
            } else if (this.objectManagerString != null && this.objectManagerString.trim().length() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * service status should be initializable with all the input parameters but during processing records the state of important moments during processing.
     */
    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

        private File structureFile;
        private File xmlReportFile;
        private File logReportFile;
        private XpdmXml resultXpdmXml;
        private XpdmXml loobXpdmXml;
        /**
         * True when the read found nothing left to transfer, either an empty structure or a skip
         * whose recorded operations allow it.
         */
        private boolean bProcessComplete;
        private String externalId;
        /**
         * Set only on the skip path, from the UIDs related to the recorded operations.
         */
        private String[] relatedUids;

        public ServiceStatus(Activity activity, String key, OperationContext parentOperationId, Report report) {
            super(activity, key, parentOperationId, report);
        }

        public void setRelatedInfo(String[] relatedUids) {
            this.relatedUids = relatedUids;
        }

        public String[] getRelatedInfo() {
            return this.relatedUids;
        }

        public void setExternalId(String product) {
            this.externalId = product;
        }

        public String getExternalId() {
            return this.externalId;
        }

        /**
         * Exposed as an XML element so the file locations appear when the status is serialized
         * with JAXB.
         */
        @XmlElement
        public File getStructureFile() {
            return this.structureFile;
        }

        public void setStructureFile(final File structureFile) {
            this.structureFile = structureFile;
        }

        @XmlElement
        public File getXmlReportFile() {
            return this.xmlReportFile;
        }

        public void setXmlReportFile(File xmlReportFile) {
            this.xmlReportFile = xmlReportFile;
        }

        @XmlElement
        public File getLogReportFile() {
            return this.logReportFile;
        }

        public void setLogReportFile(File logReportFile) {
            this.logReportFile = logReportFile;
        }

        public XpdmXml getResultXpdmXml() {
            return this.resultXpdmXml;
        }

        /**
         * Private, so only the enclosing service sets the converted result, both on the skip path
         * and after conversion.
         */
        private void setResultXpdmXml(final XpdmXml resultXpdmXml) {
            this.resultXpdmXml = resultXpdmXml;
        }

        public boolean isProcessComplete() {
            return this.bProcessComplete;
        }

        public void setProcessComplete(boolean bProcessComplete) {
            this.bProcessComplete = bProcessComplete;
        }

        public XpdmXml getLoobXpdmXml() {
            return this.loobXpdmXml;
        }

        public void setLoobXpdmXml(final XpdmXml loobXpdmXml) {
            this.loobXpdmXml = loobXpdmXml;
        }


    }

    /**
     * service exception
     */
    private static class ReadPdmStructureException extends XciException {

        private static final long serialVersionUID = 3622930222757331409L;

        public ReadPdmStructureException(final String message) {
            super(message);
        }

        public ReadPdmStructureException(final String message, final Throwable cause) {
            super(message, cause);
        }

    }

}
