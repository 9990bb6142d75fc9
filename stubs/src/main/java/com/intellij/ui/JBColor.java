// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.UIManager;
import java.awt.Color;

/** A colour with a light and a dark value; the dark one is used when the look and feel is dark. */
public class JBColor extends Color {
    public JBColor(int rgb, int darkRgb) {
        this(new Color(rgb), new Color(darkRgb));
    }

    public JBColor(Color regular, Color dark) {
        super((isDark() ? dark : regular).getRGB(), true);
    }

    /** Whether the look and feel's panels are dark. */
    public static boolean isDark() {
        Color bg = UIManager.getColor("Panel.background");
        return bg != null && (bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114) / 1000 < 128;
    }

    public static Color border() {
        Color c = UIManager.getColor("Separator.foreground");
        return c != null ? c : Color.GRAY;
    }
}
