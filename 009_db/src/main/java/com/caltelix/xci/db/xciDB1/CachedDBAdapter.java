/*
 * Presents a DBAdapter whose seven table accessors (document, document instance, exist, product,
 * product instance, fastener, fastener instance) return caching wrappers built once around the
 * matching tables of another adapter, while getConnection and getDictionary pass straight through
 * to that adapter. The constructor fetches each wrapped table and builds its cache, and it hands
 * the exist cache to the product-instance cache so the two share it. write and clear then walk all
 * seven caches in one fixed order. Every other member of the interface (the folder, info,
 * operation, job, parameter and similar tables, DDL, datatype names, migrations and generic
 * queries) throws UnsupportedOperationException, and write and clear are not in DBAdapter, so
 * callers must hold this concrete type to use them.
 */
package com.caltelix.xci.db.xciDB1;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.SqlUtil;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentCachedImpl;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.DocumentInstanceCachedImpl;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.ExistCachedImpl;
import com.caltelix.xci.db.xciDB1.table.Fastener;
import com.caltelix.xci.db.xciDB1.table.FastenerCachedImpl;
import com.caltelix.xci.db.xciDB1.table.FastenerInstance;
import com.caltelix.xci.db.xciDB1.table.FastenerInstanceCachedImpl;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.db.xciDB1.table.Info;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.NamedStructure;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.OperationRelated;
import com.caltelix.xci.db.xciDB1.table.Parameter;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductCachedImpl;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.db.xciDB1.table.ProductInstanceCachedImpl;
import com.caltelix.xci.db.xciDB1.table.Table;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps a DBAdapter and serves the document, exist, product and fastener
 * tables through caches; all other requests are unsupported.
 */
public class CachedDBAdapter implements DBAdapter {

    /**
     * The adapter every cache is built from at construction; it is kept so that getConnection and
     * getDictionary can still be forwarded to it.
     */
    private final DBAdapter wrappedDBAdapter;

    /**
     * One cache per supported table, each built once in the constructor and returned unchanged by
     * its getter, so every caller of a getter shares the same instance and whatever state it
     * holds.
     */
    private final DocumentCachedImpl cachedDocumentTable;
    private final DocumentInstanceCachedImpl cachedDocumentInstanceTable;
    private final ExistCachedImpl cachedExistTable;
    private final ProductCachedImpl cachedProductTable;
    private final ProductInstanceCachedImpl cachedProductInstanceTable;
    private final FastenerCachedImpl cachedFastenerTable;
    private final FastenerInstanceCachedImpl cachedFastenerInstanceTable;


    /**
     * Calls each table getter of wrappedDBAdapter exactly once, so whatever the wrapped adapter
     * returns at this moment is what the caches wrap for the life of this object; a null
     * wrappedDBAdapter fails here with a NullPointerException on the first getter call.
     */
    public CachedDBAdapter(final DBAdapter wrappedDBAdapter) {
        this.wrappedDBAdapter = wrappedDBAdapter;

        cachedDocumentTable = new DocumentCachedImpl(this.wrappedDBAdapter.getDocument());
        cachedDocumentInstanceTable = new DocumentInstanceCachedImpl(this.wrappedDBAdapter.getDocumentInstance());
        cachedExistTable = new ExistCachedImpl(this.wrappedDBAdapter.getExist());
        cachedProductTable = new ProductCachedImpl(this.wrappedDBAdapter.getProduct());
        // The product-instance cache is handed the exist cache itself, not the wrapped exist
        // table, so both work on one shared cache object; that is why the exist cache is assigned
        // first, and Java rejects reading the blank final field before that assignment, so this
        // order cannot be swapped.
        cachedProductInstanceTable = new ProductInstanceCachedImpl(this.wrappedDBAdapter.getProductInstance(), cachedExistTable);
        // The fastener cache wraps the table from the adapter's getV6Fastener accessor, the same
        // accessor this class overrides below.
        cachedFastenerTable = new FastenerCachedImpl(this.wrappedDBAdapter.getV6Fastener());
        cachedFastenerInstanceTable = new FastenerInstanceCachedImpl(this.wrappedDBAdapter.getFastenerInstance());
    }


    @Override
    public Connection getConnection() throws SQLException {
        // Not cached: each call is forwarded to the wrapped adapter and returns whatever
        // connection it gives, with its SQLException passed on unchanged.
        return wrappedDBAdapter.getConnection();
    }

    
    /**
     * Calls write on each cache in the order the constructor built them, from documents through to
     * fastener instances. The calls run one after another with no exception handling, so an
     * unchecked exception from one cache stops the sequence and leaves the later caches unwritten.
     */
    public void write() {
        cachedDocumentTable.write();
        cachedDocumentInstanceTable.write();
        cachedExistTable.write();
        cachedProductTable.write();
        cachedProductInstanceTable.write();
        cachedFastenerTable.write();
        cachedFastenerInstanceTable.write();
    }

    /**
     * Calls clear on all seven caches in the same order as write; like write it is reachable only
     * through this concrete type, and an unchecked exception from one cache leaves the remaining
     * caches uncleared.
     */
    public void clear() {
        cachedDocumentTable.clear();
        cachedDocumentInstanceTable.clear();
        cachedExistTable.clear();
        cachedProductTable.clear();
        cachedProductInstanceTable.clear();
        cachedFastenerTable.clear();
        cachedFastenerInstanceTable.clear();
    }


    

    /**
     * Locks on this adapter while returning the document cache; the other table getters return
     * their caches without locking.
     */
    @Override
    public synchronized Document getDocument() {
        return cachedDocumentTable;
    }

    @Override
    public DocumentInstance getDocumentInstance() {
        return cachedDocumentInstanceTable;
    }

