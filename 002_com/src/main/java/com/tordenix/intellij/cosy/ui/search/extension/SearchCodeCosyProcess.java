/*
 * Hooks into the IDE's copy-paste post-processing but collects nothing on copy, so no extra data
 * travels with copied text.
 */
package com.tordenix.intellij.cosy.ui.search.extension;

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/***
 * 代码拷贝事件处理类
 */
public class SearchCodeCosyProcess extends CopyPastePostProcessor {
    @Override
    public @NotNull List collectTransferableData(PsiFile psiFile, Editor editor, int[] startOffsets, int[] endOffsets) {
        // An empty list attaches no transferable data.
        return Collections.emptyList();
    }
}
