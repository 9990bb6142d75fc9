package com.tordenix.intellij.qoder.ui.search.component;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A panel with rounded corners: its background is filled as a rounded rectangle, the corners
 * outside it take the corner colour, and an optional border is drawn around it.
 */
public class RoundRectPanel extends JPanel implements RefreshColorComponent {

    public static final int DEFAULT_CORNER_RADIUS = 8;

    private int cornerRadius = DEFAULT_CORNER_RADIUS;

    private Color borderColor;

    private Color cornorBackgroundColor;

    public RoundRectPanel() {
        this(new java.awt.FlowLayout());
    }

    public RoundRectPanel(LayoutManager layout) {
        this(layout, DEFAULT_CORNER_RADIUS);
    }

    public RoundRectPanel(LayoutManager layout, int cornerRadius) {
        super(layout);
        this.cornerRadius = cornerRadius;
        setOpaque(false);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        repaint();
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        repaint();
    }

    /**
     * The colour painted in the corners outside the rounded rectangle, e.g. the parent's
     * background; null leaves them transparent.
     */
    public void setCornorBackgroundColor(Color cornorBackgroundColor) {
        this.cornorBackgroundColor = cornorBackgroundColor;
        repaint();
    }

    /**
     * Follows the new theme colour; panels whose background must stay fixed override this.
     */
    @Override
    public void refreshColor(EditorColorsScheme colorsScheme, Color color) {
        setBackground(color);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (cornorBackgroundColor != null) {
                g2.setColor(cornorBackgroundColor);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            g2.setColor(getBackground());
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius);
            if (borderColor != null) {
                g2.setColor(borderColor);
                g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, cornerRadius, cornerRadius);
            }
        } finally {
            g2.dispose();
        }
        super.paintComponent(g);
    }
}
