/*
 * Toggle action for automatic cloud code completion. actionPerformed flips the auto-trigger switch
 * through ConfigService for the event's project. update shows a check mark only when both cloud
 * completion and its auto-trigger are enabled in the persistent settings.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.service.ConfigService;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CloudCompletionAction extends AnAction implements DumbAware, UpdateInBackground{

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // A missing state or a disabled auto-trigger both turn the switch on; only an enabled
        // auto-trigger is turned off. Unlike in update, the cloud enable flag is not read here.
        if (state != null && state.getParameter().getCloud().getAutoTrigger().getEnable()) {
            ConfigService.getInstance().configCloudCompletionSwitch(anActionEvent.getProject(), false);
        } else {
            ConfigService.getInstance().configCloudCompletionSwitch(anActionEvent.getProject(), true);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyCloudCompletionAction.text");
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // Both the cloud flag and the auto-trigger flag must be true for the check mark. Otherwise
        // the icon is cleared, so a stale check mark never stays.
        if (state != null
                && state.getParameter().getCloud().getEnable()
                && state.getParameter().getCloud().getAutoTrigger().getEnable()) {
            e.getPresentation().setIcon(AllIcons.Actions.Checked);
        } else {
            e.getPresentation().setIcon(null);
        }
        e.getPresentation().setText(text);
    }
}
