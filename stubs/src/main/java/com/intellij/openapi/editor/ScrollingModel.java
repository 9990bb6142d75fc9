// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.Rectangle;

public interface ScrollingModel {
    Rectangle getVisibleArea();

    void scrollToCaret(ScrollType scrollType);

    void scrollTo(LogicalPosition pos, ScrollType scrollType);

    void addVisibleAreaListener(VisibleAreaListener listener);

    void addVisibleAreaListener(VisibleAreaListener listener, Disposable disposable);
}
