// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/** A run configuration's name, editor and before-run tasks as a settings page: reset from the configuration, applied to it. */
public class SingleConfigurationConfigurable<Config extends RunConfiguration> implements Configurable {
    private final RunnerAndConfigurationSettings settings;
    private final Executor executor;
    @SuppressWarnings("unchecked")
    private final SettingsEditor<Config> editor;
    private final JTextField name = new JTextField();
    private final BeforeRunStepsPanel beforeRun = new BeforeRunStepsPanel();

    @SuppressWarnings("unchecked")
    private SingleConfigurationConfigurable(RunnerAndConfigurationSettings settings, Executor executor) {
        this.settings = settings;
        this.executor = executor;
        this.editor = (SettingsEditor<Config>) settings.getConfiguration().getConfigurationEditor();
    }

    public static <Config extends RunConfiguration> SingleConfigurationConfigurable<Config> editSettings(RunnerAndConfigurationSettings settings, Executor executor) {
        SingleConfigurationConfigurable<Config> c = new SingleConfigurationConfigurable<>(settings, executor);
        c.reset();
        return c;
    }

    public RunnerAndConfigurationSettings getSettings() {
        return settings;
    }

    public Executor getExecutor() {
        return executor;
    }

    public SettingsEditor<Config> getEditor() {
        return editor;
    }

    public String getNameText() {
        return name.getText();
    }

    @SuppressWarnings("unchecked")
    public Config getConfiguration() {
        return (Config) settings.getConfiguration();
    }

    @Override
    public String getDisplayName() {
        return settings.getName();
    }

    @Override
    public JComponent createComponent() {
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        JPanel top = new JPanel(new BorderLayout(6, 0));
        top.add(new JLabel("Name:"), BorderLayout.WEST);
        top.add(name, BorderLayout.CENTER);
        panel.add(top, BorderLayout.NORTH);
        if (editor != null) panel.add(editor.getComponent(), BorderLayout.CENTER);
        panel.add(beforeRun, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    public boolean isModified() {
        // Always true in this stub, so every apply goes through; the platform's page tracks
        // whether anything was actually edited.
        return true;
    }

    @Override
    public void apply() throws ConfigurationException {
        if (editor != null) editor.applyTo(getConfiguration());
        beforeRun.apply(getConfiguration());
        if (!name.getText().isEmpty()) settings.setName(name.getText());
    }

    @Override
    public void reset() {
        name.setText(settings.getName());
        if (editor != null) editor.resetFrom(getConfiguration());
        beforeRun.reset(getConfiguration());
    }

    @Override
    public void disposeUIResources() {
        if (editor != null) editor.dispose();
    }
}
