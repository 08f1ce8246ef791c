/*
 * Derby flavour of AbstractDBAdapter that adds its own type entries to the dictionary before the
 * base class handles it. It also builds column renames with Derby's RENAME COLUMN syntax.
 */
package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.AbstractDBAdapter;

public class DerbyDBAdapter extends AbstractDBAdapter {

    public DerbyDBAdapter(TransactionContext context, Dictionary dictionary) {
        super(context, dictionary);
    }

    @Override
    public void setDictionary(Dictionary d) {
        // Maps generic NUMBER sizes to Derby integer types. NUMBER(1) becomes SMALLINT.
        d.put("NUMBER", "BIGINT");
        d.put("NUMBER(5)", "SMALLINT");
        d.put("NUMBER(10)", "INTEGER");
        d.put("NUMBER(20)", "BIGINT");
        d.put("NUMBER(1)", "SMALLINT");
        d.put("1", "1");
        d.put("0", "0");
        // Runs after the puts, so the base class receives a dictionary that already holds these
        // entries.
        super.setDictionary(d);
    }

    @Override
    public String getAlterColumnNameStatement(String tableName, String oldColumnName, String sqlColumn) {
        // For example, ("T", "A", "B") gives "RENAME COLUMN T.A TO B".
        return "RENAME COLUMN " + tableName + "." + oldColumnName + " TO " + sqlColumn;
    }
}
