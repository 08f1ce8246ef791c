/*
 * Job states, each with the int code compared against the job table's status column. valueOf(int)
 * maps a stored code back by scanning all constants and throws IllegalArgumentException for an
 * unknown code.
 */
package com.caltelix.xci.jobs;

public enum Status
{

    WAITING(16), QUEUED(17), WAITING_ERROR(18), RUNNING(32), ERROR(160), ABORTED(176), FINISHED(0), UNDEF(255);

    private final int value;

    // Keeps values as a cache.
    private static final Status[] VALUES = values();

    Status(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    public static Status valueOf(int i)
    {
        for (Status item : VALUES)
        {
            if (item.getValue() == i)
                return item;
        }
        throw new IllegalArgumentException("unknown value (" + i + ") for " + Status.class.getSimpleName() + " enum");
    }
}
