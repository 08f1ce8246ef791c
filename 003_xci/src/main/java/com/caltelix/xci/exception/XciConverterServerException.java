/*
 * Checked exception for converter server failures, offering the four usual Exception constructors.
 */
package com.caltelix.xci.exception;

public class XciConverterServerException extends Exception {
	public XciConverterServerException() {
	}

	public XciConverterServerException(String message) {
		super(message);
	}

	public XciConverterServerException(Throwable cause) {
		super(cause);
	}

	public XciConverterServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
