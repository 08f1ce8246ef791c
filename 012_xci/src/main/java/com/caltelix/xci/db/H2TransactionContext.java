package com.caltelix.xci.db;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.util.Properties;

/**
 * Specialized ConnectionManagerTransactionContext used
 * by XCI to access the dedicated H2 database.
 * 
 */
public class H2TransactionContext extends ConnectionManagerTransactionContext {
	
	/** The prefix for embedded JDBC URLs */
	private static final String H2_DB_CONNECTION_STRING_PROTOCOL = "jdbc:h2:";
	
	/** The embedded JDBC Driver for XCI */
	private static final String H2_JDBC_DRIVER = "org.h2.Driver";
	
	/** The H2 database name */
	public static final String DB_NAME = "xciDB";

	/**
	 * Constructor
	 * @throws IOException 
	 */
	public H2TransactionContext() throws IOException {
		super(H2_JDBC_DRIVER, getH2DbUrl(), getH2Properties());
	}
	
	/**
	 * Retrieves the URL for the H2 database.
	 * @throws IOException 
	 * 
	 * @return H2 DB URL
	 */
	private static String getH2DbUrl() throws IOException {
        // The database files live in their own xciDB subfolder of the home directory, which is
        // created first.
        String dbPath = FileUtil.makePath(Settings.getHomeDirectory(), DB_NAME);
        FileUtil.createDirectory(dbPath);
        // AUTO_SERVER=TRUE lets several processes open the same H2 file database at once.
        return H2_DB_CONNECTION_STRING_PROTOCOL + FileUtil.makePath(dbPath, DB_NAME) + ";AUTO_SERVER=TRUE";
	}
	
	/**
	 * Retrieves the properties for the H2 database.
	 * 
	 * @return H2 DB properties
	 */
	private static Properties getH2Properties() {
		// Same fixed user, password and pool entries as the Derby context; maxActive "100" feeds
		// the parent's maxActiveString.
		final Properties props = new Properties();
		props.put("user", "XCI");
		props.put("password", "XCI");
		props.put("maxActive", "100");
		props.put("maxIdle", "10");
		props.put("maxWait", "-1");
		return props;
	}

}
