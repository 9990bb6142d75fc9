// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.paint;

import java.awt.Graphics2D;

/** Draws text effects under or through a run of text. */
public enum EffectPainter {
    STRIKE_THROUGH;

    /** Draws the effect from x for width pixels; y is the text's baseline and height its ascent. */
    public void paint(Graphics2D g, int x, int y, int width, int height, Object attributes) {
        int lineY = y - height / 3;
        g.drawLine(x, lineY, x + width, lineY);
    }
}
