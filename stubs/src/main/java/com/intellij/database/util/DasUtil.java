// Stand-in for the IDE database plugin (IntelliJ Platform API): only the members this project calls.
package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.basic.BasicSchema;

import java.util.List;

public final class DasUtil {
    public static List<BasicSchema> getSchemas(LocalDataSource dataSource) {
        return dataSource.getSchemas();
    }
}
