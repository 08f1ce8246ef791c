package com.caltelix.xci.db;

import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Access to the XCI database for one user at a time: a connection, the
 * database adapter working on it and an optional transaction.
 * <p>
 * Outside a transaction every statement commits by itself; between
 * {@link #begin()} and {@link #commit()} or {@link #rollback()} the
 * statements run in one transaction.
 */
public interface TransactionContext {

	/**
	 * Returns the connection of this context, opening it on first use.
	 *
	 * @return JDBC connection
	 * @throws DBException if the connection cannot be opened
	 */
	Connection getConnection() throws DBException;

	/**
	 * Returns the database adapter matching the connected database.
	 *
	 * @return DBAdapter working on this context
	 * @throws DBException if no adapter fits the database
	 */
	DBAdapter getAdapter() throws DBException;

	/**
	 * @return true between {@link #begin()} and the end of the transaction
	 */
	boolean isInTx();

	/**
	 * Starts a transaction.
	 *
	 * @throws SQLException if a transaction is already running
	 */
	void begin() throws SQLException;

	/**
	 * Commits the running transaction.
	 *
	 * @throws SQLException if no transaction was started
	 */
	void commit() throws SQLException;

	/**
	 * Rolls the running transaction back.
	 *
	 * @throws SQLException if no transaction was started
	 */
	void rollback() throws SQLException;

	/**
	 * Rolls the running transaction back and only logs a failure.
	 */
	void rollbackSilent();

	/**
	 * Closes a result set, only logging a failure.
	 *
	 * @param resultSet result set to close
	 */
	void close(ResultSet resultSet);

	/**
	 * Closes a statement, only logging a failure.
	 *
	 * @param statement statement to close
	 */
	void close(Statement statement);
}
