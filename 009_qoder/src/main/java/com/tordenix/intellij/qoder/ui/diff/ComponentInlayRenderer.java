package com.tordenix.intellij.qoder.ui.diff;

import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * An inlay that shows a Swing component (e.g. new code in an editor field) between editor lines.
 */
public class ComponentInlayRenderer implements EditorCustomElementRenderer {
    private final JComponent component;

    private final ComponentInlayAlignment alignment;

    private Dimension inlaySize;

    public ComponentInlayRenderer(JComponent component, ComponentInlayAlignment alignment) {
        this.component = component;
        this.alignment = alignment;
    }

    public JComponent getComponent() {
        return component;
    }

    public ComponentInlayAlignment getAlignment() {
        return alignment;
    }

    /**
     * The size the inlay takes, set by the caller before it is added (the name its callers use).
     */
    public void setInlaySize$cosy_intellij(Dimension inlaySize) {
        this.inlaySize = inlaySize;
    }

    @Override
    public int calcWidthInPixels(Inlay inlay) {
        if (alignment == ComponentInlayAlignment.STRETCH_TO_CONTENT_WIDTH && inlay.getEditor() != null) {
            return Math.max(inlay.getEditor().getContentComponent().getWidth(), size().width);
        }
        return size().width;
    }

    @Override
    public int calcHeightInPixels(Inlay inlay) {
        return size().height;
    }

    /**
     * Paints nothing itself: places the component, which the editor paints, at the inlay's bounds.
     */
    @Override
    public void paint(Inlay inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {
        if (!targetRegion.equals(component.getBounds())) {
            component.setBounds(targetRegion);
            component.validate();
        }
    }

    private Dimension size() {
        return inlaySize != null ? inlaySize : component.getPreferredSize();
    }
}
