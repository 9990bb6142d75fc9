/*
 * Lays tags out in wrapping rows through WrapForKeywordLayout; when alignRight is set, it then
 * slides each row right so that the row's last component ends at the container's inner right edge.
 */
package com.tordenix.intellij.qoder.layout;

import java.awt.Component;
import java.awt.Container;

/**
 * The wrapping layout of the tags of a chat question; with alignRight each row ends at the
 * container's right edge.
 */
public class ChatTagLayout extends WrapForKeywordLayout {
    private final boolean alignRight;

    public ChatTagLayout(int hgap, int vgap, boolean alignRight) {
        super(hgap, vgap);
        this.alignRight = alignRight;
    }

    @Override
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
        if (!alignRight) {
            return;
        }
        int right = parent.getWidth() - parent.getInsets().right;
        Component[] components = parent.getComponents();
        int start = 0;
        // A row is a run of components with the same y as the row's first one, and i equal to the
        // length closes the last row. For example, with right at 300 and the row's last component
        // at x 150 with width 100, the shift is 50. With no components the loop does not run.
        for (int i = 1; i <= components.length; i++) {
            if (i == components.length || components[i].getY() != components[start].getY()) {
                int shift = right - (components[i - 1].getX() + components[i - 1].getWidth());
                for (int j = start; j < i; j++) {
                    components[j].setLocation(components[j].getX() + shift, components[j].getY());
                }
                start = i;
            }
        }
    }
}
