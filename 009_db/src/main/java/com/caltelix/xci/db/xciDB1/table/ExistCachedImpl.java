package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements the caching functionality of the Exist table.
 * It provides an in-memory cache to avoid repeated DB writes.
 * <br>
 * <br>
 * The functionality is determined by the implemented {@link CachedTable} interface and works like this: <br>
 * <br>
 * <ul>
 *   <li>clear the cache whenever the job starts</li>
 *   <li>use the calls to {@link ExistCachedImpl#storeExistence(String, Boolean, Boolean, Owner, Owner)} to store intermediate data in memory</li>
 *   <li>when the job is finished the job calls {@link ExistCachedImpl#write()}. The cached data is stored in the database</li>
 *   <li>The job should assure that ExistCachedImpl.write is also called when the job aborted. (For example with a try/finally <br>
 *   block in the job.)</li>
 * </ul>
 *
 * @see com.caltelix.xci.db.xciDB1.DBAdapter XCI database interface
 */
public class ExistCachedImpl implements Exist, CachedTable
{
	private static final Logger LOG = LogManager.getLogger(ExistCachedImpl.class);
	private final Exist wrappedExistTable;
	/**
	 * Keyed by XID, so a second storeExistence call for the same XID replaces the first one;
	 * fields that are null keep the value of the earlier entry. The map keeps insertion
	 * order, so write persists in the order of the calls.
	 */
	private final Map<String, ExistData> cachedExistData = new LinkedHashMap<>();

	public ExistCachedImpl(Exist wrappedExistTable)
	{
		this.wrappedExistTable = wrappedExistTable;
	}

	@Override
	public List<String> getV6OwnedXids()
	{
		String taskName = "ExistCachedImpl.getV6OwnedXids";
		Tasklogger.startFunction(taskName);
		try
		{
			//Combine the database result with the cached entries that are not yet written.
			Set<String> v6XidsMerged = new LinkedHashSet<>(wrappedExistTable.getV6OwnedXids());
			if (!cachedExistData.isEmpty())
			{
				Set<String> xidsFromCache = new LinkedHashSet<>();
				for (ExistData existData : cachedExistData.values())
				{
					// Only a cache entry with v6Exist set to true adds an XID. An entry with false
					// or null does not take out an XID that the database already returns.
					if (existData.v6Exist != null && existData.v6Exist)
					{
						xidsFromCache.add(existData.v6XID);
					}
				}

				if (LOG.isDebugEnabled() && !xidsFromCache.isEmpty())
				{
					LOG.debug("""
							{v6 owned xids retrieved with cached exist table:
								cache: {}
								database: {}""",
							String.join(", ", xidsFromCache),
							String.join(", ", v6XidsMerged)
					);
				}
				v6XidsMerged.addAll(xidsFromCache);
			}
			return v6XidsMerged.stream().toList();
		}
		finally
		{
			Tasklogger.endFunction(taskName);
		}
	}

	@Override
	public void storeExistence(String v6XID, Boolean pdmExist, Boolean v6Exist, Owner owner, Owner v6Orig) throws DBException
	{
		String taskName = "ExistCachedImpl.storeExistence";
		Tasklogger.startFunction(taskName);
		try
		{
			//Add the data to the cache
			ExistData cached = new ExistData(v6XID);
			ExistData previous = cachedExistData.get(v6XID);
			cached.pdmExist = pdmExist != null || previous == null ? pdmExist : previous.pdmExist;
			cached.v6Exist = v6Exist != null || previous == null ? v6Exist : previous.v6Exist;
			cached.owner = owner != null || previous == null ? owner : previous.owner;
			cached.orig = v6Orig != null || previous == null ? v6Orig : previous.orig;
			// Nothing reaches the database until write is called; if write is never called, the
			// stored data is lost.
			cachedExistData.put(v6XID, cached);
			LOG.debug("cached exist table entry: {}", cached);
		}
		finally
		{
			Tasklogger.endFunction(taskName);
		}
	}

	@Override
	public void write()
	{
		String taskName = "ExistCachedImpl.write";
		Tasklogger.startFunction(taskName);
		try
		{
			//Store Exist entries of the cache in the XCI database, then clear the cache.
			for (ExistData existData : cachedExistData.values())
			{
				// If persist throws, the cache is not cleared, so a later write persists all
				// entries again, including the ones that were already stored.
				wrappedExistTable.persist(existData);
				LOG.debug("stored cached exist table entry: {}", existData);
			}
			cachedExistData.clear();
			LOG.debug("cleared cached exist table");
		}
		finally
		{
			Tasklogger.endFunction(taskName);
		}
	}

	@Override
	public void clear()
	{
		String taskName = "ExistCachedImpl.clear";
		Tasklogger.startFunction(taskName);
		try
		{
			//Restart with empty caches
			cachedExistData.clear();
			LOG.debug("cleared exist table cache");
		}
		finally
		{
			Tasklogger.endFunction(taskName);
		}
	}

	/**
	 * Writes only go through storeExistence and write, so the cache stays the single path to the
	 * database.
	 */
	@Override
	public void persist(ExistData... entries) throws DBException
	{
		throw new UnsupportedOperationException("Query not supported by cached Exist table!");
	}

	@Override
	public ExistData[] get(String... keys) throws DBException
	{
		throw new UnsupportedOperationException("Query not supported by cached Exist table!");
	}

	@Override
	public String getSelectV6OwnedStatement()
	{
		throw new UnsupportedOperationException("Query not supported by cached Exist table!");
	}

	@Override
	public void updateGeneratedXID(String subscriptionNameData, String v6XID)
	{
		throw new UnsupportedOperationException("Query not supported by cached Exist table!");
	}

	@Override
	public void remove(String v6XID)
	{
		throw new UnsupportedOperationException("Query not supported by cached Exist table!");
	}

	@Override
	public String getTableName()
	{
		return wrappedExistTable.getTableName();
	}

	@Override
	public String[] getColumnNames()
	{
		return wrappedExistTable.getColumnNames();
	}

	@Override
	public ExistData getDataObject(ResultSet resultEntry) throws SQLException
	{
		return wrappedExistTable.getDataObject(resultEntry);
	}

	@Override
	public ExistData[] getDataObjects(ResultSet resultSet) throws SQLException
	{
		return wrappedExistTable.getDataObjects(resultSet);
	}
}
