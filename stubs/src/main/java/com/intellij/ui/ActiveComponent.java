// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.JComponent;

/** A component of a popup's title bar that follows whether the popup is active. */
public interface ActiveComponent {
    void setActive(boolean active);

    JComponent getComponent();
}
