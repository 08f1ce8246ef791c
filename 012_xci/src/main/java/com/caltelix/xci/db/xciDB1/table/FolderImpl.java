/*
 * Maps rows of the XCI_V6_FOLDER table, which pairs a V6 object with a PDM object, to FolderData
 * objects and back through the shared DBAdapter. Reads go through adapter.query, with this
 * instance passed in as the table that turns result rows into FolderData. Writes build parallel
 * key and value arrays and hand them to SqlUtil.upsertIgnoreNull on the adapter's connection.
 * storeFolder and persist form the write path, and getForV6OBID and getForPdmOBID the lookup path.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FolderImpl implements Folder {

    private final static Logger LOG = LogManager.getLogger(FolderImpl.class);

    /**
     * Supplies the connection for writes and the query helper for reads; every database method
     * here dereferences it.
     */
    private final DBAdapter adapter;

    public FolderImpl(DBAdapter a) {
        adapter = a;
    }

    @Override
    public String getTableName() {
        return "XCI_V6_FOLDER";
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
            "V6_OBID",
            "V6_TYPE",
            "V6_NAME",
            "PDM_OBID",
            "PDM_NAME",
            "PDM_TYPE"
        };
    }

    /**
     * Reads only the row the cursor is on; the caller positions it, as getDataObjects does with
     * rs.next(). Columns are read by name, so their order in the select does not matter.
     */
    @Override
    public FolderData getDataObject(ResultSet rs) throws SQLException {
        FolderData data = new FolderData();

        data.v6OBID = rs.getString("V6_OBID");
        data.v6Type = rs.getString("V6_TYPE");
        data.v6Name = rs.getString("V6_NAME");
        data.pdmOBID = rs.getString("PDM_OBID");
        data.pdmName = rs.getString("PDM_NAME");
        data.pdmType = rs.getString("PDM_TYPE");

        return data;
    }

    /**
     * Drains the result set from its current position to the end; an empty set gives an empty
     * array, not null.
     */
    @Override
    public FolderData[] getDataObjects(ResultSet rs) throws SQLException {
        List<FolderData> result = new ArrayList<>();

        while (rs.next()) {
            FolderData data = getDataObject(rs);

            result.add(data);
        }
        FolderData[] resultArr = new FolderData[result.size()];
        return result.toArray(resultArr);
    }

    @Override
    public FolderData[] get(String... ids) {
        return null;
    }

    @Override
    public void persist(FolderData... fd) throws DBException {
        // The row is identified by the pair V6_OBID and PDM_OBID, not by either one alone; the
        // other four columns are the values written for that pair.
        String[] keys = {"V6_OBID", "PDM_OBID"};
        String[] values = { "V6_TYPE", "V6_NAME", "PDM_NAME", "PDM_TYPE" };

        try {
            for (FolderData d : fd) {
                // These arrays must keep the same order as keys and values above, since columns
                // and values are matched by position.
                Object[] keyValues = {d.v6OBID, d.pdmOBID};
                Object[] valueValues = {d.v6Type, d.v6Name, d.pdmName, d.pdmType};

                // The debug text is only built when debug is on, and the per-column output also
                // needs trace.
                if (LOG.isDebugEnabled()){
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, valueValues));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, values, valueValues);
                    }
                }
                SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues,
                        values, valueValues);
            }
        } catch (SQLException sex) {
            // The first SQL failure ends the loop, so earlier entries of the same call may already
            // have been sent while later ones were not.
            throw new DBException(sex);
        }
    }

    @Override
    public FolderData[] getForV6OBID(String v6OBID) {
        String[] keyName1 = { "V6_OBID" };
        Object[] keyValue1 = { v6OBID };
        // Matches on V6_OBID alone, so several rows can come back, one per paired PDM object; a
        // null result from the adapter becomes an empty array so callers can iterate without a
        // check.
        FolderData[] folders = adapter.query(this, keyName1, keyValue1, null);
        if (folders == null) {
            return new FolderData[0];
        }
        return folders;
    }

    @Override
    public FolderData[] getForPdmOBID(String pdmOBID) {
         String[] searchCol = { "PDM_OBID" };
        Object[] searchParameter = { pdmOBID };
        // Same lookup as getForV6OBID, but keyed on PDM_OBID.
        FolderData[] folders = adapter.query(this, searchCol, searchParameter, null);
        if (folders == null) {
            return new FolderData[0];
        }
        return folders;
    }

    @Override
    public void storeFolder(String v6OBID, String v6Type, String v6Name, String pdmOBID, String pdmName, String pdmType) throws DBException {
        FolderData data = new FolderData();
        data.v6OBID = v6OBID;
        data.v6Type = v6Type;
        data.v6Name = v6Name;
        data.pdmOBID = pdmOBID;
        data.pdmName = pdmName;
        data.pdmType = pdmType;

        // Goes through persist, so a single folder gets the same key handling and logging as a
        // batch.
        persist(data);
    }
}
