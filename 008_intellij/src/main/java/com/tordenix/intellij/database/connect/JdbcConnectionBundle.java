/*
 * Opens one short-lived connection to learn the current catalog and the list of catalogs. It then
 * hands out one cached connection per catalog, each opened lazily from the base URL plus the
 * catalog name. The map keys fix which catalogs are allowed, getSchemaConnection fills in their
 * values, and close shuts every connection that was opened.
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
public class JdbcConnectionBundle implements AutoCloseable{
    private final String defaultSchema;
    /**
     * Keys are the catalog names found by the constructor; a null value means no connection has
     * been opened yet for that catalog.
     */
    private final Map<String, Connection> schemaConMap = new HashMap<>();
    private final RdsConnectModel rdsConnectModel;
    public JdbcConnectionBundle(RdsConnectModel info) throws SQLException {
        rdsConnectModel = info;
        // This connection is closed when the block ends; only its catalog name and the catalog
        // list are kept.
        try (Connection defaultCon = DriverManager.getConnection(info.getUrl(), info.getUsername(), info.getPassword())) {
            defaultSchema = defaultCon.getCatalog();
            DatabaseMetaData metaData = defaultCon.getMetaData();
            ResultSet schemaSet = metaData.getCatalogs();
            while (schemaSet.next()) {
                schemaConMap.put(schemaSet.getString(1), null);
            }
        }
    }

    private String getBaseUrl(){
        String url = rdsConnectModel.getUrl();
        if (!StringUtils.isBlank(defaultSchema)){
            url = url.substring(0,url.length()-defaultSchema.length());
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
        // A cached connection is reused only while it is open and reports the requested schema;
        // otherwise a new connection replaces it in the map.
        if (old == null || old.isClosed() || !schema.equals(old.getSchema())){
            String base = getBaseUrl();
            if (!base.endsWith("/")){
                base = base +"/";
            }
            Connection connection = DriverManager.getConnection(base + schema,rdsConnectModel.getUsername(),rdsConnectModel.getPassword());
            schemaConMap.put(schema,connection);
            return connection;
        }
        return old;
    }

    @Override
    public void close() throws Exception {
        Collection<Connection> connections = schemaConMap.values();
        for (Connection connection : connections) {
            if (connection != null){
                connection.close();
            }
        }
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }
}
