package com.caltelix.xci.db;

import com.caltelix.xci.exceptions.XciException;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class which holds the information about
 * a Service Singleton DB Connection. The DB Connection is
 * only opened if requested, e.g. by a background task, and
 * shut down after the last requester has finished.
 * 
 *
 */
public class DBServiceConnection {
	
	private static final Logger LOG = LogManager.getLogger(DBServiceConnection.class);
	
	/**
	 * Eagerly created singleton; the private constructor blocks other instances.
	 */
	private static DBServiceConnection instance = new DBServiceConnection();
	private int inUse = 0;
	private int maxInUse = 0;
	
	private CloseableTransactionContext serviceTransactionCtx = null;
	private Object serviceTransactionCtxSyncObj = new Object();
	
	private DBServiceConnection() {
	}
	
	public static DBServiceConnection getInstance() {
		return instance;
	}
	
	/**
	 * Retrieve the Service DB Connection.
	 * <br><b>
	 * IMPORTANT!
	 * <br>
	 * releaseServiceTransactionContext() MUST be called after the DB Connection is no longer used.
	 * <br>
	 * Otherwise the DB connection will not be closed and the DB Adapter
	 * will still be running.
	 * </b><br>
	 * <br>
	 * Example:
	 * <pre>
	 * TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext()
	 * try {
	 * ...
	 * } finally {
	 * 		DBServiceConnection.getInstance().releaseServiceTransactionContext();
	 * }
	 * </pre>
	 * <br>
	 * Or use .shutdownServiceTransactionContext() if the underlying TCI Service is shutting down.
	 * 
	 * The same should be applied if a program block doesn't want to directly use the DB Adapter but
	 * is working with the Jaxb objects to avoid a parallel running DB connection. 
	 * 
	 * @return TransactionContext TransactionContext
	 */
	public TransactionContext getServiceTransactionContext() {
		try {
			// Creation and the counter update share one lock with release, so a context cannot be
			// closed between being fetched and being counted.
			synchronized (serviceTransactionCtxSyncObj) {
				if (serviceTransactionCtx == null) {
					serviceTransactionCtx = DBStorage.getTransactionContext();
					// The adapter is fetched once so it exists before the shared context is handed
					// out.
					serviceTransactionCtx.getAdapter(); // this is needed so that the Adapter is created
				}
				// maxInUse only ever grows and records the peak number of concurrent users.
				inUse++;
				if (inUse > maxInUse) {
					maxInUse = inUse;
				}
			}
			// The returned reference is read outside the lock; a concurrent release may already
			// have closed it.
			return serviceTransactionCtx;
		} catch (SQLException | IOException | XciException e) {
			LOG.error("Failed to get Service Transaction Context: " + e.getMessage());
			throw new DBException(e);
		}
	}

	/**
	 * Releases the service connection; closes it once the last user has released it.
	 */
	public void releaseServiceTransactionContext() {
		synchronized (serviceTransactionCtxSyncObj) {
			inUse--;
			// Unbalanced releases can drive inUse below zero; resetting to 0 after closing keeps
			// the next acquire counting from 1.
			if (getInUseCount() <= 0 && serviceTransactionCtx != null) {
				serviceTransactionCtx.close();
				serviceTransactionCtx = null;
				inUse = 0;
			}
		}
	}
	
	/**
	 * Use this method in order to force a service connection shutdown.
	 */
	public void shutdownServiceTransactionContext() {
		// Closes regardless of inUse and without the lock; the counter is left unchanged.
		if (serviceTransactionCtx != null) {
			serviceTransactionCtx.close();
			serviceTransactionCtx = null;
		}
	}

	public int getInUseCount() {
		return inUse;
	}
	
	public int getMaxInUseCount() {
		return maxInUse;
	}
		
}
