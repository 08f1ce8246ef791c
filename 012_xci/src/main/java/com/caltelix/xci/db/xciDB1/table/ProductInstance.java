/*
 * Stores and queries product-instance relations in one database table, each row keyed by a V6
 * relation xid and holding parent and child PDM part, revision and obid values, parent and child
 * family ids and indexes, an order id, a timestamp and a hash. ProductInstanceData is the row
 * object: getDataObject fills it from a ResultSet column by column, and persist, storeInstance and
 * the update methods write values back through SqlUtil upserts keyed on the xid. The lookup
 * methods run parameterised selects on other column combinations and return the xid, the PDM
 * relation id or the child obid of the first match or of every match. All calls share the
 * DBAdapter given to the constructor, which supplies the connection, the dictionary that names and
 * types the table, and the Exist table that both storeRelationInfo methods update after writing a
 * row.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.Dictionary;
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
 * Table whose rows are ProductInstanceData and whose key type is String; the key is the
 * V6_RELATION_XID value that get looks up.
 */
public class ProductInstance implements Table<ProductInstance.ProductInstanceData, String> {
    private static final Logger LOG = LogManager.getLogger(ProductInstance.class);
    /**
     * Column names; the create statement, getColumnNames, the upserts and every select build their
     * SQL from these constants rather than from literals.
     */
    private static final String COL_V6_RELATION_XID = "V6_RELATION_XID";
    private static final String COL_V6_RELATION_ID = "V6_RELATION_ID";
    private static final String COL_PDM_CHILD_PART_ID = "PDM_CHILD_PART_ID";
    private static final String COL_PDM_CHILD_REVISION_ID = "PDM_CHILD_REVISION_ID";
    private static final String COL_PDM_CHILD_REVISION_OBID = "PDM_CHILD_REVISION_OBID";
    private static final String COL_PDM_PARENT_PART_ID = "PDM_PARENT_PART_ID";
    private static final String COL_PDM_PARENT_REVISION_ID = "PDM_PARENT_REVISION_ID";
    private static final String COL_PDM_PARENT_REVISION_OBID = "PDM_PARENT_REVISION_OBID";
    private static final String COL_PDM_RELATION_ID = "PDM_RELATION_ID";
    private static final String COL_V6_TYPE = "V6_TYPE";
    private static final String COL_V6_EXTERNAL_ID = "V6_EXTERNAL_ID";
    private static final String COL_V6_PARENT_FAMILY_ID = "V6_PARENT_FAMILY_ID";
    private static final String COL_V6_PARENT_FAMILY_INDEX = "V6_PARENT_FAMILY_INDEX";
    private static final String COL_V6_LAST_MOD_DATE = "V6_LAST_MOD_DATE";
    private static final String COL_V6_CHILD_FAMILY_ID = "V6_CHILD_FAMILY_ID";
    private static final String COL_V6_CHILD_FAMILY_INDEX = "V6_CHILD_FAMILY_INDEX";
    private static final String COL_V6_RELATION_ORDER_ID = "V6_RELATION_ORDER_ID";
    private static final String COL_V6_EFFE_XML_HASH = "V6_EFFE_XML_HASH";
    
    /**
     * Source of the JDBC connection, the Dictionary used for the table name and column types, and
     * the Exist table; it is never replaced after construction.
     */
    private final DBAdapter dbAdapter;

    /**
     * Non-static inner class, so each instance is bound to a ProductInstance; getDataObject and
     * updateV6ExternalID create them with the enclosing table as that binding.
     */
    public class ProductInstanceData implements TableData<ProductInstance> {
        /**
         * The row key is final, so moving a row to another xid needs a new object, as
         * updateV6ExternalID does.
         */
        public final String v6XID;
        public String v6ID;
        public String v6Type;
        public String v6ParentFamilyID;
        /**
         * Boxed Short rather than short so that null can stand for an SQL NULL index, which
         * getDataObject restores after getShort.
         */
        public Short v6ParentFamilyIndex;
        public String v6ExternalID;
        /**
         * On read this holds the result of DBUtil.getDateFromDB applied to the column's Timestamp.
         */
        public Date v6LastModDate;
        public String pdmChildPartID;
        public String pdmChildRevisionID;
        public String pdmChildRevisionOBID;
        public String pdmParentPartID;
        public String pdmParentRevisionID;
        public String pdmParentRevisionOBID;
        public String pdmRelationID;
        public String v6ChildFamilyID;
        public Short v6ChildFamilyIndex;
        public String v6OrderId;
        public String v6EffeXmlHash;

        public ProductInstanceData(String v6XID) {
            this.v6XID = v6XID;
        }

        @Override
        public ProductInstance getTable() {
            // Resolves the table through the adapter instead of returning the enclosing instance.
            return dbAdapter.getProductInstance();
        }

