/*
 * Builds and runs JDBC statements from table names, column-name arrays and value arrays, and
 * splits and runs SQL scripts. Static factories build a small tree of WhereClause nodes.
 * appendWhere and appendCondition render that tree, or plain column names, into SQL with ?
 * placeholders. setPreparedStatementValues then walks the same inputs in the same order to bind
 * values, so the two walks must stay in step. The get*PreparedStatement methods build SELECT,
 * COUNT, UPDATE, DELETE and INSERT statements and return them open for the caller to close; upsert
 * runs an UPDATE and falls back to an INSERT, and upsertIgnoreNull first drops null-valued
 * columns.
 */
package com.caltelix.xci.db;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.StringUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SQL Utility Class
 */
public abstract class SqlUtil {
    /**
     * Shared by all methods; most messages are built only after an isDebugEnabled or
     * isTraceEnabled check, so the string concatenation is skipped when that level is off.
     */
    private static final Logger LOG = LogManager.getLogger(SqlUtil.class);

    /**
     * provide short notation for simple where clauses
     *
     * @param whereClause a list of {@link WhereClause}
     * @return an array consisting of {@link WhereClause}
     */
    public static WhereClause[] where(WhereClause... whereClause) {
        // Returns the varargs array as is. It fits the Object[] whereClauses parameter of
        // getSelectPreparedStatement and setPreparedStatementValues, whose top level joins entries
        // with AND.
        return whereClause;
    }

    /**
     * combine whereClauses with logical AND
     *
     * @param whereClause a list of {@link WhereClause}
     * @return a {@link WhereClause} render in "${{whereClause[0]}} AND ${{whereClause[1]}} AND ..."
     */
    public static WhereClause and(WhereClause... whereClause) {
        // The group is rendered in parentheses only when it holds more than one child. It must
        // hold at least one, because appendCondition reads clauses[0] without a length check.
        return new WhereAnd(whereClause);
    }

    /**
     * combine whereClauses with logical OR
     *
     * @param whereClause a list of {@link WhereClause}
     * @return a {@link WhereClause} render in "${{whereClause[0]}} OR ${{whereClause[1]}} OR ..."
     */
    @SuppressWarnings("unused")
    public static WhereClause or(WhereClause... whereClause) {
        return new WhereOr(whereClause);
    }

    /**
     * sqlStatement is copied verbatim into the SQL text between IN ( and ), so it takes no
     * placeholder and any values must already be written into it.
     */
    public static WhereInSql inSql(String columnName, String sqlStatement) {
        return new WhereInSql(columnName, sqlStatement);
    }

    /**
     * The value may be any object accepted by setPreparedStatementValue; only column=? goes into
     * the SQL and the value is bound later.
     */
    public static WhereEqual equal(String columnName, Object longValue) {
        return new WhereEqual(columnName, longValue);
    }

    /**
     * value is bound as the LIKE pattern, so wildcards such as % reach the database exactly as
     * given.
     */
    public static WhereLike like(String columnName, String value) {
        return new WhereLike(columnName, value);
    }

    /**
     * interface to encapsulate a where clause
     *
     * can be used in conjunction with {@link SqlUtil}
     */
    public interface WhereClause {
    }

    /**
     * Holds the child clauses. appendCondition renders it into SQL; toString is not used for that.
     */
    private static class WhereAnd implements WhereClause {
        private final WhereClause[] clauses;

        private WhereAnd(WhereClause... clauses) {
            this.clauses = clauses;
        }

        @Override
        public String toString() {
            return "AND (" + ArrayUtil.toString(clauses) + ")";
        }
    }

    /**
     * Same structure as WhereAnd, but appendCondition puts OR between its children.
     */
    private static class WhereOr implements WhereClause {
        private final WhereClause[] clauses;

        private WhereOr(WhereClause... clauses) {
            this.clauses = clauses;
        }

        @Override
        public String toString() {
            return "OR (" + ArrayUtil.toString(clauses) + ")";
        }
    }

    /**
     * values holds raw SQL, not a bound value; setPreparedStatementValues skips it without
     * consuming a placeholder index.
     */
    private static class WhereInSql implements WhereClause {
        private final String column;
        private final String values;

