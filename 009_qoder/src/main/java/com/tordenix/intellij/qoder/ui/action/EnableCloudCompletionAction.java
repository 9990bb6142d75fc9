/*
 * Switches cloud completion on for the event's project by passing true to the shared configuration
 * service.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.service.ConfigService;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class EnableCloudCompletionAction extends AnAction implements DumbAware {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // No null check is made on getProject(), so the service receives whatever the event holds.
        ConfigService.getInstance().configCloudCompletionSwitch(anActionEvent.getProject(), true);
    }
}
