// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.concurrent.atomic.AtomicLong;

public class ExecutionEnvironment extends UserDataHolderBase {
    private static final AtomicLong IDS = new AtomicLong();
    private final Executor executor;
    private final ProgramRunner<?> runner;
    private final RunnerAndConfigurationSettings settings;
    private final RunProfile runProfile;
    private final Project project;
    private RunContentDescriptor contentToReuse;
    private long executionId;

    public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
        this(executor, runner, settings, settings.getConfiguration(), project);
    }

    ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, RunProfile profile, Project project) {
        this.executor = executor;
        this.runner = runner;
        this.settings = settings;
        this.runProfile = profile;
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public Executor getExecutor() {
        return executor;
    }

    public ProgramRunner<?> getRunner() {
        return runner;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
        return settings;
    }

    public RunProfileState getState() throws ExecutionException {
        return runProfile.getState(executor, this);
    }

    public RunContentDescriptor getContentToReuse() {
        return contentToReuse;
    }

    public void setContentToReuse(RunContentDescriptor contentToReuse) {
        this.contentToReuse = contentToReuse;
    }

    public long getExecutionId() {
        return executionId;
    }

    public void setExecutionId(long executionId) {
        this.executionId = executionId;
    }

    public long assignNewExecutionId() {
        executionId = IDS.incrementAndGet();
        return executionId;
    }
}
