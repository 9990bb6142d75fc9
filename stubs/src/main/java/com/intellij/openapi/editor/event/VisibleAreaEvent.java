// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.Rectangle;
import java.util.EventObject;

public class VisibleAreaEvent extends EventObject {
    private final Rectangle oldRectangle;
    private final Rectangle newRectangle;

    public VisibleAreaEvent(Editor editor, Rectangle oldViewRectangle, Rectangle newViewRectangle) {
        super(editor);
        oldRectangle = oldViewRectangle;
        newRectangle = newViewRectangle;
    }

    public Editor getEditor() {
        return (Editor) getSource();
    }
}
