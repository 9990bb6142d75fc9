// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.model.basic;

import java.util.List;

/** A table of a schema, with its columns. */
public interface BasicTable {
    BasicModel getModel();

    BasicSchema getSchema();

    String getName();

    String getComment();

    List<BasicTableOrViewColumn> getColumns();
}
