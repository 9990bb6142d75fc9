/*
 * Holds the colour constants of the search and answer panels. Each JBColor holds a light value and
 * a dark value, and the one it uses follows the IDE's current theme. Panels can therefore keep
 * these shared instances and still repaint correctly after the theme changes.
 */
package com.tordenix.intellij.qoder.ui.search.color;

import com.intellij.ui.JBColor;

import java.awt.Color;

/**
 * Fixed colours of the search and answer panels, each a light and a dark value.
 */
public class CosyColor {

    public static final Color HOVER_CELL_BG_COLOR = new JBColor(0xEDF3FF, 0x393B40);

    public static final Color BEST_ANSWER_BACKGROUND_COLOR = new JBColor(0xF2F8F2, 0x2A332A);

    public static final Color BEST_ANSWER_BORDER_COLOR = new JBColor(0xB7D9B7, 0x3E5C3E);

    public static final Color GRAY_TXT_COLOR = new JBColor(0x818594, 0x868A91);

    /**
     * The same value is given for both themes, so this blue does not change with the theme.
     */
    public static final Color BLUE_BUTTON_COLOR = new JBColor(0x3574F0, 0x3574F0);

    public static final Color DESCRIPTION_BORDER_COLOR = new JBColor(0xDFE1E5, 0x43454A);

    public static final Color EXPAND_COLOR = new JBColor(0x3574F0, 0x548AF7);

    public static final Color QA_BORDER_COLOR = new JBColor(0xEBECF0, 0x393B40);

    /**
     * This is the only warm, orange-red entry in the palette; the others are greys, blues and
     * greens.
     */
    public static final Color TEXT_HIGHLIGHT_COLOR = new JBColor(0xE55B3C, 0xF0825F);

    public static final Color TEXT_NORMAL_COLOR = new JBColor(0x1E1F22, 0xDFE1E5);

    public static final Color CHAT_QUESTION_BG_COLOR = new JBColor(0xF2F3F5, 0x2B2D30);

    public static final Color NORMAL_BG_COLOR = new JBColor(0xFFFFFF, 0x1E1F22);

    public static final Color TOOLBAR_GN_COLOR = new JBColor(0xF7F8FA, 0x2B2D30);

    public static final Color MARK_DOWN_CODE_SELECT_BG_COLOR = new JBColor(0xD4E2FF, 0x2E436E);

    /**
     * Only constants live here, so no instance is ever made.
     */
    private CosyColor() {
    }
}
