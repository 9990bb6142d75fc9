package com.tordenix.intellij.cosy.search.ui;

import com.intellij.ui.JBColor;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * A flat progress bar for the page loading strip: the done part in the accent color over a
 * transparent track.
 */
public class ColorProgressBarUI extends BasicProgressBarUI {
    private static final JBColor BAR_COLOR = new JBColor(0x3574F0, 0x548AF7);

    @Override
    protected void paintDeterminate(Graphics g, JComponent c) {
        Insets insets = progressBar.getInsets();
        int width = progressBar.getWidth() - insets.left - insets.right;
        int height = progressBar.getHeight() - insets.top - insets.bottom;
        if (width <= 0 || height <= 0) {
            return;
        }
        g.setColor(BAR_COLOR);
        g.fillRect(insets.left, insets.top, getAmountFull(insets, width, height), height);
    }
}
