package com.caltelix.xci.db.system;

import com.caltelix.xci.db.Dictionary;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.AbstractDBAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleDBAdapter extends AbstractDBAdapter {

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

    /**
     * @param connection connection of the session
     * @return the session's NLS_COMP value, or null if it is not set
     */
    public String getNlsCompSessionValue(Connection connection) throws SQLException {
        return getNlsSessionValue(connection, "NLS_COMP");
    }

    /**
     * @param connection connection of the session
     * @return the session's NLS_SORT value, or null if it is not set
     */
    public String getNlsSortSessionValue(Connection connection) throws SQLException {
        return getNlsSessionValue(connection, "NLS_SORT");
    }

    private String getNlsSessionValue(Connection connection, String parameter) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT VALUE FROM NLS_SESSION_PARAMETERS WHERE PARAMETER = ?")) {
            statement.setString(1, parameter);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
