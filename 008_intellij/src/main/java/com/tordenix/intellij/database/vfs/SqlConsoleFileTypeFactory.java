/*
 * Registers the console file type with the platform under its default extension, so files with
 * that extension map to SqlConsoleVirtualFileType.
 */
package com.tordenix.intellij.database.vfs;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class SqlConsoleFileTypeFactory extends FileTypeFactory {
    @Override
    public void createFileTypes(@NotNull FileTypeConsumer consumer) {
        consumer.consume(SqlConsoleVirtualFileType.INSTANCE, SqlConsoleVirtualFileType.INSTANCE.getDefaultExtension());
    }
}
