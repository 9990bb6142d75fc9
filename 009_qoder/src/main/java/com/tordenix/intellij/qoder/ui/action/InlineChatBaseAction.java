/*
 * Base for actions that act on an inline chat panel, found either in the editor's user data or as
 * the panel that owns a focused chat input text area. update enables the action only when a panel
 * is found, and actionPerformed repeats the lookup and calls the subclass's doAction only with a
 * non-null panel.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.tordenix.intellij.qoder.constants.CosyKey;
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

public abstract class InlineChatBaseAction extends AnAction implements DumbAware, QoderAction, UpdateInBackground {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        InlineChatPanel inlineChatPanel = getInlineChatPanel(anActionEvent);
        // The context may have changed since update ran, so a missing panel is checked again and
        // the action then silently does nothing.
        if (inlineChatPanel == null) {
            return;
        }
        doAction(inlineChatPanel);
    }

    protected abstract void doAction(InlineChatPanel inlineChatPanel);

    @Override
    public void update(@NotNull AnActionEvent e) {
        InlineChatPanel inlineChatPanel = getInlineChatPanel(e);
        e.getPresentation().setEnabled(inlineChatPanel != null);
    }

    /**
     * 核心方法：有编辑器时从编辑器获取，否则从聊天输入框所属的面板获取
     */
    protected InlineChatPanel getInlineChatPanel(AnActionEvent e) {
        // 有编辑器时从编辑器获取
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // An editor in context decides the result alone: if it holds no panel under this key, null
        // is returned without trying the chat input.
        if (editor != null) {
            return editor.getUserData(CosyKey.INLINE_CHAT_PANEL_KEY);
        }

        // 从聊天输入框所属的面板获取
        Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (component instanceof ChatInputTextArea) {
            ChatInputTextArea textArea = (ChatInputTextArea) component;
            if (textArea.getChatInputContext() != null) {
                BaseChatPanel baseChatPanel = textArea.getChatInputContext().getBaseChatPanel();
                // Only inline panels qualify; a chat input that belongs to any other panel type
                // yields null.
                if (baseChatPanel instanceof InlineChatPanel) {
                    return (InlineChatPanel) baseChatPanel;
                }
            }
        }
        return null;
    }
}
