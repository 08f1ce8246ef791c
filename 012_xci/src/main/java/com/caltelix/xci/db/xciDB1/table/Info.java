/*
 * Declares the contract for the XCI_INFO name/value table and its row type InfoData, with put and
 * remove as single-entry shortcuts on top of the generic Table operations.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface Info extends Table<Info.InfoData, String> {

    static final String TABLENAME_INFO = "XCI_INFO";

    static final String COLUMN_NAME = "NAME";

    static final String COLUMN_VALUE = "VAL";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    InfoData getDataObject(ResultSet rs) throws SQLException;

    @Override
    InfoData[] getDataObjects(ResultSet rs) throws SQLException;

    @Override
    void persist(InfoData... id) throws DBException;

    @Override
    InfoData[] get(String... s) throws DBException;

    public void put(String name, String value) throws DBException;

    public void remove(String name) throws DBException;

    public static class InfoData implements TableData<Info> {
        /**
         * Final because it holds the key column NAME; a different name means a different row.
         */
        public final String name;

        public String value;

        public InfoData(String name) {
            this.name = name;
        }

        /**
         * Lets code that holds only an InfoData reach its table through the adapter's getInfo.
         */
        @Override
        public Info getTable(DBAdapter a) {
            return a.getInfo();
        }

        /**
         * The order name, value matches COLUMN_NAME, COLUMN_VALUE as InfoImpl.getColumnNames lists
         * them.
         */
        @Override
        public Object[] getValues() {
            return new Object[] {name, value};
        }

        @Override
        public String toString() {
            return TABLENAME_INFO + " " + ArrayUtil.toString(new Object[][] {getValues()});
        }

    }

}
