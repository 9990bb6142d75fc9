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
import org.jetbrains.idea.maven.execution.MavenRunner;
import org.jetbrains.idea.maven.execution.MavenRunnerParameters;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTask;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        } catch (com.intellij.openapi.options.ConfigurationException e) {
            Messages.showErrorDialog(project, e.getMessage(), "Cannot Run " + settings.getName());
            return;
        }
        runBeforeRunTasks(project, new ArrayList<>(settings.getConfiguration().getBeforeRunTasks()), () -> {
            try {
                environment.assignNewExecutionId();
                environment.getRunner().execute(environment);
            } catch (ExecutionException e) {
                Messages.showErrorDialog(project, e.getMessage(), "Cannot Run " + settings.getName());
            }
        });
    }

    /**
     * Runs the enabled before-run tasks in turn, then the run (on the event thread after a task): a Maven task runs its
     * goal in its pom's folder; a task that fails stops the run. The host runs no other kind of task.
     */
    private static void runBeforeRunTasks(Project project, List<BeforeRunTask<?>> tasks, Runnable run) {
        if (tasks.isEmpty()) {
            run.run();
        } else if (!(tasks.get(0) instanceof MavenBeforeRunTask maven) || !maven.isEnabled()) {
            runBeforeRunTasks(project, tasks.subList(1, tasks.size()), run);
        } else {
            File pom = new File(maven.getProjectPath());
            MavenRunner.getInstance(project).run(new MavenRunnerParameters(true, pom.getParent(), pom.getPath(),
                    Arrays.asList(maven.getGoal().trim().split("\\s+")), null, null), null,
                    () -> SwingUtilities.invokeLater(() -> runBeforeRunTasks(project, tasks.subList(1, tasks.size()), run)));
        }
    }
}
