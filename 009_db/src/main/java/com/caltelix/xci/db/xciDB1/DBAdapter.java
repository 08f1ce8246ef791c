/*
 * Declares what a database backend offers: a JDBC connection, SQL text builders for creating each
 * table, database-specific datatype names and boolean literals, numbered schema migration steps,
 * generic queries that return arrays of table data, and one accessor per table. CachedDBAdapter
 * implements it by wrapping another implementation, reusing that one's connection and dictionary
 * and caching seven of its tables.
 */
package com.caltelix.xci.db.xciDB1;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Fastener;
import com.caltelix.xci.db.xciDB1.table.FastenerInstance;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.NamedStructure;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.OperationRelated;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.db.xciDB1.table.Table;
import com.caltelix.xci.exceptions.XciException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public interface DBAdapter {

	/**
	 * Interface fields are implicitly public static final, so this prefix is a compile-time
	 * constant shared by every implementation and readable without an instance.
	 */
	String TABLENAME_PREFIX = "XCI_";


	/**
	 * Declared to throw the checked SQLException, so every caller going through this interface
	 * must handle it even when a particular implementation never throws.
	 */
	Connection getConnection() throws SQLException;
	
	
	// DDL ---------------------------------------------------------------------
	// Create table operations

	void doCreateTables() throws SQLException;

	/**
	 * Each builder returns its statement as a String and, unlike doCreateTables, declares no
	 * checked exception.
	 */
	String buildCreateDocumentTableStatement();

	String buildCreateDocumentInstanceTableStatement();

	String buildCreateExistTableStatement();

	String buildCreateFastenerTableStatement();

	String buildCreateFastenerInstanceTableStatement();

	String buildCreateFolderTableStatement();

	String buildCreateInfoTableStatement();

	String buildCreateJobTableStatement();

	String buildCreateOperationTableStatement();

	String buildCreateOperationRelatedTableStatement();

	String buildCreateParameterTableStatement();

	String buildCreateProcessTableStatement();
	
	String buildCreateProductTableStatement();

	String buildCreateProductInstanceTableStatement();

	
	// Column specific SQL datatypes --------------------------------------------

	/**
	 * Database specific names of the column data types, also used for table names
	 */
	Dictionary getDictionary();

	/**
	 * Each datatype and boolean-literal getter returns a String and declares no checked exception,
	 * so an implementation that cannot answer, such as CachedDBAdapter, can signal that only with
	 * an unchecked exception.
	 */
	String getDatatypeBigint();

	String getDatatypeBoolean();

	String getBooleanFalseValue();

	String getBooleanTrueValue();

	String getDatatypeShort();

	String getDatatypeTimestamp();

	String getDatatypeVarchar50Latin1WithConstraints();

	String getDatatypeVarchar64Latin1WithConstraints();

	String getDatatypeVarchar80Latin1WithConstraints();

	String getDatatypeVarchar256Latin1WithConstraints();

	String getDatatypeVarchar16UnicodeWithConstraints();

	String getDatatypeVarchar256UnicodeWithConstraints();

	String getDatatypeVarchar1024UnicodeWithConstraints();

	String getDatatypeVarchar2048UnicodeWithConstraints();


	// Migrate table operations

	void doMigrateToTciDB1() throws SQLException, IOException;
	/**
	 * The numbering runs 1, then 3 through 34, and the checked exceptions differ from step to
	 * step: step 1 also declares IOException, steps 3, 13, 15, 18, 19, 26 and 34 declare only
	 * SQLException, and the rest add XciException, so a caller running the steps in sequence must
	 * handle all three.
	 */
	void doMigrateToTciDB3() throws SQLException;
	void doMigrateToTciDB4() throws SQLException, XciException;
	void doMigrateToTciDB5() throws SQLException, XciException;
	void doMigrateToTciDB6() throws SQLException, XciException;
	void doMigrateToTciDB7() throws SQLException, XciException;
	void doMigrateToTciDB8() throws SQLException, XciException;
	void doMigrateToTciDB9() throws SQLException, XciException;
	void doMigrateToTciDB10() throws SQLException, XciException;
	void doMigrateToTciDB11() throws SQLException, XciException;
	void doMigrateToTciDB12() throws SQLException, XciException;
	void doMigrateToTciDB13() throws SQLException;
	void doMigrateToTciDB14() throws SQLException, XciException;
	void doMigrateToTciDB15() throws SQLException;
	void doMigrateToTciDB16() throws SQLException, XciException;
	void doMigrateToTciDB17() throws SQLException, XciException;
	void doMigrateToTciDB18() throws SQLException;
	void doMigrateToTciDB19() throws SQLException;
	void doMigrateToTciDB20() throws SQLException, XciException;
	void doMigrateToTciDB21() throws SQLException, XciException;
	void doMigrateToTciDB22() throws SQLException, XciException;
	void doMigrateToTciDB23() throws SQLException, XciException;
	void doMigrateToTciDB24() throws SQLException, XciException;
	void doMigrateToTciDB25() throws SQLException, XciException;
	void doMigrateToTciDB26() throws SQLException;
	void doMigrateToTciDB27() throws SQLException, XciException;
	void doMigrateToTciDB28() throws SQLException, XciException;
	void doMigrateToTciDB29() throws SQLException, XciException;
	void doMigrateToTciDB30() throws SQLException, XciException;
	void doMigrateToTciDB31() throws SQLException, XciException;
	void doMigrateToTciDB32() throws SQLException, XciException;
	void doMigrateToTciDB33() throws SQLException, XciException;
	void doMigrateToTciDB34() throws SQLException;


	// DQL ---------------------------------------------------------------------

	<T extends Table.TableData<?>> T[] query(
			Table<T,?> table,
			String[] keys,
			Object[] values,
			Integer limit);

	<T extends Table.TableData<?>> T[] query(
			Table<T,?> table,
			SqlUtil.WhereClause[] whereClause,
			Integer limit);
	
	<T extends Table.TableData<?>> T[][] query(
			T[] tableTypes,
			Integer limit);


	// Tables ------------------------------------------------------------------
	
	Folder getFolder();

	/**
	 * Each table getter returns a typed table object; CachedDBAdapter answers seven of them from
	 * its caches and throws for the rest.
	 */
	Document getDocument();

	DocumentInstance getDocumentInstance();

	Exist getExist();

	Info getInfo();

	Operation getOperation();

	OperationRelated getOperationRelated();

	Product getProduct();

	ProductInstance getProductInstance();

	/**
	 * CachedDBAdapter builds its fastener cache from this getter and overrides it to return that
	 * cache.
	 */
	Fastener getV6Fastener();

	FastenerInstance getFastenerInstance();

	ProcessInfo getProcessInfo();
	
	Job getJob();
	
	Parameter getParameter();

	/**
	 * CachedDBAdapter throws for this getter, like the folder, info, operation, process, job and
	 * parameter getters.
	 */
	NamedStructure getNamedStructure();
	
	// Specials ----------------------------------------------------------------

	String buildSelectTopResultsQuery(String tableName, int limit);
	
}
