/*
 * SQL Server adapter that maps generic types to SQL Server ones and limits results with TOP. The
 * dictionary entries are added before the base class processes the dictionary.
 */
package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.AbstractDBAdapter;

import java.sql.SQLException;

public class MSSQLServerDBAdapter extends AbstractDBAdapter {

    public MSSQLServerDBAdapter(TransactionContext context, Dictionary dictionary)
            throws SQLException {
        super(context, dictionary);
    }

    @Override
    public void setDictionary(Dictionary d) {
        d.put("NUMBER", "BIGINT");
        d.put("NUMBER(5)", "SMALLINT");
        d.put("NUMBER(10)", "INT");
        d.put("NUMBER(20)", "BIGINT");
        // A one-digit NUMBER maps to BIT, and BLOB maps to VARBINARY(MAX).
        d.put("NUMBER(1)", "BIT");
        d.put("TIMESTAMP", "DATETIME");
        d.put("BLOB", "VARBINARY(MAX)");
        super.setDictionary(d);
    }

    @Override
    public String buildSelectTopResultsQuery(String query, int results) {
        query = query.trim();
        // The query is treated as DISTINCT only when the word is followed by a character that
        // cannot be part of an identifier. "DISTINCT a FROM t" gives 0, while "DISTINCTION FROM t"
        // gives -1. The length check keeps charAt(8) in range.
        int idx = query.startsWith("DISTINCT") && query.length() > 8
                && !Character.isJavaIdentifierPart(query.charAt(8)) ? 0 : -1;
        if (idx != -1) {
            query = query.substring(8);
            query = query.trim();
            // With results = 5, "DISTINCT a FROM t" becomes "SELECT DISTINCT TOP 5 a FROM t".
            return "SELECT DISTINCT TOP " + results + " " + query;
        } else {
            query = query.trim();
            return "SELECT TOP " + results + " " + query;
        }
    }
}
