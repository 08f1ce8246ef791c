/*
 * Maps the wire strings "isAlive" and "task" to request kinds.
 */
package com.caltelix.xci.convertertask;

public enum ConverterServerRequestType {
    IS_ALIVE("isAlive"), TASK("task");

    private final String value;

    ConverterServerRequestType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches exactly and case-sensitively. Null or an unknown string such as "IsAlive" throws
     * IllegalArgumentException instead of returning null.
     */
    public static ConverterServerRequestType fromValue(String value) {
        if (value != null) {
            for (ConverterServerRequestType c : ConverterServerRequestType.values()) {
                if (c.value.equals(value)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException("Invalid converter request type: " + value);
    }
}
