/*
 * Reads and writes job rows in XCI_JOB through the shared DBAdapter. Each row maps to a JobData
 * with its type, status, timestamps, description, a serialized parameter map and a structure id.
 * Single-row writes go to SqlUtil.upsertIgnoreNull keyed on ID. getSortedIds and getJobIdByStatus
 * build their SELECT text by hand, with one placeholder per filter value, and let the adapter add
 * a row limit. updateStatusOnStartup rewrites every row with a given status in one update
 * statement.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobImpl implements Job {

    private final static Logger LOG = LogManager.getLogger(JobImpl.class);
    
    /**
     * Every method here depends on it, both for the connection and for the limited-select query
     * text.
     */
    private final DBAdapter adapter;

    public JobImpl(DBAdapter a) {
        adapter = a;
    }
            
    @Override
    public String getTableName() {
        return "XCI_JOB";
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
                "ID",
                "TYPE",
                "STATUS",
                "CREATION_TIME",
                "MODIFICATION_TIME",
                "DESCRIPTION",
                "PARAMETER",
                "STRUCTURE_ID",
        };
    }

    /**
     * getInt yields 0 for SQL NULL, so wasNull is checked right after each call and a missing TYPE
     * or STATUS becomes -1, kept apart from a real 0. Each check must directly follow its own
     * getInt, because wasNull refers to the last column read.
     */
    @Override
    public JobData getDataObject(ResultSet rs) throws SQLException {
        JobData data = new JobData(rs.getString("ID"));
        
        data.type = rs.getInt("TYPE");
        if (rs.wasNull()) {
            data.type = -1;
        }

        data.status = rs.getInt("STATUS");
        if (rs.wasNull()) {
            data.status = -1;
        }

        // Timestamps are turned into Date values by DBUtil.getDateFromDB.
        data.creationTime = DBUtil.getDateFromDB(rs.getTimestamp("CREATION_TIME"));
        data.modificationTime = DBUtil.getDateFromDB(rs.getTimestamp("MODIFICATION_TIME"));
        data.description = rs.getString("DESCRIPTION");

        // PARAMETER holds the map as bytes; a SQL NULL leaves parameter null, and
        // DBUtil.getMapFromDB is only called on non-null bytes.
        data.parameter = null;
        byte[] byteArray = rs.getBytes("PARAMETER");
        if (byteArray != null) {
            data.parameter = DBUtil.getMapFromDB(byteArray);
        }
        data.structureId = rs.getString("STRUCTURE_ID");
        
        return data;
    }

    @Override
    public JobData[] getDataObjects(ResultSet rs) throws SQLException {
        List<JobData> result = new ArrayList<>();

        while (rs.next()) {
            JobData d = getDataObject(rs);

            result.add(d);
        }
        JobData[] resultArr = new JobData[result.size()];
        return result.toArray(resultArr);
    }

    @Override
    public void persist(JobData... id) throws DBException {
        String[] keys = { "ID" };
        String[] values = {
            "TYPE",
            "STATUS",
            "CREATION_TIME",
            "MODIFICATION_TIME",
            "DESCRIPTION",
            "PARAMETER",
            "STRUCTURE_ID"
        };

        try {
            for (JobData d : id) {
                Object[] keyValues = { d.id };
                // Integer fields are unboxed only when set, and the map is serialized only when
                // present, so absent fields are passed as null. A -1 read back for a NULL type or
                // status is written as -1. The order must match the values column list above.
                Object[] valueValues = {
                    (d.type == null) ? null : d.type.intValue(),
                    (d.status == null) ? null : d.status.intValue(),
                    d.creationTime,
                    d.modificationTime,
                    d.description,
                    (d.parameter == null) ? null : DBUtil.getByteArrayFromMap(d.parameter),
                    d.structureId
                };

                if (LOG.isDebugEnabled()){
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, valueValues));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, values, valueValues);
                    }
                }
                SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues,
                        values, valueValues);
            }
        } catch (SQLException sex) {
            throw new DBException(sex);
        }
    }

    @Override
    public JobData[] get(String... s) throws DBException {
        String[] keyName = { "ID" };
        JobData[] data = new JobData[s.length];

        for (int i = 0; i < s.length; i++) {
            Object[] keyValue = { s[i] };

            // One query per id, capped at one row; a missing id leaves a null slot so the result
            // stays parallel to the arguments.
            JobData[] temp = adapter.query(this, keyName, keyValue, 1);
            data[i] = (temp.length > 0) ? temp[0] : null;
        }
        return data;
    }

    @Override
    public String[] getSortedIds(String description, Integer[] stepTypes, Integer[] status, Integer limit) {
        List<String> result = new ArrayList<>();
        // Both filter groups are required; a null or empty list for either returns an empty array
        // without touching the database.
        if(stepTypes == null || stepTypes.length == 0 || status == null || status.length == 0) {
            LOG.debug("types or status parameter empty, return empty result");
            return new String[0];
        }

        // The text starts without SELECT so the adapter's buildSelectTopResultsQuery can add the
        // row limit in its own form; with no limit, SELECT is simply prefixed below.
        String query = "ID FROM " + getTableName();
           
        // append status into the query
        query += "  WHERE (";
        // For status {2, 3} and types {1}, the text becomes WHERE (STATUS = ?  OR STATUS = ?  )
        // AND (TYPE = ?  ), giving three placeholders that are filled later in the same order.
        for (int i = 0; i < status.length; i++) {
            query += "STATUS = ? ";
            if (i + 1 < status.length) {
                query += " OR ";
            }
        }
        query += " ) ";               
         
        //append necessary type values to query
        query += " AND (";
        for (int i = 0; i < stepTypes.length; i++) {
            query += "TYPE = ? ";
            if (i + 1 < stepTypes.length) {
                    query += " OR ";
            }
        }
        query += " ) ";
        
        // if description parameter is given, we use description for like search.
        // the percentage sign is provided by the caller of this function
        if (!StringUtil.isNullOrEmpty(description)) {
            query += " AND DESCRIPTION like ?";
        }
        query += " ORDER BY MODIFICATION_TIME DESC"; 

        // A limit of 0 or below selects every matching row.
        if (limit > 0) {
            query = adapter.buildSelectTopResultsQuery(query, limit);
        }
        else {
            query = "SELECT " + query;
        }

        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
            // Parameters are bound in the order their placeholders were appended: statuses from
            // index 1, then types, then the description only when it was added to the text. In the
            // example, statuses 2 and 3 take indexes 1 and 2, and type 1 takes index 3. Changing
            // either order breaks the pairing.
            int index = 1;
            for (Integer i : status) {
                stmt.setInt(index, i);
                index++;
            }
            for (Integer i : stepTypes) {
                stmt.setInt(index, i);
                index++;
            }
            if (!StringUtil.isNullOrEmpty(description)) {
                stmt.setString(index, description);
                index++;
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace("getSortedJobsByStatus ["+description+"] ["+Arrays.toString(status)+"] ["+Arrays.toString(stepTypes));
            }

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Only ID is selected, so column 1 is the job id, and rows arrive newest
                    // modification first.
                    result.add(rs.getString(1));
                }
            }
        } catch (SQLException sex) {
            throw new DBException(sex);
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    public JobData[] getJobIdByStatus(int limit, Integer... status) {
        List<String> result = new ArrayList<>();        
        // The first STATUS placeholder is written here and the loop starts at 1, adding one OR per
        // further status. So status {1, 4} yields WHERE STATUS= ?  OR STATUS= ? ORDER BY
        // MODIFICATION_TIME, oldest modification first.
        String query = "* FROM " + getTableName() + " WHERE STATUS= ? ";
        
        for (int i = 1; i < status.length; i++) {
            query += " OR STATUS= ? ";
        }
        query += "ORDER BY MODIFICATION_TIME";
        if (limit > 0) {
            query = adapter.buildSelectTopResultsQuery(query, limit);
        }
        else {
            query = "SELECT " + query;
        }

        JobData[] jobs = {};
        try (PreparedStatement stmt = adapter.getConnection().prepareStatement(query)) {
            // Placeholder i+1 takes status[i], matching the order in which the OR terms were
            // written.
            for (int i = 0; i < status.length; i++) {
                stmt.setInt(i+1, status[i]);
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace("getJobIdByStatus: {}", Arrays.stream(status).map(s -> Integer.toString(s)).collect(Collectors.joining(", ")));
            }

            try (ResultSet rs = stmt.executeQuery()) {
                // Whole rows are selected, so the result goes through getDataObjects into full
                // JobData objects rather than bare ids.
                jobs =  getDataObjects(rs);
            }
        } catch (SQLException sex) {
            throw new DBException(sex);
        }

        return jobs;
    }
    
    @Override
    public void updateStatusAndModDate(String id, Integer status, Date date) throws DBException {
        String[] keyColumn = { "ID" };
        Object[] keyValue = { id };
        // Only STATUS and MODIFICATION_TIME are passed as value columns, keyed on ID, so the other
        // job fields are not part of this write.
        String[] column = { "STATUS", "MODIFICATION_TIME" };
        Object[] value = { status, date };

        if (LOG.isDebugEnabled()) {
            LOG.debug("updateStatusAndModDate: " + ArrayUtil.toString(false, keyValue));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyColumn, keyValue);
                ArrayUtil.logValues(LOG, Level.TRACE, column, value);
            }
        }
        try {
            SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(),
                keyColumn, keyValue, column, value);
        } catch(SQLException sex) {
            throw new DBException(sex);
        }
    }

    @Override
    public void updateStatusOnStartup(Integer oldStatus, Integer newStatus, Date date) throws DBException {
        // STATUS is both the match column and a column to set: every row currently holding
        // oldStatus gets newStatus and the given time in one statement.
        String[] keyColumns = { "STATUS" };
        Object[] keyValues = { oldStatus };
        String[] columns = { "STATUS", "MODIFICATION_TIME" };
        Object[] values = { newStatus, date };

        if (LOG.isDebugEnabled()) {
            LOG.debug("updateStatusOnStartup: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
            }
        }
        try (PreparedStatement stmt = SqlUtil.getUpdatePreparedStatement(
                adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values)) {
            // The affected row count is only logged, and only when at least one row changed.
            int updated = stmt.executeUpdate();
            if (updated > 0) {
                if (LOG.isDebugEnabled()) LOG.debug(updated + " rows updated");
            }
        } catch (SQLException sex) {
            throw new DBException(sex);
        }
    }

    @Override
    public void removeJob(String id) {
        String[] keyColumn = { "ID" };
        Object[] keyValue = { id };

        try {
            // Deletes by ID; SQL failures are rethrown as DBException.
            SqlUtil.remove(adapter.getConnection(), getTableName(),
                keyColumn, keyValue);

            if (LOG.isDebugEnabled()) {
                LOG.debug("removed job: " + id);
            }
        } catch(SQLException sex) {
            throw new DBException(sex);
        }
    }

    @Override
    public void updateStructureId(String id, String structureId) throws DBException {
        String[] keyColumns = { "ID" };
        Object[] keyValues = { id };
        String[] columns = { "STRUCTURE_ID" };
        Object[] values = { structureId };

        if (LOG.isDebugEnabled()) {
            LOG.debug("updateStructureId: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
            }
        }

        try {
            // Writes only STRUCTURE_ID for the given ID.
            SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
        } catch (SQLException sex) {
            throw new DBException (sex);
        }
    }

    @Override
    public String getStructureId(String id) {
        String[] keyColumn = { "ID" };
        Object[] keyValue = { id };

        // Capped at one row; null is returned both when no job has this id and when its
        // STRUCTURE_ID is NULL.
        JobData[] result = adapter.query(this, keyColumn, keyValue, 1);
        if (result.length == 1 && result[0] != null) {
            return result[0].structureId;
        }
        return null;
    }
}
