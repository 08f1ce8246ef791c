package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.DBAdapter;

public class OracleDBAdapter extends DBAdapter {

    public OracleDBAdapter(TransactionContext context, Dictionary dictionary) {
        super(context, dictionary);
    }

    @Override
    public void setDictionary(Dictionary d) {
        super.setDictionary(d);
    }

    /**
     * Expects the query without its leading SELECT; it is wrapped so Rownum limits the rows, e.g.
     * "a FROM t" with 5 gives "SELECT * FROM ( SELECT a FROM t) WHERE Rownum <= 5".
     */
    @Override
    public String buildSelectTopResultsQuery(String query, int results) {
        query = query.trim();
        return "SELECT * FROM ( SELECT " + query + ") WHERE Rownum <= " + results;
    }
}
