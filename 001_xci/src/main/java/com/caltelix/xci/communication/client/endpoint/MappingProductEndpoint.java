/*
 * Serves POST requests that create or update one product mapping row, which links an object
 * identified by V6 type, name and revision to a PDM part revision, together with its Exist row.
 * handleRequest turns the JSON body into a MappingProductInput and picks an IdentifierMode from
 * the mode field. It then validates the parameters and, inside one transaction context, looks up
 * an existing Product row. With no match it fills a DatabaseCreatePlan, but only after confirming
 * the object exists on both the 3DX and PDM side. With a match it builds a DatabaseUpdatePlan of
 * before/after pairs, including the Operation, OperationRelated, Document, DocumentInstance and
 * ProductInstance rows that refer to a changed key. All lookups and remote checks run before
 * txc.begin(); executeCreate or executeUpdate then writes the whole plan between begin and commit,
 * and every step reports a problem as an Optional APIResult that handleRequest returns at once.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.CloseableTransactionContext;
import com.caltelix.xci.db.DBStorage;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.OperationRelated;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.util.PdmQueryParams;
import com.caltelix.xci.pdm.util.PdmUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Keeps no per-request fields: each call builds its own input record and plan objects, so the only
 * shared state is the two static loggers.
 */
public class MappingProductEndpoint implements APIRequestHandler
{
    private static final Logger LOG = LogManager.getLogger(MappingProductEndpoint.class);
    /**
     * A second logger whose name is the class name plus ".audit". Only executeCreate and
     * executeUpdate use it, so every database write, removal and rollback for this endpoint can be
     * routed or kept apart from the ordinary debug output of LOG.
     */
    private static final Logger LOG_AUDIT = LogManager.getLogger(MappingProductEndpoint.class.getCanonicalName() + ".audit");

    /**
     * getRoutes registers this path for POST only, so other HTTP methods on it are not dispatched
     * to handleRequest.
     */
    private static final String ROUTE = "Mapping/Product";
    private static final String PARAM_MODE = "mode";
    private static final String PARAM_V6_UNIQUE_ID = "v6UniqueId";
    private static final String PARAM_V6_TYPE = "v6Type";
    private static final String PARAM_V6_REVISION_NAME = "v6RevisionName";
    private static final String PARAM_V6_MINOR_REVISION = "v6MinorRevision";
    private static final String PARAM_V6_NAME = "v6Name";
    private static final String PARAM_V6_FAMILY_INDEX = "v6FamilyIndex";
    private static final String PARAM_V6_FAMILY = "v6Family";
    private static final String PARAM_V6_LAST_MOD_DATE = "v6LastModDate";
    private static final String PARAM_PDM_TYPE = "pdmType";
    private static final String PARAM_PDM_REVISION_UID = "pdmRevisionUid";
    private static final String PARAM_PDM_PART_ID = "pdmPartId";
    private static final String PARAM_PDM_REVISION_NAME = "pdmRevisionName";
    private static final String PARAM_PDM_LAST_MOD_DATE = "pdmLastModDate";
    private static final String PARAM_PDM_HAS_STATUS = "pdmHasStatus";
    private static final String PARAM_XPDM_LAST_MOD_DATE = "xpdmLastModDate";
    private static final String PARAM_XPDM_CHILD_HASH = "xpdmChildHash";
    private static final String PARAM_V6_PHYSICAL_ID = "v6PhysicalId";
    private static final String PARAM_EFFECTIVITY_LAST_MOD_DATE = "effectivityLastModDate";
    private static final String PARAM_V6_EXIST = "v6Exist";
    private static final String PARAM_PDM_EXIST = "pdmExist";
    private static final String PARAM_OWNER = "owner";
    private static final String PARAM_ORIGINATOR = "originator";

    /**
     * These two values serve twice: as the accepted spellings, compared case-insensitively, for
     * owner and originator, and as two of the accepted mode strings in handleRequest.
     */
    private static final String PARAM_VALUE_SYSTEM_PDM = "PDM";
    private static final String PARAM_VALUE_SYSTEM_3DX = "3DEXPERIENCE";

    /**
     * Selects which input fields identify an existing Product row. XID uses v6UniqueId. PDM uses
     * the revision uid, or else the part id plus revision name. V6 uses type, name and revision.
     * V6_PDM requires the PDM identity and the V6 identity together.
     */
    enum IdentifierMode
    {
        XID, PDM, V6, V6_PDM
    }

    /**
     * Holds the raw request values, one component per JSON key. handleRequest reads them with
     * optString, so a missing key arrives as an empty string rather than null, and the rest of the
     * class treats empty as "not supplied". v6FamilyIndex is the only numeric component, and any
     * negative value means not supplied.
     */
    record MappingProductInput(String mode, String v6UniqueId, String v6Type, String v6RevisionName,
                               String v6MinorRevision, String v6Name, short v6FamilyIndex, String v6Family,
                               String v6LastModDate, String pdmType, String pdmRevisionUid, String pdmRevisionName,
                               String pdmPartId, String pdmLastModDate, String pdmHasStatus, String xpdmLastModDate,
                               String xpdmChildHash, String v6PhysicalId, String effectivityLastModDate, String v6Exist,
                               String pdmExist, String owner, String originator)
    {
    }

    /**
     * Pairs a row as read from the database with the copy that will replace it. For array types,
     * element i of updatedEntry is the modified copy of element i of existingEntry.
     */
    private record DatabaseUpdatePair<T>(T existingEntry, T updatedEntry)
    {
    }

    /**
     * Collects every row change an update needs before anything is written. A field stays null
     * when its table needs no change, and executeUpdate skips null pairs. productEntryToUpdate is
     * always set once prepareProductUpdate succeeds, and the later prepare methods read both its
     * old and its new values.
     */
    private static class DatabaseUpdatePlan
    {
        private DatabaseUpdatePair<Product.ProductData> productEntryToUpdate;
        private DatabaseUpdatePair<Exist.ExistData> existEntryToUpdate;
        private DatabaseUpdatePair<Operation.OperationData[]> operationEntryToUpdate;
        private DatabaseUpdatePair<OperationRelated.OperationRelatedData[]> operationRelatedEntryToUpdate;
        private DatabaseUpdatePair<Document.DocumentData[]> documentEntryToUpdate;
        private DatabaseUpdatePair<DocumentInstance.DocumentInstanceData[]> documentInstanceEntryToUpdate;
        private DatabaseUpdatePair<ProductInstance.ProductInstanceData[]> productInstancesToUpdateForParentChange;
        private DatabaseUpdatePair<ProductInstance.ProductInstanceData[]> productInstancesToUpdateForChildChange;
    }

    /**
     * Holds the two rows a create writes. Both are filled only when createNewProductEntry and
     * createNewExistEntry both return empty, and executeCreate runs only after that.
     */
    private static class DatabaseCreatePlan
    {
        Product.ProductData productEntryToCreate;
        Exist.ExistData existEntryToCreate;
    }

    @Override
    public Set<Route> getRoutes()
    {
        return Set.of(new Route("POST", ROUTE));
    }

