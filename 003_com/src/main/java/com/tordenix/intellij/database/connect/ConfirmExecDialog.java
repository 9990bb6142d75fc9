/*
 * Shows a confirmation dialog that names a statement keyword in its label. The constructor builds
 * the Swing panel and label first, then sets the title, OK text and message, and calls init()
 * last, because DialogWrapper asks createCenterPanel for the panel at that point.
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

    private static final String MESSAGE = "Please confirm whether to execute %s statement.";
    private JPanel panel;
    private JLabel label;

    public ConfirmExecDialog(String keyword) {
        super(true);
        // Must run first: until it does, panel and label are null, and the setText call below
        // would fail.
        $$$setupUI$$$();
        setTitle("High Risk Operation");
        setOKButtonText("Confirm");
        label.setText(String.format(MESSAGE, keyword));
        // Called after setup because it pulls the centre component from createCenterPanel, which
        // returns the already built panel.
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        return panel;
    }

    // builds the label above a vertical spacer
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        this.panel = panel;
        // Two rows and one column, with a 30-pixel bottom inset under the content.
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 30, 0), -1, -1, false, false));
        JLabel label = new JLabel();
        this.label = label;
        label.setText("");
        panel.add(label, new GridConstraints(0, 0, 1, 1, 0, 0, 0, 0, null, null, null));
        panel.add(new Spacer(), new GridConstraints(1, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
