/*
 * Reads and writes rows of the XCI_V6_EXIST table over the connection supplied by DBAdapter; each
 * row is keyed by V6_XID and holds two existence flags and two owner codes. getDataObject maps a
 * row to ExistData, and persist and storeExistence write rows through SqlUtil.upsertIgnoreNull
 * keyed on V6_XID. get looks rows up one XID at a time, and updateGeneratedXID combines get,
 * persist and SqlUtil.remove to move a row to a new key. Where an SQLException is caught, it is
 * rethrown as DBException.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExistImpl implements Exist {

    private static final Logger LOG = LogManager.getLogger(ExistImpl.class);

    private final DBAdapter adapter;

    public ExistImpl(final DBAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String getTableName() {
        return "XCI_V6_EXIST";
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"V6_XID", "V6_EXIST", "PDM_EXIST", "OWNER", "ORIG"};
    }

    @Override
    public ExistData getDataObject(final ResultSet resultSet) throws SQLException {
        // getBoolean returns false for SQL NULL, so a missing flag reads as false rather than
        // null.
        ExistData data = new ExistData(resultSet.getString("V6_XID"));
        data.v6Exist = resultSet.getBoolean("V6_EXIST");
        data.pdmExist = resultSet.getBoolean("PDM_EXIST");
        // getShort returns 0 for SQL NULL, so wasNull() must be checked right after each read to
        // replace that result with Owner.UNKNOWN; checking only after the ORIG read would miss a
        // null OWNER.
        data.owner = Owner.valueOf(resultSet.getShort("OWNER"));
        if (resultSet.wasNull()) data.owner = Owner.UNKNOWN;
        data.orig = Owner.valueOf(resultSet.getShort("ORIG"));
        if (resultSet.wasNull()) data.orig = Owner.UNKNOWN;
        return data;
    }

    @Override
    public ExistData[] getDataObjects(final ResultSet resultSet) throws SQLException {
        List<ExistData> dataObjectList = new ArrayList<>();
        while (resultSet.next()) {
            dataObjectList.add(getDataObject(resultSet));
        }
        return dataObjectList.toArray(new ExistData[0]);
    }

    @Override
    public void persist(final ExistData... datas) throws DBException {
        // columns and values are paired by position, so the two arrays must keep the same order;
        // this order differs from the one in storeExistence.
        String[] keys = new String[]{"V6_XID"};
        String[] columns = new String[]{"V6_EXIST", "PDM_EXIST", "OWNER", "ORIG"};
        try {
            for (ExistData data : datas) {
                Object[] keyValues = new Object[]{data.v6XID};
                // A null owner or orig is passed on as null instead of being dereferenced for its
                // numeric value.
                Object[] values = new Object[]{data.v6Exist, data.pdmExist, (data.owner == null) ? null : data.owner.getValue(), (data.orig == null) ? null : data.orig.getValue()};
                if (LOG.isDebugEnabled()) {
                    LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, values));
                    if (LOG.isTraceEnabled()) {
                        ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
                    }
                }
                // Each row is upserted separately, keyed on V6_XID; the first SQLException stops
                // the loop and is rethrown as DBException.
                SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues, columns, values);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public ExistData[] get(final String... v6XIDs) throws DBException {
        String[] keyColumns = new String[]{"V6_XID"};
        // The result is parallel to the input: slot i holds the first row found for v6XIDs[i], or
        // null if none. An empty argument list yields an empty array without querying.
        ExistData[] result = new ExistData[v6XIDs.length];
        for (int i = 0; i < v6XIDs.length; i++) {
            Object[] keyValues = new Object[]{v6XIDs[i]};
            ExistData[] resultRows = adapter.query(this, keyColumns, keyValues, 1);
            result[i] = resultRows.length > 0 ? resultRows[0] : null;
        }
        return result;
    }

    @Override
    public void storeExistence(final String v6XID, final Boolean pdmExist, final Boolean v6Exist, final Owner owner, final Owner orig) throws DBException {
        // A null owner or orig stays null rather than being converted, just as the two Boolean
        // flags may be null.
        final Integer ownerId = owner == null ? null : owner.getValue();
        final Integer origId = orig == null ? null : orig.getValue();
        String[] keys = new String[]{"V6_XID"};
        Object[] keyValues = new Object[]{v6XID};
        String[] columns = new String[]{"PDM_EXIST", "V6_EXIST", "OWNER", "ORIG"};
        Object[] values = new Object[]{pdmExist, v6Exist, ownerId, origId};
        if (LOG.isDebugEnabled()) {
            LOG.debug("storeExistence: " + ArrayUtil.toString(false, keyValues));
            if (LOG.isTraceEnabled()) {
                ArrayUtil.logValues(LOG, Level.TRACE, keys, keyValues);
                ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
            }
        }
        try {
            SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keys, keyValues, columns, values);
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public String getSelectV6OwnedStatement() {
        // The adapter's true literal is concatenated into the SQL text, unlike getV6OwnedXids,
        // which passes it as a bound value.
        return "SELECT V6_XID FROM " + getTableName() + " WHERE V6_EXIST = " + adapter.getBooleanTrueValue();
    }

    @Override
    public void updateGeneratedXID(String oldXID, String newXID) {
        // get with one XID returns a one-element array, so index 0 always exists; it is null when
        // no row exists for oldXID, and then nothing is changed.
        ExistData oldData = get(oldXID)[0];
        if (oldData != null) {
            ExistData newData = new ExistData(newXID);
            newData.v6Exist = oldData.v6Exist;
            newData.pdmExist = oldData.pdmExist;
            newData.owner = oldData.owner;
            newData.orig = oldData.orig;
            // The new row is written before the old one is removed. DBException is thrown here
            // without a throws clause, so it is unchecked.
            persist(newData);

            try {
                SqlUtil.remove(adapter.getConnection(), getTableName(), new String[]{"V6_XID"}, new Object[]{oldXID});
            } catch (SQLException e) {
                throw new DBException(e);
            }
        }
    }

    @Override
    public List<String> getV6OwnedXids() {
        String[] columns = new String[]{"V6_XID"};
        String[] where = new String[]{"V6_EXIST"};
        Object[] values = new Object[]{adapter.getBooleanTrueValue()};
        if (LOG.isTraceEnabled()) {
            LOG.trace("getV6OwnedXids");
            ArrayUtil.logValues(LOG, Level.TRACE, where, values);
        }
        List<String> result = new ArrayList<>();
        try (PreparedStatement preparedStatement = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), columns, where, values, false)) {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    // Column 1 is V6_XID, the only selected column; try-with-resources closes both
                    // the statement and the result set.
                    result.add(resultSet.getString(1));
                }
            }
            return result;
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

    @Override
    public void remove(String v6XID) {
        try {
            SqlUtil.remove(adapter.getConnection(), getTableName(), new String[]{"V6_XID"}, new String[]{v6XID});
        } catch (SQLException e) {
            throw new DBException(e);
        }
    }

}
