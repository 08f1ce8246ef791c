/*
 * Unchecked counterpart of PdmException, extending XciRuntimeException, for PDM failures that
 * callers need not declare; it offers only message and cause constructors.
 */
package com.caltelix.xci.pdm.exceptions;

import com.caltelix.xci.exceptions.XciRuntimeException;

/**
 * Superclass for runtime exceptions from the PDM infrastructure.
 *
 */

public class PdmRuntimeException extends XciRuntimeException {
	private static final long serialVersionUID = -6972163207221410011L;

	public PdmRuntimeException(String message) {
		super(message);
	}

	public PdmRuntimeException(Throwable cause) {
		super(cause);
	}

	public PdmRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
