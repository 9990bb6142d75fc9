// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the visible components out top to bottom, each at its preferred height, as wide as the container when filling. */
public class VerticalFlowLayout implements LayoutManager {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private final int alignment;
    private final int hGap;
    private final int vGap;
    private final boolean fillHorizontally;
    private final boolean fillVertically;

    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    public VerticalFlowLayout(int hGap, int vGap) {
        this(TOP, hGap, vGap, true, false);
    }

    public VerticalFlowLayout(int alignment, int hGap, int vGap, boolean fillHorizontally, boolean fillVertically) {
        this.alignment = alignment;
        this.hGap = hGap;
        this.vGap = vGap;
        this.fillHorizontally = fillHorizontally;
        this.fillVertically = fillVertically;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        int width = 0, height = 0, n = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            width = Math.max(width, d.width);
            height += d.height;
            n++;
        }
        Insets in = parent.getInsets();
        return new Dimension(width + 2 * hGap + in.left + in.right, height + Math.max(0, n - 1) * vGap + 2 * vGap + in.top + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right - 2 * hGap;
        int height = parent.getHeight() - in.top - in.bottom - 2 * vGap;
        int total = 0, n = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                total += c.getPreferredSize().height;
                n++;
            }
        }
        total += Math.max(0, n - 1) * vGap;
        int extra = fillVertically && n > 0 ? Math.max(0, height - total) / n : 0;
        int y = in.top + vGap + (fillVertically ? 0 : alignment == MIDDLE ? Math.max(0, height - total) / 2 : alignment == BOTTOM ? Math.max(0, height - total) : 0);
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            int w = fillHorizontally ? width : Math.min(d.width, width);
            c.setBounds(in.left + hGap, y, w, d.height + extra);
            y += d.height + extra + vGap;
        }
    }
}
