// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

import java.util.EventObject;

public class CaretEvent extends EventObject {
    private final Caret caret;
    /**
     * Unlike the platform's event, no getter here returns the old or new position.
     */
    private final LogicalPosition oldPosition;
    private final LogicalPosition newPosition;

    public CaretEvent(Caret caret, LogicalPosition oldPosition, LogicalPosition newPosition) {
        super(caret.getEditor());
        this.caret = caret;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public Editor getEditor() {
        return (Editor) getSource();
    }

    public Caret getCaret() {
        return caret;
    }
}
