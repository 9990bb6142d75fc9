/*
 * Base for actions that operate on the inline diff renderer shown in an editor. Both update and
 * actionPerformed resolve the renderer through the same lookup, which tries the editor's user data
 * first and otherwise the inline chat panel behind a focused chat input; subclasses only supply
 * doAction.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.qoder.ui.ineditordiff.InEditorDiffRenderer;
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

public abstract class InEditorDiffRenderBaseAction extends AnAction implements DumbAware, QoderAction, UpdateInBackground {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // The renderer is looked up again here rather than cached from update, and the context may
        // have changed since, so doAction can receive null.
        doAction(getInEditorDiffRenderer(anActionEvent));
    }

    protected abstract void doAction(InEditorDiffRenderer diffRenderer);

    @Override
    public void update(@NotNull AnActionEvent e) {
        InEditorDiffRenderer inEditorDiffRenderer = getInEditorDiffRenderer(e);
        // A renderer that exists but is already disposed disables the action just like a missing
        // one.
        if (inEditorDiffRenderer == null || inEditorDiffRenderer.isDisposed()) {
            e.getPresentation().setEnabled(false);
            return;
        }
        e.getPresentation().setEnabled(true);
    }

    /**
     * 核心方法：有编辑器时从编辑器获取，否则从聊天输入框所属的行内聊天面板获取
     */
    protected InEditorDiffRenderer getInEditorDiffRenderer(AnActionEvent e) {
        // 有编辑器时从编辑器获取
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // When an editor is in the context, the chat input fallback is never tried, even if the
        // editor carries no renderer and null is returned.
        if (editor != null) {
            return editor.getUserData(InEditorDiffRenderer.INLINE_DIFF_RENDERER_KEY);
        }

        // 从聊天输入框所属的行内聊天面板获取
        Component component = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (component instanceof ChatInputTextArea) {
            ChatInputTextArea textArea = (ChatInputTextArea) component;
            if (textArea.getChatInputContext() != null) {
                BaseChatPanel baseChatPanel = textArea.getChatInputContext().getBaseChatPanel();
                if (baseChatPanel instanceof InlineChatPanel) {
                    return ((InlineChatPanel) baseChatPanel).getCurrentDiffRenderer();
                }
            }
        }
        return null;
    }
}
