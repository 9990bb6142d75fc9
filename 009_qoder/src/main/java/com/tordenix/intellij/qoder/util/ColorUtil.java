/*
 * Supplies the colours of the assistant's panels, lists, popups, buttons, tooltips and editor
 * overlays. Most getters ask the look and feel through uiColor for a named key and fall back to a
 * fixed JBColor, whose first value is used in light themes and second in dark ones. The others
 * return a fixed JBColor or derive from another getter, so they follow light or dark but not a
 * custom look and feel. Nothing is cached: each call reads the current scheme or look and feel.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;

import java.awt.Color;

import javax.swing.UIManager;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The assistant's colours: each a light and a dark value, or the look and feel's own colour where
 * the panel should blend in with the IDE.
 */
public class ColorUtil {

    private ColorUtil() {
    }

    public static Color getEditorBackgroundColor() {
        // Comes from the global colour scheme, not from any particular editor, so an editor with
        // its own scheme can show a different background.
        return EditorColorsManager.getInstance().getGlobalScheme().getDefaultBackground();
    }

    public static Color getToolWindowBackgroundColor() {
        return uiColor("Panel.background", new JBColor(0xF7F8FA, 0x2B2D30));
    }

    public static Color getTextForegroundColor() {
        return uiColor("Label.foreground", new JBColor(0x1E1F22, 0xDFE1E5));
    }

    /**
     * Same key and fallback as getTextForegroundColor.
     */
    public static Color getLabelForegroundColor() {
        return uiColor("Label.foreground", new JBColor(0x1E1F22, 0xDFE1E5));
    }

    public static Color getTextPaneForegroundColor() {
        return uiColor("TextPane.foreground", new JBColor(0x1E1F22, 0xDFE1E5));
    }

    /**
     * A fixed pair that is never read from the look and feel, so it stays the same under every
     * theme of one brightness.
     */
    public static Color getAuxiliaryForegroundColor() {
        return new JBColor(0x818594, 0x868A91);
    }

    public static Color getInactiveForegroundColor() {
        return uiColor("Label.disabledForeground", new JBColor(0xA8ADBD, 0x6F737A));
    }

    public static Color getLinkForegroundColor() {
        return new JBColor(0x2F6FE4, 0x548AF7);
    }

    public static Color getChatCardBackgroundColor() {
        return new JBColor(0xFFFFFF, 0x1E1F22);
    }

    public static Color getChatCardChildBackgroundColor() {
        return new JBColor(0xF2F3F5, 0x2B2D30);
    }

    public static Color getItemSelectionBackground() {
        return uiColor("List.selectionBackground", new JBColor(0xD4E2FF, 0x2E436E));
    }

    public static Color getItemSelectionForeground() {
        return uiColor("List.selectionForeground", new JBColor(0x000000, 0xFFFFFF));
    }

    public static Color getListBackground() {
        return uiColor("List.background", new JBColor(0xFFFFFF, 0x2B2D30));
    }

    public static Color getListForeground() {
        return uiColor("List.foreground", new JBColor(0x000000, 0xDFE1E5));
    }

    public static Color getListHoverBackground() {
        return new JBColor(0xEDF3FF, 0x393B40);
    }

    public static Color getPopupMenuSelectionBackground() {
        return uiColor("PopupMenu.selectionBackground", new JBColor(0xD4E2FF, 0x2E436E));
    }

    public static Color getPopupMenuSelectionForeground() {
        return uiColor("PopupMenu.selectionForeground", new JBColor(0x000000, 0xFFFFFF));
    }

    public static Color getPopupBackgroudColor() {
        return uiColor("PopupMenu.background", new JBColor(0xFFFFFF, 0x2B2D30));
    }

    public static Color getPopupTranslucentbackgroudColor() {
        // Keeps the popup background's red, green and blue and sets alpha to 230 of 255, about 90
        // percent opaque, so whatever is behind the popup shows through faintly.
        Color background = getPopupBackgroudColor();
        return new Color(background.getRed(), background.getGreen(), background.getBlue(), 230);
    }

