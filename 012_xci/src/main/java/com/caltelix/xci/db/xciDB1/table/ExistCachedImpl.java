/*
 * Buffers existence records per XID in memory in front of another Exist table and hands them to
 * that table only when write() is called. storeExistence merges each call into one ExistData entry
 * per XID. getV6OwnedXids combines the wrapped table's owned XIDs with the cached ones, and
 * clear() drops pending entries without persisting them. Key lookups, removal and XID renaming
 * throw UnsupportedOperationException, while table metadata and ResultSet mapping pass straight to
 * the wrapped table.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class to cache all exist table changes and persist them together on write
 */
public class ExistCachedImpl implements Exist, CachedTable {

    private static final Logger LOG = LogManager.getLogger(ExistCachedImpl.class);

    /**
     * Receives every cached entry through persist() during write(), and supplies the owned-XID
     * list and metadata that the cache cannot produce itself.
     */
    private final Exist wrappedExistTable;
    /**
     * Keyed by v6XID, so a second storeExistence for the same XID merges into the earlier entry;
     * insertion order is kept so write() persists in the order XIDs were first cached.
     */
    private final Map<String, ExistData> cachedExistData = new LinkedHashMap<>();

    public ExistCachedImpl(Exist wrappedExistTable) {
        this.wrappedExistTable = wrappedExistTable;
    }

    @Override
    public List<String> getV6OwnedXids() {
        String method = "ExistCachedImpl.getV6OwnedXids";
        Tasklogger.startFunction(method);
        // The try/finally pairs each Tasklogger.startFunction with endFunction, even when the
        // wrapped table throws.
        try {
            // Starts from the database list; the LinkedHashSet drops duplicates and keeps database
            // order first, with cache-only XIDs appended after. Example: database [A, B] with
            // cache B=true, C=true, D=false gives [A, B, C].
            Set<String> dbOwnedXids = new LinkedHashSet<>(wrappedExistTable.getV6OwnedXids());
            if (!cachedExistData.isEmpty()) {
                Set<String> cachedOwnedXids = new LinkedHashSet<>();
                for (ExistData e : cachedExistData.values()) {
                    // Only entries whose v6Exist is TRUE count; a cached false or null never
                    // removes an XID that the database already reports as owned.
                    if (e.v6Exist != null && e.v6Exist) {
                        cachedOwnedXids.add(e.v6XID);
                    }
                }
                if (LOG.isDebugEnabled() && !cachedOwnedXids.isEmpty()) {
                    LOG.debug("{v6 owned xids retrieved with cached exist table:\n\tcache: {}\n\tdatabase: {}", String.join(", ", cachedOwnedXids), String.join(", ", dbOwnedXids));
                }
                dbOwnedXids.addAll(cachedOwnedXids);
            }
            // Stream.toList() returns an unmodifiable list, so callers cannot add to the result.
            return dbOwnedXids.stream().toList();
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public void storeExistence(final String v6XID, final Boolean pdmExist, final Boolean v6Exist, final Owner owner, final Owner orig) throws DBException {
        String method = "ExistCachedImpl.storeExistence";
        Tasklogger.startFunction(method);
        try {
            // An existing cached ExistData is reused, so fields passed as null here keep
            // earlier cached values for the same XID rather than overwriting them.
            ExistData data = cachedExistData.computeIfAbsent(v6XID, ExistData::new);
            if (pdmExist != null) {
                data.pdmExist = pdmExist;
            }
            if (v6Exist != null) {
                data.v6Exist = v6Exist;
            }
            if (owner != null) {
                data.owner = owner;
            }
            if (orig != null) {
                data.orig = orig;
            }
            // The entry is already in the map from computeIfAbsent, so this put does not move the
            // XID's position in insertion order.
            cachedExistData.put(v6XID, data);
            LOG.debug("cached exist table entry: {}", data);
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public void write() {
        String method = "ExistCachedImpl.write";
        Tasklogger.startFunction(method);
        try {
            // Entries go to the wrapped table one at a time in first-cached order. If a persist
            // throws, the exception propagates before clear(), so the whole cache stays in place,
            // including entries already written, and a later write() sends them again.
            for (ExistData data : cachedExistData.values()) {
                wrappedExistTable.persist(data);
                LOG.debug("stored cached exist table entry: {}", data);
            }
            cachedExistData.clear();
            LOG.debug("cleared cached exist table");
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public void clear() {
        String method = "ExistCachedImpl.clear";
        Tasklogger.startFunction(method);
        try {
            // Pending entries are discarded without reaching the wrapped table.
            cachedExistData.clear();
            LOG.debug("cleared exist table cache");
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    @Override
    public void persist(final ExistData... objects) throws DBException {
        // Key lookups, renaming and removal are not served from the cache; callers must use the
        // wrapped table directly for these.
        throw new UnsupportedOperationException("Query not supported by cached Exist table!");
    }

    @Override
    public ExistData[] get(final String... v6XIDs) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Exist table!");
    }

    @Override
    public String getSelectV6OwnedStatement() {
        throw new UnsupportedOperationException("Query not supported by cached Exist table!");
    }

    @Override
    public void updateGeneratedXID(String oldXID, String newXID) {
        throw new UnsupportedOperationException("Query not supported by cached Exist table!");
    }

    @Override
    public void remove(String v6XID) {
        throw new UnsupportedOperationException("Query not supported by cached Exist table!");
    }

    @Override
    public String getTableName() {
        // Metadata and ResultSet mapping are delegated, so the cache reports the same table and
        // columns as the wrapped one.
        return wrappedExistTable.getTableName();
    }

    @Override
    public String[] getColumnNames() {
        return wrappedExistTable.getColumnNames();
    }

    @Override
    public ExistData getDataObject(ResultSet resultSet) throws SQLException {
        return wrappedExistTable.getDataObject(resultSet);
    }

    @Override
    public ExistData[] getDataObjects(ResultSet resultSet) throws SQLException {
        return wrappedExistTable.getDataObjects(resultSet);
    }
}