    /**
     * Only body is read; session, method, route, params and querries are accepted to satisfy the
     * handler interface but are not consulted.
     */
    @Override
    public APIResult handleRequest(HttpSession session,
                                   String method,
                                   String route,
                                   Map<String, String> params,
                                   Map<String, String> querries,
                                   JSONObject body)
    {
        // A missing body is rejected before any parsing, because every later step reads fields
        // from it.
        if (body == null)
        {
            return new APIResultSimple(400, "No request body!");
        }

        // Every string field falls back to "" when its key is absent, so no later isNullOrEmpty
        // check needs to guard against a missing key. The family index defaults to -1 when absent.
        MappingProductInput input = new MappingProductInput(body.optString(PARAM_MODE),
                body.optString(PARAM_V6_UNIQUE_ID),
                body.optString(PARAM_V6_TYPE),
                body.optString(PARAM_V6_REVISION_NAME),
                body.optString(PARAM_V6_MINOR_REVISION),
                body.optString(PARAM_V6_NAME),
                (short) body.optInt(PARAM_V6_FAMILY_INDEX, -1),
                body.optString(PARAM_V6_FAMILY),
                body.optString(PARAM_V6_LAST_MOD_DATE),
                body.optString(PARAM_PDM_TYPE),
                body.optString(PARAM_PDM_REVISION_UID),
                body.optString(PARAM_PDM_REVISION_NAME),
                body.optString(PARAM_PDM_PART_ID),
                body.optString(PARAM_PDM_LAST_MOD_DATE),
                body.optString(PARAM_PDM_HAS_STATUS),
                body.optString(PARAM_XPDM_LAST_MOD_DATE),
                body.optString(PARAM_XPDM_CHILD_HASH),
                body.optString(PARAM_V6_PHYSICAL_ID),
                body.optString(PARAM_EFFECTIVITY_LAST_MOD_DATE),
                body.optString(PARAM_V6_EXIST),
                body.optString(PARAM_PDM_EXIST),
                body.optString(PARAM_OWNER),
                body.optString(PARAM_ORIGINATOR));

        LOG.debug("mapping web service called with: {}", input);

        IdentifierMode mode;
        // The mode is upper-cased first, so "pdm_3dexperience" selects V6_PDM and "xid" selects
        // XID. An absent mode is "" and falls to the default branch, which returns 400 before the
        // database is touched.
        switch (input.mode().toUpperCase())
        {
            case PARAM_VALUE_SYSTEM_3DX -> mode = IdentifierMode.V6;
            case PARAM_VALUE_SYSTEM_PDM -> mode = IdentifierMode.PDM;
            case "PDM_3DEXPERIENCE" -> mode = IdentifierMode.V6_PDM;
            case "XID" -> mode = IdentifierMode.XID;
            default ->
            {
                return new APIResultSimple(400, "Invalid mode, must be one of XID, PDM, 3DEXPERIENCE, PDM_3DEXPERIENCE!");
            }
        }

        LOG.debug("mapping web service identifies existing entries based on {}", mode.name());

        // Only the fields needed to look up the row are required at this point. The fuller set for
        // a create is checked later, once the lookup has shown that a create is needed.
        Optional<APIResult> result = checkMandatoryParamsForExistingEntry(input, mode);
        if (result.isPresent())
        {
            return result.get();
        }

        LOG.debug("mandatory parameters to check for existing mapping entry are provided");

        // Rejects an owner or originator outside PDM and 3DEXPERIENCE before opening a
        // transaction. Empty values pass here because an update may leave them unchanged.
        result = checkAllowedValues(input);
        if (result.isPresent())
        {
            return result.get();
        }

        LOG.debug("parameters passed allowed values check");

        // try-with-resources closes the transaction context on every return path, including the
        // early 400/404 returns. The lookups below run through txc.getAdapter() before
        // executeCreate or executeUpdate calls begin().
        try (CloseableTransactionContext txc = DBStorage.getTransactionContext())
        {
            // A null result means no row matched under the chosen mode, and only then is a new
            // mapping created.
            Product.ProductData existingEntry = findExistingProductEntry(txc.getAdapter(), input, mode);
            if (existingEntry == null)
            {
                LOG.debug("no existing product mapping");

                // A create needs the full V6 and PDM identity plus owner and originator. For
                // example, an XID request that carries only v6UniqueId and finds no row gets a 400
                // listing every other missing field.
                result = checkMandatoryParamsForCreate(input);
                if (result.isPresent())
                {
                    return result.get();
                }

                LOG.debug("mandatory parameters for creating product mapping are provided");

                DatabaseCreatePlan createPlan = new DatabaseCreatePlan();
                // Each create step either fills its part of the plan or returns an error. Only
                // when both succeed does executeCreate write anything, so a failed 3DX or PDM
                // check leaves the database untouched.
                result = createNewProductEntry(input, createPlan);
                if (result.isPresent())
                {
                    return result.get();
                }

                result = createNewExistEntry(input, createPlan);
                if (result.isPresent())
                {
                    return result.get();
                }

                result = executeCreate(txc, input, createPlan);
                if (result.isPresent())
                {
                    return result.get();
                }
            }
            else
            {
                LOG.debug("preparing product mapping update for existing mapping: {}", existingEntry);

                // The pairs filled in below are written in one transaction by executeUpdate. The
                // comparisons between the existing and the updated product decide which dependent
                // tables need new rows.
                DatabaseUpdatePlan updatePlan = new DatabaseUpdatePlan();
                //use case 1a: the update changes the v6XID on the Product table
                //use case 1b: the update changes the v6Exist, pdmExist, owner, originator on the Exist table
                //use case 2: the update changes attributes besides v6XID on the Product table
                result = prepareProductUpdate(existingEntry, input, updatePlan);
                if (result.isPresent())
                {
                    return result.get();
                }

                // The Exist row is looked up by the stored v6XID, not by the input, so it is found
                // even when the request changes v6UniqueId. prepareExistUpdate also accepts a null
                // element here and builds a fresh row keyed by v6UniqueId.
                Exist.ExistData existingExist = txc.getAdapter().getExist().get(existingEntry.v6XID)[0];
                result = prepareExistUpdate(existingExist, input, updatePlan);
                if (result.isPresent())
                {
                    return result.get();
                }

                // Rows in Operation and OperationRelated refer to the product by v6XID. They are
                // re-pointed only when the request changes that key.
                if (!updatePlan.productEntryToUpdate.existingEntry().v6XID.equals(updatePlan.productEntryToUpdate.updatedEntry().v6XID))
                {
                    prepareOperationUpdate(txc.getAdapter(), updatePlan);
                    prepareOperationRelatedUpdate(txc.getAdapter(), updatePlan);
                }

                // Document rows are keyed by pdmRevisionOBID, so they are re-pointed only when the
                // PDM revision uid changes. This step can return a PDM error, which aborts the
                // update before any write.
                if (!updatePlan.productEntryToUpdate.existingEntry().pdmRevisionOBID.equals(updatePlan.productEntryToUpdate.updatedEntry().pdmRevisionOBID))
                {
                    result = prepareDocumentsUpdate(txc.getAdapter(), updatePlan);
                    if (result.isPresent())
                    {
                        return result.get();
                    }
                }

                // Instance rows store the five values compared here as their parent or child
                // identity. A change in any one of them means every row found with the old
                // five-tuple gets the new one. For example, a v6FamilyIndex going from 3 to 4
                // rewrites all instances that carried index 3 for this product.
                if (!updatePlan.productEntryToUpdate.existingEntry().v6FamilyXID.equals(updatePlan.productEntryToUpdate.updatedEntry().v6FamilyXID) ||
                        !updatePlan.productEntryToUpdate.existingEntry().v6FamilyIndex.equals(updatePlan.productEntryToUpdate.updatedEntry().v6FamilyIndex) ||
                        !updatePlan.productEntryToUpdate.existingEntry().pdmPartID.equals(updatePlan.productEntryToUpdate.updatedEntry().pdmPartID) ||
                        !updatePlan.productEntryToUpdate.existingEntry().pdmRevisionID.equals(updatePlan.productEntryToUpdate.updatedEntry().pdmRevisionID) ||
                        !updatePlan.productEntryToUpdate.existingEntry().pdmRevisionOBID.equals(updatePlan.productEntryToUpdate.updatedEntry().pdmRevisionOBID))
                {
                    prepareDocumentInstanceUpdate(txc.getAdapter(), updatePlan);
                    prepareProductInstanceForParentChangeUpdate(txc.getAdapter(), updatePlan);
                    prepareProductInstanceForChildChangeUpdate(txc.getAdapter(), updatePlan);
                }

                // Every database read and remote check is done at this point. Only the writes in
                // executeUpdate remain, and they run in a single transaction.
                result = executeUpdate(txc, input, updatePlan);
                if (result.isPresent())
                {
                    return result.get();
                }
            }

            LOG.debug("mapping web service completed successfully");
            return new APIResultSimple(200);
        }
        catch (Exception e)
        {
            LOG.atError().withThrowable(e).log("mapping web service failed: {}", e.getMessage());
            return new APIResultSimple(500, e.getMessage());
        }
    }

    /**
     * Writes the create plan inside one transaction: Product first, then Exist. Returns empty on
     * commit, or a 400 after trying to roll back.
     */
    private Optional<APIResult> executeCreate(TransactionContext txc,
                                              MappingProductInput input,
                                              DatabaseCreatePlan plan)
    {
        DBAdapter adapter = txc.getAdapter();
        try
        {
            txc.begin();
            LOG_AUDIT.info("mapping database create entry start for: {}", input);
            if (plan.productEntryToCreate != null)
            {
                adapter.getProduct().persist(plan.productEntryToCreate);
                LOG_AUDIT.info("created product table entry: {}", plan.productEntryToCreate);
            }
            // The Exist row is written only together with a Product row, so an Exist row is never
            // created without its product.
            if (plan.productEntryToCreate != null && plan.existEntryToCreate != null)
            {
                adapter.getExist().persist(plan.existEntryToCreate);
                LOG_AUDIT.info("created exist table entry: {}", plan.existEntryToCreate);
            }
            txc.commit();
            LOG_AUDIT.info("mapping database create entry successful");
        }
        catch (Exception e)
        {
            LOG_AUDIT.atError().withThrowable(e).log("error during mapping database create entry: {}", e.getMessage());
            // Rollback is tried only if the context reports an open transaction, for example when
            // the failure happened after begin() rather than in begin() itself.
            if (txc.isInTx())
            {
                try
                {
                    txc.rollback();
                    LOG_AUDIT.warn("mapping database create entry rolled back");
                }
                catch (SQLException e2)
                {
                    LOG_AUDIT.atError().withThrowable(e2).log("error during database create entry rollback: {}", e2.getMessage());
                    // A failed rollback returns its own message instead of the original error,
                    // which is kept only in the audit log above.
                    return Optional.of(new APIResultSimple(400, "Error during database create entry rollback [" + e2.getMessage() + "]!"));
                }
            }
            return Optional.of(new APIResultSimple(400, "Error during database create entry: " + e.getMessage()));
        }

        return Optional.empty();
    }

