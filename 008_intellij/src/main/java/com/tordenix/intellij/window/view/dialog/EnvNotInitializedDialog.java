package com.tordenix.intellij.window.view.dialog;

import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells that a mini program environment has no domain yet because nothing was deployed to it.
 */
public class EnvNotInitializedDialog extends DialogWrapper {

    public EnvNotInitializedDialog() {
        super(true);
        setTitle("Environment Not Initialized");
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return new JLabel("This environment is not initialized yet. Deploy the mini program to it first.");
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[]{getOKAction()};
    }
}
