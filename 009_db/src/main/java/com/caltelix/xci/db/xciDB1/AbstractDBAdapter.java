/*
 * Builds and evolves the relational schema of the xci store and runs generic selects for its table
 * objects. Column data types come from a Dictionary: setDictionary fills derived entries, the
 * getDatatype* methods read them, and the buildCreate*TableStatement methods join them into CREATE
 * TABLE text. doCreateTables and several migration steps run that text through SqlUtil on the
 * connection of the TransactionContext. The doMigrateToTciDBn steps change the schema one version
 * at a time, and most of them check for a column or table first and log a warning instead of
 * failing when the change is already there. Table objects are created on first request and cached
 * in fields, and the query methods hand their ResultSets to those objects, which turn rows into
 * data objects.
 */
package com.caltelix.xci.db.xciDB1;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentImpl;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.DocumentInstanceImpl;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.ExistImpl;
import com.caltelix.xci.db.xciDB1.table.Fastener;
import com.caltelix.xci.db.xciDB1.table.FastenerImpl;
import com.caltelix.xci.db.xciDB1.table.FastenerInstance;
import com.caltelix.xci.db.xciDB1.table.FastenerInstanceImpl;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.db.xciDB1.table.FolderImpl;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.db.xciDB1.table.InfoImpl;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.JobImpl;
import com.caltelix.xci.db.xciDB1.table.NamedStructure;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.OperationImpl;
import com.caltelix.xci.db.xciDB1.table.OperationRelated;
import com.caltelix.xci.db.xciDB1.table.OperationRelatedImpl;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.ParameterImpl;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.db.xciDB1.table.ProcessInfoImpl;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductImpl;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.db.xciDB1.table.ProductInstanceImpl;
import com.caltelix.xci.db.xciDB1.table.Table;
import com.caltelix.xci.db.xciDB1.table.Table.TableData;
import com.caltelix.xci.exceptions.XciException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base adapter for the xci database. It owns the lazily created table objects, runs generic
 * selects through SqlUtil, and holds the schema migration steps. The create statements are built
 * from the column data types of the dictionary, whose entries subclasses adapt to their database.
 */
public abstract class AbstractDBAdapter implements DBAdapter {
	/**
	 * Shared by the migration skip warnings, the debug lines of table creation and the trace lines
	 * of the query methods.
	 */
	private static final Logger LOG = LogManager.getLogger(AbstractDBAdapter.class);

	/**
	 * Source of the connection for every statement in this class; each use calls getConnection on
	 * it again instead of keeping a Connection in a field, and migration step 20 also reaches an
	 * adapter through it to edit the info table.
	 */
	protected TransactionContext ctx;
	/**
	 * Database specific names of the column data types
	 */
	protected Dictionary dictionary;
	/**
	 * Each of these table fields stays null until its getter first runs, which then builds the
	 * object with this adapter and keeps it for later calls; getDocumentInstance fills
	 * datasetInstance and getProductInstance fills instance.
	 */
	private Folder folder;
	private Document document;
	private DocumentInstance datasetInstance;
	private Exist exist;
	private Info info;
	private Operation operation;
	private OperationRelated operationRelated;
	private Product product;
	private ProductInstance instance;
	private Fastener fastener;
	private FastenerInstance fastenerInstance;
	private ProcessInfo process;
	private Job job;
	private Parameter parameter;
	/**
	 * Unlike the other fields, this one holds a concrete NamedStructure, which supplies its own
	 * table name and create statement to doCreateTables and step 34 instead of a buildCreate
	 * method here.
	 */
	private NamedStructure namedStructure;

