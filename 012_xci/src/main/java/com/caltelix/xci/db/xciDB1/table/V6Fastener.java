package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the adapter between the Java objects in memory and the
 * V6_FASTENER table in the Database. <br>
 */
public class V6Fastener implements Table<V6Fastener.FastenerData, String> {

	private static final Logger LOGGER = LogManager.getLogger(V6Fastener.class);

	private static final String XCI_DB_TABLE_NAME = "V6_FASTENER";

	private static final String XID_COLUMN = "V6_XID";
	private static final String TYPE_COLUMN = "V6_TYPE";
	private static final String NAME_COLUMN = "V6_NAME";
	private static final String EXTERNAL_ID_COLUMN = "V6_EXTERNAL_ID";
	private static final String FAMILY_XID_COLUMN = "V6_FAMILY_XID";
	private static final String FAMILY_INDEX_COLUMN = "V6_FAMILY_INDEX";
	private static final String REVISION_NAME_COLUMN = "V6_REVISION_NAME";
	private static final String MINOR_REVISION_COLUMN = "V6_MINOR_REVISION";
	private static final String LAST_MOD_DATE_COLUMN = "V6_LAST_MOD_DATE";
	private static final String FASTENER_TYPE_COLUMN = "V6_FASTENER_TYPE";
	private static final String FASTENER_DIAMETER_COLUMN = "V6_FASTENER_DIAMETER";
	private static final String FASTENER_THICKNESS_COLUMN = "V6_FASTENER_THICKNESS";
	private static final String FASTENER_HEIGHT_COLUMN = "V6_FASTENER_HEIGHT";

	public class FastenerData implements TableData<V6Fastener> {

		public final String v6XID;
		public String v6Type;
		public String v6Name;
		public String v6ExternalID;
		public String v6FamilyXID;
		public Short v6FamilyIndex;
		public String v6RevisionName;
		public String v6MinorRevision;
		public Date v6LastModDate;
		public String v6FastenerType;
		public String v6FastenerDiameter;
		public String v6FastenerThickness;
		public String v6FastenerHeight;

		public FastenerData(String v6XID) {
			this.v6XID = v6XID;
		}

		@Override
		public V6Fastener getTable() {
			return dbAdapter.getV6Fastener();
		}

		@Override
		public Object[] getValues() {
			// The order here follows getColumnNames(), which toString() and other positional
			// consumers rely on; keep both lists in step when a column is added.
			return new Object[] { v6XID, v6Type, v6Name, v6ExternalID, v6FamilyXID, v6FamilyIndex, v6RevisionName,
					v6MinorRevision, v6LastModDate, v6FastenerType, v6FastenerDiameter, v6FastenerThickness,
					v6FastenerHeight };
		}

		public String toString() {
			return getTableName() + " " + ArrayUtil.toString(new Object[][] { getValues() });
		}

	}

	private final DBAdapter dbAdapter;

