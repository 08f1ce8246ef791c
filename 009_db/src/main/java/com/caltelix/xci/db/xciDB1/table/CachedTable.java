package com.caltelix.xci.db.xciDB1.table;

/**
 * A table that keeps what is stored through it in memory until
 * {@link #write()} persists it into the wrapped table.
 */
public interface CachedTable {

	/**
	 * Persists all cached data into the wrapped table and empties the cache.
	 */
	void write();

	/**
	 * Drops all cached data that was not written yet.
	 */
	void clear();
}
