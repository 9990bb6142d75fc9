// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.model.basic;

import com.intellij.database.model.DataType;

/** A column of a table or view. */
public interface BasicTableOrViewColumn {
    String getName();

    DataType getDataType();

    boolean isNotNull();

    String getDefaultExpression();

    String getComment();
}