	/**
	 * Leaves dictionary null, so setDictionary must be called before any getDatatype*, getBoolean*
	 * or buildCreate* method, since each of them calls dictionary.get.
	 */
	public AbstractDBAdapter(TransactionContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Constructor
	 * @param ctx the transaction context providing the connection
	 * @param dictionary the dictionary of database specific datatypes
	 */
	public AbstractDBAdapter(TransactionContext ctx, Dictionary dictionary) {
		this(ctx);
		// This goes through setDictionary so the derived "_!_DATATYPE_" entries exist before any
		// create statement reads them.
		this.setDictionary(dictionary);
	}

	@Override
	public Dictionary getDictionary() {
		// Returns the same object that setDictionary received and changed, so callers see the
		// derived entries added there.
		return this.dictionary;
	}

	/**
	 * Sets up individual elements of the dictionary by appending or replacing values
	 * @param dictionary raw dictionary set up by the adapter
	 */
	public void setDictionary(Dictionary dictionary) {
		// The dictionary is changed in place, so the caller's object gains these entries as well.
		this.dictionary = dictionary;

		// Some entries copy the database-specific spelling of a raw type ("NUMBER", "NUMBER(5)",
		// "NUMBER(1)"), so subclasses put those before calling this method.
		dictionary.put(Dictionary.DATATYPE_INDEX, dictionary.get(Dictionary.DATATYPE_NUMBER));
		// From here on the entries are literal VARCHAR lengths, not copies of raw types, so they
		// do not depend on what the subclass stored for those keys beforehand.
		dictionary.put(Dictionary.DATATYPE_PDM_TYPE, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_PDM_ID, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_PDM_OBID, "VARCHAR(64)");
		dictionary.put(Dictionary.DATATYPE_PDM_REV_ID, "VARCHAR(16)");
		// getDatatypeVarchar256UnicodeWithConstraints reads this key, so changing this length
		// changes every column built with that getter, such as V6_EXTERNAL_ID and PDM_PART_ID.
		dictionary.put(Dictionary.DATATYPE_V6_ID, "VARCHAR(256)");
		// getDatatypeVarchar64Latin1WithConstraints reads this key, so this VARCHAR(64) becomes
		// the type of every V6_XID and V6_RELATION_XID primary key and of the OBID columns.
		dictionary.put(Dictionary.DATATYPE_V6_XID, "VARCHAR(64)");
		dictionary.put(Dictionary.DATATYPE_V6_TYPE, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_V6_FAMILY_XID, "VARCHAR(32)");
		// Copies the raw SHORT spelling, so the subclass must have stored DATATYPE_SHORT before
		// this call.
		dictionary.put(Dictionary.DATATYPE_V6_FAMILY_INDEX, dictionary.get(Dictionary.DATATYPE_SHORT));
		// getDatatypeVarchar16UnicodeWithConstraints reads this key, which makes VARCHAR(16) the
		// type of all revision name and revision id columns.
		dictionary.put(Dictionary.DATATYPE_V6_REVISION_NAME, "VARCHAR(16)");
		// Copies the raw BOOL spelling, which therefore has to be in the dictionary before this
		// call.
		dictionary.put(Dictionary.DATATYPE_V6_OWNED, dictionary.get(Dictionary.DATATYPE_BOOL));
		dictionary.put(Dictionary.DATATYPE_NAME, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_FILE_NAME, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_VALUE, "VARCHAR(2048)");
		dictionary.put(Dictionary.DATATYPE_ENTRY_POINT, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_CONTEXT, "VARCHAR(2048)");
		// The 2048, 1024, 256 and 50 entries are read by the getters of the same size below; for
		// example, getDatatypeVarchar1024UnicodeWithConstraints returns VARCHAR(1024) after this
		// method.
		dictionary.put(Dictionary.DATATYPE_STRING_2048, "VARCHAR(2048)");
		dictionary.put(Dictionary.DATATYPE_STRING_1024, "VARCHAR(1024)");
		dictionary.put(Dictionary.DATATYPE_STRING_256, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_STRING_100, "VARCHAR(100)");
		dictionary.put(Dictionary.DATATYPE_STRING_50, "VARCHAR(50)");
		dictionary.put(Dictionary.DATATYPE_DESCRIPTION, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_USERNAME, "VARCHAR(256)");
		dictionary.put(Dictionary.DATATYPE_UUID, "VARCHAR(256)");
	}

	/**
	 * The query methods get their connection through this method, while the migration and create
	 * code calls ctx.getConnection directly; both paths lead to the same context.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return ctx.getConnection();
	}

	@Override
	public void doCreateTables() throws SQLException {
		// Pairs a table label for the debug log with its create script, so the loop below can log
		// each table before running its statement.
		final class TableToCreate {
			private final String tablename;
			private final String createScript;

			TableToCreate(String tablename, String createScript) {
				this.tablename = tablename;
				this.createScript = createScript;
			}

			String tablename() {
				return tablename;
			}

			String createScript() {
				return createScript;
			}
		}
		// Every create statement is built here before the first one runs. The labels are literals
		// used only in the log line, while each script takes its table name from the TABLENAME
		// constant of its table type.
		TableToCreate[] tablesToCreate = new TableToCreate[] {
				new TableToCreate("XCI_V6_DOCUMENT", buildCreateDocumentTableStatement()),
				new TableToCreate("XCI_V6_DOCUMENT_INSTANCE", buildCreateDocumentInstanceTableStatement()),
				new TableToCreate("XCI_V6_EXIST", buildCreateExistTableStatement()),
				new TableToCreate("XCI_V6_FASTENER", buildCreateFastenerTableStatement()),
				new TableToCreate("XCI_V6_FASTENERINSTANCE", buildCreateFastenerInstanceTableStatement()),
				new TableToCreate("XCI_V6_FOLDER", buildCreateFolderTableStatement()),
				new TableToCreate("XCI_INFO", buildCreateInfoTableStatement()),
				new TableToCreate("XCI_JOB", buildCreateJobTableStatement()),
				new TableToCreate("XCI_OPERATION", buildCreateOperationTableStatement()),
				new TableToCreate("XCI_V6_OPERATION", buildCreateOperationRelatedTableStatement()),
				new TableToCreate("XCI_PARAMETER", buildCreateParameterTableStatement()),
				new TableToCreate("XCI_PROCESS_INFO", buildCreateProcessTableStatement()),
				new TableToCreate("XCI_V6_PRODUCT", buildCreateProductTableStatement()),
				new TableToCreate("XCI_V6_PRODUCT_INSTANCE", buildCreateProductInstanceTableStatement()),
				new TableToCreate(getNamedStructure().getTableName(), getNamedStructure().getCreateStatements()[0]) };

		// There is no existence check here, unlike step 34, so this is meant for an empty schema.
		// None of the statements built in this class declares a foreign key, so the order of the
		// array only changes the order of the log lines.
		for (TableToCreate t : tablesToCreate) {
			LOG.debug("creating table {}", t.tablename());
			SqlUtil.executeSqlScript(ctx.getConnection(), t.createScript());
		}
	}

	/*
	 * run the bundled SQL migration script
	 */
	@Override
	public void doMigrateToTciDB1() throws SQLException, IOException {
		// getResource resolves the name relative to this class's package, so the script has to sit
		// in the same package directory on the classpath.
		SqlUtil.executeSqlScript(ctx.getConnection(), AbstractDBAdapter.class.getResource("migrateCmiDBToTciDB1.sql"));
	}

	/*
	 * drop both operation tables and recreate the operation table
	 */
	@Override
	public void doMigrateToTciDB3() throws SQLException {
		// Both tables are dropped without any existence check, in this order, through one SqlUtil
		// call.
		String[] statements = new String[] {
				"DROP TABLE XCI_V6_OPERATION",
				"DROP TABLE XCI_OPERATION"
				};
		SqlUtil.executeSqlScript(ctx.getConnection(), statements);

		// The create text comes from the current builder, so the recreated table gets today's full
		// column list, ROOT_OBJECT included, not the layout of version 3.
		String createScript = buildCreateOperationTableStatement();
		SqlUtil.executeSqlScript(ctx.getConnection(), createScript);
	}

	/*
	 * add columns to TCI_V6_DATASET, TCI_V6_DATASET_INSTANCE, TCI_V6_PRODUCT and TCI_V6_PRODUCT_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB4() throws SQLException, XciException {
		// One Statement is shared by all ALTERs of this step and closed by the try block. Each
		// ALTER is guarded by tableColumnExists, so a rerun on an already updated database only
		// logs warnings with target version 4.
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "TC_ITEM_REV_OBID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD TC_ITEM_REV_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET", "TC_ITEM_REV_OBID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "V6_TYPE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET", "V6_TYPE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "V6_EXTERNAL_ID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET", "V6_EXTERNAL_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "V6_REVISION_NAME")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_REVISION_NAME " + getDatatypeVarchar16UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET", "V6_REVISION_NAME");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "V6_MINOR_REVISION")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_MINOR_REVISION " + getDatatypeVarchar16UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET", "V6_MINOR_REVISION");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "FILE_SIZE")) {
				// FILE_SIZE uses the BIGINT entry, the same type the document create statement
				// gives it.
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD FILE_SIZE " + getDatatypeBigint());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET", "FILE_SIZE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_TYPE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET_INSTANCE", "V6_TYPE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_EXTERNAL_ID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_DATASET_INSTANCE", "V6_EXTERNAL_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT", "V6_TYPE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_PRODUCT", "V6_TYPE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT", "V6_MINOR_REVISION")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD V6_MINOR_REVISION " + getDatatypeVarchar16UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_PRODUCT", "V6_MINOR_REVISION");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_TYPE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_PRODUCT_INSTANCE", "V6_TYPE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_EXTERNAL_ID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(4, "TCI_V6_PRODUCT_INSTANCE", "V6_EXTERNAL_ID");
			}
		}
	}

	/*
	 * rename column SIZE to FILE_SIZE in table TCI_V6_DATASET
	 */
	@Override
	public void doMigrateToTciDB5() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			// The guard is the reverse of the add steps: the rename runs only while the old column
			// SIZE is present, and otherwise a "does not exist" warning is logged.
			if (SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "SIZE")) {
				// The rename text comes from getAlterColumnNameStatement, which a subclass can
				// override for its database.
				statement.executeUpdate(getAlterColumnNameStatement("TCI_V6_DATASET", "SIZE", "FILE_SIZE"));
			} else {
				logDatabaseColumnDoesNotExist(5, "TCI_V6_DATASET", "SIZE");
			}
		}
	}

	/*
	 * add column ORIGINAL_DOCUMENT_FLAG in TCI_V6_DATASET and TCI_V6_DATASET_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB6() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "ORIGINAL_DOCUMENT_FLAG")) {
				// The default literal is the dictionary's BOOL_FALSE value, the same default the
				// document create statements use for this column.
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD ORIGINAL_DOCUMENT_FLAG " + getDatatypeBoolean() + " DEFAULT " + getBooleanFalseValue());
			} else {
				logDatabaseColumnAlreadyExists(6, "TCI_V6_DATASET", "ORIGINAL_DOCUMENT_FLAG");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "ORIGINAL_DOCUMENT_FLAG")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD ORIGINAL_DOCUMENT_FLAG " + getDatatypeBoolean() + " DEFAULT " + getBooleanFalseValue());
			} else {
				logDatabaseColumnAlreadyExists(6, "TCI_V6_DATASET_INSTANCE", "ORIGINAL_DOCUMENT_FLAG");
			}
		}
	}

	/*
	 * add column TC_TYPE in TCI_V6_PRODUCT
	 * add column ROOT_OBJECT in TCI_OPERATION
	 */
	@Override
	public void doMigrateToTciDB7() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT", "TC_TYPE")) {
				// TC_TYPE gets the 256 type here; step 20 later renames it to PDM_TYPE in
				// XCI_V6_PRODUCT.
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD TC_TYPE " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(7, "TCI_V6_PRODUCT", "TC_TYPE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_OPERATION", "ROOT_OBJECT")) {
				// ROOT_OBJECT uses the VARCHAR(80) getter, the same type as in
				// buildCreateOperationTableStatement.
				statement.executeUpdate("ALTER TABLE TCI_OPERATION ADD ROOT_OBJECT " + getDatatypeVarchar80Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(7, "TCI_OPERATION", "ROOT_OBJECT");
			}
		}
	}

	/*
	 * add columns V6_LAST_MOD_DATE in TCI_V6_PRODUCT and TCI_V6_PRODUCT_INSTANCE and TCI_V6_DATASET
	 */
	@Override
	public void doMigrateToTciDB8() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT", "V6_LAST_MOD_DATE")) {
				// All three V6_LAST_MOD_DATE columns of this step use the TIMESTAMP entry of the
				// dictionary.
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD V6_LAST_MOD_DATE " + getDatatypeTimestamp());
			} else {
				logDatabaseColumnAlreadyExists(8, "TCI_V6_PRODUCT", "V6_LAST_MOD_DATE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_LAST_MOD_DATE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_LAST_MOD_DATE " + getDatatypeTimestamp());
			} else {
				logDatabaseColumnAlreadyExists(8, "TCI_V6_PRODUCT_INSTANCE", "V6_LAST_MOD_DATE");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET", "V6_LAST_MOD_DATE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_LAST_MOD_DATE " + getDatatypeTimestamp());
			} else {
				logDatabaseColumnAlreadyExists(8, "TCI_V6_DATASET", "V6_LAST_MOD_DATE");
			}
		}
	}

	/*
	 * add columns V6_PARENT_FAMILY_ID in TCI_V6_PRODUCT_INSTANCE and TCI_V6_DATASET_INSTANCE
	 * add columns V6_PARENT_FAMILY_INDEX in TCI_V6_PRODUCT_INSTANCE and TCI_V6_DATASET_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB9() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			// Parent family ids use the 80 type and the indexes the SHORT type, matching
			// V6_PARENT_FAMILY_ID and V6_PARENT_FAMILY_INDEX in both instance create statements.
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_PARENT_FAMILY_ID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_PARENT_FAMILY_ID " + getDatatypeVarchar80Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(9, "TCI_V6_PRODUCT_INSTANCE", "V6_PARENT_FAMILY_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_PARENT_FAMILY_INDEX")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_PARENT_FAMILY_INDEX " + getDatatypeShort());
			} else {
				logDatabaseColumnAlreadyExists(9, "TCI_V6_PRODUCT_INSTANCE", "V6_PARENT_FAMILY_INDEX");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_PARENT_FAMILY_ID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_PARENT_FAMILY_ID " + getDatatypeVarchar80Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(9, "TCI_V6_DATASET_INSTANCE", "V6_PARENT_FAMILY_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_PARENT_FAMILY_INDEX")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_PARENT_FAMILY_INDEX " + getDatatypeShort());
			} else {
				logDatabaseColumnAlreadyExists(9, "TCI_V6_DATASET_INSTANCE", "V6_PARENT_FAMILY_INDEX");
			}
		}
	}

	/*
	 * add columns V6_LAST_MOD_DATE in TCI_V6_DATASET_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB10() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_LAST_MOD_DATE")) {
				// Completes the set of V6_LAST_MOD_DATE columns that step 8 began, this time for
				// the document instance table.
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_LAST_MOD_DATE " + getDatatypeTimestamp());
			} else {
				logDatabaseColumnAlreadyExists(10, "TCI_V6_DATASET_INSTANCE", "V6_LAST_MOD_DATE");
			}
		}
	}

	/*
	 * add columns ORIG in TCI_V6_EXIST
	 */
	@Override
	public void doMigrateToTciDB11() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_EXIST", "ORIG")) {
				// ORIG is a SHORT; the two updates below then fill it for every existing row.
				statement.executeUpdate("ALTER TABLE TCI_V6_EXIST ADD ORIG " + getDatatypeShort());
			} else {
				logDatabaseColumnAlreadyExists(11, "TCI_V6_EXIST", "ORIG");
			}
		}

		// These updates run after the Statement above is closed and even when ORIG already
		// existed, so a rerun recomputes ORIG for all rows. In LIKE, '%' matches any run of
		// characters and '_' exactly one, so "TCI_7" gets 1, "TCIAB" also gets 1, and "ABC" gets
		// 0.
		String[] statements = new String[] {
				"UPDATE TCI_V6_EXIST SET ORIG = 0 WHERE V6_XID NOT LIKE 'TCI_%'",
				"UPDATE TCI_V6_EXIST SET ORIG = 1 WHERE V6_XID LIKE 'TCI_%'" };
		SqlUtil.executeSqlScript(ctx.getConnection(), statements);
	}

	/*
	 * add column V6_CHILD_NAME, V6_CHILD_REVISION in TCI_V6_DATASET_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB12() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_CHILD_NAME")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_CHILD_NAME " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(12, "TCI_V6_DATASET_INSTANCE", "V6_CHILD_NAME");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "V6_CHILD_REVISION")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_CHILD_REVISION " + getDatatypeVarchar16UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(12, "TCI_V6_DATASET_INSTANCE", "V6_CHILD_REVISION");
			}
		}
	}

	/*
	 * add fastener table
	 * add fastener instance table
	 */
	@Override
	public void doMigrateToTciDB13() throws SQLException {
		// The table object is used only for the name in the log line; both tables are created with
		// no existence check.
		Fastener v6Fastener = getV6Fastener();
		LOG.debug("creating table " + v6Fastener.getTableName());
		String createScript = buildCreateFastenerTableStatement();
		SqlUtil.executeSqlScript(ctx.getConnection(), createScript);

		FastenerInstance v6FastenerInstance = getFastenerInstance();
		LOG.debug("creating table " + v6FastenerInstance.getTableName());
		createScript = buildCreateFastenerInstanceTableStatement();
		SqlUtil.executeSqlScript(ctx.getConnection(), createScript);
	}

	/*
	 * add column XPDM_LAST_MOD_DATE in TCI_V6_PRODUCT
	 */
	@Override
	public void doMigrateToTciDB14() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT", "XPDM_LAST_MOD_DATE")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD XPDM_LAST_MOD_DATE " + getDatatypeTimestamp());
			} else {
				logDatabaseColumnAlreadyExists(14, "TCI_V6_PRODUCT", "XPDM_LAST_MOD_DATE");
			}
		}
	}

	/*
	 * add process info table
	 */
	@Override
	public void doMigrateToTciDB15() throws SQLException {
		// As in step 13, the table object only supplies the log name, and the create runs without
		// checking whether the table exists.
		ProcessInfo process = getProcessInfo();
		LOG.debug("creating table " + process.getTableName());
		String createScript = buildCreateProcessTableStatement();
		SqlUtil.executeSqlScript(ctx.getConnection(), createScript);
	}

	/*
	 * add column V6_CHILD_FAMILY_ID, V6_CHILD_FAMILY_INDEX in TCI_V6_PRODUCT_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB16() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			// Child family id and index get the same types as the parent family columns added in
			// step 9.
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_CHILD_FAMILY_ID")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_CHILD_FAMILY_ID " + getDatatypeVarchar80Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(16, "TCI_V6_PRODUCT_INSTANCE", "V6_CHILD_FAMILY_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "V6_CHILD_FAMILY_INDEX")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_CHILD_FAMILY_INDEX " + getDatatypeShort());
			} else {
				logDatabaseColumnAlreadyExists(16, "TCI_V6_PRODUCT_INSTANCE", "V6_CHILD_FAMILY_INDEX");
			}
		}
	}

	/*
	 * add column TC_FILE_NAME to table TCI_V6_DATASET
	 */
	@Override
	public void doMigrateToTciDB17() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getDocument().getTableName(), "TC_FILE_NAME")) {
				statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD TC_FILE_NAME " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(17, getDocument().getTableName(), "TC_FILE_NAME");
			}
		}
	}

	/*
	 * add job table
	 */
	@Override
	public void doMigrateToTciDB18() throws SQLException {
		// Creates XCI job storage from the current builder, so the new table already has
		// STRUCTURE_ID, which step 30 would otherwise add.
		Job job = getJob();
		LOG.debug("creating table " + job.getTableName());
		String createScript = buildCreateJobTableStatement();
		SqlUtil.executeSqlScript(ctx.getConnection(), createScript);
	}

	/*
	 * change the datatype of columns which contain item, item revision and dataset OBIDs
	 */
	@Override
	public void doMigrateToTciDB19() throws SQLException {
		// No column checks here: every ALTER expects the column to exist under its TC_ name, so
		// this step has to run before step 20 renames them. A failing ALTER throws SQLException
		// and the remaining ALTERs of the step do not run.
		try (Statement statement = ctx.getConnection().createStatement()) {
			statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ALTER COLUMN TC_ITEM_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ALTER COLUMN TC_ITEM_REV_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ALTER COLUMN TC_DS_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ALTER COLUMN TC_PARENT_ITEMREV_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ALTER COLUMN TC_CHILD_DS_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			// TC_REV_OBID gets the 80 type here, while step 26 later sets the renamed
			// PDM_REVISION_OBID of the product table to the 64 type.
			statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ALTER COLUMN TC_REV_OBID " + getDatatypeVarchar80Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ALTER COLUMN TC_PARENT_ITEMREV_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ALTER COLUMN TC_CHILD_ITEMREV_OBID " + getDatatypeVarchar64Latin1WithConstraints());
		}
	}

	/**
	 * rename tci-prefixed table and/or column names into xci-prefixed
	 */
	@Override
	public void doMigrateToTciDB20() throws SQLException, XciException {
		// rename all tci_ tables
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_NAMED_STRUCTURE", "XCI_NAMED_STRUCTURE");
		// Tables are renamed before any column, so every column check and rename below already
		// uses the XCI_ table names.
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_DATASET", "XCI_V6_DOCUMENT");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_DATASET_INSTANCE", "XCI_V6_DOCUMENT_INSTANCE");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_PRODUCT", "XCI_V6_PRODUCT");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "XCI_V6_PRODUCT_INSTANCE");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_EXIST", "XCI_V6_EXIST");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_OPERATION", "XCI_V6_OPERATION");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_OPERATION", "XCI_OPERATION");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_INFO", "XCI_INFO");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_FASTENER", "XCI_V6_FASTENER");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_V6_FASTENERINSTANCE", "XCI_V6_FASTENERINSTANCE");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_PROCESS_INFO", "XCI_PROCESS_INFO");
		SqlUtil.renameTableName(ctx.getConnection(), "TCI_JOB", "XCI_JOB");

		// rename all columns
		try (Statement statement = ctx.getConnection().createStatement()) {
			// XCI_V6_DOCUMENT
			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "V6_DS_XID")) {
				// Each rename runs only while the old TC_ or V6_DS_ column still exists, so a
				// rerun of this step only logs "does not exist" warnings.
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "V6_DS_XID", "V6_XID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "V6_DS_XID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "V6_DS_FAMILY_XID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "V6_DS_FAMILY_XID", "V6_FAMILY_XID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "V6_DS_FAMILY_XID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "V6_DS_FAMILY_INDEX")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "V6_DS_FAMILY_INDEX", "V6_FAMILY_INDEX"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "V6_DS_FAMILY_INDEX");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_ITEM_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_ITEM_OBID", "PDM_PART_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_ITEM_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_ITEM_REV_OBID")) {
				// Both the document and the product table end up with a PDM_REVISION_OBID column,
				// from TC_ITEM_REV_OBID here and from TC_REV_OBID further down.
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_ITEM_REV_OBID", "PDM_REVISION_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_ITEM_REV_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_DS_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_DS_OBID", "PDM_DOC_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_DS_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_DS_NAME")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_DS_NAME", "PDM_DOC_NAME"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_DS_NAME");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_DS_TYPE")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_DS_TYPE", "PDM_DOC_TYPE"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_DS_TYPE");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_LAST_MOD_DATE")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_LAST_MOD_DATE", "PDM_LAST_MOD_DATE"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_LAST_MOD_DATE");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "TC_FILE_NAME")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_FILE_NAME", "PDM_FILE_NAME"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT", "TC_FILE_NAME");
			}

			// XCI_V6_DOCUMENT_INSTANCE
			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "V6_DS_RELATION_XID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "V6_DS_RELATION_XID", "V6_RELATION_XID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "V6_DS_RELATION_XID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEM_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEM_ID", "PDM_PARENT_PART_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEM_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_REV_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_REV_ID", "PDM_PARENT_REVISION_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_REV_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEMREV_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEMREV_OBID", "PDM_PARENT_REVISION_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEMREV_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_OBID", "PDM_CHILD_DOC_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_NAME")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_NAME", "PDM_CHILD_DOC_NAME"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_NAME");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE")) {
				// Step 22 checks this same rename again, so databases where it already happened
				// here just get a warning there.
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE", "PDM_CHILD_DOC_TYPE"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE");
			}

			// XCI_V6_PRODUCT
			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "TC_TYPE")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_TYPE", "PDM_TYPE"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT", "TC_TYPE");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "TC_ITEM_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_ITEM_ID", "PDM_PART_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT", "TC_ITEM_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "TC_REV_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_REV_ID", "PDM_REVISION_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT", "TC_REV_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "TC_REV_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_REV_OBID", "PDM_REVISION_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT", "TC_REV_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "TC_LAST_MOD_DATE")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_LAST_MOD_DATE", "PDM_LAST_MOD_DATE"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT", "TC_LAST_MOD_DATE");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "TC_HAS_STATUS")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_HAS_STATUS", "PDM_HAS_STATUS"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT", "TC_HAS_STATUS");
			}

			// XCI_V6_PRODUCT_INSTANCE
			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEM_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEM_ID", "PDM_CHILD_PART_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEM_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_REV_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_REV_ID", "PDM_CHILD_REVISION_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_REV_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEMREV_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEMREV_OBID", "PDM_CHILD_REVISION_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEMREV_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEM_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEM_ID", "PDM_PARENT_PART_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEM_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_REV_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_REV_ID", "PDM_PARENT_REVISION_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_REV_ID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEMREV_OBID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEMREV_OBID", "PDM_PARENT_REVISION_OBID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEMREV_OBID");
			}

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "TC_RELATION_ID")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_RELATION_ID", "PDM_RELATION_ID"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_PRODUCT_INSTANCE", "TC_RELATION_ID");
			}

			// XCI_V6_EXIST
			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_EXIST", "TC_EXIST")) {
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_EXIST", "TC_EXIST", "PDM_EXIST"));
			} else {
				logDatabaseColumnDoesNotExist(20, "XCI_V6_EXIST", "TC_EXIST");
			}
		}

		// remove TCI_DB_VERSION from table XCI_INFO
		ctx.getAdapter().getInfo().remove("TCI_DB_VERSION");
	}

	/**
	 * add column <em>V6_RELATION_ORDER_ID</em> to table <em>XCI_V6_PRODUCT_INSTANCE</em>
	 */
	@Override
	public void doMigrateToTciDB21() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			// The check asks the table object for its name while the ALTER uses a literal, so both
			// must name the same table for the guard to work.
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getProductInstance().getTableName(), "V6_RELATION_ORDER_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD V6_RELATION_ORDER_ID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(21, getProductInstance().getTableName(), "V6_RELATION_ORDER_ID");
			}
		}
	}

	/**
	 * rename column TC_CHILD_DS_TYPE to PDM_CHILD_DOC_TYPE in XCI_V6_DOCUMENT_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB22() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE")) {
				// Repeats the TC_CHILD_DS_TYPE rename from step 20 with the same guard, so it only
				// acts where that column is still present.
				statement.executeUpdate(getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE", "PDM_CHILD_DOC_TYPE"));
			} else {
				logDatabaseColumnDoesNotExist(22, "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE");
			}
		}
	}

	/**
	 * add column <em>PDM_DOC_SUB_TYPE</em> to table <em>XCI_V6_DOCUMENT</em>
	 */
	@Override
	public void doMigrateToTciDB23() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getDocument().getTableName(), "PDM_DOC_SUB_TYPE")) {
				// PDM_DOC_SUB_TYPE uses the unicode 256 type, as in
				// buildCreateDocumentTableStatement.
				statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ADD PDM_DOC_SUB_TYPE " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(23, getDocument().getTableName(), "PDM_DOC_SUB_TYPE");
			}
		}
	}

	/**
	 * add columns JOB_ID, ERROR_MSG and ERROR_ST to XCI_PROCESS_INFO
	 */
	@Override
	public void doMigrateToTciDB24() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			// job id attribute
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getProcessInfo().getTableName(), "JOB_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD JOB_ID " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(24, getProcessInfo().getTableName(), "JOB_ID");
			}
			// error message attribute
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getProcessInfo().getTableName(), "ERROR_MSG")) {
				statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD ERROR_MSG " + getDatatypeVarchar1024UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(24, getProcessInfo().getTableName(), "ERROR_MSG");
			}
			// error stack trace attribute
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getProcessInfo().getTableName(), "ERROR_ST")) {
				statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD ERROR_ST " + getDatatypeVarchar2048UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(24, getProcessInfo().getTableName(), "ERROR_ST");
			}
		}
	}

	/**
	 * add column FORMAT to XCI_V6_DOCUMENT
	 */
	@Override
	public void doMigrateToTciDB25() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), getDocument().getTableName(), "FORMAT")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ADD FORMAT " + getDatatypeVarchar256UnicodeWithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(25, getDocument().getTableName(), "FORMAT");
			}
		}
	}

	/**
	 * change the datatype of the OBID columns
	 */
	@Override
	public void doMigrateToTciDB26() throws SQLException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			// Unguarded like step 19, but it uses the PDM_ names, so it expects step 20 to have
			// renamed these columns; all eight now get the 64 type.
			statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ALTER COLUMN PDM_PART_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ALTER COLUMN PDM_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ALTER COLUMN PDM_DOC_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT_INSTANCE ALTER COLUMN PDM_PARENT_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT_INSTANCE ALTER COLUMN PDM_CHILD_DOC_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ALTER COLUMN PDM_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ALTER COLUMN PDM_PARENT_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ALTER COLUMN PDM_CHILD_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints());
		}
	}

	/**
	 * add column XPDM_CHILD_HASH to XCI_V6_PRODUCT
	 */
	@Override
	public void doMigrateToTciDB27() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "XPDM_CHILD_HASH")) {
				// The 50 type is the same one the product create statement gives XPDM_CHILD_HASH.
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ADD XPDM_CHILD_HASH " + getDatatypeVarchar50Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(27, "XCI_V6_PRODUCT", "XPDM_CHILD_HASH");
			}
		}
	}

	/**
	 * add V6_ID to XCI_V6_DOCUMENT, XCI_V6_PRODUCT and V6_RELATION_ID to XCI_V6_DOCUMENT_INSTANCE, XCI_V6_PRODUCT_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB28() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			// All four columns of this step use the 64 type and each has its own guard, so a
			// partly applied step can be finished by running it again.
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "V6_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ADD V6_ID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(28, "XCI_V6_PRODUCT", "V6_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "V6_RELATION_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD V6_RELATION_ID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(28, "XCI_V6_PRODUCT_INSTANCE", "V6_RELATION_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT", "V6_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ADD V6_ID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(28, "XCI_V6_DOCUMENT", "V6_ID");
			}

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_DOCUMENT_INSTANCE", "V6_RELATION_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT_INSTANCE ADD V6_RELATION_ID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(28, "XCI_V6_DOCUMENT_INSTANCE", "V6_RELATION_ID");
			}
		}
	}

	/*
	 * add table XCI_V6_FOLDER
	 */
	@Override
	public void doMigrateToTciDB29() throws SQLException, XciException {
		// Guards at table level with tableExists, so an existing folder table is left as it is and
		// only a warning is logged.
		Folder v6Folder = getFolder();
		if (!SqlUtil.tableExists(ctx.getConnection(), v6Folder.getTableName())) {
			LOG.debug("creating table {}", v6Folder.getTableName());
			String v6FolderCreateScript = buildCreateFolderTableStatement();
			SqlUtil.executeSqlScript(ctx.getConnection(), v6FolderCreateScript);
		} else {
			logDatabaseTableAlreadyExists(29, v6Folder.getTableName());
		}
	}

	/*
	 * add column STRUCTURE_ID in XCI_JOB
	 */
	@Override
	public void doMigrateToTciDB30() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_JOB", "STRUCTURE_ID")) {
				statement.executeUpdate("ALTER TABLE XCI_JOB ADD STRUCTURE_ID " + getDatatypeVarchar256Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(30, "XCI_JOB", "STRUCTURE_ID");
			}
		}
	}

	/**
	 * create parameter table and add columns EFFE_LAST_MOD_DATE in XCI_V6_PRODUCT and V6_EFFE_XML_HASH in XCI_V6_PRODUCT_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB31() throws SQLException, XciException {
		// Three independent parts, each with its own guard: the parameter table, then one column
		// for each of two tables, so a rerun adds only what is still missing.
		Parameter parameters = getParameter();
		if (!SqlUtil.tableExists(ctx.getConnection(), parameters.getTableName())) {
			LOG.debug("creating table " + parameters.getTableName());
			String createScript = buildCreateParameterTableStatement();
			SqlUtil.executeSqlScript(ctx.getConnection(), createScript);
		} else {
			logDatabaseTableAlreadyExists(31, parameters.getTableName());
		}

		// A separate Statement per column keeps each ALTER in its own try block, and each is
		// closed before the next part starts.
		try (Statement statement = ctx.getConnection().createStatement()) {
			// add EFFE_LAST_MOD_DATE to XCI_V6_PRODUCT
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT", "EFFE_LAST_MOD_DATE")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ADD EFFE_LAST_MOD_DATE " + getDatatypeTimestamp());
			} else {
				logDatabaseColumnAlreadyExists(31, "XCI_V6_PRODUCT", "EFFE_LAST_MOD_DATE");
			}
		}

		try (Statement statement = ctx.getConnection().createStatement()) {
			// add V6_EFFE_XML_HASH to XCI_V6_PRODUCT_INSTANCE
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "V6_EFFE_XML_HASH")) {
				// This column is created with the same string data type as in the create
				// statement of the table, so it holds hash strings.
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD V6_EFFE_XML_HASH " + getDatatypeVarchar50Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(31, "XCI_V6_PRODUCT_INSTANCE", "V6_EFFE_XML_HASH");
			}
		}
	}

	/**
	 * add PARENT_PROCESS_ID to XCI_PROCESS_INFO
	 */
	@Override
	public void doMigrateToTciDB32() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {

			// add PARENT_PROCESS_ID to XCI_PROCESS_INFO
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_PROCESS_INFO", "PARENT_PROCESS_ID")) {
				// PARENT_PROCESS_ID uses the BIGINT entry, the same type as the ID key of the
				// process table it refers to by value.
				statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD PARENT_PROCESS_ID " + getDatatypeBigint());
			} else {
				logDatabaseColumnAlreadyExists(32, "XCI_PROCESS_INFO", "PARENT_PROCESS_ID");
			}
		}
	}

	/*
	 * add column PDM_RELATION_STABLE_OBID to XCI_V6_PRODUCT_INSTANCE
	 */
	@Override
	public void doMigrateToTciDB33() throws SQLException, XciException {
		try (Statement statement = ctx.getConnection().createStatement()) {
			// Same 64 type as the other OBID columns of the product instance table.
			if (!SqlUtil.tableColumnExists(ctx.getConnection(), "XCI_V6_PRODUCT_INSTANCE", "PDM_RELATION_STABLE_OBID")) {
				statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD PDM_RELATION_STABLE_OBID " + getDatatypeVarchar64Latin1WithConstraints());
			} else {
				logDatabaseColumnAlreadyExists(33, "XCI_V6_PRODUCT_INSTANCE", "PDM_RELATION_STABLE_OBID");
			}
		}
	}

	/*
	 * create the tables of the current schema that are still missing, e.g. XCI_V6_OPERATION,
	 * which step 3 drops without creating it again
	 */
	@Override
	public void doMigrateToTciDB34() throws SQLException {
		// Pairs each table name with its create text, built here for all tables before any
		// existence check runs; the names come from the TABLENAME constants, so the checks and the
		// creates refer to the same tables.
		String[][] tables = new String[][] {
				{ Document.TABLENAME_DOCUMENT, buildCreateDocumentTableStatement() },
				{ DocumentInstance.TABLENAME_DOCUMENT_INSTANCE, buildCreateDocumentInstanceTableStatement() },
				{ Exist.TABLENAME_EXIST, buildCreateExistTableStatement() },
				{ Fastener.TABLENAME_FASTENER, buildCreateFastenerTableStatement() },
				{ FastenerInstance.TABLENAME_FASTENER_INSTANCE, buildCreateFastenerInstanceTableStatement() },
				{ Folder.TABLENAME_FOLDER, buildCreateFolderTableStatement() },
				{ Info.TABLENAME_INFO, buildCreateInfoTableStatement() },
				{ Job.TABLENAME_JOB, buildCreateJobTableStatement() },
				{ Operation.TABLENAME_OPERATION, buildCreateOperationTableStatement() },
				{ OperationRelated.TABLENAME_V6_OPERATION, buildCreateOperationRelatedTableStatement() },
				{ Parameter.TABLENAME_PARAMETER, buildCreateParameterTableStatement() },
				{ ProcessInfo.TABLENAME_PROCESS_INFO, buildCreateProcessTableStatement() },
				{ Product.TABLENAME_PRODUCT, buildCreateProductTableStatement() },
				{ ProductInstance.TABLENAME_PRODUCT_INSTANCE, buildCreateProductInstanceTableStatement() },
				{ getNamedStructure().getTableName(), getNamedStructure().getCreateStatements()[0] } };
		// tableExists can throw XciException, which this method cannot declare, so it is wrapped
		// in an SQLException with the same message and the original as cause.
		try {
			for (String[] table : tables) {
				// Only tables that are missing are created; an existing table keeps its columns
				// even if they differ from the current create text, and only a warning is logged.
				if (!SqlUtil.tableExists(ctx.getConnection(), table[0])) {
					LOG.debug("creating table {}", table[0]);
					SqlUtil.executeSqlScript(ctx.getConnection(), table[1]);
				} else {
					logDatabaseTableAlreadyExists(34, table[0]);
				}
			}
		} catch (XciException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	// Create table statements, built from the column data types below

	@Override
	public String buildCreateDocumentTableStatement() {
		// A fresh table gets in one statement the columns that the migration steps add or rename
		// one by one, so adding a column here also needs a migration step for existing databases.
		// The primary key V6_XID takes the 64 type from the V6_XID dictionary entry.
		return "CREATE TABLE " + Document.TABLENAME_DOCUMENT + " ("
				+ "V6_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_REVISION_NAME " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "V6_MINOR_REVISION " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "V6_FAMILY_XID " + getDatatypeVarchar80Latin1WithConstraints() + ", "
				+ "V6_FAMILY_INDEX " + getDatatypeShort() + ", "
				+ "V6_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "PDM_PART_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_DOC_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_DOC_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_DOC_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "PDM_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "FILE_SIZE " + getDatatypeBigint() + ", "
				+ "ORIGINAL_DOCUMENT_FLAG " + getDatatypeBoolean() + " DEFAULT " + getBooleanFalseValue() + ", "
				+ "PDM_FILE_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_DOC_SUB_TYPE " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "FORMAT " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_ID " + getDatatypeVarchar64Latin1WithConstraints() + ")";
	}

	@Override
	public String buildCreateDocumentInstanceTableStatement() {
		// Keyed by V6_RELATION_XID rather than V6_XID; the parent and child columns store ids and
		// OBIDs as plain values, with no foreign key to the document or product tables.
		return "CREATE TABLE " + DocumentInstance.TABLENAME_DOCUMENT_INSTANCE + " ("
				+ "V6_RELATION_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_RELATION_ID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_PARENT_FAMILY_ID " + getDatatypeVarchar80Latin1WithConstraints() + ", "
				+ "V6_PARENT_FAMILY_INDEX " + getDatatypeShort() + ", "
				+ "V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "PDM_PARENT_PART_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_PARENT_REVISION_ID " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "PDM_PARENT_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_CHILD_DOC_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_CHILD_DOC_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_CHILD_DOC_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "ORIGINAL_DOCUMENT_FLAG " + getDatatypeBoolean() + " DEFAULT " + getBooleanFalseValue() + ", "
				+ "V6_CHILD_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_CHILD_REVISION " + getDatatypeVarchar16UnicodeWithConstraints() + ")";
	}

	@Override
	public String buildCreateExistTableStatement() {
		// ORIG is a SHORT here with no default; in migrated databases step 11 fills it with 0 or
		// 1, and on a new table its value comes only from inserts.
		return "CREATE TABLE " + Exist.TABLENAME_EXIST + " ("
				+ "V6_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_EXIST " + getDatatypeBoolean() + ", "
				+ "PDM_EXIST " + getDatatypeBoolean() + ", "
				+ "OWNER " + getDatatypeShort() + ", "
				+ "ORIG " + getDatatypeShort() + ")";
	}

	@Override
	public String buildCreateFastenerTableStatement() {
		// Diameter, thickness and height are stored as VARCHAR(50) strings, not as numbers, so any
		// numeric handling is left to the readers of this table.
		return "CREATE TABLE " + Fastener.TABLENAME_FASTENER + " ("
				+ "V6_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_FAMILY_XID " + getDatatypeVarchar80Latin1WithConstraints() + ", "
				+ "V6_FAMILY_INDEX " + getDatatypeShort() + ", "
				+ "V6_REVISION_NAME " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "V6_MINOR_REVISION " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "V6_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "V6_FASTENER_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_FASTENER_DIAMETER " + getDatatypeVarchar50Latin1WithConstraints() + ", "
				+ "V6_FASTENER_THICKNESS " + getDatatypeVarchar50Latin1WithConstraints() + ", "
				+ "V6_FASTENER_HEIGHT " + getDatatypeVarchar50Latin1WithConstraints() + ")";
	}

	@Override
	public String buildCreateFastenerInstanceTableStatement() {
		// V6_FASTENER_XID holds the key of a fastener row by value only; no constraint ties it to
		// the fastener table.
		return "CREATE TABLE " + FastenerInstance.TABLENAME_FASTENER_INSTANCE + " ("
				+ "V6_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_FASTENER_XID " + getDatatypeVarchar64Latin1WithConstraints() + ")";
	}

	@Override
	public String buildCreateFolderTableStatement() {
		// A V6 folder may map to several PDM folders and the other way round, so neither id is a
		// key on its own.
		return "CREATE TABLE " + Folder.TABLENAME_FOLDER + " ("
				+ "V6_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_NAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ")";
	}

	@Override
	public String buildCreateInfoTableStatement() {
		// A name to value store keyed by NAME; step 20 removes the TCI_DB_VERSION entry from it.
		return "CREATE TABLE " + Info.TABLENAME_INFO + " ("
				+ "NAME " + getDatatypeVarchar256Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "VAL " + getDatatypeVarchar2048UnicodeWithConstraints() + ")";
	}

	@Override
	public String buildCreateJobTableStatement() {
		// PARAMETER reads DATATYPE_BINARY straight from the dictionary instead of through a
		// getter, and setDictionary does not fill it, so the subclass has to supply that entry.
		return "CREATE TABLE " + Job.TABLENAME_JOB + " ("
				+ "ID " + getDatatypeVarchar256Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "TYPE " + getDatatypeShort() + ", "
				+ "STATUS " + getDatatypeShort() + ", "
				+ "CREATION_TIME " + getDatatypeTimestamp() + ", "
				+ "MODIFICATION_TIME " + getDatatypeTimestamp() + ", "
				+ "DESCRIPTION " + getDatatypeVarchar1024UnicodeWithConstraints() + ", "
				+ "PARAMETER " + dictionary.get(Dictionary.DATATYPE_BINARY) + ", "
				+ "STRUCTURE_ID " + getDatatypeVarchar256Latin1WithConstraints() + ")";
	}

	@Override
	public String buildCreateOperationTableStatement() {
		// ID has no identity or sequence clause, so every insert has to supply the ID value
		// itself.
		return "CREATE TABLE " + Operation.TABLENAME_OPERATION + " ("
				+ "ID " + getDatatypeBigint() + " NOT NULL PRIMARY KEY, "
				+ "ACTIVITY " + getDatatypeShort() + ", "
				+ "STATUS " + getDatatypeShort() + ", "
				+ "ENTRY_POINT " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "START_DATE " + getDatatypeTimestamp() + ", "
				+ "END_DATE " + getDatatypeTimestamp() + ", "
				+ "ROOT_OBJECT " + getDatatypeVarchar80Latin1WithConstraints() + ")";
	}

	@Override
	public String buildCreateOperationRelatedTableStatement() {
		// The composite key lets one operation list many V6_XIDs, while the same pair can be
		// stored only once.
		return "CREATE TABLE " + OperationRelated.TABLENAME_V6_OPERATION + " ("
				+ "OPERATION_ID " + getDatatypeBigint() + " NOT NULL, "
				+ "V6_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL, "
				+ "PRIMARY KEY (OPERATION_ID, V6_XID))";
	}

	@Override
	public String buildCreateParameterTableStatement() {
		// Keyed by ENTRY_POINT, one row per entry point, with two 2048 unicode parameter strings.
		return "CREATE TABLE " + Parameter.TABLENAME_PARAMETER + " ("
				+ "ENTRY_POINT " + getDatatypeVarchar256UnicodeWithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "PARAMS " + getDatatypeVarchar2048UnicodeWithConstraints() + ", "
				+ "PARAMS_WITH_CLEAN " + getDatatypeVarchar2048UnicodeWithConstraints() + ")";
	}

	@Override
	public String buildCreateProcessTableStatement() {
		// Its column set equals the create of step 15 plus the columns of steps 24 and 32, so a
		// new table needs none of those later steps.
		return "CREATE TABLE " + ProcessInfo.TABLENAME_PROCESS_INFO + " ("
				+ "ID " + getDatatypeBigint() + " NOT NULL PRIMARY KEY, "
				+ "ACTIVITY " + getDatatypeShort() + ", "
				+ "STATUS " + getDatatypeShort() + ", "
				+ "DESCRIPTION " + getDatatypeVarchar1024UnicodeWithConstraints() + ", "
				+ "USERNAME " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "START_DATE " + getDatatypeTimestamp() + ", "
				+ "END_DATE " + getDatatypeTimestamp() + ", "
				+ "JOB_ID " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "ERROR_MSG " + getDatatypeVarchar1024UnicodeWithConstraints() + ", "
				+ "ERROR_ST " + getDatatypeVarchar2048UnicodeWithConstraints() + ", "
				+ "PARENT_PROCESS_ID " + getDatatypeBigint() + ")";
	}

	@Override
	public String buildCreateProductTableStatement() {
		// Includes the columns that steps 4, 7, 8, 14, 27, 28 and 31 add, with TC_ names already
		// changed to their PDM_ names.
		return "CREATE TABLE " + Product.TABLENAME_PRODUCT + " ("
				+ "V6_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_ID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_FAMILY_XID " + getDatatypeVarchar80Latin1WithConstraints() + ", "
				+ "V6_FAMILY_INDEX " + getDatatypeShort() + ", "
				+ "V6_REVISION_NAME " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "V6_MINOR_REVISION " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "V6_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "PDM_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "PDM_PART_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_REVISION_ID " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "PDM_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "PDM_HAS_STATUS " + getDatatypeBoolean() + ", "
				+ "XPDM_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "XPDM_CHILD_HASH " + getDatatypeVarchar50Latin1WithConstraints() + ", "
				+ "EFFE_LAST_MOD_DATE " + getDatatypeTimestamp() + ")";
	}

	@Override
	public String buildCreateProductInstanceTableStatement() {
		// Includes the family columns of steps 9 and 16, the order and relation ids of steps 21
		// and 28, the stable OBID of step 33 and the hash of step 31.
		return "CREATE TABLE " + ProductInstance.TABLENAME_PRODUCT_INSTANCE + " ("
				+ "V6_RELATION_XID " + getDatatypeVarchar64Latin1WithConstraints() + " NOT NULL PRIMARY KEY, "
				+ "V6_RELATION_ID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "V6_TYPE " + getDatatypeVarchar256Latin1WithConstraints() + ", "
				+ "V6_PARENT_FAMILY_ID " + getDatatypeVarchar80Latin1WithConstraints() + ", "
				+ "V6_PARENT_FAMILY_INDEX " + getDatatypeShort() + ", "
				+ "V6_EXTERNAL_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "V6_LAST_MOD_DATE " + getDatatypeTimestamp() + ", "
				+ "PDM_PARENT_PART_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_PARENT_REVISION_ID " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "PDM_PARENT_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_CHILD_PART_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_CHILD_REVISION_ID " + getDatatypeVarchar16UnicodeWithConstraints() + ", "
				+ "PDM_CHILD_REVISION_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "PDM_RELATION_ID " + getDatatypeVarchar256UnicodeWithConstraints() + ", "
				+ "PDM_RELATION_STABLE_OBID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "V6_CHILD_FAMILY_ID " + getDatatypeVarchar80Latin1WithConstraints() + ", "
				+ "V6_CHILD_FAMILY_INDEX " + getDatatypeShort() + ", "
				+ "V6_RELATION_ORDER_ID " + getDatatypeVarchar64Latin1WithConstraints() + ", "
				+ "V6_EFFE_XML_HASH " + getDatatypeVarchar50Latin1WithConstraints() + ")";
	}

	// Column data types, taken from the dictionary so that subclasses can replace them

	@Override
	public String getDatatypeBigint() {
		// Used for process and operation ids, PARENT_PROCESS_ID and FILE_SIZE.
		return dictionary.get(Dictionary.DATATYPE_BIGINT);
	}

	@Override
	public String getDatatypeBoolean() {
		return dictionary.get(Dictionary.DATATYPE_BOOL);
	}

	/**
	 * Returns the literal that the document tables and step 6 put after DEFAULT, so it has to be
	 * valid SQL for the column type from getDatatypeBoolean.
	 */
	@Override
	public String getBooleanFalseValue() {
		return dictionary.get(Dictionary.DATATYPE_BOOL_FALSE);
	}

	@Override
	public String getBooleanTrueValue() {
		return dictionary.get(Dictionary.DATATYPE_BOOL_TRUE);
	}

	/**
	 * Used for family indexes, ORIG, OWNER and the status, type and activity columns.
	 */
	@Override
	public String getDatatypeShort() {
		return dictionary.get(Dictionary.DATATYPE_SHORT);
	}

	@Override
	public String getDatatypeTimestamp() {
		return dictionary.get(Dictionary.DATATYPE_TIMESTAMP);
	}

	@Override
	public String getDatatypeVarchar50Latin1WithConstraints() {
		// After setDictionary this is VARCHAR(50), used for hash columns and fastener sizes.
		return dictionary.get(Dictionary.DATATYPE_STRING_50);
	}

	@Override
	public String getDatatypeVarchar64Latin1WithConstraints() {
		// Reads the V6_XID entry, so after setDictionary this returns VARCHAR(64), whatever the
		// "Latin1" part of the method name suggests.
		return dictionary.get(Dictionary.DATATYPE_V6_XID);
	}

	/**
	 * setDictionary writes nothing under this key, so the value returned is only what the subclass
	 * itself stored under "VARCHAR(80)".
	 */
	@Override
	public String getDatatypeVarchar80Latin1WithConstraints() {
		// No named entry exists for this size; an adapter can still map the raw type.
		return dictionary.get("VARCHAR(80)");
	}

	@Override
	public String getDatatypeVarchar256Latin1WithConstraints() {
		// Both this getter and the unicode 256 one give VARCHAR(256) after setDictionary, yet they
		// read different keys: STRING_256 here, V6_ID there.
		return dictionary.get(Dictionary.DATATYPE_STRING_256);
	}

	@Override
	public String getDatatypeVarchar16UnicodeWithConstraints() {
		// Reads the V6_REVISION_NAME entry, which setDictionary sets to VARCHAR(16).
		return dictionary.get(Dictionary.DATATYPE_V6_REVISION_NAME);
	}

	@Override
	public String getDatatypeVarchar256UnicodeWithConstraints() {
		// Reads the V6_ID entry, which setDictionary sets to VARCHAR(256).
		return dictionary.get(Dictionary.DATATYPE_V6_ID);
	}

	@Override
	public String getDatatypeVarchar1024UnicodeWithConstraints() {
		return dictionary.get(Dictionary.DATATYPE_STRING_1024);
	}

	@Override
	public String getDatatypeVarchar2048UnicodeWithConstraints() {
		return dictionary.get(Dictionary.DATATYPE_STRING_2048);
	}

	/**
	 * The placeholders take the version, then the column, then the table, which is why the
	 * arguments are passed in that order rather than in parameter order.
	 */
	private void logDatabaseColumnAlreadyExists(int targetDBVersion, String tablename, String columnname) {
		LOG.warn(
				"database migration update step for target version {} was skipped because column {} in table {} already exists!",
				targetDBVersion,
				columnname,
				tablename);
	}

	/**
	 * Warning for the table-level guards of steps 29, 31 and 34.
	 */
	private void logDatabaseTableAlreadyExists(int targetDBVersion, String tablename) {
		LOG.warn("database migration update step for target version {} was skipped because table {} already exists!",
				targetDBVersion,
				tablename);
	}

	/**
	 * Used by the rename steps when the old column is gone, the opposite case to
	 * logDatabaseColumnAlreadyExists.
	 */
	private void logDatabaseColumnDoesNotExist(int targetDBVersion, String tablename, String columnname) {
		LOG.warn(
				"database migration update step for target version {} was skipped because column {} in table {} does not exist!",
				targetDBVersion,
				columnname,
				tablename);
	}

	/**
	 * Protected so a subclass can supply its own rename syntax. For example, ("XCI_V6_PRODUCT",
	 * "TC_TYPE", "PDM_TYPE") gives "ALTER TABLE XCI_V6_PRODUCT RENAME COLUMN TC_TYPE TO PDM_TYPE".
	 */
	protected String getAlterColumnNameStatement(String tablename, String oldColumnName, String newColumnName) {
		return "ALTER TABLE " + tablename + " RENAME COLUMN " + oldColumnName + " TO " + newColumnName;
	}

	@Override
	public <T extends TableData<?>> T[] query(Table<T, ?> table, String[] domainValueColumnNames,
			Object[] domainValues, Integer maxRows) {
		// The trace text joins the column names and values, and is built only when trace is
		// enabled.
		if (LOG.isTraceEnabled()) {
			LOG.trace("query " + table.getTableName() + ": "
					+ ArrayUtil.toString(new Object[][] { domainValueColumnNames, domainValues }));
		}

		// SqlUtil builds the select from all columns of the table plus the given domain columns
		// and values; any SQLException from building, executing or reading becomes the unchecked
		// DBException.
		try (PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(getConnection(),
				table.getTableName(),
				table.getColumnNames(),
				domainValueColumnNames,
				domainValues,
				false)) {

			// A null maxRows leaves the driver default in place; otherwise JDBC drops rows beyond
			// the limit without any error.
			if (maxRows != null) {
				pstmt.setMaxRows(maxRows);
			}

			try (ResultSet rs = pstmt.executeQuery()) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("query finished");
				}
				// The ResultSet and statement close when this returns, so getDataObjects has to
				// read every row it needs before handing back its array.
				return table.getDataObjects(rs);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@Override
	public <T extends TableData<?>> T[] query(Table<T, ?> table, SqlUtil.WhereClause[] whereClauses,
			Integer maxRows) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("query " + table.getTableName() + ": "
					+ ArrayUtil.toString(new Object[][] { whereClauses }));
		}

		try (PreparedStatement pstmt = SqlUtil.getSelectPreparedStatement(getConnection(),
				table.getTableName(),
				table.getColumnNames(),
				whereClauses,
				false)) {

			if (maxRows != null) {
				pstmt.setMaxRows(maxRows);
			}

			// Values are bound after the statement is built and before it runs. The cast passes
			// the clauses as the varargs array itself, so each clause is one element rather than
			// the whole array being a single element.
			SqlUtil.setPreparedStatementValues(pstmt, (Object[]) whereClauses);

			try (ResultSet rs = pstmt.executeQuery()) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("query finished");
				}
				return table.getDataObjects(rs);
			}
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private <T extends TableData<?>> T[] query(T search, Integer maxRows) {
		// The raw Table type lets the searched object's own table be used without naming its type
		// parameters; the final cast back to T[] is unchecked.
		Table table = search.getTable(this);
		Object[] values = search.getValues();
		// Both filter calls take values as their second argument, so column names and values are
		// chosen by the same test on the same array and stay aligned pairwise for the domain
		// query.
		return (T[]) query(
				table,
				ArrayUtil.getValuesWhereNotNull(
						table.getColumnNames(), values, String.class),
				ArrayUtil.getValuesWhereNotNull(
						values, values, Object.class),
				maxRows);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends TableData<?>> T[][] query(T[] searchObjects, Integer maxRows) {
		// Using the runtime class of searchObjects as the component type gives an array of the
		// right runtime type: for a Foo[] of length 3, ret is a Foo[][] with three slots.
		T[][] ret = (T[][]) Array.newInstance(
				searchObjects.getClass(),
				searchObjects.length);
		// Runs one query per search object in input order, each with the same maxRows; an empty
		// input returns an empty array without touching the database.
		for (int i = 0; i < searchObjects.length; i++) {
			ret[i] = query(searchObjects[i], maxRows);
		}
		return ret;
	}

	@Override
	public Folder getFolder() {
		// First call builds the table object bound to this adapter; later calls return that same
		// instance.
		if (folder == null) {
			folder = new FolderImpl(this);
		}
		return folder;
	}

	@Override
	public Document getDocument() {
		if (document == null) {
			document = new DocumentImpl(this);
		}
		return document;
	}

	@Override
	public DocumentInstance getDocumentInstance() {
		// The cache field is named datasetInstance even though it holds the document instance
		// table.
		if (datasetInstance == null) {
			datasetInstance = new DocumentInstanceImpl(this);
		}
		return datasetInstance;
	}

	@Override
	public Exist getExist() {
		if (exist == null) {
			exist = new ExistImpl(this);
		}
		return exist;
	}

	@Override
	public Info getInfo() {
		// Step 20 reaches this table through the context's adapter to remove the TCI_DB_VERSION
		// entry.
		if (info == null) {
			info = new InfoImpl(this);
		}
		return info;
	}

	@Override
	public Operation getOperation() {
		if (operation == null) {
			operation = new OperationImpl(this);
		}
		return operation;
	}

	@Override
	public NamedStructure getNamedStructure() {
		// Built directly from the NamedStructure class, unlike the Impl classes used by the other
		// getters.
		if (namedStructure == null) {
			namedStructure = new NamedStructure(this);
		}
		return namedStructure;
	}

	@Override
	public OperationRelated getOperationRelated() {
		if (operationRelated == null) {
			operationRelated = new OperationRelatedImpl(this);
		}
		return operationRelated;
	}

	@Override
	public Product getProduct() {
		if (product == null) {
			product = new ProductImpl(this);
		}
		return product;
	}

	@Override
	public ProductInstance getProductInstance() {
		// The product instance table is cached in the field named instance.
		if (instance == null) {
			instance = new ProductInstanceImpl(this);
		}
		return instance;
	}

	@Override
	public Fastener getV6Fastener() {
		// Step 13 calls this getter only to read the table name for its log line.
		if (fastener == null) {
			fastener = new FastenerImpl(this);
		}
		return fastener;
	}

	@Override
	public FastenerInstance getFastenerInstance() {
		if (fastenerInstance == null) {
			fastenerInstance = new FastenerInstanceImpl(this);
		}
		return fastenerInstance;
	}

	@Override
	public ProcessInfo getProcessInfo() {
		if (process == null) {
			process = new ProcessInfoImpl(this);
		}
		return process;
	}

	@Override
	public Job getJob() {
		if (job == null) {
			job = new JobImpl(this);
		}
		return job;
	}

	@Override
	public Parameter getParameter() {
		if (parameter == null) {
			parameter = new ParameterImpl(this);
		}
		return parameter;
	}

	@Override
	public String buildSelectTopResultsQuery(String select, int maxRows) {
		// The argument is the text after SELECT, trimmed here, so "  * FROM XCI_JOB " with 5 gives
		// "SELECT TOP 5 * FROM XCI_JOB". The method is not final, so a subclass can replace the
		// TOP syntax for its own database.
		return "SELECT TOP " + maxRows + " " + select.trim();
	}
}
