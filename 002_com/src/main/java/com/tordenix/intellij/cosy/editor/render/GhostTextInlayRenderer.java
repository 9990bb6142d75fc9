/*
 * Draws a multi-line block of suggested text as a custom editor inlay in a muted ghost color, with
 * one editor line for each text line. The constructor splits the content into lines and resolves
 * the text attributes once from the editor's color scheme. The editor then asks for the inlay size
 * through the two calc methods, which compute their values on the first call and reuse them after
 * that. Paint draws each line with its background, text and effects.
 */
package com.tordenix.intellij.cosy.editor.render;

import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.tordenix.intellij.qoder.util.RenderUtil;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.GraphicsUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GhostTextInlayRenderer implements EditorCustomElementRenderer {

    private static final String INLAY_TEXT_WITHOUT_BACKGROUND_FIELD = "INLAY_TEXT_WITHOUT_BACKGROUND";
    /**
     * Fallback attributes for when the scheme key cannot be read; the same fixed color is given
     * for light and dark themes.
     */
    private static final TextAttributes DEFAULT_GHOST_TEXT_THEME = new TextAttributes();

    static {
        DEFAULT_GHOST_TEXT_THEME.setForegroundColor(new JBColor(new Color(8026746), new Color(8026746)));
    }

    @NotNull
    @Getter
    private final List<String> lines;

    @NotNull
    private final String content;

    @NotNull
    private final TextAttributes textAttributes;

    @Setter
    @Getter
    @Nullable
    private Inlay<?> inlay;

    /**
     * -1 marks a size not yet computed; once set, the value is reused on every later call, since
     * the content never changes after construction.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    public GhostTextInlayRenderer(@NotNull Editor editor, @NotNull String content) {
        this.content = content;
        // A limit of -1 keeps trailing empty strings, so "a\n" gives two lines and the inlay
        // height counts the empty last line.
        this.lines = Arrays.asList(content.split("\n", -1));
        this.textAttributes = getGhostTextAttributes(editor);
    }

    @Override
    public int calcHeightInPixels(@NotNull Inlay inlay) {
        if (cachedHeight < 0) {
            // One editor line per text line, e.g. 3 lines at a 17 px line height give 51 px.
            cachedHeight = inlay.getEditor().getLineHeight() * lines.size();
        }
        return cachedHeight;
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        if (cachedWidth < 0) {
            cachedWidth = FontUtil.calculateWidth(inlay.getEditor(), content, lines);
        }
        return cachedWidth;
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics g, @NotNull Rectangle targetRegion,
        @NotNull TextAttributes textAttributes) {
        Editor editor = inlay.getEditor();
        if (editor.isDisposed()) {
            return;
        }
        if (content.trim().isEmpty() || lines.isEmpty()) {
            return;
        }
        Rectangle clipBounds = g.getClipBounds();
        // Works on a copy of the graphics so the font, clip and color changes below do not leak
        // into the editor's other painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();
        GraphicsUtil.setupAAPainting(g2);
        Font font = FontUtil.getFont(editor, content);
        g2.setFont(font);

        FontMetrics metrics = FontUtil.fontMetrics(editor, font);
        double lineHeight = editor.getLineHeight();
        // The visible height of a sample string's glyphs, rounded up, serves as the text height,
        // and the rest of the line height is split evenly above and below; e.g. line height 20 and
        // glyph height 12 give 4 px of padding and a first baseline 16 px below the region top.
        double fontBaseline = Math.ceil(font.createGlyphVector(metrics.getFontRenderContext(), "lAba")
            .getVisualBounds().getHeight());
        double linePadding = (lineHeight - fontBaseline) / 2;
        double offsetX = targetRegion.getX();
        double offsetY = targetRegion.getY() + fontBaseline + linePadding;
        int lineOffset = 0;
        // Limits drawing to the inlay region, intersected with any existing clip, so text wider
        // than the region is cut off.
        g2.setClip(clipBounds != null && !clipBounds.equals(targetRegion)
            ? targetRegion.createIntersection(clipBounds) : targetRegion);
        for (String line : lines) {
            // Each line gets its own background band, one line high and as wide as the region,
            // before its text is drawn on top.
            RenderUtil.renderBackground(g2, this.textAttributes, offsetX, targetRegion.getY() + lineOffset, targetRegion.getWidth(), lineHeight);
            g2.setColor(this.textAttributes.getForegroundColor());
            g2.drawString(line, (float)offsetX, (float)(offsetY + lineOffset));
            // Effects need the character height and descent, which are read only from EditorImpl,
            // so other editor types get no effects.
            if (editor instanceof EditorImpl) {
                RenderUtil.renderEffects(g2, offsetX, offsetY + lineOffset,
                    metrics.stringWidth(line), ((EditorImpl)editor).getCharHeight(),
                    ((EditorImpl)editor).getDescent(), this.textAttributes, font);
            }
            lineOffset += lineHeight;
        }
        g2.dispose();
    }

    /**
     * Prefers the scheme's attributes for the inlay-text key, which is looked up by name through
     * reflection; a missing field or any failure falls back to the default ghost theme. Attributes
     * that already have a foreground color are returned as they are. Otherwise a clone, or fresh
     * attributes when the scheme returns null, gets gray as its foreground, so the result always
     * has a foreground color.
     */
    private static TextAttributes getGhostTextAttributes(@NotNull Editor editor) {
        EditorColorsScheme scheme = editor.getColorsScheme();
        TextAttributes themeAttributes;

        try {
            TextAttributesKey ghostKey = (TextAttributesKey)ReflectUtil.getStaticField(
                DefaultLanguageHighlighterColors.class, INLAY_TEXT_WITHOUT_BACKGROUND_FIELD);
            if (ghostKey != null) {
                themeAttributes = scheme.getAttributes(ghostKey);
            } else {
                themeAttributes = DEFAULT_GHOST_TEXT_THEME;
            }
        } catch (Exception e) {
            themeAttributes = DEFAULT_GHOST_TEXT_THEME;
        }

        if (themeAttributes != null && themeAttributes.getForegroundColor() != null) {
            return themeAttributes;
        }

        TextAttributes customAttributes;
        if (themeAttributes != null) {
            customAttributes = themeAttributes.clone();
        } else {
            customAttributes = new TextAttributes();
        }

        if (customAttributes.getForegroundColor() == null) {
            customAttributes.setForegroundColor(JBColor.GRAY);
        }
        return customAttributes;
    }
}
