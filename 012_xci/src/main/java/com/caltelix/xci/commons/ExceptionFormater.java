/*
 * Static logging helpers that turn an exception chain into one multi-line message, then log the
 * full stack trace separately at debug or trace. The Throwable overloads default to ERROR and walk
 * getCause. The SQLException overloads default to WARN, walk getNextException and add SQLState and
 * ErrorCode. A Throwable that is an SQLException is routed to the SQLException version.
 */
package com.caltelix.xci.commons;

import java.sql.SQLException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Formats and logs exceptions, with details for SQLException chains.
 */
public abstract class ExceptionFormater {
	
	private static final int BUFFER_SIZE = 1024;
	
	//===================== SQLException ===========================
	
	
	public static void logException(Logger logger, SQLException e) {
		logException(logger, null, e);
	}


	public static void logException(Logger logger, String message, SQLException e) {
		logException(logger, Level.WARN, message, e);
	}


	public static void logException(Logger logger, Level level, String message, SQLException e) {
		if (logger.isEnabled(level)) {
			StringBuilder b = new StringBuilder(BUFFER_SIZE);
			if (message != null) {
				b.append(message);
			}
			for (SQLException ee=e; ee != null; ee=ee.getNextException()) {
				b.append("\n  --- ").append(ee.getClass().getSimpleName()).append(" ---");
				b.append("\n  SQLState:  ").append(ee.getSQLState());
				b.append("\n  ErrorCode: ").append(ee.getErrorCode());
				b.append("\n  Message:    ").append(ee.getMessage());
			}
			logger.log(level, b.toString());
		}
		// isMoreSpecificThan is also true for the same level, so WARN or DEBUG sends the stack
		// trace to debug while TRACE sends it to trace. This step runs even when the summary above
		// was not logged.
		if (level.isMoreSpecificThan(Level.DEBUG)) {
			logger.debug("\n  --- " + e.getClass().getSimpleName() + " --- detail ---", e);
		} else {
			logger.trace("\n  --- " + e.getClass().getSimpleName() + " --- detail ---", e);
		}
	}


	public static void logException(Logger logger, Throwable e) {
		logException(logger, null, e);
	}
	
	
	public static void logException(Logger logger, String message, Throwable e) {
		logException(logger, Level.ERROR, message, e);
	}
	
	
	public static void logException(Logger logger, Level level, String message, Throwable e) {
		if (e instanceof SQLException) {
			logException(logger, level, message, (SQLException) e);
			return;
		}
		
		if (logger.isEnabled(level)) {
			StringBuilder b = new StringBuilder(BUFFER_SIZE);
			if (message != null) {
				b.append(message);
			}
	        // Each cause adds one line: an IOException caused by a SocketException produces two
	        // "---" lines, outermost first.
	        for (Throwable ee = e; ee != null; ee=ee.getCause ()) {
	            b.append("\n  --- ").append(ee.getClass().getSimpleName()).append(" --- ").append(ee.getMessage());
	        }
	        logger.log(level, b.toString());
	    }
		if (logger.isDebugEnabled()) {
			logger.debug("\n  --- " + e.getClass().getSimpleName() + " --- detail ---", e);
		}
	}
	
}
