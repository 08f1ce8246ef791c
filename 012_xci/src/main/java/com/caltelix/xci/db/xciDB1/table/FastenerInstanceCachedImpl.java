/*
 * Buffers fastener-instance relation rows in memory and writes them later to a wrapped
 * FastenerInstance table. storeRelationInfoFromV6 only fills the cache. write persists every
 * cached entry through the wrapped table and then empties the cache, while clear empties it
 * without writing. Table name, column names and row mapping are passed on to the wrapped table,
 * whereas persist and the three lookups throw UnsupportedOperationException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FastenerInstanceCachedImpl implements FastenerInstance, CachedTable {
    private static final Logger LOG = LogManager.getLogger(FastenerInstanceCachedImpl.class);

    /**
     * Receives every cached entry in write and answers getTableName, getColumnNames and
     * getDataObject(s).
     */
    private final FastenerInstance wrappedFastenerInstanceTable;

    // data cache for data to write
    private final Map<String, FastenerInstanceData> cachedFastenerInstanceData = new LinkedHashMap<>();

    public FastenerInstanceCachedImpl(FastenerInstance wrappedFastenerInstanceTable) {
        this.wrappedFastenerInstanceTable = wrappedFastenerInstanceTable;
    }

    @Override
    public void storeRelationInfoFromV6(String v6XID, String v6LastModDate, String v6ExternalID,
                                        String v6FastenerXID) throws DBException {
        final String methodName = "FastenerInstanceCachedImpl.storeRelationInfoFromV6";
        // endFunction is in finally, so every startFunction call is matched even if building the
        // entry throws.
        Tasklogger.startFunction(methodName);
        try {
            FastenerInstanceData fastenerInstanceData = new FastenerInstanceData(v6XID);
            fastenerInstanceData.v6FastenerXID = v6FastenerXID;
            fastenerInstanceData.v6ExternalID = v6ExternalID;
            // The date string is parsed when the entry is cached, not when it is written.
            fastenerInstanceData.v6LastModDate = new DateUtil().parseDate(v6LastModDate);
            // Entries are keyed by V6_XID, so a second call for the same id replaces the earlier
            // data. The LinkedHashMap keeps that id at its first insertion position. For example,
            // storing X, then Y, then X again makes write persist X with the newer data and then
            // Y.
            cachedFastenerInstanceData.put(v6XID, fastenerInstanceData);
            LOG.debug("cached fastener instance table entry: {}", fastenerInstanceData);
        }
        finally {
            Tasklogger.endFunction(methodName);
        }
    }

    @Override
    public void write() {
        final String methodName = "FastenerInstanceCachedImpl.write";
        Tasklogger.startFunction(methodName);
        try {
            // Entries are persisted one at a time in cache order through the wrapped table's
            // persist.
            for (FastenerInstanceData fastenerInstanceData : cachedFastenerInstanceData.values()) {
                wrappedFastenerInstanceTable.persist(fastenerInstanceData);
                LOG.debug("stored cached fastener instance table entry: {}", fastenerInstanceData);
            }
            // The cache is cleared only after every entry is persisted. If persist throws, the
            // clear is skipped and all entries stay cached, including ones already written.
            cachedFastenerInstanceData.clear();
            LOG.debug("cleared cached fastener instance table");
        }
        finally {
            Tasklogger.endFunction(methodName);
        }
    }

    @Override
    public void clear() {
        final String methodName = "FastenerInstanceCachedImpl.clear";
        Tasklogger.startFunction(methodName);
        try {
            cachedFastenerInstanceData.clear();
            LOG.debug("cleared fastener instance table cache");
        }
        finally {
            Tasklogger.endFunction(methodName);
        }
    }

    @Override
    public String getTableName() {
        return wrappedFastenerInstanceTable.getTableName();
    }

    @Override
    public String[] getColumnNames() {
        return wrappedFastenerInstanceTable.getColumnNames();
    }

    @Override
    public FastenerInstanceData getDataObject(ResultSet rs) throws SQLException {
        return wrappedFastenerInstanceTable.getDataObject(rs);
    }

    @Override
    public FastenerInstanceData[] getDataObjects(ResultSet rs) throws SQLException {
        return wrappedFastenerInstanceTable.getDataObjects(rs);
    }

    @Override
    public void persist(FastenerInstanceData... t) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached FastenerInstance table!");
    }

    @Override
    public FastenerInstanceData[] get(String... key) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached FastenerInstance table!");
    }

    @Override
    public Date getV6LastModDateForXid(String v6XID) {
        throw new UnsupportedOperationException("Query not supported by cached FastenerInstance table!");
    }

    @Override
    public String[] getFastenerInstXidsForFastenerXid(String v6FastenerXid) {
        throw new UnsupportedOperationException("Query not supported by cached FastenerInstance table!");
    }
}
