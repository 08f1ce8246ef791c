/*
 * Forwards a message, a message with a cause, or a cause alone to the TcException imported from
 * the commons package rather than to the TcException declared in this package.
 */
package com.caltelix.xci.tcu.exceptions;

import com.caltelix.xci.tcu.commons.TcException;

public class TcLoginRuntimException extends TcException {
	
	private static final long serialVersionUID = 4867193149131175981L;

	public TcLoginRuntimException(String message) {
		super(message);
	}
	
	public TcLoginRuntimException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public TcLoginRuntimException(Throwable cause) {
		super(cause);
	}
}
