/*
 * Resets the local environment on demand. Inside a modal progress task whose dialog offers cancel,
 * it clears the environment, rechecks the binary, and then runs checkCosy for the current project.
 * Any failure is logged rather than rethrown.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.core.BinaryManager;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class AutoFixStartupProblemAction extends AnAction implements DumbAware {

    private static final Logger LOGGER = Logger.getInstance(AutoFixStartupProblemAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // Without a project there is nothing to attach the modal task to, so the action does
        // nothing.
        if (project == null) {
            return;
        }
        ProgressManager.getInstance()
                .run(new Task.Modal(project,
                        CosyBundle.message("task.progress.reset.lingma.env"), true) {
                    @Override
                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        // The steps run in sequence on the task thread with true passed to both
                        // checks; an exception in any step skips the steps after it and is only
                        // logged, so the dialog still closes normally.
                        try {
                            BinaryManager.INSTANCE.clearEnv();
                            BinaryManager.INSTANCE.checkBinary(true);
                            Cosy.INSTANCE.checkCosy(project, true);
                        } catch (Exception e) {
                            LOGGER.warn("reset lingma environment error:" + e.getMessage(), e);
                        }
                    }
                });
    }
}
