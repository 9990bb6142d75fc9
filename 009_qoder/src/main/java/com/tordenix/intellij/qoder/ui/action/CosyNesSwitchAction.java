/*
 * Menu toggle for the NES setting: a click flips the enabled flag directly in the persisted
 * settings state, and update shows a check mark while that flag is true.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CosyNesSwitchAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // With no settings state, the click changes nothing.
        if (state != null) {
            // 如果当前已打开 则关闭
            if (state.getNesConfig().getEnabled() != null && state.getNesConfig().getEnabled()) {
                state.getNesConfig().setEnabled(false);
            }
            // 如果已关闭 则打开
            else {
                state.getNesConfig().setEnabled(true);
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyNesSwitchAction.text");
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // Boolean.TRUE.equals treats a null flag as unchecked without unboxing it.
        if (state != null && Boolean.TRUE.equals(state.getNesConfig().getEnabled())) {
                e.getPresentation().setIcon(AllIcons.Actions.Checked);
        } else {
            e.getPresentation().setIcon(null);
        }
        e.getPresentation().setText(text);
    }
}
