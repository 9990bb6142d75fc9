/*
 * Runs host-deploy configurations through the IDE's default program runner.
 */
package com.tordenix.intellij.runner.host;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

/**
 * 主机部署的runner
 */
public class HostWebAppRunner extends DefaultProgramRunner {
    @NotNull
    @Override
    public String getRunnerId() {
        return "run.HostWebAppRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Accepts only the plain Run executor with a HostRunConfiguration profile, so debug and
        // other executors never pick this runner.
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof HostRunConfiguration;
    }
}
