/*
 * Extends AbstractDBAdapter with a constructor that takes a transaction context and a dictionary
 * and hands both to the base class constructor.
 */
package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.AbstractDBAdapter;

import java.sql.SQLException;

public class HSQLDBAdapter extends AbstractDBAdapter {

    public HSQLDBAdapter(TransactionContext context, Dictionary dictionary)
            throws SQLException {
        super(context, dictionary);
        throw new SQLException("HSQLDBAdapter not implemented");
    }

}
