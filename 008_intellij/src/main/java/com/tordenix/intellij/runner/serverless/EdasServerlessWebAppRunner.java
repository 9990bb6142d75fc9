/*
 * Program runner that accepts SAE deploy configurations under the ordinary Run executor and starts
 * them with the default runner behavior.
 */
package com.tordenix.intellij.runner.serverless;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

public class EdasServerlessWebAppRunner extends DefaultProgramRunner {

    @Override
    @NotNull
    public String getRunnerId() {
        return "com.tordenix.intellij.runner.edas.EdasWebAppRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // Both conditions must hold, so other executors such as Debug, and other profile types,
        // are refused.
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof EdasServerlessRunConfiguration;
    }
}
