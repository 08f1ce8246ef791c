/*
 * Declares the XCI_PROCESS_INFO table, which records each process under a numeric id. A row holds
 * its activity, status, description, user, start and end time, job id, error text and an optional
 * parent process, and ProcessData is the row type. Besides the generic Table methods, the table
 * has lifecycle operations. Starting a process assigns a new id. Finishing a process, failing it
 * or changing its description reloads the row, changes some fields and writes the row back.
 * Further lookups search by activity, status, job, parent or a set of filters.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public interface ProcessInfo extends Table<ProcessInfo.ProcessData, Long> {

    public static final String TABLENAME_PROCESS_INFO = "XCI_PROCESS_INFO";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_ACTIVITY = "ACTIVITY";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_USERNAME = "USERNAME";
    /**
     * The START_TIME and END_TIME constants name the START_DATE and END_DATE columns.
     */
    public static final String COLUMN_START_TIME = "START_DATE";
    public static final String COLUMN_END_TIME = "END_DATE";
    public static final String COLUMN_JOB_ID = "JOB_ID";
    public static final String COLUMN_ERROR_MSG = "ERROR_MSG";
    public static final String COLUMN_ERROR_ST = "ERROR_ST";
    public static final String COLUMN_PARENT_PROCESS_ID = "PARENT_PROCESS_ID";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    ProcessData getDataObject(ResultSet result) throws SQLException;

    @Override
    ProcessData[] getDataObjects(ResultSet result) throws SQLException;

    @Override
    void persist(ProcessData... rows) throws DBException;

    /**
     * Writes one row and returns its id, first giving it the next free id when it has none.
     */
    long persistRow(ProcessData row) throws SQLException;

    @Override
    ProcessData[] get(Long... ids) throws DBException;

    /**
     * Returns the ids of all processes whose activity equals act.
     */
    Long[] getIdsForActivity(Integer act);

    /**
     * Moves every process in activity oldAct to newAct and newStatus, closes any that are still
     * open and stores an interruption message on each.
     */
    void interruptAndFailRunningProcesses(Integer oldAct, Integer newAct, Integer newStatus);

    /**
     * Creates a row that starts now and returns its newly assigned id.
     */
    Long startNewProcess(Integer act, Integer stat, String desc, String userName, String jobId, Long parentProcessId);

    void finishProcess(Long p, Integer act, Integer stat);

    void setProcessError(Long p, String msg, String stack);

    /**
     * Lists the processes that match the given filters, newest id first. Null or empty filters are
     * left out, and a maxRows above zero caps the count.
     */
    ProcessData[] query(Timestamp start, Timestamp end, String userName, String desc, List<Integer> jobTypeLst, List<Integer> activityList, String processIdStr, int maxRows);

    ProcessData[] getProcessData(Integer... statuses);

    /**
     * Gives one slot per job id, holding a matching process or null.
     */
    ProcessData[] getByJobId(String... jobIds);

    void updateProcessDescription(Long processId, String description);

    /**
     * Finds processes whose parent column equals the given id.
     */
    ProcessData[] getChildrenByParentProcessId(Long p);

    public static class ProcessData implements Table.TableData<ProcessInfo> {

        /**
         * Stays null until persistRow assigns an id to a new row.
         */
        public Long id;
        /**
         * When a row is read from the database, a NULL activity or status becomes -1.
         */
        public Integer activity;
        public Integer status;
        public String description;
        public String username;
        public Date startDate;
        public Date endDate;
        public String jobId;
        public String errorMsg;
        public String errorStackTrace;
        /**
         * Stays null for a top-level process.
         */
        public Long parentProcessId;

        public ProcessData(Long id) {
            this.id = id;
        }

        @Override
        public ProcessInfo getTable(DBAdapter adapter) {
            return adapter.getProcessInfo();
        }

        /**
         * Lists ten values in column order, from id through the error stack trace.
         */
        @Override
        public Object[] getValues() {
            return new Object[] {
                id, activity, status, description, username, startDate, endDate, jobId, errorMsg, errorStackTrace
            };
        }

        @Override
        public String toString() {
            return "XCI_PROCESS_INFO " + ArrayUtil.toString(new Object[][] {getValues()});
        }
    }

}
