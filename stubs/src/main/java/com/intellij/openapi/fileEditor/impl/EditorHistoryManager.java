// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

/** The files recently opened in a project, oldest first. */
public final class EditorHistoryManager {
    private final Project project;

    private EditorHistoryManager(Project project) {
        this.project = project;
    }

    public static EditorHistoryManager getInstance(Project project) {
        return new EditorHistoryManager(project);
    }

    public List<VirtualFile> getFileList() {
        return ((FileEditorManagerImpl) FileEditorManager.getInstance(project)).getHistory();
    }
}
