// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicSchema;

import java.util.ArrayList;
import java.util.List;

/** A data source configured in the project: its connection settings and its introspected schemas. */
public class LocalDataSource {
    private final String name;
    private final Dbms dbms;
    private final String url;
    private final String username;
    private final String version;
    private final String driverClass;
    private final List<BasicSchema> schemas = new ArrayList<>();
    private BasicModel model;

    public LocalDataSource(String name, Dbms dbms, String url, String username, String version, String driverClass) {
        this.name = name;
        this.dbms = dbms;
        this.url = url;
        this.username = username;
        this.version = version;
        this.driverClass = driverClass;
    }

    public String getName() {
        return name;
    }

    public Dbms getDbms() {
        return dbms;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getVersion() {
        return version;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public List<BasicSchema> getSchemas() {
        return schemas;
    }

    public BasicModel getModel() {
        return model;
    }

    public void setModel(BasicModel model) {
        this.model = model;
    }

    /** Every schema the data source holds has been introspected. */
    public SchemaMapping getSchemaMapping() {
        return schemas::contains;
    }

    public interface SchemaMapping {
        boolean isIntrospected(Object schema);
    }
}
