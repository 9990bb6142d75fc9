// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints.presentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/** Makes hints for an editor: a small grey text, and a hint that answers a click. */
public class PresentationFactory implements InlayPresentationFactory {
    private final Editor editor;

    public PresentationFactory(Editor editor) {
        this.editor = editor;
    }

    public InlayPresentation smallText(String text) {
        Font font = editor.getContentComponent().getFont();
        Font small = font.deriveFont(font.getSize2D() - 1f);
        FontMetrics metrics = editor.getContentComponent().getFontMetrics(small);
        return new InlayPresentation() {
            @Override
            public int getWidth() {
                return metrics.stringWidth(text);
            }

            @Override
            public int getHeight() {
                return metrics.getHeight();
            }

            @Override
            public void paint(Graphics2D g, TextAttributes attributes) {
                g.setFont(small);
                // Always paints in fixed grey and ignores the attributes passed in, whereas
                // platform text hints take their foreground colour from those attributes.
                g.setColor(Color.GRAY);
                g.drawString(text, 0, metrics.getAscent());
            }
        };
    }

    public InlayPresentation onClick(InlayPresentation base, MouseButton button, ClickListener listener) {
        return new InlayPresentation() {
            @Override
            public int getWidth() {
                return base.getWidth();
            }

            @Override
            public int getHeight() {
                return base.getHeight();
            }

            @Override
            public void paint(Graphics2D g, TextAttributes attributes) {
                base.paint(g, attributes);
            }

            @Override
            public void mouseClicked(MouseEvent event, Point translated) {
                if (MouseButton.fromEvent(event) == button) {
                    listener.onClick(event, translated);
                } else {
                    base.mouseClicked(event, translated);
                }
            }
        };
    }
}
