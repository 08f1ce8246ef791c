package com.caltelix.xci.db.xciDB1;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.FastenerInstance;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.NamedStructure;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.db.xciDB1.table.Table;
import com.caltelix.xci.db.xciDB1.table.V6Fastener;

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
 * Base for database-specific adapters. It owns one lazily created object per table, the datatype
 * dictionary used to build DDL, and the ordered chain of schema migrations. Subclasses provide the
 * raw dictionary entries and can override SQL that differs between databases, such as the column
 * rename statement.
 */
public abstract class DBAdapter {
    private final static Logger LOG = LogManager.getLogger(DBAdapter.class);

    protected Dictionary dictionary;
    protected TransactionContext context;

    private Folder folder;
    private Document document;
    private DocumentInstance documentInstance;
    private Exist exist;
    private Info info;
    private NamedStructure namedStructure;
    private Operation operation;
    private Product product;
    private ProductInstance productInstance;
    private V6Fastener v6Fastener;
    private FastenerInstance fastenerInstance;
    private ProcessInfo processInfo;
    private Job job;
    private Parameter parameter;

    /**
     * Constructor
     * @param context the transaction context providing the connection
     * @param dictionary the dictionary of database specific datatypes
     */
    public DBAdapter(TransactionContext context, Dictionary dictionary) {
        // The context is stored before setDictionary runs. The connection is always obtained
        // through this context and is never closed here; closing it is left to the context.
        this.context = context;
        // This goes through setDictionary rather than plain assignment so the derived
        // "_!_DATATYPE_" entries exist before any table or migration reads them.
        this.setDictionary(dictionary);
    }

    public Connection getConnection() throws SQLException {
        return this.context.getConnection();
    }

    public Dictionary getDictionary() {
        return this.dictionary;
    }

