/*
 * Defines the table contract for document instance rows keyed by relation XID, together with the
 * row class the table maps and persists. The constants name the table and its columns. The
 * overridden Table methods narrow mapping, persisting and XID lookup to DocumentInstanceData, and
 * the other methods look rows up by family, external ID, modification date or parent revision, or
 * store and update them. DocumentInstanceData holds one row in public fields; getValues exposes
 * them as an array, and toString prints that array after the table name.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The second type argument, String, matches the XID strings that get accepts.
 */
public interface DocumentInstance extends Table<DocumentInstance.DocumentInstanceData, String> {
    String TABLENAME_DOCUMENT_INSTANCE = "XCI_V6_DOCUMENT_INSTANCE";
    /**
     * The XID and ID constants name relation columns, while the row class calls the same values
     * v6XID and v6ID.
     */
    String COLUMN_V6_XID = "V6_RELATION_XID";
    String COLUMN_V6_ID = "V6_RELATION_ID";
    String COLUMN_V6_TYPE = "V6_TYPE";
    String COLUMN_V6_PARENT_FAMILY_INDEX = "V6_PARENT_FAMILY_INDEX";
    String COLUMN_V6_PARENT_FAMILY_ID = "V6_PARENT_FAMILY_ID";
    String COLUMN_V6_EXTERNAL_ID = "V6_EXTERNAL_ID";
    String COLUMN_PDM_PARENT_PART_ID = "PDM_PARENT_PART_ID";
    String COLUMN_PDM_PARENT_REVISION_ID = "PDM_PARENT_REVISION_ID";
    String COLUMN_PDM_PARENT_ITEMREV_OBID = "PDM_PARENT_REVISION_OBID";
    String COLUMN_PDM_CHILD_DOC_OBID = "PDM_CHILD_DOC_OBID";
    String COLUMN_PDM_CHILD_DOC_NAME = "PDM_CHILD_DOC_NAME";
    String COLUMN_PDM_CHILD_DOC_TYPE = "PDM_CHILD_DOC_TYPE";
    String COLUMN_ORIGINAL_DOCUMENT_FLAG = "ORIGINAL_DOCUMENT_FLAG";
    String COLUMN_V6_LAST_MOD_DATE = "V6_LAST_MOD_DATE";
    String COLUMN_V6_CHILD_NAME = "V6_CHILD_NAME";
    String COLUMN_V6_CHILD_REVISION = "V6_CHILD_REVISION";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    DocumentInstanceData getDataObject(ResultSet rs) throws SQLException;

    @Override
    DocumentInstanceData[] getDataObjects(ResultSet rs) throws SQLException;

    @Override
    void persist(DocumentInstanceData... instances) throws DBException;

    @Override
    DocumentInstanceData[] get(String... v6xids);

    List<String> getSharedV6DatasetInstanceIdList(String familyId) throws DBException;

    String getV6DatasetInstanceId(String documentFamilyID, String documentFamilyIndex) throws DBException;

    void storeDatasetInstance(String v6RelationXID, String v6RelationID, String v6Type,
                     String v6ParentFamilyID, String doc_Family_XID, String pdmParentPartID, String pdmParentRevisionID,
                     Boolean newestDocumentFlag, String pdmChildDocOBID, int idx, String v6ExternalID, Date triggerDate,
                     String pdm_childDocName, String pdm_doc_type, String child_name_carid) throws DBException;

    /**
     * The two overloads differ only by the trailing pdmObidItem argument.
     */
    String getExistingV6ExternalIDForFamilyInstInfo(String v6DocumentFamilyXID, String newestRevisionFamilyIndex, String pdmObidItemrev, String pdmObidItem);

    String getExistingV6ExternalIDForFamilyInstInfo(String v6DocumentFamilyXID, String newestRevisionFamilyIndex,
                                                    String pdmObidItemrev);

    Date getV6LastModDateForXid(String xidVid);

    void updateV6ExternalID(String pdmDocXid, String externalId);

