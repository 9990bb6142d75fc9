/*
 * Program runner registered under a fixed id; it accepts only EdasContainerRunConfiguration
 * profiles, for any executor id, and keeps the default runner's behaviour otherwise.
 */
package com.tordenix.intellij.runner.edas.container;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NotNull;

public class EdasContainerWebRunner extends DefaultProgramRunner {

    @NotNull
    @Override
    public String getRunnerId() {
        return "com.tordenix.intellij.runner.edas.container.EdasContainerWebRunner";
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        return profile instanceof EdasContainerRunConfiguration;
    }

}
