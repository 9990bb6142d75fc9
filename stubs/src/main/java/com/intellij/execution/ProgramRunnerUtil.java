// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

public final class ProgramRunnerUtil {
    private static final Logger LOG = Logger.getInstance(ProgramRunnerUtil.class);
    private static final ExtensionPointName<ProgramRunner<?>> EP = ExtensionPointName.create("com.intellij.programRunner");

    private ProgramRunnerUtil() {
    }

    /** The first registered programRunner that can run the profile with the executor. */
    public static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
        for (ProgramRunner<?> r : EP.getExtensionList()) if (r.canRun(executorId, profile)) return r;
        return null;
    }

    public static void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
        executeConfiguration(settings.getConfiguration().getProject(), settings, executor);
    }

    public static void executeConfiguration(Project project, RunnerAndConfigurationSettings settings, Executor executor) {
        ExecutionEnvironment environment = ExecutionEnvironmentBuilder.create(executor, settings).build();
        if (environment.getRunner() == null) {
            LOG.warn("no program runner for " + settings.getName() + " with " + executor.getId());
            return;
        }
        try {
            settings.getConfiguration().checkConfiguration();
            environment.assignNewExecutionId();
            environment.getRunner().execute(environment);
        } catch (ExecutionException | com.intellij.openapi.options.ConfigurationException e) {
            Messages.showErrorDialog(project, e.getMessage(), "Cannot Run " + settings.getName());
        }
    }
}
