// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.SelectionListener;

public interface SelectionModel {
    Editor getEditor();

    int getSelectionStart();

    int getSelectionEnd();

    VisualPosition getSelectionStartPosition();

    VisualPosition getSelectionEndPosition();

    String getSelectedText();

    boolean hasSelection();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();

    void addSelectionListener(SelectionListener listener);

    void addSelectionListener(SelectionListener listener, Disposable parentDisposable);

    void removeSelectionListener(SelectionListener listener);
}
