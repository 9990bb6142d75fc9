/*
 * Opens the SQLite database at a JDBC URL and runs one CREATE TABLE IF NOT EXISTS statement for
 * each table the toolkit stores.
 */
package com.tordenix.commons.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates the tables of the toolkit's local database when they are missing.
 */
public final class SqliteInitializationUtils {
    /**
     * Statements run in array order. IF NOT EXISTS makes repeated calls harmless, but a table that
     * already exists keeps its old columns.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS tag (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)",
            "CREATE TABLE IF NOT EXISTS profile (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, user TEXT, "
                    + "password TEXT, private_key TEXT, keyphrase TEXT)",
            "CREATE TABLE IF NOT EXISTS host (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT NOT NULL, "
                    + "port INTEGER NOT NULL, host_type INTEGER NOT NULL, tag_id INTEGER, remark TEXT, "
                    + "proxy_id INTEGER DEFAULT 0, profile_name TEXT, user TEXT, password TEXT, private_key TEXT, "
                    + "keyphrase TEXT, UNIQUE (address, port, host_type))",
            "CREATE TABLE IF NOT EXISTS command (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, "
                    + "digest TEXT)",
            "CREATE TABLE IF NOT EXISTS docker_registry (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "address TEXT, username TEXT, password TEXT)"};

    private SqliteInitializationUtils() {
    }

    public static void initDB(String url) throws SQLException {
        // Connection and statement are closed by try-with-resources. With JDBC's default
        // auto-commit, a failing statement throws SQLException and leaves the tables created
        // before it in place.
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
            for (String table : TABLES) {
                statement.executeUpdate(table);
            }
        }
    }
}