    /**
     * Applies an update plan in one transaction, in this order: Product, Exist, ProductInstance
     * for the parent side, then the child side, then Document, DocumentInstance, Operation and
     * OperationRelated. Any exception rolls everything back, so a partly re-pointed set of
     * dependent rows is never committed.
     */
    private Optional<APIResult> executeUpdate(TransactionContext txc,
                                              MappingProductInput input,
                                              DatabaseUpdatePlan plan)
    {
        DBAdapter adapter = txc.getAdapter();
        try
        {
            txc.begin();
            LOG_AUDIT.info("mapping database update entry start for: {}", input);

            if (plan.productEntryToUpdate != null && plan.productEntryToUpdate.updatedEntry() != null)
            {
                Product.ProductData oldEntry = plan.productEntryToUpdate.existingEntry();
                Product.ProductData newEntry = plan.productEntryToUpdate.updatedEntry();
                // The new row is persisted before the old one is removed. When v6XID changes, this
                // means the row under the new key exists before the old key is dropped, within the
                // same transaction.
                adapter.getProduct().persist(newEntry);
                LOG_AUDIT.info("updated product table entry: {} updates {}", newEntry, oldEntry);
                if (oldEntry != null && !oldEntry.v6XID.equals(newEntry.v6XID))
                {
                    // Removal happens only when the key changed. If v6XID is the same, persist
                    // above has already replaced the row in place.
                    adapter.getProduct().remove(oldEntry.v6XID);
                    LOG_AUDIT.info("removed product table entry for {}", oldEntry);
                }
            }
            if (plan.existEntryToUpdate != null && plan.existEntryToUpdate.updatedEntry() != null)
            {
                Exist.ExistData oldEntry = plan.existEntryToUpdate.existingEntry();
                Exist.ExistData newEntry = plan.existEntryToUpdate.updatedEntry();
                adapter.getExist().persist(newEntry);
                LOG_AUDIT.info("updated exist table entry: {} updates {}", newEntry, oldEntry);
                // Same key-change handling as for Product. The old Exist row is removed only when
                // the new row carries a different v6XID.
                if (oldEntry != null && !oldEntry.v6XID.equals(newEntry.v6XID))
                {
                    adapter.getExist().remove(oldEntry.v6XID);
                    LOG_AUDIT.info("removed exist table entry for {}", oldEntry);
                }
            }

            if (plan.productInstancesToUpdateForParentChange != null &&
                    plan.productInstancesToUpdateForParentChange.updatedEntry() != null)
            {
                var oldEntries = plan.productInstancesToUpdateForParentChange.existingEntry();
                var newEntries = plan.productInstancesToUpdateForParentChange.updatedEntry();
                // All copies are written in one persist call. The loop below only builds the audit
                // text, pairing each new row with the old row at the same index.
                adapter.getProductInstance().persist(newEntries);

                StringBuilder sb = new StringBuilder("updated product instance table entry for parent change: ");
                for (int i = 0; i < newEntries.length; i++)
                {
                    sb.append("(")
                            .append(newEntries[i])
                            .append(" updates ")
                            .append(oldEntries[i])
                            .append(")");
                }
                LOG_AUDIT.info(sb.toString());
            }

            if (plan.productInstancesToUpdateForChildChange != null &&
                    plan.productInstancesToUpdateForChildChange.updatedEntry() != null)
            {
                var oldEntries = plan.productInstancesToUpdateForChildChange.existingEntry();
                var newEntries = plan.productInstancesToUpdateForChildChange.updatedEntry();
                adapter.getProductInstance().persist(newEntries);

                StringBuilder sb = new StringBuilder("updated product instance table entry for child change: ");
                for (int i = 0; i < newEntries.length; i++)
                {
                    sb.append("(")
                            .append(newEntries[i])
                            .append(" updates ")
                            .append(oldEntries[i])
                            .append(")");
                }
                LOG_AUDIT.info(sb.toString());
            }

            // Document copies differ from their originals only in pdmRevisionOBID and possibly
            // pdmPartOBID, as set by prepareDocumentsUpdate.
            if (plan.documentEntryToUpdate != null && plan.documentEntryToUpdate.updatedEntry() != null)
            {
                var oldEntries = plan.documentEntryToUpdate.existingEntry();
                var newEntries = plan.documentEntryToUpdate.updatedEntry();
                adapter.getDocument().persist(newEntries);

                StringBuilder sb = new StringBuilder("updated document table entry: ");
                for (int i = 0; i < newEntries.length; i++)
                {
                    sb.append("(")
                            .append(newEntries[i])
                            .append(" updates ")
                            .append(oldEntries[i])
                            .append(")");
                }
                LOG_AUDIT.info(sb.toString());
            }

            if (plan.documentInstanceEntryToUpdate != null && plan.documentInstanceEntryToUpdate.updatedEntry() != null)
            {
                var oldEntries = plan.documentInstanceEntryToUpdate.existingEntry();
                var newEntries = plan.documentInstanceEntryToUpdate.updatedEntry();
                adapter.getDocumentInstance().persist(newEntries);

                StringBuilder sb = new StringBuilder("updated document instances table entry: ");
                for (int i = 0; i < newEntries.length; i++)
                {
                    sb.append("(")
                            .append(newEntries[i])
                            .append(" updates ")
                            .append(oldEntries[i])
                            .append(")");
                }
                LOG_AUDIT.info(sb.toString());
            }

            // Operation rows are persisted with their new rootObject, and no old Operation rows
            // are removed afterwards, unlike OperationRelated below.
            if (plan.operationEntryToUpdate != null && plan.operationEntryToUpdate.updatedEntry() != null)
            {
                var oldEntries = plan.operationEntryToUpdate.existingEntry();
                var newEntries = plan.operationEntryToUpdate.updatedEntry();
                adapter.getOperation().persist(newEntries);

                StringBuilder sb = new StringBuilder("updated operation table entry: ");
                for (int i = 0; i < newEntries.length; i++)
                {
                    sb.append("(")
                            .append(newEntries[i])
                            .append(" updates ")
                            .append(oldEntries[i])
                            .append(")");
                }
                LOG_AUDIT.info(sb.toString());
            }

            if (plan.operationRelatedEntryToUpdate != null && plan.operationRelatedEntryToUpdate.updatedEntry() != null)
            {
                var oldEntries = plan.operationRelatedEntryToUpdate.existingEntry();
                var newEntries = plan.operationRelatedEntryToUpdate.updatedEntry();
                adapter.getOperationRelated().persist(newEntries);

                StringBuilder sb = new StringBuilder("updated operation related table entry: ");
                for (int i = 0; i < newEntries.length; i++)
                {
                    sb.append("(")
                            .append(newEntries[i])
                            .append(" updates ")
                            .append(oldEntries[i])
                            .append(")");
                }
                LOG_AUDIT.info(sb.toString());

                // This pair exists only when v6XID changed, and productEntryToUpdate is always set
                // on the update path. Once the copies carrying the new v6XID are persisted, the
                // old rows are removed by passing the original array.
                if (plan.productEntryToUpdate.existingEntry() != null &&
                        !plan.productEntryToUpdate.existingEntry().v6XID.equals(plan.productEntryToUpdate.updatedEntry().v6XID))
                {
                    adapter.getOperationRelated().remove(oldEntries);
                    LOG_AUDIT.info("removed operation related entry: {}", (Object) Arrays.stream(oldEntries).map(OperationRelated.OperationRelatedData::toString).collect(Collectors.joining(", ")));
                }
            }

            txc.commit();
            LOG_AUDIT.info("mapping database update entry successful");
        }
        catch (Exception e)
        {
            LOG_AUDIT.atError().withThrowable(e).log("error during database update entry: {}", e.getMessage());
            if (txc.isInTx())
            {
                try
                {
                    txc.rollback();
                    LOG_AUDIT.warn("mapping database update rolled back");
                }
                catch (SQLException e2)
                {
                    LOG_AUDIT.atError().withThrowable(e2).log("error during database create entry rollback: {}", e2.getMessage());
                    return Optional.of(new APIResultSimple(400, "Error during database create entry rollback [" + e2.getMessage() + "]!"));
                }
            }
            return Optional.of(new APIResultSimple(400, "Error during database update entry: " + e.getMessage()));
        }

        return Optional.empty();
    }

