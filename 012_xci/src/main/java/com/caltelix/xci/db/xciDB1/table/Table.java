package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Abstract base of a table. Defines abstract methods to be overridden.
 * 
 * @param <T>
 *            {@link TableData} implementor matching this table
 * @param <P>
 *            Parameter holder class, referencing one or more columns
 */
abstract public interface Table<T extends Table.TableData<?>, P> {

	/**
	 * Objects of this interface are returned by table accessing methods and represent data objects. <br>
	 * Each implementing class should be an inner class matching its ...Table class.
	 * 
	 * @param <TD>
	 *            The table the implementing class matches. In class FooTable the TableData class should specify
	 *            "implements TableData<FooTable>".
	 */
	interface TableData<TD extends Table<?, ?>> {

		/**
		 * @param a DBAdapter implementor
		 * @return A table declared by TD to be part of this database
		 */
		TD getTable(DBAdapter a);

		/**
		 * Returns the values in an ordering that matches the result of {@link Table#getColumnNames()}
		 * 
		 * @return The values in an ordering that matches the result of {@link Table#getColumnNames()}
		 */
		Object[] getValues();
	}

	/**
	 * Return the table name in this database
	 * 
	 * @return The table name.
	 */
	String getTableName();

	/**
	 * Return the table's columns that were filled with values by this implementation Objects
	 * 
	 * @return The columns in an arbitrary, fixed order
	 */
	String[] getColumnNames();

	/**
	 * Construct a data object from a query result.
	 * 
	 * @param rs The query result
	 * @return A new data object filled from the queryResult
	 * @throws SQLException
	 */
	T getDataObject(ResultSet rs) throws SQLException;

	/**
	 * Construct data objects from a query result.
	 *
	 * @param rs The query result
	 * @return New data objects filled from the queryResult
	 * @throws SQLException
	 */
	T[] getDataObjects(ResultSet rs) throws SQLException;

	/**
	 * Inserts data objects into this table.
	 * 
	 * @param dataObjects
	 *            data objects to persist
	 */
	void persist(T... dataObjects) throws DBException;

	/**
	 * Select from this table.
	 * 
	 * @param parameterHolder
	 *            Arbitrarily complex parameters to filter the statement's where-clause.
	 * @return data objects
	 */
	T[] get(P... parameterHolder);
}
