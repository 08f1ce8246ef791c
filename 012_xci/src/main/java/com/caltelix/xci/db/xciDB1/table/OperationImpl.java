/*
 * Maps rows of the XCI_OPERATION table to OperationData objects and back, using the connection and
 * generic query helpers of the DBAdapter given to the constructor. persist derives a missing ID by
 * MD5-hashing the activity and entry point, and when the insert hits an integrity constraint it
 * rehashes the ID and tries again. Reads select by ID, entry point, activity, root object or a
 * time range, and the time-range lookups return distinct entry points, newest first.
 * Related-object calls go to the adapter's OperationRelated table, which the related-only time
 * lookup also uses to narrow operations by ID.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBUtil;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.exceptions.XciRuntimeException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OperationImpl implements Operation {

  private static final Logger LOG = LogManager.getLogger (OperationImpl.class);

  /**
   * Supplies connections, the generic query method and the OperationRelated table that the
   * related-object methods delegate to.
   */
  private final DBAdapter adapter;

  public OperationImpl (final DBAdapter adapter) {

    this.adapter = adapter;
  }

  @Override
  public String getTableName () {

    return "XCI_OPERATION";
  }

  @Override
  public String[] getColumnNames () {

    return new String[] {
        "ID",
        "ACTIVITY",
        "STATUS",
        "ENTRY_POINT",
        "START_DATE",
        "END_DATE",
        "ROOT_OBJECT"
    };
  }

  @Override
  public OperationData getDataObject (final ResultSet rs) throws SQLException {

    final OperationData o = new OperationData (rs.getLong ("ID"));

    // getInt returns 0 for SQL NULL, so wasNull is checked right after it to tell a stored 0 from
    // a missing value, which becomes -1.
    o.activity = rs.getInt ("ACTIVITY");
    if (rs.wasNull ()) {
      o.activity = -1;
    }
    o.status = rs.getInt ("STATUS");
    if (rs.wasNull ()) {
      o.status = -1;
    }
    o.entryPoint = rs.getString ("ENTRY_POINT");
    o.startDate = DBUtil.getDateFromDB (rs.getTimestamp ("START_DATE"));
    o.endDate = DBUtil.getDateFromDB (rs.getTimestamp ("END_DATE"));
    o.rootObject = rs.getString ("ROOT_OBJECT");
    return o;
  }

  @Override
  public OperationData[] getDataObjects (final ResultSet rs) throws SQLException {

    final List<OperationData> ret = new ArrayList<> ();

    while (rs.next ()) {
      ret.add (getDataObject (rs));
    }

    return ret.toArray (new OperationData[ret.size ()]);
  }

  @Override
  public void persist (final OperationData... data) throws DBException {

    // ID is the only key column, so the upsert matches on it and writes the other six columns.
    final String[] keys = {"ID"};
    final String[] columns = {
        "ACTIVITY",
        "STATUS",
        "ENTRY_POINT",
        "START_DATE",
        "END_DATE",
        "ROOT_OBJECT"
    };

    try {
      for (final OperationData d : data) {

        // A missing ID hashes the activity in lower-case hex followed by the entry point, e.g.
        // activity 255 and entry point "P" hash the text "ffP"; a null activity makes the
        // concatenation start with the text "null".
        if (d.id == null) {
          final String activity = d.activity == null ? null : Integer.toHexString (d.activity);
          d.id = generateOperationId (activity, d.entryPoint);
        }

        // Counts collisions already handled for this row and starts again at zero for each row.
        int tries = 0;
        // Tries at most 100 times. A collision on the last try is rethrown to the caller.
        while (tries < 100) {
          try {
            // The arrays are rebuilt on every pass so that a retry writes the rehashed d.id.
            final Object[] keyValues = {d.id};
            final Object[] values = {
                d.activity == null ? null : d.activity,
                d.status == null ? null : d.status,
                d.entryPoint,
                d.startDate,
                d.endDate,
                d.rootObject
            };
            if (LOG.isDebugEnabled ()) {
              LOG.debug ("persist " + getTableName () + ": " + ArrayUtil.toString (false, values));
              if (LOG.isTraceEnabled ()) {
                ArrayUtil.logValues (LOG, Level.TRACE, columns, values);
              }
            }

            // The loop is left after the first write that raises no exception.
            SqlUtil.upsertIgnoreNull (adapter.getConnection (), getTableName (), keys, keyValues, columns, values);
            break;
          } catch (final DBException dbException) {

            // there is a small chance that a duplicate operation ID is generated
            // on a hash collision the key is modified and the insert is retried
            if (dbException.getSQLCause () instanceof SQLIntegrityConstraintViolationException && tries < 99) {
              LOG.debug ("hash collision (" + tries + ") - modifying key - this exception is handled correctly and can be ignored",
                  dbException.getSQLCause ());
              // The new ID hashes the hex text of the clashing one, e.g. ID 26 hashes "1a", so
              // retries follow a fixed chain of IDs from a given start; any other DBException, or
              // a clash once tries reaches 99, is rethrown.
              d.id = generateOperationId (Long.toHexString (d.id));
              tries++;
            } else {
              throw dbException;
            }
          }
        }
      }

    } catch (final SQLException e) {
      // Rows written before the failing one stay written, since nothing here undoes them.
      throw new DBException (e);
    }
  }


  @Override
  public OperationData[] get (final Long... k) throws DBException {

    final String[] columns = {"ID"};
    // The result matches k in length and order, with null for each ID that has no row.
    final OperationData[] ret = new OperationData[k.length];
    for (int i = 0; i < k.length; i++) {
      final Object[] values = {k[i]};
      final OperationData[] data = adapter.query (this, columns, values, 1);
      ret[i] = data.length > 0 ? data[0] : null;
    }
    return ret;
  }

  /**
   * Concatenates the parts in order and MD5-hashes the bytes; at least one part is needed because
   * ids[0] is read before the loop.
   */
  private long generateOperationId (final String... ids) {
    try {
      //@formatter:off
      String id = ids[0];

      for (int i = 1; i < ids.length; i++) {
        id += ids[i];
      }

      final byte[] hash = MessageDigest.getInstance ("MD5").digest (id.getBytes ());
      // BigInteger(1, hash) reads the 16-byte digest as an unsigned big-endian number, and
      // longValue keeps its low 64 bits, so the ID is the last 8 digest bytes and can be negative.
      return new BigInteger(1, hash).longValue ();
    } catch (final NoSuchAlgorithmException e) {
      // Turns the checked exception into an unchecked one so callers need no throws clause.
      throw new XciRuntimeException ("failed to generate hash", e);
    }
  }

  @Override
  public Long getOperationId (final Integer activity, final String entryPoint)
      throws DBException {

    final Integer a = activity == null ? null : activity;

    // Matches both columns and takes the first row only; the result is null when no row matches.
    final OperationData[] data = adapter.query (
        this,
        new String[]{"ACTIVITY", "ENTRY_POINT"}, new Object[]{a, entryPoint}, 1);
    return data.length > 0 ? data[0].id : null;
  }

  @Override
  public OperationData[] getOperationsByEntryPoint (final String entryPoint) {

    // Passes null as the limit, unlike the single-row lookups that pass 1.
    return adapter.query (this, new String[] {"ENTRY_POINT"}, new Object[] {entryPoint}, null);
  }

  @Override
  public OperationData[] getOperationsLikeEntryPoint (final String entryPointQuery) {

    return adapter.query (this, SqlUtil.where (SqlUtil.like ("ENTRY_POINT", entryPointQuery)), null);
  }

  @Override
  public OperationData[] getSortedOperationsByEntryPoint (final String entryPoint) {

    final List<OperationData> ret = new ArrayList<> ();
    // The entry point is bound as a parameter, and rows come back oldest START_DATE first.
    try (PreparedStatement statement = adapter.getConnection ().prepareStatement (
        "SELECT * FROM " + getTableName () + " WHERE ENTRY_POINT= ? ORDER BY START_DATE")) {
      statement.setString (1, entryPoint);

      if (LOG.isTraceEnabled ()) {
        LOG.trace ("getSortedOperationsByEntryPoint: " + entryPoint);
      }

      try (ResultSet rs = statement.executeQuery ()) {
        while (rs.next ()) {
          ret.add (getDataObject (rs));
        }
      }
    } catch (SQLException e) {
      throw new DBException (e);
    }

    return ret.toArray (new OperationData[ret.size ()]);
  }

  @Override
  public OperationData[] getOperationsByRootObject (final String rootObject) {

    return adapter.query (this, new String[] {"ROOT_OBJECT"}, new Object[] {rootObject}, null);
  }

  @Override
  public void storeStatus (final Integer status, final Long... ids) {
    if (LOG.isDebugEnabled ()) {
      LOG.debug ("storeStatus: " + status + " " + ArrayUtil.toString (false, ids));
    }
    try {
      // Builds one placeholder per ID, e.g. 3 IDs give "?,?,?".
      String keys = "";
      for (int i = 0; i < ids.length; i++) {
        keys += "?";
        if (i < ids.length - 1) {
          keys += ",";
        }
      }

      try (PreparedStatement statement = adapter.getConnection ().prepareStatement(
          "UPDATE " + getTableName () + " SET STATUS = ? WHERE ID IN (" + keys + ")")) {
        // The status is parameter 1 and is unboxed for setInt, so it must not be null; the IDs are
        // bound from index 2.
        statement.setInt (1, status);
        SqlUtil.setPreparedStatementValues (statement, 2, (Object[])ids);

        statement.executeUpdate ();
      }
    } catch (final SQLException sqlException) {
      throw new DBException (sqlException);
    }
  }

  @Override
  public void removeOperations (final Long... ids) throws DBException {

    // The empty value only builds the "ID = ?" test; each ID is bound later, so one statement
    // serves the whole batch.
    final SqlUtil.WhereClause[] whereClause = new SqlUtil.WhereClause[] {SqlUtil.equal ("ID", "")};
    try (PreparedStatement statement = SqlUtil.getDeletePreparedStatementWithoutSettingValues (
        adapter.getConnection (), getTableName (), whereClause)) {
      // Each ID is unboxed to long, so a null element throws NullPointerException.
      for (final long operationId : ids) {

        final Object[] values = {operationId};
        if (LOG.isDebugEnabled ()) {
          LOG.debug ("removeOperations add " + statement + ": " + ArrayUtil.toString (false, values));
        }
        SqlUtil.setPreparedStatementValues (statement, values);
        statement.addBatch ();
      }
      if (LOG.isDebugEnabled ()) {
        LOG.debug ("removeOperations execute " + statement);
      }
      // All deletes are sent together as one batch.
      statement.executeBatch();

    } catch (SQLException e) {
      throw new DBException (e);
    }
  }

  @Override
  public String[] getRelatedObjects (final Long... operationIDs) throws DBException {

    return adapter.getOperationRelated ().getRelatedObjects (operationIDs);
  }

  @Override
  public void storeRelatedObjects (final Long operationID, final String... v6Xids) throws DBException {

    adapter.getOperationRelated ().storeRelatedObjects (operationID, v6Xids);
  }

  @Override
  public void removeRelatedObjects (final Long... operationIDs) throws DBException {

    adapter.getOperationRelated ().removeRelatedObjects (operationIDs);
  }

  @Override
  public String[] getEntryPointsForStartAndEndTime (
      final Timestamp startTime, final Timestamp endTime, final int count) {

    final List<String> ret = new ArrayList<> ();

    final boolean withStartTime = startTime != null;
    final boolean withEndTime = endTime != null;
    // The text lacks the SELECT keyword: the else branch adds it, and with a row limit the adapter
    // builds the whole query from it.
    String where = "ENTRY_POINT,START_DATE" +
        " FROM " + getTableName ();

    if (withStartTime || withEndTime) {
      where += " WHERE ";
    }

    if (withStartTime) {
      where += "START_DATE >= ?";
    }

    if (withEndTime) {
      if (withStartTime) {
        where += " AND ";
      }
      where += "END_DATE <= ?";
    }

    String query = where +
        " ORDER BY START_DATE DESC";

    // fetch twice the requested count since entry points may repeat
    if (count > 0) {
      // E.g. count 2 asks the adapter for at most 4 rows.
      query = adapter.buildSelectTopResultsQuery (query, count + count);
    } else {
      query = "SELECT " + query;
    }

    try (PreparedStatement statement = adapter.getConnection ().prepareStatement(query)) {

      // The end time lands at index 2 when a start time is also bound, else at index 1.
      int i = 1;
      if (withStartTime) {
        statement.setTimestamp (i++, startTime);
      }
      if (withEndTime) {
        statement.setTimestamp (i, endTime);
      }

      if (LOG.isTraceEnabled ()) {
        LOG.trace ("getPidsforStartAndEndTime: [" + startTime + "] [" + endTime + "]");
      }

      try (ResultSet rs = statement.executeQuery ()) {
        while (rs.next ()) {
          final String pid = rs.getString ("ENTRY_POINT");
          // Keeps the first, newest occurrence of each entry point and stops adding at count, e.g.
          // rows A, A, B, C with count 2 give [A, B]; the remaining rows are still read.
          if (!ret.contains (pid) && (count <= 0 || ret.size () < count)) {
            ret.add (pid);
          }
        }
      }
    } catch (SQLException e) {
      throw new DBException (e);
    }
    return ret.toArray (new String[ret.size ()]);
  }

  @Override
  public String[] getEntryPointsForStartAndEndTimeRelatedOnly (
      final Timestamp startTime, final Timestamp endTime,
      final String[] v6XIDs, final int count) {

    // count limits the number of related operation IDs fetched, not the number of entry points
    // returned.
    final List<String> operationIDs = this.adapter.getOperationRelated ().getOperationsForRelatedObjects (v6XIDs, count);
    if (operationIDs.isEmpty ()) {
      return new String[0];
    }

    String operationIDSelection = "";
    for (int i = 0; i < operationIDs.size () - 1; i++) {
      operationIDSelection += "?,";
    }
    // Emits one placeholder per related operation ID. The list is never empty here.
    operationIDSelection += "?";

    final boolean withStartTime = startTime != null;
    final boolean withEndTime = endTime != null;

    // E.g. both times and two IDs give "START_DATE >= ? AND END_DATE <= ? AND ID IN (?,?)".
    String where = "";
    if (withStartTime) {
      where += "START_DATE >= ?";
    }
    if (withEndTime) {
      if (withStartTime) {
        where += " AND ";
      }
      where += "END_DATE <= ?";
    }
    if (withStartTime || withEndTime) {
      where += " AND ";
    }
    where += "ID IN (" + operationIDSelection + ")";

    final List<String> ret = new ArrayList<> ();

    String query = "SELECT ENTRY_POINT,START_DATE" +
        " FROM " + getTableName () +
        " WHERE " + where;

    query += " ORDER BY START_DATE DESC";

    try (PreparedStatement statement = adapter.getConnection ().prepareStatement(query)) {

      int i = 1;
      if (withStartTime) {
        statement.setTimestamp (i++, startTime);
      }
      if (withEndTime) {
        // After the time parameters, i points at the first ID placeholder.
        statement.setTimestamp (i++, endTime);
      }

      if (LOG.isTraceEnabled ()) {
        LOG.trace ("getPidsforStartAndEndTime: [" + startTime + "] [" + endTime + "]");
      }

      // The IDs are bound as the strings returned by getOperationsForRelatedObjects.
      SqlUtil.setPreparedStatementValues (statement, i, operationIDs.toArray (new String[operationIDs.size ()]));

      try (ResultSet rs = statement.executeQuery ()) {
        while (rs.next ()) {
          final String pid = rs.getString ("ENTRY_POINT");
          // Entry points are deduplicated in newest-first order, with no cap on their number here.
          if (!ret.contains (pid)) {
            ret.add (pid);
          }
        }
      }
    } catch (SQLException e) {
      throw new DBException (e);
    }
    return ret.toArray (new String[ret.size ()]);
  }
}
