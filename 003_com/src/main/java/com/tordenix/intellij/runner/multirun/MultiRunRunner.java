/*
 * Program runner that starts multi-run configurations, and only under the "Run" executor. canRun
 * decides which profiles reach execute. execute then passes the environment's state to the
 * platform's execution manager, and a callback runs that state through the default state
 * execution. The runner also supplies the settings editor for these configurations.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.DefaultProgramRunnerKt;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableConvertor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultiRunRunner implements ProgramRunner<MultiRunConfiguration> {

    /**
     * Identifier that getRunnerId returns; the platform tells runners apart by it.
     */
    public static final String RUNNER_ID = "RUN.MULTI_RUN_RUNNER";

    @Override
    public @NotNull String getRunnerId() {
        return RUNNER_ID;
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // The executor id is compared ignoring case, so "run" and "RUN" also match. Any other
        // executor, such as debug, is refused.
        return profile instanceof MultiRunConfiguration && "Run".equalsIgnoreCase(executorId);
    }

    @Override
    public void execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
        RunProfileState runProfileState = environment.getState();
        // If the environment yields no state, nothing is started and no error is raised.
        if (runProfileState != null) {
            Project project = environment.getProject();
            // The manager calls the lambda with the state. The lambda executes it with this runner
            // and returns the content descriptor shown for the run.
            ExecutionManager.Companion.getInstance(project).startRunProfile(environment, runProfileState,
                    (ThrowableConvertor<RunProfileState, RunContentDescriptor, ExecutionException>) state ->
                            DefaultProgramRunnerKt.executeState(state, environment, this));
        }
    }

    @Nullable
    @Override
    public SettingsEditor<MultiRunConfiguration> getSettingsEditor(
            Executor executor, RunConfiguration configuration) {
        // A new editor, bound to the configuration's project, is built on every call.
        return new MultiRunConfigurationEditor(configuration.getProject());
    }
}
