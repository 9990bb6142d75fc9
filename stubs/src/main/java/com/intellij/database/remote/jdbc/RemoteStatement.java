// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.remote.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** A statement on a data source's connection; hands its work on to JDBC. */
public class RemoteStatement implements AutoCloseable {
    private final Statement statement;

    public RemoteStatement(Statement statement) {
        this.statement = statement;
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        return statement.executeQuery(sql);
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }
}
