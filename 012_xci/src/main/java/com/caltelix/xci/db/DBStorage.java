/*
 * Manages access to the XCI database through one lazily built DBStorage instance, chosen from the
 * administration settings: a container resource name, a local resource name, or an explicit
 * driver, URL and properties. The first call to getTransactionContext runs setup once on its own
 * context. Setup validates the connection, logs database info, sets binary comparison on Oracle
 * and upgrades the schema. After that, every call returns a fresh context that the caller owns.
 * The schema upgrade reads the stored version, falling back to the legacy TCI_INFO row and then to
 * the presence of a cmiDB table. It applies numbered migrations one by one up to 34, all in a
 * single transaction.
 */
package com.caltelix.xci.db;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.system.OracleDBAdapter;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Storage class for managing access to the XCI DB.
 * 
 */

public class DBStorage {

	/** Entry for DB version */
	private static final String XCI_DB_VERSION = "XCI_DB_VERSION";
	
	/** How long to wait for DB connection validation */
	private static final int DB_VALIDATION_TIMEOUT = 5000;
	
	private static final Logger LOG = LogManager.getLogger(DBStorage.class);
	
	public static final int FALSE = 0;
	
	/** DBStorage instance */
	private static DBStorage instance;	
	
	/** Resource persistence unit name */
	private String persistenceUnitName;		
	
	/** database driver class name */
	private String driverClassName;			
	
	/** JDBC URL */
	private String url;						
	
	/** JDBC connection properties */
	private Properties props = new Properties();	
	
	/**
	 * Constructor
	 * 
	 * @param persistenceUnitName
	 */
	private DBStorage(final String persistenceUnitName) {
		// With a resource name set, getNewTransactionContext tries a JNDI resource and falls back
		// to H2; the driver, URL and props fields stay unused.
		this.persistenceUnitName = persistenceUnitName;
	}
	
	/**
	 * Constructor
	 * 
	 * @param driverClassName
	 * @param url
	 * @param props
	 */
	private DBStorage(final String driverClassName, final String url, final Properties props) {
		// Leaves persistenceUnitName null, which makes getNewTransactionContext build a
		// ConnectionManagerTransactionContext from these three values.
		this.driverClassName = driverClassName;  
		this.url = url;
		this.props = props;
	}

	/**
	 * Checks the DB connection and performs checks to ensure
	 * that an appropriate DB schema exists.
	 * 
	 * @param s DBStorage instance
	 * @throws IOException 
	 * @throws XciException 
	 * 
	 */
	private static void setup(final DBStorage s) throws SQLException, IOException, XciException {
		// Setup works on a private context that try-with-resources closes; none of its state
		// reaches the contexts handed to callers.
		try (final CloseableTransactionContext ctx = s.getNewTransactionContext()) {
			// Stops setup before any schema work when the driver reports the connection as
			// unusable.
			if (!ctx.getConnection().isValid(DB_VALIDATION_TIMEOUT)) {
				throw new SQLException("DB connection validation failed");
			}
			SqlUtil.logDbInfo(ctx.getConnection(), LOG);
			// enable binary comparison (case sensitive and accent sensitive)
			if (ctx.getAdapter() instanceof OracleDBAdapter adapter) {
				// ALTER SESSION applies only to the current session, so this affects the setup
				// connection; the two log lines read the resulting values back.
				SqlUtil.executeSqlScript(ctx.getConnection(), "ALTER SESSION SET NLS_COMP = 'BINARY'");
				LOG.info("DB session parameter NLS_COMP: {}", adapter.getNlsCompSessionValue(ctx.getConnection()));
				LOG.info("DB session parameter NLS_SORT: {}", adapter.getNlsSortSessionValue(ctx.getConnection()));
			}
			
			// ensure DB schema
			s.upgradeSchema(ctx);
		}
	}
	
