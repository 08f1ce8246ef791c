/*
 * Stores and looks up rows of the XCI_V6_PRODUCT table, which pairs an item's V6 identity (xid,
 * type, external id, family, revision) with its PDM identity (part id, revision id, revision OBID)
 * plus several modification dates and a child hash, all keyed by V6_XID. Reads go one of two ways:
 * they hand this object and parallel column/value filter arrays to adapter.query and get
 * ProductData arrays back, or they prepare SQL on adapter.getConnection() and read one column.
 * Writes build parallel key, column and value arrays and pass them to a SqlUtil upsert or remove
 * helper. Every SQLException is rethrown wrapped in a DBException. The only state held is the
 * adapter given to the constructor.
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
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table access object for the product table; it keeps no caches, so each call goes to the database
 * through the adapter.
 */
public class ProductImpl implements Product {
	private static final Logger LOG = LogManager.getLogger(ProductImpl.class);

	/**
	 * Supplies the JDBC connection for hand-built statements, the generic query for ProductData
	 * lookups, and the existence table used by the storeFamilyInfos variants.
	 */
	private final DBAdapter adapter;

	public ProductImpl(final DBAdapter adapter) {
		this.adapter = adapter;
	}

	public String getTableName() {
		return "XCI_V6_PRODUCT";
	}

	public String[] getColumnNames() {
		// Lists all eighteen columns that getDataObject reads; a column added to the table must be
		// added here, in getDataObject and in persist to round-trip.
		return new String[] { "V6_XID", "V6_TYPE", "V6_EXTERNAL_ID", "V6_FAMILY_XID", "V6_FAMILY_INDEX",
				"V6_REVISION_NAME", "V6_MINOR_REVISION", "V6_LAST_MOD_DATE",
				"PDM_TYPE", "PDM_PART_ID", "PDM_REVISION_ID", "PDM_REVISION_OBID", "PDM_LAST_MOD_DATE",
				"PDM_HAS_STATUS", "XPDM_LAST_MOD_DATE", "XPDM_CHILD_HASH",
				"V6_ID", "EFFE_LAST_MOD_DATE"
				};
	}

	/**
	 * Builds one ProductData from the result set's current row and does not advance the cursor, so
	 * callers must have called next() first.
	 */
	public ProductData getDataObject(final ResultSet resultSet) throws SQLException {
		final ProductData t = new ProductData(resultSet.getString("V6_XID"));
		t.pdmType = resultSet.getString("PDM_TYPE");
		t.pdmPartID = resultSet.getString("PDM_PART_ID");
		t.pdmRevisionID = resultSet.getString("PDM_REVISION_ID");
		t.pdmRevisionOBID = resultSet.getString("PDM_REVISION_OBID");
		t.pdmLastModDate = DBUtil.getDateFromDB(resultSet.getTimestamp("PDM_LAST_MOD_DATE"));
		// A SQL NULL in PDM_HAS_STATUS reads as false through JDBC getBoolean, so NULL and false
		// cannot be told apart here.
		t.pdmHasStatus = resultSet.getBoolean("PDM_HAS_STATUS");
		t.v6Type = resultSet.getString("V6_TYPE");
		t.v6ExternalID = resultSet.getString("V6_EXTERNAL_ID");
		t.v6FamilyXID = resultSet.getString("V6_FAMILY_XID");
		// getShort returns 0 for SQL NULL, so the wasNull check on the next line is what keeps a
		// missing index as null instead of 0; for example a NULL V6_FAMILY_INDEX gives null, while
		// a stored 0 stays 0.
		t.v6FamilyIndex = resultSet.getShort("V6_FAMILY_INDEX");
		// wasNull refers to the last column read, so it must come straight after getShort with no
		// other column read in between.
		if (resultSet.wasNull()) t.v6FamilyIndex = null;
		t.v6RevisionName = resultSet.getString("V6_REVISION_NAME");
		t.v6MinorRevision = resultSet.getString("V6_MINOR_REVISION");
		t.v6LastModDate = DBUtil.getDateFromDB(resultSet.getTimestamp("V6_LAST_MOD_DATE"));
		t.xpdmLastModDate = DBUtil.getDateFromDB(resultSet.getTimestamp("XPDM_LAST_MOD_DATE"));
		t.xpdmChildHash = resultSet.getString("XPDM_CHILD_HASH");
		t.v6ID = resultSet.getString("V6_ID");
		t.effeLastModDate = DBUtil.getDateFromDB(resultSet.getTimestamp("EFFE_LAST_MOD_DATE"));

		return t;
	}

