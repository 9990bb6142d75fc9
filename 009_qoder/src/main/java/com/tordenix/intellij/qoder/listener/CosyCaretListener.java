/*
 * Listens to caret moves in one editor and returns early when the editor has no live project, when
 * a pending type-over flag was set, or while a non-empty command is running. dispose() detaches it
 * from the editor's caret model.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.editor.InputTypeEndHandler;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;

import org.jetbrains.annotations.NotNull;

public class CosyCaretListener implements CaretListener, Disposable {
    @NotNull
    private final Editor editor;

    public CosyCaretListener(@NotNull Editor editor) {
        this.editor = editor;
    }

    @Override
    public void caretPositionChanged(@NotNull CaretEvent event) {

        Project project = editor.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }

        // The call both reads and clears the flag, and it runs before the command check, so the
        // flag is reset even for moves made inside a command.
        boolean isInputEnd = InputTypeEndHandler.getPendingTypeOverAndReset(editor);
        if (isInputEnd) {
            return;
        }

        // 正在执行非空命令时跳过
        if ((CommandProcessor.getInstance().getCurrentCommand() != null) && (!(CommandProcessor.getInstance().getCurrentCommand() instanceof EmptyRunnable))) {
            return;
        }
    }


    @Override
    public void dispose() {
        // Removes the listener from the caret model so the editor no longer holds it after
        // disposal.
        editor.getCaretModel().removeCaretListener(this);
    }
}
