// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

public interface Caret extends UserDataHolder {
    Editor getEditor();

    CaretModel getCaretModel();

    int getOffset();

    void moveToOffset(int offset);

    LogicalPosition getLogicalPosition();

    VisualPosition getVisualPosition();

    boolean hasSelection();

    int getSelectionStart();

    int getSelectionEnd();

    String getSelectedText();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();

    boolean isValid();
}
