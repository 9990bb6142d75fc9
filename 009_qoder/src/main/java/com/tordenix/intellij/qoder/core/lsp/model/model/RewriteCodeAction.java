package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.cosy.editor.render.InlineEditType;
import org.eclipse.lsp4j.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A next-edit suggestion: the range of the document it rewrites and the text that replaces it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RewriteCodeAction {
    private Range editRange;
    private String content;
    private InlineEditType type;
    private String pureContent;
}
