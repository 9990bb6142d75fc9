// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
    private final TextRange oldRange;
    private final TextRange newRange;

    public SelectionEvent(Editor editor, int oldSelectionStart, int oldSelectionEnd, int newSelectionStart, int newSelectionEnd) {
        super(editor);
        oldRange = new TextRange(oldSelectionStart, oldSelectionEnd);
        newRange = new TextRange(newSelectionStart, newSelectionEnd);
    }

    public Editor getEditor() {
        return (Editor) getSource();
    }
}
