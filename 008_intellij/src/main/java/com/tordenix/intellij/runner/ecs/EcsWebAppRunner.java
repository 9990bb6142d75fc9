/*
 * A program runner that accepts a profile only when it is an EcsRunConfiguration and the executor
 * is the default Run executor, so ECS configurations are never started through other executors.
 */
package com.tordenix.intellij.runner.ecs;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

public class EcsWebAppRunner extends DefaultProgramRunner {

    @NotNull
    @Override
    public String getRunnerId() {
        // A fixed id that the platform uses to identify this runner.
        return "com.tordenix.intellij.runner.ecs.EcsWebAppRunner";
    }

    @Override
    public boolean canRun(@NotNull final String executorId, @NotNull final RunProfile profile) {
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof EcsRunConfiguration;
    }
}
