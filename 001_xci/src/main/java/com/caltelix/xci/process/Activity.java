/*
 * Maps process activity states to fixed integer codes and back, rejecting any code that matches no
 * constant with an IllegalArgumentException.
 */
package com.caltelix.xci.process;

public enum Activity {
	RUNNING(0x10), INTERRUPTED(0xA0), FINISHED(0xF0), UNDEFINED(-1);

	private int val;

	Activity(int val) {
		this.val = val;
	}

	public int getValue() {
		return val;
	}

	public static Activity valueOf(int val) {

		for (Activity a : VALUES)
			if (a.getValue() == val)
				return a;
		throw new IllegalArgumentException("unknown value (" + val + ") for Activity enum");
	}

	private static final Activity[] VALUES = Activity.values();
}
