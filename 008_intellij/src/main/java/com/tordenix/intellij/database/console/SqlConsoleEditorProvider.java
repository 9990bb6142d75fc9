/*
 * Supplies the editor for console files: the platform asks accept about each opened file, and only
 * SqlConsoleVirtualFile instances get a SqlConsoleEditor built from the project, the file and the
 * file's name.
 */
package com.tordenix.intellij.database.console;

import com.tordenix.intellij.database.vfs.SqlConsoleVirtualFile;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class SqlConsoleEditorProvider implements FileEditorProvider {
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
        return "RDS_SQL";
    }

    @NotNull
    @Override
    public FileEditorPolicy getPolicy() {
        // Hiding the default editor keeps the platform's own text editor from opening as a second
        // tab beside the console editor.
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }
}
