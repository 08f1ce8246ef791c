package com.caltelix.xci.exceptions;

/**
 * This Exception must be thrown if any Configuration Exception occurs.
 * 
 */
public class XciConfigException extends XciRuntimeException {

	private static final long serialVersionUID = 1582573790454991545L;

	/**
	 * Unchecked, so callers such as Settings.getHomeDirectory can throw it without forcing a catch
	 * at every use.
	 */
	public XciConfigException() {
		super();
	}

	public XciConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public XciConfigException(Throwable cause) {
		super(cause);
	}

	public XciConfigException(String message) {
		super(message);
	}

}
