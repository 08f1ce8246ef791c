/*
 * Buffers document rows in memory in front of a wrapped Document table, and answers lookups by
 * combining the buffered rows with that table's results. storeDocument adds a row to an
 * insertion-ordered map keyed by XID. The two existence checks and the XID name lookup consult the
 * cache first and ask the wrapped table only on a miss. The merging queries ask the wrapped table
 * first and then overlay or append matching cached rows, with a cached row replacing a database
 * row for the same XID. write passes every buffered row to the wrapped table's persist and empties
 * the buffer, while clear empties it without persisting. Schema methods delegate, and the
 * remaining queries throw UnsupportedOperationException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads never add rows to the cache, so only storeDocument populates it, and only write or clear
 * empties it.
 */
public class DocumentCachedImpl implements Document, CachedTable {
    private static final Logger LOG = LogManager.getLogger(DocumentCachedImpl.class);

    /**
     * Backing table that serves the database side of every delegated query and receives each
     * persist call made by write.
     */
    private final Document wrappedDocumentTable;
    /**
     * Pending rows keyed by v6XID. Insertion order sets the order in which write persists them and
     * lookups scan them, and a repeated XID keeps its first position while its data is replaced.
     */
    private final Map<String, DocumentData> cachedDocumentDataMap = new LinkedHashMap<>();

    public DocumentCachedImpl(Document wrappedDocumentTable) {
        this.wrappedDocumentTable = wrappedDocumentTable;
    }

    /**
     * Returns true as soon as a cached row matches name, type and revision OBID; the pdmOBID
     * argument is compared with pdmRevisionOBID. A null subtype argument accepts any cached
     * subtype, while a non-null one needs an equal cached subtype. The wrapped table is asked only
     * on a cache miss, so a cache hit is never checked against the database. Example: a cached row
     * (name A, type T, subtype null, revision R) answers true for (A, T, null, R), but (A, T, S,
     * R) falls through to the database.
     */
    @Override
    public boolean datasetNameExistInContext(String pdmDocumentName, String pdmDocumentType, String pdmDocumentSubType, String pdmOBID) {
        if (!cachedDocumentDataMap.isEmpty()) {
            for (DocumentData data : cachedDocumentDataMap.values()) {
                if (data.pdmDocumentName.equals(pdmDocumentName) && data.pdmDocumentType.equals(pdmDocumentType) && data.pdmRevisionOBID.equals(pdmOBID)) {
                    if (pdmDocumentSubType != null) {
                        if (data.pdmDocumentSubType != null && data.pdmDocumentSubType.equals(pdmDocumentSubType)) {
                            LOG.debug("found cached dataset name for name [{}] type [{}] subtype [{}] parent [{}]", pdmDocumentName, pdmDocumentType, pdmDocumentSubType, pdmOBID);
                            return true;
                        }
                    } else {
                        LOG.debug("found cached dataset name for name [{}] type [{}] parent [{}]", pdmDocumentName, pdmDocumentType, pdmOBID);
                        return true;
                    }
                }
            }
        }
        return wrappedDocumentTable.datasetNameExistInContext(pdmDocumentName, pdmDocumentType, pdmDocumentSubType, pdmOBID);
    }

    /**
     * Same cache-then-database order and subtype rule as datasetNameExistInContext, but without
     * the revision filter, so a matching cached row under any revision counts.
     */
    @Override
    public boolean datasetNameExist(String pdmDocumentName, String pdmDocumentType, String pdmDocumentSubType) {
        if (!cachedDocumentDataMap.isEmpty()) {
            for (DocumentData data : cachedDocumentDataMap.values()) {
                if (data.pdmDocumentName.equals(pdmDocumentName) && data.pdmDocumentType.equals(pdmDocumentType)) {
                    if (pdmDocumentSubType != null) {
                        if (data.pdmDocumentSubType != null && data.pdmDocumentSubType.equals(pdmDocumentSubType)) {
                            LOG.debug("found cached dataset name for name [{}] type [{}] subtype [{}]", pdmDocumentName, pdmDocumentType, pdmDocumentSubType);
                            return true;
                        }
                    } else {
                        LOG.debug("found cached dataset name for name [{}] type [{}]", pdmDocumentName, pdmDocumentType);
                        return true;
                    }
                }
            }
        }
        return wrappedDocumentTable.datasetNameExist(pdmDocumentName, pdmDocumentType, pdmDocumentSubType);
    }

