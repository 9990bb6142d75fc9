// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.psi.DbTable;
import com.intellij.database.remote.jdbc.RemoteStatement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Opens a JDBC connection to an element's data source. */
public final class DbImplUtil {

    /** Null when the data source has no URL or cannot be reached. */
    public static GuardedRef getDatabaseConnection(DbTable element, DGDepartment department) {
        LocalDataSource dataSource = element.getDataSource();
        if (dataSource == null || dataSource.getUrl() == null) {
            return null;
        }
        try {
            return new GuardedRef(DriverManager.getConnection(dataSource.getUrl(), dataSource.getUsername(), null));
        } catch (SQLException e) {
            return null;
        }
    }

    /** A held connection, closed with the reference. */
    public static final class GuardedRef implements AutoCloseable {
        private final Connection connection;

        GuardedRef(Connection connection) {
            this.connection = connection;
        }

        public DatabaseConnection get() {
            return () -> () -> {
                try {
                    return new RemoteStatement(connection.createStatement());
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            };
        }

        @Override
        public void close() throws SQLException {
            connection.close();
        }
    }

    public interface DatabaseConnection {
        RemoteConnection getRemoteConnection();
    }

    public interface RemoteConnection {
        RemoteStatement createStatement();
    }
}
