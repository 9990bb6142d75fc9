/*
 * Places visible components in rows from the left and wraps when the next one would pass the
 * container's inner width. It reports the size of all the rows. preferredLayoutSize,
 * minimumLayoutSize and layoutContainer share one pass, layout, which sets bounds only when asked
 * to place. Subclasses raise each row's height through getMinRowHeight.
 */
package com.tordenix.intellij.qoder.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out left to right and starts a new row when the next one no longer fits the
 * container's width; the preferred height covers all rows.
 */
public class WrapForKeywordLayout implements LayoutManager {
    protected final int hgap;

    protected final int vgap;

    public WrapForKeywordLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * The least height of a row.
     */
    protected int getMinRowHeight() {
        return 0;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layout(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layout(parent, false);
    }

    @Override
    public void layoutContainer(Container parent) {
        layout(parent, true);
    }

    private Dimension layout(Container parent, boolean place) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            // A container that is not yet sized (width 0) sets no limit, so every component lands
            // in one row and the preferred width is that whole row.
            int maxWidth = parent.getWidth() > 0 ? parent.getWidth() - insets.left - insets.right : Integer.MAX_VALUE;
            int x = 0;
            int y = 0;
            int rowHeight = 0;
            int width = 0;
            for (Component component : parent.getComponents()) {
                if (!component.isVisible()) {
                    continue;
                }
                Dimension size = component.getPreferredSize();
                // The x > 0 test keeps the first component of a row on that row even when it is
                // wider than maxWidth, so no empty row is left above it. Such a component is then
                // cut to maxWidth by setBounds.
                if (x > 0 && x + size.width > maxWidth) {
                    y += Math.max(rowHeight, getMinRowHeight()) + vgap;
                    x = 0;
                    rowHeight = 0;
                }
                if (place) {
                    component.setBounds(insets.left + x, insets.top + y, Math.min(size.width, maxWidth), size.height);
                }
                x += size.width + hgap;
                // At this point x already includes a trailing gap, which is taken off here. With
                // hgap 5 and widths 40 and 60, x is 110 and width is 105.
                width = Math.max(width, x - hgap);
                rowHeight = Math.max(rowHeight, size.height);
            }
            // x and rowHeight are both 0 only when no component was visible, and then no minimum
            // row height is added. Otherwise the last row counts at least getMinRowHeight.
            int height = x == 0 && rowHeight == 0 ? y : y + Math.max(rowHeight, getMinRowHeight());
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }
}