    /**
     * Sets up individual elements of the dictionary by appending or replacing values
     * @param dictionary raw dictionary set up by the adapter
     */
    public void setDictionary(Dictionary dictionary) {
        // The dictionary is changed in place, so the caller's object gains these entries as well.
        // Calling this again overwrites the same keys with the same values.
        this.dictionary = dictionary;

        // Some entries copy the database-specific spelling of a raw type ("NUMBER", "NUMBER(5)",
        // "NUMBER(1)"). The raw dictionary must already hold those keys, or the derived entry gets
        // whatever get returns for a missing key.
        dictionary.put("_!_DATATYPE_INDEX", dictionary.get("NUMBER"));
        // The rest are literal VARCHAR sizes shared by all databases. Shrinking one affects only
        // tables created or columns added after the change, not existing columns.
        dictionary.put("_!_DATATYPE_PDM_TYPE", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_PDM_ID", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_PDM_OBID", "VARCHAR(64)");
        dictionary.put("_!_DATATYPE_PDM_REV_ID", "VARCHAR(16)");
        dictionary.put("_!_DATATYPE_V6_ID", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_V6_XID", "VARCHAR(64)");
        dictionary.put("_!_DATATYPE_V6_TYPE", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_V6_FAMILY_XID", "VARCHAR(32)");
        dictionary.put("_!_DATATYPE_V6_FAMILY_INDEX", dictionary.get("NUMBER(5)"));
        dictionary.put("_!_DATATYPE_V6_REVISION_NAME","VARCHAR(16)");
        dictionary.put("_!_DATATYPE_V6_OWNED", dictionary.get("NUMBER(1)"));
        dictionary.put("_!_DATATYPE_NAME","VARCHAR(256)");
        dictionary.put("_!_DATATYPE_FILE_NAME","VARCHAR(256)");
        dictionary.put("_!_DATATYPE_VALUE", "VARCHAR(2048)");
        dictionary.put("_!_DATATYPE_ENTRY_POINT", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_CONTEXT", "VARCHAR(2048)");
        dictionary.put("_!_DATATYPE_STRING_2048", "VARCHAR(2048)");
        dictionary.put("_!_DATATYPE_STRING_1024", "VARCHAR(1024)");
        dictionary.put("_!_DATATYPE_STRING_256", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_STRING_100", "VARCHAR(100)");
        dictionary.put("_!_DATATYPE_STRING_50", "VARCHAR(50)");
        dictionary.put("_!_DATATYPE_DESCRIPTION", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_USERNAME", "VARCHAR(256)");
        dictionary.put("_!_DATATYPE_UUID", "VARCHAR(256)");
    }

    /**
     * Gets an array of tables for the database as a whole
     * @return array of tables
     */
    private Table<?, ?>[] getTables() {
        // Create and drop both walk this array in this order. Any dependency between tables has to
        // follow it.
        return new Table[] {
                this.getDocument(),
                this.getDocumentInstance(),
                this.getExist(),
                this.getInfo(),
                this.getNamedStructure(),
                this.getOperation(),
                this.getProduct(),
                this.getProductInstance(),
                this.getV6Fastener(),
                this.getFastenerInstance(),
                this.getProcessInfo(),
                this.getJob(),
                this.getFolder(),
                this.getParameter()
        };
    }

    /**
     * Creates all the relevant tables for this package
     * @throws SQLException if a SQL error occurs
     */
    public void doCreateTables() throws SQLException {
        // Each table's statements run on the context's connection, one table at a time. A failure
        // stops the loop and leaves the earlier tables created.
        for (Table table: this.getTables()) {
            LOG.debug("creating table " + table.getTableName());
            String[] createStatements = table.getCreateStatements();
            SqlUtil.executeSqlScript(this.context.getConnection(), createStatements);
        }
    }

    /**
     * Removes all the relevant tables for this package
     * @throws SQLException if a SQL error occurs
     */
    public void doDropTables() throws SQLException {
        // The drop runs in the same order as the create, not in reverse.
        for (Table table: this.getTables()) {
            LOG.debug("dropping table " + table.getTableName());
            String[] dropStatements = table.getDropStatements();
            SqlUtil.executeSqlScript(this.context.getConnection(), dropStatements);
        }
    }

    /**
     * Migrate DB version to level 1 by running the bundled SQL script.
     * @throws SQLException if a SQL error occurs
     * @throws IOException on error reading the resource file
     */
    public void doMigrateToTciDB1() throws SQLException, IOException {
        // The script is a classpath resource next to this class. If it is missing or unreadable,
        // an IOException or SQLException comes from SqlUtil.
        SqlUtil.executeSqlScript(this.context.getConnection(), DBAdapter.class.getResource("migrateCmiDBToTciDB1.sql"));
    }

    /**
     * Migrate DB version from level 2 to level 3
     * @throws SQLException if a SQL error occurs
     * @throws IOException on error reading the resource file
     */
    public void doMigrateToTciDB3() throws SQLException, IOException {
        // This drops and recreates the operation table, so every row in it is lost. The new table
        // gets the current definition of Operation, not the one from level 3.
        Table table = this.getOperation();
        String dropStatements[] = table.getDropStatements();
        SqlUtil.executeSqlScript(this.context.getConnection(), dropStatements);

        String createStatements[] = table.getCreateStatements();
        SqlUtil.executeSqlScript(this.context.getConnection(), createStatements);
    }

    /**
     * Migrate DB version from level 3 to level 4
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB4() throws SQLException {

        // Each column is added only if it is not already present, so the step can be rerun after a
        // partial failure. "%" is passed as the schema pattern to the metadata lookup.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "TC_ITEM_REV_OBID"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD TC_ITEM_REV_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "V6_TYPE"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_TYPE " + this.dictionary.get("_!_DATATYPE_V6_TYPE"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "V6_EXTERNAL_ID"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_EXTERNAL_ID " + this.dictionary.get("_!_DATATYPE_V6_ID"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "V6_REVISION_NAME"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_REVISION_NAME " + this.dictionary.get("_!_DATATYPE_V6_REVISION_NAME"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "V6_MINOR_REVISION"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_MINOR_REVISION " + this.dictionary.get("_!_DATATYPE_V6_REVISION_NAME"));
            // FILE_SIZE uses the raw "NUMBER(20)" entry directly instead of a "_!_DATATYPE_"
            // alias.
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "FILE_SIZE"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD FILE_SIZE " + this.dictionary.get("NUMBER(20)"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_TYPE"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_TYPE " + this.dictionary.get("_!_DATATYPE_V6_TYPE"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_EXTERNAL_ID"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_EXTERNAL_ID " + this.dictionary.get("_!_DATATYPE_V6_ID"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT", "V6_TYPE"))
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD V6_TYPE " + this.dictionary.get("_!_DATATYPE_V6_TYPE"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT", "V6_MINOR_REVISION"))
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD V6_MINOR_REVISION " + this.dictionary.get("_!_DATATYPE_V6_REVISION_NAME"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_TYPE"))
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_TYPE " + this.dictionary.get("_!_DATATYPE_V6_TYPE"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_EXTERNAL_ID"))
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_EXTERNAL_ID " + this.dictionary.get("_!_DATATYPE_V6_ID"));
        }
    }

    /**
     * Migrate DB version from level 4 to level 5
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB5() throws SQLException {
        // This renames only when the old SIZE column still exists. On a database already at the
        // new name it does nothing.
        try (Statement statement = this.context.getConnection().createStatement()) {
            // The rename goes through getAlterColumnNameStatement, so subclasses can supply their
            // database's rename syntax.
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "SIZE"))
                statement.executeUpdate(this.getAlterColumnNameStatement("TCI_V6_DATASET", "SIZE", "FILE_SIZE"));
        }
    }

    /**
     * Migrate DB version from level 5 to level 6
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB6() throws SQLException {
        // The new flag columns get a default taken from the dictionary's "0" entry. That entry
        // must exist in the raw dictionary.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "ORIGINAL_DOCUMENT_FLAG"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD ORIGINAL_DOCUMENT_FLAG " + this.dictionary.get("NUMBER(1)") + " DEFAULT " + this.dictionary.get("0"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "ORIGINAL_DOCUMENT_FLAG"))
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD ORIGINAL_DOCUMENT_FLAG " + this.dictionary.get("NUMBER(1)") + " DEFAULT " + this.dictionary.get("0"));
        }
    }

    /**
     * Migrate DB version from level 6 to level 7
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB7() throws SQLException {
        // These are existence-guarded column additions, like the other ALTER steps, and are safe
        // to repeat.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT", "TC_TYPE"))
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD TC_TYPE " + this.dictionary.get("_!_DATATYPE_PDM_TYPE"));
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_OPERATION", "ROOT_OBJECT"))
                statement.executeUpdate("ALTER TABLE TCI_OPERATION ADD ROOT_OBJECT " + this.dictionary.get("_!_DATATYPE_V6_XID"));
        }
    }

    /**
     * Migrate DB version from level 7 to level 8
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB8() throws SQLException {
        // All three timestamp columns use the raw "TIMESTAMP" dictionary entry.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT", "V6_LAST_MOD_DATE")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD V6_LAST_MOD_DATE " + this.dictionary.get("TIMESTAMP"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_LAST_MOD_DATE")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_LAST_MOD_DATE " + this.dictionary.get("TIMESTAMP"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET", "V6_LAST_MOD_DATE")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD V6_LAST_MOD_DATE " + this.dictionary.get("TIMESTAMP"));
            }
        }
    }

    /**
     * Migrate DB version from level 8 to level 9
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB9() throws SQLException {
        // Family id and index columns are added in pairs to both instance tables. Each column is
        // checked on its own, so a partly migrated table is completed.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_PARENT_FAMILY_ID")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_PARENT_FAMILY_ID " + this.dictionary.get("_!_DATATYPE_V6_FAMILY_XID"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_PARENT_FAMILY_INDEX")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_PARENT_FAMILY_INDEX " + this.dictionary.get("_!_DATATYPE_V6_FAMILY_INDEX"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_PARENT_FAMILY_ID")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_PARENT_FAMILY_ID " + this.dictionary.get("_!_DATATYPE_V6_FAMILY_XID"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_PARENT_FAMILY_INDEX")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_PARENT_FAMILY_INDEX " + this.dictionary.get("_!_DATATYPE_V6_FAMILY_INDEX"));
            }
        }
    }

    /**
     * Migrate DB version from level 9 to level 10
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB10() throws SQLException {
        // This adds to the dataset instance table the same timestamp column that level 8 gave the
        // other tables.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_LAST_MOD_DATE")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_LAST_MOD_DATE " + this.dictionary.get("TIMESTAMP"));
            }
        }
    }

    /**
     * Migrate DB version from level 10 to level 11
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB11() throws SQLException {
        // The column must exist before the UPDATEs below. That is why the ALTER runs and its
        // statement is closed first.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_EXIST", "ORIG")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_EXIST ADD ORIG " + this.dictionary.get("NUMBER(5)"));
            }
        }

        // Every row is first set to 0, then rows whose V6_XID matches 'TCI_%' are set to 1. The
        // two conditions cover each other's complement, but a row with a NULL V6_XID matches
        // neither and keeps ORIG as NULL.
        String[] statements = new String[]{
                "UPDATE TCI_V6_EXIST SET ORIG = 0 WHERE V6_XID NOT LIKE 'TCI_%'",
                "UPDATE TCI_V6_EXIST SET ORIG = 1 WHERE V6_XID LIKE 'TCI_%'",
        };
        // The updates run every time this step runs. Rerunning it recomputes ORIG from V6_XID and
        // overwrites any later values.
        SqlUtil.executeSqlScript(this.context.getConnection(), statements);
    }

    /**
     * Migrate DB version from level 11 to level 12
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB12() throws SQLException {
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_CHILD_NAME")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_CHILD_NAME " + this.dictionary.get("_!_DATATYPE_V6_ID"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_DATASET_INSTANCE", "V6_CHILD_REVISION")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ADD V6_CHILD_REVISION " + this.dictionary.get("_!_DATATYPE_V6_REVISION_NAME"));
            }
        }
    }

    /**
     * Migrate DB version from level 12 to level 13
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB13() throws SQLException {
        // This creates both fastener tables with no existence check. Running it against a database
        // that already has them depends on what the create statements do with an existing table.
        V6Fastener table = this.getV6Fastener();
        LOG.debug("creating table " + table.getTableName());
        String[] createStatements = table.getCreateStatements();
        SqlUtil.executeSqlScript(this.context.getConnection(), createStatements);

        FastenerInstance fiTable = this.getFastenerInstance();
        LOG.debug("creating table " + fiTable.getTableName());
        String[] fiCreateStatements = fiTable.getCreateStatements();
        SqlUtil.executeSqlScript(this.context.getConnection(), fiCreateStatements);
    }

    /**
     * Migrate DB version from level 13 to level 14
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB14() throws SQLException {
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT", "XPDM_LAST_MOD_DATE")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ADD XPDM_LAST_MOD_DATE " + this.dictionary.get("TIMESTAMP"));
            }
        }
    }

    /**
     * Migrate DB version from level 14 to level 15
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB15() throws SQLException {
        // This creates the process info table unconditionally, like the fastener step above.
        ProcessInfo piTable = this.getProcessInfo();
        LOG.debug("creating table " + piTable.getTableName());
        String[] piCreateStatements = piTable.getCreateStatements();
        SqlUtil.executeSqlScript(this.context.getConnection(), piCreateStatements);
    }

    /**
     * Migrate DB version from level 15 to level 16
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB16() throws SQLException {
        // The child family columns mirror the parent family columns that level 9 added.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_CHILD_FAMILY_ID")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_CHILD_FAMILY_ID " + this.dictionary.get("_!_DATATYPE_V6_XID"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "TCI_V6_PRODUCT_INSTANCE", "V6_CHILD_FAMILY_INDEX")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ADD V6_CHILD_FAMILY_INDEX " + this.dictionary.get("_!_DATATYPE_V6_FAMILY_INDEX"));
            }
        }
    }

    /**
     * Migrate DB version from level 16 to level 17
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB17() throws SQLException {
        // The existence check takes its table name from the Document table object, while the ALTER
        // names TCI_V6_DATASET literally. Both must refer to the same table for the guard to match
        // the change.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getDocument().getTableName(), "TC_FILE_NAME")) {
                statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ADD TC_FILE_NAME " + this.dictionary.get("_!_DATATYPE_FILE_NAME"));
            }
        }
    }

    /**
     * Migrate DB version from level 17 to level 18
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB18() throws SQLException {
        // This creates the job table unconditionally.
        Job table = this.getJob();
        LOG.debug("creating table " + table.getTableName());
        String[] createStatements = table.getCreateStatements();
        SqlUtil.executeSqlScript(this.context.getConnection(), createStatements);
    }

    /**
     * Migrate DB version from level 18 to level 19
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB19() throws SQLException {
        // These type changes run with no existence check. Every listed column must exist under its
        // TCI name, because level 20 renames these tables and columns afterwards. The "ALTER
        // COLUMN <name> <type>" form is sent as written, not through a subclass hook.
        try (Statement statement = this.context.getConnection().createStatement()) {
            statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ALTER COLUMN TC_ITEM_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ALTER COLUMN TC_ITEM_REV_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_DATASET ALTER COLUMN TC_DS_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ALTER COLUMN TC_PARENT_ITEMREV_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_DATASET_INSTANCE ALTER COLUMN TC_CHILD_DS_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT ALTER COLUMN TC_REV_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ALTER COLUMN TC_PARENT_ITEMREV_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
            statement.executeUpdate("ALTER TABLE TCI_V6_PRODUCT_INSTANCE ALTER COLUMN TC_CHILD_ITEMREV_OBID " + this.dictionary.get("_!_DATATYPE_PDM_OBID"));
        }
    }

    /**
     * Migrate DB version from level 19 to level 20
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB20() throws SQLException {
        // rename tables prefix TCI to XCI
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_NAMED_STRUCTURE", "XCI_NAMED_STRUCTURE");
        // Tables are renamed before any column because the column steps below already use the XCI
        // table names. Reversing the order would make every column check miss.
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_DATASET", "XCI_V6_DOCUMENT");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_DATASET_INSTANCE", "XCI_V6_DOCUMENT_INSTANCE");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_PRODUCT", "XCI_V6_PRODUCT");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_PRODUCT_INSTANCE", "XCI_V6_PRODUCT_INSTANCE");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_EXIST", "XCI_V6_EXIST");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_OPERATION", "XCI_V6_OPERATION");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_OPERATION", "XCI_OPERATION");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_INFO", "XCI_INFO");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_FASTENER", "XCI_V6_FASTENER");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_V6_FASTENERINSTANCE", "XCI_V6_FASTENERINSTANCE");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_PROCESS_INFO", "XCI_PROCESS_INFO");
        SqlUtil.renameTableName(this.context.getConnection(), "TCI_JOB", "XCI_JOB");

        // rename columns for tables (XCI_V6_DOCUMENT, XCI_V6_DOCUMENT_INSTANCE, XCI_V6_PRODUCT, XCI_V6_PRODUCT_INSTANCE, XCI_V6_EXIST)
        try (Statement statement = this.context.getConnection().createStatement()) {
            // Each rename is guarded by the old column still existing, so the step can be rerun
            // after a failure partway through. Renames go through the context's adapter, which
            // lets a subclass's rename syntax apply.
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "V6_DS_XID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "V6_DS_XID", "V6_XID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "V6_DS_FAMILY_XID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "V6_DS_FAMILY_XID", "V6_FAMILY_XID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "V6_DS_FAMILY_INDEX"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "V6_DS_FAMILY_INDEX", "V6_FAMILY_INDEX"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_ITEM_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_ITEM_OBID", "PDM_PART_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_ITEM_REV_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_ITEM_REV_OBID", "PDM_REVISION_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_DS_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_DS_OBID", "PDM_DOC_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_DS_NAME"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_DS_NAME", "PDM_DOC_NAME"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_DS_TYPE"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_DS_TYPE", "PDM_DOC_TYPE"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_LAST_MOD_DATE"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_LAST_MOD_DATE", "PDM_LAST_MOD_DATE"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "TC_FILE_NAME"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT", "TC_FILE_NAME", "PDM_FILE_NAME"));

            // The instance table's parent and child TC_ columns are mapped onto the PDM_ naming
            // used by the document table above.
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "V6_DS_RELATION_XID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "V6_DS_RELATION_XID", "V6_RELATION_XID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEM_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEM_ID", "PDM_PARENT_PART_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_REV_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_REV_ID", "PDM_PARENT_REVISION_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEMREV_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_PARENT_ITEMREV_OBID", "PDM_PARENT_REVISION_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_OBID", "PDM_CHILD_DOC_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_NAME"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_NAME", "PDM_CHILD_DOC_NAME"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE", "PDM_CHILD_DOC_TYPE"));

            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "TC_TYPE"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_TYPE", "PDM_TYPE"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "TC_ITEM_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_ITEM_ID", "PDM_PART_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "TC_REV_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_REV_ID", "PDM_REVISION_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "TC_REV_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_REV_OBID", "PDM_REVISION_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "TC_LAST_MOD_DATE"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_LAST_MOD_DATE", "PDM_LAST_MOD_DATE"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "TC_HAS_STATUS"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT", "TC_HAS_STATUS", "PDM_HAS_STATUS"));

            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEM_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEM_ID", "PDM_CHILD_PART_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_REV_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_REV_ID", "PDM_CHILD_REVISION_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEMREV_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_CHILD_ITEMREV_OBID", "PDM_CHILD_REVISION_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEM_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEM_ID", "PDM_PARENT_PART_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_REV_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_REV_ID", "PDM_PARENT_REVISION_ID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEMREV_OBID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_PARENT_ITEMREV_OBID", "PDM_PARENT_REVISION_OBID"));
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "TC_RELATION_ID"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_PRODUCT_INSTANCE", "TC_RELATION_ID", "PDM_RELATION_ID"));

            // The exist table has a single column to rename.
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_EXIST", "TC_EXIST"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_EXIST", "TC_EXIST", "PDM_EXIST"));
        }

        // remove the TCI_DB_VERSION entry from the info table
        this.context.getAdapter().getInfo().remove("TCI_DB_VERSION");
    }

    /**
     * Migrate DB version from level 20 to level 21
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB21() throws SQLException {
        // The check uses the ProductInstance table name, which must resolve to
        // XCI_V6_PRODUCT_INSTANCE as written in the ALTER.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getProductInstance().getTableName(), "V6_RELATION_ORDER_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD V6_RELATION_ORDER_ID " + this.dictionary.get("_!_DATATYPE_PDM_ID"));
            }
        }
    }

    /**
     * Migrate DB version from level 21 to level 22
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB22() throws SQLException {
        // This repeats a rename from level 20. Because of the guard, it does nothing on databases
        // where that rename already happened.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE"))
                statement.executeUpdate(this.context.getAdapter().getAlterColumnNameStatement("XCI_V6_DOCUMENT_INSTANCE", "TC_CHILD_DS_TYPE", "PDM_CHILD_DOC_TYPE"));
        }
    }

    /**
     * Migrate DB version from level 22 to level 23
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB23() throws SQLException {
        // The check reads the name from Document, while the ALTER uses the literal
        // XCI_V6_DOCUMENT. The two have to agree.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getDocument().getTableName(), "PDM_DOC_SUB_TYPE")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ADD PDM_DOC_SUB_TYPE " + this.dictionary.get("_!_DATATYPE_STRING_256"));
            }
        }
    }

    /**
     * Migrate DB version from level 23 to level 24
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB24() throws SQLException {
        // All three checks take the table name from ProcessInfo, while the ALTERs name
        // XCI_PROCESS_INFO literally.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getProcessInfo().getTableName(), "JOB_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD JOB_ID " + this.dictionary.get("_!_DATATYPE_STRING_256"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getProcessInfo().getTableName(), "ERROR_MSG")) {
                statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD ERROR_MSG " + this.dictionary.get("_!_DATATYPE_STRING_1024"));
            }
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getProcessInfo().getTableName(), "ERROR_ST")) {
                statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD ERROR_ST " + this.dictionary.get("_!_DATATYPE_STRING_2048"));
            }

        }
    }

    /**
     * Migrate DB version from level 24 to level 25
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB25() throws SQLException {
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", this.getDocument().getTableName(), "FORMAT")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ADD FORMAT " + this.dictionary.get("_!_DATATYPE_STRING_256"));
            }
        }
    }

    /**
     * Migrate DB version from level 25 to level 26
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB26() throws SQLException {
        // These columns are widened to a literal VARCHAR(64) instead of the "_!_DATATYPE_PDM_OBID"
        // entry, which has the same text. The statements are unguarded, so the renamed PDM_
        // columns from level 20 must exist.
        try (Statement statement = this.context.getConnection().createStatement()) {
            statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ALTER COLUMN PDM_PART_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ALTER COLUMN PDM_REVISION_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ALTER COLUMN PDM_DOC_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT_INSTANCE ALTER COLUMN PDM_PARENT_REVISION_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT_INSTANCE ALTER COLUMN PDM_CHILD_DOC_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ALTER COLUMN PDM_REVISION_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ALTER COLUMN PDM_PARENT_REVISION_OBID VARCHAR(64)");
            statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ALTER COLUMN PDM_CHILD_REVISION_OBID VARCHAR(64)");
        }
    }

    /**
     * Migrate DB version from level 26 to level 27
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB27() throws SQLException {
        // The hash column is sized with the 50-character string type.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "XPDM_CHILD_HASH")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ADD XPDM_CHILD_HASH " + this.dictionary.get("_!_DATATYPE_STRING_50"));
            }
        }
    }

    /**
     * Migrate DB version from level 27 to level 28
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB28() throws SQLException {
        // Product and document get a V6_ID column. Their instance tables get V6_RELATION_ID, all
        // typed as the V6 XID.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "V6_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ADD V6_ID " + this.dictionary.get("_!_DATATYPE_V6_XID"));
            }

            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "V6_RELATION_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD V6_RELATION_ID " + this.dictionary.get("_!_DATATYPE_V6_XID"));
            }

            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT", "V6_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT ADD V6_ID " + this.dictionary.get("_!_DATATYPE_V6_XID"));
            }

            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_DOCUMENT_INSTANCE", "V6_RELATION_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_DOCUMENT_INSTANCE ADD V6_RELATION_ID " + this.dictionary.get("_!_DATATYPE_V6_XID"));
            }
        }
    }

    /**
     * Migrate DB version from level 28 to level 29
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB29() throws SQLException {
        // This creation is guarded by a table-existence check, unlike the earlier table creations,
        // so it is safe to repeat.
        Folder folderTable = this.getFolder();
        if (!SqlUtil.tableExists(this.context.getConnection(), "%", folderTable.getTableName())) {
            LOG.debug("creating table " + folderTable.getTableName());
            String[] createStatements = folderTable.getCreateStatements();
            SqlUtil.executeSqlScript(this.context.getConnection(), createStatements);
        }
    }

    /**
     * Migrate DB version from level 29 to level 30
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB30() throws SQLException {
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_JOB", "STRUCTURE_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_JOB ADD STRUCTURE_ID " + this.dictionary.get("_!_DATATYPE_ENTRY_POINT"));
            }
        }
    }

    /**
     * Migrate DB version from level 30 to level 31
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB31() throws SQLException {
        // The parameter table is created only when absent. The two column additions that follow
        // are independent and each is guarded.
        Parameter parameterTable = this.getParameter();
        if (!SqlUtil.tableExists(this.context.getConnection(), "%", parameterTable.getTableName())) {
            LOG.debug("creating table " + parameterTable.getTableName());
            String[] createStatements = parameterTable.getCreateStatements();
            SqlUtil.executeSqlScript(this.context.getConnection(), createStatements);
        }

        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT", "EFFE_LAST_MOD_DATE")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT ADD EFFE_LAST_MOD_DATE " + this.dictionary.get("TIMESTAMP"));
            }
        }

        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_V6_PRODUCT_INSTANCE", "V6_EFFE_XML_HASH")) {
                statement.executeUpdate("ALTER TABLE XCI_V6_PRODUCT_INSTANCE ADD V6_EFFE_XML_HASH " + this.dictionary.get("_!_DATATYPE_STRING_50"));
            }
        }
    }

    /**
     * Migrate DB version from level 31 to level 32
     * @throws SQLException if a SQL error occurs
     */
    public void doMigrateToTciDB32() throws SQLException {
        // The parent id uses the index datatype, which comes from the raw "NUMBER" entry.
        try (Statement statement = this.context.getConnection().createStatement()) {
            if (!SqlUtil.tableColumnExists(this.context.getConnection(), "%", "XCI_PROCESS_INFO", "PARENT_PROCESS_ID")) {
                statement.executeUpdate("ALTER TABLE XCI_PROCESS_INFO ADD PARENT_PROCESS_ID " + this.dictionary.get("_!_DATATYPE_INDEX"));
            }
        }
    }

    /**
     * Returns an SQL Alter table all statement for renaming column in a tables
     * @param tableName
     * @param oldColumnName
     * @param newColumnName
     * @return the rename column statement
     */
    public String getAlterColumnNameStatement(String tableName, String oldColumnName, String newColumnName) {
        // The names are concatenated without quoting. They must be plain identifiers that are
        // valid without quotes. Example: ("T", "A", "B") gives "ALTER TABLE T RENAME COLUMN A TO
        // B".
        return  "ALTER TABLE " + tableName + " RENAME COLUMN " + oldColumnName + " TO " + newColumnName;
    }

    /**
     * Executes a table search based on certain criterion and returns the results
     * @param table the table object to perform the query on
     * @param maxRows the maximum relevant number of rows to return
     * @param whereColumns columns to match values in
     * @param whereValues values to search for in the column at the same index of whereColumns
     * @param <T> the table type
     * @return a list of results
     */
    public <T extends Table.TableData<?>> T[] query(Table<T, ?> table, String[] whereColumns, Object[] whereValues, Integer maxRows) {
        // The string is built only when trace is on, which avoids formatting the arrays on every
        // query.
        if (LOG.isTraceEnabled())
            LOG.trace(
                    "query " + table.getTableName() + ": " + ArrayUtil.toString(new Object[][]{whereColumns, whereValues})
            );

        // whereColumns and whereValues are parallel arrays. The value at index i is matched
        // against the column at index i.
        T[] result;
        try (
                PreparedStatement statement = SqlUtil.getSelectPreparedStatement(
                        this.getConnection(), table.getTableName(), table.getColumnNames(), whereColumns, whereValues, false
                )
        ) {
            // A null maxRows leaves the driver's row limit unset, so all matching rows are
            // returned.
            if (maxRows != null)
                statement.setMaxRows(maxRows.intValue());
            try (ResultSet rs = statement.executeQuery()) {
                if (LOG.isTraceEnabled())
                    LOG.trace("query finished");
                result = table.getDataObjects(rs);
            }
        } catch (SQLException e) {
            // SQLException is wrapped in DBException, so callers do not declare it. Both the
            // statement and the result set are closed before the exception leaves.
            throw new DBException(e);
        }

        return result;
    }

    /**
     * Executes a table search based on certain criterion and returns the results
     * @param table the table object to perform the query on
     * @param maxRows the maximum relevant number of rows to return
     * @param clauses clauses for the sql query
     * @param <T> the table type
     * @return a list of results
     */
    public <T extends Table.TableData<?>> T[] query(Table<T, ?> table, SqlUtil.WhereClause[] clauses, Integer maxRows) {
        if (LOG.isTraceEnabled())
            LOG.trace("query " + table.getTableName() + ": " + ArrayUtil.toString(new SqlUtil.WhereClause[][]{clauses}));

        T[] result;
        // Here the prepared statement is built from the clause objects. Their values are bound in
        // a separate step before execution.
        try (PreparedStatement statement = SqlUtil.getSelectPreparedStatement(this.getConnection(), table.getTableName(), table.getColumnNames(), clauses, false)) {
            if (maxRows != null)
                statement.setMaxRows(maxRows);
            // Values are bound in clause order. This must happen after the statement is prepared
            // and before executeQuery.
            SqlUtil.setPreparedStatementValues(statement, (Object[]) clauses);
            try (ResultSet rs = statement.executeQuery()) {
                if (LOG.isTraceEnabled())
                    LOG.trace("query finished");
                result = table.getDataObjects(rs);
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }

        return result;
    }

    /**
     * Executes a table search based on nonnull attributes in the data type templates
     * @param data a table data entity object, with fields set to act as part of the search criterion
     * @param maxRows the maximum relevant number of rows to return
     * @param <T> the table data type
     * @return a list of results
     */
    public <T extends Table.TableData<?>> T[] query(T data, Integer maxRows) {
        // The raw Table type is used so the data's table can be queried without its generic
        // parameters. The final cast to T[] is unchecked.
        Table table = data.getTable();
        Object[] searchAttributes = data.getValues();

        String[] columnNames = table.getColumnNames();
        // Both arrays are filtered by the same searchAttributes, so column names and values stay
        // aligned. Example: columns [A, B, C] with values [1, null, "x"] become [A, C] and [1,
        // "x"].
        String[] nonnullColumnNames = ArrayUtil.getValuesWhereNotNull(
                columnNames, searchAttributes, String.class
        );
        // If every attribute is null, both arrays come out empty, and the query has no column
        // conditions.
        Object[] nonnullSearchAttributes = ArrayUtil.getValuesWhereNotNull(
                searchAttributes, searchAttributes, Object.class
        );

        return (T[]) this.query(table, nonnullColumnNames, nonnullSearchAttributes, maxRows);
    }

    /**
     * Executes a batch of table searches based on nonnull attributes in the data type templates
     * @param data a table data entity objects array to act as part of the search criterion
     * @param maxRows the maximum relevant number of rows to return
     * @return an array of arrays, where each element contains the results of one of the data parameters
     */
    public Table.TableData<?>[][] query(Table.TableData<?>[] data, Integer maxRows) {
        // The outer array's component type is the runtime class of data, an array of the concrete
        // TableData subtype. Each slot holds the result of querying one element. For an empty
        // input the result is an empty array.
        Table.TableData<?>[][] results = (Table.TableData<?>[][]) Array.newInstance(data.getClass(), data.length);
        // Queries run one at a time in input order, and each is limited to maxRows on its own.
        for (int i = 0; i < data.length; i++)
            results[i] = this.query(data[i], maxRows);
        return results;
    }

    /**
     * Gets the folder table for this adapter
     * @return the Folder table
     */
    public Folder getFolder() {
        // Each table object is created on first use and then reused for the life of this adapter.
        // The getters below follow the same pattern, with no synchronization.
        if (this.folder == null)
            this.folder = new Folder(this);
        return this.folder;
    }

    /**
     * Gets the document table for this adapter
     * @return the Document table
     */
    public Document getDocument() {
        if (this.document == null)
            this.document = new Document(this);
        return this.document;
    }

    /**
     * Gets the document instance table for this adapter
     * @return the DocumentInstance table
     */
    public DocumentInstance getDocumentInstance() {
        if (this.documentInstance == null)
            this.documentInstance = new DocumentInstance(this);
        return this.documentInstance;
    }

    /**
     * Gets the exist table for this adapter
     * @return the Exist table
     */
    public Exist getExist() {
        if (this.exist == null)
            this.exist = new Exist(this);
        return this.exist;
    }

    /**
     * Gets the info table for this adapter
     * @return the Info table
     */
    public Info getInfo() {
        if (this.info == null)
            this.info = new Info(this);
        return this.info;
    }

    /**
     * Gets the named structure table for this adapter
     * @return the NamedStructure table
     */
    public NamedStructure getNamedStructure() {
        if (this.namedStructure == null)
            this.namedStructure = new NamedStructure(this);
        return this.namedStructure;
    }

    /**
     * Gets the operation table for this adapter
     * @return the Operation table
     */
    public Operation getOperation() {
        if (this.operation == null)
            this.operation = new Operation(this);
        return this.operation;
    }

    /**
     * Gets the product table for this adapter
     * @return the Product table
     */
    public Product getProduct() {
        if (this.product == null)
            this.product = new Product(this);
        return this.product;
    }

    /**
     * Gets the product instance table for this adapter
     * @return the ProductInstance table
     */
    public ProductInstance getProductInstance() {
        if (this.productInstance == null)
            this.productInstance = new ProductInstance(this);
        return this.productInstance;
    }


    /**
     * Gets the V6Fastener Type table for this adapter
     * @return the V6Fastener table
     */
    public V6Fastener getV6Fastener() {
        if (this.v6Fastener == null)
            this.v6Fastener = new V6Fastener(this);
        return this.v6Fastener;
    }

    /**
     * Gets the Fastener Instance table for this adapter
     * @return the FastenerInstance table
     */
    public FastenerInstance getFastenerInstance() {
        if (this.fastenerInstance == null)
            this.fastenerInstance = new FastenerInstance(this);
        return this.fastenerInstance;
    }

    /**
     * Gets the Process Info table for this adapter
     * @return the Process Info table
     */
    public ProcessInfo getProcessInfo() {
        if (this.processInfo == null)
            this.processInfo = new ProcessInfo(this);
        return this.processInfo;
    }

    /**
     * Gets the Job table for this adapter
     * @return the Job table
     */
    public Job getJob() {
        if (this.job == null)
            this.job = new Job(this);
        return this.job;
    }

    /**
     * Gets the Parameter table for this adapter
     * @return the Parameter table
     */
    public Parameter getParameter() {
        if (this.parameter == null)
            this.parameter = new Parameter(this);
        return this.parameter;
    }

    /**
     * To create SQL query to select partial object list
     * @param sqlQuery - sql query
     * @param objectCount - number of row to limit
     * @return partial sql query
     */
    public String buildSelectTopResultsQuery(String sqlQuery, int objectCount) {
        // The input is the query without its leading SELECT. Surrounding whitespace is trimmed
        // first. Example: ("  * FROM X ", 5) gives "SELECT TOP 5 * FROM X".
        String partialSelectQuery = sqlQuery.trim();
        // The TOP n form is sent as written. The count is not checked, so zero or a negative value
        // goes into the SQL unchanged.
        sqlQuery = "SELECT TOP " + objectCount + " " + partialSelectQuery;
        return sqlQuery;
    }
}
