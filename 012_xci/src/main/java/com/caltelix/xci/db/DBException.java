package com.caltelix.xci.db;

import com.caltelix.xci.exceptions.XciRuntimeException;

import java.sql.SQLException;

/**
 * Exception that is thrown in case a database operation fails.
 * 
 *
 */
public class DBException extends XciRuntimeException {

	/** Generated serialVersionUID */
	private static final long serialVersionUID = 700434824189333436L;
	
	
	/**
	 * Constructor.
	 * 
	 * @param e Underlying exception
	 */
	public DBException(final Exception e) {
		super(e);
	}
	
	
	/**
	 * If there was an SQLException as the underlying cause it will
	 * be returned.
	 * In other cases a wrapping SQLException will be returned in order to
	 * easily get SQL related information.
	 * @return SQLException.
	 */
	public SQLException getSQLCause() {
		// The cause may be null; a new SQLException wrapping it is returned then too, so callers
		// always get a non-null result.
		final Throwable cause = super.getCause();
		if (cause instanceof SQLException) {
			return (SQLException) cause;
		} else {
			return new SQLException(cause);
		}
	}
}
