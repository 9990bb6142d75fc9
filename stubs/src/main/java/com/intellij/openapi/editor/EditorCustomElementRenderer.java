// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Draws an inlay: its size and its picture. */
public interface EditorCustomElementRenderer {
    int calcWidthInPixels(Inlay inlay);

    default int calcHeightInPixels(Inlay inlay) {
        return inlay.getEditor().getLineHeight();
    }

    default void paint(Inlay inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {
    }

    default GutterIconRenderer calcGutterIconRenderer(Inlay inlay) {
        return null;
    }
}
