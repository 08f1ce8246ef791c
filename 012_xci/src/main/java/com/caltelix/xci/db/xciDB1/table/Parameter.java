/*
 * Describes the XCI_PARAMETER table, whose rows are keyed by a string entry point, together with
 * its row type. The constants name the table and its three columns, and the methods narrow the
 * generic Table contract to ParameterData rows. Each ParameterData finds its own table through a
 * DBAdapter and gives its values in column order.
 */
package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface Parameter extends Table<Parameter.ParameterData, String> {

    public static final String TABLENAME_PARAMETER = "XCI_PARAMETER";

    public static final String COLUMN_ENTRY_POINT = "ENTRY_POINT";
    public static final String COLUMN_PARAMS = "PARAMS";
    public static final String COLUMN_PARAMS_WITH_CLEAN = "PARAMS_WITH_CLEAN";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    ParameterData getDataObject(ResultSet result) throws SQLException;

    @Override
    ParameterData[] getDataObjects(ResultSet result) throws SQLException;

    @Override
    void persist(ParameterData... rows) throws DBException;

    @Override
    ParameterData[] get(String... ids) throws DBException;

    /**
     * Deletes the row whose entry point equals the given key.
     */
    void remove(String p) throws DBException;

    public static class ParameterData implements Table.TableData<Parameter> {

        /**
         * The key is final, so a row's identity is fixed at construction, while both parameter
         * strings may be filled in later.
         */
        public final String entryPoint;
        public String parameter;
        public String parameterWithClean;

        public ParameterData(String entryPoint) {
            this.entryPoint = entryPoint;
        }

        @Override
        public Parameter getTable(DBAdapter adapter) {
            return adapter.getParameter();
        }

        /**
         * Gives entry point, params and params-with-clean, in the same order as the column
         * constants.
         */
        @Override
        public Object[] getValues() {
            return new Object[] {
                entryPoint, parameter, parameterWithClean,
            };
        }

        @Override
        public String toString() {
            return "XCI_PARAMETER " + ArrayUtil.toString(new Object[][] {getValues()});
        }
    }

}
