/*
 * Wraps a JDBC DataSource, given directly or looked up through JNDI under java:comp/env, so that
 * each context holds at most one connection and controls its transactions by hand. getConnection
 * opens that connection lazily, sets auto-commit from the transaction flag and updates class-wide
 * usage counters. On the first open by any instance it also records a pool size. begin switches
 * the connection to manual commit, and commit or rollback end the transaction and turn auto-commit
 * back on. close rolls back any open transaction and releases the connection, while getAdapter
 * picks and caches a database-specific adapter from the product name the connection reports.
 */
package com.caltelix.xci.db;

import com.caltelix.xci.db.system.DerbyDBAdapter;
import com.caltelix.xci.db.system.H2DBAdapter;
import com.caltelix.xci.db.system.MSSQLServerDBAdapter;
import com.caltelix.xci.db.system.OracleDBAdapter;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResourceTransactionContext implements CloseableTransactionContext
  {
  private static final Logger LOG = LogManager.getLogger (ResourceTransactionContext.class);

  private static final String ENV_CONTEXT_NAME = "java:comp/env";

  private final DataSource dataSource;
  /**
   * True from begin until commit or rollback finishes; configureConnection derives the auto-commit
   * setting from it.
   */
  private boolean inTransaction; 

  protected DBAdapter dbAdapter;
  /**
   * Kept open and returned by every getConnection call until close sets it back to null.
   */
  protected Connection connection;

  // counter for tracking the pooling of connections
  private static int usedConnectionCount = 0;
  /**
   * High-water mark of usedConnectionCount across all instances, raised only in
   * handleConnectionCount.
   */
  private static int maxUsedConnectionCount = 0;
  /**
   * Shared by all instances: null until the first connection is opened, then "-1" unless the data
   * source class declares a readable maxActive field.
   */
  protected static String maxActive = null;

  public ResourceTransactionContext(final DataSource theSource) 
    {
    if (LOG.isTraceEnabled())
    LOG.trace("Init context [" + this + "]");

    this.dataSource = theSource;
    }

  public ResourceTransactionContext(final String theResourceName) throws NamingException
    {
    if (LOG.isTraceEnabled())
      LOG.trace("looking up 'java:comp/env/" + theResourceName + "' in JNI context [" + this + "]");

    final Context initContext = new InitialContext();  
    // Two lookups, first the environment context and then the resource inside it; a missing name
    // surfaces as NamingException.
    this.dataSource = (DataSource) ((Context) initContext.lookup (ENV_CONTEXT_NAME)).lookup (theResourceName);  

    if (LOG.isDebugEnabled())
      LOG.debug("DB connection configured from resource '" + theResourceName + "'");
    }

  @Override
  public Connection getConnection() throws DBException
    {
    // Lazy: later calls return the held connection without reopening it or counting it again.
    if (connection == null)
      {
      try 
        {
        connection = dataSource.getConnection();
        configureConnection(connection);
        handleConnectionCount();
        
        if (maxActive == null)
          {
          maxActive = "-1";

          if(dataSource != null)
            {
            // read the pool size from the data source implementation, if it has such a field
            try
              {
              // getDeclaredField sees only fields declared on the concrete class, not inherited
              // ones; any failure here is swallowed and leaves "-1".
              Field f = dataSource.getClass().getDeclaredField("maxActive");
              if (f != null)
                {
                f.setAccessible(true);
                maxActive = f.get(dataSource).toString();
                }
              }
            catch (Exception ignore)
              {
              }
            }
          }
        } 
      catch (SQLException e) 
        {
        throw new DBException(e);
        }
      } 
    
    return connection; 
    }

  protected Connection configureConnection(final Connection theConnection) throws SQLException
    {
    // Example: before begin the flag is false, so autoCommit is true and each statement commits by
    // itself.
    final boolean autoCommit = !inTransaction;
    if (theConnection.getAutoCommit() != autoCommit) 
    theConnection.setAutoCommit (autoCommit);
    return theConnection;
    }

  @Override
  public DBAdapter getAdapter() throws DBException
    {
    if (dbAdapter == null)
      {
      try 
        {
        final Dictionary dbDic = new Dictionary();
        DBAdapter dbAdapter;
        // May open the connection as a side effect, since it goes through getConnection.
        final String prodName = getConnection().getMetaData().getDatabaseProductName();
        // Product names are matched exactly; any other name ends in a DBException that wraps the
        // SQLException.
        if ("Oracle".equals(prodName))
          dbAdapter = new OracleDBAdapter(this, dbDic);
        else if ("Apache Derby".equals(prodName))
          dbAdapter = new DerbyDBAdapter(this, dbDic);
        else if ("H2".equals(prodName))
          dbAdapter = new H2DBAdapter(this, dbDic);
        else if ("Microsoft SQL Server".equals(prodName))
          dbAdapter = new MSSQLServerDBAdapter(this, dbDic);
        else
          throw new SQLException("no suitable DBAdapter found for configured database: " + prodName);
        if (LOG.isDebugEnabled())
          LOG.debug("using DBAdapter '" + dbAdapter.getClass().getSimpleName() + "'");
        // The field is set only after a match, so a failed call leaves it null and the next call
        // tries again.
        this.dbAdapter = dbAdapter;
        } 
      catch (SQLException e) 
        {
        throw new DBException(e);
        }
      }
    
    return dbAdapter;
    }

  @Override
  public boolean isInTx() 
    {
    return inTransaction; 
    }

  @Override
  public void begin() throws SQLException 
    {
    // Not reentrant: a second begin before commit or rollback fails.
    if (inTransaction) 
      throw new SQLException("Transaction already started.");
    
    // Works even if no connection is open yet; it is opened with auto-commit on and then switched
    // off here.
    connection = getConnection();
    connection.setAutoCommit (false);
    inTransaction = true;

    if (LOG.isTraceEnabled())
      LOG.trace("Transaction started [" + this + "]");
    }

  @Override
  public void commit() throws SQLException
    {
    if (!inTransaction) 
      throw new SQLException("transaction not started");

    try 
      {
      // If auto-commit was already back on, nothing is committed, but the transaction still counts
      // as ended.
      if (!connection.getAutoCommit()) 
        {
        connection.commit();
        connection.setAutoCommit (true);
        }
      } 
    catch (SQLException e)
      {
      // A failed commit is rolled back and auto-commit is turned back on for later statements.
      try
        {
        connection.rollback();
        connection.setAutoCommit (true);
        }
      catch (SQLException e2)
        {
        e.addSuppressed(e2);
        }
      throw e;
      }
    finally 
      {
      // Cleared even when the commit fails, so the caller can begin a new transaction.
      inTransaction = false;
      }

    if (LOG.isTraceEnabled())
      LOG.trace("Transaction committed [" + this + "]");
    }

  @Override
  public void rollback() throws SQLException
    {
    if (!inTransaction)
      throw new SQLException ("transaction not started");

    try 
      {
      // Rollback turns auto-commit back on, so a later getConnection() reuses the same connection
      // with each statement committing by itself.
      connection.rollback();
      connection.setAutoCommit (true);
      } 
    finally 
      {
      // As in commit, the flag is cleared even if the rollback throws.
      inTransaction = false;
      }

    if (LOG.isTraceEnabled())
      LOG.trace("Transaction rollbacked [" + this + "]");
    }

  @Override
  public void rollbackSilent() 
    {
    try 
      {
      // Failures, including "transaction not started", are only logged.
      rollback();
      } 
    catch (SQLException e) 
      {
      LOG.error("failed to roll back", e);
      }
    }

  @Override
  public void close() 
    {
    try {
      if (inTransaction) 
        {
        // Uncommitted work is discarded before the connection is closed.
        rollbackSilent();
        } 
      if (connection != null) 
        {
        connection.close();
        synchronized(ResourceTransactionContext.class)
          {
          // Decremented only when this context actually held a connection.
          usedConnectionCount--;
          }
        LOG.debug("usedConnectionCount [" + usedConnectionCount + "]");
        }
    }
    catch (Throwable t) 
      {
      LOG.trace("failed to close DB connection", t);
      } finally {
      // Always cleared, so a later getConnection opens and counts a fresh connection.
      connection = null;
    }
    
    if (LOG.isTraceEnabled()) LOG.trace("Transaction context closed [" + this + "]");
    }
  
  @Override
  public void close(final ResultSet resultSet) 
    {
    try 
      {
      // Any failure, including a null argument, is caught and logged only at trace level.
      resultSet.close();
      }
    catch (Throwable t) 
      {
      LOG.trace("failed to close result set", t);
      }
    }
  
  @Override
  public void close(final Statement statement) 
    {
    try 
      {
      statement.close();
      }
    catch (Throwable t) 
      {
      LOG.trace("failed to close statement", t);
      }
    }

  // properties used for connection pooling and tracking and debugging
  
  public static int getUsedConnectionCount()
    {
    synchronized (ResourceTransactionContext.class)
      {
      // Uses the same class lock as the increment and decrement, so reads see their updates.
      return usedConnectionCount;
      }
    }

  public static int getMaxUsedConnectionCount()
    {
    synchronized (ResourceTransactionContext.class)
      {
      return maxUsedConnectionCount;
      }
    }

  public static String getMaxActive()
    {
    // Returns null until some instance has opened a connection.
    return maxActive;
    }

  protected void handleConnectionCount()
    {
    // pooling statistics
    
    synchronized (ResourceTransactionContext.class)
      {
      // Example: three contexts open (3), one closes (2), another opens (3); the maximum stays 3.
      usedConnectionCount++;
      if (maxUsedConnectionCount < usedConnectionCount)
        maxUsedConnectionCount = usedConnectionCount;
      }

    LOG.debug("usedConnectionCount [" + usedConnectionCount + "]");
    }

  }
