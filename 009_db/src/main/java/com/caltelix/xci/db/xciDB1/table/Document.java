/*
 * Describes the XCI_V6_DOCUMENT table: constants hold the table and column names, the interface
 * declares lookups and writes that relate V6 document identifiers to PDM document, revision and
 * part identifiers, and DocumentData holds one row as public fields. A DocumentData reaches its
 * table implementation through getTable and the DBAdapter, and exposes its row as a positional
 * Object array through getValues, which toString also uses. Lookups take plain strings such as PDM
 * OBIDs, family XIDs, names, types and revisions.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * A {@link Table} with methods for saving and reading objects stored in the database table XCI_V6_DOCUMENT.
 * 
 *
 */
public interface Document extends Table<Document.DocumentData, String> {
  String TABLENAME_DOCUMENT                = "XCI_V6_DOCUMENT";

  String COLUMN_V6_XID                     = "V6_XID";
  String COLUMN_V6_ID                      = "V6_ID";
  String COLUMN_V6_FAMILY_XID              = "V6_FAMILY_XID";
  String COLUMN_V6_FAMILY_INDEX            = "V6_FAMILY_INDEX";
  String COLUMN_V6_TYPE                    = "V6_TYPE";
  String COLUMN_V6_EXTERNAL_ID             = "V6_EXTERNAL_ID";
  String COLUMN_V6_REVISION_NAME           = "V6_REVISION_NAME";
  String COLUMN_V6_MINOR_REVISION          = "V6_MINOR_REVISION";
  String COLUMN_V6_LAST_MOD_DATE           = "V6_LAST_MOD_DATE";

  String COLUMN_PDM_PART_OBID              = "PDM_PART_OBID";
  String COLUMN_PDM_REVISION_OBID          = "PDM_REVISION_OBID";
  String COLUMN_PDM_DOC_OBID               = "PDM_DOC_OBID";
  String COLUMN_PDM_DOC_NAME               = "PDM_DOC_NAME";
  String COLUMN_PDM_DOC_TYPE               = "PDM_DOC_TYPE";
  String COLUMN_PDM_DOC_SUB_TYPE           = "PDM_DOC_SUB_TYPE";
  String COLUMN_PDM_LAST_MOD_DATE          = "PDM_LAST_MOD_DATE";
  /**
   * The constant name and the column text differ here: COLUMN_SIZE holds FILE_SIZE.
   */
  String COLUMN_SIZE                       = "FILE_SIZE";
  String COLUMN_ORIGINAL_DOCUMENT_FLAG     = "ORIGINAL_DOCUMENT_FLAG";
  String COLUMN_PDM_FILE_NAME              = "PDM_FILE_NAME";

  /**
   * FORMAT stands apart from the V6 and PDM groups; DocumentData carries it in its format field,
   * at position 18 of getValues.
   */
  String COLUMN_FORMAT                     = "FORMAT";

  @Override
  String getTableName();
  @Override
  String [] getColumnNames();
  @Override
  DocumentData getDataObject(ResultSet resultSet) throws SQLException;
  @Override
  DocumentData[] getDataObjects(ResultSet resultSet) throws SQLException;
  @Override
  void persist(DocumentData... tableDatas) throws DBException;
  @Override
  DocumentData[] get(String... ids);
  
  String getDocumentFamilyXID(String documentName, String documentType, String documentSubType, String documentRevision) throws DBException;
  String getDocumentFamilyXIDForDocumentObid(String documentObid) throws DBException;
  String getDocumentFamilyXIDWithNameWildcard(String documentName, String documentType, String documentSubType, String documentRevision) throws DBException;
  
  /**
   * getV6RevisionIndex returns a primitive int, so unlike getExistingV6RevisionIndex it cannot use
   * null to report that nothing matched.
   */
  int getV6RevisionIndex(String documentXid, String revisionName) throws DBException;
  List<Integer> getExistingV6RevisionIndex(String v6FamilyXID) throws DBException;
  
  String getV6DocumentXID(String pdmDocObid) throws DBException;
  List<String> getV6DocumentXIDsAll(String pdmDocObid) throws DBException;
  String getV6DocumentName(String pdmDocObid) throws DBException;
  
  /**
   * storeDocument takes every row value as a separate argument; the boxed Short, Long and Boolean
   * parameters let family index, size and flag be passed as null, and v6XID corresponds to the one
   * final field of DocumentData.
   */
  public void storeDocument(String v6XID, String v6Type, String v6ExternalID, String v6RevisionName, 
                            String v6MinorRevision, String v6FamilyXID, String v6ID, Date v6LastModDate, 
                            String pdmPartOBID, Short documentFamilyIndex, Date pdmLastModDate, Long size, 
                            Boolean originalDocumentFlag, String pdmRevisionObid, String pdmDocObid, String pdmDocName, 
                            String pdmDocType, String pdmDocSubType, String pdmFileName) throws DBException;
  public void storeV6IdSet(String v6XID, String v6IdForRevision, String v6IdType, String v6IdName, String v6IdRevision) throws DBException;
  
  Date getV6LastModDateForXid(String v6XID2);
  String getPdmObidForXid(String v6Xid);
  
