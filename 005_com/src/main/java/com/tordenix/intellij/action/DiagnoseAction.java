/*
 * Runs ArthasUtils.openLocalArthasTerminal for the event's project as a background task titled for
 * initialization, and reports any failure to the user.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DiagnoseAction extends BaseAction {
    private static Logger logger = LogManager.getLogger(DiagnoseAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ExecutionUtils.runInBackground(e.getProject(), "initializing local arthas", false, true, "", () -> {
            // Any exception from opening the terminal is turned into an error message for the user
            // and logged, so it never escapes the background task.
            try {
                ArthasUtils.openLocalArthasTerminal(e.getProject());
            } catch (Exception exception) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(exception));
                logger.error("open local arthas terminal failed", exception);
            }
        });
    }
}
