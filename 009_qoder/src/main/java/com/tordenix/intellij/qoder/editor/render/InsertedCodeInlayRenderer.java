package com.tordenix.intellij.qoder.editor.render;

import com.tordenix.intellij.qoder.ui.diff.ComponentInlayAlignment;
import com.tordenix.intellij.qoder.ui.diff.ComponentInlayRenderer;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.openapi.editor.Inlay;
import com.intellij.ui.EditorTextField;

import lombok.Getter;
import lombok.Setter;

/**
 * Shows the lines a next-edit suggestion inserts as an editor field inlay, as wide as the field.
 */
public class InsertedCodeInlayRenderer extends ComponentInlayRenderer {
    @Getter
    private final LineFragment change;

    /**
     * The inlay that shows this renderer, once added.
     */
    @Getter
    @Setter
    private Inlay<?> inlay;

    public InsertedCodeInlayRenderer(EditorTextField component, LineFragment change) {
        super(component, ComponentInlayAlignment.COMPONENT_WIDTH_ONLY);
        this.change = change;
    }
}
