/*
 * Hooks into IntelliJ's copy-paste post-processing, but collectTransferableData returns null and
 * nothing else is overridden, so it collects no data of its own on copy.
 */
package com.tordenix.intellij.qoder.ui.search.extension;

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchCodeCosyProcess extends CopyPastePostProcessor {
    @NotNull
    @Override
    public List collectTransferableData(PsiFile file, Editor editor, int[] startOffsets, int[] endOffsets) {
        return null;
    }
}
