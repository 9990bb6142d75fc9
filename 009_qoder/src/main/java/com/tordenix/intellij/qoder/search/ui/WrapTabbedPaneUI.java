/*
 * Darcula tab UI that stretches tabs to fill the pane, giving top and bottom tabs equal shares of
 * the inner width and side tabs equal shares of the inner height. paintTabBorder then draws the
 * selected tab's bar at the size the parent UI would compute, centred in the stretched tab on the
 * edge facing the content, and shifted one scaled pixel further out in wrap layout.
 */
package com.tordenix.intellij.qoder.search.ui;

import com.intellij.ide.ui.laf.darcula.ui.DarculaTabbedPaneUI;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.JBValue;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTabbedPane;

public class WrapTabbedPaneUI extends DarculaTabbedPaneUI {

    /**
     * One pixel, scaled for the display by JBValue.
     */
    private static final JBValue OFFSET = new JBValue.Float(1);

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // Left and right tabs keep the parent's width; only top and bottom strips are stretched.
        if (TOP != tabPlacement && BOTTOM != tabPlacement) {
            return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
        }
        Insets insets = tabPane.getInsets();
        // With no tabs, returns the whole inner width, which also avoids dividing by zero.
        if (tabPane.getTabCount() == 0) {
            return tabPane.getSize().width - insets.left - insets.right;
        }
        Dimension dimension = tabPane.getSize();
        // split the available width evenly across all tabs
        int padding = tabPane.getInsets().left + tabPane.getInsets().right;
        int remainingWidth = dimension.width - padding;
        // Example: width 400 with insets 5 and 5 and three tabs gives 390 / 3 = 130; pixels lost
        // to flooring stay unused.
        return (int) Math.floor(remainingWidth * 1.0 / tabPane.getTabCount());
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // Mirror of the width rule: only left and right tabs get an even share of the height.
        if (LEFT != tabPlacement && RIGHT != tabPlacement) {
            return super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
        }
        Insets insets = tabPane.getInsets();
        if (tabPane.getTabCount() == 0) {
            return tabPane.getSize().height - insets.top - insets.bottom;
        }
        Dimension dimension = tabPane.getSize();
        // split the available height evenly across all tabs
        int padding = insets.top + tabPane.getInsets().bottom;
        int remainHeight = dimension.height - padding;
        return (int) Math.floor(remainHeight * 1.0 / tabPane.getTabCount());
    }

    /**
     * Paints only the selection bar of the selected tab; other tabs get no border here.
     */
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        if (isSelected) {
            g.setColor(tabPane.isEnabled() ? JBUI.CurrentTheme.TabbedPane.ENABLED_SELECTED_COLOR : JBUI.CurrentTheme.TabbedPane.DISABLED_SELECTED_COLOR);
            boolean wrap = tabPane.getTabLayoutPolicy() == JTabbedPane.WRAP_TAB_LAYOUT;
            switch (tabPlacement) {
                case LEFT -> {
                    // Bar length comes from the parent's unstretched height and is centred: h 100
                    // and normal 30 give vPadding 35.
                    int normalHeight = super.calculateTabHeight(tabPlacement, tabIndex, getFontMetrics().getHeight());
                    int vPadding = (int) ((h - normalHeight) / 2.0);
                    // Left tabs put the bar on their right edge, facing the content.
                    int offset = JBUI.CurrentTheme.TabbedPane.SELECTION_HEIGHT.get() - (wrap ? OFFSET.get() : 0);
                    g.fillRect(x + w - offset, y + vPadding, JBUI.CurrentTheme.TabbedPane.SELECTION_HEIGHT.get(), normalHeight);
                }
                case RIGHT -> {
                    int normalHeight = super.calculateTabHeight(tabPlacement, tabIndex, getFontMetrics().getHeight());
                    int vPadding = (int) ((h - normalHeight) / 2.0);
                    // Right tabs put the bar on their left edge.
                    int offset = wrap ? OFFSET.get() : 0;
                    g.fillRect(x - offset, y + vPadding, JBUI.CurrentTheme.TabbedPane.SELECTION_HEIGHT.get(), normalHeight);
                }
                case BOTTOM -> {
                    int normalWidth = super.calculateTabWidth(tabPlacement, tabIndex, getFontMetrics());
                    int hPadding = (int) ((w - normalWidth) / 2.0);
                    int offset = wrap ? OFFSET.get() : 0;
                    // Bottom tabs put the bar on their top edge.
                    g.fillRect(x + hPadding, y - offset, normalWidth, JBUI.CurrentTheme.TabbedPane.SELECTION_HEIGHT.get());
                }
                // Top placement: the bar runs along the bottom edge, centred using the parent's
                // width.
                default -> {
                    int normalWidth = super.calculateTabWidth(tabPlacement, tabIndex, getFontMetrics());
                    int hPadding = (int) ((w - normalWidth) / 2.0);
                    int offset = JBUI.CurrentTheme.TabbedPane.SELECTION_HEIGHT.get() - (wrap ? OFFSET.get() : 0);
                    g.fillRect(x + hPadding, y + h - offset, normalWidth, JBUI.CurrentTheme.TabbedPane.SELECTION_HEIGHT.get());
                }
            }
        }
    }
}
