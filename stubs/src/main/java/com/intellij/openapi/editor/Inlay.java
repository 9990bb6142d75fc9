// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import java.awt.Rectangle;

/** A custom element drawn in an editor's text: inline, after a line's end, or as a block above or below a line. */
public interface Inlay<T extends EditorCustomElementRenderer> extends Disposable, UserDataHolder {
    enum Placement {
        INLINE, ABOVE_LINE, BELOW_LINE, AFTER_LINE_END
    }

    Editor getEditor();

    T getRenderer();

    int getOffset();

    boolean isValid();

    int getWidthInPixels();

    int getHeightInPixels();

    Rectangle getBounds();

    void update();

    void repaint();
}
