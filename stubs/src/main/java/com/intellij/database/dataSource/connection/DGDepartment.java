// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.dataSource.connection;

/** Who asks for a database connection. */
public enum DGDepartment {
    CODE_GENERATION
}
