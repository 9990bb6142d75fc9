/*
 * Base class for actions that work on an in-editor diff renderer. The renderer is found either on
 * the editor in context or through the inline chat input box. Subclasses supply only doAction.
 * update enables the action when a renderer is found and not yet disposed, and actionPerformed
 * passes whatever getInEditorDiffRenderer finds to doAction.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.completion.action.LingmaAction;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.ineditordiff.InEditorDiffRenderer;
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

public abstract class InEditorDiffRenderBaseAction extends AnAction implements DumbAware, LingmaAction, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {

        // The renderer is looked up again when the action runs and is passed on as found, which
        // may be null.
        doAction(getInEditorDiffRenderer(anActionEvent));
    }

    protected abstract void doAction(InEditorDiffRenderer inEditorDiffRenderer);

    @Override
    public void update(@NotNull final AnActionEvent e) {
        InEditorDiffRenderer inEditorDiffRenderer = getInEditorDiffRenderer(e);
        if (inEditorDiffRenderer == null || inEditorDiffRenderer.isDisposed()) {
            e.getPresentation().setEnabled(false);
        } else {
            e.getPresentation().setEnabled(true);
        }
    }

    /**
     * Finds the renderer in one of two ways. If an editor is in context, it comes from the
     * editor's user data. Otherwise it comes from the InlineChatPanel behind a focused
     * ChatInputTextArea. Returns null when neither way yields one.
     */
    protected InEditorDiffRenderer getInEditorDiffRenderer(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        // When an editor is present, its user data alone decides the result; the chat-input path
        // is not tried even if the key is unset.
        if (editor != null) {
            return editor.getUserData(InEditorDiffRenderer.INLINE_DIFF_RENDERER_KEY);
        } else {
            Component contextComponent = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
            if (contextComponent instanceof ChatInputTextArea) {
                ChatInputTextArea chatInputTextArea = (ChatInputTextArea) contextComponent;
                // The input context can be absent, and only an InlineChatPanel supplies a diff
                // renderer here; other chat panels fall through to null.
                if (chatInputTextArea.getChatInputContext() != null) {
                    BaseChatPanel baseChatPanel = chatInputTextArea.getChatInputContext().getBaseChatPanel();
                    if (baseChatPanel instanceof InlineChatPanel) {
                        return ((InlineChatPanel) baseChatPanel).getCurrentDiffRenderer();
                    }
                }
            }
        }
        return null;
    }
}
