package com.tordenix.intellij.qoder.layout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
 * A flow layout of one row, as high as its tallest component, that never asks for more width
 * than its container has.
 */
public class RightFlowLayout extends FlowLayout {
    public RightFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        Dimension size = super.preferredLayoutSize(target);
        if (target.getWidth() > 0) {
            size.width = Math.min(size.width, target.getWidth());
        }
        return size;
    }
}
