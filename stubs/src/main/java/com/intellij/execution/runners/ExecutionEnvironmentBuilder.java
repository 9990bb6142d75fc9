// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironmentBuilder {
    private final Project project;
    private final Executor executor;
    private final RunnerAndConfigurationSettings settings;
    private RunProfile profile;
    private ProgramRunner<?> runner;

    private ExecutionEnvironmentBuilder(Project project, Executor executor, RunnerAndConfigurationSettings settings, RunProfile profile) {
        this.project = project;
        this.executor = executor;
        this.settings = settings;
        this.profile = profile;
    }

    /** A builder for the project and executor; its profile is given by runProfile. */
    public ExecutionEnvironmentBuilder(Project project, Executor executor) {
        this(project, executor, null, null);
    }

    public static ExecutionEnvironmentBuilder create(Executor executor, RunnerAndConfigurationSettings settings) {
        return new ExecutionEnvironmentBuilder(settings.getConfiguration().getProject(), executor, settings, settings.getConfiguration());
    }

    public static ExecutionEnvironmentBuilder create(Executor executor, RunConfiguration configuration) {
        return new ExecutionEnvironmentBuilder(configuration.getProject(), executor, null, configuration);
    }

    public static ExecutionEnvironmentBuilder create(Project project, Executor executor, RunProfile profile) throws ExecutionException {
        return new ExecutionEnvironmentBuilder(project, executor, null, profile);
    }

    public ExecutionEnvironmentBuilder runProfile(RunProfile profile) {
        this.profile = profile;
        return this;
    }

    public ExecutionEnvironmentBuilder runner(ProgramRunner<?> runner) {
        this.runner = runner;
        return this;
    }

    public ExecutionEnvironment build() {
        // Where no registered runner fits, this stub builds the environment with a null runner,
        // while the platform's builder throws IllegalStateException when no runner is found.
        ProgramRunner<?> r = runner != null ? runner : ProgramRunnerUtil.getRunner(executor.getId(), profile);
        return new ExecutionEnvironment(executor, r, settings, profile, project);
    }
}
