// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.model.basic;

import java.util.List;

/** A schema of a data source model, with the tables it holds. */
public interface BasicSchema {
    String getName();

    List<BasicTable> getTables();
}
