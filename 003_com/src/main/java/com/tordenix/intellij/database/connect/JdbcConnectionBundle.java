/*
 * Keeps one JDBC connection per catalog of a database, opened lazily and cached. The constructor
 * opens a throwaway connection to the configured URL only to record the current catalog and list
 * every catalog, each stored as a map key with a null value. getSchemaConnection later builds a
 * catalog URL from that data, opens and caches a connection per catalog, and close shuts every
 * connection that was opened.
 */
package com.tordenix.intellij.database.connect;

import com.tordenix.intellij.model.rds.RdsConnectModel;
import com.tordenix.intellij.util.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class JdbcConnectionBundle implements AutoCloseable {

    private final String defaultSchema;
    private final Map<String, Connection> schemaConMap = new HashMap<>();
    private final RdsConnectModel rdsConnectModel;

    public JdbcConnectionBundle(RdsConnectModel info) throws SQLException {
        this.rdsConnectModel = info;
        try (Connection defaultCon = DriverManager.getConnection(info.getUrl(), info.getUsername(), info.getPassword())) {
            // Recorded so getBaseUrl can strip this name from the end of the configured URL.
            defaultSchema = defaultCon.getCatalog();
            DatabaseMetaData metaData = defaultCon.getMetaData();
            ResultSet schemaSet = metaData.getCatalogs();
            while (schemaSet.next()) {
                // A null value marks a catalog whose connection has not been opened yet.
                schemaConMap.put(schemaSet.getString(1), null);
            }
        }
    }

    private String getBaseUrl() {
        String url = rdsConnectModel.getUrl();
        if (!StringUtils.isBlank(defaultSchema)) {
            return url.substring(0, url.length() - defaultSchema.length());
        }
        return url;
    }

    public List<String> getSchemas() {
        return new ArrayList<>(schemaConMap.keySet());
    }

    public Connection getSchemaConnection(String schema) throws SQLException {
        // Only catalogs listed at construction are accepted; any other name throws
        // IllegalArgumentException.
        if (!schemaConMap.keySet().contains(schema)) {
            throw new IllegalArgumentException("this database doesn't have this schema, please re-connect the database");
        }
        Connection old = schemaConMap.get(schema);
        // The cached connection is reused only while it is open and still reports the requested
        // schema; otherwise a new one is opened.
        if (old != null && !old.isClosed() && schema.equals(old.getSchema())) {
            return old;
        }
        String base = getBaseUrl();
        // Adds a separator so base plus catalog name forms a path segment.
        if (!base.endsWith("/")) {
            base += "/";
        }
        Connection connection = DriverManager.getConnection(base + schema, rdsConnectModel.getUsername(), rdsConnectModel.getPassword());
        // The new connection replaces the cached entry for this catalog.
        schemaConMap.put(schema, connection);
        return connection;
    }

    @Override
    public void close() throws Exception {
        Collection<Connection> connections = schemaConMap.values();
        // Null values are catalogs that were never opened, so they are skipped.
        for (Connection connection : connections) {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }
}
