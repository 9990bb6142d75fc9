/*
 * Binds an editor action that accepts only the first line of the completion shown at the caret,
 * through the shared inlay manager. The action is enabled only while the editor belongs to a
 * project and shows completion inlays.
 */
package com.tordenix.intellij.qoder.completion.action;

import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the first line of the shown completion; the rest stays shown below it.
 */
public class CosyApplyInlayByLineAction extends BaseAcceptAction {
    public CosyApplyInlayByLineAction() {
        super(new ApplyInlayByLineHandler());
    }

    private static class ApplyInlayByLineHandler extends EditorActionHandler {
        @Override
        protected boolean isEnabledForCaret(@NotNull Editor editor, @NotNull Caret caret, DataContext dataContext) {
            // This is narrower than isSupported, because inline edits alone do not enable this
            // action.
            return editor.getProject() != null && CosyInlayManager.getInstance().hasCompletionInlays(editor);
        }

        @Override
        public boolean executeInCommand(@NotNull Editor editor, DataContext dataContext) {
            // Returning false makes the action system run this handler without wrapping it in an
            // editor command.
            return false;
        }

        @Override
        protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
            CosyInlayManager.getInstance().applyCompletionByLine(editor);
        }
    }
}
