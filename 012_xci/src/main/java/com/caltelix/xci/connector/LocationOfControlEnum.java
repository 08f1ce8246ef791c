package com.caltelix.xci.connector;

public enum LocationOfControlEnum {
    /**
     * value() returns the constant name, e.g. "V_6".
     */
    XPDM,
    V_6,
    /**
     * unknown location of control
     */
    UNKNOWN;

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String value() {
        return name();
    }
}
