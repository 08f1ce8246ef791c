/*
 * Maps rows of the XCI_V6_DOCUMENT_INSTANCE table to DocumentInstanceData and back, running every
 * statement on the DBAdapter's connection. Full rows are read by name in getDataObject, and
 * several methods pass this object to adapter.query. Writes go through SqlUtil.upsertIgnoreNull,
 * keyed on V6_RELATION_XID. The other lookups select only V6_RELATION_XID under different column
 * filters, and some of them keep only rows whose ORIGINAL_DOCUMENT_FLAG is false.
 * updateV6ExternalID re-keys a row in three steps: it reads the row, persists a copy under the new
 * key, then removes the old row.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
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
 * @see com.caltelix.xci.db.xciDB1.table.DocumentInstance
 */
public class DocumentInstanceImpl implements DocumentInstance
{
	private static final Logger LOG = LogManager.getLogger(DocumentInstanceImpl.class);
	/**
	 * Supplies the connection for every statement here, and the generic query used by get,
	 * getByParentInfo and getV6LastModDateForXid.
	 */
	private final DBAdapter adapter;

	public DocumentInstanceImpl(DBAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public String getTableName()
	{
		return "XCI_V6_DOCUMENT_INSTANCE";
	}

	@Override
	public String[] getColumnNames()
	{
		// Lists all sixteen columns; getDataObject reads each of them by name, so a column added
		// here must also be read there and written in persist.
		return new String[]{
			"V6_RELATION_XID",
			"V6_TYPE",
			"V6_PARENT_FAMILY_ID",
			"V6_PARENT_FAMILY_INDEX",
			"V6_EXTERNAL_ID",
			"V6_LAST_MOD_DATE",
			"PDM_PARENT_PART_ID",
			"PDM_PARENT_REVISION_ID",
			"PDM_PARENT_REVISION_OBID",
			"PDM_CHILD_DOC_OBID",
			"PDM_CHILD_DOC_NAME",
			"PDM_CHILD_DOC_TYPE",
			"ORIGINAL_DOCUMENT_FLAG",
			"V6_CHILD_NAME",
			"V6_CHILD_REVISION",
			"V6_RELATION_ID"
		};
	}

	@Override
	public DocumentInstanceData getDataObject(ResultSet resultEntry) throws SQLException
	{
		// V6_RELATION_XID is the row key and goes into the constructor; every other field is
		// assigned after it.
		DocumentInstanceData entry = new DocumentInstanceData(resultEntry.getString("V6_RELATION_XID"));
		entry.pdmParentItemID = resultEntry.getString("PDM_PARENT_PART_ID");
		entry.pdmParentRevisionID = resultEntry.getString("PDM_PARENT_REVISION_ID");
		entry.pdmParentItemRevisionOBID = resultEntry.getString("PDM_PARENT_REVISION_OBID");
		entry.pdmChildDatasetOBID = resultEntry.getString("PDM_CHILD_DOC_OBID");
		entry.pdmChildDatasetName = resultEntry.getString("PDM_CHILD_DOC_NAME");
		entry.pdmChildDatasetType = resultEntry.getString("PDM_CHILD_DOC_TYPE");
		entry.v6Type = resultEntry.getString("V6_TYPE");
		entry.v6ParentFamilyID = resultEntry.getString("V6_PARENT_FAMILY_ID");
		// getShort returns 0 for SQL NULL, so the wasNull check that follows is what tells a
		// stored 0 apart from a missing index; without it a missing index would come back as 0.
		entry.v6ParentFamilyIndex = resultEntry.getShort("V6_PARENT_FAMILY_INDEX");
		if (resultEntry.wasNull())
			entry.v6ParentFamilyIndex = null;
		entry.v6ExternalID = resultEntry.getString("V6_EXTERNAL_ID");
		entry.v6LastModDate = DBUtil.getDateFromDB(resultEntry.getTimestamp("V6_LAST_MOD_DATE"));
		// getBoolean returns false for SQL NULL, so a missing flag reads the same as an explicit
		// false.
		entry.originalDocumentFlag = resultEntry.getBoolean("ORIGINAL_DOCUMENT_FLAG");
		entry.v6ChildName = resultEntry.getString("V6_CHILD_NAME");
		entry.v6ChildRevision = resultEntry.getString("V6_CHILD_REVISION");
		entry.v6ID = resultEntry.getString("V6_RELATION_ID");
		return entry;
	}

	@Override
	public DocumentInstanceData[] getDataObjects(ResultSet resultSet) throws SQLException
	{
		List<DocumentInstanceData> dataObjects = new ArrayList<>();
		while (resultSet.next())
			dataObjects.add(getDataObject(resultSet));
		// An empty result set yields an empty array, never null.
		return dataObjects.toArray(new DocumentInstanceData[0]);
	}

	@Override
	public void persist(DocumentInstanceData... entries) throws DBException
	{
		// Only V6_RELATION_XID identifies the row; the fifteen value columns cover every other
		// column of the table.
		String[] keyNames = {"V6_RELATION_XID"};
		// Must stay in the same order as valueValues below, because names and values are paired by
		// position.
		String[] valueNames = {
			"PDM_PARENT_PART_ID",
			"PDM_PARENT_REVISION_ID",
			"PDM_PARENT_REVISION_OBID",
			"PDM_CHILD_DOC_OBID",
			"PDM_CHILD_DOC_NAME",
			"PDM_CHILD_DOC_TYPE",
			"V6_TYPE",
			"V6_PARENT_FAMILY_ID",
			"V6_PARENT_FAMILY_INDEX",
			"V6_EXTERNAL_ID",
			"V6_LAST_MOD_DATE",
			"ORIGINAL_DOCUMENT_FLAG",
			"V6_CHILD_NAME",
			"V6_CHILD_REVISION",
			"V6_RELATION_ID"
		};

		// Entries are written one at a time, so when an SQLException stops the loop, the entries
		// before the failing one have already been sent.
		try
		{
			for (DocumentInstanceData entry : entries)
			{
				Object[] keyValues = new Object[]{entry.v6XID};
				Object[] valueValues = new Object[]{
					entry.pdmParentItemID,
					entry.pdmParentRevisionID,
					entry.pdmParentItemRevisionOBID,
					entry.pdmChildDatasetOBID,
					entry.pdmChildDatasetName,
					entry.pdmChildDatasetType,
					entry.v6Type,
					entry.v6ParentFamilyID,
					entry.v6ParentFamilyIndex,
					entry.v6ExternalID,
					entry.v6LastModDate,
					entry.originalDocumentFlag,
					entry.v6ChildName,
					entry.v6ChildRevision,
					entry.v6ID
				};
				if (LOG.isDebugEnabled())
				{
					LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, valueValues));
					if (LOG.isTraceEnabled())
					{
						ArrayUtil.logValues(LOG, Level.TRACE, valueNames, valueValues);
					}
				}
				// Passes the key pair and the value pairs for the row chosen by V6_RELATION_XID.
				SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyNames, keyValues, valueNames, valueValues);
			}
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
	}

	@Override
	public DocumentInstanceData[] get(String... keys)
	{
		String[] keyNames = {"V6_RELATION_XID"};
		// The result is parallel to keys, and position i is null when nothing matched keys[i]; for
		// example get("a", "b") with only "b" stored gives [null, row b].
		DocumentInstanceData[] result = new DocumentInstanceData[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			Object[] keyValues = new Object[]{keys[i]};
			// Only the first returned row is used, so a key with several rows yields just one of
			// them.
			DocumentInstanceData[] queryResult = adapter.query(this, keyNames, keyValues, 1);
			result[i] = (queryResult.length > 0) ? queryResult[0] : null;
		}
		return result;
	}

	/**
	 * All rows whose parent is the given product revision.
	 */
	@Override
	public DocumentInstanceData[] getByParentInfo(String v6ParentFamilyID, Short v6ParentFamilyIndex, String pdmParentPartID,
			String pdmParentRevisionID, String pdmParentRevisionOBID)
	{
		// All five parent columns act as filters together; keyNames and keyValues are paired by
		// position.
		String[] keyNames = {"V6_PARENT_FAMILY_ID", "V6_PARENT_FAMILY_INDEX", "PDM_PARENT_PART_ID", "PDM_PARENT_REVISION_ID", "PDM_PARENT_REVISION_OBID"};
		Object[] keyValues = {v6ParentFamilyID, v6ParentFamilyIndex, pdmParentPartID, pdmParentRevisionID, pdmParentRevisionOBID};
		return adapter.query(this, keyNames, keyValues, null);
	}

	@Override
	public List<String> getSharedV6DatasetInstanceIdList(String pdmChildDatasetOBID) throws DBException
	{
		List<String> generatedV6XIDs = new ArrayList<>();
		String[] queryForColumns = {"V6_RELATION_XID"};
		String[] keyNames = {"PDM_CHILD_DOC_OBID", "ORIGINAL_DOCUMENT_FLAG"};
		// The false value keeps only rows whose ORIGINAL_DOCUMENT_FLAG is false.
		Object[] keyValues = {pdmChildDatasetOBID, false};
		if (LOG.isTraceEnabled())
			LOG.trace("getSharedV6DatasetInstanceIdList: " + ArrayUtil.toString(keyNames, keyValues));
		// Both the statement and the result set close even when reading fails; an SQLException is
		// rethrown as DBException, and no match gives an empty list.
		try (PreparedStatement selectStatement = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), queryForColumns, keyNames, keyValues, false);
			 ResultSet resultSet = selectStatement.executeQuery())
		{
			while (resultSet.next())
				generatedV6XIDs.add(resultSet.getString(1));
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
		return generatedV6XIDs;
	}

	@Override
	public String getV6DatasetInstanceId(String pdmChildDatasetOBID, String pdmParentItemRevisionOBID) throws DBException
	{
		String[] queryForColumns = {"V6_RELATION_XID"};
		String[] keyNames = {"PDM_CHILD_DOC_OBID", "PDM_PARENT_REVISION_OBID", "ORIGINAL_DOCUMENT_FLAG"};
		Object[] keyValues = {pdmChildDatasetOBID, pdmParentItemRevisionOBID, false};
		if (LOG.isTraceEnabled())
			LOG.trace("getV6DatasetInstanceId: " + ArrayUtil.toString(keyNames, keyValues));
		try (PreparedStatement selectStatement = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), queryForColumns, keyNames, keyValues, false))
		{
			// Only one XID is returned, so only one row is fetched; if several rows match, the
			// database's row order decides which one comes back.
			selectStatement.setMaxRows(1);
			try (ResultSet result = selectStatement.executeQuery())
			{
				if (result.next())
					return result.getString(1);
			}
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
		// Reached when no row matched the dataset OBID and parent revision OBID.
		return null;
	}

	@Override
	public void storeDatasetInstance(String v6XID, String pdmParentItemID, String pdmParentRevisionID,
									 String pdmParentItemRevisionOBID,
									 String pdmChildDatasetOBID, String pdmChildDatasetName,
									 String pdmChildDatasetType, Boolean originalDocumentFlag,
									 String v6ParentFamilyID, int v6ParentFamilyIndex,
									 String v6Type, Date v6LastModDate, String v6ChildName,
									 String v6ChildRevision, String v6ExternalID) throws DBException
	{
		// Unlike persist, this write has fourteen value columns and leaves out V6_RELATION_ID;
		// also the family index arrives as an int and is boxed to Integer, not Short.
		String[] keyNames = {"V6_RELATION_XID"};
		Object[] keyValues = {v6XID};
		String[] valueNames = {
			"PDM_PARENT_PART_ID",
			"PDM_PARENT_REVISION_ID",
			"PDM_PARENT_REVISION_OBID",
			"PDM_CHILD_DOC_OBID",
			"PDM_CHILD_DOC_NAME",
			"PDM_CHILD_DOC_TYPE",
			"V6_PARENT_FAMILY_ID",
			"V6_PARENT_FAMILY_INDEX",
			"ORIGINAL_DOCUMENT_FLAG",
			"V6_TYPE",
			"V6_LAST_MOD_DATE",
			"V6_CHILD_NAME",
			"V6_CHILD_REVISION",
			"V6_EXTERNAL_ID"
		};
		// Paired by position with valueNames; for example index 7 binds v6ParentFamilyIndex to
		// V6_PARENT_FAMILY_INDEX.
		Object[] valueValues = {
			pdmParentItemID,
			pdmParentRevisionID,
			pdmParentItemRevisionOBID,
			pdmChildDatasetOBID,
			pdmChildDatasetName,
			pdmChildDatasetType,
			v6ParentFamilyID,
			v6ParentFamilyIndex,
			originalDocumentFlag,
			v6Type,
			v6LastModDate,
			v6ChildName,
			v6ChildRevision,
			v6ExternalID
		};

		if (LOG.isDebugEnabled())
		{
			LOG.debug("storeDatasetInstance:" + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled())
			{
				ArrayUtil.logValues(LOG, Level.TRACE, keyNames, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, valueNames, valueValues);
			}
		}
		try
		{
			SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyNames, keyValues, valueNames, valueValues);
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
	}

	@Override
	public String getExistingV6ExternalIDForFamilyInstInfo(String familyID, String familyIndex,
															String fcdName, String fcdRevision)
	{
		String result = null;
		// Only the table name is concatenated into the SQL; all four filters are bound parameters,
		// and the method returns the row's V6_RELATION_XID, not V6_EXTERNAL_ID.
		String query = "SELECT V6_RELATION_XID FROM " + getTableName()
			+ " WHERE V6_PARENT_FAMILY_ID= ?"
			+ " AND V6_PARENT_FAMILY_INDEX= ?"
			+ " AND V6_CHILD_NAME= ?"
			+ " AND V6_CHILD_REVISION= ?";
		try (PreparedStatement selectStatement = adapter.getConnection().prepareStatement(query))
		{
			selectStatement.setString(1, familyID);
			// The family index is bound as a string with setString, although getDataObject reads
			// the same column with getShort.
			selectStatement.setString(2, familyIndex);
			selectStatement.setString(3, fcdName);
			selectStatement.setString(4, fcdRevision);
			// Only the first match is needed; result stays null when nothing matches.
			selectStatement.setMaxRows(1);
			if (LOG.isTraceEnabled())
				LOG.trace("getExistingV6ExternalIDForXCInfo: " + familyID + " - " + familyIndex + " - " + fcdName + " - " + fcdRevision);
			try (ResultSet resultSet = selectStatement.executeQuery())
			{
				if (resultSet.next())
					result = resultSet.getString(1);
			}
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
		return result;
	}

	@Override
	public String getExistingV6ExternalIDForFamilyInstInfo(String familyID, String familyIndex,
														   String v6ExternalID)
	{
		String result = null;
		// Same lookup as the four-argument overload, but it matches on V6_EXTERNAL_ID instead of
		// child name and revision.
		String query = "SELECT V6_RELATION_XID FROM " + getTableName()
			+ " WHERE V6_PARENT_FAMILY_ID= ?"
			+ " AND V6_PARENT_FAMILY_INDEX= ?"
			+ " AND V6_EXTERNAL_ID= ?";
		try (PreparedStatement selectStatement = adapter.getConnection().prepareStatement(query))
		{
			selectStatement.setString(1, familyID);
			selectStatement.setString(2, familyIndex);
			selectStatement.setString(3, v6ExternalID);
			// Only the first match is read; with no match the method returns null.
			selectStatement.setMaxRows(1);
			if (LOG.isTraceEnabled())
				LOG.trace("getExistingV6ExternalIDForXCInfo: " + familyID + " - " + familyIndex + " - " + v6ExternalID);
			try (ResultSet resultSet = selectStatement.executeQuery())
			{
				if (resultSet.next())
					result = resultSet.getString(1);
			}
		}
		catch (SQLException e)
		{
			throw new DBException(e);
		}
		return result;
	}

	@Override
	public Date getV6LastModDateForXid(String v6XID)
	{
		String[] keyNames = {"V6_RELATION_XID"};
		Object[] keyValues = {v6XID};
		// Loads the full row by key and uses only its date; any result that is not exactly one row
		// gives null.
		DocumentInstanceData[] documentInstanceData = adapter.query(this, keyNames, keyValues, 1);
		if (documentInstanceData.length == 1)
			return DBUtil.getDateFromDB(documentInstanceData[0].v6LastModDate);
		return null;
	}

	@Override
	public void updateV6ExternalID(String v6XIDOld, String generatedV6XID)
	{
		// get with one key always returns a one-element array, so index 0 exists; it is null when
		// the old XID has no row, and in that case nothing is changed.
		DocumentInstanceData entry = get(v6XIDOld)[0];
		if (entry != null)
		{
			// Every field except the key is copied, so the new row matches the old one apart from
			// V6_RELATION_XID.
			DocumentInstanceData newEntry = new DocumentInstanceData(generatedV6XID);
			newEntry.v6Type = entry.v6Type;
			newEntry.v6ParentFamilyID = entry.v6ParentFamilyID;
			newEntry.v6ParentFamilyIndex = entry.v6ParentFamilyIndex;
			newEntry.v6ExternalID = entry.v6ExternalID;
			newEntry.v6LastModDate = entry.v6LastModDate;
			newEntry.pdmParentItemID = entry.pdmParentItemID;
			newEntry.pdmParentRevisionID = entry.pdmParentRevisionID;
			newEntry.pdmParentItemRevisionOBID = entry.pdmParentItemRevisionOBID;
			newEntry.pdmChildDatasetOBID = entry.pdmChildDatasetOBID;
			newEntry.pdmChildDatasetName = entry.pdmChildDatasetName;
			newEntry.pdmChildDatasetType = entry.pdmChildDatasetType;
			newEntry.originalDocumentFlag = entry.originalDocumentFlag;
			newEntry.v6ChildName = entry.v6ChildName;
			newEntry.v6ChildRevision = entry.v6ChildRevision;
			newEntry.v6ID = entry.v6ID;
			// The new row is written before the old one is deleted, so if persist throws, the old
			// row is left as it was.
			persist(newEntry);

			// delete old v6 item
			String[] keyNames = {"V6_RELATION_XID"};
			Object[] keyValues = {v6XIDOld};
			try
			{
				// The delete goes by V6_RELATION_XID only, and a failure here is rethrown as
				// DBException after the new row is already written.
				SqlUtil.remove(adapter.getConnection(), getTableName(), keyNames,
					 keyValues);
			}
			catch (SQLException e)
			{
				throw new DBException(e);
			}
		}
	}
}
