/*
 * Program runner that lets the platform's default Run action start EDAS run configurations, using
 * the run state they provide.
 */
package com.tordenix.intellij.runner.edas;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

public class EdasWebAppRunner extends DefaultProgramRunner {

    @NotNull
    public String getRunnerId() {
        return "com.tordenix.intellij.runner.edas.EdasWebAppRunner";
    }

    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Accepts only the plain Run executor, so Debug and other executors are refused for these
        // configurations.
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof EdasRunConfiguration;
    }
}
