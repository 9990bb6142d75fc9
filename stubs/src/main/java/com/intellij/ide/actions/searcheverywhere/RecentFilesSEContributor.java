// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

/** The Recent Files tab: the files open in the project's editors whose names hold the pattern (all of them for an empty one). */
public class RecentFilesSEContributor extends FileSearchEverywhereContributor {
    public RecentFilesSEContributor(AnActionEvent event) {
        super(event);
    }

    @Override
    public void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super Object> consumer) {
        if (project == null) return;
        for (VirtualFile file : FileEditorManager.getInstance(project).getOpenFiles()) {
            if (progressIndicator.isCanceled()) return;
            if ((pattern == null || pattern.isEmpty() || matches(file, pattern)) && !consumer.process(element(file))) return;
        }
    }
}