  String getExistingV6ExternalIDForNR(String name, String revision);
  String getExistingV6ExternalIDForTNR(String type, String name, String revision);
  String getExistingV6ExternalIDForFamilyInfo(String v6FamilyXID, String v6FamilyMaster) throws DBException;
  DocumentData[][] getByItemRevOBID(String... pdmDocObid);
  DocumentData[] getByDatasetOBID(String... pdmDatasetOBIDs);
  String getExistingDatasetNameForXid(String v6Xid);
  boolean datasetNameExistInContext(String pdmDatasetOBID, String v6XID, String name, String revision);
  boolean datasetNameExist(String name, String v6XID, String revision);
  
  String[] getXidsForIdSearch(String Id);
  public String getPdmFileNameForFamilyInfo(String v6FamilyXID, String v6FamilyMaster) throws DBException;
  public DocumentData[] getExistingDocumentDataForFamilyInfoSorted(String v6FamilyXID, String v6FamilyMaster) throws DBException;
  
  public void updateV6ExternalID(String v6XID, String newExternalID);
  public void updateV6FamilyInfo(String v6XID, String familyXid, String newFamilyIndex);
  
  
  public Map<String, String> getDocInfoForTypeName(String pdmDocType, String pdmDocName);
  
  List<String> getFormatDocObidForTypeNameSubtype(String pdmDocType, String pdmDocName, String pdmDocSubType, String pdmDocFormat);
  
  Object[] findDocumentString(String documentV6ID);
  
  /**
   * One row of XCI_V6_DOCUMENT; every field is public and mutable except v6XID, which is fixed at
   * construction, so other code fills a row by assigning fields directly.
   */
  public static class DocumentData implements TableData<Document> {
    public final String   v6XID;

    public String         v6ID;
    public String         v6Type;
    public String         v6ExternalID;
    public String         v6RevisionName;
    public String         v6MinorRevision;
    /**
     * A boxed Short, so an unset family index stays null rather than becoming 0.
     */
    public Short          v6DocumentFamilyIndex;
    public String         v6DocumentFamilyXID;
    public Date           v6LastModDate;

    public String         pdmPartOBID;
    public String         pdmRevisionOBID;
    public String         pdmDocumentOBID;
    public String         pdmDocumentName;
    public String         pdmDocumentType;
    public String         pdmDocumentSubType;
    public Date           pdmLastModDate;

    /**
     * size and originalDocumentFlag are boxed for the same reason and may be null when never set.
     */
    public Long           size;
    public Boolean        originalDocumentFlag;
    public String         pdmFileName;
    
    public String         format;

    /**
     * Every field other than v6XID starts as null.
     */
    public DocumentData(String v6Xid) {
      this.v6XID = v6Xid;
    }

    /**
     * Copy constructor; dates get new instances, all other fields are immutable values.
     */
    public DocumentData(DocumentData other) {
      this.v6XID = other.v6XID;
      this.v6ID = other.v6ID;
      this.v6Type = other.v6Type;
      this.v6ExternalID = other.v6ExternalID;
      this.v6RevisionName = other.v6RevisionName;
      this.v6MinorRevision = other.v6MinorRevision;
      this.v6DocumentFamilyIndex = other.v6DocumentFamilyIndex;
      this.v6DocumentFamilyXID = other.v6DocumentFamilyXID;
      // The guard keeps a null date null; a non-null date is rebuilt from its millisecond value,
      // so later changes to one object's Date do not reach the other.
      this.v6LastModDate = other.v6LastModDate == null ? null : new Date(other.v6LastModDate.getTime());
      this.pdmPartOBID = other.pdmPartOBID;
      this.pdmRevisionOBID = other.pdmRevisionOBID;
      this.pdmDocumentOBID = other.pdmDocumentOBID;
      this.pdmDocumentName = other.pdmDocumentName;
      this.pdmDocumentType = other.pdmDocumentType;
      this.pdmDocumentSubType = other.pdmDocumentSubType;
      this.pdmLastModDate = other.pdmLastModDate == null ? null : new Date(other.pdmLastModDate.getTime());
      this.size = other.size;
      this.originalDocumentFlag = other.originalDocumentFlag;
      this.pdmFileName = other.pdmFileName;
      this.format = other.format;
    }

    @Override
    public Document getTable(DBAdapter dbAdapter) {
      // Resolves the owning table through the adapter, so generic code holding only a TableData
      // can reach the matching Document implementation.
      return dbAdapter.getDocument();
    }
    @Override
    public Object[] getValues() {
      // The array order is the positional contract of a row and does not follow the declaration
      // order of the column constants: pdmDocumentSubType sits at 17 after pdmFileName, format at
      // 18 and v6ID last at 19, giving 20 entries.
      return new Object[] { this.v6XID, // 0
          this.v6Type, this.v6ExternalID, this.v6RevisionName, this.v6MinorRevision, this.v6DocumentFamilyIndex, // 1-5
          this.v6DocumentFamilyXID, this.v6LastModDate, this.pdmPartOBID, this.pdmRevisionOBID, this.pdmDocumentOBID,// 6-10
          this.pdmDocumentName, this.pdmDocumentType, this.pdmLastModDate, this.size, this.originalDocumentFlag, //11-15
          this.pdmFileName, this.pdmDocumentSubType, // 16-17
          this.format, // 18
          this.v6ID  // 19
          };
    }
    @Override
    public String toString() {
      // Prefixes the table name and formats getValues as a one-row table, so log output shows the
      // same 20 positions.
      return Document.TABLENAME_DOCUMENT + " " + ArrayUtil.toString(new Object[][] { this.getValues() });
    }
  }
}
