/*
 * Maps a database table that records, per V6 XID key, whether an element exists on the V6 and PDM
 * sides plus two Owner codes. Rows are read through getDataObject/getDataObjects into ExistData
 * objects, and written one key at a time through SqlUtil.upsertIgnoreNull by persist and
 * storeExistence. Every access goes through the DBAdapter given at construction, which supplies
 * the connection, the dictionary used to resolve the table name and type text, and the query used
 * by get. updateGeneratedXID combines get, persist and a delete to move a row to a new key.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Exist implements Table<Exist.ExistData, String> {

    private static final Logger LOG = LogManager.getLogger(Exist.class);

    /**
     * Stored in the OWNER and ORIG columns as its integer value; UNKNOWN (-1) also stands in for
     * SQL NULL when reading.
     */
    public enum Owner {
        UNKNOWN(-1),
        PDM(0),
        TDX(1);

        private static final Owner VALUES[] = Owner.values();

        private Integer val;

        Owner(Integer val) {
            this.val = val;
        }

        public Integer getValue() {
            return val;
        }

        /**
         * Linear scan of all constants; the Integer value is unboxed for the comparison, so 1
         * matches TDX, while a value with no constant, such as 7, throws IllegalArgumentException.
         */
        static public Owner valueOf(short val) {
            for (Owner owner : VALUES) {
                if (owner.getValue() == val) {
                    return owner;
                }
            }
            throw new IllegalArgumentException("unknown value (" +val+ ") for Owner enum");
        }
    }

    private static final String
            COLUMN_V6_XID       = "V6_XID",
            COLUMN_V6_EXIST     = "V6_EXIST",
            COLUMN_PDM_EXIST    = "PDM_EXIST",
            COLUMN_OWNER        = "OWNER",
            COLUMN_ORIG         = "ORIG";

    private final DBAdapter dbAdapter;

    public Exist(DBAdapter dbAdapter) {
       this.dbAdapter = dbAdapter;
    }

    @Override
    public String getTableName() {
        // The logical name is resolved through the adapter's dictionary on every call, so each
        // statement built here uses the dictionary's current full name.
        return dbAdapter.getDictionary().getFullTableName("V6_EXIST");
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
                COLUMN_V6_XID,       //pk
                COLUMN_V6_EXIST,
                COLUMN_PDM_EXIST,
                COLUMN_OWNER,
                COLUMN_ORIG
        };
    }

    @Override
    public String[] getCreateStatements() {
        Dictionary dict = dbAdapter.getDictionary();
        // Each column's type text is looked up through the dictionary rather than written as it
        // stands.
        String statement =
                "CREATE TABLE "+ getTableName() + " ("
                + COLUMN_V6_XID          +" "+ dict.get("_!_DATATYPE_V6_XID")      + " NOT NULL PRIMARY KEY, "
                + COLUMN_V6_EXIST        +" "+ dict.get("NUMBER(1)")               + ", "
                + COLUMN_PDM_EXIST       +" "+ dict.get("NUMBER(1)")               + ", "
                + COLUMN_OWNER           +" "+ dict.get("NUMBER(5)")               + ", "
                + COLUMN_ORIG            +" "+ dict.get("NUMBER(5)")               + ") ";
        return new String[]{statement};
    }

    @Override
    public String[] getDropStatements() {
        String statement = "DROP TABLE " + getTableName();
        return new String[]{statement};
    }

    @Override
    public ExistData getDataObject(ResultSet rs) throws SQLException {
        ExistData exist = new ExistData(rs.getString(COLUMN_V6_XID));
        // JDBC getBoolean yields false for SQL NULL, so a NULL flag reads back as false, not null.
        exist.v6Exist = rs.getBoolean(COLUMN_V6_EXIST);
        exist.pdmExist = rs.getBoolean(COLUMN_PDM_EXIST);
        // getShort returns 0 for SQL NULL, which maps to PDM without throwing; the wasNull check
        // below must follow immediately to turn that case into UNKNOWN.
        exist.owner = Owner.valueOf(rs.getShort(COLUMN_OWNER));
        if(rs.wasNull()) {
            exist.owner = Owner.UNKNOWN;
        }
        exist.orig = Owner.valueOf(rs.getShort(COLUMN_ORIG));
        if(rs.wasNull()) {
            exist.orig = Owner.UNKNOWN;
        }
        return exist;
    }

    @Override
    public ExistData[] getDataObjects(ResultSet rs) throws SQLException {
        List<ExistData> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(getDataObject(rs));
        }
        return rows.toArray(new ExistData[rows.size()]);
    }

    @Override
    public void persist(ExistData... dataObjects) throws DBException {
        final String[]
                pkColumns =     {COLUMN_V6_XID},
                updColumns =    {COLUMN_V6_EXIST, COLUMN_PDM_EXIST,  COLUMN_OWNER, COLUMN_ORIG};

        try {
            for (ExistData data : dataObjects) {
                // Enum owners are stored as their integer values (PDM becomes 0, TDX becomes 1),
                // and a null owner or orig is passed on as null.
                final Object[]
                        pkValues =  {data.v6XID},
                        updValues = {data.v6Exist, data.pdmExist,
                                data.owner == null ? null : data.owner.getValue(),
                                data.orig == null ? null : data.orig.getValue()};
                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist "+ getTableName() +": "+ ArrayUtil.toString(false, updValues));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, updColumns, updValues);
                    }
                }
                SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(), pkColumns, pkValues, updColumns, updValues);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public ExistData[] get(String... xids) throws DBException {
        final String[] pkColumns  = {COLUMN_V6_XID};
        ExistData[] exists = new ExistData[xids.length];

        for(int i = 0; i < xids.length; i++) {
            final Object[] pkValues = {xids[i]};
            ExistData[] result = dbAdapter.query(this, pkColumns, pkValues, 1);
            exists[i] = result.length > 0 ? result[0] : null;
        }

        return exists;
    }

    /**
     * The parameters put pdmExist before v6Exist, the reverse of the field order used by persist,
     * so callers must pass them in this order.
     */
    public void storeExistence(String v6XID, Boolean pdmExist, Boolean v6Exist, Owner owner, Owner orig) throws DBException {
        Integer dbOwner = (owner!=null) ? owner.getValue() : null;
        Integer dbOrigin = (orig!=null) ? orig.getValue() : null;

        final String[] pkColumns  = {COLUMN_V6_XID};
        final Object[] pkValues   = {v6XID};
        final String[] updColumns = {COLUMN_PDM_EXIST,   COLUMN_V6_EXIST,   COLUMN_OWNER,  COLUMN_ORIG};
        final Object[] updValues  = {pdmExist,           v6Exist,           dbOwner,       dbOrigin};
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeExistence: "+ ArrayUtil.toString(false, pkValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, pkColumns, pkValues);
                ArrayUtil.logValues(LOG, Level.TRACE, updColumns, updValues);
            }
        }
        try {
            SqlUtil.upsertIgnoreNull(dbAdapter.getConnection(), getTableName(),
                    pkColumns, pkValues, updColumns, updValues);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing Exist; toString uses that
     * instance's table name.
     */
    public class ExistData implements TableData<Exist> {
        public final String v6XID;
        public Boolean v6Exist;
        public Boolean pdmExist;
        public Owner owner;
        public Owner orig;

        public ExistData(String v6XID) {
            this.v6XID = v6XID;
        }

        @Override
        public Exist getTable(DBAdapter dbAdapter) {
            return dbAdapter.getExist();
        }

        @Override
        public Object[] getValues() {
            // Same order as getColumnNames, but owner and orig appear here as enum constants, not
            // their stored integers.
            return new Object[] {
                    v6XID,
                    v6Exist,
                    pdmExist,
                    owner,
                    orig
            };
        }

        @Override
        public String toString() {
            return getTableName() + " " + ArrayUtil.toString( getValues() );
        }
    }

    /**
     * Builds the SELECT text for the XIDs whose V6_EXIST flag equals the dictionary's rendering of
     * "1".
     */
    public String getSelectV6OwnedStatement() {
        return "SELECT " + COLUMN_V6_XID + " FROM " + getTableName() +
               " WHERE " + COLUMN_V6_EXIST + " = " + dbAdapter.getDictionary().get("1");
    }
    
    //renaming of V6 XIDs for generated elements
    public void updateGeneratedXID(String curXID, String newXID) {
        // get returns one slot per key, so index 0 is the only entry and is null when curXID has
        // no row, in which case nothing is changed.
        ExistData objectToUpdate = get(curXID)[0];
        if(objectToUpdate!= null) {
            ExistData copy = new ExistData(newXID);
            copy.v6Exist = objectToUpdate.v6Exist;
            copy.pdmExist = objectToUpdate.pdmExist;
            copy.owner = objectToUpdate.owner;
            copy.orig = objectToUpdate.orig;
            // The row is written under newXID before the old one is deleted, so if persist fails
            // the row under curXID is still there.
            persist(copy);
            try {
                SqlUtil.remove(dbAdapter.getConnection(), getTableName(), new String[]{COLUMN_V6_XID}, new Object[]{curXID});
            } catch(SQLException e) {
                throw new DBException(e);
            }
        }
    }
}
