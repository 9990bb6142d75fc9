package com.tordenix.intellij.qoder.completion.action;

import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.project.DumbAware;

/**
 * An editor action that takes what the assistant suggests at the caret.
 */
public abstract class BaseAcceptAction extends EditorAction implements DumbAware, QoderAction {
    protected BaseAcceptAction(EditorActionHandler handler) {
        super(handler);
    }

    /**
     * Whether the editor shows a completion or an inline edit to take.
     */
    public static boolean isSupported(Editor editor) {
        return editor.getProject() != null && !editor.isDisposed()
                && (CosyInlayManager.getInstance().hasCompletionInlays(editor)
                || CosyInlineEditManager.getInstance().hasInlineEdits(editor));
    }
}
