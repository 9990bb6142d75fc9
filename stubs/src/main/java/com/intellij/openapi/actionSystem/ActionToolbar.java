// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
    int NOWRAP_LAYOUT_POLICY = 0;
    int WRAP_LAYOUT_POLICY = 1;
    int AUTO_LAYOUT_POLICY = 2;
    java.awt.Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new java.awt.Dimension(22, 22);

    JComponent getComponent();

    void setTargetComponent(JComponent component);

    void updateActionsImmediately();

    void setLayoutPolicy(int layoutPolicy);

    void setReservePlaceAutoPopupIcon(boolean reserve);

    void setMinimumButtonSize(java.awt.Dimension size);

    ActionGroup getActionGroup();

    String getPlace();
}
