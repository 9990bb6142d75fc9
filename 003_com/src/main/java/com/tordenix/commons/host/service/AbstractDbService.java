package com.tordenix.commons.host.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A service over one table of the local database; each call opens its own connection.
 */
abstract class AbstractDbService {
    private final String url;

    AbstractDbService(String url) {
        this.url = url;
    }

    Connection connection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    /** Runs an insert, update or delete with the values as parameters. */
    int update(String sql, Object... values) throws SQLException {
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }
}
