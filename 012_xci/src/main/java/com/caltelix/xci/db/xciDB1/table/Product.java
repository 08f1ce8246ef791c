/*
 * Declares the product mapping table, where each row ties a V6 object, keyed by its xid, to a PDM
 * part revision and carries last-modified dates for the V6, PDM, xPDM child-set and effectivity
 * sides, plus a child-set hash. The interface fixes the table and column names and declares
 * lookups and updates keyed by xid, family, PDM ids or V6 type, name and revision. Rows travel as
 * ProductData, which finds its owning table through a DBAdapter and exposes its values as a
 * fixed-order array for persisting and printing.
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
    XCI Product table.
 **/
public interface Product extends Table<Product.ProductData, String> {
    /**
     * Physical table name, also used as the prefix of ProductData.toString output.
     */
    final static String TABLENAME_PRODUCT = "XCI_V6_PRODUCT";

    // V6 info
    final static String COLUMN_V6_XID           = "V6_XID";
    final static String COLUMN_V6_ID            = "V6_ID";
    final static String COLUMN_V6_TYPE          = "V6_TYPE";
    final static String COLUMN_V6_EXTERNAL_ID   = "V6_EXTERNAL_ID";
    final static String COLUMN_V6_FAMILY_XID    = "V6_FAMILY_XID";
    final static String COLUMN_V6_FAMILY_INDEX  = "V6_FAMILY_INDEX";
    
    final static String COLUMN_V6_REVISION_NAME     = "V6_REVISION_NAME";
    final static String COLUMN_V6_MINOR_REVISION    = "V6_MINOR_REVISION";
    final static String COLUMN_V6_LAST_MOD_DATE     = "V6_LAST_MOD_DATE";

    // PDM info
    final static String COLUMN_PDM_TYPE             = "PDM_TYPE";
    final static String COLUMN_PDM_PART_ID          = "PDM_PART_ID";
    final static String COLUMN_PDM_REVISION_ID      = "PDM_REVISION_ID";
    final static String COLUMN_PDM_REVISION_OBID    = "PDM_REVISION_OBID";
    final static String COLUMN_PDM_LAST_MOD_DATE    = "PDM_LAST_MOD_DATE";
    final static String COLUMN_PDM_HAS_STATUS       = "PDM_HAS_STATUS";

    final static String COLUMN_XPDM_LAST_MOD_DATE   = "XPDM_LAST_MOD_DATE"; // xPDM child set last modification date
    final static String COLUMN_XPDM_CHILD_HASH      = "XPDM_CHILD_HASH"; // xPDM child set hash

    final static String COLUMN_EFFE_LAST_MOD_DATE   = "EFFE_LAST_MOD_DATE";

    //---------------------------------------------------------------------------------------------------

    @Override
    String getTableName();
    @Override
    String[] getColumnNames();
    @Override
    ProductData getDataObject(ResultSet resultSet) throws SQLException;
    @Override
    ProductData[] getDataObjects(ResultSet resultSet) throws SQLException;

    /**
     * Both calls take varargs, so one call can handle several rows; get is keyed by String xids,
     * matching the String key type given to Table.
     */
    @Override
    void persist(ProductData... products) throws DBException;
    @Override
    ProductData[] get(String... xids) throws DBException;

    boolean isTcItemIdExisting(String pdmPartID) throws DBException;
    boolean isV6ExternalIdExisting(String V6externalID) throws DBException;
    List<Integer> getExistingV6RevisionIndex(String familyXID) throws DBException;

    String getRevisionId(String itemId, String revisionId) throws DBException;



    String getXidForV6RevisionName(String familyId, String revisionName) throws DBException;
    String[] getPdmObidsForV6Xids(String... xids) throws DBException;
    int getV6RevisionIndex(String familyId, String revisionName) throws DBException;
    /**
     * The two store methods take the same arguments except that only the V6 variant accepts a
     * v6LastModDate; neither takes an external id or family xid, which updateV6IdSet takes
     * instead.
     */
    void storeFamilyInfosFromTc(String xid, String id, String name, String type, String revisionName, String minorRevision,
                                int index, String pdmPartId, String pdmRevisionId, String pdmRevisionObid, String pdmType,
                                Date pdmLastModDate, Boolean pdmHasStatus) throws DBException;
    void storeFamilyInfosFromV6(String xid, String id, String name, String type, String revisionName, String minorRevision,
                                int index, Date v6LastModDate, String pdmPartId, String pdmRevisionId, String pdmRevisionObid, String pdmType,
                                Date pdmLastModDate, Boolean pdmHasStatus) throws DBException;
    void updateV6IdSet(String xid, String id, String type, String externalId, String familyId) throws DBException;
    void updateV6MajorVersion(String xid, String majorRev) throws DBException;

    String getExistingV6Xid(String revisionXID) throws DBException;
    String getExistingV6FamilyId(String familyXID) throws DBException;
    String getExistingV6RevisionName(String xid) throws DBException;

    /**
     * Unlike most lookups above, this one declares no DBException, so callers have no checked
     * exception to handle.
     */
    ProductData[] getByItemRevOBID(String... ids) ;
    String getExistingV6XidForV6Info(String id, String type) throws DBException;
    String getExistingV6XidForV6NameAndRevisionIndex(String id, String revisionIndex) throws DBException;

    String getExistingV6XidForFamilyInfo(String name, String minorRevName) throws DBException;

    /**
     * From here on the lookups, updateV6ExternalID and remove declare no checked exception, while
     * the xPDM date, child-hash and effectivity-date updates still throw DBException.
     */
    String getPdmObidForXid(String revisionXID);

