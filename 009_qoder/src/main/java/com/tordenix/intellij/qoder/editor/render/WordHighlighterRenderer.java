/*
 * Paints a word highlight for a range highlighter as an optional filled box, an optional rounded
 * outline and an optional strike-through line, each switched on by a nullable constructor
 * argument. The shapes start at the start offset and are one editor line high.
 */
package com.tordenix.intellij.qoder.editor.render;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.ui.JBColor;
import com.intellij.ui.paint.EffectPainter;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.ui.GraphicsUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WordHighlighterRenderer implements CustomHighlighterRenderer {
    private final Color highlightColor;
    private final Color borderColor;
    private final boolean hasStrikeThrough;
    private final Color strikeColor;

    public WordHighlighterRenderer(@Nullable Color highlightColor, @Nullable Color borderColor,
                                   @Nullable Boolean hasStrikeThrough, @Nullable Color strikeColor) {
        this.highlightColor = highlightColor;
        this.borderColor = borderColor;
        // A null flag counts as false.
        this.hasStrikeThrough = Boolean.TRUE.equals(hasStrikeThrough);
        this.strikeColor = strikeColor;
    }

    @Override
    public void paint(@NotNull final Editor editor, @NotNull RangeHighlighter rangeHighlighter, @NotNull Graphics graphics) {
        final Point startPoint = editor.logicalPositionToXY(editor.offsetToLogicalPosition(rangeHighlighter.getStartOffset()));
        final Point endPoint = editor.logicalPositionToXY(editor.offsetToLogicalPosition(rangeHighlighter.getEndOffset()));
        GraphicsUtil.setupRoundedBorderAntialiasing(graphics);
        ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // The width is the x distance between the two offsets, so it only describes the range when
        // both lie on the same visual line.
        final int width = endPoint.x - startPoint.x;

        if (this.highlightColor != null) {
            graphics.setColor(this.highlightColor);
            // The box width goes through JBUIScale.scale, while the strike-through below uses the
            // unscaled width.
            graphics.fillRect(startPoint.x, startPoint.y, JBUIScale.scale(width), editor.getLineHeight());
        }

        if (this.borderColor != null) {
            graphics.setColor(this.borderColor);
            // The outline uses an 8 px corner arc, scaled for the display.
            graphics.drawRoundRect(startPoint.x, startPoint.y, JBUIScale.scale(width), editor.getLineHeight(), JBUIScale.scale(8), JBUIScale.scale(8));
        }

        if (this.hasStrikeThrough) {
            if (this.strikeColor != null) {
                graphics.setColor(this.strikeColor);
            }else {
                // The strike colour defaults to white when none is given.
                graphics.setColor(JBColor.WHITE);
            }
            // The line is drawn three quarters of a line height below the top, passing the width
            // of 'a' in the current font as the effect height.
            EffectPainter.STRIKE_THROUGH.paint((Graphics2D)graphics, startPoint.x, startPoint.y + editor.getLineHeight() * 3/4, width, graphics.getFontMetrics().charWidth('a'), editor.getComponent().getFont());
        }
    }

    @Override
    public boolean isForeground() {
        return hasStrikeThrough;
    }
}
