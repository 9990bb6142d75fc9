package com.tordenix.intellij.qoder.layout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout whose components stay in one row and whose height is that of the row alone,
 * without the gap FlowLayout adds above and below.
 */
public class HFlowLayout extends FlowLayout {
    public HFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        Dimension size = super.preferredLayoutSize(target);
        Insets insets = target.getInsets();
        int height = 0;
        for (java.awt.Component component : target.getComponents()) {
            if (component.isVisible()) {
                height = Math.max(height, component.getPreferredSize().height);
            }
        }
        size.height = height + insets.top + insets.bottom;
        return size;
    }
}
