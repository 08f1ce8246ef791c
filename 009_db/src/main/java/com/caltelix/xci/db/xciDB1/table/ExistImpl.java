/*
 * Stores and reads rows of XCI_V6_EXIST, one per V6_XID key, each holding two existence flags and
 * two Owner codes. Reads turn each result row into an ExistData through getDataObject. Writes go
 * through SqlUtil.upsertIgnoreNull keyed on V6_XID, with each Owner stored as its getValue code.
 * The writing, removing and listing methods take their connection from the DBAdapter given to the
 * constructor and rethrow SQLException as DBException. updateGeneratedXID moves a row to a new key
 * by writing a copy and then deleting the old row.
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

	public ExistImpl(DBAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public String getTableName() {
		return "XCI_V6_EXIST";
	}

	@Override
	public String[] getColumnNames() {
		return new String[] {"V6_XID", "V6_EXIST", "PDM_EXIST", "OWNER", "ORIG"};
	}

	@Override
	public ExistData getDataObject(ResultSet rs) throws SQLException {

		ExistData o  = new ExistData(rs.getString("V6_XID"));
		// JDBC getBoolean returns false for SQL NULL, so a missing flag reads as false.
		o.v6Exist = rs.getBoolean("V6_EXIST");
		o.pdmExist = rs.getBoolean("PDM_EXIST");
		// getShort returns 0 for SQL NULL, so wasNull must be checked straight after each read,
		// before the next column is fetched, to replace that value with Owner.UNKNOWN.
		o.owner = Owner.valueOf(rs.getShort("OWNER"));
		if (rs.wasNull()) {
			o.owner = Owner.UNKNOWN;
		}
		o.orig = Owner.valueOf(rs.getShort("ORIG"));
		if (rs.wasNull()) {
			o.orig = Owner.UNKNOWN;
		}

		return o;
	}

	@Override
	public ExistData[] getDataObjects(ResultSet rs) throws SQLException {

		List<ExistData> list = new ArrayList<>();
		while (rs.next()) {
			list.add(getDataObject(rs));
		}
		return list.toArray(new ExistData[] {});
	}

	@Override
	public void persist(ExistData... data) throws DBException {
		String[] keyColumns = new String[] {"V6_XID"};
		String[] columns = new String[] {"V6_EXIST", "PDM_EXIST", "OWNER", "ORIG"};

		try {
			// Items are written one at a time, and an SQLException on one item stops the loop, so
			// the items after it are not written.
			for (ExistData o: data) {

				Object[] keyValues = new Object[] {o.v6XID};
				// Owners are written as their getValue codes, the form getDataObject reads back
				// with Owner.valueOf; a null owner stays null. The order here must match the
				// columns array.
				Object[] values = new Object[] {
						o.v6Exist,
						o.pdmExist,
						o.owner == null ? null : o.owner.getValue(),
						o.orig == null ? null : o.orig.getValue()
				};

				if (LOG.isDebugEnabled()) {
					LOG.debug("persist " + getTableName() + ": " + ArrayUtil.toString(false, values));
					if (LOG.isTraceEnabled()) {
						ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
					}
				}

				// Each item is keyed by its own v6XID, and the column and value arrays are passed
				// to the upsert position by position.
				SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);
			}

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public ExistData[] get(String... v6Xids) throws DBException {
		String[] keyColumns = new String[] {"V6_XID"};

		// The result runs parallel to the input with one query per id: get("a", "b") with only b
		// stored returns [null, row b].
		ExistData[] result = new ExistData[v6Xids.length];
		for (int i=0; i<v6Xids.length; i++) {
			Object[] keyValues = new Object[] {v6Xids[i]};
			ExistData[] obj = adapter.query(this, keyColumns, keyValues, 1);
			result[i] = obj.length > 0 ? obj[0] : null;
		}

		return result;
	}

	@Override
	public void storeExistence(String v6Xid, Boolean pdmExist, Boolean v6Exist, Owner owner, Owner orig) throws DBException {

		Integer valOwner = owner == null ? null : owner.getValue();
		Integer origOwner = orig == null ? null : orig.getValue();

		String[] keyColumns = new String[] {"V6_XID"};
		Object[] keyValues = new Object[] {v6Xid};
		String[] columns = new String[] {"PDM_EXIST", "V6_EXIST", "OWNER", "ORIG"};
		// The column order differs from persist, but each value sits at the same index as its
		// column, which is all the upsert relies on.
		Object[] values = new Object[] {pdmExist, v6Exist, valOwner, origOwner};

		if (LOG.isDebugEnabled()) {
			// Only the key is logged at debug level; the column values appear only at trace.
			LOG.debug("storeExistence: " + ArrayUtil.toString(false, keyValues));
			if (LOG.isTraceEnabled()) {
				ArrayUtil.logValues(LOG, Level.TRACE, keyColumns, keyValues);
				ArrayUtil.logValues(LOG, Level.TRACE, columns, values);
			}
		}

		try {
			SqlUtil.upsertIgnoreNull(adapter.getConnection(), getTableName(), keyColumns, keyValues, columns, values);

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public String getSelectV6OwnedStatement() {
		
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT ");
		sb.append("V6_XID");
		sb.append(" FROM ");
		sb.append(getTableName());
		sb.append(" WHERE ");
		sb.append("V6_EXIST");
		sb.append(" = ");
		// The true literal comes from the adapter and is written into the SQL text, so the
		// statement carries no parameters. getV6OwnedXids applies the same filter as a bound value
		// instead.
		sb.append(adapter.getBooleanTrueValue());
		
		return sb.toString();
	}

	@Override
	public void updateGeneratedXID(String from, String to) {

		// get with one id returns a one-element array, so index 0 always exists; it is null when
		// no row has the old id.
		ExistData ed = this.get(from)[0];
		if (ed != null) {
			
			ExistData edNew = new ExistData(to);
			edNew.v6Exist = ed.v6Exist;
			edNew.pdmExist = ed.pdmExist;
			edNew.owner = ed.owner;
			edNew.orig = ed.orig;
			
			// The copy is written before the old row is deleted. If persist fails, the old row is
			// kept, and if the removal fails, both keys remain, so the data is never lost in
			// between.
			this.persist(edNew);
			
			try {
				SqlUtil.remove(adapter.getConnection(), getTableName(),
						new String[] {"V6_XID"}, 
						new Object[] {from});
				
			} catch (SQLException e) {
				throw new DBException(e);
			}
		}
	}

	@Override
	public void remove(String v6Xid) throws DBException {
		try {
			SqlUtil.remove(adapter.getConnection(), getTableName(),
					new String[] {"V6_XID"},
					new Object[] {v6Xid});

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public List<String> getV6OwnedXids() {

		String[] selectedColumns = new String[] {"V6_XID"};
		String[] whereColumns = new String[] {"V6_EXIST"};

		Object[] whereValues = new Object[] {
				adapter.getBooleanTrueValue()
		};

		if (LOG.isTraceEnabled()) {
			LOG.trace("getV6OwnedXids");
			ArrayUtil.logValues(LOG, Level.TRACE, whereColumns, whereValues);
		}

		List<String> xids = new ArrayList<>();

		try {
			// Statement and result set are closed by try-with-resources. When no row matches, the
			// result is an empty list, not null.
			try (PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(adapter.getConnection(), getTableName(), selectedColumns, whereColumns,
					whereValues, false);
				 ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					xids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
		return xids;
	}
}
