// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** A status bar entry; the host shows its component at the right of the status bar. */
public interface StatusBarWidget extends Disposable {
    String ID();

    JComponent getComponent();

    @Override
    default void dispose() {
    }
}
