// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class EditorMouseEvent extends EventObject {
    private final MouseEvent mouseEvent;

    public EditorMouseEvent(Editor editor, MouseEvent mouseEvent) {
        super(editor);
        this.mouseEvent = mouseEvent;
    }

    public Editor getEditor() {
        return (Editor) getSource();
    }

    public void consume() {
        mouseEvent.consume();
    }

    public boolean isConsumed() {
        return mouseEvent.isConsumed();
    }
}
