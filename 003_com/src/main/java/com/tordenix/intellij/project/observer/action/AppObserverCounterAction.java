/*
 * Editor action that opens the dialog for adding a counter at the caret line. update enables it
 * only for files whose names end in .java or .kt. actionPerformed first asks the project's point
 * manager whether a single-line metrics point already exists on that line of the file. If one
 * does, it shows an error and stops. Otherwise it opens the counter dialog and records a usage
 * event.
 */
package com.tordenix.intellij.project.observer.action;

import com.tordenix.intellij.action.BaseAction;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionTypeEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.window.dialog.CounterDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class AppObserverCounterAction extends BaseAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        Presentation presentation = e.getPresentation();
        DataContext dataContext = e.getDataContext();
        VirtualFile newVirtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        // The suffix check is case-sensitive, so a file named Foo.JAVA stays disabled.
        String fileName = newVirtualFile.getName();
        // 如果不是 java/kt 文件就 disable
        if (!fileName.endsWith(".java") && !fileName.endsWith(".kt")) {
            presentation.setEnabled(false);
        } else presentation.setEnabled(true);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        VirtualFile virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        // The duplicate lookup key is the metrics kind, the single-line type, the zero-based caret
        // line and the file path. A counter on another line or in another file does not block this
        // one.
        if (ObserverPointManager.getInstance(e.getProject()).exists(ObserverPointActionEnum.METRICS, ObserverPointActionTypeEnum.SINGLE_LINE, getLine(editor), virtualFile.getPath())) {
            ExceptionUtils.showErrorMessage("同一行暂不支持添加多个计数器，可对原计数器进行编辑");
            return;
        }
        // The dialog gets the same caret line that was checked, so the new counter lands where the
        // duplicate test looked.
        CounterDialog counterDialog = new CounterDialog(e.getProject(), virtualFile, getLine(editor), editor, null);
        counterDialog.show();
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_OPEN_ADD_COUNTER_DIALOG);
    }

    public int getLine(Editor editor) {
        // Logical lines are zero-based, so the file's first line is 0. With several carets, the
        // primary caret's line is used.
        return editor.getCaretModel().getLogicalPosition().line;
    }
}
