// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.console;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A query console open on a schema of a data source; its requests run over JDBC. */
public class JdbcConsole implements DataRequest.OwnerEx {
    private static final Logger LOG = Logger.getInstance(JdbcConsole.class);
    private static final Map<Project, List<JdbcConsole>> ACTIVE = new WeakHashMap<>();

    private final LocalDataSource dataSource;
    private final BasicSchema schema;
    private final VirtualFile file;

    public JdbcConsole(LocalDataSource dataSource, BasicSchema schema, VirtualFile file) {
        this.dataSource = dataSource;
        this.schema = schema;
        this.file = file;
    }

    /** Makes the console one of the project's active consoles. */
    public static synchronized void open(Project project, JdbcConsole console) {
        ACTIVE.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>()).add(console);
    }

    public static synchronized List<JdbcConsole> getActiveConsoles(Project project) {
        return new ArrayList<>(ACTIVE.getOrDefault(project, List.of()));
    }

    public LocalDataSource getDataSource() {
        return dataSource;
    }

    public VirtualFile getVirtualFile() {
        return file;
    }

    public SearchPath getSearchPath() {
        return schema == null ? null : () -> schema::getName;
    }

    public MessageBus getMessageBus() {
        return () -> this::run;
    }

    private void run(DataRequest request) {
        try (Connection connection = DriverManager.getConnection(dataSource.getUrl(), dataSource.getUsername(), null);
             Statement statement = connection.createStatement()) {
            statement.execute(request.getQuery());
        } catch (Exception e) {
            LOG.warn("query failed on " + dataSource.getName() + ": " + e.getMessage());
        }
    }

    /** The schema the console's queries run in. */
    public interface SearchPath {
        SchemaName getCurrent();
    }

    public interface SchemaName {
        String getName();
    }

    public interface MessageBus {
        DataProducer getDataProducer();
    }
}
