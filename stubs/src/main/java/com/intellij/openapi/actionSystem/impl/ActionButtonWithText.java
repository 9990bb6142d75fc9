// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;

import javax.swing.JButton;

/** A toolbar button that shows its action's text and performs the action when pressed. */
public class ActionButtonWithText extends JButton {
    public ActionButtonWithText(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
        super(presentation.getText(), presentation.getIcon());
        setMinimumSize(minimumSize);
        addActionListener(e -> ActionManager.getInstance().tryToExecute(action, null, this, place, true));
    }
}