    /**
     * Returns the same exist cache that the product-instance cache was built with, so callers and
     * the product-instance cache see one shared object.
     */
    @Override
    public Exist getExist() {
        return cachedExistTable;
    }

    @Override
    public Product getProduct() {
        return cachedProductTable;
    }

    @Override
    public ProductInstance getProductInstance() {
        return cachedProductInstanceTable;
    }

    /**
     * Serves the cache built over the wrapped adapter's getV6Fastener table.
     */
    @Override
    public Fastener getV6Fastener() {
        return cachedFastenerTable;
    }

    @Override
    public FastenerInstance getFastenerInstance() {
        return cachedFastenerInstanceTable;
    }


    // Unsupported component-table requests

    @Override
    public Folder getFolder() {
        // UnsupportedOperationException is unchecked, so code written against DBAdapter compiles
        // and only fails at run time, here, when it asks this adapter for a folder table.
        throw new UnsupportedOperationException("Folder queries not supported by CachedDBAdapter!");
    }

    @Override
    public Info getInfo() {
        throw new UnsupportedOperationException("Info queries not supported by CachedDBAdapter!");
    }

    @Override
    public Operation getOperation() {
        throw new UnsupportedOperationException("Operation queries not supported by CachedDBAdapter!");
    }

    @Override
    public OperationRelated getOperationRelated() {
        // Reuses the message text of getOperation, so the exception message alone does not tell
        // which of the two getters was called; the stack trace does.
        throw new UnsupportedOperationException("Operation queries not supported by CachedDBAdapter!");
    }

    @Override
    public ProcessInfo getProcessInfo() {
        throw new UnsupportedOperationException("Process queries not supported by CachedDBAdapter!");
    }

    @Override
    public Job getJob() {
        // Job, parameter and named-structure requests fail the same way, and none of them is
        // forwarded to the wrapped adapter.
        throw new UnsupportedOperationException("Job queries not supported by CachedDBAdapter!");
    }

    @Override
    public Parameter getParameter() {
        throw new UnsupportedOperationException("Parameter queries not supported by CachedDBAdapter!");
    }

    @Override
    public NamedStructure getNamedStructure() {
        throw new UnsupportedOperationException("NamedStructure queries not supported by CachedDBAdapter!");
    }

    /**
     * The dictionary is the wrapped adapter's, so table names resolve the same way.
     */
    @Override
    public Dictionary getDictionary() {
        return wrappedDBAdapter.getDictionary();
    }


    // Unsupported DDL / migration

    @Override
    public void doCreateTables() {
        // The interface declares SQLException here, but this override throws only the unchecked
        // UnsupportedOperationException. Java allows this because an override may narrow its
        // checked exceptions, so callers holding a CachedDBAdapter reference need no try block.
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateDocumentTableStatement() {
        // All create-statement builders share this one message, which names the category rather
        // than the table that was asked for.
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateDocumentInstanceTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateExistTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateFastenerTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateFastenerInstanceTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateFolderTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateInfoTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateJobTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateOperationTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateOperationRelatedTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateParameterTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateProcessTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateProductTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String buildCreateProductInstanceTableStatement() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }


    @Override
    public String getDatatypeBigint() {
        // The datatype and boolean-literal getters are labelled DDL as well and fail the same way,
        // so no table definition can be built from this adapter, while getDictionary above still
        // forwards to the wrapped adapter.
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeBoolean() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }


    @Override
    public String getBooleanFalseValue() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getBooleanTrueValue() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }


    @Override
    public String getDatatypeShort() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeTimestamp() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar50Latin1WithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar64Latin1WithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar80Latin1WithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar256Latin1WithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }


    @Override
    public String getDatatypeVarchar16UnicodeWithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar256UnicodeWithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar1024UnicodeWithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

    @Override
    public String getDatatypeVarchar2048UnicodeWithConstraints() {
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }


    @Override
    public void doMigrateToTciDB1() {
        // Every migration step throws. Like doCreateTables, these overrides drop the checked
        // SQLException, IOException and XciException that the interface declares, so no migration
        // can run through this adapter.
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB3() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB4() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB5() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB6() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB7() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB8() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB9() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB10() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB11() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB12() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB13() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB14() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB15() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB16() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB17() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB18() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB19() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB20() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB21() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB22() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB23() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB24() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB25() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB26() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB27() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB28() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB29() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB30() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB31() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB32() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB33() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }

    @Override
    public void doMigrateToTciDB34() {
        throw new UnsupportedOperationException("DB migrate queries not supported by CachedDBAdapter!");
    }


    // Unsupported generic requests

    @Override
    public <T extends Table.TableData<?>> T[] query(Table<T, ?> table, String[] keys, Object[] values, Integer limit) {
        // Generic queries are not answered from the caches either: only the seven table getters
        // give cached access, and any of the three query overloads throws at run time.
        throw new UnsupportedOperationException("Generic query not supported by CachedDBAdapter!");
    }

    @Override
    public <T extends Table.TableData<?>> T[] query(Table<T, ?> table, SqlUtil.WhereClause[] whereClauses, Integer limit) {
        throw new UnsupportedOperationException("Generic query not supported by CachedDBAdapter!");
    }

    @Override
    public <T extends Table.TableData<?>> T[][] query(T[] tableTypes, Integer limit) {
        throw new UnsupportedOperationException("Generic query not supported by CachedDBAdapter!");
    }

    @Override
    public String buildSelectTopResultsQuery(String tableName, int numResults) {
        // Labelled DDL like the datatype getters, although it builds a select; the parameter is
        // named numResults here and limit in the interface, which Java permits because parameter
        // names are not part of an override's signature.
        throw new UnsupportedOperationException("DDL queries not supported by CachedDBAdapter!");
    }

}
