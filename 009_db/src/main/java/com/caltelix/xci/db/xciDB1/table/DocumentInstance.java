/*
 * Describes the XCI_V6_DOCUMENT_INSTANCE table, whose columns pair parent part and revision
 * identifiers and a V6 parent family with a child document's OBID, name and type, together with
 * the DocumentInstanceData row object. The interface declares the lookups, the store and the
 * external-ID update, while DocumentInstanceData exposes its row positionally through getValues
 * and resolves its table through DBAdapter.getDocumentInstance.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface DocumentInstance extends Table<DocumentInstance.DocumentInstanceData, String> {
  // columnNames:

  String TABLENAME_DOCUMENT_INSTANCE              = "XCI_V6_DOCUMENT_INSTANCE";

  /**
   * The key constants keep the generic names COLUMN_V6_XID and COLUMN_V6_ID but hold the
   * V6_RELATION_XID and V6_RELATION_ID columns.
   */
  String COLUMN_V6_XID                            = "V6_RELATION_XID";
  String COLUMN_V6_ID                             = "V6_RELATION_ID";
  String COLUMN_V6_TYPE                           = "V6_TYPE";
  String COLUMN_V6_PARENT_FAMILY_INDEX            = "V6_PARENT_FAMILY_INDEX";
  String COLUMN_V6_PARENT_FAMILY_ID               = "V6_PARENT_FAMILY_ID";
  String COLUMN_V6_EXTERNAL_ID                    = "V6_EXTERNAL_ID";

  String COLUMN_PDM_PARENT_PART_ID                = "PDM_PARENT_PART_ID";
  String COLUMN_PDM_PARENT_REVISION_ID            = "PDM_PARENT_REVISION_ID";
  String COLUMN_PDM_PARENT_ITEMREV_OBID           = "PDM_PARENT_REVISION_OBID";
  String COLUMN_PDM_CHILD_DOC_OBID                = "PDM_CHILD_DOC_OBID";
  String COLUMN_PDM_CHILD_DOC_NAME                = "PDM_CHILD_DOC_NAME";
  String COLUMN_PDM_CHILD_DOC_TYPE                = "PDM_CHILD_DOC_TYPE";
  String COLUMN_ORIGINAL_DOCUMENT_FLAG            = "ORIGINAL_DOCUMENT_FLAG";

  String COLUMN_V6_LAST_MOD_DATE                  = "V6_LAST_MOD_DATE";
  String COLUMN_V6_CHILD_NAME                     = "V6_CHILD_NAME";
  String COLUMN_V6_CHILD_REVISION                 = "V6_CHILD_REVISION";

  @Override
  String getTableName();

  @Override
  String[] getColumnNames();

  @Override
  DocumentInstanceData getDataObject(ResultSet resultSet) throws SQLException;

  @Override
  DocumentInstanceData[] getDataObjects(ResultSet resultSet) throws SQLException;

  @Override
  void persist(DocumentInstanceData... tableDatas) throws DBException;

  @Override
  DocumentInstanceData[] get(String... ids);

  List<String> getSharedV6DatasetInstanceIdList(String v6FamilyXID) throws DBException;

  String getV6DatasetInstanceId(String v6RelationXid, String v6ModuleXid) throws DBException;
  /**
   * The parent family index arrives as a primitive int while DocumentInstanceData keeps a Short,
   * so an implementation has to narrow it; originalDocumentFlag stays boxed and may be null.
   */
  void storeDatasetInstance(String v6XID, String pdmParentPartId, String pdmParentRevisionId, String pdmParentItemRevisionOBID, 
      String pdmChildDocObid, String pdmChildDocName, String pdmChildDocType, Boolean originalDocumentFlag, String v6ParentFamilyXid, int v6FamilyMasterIndex,
      String v6Type, Date v6LastModDate, String v6ChildName, String v6ChildRevision, String v6ID) throws DBException;


  /**
   * The two overloads differ only by the trailing child document OBID; both take the parent family
   * index as a String rather than the Short kept in the row object, and neither declares
   * DBException.
   */
  String getExistingV6ExternalIDForFamilyInstInfo(String v6ParentFamilyXid, String v6ParentFamilyIndex, String pdmParentItemRevisionOBID,
      String pdmChildDocOBID);

  String getExistingV6ExternalIDForFamilyInstInfo(String v6ParentFamilyXid, String v6ParentFamilyIndex, String pdmParentItemRevisionOBID);

  Date getV6LastModDateForXid(String v6XID2);

  void updateV6ExternalID(String v6XID, String newExternalID);

  /**
   * Rows whose parent fields equal the given parent product revision.
   */
  DocumentInstanceData[] getByParentInfo(String v6ParentFamilyID, Short v6ParentFamilyIndex, String pdmParentPartID,
      String pdmParentRevisionID, String pdmParentRevisionOBID);

  /**
   * One row of XCI_V6_DOCUMENT_INSTANCE; only v6XID is final and set by the constructor, every
   * other field is public, starts null and is filled by direct assignment.
   */
  public static class DocumentInstanceData implements TableData<DocumentInstance> {
    public final String   v6XID;

    public String         v6ID;
    public String         v6Type;
    public String         v6ParentFamilyID;
    public Short          v6ParentFamilyIndex;
    public String         v6ExternalID;
    public Date           v6LastModDate;

    public String         pdmParentItemID;
    public String         pdmParentRevisionID;
    public String         pdmParentItemRevisionOBID;
    public String         pdmChildDatasetOBID;
    public String         pdmChildDatasetName;
    public String         pdmChildDatasetType;
    public Boolean        originalDocumentFlag;

    public String         v6ChildName;
    public String         v6ChildRevision;

    public DocumentInstanceData(String v6Xid) {
      this.v6XID = v6Xid;
    }

    @Override
    public DocumentInstance getTable(DBAdapter dbAdapter) {
      return dbAdapter.getDocumentInstance();
    }

    @Override
    public Object[] getValues() {
      // Sixteen values with v6XID first and v6ID last; the order differs from the column
      // constants, for example the parent family ID precedes its index and v6LastModDate comes
      // before the PDM parent identifiers.
      return new Object[] { this.v6XID, this.v6Type, this.v6ParentFamilyID, this.v6ParentFamilyIndex,
          this.v6ExternalID, this.v6LastModDate, this.pdmParentItemID, this.pdmParentRevisionID,
          this.pdmParentItemRevisionOBID, this.pdmChildDatasetOBID, this.pdmChildDatasetName, this.pdmChildDatasetType,
          this.originalDocumentFlag, this.v6ChildName, this.v6ChildRevision, this.v6ID };
    }

    @Override
    public String toString() {
      // Same one-row formatting as the document table, prefixed with this table's name.
      return TABLENAME_DOCUMENT_INSTANCE + " " + ArrayUtil.toString(new Object[][] { this.getValues() });
    }
  }

}
