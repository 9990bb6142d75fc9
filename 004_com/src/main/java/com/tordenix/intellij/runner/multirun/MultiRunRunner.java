/*
 * Program runner that accepts only multirun configurations, and only under the Run executor,
 * leaving actual execution to the default runner behaviour.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.DefaultProgramRunner;
import com.intellij.openapi.wm.ToolWindowId;

import org.jetbrains.annotations.NotNull;

public class MultiRunRunner extends DefaultProgramRunner {
    public static final String RUNNER_ID = "RUN.MULTI_RUN_RUNNER";

    @NotNull
    @Override
    public String getRunnerId() {
        return RUNNER_ID;
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // The executor id is compared case-insensitively with the Run tool window id, so executors
        // such as Debug are declined.
        return profile instanceof MultiRunConfiguration && ToolWindowId.RUN.equalsIgnoreCase(executorId);
    }
}
