// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.border.LineBorder;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** A line with rounded corners. */
public class RoundedLineBorder extends LineBorder {
    private final int arcSize;

    public RoundedLineBorder(Color color, int arcSize, int thickness) {
        super(color, thickness);
        this.arcSize = arcSize;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getLineColor());
        g2.setStroke(new BasicStroke(getThickness()));
        int half = getThickness() / 2;
        g2.drawRoundRect(x + half, y + half, width - getThickness(), height - getThickness(), arcSize, arcSize);
        g2.dispose();
    }
}
