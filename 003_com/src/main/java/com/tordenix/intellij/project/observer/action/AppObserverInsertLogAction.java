/*
 * Editor action that opens the dialog for adding a log point at the caret line. update enables it
 * only for files whose names end in .java or .kt. actionPerformed asks the project's point manager
 * whether a log point already exists on that line of that file. If so, it shows an error and
 * returns. Otherwise it opens the log dialog and records a usage event.
 */
package com.tordenix.intellij.project.observer.action;

import com.tordenix.intellij.action.BaseAction;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.window.dialog.LogDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class AppObserverInsertLogAction extends BaseAction {



    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        Presentation presentation = e.getPresentation();
        DataContext dataContext = e.getDataContext();
        VirtualFile newVirtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        String fileName = newVirtualFile.getName();

        // 如果不是java/kt文件就disable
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
        // The type argument is null here. The duplicate check uses the log kind, the zero-based
        // caret line and the file path.
        if (observerPointManager.exists(ObserverPointActionEnum.LOG, null, getLine(editor), virtualFile.getPath())) {
            ExceptionUtils.showErrorMessage("同一行暂不支持添加多个日志点，可对原日志点进行编辑");
            return;
        }
        // The same caret line used for the duplicate check is handed to the dialog, keeping the
        // check and the new point on one line.
        LogDialog logDialog = new LogDialog(e.getProject(), virtualFile, getLine(editor), editor, null);
        logDialog.show();
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_OPEN_ADD_LOG_DIALOG);
    }

    /**
     * Logical lines are zero-based, so the first line of the file gives 0. With several carets,
     * the primary caret is used.
     */
    public int getLine(Editor editor) {
        return editor.getCaretModel().getLogicalPosition().line;
    }
}
