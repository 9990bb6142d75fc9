/*
 * Handles only default Run executor launches of AcsRunConfiguration profiles, inheriting the
 * execution steps from DefaultProgramRunner.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

public class AcsWebAppRunner extends DefaultProgramRunner {

    @NotNull
    @Override
    public String getRunnerId() {
        return "run.AcsWebAppRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Debug or other executors, and other profile types, are declined here.
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && (profile instanceof AcsRunConfiguration);
    }
}
