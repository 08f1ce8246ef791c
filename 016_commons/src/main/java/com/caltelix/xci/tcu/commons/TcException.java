/*
 * Defines a PdmException subtype whose three constructors pass a message, a cause, or both
 * straight to the matching superclass constructor.
 */
package com.caltelix.xci.tcu.commons;

import com.caltelix.xci.pdm.exceptions.PdmException;

public class TcException extends PdmException {

	private static final long serialVersionUID = 4867193149131175981L;

	public TcException(String message) {
		super(message);
	}

	public TcException(String message, Throwable e) {
		super(message, e);
	}

	public TcException(Throwable e) {
		super(e);
	}

}
