// Stand-in for the Teamcenter client library type LogCorrelation, not the real library.
package com.teamcenter.soa.internal.client;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.soa.internal.client.LogCorrelation, not the real library: the id that ties the
 * requests of one client thread together; request ids are this id followed by ".n".
 */
public final class LogCorrelation {
	private static final String PREFIX = Long.toString(ProcessHandle.current().pid(), 36);

	private LogCorrelation() {
	}

	public static String getId() {
		return PREFIX + "." + Thread.currentThread().getId();
	}
}