    /**
     * Builds the list of identifier fields the chosen mode needs, then reports every empty one in
     * a single 400. For example, V6 mode with only v6Type set returns "Missing required
     * parameters: v6Name, v6RevisionName!".
     */
    private Optional<APIResult> checkMandatoryParamsForExistingEntry(MappingProductInput input, IdentifierMode mode)
    {
        // parameter name together with the value provided for it
        record ParamPair(String param, String value)
        {
        }

        List<ParamPair> paramList;
        switch (mode)
        {
            case XID ->
            {
                paramList = List.of(new ParamPair(PARAM_V6_UNIQUE_ID, input.v6UniqueId()));
            }
            case PDM ->
            {
                // A non-empty revision uid is enough to identify a PDM revision on its own. Only
                // without it are both part id and revision name required.
                if (!StringUtil.isNullOrEmpty(input.pdmRevisionUid()))
                {
                    paramList = List.of(new ParamPair(PARAM_PDM_REVISION_UID, input.pdmRevisionUid()));
                }
                else
                {
                    paramList = List.of(new ParamPair(PARAM_PDM_PART_ID, input.pdmPartId()),
                            new ParamPair(PARAM_PDM_REVISION_NAME, input.pdmRevisionName()));
                }
            }
            case V6 ->
            {
                paramList = List.of(new ParamPair(PARAM_V6_TYPE, input.v6Type()),
                        new ParamPair(PARAM_V6_NAME, input.v6Name()),
                        new ParamPair(PARAM_V6_REVISION_NAME, input.v6RevisionName()));
            }
            case V6_PDM ->
            {
                if (!StringUtil.isNullOrEmpty(input.pdmRevisionUid()))
                {
                    paramList = List.of(new ParamPair(PARAM_PDM_REVISION_UID, input.pdmRevisionUid()),
                            new ParamPair(PARAM_V6_TYPE, input.v6Type()),
                            new ParamPair(PARAM_V6_NAME, input.v6Name()),
                            new ParamPair(PARAM_V6_REVISION_NAME, input.v6RevisionName()));
                }
                else
                {
                    paramList = List.of(new ParamPair(PARAM_PDM_PART_ID, input.pdmPartId()),
                            new ParamPair(PARAM_PDM_REVISION_NAME, input.pdmRevisionName()),
                            new ParamPair(PARAM_V6_TYPE, input.v6Type()),
                            new ParamPair(PARAM_V6_NAME, input.v6Name()),
                            new ParamPair(PARAM_V6_REVISION_NAME, input.v6RevisionName()));
                }
            }
            // Every IdentifierMode constant has its own case, so this branch is not reached with
            // the current enum. It throws only if a constant is added without a case here.
            default -> throw new IncompatibleClassChangeError();
        }

        List<String> missingParams = new ArrayList<>();
        for (ParamPair pair : paramList)
        {
            if (StringUtil.isNullOrEmpty(pair.value()))
            {
                missingParams.add(pair.param());
            }
        }
        if (!missingParams.isEmpty())
        {
            return Optional.of(new APIResultSimple(400, "Missing required parameters: "
                    + String.join(", ", missingParams) + "!"));
        }
        return Optional.empty();
    }

    /**
     * Queries the Product table with the same field set that checkMandatoryParamsForExistingEntry
     * required for this mode. If several rows match, only the first is used.
     */
    private Product.ProductData findExistingProductEntry(DBAdapter adapter,
                                                         MappingProductInput input,
                                                         IdentifierMode mode)
    {
        Product.ProductData[] products;
        switch (mode)
        {
            case XID ->
            {
                products = adapter.getProduct().get(input.v6UniqueId());
            }
            case PDM ->
            {
                if (!StringUtil.isNullOrEmpty(input.pdmRevisionUid()))
                {
                    products = adapter.getProduct().getByItemRevOBID(input.pdmRevisionUid());
                }
                else
                {
                    products = adapter.getProduct().getByPdmPartIdRevision(input.pdmPartId(), input.pdmRevisionName());
                }
            }
            case V6 ->
            {
                products = adapter.getProduct().getByV6TypeNameRevision(input.v6Type(), input.v6Name(), input.v6RevisionName());
            }
            case V6_PDM ->
            {
                if (!StringUtil.isNullOrEmpty(input.pdmRevisionUid()))
                {
                    products = adapter.getProduct().getByItemRevObidV6TypeNameRevision(input.pdmRevisionUid(),
                            input.v6Type(), input.v6Name(), input.v6RevisionName());
                }
                else
                {
                    products = adapter.getProduct().getByPdmPartIdRevisionV6TypeNameRevision(input.pdmPartId(),
                            input.pdmRevisionName(), input.v6Type(), input.v6Name(), input.v6RevisionName());
                }
            }
            default -> throw new IncompatibleClassChangeError();
        }

        // A null array, an empty array or a null first element all count as no match, and that
        // sends handleRequest down the create path.
        if (products != null && products.length != 0 && products[0] != null)
        {
            return products[0];
        }

        return null;
    }

    /**
     * Unlike the lookup check, every V6 field and pdmType is required here regardless of mode.
     * Each missing field is named in the error so that the caller can fix them all at once.
     */
    private Optional<APIResult> checkMandatoryParamsForCreate(MappingProductInput input)
    {
        List<String> missingParams = new ArrayList<>();
        if (StringUtil.isNullOrEmpty(input.v6UniqueId()))
        {
            missingParams.add(PARAM_V6_UNIQUE_ID);
        }
        if (StringUtil.isNullOrEmpty(input.v6Type()))
        {
            missingParams.add(PARAM_V6_TYPE);
        }
        if (StringUtil.isNullOrEmpty(input.v6RevisionName()))
        {
            missingParams.add(PARAM_V6_REVISION_NAME);
        }
        if (StringUtil.isNullOrEmpty(input.v6Name()))
        {
            missingParams.add(PARAM_V6_NAME);
        }
        // The index is an int narrowed to short in handleRequest, so an absent key (-1) or a value
        // that wraps negative is reported as missing.
        if (input.v6FamilyIndex() < 0)
        {
            missingParams.add(PARAM_V6_FAMILY_INDEX);
        }
        if (StringUtil.isNullOrEmpty(input.v6Family()))
        {
            missingParams.add(PARAM_V6_FAMILY);
        }
        if (StringUtil.isNullOrEmpty(input.pdmType()))
        {
            missingParams.add(PARAM_PDM_TYPE);
        }
        // The PDM identity is accepted as either the revision uid alone or part id plus revision
        // name. For example, pdmPartId set with pdmRevisionName empty and no uid adds the combined
        // entry "pdmRevisionUid or pdmPartId + pdmRevisionName".
        if (StringUtil.isNullOrEmpty(input.pdmRevisionUid()) &&
                (StringUtil.isNullOrEmpty(input.pdmPartId()) || StringUtil.isNullOrEmpty(input.pdmRevisionName())))
        {
            missingParams.add(PARAM_PDM_REVISION_UID + " or " + PARAM_PDM_PART_ID + " + " + PARAM_PDM_REVISION_NAME);
        }
        if (StringUtil.isNullOrEmpty(input.owner()))
        {
            missingParams.add(PARAM_OWNER);
        }
        if (StringUtil.isNullOrEmpty(input.originator()))
        {
            missingParams.add(PARAM_ORIGINATOR);
        }
        if (!missingParams.isEmpty())
        {
            return Optional.of(new APIResultSimple(400, "Missing required parameters: "
                    + String.join(", ", missingParams) + "!"));
        }

        return Optional.empty();
    }

    /**
     * Checks only the values that were supplied, so an empty owner or originator passes. For
     * example, owner "pdm" passes because the comparison ignores case, while owner "other"
     * produces "owner must be one of [PDM, 3DEXPERIENCE] but is [other]".
     */
    private Optional<APIResult> checkAllowedValues(MappingProductInput input)
    {
        List<String> incorrectValues = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(input.owner()) &&
            !input.owner().equalsIgnoreCase(PARAM_VALUE_SYSTEM_PDM) &&
            !input.owner().equalsIgnoreCase(PARAM_VALUE_SYSTEM_3DX))
        {
            incorrectValues.add(PARAM_OWNER + " must be one of [" + PARAM_VALUE_SYSTEM_PDM + ", " + PARAM_VALUE_SYSTEM_3DX + "] but is [" + input.owner() + "]");
        }

