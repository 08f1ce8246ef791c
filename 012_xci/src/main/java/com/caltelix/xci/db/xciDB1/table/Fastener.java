package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Table of V6 fastener metadata keyed by V6 XID.
 */
public interface Fastener extends Table<Fastener.FastenerData, String> {

    String TABLENAME_FASTENER="XCI_V6_FASTENER";
    String COLUMN_V6_XID="V6_XID";

    String COLUMN_V6_TYPE="V6_TYPE";
    String COLUMN_V6_NAME="V6_NAME";
    String COLUMN_V6_EXTERNAL_ID="V6_EXTERNAL_ID";

    String COLUMN_V6_FAMILY_XID="V6_FAMILY_XID";
    String COLUMN_V6_FAMILY_INDEX="V6_FAMILY_INDEX";

    String COLUMN_V6_REVISION_NAME = "V6_REVISION_NAME";
    String COLUMN_V6_MINOR_REVISION="V6_MINOR_REVISION";
    String COLUMN_V6_LAST_MOD_DATE="V6_LAST_MOD_DATE";

    String COLUMN_V6_FASTENER_TYPE="V6_FASTENER_TYPE";
    String COLUMN_V6_FASTENER_DIAMETER="V6_FASTENER_DIAMETER";
    String COLUMN_V6_FASTENER_THICKNESS="V6_FASTENER_THICKNESS";
    String COLUMN_V6_FASTENER_HEIGHT="V6_FASTENER_HEIGHT";

    /**
     * Row object for XCI_V6_FASTENER; only v6XID is fixed at construction, all other fields are
     * set by the caller and may be null.
     */
    class FastenerData implements TableData<Fastener> {

        public final String v6XID;

        public String v6Type, v6Name, v6ExternalID;
        public String v6FamilyXID;
        public Short v6FamilyIndex;
        public String v6RevisionName;
        public String v6MinorRevision;
        public Date v6LastModDate;

        public String v6FastenerType, v6FastenerDiameter, v6FastenerThickness, v6FastenerHeight;


        public FastenerData(String v6XID) {
            this.v6XID = v6XID;
        }

        /**
         * get related table object
         *
         * @param adapter
         * @return table object
         */
        public Fastener getTable(DBAdapter adapter) {
            return adapter.getV6Fastener();
        }

        @Override
        public Object[] getValues() {
            // Order is XID, type, name, external id, family XID and index, revision name, minor
            // revision, last mod date, then the four fastener attributes; toString relies on this
            // order.
            return new Object[]{v6XID,
                    v6Type, v6Name, v6ExternalID,
                    v6FamilyXID, v6FamilyIndex,
                    v6RevisionName, v6MinorRevision, v6LastModDate,
                    v6FastenerType, v6FastenerDiameter, v6FastenerThickness, v6FastenerHeight};
        }

        @Override
        public String toString() {
            return TABLENAME_FASTENER + " " + ArrayUtil.toString(new Object[][]{getValues()});
        }

    }

    /**
     * This method persists Family Member specific metadata from V6 for the given V6ID
     *
     * @param v6XID
     * @param v6ExternalID
     * @param v6Type
     * @param v6Name
     * @param v6MinorRevision
     * @param v6RevisionName
     * @param v6FamilyXID
     * @param v6FamilyIndex
     * @param v6LastModDate
     * @param v6FastenerType
     * @param v6FastenerDiameter
     * @param v6FastenerThickness
     * @param v6FastenerHeight
     */
    void storeFamilyInfosFromV6(
            final String v6XID,
            final String v6ExternalID,
            final String v6Type,
            final String v6Name,
            final String v6MinorRevision,
            final String v6RevisionName,
            final String v6FamilyXID,
            final int v6FamilyIndex,
            final Date v6LastModDate,
            final String v6FastenerType,
            final String v6FastenerDiameter,
            final String v6FastenerThickness,
            final String v6FastenerHeight
    ) throws DBException;

    /**
     * Return the V6 external id for the given type and name
     * @param v6Type
     * @param v6Name
     */
    String getExistingV6ExternalIDForV6Info(String v6Type, String v6Name) throws DBException;

    /**
     * @param XID
     * @return last modification date for given XID
     */
    Date getV6LastModDateForXid(String XID);


}
