/*
 * Opens a local Arthas terminal for the current project inside a background task. Any exception
 * from that call is shown to the user as a translated error message and logged.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DiagnoseAction extends BaseAction {
    private static Logger logger = LogManager.getLogger(DiagnoseAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The task is titled "initializing local arthas"; the boolean flags and the empty string
        // are passed through to ExecutionUtils as they stand.
        ExecutionUtils.runInBackground(e.getProject(), "initializing local arthas", false, true, "", () -> {
            try {
                ArthasUtils.openLocalArthasTerminal(e.getProject());
            } catch (Exception ex) {
                // The exception is caught inside the task so it surfaces as an error dialog
                // instead of escaping the background thread.
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ex));
                logger.error("open local arthas terminal failed", ex);
            }
        });
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
