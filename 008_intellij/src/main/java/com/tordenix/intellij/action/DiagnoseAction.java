/*
 * Opens a local terminal through ArthasUtils for the event's project.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DiagnoseAction extends BaseAction {

    private static Logger logger = LogManager.getLogger(DiagnoseAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Every exception is caught, so a failure becomes a translated error message and a log
        // entry instead of escaping the action.
        try {
            ArthasUtils.openLocalArthasTerminal( e.getProject());
        } catch (Exception ex) {
            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ex));
            logger.error("open local arthas terminal failed", ex);
        }
    }
}