	/**
	 * Create the single DBStorage instance if required
	 * and return a new TransactionContext for exclusive usage
	 * by the caller.
	 * 
	 * @return New DBStorage instance
	 * @throws SQLException In case of issues with the DB
	 * @throws IOException In case of configuration issues
	 * @throws XciException If db schema migration fails
	 */
	public static CloseableTransactionContext getTransactionContext() throws SQLException, IOException, XciException {
		// The outer check skips locking once the instance exists. The inner check stops a thread
		// that waited on the lock from building a second instance.
		if (instance == null) {
			synchronized(DBStorage.class) {
				if (instance == null) {
					// Without database settings the default container resource "jdbc/xciDB" is
					// used, and getNewTransactionContext falls back to H2 when that lookup fails.
					final Administration.Database dbSettings = Settings.admin().getAdministration().getDatabase();
					DBStorage newInstance;
					if (dbSettings == null) {
						// use default container resource
						newInstance = new DBStorage("jdbc/xciDB");
					} else {
						if (dbSettings.isOverride()) {
							// use local settings
							Properties props = new Properties();
							// A null property list yields empty connection properties rather than
							// an error.
							List<Administration.Database.Property> propertyList = dbSettings.getProperty();
							if (propertyList != null) {
								for (Administration.Database.Property prop : propertyList) {
									// Properties.put replaces earlier values, so with duplicate
									// names the last entry in the list wins.
									props.put(prop.getName(), prop.getValue());
								}
							}
							newInstance = new DBStorage(dbSettings.getDriverClassName(), dbSettings.getUrl(), props);
						} else {
							// use local resource
							newInstance = new DBStorage(dbSettings.getPersistenceUnitName());
						}
					}
					// The instance is published only after setup succeeds, so a failed setup
					// leaves it null and the next call retries the whole initialisation.
					setup(newInstance);
					instance = newInstance;
				}
			}
		}
		// Each call, including the first, returns a new context that the caller must close.
		return instance.getNewTransactionContext();
	}

	/**
	 * Get a new TransactionContext for exclusive usage
	 * by the caller.
	 * 
	 * @return TransactionContext
	 * @throws IOException In case of issues with the Configuration
	 */
	private CloseableTransactionContext getNewTransactionContext() throws IOException {
		CloseableTransactionContext ctx;
		if (persistenceUnitName != null) {
			// try resource configuration
			try {
				// A NamingException from the lookup is treated as expected and swaps in the H2
				// context; other failures propagate.
				ctx = new ResourceTransactionContext(persistenceUnitName);
			} catch (NamingException e) {
				if (LOG.isDebugEnabled()) {
					LOG.trace("expected exception - DB configuration", e);
					LOG.trace("no valid resource configuration for '" + persistenceUnitName + "' - using xciDB");
				}
				// falling back to xciDB
				ctx = new H2TransactionContext();
			}
		} else {
			// use manually configured connection
			ctx = new ConnectionManagerTransactionContext(driverClassName, url, props);
		}
		return ctx;
	}

