/*
 * Root of the checked PDM exceptions, extending XciException with the four usual message and cause
 * constructor forms.
 */
package com.caltelix.xci.pdm.exceptions;

import com.caltelix.xci.exceptions.XciException;

/**
 * Superclass for checked exceptions from the PDM infrastructure.
 *
 */

public class PdmException extends XciException {
	private static final long serialVersionUID = 7097871655246460571L;

	/**
	 * Leaves both message and cause unset, which subclasses such as the lifecycle exception rely
	 * on.
	 */
	public PdmException() {

	}

	public PdmException(String message) {
		super(message);
	}

	public PdmException(Throwable cause) {
		super(cause);
	}

	public PdmException(String message, Throwable cause) {
		super(message, cause);
	}

}
