/*
 * Writes trace-level start and end markers for named functions, tagged XCI, ARAS, 3DEXP or TC, and
 * writes nothing unless trace logging is enabled for this class. An instance logs the start in its
 * constructor and the end in close(). Used in try-with-resources, it brackets the enclosed code
 * and emits the end marker even when that code throws.
 */
package com.caltelix.xci.commons;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Log function start and end.
 *
 */
public class Tasklogger implements AutoCloseable {

	private static final Logger LOG = LogManager.getLogger(Tasklogger.class);

	private final String functionName;

	/**
	 * Log function start and end.
	 * @param functionName function name
	 */
	public Tasklogger(final String functionName) {
		this.functionName = functionName;
		startFunction(this.functionName);
	}

	// Log function end.
	@Override
	public void close() {
		endFunction(this.functionName);
	}

	public static void log(final String message) {
		if (LOG.isTraceEnabled()) {
			LOG.trace(message);
		}
	}

	public static void startFunction(final String functionName) {
		// The level check skips the string concatenation entirely when trace logging is off.
		if (LOG.isTraceEnabled()) {
			// Produces a marker such as "[login] XCI [start]".
			LOG.trace("[" + functionName + "] XCI [start]");
		}
	}

	public static void endFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] XCI [end]");
		}
	}

	/**
	 * The ARAS, 3DEXP and TC variants differ only in their tag, and the instance methods call none
	 * of them.
	 */
	public static void startArasFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] ARAS [start]");
		}
	}

	public static void endArasFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] ARAS [end]");
		}
	}

	public static void start3DEXPFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] 3DEXP [start]");
		}
	}

	public static void end3DEXPFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] 3DEXP [end]");
		}
	}

	public static void startTcFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] TC [start]");
		}
	}

	public static void endTcFunction(final String functionName) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("[" + functionName + "] TC [end]");
		}
	}
}
