package com.caltelix.xci.service;

/**
 * Lifecycle states of an activity. The numeric value is what gets persisted, so existing values
 * must never be renumbered.
 */
public enum Status
{
	/**
	 * activity finished successfully
	 */
	SUCCESS( 0x0000, true, true, true ),

	/**
	 * activity has been skipped because of some condition
	 */
	SKIPPED( 0x0080, true, true, false ),

	/**
	 * activity finished successfully but with warnings reported
	 */
	WARNING( 0x0100, true, true, true ),

	/**
	 * activity is waiting for preconditions
	 */
	PENDING( 0x0200, false, false, true ),

	/**
	 * completed by superior precondition - no further information was stored
	 */
	OUTDATED( 0x03E8, true, false, true ),

	/**
	 * activity finished with errors
	 */
	FAILED( 0x1000, true, false, true ),

	/**
	 * activity finished with errors because of invalid parameters
	 */
	FAILED_INVALID_PARAMETERS( 0x1111, true, false, true ),

	/**
	 * activity is running, in-memory state
	 */
	RUNNING( 0x8000, false, true, true ),

	/**
	 * not started, in-memory state
	 */
	INITIALIZED( 0xFF00, false, true, true ),

	/**
	 * Only status that is neither final, successful nor persistable.
	 */
	UNDEFINED( -1, false, false, false );

	private final int value;
	private final boolean isFinal;
	private final boolean isSuccessful;
	private final boolean isPersistAllowed;

	/**
	 * Cached once so valueOf(int) does not copy the array on every call.
	 */
	private static final Status[] VALUES = values();

	private Status( int statusValue, boolean isFinal, boolean isSuccessful, boolean isPersistAllowed )
	{
		this.value = statusValue;
		this.isFinal = isFinal;
		this.isSuccessful = isSuccessful;
		this.isPersistAllowed = isPersistAllowed;
	}

	/**
	 * the integral status that can be persisted if persist is allowed
	 *
	 * @return the integral status value
	 */
	public int getValue()
	{
		return value;
	}

	/**
	 * this is a final value, which won't be replaced (superior or inferior
	 * states)
	 *
	 * @return true if it is a final value
	 */
	public boolean isFinal()
	{
		return this.isFinal;
	}

	/**
	 * it is a final value, which won't be replaced (superior or inferior
	 * states), and it is successful
	 *
	 * @return true if it is a successful and final value
	 */
	public boolean isSuccessful()
	{
		return this.isFinal && this.isSuccessful;
	}

	public boolean isPersistAllowed()
	{
		return this.isPersistAllowed;
	}

	/**
	 * Linear lookup by persisted value; unknown codes throw rather than map to UNDEFINED.
	 */
	public static Status valueOf( int key )
	{
		for ( Status s : VALUES )
			if ( s.getValue() == key )
				return s;

		throw new IllegalArgumentException( "unknown value (" + key + ") for Status enum" );
	}

}
