// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;

import java.awt.Graphics;

public interface CustomHighlighterRenderer {
    void paint(Editor editor, RangeHighlighter highlighter, Graphics g);

    /** Whether it paints over the text rather than under it. */
    default boolean isForeground() {
        return false;
    }
}
