/*
 * Maps XCI_PARAMETER rows to ParameterData objects and back, using the connection and query helper
 * of the DBAdapter. Reads build one object per result row, looked up by column name. persist
 * writes each row as an upsert keyed on the entry point. get runs one lookup per key and keeps its
 * answers aligned with the requested keys, and remove deletes by key. Inside persist and remove,
 * an SQLException is rethrown wrapped in a DBException.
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

public class ParameterImpl implements Parameter {

    private static final Logger LOG = LogManager.getLogger(ParameterImpl.class);

    /**
     * Gives the connection used for writes and deletes, and the query helper that get relies on.
     */
    private final DBAdapter adapter;

    public ParameterImpl(DBAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTableName() {
        return TABLENAME_PARAMETER;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
            COLUMN_ENTRY_POINT, COLUMN_PARAMS, COLUMN_PARAMS_WITH_CLEAN
        };
    }

    @Override
    public ParameterData getDataObject(ResultSet result) throws SQLException {
        // The caller must already have the cursor on a row, because this method never calls next
        // itself.
        ParameterData data = new ParameterData(result.getString(COLUMN_ENTRY_POINT));
        data.parameter = result.getString(COLUMN_PARAMS);
        data.parameterWithClean = result.getString(COLUMN_PARAMS_WITH_CLEAN);
        return data;
    }

    @Override
    public ParameterData[] getDataObjects(ResultSet result) throws SQLException {
        List<ParameterData> datas = new ArrayList<>();

        // Moves the cursor until it is exhausted, so the result set is consumed, and an empty
        // result yields a zero-length array.
        while (result.next()) {
            datas.add(getDataObject(result));
        }

        return datas.toArray(new ParameterData[datas.size()]);
    }

    @Override
    public void persist(ParameterData... rows) throws DBException {
        // The entry point is the only key column, and the two parameter columns are the values
        // written for that key.
        String[] keyColumns = {
            COLUMN_ENTRY_POINT
        };
        String[] valueColumns = {
            COLUMN_PARAMS,
            COLUMN_PARAMS_WITH_CLEAN
        };

        try {
            for (ParameterData row : rows) {
                Object[] keyValues = new Object[] {
                    row.entryPoint
                };

                // Must stay in the same order as valueColumns, entry for entry.
                Object[] valueValues = new Object[] {
                    row.parameter,
                    row.parameterWithClean
                };

                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist " + this.getTableName() + ": " + ArrayUtil.toString(false, new Object[][] {valueValues}));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, new Object[][] {
                            valueColumns, valueValues
                        });
                    }
                }

                // Runs one upsert per row, in input order. An SQLException stops the loop, so
                // later rows are not written, and it reaches the caller as a DBException.
                SqlUtil.upsertIgnoreNull(adapter.getConnection(),
                    this.getTableName(), keyColumns, keyValues, valueColumns, valueValues);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public ParameterData[] get(String... ids) throws DBException {
        String[] keyCols = { COLUMN_ENTRY_POINT };
        // Slot i answers ids[i], and a key with no row leaves null in its slot. For example,
        // get("a", "missing") gives [rowA, null], and no keys give an empty array.
        ParameterData[] rows = new ParameterData[ids.length];

        for (int i = 0; i < ids.length; i++) {
            Object[] keyValues = new Object[] { ids[i] };

            ParameterData[] rowsFound = adapter.query(this, keyCols, keyValues, 1);
            rows[i] = rowsFound.length > 0 ? rowsFound[0] : null;
        }

        return rows;
    }

    @Override
    public void remove(String p) throws DBException {
        String[] keyCols = { COLUMN_ENTRY_POINT };
        Object[] keyValues = { p };

        if (LOG.isDebugEnabled()) {
            LOG.debug("remove: " + p);
        }

        try {
            // A failure here is rethrown as a DBException, so the second debug line is logged only
            // after a delete that did not throw.
            SqlUtil.remove(adapter.getConnection(), getTableName(), keyCols, keyValues);
        } catch (SQLException e) {
            throw new DBException(e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("remove: " + p);
        }
    }

}
