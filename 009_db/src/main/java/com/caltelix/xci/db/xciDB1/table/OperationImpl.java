/*
 * Maps the XCI_OPERATION table and its XCI_V6_OPERATION relation table onto OperationData rows and
 * V6 object ids, working through a DBAdapter that supplies the connection, a generic query helper
 * and a top-N query wrapper. Writes go through persist: when a row has no id, it derives a 64-bit
 * id from an MD5 hash of the activity in hex plus the entry point. On a key conflict it rehashes
 * the id and upserts again. Reads either hand this object to adapter.query or prepare SQL here and
 * read the rows directly. The relation table links OPERATION_ID to V6_XID, and the related-only
 * entry point search first resolves xids to operation ids there before filtering the operation
 * table. Statements prepared here wrap any SQLException in DBException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.exceptions.XciRuntimeException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state besides the adapter and the logger, so each statement is prepared on whatever
 * adapter.getConnection() returns at call time.
 */
public class OperationImpl implements Operation {

    private static final Logger LOG = LogManager.getLogger(OperationImpl.class);

    /**
     * Supplies connections, the generic query used by get, getOperationId and the entry point
     * lookups, and the dialect-specific top-N wrapper used by the time-range queries.
     */
    private final DBAdapter adapter;

    public OperationImpl(DBAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTableName() {
        return "XCI_OPERATION";
    }

    @Override
    public String getOperationRelationTableName() {
        // Relation table that pairs OPERATION_ID with V6_XID, as read and written by the
        // related-object methods below.
        return "XCI_V6_OPERATION";
    }

    @Override
    public String[] getColumnNames() {
        // Same columns, in the same order, that getDataObject reads; persist writes all of them
        // except ID as value columns.
        return new String[]{
                "ID", "ACTIVITY", "STATUS", "ENTRY_POINT", "START_DATE",
                "END_DATE", "ROOT_OBJECT"
        };
    }

    @Override
    public OperationData getDataObject(ResultSet resultSet) throws SQLException {
        // ID is read with getLong, so a NULL ID would arrive as 0 rather than null.
        OperationData dao = new OperationData(resultSet.getLong("ID"));
        // getInt returns 0 for SQL NULL, so wasNull is checked right after it. A NULL activity
        // reads back as -1, not null, while a stored 0 stays 0.
        dao.activity = resultSet.getInt("ACTIVITY");
        if (resultSet.wasNull()) {
            dao.activity = -1;
        }
        // Same NULL-to-minus-one mapping as for activity, checked immediately after its own getInt
        // so that wasNull refers to this column.
        dao.status = resultSet.getInt("STATUS");
        if (resultSet.wasNull()) {
            dao.status = -1;
        }
        dao.entryPoint = resultSet.getString("ENTRY_POINT");
        // Both timestamps go through DBUtil.getDateFromDB to become the row's Date fields.
        dao.startDate = DBUtil.getDateFromDB(resultSet.getTimestamp("START_DATE"));
        dao.endDate = DBUtil.getDateFromDB(resultSet.getTimestamp("END_DATE"));
        dao.rootObject = resultSet.getString("ROOT_OBJECT");
        return dao;
    }

    @Override
    public OperationData[] getDataObjects(ResultSet resultSet) throws SQLException {
        // The cursor is advanced here, so getDataObject only ever sees a row that is already
        // positioned; an empty result set yields an empty array.
        List<OperationData> list = new ArrayList<OperationData>();
        while (resultSet.next()) {
            list.add(getDataObject(resultSet));
        }
        return list.toArray(new OperationData[list.size()]);
    }

    @Override
    public void persist(OperationData... data) throws DBException {
        // ID is the upsert key; the remaining six columns are written from the row in the same
        // order as the values array below.
        final String[] keyColumns = new String[]{"ID"};
        final String[] columns = new String[]{
                "ACTIVITY", "STATUS", "ENTRY_POINT", "START_DATE",
                "END_DATE", "ROOT_OBJECT"};
        try {
            for (OperationData row : data) {
                // Only rows without an id get a derived one; a caller-set id is used as given.
                // Example: activity 26 gives hex "1a", so the hash input is "1a" followed by the
                // entry point. A null activity makes the input "null" followed by the entry point,
                // because a null String with += appends the text "null".
                if (row.id == null) {
                    String hs = (row.activity == null) ? null : Integer.toHexString(row.activity);
                    // activity/entryPoint as hash
                    row.id = generateOperationId(hs, row.entryPoint);
                }
                // Counts attempts for this row; the do-while allows at most 100 upserts, and each
                // retry after a conflict uses a fresh id.
                int round = 0;
                do {
                    try {
                        // Both arrays are rebuilt every round because the collision branch may
                        // have replaced row.id.
                        final Object[] keyValues = new Object[]{row.id};
                        final Object[] values = new Object[]{
                                (row.activity == null) ? null : row.activity,
                                (row.status == null) ? null : row.status,
                                row.entryPoint, row.startDate, row.endDate, row.rootObject};
                        // The guard keeps the array formatting from running unless debug or trace
                        // logging is on.
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, values));
                            if (LOG.isTraceEnabled())
                                ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
                        }
                        // replace to fill null values if already exist
                        SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(),
                                keyColumns, keyValues, columns, values);
                        // A successful upsert leaves the retry loop and moves on to the next row.
                        break;
                    } catch (final DBException dbe) {
                        // get next hash candidate from the previous id
                        SQLException se = dbe.getSQLCause();
                        // Only integrity-constraint violations count as id collisions. Any other
                        // database failure is rethrown unchanged and skips the remaining rows.
                        if (se instanceof SQLIntegrityConstraintViolationException) {
                            if (LOG.isDebugEnabled())
                                LOG.debug("hash collision (" + round
                                        + ") - modifying key - this exception is handled correctly and can be ignored", se);
                            // The new id is the hash of the old id's hex; for example, id 255
                            // hashes "ff". row.id is replaced in place, so the caller's object
                            // ends up carrying the id that was finally tried.
                            row.id = generateOperationId(Long.toHexString(row.id));
                        } else {
                            throw dbe;
                        }
                    }
                }
                while (++round < 100);
            }
        } catch (SQLException sqle) {
            // Catches SQLExceptions raised outside DBException, for example while obtaining the
            // connection.
            throw new DBException(sqle);
        }
    }

    @Override
    public OperationData[] get(Long... ids) throws DBException {
        // get OperationData for supplied ids one by one
        final String[] keyColumns = new String[]{"ID"};
        // Result slots line up with the input: results[i] belongs to ids[i] and stays null when no
        // row matches. There is one query per id, so n ids cost n round trips.
        final OperationData[] results = new OperationData[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Passes 1 as the last query argument and reads only the first element.
            OperationData[] result = adapter.query(this, keyColumns, new Object[]{ids[i]}, 1);
            results[i] = (result.length > 0) ? result[0] : null;
        }
        return results;
    }

    /**
     * generate a 64 bit operation id from the MD5 hash of the concatenated string of the
     * supplied parts
     *
     * @param parts to build the key from
     * @return the 64 bit id
     */
    private long generateOperationId(String... parts) {
        try {
            // Parts are concatenated in order, and with two or more parts a null part becomes the
            // text "null". A lone null part would leave nav null; persist always passes one
            // non-null hex string or two parts.
            String nav = parts[0];
            for (int i = 1; i < parts.length; i++) {
                nav += parts[i];
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a non-ASCII entry point can hash
            // differently under different default encodings.
            byte[] digest = md.digest(nav.getBytes());
            // Signum 1 makes the 128-bit digest a non-negative number. longValue then keeps its
            // low 64 bits, the last 8 digest bytes, which can be negative as a long.
            BigInteger bigInt = new BigInteger(1, digest);
            long hashtext = bigInt.longValue();

            return hashtext;
        } catch (NoSuchAlgorithmException e) {
            // Every Java SE platform is required to provide MD5, so this unchecked wrap should not
            // be reached in practice.
            throw new XciRuntimeException("failed to generate hash", e);
        }
    }

    @Override
    public Long getOperationId(final Integer activity, final String entryPoint) throws DBException {
        Integer a = (activity == null) ? null : activity;
        final String[] keyColumns = new String[]{"ACTIVITY", "ENTRY_POINT"};
        final Object[] keyValues = new Object[]{a, entryPoint};
        // Matches activity and entry point exactly; only the first returned row's id is used, and
        // null comes back when nothing matches.
        OperationData[] result = adapter.query(this, keyColumns, keyValues, 1);
        return (result.length > 0) ? result[0].id : null;
    }

    /**
     * get OperationData for supplied entryPoint
     *
     * @param entryPoint to ask
     * @return the OperationData or null
     */
    @Override
    public OperationData[] getOperationsByEntryPoint(final String entryPoint) {
        // get OperationData for supplied entryPoint
        final String keyColumn = "ENTRY_POINT";
        String[] keyColumns = {keyColumn};
        Object[] keyValues = {entryPoint};
        // Unlike get and getOperationId, this passes null instead of 1 and returns the whole
        // result array.
        OperationData[] operations = adapter.query(this, keyColumns, keyValues, null);
        return operations;
    }

    /**
     * get OperationData for supplied entryPoint where part.
     *
     * @param entryPoint to ask
     * @return the OperationData or null
     */
    @Override
    public OperationData[] getOperationsLikeEntryPoint(final String entryPoint) {
        final String keyColumn = "ENTRY_POINT";

        // Pattern matching is whatever SqlUtil.like builds from the value; this method adds no
        // wildcards to the caller's string.
        OperationData[] operations = adapter.query(this, SqlUtil.where(SqlUtil.like(keyColumn, entryPoint)), null);
        return operations;
    }

    /**
     * get OperationData for supplied entryPoint sorted by start date ascending
     *
     * @param entryPoint to ask
     * @return the OperationData array
     */
    @Override
    public OperationData[] getSortedOperationsByEntryPoint(final String entryPoint) {
        List<OperationData> ops = new ArrayList<OperationData>();
        // Exact ENTRY_POINT match ordered by START_DATE ascending; the entry point is bound as a
        // parameter, not concatenated into the SQL.
        final String query = "SELECT * FROM " + getTableName() + " WHERE " + "ENTRY_POINT" + "= ? " +
                "ORDER BY " + "START_DATE";
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
            stmt.setString(1, entryPoint);
            if (LOG.isTraceEnabled()) LOG.trace("getSortedOperationsByEntryPoint: " + entryPoint);
            // Try-with-resources closes both the statement and the result set even when mapping a
            // row throws.
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    OperationData op = getDataObject(rs);
                    ops.add(op);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return ops.toArray(new OperationData[ops.size()]);
    }

    /**
     * store the status for the operations with the provided ids
     *
     * @param status the status to apply to the operations with the provided ids
     * @param ids    the ids of the operations the status has to be applied to
     */
    @Override
    public void storeStatus(final Integer status, final Long... ids) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeStatus: " + status + " " + ArrayUtil.toString(false, ids));
        }
        try {
            // Builds one "?" per id, separated by commas; 3 ids give "?,?,?".
            String idsPlaceholder = "";
            for (int i = 0; i < ids.length; i++) {
                idsPlaceholder += "?";
                if (i < ids.length - 1) {
                    idsPlaceholder += ",";
                }
            }
            try (PreparedStatement stmt = adapter.getConnection()
                    .prepareStatement("UPDATE " + getTableName() + " SET " + "STATUS"
                            + " = ? WHERE " + "ID" + " IN (" + idsPlaceholder + ")")) {
                // Status takes parameter 1, so the ids are bound from index 2 onward. Because the
                // Integer is unboxed by setInt, status must not be null.
                stmt.setInt(1, status);
                // The cast passes the Long array as the individual varargs values, not as one
                // array argument.
                SqlUtil.setPreparedStatementValues(stmt, 2, (Object[]) ids);
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * remove all operations with the provided ids from the database
     *
     * @param ids the ids of the operations to remove
     */
    @Override
    public void removeOperations(Long... ids) throws DBException {
        // The delete is prepared once without values; each id is bound and batched in the loop
        // below. Relation rows are not touched here and are left to removeRelatedObjects.
        SqlUtil.WhereClause whereClause = SqlUtil.equal("ID", "");
        try {
            try (PreparedStatement stmt = SqlUtil.getDeletePreparedStatementWithoutSettingValues(
                    adapter.getConnection(), getTableName(), whereClause)) {
                // Each id is unboxed to long, bound to the single parameter and added as one batch
                // entry. executeBatch then runs all the deletes in one call, and an empty ids
                // array gives an empty batch.
                for (long id : ids) {
                    Object[] column_values = new Object[]{id};
                    if (LOG.isDebugEnabled())
                        LOG.debug("removeOperations add " + stmt + ": " + ArrayUtil.toString(
                                false, column_values));
                    SqlUtil.setPreparedStatementValues(stmt, column_values);
                    stmt.addBatch();
                }
                if (LOG.isDebugEnabled()) LOG.debug("removeOperations execute " + stmt);
                stmt.executeBatch();
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * get related V6 object IDs for supplied Operation IDs
     *
     * @param ids the Operation IDs to ask
     * @return the related V6 object IDs array
     */
    @Override
    public String[] getRelatedObjects(final Long... ids) throws DBException {
        String idsPlaceholder = "";
        // Appends n-1 "?," and then a final "?", so 3 ids give "?,?,?"; the string always has at
        // least one placeholder.
        for (int i = 0; i < ids.length - 1; i++) {
            idsPlaceholder += ("?,");
        }
        idsPlaceholder += ("?");
        // DISTINCT collapses an xid that is linked to several of the given operations into a
        // single entry.
        final String query = "SELECT DISTINCT " + "V6_XID" + " FROM " + getOperationRelationTableName() +
                " WHERE " + "OPERATION_ID" + " IN (" + idsPlaceholder + ")";
        try {
            try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
                // Binds the ids from parameter 1, in array order.
                SqlUtil.setPreparedStatementValues(stmt, (Object[]) ids);
                try (ResultSet rs = stmt.executeQuery()) {
                    List<String> relatedIds = new ArrayList<>();
                    while (rs.next()) {
                        relatedIds.add(rs.getString(1));
                    }
                    return relatedIds.toArray(new String[relatedIds.size()]);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * persist supplied ids for supplied Operation ID
     *
     * @param operation_id the Operation ID to store
     * @param v6_xids      the V6 object ids
     */
    @Override
    public void storeRelatedObjects(final Long operation_id, final String... v6_xids)
            throws DBException {
        // The insert is prepared once for the relation table, and each xid becomes one batched row
        // paired with the same operation_id. No duplicate check is made here, so the table's own
        // constraints decide what happens to a repeated pair.
        final String[] columns = new String[]{"OPERATION_ID", "V6_XID"};
        try {
            try (PreparedStatement stmt = SqlUtil.getInsertPreparedStatement(
                    adapter.getConnection(), getOperationRelationTableName(), columns)) {
                for (String v6_xid : v6_xids) {
                    Object[] column_values = new Object[]{operation_id, v6_xid};
                    if (LOG.isDebugEnabled()) {
                        // Logs the statement's hash code so that the add and execute messages for
                        // one batch can be matched up.
                        LOG.debug("storeRelatedObjects add " + stmt.hashCode() + ": " + ArrayUtil.toString(false, column_values));
                        if (LOG.isTraceEnabled())
                            ArrayUtil.logValues(LOG, Level.TRACE, columns, column_values);
                    }
                    SqlUtil.setPreparedStatementValues(stmt, column_values);
                    stmt.addBatch();
                }
                if (LOG.isDebugEnabled()) LOG.debug("storeRelatedObjects execute " + stmt.hashCode());
                stmt.executeBatch();
            }
        } catch (SQLException sqle) {
            throw new DBException(sqle);
        }
    }

    /**
     * remove all relations of the operations with the provided ids from the database
     *
     * @param operationIds the ids of the operations
     */
    @Override
    public void removeRelatedObjects(Long... operationIds) throws DBException {
        // Same prepare-once, bind-per-id batch as removeOperations, but keyed on OPERATION_ID in
        // the relation table.
        SqlUtil.WhereClause whereClause = SqlUtil.equal("OPERATION_ID", "");
        try {
            try (PreparedStatement stmt = SqlUtil.getDeletePreparedStatementWithoutSettingValues(
                    adapter.getConnection(), getOperationRelationTableName(), whereClause)) {
                for (long id : operationIds) {
                    Object[] column_values = new Object[]{id};
                    if (LOG.isDebugEnabled())
                        LOG.debug("removeRelatedObjects add " + stmt + ": " + ArrayUtil.toString(
                                false, column_values));
                    SqlUtil.setPreparedStatementValues(stmt, column_values);
                    stmt.addBatch();
                }
                if (LOG.isDebugEnabled()) LOG.debug("removeRelatedObjects execute " + stmt);
                stmt.executeBatch();
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * update related xids
     *
     * @param oldxid the old generated xid by entryPoint
     * @param newxid the new init xid
     */
    @Override
    public void updateGeneratedXID(final String oldxid, final String newxid) {
        // Rewrites every relation row holding oldxid to newxid, across all operations; the
        // operation table is not changed.
        final String query = "UPDATE " + getOperationRelationTableName() + " SET " + "V6_XID"
                + "=? WHERE " + "V6_XID" + "=?";

        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
            stmt.setString(1, newxid);
            stmt.setString(2, oldxid);
            // count is the number of relation rows changed. It is 0 when oldxid is absent, and
            // that is not treated as an error.
            int count = stmt.executeUpdate();
            if (LOG.isTraceEnabled() && count > 0) {
                LOG.trace("updated " + count + " rows [" + oldxid + "] with [" + newxid + "] in " + getOperationRelationTableName());
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * get entryPoints within provided start and end time sorted by startDate down
     *
     * @param startTime to ask
     * @param endTime   to ask
     * @param limit     for query
     * @return the entryPoints as Array
     */
    @Override
    public String[] getEntryPointsForStartAndEndTime(Timestamp startTime, Timestamp endTime, int limit) {
        // Entry points are collected in result order, so the first appearance of each one carries
        // its latest START_DATE.
        List<String> ops = new ArrayList<String>();
        // A null bound leaves its condition out; with both bounds null there is no WHERE clause
        // and the whole table is read.
        boolean startExist = false;
        if (startTime != null) startExist = true;
        boolean endExist = false;
        if (endTime != null) endExist = true;
        // Built without the SELECT keyword so that the adapter can wrap it in its own top-N syntax
        // below.
        String query = "ENTRY_POINT" + "," + "START_DATE" + " FROM " + getTableName();
        if (startExist || endExist) {
            query += " WHERE ";
        }
        if (startExist)
            query += "START_DATE" + " >= ?";
        if (endExist) {
            if (startExist) {
                query = query + " AND ";
            }
            query = query + "END_DATE" + " <= ?";
        }
        // Example with both bounds: "ENTRY_POINT,START_DATE FROM XCI_OPERATION WHERE START_DATE >=
        // ? AND END_DATE <= ? ORDER BY START_DATE DESC".
        query = query + " ORDER BY " + "START_DATE" + " DESC";
        // The row cap is twice limit, which leaves room for rows whose entry point repeats; those
        // duplicates are dropped below. With limit 5 at most 10 rows are fetched, so fewer than 5
        // distinct entry points can still come back.
        if (limit > 0)
            query = adapter.buildSelectTopResultsQuery(query, limit + limit);
        else
            query = "SELECT " + query;

        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
            // Parameter indexes follow the order in which the conditions were appended: start
            // first, then end.
            int i = 1;

            if (startExist) {
                stmt.setTimestamp(i++, startTime);
            }
            if (endExist) {
                stmt.setTimestamp(i++, endTime);
            }
            if (LOG.isTraceEnabled())
                LOG.trace("getPidsforStartAndEndTime: [" + startTime + "] [" + endTime + "]");


            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String entryPoint = rs.getString("ENTRY_POINT");
                    // Keeps the first occurrence of each entry point and stops adding once limit
                    // distinct values are held; a limit of zero or less means no cap. contains
                    // scans the whole list, so the cost grows quadratically with the number of
                    // distinct entry points.
                    if (!ops.contains(entryPoint)) {
                        if (limit <= 0 || ops.size() < limit) {
                            ops.add(entryPoint);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }

        return ops.toArray(new String[ops.size()]);
    }

    /**
     * get related entryPoints for provided start and end time and given related xids sorted by startDate down
     *
     * @param startTime  to ask
     * @param endTime    to ask
     * @param xids       the related xids
     * @param limitation for query
     * @return the filtered entryPoints as Array
     */
    @Override
    public String[] getEntryPointsForStartAndEndTimeRelatedOnly(Timestamp startTime, Timestamp endTime, final String[] xids, int limitation) {
        // Phase one resolves the xids to distinct operation ids in the relation table, with one
        // "?" per xid as in getRelatedObjects.
        String relatedIdsPlaceholder = "";
        for (int i = 0; i < xids.length - 1; i++) {
            relatedIdsPlaceholder += ("?,");
        }
        relatedIdsPlaceholder += ("?");
        String subquery = "DISTINCT " + "OPERATION_ID" + " FROM " + getOperationRelationTableName() +
                " WHERE " + "V6_XID" + " IN (" + relatedIdsPlaceholder + ")";
        // limitation caps the number of operation ids, not the number of entry points returned;
        // the second query has no cap.
        if (limitation > 0)
            subquery = adapter.buildSelectTopResultsQuery(subquery, limitation);
        else
            subquery = "SELECT " + subquery;
        List<String> relatedIds = new ArrayList<>();
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(subquery)) {
            SqlUtil.setPreparedStatementValues(stmt, (Object[]) xids);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Operation ids are read with getString and later bound as strings in the ID
                    // IN list.
                    relatedIds.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }

        // With no related operation there is no ID list to build, so the method returns an empty
        // array without running the second query.
        if (relatedIds.isEmpty()) {
            return new String[0];
        }
        String idsPlaceholder = "";
        // At least one related id exists here, so each "?" gets one bound id.
        for (int i = 0; i < relatedIds.size() - 1; i++) {
            idsPlaceholder += ("?,");
        }
        idsPlaceholder += ("?");

        boolean startExist = false;
        if (startTime != null) startExist = true;
        boolean endExist = false;
        if (endTime != null) endExist = true;

        // Uses the same optional start and end conditions as getEntryPointsForStartAndEndTime, but
        // they are always followed by the ID IN list, so the WHERE clause is never empty.
        String startAndEndTimeQuery = "";
        if (startExist)
            startAndEndTimeQuery += "START_DATE" + " >= ?";
        if (endExist) {
            if (startExist) {
                startAndEndTimeQuery = startAndEndTimeQuery + " AND ";
            }
            startAndEndTimeQuery = startAndEndTimeQuery + "END_DATE" + " <= ?";
        }
        if (startExist || endExist) {
            // Adds the joining AND only when a time condition exists; for example, a start bound
            // alone gives "START_DATE >= ? AND ID IN (?,?)".
            startAndEndTimeQuery = startAndEndTimeQuery + " AND ";
        }
        startAndEndTimeQuery += "ID" + " IN (" + idsPlaceholder + ")";

        List<String> entryPoints = new ArrayList<>();
        final String query = "SELECT " + "ENTRY_POINT" + "," + "START_DATE" + " FROM " + getTableName() +
                " WHERE " + startAndEndTimeQuery + " ORDER BY " + "START_DATE" + " DESC";

        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
            int i = 1;

            if (startExist) {
                stmt.setTimestamp(i++, startTime);
            }
            if (endExist) {
                stmt.setTimestamp(i++, endTime);
            }
            if (LOG.isTraceEnabled())
                LOG.trace("getPidsforStartAndEndTime: [" + startTime + "] [" + endTime + "]");
            // i is the next free index after the time bounds (1, 2 or 3), so the ids fill the
            // placeholders that follow them.
            SqlUtil.setPreparedStatementValues(stmt, i++, relatedIds.toArray(new String[relatedIds.size()]));
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String entryPoint = rs.getString("ENTRY_POINT");
                    // Removes repeated entry points while keeping the descending start order; no
                    // cap is applied here.
                    if (!entryPoints.contains(entryPoint)) {
                        entryPoints.add(entryPoint);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }

        return entryPoints.toArray(new String[entryPoints.size()]);
    }

}
