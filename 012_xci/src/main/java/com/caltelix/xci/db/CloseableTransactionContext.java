package com.caltelix.xci.db;

/**
 * Interface that has to be implemented by every class 
 * that can be used in a transaction.
 * <p>
 * It is recommended to wrap the usage in a try-with-resources
 * construct.
 *
 */
@SuppressWarnings("PMD.ShortClassName")
public interface CloseableTransactionContext extends TransactionContext, AutoCloseable {

	/**
	 * Explicitly closes the connection and other resources that might
	 * be used in the context of the corresponding transaction.
	 * <p>
	 * Clients MUST call this method either explicitly or implicitly
	 * in order to ensure that the underlying resources are properly
	 * cleaned up.
	 */
	@Override
	public void close();
}
