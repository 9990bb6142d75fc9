// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

public abstract class ExecutionManager {
    public static ExecutionManager getInstance(Project project) {
        return project.getService(ExecutionManager.class);
    }

    public abstract RunContentManager getContentManager();

    /** Starts the state: the starter executes it and shows its content. */
    public abstract void startRunProfile(RunProfileStarter starter, com.intellij.execution.configurations.RunProfileState state,
                                         com.intellij.execution.runners.ExecutionEnvironment environment);
}
