/*
 * Paints a horizontal divider with a red text label near its middle: a black line from x=5 to 15
 * px left of centre, the text starting 15 px left of centre, then a second black line from 15 px
 * right of centre to the right edge.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.intellij.ui.JBColor;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;

public class CustomLinePanel extends JPanel {
    Component parent;
    String text;

    public CustomLinePanel(Component parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int panelWidth = this.getWidth();
        int panelHeight = this.getHeight();
        int lineX = panelWidth;
        // The line and the text baseline sit 10 px above the bottom; for a 200×40 panel the left
        // segment runs 5..85 at y=30, the text starts at x=85 and the right segment runs 115..200.
        int lineHeight = panelHeight - 10;
        g.setColor(JBColor.BLACK);
        g.drawLine(5, lineHeight, lineX / 2 - 15, lineHeight);
        g.setColor(JBColor.RED);
        g.drawString(text, lineX / 2 - 15, lineHeight);
        g.setColor(JBColor.BLACK);
        g.drawLine(lineX / 2 + 15, lineHeight, lineX, lineHeight);
    }

}
