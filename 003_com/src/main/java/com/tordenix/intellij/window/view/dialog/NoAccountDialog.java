package com.tordenix.intellij.window.view.dialog;

import com.tordenix.intellij.config.AccountConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the user that no cloud account is configured; OK opens the account settings page.
 */
public class NoAccountDialog extends DialogWrapper {
    public NoAccountDialog() {
        super(true);
        setTitle("No Account");
        setOKButtonText("Add Account");
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("No cloud account is configured. Add an AccessKey profile to go on."), BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
        ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class);
    }
}
