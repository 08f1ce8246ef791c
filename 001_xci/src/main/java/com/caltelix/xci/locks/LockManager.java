package com.caltelix.xci.locks;

import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.jobs.JobReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One manager exists per LockType, so ids only conflict with other ids of the same type; each
 * manager's activeLocks map is guarded by its own globalLock.
 */
public class LockManager {

	public enum LockType { PERSISTENT, PDM_IMPORT, PDM_EXPORT, TDX_IMPORT };

	private static final Logger LOG = LogManager.getLogger(LockManager.class);
	private static Map<LockType, LockManager> managerMap = new HashMap<>();
	private final Map<String, ReentrantLockWithId> activeLocks = new HashMap<>();
	private final ReentrantLock globalLock = new ReentrantLock();

	/**
	 * Synchronized so two threads asking for the same type never create two managers and split the
	 * lock table.
	 */
	public static synchronized LockManager getInstance(LockType type) {
		if(managerMap.containsKey(type)) {
			return managerMap.get(type); // Could already present
		} else {
			LockManager tmp = new LockManager();
			managerMap.put(type, tmp);
			return tmp;
		}
	}

	/**
	 * Reads activeLocks without taking globalLock, so the result is only a snapshot and may
	 * already be stale when returned.
	 */
	public static Map<String, String> getLockInfo(LockType type, String... idSet) {
		HashMap<String, String> map = new HashMap();
		LockManager mgr = getInstance(type);
		for (String  id : idSet) {
			ReentrantLockWithId lock = mgr.activeLocks.get(id);
			if (lock != null) {
				map.put(id, lock.getJobId());
			}
		}
		return map;
	}

	/**
	 * Checks if any ID in the given collection is currently locked. If none, locks all IDs and returns a handle.
	 * If any conflict exists, blocks until all are free or the job is cancelled.
	 *
	 * @param ids Collection of IDs to lock. All must not be locked.
	 * @param jobType job type used for the cancel check and stored as job id of the created locks
	 * @return a Closeable handle that unlocks all on close
	 * @throws InterruptedException if the thread is interrupted while waiting
	 * @throws XciCancelException if the job was cancelled while waiting
	 */
	public LockHandle acquireLock(Set<String> ids, String jobType) throws InterruptedException, XciCancelException {
		this.globalLock.lock();
		try {
			// Wait while any of the given ids are locked
			while (this.hasConflict(ids)) {
				// The global lock is released before sleeping so that other threads can release
				// their ids meanwhile; the cancel check and the sleep run without it.
				this.globalLock.unlock();
				// check if we should handle this element
				if (JobReceiver.get().isCancelJob(jobType)) {
					throw new XciCancelException("Processing for type " + jobType + " cancelled!");
				}
				// A conflict is re-checked only every 10 seconds, so a freed id can stay unused
				// for up to that long.
				Thread.sleep(10000); // Wait before re-checking
				this.globalLock.lock();
			}

			// Now lock all requested ids
			Set<ReentrantLockWithId> locks = new HashSet<>();
			for (String id : ids) {
				// Each id is taken under globalLock right after hasConflict found none free, so no
				// other thread can slip in between check and lock.
				ReentrantLockWithId lock = this.activeLocks.computeIfAbsent(
							id,
							k -> new ReentrantLockWithId(jobType)
							);
				lock.lock();
				locks.add(lock);
			}
			// The caller must close the handle, ideally in try-with-resources, or the ids stay in
			// activeLocks and every later request for them waits forever.
			return new LockHandle(ids, locks, this); // Return handle to unlock later
		} finally {
			// the global lock is not held when leaving the wait loop by cancel or interrupt
			if (this.globalLock.isHeldByCurrentThread()) {
				this.globalLock.unlock();
			}
		}
	}

	/** 
	 * Check, if ids there is already a lock active
	 */
	private boolean hasConflict(Set<String> ids) {
		for (String id : ids) {
			if (this.activeLocks.containsKey(id)) {
				LOG.debug("Found conflict for at least one id: {}.", id);
				return true;
			}
		}
		return false;
	}

	/**
	 * Is called by LockHandle
	 */
	private void releaseLocks(Set<String> ids, Set<ReentrantLockWithId> locks) {
		this.globalLock.lock();
		try {
			for (ReentrantLockWithId lock : locks) {
				lock.unlock();
			}
			ids.forEach(this.activeLocks::remove);
		} finally {
			this.globalLock.unlock();
		}
	}

	/**
	 * Not thread-safe itself: the closed flag guards only against a repeated close on the same
	 * thread.
	 */
	public class LockHandle implements AutoCloseable {
		private final Set<String> ids;
		private final Set<ReentrantLockWithId> locks;
		private final LockManager manager;
		private boolean closed = false;

		private LockHandle(Set<String> ids, Set<ReentrantLockWithId> locks, LockManager manager) {
			this.ids = ids;
			this.locks = locks;
			this.manager = manager;
		}

		/**
		 * Unlocks all acquired ids and removes them from the active lock set.
		 */
		@Override
		public void close() {
			if (!closed) {
				manager.releaseLocks(ids, locks);
				closed = true;
				LOG.trace("Closed lock for IDs: {}", String.join(", ", ids));
			}
		}
	}
}
