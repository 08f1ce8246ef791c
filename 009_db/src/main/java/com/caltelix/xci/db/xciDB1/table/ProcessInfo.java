/*
 * Declares the table contract for process records in XCI_PROCESS_INFO: column name constants, row
 * mapping, persistence, lookups by id, activity, job id and time window, and calls that start,
 * finish, mark errors on and clean up processes. ProcessData is the mutable row holder and finds
 * its table through the adapter.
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

/**
 * A Table whose rows are ProcessData, keyed by Long ids.
 */
public interface ProcessInfo extends Table<ProcessInfo.ProcessData,Long> {

	String TABLENAME_PROCESS_INFO       = "XCI_PROCESS_INFO";
	String COLUMN_ID                    = "ID";
	String COLUMN_ACTIVITY              = "ACTIVITY";
	String COLUMN_STATUS                = "STATUS";
	String COLUMN_DESCRIPTION           = "DESCRIPTION";
	String COLUMN_USERNAME              = "USERNAME";
	/**
	 * The START_TIME and END_TIME constants name the START_DATE and END_DATE columns.
	 */
	String COLUMN_START_TIME            = "START_DATE";
	String COLUMN_END_TIME              = "END_DATE";
	String COLUMN_JOB_ID                = "JOB_ID";
	String COLUMN_ERROR_MSG             = "ERROR_MSG";
	String COLUMN_ERROR_ST              = "ERROR_ST";
	String COLUMN_PARENT_PROCESS_ID     = "PARENT_PROCESS_ID";
	
	String getTableName();
	String[] getColumnNames();
	ProcessData getDataObject(ResultSet resultSet) throws SQLException;
	ProcessData[] getDataObjects(ResultSet resultSet) throws SQLException;
	void persist(ProcessData... data) throws DBException;
	long persistRow(ProcessData pd) throws SQLException;
	ProcessData[] get(Long... ids) throws DBException;
	Long[] getIdsForActivity(Integer activity);
	void cleanupProcessTableOnStartup(Integer notRestartableActivity, Integer newStatus,
			Integer runningStatus);
	Long startNewProcess(Integer activity, final Integer initialStatus, String description,
			String username, String jobId, Long parentProcessId);
	void finishProcess(Long id, final Integer newStatus, Integer activity);
	void setProcessError(Long id, String errorMsg, String errorStackTrace);
	Long[] getIds(Timestamp start_time, Timestamp end_time, String username,
			String description, List<Integer> activities, List<Integer> statuses, String job_id, int limit);
	ProcessData[] getProcessData(Integer... ids);
	ProcessData[] getByJobId(String... job_ids);
	
	/**
	 * Public mutable fields, one per column; the constructor sets only id, and the others stay
	 * null until assigned.
	 */
	class ProcessData implements Table.TableData<ProcessInfo>
	{
		public Long id;
		public Integer activity;
		public Integer status;
		public String description;
		public String username;
		public Date startDate;
		public Date endDate;
		public String jobId;
		public String errorMsg;
		public String errorStackTrace;
		public Long parentProcessId;

		public ProcessData(Long id) { this.id = id; }

		@Override
		public ProcessInfo getTable(DBAdapter adapter) {
			return adapter.getProcessInfo();
		}

		@Override
		public Object[] getValues() {
			return new Object[]{ id, activity, status, description, username, startDate, endDate, jobId, errorMsg, errorStackTrace };
		}

		@Override
		public String toString() {
			// Prefixes the table name to the formatted values from getValues.
			return ProcessInfo.TABLENAME_PROCESS_INFO + " " + ArrayUtil.toString(getValues());
		}
	}
	
}