    public static Color getPopupBorderColor() {
        return new JBColor(0xDFE1E5, 0x43454A);
    }

    public static Color getButtonBackgroundColor() {
        return uiColor("Button.background", new JBColor(0xFFFFFF, 0x2B2D30));
    }

    public static Color getButtonHoverBackgroundColor() {
        return new JBColor(0xDFE1E5, 0x43454A);
    }

    public static Color getButtonSeparatorColor() {
        return new JBColor(0xC9CCD6, 0x5A5D63);
    }

    public static Color getDefaultButtonColor() {
        return new JBColor(0x3574F0, 0x3574F0);
    }

    public static Color getDefaultButtonStartBackgroundColor() {
        return new JBColor(0x3574F0, 0x3574F0);
    }

    public static Color getTabbedUnderlineColor() {
        return new JBColor(0x3574F0, 0x548AF7);
    }

    public static Color getTabbedBgColor() {
        // Tabs share the tool window background, so they follow Panel.background as well.
        return getToolWindowBackgroundColor();
    }

    public static Color getTabbedHoverBgColor() {
        return new JBColor(0xDFE1E5, 0x393B40);
    }

    public static Color getScrollbarThumbBgColor() {
        // Black in light themes and white in dark ones, each at alpha 60 of 255, so the thumb
        // darkens or lightens whatever lies beneath it.
        return new JBColor(new Color(0, 0, 0, 60), new Color(255, 255, 255, 60));
    }

    public static Color getTooltipBackgroudColor() {
        return uiColor("ToolTip.background", new JBColor(0xFFFFFF, 0x2B2D30));
    }

    public static Color getTooltipBorderColor() {
        return new JBColor(0xDFE1E5, 0x43454A);
    }

    public static Color getTooltipFontColor() {
        return uiColor("ToolTip.foreground", new JBColor(0x1E1F22, 0xDFE1E5));
    }

    public static Color getWarningNotificationBackgroundColor() {
        return new JBColor(0xFFF6DE, 0x3D3223);
    }

    /**
     * The editor's selection colour, so the lines an inline chat works on look selected.
     */
    public static Color getInlineChatSelectionBackground(Editor editor) {
        // Asks the editor's own colour scheme first; when that scheme has no selection colour, the
        // list selection background is used instead.
        Color selection = editor.getColorsScheme().getColor(com.intellij.openapi.editor.colors.EditorColors.SELECTION_BACKGROUND_COLOR);
        return selection != null ? selection : getItemSelectionBackground();
    }

    /**
     * The darker colour of a change kind, drawn as the border of its block.
     */
    public static Color getDiffTypeBorderColor(Editor editor, TextDiffType type) {
        // TextDiffType gives the marker colour for this editor's scheme, so the border follows the
        // editor's theme.
        return type.getMarkerColor(editor);
    }

    /**
     * The text colour that a highlighter gives the offset, or null where none sets one.
     */
    public static HighlightResult getHighlightColor(Editor editor, int offset) {
        // Returns the first highlighter, in the markup model's order, that sets a foreground and
        // covers the offset. The end is exclusive, so a highlighter over 10 to 15 matches offsets
        // 10 through 14 but not 15. Only the editor's own markup model is searched.
        for (RangeHighlighter highlighter : editor.getMarkupModel().getAllHighlighters()) {
            TextAttributes attributes = highlighter.getTextAttributes();
            if (attributes != null && attributes.getForegroundColor() != null
                    && highlighter.getStartOffset() <= offset && offset < highlighter.getEndOffset()) {
                return new HighlightResult(attributes.getForegroundColor());
            }
        }
        return null;
    }

    public static String toHex(Color color) {
        // Two lowercase hex digits per channel, with no leading sign and no alpha: Color(255, 0,
        // 16) gives ff0010.
        return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    private static Color uiColor(String key, Color fallback) {
        // UIManager returns null for a key that the current look and feel lacks, and then the
        // fallback is used.
        Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }

    /**
     * Wraps the found colour so that a caller can tell a match from no match by null.
     */
    @Getter
    @AllArgsConstructor
    public static class HighlightResult {
        private final Color foregroundColor;
    }
}
