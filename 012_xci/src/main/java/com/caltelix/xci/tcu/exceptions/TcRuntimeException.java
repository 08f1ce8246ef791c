package com.caltelix.xci.tcu.exceptions;

import com.caltelix.xci.pdm.exceptions.PdmRuntimeException;

/**
 * Unchecked Teamcenter failure, thrown by the client's exception handlers when a service call
 * fails inside the client library; the unchecked counterpart of TcException.
 */
public class TcRuntimeException extends PdmRuntimeException {

	private static final long serialVersionUID = -2716203655392484405L;

	public TcRuntimeException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace is reported with the message.
	 */
	public TcRuntimeException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public TcRuntimeException(Throwable cause) {
		super(cause);
	}
}
