/*
 * Stores and queries links between operation IDs and V6 XIDs in the XCI_V6_OPERATION table through
 * the connection and generic query of the DBAdapter. A row is just the pair, so key lookups match
 * both columns and persist inserts only pairs it cannot find. Batched inserts and deletes, an XID
 * rename and IN-list lookups serve OperationImpl, which forwards its related-object calls here and
 * uses the operation IDs from getOperationsForRelatedObjects to filter its time-range query.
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

public class OperationRelatedImpl implements OperationRelated {

  private static final Logger LOG = LogManager.getLogger (OperationRelatedImpl.class);

  private final DBAdapter adapter;

  public OperationRelatedImpl (final DBAdapter adapter) {

    this.adapter = adapter;
  }

  @Override
  public String getTableName () {

    return OperationRelated.TABLENAME_V6_OPERATION;
  }

  @Override
  public String[] getColumnNames () {

    return new String[] {
        COLUMN_REL_OPERATION_ID,
        COLUMN_REL_V6_XID};
  }

  @Override
  public OperationRelatedData getDataObject (final ResultSet rs) throws SQLException {

    // getLong yields 0 when OPERATION_ID is SQL NULL.
    return new OperationRelated.OperationRelatedData (rs.getLong (COLUMN_REL_OPERATION_ID),
                                                      rs.getString (COLUMN_REL_V6_XID));
  }

  @Override
  public OperationRelatedData[] getDataObjects (final ResultSet rs) throws SQLException {

    final List<OperationRelatedData> list = new ArrayList<> ();

    while (rs.next ()) {
      list.add (getDataObject (rs));
    }

    return list.toArray (new OperationRelatedData[0]);
  }

  @Override
  public void persist (final OperationRelatedData... p) throws DBException {

    final String[] columns = new String[] {COLUMN_REL_OPERATION_ID, COLUMN_REL_V6_XID};

    try {
      for (final OperationRelatedData pp : p) {

        Object[] values = new Object[] {pp.id, pp.v6XID};

        if (LOG.isDebugEnabled ()) {
          LOG.debug ("persist {}: {}", getTableName (), ArrayUtil.toString (false, values));
          if (LOG.isTraceEnabled ()) {
            ArrayUtil.logValues (LOG, Level.TRACE, columns, values);
          }
        }

        // The pair is the whole row, so it is only inserted when it is missing.
        if (get (new OperationRelatedKey (pp.id, pp.v6XID))[0] == null) {
          // The values are passed to the statement builder, so the statement runs without further
          // binding; the lookup and the insert are two separate statements.
          try (PreparedStatement statement = SqlUtil.getInsertPreparedStatement (adapter.getConnection (), getTableName (), columns, values)) {
            statement.executeUpdate ();
          }
        }
      }
    } catch (final SQLException e) {
      throw new DBException (e);
    }
  }

  @Override
  public OperationRelatedData[] get (final OperationRelatedKey... operationRelatedKey) {

    final String[] keyNames = new String[] {COLUMN_REL_OPERATION_ID, COLUMN_REL_V6_XID};
    // The result matches the keys in length and order, with null where no row holds both values.
    final OperationRelatedData[] operationRelated = new OperationRelatedData[operationRelatedKey.length];
    for (int i = 0; i < operationRelatedKey.length; i++) {
      final Object[] keyValues = {operationRelatedKey[i].id (), operationRelatedKey[i].v6XID ()};
      final OperationRelatedData[] data = adapter.query (this, keyNames, keyValues, 1);
      operationRelated[i] = data.length > 0 ? data[0] : null;
    }
    return operationRelated;
  }

  @Override
  public OperationRelatedData[] getOperationRelatedByXID (final String v6XID) {
    // Passes null as the limit, unlike get, which asks for one row per key.
    return adapter.query (this, new String[] {COLUMN_REL_V6_XID}, new Object[] {v6XID}, null);
  }

  @Override
  public void remove (final OperationRelatedData... operationsRelated) {
    // Deletes each pair with its own statement matching both columns; a SQLException is wrapped
    // and ends the loop, so pairs after the failing one are not attempted.
    for (final OperationRelatedData o : operationsRelated) {
      try {
        SqlUtil.remove (
            adapter.getConnection (),
            getTableName (),
            new String[] {COLUMN_REL_OPERATION_ID, COLUMN_REL_V6_XID},
            new Object[] {o.id, o.v6XID});
      } catch (SQLException e) {
        throw new DBException (e);
      }
    }
  }

  @Override
  public String[] getRelatedObjects (final Long... operationId) throws DBException {

    // Builds one placeholder per operation ID, e.g. 3 IDs give "?,?,?".
    String placeholders = "";
    for (int i = 0; i < operationId.length - 1; i++) {
      placeholders += "?,";
    }
    placeholders += "?";

    // DISTINCT lists an XID linked to several of the given operations only once.
    final String query = "SELECT DISTINCT " + COLUMN_REL_V6_XID + " FROM " + getTableName () +
        " WHERE " + COLUMN_REL_OPERATION_ID + " IN (" + placeholders + ")";

    try (PreparedStatement statement = adapter.getConnection ().prepareStatement (query)) {

      SqlUtil.setPreparedStatementValues (statement, (Object[]) operationId);

      try (ResultSet rs = statement.executeQuery ()) {
        final List<String> v6xids = new ArrayList<> ();
        while (rs.next ()) {
          v6xids.add (rs.getString (1));
        }
        return v6xids.toArray (new String[0]);
      }
    } catch (final SQLException e) {
      throw new DBException (e);
    }
  }

  @Override
  public void storeRelatedObjects (final Long operationId, final String... v6XIDs)
      throws DBException {
    final String[] columns = new String[] {COLUMN_REL_OPERATION_ID, COLUMN_REL_V6_XID};

    // One insert statement is reused for every XID and sent as a single batch; unlike persist, no
    // lookup precedes each insert.
    try (final PreparedStatement statement =
             SqlUtil.getInsertPreparedStatement (adapter.getConnection (), getTableName (), columns)) {
      for (final String v6XID : v6XIDs) {

        final Object[] values = {operationId, v6XID};
        if (LOG.isDebugEnabled ()) {
          LOG.debug ("storeRelatedObjects add {}: {}", statement.hashCode (), ArrayUtil.toString (false, values));
          if (LOG.isTraceEnabled ()) {
            ArrayUtil.logValues (LOG, Level.TRACE, columns, values);
          }
        }
        SqlUtil.setPreparedStatementValues (statement, values);
        statement.addBatch ();
      }

      if (LOG.isDebugEnabled ()) {
        LOG.debug ("storeRelatedObjects execute {}", statement.hashCode ());
      }
      statement.executeBatch ();

    } catch (final SQLException e) {
      throw new DBException (e);
    }
  }

  @Override
  public void removeRelatedObjects (final Long... operationId) throws DBException {

    // Deletes by operation ID alone, so every XID linked to each given ID is removed.
    final SqlUtil.WhereClause[] whereClause = new SqlUtil.WhereClause[] {SqlUtil.equal (COLUMN_REL_OPERATION_ID, "")};
    try (PreparedStatement statement =
             SqlUtil.getDeletePreparedStatementWithoutSettingValues (
                 adapter.getConnection (),
                 getTableName (),
                 whereClause)) {
      // Each ID is unboxed to long, so a null element throws NullPointerException.
      for (final long id : operationId) {

        final Object[] values = {id};
        if (LOG.isDebugEnabled ()) {
          LOG.debug ("removeRelatedObjects add {}: {}", statement, ArrayUtil.toString (false, values));
        }
        SqlUtil.setPreparedStatementValues (statement, values);
        statement.addBatch ();
      }
      if (LOG.isDebugEnabled ()) {
        LOG.debug ("removeRelatedObjects execute {}", statement);
      }
      statement.executeBatch ();

    } catch (SQLException e) {
      throw new DBException (e);
    }
  }

  @Override
  public void updateGeneratedXID (final String oldXID, final String newXID) {
    try (PreparedStatement statement =
             this.adapter.getConnection ().prepareStatement (
                 "UPDATE " + getTableName () + " SET " + OperationRelated.COLUMN_REL_V6_XID + "=? WHERE "
                     + OperationRelated.COLUMN_REL_V6_XID + "=?")) {
      // The new XID fills the SET parameter (1) and the old one the WHERE parameter (2), so every
      // row holding the old XID is renamed.
      statement.setString (1, newXID);
      statement.setString (2, oldXID);
      final int count = statement.executeUpdate ();

      // Logs only when at least one row changed.
      if (LOG.isTraceEnabled () && count > 0) {
        LOG.trace ("updated {} rows [{}] with [{}] in {}", count, oldXID, newXID, getTableName ());
      }
    } catch (SQLException e) {
      throw new DBException (e);
    }
  }

  @Override
  public List<String> getOperationsForRelatedObjects (final String[] v6XIDs, final int count) {

    //@formatter:off
    String restrict = "";
    for (int i = 0; i < v6XIDs.length - 1; i++) {
      restrict += "?,";
    }
    restrict += "?";
    // The text lacks SELECT: the else branch adds it, and with a positive count the adapter builds
    // a query limited to count distinct operation IDs.
    String query =
        "DISTINCT " + OperationRelated.COLUMN_REL_OPERATION_ID +
        " FROM " + getTableName () +
        " WHERE " + OperationRelated.COLUMN_REL_V6_XID + " IN (" + restrict + ")";

    if (count > 0) {
      query = adapter.buildSelectTopResultsQuery (query, count);
    } else {
      query = "SELECT " + query;
    }

    final List<String> operationIds = new ArrayList<String> ();
    try (final PreparedStatement statement = this.adapter.getConnection ().prepareStatement (query)) {
      SqlUtil.setPreparedStatementValues (statement, (Object[])v6XIDs);

      try (final ResultSet rs = statement.executeQuery ()) {
        while (rs.next ()) {
          // IDs are read as strings, and OperationImpl binds them that way in its ID IN list.
          operationIds.add (rs.getString (1));
        }
      }
    } catch (final SQLException e) {
      throw new DBException (e);
    }

    return operationIds;
  }

}
