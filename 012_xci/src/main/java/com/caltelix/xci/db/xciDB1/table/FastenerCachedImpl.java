/*
 * Collects fastener records per XID in memory in front of another Fastener table and passes them
 * to that table's persist() only when write() runs. storeFamilyInfosFromV6 builds a fresh
 * FastenerData from its arguments and caches it, and clear() discards pending entries. Metadata
 * and ResultSet mapping are delegated to the wrapped table. Lookups by key, by type and name, and
 * of modification dates throw UnsupportedOperationException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FastenerCachedImpl implements Fastener, CachedTable {

    private static final Logger LOG = LogManager.getLogger(FastenerCachedImpl.class);

    private final Fastener wrappedFastenerTable;
    /**
     * Keyed by v6XID in first-insertion order, which is the order write() persists in.
     */
    private final Map<String, FastenerData> cachedFastenerData = new LinkedHashMap<>();

    public FastenerCachedImpl(Fastener wrappedFastenerTable) {
        this.wrappedFastenerTable = wrappedFastenerTable;
    }

    @Override
    public void storeFamilyInfosFromV6(final String v6XID, final String v6ExternalID,
                                       final String v6Type, final String v6Name, final String v6MinorRevision,
                                       final String v6RevisionName, final String v6FamilyXID,
                                       final int v6FamilyIndex, final Date v6LastModDate,
                                       final String v6FastenerType, final String v6FastenerDiameter,
                                       final String v6FastenerThickness, final String v6FastenerHeight) throws DBException {
        String method = "FastenerCachedImpl.storeFamilyInfosFromV6";
        Tasklogger.startFunction(method);
        try {
            // A new object replaces any earlier entry for the same XID completely, so no field
            // from an earlier call survives, unlike the merging Exist cache. The replaced key
            // keeps its original position in the LinkedHashMap.
            FastenerData data = new FastenerData(v6XID);
            data.v6ExternalID = v6ExternalID;
            data.v6Type = v6Type;
            data.v6Name = v6Name;
            data.v6RevisionName = v6RevisionName;
            data.v6MinorRevision = v6MinorRevision;
            data.v6FamilyXID = v6FamilyXID;
            // The int is narrowed to short, so values outside -32768..32767 wrap: 40000 is stored
            // as -25536.
            data.v6FamilyIndex = (short) v6FamilyIndex;
            data.v6LastModDate = v6LastModDate;
            data.v6FastenerType = v6FastenerType;
            data.v6FastenerDiameter = v6FastenerDiameter;
            data.v6FastenerThickness = v6FastenerThickness;
            data.v6FastenerHeight = v6FastenerHeight;
            cachedFastenerData.put(v6XID, data);
            LOG.debug("cached fastener table entry: {}", data);
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public void write() {
        String method = "FastenerCachedImpl.write";
        Tasklogger.startFunction(method);
        try {
            // If persist throws, the exception leaves before clear(), so all entries stay cached,
            // including ones already persisted, and the next write() sends them again.
            for (FastenerData data : cachedFastenerData.values()) {
                wrappedFastenerTable.persist(data);
                LOG.debug("stored cached fastener table entry: {}", data);
            }
            cachedFastenerData.clear();
            LOG.debug("cleared cached fastener table");
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public void clear() {
        String method = "FastenerCachedImpl.clear";
        Tasklogger.startFunction(method);
        try {
            // Entries are dropped without reaching the wrapped table.
            cachedFastenerData.clear();
            LOG.debug("cleared fastener table cache");
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public String getTableName() {
        // Delegated, so the cache reports the same table name and columns as the wrapped table.
        return wrappedFastenerTable.getTableName();
    }

    @Override
    public String[] getColumnNames() {
        return wrappedFastenerTable.getColumnNames();
    }

    @Override
    public FastenerData getDataObject(ResultSet resultSet) throws SQLException {
        return wrappedFastenerTable.getDataObject(resultSet);
    }

    @Override
    public FastenerData[] getDataObjects(ResultSet resultSet) throws SQLException {
        return wrappedFastenerTable.getDataObjects(resultSet);
    }

    @Override
    public void persist(FastenerData... datas) throws DBException {
        // Direct persistence and reads are not served by the cache; callers use the wrapped table
        // for them.
        throw new UnsupportedOperationException("Query not supported by cached Fastener table!");
    }

    @Override
    public FastenerData[] get(String... v6XIDs) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Fastener table!");
    }

    @Override
    public String getExistingV6ExternalIDForV6Info(String v6Type, String v6Name) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Fastener table!");
    }

    @Override
    public Date getV6LastModDateForXid(String XID) {
        throw new UnsupportedOperationException("Query not supported by cached Fastener table!");
    }

}
