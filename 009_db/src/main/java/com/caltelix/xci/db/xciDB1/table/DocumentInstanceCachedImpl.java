/*
 * Wraps another DocumentInstance and defers writes: storeDatasetInstance builds a row object and
 * keeps it in an in-memory map keyed by v6XID, write later hands each cached row to the wrapped
 * table's persist and then empties the map, and clear drops rows without writing them. Table
 * metadata and ResultSet mapping pass straight through to the wrapped instance, while every other
 * read or write throws UnsupportedOperationException, so through this object rows enter only by
 * storeDatasetInstance and reach the database only by write.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This implementation caches all value-objects of type {@code DocumentInstance.DocumentInstanceData}, which are stored by the store-method.
 * To write all caches entries to the database, the method {@code write()} has to be called!
 *
 *
 */
public class DocumentInstanceCachedImpl implements DocumentInstance, CachedTable {

  private static final Logger                                    LOG                                  = LogManager.getLogger(DocumentInstanceCachedImpl.class);

  /**
   * Receives the cached rows in write and answers the delegated metadata and mapping calls.
   */
  private final DocumentInstance                                 wrappedDocumentInstance;
  /**
   * LinkedHashMap keeps first-insertion order, so write persists rows in the order their XIDs were
   * first stored; a re-stored XID keeps its original position.
   */
  private final Map<String, DocumentInstance.DocumentInstanceData> cachedDocumentInstanceData            = new LinkedHashMap<>();

  public DocumentInstanceCachedImpl(DocumentInstance wrappedDocumentInstance) {
    this.wrappedDocumentInstance = wrappedDocumentInstance;
  }

  @Override
  public void storeDatasetInstance(String v6XID, String pdmParentItemID,
      String pdmParentRevisionID, String pdmParentItemRevisionOBID,
      String pdmChildDatasetOBID, String pdmChildDatasetName,
      String pdmChildDatasetType, Boolean originalDocumentFlag,
      String v6ParentFamilyID, int v6ParentFamilyIndex, String v6Type, Date v6LastModDate, 
      String v6ChildName, String v6ChildRevision, String v6ID)
      throws DBException {
    final String functionName = "DocumentInstanceCachedImpl.storeDatasetInstance";
    Tasklogger.startFunction(functionName);
    // endFunction sits in finally, so the task log entry is closed even if building or caching the
    // row throws.
    try {
      DocumentInstanceData data = new DocumentInstanceData(v6XID);
      data.pdmParentItemID = pdmParentItemID;
      data.pdmParentRevisionID = pdmParentRevisionID;
      data.pdmParentItemRevisionOBID = pdmParentItemRevisionOBID;
      data.pdmChildDatasetOBID = pdmChildDatasetOBID;
      data.pdmChildDatasetName = pdmChildDatasetName;
      data.pdmChildDatasetType = pdmChildDatasetType;
      data.originalDocumentFlag = originalDocumentFlag;
      data.v6ParentFamilyID = v6ParentFamilyID;
      // The narrowing cast keeps only the low 16 bits: 32767 stays as is, but 40000 becomes
      // -25536.
      data.v6ParentFamilyIndex = (short) v6ParentFamilyIndex;
      data.v6Type = v6Type;
      data.v6LastModDate = v6LastModDate;
      data.v6ChildName = v6ChildName;
      data.v6ChildRevision = v6ChildRevision;
      data.v6ID = v6ID;
      
      // Nothing reaches the database here; a second call with the same v6XID replaces the earlier
      // row.
      this.cachedDocumentInstanceData.put(v6XID, data);
      LOG.debug("cached document instance table entry: {}", data);
    } finally {
      Tasklogger.endFunction(functionName);
    }
  }

  @Override
  public void write() {
    final String functionName = "DocumentInstanceCachedImpl.write";
    Tasklogger.startFunction(functionName);
    try {
      // Rows go one call at a time to the wrapped table's persist, not to this class's persist,
      // which throws.
      for (DocumentInstance.DocumentInstanceData data : this.cachedDocumentInstanceData.values()) {
        wrappedDocumentInstance.persist(data);
        LOG.debug("stored cached document instance table entry: {}", data);
      }
      // Clearing runs only after every row is persisted; persist declares DBException yet write
      // declares nothing, so DBException is unchecked, and if it is thrown partway the rows
      // already written stay cached with the rest and a later write persists them again.
      this.cachedDocumentInstanceData.clear();
      LOG.debug("cleared cached document instance table");
    } finally {
      Tasklogger.endFunction(functionName);
    }
  }
  @Override
  public void clear() {
    final String functionName = "DocumentInstanceCachedImpl.clear";
    Tasklogger.startFunction(functionName);
    try {
      // Discards pending rows without writing them; rows written by an earlier write are
      // unaffected.
      this.cachedDocumentInstanceData.clear();
      LOG.debug("cleared document instance table cache");
    } finally {
      Tasklogger.endFunction(functionName);
    }
  }

  // JAVA OBJECT WRAPPING:
  @Override
  public String getTableName() {
    // Metadata and ResultSet mapping need no cache, so they delegate directly.
    return this.wrappedDocumentInstance.getTableName();
  }
  @Override
  public String[] getColumnNames() {
    return this.wrappedDocumentInstance.getColumnNames();
  }
  @Override
  public DocumentInstanceData getDataObject(ResultSet resultSet) throws SQLException {
    return this.wrappedDocumentInstance.getDataObject(resultSet);
  }
  @Override
  public DocumentInstanceData[] getDataObjects(ResultSet resultSet) throws SQLException {
    return this.wrappedDocumentInstance.getDataObjects(resultSet);
  }
  @Override
  public void persist(DocumentInstanceData... tableDatas) throws DBException {
    // Direct persist is refused, so rows must pass through storeDatasetInstance and write.
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  @Override
  public DocumentInstanceData[] get(String... ids) {
    // Unlike the metadata methods, lookups are not delegated: this and each query below throw,
    // even where the wrapped table could answer.
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  @Override
  public List<String> getSharedV6DatasetInstanceIdList(String v6FamilyXID) throws DBException {
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  @Override
  public String getV6DatasetInstanceId(String v6RelationXid, String v6ModuleXid)
      throws DBException {
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  
  @Override
  public String getExistingV6ExternalIDForFamilyInstInfo(
      String v6ParentFamilyXid, String v6ParentFamilyIndex,
      String pdmParentItemRevisionOBID, String pdmChildDocOBID) {
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  
  @Override
  public String getExistingV6ExternalIDForFamilyInstInfo(
      String v6ParentFamilyXid, String v6ParentFamilyIndex,
      String pdmParentItemRevisionOBID) {
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  
  @Override
  public Date getV6LastModDateForXid(String v6XID2) {
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }

  @Override
  public DocumentInstanceData[] getByParentInfo(String v6ParentFamilyID, Short v6ParentFamilyIndex, String pdmParentPartID,
      String pdmParentRevisionID, String pdmParentRevisionOBID) {
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
  }
  @Override
  public void updateV6ExternalID(String v6XID, String newExternalID) {
    // Updates also throw, so a cached row can only be changed by storing the same v6XID again
    // before write.
    throw new UnsupportedOperationException("Query not supported by cached DocumentInstance table!");
    
  }

}
