/*
 * Limits this runner to the plain Run executor and to CloudAppRunConfiguration profiles, so any
 * other executor or profile kind is refused.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

public class CloudAppConfigurationRunner extends DefaultProgramRunner {

    @NotNull
    @Override
    public String getRunnerId() {
        return "run.CloudAppConfiguration";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Both checks must pass: a CloudAppRunConfiguration under a debug executor id gives false,
        // as does any other profile under Run.
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof CloudAppRunConfiguration;
    }
}
