package com.caltelix.xci.xpdmxml;

/**
 * Defines the CAD origin for different product objects.<br>
 * Only the value {@link CADOrigin#NX} is supported.
 */
public enum CADOrigin {
	/**
	 * NX
	 */
	NX("NX");

	private final String cadOrigin;

	private CADOrigin(String name) {
		this.cadOrigin = name;
	}

	public String value() {
		return cadOrigin;
	}

	/**
	 * Matches the exact, case-sensitive wire value; null or any other string, including "nx",
	 * throws IllegalArgumentException.
	 */
	public static CADOrigin fromValue(String value) {
		for (CADOrigin current : values()) {
			if (current.cadOrigin.equals(value)) {
				return current;
			}
		}

		throw new IllegalArgumentException("Invalid CADOrigin: " + value);
	}
}
