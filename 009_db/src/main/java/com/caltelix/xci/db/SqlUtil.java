/*
 * Builds, binds and runs JDBC statements from a table name, column and value arrays, or a small
 * tree of WhereClause objects, and adds helpers for table and column metadata checks and for SQL
 * scripts. The statement builders write SQL with "?" placeholders through generateWhere and
 * generateWhereClause, prepare it, and bind values with setPreparedStatementValues, which walks
 * the values in the same order and skips clauses that emitted no placeholder, so the two walks
 * must stay in step. upsert tries an UPDATE and falls back to an INSERT, and upsertIgnoreNull
 * first drops null set values. Builders that return a PreparedStatement leave closing it to the
 * caller, and no method here commits.
 */
package com.caltelix.xci.db;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Only static helpers; the class is abstract and is not instantiated.
 */
@SuppressWarnings("WeakerAccess")
public abstract class SqlUtil {
    private static final Logger LOG = LogManager.getLogger(SqlUtil.class);

    /**
     * Marker type for where conditions; generateWhereClause and setPreparedStatementValue
     * understand only the five nested implementations below and throw
     * UnsupportedOperationException for any other.
     */
    public interface WhereClause {}

    /**
     * Returns the varargs array unchanged; generateWhere joins its top-level elements with AND.
     */
    public static WhereClause[] where(WhereClause... whereClauses) {
        return whereClauses;
    }

    /**
     * Groups clauses that generateWhereClause joins with AND inside parentheses when there is more
     * than one.
     */
    public static WhereClause and(WhereClause... whereClauses) {
        return new WhereAnd(whereClauses);
    }

    /**
     * Groups clauses that generateWhereClause joins with OR inside parentheses when there is more
     * than one.
     */
    public static WhereClause or(WhereClause... whereClauses) {
        return new WhereOr(whereClauses);
    }

    /**
     * The select text is copied into the SQL as it is, so it adds no placeholder and binds no
     * value.
     */
    public static WhereInSql inSql(String columnName, String selectSql) {
        return new WhereInSql(columnName, selectSql);
    }

    /**
     * A null value renders as "IS NULL" and takes no placeholder; any other value takes one "?".
     */
    public static WhereEqual equal(String columnName, Object columnValue) {
        return new WhereEqual(columnName, columnValue);
    }

    /**
     * Renders "LIKE ?" and binds columnValue as given; wildcards and escaping are up to the
     * caller, see escapeValueForLike.
     */
    public static WhereLike like(String columnName, String columnValue) {
        return new WhereLike(columnName, columnValue);
    }

    /**
     * Holds child clauses for an AND group; generateWhereClause and setPreparedStatementValues
     * both read whereClauses directly and recurse into it.
     */
    private static class WhereAnd implements WhereClause {

        private final WhereClause[] whereClauses;

        private WhereAnd(WhereClause... whereClauses) {
            this.whereClauses = whereClauses;
        }

        @Override
        public String toString() {
            // toString puts values into the text for a readable form, whereas the SQL built by
            // generateWhereClause uses placeholders.
            return "AND (" + ArrayUtil.toString(whereClauses) + ")";
        }
    }

    private static class WhereOr implements WhereClause {

        private final WhereClause[] whereClauses;

        private WhereOr(WhereClause... whereClauses) {
            this.whereClauses = whereClauses;
        }

        @Override
        public String toString() {
            return "OR (" + ArrayUtil.toString(whereClauses) + ")";
        }
    }

    /**
     * Holds a column and a raw subselect; setPreparedStatementValue binds nothing for it.
     */
    private static class WhereInSql implements WhereClause {

        private final String columnName;
        private final String selectString;

        private WhereInSql(String columnName, String selectString) {
            this.columnName = columnName;
            this.selectString = selectString;
        }

        @Override
        public String toString() {
            return columnName + " IN (" + selectString + ")";
        }
    }

    private static class WhereEqual implements WhereClause {

        private final String columnName;
        private final Object columnValue;

        private WhereEqual(String columnName, Object columnValue) {
            this.columnName = columnName;
            this.columnValue = columnValue;
        }

        @Override
        public String toString() {
            // Mirrors generateWhereClause, which also switches to IS NULL for a null value.
            if (columnValue == null) {
                return columnName + " IS NULL";
            }
            return columnName + " = " + columnValue;
        }
    }

    /**
     * Holds a column and a pattern; the pattern is bound as one parameter.
     */
    private static class WhereLike implements WhereClause {

        private final String columnName;
        private final String columnValue;

        private WhereLike(String columnName, String columnValue) {
            this.columnName = columnName;
            this.columnValue = columnValue;
        }

        @Override
        public String toString() {
            return columnName + " LIKE '" + columnValue + "'";
        }
    }

