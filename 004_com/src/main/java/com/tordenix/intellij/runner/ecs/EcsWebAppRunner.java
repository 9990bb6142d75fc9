/*
 * Program runner for ECS deploy configurations that is offered only for the plain Run executor,
 * leaving the rest to the default runner flow.
 */
package com.tordenix.intellij.runner.ecs;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
public class EcsWebAppRunner extends DefaultProgramRunner {

    @NotNull
    @Override
    public String getRunnerId() {
        return "com.tordenix.intellij.runner.ecs.EcsWebAppRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        return "Run".equals(executorId) && profile instanceof EcsRunConfiguration;
    }
}
