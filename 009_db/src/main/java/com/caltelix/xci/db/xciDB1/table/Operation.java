/*
 * Declares the contract for operation records kept in XCI_OPERATION, keyed by a Long id. It also
 * names a second table, XCI_V6_OPERATION, that relates V6_XID values to operation ids through its
 * two COLUMN_REL columns. Besides plain reads and writes, it declares lookups by entry point,
 * status updates, removal, the related-object links and entry-point searches by time range.
 * OperationData holds one row, and its getTable returns the adapter's Operation table.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public interface Operation extends Table<Operation.OperationData, Long> {

	String TABLENAME_OPERATION = "XCI_OPERATION";

	String TABLENAME_V6_OPERATION = "XCI_V6_OPERATION";

	String COLUMN_ID = "ID";
	String COLUMN_ACTIVITY = "ACTIVITY";
	String COLUMN_STATUS = "STATUS";
	String COLUMN_ENTRY_POINT = "ENTRY_POINT";
	/**
	 * The constant names say TIME, but the stored column names are START_DATE and END_DATE.
	 */
	String COLUMN_START_TIME = "START_DATE";
	String COLUMN_END_TIME = "END_DATE";
	String COLUMN_ROOT_OBJECT = "ROOT_OBJECT";

	/**
	 * These two columns belong to the relation table XCI_V6_OPERATION, not to XCI_OPERATION.
	 */
	String COLUMN_REL_V6_XID = "V6_XID";
	String COLUMN_REL_OPERATION_ID = "OPERATION_ID";

	@Override
	String getTableName();

	String getOperationRelationTableName();

	@Override
	String[] getColumnNames();

	@Override
	OperationData getDataObject(ResultSet rs) throws SQLException;

	@Override
	OperationData[] getDataObjects(ResultSet rs) throws SQLException;

	@Override
	void persist(OperationData... data) throws DBException;

	/**
	 * The Long type argument of Table matches the operation ids taken here.
	 */
	@Override
	OperationData[] get(Long... objID) throws DBException;

	Long getOperationId(Integer activity, String entryPoint) throws DBException;

	OperationData[] getOperationsByEntryPoint(String entryPoint);

	OperationData[] getOperationsLikeEntryPoint(String entryPoint);

	OperationData[] getSortedOperationsByEntryPoint(String entryPoint);

	void storeStatus(Integer status, Long... operationIDs);

	void removeOperations(Long... operationIDs) throws DBException;

	String[] getRelatedObjects(Long... operationIDs) throws DBException;

	void storeRelatedObjects(Long operationID, String... v6Xids) throws DBException;

	void removeRelatedObjects(Long... operationIDs) throws DBException;

	void updateGeneratedXID(String oldXid, String newXid);

	String[] getEntryPointsForStartAndEndTime(Timestamp startDate, Timestamp endTime, int resultLimit);

	String[] getEntryPointsForStartAndEndTimeRelatedOnly(Timestamp startDate, Timestamp endTime, String[] structureIds,
			int resultLimit);

	class OperationData implements Table.TableData<Operation> {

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

		@Override
		public Operation getTable(DBAdapter adapter) {
			return adapter.getOperation();
		}

		@Override
		public Object[] getValues() {
			// Used by toString; the order follows the column constants from ID to ROOT_OBJECT.
			return new Object[] {
					id, activity, status, entryPoint, startDate, endDate, rootObject
			};
		}

		@Override
		public String toString() {
			return "XCI_OPERATION " + ArrayUtil.toString(getValues());
		}
	}
}
