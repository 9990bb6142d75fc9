/*
 * Toggles the enabled flag of the next-config settings and shows its state as a check mark on the
 * menu item. actionPerformed flips the flag on the setting object from
 * CosyPersistentSetting.getInstance().getState(), and update reads the same source to pick the
 * icon. If getState returns null, a click does nothing and the item shows no icon.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CosyNextSwitchAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            // A null flag counts as off, so the first click on an unset value turns it on.
            if (setting.getNextConfig().getEnabled() != null && setting.getNextConfig().getEnabled()) {
                setting.getNextConfig().setEnabled(false);
            } else {
                setting.getNextConfig().setEnabled(true);
            }
        }
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        String text = CosyBundle.message("action.CosyNextSwitchAction.text");
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        // Boolean.TRUE.equals treats null the same as false, which matches the toggle logic above.
        if (setting != null && Boolean.TRUE.equals(setting.getNextConfig().getEnabled())) {
            e.getPresentation().setIcon(AllIcons.Actions.Checked);
        } else {
            e.getPresentation().setIcon(null);
        }
        e.getPresentation().setText(text);
    }
}
