/*
 * Exception tied to PdmException; each constructor passes its message, its message and cause, or
 * its cause straight to the matching PdmException constructor.
 */
package com.caltelix.xci.tcu.exceptions;

import com.caltelix.xci.pdm.exceptions.PdmException;

public class TcException extends PdmException {
	
	private static final long serialVersionUID = 4867193149131175981L;

	public TcException(String message) {
		super(message);
	}
	
	public TcException(String message, Throwable throwable) {
		super(message, throwable);
	}
	
	public TcException(Throwable cause) {
		super(cause);
	}
}
