/*
 * Editor action that opens the dialog for adding a snapshot point at the caret line. update
 * enables it only for files whose names end in .java or .kt. actionPerformed asks the project's
 * point manager whether a capture point already exists on that line of the file. If so, it shows
 * an error and stops. Otherwise it opens the snapshot dialog and records a usage event.
 */
package com.tordenix.intellij.project.observer.action;

import com.tordenix.intellij.action.BaseAction;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.window.dialog.SnapshotDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class AppObserverInsertSnapshotAction extends BaseAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        Presentation presentation = e.getPresentation();
        DataContext dataContext = e.getDataContext();
        VirtualFile newVirtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        // The name alone decides enablement, and the suffix test is case-sensitive, so Foo.JAVA or
        // Foo.kts stays disabled.
        String fileName = newVirtualFile.getName();
        // 如果不是 java/kt 文件就 disable
        if (!fileName.endsWith(".java") && !fileName.endsWith(".kt")) {
            presentation.setEnabled(false);
        } else {
            presentation.setEnabled(true);
        }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        VirtualFile virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        ObserverPointManager observerPointManager = ObserverPointManager.getInstance(e.getProject());
        // The duplicate check passes the capture kind with a null type, plus the zero-based caret
        // line and the file path. A snapshot on a different line or file is allowed.
        if (observerPointManager.exists(ObserverPointActionEnum.CAPTURE, null, getLine(editor), virtualFile.getPath())) {
            ExceptionUtils.showErrorMessage("同一行暂不支持添加多个快照点，可对原快照点进行编辑");
            return;
        }
        // The dialog receives the same caret line that passed the duplicate check.
        SnapshotDialog insertSnapshotDialog = new SnapshotDialog(e.getProject(), virtualFile, getLine(editor), editor, null);
        insertSnapshotDialog.show();
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_OPEN_ADD_SNAPSHOT_DIALOG);
    }

    /**
     * Logical lines count from zero, so the first line is 0. With several carets, the primary
     * caret's position is read.
     */
    public int getLine(Editor editor) {
        return editor.getCaretModel().getLogicalPosition().line;
    }


}
