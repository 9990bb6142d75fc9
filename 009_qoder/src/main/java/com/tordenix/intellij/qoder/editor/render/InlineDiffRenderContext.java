package com.tordenix.intellij.qoder.editor.render;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.model.DiffChangeModel;
import com.intellij.openapi.editor.Editor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a next-edit render provider draws: the editor, the line diff of the suggestion, the
 * suggestion itself, the text it replaces and whether the user already moved to it.
 */
@Getter
@AllArgsConstructor
public class InlineDiffRenderContext {
    private final Editor editor;

    private final DiffChangeModel diffChangeModel;

    private final RewriteCodeAction item;

    private final String originalText;

    private final boolean focused;
}
