/*
 * Maps each converter server JSON request type to its string form. value() returns that string,
 * and fromValue() finds the constant whose string matches exactly; null or unknown text raises
 * IllegalArgumentException.
 */
package com.caltelix.xci.commons.communication.cs;

public enum ConverterServerRequestType {

    /**
     * JSON request "isAlive"
     */
    IS_ALIVE("isAlive"),

    /**
     * JSON request "task"
     */
    TASK("task"),

    ;


    private final String value;

    ConverterServerRequestType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    public static ConverterServerRequestType fromValue(String v) {
        if (v != null) {
            for (ConverterServerRequestType requestType : ConverterServerRequestType.values()) {
                if (requestType.value.equals(v)) {
                    return requestType;
                }
            }
        }

        throw new IllegalArgumentException("Invalid converter request type: " + v);
    }
}
