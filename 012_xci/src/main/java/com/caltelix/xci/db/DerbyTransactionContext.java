package com.caltelix.xci.db;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.settings.Settings;

import java.util.Properties;

/**
 * Specialized ConnectionManagerTransactionContext used
 * by XCI to access the regular embedded apache Derby file database.
 *
 */
public class DerbyTransactionContext extends ConnectionManagerTransactionContext {
	
	/** The prefix for embedded JDBC URLs */
	private static final String DERBY_DB_CONNECTION_STRING_PROTOCOL = "jdbc:derby:";
	
	/** The embedded JDBC Driver for XCI */
	private static final String DERBY_JDBC_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
	
	/** The apache Derby file database name */
	public static final String DB_NAME = "xciDB";

	/**
	 * Constructor
	 */
	public DerbyTransactionContext() {
		super(
			DERBY_JDBC_DRIVER,
			getDerbyDbUrl(),
			getDerbyProperties());
	}
	
	/**
	 * Retrieves the URL for the apache Derby file database.
	 * 
	 * @return Derby DB URL
	 */
	private static String getDerbyDbUrl() {
		// create=true lets Derby create the database on first connect.
		return DERBY_DB_CONNECTION_STRING_PROTOCOL + 
			FileUtil.makePath(
				Settings.getHomeDirectory(),
				DB_NAME
			) + ";create=true"; 
	}
	
	/**
	 * Retrieves the properties for the apache Derby file database.
	 * 
	 * @return Derby DB properties
	 */
	private static Properties getDerbyProperties() {
		// maxActive is read by the parent constructor; the other pool entries are passed on to the
		// driver with the user and password.
		final Properties props = new Properties();
		props.put("user", "XCI");
		props.put("password", "XCI");
		props.put("maxActive", "100");
		props.put("maxIdle", "10");
		props.put("maxWait", "-1");
		return props;
	}

}
