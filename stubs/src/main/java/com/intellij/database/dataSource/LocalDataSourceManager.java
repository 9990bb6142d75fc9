// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data sources of a project; a project opened by the stand-in host has none until one is added. */
public class LocalDataSourceManager {
    private static final Map<Project, LocalDataSourceManager> INSTANCES = new WeakHashMap<>();
    private final List<LocalDataSource> dataSources = new CopyOnWriteArrayList<>();

    public static synchronized LocalDataSourceManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, p -> new LocalDataSourceManager());
    }

    public List<LocalDataSource> getDataSources() {
        return dataSources;
    }

    public void addDataSource(LocalDataSource dataSource) {
        dataSources.add(dataSource);
    }
}
