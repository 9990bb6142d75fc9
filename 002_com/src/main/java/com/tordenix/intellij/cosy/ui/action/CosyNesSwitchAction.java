/*
 * Toggle action for the NES setting kept in the persistent settings. actionPerformed flips the
 * enabled flag directly on the settings state object, and update shows a check mark while that
 * flag is true.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.common.CosySetting;
import com.tordenix.intellij.cosy.ui.config.CosyPersistentSetting;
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
        if (state != null) {
            // A null flag counts as off, so the first click sets it to true. When there is no
            // state at all, nothing changes.
            if (state.getNesConfig().getEnabled() != null && state.getNesConfig().getEnabled()) {
                state.getNesConfig().setEnabled(false);
            } else {
                state.getNesConfig().setEnabled(true);
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyNesSwitchAction.text");
        CosySetting state = CosyPersistentSetting.getInstance().getState();
        // Boolean.TRUE.equals treats a null flag as unchecked, which matches how actionPerformed
        // reads it.
        if (state != null && Boolean.TRUE.equals(state.getNesConfig().getEnabled())) {
            e.getPresentation().setIcon(AllIcons.Actions.Checked);
        } else {
            e.getPresentation().setIcon(null);
        }
        e.getPresentation().setText(text);
    }
}
