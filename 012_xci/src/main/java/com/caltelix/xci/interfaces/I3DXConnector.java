/*
 * Declares what a connector offers the rest of the program. It covers object and relationship
 * lookup by id, type inheritance checks, and expansions of designs, folders, bookmarks and
 * configuration data into ExpandResult. It also covers several query families returning string
 * arrays, modification dates, attribute updates, bookmark import and export, and role and
 * credential lookup. Some methods declare EnoviaException, while others, such as
 * getBusinessObject, getRelationship, rootFolderQuery and vpmReleasedReferenceQuery, declare no
 * checked exception, so their failure handling is left to the implementation.
 */
package com.caltelix.xci.interfaces;

import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.LocationOfControlEnum;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Extending AutoCloseable lets callers hold a connector in try-with-resources, and close may throw
 * Exception as AutoCloseable declares.
 */
public interface I3DXConnector extends AutoCloseable {

    LocationOfControlEnum getMasterForEnoviaId(String enoviaId, String logMsg);

    LocationOfControlEnum getMasterForXpdmXid(String supportObject, String logMsg);

    String getFamilyRevisionId(String enoviaId, String version);

    /**
     * Unlike the overloads without the Throw suffix, these declare EnoviaException, so callers
     * must handle a failed lookup.
     */
    IEnoviaObject getBusinessObjectThrow(String objectId) throws EnoviaException;

    IEnoviaObject getBusinessObjectThrow(String objectId, String[] selects) throws EnoviaException;

    IEnoviaObject getBusinessObject(String objectId, String[] selects);

    IEnoviaObject getBusinessObject(String objectId);

    IEnoviaObject getRelationship(String relationshipId, String[] selects);

    IEnoviaObject getRelationship(String relationshipId);

    boolean isSubType(String typeName, String superTypeName) throws EnoviaException;

    String getEnoviaVersion();

    Map<String, String> getEnoviaInfo();

    /**
     * Each expansion takes an id and returns an ExpandResult, and all of them declare
     * EnoviaException.
     */
    ExpandResult expandDesign(String Id) throws EnoviaException;

    ExpandResult expandRepresentation(String Id) throws EnoviaException;

    ExpandResult expandFolder(String Id) throws EnoviaException;

    ExpandResult expandBookmark(String Id) throws EnoviaException;

    ExpandResult expandFolderConnection(String Id) throws EnoviaException;

    ExpandResult expandBookmarkConnection(String Id) throws EnoviaException;

    ExpandResult expandMainProduct(String Id) throws EnoviaException;

    ExpandResult expandMainDerived(String Id) throws EnoviaException;

    ExpandResult expandDerived(String Id) throws EnoviaException;

    ExpandResult expandConfigurationFeaturesVariant(String Id) throws EnoviaException;

    ExpandResult expandConfigurationFeaturesOptionGroup(String Id) throws EnoviaException;

    ExpandResult expandVariantValues(String Id) throws EnoviaException;

    ExpandResult expandGroupedVariabilityCriteria(String Id) throws EnoviaException;

    ExpandResult expandProductConfiguration(String Id) throws EnoviaException;

    String[] queryByPhysicalid(String physicalid) throws EnoviaException;

    String[] queryRelationByPhysicalid(String physicalid) throws EnoviaException;

    String[] vpmReferenceQuery(String physicalid, String name, String revision, String collabspace, short limit) throws EnoviaException;

    String[] vpmReferenceQuery(String name, String owner, short limit) throws EnoviaException;

    String[] vpmReferenceCloudQuery(String tenant, short limit) throws EnoviaException;

    String[] rootBookmarkQuery(String owner, String collabspace, String organization, short limit) throws EnoviaException;

    String[] rootBookmarkCloudQuery(String tenant, short limit) throws EnoviaException;

    String[] rootFolderQuery(String identifier, String tenant, String context, short limit);

    String[] query(String basicQuery, String inputData) throws EnoviaException;

    String[] query(String basicQuery, String inputData, String additionalData) throws EnoviaException;

    /**
     * pageSize is a boxed Short here, so a caller may pass null, and limit is a boolean flag
     * rather than a count.
     */
    String[] query(String basicQuery, String inputData, String additionalData, String tenant, Short pageSize, boolean limit) throws EnoviaException;

    /**
     * This overload adds a separate query string between inputData and additionalData, so argument
     * order matters when calling it.
     */
    String[] query(String basicQuery, String inputData, String query, String additionalData, String tenant, Short pageSize, boolean limit) throws EnoviaException;

    /**
     * Takes a date range and arrays of spaces, policies and states, and declares no checked
     * exception, unlike the other reference queries.
     */
    String[] vpmReleasedReferenceQuery(String name, String owner, String revision, Calendar fromDate, Calendar toDate, String[] collaborativeSpaces, String[] policies, String[] states, short limit);

    String[] configurationModelQuery(String name, short limit) throws EnoviaException;

    String[] configurationOptionGroupQuery(String name, short limit) throws EnoviaException;

    /**
     * An Optional result lets an implementation report that no revision was found without
     * returning null.
     */
    Optional<IEnoviaObject> findLatestRevision(String physicalId, String type) throws EnoviaException;

    Date getLastModDate(String enoviaId) throws EnoviaException;

    int numberOfAttachedDocuments(String enoviaId) throws EnoviaException;

    /**
     * Unlike getLastModDate, this relationship variant declares no checked exception.
     */
    Date getRelationLastModDate(String relationId);

    void updateRevisionAttributes(String id, Map<String, String> attrMap) throws EnoviaException;

    /**
     * Takes the database adapter as an argument, so the caller supplies the database connection
     * used for the import.
     */
    void importBookmark(DBAdapter db, TSI3DXBatchFolderImportTaskInput folderImportInput, List<String> uomLevel, List<String> uomDocParamLevel) throws EnoviaException;

    /**
     * familyRevissionName is spelled as declared, and implementations must keep that parameter
     * order.
     */
    void exportBookmark(String familyRevissionName, TSI3DXBatchFolderExportTaskResult folderExportOutput, List<String> uomLevel) throws EnoviaException;

    IEnoviaDefaults getEnoviaDefaults();

    boolean hasChildEffectivities(String enoviaChildid) throws EnoviaException;

    ExpandResult getAllModelVersions(String xid) throws EnoviaException;

    IEnoviaObject getProductConfigurationForModelVersion(String id, String modelDataObjectId) throws EnoviaException;

    IEnoviaObject getOptionForVariabilityOption(String variabilityOptionID, String context) throws EnoviaException;

    IEnoviaObject getVariantValueForVariant(String variantID, String context) throws EnoviaException;

    List<String[]> getRoleInfoForUser(String user) throws EnoviaException;

    /**
     * Returns a single credential string for a role, alongside getRoleInfoForUser, which returns a
     * list of string arrays per user.
     */
    String getPreferredCredentials(String role) throws EnoviaException;

}
