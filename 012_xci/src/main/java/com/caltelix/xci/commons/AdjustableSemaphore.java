package com.caltelix.xci.commons;

import java.util.concurrent.Semaphore;

/**
 * A fair or unfair semaphore whose number of permits can be changed while permits are held.
 * Lowering the count below the permits currently taken does not revoke them; new acquires wait
 * until enough have been released.
 */
public class AdjustableSemaphore extends Semaphore {
	private static final long serialVersionUID = 1L;

	/**
	 * The permit count the semaphore was last set to.
	 */
	private int maxPermit;

	public AdjustableSemaphore(int permits, boolean fair) {
		super(permits, fair);
		this.maxPermit = permits;
	}

	/**
	 * Sets the total number of permits; the difference to the previous count is added to or taken
	 * from the available permits.
	 *
	 * @param newMaxPermit the new total number of permits
	 */
	public synchronized void changePermitCount(int newMaxPermit) {
		int delta = newMaxPermit - this.maxPermit;
		if (delta > 0) {
			// Extra permits are released at once and can wake waiting acquirers.
			release(delta);
		} else if (delta < 0) {
			// Available permits may go negative. With a maximum of 5 and 4 permits held, setting 2
			// leaves -2 available, so three releases are needed before the next acquire.
			reducePermits(-delta);
		}
		this.maxPermit = newMaxPermit;
	}

	public synchronized int getMaxPermit() {
		return this.maxPermit;
	}
}
