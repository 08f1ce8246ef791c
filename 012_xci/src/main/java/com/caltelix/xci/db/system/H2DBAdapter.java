/*
 * Adapter for H2 that leaves the dictionary to the base class. Its one change is column renames
 * written as ALTER TABLE … ALTER COLUMN … RENAME TO.
 */
package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.AbstractDBAdapter;

import java.sql.SQLException;

public class H2DBAdapter extends AbstractDBAdapter {

    public H2DBAdapter(TransactionContext context, Dictionary dictionary) throws SQLException {
        super(context, dictionary);
    }

    @Override
    public void setDictionary(Dictionary d) {
        // Delegates unchanged, so no H2-specific entries are added.
        super.setDictionary(d);
    }

    @Override
    public String getAlterColumnNameStatement(String tableName, String oldColumnName, String sqlColumn) {
        // For example, ("T", "A", "B") gives "ALTER TABLE T ALTER COLUMN A RENAME TO B".
        return "ALTER TABLE " + tableName + " ALTER COLUMN " + oldColumnName + " RENAME TO " + sqlColumn;
    }
}