    /**
     * True only when both arrays are non-null, of equal length, and no column name is null or
     * empty by StringUtil.isNullOrEmpty; two empty arrays pass.
     */
    private static boolean checkArrays(String[] columnNames, Object[] columnValues) {
        boolean ok = columnNames != null && columnValues != null && columnNames.length == columnValues.length;
        if (ok) {
            for (int i = 0; i < columnNames.length; i++) {
                if (StringUtil.isNullOrEmpty(columnNames[i])) {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * With an empty array nothing is appended, so the statement covers the whole table; otherwise
     * the clauses follow " WHERE " joined by " AND ".
     */
    private static void generateWhere(StringBuilder buffer, WhereClause[] whereClauses) {
        if (whereClauses.length > 0) {
            buffer.append(" WHERE ");
            generateWhereClause(buffer, whereClauses[0]);
            for (int i = 1; i < whereClauses.length; i++) {
                buffer.append(" AND ");
                generateWhereClause(buffer, whereClauses[i]);
            }
        }
    }

    /**
     * Recursive walk that appends one clause. Example: or(equal("B", null), like("C", "x%"))
     * yields "(B IS NULL OR C LIKE ?)". An AND or OR group needs at least one child, since element
     * 0 is read without a length check.
     */
    private static void generateWhereClause(StringBuilder buffer, WhereClause whereClause) {
        if (whereClause instanceof WhereAnd) {
            WhereAnd and = (WhereAnd) whereClause;
            // A group with a single child is written without parentheses, so and(equal("A", 1))
            // becomes just "A=?".
            if (and.whereClauses.length > 1) {
                buffer.append('(');
            }
            generateWhereClause(buffer, and.whereClauses[0]);
            for (int i = 1; i < and.whereClauses.length; i++) {
                buffer.append(" AND ");
                generateWhereClause(buffer, and.whereClauses[i]);
            }
            if (and.whereClauses.length > 1) {
                buffer.append(')');
            }
        } else if (whereClause instanceof WhereOr) {
            WhereOr or = (WhereOr) whereClause;
            if (or.whereClauses.length > 1) {
                buffer.append('(');
            }
            generateWhereClause(buffer, or.whereClauses[0]);
            for (int i = 1; i < or.whereClauses.length; i++) {
                buffer.append(" OR ");
                generateWhereClause(buffer, or.whereClauses[i]);
            }
            if (or.whereClauses.length > 1) {
                buffer.append(')');
            }
        } else if (whereClause instanceof WhereEqual) {
            buffer.append(((WhereEqual) whereClause).columnName);
            if (((WhereEqual) whereClause).columnValue == null) {
                buffer.append(" IS NULL");
            } else {
                buffer.append("=?");
            }
        } else if (whereClause instanceof WhereLike) {
            buffer.append(((WhereLike) whereClause).columnName);
            buffer.append(" LIKE ?");
        } else if (whereClause instanceof WhereInSql) {
            WhereInSql in = (WhereInSql) whereClause;
            buffer.append(in.columnName);
            buffer.append(" IN (");
            buffer.append(in.selectString);
            buffer.append(')');
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Binds one value at parameterIndex. Dates and Calendars become Timestamps, a WhereEqual or
     * WhereLike binds its own value, a null WhereEqual and the InSql, And and Or clauses bind
     * nothing, a plain null is bound with setNull, and anything else goes through setObject.
     */
    public static void setPreparedStatementValue(PreparedStatement preparedStatement, int parameterIndex, Object parameter) throws SQLException {
        // Also matches java.sql.Date and java.sql.Timestamp, which extend java.util.Date;
        // rebuilding from getTime keeps only millisecond precision.
        if (parameter instanceof java.util.Date) {
            java.util.Date date = (java.util.Date) parameter;
            preparedStatement.setTimestamp(parameterIndex, new Timestamp(date.getTime()));
        } else if (parameter instanceof Calendar) {
            preparedStatement.setTimestamp(parameterIndex, new Timestamp(((Calendar) parameter).getTime().getTime()));
        } else if (parameter instanceof WhereClause) {
            // Bindings here must match what generateWhereClause emits for the same clause, or the
            // parameter indexes drift.
            if (parameter instanceof WhereEqual) {
                if (((WhereEqual) parameter).columnValue != null) {
                    setPreparedStatementValue(preparedStatement, parameterIndex, ((WhereEqual) parameter).columnValue);
                }
            } else if (parameter instanceof WhereLike) {
                setPreparedStatementValue(preparedStatement, parameterIndex, ((WhereLike) parameter).columnValue);
            } else if ((parameter instanceof WhereInSql) || (parameter instanceof WhereAnd) || (parameter instanceof WhereOr)) {
                /* do nothing */
            } else {
                throw new UnsupportedOperationException();
            }
        } else if (parameter == null) {
            // A plain null, unlike a null WhereEqual, still occupies a placeholder, so the index
            // advances for it.
            preparedStatement.setNull(parameterIndex, Types.NULL);
        } else {
            preparedStatement.setObject(parameterIndex, parameter);
        }
    }

    /**
     * Binds starting at parameter index 1 and returns how many placeholders were filled.
     */
    public static int setPreparedStatementValues(PreparedStatement preparedStatement, Object... parameters) throws SQLException {
        return setPreparedStatementValues(preparedStatement, 1, parameters);
    }
    
    /**
     * Returns the number of placeholders filled, so a caller can bind further values after them.
     * Example: for where(equal("A", 1), or(equal("B", null), like("C", "x%")), inSql("D", s)) it
     * binds 1 at index 1 and "x%" at index 2, skips B and D, and returns 2.
     */
    public static int setPreparedStatementValues(PreparedStatement preparedStatement, int startParameterIndex, Object... parameters) throws SQLException {
        int parameterIndex = startParameterIndex;
        for (int i = 0; i < parameters.length; i++) {
            // Groups are flattened by recursion from the current index, and the recursive call's
            // count moves the index on.
            if (parameters[i] instanceof WhereAnd) {
                parameterIndex += setPreparedStatementValues(preparedStatement, parameterIndex, (Object[])((WhereAnd)parameters[i]).whereClauses);
            } else if (parameters[i] instanceof WhereOr) {
                parameterIndex += setPreparedStatementValues(preparedStatement, parameterIndex, (Object[])((WhereOr)parameters[i]).whereClauses);
            } else {
                setPreparedStatementValue(preparedStatement, parameterIndex, parameters[i]);
                // These two clauses wrote no "?" in generateWhereClause, so the index must not
                // advance for them.
                if ((parameters[i] instanceof WhereInSql) || ((parameters[i] instanceof WhereEqual) && (((WhereEqual) parameters[i]).columnValue == null))) {
                    continue;
                }
                parameterIndex++;
            }
        }
        return parameterIndex - startParameterIndex;
    }

    /**
     * Like upsert, but a null set value leaves that column as it is instead of writing NULL.
     * Returns the rows changed, or, when every set value is null, the count of rows matching the
     * key.
     */
    public static int upsertIgnoreNull(Connection connection, String tableName, String[] whereColumns, Object[] whereValues, String[] setColumns, Object[] setValues) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - invalid input");
        }

        if (!checkArrays(setColumns, setValues)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(setColumns, setValues));
        }

        List<String> nonNullSetColumns = new ArrayList<>(setColumns.length);
        List<Object> nonNullSetValues = new ArrayList<>(setValues.length);
        // Filled only when debug logging is on, because the list is used only for the debug
        // message below.
        List<String> nullValueSetColumns = new ArrayList<>(setColumns.length);

        for (int i = 0; i < setValues.length; i++) {
            if (setValues[i] != null) {
                nonNullSetColumns.add(setColumns[i]);
                nonNullSetValues.add(setValues[i]);
            } else {
                if (LOG.isDebugEnabled()) {
                    nullValueSetColumns.add(setColumns[i]);
                }
            }
        }
        
        if (!nullValueSetColumns.isEmpty() && LOG.isDebugEnabled()) {
            LOG.debug("upsert(ignore) " + tableName + ": " + ArrayUtil.toString(false, nullValueSetColumns.toArray(new String[nullValueSetColumns.size()])));
        }

        // With every set value null there is nothing to update, so the row is only inserted when
        // it is missing.
        if (nonNullSetColumns.isEmpty()) {
            // getExistsPreparedStatement checks the where arrays here, since this method checks
            // only the set arrays before this point.
            try (PreparedStatement existsPreparedStatement = getExistsPreparedStatement(connection, tableName, whereColumns, whereValues);
                 ResultSet rs = existsPreparedStatement.executeQuery()) {
                // The COUNT query yields one row; a positive count means the key already exists,
                // and that count is returned without any change.
                if (rs.next() && (rs.getInt(1) > 0)) {
                    return rs.getInt(1);
                }
            }

            // Inserts just the key columns; a null key value is bound as NULL.
            try (PreparedStatement insertPreparedStatement = getInsertPreparedStatement(connection, tableName, whereColumns, whereValues)) {
                return insertPreparedStatement.executeUpdate();
            }
        }

        // Only the non-null pairs reach upsert, so an UPDATE does not touch the skipped columns
        // and an INSERT leaves them out.
        return upsert(connection, tableName, whereColumns, whereValues, nonNullSetColumns.toArray(new String[nonNullSetColumns.size()]), nonNullSetValues.toArray(new Object[nonNullSetValues.size()]));
    }

    /**
     * If a row matching the key exists, it will be updated, otherwise
     * a new row will be inserted.
     * <p>
     * <strong>IMPORTANT:</strong> data has to be committed by caller!
     *
     * @param connection    connection to database
     * @param tableName     input table
     * @param whereColumns  primary key cols
     * @param whereValues   key values
     * @param setColumns    all other cols
     * @param setValues     all other values (NULL will set existing value to NULL and never will be ignored)
     * @return              number of modified rows (>= 1)
     * @throws SQLException if no row could be updated or inserted, or on database errors
     */
    public static int upsert(Connection connection, String tableName, String[] whereColumns, Object[] whereValues, String[] setColumns, Object[] setValues) throws SQLException {
        // Validation runs before any statement is prepared, so bad input fails with
        // SQLDataException and without a database call.
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - invalid input");
        }

        if (!checkArrays(whereColumns, whereValues) || !checkArrays(setColumns, setValues)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(whereColumns, whereValues) + " " + ArrayUtil.toString(setColumns,setValues));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("upsert(update) " + tableName + ": " + ArrayUtil.toString(false, whereValues, setValues));
        }
        // A null key value becomes "IS NULL" in the UPDATE's WHERE. If several rows match, all are
        // updated and their count is returned.
        try (PreparedStatement updatePreparedStatement = getUpdatePreparedStatement(connection, tableName, whereColumns, whereValues, setColumns, setValues)) {
            int modifiedRows = updatePreparedStatement.executeUpdate();
            if (modifiedRows > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("upsert(update) finished");
                }
                return modifiedRows;
            }
        }

        // combine keys and other values and try again
        
        final String[] insertColumns = ArrayUtil.concat(whereColumns, setColumns);
        // Keys come first and set values follow, matching the column order from concat on the line
        // above, so each value lines up with its column.
        final Object[] insertValues = ArrayUtil.concat(whereValues, setValues);

        if (LOG.isDebugEnabled()) {
            LOG.debug("upsert(insert) " + tableName + ": " + ArrayUtil.toString(false, insertValues));
        }
        // Reached only when the UPDATE changed no row; the INSERT uses every key and set column.
        try (PreparedStatement insertPreparedStatement = getInsertPreparedStatement(connection, tableName, insertColumns, insertValues)) {
            int modifiedRows = insertPreparedStatement.executeUpdate();
            if (modifiedRows > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("upsert(insert) finished");
                }
                return modifiedRows;
            }
        }

