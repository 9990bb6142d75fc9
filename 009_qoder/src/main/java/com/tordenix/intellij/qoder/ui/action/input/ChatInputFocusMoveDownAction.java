/*
 * Handles the move-down action by passing value 3 to the base class's shared focus move.
 */
package com.tordenix.intellij.qoder.ui.action.input;

import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ChatInputFocusMoveDownAction extends BaseChatInputFocusMoveAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {

        moveFocus(e, 3);
    }
}
