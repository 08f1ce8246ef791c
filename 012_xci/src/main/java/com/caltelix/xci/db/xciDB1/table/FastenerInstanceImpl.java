/*
 * Reads and writes the XCI_V6_FASTENERINSTANCE table, whose rows are keyed by V6_XID and carry a
 * last modification date, an external ID and a fastener XID. Keyed reads go through adapter.query,
 * which is handed this table so it can turn rows into objects. The lookup by fastener XID builds
 * its statement with SqlUtil.getSelectPreparedStatement. persist and storeRelationInfoFromV6 both
 * end in SqlUtil.upsertIgnoreNull keyed on V6_XID. storeRelationInfoFromV6 first parses its date
 * string and afterwards records the id in the adapter's Exist table.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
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
 * @see FastenerInstance
 */
public class FastenerInstanceImpl implements FastenerInstance {

    private static final Logger LOG = LogManager.getLogger( FastenerInstanceImpl.class );

    private final DBAdapter adapter;

    public FastenerInstanceImpl(DBAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTableName() {
        return TABLENAME_FASTENER_INSTANCE;
    }

    @Override
    public String[] getColumnNames() {
        // Returns a new array on each call, in the same order as FastenerInstanceData.getValues.
        return new String[] {
                COLUMN_V6_XID,
                COLUMN_V6_LAST_MOD_DATE,
                COLUMN_V6_EXTERNAL_ID,
                COLUMN_V6_FASTENER_XID
        };
    }

    @Override
    public FastenerInstanceData getDataObject(ResultSet rs) throws SQLException {
        // Reads by column name; the caller must already have moved the cursor onto a row.
        FastenerInstanceData d = new FastenerInstanceData(rs.getString(COLUMN_V6_XID));
        d.v6LastModDate = DBUtil.getDateFromDB(rs.getTimestamp (COLUMN_V6_LAST_MOD_DATE));
        d.v6ExternalID = rs.getString(COLUMN_V6_EXTERNAL_ID);
        d.v6FastenerXID = rs.getString(COLUMN_V6_FASTENER_XID);
        return d;
    }

    @Override
    public FastenerInstanceData[] getDataObjects(ResultSet rs) throws SQLException {
        // Walks from the current cursor position to the end; no rows gives an empty array, not
        // null.
        List<FastenerInstanceData> rset = new ArrayList<>();
        while (rs.next()) {
            rset.add(getDataObject(rs));
        }
        return rset.toArray(new FastenerInstanceData[0]);
    }

    @Override
    public void persist(FastenerInstanceData... t) throws DBException {
        // vals names the value columns in the same order as row below, while the V6_XID key
        // travels separately in cols and keys.
        String[] cols = new String[] { COLUMN_V6_XID };
        String[] vals = new String[] {
                COLUMN_V6_LAST_MOD_DATE,
                COLUMN_V6_EXTERNAL_ID,
                COLUMN_V6_FASTENER_XID
        };
        try {
            // Each item gets its own upsert, and an empty call writes nothing. A SQLException
            // stops the loop after the earlier items have been sent and is rethrown as
            // DBException.
            for (FastenerInstanceData d : t) {
                Object[] keys = new Object[] { d.v6XID };
                Object[] row = new Object[] {
                   d.v6LastModDate,
                   d.v6ExternalID,
                   d.v6FastenerXID
                };
                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, row));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, vals, row);
                    }
                }
                SqlUtil.upsertIgnoreNull(adapter.getConnection(), TABLENAME_FASTENER_INSTANCE, cols, keys, vals, row);
            }
        }
        catch(SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public FastenerInstanceData[] get(String... key) throws DBException {
        String[] names = new String[] { COLUMN_V6_XID };
        // The result has one slot per key, in key order, with null where nothing matched. For
        // example, get("I1", "I2") with only I1 stored gives [dataI1, null].
        FastenerInstanceData[] r = new FastenerInstanceData[key.length];
        for (int i = 0; i < key.length; ++i) {
            String v6Xid = key[i];
            Object[] vals = new Object[] { v6Xid };
            FastenerInstanceData[] rr = adapter.query(this, names, vals, 1);
            r[i] = rr.length > 0 ? rr[0] : null;
        }
        return r;
    }

    @Override
    public Date getV6LastModDateForXid(String v6XID) {
        String[] names = new String[] { COLUMN_V6_XID };
        Object[] vals = new Object[] { v6XID };
        FastenerInstanceData[] rr = adapter.query(this, names, vals, 1);
        // Returns null unless exactly one row comes back for the id.
        if(rr.length == 1) {
            return DBUtil.getDateFromDB(rr[0].v6LastModDate);
        }
        return null;
    }

    @Override
    public String[] getFastenerInstXidsForFastenerXid(String v6FastenerXid) {
        // Holds the V6_XID of each matching instance in the order the result set returns them.
        // With no match the method returns an empty array.
        List<String> v6FastenerXids = new ArrayList<String>();
        String[] colsFastenerInst = new String[] { COLUMN_V6_XID };
        String[] colsFastener = new String[] { COLUMN_V6_FASTENER_XID };
        Object[] vals = new Object[] {v6FastenerXid};
        // The trace output pairs the V6_FASTENER_XID column name with the value being looked up.
        if (LOG.isTraceEnabled()) {
            LOG.trace("getFastenerInstXidsForFastenerXid");
            ArrayUtil.logValues(LOG, Level.TRACE, colsFastener, vals);
        }
        try (PreparedStatement ps = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), TABLENAME_FASTENER_INSTANCE, colsFastenerInst, colsFastener, vals, true)) {
            // The inner catch wraps failures while running or reading the query, including closing
            // the result set. The outer catch wraps failures from preparing or closing the
            // statement.
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    v6FastenerXids.add(rs.getString(1));
                }
            }
            catch(SQLException e) {
                throw new DBException(e);
            }
        }
        catch(SQLException e) {
            throw new DBException(e);
        }
        return v6FastenerXids.toArray(new String[0]);
    }

    @Override
    public void storeRelationInfoFromV6(String v6XID, String v6LastModDate, String v6ExternalID, String v6FastenerXID) throws DBException {
        // The date string is parsed before writing. The existence flag is stored only after the
        // upsert returns, so a failed write never marks the id as existing.
        storeFastenerInstance(v6XID, new DateUtil().parseDate(v6LastModDate), v6ExternalID, v6FastenerXID);
        // Update EXISTS value, because we know it exists when we persist fastener instance information
        adapter.getExist().storeExistence(v6XID, null, true, null, null);
    }

    private void storeFastenerInstance(String v6XID, Date v6LastModDate, String v6ExternalID,
                                      String v6FastenerXID) throws DBException {
        String[] cols = new String[] { FastenerInstance.COLUMN_V6_XID };
        Object[] keys = new Object[] { v6XID };
        String[] vals = new String[] {
                FastenerInstance.COLUMN_V6_LAST_MOD_DATE,
                FastenerInstance.COLUMN_V6_EXTERNAL_ID,
                FastenerInstance.COLUMN_V6_FASTENER_XID
        };
        // Must line up with vals: date, external ID, fastener XID.
        Object[] row = new Object[] { v6LastModDate, v6ExternalID, v6FastenerXID };
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeFastenerInstance: " + ArrayUtil.toString(false, keys));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, cols, keys);
                ArrayUtil.logValues(LOG, Level.TRACE, vals, row);
            }
        }
        try {
        SqlUtil.upsertIgnoreNull(adapter.getConnection(), TABLENAME_FASTENER_INSTANCE, cols, keys, vals, row);
        }
        catch(SQLException e) {
            throw new DBException(e);
        }
    }

}
