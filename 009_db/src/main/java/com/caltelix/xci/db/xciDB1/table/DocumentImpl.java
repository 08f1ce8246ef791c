/*
 * Maps rows of the XCI_V6_DOCUMENT table to DocumentData records and writes such records back.
 * Reads take two routes: simple key lookups pass this table object, key column names and values to
 * adapter.query, while lookups that need ORDER BY, LIKE, IS NULL or a DISTINCT column list build
 * their own PreparedStatement on the adapter's connection and map rows with getDataObject or read
 * single columns. Every write goes through an upsert keyed on V6_XID, either in persist (which
 * storeDocument, storeV6IdSet and updateV6ExternalID all call) or directly in updateV6FamilyInfo.
 * The adapter is the only state held, and each SQLException met here is rethrown wrapped in a
 * DBException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table access object for document rows; it keeps no cache, so every method reads or writes the
 * database on each call.
 */
public class DocumentImpl implements Document
{
    private static final Logger LOG = LogManager.getLogger(DocumentImpl.class);
    /**
     * Source of the JDBC connection for the hand-written statements and of the generic query
     * helpers; set once in the constructor.
     */
    private final DBAdapter adapter;

    public DocumentImpl(final DBAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public String getTableName()
    {
        return "XCI_V6_DOCUMENT";
    }

    @Override
    public String[] getColumnNames()
    {
        // Twenty column names. Their order differs from the value order in persist, so code that
        // pairs names with values by position must use the arrays from the same method.
        return new String[]{"V6_XID", "V6_TYPE", "V6_EXTERNAL_ID", "V6_REVISION_NAME", "V6_MINOR_REVISION",
                "V6_FAMILY_INDEX", "V6_FAMILY_XID", "V6_LAST_MOD_DATE", "PDM_PART_OBID", "PDM_REVISION_OBID",
                "PDM_DOC_OBID", "PDM_DOC_NAME", "PDM_DOC_TYPE", "PDM_LAST_MOD_DATE", "FILE_SIZE",
                "ORIGINAL_DOCUMENT_FLAG", "PDM_FILE_NAME", "PDM_DOC_SUB_TYPE", "FORMAT", "V6_ID"};
    }

    @Override
    public DocumentData getDataObject(final ResultSet rs) throws SQLException
    {
        DocumentData data = new DocumentData(rs.getString("V6_XID"));
        // Columns are read by name, so this mapping does not depend on the column order of a
        // SELECT * result.
        data.v6DocumentFamilyXID = rs.getString("V6_FAMILY_XID");
        // getShort returns 0 for SQL NULL, so wasNull is checked at once to tell a missing family
        // index from a real index 0.
        data.v6DocumentFamilyIndex = rs.getShort("V6_FAMILY_INDEX");
        if (rs.wasNull()) {
            data.v6DocumentFamilyIndex = null;
        }
        data.v6Type = rs.getString("V6_TYPE");
        data.v6ExternalID = rs.getString("V6_EXTERNAL_ID");
        data.v6RevisionName = rs.getString("V6_REVISION_NAME");
        data.v6MinorRevision = rs.getString("V6_MINOR_REVISION");
        data.v6LastModDate = DBUtil.getDateFromDB(rs.getTimestamp("V6_LAST_MOD_DATE"));
        data.pdmPartOBID = rs.getString("PDM_PART_OBID");
        data.pdmRevisionOBID = rs.getString("PDM_REVISION_OBID");
        data.pdmDocumentOBID = rs.getString("PDM_DOC_OBID");
        data.pdmDocumentName = rs.getString("PDM_DOC_NAME");
        data.pdmDocumentType = rs.getString("PDM_DOC_TYPE");
        data.pdmDocumentSubType = rs.getString("PDM_DOC_SUB_TYPE");
        data.pdmLastModDate = DBUtil.getDateFromDB(rs.getTimestamp("PDM_LAST_MOD_DATE"));
        // getLong and getBoolean below give 0 and false for SQL NULL, so wasNull is checked as for
        // the family index above to keep a missing size or flag as null.
        data.size = rs.getLong("FILE_SIZE");
        if (rs.wasNull()) {
            data.size = null;
        }
        data.originalDocumentFlag = rs.getBoolean("ORIGINAL_DOCUMENT_FLAG");
        if (rs.wasNull()) {
            data.originalDocumentFlag = null;
        }
        data.pdmFileName = rs.getString("PDM_FILE_NAME");
        data.format = rs.getString("FORMAT");
        data.v6ID = rs.getString("V6_ID");

        return data;
    }

    @Override
    public DocumentData[] getDataObjects(final ResultSet rs) throws SQLException
    {
        final List<DocumentData> dataObjects = new ArrayList<>();
        // Consumes the cursor from its current position to the end; an empty result gives an empty
        // array, never null.
        while (rs.next()) {
            final DocumentData data = getDataObject(rs);
            dataObjects.add(data);
        }
        return dataObjects.toArray(new DocumentData[0]);
    }

    @Override
    public void persist(final DocumentData... datas) throws DBException
    {
        // The single key column; persist matches rows on V6_XID alone, so two records with the
        // same XID in one call write to the same row.
        final String[] keyNames = new String[]{"V6_XID"};
        // Nineteen value columns, the twenty table columns minus the key. Entry n here must
        // describe entry n of the values array built per record below.
        final String[] valueNames = new String[]{"PDM_PART_OBID", "PDM_REVISION_OBID", "PDM_DOC_OBID", "PDM_DOC_NAME",
                "PDM_DOC_TYPE", "PDM_LAST_MOD_DATE", "V6_FAMILY_XID", "V6_FAMILY_INDEX", "V6_TYPE", "V6_EXTERNAL_ID",
                "V6_REVISION_NAME", "V6_MINOR_REVISION", "V6_LAST_MOD_DATE", "FILE_SIZE", "ORIGINAL_DOCUMENT_FLAG",
                "PDM_FILE_NAME", "PDM_DOC_SUB_TYPE", "FORMAT", "V6_ID"};
        try {
            // Records are written one by one in argument order; if one upsert fails, the records
            // before it have already been written and the rest are not attempted.
            for (final DocumentData data : datas) {
                final Object[] keyValues = {data.v6XID};
                final Object[] values = {data.pdmPartOBID, data.pdmRevisionOBID, data.pdmDocumentOBID,
                        data.pdmDocumentName, data.pdmDocumentType, data.pdmLastModDate, data.v6DocumentFamilyXID,
                        data.v6DocumentFamilyIndex, data.v6Type, data.v6ExternalID, data.v6RevisionName,
                        data.v6MinorRevision, data.v6LastModDate, data.size, data.originalDocumentFlag,
                        data.pdmFileName, data.pdmDocumentSubType, data.format, data.v6ID};
                // The values string is built only when debug logging is on, and the per-column
                // trace dump only when trace is on as well.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, values));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, valueNames, values);
                    }
                }
                SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyNames, keyValues, valueNames, values);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }


