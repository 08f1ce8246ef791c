package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Act as a cache. <br>
 * Stores flags to optimize v6 changes compare
 */
public interface Exist extends Table<Exist.ExistData, String>
{
	String TABLENAME_EXIST = "XCI_V6_EXIST";
	/**
	 * Key column; there is one row per XID.
	 */
	String COLUMN_V6_XID = "V6_XID"; // key
	String COLUMN_V6_EXIST = "V6_EXIST"; // faster lookup if the v6 item exists (delete not necessary)
	String COLUMN_PDM_EXIST = "PDM_EXIST"; // faster lookup if the pdm item exists
	String COLUMN_OWNER = "OWNER"; // add the xci owner to this
	String COLUMN_ORIG = "ORIG";

	@Override
	String getTableName();

	@Override
	String[] getColumnNames();

	@Override
	ExistData getDataObject(ResultSet resultEntry) throws SQLException;

	@Override
	ExistData[] getDataObjects(ResultSet resultSet) throws SQLException;

	@Override
	void persist(ExistData... entries) throws DBException;

	@Override
	ExistData[] get(String... keys) throws DBException;

	/**
	 * Insert or update db table entry (all fields)
	 *
	 * @param pdmExist ignored if null
	 * @param v6Exist ignored if null
	 * @param owner ignored if null
	 * @param v6Orig ignored if null
	 */
	void storeExistence(String v6XID, Boolean pdmExist, Boolean v6Exist, Owner owner, Owner v6Orig)
		throws DBException;

	String getSelectV6OwnedStatement();

	void updateGeneratedXID(String subscriptionNameData, String v6XID);

	List<String> getV6OwnedXids();

	/**
	 * Deletes the row of the XID
	 */
	void remove(String v6XID);

	/**
	 * owners
	 */
	enum Owner
	{
		/**
		 * The numbers are what is stored in the database and what valueOf maps back from, so
		 * changing them breaks rows that are already stored.
		 */
		UNKNOWN(-1), PDM(0), TDX(1);

		private static final Owner[] VALUES = values();
		private final Integer val;

		Owner(Integer value)
		{
			this.val = value;
		}

		public Integer getValue()
		{
			return val;
		}

		/**
		 * Looks an owner up by stored number, for example 1 gives TDX. A number with no match
		 * throws IllegalArgumentException instead of returning UNKNOWN.
		 */
		public static Owner valueOf(short val)
		{
			for (Owner o : VALUES)
				if (o.getValue() == val)
					return o;
			throw new IllegalArgumentException("unknown value (" + val + ") for Owner enum");
		}
	}

	@SuppressWarnings("java:S1658")
	class ExistData implements TableData<Exist>
	{
		public String v6XID;
		public Boolean v6Exist;
		public Boolean pdmExist;
		public Owner owner;
		public Owner orig;

		public ExistData(String v6XID)
		{
			this.v6XID = v6XID;
		}

		/**
		 * Copy constructor
		 */
		public ExistData(ExistData other)
		{
			this.v6XID = other.v6XID;
			this.v6Exist = other.v6Exist;
			this.pdmExist = other.pdmExist;
			this.owner = other.owner;
			this.orig = other.orig;
		}

		@Override
		public Exist getTable(DBAdapter adapter)
		{
			return adapter.getExist();
		}

		@Override
		public Object[] getValues()
		{
			// Order is key, v6Exist, pdmExist, owner, orig; it is not the same as the order of the
			// column constants.
			return new Object[]{v6XID, v6Exist, pdmExist, owner, orig};
		}

		@Override
		public String toString()
		{
			return TABLENAME_EXIST + " " + ArrayUtil.toString(getValues());
		}
	}
}
