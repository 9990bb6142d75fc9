/*
 * Shows the given message as the dialog's only content above a Confirm button; the caller reads
 * the user's choice from the dialog's result.
 */
package com.tordenix.intellij.project.fc.dialog;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.Nullable;

/**
 * Asks the user to confirm a Function Compute operation that overwrites local files.
 */
public class ConfirmExecDialog extends DialogWrapper {
    private final JLabel label;

    public ConfirmExecDialog(String message) {
        super(true);
        label = new JLabel(message);
        // The 30-pixel empty bottom border keeps the message apart from the buttons.
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 30, 0));
        setTitle("Confirm");
        setOKButtonText("Confirm");
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        return label;
    }
}
