/*
 * Program runner that accepts only the executor with id "Run" and only HostRunConfiguration
 * profiles, leaving execution to DefaultProgramRunner.
 */
package com.tordenix.intellij.runner.host;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

/**
 * custom program runner
 *
 */
public class HostWebAppRunner extends DefaultProgramRunner {
    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getRunnerId() {
        // Identifier under which the platform registers this runner.
        return "run.HostWebAppRunner";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        return "Run".equals(executorId) && profile instanceof HostRunConfiguration;
    }
}
