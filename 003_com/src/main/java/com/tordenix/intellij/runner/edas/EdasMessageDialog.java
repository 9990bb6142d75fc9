package com.tordenix.intellij.runner.edas;

import com.intellij.openapi.ui.DialogWrapper;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** A message with OK and Cancel over the given window; exit code 0 means OK. */
public class EdasMessageDialog extends DialogWrapper {
    private final String message;

    public EdasMessageDialog(Component parent, String message, String title) {
        super(parent, true);
        this.message = message;
        setTitle(title);
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return new JLabel(message);
    }
}