        if (!StringUtil.isNullOrEmpty(input.originator()) &&
                !input.originator().equalsIgnoreCase(PARAM_VALUE_SYSTEM_PDM) &&
                !input.originator().equalsIgnoreCase(PARAM_VALUE_SYSTEM_3DX))
        {
            incorrectValues.add(PARAM_ORIGINATOR + " must be one of [" + PARAM_VALUE_SYSTEM_PDM + ", " + PARAM_VALUE_SYSTEM_3DX + "] but is [" + input.originator() + "]");
        }

        return incorrectValues.isEmpty() ? Optional.empty() :
                Optional.of(new APIResultSimple(400, "Invalid parameter values: " + String.join(", ", incorrectValues) + "!"));
    }

    /**
     * Overlays every non-empty input field onto a copy of the stored row, so fields the request
     * omits keep their stored values. The merged row is then checked against both systems before
     * it goes into the plan. The 3DX check and the PDM check each return their error to the
     * caller, and in that case the plan stays empty.
     */
    private Optional<APIResult> prepareProductUpdate(Product.ProductData original,
                                                     MappingProductInput input,
                                                     DatabaseUpdatePlan plan)
    {
        // Works on a copy so that original stays unchanged. handleRequest compares the two
        // afterwards to decide which dependent tables to touch.
        Product.ProductData updated = new Product.ProductData(original);
        if (!StringUtil.isNullOrEmpty(input.v6UniqueId()))
        {
            updated.v6XID = input.v6UniqueId();
        }
        if (!StringUtil.isNullOrEmpty(input.v6Type()))
        {
            updated.v6Type = input.v6Type();
        }
        if (!StringUtil.isNullOrEmpty(input.v6Name()))
        {
            updated.v6ExternalID = input.v6Name();
        }
        if (!StringUtil.isNullOrEmpty(input.v6Family()))
        {
            updated.v6FamilyXID = input.v6Family();
        }
        // Negative means not supplied, so a request without v6FamilyIndex keeps the stored index.
        if (input.v6FamilyIndex() > -1)
        {
            updated.v6FamilyIndex = input.v6FamilyIndex();
        }
        if (!StringUtil.isNullOrEmpty(input.v6RevisionName()))
        {
            updated.v6RevisionName = input.v6RevisionName();
        }
        if (!StringUtil.isNullOrEmpty(input.v6MinorRevision()))
        {
            updated.v6MinorRevision = input.v6MinorRevision();
        }
        if (!StringUtil.isNullOrEmpty(input.v6LastModDate()))
        {
            // Each date string is parsed with a new DateUtil. Any parse exception propagates to
            // handleRequest and becomes a 500.
            updated.v6LastModDate = new DateUtil().parseDate(input.v6LastModDate());
        }
        if (!StringUtil.isNullOrEmpty(input.pdmType()))
        {
            updated.pdmType = input.pdmType();
        }
        if (!StringUtil.isNullOrEmpty(input.pdmPartId()))
        {
            updated.pdmPartID = input.pdmPartId();
        }
        if (!StringUtil.isNullOrEmpty(input.pdmRevisionName()))
        {
            updated.pdmRevisionID = input.pdmRevisionName();
        }
        if (!StringUtil.isNullOrEmpty(input.pdmRevisionUid()))
        {
            updated.pdmRevisionOBID = input.pdmRevisionUid();
        }
        if (!StringUtil.isNullOrEmpty(input.pdmLastModDate()))
        {
            updated.pdmLastModDate = new DateUtil().parseDate(input.pdmLastModDate());
        }
        if (!StringUtil.isNullOrEmpty(input.pdmHasStatus()))
        {
            // Boolean.parseBoolean yields true only for "true" in any case. So "yes" or "1" stores
            // false rather than being rejected.
            updated.pdmHasStatus = Boolean.parseBoolean(input.pdmHasStatus());
        }
        if (!StringUtil.isNullOrEmpty(input.xpdmLastModDate()))
        {
            updated.xpdmLastModDate = new DateUtil().parseDate(input.xpdmLastModDate());
        }
        if (!StringUtil.isNullOrEmpty(input.xpdmChildHash()))
        {
            updated.xpdmChildHash = input.xpdmChildHash();
        }
        if (!StringUtil.isNullOrEmpty(input.v6PhysicalId()))
        {
            updated.v6ID = input.v6PhysicalId();
        }
        if (!StringUtil.isNullOrEmpty(input.effectivityLastModDate()))
        {
            updated.effeLastModDate = new DateUtil().parseDate(input.effectivityLastModDate());
        }

        // Uses the merged type, name and revision, so a request that changes only v6Name is
        // checked against the stored type and revision.
        Optional<APIResult> result = does3DXObjectExist(updated.v6Type, updated.v6ExternalID, updated.v6RevisionName);
        if (result.isPresent())
        {
            return result;
        }
        LOG.debug("object exists in 3DX for {}", updated);

        // doesPdmObjectExist may also fill empty PDM fields of updated from the system's values.
        // These filled values then take part in the comparisons in handleRequest.
        result = doesPdmObjectExist(updated);
        if (result.isPresent())
        {
            return result;
        }
        LOG.debug("object exists in PDM for {}", updated);

        // The pair is stored only after both remote checks pass, and handleRequest reads
        // productEntryToUpdate right after this call.
        plan.productEntryToUpdate = new DatabaseUpdatePair<>(original, updated);
        LOG.debug("prepared product table update: {} updates {}", updated, original);
        return Optional.empty();
    }

    /**
     * Builds the new Exist row from the stored one, or from scratch when no row was found. Only
     * the supplied flags, owner and originator are overlaid, and the pair goes into the plan.
     */
    private Optional<APIResult> prepareExistUpdate(Exist.ExistData original,
                                                   MappingProductInput input,
                                                   DatabaseUpdatePlan plan)
    {
        Exist.ExistData updated;
        if (original == null)
        {
            // With no stored row, the new row starts from v6UniqueId and the supplied fields.
            // Anything not supplied keeps whatever the constructor sets.
            updated = new Exist.ExistData(input.v6UniqueId());
        }
        else
        {
            updated = new Exist.ExistData(original);
        }
        if (!StringUtil.isNullOrEmpty(input.v6UniqueId()))
        {
            updated.v6XID = input.v6UniqueId();
        }
        if (!StringUtil.isNullOrEmpty(input.v6Exist()))
        {
            updated.v6Exist = Boolean.parseBoolean(input.v6Exist());
        }
        if (!StringUtil.isNullOrEmpty(input.pdmExist()))
        {
            updated.pdmExist = Boolean.parseBoolean(input.pdmExist());
        }
        if (!StringUtil.isNullOrEmpty(input.owner()))
        {
            // The value "3DEXPERIENCE" maps to the enum constant TDX and "PDM" to PDM.
            // checkAllowedValues has already rejected any other non-empty value, so the error
            // branches here act only as a fallback.
            if (input.owner().equalsIgnoreCase(PARAM_VALUE_SYSTEM_3DX))
            {
                updated.owner = Exist.Owner.TDX;
            }
            else if (input.owner().equalsIgnoreCase(PARAM_VALUE_SYSTEM_PDM))
            {
                updated.owner = Exist.Owner.PDM;
            }
            else
            {
                return Optional.of(new APIResultSimple(400, "Invalid value provided for owner: " + input.owner() + "!"));
            }
        }
        if (!StringUtil.isNullOrEmpty(input.originator()))
        {
            if (input.originator().equalsIgnoreCase(PARAM_VALUE_SYSTEM_3DX))
            {
                updated.orig = Exist.Owner.TDX;
            }
            else if (input.originator().equalsIgnoreCase(PARAM_VALUE_SYSTEM_PDM))
            {
                updated.orig = Exist.Owner.PDM;
            }
            else
            {
                return Optional.of(new APIResultSimple(400, "Invalid value provided for originator: " + input.originator() + "!"));
            }
        }

        plan.existEntryToUpdate = new DatabaseUpdatePair<>(original, updated);
        LOG.debug("prepared exist table update: {} updates {}", updated, original);
        return Optional.empty();
    }

    /**
     * Finds the Operation rows whose rootObject is the old v6XID and copies each one with
     * rootObject set to the new v6XID. It leaves the plan field null when there are none.
     */
    private void prepareOperationUpdate(DBAdapter adapter,
                                        DatabaseUpdatePlan plan)
    {
        Operation.OperationData[] original = adapter.getOperation().getOperationsByRootObject(plan.productEntryToUpdate.existingEntry().v6XID);
        if (original != null && original.length > 0)
        {
            LOG.debug("got {} operation table entries to update: {}", original.length, Arrays.stream(original).map(Operation.OperationData::toString).collect(Collectors.joining(", ")));
            // The updated array is built index for index with original, so executeUpdate can log
            // updated[i] against original[i].
            Operation.OperationData[] updated = new Operation.OperationData[original.length];
            for (int i = 0; i < original.length; i++)
            {
                Operation.OperationData currentUpdated = new Operation.OperationData(original[i]);
                currentUpdated.rootObject = plan.productEntryToUpdate.updatedEntry().v6XID;
                updated[i] = currentUpdated;
            }
            plan.operationEntryToUpdate = new DatabaseUpdatePair<>(original, updated);

            // The pairing text is built only when debug logging is on, which avoids the string
            // work otherwise.
            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < original.length; i++)
                {
                    sb.append("(")
                            .append(plan.operationEntryToUpdate.updatedEntry()[i])
                            .append(" updates ")
                            .append(plan.operationEntryToUpdate.existingEntry()[i])
                            .append(")");
                }
                LOG.debug("prepared operation table update: {}", sb);
            }
        }
        else
        {
            LOG.debug("no operation table entries to update");
        }
    }

    /**
     * Same pattern as prepareOperationUpdate, but keyed on the row's own v6XID. executeUpdate
     * later removes these originals once their copies are persisted.
     */
    private void prepareOperationRelatedUpdate(DBAdapter adapter,
                                               DatabaseUpdatePlan plan)
    {
        OperationRelated.OperationRelatedData[] original = adapter.getOperationRelated().getOperationRelatedByXID(plan.productEntryToUpdate.existingEntry().v6XID);
        if (original != null && original.length > 0)
        {
            LOG.debug("got {} operation related table entries to update: {}", original.length, Arrays.stream(original).map(OperationRelated.OperationRelatedData::toString).collect(Collectors.joining(", ")));
            OperationRelated.OperationRelatedData[] updated = new OperationRelated.OperationRelatedData[original.length];
            for (int i = 0; i < original.length; i++)
            {
                OperationRelated.OperationRelatedData currentUpdated = new OperationRelated.OperationRelatedData(original[i]);
                currentUpdated.v6XID = plan.productEntryToUpdate.updatedEntry().v6XID;
                updated[i] = currentUpdated;
            }
            plan.operationRelatedEntryToUpdate = new DatabaseUpdatePair<>(original, updated);

            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < original.length; i++)
                {
                    sb.append("(")
                            .append(plan.operationRelatedEntryToUpdate.updatedEntry()[i])
                            .append(" updates ")
                            .append(plan.operationRelatedEntryToUpdate.existingEntry()[i])
                            .append(")");
                }
                LOG.debug("prepared operation related table update: {}", sb);
            }
        }
        else
        {
            LOG.debug("no operation related table entries to update");
        }
    }

    /**
     * Re-points the Document rows of the old PDM revision uid to the new one. For each document it
     * also asks the PDM system which part owns the new revision, so that pdmPartOBID follows the
     * new revision. A PDM failure on any document returns 500 and leaves documentEntryToUpdate
     * unset.
     */
    private Optional<APIResult> prepareDocumentsUpdate(DBAdapter adapter,
                                                       DatabaseUpdatePlan plan)
    {
        Document.DocumentData[][] original = adapter.getDocument().getByItemRevOBID(plan.productEntryToUpdate.existingEntry().pdmRevisionOBID);
        // The lookup returns a two-level array, and only the first inner array is used. An empty
        // or null first group counts as no documents.
        if (original != null && original.length > 0 && original[0] != null && original[0].length > 0)
        {
            Document.DocumentData[] originalEntries = original[0];
            LOG.debug("got {} document table entries to update: {}", originalEntries.length, Arrays.stream(originalEntries).map(Document.DocumentData::toString).collect(Collectors.joining(", ")));
            Document.DocumentData[] updated = new Document.DocumentData[originalEntries.length];
            for (int i = 0; i < originalEntries.length; i++)
            {
                Document.DocumentData currentUpdated = new Document.DocumentData(originalEntries[i]);
                currentUpdated.pdmRevisionOBID = plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID;

                //need to update part OBID as well
                IPdmSession pdmSession = null;
                try
                {
                    // A session is acquired and released once per document, inside the loop, so a
                    // failure on document i releases that session before returning.
                    pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
                    IPdmModelObject revision = pdmSession.getModelObjectProxy(currentUpdated.pdmRevisionOBID);
                    IPdmModelObject part = PdmSystem.getInstance().getPartForRevision(pdmSession, revision);

                    LOG.debug("got part {} for part revision {} on document {}", part, revision, currentUpdated);

                    // pdmPartOBID is replaced only when a part is found and its uid differs, so a
                    // null part keeps the stored part uid.
                    if (part != null && !part.getUid().equals(originalEntries[i].pdmPartOBID))
                    {
                        currentUpdated.pdmPartOBID = part.getUid();
                    }
                }
                catch (PdmException e)
                {
                    LOG.atError().withThrowable(e).log("error while finding PDM Part for Part Revision: {}", e.getMessage());
                    // The return inside the try still runs the finally block, so the session is
                    // released before the error reaches handleRequest.
                    return Optional.of(new APIResultSimple(500, "Error while searching Teamcenter: " + e.getMessage()));
                }
                finally
                {
                    if (pdmSession != null)
                    {
                        try
                        {
                            PdmServiceSessionManager.getInstance().releaseServiceSession();
                        }
                        catch (Exception e)
                        {
                            LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                        }
                    }
                }
                updated[i] = currentUpdated;
            }
            plan.documentEntryToUpdate = new DatabaseUpdatePair<>(originalEntries, updated);

            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < originalEntries.length; i++)
                {
                    sb.append("(")
                            .append(plan.documentEntryToUpdate.updatedEntry()[i])
                            .append(" updates ")
                            .append(plan.documentEntryToUpdate.existingEntry()[i])
                            .append(")");
                }
                LOG.debug("prepared document table update: {}", sb);
            }
        }
        else
        {
            LOG.debug("no document table entries to update");
        }

        return Optional.empty();
    }

    /**
     * Finds DocumentInstance rows whose parent five-tuple (family XID, family index, part id,
     * revision id, revision uid) equals the old product values. Each copy is set to the new
     * product values. A field is assigned only when it differs, which leaves every copy with the
     * new five values.
     */
    private void prepareDocumentInstanceUpdate(DBAdapter adapter,
                                               DatabaseUpdatePlan plan)
    {
        // The lookup must use existingEntry, because rows still carry the old values. Searching
        // with the updated values would find rows that are already correct.
        DocumentInstance.DocumentInstanceData[] original = adapter.getDocumentInstance()
                .getByParentInfo(plan.productEntryToUpdate.existingEntry().v6FamilyXID,
                        plan.productEntryToUpdate.existingEntry().v6FamilyIndex,
                        plan.productEntryToUpdate.existingEntry().pdmPartID,
                        plan.productEntryToUpdate.existingEntry().pdmRevisionID,
                        plan.productEntryToUpdate.existingEntry().pdmRevisionOBID);
        if (original != null && original.length > 0)
        {
            LOG.debug("got {} document instance table entries to update: {}",
                    original.length,
                    Arrays.stream(original).map(DocumentInstance.DocumentInstanceData::toString).collect(Collectors.joining(", ")));
            DocumentInstance.DocumentInstanceData[] updated = new DocumentInstance.DocumentInstanceData[original.length];
            for (int i = 0; i < original.length; i++)
            {
                DocumentInstance.DocumentInstanceData currentUpdated = new DocumentInstance.DocumentInstanceData(original[i]);
                if (!original[i].v6ParentFamilyID.equals(plan.productEntryToUpdate.updatedEntry().v6FamilyXID))
                {
                    currentUpdated.v6ParentFamilyID = plan.productEntryToUpdate.updatedEntry().v6FamilyXID;
                }
                if (!original[i].v6ParentFamilyIndex.equals(plan.productEntryToUpdate.updatedEntry().v6FamilyIndex))
                {
                    currentUpdated.v6ParentFamilyIndex = plan.productEntryToUpdate.updatedEntry().v6FamilyIndex;
                }
                if (!original[i].pdmParentItemID.equals(plan.productEntryToUpdate.updatedEntry().pdmPartID))
                {
                    currentUpdated.pdmParentItemID = plan.productEntryToUpdate.updatedEntry().pdmPartID;
                }
                if (!original[i].pdmParentRevisionID.equals(plan.productEntryToUpdate.updatedEntry().pdmRevisionID))
                {
                    currentUpdated.pdmParentRevisionID = plan.productEntryToUpdate.updatedEntry().pdmRevisionID;
                }
                if (!original[i].pdmParentItemRevisionOBID.equals(plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID))
                {
                    currentUpdated.pdmParentItemRevisionOBID = plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID;
                }

                updated[i] = currentUpdated;
            }
            plan.documentInstanceEntryToUpdate = new DatabaseUpdatePair<>(original, updated);

            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < original.length; i++)
                {
                    sb.append("(")
                            .append(plan.documentInstanceEntryToUpdate.updatedEntry()[i])
                            .append(" updates ")
                            .append(plan.documentInstanceEntryToUpdate.existingEntry()[i])
                            .append(")");
                }
                LOG.debug("prepared document instance table update: {}", sb);
            }
        }
        else
        {
            LOG.debug("no document instance table entries to update");
        }
    }

    /**
     * Same pattern as prepareDocumentInstanceUpdate for ProductInstance rows in which this product
     * is the parent, using the pdmParentPartID and pdmParentRevisionOBID columns.
     */
    private void prepareProductInstanceForParentChangeUpdate(DBAdapter adapter,
                                                             DatabaseUpdatePlan plan)
    {
        ProductInstance.ProductInstanceData[] original = adapter.getProductInstance()
                .getByParentInfo(plan.productEntryToUpdate.existingEntry().v6FamilyXID,
                        plan.productEntryToUpdate.existingEntry().v6FamilyIndex,
                        plan.productEntryToUpdate.existingEntry().pdmPartID,
                        plan.productEntryToUpdate.existingEntry().pdmRevisionID,
                        plan.productEntryToUpdate.existingEntry().pdmRevisionOBID);
        if (original != null && original.length > 0)
        {
            LOG.debug("got {} product instance table entries to update for parent change: {}",
                    original.length,
                    Arrays.stream(original).map(ProductInstance.ProductInstanceData::toString).collect(Collectors.joining(", ")));
            ProductInstance.ProductInstanceData[] updated = new ProductInstance.ProductInstanceData[original.length];
            for (int i = 0; i < original.length; i++)
            {
                ProductInstance.ProductInstanceData currentUpdated = new ProductInstance.ProductInstanceData(original[i]);
                if (!original[i].v6ParentFamilyID.equals(plan.productEntryToUpdate.updatedEntry().v6FamilyXID))
                {
                    currentUpdated.v6ParentFamilyID = plan.productEntryToUpdate.updatedEntry().v6FamilyXID;
                }
                if (!original[i].v6ParentFamilyIndex.equals(plan.productEntryToUpdate.updatedEntry().v6FamilyIndex))
                {
                    currentUpdated.v6ParentFamilyIndex = plan.productEntryToUpdate.updatedEntry().v6FamilyIndex;
                }
                if (!original[i].pdmParentPartID.equals(plan.productEntryToUpdate.updatedEntry().pdmPartID))
                {
                    currentUpdated.pdmParentPartID = plan.productEntryToUpdate.updatedEntry().pdmPartID;
                }
                if (!original[i].pdmParentRevisionID.equals(plan.productEntryToUpdate.updatedEntry().pdmRevisionID))
                {
                    currentUpdated.pdmParentRevisionID = plan.productEntryToUpdate.updatedEntry().pdmRevisionID;
                }
                if (!original[i].pdmParentRevisionOBID.equals(plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID))
                {
                    currentUpdated.pdmParentRevisionOBID = plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID;
                }

                updated[i] = currentUpdated;
            }
            plan.productInstancesToUpdateForParentChange = new DatabaseUpdatePair<>(original, updated);

            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < original.length; i++)
                {
                    sb.append("(")
                            .append(plan.productInstancesToUpdateForParentChange.updatedEntry()[i])
                            .append(" updates ")
                            .append(plan.productInstancesToUpdateForParentChange.existingEntry()[i])
                            .append(")");
                }
                LOG.debug("prepared product instance table update for parent change: {}", sb);
            }
        }
        else
        {
            LOG.debug("no product instance table entries to update for parent change");
        }
    }

    /**
     * Mirror of the parent-side method for ProductInstance rows in which this product is the
     * child. A row where the product is both parent and child would appear in both lists and be
     * persisted twice, parent side first.
     */
    private void prepareProductInstanceForChildChangeUpdate(DBAdapter adapter,
                                                            DatabaseUpdatePlan plan)
    {
        ProductInstance.ProductInstanceData[] original = adapter.getProductInstance()
                .getByChildInfo(plan.productEntryToUpdate.existingEntry().v6FamilyXID,
                        plan.productEntryToUpdate.existingEntry().v6FamilyIndex,
                        plan.productEntryToUpdate.existingEntry().pdmPartID,
                        plan.productEntryToUpdate.existingEntry().pdmRevisionID,
                        plan.productEntryToUpdate.existingEntry().pdmRevisionOBID);
        if (original != null && original.length > 0)
        {
            LOG.debug("got {} product instance table entries to update for child change: {}",
                    original.length,
                    Arrays.stream(original).map(ProductInstance.ProductInstanceData::toString).collect(Collectors.joining(", ")));
            ProductInstance.ProductInstanceData[] updated = new ProductInstance.ProductInstanceData[original.length];
            for (int i = 0; i < original.length; i++)
            {
                ProductInstance.ProductInstanceData currentUpdated = new ProductInstance.ProductInstanceData(original[i]);
                if (!original[i].v6ChildFamilyID.equals(plan.productEntryToUpdate.updatedEntry().v6FamilyXID))
                {
                    currentUpdated.v6ChildFamilyID = plan.productEntryToUpdate.updatedEntry().v6FamilyXID;
                }
                if (!original[i].v6ChildFamilyIndex.equals(plan.productEntryToUpdate.updatedEntry().v6FamilyIndex))
                {
                    currentUpdated.v6ChildFamilyIndex = plan.productEntryToUpdate.updatedEntry().v6FamilyIndex;
                }
                if (!original[i].pdmChildPartID.equals(plan.productEntryToUpdate.updatedEntry().pdmPartID))
                {
                    currentUpdated.pdmChildPartID = plan.productEntryToUpdate.updatedEntry().pdmPartID;
                }
                if (!original[i].pdmChildRevisionID.equals(plan.productEntryToUpdate.updatedEntry().pdmRevisionID))
                {
                    currentUpdated.pdmChildRevisionID = plan.productEntryToUpdate.updatedEntry().pdmRevisionID;
                }
                if (!original[i].pdmChildRevisionOBID.equals(plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID))
                {
                    currentUpdated.pdmChildRevisionOBID = plan.productEntryToUpdate.updatedEntry().pdmRevisionOBID;
                }

                updated[i] = currentUpdated;
            }
            plan.productInstancesToUpdateForChildChange = new DatabaseUpdatePair<>(original, updated);

            if (LOG.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < original.length; i++)
                {
                    sb.append("(")
                            .append(plan.productInstancesToUpdateForChildChange.updatedEntry()[i])
                            .append(" updates ")
                            .append(plan.productInstancesToUpdateForChildChange.existingEntry()[i])
                            .append(")");
                }
                LOG.debug("prepared product instance table update for child change: {}", sb);
            }
        }
        else
        {
            LOG.debug("no product instance table entries to update for child change");
        }
    }

    /**
     * Builds the Product row from the input. The mandatory fields are copied as given and the
     * optional ones only when non-empty. The row joins the plan only after it is confirmed in 3DX
     * and PDM. doesPdmObjectExist may fill the PDM fields that were left empty.
     */
    private Optional<APIResult> createNewProductEntry(MappingProductInput input,
                                                      DatabaseCreatePlan plan)
    {
        Product.ProductData data = new Product.ProductData(input.v6UniqueId());
        data.v6Type = input.v6Type();
        data.v6ExternalID = input.v6Name();
        data.v6FamilyXID = input.v6Family();
        data.v6FamilyIndex = input.v6FamilyIndex();
        data.v6RevisionName = input.v6RevisionName();
        data.pdmType = input.pdmType();
        // When only a revision uid is given, pdmPartID and pdmRevisionID start as "". For example,
        // uid U with empty part id ends up holding the part id that the PDM system reports for U.
        data.pdmPartID = input.pdmPartId();
        data.pdmRevisionID = input.pdmRevisionName();
        data.pdmRevisionOBID = input.pdmRevisionUid();

        if (!StringUtil.isNullOrEmpty(input.v6MinorRevision()))
        {
            data.v6MinorRevision = input.v6MinorRevision();
        }
        if (!StringUtil.isNullOrEmpty(input.v6LastModDate()))
        {
            data.v6LastModDate = new DateUtil().parseDate(input.v6LastModDate());
        }
        if (!StringUtil.isNullOrEmpty(input.pdmLastModDate()))
        {
            data.pdmLastModDate = new DateUtil().parseDate(input.pdmLastModDate());
        }
        if (!StringUtil.isNullOrEmpty(input.pdmHasStatus()))
        {
            data.pdmHasStatus = Boolean.parseBoolean(input.pdmHasStatus());
        }
        if (!StringUtil.isNullOrEmpty(input.xpdmLastModDate()))
        {
            data.xpdmLastModDate = new DateUtil().parseDate(input.xpdmLastModDate());
        }
        if (!StringUtil.isNullOrEmpty(input.xpdmChildHash()))
        {
            data.xpdmChildHash = input.xpdmChildHash();
        }
        if (!StringUtil.isNullOrEmpty(input.v6PhysicalId()))
        {
            data.v6ID = input.v6PhysicalId();
        }
        if (!StringUtil.isNullOrEmpty(input.effectivityLastModDate()))
        {
            data.effeLastModDate = new DateUtil().parseDate(input.effectivityLastModDate());
        }

        // The V6 check runs first, so a request missing in both systems reports only the 3DX 404.
        Optional<APIResult> result = does3DXObjectExist(data.v6Type, data.v6ExternalID, data.v6RevisionName);
        if (result.isPresent())
        {
            return result;
        }
        LOG.debug("object exists in 3DX for {}", data);

        result = doesPdmObjectExist(data);
        if (result.isPresent())
        {
            return result;
        }
        LOG.debug("object exists in PDM for {}", data);

        plan.productEntryToCreate = data;
        LOG.debug("prepared product mapping entry for create: {}", data);
        return Optional.empty();
    }

    /**
     * Both existence flags are set to true on create, whatever v6Exist or pdmExist contain,
     * because the product row is created only after both remote checks found the object.
     */
    private Optional<APIResult> createNewExistEntry(MappingProductInput input,
                                                    DatabaseCreatePlan plan)
    {
        Exist.ExistData data = new Exist.ExistData(input.v6UniqueId);
        data.v6Exist = true;
        data.pdmExist = true;
        // owner and originator are non-empty here, because checkMandatoryParamsForCreate requires
        // them, and valid, because checkAllowedValues ran earlier. The error branches only guard
        // against other callers.
        if (input.owner().equalsIgnoreCase(PARAM_VALUE_SYSTEM_3DX))
        {
            data.owner = Exist.Owner.TDX;
        }
        else if (input.owner().equalsIgnoreCase(PARAM_VALUE_SYSTEM_PDM))
        {
            data.owner = Exist.Owner.PDM;
        }
        else
        {
            return Optional.of(new APIResultSimple(400, "Invalid value provided for owner: " + input.owner() + "!"));
        }
        if (input.originator().equalsIgnoreCase(PARAM_VALUE_SYSTEM_3DX))
        {
            data.orig = Exist.Owner.TDX;
        }
        else if (input.originator().equalsIgnoreCase(PARAM_VALUE_SYSTEM_PDM))
        {
            data.orig = Exist.Owner.PDM;
        }
        else
        {
            return Optional.of(new APIResultSimple(400, "Invalid value provided for originator: " + input.originator() + "!"));
        }

        plan.existEntryToCreate = data;
        LOG.debug("prepared exist mapping entry for create: {}", data);
        return Optional.empty();
    }

    /**
     * Returns empty when the query finds at least one reference, 404 when it finds none, and 500
     * when the query throws. No data from the result is kept.
     */
    private Optional<APIResult> does3DXObjectExist(String type, String name, String revision)
    {
        String[] result;
        // try-with-resources closes the connector whether the query returns or throws.
        try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector())
        {
            result = connector.vpmReferenceQuery(type, name, revision, "", (short) 2);
        }
        catch (Exception e)
        {
            LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}][{}][{}]", type, name, revision);
            return Optional.of(new APIResultSimple(500, "Error while searching 3DEXPERIENCE for [" + type + " ][" + name + "][" + revision + "]: " + e.getMessage()));
        }
        // A null, empty or null-first result all count as not found.
        if (result == null || result.length == 0 || result[0] == null)
        {
            LOG.error("3DX object not found for type [{}] name [{}] revision [{}]", type, name, revision);
            return Optional.of(new APIResultSimple(404, "3DX object not found for type [" + type + "] name [" + name + "] revision [" + revision + "]!"));
        }
        return Optional.empty();
    }

    /**
     * Confirms that the PDM revision in data exists, checks every supplied PDM field against the
     * system's values, and fills the empty fields in place. Callers depend on that side effect:
     * the row they later persist carries the filled values. Only PdmException is mapped to 500
     * here; any other exception reaches handleRequest.
     */
    private Optional<APIResult> doesPdmObjectExist(Product.ProductData data)
    {
        IPdmModelObject part;
        IPdmSession pdmSession = null;

        try
        {
            pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
            // A supplied revision uid takes priority and is resolved directly. Type, part id and
            // revision id are used for the query only when the uid is empty.
            if (!StringUtil.isNullOrEmpty(data.pdmRevisionOBID))
            {
                part = pdmSession.getModelObjectProxy(data.pdmRevisionOBID);
            }
            else
            {
                PdmQueryParams params = PdmUtil.getPdmQueryParameters(data.pdmType, data.pdmPartID, data.pdmRevisionID);
                ArrayList<String> objects = new ArrayList<>();
                IPdmModelObject[] results = PdmSystem.getInstance().findPartRevisionByAttributes(pdmSession,
                        params.objectType(),
                        params.fields(),
                        params.values(),
                        objects, 2);
                // A query that returns nothing gets its own 404 message ending in "empty query
                // result", while a null proxy from either path gets the shorter 404 below.
                if (results == null || results.length == 0)
                {
                    return Optional.of(new APIResultSimple(404,
                            "PDM object not found for type [" + data.pdmType + "] name [" + data.pdmPartID + "] revision [" + data.pdmRevisionID + "] - empty query result!"));
                }
                part = results[0];
            }
            if (part == null)
            {
                return Optional.of(new APIResultSimple(404,
                        "PDM object not found for type [" + data.pdmType + "] name [" + data.pdmPartID + "] revision [" + data.pdmRevisionID + "]!"));
            }
            String obid = part.getUid();
            String pdmType = part.getType();
            String pdmId = PdmSystem.getInstance().getPartIdValue(pdmSession, part);
            String pdmRevision = PdmSystem.getInstance().getRevisionIdValue(pdmSession, part);

            // Every supplied field must match the system value. For example, input part id A with
            // the system reporting B returns 400 listing both tuples, even when the uid matched.
            // Empty input fields are not compared.
            if ((!StringUtil.isNullOrEmpty(data.pdmRevisionOBID) && !data.pdmRevisionOBID.equals(obid)) ||
                (!StringUtil.isNullOrEmpty(data.pdmType) && !data.pdmType.equals(pdmType)) ||
                (!StringUtil.isNullOrEmpty(data.pdmPartID) && !data.pdmPartID.equals(pdmId)) ||
                (!StringUtil.isNullOrEmpty(data.pdmRevisionID) && (!data.pdmRevisionID.equals(pdmRevision))))
            {
                return Optional.of(new APIResultSimple(400,
                        "Provided PDM object does not match system:" +
                                " input [" + data.pdmRevisionOBID + "]" + "[" + data.pdmType + "][" + data.pdmPartID + "][" + data.pdmRevisionID + "]" +
                                " system [" + obid + "]" + "[" + pdmType + "][" + pdmId + "][" + pdmRevision + "]!"));
            }

            // The fields are filled only after the match check. So a uid-only request gets type,
            // part id and revision id from the system, and supplied values are never overwritten.
            if (StringUtil.isNullOrEmpty(data.pdmRevisionOBID)) data.pdmRevisionOBID = obid;
            if (StringUtil.isNullOrEmpty(data.pdmType)) data.pdmType = pdmType;
            if (StringUtil.isNullOrEmpty(data.pdmPartID)) data.pdmPartID = pdmId;
            if (StringUtil.isNullOrEmpty(data.pdmRevisionID)) data.pdmRevisionID = pdmRevision;
        }
        catch (PdmException e)
        {
            LOG.atError().withThrowable(e).log("error matching provided object to PDM object: {}", e.getMessage());
            return Optional.of(new APIResultSimple(500, "Error while searching Teamcenter: " + e.getMessage()));
        }
        finally
        {
            // The session is released only if acquiring it succeeded. A failure while releasing is
            // logged and does not change the result already chosen.
            if (pdmSession != null)
            {
                try
                {
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                }
                catch (Exception e)
                {
                    LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                }
            }
        }
        return Optional.empty();
    }
}