    @Override
    public DocumentData[] get(String... v6XIDs) {
        final String functionName = "DocumentCachedImpl.get";
        Tasklogger.startFunction(functionName);
        try {
            // The database result is fetched first and then overlaid: at each index whose XID is
            // cached, the cached row replaces the database entry, so pending data wins. Example:
            // for XIDs [A, B] with only B cached, index 0 keeps the database row and index 1
            // becomes the cached B. The overlay writes into datas by position, so it relies on the
            // wrapped get returning an array aligned with v6XIDs.
            DocumentData[] datas = wrappedDocumentTable.get(v6XIDs);
            if (!cachedDocumentDataMap.isEmpty()) {
                // Slots stay null where the XID is not cached; the debug log prints those as
                // (null), and the overlay loop skips them.
                final DocumentData[] cachedDatas = new DocumentData[v6XIDs.length];
                for (int i = 0; i < v6XIDs.length; i++) {
                    if (cachedDocumentDataMap.containsKey(v6XIDs[i])) {
                        cachedDatas[i] = cachedDocumentDataMap.get(v6XIDs[i]);
                    }
                }
                if (LOG.isDebugEnabled()) {
                    if (!cachedDocumentDataMap.isEmpty()) {
                        LOG.debug("got document data for xids [{}]:\n\tfrom cache: {}\n\tfrom DB: {}", String.join(", ", v6XIDs),
                                Arrays.stream(cachedDatas).map(data -> "(" + data + ")").collect(Collectors.joining(", ")), Arrays.stream(datas).map(data -> "(" + data + ")").collect(Collectors.joining(", ")));
                    }
                }
                for (int i = 0; i < cachedDatas.length; i++) {
                    if (cachedDatas[i] != null) {
                        datas[i] = cachedDatas[i];
                    }
                }
            }
            return datas;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public Map<String, String> getDocInfoForTypeName(String pdmDocumentType, String pdmDocumentName) {
        final String functionName = "DocumentCachedImpl.getDocInfoForTypeName";
        Tasklogger.startFunction(functionName);
        try {
            // The result maps each XID to its document OBID for the given type and name.
            Map<String, String> docInfoForTypeName = wrappedDocumentTable.getDocInfoForTypeName(pdmDocumentType, pdmDocumentName);
            if (!cachedDocumentDataMap.isEmpty()) {
                Map<String, String> cachedInfo = new HashMap<>();
                for (DocumentData data : cachedDocumentDataMap.values()) {
                    if (data.pdmDocumentType.equals(pdmDocumentType) && data.pdmDocumentName.equals(pdmDocumentName)) {
                        cachedInfo.put(data.v6XID, data.pdmDocumentOBID);
                    }
                }
                if (LOG.isDebugEnabled()) {
                    if (!cachedInfo.isEmpty()) {
                        LOG.debug("got document info for type [{}] name [{}]:\n\tfrom cache: {}\n\tfrom DB: {}", pdmDocumentType, pdmDocumentName,
                                cachedInfo.entrySet().stream().map(entry -> "(" + entry.getKey() + ", " + entry.getValue() + ")").collect(Collectors.joining(", ")),
                                docInfoForTypeName.entrySet().stream().map(entry -> "(" + entry.getKey() + ", " + entry.getValue() + ")").collect(Collectors.joining(", ")));
                    }
                }
                // putAll lets a cached row override the database OBID for the same XID and adds
                // XIDs that exist only in the cache. The map returned by the wrapped table is
                // changed in place.
                docInfoForTypeName.putAll(cachedInfo);
            }
            return docInfoForTypeName;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public String getExistingDatasetNameForXid(String v6XID) {
        final String functionName = "DocumentCachedImpl.getExistingDatasetNameForXid";
        Tasklogger.startFunction(functionName);
        try {
            // The cache is checked first, so a pending row's name is returned even if the database
            // holds another name for that XID.
            if (cachedDocumentDataMap.containsKey(v6XID)) {
                LOG.debug("found cached dataset name for xid [{}]: {}", v6XID, cachedDocumentDataMap.get(v6XID).pdmDocumentName);
                return cachedDocumentDataMap.get(v6XID).pdmDocumentName;
            } else {
                return wrappedDocumentTable.getExistingDatasetNameForXid(v6XID);
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public DocumentData[] getExistingDocumentDataForFamilyInfoSorted(String v6DocumentFamilyXID, String v6DocumentFamilyIndex) throws DBException {
        final String functionName = "DocumentCachedImpl.getExistingDocumentDataForFamilyInfoSorted";
        Tasklogger.startFunction(functionName);
        try {
            DocumentData[] existingDocumentDataForFamilyInfoSorted = wrappedDocumentTable.getExistingDocumentDataForFamilyInfoSorted(v6DocumentFamilyXID, v6DocumentFamilyIndex);
            if (!cachedDocumentDataMap.isEmpty()) {
                // Database rows are entered first, keyed by XID. A cached row with the same XID
                // then replaces its database row, and cached rows with new XIDs are appended.
                Map<String, DocumentData> cachedMap = new LinkedHashMap<>();
                Arrays.stream(existingDocumentDataForFamilyInfoSorted).forEach(data -> cachedMap.put(data.v6XID, data));
                List<DocumentData> cachedList = new ArrayList<>();
                for (DocumentData data : cachedDocumentDataMap.values()) {
                    // A cached row qualifies when its family XID matches, its family index equals
                    // the parsed argument, and its format passes StringUtil.isNullOrEmpty.
                    // Short.parseShort throws NumberFormatException for a non-numeric index, but
                    // this code runs only when the cache holds rows. Example: the argument "03"
                    // parses to 3 and matches a cached index of 3.
                    if (data.v6DocumentFamilyXID.equals(v6DocumentFamilyXID) && data.v6DocumentFamilyIndex.shortValue()==Short.parseShort(v6DocumentFamilyIndex) && StringUtil.isNullOrEmpty(data.format)) {
                        cachedMap.put(data.v6XID, data);
                        cachedList.add(data);
                    }
                }
                if (LOG.isDebugEnabled()) {
                    if (!cachedList.isEmpty()) {
                        LOG.debug("document data retrieved with cached document table for family info [{}][{}]:\n\tfrom cache: {}\n\tfrom DB: {}", v6DocumentFamilyXID, v6DocumentFamilyIndex,
                                cachedList.stream().map(data -> "(" + data + ")").collect(Collectors.joining(", ")), Arrays.stream(existingDocumentDataForFamilyInfoSorted).map(data -> "(" + data + ")").collect(Collectors.joining(", ")));
                    }
                }
                existingDocumentDataForFamilyInfoSorted = cachedMap.values().toArray(new DocumentData[0]);
                // The merged rows are sorted newest first by pdmLastModDate, since the comparator
                // negates compareTo. With an empty cache, the wrapped table's order is returned
                // unchanged.
                Arrays.sort(existingDocumentDataForFamilyInfoSorted, (data1, data2) -> -1 * data1.pdmLastModDate.compareTo(data2.pdmLastModDate));
            }
            return existingDocumentDataForFamilyInfoSorted;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public List<String> getFormatDocObidForTypeNameSubtype(String v6XID, String pdmDocumentType, String pdmDocumentName, String pdmDocumentSubTypeName) {
        final String functionName = "DocumentCachedImpl.getFormatDocObidForTypeNameSubtype";
        Tasklogger.startFunction(functionName);
        try {
            List<String> formatDocObidForTypeNameSubtype = wrappedDocumentTable.getFormatDocObidForTypeNameSubtype(v6XID, pdmDocumentType, pdmDocumentName, pdmDocumentSubTypeName);
            if (!cachedDocumentDataMap.isEmpty()) {
                // The LinkedHashSet keeps the database OBIDs in their order and drops repeats.
                // Cached OBIDs are appended after them only if they are new.
                Set<String> obids = new LinkedHashSet<>(formatDocObidForTypeNameSubtype);
                Set<String> cachedObids = new HashSet<>();
                for (DocumentData data : cachedDocumentDataMap.values()) {
                    // Cached rows are matched by XID prefix, not equality, so the argument "X1"
                    // also selects a cached XID "X12". Subtype handling follows datasetNameExist.
                    if (data.v6XID.startsWith(v6XID) && data.pdmDocumentType.equals(pdmDocumentType) && data.pdmDocumentName.equals(pdmDocumentName)) {
                        if (pdmDocumentSubTypeName != null) {
                            if (data.pdmDocumentSubType != null && data.pdmDocumentSubType.equals(pdmDocumentSubTypeName)) {
                                obids.add(data.pdmDocumentOBID);
                                cachedObids.add(data.pdmDocumentOBID);
                            }
                        } else {
                            obids.add(data.pdmDocumentOBID);
                            cachedObids.add(data.pdmDocumentOBID);
                        }
                    }
                }
                if (LOG.isDebugEnabled()) {
                    if (!cachedObids.isEmpty()) {
                        LOG.debug("format doc obid retrieved with cached document table for xid start pattern [{}] type [{}] subtype [{}] name [{}]:\n\tfrom cache: {}\n\tfrom DB: {}", v6XID, pdmDocumentType, pdmDocumentSubTypeName, pdmDocumentName,
                                cachedObids.stream().map(obid -> "(" + obid + ")").collect(Collectors.joining(", ")), String.join(", ", obids));
                    }
                }
                // Stream.toList yields an unmodifiable list, so callers can't add to the merged
                // result.
                formatDocObidForTypeNameSubtype = obids.stream().toList();
            }
            return formatDocObidForTypeNameSubtype;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public List<String> getV6DocumentXIDsAll(String obid) throws DBException {
        final String functionName = "DocumentCachedImpl.getV6DocumentXIDsAll";
        Tasklogger.startFunction(functionName);
        try {
            List<String> v6DocumentXIDsAll = wrappedDocumentTable.getV6DocumentXIDsAll(obid);
            if (!cachedDocumentDataMap.isEmpty()) {
                Set<String> xids = new LinkedHashSet<>(v6DocumentXIDsAll);
                List<String> cachedXids = new ArrayList<>();
                for (DocumentData data : cachedDocumentDataMap.values()) {
                    // Only cached rows whose document OBID matches and whose originalDocumentFlag
                    // is false contribute their XID.
                    if (data.pdmDocumentOBID.equals(obid) && ! data.originalDocumentFlag) {
                        cachedXids.add(data.v6XID);
                    }
                }
                if (LOG.isDebugEnabled()) {
                    if (!cachedXids.isEmpty()) {
                        LOG.debug("got document xids for obid [{}]:\n\tfrom cache: {}\n\tfrom DB: {}", obid,
                                String.join(", ", cachedXids), String.join(", ", v6DocumentXIDsAll));
                    }
                }
                // Cached XIDs follow the database XIDs, and an XID the database already returned
                // is not repeated.
                xids.addAll(cachedXids);
                v6DocumentXIDsAll = xids.stream().toList();
            }
            return v6DocumentXIDsAll;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Only buffers the row; nothing reaches the database until write. Storing an XID again
     * replaces the earlier pending row as a whole, with every field taken from this call.
     */
    @Override
    public void storeDocument(String v6XID, String pdmPartOBID, String pdmRevisionOBID, String pdmDocumentOBID, String pdmDocumentName, String pdmDocumentType, String pdmDocumentSubType, Date pdmLastModDate, String v6DocumentFamilyXID, Short v6DocumentFamilyIndex, Date v6LastModDate, Long size, Boolean originalDocumentFlag, String v6Type, String v6RevisionName, String v6MinorRevision, String v6ExternalID, String pdmFileName, String format) throws DBException {
        final String functionName = "DocumentCachedImpl.storeDocument";
        Tasklogger.startFunction(functionName);
        try {
            DocumentData data = new DocumentData(v6XID);
            data.pdmPartOBID = pdmPartOBID;
            data.pdmRevisionOBID = pdmRevisionOBID;
            data.pdmDocumentOBID = pdmDocumentOBID;
            data.pdmDocumentName = pdmDocumentName;
            data.pdmDocumentType = pdmDocumentType;
            data.pdmDocumentSubType = pdmDocumentSubType;
            data.pdmLastModDate = pdmLastModDate;
            data.v6DocumentFamilyXID = v6DocumentFamilyXID;
            data.v6DocumentFamilyIndex = v6DocumentFamilyIndex;
            data.v6LastModDate = v6LastModDate;
            data.size = size;
            data.originalDocumentFlag = originalDocumentFlag;
            data.v6Type = v6Type;
            data.v6RevisionName = v6RevisionName;
            data.v6MinorRevision = v6MinorRevision;
            data.v6ExternalID = v6ExternalID;
            data.pdmFileName = pdmFileName;
            data.format = format;
            cachedDocumentDataMap.put(v6XID, data);
            LOG.debug("cached document table entry: {}", data);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public void write() {
        final String functionName = "DocumentCachedImpl.write";
        Tasklogger.startFunction(functionName);
        try {
            // Rows are persisted one call at a time in insertion order. If a persist call throws,
            // the loop stops before clear, so every row stays cached, including those already
            // persisted, and the next write passes them all to persist again.
            for (DocumentData data : cachedDocumentDataMap.values()) {
                wrappedDocumentTable.persist(data);
                LOG.debug("stored cached document table entry: {}", data);
            }
            cachedDocumentDataMap.clear();
            LOG.debug("cleared cached document table");
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    @Override
    public void clear() {
        final String functionName = "DocumentCachedImpl.clear";
        Tasklogger.startFunction(functionName);
        try {
            cachedDocumentDataMap.clear();
            LOG.debug("cleared document table cache");
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * The table name, column names and ResultSet mapping come from the wrapped table unchanged.
     */
    @Override
    public String getTableName() {
        return wrappedDocumentTable.getTableName();
    }

    @Override
    public String[] getColumnNames() {
        return wrappedDocumentTable.getColumnNames();
    }

    @Override
    public DocumentData getDataObject(ResultSet rs) throws SQLException {
        return wrappedDocumentTable.getDataObject(rs);
    }

    @Override
    public DocumentData[] getDataObjects(ResultSet rs) throws SQLException {
        return wrappedDocumentTable.getDataObjects(rs);
    }

    /**
     * Direct persists are refused here. Rows reach the database only through storeDocument
     * followed by write, which calls the wrapped table's persist.
     */
    @Override
    public void persist(DocumentData... documents) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    /**
     * This query and each one after it throws UnsupportedOperationException instead of delegating,
     * so none of them consults either the cache or the wrapped table.
     */
    @Override
    public String getDocumentFamilyXID(String pdmDocumentName, String pdmDocumentTypeName, String pdmDocumentSubTypeName , String pdmRevisionOBID) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getDocumentFamilyXIDForDocumentObid(String documentOBID) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getDocumentFamilyXIDWithNameWildcard(String pdmDocumentName, String pdmDocumentTypeName, String pdmDocumentSubTypeName , String pdmRevisionOBID) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public int getV6RevisionIndex(String v6XID, String rev) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public List<Integer> getExistingV6RevisionIndex(String v6XID) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getV6DocumentXID(String revisionOBID) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getV6DocumentName(String v6XID) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public void storeV6IdSet(String v6XID, String v6ID, String v6Type, String v6RevisionName, String v6MinorRevision) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public Date getV6LastModDateForXid(String v6XID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getPdmObidForXid(String v6XID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getExistingV6ExternalIDForNR(String pdmDocumentName, String revisionOBID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getExistingV6ExternalIDForTNR(String pdmDocumentName, String pdmDocumentTypeName, String revisionOBID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getExistingV6ExternalIDForFamilyInfo(String v6DocumentFamilyXID, String v6DocumentFamilyIndex) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public DocumentData[][] getByItemRevOBID(String... itemRevOBIDs) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public DocumentData[] getByDatasetOBID(String... datasetOBIDs) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String[] getXidsForIdSearch(String v6ID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public String getPdmFileNameForFamilyInfo(String v6DocumentFamilyXID, String v6DocumentFamilyIndex) throws DBException {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public void updateV6ExternalID(String v6XID, String v6ExternalID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public void updateV6FamilyInfo(String v6XID, String v6DocumentFamilyXID, String v6DocumentFamilyIndex) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }

    @Override
    public Object[] findDocumentString(String v6XID) {
        throw new UnsupportedOperationException("Query not supported by cached Document table!");
    }
}
