/*
 * Program runner that lets the IDE start a CloudAppRunConfiguration with the plain Run executor,
 * leaving the execution itself to the default runner flow.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
public class CloudAppConfigurationRunner extends DefaultProgramRunner {

    @NotNull
    @Override
    public String getRunnerId() {
        return "run.CloudAppConfiguration";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Debug and every other executor are refused, so only Run offers this runner for the
        // profile.
        return "Run".equals(executorId) && profile instanceof CloudAppRunConfiguration;
    }
}
