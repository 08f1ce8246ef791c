/*
 * Maps rows of the XCI_V6_PRODUCT_INSTANCE table, one row per relation keyed by V6_RELATION_XID,
 * to and from ProductInstanceData objects that link PDM parent/child parts and revisions with V6
 * family IDs, indexes and order IDs. Reads either build full data objects through getDataObject,
 * which the adapter's generic query calls back into, or run hand-built prepared statements that
 * return only the XID or relation ID column. Writes go through SqlUtil upsert and remove helpers
 * on the adapter's shared connection. The two storeRelationInfo entry points also record the XID
 * in the adapter's existence table right after the row is written. Each SQLException is rethrown
 * as DBException, so callers see one exception type.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state besides the adapter, so all data lives in the database and each call works on the
 * adapter's current connection.
 */
public class ProductInstanceImpl implements ProductInstance {
	private static final Logger LOG = LogManager.getLogger(ProductInstanceImpl.class);

	/**
	 * Supplies the connection, the generic query that calls back into getDataObject, and the
	 * existence table used by the store and lookup methods.
	 */
	private final DBAdapter adapter;
	
	public ProductInstanceImpl(final DBAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public String getTableName() {
		return "XCI_V6_PRODUCT_INSTANCE";
	}

	/**
	 * Lists every column that getDataObject reads, so a column added to the table must be added
	 * here, in getDataObject and in persist to round-trip.
	 */
	@Override
	public String[] getColumnNames() {
		return new String[]{"V6_RELATION_XID", "V6_TYPE", "V6_PARENT_FAMILY_ID", "V6_PARENT_FAMILY_INDEX", "V6_EXTERNAL_ID", "V6_LAST_MOD_DATE", "PDM_CHILD_PART_ID", "PDM_CHILD_REVISION_ID", "PDM_CHILD_REVISION_OBID", "PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_PARENT_REVISION_OBID", "PDM_RELATION_ID", "PDM_RELATION_STABLE_OBID", "V6_CHILD_FAMILY_ID", "V6_CHILD_FAMILY_INDEX", "V6_RELATION_ORDER_ID", "V6_RELATION_ID", "V6_EFFE_XML_HASH"};
	}

	@Override
	public ProductInstanceData getDataObject(final ResultSet rs) throws SQLException {
		// The XID goes to the constructor; all other fields are assigned one by one by column
		// name, so the column order here does not matter.
		final ProductInstanceData result = new ProductInstanceData(rs.getString("V6_RELATION_XID"));
		result.pdmChildPartID = rs.getString("PDM_CHILD_PART_ID");
		result.pdmChildRevisionID = rs.getString("PDM_CHILD_REVISION_ID");
		result.pdmChildRevisionOBID = rs.getString("PDM_CHILD_REVISION_OBID");
		result.pdmParentPartID = rs.getString("PDM_PARENT_PART_ID");
		result.pdmParentRevisionID = rs.getString("PDM_PARENT_REVISION_ID");
		result.pdmParentRevisionOBID = rs.getString("PDM_PARENT_REVISION_OBID");
		result.pdmRelationID = rs.getString("PDM_RELATION_ID");
		result.pdmRelationStableOBID = rs.getString("PDM_RELATION_STABLE_OBID");
		result.v6Type = rs.getString("V6_TYPE");
		result.v6ExternalID = rs.getString("V6_EXTERNAL_ID");
		// ResultSet.getShort returns 0 for a SQL NULL, so wasNull is checked at once; without it a
		// NULL index would read back as 0, indistinguishable from a real index 0.
		result.v6ParentFamilyIndex = rs.getShort("V6_PARENT_FAMILY_INDEX");
		if(rs.wasNull()) {
			result.v6ParentFamilyIndex = null;
		}
		result.v6ParentFamilyID = rs.getString("V6_PARENT_FAMILY_ID");
		// The timestamp is converted by DBUtil rather than stored as a raw java.sql.Timestamp.
		result.v6LastModDate = DBUtil.getDateFromDB(rs.getTimestamp("V6_LAST_MOD_DATE"));
		// Same NULL handling as the parent index: a NULL V6_CHILD_FAMILY_INDEX becomes a null
		// Short instead of 0.
		result.v6ChildFamilyIndex = rs.getShort("V6_CHILD_FAMILY_INDEX");
		if(rs.wasNull()) {
			result.v6ChildFamilyIndex = null;
		}
		result.v6ChildFamilyID = rs.getString("V6_CHILD_FAMILY_ID");
		result.v6OrderId = rs.getString("V6_RELATION_ORDER_ID");
		result.v6ID = rs.getString("V6_RELATION_ID");
		result.v6EffeXmlHash = rs.getString("V6_EFFE_XML_HASH");
		return result;
	}

	/**
	 * Advances the cursor itself, so the caller must pass a result set positioned before the first
	 * row; an empty result set gives an empty array, never null.
	 */
	@Override
	public ProductInstanceData[] getDataObjects(final ResultSet rs) throws SQLException {
		final List<ProductInstanceData> result = new ArrayList<>();
		while(rs.next()) {
			result.add(getDataObject(rs));
		}
		return result.toArray(new ProductInstanceData[0]);
	}

	@Override
	public void persist(final ProductInstanceData... newDataSets) throws DBException {
		// The value arrays built per data set must keep exactly this column order: the upsert
		// pairs columns and values by position, so a swapped entry writes a value into the wrong
		// column.
		final String[] keyAttributesColumns = new String[]{"V6_RELATION_XID"};
		final String[] nonKeyAttributesColumns = new String[]{"PDM_CHILD_PART_ID", "PDM_CHILD_REVISION_ID", "PDM_CHILD_REVISION_OBID", "PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_PARENT_REVISION_OBID", "PDM_RELATION_ID", "PDM_RELATION_STABLE_OBID", "V6_TYPE", "V6_EXTERNAL_ID", "V6_PARENT_FAMILY_ID", "V6_PARENT_FAMILY_INDEX", "V6_LAST_MOD_DATE", "V6_CHILD_FAMILY_ID", "V6_CHILD_FAMILY_INDEX", "V6_RELATION_ORDER_ID", "V6_RELATION_ID", "V6_EFFE_XML_HASH"};
		try {
			// Each data set is upserted on its own; an SQLException on one stops the loop, and the
			// sets already written before it stay written.
			for(ProductInstanceData newDataSet : newDataSets) {
				final Object[] keyAttributesValues = new Object[]{newDataSet.v6XID};
				final Object[] nonKeyAttributesValues = new Object[]{
						newDataSet.pdmChildPartID,
						newDataSet.pdmChildRevisionID,
						newDataSet.pdmChildRevisionOBID,
						newDataSet.pdmParentPartID,
						newDataSet.pdmParentRevisionID,
						newDataSet.pdmParentRevisionOBID,
						newDataSet.pdmRelationID,
						newDataSet.pdmRelationStableOBID,
						newDataSet.v6Type,
						newDataSet.v6ExternalID,
						newDataSet.v6ParentFamilyID,
						newDataSet.v6ParentFamilyIndex,
						newDataSet.v6LastModDate,
						newDataSet.v6ChildFamilyID,
						newDataSet.v6ChildFamilyIndex,
						newDataSet.v6OrderId,
						newDataSet.v6ID,
						newDataSet.v6EffeXmlHash};
				// The value string is only built when debug is on, which keeps the concatenation
				// cost off the normal path.
				if(LOG.isDebugEnabled()) {
					LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, nonKeyAttributesValues));
					if(LOG.isTraceEnabled()) {
						ArrayUtil.logValues(LOG, Level.TRACE, nonKeyAttributesColumns, nonKeyAttributesValues);
					}
				}
				// Keyed on V6_RELATION_XID alone, so persisting a data set whose XID already
				// exists updates that row instead of adding a second one.
				SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyAttributesColumns, keyAttributesValues, nonKeyAttributesColumns, nonKeyAttributesValues);
			}
		}
		catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Returns an array parallel to queryKeys: element i holds the row for queryKeys[i], or null if
	 * none exists, so callers can index the result by the key position.
	 */
	@Override
	public ProductInstanceData[] get(final String... queryKeys) throws DBException {
		final String[] columns = new String[]{"V6_RELATION_XID"};
		final ProductInstanceData[] result = new ProductInstanceData[queryKeys.length];
		for(int i=0; i<queryKeys.length; i++) {
			final Object[] values = new Object[]{queryKeys[i]};
			// Runs one query per key with a row limit of 1, so n keys cost n round trips.
			final ProductInstanceData[] subResult = adapter.query(this, columns, values, 1);
			result[i] = subResult.length > 0 ? subResult[0] : null;
		}
		return result;
	}

	@Override
	public ProductInstanceData[] getByParentInfo(final String v6ParentFamilyID, final Short v6ParentFamilyIndex, final String pdmParentPartID,
			final String pdmParentRevisionID, final String pdmParentRevisionOBID) {
		// All five parent columns take part in the match, including the index as a Short; the
		// adapter query gets no row limit, so every matching child relation is returned.
		final String[] columns = new String[]{"V6_PARENT_FAMILY_ID", "V6_PARENT_FAMILY_INDEX", "PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_PARENT_REVISION_OBID"};
		final Object[] values = new Object[]{v6ParentFamilyID, v6ParentFamilyIndex, pdmParentPartID, pdmParentRevisionID, pdmParentRevisionOBID};
		return adapter.query(this, columns, values, null);
	}

	@Override
	public ProductInstanceData[] getByChildInfo(final String v6ChildFamilyID, final Short v6ChildFamilyIndex, final String pdmChildPartID,
			final String pdmChildRevisionID, final String pdmChildRevisionOBID) {
		// Mirror of getByParentInfo on the child side, returning every relation that points at the
		// given child.
		final String[] columns = new String[]{"V6_CHILD_FAMILY_ID", "V6_CHILD_FAMILY_INDEX", "PDM_CHILD_PART_ID", "PDM_CHILD_REVISION_ID", "PDM_CHILD_REVISION_OBID"};
		final Object[] values = new Object[]{v6ChildFamilyID, v6ChildFamilyIndex, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID};
		return adapter.query(this, columns, values, null);
	}

	@Override
	public void storeRelationInfoFromV6(final String pdmParentPartID,
		                                final String pdmParentRevisionID,
			                            final String pdmParentRevisionOBID,
		                                final String pdmChildPartID,
		                                final String pdmChildRevisionID,
			                            final String pdmChildRevisionOBID,
		                                final String pdmRelationID,
			                            final String pdmRelationStableOBID,
		                                final String v6ChildRelationXID,
		                                final String v6LastModDate,
			                            final String v6ParentFamilyID,
		                                final int v6ParentFamilyIndex,
		                                final String v6Type,
		                                final String v6ExternalID,
		                                final String v6ChildFamilyID,
		                                final int v6ChildFamilyIndex,
		                                final String v6OrderId) throws DBException {
		// The date arrives as a string and is parsed with DateUtil before the upsert; the row is
		// written first and the existence flag second, so the existence entry is only stored when
		// the upsert did not throw.
		storeProductInstance(v6ChildRelationXID, pdmParentPartID, pdmParentRevisionID, pdmParentRevisionOBID, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID, pdmRelationID, pdmRelationStableOBID, new DateUtil().parseDate(v6LastModDate), v6ParentFamilyID, v6ParentFamilyIndex, v6Type, v6ExternalID, v6ChildFamilyID, v6ChildFamilyIndex, v6OrderId);
		// Marks the XID in the existence table with the flag in the third position, unlike
		// storeRelationInfoFromTc, which sets the first position.
		adapter.getExist().storeExistence(v6ChildRelationXID, null, true, null, null);
	}

	@Override
	public void storeRelationInfoFromTc(String parentPartID,
		                                String parentRevisionID,
		                                String parentRevisionOBID,
		                                String childPartID,
		                                String childRevisionID,
		                                String childRevisionOBID,
		                                String pdmRelationID,
		                                String pdmRelationStableOBID,
		                                String relationXID,
		                                String parentFamilyID,
		                                int parentIndex,
		                                String childFamilyID,
		                                String childOrder,
		                                int instanceTypeIndex) throws DBException {
		// Passes null for the last-modified date, type and order ID; the same shared writer is
		// used as for the V6 path.
		storeProductInstance(relationXID, parentPartID, parentRevisionID, parentRevisionOBID, childPartID, childRevisionID, childRevisionOBID, pdmRelationID, pdmRelationStableOBID, null, parentFamilyID, parentIndex, null, childFamilyID, childOrder, instanceTypeIndex, null);
		// Records existence with the flag in the first position, the counterpart to the third
		// position used by storeRelationInfoFromV6.
		adapter.getExist().storeExistence(relationXID, true, null, null, null);
	}
	
	/**
	 * Shared writer behind both storeRelationInfo methods; the int indexes are boxed into the
	 * value array, so these two columns always receive a number, never null.
	 */
	private void storeProductInstance(final String v6ChildRelationXID,
		                              final String pdmParentPartID,
		                              final String pdmParentRevisionID,
		                              final String pdmParentRevisionOBID,
		                              final String pdmChildPartID,
		                              final String pdmChildRevisionID,
		                              final String pdmChildRevisionOBID,
		                              final String pdmRelationID,
		                              final String pdmRelationStableOBID,
		                              final Date v6LastModDate,
		                              final String v6ParentFamilyID,
		                              final int v6ParentFamilyIndex,
		                              final String v6Type,
		                              final String v6ExternalID,
		                              final String v6ChildFamilyID,
		                              final int v6ChildFamilyIndex,
		                              final String v6OrderId) throws DBException {
		final String[] keyAttributesColumns = new String[]{"V6_RELATION_XID"};
		final Object[] keyAttributesValues = new Object[]{v6ChildRelationXID};
		// Column order here differs from persist, but columns and values are paired by position,
		// so each array only has to match its partner in this method.
		final String[] nonKeyAttributesColumns = new String[]{"PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_RELATION_ID", "PDM_RELATION_STABLE_OBID", "PDM_PARENT_REVISION_OBID", "PDM_CHILD_PART_ID", "PDM_CHILD_REVISION_ID", "PDM_CHILD_REVISION_OBID", "V6_PARENT_FAMILY_ID", "V6_PARENT_FAMILY_INDEX", "V6_LAST_MOD_DATE", "V6_TYPE", "V6_EXTERNAL_ID", "V6_CHILD_FAMILY_ID", "V6_CHILD_FAMILY_INDEX", "V6_RELATION_ORDER_ID"};
		final Object[] nonKeyAttributesValues = new Object[]{pdmParentPartID, pdmParentRevisionID, pdmRelationID, pdmRelationStableOBID, pdmParentRevisionOBID, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID, v6ParentFamilyID, v6ParentFamilyIndex, v6LastModDate, v6Type, v6ExternalID, v6ChildFamilyID, v6ChildFamilyIndex, v6OrderId};
		// Only the key is logged at debug level; all column values appear only at trace level.
		if(LOG.isDebugEnabled()) {
			LOG.debug("storeProductInstance: " + ArrayUtil.toString(false, keyAttributesValues));
			if(LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyAttributesColumns, keyAttributesValues);
				ArrayUtil.logValues(LOG, Level.TRACE, nonKeyAttributesColumns, nonKeyAttributesValues);
			}
		}
		try {
			// Upserts on V6_RELATION_XID, so storing the same relation twice updates the existing
			// row.
			SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyAttributesColumns, keyAttributesValues, nonKeyAttributesColumns, nonKeyAttributesValues);
		}
		catch (SQLException e) {
			throw new DBException(e);
		}
	}
	
	/**
	 * Builds a WHERE clause that matches parent part and revision, then keeps only XIDs that
	 * appear in the existence table's V6-owned subselect, so relations recorded only from the PDM
	 * side are left out.
	 */
	@Override
	public ProductInstanceData[] getCreatedV6ChildrenByParent(final String pdmParentPartId, final String pdmParentRevisionId) {
		return adapter.query(this, SqlUtil.where(SqlUtil.and(SqlUtil.equal("PDM_PARENT_PART_ID", pdmParentPartId), SqlUtil.equal("PDM_PARENT_REVISION_ID", pdmParentRevisionId), SqlUtil.inSql("V6_RELATION_XID", adapter.getExist().getSelectV6OwnedStatement()))), null);
	}

	/**
	 * Deletes every row whose parent part, parent revision and relation ID all match; nothing is
	 * thrown when no row matches.
	 */
	@Override
	public void removeInstance(final String parentPartId, final String parentRevisionId, final String relationId) throws DBException {
		final String[] columns = new String[]{"PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_RELATION_ID"};
		final Object[] values = new Object[]{parentPartId, parentRevisionId, relationId};
		if(LOG.isDebugEnabled()) {
			LOG.debug("removeInstance: " + ArrayUtil.toString(false, values));
		}
		try {
			SqlUtil.remove(adapter.getConnection(), getTableName(), columns, values);
		}
		catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Collects the XID of every relation between the given parent revision and child revision;
	 * returns an empty list when none match.
	 */
	@Override
	public List<String> getV6ProductInstanceIds(final String pdmParentPartId, final String pdmParentRevisionId, final String pdmChildPartId, final String pdmChildRevisionId) throws DBException {
		final List<String> result = new ArrayList<String>();
		final String[] outputColumns = new String[]{"V6_RELATION_XID"};
		final String[] conditionColumns = new String[]{"PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_CHILD_PART_ID", "PDM_CHILD_REVISION_ID"};
		final Object[] conditionValues = new Object[]{pdmParentPartId, pdmParentRevisionId, pdmChildPartId, pdmChildRevisionId};
		if(LOG.isTraceEnabled()) {
			LOG.trace("getV6ProductInstanceIds");
			ArrayUtil.logValues(LOG, Level.TRACE, conditionColumns, conditionValues);
		}
		// Both the statement and the result set are closed by try-with-resources, even when
		// reading a row throws.
		try (PreparedStatement st = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), outputColumns, conditionColumns, conditionValues, false)) {
			try (ResultSet rs = st.executeQuery()) {
				while(rs.next()) {
					result.add(rs.getString(1));
				}
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	/**
	 * Adds the relation ID to the four part and revision conditions to narrow the result to one
	 * relation.
	 */
	@Override
	public String getV6ProductInstanceId(String pdmParentPartId, String pdmParentRevisionId, String pdmChildPartId, String pdmChildRevisionId, String pdmRelationID) throws DBException {
		final String[] outputColumns = new String[]{"V6_RELATION_XID"};
		final String[] conditionColumns = new String[]{"PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_CHILD_PART_ID", "PDM_CHILD_REVISION_ID", "PDM_RELATION_ID"};
		final Object[] conditionValues = new Object[]{pdmParentPartId, pdmParentRevisionId, pdmChildPartId, pdmChildRevisionId, pdmRelationID};
		if(LOG.isTraceEnabled()) {
			LOG.trace("getV6ProductInstanceId");
			ArrayUtil.logValues(LOG, Level.TRACE, conditionColumns, conditionValues);
		}
		try (PreparedStatement st = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), outputColumns, conditionColumns, conditionValues, false)) {
			// Only the first row is fetched; the query has no ORDER BY, so with several matches
			// any one of them may be returned.
			st.setMaxRows(1);
			try (ResultSet rs = st.executeQuery()) {
				if(rs.next()) {
					return rs.getString(1);
				}
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
		// Reached only when no row matched; null means that no relation with these values is
		// stored.
		return null;
	}
	
	/**
	 * Looks up a relation by parent part, parent revision and relation ID alone, without child
	 * information, returning the first match or null.
	 */
	@Override
	public String getV6ProductInstanceId(final String pdmParentPartId, final String pdmParentRevisionId, final String pdmRelationId) throws DBException {
		final String[] outputColumns = new String[]{"V6_RELATION_XID"};
		final String[] conditionColumns = new String[]{"PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_RELATION_ID"};
		final Object[] conditionValues = new Object[]{pdmParentPartId, pdmParentRevisionId, pdmRelationId};
		if(LOG.isTraceEnabled()) {
			LOG.trace("getV6ProductInstanceId");
			ArrayUtil.logValues(LOG, Level.TRACE, conditionColumns, conditionValues);
		}
		try (PreparedStatement st = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), outputColumns, conditionColumns, conditionValues, false)) {
			st.setMaxRows(1);
			try (ResultSet rs = st.executeQuery()) {
				if(rs.next()) {
					return rs.getString(1);
				}
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
		return null;
	}	

	/**
	 * Returns every matching XID as an array, empty when nothing matches.
	 */
	@Override
	public String[] getV6ProductInstanceIds(final String pdmParentPartId, final String pdmParentRevisionId, final String pdmChildPartId) throws DBException {
		final String[] outputColumns = new String[]{"V6_RELATION_XID"};
		final String[] conditionColumns = new String[]{"PDM_PARENT_PART_ID", "PDM_RELATION_ID", "PDM_CHILD_PART_ID"};
		final Object[] conditionValues = new Object[]{pdmParentPartId, pdmParentRevisionId, pdmChildPartId};
		if(LOG.isTraceEnabled()) {
			LOG.trace("getV6ProductInstanceId");
			ArrayUtil.logValues(LOG, Level.TRACE, conditionColumns, conditionValues);
		}
		try (PreparedStatement st = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), outputColumns, conditionColumns, conditionValues, false)) {
			try (ResultSet rs = st.executeQuery()) {
				final List<String> list = new ArrayList<String>();
				while(rs.next()) {
					list.add(rs.getString(1));
				}
				// The array is built inside the result-set block, so the method returns from
				// within the try and never reaches its end on success.
				return list.toArray(new String[0]);
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Finds every relation that uses the given child part number, across all parents and
	 * revisions.
	 */
	@Override
	public String[] getV6ProductInstanceIdsForChildPartnumber(final String pdmChildPartID) throws DBException {
		final String[] outputColumns = new String[]{"V6_RELATION_XID"};
		final String[] conditionColumns = new String[]{"PDM_CHILD_PART_ID"};
		final Object[] conditionValues = new Object[]{pdmChildPartID};
		if(LOG.isTraceEnabled()) {
			LOG.trace("getV6ProductInstanceIdsForChildPartnumber");
			ArrayUtil.logValues(LOG, Level.TRACE, conditionColumns, conditionValues);
		}
		try (PreparedStatement st = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), outputColumns, conditionColumns, conditionValues, false)) {
			try (ResultSet rs = st.executeQuery()) {
				final List<String> list = new ArrayList<String>();
				while(rs.next()) {
					list.add(rs.getString(1));
				}
				return list.toArray(new String[0]);
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
	}

	// for v6 parent relation:
	@Override
	public String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(final String v6ParentFamilyID, final String v6ParentFamilyIndex, final String pdmRelationID) {
		// The SQL is written out here instead of built by SqlUtil, because the order-ID column is
		// read back and filtered in Java.
		try (PreparedStatement li = adapter.getConnection().prepareStatement("SELECT V6_RELATION_XID,V6_RELATION_ORDER_ID FROM " + getTableName() + " WHERE V6_PARENT_FAMILY_ID= ? AND V6_PARENT_FAMILY_INDEX= ? AND PDM_RELATION_ID= ?")) {
			li.setString(1, v6ParentFamilyID);
			// The parent family index is bound as a string, so the database must accept a string
			// for this column's comparison.
			li.setString(2, v6ParentFamilyIndex);
			li.setString(3, pdmRelationID);
			if(LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + pdmRelationID);
			}
			try (ResultSet rs = li.executeQuery()) {
				// Rows are scanned in result order, and the first one passing the order-ID check
				// wins; if every row has an order ID, the method falls through to null.
				while(rs.next()) {
					final String result = rs.getString(1);
					//null or skipped entry?
	                final String queryResult = rs.getString(2);
	                // A row is only accepted when its order ID is null or empty. A row that has an
	                // order is skipped, because it belongs to the child-order lookup instead.
	                if (StringUtil.isNullOrEmpty(queryResult)) {
	                    return result;
	                }
				}
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
		return null;
	}

	// for v6 parent relation:
	@Override
	public String getExistingV6ExternalIDForFamilyInstInfoChildOrder(final String v6ParentFamilyID, final String v6ParentFamilyIndex, final String v6OrderID) {
	    try (PreparedStatement li = adapter.getConnection().prepareStatement("SELECT V6_RELATION_XID FROM " + getTableName() + " WHERE V6_PARENT_FAMILY_ID= ? AND V6_PARENT_FAMILY_INDEX= ? AND V6_RELATION_ORDER_ID= ?")) {
	        li.setString(1, v6ParentFamilyID);
	        li.setString(2, v6ParentFamilyIndex);
	        li.setString(3, v6OrderID);
	        // One row is enough because any match is accepted.
	        li.setMaxRows(1);
	        if(LOG.isTraceEnabled()) {
	            LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + v6OrderID);
	        }
	        try (ResultSet rs = li.executeQuery()) {
	            if(rs.next()) {
	                return rs.getString(1);
	            }
	        }
	    }
	    catch(SQLException e) {
	        throw new DBException(e);
	    }
	    return null;
	}

	/**
	 * Same filter as the three-argument no-order lookup, narrowed further by child family ID and
	 * child family index, both bound as strings.
	 */
	@Override
	public String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(final String v6ParentFamilyID, final String v6ParentFamilyIndex, final String pdmRelationID, final String v6ChildFamilyID, final String v6ChildFamilyIndex) {
		try (PreparedStatement li = adapter.getConnection().prepareStatement("SELECT V6_RELATION_XID,V6_RELATION_ORDER_ID FROM " + getTableName() + " WHERE V6_PARENT_FAMILY_ID= ? AND V6_PARENT_FAMILY_INDEX= ? AND PDM_RELATION_ID= ? AND V6_CHILD_FAMILY_ID= ? AND V6_CHILD_FAMILY_INDEX= ?")) {
			li.setString(1, v6ParentFamilyID);
			li.setString(2, v6ParentFamilyIndex);
			li.setString(3, pdmRelationID);
			li.setString(4, v6ChildFamilyID);
			li.setString(5, v6ChildFamilyIndex);
			if(LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + pdmRelationID + " - " + v6ChildFamilyID + " - " + v6ChildFamilyIndex);
			}
			try (ResultSet rs = li.executeQuery()) {
				while(rs.next()) {
					final String result = rs.getString(1);
					//null or skipped entry?
		            final String queryResult = rs.getString(2);
		            // Same rule as the three-argument lookup: the first row with a null or empty
		            // order ID is returned, ordered rows are skipped.
		            if (StringUtil.isNullOrEmpty(queryResult)) {
		                return result;
		            }
				}
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
		return null;
	}

	// for v6 parent relation:
	@Override
	public String getExistingV6ExternalIDForFamilyInstInfoChildOrder(final String v6ParentFamilyID, final String v6ParentFamilyIndex, final String v6OrderID, final String v6ChildFamilyID, final String v6ChildFamilyIndex) {
		// Child-side variant of the order-ID lookup; every one of the five conditions must match
		// for a row to be returned.
		try (PreparedStatement li = adapter.getConnection().prepareStatement("SELECT V6_RELATION_XID FROM " + getTableName() + " WHERE V6_PARENT_FAMILY_ID= ? AND V6_PARENT_FAMILY_INDEX= ? AND V6_RELATION_ORDER_ID= ? AND V6_CHILD_FAMILY_ID= ? AND V6_CHILD_FAMILY_INDEX= ?")) {
			li.setString(1, v6ParentFamilyID);
			li.setString(2, v6ParentFamilyIndex);
			li.setString(3, v6OrderID);
			li.setString(4, v6ChildFamilyID);
			li.setString(5, v6ChildFamilyIndex);
			li.setMaxRows(1);
			if(LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + v6OrderID + " - " + v6ChildFamilyID + " - " + v6ChildFamilyIndex);
			}
			try (ResultSet rs = li.executeQuery()) {
				if(rs.next()) {
					return rs.getString(1);
				}
			}
		}
		catch(SQLException e) {
			throw new DBException(e);
		}
		// null means that no relation has this parent, order and child combination.
		return null;
	}
	
	@Override
	public Date getV6LastModDateForXid(final String v6RelationXID) {
		final String[] columns = new String[]{"V6_RELATION_XID"};
		final Object[] values = new Object[]{v6RelationXID};
		// Goes through the full data-object query, so the whole row is read even though only the
		// date is used.
		final ProductInstanceData[] result = adapter.query(this, columns, values, 1);
		// Requires exactly one row; no row gives null.
		return result.length == 1 ? DBUtil.getDateFromDB(result[0].v6LastModDate) : null;
    }

	/**
	 * Returns the PDM relation ID stored for a V6 external ID and order ID under one parent
	 * revision.
	 */
	@Override
	public String getChangedInstName(final String pdmParentPartID, final String pdmParentRevisionID, final String v6InstanceID, final String v6OrderID) throws DBException {
		// Both V6 values are required; if either is null no query runs and null is returned, as
		// the trace message below records.
		if (v6InstanceID != null && v6OrderID != null) {
	        final String[] outputColumns = new String[]{"PDM_RELATION_ID"};
	        final String[] conditionColumns = new String[]{"PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "V6_EXTERNAL_ID", "V6_RELATION_ORDER_ID"};
	        final Object[] conditionValues = new Object[]{pdmParentPartID, pdmParentRevisionID, v6InstanceID, v6OrderID};
	        if(LOG.isTraceEnabled()) {
	            LOG.trace("getChangedInstName");
	            ArrayUtil.logValues(LOG, Level.TRACE, conditionColumns, conditionValues);
	        }
	        try (PreparedStatement st = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), outputColumns, conditionColumns, conditionValues, false)) {
	            st.setMaxRows(1);
	            try (ResultSet rs = st.executeQuery()) {
	                if(rs.next()) {
	                    return rs.getString(1);
	                }
	            }
	        }
	        catch(SQLException e) {
	            throw new DBException(e);
	        }
		} else {
	        LOG.trace("getChangedInstName skipped, because null v6 instance id [" + v6InstanceID + "] v6 rel order [" + v6OrderID + "]");
		}
        // Shared null result for both the skipped case and a query that found no row.
        return null;
	}

	/**
	 * Moves a relation to a new XID by copying the old row under the new key and then deleting the
	 * old key; nothing happens when the old XID is not stored.
	 */
	@Override
	public void updateV6ExternalID(final String oldRelationXID, final String newRelationXID) {
		// get returns an array parallel to its keys, so element 0 is the row for oldRelationXID or
		// null.
		final ProductInstanceData oldPi = get(new String[]{oldRelationXID})[0];
		if(oldPi != null) {
			final ProductInstanceData newPi = new ProductInstanceData(newRelationXID);
			newPi.v6Type = oldPi.v6Type;
			newPi.v6ParentFamilyID = oldPi.v6ParentFamilyID;
			newPi.v6ParentFamilyIndex = oldPi.v6ParentFamilyIndex;
			newPi.v6ExternalID = oldPi.v6ExternalID;
			newPi.v6LastModDate = oldPi.v6LastModDate;
			newPi.pdmChildPartID = oldPi.pdmChildPartID;
			newPi.pdmChildRevisionID = oldPi.pdmChildRevisionID;
			newPi.pdmChildRevisionOBID = oldPi.pdmChildRevisionOBID;
			newPi.pdmParentPartID = oldPi.pdmParentPartID;
			newPi.pdmParentRevisionID = oldPi.pdmParentRevisionID;
			newPi.pdmParentRevisionOBID = oldPi.pdmParentRevisionOBID;
			newPi.pdmRelationID = oldPi.pdmRelationID;
			newPi.pdmRelationStableOBID = oldPi.pdmRelationStableOBID;
			newPi.v6ChildFamilyID = oldPi.v6ChildFamilyID;
			newPi.v6ChildFamilyIndex = oldPi.v6ChildFamilyIndex;
			newPi.v6OrderId = oldPi.v6OrderId;
			newPi.v6ID = oldPi.v6ID;
			// The new row is written before the old one is deleted, so a failure in persist leaves
			// the old row in place instead of losing the relation.
			persist(newPi);
			//delete old
			try {
				// Deletes by XID alone, so only the old key's row is removed and the row just
				// written under newRelationXID stays.
				SqlUtil.remove(adapter.getConnection(), getTableName(), new String[]{"V6_RELATION_XID"}, new Object[]{oldRelationXID});
			}
			catch (SQLException e) {
				throw new DBException(e);
			}
		}
	}
	
	@Override
	public String getV6EffeXmlHashForXid(final String v6RelationXID) {
		final String[] columns = new String[]{"V6_RELATION_XID"};
		final Object[] values = new Object[]{v6RelationXID};
		final ProductInstanceData[] result = adapter.query(this, columns, values, 1);
		// The extra null check guards the element as well as the count; one row with a null hash
		// also gives null.
		return result.length == 1 && result[0] != null? result[0].v6EffeXmlHash : null;
	}

	/**
	 * Writes only the hash column, keyed on the XID; the other columns are not in the column list,
	 * so they are not passed to the upsert.
	 */
	@Override
	public void updateV6EffeXmlHash(final String v6RelationXID, final String v6EffeXmlHash) throws DBException {
		final String[] keyAttributesColumns = new String[]{"V6_RELATION_XID"};
		final Object[] keyAttributesValues = new Object[]{v6RelationXID};
		final String[] nonKeyAttributesColumns = new String[]{"V6_EFFE_XML_HASH"};
		final Object[] nonKeyAttributesValues = new Object[]{v6EffeXmlHash};
		if(LOG.isDebugEnabled()) {
			LOG.debug("updateV6EffeXmlHash: " + ArrayUtil.toString(false, keyAttributesValues));
			if(LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyAttributesColumns, keyAttributesValues);
				ArrayUtil.logValues(LOG, Level.TRACE, nonKeyAttributesColumns, nonKeyAttributesValues);
			}
		}
		try {
			// Uses the plain upsert rather than the ignore-null variant used by persist and
			// storeProductInstance.
			SqlUtil.upsert(adapter.getConnection(), getTableName(), keyAttributesColumns, keyAttributesValues, nonKeyAttributesColumns, nonKeyAttributesValues);
		}
		catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Tells whether a V6 instance name already belongs to the given stable relation, first by the
	 * row stored under that name, then by a search of other rows.
	 */
	@Override
	public boolean isInstanceNameEqualToPDMStableRelationName(final String v6InstanceID, final String pdmStableRelationOBID, final String v6ParentRelationXID) {
		//check if instance name is already reserved for something else
		//1. stable relation is set
		final ProductInstanceData[] rti = get(v6InstanceID);
		// When the stored row has a stable relation OBID, that answer is final: the method returns
		// the comparison result, whether true or false, and skips the search below.
		if(rti[0] != null && rti[0].pdmRelationStableOBID != null) {
			return rti[0].pdmRelationStableOBID.equals(pdmStableRelationOBID);
		}
		//2. look up by parent family and external id
		final String[] columns = new String[]{"V6_PARENT_FAMILY_ID", "V6_EXTERNAL_ID"};
		final Object[] values = new Object[]{v6ParentRelationXID, pdmStableRelationOBID};
		final ProductInstanceData[] result = adapter.query(this, columns, values, null);
		for(ProductInstanceData pi : result) {
			// A match needs a non-null stable OBID equal to the given one; for example, a row with
			// OBID null is skipped and the loop goes on.
			if(pi != null && pi.pdmRelationStableOBID != null && pi.pdmRelationStableOBID.equals(pdmStableRelationOBID)) {
				return true;
			}
		}
		// Reached when neither step found a row whose stable relation OBID equals the given one.
		return false;
	}
}
