// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** A search field on a toolbar: pressing Enter in it performs the action, which reads the text. */
public abstract class SearchFieldAction extends AnAction implements CustomComponentAction {
    private final JTextField field;

    public SearchFieldAction(String text) {
        super("Search");
        field = new JTextField(text, 15);
        field.addActionListener(e -> ActionManager.getInstance().tryToExecute(this, null, field, "SearchField", true));
    }

    public String getText() {
        return field.getText();
    }

    @Override
    public JComponent createCustomComponent(Presentation presentation) {
        return field;
    }
}
