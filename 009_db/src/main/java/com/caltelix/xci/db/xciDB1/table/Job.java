/*
 * Declares the contract for the XCI_JOB table. It holds the table and column names as constants,
 * the read and write operations keyed by a String job id, and the JobData row holder.
 * JobData.getTable resolves back to the adapter's Job table, so a row object can reach the table
 * that stores it.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.JobId;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

/**
 * The String type argument matches the job id taken by get.
 */
public interface Job extends Table<Job.JobData, String> {

	String TABLENAME_JOB = "XCI_JOB";
	String COLUMN_ID = "ID";
	String COLUMN_TYPE = "TYPE";
	String COLUMN_STATUS = "STATUS";
	String COLUMN_CREATION_TIME = "CREATION_TIME";
	String COLUMN_MODIFICATION_TIME = "MODIFICATION_TIME";
	String COLUMN_DESCRIPTION = "DESCRIPTION";
	String COLUMN_PARAMETER = "PARAMETER";
	String COLUMN_STRUCTURE_ID = "STRUCTURE_ID";

	@Override
	String getTableName();

	@Override
	String[] getColumnNames();

	@Override
	JobData getDataObject(ResultSet rs) throws SQLException;

	@Override
	JobData[] getDataObjects(ResultSet rs) throws SQLException;

	@Override
	void persist(JobData... data) throws DBException;

	@Override
	JobData[] get(String... objID) throws DBException;

	/**
	 * In the implementation, a null or empty type or status array gives an empty result, and a
	 * numberOfResults of zero or below means no row limit.
	 */
	String[] getSortedIds(String description, Integer[] type, Integer[] status, Integer numberOfResults);

	void updateStatusAndModDate(String id, Integer value, Date date) throws DBException;

	void updateStatusOnStartup(Integer oldStatus, Integer newStatus, Date modDate) throws DBException;

	void removeJob(final String id);

	void updateStructureId(final String id, final String xid) throws DBException;

	String getStructureId(final String id);

	/**
	 * The implementation uses the int as a maximum row count, where zero or below means no limit.
	 */
	JobId[] getJobIdByStatus(int statusID, Integer... status);

	class JobData implements Table.TableData<Job> {

		public String id;
		public Integer type;
		public Integer status;
		public Date creationTime;
		public Date modificationTime;
		public String description;
		/**
		 * Kept in the PARAMETER column as bytes converted by DBUtil.
		 */
		public Map<String, String> parameter;
		public String structureId;
		
		public JobData(String id) {
			this.id = id;
		}

		@Override
		public Job getTable(DBAdapter adapter) {
			return adapter.getJob();
		}

		@Override
		public Object[] getValues() {
			return new Object[] {
					id, type, status, creationTime, modificationTime, description, parameter
			};
		}

		@Override
		public String toString() {
			return "XCI_JOB " + ArrayUtil.toString(getValues());
		}
	}
}
