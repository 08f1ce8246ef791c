/*
 * Maps rows of the XCI_V6_FASTENER table to FastenerData objects and back, using the DBAdapter's
 * connection for every read and write. Keyed reads go through adapter.query, which is handed this
 * table so it can turn rows into objects. The lookup by external ID and revision uses its own
 * prepared statement. Writes pass the V6_XID key and twelve value columns to
 * SqlUtil.upsertIgnoreNull. Those values come either from a FastenerData object in persist or from
 * loose arguments in storeFamilyInfos. storeFamilyInfosFromV6 writes the row first and only then
 * records the existence flag through the adapter's Exist table.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see Fastener
 */
public class FastenerImpl implements Fastener {

    private static final Logger LOG = LogManager.getLogger( FastenerImpl.class );

    /**
     * Supplies the connection for every statement here and runs the keyed lookups in get and
     * getV6LastModDateForXid.
     */
    private final DBAdapter adapter;

    public FastenerImpl(DBAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTableName() {
        return "XCI_V6_FASTENER";
    }

    @Override
    public String[] getColumnNames() {
        // Builds a new array on each call, so a caller may change the result without affecting
        // later calls.
        return new String[] {
                "V6_XID",
                "V6_TYPE",
                "V6_NAME",
                "V6_EXTERNAL_ID",
                "V6_FAMILY_XID",
                "V6_FAMILY_INDEX",
                "V6_REVISION_NAME",
                "V6_MINOR_REVISION",
                "V6_LAST_MOD_DATE",
                "V6_FASTENER_TYPE",
                "V6_FASTENER_DIAMETER",
                "V6_FASTENER_THICKNESS",
                "V6_FASTENER_HEIGHT"
        };
    }

    @Override
    public FastenerData getDataObject(ResultSet rs) throws SQLException {
        // Reads each column by label, so the column order in the result set does not matter. The
        // caller must already have moved the cursor onto a row, as getDataObjects does with
        // rs.next().
        FastenerData t = new FastenerData(rs.getString("V6_XID"));
        t.v6Type = rs.getString("V6_TYPE");
        t.v6Name = rs.getString("V6_NAME");
        t.v6ExternalID = rs.getString("V6_EXTERNAL_ID");
        t.v6FamilyXID = rs.getString("V6_FAMILY_XID");
        // getShort returns 0 for SQL NULL, so wasNull must be checked right after it, before
        // another getter reads a column. A NULL index therefore leaves v6FamilyIndex at its
        // default instead of turning into 0.
        Short familyIndex = rs.getShort("V6_FAMILY_INDEX");
        if(!rs.wasNull()) {
            t.v6FamilyIndex = familyIndex;
        }
        t.v6RevisionName = rs.getString("V6_REVISION_NAME");
        t.v6MinorRevision = rs.getString("V6_MINOR_REVISION");
        t.v6LastModDate = DBUtil.getDateFromDB(rs.getTimestamp("V6_LAST_MOD_DATE"));
        t.v6FastenerType = rs.getString("V6_FASTENER_TYPE");
        t.v6FastenerDiameter = rs.getString("V6_FASTENER_DIAMETER");
        t.v6FastenerThickness = rs.getString("V6_FASTENER_THICKNESS");
        t.v6FastenerHeight = rs.getString("V6_FASTENER_HEIGHT");
        return t;
    }

    @Override
    public FastenerData[] getDataObjects(ResultSet rs) throws SQLException {
        // Collects rows from the cursor's current position to the end; an empty result gives a
        // zero-length array, not null.
        List<FastenerData> rset = new ArrayList<>();
        while (rs.next()) {
            rset.add(getDataObject(rs));
        }
        return rset.toArray(new FastenerData[0]);
    }

    @Override
    public void persist(FastenerData... data) throws DBException {
        // cols holds the key column and vals names the value columns in the same order as the
        // entries of row below. Reordering one without the other would send each field to the
        // wrong column.
        String[] cols = new String[] { "V6_XID" };
        String[] vals = new String[] {
                "V6_TYPE",
                "V6_NAME",
                "V6_EXTERNAL_ID",
                "V6_FAMILY_XID",
                "V6_FAMILY_INDEX",
                "V6_REVISION_NAME",
                "V6_MINOR_REVISION",
                "V6_LAST_MOD_DATE",
                "V6_FASTENER_TYPE",
                "V6_FASTENER_DIAMETER",
                "V6_FASTENER_THICKNESS",
                "V6_FASTENER_HEIGHT"
        };
        try {
            // Each fastener is upserted on its own, and an empty argument list writes nothing. If
            // one upsert throws, the loop stops after the earlier items have already been sent,
            // and the SQLException is rethrown as DBException.
            for (FastenerData d : data) {
                Object[] keys = new Object[] { d.v6XID };
                Object[] row = new Object[] { d.v6Type, d.v6Name, d.v6ExternalID,
                        d.v6FamilyXID, d.v6FamilyIndex, d.v6RevisionName,
                        d.v6MinorRevision, d.v6LastModDate, d.v6FastenerType,
                        d.v6FastenerDiameter, d.v6FastenerThickness, d.v6FastenerHeight };
                // The guard means the row string is only built when debug output is on. The trace
                // output pairs each name in vals with its value.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, row));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, vals, row);
                    }
                }
                SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), cols, keys, vals, row);
            }
        }
        catch(SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public FastenerData[] get(String... v6Xids) throws DBException {
        // Runs one lookup per requested V6_XID and returns an array of the same length and order,
        // with null where no row came back. For example, get("A", "B") with only B stored gives
        // [null, dataB]. A repeated id is queried again each time it appears.
        String[] names = new String[] { "V6_XID" };
        FastenerData[] r = new FastenerData[v6Xids.length];
        for (int i = 0; i < v6Xids.length; ++i) {
            String v6Xid = v6Xids[i];
            Object[] vals = new Object[] { v6Xid };
            FastenerData[] rr = adapter.query(this, names, vals, 1);
            r[i] = rr.length > 0 ? rr[0] : null;
        }
        return r;
    }

    /**
     * Builds the same key and value upsert as persist, but from loose arguments. The int family
     * index is boxed into the row, so that entry is never null.
     */
    private void storeFamilyInfos(String v6XID, String v6ExternalID, String v6Type,
                                  String v6Name, String v6MinorRevision, String v6RevisionName,
                                  String v6FamilyXID, int v6FamilyIndex, Date v6LastModDate,
                                  String v6FastenerType, String v6FastenerDiameter, String v6FastenerThickness,
                                  String v6FastenerHeight) throws DBException {
        String[] cols = new String[] { "V6_XID" };
        Object[] keys = new Object[] { v6XID };
        String[] vals = new String[] {
                "V6_FAMILY_XID", "V6_FAMILY_INDEX",
                "V6_EXTERNAL_ID", "V6_TYPE",
                "V6_NAME", "V6_MINOR_REVISION",
                "V6_REVISION_NAME", "V6_LAST_MOD_DATE",
                "V6_FASTENER_TYPE", "V6_FASTENER_DIAMETER",
                "V6_FASTENER_THICKNESS", "V6_FASTENER_HEIGHT"
        };
        // Must line up with vals: family XID and index first, then external ID, type, name, minor
        // revision, revision name, date and the four fastener attributes.
        Object[] row = new Object[] { v6FamilyXID, v6FamilyIndex, v6ExternalID, v6Type, v6Name, v6MinorRevision,
                v6RevisionName, v6LastModDate, v6FastenerType,
                v6FastenerDiameter, v6FastenerThickness, v6FastenerHeight };
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeFamilyInfos: " + ArrayUtil.toString(false, keys));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, cols, keys);
                ArrayUtil.logValues(LOG, Level.TRACE, vals, row);
            }
        }
        try {
            SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), cols, keys, vals, row);
        }
        catch(SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public void storeFamilyInfosFromV6(String v6XID, String v6ExternalID, String v6Type, String v6Name,
                                       String v6MinorRevision, String v6RevisionName, String v6FamilyXID,
                                       int v6FamilyIndex, Date v6LastModDate, String v6FastenerType,
                                       String v6FastenerDiameter, String v6FastenerThickness,
                                       String v6FastenerHeight) throws DBException {
        // The row is written before the existence flag, so if this upsert throws, storeExistence
        // is never reached.
        storeFamilyInfos(v6XID, v6ExternalID, v6Type, v6Name, v6MinorRevision, v6RevisionName,
                v6FamilyXID, v6FamilyIndex, v6LastModDate, v6FastenerType, v6FastenerDiameter,
                v6FastenerThickness, v6FastenerHeight);
        // Update EXISTS value, because we know it exists when we persist family information
        adapter.getExist().storeExistence(v6XID, null, true, null, null);
    }

    @Override
    public String getExistingV6ExternalIDForV6Info(String v6ExternalID, String v6RevisionName) throws DBException {
        // Both values are bound as parameters, not spliced into the SQL text. A null argument
        // compared with SQL '=' matches no row, so the method then returns null.
        String query = "SELECT V6_XID"
                + " FROM " + getTableName()
                + " WHERE V6_EXTERNAL_ID= ? AND "
                + "V6_REVISION_NAME= ?";
        String v6XID = null;
        try ( PreparedStatement ps = adapter.getConnection().prepareStatement( query ) ) {
            ps.setString( 1, v6ExternalID );
            ps.setString( 2, v6RevisionName );
            // Only one row is read. The query has no ORDER BY, so when several rows share the
            // external ID and revision, the database decides which V6_XID comes back.
            ps.setMaxRows( 1 );
            if(LOG.isTraceEnabled()) {
                LOG.trace( "getExistingV6ExternalIDForV6Info: " + v6ExternalID + "/" + v6RevisionName );
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    v6XID = rs.getString( 1 );
                }
            }
        } catch ( SQLException e ) {
            throw new DBException( e );
        }
        return v6XID;
    }

    @Override
    public Date getV6LastModDateForXid(String v6XID) {
        // Uses the same single-id lookup as get and returns null unless exactly one row comes
        // back. The stored date is passed through DBUtil.getDateFromDB again before it is
        // returned.
        String[] names = new String[] { "V6_XID" };
        Object[] vals = new Object[] { v6XID };
        FastenerData[] rr = adapter.query(this, names, vals, 1);
        if(rr.length == 1) {
            return DBUtil.getDateFromDB(rr[0].v6LastModDate);
        }
        return null;
    }
}
