/*
 * Maps rows of the XCI_JOB table to JobData objects and back, using a DBAdapter for the
 * connection, single-key queries and top-N query wrapping. Reads go through getDataObject, which
 * turns null integer columns into -1 and decodes the binary parameter column into a map. Writes go
 * through SqlUtil upsert, update or remove helpers keyed on the ID column, except storeStatus,
 * which runs its own UPDATE. The finder methods build SQL text by hand with one placeholder per
 * requested status or type, then bind values in that same order. SQLExceptions are rethrown
 * wrapped in DBException.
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
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Job implements Table<Job.JobData, String>{

	private static final Logger LOG = LogManager.getLogger(Job.class);
	
	/**
	 * One row of the table; being an inner class, each instance needs an enclosing Job, and its
	 * fields are public and set directly by callers and by getDataObject.
	 */
	public class JobData implements Table.TableData<Job>{

		public String id;
		public Integer type;
		public Integer status;
		public Date creationTime;
		public Date modificationTime;
		public String description;
		public Map<String, String> parameter;
		public String structureId;
		
		public JobData(String id) {
			this.id = id;
		}
		
		@Override
		public Job getTable() {
			// Returns the Job held by the adapter rather than the enclosing instance.
			return adapter.getJob();
		}

		/**
		 * Covers seven columns and leaves out STRUCTURE_ID, so toString does not show it.
		 */
		public Object[] getValues() {
			Object[] result = {
				id,
				type,
				status,
				creationTime,
				modificationTime,
				description,
				parameter
			};
			
			return result;
		}
		
		public String toString() {
			return Job.this.getTableName() + " " + ArrayUtil.toString(getValues());
		}
	}
	
	public static final String TABLENAME_JOB = "XCI_JOB";
	
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_CREATION_TIME = "CREATION_TIME";
	public static final String COLUMN_MODIFICATION_TIME = "MODIFICATION_TIME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_PARAMETER = "PARAMETER";
	public static final String COLUMN_STRUCTURE_ID = "STRUCTURE_ID";
	
	private final DBAdapter adapter;

	public Job(DBAdapter adapter) {
		this.adapter = adapter;
	}

	public String getTableName() {
		return TABLENAME_JOB;
	}

	public String[] getColumnNames() {
		final String[] result = {
			COLUMN_ID,
			COLUMN_TYPE,
			COLUMN_STATUS,
			COLUMN_CREATION_TIME,
			COLUMN_MODIFICATION_TIME,
			COLUMN_DESCRIPTION,
			COLUMN_PARAMETER,
			COLUMN_STRUCTURE_ID
		};
		return result;
	}

	/**
	 * Reads the row the cursor already points at and does not advance it; callers must call
	 * rs.next() first.
	 */
	public JobData getDataObject(ResultSet rs) throws SQLException {
		JobData ts = new JobData(rs.getString(COLUMN_ID));
		// getInt returns 0 for SQL NULL, so wasNull is checked to store -1 instead, keeping a NULL
		// type or status apart from a real 0.
		ts.type = rs.getInt(COLUMN_TYPE);
		if (rs.wasNull()) {
			ts.type = -1;
		}
		ts.status = rs.getInt(COLUMN_STATUS);
		if (rs.wasNull()) {
			ts.status = -1;
		}
		ts.creationTime = DBUtil.getDateFromDB(rs.getTimestamp(COLUMN_CREATION_TIME));
		ts.modificationTime = DBUtil.getDateFromDB(rs.getTimestamp(COLUMN_MODIFICATION_TIME));
		ts.description = rs.getString(COLUMN_DESCRIPTION);
		// The parameter map stays null when the column is NULL, so readers must check it before
		// use.
		ts.parameter = null;
		byte[] params = rs.getBytes(COLUMN_PARAMETER);
		if(params != null){
			ts.parameter = DBUtil.getMapFromDB(params);
		}
		ts.structureId = rs.getString(COLUMN_STRUCTURE_ID);
		return ts;
	}

	/**
	 * Consumes the cursor to its end; an empty result set gives an empty array, not null.
	 */
	public JobData[] getDataObjects(ResultSet rs) throws SQLException {
		List<JobData> list = new ArrayList<JobData>();
		while(rs.next()) {
			list.add(getDataObject(rs));
		}
		return list.toArray(new JobData[list.size()]);
	}

	@Override
	public void persist(JobData... tdos) throws DBException {
		final String[] keys = new String[]{COLUMN_ID};
		String[] values = new String[]{
			COLUMN_TYPE,
			COLUMN_STATUS,
			COLUMN_CREATION_TIME,
			COLUMN_MODIFICATION_TIME,
			COLUMN_DESCRIPTION,
			COLUMN_PARAMETER,
			COLUMN_STRUCTURE_ID
		};
		try {
			for (JobData tuple : tdos) {
				final Object[] keyValues = {tuple.id};
				// Entries must stay in the same order as the values column names above, since the
				// two arrays are paired by index.
				final Object[] valueValues = {
					(tuple.type == null) ? null:tuple.type,
					(tuple.status == null)?null:tuple.status,
					tuple.creationTime,
					tuple.modificationTime,
					tuple.description,
					(tuple.parameter == null)?null:DBUtil.getByteArrayFromMap(tuple.parameter),
					tuple.structureId
				};
				
				if(LOG.isDebugEnabled()) {
				    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, valueValues));
				    if(LOG.isTraceEnabled()) {
				        ArrayUtil.logValues(LOG, Level.TRACE, values, valueValues);
				    }
				}
				
				SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues, values, valueValues);
			}
		} catch (SQLException ex) {
			throw new DBException(ex);
		}
	}
	
	@Override
	public JobData[] get(String... ids) throws DBException {
		final String[] keys = new String[]{COLUMN_ID};
		JobData[] result = new JobData[ids.length];
		for (int i = 0; i < ids.length; i++) {
			final Object[] keyValues = {ids[i]};
			JobData[] td = adapter.query(this, keys, keyValues, 1);
			result[i] = (td.length > 0)?td[0]:null;
		}
		return result;
	}
	
	public JobData[] getSortedJobsByStatus(Integer status){
		// A size of 0 means no row limit in the two-argument form.
		return getSortedJobsByStatus(status, 0);
	}
	
	/**
	 * Returns job ids matching any of the statuses and any of the types, newest modification
	 * first; size must not be null because it is unboxed for the size > 0 test.
	 */
	public String[] getSortedIds(String description, Integer[] types, Integer[] status, Integer size){
		final List<String> result = new ArrayList<String>();
		// An empty or null types or status array returns an empty array without touching the
		// database, since the SQL would otherwise have an empty parenthesised group.
		if ((types == null) || (types.length == 0) || (status == null) || (status.length == 0)) {
			LOG.debug("types or status parameter empty, return empty result");
			return new String[] {};
		}
		
		/* select ID from XCI_JOB where
		 * (status = ? OR status =?...)
		 * AND (type = ? OR type = ?....)
		 * AND DESCRIPTION like ?
		 * ORDER BY MODIFICATION_TIME DESC;
		 */
		String and = " AND ";
		String or = " OR ";
		// The text starts without SELECT so the adapter can wrap it for a row limit; with no limit
		// SELECT is simply prepended.
		String s = "ID FROM "+getTableName();
		s += "  WHERE (";
		for (int i = 0; i < status.length; i++) {
			s += COLUMN_STATUS + " = ? ";
			if (i+1 < status.length) {
				s += or;
			}
		}
		s += " ) ";
		s+= and+"(";
		for (int i = 0; i < types.length; i++) {
			s += COLUMN_TYPE + " = ? ";
			if (i+1 < types.length) {
				s += or;
			}
		}
		s += " ) ";
		// The description goes to LIKE as given, so the caller supplies any wildcards; e.g. status
		// {1,2}, types {3}, description "a%" gives WHERE (STATUS = ? OR STATUS = ? ) AND (TYPE = ?
		// ) AND DESCRIPTION like ?, bound 1, 2, 3, "a%".
		if(!StringUtil.isNullOrEmpty(description)){
			s += and+COLUMN_DESCRIPTION+" like ?";
		}
		s+=" ORDER BY "+COLUMN_MODIFICATION_TIME+" DESC";
		if(size>0){
			s = adapter.buildSelectTopResultsQuery(s, size);
		}else{
			s = "SELECT "+s;
		}

		try (final PreparedStatement ps = adapter.getConnection().prepareStatement(s)){
			// Binding order must mirror placeholder order: all statuses, then all types, then the
			// description only when it was added to the SQL.
			int i = 1;
			for(Integer st: status){
				ps.setInt(i, st);
				i++;
			}
			for(Integer t : types){
				ps.setInt(i, t);
				i++;
			}
			if(!StringUtil.isNullOrEmpty(description)){
				ps.setString(i, description);
				i++;
			}
			if(LOG.isTraceEnabled()){
				LOG.trace("getSortedJobsByStatus ["+description+"] ["+Arrays.toString(status)+"] ["+Arrays.toString(types));
			}
			try (ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			}
		}catch(SQLException ex){
			throw new DBException(ex);
		}
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Returns id and type of jobs in any of the given statuses, oldest modification first; at
	 * least one status is needed because the first placeholder is always written.
	 */
	public JobId[] getJobIdByStatus(int size, Integer...status){
		final List<JobId> result = new ArrayList<JobId>();
		
		String s = COLUMN_ID+","+COLUMN_TYPE+" FROM "+getTableName()+" WHERE "+COLUMN_STATUS+"= ? ";
		// Adds one OR term per extra status, e.g. statuses 1 and 4 give WHERE STATUS= ? OR STATUS=
		// ? bound to 1 and 4.
		for ( int i = 1; i< status.length; i++) {
			s += " OR "+COLUMN_STATUS+"= ? ";
		}
		s+= "ORDER BY "+COLUMN_MODIFICATION_TIME;
		if(size>0){
			s = adapter.buildSelectTopResultsQuery(s, size);
		}else{
			s = "SELECT "+s;
		}
		try (PreparedStatement ps = adapter.getConnection().prepareStatement(s)){
			for (int i = 0; i < status.length; i++) {
				ps.setInt(i+1, status[i]);
			}
			if(LOG.isTraceEnabled()){
				LOG.trace("getJobIdByStatus: " + Arrays.stream(status).map(i -> Integer.toString(i))
						.collect(Collectors.joining(", ")));
			}
			try(ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					final JobId jobId = new JobId();
					jobId.id = rs.getString(1);
					jobId.type = rs.getInt(2);
					result.add(jobId);
				}
			}
		}catch(SQLException ex){
			throw new DBException(ex);
		}
		return result.toArray(new JobId[result.size()]);
	}
	
	/**
	 * Selects whole rows for one status, oldest modification first, and decodes each through
	 * getDataObject so nulls map the same way as elsewhere.
	 */
	public JobData[] getSortedJobsByStatus(Integer status, int size){
		final List<JobData> result = new ArrayList<JobData>();
		String s = "* FROM "+getTableName()+" WHERE "+COLUMN_STATUS+"= ? ORDER BY "+COLUMN_MODIFICATION_TIME;
		if(size>0){
			s = adapter.buildSelectTopResultsQuery(s, size);
		}else{
			s = "SELECT "+s;
		}
				
		try (PreparedStatement ps = adapter.getConnection().prepareStatement(s)){
			ps.setInt(1, status);
			
			if(LOG.isTraceEnabled()){
				LOG.trace("getSortedJobsByStatus: " + status);
			}
			
			try(ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					result.add(getDataObject(rs));
				}
			}
		}catch(SQLException ex){
			throw new DBException(ex);
		}
		return result.toArray(new JobData[result.size()]);
	}
	
	/**
	 * Sets one status on every listed id in a single UPDATE; ids with no row are left unmatched.
	 */
	public void storeStatus(Integer status, String... ids){
	    if(LOG.isDebugEnabled()) {
	        LOG.debug("storeStatus: " + status + " " + ArrayUtil.toString(false, ids));
	    }
		try{
			String params = "";
			// Builds one placeholder per id, e.g. three ids give "?,?,?".
			for (int i = 0; i < ids.length; i++) {
				params = params + "?";
				if (i < ids.length - 1) {
					params += ",";
				}
			}

			try (PreparedStatement ps = adapter.getConnection().prepareStatement("UPDATE " + getTableName() + " SET "
					+ COLUMN_STATUS + " = ? " + "WHERE " + COLUMN_ID + " IN (" + params + ")");){
				int i = 1;
				// The status takes parameter 1, so the ids are bound from index 2 onward.
				ps.setInt(i, status);
				i++;
				SqlUtil.setPreparedStatementValues(ps, i, (Object[])ids);
				ps.executeUpdate();
			}
		}catch(SQLException ex){
			throw new DBException(ex);
		}
	}

    /**
     * Writes only STATUS and MODIFICATION_TIME for the given id through the same upsert helper as
     * persist.
     */
    public void updateStatusAndModDate(String id, Integer status, Date modificationDate) throws DBException {
        final String[] keys = {COLUMN_ID};
        final Object[] keyValues = {id};
        final String[] values = new String[]{
            COLUMN_STATUS, 
            COLUMN_MODIFICATION_TIME
        };
        final Object[] valueValues = {status, modificationDate};
        
        if(LOG.isDebugEnabled()) {
            LOG.debug("updateStatusAndModDate: " + ArrayUtil.toString(false, keyValues));
            if(LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keys, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, values, valueValues);
            }
        }
        
        try {
            SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues, values, valueValues);
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
    

    /**
     * Uses STATUS as the key, so every row currently in status from is moved to status to with the
     * given modification time.
     */
    public void updateStatusOnStartup(Integer from, Integer to, Date modificationDate) throws DBException {
        final String[] keys = {COLUMN_STATUS};
        final Object[] keyValues = {from};
        final String[] values = new String[]{
            COLUMN_STATUS, 
            COLUMN_MODIFICATION_TIME
        };
        final Object[] valueValues = {to, modificationDate};
        
        if(LOG.isDebugEnabled()) {
            LOG.debug("updateStatusOnStartup: " + ArrayUtil.toString(false, keyValues));
            if(LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keys, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, values, valueValues);
            }
        }
        
        try {
            // An update statement rather than an upsert is used here, so nothing is written when
            // no row has status from.
            try(PreparedStatement ps = SqlUtil.getUpdatePreparedStatement(adapter.getConnection(), getTableName(), keys, keyValues, values, valueValues)) {
                int count = ps.executeUpdate();
                // The count is logged only when at least one row changed.
                if(count > 0 && LOG.isDebugEnabled()) { LOG.debug(count + " rows updated"); }
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
	
	/**
	 * Deletes the row with the given id.
	 */
	public void removeJob(String jobId){
		final String[] keys = new String[]{COLUMN_ID};
		final Object[] keyValues = {jobId};
		
		try{
			SqlUtil.remove(adapter.getConnection(), getTableName(), keys, keyValues);
			if(LOG.isDebugEnabled()) { LOG.debug("removed job: " + jobId); }
		} catch (SQLException ex) {
			throw new DBException(ex);
		}
	}
	
	/**
	 * Writes only STRUCTURE_ID for the given id, leaving the other columns as passed to the upsert
	 * helper.
	 */
	public void updateStructureId(String id, String structureId) throws DBException {
		final String[] keys = {COLUMN_ID};
		final Object[] keyValues = {id};
		final String[] values = new String[]{
				COLUMN_STRUCTURE_ID
		};
		final Object[] valueValues = { structureId };
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("updateStructureId: " + ArrayUtil.toString(false, keyValues));
			if(LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keys, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, values, valueValues);
			}
		}
		
		try {
			SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues, values, valueValues);
		} catch (SQLException ex) {
			throw new DBException(ex);
		}
	}
	
	public String getStructureId(String id) {
		final String[] keys = new String[]{COLUMN_ID};
		final Object[] keyValues = new Object[]{id};
		final JobData[] result = adapter.query(this, keys, keyValues, 1);
		// Returns null when no row exists for the id, and also when the row's STRUCTURE_ID is
		// NULL.
		return (result.length == 1 && result[0] != null)?result[0].structureId:null;
	}
}
