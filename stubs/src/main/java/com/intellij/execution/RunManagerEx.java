// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class RunManagerEx extends RunManager {
    public static RunManagerEx getInstanceEx(Project project) {
        return (RunManagerEx) getInstance(project);
    }

    public RunnerAndConfigurationSettings findConfigurationByTypeAndName(String typeId, String name) {
        for (RunnerAndConfigurationSettings s : getAllSettings()) if (s.getType().getId().equals(typeId) && s.getName().equals(name)) return s;
        return null;
    }

    public abstract List<BeforeRunTask<?>> getBeforeRunTasks(RunConfiguration configuration);

    public abstract void setBeforeRunTasks(RunConfiguration configuration, List<BeforeRunTask<?>> tasks);

    /** Sets the tasks; the host keeps no template tasks to add. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setBeforeRunTasks(RunConfiguration configuration, List<BeforeRunTask> tasks, boolean addEnabledTemplateTasksIfAbsent) {
        setBeforeRunTasks(configuration, (List) tasks);
    }

    /** Adds the configuration with its before-run tasks; shared or not, the host keeps it with the project. */
    public void addConfiguration(RunnerAndConfigurationSettings settings, boolean isShared, List<BeforeRunTask> tasks, boolean addEnabledTemplateTasksIfAbsent) {
        setBeforeRunTasks(settings.getConfiguration(), tasks, addEnabledTemplateTasksIfAbsent);
        addConfiguration(settings);
    }
}
