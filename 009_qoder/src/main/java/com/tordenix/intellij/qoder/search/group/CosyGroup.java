/*
 * Action group whose displayed name comes from the message bundle rather than being fixed, with
 * updates allowed on a background thread.
 */
package com.tordenix.intellij.qoder.search.group;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.UpdateInBackground;

import org.jetbrains.annotations.NotNull;

public class CosyGroup extends DefaultActionGroup implements UpdateInBackground {

    /**
     * Resolves the label again on every update and writes it into the event's presentation, so the
     * group shows the bundle text for the current locale.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("group.com.alibabacloud.intellij.cosy.search.group.CosyGroup.text");
        e.getPresentation().setText(text);
    }
}
