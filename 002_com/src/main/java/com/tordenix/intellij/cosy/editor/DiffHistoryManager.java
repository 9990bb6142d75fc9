/*
 * Defines the application-level service for recording document changes and reading back diff
 * history per project. getInstance resolves the registered implementation from the application.
 */
package com.tordenix.intellij.cosy.editor;

import com.tordenix.intellij.cosy.core.lsp.model.params.DiffHistory;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DiffHistoryManager extends Disposable {
    static @NotNull DiffHistoryManager getInstance() {
        // The lookup uses the application container, so one instance serves all projects.
        return ApplicationManager.getApplication().getService(DiffHistoryManager.class);
    }

    void generateDiffPatch(@NotNull DocumentEvent documentEvent);

    List<DiffHistory> getDiffHistory(Project project);

    List<DiffHistory> getFullDiffHistory(Project project);

    void recordFileContent(@NotNull DocumentEvent documentEvent);

    DiffHistory getLastestDiffHistory();
}
