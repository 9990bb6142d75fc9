/*
 * Lombok-built holder of the editor, the old and new offsets, the caret element and the command
 * name that trigger checkers read.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TriggerCheckContext {
    Editor editor;

    int oldOffset;

    int newOffset;

    PsiElement caretElement;

    String commandName;
}