    boolean familyIdExists(String familyXID);

    String[] getXidsForIdSearch(String familyXID);

    Date getXpdmLastModDateForXid(String v6Xid);

    void updateXpdmLastModDate(String v6Xid, Date xpdmLastModDate) throws DBException;

    String getV6ExternalIdFor(String revisionXID);

    String getPdmIdForXid(String revisionXID);

    ProductData[] getByV6FamilyXid(String V6_FAMILY_XID);

    ProductData[] getByPdmPartIdRevision(String PDM_PART_ID, String PDM_REVISION_ID);

    ProductData[] getByV6TypeNameRevision(String V6_TYPE, String V6_ID, String V6_REVISION_NAME);

    ProductData[] getByItemRevObidV6TypeNameRevision(String PDM_REVISION_OBID, String V6_TYPE, String V6_ID, String V6_REVISION_NAME);

    ProductData[] getByPdmPartIdRevisionV6TypeNameRevision(String PDM_PART_ID, String PDM_REVISION_ID, String V6_TYPE, String V6_ID, String V6_REVISION_NAME);

    void updateV6ExternalID(String revisionXID, String v6ExternalID);

    String getXpdmChildHashForXid(String xid);

    void updateXpdmChildHash(String revisionXID, String xpdmChildHash) throws DBException;

    void updateEffeLastModDate(String revisionXID, Date effeLastModDate) throws DBException;

    String[] getPdmIdForFamilyId(String familyId);
    String[] getPdmIdForV6PartId(String familyId);

    Object[] findProductString(String string);

    void remove(String revisionXID);

    //---------------------------------------------------------------------------------------------------
    public static class ProductData implements TableData<Product> {
        /**
         * The xid is the row key and the only field the single-argument constructor sets; every
         * other field stays null until assigned.
         */
        public String v6XID;
        public String v6ID;
        public String v6Type;
        public String v6ExternalID;
        public String v6FamilyXID;
        /**
         * Kept as a nullable Short, while the store methods take a primitive int index.
         */
        public Short v6FamilyIndex;
        public String v6RevisionName;
        public String v6MinorRevision;
        public Date v6LastModDate;

        /**
         * PDM side of the mapping, describing the part revision linked to the V6 object.
         */
        public String pdmType;
        public String pdmPartID;
        public String pdmRevisionID;
        public String pdmRevisionOBID;
        public Date pdmLastModDate;
        public Boolean pdmHasStatus;

        public Date xpdmLastModDate;
        public String xpdmChildHash;
        public Date effeLastModDate;

        /**
         * Builds a row that holds only its key, for example as a lookup or update target.
         */
        public ProductData(String v6XID) {
            this.v6XID = v6XID;
        }

        /**
         * Copies a row field by field. Strings, Short and Boolean are immutable, so sharing them
         * is harmless. Each non-null Date is rebuilt from its millisecond value, because Date is
         * mutable and setting a time on the copy would otherwise change the source. Passing null
         * throws NullPointerException.
         */
        public ProductData(ProductData data) {
            this.v6XID = data.v6XID;
            this.v6ID = data.v6ID;
            this.v6Type = data.v6Type;
            this.v6ExternalID = data.v6ExternalID;
            this.v6FamilyXID = data.v6FamilyXID;
            this.v6FamilyIndex = data.v6FamilyIndex;
            this.v6RevisionName = data.v6RevisionName;
            this.v6MinorRevision = data.v6MinorRevision;
            this.v6LastModDate = (data.v6LastModDate != null) ? new Date(data.v6LastModDate.getTime()) : null;

            this.pdmType = data.pdmType;
            this.pdmPartID = data.pdmPartID;
            this.pdmRevisionID = data.pdmRevisionID;
            this.pdmRevisionOBID = data.pdmRevisionOBID;
            this.pdmLastModDate = (data.pdmLastModDate != null) ? new Date(data.pdmLastModDate.getTime()) : null;
            this.pdmHasStatus = data.pdmHasStatus;

            this.xpdmLastModDate = (data.xpdmLastModDate != null) ? new Date(data.xpdmLastModDate.getTime()) : null;
            this.xpdmChildHash = data.xpdmChildHash;
            this.effeLastModDate = (data.effeLastModDate != null) ? new Date(data.effeLastModDate.getTime()) : null;
        }

        @Override
        public Product getTable(DBAdapter adapter) {
            // Resolves the owning table through the adapter rather than holding a reference, so
            // one row can be used with any adapter.
            return adapter.getProduct();
        }

        @Override
        public Object[] getValues() {
            // The order here differs from the field order. Index 0 is v6XID, v6ID sits at index 16
            // and effeLastModDate last at 17, giving 18 values for 18 fields. Anything that reads
            // this array by position depends on this exact order, so adding or moving a field
            // means changing every positional reader together. The Dates are the row's own
            // objects, not copies.
            return new Object[] {
                    v6XID, v6Type, v6ExternalID, v6FamilyXID, v6FamilyIndex, v6RevisionName, v6MinorRevision, v6LastModDate,
                    pdmType, pdmPartID, pdmRevisionID, pdmRevisionOBID, pdmLastModDate, pdmHasStatus,
                    xpdmLastModDate, xpdmChildHash, v6ID, effeLastModDate
            };
        }

        @Override
        public String toString() {
            // Wraps the single row in a one-row two-dimensional array so ArrayUtil.toString can
            // format it, giving the table name followed by the formatted values.
            return TABLENAME_PRODUCT + " " + ArrayUtil.toString(new Object[][] {getValues()});
        }
    }
}
