/*
 * Stores and queries process records in XCI_PROCESS_INFO over the DBAdapter connection. Every
 * write ends in persistRow. Under a class-wide lock, persistRow gives a row without an id the id
 * after the current maximum, cuts the error texts to size and upserts the row by id.
 * finishProcess, setProcessError and updateProcessDescription load a row with get, change some
 * fields and write it back, while startNewProcess builds a fresh row. The lookups either run their
 * own SQL, or, like query, first collect the matching ids and then load each row through get.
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessInfoImpl implements ProcessInfo {

    private static final Logger LOG = LogManager.getLogger(ProcessInfoImpl.class);

    /**
     * These are the maximum lengths, in characters, of the error message and stack trace, and
     * persistRow cuts longer text to them.
     */
    private static final int ERROR_MSG_LENGTH = 1024;
    private static final int ERROR_ST_LENGTH = 2048;

    private final DBAdapter adapter;

    public ProcessInfoImpl(DBAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTableName() {
        return TABLENAME_PROCESS_INFO;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
            COLUMN_ID, COLUMN_ACTIVITY, COLUMN_STATUS,
            COLUMN_DESCRIPTION, COLUMN_USERNAME,
            COLUMN_START_TIME, COLUMN_END_TIME,
            COLUMN_JOB_ID,
            COLUMN_ERROR_MSG, COLUMN_ERROR_ST,
            COLUMN_PARENT_PROCESS_ID
        };
    }

    @Override
    public ProcessData getDataObject(ResultSet result) throws SQLException {
        ProcessData data = new ProcessData(result.getLong(COLUMN_ID));

        // getInt returns 0 for SQL NULL, so wasNull is checked to tell a real 0 from a missing
        // value, which is stored as -1.
        data.activity = result.getInt(COLUMN_ACTIVITY);
        if (result.wasNull()) { data.activity = -1; }

        data.status = result.getInt(COLUMN_STATUS);
        if (result.wasNull()) { data.status = -1; }

        data.description = result.getString(COLUMN_DESCRIPTION);
        data.username = result.getString(COLUMN_USERNAME);

        data.startDate = DBUtil.getDateFromDB(result.getTimestamp(COLUMN_START_TIME));
        data.endDate = DBUtil.getDateFromDB(result.getTimestamp(COLUMN_END_TIME));

        data.jobId = result.getString(COLUMN_JOB_ID);

        data.errorMsg = result.getString(COLUMN_ERROR_MSG);
        data.errorStackTrace = result.getString(COLUMN_ERROR_ST);

        // Unlike activity and status, a missing parent is kept as null rather than as a number.
        data.parentProcessId = result.getLong(COLUMN_PARENT_PROCESS_ID);
        if (result.wasNull()) {data.parentProcessId = null;}

        return data;
    }

    @Override
    public ProcessData[] getDataObjects(ResultSet result) throws SQLException {
        List<ProcessData> datas = new ArrayList<>();

        while (result.next()) {
            datas.add(getDataObject(result));
        }

        return datas.toArray(new ProcessData[0]);
    }

    @Override
    public void persist(ProcessData... rows) throws DBException {
        // Rows are written one at a time. An SQLException stops at the failing row and reaches the
        // caller as a DBException, after every earlier row has already gone through persistRow.
        try {
            for (ProcessData row : rows) {
                this.persistRow(row);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * This static lock is shared by all instances in the JVM. It makes reading MAX(ID) and writing
     * the new row a single step, so two concurrent writers in this JVM do not read the same
     * maximum.
     */
    private static final Object SYNC_OBJ = new Object();

    @Override
    public long persistRow(ProcessData row) throws SQLException {
        synchronized (SYNC_OBJ) {
            String[] keyColumns = {
                COLUMN_ID
            };
            String[] valueColumns = {
                COLUMN_ACTIVITY, COLUMN_STATUS,
                COLUMN_DESCRIPTION, COLUMN_USERNAME,
                COLUMN_START_TIME, COLUMN_END_TIME,
                COLUMN_JOB_ID,
                COLUMN_ERROR_MSG, COLUMN_ERROR_ST,
                COLUMN_PARENT_PROCESS_ID
            };

            // new rows get the id following the current maximum
            if (row.id == null) {
                // For an empty table, MAX gives SQL NULL, which getLong turns into 0, so the first
                // row gets id 1. With a current maximum of 41, the new row gets 42. maxId stays
                // null only if the query returns no row at all.
                Long maxId = null;
                try (PreparedStatement ps = adapter.getConnection().prepareStatement(
                        "SELECT MAX(" + ProcessInfo.COLUMN_ID + ") FROM " + getTableName())) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("getMaxProcessId");
                    }
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            maxId = rs.getLong(1);
                            LOG.debug("getMaxProcessId returned maxId [" + maxId + "]");
                        }
                    }
                }

                if (maxId == null) {
                    row.id = 1L;
                } else {
                    row.id = ++maxId;
                }
            }

            // A 1500-character message is stored as its first 1024 characters. The row object
            // itself is changed, so the caller also sees the shortened text.
            if (row.errorMsg != null && row.errorMsg.length() > ERROR_MSG_LENGTH) {
                row.errorMsg = row.errorMsg.substring(0, ERROR_MSG_LENGTH);
            }
            if (row.errorStackTrace != null && row.errorStackTrace.length() > ERROR_ST_LENGTH) {
                row.errorStackTrace = row.errorStackTrace.substring(0, ERROR_ST_LENGTH);
            }

            Object[] keyValues = new Object[] {
                row.id
            };

            // The values must stay in the same order as valueColumns, entry for entry.
            Object[] valueValues = new Object[] {
                (row.activity == null ? null : row.activity),
                (row.status == null ? null : row.status),
                row.description,
                row.username,
                row.startDate,
                row.endDate,
                row.jobId,
                row.errorMsg,
                row.errorStackTrace,
                row.parentProcessId
            };

            if (LOG.isDebugEnabled()) {
                LOG.debug("persist " + this.getTableName() + ": " + ArrayUtil.toString(false, new Object[][] {valueValues}));
                if (LOG.isTraceEnabled()) {
                    ArrayUtil.logValues(LOG, Level.TRACE, new Object[][] {keyColumns, keyValues});
                    ArrayUtil.logValues(LOG, Level.TRACE, new Object[][] {valueColumns, valueValues});
                }
            }

            SqlUtil.upsertIgnoreNull(adapter.getConnection(),
                this.getTableName(), keyColumns, keyValues, valueColumns, valueValues);
        }

        // The id is read after the lock is released; for a new row it is the id assigned above.
        return row.id;
    }

    @Override
    public ProcessData[] get(Long... ids) throws DBException {
        String[] keyColumns = {
            COLUMN_ID
        };

        // Slot i answers ids[i] and holds null where no row has that id; no ids give an empty
        // array.
        ProcessData[] rows = new ProcessData[ids.length];

        for (int i = 0; i < ids.length; i++) {
            Object[] keyValues = new Object[] {
                ids[i]
            };

            ProcessData[] rowsFound = adapter.query(this, keyColumns, keyValues, 1);
            rows[i] = rowsFound.length > 0 ? rowsFound[0] : null;
        }

        return rows;
    }

    @Override
    public Long[] getIdsForActivity(Integer act) {
        List<Long> list = new ArrayList<>();

        try (PreparedStatement ps = adapter.getConnection().prepareStatement(
                "SELECT " + COLUMN_ID + " FROM " + getTableName() +
                " WHERE " + COLUMN_ACTIVITY + "= ? ")) {
            // act must not be null, because setInt takes a primitive int.
            ps.setInt(1, act);
            if (LOG.isTraceEnabled()) {
                LOG.trace("getIdsForActivity: [" + act + "]");
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getLong(COLUMN_ID));
                }
            }
        } catch (SQLException e) {
            // DBException is thrown here although this method declares no exception, so it is an
            // unchecked exception.
            throw new DBException(e);
        }

        return list.toArray(new Long[list.size()]);
    }

    @Override
    public void interruptAndFailRunningProcesses(Integer oldAct, Integer newAct, Integer newStatus) {
        // Loads each process found under oldAct, changes it in memory, then writes all of them in
        // one persist call. An end date that is already set is kept, and only a missing one gets
        // the current time.
        ProcessData[] datas = get(getIdsForActivity(oldAct));
        if (datas != null) {
            for (ProcessData data : datas) {
                data.activity = newAct;
                data.status = newStatus;
                if (data.endDate == null) {
                    data.endDate = new Date();
                }
                data.errorMsg = "Process interrupted by application shutdown!";
            }

            persist(datas);
        }
    }

    @Override
    public Long startNewProcess(Integer act, Integer stat, String desc,
            String userName, String jobId, Long parentProcessId) {

        try {
            // A null id makes persistRow assign the next id, and that id is what this method
            // returns. The end date stays null until finishProcess sets it.
            ProcessData data = new ProcessData(null);
            data.description = desc;
            data.username = userName;
            data.startDate = new Date();
            data.activity = act;
            data.status = stat;
            data.jobId = jobId;
            data.parentProcessId = parentProcessId;

            return persistRow(data);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public void finishProcess(Long processId, Integer activity, Integer status) {
        try {
            // The current row is loaded first, so fields not changed here keep their stored values
            // when the row is written back.
            ProcessData data = get(processId)[0];

            data.endDate = new Date();
            data.activity = activity;
            data.status = status;

            persistRow(data);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public void setProcessError(Long processId, String errorMsg, String errorStackTrace) {
        try {
            ProcessData data = get(processId)[0];

            // persistRow cuts these texts to 1024 and 2048 characters before storing them.
            data.errorMsg = errorMsg;
            data.errorStackTrace = errorStackTrace;

            persistRow(data);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public ProcessData[] query(Timestamp startDate, Timestamp endDate, String username, String description,
            List<Integer> jobTypeList, List<Integer> activityList, String processIdStr, int maxResults) {
        // Each flag decides both whether a condition is added to the SQL and whether a parameter
        // is bound later, which keeps the placeholders and the bindings in step.
        boolean hasStartDate = startDate != null;
        boolean hasEndDate = endDate != null;
        boolean hasUsername = !StringUtil.isNullOrEmpty(username);
        boolean hasDescription = !StringUtil.isNullOrEmpty(description);

        boolean hasActivity = activityList != null && !activityList.isEmpty();

        boolean hasProcessId = false;
        Long processId = null;

        // A process id that does not parse as a number is logged and dropped, and the search runs
        // with the other filters only.
        if (!StringUtil.isNullOrEmpty(processIdStr)) {
            try {
                processId = Long.valueOf(processIdStr);
                hasProcessId = true;
            } catch (NumberFormatException e) {
                LOG.atError().withThrowable(e).log("Failed to get process id {}", e.getMessage());

                // don't bother with return an empty list
                // maybe they search for all processes of a job
                // -> keep the normal query behavior with ignore the processId
                hasProcessId = false;
            }
        }

        // The statement starts without SELECT so that buildSelectTopResultsQuery can add its
        // row-limit syntax at the front. When there is no limit, SELECT is added below.
        String sql = " " + this.getTableName() + ".ID FROM " + this.getTableName();

        // by the information if types were given we have to join
        if (jobTypeList != null && !jobTypeList.isEmpty()) {
            // Job types are written into the SQL as numbers and joined with OR. For example, types
            // 2 and 5 give "AND ( T.TYPE = 2 OR T.TYPE = 5 )", where T is the job table, so only
            // processes whose job has one of these types remain.
            String tableName = adapter.getJob().getTableName();

            sql += " INNER JOIN "
                   + tableName
                   + " ON " + tableName + ".ID = " + this.getTableName() + "." + COLUMN_JOB_ID
                   + " AND (";
            for (int i = 0; i < jobTypeList.size(); i++) {
                Integer jobType = jobTypeList.get(i);

                sql += " " + tableName + ".TYPE = " + jobType;
                if (i + 1 < jobTypeList.size()) {
                    sql += " OR ";
                }
            }
            sql += " )";
        }

        // build where clause
        if (hasStartDate || hasEndDate || hasUsername || hasDescription || hasActivity || hasProcessId) {
            sql = sql + " WHERE ";
        }

        // Conditions follow in a fixed order, and each one adds AND only when an earlier condition
        // exists. For example, a start date and a username alone give "WHERE
        // XCI_PROCESS_INFO.START_DATE>= ? AND XCI_PROCESS_INFO.USERNAME like ?", with the
        // timestamp bound to parameter 1 and the username to parameter 2.
        if (hasStartDate) {
            sql += this.getTableName() + "." + ProcessInfo.COLUMN_START_TIME + ">= ? ";
        }
        if (hasEndDate) {
            if (hasStartDate) {
                sql = sql + "AND ";
            }
            // The end bound is also compared with the start column, so the range selects processes
            // by when they started.
            sql += this.getTableName() + "." + ProcessInfo.COLUMN_START_TIME + "<= ? ";
        }
        if (hasUsername) {
            if (hasStartDate || hasEndDate) {
                sql = sql + "AND ";
            }
            // The caller's string goes to like unchanged, so any wildcards must already be part of
            // the argument.
            sql += this.getTableName() + "." + ProcessInfo.COLUMN_USERNAME + " like ? ";
        }
        if (hasDescription) {
            if (hasStartDate || hasEndDate || hasUsername) {
                sql = sql + "AND ";
            }
            sql += this.getTableName() + "." + ProcessInfo.COLUMN_DESCRIPTION + " like ? ";
        }
        if (hasProcessId) {
            if (hasStartDate || hasEndDate || hasUsername || hasDescription) {
                sql = sql + "AND ";
            }

            // Matches the process itself or its direct children, which is why the id is bound
            // twice below.
            sql += "( " + this.getTableName() + "." + ProcessInfo.COLUMN_ID + " = ? "
              + "OR " + ProcessInfo.TABLENAME_PROCESS_INFO + "." + ProcessInfo.COLUMN_PARENT_PROCESS_ID + " = ? ) ";
        }
        if (hasActivity) {
            if (hasStartDate || hasEndDate || hasUsername || hasDescription || hasProcessId) {
                sql = sql + "AND ";
            }
            // Activities are written in as numbers and joined with OR. Parentheses are added when
            // there is more than one, so the ORs do not mix with the preceding ANDs.
            if (activityList.size() > 1) {
                sql += " ( ";
            }
            for (int i = 0; i < activityList.size(); i++) {
                Integer activityId = activityList.get(i);
                sql += " " + this.getTableName() + "." + ProcessInfo.COLUMN_ACTIVITY + " = " + activityId;
                if (i + 1 < activityList.size()) {
                    sql += " OR ";
                }
            }
            if (activityList.size() > 1) {
                sql += " ) ";
            }
        }

        sql += " ORDER BY " + this.getTableName() + "." + ProcessInfo.COLUMN_ID + " DESC";

        String sqlToExec;

        // A maxResults of zero or less means no limit.
        if (maxResults > 0) {
            sqlToExec = adapter.buildSelectTopResultsQuery(sql, maxResults);
        } else {
            sqlToExec = "SELECT " + sql;
        }

        LOG.debug("running process query [{}]", sqlToExec);

        List<Long> results = new ArrayList<>();

        try (PreparedStatement ps = adapter.getConnection().prepareStatement(sqlToExec)) {
            int param = 1;
            if (hasStartDate) {
                ps.setTimestamp(param, startDate);
                param++;
            }
            if (hasEndDate) {
                ps.setTimestamp(param, endDate);
                param++;
            }
            if (hasUsername) {
                ps.setString(param, username);
                param++;
            }
            if (hasDescription) {
                ps.setString(param, description);
                param++;
            }
            // The activity and job type filters are already part of the SQL text, so binding ends
            // with the process id.
            if (hasProcessId) {
                ps.setLong(param, processId);
                param++;
                ps.setLong(param, processId);
                param++;
            }

            LOG.trace("getIdsForStartAndEndTimeAndUsername: [{}] [{}] [{}] [{}]",
                startDate, endDate, username, description);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    results.add(rs.getLong(ProcessInfo.COLUMN_ID));
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }

        // The ids are loaded row by row through get, which keeps the descending id order of the
        // query.
        return this.get(results.toArray(new Long[0]));
    }

    @Override
    public ProcessData[] getProcessData(Integer... statuses) {
        // With no statuses, every row is returned. Otherwise the statuses are joined with OR; for
        // example, (1, 3) gives "WHERE STATUS = ? OR STATUS = ?" bound to 1 and 3.
        String sql = "SELECT * FROM " + getTableName();

        if (statuses != null && statuses.length > 0) {
            for (int i = 0; i < statuses.length; i++) {
                if (i == 0) {
                    sql += " WHERE " + COLUMN_STATUS + " = ? ";
                } else {
                    sql += " OR " + COLUMN_STATUS + " = ? ";
                }
            }
        }

        LOG.trace("getDescriptions: " + sql);

        try (PreparedStatement ps = adapter.getConnection().prepareStatement(sql)) {
            if (statuses != null && statuses.length > 0) {
                for (int i = 0; i < statuses.length; i++) {
                    // A null entry in statuses fails here, because setInt takes a primitive int.
                    ps.setInt(i + 1, statuses[i]);
                }
            }

            try (ResultSet rs = ps.executeQuery()) {
                List<ProcessData> datas = new ArrayList<>();

                while (rs.next()) {
                    datas.add(getDataObject(rs));
                }

                return datas.toArray(new ProcessData[datas.size()]);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public ProcessData[] getByJobId(String... jobIds) {
        String[] keyColumns = {
            COLUMN_JOB_ID
        };

        // Slot i belongs to jobIds[i] and holds the first row query returns for that job, or null
        // when it returns none.
        ProcessData[] rows = new ProcessData[jobIds.length];

        for (int i = 0; i < jobIds.length; i++) {
            Object[] keyValues = new Object[] {
                jobIds[i]
            };

            ProcessData[] rowsFound = adapter.query(this, keyColumns, keyValues, 1);
            rows[i] = rowsFound.length > 0 ? rowsFound[0] : null;
        }

        return rows;
    }

    @Override
    public void updateProcessDescription(Long processId, String description) {
        try {
            ProcessData data = get(processId)[0];

            // The whole row is rewritten, with only the description changed.
            data.description = description;

            persistRow(data);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public ProcessData[] getChildrenByParentProcessId(Long parentProcessId) {
        String[] keyColumns = {
            COLUMN_PARENT_PROCESS_ID
        };
        Object[] keyValues = new Object[] {
            parentProcessId
        };

        // Returns only direct children, that is, rows whose parent column equals the given id;
        // grandchildren are not searched.
        return adapter.query(this, keyColumns, keyValues, null);
    }

}