        // Reached only if the INSERT also reports zero rows.
        throw new SQLException("could not insert or update row on table '" + tableName + "'");
    }

    /**
     * Builds equality clauses from the arrays and binds the non-null values. Example: columns
     * {"ID","DELETED"} with values {7, null} give "WHERE ID=? AND DELETED IS NULL" with 7 at index
     * 1. The caller closes the returned statement.
     */
    public static PreparedStatement getSelectPreparedStatement(Connection connection, String tableName, String[] selectColumns, String[] whereColumns, Object[] whereValues, boolean distinct) throws SQLException {
        if (!checkArrays(whereColumns, whereValues)) {
            throw new SQLDataException("generate select statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(false, selectColumns) + " " + ArrayUtil.toString(whereColumns, whereValues));
        }

        WhereClause[] whereClauses = new WhereClause[whereColumns.length];
        for (int i = 0; i < whereColumns.length; i++) {
            whereClauses[i] = equal(whereColumns[i], whereValues[i]);
        }

        // Nulls are dropped because their clauses became IS NULL with no placeholder; passing them
        // as plain values would bind setNull and shift every later index.
        Object[] nonNullValues = Arrays.stream(whereValues).filter(value -> !Objects.isNull(value)).toArray(Object[]::new);

        PreparedStatement preparedStatement = getSelectPreparedStatement(connection, tableName, selectColumns, whereClauses, distinct);
        setPreparedStatementValues(preparedStatement, nonNullValues);

        return preparedStatement;
    }

    /**
     * Prepares the statement only; the caller binds values, for instance by passing the same
     * WhereClause array to setPreparedStatementValues, which follows the order generateWhere used.
     */
    public static PreparedStatement getSelectPreparedStatement(Connection connection, String tableName, String[] selectColumns, WhereClause[] whereClauses, boolean distinct) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate select statement table '" + tableName + "' failed - invalid input");
        }

        // A null entry in either array is rejected here, before it could reach the SQL text or
        // generateWhereClause.
        if ((selectColumns == null) || Arrays.asList(selectColumns).contains(null) || (whereClauses == null) || Arrays.asList(whereClauses).contains(null)) {
            throw new SQLDataException("generate select statement table '" + tableName + "' failed - column names must not be null " + ArrayUtil.toString(false, selectColumns, whereClauses));
        }

        StringBuilder buffer = new StringBuilder();

        buffer.append("SELECT ");
        if (distinct) {
            buffer.append("DISTINCT ");
        }
        // Names are joined with commas; an empty array leaves nothing between SELECT and FROM.
        for (int i = 0; i < selectColumns.length; i++) {
            buffer.append(selectColumns[i]);
            if (i + 1 < selectColumns.length) {
                buffer.append(",");
            }
        }
        buffer.append(" FROM ");
        buffer.append(tableName);

        generateWhere(buffer, whereClauses);

        String commandText = buffer.toString();

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + commandText + "'");
        }
        
        return connection.prepareStatement(commandText);
    }

    /**
     * Binds the SET values first and the where values after them, matching their order in the SQL.
     * Example: set {"NAME","NOTE"} = {"a", null} and where {"ID"} = {5} give "UPDATE T SET NAME =
     * ?, NOTE = ? WHERE ID=?" with "a" at 1, NULL at 2 and 5 at 3.
     */
    public static PreparedStatement getUpdatePreparedStatement(Connection connection, String tableName, String[] whereColumns, Object[] whereValues, String[] setColumns, Object[] setValues) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate update statement table '" + tableName + "' failed - invalid input");
        }

        if (!checkArrays(whereColumns, whereValues) || !checkArrays(setColumns, setValues)) {
            throw new SQLDataException("generate update statement table '" + tableName + "' failed - input values are not aligned " + ArrayUtil.toString(whereColumns, whereValues) + " " + ArrayUtil.toString(setColumns, setValues));
        }

        StringBuilder buffer = new StringBuilder();

        buffer.append("UPDATE ");
        buffer.append(tableName);
        buffer.append(" SET ");
        // Every set column gets its own placeholder, even for a null value, so SET NOTE = NULL is
        // bound through setNull.
        for (int i = 0; i < setColumns.length; i++) {
            buffer.append(setColumns[i]);
            buffer.append(" = ?");
            if (i + 1 < setColumns.length) {
                buffer.append(", ");
            }
        }

        WhereClause[] whereClauses = new WhereClause[whereColumns.length];
        for (int i = 0; i < whereColumns.length; i++) {
            whereClauses[i] = equal(whereColumns[i], whereValues[i]);
        }

        // Null where values are dropped for the same reason as in the select builder: their IS
        // NULL clauses have no placeholder.
        Object[] nonNullValues = Arrays.stream(whereValues).filter(value -> !Objects.isNull(value)).toArray(Object[]::new);

        generateWhere(buffer, whereClauses);

        String commandText = buffer.toString();
        LOG.trace("prepared sql statement '{}'", commandText);
        
        PreparedStatement preparedStatement = connection.prepareStatement(commandText);
        // Plain values are not WhereClauses, so the returned count equals setValues.length.
        int numberOfInsertedStatementValues = setPreparedStatementValues(preparedStatement, setValues);
        // The where values start right after the last SET placeholder.
        setPreparedStatementValues(preparedStatement, numberOfInsertedStatementValues + 1, nonNullValues);

        return preparedStatement;
    }

    /**
     * Counts every row of the table; setMaxRows(1) limits the result to the single count row.
     */
    public static PreparedStatement getExistsPreparedStatement(Connection connection, String tableName) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - invalid input");
        }
        String commandText = "SELECT COUNT (*) FROM " + tableName;
        LOG.trace("prepared sql statement '{}'", commandText);
        PreparedStatement preparedStatement = connection.prepareStatement(commandText);
        preparedStatement.setMaxRows(1);

        return preparedStatement;
    }

    /**
     * Returns a statement whose single row holds the number of rows matching all key columns, with
     * null values matched by IS NULL.
     */
    public static PreparedStatement getExistsPreparedStatement(Connection connection, String tableName, String[] whereColumns, Object[] whereValues) throws SQLException {
        if (!checkArrays(whereColumns, whereValues)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - input values are not aligned " + ArrayUtil.toString(whereColumns, whereValues));
        }

        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - invalid input");
        }

        if ((whereColumns == null) || Arrays.asList(whereColumns).contains(null)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - needed values are null " + ArrayUtil.toString(false, whereColumns));
        }

        StringBuilder buffer = new StringBuilder();

        buffer.append("SELECT COUNT (*) FROM ");
        buffer.append(tableName);

        WhereClause[] whereClauses = new WhereClause[whereColumns.length];
        for (int i = 0; i < whereColumns.length; i++) {
            whereClauses[i] = equal(whereColumns[i], whereValues[i]);
        }

        // Matches the placeholders only because null values produced IS NULL clauses.
        Object[] nonNullValues = Arrays.stream(whereValues).filter(value -> !Objects.isNull(value)).toArray(Object[]::new);

        generateWhere(buffer, whereClauses);

        String commandText = buffer.toString();
        LOG.trace("prepared sql statement '{}'", commandText);
        PreparedStatement preparedStatement = connection.prepareStatement(commandText);
        preparedStatement.setMaxRows(1);
        setPreparedStatementValues(preparedStatement, nonNullValues);

        return preparedStatement;
    }

    /**
     * Builds the DELETE and prepares it but binds nothing; the caller binds the same clauses, for
     * instance with setPreparedStatementValues. Empty clauses delete every row.
     */
    public static PreparedStatement getDeletePreparedStatementWithoutSettingValues(Connection connection, String tableName, WhereClause[] whereClauses) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - invalid input");
        }

        if ((whereClauses == null) || Arrays.asList(whereClauses).contains(null)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - needed values are null " + ArrayUtil.toString(false, (Object[])whereClauses));
        }

        StringBuilder buffer = new StringBuilder();

        buffer.append("DELETE FROM ");
        buffer.append(tableName);

        generateWhere(buffer, whereClauses);

        String commandText = buffer.toString();

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + commandText + "'");
        }

        return connection.prepareStatement(commandText);
    }

    /**
     * Builds equality clauses from the arrays, binds the non-null values in order, and returns the
     * open statement for the caller to run and close.
     */
    public static PreparedStatement getDeletePreparedStatement(Connection connection, String tableName, String[] whereColumns, Object[] whereValues) throws SQLException {
        if (!checkArrays(whereColumns, whereValues)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(whereColumns, whereValues));
        }

        WhereClause[] whereClauses = new WhereClause[whereColumns.length];
        for (int i = 0; i < whereColumns.length; i++) {
            whereClauses[i] = equal(whereColumns[i], whereValues[i]);
        }
        
        // Null values are dropped because their clauses became IS NULL, which takes no
        // placeholder.
        Object[] nonNullValues = Arrays.stream(whereValues).filter(value -> !Objects.isNull(value)).toArray(Object[]::new);

        PreparedStatement preparedStatement = getDeletePreparedStatementWithoutSettingValues(connection, tableName, whereClauses);
        setPreparedStatementValues(preparedStatement, nonNullValues);

        return preparedStatement;
    }

    /**
     * Writes one "?" per column, for example {"ID","NAME"} gives "INSERT INTO T (ID,NAME) VALUES
     * (?,?)", and binds nothing.
     */
    public static PreparedStatement getInsertPreparedStatement(Connection connection, String tableName, String[] columnNames) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate insert statement invalid input");
        }

        if ((columnNames == null) || Arrays.asList(columnNames).contains(null)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - needed values are null " + ArrayUtil.toString(false, columnNames));
        }

        StringBuilder buffer = new StringBuilder();

        buffer.append("INSERT INTO ");
        buffer.append(tableName);
        buffer.append(" (");
        for (int i = 0; i < columnNames.length; i++) {
            buffer.append(columnNames[i]);
            if (i + 1 < columnNames.length) {
                buffer.append(',');
            }
        }
        buffer.append(") VALUES (");
        for (int i = 0; i < columnNames.length; i++) {
            buffer.append('?');
            if (i + 1 < columnNames.length) {
                buffer.append(',');
            }
        }
        buffer.append(')');

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + buffer.toString() + "'");
        }

        return connection.prepareStatement(buffer.toString());
    }

    /**
     * Prepares the INSERT and then binds columnValues in column order; a null value is bound with
     * setNull rather than dropped, since every column has its own placeholder.
     */
    public static PreparedStatement getInsertPreparedStatement(Connection connection, String tableName, String[] columnNames, Object[] columnValues) throws SQLException {
        PreparedStatement preparedStatement = getInsertPreparedStatement(connection, tableName, columnNames);

        if (!checkArrays(columnNames, columnValues)) {
            throw new SQLDataException("generate insert statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(columnNames, columnValues));
        }

        // Dates and Calendars are converted to Timestamps by setPreparedStatementValue.
        setPreparedStatementValues(preparedStatement, columnValues);

        return preparedStatement;
    }

    /**
     * Looks the table up in the connection's current catalog and schema. Returns false with no
     * match and true with exactly one, and throws XciException when several catalog and schema
     * pairs match.
     */
    public static boolean tableExists(Connection connection, String tableName) throws SQLException, XciException {
        // Locale.US keeps the upper-casing independent of the default locale. The name is matched
        // as upper case, which fits databases that store unquoted names that way.
        String correctTableName = tableName.toUpperCase(Locale.US);
        // JDBC treats the table name as a pattern, where "_" and "%" are wildcards. A null catalog
        // or schema from the connection does not narrow the search, which is how several matches
        // can appear.
        try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), correctTableName, new String[] {"TABLE"})) {
            if (tables.next()) {
                String catalog = tables.getString("TABLE_CAT");
                String schema = tables.getString("TABLE_SCHEM");
                LOG.debug("found database table {} from catalog {} schema {}", correctTableName, catalog, schema);
                // A second row means the name is ambiguous; every match is collected for the error
                // log before the exception is thrown.
                if (tables.next()) {
                    List<String> statuses = new ArrayList<>();
                    statuses.add("catalog " + catalog + " \tschema " + schema);
                    do {
                        statuses.add("catalog " + tables.getString("TABLE_CAT") + " \tschema " + tables.getString("TABLE_SCHEM"));
                    } while (tables.next());
                    LOG.error("found table {} in multiple schemas:\n\t{}", correctTableName, String.join("\n\t", statuses));
                    throw new XciException("Found more than one table " + correctTableName + "! DB User might have access to multiple schemas!");
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Same lookup as tableExists, but through getColumns with the upper-cased table and column
     * names; more than one matching row throws XciException.
     */
    public static boolean tableColumnExists(Connection connection, String tableName, String columnName) throws SQLException, XciException {
        String correctTableName = tableName.toUpperCase(Locale.US);
        String correctColumnName = columnName.toUpperCase(Locale.US);
        try (ResultSet tableColumns = connection.getMetaData().getColumns(connection.getCatalog(), connection.getSchema(), correctTableName, correctColumnName)) {
            if (tableColumns.next()) {
                String catalog = tableColumns.getString("TABLE_CAT");
                String schema = tableColumns.getString("TABLE_SCHEM");
                String table = tableColumns.getString("TABLE_NAME");
                LOG.debug("found database column {} table {} from catalog {} schema {} table {}", correctColumnName, correctTableName, catalog, schema, table);
                if (tableColumns.next()) {
                    List<String> statuses = new ArrayList<>();
                    statuses.add("catalog " + catalog + " \tschema " + schema + " \ttable " + table);
                    do {
                        statuses.add("catalog " + tableColumns.getString("TABLE_CAT") + " \tschema " + tableColumns.getString("TABLE_SCHEM") + " \ttable " + tableColumns.getString("TABLE_NAME"));
                    } while (tableColumns.next());
                    LOG.error("found table column {} for table {} in multiple schemas:\n\t{}", correctColumnName, correctTableName, String.join("\n\t", statuses));
                    throw new XciException("Found more than one table column " + correctColumnName + " for table " + correctTableName + "! DB User might have access to multiple schemas!");
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Reads the script from the URL's stream, which the Scanner in getSqlStatementsFromScript
     * closes when it is done.
     */
    public static void executeSqlScript(Connection connection, URL url) throws SQLException, IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("executing SQL script '" + url + "'");
        }
        executeSqlScript(connection, url.openStream());
    }

    /**
     * Splits a script into statements at ";" followed by an optional CR and a LF, or at "--" right
     * before a LF. It strips comments and drops empty pieces. Example: "CREATE TABLE A (X
     * INT);\n-- note\nINSERT INTO A VALUES (1);\n" gives "CREATE TABLE A (X INT)" and "INSERT INTO
     * A VALUES (1)".
     */
    public static String[] getSqlStatementsFromScript(InputStream sqlScript) {
        List<String> statements = new ArrayList<>();
        try (Scanner scanner = new Scanner(sqlScript)) {
            // A ";" is a delimiter only at the end of a line, so statements sharing one line stay
            // together, and a last ";" with no newline after it stays in the text.
            scanner.useDelimiter("(;(\r)?\n)|(--\n)");
            while (scanner.hasNext()) {
                String statement = scanner.next();
                statement = statement.replaceAll("(/\\*([^*]|[\\r\\n]|(\\*+([^*/]|[\\r\\n])))*\\*+/)|(--.*)", "").trim();
                if (statement.length() > 0) {
                    statements.add(statement);
                }
            }
        }
        return statements.toArray(new String[statements.size()]);
    }
    
    /**
     * Splits the stream with getSqlStatementsFromScript and runs the statements in order.
     */
    public static void executeSqlScript(Connection connection, InputStream sqlScript) throws SQLException {
        executeSqlScript(connection, getSqlStatementsFromScript(sqlScript));
    }

    /**
     * Runs the statements one by one on a single Statement and stops at the first failure. Earlier
     * statements are not rolled back here; whether they persist depends on the connection's commit
     * mode.
     */
    public static void executeSqlScript(Connection connection, String[] sqlStatements) throws SQLException {
        if (sqlStatements.length > 0) {
            // Declared outside the try so the catch can log the statement that failed.
            int i = 0;
            try (Statement statement = connection.createStatement()) {
                for ( ; i < sqlStatements.length; i++) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("executing SQL: " + sqlStatements[i]);
                    }
                    statement.execute(sqlStatements[i]);
                }
            } catch (SQLException e) {
                // The length check above keeps this index in bounds even when createStatement
                // fails before the loop, with i still 0.
                LOG.error("failed to execute SQL: " + sqlStatements[i], e);
                throw e;
            }
        }
    }

    /**
     * Runs the whole text as one statement with no splitting or comment stripping, unlike the
     * stream and URL overloads.
     */
    public static void executeSqlScript(Connection connection, String sqlStatement) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("executing SQL: {}", sqlStatement);
            }
            statement.execute(sqlStatement);
        } catch (SQLException e) {
            LOG.atError().withThrowable(e).log("failed to execute SQL: {}", sqlStatement);
            throw e;
        }
    }
    
    /**
     * Logs the URL and user at info level on the caller's logger; product, catalog, schema, driver
     * and JDBC versions are logged only when that logger has debug enabled.
     */
    public static void logDbInfo(Connection connection, Logger logger) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        logger.info("successfully connected to DB '{}' - {}", metaData.getURL(), metaData.getUserName());
        if (logger.isDebugEnabled()) {
            logger.debug("DB user            : {}", metaData.getUserName());
            logger.debug("DB product name    : {}", metaData.getDatabaseProductName());
            logger.debug("DB product version : {}", metaData.getDatabaseProductVersion());
            logger.debug("DB catalog         : {}", connection.getCatalog());
            logger.debug("DB schema          : {}", connection.getSchema());
            logger.debug("DB driver version  : {}.{}", metaData.getDriverMajorVersion(), metaData.getDriverMinorVersion());
            logger.debug("JDBC version       : {}.{}", metaData.getJDBCMajorVersion(), metaData.getJDBCMinorVersion());
        }
    }

    /**
     * Returns what the driver metadata reports as the product name.
     */
    public static String getDbProductname(Connection connection) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        return metaData.getDatabaseProductName();
    }

    /**
     * Deletes the rows matching every key column, with null keys matched by IS NULL. Matching no
     * rows raises no error, and the result of execute is not used.
     */
    public static void remove(Connection connection, String tableName, String[] primaryKeyColumns, Object[] keyValues) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("remove " + tableName + ": " + ArrayUtil.toString(false, primaryKeyColumns, keyValues));
        }
        try (PreparedStatement deletePreparedStatement = getDeletePreparedStatement(connection, tableName, primaryKeyColumns, keyValues)) {
            deletePreparedStatement.execute();
            if (LOG.isDebugEnabled()) {
                LOG.debug("remove finished");
            }
        }
    }

    /**
     * Renames only when the old table exists and the new name does not; otherwise nothing happens.
     * tableExists may throw XciException when a name matches in several schemas.
     */
    public static void renameTableName(Connection connection, String oldTableName, String newTableName) throws DBException, SQLException, XciException {
        if (tableExists(connection, oldTableName) && !tableExists(connection, newTableName)) {
            renameTable(connection, oldTableName, newTableName);
        }
    }

    /**
     * Runs ALTER TABLE ... RENAME TO with both names put into the text as given.
     */
    public static void renameTable(Connection connection, String oldTableName, String newTableName) throws SQLException {
        // Starts empty so the catch can log something even when createStatement fails before the
        // text is built.
        String commandText = "";
        try (Statement statement = connection.createStatement()) {
            commandText = "ALTER TABLE " + oldTableName + " RENAME TO " + newTableName;
            if (LOG.isTraceEnabled()) {
                LOG.trace("executing SQL: " + commandText);
            }
            statement.execute(commandText);
        } catch (SQLException e) {
            LOG.error("failed to execute SQL: " + commandText, e);
            throw e;
        }
    }

    /**
     * Escape character inserted by escapeValueForLike; it has this meaning only in a LIKE whose
     * ESCAPE clause names the same character.
     */
    public static final String LIKE_ESCAPE_CHAR = "@";

    public static String escapeValueForLike(String value) {
        return value
            .replace(LIKE_ESCAPE_CHAR, LIKE_ESCAPE_CHAR + LIKE_ESCAPE_CHAR)
            .replace("%", LIKE_ESCAPE_CHAR + "%")
            .replace("_", LIKE_ESCAPE_CHAR + "_")
            .replace("[", LIKE_ESCAPE_CHAR + "[")
        ;
    }
}
