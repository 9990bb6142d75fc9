// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.editor;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.openapi.project.Project;

public final class DatabaseEditorHelper {
    /** Opens a query console on the schema; the stand-in keeps it as an active console without a file. */
    public static void openConsoleFile(Project project, LocalDataSource dataSource, Object schema, boolean requestFocus) {
        JdbcConsole.open(project, new JdbcConsole(dataSource, schema instanceof BasicSchema ? (BasicSchema) schema : null, null));
    }
}
