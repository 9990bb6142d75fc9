// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import java.awt.Color;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** The colour between c1 (balance 0) and c2 (balance 1). */
    public static Color mix(Color c1, Color c2, double balance) {
        double b = Math.max(0, Math.min(1, balance));
        return new Color((int) Math.round(c1.getRed() * (1 - b) + c2.getRed() * b),
                (int) Math.round(c1.getGreen() * (1 - b) + c2.getGreen() * b),
                (int) Math.round(c1.getBlue() * (1 - b) + c2.getBlue() * b),
                (int) Math.round(c1.getAlpha() * (1 - b) + c2.getAlpha() * b));
    }

    /** "rrggbb", in lower case. */
    public static String toHex(Color c) {
        return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
