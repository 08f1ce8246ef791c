/*
 * Extends AbstractDBAdapter with a constructor that takes a transaction context and a dictionary
 * and passes both to the base class constructor.
 */
package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.AbstractDBAdapter;

import java.sql.SQLException;

public class DB2DBAdapter extends AbstractDBAdapter {

    public DB2DBAdapter(TransactionContext context, Dictionary dictionary)
            throws SQLException {
        super(context, dictionary);
        throw new SQLException("DB2DBAdapter not implemented");
    }

}
