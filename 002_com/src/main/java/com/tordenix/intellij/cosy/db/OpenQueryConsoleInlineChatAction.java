/*
 * Inline-chat action for query consoles that inherits everything from OpenInlineChatAction except
 * update, which is overridden with an empty body.
 */
package com.tordenix.intellij.cosy.db;

import com.tordenix.intellij.qoder.ui.action.OpenInlineChatAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class OpenQueryConsoleInlineChatAction extends OpenInlineChatAction {

    public OpenQueryConsoleInlineChatAction() {
    }


    @Override
    public void update(@NotNull AnActionEvent e) {
        // Intentionally leaves the presentation untouched
    }
}
