// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

/** An action that shows on a toolbar as its own component. */
public interface CustomComponentAction {
    JComponent createCustomComponent(Presentation presentation);
}
