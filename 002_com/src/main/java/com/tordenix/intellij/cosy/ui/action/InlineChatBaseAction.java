/*
 * Base class for actions that target an inline chat panel, found in the editor's user data or
 * behind a focused chat input box. update enables the action only when a panel is found.
 * actionPerformed repeats the lookup and calls the subclass's doAction only for a non-null panel,
 * so implementations always receive a panel.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.completion.action.LingmaAction;
import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public abstract class InlineChatBaseAction extends AnAction implements DumbAware, LingmaAction, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        InlineChatPanel inlineChatPanel = getInlineChatPanel(anActionEvent);
        // The panel is looked up again when the action runs; if none is found, the click does
        // nothing.
        if (inlineChatPanel != null) {
            doAction(inlineChatPanel);
        }
    }

    protected abstract void doAction(InlineChatPanel inlineChatPanel);

    @Override
    public void update(@NotNull final AnActionEvent e) {
        InlineChatPanel inlineChatPanel = getInlineChatPanel(e);
        e.getPresentation().setEnabled(inlineChatPanel != null);
    }

    /**
     * Uses the same order as the diff-renderer lookup. If an editor is in context, its
     * INLINE_CHAT_PANEL_KEY user data is the answer, even when unset. Only when there is no editor
     * is the focused ChatInputTextArea checked.
     */
    protected InlineChatPanel getInlineChatPanel(AnActionEvent e) {
        InlineChatPanel inlineChatPanel = null;
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor != null) {
            inlineChatPanel = editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY);
        } else {
            Component contextComponent = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
            if (contextComponent instanceof ChatInputTextArea) {
                ChatInputTextArea chatInputTextArea = (ChatInputTextArea) contextComponent;
                if (chatInputTextArea.getChatInputContext() != null) {
                    BaseChatPanel baseChatPanel = chatInputTextArea.getChatInputContext().getBaseChatPanel();
                    // Chat panels of other kinds are ignored, so the result stays null.
                    if (baseChatPanel instanceof InlineChatPanel) {
                        inlineChatPanel = (InlineChatPanel) baseChatPanel;
                    }
                }
            }
        }
        return inlineChatPanel;
    }
}
