package com.caltelix.xci.db.xciDB1.table;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * interface to the Folder table in the database
 */
public interface Folder extends Table<Folder.FolderData, String> {

    /**
     * Table and column names of the folder table.
     */
    String TABLENAME_FOLDER = "XCI_V6_FOLDER";

    String COLUMN_V6_OBID          = "V6_OBID";
    String COLUMN_V6_TYPE          = "V6_TYPE";
    String COLUMN_V6_NAME          = "V6_NAME";
    String COLUMN_PDM_OBID         = "PDM_OBID";
    String COLUMN_PDM_NAME         = "PDM_NAME";
    String COLUMN_PDM_TYPE         = "PDM_TYPE";

    @Override
    String getTableName();

    @Override
    String[] getColumnNames();

    @Override
    FolderData getDataObject(ResultSet rs) throws SQLException;

    @Override
    FolderData[] getDataObjects(ResultSet rs) throws SQLException;

    @Override
    void persist(FolderData... t) throws DBException;

    /**
     * Retrieve folder(s) specified by the V6 OBID.
     *
     * @param v6OBID the V6 OBID of the folder(s).
     * @return the folder(s) specified by the specified key, <b>null</b> if not exists.
     */
    FolderData[] getForV6OBID(String v6OBID);

    /**
     * Retrieve folder(s) specified by the PDM OBID.
     *
     * @param pdmOBID the PDM OBID of the folder(s).
     * @return the folder(s) specified by the specified key, <b>null</b> if not exists.
     */
    FolderData[] getForPdmOBID(String pdmOBID);

    /**
     * Store the given information belonging to a folder that was retrieved from V6 or PDM.
     *
     * @param v6OBID
     *            V6 OBID of the folder.
     * @param v6Type
     *            V6 type of the folder.
     * @param v6Name
     *            V6 name of the folder.
     * @param pdmOBID
     *            PDM OBID of the folder.
     * @param pdmName
     *            PDM name of the folder.
     * @param pdmType
     *            PDM type of the folder.
     */
    void storeFolder(String v6OBID, String v6Type, String v6Name, String pdmOBID, String pdmName, String pdmType) throws DBException;

    /**
     * Unlike the other tables, this get declares no DBException.
     */
    @Override
    FolderData[] get(String... key);

    /**
     * Row object for a folder; all fields are public and mutable, and none is fixed at
     * construction.
     */
    class FolderData implements TableData<Folder> {

        public String v6OBID, v6Type, v6Name, pdmOBID, pdmName, pdmType;

        @Override
        public Folder getTable(DBAdapter adapter) {
            return adapter.getFolder();
        }

        /**
         * Order is V6 OBID, type, name, then PDM OBID, name and type; toString uses this order.
         */
        @Override
        public Object[] getValues() {
            return new Object[] {
                v6OBID, v6Type, v6Name, pdmOBID, pdmName, pdmType,
            };
        }

        @Override
        public String toString() {
            return Folder.TABLENAME_FOLDER + " " + ArrayUtil.toString(getValues());
        }
    }
}
