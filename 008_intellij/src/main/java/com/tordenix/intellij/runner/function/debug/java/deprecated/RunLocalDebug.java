/*
 * Starts the IDE debugger listening on localhost at the stored port, without a run configuration.
 * A throwaway run profile yields a RemoteState that carries that connection. A
 * GenericDebuggerRunner that accepts only this profile runs it under the debug executor. The
 * debugger then waits for the function's JVM, which a separate local run launches, to connect.
 */
package com.tordenix.intellij.runner.function.debug.java.deprecated;

import com.intellij.debugger.impl.GenericDebuggerRunner;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RemoteConnection;
import com.intellij.execution.configurations.RemoteState;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * The older way to debug a Java function run locally: the IDE's debugger listens on the debug port
 * before the function starts, and the function's JVM connects to it.
 */
public class RunLocalDebug {
    private static final Logger logger = LogManager.getLogger(RunLocalDebug.class);

    private final Project project;
    private final String projectPath;
    private final String name;
    private final String port;

    /**
     * The port stays text because RemoteConnection takes its address as a string; projectPath is
     * used only in the failure log.
     */
    public RunLocalDebug(Project project, String projectPath, String name, String port) {
        this.project = project;
        this.projectPath = projectPath;
        this.name = name;
        this.port = port;
    }

    /**
     * Starts the listening debugger at once, without a run configuration.
     */
    public void runDebugDirect() {
        // Both true flags ask for a socket transport in server mode, so the debugger listens on
        // the port instead of attaching to a running process.
        RemoteConnection connection = new RemoteConnection(true, "localhost", port, true);
        RunProfile profile = new RunProfile() {
            @Override
            public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
                return new RemoteState() {
                    @Override
                    public RemoteConnection getRemoteConnection() {
                        return connection;
                    }

                    @Override
                    public ExecutionResult execute(Executor executor, @NotNull ProgramRunner<?> runner) {
                        // The debugger only listens; the function's process is started by the local run.
                        return null;
                    }
                };
            }

            @Override
            public String getName() {
                // The name given at construction is the name of this profile, which the IDE shows
                // for the session.
                return name;
            }

            @Override
            public Icon getIcon() {
                return null;
            }
        };
        GenericDebuggerRunner runner = new GenericDebuggerRunner() {
            @NotNull
            @Override
            public String getRunnerId() {
                return "RunLocalDebug";
            }

            // The identity comparison keeps this runner from being offered for any other profile;
            // the environment below also names the runner explicitly.
            @Override
            public boolean canRun(@NotNull String executorId, @NotNull RunProfile runProfile) {
                return runProfile == profile;
            }
        };
        try {
            ExecutionEnvironment environment = ExecutionEnvironmentBuilder
                    .create(project, DefaultDebugExecutor.getDebugExecutorInstance(), profile).runner(runner).build();
            runner.execute(environment);
        } catch (ExecutionException e) {
            // A start failure is only logged, so runDebugDirect returns normally either way.
            logger.error("failed to start the debugger for " + projectPath, e);
        }
    }
}
