/*
 * Toggle action that turns line wrapping in the log table on or off, keeping its own selected flag
 * and calling the content only when the state changes; setContent must be given first.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.tab.SlsLogContent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SlsWrapLogAction extends ToggleAction {

    private SlsLogContent content;
    // 是否选中
    private boolean isSelected = false;

    public SlsWrapLogAction(String text, String desc, Icon icon) {
        super(text, desc, icon);
    }

    public SlsWrapLogAction setContent(SlsLogContent content) {
        this.content = content;
        return this;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
        return isSelected;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
        if (state) {
            PluginUtils.stat(EventTypeEnum.SLS_Log_Wrap);
        }
        // Comparing with the stored flag skips redundant wrap updates when the same state is set
        // again, while usage stats are still recorded on every switch-on.
        if (state != isSelected){
            content.setWrapTable(state);
        }
        isSelected = state;
    }

}
