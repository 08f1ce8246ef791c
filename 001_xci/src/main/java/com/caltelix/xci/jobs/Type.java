/*
 * Job kinds given to JobManager.addJob, each with an int code. valueOf(int) and valueOfString map
 * a code or constant name back by scanning all constants, and throw IllegalArgumentException when
 * nothing matches.
 */
package com.caltelix.xci.jobs;

public enum Type
{

    OBJECT_PDM(16), LIST_PDM(18), OBJECT_3DX(32), LIST_3DX(34), PARALLEL_OBJECT_PDM(36), PARALLEL_OBJECT_3DX(37),

    FOLDER_PDM(48),

    FOLDER_3DX(64),

    UPDATE_IN_3DX(80),

    REVISE_IN_3DX(96),

    CONFIGURATION_3DX(112),

    SEND_CONFIGURATION_TO_3DX(128),

    SEND_ATTACHED_CONFIGURATION_TO_3DX(144),

    SEND_SINGLE_CONFIGURATION_TO_3DX(160),

    STRUCTURE_COMPARE_PDM(176),

    STRUCTURE_COMPARE_3DX(192),

    UNDEF(255);

    private final int value;

    // Keeps values as a cache.
    private static final Type[] VALUES = values();

    Type(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }

    public static Type valueOf(int i)
    {
        for (Type item : VALUES)
        {
            if (item.getValue() == i)
                return item;
        }
        throw new IllegalArgumentException("unknown value (" + i + ") for Job Type enum");
    }

    /**
     * Matches the exact constant name. Unlike Enum.valueOf, a null s is not rejected up front; it
     * simply matches nothing and raises the same IllegalArgumentException.
     */
    public static Type valueOfString(String s)
    {
        for (Type item : VALUES)
        {
            if (item.name().equals(s))
                return item;
        }
        throw new IllegalArgumentException("unknown value (" + s + ") for Job Type enum");
    }
}
