/*
 * Adds a custom editor for SQL console files to the IDE. accept claims only SqlConsoleVirtualFile
 * instances, and createEditor builds a SqlConsoleEditor titled with the file name. The
 * HIDE_DEFAULT_EDITOR policy keeps the ordinary text editor from opening next to it, and DumbAware
 * lets it work while indexing runs.
 */
package com.tordenix.intellij.database.console;

import com.tordenix.intellij.database.vfs.SqlConsoleVirtualFile;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class SqlConsoleEditorProvider implements FileEditorProvider, DumbAware {

    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
        return file instanceof SqlConsoleVirtualFile;
    }

    @NotNull
    @Override
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {

        return new SqlConsoleEditor(project, file, file.getName());
    }

    @NotNull
    @Override
    public String getEditorTypeId() {
        // The IDE uses this id to tell editor types apart, including when it saves editor state,
        // so it should stay unchanged.
        return "RDS_SQL";
    }

    @NotNull
    @Override
    public FileEditorPolicy getPolicy() {
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }
}
