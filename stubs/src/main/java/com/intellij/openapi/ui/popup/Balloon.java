// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

import java.awt.Component;

public interface Balloon extends Disposable {
    enum Position {below, above, atLeft, atRight}

    void showInCenterOf(java.awt.Component component);

    void show(Component owner, Position position);

    default void show(com.intellij.ui.awt.RelativePoint target, Position position) {
        show(target.getComponent(), position);
    }

    void hide();

    boolean isDisposed();
}