        private WhereInSql(String column, String values) {
            this.column = column;
            this.values = values;
        }

        @Override
        public String toString() {
            return column + " IN (" + values + ")";
        }
    }

    /**
     * Rendered as column=? in SQL; value is bound separately by setPreparedStatementValue, so it
     * never appears in the statement text.
     */
    private static class WhereEqual implements WhereClause {
        private final String column;
        private final Object value;

        private WhereEqual(String column, Object value) {
            this.column = column;
            this.value = value;
        }

        @Override
        public String toString() {
            return column + " = " + value;
        }
    }

    private static class WhereLike implements WhereClause {
        private final String column;

        private final String pattern;

        private WhereLike(String column, String pattern) {
            this.column = column;
            this.pattern = pattern;
        }

        @Override
        public String toString() {
            // toString quotes the pattern for readable output, while the SQL built by
            // appendCondition uses a placeholder instead.
            return column + " LIKE '" + pattern + "'";
        }
    }

    /**
     * True only when both arrays exist, have the same length and every name is non-null and
     * non-empty; values may be null. Two empty arrays count as aligned.
     */
    private static boolean isAligned(String[] names, Object[] values) {
        boolean allValid = ((names != null) && (values != null) && (names.length == values.length));

        if (allValid) {
            for (int i = 0; i < names.length; ++i) {
                // An empty name would render as a bare =? with no column, so it fails the check.
                if (StringUtil.isNullOrEmpty(names[i])) {
                    allValid = false;
                    break;
                }
            }
        }

        return allValid;
    }

    /**
     * Top-level entries are joined with AND and are not parenthesised, e.g. {"a","b"} gives "
     * WHERE a=? AND b=?". An empty array adds nothing, so the statement then has no WHERE clause
     * and applies to every row of the table.
     */
    private static void appendWhere(StringBuilder commandBuilder, Object[] clauses) {
        if (clauses.length > 0) {
            commandBuilder.append(" WHERE ");

            appendCondition(commandBuilder, clauses[0]);

            for (int clauseIndex = 1; clauseIndex < clauses.length; ++clauseIndex) {
                commandBuilder.append(" AND ");

                appendCondition(commandBuilder, clauses[clauseIndex]);
            }
        }
    }

    /**
     * Renders one entry recursively, in the same depth-first order that setPreparedStatementValues
     * binds values. Example: and(equal("a",1), or(equal("b",2), like("c","x%"))) renders as (a=?
     * AND (b=? OR c LIKE ?)), and placeholders 1, 2 and 3 then receive 1, 2 and x%.
     */
    private static void appendCondition(StringBuilder commandBuilder, Object clause) {
        if (clause instanceof WhereClause) {
            if (clause instanceof WhereAnd) {

                WhereAnd and = (WhereAnd) clause;

                // Parentheses keep the group's precedence when it is nested inside another AND or
                // OR; a single child is rendered bare.
                if (and.clauses.length > 1) {
                    commandBuilder.append('(');
                }

                appendCondition(commandBuilder, and.clauses[0]);

                for (int andIndex = 1; andIndex < and.clauses.length; ++andIndex) {
                    commandBuilder.append(" AND ");

                    appendCondition(commandBuilder, and.clauses[andIndex]);
                }

                if (and.clauses.length > 1) {
                    commandBuilder.append(')');
                }
            } else if (clause instanceof WhereOr) {

                WhereOr or = (WhereOr) clause;

                if (or.clauses.length > 1) {
                    commandBuilder.append('(');
                }

                appendCondition(commandBuilder, or.clauses[0]);

                for (int orIndex = 1; orIndex < or.clauses.length; ++orIndex) {
                    commandBuilder.append(" OR ");

                    appendCondition(commandBuilder, or.clauses[orIndex]);
                }

                if (or.clauses.length > 1) {
                    commandBuilder.append(')');
                }
            } else if (clause instanceof WhereEqual) {
                commandBuilder.append(((WhereEqual) clause).column);

                commandBuilder.append("=?");
            } else if (clause instanceof WhereLike) {
                commandBuilder.append(((WhereLike) clause).column);

                commandBuilder.append(" LIKE ?");
            } else if (clause instanceof WhereInSql) {

                WhereInSql inSql = (WhereInSql) clause;

                commandBuilder.append(inSql.column);

                commandBuilder.append(" IN (");

                // Inserted as raw text, so it contributes no placeholder.
                commandBuilder.append(inSql.values);

                commandBuilder.append(')');
            } else {
                // Any other WhereClause implementation has no rendering rule here.
                throw new UnsupportedOperationException();
            }
        } else {
            // Non-clause entries fall here, such as the String column names passed by the upsert,
            // update, exists and delete builders. Each becomes name=? through its string form.
            commandBuilder.append(clause);

            commandBuilder.append("=?");
        }
    }