	/**
	 * Checks if the DB schema needs to be updated and performs
	 * any required migration.
	 * 
	 * @param ctx TransactionContext
	 * @throws SQLException
	 * @throws XciException
	 */
	private void upgradeSchema(final TransactionContext ctx) throws SQLException, XciException {
		// All version detection and migration steps run in one transaction, committed only after
		// the final version check passes.
		ctx.begin();
		try {
			final DBAdapter adapter = ctx.getAdapter();
	
			// create DB schema if needed
			int dbV = getDatabaseSchemaVersion(ctx);
			// A value of -1 means no version and no cmiDB table were found. Fresh tables are
			// created and the version jumps straight to 34, so every migration block below is
			// skipped.
			if (dbV < 0) {
				LOG.info("no tables found - creating new tables");
				adapter.doCreateTables();
				dbV = setDatabaseSchemaVersion(ctx, 34);
			}
			
			// if no index version has been set, we expect cmiDB tables here
			if (dbV == 0) {
				LOG.info("cmiDB tables found - adding tables to match xciDB1.1");
				adapter.doCreateTables();
				
				// Version 0 marks cmiDB tables without a version entry; the tables created above
				// bring it to level 1.
				dbV = 1;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}
			
			if (dbV == 1) {
				// validate new tables and migrate cmiDB data if needed
				if (SqlUtil.tableExists(ctx.getConnection(), "CMI_V6_PRODUCTS")) {
					// Data is copied from cmiDB only when CMI_V6_PRODUCTS exists and the exists
					// query on the product table returns no row or false in its first column.
					ResultSet existsResult = SqlUtil.getExistsPreparedStatement(
							ctx.getConnection(), adapter.getProduct().getTableName()).executeQuery();
					if (!existsResult.next() || !existsResult.getBoolean(1)) {
						LOG.info("tciDB1.1 tables found - migrating data from cmiDB");
						adapter.doMigrateToTciDB1();
					}
				}

				dbV = 2;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}
			
			// Each block tests the value written by the previous one, so one call walks the whole
			// chain. For example, a stored version of 30 runs the steps to 31, 32, 33 and 34 in
			// that order.
			if (dbV == 2) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.3");
				adapter.doMigrateToTciDB3();
				
				dbV = 3;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}
			
			if (dbV == 3) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.4");
				adapter.doMigrateToTciDB4();

				dbV = 4;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 4) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.5");
				adapter.doMigrateToTciDB5();

