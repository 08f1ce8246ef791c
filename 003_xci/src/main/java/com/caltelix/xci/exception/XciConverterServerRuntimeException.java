/*
 * Unchecked counterpart of XciConverterServerException, built on XciRuntimeException; configure
 * throws it when XCI_CS_HOME is missing.
 */
package com.caltelix.xci.exception;

import com.caltelix.xci.exceptions.XciRuntimeException;

public class XciConverterServerRuntimeException extends XciRuntimeException {
	public XciConverterServerRuntimeException() {
	}

	public XciConverterServerRuntimeException(String message) {
		super(message);
	}

	public XciConverterServerRuntimeException(Throwable cause) {
		super(cause);
	}

	public XciConverterServerRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