    /**
     * Binds one value at a 1-based index. java.util.Date with its subclasses, and Calendar, are
     * converted to a Timestamp from their epoch milliseconds. Clause nodes bind their own value,
     * and everything else, null included, goes to setObject.
     */
    public static void setPreparedStatementValue(PreparedStatement pstmt, int index, Object object) throws SQLException {
        if (object instanceof Date) {
            pstmt.setTimestamp(index, new Timestamp(((Date) object).getTime()));
        } else if (object instanceof Calendar) {
            pstmt.setTimestamp(index, new Timestamp(((Calendar) object).getTime().getTime()));
        } else if (object instanceof WhereClause) {
            // Group nodes and IN subqueries bind nothing here: setPreparedStatementValues handles
            // group children itself and does not advance the index for WhereInSql.
            if (object instanceof WhereEqual) {
                setPreparedStatementValue(pstmt, index, ((WhereEqual) object).value);
            } else if (object instanceof WhereLike) {
                setPreparedStatementValue(pstmt, index, ((WhereLike) object).pattern);
            } else if (object instanceof WhereInSql) {
                // do nothing value is already included in sql
            } else if (object instanceof WhereAnd || object instanceof WhereOr) {
                // do nothing child where clauses
            } else {
                throw new UnsupportedOperationException();
            }
        } else {
            pstmt.setObject(index, object);
        }
    }

    /**
     * Starts at placeholder 1, the first index of a freshly prepared statement.
     */
    public static int setPreparedStatementValues(PreparedStatement pstmt, Object... values) throws SQLException {
        return setPreparedStatementValues(pstmt, 1, values);
    }

    /**
     * Returns how many placeholders were bound, so a caller can continue at startIndex plus the
     * result. Example: from startIndex 1, {equal(a,5), inSql(b,...), like(c,"x%")} binds 5 at 1
     * and "x%" at 2, leaves index at 3 and returns 2.
     */
    public static int setPreparedStatementValues(PreparedStatement pstmt, int startIndex, Object... values) throws SQLException {
        int index = startIndex;

        for (int i = 0; i < values.length; ++i) {
            if (values[i] instanceof WhereAnd) {
                // Groups recurse from the current index and add the child count, following the
                // same depth-first order as appendCondition.
                index += setPreparedStatementValues(pstmt, index, (Object[]) ((WhereAnd) values[i]).clauses);
            } else if (values[i] instanceof WhereOr) {
                index += setPreparedStatementValues(pstmt, index, (Object[]) ((WhereOr) values[i]).clauses);
            } else {
                setPreparedStatementValue(pstmt, index, values[i]);

                // 'where in sql' does not need a sql value index
                if (!(values[i] instanceof WhereInSql)) {
                    ++index;
                }
            }
        }

        return index - startIndex;
    }