    @Override
    public DocumentData[] get(final String... xids)
    {
        final String[] keyNames = new String[]{"V6_XID"};
        // The result has one slot per requested XID, in the same order; a slot stays null when no
        // row has that XID.
        final DocumentData[] datas = new DocumentData[xids.length];
        for (int i = 0; i < xids.length; ++i) {
            final Object[] keyValues = {xids[i]};
            // One query per XID. The trailing 1 is passed where the all-rows methods pass null,
            // and only the first returned record is kept.
            final DocumentData[] found = adapter.query(this, keyNames, keyValues, 1);
            datas[i] = (found.length > 0) ? found[0] : null;
        }
        return datas;
    }

    @Override
    public String getDocumentFamilyXID(final String pdmPartObid, final String v6ExternalId,
                                       final String pdmDocumentType, final String pdmDocumentSubType) throws DBException
    {
        // Stays null when no row matches.
        String familyXID = null;
        try {
            // The sub-type condition is added only for a non-null sub-type, so a null sub-type
            // matches rows of any sub-type instead of only rows whose sub-type is NULL.
            final String sql = "SELECT V6_FAMILY_XID FROM " + getTableName() +
                    " WHERE PDM_PART_OBID = ? AND PDM_DOC_NAME = ? AND PDM_DOC_TYPE = ?" +
                    (pdmDocumentSubType != null ? " AND PDM_DOC_SUB_TYPE = ?" : "") +
                    " AND ORIGINAL_DOCUMENT_FLAG = ? ORDER BY V6_FAMILY_INDEX DESC";
            LOG.trace("getDocumentFamilyXID: prepared sql statement '{}'", sql);
            try (PreparedStatement stmt = adapter.getConnection().prepareStatement(sql)) {
                // The parameter counter moves with the optional sub-type placeholder, so the flag
                // is bound to index 4 without a sub-type and to index 5 with one.
                int i = 1;
                stmt.setString(i, pdmPartObid);
                i++;
                // The external id is bound to the placeholder for PDM_DOC_NAME, the second
                // condition in the WHERE clause.
                stmt.setString(i, v6ExternalId);
                i++;
                stmt.setString(i, pdmDocumentType);
                if (pdmDocumentSubType != null) {
                    i++;
                    stmt.setString(i, pdmDocumentSubType);
                }
                i++;
                // Only rows whose ORIGINAL_DOCUMENT_FLAG is false are considered.
                stmt.setBoolean(i, false);
                stmt.setMaxRows(1);
                LOG.trace("getDocumentFamilyXID: {} - {} - {} - {} - {}", pdmPartObid, v6ExternalId, pdmDocumentType, pdmDocumentSubType, false);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        familyXID = rs.getString(1);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return familyXID;
    }

    @Override
    public String getDocumentFamilyXIDForDocumentObid(String pdmDocumentObid) throws DBException
    {
        // Key lookup on the document OBID among rows whose original-document flag is false; with
        // several matches the adapter's first record decides.
        final String[] keyNames = new String[]{"PDM_DOC_OBID", "ORIGINAL_DOCUMENT_FLAG"};
        final Object[] keyValues = new Object[]{pdmDocumentObid, false};
        final DocumentData[] datas = adapter.query(this, keyNames, keyValues, 1);
        if (datas.length > 0) {
            return datas[0].v6DocumentFamilyXID;
        }
        return null;
    }

    @Override
    public String getDocumentFamilyXIDWithNameWildcard(final String pdmPartObid, final String externalId,
                                                       final String pdmDocumentType,
                                                       final String pdmDocumentSubType) throws DBException
    {
        // Escaping keeps characters of the external id that LIKE treats as wildcards from acting
        // as wildcards, so only the '%' appended below widens the match.
        final String escapedExternalId = SqlUtil.escapeValueForLike(externalId);
        String familyXID = null;
        try {
            // Same query shape as getDocumentFamilyXID, but the name is matched by LIKE with a
            // prefix pattern and an explicit ESCAPE parameter.
            final String sql = "SELECT V6_FAMILY_XID FROM " + getTableName() +
                    " WHERE PDM_PART_OBID = ? AND PDM_DOC_NAME LIKE ? ESCAPE ? AND PDM_DOC_TYPE = ?"
                    + (pdmDocumentSubType != null? " AND PDM_DOC_SUB_TYPE = ?" : "") +
                    " AND ORIGINAL_DOCUMENT_FLAG = ? ORDER BY V6_FAMILY_INDEX DESC";
            LOG.trace("prepared sql statement '{}'", sql);
            try (PreparedStatement stmt = adapter.getConnection().prepareStatement(sql)) {
                int i = 1;
                stmt.setString(i, pdmPartObid);
                i++;
                // prefix match; the escape character is passed as the next parameter: @
                stmt.setString(i, escapedExternalId + '%');
                i++;
                // The escape character bound here works only if SqlUtil.escapeValueForLike marks
                // characters with the same character.
                stmt.setString(i, "@");
                // With the extra ESCAPE placeholder the flag ends up at index 5 without a sub-type
                // and at index 6 with one.
                i++;
                stmt.setString(i, pdmDocumentType);
                if (pdmDocumentSubType != null) {
                    i++;
                    stmt.setString(i, pdmDocumentSubType);
                }
                i++;
                stmt.setBoolean(i, false);
                stmt.setMaxRows(1);
                LOG.trace("getDatasetFamilyXIDWithNameWildcard: {} - {} (escaped {}) - {} - {} - {}", pdmPartObid,
                        externalId, escapedExternalId, pdmDocumentType, pdmDocumentSubType, false);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        familyXID = rs.getString(1);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return familyXID;
    }

    @Override
    public int getV6RevisionIndex(String pdmDocumentOBID, String v6FamilyXID) throws DBException
    {
        // Both family XID and document OBID must match; the index of the first record the adapter
        // returns is given back.
        final String[] conditionKeyNames = new String[]{"V6_FAMILY_XID", "PDM_DOC_OBID"};
        final Object[] conditionKeyValues = new Object[]{v6FamilyXID, pdmDocumentOBID};
        DocumentData[] docDatas = adapter.query(this, conditionKeyNames, conditionKeyValues, 1);
        if (docDatas.length > 0) {
            return docDatas[0].v6DocumentFamilyIndex;
        }
        // -1 signals that no row joins this document OBID to this family.
        return -1;
    }

    @Override
    public List<Integer> getExistingV6RevisionIndex(String v6FamilyXID) throws DBException
    {
        final String[] keyNames = new String[]{"V6_FAMILY_XID"};
        final Object[] keyValues = new Object[]{v6FamilyXID};
        // Null as the last argument, unlike the single-record lookups that pass 1; every record of
        // the family is mapped.
        DocumentData[] datas = adapter.query(this, keyNames, keyValues, null);
        // One entry per matching row, in the order the adapter returns them; indexes that occur on
        // several rows appear several times.
        List<Integer> indexes = new ArrayList<>(datas.length);
        for (DocumentData data : datas) {
            indexes.add((int) data.v6DocumentFamilyIndex);
        }
        return indexes;
    }

    @Override
    public String getV6DocumentXID(final String pdmDocumentOBID) throws DBException
    {
        // Rows that carry a FORMAT value are excluded, so only rows without a format are
        // considered.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT * FROM " + getTableName() +
                        " WHERE PDM_DOC_OBID= ? AND ORIGINAL_DOCUMENT_FLAG= ? AND FORMAT IS NULL")) {
            stmt.setString(1, pdmDocumentOBID);
            stmt.setBoolean(2, false);
            // At most one row is fetched, and getDataObjects maps it in full even though only its
            // XID is returned.
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getV6DocumentXID for pdm document obid: " + pdmDocumentOBID);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                final DocumentData[] datas = getDataObjects(rs);
                if (datas != null && datas.length > 0) {
                    return datas[0].v6XID;
                } else {
                    return null;
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public List<String> getV6DocumentXIDsAll(final String pdmDocumentOBID) throws DBException
    {
        final String[] keyNames = new String[]{"PDM_DOC_OBID", "ORIGINAL_DOCUMENT_FLAG"};
        final Object[] keyValues = new Object[]{pdmDocumentOBID, false};
        // Same condition as getDocumentFamilyXIDForDocumentObid but with null as the last
        // argument, collecting the XID of every matching row; an empty list means none.
        final DocumentData[] datas = adapter.query(this, keyNames, keyValues, null);
        final List<String> xids = new ArrayList<>();
        for (final DocumentData data : datas) {
            xids.add(data.v6XID);
        }
        return xids;
    }

    @Override
    public String getV6DocumentName(final String pdmDocumentOBID) throws DBException
    {
        final String[] keyNames = new String[]{"PDM_DOC_OBID", "ORIGINAL_DOCUMENT_FLAG"};
        final Object[] keyValues = new Object[]{pdmDocumentOBID, false};
        // Returns the V6 external id, not the PDM document name, of the first matching
        // non-original row.
        final DocumentData[] datas = adapter.query(this, keyNames, keyValues, 1);
        if (datas.length > 0) {
            return datas[0].v6ExternalID;
        }
        return null;
    }

    @Override
    public void storeDocument(final String v6XID, final String pdmPartOBID, final String pdmRevisionOBID,
                              final String pdmDocumentOBID, final String pdmDocumentName, final String pdmDocumentType,
                              final String pdmDocumentSubType, final Date pdmLastModDate,
                              final String v6DocumentFamilyXID, final Short v6DocumentFamilyIndex,
                              final Date v6LastModDate, final Long size, final Boolean originalDocumentFlag,
                              final String v6Type, final String v6RevisionName, final String v6MinorRevision,
                              final String v6ExternalID, final String pdmFileName, final String format) throws DBException
    {
        // Every parameter is copied into one record, which is then written through persist and so
        // upserted on v6XID.
        final DocumentData data = new DocumentData(v6XID);
        data.v6DocumentFamilyXID = v6DocumentFamilyXID;
        data.v6DocumentFamilyIndex = v6DocumentFamilyIndex;
        data.v6LastModDate = v6LastModDate;
        data.pdmPartOBID = pdmPartOBID;
        data.pdmRevisionOBID = pdmRevisionOBID;
        data.pdmDocumentOBID = pdmDocumentOBID;
        data.pdmDocumentName = pdmDocumentName;
        data.pdmDocumentType = pdmDocumentType;
        data.pdmDocumentSubType = pdmDocumentSubType;
        data.pdmLastModDate = pdmLastModDate;
        data.size = size;
        data.originalDocumentFlag = originalDocumentFlag;
        data.v6Type = v6Type;
        data.v6RevisionName = v6RevisionName;
        data.v6MinorRevision = v6MinorRevision;
        data.v6ExternalID = v6ExternalID;
        data.pdmFileName = pdmFileName;
        data.format = format;
        persist(new DocumentData[]{data});
    }

    @Override
    public void storeV6IdSet(String v6XID, String v6Type, String v6ExternalID, String v6RevisionName, String v6MinorRevision) throws DBException
    {
        // Only the XID and the four V6 identity fields are set on this record; the other fields
        // stay at what the DocumentData constructor gives them.
        final DocumentData data = new DocumentData(v6XID);
        data.v6Type = v6Type;
        data.v6ExternalID = v6ExternalID;
        data.v6RevisionName = v6RevisionName;
        data.v6MinorRevision = v6MinorRevision;
        persist(new DocumentData[]{data});
    }

    @Override
    public Date getV6LastModDateForXid(final String v6XID)
    {
        final String[] keyNames = new String[]{"V6_XID"};
        final Object[] keyValues = new Object[]{v6XID};
        // Looks the row up by its key; the stored timestamp is passed through DBUtil.getDateFromDB
        // before it is returned.
        final DocumentData[] datas = adapter.query(this, keyNames, keyValues, 1);
        // Exactly one record is required here, while getPdmObidForXid below accepts one or more.
        if (datas.length == 1) {
            return DBUtil.getDateFromDB(datas[0].v6LastModDate);
        }
        return null;
    }

    @Override
    public String getPdmObidForXid(final String v6XID)
    {
        final String[] keyNames = new String[]{"V6_XID"};
        final Object[] keyValues = new Object[]{v6XID};
        final DocumentData[] datas = adapter.query(this, keyNames, keyValues, 1);
        if (datas.length >= 1) {
            return datas[0].pdmDocumentOBID;
        }
        return null;
    }

    @Override
    public String getExistingV6ExternalIDForNR(final String v6ExternalID, final String v6RevisionName)
    {
        String v6XID = null;
        // Matches on external id and revision name only, across every V6 type, and skips rows that
        // carry a FORMAT.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT V6_XID FROM " + getTableName() +
                        " WHERE V6_EXTERNAL_ID= ? AND V6_REVISION_NAME= ? AND FORMAT IS NULL")) {
            stmt.setString(1, v6ExternalID);
            stmt.setString(2, v6RevisionName);
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getExistingV6ExternalIDForTNR: " + v6ExternalID + " - " + v6RevisionName);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    v6XID = rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return v6XID;
    }


    @Override
    public String getExistingV6ExternalIDForTNR(String v6Type, String v6ExternalID, String v6RevisionName)
    {
        String v6XID = null;
        // As getExistingV6ExternalIDForNR, with the V6 type added as a third condition.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT V6_XID FROM " + getTableName() +
                        " WHERE V6_TYPE= ? AND V6_EXTERNAL_ID= ? AND V6_REVISION_NAME= ? AND FORMAT IS NULL")) {
            stmt.setString(1, v6Type);
            stmt.setString(2, v6ExternalID);
            stmt.setString(3, v6RevisionName);
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getExistingV6ExternalIDForTNR: " + v6Type + " - " + v6ExternalID + " - " + v6RevisionName);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    v6XID = rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return v6XID;
    }

    @Override
    public String getExistingV6ExternalIDForFamilyInfo(String v6FamilyXID, String v6FamilyIndex) throws DBException
    {
        String v6XID = null;
        // The family index is bound as a string, so the database converts it for the comparison
        // with V6_FAMILY_INDEX.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT V6_XID FROM " + getTableName() +
                        " WHERE V6_FAMILY_XID= ? AND V6_FAMILY_INDEX= ? AND FORMAT IS NULL")) {
            stmt.setString(1, v6FamilyXID);
            stmt.setString(2, v6FamilyIndex);
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6FamilyXID + " - " + v6FamilyIndex);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    v6XID = rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return v6XID;
    }

    @Override
    public DocumentData[][] getByItemRevOBID(String... pdmRevisionOBIDs)
    {
        // One probe record per OBID, holding a null XID and only the revision OBID. The cast picks
        // the constructor taking a String.
        DocumentData[] datas = new DocumentData[pdmRevisionOBIDs.length];
        for (int i = 0; i < pdmRevisionOBIDs.length; i++) {
            datas[i] = new DocumentData((String) null);
            datas[i].pdmRevisionOBID = pdmRevisionOBIDs[i];
        }
        // The adapter is given the probe records and null, the same null the all-rows lookups
        // above pass, and its two-level array is returned as it stands.
        return adapter.query(datas, null);
    }

    @Override
    public DocumentData[] getByDatasetOBID(String... pdmDocumentOBIDs)
    {
        // Probe records as in getByItemRevOBID, but keyed on the document OBID.
        DocumentData[] datas = new DocumentData[pdmDocumentOBIDs.length];
        for (int i = 0; i < pdmDocumentOBIDs.length; i++) {
            datas[i] = new DocumentData((String) null);
            datas[i].pdmDocumentOBID = pdmDocumentOBIDs[i];
        }
        // Each inner array is the result for the probe at the same position; passing 1 means only
        // its first record is used.
        DocumentData[][] result = adapter.query(datas, 1);
        DocumentData[] selectedResult = new DocumentData[result.length];
        // selectedResult has one slot per inner array; a slot stays null when its inner array is
        // empty.
        for (int i = 0; i < result.length; i++) {
            if (result[i].length > 0) {
                selectedResult[i] = result[i][0];
            }
        }
        return selectedResult;
    }

    @Override
    public String getExistingDatasetNameForXid(final String v6XID)
    {
        // Returns the PDM document name, or null when no row has this XID.
        String name = null;
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT PDM_DOC_NAME FROM " + getTableName() +
                        " WHERE V6_XID= ?")) {
            stmt.setString(1, v6XID);
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getExistingDatasetNameForXid: " + v6XID);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    name = rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return name;
    }

