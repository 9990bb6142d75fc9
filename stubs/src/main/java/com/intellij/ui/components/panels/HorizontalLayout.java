// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the components out in a row, left to right, with a gap, each centred vertically at its preferred size. */
public class HorizontalLayout implements LayoutManager {
    private final int gap;

    public HorizontalLayout() {
        this(0);
    }

    public HorizontalLayout(int gap) {
        this.gap = gap;
    }

    /**
     * The constraint name is ignored, so every component joins one left-to-right row; the
     * platform's HorizontalLayout reads its LEFT, CENTER and RIGHT constraints here and places
     * each group at its own edge or in the middle.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    private Dimension size(Container parent, boolean preferred) {
        int width = 0;
        int height = 0;
        int n = 0;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            width += d.width;
            height = Math.max(height, d.height);
            n++;
        }
        Insets insets = parent.getInsets();
        return new Dimension(width + Math.max(0, n - 1) * gap + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int x = insets.left;
        int height = parent.getHeight() - insets.top - insets.bottom;
        for (Component c : parent.getComponents()) {
            if (!c.isVisible()) continue;
            Dimension d = c.getPreferredSize();
            int h = Math.min(d.height, height);
            c.setBounds(x, insets.top + (height - h) / 2, d.width, h);
            x += d.width + gap;
        }
    }
}
