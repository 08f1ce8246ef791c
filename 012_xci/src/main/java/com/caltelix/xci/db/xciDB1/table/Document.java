/*
 * Reads and writes rows of one database table whose name comes from the adapter's Dictionary under
 * "V6_DOCUMENT", with V6_XID as the primary key. Each row is held in a DocumentData object, and
 * getDataObject and getDataObjects map result sets into those objects by column name. persist, and
 * the store and update methods built on it, write rows through SqlUtil upserts keyed on V6_XID.
 * The lookups either pass parallel column and value arrays with a row limit to the adapter's query
 * helper, or build their own prepared statements on the adapter's connection. Each SQLException is
 * rethrown as DBException, and the adapter is the only state the methods share.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The key type String is the V6_XID value that get looks rows up by.
 */
public class Document implements Table<Document.DocumentData,String> {

	private static final Logger LOG = LogManager.getLogger(Document.class);
	/**
	 * These constants are used for the DDL, for reading by name in getDataObject, for persist and
	 * for every query, so each must match the real column name exactly.
	 */
	private static final String V6_XID_COLUMN = "V6_XID";
	private static final String V6_ID_COLUMN = "V6_ID";
	private static final String V6_FAMILY_XID_COLUMN = "V6_FAMILY_XID";
	private static final String V6_FAMILY_INDEX_COLUMN = "V6_FAMILY_INDEX";
	private static final String V6_TYPE_COLUMN = "V6_TYPE";
	private static final String V6_EXTERNAL_ID_COLUMN = "V6_EXTERNAL_ID";
	private static final String V6_REVISION_NAME_COLUMN = "V6_REVISION_NAME";
	private static final String V6_MINOR_REVISION_COLUMN = "V6_MINOR_REVISION";
	private static final String V6_LAST_MOD_DATE_COLUMN = "V6_LAST_MOD_DATE";
	private static final String PDM_PART_OBID_COLUMN = "PDM_PART_OBID";
	private static final String PDM_REVISION_OBID_COLUMN = "PDM_REVISION_OBID";
	private static final String PDM_DOC_OBID_COLUMN = "PDM_DOC_OBID";
	private static final String PDM_DOC_NAME_COLUMN = "PDM_DOC_NAME";
	private static final String PDM_DOC_TYPE_COLUMN = "PDM_DOC_TYPE";
	private static final String PDM_DOC_SUB_TYPE_COLUMN = "PDM_DOC_SUB_TYPE";
	private static final String PDM_LAST_MOD_DATE_COLUMN = "PDM_LAST_MOD_DATE";
	private static final String FILE_SIZE_COLUMN = "FILE_SIZE";
	private static final String ORIGINAL_DOCUMENT_FLAG_COLUMN = "ORIGINAL_DOCUMENT_FLAG";
	private static final String PDM_FILE_NAME_COLUMN = "PDM_FILE_NAME";
	private static final String FORMAT_COLUMN = "FORMAT";

	/**
	 * This is an inner, non-static class, so each instance is tied to a Document and reaches its
	 * dbAdapter and table name through it.
	 */
	public class DocumentData implements TableData<Document> {

		/**
		 * This is the only final field and holds the primary key. getByItemRevOBID and
		 * getByDatasetOBID build search templates with null here and fill in only the field to
		 * match on.
		 */
		public final String v6XID;
		public String v6ID;
		public String v6Type;
		public String v6ExternalID;
		public String v6RevisionName;
		public String v6MinorRevision;
		/**
		 * The index is boxed so that a NULL column can stay null instead of becoming 0 (see
		 * getDataObject).
		 */
		public Short v6DocumentFamilyIndex;
		public String v6DocumentFamilyXID;
		public Date v6LastModDate;
		public String pdmPartOBID;
		public String pdmRevisionOBID;
		public String pdmDocumentOBID;
		public String pdmDocumentName;
		public String pdmDocumentType;
		public String pdmDocumentSubType;
		public Date pdmLastModDate;
		/**
		 * size and originalDocumentFlag are boxed for the same reason: getDataObject sets them to
		 * null when the column is NULL.
		 */
		public Long size;
		public Boolean originalDocumentFlag;
		public String pdmFileName;
		public String format;

		/**
		 * Only the key is set here, and every other field starts out null until the caller assigns
		 * it.
		 */
		public DocumentData(final String v6XID) {
			this.v6XID = v6XID;
		}

		@Override
		public Document getTable() {
			// This asks the adapter for its Document table through the enclosing instance's
			// dbAdapter field.
			return dbAdapter.getDocument();
		}

		@Override
		public Object[] getValues() {
			// The 20 values come in the same order as getColumnNames, position by position, so
			// both arrays must change together.
			return new Object[] {
					this.v6XID, this.v6Type, this.v6ExternalID, this.v6RevisionName, this.v6MinorRevision, this.v6DocumentFamilyIndex, this.v6DocumentFamilyXID, this.v6LastModDate,
					this.pdmPartOBID, this.pdmRevisionOBID, this.pdmDocumentOBID, this.pdmDocumentName, this.pdmDocumentType, this.pdmLastModDate,
					this.size, this.originalDocumentFlag, this.pdmFileName, this.pdmDocumentSubType, this.format, this.v6ID
			};
		}

		@Override
		public String toString(){
			// This builds the table name followed by the row values wrapped as a one-row
			// two-dimensional array for ArrayUtil.
			return Document.this.getTableName()+" "+ArrayUtil.toString(new Object[][]{getValues()});
		}
	}

	/**
	 * The adapter supplies the Dictionary for names and data types, the JDBC connection and the
	 * generic query helpers. It is the only state this table object holds.
	 */
	private final DBAdapter dbAdapter;

