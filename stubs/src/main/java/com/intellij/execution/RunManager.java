// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class RunManager {
    public static RunManager getInstance(Project project) {
        return project.getService(RunManager.class);
    }

    public abstract RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory);

    public abstract RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory);

    public abstract void addConfiguration(RunnerAndConfigurationSettings settings);

    public abstract void removeConfiguration(RunnerAndConfigurationSettings settings);

    public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

    public abstract void setSelectedConfiguration(RunnerAndConfigurationSettings settings);

    public abstract List<RunnerAndConfigurationSettings> getAllSettings();

    public abstract List<RunConfiguration> getAllConfigurationsList();

    public abstract List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type);

    public abstract RunnerAndConfigurationSettings findConfigurationByName(String name);
}
