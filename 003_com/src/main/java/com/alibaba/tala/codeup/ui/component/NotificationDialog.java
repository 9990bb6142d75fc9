/*
 * Shows the text in a single label with a 10-pixel margin on every side; the Runnable is called
 * only on the OK path.
 */
package com.alibaba.tala.codeup.ui.component;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import java.awt.BorderLayout;

import org.jetbrains.annotations.Nullable;

/**
 * Confirmation dialog: shows the text and runs the callback only when the user confirms.
 */
public class NotificationDialog extends DialogWrapper {
    private Runnable callback;
    private JPanel contentPane;

    public NotificationDialog(Project project, String text, Runnable callback) {
        super(project);
        this.callback = callback;
        contentPane = new JPanel(new BorderLayout());
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(new JLabel(text), BorderLayout.CENTER);
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return contentPane;
    }

    @Override
    protected void doOKAction() {
        // The callback runs before the dialog closes, so if it throws, the close step is never
        // reached and the dialog stays open.
        callback.run();
        super.doOKAction();
    }
}
