/*
 * Runs plugin work as an IDE run session with its own console, without a user-defined run
 * configuration. Subclasses implement executeProcess. run() wraps it in a throwaway RunProfile, a
 * DefaultProgramRunner that accepts anything, and a RunProfileState, then hands all three to
 * ExecutionManager. When the state executes, it creates a project-scoped console, starts
 * executeProcess as a cancellable background task that feeds a RunProcessHandler, and attaches the
 * console to that handler.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.RunProfileStarter;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.runners.DefaultProgramRunner;
import com.intellij.execution.runners.DefaultProgramRunnerKt;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDirectRunner {
    private String title;
    private Icon icon;
    protected Project project;

    protected AbstractDirectRunner(Project project, String title, String icon) {
        this.project = project;
        this.title = title;

        if (icon != null) {
            // The icon is a classpath resource path resolved relative to this class; a null path
            // leaves the session without an icon.
            this.icon = new ImageIcon(AbstractDirectRunner.class.getResource(icon));
        }
    }

    /**
     * Runs on a background task thread and should write its output through the handler. Exceptions
     * are reported to the console, and the handler is detached afterwards in every case.
     */
    public abstract void executeProcess(RunProcessHandler runProcessHandler) throws Exception;

    public void run() {
        RunProfileState runProfileState = new RunProfileState() {

            @NotNull
            @Override
            public ExecutionResult execute(Executor executor, @NotNull ProgramRunner programRunner) {
                GlobalSearchScope searchScope = GlobalSearchScope.projectScope(project);
                TextConsoleBuilder builder = TextConsoleBuilderFactory.getInstance().createBuilder(project, searchScope);
                ConsoleView consoleView = builder.getConsole();

                RunProcessHandler runProcessHandler = new RunProcessHandler();
                // Starts the work asynchronously, so execute returns the console result without
                // waiting for executeProcess.
                startProcess(runProcessHandler);
                consoleView.attachToProcess(runProcessHandler);
                return new DefaultExecutionResult(consoleView, runProcessHandler, new AnAction[0]);
            }

            private void startProcess(RunProcessHandler runProcessHandler) {
                ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(project, title, true) {
                    @Override
                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        try {
                            executeProcess(runProcessHandler);
                        } catch (Exception e) {
                            runProcessHandler.error("error run " + title);
                            runProcessHandler.error(e);
                        } finally {
                            // The finally block ends the handler on success, failure or exception
                            // alike.
                            runProcessHandler.detachProcess();
                        }
                    }
                }, new ProgressIndicatorBase());
            }
        };

        ProgramRunner programRunner = new DefaultProgramRunner() {
            @NotNull
            @Override
            public String getRunnerId() {
                // A fresh random id is made on every call. Together with canRun always returning
                // true, this runner accepts any executor and profile.
                return "abstract direct runner " + UUID.randomUUID().toString();
            }

            @Override
            public boolean canRun(@NotNull String executorId, @NotNull RunProfile runProfile) {
                return true;
            }
        };

        ExecutionEnvironment env = new ExecutionEnvironmentBuilder(
                project, DefaultRunExecutor.getRunExecutorInstance())
                .runner(programRunner).runProfile(new RunProfile() {
                    @NotNull
                    @Override
                    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment executionEnvironment) {
                        // Returns the same state object that is also passed to startRunProfile, so
                        // both paths execute the identical console-creating logic.
                        return runProfileState;
                    }

                    @NotNull
                    @Override
                    public String getName() {
                        return title;
                    }

                    @Override
                    public Icon getIcon() {
                        return icon;
                    }
                }).build();

        ExecutionManager executionManager = ServiceManager.getService(project, ExecutionManager.class);
        executionManager.startRunProfile(
                new RunProfileStarter() {
                    @Nullable
                    @Override
                    public RunContentDescriptor execute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment environment) {
                        // executeState runs the state through the custom runner and builds the
                        // content descriptor shown in the Run tool window.
                        return DefaultProgramRunnerKt.executeState(runProfileState, environment, programRunner);
                    }
                },
                runProfileState, env);
    }
}
