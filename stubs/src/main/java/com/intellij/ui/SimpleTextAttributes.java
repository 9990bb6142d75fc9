// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

/** How a fragment of a coloured component is drawn: style bits and colours. */
public final class SimpleTextAttributes {
    public static final int STYLE_PLAIN = Font.PLAIN;
    public static final int STYLE_BOLD = Font.BOLD;
    public static final int STYLE_ITALIC = Font.ITALIC;
    public static final int STYLE_UNDERLINE = 1 << 3;
    public static final int STYLE_SEARCH_MATCH = 1 << 6;

    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
    public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
    public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);

    private final Color bgColor;
    private final Color fgColor;
    private final Color waveColor;
    private final int style;

    public SimpleTextAttributes(int style, Color fgColor) {
        this(null, fgColor, null, style);
    }

    public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
        this.bgColor = bgColor;
        this.fgColor = fgColor;
        this.waveColor = waveColor;
        this.style = style;
    }

    public Color getFgColor() {
        return fgColor;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public int getStyle() {
        return style;
    }

    /** The Font style: the plain, bold and italic bits. */
    public int getFontStyle() {
        return style & (Font.BOLD | Font.ITALIC);
    }
}
