// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.openapi.project.Project;

import java.util.List;

/** The project's data sources and the elements of their models. */
public class DbPsiFacade {
    private final Project project;

    private DbPsiFacade(Project project) {
        this.project = project;
    }

    public static DbPsiFacade getInstance(Project project) {
        return new DbPsiFacade(project);
    }

    public List<LocalDataSource> getDataSources() {
        return LocalDataSourceManager.getInstance(project).getDataSources();
    }

    /** The element of a model table: the table within the data source whose schema holds it. */
    public Object findElement(Object modelElement) {
        if (!(modelElement instanceof BasicTable)) {
            return null;
        }
        BasicTable table = (BasicTable) modelElement;
        for (LocalDataSource dataSource : getDataSources()) {
            if (dataSource.getSchemas().contains(table.getSchema())) {
                return new DbTable() {
                    @Override
                    public com.intellij.database.Dbms getDbms() {
                        return dataSource.getDbms();
                    }

                    @Override
                    public LocalDataSource getDataSource() {
                        return dataSource;
                    }
                };
            }
        }
        return null;
    }
}
