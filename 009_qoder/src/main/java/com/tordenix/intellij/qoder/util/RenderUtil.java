package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Painting of ghost text and titles: backgrounds, underline and strike-out effects, text.
 */
public class RenderUtil {

    private RenderUtil() {
    }

    public static void renderBackground(Graphics2D g, TextAttributes attributes, double x, double y, double width,
                                        double height) {
        if (attributes == null || attributes.getBackgroundColor() == null) {
            return;
        }
        g.setColor(attributes.getBackgroundColor());
        g.fill(new Rectangle2D.Double(x, y, width, height));
    }

    /**
     * Draws the attributes' effect under a run of text whose baseline is at y.
     */
    public static void renderEffects(Graphics2D g, double x, double y, double width, int charHeight, int descent,
                                     TextAttributes attributes, Font font) {
        if (attributes == null || attributes.getEffectColor() == null || attributes.getEffectType() == null) {
            return;
        }
        g.setColor(attributes.getEffectColor());
        EffectType type = attributes.getEffectType();
        if (type == EffectType.STRIKEOUT) {
            double middle = y - charHeight / 2.0;
            g.draw(new Line2D.Double(x, middle, x + width, middle));
        } else if (type == EffectType.BOXED) {
            g.draw(new Rectangle2D.Double(x, y - charHeight, width, charHeight + descent));
        } else {
            g.draw(new Line2D.Double(x, y + 1, x + width, y + 1));
        }
    }

    /**
     * Draws the text with its baseline at y and gives the area it covers.
     */
    public static Rectangle2D drawText(Graphics g, FontMetrics metrics, String text, int x, int y) {
        g.drawString(text, x, y);
        Rectangle2D bounds = metrics.getStringBounds(text, g);
        return new Rectangle2D.Double(x, y - metrics.getAscent(), bounds.getWidth(), bounds.getHeight());
    }
}