				dbV = 5;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 5) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.6");
				adapter.doMigrateToTciDB6();

				dbV = 6;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 6) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.7");
				adapter.doMigrateToTciDB7();
				
				dbV = 7;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 7) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.8");
				adapter.doMigrateToTciDB8();
				
				dbV = 8;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 8) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.9");
				adapter.doMigrateToTciDB9();
				
				dbV = 9;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 9) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.10");
				adapter.doMigrateToTciDB10();
				dbV = 10;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 10) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.11");
				adapter.doMigrateToTciDB11();
				dbV = 11;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 11) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.12");
				adapter.doMigrateToTciDB12();
				dbV = 12;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 12) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.13");
				adapter.doMigrateToTciDB13();
				dbV = 13;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 13) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.14");
				adapter.doMigrateToTciDB14();
				dbV = 14;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 14) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.15");
				adapter.doMigrateToTciDB15();
				dbV = 15;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 15) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.16");
				adapter.doMigrateToTciDB16();
				dbV = 16;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 16) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.17");
				adapter.doMigrateToTciDB17();
				dbV = 17;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 17) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.18");
				adapter.doMigrateToTciDB18();
				dbV = 18;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 18) {
				LOG.info("tciDB tables found - modifying tables to match tciDB1.19");
				adapter.doMigrateToTciDB19();
				dbV = 19;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 19) {
				LOG.info("tciDB tables found - modifying tables to match xciDB1.20");
				adapter.doMigrateToTciDB20();
				dbV = 20;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 20) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.21");
				adapter.doMigrateToTciDB21();
				dbV = 21;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 21) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.22");
				adapter.doMigrateToTciDB22();
				dbV = 22;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 22) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.23");
				adapter.doMigrateToTciDB23();
				dbV = 23;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 23) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.24");
				adapter.doMigrateToTciDB24();
				dbV = 24;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 24) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.25");
				adapter.doMigrateToTciDB25();
				dbV = 25;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 25) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.26");
				adapter.doMigrateToTciDB26();
				dbV = 26;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 26) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.27");
				adapter.doMigrateToTciDB27();
				dbV = 27;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 27) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.28");
				adapter.doMigrateToTciDB28();
				dbV = 28;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 28) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.29");
				adapter.doMigrateToTciDB29();
				dbV = 29;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 29) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.30");
				adapter.doMigrateToTciDB30();
				dbV = 30;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 30) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.31");
				adapter.doMigrateToTciDB31();
				dbV = 31;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 31) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.32");
				adapter.doMigrateToTciDB32();
				dbV = 32;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 32) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.33");
				adapter.doMigrateToTciDB33();
				dbV = 33;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			if (dbV == 33) {
				LOG.info("xciDB tables found - modifying tables to match xciDB1.34");
				adapter.doMigrateToTciDB34();
				dbV = 34;
				dbV = setDatabaseSchemaVersion(ctx, dbV);
			}

			// A stored version above 34, or any value no block matched, ends here, and the catch
			// below rolls the transaction back.
			if (dbV != 34) {
				throw new SQLException("incompatible DB schema version " + dbV 
						+ " detected - expected schema version 34"
						+ " - prepare the DB properly and retry");
			}
			
			LOG.info("tables found");
			ctx.commit();
		} catch (IOException e) {
			LOG.warn("accessing resource failed", e);
			// IOException is not declared by this method, so it is wrapped in an SQLException
			// after the rollback.
			ctx.rollback();
			throw new SQLException("could not create/upgrade DB schema", e);
		} catch (Throwable e) {
			// Rolls back on any other failure, including runtime DBException and Error, then
			// rethrows it unchanged. Java's precise rethrow keeps the declared exceptions valid.
			ctx.rollback();
			throw e;
		}
	}

	private int setDatabaseSchemaVersion(final TransactionContext ctx, final int v) throws SQLException {
		try {
			// A DBException from the current info table triggers the write to the legacy TCI_INFO
			// row instead.
			ctx.getAdapter().getInfo().put(XCI_DB_VERSION, Integer.toString(v));
		} catch (DBException e) {
			LOG.trace("set schema version failed", e);
			LOG.debug("trying old db version");
			try (Statement stmt = ctx.getConnection().createStatement()) {
				// v is an int, so the concatenated SQL contains only digits, with a leading minus
				// sign when v is negative.
				stmt.executeUpdate("UPDATE TCI_INFO SET VAL = '" + v + "' WHERE NAME='TCI_DB_VERSION'");
			}
		}
		// Returns v so callers can update and record the version in a single assignment.
		return v;
	}

	private int getDatabaseSchemaVersion(final TransactionContext ctx) throws XciException {
		int currentDBV = -1;
		
		// try to get current schema version of container db 
		try {
			// Only the first element of the lookup is examined; a null entry leaves the version at
			// -1.
			Info.InfoData infoData = ctx.getAdapter().getInfo().get(XCI_DB_VERSION)[0];
			if (infoData != null) {
				currentDBV = Integer.parseInt(infoData.value);
			}
		} catch (DBException e) {
			LOG.trace("querying schema version failed", e);
		}
		
		// try to get current schema version of the old TCI_INFO table
		if (currentDBV < 0) {
			// assume oldDB
			try (Statement stmt = ctx.getConnection().createStatement()) {
				// Any exception here, such as a missing TCI_INFO table, is traced and ignored,
				// leaving the version at -1.
				ResultSet res = stmt.executeQuery("SELECT VAL FROM TCI_INFO WHERE NAME='TCI_DB_VERSION'");
				if (res.next()) {
					String val = res.getString("VAL");
					if(!StringUtil.isNullOrEmpty(val)) {
						currentDBV = Integer.parseInt(val);
					}
				}
			} catch (Exception e) {
				LOG.trace("querying old schema version failed", e);
			}
		}
		
		// checking oldDB
		try {
			// A cmiDB table with no version anywhere yields 0, which sends upgradeSchema down the
			// cmiDB migration path.
			if (currentDBV < 0 && SqlUtil.tableExists(ctx.getConnection(), "CMI_XCI_NAMED_STRUCTURES")) {
				currentDBV = 0;
			}
		} catch (SQLException e) {
			LOG.trace("querying schema version failed", e);
		}
		
		// The result is -1 for an empty database, 0 for cmiDB, or the stored version number.
		return currentDBV;
	}
	
}
