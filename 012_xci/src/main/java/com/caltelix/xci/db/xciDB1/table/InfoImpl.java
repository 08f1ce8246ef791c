/*
 * Stores string settings in XCI_INFO, one row per NAME with its VAL, using the shared DBAdapter
 * for connections and queries. put wraps a pair in InfoData and sends it through persist to
 * SqlUtil.upsertIgnoreNull, keyed on NAME. get runs one limited query per name, and remove deletes
 * by NAME through SqlUtil.remove. getDataObject and getDataObjects turn query results back into
 * InfoData.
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

public class InfoImpl implements Info {

    private final static Logger LOG = LogManager.getLogger(InfoImpl.class);

    private final DBAdapter adapter;

    public InfoImpl(DBAdapter a) {
        adapter = a;
    }

    @Override
    public String getTableName() {
        return TABLENAME_INFO;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {
                COLUMN_NAME,
                COLUMN_VALUE
        };
    }

    @Override
    public InfoData getDataObject(ResultSet rs) throws SQLException {
        // NAME is read first because InfoData takes it in its constructor; VAL is then set on the
        // mutable field.
        InfoData data = new InfoData(rs.getString(COLUMN_NAME));
        
        data.value = rs.getString(COLUMN_VALUE);
        return data;
    }

    /**
     * Collects rows from the cursor's current position to the end; an empty result gives an empty
     * array.
     */
    @Override
    public InfoData[] getDataObjects(ResultSet rs) throws SQLException {
        List<InfoData> result = new ArrayList<>();

        while (rs.next()) {
            InfoData d = getDataObject(rs);

            result.add(d);
        }
        InfoData[] resultArr = new InfoData[result.size()];
        return result.toArray(resultArr);
    }

    @Override
    public void persist(InfoData... id) throws DBException {
        // NAME is the only key column and VAL the only value column, so each persisted InfoData
        // addresses exactly one row by its name.
        String[] keys = { COLUMN_NAME };
        String[] values = { COLUMN_VALUE };

        try {
            for (InfoData d : id) {
                Object[] keyValues = { d.name };
                Object[] valueValues = { d.value };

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
            throw new DBException(sex);
        }
    }

    /**
     * Returns an array parallel to the arguments: for get("a", "b") where only b exists, the
     * result is [null, dataForB]. Each name costs one query capped at one row.
     */
    @Override
    public InfoData[] get(String... s) throws DBException {
        String[] keyName = { COLUMN_NAME };
        InfoData[] data = new InfoData[s.length];

        for (int i = 0; i < s.length; i++) {
            Object[] keyValue = { s[i] };

            InfoData[] temp = adapter.query(this, keyName, keyValue, 1);
            data[i] = (temp.length > 0) ? temp[0] : null;
        }
        return data;
    }

    @Override
    public void put(String name, String value) throws DBException {
        InfoData data = new InfoData(name);
        data.value = value;

        persist(data);
    }

    @Override
    public void remove(String name) throws DBException {
        String[] keyColumn = { COLUMN_NAME };
        Object[] keyValue = { name };

        if (LOG.isDebugEnabled()) LOG.debug("remove: " + name);
        try {
            // Deletes by NAME; any SQLException is rethrown as DBException, the same wrapping that
            // persist uses.
            SqlUtil.remove(adapter.getConnection(), getTableName(),
                keyColumn, keyValue);
        } catch (SQLException sex) {
            throw new DBException(sex);
        }
        if (LOG.isDebugEnabled()) LOG.debug("remove: " + name);
    }

}
