/*
 * Pushes the occurrence configuration (effectivity) of PDM part structures to 3DEXPERIENCE through
 * the REST web-service connector. doImportOccurrenceConfigurationTDX decides whether to skip, then
 * importOccConfToTDX handles each root part. For each root it may resolve a configurator context
 * object, opens a connector, and walks the structure depth-first through
 * handlePartOccurrenceConfigurationRecursive. For each child instance it hashes the new
 * effectivity expression and compares it with the hash stored in the database, then skips, clears
 * or updates the effectivity in 3DX and stores the new hash. The parameters, the status object and
 * the report are shared by all steps; warnings and per-instance skip, clear and update entries
 * collect in them.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomConfigurationMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.EnoviaServerInfo;
import com.caltelix.xci.settings.general.Teamcenter;
import com.caltelix.xci.xtgw.Report;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportOccurrenceConfigurationToTDX implements XciService<String> {
    private static final Logger LOG = LogManager.getLogger(ImportOccurrenceConfigurationToTDX.class);

    private final ImportOccurrenceConfigurationToTDX.ServiceParameters params;
    private final ImportOccurrenceConfigurationToTDX.ServiceStatus state;
    private final Report report;

    /**
     * Looked up once per service object and passed to every expression conversion, so each
     * instance in one run uses the same mapping.
     */
    private final CustomConfigurationMapping configurationMappingHandler = Customization.get()
            .getCustInstance(CustomConfigurationMapping.class);

    public ImportOccurrenceConfigurationToTDX(ImportOccurrenceConfigurationToTDX.ServiceParameters params) {
        this.params = params;

        // The status receives params.report exactly as given, even when it is null, while the
        // report field below falls back to a fresh Report.
        state = new ImportOccurrenceConfigurationToTDX.ServiceStatus(Activity.IMPORT_OCCURRENCE_CCONFIGURATION_TDX,
                this.params.structureId, this.params.parentOperationCtx, params.report);

        // With a caller-supplied report, this run's entries go into that shared report; otherwise
        // they go into a report owned by this service.
        if (this.params.report != null) {
            this.report = this.params.report;
        } else {
            this.report = new Report("ImportOccurrenceConfigurationToTDX", "Import occurrenc configuration to 3DEXPERIENCE via Rest Webservice");
        }
    }

    @Override
    public XciService.XciServiceStatus<String> getStatus() {
        return state;
    }

    /**
     * Only ENFORCE from the operation context yields true; ALLOW and any other value mean the
     * import runs.
     */
    private boolean maySkip() {
        switch (state.getContext().maySkip()) {
            case ALLOW :
                return false;
            case ENFORCE :
                return true;
            default :
                return false;
        }
    }

    /**
     * Entry point; the try-with-resources closes the operation context on every exit, including
     * the early return for a skip. A skip needs isForce to be false, and isForce defaults to true,
     * so callers must clear it to allow skipping.
     */
    public ImportOccurrenceConfigurationToTDX.ServiceStatus doImportOccurrenceConfigurationTDX() {
        try (OperationContext context = state.getContext()) {
            if (!params.isForce && maySkip()) {
                state.setResult(context.getAggregatedOperationInformation());
                state.setStatus(Status.SKIPPED);
                return state;
            }

            // A missing object manager is treated as bad input: status FAILED_INVALID_PARAMETERS
            // and the report is not marked successful.
            if (params.pdmOM != null) {
                if(params.pdmOM.hasOccurrenceConfiguration()) {
                    try {
                        // A false result is recorded as a warning, not a failure, so the run can
                        // still finish with status WARNING.
                        if (importOccConfToTDX(context, params.pdmOM)) {

                            LOG.info("occurrence configuration import finished with success.");
                        }
                        else {
                            String errMessage = "occurrence configuration import not finished with success.";
                            LOG.warn(errMessage);
                            state.getWarnings().add(errMessage);
                        }
                    } catch (ImportOccurrenceConfigurationTDXException icto) {
                        throw icto;
                    }catch (Exception ex) {
                        LOG.error("Import Occurrence Configuration TDX failed", ex);
                        throw new ImportOccurrenceConfigurationTDXException(ex.getMessage(), ex);
                    } finally {
                        LOG.info("import design finished.");
                    }
                }
                else {
                    LOG.debug("No Occurrence Configuration data found in Object Manager.");
                }

                // The report counts as successful even when the object manager had no occurrence
                // configuration; warnings are copied into the report messages.
                report.setSuccess(true);
                if(state.hasWarnings()) {
                    state.setStatus(Status.WARNING);
                    report.getMessages().addAll(state.getWarnings());
                }
                else {
                    state.setStatus(Status.SUCCESS);
                }
            }
            else {
                state.setStatus(Status.FAILED_INVALID_PARAMETERS);
            }
        } catch (Throwable e) {
            ExceptionFormater.logException(LOG, "import occurrence configuration TDX failed - "+e.getMessage(), e);
            state.setStatus(Status.FAILED, e);
        }

        return state;
    }

    /**
     * A null or empty root-part array returns true without touching 3DX. An exception from any
     * root stops the loop, so later roots are not processed.
     */
    private boolean importOccConfToTDX(OperationContext context, PdmObjectManager pdmOM) throws Exception {

        PdmPartRevision[] rootParts = pdmOM.getRootParts();

        if (rootParts != null && rootParts.length > 0) {
            for (PdmPartRevision rootPart : rootParts) {

                // Read again for each root. When the Teamcenter settings or their
                // configuration-import entry are null, a default ConfigurationImport supplies the
                // type. Only the type "ProductConfigurator" selects slim-content mode.
                boolean isSlimContent = (Settings.general().getTeamcenter() != null && Settings.general().getTeamcenter().getConfigurationImport() != null?
                        Settings.general().getTeamcenter().getConfigurationImport():
                        new Teamcenter.ConfigurationImport())
                        .getConfigurationType()
                        .value()
                        .contentEquals("ProductConfigurator");
                String configuratorContextObjectId = null;

                // In slim-content mode each root part must have an attached product configuration
                // context object. If none is found, the whole import is aborted with an exception.
                if(isSlimContent) {
                    IPdmSession pdmSession = context.getPdmSession();

                    IPdmModelObject contextModelObject = pdmSession.getModelObjectProxy(rootPart.getPartUid());
                    configuratorContextObjectId = PdmSystem
                            .getInstance()
                            .getAttachedProductConfigurationContextObjectId(pdmSession, contextModelObject);
                    if(StringUtil.isNullOrEmpty(configuratorContextObjectId)) {
                        String msg = "Failed to get related Configurator Context Object for [" + rootPart.getObjectString()+ "].";
                        LOG.error(msg);
                        throw new ImportOccurrenceConfigurationTDXException(msg);
                    }
                }

                // One connector per root part, kept open for that root's whole subtree and closed
                // after it, even when the recursion throws.
                try (TDXWsConnector tdxWs= (TDXWsConnector) Connector.get(Connector.CONN_TYPE.TDX_WS_REST)) {
                    handlePartOccurrenceConfigurationRecursive(context, tdxWs, rootPart, isSlimContent, configuratorContextObjectId);
                }
            }
        }
        return true;
    }

    /**
     * A null part ends this branch of the recursion. Parts are visited depth-first with the same
     * connector and context.
     */
    private void handlePartOccurrenceConfigurationRecursive(OperationContext context, TDXWsConnector tdxWs, PdmPartRevision aPartRev,
            boolean isSlimContent, String configuratorContextObjectId)
            throws Exception {

        if (aPartRev != null) {
            String partId = aPartRev.getPartNumber();
            String version = aPartRev.getRevision();

            //get PPR data by PDM UID
            Product.ProductData[] partRevFromDb = context.getTransactionContext().getAdapter().getProduct()
                    .getByItemRevOBID(new String[] {aPartRev.getUid()});

            String pdmRevModifyDateString = aPartRev.getLastModDate();
            // The PDM last-modified date of this revision is compared with the date stored at the
            // previous effectivity push and is written back at the end.
            Date pdmRevModifyDate = new DateUtil().parseDate(pdmRevModifyDateString);

            // Set only when the database returns exactly one non-null row whose stored effectivity
            // date equals the PDM date, for example both parse to the same instant because the
            // part is unchanged since the last run.
            boolean skipEffectivityUpdate = false;

            String get3dxIdCurrentPartRev = null;
            if (partRevFromDb != null && partRevFromDb.length == 1 && partRevFromDb[0] != null) {

                get3dxIdCurrentPartRev = partRevFromDb[0].v6XID;

                if (partRevFromDb[0].effeLastModDate != null) {

                    // compare those dates
                    if (partRevFromDb[0].effeLastModDate != null && pdmRevModifyDate != null
                            && partRevFromDb[0].effeLastModDate.equals(pdmRevModifyDate)) {
                        skipEffectivityUpdate = true;
                    }
                }
            }

            //Check for force flag
            if (params.isForce == true) {
                // Forcing ignores the date check, so all instances of this part are re-evaluated.
                skipEffectivityUpdate = false;
            }

            if (skipEffectivityUpdate) {
                LOG.debug("skipping effe update for parent " + get3dxIdCurrentPartRev);
                report.skippedUpdateEffectivity3DX(aPartRev.getPartNumber() + " " + aPartRev.getRevision());
            }

            // The date-based skip only suppresses this part's instance updates; recursion into the
            // child parts always happens, so changed children are still handled.
            PdmInstance[] childInstances = aPartRev.getChildInstances();
            if (childInstances != null) {
                for (PdmInstance aChildInstance : childInstances) {

                    if (!skipEffectivityUpdate) {

                        // resolve instance id from DB
                        String instanceId = context.getTransactionContext().getAdapter().getProductInstance()
                                .getV6ProductInstanceId(partId, version, aChildInstance.getInstanceName());

                        String hashOld = context.getTransactionContext().getAdapter().getProductInstance()
                                .getV6EffeXmlHashForXid(instanceId);

                        String hashNew = null;
                        String[] occCfgs = null;
                        String[] occcfgs = aChildInstance.getOccurrenceConfiguration();
                        // The conversion yields an array whose element 0 is the expression that is
                        // hashed and sent, and whose element 1 is passed as the effectivity id.
                        // Without occurrence configuration strings, occCfgs stays null.
                        if (occcfgs != null && occcfgs.length > 0) {
                            occCfgs = EffectivityUtil.getEffectivityExpressionForOccConfigString(
                                    context.getPdmSession(), occcfgs, configurationMappingHandler, isSlimContent,
                                    configuratorContextObjectId);
                        }
                        if (occCfgs != null && !StringUtil.isNullOrEmpty(occCfgs[0]))
                            hashNew = HashUtil.generateMd5Hash(occCfgs[0]);

                        // When hashNew is null it never matches, so instances without an
                        // expression go to the else branch and are cleared on every non-skipped
                        // pass. Whichever branch runs, the stored hash is afterwards overwritten
                        // with hashNew, null included.
                        if (!params.isForce && hashNew != null && hashNew.equals(hashOld)) {
                            LOG.debug("skipping effe update for " + instanceId);
                            report.skippedEffectivity3DX(aPartRev.getPartNumber() + " " + aPartRev.getRevision(),
                                    aChildInstance.getInstanceName());
                        } else {
                            LOG.debug("updating effe for " + instanceId);
                            // Physical ids are resolved only when a change is sent.
                            // getPhysicalIdForPartAndInstance resolves the part id again itself,
                            // so each update costs two part lookups.
                            String physicalIdForPart = getPhysicalIdForPart(context, tdxWs, aPartRev);
                            String physicalIdForPartAndInstance = getPhysicalIdForPartAndInstance(context, tdxWs,
                                    aPartRev, aChildInstance);

                            // A missing expression or a missing effectivity id clears the
                            // effectivity on the instance relationship; only when both are present
                            // is it updated.
                            if (occCfgs == null || StringUtil.isNullOrEmpty(occCfgs[0]) || StringUtil.isNullOrEmpty(occCfgs[1])) {
                                clearEffectivity(tdxWs, physicalIdForPart, physicalIdForPartAndInstance);
                                report.clearedEffectivity3DX( aPartRev.getPartNumber() + " " + aPartRev.getRevision(), aChildInstance.getInstanceName());
                            } else {
                                updateEffectivity(tdxWs, occCfgs[1], physicalIdForPart, physicalIdForPartAndInstance, occCfgs[0]);
                                report.updatedEffectivity3DX(occCfgs[1], aPartRev.getPartNumber() + " " + aPartRev.getRevision(),
                                        aChildInstance.getInstanceName());
                            }
                        }

                        // update effe xml hash
                        context.getTransactionContext().getAdapter().getProductInstance().updateV6EffeXmlHash(instanceId,
                                hashNew);
                    }

                    // recurse into the child part
                    PdmPartRevision aChildPartRev = aChildInstance.getChild();
                    // Recurse into the part the instance points to; a null child is handled by the
                    // null check at the top.
                    handlePartOccurrenceConfigurationRecursive(context, tdxWs, aChildPartRev, isSlimContent, configuratorContextObjectId);
                }
            }

            // Recorded after all children are handled, so an exception in the subtree leaves the
            // old date and the next run re-checks this part. It is also written when forced or
            // when nothing changed, but only when the database row gave a 3DX id.
            if(!StringUtil.isNullOrEmpty(get3dxIdCurrentPartRev)) {
                context.getTransactionContext().getAdapter().getProduct().updateEffeLastModDate(get3dxIdCurrentPartRev, pdmRevModifyDate);
            }

        }
    }

    /**
     * Resolves the 3DX physical id of a part revision. The database must return exactly one row
     * for the PDM UID; its external id and revision name are then queried over REST, which must
     * return exactly one id. Otherwise it may try the MQL connector and then retries the REST
     * query before failing.
     */
    private String getPhysicalIdForPart(OperationContext context, TDXWsConnector tdxWs, PdmPartRevision aPartRev)
            throws ImportOccurrenceConfigurationTDXException {
        try {
            String partId = aPartRev.getPartNumber();
            String version = aPartRev.getRevision();

            //get PPR data by PDM UID
            Product.ProductData[] data = context.getTransactionContext().getAdapter().getProduct()
                    .getByItemRevOBID(new String[] {aPartRev.getUid()});

            String[] physicalId = null;
            if (data != null && data.length == 1) {
                physicalId = tdxWs.query(data[0].v6ExternalID, data[0].v6RevisionName);

                if (physicalId == null || physicalId.length != 1) {
                    // The MQL connector is tried only when the server is not set to
                    // web-service-only, and its result is used only if it has exactly one element.
                    if (!Settings.admin().getEnovia().getServer().isWebServiceOnly() ) {

                        try (Connector mql = Connector.get(Connector.CONN_TYPE.ENOVIA_MQL)) {
                            String[] queryResultMql = mql.query(data[0].v6ExternalID, data[0].v6RevisionName);
                            if (queryResultMql == null || queryResultMql.length != 1) {
                                LOG.debug("queryResultMql.length [{}]",
                                        queryResultMql == null ? null : queryResultMql.length);
                            } else {
                                return queryResultMql[0];
                            }
                        }
                    }

                    // Retry count, interval and first delay come from the server settings, or from
                    // the defaults when IndexSearchRetryCount is not configured.
                    long retryCount = Settings.admin().getEnovia().getServer().getIndexSearchRetryCount() != null
                            ? Settings.admin().getEnovia().getServer().getIndexSearchRetryCount().getValue()
                                    : EnoviaServerInfo.IndexSearchRetryCount.DEFAULT_VALUE;
                            long interval = Settings.admin().getEnovia().getServer().getIndexSearchRetryCount() != null
                                    ? Settings.admin().getEnovia().getServer().getIndexSearchRetryCount().getInterval()
                                            : EnoviaServerInfo.IndexSearchRetryCount.DEFAULT_INTERVAL;
                            long initialInterval = Settings.admin().getEnovia().getServer().getIndexSearchRetryCount() != null
                                    ? Settings.admin().getEnovia().getServer().getIndexSearchRetryCount().getFirstRetryDelay()
                                            : EnoviaServerInfo.IndexSearchRetryCount.DEFAULT_FIRSTRETRYDELAY;
                            // With a retry count of 3, it waits the first delay once and then
                            // makes up to three REST queries. After each miss, the last one
                            // included, it sleeps for the interval, then throws. A count of 0 or
                            // less skips waiting and retrying entirely.
                            if (retryCount > 0)
                                Thread.sleep(initialInterval);
                            while (retryCount > 0) {
                                LOG.debug("retrying [{}]", retryCount);
                                String[] retryResult = tdxWs.query(data[0].v6ExternalID, data[0].v6RevisionName);
                                if (retryResult == null || retryResult.length != 1) {
                                    LOG.debug("waiting one minute for next try");
                                    Thread.sleep(interval);
                                } else
                                    return retryResult[0];
                                retryCount--;
                            }

                    // The count in the message is that of the first REST query, not of the
                    // retries.
                    String msg = "Failed to get only one result from 3DX for [" + data[0].v6ExternalID + "]["
                            + data[0].v6RevisionName + "], got " + (physicalId == null ? 0 : physicalId.length);

                    throw new ImportOccurrenceConfigurationTDXException(msg);
                }

                return physicalId[0];
            } else {
                // Zero or several database rows for the UID is an error; a null array is reported
                // as 0.
                String msg = "Failed to get only one result from TCI DB for [" + partId + "]["
                        + version + "], got "
                        + (data == null ? 0 : data.length);
                LOG.error(msg);
                throw new ImportOccurrenceConfigurationTDXException(msg);
            }
        }catch (ImportOccurrenceConfigurationTDXException icto) {
            throw icto;
        } catch (Exception ex) {
            String errMsg = "Failed to getPhysicalIdForPart " + ex.getMessage();
            LOG.error(errMsg, ex);
            throw new ImportOccurrenceConfigurationTDXException(errMsg, ex);
        }
    }

    /**
     * Finds the 3DX relationship for one child instance. It expands the parent part's design and
     * fetches each relationship in turn, returning the first whose relation name equals the
     * external id stored for the instance. An empty instance id or no match throws; every
     * relationship checked costs one REST call.
     */
    private String getPhysicalIdForPartAndInstance(OperationContext context, TDXWsConnector tdxWs,
            PdmPartRevision aPartRev, PdmInstance aChildInstance) throws ImportOccurrenceConfigurationTDXException {
        try {
            String physicalIdForPart = getPhysicalIdForPart(context, tdxWs, aPartRev);
            ProductInstance pi = context.getTransactionContext().getAdapter().getProductInstance();

            String instId2hash = pi.getV6ProductInstanceId(aPartRev.getPartNumber(), aPartRev.getRevision(),
                    aChildInstance.getInstanceName());

            if (!StringUtil.isNullOrEmpty(instId2hash)) {
                // Only the first row returned for the instance id is used.
                String relIdToBeFound = pi.get(new String[] {instId2hash})[0].v6ExternalID;

                // search the expansion of the part's physical id
                for (String relationshipPhysicalId : tdxWs.expandDesign(physicalIdForPart).relationShipIds) {

                    // match the relation name against the stored external id
                    String relName = tdxWs.getRelationship(relationshipPhysicalId).getRelationName();

                    if (relName != null && relName.equals(relIdToBeFound)) {
                        return relationshipPhysicalId;
                    }
                }
            }

            String msg = "Failed to get only one result from for [" + aPartRev +
                    "][" + aChildInstance.getInstanceName() + "]";
            LOG.error(msg);
            throw new ImportOccurrenceConfigurationTDXException(msg);

        } catch (ImportOccurrenceConfigurationTDXException icto) {
            throw icto;
        } catch (Exception ex) {
            String errMsg = "Failed to getPhysicalIdForPart " + ex.getMessage();
            LOG.error(errMsg, ex);
            throw new ImportOccurrenceConfigurationTDXException(errMsg, ex);
        }
    }

    /**
     * Logs the two ids, then delegates the clear to the connector; connector failures propagate as
     * EnoviaException.
     */
    private void clearEffectivity(TDXWsConnector tdxWs, String physicalIdForPart, String physicalIdForPartAndInstance)
            throws EnoviaException {
        LOG.info("starting clearEffectivity [" + physicalIdForPart + "][" + physicalIdForPartAndInstance + "]");
        tdxWs.clearEffectivity(physicalIdForPart, physicalIdForPartAndInstance);
    }

    /**
     * Argument order differs from the caller's array: effeId is occCfgs[1] and the expression is
     * occCfgs[0].
     */
    private void updateEffectivity(TDXWsConnector tdxWs, String effeId, String physicalIdForPart,
            String physicalIdForPartAndInstance, String effeExpressionNew) throws EnoviaException {
        LOG.info("starting updateEffectivity [" + effeId + "][" + physicalIdForPart + "][" + physicalIdForPartAndInstance
                + "]");
        tdxWs.updateEffectivity(effeId, physicalIdForPart, physicalIdForPartAndInstance, effeExpressionNew);
    }

    /**
     * isForce defaults to true, which bypasses the operation-level skip, the date check and the
     * hash check unless a caller sets it to false.
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton {
        public boolean isForce = true;
        public String structureId;
        public PdmObjectManager pdmOM;

        public String jobId;
    }

    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

        public ServiceStatus(Activity activity, String structureId, OperationContext context, Report report) {
            super(activity, structureId, context, report);
        }

    }

    /**
     * Private marker type that lets the catch blocks tell the service's own failures apart and
     * avoid wrapping them again.
     */
    private static class ImportOccurrenceConfigurationTDXException extends XciException {

        public ImportOccurrenceConfigurationTDXException(String message) {

            super(message);
        }

        public ImportOccurrenceConfigurationTDXException(String message, Throwable cause) {
            super(message, cause);
        }

        private static final long serialVersionUID = -2217704228178470074L;

    }
}
