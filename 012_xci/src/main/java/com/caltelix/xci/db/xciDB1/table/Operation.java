package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Operation table contract, keyed by a Long id.
 */
public interface Operation extends Table<Operation.OperationData, Long> {

    static final String TABLENAME_OPERATION = "XCI_OPERATION";

    static final String COLUMN_ID = "ID";

    static final String COLUMN_ACTIVITY = "ACTIVITY";

    static final String COLUMN_STATUS = "STATUS";

    static final String COLUMN_ENTRY_POINT = "ENTRY_POINT";

    /**
     * Java field names say time, but the stored columns are START_DATE and END_DATE.
     */
    static final String COLUMN_START_TIME = "START_DATE";

    static final String COLUMN_END_TIME = "END_DATE";

    static final String COLUMN_ROOT_OBJECT = "ROOT_OBJECT";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    OperationData getDataObject(ResultSet rs) throws SQLException;

    @Override
    OperationData[] getDataObjects(ResultSet rs) throws SQLException;

    @Override
    void persist(OperationData... od) throws DBException;

    @Override
    OperationData[] get(Long... ids) throws DBException;

    /**
     * Looks up the id of the operation for one activity and entry point pair.
     */
    public Long getOperationId(Integer wfActivity, String entryPoint) throws DBException;

    public OperationData[] getOperationsByEntryPoint(String entryPoint);

    public OperationData[] getOperationsLikeEntryPoint(String entryPoint);

    public OperationData[] getSortedOperationsByEntryPoint(String entryPoint);

    public OperationData[] getOperationsByRootObject(String rootObject);

    /**
     * Sets the same state on every given id.
     */
    public void storeStatus(Integer state, Long... id);

    public void removeOperations(Long... index) throws DBException;

    /**
     * The related objects are kept in the {@link OperationRelated} table.
     */
    public String[] getRelatedObjects(Long... operationIDs) throws DBException;

    public void storeRelatedObjects(Long operationID, String... v6Xids) throws DBException;

    public void removeRelatedObjects(Long... operationIDs) throws DBException;

    /**
     * Get all entry points where start time < already executed entry time < end time.
     * @param starttime -
     * @param endtime -
     * @param limit the maximum return results (0 = unlimited)
     * @return array of all matching entry points
     */
    public String[] getEntryPointsForStartAndEndTime(Timestamp starttime, Timestamp endtime, int limit);

    /**
     * Get all entry points where start time < already executed entry time < end time and the root object is matching a list of given objects.
     * @param starttime -
     * @param endtime -
     * @param rootObjects list of root objects to match
     * @param limit the maximum return results (0 = unlimited)
     * @return array of all matching entry points
     */
    public String[] getEntryPointsForStartAndEndTimeRelatedOnly(Timestamp starttime, Timestamp endtime, String[] rootObjects, int limit);

    public static class OperationData implements TableData<Operation> {
        public Long id;

        public Integer activity;

        public Integer status;

        public String entryPoint;

        public Date startDate;

        public Date endDate;

        public String rootObject;

        public OperationData(Long id) {
            this.id = id;
        }

        /**
         * Copy constructor; the dates get new Date objects so changing the copy's dates cannot
         * change the source, while other fields are immutable or boxed values shared as they are.
         */
        public OperationData(OperationData od) {
            id = od.id;
            activity = od.activity;
            status = od.status;
            entryPoint = od.entryPoint;
            startDate = od.startDate != null ? new Date(od.startDate.getTime()) : null;
            endDate = od.endDate != null ? new Date(od.endDate.getTime()) : null;
            rootObject = od.rootObject;
        }

        @Override
        public Operation getTable(DBAdapter a) {
            return a.getOperation();
        }

        @Override
        public Object[] getValues() {
            // Order follows the column constants: id, activity, status, entry point, start, end,
            // root object.
            return new Object[] {id, activity, status, entryPoint, startDate, endDate, rootObject};
        }

        @Override
        public String toString() {
            // Wrapped as a single row for the table style formatter.
            return TABLENAME_OPERATION + " " + ArrayUtil.toString(new Object[][] {getValues()});
        }
    }

}
