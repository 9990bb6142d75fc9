// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
    JPopupMenu getComponent();

    String getPlace();

    ActionGroup getActionGroup();

    void setTargetComponent(JComponent component);
}
