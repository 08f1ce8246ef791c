/*
 * Implements the job table. It maps XCI_JOB rows to JobData, writes them through SqlUtil upserts
 * keyed on ID, and runs hand-built queries for job ids filtered by status and type. The two list
 * queries build their SQL without the leading SELECT, so that DBAdapter.buildSelectTopResultsQuery
 * can wrap it when a row limit is asked for; otherwise "SELECT " is simply prefixed. Placeholders
 * are bound in the order they were appended. The PARAMETER map is kept as bytes and converted with
 * DBUtil on the way in and out.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.JobId;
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

	private static final Logger LOG = LogManager.getLogger(JobImpl.class);

	private final DBAdapter adapter;

	public JobImpl(DBAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public String getTableName() {
		return TABLENAME_JOB;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] {COLUMN_ID, COLUMN_TYPE, COLUMN_STATUS, COLUMN_CREATION_TIME,
				COLUMN_MODIFICATION_TIME, COLUMN_DESCRIPTION, COLUMN_PARAMETER,
				COLUMN_STRUCTURE_ID};
	}

	@Override
	public JobData getDataObject(ResultSet rs) throws SQLException {
		JobData obj = new JobData(rs.getString(COLUMN_ID));
		// getInt returns 0 for SQL NULL, so wasNull maps a missing type or status to -1. Rows read
		// here therefore never carry a null type or status.
		obj.type = rs.getInt(COLUMN_TYPE);
		if (rs.wasNull()) {
			obj.type = -1;
		}
		obj.status = rs.getInt(COLUMN_STATUS);
		if (rs.wasNull()) {
			obj.status = -1;
		}
		obj.creationTime = DBUtil.getDateFromDB(rs.getTimestamp(COLUMN_CREATION_TIME));
		obj.modificationTime = DBUtil.getDateFromDB(rs.getTimestamp(COLUMN_MODIFICATION_TIME));
		obj.description = rs.getString(COLUMN_DESCRIPTION);

		// PARAMETER is decoded only when the column holds bytes; a NULL column leaves parameter
		// null.
		obj.parameter = null;
		byte[] dbMap = rs.getBytes(COLUMN_PARAMETER);
		if (dbMap != null) {
			obj.parameter = DBUtil.getMapFromDB(dbMap);
		}

		obj.structureId = rs.getString(COLUMN_STRUCTURE_ID);

		return obj;
	}

	@Override
	public JobData[] getDataObjects(ResultSet rs) throws SQLException {
		List<JobData> list = new ArrayList<>();
		while (rs.next()) {
			list.add(getDataObject(rs));
		}
		return list.toArray(new JobData[list.size()]);
	}

	@Override
	public void persist(JobData... data) throws DBException {
		String[] keyColumns = new String[] {COLUMN_ID};
		String[] columns = new String[] {COLUMN_TYPE, COLUMN_STATUS, COLUMN_CREATION_TIME,
				COLUMN_MODIFICATION_TIME, COLUMN_DESCRIPTION, COLUMN_PARAMETER, COLUMN_STRUCTURE_ID};

		try {
			// Items are written one at a time, and an SQLException stops the loop, so the items
			// after the failing one are not written.
			for (JobData o: data) {

				Object[] keyValues = new Object[] {o.id};
				// The map is serialized with DBUtil.getByteArrayFromMap, and getDataObject reads
				// it back through getMapFromDB; a null map is written as null.
				Object[] values = new Object[] {
						o.type == null ? null : o.type,
						o.status == null ? null : o.status,
						o.creationTime, o.modificationTime,
						o.description,
						o.parameter == null ? null : DBUtil.getByteArrayFromMap(o.parameter),
						o.structureId
				};

				if (LOG.isDebugEnabled()) {
					LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, values));
					if (LOG.isTraceEnabled()) {
						ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
					}
				}

				SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
			}

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public JobData[] get(String... objID) throws DBException {
		String[] keyColumns = new String[] {COLUMN_ID};

		// The result runs parallel to objID, with null at each index whose job is not found.
		JobData[] result = new JobData[objID.length];
		for (int i=0; i<objID.length; i++) {
			Object[] keyValues = new Object[] {objID[i]};
			JobData[] obj = adapter.query(this, keyColumns, keyValues, 1);
			result[i] = obj.length > 0 ? obj[0] : null;
		}

		return result;
	}

	@Override
	public String[] getSortedIds(final String description, final Integer[] type, final Integer[] status, final Integer numberOfResults) {

		List<String> ids = new ArrayList<>();
		// With no status or no type there is nothing to match, so an empty array is returned
		// without touching the database.
		if ((type == null || type.length == 0) || (status == null || status.length == 0)) {
			LOG.debug("types or status parameter empty, return empty result");
			return ids.toArray(new String[ids.size()]);
		}
		StringBuilder sb = new StringBuilder();
		// SELECT is left off here; the branch on numberOfResults decides how the query starts.
		sb.append(COLUMN_ID).append(" FROM ").append(getTableName());
		sb.append("  WHERE (");
		for (int i = 0; i < status.length; i++) {
			sb.append(COLUMN_STATUS).append(" = ? ");
			if (i + 1 < status.length) {
				sb.append(" OR ");
			}
		}
		sb.append(" ) ");
		sb.append(" AND (");
		for (int i = 0; i < type.length; i++) {
			sb.append(COLUMN_TYPE).append(" = ? ");
			if (i + 1 < type.length) {
				sb.append(" OR ");
			}
		}
		sb.append(" ) ");
		// The description is bound exactly as given, so any like wildcards must already be in the
		// caller's string.
		if (!StringUtil.isNullOrEmpty(description)) {
			sb.append(" AND ").append(COLUMN_DESCRIPTION).append(" like ?");
		}
		// Newest modification first.
		sb.append(" ORDER BY ").append(Job.COLUMN_MODIFICATION_TIME).append(" DESC");
		String afterResultNumberQuery;
		// A positive count lets the adapter build its own row-limiting form from the fragment.
		// Zero or below means no limit, and the fragment is only prefixed with SELECT.
		if ((numberOfResults > 0)) {
			afterResultNumberQuery = adapter.buildSelectTopResultsQuery(sb.toString(), numberOfResults);
		} else {
			afterResultNumberQuery = "SELECT " + sb.toString();
		}

		// Binding follows the order of the placeholders: statuses, then types, then the
		// description. Example: status {1, 2}, type {5} and description "x%" give roughly WHERE
		// (STATUS = ? OR STATUS = ?) AND (TYPE = ?) AND DESCRIPTION like ?, with 1, 2, 5 and "x%"
		// bound at indexes 1 to 4.
		try (PreparedStatement pstmt = adapter.getConnection().prepareStatement(afterResultNumberQuery)) {
			int index = 1;
			for (Integer aStatus : status) {
				pstmt.setInt(index++, aStatus);
			}
			for (Integer aType : type) {
				pstmt.setInt(index++, aType);
			}
			if (!StringUtil.isNullOrEmpty(description)) {
				pstmt.setString(index++, description);
			}
			if (LOG.isTraceEnabled()) {
				LOG.trace("getSortedJobsByStatus [" + description + "] [" + Arrays.toString(status) + "] [" + Arrays.toString(type));
			}

			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					String jobID = rs.getString(1);
					ids.add(jobID);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return ids.toArray(new String[ids.size()]);
	}

	@Override
	public JobId[] getJobIdByStatus(int maxResults, Integer... status) {
		List<JobId> jobIDs = new ArrayList<>();

		// SELECT ID,TYPE FROM ... WHERE STATUS= ? OR STATUS= ? ORDER BY MODIFICATION_TIME
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append(COLUMN_ID);
		sbQuery.append(",");
		sbQuery.append(COLUMN_TYPE);
		sbQuery.append(" FROM ").append(getTableName());
		// The first placeholder is always written and the loop adds one per extra status, so
		// status needs at least one value. With none, a placeholder stays unbound when the query
		// runs.
		sbQuery.append(" WHERE ").append(COLUMN_STATUS).append("= ? ");
		for (int i = 1; i < status.length; i++) {
			sbQuery.append(" OR ");
			sbQuery.append(COLUMN_STATUS);
			sbQuery.append("= ? ");
		}
		// Ascending, so the oldest modified jobs come first, the reverse of getSortedIds.
		sbQuery.append("ORDER BY ").append(COLUMN_MODIFICATION_TIME);

		String queryAfterResultNumber;
		if (maxResults > 0) {
			queryAfterResultNumber = adapter.buildSelectTopResultsQuery(sbQuery.toString(), maxResults);
		} else {
			queryAfterResultNumber = "SELECT " + sbQuery.toString();
		}

		try (PreparedStatement pstmt = adapter.getConnection().prepareStatement(queryAfterResultNumber);) {
			for (int i = 0; i < status.length; i++) {
				pstmt.setInt(i + 1, status[i]);
			}

			if (LOG.isTraceEnabled()) {
				String values = Arrays.stream(status)
						.map(s -> Integer.toString(s))
						.collect(Collectors.joining(", "));
				LOG.trace("getJobIdByStatus: " + values);
			}

			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					JobId jobID = new JobId();
					jobID.id = rs.getString(1);
					// getInt yields 0 for a NULL type here, unlike getDataObject, which uses -1.
					jobID.type = rs.getInt(2);
					jobIDs.add(jobID);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}

		return jobIDs.toArray(new JobId[jobIDs.size()]);
	}

	@Override
	public void updateStatusAndModDate(String id, Integer status, Date modDate) throws DBException {

		String[] keyColumns = new String[] {COLUMN_ID};
		Object[] keyValues = new Object[] {id};
		String[] columns = new String[] {COLUMN_STATUS, COLUMN_MODIFICATION_TIME};
		// Keyed on ID, this writes only status and modification time, through the same upsert as
		// persist.
		Object[] values = new Object[] {status, modDate};

		if (LOG.isDebugEnabled()) {
			LOG.debug("updateStatusAndModDate: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}

		try {
			SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public void updateStatusOnStartup(Integer oldStatus, Integer newStatus, final Date modDate) throws DBException {
		// STATUS serves as the key here, so one statement changes every matching job. With
		// oldStatus 2 and newStatus 5, every row whose STATUS is 2 gets STATUS 5 and modDate.
		String[] keyColumns = new String[] {COLUMN_STATUS};
		Object[] keyValues = new Object[] {oldStatus};
		String[] columns = new String[] {COLUMN_STATUS, COLUMN_MODIFICATION_TIME};
		Object[] values = new Object[] {newStatus, modDate};

		if (LOG.isDebugEnabled()) {
			LOG.debug("updateStatusOnStartup: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}

		try {
			// The statement is built with SqlUtil.getUpdatePreparedStatement and run with
			// executeUpdate, whose return value is the number of changed rows; a count of zero is
			// not logged.
			try (PreparedStatement pstmt = SqlUtil.getUpdatePreparedStatement(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values)) {
				int rows = pstmt.executeUpdate();
				if (rows > 0 && LOG.isDebugEnabled()) {
					LOG.debug(rows + " rows updated");
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public void removeJob(String jobID) {
		String[] keyColumns = new String[] {COLUMN_ID};
		Object[] keyValues = new Object[] {jobID};

		try {
			SqlUtil.remove(adapter.getConnection(), getTableName(), keyColumns, keyValues);
			// The debug line is written only after SqlUtil.remove returns, so a failed removal
			// logs nothing here.
			if (LOG.isDebugEnabled()) {
				LOG.debug("removed job: " + jobID);
			}

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public void updateStructureId(final String id, final String xid) throws DBException {
		String[] keyColumns = new String[] {Job.COLUMN_ID};
		Object[] keyValues = new Object[] {id};

		// Only STRUCTURE_ID is written, through the same upsert used by persist.
		String[] columns = new String[] {Job.COLUMN_STRUCTURE_ID};
		Object[] values = new Object[] {xid};

		if (LOG.isDebugEnabled()) {
			LOG.debug("updateStructureId: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}

		try {
			SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public String getStructureId(final String id) {
		String[] keyColumns = new String[] {Job.COLUMN_ID};
		Object[] keyValues = new Object[] {id};

		JobData[] res = adapter.query(this, keyColumns, keyValues, 1);

		// A missing job and a job without a structure id both return null.
		if (res.length == 1 && res[0] != null) {
			return res[0].structureId;
		}
		return null;
	}
}
