/*
 * Editor action that starts adding a method-duration observer point at the caret line of a Java or
 * Kotlin file. update enables the action only when the current file name ends in .java or .kt.
 * actionPerformed asks the project's ObserverPointManager whether a METRICS/METHOD point already
 * exists for that line and file path; if none does, it opens MethodDurationDialog for the line and
 * records a usage stat.
 */
package com.tordenix.intellij.project.observer.action;

import com.tordenix.intellij.action.BaseAction;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionEnum;
import com.tordenix.intellij.project.observer.model.ObserverPointActionTypeEnum;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.window.dialog.MethodDurationDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class AppObserverMethodDurationAction extends BaseAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        Presentation action = e.getPresentation();
        DataContext dataContext = e.getDataContext();
        VirtualFile newVirtualFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE);
        String fileName = newVirtualFile.getName();
        if (!fileName.endsWith(".java") && !fileName.endsWith(".kt")) {
            action.setEnabled(false);
        } else {
            action.setEnabled(true);
        }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final DataContext dataContext = e.getDataContext();
        final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
        final VirtualFile virtualFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE);

        ObserverPointManager observerPointManager = ObserverPointManager.getInstance(e.getProject());
        // Only one method-duration point per line and file is allowed; on a match the user gets an
        // error message and no dialog opens.
        boolean exists = observerPointManager.exists(ObserverPointActionEnum.METRICS,
                ObserverPointActionTypeEnum.METHOD, getLine(editor), virtualFile.getPath());
        if (exists) {
            ExceptionUtils.showErrorMessage("同一行暂不支持添加多个方法统计耗时点，可对原方法统计耗时点进行编辑");
            return;
        }

        // The last argument is null here, whereas CounterPoint passes itself to its own dialog, so
        // this dialog gets no existing point to work from.
        MethodDurationDialog methodDurationDialog = new MethodDurationDialog(e.getProject(), virtualFile, getLine(editor), editor, null);
        methodDurationDialog.show();
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_OPEN_ADD_METHOD_DURATION_DIALOG);
    }

    /**
     * 获取当前光标所在的行
     */
    public int getLine(Editor editor) {
        // The logical line is zero-based and ignores soft wraps and folding, so a caret on the
        // first line gives 0.
        return editor.getCaretModel().getLogicalPosition().line;
    }
}