        @Override
        public Object[] getValues() {
            // Positions line up one for one with getColumnNames (18 entries each; for example
            // index 15 is v6OrderId for V6_RELATION_ORDER_ID and index 16 is v6ID for
            // V6_RELATION_ID), so a new field must be added at the same index in both arrays.
            return new Object[]{v6XID, v6Type, v6ParentFamilyID, v6ParentFamilyIndex, v6ExternalID, v6LastModDate, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID, pdmParentPartID, pdmParentRevisionID, pdmParentRevisionOBID, pdmRelationID, v6ChildFamilyID, v6ChildFamilyIndex, v6OrderId, v6ID, v6EffeXmlHash};
        }

        @Override
        public String toString() {
            // Calls getTableName, so each toString also does a dictionary lookup through the
            // adapter.
            return getTableName() + " " + ArrayUtil.toString(getValues());
        }
    }

    public ProductInstance(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    @Override
    public String getTableName() {
        // The full name comes from the adapter's dictionary on every call; all SQL in this class
        // is built from this result.
        return dbAdapter.getDictionary().getFullTableName("V6_PRODUCT_INSTANCE");
    }

    @Override
    public String[] getColumnNames() {
        // Same order as getValues; the create statement and persist use their own orders, which is
        // harmless there because they refer to columns by name.
        return new String[]{COL_V6_RELATION_XID, COL_V6_TYPE, COL_V6_PARENT_FAMILY_ID, COL_V6_PARENT_FAMILY_INDEX, COL_V6_EXTERNAL_ID, COL_V6_LAST_MOD_DATE, COL_PDM_CHILD_PART_ID, COL_PDM_CHILD_REVISION_ID, COL_PDM_CHILD_REVISION_OBID, COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_PARENT_REVISION_OBID, COL_PDM_RELATION_ID, COL_V6_CHILD_FAMILY_ID, COL_V6_CHILD_FAMILY_INDEX, COL_V6_RELATION_ORDER_ID, COL_V6_RELATION_ID, COL_V6_EFFE_XML_HASH};
    }

    @Override
    public String[] getCreateStatements() {
        Dictionary dictionary = dbAdapter.getDictionary();
        // Every column type comes from a dictionary key, so the DDL text depends on the adapter's
        // dictionary; only the xid column carries NOT NULL and PRIMARY KEY, which is what lets the
        // upserts key on it alone.
        String createStatement = "CREATE TABLE " + getTableName() +
            " (" + COL_V6_RELATION_XID           + " " + dictionary.get("_!_DATATYPE_V6_XID")          +                                 " NOT NULL PRIMARY KEY" +
            ", " + COL_V6_TYPE                  + " " + dictionary.get("_!_DATATYPE_V6_TYPE")         +
            ", " + COL_V6_PARENT_FAMILY_ID      + " " + dictionary.get("_!_DATATYPE_V6_XID")          +
            ", " + COL_V6_PARENT_FAMILY_INDEX   + " " + dictionary.get("_!_DATATYPE_V6_FAMILY_INDEX") +
            ", " + COL_V6_EXTERNAL_ID           + " " + dictionary.get("_!_DATATYPE_V6_ID")           +
            ", " + COL_V6_LAST_MOD_DATE         + " " + dictionary.get("TIMESTAMP")                   +
            ", " + COL_PDM_PARENT_PART_ID       + " " + dictionary.get("_!_DATATYPE_PDM_ID")          +
            ", " + COL_PDM_PARENT_REVISION_ID   + " " + dictionary.get("_!_DATATYPE_PDM_REV_ID")      +
            ", " + COL_PDM_PARENT_REVISION_OBID + " " + dictionary.get("_!_DATATYPE_PDM_OBID")        +
            ", " + COL_PDM_CHILD_PART_ID        + " " + dictionary.get("_!_DATATYPE_PDM_ID")          +
            ", " + COL_PDM_CHILD_REVISION_ID    + " " + dictionary.get("_!_DATATYPE_PDM_REV_ID")      +
            ", " + COL_PDM_CHILD_REVISION_OBID  + " " + dictionary.get("_!_DATATYPE_PDM_OBID")        +
            ", " + COL_PDM_RELATION_ID          + " " + dictionary.get("_!_DATATYPE_PDM_ID")          +
            ", " + COL_V6_CHILD_FAMILY_ID       + " " + dictionary.get("_!_DATATYPE_V6_XID")          +
            ", " + COL_V6_CHILD_FAMILY_INDEX    + " " + dictionary.get("_!_DATATYPE_V6_FAMILY_INDEX") +
            ", " + COL_V6_RELATION_ORDER_ID     + " " + dictionary.get("_!_DATATYPE_PDM_ID")          +
            ", " + COL_V6_RELATION_ID           + " " + dictionary.get("_!_DATATYPE_V6_XID")          +
            ", " + COL_V6_EFFE_XML_HASH         + " " + dictionary.get("_!_DATATYPE_STRING_50")       +
            ") ";
        // A one-element array, since the table needs a single CREATE statement and no index or
        // sequence statements.
        return new String[]{createStatement};
    }

    @Override
    public String[] getDropStatements() {
        // Drops only the table; nothing else is created for it.
        return new String[]{"DROP TABLE " + getTableName()};
    }

    @Override
    public ProductInstanceData getDataObject(ResultSet resultSet) throws SQLException {
        // The xid is read first because the data object's key field is final and has to be passed
        // to the constructor.
        ProductInstanceData productInstanceData = new ProductInstanceData(resultSet.getString(COL_V6_RELATION_XID));

        productInstanceData.pdmChildPartID = resultSet.getString(COL_PDM_CHILD_PART_ID);
        productInstanceData.pdmChildRevisionID = resultSet.getString(COL_PDM_CHILD_REVISION_ID);
        productInstanceData.pdmChildRevisionOBID = resultSet.getString(COL_PDM_CHILD_REVISION_OBID);
        productInstanceData.pdmParentPartID = resultSet.getString(COL_PDM_PARENT_PART_ID);
        productInstanceData.pdmParentRevisionID = resultSet.getString(COL_PDM_PARENT_REVISION_ID);
        productInstanceData.pdmParentRevisionOBID = resultSet.getString(COL_PDM_PARENT_REVISION_OBID);
        productInstanceData.pdmRelationID = resultSet.getString(COL_PDM_RELATION_ID);
        productInstanceData.v6Type = resultSet.getString(COL_V6_TYPE);
        productInstanceData.v6ExternalID = resultSet.getString(COL_V6_EXTERNAL_ID);
        // JDBC getShort returns 0 for an SQL NULL, so a NULL index would otherwise read back as 0.
        productInstanceData.v6ParentFamilyIndex = resultSet.getShort(COL_V6_PARENT_FAMILY_INDEX);
        // wasNull reports on the most recent getter, so it has to be checked directly after
        // getShort and before any other column is read; a NULL column gives 0 from getShort, then
        // wasNull is true and the field becomes null.
        if(resultSet.wasNull()){
            productInstanceData.v6ParentFamilyIndex = null;
        }
        productInstanceData.v6ParentFamilyID = resultSet.getString(COL_V6_PARENT_FAMILY_ID);
        // The Timestamp goes through DBUtil.getDateFromDB before it is stored in the Date field.
        productInstanceData.v6LastModDate = DBUtil.getDateFromDB(resultSet.getTimestamp(COL_V6_LAST_MOD_DATE));
        // Same NULL handling as the parent index: getShort followed at once by wasNull.
        productInstanceData.v6ChildFamilyIndex = resultSet.getShort(COL_V6_CHILD_FAMILY_INDEX);
        if(resultSet.wasNull()){
            productInstanceData.v6ChildFamilyIndex = null;
        }
        productInstanceData.v6ChildFamilyID = resultSet.getString(COL_V6_CHILD_FAMILY_ID);
        productInstanceData.v6OrderId = resultSet.getString(COL_V6_RELATION_ORDER_ID);
        productInstanceData.v6ID = resultSet.getString(COL_V6_RELATION_ID);
        productInstanceData.v6EffeXmlHash = resultSet.getString(COL_V6_EFFE_XML_HASH);

        return productInstanceData;
    }

    @Override
    public ProductInstanceData[] getDataObjects(ResultSet resultSet) throws SQLException {
        // Advances the cursor from its current position until next returns false, so the ResultSet
        // is used up afterwards; an empty result gives a zero-length array.
        List<ProductInstanceData> productInstances = new ArrayList<>();
        while (resultSet.next()) {
            productInstances.add(getDataObject(resultSet));
        }
        return productInstances.toArray(new ProductInstanceData[productInstances.size()]);
    }

    @Override
    public void persist(ProductInstanceData... productInstances) throws DBException {
        // Upsert key is the xid alone, matching the primary key in the create statement.
        final String[] keyColumns = {COL_V6_RELATION_XID};
        // Seventeen value columns; together with the key they cover all 18 columns, and each name
        // must sit at the same index as its value in valueColumnValues below.
        final String[] valueColumnNames = {COL_PDM_CHILD_PART_ID, COL_PDM_CHILD_REVISION_ID, COL_PDM_CHILD_REVISION_OBID, COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_PARENT_REVISION_OBID, COL_PDM_RELATION_ID, COL_V6_TYPE, COL_V6_EXTERNAL_ID, COL_V6_PARENT_FAMILY_ID, COL_V6_PARENT_FAMILY_INDEX, COL_V6_LAST_MOD_DATE, COL_V6_CHILD_FAMILY_ID, COL_V6_CHILD_FAMILY_INDEX, COL_V6_RELATION_ORDER_ID, COL_V6_RELATION_ID, COL_V6_EFFE_XML_HASH};
        try {
            // Each element is written by its own upsert, so an SQLException on one element ends
            // the loop after the earlier elements have already been sent.
            for (ProductInstanceData productInstance : productInstances) {
                final Object[] keyValues = {productInstance.v6XID};
                final Object[] valueColumnValues = {productInstance.pdmChildPartID, productInstance.pdmChildRevisionID, productInstance.pdmChildRevisionOBID, productInstance.pdmParentPartID, productInstance.pdmParentRevisionID, productInstance.pdmParentRevisionOBID, productInstance.pdmRelationID, productInstance.v6Type, productInstance.v6ExternalID, productInstance.v6ParentFamilyID, productInstance.v6ParentFamilyIndex, productInstance.v6LastModDate, productInstance.v6ChildFamilyID, productInstance.v6ChildFamilyIndex, productInstance.v6OrderId, productInstance.v6ID, productInstance.v6EffeXmlHash};

                // The guard keeps the array-to-string work from running when debug logging is off;
                // the trace dump of name/value pairs runs only when trace is also on.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, valueColumnValues));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, valueColumnNames, valueColumnValues);
                    }
                }

                SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumnNames, valueColumnValues);
            }
        } catch (SQLException e) {
            // DBException is thrown without a throws clause elsewhere in this class, so it is
            // unchecked; the SQLException is kept as its cause.
            throw new DBException(e);
        }
    }

    @Override
    public ProductInstanceData[] get(String... uniqueIds) throws DBException {
        final String[] whereColumns = {COL_V6_RELATION_XID};
        // The result array has the same length and order as the ids given, one query per id.
        ProductInstanceData[] productInstances = new ProductInstanceData[uniqueIds.length];
        for(int i = 0; i < uniqueIds.length; i++){
            Object[] whereValues = {uniqueIds[i]};
            // Limit 1, because the xid is the primary key and at most one row can match.
            ProductInstanceData[] temp = dbAdapter.query(this, whereColumns, whereValues, 1);
            // A missing id leaves a null slot; for example get("a", "b") with only "b" stored
            // returns [null, row b], and no ids give an empty array.
            productInstances[i] = (temp.length > 0 ? temp[0] : null);
        }
        return productInstances;
    }

    public void storeRelationInfoFromV6(String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID, String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, String v6XID, String v6lastModDate, String v6ParentFamilyID, int v6ParentFamilyIndex, String type, String v6ExternalID, String v6ChildFamilyID, int v6ChildFamilyIndex, String v6OrderId) throws DBException {
        // The date arrives as text and is parsed with a new DateUtil before it is written to the
        // timestamp column.
        Date lastModDate = new DateUtil().parseDate(v6lastModDate);
        storeInstance(v6XID, pdmParentPartID, pdmParentRevisionID, pdmParentRevisionOBID, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID, pdmRelationID, lastModDate, v6ParentFamilyID, v6ParentFamilyIndex, type, v6ExternalID, v6ChildFamilyID, v6ChildFamilyIndex, v6OrderId);
        // The Exist record is written only after the relation row, and not at all if storeInstance
        // throws; this path passes its flag in the third argument.
        dbAdapter.getExist().storeExistence(v6XID,null,true,null,null);
    }

    public void storeRelationInfoFromTc(String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID, String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, String v6XID,  String v6ParentFamilyID, int v6ParentFamilyIndex, String v6ExternalID, String v6ChildFamilyID, int v6ChildFamilyIndex) throws DBException {
        // Date, type and order id are passed as null on this path; only the PDM values, family ids
        // and indexes and the external id come from the caller.
        storeInstance(v6XID, pdmParentPartID, pdmParentRevisionID, pdmParentRevisionOBID, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID, pdmRelationID, null, v6ParentFamilyID, v6ParentFamilyIndex, null, v6ExternalID, v6ChildFamilyID, v6ChildFamilyIndex, null);
        // The same Exist call as the V6 path, but with its flag in the second argument instead of
        // the third.
        dbAdapter.getExist().storeExistence(v6XID,true,null,null,null);
    }

    private void storeInstance(String v6XID, String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID, String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, Date lastModDate, String v6ParentFamilyID, int v6ParentFamilyIndex, String type, String v6ExternalID, String v6ChildFamilyID, int v6ChildFamilyIndex, String v6OrderId) throws DBException {
        final String[] keyColumns = {COL_V6_RELATION_XID};
        final Object[] keyValues = {v6XID};
        // Fifteen value columns: V6_RELATION_ID and V6_EFFE_XML_HASH are not in the list, so this
        // method never writes them; updateV6Id and updateV6EffeXmlHash set those columns.
        final String[] valueColumnNames = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_RELATION_ID, COL_PDM_PARENT_REVISION_OBID, COL_PDM_CHILD_PART_ID, COL_PDM_CHILD_REVISION_ID, COL_PDM_CHILD_REVISION_OBID, COL_V6_PARENT_FAMILY_ID, COL_V6_PARENT_FAMILY_INDEX, COL_V6_LAST_MOD_DATE, COL_V6_TYPE, COL_V6_EXTERNAL_ID, COL_V6_CHILD_FAMILY_ID, COL_V6_CHILD_FAMILY_INDEX, COL_V6_RELATION_ORDER_ID};
        // Values must stay index-aligned with the names above, which use a different order from
        // persist; the int family indexes are autoboxed to Integer here, so they are never null on
        // this path.
        final Object[] valueColumnValues = {pdmParentPartID, pdmParentRevisionID, pdmRelationID, pdmParentRevisionOBID, pdmChildPartID, pdmChildRevisionID, pdmChildRevisionOBID, v6ParentFamilyID, v6ParentFamilyIndex, lastModDate, type, v6ExternalID, v6ChildFamilyID, v6ChildFamilyIndex, v6OrderId};
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeProductInstance: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, valueColumnNames, valueColumnValues);
            }
        }
        try {
            SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(), keyColumns, keyValues, valueColumnNames, valueColumnValues);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    public ProductInstanceData[] getCreatedV6ChildrenByParent(String pdmParentPartID, String pdmParentRevisionID) {
        // Returns rows of one parent part revision whose xid is also in the select that the Exist
        // table supplies; the subquery SQL is built by Exist and embedded through SqlUtil.inSql.
        return dbAdapter.query(this, SqlUtil.where(SqlUtil.and(SqlUtil.equal(COL_PDM_PARENT_PART_ID, pdmParentPartID), SqlUtil.equal(COL_PDM_PARENT_REVISION_ID, pdmParentRevisionID), SqlUtil.inSql(COL_V6_RELATION_XID, dbAdapter.getExist().getSelectV6OwnedStatement()))), null);
    }

    public void removeInstance(String pdmParentPartID, String pdmParentRevisionID, String pdmRelationID) throws DBException {
        // A row is removed only when parent part, parent revision and PDM relation id all match
        // the given values.
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_RELATION_ID};
        final Object[] whereValues = {pdmParentPartID, pdmParentRevisionID, pdmRelationID};
        if (LOG.isDebugEnabled()) {
            LOG.debug("removeInstance: " + ArrayUtil.toString(false, whereValues));
        }
        try {
            SqlUtil.remove(dbAdapter.getConnection(), getTableName(), whereColumns, whereValues);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * Collects the xid of every row for this parent and child revision pair, so several relations
     * between the same two revisions give several ids; no match gives an empty list.
     */
    public List<String> getV6ProductInstanceIds(String parentPartID, String parentRevID, String childPartID, String childRevID) throws DBException{
        List<String> result = new ArrayList<>();
        final String[] selectColumnNames = {COL_V6_RELATION_XID};
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_CHILD_PART_ID, COL_PDM_CHILD_REVISION_ID};
        final Object[] whereValues = {parentPartID, parentRevID, childPartID, childRevID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceIds");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        // Try-with-resources closes the ResultSet and then the statement even when reading fails;
        // the SQLException is then wrapped.
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    result.add(resultSet.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return result;
    }

    /**
     * Returns the child revision obid of every row under this parent revision; a NULL column value
     * comes back as a null array entry, and no match gives an empty array.
     */
    public String[] getChildObidsForParent(String pdmParentPartID, String pdmParentRevisionID) throws DBException {
        final String[] selectColumnNames = {COL_PDM_CHILD_REVISION_OBID};
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID};
        final Object[] whereValues = {pdmParentPartID, pdmParentRevisionID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceIds");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            List<String> results = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    results.add(resultSet.getString(1));
                }
            }
            return results.toArray(new String[results.size()]);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * Narrows the match to one relation id between the two revisions and returns the first xid
     * found, or null.
     */
    public String getV6ProductInstanceId(String parentPartID, String parentRevID, String childPartID, String childRevID, String pdmRelationID) throws DBException{
        final String[] selectColumnNames = {COL_V6_RELATION_XID};
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_CHILD_PART_ID, COL_PDM_CHILD_REVISION_ID, COL_PDM_RELATION_ID};
        final Object[] whereValues = {parentPartID, parentRevID, childPartID, childRevID, pdmRelationID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceId");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            // At most one row is fetched, because only the first xid is used.
            statement.setMaxRows(1);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return resultSet.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        // Reached only when the query returns no row.
        return null;
    }

    /**
     * Like the five-argument version but without the child part and revision, so the relation id
     * under the parent revision alone picks the row.
     */
    public String getV6ProductInstanceId(String parentPartID, String parentRevID, String pdmRelationID) throws DBException {
        final String[] selectColumnNames = {COL_V6_RELATION_XID};
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_PDM_RELATION_ID};
        final Object[] whereValues = {parentPartID, parentRevID, pdmRelationID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceId");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            statement.setMaxRows(1);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return resultSet.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return null;
    }

    /**
     * Matches on parent part number rather than parent revision, so rows from every revision of
     * the parent are returned.
     */
    public String[] getV6ProductInstanceIds(String parentPartID, String pdmRelationID, String childPartID) throws DBException {
        final String[] selectColumnNames = {COL_V6_RELATION_XID};
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_RELATION_ID, COL_PDM_CHILD_PART_ID};
        final Object[] whereValues = {parentPartID, pdmRelationID, childPartID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceId");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            // No row limit is set, so the array holds every matching id.
            statement.setMaxRows(0);
            try (ResultSet resultSet = statement.executeQuery()) {
                List<String> results = new ArrayList<>();
                while (resultSet.next()) {
                    results.add(resultSet.getString(1));
                }
                return results.toArray(new String[results.size()]);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * Selects by child part number only, across all parents and revisions.
     */
    public String[] getV6ProductInstanceIdsForChildPartnumber(String childPartID) throws DBException {
        final String[] selectColumnNames = {COL_V6_RELATION_XID};
        final String[] whereColumns = {COL_PDM_CHILD_PART_ID};
        final Object[] whereValues = {childPartID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceIdsForChildPartnumber");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            // No row limit is set, so the array holds every instance that shares this child part.
            statement.setMaxRows(0);
            try (ResultSet resultSet = statement.executeQuery()) {
                List<String> results = new ArrayList<>();
                while (resultSet.next()) {
                    results.add(resultSet.getString(1));
                }
                return results.toArray(new String[results.size()]);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * Despite its name, returns the V6_RELATION_XID of the first row with this parent family id,
     * parent family index and PDM relation id, or null if none matches.
     */
    public String getExistingV6ExternalIDForFamilyInstInfo(String v6ParentFamilyID, String v6ParentFamilyIndex, String relationChildId) {
        try {
            // The SQL is written inline here rather than through SqlUtil; under standard SQL a
            // column compared with "= ?" bound to null never matches, so a null argument always
            // gives null.
            try (PreparedStatement statement = dbAdapter.getConnection().prepareStatement("SELECT " + COL_V6_RELATION_XID +
                " FROM " + getTableName() +
                " WHERE " + COL_V6_PARENT_FAMILY_ID + "= ? AND " +
                COL_V6_PARENT_FAMILY_INDEX + "= ? AND " +
                COL_PDM_RELATION_ID + "= ?")) {
                statement.setString(1, v6ParentFamilyID);
                // The family index is bound as a string even though it is stored in the
                // family-index column type from the dictionary.
                statement.setString(2, v6ParentFamilyIndex);
                statement.setString(3, relationChildId);
                statement.setMaxRows(1);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + relationChildId);
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        return resultSet.getString(1);
                    }
                }
            }
        } catch (SQLException e) {
            // Wraps the SQLException; the outer try also covers failures while closing the
            // statement.
            throw new DBException(e);
        }
        return null;
    }

    /**
     * Same filter as getExistingV6ExternalIDForFamilyInstInfo, but also reads the order id column
     * so that rows carrying an order id can be skipped.
     */
    public String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(String v6ParentFamilyID, String v6ParentFamilyIndex, String relationChildId) {
        try {
            try (PreparedStatement statement = dbAdapter.getConnection().prepareStatement("SELECT " + COL_V6_RELATION_XID + "," + COL_V6_RELATION_ORDER_ID +
                " FROM " + getTableName() +
                " WHERE " + COL_V6_PARENT_FAMILY_ID + "= ? AND " +
                COL_V6_PARENT_FAMILY_INDEX + "= ? AND " +
                COL_PDM_RELATION_ID + "= ?")) {
                statement.setString(1, v6ParentFamilyID);
                statement.setString(2, v6ParentFamilyIndex);
                statement.setString(3, relationChildId);
                // All matching rows are read, so a row without an order id is found even when
                // another matching row has one.
                statement.setMaxRows(0);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + relationChildId);
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        // The xid is read before the order id column so it can be returned once
                        // that column proves empty; for rows (X1, "5") and (X2, null) the result
                        // is X2, and if every row has an order id the result is null.
                        String result = resultSet.getString(1);
                        // only instances without an order id count as a match
                        if(StringUtil.isNullOrEmpty(resultSet.getString(2))){
                            return result;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return null;
    }

    /**
     * Uses the order id in place of the PDM relation id to pick a row among those with this parent
     * family id and index; returns the first xid or null.
     */
    public String getExistingV6ExternalIDForFamilyInstInfoChildOrder(String v6ParentFamilyID, String v6ParentFamilyIndex, String v6OrderID) {
        try {
            try (PreparedStatement statement = dbAdapter.getConnection().prepareStatement("SELECT " + COL_V6_RELATION_XID +
                " FROM " + getTableName() +
                " WHERE " + COL_V6_PARENT_FAMILY_ID + "= ? AND " +
                COL_V6_PARENT_FAMILY_INDEX + "= ? AND " +
                COL_V6_RELATION_ORDER_ID + "= ?")) {
                statement.setString(1, v6ParentFamilyID);
                statement.setString(2, v6ParentFamilyIndex);
                statement.setString(3, v6OrderID);
                statement.setMaxRows(1);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + v6OrderID);
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        return resultSet.getString(1);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return null;
    }

    /**
     * Overload that also requires the child family id and index to match, then applies the same
     * empty-order-id rule to choose the xid.
     */
    public String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(String v6ParentFamilyID, String v6ParentFamilyIndex, String relationChildId, String v6ChildFamilyID, String v6ChildFamilyIndex) {
        try {
            try (PreparedStatement statement = dbAdapter.getConnection().prepareStatement("SELECT " + COL_V6_RELATION_XID + "," + COL_V6_RELATION_ORDER_ID +
                " FROM " + getTableName() +
                " WHERE " + COL_V6_PARENT_FAMILY_ID + "= ? AND " +
                COL_V6_PARENT_FAMILY_INDEX + "= ? AND " +
                COL_PDM_RELATION_ID + "= ? AND " +
                COL_V6_CHILD_FAMILY_ID + "= ? AND " +
                COL_V6_CHILD_FAMILY_INDEX + "= ?")) {
                statement.setString(1, v6ParentFamilyID);
                statement.setString(2, v6ParentFamilyIndex);
                statement.setString(3, relationChildId);
                statement.setString(4, v6ChildFamilyID);
                statement.setString(5, v6ChildFamilyIndex);
                // Same rule: every matching row is checked for an empty order id.
                statement.setMaxRows(0);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + relationChildId + " - " + v6ChildFamilyID + " - " + v6ChildFamilyIndex);
                }
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        String result = resultSet.getString(1);
                        // only instances without an order id count as a match
                        if(StringUtil.isNullOrEmpty(resultSet.getString(2))){
                            return result;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return null;
    }

    /**
     * Overload of the order-id lookup that also requires the child family id and index to match;
     * returns the first xid found or null.
     */
    public String getExistingV6ExternalIDForFamilyInstInfoChildOrder(String v6ParentFamilyID, String v6ParentFamilyIndex, String v6OrderID, String v6ChildFamilyID, String v6ChildFamilyIndex) {
        try {
            try (PreparedStatement statement = dbAdapter.getConnection().prepareStatement("SELECT " + COL_V6_RELATION_XID +
                " FROM " + getTableName() +
                " WHERE " + COL_V6_PARENT_FAMILY_ID + "= ? AND " +
                COL_V6_PARENT_FAMILY_INDEX + "= ? AND " +
                COL_V6_RELATION_ORDER_ID + "= ? AND " +
                COL_V6_CHILD_FAMILY_ID + "= ? AND " +
                COL_V6_CHILD_FAMILY_INDEX + "= ?")) {
                statement.setString(1, v6ParentFamilyID);
                statement.setString(2, v6ParentFamilyIndex);
                statement.setString(3, v6OrderID);
                statement.setString(4, v6ChildFamilyID);
                statement.setString(5, v6ChildFamilyIndex);
                statement.setMaxRows(1);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("getExistingV6ExternalIDForXCInfo: " + v6ParentFamilyID + " - " + v6ParentFamilyIndex + " - " + v6OrderID + " - " + v6ChildFamilyID + " - " + v6ChildFamilyIndex);
                }

                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        return resultSet.getString(1);
                    }
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return null;
    }

    /**
     * Reads the whole row by xid and returns only its last modification date.
     */
    public Date getV6LastModDateForXid(String xid) {
        final String[] whereColumns = {COL_V6_RELATION_XID};
        final Object[] whereValues = {xid};
        ProductInstanceData[] productInstanceDatas = dbAdapter.query(this, whereColumns, whereValues, 1);
        if(productInstanceDatas.length == 1){
            // The length check covers the no-row case, which returns null; v6LastModDate was
            // already converted while reading the row and is passed through DBUtil.getDateFromDB
            // once more.
            return DBUtil.getDateFromDB(productInstanceDatas[0].v6LastModDate);
        }else{
            return null;
        }
    }

    /**
     * Returns the PDM relation id of the first row with this parent revision and order id, or
     * null.
     */
    public String getInstNameForOrderId(String parentPartID, String parentRevID, String orderID) throws DBException {
        final String[] selectColumnNames = {COL_PDM_RELATION_ID};
        final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_V6_RELATION_ORDER_ID};
        final Object[] whereValues = {parentPartID, parentRevID, orderID};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6ProductInstanceId");
            ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
        }
        try(PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
            statement.setMaxRows(1);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    return resultSet.getString(1);
                }
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        return null;
    }

    public String getChangedInstName(String parentPartID, String parentRevID, String v6ExternalID, String v6OrderId) throws DBException {
        // Both the external id and the order id must be non-null; otherwise no query runs and the
        // method returns null.
        if(v6ExternalID != null && v6OrderId != null) {
            final String[] selectColumnNames = {COL_PDM_RELATION_ID};
            final String[] whereColumns = {COL_PDM_PARENT_PART_ID, COL_PDM_PARENT_REVISION_ID, COL_V6_EXTERNAL_ID, COL_V6_RELATION_ORDER_ID};
            final Object[] whereValues = {parentPartID, parentRevID, v6ExternalID, v6OrderId};
            if (LOG.isTraceEnabled()) {
                LOG.trace("getChangedInstName");
                ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
            }
            try (PreparedStatement statement = SqlUtil.getSelectPreparedStatement(dbAdapter.getConnection(), getTableName(), selectColumnNames, whereColumns, whereValues, false)) {
                statement.setMaxRows(1);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        return resultSet.getString(1);
                    }
                }
            } catch (SQLException e) {
                throw new DBException(e);
            }
        }else{
            // Not wrapped in a trace-level check, so the message string is built on every skipped
            // call.
            LOG.trace("getChangedInstName skipped, because null ["+v6ExternalID+"] ["+v6OrderId+"]");
        }
        return null;
    }

    /**
     * Moves a row to a new xid: reads the old row, copies its stored fields onto a new entry keyed
     * by v6xid, persists it and then deletes the old key.
     */
    public void updateV6ExternalID(String oldV6XID, String v6xid) {
        // get returns one slot per id, so index 0 exists and is null when the old xid is not
        // stored, in which case nothing is written or removed.
        ProductInstanceData oldEntry = get(oldV6XID)[0];
        if(oldEntry!=null){
            ProductInstanceData newEntry = new ProductInstanceData(v6xid);
            newEntry.v6Type = oldEntry.v6Type;
            newEntry.v6ParentFamilyID = oldEntry.v6ParentFamilyID;
            newEntry.v6ParentFamilyIndex = oldEntry.v6ParentFamilyIndex;
            newEntry.v6ExternalID = oldEntry.v6ExternalID;
            newEntry.v6LastModDate = oldEntry.v6LastModDate;
            newEntry.pdmChildPartID = oldEntry.pdmChildPartID;
            newEntry.pdmChildRevisionID = oldEntry.pdmChildRevisionID;
            newEntry.pdmChildRevisionOBID = oldEntry.pdmChildRevisionOBID;
            newEntry.pdmParentPartID = oldEntry.pdmParentPartID;
            newEntry.pdmParentRevisionID = oldEntry.pdmParentRevisionID;
            newEntry.pdmParentRevisionOBID = oldEntry.pdmParentRevisionOBID;
            newEntry.pdmRelationID = oldEntry.pdmRelationID;
            newEntry.v6ChildFamilyID = oldEntry.v6ChildFamilyID;
            newEntry.v6ChildFamilyIndex = oldEntry.v6ChildFamilyIndex;
            newEntry.v6OrderId = oldEntry.v6OrderId;
            newEntry.v6ID = oldEntry.v6ID;
            // The new row is written before the old one is removed, so if persist throws the old
            // row is still in place.
            persist(newEntry);
            try {
                // Deletes only by the old xid, leaving the new row that persist just wrote.
                SqlUtil.remove(dbAdapter.getConnection(), getTableName(), new String[]{COL_V6_RELATION_XID}, new Object[]{oldV6XID});
            } catch (SQLException e) {
                throw new DBException(e);
            }
        }
    }

    /**
     * Returns the V6_RELATION_ID value stored for this xid, or null when no row matches.
     */
    public String getV6IdForXid(String v6xid) {
        final String[] whereColumns = {COL_V6_RELATION_XID};
        final Object[] whereValues = {v6xid};
        ProductInstanceData[] products = dbAdapter.query(this, whereColumns, whereValues,1);
        // The length check handles an empty result; the null check guards the single element.
        if(products.length==1 && products[0] != null){
            return products[0].v6ID;
        }else{
            return null;
        }
    }

    /**
     * Writes v6revId into V6_RELATION_ID for the row keyed by v6InstId; no other column is listed,
     * so this upsert touches only that value.
     */
    public void updateV6Id(String v6InstId, String v6revId) throws DBException {
        final String[] keyColumnNames = {COL_V6_RELATION_XID};
        final Object[] keyValues = {v6InstId};
        final String[] valueColumnNames = {COL_V6_RELATION_ID};
        final Object[] valueColumnValues = {v6revId};

        if (LOG.isDebugEnabled()) {
            LOG.debug("updateV6Id: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyColumnNames, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, valueColumnNames, valueColumnValues);
            }
        }
        try {
            // Uses SqlUtil.upsert here rather than the upsertIgnoreNull that persist and
            // storeInstance use.
            SqlUtil.upsert(dbAdapter.getConnection(), getTableName(), keyColumnNames, keyValues, valueColumnNames, valueColumnValues);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * Returns the stored hash for this xid, or null when no row matches.
     */
    public String getV6EffeXmlHashForXid(String v6xid) {
        final String[] whereColumns = {COL_V6_RELATION_XID};
        final Object[] whereValues = {v6xid};
        ProductInstanceData[] products = dbAdapter.query(this, whereColumns, whereValues,1);
        if(products.length==1 && products[0] != null){
            return products[0].v6EffeXmlHash;
        }else{
            return null;
        }
    }

    /**
     * Writes only the V6_EFFE_XML_HASH column for the row keyed by v6InstId, the one column, with
     * V6_RELATION_ID, that storeInstance never sets.
     */
    public void updateV6EffeXmlHash(String v6InstId, String effeXmlHash) throws DBException {
        final String[] keyColumnNames = {COL_V6_RELATION_XID};
        final Object[] keyValues = {v6InstId};
        final String[] valueColumnNames = {COL_V6_EFFE_XML_HASH};
        final Object[] valueColumnValues = {effeXmlHash};

        if (LOG.isDebugEnabled()) {
            LOG.debug("updateV6EffeXmlHash: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keyColumnNames, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, valueColumnNames, valueColumnValues);
            }
        }
        try {
            SqlUtil.upsert(dbAdapter.getConnection(), getTableName(), keyColumnNames, keyValues, valueColumnNames, valueColumnValues);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }
}
