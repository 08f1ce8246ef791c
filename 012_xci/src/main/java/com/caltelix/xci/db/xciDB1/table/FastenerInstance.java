package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * interface to the FastenerInstance table in the database
 */
public interface FastenerInstance extends Table<FastenerInstance.FastenerInstanceData, String> {

    /**
     * Table and column names shared by the implementations and the cached wrapper.
     */
    String TABLENAME_FASTENER_INSTANCE = "XCI_V6_FASTENERINSTANCE";

    String COLUMN_V6_XID              = "V6_XID";
    String COLUMN_V6_LAST_MOD_DATE    = "V6_LAST_MOD_DATE";
    String COLUMN_V6_EXTERNAL_ID      = "V6_EXTERNAL_ID";
    String COLUMN_V6_FASTENER_XID     = "V6_FASTENER_XID";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    FastenerInstanceData getDataObject(ResultSet rs) throws SQLException;

    @Override
    FastenerInstanceData[] getDataObjects(ResultSet rs) throws SQLException;

    @Override
    void persist(FastenerInstanceData... t) throws DBException;

    /**
     * Returns one element per key, in key order, with null where no row exists.
     */
    @Override
    FastenerInstanceData[] get(String... key) throws DBException;

    /**
     * Retrieve the V6LastModDate of the fastener instance specified by the V6_XID.
     *
     * @param v6XID the V6_XID of the fastener instance.
     * @return the V6LastModDate of the fastener instance specified by the V6_XID, <b>null</b> if not exists.
     */
    Date getV6LastModDateForXid(String v6XID);

    /**
     * Get an array of fastener instance xids for a fastener xid
     *
     * @return an array of fastener instance xids for a fastener xid
     */
    String[] getFastenerInstXidsForFastenerXid(String v6FastenerXid);

    /**
     * Store the given relation information of a fastener instance.
     *
     * @param v6XID the given fastener instance's v6XID.
     * @param v6LastModDate the V6 last modification date of the fastener instance.
     * @param v6ExternalID the V6 external ID of the fastener instance.
     * @param v6FastenerXID the given v6FastenerXID of the fastener.
     */
    void storeRelationInfoFromV6(String v6XID, String v6LastModDate, String v6ExternalID,
                                 String v6FastenerXID) throws DBException;

    /**
     * Row object for one fastener instance; v6XID is the key and is fixed at construction.
     */
    class FastenerInstanceData implements TableData<FastenerInstance> {

        public final String v6XID;

        public Date v6LastModDate;

        public String v6ExternalID;
        public String v6FastenerXID;

        public FastenerInstanceData(String v6XID) {
            this.v6XID = v6XID;
        }

        @Override
        public FastenerInstance getTable(DBAdapter adapter) {
            return adapter.getFastenerInstance();
        }

        /**
         * Order matches the column order of getColumnNames: XID, last modification date, external
         * ID, fastener XID.
         */
        @Override
        public Object[] getValues() {
            return new Object[] {
                v6XID,
                v6LastModDate,
                v6ExternalID,
                v6FastenerXID
            };
        }

        @Override
        public String toString() {
            return TABLENAME_FASTENER_INSTANCE + " " + ArrayUtil.toString(getValues());
        }
    }
}
