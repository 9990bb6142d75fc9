/*
 * Menu toggle for automatic cloud completion: a click flips the auto-trigger setting through
 * ConfigService, and update shows a check mark only when cloud completion and its auto trigger are
 * both enabled.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.service.ConfigService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CloudCompletionAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // Only the auto-trigger flag decides the direction; a null state falls to the else branch
        // and switches completion on.
        if (state != null && state.getParameter().getCloud().getAutoTrigger().getEnable()) {
            // 当前已打开 则关闭
            ConfigService.getInstance().configCloudCompletionSwitch(anActionEvent.getProject(), false);
        } else {
            // 当前已关闭 则打开
            ConfigService.getInstance().configCloudCompletionSwitch(anActionEvent.getProject(), true);
        }


    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyCloudCompletionAction.text");
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // The check mark needs both flags, so with cloud disabled but auto trigger on, the item
        // shows unchecked, yet a click still sends false.
        if (state != null && state.getParameter().getCloud().getEnable() && state.getParameter().getCloud().getAutoTrigger().getEnable()) {
            e.getPresentation().setIcon(AllIcons.Actions.Checked);
        } else {
            e.getPresentation().setIcon(null);
        }
        e.getPresentation().setText(text);
    }
}
