/*
 * Shows a modal confirmation dialog that names a risky SQL keyword. The caller reads the user's
 * choice from the DialogWrapper result. The constructor builds the form and fills the label, and
 * only then calls init, which obtains the panel through createCenterPanel.
 */
package com.tordenix.intellij.database.connect;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class ConfirmExecDialog extends DialogWrapper {
    /**
     * Formatted with the keyword, so "drop" yields "Please confirm whether to execute drop
     * statement."
     */
    private static final String MESSAGE = "Please confirm whether to execute %s statement.";

    private JPanel panel;
    private JLabel label;

    public ConfirmExecDialog(String keyword) {
        super(null);
        // Must run before label.setText, because label is only created here.
        setupUI();
        setTitle("High Risk Operation");
        setOKButtonText("Confirm");
        label.setText(String.format(MESSAGE,keyword));
        // Called last, so the title, button text and label are all set before DialogWrapper builds
        // the window.
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    private void setupUI() {
        JPanel panel = new JPanel();
        this.panel = panel;
        // Two rows with a 30-pixel bottom inset: the label sits on top and a vertically growing
        // spacer fills the row below it.
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 30, 0), -1, -1, false, false));
        JLabel label = new JLabel();
        this.label = label;
        label.setText("");
        panel.add(label, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
