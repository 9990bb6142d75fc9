/*
 * Toolbar action that opens the help page in the system browser, with its update run on the event
 * dispatch thread.
 */
package com.tordenix.intellij.project.observer.action;

import com.tordenix.intellij.action.BaseAction;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class AppObserverHelpAction extends BaseAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        BrowserUtil.browse("https://help.aliyun.com/document_detail/326230.html");
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        // Asks the platform to call update on the event dispatch thread rather than on a
        // background thread.
        return ActionUpdateThread.EDT;
    }

}
