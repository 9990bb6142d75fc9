/*
 * Claims only the plain Run executor and only for deploy configurations, leaving execution to the
 * default runner, which calls their getState.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.RunProfile;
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
        return "Run".equals(executorId) && profile instanceof AcsRunConfiguration;
    }
}
