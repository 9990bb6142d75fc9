package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;

import javax.swing.JComponent;

/**
 * Fonts of the assistant's labels and ghost text, and cutting text to a width.
 */
public class FontUtil {

    public static final Font LABEL_DEFAILT_FONT = JBUI.Fonts.label();

    public static final Font LABEL_TAG_SMALL_FONT = JBUI.Fonts.smallFont();

    private static final String ELLIPSIS = "...";

    private FontUtil() {
    }

    public static FontMetrics fontMetrics(Component component, Font font) {
        return component.getFontMetrics(font);
    }

    public static FontMetrics fontMetrics(Editor editor, Font font) {
        return editor.getContentComponent().getFontMetrics(font);
    }

    /**
     * The editor's plain font; a font that cannot show the text gives way to the dialog font of
     * the same size.
     */
    public static Font getFont(Editor editor, String text) {
        Font font = editor.getColorsScheme().getFont(EditorFontType.PLAIN);
        if (font.canDisplayUpTo(text) == -1) {
            return font;
        }
        return new Font(Font.DIALOG, font.getStyle(), font.getSize());
    }

    /**
     * The width of the widest line in the editor's font.
     */
    public static int calculateWidth(Editor editor, String text, List<String> lines) {
        FontMetrics metrics = fontMetrics(editor, getFont(editor, text));
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, metrics.stringWidth(line));
        }
        return width;
    }

    /**
     * The text as it fits the width in the component's font: whole, or cut with an ellipsis at
     * the end or, with fromStart, at the start.
     */
    public static String getStringAdaptiveWidth(JComponent component, String text, int maxWidth, boolean fromStart) {
        if (text == null) {
            return "";
        }
        FontMetrics metrics = fontMetrics(component, component.getFont());
        if (fromStart) {
            if (metrics.stringWidth(text) <= maxWidth) {
                return text;
            }
            int start = 0;
            while (start < text.length() && metrics.stringWidth(ELLIPSIS + text.substring(start)) > maxWidth) {
                start++;
            }
            return ELLIPSIS + text.substring(start);
        }
        return clipString(metrics, text, maxWidth, true);
    }

    /**
     * The text cut at the end to the width, with an ellipsis where it was cut when asked.
     */
    public static String clipString(FontMetrics metrics, String text, int maxWidth, boolean withEllipsis) {
        if (text == null || metrics.stringWidth(text) <= maxWidth) {
            return text;
        }
        String suffix = withEllipsis ? ELLIPSIS : "";
        int end = text.length();
        while (end > 0 && metrics.stringWidth(text.substring(0, end) + suffix) > maxWidth) {
            end--;
        }
        return text.substring(0, end) + suffix;
    }

    /**
     * The text with its middle replaced by an ellipsis so that it fits the width, keeping both
     * ends, e.g. a file name's start and extension.
     */
    public static String clipStringMiddle(FontMetrics metrics, String text, int maxWidth) {
        if (text == null || metrics.stringWidth(text) <= maxWidth) {
            return text;
        }
        int keep = text.length();
        while (keep > 0) {
            int head = (keep + 1) / 2;
            int tail = keep / 2;
            String clipped = text.substring(0, head) + ELLIPSIS + text.substring(text.length() - tail);
            if (metrics.stringWidth(clipped) <= maxWidth) {
                return clipped;
            }
            keep--;
        }
        return ELLIPSIS;
    }
}
