// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;

/** A table as an element of a data source. */
public interface DbTable {
    Dbms getDbms();

    LocalDataSource getDataSource();
}
