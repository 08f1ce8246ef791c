package com.caltelix.xci.db;

import com.caltelix.xci.commons.ExceptionFormater;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to get database connections directly from the JDBC
 * DriverManager, using a driver class, a database URL and
 * connection properties.
 *
 */
public class ConnectionManagerTransactionContext extends ResourceTransactionContext {
	
	/** Logging */
	private static final Logger LOG = LogManager.getLogger(ConnectionManagerTransactionContext.class);

	/** The database URL to be used */
	private final String url;
	
	/** Properties for the database manager */
	private final Properties props;

	/**
	 * Constructor
	 * @param driverClassName The driver to be used
	 * @param url The database URL to be used
	 * @param props Properties for the database manager
	 */
	public ConnectionManagerTransactionContext(final String driverClassName, final String url, final Properties props) {
		// No DataSource is passed; connections come from the DriverManager in getConnection
		// instead.
		super((DataSource) null);
		this.url = url;
		this.props = props;
		// maxActive is only filled in when still null, so the first value read wins; without
		// a String "maxActive" entry it defaults to "-1".
		if (maxActive == null) {
			maxActive = "-1";
			if (props != null) {
				final Object o = props.get("maxActive");
				if (o instanceof String) {
					maxActive = (String) o;
				}
			}
		}
		
		loadDriver(driverClassName);
	}

	private void loadDriver(final String driverClassName) {
		try {
			// Creating an instance of the driver class triggers its registration with the
			// DriverManager; any failure is only logged, so a wrong driver name surfaces later
			// when a connection is requested.
			Class.forName(driverClassName).getDeclaredConstructor().newInstance();
		} catch (final ClassNotFoundException e) {
			LOG.warn("Unable to load the JDBC driver " + driverClassName, e);
			LOG.warn("Please check your CLASSPATH.");
		} catch (final InstantiationException e) {
			LOG.warn("Unable to instantiate the JDBC driver " + driverClassName, e);
		} catch (final IllegalAccessException e) {
			LOG.warn("Not allowed to access the JDBC driver " + driverClassName, e);
		} catch (final Exception e) {
			LOG.warn("Unable to load the JDBC driver " + driverClassName, e);
		}
	}

	@Override
	public Connection getConnection() throws DBException {
		// One connection is opened lazily per context and reused for all later calls.
		if (connection == null) {
			Connection newConnection = null;
			try {
				newConnection = DriverManager.getConnection(url, props);
				configureConnection(newConnection);
				handleConnectionCount();
			} catch (final SQLException e) {
				ExceptionFormater.logException(LOG, e);
				throw new DBException(e);
			}
			// The field is assigned only after configuration and counting succeed, so a failed
			// attempt leaves it null and the next call tries again.
			connection = newConnection;
		}
		return connection;
	}
}