	/**
	 * this constructor is invoked by DBAdapter only
	 */
	public V6Fastener(final DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	@Override
	public String getTableName() {
		return dbAdapter.getDictionary().getFullTableName(XCI_DB_TABLE_NAME);
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { XID_COLUMN, TYPE_COLUMN, NAME_COLUMN, EXTERNAL_ID_COLUMN,
				FAMILY_XID_COLUMN, FAMILY_INDEX_COLUMN,
				REVISION_NAME_COLUMN, MINOR_REVISION_COLUMN, LAST_MOD_DATE_COLUMN, 
				FASTENER_TYPE_COLUMN, FASTENER_DIAMETER_COLUMN, FASTENER_THICKNESS_COLUMN,FASTENER_HEIGHT_COLUMN };
	}

	@Override
	public String[] getCreateStatements() {
		final Dictionary dictionary = dbAdapter.getDictionary();
		final String sql = "CREATE TABLE " + getTableName() + " (" 
				+ XID_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_XID") + " NOT NULL PRIMARY KEY, " 
				+ TYPE_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_TYPE") + ", " 
				+ NAME_COLUMN + " " + dictionary.get("_!_DATATYPE_NAME") + ", " 
				+ EXTERNAL_ID_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_ID") + ", " 
				+ FAMILY_XID_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_XID") + ", "
				+ FAMILY_INDEX_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_FAMILY_INDEX") + ", "
				+ REVISION_NAME_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_REVISION_NAME") + ", "
				+ MINOR_REVISION_COLUMN + " " + dictionary.get("_!_DATATYPE_V6_REVISION_NAME") + ", "
				+ LAST_MOD_DATE_COLUMN + " " + dictionary.get("TIMESTAMP") + ", "
				+ FASTENER_TYPE_COLUMN + " " + dictionary.get("_!_DATATYPE_STRING_100") + ", "
				+ FASTENER_DIAMETER_COLUMN + " " + dictionary.get("_!_DATATYPE_STRING_50") + ", " 
				+ FASTENER_THICKNESS_COLUMN + " " + dictionary.get("_!_DATATYPE_STRING_50") + ", " 
				+ FASTENER_HEIGHT_COLUMN + " " + dictionary.get("_!_DATATYPE_STRING_50") + ") ";
		return new String[] { sql };
	}

	@Override
	public String[] getDropStatements() {
		return new String[] { "DROP TABLE " + getTableName() };
	}

	@Override
	public FastenerData getDataObject(final ResultSet resultSet) throws SQLException {
		// v6XID is final and set only through the constructor, so the key column is read first to
		// build the object, then the other columns fill the public fields.
		final FastenerData data = new FastenerData(resultSet.getString(XID_COLUMN));
		data.v6Type = resultSet.getString(TYPE_COLUMN);
		data.v6Name = resultSet.getString(NAME_COLUMN);
		data.v6ExternalID = resultSet.getString(EXTERNAL_ID_COLUMN);
		data.v6FamilyXID = resultSet.getString(FAMILY_XID_COLUMN);
		// getShort returns 0 for SQL NULL, so wasNull must be checked right after this read to
		// tell a stored 0 from an absent index; moving another column read in between would break
		// that check.
		data.v6FamilyIndex = resultSet.getShort(FAMILY_INDEX_COLUMN);
		if (resultSet.wasNull())
			data.v6FamilyIndex = null;
		data.v6RevisionName = resultSet.getString(REVISION_NAME_COLUMN);
		data.v6MinorRevision = resultSet.getString(MINOR_REVISION_COLUMN);
		// The timestamp goes through DBUtil.getDateFromDB before it is stored, so v6LastModDate
		// holds that method's result rather than the raw Timestamp.
		data.v6LastModDate = DBUtil.getDateFromDB(resultSet.getTimestamp(LAST_MOD_DATE_COLUMN));
		data.v6FastenerType = resultSet.getString(FASTENER_TYPE_COLUMN);
		data.v6FastenerDiameter = resultSet.getString(FASTENER_DIAMETER_COLUMN);
		data.v6FastenerThickness = resultSet.getString(FASTENER_THICKNESS_COLUMN);
		data.v6FastenerHeight = resultSet.getString(FASTENER_HEIGHT_COLUMN);
		
		return data;
	}

	@Override
	public FastenerData[] getDataObjects(final ResultSet resultSet) throws SQLException {
		final List<FastenerData> list = new ArrayList<>();
		while (resultSet.next()) {
			list.add(getDataObject(resultSet));
		}
		return list.toArray(new FastenerData[list.size()]);
	}

	/**
	 * Saves FastenerData objects to the persistent database respectively updates
	 * them if they already exist in the database. The values for a
	 * column are saved only, if the values contains a value (is not null)! <br>
	 * This means, a not null value will be updated, null values will not
	 * overwrite the other values in the database
	 * 
	 * @throws DBException
	 * @param datas
	 *            FastenerData objects to store (with null for not
	 *            changing values)
	 */
	@Override
	public void persist(final FastenerData... datas) throws DBException {
		final String[] keyColumns = new String[] { XID_COLUMN };

		final String[] valueColumns = new String[] { TYPE_COLUMN, NAME_COLUMN, EXTERNAL_ID_COLUMN, 
				FAMILY_XID_COLUMN, FAMILY_INDEX_COLUMN,
				REVISION_NAME_COLUMN, MINOR_REVISION_COLUMN, LAST_MOD_DATE_COLUMN, 
				FASTENER_TYPE_COLUMN, FASTENER_DIAMETER_COLUMN, FASTENER_THICKNESS_COLUMN,FASTENER_HEIGHT_COLUMN};
		
		// One SQLException aborts the loop, so the datas before the failing one stay written while
		// the rest are skipped.
		try {
			for (final FastenerData data : datas) {
				final Object[] keyValues = new Object[] { data.v6XID };
				// The order of these values must match valueColumns one to one, since the upsert
				// pairs them by position; inserting a column in only one of the two arrays shifts
				// every later value into the wrong column.
				final Object[] values = new Object[] { data.v6Type, data.v6Name, data.v6ExternalID, 
						data.v6FamilyXID, data.v6FamilyIndex,					
						data.v6RevisionName, data.v6MinorRevision, data.v6LastModDate, 
						data.v6FastenerType, data.v6FastenerDiameter, data.v6FastenerThickness,data.v6FastenerHeight };
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, new Object[][] { values }));
					if (LOGGER.isTraceEnabled()) {
						ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { valueColumns, values });
					}
				}
				// Null entries in values leave the existing column untouched, so a FastenerData
				// with only a few fields set updates just those fields and can never clear a
				// column to NULL.
				SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumns, values);
			}
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
	}

	/**
	 * get existing data for the object identified by its v6xid
	 * 
	 * @param v6xid
	 *            v6xid of the object to recover
	 * @return data associated to the v6xid, <code>null</code> if such object
	 *         does not exist
	 *         
	 * @throws DBException
	 */
	@Override
	public FastenerData[] get(String... v6xid) throws DBException {
		String[] keyColumns = new String[] { XID_COLUMN };
		FastenerData[] ret = new FastenerData[v6xid.length];
		for (int i = 0; i < v6xid.length; i++) {
			Object[] keyValues = new Object[] { v6xid[i] };
			// Each key costs its own query, limited to one row; the result array keeps the order
			// of v6xid, with null in the slot of every XID that is not found.
			FastenerData[] data = dbAdapter.query(this, keyColumns, keyValues, 1);
			ret[i] = (data.length > 0) ? data[0] : null;
		}
		return ret;
	}

	/**
	 * retrieves all family indexes for a given 3DX Family XID
	 * 
	 * @param v6FamilyXID
	 *            the V6 family XID
	 * @return the family indexes
	 * @throws DBException
	 */
	public List<Integer> getExistingV6RevisionIndex(String v6FamilyXID) throws DBException {
		final List<Integer> allReadV6Rev = new ArrayList<>();
		String[] selectColumns = new String[] { FAMILY_INDEX_COLUMN };
		String[] keyColumns = new String[] { FAMILY_XID_COLUMN };
		Object[] keyValues = new Object[] { v6FamilyXID };
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("getExistingV6RevisionIndex");
			ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
		}
		try {
			try (final PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(),
					getTableName(), selectColumns, keyColumns, keyValues, true);
					final ResultSet resultSet = statement.executeQuery();) {
				while (resultSet.next()) {
					// getInt reads a NULL family index as 0, so rows without an index show up in
					// the list as 0 rather than being left out.
					allReadV6Rev.add(resultSet.getInt(1));
				}
			}
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
		return allReadV6Rev;
	}

	/**
	 * retrieves the family index for a given 3DX Family XID + 3DXID  
	 * @param v6FamilyXID V6 family XID of the element
	 * @param v6XID V6 XID of the element
	 * @return the family index, -1 if no such element exists
	 * @throws DBException 
	 */
	public int getExistingFamilyIndex(String v6FamilyXID,
			String v6XID) throws DBException {
		String[] selectColumns = new String[] { FAMILY_INDEX_COLUMN };
		String[] keyColumns = new String[] {XID_COLUMN,  FAMILY_XID_COLUMN };
		Object[] keyValues = new Object[] { v6XID, v6FamilyXID };
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("getExistingFamilyIndex");
			ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
		}
		try {
			try (final PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(),
					getTableName(), selectColumns, keyColumns, keyValues, false);) {
				// Only the first row is needed; the caller gets -1 when the XID and family XID
				// pair has no row, so -1 cannot be told apart from a stored index of -1.
				statement.setMaxRows(1);
				try (final ResultSet resultSet = statement.executeQuery();) {
					if(resultSet.next()){
						// A row whose family index is NULL returns 0 here, not -1.
						return resultSet.getInt(1);
					}else{
						return -1;
					}
				}
			}
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
	}
	
	/**
	 * add external V6 information associated to a XCI 3DX MID
	 * the xid (= the V6 external ID) is stored in the V6_XID
	 * column. The functional V6 ID is stored in V6_EXTERNAL_ID  
	 * @throws DBException
	 */
	private void storeFamilyInfos(String xid, final String externalID, final String type, final String name,
			final String minorRevision, final String revisionName, final String familyXID,
			int majorRevisionIndex, Date lastModDate, final String fastenerType,
			final String fastenerDiameter, final String fastenerThickness, final String fastenerHeight )			
			throws DBException {
		final String[] keyColumns = new String[] { XID_COLUMN };
		final Object[] keyValues = new Object[] { xid };
		final String[] valueColumns = new String[] {  FAMILY_XID_COLUMN, FAMILY_INDEX_COLUMN, EXTERNAL_ID_COLUMN,
				TYPE_COLUMN, NAME_COLUMN, MINOR_REVISION_COLUMN, REVISION_NAME_COLUMN, LAST_MOD_DATE_COLUMN,
				FASTENER_TYPE_COLUMN, FASTENER_DIAMETER_COLUMN, FASTENER_THICKNESS_COLUMN, FASTENER_HEIGHT_COLUMN };
		// majorRevisionIndex is a primitive int and is boxed here, so the family index is always
		// written, while the other null values are skipped by upsertIgnoreNull.
		final Object[] values = new Object[] { familyXID, majorRevisionIndex, externalID, 
				type, name, minorRevision, revisionName, lastModDate,
				fastenerType, fastenerDiameter, fastenerThickness, fastenerHeight 
				};
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("storeFamilyInfos: " + ArrayUtil.toString(false, new Object[][] { keyValues }));
			if (LOGGER.isTraceEnabled()) {
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { valueColumns, values });
			}
		}
		try {
			SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumns, values);
		} catch (SQLException sqle1) {
			throw new DBException(sqle1);
		}
	}
	
	/**
	 * add external V6 information associated to a XCI 3DX MID
	 * and marks the object as existing
	 * @param v6xid  the V6 external ID
	 * @param externalID  the V6 functional ID
	 * @param type the V6 type
	 * @param name the V6 functional name
	 * @param minorRevision the V6 minor revision
	 * @param revisionName the revision name
	 * @param familyXID the V6 family external ID
	 * @param majorRevisionIndex the major revision index in the name
	 * @throws DBException
	 */
	public void storeFamilyInfosFromV6(String v6xid, final String externalID, final String type, final String name,
			final String minorRevision, final String revisionName, final String familyXID,
			int majorRevisionIndex, Date lastModDate, final String fastenerType,
			final String fastenerDiameter, final String fastenerThickness, final String fastenerHeight)	
			throws DBException {
		storeFamilyInfos(v6xid, externalID, type, name, minorRevision, revisionName, familyXID, majorRevisionIndex, lastModDate,
				fastenerType, fastenerDiameter, fastenerThickness, fastenerHeight);
		// The existence record is written only after the fastener row; if storeFamilyInfos throws,
		// the object is not marked as existing.
		dbAdapter.getExist().storeExistence(v6xid, null, true, null, null);

	}

	/**
	 * update the revision name for the specified family xid and family index
	 * 
	 * @param v6FamilyXID
	 * @param v6MajorVersion
	 * @param v6Revision
	 * @throws DBException if the family xid or the family index is null
	 */
	public void updateV6MajorVersion(String v6FamilyXID, String v6MajorVersion, String v6Revision) throws DBException {
		final String[] keyColumns = new String[] { FAMILY_XID_COLUMN, FAMILY_INDEX_COLUMN  };
		// The family index key is passed as the v6MajorVersion string, so matching the numeric
		// column relies on the database or SqlUtil converting the value.
		final Object[] keyValues = new Object[] { v6FamilyXID, v6MajorVersion };
		final String[] valueColumns = new String[] { REVISION_NAME_COLUMN  };
		final Object[] values = new Object[] { v6Revision };
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateV6MajorVersion: " + ArrayUtil.toString(false, new Object[][] { keyValues }));
			if (LOGGER.isTraceEnabled()) {
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { valueColumns, values });
			}
		}
		try {
			// Both key columns must be non-null, otherwise the upsert would target rows by an
			// incomplete key; the SQLException is raised here so it ends up wrapped in a
			// DBException like a database failure.
			if (Arrays.asList(keyValues).contains(null))
				throw new SQLException("no 3DEXPERIENCE XID defined to store product");
			// Unlike persist, plain upsert is used, so a null v6Revision is written as NULL and
			// clears the stored revision name.
			SqlUtil.upsert(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumns, values);
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
	}


	/**
	 * update the external part information for the specified v6xid
	 * @param v6xid
	 * @param type
	 * @param externalID
	 * @param revisionName
	 * @param minorRevision
	 * @throws DBException
	 */
	public void updateV6IdSet(String v6xid, final String type, final String externalID, final String revisionName, final String minorRevision) throws DBException {
		final String[] keyColumns = new String[] { XID_COLUMN };
		final Object[] keyValues = new Object[] { v6xid };
		final String[] valueColumns = new String[] { TYPE_COLUMN, EXTERNAL_ID_COLUMN, REVISION_NAME_COLUMN, MINOR_REVISION_COLUMN };
		final Object[] values = new Object[] { type, externalID, revisionName, minorRevision };
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateV6IdSet: " + ArrayUtil.toString(false, new Object[][] { keyValues }));
			if (LOGGER.isTraceEnabled()) {
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { valueColumns, values });
			}
		}
		try {
			// Plain upsert writes nulls as well, so every one of the four columns is overwritten,
			// and a null argument clears the matching column.
			SqlUtil.upsert(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumns, values);
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
	}

	/**
	 * update the revision name for the specified v6xid
	 * @param v6xid
	 * @param v6MajorVersion
	 * @throws DBException
	 */
	public void updateV6MajorVersion(String v6xid, String v6MajorVersion) throws DBException {
		final String[] keyColumns = new String[] { XID_COLUMN };
		final Object[] keyValues = new Object[] { v6xid };
		final String[] valueColumns = new String[] { REVISION_NAME_COLUMN };
		final Object[] values = new Object[] { v6MajorVersion };
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updateV6MajorVersion: " + ArrayUtil.toString(false, new Object[][] { keyValues }));
			if (LOGGER.isTraceEnabled()) {
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { valueColumns, values });
			}
		}
		try {
			// A null v6MajorVersion clears the revision name, because upsert does not skip nulls.
			SqlUtil.upsert(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumns, values);
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
	}

	/**
	 * retrieve the V6 XID associated to a V6 external ID and revision name
	 * 
	 * @param v6ExternalID
	 *            V6 external ID of the object
	 * @param v6Rev
	 *            revision name of the object
	 * @return the V6 XID of the object, <code>null</code> if not found
	 * @throws DBException
	 */
	public String getExistingV6ExternalIDForV6Info(final String v6ExternalID, final String v6Rev) throws DBException {
		String v6xid = null;
		try {
			try (final PreparedStatement statement = dbAdapter.getConnection().
					prepareStatement("SELECT " + XID_COLUMN
					+ " FROM " + getTableName()
					+ " WHERE " + EXTERNAL_ID_COLUMN + "= ? AND " + REVISION_NAME_COLUMN + "= ?" )) {
				statement.setString(1, v6ExternalID);
				statement.setString(2, v6Rev);
				// When several rows share the external ID and revision name, only one XID is
				// returned, and which one is left to the database.
				statement.setMaxRows(1);
				if (LOGGER.isTraceEnabled())
					LOGGER.trace("getExistingV6ExternalIDForV6Info: " + v6ExternalID + "/" + v6Rev);
				try (final ResultSet resultSet = statement.executeQuery();) {
					if (resultSet.next()) {
						v6xid = resultSet.getString(1);
					}
				}
			}
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
		return v6xid;
	}


	public String getExistingV6ExternalIDForFamilyInfo(final String v6FamilyXID, final String v6VersionIndex) throws DBException {
		String v6xid = null;
		try {
			try (final PreparedStatement statement = dbAdapter.getConnection().
					prepareStatement("SELECT " + XID_COLUMN
					+ " FROM " + getTableName()
					+ " WHERE " + FAMILY_XID_COLUMN + "= ? AND " + FAMILY_INDEX_COLUMN + "= ?" )) {
				statement.setString(1, v6FamilyXID);
				// The index is bound as a string against the family index column, which relies on
				// the driver or database converting the type.
				statement.setString(2, v6VersionIndex);
				statement.setMaxRows(1);
				if (LOGGER.isTraceEnabled()){
					LOGGER.trace("getExistingV6ExternalIDForXCInfo: " + v6FamilyXID + " - " + v6VersionIndex);
				}
				try (final ResultSet resultSet = statement.executeQuery();) {
					if (resultSet.next()) {
						v6xid = resultSet.getString(1);
					}
				}
			}
		} catch (SQLException sqle) {
			throw new DBException(sqle);
		}
		return v6xid;
	}


	public void updateV6ExternalIDForFamilyInfo(final String v6ExternalID, final String v6FamilyXID, final String v6VersionIndex) throws DBException {
		final String[] keyColumns = new String[] { FAMILY_XID_COLUMN, FAMILY_INDEX_COLUMN };
		final Object[] keyValues = new Object[] { v6FamilyXID, v6VersionIndex };
		final String[] valueColumns = new String[] { XID_COLUMN };
		final Object[] values = new Object[] { v6ExternalID };
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("storeFamilyInfos: " + ArrayUtil.toString(false, new Object[][] { keyValues }));
			if (LOGGER.isTraceEnabled()) {
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { keyColumns, keyValues });
				ArrayUtil.logValues(LOGGER, Level.TRACE, new Object[][] { valueColumns, values });
			}
		}
		try {
			// This upsert is keyed by family XID and index and writes the XID column, the table's
			// primary key; with a null v6ExternalID nothing is written to that column.
			SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumns, values);
		} catch (SQLException sqle1) {
			throw new DBException(sqle1);
		}
	}

	
	public Date getV6LastModDateForXid(String externalID3DX) {
		String[] keyColumns = new String[] { XID_COLUMN };
		Object[] keyValues = new Object[] { externalID3DX };
		FastenerData[] list = dbAdapter.query(this, keyColumns, keyValues, 1);
		if (list.length == 1) {
			// v6LastModDate has already gone through getDateFromDB in getDataObject, so the
			// conversion is applied a second time here.
			return DBUtil.getDateFromDB(list[0].v6LastModDate);
		}
		return null;
	}
	
	/**
	 * check whether such family XID exists or not
	 * @param v6FamilyXID
	 * @return <code>true</code> if the ID exists
	 */
	public boolean familyIdExists(String v6FamilyXID){
		String[] keyColumns = new String[]{FAMILY_XID_COLUMN};
		Object[] keyValues = new Object[] { v6FamilyXID };
		// A limit of one row is enough to answer the existence question; a null v6FamilyXID goes
		// to the query as it is.
		FastenerData[] data = dbAdapter.query(this, keyColumns, keyValues, 1);
		if(data.length>=1){
			return true;
		}
		return false;
	}
}