	public Document(final DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	@Override
	public String getTableName() {
		// The Dictionary maps the logical name to the full table name, and this is looked up again
		// on each call, including inside every query string.
		return this.dbAdapter.getDictionary().getFullTableName("V6_DOCUMENT");
	}

	@Override
	public String[] getColumnNames() {
		// This array fixes the positional order that DocumentData.getValues mirrors. The CREATE
		// statement lists the columns in a slightly different order, which reads by name do not
		// depend on.
		return new String[]{
				V6_XID_COLUMN,
				V6_TYPE_COLUMN,
				V6_EXTERNAL_ID_COLUMN,
				V6_REVISION_NAME_COLUMN,
				V6_MINOR_REVISION_COLUMN,
				V6_FAMILY_INDEX_COLUMN,
				V6_FAMILY_XID_COLUMN,
				V6_LAST_MOD_DATE_COLUMN,
				PDM_PART_OBID_COLUMN,
				PDM_REVISION_OBID_COLUMN,
				PDM_DOC_OBID_COLUMN,
				PDM_DOC_NAME_COLUMN,
				PDM_DOC_TYPE_COLUMN,
				PDM_LAST_MOD_DATE_COLUMN,
				FILE_SIZE_COLUMN,
				ORIGINAL_DOCUMENT_FLAG_COLUMN,
				PDM_FILE_NAME_COLUMN,
				PDM_DOC_SUB_TYPE_COLUMN,
				FORMAT_COLUMN,
				V6_ID_COLUMN
		};
	}

	@Override
	public String[] getCreateStatements() {
		// Each SQL type is looked up in the Dictionary by a key, so the same DDL text adapts to
		// whatever type names the dictionary holds for the target database.
		final Dictionary dbDict = this.dbAdapter.getDictionary();
		// V6_XID is declared NOT NULL PRIMARY KEY, which is why persist and the update methods can
		// use it as the only upsert key. V6_ID takes the same data type key as V6_XID, and
		// V6_MINOR_REVISION takes the same key as the revision name.
		final String stmt = new StringBuilder().
				append("CREATE TABLE ").append(getTableName()).append(" (").
				append(V6_XID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_XID")).append(" NOT NULL PRIMARY KEY, ").
				append(V6_TYPE_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_TYPE")).append(", ").
				append(V6_EXTERNAL_ID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_ID")).append(", ").
				append(V6_REVISION_NAME_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_REVISION_NAME")).append(", ").
				append(V6_MINOR_REVISION_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_REVISION_NAME")).append(", ").
				append(V6_FAMILY_XID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_FAMILY_XID")).append(", ").
				append(V6_FAMILY_INDEX_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_FAMILY_INDEX")).append(", ").
				append(V6_LAST_MOD_DATE_COLUMN).append(" ").append(dbDict.get("TIMESTAMP")).append(", ").
				append(PDM_PART_OBID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_PDM_OBID")).append(", ").
				append(PDM_REVISION_OBID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_PDM_OBID")).append(", ").
				append(PDM_DOC_OBID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_PDM_OBID")).append(", ").
				append(PDM_DOC_NAME_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_PDM_ID")).append(", ").
				append(PDM_DOC_TYPE_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_PDM_TYPE")).append(", ").
				append(PDM_LAST_MOD_DATE_COLUMN).append(" ").append(dbDict.get("TIMESTAMP")).append(", ").
				append(FILE_SIZE_COLUMN).append(" ").append(dbDict.get("NUMBER(20)")).append(", ").
				append(ORIGINAL_DOCUMENT_FLAG_COLUMN).append(" ").append(dbDict.get("NUMBER(1)")).append(", ").
				append(PDM_FILE_NAME_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_FILE_NAME")).append(", ").
				append(PDM_DOC_SUB_TYPE_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_STRING_256")).append(", ").
				append(FORMAT_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_STRING_256")).append(", ").
				append(V6_ID_COLUMN).append(" ").append(dbDict.get("_!_DATATYPE_V6_XID")).
				append(") ").toString();
		// The DDL is a single statement, returned as a one-element array.
		return new String[]{stmt};
	}

	@Override
	public String[] getDropStatements() {
		// A single DROP statement with no existence check is returned.
		return new String[]{
				"DROP TABLE "+getTableName()
		};
	}

	@Override
	public DocumentData getDataObject(final ResultSet rs) throws SQLException {
		// The caller must already have moved the cursor onto a row. Columns are read by name, so
		// SELECT * works whatever their physical order.
		final DocumentData data = new DocumentData(rs.getString(V6_XID_COLUMN));
		data.v6DocumentFamilyXID = rs.getString(V6_FAMILY_XID_COLUMN);
		// getShort returns 0 for SQL NULL, so wasNull() tells a stored 0 apart from a missing
		// index.
		data.v6DocumentFamilyIndex = rs.getShort(V6_FAMILY_INDEX_COLUMN);
		if (rs.wasNull()) {
			data.v6DocumentFamilyIndex = null;
		}
		data.v6Type = rs.getString(V6_TYPE_COLUMN);
		data.v6ExternalID = rs.getString(V6_EXTERNAL_ID_COLUMN);
		data.v6RevisionName = rs.getString(V6_REVISION_NAME_COLUMN);
		data.v6MinorRevision = rs.getString(V6_MINOR_REVISION_COLUMN);
		// Both timestamps pass through DBUtil.getDateFromDB before they are stored as Date.
		data.v6LastModDate = DBUtil.getDateFromDB(rs.getTimestamp(V6_LAST_MOD_DATE_COLUMN));
		data.pdmPartOBID = rs.getString(PDM_PART_OBID_COLUMN);
		data.pdmRevisionOBID = rs.getString(PDM_REVISION_OBID_COLUMN);
		data.pdmDocumentOBID = rs.getString(PDM_DOC_OBID_COLUMN);
		data.pdmDocumentName = rs.getString(PDM_DOC_NAME_COLUMN);
		data.pdmDocumentType = rs.getString(PDM_DOC_TYPE_COLUMN);
		data.pdmDocumentSubType = rs.getString(PDM_DOC_SUB_TYPE_COLUMN);
		data.pdmLastModDate = DBUtil.getDateFromDB(rs.getTimestamp(PDM_LAST_MOD_DATE_COLUMN));
		// getLong and getBoolean return 0 and false for SQL NULL, so wasNull() is checked here
		// as well. A NULL size or flag therefore stays null.
		data.size = rs.getLong(FILE_SIZE_COLUMN);
		if (rs.wasNull()) {
			data.size = null;
		}
		data.originalDocumentFlag = rs.getBoolean(ORIGINAL_DOCUMENT_FLAG_COLUMN);
		if (rs.wasNull()) {
			data.originalDocumentFlag = null;
		}
		data.pdmFileName = rs.getString(PDM_FILE_NAME_COLUMN);
		data.format = rs.getString(FORMAT_COLUMN);
		data.v6ID = rs.getString(V6_ID_COLUMN);
		return data;
	}

	@Override
	public DocumentData[] getDataObjects(final ResultSet rs) throws SQLException {
		// This drains the result set from the current cursor position to its end. No rows gives an
		// empty array, never null.
		final List<DocumentData> dataList = new ArrayList<DocumentData>();
		while(rs.next()) {
			dataList.add(getDataObject(rs));
		}
		return dataList.toArray(new DocumentData[dataList.size()]);
	}

	@Override
	public void persist(final DocumentData... data) throws DBException {
		// V6_XID is the only key column. Every other column goes in the value lists, whose two
		// arrays must line up one for one (19 entries each).
		final String[] keyCols = new String[] { V6_XID_COLUMN };
		final String[] valueCols = new String[] {
				PDM_PART_OBID_COLUMN, PDM_REVISION_OBID_COLUMN, PDM_DOC_OBID_COLUMN, PDM_DOC_NAME_COLUMN, PDM_DOC_TYPE_COLUMN, PDM_LAST_MOD_DATE_COLUMN,
				V6_FAMILY_XID_COLUMN, V6_FAMILY_INDEX_COLUMN, V6_TYPE_COLUMN, V6_EXTERNAL_ID_COLUMN, V6_REVISION_NAME_COLUMN, V6_MINOR_REVISION_COLUMN,
				V6_LAST_MOD_DATE_COLUMN, FILE_SIZE_COLUMN, ORIGINAL_DOCUMENT_FLAG_COLUMN, PDM_FILE_NAME_COLUMN,  PDM_DOC_SUB_TYPE_COLUMN, FORMAT_COLUMN, V6_ID_COLUMN
		};
		try {
			// Each row is upserted on its own. An SQLException on one row stops the loop and
			// leaves the rows already written in place.
			for (final DocumentData d : data) {
				final Object[] keyValues = new Object[] { d.v6XID };
				final Object[] valueValues = new Object[] {
						d.pdmPartOBID, d.pdmRevisionOBID, d.pdmDocumentOBID, d.pdmDocumentName, d.pdmDocumentType, d.pdmLastModDate,
						d.v6DocumentFamilyXID, d.v6DocumentFamilyIndex, d.v6Type, d.v6ExternalID, d.v6RevisionName, d.v6MinorRevision,
						d.v6LastModDate, d.size, d.originalDocumentFlag, d.pdmFileName, d.pdmDocumentSubType, d.format, d.v6ID
				};
				// The checks spare building the log strings when debug or trace logging is off.
				if (LOG.isDebugEnabled()) {
					LOG.debug("persist "+getTableName()+": "+ArrayUtil.toString(false, valueValues));
					if (LOG.isTraceEnabled()) {
						ArrayUtil.logValues(LOG, Level.TRACE, valueCols, valueValues);
					}
				}
				// This uses upsertIgnoreNull. updateV6Id uses plain SqlUtil.upsert instead.
				SqlUtil.upsertIgnoreNull(this.dbAdapter.getConnection(), getTableName(), keyCols, keyValues, valueCols, valueValues);
			}

		} catch (final SQLException e) {
			// DBException is thrown from methods that declare no throws clause, so it must be an
			// unchecked exception.
			throw new DBException(e);
		}
	}

	@Override
	public DocumentData[] get(final String... vals) {

		final String[] cols = new String[] { V6_XID_COLUMN };
		// The result has one slot per requested key, in the same order. For example, get("A","B")
		// where only B exists gives {null, rowB}.
		final DocumentData[] data = new DocumentData[vals.length];
		for (int i = 0; i < vals.length; i++) {
			final Object[] objs = new Object[] { vals[i] };
			// One query runs per key, with a limit of 1, since V6_XID is the primary key.
			final DocumentData[] ds = this.dbAdapter.query(this, cols, objs, 1);
			data[i] = ds.length > 0 ? ds[0] : null;
		}
		return data;
	}


	public String getDocumentFamilyXID(final String partObid, final String dsName, final String dsType, final String dsSubType) throws DBException {

		// The lookup is restricted to rows whose ORIGINAL_DOCUMENT_FLAG is false, and it returns
		// null when no such row exists.
		final String[] columnNames = {
				PDM_PART_OBID_COLUMN,
				PDM_DOC_NAME_COLUMN,
				PDM_DOC_TYPE_COLUMN,
				PDM_DOC_SUB_TYPE_COLUMN,
				ORIGINAL_DOCUMENT_FLAG_COLUMN
		};
		// The values must line up with columnNames one for one. Here dsName is matched against
		// PDM_DOC_NAME, the column storeDocument fills from dsName.
		final Object[] columnValues = { partObid, dsName, dsType, dsSubType, false };
		// Only the first matching row is used. No ordering is given, so if several rows match,
		// which family XID is returned is not fixed.
		final DocumentData[] data = this.dbAdapter.query(this, columnNames, columnValues, 1);
		if (data.length > 0) {
			return data[0].v6DocumentFamilyXID;
		} else {
			return null;
		}

	}

	public String getDocumentFamilyXIDForDocumentObid(final String docObid) throws DBException {

		final String[] columnNames = {
				PDM_DOC_OBID_COLUMN,
				ORIGINAL_DOCUMENT_FLAG_COLUMN
		};
		// The same false-flag filter applies here, matching on the document OBID alone.
		final Object[] columnValues = { docObid, false };
		final DocumentData[] data = this.dbAdapter.query(this, columnNames, columnValues, 1);
		if (data.length > 0) {
			return data[0].v6DocumentFamilyXID;
		} else {
			return null;
		}

	}

	public List<String> getDocumentFamilyXIDs(final String partObid) throws DBException {
		final String[] columnNames = {
				PDM_PART_OBID_COLUMN,
				ORIGINAL_DOCUMENT_FLAG_COLUMN
		};
		final Object[] columnValues = { partObid, false };
		// Passing null instead of 1 as the limit asks for every matching row rather than the
		// first.
		final DocumentData[] data = this.dbAdapter.query(this, columnNames, columnValues, null);
		// There is one entry per matching row, so the same family XID appears again for each
		// document row that shares it.
		final List<String> result = new ArrayList<>(data.length);
		for (int i = 0; i < data.length; i++) {
			result.add(data[i].v6DocumentFamilyXID);
		}
		return result;
	}

	/**
	 * Unlike getV6DocumentRevisionIndex, this does not filter on ORIGINAL_DOCUMENT_FLAG. It
	 * returns -1 when no row matches.
	 */
	public int getV6RevisionIndex(final String docObid, final String familyXID) throws DBException {
		final String[] columnNames = {
				V6_FAMILY_XID_COLUMN,
				PDM_DOC_OBID_COLUMN
		};
		final Object[] columnValues = { familyXID, docObid };
		final DocumentData[] data = this.dbAdapter.query(this, columnNames, columnValues, 1);
		if (data.length > 0) {
			// The boxed Short is unboxed and widened to int for the return value.
			return data[0].v6DocumentFamilyIndex.shortValue();
		} else {
			return -1;
		}
	}

	public List<Integer> getExistingV6RevisionIndex(final String familyXID) throws DBException {

		final String[] columnNames = { V6_FAMILY_XID_COLUMN };
		final Object[] columnValues = { familyXID };
		// Every row of the family is read, and each row's index is unboxed into the list in the
		// order the query returns the rows.
		final DocumentData[] data = this.dbAdapter.query(this, columnNames, columnValues, null);
		final List<Integer> result = new ArrayList<>(data.length);
		for (int i = 0; i < data.length; i++) {
			result.add((int)data[i].v6DocumentFamilyIndex);
		}
		return result;
	}

	public String getV6DocumentXID(final String pdmDocumentObid) throws DBException {

		// Besides the false flag, this requires FORMAT IS NULL, which getV6DocumentXIDsAll does
		// not check.
		String sql = "SELECT * FROM "+getTableName()+" WHERE ";
		sql += PDM_DOC_OBID_COLUMN+"= ? AND ";
		sql += ORIGINAL_DOCUMENT_FLAG_COLUMN+"= ? AND ";
		sql += FORMAT_COLUMN+" IS NULL";

		// The try-with-resources closes the statement and result set but not the connection, which
		// stays with the adapter.
		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, pdmDocumentObid);
			pstmt.setBoolean(2, false);
			// At most one row is fetched, and it is mapped through getDataObjects so that the
			// whole row comes back as a DocumentData.
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getV6DocumentXID for pdm document obid: "+pdmDocumentObid);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				final DocumentData[] doc = getDataObjects(rs);
				if (doc != null && doc.length > 0) {
					return doc[0].v6XID;
				}
				return null;
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
	}

	public List<String> getV6DocumentXIDsAll(final String pdmDocumentObid) throws DBException {

		// Every false-flag row for the OBID is listed, whatever its FORMAT, giving one XID per row
		// and an empty list when none match.
		final String[] columnNames = { PDM_DOC_OBID_COLUMN, ORIGINAL_DOCUMENT_FLAG_COLUMN };
		final Object[] columnValues = { pdmDocumentObid, false };
		final DocumentData[] results = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				null);
		List<String> xids = new ArrayList<>();
		for (DocumentData doc : results) {
			xids.add(doc.v6XID);
		}
		return xids;
	}

	public String getV6DocumentName(final String pdmDocumentObid) throws DBException {
		final String[] columnNames = { PDM_DOC_OBID_COLUMN, ORIGINAL_DOCUMENT_FLAG_COLUMN };
		final Object[] columnValues = { pdmDocumentObid, false };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				 1);
		if (doc.length > 0) {
			// The returned name is the V6_EXTERNAL_ID column, which storeDocument fills from its
			// name parameter.
			return doc[0].v6ExternalID;
		}
		return null;
	}

	/**
	 * Method returns the pdm OBID associated with the given XID.
	 * @param xid
	 * @return obid
	 * @throws DBException
	 */
	public String getPdmObidForV6XID(final String xid) throws DBException {
		// This is an exact primary-key match, so at most one row can come back. The method returns
		// null when the XID is unknown.
		final String[] columnNames = { V6_XID_COLUMN };
		final Object[] columnValues = { xid };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				 1);
		if (doc.length > 0) {
			return doc[0].pdmDocumentOBID;
		}
		return null;
	}

	/**
	 * Method returns the Teamcenter Item obid associated with the given V6 Document XID.
	 * @param xid
	 * @return obid
	 * @throws DBException
	 */
	public String getTeamcenterItemObidForV6XID(final String xid) throws DBException {
		final String[] columnNames = { V6_XID_COLUMN };
		final Object[] columnValues = { xid };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				 1);
		if (doc.length > 0) {
			// This returns PDM_PART_OBID, the column storeDocument fills from partObid.
			return doc[0].pdmPartOBID;
		}
		return null;
	}

	/**
	 * This works like getV6RevisionIndex but also requires ORIGINAL_DOCUMENT_FLAG false. It
	 * returns -1 when nothing matches.
	 */
	public int getV6DocumentRevisionIndex(final String familyXID, final String docObid) throws DBException {
		final String[] columnNames = {
				V6_FAMILY_XID_COLUMN,
				PDM_DOC_OBID_COLUMN,
				ORIGINAL_DOCUMENT_FLAG_COLUMN
		};
		final Object[] columnValues = { familyXID, docObid, false };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				1);
		if (doc.length > 0) {
			return doc[0].v6DocumentFamilyIndex.shortValue();
		}
		return -1;
	}

	public void storeDocument(final String v6DocumentXID, final String partObid, final String revisionObid, final String docObid, final String dsName,
			                  final String dsType, final String dsSubType, final Date dsLastModDate, final String familyXID, final Short familyIndex,
			                  final Date documentLastModDate, final Long fileSize, final Boolean originalDocument,
			                  final String typeLine, final String revision, final String v6MinorRevision, final String name, final String pdmFileName, final String format) throws DBException {
		// The parameters map onto columns by position, not by name: name goes to V6_EXTERNAL_ID,
		// typeLine to V6_TYPE, revision to V6_REVISION_NAME, dsLastModDate to PDM_LAST_MOD_DATE
		// and documentLastModDate to V6_LAST_MOD_DATE. v6ID is not set and stays null.
		final DocumentData data = new DocumentData(v6DocumentXID);
		data.v6DocumentFamilyXID = familyXID;
		data.v6DocumentFamilyIndex = familyIndex;
		data.v6LastModDate = documentLastModDate;
		data.pdmPartOBID = partObid;
		data.pdmRevisionOBID = revisionObid;
		data.pdmDocumentOBID = docObid;
		data.pdmDocumentName = dsName;
		data.pdmDocumentType = dsType;
		data.pdmDocumentSubType = dsSubType;
		data.pdmLastModDate = dsLastModDate;
		data.size = fileSize;
		data.originalDocumentFlag = originalDocument;
		data.v6Type = typeLine;
		data.v6RevisionName = revision;
		data.v6MinorRevision = v6MinorRevision;
		data.v6ExternalID = name;
		data.pdmFileName = pdmFileName;
		data.format = format;

		persist(data);
	}

	public void storeV6IdSet(final String v6XID, final String typeLine, final String name, final String revision, final String v6MinorRevision) throws DBException {
		// Only the type, external ID and both revision fields are set. Every other field,
		// including the PDM ones, goes to persist as null.
		final DocumentData data = new DocumentData(v6XID);
		data.v6Type = typeLine;
		data.v6ExternalID = name;
		data.v6RevisionName = revision;
		data.v6MinorRevision = v6MinorRevision;

		persist(data);
	}

	public Date getV6LastModDateForXid(final String documentXid) {
		final String[] columnNames = { V6_XID_COLUMN };
		final Object[] columnValues = { documentXid };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				 1);
		if (doc.length == 1) {
			// The stored value is passed through DBUtil.getDateFromDB once more before it is
			// returned. getPdmLastModDateForXid returns its date unchanged.
			return DBUtil.getDateFromDB(doc[0].v6LastModDate);
		}
		return null;
	}

	public Date getPdmLastModDateForXid(final String documentXid) {
		final String[] columnNames = { V6_XID_COLUMN };
		final Object[] columnValues = { documentXid };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				 1);
		if (doc.length == 1) {
			return doc[0].pdmLastModDate;
		}
		return null;
	}

	/**
	 * This performs the same primary-key lookup as getPdmObidForV6XID. It checks the row count
	 * with >= 1 instead of > 0.
	 */
	public String getPdmObidForXid(final String documentXid) {
		final String[] columnNames = { V6_XID_COLUMN };
		final Object[] columnValues = { documentXid };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				1);
		if (doc.length >= 1) {
			return doc[0].pdmDocumentOBID;
		}
		return null;
	}

	public String getExistingV6ExternalIDForNR(final String name, final String revision) {

		String id = null;
		// The statement selects V6_XID, so the returned value is the row's XID. For example, name
		// "N1" with revision "A" returns the XID of the first row with those values and FORMAT
		// NULL, or null if there is none.
		String sql = "SELECT V6_XID FROM "+getTableName()+" WHERE ";
		sql += V6_EXTERNAL_ID_COLUMN+"= ? AND ";
		sql += V6_REVISION_NAME_COLUMN+"= ? AND ";
		sql += FORMAT_COLUMN+" IS NULL";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, name);
			pstmt.setString(2, revision);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForTNR: "+name+" - "+revision);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					id = rs.getString(1);
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return id;
	}

	public String getExistingV6ExternalIDForTNR(final String typeLine, final String name, final String revision) {

		String id = null;
		// This is the same query as getExistingV6ExternalIDForNR with V6_TYPE added as a third
		// condition.
		String sql = "SELECT V6_XID FROM "+getTableName()+" WHERE ";
		sql += V6_TYPE_COLUMN+"= ? AND ";
		sql += V6_EXTERNAL_ID_COLUMN+"= ? AND ";
		sql += V6_REVISION_NAME_COLUMN+"= ? AND ";
		sql += FORMAT_COLUMN+" IS NULL";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, typeLine);
			pstmt.setString(2, name);
			pstmt.setString(3, revision);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForTNR: "+typeLine+" - "+name+" - "+revision);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					id = rs.getString(1);
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return id;
	}

	public String getExistingV6ExternalIDForFamilyInfo(final String familyXID, final String familyIndex) throws DBException {

		String id = null;
		String sql = "SELECT V6_XID FROM "+getTableName()+" WHERE ";
		sql += V6_FAMILY_XID_COLUMN+"= ? AND ";
		sql += V6_FAMILY_INDEX_COLUMN+"= ? AND ";
		sql += FORMAT_COLUMN+" IS NULL";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			// familyIndex is bound as a string even though the column is created with the family
			// index data type, so any conversion is left to the driver and database.
			pstmt.setString(1, familyXID);
			pstmt.setString(2, familyIndex);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingV6ExternalIDForXCInfo: "+familyXID+" - "+familyIndex);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					id = rs.getString(1);
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return id;
	}

	public DocumentData[][] getByItemRevOBID(final String... itemRevOBIDs) {
		final DocumentData[] search = new DocumentData[itemRevOBIDs.length];
		for (int i = 0; i < itemRevOBIDs.length; i++) {
			// Each template has a null XID and only the revision OBID set, so the adapter's query
			// matches on that one field.
			search[i] = new DocumentData(null);
			search[i].pdmRevisionOBID = itemRevOBIDs[i];
		}
		// The adapter returns a two-dimensional array, and null is passed as the limit, the way
		// the list lookups ask for all rows.
		return this.dbAdapter.query(search, null);
	}

	public DocumentData[] getByDatasetOBID(final String... datasetOBIDs) {
		final DocumentData[] search = new DocumentData[datasetOBIDs.length];
		for (int i = 0; i < datasetOBIDs.length; i++) {
			search[i] = new DocumentData(null);
			search[i].pdmDocumentOBID = datasetOBIDs[i];
		}
		// Each template asks for at most one row (limit 1).
		final DocumentData[][] result = this.dbAdapter.query(search, 1);
		final DocumentData[] docs = new DocumentData[result.length];
		for (int i = 0; i < result.length; i++) {
			// docs[i] stays null when the OBID at position i matched nothing, so the result lines
			// up with the input array.
			if (result[i].length > 0) {
				docs[i] = result[i][0];
			}
		}
		return docs;
	}

	public String getExistingDatasetNameForXid(final String xid) {

		String name = null;
		// Only PDM_DOC_NAME is selected, with no filter on the flag or FORMAT. The method returns
		// null when the XID is unknown or the column is NULL.
		String sql = "SELECT "+PDM_DOC_NAME_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += V6_XID_COLUMN+"= ?";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, xid);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingDatasetNameForXid: "+xid);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					name = rs.getString(1);
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return name;
	}

	public boolean datasetNameExistInContext(final String dsName, final String dsType, final String dsSubType, final String itemRevOBID) {

		String sql = "SELECT "+V6_XID_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += PDM_DOC_NAME_COLUMN+"= ? AND ";
		sql += PDM_DOC_TYPE_COLUMN+"= ? AND ";
		sql += PDM_REVISION_OBID_COLUMN+"= ? AND ";
		// In SQL, "= NULL" never matches, so a null subtype switches the condition to IS NULL. The
		// fourth placeholder is then absent and must not be bound.
		sql += PDM_DOC_SUB_TYPE_COLUMN+(dsSubType != null ? "= ?" : " IS NULL");

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, dsName);
			pstmt.setString(2, dsType);
			pstmt.setString(3, itemRevOBID);
			// The number of placeholders depends on dsSubType: 4 when it is set and 3 when it is
			// null.
			if (dsSubType != null) {
				pstmt.setString(4, dsSubType);
			}
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("datasetNameExistInContext: "+dsName+" - "+dsType+" - "+dsSubType+" - "+itemRevOBID);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					return true;
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return false;
	}

	public boolean datasetNameExist(final String dsName, final String dsType, final String dsSubType) {

		String sql = "SELECT "+V6_XID_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += PDM_DOC_NAME_COLUMN+"= ? AND ";
		sql += PDM_DOC_TYPE_COLUMN+"= ? AND ";
		// This is the same check as datasetNameExistInContext without the revision OBID, so the
		// subtype placeholder moves to index 3.
		sql += PDM_DOC_SUB_TYPE_COLUMN+(dsSubType != null ? "= ?" : " IS NULL");

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, dsName);
			pstmt.setString(2, dsType);
			if (dsSubType != null) {
				pstmt.setString(3, dsSubType);
			}
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("datasetNameExistInContext: "+dsName+" - "+dsType+" - "+dsSubType);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					return true;
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return false;
	}

	public String[] getXidsForIdSearch(final String searchString) {

		// The search string is bound unchanged, so the caller supplies any wildcards. For example,
		// "AB%" matches external IDs or document names that start with AB, and DISTINCT keeps an
		// XID from appearing twice when both columns match.
		String sql = "SELECT DISTINCT "+V6_XID_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += V6_EXTERNAL_ID_COLUMN+" like ? OR ";
		sql += PDM_DOC_NAME_COLUMN+" like ?";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, searchString);
			pstmt.setString(2, searchString);
			try (final ResultSet rs = pstmt.executeQuery()) {
				final List<String> xids = new ArrayList<>();
				while (rs.next()) {
					xids.add(rs.getString(1));
				}
				return xids.toArray(new String[xids.size()]);
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
	}

	public String getPdmFileNameForFamilyInfo(final String familyXID, final String familyIndex) throws DBException {

		String result = null;
		// This uses the same family XID, family index and FORMAT IS NULL filter as
		// getExistingV6ExternalIDForFamilyInfo but returns PDM_FILE_NAME from the first row.
		String sql = "SELECT "+PDM_FILE_NAME_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += V6_FAMILY_XID_COLUMN+"= ? AND ";
		sql += V6_FAMILY_INDEX_COLUMN+"= ? AND ";
		sql += FORMAT_COLUMN+" IS NULL";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, familyXID);
			pstmt.setString(2, familyIndex);
			pstmt.setMaxRows(1);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getPdmFileNameForFamilyInfo: "+familyXID+" - "+familyIndex);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					result = rs.getString(1);
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	public DocumentData[] getExistingDocumentDataForFamilyInfoSorted(final String familyXID, final String familyIndex) throws DBException {

		DocumentData[] result = null;
		String sql = "SELECT * FROM "+getTableName()+" WHERE"+" ";
		sql += V6_FAMILY_XID_COLUMN+"= ? AND ";
		sql += V6_FAMILY_INDEX_COLUMN+"= ? AND ";
		// The rows come back newest PDM modification date first, so element 0 is the most recently
		// changed document of that family slot.
		sql += FORMAT_COLUMN+" IS NULL ORDER BY ";
		sql += PDM_LAST_MOD_DATE_COLUMN+" DESC";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, familyXID);
			pstmt.setString(2, familyIndex);
			// In JDBC, setMaxRows(0) means no row limit, so every matching row is returned.
			pstmt.setMaxRows(0);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingDatasetDataForFamilyInfo: "+familyXID+" - "+familyIndex);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				result = getDataObjects(rs);
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	public DocumentData[] getExistingDocumentDataForFamilyInfoSorted(final String familyXID, final String familyIndex, final String docSubType) throws DBException {

		DocumentData[] result = null;
		String sql = "SELECT * FROM "+getTableName()+" WHERE ";
		sql += V6_FAMILY_XID_COLUMN+"= ? AND ";
		sql += V6_FAMILY_INDEX_COLUMN+"= ? AND ";
		// A null docSubType matches rows with a NULL subtype through IS NULL and leaves the third
		// placeholder unbound, as in datasetNameExistInContext.
		sql += PDM_DOC_SUB_TYPE_COLUMN+(docSubType != null ? "= ?" : " IS NULL")+" AND ";
		sql += FORMAT_COLUMN+" IS NULL ORDER BY ";
		sql += PDM_LAST_MOD_DATE_COLUMN+" DESC";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, familyXID);
			pstmt.setString(2, familyIndex);
			if (docSubType != null) {
				pstmt.setString(3, docSubType);
			}
			pstmt.setMaxRows(0);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getExistingDatasetDataForFamilyInfo: "+familyXID+" - "+familyIndex+" - "+docSubType);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				result = getDataObjects(rs);
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	public void updateV6ExternalID(final String oldXID, final String newXID) {
		// get always returns a one-element array here, holding null when oldXID has no row, in
		// which case nothing is changed.
		final DocumentData document = get(oldXID)[0];
		if (document != null) {
			// The key column cannot be changed in place, so every field is copied onto a new row
			// under newXID.
			final DocumentData documentNew = new DocumentData(newXID);
			documentNew.v6Type = document.v6Type;
			documentNew.v6ExternalID = document.v6ExternalID;
			documentNew.v6RevisionName = document.v6RevisionName;
			documentNew.v6MinorRevision = document.v6MinorRevision;
			documentNew.v6DocumentFamilyIndex = document.v6DocumentFamilyIndex;
			documentNew.v6DocumentFamilyXID = document.v6DocumentFamilyXID;
			documentNew.v6LastModDate = document.v6LastModDate;
			documentNew.pdmPartOBID = document.pdmPartOBID;
			documentNew.pdmRevisionOBID = document.pdmRevisionOBID;
			documentNew.pdmDocumentOBID = document.pdmDocumentOBID;
			documentNew.pdmDocumentName = document.pdmDocumentName;
			documentNew.pdmDocumentType = document.pdmDocumentType;
			documentNew.pdmDocumentSubType = document.pdmDocumentSubType;
			documentNew.pdmLastModDate = document.pdmLastModDate;
			documentNew.size = document.size;
			documentNew.originalDocumentFlag = document.originalDocumentFlag;
			documentNew.pdmFileName = document.pdmFileName;
			documentNew.format = document.format;
			documentNew.v6ID = document.v6ID;
			// The new row is written before the old one is removed. If the removal fails with a
			// DBException, both rows exist.
			persist(documentNew);
			try {
				SqlUtil.remove(this.dbAdapter.getConnection(), getTableName(), new String[]{V6_XID_COLUMN}, new Object[]{oldXID});
			} catch (final SQLException e) {
				throw new DBException(e);
			}
		}
	}

	public void updateV6FamilyInfo(final String v6XID, final String v6FamilyXID, final String v6FamilyIndex) {

		final String[] keyCols = new String[] { V6_XID_COLUMN };
		final Object[] keyValues = new Object[] { v6XID };
		// Only the two family columns and the key are passed to upsertIgnoreNull. The index is
		// passed as a string, as in the family lookups.
		final String[] valueCols = new String[] {
				V6_FAMILY_XID_COLUMN, V6_FAMILY_INDEX_COLUMN
		};
		final Object[] valueValues = new Object[] {
				v6FamilyXID, v6FamilyIndex
		};
		if (LOG.isDebugEnabled()) {
			LOG.debug("storeFamilyInfos: "+ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyCols, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, valueCols, valueValues);
			}
		}

		try {
			SqlUtil.upsertIgnoreNull(this.dbAdapter.getConnection(), getTableName(), keyCols, keyValues, valueCols, valueValues);
		} catch (final SQLException e) {
			throw new DBException(e);
		}
	}

	public Map<String, String> getDocInfoForTypeName(final String typeName, final String dsName) {
		Map<String, String> result = new HashMap<String, String>();

		// The map has one entry per matching row, XID to document OBID. The XID is the primary
		// key, so no entry overwrites another.
		String sql = "SELECT "+V6_XID_COLUMN+","+PDM_DOC_OBID_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += PDM_DOC_TYPE_COLUMN+"= ? AND ";
		sql += PDM_DOC_NAME_COLUMN+"= ?";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, typeName);
			pstmt.setString(2, dsName);
			pstmt.setMaxRows(0);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getDocInfoForTypeName: "+typeName+" - "+dsName);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					result.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	public List<String> getFormatDocObidForTypeNameSubtype(final String v6XIDPrefix, final String typeName, final String dsName, final String docSubType) {
		List<String> result = new ArrayList<String>();

		String sql = "SELECT "+PDM_DOC_OBID_COLUMN+" FROM "+getTableName()+" WHERE ";
		sql += V6_XID_COLUMN+" LIKE ? AND ";
		sql += PDM_DOC_TYPE_COLUMN+"= ? AND ";
		sql += PDM_DOC_NAME_COLUMN+"= ? AND ";
		sql += PDM_DOC_SUB_TYPE_COLUMN+(docSubType != null ? "= ?" : " IS NULL");

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			// The % appended here makes this a prefix match. For example, "X1" becomes "X1%". Any
			// % or _ already inside the prefix also act as LIKE wildcards.
			pstmt.setString(1, v6XIDPrefix+"%");
			pstmt.setString(2, typeName);
			pstmt.setString(3, dsName);
			if (docSubType != null) {
				pstmt.setString(4, docSubType);
			}
			pstmt.setMaxRows(0);
			if (LOG.isTraceEnabled()) {
				LOG.trace("getFormatDocObidForTypeNameSubtype: "+v6XIDPrefix+" - "+typeName+" - "+dsName+" - "+docSubType);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return result;
	}

	public String getV6IdForXid(final String xid) {
		final String[] columnNames = { V6_XID_COLUMN };
		final Object[] columnValues = { xid };
		final DocumentData[] doc = this.dbAdapter.query(
				this,
				columnNames,
				columnValues,
				 1);
		// The null check is on the element; a missing row is covered by the length test, which
		// gives null.
		if (doc.length == 1 && doc[0] != null) {
			return doc[0].v6ID;
		}
		return null;
	}

	public void updateV6Id(final String xid, final String v6Id) throws DBException {

		final String[] keyCols = new String[] { V6_XID_COLUMN };
		final Object[] keyValues = new Object[] { xid };
		final String[] valueCols = new String[] {
				V6_ID_COLUMN
		};
		final Object[] valueValues = new Object[] {
				v6Id
		};
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateV6Id: "+ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyCols, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, valueCols, valueValues);
			}
		}

