/*
 * Enumerates process status codes, each flagged as final and as successful, and converts an
 * integer code back to its constant by scanning a cached array of the constants.
 */
package com.caltelix.xci.process;

public enum Status {
	SUCCESS(0x00, true, true), WARNING(0x100, true, true), PENDING(0x200, false, true), PENDING_ERROR(0x250, false, true),
	RUNNING(0x300, false, true), FAILED(0x1000, true, false), INITIALIZED(0xFF00, false, true), UNDEFINED(-1, false, false);
	
	public static Status valueOf(int val) {
		
		for (Status s: VALUES)
			if (s.getValue() == val)
				return s;		
		throw new IllegalArgumentException("unknown value (" + val + ") for Status enum");
	}
	
	private static final Status[] VALUES = Status.values();

	private final int value;
	private final boolean isFinal;
	private final boolean isSuccessful;
	
	Status(int value, boolean isFinal, boolean isSuccessful) {
		this.value = value;
		this.isFinal = isFinal;
		this.isSuccessful = isSuccessful;
	}
	
	public int getValue() {
		return value;
	}
	
	public boolean isFinal() {
		return isFinal;
	}
	
	public boolean isSuccessful() {
		// Only final states count: SUCCESS and WARNING return true, while PENDING or RUNNING
		// return false despite their true flag.
		return isFinal && isSuccessful;
	}
}
