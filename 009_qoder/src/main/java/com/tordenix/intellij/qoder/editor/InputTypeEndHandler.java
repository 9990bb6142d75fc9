package com.tordenix.intellij.qoder.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Notes when a typed closing character only steps over the same character already after the
 * caret, so that the caret move it makes is not taken for a move of the user's.
 */
public class InputTypeEndHandler extends TypedHandlerDelegate {
    private static final Key<Boolean> PENDING_TYPE_OVER = Key.create("qoder.pending.type.over");

    private static final String CLOSING_CHARS = ")]}>\"'`;";

    @Override
    public @NotNull Result beforeCharTyped(char c, @NotNull Project project, @NotNull Editor editor,
                                           @NotNull PsiFile file, @NotNull FileType fileType) {
        int offset = editor.getCaretModel().getOffset();
        CharSequence text = editor.getDocument().getCharsSequence();
        if (CLOSING_CHARS.indexOf(c) >= 0 && offset < text.length() && text.charAt(offset) == c) {
            editor.putUserData(PENDING_TYPE_OVER, true);
        }
        return Result.CONTINUE;
    }

    /**
     * Whether a type-over is pending for the editor; clears it.
     */
    public static boolean getPendingTypeOverAndReset(Editor editor) {
        Boolean pending = editor.getUserData(PENDING_TYPE_OVER);
        editor.putUserData(PENDING_TYPE_OVER, null);
        return Boolean.TRUE.equals(pending);
    }
}
