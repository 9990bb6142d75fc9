/*
 * Keeps console text in memory as a LightVirtualFile and carries the connection wrapper it was
 * created with, which stays fixed because no setter exists.
 */
package com.tordenix.intellij.database.vfs;

import com.tordenix.intellij.database.connect.JdbcConnectionWrapper;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.keyFMap.KeyFMap;

import org.jetbrains.annotations.NotNull;

public class SqlConsoleVirtualFile extends LightVirtualFile {
    private JdbcConnectionWrapper connectionWrapper;

    public SqlConsoleVirtualFile(@NotNull String name, JdbcConnectionWrapper connectionWrapper) {
        super(name);

        this.connectionWrapper = connectionWrapper;
    }

    public JdbcConnectionWrapper getConnectionWrapper() {
        return this.connectionWrapper;
    }

    /**
     * Exposes the inherited user-data map to outside callers.
     */
    public KeyFMap getUserDataMap() {
        return this.getUserMap();
    }
}
