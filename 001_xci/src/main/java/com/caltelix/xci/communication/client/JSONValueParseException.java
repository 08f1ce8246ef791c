package com.caltelix.xci.communication.client;

import com.caltelix.xci.exceptions.XciRuntimeException;

/**
 * Thrown when a value of a JSON request body cannot be read as the type its key needs; the
 * endpoints answer it with 400 naming the key and the raw value. Unchecked: endpoints read some
 * values outside the try that answers it, and then the servlet answers 500.
 */
public class JSONValueParseException extends XciRuntimeException {

	private static final long serialVersionUID = 2754137066912305741L;

	private final String key;
	/**
	 * Transient because the raw value need not be serializable; after deserialization getValue()
	 * returns null.
	 */
	private final transient Object value;

	public JSONValueParseException(String key, Object value, Throwable cause) {
		// With a null cause the message ends in ": " with nothing after it.
		super("invalid value [" + value + "] for key [" + key + "]: " + (cause == null ? "" : cause.getMessage()), cause);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