		try {
			// This uses plain upsert rather than upsertIgnoreNull, and it writes only V6_ID
			// against the key.
			SqlUtil.upsert(this.dbAdapter.getConnection(), getTableName(), keyCols, keyValues, valueCols, valueValues);
		} catch (final SQLException e) {
			throw new DBException(e);
		}
	}

	public Object[] findDocumentString(final String searchString) {
		// Element 0 receives the column headers as String[], and element 1 receives the rows as
		// String[][] in the same column order.
		final Object[] result = new Object[2];

		// The same string is tested with LIKE against nine columns, so the caller supplies any
		// wildcards and one row is returned once even if several columns match.
		String sql = "SELECT * FROM "+getTableName()+" WHERE ";
		sql += "(";
		sql += V6_XID_COLUMN+" LIKE ? OR ";
		sql += V6_EXTERNAL_ID_COLUMN+" LIKE ? OR ";
		sql += V6_FAMILY_XID_COLUMN+" LIKE ? OR ";
		sql += PDM_PART_OBID_COLUMN+" LIKE ? OR ";
		sql += PDM_REVISION_OBID_COLUMN+" LIKE ? OR ";
		sql += PDM_DOC_OBID_COLUMN+" LIKE ? OR ";
		sql += PDM_DOC_NAME_COLUMN+" LIKE ? OR ";
		sql += PDM_FILE_NAME_COLUMN+" LIKE ? OR "+V6_ID_COLUMN+" LIKE ?)";

		try (final PreparedStatement pstmt = this.dbAdapter.getConnection().prepareStatement(sql)) {
			// Each of the nine placeholders gets the same value. The count must match the LIKE
			// clauses built above.
			pstmt.setString(1, searchString);
			pstmt.setString(2, searchString);
			pstmt.setString(3, searchString);
			pstmt.setString(4, searchString);
			pstmt.setString(5, searchString);
			pstmt.setString(6, searchString);
			pstmt.setString(7, searchString);
			pstmt.setString(8, searchString);
			pstmt.setString(9, searchString);
			if (LOG.isTraceEnabled()) {
				LOG.trace("findProductString: "+searchString);
			}
			try (final ResultSet rs = pstmt.executeQuery()) {
				// SELECT * gives every table column, and the headers come from the result set
				// metadata, so they follow the database's column order rather than getColumnNames.
				final ResultSetMetaData rsMetaData = rs.getMetaData();
				final int numberOfColumns = rsMetaData.getColumnCount();
				final String[] colHeaders = new String[numberOfColumns];
				result[0] = colHeaders;
				for (int i = 1; i <= numberOfColumns; i++) {
					colHeaders[i-1] = rsMetaData.getColumnName(i);
				}
				final List<String[]> resultList = new ArrayList<>();
				while (rs.next()) {
					final String[] row = new String[numberOfColumns];
					for (int i = 1; i <= numberOfColumns; i++) {
						// Every column, including the timestamps and numbers, is read with
						// getString, so the table is returned as text.
						row[i-1] = rs.getString(i);
					}
					resultList.add(row);
				}
				result[1] = resultList.toArray(new String[resultList.size()][]);
			}
		} catch (final SQLException e) {
			throw new DBException(e);
		}
		return result;
	}
}
