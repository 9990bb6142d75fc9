/*
 * Defines a run configuration that, when executed, looks up other run configurations of the
 * project by name and starts them one after another. The names are an ordered list that
 * MultiRunConfigurationEditor edits and checkConfiguration requires to be non-empty. In the
 * project's run configuration XML they are stored as one child element per name. Names are
 * resolved only at run time, so a renamed target is not followed.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the run configurations it lists, by name and in the listed order, each with the executor
 * this configuration was started with. Its own run shows no console: each listed run has its own.
 */
public class MultiRunConfiguration extends RunConfigurationBase<Object> implements RunnerSettings {
    /**
     * Element and attribute names of the stored XML; changing them makes existing saved
     * configurations read back with an empty list.
     */
    private static final String ITEM = "configuration";
    private static final String NAME = "name";

    private List<String> configurationNames = new ArrayList<>();

    public MultiRunConfiguration(Project project, ConfigurationFactory factory, String name) {
        super(project, factory, name);
    }

    public List<String> getConfigurationNames() {
        return configurationNames;
    }

    public void setConfigurationNames(List<String> configurationNames) {
        // Stores a copy, so later changes to the caller's list do not alter this configuration;
        // the getter, in contrast, hands out the live list.
        this.configurationNames = new ArrayList<>(configurationNames);
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new MultiRunConfigurationEditor(getProject());
    }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {
        // An empty list is rejected before a run, so a multirun that would start nothing is
        // reported as misconfigured.
        if (configurationNames.isEmpty()) {
            throw new RuntimeConfigurationException("Select the run configurations to run");
        }
    }

    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        // The returned state starts the listed configurations and returns a null execution result,
        // so this run creates no process or console of its own.
        return (runExecutor, runner) -> {
            // Names are resolved against the project's RunManager each time the state executes,
            // not when the configuration is saved.
            RunManager runManager = RunManager.getInstance(getProject());
            for (String name : configurationNames) {
                RunnerAndConfigurationSettings settings = runManager.findConfigurationByName(name);
                // A listed configuration that was deleted or renamed is skipped, and so is this one.
                if (settings != null && !(settings.getConfiguration() instanceof MultiRunConfiguration)) {
                    ProgramRunnerUtil.executeConfiguration(settings, runExecutor);
                }
            }
            return null;
        };
    }

    @Override
    public void readExternal(Element element) {
        // Starts from a new list so that reading into an already loaded configuration replaces its
        // names instead of appending to them.
        configurationNames = new ArrayList<>();
        for (Object item : element.getChildren(ITEM)) {
            configurationNames.add(((Element) item).getAttributeValue(NAME));
        }
    }

    @Override
    public void writeExternal(Element element) {
        // Writes one child element per name in list order, which readExternal reads back in the
        // same order.
        for (String name : configurationNames) {
            element.addContent(new Element(ITEM).setAttribute(NAME, name));
        }
    }
}