    @Override
    public boolean datasetNameExistInContext(String pdmDatasetName, String pdmDocumentType, String pdmDocumentSubType, String pdmRevisionObid)
    {
        // A null sub-type turns into IS NULL, because a comparison with = never matches NULL in
        // SQL; the flag is then bound to no parameter.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT V6_XID FROM " + getTableName() +
                        " WHERE PDM_DOC_NAME= ? AND PDM_DOC_TYPE= ? AND PDM_REVISION_OBID= ? AND PDM_DOC_SUB_TYPE" +
                        (pdmDocumentSubType != null ? "= ?" : " IS NULL"))) {
            // Three placeholders without a sub-type, four with one; the counter keeps each bind on
            // its placeholder.
            int i = 1;
            stmt.setString(i, pdmDatasetName);
            i++;
            stmt.setString(i, pdmDocumentType);
            i++;
            stmt.setString(i, pdmRevisionObid);
            if (pdmDocumentSubType != null) {
                i++;
                stmt.setString(i, pdmDocumentSubType);
            }
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("datasetNameExistInContext: " + pdmDatasetName + " - " + pdmDocumentType + " - " + pdmDocumentSubType + " - " + pdmRevisionObid);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    // Returning from inside the try closes the result set and the statement before
                    // the method exits.
                    return true;
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return false;
    }

    @Override
    public boolean datasetNameExist(String pdmDatasetName, String pdmDocumentType, String pdmDocumentSubType)
    {
        // Same check as datasetNameExistInContext without the revision OBID condition, so a match
        // anywhere in the table counts.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT V6_XID FROM " + getTableName() +
                        " WHERE PDM_DOC_NAME= ? AND PDM_DOC_TYPE= ? AND PDM_DOC_SUB_TYPE" +
                        (pdmDocumentSubType != null ? "= ?" : " IS NULL"))) {
            int i = 1;
            stmt.setString(i, pdmDatasetName);
            i++;
            stmt.setString(i, pdmDocumentType);
            if (pdmDocumentSubType != null) {
                i++;
                stmt.setString(i, pdmDocumentSubType);
            }
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("datasetNameExistInContext: " + pdmDatasetName + " - " + pdmDocumentType + " - " + pdmDocumentSubType);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return false;
    }

    @Override
    public String[] getXidsForIdSearch(String value)
    {
        // DISTINCT removes XIDs that would otherwise appear twice in the result.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT DISTINCT V6_XID FROM " + getTableName() +
                        " WHERE V6_EXTERNAL_ID like ? OR PDM_DOC_NAME like ?")) {
            // The value is used as the LIKE pattern as given: without wildcards it acts as an
            // equality test, while a value such as %12% finds substrings.
            stmt.setString(1, value);
            stmt.setString(2, value);
            try (ResultSet rs = stmt.executeQuery()) {
                final List<String> list = new ArrayList<>();
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
                return list.toArray(new String[0]);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public String getPdmFileNameForFamilyInfo(final String v6FamilyXID, final String v6FamilyIndex) throws DBException
    {
        String fileName = null;
        // Like getExistingV6ExternalIDForFamilyInfo, but returns the PDM file name of the first
        // matching row without a format.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT PDM_FILE_NAME FROM " + getTableName() +
                        " WHERE V6_FAMILY_XID= ? AND V6_FAMILY_INDEX= ? AND FORMAT IS NULL")) {
            stmt.setString(1, v6FamilyXID);
            stmt.setString(2, v6FamilyIndex);
            stmt.setMaxRows(1);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getPdmFileNameForFamilyInfo: " + v6FamilyXID + " - " + v6FamilyIndex);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    fileName = rs.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return fileName;
    }

    @Override
    public DocumentData[] getExistingDocumentDataForFamilyInfoSorted(String v6FamilyXID, String v6FamilyIndex) throws DBException
    {
        DocumentData[] datas = null;
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT * FROM " + getTableName() +
                        " WHERE V6_FAMILY_XID= ? AND V6_FAMILY_INDEX= ? AND FORMAT IS NULL ORDER BY PDM_LAST_MOD_DATE DESC")) {
            stmt.setString(1, v6FamilyXID);
            stmt.setString(2, v6FamilyIndex);
            // A limit of 0 means no limit on the rows fetched.
            stmt.setMaxRows(0);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getExistingDatasetDataForFamilyInfo: " + v6FamilyXID + " - " + v6FamilyIndex);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                // An empty array, not null, when nothing matches; null is returned only if no
                // result was read.
                datas = getDataObjects(rs);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return datas;
    }

    @Override
    public void updateV6ExternalID(final String oldV6XID, final String newV6XID)
    {
        // get old data
        final DocumentData oldData = get(oldV6XID)[0];
        // When no row has the old XID, nothing is written or removed.
        if (oldData != null) {
            // The old record is copied field by field under the new XID, since the key is the XID
            // and cannot be changed in place.
            final DocumentData newData = new DocumentData(newV6XID);
            newData.v6Type = oldData.v6Type;
            newData.v6ExternalID = oldData.v6ExternalID;
            newData.v6RevisionName = oldData.v6RevisionName;
            newData.v6MinorRevision = oldData.v6MinorRevision;
            newData.v6DocumentFamilyIndex = oldData.v6DocumentFamilyIndex;
            newData.v6DocumentFamilyXID = oldData.v6DocumentFamilyXID;
            newData.v6LastModDate = oldData.v6LastModDate;
            newData.pdmPartOBID = oldData.pdmPartOBID;
            newData.pdmRevisionOBID = oldData.pdmRevisionOBID;
            newData.pdmDocumentOBID = oldData.pdmDocumentOBID;
            newData.pdmDocumentName = oldData.pdmDocumentName;
            newData.pdmDocumentType = oldData.pdmDocumentType;
            newData.pdmDocumentSubType = oldData.pdmDocumentSubType;
            newData.pdmLastModDate = oldData.pdmLastModDate;
            newData.size = oldData.size;
            newData.originalDocumentFlag = oldData.originalDocumentFlag;
            newData.pdmFileName = oldData.pdmFileName;
            newData.format = oldData.format;
            newData.v6ID = oldData.v6ID;
            // The new row is written before the old one is removed, so the data is stored under
            // the new XID before the old key disappears.
            persist(new DocumentData[]{newData});
            // remove old entry
            try {
                // Deletes the row whose V6_XID equals the old XID.
                SqlUtil.remove(adapter.getConnection(), getTableName(), new String[]{"V6_XID"}, new Object[]{oldV6XID});
            } catch (SQLException e) {
                throw new DBException(e);
            }
        }
    }

    @Override
    public void updateV6FamilyInfo(String v6XID, String v6FamilyXID, String v6FamilyIndex)
    {
        // Upsert keyed on V6_XID that names only the two family columns in its value list.
        final String[] keyNames = {"V6_XID"};
        final Object[] keyValues = {v6XID};
        final String[] valueNames = {"V6_FAMILY_XID", "V6_FAMILY_INDEX"};
        final Object[] values = {v6FamilyXID, v6FamilyIndex};
        // The debug message shows the key only; the key and value columns are dumped only at trace
        // level.
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeFamilyInfos: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyNames, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, valueNames, values);
            }
        }
        try {
            SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyNames, keyValues, valueNames, values);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public Map<String, String> getDocInfoForTypeName(String pdmDocumentType, String pdmDocumentName)
    {
        // Map from V6 XID to PDM document OBID; should a V6 XID come back twice, the later row's
        // OBID replaces the earlier one.
        final Map<String, String> docInfo = new HashMap<>();
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT V6_XID,PDM_DOC_OBID FROM " + getTableName() +
                        " WHERE PDM_DOC_TYPE= ? AND PDM_DOC_NAME= ?")) {
            stmt.setString(1, pdmDocumentType);
            stmt.setString(2, pdmDocumentName);
            // Zero removes any row limit, so every row with this type and name is read.
            stmt.setMaxRows(0);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getDocInfoForTypeName: " + pdmDocumentType + " - " + pdmDocumentName);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    docInfo.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return docInfo;
    }

    @Override
    public List<String> getFormatDocObidForTypeNameSubtype(String v6XidPrefix, String pdmDocumentType, String pdmDocumentName, String pdmDocumentSubType)
    {
        final List<String> obids = new ArrayList<>();
        // The sub-type is compared with = or IS NULL as in datasetNameExist; the XID condition is
        // a prefix match.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT PDM_DOC_OBID FROM " + getTableName() +
                        " WHERE V6_XID LIKE ? AND PDM_DOC_TYPE= ? AND PDM_DOC_NAME= ? AND PDM_DOC_SUB_TYPE" +
                        (pdmDocumentSubType != null ? "= ?" : " IS NULL"))) {
            int i = 1;
            // The prefix is not escaped, so a '%' or '_' inside it also acts as a wildcard; prefix
            // ABC gives pattern ABC%.
            stmt.setString(i, v6XidPrefix + '%');
            i++;
            stmt.setString(i, pdmDocumentType);
            i++;
            stmt.setString(i, pdmDocumentName);
            if (pdmDocumentSubType != null) {
                i++;
                stmt.setString(i, pdmDocumentSubType);
            }
            stmt.setMaxRows(0);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getFormatDocObidForTypeNameSubtype: " + v6XidPrefix + " - " + pdmDocumentType + " - " + pdmDocumentName + " - " + pdmDocumentSubType);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    obids.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return obids;
    }

    @Override
    public Object[] findDocumentString(final String searchString)
    {
        // Two-slot result: slot 0 holds the column names as a String array, slot 1 the matching
        // rows as an array of String arrays.
        final Object[] result = new Object[2];
        // The one search string is compared with LIKE against nine columns, and a row is returned
        // when any of them matches.
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(
                "SELECT * FROM " + getTableName() +
                        " WHERE (V6_XID LIKE ? OR V6_EXTERNAL_ID LIKE ? OR V6_FAMILY_XID LIKE ? OR PDM_PART_OBID LIKE ? OR" +
                        " PDM_REVISION_OBID LIKE ? OR PDM_DOC_OBID LIKE ? OR PDM_DOC_NAME LIKE ? OR" +
                        " PDM_FILE_NAME LIKE ? OR V6_ID LIKE ?)")) {
            // Nine placeholders, all bound to the same search string; a string without wildcards
            // only finds exact values.
            stmt.setString(1, searchString);
            stmt.setString(2, searchString);
            stmt.setString(3, searchString);
            stmt.setString(4, searchString);
            stmt.setString(5, searchString);
            stmt.setString(6, searchString);
            stmt.setString(7, searchString);
            stmt.setString(8, searchString);
            stmt.setString(9, searchString);
            if (LOG.isTraceEnabled()) {
                LOG.trace("findProductString: " + searchString);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                final ResultSetMetaData metaData = rs.getMetaData();
                // Column names are taken from the result metadata, so the arrays follow the order
                // that SELECT * returns.
                final int columnCount = metaData.getColumnCount();
                String[] columnNames = new String[columnCount];
                result[0] = columnNames;
                for (int i = 1; i <= columnCount; ++i) {
                    // JDBC columns count from 1, Java arrays from 0, hence the shift by one.
                    columnNames[i - 1] = metaData.getColumnName(i);
                }

                List<String[]> rows = new ArrayList<>();
                while (rs.next()) {
                    String[] row = new String[columnCount];
                    for (int i = 1; i <= columnCount; ++i) {
                        // Every column is read as a string, whatever its SQL type, so numbers,
                        // flags and timestamps appear in their string form.
                        row[i - 1] = rs.getString(i);
                    }
                    rows.add(row);
                }
                // No match still yields an empty row array, so slot 1 is never null once the query
                // has run.
                result[1] = rows.toArray(new String[rows.size()][]);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return result;
    }
}
