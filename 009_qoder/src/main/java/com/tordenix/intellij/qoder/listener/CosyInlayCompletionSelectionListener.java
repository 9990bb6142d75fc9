/*
 * Removes the inline completion when the user selects text in an editor that is showing one.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Selecting text removes the inline completion shown in the editor.
 */
public class CosyInlayCompletionSelectionListener implements SelectionListener {
    @Override
    public void selectionChanged(@NotNull SelectionEvent e) {
        Editor editor = e.getEditor();
        // Both checks are needed. A change that clears the selection keeps the completion, and an
        // editor without completion inlays gets no dispose call. The dispose is reported as a
        // caret change.
        if (editor.getSelectionModel().hasSelection() && CosyInlayManager.getInstance().hasCompletionInlays(editor)) {
            CosyInlayManager.getInstance().disposeInlays(editor, InlayDisposeEventEnum.CHANGE_CARET);
        }
    }
}
