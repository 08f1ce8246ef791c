/*
 * Declares the contract for a table of product-instance relations, each row linking a parent and a
 * child PDM part revision to a V6 relation keyed by its xid, together with the row type
 * ProductInstanceData that carries one record. The interface extends Table with a String key,
 * re-declares its generic row accessors with the concrete row type, and adds lookups and updates
 * by parent, child, family, external id or xid. A row finds its own table again through a
 * DBAdapter and exposes its fields as one flat value array, which toString also prints.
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
 * The second type argument is the key type, so rows are looked up by their String xid, as
 * get(String...) shows.
 */
public interface ProductInstance
    extends Table<ProductInstance.ProductInstanceData, String>
{
    /**
     * The table name is also the prefix of every ProductInstanceData.toString() result.
     */
    public static final String TABLENAME_PRODUCT_INSTANCE = "XCI_V6_PRODUCT_INSTANCE";
    /**
     * The nineteen column constants below match the nineteen fields of ProductInstanceData one for
     * one, but they are declared in a different order.
     */
    public static final String COLUMN_V6_XID = "V6_RELATION_XID";
    public static final String COLUMN_V6_ID = "V6_RELATION_ID";
    public static final String COLUMN_PDM_CHILD_PART_ID = "PDM_CHILD_PART_ID";
    public static final String COLUMN_PDM_CHILD_REVISION_ID = "PDM_CHILD_REVISION_ID";
    public static final String COLUMN_PDM_CHILD_REVISION_OBID = "PDM_CHILD_REVISION_OBID";
    public static final String COLUMN_PDM_PARENT_PART_ID = "PDM_PARENT_PART_ID";
    public static final String COLUMN_PDM_PARENT_REVISION_ID = "PDM_PARENT_REVISION_ID";
    public static final String COLUMN_PDM_PARENT_REVISION_OBID = "PDM_PARENT_REVISION_OBID";
    public static final String COLUMN_PDM_RELATION_ID = "PDM_RELATION_ID";
    public static final String COLUMN_PDM_RELATION_STABLE_OBID = "PDM_RELATION_STABLE_OBID";
    public static final String COLUMN_V6_TYPE = "V6_TYPE";
    public static final String COLUMN_V6_EXTERNAL_ID = "V6_EXTERNAL_ID";
    public static final String COLUMN_V6_PARENT_FAMILY_ID = "V6_PARENT_FAMILY_ID";
    public static final String COLUMN_V6_PARENT_FAMILY_INDEX = "V6_PARENT_FAMILY_INDEX";
    public static final String COLUMN_V6_LAST_MOD_DATE="V6_LAST_MOD_DATE";
            public static final String COLUMN_V6_CHILD_FAMILY_ID = "V6_CHILD_FAMILY_ID";
            public static final String COLUMN_V6_CHILD_FAMILY_INDEX = "V6_CHILD_FAMILY_INDEX";
    public static final String COLUMN_V6_RELATION_ORDER_ID = "V6_RELATION_ORDER_ID";
    public static final String COLUMN_V6_EFFE_XML_HASH = "V6_EFFE_XML_HASH";
    
    /**
     * The re-declarations from here to get() only narrow Table's generic signatures to
     * ProductInstanceData and String, so callers get typed results without casts.
     */
    @Override
    String getTableName();
    
    @Override
    String[] getColumnNames();
    
    @Override
    ProductInstanceData getDataObject(ResultSet result) throws SQLException;
    
    @Override
    ProductInstanceData[] getDataObjects(ResultSet result) throws SQLException;
    
    @Override
    void persist(ProductInstanceData... data) throws DBException;
    
    @Override
    ProductInstanceData[] get(String... xids) throws DBException;
    
    /**
     * Family indices come in as int while ProductInstanceData holds them as Short, so an
     * implementation has to narrow them; the replication time comes in as a String, not a Date.
     */
    void storeRelationInfoFromV6(String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID,
            String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, String pdmRelationStableOBID,
            String v6XID, String v6jobLastReplicatedTimeDB, String v6ParentFamilyID, int v6ParentFamilyIndex, String v6Type, String v6ExternalID, 
            String v6ChildFamilyID, int v6ChildFamilyIndex, String v6OrderId) throws DBException;
    
    /**
     * Unlike the V6 variant, this one takes no parent or child family id and no order id, only the
     * two indices.
     */
    void storeRelationInfoFromTc(String pdmParentPartID, String pdmParentRevisionID, String pdmParentRevisionOBID,
            String pdmChildPartID, String pdmChildRevisionID, String pdmChildRevisionOBID, String pdmRelationID, String pdmRelationStableOBID,
            String v6XID, String v6jobLastReplicatedTimeDB, int v6ParentFamilyIndex, String v6Type, String v6ExternalID, int v6ChildFamilyIndex) throws DBException;
           
    /**
     * Returns an array rather than throwing DBException, so an implementation must report lookup
     * problems some other way.
     */
    ProductInstanceData[] getCreatedV6ChildrenByParent(String pdmParentPartID, String pdmParentRevisionID);
    
    /**
     * Rows are matched by parent part, parent revision and one name; each implementation decides
     * which name field it compares.
     */
    void removeInstance(String pdmParentPartID, String pdmParentRevisionID, String v6ExternalID) throws DBException;
    
    /**
     * The four-key form returns every matching id as a list, while the overload below takes a
     * relation id as well and returns a single id.
     */
    List<String> getV6ProductInstanceIds(String pdmParentPartID, String pdmParentRevisionID, String pdmChildPartID,
            String pdmChildRevisionID) throws DBException;
    
    String getV6ProductInstanceId(String pdmParentPartID, String pdmParentRevisionID, String pdmChildPartID,
            String pdmChildRevisionID, String pdmRelationID) throws DBException;
    
    /**
     * Same three keys as the array overload below; this form yields one id and the other yields
     * all of them.
     */
    String getV6ProductInstanceId(String pdmParentPartID, String pdmParentRevisionID, String v6ExternalID)
        throws DBException;
    
    String[] getV6ProductInstanceIds(String pdmParentPartID, String pdmParentRevisionID, String v6ExternalID)
        throws DBException;
    
    String[] getV6ProductInstanceIdsForChildPartnumber(String pdmChildPartID)
        throws DBException;
    
    /**
     * The four getExisting... variants differ on two axes: whether the child order is taken into
     * account and whether the child part and revision narrow the search.
     */
    String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(String pdmParentPartID, String pdmParentRevisionID, String v6ParentFamilyID);
    
    String getExistingV6ExternalIDForFamilyInstInfoChildOrder(String pdmParentPartID, String pdmParentRevisionID, String v6ParentFamilyID);
    
    String getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(String pdmParentPartID, String pdmParentRevisionID, String v6ParentFamilyID, String pdmChildPartID, String pdmChildRevisionID);
    
    String getExistingV6ExternalIDForFamilyInstInfoChildOrder(String pdmParentPartID, String pdmParentRevisionID, String v6ParentFamilyID,
			String pdmChildPartID, String pdmChildRevisionID);
    
    Date getV6LastModDateForXid(String xid);
    
    /**
     * Maps an instance name plus order id under a parent revision back to a relation id; see the
     * cached implementation for how pending rows take part.
     */
    String getChangedInstName(String parentPartID, String parentRevisionID, String instName, String orderId) throws DBException;
    
    /**
     * The xid comes first here, while updateV6EffeXmlHash below takes the hash first and the xid
     * second, so check the argument order when calling either.
     */
    void updateV6ExternalID(String v6XID, String v6ExternalID);
    
    String getV6EffeXmlHashForXid(String v6XID);
    
    void updateV6EffeXmlHash(String v6EffeXmlHash, String v6XID) throws DBException;

    boolean isInstanceNameEqualToPDMStableRelationName(String xid, String currentInstName, String familyID);

    /**
     * Rows whose parent fields equal the given parent product revision.
     */
    ProductInstanceData[] getByParentInfo(String v6ParentFamilyID, Short v6ParentFamilyIndex, String pdmParentPartID,
        String pdmParentRevisionID, String pdmParentRevisionOBID);

    /**
     * Rows whose child fields equal the given child product revision.
     */
    ProductInstanceData[] getByChildInfo(String v6ChildFamilyID, Short v6ChildFamilyIndex, String pdmChildPartID,
        String pdmChildRevisionID, String pdmChildRevisionOBID);

    /**
     * One row of the table held in memory; only the xid is fixed, and every other field is public
     * and mutable, so whoever holds a row can change it in place.
     */
    class ProductInstanceData
        implements Table.TableData<ProductInstance>
    {
        /**
         * Row key, set only by the constructors and never changed afterwards.
         */
        public final String v6XID;
        // Relation-Informationen:
        public String v6ID;
        public String v6Type;
        public String v6ParentFamilyID;
        /**
         * Boxed Short, so an unset index stays null instead of defaulting to 0.
         */
        public Short v6ParentFamilyIndex;
        public String v6ExternalID;
        /**
         * The only mutable field type, which is why the copy constructor duplicates it.
         */
        public Date v6LastModDate;
        public String pdmChildPartID;
        public String pdmChildRevisionID;
        public String pdmChildRevisionOBID;
        public String pdmParentPartID;
        public String pdmParentRevisionID;
        public String pdmParentRevisionOBID;
        public String pdmRelationID;
        public String pdmRelationStableOBID;
        public String v6ChildFamilyID;
        public Short v6ChildFamilyIndex;
        public String v6OrderId;
        public String v6EffeXmlHash;
        
        /**
         * Every field other than the xid starts as null.
         */
        public ProductInstanceData(String v6XID)
        {
            this.v6XID = v6XID;
        }

        /**
         * Copy constructor; the date gets a new instance, all other fields are immutable values.
         */
        public ProductInstanceData(ProductInstanceData other)
        {
            this.v6XID = other.v6XID;
            this.v6ID = other.v6ID;
            this.v6Type = other.v6Type;
            this.v6ParentFamilyID = other.v6ParentFamilyID;
            this.v6ParentFamilyIndex = other.v6ParentFamilyIndex;
            this.v6ExternalID = other.v6ExternalID;
            // A null date is kept as null; otherwise the copy gets its own Date, so changing one
            // row's date leaves the other's untouched.
            this.v6LastModDate = other.v6LastModDate == null ? null : new Date(other.v6LastModDate.getTime());
            this.pdmChildPartID = other.pdmChildPartID;
            this.pdmChildRevisionID = other.pdmChildRevisionID;
            this.pdmChildRevisionOBID = other.pdmChildRevisionOBID;
            this.pdmParentPartID = other.pdmParentPartID;
            this.pdmParentRevisionID = other.pdmParentRevisionID;
            this.pdmParentRevisionOBID = other.pdmParentRevisionOBID;
            this.pdmRelationID = other.pdmRelationID;
            this.pdmRelationStableOBID = other.pdmRelationStableOBID;
            this.v6ChildFamilyID = other.v6ChildFamilyID;
            this.v6ChildFamilyIndex = other.v6ChildFamilyIndex;
            this.v6OrderId = other.v6OrderId;
            this.v6EffeXmlHash = other.v6EffeXmlHash;
        }
        
        @Override
        public ProductInstance getTable(DBAdapter adapter)
        {
            // The row does not keep a table reference; it asks the adapter each time.
            return adapter.getProductInstance();
        }
        
        @Override
        public Object[] getValues()
        {
            // Nineteen values, one per field, in an order that differs from the field
            // declarations: v6ID is 18th, just before the hash, and v6XID is first.
            return new Object[] {
                v6XID,
                v6Type,
                v6ParentFamilyID,
                v6ParentFamilyIndex,
                v6ExternalID,
                v6LastModDate,
                pdmChildPartID,
                pdmChildRevisionID,
                pdmChildRevisionOBID,
                pdmParentPartID,
                pdmParentRevisionID,
                pdmParentRevisionOBID,
                pdmRelationID,
                pdmRelationStableOBID,
                v6ChildFamilyID,
                v6ChildFamilyIndex,
                v6OrderId,
                v6ID,
                v6EffeXmlHash
            };
        }
        
        @Override
        public String toString()
        {
            // getValues() is wrapped as a single-row two-dimensional array to fit
            // ArrayUtil.toString, so the output is one row of values after the table name.
            return TABLENAME_PRODUCT_INSTANCE + " " + ArrayUtil.toString(new Object[][] { getValues() });
        }
    }
}
