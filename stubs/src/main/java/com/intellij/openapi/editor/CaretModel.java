// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.CaretListener;

/** One caret: the text component's. */
public interface CaretModel {
    int getOffset();

    void moveToOffset(int offset);

    void moveToLogicalPosition(LogicalPosition pos);

    LogicalPosition getLogicalPosition();

    VisualPosition getVisualPosition();

    Caret getPrimaryCaret();

    Caret getCurrentCaret();

    int getCaretCount();

    void addCaretListener(CaretListener listener);

    void addCaretListener(CaretListener listener, Disposable parentDisposable);

    void removeCaretListener(CaretListener listener);
}
