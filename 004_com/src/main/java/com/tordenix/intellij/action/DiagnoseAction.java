/*
 * Starts a local diagnostic terminal for the current project as background work. Any failure is
 * turned into a user-facing error message and a log entry.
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

    @Override public void actionPerformed(@NotNull AnActionEvent e) {
        // Catching every Exception inside the task keeps a failure from escaping the background
        // thread unreported; the translated message goes to the user and the raw exception to the
        // log.
        ExecutionUtils.runInBackground(e.getProject(), "initializing local arthas", false, true, "", () -> {
            try {
                ArthasUtils.openLocalArthasTerminal(e.getProject());
            } catch (Exception ex) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ex));
                logger.error("open local arthas terminal failed", ex);
            }
        });
    }
}