	/**
	 * Drains the result set from its current position to the end, so it must be given a cursor
	 * that has not been advanced yet; no rows gives an empty array, not null.
	 */
	public ProductData[] getDataObjects(final ResultSet resultSet) throws SQLException {
		final List<ProductData> cachedResultSetList = new ArrayList<>();

		while (resultSet.next()) {
			cachedResultSetList.add(getDataObject(resultSet));
		}

		return cachedResultSetList.toArray(new ProductData[cachedResultSetList.size()]);
	}

	/**
	 * Writes each product as its own upsert keyed by V6_XID, in argument order; if the third of
	 * five fails, the first two have already been sent and the rest are not attempted.
	 */
	public void persist(final ProductData... products) throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		// This list and the values array below are matched by position, so a column added or moved
		// here must be added or moved at the same index in values.
		final String[] columns = new String[] { "PDM_TYPE", "PDM_PART_ID", "PDM_REVISION_ID", "PDM_REVISION_OBID",
				"PDM_LAST_MOD_DATE", "PDM_HAS_STATUS", "V6_TYPE", "V6_EXTERNAL_ID", "V6_FAMILY_XID",
				"V6_FAMILY_INDEX", "V6_REVISION_NAME", "V6_MINOR_REVISION", "V6_LAST_MOD_DATE", "XPDM_LAST_MOD_DATE",
				"XPDM_CHILD_HASH", "V6_ID", "EFFE_LAST_MOD_DATE"};
		try {
			for (final ProductData product : products) {
				final Object[] keyValues = new Object[] { product.v6XID };
				final Object[] values = new Object[] { product.pdmType, product.pdmPartID, product.pdmRevisionID,
						product.pdmRevisionOBID, product.pdmLastModDate, product.pdmHasStatus, product.v6Type,
						product.v6ExternalID, product.v6FamilyXID, product.v6FamilyIndex, product.v6RevisionName,
						product.v6MinorRevision, product.v6LastModDate, product.xpdmLastModDate, product.xpdmChildHash,
						product.v6ID, product.effeLastModDate};
				// The debug line prints only the values; the trace level adds a column-by-column
				// listing, and both are skipped unless enabled so the strings are not built.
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

	/**
	 * Runs one query per xid and returns an array aligned to the arguments, with null where no row
	 * matched; get("a", "b") with only "a" stored gives [rowA, null].
	 */
	public ProductData[] get(final String... v6xids) throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final ProductData[] result = new ProductData[v6xids.length];
		for (int i = 0; i < v6xids.length; i++) {
			final Object[] keyValues = new Object[] { v6xids[i] };
			final ProductData[] row = adapter.query(this, keyColumns, keyValues, 1);
			// Only the first returned row is kept, so if the filter matched more than one row the
			// others are dropped.
			result[i] = (row.length > 0 ? row[0] : null);
		}
		return result;
	}

	/**
	 * Asks the SQL helper for an exists statement on PDM_PART_ID and reads its first column as a
	 * boolean; a query that returns no row at all is treated as false.
	 */
	public boolean isTcItemIdExisting(final String tcItemId) throws DBException {
		final String[] keyColumns = new String[] { "PDM_PART_ID" };
		final Object[] keyValues = new Object[] { tcItemId };
		try (final PreparedStatement pstmt = SqlUtil.getExistsPreparedStatement(adapter.getConnection(),
				getTableName(), keyColumns, keyValues); 
				final ResultSet rs = pstmt.executeQuery()) {
			if (rs.next()) {
				return rs.getBoolean(1);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return false;
	}

	/**
	 * Same exists check as isTcItemIdExisting but on V6_EXTERNAL_ID; no row returned means false.
	 */
	public boolean isV6ExternalIdExisting(final String v6ExternalId) throws DBException {
		final String[] keyColumns = new String[] { "V6_EXTERNAL_ID" };
		final Object[] keyValues = new Object[] { v6ExternalId };
		try (final PreparedStatement pstmt = SqlUtil.getExistsPreparedStatement(adapter.getConnection(),
				getTableName(), keyColumns, keyValues); 
				final ResultSet rs = pstmt.executeQuery()) {
			if (rs.next()) {
				return rs.getBoolean(1);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return false;
	}

	/**
	 * Collects V6_FAMILY_INDEX for every row of the family in result-set order; an empty list
	 * means no rows matched, and a NULL index is added as 0 because getInt maps SQL NULL to 0.
	 */
	public List<Integer> getExistingV6RevisionIndex(final String familyXid) throws DBException {
		final List<Integer> list = new ArrayList<>();

		final String[] selectColumns = new String[] { "V6_FAMILY_INDEX" };
		final String[] whereColumns = new String[] { "V6_FAMILY_XID" };
		final Object[] whereValues = new Object[] { familyXid };
		if (LOG.isTraceEnabled()) {
			LOG.trace("getExistingV6RevisionIndex");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}
		try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
				getTableName(), selectColumns, whereColumns, whereValues, true); 
				final ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				final int index = rs.getInt(1);
				list.add(index);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return list;
	}

	/**
	 * Returns PDM_REVISION_ID for the row matching both xid and family xid, or null when none
	 * matches; a matching row whose revision id is NULL also returns null.
	 */
	public String getRevisionId(final String xid, final String familyXid) throws DBException {
		final String[] selectColumns = new String[] { "PDM_REVISION_ID" };
		final String[] whereColumns = new String[] { "V6_XID", "V6_FAMILY_XID" };
		final Object[] whereValues = new Object[] { xid, familyXid };
		if (LOG.isTraceEnabled()) {
			LOG.trace("getRevisionId");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}
		try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
				getTableName(), selectColumns, whereColumns, whereValues, false)) {
			// Caps the result at one row, so with several matches the one returned depends on the
			// database's row order.
			pstmt.setMaxRows(1);
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					return rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return null;
	}

	/**
	 * Finds the xid of the row with the given external id and revision name, limited to the first
	 * match; null when nothing matches.
	 */
	public String getXidForV6RevisionName(final String v6ExternalId, final String v6revisionName) throws DBException {
		final String[] selectColumns = new String[] { "V6_XID" };
		final String[] whereColumns = new String[] { "V6_EXTERNAL_ID", "V6_REVISION_NAME" };
		final Object[] whereValues = new Object[] { v6ExternalId, v6revisionName };
		if (LOG.isTraceEnabled()) {
			LOG.trace("getXidForV6RevisionName");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}
		try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
				getTableName(), selectColumns, whereColumns, whereValues, false);) {
			pstmt.setMaxRows(1);
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					return rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return null;
	}

	/**
	 * Looks up PDM_REVISION_OBID by V6_XID for each argument, returning an array aligned to the
	 * input; positions with no matching row stay null.
	 */
	public String[] getPdmObidsForV6Xids(final String... v6RevisionNames) throws DBException {
		final String[] result = new String[v6RevisionNames.length];

		final String[] selectColumns = new String[] { "PDM_REVISION_OBID" };
		final String[] whereColumns = new String[] { "V6_XID" } ;
		if (LOG.isTraceEnabled()) {
			LOG.trace("getPdmObidsForV6Xids");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, v6RevisionNames);
		}
		// A new statement is prepared and closed for every value, so N arguments cost N round
		// trips; an SQLException on any one aborts the whole call and the partial array is lost.
		for (int i = 0; i < v6RevisionNames.length; i++) {
			final Object[] whereValues = new Object[] { v6RevisionNames[i] };
			try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
					getTableName(), selectColumns, whereColumns, whereValues, false)) {
				pstmt.setMaxRows(1);
				try (final ResultSet rs = pstmt.executeQuery()) {
					if (rs.next()) {
						result[i] = rs.getString(1);
					}
				}
			} catch (SQLException e) {
				throw new DBException(e);
			}
		}
		return result;
	}

	/**
	 * Returns V6_FAMILY_INDEX for the given revision id within the family, or -1 when no row
	 * matches; a matching row with a NULL index returns 0, since getInt maps NULL to 0.
	 */
	public int getV6RevisionIndex(final String revisionId, final String familyXid) throws DBException {
		final String[] selectColumns = new String[] { "V6_FAMILY_INDEX" };
		final String[] whereColumns = new String[] { "PDM_REVISION_ID", "V6_FAMILY_XID" };
		final Object[] whereValues = new Object[] { revisionId, familyXid };
		if (LOG.isTraceEnabled()) {
			LOG.trace("getV6RevisionIndex");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}
		try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
				getTableName(), selectColumns, whereColumns, whereValues, false);) {
			pstmt.setMaxRows(1);
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					return rs.getInt(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return -1;
	}

	/**
	 * Shared writer for both storeFamilyInfosFromTc and storeFamilyInfosFromV6: upserts the family
	 * and PDM columns of one row keyed by its xid, leaving XPDM and EFFE columns out of the write.
	 */
	private void storeFamilyInfos(final String v6RevisionNameXID, final String v6ExternalId, final String v6Type,
			final String v6MinorRevision, final String v6RevisionName, final String v6FamilyXID,
			final int v6FamilyIndex, final Date v6LastModDate, final String pdmType, final String pdmPartID,
			final String pdmRevisionID, final String pdmRevisionOBID, final Date pdmLastModDate, final Boolean pdmHasStatus)
			throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final Object[] keyValues = new Object[] { v6RevisionNameXID };
		// Matched by position with the values array below; the order here differs from persist's,
		// so the two lists cannot be swapped.
		final String[] columns = new String[] { "V6_FAMILY_XID", "V6_FAMILY_INDEX", "V6_EXTERNAL_ID", "V6_TYPE",
				"V6_MINOR_REVISION", "V6_REVISION_NAME", "V6_LAST_MOD_DATE", "PDM_REVISION_OBID", "PDM_REVISION_ID",
				"PDM_TYPE", "PDM_PART_ID", "PDM_LAST_MOD_DATE", "PDM_HAS_STATUS" };
		// v6FamilyIndex is a primitive int, so it is boxed to an Integer here and never reaches
		// the upsert as null.
		final Object[] values = new Object[] { v6FamilyXID, v6FamilyIndex, v6ExternalId, v6Type, v6MinorRevision,
				v6RevisionName, v6LastModDate, pdmRevisionOBID, pdmRevisionID, pdmType, pdmPartID,
				pdmLastModDate, pdmHasStatus };
		if (LOG.isDebugEnabled()) {
			LOG.debug("storeFamilyInfos: " + ArrayUtil.toString(false, keyValues));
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

	/**
	 * Writes the row with V6_LAST_MOD_DATE passed as null, then records existence for the xid with
	 * true in the second flag position and null elsewhere.
	 */
	public void storeFamilyInfosFromTc(final String v6RevisionNameXID, final String v6ExternalId, final String v6Type,
			final String v6MinorRevision, final String v6RevisionName, final String v6FamilyXID,
			final int v6FamilyIndex, final String pdmType, final String pdmPartID, final String pdmRevisionID,
			final String pdmRevisionOBID, final Date pdmLastModDate, final Boolean pdmHasStatus) throws DBException {
		storeFamilyInfos(v6RevisionNameXID, v6ExternalId, v6Type, v6MinorRevision, v6RevisionName, v6FamilyXID,
				v6FamilyIndex,
				null, pdmType, pdmPartID, pdmRevisionID, pdmRevisionOBID, pdmLastModDate, pdmHasStatus);
		// Runs only after the row write succeeded; if storeFamilyInfos throws, no existence entry
		// is recorded.
		adapter.getExist().storeExistence(v6RevisionNameXID, true, null, null, null);
	}

	/**
	 * Writes the row including the caller's V6 modification date, then records existence with true
	 * in the third flag position, the slot the PDM variant leaves null.
	 */
	public void storeFamilyInfosFromV6(final String v6RevisionNameXID, final String v6ExternalId, final String v6Type,
			final String v6MinorRevision, final String v6RevisionName, final String v6FamilyXID, final int v6FamilyIndex,
			final Date v6LastModDate, final String pdmType, final String pdmPartID, final String pdmRevisionID,
			final String pdmRevisionOBID, final Date pdmLastModDate, final Boolean pdmHasStatus)
			throws DBException {
		storeFamilyInfos(v6RevisionNameXID, v6ExternalId, v6Type, v6MinorRevision, v6RevisionName, v6FamilyXID,
				v6FamilyIndex, v6LastModDate, pdmType, pdmPartID, pdmRevisionID, pdmRevisionOBID, pdmLastModDate, pdmHasStatus);
		adapter.getExist().storeExistence(v6RevisionNameXID, null, true, null, null);
	}

	/**
	 * Sets the four V6 identity columns on the row whose V6_XID equals the first argument; this
	 * goes through upsert, whereas persist and storeFamilyInfos use upsertIgnoreNull.
	 */
	public void updateV6IdSet(final String v6RevisionName, final String v6Type, final String v6ExternalID,
			final String v6RevisionNameOnly, final String v6Minor)
			throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final Object[] keyValues = new Object[] { v6RevisionName };
		final String[] columns = new String[] { "V6_TYPE", "V6_EXTERNAL_ID", "V6_REVISION_NAME",
				"V6_MINOR_REVISION" };
		final Object[] values = new Object[] { v6Type, v6ExternalID, v6RevisionNameOnly, v6Minor };
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateV6IdSet: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}
		try {
			SqlUtil.upsert(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Upserts only V6_REVISION_NAME for the given xid, leaving the other columns out of the write.
	 */
	public void updateV6MajorVersion(final String v6XID, final String v6RevisionName) throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final Object[] keyValues = new Object[] { v6XID };
		final String[] columns = new String[] { "V6_REVISION_NAME" };
		final Object[] values = new Object[] { v6RevisionName };
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateV6MajorVersion: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}
		try {
			SqlUtil.upsert(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Finds the xid of the first row whose PDM_REVISION_OBID equals the argument, or null; the
	 * table name is part of the SQL text and only the value is bound as a parameter.
	 */
	public String getExistingV6Xid(final String xPid) throws DBException {
		String result = null;
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				"SELECT V6_XID FROM " + getTableName() + " WHERE PDM_REVISION_OBID = ?");) {
			pstmt.setString(1, xPid);
			pstmt.setMaxRows(1);
			LOG.trace("getExistingV6Xid query: {}", xPid);
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	/**
	 * Same lookup by PDM_REVISION_OBID as getExistingV6Xid, returning V6_FAMILY_XID from the first
	 * match or null.
	 */
	public String getExistingV6FamilyId(final String xPid) throws DBException {
		String result = null;
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				"SELECT V6_FAMILY_XID FROM " + getTableName() + " WHERE PDM_REVISION_OBID= ?");) {
			pstmt.setString(1, xPid);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6FamilyId: " + xPid);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	/**
	 * Same lookup by PDM_REVISION_OBID, returning V6_REVISION_NAME from the first match or null.
	 */
	public String getExistingV6RevisionName(final String xPid) throws DBException {
		String result = null;
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				"SELECT V6_REVISION_NAME FROM " + getTableName() + " WHERE PDM_REVISION_OBID= ?");) {
			pstmt.setString(1, xPid);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6FamilyId: " + xPid);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	@Override
	public ProductData[] getByItemRevOBID(final String... itemRevOBIDs) {
		final ProductData[] result = new ProductData[itemRevOBIDs.length];
		final String[] columns = new String[] { "PDM_REVISION_OBID" };
		for (int i = 0; i < itemRevOBIDs.length; i++) {
			final Object[] values = new Object[] { itemRevOBIDs[i] };
			final ProductData[] row = adapter.query(this, columns, values, 1);
			if (row.length > 0) {
				result[i] = row[0];
			}
		}
		return result;
	}

	/**
	 * Finds the xid by external id and revision name with hand-written SQL, capped at one row;
	 * null when nothing matches.
	 */
	public String getExistingV6XidForV6Info(final String v6ExternalID, final String v6RevisionNameOnly)
			throws DBException {
		String result = null;
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				"SELECT V6_XID FROM " + getTableName() + " WHERE V6_EXTERNAL_ID= ? AND V6_REVISION_NAME= ?");) {
			pstmt.setString(1, v6ExternalID);
			pstmt.setString(2, v6RevisionNameOnly);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForV6Info: " + v6ExternalID + "/" + v6RevisionNameOnly);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	/**
	 * Finds the xid by external id and family index; the index arrives as a String and is bound
	 * with setString, so any conversion to the column's type is left to the driver and database.
	 */
	public String getExistingV6XidForV6NameAndRevisionIndex(final String v6ExternalID, final String v6FamilyIndex)
			throws DBException {
		String result = null;
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				"SELECT V6_XID FROM " + getTableName() + " WHERE V6_EXTERNAL_ID= ? AND V6_FAMILY_INDEX= ?");) {
			pstmt.setString(1, v6ExternalID);
			pstmt.setString(2, v6FamilyIndex);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6XidForV6NameAndRevisionIndex: " + v6ExternalID + "/" + v6FamilyIndex);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	/**
	 * Finds the xid by family xid and family index, both bound as strings, first match only; null
	 * when nothing matches.
	 */
	public String getExistingV6XidForFamilyInfo(final String xFamilyId, final String xRevisionIndex) throws DBException {
		String result = null;
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
				"SELECT V6_XID FROM " + getTableName()
						+ " WHERE V6_FAMILY_XID= ? AND V6_FAMILY_INDEX= ?");) {
			pstmt.setString(1, xFamilyId);
			pstmt.setString(2, xRevisionIndex);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForXCInfo: " + xFamilyId + " - " + xRevisionIndex);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	/**
	 * Reads the whole row through adapter.query and returns its PDM_REVISION_OBID, or null when
	 * the xid has no row.
	 */
	public String getPdmObidForXid(final String v6RevisionNameXID) {
		final String[] columns = new String[] { "V6_XID" };
		final Object[] values = new Object[] { v6RevisionNameXID };
		final ProductData[] row = adapter.query(this, columns, values, 1);
		if (row.length >= 1) {
			return row[0].pdmRevisionOBID;
		}
		return null;
	}

	/**
	 * True as soon as the query returns at least one row for the family xid; it fetches a full
	 * ProductData just to test presence.
	 */
	public boolean familyIdExists(final String v6FamilyXID) {
		final String[] columns = new String[] { "V6_FAMILY_XID" };
		final Object[] values = new Object[] { v6FamilyXID };
		final ProductData[] row = adapter.query(this, columns, values, 1);
		if (row.length >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * The argument is bound unchanged to both LIKE placeholders, so the caller supplies any
	 * wildcards, e.g. "AB%" matches rows whose external id or part id starts with AB; DISTINCT
	 * makes each xid appear once.
	 */
	public String[] getXidsForIdSearch(final String xidString) {
		try (final PreparedStatement pstmt = adapter
				.getConnection()
				.prepareStatement(
						"SELECT DISTINCT V6_XID FROM " + getTableName()
								+ " WHERE V6_EXTERNAL_ID like ? OR PDM_PART_ID like ?");) {
			pstmt.setString(1, xidString);
			pstmt.setString(2, xidString);
			try (final ResultSet rs = pstmt.executeQuery()) {
				final List<String> list = new ArrayList<>();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
				return list.toArray(new String[list.size()]);
			}
		} catch (SQLException e) {
			// The method has no throws clause, so this compiling means DBException is an unchecked
			// exception.
			throw new DBException(e);
		}
	}

	/**
	 * Returns the XPDM modification date of the xid's row, run once more through
	 * DBUtil.getDateFromDB, or null when the query returns no row or more than one.
	 */
	public Date getXpdmLastModDateForXid(final String v6RevisionNameXID) {
		final String[] columns = new String[] { "V6_XID" };
		final Object[] values = new Object[] { v6RevisionNameXID };
		final ProductData[] row = adapter.query(this, columns, values, 1);
		if (row.length == 1 && row[0] != null) {
			return DBUtil.getDateFromDB(row[0].xpdmLastModDate);
		}
		return null;
	}

	/**
	 * Upserts only XPDM_LAST_MOD_DATE for the xid; the timestamp-style updaters below follow the
	 * same single-column pattern.
	 */
	public void updateXpdmLastModDate(final String v6RevisionNameXID, final Date xpdmLastModDate)
			throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final Object[] keyValues = new Object[] { v6RevisionNameXID };
		final String[] columns = new String[] { "XPDM_LAST_MOD_DATE" };
		final Object[] values = new Object[] { xpdmLastModDate };
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateXpdmLastModDate: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}
		try {
			SqlUtil.upsert(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Returns V6_EXTERNAL_ID from the xid's row; the exact-length check means anything but one
	 * returned row gives null.
	 */
	public String getV6ExternalIdFor(final String v6RevisionNameXID) {
		final String[] columns = new String[] { "V6_XID" };
		final Object[] values = new Object[] { v6RevisionNameXID };
		final ProductData[] row = adapter.query(this, columns, values, 1);
		if (row.length == 1) {
			return row[0].v6ExternalID;
		}
		return null;
	}

	/**
	 * Returns PDM_PART_ID from the xid's row, or null unless exactly one row came back.
	 */
	public String getPdmIdForXid(final String v6RevisionNameXID) {
		final String[] columns = new String[] { "V6_XID" };
		final Object[] values = new Object[] { v6RevisionNameXID };
		final ProductData[] row = adapter.query(this, columns, values, 1);
		if (row.length == 1) {
			return row[0].pdmPartID;
		}
		return null;
	}

	/**
	 * Returns every row of the family as ProductData, passing null where the single-row lookups
	 * pass 1; no match gives whatever array adapter.query returns.
	 */
	public ProductData[] getByV6FamilyXid(final String v6FamilyXID) {
		final String[] columns = new String[] { "V6_FAMILY_XID" };
		final Object[] values = new Object[] { v6FamilyXID };
		return adapter.query(this, columns, values, null);
	}

	@Override
	public ProductData[] getByPdmPartIdRevision(final String pdmPartID, final String pdmRevisionID) {
		final String[] columns = new String[] { "PDM_PART_ID", "PDM_REVISION_ID" };
		final Object[] values = new Object[] { pdmPartID, pdmRevisionID };
		return adapter.query(this, columns, values, null);
	}

	@Override
	public ProductData[] getByV6TypeNameRevision(final String v6Type, final String v6ID, final String v6RevisionName) {
		final String[] columns = new String[] { "V6_TYPE", "V6_ID", "V6_REVISION_NAME" };
		final Object[] values = new Object[] { v6Type, v6ID, v6RevisionName };
		return adapter.query(this, columns, values, null);
	}

	@Override
	public ProductData[] getByItemRevObidV6TypeNameRevision(final String pdmRevisionOBID, final String v6Type, final String v6ID, final String v6RevisionName) {
		final String[] columns = new String[] { "PDM_REVISION_OBID", "V6_TYPE", "V6_ID", "V6_REVISION_NAME" };
		final Object[] values = new Object[] { pdmRevisionOBID, v6Type, v6ID, v6RevisionName };
		return adapter.query(this, columns, values, null);
	}

	@Override
	public ProductData[] getByPdmPartIdRevisionV6TypeNameRevision(final String pdmPartID, final String pdmRevisionID, final String v6Type, final String v6ID, final String v6RevisionName) {
		final String[] columns = new String[] { "PDM_PART_ID", "PDM_REVISION_ID", "V6_TYPE", "V6_ID", "V6_REVISION_NAME" };
		final Object[] values = new Object[] { pdmPartID, pdmRevisionID, v6Type, v6ID, v6RevisionName };
		return adapter.query(this, columns, values, null);
	}

	/**
	 * Moves a row to a new V6_XID by copying the listed fields into a new ProductData, persisting
	 * it and then deleting the old key; if the old xid has no row nothing happens.
	 */
	public void updateV6ExternalID(final String oldV6RevisionNameXID, final String newV6RevisionNameXID) {
		// get with one argument returns a one-element array, so old[0] is the row or null.
		final ProductData[] old = get(oldV6RevisionNameXID);
		if (old[0] != null) {
			final ProductData t = new ProductData(newV6RevisionNameXID);
			t.v6Type = old[0].v6Type;
			t.v6ExternalID = old[0].v6ExternalID;
			t.v6FamilyXID = old[0].v6FamilyXID;
			t.v6FamilyIndex = old[0].v6FamilyIndex;
			t.v6RevisionName = old[0].v6RevisionName;
			t.v6MinorRevision = old[0].v6MinorRevision;
			t.v6LastModDate = old[0].v6LastModDate;
			t.pdmType = old[0].pdmType;
			t.pdmPartID = old[0].pdmPartID;
			t.pdmRevisionID = old[0].pdmRevisionID;
			t.pdmRevisionOBID = old[0].pdmRevisionOBID;
			t.pdmLastModDate = old[0].pdmLastModDate;
			t.pdmHasStatus = old[0].pdmHasStatus;
			t.xpdmLastModDate = old[0].xpdmLastModDate;
			t.xpdmChildHash = old[0].xpdmChildHash;
			t.v6ID = old[0].v6ID;
			// Persist runs before the delete, so if the write fails the old row is still in place;
			// if the delete fails both rows exist.
			persist(t);
			try {
				SqlUtil.remove(adapter.getConnection(), getTableName(), new String[] { "V6_XID" },
						new Object[] { oldV6RevisionNameXID });
			} catch (SQLException e) {
				throw new DBException(e);
			}
		}
	}

	/**
	 * Returns XPDM_CHILD_HASH for the xid, or null unless exactly one non-null row came back.
	 */
	public String getXpdmChildHashForXid(final String v6RevisionNameXID) {
		final String[] columns = new String[] { "V6_XID" };
		final Object[] values = new Object[] { v6RevisionNameXID };
		final ProductData[] row = adapter.query(this, columns, values, 1);
		if (row.length == 1 && row[0] != null) {
			return row[0].xpdmChildHash;
		}
		return null;
	}

	/**
	 * Upserts only XPDM_CHILD_HASH for the xid.
	 */
	public void updateXpdmChildHash(final String v6RevisionNameXID, final String xpdmChildHash)
			throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final Object[] keyValues = new Object[] { v6RevisionNameXID };
		final String[] columns = new String[] { "XPDM_CHILD_HASH" };
		final Object[] values = new Object[] { xpdmChildHash };
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateXpdmChildHash: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}
		try {
			SqlUtil.upsert(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Upserts only EFFE_LAST_MOD_DATE for the xid.
	 */
	public void updateEffeLastModDate(final String v6RevisionNameXID, final Date effeLastModDate)
			throws DBException {
		final String[] keyColumns = new String[] { "V6_XID" };
		final Object[] keyValues = new Object[] { v6RevisionNameXID };
		final String[] columns = new String[] { "EFFE_LAST_MOD_DATE" };
		final Object[] values = new Object[] { effeLastModDate };
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateEffeLastModDate: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}
		try {
			SqlUtil.upsert(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Collects distinct, non-empty part ids for a family in first-seen order; rows "P1", "", "P1",
	 * "P2" give ["P1", "P2"].
	 */
	public String[] getPdmIdForFamilyId(final String xFamilyId) {
		final List<String> list = new ArrayList<>();
		final String[] selectColumns = new String[] { "PDM_PART_ID" };
		final String[] whereColumns = new String[] { "V6_FAMILY_XID" };
		final Object[] whereValues = new Object[] { xFamilyId };
		if (LOG.isTraceEnabled()) {
			LOG.trace("getPdmIdForFamilyId");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}
		try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
				getTableName(), selectColumns, whereColumns, whereValues, true);
				final ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				final String partId = rs.getString(1);
				// The duplicate check scans the list each time, so cost grows with the square of
				// the distinct ids; null and empty part ids are dropped.
				if (!StringUtil.isNullOrEmpty(partId) && !list.contains(partId)) {
					list.add(partId);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Same distinct, non-empty part-id collection as getPdmIdForFamilyId, filtered on
	 * V6_EXTERNAL_ID instead.
	 */
	public String[] getPdmIdForV6PartId(final String v6ExternalID) {
		final List<String> list = new ArrayList<>();
		final String[] selectColumns = new String[] { "PDM_PART_ID" };
		final String[] whereColumns = new String[] { "V6_EXTERNAL_ID" };
		final Object[] whereValues = new Object[] { v6ExternalID };
		if (LOG.isTraceEnabled()) {
			LOG.trace("getPdmIdForV6PartId");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}
		try (final PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(),
				getTableName(), selectColumns, whereColumns, whereValues, true);
				final ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				final String partId = rs.getString(1);
				if (!StringUtil.isNullOrEmpty(partId) && !list.contains(partId)) {
					list.add(partId);
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return list.toArray(new String[list.size()]);
	}

	// result[0]: column names, result[1]: all matching rows as string arrays
	public Object[] findProductString(final String string) {
		// Both slots are filled only on success; an SQLException escapes as a DBException and no
		// partial result is returned.
		final Object[] result = new Object[2];
		try (final PreparedStatement pstmt = adapter.getConnection().prepareStatement(
						"SELECT * FROM " + getTableName() + " WHERE (V6_XID LIKE ? "
						+ "OR V6_EXTERNAL_ID LIKE ? "
						+ "OR V6_FAMILY_XID LIKE ? "
						+ "OR PDM_PART_ID LIKE ? "
						+ "OR PDM_REVISION_OBID LIKE ? "
						+ "OR V6_ID LIKE ?"
						+ ")");) {
			// The same pattern is bound to all six LIKE placeholders, so a row matches if any of
			// the six columns matches it.
			pstmt.setString(1, string);
			pstmt.setString(2, string);
			pstmt.setString(3, string);
			pstmt.setString(4, string);
			pstmt.setString(5, string);
			pstmt.setString(6, string);
			if (LOG.isTraceEnabled()) {
				LOG.trace("findProductString: " + string);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				final ResultSetMetaData metaData = rs.getMetaData();
				final int columnCount = metaData.getColumnCount();
				final String[] columnNames = new String[columnCount];
				// Column names are read from the result metadata, so they follow the database's
				// SELECT * order rather than getColumnNames.
				result[0] = columnNames;
				for (int i = 1; i <= columnCount; i++) {
					// JDBC column indexes start at 1, hence i - 1 for the zero-based array.
					columnNames[i - 1] = metaData.getColumnName(i);
				}
				List<String[]> list = new ArrayList<>();
				while (rs.next()) {
					String[] row = new String[columnCount];
					for (int i = 1; i <= columnCount; i++) {
						row[i - 1] = rs.getString(i);
					}
					list.add(row);
				}
				// With no matching rows this holds an empty array while result[0] still carries
				// the column names.
				result[1] = list.toArray(new String[list.size()][]);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	@Override
	public void remove(final String revisionXID) {
		try {
			SqlUtil.remove(adapter.getConnection(), getTableName(), new String[] { "V6_XID" }, new Object[] { revisionXID });
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}
}
