// Stand-in for the Teamcenter client library type ErrorValue, not the real library.
package com.teamcenter.soa.client.model;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.ErrorValue, not
 * the real library: one error code, level and message of the in-memory Teamcenter.
 */
public class ErrorValue {
	private final int code;
	private final int level;
	private final String message;

	public ErrorValue(int code, int level, String message) {
		this.code = code;
		this.level = level;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public int getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
