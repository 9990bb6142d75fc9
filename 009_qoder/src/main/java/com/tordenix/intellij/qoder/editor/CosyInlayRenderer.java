package com.tordenix.intellij.qoder.editor;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implemented by specified renderer for inline edit inlay.
 */
public interface CosyInlayRenderer extends EditorCustomElementRenderer {
    /**
     * Get all lines of inlay render.
     *
     * @return list of text line
     */
    @NotNull
    List<String> getContentLines();

    /**
     * Get inlay of renderer.
     *
     * @return inlay.
     */
    @Nullable
    Inlay<?> getInlay();
}