    /**
     * Updates ('upserts') a table row using a combination of INSERT and UPDATE
     * {@link SqlUtil#upsert(Connection, String, String[], Object[], String[], Object[])}
     * <p>
     * ignore any null values, do not touch when updating!!!
     *
     * @param connection a DB connection
     * @param tableName  the table name
     * @param whereNames a string array which contains column names
     * @param whereValues a object array which contains column values
     * @param columnNames a string array which contains column names
     * @param columnValues a object array which contains column values
     * @return <ul><li>the number of updates if successful</li></ul>
     * @throws SQLException in case of a problem
     */
    public static int upsertIgnoreNull(Connection connection, String tableName, String[] whereNames, Object[] whereValues, String[] columnNames, Object[] columnValues) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - invalid input");
        }

        // Only the SET columns are checked here; whereNames and whereValues are checked by the
        // statement builders or by upsert.
        if (!isAligned(columnNames, columnValues)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(columnNames, columnValues));
        }

        List<String> copyColumns = new ArrayList<>(columnNames.length);

        List<Object > copyValues = new ArrayList<>(columnValues.length);

        List<String> nullColumns = new ArrayList<>(columnNames.length);

        // Null values are dropped so that the UPDATE leaves those columns unchanged. Their names
        // are collected only when debug logging is on, because they feed only the log line below.
        for (int i = 0; i <columnValues.length; ++i) {
            if (columnValues[i] != null) {
                copyColumns.add(columnNames[i]);
                copyValues.add(columnValues[i]);
            } else if (LOG.isDebugEnabled()) {
                nullColumns.add(columnNames[i]);
            }
        }

        if (!nullColumns.isEmpty() && LOG.isDebugEnabled()) {
            LOG.debug("upsert(ignore) " + tableName + ": "
                    + ArrayUtil.toString(false,
                    nullColumns.toArray(new String[nullColumns.size()])));
        }

        // With every value null there is nothing to set, so the row is only inserted when it is
        // missing.
        if (copyColumns.isEmpty()) {
            // A COUNT above zero means the row exists, and that count is returned as is. The
            // result is then the number of matching rows, not a number of updated rows.
            try (PreparedStatement pstmt = getExistsPreparedStatement(connection, tableName, whereNames, whereValues);
                 ResultSet rs = pstmt.executeQuery()) {
                if (rs.next() && (rs.getInt(1) > 0)) {
                    return rs.getInt(1);
                }
            }

            // Only the where columns are inserted; e.g. whereNames {id} with {7} gives INSERT INTO
            // t (id) VALUES (?) bound to 7, and the insert's row count is returned.
            try (PreparedStatement pstmt = getInsertPreparedStatement(connection, tableName, whereNames, whereValues)) {
                return pstmt.executeUpdate();
            }
        }

        // The filtered arrays are still aligned, since names and values were copied in the same
        // order. The SET list here is never empty.
        return upsert(connection,
                tableName,
                whereNames,
                whereValues,
                copyColumns.toArray(new String[copyColumns.size()]),
                copyValues.toArray(new Object[copyValues.size()]));
    }

    /**
     * Updates ('upserts') a table row using a combination of INSERT and UPDATE
     * <p>
     * This routine tries to execute an UPDATE command on the table specified by
     * "tableName". If there is no row to update, it will execute an INSERT
     * command on the same table using the same parameters.
     *
     * @param connection a DB connection
     * @param tableName  the table name
     * @param whereNames a string array which contains column names
     * @param whereValues a object array which contains column values
     * @param columnNames a string array which contains column names
     * @param columnValues a object array which contains column values
     * @return <ul><li>the number of updates if successful</li></ul>
     * @throws SQLException in case of a problem
     */
    @SuppressWarnings("Duplicates")
    public static int upsert(Connection connection, String tableName,
                             String[] whereNames, Object[] whereValues,
                             String[] columnNames, Object[] columnValues) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - invalid input");
        }

        // An empty columnNames array passes this check but yields an UPDATE with nothing after
        // SET; upsertIgnoreNull never passes one.
        if (!isAligned(whereNames, whereValues) || !isAligned(columnNames, columnValues)) {
            throw new SQLDataException("upsert table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(whereNames, whereValues) + " " + ArrayUtil.toString(columnNames, columnValues));
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("upsert(update) " + tableName + ": "
                    + ArrayUtil.toString(false,
                    whereValues,
                    columnValues));
        }

        // The update statement is closed before any insert is prepared; a positive row count ends
        // the method without inserting.
        try (
                PreparedStatement pstmt = getUpdatePreparedStatement(connection,
                        tableName,
                        whereNames, whereValues,
                        columnNames, columnValues);

        ) {
            // Zero affected rows means no row matched the where values, which leads to the insert
            // below.
            int rowCount = pstmt.executeUpdate();

            if (rowCount > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("upsert(update) finished");
                }

                return rowCount;
            }
        }

        // For the insert, where columns come first and set columns follow, with the values
        // concatenated the same way so that each name keeps its value's position. Example: where
        // {id}={7} and set {name}={"x"} insert (id,name) with (7,"x").
        columnNames = (String[]) ArrayUtil.concat(whereNames, columnNames);

        columnValues = ArrayUtil.concat(whereValues, columnValues);

        if (LOG.isDebugEnabled()) {
            LOG.debug("upsert(insert) " + tableName + ": "
                    + ArrayUtil.toString(false,
                    columnValues));
        }

        try (PreparedStatement pstmt = getInsertPreparedStatement(connection,
                tableName, columnNames, columnValues)) {
            int rowCount = pstmt.executeUpdate();

            if (rowCount > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("upsert(insert) finished");
                }

                return rowCount;
            }
        }

        // Reached only when both the update and the insert report zero rows.
        throw new SQLException("could not insert or update row on table '" + tableName + "'");
    }

    /**
     * Builds the statement before checking alignment, then binds whereValues from index 1 in
     * whereNames order; each name renders as name=?, joined by AND.
     */
    public static PreparedStatement getSelectPreparedStatement(Connection connection, String tableName,
                                                               String[] columnNames, String[] whereNames,
                                                               Object[] whereValues, boolean distinct) throws SQLException {
        PreparedStatement pstmt = getSelectPreparedStatement(connection, tableName, columnNames, whereNames, distinct);

        if (!isAligned(whereNames, whereValues)) {

            throw new SQLDataException("generate select statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(false, columnNames) + " " + ArrayUtil.toString(whereNames, whereValues));
        }

        setPreparedStatementValues(pstmt, whereValues);

        return pstmt;
    }

    /**
     * Returns a statement whose placeholders are still unbound; setPreparedStatementValues(pstmt,
     * whereClauses) binds them in rendering order. Example: columns {id,name} with
     * where(equal("type",3), like("name","A%")) gives SELECT id,name FROM t WHERE type=? AND name
     * LIKE ?.
     */
    public static PreparedStatement getSelectPreparedStatement(Connection connection, String tableName,
                                                               String[] columns,
                                                               Object[] whereClauses,
                                                               boolean distinct) throws SQLException {
        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate select statement table '" + tableName + "' failed - invalid input");
        }

        // Null entries are rejected up front, since appendCondition would otherwise append the
        // text null followed by =?.
        if ((columns == null) || Arrays.asList(columns).contains(null)
                || (whereClauses == null) || Arrays.asList(whereClauses).contains(null)) {
            throw new SQLDataException("generate select statement table '" + tableName + "' failed - column names must not be null " + ArrayUtil.toString(false, columns, whereClauses));
        }

        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("SELECT ");

        if (distinct) {
            commandBuilder.append("DISTINCT ");
        }

        for (int i = 0; i < columns.length; ++i) {
            commandBuilder.append(columns[i]);

            if (i + 1 < columns.length) {
                commandBuilder.append(",");
            }
        }

        commandBuilder.append(" FROM ");

        commandBuilder.append(tableName);

        appendWhere(commandBuilder, whereClauses);

        String selectCommand = commandBuilder.toString();

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + selectCommand + "'");
        }

        return connection.prepareStatement(selectCommand);
    }

    /**
     * SET placeholders come first and where placeholders follow, so columns are bound from 1 and
     * the where values start after the last column. Example: columns {a,b} with where {id} gives
     * UPDATE t SET a = ?, b = ? WHERE id=?, with a at 1, b at 2 and id at 3.
     */
    public static PreparedStatement getUpdatePreparedStatement(Connection connection, String tableName,
                                                               String[] whereNames, Object[] whereValues,
                                                               String[] columnNames, Object[] columnValues) throws SQLException {

        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate update statement table '" + tableName + "' failed - invalid input");
        }

        if (!isAligned(whereNames, whereValues) || !isAligned(columnNames, columnValues)) {
            throw new SQLDataException("generate update statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(whereNames, whereValues) + " " + ArrayUtil.toString(columnNames, columnValues));
        }

        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("UPDATE ");
        commandBuilder.append(tableName);
        commandBuilder.append(" SET ");

        for (int i = 0; i < columnNames.length; ++i) {
            commandBuilder.append(columnNames[i]);

            commandBuilder.append(" = ?");

            if (i + 1 < columnNames.length) {
                commandBuilder.append(", ");
            }
        }

        appendWhere(commandBuilder, whereNames);

        String updateCommand = commandBuilder.toString();

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + updateCommand + "'");
        }

        PreparedStatement pstmt = connection.prepareStatement(updateCommand);

        int index = setPreparedStatementValues(pstmt, columnValues);

        // The column pass returns its count, 2 in the example above, so index + 1 is the first
        // where placeholder.
        setPreparedStatementValues(pstmt, index + 1, whereValues);

        return pstmt;
    }

    /**
     * Produces SELECT COUNT (*) with one name=? per entry, joined by AND, and leaves the
     * placeholders unbound. An empty name array gives no WHERE and counts every row.
     */
    public static PreparedStatement getExistsPreparedStatement(Connection connection, String tableName, String ... whereNames) throws SQLException {

        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - invalid input");
        }

        if ((whereNames == null) || Arrays.asList(whereNames).contains(null)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - needed values are null " + ArrayUtil.toString(false, whereNames));
        }

        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("SELECT COUNT (*) FROM ");
        commandBuilder.append(tableName);

        appendWhere(commandBuilder, whereNames);

        String selectCommand = commandBuilder.toString();

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + selectCommand + "'");
        }
        PreparedStatement preparedStatement = connection.prepareStatement(selectCommand);

        // A COUNT query yields a single row, and the limit caps the result set at that row.
        preparedStatement.setMaxRows(1);

        return preparedStatement;
    }

    /**
     * Builds first, then requires aligned names and values, then binds whereValues from index 1.
     */
    public static PreparedStatement getExistsPreparedStatement(Connection connection, String tableName, String[] whereNames, Object[] whereValues) throws SQLException {
        PreparedStatement preparedStatement = getExistsPreparedStatement(connection, tableName, whereNames);

        if (!isAligned(whereNames, whereValues)) {
            throw new SQLDataException("generate exists statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(whereNames, whereValues));
        }

        setPreparedStatementValues(preparedStatement, whereValues);

        return preparedStatement;
    }

    /**
     * Gives DELETE FROM t WHERE a=? AND b=? with unbound placeholders. With an empty name array no
     * WHERE is added, so the statement removes every row of the table.
     */
    public static PreparedStatement getDeletePreparedStatement(Connection connection, String tableName, String ... whereNames) throws SQLException {

        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - invalid input");
        }

        if ((whereNames == null) || Arrays.asList(whereNames).contains(null)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - needed values are null " + ArrayUtil.toString(false, whereNames));
        }

        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("DELETE FROM ");

        commandBuilder.append(tableName);

        appendWhere(commandBuilder, whereNames);

        String deleteStatement = commandBuilder.toString();

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + deleteStatement + "'");
        }

        return connection.prepareStatement(deleteStatement);
    }

    public static PreparedStatement getDeletePreparedStatement(Connection connection, String tableName, String[] whereNames, Object[] whereValues) throws SQLException {
        PreparedStatement preparedStatement = getDeletePreparedStatement(connection, tableName, whereNames);

        if (!isAligned(whereNames, whereValues)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(whereNames, whereValues));
        }

        setPreparedStatementValues(preparedStatement, whereValues);

        return preparedStatement;
    }

    /**
     * Emits one placeholder per column, e.g. {a,b} renders INSERT INTO t (a,b) VALUES (?,?); the
     * caller binds them from 1 in column order.
     */
    public static PreparedStatement getInsertPreparedStatement(Connection connection, String tableName, String[] columnNames) throws SQLException {

        if ((connection == null) || StringUtil.isNullOrEmpty(tableName)) {
            throw new SQLDataException("generate insert statement invalid input");
        }

        if ((columnNames == null) || Arrays.asList(columnNames).contains(null)) {
            throw new SQLDataException("generate delete statement table '" + tableName + "' failed - needed values are null " + ArrayUtil.toString(false, columnNames));
        }

        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("INSERT INTO ");
        commandBuilder.append(tableName);
        commandBuilder.append(" (");

        for (int i = 0; i < columnNames.length; ++i) {
            commandBuilder.append(columnNames[i]);

            if (i + 1 < columnNames.length) {
                commandBuilder.append(',');
            }
        }

        commandBuilder.append(") VALUES (");

        for (int i = 0; i < columnNames.length; ++i) {
            commandBuilder.append('?');

            if (i + 1 < columnNames.length) {
                commandBuilder.append(',');
            }
        }

        commandBuilder.append(')');

        if (LOG.isTraceEnabled()) {
            LOG.trace("prepared sql statement '" + commandBuilder.toString() + "'");
        }

        return connection.prepareStatement(commandBuilder.toString());
    }

    public static PreparedStatement getInsertPreparedStatement(Connection connection, String tableName, String[] columnNames,
                                                               Object[] values) throws SQLException {
        // Binding starts at 1, so values[i] fills the placeholder of columnNames[i].
        PreparedStatement preparedStatement = getInsertPreparedStatement(connection, tableName, columnNames);

        if (!isAligned(columnNames, values)) {
            throw new SQLDataException("generate insert statement table '" + tableName + "' failed - input values are not alligned " + ArrayUtil.toString(columnNames, values));
        }

        setPreparedStatementValues(preparedStatement, values);

        return preparedStatement;
    }

    /**
     * catalog is upper-cased and passed as the schema-pattern argument of getTables, and only type
     * TABLE is requested, so views are not reported. Because the table argument is a pattern in
     * which _ and % act as wildcards, each returned TABLE_NAME is compared again for exact,
     * case-insensitive equality. catalog and table must not be null.
     */
    public static boolean tableExists(Connection connection, String catalog, String table) throws SQLException {

        String catalogValue = catalog.toUpperCase(Locale.US);
        String tableValue = table.toUpperCase(Locale.US);

        boolean found = false;

        try (ResultSet rs = connection.getMetaData().getTables(null, catalogValue, tableValue, new String[]{"TABLE"})) {
            while (rs.next()) {
                if (tableValue.equals(rs.getString("TABLE_NAME").toUpperCase(Locale.US))) {

                    found = true;

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("table [" + table + "] found");
                    }

                    break;
                }
            }

            return found;
        }
    }

    /**
     * Returns true as soon as getColumns yields any row. Unlike tableExists, there is no
     * exact-name recheck, so _ and % in the arguments act as JDBC pattern wildcards.
     */
    public static boolean tableColumnExists(Connection connection, String catalog,
                                            String table, String column) throws SQLException {

        String catalogValue = catalog.toUpperCase(Locale.US);
        String tableValue = table.toUpperCase(Locale.US);
        String columnValue = column.toUpperCase(Locale.US);

        try (ResultSet rs = connection.getMetaData().getColumns(null, catalogValue,
            tableValue, columnValue)) {
            return rs.next();
        }
    }

    /**
     * The opened stream is closed after parsing, because getSqlStatementsFromScript wraps it in a
     * Scanner whose close also closes its source.
     */
    public static void executeSqlScript(Connection connection, URL sqlScriptURL) throws SQLException, IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("executing SQL script '" + sqlScriptURL + "'");
        }

        executeSqlScript(connection, sqlScriptURL.openStream());
    }

    /**
     * Splits the text into statements, removes comments and skips blank pieces; the Scanner
     * decodes with the platform default charset. Example: "CREATE TABLE a (x INT);\nINSERT INTO a
     * VALUES (1);\n" yields the two statements without their semicolons.
     */
    public static String[] getSqlStatementsFromScript(InputStream scriptStream) {
        List<String> strings = new ArrayList<>();

        try (
            Scanner s = new Scanner(scriptStream)
        ) {
            // A statement ends where ; is directly followed by LF or CRLF, or where a line ends
            // with a bare --. A ; followed by anything else on its line, including a trailing
            // comment, does not split, and a final ; with no line break after it stays in the
            // text.
            s.useDelimiter("(;(\r)?\n)|(--\n)");

            while (s.hasNext()) {

                String line = s.next();

                // strip block and line comments
                String trim = line.replaceAll("(/\\*([^*]|[\\r\\n]|(\\*+([^*/]|[\\r\\n])))*\\*+/)|(--.*)", "").trim();

                // Pieces that held only comments or whitespace are skipped; the -- rule strips
                // text to the end of each line wherever it occurs in the piece.
                if (trim.length() > 0) {
                    strings.add(trim);
                }
            }
        }

        return strings.toArray(new String[strings.size()]);
    }

    public static void executeSqlScript(Connection connection, InputStream scriptStream) throws SQLException {
        executeSqlScript(connection, getSqlStatementsFromScript(scriptStream));
    }

    /**
     * Runs the statements in order on one Statement, and an empty array creates none. The counter
     * lives outside the loop so the catch block can log the failing statement; statements before
     * it have already run and are not rolled back here.
     */
    public static void executeSqlScript(Connection connection, String[] sqlStatements) throws SQLException {
        if (sqlStatements.length > 0) {
            int i = 0;
            try (Statement statement = connection.createStatement()) {

                for (; i < sqlStatements.length; ++i) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("executing SQL: " + sqlStatements[i]);
                    }

                    statement.execute(sqlStatements[i]);
                }
            } catch (SQLException e) {
                LOG.error("failed to execute SQL: " + sqlStatements[i], e);

                throw e;
            }
        }
    }

    /**
     *
     * dumps the database connection meta data
     *
     * @param connection jdbc connection
     * @param log the log used for loggin
     * @throws SQLException in case of a problem
     */
    @SuppressWarnings("Duplicates")
    public static void logDbInfo(Connection connection, Logger log) throws SQLException {
        // Uses the given logger, not LOG: the connection line goes out at info level, and the
        // user, product, driver and JDBC versions follow only at debug level.
        DatabaseMetaData metaData = connection.getMetaData();

        log.info("successfully connected to DB '" + metaData.getURL() + "' - " + metaData.getUserName());

        if (log.isDebugEnabled()) {
            log.debug("DB user            : " + metaData.getUserName());

            log.debug("DB product name    : " + metaData.getDatabaseProductName());

            log.debug("DB product version : " + metaData.getDatabaseProductVersion());

            log.debug("DB driver version  : " + metaData.getDriverMajorVersion() + "." + metaData.getDriverMinorVersion());

            log.debug("JDBC version       : " + metaData.getJDBCMajorVersion() + "." + metaData.getJDBCMinorVersion());
        }
    }

    public static String getDbProductname(Connection connection) throws SQLException {
        return connection.getMetaData().getDatabaseProductName();
    }

    /**
     * Builds the DELETE with whereValues bound from 1, executes it and closes the statement. The
     * number of removed rows is not returned, and an empty whereNames array removes every row.
     */
    public static void remove(Connection connection, String tableName, String[] whereNames, Object[] whereValues) throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("remove " + tableName + ": "
                + ArrayUtil.toString(false,
                whereNames,
                whereValues));
        }

        try (PreparedStatement pstmt = getDeletePreparedStatement(connection, tableName, whereNames, whereValues)) {
            pstmt.execute();

            if (LOG.isDebugEnabled()) {
                LOG.debug("remove finished");
            }
        }
    }

    public static void renameTableName(Connection connection, String oldTableName, String newTableName)
            throws DBException, SQLException {
        // Renames only when the old table exists and the new name is free, both checked with % as
        // the schema pattern so any schema matches; otherwise the call does nothing.
        if (tableExists(connection, "%", oldTableName) && !tableExists(connection, "%", newTableName)) {
            renameTable(connection, oldTableName, newTableName);
        }
    }

    public static void renameTable(Connection connection, String oldTableName, String newTableName)
            throws SQLException {
        // Declared outside the try so that the catch block can log the statement text.
        String sql = "";

        try (Statement statement = connection.createStatement()) {
            // Both table names are concatenated into the SQL as given, without quoting.
            sql = "ALTER TABLE " + oldTableName + " RENAME TO " + newTableName;

            if (LOG.isTraceEnabled()) {
                LOG.trace("executing SQL: " + sql);
            }

            statement.execute(sql);
        } catch (SQLException e) {
            LOG.error("failed to execute SQL: " + sql, e);

            throw e;
        }
    }
}