    /**
     * Rows whose parent fields equal the given parent product revision.
     */
    DocumentInstanceData[] getByParentInfo(String v6ParentFamilyID, Short v6ParentFamilyIndex, String pdmParentPartID,
                                           String pdmParentRevisionID, String pdmParentRevisionOBID);

    /**
     * v6XID is final, so a row's key can't change after construction. Every other field is public,
     * mutable and null until set.
     */
    class DocumentInstanceData implements Table.TableData<DocumentInstance> {
        public final String v6XID;
        public String v6ID;
        public String v6Type;
        public String v6ParentFamilyID;
        public Short v6ParentFamilyIndex;
        public String v6ExternalID;
        public Date v6LastModDate;
        public String pdmParentItemID;
        public String pdmParentRevisionID;
        public String pdmParentItemRevisionOBID;
        public String pdmChildDatasetOBID;
        public String pdmChildDatasetName;
        public String pdmChildDatasetType;
        public Boolean originalDocumentFlag;
        public String v6ChildName;
        public String v6ChildRevision;

        /**
         * Sets only the key; the caller fills the remaining fields afterwards.
         */
        public DocumentInstanceData(String v6XID) {
            this.v6XID = v6XID;
        }

        /** DeepCopy constructor */
        public DocumentInstanceData(DocumentInstanceData other) {
            // Strings, Short and Boolean are immutable, so sharing them is enough. Only the
            // mutable Date gets a new instance, which makes the copy independent of other.
            this.v6XID = other.v6XID;
            this.v6ID =other.v6ID;
            this.v6Type =other.v6Type;
            this.v6ParentFamilyID =other.v6ParentFamilyID;
            this.v6ParentFamilyIndex =other.v6ParentFamilyIndex;
            this.v6ExternalID =other.v6ExternalID;
            // A null date stays null, because getTime can't be called on it.
            this.v6LastModDate =other.v6LastModDate == null ? null : new Date(other.v6LastModDate.getTime());
            this.pdmParentItemID = other.pdmParentItemID;
            this.pdmParentRevisionID =other.pdmParentRevisionID;
            this.pdmParentItemRevisionOBID =other.pdmParentItemRevisionOBID;
            this.pdmChildDatasetOBID = other.pdmChildDatasetOBID;
            this.pdmChildDatasetName =other.pdmChildDatasetName;
            this.pdmChildDatasetType =other.pdmChildDatasetType;
            this.originalDocumentFlag =other.originalDocumentFlag;
            this.v6ChildName =other.v6ChildName;
            this.v6ChildRevision =other.v6ChildRevision;
        }

        @Override
        public DocumentInstance getTable(DBAdapter dbAdapter) {
            return dbAdapter.getDocumentInstance();
        }

        @Override
        public Object[] getValues() {
            // The order differs from the declaration order of the column constants: type comes
            // second, family ID precedes family index, and ID comes last. Code that pairs these
            // values with column names must follow this order.
            return new Object[] {
                //XID, V6 Type,V6 parent family ID, V6 parent family Index, V6 external ID, V6 last mod date,
                // PDM parent part ID, PDM parent revision ID, PDM parent revision OBID, PDM child document OBID,
                // PDM child document Name, PDM child document type, Original Document Flag, V6 child name, V6 child revision, ID
                this.v6XID,                     this.v6Type,    this.v6ParentFamilyID,  this.v6ParentFamilyIndex, this.v6ExternalID,  this.v6LastModDate,
                this.pdmParentItemID,           this.pdmParentRevisionID, this.pdmParentItemRevisionOBID, this.pdmChildDatasetOBID,
                this.pdmChildDatasetName,       this.pdmChildDatasetType, this.originalDocumentFlag, this.v6ChildName, this.v6ChildRevision, this.v6ID,
            };
        }

        @Override
        public String toString() {
            // The single values array is wrapped as a one-row two-dimensional array for
            // ArrayUtil.toString.
            return TABLENAME_DOCUMENT_INSTANCE + " " + ArrayUtil.toString(new Object[][] {getValues()});
        }
    }
}
