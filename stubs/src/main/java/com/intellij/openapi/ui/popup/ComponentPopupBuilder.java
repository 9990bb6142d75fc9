// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Dimension;

public interface ComponentPopupBuilder {
    ComponentPopupBuilder setTitle(String title);

    ComponentPopupBuilder setProject(Project project);

    ComponentPopupBuilder setFocusable(boolean focusable);

    ComponentPopupBuilder setRequestFocus(boolean requestFocus);

    ComponentPopupBuilder setResizable(boolean resizable);

    ComponentPopupBuilder setMovable(boolean movable);

    ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);

    ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

    ComponentPopupBuilder setCancelOnMouseOutCallback(MouseChecker checker);

    ComponentPopupBuilder setCancelKeyEnabled(boolean enabled);

    ComponentPopupBuilder setBorderColor(Color color);

    ComponentPopupBuilder setShowBorder(boolean show);

    ComponentPopupBuilder setMinSize(Dimension size);

    ComponentPopupBuilder setAdText(String text);

    ComponentPopupBuilder setCancelCallback(com.intellij.openapi.util.Computable<Boolean> callback);

    ComponentPopupBuilder addListener(JBPopupListener listener);

    JBPopup createPopup();
}
