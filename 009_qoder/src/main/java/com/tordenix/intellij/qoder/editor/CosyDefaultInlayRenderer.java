package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.cosy.editor.render.GhostTextInlayRenderer;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.intellij.openapi.editor.Editor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Draws one chunk of an inline completion suggestion as ghost text, its lines one below the other.
 */
public class CosyDefaultInlayRenderer extends GhostTextInlayRenderer implements CosyInlayRenderer {
    public CosyDefaultInlayRenderer(CosyEditorInlayItem item, Editor editor, InlayCompletionRequest request,
                                    List<String> lines, int initialOffset, int totalLine, int maxLength) {
        super(editor, String.join("\n", lines));
    }

    @Override
    public @NotNull List<String> getContentLines() {
        return getLines();
    }
}
