/*
 * Scrolls an SlsLogContent log view back to its top when triggered. The view is attached through
 * the chained setContent call, which must happen before the action runs.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.window.view.tab.SlsLogContent;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SlsScrollBackAction extends BaseAction {

    private SlsLogContent content;

    public SlsScrollBackAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public SlsScrollBackAction setContent(SlsLogContent content) {
        this.content = content;
        return this;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        content.scrollToTop();
    }
}
